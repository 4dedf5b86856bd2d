package app.animation.model

//Position of an adder: the section and the index of the idea it comes before.
data class AdderAddress(val section: String, val beforeIdeaIndex: Int) : SectionMarker
