/*
 * Shows the consumer's payment gateways as radio buttons, registers a vend for the entered amount
 * with the server, and then opens either a web-view payment screen or the BillDesk SDK screen.
 * Control runs from onCreateView through ShowAvailablePaymentType to GetTransIdAndHash. From there
 * registerVendSuccessCallback posts webViewPaymentTask or InitiateBillDeskProcess. Results come
 * back through onActivityResult or ProcessBillDeskResponse, which build PaymentParameters for
 * SumoPaymentStatusFragment. Failure paths meet in the two MoveToPreviousFragment overloads, and a
 * refused registration can start an incomplete-transaction check. Static fields hold the
 * registration response, the session and the selection across callbacks and fragment instances.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.billdesk.sdk.PaymentOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.BuildConfig;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.PaymentOptionsActivitySumo;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.paymentGateway.IPGInterface.SumoBillDeskDataListener;
import com.ixrinia.liberty.online.paymentGateway.PaymentParameters;
import com.ixrinia.liberty.online.paymentGateway.SumoBillDeskCallBack;
import com.ixrinia.liberty.online.services.PaymentBackgroundtask;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.webview.PGWebViewActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Every screen change replaces R.id.online_container, so the host activity must provide that
 * container.
 */
public class SumoPaymentOptionsFragment extends Fragment {

  /**
   * Key under which the built PaymentParameters are handed to SumoPaymentStatusFragment.
   */
  private static final String ARG_PAYMENT_PARAMETERS = "payment_parameters";

  /**
   * Static copy of the last arguments bundle set through setBundle, readable without a fragment
   * instance through getBundle.
   */
  private static Bundle _arg;
  /**
   * Set on the UI thread by registerVendSuccessCallback. It is read later by the launch runnables,
   * onActivityResult, ProcessBillDeskResponse and MoveToPreviousFragment. Because it is static it
   * outlives a fragment instance recreated while the external payment screen is open.
   */
  private static RegisterVendResponse mRegisterVendResponse;
  /**
   * Created with the no-argument constructor, so it posts to the looper of the thread that first
   * loads this class; it is used to queue the payment launch runnables.
   */
  private static final Handler mHandler = new Handler();

  private TextView textToken, textStatus, textMerchantTransId, textIssueDate, textMeterCreditAmount;
  /**
   * Gateway id to gateway info, rebuilt by ShowAvailablePaymentType; the same ids are used as the
   * radio button view ids.
   */
  private Map<Integer, PaymentGatewayInfo> paymentGatewayDetailsDictionary;

  /**
   * Also the view id of the checked radio button, which lets the check listener map a selection
   * straight into the dictionary.
   */
  private static int selectedPaymentGatewayId;
  /**
   * Limits the failure dialog shown for payment callbacks to one per fragment instance; the
   * constructor resets it.
   */
  private static boolean isPaymentFailedDialogDisplayed = false;
  /**
   * Enums.PaymentGatewayType value of the current selection, used to choose between the BillDesk
   * launch and the PayU refusal.
   */
  public static int selectedPgType;
  private static ConsumerAppDTO consumerAppDTO;

  /**
   * Both flags are read only by MoveToPreviousFragment() to decide whether to return to token
   * entry.
   */
  private Boolean isPaymentSuccessful = false,isException = false;
  /**
   * rechargeAmount is later parsed with Double.parseDouble, so it must hold a plain number such as
   * "250" or "99.5".
   */
  private String rechargeAmount, decryptedPaymentGatewayDetails, connectedDeviceName = "";
  private RadioGroup radioGroupPG;
  private Button buttonPay;
  private RelativeLayout cvPreviousTrans;
  /**
   * Debounce for the Pay button: cleared on click and set again on registration failure, in
   * onResume and in onDetach.
   */
  private boolean is_paybutton_enable =  true;

  public static Bundle getBundle() {
    return _arg;
  }

  /**
   * Stores the bundle in the static field and copies its values into instance fields.
   */
  private void setBundle(Bundle _arg) {
    SumoPaymentOptionsFragment.this._arg = _arg;
    setBundleValue(_arg);
  }

  /**
   * A null bundle leaves rechargeAmount and connectedDeviceName unchanged; a missing key sets the
   * field to null.
   */
  private void setBundleValue(Bundle _arg) {
    if(_arg != null)
    {
      this.rechargeAmount = _arg.getString("RECHARGE_AMOUNT");
      this.connectedDeviceName = _arg.getString("connectedDeviceName");
    }

  }

  private OnFragmentInteractionListener mListener;

  /**
   * Each new instance may show the payment-callback failure dialog again.
   */
  public SumoPaymentOptionsFragment() {
    // Each new instance may show the payment failed dialog again
    isPaymentFailedDialogDisplayed = false;
  }

  /**
   * No arguments are attached here, but onCreateView reads getArguments() directly, so the caller
   * must set a bundle holding RECHARGE_AMOUNT before showing the fragment.
   */
  public static SumoPaymentOptionsFragment newInstance() {
    SumoPaymentOptionsFragment fragment = new SumoPaymentOptionsFragment();
    return fragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    Timber.v("onActivityResult : result code : " + resultCode + " request code : " + requestCode);
    if (data != null && resultCode == Activity.RESULT_OK) {
      if(requestCode == 1000 || requestCode == 1004 ) {
        try {
          // Only the 1004 branch fills these; the 1000 branch hands the raw status string to
          // ProcessBillDeskResponse and returns.
          PaymentParameters paymentParameters = new PaymentParameters();
          Fragment fragment = null;
          Bundle args = new Bundle();
          if(requestCode == 1000) {
            String statusResult = data.getStringExtra("INTENT_BILL_DESK_STATUS_RESPONSE");
            ProcessBillDeskResponse(statusResult);
            return;
          }
          if(requestCode == 1004) {
            String statusResult = data.getStringExtra("INTENT_PAYMENT_STATUS_RESPONSE");
            String orderId = data.getStringExtra("order_id");
            String bankRefNo = data.getStringExtra("bankrefnumber");
            String paymentMode = data.getStringExtra("payment_mode");
            paymentParameters.setBankRefNo(bankRefNo);
            // The amount, merchant transaction id and notify URL come from the stored registration
            // response, not from the gateway result, so mRegisterVendResponse must still be set
            // here.
            paymentParameters.setTransactionAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
            paymentParameters.setStatus(statusResult);
            paymentParameters.setOrderID(orderId);
            // Shared.getPaymentMode converts the gateway's payment_mode text into the app's
            // payment mode value.
            paymentParameters.setPaymentMode(Shared.getPaymentMode(paymentMode));
            paymentParameters.setTransactionID(mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
            paymentParameters.setPgID(selectedPgType);
            paymentParameters.setPaymentGatewayId(selectedPaymentGatewayId);
            paymentParameters.setKNumber(consumerAppDTO.servicePointNumber);
            paymentParameters.setAppVersion(Shared.getAppVersionName());
            paymentParameters.setConnectedDeviceName(connectedDeviceName);
            paymentParameters.setNotifyUrl(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());
            paymentParameters.setCurrencyDesc(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));

            fragment = new SumoPaymentStatusFragment();
            args.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
            args.putString("reg_date", mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());
            // Builds of every flavor except production and productionsugam also pass the raw
            // gateway response to the status fragment.
            if (!BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.production.toString()) && !BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.productionsugam.toString())) {
              args.putString("PG_RESPONSE", statusResult);
            }

            fragment.setArguments(args);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.online_container, fragment);
            // commitAllowingStateLoss is used because onActivityResult can run after the host
            // saved its state, when a plain commit throws IllegalStateException.
            transaction.commitAllowingStateLoss();
          }
          return;
        } catch (Exception error) {
          isException = true;
          MoveToPreviousFragment(false);
          Timber.e(error,"Get result from Payment Gateway");
        }

      } else {
        MoveToPreviousFragment(false);
      }
    } else if (resultCode == Activity.RESULT_CANCELED) {
      UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState.PaymentCancelledByUser);
      MoveToPreviousFragment(false);
    } else {
      MoveToPreviousFragment(false);
    }
  }

  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Declares that this fragment adds items to the options menu.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_payment_options_sumo, container, false);
    TextView tvCurrency = (TextView) view.findViewById(R.id.tvCurrency);
    TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
    TextView header = (TextView) view.findViewById(R.id.text_header);
    cvPreviousTrans = (RelativeLayout) view.findViewById(R.id.card_view_trans_info);
    radioGroupPG = (RadioGroup) view.findViewById(R.id.radioGroupPG);
    buttonPay = (Button) view.findViewById(R.id.btnPay);
    textToken = (TextView) view.findViewById(R.id.text_token);
        textStatus = (TextView) view.findViewById(R.id.text_status);
        textMerchantTransId = (TextView) view.findViewById(R.id.text_txn_id);
        textIssueDate = (TextView) view.findViewById(R.id.text_issue_date);
        textMeterCreditAmount = (TextView) view.findViewById(R.id.text_meter_credit_amt);

        TextView cancel = (TextView) view.findViewById(R.id.link_cancel);

        // All three start hidden. They become visible only when more than one gateway entry is
        // listed, or when the incomplete-transaction flow calls ContinueRegisterRequest.
        radioGroupPG.setVisibility(View.GONE);
        buttonPay.setVisibility(View.GONE);
        cvPreviousTrans.setVisibility(View.GONE);

        String amount= getArguments().getString("RECHARGE_AMOUNT");

    if (!Shared.isNullOrEmpty(amount)) {
      this.rechargeAmount = amount;
      tvAmount.setText(amount);
    }

    Bundle bundle = getArguments();
    // The arguments are stored statically, and RECHARGE_AMOUNT and connectedDeviceName are copied
    // into fields.
    SumoPaymentOptionsFragment.this.setBundle(bundle);
    // Arguments carrying BILLDESK_PAYMENT_RESPONSE mean the fragment was opened to handle a
    // BillDesk result. That response is processed at once, and gateway loading and the Pay and
    // radio listeners are skipped; the cancel link is still wired.
    if (bundle != null && bundle.getString("BILLDESK_PAYMENT_RESPONSE") != null) {
      ProcessBillDeskResponse(bundle.getString("BILLDESK_PAYMENT_RESPONSE"));
    } else {

    // Without a logged-in session decryptedPaymentGatewayDetails stays null. Gson returns null for
    // null JSON, so no gateway is shown.
    if (BaseSessionActivity.getLoggedInUserInfo() != null) {
      consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
      tvCurrency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
      decryptedPaymentGatewayDetails = consumerAppDTO.paymentGatewayDetails;
      // An empty supplyType defaults to Electricity, and a name that is not an enum constant makes
      // valueOf throw. Only Electricity and Gas recolor the button and header; other values keep
      // the layout colors.
      ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.Electricity;
      if (!Shared.isNullOrEmpty(consumerAppDTO.supplyType)) {
        supplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
      }
      switch (supplyType) {
        case Electricity:
          buttonPay.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ux_e));
          header.setTextColor(ContextCompat.getColor(getContext(), R.color.ux_e));
          break;
        case Gas:
          buttonPay.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ux_g));
          header.setTextColor(ContextCompat.getColor(getContext(), R.color.ux_g));
          break;
      }
    }

    ShowAvailablePaymentType(decryptedPaymentGatewayDetails);

    buttonPay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // In mock API mode no payment is made and the screen goes straight to token history.
        if (Constants.IS_MOCK_API) {
          FragmentTransaction transaction = getActivity().getSupportFragmentManager()
              .beginTransaction();
          transaction
              .replace(R.id.online_container, ConsumerTokenHistoryFragment.newInstance());
          transaction.commit();
          return;
        }
        if (is_paybutton_enable) {
          is_paybutton_enable = false;
          // A PayU selection is refused with a toast, and the button is re-enabled so another
          // gateway can be tried.
          if (SumoPaymentOptionsFragment.selectedPgType == Enums.PaymentGatewayType.PayU.getValue()) {
            Toast.makeText(getContext(), "Payment Gateway not Supported.", Toast.LENGTH_SHORT).show();
            is_paybutton_enable = true;
          } else
            GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
        }

      }
    });

    radioGroupPG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      public void onCheckedChanged(RadioGroup group, int i) {
        // Because each radio button's id is its gateway id, the checked id is itself the
        // dictionary key.
        int selectedId = radioGroupPG.findViewById(i).getId();
        selectedPaymentGatewayId = selectedId;
        selectedPgType = paymentGatewayDetailsDictionary.get(selectedId).getType();

      }
    });
    }

        // Wired in both branches above, so the cancel link also works while a BillDesk response is
        // being shown.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancel();
            }
        });

    return view;
  }

    /**
     * With the Telrarex_linking argument set to true, the whole host activity is closed. Otherwise
     * the container is replaced by ConsumerEnterTokenFragment with the tag "dialog".
     */
    private void Cancel() {
        if (getArguments() != null && getArguments().getBoolean("Telrarex_linking", false)) {
            getActivity().finish();
        } else {
            FragmentManager manager = getFragmentManager();
            Fragment frag = ConsumerEnterTokenFragment.newInstance();
            manager.beginTransaction().replace(R.id.online_container, frag, "dialog")
                    .commit();
        }
    }

    @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
    this.is_paybutton_enable = true;
  }

  /**
   * Re-enables Pay each time the fragment returns to the foreground, for example after an external
   * payment screen closes.
   */
  public void onResume(){
    super.onResume();
    this.is_paybutton_enable = true;
  }

  /**
   * Callback for interaction events from this fragment.
   */
  public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Uri uri);
  }

  /**
   * ShowAvailablePaymentType replaces this map whenever it parses a non-empty gateway list.
   */
  public void setPaymentGatewayDictionary(
      Map<Integer, PaymentGatewayInfo> paymentGatewayDetailsDictionary) {
    this.paymentGatewayDetailsDictionary = paymentGatewayDetailsDictionary;
  }


  /**
   * The button id is set to the gateway id, which the check listener depends on; padding is in
   * pixels.
   */
  private RadioButton AddPaymentGatewayRadioButton(String pgDisplayText, int pgID) {
    RadioButton rb = new RadioButton(getActivity());
    rb.setId(pgID);
    rb.setText(pgDisplayText);
    rb.setTextSize(14);
    rb.setPadding(12, 0, 0, 0);
    return rb;
  }

  /**
   * Only the first entry matching each id is used, and the list is unchanged unless both ids are
   * found. The index is taken after removal. For ids [3,10,12], moving 10 after 12 removes it to
   * give [3,12], finds 12 at 1 and inserts at 2, giving [3,12,10]. When both ids are the same,
   * indexOf returns -1 after removal and the entry lands at index 0.
   */
  static void moveAfterGatewayId(List<PaymentGatewayInfo> list, int gatewayIdToMove, int gatewayIdToMoveAfter) {
    PaymentGatewayInfo gatewayToMove = null;
    PaymentGatewayInfo gatewayToMoveAfter = null;
    for (PaymentGatewayInfo gateway : list) {
      if (gateway.getPaymentGatewayId() == gatewayIdToMove) {
        gatewayToMove = gateway;
        break;
      }
    }
    for (PaymentGatewayInfo gateway : list) {
      if (gateway.getPaymentGatewayId() == gatewayIdToMoveAfter) {
        gatewayToMoveAfter = gateway;
        break;
      }
    }
    if (gatewayToMove != null && gatewayToMoveAfter != null) {
      list.remove(gatewayToMove);
      list.add(list.indexOf(gatewayToMoveAfter) + 1, gatewayToMove);
    }
  }

  /**
   * Takes the first entry with the id and reinserts it at index 0; for [3,5,12] and id 12 the
   * result is [12,3,5]. A missing id leaves the list as it was.
   */
  static void moveGatewayToFront(List<PaymentGatewayInfo> list, int gatewayIdToMove) {
    PaymentGatewayInfo gatewayToMove = null;
    for (PaymentGatewayInfo gateway : list) {
      if (gateway.getPaymentGatewayId() == gatewayIdToMove) {
        gatewayToMove = gateway;
        break;
      }
    }
    if (gatewayToMove != null) {
      list.remove(gatewayToMove);
      list.add(0, gatewayToMove);
    }
  }

  /**
   * Parses the gateway JSON array, sorts it by ascending gateway id, applies the fixed reordering,
   * and adds one radio button per distinct id. For ids [12,3,10,5], sorting gives [3,5,10,12].
   * Moving 12 to the front gives [12,3,5,10], and moving 10 after 12 gives [12,10,3,5]. When 12 is
   * absent, 10 keeps its sorted place.
   */
  private void ShowAvailablePaymentType(String result) {
    Gson gson = new Gson();
    Type pgiType = new TypeToken<List<PaymentGatewayInfo>>() {
    }.getType();
    List<PaymentGatewayInfo> pgDetailsList = gson.fromJson(result, pgiType);
    Comparator<? super PaymentGatewayInfo> comparator = new Comparator<PaymentGatewayInfo>() {
      public int compare(PaymentGatewayInfo o1, PaymentGatewayInfo o2) {
        return (Integer.compare(o1.getPaymentGatewayId(), o2.getPaymentGatewayId()));
      }
    };
    if (pgDetailsList != null && pgDetailsList.size() > 0) {
      Collections.sort(pgDetailsList, comparator);
      // Move gateway 12 to the top, then gateway 10 right after it
      moveGatewayToFront(pgDetailsList, 12);
      moveAfterGatewayId(pgDetailsList, 10, 12);

      // Later duplicates of an id are skipped, so the first occurrence after ordering wins and
      // gets the only button for that id.
      paymentGatewayDetailsDictionary = new HashMap<Integer, PaymentGatewayInfo>();
      for (int i = 0; i < pgDetailsList.size(); i++) {
        if (!paymentGatewayDetailsDictionary.containsKey(pgDetailsList.get(i).getPaymentGatewayId())) {
          paymentGatewayDetailsDictionary
              .put(pgDetailsList.get(i).getPaymentGatewayId(), pgDetailsList.get(i));

          radioGroupPG.addView(AddPaymentGatewayRadioButton(
              paymentGatewayDetailsDictionary.get(pgDetailsList.get(i).getPaymentGatewayId())
                  .getDisplayText(), paymentGatewayDetailsDictionary
                  .get(pgDetailsList.get(i).getPaymentGatewayId()).getPaymentGatewayId()));

          // The entry at index 0 is never skipped, because the map is empty then, so the first
          // listed gateway becomes the default selection.
          if (i == 0) {
            selectedPgType = pgDetailsList.get(i).getType();
            selectedPaymentGatewayId = pgDetailsList.get(i).getPaymentGatewayId();
          }
        }
      }

      // Checking the first button fires the check listener, which sets the same selection again.
      if (radioGroupPG.getChildCount() > 0 && radioGroupPG.getChildAt(0) != null) {
        ((RadioButton) radioGroupPG.getChildAt(0)).setChecked(true);
      }
      // The size counts list entries, duplicates included. With exactly one entry no choice is
      // offered and registration starts at once, unless that gateway is PayU. Otherwise the list
      // and Pay button are shown.
      if (pgDetailsList.size() == 1) {
        if (SumoPaymentOptionsFragment.selectedPgType == Enums.PaymentGatewayType.PayU.getValue()) {
          Toast.makeText(getContext(), "Payment Gateway not Supported.", Toast.LENGTH_SHORT).show();
        } else
          GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
        Timber.v("selectedPaymentGatewayId %s",
            String.valueOf(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)));
      } else {
        radioGroupPG.setVisibility(View.VISIBLE);
        buttonPay.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Builds the vend registration from the entered amount, the chosen gateway and the current
   * session's consumer fields. The session is re-read here, so consumerAppDTO reflects the latest
   * default consumer. Unlike onCreateView, this needs supplyType to be a valid enum name.
   */
  private void GetTransIdAndHash(PaymentGatewayInfo paymentGatewayInfo) {
    if (paymentGatewayInfo != null) {
      this.selectedPaymentGatewayId = paymentGatewayInfo.getPaymentGatewayId();
      consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
    }
    RegisterVendRequest registerVendRequest = new RegisterVendRequest();
    registerVendRequest.setVendAmount(Double.parseDouble(this.rechargeAmount));
    registerVendRequest.setPaymentGatewayId(paymentGatewayInfo.getPaymentGatewayId());
    registerVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
    registerVendRequest.setPhoneNo(consumerAppDTO.phoneNo);
    registerVendRequest.setMeterNo(consumerAppDTO.meterNo);
    registerVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
    registerVendRequest.setAppRegistrationID(consumerAppDTO.appRegistrationId);

    // The call is asynchronous; the outcome arrives in registerVendSuccessCallback or
    // registerVendFailureCallback.
    AppController.RegisterVendRequest(getActivity(), registerVendRequest, this.registerVendSuccessCallback,
            this.registerVendFailureCallback);
  }


  /**
   * Asks the server for the saved-card token, signing with the selected gateway's secret key;
   * success or failure then leads to the BillDesk launch.
   */
  private void GetBillDeskUserCardHash(String hashMessage, String billDeskUrl) {
    Timber.v("Api call GetBillDeskUserCardHash");
    AppController.GetBillDeskUserCardHash(getActivity(), hashMessage, billDeskUrl, paymentGatewayDetailsDictionary
        .get(selectedPaymentGatewayId).getSecretkey(), this.billDeskUserCardHashSuccessCallback, this.billDeskUserCardHashFailureCallback);
  }


  /**
   * Switches to the UI thread before touching fields and views. An open Bluetooth socket to the
   * meter is closed before the app hands off to the payment screen. The registration's interface
   * type takes priority: MobileWebView opens the web view whatever the gateway type. Otherwise a
   * BillDesk type starts the BillDesk flow and PayU is refused; any other combination does
   * nothing.
   */
  private final IAnonymousCallback<Void, RegisterVendResponse> registerVendSuccessCallback = new IAnonymousCallback<Void, RegisterVendResponse>() {
    @Override
    public Void execute(final RegisterVendResponse response){
      try {
        Timber.v("RegisterVendRequest api call success.");

        getActivity().runOnUiThread(new Runnable() {

          @Override
          public void run() {
          mRegisterVendResponse = response;
          if (BluetoothCommunicationHelper.bluetoothSocket != null && BluetoothCommunicationHelper.bluetoothSocket.isConnected()){
            Timber.v("Socket is open");
            try {
              BluetoothCommunicationHelper.bluetoothSocket.close();
            } catch (IOException ex) {
              is_paybutton_enable = true;
              throw new RuntimeException(ex);

            }
          }
          if (mRegisterVendResponse.getTransactionInfo().getPGInterfaceType() == ApiEnums.PaymentGatewayInterfaceType.MobileWebView
              .getValue())
            mHandler.post(webViewPaymentTask);
          else if (selectedPgType
              == Enums.PaymentGatewayType.BillDesk
              .getValue())
            mHandler.post(InitiateBillDeskProcess);
          else if (selectedPgType == Enums.PaymentGatewayType.PayU.getValue())
            Toast.makeText(getContext(), "Payment Gateway not Supported.",
                Toast.LENGTH_SHORT).show();
          }
        });

      } catch (Exception ex) {
        is_paybutton_enable = true;
        ex.printStackTrace();
        Timber.v("Initiate payment exception :- %s", ex.getMessage());
      }
      return null;
    }
  };


  // BillDesk user card hash callbacks

  private final IAnonymousCallback<Void, String> billDeskUserCardHashSuccessCallback = new IAnonymousCallback<Void, String>() {
    @Override
    public Void execute(final String result) {
      try {
        Timber.v("Api call success GetBillDeskUserCardHash");
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            final SumoBillDeskCallBack sumoBillDeskCallBack = new SumoBillDeskCallBack(SumoPaymentOptionsFragment.this);
            PaymentOptions paymentOptions = new PaymentOptions();
            Intent data = new Intent(getContext(), PaymentOptions.class);
            data.putExtra("msg", mRegisterVendResponse.getTransactionInfo().getRequestSignature());
            if (!Utils.nullToReplaceString(result, "").isEmpty()) {
              data.putExtra("token", result);
            }
            Timber.v("Billdesk user card message :- %s", result);
            data.putExtra("user-email", mRegisterVendResponse.getConsumerInfo().getEmailId());
            data.putExtra("user-mobile", consumerAppDTO.phoneNo);
            data.putExtra("orientation", 1);
            data.putExtra("callback", sumoBillDeskCallBack);
            Timber.v(data.getExtras().toString(), "Payment Request for BillDesk");
            sumoBillDeskCallBack.setCustomObjectListener(new SumoBillDeskDataListener() {
              @Override
              public void onDataLoaded(String responseData) {
                Timber.v("Response data from call back of bill desk :- %s", responseData);
                ProcessBillDeskResponse(responseData);
              }
            });

            // When the host is PaymentOptionsActivitySumo it is finished right after the launch,
            // leaving the listener on sumoBillDeskCallBack as the route back to
            // ProcessBillDeskResponse.
            startActivityForResult(data, 1000);
            if (getActivity() instanceof PaymentOptionsActivitySumo){
              Timber.v("Activity finish.");
              getActivity().finish();
            }

          }
        });

      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return null;
    }
  };

  /**
   * A failed token fetch still continues to the payment screen, passing an empty token so no
   * "token" extra is added.
   */
  private final Runnable billDeskUserCardHashFailureCallback = new Runnable() {
    @Override
    public void run() {
      try {

        Timber.v("v");
        billDeskUserCardHashSuccessCallback.execute("");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  };

  // Handles the BillDesk response string
  private void ProcessBillDeskResponse(String responseData) {
    if (responseData != null && !responseData.isEmpty()) {
      int checksumIndex = responseData.lastIndexOf('|');
      // split treats its argument as a regular expression, so the pipe must be escaped.
      String[] separatedData = responseData.split("\\|"); // escaping the delimiter because split uses it as a regex pattern
      PaymentParameters paymentParameters = new PaymentParameters();
      Fragment fragment = null;
      Bundle args = new Bundle();
      try {
        if (checksumIndex == -1 || !separatedData[14].equalsIgnoreCase("0300")) {
          // A rejected payment is recorded locally as Rejected_PaymentFailed before the failure
          // dialog.
          UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed);
          MoveToPreviousFragment(true);
          return;
        }
        isPaymentSuccessful = true;
        paymentParameters.setPaymentMode(Shared.getPaymentMode(""));
        paymentParameters.setTransactionAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
        paymentParameters.setCurrencyDesc(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
        paymentParameters.setOrderID(separatedData[2]);
        paymentParameters.setBankRefNo(separatedData[3]);
        paymentParameters.setTransactionID(separatedData[1]);
        paymentParameters.setPgID(selectedPgType);
        paymentParameters.setPaymentGatewayId(selectedPaymentGatewayId);
        paymentParameters.setKNumber(consumerAppDTO.servicePointNumber);
        paymentParameters.setAppVersion(Shared.getAppVersionName());
        paymentParameters.setConnectedDeviceName(connectedDeviceName);
        paymentParameters.setStatus("Success");
        paymentParameters.setNotifyUrl(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());

        fragment = new SumoPaymentStatusFragment();
        // requireArguments throws IllegalStateException when the fragment has no arguments; the
        // catch below then reports a failure.
        args.putString("CONSUMER_NUMBER_KEY", requireArguments().getString("CONSUMER_NUMBER_KEY"));
        args.putSerializable(ARG_PAYMENT_PARAMETERS, paymentParameters);
        args.putString("reg_date", mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());

        // Every flavor except production also passes the raw BillDesk response to the status
        // fragment.
        if (!BuildConfig.FLAVOR.equalsIgnoreCase(Enums.BuildFlavor.production.toString())) {
          args.putString("PG_RESPONSE", responseData);
        }

        fragment.setArguments(args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.online_container, fragment);
        transaction.commitAllowingStateLoss();

      } catch (Exception ex) {
        Timber.e(ex);
        MoveToPreviousFragment(true);
      }
    } else {
      MoveToPreviousFragment(true);
    }
  }


  //PG Transaction
  final Runnable webViewPaymentTask = new Runnable() {
    @Override
    public void run() {
      try {
        if (mRegisterVendResponse != null && consumerAppDTO != null) {
          Intent intent = new Intent(getActivity(), PGWebViewActivity.class);
          intent.putExtra("access_code", mRegisterVendResponse.getTransactionInfo().getMerchantAccessKey());
          intent.putExtra("merchant_id", mRegisterVendResponse.getTransactionInfo().getAuthId());
          intent.putExtra("order_id", mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
          intent.putExtra("amount", mRegisterVendResponse.getTransactionInfo().getGatewayVendAmount());
          intent.putExtra("redirect_url", mRegisterVendResponse.getTransactionInfo().getSuccessUrl());
          intent.putExtra("cancel_url", mRegisterVendResponse.getTransactionInfo().getFailureUrl());
          intent.putExtra("enc_val", mRegisterVendResponse.getTransactionInfo().getRequestSignature());
          intent.putExtra("BillUrl", mRegisterVendResponse.getTransactionInfo().getBillUrl());
          startActivityForResult(intent, 1004);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        // The no-argument overload navigates only when a single gateway is listed, so with several
        // gateways the user stays on the list.
        MoveToPreviousFragment();
      }
    }
  };

  /**
   * The server card-hash call is made only when the selected gateway's environment is
   * "production", ignoring case, and its bill URL is non-empty. Otherwise the BillDesk screen
   * opens directly with an empty token. A null environment or URL throws and is caught.
   */
  private final Runnable InitiateBillDeskProcess = new Runnable() {
    @Override
    public void run() {
      try {
        if(mRegisterVendResponse != null && consumerAppDTO != null) {
          String hashMessage = mRegisterVendResponse.getTransactionInfo().getUserCardsHash();
          String billDeskUrl = paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId).getBillUrl();
          if (paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId).getEnvironment().toLowerCase().equals("production") && !billDeskUrl.isEmpty()) {
            Timber.v("userCardHashMessage :- " + hashMessage + "bill url :- " + billDeskUrl);
            GetBillDeskUserCardHash(hashMessage, billDeskUrl);
          } else {
            billDeskUserCardHashSuccessCallback.execute("");
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        Timber.v("Exception in bill desk process %s", ex.getMessage());
        MoveToPreviousFragment();
      }
    }
  };


  /**
   * When a registration exists, its merchant transaction id is queued to PaymentBackgroundtask.
   * For payment callbacks the failure dialog appears only once per instance, and its action
   * finishes a PaymentOptionsActivitySumo host. Other callers get the dialog every time, and the
   * finish runnable also runs at once.
   */
  private void MoveToPreviousFragment(boolean isPaymentCallback) {

    Runnable myRunnable = new Runnable() {
      @Override
      public void run() {
        if (getActivity() instanceof PaymentOptionsActivitySumo) {
          getActivity().finish();
        }
      }
    };

    if (mRegisterVendResponse != null) {
      new PaymentBackgroundtask().execute(mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
    }

    if (isPaymentCallback && !isPaymentFailedDialogDisplayed) {
        isPaymentFailedDialogDisplayed = true;
        Shared.showAlertDialog(getActivity(),
            getString(R.string.payment_failed), myRunnable);
    } else if (!isPaymentCallback) {
      Shared.showAlertDialog(getActivity(),
          getString(R.string.payment_failed), myRunnable);
          myRunnable.run();

    }
  }

  /**
   * Acts on the server's verdict about the last incomplete vend. A vend completed by web, batch or
   * RNSP is reported, and the controls are shown again without re-registering. A vend made by this
   * app has its details shown for the four listed statuses, and other statuses show nothing. When
   * no incomplete vend or UTRN remains, registration is retried. An unknown vend status leads to
   * Cancel after the dialog. A null response or return code goes to MoveToPreviousFragment().
   */
  private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
    @Override
    public Void execute(CheckAppIncompleteVendResponse checkAppIncompleteVendResponse) {
      try {
        if (checkAppIncompleteVendResponse != null && checkAppIncompleteVendResponse.getReturnCode() != null)
          switch (checkAppIncompleteVendResponse.getReturnCode()) {
            case Success:
              if (checkAppIncompleteVendResponse.getLastIncompleteVendInfo() != null)
                switch (checkAppIncompleteVendResponse.getLastIncompleteVendInfo().VendSource) {
                  case Web:
                  case BatchVend:
                  case RnspVend:
                    Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_completed));
                    ContinueRegisterRequest(false);
                    break;
                  case ConsumerMobileApp:
                    switch (checkAppIncompleteVendResponse.getLastIncompleteVendInfo().Status) {
                      case Success:
                      case Success_AutoRetry:
                        ShowPreviousTransInfo(checkAppIncompleteVendResponse, getString(R.string.success));
                        break;
                      case PaymentConfirmationPending:
                        ShowPreviousTransInfo(checkAppIncompleteVendResponse, getString(R.string.payment_confirmation_pending));
                        break;
                      case Success_PaymentConfirmed:
                        ShowPreviousTransInfo(checkAppIncompleteVendResponse, getString(R.string.payment_confirmed));
                        break;
                      case Cancelled:
                        ShowPreviousTransInfo(checkAppIncompleteVendResponse, getString(R.string.trans_cancelled));
                        break;
                    }
                    break;
                }
              break;
            case TXN_Vend_Request_Completed_No_UtrnCode:
              Shared.showAlertDialog(getContext(), getString(R.string.transaction_completed_no_utrn));
              ContinueRegisterRequest(true);
              break;
            case TXN_Vend_No_Incomplete_Transaction_Found:
              Shared.showAlertDialog(getContext(), getString(R.string.no_incomplete_trans));
              ContinueRegisterRequest(true);
              break;
            case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
            case TXN_Status_Unknown_In_MSE:
              Shared.showAlertDialog(getContext(), getString(R.string.vend_status_unknown), moveToPreviousFragmentCallback);
              break;
            default:
              Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), checkAppIncompleteVendResponse.XStatusCode));
              break;
          }
        else {
          MoveToPreviousFragment();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return null;
    }
  };

  /**
   * A failed check call falls back to the no-argument failure navigation.
   */
  private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
    @Override
    public void run() {
      MoveToPreviousFragment();
    }
  };

  /**
   * Runs Cancel, which either finishes a linking host or returns to token entry.
   */
  private final Runnable moveToPreviousFragmentCallback = new Runnable() {
    @Override
    public void run() {
      Cancel();
    }
  };

  /**
   * Two return codes hide the controls and offer a check dialog. Incomplete-transaction-found runs
   * a server check of the last vend. Another-request-in-progress records that request locally and
   * opens token history. Any other code only shows its description, leaving the controls as they
   * were. Pay is re-enabled after the try block, so it is re-enabled even when handling throws.
   */
  private final IAnonymousCallback<Void, RegisterVendResponse> registerVendFailureCallback = new IAnonymousCallback<Void, RegisterVendResponse>() {
    @Override
    public Void execute(RegisterVendResponse registerVendResponse) {
      try {
        if (registerVendResponse != null && registerVendResponse.getReturnCode() != null) {
          if (registerVendResponse.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found) {
            buttonPay.setVisibility(View.GONE);
            radioGroupPG.setVisibility(View.GONE);
            Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_found),
                getString(R.string.check_now), getString(R.string.cancel), true, false,
                new Runnable() {
                  @Override
                  public void run() {
                    AppController.CheckIncompleteVendTransaction(getActivity(),
                        checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
                  }
                }, moveToPreviousFragmentCallback);
          } else if (registerVendResponse.getReturnCode() == ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress) {
            buttonPay.setVisibility(View.GONE);
            radioGroupPG.setVisibility(View.GONE);
            Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_found),
                getString(R.string.check_now), getString(R.string.cancel), true, false,
                new Runnable() {
                  @Override
                  public void run() {
                    checkPreviousVendStatus(registerVendResponse);
                  }
                }, moveToPreviousFragmentCallback);
          } else {
            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), registerVendResponse.XStatusCode));
          }
        } else {
          MoveToPreviousFragment();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      is_paybutton_enable = true;
      return null;
    }
  };

  /**
   * Returns to token entry only when exactly one gateway is listed and the payment was not
   * successful or an exception occurred. With three gateways, for example, nothing happens and the
   * list stays usable.
   */
  private void MoveToPreviousFragment() {
    if (paymentGatewayDetailsDictionary != null && paymentGatewayDetailsDictionary.size() == 1 && (!isPaymentSuccessful || isException)) {
      FragmentManager manager = getFragmentManager();
      Fragment frag = ConsumerEnterTokenFragment.newInstance();
      manager.beginTransaction().replace(R.id.online_container, frag, "dialog")
              .commit();
    }

  }

  /**
   * The parameter may hold any job state, for example Rejected_PaymentFailed. The token is written
   * as "--NA--", and nothing is written before a registration exists.
   */
  private void UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState paymentCancelledByUser) {
    if (mRegisterVendResponse != null) {
      Timber.v("Updating txn id : " + mRegisterVendResponse.getTransactionInfo().getMerchantTransId() + " status to : " + paymentCancelledByUser.toString());
      AppController.UpdatePaymentTransactionHistory(mRegisterVendResponse.getTransactionInfo().getMerchantTransId(),
              "--NA--", paymentCancelledByUser, ApiEnums.TransactionPaymentMode.Online_PaymentGateway);
    }
  }

  /**
   * Shows the controls again; with the flag true it also re-registers using the currently selected
   * gateway.
   */
  private void ContinueRegisterRequest(boolean checkIncompleteTransaction) {

    if(buttonPay != null)
      buttonPay.setVisibility(View.VISIBLE);

    if(radioGroupPG != null)
      radioGroupPG.setVisibility(View.VISIBLE);

    if (checkIncompleteTransaction && paymentGatewayDetailsDictionary != null && paymentGatewayDetailsDictionary.size() > 0)
      GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
  }

  /**
   * Fills the previous-transaction card. A UTRN starting with "XX" is shown as is; other codes go
   * through Utils.getDisplayToken. The currency label defaults to "Rupees" unless
   * highCurrencySymbol is set. Finishes by showing the controls without registering again.
   */
  private void ShowPreviousTransInfo(CheckAppIncompleteVendResponse checkAppIncompleteVendResponse, String transStatus) {
    cvPreviousTrans.setVisibility(View.VISIBLE);
    if(checkAppIncompleteVendResponse.getLastIncompleteVendInfo().UtrnCode.startsWith("XX")) {
      textToken.setText(checkAppIncompleteVendResponse.getLastIncompleteVendInfo().UtrnCode);
    } else {
      textToken.setText(Utils.getDisplayToken(checkAppIncompleteVendResponse.getLastIncompleteVendInfo().UtrnCode));
    }
    textStatus.setText(transStatus);
    if (checkAppIncompleteVendResponse.getLastIncompleteVendInfo().MerchantTransId != null && !checkAppIncompleteVendResponse.getLastIncompleteVendInfo().MerchantTransId.isEmpty()) {
      textMerchantTransId.setText(checkAppIncompleteVendResponse.getLastIncompleteVendInfo().MerchantTransId);
    }
    String currencyType = "Rupees";
    if (consumerAppDTO != null && consumerAppDTO.highCurrencySymbol != null && !consumerAppDTO.highCurrencySymbol.isEmpty()) {
      currencyType = consumerAppDTO.highCurrencySymbol;
    }

    // toPlainString avoids exponent notation: a meter credit of 1.0E7 is shown as "(Rupees)
    // 10000000" rather than "1.0E7", and 12.5 as "(Rupees) 12.5".
    textMeterCreditAmount.setText(MessageFormat.format("({0}) {1}", currencyType,
            BigDecimal.valueOf( checkAppIncompleteVendResponse.getLastIncompleteVendInfo().MeterCreditAmount.doubleValue()).toPlainString()));
    if (checkAppIncompleteVendResponse.getLastIncompleteVendInfo().ProcessDate != null) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
      textIssueDate.setText(simpleDateFormat.format(checkAppIncompleteVendResponse.getLastIncompleteVendInfo().ProcessDate));
    }
    ContinueRegisterRequest(false);
  }

  /**
   * Saves the in-progress request from the server response as a local payment row with the
   * placeholder token and XStatusCode as its status. InsertOrReplacePaymentRequest overwrites a
   * row for the same transaction. Token history opens when the supply type can be resolved.
   */
  private void checkPreviousVendStatus(RegisterVendResponse response){
    // update local db
    PaymentTransactionTable paymentRequest = new PaymentTransactionTable();
    String strLastUpdatedDate = Utils.getCurrentDate();
    paymentRequest.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
    paymentRequest.setToken("--NA--");
    paymentRequest.setMerchantTransId(response.getTransactionInfo().getMerchantTransId());
    paymentRequest.setVendAmount(response.getTransactionInfo().getRequestVendAmount());
    paymentRequest.setStatus(response.XStatusCode);
    paymentRequest.setRequestDate(response.getTransactionInfo().getPaymentRegistrationDate());
    paymentRequest.setLastUpdatedDate(strLastUpdatedDate);
    paymentRequest.setPaymentGatewayId(response.getTransactionInfo().getPaymentGatewayId());
    if (response.getTransactionInfo().getPaymentMode() != null)
      paymentRequest.setPaymentMode(response.getTransactionInfo().getPaymentMode().getValue());

    AppController.InsertOrReplacePaymentRequest(paymentRequest);
    ApiEnums.SupplyType selectedSupplyType = getSupplyType();
    if (selectedSupplyType != null)
      Shared.RedirectToTokenHistoryFragment(getActivity(), selectedSupplyType);
  }

  /**
   * Returns null when there is no session, the supply type is empty, or the name is not an enum
   * constant, since that exception is caught.
   */
  private ApiEnums.SupplyType getSupplyType() {
    try {
      String selectedSupplyType = null;
      if (BaseSessionActivity.getLoggedInUserInfo() != null && BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null) {
        selectedSupplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
      }
      if (!Shared.isNullOrEmpty(selectedSupplyType)) {
        return ApiEnums.SupplyType.valueOf(selectedSupplyType);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }


}
