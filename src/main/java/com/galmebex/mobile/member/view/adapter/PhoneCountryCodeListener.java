/*
 * Callback through which PhoneCountryCodeAdapter reports the chosen entry's code string.
 */
package com.galmebex.mobile.member.view.adapter;

public interface PhoneCountryCodeListener {
    void onCountryCodeSelect(String countryCode);
}
