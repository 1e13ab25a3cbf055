/*
 * Callbacks through which a credential fetch reports its outcome.
 */
package app.promo;

public interface CredentialListener {
    void onBindResult(int bindType);
    void onFailure();
}
