package app.pipeline;

/**
 * Interface for handling a named action with a block, suspending through the continuation
 */
public interface ActionHandler {
    /**
     * Handle an action with the given name and block
     * @param actionName The name of the action to handle
     * @param block The block to execute
     * @return The result of the call
     */
    Object handle(String actionName, kotlin.jvm.functions.Function1 block, kotlin.coroutines.Continuation continuation);
}
