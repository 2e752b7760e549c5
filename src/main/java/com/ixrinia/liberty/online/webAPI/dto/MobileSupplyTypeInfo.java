/*
 * Holds the caption for a supply type's connection id; MobileSupplierInfo has one instance each
 * for Electricity, Gas and Heat.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileSupplyTypeInfo {
    @Expose
    private String ConnectionIDCaption;

    public String getConnectionIDCaption() {
        return ConnectionIDCaption;
    }
}
