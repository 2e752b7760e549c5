/*
 * Shows the refund tokens stored locally for one installer consumer and lets the installer submit
 * one for a refund. Each token reaches submission the same way: either a row's send button or a
 * manually entered numeric token sets mTokenInfoTable. The payment-mode picker then builds request
 * from it, the remarks dialog completes request, and submitRefundCode sends it. A successful
 * response is copied back onto the same row, saved, and announced. Separately,
 * getVendHistoryFromServer fetches newer refund history from the server and stores it locally.
 * Every path, whether success, failure or history load, ends in refreshRecyclerView, which
 * rebuilds the list from the local database.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.app.AlertDialog;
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

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.RefundTokenRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.ExternalAppEnums;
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
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class InstallerRefundTokenFragment extends Fragment {

    /**
     * Bundle key under which the consumer's local id is read, in both onCreate and onCreateView.
     */
    private static final String ARG_PARAM1 = "local_id";

    /**
     * Local id of the consumer whose tokens are shown; it is also stamped on each history record
     * inserted by insertTokenInfo.
     */
    private long mLocalId;

    private OnFragmentInteractionListener mListener;



    /**
     * emptyLayout replaces the list whenever no consumer or no tokens are found.
     */
    private TextView emptyLayout, textRefreshHistory;
    private RecyclerView vendHistoryRecyclerView;

    private AppUserDTO mAppUserDTO;
    private InstallerConsumerInfoTable mConsumerInfoTable;
    /**
     * The token row currently going through the refund flow; the send button and the manual entry
     * both overwrite it, and the callbacks below read and update it.
     */
    private RefundTokenInfoTable mTokenInfoTable;
    private InstallerAppDTO mInstallerAppDto;

    private ImageView ivRefresh;
    private Button btnManualProcessRefundToken;
    /**
     * Refund request shared between paymentModeCallback, which creates it, and the remarks dialog,
     * which sets its final remarks before sending.
     */
    private AppRefundCodeRequest request;

    /**
     * Runs after a payment mode is picked and builds a fresh request from the current token row
     * and consumer, with a default remark that the dialog later replaces.
     */
    private final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> paymentModeCallback = new IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode>() {
        @Override
        public Void execute(ApiEnums.TransactionPaymentMode paymentMode) {
            request = new AppRefundCodeRequest();
            request.MeterNo = mTokenInfoTable.getMeterNo();
            request.ServicePointNo = mConsumerInfoTable.getServicePointNumber();
            request.SupplyType = ApiEnums.SupplyType.valueOf(mTokenInfoTable.getSupplyType());
            request.PaymentMode = paymentMode;
            request.UtrnCode = mTokenInfoTable.getToken();
            request.Remarks = "Submitted from installer app";

            // A null mode leaves the row's stored payment mode untouched, although
            // request.PaymentMode is still set to null.
            if(paymentMode != null){
                mTokenInfoTable.setPaymentMode(paymentMode.getValue());
            }
            showAddRemarksDialog();
            return null;
        }
    };

    /**
     * Handles a refund response. A response without a RefundCodeLog skips the update and the
     * prompt, but the list is still refreshed.
     */
    private final IAnonymousCallback<Void, RefundCodeResponse> successCallback = new IAnonymousCallback<Void, RefundCodeResponse>() {
        @Override
        public Void execute(RefundCodeResponse response) {
            try{
                if(response != null && response.RefundCodeLog != null){

                    // Copies the server's log onto the local row and marks it processed, so the
                    // next refresh lists it as processed rather than pending.
                    mTokenInfoTable.setIsRefundProcessed(true);
                    mTokenInfoTable.setCreditAccountBalance(response.RefundCodeLog.CreditAccountBalance);
                    mTokenInfoTable.setJobId(response.RefundCodeLog.JobID);
                    mTokenInfoTable.setMeterNo(response.RefundCodeLog.MeterNo);
                    mTokenInfoTable.setServicePointNo(response.RefundCodeLog.ServicePointNo);
                    mTokenInfoTable.setMeterVariantId(response.RefundCodeLog.MeterVariantID);
                    mTokenInfoTable.setRefundAmount(response.RefundCodeLog.Amount);
                    mTokenInfoTable.setRefundIssueDate(response.RefundCodeLog.IssueDate);
                    mTokenInfoTable.setTransactionDate(response.RefundCodeLog.TransactionDate);
                    mTokenInfoTable.setTransactionId(response.RefundCodeLog.TransactionID);
                    mTokenInfoTable.setRemarks(response.RefundCodeLog.Remarks);
                    mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

                    if(response.RefundCodeLog.SupplyType != null){
                        mTokenInfoTable.setSupplyType(response.RefundCodeLog.SupplyType.getValue());
                    }
                    if(response.RefundCodeLog.PaymentMode != null){
                        mTokenInfoTable.setPaymentMode(response.RefundCodeLog.PaymentMode.getValue());
                    }

                    // The row is only written to the database here, so a manually entered token
                    // that never succeeds is not saved.
                    AppController.InsertUpdateRefundTokenInfo(mTokenInfoTable);

                    StringBuilder refundMessage = new StringBuilder();
                    // BigDecimal.toPlainString keeps amounts out of exponent form; a double amount
                    // of 1.0E7 is shown as 10000000 rather than 1.0E7.
                    refundMessage.append(getString(R.string.pl_refund_amount,mInstallerAppDto.getDefaultDisplayCurrencySymbol(),
                            BigDecimal.valueOf(response.RefundCodeLog.Amount).toPlainString()));

                    //If credit account balance exists, not null
                    if(response.RefundCodeLog.CreditAccountBalance != null){
                        refundMessage.append(Constants.LINE_SEPARATOR);
                        refundMessage.append(getString(R.string.pl_credit_account_balance,
                                mInstallerAppDto.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(response.RefundCodeLog.CreditAccountBalance).toPlainString()));
                    }

                    // When the screen was opened by another app, the outcome is left in
                    // BaseSessionActivity statics so it can be handed back to that caller.
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        BaseSessionActivity.gTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue();
                        BaseSessionActivity.gMessage = refundMessage.toString();
                        BaseSessionActivity.gRefundAmount = response.RefundCodeLog.Amount;
                        BaseSessionActivity.gConsumerCreditAccountBalance = response.RefundCodeLog.CreditAccountBalance;
                    }

                    Shared.displaySuccessPrompt(getContext(),refundMessage.toString());
                }

            } catch (Exception e){
                // Any exception while applying the response only clears the progress message; the
                // refresh after the try still runs.
                Shared.dismissProgressMessage(getContext());
                e.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * A failed refund call only reloads the list, leaving mTokenInfoTable unprocessed so it stays
     * under the pending tokens.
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

    /**
     * Fetches refund history newer than the latest local record. isForSilentMode suppresses the
     * no-internet alert and is also passed on to the history call.
     */
    private void getVendHistoryFromServer(boolean isForSilentMode) {

        // Users without the refund history menu never query the server; onCreateView hides the
        // history header for them as well.
        if(!BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)){
            return;
        }

        if(mAppUserDTO == null || mConsumerInfoTable == null){
            return;
        }

        // Get latest vending history from local db.
        RefundTokenInfoTable lastRefundRecord = AppController.GetLatestRefundVendList(AppController.GetActiveAppRegistrationID(),
                mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

        // The local lookup above is done before the network check, but it is only used once the
        // request is built.
        if(!Utils.isNetworkAvailable(getActivity())){
            if(!isForSilentMode){
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
            return;
        }

        // Prepare base request with required parameters for vend history
        AppTransHistoryRequest appVendHistoryRequest = new AppTransHistoryRequest();
        appVendHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
        appVendHistoryRequest.ServicePointNo = mConsumerInfoTable.getServicePointNumber();
        appVendHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();

        // Set FromDate only if lastVendRecord is not null
        if (lastRefundRecord != null) {
            // Starting from the last stored issue date asks only for records the device lacks.
            // With no local record, or a null derived date, FromDate keeps its default.
            Date fromDate = Shared.GetFromDateForVendingHistory(lastRefundRecord.getRefundIssueDate());
            if(fromDate != null) {
                appVendHistoryRequest.FromDate = fromDate;
            }
        }

        AppController.GetRefundTokenHistory(getActivity(), appVendHistoryRequest,
                historySuccessCallback, historyFailureCallback, isForSilentMode);
    }

    /**
     * Stores each returned log locally. Responses with zero TotalRecords or an empty or null list
     * insert nothing, but still refresh the view.
     */
    private final IAnonymousCallback<Void, RefundCodeHistoryResponse> historySuccessCallback = new IAnonymousCallback<Void, RefundCodeHistoryResponse>() {
        @Override
        public Void execute(RefundCodeHistoryResponse response) {
            try {
                if(response != null && response.TotalRecords > 0 && response.RefundCodeLogs != null && response.RefundCodeLogs.size() > 0){
                    long appRegId = AppController.GetActiveAppRegistrationID();
                    for(int recordCounter = 0; recordCounter < response.RefundCodeLogs.size(); recordCounter++) {
                        insertTokenInfo(response.RefundCodeLogs.get(recordCounter), appRegId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshRecyclerView();
            return null;
        }
    };

    private void insertTokenInfo(RefundCodeLog refundCodeLog, long appRegId){
        // Insert-or-update keyed by the helper, so refetching overlapping history should update
        // rows rather than duplicate them.
        Shared.InsertUpdateRefundTokenInfo(refundCodeLog, appRegId, mLocalId);
    }

    /**
     * A failed history fetch still redraws the list from whatever is already stored locally.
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

    public InstallerRefundTokenFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without arguments; mLocalId is read from any Bundle supplied later
     * under local_id.
     */
    public static InstallerRefundTokenFragment newInstance() {
        InstallerRefundTokenFragment fragment = new InstallerRefundTokenFragment();
        return fragment;
    }

    /**
     * Prompts for a token typed by hand. An empty token and one rejected by isValidNumericToken
     * both show the same errorEnterToken alert.
     */
    private void processManualRefundCode() {

        Shared.displayManualRefundCodePopup(getActivity(), new IAnonymousCallback<Void, String>() {
            @Override
            public Void execute(String refundToken) {

                if(Shared.isNullOrEmpty(refundToken)){
                    Shared.showAlertDialog(getContext(), getString(R.string.errorEnterToken));
                    return null;
                }

                if(Utils.isValidNumericToken(refundToken)){

                    // Without a loaded consumer there is no meter or service point to attach, so
                    // the entry is dropped silently.
                    if(mConsumerInfoTable == null){
                        return null;
                    }
                    // Builds an unsaved, unprocessed row from the consumer's details, replacing
                    // any row chosen earlier from the list.
                    mTokenInfoTable = new RefundTokenInfoTable();
                    mTokenInfoTable.setServicePointNo(mConsumerInfoTable.getServicePointNumber());
                    mTokenInfoTable.setSupplyType(mConsumerInfoTable.getSupplyType());
                    mTokenInfoTable.setToken(refundToken);
                    mTokenInfoTable.setMeterNo(mConsumerInfoTable.getMeterNo());
                    mTokenInfoTable.setLocalId(mConsumerInfoTable.getLocalId());
                    mTokenInfoTable.setAppRegistrationId(mConsumerInfoTable.getAppRegistrationId());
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
     * Shows the payment modes configured for the installer session; choosing one continues in
     * paymentModeCallback.
     */
    private void processRefundCode() {
        Shared.displayRefundCodePaymentOptions(getActivity(), mInstallerAppDto.getRefundPaymentModeList(), paymentModeCallback);
    }

    /**
     * Reloads the consumer lazily if it was not found in onCreateView, then rebuilds the list with
     * a new adapter on every call.
     */
    private void refreshRecyclerView(){
        if(mConsumerInfoTable == null){
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }

        if(mConsumerInfoTable != null) {

            List<RefundTokenInfoTable> mAllTokenList = new ArrayList<>();

            // Pending tokens are added before processed ones, so unprocessed tokens appear at the
            // top of the list.
            mAllTokenList.addAll(AppController.GetPendingRefundTokenList(AppController.GetActiveAppRegistrationID(),
                    mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType())));

            mAllTokenList.addAll(AppController.GetProcessedRefundTokenList(AppController.GetActiveAppRegistrationID(),
                    mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType())));
            
            if (mAllTokenList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                RefundTokenRecyclerViewAdapter adapter = new RefundTokenRecyclerViewAdapter(getContext(),
                        mAllTokenList,
                        ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType())
                        , mInstallerAppDto.getDefaultDisplayCurrencySymbol());

                // A row's send button makes that row the current token and starts the payment-mode
                // step for it.
                adapter.setListener(new RefundTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RefundTokenInfoTable refundTokenInfoTable) {
                        mTokenInfoTable = refundTokenInfoTable;
                        processRefundCode();
                    }
                });

                vendHistoryRecyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Local tokens are drawn first in both branches; with a network connection a silent history
     * fetch follows, and its callback redraws the list again.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_refund_token_history, container, false);

        // Read again here because arguments are needed before the consumer lookup just below.
        if (getArguments() != null) {
            mLocalId = getArguments().getLong(ARG_PARAM1);
        }

        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        
        // mAppUserDTO is set in onCreate, which runs before this method; the installer session
        // derived here supplies the currency symbol and payment modes.
        if (mAppUserDTO != null)
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();

        emptyLayout = view.findViewById(R.id.empty_layout);
        RelativeLayout headerVendList = view.findViewById(R.id.header_vend_list);
        textRefreshHistory = view.findViewById(R.id.label_refresh_history);
        ivRefresh = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        btnManualProcessRefundToken = view.findViewById(R.id.btn_process_manual_token);

        // Refresh header is only visible to users whose menu includes refund history, matching the
        // check in getVendHistoryFromServer.
        headerVendList.setVisibility(BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory) ? View.VISIBLE : View.GONE);

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistoryFromServer(false);
            }
        });

        btnManualProcessRefundToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processManualRefundCode();
            }
        });

        // Theming needs the consumer's supply type, so the layout keeps its default look when no
        // consumer was found.
        if(mConsumerInfoTable != null){
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }
        return view;
    }

    /**
     * Applies the Electricity or Gas colour and drawables to the refresh controls and manual
     * button; other supply types match no case and keep the layout defaults. Exceptions are
     * swallowed, so a missing context can leave the theme partly applied.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType){
        try{
            switch (supplyType) {
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
                    btnManualProcessRefundToken.setTextColor(Color.parseColor("#4B8EAB"));
                    btnManualProcessRefundToken.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_e));
                    break;
                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
                    btnManualProcessRefundToken.setTextColor(Color.parseColor("#DEAE2A"));
                    btnManualProcessRefundToken.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_g));
                    break;
            }
        } catch(Exception e){
            // do nothing
        }
    }

    /**
     * Forwards data only while a listener is attached; onDetach clears it.
     */
    public void onButtonPressed(String data) {
        if (mListener != null) {
            mListener.onFragmentInteraction(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong(ARG_PARAM1);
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

    /**
     * Asks for the remark to send with request, prefilled with the submitted_by_installer text.
     * Cancel closes the dialog without sending.
     */
    private void showAddRemarksDialog(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enter_remarks, null);
        SumoEditText remarksTextField = view.findViewById(R.id.text_remarks);
        remarksTextField.setText(getString(R.string.submitted_by_installer));

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String remarks = String.valueOf(remarksTextField.getText());
                        // Clearing the field falls back to the same default remark that
                        // paymentModeCallback set.
                        remarks = Shared.isNullOrEmpty(remarks) ? "Submitted from installer app" : remarks;
                        request.Remarks = remarks;
                        submitRefundCode();
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .create();
        alertDialog.show();

        try {
            // getButton only returns the buttons once the dialog has been shown, which is why this
            // runs after show.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception e){
            //do nothing
        }
    }

    /**
     * Sends the fully built request. Success updates and saves the row through successCallback,
     * while failure only refreshes the list.
     */
    private void submitRefundCode() {
        AppController.ProcessAndPayRefundCode(getActivity(), request, successCallback, failureCallback, false);
    }
}
