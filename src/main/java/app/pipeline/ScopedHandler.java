/*
 * An ActionHandler subtype that declares no members of its own.
 */
package app.pipeline;

public interface ScopedHandler extends ActionHandler {

}
