/*
 * Shows one stored consumer connection and lets the user rename it, make it the active connection
 * or deregister it. When the logged-in user's menu for that registration includes
 * AddConsumerSlaveUser, it also manages the connection's secondary users. onAttach binds the host
 * as the title listener. onCreateView binds the views, reads the registration id from the
 * arguments and calls setupUi, which loads the local consumer row and wires the click handlers.
 * Secondary-user actions go through asynchronous AppController calls, and the callback fields sync
 * the local secondary-consumer table before refreshRecyclerView rebuilds the list from that table.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSecondaryUserRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConsumerMeterProfileFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerMeterProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerMeterProfileFragment extends Fragment
{
    /**
     * Connection name editor; its text is checked and saved by validateConnectionName.
     */
    private SumoEditText editConnectionName;
    private ImageView ivSaveConnectionName;
    private Button addSecondaryUserButton;
    private ImageView ivSupplyType;
    private RelativeLayout cardViewMarkAsDefault;

    /**
     * Phone entry for a new secondary user; addSecondaryAccount reads its validity and number.
     */
    private IntlPhoneInput phoneInputView;
    /**
     * List last read from the local table by refreshRecyclerView; the list sync callback uses it
     * to find local rows the server no longer returns, and it is null until the first refresh.
     */
    private List<SecondaryConsumerInfoTable> secondaryConsumerList;
    private RecyclerView secondaryUserRecyclerView;
    private ImageView ivRefreshStatus;
    private RelativeLayout secondaryUserHeaderLayout;
    private RelativeLayout secondaryUserListBodyLayout;
    private SumoEditText textName;

    // argument key for the selected app registration id
    private static final String ARG_PARAM1 = "appregid";

    /**
     * Local row for the selected registration, loaded in setupUi; the deregister dialogs read its
     * phone number and user type, so it must be loaded before they run.
     */
    private ConsumerInfoTable consumerInfoTable;
    /**
     * Registration id taken from the fragment arguments; it stays 0 when there are no arguments,
     * and setupUi then does nothing.
     */
    private long selectedConsumerAppRegistrationId;
    /**
     * Host activity set in onAttach and cleared in onDetach; used to pass the screen title up.
     */
    private OnFragmentInteractionListener mListener;
    private RelativeLayout cardViewDeregister;
    private TextView textSupplierName;
    private TextView textServicePointNo;
    private TextView textMeterNo;
    private TextView textSupplyType;
    /**
     * Decrypts stored phone numbers in the sync callback and the deregister dialogs.
     */
    private final Encryption encryption = new Encryption();


    public ConsumerMeterProfileFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerMeterProfileFragment.
     */
    public static ConsumerMeterProfileFragment newInstance()
    {
        // Builds a fragment without arguments; a caller that wants a specific connection must set
        // a Bundle holding a long under the appregid key, or selectedConsumerAppRegistrationId
        // stays 0.
        return new ConsumerMeterProfileFragment();
    }

    /**
     * Runs when the add-secondary-user request returns. Only a Success return code stores the
     * returned slave info locally, together with the name typed in textName; a null or any other
     * code just hides the keyboard. Exceptions are printed and swallowed.
     */
    private final IAnonymousCallback<Void, AddSlaveConsumerResponse> successCallback = new IAnonymousCallback<Void, AddSlaveConsumerResponse>()
    {
        @Override
        public Void execute(AddSlaveConsumerResponse addSlaveResponse)
        {
            try
            {
                Shared.hideKeyBoard(getContext());

                if (addSlaveResponse.getReturnCode() != null && addSlaveResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    // The name is read from the field here, so storing must come before the field
                    // is cleared on the next line.
                    AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, addSlaveResponse.ConsumerSlaveInfo, textName.getText().toString());
                    textName.setText("");
                    // Rebuilds the list from the local table so the new row appears.
                    refreshRecyclerView();
                    Shared.showToastMsg(getContext(), getString(R.string.success));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Failure path of the add request; it only hides the keyboard and shows no message.
     */
    private final Runnable registerFailureCallback = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                Shared.hideKeyBoard(getContext());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Receives the server's secondary-user list for both the plain refresh and the delete flow.
     * Each returned entry is upserted locally, and its AppRequestId is kept when the upsert
     * reports true. Local rows from the last refresh whose id was not kept are deleted, and a null
     * or empty list clears every secondary row for the registration. In the delete flow it also
     * looks for the server entry that matches the chosen row.
     */
    private final IAnonymousCallback<Void, SecondaryUserOperationDTO> getSecondaryConsumerListSuccessCallback = new IAnonymousCallback<Void, SecondaryUserOperationDTO>()
    {
        @Override
        public Void execute(SecondaryUserOperationDTO dto)
        {
            try
            {
                //Store in database
                ConsumerSlave matchingConsumerSlave = null;

                List<ConsumerSlave> consumerSlaveList = dto.viewConsumerSlaveResponse.getConsumerSlavesInfo();

                List<Long> appRequestIds = new ArrayList<>();

                if (consumerSlaveList != null && consumerSlaveList.size() > 0)
                {
                    for (ConsumerSlave consumerSlave : consumerSlaveList)
                    {
                        // Null is passed as the name for entries synced from the server, unlike
                        // the add flow, which passes the typed name.
                        if (AppController.InsertUpdateSecondaryConsumerRequest(selectedConsumerAppRegistrationId, consumerSlave, null))
                        {
                            //remember the stored appRequestId
                            appRequestIds.add(consumerSlave.AppRequestId);
                        }

                        //If this request is for Slave deletion, then fetch the required fields
                        if (dto.isDeleteSlaveOperation)
                        {
                            if (dto.secondaryConsumerInfoTable != null) {


                                // The row's phone is stored encrypted, so it is decrypted before
                                // the case-insensitive comparison with the server's number. If
                                // several entries match, the last one wins, and its SlaveAppRegId
                                // is copied onto the chosen row.
                                if (dto.secondaryConsumerInfoTable.getPhoneNo() != null)
                                    if (encryption.decrypt(dto.secondaryConsumerInfoTable.getPhoneNo()).equalsIgnoreCase(consumerSlave.SlavePhoneNo))
                                    {
                                        //Found a match
                                        matchingConsumerSlave = consumerSlave;
                                        dto.secondaryConsumerInfoTable.setSecondaryAppRegistrationID(consumerSlave.SlaveAppRegId);
                                    }

                            }
                        }
                    }

                    //Delete all remaining consumers
                    if (secondaryConsumerList != null)
                        for (SecondaryConsumerInfoTable consumer : secondaryConsumerList)
                        {
                            // Example: the server returns ids 5 and 7 and both upserts succeed; a
                            // local row with id 9 is deleted while 5 and 7 stay. An entry whose
                            // upsert returned false is not kept, so its local row is removed as
                            // well.
                            if (!appRequestIds.contains(consumer.getAppRequestRegId()))
                            {
                                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(consumer.getAppRequestRegId());
                            }
                        }
                } else
                {
                    //Deleting all records in databse, since none are here
                    AppController.DeleteAllSecondaryConsumers(selectedConsumerAppRegistrationId);
                }

                // The server delete is sent only when a match was found; otherwise the delete flow
                // ends with a refresh, the same as a plain refresh.
                if (dto.isDeleteSlaveOperation && dto.secondaryConsumerInfoTable != null && matchingConsumerSlave != null)
                {
                    // Fields are copied from the matching server entry rather than from the local
                    // row, so the request carries the server's current id, phone and status.
                    DeleteConsumerSlaveUserRequest deleteRequest = new DeleteConsumerSlaveUserRequest();

                    deleteRequest.ConsumerSlavesInfo = new ConsumerSlave();
                    deleteRequest.ConsumerSlavesInfo.AppRequestId = matchingConsumerSlave.AppRequestId;
                    deleteRequest.ConsumerSlavesInfo.SlaveAppRegId = matchingConsumerSlave.SlaveAppRegId;
                    deleteRequest.ConsumerSlavesInfo.SlavePhoneNo = matchingConsumerSlave.SlavePhoneNo;
                    deleteRequest.ConsumerSlavesInfo.Status = matchingConsumerSlave.Status;
                    // The request is made under the primary registration stored on the chosen row.
                    deleteRequest.setAppRegistrationID(dto.secondaryConsumerInfoTable.getPrimaryAppRegistrationID());

                    // The local row is removed later, in masterDeleteSlaveSuccessCallback, and
                    // only after the server confirms.
                    AppController.MasterDeleteSecondaryConsumer(getActivity(), deleteRequest, masterDeleteSlaveSuccessCallback, masterDeleteSlaveFailureCallback);
                } else
                {
                    //Refresh View
                    refreshRecyclerView();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Sits outside the try, so the progress message is dismissed even after an exception.
            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * When the list request fails, the list is rebuilt from whatever is stored locally.
     */
    private final Runnable getSecondaryConsumerListFailureCallback = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                refreshRecyclerView();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Receives the deleted entry's app request id, removes that local row and rebuilds the list.
     */
    private final IAnonymousCallback<Void, Long> masterDeleteSlaveSuccessCallback = new IAnonymousCallback<Void, Long>()
    {
        @Override
        public Void execute(Long dto)
        {
            try
            {
                AppController.DeleteSecondaryConsumerByAppRequestRegistrationId(dto);
                refreshRecyclerView();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }
    };

    /**
     * A failed server delete is only logged; the local row and the list are left unchanged.
     */
    private final Runnable masterDeleteSlaveFailureCallback = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                Timber.v("masterDeleteSlaveFailureCallback");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Chooses the deregister flow from the stored user type; any other user type does nothing.
     */
    private void deregisterSession(long appUserTypeID)
    {
        if (Enums.AppUserType.valueOf(appUserTypeID) == Enums.AppUserType.RegisteredConsumer)
        {
            removePrimaryAccount();
        } else if (Enums.AppUserType.valueOf(appUserTypeID) == Enums.AppUserType.SecondaryConsumer)
        {
            removeSecondaryAccount();
        }
    }

    /**
     * Passes no chosen row and a false delete flag, so the success callback only syncs and
     * refreshes.
     */
    private void getSecondaryConsumerList()
    {
        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId, getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, null, false);
    }

    /**
     * Fills the views from the local row and attaches the handlers. Nothing happens when the id is
     * not positive or no row is found, and the views then keep their layout state.
     */
    private void setupUi()
    {
        // This local instance shadows the encryption field; both are used only to decrypt.
        Encryption encryption = new Encryption();

        if (selectedConsumerAppRegistrationId > 0)
        {
            consumerInfoTable = DBHelper.GetDBConsumerModel(selectedConsumerAppRegistrationId);

            if (consumerInfoTable != null)
            {
                textSupplierName.setText(encryption.decrypt(consumerInfoTable.getSupplierName()));
                textServicePointNo.setText(encryption.decrypt(consumerInfoTable.getServicePointNo()));
                // The meter number is shown as stored, while the neighbouring fields are decrypted
                // first.
                textMeterNo.setText(consumerInfoTable.getMeterNo());
                // Enum valueOf throws if the decrypted text is not a constant name, and that stops
                // the rest of setupUi.
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(encryption.decrypt(consumerInfoTable.getSupplyType()));
                textSupplyType.setText(supplyType.toString());

                // A supply type other than these three keeps the layout's image.
                switch (supplyType)
                {
                    case Electricity:
                        ivSupplyType.setImageResource(R.drawable.ux_electricity);
                        break;
                    case Gas:
                        ivSupplyType.setImageResource(R.drawable.ux_gas);
                        break;
                    case Heat:
                        ivSupplyType.setImageResource(R.drawable.ic_heat);
                        break;
                }

                if (consumerInfoTable.getConnectionName() != null && !consumerInfoTable.getConnectionName().isEmpty())
                {
                    editConnectionName.setText(encryption.decrypt(consumerInfoTable.getConnectionName()));
                }

                ivSaveConnectionName.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        validateConnectionName();
                    }
                });

                // The mark-as-default card is made visible only for a connection other than the
                // active one; otherwise it keeps its layout visibility.
                if (selectedConsumerAppRegistrationId != AppController.GetActiveAppRegistrationID())
                {
                    cardViewMarkAsDefault.setVisibility(View.VISIBLE);
                    cardViewMarkAsDefault.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try {
                                markAsDefault(selectedConsumerAppRegistrationId);
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                cardViewDeregister.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try {
                            // Reads the user type at click time from the row loaded above.
                            deregisterSession(consumerInfoTable.getAppUserType());
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

                //Secondary users can only be managed when the menu permission is granted
                if (BaseSessionActivity.getLoggedInUserInfo().getSpecificAppMenu(selectedConsumerAppRegistrationId).contains(Enums.AppMenu.AddConsumerSlaveUser))
                {
                    // Header and list are shown only when the menu check passes; otherwise both
                    // are hidden in the else branch.
                    secondaryUserHeaderLayout.setVisibility(View.VISIBLE);
                    secondaryUserListBodyLayout.setVisibility(View.VISIBLE);
                    ivRefreshStatus.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            getSecondaryConsumerList();
                        }
                    });

                    // Pressing done on the phone keyboard starts the same flow as the button,
                    // whatever isValid says, because addSecondaryAccount checks validity itself.
                    phoneInputView.setOnKeyboardDone(new IntlPhoneInput.IntlPhoneInputListener()
                    {
                        @Override
                        public void done(View view, boolean isValid)
                        {
                            try
                            {
                                addSecondaryAccount();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });



                    addSecondaryUserButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            addSecondaryAccount();
                        }
                    });

                    // With no network, the list comes only from the local table.
                    if (Utils.isNetworkAvailable(getContext()))
                    {
                        getSecondaryConsumerList();
                    }else{
                        refreshRecyclerView();
                    }
                } else
                {
                    secondaryUserHeaderLayout.setVisibility(View.GONE);
                    secondaryUserListBodyLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Saves a non-empty name only when AppController allows it and reports the save result in a
     * dialog. A disallowed name is flagged on the field as a duplicate, and invalid text as an
     * invalid string.
     */
    private void validateConnectionName()
    {
        if (Utils.isValidString(editConnectionName.getText().toString()))
        {
            if (AppController.IsConnectionNameAllowed(editConnectionName.getText().toString()))
            {
                if (AppController.UpdateConnectionName(selectedConsumerAppRegistrationId, editConnectionName.getText().toString()))
                {
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_saved));
                }else{
                    Shared.showAlertDialog(getContext(), getString(R.string.connection_name_save_error));
                }
            }else{
                editConnectionName.setError(getString(R.string.duplicate_connection_name));
            }
        } else
        {
            editConnectionName.setError(getString(R.string.error_invalid_string));
        }
    }


    /**
     * Reads the secondary users from the local table into secondaryConsumerList and sets a new
     * adapter whose delete clicks start masterRemoveSecondaryUser. A null list shows a no-records
     * dialog and leaves the current adapter in place.
     */
    private void refreshRecyclerView()
    {
        // Progress is shown and dismissed within this method; the sync callback also dismisses
        // after calling it.
        Shared.showProgressMessage(getContext(), getString(R.string.progress_getting_secondary_user));
        secondaryConsumerList = AppController.GetSecondaryConsumerList(selectedConsumerAppRegistrationId);

        if (secondaryConsumerList != null)
        {
            ConsumerSecondaryUserRecyclerViewAdapter adapter = new ConsumerSecondaryUserRecyclerViewAdapter(secondaryConsumerList);
            adapter.setListener(new ConsumerSecondaryUserRecyclerViewAdapter.OnDeleteSecondaryUserClickListener()
            {
                @Override
                public void onDeleteClick(SecondaryConsumerInfoTable secondaryInfoTable)
                {
                    masterRemoveSecondaryUser(secondaryInfoTable);
                }
            });
            secondaryUserRecyclerView.setAdapter(adapter);
        } else
        {
            Shared.showAlertDialog(getContext(), getString(R.string.no_record_found));
        }
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Before asking for confirmation, checks that the phone is valid and differs, ignoring case,
     * from the logged-in user's phone. The request is sent only after the user confirms and only
     * when a network is available.
     */
    private void addSecondaryAccount()
    {
        if (!phoneInputView.isValid())
        {
            Shared.showToastMsg(getContext(), getString(R.string.error_invalid_phone));
        } else
        {
            if (phoneInputView.getNumber().equalsIgnoreCase(BaseSessionActivity.getLoggedInUserInfo().phoneNo))
            {
                Shared.showAlertDialog(getContext(), getString(R.string.master_slave_same_phone_error));
            } else
            {

                Shared.showAlertDialog(getContext(), getString(R.string.add_secondary_account_confirmation), getString(R.string.yes),
                        getString(R.string.cancel), true, false, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (Utils.isNetworkAvailable(getActivity()))
                                {
                                    AddSlaveConsumerRequest request = new AddSlaveConsumerRequest();
                                    // The number is read again after confirmation, so any edit
                                    // made while the dialog was open is what gets sent.
                                    request.SlavePhoneNo = phoneInputView.getNumber();
                                    request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                                    // The master phone sent is the logged-in user's, not the
                                    // number stored on the connection row.
                                    request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);

                                    AppController.AddSecondaryConsumer(getActivity(), request,successCallback , registerFailureCallback);
                                }else{
                                    Shared.showAlertDialog(getContext(), getString(R.string.noInternet));

                                }
                            }
                        }, null);
            }
        }
    }

    /**
     * After confirmation, deregisters this registration as a registered consumer, sending the
     * decrypted phone stored on its row.
     */
    private void removePrimaryAccount()
    {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_primary_account_confirmation), getString(R.string.yes),
                getString(R.string.cancel), true, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MobileAppRequest request = new MobileAppRequest();
                        request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                        request.setPhoneNo(encryption.decrypt(consumerInfoTable.getPhoneNo()));
                        AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.RegisteredConsumer,request);
                    }
                }, null);
    }

    /**
     * Same as removePrimaryAccount, but deregisters as a secondary consumer.
     */
    private void removeSecondaryAccount()
    {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes),
                getString(R.string.cancel), true, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MobileAppRequest request = new MobileAppRequest();
                        request.setAppRegistrationID(selectedConsumerAppRegistrationId);
                        request.setPhoneNo(encryption.decrypt(consumerInfoTable.getPhoneNo()));
                        AppController.DeRegisterConsumer(getActivity(), Enums.AppUserType.SecondaryConsumer,request);
                    }
                }, null);

    }

    /**
     * Makes the given registration the active one, clears the cached logged-in user info and opens
     * the dashboard so it loads that registration.
     */
    private void markAsDefault(long appRegistrationID)
    {
        Shared.showProgressMessage(getContext(), getString(R.string.progress_processing));
        // The user type is read from the stored row looked up again by id, not from
        // consumerInfoTable.
        AppController.UpdateAppInfo(Enums.AppUserType.valueOf(AppController.GetDBConsumerModel(appRegistrationID).getAppUserType()), appRegistrationID);
        BaseSessionActivity.clearLoggedInUserInfo(true);
        Shared.dismissProgressMessage(getContext());
        Context context = getContext();
        // Fails with a NullPointerException when the fragment has no context, before startActivity
        // is called.
        Objects.requireNonNull(context);
        context.startActivity(new Intent(getContext(), OnlineConsumerDashboardActivity.class));
    }

    /**
     * Does not delete directly. After confirmation it fetches the server list again with the
     * chosen row and the delete flag set, so the success callback can find the server entry and
     * send the delete.
     */
    private void masterRemoveSecondaryUser(final SecondaryConsumerInfoTable secondaryInfoTable)
    {
        Shared.showAlertDialog(getContext(), getString(R.string.remove_secondary_account_confirmation), getString(R.string.yes),
                getString(R.string.cancel), true, false, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppController.GetSecondaryConsumerList(getActivity(), selectedConsumerAppRegistrationId, getSecondaryConsumerListSuccessCallback, getSecondaryConsumerListFailureCallback, secondaryInfoTable, true);
                    }
                }, null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_meter_profile, container, false);
        // onAttach runs before onCreateView, so the listener is already set here when a host is
        // attached.
        if (mListener != null)
        {
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));
        }

        textSupplierName = (TextView) view.findViewById(R.id.text_view_supplier_name);
        textServicePointNo = (TextView) view.findViewById(R.id.text_view_service_point_no);
        textMeterNo = (TextView) view.findViewById(R.id.text_view_meter_no);
        textSupplyType = (TextView) view.findViewById(R.id.text_view_supply_type);
        ivSupplyType = view.findViewById(R.id.image_view_supply_type);
        editConnectionName = view.findViewById(R.id.edit_connection_name);
        ivSaveConnectionName = view.findViewById(R.id.image_view_save_connection_name);
        ivRefreshStatus = view.findViewById(R.id.iv_refresh_status);

        secondaryUserHeaderLayout = view.findViewById(R.id.header_user_list);
        secondaryUserListBodyLayout = view.findViewById(R.id.body);

        secondaryUserRecyclerView = view.findViewById(R.id.secondary_user_recycler_view);
        // The layout manager is set here; the adapter is set later by refreshRecyclerView.
        secondaryUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        addSecondaryUserButton = view.findViewById(R.id.btn_add_more_secondary_user);

        textName = view.findViewById(R.id.input_consumer_name);
        phoneInputView = view.findViewById(R.id.input_phone);
        cardViewMarkAsDefault = view.findViewById(R.id.card_view_mark_default);
        cardViewDeregister = view.findViewById(R.id.card_view_remove_session);

        // The argument is read after the views are bound and before setupUi, which needs both.
        if (getArguments()!= null)
        {
            selectedConsumerAppRegistrationId = getArguments().getLong(ARG_PARAM1);
        }

        setupUi();
        return view;
    }


    public void onButtonPressed(String uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host context must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        } else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped so the fragment holds no reference to the detached host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * Receives the screen title from onCreateView, or any string passed to onButtonPressed.
         */
        void onFragmentInteraction(String uri);
    }
}
