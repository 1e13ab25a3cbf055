/*
 * Receives a loaded client list, or null when none is available.
 */
package app.home2;

import com.galmebex.kotlin.data.Clients;

public interface ClientsListener {
    void onClientsLoaded(Clients clients);
}
