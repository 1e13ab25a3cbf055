package subscription;

/**
 * Flags of the subscription verification call. flags selects the verification function:
 * 1 is the production (master) function, any other value the lab test function.
 */
public final class SubscriptionFlags {

    public static final int flags = 1;

    private SubscriptionFlags() {
    }
}
