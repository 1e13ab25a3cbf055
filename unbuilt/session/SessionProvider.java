/*
 * Supplies a Session to callers that need one.
 */
package session;

import connection.Session;

public interface SessionProvider {
    Session getSession();
}
