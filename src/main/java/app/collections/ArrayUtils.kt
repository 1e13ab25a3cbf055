/*
 * Binary searches over sorted primitive arrays, plus capacity rounding: element counts are scaled
 * by 4 or 8, rounded by computeArrayCapacity, then divided back.
 */
package app.collections

fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
    var low = 0
    var high = size - 1
    while (low <= high) {
        val mid = low + high ushr 1
        val midVal = array[mid]
        if (midVal < value) low = mid + 1
        else if (midVal > value) high = mid - 1
        else return mid
    }
    // Only the first size elements are searched; a miss returns the inverted insertion point, e.g.
    // searching 4 in [1,3,5] ends with low 2 and returns -3.
    return low.inv()
}

fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
    var low = 0
    var high = size - 1
    while (low <= high) {
        val mid = low + high ushr 1
        val midVal = array[mid]
        if (midVal < value) low = mid + 1
        else if (midVal > value) high = mid - 1
        else return mid
    }
    return low.inv()
}

// Rounds up to the first (2^i - 12) for i in 4..31, or returns the size unchanged if larger.
fun computeArrayCapacity(requestedSize: Int): Int {
    for (i in 4..31) if (requestedSize <= (1 shl i) - 12) return (1 shl i) - 12
    return requestedSize
}

/**
 * Example: 6 ints scale to 24, round up to 52, and 52 / 4 gives 13.
 */
fun computeIntArrayCapacity(requestedSize: Int) = computeArrayCapacity(requestedSize * 4) / 4

fun computeLongArrayCapacity(requestedSize: Int) = computeArrayCapacity(requestedSize * 8) / 8

fun areEqual(a: Any?, b: Any?): Boolean = a == b

@JvmField
val EMPTY_OBJECTS = arrayOf<Any?>()

@JvmField
val EMPTY_INTS = intArrayOf()

@JvmField
val EMPTY_LONGS = longArrayOf()
