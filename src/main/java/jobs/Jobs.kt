/*
 * A job that ends once records its value or failure and then runs each registered CompletionAction
 * with the failure, or with null on success; an action registered after the end runs at once.
 */
package jobs

interface JobHandle {
    val value: Any?

    fun onCompletion(onCancelling: Boolean, action: CompletionAction)
}

class CompletionAction(@JvmField val handler: (Throwable?) -> Unit, @JvmField val type: Int)

/** A job that ends once, with a value or a failure. */
class AwaitableValue : JobHandle {
    override var value: Any? = null
        private set
    private var failure: Throwable? = null
    private var actions: MutableList<CompletionAction>? = ArrayList()

    fun complete(value: Any?) = end(value, null)

    fun fail(cause: Throwable) = end(null, cause)

    private fun end(value: Any?, cause: Throwable?): Boolean {
        // A null list marks the job as ended, so a second complete or fail returns false and
        // changes nothing.
        val waiting = actions ?: return false
        this.value = value
        failure = cause
        actions = null
        waiting.forEach { it.handler(cause) }
        return true
    }

    override fun onCompletion(onCancelling: Boolean, action: CompletionAction) {
        actions?.add(action) ?: action.handler(failure)
    }
}

class StateHolder {
    @JvmField var state: Any? = null
}
