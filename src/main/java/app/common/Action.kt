package app.common

/**
 * A click action handed to a binding adapter, which runs it when its view is clicked.
 */
fun interface Action {
    fun invoke()
}
