package com.braravan.app.aptet.utility.SMSCatcher;

/**
 * Would read the OTP from the incoming SMS. OTPEntryPage only declares one and takes the OTP as
 * typed, so it has no members.
 */
public class SmsVerifyCatcher {
}
