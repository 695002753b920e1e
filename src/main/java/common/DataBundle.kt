/*
 * Three untyped slots; schedule reads first as a mutable map of attempts keyed by context.
 */
package common

/** Three values: an upload's URL, batch and API key, or, as a scheduler, the map of attempts. */
class DataBundle(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?) {
    /** Records [attempt] for [context]; without [force] a context already recorded keeps its attempt. */
    @Suppress("UNCHECKED_CAST")
    fun schedule(context: Any?, attempt: Int, force: Boolean) {
        val attempts = first as MutableMap<Any?, Any?>
        // With {c=1}, schedule(c, 2, false) keeps 1, while schedule(c, 2, true) stores 2.
        if (force || context !in attempts) attempts[context] = attempt
    }
}
