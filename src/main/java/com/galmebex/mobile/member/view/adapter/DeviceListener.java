/*
 * Callback through which DeviceAdapter reports the picked device's id and name.
 */
package com.galmebex.mobile.member.view.adapter;

public interface DeviceListener {
    void onDeviceSelect(int deviceId, String deviceName);
}
