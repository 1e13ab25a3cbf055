/*
 * Stand-in for the AWS Mobile SDK Lambda invoker (com.amazonaws:aws-android-sdk-lambda). No
 * package registry reachable from this project serves that library, so this class is written here
 * from the app's own calls (mobile.member.aws.lambda.LambdaInterface and LambdaManager) and holds
 * only what they use. aws-android-sdk-core, which is served, supplies the credentials, regions and
 * request signing it builds on.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds objects that call AWS Lambda functions through an interface whose methods carry
 * {@link LambdaFunction}. Each call sends its single argument, serialized to JSON with Gson, as
 * the payload of a synchronous (RequestResponse) invocation:
 * POST https://lambda.&lt;region&gt;.amazonaws.com/2015-03-31/functions/&lt;functionName&gt;/invocations,
 * signed (AWS Signature V4, service "lambda") with the credentials of the provider given to the
 * builder. The reply is read back into the method's return type; it blocks the calling thread.
 */
public class LambdaInvokerFactory {
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 60_000;

    private final AWSCredentialsProvider credentialsProvider;
    private final Regions region;
    private final Context context;
    private final Gson gson = new Gson();

    private LambdaInvokerFactory(Builder builder) {
        this.credentialsProvider = builder.credentialsProvider;
        this.region = builder.region;
        this.context = builder.context;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Settings of a factory: credentials provider and region are required, the context is kept. */
    public static final class Builder {
        private AWSCredentialsProvider credentialsProvider;
        private Regions region;
        private Context context;

        private Builder() {
        }

        public Builder credentialsProvider(AWSCredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return this;
        }

        public Builder region(Regions region) {
            this.region = region;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public LambdaInvokerFactory build() {
            if (credentialsProvider == null) {
                throw new IllegalArgumentException("credentialsProvider is required");
            }
            if (region == null) {
                throw new IllegalArgumentException("region is required");
            }
            return new LambdaInvokerFactory(this);
        }
    }

    /** A proxy of the interface whose {@link LambdaFunction} methods invoke their functions. */
    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> interfaceClass) {
        if (interfaceClass == null || !interfaceClass.isInterface()) {
            throw new IllegalArgumentException("an interface is required, got " + interfaceClass);
        }
        InvocationHandler handler = new Handler(interfaceClass);
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] {interfaceClass}, handler);
    }

    private final class Handler implements InvocationHandler {
        private final Class<?> interfaceClass;

        Handler(Class<?> interfaceClass) {
            this.interfaceClass = interfaceClass;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "LambdaInvoker proxy for " + interfaceClass.getName();
                }
            }
            LambdaFunction function = method.getAnnotation(LambdaFunction.class);
            if (function == null) {
                throw new UnsupportedOperationException(method + " has no @LambdaFunction annotation");
            }
            if (args != null && args.length > 1) {
                throw new UnsupportedOperationException(method + " takes more than one argument");
            }
            String functionName = function.functionName().isEmpty() ? method.getName() : function.functionName();
            String payload = args == null || args.length == 0 ? "" : gson.toJson(args[0]);
            String reply = invokeFunction(functionName, payload);
            return readReply(reply, method);
        }
    }

    /** One RequestResponse invocation; returns the function's reply, throws on failure. */
    private String invokeFunction(String functionName, String payload) {
        String host = "lambda." + region.getName() + ".amazonaws.com";
        String resourcePath = "/2015-03-31/functions/" + functionName + "/invocations";
        byte[] body = payload.getBytes(StandardCharsets.UTF_8);

        DefaultRequest<Void> request = new DefaultRequest<>("AWSLambda");
        request.setEndpoint(URI.create("https://" + host));
        request.setResourcePath(resourcePath);
        request.setHttpMethod(HttpMethodName.POST);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("X-Amz-Invocation-Type", "RequestResponse");
        request.addHeader("X-Amz-Log-Type", "None");
        request.setContent(new ByteArrayInputStream(body));

        AWSCredentials credentials = credentialsProvider.getCredentials();
        if (credentials != null && credentials.getAWSAccessKeyId() != null) {
            AWS4Signer signer = new AWS4Signer();
            signer.setServiceName("lambda");
            signer.setRegionName(region.getName());
            signer.sign(request, credentials);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://" + host + resourcePath).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // The connection writes Host and Content-Length itself.
                if (!header.getKey().equalsIgnoreCase("Host") && !header.getKey().equalsIgnoreCase("Content-Length")) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String reply = in == null ? "" : readAll(in);

            if (status < 200 || status >= 300) {
                throw serviceException(connection, status, reply);
            }
            String functionError = connection.getHeaderField("X-Amz-Function-Error");
            if (functionError != null) {
                throw new LambdaFunctionException(functionError, reply);
            }
            return reply;
        } catch (IOException e) {
            throw new AmazonClientException("Unable to invoke Lambda function " + functionName + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The service refused the call (bad function name, no permission, throttled...). */
    private static AmazonServiceException serviceException(HttpURLConnection connection, int status, String reply) {
        String message = reply;
        try {
            JsonElement element = JsonParser.parseString(reply);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("message")) {
                    message = object.get("message").getAsString();
                } else if (object.has("Message")) {
                    message = object.get("Message").getAsString();
                }
            }
        } catch (RuntimeException notJson) {
            // The body stays the message.
        }
        AmazonServiceException exception = new AmazonServiceException(message);
        exception.setServiceName("AWSLambda");
        exception.setStatusCode(status);
        exception.setErrorCode(connection.getHeaderField("x-amzn-ErrorType"));
        exception.setRequestId(connection.getHeaderField("x-amzn-RequestId"));
        exception.setErrorType(status >= 500 ? AmazonServiceException.ErrorType.Service
                : AmazonServiceException.ErrorType.Client);
        return exception;
    }

    /**
     * The reply as the method's return type. For String, a JSON string reply gives its text and
     * any other reply (an object, or text that is not JSON) its raw text; for void, nothing; for
     * any other type, Gson reads the JSON into it.
     */
    private Object readReply(String reply, Method method) {
        Class<?> returnType = method.getReturnType();
        if (returnType == void.class || returnType == Void.class) {
            return null;
        }
        if (returnType == String.class) {
            try {
                JsonElement element = JsonParser.parseString(reply);
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                    return element.getAsString();
                }
                if (element.isJsonNull() && reply.trim().equals("null")) {
                    return null;
                }
            } catch (JsonParseException notJson) {
                // Falls through to the raw text.
            }
            return reply;
        }
        Type type = method.getGenericReturnType();
        try {
            return gson.fromJson(reply, type);
        } catch (JsonParseException e) {
            throw new AmazonClientException("Reply of " + method.getName() + " is not a " + type + ": " + reply, e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
