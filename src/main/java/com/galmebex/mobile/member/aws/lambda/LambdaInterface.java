/*
 * Declares the AWS Lambda functions the app calls. LambdaInvokerFactory turns it into a proxy
 * where each method sends its argument as the payload and returns the function's response. The
 * text after the colon in each name selects a version alias.
 */
package com.galmebex.mobile.member.aws.lambda;

import androidx.annotation.Keep;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.galmebex.mobile.member.aws.lambda.request.VerificationRequestClass;

@Keep
public interface LambdaInterface {
    /** Invoke the Lambda function named earFirebaseCreateCustom:test. */
    @LambdaFunction(functionName = "earFirebaseCreateCustom:test")
    String loginAdminVerifyTest(RequestClass requestClass);

    @LambdaFunction(functionName = "earFirebaseCreateCustom:master")
    String loginAdminVerifyDev(RequestClass requestClass);
    /** Invoke the Lambda function named ear_iap_subscription_initial:master. */
    @LambdaFunction(functionName = "ear_iap_subscription_initial:master")
     String subscriptionAction(VerificationRequestClass requestClass);

    /** Invoke the Lambda function named ear_iap_subscription_initial_lab:test. */
    @LambdaFunction(functionName = "ear_iap_subscription_initial_lab:test")
    String subscriptionActionTest(VerificationRequestClass requestClass);
}
