/*
 * Holds two strings, data and paymentData, which are filled either through the two-argument
 * constructor or through the no-argument constructor followed by the setters.
 */
package com.galmebex.mobile.member.aws.lambda.request;

public class VerificationRequestClass {
    private String data;
    private String paymentData;

    public VerificationRequestClass(){}

    public String getData(){ return data; }

    public String getPaymentData(){ return paymentData; }

    public void setData(String data){ this.data = data; }

    public void setPaymentData(String paymentData){ this.paymentData = paymentData; }

    public VerificationRequestClass(String data, String paymentData){
        this.data = data;
        this.paymentData = paymentData;
    }
}
