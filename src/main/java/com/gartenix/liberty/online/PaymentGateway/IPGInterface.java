package com.gartenix.liberty.online.PaymentGateway;

public interface IPGInterface {

    /**
     * Receives the status string that the BillDesk page reports.
     */
    interface BillDeskDataListener {
        void onDataLoaded(String status);
    }
}
