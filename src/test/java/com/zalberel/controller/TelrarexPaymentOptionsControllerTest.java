package com.zalberel.controller;

import static org.junit.Assert.assertEquals;

import com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel.PaymentGateway;
import com.zalberel.comms.DBHelper;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.ApiEnums;
import com.zalberel.webAPI.model.CitizenInfoDataResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelrarexPaymentOptionsControllerTest {

    @Test
    public void gatewaysComeFromTheDatabaseWhileTheSyncIsFresh() {
        DBHelper.insertPaymentGateway(new PaymentGateway(2, "CCAvenue", "Cards and net banking", 3, 1, 1, "2024-01-01", 1, 5, 7));
        TelrarexUtils.UpdateApiSyncInfo(ApiEnums.ApiPathName.GET_CITIZEN_INFO.getUrl(), 7);

        List<CitizenInfoDataResponse> shown = new ArrayList<>();
        new TelrarexPaymentOptionsController(null).handleTelrarexPaymentOptions(list -> {
            shown.addAll(list);
            return null;
        });

        assertEquals(1, shown.size());
        assertEquals("CCAvenue", shown.get(0).getName());
        assertEquals(Integer.valueOf(5), shown.get(0).getRefGroupId());
    }
}
