/*
 * Empty interface that only provides a shared type.
 */
package com.brirolia.mindly.crossplatform.generated

interface AppContext
