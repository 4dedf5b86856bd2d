/*
 * Pairs a SingleIdea with the identifier string of a section.
 */
package app.animation.model

data class ProxyIdea (
    var  idea : SingleIdea,
    var sectionIdentifier: String)
