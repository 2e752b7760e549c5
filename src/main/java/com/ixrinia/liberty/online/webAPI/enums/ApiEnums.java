/*
 * Groups the numeric codes that travel to and from the web API as nested enums. Most constants
 * carry a Gson @SerializedName that holds their number as text, so JSON values convert straight to
 * constants and back. Many of the enums also keep the number in a final field and fill a static
 * LinkedHashMap from it once, when the enum class initializes. Callers can then turn a raw int,
 * long or Integer into a constant through an overloaded valueOf, and read the number back through
 * getValue. Those lookups return null for numbers with no constant, and a few enums override
 * toString to give a readable label in place of the constant name.
 */
package com.ixrinia.liberty.online.webAPI.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds no state or behaviour of its own and only namespaces the nested enums; nested enums are
 * implicitly static, so code refers to them as ApiEnums.X without needing an instance.
 */
public class ApiEnums {

    /**
     * Offers no getValue or int lookup, so the codes 0 and 1 reach or leave the program only
     * through Gson and the annotations on the constants.
     */
    public enum AccountingMode {
        /**
         * Gson writes this text as a JSON string and, when reading, compares it with the token's
         * text, so both the string "0" and the number 0 become Credit; a value that matches no
         * annotation is read as null rather than throwing.
         */
        @SerializedName("0")
        Credit(0),
        @SerializedName("1")
        Prepayment(1);

        AccountingMode(long value) {
        }
    }

    /**
     * Has no number field, so the annotation is the only link to the wire code; the codes 0 to 5
     * equal ordinal() here, but reordering constants would change ordinal() and leave the JSON
     * mapping untouched.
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
        DaysLeft_Above_Limit,
    }

    public enum PaymentGatewayInterfaceType {
        MobileSDK(0),
        MobileWebView(1),
        /**
         * The semicolon ends the constant list; it is required here because fields and methods
         * follow in the body.
         */
        ;
        /**
         * Set once per constant in the constructor; it is both the key in the lookup map and what
         * getValue hands back.
         */
        private final int value;

        PaymentGatewayInterfaceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Static initializers run in text order, and the enum constants are built before any of
         * them, so the loop below finds every constant ready and this map already created; the
         * loop has to stay after this declaration.
         */
        private static final Map<Integer, PaymentGatewayInterfaceType> map = new LinkedHashMap<>();

        static {
            // Each put uses the constant's own number, so if two constants ever shared a number,
            // only the later one would stay reachable through valueOf.
            for (PaymentGatewayInterfaceType eType : PaymentGatewayInterfaceType.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * Overloads the compiler-generated valueOf(String): valueOf(1) returns MobileWebView by
         * number, while valueOf("MobileWebView") still resolves by name and throws for unknown
         * names; an int with no constant, such as 2, returns null here instead of throwing.
         */
        public static PaymentGatewayInterfaceType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Only the annotations tie these constants to the codes 0 to 2; with no getter or int lookup,
     * decoding a raw number has to go through Gson.
     */
    public enum InstallationJobReason {
        @SerializedName("0")
        Fresh_Installation(0),
        @SerializedName("1")
        Error_Retry(1),
        @SerializedName("2")
        WanResume_AutoRetry(2),
        ;

        InstallationJobReason(long value) {
        }
    }

    /**
     * The codes 0 to 2 match ordinal() order, but Gson relies only on the annotations, so
     * inserting a constant in the middle would shift ordinal() and leave the JSON mapping
     * unchanged.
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
     * The codes start at 1, so no constant matches 0 and valueOf(0) returns null; for every
     * constant getValue equals the annotation number, for example Gen2Meter is 3 both ways.
     */
    public enum MeterProtocol {
        @SerializedName("1")
        Gen1Meter(1),
        @SerializedName("2")
        Smets(2),
        @SerializedName("3")
        Gen2Meter(3),
        @SerializedName("4")
        Gen3Meter(4),
        @SerializedName("5")
        DlmsMeter(5),
        @SerializedName("6")
        Smets_X1(6),
        ;
        private final int value;

        MeterProtocol(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Filled once by the static block below with one entry per constant, keyed by the protocol
         * code.
         */
        private static final Map<Integer, MeterProtocol> map = new LinkedHashMap<>();

        static {
            for (MeterProtocol eType : MeterProtocol.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * Returns the constant for a protocol code, for example 5 gives DlmsMeter and 7 gives
         * null, so callers must handle the null before using the result.
         */
        public static MeterProtocol valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Numbered from 1, so ordinal() is always one less than getValue(), for example Cancelled has
     * ordinal 2 and value 3.
     */
    public enum ConsumerSlaveStatus {
        @SerializedName("1")
        Pending(1),
        @SerializedName("2")
        Success(2),
        @SerializedName("3")
        Cancelled(3),
        ;

        private final int value;

        ConsumerSlaveStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, ConsumerSlaveStatus> map = new LinkedHashMap<>();

        static {
            for (ConsumerSlaveStatus eType : ConsumerSlaveStatus.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(2) yields Success, while 0 or any code above 3 yields null.
         */
        public static ConsumerSlaveStatus valueOf(int value) {
            return map.get(value);
        }
    }


    /**
     * For every constant the codes 0 to 5 are the same in the annotation, the stored value and
     * ordinal().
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


        private final int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, ConnectionStatus> map = new LinkedHashMap<>();

        static {
            for (ConnectionStatus eType : ConnectionStatus.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * Returns null for any code outside 0 to 5, such as 6 or -1.
         */
        public static ConnectionStatus valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * A two-value enum whose codes 0 and 1 follow declaration order.
     */
    public enum ConnectionMode {
        @SerializedName("0")
        Permanent(0),
        @SerializedName("1")
        Temporary(1);


        private final int value;

        ConnectionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, ConnectionMode> map = new LinkedHashMap<>();

        static {
            for (ConnectionMode eType : ConnectionMode.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(1) gives Temporary; the map holds only two entries, so every other int returns
         * null.
         */
        public static ConnectionMode valueOf(int value) {
            return map.get(value);
        }

    }

    /**
     * Code 0 maps to the real constant None, which is not the same as the null that valueOf
     * returns for an unlisted code such as 4; callers must tell the two cases apart.
     */
    public enum BluetoothProtocol {
        @SerializedName("0")
        None(0),
        @SerializedName("1")
        Pact_Liberty150(1),
        @SerializedName("2")
        DLMS(2),
        @SerializedName("3")
        SMAP(3),
        ;
        private final int value;

        BluetoothProtocol(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, BluetoothProtocol> map = new LinkedHashMap<>();

        static {
            for (BluetoothProtocol eType : BluetoothProtocol.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(2) returns DLMS, and codes outside 0 to 3 return null.
         */
        public static BluetoothProtocol valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * NotApplicable is a real constant for code 0; valueOf returns null only for codes outside 0
     * to 3.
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

        private final int value;

        CurrencyMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, CurrencyMode> map = new LinkedHashMap<>();

        static {
            // Same fill pattern as the other enums; only the loop variable's name differs.
            for (CurrencyMode currencyMode : CurrencyMode.values()) {
                map.put(currencyMode.value, currencyMode);
            }
        }

        public static CurrencyMode valueOf(int value) {
            return map.get(value);
        }

    }

    /**
     * Keeps the code as a boxed Integer in the field, the getter and the lookup; the codes start
     * at -1, so ordinal() equals value plus one, for example Linked has ordinal 2 and value 1.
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
        Linked_Not_Initialized(4),
        @SerializedName("5")
        ForceSettled(5),
        @SerializedName("6")
        ConfigState(6);

        /**
         * Boxed, yet never null, because every constant passes an int literal that autoboxes.
         */
        private final Integer value;

        DeviceStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        private static final Map<Integer, DeviceStatus> map = new LinkedHashMap<>();

        static {
            for (DeviceStatus eType : DeviceStatus.values()) {
                // Integer keys compare by value in the map, so a lookup with a freshly boxed
                // Integer still finds its entry.
                map.put(eType.value, eType);
            }
        }

        /**
         * Accepts null: LinkedHashMap allows a null key and none is stored, so valueOf(null)
         * returns null instead of throwing, while valueOf(-1) returns PartialUpdated.
         */
        public static DeviceStatus valueOf(Integer value) {
            return map.get(value);
        }

    }

    /**
     * Each constant pairs a long code with a display label; Success sits at -1 and Draft at 100,
     * so the codes have gaps and do not follow ordinal().
     */
    public enum JobWorkflowStatus {
        @SerializedName("-1")
        Success(-1, "Success"),
        @SerializedName("0")
        Pending(0, "Pending"),
        @SerializedName("1")
        InProcess(1, "In process"),
        @SerializedName("2")
        Erroneous(2, "Erroroneous"),
        @SerializedName("3")
        Submitted(3, "Submitted"),
        @SerializedName("4")
        Cancelled(4, "Cancelled"),
        @SerializedName("5")
        ManualFinished(5, "Manually finished"),
        @SerializedName("100")
        Draft(100, "Draft");

        /**
         * Kept as long, so the lookup map is keyed by Long to match the boxed argument of valueOf.
         */
        private final long value;
        private final String description;

        JobWorkflowStatus(long value, String description) {
            this.value = value;
            this.description = description;
        }

        public long getValue() {
            return value;
        }

        /**
         * Returns the label instead of the name, so string concatenation shows text such as
         * "Manually finished"; name(), Enum.valueOf(String) and Gson still use the constant name
         * or the annotation and are not affected.
         */
        @NonNull
        @Override
        public String toString() {
            return description;
        }

        /**
         * Keyed by Long because Long.equals rejects an Integer, so only a boxed long argument can
         * match an entry.
         */
        private static final Map<Long, JobWorkflowStatus> map = new LinkedHashMap<>();

        static {
            for (JobWorkflowStatus eType : JobWorkflowStatus.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * An int argument widens to long before boxing, so valueOf(2) finds Erroneous and
         * valueOf(100) finds Draft, while the codes 6 to 99 return null.
         */
        public static JobWorkflowStatus valueOf(long value) {
            return map.get(value);
        }
    }

    /**
     * The codes 0 to 2 live only in the annotations; there is no getter or int lookup.
     */
    public enum MeterRemovalReason {
        @SerializedName("0")
        Others(0),
        @SerializedName("1")
        ConnectionClose(1),
        @SerializedName("2")
        DefectiveMeter(2);

        MeterRemovalReason(int value) {

        }
    }

    /**
     * Starts at Draft with -1, so ordinal() equals value plus one; toString gives each constant's
     * label instead of its name.
     */
    public enum MeterRemovalState {
        @SerializedName("-1")
        Draft(-1, "Draft"),
        @SerializedName("0")
        Pending(0, "Pending"),
        @SerializedName("1")
        Decommissioned(1, "Decommissioned"),
        @SerializedName("2")
        DecommissionFailed(2, "Decommission failed"),
        @SerializedName("3")
        SettlementFailed(3, "Settlement failed"),
        @SerializedName("4")
        SettlementPaymentPending(4, "Settlement payment pending"),
        @SerializedName("5")
        SettlementComplete(5, "Settlement complete"),
        @SerializedName("6")
        SettlementPending(6, "Settlement pending"),
        @SerializedName("7")
        Finished(7, "Finished"),
        @SerializedName("8")
        Cancelled(8, "Cancelled");

        private final int value;
        private final String description;

        MeterRemovalState(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        @NonNull
        @Override
        public String toString() {
            return description;
        }

        private static final Map<Integer, MeterRemovalState> map = new LinkedHashMap<>();

        static {
            for (MeterRemovalState eType : MeterRemovalState.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(4) yields SettlementPaymentPending, whose toString is "Settlement payment
         * pending"; 9 or -2 yield null.
         */
        public static MeterRemovalState valueOf(int value) {
            return map.get(value);
        }

    }

    /**
     * Code 3 is declared before code 2, so ordinal() and compareTo run opposite to the codes, and
     * sorting by natural order puts SumoAppType first.
     */
    public enum MobileAppType {
        @SerializedName("3")
        SumoAppType(3),
        @SerializedName("2")
        IxriniaSubMeteringApp(2);

        MobileAppType(int value) {
        }

    }

    /**
     * There is no map or valueOf(int), so turning a raw code into a constant means scanning
     * values() and comparing getValue(); for JSON, Gson resolves the codes 0 to 13 through the
     * annotations.
     */
    public enum MobileAppVendJobState {
        @SerializedName("0")
        Rejected_InvalidRequest(0),                //Request rejected due to invalid UTRN Reference.
        @SerializedName("1")
        Rejected_UnknownTransaction(1),
        @SerializedName("2")
        Rejected_IncompleteTransactionExist(2),    //Incomplete transaction found We cannot process second transaction.
        @SerializedName("3")
        Rejected_MeterReadingUnavailable(3),       //Processing failed due to unavailability of meter reading to process the transaction
        @SerializedName("4")
        Rejected_PaymentFailed(4),                 //Payment is failed with error. Failure reason contains error details. Read Failure reason.
        @SerializedName("5")
        Rejected_PaymentStatusUnknown(5),          //Unable to know about status of the payment processed Transaction is marked to be checked after some time.
        @SerializedName("6")
        RefundProcessed(6),                        //Payment was successful but vending process cannot be completed due to system error.
        //Payment is refunded onto same payment instrument. Code can be requested for this transaction after settlement of refunded amount.
        @SerializedName("7")
        PaymentEnquiryInProcess(7),                //Payment status is inquired and is under process of finding the actual status of the transaction. Status will be updated after completion of enquiry processing.
        @SerializedName("8")
        DuplicateTransactionRequest(8),            //Duplicate transaction request from mobile app.
        @SerializedName("9")
        TransactionTimeOut(9),                     //System failed processing the transaction. Payment is inquired and status is updated after enquiry process is completed
        @SerializedName("10")
        VendingInProcess(10),                      //Payment is successfully processed and waiting for vending.
        @SerializedName("11")
        TransactionIncomplete_VendingInProcess(11),    //Payment is successfully processed and waiting for vending.
        //Request is added to vending queue for processing next. Job status will be updated soon.
        @SerializedName("12")
        TransactionRequestFailed(12),              //Transaction request is failed due to some error.
        //Generally, failure reason contains error details - invalid min recharge amount, no electricity recharge supply point found for consumer meter, etc
        @SerializedName("13")
        Success(13),                              //Vending completed with success! Code(s) are populated.
        /**
         * This constant and the two after it have no annotation, so Gson reads and writes them by
         * constant name, such as "VendRequestInitiated", never as the numbers 100 to 102.
         */
        PaymentRequestInitiated(100),             //Payment request sent to DPG
        VendRequestInitiated(101),                //Vend request sent to MSE
        PaymentCancelledByUser(102);              //Payment cancelled by user
        /**
         * Set for every constant, including the unannotated ones, so getValue reports 100 to 102
         * for them even though those numbers never appear in Gson's JSON.
         */
        private final int value;

        MobileAppVendJobState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unknown is a real constant for code 0; with no getter or lookup, the codes exist only in the
     * annotations.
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

        MobileOSType(int value) {

        }
    }

    /**
     * The map and the block that fills it are declared before the value field; this still works
     * because the constants, and the constructor that sets value, are initialized before any other
     * static member of the enum.
     */
    public enum PushNotificationReasonType {
        @SerializedName("0")
        Default(0, "Notification"),
        @SerializedName("1")
        Vend(1, "Token"),
        @SerializedName("2")
        InstallationFinished_Prepay(2, "Initial Token"),
        @SerializedName("3")
        InstallationFinished(3, "Installation Finished"),
        @SerializedName("4")
        InstallationSMS(4, "Installation SMS");

        private static final Map<Integer, PushNotificationReasonType> map = new LinkedHashMap<>();

        static {
            for (PushNotificationReasonType eType : PushNotificationReasonType.values()) {
                map.put(eType.value, eType);
            }
        }

        private final int value;

        private final String description;

        PushNotificationReasonType(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the label, so Vend prints as "Token" and InstallationFinished_Prepay prints
            // as "Initial Token".
            return this.description;
        }


        /**
         * valueOf(3) gives InstallationFinished, and codes outside 0 to 4 give null.
         */
        public static PushNotificationReasonType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * The codes 0 and 1 happen to equal ordinal(); only the annotations fix the JSON form.
     */
    public enum RefundMoneyOperationType {
        @SerializedName("0")
        Decrypt_Code,      //Decrypt the code and pass the request to settlement queue to process asynchronously
        @SerializedName("1")
        Settle_Account
    }

    /**
     * Internal takes code -1, so each ordinal() is one above its wire code, for example Web is
     * ordinal 1 but code 0; storing ordinal() in place of the annotation code would not match the
     * API's numbers.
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
     * The constructor comes before the field it assigns; that is legal, since a final instance
     * field needs only to be assigned in each constructor, not declared before it.
     */
    public enum ResolutionInfo {
        @SerializedName("0")
        Resolution_IndividualParamete(0),
        @SerializedName("1")
        Resolution_GroupParameters(1),
        ;

        ResolutionInfo(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * Server result codes in sparse numeric blocks, so many ints in a block have no constant; for
     * example 7006 is absent, and valueOf must be null-checked.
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


        /*
        Authentication codes
         */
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

        /*
        Consumer Mobile App codes
         */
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

        /*
        Generic Errors
         */
        @SerializedName("11001")
        ERR_Invalid_Request(11001),
        @SerializedName("11007")
        ERR_Operation_Not_Allowed(11007),
        @SerializedName("11019")
        ERR_Another_Request_Already_In_Progress(11019),
        @SerializedName("11084")
        ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE(11084),

        /*
        Job Queue Specific Errors
         */
        @SerializedName("11101")
        ERR_Job_Already_Processed(11101),
        @SerializedName("11102")
        ERR_Job_Already_Cancelled(11102),
        @SerializedName("11103")
        ERR_Job_Cancelled(11103),

        /*
        Consumer Errors
         */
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


        /*
        TRANSACTION error codes
         */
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

        /*
        Payment related error codes
         */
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
        Payment_Failed(15617),


        /**
         * Code 7039 is declared last, after the 15000s; the lookups do not depend on order, but
         * iterating values() or the map lists it at the end instead of among the 7000s.
         */
        @SerializedName("7039")
        Invalid_otp_limit_exceed(7039);

        /**
         * Declared ahead of the value field and filled by the static block; with dozens of codes,
         * each lookup is one hash probe rather than a scan of values().
         */
        private static final Map<Integer, ReturnCodes> map = new LinkedHashMap<>();

        static {
            for (ReturnCodes eType : ReturnCodes.values()) {
                map.put(eType.value, eType);
            }
        }

        private final int value;

        ReturnCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * valueOf(44) returns Database_NO_Data_Found and valueOf(7006) returns null; because a
         * switch on a null enum throws NullPointerException, check the result before switching on
         * it.
         */
        public static ReturnCodes valueOf(int value) {
            return map.get(value);
        }

    }

    /**
     * A single constant whose code 265 exists only in its annotation; its ordinal() is 0.
     */
    public enum SpecServiceType {
        @SerializedName("265")
        Spec_ModifyMobileAppInstallationJob(265);

        SpecServiceType(int value) {

        }
    }

    /**
     * Disconnect is 0 and Connect is 1, which matches ordinal().
     */
    public enum SupplyControlMode {
        @SerializedName("0")
        Disconnect(0),
        @SerializedName("1")
        Connect(1);

        private final int value;

        SupplyControlMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, SupplyControlMode> map = new LinkedHashMap<>();

        static {
            for (SupplyControlMode eType : SupplyControlMode.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(1) returns Connect, and any int other than 0 or 1 returns null.
         */
        public static SupplyControlMode valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * The codes 0 and 1 follow declaration order; valueOf returns null for any other int.
     */
    public enum SupplyControlOperationType {
        @SerializedName("0")
        ConnectDisconnect(0),
        @SerializedName("1")
        ForceConnect(1);

        private final int value;

        SupplyControlOperationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, SupplyControlOperationType> map = new LinkedHashMap<>();

        static {
            for (SupplyControlOperationType eType : SupplyControlOperationType.values()) {
                map.put(eType.value, eType);
            }
        }

        public static SupplyControlOperationType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * The codes 0 to 2 here differ from SupportedSupply's: Gas is 1 here while Gas_Only is 2
     * there, so a value read from one enum must not be passed to the other's valueOf.
     */
    public enum SupplyType {
        @SerializedName("0")
        Electricity(0),
        @SerializedName("1")
        Gas(1),
        @SerializedName("2")
        Heat(2);

        SupplyType(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return value;
        }

        private static final Map<Integer, SupplyType> map = new LinkedHashMap<>();

        static {
            for (SupplyType eType : SupplyType.values()) {
                map.put(eType.value, eType);
            }
        }

        public static SupplyType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Each combined constant's value is the sum of the single-supply values (1+2=3, 1+4=5, 2+4=6,
     * 1+2+4=7), though nothing here combines them bit by bit; lookups treat each code as a
     * separate key.
     */
    public enum SupportedSupply {
        @SerializedName("0")
        None(0),
        @SerializedName("1")
        Electricity_Only(1),
        @SerializedName("2")
        Gas_Only(2),
        @SerializedName("3")
        Electricity_Gas(3),
        @SerializedName("4")
        Heat_Only(4),
        @SerializedName("5")
        Electricity_Heat(5),
        @SerializedName("6")
        Gas_Heat(6),
        @SerializedName("7")
        Electricity_Gas_Heat(7);

        private final int value;

        SupportedSupply(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, SupportedSupply> map = new LinkedHashMap<>();

        static {
            for (SupportedSupply eType : SupportedSupply.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * Covers every int from 0 to 7; any other int returns null.
         */
        public static SupportedSupply valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * Has no number field; the annotation codes 0 to 3 equal ordinal().
     */
    public enum TariffDefinitionStatus {
        @SerializedName("0")
        NoDefinition,
        @SerializedName("1")
        Draft,
        @SerializedName("2")
        Submitted,
        @SerializedName("3")
        Published
    }

    /**
     * The codes 0 to 13 are contiguous and equal ordinal(), but valueOf goes through the map, so
     * reordering constants would not change what a code decodes to.
     */
    public enum TaskUtrnCodeType {
        @SerializedName("0")
        No_Utrn(0),                //No UTRN will be generated for this audit
        @SerializedName("1")
        Vend_Utrn(1),        //Vend Utrn Type (No table will be created!)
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

        private final int value;

        TaskUtrnCodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, TaskUtrnCodeType> map = new LinkedHashMap<>();

        static {
            for (TaskUtrnCodeType eType : TaskUtrnCodeType.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(12) returns Decommissioning_Utrn, and valueOf(14) returns null.
         */
        public static TaskUtrnCodeType valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * The codes 0 to 15 are contiguous and follow declaration order.
     */
    public enum TransactionPaymentMode {
        @SerializedName("0")
        Cash(0),  //Receipt Entry and Cash Payment Meter Payments (Default)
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
        Offline_EFT(8),   // Offline Payment through EFT/IMPS/NEFT/RTGS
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

        private final int value;

        TransactionPaymentMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static final Map<Integer, TransactionPaymentMode> map = new LinkedHashMap<>();

        static {
            for (TransactionPaymentMode eType : TransactionPaymentMode.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(15) returns Online_PaymentGateway, and valueOf(16) returns null.
         */
        public static TransactionPaymentMode valueOf(int value) {
            return map.get(value);
        }

    }

    /**
     * The codes 0 and 1 are set only by the annotations.
     */
    public enum UtrnCodeType {
        @SerializedName("0")
        Vend,
        @SerializedName("1")
        Tariff
    }

    /**
     * The block comments group the codes, with gaps between groups; from 3001 up the constructor
     * arguments are written in hex, but each still equals its annotation, so getValue and the JSON
     * code agree.
     */
    public enum UtrnRejectionReason {
        /**
         * Unknown is a real constant at -1, separate from the null that valueOf returns for
         * unlisted codes such as 0 or 38.
         */
        @SerializedName("-1")
        Unknown(-1),
        // Token Carrier
        @SerializedName("1")
        Authentication_Failure(1),

        // Decoder ACN Interface Error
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

        // Application ACN Interface Error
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

        // Router ACN Interface Error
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

        //Extended codes


        @SerializedName("1000")
        Invalid_UTRN(1000),
        @SerializedName("1001")
        Incomplete_Data_Entry(1001),
        @SerializedName("1002")
        Communication_Error(1002),
        @SerializedName("1003")
        Communication_Service_Error(1003),
        /**
         * 0x0BB9 is 11*256+185 = 3001, which matches the annotation; the hex literals after it
         * rise by one per constant up to 0x0BCC = 3020.
         */
        @SerializedName("3001")
        Transaction_Out_Of_Window(0x0BB9),
        @SerializedName("3002")
        Invalid_Data_In_Configuration(0x0BBA),
        @SerializedName("3003")
        Duplicate_OR_Already_Processed(0x0BBB),
        @SerializedName("3004")
        Too_Old_IssuerID(0x0BBC),
        @SerializedName("3005")
        Information_Missing_In_Configuration(0x0BBD),
        @SerializedName("3006")
        Price_Information_Inconsistent_With_ActiveTariff(0x0BBE),
        @SerializedName("3007")
        Information_Already_Exists_In_Delayed_Configuration(0x0BBF),
        @SerializedName("3008")
        Incompatible_Meter_Mode(0x0BC0),
        @SerializedName("3009")
        Resource_Busy(0x0BC1),
        @SerializedName("3010")
        Invalid_MeterTime(0x0BC2),
        @SerializedName("3011")
        Midnight_Billing_Reference_Not_Allowed(0x0BC3),
        @SerializedName("3012")
        Currency_Code_Not_Allowed(0x0BC4),
        @SerializedName("3013")
        Invalid_Transaction_Class(0x0BC5),
        @SerializedName("3014")
        Max_Vend_Limit_Exceeded(0x0BC6),
        @SerializedName("3015")
        Invalid_Operation(0x0BC7),
        @SerializedName("3016")
        Insufficient_Balance_To_Subtract(0x0BC8),
        @SerializedName("3017")
        Invalid_Activation_Time(0x0BC9),
        @SerializedName("3018")
        Switch_Operation_Time_Occurring_In_Past(0x0BCA),
        @SerializedName("3019")
        Disconnection_Not_Allowed(0x0BCB),
        @SerializedName("3020")
        UTRN_Entry_Denied(0x0BCC);

        /**
         * Filled from each constant's numeric value, whether it was written in decimal or in hex.
         */
        private static final Map<Integer, UtrnRejectionReason> map = new LinkedHashMap<>();

        static {
            for (UtrnRejectionReason eType : UtrnRejectionReason.values()) {
                map.put(eType.value, eType);
            }
        }

        private final int value;

        UtrnRejectionReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * valueOf(3009) returns Resource_Busy because 0x0BC1 is 3009, while any code from 38 to
         * 999 returns null.
         */
        public static UtrnRejectionReason valueOf(int value) {
            return map.get(value);
        }
    }

    /**
     * The codes 0 to 2 come only from the annotations and equal ordinal().
     */
    public enum UtrnTransferStatus {
        @SerializedName("0")
        Pending,
        @SerializedName("1")
        Accepted,
        @SerializedName("2")
        Rejected
    }

    /**
     * Codes 0 to 3 match the numbers that RequestSource gives Web, BatchOperation, Rnsp and
     * ConsumerMobileApp, but the two are separate types and Gson never converts one into the
     * other.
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
     * The codes 0 to 4 equal ordinal(); there is no int lookup.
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
     * The codes 0 to 2 are set only by the annotations.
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
     * Like DeviceStatus, keeps the code as a boxed Integer, so valueOf(null) returns null because
     * the map has no null key.
     */
    public enum WanStatus {
        @SerializedName("0")
        OfflineMeter(0),
        @SerializedName("1")
        WanAvailable(1),
        @SerializedName("2")
        NoWan(2);

        private final Integer value;

        WanStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        private static final Map<Integer, WanStatus> map = new LinkedHashMap<>();

        static {
            for (WanStatus eType : WanStatus.values()) {
                map.put(eType.value, eType);
            }
        }

        /**
         * valueOf(2) returns NoWan, and any code outside 0 to 2 returns null.
         */
        public static WanStatus valueOf(Integer value) {
            return map.get(value);
        }
    }


}
