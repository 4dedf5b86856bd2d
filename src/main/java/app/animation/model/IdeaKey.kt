/*
 * Holds a required string identifier and an optional document identifier that defaults to null.
 */
package app.animation.model

data class IdeaKey(var docIdentifier: String? = null,  var identifier: String)
