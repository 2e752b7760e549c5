/*
 * Reads, writes and deletes rows in the app's greenDAO tables: settings, pairing info, customer
 * info, meter reading codes, recharge tokens, token date-times, rejection reasons and reissues.
 * Each method fetches the DAO from SumoProgram's session on every call, so no state is held here.
 * Recharge rows are sorted by their Status text: three final outcome strings, "Pending", "Cleared"
 * or "cleared", plus an IsClear flag and a literal token value that the pending filters exclude.
 * Bulk deletes run as SQL and do not detach greenDAO entity objects already loaded.
 */
package com.gartenix.liberty.online.Comms;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Static helpers over the greenDAO session from SumoProgram. Every call runs on the caller's thread.
 * The Save methods use insertOrReplace, so a row with the same primary key is overwritten instead
 * of raising a conflict.
 */
public class DBHelper {
    public static void SaveMeterReadingCodeInfo(IxriniaMeterReadingCodeTable meterReadingCode) {
        SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().insertOrReplace(meterReadingCode);
    }

    public static void DeleteMeterReadinCodeInfoByMeterNo(String meterNo) {
        // Deletes the meter reading codes that do not belong to the given meter
        QueryBuilder<IxriniaMeterReadingCodeTable> queryBuilder = SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder();
        // Plain notEq would not match rows whose MeterSerialNo is NULL, because SQL treats NULL <>
        // x as unknown. The isNull branch makes sure those rows are deleted too. The delete runs
        // directly in SQL, so entity objects already loaded for these rows stay in greenDAO's
        // identity scope.
        queryBuilder.whereOr(IxriniaMeterReadingCodeTableDao.Properties.MeterSerialNo.isNull(), IxriniaMeterReadingCodeTableDao.Properties.MeterSerialNo.notEq(meterNo)).buildDelete().executeDeleteWithoutDetachingEntities();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-dd-MM", Locale.getDefault());
        String currentDateandTime = sdf.format(new java.util.Date());
    }

    /**
     * Removes finished recharge history but keeps two kinds of row. It keeps any row whose Status
     * is "Pending", and any row whose TransactionId belongs to a row the first query treats as
     * still outstanding.
     */
    public static void DeleteRechargeHistory() {
        // Conditions passed to one where() are ANDed. A row qualifies only if its Status is none
        // of the three final strings nor "Cleared", its Token is not the literal shown, and
        // IsClear is not 1. A NULL in Status, Token or IsClear fails that column's notEq test, so
        // such a row is not collected.
        List<IxriniaRechargeInfoTable> pendingTokens = SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Cleared"),
                IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1)).build().list();


        // Sizes the id list to the number of outstanding rows; a null result counts as zero.
        int pendingListSize = pendingTokens == null ? 0 : pendingTokens.size();
        List<String> transactionIds = new ArrayList<String>(pendingListSize);

        if (pendingTokens != null && pendingTokens.size() > 0) {
            for (IxriniaRechargeInfoTable mTokenHistory : pendingTokens) {
                transactionIds.add(mTokenHistory.getTransactionId());
            }
        }

        // Deletes a row only when both tests hold. Example: a row with Status "Token(s) accepted."
        // and TransactionId "T1" survives if "T1" was collected above. Otherwise it is deleted. A
        // "Pending" row is never deleted here, whatever its id.
        SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Pending"),
                IxriniaRechargeInfoTableDao.Properties.TransactionId.notIn(transactionIds)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Empties the meter reading code table without any filter.
     */
    public static void DeleteMeterReadingCodeInfo() {
        SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The where and whereOr clauses are ANDed, so only rows of codeType are touched. Example:
     * months ["01","02"] with codeType 1 deletes codeType 1 rows whose Month is NULL or any other
     * value. Rows of codeType 2 are left alone. When months is null or empty, only codeType rows
     * with a NULL Month are deleted.
     */
    public static void DeleteMeterReadingCodeInfo_Main_AUX(List<String> months, int codeType) {
        if (months != null && months.size() > 0) {
            SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                    .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(codeType))
                    .whereOr(IxriniaMeterReadingCodeTableDao.Properties.Month.isNull(),
                            IxriniaMeterReadingCodeTableDao.Properties.Month.notIn(months))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                    .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(codeType))
                    .where(IxriniaMeterReadingCodeTableDao.Properties.Month.isNull()).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Returns every recharge row in the database's natural order, with no filter or sort.
     */
    public static List<IxriniaRechargeInfoTable> GetIxriniaRechargeInfoModel() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().build().list();
    }

    /**
     * limit(1) stops greenDAO's unique() from raising an error when the table holds more than one
     * row. An empty table yields null.
     */
    public static IxriniaSettingsTable GetSettingsModel(){
        return SumoProgram.getInstance().getDaoSession().getIxriniaSettingsTableDao().queryBuilder().limit(1).unique();
    }

    /**
     * Same single-row pattern as GetSettingsModel: the first row, or null if the table is empty.
     */
    public static IxriniaPairConnectInfoTable GetPairConnectInfoModel(){
        return SumoProgram.getInstance().getDaoSession().getIxriniaPairConnectInfoTableDao().queryBuilder().limit(1).unique();
    }

    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeDataList() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder().build().list();
    }

    /**
     * Keeps at most 12 rows of the code type, ordered by Month descending under the column's own
     * comparison rules.
     */
    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeDataListMonth(int codeType) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(codeType))
                .orderDesc(IxriniaMeterReadingCodeTableDao.Properties.Month).limit(12).build().list();
    }

    /**
     * Runs the query straight from the builder without build(). It returns all rows unfiltered.
     */
    public static List<IxriniaTokenDateTimeTable> GetTokenDateTimeModel() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaTokenDateTimeTableDao().queryBuilder().list();
    }

    /**
     * Returns the first row whose AbcToken equals abcCode, or null. With no ordering, the row
     * chosen among several matches is whatever the database returns first.
     */
    public static IxriniaMeterReadingCodeTable GetMeterReadingCodeModelByABCCode(String abcCode) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao()
                .queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.AbcToken.eq(abcCode))
                .limit(1).unique();
    }

    /**
     * Exact match on the integer Status column; an empty list when nothing matches.
     */
    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeModelByStatus(int status) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao()
                .queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.Status.eq(status))
                .build().list();
    }

    /**
     * Returns every row of the code type, unsorted and unlimited, unlike
     * GetMeterReadingCodeDataListMonth.
     */
    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeModelByCodeType(int codeType) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao()
                .queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(codeType))
                .build().list();
    }

    public static void SavePairConnectInfoModel(IxriniaPairConnectInfoTable pairConnectInfo) {
        SumoProgram.getInstance().getDaoSession().getIxriniaPairConnectInfoTableDao().insertOrReplace(pairConnectInfo);
    }

    public static void SaveSettings(IxriniaSettingsTable settings) {
        SumoProgram.getInstance().getDaoSession().getIxriniaSettingsTableDao().insertOrReplace(settings);
    }

    public static void SaveIxriniaRechargeTokenInfo(IxriniaRechargeInfoTable ixriniaEnergyTokenInfo) {
        SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().insertOrReplace(ixriniaEnergyTokenInfo);
    }

    public static void SaveIxriniaTokenRejectionReasonModel(IxriniaTokenRejectionReasonTable ixriniaTokenRejectionReasonModel) {
        SumoProgram.getInstance().getDaoSession().getIxriniaTokenRejectionReasonTableDao().insertOrReplace(ixriniaTokenRejectionReasonModel);
    }

    /**
     * Clears the whole settings table, after which GetSettingsModel returns null until
     * SaveSettings runs again.
     */
    public static void DeleteSettingsInfo() {
        SumoProgram.getInstance().getDaoSession().getIxriniaSettingsTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clears the whole pairing table, after which GetPairConnectInfoModel returns null.
     */
    public static void DeletePairConnectInfo() {
        SumoProgram.getInstance().getDaoSession().getIxriniaPairConnectInfoTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes every recharge row, pending ones included, unlike DeleteRechargeHistory.
     */
    public static void DeleteIxriniaRechargeTokenInfo() {
        SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Clears the customer table, after which GetDBCostumerModel returns null.
     */
    public static void DeleteCustomerInfo() {
        SumoProgram.getInstance().getDaoSession().getIxriniaCustomerInfoTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void SaveCustomerInfo(IxriniaCustomerInfoTable ixriniaCustomerInfo) {
        SumoProgram.getInstance().getDaoSession().getIxriniaCustomerInfoTableDao().insertOrReplace(ixriniaCustomerInfo);
    }

    /**
     * Applies the same filter as DeleteRechargeHistory's first query, except that Status is
     * compared to lower-case "cleared". SQLite's default string equality is case-sensitive, so a
     * row with Status "Cleared" passes this test but not the one in GetUnsentTokenList.
     */
    public static List<IxriniaRechargeInfoTable> GetPendingTokensModel() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("cleared"),
                IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1)).build().list();
    }

    /**
     * Applies the outstanding-token filter with "Cleared" and sorts the result by TransactionId
     * descending. The sort follows the column's type, so text ids compare character by character.
     */
    public static List<IxriniaRechargeInfoTable> GetUnsentTokenList() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Cleared"),
                IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1)).orderDesc(
                IxriniaRechargeInfoTableDao.Properties.TransactionId).list();
    }

    /**
     * Returns every row carrying this exact token, whatever its Status or IsClear value.
     */
    public static List<IxriniaRechargeInfoTable> GetClearTokenList(String clearToken) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Token.eq(clearToken)).build().list();
    }


    /**
     * Returns the first row with this token regardless of status, or null if none has it.
     */
    public static IxriniaRechargeInfoTable GetIxriniaRechargeInfoModelByToken(String TokenStr) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Token.eq(TokenStr)).limit(1).unique();
    }

    public static void SaveReissueTableInfo(IxriniaReissueTable ixriniaReissueTable) {
        SumoProgram.getInstance().getDaoSession().getIxriniaReissueTableDao().insertOrReplace(ixriniaReissueTable);
    }

    /**
     * Empties the reissue table; DeleteReissueTableInfoByTokenCounter removes only matching rows.
     */
    public static void DeleteReissueTableInfo() {
        SumoProgram.getInstance().getDaoSession().getIxriniaReissueTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns all reissue rows unsorted, building the query directly from the builder.
     */
    public static List<IxriniaReissueTable> GetReissueModelList() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaReissueTableDao().queryBuilder().list();
    }

    public static void SaveTokenDateTimeModel(IxriniaTokenDateTimeTable tokenDateTimeTable) {
        SumoProgram.getInstance().getDaoSession().getIxriniaTokenDateTimeTableDao().insertOrReplace(tokenDateTimeTable);
    }

    /**
     * Returns the first customer row, or null when the table is empty.
     */
    public static IxriniaCustomerInfoTable GetDBCostumerModel() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaCustomerInfoTableDao()
                .queryBuilder().limit(1).unique();
    }

    /**
     * Keeps rows whose Status is neither "Pending" nor "Cleared", oldest id first. A row with a
     * NULL Status fails both notEq tests and is left out.
     */
    public static List<IxriniaRechargeInfoTable> GetHistoryTokensModel() {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Pending"),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Cleared")).orderAsc(
                IxriniaRechargeInfoTableDao.Properties.RechargeInfoTableId).list();
    }

    /**
     * Without limit(1), unique() returns null when no row has the code but raises greenDAO's
     * DaoException when two or more rows share it.
     */
    public static IxriniaTokenRejectionReasonTable GetIxriniaTokenRejectionReasonModelByReasonCode(int reasonCode) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaTokenRejectionReasonTableDao()
                .queryBuilder()
                .where(IxriniaTokenRejectionReasonTableDao.Properties.RejectionCode.eq(reasonCode))
                .build().unique();
    }


    /**
     * Returns a row only if the token already has one of the three final outcome statuses, and
     * null if it is still outstanding or unknown.
     */
    public static IxriniaRechargeInfoTable GetIxriniaRechargeInfoModelByTokenStatus(String TokenStr) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Token.eq(TokenStr),
                IxriniaRechargeInfoTableDao.Properties.Status.in("Token(s) accepted.", "Token(s) rejected due to duplicate token.", "Token(s) rejected due to authenticator failure.")).limit(1).unique();
    }


    /**
     * Uses the outstanding-token filter, including the lower-case "cleared" test, narrowed to one
     * token. Passing the literal excluded by Token.notEq always yields null, because the two token
     * conditions then contradict.
     */
    public static IxriniaRechargeInfoTable GetPendingTokenFromTokenStr(String tokenStr) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(IxriniaRechargeInfoTableDao.Properties.Token.eq(tokenStr),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("cleared"),
                IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1)).limit(1).unique();
    }

    /**
     * Unlike the other token lookups, this one requires IsClear to equal 1 and does not test for
     * "cleared"/"Cleared". It finds a token with no final outcome that has been marked cleared.
     */
    public static IxriniaRechargeInfoTable GetIxriniaRechargeInfoTable(String ixriniaEnergyToken) {
        return SumoProgram.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Token.eq(ixriniaEnergyToken),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                IxriniaRechargeInfoTableDao.Properties.IsClear.eq(1)).limit(1).unique();
    }

    /**
     * Deletes only reissue rows whose TokenCounterReissue equals tokenCounter; no match leaves the
     * table unchanged.
     */
    public static void DeleteReissueTableInfoByTokenCounter(int tokenCounter) {
        SumoProgram.getInstance().getDaoSession().getIxriniaReissueTableDao().queryBuilder().where(
                IxriniaReissueTableDao.Properties.TokenCounterReissue.eq(tokenCounter)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
