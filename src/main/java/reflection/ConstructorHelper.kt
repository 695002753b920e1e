package reflection

import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor

object ConstructorHelper {
    /** Makes a reflected member accessible where the runtime allows it. */
    @JvmField
    val accessor = { member: AccessibleObject -> member.trySetAccessible() }

    /** The class name and the parameter types, as `a.B(int, java.lang.String)`. */
    @JvmStatic
    fun describe(constructor: Constructor<*>) =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.name }
}
