/*
 * Shows one installation job from the shared installation history list, picked by the "position"
 * argument, and lets the installer confirm, type or scan the meter serial number, edit the
 * consumer's name, address and phones, and submit the job. onCreateView binds every view and calls
 * setupUI, which checks the index, resets the collapsible sections and calls fillDetails to copy
 * the job into the views. Pressing the install button runs processInstallationProcess, then
 * verifyAndSubmitJob, then getMeterInfo. successCallback stores the returned meter record locally
 * and calls ModifyInstallationJob with one of two callbacks. The WAN callback opens the
 * commissioning screen, while the other locks the form and, when another app started this one,
 * records the outcome in BaseSessionActivity's static fields.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * Holds a reference to the selected InstallationJob plus the bound views. It keeps no copy of the
 * job, so edits written in verifyAndSubmitJob land in the shared list entry.
 */
public class ProcessInstallationFragment extends Fragment {
    /**
     * Cleared in onDetach; onButtonPressed does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * One flag per collapsible section, each paired with its detail layout and its expand icon.
     * The toggle methods flip the flag, swap the icon between ic_up and ic_down, and show or hide
     * the layout together, so all three must change as a unit.
     */
    private boolean isGeneralInfoExpanded = false, isConsumerInfoExpanded = false, isPrePaymentInfoExpanded = false,
            isTempInfoExpanded = false, isOtherInfoExpanded = false;

    private Button buttonCancel, buttonPerformInstallation;
    private LinearLayout emptyLayout;
    private ScrollView mainContainer;
    /**
     * The rl* views are the collapsible detail layouts. cvPrePaymentInfo and cvTempConnectionInfo
     * are whole cards that fillDetails shows or hides by accounting mode and by connection mode.
     */
    private RelativeLayout rlGeneralInfo, rlConsumerInfo, rlPrepaymentInfo, rlTempConnectionInfo, rlOtherInfo, cvPrePaymentInfo, cvTempConnectionInfo;
    private ImageView  ivExpandGeneralInfo, ivExpandConsumerInfo, ivExpandPrePaymentInfo,
            ivExpandTempInfo, ivExpandOtherInfo, ivSupplyType, ivScan;
    private TextView textServicePointNumber, textSupplyType, textTariffCategory, textAccountingMode, textConnectionMode, textSanctionedLoad,
            textTempConnectionActivationTime, textTempConnectionEndTime, textTempConnectionDays, textVendAmount, textMaxCreditLimit,
            linkEditConsumerInfo, linkCancelEditConsumerInfo;

    /**
     * Index into the installation list of Shared.appInstallationHistoryResponse, read from the
     * "position" argument. The default of -1 makes setupUI show the empty layout when no argument
     * was given. The value is also passed on to the commissioning fragment.
     */
    private int position = -1;
    /**
     * Meter number from the "meter_no" argument. fillDetails uses it when the job has no meter
     * number, and asks which one to keep when both are set and differ.
     */
    private String mMeterNumber;
    private SumoEditText editMeterSerialNo, editConsumerId, editFirstName, editLastName, editHouseNumber, editAddress1, editAddress2, editAddress3, editAddress4,
            editPostalCode, editPhone1, editPhone2;
    /**
     * Points at the list entry itself, not a copy. It is set by fillDetails, or lazily by
     * cancelEditConsumerInfo.
     */
    private InstallationJob job;

    /**
     * Row id returned by InsertInstallerConsumerInfo in successCallback and handed to the
     * commissioning fragment by the WAN callback. It is set before ModifyInstallationJob is
     * called, so it is present when that callback reports success.
     */
    private Long localId;

    /**
     * Background of the enabled install button. fillDetails replaces it according to the job's
     * supply type, and the TextWatcher reads it at typing time, so it uses that replaced value.
     */
    private int themeColor = Color.parseColor("#4B8EAB"); // Default Electricity Color
    /**
     * Button background while disabled; used by the TextWatcher and after a successful submission.
     */
    private final int disabledColor = Color.parseColor("#cfd1d6");

    public ProcessInstallationFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with no arguments. Unless the caller sets a bundle with "position",
     * position stays -1 and setupUI shows only the empty layout.
     */
    public static ProcessInstallationFragment newInstance() {
        return new ProcessInstallationFragment();
    }

    /**
     * Chooses between the empty layout and the job form, then wires the consumer edit links and
     * section toggles and fills the form. Every view must already be bound, so onCreateView calls
     * it after all findViewById calls and before the TextWatcher is added.
     */
    @SuppressLint("SetTextI18n")
    private void setupUI() {
        // In mock API mode a fixed serial number is preset and the button is enabled. This runs
        // before fillDetails, so the button gets the default colour, and a job meter number, if
        // any, then overwrites the text.
        if (Constants.IS_MOCK_API) {
            editMeterSerialNo.setText("LIB5001009");
            buttonPerformInstallation.setEnabled(true);
            buttonPerformInstallation.setBackgroundColor(themeColor);
        }
        // Bounds check on position. For a list of 3 jobs, positions 0 to 2 show the form. Position
        // 3 or -1 shows the empty layout and returns before any listener is set, so the edit links
        // and toggles stay unwired.
        if (Shared.appInstallationHistoryResponse == null ||
                Shared.appInstallationHistoryResponse.getInstallationList() == null ||
                Shared.appInstallationHistoryResponse.getInstallationList().size() <= position || position < 0) {
            mainContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            mainContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // Editing unlocks the consumer fields; cancelling restores them from the job and locks
        // them again.
        linkEditConsumerInfo.setOnClickListener(view -> editConsumerInfo());

        linkCancelEditConsumerInfo.setOnClickListener(view -> cancelEditConsumerInfo(true));

        // All sections are collapsed, with their flags and icons reset first, so toggleGeneralInfo
        // then opens only the general section.
        isGeneralInfoExpanded = isConsumerInfoExpanded = isPrePaymentInfoExpanded = isTempInfoExpanded = isOtherInfoExpanded = false;
        toggleAllDetails(false);
        setExpandOnClickListeners();
        fillDetails();
        toggleGeneralInfo();
    }

    /**
     * Copies the selected job into the views and sets themeColor, which the button and the
     * TextWatcher use afterwards. The TextWatcher is not yet attached when this runs, so these
     * setText calls do not toggle the button; the meter branches therefore enable it explicitly.
     */
    private void fillDetails() {
        final InstallerAppDTO installerAppDTO = AppController.GetAppUser().getDefaultInstallerSession();
        // This is the same object as in the shared list, so later writes to job update that entry.
        job = Shared.appInstallationHistoryResponse.getInstallationList().get(position);
        if (job != null) {
            textServicePointNumber.setText(job.ServicePointNo);

            if (job.SupplyType != null) {
                textSupplyType.setText(job.SupplyType.toString());
                // Gas gets its own colour; Heat, Electricity and any other value share the
                // default. A null SupplyType leaves themeColor unchanged.
                switch (job.SupplyType) {
                    case Gas:
                        themeColor = Color.parseColor("#DEAE2A"); // Gas Color
                        break;
                    case Heat:
                    case Electricity:
                    default:
                        themeColor = Color.parseColor("#4B8EAB"); // Electricity Color;
                        break;
                }
            }

            if (job.TariffCode != null) textTariffCategory.setText(job.TariffCode);

            // Only these three supply types set an icon; any other value keeps whatever the layout
            // provides.
            if (job.SupplyType != null) switch (job.SupplyType) {
                case Electricity:
                    ivSupplyType.setImageResource(R.drawable.ic_ux_e_color);
                    break;
                case Gas:
                    ivSupplyType.setImageResource(R.drawable.ic_ux_g_color);
                    break;
                case Heat:
                    ivSupplyType.setImageResource(R.drawable.ic_heat);
                    break;
            }

            // The job's own meter number wins; the "meter_no" argument is used only when the job
            // has none. With neither, the button state is left to the layout and the TextWatcher.
            if (!Shared.isNullOrEmpty(job.MeterNo)) {
                editMeterSerialNo.setText(job.MeterNo);
                buttonPerformInstallation.setEnabled(true);
                buttonPerformInstallation.setBackgroundColor(themeColor);
            } else if (!Shared.isNullOrEmpty(mMeterNumber)) {
                editMeterSerialNo.setText(mMeterNumber);
                buttonPerformInstallation.setEnabled(true);
                buttonPerformInstallation.setBackgroundColor(themeColor);
            }

            // When both numbers are present and differ, the field shows the job's number and a
            // dialog offers a switch. The first runnable sets the argument's number and the second
            // sets the job's. They run after onCreateView has attached the TextWatcher, so either
            // choice re-evaluates the button.
            if (!Shared.isNullOrEmpty(mMeterNumber) &&
                    !Shared.isNullOrEmpty(job.MeterNo) &&
                    !job.MeterNo.equals(mMeterNumber)) {
                Shared.showAlertDialog(getContext(), getString(R.string.change_meter_number), getString(R.string.yes), getString(R.string.no), true, false,
                        () -> editMeterSerialNo.setText(mMeterNumber),
                        () -> editMeterSerialNo.setText(job.MeterNo));
            }

            // These calls only fill the consumer fields. Whether the fields can be edited is set
            // by editConsumerInfo and cancelEditConsumerInfo.
            editConsumerId.setText(job.ConsumerID);
            editFirstName.setText(job.FirstName);
            editLastName.setText(job.LastName);

            editHouseNumber.setText(job.HouseNo);
            editAddress1.setText(job.Address1);
            editAddress2.setText(job.Address2);
            editAddress3.setText(job.Address3);
            editAddress4.setText(job.Address4);
            editPostalCode.setText(job.PostCode);
            editPhone1.setText(job.Phone1);
            editPhone2.setText(job.Phone2);


            // Only Prepayment shows the prepayment card and fills its amounts, and Credit hides
            // it. Any other mode leaves the card as the layout sets it.
            if (job.AccountingMode != null) {
                textAccountingMode.setText(job.AccountingMode.toString());
                switch (job.AccountingMode) {
                    case Prepayment:
                        cvPrePaymentInfo.setVisibility(View.VISIBLE);

                        if (job.VendAmount != null) {
                            // BigDecimal.valueOf goes through Double.toString, and toPlainString
                            // drops exponent notation, so a vend amount of 1.0E7 prints as
                            // "10000000" rather than "1.0E7". This line uses the vend currency
                            // symbol, while the credit limit uses the default display symbol.
                            textVendAmount.setText(MessageFormat.format("{0} {1}", installerAppDTO.getVendDisplayCurrencySymbol(), BigDecimal.valueOf(job.VendAmount.doubleValue()).toPlainString()));
                        }

                        // A rule-based limit shows a fixed label instead of an amount.
                        // MaxCreditLimit is shown only when rule-based limits are off or unset.
                        if (job.IsRuleBasedMonetaryLimits != null && job.IsRuleBasedMonetaryLimits) {
                            textMaxCreditLimit.setText(getString(R.string.installation_job_ecl_mcl_type));
                        } else if (job.MaxCreditLimit != null) {
                            textMaxCreditLimit.setText(MessageFormat.format("{0} {1}", installerAppDTO.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(job.MaxCreditLimit.doubleValue()).toPlainString()));
                        }
                        break;
                    case Credit:
                        cvPrePaymentInfo.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            if (job.ConnectionMode != null) {
                textConnectionMode.setText(job.ConnectionMode.toString());
                switch (job.ConnectionMode) {
                    case Temporary:
                        cvTempConnectionInfo.setVisibility(View.VISIBLE);

                        // Days are shown only when both dates exist and the count from DateUtil is
                        // zero or more; a negative count leaves the field unchanged.
                        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                        if (job.TempConnectionStartDate != null && job.TempConnectionEndDate != null) {
                            int days = DateUtil.daysBetweenTwoDates(job.TempConnectionStartDate, job.TempConnectionEndDate);
                            if (days >= 0)
                                textTempConnectionDays.setText(String.format(Locale.ENGLISH, "%d", days));
                        }

                        if (job.TempConnectionStartDate != null) {
                            // Both times are formatted with the supplier's date-time format from
                            // the default installer session.
                            textTempConnectionActivationTime.setText(Utils.formatDateTime(job.TempConnectionStartDate, installerAppDTO.supplierDateTimeFormat));
                        }

                        if (job.TempConnectionEndDate != null) {
                            textTempConnectionEndTime.setText(Utils.formatDateTime(job.TempConnectionEndDate, installerAppDTO.supplierDateTimeFormat));
                        }

                        break;
                    case Permanent:
                        cvTempConnectionInfo.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            if (job.SanctionedLoad != null) {
                // Locale.ENGLISH gives two decimals with a dot separator, so a load of 7.5 shows
                // as "7.50".
                textSanctionedLoad.setText(String.format(Locale.ENGLISH, "%.2f", job.SanctionedLoad));
            }
        }
    }

    /**
     * Wires each expand icon to its section's toggle. setupUI calls this after resetting all flags
     * to false, so the first tap on any icon opens its section.
     */
    private void setExpandOnClickListeners() {
        ivExpandGeneralInfo.setOnClickListener(view -> {
            toggleGeneralInfo();
        });

        ivExpandConsumerInfo.setOnClickListener(view -> {
            toggleConsumerInfo();
        });

        ivExpandPrePaymentInfo.setOnClickListener(view -> {
            togglePrePaymentInfo();
        });

        ivExpandTempInfo.setOnClickListener(view -> {
            toggleTempInfo();
        });

        ivExpandOtherInfo.setOnClickListener(view -> {
            toggleOtherInfo();
        });
    }

    /**
     * With false, every section is collapsed and every icon reset to ic_down, but the expanded
     * flags are not touched, so callers must clear them too, as setupUI does. With true, the
     * layouts are shown and the icons and flags are left as they are.
     */
    private void toggleAllDetails(boolean show) {
        if (show) {
            rlGeneralInfo.setVisibility(View.VISIBLE);
            rlConsumerInfo.setVisibility(View.VISIBLE);
            rlPrepaymentInfo.setVisibility(View.VISIBLE);
            rlTempConnectionInfo.setVisibility(View.VISIBLE);
            rlOtherInfo.setVisibility(View.VISIBLE);
        } else {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_down);
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_down);
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_down);
            ivExpandTempInfo.setImageResource(R.drawable.ic_down);
            ivExpandOtherInfo.setImageResource(R.drawable.ic_down);

            rlGeneralInfo.setVisibility(View.GONE);
            rlConsumerInfo.setVisibility(View.GONE);
            rlPrepaymentInfo.setVisibility(View.GONE);
            rlTempConnectionInfo.setVisibility(View.GONE);
            rlOtherInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the flag and sets the icon and visibility to match: ic_up and VISIBLE when opening,
     * ic_down and GONE when closing. The four methods that follow do the same for their own
     * sections.
     */
    private void toggleGeneralInfo() {
        if (isGeneralInfoExpanded) {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_down);
            isGeneralInfoExpanded = false;
            rlGeneralInfo.setVisibility(View.GONE);
        } else {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_up);
            isGeneralInfoExpanded = true;
            rlGeneralInfo.setVisibility(View.VISIBLE);
        }
    }

    private void toggleConsumerInfo() {
        if (isConsumerInfoExpanded) {
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_down);
            isConsumerInfoExpanded = false;
            rlConsumerInfo.setVisibility(View.GONE);
        } else {
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_up);
            isConsumerInfoExpanded = true;
            rlConsumerInfo.setVisibility(View.VISIBLE);
        }
    }

    private void togglePrePaymentInfo() {
        if (isPrePaymentInfoExpanded) {
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_down);
            isPrePaymentInfoExpanded = false;
            rlPrepaymentInfo.setVisibility(View.GONE);
        } else {
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_up);
            isPrePaymentInfoExpanded = true;
            rlPrepaymentInfo.setVisibility(View.VISIBLE);
        }
    }

    private void toggleTempInfo() {
        if (isTempInfoExpanded) {
            ivExpandTempInfo.setImageResource(R.drawable.ic_down);
            isTempInfoExpanded = false;
            rlTempConnectionInfo.setVisibility(View.GONE);
        } else {
            ivExpandTempInfo.setImageResource(R.drawable.ic_up);
            isTempInfoExpanded = true;
            rlTempConnectionInfo.setVisibility(View.VISIBLE);
        }
    }

    private void toggleOtherInfo() {
        if (isOtherInfoExpanded) {
            ivExpandOtherInfo.setImageResource(R.drawable.ic_down);
            isOtherInfoExpanded = false;
            rlOtherInfo.setVisibility(View.GONE);
        } else {
            ivExpandOtherInfo.setImageResource(R.drawable.ic_up);
            isOtherInfoExpanded = true;
            rlOtherInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlocks the name, address and phone fields. The consumer id field is not included and keeps
     * its state.
     */
    private void editConsumerInfo() {
        editFirstName.setEnabled(true);
        editLastName.setEnabled(true);
        editHouseNumber.setEnabled(true);
        editAddress1.setEnabled(true);
        editAddress2.setEnabled(true);
        editAddress3.setEnabled(true);
        editAddress4.setEnabled(true);
        editPostalCode.setEnabled(true);
        editPhone1.setEnabled(true);
        editPhone2.setEnabled(true);
    }

    /**
     * Locks the consumer fields again. With restoreValues true it first copies the job's values
     * back over the edits. The success callback passes false so the submitted values stay visible.
     * The lazy lookup of job is reached only through listeners that setupUI installs after its
     * position check, or after a successful submission.
     */
    private void cancelEditConsumerInfo(boolean restoreValues) {
        if (job == null) {
            job = Shared.appInstallationHistoryResponse.getInstallationList().get(position);
        }

        if (job != null && restoreValues) {
            editFirstName.setText(job.FirstName);
            editLastName.setText(job.LastName);
            editAddress1.setText(job.Address1);
            editAddress2.setText(job.Address2);
            editAddress3.setText(job.Address3);
            editAddress4.setText(job.Address4);
            editPostalCode.setText(job.PostCode);
            editPhone1.setText(job.Phone1);
            editPhone2.setText(job.Phone2);
        }
        editFirstName.setEnabled(false);
        editLastName.setEnabled(false);
        editHouseNumber.setEnabled(false);
        editAddress1.setEnabled(false);
        editAddress2.setEnabled(false);
        editAddress3.setEnabled(false);
        editAddress4.setEnabled(false);
        editPostalCode.setEnabled(false);
        editPhone1.setEnabled(false);
        editPhone2.setEnabled(false);
    }

    /**
     * Receives the barcode scanner's result. A scanned value replaces the serial number text and
     * fires the TextWatcher, so a result of more than four characters enables the install button.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult qrResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (qrResult.getContents() != null) {
            try {
                editMeterSerialNo.setText(qrResult.getContents());
            } catch (Exception e) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidQR));
            }
        }
    }

    /**
     * Builds the scan intent from IntentIntegrator with a prompt, a 1000 by 600 scan area and a
     * locked orientation, then starts it for a result. Any failure is logged and reported with a
     * generic alert.
     */
    private void scanMeterSerialNumber() {
        try {
            // Scan Meter
            Intent intent = new IntentIntegrator(getActivity()).createScanIntent();

            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 600);
            intent.putExtra("ORIENTATION_LOCKED", true);

            // parseActivityResult only recognises results returned under
            // IntentIntegrator.REQUEST_CODE.
            startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Checks the camera permission first. When it is missing, this call only makes the permission
     * request with code 1 and starts no scan; when it is granted, the scan starts at once.
     * Exceptions here are swallowed.
     */
    private void startScanActivity() {
        final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};
        try {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(REQUIRED_PERMISSIONS, 1);
            } else {
                scanMeterSerialNumber();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks for confirmation. The dialog gets one runnable, which replaces this fragment with the
     * search screen without adding to the back stack, and null for the other choice.
     */
    private void cancelInstallationProcess() {
        Shared.showAlertDialog(getContext(), getString(R.string.confirmCancelInstallation), getString(R.string.yes), getString(R.string.no),
                true, false, new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.installer_container, SearchInstallationFragment.newInstance());
                        fragmentTransaction.commit();
                    }
                }, null);

    }

    /**
     * An empty field stops here with an alert. Any non-empty text, even one shorter than the five
     * characters the TextWatcher needs, goes on to verifyAndSubmitJob.
     */
    private void processInstallationProcess() {
        if (editMeterSerialNo.getText().toString().isEmpty()) {
            Shared.showAlertDialog(getContext(), getString(R.string.enterMeterNo));
            return;
        }

        verifyAndSubmitJob(editMeterSerialNo.getText().toString());
    }

    /**
     * When validateInput returns true, writes the meter number and the edited consumer fields into
     * job, then requests meter information for the job's supply type. The job itself is sent to
     * the server only later, from successCallback.
     */
    private void verifyAndSubmitJob(String meterNo) {
        if (validateInput()) {
            // This writes into the same InstallationJob object held in
            // Shared.appInstallationHistoryResponse. The shared entry therefore carries the new
            // meter number and consumer fields even if the meter lookup that follows fails.
            job.MeterNo = meterNo;
            job.FirstName = editFirstName.getText().toString();
            job.LastName = editLastName.getText().toString();
            job.HouseNo = editHouseNumber.getText().toString();
            job.Address1 = editAddress1.getText().toString();
            job.Address2 = editAddress2.getText().toString();
            job.Address3 = editAddress3.getText().toString();
            job.Address4 = editAddress4.getText().toString();
            job.PostCode = editPostalCode.getText().toString();
            job.Phone1 = editPhone1.getText().toString();
            job.Phone2 = editPhone2.getText().toString();
            getMeterInfo(meterNo, job.SupplyType);
        }
    }

    /**
     * Reads the arguments, binds every view, fills the form through setupUI, then attaches the
     * scan, text and button listeners. The TextWatcher is added after setupUI, so the text set
     * while filling the form does not trigger it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_process_installation, container, false);

        // Without arguments, position stays -1 and mMeterNumber stays null, which leads to the
        // empty layout.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            mMeterNumber = getArguments().getString("meter_no");
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        mainContainer = (ScrollView) view.findViewById(R.id.process_installation_container);
        cvPrePaymentInfo = view.findViewById(R.id.card_view_pre_payment_info);
        cvTempConnectionInfo = view.findViewById(R.id.card_view_temp_connection_info);
        ivScan = (ImageView) view.findViewById(R.id.iv_meter_scan);
        editMeterSerialNo = (SumoEditText) view.findViewById(R.id.input_serial_no);

        ivExpandGeneralInfo = (ImageView) view.findViewById(R.id.btn_general_info_expand);
        ivExpandConsumerInfo = (ImageView) view.findViewById(R.id.btn_consumer_info_expand);
        ivExpandPrePaymentInfo = (ImageView) view.findViewById(R.id.btn_pre_payment_info_expand);
        ivExpandTempInfo = (ImageView) view.findViewById(R.id.btn_temp_info_expand);
        ivExpandOtherInfo = (ImageView) view.findViewById(R.id.btn_other_info_expand);

        rlGeneralInfo = (RelativeLayout) view.findViewById(R.id.general_info_detail_layout);
        rlConsumerInfo = (RelativeLayout) view.findViewById(R.id.consumer_info_detail_layout);
        rlPrepaymentInfo = (RelativeLayout) view.findViewById(R.id.pre_payment_info_detail_layout);
        rlTempConnectionInfo = (RelativeLayout) view.findViewById(R.id.temp_info_detail_layout);
        rlOtherInfo = (RelativeLayout) view.findViewById(R.id.other_info_detail_layout);

        textSupplyType = (TextView) view.findViewById(R.id.text_supply_type);
        textServicePointNumber = (TextView) view.findViewById(R.id.text_service_point_no);
        textTariffCategory = (TextView) view.findViewById(R.id.text_tariff_description);
        textAccountingMode = (TextView) view.findViewById(R.id.text_accounting_mode);
        textConnectionMode = (TextView) view.findViewById(R.id.text_connection_mode);

        ivSupplyType = (ImageView) view.findViewById(R.id.iv_supply_type);

        linkEditConsumerInfo = (TextView) view.findViewById(R.id.link_edit_consumer_info);
        linkCancelEditConsumerInfo = (TextView) view.findViewById(R.id.link_cancel_edit_consumer_info);

        editConsumerId = (SumoEditText) view.findViewById(R.id.input_consumer_id);
        editFirstName = (SumoEditText) view.findViewById(R.id.input_first_name);
        editLastName = (SumoEditText) view.findViewById(R.id.input_last_name);
        editHouseNumber = (SumoEditText) view.findViewById(R.id.input_house_no);
        editAddress1 = (SumoEditText) view.findViewById(R.id.input_address1);
        editAddress2 = (SumoEditText) view.findViewById(R.id.input_address2);
        editAddress3 = (SumoEditText) view.findViewById(R.id.input_address3);
        editAddress4 = (SumoEditText) view.findViewById(R.id.input_address4);
        editPostalCode = (SumoEditText) view.findViewById(R.id.input_postal_code);
        editPhone1 = (SumoEditText) view.findViewById(R.id.input_phone1);
        editPhone2 = (SumoEditText) view.findViewById(R.id.input_phone2);

        textVendAmount = (TextView) view.findViewById(R.id.text_vend_amount);
        textMaxCreditLimit = (TextView) view.findViewById(R.id.text_max_credit_limit);
        textTempConnectionDays = (TextView) view.findViewById(R.id.text_temp_connection_days);
        textTempConnectionActivationTime = (TextView) view.findViewById(R.id.text_temp_connection_activation_time);
        textTempConnectionEndTime = (TextView) view.findViewById(R.id.text_temp_connection_end_time);

        textSanctionedLoad = (TextView) view.findViewById(R.id.text_sanctioned_load);

        buttonPerformInstallation = (Button) view.findViewById(R.id.btn_perform_installation);
        buttonCancel = (Button) view.findViewById(R.id.btn_cancel_installation);

        setupUI();

        ivScan.setOnClickListener(view1 -> startScanActivity());

        // Enables the install button only when the serial number has more than four characters.
        // "ABCD" disables it with the grey colour; "ABCDE" enables it with themeColor.
        editMeterSerialNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 4) {
                    buttonPerformInstallation.setEnabled(true);
                    buttonPerformInstallation.setBackgroundColor(themeColor);
                } else {
                    buttonPerformInstallation.setEnabled(false);
                    buttonPerformInstallation.setBackgroundColor(disabledColor);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        buttonPerformInstallation.setOnClickListener(view12 -> processInstallationProcess());

        buttonCancel.setOnClickListener(view13 -> cancelInstallationProcess());

        return view;
    }

    private boolean validateInput() {
        boolean valid = true;
        return valid;
    }

    /**
     * Handles the server's answer to the non-WAN ModifyInstallationJob call. A null code does
     * nothing, and exceptions inside are only logged.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(ApiEnums.ReturnCodes returnCode) {
            if (returnCode != null) {
                try {
                    switch (returnCode) {
                        case Success:
                            // After success every control on the form is disabled, including meter
                            // entry, scan, the edit links and cancel, so none of them can start
                            // another submission or a cancellation.
                            buttonPerformInstallation.setEnabled(false);
                            buttonPerformInstallation.setBackgroundColor(disabledColor);
                            buttonCancel.setEnabled(false);

                            linkEditConsumerInfo.setEnabled(false);
                            linkCancelEditConsumerInfo.setEnabled(false);
                            editMeterSerialNo.setEnabled(false);
                            ivScan.setEnabled(false);
                            cancelEditConsumerInfo(false);

                            // When another app started this one, the outcome, the job id and the
                            // message are left in BaseSessionActivity's static fields for that app
                            // to read.
                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                if(job != null) {
                                    BaseSessionActivity.gJobId = job.JobID;
                                }
                                BaseSessionActivity.gMessage = getString(R.string.installation_job_success);
                            }

                            Shared.showAlertDialog(getContext(), getString(R.string.installation_job_success));

                            return null;
                        // This uses break, not return, so the account is marked expired and then
                        // the generic status-code message below is shown.
                        case Authentication_User_AC_Expired:
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                            break;
                        case Authentication_User_Not_Authentic:
                            // Passed to the alert as its callback: it removes the installer
                            // sessions for the active registration and opens the installer
                            // dashboard.
                            final Runnable callback = () -> {
                                // Delete the active and all the installer sessions
                                AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                // Redirect to home screen.
                                startActivity(new Intent(getContext(), InstallerDashboardActivity.class));
                            };

                            if (BaseSessionActivity.isCalledFromAnotherApp) {
                                BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                                BaseSessionActivity.gMessage = getString(R.string.error_user_not_authentic);
                            }

                            Shared.showAlertDialog(getContext(), getString(R.string.error_user_not_authentic), callback);
                            return null;
                    }

                    // Any code not returned above, including the expired-account case, ends here
                    // with the text looked up for that code.
                    String message = Shared.getDescriptionByXStatusCode(getContext(), returnCode.getValue());

                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                        Timber.v("JOB_STATUS : %s", ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                        BaseSessionActivity.gMessage = message;
                    }

                    Shared.showAlertDialog(getContext(), message);
                } catch (Exception ex) {
                    Timber.e(ex, "modifyInstallationJobCallback");
                }
            }

            return null;
        }
    };


    /**
     * Handles the answer to the WAN ModifyInstallationJob call. Unlike the other callback it
     * writes no BaseSessionActivity status fields, and on success it opens the commissioning
     * screen instead of locking the form.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyWanInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(ApiEnums.ReturnCodes returnCode) {
            if (returnCode != null) {
                try {
                    switch (returnCode) {
                        case Success:
                            // localId was set in successCallback before ModifyInstallationJob was
                            // called, and job was set by fillDetails.
                            navigateToCommissioningFragment(localId, job.ServicePointNo);
                            return null;
                        case Authentication_User_AC_Expired:
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                            break;
                        case Authentication_User_Not_Authentic:
                            final Runnable callback = () -> {
                                // Delete the active and all the installer sessions
                                AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                // Redirect to home screen.
                                startActivity(new Intent(getContext(), InstallerDashboardActivity.class));
                            };

                            Shared.showAlertDialog(getContext(), getString(R.string.error_user_not_authentic), callback);
                            return null;
                    }

                    String message = Shared.getDescriptionByXStatusCode(getContext(), returnCode.getValue());

                    Shared.showAlertDialog(getContext(), message);
                } catch (Exception ex) {
                    Timber.e(ex, "modifyWanInstallationJobCallback");
                }
            }

            return null;
        }
    };

    /**
     * Builds the meter-info request from the meter number, supply type, active registration id and
     * logged-in phone number, and sends it with successCallback and failureCallback.
     */
    private void getMeterInfo(String meterNo, ApiEnums.SupplyType supplyType) {
        try {
            AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
            appMeterInfoRequest.MeterNo = meterNo;
            appMeterInfoRequest.SupplyType = supplyType;
            appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
            appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);

            AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, successCallback, failureCallback);
        } catch (Exception ex) {
            Timber.e(ex);

            // Only an exception whose message is exactly "Invalid request" is shown to the user;
            // every other exception is only logged.
            if (Objects.equals(ex.getMessage(), "Invalid request")) {
                Shared.showToastMsg(getActivity(), "Invalid request");
            }
        }
    }

    /**
     * Handles the meter-info reply. On Success it saves a consumer record, then takes either the
     * WAN path or the direct job update. On any other code, or a null reply, it stores a message
     * in BaseSessionActivity.gMessage and shows it. Exceptions are printed, and the progress
     * handling below still runs.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        // One Encryption instance belongs to this callback object and is reused for every reply.
        Encryption encryption = new Encryption();
        @Override
        public Void execute(AppMeterInfoResponse response) {
            try {
               if(response != null) {
                   if (response.getReturnCode() != null) {
                       Timber.v("get meter info Success callback : %s", response.getReturnCode().toString());
                       if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                           InstallerConsumerInfoTable installerConsumerInfoTable = new InstallerConsumerInfoTable();
                           installerConsumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                           installerConsumerInfoTable.setMeterNo(response.MeterNo);
                           installerConsumerInfoTable.setMeterProtocol(response.MeterProtocol.getValue());
                           installerConsumerInfoTable.setSupplyType(response.SupplyType.getValue());
                           // The service point number and the BLE keys are stored encrypted. Empty
                           // or missing BLE keys are stored as null instead of being encrypted.
                           installerConsumerInfoTable.setServicePointNumber(encryption.encrypt(response.ServicePointNo));
                           installerConsumerInfoTable.setBleKey(Shared.isNullOrEmpty(response.BLEKeys) ? null : encryption.encrypt(response.BLEKeys));
                           installerConsumerInfoTable.setMeterStatus(response.MeterStatus.getValue());

                           // A missing Bluetooth protocol is stored as None, whereas a missing WAN
                           // status leaves that field unset.
                           if (response.BluetoothProtocol != null) {
                               installerConsumerInfoTable.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                           } else {
                               installerConsumerInfoTable.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                           }

                           if(response.WanStatus != null){
                               Timber.v("WAN STATUS : %s", response.WanStatus.name());
                               installerConsumerInfoTable.setWanStatus(response.WanStatus.getValue());
                           }

                           installerConsumerInfoTable.setIsMeterInfoCalled(true);
                           // Inserts the record and keeps its id for the commissioning screen.
                           localId = AppController.InsertInstallerConsumerInfo(installerConsumerInfoTable, true);

                           // The WAN path needs BLE keys and GPS; only then is the job sent with
                           // the WAN callback and the true flag. Each early stop dismisses the
                           // progress message itself, because the code after the try skips that
                           // step when the status is WanAvailable.
                           if(response.WanStatus == ApiEnums.WanStatus.WanAvailable){
                               if(!Shared.isNullOrEmpty(response.BLEKeys)){
                                   // Casts the host to InstallerDashboardActivity, so this
                                   // fragment must be hosted there. A cast failure lands in the
                                   // catch below.
                                   if(((InstallerDashboardActivity) getActivity()).startGPS()){
                                       Timber.v("WAN STATUS Calling ModifyInstallationJob to update Installer Details : ");
                                       AppController.ModifyInstallationJob(getActivity(), job, modifyWanInstallationJobCallback, true, null);
                                   }else{
                                       Shared.dismissProgressMessage(getContext());
                                       Shared.showAlertDialog(getContext(), "Please enable GPS before processing.");
                                   }
                               }else{
                                   Shared.dismissProgressMessage(getContext());
                                   BaseSessionActivity.gMessage = getString(R.string.error_commissioning_ble_key_na);
                                   Shared.showAlertDialog(getContext(), BaseSessionActivity.gMessage);
                               }
                           } else {
                               // Any other WAN status sends the job with the non-WAN callback and
                               // the false flag.
                               AppController.ModifyInstallationJob(getActivity(), job, modifyInstallationJobCallback, false, null);
                           }
                       } else {
                           // A non-success return code is turned into text from its value. A reply
                           // with no return code, handled below, uses its XStatusCode instead.
                           BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());
                           Shared.showAlertDialog(getContext(), BaseSessionActivity.gMessage);
                       }
                   } else {
                       BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode);
                       Shared.showAlertDialog(getContext(), BaseSessionActivity.gMessage);
                   }
               } else {
                   BaseSessionActivity.gMessage = getString(R.string.fetch_metre_info_error);
                   Shared.showAlertDialog(getContext(), BaseSessionActivity.gMessage);
               }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The progress message is left up here when WanStatus is WanAvailable. That path
            // dismisses it itself if it stops early, and otherwise goes on to ModifyInstallationJob
            // and then navigates. It is dismissed for every other
            // response, and for a null response.
            if(response != null) {
                if (response.WanStatus != ApiEnums.WanStatus.WanAvailable) {
                    Shared.hideKeyBoard(getContext());
                    Shared.dismissProgressMessage(getContext());
                }
            } else {
                Shared.hideKeyBoard(getContext());
                Shared.dismissProgressMessage(getContext());
            }

            return null;
        }
    };

    /**
     * Dismisses the progress message when the meter-info call fails; no alert is shown.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
            }
        }
    };

    /**
     * Replaces this fragment with the commissioning screen for the saved record, service point and
     * position. Unlike cancelInstallationProcess, it adds the change to the back stack, so Back
     * returns here.
     */
    private void navigateToCommissioningFragment(Long id, String servicePointNo){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.installer_container, InstallerCommissioningFragment.newInstance(id, servicePointNo, position), "dialog")
                .addToBackStack("installer_b")
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Forwards a Uri to the listener when one is set; otherwise does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Drops the listener so it is not held after the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by hosts that want to receive interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
