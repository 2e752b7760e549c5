/*
 * Lists the installer's locally stored meter records and lets the user look up a meter by number
 * and supply type, then move on to the screen for the secondary task chosen when the fragment was
 * created. A search or barcode scan goes through getMeterInfo to GetBasicMeterInfo, and
 * successCallback stores the result as a new row and redraws the list. Row buttons either refresh
 * a stored row through updateSuccessCallback, which rewrites that row in place and may then
 * navigate, or delete it after confirmation. mLocalId and consumerTableToBeUpdated carry the
 * chosen row from the request to its asynchronous callback, so they must be set before
 * GetBasicMeterInfo is called. When another app launches the screen, the meter number and supply
 * type come from the fragment arguments and the search runs on its own.
 */
package com.telrarex.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.adapter.installer.InstallerMeterRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Enums.InstallerConsumerSearchBy;
import com.telrarex.liberty.online.common.Enums.InstallerSecondaryTask;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.BluetoothProtocol;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.ReturnCodes;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.SupplyType;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums.SupportedSupply;
import com.telrarex.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.telrarex.liberty.online.activity.BaseSessionActivity.getLoggedInUserInfo;
import static com.telrarex.liberty.online.activity.BaseSessionActivity.isCalledFromAnotherApp;
import static com.telrarex.liberty.online.common.Shared.isNullOrEmpty;
import static com.telrarex.liberty.online.controller.AppController.DeleteInstallerConsumerInfo;
import static com.telrarex.liberty.online.controller.AppController.GetActiveAppRegistrationID;
import static com.telrarex.liberty.online.controller.AppController.GetBasicMeterInfo;
import static com.telrarex.liberty.online.utils.DateUtil.getCurrentDate;
import static com.telrarex.liberty.online.utils.DateUtil.stringToDate;

/**
 * Host activities must implement OnFragmentInteractionListener, which onAttach enforces. The
 * secondary task passed to newInstance decides which detail screen showNextFragment opens.
 */
public class InstallerMeterListFragment extends Fragment {
    /**
     * Passed as the request code when the barcode scan activity is started. The result is decoded
     * by IntentIntegrator.parseActivityResult rather than by comparing against this constant here.
     */
    private static final int BARCODE_SCAN_REQUEST_CODE = 49374;
    /**
     * Bundle key under which newInstance stores the InstallerSecondaryTask value that onCreate
     * reads into mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Local id of the record whose meter info is being refreshed or removed
     */
    private static Long mLocalId;
    private RelativeLayout cvConsumerList;
    private ImageView ivExpandSearch;
    private LinearLayout layoutSearch;
    private Spinner spinnerSupplyType;
    private SumoEditText textMeterNo;
    private ImageButton ibScan, ibSearch;
    private LinearLayout emptyLayout;
    private RecyclerView rvConsumer;
    private EditText editFilter;
    private TextView tvClearHistory;
    /**
     * Starts true to match setupUI, which shows the search panel expanded with the up arrow.
     * toggleSearch flips it.
     */
    private boolean isSearchExpanded = true;
    /**
     * Integer value of the InstallerSecondaryTask. showNextFragment converts it back with
     * InstallerSecondaryTask.valueOf to choose the next screen. It stays 0 when the fragment has
     * no arguments.
     */
    private int mParam1;

    /**
     * Meter number and supply type supplied by a calling app through the arguments "meter_no" and
     * "supply_type". They are read only when isCalledFromAnotherApp is set.
     */
    private String mMeterNumber;
    private SupplyType mSupplyType;

    private AppUserDTO mAppUserDto;
    private InstallerAppDTO mInstallerAppDto;

    private LinearLayout llSearchHeaderLayout;

    /**
     * Supply type names built from the installer session's supported supply setting. The search
     * button does nothing unless this list is non-null and non-empty.
     */
    private List<String> supportedSupplyTypeList;
    /**
     * Row captured by refreshMeterInfo or showNextFragment. updateSuccessCallback copies its
     * account balance and balance timestamp into the rewritten row, because the meter info
     * response does not carry them.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;
    /**
     * Handles the reply to a new search from getMeterInfo. On Success it inserts a fresh row built
     * from the response. Any other outcome shows an alert, using the return code when one exists,
     * otherwise the XStatusCode, and a generic fetch error when there is no response at all.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        @Override
        public Void execute(AppMeterInfoResponse response) {
            // Any exception inside this block, for example a missing MeterProtocol or SupplyType
            // in a successful response, is only printed. The keyboard, progress and list steps
            // after the catch still run.
            try {
                if (response != null) {
                    if (response.getReturnCode() != null) {
                        Timber.v("get meter info Success callback : %s", response.getReturnCode().toString());
                        if (response.getReturnCode() == ReturnCodes.Success) {
                            InstallerConsumerInfoTable table = new InstallerConsumerInfoTable();
                            table.setAppRegistrationId(GetActiveAppRegistrationID());
                            table.setMeterNo(response.MeterNo);
                            table.setMeterProtocol(response.MeterProtocol.getValue());
                            table.setSupplyType(response.SupplyType.getValue());
                            table.setServicePointNumber(response.ServicePointNo);
                            table.setBleKey(response.BLEKeys);
                            if (response.MeterStatus != null)
                                table.setMeterStatus(response.MeterStatus.getValue());
                            // A response without a Bluetooth protocol is stored as
                            // BluetoothProtocol.None, so the column is never left empty.
                            // MeterStatus, by contrast, is simply left unset when absent.
                            table.setBluetoothProtocol(response.BluetoothProtocol != null ? response.BluetoothProtocol.getValue() : BluetoothProtocol.None.getValue());
                            table.setIsMeterInfoCalled(true);
                            // The new row is inserted without a local id or DetailsFetchedOn date
                            // here. The clear-history pass skips rows whose fetch date is empty.
                            AppController.InsertInstallerConsumerInfo(table, true);
                        } else {
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue()));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }

                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These three steps sit outside the try, so the progress message is dismissed and the
            // list is reloaded from the database whatever the outcome.
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            refreshRecyclerView();
            return null;
        }
    };
    /**
     * Runs when GetBasicMeterInfo fails for a new search. The finally block dismisses the progress
     * message and reloads the list even if the first dismissal throws.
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
                refreshRecyclerView();
            }

        }
    };

    private OnFragmentInteractionListener mListener;
    private InstallerMeterRecyclerViewAdapter adapter;
    /**
     * Handles the reply for an existing row, whether from the refresh button or from
     * showNextFragment when the row's meter info was never fetched. It overwrites that row in
     * place by mLocalId instead of inserting a new one. If the response has a MeterStatus it
     * continues straight to the task screen.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        @Override
        public Void execute(AppMeterInfoResponse response) {
            try {
                // A null response and a response without a return code share this branch. Only the
                // latter shows an alert, built from its XStatusCode, and a null response passes
                // silently to the cleanup below.
                if (response == null || response.getReturnCode() == null) {
                    if (response != null) {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }
                } else {
                    if (response.getReturnCode() == ReturnCodes.Success) {
                        // The row is looked up by the static mLocalId captured before the request.
                        // If it has disappeared, a blank row is filled in its place and still
                        // given the same local id.
                        InstallerConsumerInfoTable table = AppController.GetInstallerSpecificConsumerByLocalId(GetActiveAppRegistrationID(), mLocalId);
                        if (table == null) {
                            table = new InstallerConsumerInfoTable();
                        }
                        table.setAppRegistrationId(GetActiveAppRegistrationID());
                        table.setMeterNo(response.MeterNo);
                        table.setMeterProtocol(response.MeterProtocol.getValue());
                        table.setSupplyType(response.SupplyType.getValue());
                        table.setServicePointNumber(response.ServicePointNo);
                        table.setBleKey(response.BLEKeys);
                        if (response.MeterStatus != null)
                            table.setMeterStatus(response.MeterStatus.getValue());
                        table.setBluetoothProtocol(response.BluetoothProtocol != null ? response.BluetoothProtocol.getValue() : BluetoothProtocol.None.getValue());
                        table.setIsMeterInfoCalled(true);
                        // Keeping the captured local id makes UpdateInstallerConsumerInfo target
                        // the original row. The fetch time stamped next is what the clear-history
                        // age check measures against.
                        table.setLocalId(mLocalId);
                        table.setDetailsFetchedOn(Utils.getCurrentDate());
                        // consumerTableToBeUpdated must be non-null here, because a null value
                        // throws inside the try and the update is skipped. Both callers set it
                        // before sending the request.
                        table.setAccountBalance(consumerTableToBeUpdated.getAccountBalance());
                        table.setAccountBalanceUpdatedOn(consumerTableToBeUpdated.getAccountBalanceUpdatedOn());
                        if (AppController.UpdateInstallerConsumerInfo(table)) {
                            // After a successful update with a status, showNextFragment sees
                            // IsMeterInfoCalled as true and opens the task screen instead of
                            // fetching again. Without a status, the list is only redrawn.
                            if (response.MeterStatus != null) {
                                showNextFragment(table);
                            } else {
                                refreshRecyclerView();
                            }
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The meter number box is cleared after every reply, successful or not, so a later
            // search starts from an empty field.
            Objects.requireNonNull(textMeterNo.getText()).clear();
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };
    /**
     * Failure path for refreshes and first-time fetches of stored rows. It only shows the generic
     * fetch error alert.
     */
    private final Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives the day count entered in the clear-history dialog and deletes stored rows whose
     * details were fetched at least that many days ago. A null, zero or negative count shows the
     * invalid-days toast and nothing is deleted.
     */
    private final IAnonymousCallback<Void, Integer> getNoOfDaysCallback = new IAnonymousCallback<Void, Integer>() {
        @Override
        public Void execute(final Integer days) {

            if (days != null && days > 0) {
                // The progress message is shown through runOnUiThread because this callback may be
                // invoked off the main thread. Objects.requireNonNull throws if the fragment is no
                // longer attached to an activity.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Shared.hideKeyBoard(getContext());
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_records));
                    }
                });

                // new Handler() binds to the Looper of the thread running this callback. The
                // deletion pass runs 500 ms later, after the progress message has been queued.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Get all records which are fetched before specified date
                        Timber.v("Older than " + days + " days");
                        // consumerListCount counts rows old enough to delete, and deleteCount
                        // counts rows actually removed. The final alert compares the two.
                        int consumerListCount = 0;
                        int deleteCount = 0;
                        // In the calling-app mode, getConsumerList may return only the rows
                        // matching the typed meter number and selected supply type, so only those
                        // are considered for deletion.
                        for (InstallerConsumerInfoTable installerConsumerInfoTable : getConsumerList()) {
                            try {
                                String fetchedOn = installerConsumerInfoTable.getDetailsFetchedOn();
                                // Rows without a stored fetch date are never deleted. A date that
                                // does not parse with the "dd MMM yyyy hh:mm:ss a" pattern throws
                                // into the catch below, so that row is also kept and the loop goes
                                // on.
                                if (!isNullOrEmpty(fetchedOn)) {
                                    //Calculate the difference
                                    int diff = DateUtil.daysBetweenTwoDates(stringToDate(fetchedOn, "dd MMM yyyy hh:mm:ss a"), getCurrentDate());
                                    Timber.v("Meter no : " + installerConsumerInfoTable.getMeterNo() + " MPAN : " + installerConsumerInfoTable.getServicePointNumber() + " Date : " + fetchedOn + " Difference : " + diff);
                                    // The boundary is inclusive. For example, with days = 7, a row
                                    // fetched 7 days ago gives diff 7 and is deleted, while one
                                    // fetched 6 days ago gives diff 6 and is kept.
                                    if (diff >= days) {
                                        ++consumerListCount;
                                        //delete from database
                                        if (DeleteInstallerConsumerInfo(installerConsumerInfoTable.getAppRegistrationId(), installerConsumerInfoTable.getLocalId())) {
                                            deleteCount++;
                                        } else {
                                            //ERROR
                                            Timber.v("Error while deleting installer consumer meter: " + installerConsumerInfoTable.getMeterNo() + " and MPAN : " + installerConsumerInfoTable.getServicePointNumber());
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                //if we are not able to validate, don't delete and continue
                                Timber.v("Error while deleting installer consumer meter: " + installerConsumerInfoTable.getMeterNo() + " and MPAN : " + installerConsumerInfoTable.getServicePointNumber());
                                Timber.e(ex);
                            }
                        }
                        Shared.dismissProgressMessage(getContext());
                        // The list is redrawn only when something was deleted, and only after the
                        // user dismisses the count alert. Matching rows that all failed to delete
                        // give the not-cleared message, and no matching rows give the
                        // no-older-records message.
                        if (consumerListCount > 0 && deleteCount > 0) {
                            Shared.showAlertDialog(getContext(), getString(R.string.pl_records_cleared, deleteCount), new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView();
                                }
                            });
                        } else {
                            if (consumerListCount > 0)
                                Shared.showAlertDialog(getContext(), getString(R.string.meter_history_not_cleared));
                            else
                                Shared.showAlertDialog(getContext(), getString(R.string.no_older_records_found));
                        }
                    }
                }, 500);
            } else {
                Shared.showToastMsg(getContext(), getString(R.string.error_invalid_days));
            }
            return null;
        }
    };

    /**
     * Opens the day-count prompt, whose answer is delivered to getNoOfDaysCallback.
     */
    private void clearHistoryClicked() {
        Shared.GetNumberOfDaysFromUser(getActivity(), getString(R.string.installer_clear_older_meter_history), getNoOfDaysCallback);
    }

    /**
     * Chooses which stored rows to show. A calling app with a selected supply type gets a query by
     * meter number plus supply type, using the current text of the meter box, which may be empty.
     * Every other case gets all rows for the active app registration.
     */
    private List<InstallerConsumerInfoTable> getConsumerList() {
        List<InstallerConsumerInfoTable> list = null;
        try {
            // if SDK is called
            if (BaseSessionActivity.isCalledFromAnotherApp) {
                // if supply type is selected,
                Object selectedSupplyType = this.spinnerSupplyType.getSelectedItem();
                if (selectedSupplyType != null) {
                    // SupplyType.valueOf on the spinner text throws IllegalArgumentException if
                    // the text is not an enum constant name. That lands in the catch below and
                    // falls back to the full list.
                    list = AppController.GetInstallerSpecificConsumers(GetActiveAppRegistrationID(), Objects.requireNonNull(this.textMeterNo.getText()).toString()
                            , null, SupplyType.valueOf(selectedSupplyType.toString()), InstallerConsumerSearchBy.MeterNoAndSupplyType);

                } else {
                    list = AppController.GetInstallerSpecificConsumers(GetActiveAppRegistrationID());

                }
            } else {
                list = AppController.GetInstallerSpecificConsumers(GetActiveAppRegistrationID());
            }
        } catch (Exception exception) {
            // Any failure in the filtered query falls back to the unfiltered list, so the screen
            // still shows the stored rows.
            list = AppController.GetInstallerSpecificConsumers(GetActiveAppRegistrationID());
        }
        return list;
    }

    /**
     * Sends a lookup for the typed meter number, with the spinner's supply type when one is
     * selected. The reply goes to successCallback, which inserts a new row.
     */
    private void getMeterInfo() {

        String meterNo = Objects.requireNonNull(textMeterNo.getText()).toString();
        // An empty meter number stops here with an alert, and no request is made.
        if (meterNo.isEmpty()) {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_enter_meter_number));
        } else {
            try {
                AppMeterInfoRequest request = new AppMeterInfoRequest();
                request.MeterNo = textMeterNo.getText().toString();
                // When the spinner is hidden or has no selection, the request carries no
                // SupplyType.
                if (spinnerSupplyType != null && spinnerSupplyType.getSelectedItem() != null) {
                    request.SupplyType = SupplyType.valueOf(spinnerSupplyType.getSelectedItem().toString());
                }
                request.setAppRegistrationID(GetActiveAppRegistrationID());
                request.setPhoneNo(mInstallerAppDto.phoneNo);
                // The phone number comes from the default installer session loaded in onCreate, so
                // mInstallerAppDto must be non-null. A null session throws here and is only logged
                // by the catch.
                GetBasicMeterInfo(getActivity(), request, successCallback, failureCallback);
            } catch (Exception ex) {
                Timber.e(ex);
                // Only an exception whose message is exactly "Invalid request" is shown to the
                // user, as a toast. All others are only logged.
                if (Objects.equals(ex.getMessage(), "Invalid request"))
                    Shared.showToastMsg(getActivity(), "Invalid request");
            }
        }
    }

    /**
     * Builds the fragment for one secondary task. The caller's bundle, which may carry "meter_no"
     * and "supply_type", is reused as the arguments rather than copied.
     */
    public static InstallerMeterListFragment newInstance(Bundle bundle, Enums.InstallerSecondaryTask task) {
        InstallerMeterListFragment fragment = new InstallerMeterListFragment();
        Bundle args = bundle;
        if (args == null) {
            args = new Bundle();
        }
        // Send secondary task number to fragment, based on number fragment will be shown
        args.putInt(ARG_PARAM1, task.getValue());
        // For example, newInstance(null, InstallerSecondaryTask.MeterReset) yields arguments
        // holding only MeterReset.getValue() under "param1". onCreate reads this back, and
        // showNextFragment later routes to the meter reset screen.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-fetches meter info for an existing row. The reply goes to updateSuccessCallback, which
     * rewrites that same row.
     */
    private void refreshMeterInfo(InstallerConsumerInfoTable table) {
        consumerTableToBeUpdated = table;
        // A null row still clears consumerTableToBeUpdated above but sends no request.
        if (table != null) {
            try {
                // The local id goes into the static field because the asynchronous callback reads
                // it instead of receiving the row.
                mLocalId = table.getLocalId();
                AppMeterInfoRequest request = new AppMeterInfoRequest();
                request.MeterNo = table.getMeterNo();
                request.SupplyType = SupplyType.valueOf(table.getSupplyType());
                // The request uses the row's own registration id, while getMeterInfo and
                // showNextFragment use the active registration id.
                request.setAppRegistrationID(table.getAppRegistrationId());
                request.setPhoneNo(mInstallerAppDto.phoneNo);
                GetBasicMeterInfo(getActivity(), request, updateSuccessCallback, updateFailureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads rows from the database through getConsumerList and redraws the list.
     */
    private void refreshRecyclerView() {
        refreshRecyclerView(getConsumerList());
    }

    /**
     * A null or empty list hides the list card and the clear-history link and shows the empty
     * layout instead. Otherwise a new adapter is built on every call, replacing the previous one.
     */
    private void refreshRecyclerView(List<InstallerConsumerInfoTable> consumerInfoTables) {
        if (consumerInfoTables == null || consumerInfoTables.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            cvConsumerList.setVisibility(View.GONE);
            tvClearHistory.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            cvConsumerList.setVisibility(View.VISIBLE);
            tvClearHistory.setVisibility(View.VISIBLE);
            adapter = new InstallerMeterRecyclerViewAdapter(consumerInfoTables);
            // Row buttons route to navigation, to a server refresh, or to deletion after
            // confirmation.
            adapter.setListener(new InstallerMeterRecyclerViewAdapter.OnButtonClickListener() {
                @Override
                public void onDetailsClick(InstallerConsumerInfoTable table) {
                    showNextFragment(table);
                }

                @Override
                public void onRefreshClick(InstallerConsumerInfoTable table) {
                    refreshMeterInfo(table);
                }

                @Override
                public void onRemoveClick(InstallerConsumerInfoTable table) {
                    removeMeterRecordFromApp(table);
                }
            });
            rvConsumer.setAdapter(adapter);
        }
    }

    /**
     * Asks for confirmation before deleting one stored row. The list is redrawn only after the
     * user dismisses the success alert.
     */
    private void removeMeterRecordFromApp(final InstallerConsumerInfoTable information) {
        // The id is kept in the static field and read only when the user confirms. A later row
        // action that sets mLocalId before confirmation changes which row is deleted.
        mLocalId = information.getLocalId();
        Shared.showAlertDialog(getContext(), getString(R.string.installer_clear_meter_history),
                getString(R.string.yes), getString(R.string.cancel), true,
                true, new Runnable() {
                    @Override
                    public void run() {
                        // Deletion uses the installer session's registration id, not the row's
                        // own, together with the captured local id.
                        if (DeleteInstallerConsumerInfo(mInstallerAppDto.appRegistrationId, mLocalId)) {
                            Shared.showAlertDialog(getContext(), getString(R.string.meter_history_cleared), new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView();
                                }
                            });
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.meter_history_not_cleared));
                        }
                    }
                }, null);
    }

    /**
     * Launches the barcode scanner configured with a prompt, a 1000 by 600 scan area and a locked
     * orientation. The scanned text comes back in onActivityResult.
     */
    private void scanMeterSerialNumber() {
        try {
            Intent scanIntent = IntentIntegrator.createScanIntent(getActivity());
            scanIntent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            scanIntent.putExtra("SCAN_WIDTH", 1000);
            scanIntent.putExtra("SCAN_HEIGHT", 600);
            scanIntent.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(scanIntent, BARCODE_SCAN_REQUEST_CODE);
        } catch (Exception ex) {
            // Any failure to build or start the scan intent is logged and reported with a generic
            // error alert.
            ex.printStackTrace();
            Utils.LogException(ex);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Wires the search panel, filter box, scan button and clear-history link. It then fills the
     * supply type spinner and either runs the calling app's search or shows the stored list. It
     * runs from onCreateView, after all views are bound.
     */
    private void setupUI() {
        //set default view state as expanded
        ivExpandSearch.setImageResource(R.drawable.ic_up);
        layoutSearch.setVisibility(View.VISIBLE);
        llSearchHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });

        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supportedSupplyTypeList != null && supportedSupplyTypeList.size() > 0)
                    getMeterInfo();
                else
                    Timber.v("Supported supply type list is nil");
            }
        });

        // Each keystroke in the filter box is passed to the current recycler adapter's filter.
        // Before any adapter exists, typing has no effect.
        editFilter.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Donot use this method
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null && adapter.getFilter() != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Donot use this method
            }
        });

        ibScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanActivity();
            }
        });

        // A missing installer session or supported-supply setting skips the spinner setup
        // entirely. supportedSupplyTypeList then stays null, and the search button only logs.
        SupportedSupply spl = null;
        if (mInstallerAppDto != null)
            spl = mInstallerAppDto.supportedSupply;

        //evaluate supply type drop down
        if (spl != null) {
            supportedSupplyTypeList = Shared.getSupportedSupplyTypeList(spl);
            if (supportedSupplyTypeList.size() > 0) {
                // This local spinner adapter shadows the recycler adapter field of the same name.
                // Only the spinner uses it.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        Objects.requireNonNull(getActivity()), R.layout.supply_type_item_layout, supportedSupplyTypeList);
                adapter.setDropDownViewResource(R.layout.supply_type_item_layout);
                spinnerSupplyType.setAdapter(adapter);
                // The calling app's supply type is preselected only if it appears among the
                // installer's supported types. Otherwise the spinner keeps its first entry.
                if (BaseSessionActivity.isCalledFromAnotherApp && mSupplyType != null) {
                    if (supportedSupplyTypeList.contains(mSupplyType.toString())) {
                        spinnerSupplyType.setSelection(adapter.getPosition(mSupplyType.toString()));
                    }
                }
            } else {
                // With no supported types, the spinner is hidden and the search button only logs,
                // so no lookup can start.
                spinnerSupplyType.setVisibility(View.GONE);
            }
        }

        // A calling app with a meter number triggers the search through performClick, which takes
        // the same supported-types check as a tap. The stored list is not drawn here in that mode
        // and appears only after the reply arrives.
        if (BaseSessionActivity.isCalledFromAnotherApp) {
            if (!isNullOrEmpty(mMeterNumber)) {
                textMeterNo.setText(mMeterNumber);
                ibSearch.performClick();
            }
        } else {
            refreshRecyclerView();
        }

        // The clear-history link exists only in layouts that define it, hence the null check.
        if (tvClearHistory != null) {
            tvClearHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearHistoryClicked();
                }
            });
        }

    }

    /**
     * Opens the general meter details tabs for the row, identified by "local_id". The back-stack
     * entry lets Back return to this list.
     */
    private void showMeterDetailsFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerMeterDetailsTabFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Opens the meter reset screen for the row. Argument passing and back-stack handling match the
     * other task screens.
     */
    private void showMeterRestFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerMeterResetFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Central step after a row is picked. It first makes sure the row's meter info has been
     * fetched, then replaces this fragment with the screen for the task held in mParam1.
     */
    private void showNextFragment(InstallerConsumerInfoTable table) {
        mLocalId = table.getLocalId();
        consumerTableToBeUpdated = table;
        // A row not yet fetched is fetched now. updateSuccessCallback calls back into this method
        // once the row is updated with a status, and the second pass then takes the else branch.
        if (!table.getIsMeterInfoCalled()) {
            // Get meter info
            if (Utils.isNetworkAvailable(getContext())) {
                // Without a network connection, only the no-internet alert is shown and the user
                // stays on the list.
                AppMeterInfoRequest request = new AppMeterInfoRequest();
                request.MeterNo = table.getMeterNo();
                request.SupplyType = SupplyType.valueOf(table.getSupplyType());
                request.setAppRegistrationID(GetActiveAppRegistrationID());
                request.setPhoneNo(mInstallerAppDto.phoneNo);
                GetBasicMeterInfo(getActivity(), request, updateSuccessCallback, updateFailureCallback);
            } else {
                // Show no internet
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        } else {
            // Any task other than the three listed, including a value of 0 from missing arguments
            // if it maps to a constant, falls through to the general details screen.
            switch (InstallerSecondaryTask.valueOf(mParam1)) {
                case RetainRefund:
                    showRetainRefundFragment(table);
                    break;
                case MeterReset:
                    showMeterRestFragment(table);
                    break;
                case SupplyControl:
                    showSupplyControlFragment(table);
                    break;
                default:
                    showMeterDetailsFragment(table);
            }
        }
    }

    /**
     * Opens the retain or refund screen for the row, passing its local id like the other task
     * screens.
     */
    private void showRetainRefundFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerRetainRefundDetailFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Opens the supply control screen for the row, passing its local id like the other task
     * screens.
     */
    private void showSupplyControlFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerSupplyControlFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * On API 23 and above without camera permission, this only requests the permission with
     * request code 1 and does not start the scan in this call. Any exception is swallowed.
     */
    private void startScanActivity() {
        try {
            if (Build.VERSION.SDK_INT >= 23
                    && Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                scanMeterSerialNumber();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Collapses or expands the search panel and swaps the arrow icon so the icon and
     * isSearchExpanded stay in step.
     */
    private void toggleSearch() {
        if (isSearchExpanded) {
            //minimizing search layout
            ivExpandSearch.setImageResource(R.drawable.ic_down);
            layoutSearch.setVisibility(View.GONE);
            isSearchExpanded = false;
        } else {
            //maximizing search layout
            ivExpandSearch.setImageResource(R.drawable.ic_up);
            layoutSearch.setVisibility(View.VISIBLE);
            isSearchExpanded = true;
        }
    }

    /**
     * Puts scanned text into the meter number box. The lookup still waits for the search button.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult decodes the scanner's reply from the request code, result code and
        // intent. A scan that returns no contents leaves the field unchanged.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result.getContents() != null) {
            try {
                String meterSn = result.getContents();
                textMeterNo.setText(meterSn);
            } catch (Exception ex) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    /**
     * Stores the host as the listener used for screen titles. The host must implement the
     * interface, otherwise attaching throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host. It does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Reads the task value from the arguments and loads the logged-in user's default installer
     * session. Later requests read the phone number from that session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }

        mAppUserDto = getLoggedInUserInfo();
        if (mAppUserDto != null)
            mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();
    }

    /**
     * Inflates the list layout, sets the screen title through the host and binds every view. It
     * then loads the calling app's arguments and runs setupUI, which relies on all of this being
     * done first.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reusable_installer_consumer_list,
                container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_search_meter));
        }

        //region fragment UI setup
        emptyLayout = view.findViewById(R.id.empty_layout);
        llSearchHeaderLayout = view.findViewById(R.id.search_header_layout);
        spinnerSupplyType = view.findViewById(R.id.fuel_type_spinner);
        textMeterNo = view.findViewById(R.id.input_meter_serial_no);
        ibScan = view.findViewById(R.id.button_meter_barcode_scan);
        ibSearch = view.findViewById(R.id.btnSearchRecord);
        ivExpandSearch = view.findViewById(R.id.btn_search_expand);
        layoutSearch = view.findViewById(R.id.search_detail_layout);
        cvConsumerList = view.findViewById(R.id.cv_consumer_list);
        rvConsumer = view.findViewById(R.id.consumer_recycler_view);
        // The recycler needs a layout manager before adapters are set on it in
        // refreshRecyclerView.
        rvConsumer.setLayoutManager(new LinearLayoutManager(getActivity()));
        editFilter = view.findViewById(R.id.edit_filter);
        tvClearHistory = view.findViewById(R.id.link_clear_history);
        //endregion

        if (mAppUserDto != null)
            mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();
        // Launch arguments are honoured only when another app started the session.
        if (isCalledFromAnotherApp && getArguments() != null) {
            mMeterNumber = getArguments().getString("meter_no");
            if (getArguments().containsKey("supply_type")) {
                try {
                    // The supply type is read as an int with Electricity as the default, and
                    // negative values are ignored. A value SupplyType.valueOf rejects sets the
                    // shared gMessage and shows the invalid-supply alert.
                    int supplyType = getArguments().getInt("supply_type", SupplyType.Electricity.getValue());
                    if (supplyType >= 0) {
                        mSupplyType = SupplyType.valueOf(supplyType);
                    }
                } catch (Exception ex) {
                    BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                    Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                }
            }
        }

        // setupUI must run after mMeterNumber and mSupplyType are set, because it uses them to
        // preselect the spinner and start the automatic search.
        setupUI();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference makes onButtonPressed a no-op after detachment.
        mListener = null;
    }

    /**
     * Lets the host activity update its title for this screen.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

}
