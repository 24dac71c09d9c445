package dev.ide.lsp.util

import java.lang.reflect.Type

/**
 * Invokes a public no-arg method of a class by name and returns its value if the method's
 * return type is exactly [T].
 * Returns null if there is no such method or if the method is synthetic.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> invokeNoArgMethod(self: Class<*>, instance: Any?, name: String): T? {
    val method = try {
        self.getMethod(name)
    } catch (e: NoSuchMethodException) {
        return null
    }
    // java reflection will sometimes synthesize methods,
    // those have the synthetic flag set and should be ignored since they are not user code
    if (method.isSynthetic) {
        return null
    }
    val type = method.returnType
    // T must be the actual return type of the method
    if (type != T::class.java) {
        return null
    }
    return method.invoke(instance) as T
}

/**
 * Counts the number of annotated public fields and methods in the provided class,
 * including inherited ones.
 */
fun countAnnotatedMembers(type: Type, annoClass: Class<out Annotation>): Int {
    // only plain classes are inspected, other kinds of types count as zero
    if (type !is Class<*>) {
        return 0
    }
    val fields =
        type.fields.count { f -> !f.isSynthetic && f.isAnnotationPresent(annoClass) }
    val methods =
        type.methods.count { m -> !m.isSynthetic && m.isAnnotationPresent(annoClass) }
    return fields + methods
}
