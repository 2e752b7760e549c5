/*
 * Recovers one incomplete online payment off the main thread. If the logged-in user has any
 * consumer sessions, it loads the incomplete payment transaction for the merchant id passed as the
 * first argument. It builds a vend request from that row and the matching consumer session, then
 * sends it through AppController.GetNewVend. The response reaches getNewVendSuccessCallback, which
 * stores the returned token on success. On a pending result code it re-sends the same request
 * once. The vendRequest field and the retry counter are shared between doInBackground and the
 * callback, so a retry reuses the request built here.
 */
package com.ixrinia.liberty.online.services;

import android.os.AsyncTask;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class PaymentBackgroundtask extends AsyncTask<String, Void, Void> {

    /**
     * Filled in checkPendingOnlineTxnVendStatus and read again by the callback when it retries;
     * the callback retries only while this is non-null.
     */
    MobileAppVendRequest vendRequest;

    @Override
    protected Void doInBackground(String... args) {
        vendRequest = new MobileAppVendRequest();
        // check if some un-verified payment is available
        List<ConsumerAppDTO> consumerAppDTOList = BaseSessionActivity.getLoggedInUserInfo().consumerAppDTOList;
        // The task must be executed with at least one argument, the merchant id, because args[0]
        // is read. A null or empty session list skips all work.
        if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
            //get un-verify transaction from DB
            PaymentTransactionTable paymentTransactionTable = AppController.GetIncompletePaymentTransactionHistoryByMerchantId(args[0]);
            if (paymentTransactionTable != null) {
                checkPendingOnlineTxnVendStatus(paymentTransactionTable);
            }
        }
        return null;
    }

    /**
     * Lives on the task instance and is checked against 1 in the callback. The first pending
     * failure moves it from 0 to 1 and re-sends; a second pending failure finds 1 < 1 false and
     * stops, so each task makes at most two vend calls.
     */
    private int getNewVendRetryAttempt = 0;

    /**
     * Payment fields (merchant id, registration id, gateway, payment mode, amount, request date)
     * come from the stored row. Service point and supply type come from the consumer session whose
     * registration id matches the row.
     */
    private void checkPendingOnlineTxnVendStatus(PaymentTransactionTable paymentTransactionTable) {
        try {
            int count = 1;
            Timber.v("%d pending online payment transactions found.", count);
            try {
                Timber.v("Calling get new vend for : %s", paymentTransactionTable.getMerchantTransId());
                ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(paymentTransactionTable.getAppRegistrationId());
                // Any exception thrown while building or sending the request is caught below and
                // only printed, so the task ends without a vend.
                vendRequest.setMerchantTransId(paymentTransactionTable.getMerchantTransId());
                vendRequest.setAppRegistrationID(paymentTransactionTable.getAppRegistrationId());
                vendRequest.setPaymentGatewayId(paymentTransactionTable.getPaymentGatewayId());
                vendRequest.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(paymentTransactionTable.getPaymentMode()));
                vendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                vendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                vendRequest.setVendAmount(paymentTransactionTable.getVendAmount());
                // The stored request date is a UTC string in the 17-digit pattern year through
                // milliseconds, converted back to a Date for the request.
                Date paymentDate = DateUtil.utcStringToDate(paymentTransactionTable.getRequestDate(), "yyyyMMddHHmmssSSS");
                vendRequest.setPaymentRegistrationDate(paymentDate);
                Timber.v("Calling GetNewVend from background task");
                AppController.GetNewVend(BaseSessionActivity.getActivity(), vendRequest, getNewVendSuccessCallback, null, null, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Maps the log's meter number to a registration id and stores the token under it, with that
     * registration's currency symbol and the Online source. A null log stores nothing.
     */
    private void insertTokenInfo(VendingHistoryLog vendingHistoryLog) {
        if (vendingHistoryLog != null) {
            long appRegistrationIdNew = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(vendingHistoryLog.MeterNo);
            Shared.InsertTokenInfo(vendingHistoryLog, appRegistrationIdNew, Shared.getDisplayVendCurrencySymbol(appRegistrationIdNew), Enums.TokenSource.Online, null);
        }
    }

    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>()
    {
        @Override
        public Void execute(MobileAppVendResponse result) {
            if (result != null) {
                try {
                    boolean isSuccess = result.getReturnCode() == ApiEnums.ReturnCodes.Success;
                    if (isSuccess) {
                        //save in DB
                        VendingHistoryLog vendingHistoryLog = result.VendResponse;
                        insertTokenInfo(vendingHistoryLog);
                    } else {
                        //check for some error code to determine if retry has to be done again or not.
                        if (DBHelper.pendingVendResultCodes.contains(result.XStatusCode)) {
                            if (vendRequest != null && getNewVendRetryAttempt < 1) {
                                getNewVendRetryAttempt++;
                                // Passes this same callback again, so the retry's response goes
                                // through the same success and retry checks, bounded by
                                // getNewVendRetryAttempt.
                                AppController.GetNewVend(BaseSessionActivity.getActivity(), vendRequest, getNewVendSuccessCallback, null, null, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
}
