/*
 * Pairs a choice's label and style with the action it runs.
 */
package app.animation.model

data class Choice(val text: String, val choiceType: ActionStyle, val action: () -> Unit)
