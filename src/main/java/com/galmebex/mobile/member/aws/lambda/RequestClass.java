package com.galmebex.mobile.member.aws.lambda;

/**
 * The argument of the custom-token Lambda functions: one KMS-encrypted string, sent as "data".
 * The field stays null until it is set or passed to the second constructor.
 */
public class RequestClass {
    private String data;

    public RequestClass(){}

    public String getData(){ return data; }

    public void setData(String data){ this.data = data; }

    public RequestClass(String data){
        this.data = data;
    }
}
