package com.brirolia.mindly.library.generated

/** The phase of a continuous gesture (long-press drag, pan). */
enum class GestureState { began, changed, ended, cancelled }
