/*
 * A single-method factory returning a new object, possibly null.
 */
package registry

fun interface InstanceFactory {
    fun construct(): Any?
}
