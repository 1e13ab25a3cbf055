package app.analytics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

// Runs sendEvent only the first time onResume is called and detaches itself from the lifecycle in onDestroy.
internal class RunOnceObserver(
    private val sendEvent: Runnable
) : DefaultLifecycleObserver {
    private var hasRun: Boolean = false
    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {
        // If sendEvent throws, hasRun stays false and the next onResume call tries again.
        if (!hasRun) {
            sendEvent.run()
            hasRun = true
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }

}
