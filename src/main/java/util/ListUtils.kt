package util

/** List helpers for Kotlin defaults that Java callers share. */
object ListUtils {
    @JvmStatic
    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()
}
