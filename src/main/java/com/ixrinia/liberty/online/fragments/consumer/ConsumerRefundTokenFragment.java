/*
 * Lets a consumer enter a refund token, pick a payment mode and remarks, submit it through
 * AppController, and browse the refund tokens stored locally for the current meter. Manual entry
 * builds a RefundTokenInfoTable row. The payment-mode picker then builds the request, and the
 * remarks dialog completes it before submission. On success the row is filled from the server
 * response, saved and summarised, and every outcome re-renders the list. History sync asks the
 * server for logs newer than the latest stored refund, upserts each log and re-renders. The
 * mTokenInfoTable and request fields carry state between these steps, so a payment mode must be
 * chosen before the remarks dialog writes to request.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RefundTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeLog;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConsumerRefundTokenFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerRefundTokenFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerRefundTokenFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards events only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Read once in onCreate and may be null. In that case onCreateView leaves mConsumerAppDto null
     * until refreshRecyclerView looks it up again.
     */
    private AppUserDTO mAppUserDTO;

    /**
     * Session whose meterNo, supplyType, servicePointNumber and appRegistrationId key every local
     * query and server request made here.
     */
    private ConsumerAppDTO mConsumerAppDto;

    private RecyclerView vendHistoryRecyclerView;
    private TextView emptyLayout;

    private TextView textRefreshHistory;
    private ImageView ivRefresh;

    /**
     * Row currently being submitted. It comes either from manual entry or from a list item's send
     * button, and both paymentModeCallback and successCallback write into it.
     */
    private RefundTokenInfoTable mTokenInfoTable;

    /**
     * Created in paymentModeCallback and finished by the remarks dialog, which sets Remarks just
     * before submitRefundCode sends it.
     */
    private AppRefundCodeRequest request;

    public ConsumerRefundTokenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerRefundTokenFragment.
     */
    public static ConsumerRefundTokenFragment newInstance() {
        return new ConsumerRefundTokenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_refund_token_history, container, false);
        if (mAppUserDTO != null) {
            this.mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();
        }

        this.emptyLayout = (TextView) view.findViewById(R.id.empty_layout);
        RelativeLayout headerLayout = (RelativeLayout) view.findViewById(R.id.header_vend_list);
        textRefreshHistory = (TextView) view.findViewById(R.id.label_refresh_history);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh_list);

        vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button buttonManualToken = (Button) view.findViewById(R.id.btn_process_manual_token);

        // The refresh header is shown only when the user's menu includes
        // RefundCodeTransactionHistory. getVendHistoryFromServer checks the same entry before
        // syncing.
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false means no waiting dialog; when offline, this manual refresh shows
                // the no-internet alert instead.
                getVendHistoryFromServer(false);
            }
        });

        buttonManualToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processManualRefundCode();
            }
        });

        if (mConsumerAppDto != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local rows are rendered first in both branches so stored tokens appear at once. When
        // online, a sync with a waiting dialog follows, and its callbacks render the list again.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }


    private void processManualRefundCode() {
        Encryption encryption = new Encryption();
        Shared.displayManualRefundCodePopup(getActivity(), new IAnonymousCallback<Void, String>() {
            @Override
            public Void execute(String token) {
                // An empty or non-numeric token only raises an alert and creates no row. With no
                // consumer session, nothing happens at all.
                if (Shared.isNullOrEmpty(token) || !Utils.isValidNumericToken(token)) {
                    Shared.showAlertDialog(getContext(), getString(R.string.errorEnterToken));
                }
                else if (mConsumerAppDto != null) {
                    ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                    mTokenInfoTable = new RefundTokenInfoTable();
                    // The row stores the service point number returned by encrypt, while the
                    // request built later copies the plain number from the session.
                    mTokenInfoTable.setServicePointNo(encryption.encrypt(mConsumerAppDto.servicePointNumber));
                    mTokenInfoTable.setSupplyType(supplyType.getValue());
                    mTokenInfoTable.setToken(token);
                    mTokenInfoTable.setMeterNo(mConsumerAppDto.meterNo);
                    mTokenInfoTable.setLocalId(0L);
                    mTokenInfoTable.setAppRegistrationId(mConsumerAppDto.appRegistrationId);
                    // A manually entered token starts as unprocessed; successCallback flips the
                    // flag once the server returns a response.
                    mTokenInfoTable.setIsRefundProcessed(false);
                    mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());
                    processRefundCode();
                }
                return null;
            }
        });

    }

    private void processRefundCode() {
        // The payment modes offered come from the consumer session, and the chosen one is
        // delivered to paymentModeCallback.
        Shared.displayRefundCodePaymentOptions(getActivity(), mConsumerAppDto.getRefundPaymentModeList(), paymentModeCallback);
    }

    private final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> paymentModeCallback = new IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode>() {
        @Override
        public Void execute(ApiEnums.TransactionPaymentMode paymentMode) {
            // A fresh request is built on every selection, copying meter, supply type and token
            // from the current row. The Remarks value set here is replaced when the remarks
            // dialog's OK button is pressed.
            request = new AppRefundCodeRequest();

            request.MeterNo = mTokenInfoTable.getMeterNo();
            request.ServicePointNo = mConsumerAppDto.servicePointNumber;
            request.SupplyType = ApiEnums.SupplyType.valueOf(mTokenInfoTable.getSupplyType());
            request.PaymentMode = paymentMode;
            request.UtrnCode = mTokenInfoTable.getToken();
            request.Remarks = "Submitted from installer app";

            // A null payment mode is still placed on the request, but the row then keeps whatever
            // payment mode it already had.
            if (paymentMode != null) {
                mTokenInfoTable.setPaymentMode(paymentMode.getValue());
            }
            showAddRemarksDialog();
            return null;
        }
    };

    private void showAddRemarksDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View remarksView = inflater.inflate(R.layout.dialog_enter_remarks, null);
        SumoEditText editTextRemarks = (SumoEditText) remarksView.findViewById(R.id.text_remarks);
        // The text is prefilled; if the user clears it, the OK handler substitutes a fixed
        // fallback remark.
        editTextRemarks.setText(getString(R.string.submitted_by_consumer));

        //Creating Dialog
        AlertDialog builder = new AlertDialog.Builder(getActivity()).setView(remarksView).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String remarks = String.valueOf(editTextRemarks.getText());
                if (Shared.isNullOrEmpty(remarks)) {
                    remarks = "Submitted from consumer app";
                }
                request.Remarks = remarks;
                submitRefundCode();
            }
        }).setNegativeButton(getString(R.string.cancel), null).create();

        // The dialog must be shown before getButton returns its buttons. Any failure while
        // restyling them is swallowed, so the styling is best effort.
        builder.show();
        try {
            builder.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            builder.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        }
        catch (Exception ex) {
            // do nothing
        }
    }

    private void submitRefundCode() {
        // The outcome is delivered to successCallback or failureCallback, and both end by
        // re-rendering the list.
        AppController.ProcessAndPayRefundCode(getActivity(), request, successCallback, failureCallback, false);
    }

    private final IAnonymousCallback<Void, RefundCodeResponse> successCallback = new IAnonymousCallback<Void, RefundCodeResponse>() {
        Encryption encryption = new Encryption();
        @Override
        public Void execute(RefundCodeResponse result) {
            try {
                // With a null result or null Response, nothing is saved or shown, but the list is
                // still refreshed below.
                if (result != null && result.Response != null) {
                    mTokenInfoTable.setIsRefundProcessed(true);
                    mTokenInfoTable.setCreditAccountBalance(result.Response.CreditAccountBalance);
                    mTokenInfoTable.setJobId(result.Response.JobID);
                    // Meter, service point, amounts and dates are overwritten with the server's
                    // values so the saved row matches what the server processed.
                    mTokenInfoTable.setMeterNo(result.Response.MeterNo);
                    mTokenInfoTable.setServicePointNo(encryption.encrypt(result.Response.ServicePointNo));
                    mTokenInfoTable.setMeterVariantId(result.Response.MeterVariantID);
                    mTokenInfoTable.setRefundAmount(result.Response.Amount);
                    mTokenInfoTable.setRefundIssueDate(result.Response.IssueDate);
                    mTokenInfoTable.setTransactionDate(result.Response.TransactionDate);
                    mTokenInfoTable.setTransactionId(result.Response.TransactionID);
                    mTokenInfoTable.setRemarks(result.Response.Remarks);
                    mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

                    // Supply type and payment mode are replaced only when the response carries
                    // them; otherwise the values chosen locally are kept.
                    if (result.Response.SupplyType != null) {
                        mTokenInfoTable.setSupplyType(result.Response.SupplyType.getValue());
                    }

                    if (result.Response.PaymentMode != null) {
                        mTokenInfoTable.setPaymentMode(result.Response.PaymentMode.getValue());
                    }

                    // The row is saved before the message is built. An exception anywhere in this
                    // block dismisses the progress message, and the refresh after the catch still
                    // runs.
                    AppController.InsertUpdateRefundTokenInfo(mTokenInfoTable);
                    StringBuilder sb = new StringBuilder();
                    // BigDecimal.valueOf goes through Double.toString and toPlainString removes
                    // exponent notation. For example, 10000000.0 becomes 1.0E7 and is printed as
                    // 10000000, while 12.5 stays 12.5.
                    sb.append(getString(R.string.pl_refund_amount, mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default), BigDecimal.valueOf(result.Response.Amount).toPlainString()));
                    // The credit balance line is appended, on its own line, only when the response
                    // includes a balance.
                    if (result.Response.CreditAccountBalance != null) {
                        sb.append(Constants.LINE_SEPARATOR);
                        sb.append(getString(R.string.pl_credit_account_balance, mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default), BigDecimal.valueOf(result.Response.CreditAccountBalance.doubleValue()).toPlainString()));
                    }

                    Shared.displaySuccessPrompt(getContext(), sb.toString());
                }
            } catch (Exception ex) {
                Shared.dismissProgressMessage(getContext());
                ex.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * Failure only re-renders from local storage, catching any exception so the callback never
     * throws.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    private void refreshRecyclerView() {
        // The session is looked up again lazily, for example when no logged-in user was available
        // during onCreate.
        if(mConsumerAppDto==null){
            mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        }
        if (mConsumerAppDto != null) {

            List<RefundTokenInfoTable> refundTokenInfoTableList = new ArrayList<>();
            // Pending tokens are listed first, followed by processed ones, both keyed by the
            // active registration ID rather than the session's appRegistrationId.
            refundTokenInfoTableList.addAll(AppController.GetPendingRefundTokenList(AppController.GetActiveAppRegistrationID(),
                    mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)));
            refundTokenInfoTableList.addAll(AppController.GetProcessedRefundTokenList(AppController.GetActiveAppRegistrationID(),
                    mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)));

            if (refundTokenInfoTableList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // A new adapter replaces the old one on every refresh, using the session's supply
                // type and default currency for display.
                RefundTokenRecyclerViewAdapter vendTokenRecyclerViewAdapter = new RefundTokenRecyclerViewAdapter(getContext(), refundTokenInfoTableList, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType), mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default));
                vendTokenRecyclerViewAdapter.setListener(new RefundTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RefundTokenInfoTable refundTokenInfoTable) {
                        // Re-sending a stored row skips token entry and goes straight to
                        // payment-mode selection, reusing that row's meter, token and supply type.
                        mTokenInfoTable = refundTokenInfoTable;
                        processRefundCode();
                    }
                });
                vendHistoryRecyclerView.setAdapter(vendTokenRecyclerViewAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }


    }

    private final IAnonymousCallback<Void, RefundCodeHistoryResponse> historySuccessCallback = new IAnonymousCallback<Void, RefundCodeHistoryResponse>() {
        @Override
        public Void execute(RefundCodeHistoryResponse result) {
            try {
                // Logs are stored only when TotalRecords is positive and the list is non-empty.
                // The registration ID is read once and applied to every log.
                if (result != null && result.TotalRecords > 0L) {
                    if (result.RefundCodeLogs != null && result.RefundCodeLogs.size() > 0) {
                        long appRegistrationID = AppController.GetActiveAppRegistrationID();
                        for (int i = 0; i < result.RefundCodeLogs.size(); i++) {
                            insertTokenInfo(result.RefundCodeLogs.get(i), appRegistrationID);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The list is rendered after every sync attempt, even when nothing was stored or an
            // exception was caught.
            refreshRecyclerView();
            return null;
        }
    };

    private void insertTokenInfo(RefundCodeLog consumerTransaction, long appRegistrationID) {
        Shared.InsertUpdateRefundTokenInfo(consumerTransaction, appRegistrationID, 0L);
    }


    /**
     * A failed sync leaves local storage untouched and just redraws what is already stored.
     */
    private final Runnable historyFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The flag is true for the automatic sync from onViewCreated and false for the refresh tap.
     * The offline alert is shown only in the false case.
     */
    private void getVendHistoryFromServer(boolean displayWaitingDialog) {

        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory) && mConsumerAppDto != null) {
            // The newest stored refund for this registration, meter and supply type determines the
            // start date. Its issue date is passed through GetFromDateForVendingHistory, so only
            // newer history is requested. With no stored row or a null result, FromDate stays
            // unset.
            RefundTokenInfoTable latestRefundTokenInfoTable = AppController.GetLatestRefundVendList(mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest request = new AppTransHistoryRequest();
                request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                request.ServicePointNo = mConsumerAppDto.servicePointNumber;
                request.MeterNo = mConsumerAppDto.meterNo;

                if(latestRefundTokenInfoTable!=null) {
                    Date minDate = Shared.GetFromDateForVendingHistory(latestRefundTokenInfoTable.getRefundIssueDate());
                    if (minDate != null) {
                        request.FromDate = minDate;
                    }
                }

                AppController.GetRefundTokenHistory(getActivity(), request, historySuccessCallback, historyFailureCallback, displayWaitingDialog);
            } else if (!displayWaitingDialog) {
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Only Electricity and Gas change the refresh label colour and icon; other supply types keep
     * the layout defaults. Failures, including a null context caught by requireNonNull, are
     * ignored.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType) {
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
                    break;
                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
                    break;
            }
        } catch (Exception ex) {
            // ignore
        }
    }
}
