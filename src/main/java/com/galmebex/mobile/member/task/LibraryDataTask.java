/*
 * Fetches the library configuration for uId on a background thread and turns the JSON into a
 * Library holding the status, uid, name, logo and list of login methods. A failed HTTP status or
 * an IO error yields null and LoadLibraryDataFailed; a successful response always yields a
 * Library, even when parsing stops partway. onPostExecute calls the listener without a null check,
 * so it must be set before execute.
 */
package com.galmebex.mobile.member.task;

import android.os.AsyncTask;

import com.galmebex.mobile.member.model.Library;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryDataTask extends AsyncTask<Void, Void, Library> {

    private String uId;
    private LibraryDataTask.LibraryDataListener libraryDataListener;

    public LibraryDataTask(String uId) {
        this.uId = uId;
    }

    @Override
    protected Library doInBackground(Void... voids) {

        Request request = new Request.Builder()
                .url("https://reading.library.example/libService/getLibData/new/{uid}".replace("{uid}", uId))
                .build();
        Response response;

        try {
            response = new OkHttpClient().newCall(request).execute();

            if (response.isSuccessful()) {
                // jsonToLibraryData never returns null, so every successful response reaches
                // LoadLibraryDataSuccess.
                return jsonToLibraryData(response.body().string());
            }
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * On a JSONException the partly filled object is still returned; for example, if "data" is
     * missing the status is set but data stays unset.
     */
    private Library jsonToLibraryData(String response) {

        Library library = new Library();

        try {
            JSONObject result = new JSONObject(response);

            library.setStatus(result.optInt("status"));
            List<Library.DataBean.AuthListBean> list = new ArrayList<>();
            // isNull is true both for a missing key and for JSON null, and either case leaves the
            // list empty.
            if (!result.getJSONObject("data").isNull("authList")) {
                JSONArray array = result.getJSONObject("data").getJSONArray("authList");
                for (int i = 0; i < array.length(); i++) {
                    // Missing fields in an entry become 0 or "" through optInt and optString, but
                    // an element that is not an object throws and abandons the loop.
                    list.add(new Library.DataBean.AuthListBean(array.getJSONObject(i).optInt("authId"),
                            array.getJSONObject(i).optString("auth_type"),
                            array.getJSONObject(i).optString("auth_url"),
                            array.getJSONObject(i).optString("buttonText"),
                            array.getJSONObject(i).optString("account_text"),
                            array.getJSONObject(i).optString("password_text")));
                }
            }
            // uid, libname and logo use getString, so any one missing throws and leaves data unset
            // while status remains set.
            library.setData(new Library.DataBean(result.getJSONObject("data").getString("uid"),
                    result.getJSONObject("data").getString("libname"),
                    result.getJSONObject("data").getString("logo"),
                    list));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return library;
    }


    @Override
    protected void onPostExecute(Library library) {
        super.onPostExecute(library);
        if (library != null) {
            libraryDataListener.LoadLibraryDataSuccess(library);
        } else {
            libraryDataListener.LoadLibraryDataFailed();
        }
    }

    public void setLibraryDataListener(LibraryDataListener libraryDataListener) {
        this.libraryDataListener = libraryDataListener;
    }

    public interface LibraryDataListener {
        void LoadLibraryDataSuccess(Library library);
        void LoadLibraryDataFailed();
    }
}
