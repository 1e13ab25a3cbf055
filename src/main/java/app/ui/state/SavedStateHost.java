/*
 * Declares a lifecycle owner that also supplies its SavedStateRegistry.
 */
package app.ui.state;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * Vlastník registra uloženého stavu.
 */
public interface SavedStateHost extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
