/*
 * Shows and edits one electricity connection, chosen by the "appregid" long in the fragment
 * arguments: supplier and meter details, the connection name, low-credit and quick-recharge
 * amounts, the preferred device for BLE connections, and the list of secondary users. onCreateView
 * binds the views and reads the id, then setupUi fills them from the local database and the
 * logged-in session and attaches listeners according to the connection's menu permissions.
 * Secondary users follow one path: AppController fetches the server list, the success callback
 * reconciles the local table with it, and refreshRecyclerView redraws from that table. A delete
 * first fetches the list again to find the matching server entry, then sends the delete request.
 * The handlers share state through selectedConsumerAppRegistrationId, the cached
 * secondaryConsumerList and the add-user panel flag.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSecondaryUserRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AccountingMeterState;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.SharedPreferenceHelper;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host context must implement OnFragmentInteractionListener, or onAttach throws. The connect
 * button also casts the context to OnlineConsumerDashboardActivity, so in practice the host must
 * be that activity.
 */
public class ConsumerManageElectricityConnectionFragment extends Fragment {

    /**
     * One shared instance decrypts the stored supplier name and service point number in setupUi.
     * Other methods create their own local Encryption instances.
     */
    private final Encryption encryption = new Encryption();
    private Button connect;
    private TextView textSupplierName;
    private TextView textServicePointDescription;
    private TextView textServicePointNo;
    private TextView textMeterNo;
    private SumoEditText editConnectionName;
    private SumoEditText editQr1;
    private SumoEditText editQr2;
    private SumoEditText editQr3;
    private SumoEditText editQr4;
    private SumoEditText editQr5;
    private SumoEditText editQr6;
    private ImageView ivSaveConnectionName;
    private RadioGroup deviceGroupRadio;
    private RadioButton radioMeter;
    private RadioButton radioInHomeDevice;
    private RelativeLayout connectLayout;
    private RelativeLayout rlIHDSelectionWarngMesg;
    private LinearLayout llAmountSettings;
    private ImageView ivSaveDeviceChoiceName;
    private ImageView ivRefreshStatus;
    /**
     * Cached copy of the local secondary-user rows for this connection. refreshRecyclerView
     * replaces it on each redraw. addSecondaryAccount reads it for the duplicate check, and the
     * list callback reads it when deciding which local rows to delete.
     */
    private List<SecondaryConsumerInfoTable> secondaryConsumerList;
    private RelativeLayout secondaryUserHeaderLayout;
    private RelativeLayout secondaryUserListBodyLayout;
    private RecyclerView secondaryUserRecyclerView;
    private RelativeLayout addSecUserInputBody;
    private LinearLayout llAddSecondaryUserLayout;
    private SumoEditText textName;
    private SumoIntlPhoneInput phoneInputView;
    private Button cancelSecUserSave;
    private Button saveSecUser;
    private LinearLayout llSetLowCreditLayout;
    private LinearLayout llSetQuickRechargeLayout;
    private LinearLayout llSetPriorityDevice;
    private TextView tvSecUserListLastUpdateOn;
    /**
     * Stays 0 unless the arguments carry "appregid". setupUi does nothing while this is not
     * greater than 0, so the layout keeps its defaults.
     */
    private long selectedConsumerAppRegistrationId;
    /**
     * Tracks whether the add-user input panel is open, because the header click toggles it. Every
     * place that hides the panel in code also resets this flag. Otherwise the next header tap
     * would "close" a panel that is already hidden and need a second tap to open it.
     */
    private boolean isAddSecUserLayoutExpanded = false;
    private String selectedDevice = "Meter";

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside the attached period.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Session data for the selected connection, set in setupUi. It supplies the payment mode, the
     * service point description, the currency for the amount prompts and the id used when saving
     * the low-credit amount.
     */
    private ConsumerAppDTO consumerAppDTO;

    /**
     * Runs when the server accepts a new secondary user. It stores the returned slave record
     * locally under the selected connection, together with the name typed in the form. It then
     * collapses and resets the input panel and redraws the list from the local table.
     */
    private final IAnonymousCallback<Void, AddSlaveConsumerResponse> successCallback = new IAnonymousCallback<Void, AddSlaveConsumerResponse>() {
        @Override
        public Void execute(AddSlaveConsumerResponse resultObj) {
            try {
                Shared.hideKeyBoard(getContext());
                //adding the contacts to local secondary consumers group
                AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, resultObj.ConsumerSlaveInfo, Objects.requireNonNull(textName.getText()).toString());
                addSecUserInputBody.setVisibility(View.GONE);
                isAddSecUserLayoutExpanded = false;
                // The name is cleared only after it has been read for the insert above. The phone
                // field is left as it is.
                textName.setText("");
                //refreshing the list of secondary consumer list
                refreshRecyclerView();
                Shared.showToastMsg(getContext(), getString(R.string.success));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * On failure only the keyboard is hidden. The panel stays open with its input, so the user can
     * correct it and retry.
     */
    private final Runnable registerFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.hideKeyBoard(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs after the server returns the secondary users of this connection. Each returned slave is
     * upserted into the local table. The AppRequestIds of successful upserts are collected, and
     * local rows whose id is not in that set are then deleted, so the local table follows the
     * server. In delete mode the same pass also finds the server entry for the row being removed
     * and then sends the delete request.
     */
    private final IAnonymousCallback<Void, SecondaryUserOperationDTO> getSecondaryConsumerListSuccessCallback = new IAnonymousCallback<Void, SecondaryUserOperationDTO>() {
        @Override
        public Void execute(SecondaryUserOperationDTO secondaryUserOperationDTO) {
            try {
                List<ConsumerSlave> consumerSlaveList = secondaryUserOperationDTO.viewConsumerSlaveResponse.getConsumerSlavesInfo();
                List<Long> consumerSlaveAppReqId = new ArrayList<>();
                ConsumerSlave consumerSlaveInfo = null;
                if (consumerSlaveList != null && consumerSlaveList.size() > 0) {
                    for (ConsumerSlave slaveInfo : consumerSlaveList) {
                        // Only ids whose upsert returned true are collected. A slave whose upsert
                        // fails is therefore treated as absent, and its local row is removed in
                        // the pass below.
                        if (AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, slaveInfo, null)) {
                            consumerSlaveAppReqId.add(slaveInfo.AppRequestId);
                        }
                        if (secondaryUserOperationDTO.isDeleteSlaveOperation) {
                            // A server entry matches the row being removed only when both agree:
                            // the decrypted stored phone equals SlavePhoneNo ignoring case, and
                            // the AppRequestId is the same. The matched entry's SlaveAppRegId is
                            // copied into the local row object.
                            if (secondaryUserOperationDTO.secondaryConsumerInfoTable != null && secondaryUserOperationDTO.secondaryConsumerInfoTable.getPhoneNo() != null
                                    && new Encryption().decrypt(secondaryUserOperationDTO.secondaryConsumerInfoTable.getPhoneNo())
                                    .equalsIgnoreCase(slaveInfo.SlavePhoneNo) && secondaryUserOperationDTO.secondaryConsumerInfoTable.getAppRequestRegId() == slaveInfo.AppRequestId) {
                                secondaryUserOperationDTO.secondaryConsumerInfoTable.setSecondaryAppRegistrationID(slaveInfo.SlaveAppRegId);
                                consumerSlaveInfo = slaveInfo;
                            }
                        }
                    }
                    //delete secondary consumer if absent in response
                    if (secondaryConsumerList == null) {
                        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
                    }
                    if (secondaryConsumerList != null) {
                        for (SecondaryConsumerInfoTable infoTable : secondaryConsumerList) {
                            // Example: local rows have ids 11, 12 and 13, and the response upserts
                            // 11 and 13. Row 12 is deleted, and 11 and 13 stay.
                            if (!consumerSlaveAppReqId.contains(infoTable.getAppRequestRegId())) {
                                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(infoTable.getAppRequestRegId());
                            }
                        }
                    }
                } else {
                    // A null or empty server list clears every local secondary user of this
                    // connection.
                    AppController.DeleteAllSecondaryConsumers(selectedConsumerAppRegistrationId);
                }
                // The delete request is sent only when the row to remove was found on the server.
                // Otherwise, including every non-delete fetch, the list is simply redrawn.
                if (secondaryUserOperationDTO.isDeleteSlaveOperation
                        && secondaryUserOperationDTO.secondaryConsumerInfoTable != null && consumerSlaveInfo != null) {
                    DeleteConsumerSlaveUserRequest deleteConsumerSlaveUserRequest = new DeleteConsumerSlaveUserRequest();
                    ConsumerSlave reqConsumerSlaveInfo = new ConsumerSlave();
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo = reqConsumerSlaveInfo;
                    reqConsumerSlaveInfo.AppRequestId = consumerSlaveInfo.AppRequestId;
                    reqConsumerSlaveInfo.SlaveAppRegId = consumerSlaveInfo.SlaveAppRegId;
                    reqConsumerSlaveInfo.SlavePhoneNo = consumerSlaveInfo.SlavePhoneNo;
                    reqConsumerSlaveInfo.Status = consumerSlaveInfo.Status;
                    // The request is addressed with the row's own primary registration id, not
                    // with selectedConsumerAppRegistrationId.
                    deleteConsumerSlaveUserRequest.setAppRegistrationID(secondaryUserOperationDTO.secondaryConsumerInfoTable.getPrimaryAppRegistrationID());

                    // The redraw in this branch is left to the master-delete success or failure
                    // callback.
                    AppController.MasterDeleteSecondaryConsumer(getActivity(), deleteConsumerSlaveUserRequest, masterDeleteSlaveSuccessCallback, masterDeleteSlaveFailureCallback);
                } else {
                    refreshRecyclerView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the try block, so the progress message from
            // masterRemoveSecondaryUser is dismissed even when processing throws.
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };
    /**
     * If the fetch fails, the list is redrawn from whatever the local table already holds, so
     * offline data is still shown.
     */
    private final Runnable getSecondaryConsumerListFailureCallback = new Runnable() {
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
     * The server confirmed the removal. The local row is deleted by the id passed back, then the
     * list is redrawn without it.
     */
    private final IAnonymousCallback<Void, Long> masterDeleteSlaveSuccessCallback = new IAnonymousCallback<Void, Long>() {
        @Override
        public Void execute(Long appRequestRegId) {
            try {
                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(appRequestRegId);
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * If the delete fails, the local row is kept and the list is redrawn unchanged.
     */
    private final Runnable masterDeleteSlaveFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("masterDeleteSlaveFailureCallback");
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates the fragment without an arguments bundle. onCreateView reads the connection id from
     * getArguments(), so a caller that wants a connection shown must set a bundle with the
     * "appregid" long.
     */
    public static ConsumerManageElectricityConnectionFragment newInstance() {
        ConsumerManageElectricityConnectionFragment fragment = new ConsumerManageElectricityConnectionFragment();
        return fragment;
    }

    /**
     * The checks run in this order: the phone number must be valid, it must not be the logged-in
     * user's own number, and it must not already be listed as Pending or Success. After that come
     * a confirmation dialog, a network check and the add request. Each failed check shows a
     * message and stops.
     */
    private void addSecondaryAccount() {
        Encryption encryption = new Encryption();
        if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
            Shared.showToastMsg(getContext(), getString(R.string.error_invalid_phone));
        } else if (phoneInputView.getNumber().equalsIgnoreCase(BaseSessionActivity.getLoggedInUserInfo().phoneNo)) {
            Shared.showAlertDialog(getContext(), getString(R.string.master_slave_same_phone_error));
        } else {
            boolean isContactExists = false;
            // The flag is overwritten on every row, but the loop breaks at the first match. The
            // result is therefore true exactly when any cached row matches.
            if (secondaryConsumerList != null && secondaryConsumerList.size() > 0) {
                for (SecondaryConsumerInfoTable infoTable : secondaryConsumerList) {
                    // Stored phone numbers are encrypted, so each one is decrypted before the
                    // comparison. Rows in any status other than Pending or Success do not block
                    // adding the same number again.
                    if (encryption.decrypt(infoTable.getPhoneNo()).equalsIgnoreCase(phoneInputView.getNumber())
                            && ((infoTable.getSecondaryUserStatus() == ApiEnums.ConsumerSlaveStatus.Pending.getValue()) || (infoTable.getSecondaryUserStatus() == ApiEnums.ConsumerSlaveStatus.Success.getValue()))) {
                        isContactExists = true;
                    } else {
                        isContactExists = false;
                    }
                    if (isContactExists) {
                        break;
                    }
                }
            }

            if (isContactExists) {
                Shared.showAlertDialog(getContext(), getString(R.string.master_slave_already_exists));
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.add_secondary_account_confirmation),
                        getString(R.string.yes), getString(R.string.cancel), true, false,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Network availability is checked when the user confirms, not when
                                // the form is submitted.
                                if (Utils.isNetworkAvailable(getActivity())) {
                                    AddSlaveConsumerRequest addSlaveConsumerRequest = new AddSlaveConsumerRequest();
                                    // The number is read from the input again at confirmation
                                    // time, so an edit made while the dialog is open would be
                                    // sent.
                                    addSlaveConsumerRequest.SlavePhoneNo = phoneInputView.getNumber();
                                    addSlaveConsumerRequest.setAppRegistrationID(selectedConsumerAppRegistrationId);
                                    addSlaveConsumerRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);
                                    AppController.AddSecondaryConsumer(getActivity(), addSlaveConsumerRequest, successCallback, registerFailureCallback);
                                } else {
                                    Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                                }
                            }
                        }, null);
            }
        }
    }

    /**
     * Prompts for the low-credit threshold, prefilled with the currently saved amount and labelled
     * with the given currency. On save, an empty field is rejected. Any other text is stored as
     * typed, and the user is told whether the settings write succeeded.
     */
    private void displayLowCreditPrompt(String supplyCurrency) {
        // Get the layout inflater
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View setLowCreditPrompt = factory.inflate(R.layout.prompt_single_text_input_layout, null);
        // Pass null as the parent view because its going in the dialog layout
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setView(setLowCreditPrompt);
        SumoEditText editLowCreditAmount = (SumoEditText) setLowCreditPrompt.findViewById(R.id.edit_low_credit_amount);
        // Locale.ENGLISH keeps a dot as the decimal separator on every device locale. For example,
        // a threshold of 5 shows as "5.00" and 12.345 shows as "12.35".
        editLowCreditAmount.setText(String.format(Locale.ENGLISH, "%.2f", Shared.GetConsumerLowCreditThresholdAmount(selectedConsumerAppRegistrationId)));
        TextView tvCurrency = setLowCreditPrompt.findViewById(R.id.tvCurrency);
        tvCurrency.setText(supplyCurrency);
        alertbox.setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only an empty field is rejected here. Any other content, numeric or not,
                        // goes to the settings write unchanged.
                        if (Objects.requireNonNull(editLowCreditAmount.getText()).toString().isEmpty()) {
                            editLowCreditAmount.setError(getString(R.string.error_invalid_amount));
                            Shared.showAlertDialog(getContext(), getString(R.string.error_invalid_amount));
                        } else {
                            ConsumerSettingsTable consumerSettings = new ConsumerSettingsTable();
                            // The settings row is keyed by the session DTO's registration id.
                            consumerSettings.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                            consumerSettings.setLowCreditAmount(editLowCreditAmount.getText().toString());
                            if (AppController.InsertUpdateConsumerSettings(consumerSettings)) {
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_saved));

                            } else {
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_not_saved));
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertbox.create();
        alertDialog.show();

        // Dialog buttons exist only after show(), which is why the caps change follows it. Any
        // exception is swallowed, so a styling failure cannot stop the dialog.
        try {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Prompts for the six quick-recharge amounts in the given currency. The six inputs are stored
     * in fragment fields, so the load and save helpers can reach them outside this method.
     */
    private void displayQuickRechargePrompt(String supplyCurrency) {
        // Get the layout inflater
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View quickRechargeSettings = factory.inflate(R.layout.prompt_set_qr_layout, null);
        // Pass null as the parent view because its going in the dialog layout
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setView(quickRechargeSettings);
        TextView tvCurrency = quickRechargeSettings.findViewById(R.id.tv_currency);
        // These fields must be bound before getSavedQuickRechargeSettings runs below, because that
        // method writes into them.
        editQr1 = (SumoEditText) quickRechargeSettings.findViewById(R.id.edit_qr_1);
        editQr2 = (SumoEditText) quickRechargeSettings.findViewById(R.id.edit_qr_2);
        editQr3 = (SumoEditText) quickRechargeSettings.findViewById(R.id.edit_qr_3);
        editQr4 = (SumoEditText) quickRechargeSettings.findViewById(R.id.edit_qr_4);
        editQr5 = (SumoEditText) quickRechargeSettings.findViewById(R.id.edit_qr_5);
        editQr6 = (SumoEditText) quickRechargeSettings.findViewById(R.id.edit_qr_6);
        tvCurrency.setText(getString(R.string.pl_currency, supplyCurrency));
        getSavedQuickRechargeSettings();
        alertbox.setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saving reads the six fields at click time, so it picks up any edits made
                        // in the dialog.
                        saveQuickRechargeSettings();
                    }
                })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertbox.create();
        alertDialog.show();

        try {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the full supplier name in a dialog. setupUi attaches it to the supplier label only
     * when the displayed name is truncated.
     */
    private void displaysuppliername(String supplierName){
        // Get the layout inflater
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View supplieralert = factory.inflate(R.layout.prompt_showsupplier_caption, null);
        // Pass null as the parent view because its going in the dialog layout
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setView(supplieralert);
        TextView suppliername =  supplieralert.findViewById(R.id.tv_suppliername);
        suppliername.setText(supplierName);
        alertbox.setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog supplierDialog = alertbox.create();
        supplierDialog.show();
        try {
            supplierDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        } catch (Exception ignored) {
        }
    }
    /**
     * Reads the settings of selectedConsumerAppRegistrationId. If none are saved, the fields keep
     * the layout defaults.
     */
    private void getSavedQuickRechargeSettings() {
        ConsumerQuickRechargeSettings consumerSettings = AppController.GetConsumerQuickRechargeOptions(selectedConsumerAppRegistrationId);
        if (consumerSettings != null) {
            editQr1.setText(consumerSettings.getAmount1());
            editQr2.setText(consumerSettings.getAmount2());
            editQr3.setText(consumerSettings.getAmount3());
            editQr4.setText(consumerSettings.getAmount4());
            editQr5.setText(consumerSettings.getAmount5());
            editQr6.setText(consumerSettings.getAmount6());
        }
    }

    /**
     * A normal refresh: it passes no row and the delete flag false, so the success callback only
     * reconciles the table and redraws.
     */
    private void getSecondaryConsumerList() {
        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId,
                getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, null, false);
    }

    /*
    * Removes a secondary user of the master user after confirmation.
    * */
    private void masterRemoveSecondaryUser(final SecondaryConsumerInfoTable secondaryConsumerInfoTable) {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation),
                getString(R.string.yes), getString(R.string.cancel), true, false,
                new Runnable() {
                    @Override
                    public void run() {
                        // The progress message shown here is dismissed at the end of
                        // getSecondaryConsumerListSuccessCallback.
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_secondary_consumer));
                        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId,
                                getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, secondaryConsumerInfoTable, true);
                    }
                }, null);
    }

    /**
     * Rereads the local secondary-user rows and replaces the cached list with them. It builds a
     * new adapter, wired to the delete flow, on every call. With no rows it hides the list, shows
     * the current time as the update time, and shows a "no secondary users" toast.
     */
    private void refreshRecyclerView() {
        // Clearing focus here fires the connection-name focus listener, which hides its save icon
        // and clear button.
        if(editConnectionName!=null) {
            editConnectionName.clearFocus();
        }
        Shared.showProgressMessage(getContext(), getString(R.string.progress_getting_secondary_user));
        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
        if (secondaryConsumerList != null && secondaryConsumerList.size() > 0) {
            secondaryUserRecyclerView.setVisibility(View.VISIBLE);
            // Only the first row's last-updated time is used for the whole list's update label.
            tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(secondaryConsumerList.get(0).getLastUpdatedOn(),
                    "dd MMM yyyy hh:mm:ss a", null));
            ConsumerSecondaryUserRecyclerViewAdapter recyclerViewAdapter = new ConsumerSecondaryUserRecyclerViewAdapter(secondaryConsumerList);
            recyclerViewAdapter.setListener(new ConsumerSecondaryUserRecyclerViewAdapter.OnDeleteSecondaryUserClickListener() {
                @Override
                public void onDeleteClick(SecondaryConsumerInfoTable secondaryConsumerInfoTable) {
                    masterRemoveSecondaryUser(secondaryConsumerInfoTable);
                }
            });
            // A fresh adapter is set on each refresh, so the RecyclerView always reflects the list
            // that was just read.
            secondaryUserRecyclerView.setAdapter(recyclerViewAdapter);
            Shared.dismissProgressMessage(getContext());
        } else {
            tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(Utils.getCurrentDate(),
                    "dd MMM yyyy hh:mm:ss a", null));
            secondaryUserRecyclerView.setVisibility(View.GONE);
            Shared.showToastMsg(getContext(), getString(R.string.no_secondary_users));
            Shared.dismissProgressMessage(getContext());
        }
    }

    /**
     * Builds the quick-recharge settings from the six fields and saves them. An empty field is
     * stored as "0". For example, the inputs "10", "", "50", "", "", "100" become "10", "0", "50",
     * "0", "0", "100". Non-empty text is stored as typed.
     */
    private void saveQuickRechargeSettings() {
        ConsumerQuickRechargeSettings qrSettings = new ConsumerQuickRechargeSettings();
        if (!Objects.requireNonNull(editQr1.getText()).toString().isEmpty()) {
            qrSettings.setAmount1(editQr1.getText().toString());
        } else {
            qrSettings.setAmount1("0");
        }
        if (!Objects.requireNonNull(editQr2.getText()).toString().isEmpty()) {
            qrSettings.setAmount2(editQr2.getText().toString());
        } else {
            qrSettings.setAmount2("0");
        }
        if (!Objects.requireNonNull(editQr3.getText()).toString().isEmpty()) {
            qrSettings.setAmount3(editQr3.getText().toString());
        } else {
            qrSettings.setAmount3("0");
        }
        if (!Objects.requireNonNull(editQr4.getText()).toString().isEmpty()) {
            qrSettings.setAmount4(editQr4.getText().toString());
        } else {
            qrSettings.setAmount4("0");
        }
        if (!Objects.requireNonNull(editQr5.getText()).toString().isEmpty()) {
            qrSettings.setAmount5(editQr5.getText().toString());
        } else {
            qrSettings.setAmount5("0");
        }
        if (!Objects.requireNonNull(editQr6.getText()).toString().isEmpty()) {
            qrSettings.setAmount6(editQr6.getText().toString());
        } else {
            qrSettings.setAmount6("0");
        }
        // Saved against selectedConsumerAppRegistrationId, the same one
        // getSavedQuickRechargeSettings reads, with supply type Electricity.
        if (AppController.InsertUpdateConsumerQuickRechargeSettings(selectedConsumerAppRegistrationId, qrSettings, false, ApiEnums.SupplyType.Electricity)) {
            Shared.showAlertDialog(getContext(), getString(R.string.qr_updated));
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.qr_update_fail));
        }
    }

    /**
     * Fills the screen for selectedConsumerAppRegistrationId from the database row and the
     * session, and sets visibility and listeners according to the payment mode, the Bluetooth
     * protocol, the menu permissions and the communication type. It runs once from onCreateView,
     * after the views and the id are bound.
     */
    private void setupUi() {
        if (selectedConsumerAppRegistrationId > 0) {
            final ConsumerInfoTable consumerInfo = DBHelper.GetDBConsumerModel(selectedConsumerAppRegistrationId);
            this.consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(selectedConsumerAppRegistrationId);
            List<Enums.AppMenu> menuList = BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(selectedConsumerAppRegistrationId);
            // The amount settings stay visible unless the payment mode is known and is not
            // prepayment. Missing session or meter data also leaves them visible.
            if (consumerAppDTO != null && consumerAppDTO.meterData != null
                    && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getPaymentmode() != null) {
                if (consumerAppDTO.meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())) {
                    llAmountSettings.setVisibility(View.VISIBLE);

                } else {
                    llAmountSettings.setVisibility(View.GONE);

                }
            } else {
                llAmountSettings.setVisibility(View.VISIBLE);

            }
            if (consumerInfo != null) {

                final Encryption encryption = new Encryption();
                // The connect layout is shown for one specific Bluetooth protocol value. It is
                // never hidden here, so for other protocols it keeps its layout default.
                if(consumerInfo.getBluetoothProtocol() == (ApiEnums.BluetoothProtocol.Pact_Liberty150.getValue())){
                    connectLayout.setVisibility(View.VISIBLE);
                }
                // Names of 30 characters or more are shown as their first 30 characters plus
                // "...", and tapping the label shows the full name. For example, a 35-character
                // name displays as 30 characters and "...". A name of exactly 30 characters also
                // gets "..." appended.
                if (this.encryption.decrypt(consumerInfo.getSupplierName()).length() >= 30) {
                    textSupplierName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            displaysuppliername(ConsumerManageElectricityConnectionFragment.this.encryption.decrypt(consumerInfo.getSupplierName()));
                        }
                    });
                        textSupplierName.setText(this.encryption.decrypt(consumerInfo.getSupplierName()).substring(0, 30 ) + "...");
                } else {
                    textSupplierName.setText(this.encryption.decrypt(consumerInfo.getSupplierName()));
                }
                // The description label is filled only when the session has a non-empty
                // description. Otherwise it keeps its layout text.
                if ((consumerAppDTO != null) && !Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                    textServicePointDescription.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
                }
                textServicePointNo.setText(this.encryption.decrypt(consumerInfo.getServicePointNo()));
                // The meter number is displayed as stored, without decryption, unlike the supplier
                // name and service point number.
                textMeterNo.setText(consumerInfo.getMeterNo());
                if (consumerInfo.getConnectionName() != null && !consumerInfo.getConnectionName().isEmpty()) {
                    editConnectionName.setText(encryption.decrypt(consumerInfo.getConnectionName()));
                }
                // The save icon and clear button start hidden. The focus listener below shows them
                // only while the name is being edited.
                ivSaveConnectionName.setVisibility(View.GONE);
                editConnectionName.hideClearButton();
                connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The replacement happens in the dashboard activity's own fragment
                        // manager, so this click assumes the host is that activity.
                        showConnectDeviceFragment(((OnlineConsumerDashboardActivity) getContext()).getSupportFragmentManager());
                    }
                });
                editConnectionName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            ivSaveConnectionName.setVisibility(View.VISIBLE);
                            editConnectionName.showClearButton();
                        } else {
                            ivSaveConnectionName.setVisibility(View.GONE);
                            editConnectionName.hideClearButton();

                        }
                    }
                });

                ivSaveConnectionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateConnectionName();
                    }
                });

                // The low-credit and quick-recharge prompts both take their currency for the
                // VendUtrn amount type from the session DTO.
                llSetLowCreditLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayLowCreditPrompt(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    }
                });
                // The quick-recharge row is visible only when the menu includes
                // VendingOnMobileApp. Its click listener is attached either way.
                if (menuList.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    llSetQuickRechargeLayout.setVisibility(View.VISIBLE);
                } else {
                    llSetQuickRechargeLayout.setVisibility(View.GONE);
                }
                llSetQuickRechargeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayQuickRechargePrompt(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    }
                });

                //Requirement: Adding Secondary Users
                if (menuList.contains(Enums.AppMenu.AddConsumerSlaveUser)) {
                    try {
                        // If setting the phone input default fails, the error is logged and setup
                        // carries on.
                        phoneInputView.setEmptyDefault("IN");
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    secondaryUserHeaderLayout.setVisibility(View.VISIBLE);
                    secondaryUserListBodyLayout.setVisibility(View.VISIBLE);
                    tvSecUserListLastUpdateOn.setVisibility(View.VISIBLE);
                    addSecUserInputBody.setVisibility(View.GONE);
                    ivRefreshStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSecondaryConsumerList();
                        }
                    });
                    // Pressing done on the phone keyboard submits the same way as the save button.
                    phoneInputView.setOnKeyboardDone(new SumoIntlPhoneInput.IntlPhoneInputListener() {
                        @Override
                        public void done(View view, boolean isKeyboardOpen) {
                            try {
                                addSecondaryAccount();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Tapping the header opens the input panel if it is closed and closes it if it
                    // is open, keeping isAddSecUserLayoutExpanded in step.
                    llAddSecondaryUserLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (isAddSecUserLayoutExpanded) {
                                addSecUserInputBody.setVisibility(View.GONE);
                                isAddSecUserLayoutExpanded = false;
                            } else {
                                addSecUserInputBody.setVisibility(View.VISIBLE);
                                isAddSecUserLayoutExpanded = true;
                            }
                        }
                    });

                    saveSecUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addSecondaryAccount();
                        }
                    });
                    // Cancel hides the panel and resets the flag, but leaves the typed name and
                    // number in place.
                    cancelSecUserSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addSecUserInputBody.setVisibility(View.GONE);
                            isAddSecUserLayoutExpanded = false;
                            if (editConnectionName != null) {
                                editConnectionName.clearFocus();
                            }
                        }
                    });
                    // When online, the server fetch runs and its callback redraws the list. When
                    // offline, the list is drawn straight from the local table.
                    if (Utils.isNetworkAvailable(getContext())) {
                        getSecondaryConsumerList();
                    } else {
                        refreshRecyclerView();
                    }
                } else {
                    secondaryUserHeaderLayout.setVisibility(View.GONE);
                    secondaryUserListBodyLayout.setVisibility(View.GONE);
                    tvSecUserListLastUpdateOn.setVisibility(View.GONE);
                    addSecUserInputBody.setVisibility(View.GONE);
                }
                // The preferred-device row is shown only for BLE connections.
                if(AppController.GetCommunicationType(selectedConsumerAppRegistrationId)==Enums.CommunicationType.BLE){
                    llSetPriorityDevice.setVisibility(View.VISIBLE);
                }
                else{
                    llSetPriorityDevice.setVisibility(View.GONE);
                }
                if( llSetPriorityDevice.getVisibility() == View.VISIBLE)
                {
                    Timber.v("Meter no is ==" + consumerInfo.getMeterNo());
                    Timber.v("Meter radio button text value===" + radioMeter.getText());
                    // The choice is stored under the meter number plus "_selectedDevice", for
                    // example "M1_selectedDevice" for meter "M1". The value stored is the radio
                    // button's label text. Any saved value that differs from the current meter
                    // label selects the in-home device.
                    String isAlreadySetValue = SharedPreferenceHelper.getInstance().getValue(consumerInfo.getMeterNo() + "_" + "selectedDevice");
                    if ((isAlreadySetValue != null)) {
                        Timber.v("Shared preference saved value ===" + SharedPreferenceHelper.getInstance().getValue(consumerInfo.getMeterNo() + "_" + "selectedDevice"));
                        if(Objects.equals(SharedPreferenceHelper.getInstance().getValue(consumerInfo.getMeterNo() + "_" + "selectedDevice"), radioMeter.getText()))
                            radioMeter.setChecked(true);
                        else
                            radioInHomeDevice.setChecked(true);
                    }
                    else{
                        // With nothing saved, the meter is chosen by default, and that choice is
                        // written so later visits find a value.
                        radioMeter.setChecked(true);
                        SharedPreferenceHelper.getInstance().add((consumerInfo.getMeterNo()+"_"+ "selectedDevice"),radioMeter.getText().toString());
                    }
                    // The in-home device warning starts visible only when the in-home device ends
                    // up selected.
                    if(radioInHomeDevice.isChecked()){
                        rlIHDSelectionWarngMesg.setVisibility(View.VISIBLE);
                    }

                }
                // This listener is attached after the initial setChecked calls, so restoring the
                // saved state does not write it back. Later user changes persist the new choice
                // and toggle the warning.
                deviceGroupRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // A value of -1 means the group was cleared. Nothing is stored in that
                        // case.
                        if(i!=-1) {
                            if (i == radioMeter.getId()) {
                                rlIHDSelectionWarngMesg.setVisibility(View.GONE);
                                SharedPreferenceHelper.getInstance().add((consumerInfo.getMeterNo() + "_" + "selectedDevice"), radioMeter.getText().toString());
                            } else if (i == radioInHomeDevice.getId()) {
                                rlIHDSelectionWarngMesg.setVisibility(View.VISIBLE);
                                SharedPreferenceHelper.getInstance().add((consumerInfo.getMeterNo() + "_" + "selectedDevice"), radioInHomeDevice.getText().toString());
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Swaps the online container's content for the connect-device screen. The transaction is not
     * added to the back stack, so Back does not return to this fragment through it.
     */
    public static void showConnectDeviceFragment(FragmentManager fragManager) {
        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        fragmentTransaction.replace(R.id.online_container, ConsumerConnectDeviceFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * The name must pass the string validity check, must not already be used by another
     * connection, and must be saved successfully by the update. Validation failures appear as
     * errors on the field. A save failure appears in a dialog.
     */
    private void validateConnectionName() {
        if (Utils.isValidString(Objects.requireNonNull(editConnectionName.getText()).toString())) {
            if (AppController.IsConnectionNameAllowed(editConnectionName.getText().toString())) {
                if (AppController.UpdateConnectionName(selectedConsumerAppRegistrationId, editConnectionName.getText().toString())) {

                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_saved));
                    // After a successful save, the keyboard is hidden and focus is cleared, which
                    // hides the save icon through the focus listener.
                    Shared.hideKeyBoard(getContext());
                    editConnectionName.clearFocus();
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_save_error));
                }
            } else {
                editConnectionName.setError(getString(R.string.duplicate_connection_name));
            }
        } else {
            editConnectionName.setError(getString(R.string.error_invalid_string));
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener. If it does not, this throws, and the
     * fragment cannot attach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Forwards the given string to the host only while the fragment is attached.
     */
    public void onButtonPressed(String id) {
        if (mListener != null) {
            mListener.onFragmentInteraction(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host menu receive this fragment's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_manage_electricity_connection, container, false);
        if (mListener != null) {
            // The screen title is reported to the host before the views are bound.
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }

        textSupplierName = (TextView) view.findViewById(R.id.text_view_supplier_name);
        textServicePointDescription = (TextView) view.findViewById(R.id.label_service_point_no_description);
        textServicePointNo = (TextView) view.findViewById(R.id.text_view_service_point_no);
        textMeterNo = (TextView) view.findViewById(R.id.text_view_meter_no);
        editConnectionName = (SumoEditText) view.findViewById(R.id.edit_connection_name);
        ivSaveConnectionName = (ImageView) view.findViewById(R.id.image_view_save_connection_name);


        ivRefreshStatus = view.findViewById(R.id.iv_refresh_status);
        secondaryUserHeaderLayout = (RelativeLayout) view.findViewById(R.id.header_user_list);
        secondaryUserListBodyLayout = (RelativeLayout) view.findViewById(R.id.body);
        secondaryUserRecyclerView = (RecyclerView) view.findViewById(R.id.secondary_user_recycler_view);
        // The layout manager is set here, once, because the adapters built in refreshRecyclerView
        // need one to lay out rows.
        secondaryUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addSecUserInputBody = (RelativeLayout) view.findViewById(R.id.rl_add_user_body);
        textName = (SumoEditText) view.findViewById(R.id.input_consumer_name);
        phoneInputView = (SumoIntlPhoneInput) view.findViewById(R.id.input_phone);
        cancelSecUserSave = (Button) view.findViewById(R.id.btn_add_sec_user_no);
        saveSecUser = (Button) view.findViewById(R.id.btn_add_sec_user_save);


        llSetLowCreditLayout = (LinearLayout) view.findViewById(R.id.ll_set_low_credit);
        llSetQuickRechargeLayout = (LinearLayout) view.findViewById(R.id.ll_set_qr);
        llAddSecondaryUserLayout = (LinearLayout) view.findViewById(R.id.add_more_layout);
        tvSecUserListLastUpdateOn = view.findViewById(R.id.text_updated_on);
        connectLayout =  view.findViewById(R.id.connect);
        llAmountSettings = view.findViewById(R.id.ll_amount_settings);
        deviceGroupRadio = view.findViewById(R.id.devicegroupradio);
        radioMeter = view.findViewById(R.id.radioMeter);
        radioInHomeDevice = view.findViewById(R.id.radioInHomeDevice);
        rlIHDSelectionWarngMesg =view.findViewById(R.id.rlIHDSelectionWarngMesg);
        connect = (Button) view.findViewById(R.id.reconnect_btn);
        // The id must be read before setupUi, since every lookup in setupUi is keyed by it.
        if (getArguments() != null) {
            selectedConsumerAppRegistrationId = getArguments().getLong("appregid");
        }
        // The priority-device row is bound before setupUi, which sets its visibility.
        llSetPriorityDevice =  view.findViewById(R.id.ll_set_priority_device);
        setupUi();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does not call into a host the fragment has left.
        mListener = null;
    }

    /**
     * Implemented by the host to receive the title or id strings this fragment reports.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
