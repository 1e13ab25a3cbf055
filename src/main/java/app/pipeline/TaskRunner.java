package app.pipeline;

/**
 * Action handler that can also run a block in a given start mode
 */
public interface TaskRunner extends ActionHandler {
    /**
     * Start mode for {@link #dispatch}
     */
    enum StartMode {
        /**
         * Constant order fixes each ordinal; reordering changes the values() order.
         */
        DEFERRED,
        IMMEDIATE,
        EXCLUSIVE;

        /**
         * Built once at class load; getEntries returns this same object every call.
         */
        private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        /**
         * Returns the entries of this enum
         */
        public static kotlin.enums.EnumEntries getEntries() {
            return ENTRIES;
        }
    }

    /**
     * Execute action with default start mode
     */
    Object execute(kotlin.coroutines.Continuation continuation);

    /**
     * Execute the block with the specified start mode
     */
    Object dispatch(StartMode startMode, kotlin.jvm.functions.Function2 block, kotlin.coroutines.Continuation continuation);
}
