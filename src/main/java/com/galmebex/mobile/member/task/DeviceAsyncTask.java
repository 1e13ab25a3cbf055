/*
 * Talks to the device REST API over OkHttp in one of three modes chosen by the constructor: type 1
 * lists devices, type 2 sends a DELETE to the devices path with this device's headers, and type 3
 * deletes the device whose ID is given. Before listing, unless started from the member page, it
 * calls the credentials endpoint and stops on any non-200 reply. sendRequest stores the HTTP
 * status in responseCode, which onPostExecute uses to pick the listener callback. onPreExecute
 * signals the start, so the listener has to be set before execute.
 */
package com.galmebex.mobile.member.task;

import app.member.MemberUser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.galmebex.mobile.member.database.UserDataManager;
import com.galmebex.mobile.member.model.DeviceObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;

public class DeviceAsyncTask extends AsyncTask<Void, Void, ArrayList<DeviceObject>> {
    private String idToken, deviceId, deviceModel, deviceName, api_environment;
    private boolean isFromMemberPage;
    private int deleteDeviceId;
    /**
     * Mode: 1 list (first constructor), 2 delete the current device, 3 delete by ID; each
     * constructor fixes it.
     */
    private int type = 1;
    private onDeviceTaskListener onDeviceTaskListener;
    private MemberUser user;
    private UserDataManager userDataManager;
    /**
     * Stays 0 when a request throws before any status arrives, which onPostExecute then reports as
     * onFailed(0).
     */
    private int responseCode;

    /**
     * Listing mode; the caller supplies the device name, and isFromMemberPage decides whether the
     * credential refresh call is skipped.
     */
    public DeviceAsyncTask(String idToken, String deviceId, String deviceModel, String deviceName, String api_environment, boolean isFromMemberPage) {
        this.idToken = idToken;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.deviceName = deviceName;
        this.api_environment = api_environment;
        this.isFromMemberPage = isFromMemberPage;
    }

    /**
     * Mode 2; the token comes from the user, which must be non-null. From API 25 the name is read
     * from the global device name setting; older versions or a null context fall back to
     * Build.DEVICE.
     */
    public DeviceAsyncTask(Context context, MemberUser user, String deviceId, String deviceModel, String api_environment) {
        this.user = user;
        this.idToken = user.getIdToken();
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.api_environment = api_environment;

        this.type = 2;
        this.userDataManager = new UserDataManager(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && context != null) {
            this.deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        } else {
            this.deviceName = Build.DEVICE;
        }
    }

    /**
     * Mode 3; a non-null user's token takes precedence, so the idToken argument is used only when
     * user is null.
     */
    public DeviceAsyncTask(int deleteDeviceId, Context context, MemberUser user, String idToken, String deviceId, String deviceModel, String deviceName, String api_environment) {
        if (user != null) {
            this.idToken = user.getIdToken();
        } else {
            this.idToken = idToken;
        }

        this.user = user;
        this.deleteDeviceId = deleteDeviceId;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.api_environment = api_environment;

        this.userDataManager = new UserDataManager(context);

        this.type = 3;
        this.deviceName = deviceName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onDeviceTaskListener != null) {
            onDeviceTaskListener.onTaskStart();
        }
    }

    /**
     * Returns this so the listener can be chained between construction and execute.
     */
    public DeviceAsyncTask setOnDeviceTaskListener(DeviceAsyncTask.onDeviceTaskListener onDeviceTaskListener) {
        this.onDeviceTaskListener = onDeviceTaskListener;

        return this;
    }

    @Override
    protected ArrayList<DeviceObject> doInBackground(Void... voids) {
        // A new client is made for each run; both calls in mode 1 share it.
        OkHttpClient client = new OkHttpClient();

        // empty body for the delete request
        FormBody body = new FormBody.Builder()
                                .build();

        // master api service url
        String url;
        String credentialUrl;

        // check api environment param if Bundle_API_Test(debug), link to debug api
        switch (api_environment) {
            case "Bundle_API_Test":
                url = "https://test.service.example/ear/public/api/mobile/v1/devices";
                credentialUrl = "https://test.service.example/ear/public/api/mobile/v1/credentials";
                break;

            // Any environment other than the test value, including Bundle_API_Prod, uses the
            // production host.
            case "Bundle_API_Prod":
            default:
                url = "https://prod.service.example/ear/public/api/mobile/v1/devices";
                credentialUrl = "https://prod.service.example/ear/public/api/mobile/v1/credentials";
        }

        // Only mode 3 appends the ID: for example, ID 42 gives /devices/42, while mode 2 deletes
        // at the bare devices path.
        if (type == 3) {
            url += "/" + deleteDeviceId;
        }

        if (type == 1) {
            Request getDeviceRequest = new Request.Builder()
                                            .url(url)
                                            .addHeader("Authorization", "Bearer " + idToken)
                                            .get()
                                            .build();

            // Credential refresh before listing: a non-200 status is stored and returned at once,
            // so a 401, for example, reaches onPostExecute as expiry without the list being
            // fetched. An IOException here is only printed, and the list request still runs.
            if (!isFromMemberPage) {
                Request refreshRequest = new Request.Builder()
                        .url(credentialUrl)
                        .addHeader("Authorization", "Bearer " + idToken)
                        .addHeader("Device-id", this.deviceId)
                        .get()
                        .build();

                try {
                    Response response = client.newCall(refreshRequest).execute();

                    if (response != null) {
                        response.close();
                        if (response.code() != 200) {
                            responseCode = response.code();

                            return null;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sendRequest(client, getDeviceRequest);
        }
        else {
            // Both delete modes send the token and device headers, with the empty form built above
            // as the body.
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + idToken)
                    .addHeader("Device-id", this.deviceId)
                    .addHeader("Device-Model", this.deviceModel);

            // URL-encoded in UTF-8 so characters not allowed in a header value survive, for
            // example a space becomes +; if encoding throws, the header is left out.
            if (deviceName != null) {
                try {
                    builder.addHeader("Device-Name", URLEncoder.encode(deviceName, "UTF-8"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Request request = builder.delete(body)
                    .build();

            return sendRequest(client, request);
        }
    }

    /**
     * Runs the request synchronously on the background thread and stores the status before reading
     * the body, so onPostExecute can branch on it even when null is returned. Any non-200 status
     * gives null, and the delete modes also return null on 200, since for them the status alone
     * carries the outcome.
     */
    private ArrayList<DeviceObject> sendRequest(OkHttpClient client, Request request) {
        try {
            Response response = client.newCall(request)
                                    .execute();

            ResponseBody responseBody = response.body();

            responseCode = response.code();

            String result = responseBody.string();

            if (responseCode != 200) {
                return null;
            }

            if (type == 1) {
                try {
                    // The list starts with a synthetic entry for this device, ID -1, built from
                    // the constructor values rather than from the server.
                    ArrayList<DeviceObject> devices = new ArrayList<>();
                    DeviceObject item;

                    // the current device is added as the first item
                    item = new DeviceObject();
                    item.setId(-1);
                    item.setName(deviceName);
                    item.setNumber(deviceId);
                    item.setModel(deviceModel);
                    item.setCurrentDevice(true);

                    devices.add(item);

                    JSONArray array = new JSONArray(result);
                    for (int index = 0; index < array.length(); index ++) {
                        item = new DeviceObject();
                        item.setId(array.getJSONObject(index).getInt("id"));
                        item.setNumber(array.getJSONObject(index).getString("number"));
                        item.setModel(array.getJSONObject(index).getString("model"));
                        item.setName(array.getJSONObject(index).getString("name"));
                        item.setCreatedTime(array.getJSONObject(index).getString("created_at"));
                        item.setUpdatedTime(array.getJSONObject(index).getString("updated_at"));

                        // Server entries whose number equals this deviceId are dropped, so the
                        // device appears only once, as the synthetic entry.
                        if (!deviceId.equals(array.getJSONObject(index).getString("number"))) {
                            devices.add(item);
                        }
                    }

                    // The comparison looks only at the current-device flag; pairs with the same
                    // flag compare as 0, and Collections.sort is stable, so the server order among
                    // the other devices is kept.
                    Collections.sort(devices, new Comparator<DeviceObject>() {
                        @Override
                        public int compare(DeviceObject item1, DeviceObject item2) {
                            if (item1.isCurrentDevice() == !item2.isCurrentDevice()) {
                                return 1;
                            }
                            else if (!item1.isCurrentDevice() == item2.isCurrentDevice()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    return devices;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<DeviceObject> deviceObjects) {
        super.onPostExecute(deviceObjects);
        if (onDeviceTaskListener != null) {
            if (responseCode == 200) {
                if (type == 1) {
                    onDeviceTaskListener.onSuccess(responseCode, type, deviceObjects);
                }
                else {
                    // Both delete modes report through here with deleteDeviceId, which is still 0
                    // in mode 2 because only the third constructor sets it.
                    onDeviceTaskListener.onDeleteSuccess(responseCode, deleteDeviceId, user);
                }
            }
            else if (responseCode == 401 && type == 1) {
                onDeviceTaskListener.onCredentialExpired();
            }
            else if (responseCode == 403 && type == 1) {
                onDeviceTaskListener.onCredentialExpired();
            }
            else {
                onDeviceTaskListener.onFailed(responseCode);
            }
        }
    }

    public interface onDeviceTaskListener {
        void onTaskStart();
        void onCredentialExpired();
        void onSuccess(int responseCode, int type, ArrayList<DeviceObject> devices);
        void onDeleteSuccess(int responseCode, int id, MemberUser user);
        void onFailed(int responseCode);
    }
}
