package com.msg91.sendotp.library.internal;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Stand-in for the OTP library's Iso2Phone (the library is not served by any registry): calling
 * codes come from libphonenumber.
 */
public class Iso2Phone {

    /**
     * The calling code of an ISO country, in digits without "+" (for example "91" for "IN"), or
     * null for a country that has none.
     */
    public static String getPhone(String iso) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
        return code == 0 ? null : String.valueOf(code);
    }
}
