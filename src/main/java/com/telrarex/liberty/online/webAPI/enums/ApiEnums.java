/*
 * Defines the numeric codes that the web API exchanges as nested enums, grouped in one holder
 * class. Gson reads and writes each annotated constant as the string in its @SerializedName, and
 * accepts either a JSON string or a JSON number with that text. Most enums also store the same
 * number in a field, return it from getValue(), and keep a static map from number to constant so
 * valueOf(int) can turn a raw code back into a constant. A few also carry a display description
 * that toString() returns. None of the enums depend on each other; each one's map is filled once
 * during class initialization and only read afterwards.
 */
package com.telrarex.liberty.online.webAPI.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds no state of its own. Each nested enum is static and is loaded on its own the first time it
 * is used.
 */
public class ApiEnums {
    /**
     * The wire value comes only from the annotation: Gson writes Prepayment as "1". There is no
     * getValue or numeric lookup here, so a raw number from elsewhere has to be matched against
     * the annotation text.
     */
    public enum AccountingMode {
        @SerializedName("0")
        Credit(0L),
        @SerializedName("1")
        Prepayment(1L);

        /**
         * The number passed in is not stored anywhere, so it has no effect at run time. Changing
         * it does not change what Gson sends.
         */
        AccountingMode(long accountingMode) {

        }
    }

    /**
     * Wire code, stored field and map key all carry the same number for each constant. Editing
     * only the annotation or only the constructor argument would make getValue() disagree with
     * what Gson writes.
     */
    public enum BluetoothProtocol {
        @SerializedName("0")
        None(0),
        @SerializedName("1")
        Pact_Liberty150(1),
        @SerializedName("2")
        DLMS(2),
        @SerializedName("3")
        SMAP(3);

        private int bluetoothProtocol;
        /**
         * Maps code to constant for valueOf(int). Each code must stay unique: put() on a repeated
         * key would replace the earlier constant, so a lookup would return only the later one.
         */
        private static final Map<Integer,BluetoothProtocol> map = new LinkedHashMap<Integer, BluetoothProtocol>();
        BluetoothProtocol(int bluetoothProtocol) {
            this.bluetoothProtocol = bluetoothProtocol;
        }
        /**
         * The map is filled here rather than in the constructor because an enum constructor may
         * not touch a non-constant static field, and the constants are built before the map
         * exists. Class initialization finishes this block before any static method can run, so
         * lookups never see a partly filled map.
         */
        static
        {
            for(BluetoothProtocol b : values())
            {
                map.put(b.bluetoothProtocol,b);
            }
        }
        /**
         * Overloads the implicit valueOf(String), which matches constant names such as "DLMS", not
         * codes. This version returns null for a code with no constant, for example valueOf(4), so
         * callers must check the result.
         */
        public static BluetoothProtocol valueOf(int bluetoothProtocol)
        {
            return map.get(bluetoothProtocol);
        }
        public int getValue()
        {
            return bluetoothProtocol;
        }
    }

    /**
     * Same pattern as BluetoothProtocol: the code lives in the annotation, the field and the map
     * key, and the three must agree.
     */
    public enum ConnectionMode {
        @SerializedName("0")
        Permanent(0),
        @SerializedName("1")
        Temporary(1);

        private int connectionMode;
        private static final Map<Integer, ConnectionMode> map = new LinkedHashMap<Integer, ConnectionMode>();

        ConnectionMode(int connectionMode) {
            this.connectionMode = connectionMode;
        }

        static {
            for (ConnectionMode connectionModes : values()) {
                map.put(connectionModes.connectionMode, connectionModes);
            }
        }

        /**
         * For example, valueOf(1) returns Temporary; any other number, such as 2 or -1, returns
         * null.
         */
        public static ConnectionMode valueOf(int connectionModeVal) {
            return map.get(connectionModeVal);
        }

        public int getValue() {
            return connectionMode;
        }
    }

    /**
     * Codes run from 0 to 5 with no gaps, so valueOf returns a constant for exactly those six
     * values and null for anything else.
     */
    public enum ConnectionStatus {
        @SerializedName("0")
        Active(0),
        @SerializedName("1")
        InActive(1),
        @SerializedName("2")
        RegistrationLost(2),
        @SerializedName("3")
        PremiseVacate(3),
        @SerializedName("4")
        Decommissioned(4),
        @SerializedName("5")
        TempConnectionExpired(5);

        private int connectionStatus;
        private static final Map<Integer, ConnectionStatus> map = new LinkedHashMap<Integer, ConnectionStatus>();

        ConnectionStatus(int connectionStatus) {
            this.connectionStatus = connectionStatus;
        }

        static {
            for (ConnectionStatus connectionStatuses : values()) {
                map.put(connectionStatuses.connectionStatus, connectionStatuses);
            }
        }

        /**
         * The int is boxed to Integer to match the map's keys, so valueOf(3) finds PremiseVacate.
         */
        public static ConnectionStatus valueOf(int connectionStatusVal) {
            return map.get(connectionStatusVal);
        }

        public int getValue() {
            return connectionStatus;
        }
    }

    /**
     * Codes start at 1, so a default int of 0 has no constant here and valueOf(0) returns null.
     */
    public enum ConsumerSlaveStatus {

        @SerializedName("1")
        Pending(1),
        @SerializedName("2")
        Success(2),
        @SerializedName("3")
        Cancelled(3);

        private int slaveStatusValue;
        private static final Map<Integer, ConsumerSlaveStatus> map = new LinkedHashMap<Integer, ConsumerSlaveStatus>();

        ConsumerSlaveStatus(int slaveStatusValue){
            this.slaveStatusValue=slaveStatusValue;
        }

        static {
            for (ConsumerSlaveStatus consumerSlaveStatus : values()) {
                map.put(consumerSlaveStatus.slaveStatusValue, consumerSlaveStatus);
            }
        }

        public static ConsumerSlaveStatus valueOf(int slaveStatusValue) {
            return map.get(slaveStatusValue);
        }

        public int getValue() {
            return slaveStatusValue;
        }
    }

    /**
     * SupplierDefault (3) is a separate code of its own, not a fallback: an unknown number still
     * gives null from valueOf.
     */
    public enum CurrencyMode {
        @SerializedName("0")
        NotApplicable(0),
        @SerializedName("1")
        LowerCurrency(1),
        @SerializedName("2")
        HigherCurrency(2),
        @SerializedName("3")
        SupplierDefault(3);

        private int currencyMode;
        private static final Map<Integer, CurrencyMode> map = new LinkedHashMap<Integer, CurrencyMode>();

        CurrencyMode(final int currencyMode) {
            this.currencyMode = currencyMode;
        }

        static {
            for (CurrencyMode currencyModes : values()) {
                map.put(currencyModes.currencyMode, currencyModes);
            }
        }

        public static CurrencyMode valueOf(int currencyMode) {
            return map.get(currencyMode);
        }

        public int getValue() {
            return currencyMode;
        }
    }

    /**
     * Has no numeric field, so code conversion relies only on Gson and the annotations. ordinal()
     * happens to equal the code here, but only while the constants stay in this order; reordering
     * them keeps the wire format but changes ordinal().
     */
    public enum DaysLeftIndicator {
        @SerializedName("0")
        Not_Applicable,
        @SerializedName("1")
        No_Data,
        @SerializedName("2")
        No_Money,
        @SerializedName("3")
        Less_Than_One_Day_Left,
        @SerializedName("4")
        Limited_Days_Left,
        @SerializedName("5")
        DaysLeft_Above_Limit
    }

    /**
     * The only enum here whose codes begin at -1, for PartialUpdated. The code is stored as an
     * Integer, so the field, the map key and getValue() all use the boxed type.
     */
    public enum DeviceStatus {
        @SerializedName("-1")
        PartialUpdated(-1),
        @SerializedName("0")
        Free(0),
        @SerializedName("1")
        Linked(1),
        @SerializedName("2")
        Decommissioned(2),
        @SerializedName("3")
        Expired(3),
        @SerializedName("4")
        Linked_Not_Initialized(4);

        private Integer deviceStatus;
        /**
         * Keys are Integer values taken from the stored field. The diamond operator infers the
         * same types that the other enums spell out.
         */
        private static final Map<Integer,DeviceStatus> map = new LinkedHashMap<>();

        DeviceStatus(Integer deviceStatus) {
            this.deviceStatus = deviceStatus;
        }
        static {
            for(DeviceStatus deviceStatus : values())
            {
                map.put(deviceStatus.deviceStatus,deviceStatus);
            }
        }
        /**
         * Accepts an Integer, so an int argument is boxed before the lookup. A null argument
         * reaches LinkedHashMap.get(null), which finds no key and returns null. A code with no
         * constant, such as 5, also returns null.
         */
        public static DeviceStatus valueOf(Integer deviceStatus)
        {
            return map.get(deviceStatus);
        }
        /**
         * Never returns null for a declared constant, because every constructor call passes a
         * literal.
         */
        public Integer getValue() { return deviceStatus; }
    }

    /**
     * Like AccountingMode, the constructor drops its argument, so the only code available is the
     * annotation string, for example "2" for WanResume_AutoRetry.
     */
    public enum InstallationJobReason {
        @SerializedName("0")
        Fresh_Installation(0L),
        @SerializedName("1")
        Error_Retry(1L),
        @SerializedName("2")
        WanResume_AutoRetry(2L);

        InstallationJobReason(long longInt) {

        }
    }

    /**
     * Codes are long and not in step with declaration order: Success is -1 and Draft jumps to 100.
     * Each constant also carries the human-readable text returned by toString().
     */
    public enum JobWorkflowStatus {
        @SerializedName("-1")
        Success(-1L, "Success"),
        @SerializedName("0")
        Pending(0L, "Pending"),
        @SerializedName("1")
        InProcess(1L, "In process"),
        @SerializedName("2")
        Erroneous(2L, "Erroroneous"),
        @SerializedName("3")
        Submitted(3L, "Submitted"),
        @SerializedName("4")
        Cancelled(4L, "Cancelled"),
        @SerializedName("5")
        ManualFinished(5L, "Manually finished"),
        @SerializedName("100")
        Draft(100L, "Draft");

        private long jobWorkflowStatus;
        private String description;
        /**
         * Keys are Long because the field is long. A lookup needs a long key to match; a boxed
         * Integer with the same number would not equal the Long key.
         */
        private static final Map<Long, JobWorkflowStatus> map = new LinkedHashMap<>();
        JobWorkflowStatus(long jobWorkflowStatus, String description) {
            this.jobWorkflowStatus = jobWorkflowStatus;
            this.description = description;
        }

        static {
            for(JobWorkflowStatus jobWorkflowStatus : values())
            {
                map.put(jobWorkflowStatus.jobWorkflowStatus,jobWorkflowStatus);
            }
        }
        /**
         * An int argument widens to long before boxing, so valueOf(5) becomes 5L and finds
         * ManualFinished, and valueOf(100) finds Draft. Codes from 6 to 99 return null.
         */
        public static JobWorkflowStatus valueOf(long jobWorkflowStatus)
        {
            return map.get(jobWorkflowStatus);
        }
        public long getValue() { return jobWorkflowStatus; }

        /**
         * Returns the description, so string concatenation and UI text show "In process" rather
         * than InProcess. name() and Gson output are unaffected. Enum.valueOf(String) still
         * expects the constant name, so passing a description to it throws
         * IllegalArgumentException.
         */
        @NonNull
        @Override
        public String toString() {
            // Never null: each constant passes a string literal, which backs the @NonNull promise.
            return description;
        }
    }

    /**
     * Codes start at 1, so 0 maps to nothing. Gen2Meter is 3 and Gen3Meter is 4, so the number in
     * a constant's name does not match its code.
     */
    public enum MeterProtocol {
        @SerializedName("1")
        Gen1Meter(1),
        @SerializedName("2")
        Smets(2),
        @SerializedName("3")
        Gen2Meter(3),
        @SerializedName("4")
        Gen3Meter(4);

        private int meterProtocol;
        private static final Map<Integer,MeterProtocol> map = new LinkedHashMap<>();

        MeterProtocol(int meterProtocol) {
            this.meterProtocol = meterProtocol;
        }
        static {
            for (MeterProtocol meterProtocols: values())
            {
                map.put(meterProtocols.meterProtocol,meterProtocols);
            }
        }
        public static MeterProtocol valueOf(int meterProtocol)
        {
            return map.get(meterProtocol);
        }
        public int getValue() { return meterProtocol; }
    }

    /**
     * Only the annotations give these constants their codes. The constructor ignores its argument
     * and keeps no field, so there is no numeric lookup.
     */
    public enum MeterRemovalReason {
        @SerializedName("0")
        Others(0),
        @SerializedName("1")
        ConnectionClose(1),
        @SerializedName("2")
        DefectiveMeter(2);

        MeterRemovalReason(final int meterRemovalReasonVal) {

        }
    }

    /**
     * Spans -1 (Draft) to 8 (Cancelled) with no gaps. Each constant keeps a description for
     * display alongside its code.
     */
    public enum MeterRemovalState {
        @SerializedName("-1")
        Draft(-1,"Draft"),
        @SerializedName("0")
        Pending(0,"Pending"),
        @SerializedName("1")
        Decommissioned(1,"Decommissioned"),
        @SerializedName("2")
        DecommissionFailed(2,"Decommission failed"),
        @SerializedName("3")
        SettlementFailed(3,"Settlement failed"),
        @SerializedName("4")
        SettlementPaymentPending(4,"Settlement payment pending"),
        @SerializedName("5")
        SettlementComplete(5,"Settlement complete"),
        @SerializedName("6")
        SettlementPending(6,"Settlement pending"),
        @SerializedName("7")
        Finished(7,"Finished"),
        @SerializedName("8")
        Cancelled(8,"Cancelled");

        private int meterRemovalState;
        private String description;
        private static final Map<Integer,MeterRemovalState> map = new LinkedHashMap<>();

        /**
         * Stores both values; the description is what toString() hands back.
         */
        MeterRemovalState(int meterRemovalState, String description) {
            this.meterRemovalState = meterRemovalState;
            this.description = description;
        }
        static {
            for (MeterRemovalState meterRemovalStates: values())
            {
                map.put(meterRemovalStates.meterRemovalState,meterRemovalStates);
            }
        }
        /**
         * For example, valueOf(6) returns SettlementPending and valueOf(9) returns null.
         * Declaration order matches code order here, but the lookup goes through the map and does
         * not use position.
         */
        public static MeterRemovalState valueOf(int meterRemovalStateVal)
        {
            return map.get(meterRemovalStateVal);
        }

        public int getValue() {
            return meterRemovalState;
        }

        /**
         * Gives display text such as "Settlement payment pending" in place of the constant name.
         */
        @NonNull
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Declared with code 3 before code 2, so values() and the map's insertion order list
     * SumoAppType first. Lookups match on the code, so this order does not change valueOf results.
     */
    public enum MobileAppType {
        @SerializedName("3")
        SumoAppType(3),
        @SerializedName("2")
        IxriniaSubMeteringApp(2);

        private int mobileAppType;
        private static final Map<Integer,MobileAppType> map = new LinkedHashMap<>();

        /**
         * The stored number must match the annotation text. Both are 3 for SumoAppType and 2 for
         * IxriniaSubMeteringApp.
         */
        MobileAppType(int mobileAppType) { this.mobileAppType=mobileAppType; }
        static {
            for (MobileAppType mobileAppTypes: values())
            {
                map.put(mobileAppTypes.mobileAppType,mobileAppTypes);
            }
        }
        public static MobileAppType valueOf(int mobileAppTypeVal)
        {
            return map.get(mobileAppTypeVal);
        }
        public int getValue(){return mobileAppType;}
    }

    /**
     * Codes 0 to 13 come with annotations. There is no static map or valueOf(int), so turning a
     * raw code into a constant means scanning values() and comparing getValue().
     */
    public enum MobileAppVendJobState {
        @SerializedName("0")
        Rejected_InvalidRequest(0),
        @SerializedName("1")
        Rejected_UnknownTransaction(1),
        @SerializedName("2")
        Rejected_IncompleteTransactionExist(2),
        @SerializedName("3")
        Rejected_MeterReadingUnavailable(3),
        @SerializedName("4")
        Rejected_PaymentFailed(4),
        @SerializedName("5")
        Rejected_PaymentStatusUnknown(5),
        @SerializedName("6")
        RefundProcessed(6),
        @SerializedName("7")
        PaymentEnquiryInProcess(7),
        @SerializedName("8")
        DuplicateTransactionRequest(8),
        @SerializedName("9")
        TransactionTimeOut(9),
        @SerializedName("10")
        VendingInProcess(10),
        @SerializedName("11")
        TransactionIncomplete_VendingInProcess(11),
        @SerializedName("12")
        TransactionRequestFailed(12),
        @SerializedName("13")
        Success(13),
        PaymentRequestInitiated(100),
        VendRequestInitiated(101),
        PaymentCancelledByUser(102);

        /**
         * Final, unlike the matching fields in most other enums here, so the code cannot be
         * reassigned after construction.
         */
        private final int mobileAppVendJobState;

        MobileAppVendJobState(int mobileAppVendJobState) {
            this.mobileAppVendJobState = mobileAppVendJobState;
        }

        public int getValue(){return mobileAppVendJobState;}
    }

    /**
     * Unknown is a real code, 0, not a lookup fallback: valueOf(4) returns null instead of
     * Unknown.
     */
    public enum MobileOSType {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        Android(1),
        @SerializedName("2")
        IOS(2),
        @SerializedName("3")
        Windows(3);

        private int mobileOSType;
        private static final Map<Integer,MobileOSType> map = new LinkedHashMap<>();

        MobileOSType(int mobileOSType) {
            this.mobileOSType = mobileOSType;
        }
        static {
            for (MobileOSType mobileOSTypes: values())
            {
                map.put(mobileOSTypes.mobileOSType,mobileOSTypes);
            }
        }
        public static MobileOSType valueOf(int mobileOSTypeVal)
        {
            return map.get(mobileOSTypeVal);
        }
        public int getValue(){return mobileOSType;}
    }

    /**
     * Has no numeric field or lookup. The wire values "0" to "2" live only in the annotations and
     * do not depend on declaration order.
     */
    public enum Priority {
        @SerializedName("0")
        Low,
        @SerializedName("1")
        High,
        @SerializedName("2")
        KeepAlive
    }

    /**
     * Combines a code with a title-like description. InstallationFinished_Prepay shows "Initial
     * Token" and Vend shows "Token".
     */
    public enum PushNotificationReasonType {
        @SerializedName("0")
        Default(0, "Notification"),
        @SerializedName("1")
        Vend(1,"Token"),
        @SerializedName("2")
        InstallationFinished_Prepay(2, "Initial Token"),
        @SerializedName("3")
        InstallationFinished(3, "Installation Finished"),
        @SerializedName("4")
        InstallationSMS(4,"Installation SMS");

        private int pushNotificationReasonType;
        private String description;
        private static final Map<Integer, PushNotificationReasonType> map = new LinkedHashMap<>();

        /**
         * The parameter name differs from the field, so the field is assigned without this.; the
         * description, whose parameter shares the field's name, needs this.description.
         */
        PushNotificationReasonType(int pushNotificationTypeValue,String description){
            pushNotificationReasonType=pushNotificationTypeValue;
            this.description = description;

        }
        static {
            for (PushNotificationReasonType pushNotificationTypeValue: values())
            {
                map.put(pushNotificationTypeValue.pushNotificationReasonType, pushNotificationTypeValue);
            }
        }
        /**
         * Returns null for any code outside 0 to 4.
         */
        public static PushNotificationReasonType valueOf(int pushNotificationReasonTypeVal){
            return  map.get(pushNotificationReasonTypeVal);
        }
        public int getValue(){return pushNotificationReasonType;}

        /**
         * Overrides toString() with the description, so logging or concatenation shows
         * "Installation SMS" instead of InstallationSMS.
         */
        @NonNull
        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Two annotated constants with no numeric field or lookup; Gson writes them as "0" and "1".
     */
    public enum RefundMoneyOperationType {
        @SerializedName("0")
        Decrypt_Code,
        @SerializedName("1")
        Settle_Account
    }

    /**
     * Starts at -1, so ordinal() is one higher than the wire code, e.g. Web has ordinal 1 but is
     * sent as "0". Only the annotations should be used for the code.
     */
    public enum RequestSource {
        @SerializedName("-1")
        Internal,
        @SerializedName("0")
        Web,
        @SerializedName("1")
        BatchOperation,
        @SerializedName("2")
        Rnsp,
        @SerializedName("3")
        ConsumerMobileApp,
        @SerializedName("4")
        AutoWorkflows,
        @SerializedName("5")
        SupplierCRM,
        @SerializedName("6")
        PaymentGateway
    }

    /**
     * Stores the code and returns it from getValue(), but has no reverse lookup by number.
     */
    public enum ResolutionInfo {
        @SerializedName("0")
        Resolution_IndividualParamete(0),
        @SerializedName("1")
        Resolution_GroupParameters(1);

        private final int resolutionInfo;
        ResolutionInfo(int resolutionInfo) { this.resolutionInfo=resolutionInfo; }
        public int getValue(){return resolutionInfo;}
    }

    /**
     * Codes are sparse and grouped in numeric ranges, so nearby numbers often have no constant.
     * The lookup matches on the exact code only.
     */
    public enum ReturnCodes {
        @SerializedName("0")
        Success(0),
        @SerializedName("1")
        UnKnown(1),
        @SerializedName("44")
        Database_NO_Data_Found(44),
        @SerializedName("101")
        Multiple_Records_Found(101),
        @SerializedName("7001")
        Authentication_Mobile_Otp_Mismatch(7001),
        @SerializedName("7002")
        Authentication_Mobile_Otp_Sent(7002),
        @SerializedName("7003")
        Authentication_Mobile_Otp_Already_Sent(7003),
        @SerializedName("7004")
        Authentication_Mobile_Otp_Already_Verified(7004),
        @SerializedName("7005")
        Authentication_Mobile_Otp_Expired(7005),
        @SerializedName("7007")
        Authentication_Mobile_Resend_Otp_Limit_Exceed(7007),
        @SerializedName("7010")
        Authentication_Invalid_Login_Password(7010),
        @SerializedName("7013")
        Authentication_User_Not_Authentic(7013),
        @SerializedName("7014")
        Authentication_User_Not_Authorized(7014),
        @SerializedName("7016")
        Authentication_User_AC_Expired(7016),
        @SerializedName("7027")
        Authentication_Failed(7027),
        @SerializedName("8005")
        MobileApp_Unknown_AppType_Or_Unsupported_OS_Version(8005),
        @SerializedName("8006")
        MobileApp_Optional_Upgrade_New_Version(8006),
        @SerializedName("8007")
        MobileApp_Version_Not_Supported(8007),
        @SerializedName("8008")
        MobileApp_Consumer_Not_Found(8008),
        @SerializedName("8015")
        MobileApp_Slave_No_Pending_Request(8015),
        @SerializedName("10012")
        Consumer_MeterRemoval_Not_Allowed_Pending_Refund_Processing(10012),
        @SerializedName("11001")
        ERR_Invalid_Request(11001),
        @SerializedName("11007")
        ERR_Operation_Not_Allowed(11007),
        @SerializedName("11019")
        ERR_Another_Request_Already_In_Progress(11019),
        @SerializedName("11084")
        ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE(11084),
        @SerializedName("11101")
        ERR_Job_Already_Processed(11101),
        @SerializedName("11102")
        ERR_Job_Already_Cancelled(11102),
        @SerializedName("11103")
        ERR_Job_Cancelled(11103),
        @SerializedName("11601")
        ERR_Consumer_InActive(11601),
        @SerializedName("11604")
        ERR_Consumer_Decommissioned(11604),
        @SerializedName("11605")
        ERR_Consumer_TempConnection_Expired(11605),
        @SerializedName("11606")
        ERR_Consumer_No_Meter_Linked(11606),
        @SerializedName("11608")
        ERR_Consumer_Not_Found(11608),
        @SerializedName("11627")
        ERR_Consumer_Disabled(11627),
        @SerializedName("15034")
        TXN_Vend_Incomplete_Transaction_Found(15034),
        @SerializedName("15035")
        TXN_Vend_No_Incomplete_Transaction_Found(15035),
        @SerializedName("15039")
        TXN_Vend_Request_Expired(15039),
        @SerializedName("15040")
        TXN_Vend_Request_Already_In_Process(15040),
        @SerializedName("15041")
        TXN_Vend_Request_Completed_No_UtrnCode(15041),
        @SerializedName("15043")
        TXN_Vend_Incomplete_Request_In_Process(15043),
        @SerializedName("15052")
        TXN_Status_Unknown_In_MSE(15052),
        @SerializedName("15061")
        TXN_Invalid_TxnDate_NoPartition(15061),
        @SerializedName("15064")
        TXN_Utrn_Already_Successfully_Transferred(15064),
        @SerializedName("15065")
        TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started(15065),
        @SerializedName("15067")
        TXN_Transaction_Failed(15067),
        @SerializedName("15608")
        Payment_Enquiry_Required(15608),
        @SerializedName("15609")
        Payment_Enquiry_In_Progress(15609),
        @SerializedName("15610")
        Payment_Enquiry_Retry_In_Progress(15610),
        @SerializedName("15611")
        Payment_Refund_In_Progress(15611),
        @SerializedName("15612")
        Payment_Refund_Success(15612),
        @SerializedName("15613")
        Payment_Refund_Failed(15613),
        @SerializedName("15614")
        Payment_Refund_Failed_Due_To_No_Response(15614),
        @SerializedName("15617")
        Payment_Failed(15617);

        private int returnCode;
        /**
         * Filled in declaration order from the static block below. All listed codes are distinct,
         * so no entry replaces another.
         */
        private static final Map<Integer,ReturnCodes> map = new LinkedHashMap<>();
        ReturnCodes(final int returnCode) {
            this.returnCode = returnCode;
        }
        static {
            for (ReturnCodes returnCodes: values())
            {
                map.put(returnCodes.returnCode,returnCodes);
            }
        }
        /**
         * Returns null for any unlisted code, e.g. 7006 or 11000. UnKnown is code 1 and is not
         * returned for unmatched input.
         */
        public static ReturnCodes valueOf(int returnCodeReceived)
        {
            return map.get(returnCodeReceived);
        }
        public int getValue(){return returnCode;}
    }

    /**
     * One constant whose code appears only in the annotation ("265"). The constructor ignores its
     * argument and keeps no field.
     */
    public enum SpecServiceType {
        @SerializedName("265")
        Spec_ModifyMobileAppInstallationJob(265);

        SpecServiceType(int specServiceType) {

        }
    }

    /**
     * Disconnect is 0 and Connect is 1. valueOf returns null for any other value.
     */
    public enum SupplyControlMode {
        @SerializedName("0")
        Disconnect(0),
        @SerializedName("1")
        Connect(1);

        private int supplyControlMode;
        private static final Map<Integer,SupplyControlMode> map = new LinkedHashMap<>();

        SupplyControlMode(int supplyControlMode) { this.supplyControlMode=supplyControlMode; }
        static {
            for (SupplyControlMode supplyControlModes: values())
            {
                map.put(supplyControlModes.supplyControlMode,supplyControlModes);
            }
        }
        public static SupplyControlMode valueOf(int supplyControlModeVal)
        {
            return map.get(supplyControlModeVal);
        }
        public int getValue(){return supplyControlMode;}
    }

    /**
     * ConnectDisconnect is 0 and ForceConnect is 1, each kept in the field and in the lookup map.
     */
    public enum SupplyControlOperationType {
        @SerializedName("0")
        ConnectDisconnect(0),
        @SerializedName("1")
        ForceConnect(1);

        private int supplyControlOperationType;
        private static final Map<Integer, SupplyControlOperationType> map = new LinkedHashMap<>();
        SupplyControlOperationType(int supplyControlOperationType)
        {
            this.supplyControlOperationType= supplyControlOperationType;
        }
        static {
            for( SupplyControlOperationType supplyControlOperationTypes: values())
            {
                map.put(supplyControlOperationTypes.supplyControlOperationType, supplyControlOperationTypes);
            }
        }
        public static SupplyControlOperationType valueOf(int supplyControlOperationTypeVal)
        {
            return map.get(supplyControlOperationTypeVal);
        }
        public int getValue()
        {
            return supplyControlOperationType;
        }
    }

    /**
     * Numbers each supply on its own: Gas is 1 here, while SupportedSupply uses 2 for Gas_Only.
     * Codes from one enum must not be passed to the other's valueOf.
     */
    public enum SupplyType {
        @SerializedName("0")
        Electricity(0),
        @SerializedName("1")
        Gas(1),
        @SerializedName("2")
        Heat(2);

        private int supplyType;
        private static final Map<Integer, SupplyType> map = new LinkedHashMap<>();
        SupplyType(int supplyType)
        {
            this.supplyType=supplyType;
        }
        static {
            for (SupplyType supplyTypes: values())
            {
                map.put(supplyTypes.supplyType,supplyTypes);
            }
        }
        public static SupplyType valueOf(int supplyTypeVal)
        {
            return map.get(supplyTypeVal);
        }
        public int getValue()
        {
            return supplyType;
        }
    }

    /**
     * The codes are the sums of 1 (Electricity), 2 (Gas) and 4 (Heat), e.g. Electricity_Heat is 1
     * + 4 = 5.
     */
    public enum SupportedSupply {
        @SerializedName("0")
        None(0),
        @SerializedName("1")
        Electricity_Only(1),
        @SerializedName("2")
        Gas_Only(2),
        @SerializedName("3")
        Electricity_Gas (3),
        @SerializedName("4")
        Heat_Only(4),
        @SerializedName("5")
        Electricity_Heat(5),
        @SerializedName("6")
        Gas_Heat(6),
        @SerializedName("7")
        Electricity_Gas_Heat(7);

        private int supplySupplyType;
        private static final Map<Integer,SupportedSupply> map = new LinkedHashMap<Integer,SupportedSupply>();

        SupportedSupply(int supplySupplyType){
            this.supplySupplyType = supplySupplyType;
        }

        static
        {
            for(SupportedSupply supportedSupplys : values() )
            {
                map.put(supportedSupplys.supplySupplyType,supportedSupplys);
            }
        }

        /**
         * Matches the whole number only and does no bit splitting, so valueOf(5) returns
         * Electricity_Heat and valueOf(8) returns null.
         */
        public static SupportedSupply valueOf(int supplySupplyType)
        {
            return map.get(supplySupplyType);
        }

        public int getValue() { return supplySupplyType; }
    }

    /**
     * No numeric field or lookup. The trailing comma after the last constant is legal Java and
     * adds nothing.
     */
    public enum TariffDefinitionStatus {

        @SerializedName("0")
        NoDefinition,
        @SerializedName("1")
        Draft,
        @SerializedName("2")
        Submitted,
        @SerializedName("3")
        Published,
    }

    /**
     * Codes run from 0 (No_Utrn) to 13 (Settlement_Utrn) without gaps, matching declaration order.
     */
    public enum TaskUtrnCodeType {
        @SerializedName("0")
        No_Utrn(0),
        @SerializedName("1")
        Vend_Utrn(1),
        @SerializedName("2")
        RetainCredit_Utrn(2),
        @SerializedName("3")
        SupplyControl_Utrn(3),
        @SerializedName("4")
        EngineeringControl_Utrn(4),
        @SerializedName("5")
        ResetTamper_Utrn(5),
        @SerializedName("6")
        ResetOverloadCounter_Utrn(6),
        @SerializedName("7")
        SwitchAutoDisconnect_Utrn(7),
        @SerializedName("8")
        LocalConfiguration_Utrn(8),
        @SerializedName("9")
        LocalConfigTimeSet_Utrn(9),
        @SerializedName("10")
        LocalConfigTestMode_Utrn(10),
        @SerializedName("11")
        LocalConfigTestSwitch_Utrn(11),
        @SerializedName("12")
        Decommissioning_Utrn(12),
        @SerializedName("13")
        Settlement_Utrn(13);

        private int taskUTRNType;
        private static final Map<Integer,TaskUtrnCodeType> map = new LinkedHashMap<Integer,TaskUtrnCodeType>();

        TaskUtrnCodeType(int taskUTRNType){ this.taskUTRNType = taskUTRNType; }

        static
        {
            for (TaskUtrnCodeType taskUTRNTypes: values()) {
                map.put(taskUTRNTypes.taskUTRNType, taskUTRNTypes);
            }
        }
        /**
         * For example, valueOf(12) returns Decommissioning_Utrn; codes above 13 or below 0 return
         * null.
         */
        public static TaskUtrnCodeType valueOf(int taskUTRNType){ return map.get(taskUTRNType);}
        public int getValue(){return taskUTRNType;}



    }

    /**
     * Sixteen payment modes coded 0 to 15 in declaration order, each kept in the field and in the
     * lookup map.
     */
    public enum TransactionPaymentMode {
        @SerializedName("0")
        Cash(0),
        @SerializedName("1")
        Cheque(1),
        @SerializedName("2")
        Demand_Draft(2),
        @SerializedName("3")
        Debit_Card(3),
        @SerializedName("4")
        Credit_Card(4),
        @SerializedName("5")
        Statement(5),
        @SerializedName("6")
        NetBanking(6),
        @SerializedName("7")
        Wallet(7),
        @SerializedName("8")
        Offline_EFT(8),
        @SerializedName("9")
        Direct_Debit(9),
        @SerializedName("10")
        Token(10),
        @SerializedName("11")
        Credit_Account(11),
        @SerializedName("12")
        Nonpayment(12),
        @SerializedName("13")
        Transfer_Out(13),
        @SerializedName("14")
        Consumer_Account(14),
        @SerializedName("15")
        Online_PaymentGateway(15);

        private int transactionPaymentMode;
        private static final Map<Integer, TransactionPaymentMode> map = new LinkedHashMap<Integer,TransactionPaymentMode>();

        /**
         * Assigns the field without this. because the parameter has a different name.
         */
        TransactionPaymentMode(int transactionPaymentModePassed)
        {
            transactionPaymentMode = transactionPaymentModePassed;
        }

        static
        {
            for (TransactionPaymentMode transactionPaymentModes: values())
            {
                map.put(transactionPaymentModes.transactionPaymentMode,transactionPaymentModes);
            }
        }
        /**
         * For example, valueOf(15) returns Online_PaymentGateway and valueOf(16) returns null.
         */
        public static TransactionPaymentMode valueOf(int transactionPaymentModePassed)
        {
            return map.get(transactionPaymentModePassed);
        }
        public int getValue()
        {
            return transactionPaymentMode;
        }
    }

    /**
     * Two annotated constants, "0" and "1", with no numeric field. The trailing comma is legal and
     * changes nothing.
     */
    public enum UtrnCodeType {
        @SerializedName("0")
        Vend,
        @SerializedName("1")
        Tariff,
    }

    /**
     * Unknown is -1, and the codes jump from 37 to 1000, 1003 and then 3001 to 3020.
     */
    public enum UtrnRejectionReason {

        @SerializedName("-1")
        Unknown(-1),
        @SerializedName("1")
        Authentication_Failure(1),
        @SerializedName("2")
        Duplicate_Non_Enggineering_Transaction(2),
        @SerializedName("3")
        Duplicate_Enggineering_Transaction(3),
        @SerializedName("4")
        Invalid_Parametric_Value(4),
        @SerializedName("5")
        Invalid_Tariff_Class(5),
        @SerializedName("6")
        Invalid_Tariff_Index(6),
        @SerializedName("7")
        Max_Credit_Limit_Exceeded(7),
        @SerializedName("8")
        Invalid_Transaction_Type(8),
        @SerializedName("9")
        Over_Debt(9),
        @SerializedName("10")
        Insufficient_Balance_For_Refund(10),
        @SerializedName("11")
        Transaction_Time_Seed_Is_Too_Old(11),
        @SerializedName("12")
        Transaction_Time_Seed_Is_Too_New(12),
        @SerializedName("13")
        Invalid_Supplier_Code(13),
        @SerializedName("14")
        Invalid_Meter_Mode(14),
        @SerializedName("15")
        Invalid_Change_Limits_And_Flags(15),
        @SerializedName("16")
        Invalid_Utility_Code(16),
        @SerializedName("17")
        Temporary_Disconnection(17),
        @SerializedName("18")
        Tariff_ID_Mismatch(18),
        @SerializedName("19")
        Insufficient_Tariff_Blocks(19),
        @SerializedName("20")
        Old_User(20),
        @SerializedName("21")
        Meter_is_Dormant(21),
        @SerializedName("22")
        Meter_Is_Already_In_Active_Connection(22),
        @SerializedName("23")
        Meter_Is_In_Bad_Time_State(23),
        @SerializedName("24")
        No_Table_In_Meter(24),
        @SerializedName("25")
        Wrong_Table_Switch(25),
        @SerializedName("26")
        Invalid_Initialize_Transaction(26),
        @SerializedName("27")
        Invalid_Switch_Connection(27),
        @SerializedName("28")
        Extension_Days_Mismatch(28),
        @SerializedName("29")
        Meter_Disconnected(29),
        @SerializedName("30")
        Invalid_Currency(30),
        @SerializedName("31")
        Remote_SOV_Relay_OPS_Crossed_Max_Limit(31),
        @SerializedName("32")
        Struct_Identifier_Mismatch(32),
        @SerializedName("33")
        Invalid_Clem_Name(33),
        @SerializedName("34")
        Invalid_Tariff_Active_TPR(34),
        @SerializedName("35")
        Amount_Less_Than_Min_Credit(35),
        @SerializedName("36")
        Remote_Conn_Disconnected_Wrong_Auth_Limit_Exceeded(36),
        @SerializedName("37")
        Invalid_SLAB_Reset(37),
        @SerializedName("1000")
        Invalid_UTRN(1000),
        @SerializedName("1001")
        Incomplete_Data_Entry(1001),
        @SerializedName("1002")
        Communication_Error(1002),
        @SerializedName("1003")
        Communication_Service_Error(1003),
        @SerializedName("3001")
        Transaction_Out_Of_Window(3001),
        @SerializedName("3002")
        Invalid_Data_In_Configuration(3002),
        @SerializedName("3003")
        Duplicate_OR_Already_Processed(3003),
        @SerializedName("3004")
        Too_Old_IssuerID(3004),
        @SerializedName("3005")
        Information_Missing_In_Configuration(3005),
        @SerializedName("3006")
        Price_Information_Inconsistent_With_ActiveTariff(3006),
        @SerializedName("3007")
        Information_Already_Exists_In_Delayed_Configuration(3007),
        @SerializedName("3008")
        Incompatible_Meter_Mode(3008),
        @SerializedName("3009")
        Resource_Busy(3009),
        @SerializedName("3010")
        Invalid_MeterTime(3010),
        @SerializedName("3011")
        Midnight_Billing_Reference_Not_Allowed(3011),
        @SerializedName("3012")
        Currency_Code_Not_Allowed(3012),
        @SerializedName("3013")
        Invalid_Transaction_Class(3013),
        @SerializedName("3014")
        Max_Vend_Limit_Exceeded(3014),
        @SerializedName("3015")
        Invalid_Operation(3015),
        @SerializedName("3016")
        Insufficient_Balance_To_Subtract(3016),
        @SerializedName("3017")
        Invalid_Activation_Time(3017),
        @SerializedName("3018")
        Switch_Operation_Time_Occurring_In_Past(3018),
        @SerializedName("3019")
        Disconnection_Not_Allowed(3019),
        @SerializedName("3020")
        UTRN_Entry_Denied(3020);

        private int utrnRejectionReason;
        private static final Map<Integer,UtrnRejectionReason> map = new LinkedHashMap<Integer,UtrnRejectionReason>();

        UtrnRejectionReason(int utrnRejectionReason)
        {
            this.utrnRejectionReason = utrnRejectionReason;
        }
        static
        {
            for (UtrnRejectionReason utrnRejectionReasons : values()){
                map.put(utrnRejectionReasons.utrnRejectionReason, utrnRejectionReasons);
            }
        }
        /**
         * Returns null for any unlisted code. For example, valueOf(0) gives null because no
         * constant has 0, and valueOf(38) gives null as well; neither returns Unknown.
         */
        public static UtrnRejectionReason valueOf(int utrnRejectionReasons){return map.get(utrnRejectionReasons);}
        public int getValue(){return utrnRejectionReason;}
    }

    /**
     * Pending, Accepted and Rejected go over the wire as "0", "1" and "2", from the annotations
     * only.
     */
    public enum UtrnTransferStatus {

        @SerializedName("0")
        Pending,
        @SerializedName("1")
        Accepted,
        @SerializedName("2")
        Rejected,

    }

    /**
     * ConsumerMobileApp has code 3 here and also in RequestSource, but the two are separate enums.
     * A value of one type cannot stand in for the other.
     */
    public enum VendSource {
        @SerializedName("0")
        Web,
        @SerializedName("1")
        BatchVend,
        @SerializedName("2")
        RnspVend,
        @SerializedName("3")
        ConsumerMobileApp
    }

    /**
     * Codes come only from the annotations. Success is "0" and Success_AutoRetry is "4".
     */
    public enum VendTransactionStatus {
        @SerializedName("0")
        Success,
        @SerializedName("1")
        PaymentConfirmationPending,
        @SerializedName("2")
        Success_PaymentConfirmed,
        @SerializedName("3")
        Cancelled,
        @SerializedName("4")
        Success_AutoRetry
    }

    /**
     * Three vend kinds coded "0" to "2", with no numeric field or reverse lookup.
     */
    public enum VendType {
        @SerializedName("0")
        New_Vend,
        @SerializedName("1")
        Free_Vend_From_Credit,
        @SerializedName("2")
        Free_Vend
    }

    /**
     * Stores the code as an Integer, like DeviceStatus, so getValue() returns a boxed value.
     * OfflineMeter is 0, not a missing value.
     */
    public enum WanStatus {
        @SerializedName("0")
        OfflineMeter(0),
        @SerializedName("1")
        WanAvailable(1),
        @SerializedName("2")
        NoWan(2);
        private Integer wanStatus;
        private static final Map<Integer, WanStatus> map = new LinkedHashMap<Integer, WanStatus>();
        WanStatus(Integer wanStatus)
        {
            this.wanStatus = wanStatus;
        }
        static{
            for (WanStatus wanStatuses : values()){
                map.put(wanStatuses.wanStatus,wanStatuses);
            }
        }
        /**
         * A null or unmatched Integer, such as 3, returns null.
         */
        public static WanStatus valueOf(Integer wanStatuses) {return map.get(wanStatuses);}
        public Integer getValue() {return wanStatus;}
    }
}
