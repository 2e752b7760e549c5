/*
 * Lists the payment gateways, each with a fixed integer code, and maps codes back to constants.
 */
package com.gartenix.liberty.online.PaymentGateway;

import java.util.LinkedHashMap;
import java.util.Map;

public enum PaymentGatewayType {

    Unknown(0),
    Citrus(1),
    PayU(2),
    BillDesk(3),
    TechProcess(4),
    CCAvenue(5),
    Atom(6);

    private final int value;

    private PaymentGatewayType(int value){
        this.value = value;
    }

    public int getValue(){return value;}

    private static final Map map = new LinkedHashMap();

    static{
        for (PaymentGatewayType gatewayType:values()) {
            map.put(gatewayType.value,gatewayType);
        }
    }

    /**
     * Looks the code up in the map filled once at class load, so a code with no constant, such as
     * 7, yields null.
     */
    public static PaymentGatewayType valueOf(int value){
        return (PaymentGatewayType) map.get(value);
    }
}
