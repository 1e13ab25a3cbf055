/*
 * Wraps a LinkedHashMap in access order, so get and put move an entry to the end and entries
 * iterates least to most recently used; nothing here evicts.
 */
package app.collections

internal class LruCache(initialCapacity: Int, loadFactor: Float) {
    private val map: LinkedHashMap<Any, Any> = LinkedHashMap(initialCapacity, loadFactor, true)

    operator fun get(key: Any): Any? {
        return map[key]
    }

    val entries: Set<MutableMap.MutableEntry<Any, Any>>
        get() = map.entries

    val isEmpty: Boolean
        get() = map.isEmpty()

    fun put(key: Any, value: Any): Any? {
        return map.put(key, value)
    }

    fun remove(key: Any): Any? {
        return map.remove(key)
    }
}
