/*
 * Shows one installation job from the shared installation history, chosen by the position
 * argument, and lets the installer enter or scan a meter serial number, edit the consumer fields
 * if needed, and submit the job. onCreateView binds the views and runs setupUI, which fills the
 * screen from the job through fillDetails; only after that does it wire the meter text watcher and
 * the buttons. Submitting copies the form into job and asks the server for meter info. The reply
 * is stored locally as a consumer info row whose id goes into localId, and then
 * ModifyInstallationJob is called. Depending on the meter's WAN status, the result reaches one of
 * two callbacks: one locks the form and reports the outcome, the other opens the commissioning
 * fragment. Outcomes for a calling external app are written into static fields of
 * BaseSessionActivity.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.InstallerDashboardActivity;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.ExternalAppEnums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.telrarex.liberty.online.webAPI.dto.InstallationJob;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * The fragment keeps the current job and every view reference in fields. The three callback fields
 * further down are created with the fragment and read job and localId when a server reply arrives.
 * Those fields must therefore be set before the request whose reply uses them is sent.
 */
public class ProcessInstallationFragment extends Fragment {

    private TextView textSupplyType;
    private TextView textTariffCategory;
    private TextView textServicePointNumber;
    private TextView textAccountingMode;
    private TextView textConnectionMode;
    private ImageView ivSupplyType;
    private SumoEditText editConsumerId;
    private SumoEditText editFirstName;
    private SumoEditText editLastName;
    private SumoEditText editHouseNumber;
    private SumoEditText editAddress1;
    private SumoEditText editAddress2;
    private SumoEditText editAddress3;
    private SumoEditText editAddress4;
    private SumoEditText editPostalCode;
    private SumoEditText editPhone1;
    private SumoEditText editPhone2;
    private TextView textSanctionedLoad;
    private TextView textTempConnectionDays;
    private TextView textTempConnectionActivationTime;
    private TextView textTempConnectionEndTime;
    private TextView textVendAmount;
    private TextView textMaxCreditLimit;
    private SumoEditText editMeterSerialNo;
    private ImageView ivScan;
    private TextView linkEditConsumerInfo;
    private TextView linkCancelEditConsumerInfo;
    private Button buttonPerformInstallation;
    private Button buttonCancel;
    private ImageView ivExpandGeneralInfo;
    private ImageView ivExpandConsumerInfo;
    private ImageView ivExpandPrePaymentInfo;
    private ImageView ivExpandTempInfo;
    private ImageView ivExpandOtherInfo;
    private RelativeLayout rlGeneralInfo;
    private RelativeLayout rlConsumerInfo;
    private RelativeLayout rlPrepaymentInfo;
    private RelativeLayout rlTempConnectionInfo;
    private RelativeLayout rlOtherInfo;
    /**
     * Each flag records whether its detail layout is shown. The toggle methods change the flag,
     * the layout visibility and the arrow icon together, so code that sets a layout's visibility
     * directly must also set the matching flag, or the next tap does the opposite of what the user
     * sees.
     */
    private boolean isGeneralInfoExpanded = false;
    private boolean isConsumerInfoExpanded = false;
    private boolean isPrePaymentInfoExpanded = false;
    private boolean isTempInfoExpanded = false;
    private boolean isOtherInfoExpanded = false;
    /**
     * These two cards are shown or hidden as a whole by fillDetails, based on the job's accounting
     * and connection modes. They are separate from the rl detail layouts, which only the expand
     * toggles open and close.
     */
    private RelativeLayout cvPrePaymentInfo;
    private RelativeLayout cvTempConnectionInfo;
    /**
     * This is the list element at position itself, assigned by a cast and not copied.
     * verifyAndSubmitJob writes the form values into it, which also changes that entry in
     * Shared.appInstallationHistoryResponse.
     */
    private InstallationJob job;
    private ScrollView mainContainer;
    private LinearLayout emptyLayout;
    /**
     * Index into the shared installation list, read from the "position" argument. It stays -1 when
     * no arguments are given. setupUI treats any value outside the list as no job: with a list of
     * 3, both -1 and 3 show the empty layout.
     */
    private int position = -1;
    /**
     * Meter number from the "meter_no" argument. fillDetails uses it when the job has no meter
     * number, and offers it as a replacement when the job's number differs.
     */
    private String mMeterNumber;

    /**
     * Colour for the enabled perform button. fillDetails replaces it for Gas jobs before painting
     * the button, and the meter text watcher reads it later, so the supply type's colour is kept
     * for the whole life of the screen.
     */
    private int themeColor = Color.parseColor("#4B8EAB");
    private final int disabledColor = Color.parseColor("#cfd1d6");
    /**
     * Row id returned by InsertInstallerConsumerInfo in successCallback.
     * modifyWanInstallationJobCallback passes it on to the commissioning fragment, so it is only
     * meaningful after a successful meter info lookup.
     */
    private Long localId;

    /**
     * Locks the ten editable consumer fields again. The consumer ID field is not among them and is
     * never unlocked. When changeInfo is true, it first restores the values from job, which
     * discards anything typed since editing began. When changeInfo is false, the current text
     * stays in the fields.
     */
    private void cancelEditConsumerInfo(boolean changeInfo) {
        if (job == null) {
            // If fillDetails has not run, job is reloaded from the shared list. This has no bounds
            // check of its own and relies on position already having passed the check in setupUI.
            job = (InstallationJob) Shared.appInstallationHistoryResponse.getInstallationList().get(position);
        }

        // The success callback passes false, so the submitted values stay visible. Those values
        // already match job, because verifyAndSubmitJob wrote them into it.
        if (job != null && changeInfo) {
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

    private void cancelInstallationProcess() {
        // Asks for confirmation first. Only the yes action returns to the search screen; the no
        // action is null, so the dialog simply closes.
        Shared.showAlertDialog(getContext(), getString(R.string.confirmCancelInstallation), getString(R.string.yes), getString(R.string.no),
                true, false, new Runnable() {
                            @Override
                            public void run() {
                                FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                // Unlike navigateToCommissioningFragment, this transaction is not
                                // added to the back stack, so the search fragment replaces this
                                // screen outright.
                                transaction.replace(R.id.installer_container, SearchInstallationFragment.newInstance());
                                transaction.commit();
                            }
                        },
                null);
    }

    /**
     * Unlocks the same ten fields that cancelEditConsumerInfo locks. Nothing is saved here; the
     * edited text only reaches job when the installation is submitted.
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
     * Loads job from the shared list at position and writes its values into the views. It also
     * decides which cards are visible, the theme colour and the initial meter number. It assumes
     * setupUI has already checked that position is inside the list.
     */
    private void fillDetails() {
        // The default installer session supplies the currency symbols for prepayment amounts and
        // the date-time format for temporary connection times.
        InstallerAppDTO defaultInstaller = AppController.GetAppUser().getDefaultInstallerSession();
        job = (InstallationJob) Shared.appInstallationHistoryResponse.getInstallationList().get(position);
        if (job != null) {
            textServicePointNumber.setText(job.ServicePointNo);
            Enum supplyType = job.SupplyType;
            if (supplyType != null) {
                textSupplyType.setText(supplyType.toString());
                String themeColorHex = "#4B8EAB";
                // Only Gas changes the colour. Every other supply type keeps the default hex value
                // set just above.
                switch (job.SupplyType) {
                    case Gas:
                        themeColorHex = "#DEAE2A";
                    default:
                }
                // The colour is set here, before any of the button painting below, so the perform
                // button always gets the colour of this job's supply type.
                themeColor = Color.parseColor(themeColorHex);
            }
            String tariffCode = job.TariffCode;
            if (tariffCode != null) {
                textTariffCategory.setText(tariffCode);
            }
            // A null SupplyType leaves the layout's default image in place.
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
                default:
                    break;
            }
            // The job's own meter number takes priority over the argument. The button is enabled
            // here explicitly because the text watcher is not attached until after setupUI has
            // returned.
            if (!Shared.isNullOrEmpty(job.MeterNo)) {
                editMeterSerialNo.setText(job.MeterNo);
                buttonPerformInstallation.setEnabled(true);
                buttonPerformInstallation.setBackgroundColor(themeColor);
            } else if (!Shared.isNullOrEmpty(mMeterNumber)) {
                editMeterSerialNo.setText(mMeterNumber);
                buttonPerformInstallation.setEnabled(true);
                buttonPerformInstallation.setBackgroundColor(themeColor);
            }
            // If both numbers exist and differ, the job's number is shown first and a dialog
            // offers to replace it. Yes puts the argument's number in the field, no puts the job's
            // number back. The text watcher is attached by the time either action runs, so these
            // later setText calls do update the button state.
            if (!Shared.isNullOrEmpty(mMeterNumber) && !Shared.isNullOrEmpty(job.MeterNo) && !job.MeterNo.equals(mMeterNumber))
                Shared.showAlertDialog(getContext(), getString(R.string.change_meter_number), getString(R.string.yes), getString(R.string.no),
                        true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        editMeterSerialNo.setText(mMeterNumber);
                                    }
                                },
                        new Runnable() {
                            @Override
                            public void run() {
                                editMeterSerialNo.setText(job.MeterNo);
                            }
                        });

            // All consumer fields are overwritten from job, including the read-only consumer ID. A
            // null value from the job simply leaves that field empty.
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

            Enum accountingMode = job.AccountingMode;
            if (accountingMode != null) {
                textAccountingMode.setText(accountingMode.toString());
                // Credit hides the prepayment card and Prepayment shows it and fills it. Any other
                // mode leaves the card as the layout defines it.
                switch (job.AccountingMode) {
                    case Credit:
                        cvPrePaymentInfo.setVisibility(View.GONE);
                        break;
                    case Prepayment:
                        cvPrePaymentInfo.setVisibility(View.VISIBLE);
                        if (job.VendAmount != null) {
                            // toPlainString avoids exponent notation. For example, 1.0E7 is shown
                            // as 10000000 and 25.5 as 25.5. The result is passed to MessageFormat
                            // as a String, so it is not reformatted for the locale. The output is
                            // the symbol, a space, then the amount.
                            textVendAmount.setText(MessageFormat.format("{0} {1}", defaultInstaller.getVendDisplayCurrencySymbol(),
                                    BigDecimal.valueOf(job.VendAmount.doubleValue()).toPlainString()));
                        }
                        // With rule-based limits a fixed label is shown instead of an amount, and
                        // MaxCreditLimit is ignored even if it is set.
                        if (job.IsRuleBasedMonetaryLimits != null && job.IsRuleBasedMonetaryLimits) {
                            textMaxCreditLimit.setText(getString(R.string.installation_job_ecl_mcl_type));
                        } else if (job.MaxCreditLimit != null) {
                            textMaxCreditLimit.setText(MessageFormat.format("{0} {1}",
                                    defaultInstaller.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(job.MaxCreditLimit.doubleValue()).toPlainString()));
                        }
                        break;
                    default:
                        break;
                }
            }
            Enum connectionMode = job.ConnectionMode;
            if (connectionMode != null) {
                textConnectionMode.setText(connectionMode.toString());
                // Permanent hides the temporary connection card. Temporary shows it and fills in
                // the day count and the start and end times, each only when the dates it needs are
                // present.
                switch (job.ConnectionMode) {
                    case Permanent:
                        cvTempConnectionInfo.setVisibility(View.GONE);
                        break;
                    case Temporary:
                        cvTempConnectionInfo.setVisibility(View.VISIBLE);
                        if (job.TempConnectionStartDate != null && job.TempConnectionEndDate != null) {
                            int numberOfDays = DateUtil.daysBetweenTwoDates(job.TempConnectionStartDate, job.TempConnectionEndDate);
                            // A negative day count, for example when the end date is before the
                            // start date, leaves the days text as the layout defines it.
                            if (numberOfDays >= 0) {
                                textTempConnectionDays.setText(String.format(Locale.ENGLISH, "%d", numberOfDays));
                            }
                        }
                        if (job.TempConnectionStartDate != null) {
                            // Both times are formatted with the installer's supplier date-time
                            // format, so they follow that format and not the device's.
                            String strActivationTime = Utils.formatDateTime(job.TempConnectionStartDate, Objects.requireNonNull(defaultInstaller).supplierDateTimeFormat);
                            textTempConnectionActivationTime.setText(strActivationTime);
                        }
                        if (job.TempConnectionEndDate != null) {
                            String strEndTime = Utils.formatDateTime(job.TempConnectionEndDate, Objects.requireNonNull(defaultInstaller).supplierDateTimeFormat);
                            textTempConnectionEndTime.setText(strEndTime);
                        }
                        break;
                    default:
                        break;
                }
            }
            Double sanctionedLoad = job.SanctionedLoad;
            if (sanctionedLoad != null) {
                // Locale.ENGLISH fixes the decimal separator as a dot whatever the device locale.
                // For example, 3.456 is shown as 3.46 and 10 as 10.00.
                textSanctionedLoad.setText(String.format(Locale.ENGLISH, "%.2f", sanctionedLoad));
            }
        }
    }

    /**
     * Sends the meter info lookup for the given serial number and supply type, tagged with the
     * active registration ID and the logged-in user's phone number. The reply arrives in
     * successCallback, and the failure path runs failureCallback.
     */
    private void getMeterInfo(String meterSlNo, ApiEnums.SupplyType supplyType) {
        try {
            AppMeterInfoRequest meterInfoRequest = new AppMeterInfoRequest();
            meterInfoRequest.MeterNo = meterSlNo;
            meterInfoRequest.SupplyType = supplyType;
            meterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
            meterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);
            // Both callbacks are fields created with the fragment, so the reply is handled against
            // this instance's job and views.
            AppController.GetBasicMeterInfo(getActivity(), meterInfoRequest, successCallback, failureCallback);
        } catch (Exception e) {
            Timber.e(e);
            // Any exception is logged. A toast is shown only when the message is exactly "Invalid
            // request"; every other failure is silent to the user.
            if (Objects.equals(e.getMessage(), "Invalid request"))
                Shared.showToastMsg(getActivity(), "Invalid request");
        }
    }

    private void navigateToCommissioningFragment(Long localId, String servicePointNo) {
        // Replaces this screen with the commissioning fragment, passing the local consumer info
        // row id, the service point number and position. Because the transaction is added to the
        // back stack under "installer_b", pressing back returns to this screen.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.installer_container, InstallerCommissioningFragment.newInstance(localId, servicePointNo, position), "dialog").addToBackStack("installer_b").commit();
    }

    /**
     * Creates the fragment without arguments, so position stays -1 and setupUI shows the empty
     * layout unless arguments are supplied with setArguments before the view is created.
     */
    public static ProcessInstallationFragment newInstance() {
        return new ProcessInstallationFragment();
    }

    /**
     * Entry point of the perform button. Only an empty meter field is rejected here. The length
     * rule lives in the text watcher, which only enables or disables the button.
     */
    private void processInstallationProcess() {
        if (Objects.requireNonNull(editMeterSerialNo.getText()).toString().isEmpty()) {
            Shared.showAlertDialog(getContext(), getString(R.string.enterMeterNo));
        } else {
            verifyAndSubmitJob(editMeterSerialNo.getText().toString());
        }
    }

    /**
     * Builds the ZXing scan intent. PROMPT_MESSAGE, SCAN_WIDTH, SCAN_HEIGHT and ORIENTATION_LOCKED
     * are extras the ZXing scanner reads to set its prompt, its scan box size and a locked
     * orientation.
     */
    private void scanMeterSerialNumber() {
        try {
            Intent intent = IntentIntegrator.createScanIntent(getActivity());

            intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            intent.putExtra("SCAN_WIDTH", 1000);
            intent.putExtra("SCAN_HEIGHT", 600);
            intent.putExtra("ORIENTATION_LOCKED", true);

            // Uses the request code that IntentIntegrator.parseActivityResult recognises. Calling
            // the fragment's own startActivityForResult sends the result back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 0xc0de);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Gives each arrow icon its own section toggle. setupUI calls this after collapsing all
     * sections, so every toggle starts from a known, closed state.
     */
    private void setExpandOnClickListeners() {
        ivExpandGeneralInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGeneralInfo();
            }
        });
        ivExpandConsumerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleConsumerInfo();
            }
        });
        ivExpandPrePaymentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePrePaymentInfo();
            }
        });
        ivExpandTempInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTempInfo();
            }
        });
        ivExpandOtherInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOtherInfo();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setupUI() {
        // In mock API mode a fixed meter number is prefilled and the button is enabled.
        // fillDetails, which runs afterwards, overwrites the field whenever the job or the
        // argument supplies a number.
        if (Constants.IS_MOCK_API) {
            editMeterSerialNo.setText("LIB5001009");
            buttonPerformInstallation.setEnabled(true);
            buttonPerformInstallation.setBackgroundColor(themeColor);
        }

        // The checks short-circuit from left to right, so the list is never read when the response
        // or the list is null. The size check also rejects positions past the end, and the last
        // check rejects the default -1.
        if (Shared.appInstallationHistoryResponse == null || Shared.appInstallationHistoryResponse.getInstallationList() == null || Shared.appInstallationHistoryResponse.getInstallationList().size() <= position || position < 0) {
            mainContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            mainContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The edit and cancel-edit links are only wired when a job exists. With the empty
            // layout they are left without listeners.
            linkEditConsumerInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editConsumerInfo();
                }
            });
            linkCancelEditConsumerInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelEditConsumerInfo(true);
                }
            });
            // Order matters: collapse every section and reset its flag first, then wire the toggles
            // and fill data, then open only General.
            isGeneralInfoExpanded = isConsumerInfoExpanded = isPrePaymentInfoExpanded = isTempInfoExpanded = isOtherInfoExpanded = false;
            toggleAllDetails(false);
            setExpandOnClickListeners();
            fillDetails();
            toggleGeneralInfo();
        }
    }

    /**
     * On Android M and later a runtime CAMERA permission is required. If it is not granted, this
     * call only requests it and does not start the scan. On older versions, or once the permission
     * is granted, it scans straight away.
     */
    private void startScanActivity() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Permission request code 1. This call does not start the scan in this branch.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

                } else {
                    scanMeterSerialNumber();
                }
            } catch (Exception e) {

            }

        } else {
            scanMeterSerialNumber();
        }

    }

    // Helper Methods

    private void toggleAllDetails(boolean isExpanded) {
        // False collapses every section and resets every arrow to the down icon. True shows every
        // section but leaves the icons unchanged. Neither case updates the expanded flags, so
        // callers must keep those in step themselves, as setupUI does.
        int visibility = View.GONE;

        if (isExpanded) visibility = View.VISIBLE;
        else {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_down);
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_down);
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_down);
            ivExpandTempInfo.setImageResource(R.drawable.ic_down);
            ivExpandOtherInfo.setImageResource(R.drawable.ic_down);
        }

        rlGeneralInfo.setVisibility(visibility);
        rlConsumerInfo.setVisibility(visibility);
        rlPrepaymentInfo.setVisibility(visibility);
        rlTempConnectionInfo.setVisibility(visibility);
        rlOtherInfo.setVisibility(visibility);
    }

    /**
     * Flips the consumer section and keeps its icon and flag in step: up with VISIBLE when open,
     * down with GONE when closed.
     */
    private void toggleConsumerInfo() {
        if (isConsumerInfoExpanded) {
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_down);
            rlConsumerInfo.setVisibility(View.GONE);
            isConsumerInfoExpanded = false;
        } else {
            ivExpandConsumerInfo.setImageResource(R.drawable.ic_up);
            rlConsumerInfo.setVisibility(View.VISIBLE);
            isConsumerInfoExpanded = true;
        }
    }

    /**
     * Same pattern for the general section. setupUI calls this once after collapsing everything,
     * so this is the only section open when the screen first appears.
     */
    private void toggleGeneralInfo() {
        if (isGeneralInfoExpanded) {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_down);
            rlGeneralInfo.setVisibility(View.GONE);
            isGeneralInfoExpanded = false;
        } else {
            ivExpandGeneralInfo.setImageResource(R.drawable.ic_up);
            rlGeneralInfo.setVisibility(View.VISIBLE);
            isGeneralInfoExpanded = true;
        }
    }

    /**
     * Same pattern for the other-info section.
     */
    private void toggleOtherInfo() {
        if (isOtherInfoExpanded) {
            ivExpandOtherInfo.setImageResource(R.drawable.ic_down);
            rlOtherInfo.setVisibility(View.GONE);
            isOtherInfoExpanded = false;
        } else {
            ivExpandOtherInfo.setImageResource(R.drawable.ic_up);
            rlOtherInfo.setVisibility(View.VISIBLE);
            isOtherInfoExpanded = true;
        }
    }

    /**
     * Same pattern for the prepayment detail layout. This only affects the contents; whether the
     * whole card is shown is decided by fillDetails from the accounting mode.
     */
    private void togglePrePaymentInfo() {
        if (isPrePaymentInfoExpanded) {
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_down);
            rlPrepaymentInfo.setVisibility(View.GONE);
            isPrePaymentInfoExpanded = false;
        } else {
            ivExpandPrePaymentInfo.setImageResource(R.drawable.ic_up);
            rlPrepaymentInfo.setVisibility(View.VISIBLE);
            isPrePaymentInfoExpanded = true;
        }
    }

    /**
     * Same pattern for the temporary connection detail layout. As with prepayment, the whole
     * card's visibility is decided by fillDetails from the connection mode.
     */
    private void toggleTempInfo() {
        if (isTempInfoExpanded) {
            ivExpandTempInfo.setImageResource(R.drawable.ic_down);
            rlTempConnectionInfo.setVisibility(View.GONE);
            isTempInfoExpanded = false;
        } else {
            ivExpandTempInfo.setImageResource(R.drawable.ic_up);
            rlTempConnectionInfo.setVisibility(View.VISIBLE);
            isTempInfoExpanded = true;
        }
    }

    /**
     * Handles the ModifyInstallationJob result on the non-WAN path. On success it freezes the
     * form; on failure it shows a message. When the app was launched by another app, the outcome
     * is also recorded in BaseSessionActivity so the caller can read it.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(final ApiEnums.ReturnCodes ReturnCode) {
            try {
                // A null return code ends the callback without any dialog or recorded status.
                if (ReturnCode == null)
                    return null;
                String strMsg;
                switch (ReturnCode) {
                    case Success:
                        // After a successful submission the perform and cancel buttons, both edit
                        // links, the meter field and the scan icon are all disabled. The job
                        // cannot be resubmitted from this screen instance.
                        buttonPerformInstallation.setEnabled(false);
                        buttonPerformInstallation.setBackgroundColor(disabledColor);
                        buttonCancel.setEnabled(false);
                        linkEditConsumerInfo.setEnabled(false);
                        linkCancelEditConsumerInfo.setEnabled(false);
                        editMeterSerialNo.setEnabled(false);
                        ivScan.setEnabled(false);
                        cancelEditConsumerInfo(false);

                        //CalledFromAnotherApp
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            // The submit status, the job id and the success message are stored in
                            // static fields for the calling app. The job id is set only when job
                            // is not null.
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                            Timber.v("JOB_STATUS : %s", (ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus)).toString());
                            if (job != null)
                                BaseSessionActivity.gJobId = job.JobID;
                            BaseSessionActivity.gMessage = getString(R.string.installation_job_success);
                        }
                        Shared.showAlertDialog(getContext(), getString(R.string.installation_job_success));
                        return null;
                    case Authentication_User_Not_Authentic:
                        strMsg = getString(R.string.error_user_not_authentic);
                        // Runs when the user dismisses the dialog. It deletes the active installer
                        // registration and opens the installer dashboard.
                        final Runnable logOutCallBack = new Runnable() {
                            @Override
                            public void run() {
                                AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                startActivity(new Intent(getContext(), InstallerDashboardActivity.class));
                            }
                        };
                        //CalledFromAnotherApp
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            //job status
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                            Timber.v("JOB_STATUS : %s", (ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus)).toString());
                            BaseSessionActivity.gMessage = strMsg;
                        }
                        Shared.showAlertDialog(getContext(), strMsg, logOutCallBack);
                        return null;
                    // This case marks the account as expired and then falls through into default,
                    // so the user still sees the message for the return code, and an external
                    // caller still gets an Error status.
                    case Authentication_User_AC_Expired:
                        //set as Expired in DB
                        AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                    default:
                        // The message text comes from the numeric value of the return code. The
                        // same Error status and message are recorded for an external caller as in
                        // the not-authentic case.
                        strMsg = Shared.getDescriptionByXStatusCode(getContext(), ReturnCode.getValue());
                        //CalledFromAnotherApp
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            //job status
                            BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.Error.getValue();
                            Timber.v("JOB_STATUS : %s", (ExternalAppEnums.InstallationJobSubmitStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus)).toString());
                            BaseSessionActivity.gMessage = strMsg;
                        }
                        Shared.showAlertDialog(getContext(), strMsg);
                        return null;
                }
            } catch (Exception e) {
                Timber.e(e, "modifyInstallationJobCallback");
            }
            return null;
        }
    };

    /**
     * Handles the meter info reply. On success it stores a local consumer info row and then
     * chooses the submit path from the WAN status. On any failure, the message is stored in
     * BaseSessionActivity.gMessage and shown in a dialog.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        @Override
        public Void execute(final AppMeterInfoResponse appMeterInfoResponse) {
            try {
                String strMsg;
                if (appMeterInfoResponse != null) {
                    if (appMeterInfoResponse.getReturnCode() != null) {
                        Timber.v("get meter info Success callback : %s",appMeterInfoResponse.getReturnCode().toString());
                        if (appMeterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            // The row takes the meter, protocol, supply, service point, BLE key
                            // and status values from the reply and is tied to the active
                            // registration.
                            InstallerConsumerInfoTable ConsumerInfoTable = new InstallerConsumerInfoTable();
                            ConsumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            ConsumerInfoTable.setMeterNo(appMeterInfoResponse.MeterNo);
                            ConsumerInfoTable.setMeterProtocol(appMeterInfoResponse.MeterProtocol.getValue());
                            ConsumerInfoTable.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
                            ConsumerInfoTable.setServicePointNumber(appMeterInfoResponse.ServicePointNo);
                            ConsumerInfoTable.setBleKey(appMeterInfoResponse.BLEKeys);
                            ConsumerInfoTable.setMeterStatus(appMeterInfoResponse.MeterStatus.getValue());
                            // A missing Bluetooth protocol is stored as None, while a missing WAN
                            // status is simply not set on the row.
                            ConsumerInfoTable.setBluetoothProtocol(appMeterInfoResponse.BluetoothProtocol != null ? appMeterInfoResponse.BluetoothProtocol.getValue() : ApiEnums.BluetoothProtocol.None.getValue());
                            if (appMeterInfoResponse.WanStatus != null) {
                                Timber.v("WAN STATUS : %s", appMeterInfoResponse.WanStatus.name());
                                ConsumerInfoTable.setWanStatus(appMeterInfoResponse.WanStatus.getValue());
                            }
                            ConsumerInfoTable.setIsMeterInfoCalled(true);
                            // The row id is kept in localId before either submit call. The WAN
                            // success path then reads it when it navigates.
                            localId = AppController.InsertInstallerConsumerInfo(ConsumerInfoTable, true);
                            // Any status other than WanAvailable, including null, takes the plain
                            // submit path with the false flag and modifyInstallationJobCallback.
                            if (appMeterInfoResponse.WanStatus != ApiEnums.WanStatus.WanAvailable) {
                                AppController.ModifyInstallationJob(getActivity(), job, modifyInstallationJobCallback, false, null);
                            } else if (!Shared.isNullOrEmpty(appMeterInfoResponse.BLEKeys)) {
                                // WAN meters with BLE keys need GPS. If startGPS reports failure,
                                // nothing is submitted and the progress message is dismissed here.
                                // The cast assumes the host activity is
                                // InstallerDashboardActivity.
                                if (((InstallerDashboardActivity) Objects.requireNonNull(getActivity())).startGPS()) {
                                    Timber.v("WAN STATUS Calling ModifyInstallationJob to update Installer Details : ");
                                    AppController.ModifyInstallationJob(getActivity(), job, modifyWanInstallationJobCallback, true, null);
                                } else {
                                    Shared.dismissProgressMessage(getContext());
                                    Shared.showAlertDialog(getContext(), "Please enable GPS before processing.");
                                }
                            } else {
                                // A WAN meter without BLE keys cannot be commissioned, so the
                                // progress message is dismissed here and an error is shown.
                                Shared.dismissProgressMessage(getContext());
                                strMsg = getString(R.string.error_commissioning_ble_key_na);
                                BaseSessionActivity.gMessage = strMsg;
                                Shared.showAlertDialog(getContext(), strMsg);
                            }
                        } else {
                            strMsg = Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.getReturnCode().getValue());
                            BaseSessionActivity.gMessage = strMsg;
                            Shared.showAlertDialog(getContext(), strMsg);
                        }
                    } else {
                        // With no return code, the message is taken from the response's
                        // XStatusCode field instead.
                        strMsg = Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode);
                        BaseSessionActivity.gMessage = strMsg;
                        Shared.showAlertDialog(getContext(), strMsg);
                    }
                } else {
                    // A null response gets a fixed fetch-error message.
                    strMsg = getString(R.string.fetch_metre_info_error);
                    BaseSessionActivity.gMessage = strMsg;
                    Shared.showAlertDialog(getContext(), strMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The keyboard and progress message are only cleared here when the WAN path was not
            // taken. On the WAN path the progress message is left open by this callback, unless
            // that path stopped early and dismissed it itself.
            if(appMeterInfoResponse == null || appMeterInfoResponse.WanStatus!=ApiEnums.WanStatus.WanAvailable) {
                Shared.hideKeyBoard(getContext());
                Shared.dismissProgressMessage(getContext());
            }
            return null;
        }
    };

    /**
     * Runs when the meter info request fails. It only dismisses the progress message; no error
     * dialog is shown to the user.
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
     * Always returns true, so verifyAndSubmitJob always continues to the meter lookup.
     */
    private boolean validateInput() {
        return true;
    }

    /**
     * Writes the entered number and consumer fields into the job before the lookup, so the job
     * later sent by ModifyInstallationJob carries them. job must already be set by fillDetails.
     */
    private void verifyAndSubmitJob(String meterSlNo) {
        if (validateInput()) {
            job.MeterNo = meterSlNo;
            job.FirstName = Objects.requireNonNull(editFirstName.getText()).toString();
            job.LastName = Objects.requireNonNull(editLastName.getText()).toString();
            job.HouseNo = Objects.requireNonNull(editHouseNumber.getText()).toString();
            job.Address1 = Objects.requireNonNull(editAddress1.getText()).toString();
            job.Address2 = Objects.requireNonNull(editAddress2.getText()).toString();
            job.Address3 = Objects.requireNonNull(editAddress3.getText()).toString();
            job.Address4 = Objects.requireNonNull(editAddress4.getText()).toString();
            job.PostCode = Objects.requireNonNull(editPostalCode.getText()).toString();
            job.Phone1 = Objects.requireNonNull(editPhone1.getText()).toString();
            job.Phone2 = Objects.requireNonNull(editPhone2.getText()).toString();
            // The job's own supply type is sent with the lookup, not anything read from the
            // screen.
            getMeterInfo(meterSlNo, job.SupplyType);
        }
    }

    /**
     * Handles the ModifyInstallationJob result on the WAN path. Success opens commissioning, while
     * failures show messages just as the non-WAN callback does. Unlike that callback, it records
     * no status for an external caller.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyWanInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(final ApiEnums.ReturnCodes ReturnCode) {
            try {
                if (ReturnCode == null)
                    return null;
                String strMsg;
                switch (ReturnCode) {
                    case Success:
                        // localId was set by successCallback before this submission was sent, so
                        // it refers to the row stored for this meter.
                        navigateToCommissioningFragment(localId, job.ServicePointNo);
                        return null;
                    case Authentication_User_Not_Authentic:
                        strMsg = getString(R.string.error_user_not_authentic);
                        final Runnable logOutCallBack = new Runnable() {
                            @Override
                            public void run() {
                                AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                startActivity(new Intent(getContext(), InstallerDashboardActivity.class));
                            }
                        };
                        Shared.showAlertDialog(getContext(), strMsg, logOutCallBack);
                        return null;
                    // As in the non-WAN callback, the account is marked expired and then execution
                    // falls through to default to show the message for the code.
                    case Authentication_User_AC_Expired:
                        //set as Expired in DB
                        AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                    default:
                        strMsg = Shared.getDescriptionByXStatusCode(getContext(), ReturnCode.getValue());
                        Shared.showAlertDialog(getContext(), strMsg);
                        return null;
                }
            } catch (Exception e) {
                Timber.e(e, "modifyWanInstallationJobCallback");
            }
            return null;
        }
    };

    /**
     * Set to null in onDetach. onButtonPressed only forwards when it is set.
     */
    private OnFragmentInteractionListener mListener;

    public ProcessInstallationFragment() {
        // Required empty public constructor
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult turns the scanner result into an IntentResult whose contents hold
        // the scanned text. A cancelled scan has null contents and changes nothing.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result.getContents() != null) {
            try {
                String text = result.getContents();
                // setText fires the text watcher, so a scanned value longer than 4 characters
                // enables the perform button.
                editMeterSerialNo.setText(text);
            } catch (Exception e) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidQR));
            }
        }
    }

    /**
     * Forwards the uri to the host listener when one is set; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_process_installation, container, false);

        // Arguments
        if (getArguments() != null) {
            // Arguments are read before setupUI runs, because setupUI checks position and
            // fillDetails reads mMeterNumber.
            position = getArguments().getInt("position");
            mMeterNumber = getArguments().getString("meter_no");
        }

        // Init
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        // Every view must be bound before setupUI, because setupUI and fillDetails write to these
        // fields directly.
        mainContainer = rootView.findViewById(R.id.process_installation_container);
        cvPrePaymentInfo = rootView.findViewById(R.id.card_view_pre_payment_info);
        cvTempConnectionInfo = rootView.findViewById(R.id.card_view_temp_connection_info);
        ivScan = rootView.findViewById(R.id.iv_meter_scan);
        editMeterSerialNo = rootView.findViewById(R.id.input_serial_no);
        ivExpandGeneralInfo = rootView.findViewById(R.id.btn_general_info_expand);
        ivExpandConsumerInfo = rootView.findViewById(R.id.btn_consumer_info_expand);
        ivExpandPrePaymentInfo = rootView.findViewById(R.id.btn_pre_payment_info_expand);
        ivExpandTempInfo = rootView.findViewById(R.id.btn_temp_info_expand);
        ivExpandOtherInfo = rootView.findViewById(R.id.btn_other_info_expand);
        rlGeneralInfo = rootView.findViewById(R.id.general_info_detail_layout);
        rlConsumerInfo = rootView.findViewById(R.id.consumer_info_detail_layout);
        rlPrepaymentInfo = rootView.findViewById(R.id.pre_payment_info_detail_layout);
        rlTempConnectionInfo = rootView.findViewById(R.id.temp_info_detail_layout);
        rlOtherInfo = rootView.findViewById(R.id.other_info_detail_layout);

        textSupplyType = rootView.findViewById(R.id.text_supply_type);
        textServicePointNumber = rootView.findViewById(R.id.text_service_point_no);
        textTariffCategory = rootView.findViewById(R.id.text_tariff_description);
        textAccountingMode = rootView.findViewById(R.id.text_accounting_mode);
        textConnectionMode = rootView.findViewById(R.id.text_connection_mode);
        ivSupplyType = rootView.findViewById(R.id.iv_supply_type);
        linkEditConsumerInfo = rootView.findViewById(R.id.link_edit_consumer_info);
        linkCancelEditConsumerInfo = rootView.findViewById(R.id.link_cancel_edit_consumer_info);
        editConsumerId = rootView.findViewById(R.id.input_consumer_id);
        editFirstName = rootView.findViewById(R.id.input_first_name);
        editLastName = rootView.findViewById(R.id.input_last_name);
        editHouseNumber = rootView.findViewById(R.id.input_house_no);
        editAddress1 = rootView.findViewById(R.id.input_address1);
        editAddress2 = rootView.findViewById(R.id.input_address2);
        editAddress3 = rootView.findViewById(R.id.input_address3);
        editAddress4 = rootView.findViewById(R.id.input_address4);
        editPostalCode = rootView.findViewById(R.id.input_postal_code);
        editPhone1 = rootView.findViewById(R.id.input_phone1);
        editPhone2 = rootView.findViewById(R.id.input_phone2);
        textVendAmount = rootView.findViewById(R.id.text_vend_amount);
        textMaxCreditLimit = rootView.findViewById(R.id.text_max_credit_limit);
        textTempConnectionDays = rootView.findViewById(R.id.text_temp_connection_days);
        textTempConnectionActivationTime = rootView.findViewById(R.id.text_temp_connection_activation_time);
        textTempConnectionEndTime = rootView.findViewById(R.id.text_temp_connection_end_time);
        textSanctionedLoad = rootView.findViewById(R.id.text_sanctioned_load);
        buttonPerformInstallation = rootView.findViewById(R.id.btn_perform_installation);
        buttonCancel = rootView.findViewById(R.id.btn_cancel_installation);

        // setupUI runs before the listeners below are attached. The text it sets in the meter
        // field during fillDetails therefore does not reach the watcher, and fillDetails enables
        // the button itself.
        setupUI();

        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanActivity();
            }
        });

        // Enables the perform button only for more than 4 characters. For example, "1234" disables
        // it and "12345" enables it, painted with the supply type's themeColor.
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

        // Clicks go through processInstallationProcess, which rejects an empty field and otherwise
        // starts the submit flow.
        buttonPerformInstallation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processInstallationProcess();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelInstallationProcess();
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so the detached fragment no longer forwards interactions to its
        // former host.
        mListener = null;
    }

    /**
     * Callback for passing interactions in this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
