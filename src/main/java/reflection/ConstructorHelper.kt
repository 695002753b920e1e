/*
 * Formats a constructor as its declaring class's binary name plus parameter class names; a nested
 * class shows as Outer$Inner, as in a.Outer$Inner().
 */
package reflection

import java.lang.reflect.Constructor

object ConstructorHelper {
    /** The class name and the parameter types, as `a.B(int, java.lang.String)`. */
    @JvmStatic
    fun describe(constructor: Constructor<*>) =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.name }
}
