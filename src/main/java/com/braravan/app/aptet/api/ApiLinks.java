/*
 * Holds the base API address and the SMS gateway address.
 */
package com.braravan.app.aptet.api;

public class ApiLinks {
    public static String base_url="https://exam-portal.example/dashboard/api/";
    public static String sms_url="https://sms-gateway.example/api/v1/send";

}
