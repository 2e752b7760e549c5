// Stand-in for the otptextview library's OTPListener (not served by any registry): told of each
// change to the digits of an OtpTextView and of the full code.
package in.aabhasjindal.otptextview;

public interface OTPListener {

    void onInteractionListener();

    void onOTPComplete(String otp);
}
