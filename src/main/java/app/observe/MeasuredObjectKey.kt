/*
 * A key built from a measured object's name and a slot number, with the slot defaulting to zero.
 */
package app.observe

class MeasuredObjectKey(
    measuredObjectName: String,
    slot: Int = 0,
)
