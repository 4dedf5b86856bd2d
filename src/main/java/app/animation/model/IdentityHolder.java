package app.animation.model;

public interface IdentityHolder {

    /**
     * WaitingTaskCompletion implements this, as SectionAdditionCallback passes one as identity.
     */
    Identity getIdentity();
}
