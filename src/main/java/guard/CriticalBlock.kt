/*
 * A single-method action that runs and returns a value of type T.
 */
package guard

fun interface CriticalBlock<T> {
    fun execute(): T
}
