package com.msg91.sendotp.library;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Stand-in for the OTP library's PhoneNumberUtils (the library is not served by any registry):
 * only the member the app calls.
 */
public class PhoneNumberUtils {

    /**
     * The ISO country of the SIM, else of the network, else of the default locale, in upper case.
     */
    public static String getDefaultCountryIso(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? "" : telephony.getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = telephony == null ? "" : telephony.getNetworkCountryIso();
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }
}
