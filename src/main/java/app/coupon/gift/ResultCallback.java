/*
 * Reports that a gift message request ended, carrying a caller-chosen code.
 */
package app.coupon.gift;

interface ResultCallback {
    void onResult(int resultCode);
}
