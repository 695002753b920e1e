// Stand-in for the Kotlin compiler's object reference holder, as the code names it.
package kotlin.jvm.internal

class t_2 {
    @JvmField var element: Any? = null
}
