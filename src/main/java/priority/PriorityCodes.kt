/*
 * fromInt picks by ordinal, so 2 gives HIGHEST and 7 throws IllegalArgumentException.
 */
package priority

enum class PriorityCodes {
    DEFAULT, VERY_LOW, HIGHEST;

    companion object {
        @JvmStatic
        fun fromInt(value: Int) = entries.getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")
    }
}
