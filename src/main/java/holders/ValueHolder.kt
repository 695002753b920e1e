/*
 * Mutable slots set one by one before build; first is never read here.
 */
package holders

import context.SendContext
import priority.PriorityCodes

/** Collects the parts of a [SendContext]: [text] its name, [second] its extras, [third] its priority. */
class ValueHolder {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var text: String? = null

    fun setName(name: String?) {
        text = name
    }

    /**
     * Throws unless third is a PriorityCodes and second is null or a ByteArray.
     */
    fun build() = SendContext(text, second as ByteArray?, third as PriorityCodes)
}
