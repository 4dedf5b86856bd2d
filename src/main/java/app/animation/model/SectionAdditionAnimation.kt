/*
 * Animation data for adding a section. It keeps the scroll position from before the addition and
 * the section list, which it also hands out as its items. Its timing serves as the section.
 */
package app.animation.model

import com.brirolia.mindly.library.GArrayList

data class SectionAdditionAnimation(
	val sectionIdentifier: String,
	val sections: GArrayList<IdeaListSection>?,
	val oldScrollPosition: Double,
	val timing: AnimationTiming
) : SectionEditor, ItemSource {
	override val section get() = timing

	/**
	 * Builds a copy with only the timing replaced, leaving this instance as it was.
	 */
	override fun withSection(timing: AnimationTiming): SectionEditor {
		return SectionAdditionAnimation(sectionIdentifier, sections, oldScrollPosition, timing
		)
	}

	override fun getItems(): GArrayList<IdeaListSection>? {
		return sections
	}
}
