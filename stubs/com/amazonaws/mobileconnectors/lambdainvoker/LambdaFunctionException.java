/*
 * Stand-in for the AWS Mobile SDK Lambda invoker (com.amazonaws:aws-android-sdk-lambda). No
 * package registry reachable from this project serves that library, so this class is written here
 * from the app's own calls (mobile.member.aws.lambda.LambdaInterface and LambdaManager) and holds
 * only what they use. aws-android-sdk-core, which is served, supplies the credentials, regions and
 * request signing it builds on.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

/**
 * Thrown by an invoker method when the Lambda function itself failed (the service answered with
 * an X-Amz-Function-Error header). The message is that header's value ("Handled"/"Unhandled"),
 * the details the function's error document, e.g. {"errorMessage": "...", "errorType": "..."},
 * which LambdaManager.subscriptionAction parses.
 */
public class LambdaFunctionException extends AmazonClientException {
    private static final long serialVersionUID = 1L;

    private final String details;

    public LambdaFunctionException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
