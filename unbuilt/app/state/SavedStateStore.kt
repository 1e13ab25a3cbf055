/*
 * Keeps a key-value map. When its saved-state provider runs, it refreshes the map from the
 * registered flows and providers and then packs every entry into a Bundle.
 */
package app.state

import G1.f_2
import G1.j_2
import androidx.core.os.bundleOf
import kotlinx.coroutines.flow.MutableStateFlow

class SavedStateStore(initialState: Map<String, Any?> = emptyMap()) {

    private val state: MutableMap<String, Any?> = initialState.toMutableMap()
    private val providers = mutableMapOf<String, f_2.b_2>()
    private val stateFlows = mutableMapOf<String, MutableStateFlow<Any?>>()
    private val flows = mutableMapOf<String, MutableStateFlow<Any?>>()

    val savedStateProvider = f_2.b_2 {
        // Iterates over snapshots while set writes the map. Provider values are applied after flow
        // values, so they win on shared keys.
        flows.toMap().forEach { (key, flow) -> set(key, flow.value) }
        providers.toMap().forEach { (key, provider) -> set(key, provider.a()) }

        val pairs = state.map { (key, value) -> key to value }.toTypedArray()

        return@b_2 bundleOf(*pairs).apply {
            j_2.a(this)
        }
    }

    fun set(key: String, value: Any?) {
        state[key] = value
        // Also pushes the value into any flow registered under that key.
        stateFlows[key]?.value = value
        flows[key]?.value = value
    }

}
