package context

import holders.ValueHolder
import priority.PriorityCodes

/** The backend that events go to, with its extras and priority. */
data class SendContext(val name: String?, val extras: ByteArray?, val priority: PriorityCodes) {
    companion object {
        @JvmStatic
        fun builder() = ValueHolder()
    }
}
