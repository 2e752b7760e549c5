/*
 * Reply to registering a vend: consumer info and a VendTransactionInfo carrying gateway ids,
 * amounts, signature and URLs. Both are private and read only through getters.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class RegisterVendResponse extends XStatusLocal {
    @Expose
    private MobileConsumerInfo ConsumerInfo;

    @Expose
    private VendTransactionInfo TransactionInfo;

    public MobileConsumerInfo getConsumerInfo() {
        return ConsumerInfo;
    }

    public VendTransactionInfo getTransactionInfo() {
        return TransactionInfo;
    }
}
