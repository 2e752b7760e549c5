package com.gartenix.liberty.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.liberty.online.Activity.MainActivity;
import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.Fragment.HomescreenFragment;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import meter.StandInMeter;

/** The pages that talk to the meter: Connect device, the home balance, Quick meter reading. */
@RunWith(RobolectricTestRunner.class)
public class MeterPagesTest {

    private OlderApp app;
    private StandInMeter meter;
    private BluetoothDevice device;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new OlderApp();
        app.register();
        meter = new StandInMeter(OlderApp.METER, 12345);
        device = OlderApp.placeMeter(meter);
        main = OlderApp.launch();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The user opens Connect device, the scan finds the meter, the user taps its Connect button. */
    private void connect() throws Exception {
        OlderApp.open(main, R.string.title_connect_device);
        OlderApp.discovered(device);
        ListView found = main.findViewById(R.id.available_listView);
        OlderApp.pump(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.btn_pair).performClick();
    }

    @Test
    public void connectingReadsTheMetersCodesUploadsThemAndShowsItsBalance() throws Exception {
        connect();
        assertTrue(OlderApp.pump(() -> HomescreenFragment.getInstance() != null && HomescreenFragment.getInstance().isResumed()
                && "123.45".equals(((TextView) main.findViewById(R.id.accountBalance)).getText().toString())));
        assertEquals(OlderApp.METER, DBHelper.GetPairConnectInfoModel().getConnectedMeterSerialNumber());
        String month = new java.text.SimpleDateFormat("yyMM").format(new java.util.Date());
        List<IxriniaMeterReadingCodeTable> main = DBHelper.GetMeterReadingCodeModelByCodeType(0);
        List<IxriniaMeterReadingCodeTable> secondary = DBHelper.GetMeterReadingCodeModelByCodeType(1);
        assertEquals(month + "0001234500000000", main.get(0).getAbcToken());
        assertEquals(month + "0000000000000000", secondary.get(0).getAbcToken());
        // the server took both: each is marked as sent
        assertTrue(OlderApp.pump(() -> DBHelper.GetMeterReadingCodeModelByCodeType(0).get(0).getStatus() == 1
                && DBHelper.GetMeterReadingCodeModelByCodeType(1).get(0).getStatus() == 1));
    }
}
