package app.animation.model

import com.brirolia.mindly.library.generated.Action

/**
 * Sent once the sections of a drop or delete are saved; the ending moves from impediment to
 * animation.
 */
class SectionDropCompleted : Action
