/*
 * Name, extras and priority of a send target; as a data class it compares extras by array
 * reference, not by contents.
 */
package context

import holders.ValueHolder
import priority.PriorityCodes

data class SendContext(val name: String?, val extras: ByteArray?, val priority: PriorityCodes) {
    companion object {
        @JvmStatic
        fun builder() = ValueHolder()
    }
}
