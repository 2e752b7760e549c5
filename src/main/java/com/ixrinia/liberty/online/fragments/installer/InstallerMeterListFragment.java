/*
 * Shows the installer's locally stored meter records and fetches meter details from the server by
 * meter number and supply type. A search, whether typed, scanned or passed in by a calling app,
 * goes through getMeterInfo to AppController.GetBasicMeterInfo; successCallback inserts the result
 * as a new row and refreshRecyclerView reloads the list. Each row offers details, refresh and
 * remove. Details goes through showNextFragment and refresh through refreshMeterInfo. Both store
 * the row in consumerTableToBeUpdated and its id in mLocalId before the request, because
 * updateSuccessCallback reads them. showNextFragment picks the next screen from the task value
 * that newInstance puts in the arguments.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host context must implement OnFragmentInteractionListener, or onAttach throws. Create the
 * fragment through newInstance so that the task value is in its arguments.
 */
public class InstallerMeterListFragment extends Fragment {
    /**
     * Key for the InstallerSecondaryTask integer that newInstance writes and onCreate reads into
     * mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Static, so one value is shared by every instance of this fragment. It holds the local id of
     * the row being opened, refreshed or removed. updateSuccessCallback and the remove
     * confirmation read it after their request or dialog has finished.
     */
    private static Long mLocalId;
    private AppUserDTO mAppUserDto;
    private InstallerAppDTO mInstallerAppDto;
    private OnFragmentInteractionListener mListener;
    private RecyclerView rvConsumer;
    private RelativeLayout cvConsumerList;
    private InstallerMeterRecyclerViewAdapter adapter;
    private EditText editFilter;
    private LinearLayout emptyLayout;
    private LinearLayout llSearchHeaderLayout;
    private LinearLayout layoutSearch;
    private ImageView ivExpandSearch;
    /**
     * Starts true to match setupUI, which shows the search panel with the up icon.
     */
    private boolean isSearchExpanded = true;
    private Spinner spinnerSupplyType;
    private SumoEditText textMeterNo;
    private ImageButton ibScan;
    private ImageButton ibSearch;
    /**
     * The row whose refresh is in flight. updateSuccessCallback copies its account balance and
     * balance date onto the updated row, because the server response does not carry them.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;
    /**
     * Task value taken from the arguments. It stays 0 when the fragment has no arguments.
     */
    private int mParam1;
    private TextView tvClearHistory;
    /**
     * Filled only when the fragment is opened from another app; setupUI then puts it in the search
     * field and starts the search.
     */
    private String mMeterNumber;
    /**
     * Supply type passed in by a calling app. setupUI preselects it in the spinner only if the
     * installer supports it.
     */
    private ApiEnums.SupplyType mSupplyType;

    /**
     * Supply type names shown in the spinner. The search button calls getMeterInfo only when this
     * list is non-empty.
     */
    private List<String> supportedSupplyTypeList;
    /**
     * Only asks for a day count. getNoOfDaysCallback does the age check and the deletion.
     */
    private void clearHistoryClicked() {
        Shared.GetNumberOfDaysFromUser(getActivity(), getString(R.string.installer_clear_older_meter_history), getNoOfDaysCallback);
    }


    /**
     * When opened from another app, the list is narrowed to the typed meter number and the
     * selected supply type. A null selection, or any exception while querying, falls back to every
     * row for the active registration. In normal use the full list is always returned.
     */
    private List<InstallerConsumerInfoTable> getConsumerList() {
        List<InstallerConsumerInfoTable> list = null;

        if (BaseSessionActivity.isCalledFromAnotherApp) {

            try {
                Object selectedItem = spinnerSupplyType.getSelectedItem();
                if (selectedItem != null) {
                    // The spinner text must exactly match a SupplyType constant name. Otherwise
                    // valueOf throws IllegalArgumentException and the catch below loads the
                    // unfiltered list.
                    list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID(), textMeterNo.getText().toString(), null, ApiEnums.SupplyType.valueOf(selectedItem.toString()), Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);
                } else {
                    list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());
                }
            } catch (Exception e) {
                list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());
            }
        } else {
            list = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());
        }
        return list;
    }

    /**
     * An empty meter number shows an alert and sends nothing. If the spinner has no selection,
     * SupplyType is left unset on the request. Exceptions are only logged, except one whose
     * message is "Invalid request", which is also shown as a toast.
     */
    private void getMeterInfo() {

        if (this.textMeterNo.getText().toString().isEmpty()) {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_enter_meter_number));
        } else {
            try {

                AppMeterInfoRequest request = new AppMeterInfoRequest();
                request.MeterNo = textMeterNo.getText().toString();
                if (spinnerSupplyType != null) {
                    if (spinnerSupplyType.getSelectedItem() != null) {
                        request.SupplyType = ApiEnums.SupplyType.valueOf(spinnerSupplyType.getSelectedItem().toString());
                    }
                }

                request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                request.setPhoneNo(mInstallerAppDto.phoneNo);
                // The reply arrives in successCallback or failureCallback. Both dismiss the
                // progress message and reload the list.
                AppController.GetBasicMeterInfo(getActivity(), request, successCallback, failureCallback);
            } catch (Exception ex) {
                Timber.e(ex);
                if (Objects.equals(ex.getMessage(), "Invalid request")) {
                    Shared.showToastMsg(getActivity(), "Invalid request");
                }
            }
        }
    }

    /**
     * The caller's Bundle is reused, not copied, so extra keys such as meter_no and supply_type
     * stay readable in onCreateView. A null Bundle is replaced with a new one. installerTask must
     * not be null, since getValue is called on it.
     */
    public static InstallerMeterListFragment newInstance(Bundle args, Enums.InstallerSecondaryTask installerTask) {
        InstallerMeterListFragment fragment = new InstallerMeterListFragment();
        if (args == null)
            args = new Bundle();

        args.putInt(ARG_PARAM1, installerTask.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles a fresh search by inserting the response as a new local row. MeterProtocol and
     * SupplyType are dereferenced directly, so if one is null the catch below is reached and
     * nothing is saved; a missing MeterStatus is left unset.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> successCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        // Service point number and BLE keys are stored encrypted with this instance.
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse o) {
            try {
                if (o != null) {
                    if (o.getReturnCode() != null) {
                        Timber.v("get meter info Success callback : %s", o.getReturnCode().toString());
                        if (o.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            //save this response in local db
                            InstallerConsumerInfoTable table = new InstallerConsumerInfoTable();
                            table.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            table.setMeterNo(o.MeterNo);
                            table.setMeterProtocol(o.MeterProtocol.getValue());
                            table.setSupplyType(o.SupplyType.getValue());
                            table.setServicePointNumber(encryption.encrypt(o.ServicePointNo));
                            // Null or empty BLE keys are stored as null instead of being
                            // encrypted.
                            table.setBleKey(Shared.isNullOrEmpty(o.BLEKeys) ? null : encryption.encrypt(o.BLEKeys));
                            if (o.MeterStatus != null) {
                                table.setMeterStatus(o.MeterStatus.getValue());
                            }
                            // A missing Bluetooth protocol is stored as None, so the column is
                            // never left unset.
                            if (o.BluetoothProtocol != null) {
                                table.setBluetoothProtocol(o.BluetoothProtocol.getValue());
                            } else {
                                table.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }
                            // Marks the row as holding server details. showNextFragment then opens
                            // the task screen directly and does not fetch again.
                            table.setIsMeterInfoCalled(true);

                            AppController.InsertInstallerConsumerInfo(table, true);

                        } else {
                            // A non-success return code is turned into a message from its own
                            // value. The branch below, where no return code came back, uses the
                            // XStatusCode field instead.
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), o.getReturnCode().getValue()));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), o.XStatusCode));
                    }
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // These steps run on every outcome, including after the catch, so the progress message
            // always goes away and the list always reloads.
            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            refreshRecyclerView();

            return null;
        }
    };

    /**
     * The finally block reloads the list even if the first dismiss throws, so the screen falls
     * back to local data when the request fails.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                Shared.dismissProgressMessage(getContext());
                refreshRecyclerView();
            }
        }
    };

    /**
     * Refreshes an existing row. It loads the row by mLocalId, overwrites the server fields, keeps
     * the local id and the balance fields from consumerTableToBeUpdated, and stamps
     * DetailsFetchedOn. After a successful update with a meter status it calls showNextFragment
     * again. That call now sees IsMeterInfoCalled as true, so it navigates and does not loop back
     * into another request.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse o) {
            try {

                if (o != null) {
                    if (o.getReturnCode() != null) {
                        if (o.getReturnCode() == ApiEnums.ReturnCodes.Success) {

                            //save this response in local db
                            InstallerConsumerInfoTable table = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                            // If the row is gone, a new object is filled instead; setLocalId below
                            // gives it the old id before the update.
                            if (table == null)
                                table = new InstallerConsumerInfoTable();
                            table.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            table.setMeterNo(o.MeterNo);
                            table.setMeterProtocol(o.MeterProtocol.getValue());
                            table.setSupplyType(o.SupplyType.getValue());
                            table.setServicePointNumber(encryption.encrypt(o.ServicePointNo));
                            table.setBleKey(Shared.isNullOrEmpty(o.BLEKeys) ? null : encryption.encrypt(o.BLEKeys));
                            // A missing MeterStatus leaves the stored status as it was.
                            if (o.MeterStatus != null) {
                                table.setMeterStatus(o.MeterStatus.getValue());
                            }


                            if (o.BluetoothProtocol != null) {
                                table.setBluetoothProtocol(o.BluetoothProtocol.getValue());
                            } else {
                                table.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }
                            table.setIsMeterInfoCalled(true);
                            table.setLocalId(mLocalId);
                            // The clear-history step parses this value with the pattern "dd MMM
                            // yyyy hh:mm:ss a". A row whose value cannot be parsed throws there
                            // and is skipped.
                            table.setDetailsFetchedOn(Utils.getCurrentDate());
                            // The balance fields are absent from the response, so they are carried
                            // over from the row captured before the request.
                            table.setAccountBalance(consumerTableToBeUpdated.getAccountBalance());
                            table.setAccountBalanceUpdatedOn(consumerTableToBeUpdated.getAccountBalanceUpdatedOn());

                            if (AppController.UpdateInstallerConsumerInfo(table)) {
                                // Without a meter status the next screen is not opened, and only
                                // the list is reloaded.
                                if (o.MeterStatus != null) {
                                    showNextFragment(table);
                                } else {
                                    refreshRecyclerView();
                                }
                            } else {
                                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                            }
                        } else {
                            // Both failure branches build the message from XStatusCode, not from
                            // the return code.
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), o.XStatusCode));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), o.XStatusCode));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every outcome, including a caught exception, so the search field is empty
            // again after each refresh.
            textMeterNo.getText().clear();

            Shared.hideKeyBoard(getContext());
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };
    /**
     * Shows a generic fetch error. Unlike failureCallback, it does not reload the list.
     */
    private final Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * A null row does nothing. The registration id comes from the row itself, while
     * showNextFragment uses the active registration. If building the request throws, the exception
     * is only printed and no request is sent.
     */
    private void refreshMeterInfo(InstallerConsumerInfoTable installerTable) {
        consumerTableToBeUpdated = installerTable;
        if (consumerTableToBeUpdated != null) {
            try {
                mLocalId = consumerTableToBeUpdated.getLocalId();
                AppMeterInfoRequest request = new AppMeterInfoRequest();
                request.MeterNo = consumerTableToBeUpdated.getMeterNo();
                request.SupplyType = ApiEnums.SupplyType.valueOf(consumerTableToBeUpdated.getSupplyType());
                request.setAppRegistrationID(consumerTableToBeUpdated.getAppRegistrationId());
                request.setPhoneNo(mInstallerAppDto.phoneNo);

                AppController.GetBasicMeterInfo(getActivity(), request, updateSuccessCallback, updateFailureCallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reloads through getConsumerList, so the meter number and supply type filter applies again
     * when the fragment is opened from another app.
     */
    private void refreshRecyclerView() {
        List<InstallerConsumerInfoTable> list = getConsumerList();
        refreshRecyclerView(list);
    }

    /**
     * A null or non-positive day count shows a toast and deletes nothing. Otherwise a progress
     * message is shown, and the deletion runs later. A row counts as old when the whole days since
     * DetailsFetchedOn are at least the entered count. For example, with 30 entered, a row fetched
     * 45 days ago is deleted, one fetched exactly 30 days ago is deleted, and one fetched 29 days
     * ago is kept. Rows with no fetched date are never deleted.
     */
    private final IAnonymousCallback<Void, Integer> getNoOfDaysCallback = anInteger -> {
        if (anInteger != null && anInteger > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Shared.hideKeyBoard(getContext());
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_records));
                }
            });
            // new Handler() binds to the looper of the thread running this callback, and throws if
            // that thread has none. The loop below runs on that looper after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.v("Older than " + anInteger + " days");

                    int totalOldRecords = 0, totalDeletedRecords = 0;
                    // Re-reads the list through getConsumerList, so when the fragment is opened
                    // from another app only rows matching the current search are checked.
                    for (InstallerConsumerInfoTable table : getConsumerList()) {
                        try {
                            String creationDate = table.getDetailsFetchedOn();
                            if (!Shared.isNullOrEmpty(creationDate)) {
                                // A parse failure throws into the catch below, which logs the row
                                // and moves on without changing either count.
                                Date createdDate = DateUtil.stringToDate(creationDate, "dd MMM yyyy hh:mm:ss a");

                                int days = DateUtil.daysBetweenTwoDates(createdDate, DateUtil.getCurrentDate());
                                Timber.v("Meter no : " + table.getMeterNo() + " MPAN : " + table.getServicePointNumber() + " Date : " + creationDate + " Difference : " + days);
                                if (days >= anInteger) {
                                    totalOldRecords++;
                                    if (AppController.DeleteInstallerConsumerInfo(table.getAppRegistrationId(), table.getLocalId())) {
                                        totalDeletedRecords++;
                                    } else {
                                        Timber.v("Error while deleting installer consumer meter: " + table.getMeterNo() + " and MPAN : " + table.getServicePointNumber());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Timber.v("Error while deleting installer consumer meter: " + table.getMeterNo() + " and MPAN : " + table.getServicePointNumber());
                            Timber.e(ex);
                        }
                    }
                    Shared.dismissProgressMessage(getContext());
                    // Some deletions succeeded: a dialog reports the count and its Runnable
                    // reloads the list. Old rows were found but none was deleted: a not-cleared
                    // message. No old rows: a none-found message. For example, 3 old rows with 2
                    // deletions reports 2.
                    if (totalOldRecords > 0 && totalDeletedRecords > 0) {
                        Shared.showAlertDialog(getContext(), getString(R.string.pl_records_cleared, totalDeletedRecords), new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView();
                            }
                        });
                    } else if (totalOldRecords > 0) {
                        Shared.showAlertDialog(getContext(), getString(R.string.meter_history_not_cleared));
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.no_older_records_found));
                    }

                }
            }, 500L);
        } else {
            Shared.showToastMsg(getContext(), getString(R.string.error_invalid_days));
        }
        return null;
    };


    /**
     * An empty or null list shows the empty layout, hides the list and the clear-history link, and
     * returns before any adapter is made. Otherwise a new adapter is built on each call, so the
     * text already in editFilter is not reapplied until that text changes.
     */
    private void refreshRecyclerView(List<InstallerConsumerInfoTable> list) {
        if (list != null && list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            cvConsumerList.setVisibility(View.VISIBLE);
            tvClearHistory.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            cvConsumerList.setVisibility(View.GONE);
            tvClearHistory.setVisibility(View.GONE);
            return;
        }

        adapter = new InstallerMeterRecyclerViewAdapter(list);
        // Details goes to showNextFragment, refresh goes to refreshMeterInfo, and remove goes to
        // removeMeterRecordFromApp.
        adapter.setListener(new InstallerMeterRecyclerViewAdapter.OnButtonClickListener() {
            @Override
            public void onDetailsClick(InstallerConsumerInfoTable consumerTable) {
                showNextFragment(consumerTable);
            }

            @Override
            public void onRefreshClick(InstallerConsumerInfoTable consumerTable) {

                refreshMeterInfo(consumerTable);

            }

            @Override
            public void onRemoveClick(InstallerConsumerInfoTable consumerTable) {
                removeMeterRecordFromApp(consumerTable);
            }
        });
        rvConsumer.setAdapter(adapter);
    }

    /**
     * The id is stored in the static mLocalId and read only when the confirmation runs. The
     * deletion uses the installer session's registration id, not the row's own. On success the
     * list reloads from the Runnable of the success dialog.
     */
    private void removeMeterRecordFromApp(InstallerConsumerInfoTable consumerTable) {
        mLocalId = consumerTable.getLocalId();
        // The deletion runs in the Runnable passed with the yes and cancel labels.
        Shared.showAlertDialog(getContext(), getString(R.string.installer_clear_meter_history), getString(R.string.yes), getString(R.string.cancel), true, true, new Runnable() {
            @Override
            public void run() {
                if (AppController.DeleteInstallerConsumerInfo(mInstallerAppDto.appRegistrationId, mLocalId)) {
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
     * IntentIntegrator.REQUEST_CODE is the one parseActivityResult recognises, so the result is
     * picked up in onActivityResult. The extras ask for a 1000 by 600 pixel scan frame with the
     * orientation locked.
     */
    private void scanMeterSerialNumber() {
        Intent integrator;
        try {
            integrator = new IntentIntegrator(getActivity()).createScanIntent();
            integrator.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
            integrator.putExtra("SCAN_WIDTH", 1000);
            integrator.putExtra("SCAN_HEIGHT", 600);
            integrator.putExtra("ORIENTATION_LOCKED", true);
            startActivityForResult(integrator, IntentIntegrator.REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * The order matters. The spinner adapter and any preselection are set before the automatic
     * search, so getMeterInfo reads the intended supply type. When opened from another app, the
     * list is not loaded here: it loads only after the search callback, and with no meter number
     * passed it is not loaded by this method at all.
     */
    private void setupUI() {

        ivExpandSearch.setImageResource(R.drawable.ic_up);
        layoutSearch.setVisibility(View.VISIBLE);
        llSearchHeaderLayout.setOnClickListener(v -> toggleSearch());

        ibSearch.setOnClickListener(v -> {
            // With no supported supply types the button only logs.
            if (supportedSupplyTypeList != null && supportedSupplyTypeList.size() > 0) {
                getMeterInfo();
            } else {
                Timber.v("Supported supply type list is nil");
            }
        });
        editFilter.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until a non-empty list has been shown once, so typing before
                // then filters nothing.
                if (adapter != null)
                    if (adapter.getFilter() != null)
                        adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ibScan.setOnClickListener(v -> startScanActivity());

        if (mInstallerAppDto != null) {
            if (mInstallerAppDto.supportedSupply != null) {
                supportedSupplyTypeList = Shared.getSupportedSupplyTypeList(mInstallerAppDto.supportedSupply);
                if (supportedSupplyTypeList.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.supply_type_item_layout, supportedSupplyTypeList);
                    adapter.setDropDownViewResource(R.layout.supply_type_item_layout);
                    spinnerSupplyType.setAdapter(adapter);
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        if (mSupplyType != null) {
                            // The passed supply type is selected only if the installer supports
                            // it; otherwise the spinner stays on its first item.
                            if (supportedSupplyTypeList.contains(mSupplyType.toString())) {
                                spinnerSupplyType.setSelection(adapter.getPosition(mSupplyType.toString()));
                            }
                        }
                    }
                } else {
                    // With no supported types the spinner is hidden, and the search button then
                    // does nothing.
                    spinnerSupplyType.setVisibility(View.GONE);
                }
            }
        }

        if (BaseSessionActivity.isCalledFromAnotherApp) {
            if (!Shared.isNullOrEmpty(mMeterNumber)) {
                textMeterNo.setText(mMeterNumber);
                // performClick runs the same guard and getMeterInfo as a user tap.
                ibSearch.performClick();
            }
        } else {
            refreshRecyclerView();
        }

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
     * All four show*Fragment methods follow the same pattern. Each passes the row's id under
     * "local_id", replaces installer_container, and adds the transaction to the back stack as
     * "installer_b", so Back returns to this list.
     */
    private void showMeterDetailsFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerMeterDetailsTabFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Opens the meter reset screen for the row.
     */
    private void showMeterRestFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerMeterResetFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * A row not yet filled from the server needs the network. Its request uses
     * updateSuccessCallback, which on success calls this method again with IsMeterInfoCalled set
     * to true. Offline, an alert is shown and nothing else happens. Rows already filled go
     * straight to the screen chosen by the task value.
     */
    private void showNextFragment(InstallerConsumerInfoTable consumerInfoTable) {
        mLocalId = consumerInfoTable.getLocalId();
        consumerTableToBeUpdated = consumerInfoTable;
        if (!consumerInfoTable.getIsMeterInfoCalled()) {

            if (Utils.isNetworkAvailable(getContext())) {
                AppMeterInfoRequest request = new AppMeterInfoRequest();
                request.MeterNo = consumerTableToBeUpdated.getMeterNo();
                request.SupplyType = ApiEnums.SupplyType.valueOf(consumerTableToBeUpdated.getSupplyType());
                request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                request.setPhoneNo(mInstallerAppDto.phoneNo);

                AppController.GetBasicMeterInfo(getActivity(), request, updateSuccessCallback, updateFailureCallback);
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        } else {
            // The integer from the arguments is mapped back to a task. Any task other than the
            // three listed, including the default 0 when no arguments exist, opens the details
            // screen.
            switch (Enums.InstallerSecondaryTask.valueOf(mParam1)) {
                case RetainRefund:
                    showRetainRefundFragment(consumerInfoTable);
                    break;

                case SupplyControl:
                    showSupplyControlFragment(consumerInfoTable);
                    break;

                case MeterReset:
                    showMeterRestFragment(consumerInfoTable);
                    break;

                default:
                    showMeterDetailsFragment(consumerInfoTable);
                    break;
            }
        }
    }

    /**
     * Opens the retain/refund screen for the row.
     */
    private void showRetainRefundFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerRetainRefundDetailFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }

    /**
     * Opens the supply control screen for the row.
     */
    private void showSupplyControlFragment(InstallerConsumerInfoTable table) {
        Bundle args = new Bundle();
        args.putLong("local_id", table.getLocalId());

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = InstallerSupplyControlFragment.newInstance();
        fragment.setArguments(args);
        ft.replace(R.id.installer_container, fragment);
        ft.addToBackStack("installer_b");
        ft.commit();
    }


    /**
     * Without camera permission it only requests it, with request code 1. This class does not
     * override onRequestPermissionsResult, so the user taps scan again once permission is granted.
     */
    private void startScanActivity() {
        try {
            int hasCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Check Permissions Now
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        1);
            } else {
                scanMeterSerialNumber();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Flips the search panel's visibility and its arrow icon, keeping isSearchExpanded in step
     * with both.
     */
    private void toggleSearch() {
        if (isSearchExpanded) {
            ivExpandSearch.setImageResource(R.drawable.ic_down);
            isSearchExpanded = false;
            layoutSearch.setVisibility(View.GONE);
        } else {
            ivExpandSearch.setImageResource(R.drawable.ic_up);
            isSearchExpanded = true;
            layoutSearch.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled scan gives null contents and leaves the field as it was. Scanned text fills
        // the meter number field but does not start a search.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult.getContents() != null) {
            String meterSerial;
            try {
                //Meter serial number.
                meterSerial = scanResult.getContents();
                textMeterNo.setText(meterSerial);

            } catch (Exception e) {
                Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
            }
        }
    }

    /**
     * Throws at attach time if the host does not implement the listener, so mListener is set for
     * the rest of the fragment's life.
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
     * Does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Reads the task value and the installer session of the logged-in user. Either of these may be
     * missing; the session stays null when no user is logged in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }

        mAppUserDto = BaseSessionActivity.getLoggedInUserInfo();
        if (mAppUserDto != null) {
            mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();
        }
    }

    /**
     * Sets the screen title through the listener and binds every view. When opened from another
     * app it reads the meter_no and supply_type extras. setupUI runs last because it uses all of
     * the bound views and these extras.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reusable_installer_consumer_list, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_search_meter));
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        llSearchHeaderLayout = (LinearLayout) view.findViewById(R.id.search_header_layout);
        spinnerSupplyType = (Spinner) view.findViewById(R.id.fuel_type_spinner);
        textMeterNo = (SumoEditText) view.findViewById(R.id.input_meter_serial_no);
        ibScan = (ImageButton) view.findViewById(R.id.button_meter_barcode_scan);
        ibSearch = (ImageButton) view.findViewById(R.id.btnSearchRecord);
        ivExpandSearch = (ImageView) view.findViewById(R.id.btn_search_expand);
        layoutSearch = (LinearLayout) view.findViewById(R.id.search_detail_layout);
        cvConsumerList = (RelativeLayout) view.findViewById(R.id.cv_consumer_list);

        rvConsumer = (RecyclerView) view.findViewById(R.id.consumer_recycler_view);
        rvConsumer.setLayoutManager(new LinearLayoutManager(getActivity()));

        editFilter = (EditText) view.findViewById(R.id.edit_filter);
        tvClearHistory = (TextView) view.findViewById(R.id.link_clear_history);

        // Reads the installer session again, so a session that changed after onCreate is picked up
        // when the view is rebuilt.
        if (mAppUserDto != null) {
            mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();
        }

        if (BaseSessionActivity.isCalledFromAnotherApp) {
            if (getArguments() != null) {
                mMeterNumber = getArguments().getString("meter_no");
                if (getArguments().containsKey("supply_type")) {
                    try {
                        // Negative values are ignored. Any exception from the lookup stores the
                        // error text in BaseSessionActivity.gMessage and shows it in an alert.
                        int supplyType = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                        if (supplyType >= 0) {
                            mSupplyType = ApiEnums.SupplyType.valueOf(supplyType);
                        }
                    } catch (Exception ex) {
                        BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                        Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                    }
                }
            }
        }

        setupUI();
        return view;
    }

    /**
     * Clearing the listener stops title updates from reaching a host this fragment has left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Lets the host receive the screen title this fragment wants shown.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
