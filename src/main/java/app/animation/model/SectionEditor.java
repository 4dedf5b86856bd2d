package app.animation.model;

public interface SectionEditor {

    AnimationTiming getSection();
    /**
     * Returns a SectionEditor for the given timing.
     */
    SectionEditor withSection(AnimationTiming section);
}
