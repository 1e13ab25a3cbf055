package app.analytics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

// Runs sendEvent only the first time L is called and detaches itself from the lifecycle in J.
internal class RunOnceObserver(
    private val sendEvent: Runnable
) : DefaultLifecycleObserver {
    private var hasRun: Boolean = false
    override fun b(owner: LifecycleOwner) {

    }

    override fun L(owner: LifecycleOwner) {
        // If sendEvent throws, hasRun stays false and the next L call tries again.
        if (!hasRun) {
            sendEvent.run()
            hasRun = true
        }
    }

    override fun J(owner: LifecycleOwner) {
        owner.lifecycle.d(this)
    }

}
