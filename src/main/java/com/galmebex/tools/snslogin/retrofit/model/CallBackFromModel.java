package com.galmebex.tools.snslogin.retrofit.model;

/**
 * Outcome of a model's chain: onResponse with the json result, onFailure with a message.
 */
public interface CallBackFromModel {
    void onResponse(String result);
    void onFailure(String msg);
}
