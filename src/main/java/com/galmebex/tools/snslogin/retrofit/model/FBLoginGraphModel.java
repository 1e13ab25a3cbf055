/*
 * Runs a Facebook login and fetches the user's Graph profile. If the profile has an email, it
 * posts the current Facebook access token to the member login API through FBLoginModel. The merged
 * result goes back to CallBackFromModel as a JSON string. All steps form one RxJava chain: the
 * Facebook callback emits the LoginResult, a blocking Graph "me" request runs on a new thread, the
 * login API Observable is flat-mapped in, and the final Observer runs on the Android main thread.
 * The chain passes data through fields: fbGraphJson holds the profile JSON for the later steps,
 * and fbResult carries the outcome to onComplete.
 */
package com.galmebex.tools.snslogin.retrofit.model;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmebex.tools.snslogin.retrofit.ApiHelper;
import com.galmebex.tools.snslogin.retrofit.ApiManager;
import com.galmebex.tools.snslogin.retrofit.data.FBLoginResultData;
import com.galmebex.tools.snslogin.utils.LogHelper;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * FBLoginGraphModel is retrofit
 * data separate processing, you can
 * define method request.<br>
 */
public class FBLoginGraphModel implements BaseModel {
    private static final String TAG = "FBLoginGraphModel";

    // async BaseObe
    private Disposable disposable;

    private Gson gson;

    /**
     * Profile JSON written by the Graph callback and parsed again by the email check and by
     * onNext; it stays "" when Graph returns no JSON object, and new JSONObject("") then throws
     * JSONException, which ends the chain with an error.
     */
    private String fbGraphJson = "";
    /**
     * Holds either the Gson JSON of the merged result, set in onNext, or the error message, set in
     * onError; onComplete hands it to onResponse.
     */
    private String fbResult = "";
    private String fbEmail = "";

    /**
     * Cancels the subscription captured in onSubscribe; disposable is null until
     * loginAndCheckBinding has subscribed, hence the check.
     */
    @Override
    public void onDestory() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Only registers a callback on loginManager, so nothing is emitted until the Facebook login
     * reports its result through callbackManager. Success ends in onResponse with a JSON string.
     * Errors and a missing email end in onFailure with the exception message. A cancel calls
     * onFailure("fb_login_cancel") directly from the callback, outside the stream.
     */
    public void loginAndCheckBinding(
            final Context mContext,
            final LoginManager loginManager,
            final CallbackManager callbackManager,
            final String site,
            final boolean isOfficial,
            CallBackFromModel callBackFromModel) {

        gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        //step0 FB登入
        Observable.create(new ObservableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(final ObservableEmitter<LoginResult> e) throws Exception {

                // The callback is registered when the Observable is subscribed, which subscribeOn
                // places on an io thread.
                loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Emitting one LoginResult and then completing gives the first flatMap
                        // exactly one item to turn into a Graph request.
                        e.onNext(loginResult);
                        e.onComplete();
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.d(TAG, "fb_login_cancel");
                        if (callBackFromModel != null) {
                            callBackFromModel.onFailure("fb_login_cancel");
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogHelper.d(TAG, "FB " + error.toString());
                        if (error instanceof FacebookAuthorizationException) {
                            // An authorization failure also clears the Facebook login state before
                            // the error travels down the chain.
                            LoginManager.getInstance().logOut();
                        }
                        // This error skips every flatMap and reaches the Observer's onError, which
                        // forwards its message to onFailure.
                        e.onError(error);
                    }
                });
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.newThread())
        .flatMap(new Function<LoginResult, Observable<GraphResponse>>() {
            @Override
            public Observable<GraphResponse> apply(LoginResult loginResult) throws Exception {
                // The Graph request uses the token from this LoginResult; later steps read
                // AccessToken.getCurrentAccessToken() instead.
                AccessToken accessToken = loginResult.getAccessToken();
                // The profile is only logged; nothing below reads it.
                Profile profile = Profile.getCurrentProfile();
                LogHelper.d(TAG, "profile: " + profile);

                // The next step parses fbGraphJson, which this callback fills, rather than the
                // GraphResponse it receives.
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject json, GraphResponse graphResponse) {
                                LogHelper.d(TAG, "GraphRequest onCompleted response: " + graphResponse.toString());

                                // A null json, for example from a failed request, leaves
                                // fbGraphJson as "", which the email check turns into a
                                // JSONException error.
                                fbGraphJson = json != null ? json.toString() : "";

                                LogHelper.d(TAG, "GraphRequest onCompleted json: " + json);

                                // uId and appId are only logged.
                                String uId = AccessToken.getCurrentAccessToken().getUserId();
                                String appId = AccessToken.getCurrentAccessToken().getApplicationId();

                                LogHelper.d(TAG, "GraphRequest onCompleted uId: " + uId);
                                LogHelper.d(TAG, "GraphRequest onCompleted appId: " + appId);

                            }
                        });

                Bundle parameters = new Bundle();
                // Asks Graph for four fields; only email and id are read later, for the email
                // check and the backfill in onNext.
                parameters.putString("fields", "id,name,link,email");
                request.setParameters(parameters);

                // executeAndWait blocks this worker thread until Graph answers, and the response
                // is wrapped as a one-item Observable.
                return Observable.just(request.executeAndWait());
            }
        })
        .observeOn(Schedulers.newThread())
        .flatMap(new Function<GraphResponse, Observable<Response<FBLoginResultData>>>() {
            @Override
            public Observable<Response<FBLoginResultData>> apply(GraphResponse graphResponse)
                    throws Exception {
                // Gate before the member API call. A profile without an email, or with email "",
                // ends the chain with Exception("noEmail"), so the caller receives
                // onFailure("noEmail") and no login request is sent.
                try {
                    JSONObject fbJson = new JSONObject(fbGraphJson);
                    // 檢查是否有取得Email欄位，若無則後續動作全終止
                    if (!fbJson.has("email") || fbJson.optString("email").equals("")) {
                        return Observable.error(new Exception("noEmail"));//no email
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable profile JSON also ends the chain, and its message goes to
                    // onFailure.
                    return Observable.error(e);
                }

                LogHelper.d(TAG, "GraphResponse: " + graphResponse);
                ApiManager.getUrlDomain("https://api.example/member/wbs/FBLogin");
                ApiManager.getUrlPath("https://api.example/member/wbs/FBLogin");
                // The member API receives the current Facebook session token, not the one from the
                // LoginResult object.
                String accessToken = AccessToken.getCurrentAccessToken().getToken();
                LogHelper.d(TAG, "flatMap mContext: " + mContext);
                LogHelper.d(TAG, "site: " + site);

                // A fresh FBLoginModel picks the endpoint and HTTP client from site and
                // isOfficial; flat-mapping its Observable makes its HTTP response the item that
                // reaches onNext.
                return new FBLoginModel().loadFBLoginJson(
                        site,
                        isOfficial,
                        accessToken
                );
            }

        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Response<FBLoginResultData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestory can cancel the whole chain, including an HTTP call still in
                // flight.
                disposable = d;
            }
            @Override
            public void onNext(Response<FBLoginResultData> fbLoginResultDataResponse) {

                LogHelper.d(TAG, "onNext");
                // Cookies are read from the raw HTTP response before the body is taken, then
                // attached to the result object.
                String cookies = ApiHelper.getCookies(fbLoginResultDataResponse);
                HashSet<String> cookieSet = ApiHelper.getCookieSet(fbLoginResultDataResponse);
                FBLoginResultData result = fbLoginResultDataResponse.body();
                // Retrofit returns a null body for unsuccessful responses. The enrichment is then
                // skipped, and gson.toJson(null) makes fbResult the string "null".
                if (result != null) {
                    // 結果沒有token時，改用目前FB的AccessToken
                    if (result.getAccessToken() == null || result.getAccessToken().equals("")) {
                        result.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                    }
                    result.setCookie(cookies);
                    result.setCookieSet(cookieSet);

                    try {
                        // The profile JSON is parsed again here; it already passed the email
                        // check, so "email" is present.
                        JSONObject fBJsonData = new JSONObject(fbGraphJson);
                        // 結果沒有email時，用FB取得的email補上
                        if ((result.getEmail() == null || result.getEmail().equals("")) && fBJsonData.has("email")) {
                            result.setEmail(fBJsonData.optString("email"));
                        }

                        // 結果沒有uid時，用FB取得的id補上
                        if ((result.getUid() == null || result.getUid().equals("")) && fBJsonData.has("id")) {
                            result.setUid(fBJsonData.optString("id"));
                        }

                    } catch (JSONException e) {
                        LogHelper.d(TAG, "onNext error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // With a non-null body this is the merged result as JSON; with a null body it is
                // the four-character string "null".
                fbResult = gson.toJson(result);

                LogHelper.d(TAG, "onNext fbResult: " + fbResult);
            }

            @Override
            public void onError(Throwable e) {
                LogHelper.d(TAG, "onError");

                // For the email check this is "noEmail"; an exception without a message makes
                // fbResult null, and onFailure receives null.
                fbResult = e.getMessage();
                LogHelper.d(TAG, "onError: " + fbResult);
                if (callBackFromModel != null) {
                    callBackFromModel.onFailure(fbResult);
                }
            }

            @Override
            public void onComplete() {
                LogHelper.d(TAG, "onComplete fbResult2: " + fbResult);
                // The JSON is parsed back only for the log line; the string itself is what
                // onResponse gets.
                if (fbResult != null) {
                    LogHelper.d(TAG, "onComplete FBLoginResultData: " + gson.fromJson(fbResult, FBLoginResultData.class));
                }
                if (callBackFromModel != null) {
                    // Called after onNext has set fbResult, so the caller receives the serialized
                    // result.
                    callBackFromModel.onResponse(fbResult);
                }
            }
        });
    }
}
