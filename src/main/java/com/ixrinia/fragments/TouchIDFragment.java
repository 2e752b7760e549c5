/*
 * Lets the user turn a stored biometric-login flag on or off. The button label follows the flag
 * kept in shared preferences. A click checks device biometric support, then shows the system
 * prompt when it is ready or an enrollment dialog when none is enrolled. A successful
 * authentication flips the flag, relabels the button and shows a confirmation alert.
 */
package com.ixrinia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.ixrinia.R;
import com.ixrinia.utility.Components;
import com.ixrinia.utility.SharedPreferenceHelper;
import com.ixrinia.webAPI.enums.ApiEnums;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TouchIDFragment extends TelrarexBaseFragment {

    /**
     * Cleared in onDetach so onButtonPressed stops forwarding after detach.
     */
    private OnFragmentInteractionListener mListener;
    private Button btn_touch;

    public TouchIDFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_touch_id, container, false);
        btn_touch = view.findViewById(R.id.btn_touchId);
        // Sets the label from the stored flag before any click, so it names the action a click
        // would take.
        toggleBtnValue();
        btn_touch.setOnClickListener(v -> {
            // The status returned is not used here; what matters is the prompt or dialog it opens.
            checkForBiometricSensor(getContext());
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * A new single-thread executor is created for each prompt, and the callbacks below run on its
     * thread rather than the main thread, so a success toggles the flag back on the main thread.
     * Errors and failed attempts leave the flag unchanged.
     */
    private void checkBiometrics() {
        ExecutorService newExecutor = Executors.newSingleThreadExecutor();
        BiometricPrompt myBiometricPrompt = new BiometricPrompt(TouchIDFragment.this,
                newExecutor, new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors, including a tap on the Cancel button, are only logged.
                Log.d("Fingerprint Error >>> ", errorCode + ">>>>" + errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult
                                                          result) {
                // Callbacks arrive on the background executor; the UI must be updated on the main thread
                if (getActivity() != null) {
                    // The null check skips the update if the fragment has been detached by the
                    // time the callback runs.
                    getActivity().runOnUiThread(() -> toggleValue());
                }
            }

            @Override
            public void onAuthenticationFailed() {
            }
        });

        // A negative button text is required when device credentials are not allowed, or build()
        // throws.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric authentication")
                .setSubtitle("Touch the sensor")
                .setNegativeButtonText("Cancel")
                .build();

        myBiometricPrompt.authenticate(promptInfo);
    }

    private int checkForBiometricSensor(Context context) {

        // Only BIOMETRIC_SUCCESS starts the prompt; missing or unavailable hardware only logs,
        // none enrolled opens the settings dialog and returns -1, and any other result returns
        // NONE.
        switch (BiometricManager.from(context).canAuthenticate(15)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                checkBiometrics();
                return ApiEnums.BiometricStatus.HAS_BIOMETRIC.getValue();

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("MY_APP_TAG", "No biometric features available on " +
                        "this device.");
                return ApiEnums.BiometricStatus.HAS_BIOMETRIC.getValue();


            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("MY_APP_TAG", "Biometric features are currently " +
                        "unavailable.");
                return ApiEnums.BiometricStatus.HAS_BIOMETRIC.getValue();


            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                dialogBox();
                return -1;

            default:
                return ApiEnums.BiometricStatus.NONE.getValue();
        }
    }

    public static Boolean getTouchIDDefaultValue(Context context) {
        // Getter and setter share this key, and the value is read afresh on each call, so a change
        // shows on the next read.
        return SharedPreferenceHelper.getInstance(context).getValueBoolean("TOUCH_ID_FLAG");
    }


    public static void setTouchIDDefaultValue(Boolean value, Context context) {
        SharedPreferenceHelper.getInstance(context).addBooleanValue("TOUCH_ID_FLAG", value);
    }


    private void toggleValue() {
        // Example: a stored true becomes false, the button reads "Enable" and the deactivated
        // alert shows; a stored false goes the other way.
        if (getTouchIDDefaultValue(getContext())) {
            btn_touch.setText("Enable");
            Components.showAlertDialog(getContext(), getString(R.string.touch_id_deactivated));
            setTouchIDDefaultValue(false, getContext());
        } else {
            btn_touch.setText("Disable");
            setTouchIDDefaultValue(true, getContext());
            Components.showAlertDialog(getContext(), getString(R.string.touch_id_activated));
        }
    }

    /**
     * Stores the value it just read, so the flag stays the same and only the label is refreshed.
     */
    private void toggleValueSwitch() {
        if (!getTouchIDDefaultValue(getContext())) {
            btn_touch.setText("Enable");
            setTouchIDDefaultValue(false, getContext());
        } else {
            btn_touch.setText("Disable");
            setTouchIDDefaultValue(true, getContext());
        }
    }

    private void toggleBtnValue(){
        if (getTouchIDDefaultValue(getContext())) {
            // The label names the action a click would take, so it reads "Disable" while the flag
            // is on.
            btn_touch.setText("Disable");
        } else {
            btn_touch.setText("Enable");
        }
    }

    public void dialogBox(){
        // Needs an attached activity, and alert_dialog must contain btn_open_setting and
        // btn_cancel, or the listeners below are set on null.
        Dialog myDialog = new Dialog(getActivity());
        myDialog.setContentView(R.layout.alert_dialog);
        myDialog.setCancelable(true);
        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        Button yes = myDialog.findViewById(R.id.btn_open_setting);
        Button no = myDialog.findViewById(R.id.btn_cancel);
        no.setOnClickListener(v -> {
            myDialog.dismiss();
            // Declining enrollment closes the whole host activity, not just the dialog.
            getActivity().finish();
        });

        yes.setOnClickListener(v -> {
            myDialog.dismiss();
            // Opens the system enrollment screen for strong biometrics; the flag does not change
            // here, so the user taps the button again after enrolling.
            Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG);
            startActivity(enrollIntent);
        });
        myDialog.show();
    }
}
