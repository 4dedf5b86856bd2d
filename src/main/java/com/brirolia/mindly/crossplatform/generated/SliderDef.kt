/*
 * Immutable data record holding one progress value; equality compares that value.
 */
package com.brirolia.mindly.crossplatform.generated

data class SliderDef(val progress: Double) {

}
