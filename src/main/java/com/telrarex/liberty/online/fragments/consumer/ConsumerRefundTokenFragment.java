/*
 * Lists a consumer's refund tokens stored on the device, pulls newer refund history from the
 * server into local storage, and lets the user enter or resend a refund code and submit it. A
 * token reaches submission either from the manual-entry popup or from a row's send button; both
 * set mTokenInfoTable and call processRefundCode. The chain then runs payment-mode choice, the
 * request build in paymentModeCallback, the remarks dialog and submitRefundCode, in that order.
 * The fields mTokenInfoTable and request are shared along this chain, so each step relies on the
 * one before it. Every server callback, success or failure, ends by rebuilding the list from local
 * storage.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.RefundTokenRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.RefundCodeLog;
import com.telrarex.liberty.online.webAPI.dto.RefundCodeResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.telrarex.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The host activity must implement OnFragmentInteractionListener, otherwise onAttach throws; the
 * logged-in user is read once per onCreate.
 */
public class ConsumerRefundTokenFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached; onButtonPressed checks for null before using it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Default consumer session of the logged-in user; stays null when no user is logged in, and
     * refreshRecyclerView tries to load it again in that case.
     */
    private ConsumerAppDTO mConsumerAppDto;
    private AppUserDTO mAppUserDTO;
    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    private TextView textRefreshHistory;
    private ImageView ivRefresh;
    /**
     * Built fresh by paymentModeCallback for each submission, its Remarks replaced by the remarks
     * dialog, then sent by submitRefundCode; it holds one submission at a time.
     */
    private AppRefundCodeRequest request;
    /**
     * Token currently being submitted; the success callback updates this same object with the
     * server's values and saves it.
     */
    private RefundTokenInfoTable mTokenInfoTable;

    public ConsumerRefundTokenFragment() {
        // Required empty public constructor
    }

    public static ConsumerRefundTokenFragment newInstance() {
        return new ConsumerRefundTokenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here once, so a session change after creation is not seen by onCreateView's null
        // check.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_refund_token_history, container, false);
        if (mAppUserDTO != null) {
            mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();
        }

        emptyLayout = (TextView) view.findViewById(R.id.empty_layout);

        final RelativeLayout headerView = (RelativeLayout) view.findViewById(R.id.header_vend_list);
        textRefreshHistory = (TextView) view.findViewById(R.id.label_refresh_history);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button btnProcessManualToken = (Button) view.findViewById(R.id.btn_process_manual_token);

        // The header holding the refresh control is shown only when the user's menu includes
        // refund history; getVendHistoryFromServer checks the same menu entry, so the hidden
        // control and a skipped fetch stay consistent.
        headerView.setVisibility(BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory) ? View.VISIBLE : View.GONE);

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-silent call, so an offline tap shows the no-internet alert instead of doing
                // nothing.
                getVendHistoryFromServer(false);
            }
        });

        btnProcessManualToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processManualRefundCode();
            }
        });

        // Theme is applied only when a consumer session exists, because the supply type comes from
        // it.
        if (mConsumerAppDto != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local data is shown first in both branches; with a network, a silent history fetch
        // follows and its callbacks refresh the list again.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means mListener is never assigned a wrong type.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Opens the manual-entry popup; its callback starts the submission chain for a typed code.
     */
    private void processManualRefundCode() {
        Shared.displayManualRefundCodePopup(getActivity(), new IAnonymousCallback<Void, String>() {
            @Override
            public Void execute(String response) {
                // Blank or non-numeric input only shows an error; nothing is stored and no request
                // is built.
                if (!Shared.isNullOrEmpty(response) && Utils.isValidNumericToken(response)) {
                    ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                    mTokenInfoTable = new RefundTokenInfoTable();
                    mTokenInfoTable.setServicePointNo(mConsumerAppDto.servicePointNumber);
                    mTokenInfoTable.setSupplyType(supplyType.getValue());
                    mTokenInfoTable.setToken(response);
                    mTokenInfoTable.setMeterNo(mConsumerAppDto.meterNo);
                    // Local id 0 and the unprocessed flag mark a new, not yet submitted token.
                    mTokenInfoTable.setLocalId(0L);
                    mTokenInfoTable.setAppRegistrationId(mConsumerAppDto.appRegistrationId);
                    mTokenInfoTable.setIsRefundProcessed(false);
                    mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

                    processRefundCode();
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.errorEnterToken));
                }
                return null;
            }
        });
    }

    /**
     * When isSilentCall is true, the offline case raises no alert.
     */
    private void getVendHistoryFromServer(boolean isSilentCall) {
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)) {
            if (mConsumerAppDto != null) {
                // The latest stored refund for this registration, meter and supply type gives the
                // start date, so only newer history is requested; with no stored refund or a null
                // date, FromDate stays unset.
                final RefundTokenInfoTable latestVend = AppController.GetLatestRefundVendList(mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
                if (Utils.isNetworkAvailable(getActivity())) {
                    AppTransHistoryRequest request = new AppTransHistoryRequest();
                    request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                    request.ServicePointNo = mConsumerAppDto.servicePointNumber;
                    request.MeterNo = mConsumerAppDto.meterNo;
                    if (latestVend != null) {
                        Date fromDate = Shared.GetFromDateForVendingHistory(latestVend.getRefundIssueDate());
                        if (fromDate != null) {
                            request.FromDate = fromDate;
                        }
                    }
                    // Both callbacks end by refreshing the list, so the screen reflects local
                    // storage whether the call succeeds or fails.
                    AppController.GetRefundTokenHistory(getActivity(), request, historySuccessCallback, historyFailureCallback, isSilentCall);
                } else {
                    if (!isSilentCall) {
                        Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list from local storage: pending tokens first, then processed ones, with a new
     * adapter on each call.
     */
    private void refreshRecyclerView() {
        if (mConsumerAppDto == null) {
            // Retries the session lookup, since the field stays null if onCreate found no user.
            mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        }
        if (mConsumerAppDto != null) {
            List<RefundTokenInfoTable> vendList = new ArrayList<>();
            // Uses the active app registration ID from AppController, not the session's
            // appRegistrationId used by the history lookup.
            vendList.addAll(AppController.GetPendingRefundTokenList(AppController.GetActiveAppRegistrationID(), mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)));
            vendList.addAll(AppController.GetProcessedRefundTokenList(AppController.GetActiveAppRegistrationID(), mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)));
            if (vendList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                RefundTokenRecyclerViewAdapter recyclerViewAdapter = new RefundTokenRecyclerViewAdapter(getContext(), vendList, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType), mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default));
                recyclerViewAdapter.setListener(new RefundTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RefundTokenInfoTable vendDTO) {
                        // The stored row object itself becomes the current token, so a successful
                        // resend updates that record in place.
                        mTokenInfoTable = vendDTO;
                        processRefundCode();
                    }
                });
                vendHistoryRecyclerView.setAdapter(recyclerViewAdapter);
            } else {
                // An empty result hides the list and shows the empty message.
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            // Without a session there is nothing to load, so the empty message is shown.
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Offers the consumer's refund payment modes; the choice goes to paymentModeCallback.
     */
    private void processRefundCode() {
        Shared.displayRefundCodePaymentOptions(getActivity(), mConsumerAppDto.getRefundPaymentModeList(), paymentModeCallback);
    }

    private final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> paymentModeCallback = new IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode>() {
        @Override
        public Void execute(ApiEnums.TransactionPaymentMode response) {
            // Remarks gets a placeholder here; the remarks dialog replaces it before sending.
            request = new AppRefundCodeRequest();
            request.MeterNo = mTokenInfoTable.getMeterNo();
            request.ServicePointNo = mConsumerAppDto.servicePointNumber;
            request.SupplyType = ApiEnums.SupplyType.valueOf(mTokenInfoTable.getSupplyType());
            request.PaymentMode = response;
            request.UtrnCode = mTokenInfoTable.getToken();
            request.Remarks = "Submitted from installer app";

            // A null mode leaves the token's stored payment mode unchanged, while the request
            // carries null.
            if (response != null) {
                mTokenInfoTable.setPaymentMode(response.getValue());
            }
            showAddRemarksDialog();
            return null;
        }
    };

    /**
     * Pre-fills the remarks with a string resource; OK sends the request, Cancel closes the dialog
     * and nothing is sent.
     */
    private void showAddRemarksDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View newView = layoutInflaterAndroid.inflate(R.layout.dialog_enter_remarks, null);
        final SumoEditText remarksEditText = (SumoEditText) newView.findViewById(R.id.text_remarks);
        remarksEditText.setText(getString(R.string.submitted_by_consumer));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(newView)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String remarks = String.valueOf(remarksEditText.getText());
                        // Empty text falls back to a fixed remark, so the request never goes out
                        // with blank remarks.
                        remarks = Shared.isNullOrEmpty(remarks) ? "Submitted from consumer app" : remarks;
                        request.Remarks = remarks;
                        submitRefundCode();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        dialog.show();
        // Buttons exist only after show(); failures while restyling them are ignored so the dialog
        // still works.
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ex) {
            //ignored
        }
    }

    private void submitRefundCode() {
        AppController.ProcessAndPayRefundCode(getActivity(), request, successCallback, failureCallback, false);
    }

    private final IAnonymousCallback<Void, RefundCodeResponse> successCallback = new IAnonymousCallback<Void, RefundCodeResponse>() {
        @Override
        public Void execute(RefundCodeResponse response) {
            try {
                // A null response or missing log stores nothing and shows no prompt, but the list
                // is still refreshed below.
                if (response != null && response.RefundCodeLog != null) {
                    mTokenInfoTable.setIsRefundProcessed(true);
                    mTokenInfoTable.setCreditAccountBalance(response.RefundCodeLog.CreditAccountBalance);
                    mTokenInfoTable.setJobId(response.RefundCodeLog.JobID);
                    // Server values replace the locally entered meter number, service point and
                    // other details before saving.
                    mTokenInfoTable.setMeterNo(response.RefundCodeLog.MeterNo);
                    mTokenInfoTable.setServicePointNo(response.RefundCodeLog.ServicePointNo);
                    mTokenInfoTable.setMeterVariantId(response.RefundCodeLog.MeterVariantID);
                    mTokenInfoTable.setRefundAmount(response.RefundCodeLog.Amount);
                    mTokenInfoTable.setRefundIssueDate(response.RefundCodeLog.IssueDate);
                    mTokenInfoTable.setTransactionDate(response.RefundCodeLog.TransactionDate);
                    mTokenInfoTable.setTransactionId(response.RefundCodeLog.TransactionID);
                    mTokenInfoTable.setRemarks(response.RefundCodeLog.Remarks);
                    mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

                    // Supply type and payment mode are overwritten only when the server returns
                    // them; otherwise the local values stay.
                    if (response.RefundCodeLog.SupplyType != null) {
                        mTokenInfoTable.setSupplyType(response.RefundCodeLog.SupplyType.getValue());
                    }
                    if (response.RefundCodeLog.PaymentMode != null) {
                        mTokenInfoTable.setPaymentMode(response.RefundCodeLog.PaymentMode.getValue());
                    }
                    // Saves the updated token, so the refresh below shows it as processed.
                    AppController.InsertUpdateRefundTokenInfo(mTokenInfoTable);

                    StringBuilder sb = new StringBuilder();
                    // toPlainString avoids scientific notation, so an amount of 1.0E7 is shown as
                    // "10000000" and 12.5 as "12.5", each after the default currency.
                    sb.append(getString(R.string.pl_refund_amount, mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default), BigDecimal.valueOf(response.RefundCodeLog.Amount).toPlainString()));
                    // The balance line is added on a new line only when the server returns a
                    // balance.
                    if (response.RefundCodeLog.CreditAccountBalance != null) {
                        sb.append(Constants.LINE_SEPARATOR);
                        sb.append(getString(R.string.pl_credit_account_balance, mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default), BigDecimal.valueOf(response.RefundCodeLog.CreditAccountBalance.doubleValue()).toPlainString()));
                    }
                    Shared.displaySuccessPrompt(getContext(), sb.toString());
                }
            } catch (Exception e) {
                // On any error, the progress message is dismissed and the trace printed; the list
                // refresh still runs.
                Shared.dismissProgressMessage(getContext());
                e.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * A failed submission changes nothing locally and only redraws the list.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final IAnonymousCallback<Void, RefundCodeHistoryResponse> historySuccessCallback = new IAnonymousCallback<Void, RefundCodeHistoryResponse>() {
        @Override
        public Void execute(RefundCodeHistoryResponse response) {
            try {
                // Logs are saved only when the response has a positive TotalRecords and a
                // non-empty log list.
                if (response != null && response.TotalRecords > 0 && response.RefundCodeLogs != null && response.RefundCodeLogs.size() > 0) {
                    // Every fetched log is linked to the active registration ID, read once for the
                    // whole batch.
                    long appRegistrationId = AppController.GetActiveAppRegistrationID();
                    for (int index = 0; index < response.RefundCodeLogs.size(); index++) {
                        insertTokenInfo(response.RefundCodeLogs.get(index), appRegistrationId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    private void insertTokenInfo(RefundCodeLog vend, long appRegistrationId) {
        // Local id 0 is passed for each log, matching the value used for manually entered tokens.
        Shared.InsertUpdateRefundTokenInfo(vend, appRegistrationId, 0L);
    }

    /**
     * A failed history fetch leaves local data unchanged and redraws the list.
     */
    private final Runnable historyFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only Electricity and Gas change the label colour and refresh icon; other supply types return
     * early and keep the layout defaults. A missing context makes requireNonNull throw, which the
     * empty catch swallows.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            Drawable icon = null;
            switch (supplyType) {
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    icon = Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e);
                    break;

                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    icon = Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g);
                    break;

                default:
                    return;
            }
            ivRefresh.setImageDrawable(icon);
        } catch (Exception ignored) {
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Passes the title to the host only while attached; otherwise the call does nothing.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }
}
