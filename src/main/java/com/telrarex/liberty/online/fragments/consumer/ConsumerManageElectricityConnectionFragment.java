/*
 * Shows and edits the settings of one consumer registration, whose id comes from the "appregid"
 * argument: supplier, service point and meter details, a connection name, a low-credit threshold,
 * quick-recharge amounts, secondary users and, for BLE connections, a priority device. onAttach
 * stores the host listener, onCreateView binds the views and reads the id, and setupUi fills the
 * screen and wires every listener. Secondary users flow in a loop: a server fetch goes through
 * AppController, its success callback syncs the local database with the server list and may send a
 * delete request, and refreshRecyclerView then rebuilds the list from the database. The fields
 * secondaryConsumerList, isAddSecUserLayoutExpanded and editQr1 to editQr6 are shared across these
 * methods and callbacks. The priority device choice is stored in shared preferences under a key
 * built from the decrypted meter number.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerSecondaryUserRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.telrarex.liberty.online.appDTO.ihd.AccountingMeterState;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.DBHelper;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.handler.SumoIntlPhoneInput;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.SharedPreferenceHelper;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.telrarex.liberty.online.webAPI.dto.ConsumerSlave;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.telrarex.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConsumerManageElectricityConnectionFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ConsumerManageElectricityConnectionFragment extends Fragment {

    /**
     * One instance decrypts the supplier name, service point number and meter number read from
     * ConsumerInfoTable, and the meter number in masterDeleteSlaveSuccessCallback.
     */
    private final Encryption encryption = new Encryption();
    private TextView
            textSupplierName,
            textServicePointDescription,
            textMeterNo,
            textServicePointNo;
    private SumoEditText editConnectionName;
    private ImageView ivSaveConnectionName;
    private LinearLayout llSetLowCreditLayout, llSetQuickRechargeLayout;
    private LinearLayout llAddSecondaryUserLayout;
    private TextView tvSecUserListLastUpdateOn;
    private SumoEditText textName;
    private SumoIntlPhoneInput phoneInputView;
    private LinearLayout llAmountSettings;
    private Button cancelSecUserSave, saveSecUser;
    private RelativeLayout
            addSecUserInputBody,
            secondaryUserHeaderLayout,
            secondaryUserListBodyLayout;
    private RecyclerView secondaryUserRecyclerView;
    /**
     * Tracks whether the add-user input panel is open. The add-more row toggles it, and both the
     * cancel button and a successful add reset it to false, so the next tap on the row opens the
     * panel again.
     */
    private boolean isAddSecUserLayoutExpanded = false;
    /**
     * Holds the last rows refreshRecyclerView read from the local database. addSecondaryAccount
     * uses it to check for duplicates, and the list success callback uses it to find local rows
     * missing on the server. It is null until the first refresh or the first successful fetch.
     */
    private List<SecondaryConsumerInfoTable> secondaryConsumerList;
    private ImageView ivRefreshStatus;
    /**
     * Set in onAttach and cleared in onDetach, so code running while the fragment is detached must
     * check it for null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Taken from the logged-in session in setupUi. It supplies the payment mode, the service point
     * description, the currency and the registration id used for the low-credit and
     * communication-type lookups.
     */
    private ConsumerAppDTO consumerAppDTO;

    /**
     * Read from the "appregid" argument in onCreateView. It stays 0 when no arguments are set, and
     * setupUi then fills nothing.
     */
    private long selectedConsumerAppRegistrationId;

    /**
     * Rebound to the inputs of a new quick-recharge dialog each time that prompt opens, so
     * getSavedQuickRechargeSettings and saveQuickRechargeSettings always act on the dialog that is
     * currently shown.
     */
    private SumoEditText
            editQr1,
            editQr2,
            editQr3,
            editQr4,
            editQr5,
            editQr6;

    private LinearLayout llSetPriorityDevice;
    private RadioGroup deviceGroupRadio;
    private RadioButton radioMeter;
    private RadioButton radioInHomeDevice;
    /**
     * The in-home-device warning. It is shown when that radio button is checked and hidden when
     * the meter is chosen.
     */
    private RelativeLayout rlIHDSelectionWarngMesg;
    private String selectedDevice = "Meter";

    /**
     * Method to add slave user
     */
    private void addSecondaryAccount() {

        // The checks run in order: the phone format first, then whether the number equals the
        // logged-in user's number (ignoring case), and only then the duplicate scan. Only the
        // first failing check is reported.
        if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
            Shared.showToastMsg(getContext(), getString(R.string.error_invalid_phone));
        } else if (phoneInputView.getNumber().equalsIgnoreCase(BaseSessionActivity.getLoggedInUserInfo().phoneNo)) {
            Shared.showAlertDialog(getContext(), getString(R.string.master_slave_same_phone_error));
        } else {
            boolean isAlreadySlaveExist = false;

            // The duplicate check only sees the cached list from the last refresh. A null or empty
            // cache skips it, and in that case the server is the only remaining guard.
            if (secondaryConsumerList != null && secondaryConsumerList.size() > 0) {

                for (SecondaryConsumerInfoTable secondaryConsumerInfoTable : this.secondaryConsumerList) {
                    //pending or active secondary user with this phone number found, so break from for loop
                    if (secondaryConsumerInfoTable.getPhoneNo().equalsIgnoreCase(phoneInputView.getNumber())
                            && (secondaryConsumerInfoTable.getSecondaryUserStatus() == ApiEnums.ConsumerSlaveStatus.Pending.getValue()
                            || secondaryConsumerInfoTable.getSecondaryUserStatus() == ApiEnums.ConsumerSlaveStatus.Success.getValue())) {
                        // Only Pending or Success entries block a new request. An earlier entry
                        // with any other status for the same number lets the number be added
                        // again.
                        isAlreadySlaveExist = true;
                        break;
                    }
                }
            }

            if (!isAlreadySlaveExist) {

                // Runs only when the user confirms. Network availability is checked at that
                // moment, not when the add was first requested.
                final Runnable saveSecUserCallback = new Runnable() {
                    @Override
                    public void run() {

                        if (Utils.isNetworkAvailable(getActivity())) {
                            AddSlaveConsumerRequest addSlaveConsumerRequest = new AddSlaveConsumerRequest();
                            // The request carries the new user's number, this registration's id
                            // and the logged-in user's number. The outcome arrives in
                            // successCallback or registerFailureCallback.
                            addSlaveConsumerRequest.SlavePhoneNo = phoneInputView.getNumber();
                            addSlaveConsumerRequest.setAppRegistrationID(selectedConsumerAppRegistrationId);
                            addSlaveConsumerRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);
                            AppController.AddSecondaryConsumer(
                                    getActivity(),
                                    addSlaveConsumerRequest,
                                    successCallback,
                                    registerFailureCallback);
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                        }
                    }
                };

                // The runnable is given as the positive action and null as the negative one, so
                // cancelling sends nothing.
                Shared.showAlertDialog(getContext(),
                        getString(R.string.add_secondary_account_confirmation),
                        getString(R.string.yes),
                        getString(R.string.cancel),
                        true,
                        false,
                        saveSecUserCallback, null);
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.master_slave_already_exists));
            }
        }
    }

    /**
     * Method to display lowcredit amount prompt
     *
     * @param currency - Currency
     */
    private void displayLowCreditPrompt(String currency) {

        // The view is inflated with no parent because the dialog takes ownership of it through
        // setView.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View promptView = layoutInflater.inflate(R.layout.prompt_single_text_input_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptView);

        final SumoEditText amountInput = (SumoEditText) promptView.findViewById(R.id.edit_low_credit_amount);
        // The current threshold is formatted with two decimals and Locale.ENGLISH, so the
        // separator is always a dot; for example, a threshold of 50 is shown as "50.00" whatever
        // the device locale.
        amountInput.setText(String.format(Locale.ENGLISH, "%.2f", Shared.GetConsumerLowCreditThresholdAmount(selectedConsumerAppRegistrationId)));
        ((TextView) promptView.findViewById(R.id.tvCurrency)).setText(currency);
        // setup a dialog window
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // Only empty text is rejected; any other text is saved as a string without
                        // being parsed. Because AlertDialog buttons close the dialog after this
                        // listener returns, an empty entry shows the error alert and the prompt
                        // closes anyway.
                        if (Objects.requireNonNull(amountInput.getText()).toString().isEmpty()) {
                            amountInput.setError(getString(R.string.error_invalid_amount));
                            Shared.showAlertDialog(getContext(), getString(R.string.error_invalid_amount));
                        } else {
                            ConsumerSettingsTable consumerSettingsTable = new ConsumerSettingsTable();
                            // Saved under the registration id from consumerAppDTO, while the
                            // prefilled value was read using selectedConsumerAppRegistrationId.
                            consumerSettingsTable.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                            consumerSettingsTable.setLowCreditAmount(amountInput.getText().toString());

                            if (AppController.InsertUpdateConsumerSettings(consumerSettingsTable)) {
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_saved));
                            } else {
                                dialog.cancel();
                                Shared.showAlertDialog(getContext(), getString(R.string.low_credit_amount_not_saved));
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();

        // getButton only returns the buttons after show() has built the dialog. Turning off
        // all-caps keeps the labels as written, and any failure here is ignored because it only
        // affects styling.
        try {
            Button btnYes = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNo = alertD.getButton(AlertDialog.BUTTON_NEGATIVE);

            btnYes.setAllCaps(false);
            btnNo.setAllCaps(false);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Method to display Prompt for set Quick Recharge
     * @param currency - Currency
     */
    private void displayQuickRechargePrompt(String currency) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View promptView = layoutInflater.inflate(R.layout.prompt_set_qr_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptView);

        TextView tvCurrency = (TextView) promptView.findViewById(R.id.tv_currency);

        // These lookups must run before getSavedQuickRechargeSettings, which writes into these
        // fields and would otherwise hit the previous dialog's views or null.
        editQr1 = (SumoEditText) promptView.findViewById(R.id.edit_qr_1);
        editQr2 = (SumoEditText) promptView.findViewById(R.id.edit_qr_2);
        editQr3 = (SumoEditText) promptView.findViewById(R.id.edit_qr_3);
        editQr4 = (SumoEditText) promptView.findViewById(R.id.edit_qr_4);
        editQr5 = (SumoEditText) promptView.findViewById(R.id.edit_qr_5);
        editQr6 = (SumoEditText) promptView.findViewById(R.id.edit_qr_6);

        // The currency is inserted through the pl_currency format string rather than shown raw.
        tvCurrency.setText(getString(R.string.pl_currency, currency));

        getSavedQuickRechargeSettings();

        // setup a dialog window
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.label_save), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // saveQuickRechargeSettings reads the six fields bound above and shows its
                        // own result alert. The dialog itself closes once this listener returns.
                        saveQuickRechargeSettings();

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();

        // As in the low-credit prompt, this only restyles the buttons that exist after show(), and
        // any error is swallowed.
        try {
            Button btnYes = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNo = alertD.getButton(AlertDialog.BUTTON_NEGATIVE);

            btnYes.setAllCaps(false);
            btnNo.setAllCaps(false);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Method to display suppliername prompt
     *
     * @param supplierName - Name of the supplier
     */
    private void displaysuppliername(String supplierName) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View promptView = layoutInflater.inflate(R.layout.prompt_showsupplier_caption, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptView);

        TextView tvSupplierName = (TextView) promptView.findViewById(R.id.tv_suppliername);
        tvSupplierName.setText(supplierName);
        // setup a dialog window
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();

        // Only a positive button exists here, so only that one is restyled.
        try {
            Button btnYes = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
            btnYes.setAllCaps(false);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Method to get Quick Recharge Settings
     */
    private void getSavedQuickRechargeSettings() {
        // Quick recharge amounts are read for the registration this screen manages, and
        // saveQuickRechargeSettings writes them for that same id. With no saved settings, the
        // inputs keep the layout's values.
        ConsumerQuickRechargeSettings quickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(selectedConsumerAppRegistrationId);
        if (quickRechargeSettings!=null){
            // The stored amounts are strings and are set as they are; a saved "0" therefore shows
            // as 0 rather than as an empty input.
            editQr1.setText(quickRechargeSettings.getAmount1());
            editQr2.setText(quickRechargeSettings.getAmount2());
            editQr3.setText(quickRechargeSettings.getAmount3());
            editQr4.setText(quickRechargeSettings.getAmount4());
            editQr5.setText(quickRechargeSettings.getAmount5());
            editQr6.setText(quickRechargeSettings.getAmount6());
        }
    }

    /**
     * Sends a refresh-only fetch. The null row and the false flag tell the success callback to
     * sync the database and redraw the list, without sending any delete.
     */
    private void getSecondaryConsumerList() {
        //getting the latest secondary consumer list along with the status
        AppController.GetSecondaryConsumerList(getActivity(),
                selectedConsumerAppRegistrationId,
                getSecondaryConsumerListSuccessCallback,
                getSecondaryConsumerListFailureCallback,
                null, false);
    }

    /**
     * Removal takes two steps. After confirmation, a fresh fetch carries this row with the delete
     * flag set; the success callback then matches the row against the server list and only then
     * sends MasterDeleteSecondaryConsumer.
     */
    private void masterRemoveSecondaryUser(SecondaryConsumerInfoTable secondaryConsumerInfoTable) {

        final Runnable masterDeleteMasterUser = new Runnable() {
            @Override
            public void run() {
                //Hit the API to get the latest consumer list
                Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_secondary_consumer));
                AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId,
                        getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback,
                        secondaryConsumerInfoTable, true);
            }
        };

        Shared.showAlertDialog(getContext(),
                getString(R.string.remove_secondary_account_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel),
                true,
                false,
                masterDeleteMasterUser, null);
    }

    /**
     * Sets no arguments, so a caller must supply a bundle with an "appregid" long; without one the
     * screen stays unfilled.
     */
    public static ConsumerManageElectricityConnectionFragment newInstance() {
        return new ConsumerManageElectricityConnectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_manage_electricity_connection, container, false);

        // The host gets the title each time the view is built, which is why onAttach insists on
        // the listener.
        if (mListener != null) mListener.onFragmentInteraction(getString(R.string.title_manage_connections));

        textSupplierName = (TextView) view.findViewById(R.id.text_view_supplier_name);

        textServicePointDescription = (TextView) view.findViewById(R.id.label_service_point_no_description);
        textServicePointNo = (TextView) view.findViewById(R.id.text_view_service_point_no);

        textMeterNo = (TextView) view.findViewById(R.id.text_view_meter_no);

        editConnectionName = (SumoEditText) view.findViewById(R.id.edit_connection_name);
        ivSaveConnectionName = (ImageView) view.findViewById(R.id.image_view_save_connection_name);
        ivRefreshStatus = (ImageView) view.findViewById(R.id.iv_refresh_status);

        secondaryUserHeaderLayout = (RelativeLayout) view.findViewById(R.id.header_user_list);
        secondaryUserListBodyLayout = (RelativeLayout) view.findViewById(R.id.body);
        secondaryUserRecyclerView = (RecyclerView) view.findViewById(R.id.secondary_user_recycler_view);
        // The layout manager is set before any adapter, so the list is able to lay out rows as
        // soon as refreshRecyclerView attaches one.
        secondaryUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        addSecUserInputBody = (RelativeLayout) view.findViewById(R.id.rl_add_user_body);
        textName = (SumoEditText) view.findViewById(R.id.input_consumer_name);
        phoneInputView = (SumoIntlPhoneInput) view.findViewById(R.id.input_phone);
        cancelSecUserSave = (Button) view.findViewById(R.id.btn_add_sec_user_no);
        saveSecUser = (Button) view.findViewById(R.id.btn_add_sec_user_save);

        llSetLowCreditLayout = (LinearLayout) view.findViewById(R.id.ll_set_low_credit);
        llSetQuickRechargeLayout = (LinearLayout) view.findViewById(R.id.ll_set_qr);
        llAddSecondaryUserLayout = (LinearLayout) view.findViewById(R.id.add_more_layout);

        tvSecUserListLastUpdateOn = (TextView) view.findViewById(R.id.text_updated_on);
        llAmountSettings = (LinearLayout) view.findViewById(R.id.ll_amount_settings);

        deviceGroupRadio = (RadioGroup) view.findViewById(R.id.devicegroupradio);
        radioMeter = (RadioButton) view.findViewById(R.id.radioMeter);
        radioInHomeDevice = (RadioButton) view.findViewById(R.id.radioInHomeDevice);
        rlIHDSelectionWarngMesg = (RelativeLayout) view.findViewById(R.id.rlIHDSelectionWarngMesg);


        // The id must be read before setupUi, which does nothing unless it is greater than zero.
        if (getArguments() != null) {
            selectedConsumerAppRegistrationId = getArguments().getLong("appregid");
        }
        llSetPriorityDevice = (LinearLayout) view.findViewById(R.id.ll_set_priority_device);

        // Runs last because it uses every view bound above.
        setupUi();
        return view;
    }

    /**
     * Method to setup UI elements...
     */
    private void setupUi() {

        // Registration ids of zero or less leave all views as inflated and attach no listeners.
        if (selectedConsumerAppRegistrationId > 0) {
            final ConsumerInfoTable consumerInfoTable = DBHelper.GetDBConsumerModel(selectedConsumerAppRegistrationId);

            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(selectedConsumerAppRegistrationId);
            List<Enums.AppMenu> appMenuList = BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(selectedConsumerAppRegistrationId);

            // The amount settings are hidden only when the payment mode is known and is not
            // prepayment. If any link in this chain is null, they stay visible.
            if (consumerAppDTO!=null && consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getPaymentmode() != null){
                if(!consumerAppDTO.meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())){
                    llAmountSettings.setVisibility(View.GONE);
                }else {
                    llAmountSettings.setVisibility(View.VISIBLE);
                }
            }else {
                llAmountSettings.setVisibility(View.VISIBLE);
            }
            // With no database row for the registration, none of the listeners below are attached,
            // including those for low credit, quick recharge and secondary users.
            if (consumerInfoTable != null) {

                // Names of 30 or more decrypted characters are cut to their first 30 characters
                // plus "...", and tapping the label opens the full name. For example, a
                // 42-character name shows 30 characters and the suffix; because the test is >=, a
                // name of exactly 30 characters is shown whole with "..." added.
                if(encryption.decrypt(consumerInfoTable.getSupplierName()).length()>=30){

                    textSupplierName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displaysuppliername(encryption.decrypt(consumerInfoTable.getSupplierName()));
                        }
                    });

                    textSupplierName.setText(encryption.decrypt(consumerInfoTable.getSupplierName()).substring(0,30)+"...");
                } else textSupplierName.setText(encryption.decrypt(consumerInfoTable.getSupplierName()));

                // When the description is empty, the label keeps its layout text.
                if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription))
                    textServicePointDescription.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));

                textServicePointNo.setText(encryption.decrypt(consumerInfoTable.getServicePointNo()));

                textMeterNo.setText(encryption.decrypt(consumerInfoTable.getMeterNo()));

                // An empty or null saved name leaves the field with its layout content.
                if (consumerInfoTable.getConnectionName()!=null && !consumerInfoTable.getConnectionName().isEmpty()){
                    editConnectionName.setText(consumerInfoTable.getConnectionName());
                }

                // The save icon and clear button start hidden and appear only while the field has
                // focus, through the listener below.
                ivSaveConnectionName.setVisibility(View.GONE);
                editConnectionName.hideClearButton();

                editConnectionName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            ivSaveConnectionName.setVisibility(View.VISIBLE);
                            editConnectionName.showClearButton();

                        }else {
                            ivSaveConnectionName.setVisibility(View.GONE);
                            editConnectionName.hideClearButton();

                        }
                    }
                });

                ivSaveConnectionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the icon runs the three-stage check in validateConnectionName;
                        // nothing is saved directly from here.
                        validateConnectionName();
                    }
                });

                llSetLowCreditLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The currency passed to the prompt is the one for the VendUtrn amount
                        // type.
                        displayLowCreditPrompt(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    }
                });

                // The row is hidden unless the menu list has VendingOnMobileApp. Its click
                // listener is attached either way, but a hidden row receives no taps.
                llSetQuickRechargeLayout.setVisibility(appMenuList.contains(Enums.AppMenu.VendingOnMobileApp)?View.VISIBLE:View.GONE);
                llSetQuickRechargeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayQuickRechargePrompt(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    }
                });

                // The whole secondary-user section is shown only when the menu list has
                // AddConsumerSlaveUser; otherwise the else branch hides its three parts and the
                // input panel.
                if (appMenuList.contains(Enums.AppMenu.AddConsumerSlaveUser)) {

                    try {
                        // Sets the phone input's default country to "IN". A failure is only
                        // logged, so the rest of the setup still runs.
                        phoneInputView.setEmptyDefault("IN");
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }

                    secondaryUserHeaderLayout.setVisibility(View.VISIBLE);
                    secondaryUserListBodyLayout.setVisibility(View.VISIBLE);
                    tvSecUserListLastUpdateOn.setVisibility(View.VISIBLE);

                    // The panel starts collapsed here, while isAddSecUserLayoutExpanded keeps
                    // whatever value it already had.
                    addSecUserInputBody.setVisibility(View.GONE);

                    //refresh the status icon click listener
                    ivRefreshStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSecondaryConsumerList();
                        }
                    });

                    // The keyboard's done action starts the same add flow as the save button.
                    // Exceptions are printed so that they do not escape the input callback.
                    phoneInputView.setOnKeyboardDone(new SumoIntlPhoneInput.IntlPhoneInputListener() {
                        @Override
                        public void done(View view, boolean hasFocus) {
                            try {
                                //adding secondary account
                                addSecondaryAccount();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    llAddSecondaryUserLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Each tap flips both the panel visibility and the flag, keeping the
                            // two in step.
                            if (isAddSecUserLayoutExpanded) {
                                addSecUserInputBody.setVisibility(View.GONE);
                                isAddSecUserLayoutExpanded = false;
                            } else {
                                addSecUserInputBody.setVisibility(View.VISIBLE);
                                isAddSecUserLayoutExpanded = true;
                            }
                        }
                    });

                    //submit button for secondary user
                    saveSecUser.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            addSecondaryAccount();
                        }
                    });

                    //cancel button for secondary user
                    cancelSecUserSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addSecUserInputBody.setVisibility(View.GONE);
                            isAddSecUserLayoutExpanded = false;
                            // Clearing focus from the connection name also hides its save icon,
                            // through the focus listener.
                            if (editConnectionName != null) editConnectionName.clearFocus();

                        }
                    });

                    //refresh the recycler view
                    if (Utils.isNetworkAvailable(getContext())) getSecondaryConsumerList();
                    else refreshRecyclerView();

                } else {
                    secondaryUserHeaderLayout.setVisibility(View.GONE);
                    secondaryUserListBodyLayout.setVisibility(View.GONE);
                    tvSecUserListLastUpdateOn.setVisibility(View.GONE);

                    addSecUserInputBody.setVisibility(View.GONE);
                }

                // The priority-device section is shown only when the registration communicates
                // over BLE.
                if (AppController.GetCommunicationType(consumerAppDTO.appRegistrationId) == Enums.CommunicationType.BLE) {
                    llSetPriorityDevice.setVisibility(View.VISIBLE);
                } else {
                    llSetPriorityDevice.setVisibility(View.GONE);
                }

                if (llSetPriorityDevice.getVisibility()== View.VISIBLE){

                    Timber.v("Meter no is ==" + encryption.decrypt(consumerInfoTable.getMeterNo()));
                    Timber.v("Meter radio button text value===" + radioMeter.getText());

                    // The key is the decrypted meter number plus "_selectedDevice", so a meter
                    // "123" uses "123_selectedDevice". The stored value is the label text of the
                    // chosen radio button.
                    if(SharedPreferenceHelper.getInstance().getValue(encryption.decrypt(consumerInfoTable.getMeterNo())+"_selectedDevice")!= null){

                        Timber.v("Shared preference saved value ===" + SharedPreferenceHelper.getInstance().getValue(encryption.decrypt(consumerInfoTable.getMeterNo())+"_selectedDevice"));

                        // Any stored value that does not equal the meter button's label selects
                        // the in-home device.
                        if (Objects.equals(SharedPreferenceHelper.getInstance().getValue(encryption.decrypt(consumerInfoTable.getMeterNo())+"_selectedDevice"), radioMeter.getText())){
                            radioMeter.setChecked(true);
                        } else {
                            radioInHomeDevice.setChecked(true);
                        }

                    } else {
                        // When nothing is stored yet, the meter is chosen and saved, so later
                        // visits find a value.
                        radioMeter.setChecked(true);
                        SharedPreferenceHelper.getInstance().add(encryption.decrypt(consumerInfoTable.getMeterNo())+"_selectedDevice", radioMeter.getText().toString());
                    }

                    // The warning is only turned on here; if the meter is chosen, it keeps its
                    // visibility from the layout.
                    if (radioInHomeDevice.isChecked()){
                        rlIHDSelectionWarngMesg.setVisibility(View.VISIBLE);
                    }

                }

                // The listener is attached after the initial selection above, so that setup does
                // not trigger a write. It is also attached when the section is hidden.
                deviceGroupRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // An id of -1 means the selection was cleared; it changes neither the
                        // warning nor the stored value.
                        if (checkedId != -1) {
                            if (checkedId == radioMeter.getId()) {
                                rlIHDSelectionWarngMesg.setVisibility(View.GONE);
                                SharedPreferenceHelper.getInstance().add(encryption.decrypt(consumerInfoTable.getMeterNo())+"_selectedDevice", radioMeter.getText().toString());
                            } else if (checkedId == radioInHomeDevice.getId()) {
                                rlIHDSelectionWarngMesg.setVisibility(View.VISIBLE);
                                SharedPreferenceHelper.getInstance().add(encryption.decrypt(consumerInfoTable.getMeterNo())+"_selectedDevice", radioInHomeDevice.getText().toString());
                            }
                        }
                    }
                });

            }

        }
    }

    /**
     * Three stages run in order: the text must be a valid string, the name must be allowed by
     * AppController, and the update must succeed. Only success hides the keyboard and clears
     * focus, which also hides the save icon.
     */
    private void validateConnectionName(){
        if (Utils.isValidString(Objects.requireNonNull(editConnectionName.getText()).toString())){
            if (AppController.IsConnectionNameAllowed(editConnectionName.getText().toString())){
                if (AppController.UpdateConnectionName(selectedConsumerAppRegistrationId,editConnectionName.getText().toString())){
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_saved));
                    Shared.hideKeyBoard(getContext());
                    editConnectionName.clearFocus();
                }else {
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_save_error));
                }
            }else {
                // A name that AppController rejects is marked on the field itself, and nothing is
                // saved.
                editConnectionName.setError(getString(R.string.duplicate_connection_name));
            }
        }else {
            editConnectionName.setError(getString(R.string.error_invalid_string));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException, rather than later when a title is sent.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to the host after detach.
        mListener = null;
    }

    /**
     * Reads the rows synchronously from the local database, replaces the cached list and builds a
     * new adapter on every call. All secondary-user paths end here to redraw the list.
     */
    private void refreshRecyclerView() {

        if (editConnectionName != null) editConnectionName.clearFocus();
        Shared.showProgressMessage(getContext(), getString(R.string.progress_getting_secondary_user));
        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
        if (secondaryConsumerList != null && secondaryConsumerList.size() > 0) {
            secondaryUserRecyclerView.setVisibility(View.VISIBLE);
            // The "updated" text comes only from the first row's lastUpdatedOn, parsed with the
            // given pattern and shown as relative time.
            tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(secondaryConsumerList.get(0).getLastUpdatedOn(), "dd MMM yyyy hh:mm:ss a", null));
            ConsumerSecondaryUserRecyclerViewAdapter recyclerViewAdapter = new ConsumerSecondaryUserRecyclerViewAdapter(secondaryConsumerList);
            recyclerViewAdapter.setListener(new ConsumerSecondaryUserRecyclerViewAdapter.OnDeleteSecondaryUserClickListener() {
                @Override
                public void onDeleteClick(SecondaryConsumerInfoTable secondaryConsumerInfoTable) {
                    // Delete taps in the list start the confirmed two-step removal in
                    // masterRemoveSecondaryUser.
                    ConsumerManageElectricityConnectionFragment.this.masterRemoveSecondaryUser(secondaryConsumerInfoTable);
                }
            });
            secondaryUserRecyclerView.setAdapter(recyclerViewAdapter);
        } else {
            // With no rows, the current date is shown as the update time, the list is hidden and a
            // toast says there are no users.
            tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(Utils.getCurrentDate(), "dd MMM yyyy hh:mm:ss a", null));
            secondaryUserRecyclerView.setVisibility(View.GONE);
            Shared.showToastMsg(getContext(), getString(R.string.no_secondary_users));
        }
        // This dismissal also closes a progress message opened earlier by
        // masterRemoveSecondaryUser.
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Builds a new settings object from the six dialog inputs, so it must only run after
     * displayQuickRechargePrompt has bound them.
     */
    private void saveQuickRechargeSettings( ) {

        ConsumerQuickRechargeSettings quickRechargeSettings = new ConsumerQuickRechargeSettings();

        // Each empty input is stored as "0", and any other text is stored as typed without
        // parsing. For example, "100" followed by five empty inputs saves
        // "100","0","0","0","0","0". A null getText throws from requireNonNull.
        if (!Objects.requireNonNull(editQr1.getText()).toString().isEmpty()){
            quickRechargeSettings.setAmount1(editQr1.getText().toString());
        }else {
            quickRechargeSettings.setAmount1("0");
        }
        if (!Objects.requireNonNull(editQr2.getText()).toString().isEmpty()){
            quickRechargeSettings.setAmount2(editQr2.getText().toString());
        }else {
            quickRechargeSettings.setAmount2("0");
        }
        if (!Objects.requireNonNull(editQr3.getText()).toString().isEmpty()){
            quickRechargeSettings.setAmount3(editQr3.getText().toString());
        }else {
            quickRechargeSettings.setAmount3("0");
        }
        if (!Objects.requireNonNull(editQr4.getText()).toString().isEmpty()){
            quickRechargeSettings.setAmount4(editQr4.getText().toString());
        }else {
            quickRechargeSettings.setAmount4("0");
        }
        if (!Objects.requireNonNull(editQr5.getText()).toString().isEmpty()){
            quickRechargeSettings.setAmount5(editQr5.getText().toString());
        }else {
            quickRechargeSettings.setAmount5("0");
        }
        if (!Objects.requireNonNull(editQr6.getText()).toString().isEmpty()){
            quickRechargeSettings.setAmount6(editQr6.getText().toString());
        }else {
            quickRechargeSettings.setAmount6("0");
        }

        // The amounts are stored as electricity settings for the registration this screen manages.
        // The result only decides which message is shown.
        if (AppController.InsertUpdateConsumerQuickRechargeSettings(selectedConsumerAppRegistrationId, quickRechargeSettings, false, ApiEnums.SupplyType.Electricity)){

            Shared.showAlertDialog(getContext(),getString(R.string.qr_updated));
        }else {
            Shared.showAlertDialog(getContext(),getString(R.string.qr_update_fail));
        }
    }

    /**
     * After the server accepts a new user, the returned info is stored locally under the name
     * typed in textName. The panel is then collapsed, the name cleared and the list redrawn from
     * the database. The phone input is not cleared, and an exception in any step skips the
     * remaining steps, including the toast.
     */
    private final IAnonymousCallback<Void, AddSlaveConsumerResponse> successCallback = new IAnonymousCallback<Void, AddSlaveConsumerResponse>() {
        @Override
        public Void execute(AddSlaveConsumerResponse param) {

            try {
                Shared.hideKeyBoard(getContext());
                AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, param.ConsumerSlaveInfo, Objects.requireNonNull(textName.getText()).toString());
                addSecUserInputBody.setVisibility(View.GONE);
                isAddSecUserLayoutExpanded = false;
                textName.setText("");
                refreshRecyclerView();
                Shared.showToastMsg(getContext(), getString(R.string.success));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    /**
     * On failure only the keyboard is hidden. The panel and its inputs stay as they were, so the
     * user can correct them and retry.
     */
    private final Runnable registerFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.hideKeyBoard(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Syncs the local database with the server's list and, during a removal, finds the server copy
     * of the row to delete.
     */
    private final IAnonymousCallback<Void, SecondaryUserOperationDTO> getSecondaryConsumerListSuccessCallback = new IAnonymousCallback<Void, SecondaryUserOperationDTO>() {
        @Override
        public Void execute(SecondaryUserOperationDTO secondaryUserOperationDTO) {
            try {
                List<ConsumerSlave> consumerSlavesList = secondaryUserOperationDTO.viewConsumerSlaveResponse.getConsumerSlavesInfo();
                com.telrarex.liberty.online.webAPI.dto.ConsumerSlave consumerSlaveToBeDeleted = null;

                // Collects the request ids for which InsertUpdateSecondaryConsumerRequest returned
                // true. Local rows whose id is missing are deleted below, so a row whose insert
                // returned false is treated like one the server no longer has.
                List<Long> slaveRequestIdForAdd = new ArrayList<>();
                if (consumerSlavesList != null && consumerSlavesList.size() > 0) {

                    for (com.telrarex.liberty.online.webAPI.dto.ConsumerSlave consumerSlave : consumerSlavesList) {

                        //add or update each valid slave consumer with its status in the database
                        if (AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, consumerSlave, null)) {
                            slaveRequestIdForAdd.add(consumerSlave.AppRequestId);
                        }

                        //Check for the deleted consumer information
                        if (secondaryUserOperationDTO.isDeleteSlaveOperation &&
                                secondaryUserOperationDTO.secondaryConsumerInfoTable != null &&
                                secondaryUserOperationDTO.secondaryConsumerInfoTable.getPhoneNo() != null &&
                                secondaryUserOperationDTO.secondaryConsumerInfoTable.getPhoneNo().equalsIgnoreCase(consumerSlave.SlavePhoneNo) &&
                                secondaryUserOperationDTO.secondaryConsumerInfoTable.getAppRequestRegId() == consumerSlave.AppRequestId) {

                            secondaryUserOperationDTO.secondaryConsumerInfoTable.setSecondaryAppRegistrationID(consumerSlave.SlaveAppRegId);
                            consumerSlaveToBeDeleted = consumerSlave;
                        }
                    }

                    //Checking for already existing user and delete locally if not exists in the actual list
                    if (secondaryConsumerList == null) {
                        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
                    }

                    if (secondaryConsumerList != null) {
                        for (SecondaryConsumerInfoTable secondaryConsumerInfoTable : secondaryConsumerList) {
                            // For example, if the server returns ids 5 and 7 and the local rows
                            // are 5, 7 and 9, only row 9 is deleted.
                            if (!slaveRequestIdForAdd.contains(secondaryConsumerInfoTable.getAppRequestRegId())) {
                                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(secondaryConsumerInfoTable.getAppRequestRegId());
                            }
                        }
                    }
                } else {
                    // A null or empty server list removes every local secondary user of this
                    // registration.
                    AppController.DeleteAllSecondaryConsumers(selectedConsumerAppRegistrationId);
                }

                //Hit the API again for the operation
                if (secondaryUserOperationDTO.isDeleteSlaveOperation &&
                        secondaryUserOperationDTO.secondaryConsumerInfoTable != null &&
                        consumerSlaveToBeDeleted != null) {

                    // The delete request is built from the server's copy of the row, with the
                    // primary registration id taken from the local row. If the server list had no
                    // match, no request is sent and the list is simply redrawn.
                    DeleteConsumerSlaveUserRequest deleteConsumerSlaveUserRequest = new DeleteConsumerSlaveUserRequest();
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo = new com.telrarex.liberty.online.webAPI.dto.ConsumerSlave();
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.AppRequestId = consumerSlaveToBeDeleted.AppRequestId;
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.SlaveAppRegId = consumerSlaveToBeDeleted.SlaveAppRegId;
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.SlavePhoneNo = consumerSlaveToBeDeleted.SlavePhoneNo;
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.Status = consumerSlaveToBeDeleted.Status;
                    deleteConsumerSlaveUserRequest.setAppRegistrationID(secondaryUserOperationDTO.secondaryConsumerInfoTable.getPrimaryAppRegistrationID());

                    AppController.MasterDeleteSecondaryConsumer(getActivity(),
                            deleteConsumerSlaveUserRequest,
                            masterDeleteSlaveSuccessCallback,
                            masterDeleteSlaveFailureCallback);

                } else {
                    // The redraw happens here only when no delete was sent; otherwise the delete
                    // callbacks do it.
                    refreshRecyclerView();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs even after an exception, and also while a delete request may still be pending.
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * When the fetch fails, the list is drawn from whatever the local database already holds.
     */
    private final Runnable getSecondaryConsumerListFailureCallback = new Runnable() {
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
     * The same Long is used both to look up the consumer model, whose decrypted meter number is
     * the preference key removed, and as the request registration id of the local row to delete.
     * If any step throws, the later steps, including the redraw, are skipped.
     */
    private final IAnonymousCallback<Void, Long> masterDeleteSlaveSuccessCallback = new IAnonymousCallback<Void, Long>() {
        @Override
        public Void execute(Long appRegId) {
            try {
                SharedPreferenceHelper.getInstance().remove(encryption.decrypt(AppController.GetDBConsumerModel(appRegId).getMeterNo()));
                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(appRegId);
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    /**
     * A failed delete leaves the database as the earlier sync left it, and the list is redrawn
     * from it.
     */
    private final Runnable masterDeleteSlaveFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("masterDeleteSlaveFailureCallback");
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives a screen title. onCreateView sends the manage-connections title each time the
         * view is built, and onButtonPressed forwards any title it is given.
         */
        void onFragmentInteraction(String title);
    }
}
