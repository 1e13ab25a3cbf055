/*
 * Lets a holder supply its BillingManager without exposing its concrete type.
 */
package app.billing;

public interface BillingManagerProvider {
    BillingManager getBillingManager();
}
