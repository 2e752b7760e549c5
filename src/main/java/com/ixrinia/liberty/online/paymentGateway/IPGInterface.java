package com.ixrinia.liberty.online.paymentGateway;

/**
 * Callbacks of the payment gateways.
 */
public interface IPGInterface {

    /**
     * Receives the BillDesk payment response text.
     */
    interface SumoBillDeskDataListener {
        void onDataLoaded(String responseData);
    }
}
