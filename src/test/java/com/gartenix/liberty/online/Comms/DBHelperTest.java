/*
 * Checks DBHelper's query rules under Robolectric: each test saves rows through DBHelper, then
 * reads them back through its lookups and compares token lists, counts or single rows. The exact
 * lists and counts assume every table starts empty in each test.
 */
package com.gartenix.liberty.online.Comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The single-meter screens' database rules, through the session SumoProgram opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Varies only the token, status, transaction id and clear flag, the columns the pending and
     * history rules turn on; the other columns are the same in every row.
     */
    private static IxriniaRechargeInfoTable recharge(String token, String status, String transactionId, int isClear) {
        return new IxriniaRechargeInfoTable(null, token, "01/01/2024 10:00", null, status, "100.00",
                transactionId, "Bluetooth", 0, isClear, "M1", "INR");
    }

    /**
     * The month may be null, which lets a test check how rows without a month are cleared.
     */
    private static IxriniaMeterReadingCodeTable code(String abcToken, String month, int codeType) {
        return new IxriniaMeterReadingCodeTable(null, abcToken, month, 0, null, codeType, "M1");
    }

    /**
     * Keeps the query's row order, so the assertions check order as well as membership.
     */
    private static List<String> tokens(List<IxriniaRechargeInfoTable> rows) {
        List<String> list = new ArrayList<>();
        for (IxriniaRechargeInfoTable row : rows) list.add(row.getToken());
        return list;
    }

    @Test
    public void pendingTokensLeaveOutFinalMaskedAndClearedTokens() {
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("11111", "Pending", "T1", 0));
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("22222", "Token(s) accepted.", "T2", 0));
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("XXXXX XXXXX XXXXX XXXXX", "Pending", "T3", 0));
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("33333", "Pending", "T4", 1));
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("44444", "Pending", "T5", 0));

        // Of the five rows, only 11111 and 44444 are pending, unmasked and not cleared (33333 has
        // isClear 1); the pending list keeps save order, the unsent list is newest first.
        assertEquals(Arrays.asList("11111", "44444"), tokens(DBHelper.GetPendingTokensModel()));
        assertEquals(Arrays.asList("44444", "11111"), tokens(DBHelper.GetUnsentTokenList()));
        assertNotNull(DBHelper.GetPendingTokenFromTokenStr("11111"));
        // An accepted token is not found as pending but is still reachable through the status
        // lookup below.
        assertNull(DBHelper.GetPendingTokenFromTokenStr("22222"));
        assertNotNull(DBHelper.GetIxriniaRechargeInfoModelByTokenStatus("22222"));
    }

    @Test
    public void deletingHistoryKeepsPendingTokensAndTheirTransactions() {
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("11111", "Pending", "T1", 0));
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("22222", "Token(s) accepted.", "T1", 0));
        DBHelper.SaveIxriniaRechargeTokenInfo(recharge("33333", "Token(s) accepted.", "T2", 0));

        // 22222 is accepted but shares T1 with pending 11111, so it survives; 33333 on T2 has no
        // pending partner and is removed.
        DBHelper.DeleteRechargeHistory();

        assertEquals(Arrays.asList("11111", "22222"), tokens(DBHelper.GetIxriniaRechargeInfoModel()));
    }

    @Test
    public void clearingReadingCodesKeepsTheGivenMonthsOfThatCodeType() {
        DBHelper.SaveMeterReadingCodeInfo(code("A1", "2024-01", 1));
        DBHelper.SaveMeterReadingCodeInfo(code("A2", "2024-02", 1));
        DBHelper.SaveMeterReadingCodeInfo(code("A3", null, 1));
        DBHelper.SaveMeterReadingCodeInfo(code("B1", "2023-01", 0));

        DBHelper.DeleteMeterReadingCodeInfo_Main_AUX(Arrays.asList("2024-02"), 1);

        // Of the three code-type 1 rows, only A2 (month 2024-02) is kept; A1 and the month-less A3
        // go, and B1 of type 0 is not touched.
        assertEquals(1, DBHelper.GetMeterReadingCodeModelByCodeType(1).size());
        assertNotNull(DBHelper.GetMeterReadingCodeModelByABCCode("A2"));
        assertNotNull(DBHelper.GetMeterReadingCodeModelByABCCode("B1"));
    }

    @Test
    public void savedSettingsStayOneRow() {
        IxriniaSettingsTable settings = new IxriniaSettingsTable();
        settings.setLowCreditLimit("1000");
        DBHelper.SaveSettings(settings);

        IxriniaSettingsTable stored = DBHelper.GetSettingsModel();
        stored.setLowCreditLimit("500");
        DBHelper.SaveSettings(stored);

        // A count of 1 shows the second save updated the stored row instead of inserting another.
        assertEquals(1, SumoProgram.getInstance().getDaoSession().getIxriniaSettingsTableDao().count());
        // Clearing the session's cache makes the next read come from the database, not return the
        // object just changed in memory.
        SumoProgram.getInstance().getDaoSession().clear();
        assertEquals("500", DBHelper.GetSettingsModel().getLowCreditLimit());
    }

    @Test
    public void rejectionReasonIsFoundByCode() {
        IxriniaTokenRejectionReasonTable reason = new IxriniaTokenRejectionReasonTable();
        reason.setRejectionCode(121);
        reason.setRejectionReason("Key change token rejected");
        DBHelper.SaveIxriniaTokenRejectionReasonModel(reason);
        // each first start of the app fills the table again
        DBHelper.SaveIxriniaTokenRejectionReasonModel(reason);

        // The repeated save must still leave exactly one reason for code 121 to find, while the
        // unsaved code 101 gives null.
        assertEquals("Key change token rejected",
                DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(121).getRejectionReason());
        assertNull(DBHelper.GetIxriniaTokenRejectionReasonModelByReasonCode(101));
    }
}
