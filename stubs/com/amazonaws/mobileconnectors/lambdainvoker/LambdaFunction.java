/*
 * Stand-in for the AWS Mobile SDK Lambda invoker (com.amazonaws:aws-android-sdk-lambda). No
 * package registry reachable from this project serves that library, so this class is written here
 * from the app's own calls (mobile.member.aws.lambda.LambdaInterface and LambdaManager) and holds
 * only what they use. aws-android-sdk-core, which is served, supplies the credentials, regions and
 * request signing it builds on.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an interface given to LambdaInvokerFactory.build as a call of one Lambda
 * function. Read at run time by the invoker's proxy.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
    /**
     * The function to invoke, optionally with ":alias" or ":version" (LambdaInterface uses
     * "earFirebaseCreateCustom:test" and the like). Empty means the method's own name.
     */
    String functionName() default "";
}
