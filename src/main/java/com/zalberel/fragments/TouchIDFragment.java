/*
 * Lets the user turn a stored touch-ID flag on or off, and only after a successful strong
 * biometric prompt. A tap on btn_touch checks what BiometricManager reports. Success opens a
 * BiometricPrompt, no enrollment opens a dialog offering the enrollment settings, and the other
 * states only log or return a status. On successful authentication, toggleValue flips the
 * TOUCH_ID_FLAG preference and the button label on the UI thread. The label names the action the
 * next tap would take, and the prompt's executor is created lazily and shut down in onDestroy.
 */
package com.zalberel.fragments;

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
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.zalberel.R;
import com.zalberel.utility.Components;
import com.zalberel.utility.TelrarexEnums;
import com.zalberel.utility.TelrarexSharedPreferenceHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TouchIDFragment extends TelrarexBaseFragment {
    private OnFragmentInteractionListener mListener;
    private Button btn_touch;
    /**
     * Created on the first prompt and released in onDestroy, so a later prompt would create a new
     * one.
     */
    private ExecutorService executor;

    private void checkBiometrics() {
        // One single-thread executor is shared by all taps, and all prompt callbacks run on
        // it.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // A new prompt is built on each tap with this fragment as host, tying the prompt to the
        // fragment's lifecycle.
        BiometricPrompt biometricPrompt = new BiometricPrompt(TouchIDFragment.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // Errors, including the user pressing Cancel, are only logged; the flag and label
                // stay unchanged.
                super.onAuthenticationError(errorCode, errString);
                Log.d("Fingerprint Error >>> ", errorCode+">>>>"+errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                // Callbacks arrive on the background executor; the UI must be updated on the main thread
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> toggleValue());
                }
            }

            @Override
            public void onAuthenticationFailed() { }

        });

        // PromptInfo.Builder requires a negative button text when device-credential fallback is
        // not allowed, as here.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric authentication")
                .setSubtitle("Touch the sensor")
                .setNegativeButtonText("Cancel")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Returns a BiometricStatus value, or -1 when nothing is enrolled; starting the prompt or the
     * dialog happens here as a side effect of the check.
     */
    private int checkForBiometricSensor(Context context) {
        BiometricManager packageManager=BiometricManager.from(context);
        // Only strong biometrics count for this check.
        switch (packageManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    checkBiometrics();
                    return TelrarexEnums.BiometricStatus.HAS_BIOMETRIC.getValue();

                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    return TelrarexEnums.BiometricStatus.HAS_BIOMETRIC.getValue();

                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    return TelrarexEnums.BiometricStatus.HAS_BIOMETRIC.getValue();

                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                     // With no enrolled biometrics, the dialog offers enrollment instead of a
                     // prompt.
                     dialogBox();
                     return -1;

                default:
                    return TelrarexEnums.BiometricStatus.NONE.getValue();
            }
    }

    /**
     * Reads the flag under the same key that setTouchIDDefaultValue writes.
     */
    public static Boolean getTouchIDDefaultValue(Context context){
        return TelrarexSharedPreferenceHelper.getInstance(context).getValueBoolean("TOUCH_ID_FLAG");
    }

    public static TouchIDFragment newInstance() {
        return new TouchIDFragment();
    }

    public static void setTouchIDDefaultValue(Boolean value, Context context){
        TelrarexSharedPreferenceHelper.getInstance(context).addBooleanValue("TOUCH_ID_FLAG", value);
    }

    private void toggleBtnValue(){
        // The label shows the action a tap would perform: "Disable" while the flag is true,
        // "Enable" while it is false.
        if(getTouchIDDefaultValue(getContext())){
            btn_touch.setText("Disable");
        }else {
            btn_touch.setText("Enable");
        }
    }

    private void toggleValue(){

        // A true flag becomes false, with label "Enable" and the deactivated alert; a false flag
        // becomes true, with label "Disable" and the activated alert.
        if(getTouchIDDefaultValue(getContext())){
            btn_touch.setText("Enable");
            Components.showAlertDialog(getContext(),getString(R.string.touch_id_deactivated));

            setTouchIDDefaultValue(false, getContext());
        }else {
            btn_touch.setText("Disable");
            setTouchIDDefaultValue(true,getContext());
            Components.showAlertDialog(getContext(), getString(R.string.touch_id_activated));
        }
    }

    private void toggleValueSwitch(){

        if(!getTouchIDDefaultValue(getContext())){
            btn_touch.setText("Enable");
            setTouchIDDefaultValue(false, getContext());
        }else {
            btn_touch.setText("Disable");
            setTouchIDDefaultValue(true,getContext());
        }
    }
    /**
     * Cancel closes the dialog and finishes the host activity; the settings button opens biometric
     * enrollment requesting strong authenticators.
     */
    public void dialogBox(){
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(true);
        // Transparent window background, full width, and height wrapping the layout.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button open_setting=dialog.findViewById(R.id.btn_open_setting);
        Button btn_cancel=dialog.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
            getActivity().finish();
        });

        open_setting.setOnClickListener(v -> {
            dialog.dismiss();
            Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG);
            startActivity(enrollIntent);
        });
        dialog.show();
    }

    public TouchIDFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_touch_id, container, false);
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued callbacks finish but accepts no new ones; nulling the field lets
        // checkBiometrics make a fresh executor if asked again.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        btn_touch=rootView.findViewById(R.id.btn_touchId);
        // The label is set from the stored flag before any tap.
        toggleBtnValue();
        btn_touch.setOnClickListener(v -> {
            // The check starts the prompt or the enrollment dialog as needed.
            checkForBiometricSensor(getContext());
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
