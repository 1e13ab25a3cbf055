package com.galmebex.tools.snslogin.retrofit.model;

/**
 * A retrofit model; onDestory releases what its requests still hold.
 */
public interface BaseModel {
    void onDestory();
}
