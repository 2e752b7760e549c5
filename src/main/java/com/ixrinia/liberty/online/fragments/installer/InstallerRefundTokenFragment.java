/*
 * Shows a consumer's refund tokens and lets an installer submit a refund code and record the
 * result. The screen loads the consumer row by local id, lists pending and processed tokens from
 * local storage, and can merge newer server history into that storage. Submitting a code, whether
 * typed in or sent from a list row, runs a fixed chain: choose a payment mode, which builds the
 * request; confirm remarks; send to the server; then save the server's answer and show it. The
 * fields mTokenInfoTable and request carry state between these steps, so each step relies on the
 * one before it having run.
 */
package com.ixrinia.liberty.online.fragments.installer;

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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RefundTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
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
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InstallerRefundTokenFragment extends Fragment {

    /**
     * Consumer row found by mLocalId under the active registration; its meter number and supply
     * type select which tokens are listed and fetched, and it stays null if no row matches.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;

    /**
     * Token being submitted, set either by manual entry or by a list row's send button and later
     * filled and saved by successCallback.
     */
    private RefundTokenInfoTable mTokenInfoTable;

    private RecyclerView vendHistoryRecyclerView;

    private TextView textRefreshHistory;

    private ImageView ivRefresh;

    private TextView emptyLayout;

    private AppUserDTO mAppUserDTO;

    /**
     * Taken from the "local_id" argument; Bundle.getLong gives 0 when the key or the arguments are
     * absent.
     */
    private long mLocalId;

    /**
     * Installer session supplying the currency symbol and the list of refund payment modes.
     */
    private InstallerAppDTO mInstallerAppDto;

    private Button btnManualProcessRefundToken;

    private OnFragmentInteractionListener mListener;

    public InstallerRefundTokenFragment() {
    }

    /**
     * Sets no arguments, so mLocalId stays 0 unless the caller adds a "local_id" bundle before the
     * fragment is created.
     */
    public static InstallerRefundTokenFragment newInstance() {
        return new InstallerRefundTokenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_refund_token_history, container, false);
        // Read again here so the consumer lookup below uses the current arguments.
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
        // If no consumer matches, the theme is left unchanged and refreshRecyclerView later
        // retries the lookup and shows the empty view.
        this.mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        this.emptyLayout = view.findViewById(R.id.empty_layout);
        if (mAppUserDTO != null) mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        RelativeLayout rlHeaderVendHistory = view.findViewById(R.id.header_vend_list);
        textRefreshHistory = view.findViewById(R.id.label_refresh_history);
        ivRefresh = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        btnManualProcessRefundToken = view.findViewById(R.id.btn_process_manual_token);

        // The refresh header is shown only to users whose menu includes refund code history;
        // getVendHistoryFromServer repeats the same check before any fetch.
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)) {
            rlHeaderVendHistory.setVisibility(View.VISIBLE);
        } else {
            rlHeaderVendHistory.setVisibility(View.GONE);
        }

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes false so that with no network the user is told there is no internet
                // connection.
                getVendHistoryFromServer(false);
            }
        });

        btnManualProcessRefundToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processManualRefundCode();
            }
        });

        if (mConsumerInfoTable != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local data is always shown first; with a network, a background fetch runs as a cache
        // call, which skips the no-internet alert.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    /**
     * Forwards to the listener only while one is set; onDetach clears it.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void getVendHistoryFromServer(boolean isCacheCall) {
        Encryption encryption = new Encryption();
        // Does nothing unless the menu permission, the user info and the consumer row are all
        // present.
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory) && mAppUserDTO != null && mConsumerInfoTable != null) {
            long ar_id = AppController.GetActiveAppRegistrationID();
            // Newest stored refund token for this meter and supply type, used to limit the request
            // to newer records.
            RefundTokenInfoTable lastUpdatedTokenInfo = AppController.GetLatestRefundVendList(ar_id, mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest request = new AppTransHistoryRequest();
                request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                request.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
                request.MeterNo = mConsumerInfoTable.getMeterNo();
                if (lastUpdatedTokenInfo != null) {
                    // FromDate is set only when the stored token yields a date through the Shared
                    // helper; otherwise the request leaves it unset.
                    Date date = Shared.GetFromDateForVendingHistory(lastUpdatedTokenInfo.getRefundIssueDate());
                    if (date != null) {
                        request.FromDate = date;
                    }
                }
                AppController.GetRefundTokenHistory(getActivity(), request, historySuccessCallback, historyFailureCallback, isCacheCall);
            } else {
                // A cache call fails silently offline; only a user-started refresh shows the
                // alert.
                if (!isCacheCall) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                }
            }
        }
    }

    private void insertTokenInfo(RefundCodeLog refundCodeLog, long ar_id) {
        // Stores or updates one server log, linking it to this screen's local consumer id.
        Shared.InsertUpdateRefundTokenInfo(refundCodeLog, ar_id, mLocalId);
    }

    private final IAnonymousCallback<Void, RefundCodeHistoryResponse> historySuccessCallback = new IAnonymousCallback<Void, RefundCodeHistoryResponse>() {
        @Override
        public Void execute(RefundCodeHistoryResponse response) {
            try {
                // Logs are saved only when the response reports at least one record and carries a
                // non-empty list; any exception is caught so the list below still refreshes.
                if (response != null && response.TotalRecords > 0) {
                    if (response.RefundCodeLogs != null && response.RefundCodeLogs.size() > 0) {
                        long ar_id = AppController.GetActiveAppRegistrationID();
                        for (int i = 0; i < response.RefundCodeLogs.size(); i++) {
                            insertTokenInfo(response.RefundCodeLogs.get(i), ar_id);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };
    private final Runnable historyFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // A failed history fetch still redraws whatever is stored locally.
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void processManualRefundCode() {
        Shared.displayManualRefundCodePopup(getActivity(), new IAnonymousCallback<Void, String>() {
            Encryption encryption = new Encryption();

            @Override
            public Void execute(String _RefundCode) {
                // The code must be non-empty and pass the numeric token check; otherwise an error
                // alert is shown and nothing is built.
                if (!Shared.isNullOrEmpty(_RefundCode) && Utils.isValidNumericToken(_RefundCode)) {
                    if (mConsumerInfoTable == null) {
                        return null;
                    }
                    mTokenInfoTable = new RefundTokenInfoTable();
                    // Stores the service point number in encrypted form, made by decrypting the
                    // consumer's stored value and encrypting it again with this callback's
                    // Encryption instance.
                    mTokenInfoTable.setServicePointNo(encryption.encrypt(encryption.decrypt(mConsumerInfoTable.getServicePointNumber())));
                    mTokenInfoTable.setSupplyType(mConsumerInfoTable.getSupplyType());
                    mTokenInfoTable.setToken(_RefundCode);
                    mTokenInfoTable.setMeterNo(mConsumerInfoTable.getMeterNo());
                    mTokenInfoTable.setLocalId(mConsumerInfoTable.getLocalId());
                    mTokenInfoTable.setAppRegistrationId(mConsumerInfoTable.getAppRegistrationId());
                    // Starts as unprocessed; only successCallback marks it processed, and the row
                    // is not saved before the server answers.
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

    private void processRefundCode() {
        // Opens the payment mode chooser built from the installer's refund payment modes; the
        // choice continues in paymentModeCallback.
        Shared.displayRefundCodePaymentOptions(getActivity(), mInstallerAppDto.getRefundPaymentModeList(), paymentModeCallback);
    }

    private final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> paymentModeCallback = new IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode>() {
        Encryption encryption = new Encryption();

        @Override
        public Void execute(ApiEnums.TransactionPaymentMode paymentMode) {
            // Builds a fresh request each time, so a row sent from the list never reuses fields
            // from an earlier submission.
            request = new AppRefundCodeRequest();
            request.MeterNo = mTokenInfoTable.getMeterNo();
            // The request takes the plain service point number, decrypted from the consumer row
            // and not from the token.
            request.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
            request.SupplyType = ApiEnums.SupplyType.valueOf(mTokenInfoTable.getSupplyType());
            request.PaymentMode = paymentMode;
            request.UtrnCode = mTokenInfoTable.getToken();
            // Default remarks, replaced by the text from the remarks dialog before the request is
            // sent.
            request.Remarks = "Submitted from installer app";
            if (paymentMode != null) {
                // The payment mode is copied onto the token only when one was chosen; the request
                // keeps whatever value was passed, even null.
                mTokenInfoTable.setPaymentMode(paymentMode.getValue());
            }
            // The request is sent only if the user confirms the remarks dialog; cancelling leaves
            // nothing submitted.
            showAddRemarksDialog();
            return null;
        }
    };

    /**
     * Filled by paymentModeCallback and completed in showAddRemarksDialog, so submitRefundCode has
     * to run after both.
     */
    private AppRefundCodeRequest request;
    private final IAnonymousCallback<Void, RefundCodeResponse> successCallback = new IAnonymousCallback<Void, RefundCodeResponse>() {
        @Override
        public Void execute(RefundCodeResponse param) {
            try {
                if (param != null) {
                    if (param.Response != null) {
                        // Server values overwrite the local token; supply type and payment mode
                        // change only when the response includes them.
                        mTokenInfoTable.setIsRefundProcessed(true);
                        mTokenInfoTable.setCreditAccountBalance(param.Response.CreditAccountBalance);
                        mTokenInfoTable.setJobId(param.Response.JobID);
                        mTokenInfoTable.setMeterNo(param.Response.MeterNo);
                        mTokenInfoTable.setServicePointNo(new Encryption().encrypt(param.Response.ServicePointNo));
                        mTokenInfoTable.setMeterVariantId(param.Response.MeterVariantID);
                        mTokenInfoTable.setRefundAmount(param.Response.Amount);
                        mTokenInfoTable.setRefundIssueDate(param.Response.IssueDate);
                        mTokenInfoTable.setTransactionDate(param.Response.TransactionDate);
                        mTokenInfoTable.setTransactionId(param.Response.TransactionID);
                        mTokenInfoTable.setRemarks(param.Response.Remarks);
                        mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());
                        if (param.Response.SupplyType != null) {
                            mTokenInfoTable.setSupplyType(param.Response.SupplyType.getValue());
                        }
                        if (param.Response.PaymentMode != null) {
                            mTokenInfoTable.setPaymentMode(param.Response.PaymentMode.getValue());
                        }
                        // This is the only point where a submitted token is written to local
                        // storage.
                        AppController.InsertUpdateRefundTokenInfo(mTokenInfoTable);
                        StringBuilder sbMessage = new StringBuilder();
                        // toPlainString avoids exponent notation: an amount of 1.0E7 becomes
                        // "10000000" rather than "1.0E+7".
                        sbMessage.append(getString(R.string.pl_refund_amount, mInstallerAppDto.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(param.Response.Amount).toPlainString()));

                        // The balance line is added only when the server returns a credit balance.
                        if (param.Response.CreditAccountBalance != null) {
                            sbMessage.append(Constants.LINE_SEPARATOR);
                            sbMessage.append(getString(R.string.pl_credit_account_balance, mInstallerAppDto.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(param.Response.CreditAccountBalance.doubleValue()).toPlainString()));
                        }

                        // When another app started this session, the static fields of
                        // BaseSessionActivity hold the sync status, message, amount and balance
                        // for the caller to read.
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            BaseSessionActivity.gTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue();
                            BaseSessionActivity.gMessage = sbMessage.toString();
                            BaseSessionActivity.gRefundAmount = param.Response.Amount;
                            BaseSessionActivity.gConsumerCreditAccountBalance = param.Response.CreditAccountBalance;
                        }
                        Shared.displaySuccessPrompt(getContext(), sbMessage.toString());
                    }
                }
            } catch (Exception ex) {
                // On any error the progress message is dismissed; the list is still refreshed
                // below.
                Shared.dismissProgressMessage(getContext());
                ex.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    private void refreshRecyclerView() {
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }
        if (mConsumerInfoTable != null) {
            List<RefundTokenInfoTable> mRefundTokenList = new ArrayList<>();
            // Pending tokens are added before processed ones, so pending rows appear first in the
            // list.
            mRefundTokenList.addAll(AppController.GetPendingRefundTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType())));
            mRefundTokenList.addAll(AppController.GetProcessedRefundTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType())));
            if (mRefundTokenList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                //Setup the RecyclerView
                RefundTokenRecyclerViewAdapter tokenRecyclerViewAdapter = new RefundTokenRecyclerViewAdapter(getContext(), mRefundTokenList, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()), mInstallerAppDto.getDefaultDisplayCurrencySymbol());
                tokenRecyclerViewAdapter.setListener(new RefundTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RefundTokenInfoTable refundTokenInfo) {
                        // A list row's send button reuses the stored token, starting the chain
                        // again at the payment mode choice.
                        mTokenInfoTable = refundTokenInfo;
                        processRefundCode();
                    }
                });
                vendHistoryRecyclerView.setAdapter(tokenRecyclerViewAdapter);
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
     * A failed submission saves nothing; the list is redrawn from storage.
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

    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            // Only Electricity and Gas change the colours and drawables; any other supply type
            // keeps the layout's own styling, and any exception is swallowed.
            switch (supplyType) {
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(getContext().getDrawable(R.drawable.ic_ux_refresh_e));
                    btnManualProcessRefundToken.setTextColor(Color.parseColor("#4B8EAB"));
                    btnManualProcessRefundToken.setBackground(getActivity().getDrawable(R.drawable.style_no_fill_button_e));
                    break;
                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(getContext().getDrawable(R.drawable.ic_ux_refresh_g));
                    btnManualProcessRefundToken.setTextColor(Color.parseColor("#DEAE2A"));
                    btnManualProcessRefundToken.setBackground(getActivity().getDrawable(R.drawable.style_no_fill_button_g));
                    break;
            }
        } catch (Exception ex) {

        }
    }

    private void showAddRemarksDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enter_remarks, null);
        final SumoEditText remarks = view.findViewById(R.id.text_remarks);
        // The remarks box starts with a preset string, but clearing it sends the fixed default
        // below instead.
        remarks.setText(getString(R.string.submitted_by_installer));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strRemarks = String.valueOf(remarks.getText());
                if (Shared.isNullOrEmpty(strRemarks)) {
                    strRemarks = "Submitted from installer app";
                }
                // Puts the final remarks on the request built in paymentModeCallback, then sends
                // it.
                request.Remarks = strRemarks;
                submitRefundCode();
            }
        }).setNegativeButton(getString(R.string.cancel), null).create();
        dialog.show();
        try {
            // Buttons are looked up after show(), once the dialog has created them, so their
            // captions can be set to mixed case.
            Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnOk.setAllCaps(false);
            Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnCancel.setAllCaps(false);
        } catch (Exception ex) {

        }
    }

    private void submitRefundCode() {
        // successCallback saves the result and shows it; failureCallback only refreshes the list.
        // The final false argument differs from the true used for the background history fetch.
        AppController.ProcessAndPayRefundCode(getActivity(), request, successCallback, failureCallback, false);
    }

    /**
     * Host hook that takes a single string; onButtonPressed calls it only while it is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
