/*
 * Action implementation with no members, carrying neither data nor behavior.
 */
package app.animation.model;

import com.brirolia.mindly.library.generated.Action;

public final class NoOpAction2 implements Action {}
