package com.gartenix.liberty.online.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gartenix.liberty.online.Adapter.ABCAdapter;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Shared.Common;
import com.gartenix.liberty.online.Shared.DBManager;
import com.gartenix.liberty.online.Shared.Shared;
import com.ixrinia.liberty.online.common.Enums.CurrentTask;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;

/**
 * Quick meter reading: lists the stored meter reading (ABC) codes, each with its send button
 * (ABCAdapter), and reads this month's code from the paired meter.
 */
public class ABCFragment extends Fragment {

    /**
     * Static, so getInstance returns the most recently created fragment; Common refreshes its
     * list after a read or an upload.
     */
    static ABCFragment instance;

    public Common commonClassObject;
    public boolean hasInternetAccess = false;
    ListView abcListView;
    TextView connectedDeviceText;
    Button readABCButton;

    public ABCFragment() {
        // Required empty public constructor
    }

    public static ABCFragment getInstance() {
        return instance;
    }

    public static ABCFragment newInstance() {
        return new ABCFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonClassObject = new Common();
        hasInternetAccess = commonClassObject.isNetworkAvailable(getActivity());
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_abc, container, false);
        abcListView = v.findViewById(R.id.abcListView);
        connectedDeviceText = v.findViewById(R.id.connectedDevice);
        readABCButton = v.findViewById(R.id.readABCButton);
        connectedDeviceText.setText(DBManager.getLastConnectedDevice(getActivity()));

        readABCButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the paired meter; without a pairing the user is sent to
                // connect one first.
                IxriniaPairConnectInfoTable pairConnectInfo = DBHelper.GetPairConnectInfoModel();
                if (pairConnectInfo != null) {
                    commonClassObject.makeConnection(null, null, pairConnectInfo.getBluetoothDeviceAddress(),
                            getActivity(), CurrentTask.GetABC.ordinal(), getString(R.string.readingABC));
                } else {
                    Shared.showAlertDialogWithConnectDevice(getActivity());
                }
            }
        });
        setupList();
        return v;
    }

    /**
     * Shows the stored codes, main and auxiliary.
     */
    public void setupList() {
        abcListView.setAdapter(new ABCAdapter(DBHelper.GetMeterReadingCodeDataList(), getActivity(), this));
    }
}
