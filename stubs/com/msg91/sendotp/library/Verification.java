package com.msg91.sendotp.library;

/**
 * Stand-in for the OTP library's Verification (the library is not served by any registry). The
 * app only names the type: it makes and checks its OTP itself.
 */
public interface Verification {
}
