/*
 * Reaches the JVM's Unsafe singleton by reflection once per Allocator and calls its
 * allocateInstance, giving objects whose constructors and field initializers never ran.
 */
package construct

/** Makes instances without running a constructor, through `sun.misc.Unsafe`. */
class Allocator private constructor() {
    private val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    private val allocateInstance = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)

    /**
     * Fields keep their default values, so a val initialized to 5 reads 0.
     */
    fun allocate(type: Class<*>): Any? = allocateInstance.invoke(unsafe, type)

    companion object {
        @JvmField
        val INSTANCE = Allocator()
    }
}
