/*
 * Immutable data record holding one highlighted flag; equality compares that flag.
 */
package com.brirolia.mindly.crossplatform.generated

data class SmallDockDef(val highlighted: Boolean) {

}
