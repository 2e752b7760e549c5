/*
 * Registration reply: the AppRequestID, a list of ConsumerAppUserInfo entries and a list of URL
 * strings, with XStatusLocal's status.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class RegisterMobileUserResponse extends XStatusLocal {
    @Expose
    public long AppRequestID;

    @Expose
    public List<ConsumerAppUserInfo> ListConsumerInfo;

    @Expose
    public List<String> SumoMobileApiUrlList;
}
