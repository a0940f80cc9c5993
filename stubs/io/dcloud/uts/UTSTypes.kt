/*
 * Stand-ins for the JS app runtime's value types: arrays, errors, objects, JSON objects, callbacks
 * handed in by JS, the JSON annotation and the JS-style lowercase.
 */
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>()

fun <E> _uA(vararg items: E): UTSArray<E> {
  val array = UTSArray<E>()
  array.addAll(items)
  return array
}

open class UTSError(message: String) : Exception(message)

fun String.toLowerCase(): String = lowercase()

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject

/** A JS function handed in by the host; fnJS caches the Kotlin function made for it. */
abstract class UTSCallback {
  var fnJS: Any? = null

  abstract fun invoke(vararg args: Any?): Any?
}
