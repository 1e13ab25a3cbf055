/*
 * Closed set of three signal states for exhaustive when matching.
 */
package app.common

sealed class SignalState {

    data object Available : SignalState()

    data object WeakSignalStrength : SignalState()

    data object Unavailable : SignalState()
}
