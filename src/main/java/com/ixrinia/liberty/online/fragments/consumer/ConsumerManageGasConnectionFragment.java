/*
 * Shows one gas connection, chosen by an app registration id passed in the fragment arguments. It
 * displays the connection's service point, lets the user edit the connection name and, when the
 * user's menu allows it, manages the secondary users linked to the connection. onCreateView binds
 * the views and reads the id, then setupUi fills the fields from the stored consumer record and
 * wires the listeners. Secondary-user data goes from the server callbacks into local storage
 * through AppController, and refreshRecyclerView redraws the list from storage rather than from a
 * response. Removing a user takes two calls in order: first a list re-fetch with a delete flag,
 * then, if the callback matches the row, the delete request.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSecondaryUserRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.handler.SumoIntlPhoneInput;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The hosting context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class ConsumerManageGasConnectionFragment extends Fragment {

    /**
     * Used by setupUi to decrypt the stored service point number; setupUi and the list callback
     * create their own Encryption instances for the other encrypted fields.
     */
    private final Encryption e = new Encryption();
    private OnFragmentInteractionListener mListener;
    /**
     * Read from the "appregid" argument; it stays 0 when there are no arguments, and then setupUi
     * fills nothing and wires no listeners.
     */
    private long selectedConsumerAppRegistrationId;

    private RelativeLayout secondaryUserHeaderLayout;
    private RelativeLayout secondaryUserListBodyLayout;
    private RelativeLayout addSecUserInputBody;
    private TextView textServicePointDescription;
    private TextView textServicePointNo;
    private TextView connectionType;
    private SumoEditText editConnectionName;
    private ImageView ivSaveConnectionName;
    private ImageView ivRefreshStatus;
    private RecyclerView secondaryUserRecyclerView;
    private SumoEditText textName;
    private SumoIntlPhoneInput phoneInputView;
    private TextView tvSecUserListLastUpdateOn;
    private LinearLayout addSecondaryUserLayout;
    private Button cancelSecUserSave;
    private Button saveSecUser;

    /**
     * Cache of the stored secondary users, reloaded by each refreshRecyclerView; the list success
     * callback reads it to find stale rows.
     */
    private List<SecondaryConsumerInfoTable> secondaryConsumerList;
    /**
     * Whether the add-user input panel is shown; the header click toggles it, and both cancel and
     * a successful add reset it to false.
     */
    private boolean isAddSecUserLayoutExpanded = false;

    public ConsumerManageGasConnectionFragment() {
        // Required empty public constructor
    }


    /**
     * Add Secondary Account
     */
    private void addSecondaryAccount() {
        // Checks run in this order: an invalid number gives a toast, a number equal to the
        // logged-in user's own phone (ignoring case) gives an alert, and only otherwise is
        // confirmation asked.
        if (Utils.isPhoneNumberInValid(phoneInputView.getNumber())) {
            Shared.showToastMsg(getContext(), getString(R.string.error_invalid_phone));
        } else if (phoneInputView.getNumber().equalsIgnoreCase(BaseSessionActivity.getLoggedInUserInfo().phoneNo)) {
            Shared.showAlertDialog(getActivity(), getString(R.string.master_slave_same_phone_error));
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.add_secondary_account_confirmation),
                    getString(R.string.yes),
                    getString(R.string.cancel), true, false,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The network check and the request build happen only after the user
                            // confirms, so the phone number is read again at that moment.
                            if (Utils.isNetworkAvailable(getActivity())) {
                                // The request carries the new user's phone, this connection's
                                // registration id and the logged-in master's phone.
                                AddSlaveConsumerRequest requestVO = new AddSlaveConsumerRequest();
                                requestVO.SlavePhoneNo = phoneInputView.getNumber();
                                requestVO.setAppRegistrationID(selectedConsumerAppRegistrationId);
                                requestVO.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);
                                AppController.AddSecondaryConsumer(getActivity(), requestVO,
                                        successCallback, registerFailureCallback);
                            } else
                                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                        }
                    }, null);
        }
    }

    /**
     * Add Secondary Account Success
     */
    private final IAnonymousCallback<Void, AddSlaveConsumerResponse> successCallback = new IAnonymousCallback<Void, AddSlaveConsumerResponse>() {

        // Only a Success return code stores the returned slave info and resets the panel; any
        // other code just hides the keyboard, and exceptions are printed and swallowed.
        @Override
        public Void execute(AddSlaveConsumerResponse resp) {
            try {
                Shared.hideKeyBoard(getContext());
                if (resp.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    // The typed display name is stored with the server's slave info here, while
                    // the list sync passes null for the name.
                    AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, resp.ConsumerSlaveInfo, textName.getText().toString());
                    addSecUserInputBody.setVisibility(View.GONE);
                    isAddSecUserLayoutExpanded = false;
                    textName.setText("");
                    // The list is redrawn from storage, so the new row appears only if the insert
                    // above stored it.
                    refreshRecyclerView();
                    Shared.showToastMsg(getContext(), getString(R.string.success));
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Add Secondary Account failure
     */
    private final Runnable registerFailureCallback = new Runnable() {

        // On failure the keyboard is hidden and the panel and inputs stay as they are, so the user
        // can retry.
        @Override
        public void run() {
            try {
                Shared.hideKeyBoard(getContext());
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Get Secondary Account list
     */
    private void getSecondaryConsumerList() {
        // Null for the row and false for the delete flag make the success callback only sync, not
        // delete.
        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId,
                getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, null, false);
    }

    /**
     * Get Secondary Account list success
     */
    private final IAnonymousCallback<Void, SecondaryUserOperationDTO> getSecondaryConsumerListSuccessCallback = new IAnonymousCallback<Void, SecondaryUserOperationDTO>() {

        // Syncs storage with the server list. Each server entry is upserted, and ids whose upsert
        // returned true are collected. Then any stored row whose id is not collected is deleted.
        // For example, server ids 5 and 7 against stored 5, 7 and 9 delete 9. An entry whose
        // upsert returns false is not collected, so its stored row is removed too. A null or empty
        // server list deletes every secondary user of this connection.
        @Override
        public Void execute(SecondaryUserOperationDTO dto) {
            try {
                List<ConsumerSlave> dbSecondaryUserList = dto.viewConsumerSlaveResponse.getConsumerSlavesInfo();
                List<Long> dbSecondaryUserApprequestregidList = new ArrayList<>();
                ConsumerSlave sse = null;
                if (dbSecondaryUserList != null && dbSecondaryUserList.size() > 0) {
                    for (ConsumerSlave response : dbSecondaryUserList) {
                        if (AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, response, null)) {
                            dbSecondaryUserApprequestregidList.add(response.AppRequestId);
                        }
                        // This finds the row being removed. Its stored phone is decrypted and
                        // compared, ignoring case, with the server's slave phone, and its request
                        // id must equal the server's. If it matches, the server's slave
                        // registration id is copied onto the row and the entry is kept in sse. If
                        // several entries match, the last one wins.
                        if (dto.isDeleteSlaveOperation && dto.secondaryConsumerInfoTable != null
                                && dto.secondaryConsumerInfoTable.getPhoneNo() != null &&
                                new Encryption().decrypt(dto.secondaryConsumerInfoTable.getPhoneNo()).equalsIgnoreCase(response.SlavePhoneNo)
                                && dto.secondaryConsumerInfoTable.getAppRequestRegId() == response.AppRequestId) {
                            dto.secondaryConsumerInfoTable.setSecondaryAppRegistrationID(response.SlaveAppRegId);
                            sse = response;
                        }
                    }

                    // The cache is loaded only when null, so it holds the list from the last
                    // refreshRecyclerView, not the rows just upserted.
                    if (secondaryConsumerList == null)
                        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
                    if (secondaryConsumerList != null) {
                        for (SecondaryConsumerInfoTable secondaryConsumer : secondaryConsumerList) {
                            if (!dbSecondaryUserApprequestregidList.contains(secondaryConsumer.getAppRequestRegId())) {
                                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(secondaryConsumer.getAppRequestRegId());
                            }
                        }
                    }
                } else {
                    AppController.DeleteAllSecondaryConsumers(selectedConsumerAppRegistrationId);
                }

                // The delete request is sent only when this is a delete call and a matching server
                // entry was found. It is built from that entry's fields and addressed by the row's
                // primary registration id. In every other case the list is just redrawn.
                if (dto.isDeleteSlaveOperation && dto.secondaryConsumerInfoTable != null &&
                        sse != null) {
                    DeleteConsumerSlaveUserRequest deleteConsumerSlaveUserRequest = new DeleteConsumerSlaveUserRequest();
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo = new ConsumerSlave();
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.AppRequestId = sse.AppRequestId;
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.SlaveAppRegId = sse.SlaveAppRegId;
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.SlavePhoneNo = sse.SlavePhoneNo;
                    deleteConsumerSlaveUserRequest.ConsumerSlavesInfo.Status = sse.Status;
                    deleteConsumerSlaveUserRequest.setAppRegistrationID(dto.secondaryConsumerInfoTable.getPrimaryAppRegistrationID());
                    AppController.MasterDeleteSecondaryConsumer(getActivity(), deleteConsumerSlaveUserRequest,
                            masterDeleteSlaveSuccessCallback, masterDeleteSlaveFailureCallback
                    );
                } else {
                    refreshRecyclerView();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This runs after the try even when an exception was caught. It closes the progress
            // shown by masterRemoveSecondaryUser, before any delete request has finished.
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };
    /**
     * Get Secondary Account list failure
     */
    private final Runnable getSecondaryConsumerListFailureCallback = new Runnable() {
        // On a failed fetch the stored rows are drawn, so the screen shows the last known list.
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
     * Removes the stored row with the id handed to this callback and redraws, so the list changes
     * only after the server confirms the delete.
     */
    private final IAnonymousCallback<Void, Long> masterDeleteSlaveSuccessCallback = new IAnonymousCallback<Void, Long>() {

        @Override
        public Void execute(Long appRequestRegId) {
            try {
                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(appRequestRegId);
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };
    /**
     * Only logs, so the stored row and the shown list stay unchanged.
     */
    private final Runnable masterDeleteSlaveFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("masterDeleteSlaveFailureCallback");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Confirm, then re-sync the secondary user list and remove the given user
    private void masterRemoveSecondaryUser(final SecondaryConsumerInfoTable secondaryConsumer) {
        // The chosen row and the true flag go to the list fetch; its success callback then matches
        // the row and sends the delete request.
        Shared.showAlertDialog(getActivity(), getString(R.string.remove_secondary_account_confirmation),
                getString(R.string.yes),
                getString(R.string.cancel), true, false,
                new Runnable() {
                    @Override
                    public void run() {
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_delete_secondary_consumer));
                        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId,
                                getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, secondaryConsumer, true);
                    }
                }, null);
    }

    /**
     * @return A new instance of fragment ConsumerManageGasConnectionFragment.
     */
    public static ConsumerManageGasConnectionFragment newInstance() {
        // No arguments are set here; the caller must add a Bundle with "appregid", otherwise the
        // id stays 0 and setupUi does nothing.
        return new ConsumerManageGasConnectionFragment();
    }

    /**
     * Rebuilds the list from storage with a new adapter on every call, and stores the result in
     * secondaryConsumerList. The "last updated" text comes from the first row's last-updated
     * value. When the list is empty it uses the current date, hides the list and shows a toast. It
     * opens and closes its own progress message.
     */
    private void refreshRecyclerView() {
        // Clearing focus makes the focus listener hide the save icon and clear button.
        if (editConnectionName != null)
            editConnectionName.clearFocus();
        Shared.showProgressMessage(getContext(), getString(R.string.progress_getting_secondary_user));
        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);
        if (secondaryConsumerList != null && secondaryConsumerList.size() > 0) {
            secondaryUserRecyclerView.setVisibility(View.VISIBLE);
            tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(secondaryConsumerList.get(0).getLastUpdatedOn(), "dd MMM yyyy hh:mm:ss a", null));
            ConsumerSecondaryUserRecyclerViewAdapter consumerSecondaryUserRecyclerViewAdapter = new ConsumerSecondaryUserRecyclerViewAdapter(secondaryConsumerList);
            // Each row's delete click starts the confirm, re-fetch and delete sequence in
            // masterRemoveSecondaryUser.
            consumerSecondaryUserRecyclerViewAdapter.setListener(new ConsumerSecondaryUserRecyclerViewAdapter.OnDeleteSecondaryUserClickListener() {
                @Override
                public void onDeleteClick(SecondaryConsumerInfoTable secondaryConsumer) {
                    masterRemoveSecondaryUser(secondaryConsumer);
                }
            });
            secondaryUserRecyclerView.setAdapter(consumerSecondaryUserRecyclerViewAdapter);
            Shared.dismissProgressMessage(getActivity());
        } else {
            secondaryUserRecyclerView.setVisibility(View.GONE);
            tvSecUserListLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(Utils.getCurrentDate(), "dd MMM yyyy hh:mm:ss a", null));
            Shared.showToastMsg(getActivity(), getString(R.string.no_secondary_users));
            Shared.dismissProgressMessage(getContext());
        }
    }

    /**
     * Needs the views bound and the id read first, which onCreateView does in that order.
     */
    private void setupUi() {
        final Encryption encryption = new Encryption();
        try {
            // If the id is 0 or there is no stored consumer record, the screen keeps its layout
            // defaults and no listeners are set.
            if (selectedConsumerAppRegistrationId > 0) {
                ConsumerInfoTable dbConsumerModel = DBHelper.GetDBConsumerModel(selectedConsumerAppRegistrationId);
                ConsumerAppDTO consumerSessionDto = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(selectedConsumerAppRegistrationId);
                List<Enums.AppMenu> consumerMenus = BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(selectedConsumerAppRegistrationId);
                if (dbConsumerModel != null) {
                    // The description is set only when the session value is non-empty; otherwise
                    // the layout's text stays.
                    if (!Shared.isNullOrEmpty(consumerSessionDto.servicePointDescription)) {
                        textServicePointDescription.setText(getString(R.string.pl_service_point_desc, consumerSessionDto.servicePointDescription));
                    }
                    // The service point number and the connection name are stored encrypted and
                    // are decrypted before display.
                    textServicePointNo.setText(e.decrypt(dbConsumerModel.getServicePointNo()));
                    connectionType.setText(getString(R.string.label_connection_type_gas));
                    editConnectionName.setText(encryption.decrypt(dbConsumerModel.getConnectionName()));

                    // edit text & save handle =========================================================
                    ivSaveConnectionName.setVisibility(View.GONE);
                    // The save icon and clear button stay hidden until the name editor gets focus.
                    editConnectionName.hideClearButton();
                    editConnectionName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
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
                        public void onClick(View view) {
                            validateConnectionName();
                        }
                    });

                    // secondary users handle ==========================================================
                    if (consumerMenus.contains(Enums.AppMenu.AddConsumerSlaveUser)) {
                        secondaryUserHeaderLayout.setVisibility(View.VISIBLE);
                        secondaryUserListBodyLayout.setVisibility(View.VISIBLE);
                        tvSecUserListLastUpdateOn.setVisibility(View.VISIBLE);

                        addSecUserInputBody.setVisibility(View.GONE);
                        try {
                            // A failure here is logged and setup goes on without the default.
                            phoneInputView.setEmptyDefault("IN");
                        } catch (Exception e) {
                            Timber.e(e);
                        }

                        ivRefreshStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getSecondaryConsumerList();
                            }
                        });

                        // Pressing done on the phone keyboard starts the same add flow as the save
                        // button.
                        phoneInputView.setOnKeyboardDone(new SumoIntlPhoneInput.IntlPhoneInputListener() {
                            @Override
                            public void done(View view, boolean isKeyboardDone) {
                                try {
                                    addSecondaryAccount();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        addSecondaryUserLayout.setOnClickListener(new View.OnClickListener() {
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
                        cancelSecUserSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addSecUserInputBody.setVisibility(View.GONE);
                                isAddSecUserLayoutExpanded = false;
                            }
                        });
                        // When online, the server list is fetched and its callbacks redraw; when
                        // offline, the stored rows are drawn at once.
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
                }
            }
        } catch (Exception e) {
            // Any exception stops the rest of setup, so listeners after the failing step are never
            // wired.
            e.printStackTrace();
        }
    }

    // save connection name
    private void validateConnectionName() {
        // Saves through AppController only when the text passes Utils.isValidString. On a
        // successful save, focus is cleared so the save icon hides again. If the save returns
        // false, an alert is shown. If the text is invalid, an error is set on the field.
        if (Utils.isValidString(editConnectionName.getText().toString())) {
            if (AppController.UpdateConnectionName(selectedConsumerAppRegistrationId, editConnectionName.getText().toString())) {
                Shared.showAlertDialog(getActivity(), getString(R.string.connection_name_saved));
                Shared.hideKeyBoard(getContext());
                editConnectionName.clearFocus();
            } else
                Shared.showAlertDialog(getActivity(), getString(R.string.connection_name_save_error));
        } else
            editConnectionName.setError(getString(R.string.error_invalid_string));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept so the title can be passed to the host; this runs before
        // onCreateView, which relies on it.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_consumer_manage_gas_connection, container, false);

        // Sets the screen title through the host as soon as the view is created.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }

        // defining all UI elements
        textServicePointDescription = (TextView) rootView.findViewById(R.id.label_service_point_no_description_gas);
        textServicePointNo = (TextView) rootView.findViewById(R.id.text_view_service_point_no_gas);
        connectionType = (TextView) rootView.findViewById(R.id.text_connection_type);
        editConnectionName = (SumoEditText) rootView.findViewById(R.id.edit_connection_name_gas);
        ivSaveConnectionName = (ImageView) rootView.findViewById(R.id.image_view_save_connection_name_gas);
        ivRefreshStatus = (ImageView) rootView.findViewById(R.id.iv_refresh_status_gas);
        secondaryUserHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.header_user_list_gas);
        secondaryUserListBodyLayout = (RelativeLayout) rootView.findViewById(R.id.body_gas);
        secondaryUserRecyclerView = (RecyclerView) rootView.findViewById(R.id.secondary_user_recycler_view_gas);
        // The layout manager is set here because refreshRecyclerView only sets adapters.
        secondaryUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        addSecUserInputBody = (RelativeLayout) rootView.findViewById(R.id.rl_add_user_body_gas);

        addSecondaryUserLayout = (LinearLayout) rootView.findViewById(R.id.add_more_layout_gas);
        textName = (SumoEditText) rootView.findViewById(R.id.input_consumer_name_gas);
        phoneInputView = (SumoIntlPhoneInput) rootView.findViewById(R.id.input_phone_gas);
        tvSecUserListLastUpdateOn = (TextView) rootView.findViewById(R.id.text_updated_on_gas);
        cancelSecUserSave = (Button) rootView.findViewById(R.id.btn_add_sec_user_no_gas);
        saveSecUser = (Button) rootView.findViewById(R.id.btn_add_sec_user_save_gas);

        // Read after all views are bound and before setupUi, which uses both.
        if (getArguments() != null) {
            selectedConsumerAppRegistrationId = getArguments().getLong("appregid");
        }

        setupUi();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops title updates from reaching a detached host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the title the fragment wants shown.
         */
        void onFragmentInteraction(String title);
    }
}
