/*
 * Exercises DBHelper's static database calls against the DAO session that SumoProgram holds,
 * running under Robolectric. Every test starts after setUp has reset the app user and stored app
 * info for registration 42. The builders below stamp that same id onto each token and payment row,
 * so the rows belong to the active registration.
 */
package com.ixrinia.liberty.online.common;

import static org.junit.Assert.assertEquals;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.DaoSession;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The SUMO app's database rules, through the session SumoProgram opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Before
    public void setUp() {
        // The reset runs before the app info is written, so a test starts from the single app info
        // row that activeRegistrationIsTheStoredAppInfo counts.
        DBHelper.ResetAppUser(true);
        DBHelper.UpdateAppInfo(Enums.AppUserType.Installer, 42);
    }

    @After
    public void tearDown() {
        // Resetting again means rows written by one test are not left for the next test that opens
        // the same session.
        DBHelper.ResetAppUser(true);
    }

    /**
     * Builds an unsaved token row under registration 42. Callers vary the meter, token string,
     * transaction number and status to reach each rule.
     */
    private static TokenInfoTable token(String meterNo, String tokenString, long transactionNumber, String status) {
        TokenInfoTable token = new TokenInfoTable();
        token.setAppRegistrationId(42);
        token.setMeterSerialNo(meterNo);
        token.setTokenString(tokenString);
        token.setTransactionNumber(transactionNumber);
        token.setStatus(status);
        return token;
    }

    private static PaymentTransactionTable payment(String merchantTransId) {
        PaymentTransactionTable payment = new PaymentTransactionTable();
        payment.setMerchantTransId(merchantTransId);
        payment.setAppRegistrationId(42);
        payment.setStatus(1);
        return payment;
    }

    @Test
    public void activeRegistrationIsTheStoredAppInfo() {
        assertEquals(42, DBHelper.GetActiveAppRegistrationID());

        // Storing a second registration replaces the first rather than adding a row: the count
        // below stays at 1 while the active id moves from 42 to 43.
        DBHelper.UpdateAppInfo(Enums.AppUserType.Installer, 43);

        assertEquals(43, DBHelper.GetActiveAppRegistrationID());
        assertEquals(1, SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().count());
    }

    @Test
    public void tokensAreStoredOnceAndListedPerMeter() {
        assertEquals(Enums.TokenParseStatus.Success, DBHelper.InsertManualTokenInfo(token("M1", "1111", 1, "Pending")));
        DBHelper.InsertManualTokenInfo(token("M2", "2222", 2, "Pending"));
        // The meter and token string match the first row and only the transaction number is new
        // (3). That match is enough to refuse it, and M1 keeps its single row.
        assertEquals(Enums.TokenParseStatus.DuplicateToken, DBHelper.InsertManualTokenInfo(token("M1", "1111", 3, "Pending")));

        List<TokenInfoTable> meterTokens = DBHelper.GetConsumerTokenListByMeterNumber("M1");
        assertEquals(1, meterTokens.size());
        assertEquals("1111", meterTokens.get(0).getTokenString());
    }

    @Test
    public void pendingTokensOfTheSessionLeaveOutAcceptedTokensAndOtherMeters() {
        DBHelper.InsertManualTokenInfo(token("M1", "1111", 1, "Pending"));
        DBHelper.InsertManualTokenInfo(token("M1", "2222", 2, "Token(s) accepted."));
        DBHelper.InsertManualTokenInfo(token("M2", "3333", 3, "Pending"));

        // Session 42 on meter M1: "2222" is left out by its accepted status and "3333" by its
        // meter, so only "1111" remains.
        List<TokenInfoTable> pending = DBHelper.GetPendingTokenListForCurrentSession(42, "M1");
        assertEquals(1, pending.size());
        assertEquals("1111", pending.get(0).getTokenString());
    }

    @Test
    public void paymentStateIsUpdatedByMerchantId() {
        DBHelper.InsertOrReplacePaymentRequest(payment("MT1"));
        DBHelper.InsertOrReplacePaymentRequest(payment("MT2"));

        DBHelper.UpdatePaymentTransactionHistory("MT1", "12345", 7);

        DaoSession session = SumoProgram.getInstance().getDaoSession();
        // clear empties the session's identity cache, so load reads MT1 back from the database
        // instead of handing back a cached object.
        session.clear();
        PaymentTransactionTable updated = session.getPaymentTransactionTableDao().load("MT1");
        assertEquals(7, updated.getStatus());
        assertEquals("12345", updated.getToken());
        // MT2 keeps status 1 from payment(), showing the update touched only the row keyed by MT1.
        assertEquals(1, session.getPaymentTransactionTableDao().load("MT2").getStatus());
    }
}
