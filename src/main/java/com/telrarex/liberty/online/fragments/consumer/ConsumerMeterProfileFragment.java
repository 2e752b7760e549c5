/*
 * Shows one consumer connection stored in the local database and lets the user rename it, make it
 * the default connection, deregister it and manage its secondary users. onCreateView binds the
 * views, reads the registration id from the "appregid" argument and calls setupUi, which loads the
 * ConsumerInfoTable row and wires every click handler. Secondary users are synced from the server
 * through AppController with success and failure callbacks: the success callback reconciles the
 * local secondary-user rows, and refreshRecyclerView then rebuilds the list from the local
 * database. Removing a secondary user refetches the list first, so the delete request is built
 * from the server's current ids. The registration id, the loaded consumer row and the last
 * displayed secondary list are fields shared by these steps.
 */
package com.telrarex.liberty.online.fragments.consumer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.telrarex.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.telrarex.liberty.online.adapter.consumer.ConsumerSecondaryUserRecyclerViewAdapter;
import com.telrarex.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.DBHelper;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.common.SumoEditText;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.telrarex.liberty.online.webAPI.dto.ConsumerSlave;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.telrarex.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, which receives the screen title
 * when the view is created.
 */
public class ConsumerMeterProfileFragment extends Fragment {
    /**
     * Decrypts the stored consumer fields (supplier, service point, meter, supply type, phone)
     * before they are displayed or sent in requests.
     */
    private final Encryption encryption = new Encryption();
    private OnFragmentInteractionListener mListener;
    private SumoEditText editConnectionName;
    /**
     * Stays 0 when no "appregid" argument is given, and setupUi does nothing unless this is
     * greater than zero.
     */
    private long selectedConsumerAppRegistrationId;
    private TextView textMeterNo, textServicePointNo, textSupplierName, textSupplyType;
    private ImageView ivSupplyType, ivSaveConnectionName, ivRefreshStatus;
    /**
     * Loaded in setupUi. The deregister dialogs read it later to get the phone number, so it must
     * be loaded before those handlers run.
     */
    private ConsumerInfoTable consumerInfoTable;
    private RelativeLayout secondaryUserHeaderLayout, secondaryUserListBodyLayout;
    private RecyclerView secondaryUserRecyclerView;
    private Button addSecondaryUserButton;
    private SumoEditText textName;
    private IntlPhoneInput phoneInputView;
    private RelativeLayout cardViewMarkAsDefault, cardViewDeregister;
    /**
     * The list that refreshRecyclerView showed most recently. The sync callback compares it with
     * the server response to find local rows that no longer exist. It is null before the first
     * refresh, and then that comparison is skipped.
     */
    private List<SecondaryConsumerInfoTable> secondaryConsumerList;

    public ConsumerMeterProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so the caller must add a Bundle with the "appregid" long, or the screen
     * stays empty.
     */
    public static ConsumerMeterProfileFragment newInstance() {
        return new ConsumerMeterProfileFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException, not later when a title is sent.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Does nothing once the fragment is detached, because onDetach clears the listener.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_meter_profile, container, false);
        if (mListener != null) {
            // The host uses this message as the screen title.
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }
        /**
         * Initializing UI components of view
         */
        textSupplierName = view.findViewById(R.id.text_view_supplier_name);
        textServicePointNo = view.findViewById(R.id.text_view_service_point_no);
        textMeterNo = view.findViewById(R.id.text_view_meter_no);
        textSupplyType = view.findViewById(R.id.text_view_supply_type);
        ivSupplyType = view.findViewById(R.id.image_view_supply_type);
        editConnectionName = view.findViewById(R.id.edit_connection_name);
        ivSaveConnectionName = view.findViewById(R.id.image_view_save_connection_name);
        ivRefreshStatus = view.findViewById(R.id.iv_refresh_status);
        secondaryUserHeaderLayout = view.findViewById(R.id.header_user_list);
        secondaryUserListBodyLayout = view.findViewById(R.id.body);
        secondaryUserRecyclerView = view.findViewById(R.id.secondary_user_recycler_view);
        // The RecyclerView needs a layout manager before refreshRecyclerView sets an adapter, or
        // no rows are laid out.
        secondaryUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addSecondaryUserButton = view.findViewById(R.id.btn_add_more_secondary_user);
        textName = view.findViewById(R.id.input_consumer_name);
        phoneInputView = view.findViewById(R.id.input_phone);
        cardViewMarkAsDefault = view.findViewById(R.id.card_view_mark_default);
        cardViewDeregister = view.findViewById(R.id.card_view_remove_session);
        if (getArguments() != null) {
            // getLong returns 0 when the key is missing, and setupUi treats 0 as "no connection".
            selectedConsumerAppRegistrationId = getArguments().getLong("appregid");
        }
        setupUi();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * this method is show fragment data in UI
     */
    private void setupUi() {
        // Every listener below is registered only when a valid id maps to a stored consumer row,
        // so with a missing id or row the buttons do nothing.
        if (selectedConsumerAppRegistrationId > 0) {
            consumerInfoTable = DBHelper.GetDBConsumerModel(selectedConsumerAppRegistrationId);
            if (consumerInfoTable != null) {
                /**
                 * show fragment data
                 */
                textSupplierName.setText(encryption.decrypt(consumerInfoTable.getSupplierName()));
                textServicePointNo.setText(encryption.decrypt(consumerInfoTable.getServicePointNo()));
                textMeterNo.setText(encryption.decrypt(consumerInfoTable.getMeterNo()));
                // The decrypted value must exactly match a SupplyType constant name. Otherwise
                // valueOf throws, and nothing catches it here.
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(encryption.decrypt(consumerInfoTable.getSupplyType()));
                textSupplyType.setText(supplyType.toString());
                switch (supplyType) {
                    case Electricity:
                        ivSupplyType.setImageResource(R.drawable.ux_electricity);
                        break;
                    case Heat:
                        ivSupplyType.setImageResource(R.drawable.ic_heat);
                        break;
                    case Gas:
                        ivSupplyType.setImageResource(R.drawable.ux_gas);
                        break;
                    // Any other supply type keeps the image defined in the layout.
                    default:
                        break;
                }

                /**
                 * consumer connection name
                 */
                if (consumerInfoTable.getConnectionName() != null && !consumerInfoTable.getConnectionName().isEmpty()) {
                    editConnectionName.setText(consumerInfoTable.getConnectionName());
                }
                ivSaveConnectionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateConnectionName();
                    }
                });
                /**
                 * show 'default connection' view, if active session is not the current session
                 */
                if (selectedConsumerAppRegistrationId != AppController.GetActiveAppRegistrationID()) {
                    cardViewMarkAsDefault.setVisibility(View.VISIBLE);
                    cardViewMarkAsDefault.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                markAsDefault(selectedConsumerAppRegistrationId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Deregistration branches on the stored app user type (primary or secondary) of
                // this connection.
                cardViewDeregister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            deregisterSession(consumerInfoTable.getAppUserType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The secondary-user section appears only when this connection's menu grants
                // AddConsumerSlaveUser. Otherwise both layouts are hidden and no add or refresh
                // listeners are registered.
                if (BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(selectedConsumerAppRegistrationId)
                        .contains(Enums.AppMenu.AddConsumerSlaveUser)) {
                    secondaryUserHeaderLayout.setVisibility(View.VISIBLE);
                    secondaryUserListBodyLayout.setVisibility(View.VISIBLE);
                    ivRefreshStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSecondaryConsumerList();
                        }
                    });
                    // Pressing Done on the phone keyboard runs the same validation and
                    // confirmation path as the add button.
                    phoneInputView.setOnKeyboardDone(new IntlPhoneInput.IntlPhoneInputListener() {
                        @Override
                        public void done(View view, boolean b) {
                            try {
                                addSecondaryAccount();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    addSecondaryUserButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addSecondaryAccount();
                        }
                    });
                    // When online, the list is synced from the server, and that callback then
                    // refreshes the view. When offline, only the locally stored rows are shown.
                    if (Utils.isNetworkAvailable(getContext())) {
                        getSecondaryConsumerList();
                    } else {
                        refreshRecyclerView();
                    }
                } else {
                    secondaryUserHeaderLayout.setVisibility(View.GONE);
                    secondaryUserListBodyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * this method save Consumer Connection Name in Database
     */
    private void validateConnectionName() {
        // Checks run in order: the text is a valid string, the name is not already used, then the
        // database update runs. The first two failures show an error on the field, and only the
        // save result shows a dialog.
        if (Utils.isValidString(Objects.requireNonNull(editConnectionName.getText()).toString())) {
            if (AppController.IsConnectionNameAllowed(editConnectionName.getText().toString())) {
                if (AppController.UpdateConnectionName(selectedConsumerAppRegistrationId, editConnectionName.getText().toString())) {
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_saved));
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
     * this method mark Consumer Connection as a Default Connection and restarts the dashboard.
     *
     * @param consumerAppRegistrationId Consumer unique appRegistrationId
     */
    private void markAsDefault(long consumerAppRegistrationId) {
        // The progress dialog is shown and dismissed around synchronous calls only. The stored app
        // info is switched to this connection's user type and id, and the cached logged-in user
        // info is cleared so the dashboard rebuilds it for the new default.
        Shared.showProgressMessage(getContext(), getString(R.string.progress_processing));
        AppController.UpdateAppInfo(
                Enums.AppUserType.valueOf(AppController.GetDBConsumerModel(consumerAppRegistrationId).getAppUserType()),
                consumerAppRegistrationId);
        BaseSessionActivity.clearLoggedInUserInfo(true);
        Shared.dismissProgressMessage(getContext());
        Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), OnlineConsumerDashboardActivity.class));
    }

    /**
     * this method removes the primary or secondary account depending on the user type
     *
     * @param appUserType Consumer unique appUserType
     */
    private void deregisterSession(long appUserType) {
        // Any user type other than RegisteredConsumer or SecondaryConsumer is ignored, so tapping
        // deregister does nothing.
        if (Enums.AppUserType.valueOf(appUserType) == Enums.AppUserType.RegisteredConsumer) {
            removePrimaryAccount();
        } else if (Enums.AppUserType.valueOf(appUserType) == Enums.AppUserType.SecondaryConsumer) {
            removeSecondaryAccount();
        }
    }

    /**
     * this method get the current session Master and Slave Consumer List
     */
    private void getSecondaryConsumerList() {
        // Passes a null table and false, so the success callback treats this as a plain sync with
        // no delete step.
        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId, getSecondaryConsumerListSuccessCallback,
                getSecondaryConsumerListFailureCallback, null, false);
    }

    /**
     * this method calls succcess callback when operation is successful
     */
    private final IAnonymousCallback<Void, SecondaryUserOperationDTO> getSecondaryConsumerListSuccessCallback = new IAnonymousCallback<Void, SecondaryUserOperationDTO>() {
        @Override
        public Void execute(SecondaryUserOperationDTO response) {
            try {
                List<ConsumerSlave> consumerSlaveInfo = response.viewConsumerSlaveResponse.getConsumerSlavesInfo();
                List<Long> appRequestRegIdList = new ArrayList<>();
                ConsumerSlave primaryConsumerSlaveInfo = null;

                if (consumerSlaveInfo != null && consumerSlaveInfo.size() > 0) {
                    for (ConsumerSlave info : consumerSlaveInfo) {
                        // A row whose upsert fails is not added to the kept list, so a matching
                        // local row is deleted below.
                        if (AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, info, null)) {
                            appRequestRegIdList.add(Long.valueOf(info.AppRequestId));
                        }
                        // During a delete, the chosen local row is matched to the server entry by
                        // phone number, ignoring case. Its server SlaveAppRegId is copied onto the
                        // row, and if several entries match, the last one wins.
                        if (response.isDeleteSlaveOperation && response.secondaryConsumerInfoTable != null && response.secondaryConsumerInfoTable.getPhoneNo() != null && response.secondaryConsumerInfoTable.getPhoneNo().equalsIgnoreCase(info.SlavePhoneNo)) {
                            response.secondaryConsumerInfoTable.setSecondaryAppRegistrationID(info.SlaveAppRegId);
                            primaryConsumerSlaveInfo = info;
                        }
                    }
                    // Compares against the list from the previous refresh, not the rows just
                    // upserted.
                    if (secondaryConsumerList != null) {
                        for (SecondaryConsumerInfoTable list : secondaryConsumerList) {
                            if (!appRequestRegIdList.contains(list.getAppRequestRegId())) {
                                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(list.getAppRequestRegId());
                            }
                        }
                    }
                } else {
                    AppController.DeleteAllSecondaryConsumers(selectedConsumerAppRegistrationId);
                }
                // When a delete was requested and the phone was found on the server, the delete
                // request is built from that server entry and sent with the primary's registration
                // id. The refresh then waits for the delete callback. If no match is found, the
                // list is simply refreshed.
                if (response.isDeleteSlaveOperation && response.secondaryConsumerInfoTable != null && primaryConsumerSlaveInfo != null) {
                    DeleteConsumerSlaveUserRequest request = new DeleteConsumerSlaveUserRequest();
                    request.ConsumerSlavesInfo = new ConsumerSlave();
                    request.ConsumerSlavesInfo.AppRequestId = primaryConsumerSlaveInfo.AppRequestId;
                    request.ConsumerSlavesInfo.SlaveAppRegId = primaryConsumerSlaveInfo.SlaveAppRegId;
                    request.ConsumerSlavesInfo.SlavePhoneNo = primaryConsumerSlaveInfo.SlavePhoneNo;
                    request.ConsumerSlavesInfo.Status = primaryConsumerSlaveInfo.Status;
                    request.setAppRegistrationID(response.secondaryConsumerInfoTable.getPrimaryAppRegistrationID());
                    AppController.MasterDeleteSecondaryConsumer(getActivity(), request, masterDeleteSlaveSuccessCallback, masterDeleteSlaveFailureCallback);
                } else {
                    refreshRecyclerView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the code above throws, so the progress dialog from the caller is
            // always closed.
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * this method gets called when get Secondary Consumer List API is failed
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
     * this method open master remove secondary user confirmation dialog box
     *
     * @param secondaryConsumerInfoTable the Secondary Consumer to remove
     */
    private void masterRemoveSecondaryUser(SecondaryConsumerInfoTable secondaryConsumerInfoTable) {
        // On confirmation, the row is not deleted directly. The list is refetched with this row
        // and the delete flag set, so the success callback sends the delete with the server's
        // current ids.
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
            @Override
            public void run() {
                AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId, getSecondaryConsumerListSuccessCallback,
                        getSecondaryConsumerListFailureCallback, secondaryConsumerInfoTable, true);
            }
        }, null);
    }

    /**
     * this method calls when Master Delete Slave success operation is successful
     */
    private final IAnonymousCallback<Void, Long> masterDeleteSlaveSuccessCallback = new IAnonymousCallback<Void, Long>() {
        @Override
        public Void execute(Long response) {
            try {
                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(response);
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * this method gets called when Master Delete Slave failure operation is failed
     */
    private final Runnable masterDeleteSlaveFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("masterDeleteSlaveFailureCallback");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * this method show fetch data on recyclerview
     */
    private void refreshRecyclerView() {
        // Reads rows only from the local database and builds a new adapter on every call, wiring
        // each row's delete click to the confirmation dialog. A null result shows a no-records
        // alert, while an empty list shows an empty view without the alert.
        Shared.showProgressMessage(getContext(), getString(R.string.progress_getting_secondary_user));
        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
        if (secondaryConsumerList != null) {
            ConsumerSecondaryUserRecyclerViewAdapter adapter = new ConsumerSecondaryUserRecyclerViewAdapter(secondaryConsumerList);
            adapter.setListener(new ConsumerSecondaryUserRecyclerViewAdapter.OnDeleteSecondaryUserClickListener() {
                @Override
                public void onDeleteClick(SecondaryConsumerInfoTable secondaryConsumerInfoTable) {
                    masterRemoveSecondaryUser(secondaryConsumerInfoTable);
                }
            });
            secondaryUserRecyclerView.setAdapter(adapter);
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.no_record_found));
        }
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * this method open remove primary account confirmation dialog box and deregisters the consumer on confirmation
     */
    private void removePrimaryAccount() {
        // After confirmation, deregisters this connection as a registered consumer, sending its id
        // and its decrypted stored phone number.
        Shared.showAlertDialog(getContext(), getString(R.string.remove_primary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
            @Override
            public void run() {
                MobileAppRequest request = new MobileAppRequest();
                request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                request.setPhoneNo(encryption.decrypt(consumerInfoTable.getPhoneNo()));
                AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.RegisteredConsumer, request);
            }
        }, null);
    }

    /**
     * this method open remove secondary account confirmation dialog box and deregisters the consumer on confirmation
     */
    private void removeSecondaryAccount() {
        // Same flow as removePrimaryAccount, but the request is sent as a SecondaryConsumer.
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
            @Override
            public void run() {
                MobileAppRequest request = new MobileAppRequest();
                request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                request.setPhoneNo(encryption.decrypt(consumerInfoTable.getPhoneNo()));
                AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.SecondaryConsumer, request);
            }
        }, null);
    }

    /**
     * this success callback method callback when add secondary account is successful
     */
    private final IAnonymousCallback<Void, AddSlaveConsumerResponse> successCallback = new IAnonymousCallback<Void, AddSlaveConsumerResponse>() {
        @Override
        public Void execute(AddSlaveConsumerResponse response) {
            try {
                Shared.hideKeyBoard(getContext());
                if (response.getReturnCode() != null && response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, response.ConsumerSlaveInfo,
                            Objects.requireNonNull(textName.getText()).toString());
                    textName.setText("");
                    refreshRecyclerView();
                    Shared.showToastMsg(getContext(), getString(R.string.success));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * this method callback registerFailureCallback, when add secondary account failure is failed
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
     * this method Add secondary account in current session
     */
    private void addSecondaryAccount() {
        // Checks run in order: the phone number must be valid, then it must differ (ignoring case)
        // from the logged-in user's own phone, then the user confirms. Network availability is
        // checked only after confirmation.
        if (!phoneInputView.isValid()) {
            Shared.showToastMsg(getContext(), getString(R.string.error_invalid_phone));
        } else if (phoneInputView.getNumber().equalsIgnoreCase(BaseSessionActivity.getLoggedInUserInfo().phoneNo)) {
            Shared.showAlertDialog(getContext(), getString(R.string.master_slave_same_phone_error));
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.add_secondary_account_confirmation), getString(R.string.yes), getString(R.string.cancel), true, false, new Runnable() {
                @Override
                public void run() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        // The request pairs the new secondary phone with this connection's id and
                        // the logged-in user's phone.
                        AddSlaveConsumerRequest request = new AddSlaveConsumerRequest();
                        request.SlavePhoneNo = phoneInputView.getNumber();
                        request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);
                        AppController.AddSecondaryConsumer(getActivity(), request, successCallback, registerFailureCallback);
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
                    }
                }
            }, null);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
