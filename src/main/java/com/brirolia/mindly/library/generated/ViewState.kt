package com.brirolia.mindly.library.generated

/**
 * Interface for view state.
 */
interface ViewState
