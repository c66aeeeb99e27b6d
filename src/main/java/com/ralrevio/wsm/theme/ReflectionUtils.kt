/*
 * Looks up a method by name through a class and its superclasses, then calls it, turning any
 * failure into null.
 */
package com.ralrevio.wsm.theme

import java.lang.reflect.Method

/**
 * Reflection helpers for WFThemeLayoutInflater: finds a (possibly hidden) method by name in a class
 * or its superclasses and invokes it.
 */
object ReflectionUtils {
    fun getMethod(clazz: Class<*>, methodName: String): Method? {
        var c: Class<*>? = clazz
        while (c != null) {
            // Only names are compared, and a subclass's declaration wins over a superclass's.
            val method = c.declaredMethods.firstOrNull { it.name == methodName }
            if (method != null) {
                method.isAccessible = true
                return method
            }
            c = c.superclass
        }
        return null
    }

    fun invokeMethod(target: Any, method: Method, vararg args: Any?): Any? {
        return try {
            method.invoke(target, *args)
        } catch (e: Exception) {
            e.printStackTrace()
            // A null result may mean a failed call, a null return or a void method.
            null
        }
    }
}
