/*
 * Defines the Intent extra names shared by the caller and CCAvneueViewActivity, which reads
 * BillUrl, enc_val, access_code, redirect_url, order_id, signal_r_enabled and Telrarex_linking,
 * and writes order_id and payment_mode into its result.
 */
package com.ixrinia.ccavenuesdk;

/**
 * Composes Params to be send to SDK
 */
public class AvenuesParams {
    public  static final String MERCHANT_ID = "merchant_id";
    public  static final String RSA_KEY_URL = "rsa_key_url";
    public  static final String ACCESS_CODE = "access_code";
    public  static final String CURRENCY = "currency";
    public  static final String AMOUNT = "amount";
    public  static final String ORDER_ID = "order_id";
    public  static final String REDIRECT_URL = "redirect_url";
    public  static final String CANCEL_URL = "cancel_url";
    public  static final String ENC_VAL = "enc_val";
    public  static final String BillUrl = "BillUrl";
    public  static final String COMMAND = "command";
    /**
     * Keyed signal_r_enabled; when true, the default return-page segment drops its SR suffix.
     */
    public  static final String IS_OLD_VER = "signal_r_enabled";
    public  static final String PAYMENT_MODE = "payment_mode";
    public  static final String JSON_RESPONSE = "json_response";
    public  static final String IS_COMING_FROM_TELRAREX = "Telrarex_linking";

}
