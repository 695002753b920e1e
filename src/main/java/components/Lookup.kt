/*
 * A marker interface with no members, passed to InstanceSupplier.provide.
 */
package components

interface Lookup
