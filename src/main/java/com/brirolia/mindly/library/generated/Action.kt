/*
 * Marker type with no members for the actions that GViewNode.dispatch accepts.
 */
package com.brirolia.mindly.library.generated

interface Action
