package com.ixrinia.liberty.online.appDTO;

import okhttp3.ResponseBody;

/**
 * The FAQ document as downloaded, with the request it answers.
 */
public class FaqDTO {
    public FAQRequestVO faqRequestVO;
    public ResponseBody responseBody;
}
