/*
 * Produces a value of type T from a Lookup in one call.
 */
package construct

import components.Lookup

fun interface InstanceSupplier<T> {
    fun provide(lookup: Lookup): T
}
