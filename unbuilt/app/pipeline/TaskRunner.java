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
        private static final w5.a_2 ENTRIES = w5.b_2.a(values());

        /**
         * Returns the entries of this enum
         */
        public static w5.a_2 getEntries() {
            return ENTRIES;
        }
    }

    /**
     * Execute action with default start mode
     */
    Object execute(u5.f_2 continuation);

    /**
     * Execute the block with the specified start mode
     */
    Object dispatch(StartMode startMode, D5.p_2 block, u5.f_2 continuation);
}
