/*
 * Prepares analytics parameter maps for Bundles: filterValid drops entries that isValidValue
 * rejects, and toBundle turns the remaining pairs into a Bundle.
 */
@file:JvmName("BundleUtils")

package app.analytics

import android.os.Bundle
import androidx.core.os.bundleOf

// Keeps only non-negative ints and non-empty strings.
fun Map<String, *>.filterValid(): Map<String, Any> = this
    .filterValues { isValidValue(it) }
    .mapValues { (_, v) -> v as Any }

fun isValidValue(any: Any?) = when (any) {
    is Int -> any >= 0
    is String -> any.isNotEmpty()
    else -> false
}

fun Map<String, Any>.toBundle(): Bundle =
    bundleOf(*toList().toTypedArray())
