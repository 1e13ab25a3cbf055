/*
 * Fetches the body of a location endpoint with a GET request presigned by AWS Signature Version 4,
 * using session credentials from an AwsKmsCipher fixed to the production environment.
 * doInBackground names the request with the service_name string resource, presigns it for the
 * ap-northeast-1 region, runs it through AmazonHttpClient and returns the raw body text.
 */
package com.galmebex.mobile.member.task;

import app.auth.AwsKmsCipher;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.http.AmazonHttpClient;
import com.amazonaws.http.ExecutionContext;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.http.JsonResponseHandler;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.galmebex.mobile.member.R;

import java.net.URI;
import java.util.Calendar;

public class GetIpLocationTask extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    /**
     * Starts empty and is filled inside the response handler, so a failed read leaves an empty
     * string rather than null.
     */
    private String result = "";
    private AwsKmsCipher kmsManager;

    public GetIpLocationTask(Context context) {
        mContext = context;
        // The environment is fixed to production here instead of coming from the caller.
        kmsManager = new AwsKmsCipher(context, "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment");
    }

    @Override
    protected String doInBackground(Void... voids) {
        DefaultRequest<Void> request = new DefaultRequest<>(mContext.getString(R.string.service_name));
        request.setHttpMethod(HttpMethodName.GET);

        request.setEndpoint(URI.create("https://geo.example/auth-location"));

        AWS4Signer signer = new AWS4Signer();
        signer.setRegionName(Regions.AP_NORTHEAST_1.getName());
        signer.setServiceName(request.getServiceName());

        // Presigning puts the signature in the query string; the request stays valid for 15
        // minutes from now.
        Calendar expiration = Calendar.getInstance();
        expiration.add(Calendar.MINUTE, 15);
        signer.presignRequest(request, kmsManager.getSessionCredentials(), expiration.getTime());

        AmazonHttpClient client = new AmazonHttpClient(new ClientConfiguration());
        // The handler copies the raw response content into result and returns null; the value
        // client.execute returns is ignored, so result is the only output.
        client.execute(request, new JsonResponseHandler<>(input -> {
            try {
                result = IOUtils.toString(input.getHttpResponse().getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }), null, new ExecutionContext());

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
