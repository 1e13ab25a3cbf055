package app.ui.state;

import androidx.lifecycle.LifecycleOwner;

/**
 * Vlastník registra uloženého stavu.
 */
public interface SavedStateHost extends LifecycleOwner {
    /**
     * Hosts are also LifecycleOwners, so registry users can check lifecycle state.
     */
    StateRegistry getSavedStateRegistry();
}
