/*
 * Settings screen where the user turns automatic syncing on or off and picks schedules for two
 * background services, SendTokenService and SendABCService. onCreate wires the views, loads the
 * settings record through DBHelper, then builds three spinners. Each switch or spinner listener
 * re-reads that record, changes one field, saves it back, and starts or stops the matching
 * service. The switch drives both services at once, while each timer spinner drives one. Stored
 * timer strings map to spinner positions through returnPosition, so the code expects the timer
 * arrays to list their values in that order.
 */
package com.gartenix.liberty.online.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.Base.BaseActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Service.SendABCService;
import com.gartenix.liberty.online.Service.SendTokenService;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.Encryption;
import com.gartenix.liberty.online.Utils.FileOperation;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;

public class AutoSyncActivity extends BaseActivity {
    Switch autoSyncSwitch;
    /**
     * Holds the settings record loaded in onCreate; each listener replaces it with a fresh read
     * before changing a field, so the listeners do not share edits through this copy.
     */
    IxriniaSettingsTable settings;
    Encryption encryption;
    Common common;
    Spinner bluetoothSpinner, tokenSpinner, abcSpinner;
    /**
     * Hold the text of the most recently selected spinner item; both timer spinners write the same
     * selectedTimer field, using it only inside a single callback.
     */
    String bluetoothState, selectedTimer;
    FileOperation fileOperation;
    FileNames fileNames;
    Button backButton;
    IxriniaCustomerInfoTable customerInfo;
    TextView utilityText, connectedDevice;
    ImageView logoImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this screen out of screenshots and off displays that are not secure, as
        // FLAG_SECURE does for the whole window.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_autosync);

        // Created here for the activity's lifetime but not read again in this class.
        fileOperation = new FileOperation(AutoSyncActivity.this);
        fileNames = new FileNames();

        autoSyncSwitch = findViewById(R.id.autoSyncSwitch);

        bluetoothSpinner = findViewById(R.id.bluetoothSpinner);
        tokenSpinner = findViewById(R.id.tokenSpinner);
        abcSpinner = findViewById(R.id.abcSpinner);

        backButton = findViewById(R.id.backButton);

        utilityText = findViewById(R.id.utilityText);

        logoImage = findViewById(R.id.utilityLogoImageView);

        ////////////////// Get Settings Model ///////////////////
        settings = DBHelper.GetSettingsModel();

        // A missing bitmap throws here and falls back to the default icon
        try {
            // When MainActivity.bitmap is null, calling sameAs on it throws, so the catch below
            // shows the bundled icon instead.
            if (!MainActivity.bitmap.sameAs(null)) {
                logoImage.setImageBitmap(MainActivity.bitmap);
            }
        } catch (Exception e) {
            logoImage.setImageResource(R.drawable.libertyicon);
            e.printStackTrace();
        }
        encryption = new Encryption();
        common = new Common();
        //////////////// Customer Information ////////////////
        customerInfo = DBHelper.GetDBCostumerModel();
        // With no customer record the utility label keeps whatever text the layout gives it; the
        // stored name is decrypted before it is shown.
        if (null != customerInfo)
            utilityText.setText(encryption.decrypt(customerInfo.getUtilityName()));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ///////////////////////// Auto Sync Switch Setting
        autoSyncSwitch.setChecked(settings.getAutoSyncFlag());

        ///////////////////////// Auto Sync Spinners Implementation

        initailizeBluetoothSpinner();

        ///////////////////////// Auto Token Service Spinner
        initializeTokenSpinner();

        ///////////////////////// Auto ABC Service Spinner
        initializeABCSpinner();

        // Attached only after setChecked above, so loading the stored flag does not fire this
        // listener, show a toast or start services.
        autoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    // Re-reads the record so that timer or Bluetooth changes saved by the spinners
                    // since onCreate are not overwritten by an older copy.
                    settings = DBHelper.GetSettingsModel();
                    // Reads the switch itself rather than the b argument; both give the new
                    // checked state.
                    if (!autoSyncSwitch.isChecked()) {
                        settings.setAutoSyncFlag(false);
                        DBHelper.SaveSettings(settings);
                        common.toastMessage(getString(R.string.syncDisabled), AutoSyncActivity.this);
                        // Turning sync off stops both services whatever timers the spinners hold.
                        stopService(new Intent(getBaseContext(), SendTokenService.class));
                        stopService(new Intent(getBaseContext(), SendABCService.class));
                    } else {
                        settings.setAutoSyncFlag(true);
                        DBHelper.SaveSettings(settings);
                        common.toastMessage(getString(R.string.syncEnabled), AutoSyncActivity.this);
                        // Turning sync on starts both services whatever timers the spinners hold,
                        // including "Never".
                        startService(new Intent(getBaseContext(), SendTokenService.class));
                        startService(new Intent(getBaseContext(), SendABCService.class));
                    }
                } catch (Exception e) {
                    // A failed read or save is only logged; the switch stays in its new position
                    // and no toast is shown.
                    e.printStackTrace();
                }
            }
        });


        connectedDevice = findViewById(R.id.connectedDevice);
        // Shows the name DBManager keeps for the last connected device.
        connectedDevice.setText(DBManager.getLastConnectedDevice(this));
    }

    /**
     * Fills the Bluetooth spinner from the bluetooth_array resource, selects the stored state and
     * saves each new choice. Android normally reports the initial selection once after layout, so
     * opening the screen re-saves the current value.
     */
    public void initailizeBluetoothSpinner(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.bluetooth_array, R.layout.spinneritem);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        bluetoothSpinner.setAdapter(adapter);
        // Any stored value other than "On" selects position 1, so the code expects the array to
        // list "On" first and "Off" second.
        if (settings.getAutoBluetoothState().equals("On"))
            bluetoothSpinner.setSelection(0);
        else
            bluetoothSpinner.setSelection(1);

        bluetoothSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                bluetoothState = String.valueOf(adapterView.getItemAtPosition(i));

                settings = DBHelper.GetSettingsModel();
                // Matches the item's display text, so the array labels must be exactly "On" and
                // "Off"; any other label falls through and nothing is saved.
                switch (bluetoothState) {
                    case "On":
                        settings.setAutoBluetoothState("On");
                        DBHelper.SaveSettings(settings);
                        break;
                    case "Off":
                        settings.setAutoBluetoothState("Off");
                        DBHelper.SaveSettings(settings);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the ABC timer spinner from abc_array, selects the stored timer and saves each new
     * choice, starting or stopping SendABCService to match.
     */
    public void initializeABCSpinner(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.abc_array, R.layout.spinneritem);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        abcSpinner.setAdapter(adapter);
        // For example, a stored "Weekly" selects position 2; an unrecognised value selects
        // position 0.
        abcSpinner.setSelection(returnPosition(settings.getAbcServiceTimer()));
        abcSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){
                selectedTimer = String.valueOf(adapterView.getItemAtPosition(i));

                settings = DBHelper.GetSettingsModel();
                // Every scheduled value saves and then starts the service only when sync is on and
                // the service is not already running, so an active service is not started a second
                // time.
                switch (selectedTimer){
                    case "Hourly":
                        settings.setAbcServiceTimer("Hourly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendABCService.class));
                        break;
                    case "Daily":
                        settings.setAbcServiceTimer("Daily");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendABCService.class));
                        break;
                    case "Weekly":
                        settings.setAbcServiceTimer("Weekly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendABCService.class));
                        break;
                    case "Fortnightly":
                        settings.setAbcServiceTimer("Fortnightly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendABCService.class));
                        break;
                    case "Monthly":
                        settings.setAbcServiceTimer("Monthly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendABCService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendABCService.class));
                        break;
                    // "Never" stops the service even when the sync switch is on, and stopping a
                    // service that is not running has no effect.
                    case "Never":
                        settings.setAbcServiceTimer("Never");
                        DBHelper.SaveSettings(settings);
                        stopService(new Intent(getBaseContext(), SendABCService.class));
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });
    }

    /**
     * Mirrors initializeABCSpinner for token_array, the token timer field and SendTokenService.
     * The selection made while the screen lays out also reaches this listener, so with sync on the
     * service starts if it is not already running.
     */
    public void initializeTokenSpinner(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.token_array, R.layout.spinneritem);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        tokenSpinner.setAdapter(adapter);
        tokenSpinner.setSelection(returnPosition(settings.getTokenServiceTimer()));
        tokenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){
                selectedTimer = String.valueOf(adapterView.getItemAtPosition(i));

                settings = DBHelper.GetSettingsModel();
                // As with the ABC spinner, matching is on the label text, so a label outside these
                // six cases changes nothing.
                switch (selectedTimer){
                    case "Hourly":
                        settings.setTokenServiceTimer("Hourly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendTokenService.class));
                        break;
                    case "Daily":
                        settings.setTokenServiceTimer("Daily");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendTokenService.class));
                        break;
                    case "Weekly":
                        settings.setTokenServiceTimer("Weekly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendTokenService.class));
                        break;
                    case "Fortnightly":
                        settings.setTokenServiceTimer("Fortnightly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendTokenService.class));
                        break;
                    case "Monthly":
                        settings.setTokenServiceTimer("Monthly");
                        DBHelper.SaveSettings(settings);
                        if (autoSyncSwitch.isChecked() &&
                                !common.isMyServiceRunning(SendTokenService.class, AutoSyncActivity.this))
                            startService(new Intent(getBaseContext(), SendTokenService.class));
                        break;
                    // Saves "Never" and stops the token service regardless of the switch.
                    case "Never":
                        settings.setTokenServiceTimer("Never");
                        DBHelper.SaveSettings(settings);
                        stopService(new Intent(getBaseContext(), SendTokenService.class));
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView){
            }
        });
    }
    //Returns the position of a given string in the spinner
    public int returnPosition(String timer){
        // Maps the six timer names to positions 0 to 5, for example "Fortnightly" gives 3 and
        // "Never" gives 5. A null timer makes the string switch throw NullPointerException.
        switch (timer){
            case "Hourly":
                return 0;
            case "Daily":
                return 1;
            case "Weekly":
                return 2;
            case "Fortnightly":
                return 3;
            case "Monthly":
                return 4;
            case "Never":
                return 5;
        }
        // Any other string falls back to 0, the "Hourly" position.
        return 0;
    }
}
