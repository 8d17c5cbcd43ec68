package com.braravan.app.aptet.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks shared by the screens: network, empty fields, mobile numbers and e-mail addresses.
 */
public class Utils {

    public static boolean checkConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isEmpty(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }

    /**
     * A mobile number is ten digits, without the country code.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile.matches("[0-9]{10}");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
