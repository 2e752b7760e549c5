package com.zalberel.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrinia.liberty.online.ServerSession;
import com.ixrinia.liberty.online.TestHost;
import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGateway;
import com.zalberel.comms.DBHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.ApiEnums;
import com.zalberel.webAPI.model.CitizenInfoDataResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TelrarexPaymentOptionsControllerTest {

    @Test
    public void gatewaysComeFromTheDatabaseWhileTheSyncIsFresh() {
        // The gateway row that later shows as CCAvenue with group id 5.
        DBHelper.insertPaymentGateway(new PaymentGateway(2, "CCAvenue", "Cards and net banking", 3, 1, 1, "2024-01-01", 1, 5, 7));
        // Records a sync of the citizen info path, so by the test's name the controller takes the
        // gateways from the database.
        TelrarexUtils.UpdateApiSyncInfo(ApiEnums.ApiPathName.GET_CITIZEN_INFO.getUrl(), 7);

        List<CitizenInfoDataResponse> shown = new ArrayList<>();
        // Here the activity is null and the assertions follow straight away, so this path delivers
        // the list without a screen or a wait.
        new TelrarexPaymentOptionsController(null).handleTelrarexPaymentOptions(list -> {
            shown.addAll(list);
            return null;
        });

        assertEquals(1, shown.size());
        assertEquals("CCAvenue", shown.get(0).getName());
        assertEquals(Integer.valueOf(5), shown.get(0).getRefGroupId());
    }

    @Test
    public void gatewayWithANullNumberIsStoredAndShown() throws Exception {
        TestHost.start();
        // The seed is changed so that no citizenConfiguration entry has createdBy, leaving that
        // value null when the app reads it.
        StandInServer.Handle server = ServerSession.serve(seed -> seed.getAsJsonArray("citizenConfiguration")
                .forEach(e -> e.getAsJsonObject().remove("createdBy")));
        List<CitizenInfoDataResponse> shown = new ArrayList<>();
        new TelrarexPaymentOptionsController(Robolectric.buildActivity(AppCompatActivity.class).setup().get())
                .handleTelrarexPaymentOptions(list -> {
                    shown.addAll(list);
                    return null;
                });
        // Up to 200 rounds of idling the main looper and a 25 ms sleep, stopping once the callback
        // has filled the list.
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The server is stopped before the assertions, so a failing assertion does not leave it
        // running.
        ServerSession.stop(server);

        // Both gateways are shown and both stored, so the missing field dropped neither.
        assertEquals(2, shown.size());
        assertEquals(2, DBHelper.getAllPaymentGateways().size());
    }
}
