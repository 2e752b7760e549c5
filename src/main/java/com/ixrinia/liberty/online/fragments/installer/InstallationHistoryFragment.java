/*
 * Shows the stored installation job history for the active app registration in a RecyclerView. The
 * list can be narrowed to one job ID, or to a service point and meter number, passed in the
 * fragment arguments. Refreshing a row asks the server for the job's current state, and
 * jobInfoCallback writes that state back to the local record and reloads the list. The
 * clear-history link asks for a number of days and deletes records last updated at least that many
 * days ago. When the screen was opened from another app, the job status and message are also
 * stored in static fields on BaseSessionActivity for that caller.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerInstallationHistoryRecyclerViewAdapter;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class InstallationHistoryFragment extends Fragment{

    /**
     * Set in onAttach and cleared in onDetach; used only to report this screen's title to the
     * host.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * These three views are bound in onCreateView, and refreshRecyclerView switches between them
     * depending on whether any records were found.
     */
    private LinearLayout emptyLayout;
    private RecyclerView rvHistory;
    private TextView tvClearHistory;

    private void clearHistoryClicked(){
        // The number of days the user enters is delivered to getNoOfDaysCallback, which does the
        // deletion.
        Shared.GetNumberOfDaysFromUser(getActivity(),getString(R.string.installer_clear_installation_history),getNoOfDaysCallback);
    }

    private void getInstallationJobInfo(long jobID){

        MobileAppJobIDRequest request = new MobileAppJobIDRequest();
        request.setJobID(jobID);
        // The request pairs the job ID with the phone number of the logged-in user's default
        // installer session; the reply is handled by jobInfoCallback.
        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);
        AppController.GetInstallationJobInfo(getActivity(),request,jobInfoCallback);
    }

    private final IAnonymousCallback<Void, AppInstallationJobResponse> jobInfoCallback = new IAnonymousCallback<Void, AppInstallationJobResponse>() {
        @Override
        public Void execute(final AppInstallationJobResponse response) {

            // A failure while building or saving the record is only logged, so the list is still
            // reloaded and the progress message dismissed afterwards.
            try{
                // update record
                InstallationHistoryTable historyTable = new InstallationHistoryTable();
                historyTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                historyTable.setJobId(response.InstallationJob.JobID);
                historyTable.setServicePointNo(response.InstallationJob.ServicePointNo);
                historyTable.setMeterNo(response.InstallationJob.MeterNo);
                historyTable.setSupplyType(response.InstallationJob.SupplyType.getValue());
                historyTable.setLastUpdateDate(Utils.getCurrentDate());
                // The status is stored as the decimal string of the enum's numeric value, not its
                // name.
                historyTable.setJobStatus(Long.toString(response.InstallationJob.Status.getValue()));

                // The status description is set only when the server sent error details; otherwise
                // it is left unset on this object.
                if(!Shared.isNullOrEmpty(response.InstallationJob.ErrorDetails))
                    historyTable.setStatusDescription(response.InstallationJob.ErrorDetails);

                AppController.UpdateInstallationJobRecord(historyTable);

                // For an external caller, the numeric status and its name are kept in statics to
                // be returned. The log line maps the number back through
                // JobWorkflowStatus.valueOf.
                if(BaseSessionActivity.isCalledFromAnotherApp) {
                    BaseSessionActivity.gInstallationJobSubmitStatus = (int) response.InstallationJob.Status.getValue();
                    BaseSessionActivity.gMessage = response.InstallationJob.Status.toString();
                    Timber.v("JOB_STATUS : %s", ApiEnums.JobWorkflowStatus.valueOf(BaseSessionActivity.gInstallationJobSubmitStatus).toString());
                }
            }
            catch (Exception ex){
                Timber.e(ex);
            }

            // An external caller sees only the refreshed job, while a normal session reloads every
            // record.
            if(BaseSessionActivity.isCalledFromAnotherApp)
                refreshRecyclerView(response.InstallationJob.JobID,null,null);
            else
                refreshRecyclerView(null,null,null);

            Shared.dismissProgressMessage(getContext());

            return null;
        }
    };
    private final IAnonymousCallback<Void, Integer> getNoOfDaysCallback = new IAnonymousCallback<Void, Integer>() {
        @Override
        public Void execute(final Integer noOfDays) {

            // A null, zero or negative day count shows the invalid-days toast and deletes nothing.
            if (noOfDays != null && noOfDays > 0) {

                // Hiding the keyboard and showing the progress message are posted to the UI
                // thread. requireNonNull throws if the fragment has no activity.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Shared.hideKeyBoard(getContext());
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_records));
                    }
                });
                // A Handler built with no argument uses the calling thread's Looper, and the
                // deletion runs 500 ms later on that thread, after the progress message posted
                // above.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Timber.v("Older than " + String.valueOf(noOfDays) + " days");

                        int deleteCount = 0;
                        int totalCount = 0;
                        // Passing a null job ID fetches every record of the active registration.
                        List<InstallationHistoryTable> historyTableList = AppController.GetInstallationJobRecords(AppController.GetActiveAppRegistrationID(), null);

                        for (InstallationHistoryTable myTable : historyTableList) {

                            try {
                                String lastUpdateDate = myTable.getLastUpdateDate();

                                // Records with no last update date are skipped and never counted.
                                if (!Shared.isNullOrEmpty(lastUpdateDate)) {

                                    // The pattern uses a 12-hour clock with an AM/PM marker. A
                                    // date that does not parse throws into the catch below, so
                                    // that record is skipped.
                                    Date storedDate = DateUtil.stringToDate(lastUpdateDate, "dd MMM yyyy hh:mm:ss a");
                                    Date currentDate = DateUtil.getCurrentDate();
                                    long days = DateUtil.daysBetweenTwoDates(storedDate, currentDate);
                                    Timber.v("Meter no : " + myTable.getMeterNo() + " MPAN : " + myTable.getServicePointNo() + " Date : " + lastUpdateDate + " Difference : " + days);

                                    // For example, with noOfDays = 30, a record updated 45 days
                                    // ago gives days = 45 and is deleted, while one updated 29
                                    // days ago is kept.
                                    if (days >= noOfDays) {

                                        // totalCount counts the records old enough to delete, and
                                        // deleteCount counts only the deletes that succeeded.
                                        totalCount += 1;
                                        if (AppController.DeleteInstallationJobRecord(myTable.getJobId()))
                                            deleteCount += 1;
                                        else
                                            Timber.v("Error while deleting record meter: " + myTable.getMeterNo() + " and MPAN : " + myTable.getServicePointNo());
                                    }
                                }
                            } catch (Exception ex) {
                                Timber.v("Error while deleting record meter: " + myTable.getMeterNo() + " and MPAN : " + myTable.getServicePointNo());
                                Timber.e(ex);
                            }
                        }
                        Shared.dismissProgressMessage(getContext());

                        // There are three outcomes: some records deleted, which shows the count
                        // and reloads the list when the dialog closes; old records found but none
                        // deleted; or no old records at all. The list is reloaded only in the
                        // first case.
                        if (totalCount > 0 && deleteCount > 0) {
                            Shared.showAlertDialog(getContext(), getString(R.string.pl_records_cleared, deleteCount), new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView(null, null, null);
                                }
                            });
                        }
                        else if(totalCount > 0)
                            Shared.showAlertDialog(getContext(), getString(R.string.recordNotCleared));
                        else Shared.showAlertDialog(getContext(), getString(R.string.no_older_records_found));
                    }
                }, 500);

            } else
                Shared.showToastMsg(getContext(), getString(R.string.error_invalid_days));

            return null;
        }
    };
    public InstallationHistoryFragment() {
        // Required empty public constructor
    }
    public static InstallationHistoryFragment newInstance() {
        return new InstallationHistoryFragment();
    }
    /**
     * Both mpan and meterNo must be non-empty for that filter to apply. Otherwise records are
     * filtered by jobID, and a null jobID returns all records of the active registration.
     */
    private void refreshRecyclerView(Long jobID, String mpan, String meterNo) {

        List<InstallationHistoryTable> historyTableList;

        if (!Shared.isNullOrEmpty(mpan) && !Shared.isNullOrEmpty(meterNo)){

            historyTableList = AppController.GetInstallationJobRecordByServicePointAndMeterNo(AppController.GetActiveAppRegistrationID(), mpan, meterNo);
        }
        else {
            historyTableList = AppController.GetInstallationJobRecords(AppController.GetActiveAppRegistrationID(), jobID);
        }

        // A null or empty result shows the empty layout and hides both the list and the
        // clear-history link.
        if (historyTableList != null && historyTableList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            rvHistory.setVisibility(View.VISIBLE);
            tvClearHistory.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh. Its refresh button sends the row's job ID
            // to getInstallationJobInfo, which leads back here through jobInfoCallback.
            InstallerInstallationHistoryRecyclerViewAdapter rvAdapter = new InstallerInstallationHistoryRecyclerViewAdapter(getContext(), historyTableList);
            rvAdapter.setListener(new InstallerInstallationHistoryRecyclerViewAdapter.OnButtonClickListener(){

                @Override
                public void onRefreshClick(long jobID) {
                    getInstallationJobInfo(jobID);
                }
            });
            rvHistory.setAdapter(rvAdapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.GONE);
            tvClearHistory.setVisibility(View.GONE);

            // When no record matches for an external caller, -2 and a fixed message are returned
            // to that caller.
            if(BaseSessionActivity.isCalledFromAnotherApp) {
                BaseSessionActivity.gInstallationJobSubmitStatus = -2;
                BaseSessionActivity.gMessage = "Record not found";
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails at attach time
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Does nothing once the fragment is detached, because mListener is then null.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, as a fragment's onCreateView
        // requires, and the screen title is reported before the views are bound.
        final View myFragmentView = inflater.inflate(R.layout.fragment_installation_history, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_installation_history));
        }
        emptyLayout = myFragmentView.findViewById(R.id.empty_layout);
        rvHistory = myFragmentView.findViewById(R.id.history_recycler_view);
        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvClearHistory = myFragmentView.findViewById(R.id.link_clear_history);

        if(tvClearHistory != null)
            tvClearHistory.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view){
                    clearHistoryClicked();
                }
            });

        // A positive "job_id" takes priority. getLong returns 0 when the key is missing, so the
        // code then tries the service point and meter pair, and falls back to the full list if
        // either is empty.
        if(getArguments() != null)
        {
            long jobID = getArguments().getLong("job_id");

            if(jobID > 0)
                refreshRecyclerView(jobID,null,null);
            else
            {
                String mpan = getArguments().getString("service_point_no");
                String meterNo = getArguments().getString("meter_no");

                if(!Shared.isNullOrEmpty(mpan) && !Shared.isNullOrEmpty( meterNo))
                    refreshRecyclerView(null,mpan,meterNo);
                else
                    refreshRecyclerView(null,null,null);
            }
        }else
            refreshRecyclerView(null,null,null);

        return myFragmentView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the detached host is not called or kept reachable.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
