/*
 * A marker interface with no members; any object can implement it.
 */
package components

interface Service
