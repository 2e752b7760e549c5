/*
 * Defines the enums the app uses for numeric codes exchanged with its web API. Most constants
 * carry a Gson @SerializedName whose text is the code, so Gson reads and writes enum fields as
 * that text rather than the constant name. Many enums also store the code in a field and build a
 * static map from code to constant once at class initialisation, so a raw number can be turned
 * back into a constant with valueOf(int) or valueOf(long). Those lookups return null for codes
 * with no constant. Three enums also carry a display label that toString returns.
 */
package com.telrarex.webAPI.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only nested enums; it has no fields or methods of its own, so nothing here is ever
 * instantiated with state.
 */
public class ApiEnums {
    /**
     * The codes fall into bands whose constant prefixes match: 7001–7027 Authentication_,
     * 8005–8015 MobileApp_, 11001–11627 ERR_, 15034–15067 TXN_ and 15608–15617 Payment_. The bands
     * have gaps; for example, no constant has code 7006.
     */
    public enum ReturnCodes {
        /**
         * The SerializedName text and the number in parentheses must stay equal. Gson goes through
         * the text, while valueOf and getValue go through the number, so the two paths would
         * disagree on a constant if they drifted apart.
         */
        @SerializedName("0") Success(0),
        @SerializedName("1") UnKnown(1),
        @SerializedName("44") Database_NO_Data_Found(44),
        @SerializedName("101") Multiple_Records_Found(101),

        @SerializedName("7001") Authentication_Mobile_Otp_Mismatch(7001),
        @SerializedName("7002") Authentication_Mobile_Otp_Sent(7002),
        @SerializedName("7003") Authentication_Mobile_Otp_Already_Sent(7003),
        @SerializedName("7004") Authentication_Mobile_Otp_Already_Verified(7004),
        @SerializedName("7005") Authentication_Mobile_Otp_Expired(7005),
        @SerializedName("7007") Authentication_Mobile_Resend_Otp_Limit_Exceed(7007),
        @SerializedName("7010") Authentication_Invalid_Login_Password(7010),
        @SerializedName("7013") Authentication_User_Not_Authentic(7013),
        @SerializedName("7014") Authentication_User_Not_Authorized(7014),
        @SerializedName("7016") Authentication_User_AC_Expired(7016),
        @SerializedName("7027") Authentication_Failed(7027),

        @SerializedName("8005") MobileApp_Unknown_AppType_Or_Unsupported_OS_Version(8005),
        @SerializedName("8006") MobileApp_Optional_Upgrade_New_Version(8006),
        @SerializedName("8007") MobileApp_Version_Not_Supported(8007),
        @SerializedName("8008") MobileApp_Consumer_Not_Found(8008),
        @SerializedName("8015") MobileApp_Slave_No_Pending_Request(8015),

        @SerializedName("10012") Consumer_MeterRemoval_Not_Allowed_Pending_Refund_Processing(10012),

        @SerializedName("11001") ERR_Invalid_Request(11001),
        @SerializedName("11007") ERR_Operation_Not_Allowed(11007),
        @SerializedName("11019") ERR_Another_Request_Already_In_Progress(11019),
        @SerializedName("11084") ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE(11084),
        @SerializedName("11101") ERR_Job_Already_Processed(11101),
        @SerializedName("11102") ERR_Job_Already_Cancelled(11102),
        @SerializedName("11103") ERR_Job_Cancelled(11103),

        @SerializedName("11601") ERR_Consumer_InActive(11601),
        @SerializedName("11604") ERR_Consumer_Decommissioned(11604),
        @SerializedName("11605") ERR_Consumer_TempConnection_Expired(11605),
        @SerializedName("11606") ERR_Consumer_No_Meter_Linked(11606),
        @SerializedName("11608") ERR_Consumer_Not_Found(11608),
        @SerializedName("11627") ERR_Consumer_Disabled(11627),

        @SerializedName("15034") TXN_Vend_Incomplete_Transaction_Found(15034),
        @SerializedName("15035") TXN_Vend_No_Incomplete_Transaction_Found(15035),
        @SerializedName("15039") TXN_Vend_Request_Expired(15039),
        @SerializedName("15040") TXN_Vend_Request_Already_In_Process(15040),
        @SerializedName("15041") TXN_Vend_Request_Completed_No_UtrnCode(15041),
        @SerializedName("15043") TXN_Vend_Incomplete_Request_In_Process(15043),
        @SerializedName("15052") TXN_Status_Unknown_In_MSE(15052),
        @SerializedName("15061") TXN_Invalid_TxnDate_NoPartition(15061),
        @SerializedName("15064") TXN_Utrn_Already_Successfully_Transferred(15064),
        @SerializedName("15065") TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started(15065),
        @SerializedName("15067") TXN_Transaction_Failed(15067),

        @SerializedName("15608") Payment_Enquiry_Required(15608),
        @SerializedName("15609") Payment_Enquiry_In_Progress(15609),
        @SerializedName("15610") Payment_Enquiry_Retry_In_Progress(15610),
        @SerializedName("15611") Payment_Refund_In_Progress(15611),
        @SerializedName("15612") Payment_Refund_Success(15612),
        @SerializedName("15613") Payment_Refund_Failed(15613),
        @SerializedName("15614") Payment_Refund_Failed_Due_To_No_Response(15614),
        @SerializedName("15617") Payment_Failed(15617);

        /**
         * The map is filled in the static block, not in the constructor. Enum constants are
         * constructed before the enum's other static fields are initialised, so map is still null
         * while each constructor runs.
         */
        private static final Map<Integer, ReturnCodes> map = new LinkedHashMap<Integer, ReturnCodes>();
        static {
            // This loop runs once, when the enum class initialises. put replaces an existing
            // entry, so if two constants ever shared a number, valueOf would return the one
            // declared later.
            for (ReturnCodes returnCode : ReturnCodes.values()) {
                map.put(returnCode.value, returnCode);
            }
        }

        /**
         * This field is assigned only in the constructor. getValue reads it, and the static block
         * uses it as the key of map.
         */
        private int value;
        private ReturnCodes(int value) {
            this.value = value;
        }

        /**
         * This overload sits beside the compiler-generated valueOf(String), and an int argument
         * selects it. The int is boxed to an Integer key. For example, valueOf(7002) returns
         * Authentication_Mobile_Otp_Sent, while valueOf(7006) returns null and not UnKnown, so
         * callers must handle null.
         */
        public static ReturnCodes valueOf(int value) {
            return map.get(value);
        }

        /**
         * Returns the same number that valueOf maps back to this constant, so
         * valueOf(c.getValue()) == c for each constant c.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Has no SerializedName, so Gson reads and writes these constants by name. The number is
     * reached only through getValue and valueOf.
     */
    public enum AppUserType {
        Unknown(0),
        OfflineConsumer(1),
        RegisteredConsumer(2),
        Installer(3),
        SecondaryConsumer(4);

        /**
         * Keys are Long because value is a long. valueOf(2) widens the int to 2L and boxes it to a
         * Long, which finds RegisteredConsumer; an Integer key passed straight to map.get would
         * find nothing, so lookups must go through valueOf.
         */
        private static final Map<Long, AppUserType> map = new LinkedHashMap<Long, AppUserType>();
        static {
            for (AppUserType type : AppUserType.values()) {
                map.put(type.value, type);
            }
        }

        private long value;
        private AppUserType(long value) {
            this.value = value;
        }

        /**
         * Returns null for any number outside 0–4, for example 5.
         */
        public static AppUserType valueOf(long value) {
            return map.get(value);
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * PartialUpdated is declared first with code -1, so its ordinal is 0 while Free has code 0 and
     * ordinal 1. Use getValue, not ordinal(), for the code.
     */
    public enum DeviceStatus {
        @SerializedName("-1") PartialUpdated(-1),
        @SerializedName("0") Free(0),
        @SerializedName("1") Linked(1),
        @SerializedName("2") Decommissioned(2),
        @SerializedName("3") Expired(3),
        @SerializedName("4") Linked_Not_Initialized(4);

        private static final Map<Integer, DeviceStatus> map = new LinkedHashMap<Integer, DeviceStatus>();
        static {
            for (DeviceStatus status : DeviceStatus.values()) {
                map.put(status.value, status);
            }
        }

        /**
         * The code is stored as a boxed Integer, so getValue returns an object rather than a
         * primitive.
         */
        private Integer value;
        private DeviceStatus(Integer value) {
            this.value = value;
        }

        /**
         * Takes a boxed Integer. A null argument returns null because no constant is stored under
         * a null key. valueOf(4) returns Linked_Not_Initialized.
         */
        public static DeviceStatus valueOf(Integer value) {
            return map.get(value);
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * The codes run 0–5 in declaration order, so here ordinal() happens to equal getValue().
     */
    public enum ConnectionStatus {
        @SerializedName("0") Active(0),
        @SerializedName("1") InActive(1),
        @SerializedName("2") RegistrationLost(2),
        @SerializedName("3") PremiseVacate(3),
        @SerializedName("4") Decommissioned(4),
        @SerializedName("5") TempConnectionExpired(5);

        private static final Map<Integer, ConnectionStatus> map = new LinkedHashMap<Integer, ConnectionStatus>();
        static {
            for (ConnectionStatus status : ConnectionStatus.values()) {
                map.put(status.value, status);
            }
        }

        private int value;
        private ConnectionStatus(int value) {
            this.value = value;
        }

        /**
         * valueOf(6) and any negative number return null.
         */
        public static ConnectionStatus valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes start at 1, so each code is ordinal() + 1 and valueOf(0) returns null.
     */
    public enum MeterProtocol {
        @SerializedName("1") Gen1Meter(1),
        @SerializedName("2") Smets(2),
        @SerializedName("3") Gen2Meter(3),
        @SerializedName("4") Gen3Meter(4);

        private static final Map<Integer, MeterProtocol> map = new LinkedHashMap<Integer, MeterProtocol>();
        static {
            for (MeterProtocol status : MeterProtocol.values()) {
                map.put(status.value, status);
            }
        }

        private int value;
        private MeterProtocol(int value) {
            this.value = value;
        }

        /**
         * For example, valueOf(3) returns Gen2Meter, not Gen3Meter.
         */
        public static MeterProtocol valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Code 0 is an explicit None constant, so a zero from the API maps to None rather than to
     * null.
     */
    public enum BluetoothProtocol {
        @SerializedName("0") None(0),
        @SerializedName("1") Pact_Liberty150(1),
        @SerializedName("2") DLMS(2),
        @SerializedName("3") SMAP(3);

        private static final Map<Integer, BluetoothProtocol> map = new LinkedHashMap<Integer, BluetoothProtocol>();
        static {
            for (BluetoothProtocol status : BluetoothProtocol.values()) {
                map.put(status.value, status);
            }
        }

        private int value;
        private BluetoothProtocol(int value) {
            this.value = value;
        }

        public static BluetoothProtocol valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The constructor discards its argument, so only the SerializedName text carries the code.
     * There is no getValue or valueOf(int); for a raw number, only ordinal() is available, and it
     * matches the codes 0–3 only because of the declaration order.
     */
    public enum MobileOSType {
        @SerializedName("0") Unknown(0),
        @SerializedName("1") Android(1),
        @SerializedName("2") IOS(2),
        @SerializedName("3") Windows(3);

        private MobileOSType(int value) {
        }
    }

    public enum AccountingMode {
        @SerializedName("0") Credit(0),
        @SerializedName("1") Prepayment(1);

        /**
         * As with MobileOSType, the argument is not stored, so code 1 for Prepayment exists only
         * in its SerializedName text.
         */
        AccountingMode(long i) {

        }
    }

    /**
     * The codes are contiguous from 0 to 15 in declaration order, so valueOf(16) or any negative
     * number returns null.
     */
    public enum TransactionPaymentMode {
        @SerializedName("0") Cash(0),
        @SerializedName("1") Cheque(1),
        @SerializedName("2") Demand_Draft(2),
        @SerializedName("3") Debit_Card(3),
        @SerializedName("4") Credit_Card(4),
        @SerializedName("5") Statement(5),
        @SerializedName("6") NetBanking(6),
        @SerializedName("7") Wallet(7),
        @SerializedName("8") Offline_EFT(8),
        @SerializedName("9") Direct_Debit(9),
        @SerializedName("10") Token(10),
        @SerializedName("11") Credit_Account(11),
        @SerializedName("12") Nonpayment(12),
        @SerializedName("13") Transfer_Out(13),
        @SerializedName("14") Consumer_Account(14),
        @SerializedName("15") Online_PaymentGateway(15);

        private static final Map<Integer, TransactionPaymentMode> map = new LinkedHashMap<Integer, TransactionPaymentMode>();
        static {
            for (TransactionPaymentMode paymentMode : TransactionPaymentMode.values()) {
                map.put(paymentMode.value, paymentMode);
            }
        }

        private int value;
        private TransactionPaymentMode(int value) {
            this.value = value;
        }

        /**
         * For example, valueOf(10) returns Token and valueOf(15) returns Online_PaymentGateway.
         */
        public static TransactionPaymentMode valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only two codes exist, 0 Permanent and 1 Temporary; any other number looks up to null.
     */
    public enum ConnectionMode {
        @SerializedName("0") Permanent(0),
        @SerializedName("1") Temporary(1);

        private static final Map<Integer, ConnectionMode> map = new LinkedHashMap<Integer, ConnectionMode>();
        static {
            for (ConnectionMode connectionMode : ConnectionMode.values()) {
                map.put(connectionMode.value, connectionMode);
            }
        }

        private int value;
        private ConnectionMode(int value) {
            this.value = value;
        }

        public static ConnectionMode valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Code 0 is NotApplicable rather than a missing value, so valueOf(0) returns a constant.
     */
    public enum CurrencyMode {
        @SerializedName("0") NotApplicable(0),
        @SerializedName("1") LowerCurrency(1),
        @SerializedName("2") HigherCurrency(2),
        @SerializedName("3") SupplierDefault(3);

        private static final Map<Integer, CurrencyMode> map = new LinkedHashMap<Integer, CurrencyMode>();
        static {
            for (CurrencyMode currencyMode : CurrencyMode.values()) {
                map.put(currencyMode.value, currencyMode);
            }
        }

        private int value;
        private CurrencyMode(int value) {
            this.value = value;
        }

        public static CurrencyMode valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has no stored code, so the SerializedName texts are the only mapping. The ordinals 0–5
     * happen to match them.
     */
    public enum DaysLeftIndicator {
        @SerializedName("0") Not_Applicable,
        @SerializedName("1") No_Data,
        @SerializedName("2") No_Money,
        @SerializedName("3") Less_Than_One_Day_Left,
        @SerializedName("4") Limited_Days_Left,
        @SerializedName("5") DaysLeft_Above_Limit;
    }

    /**
     * Internal has wire text "-1" but ordinal 0, so each constant's ordinal is one more than its
     * code. For example, Web has code 0 and ordinal 1, so ordinal() cannot stand in for the code.
     */
    public enum RequestSource {
        @SerializedName("-1") Internal,
        @SerializedName("0") Web,
        @SerializedName("1") BatchOperation,
        @SerializedName("2") Rnsp,
        @SerializedName("3") ConsumerMobileApp,
        @SerializedName("4") AutoWorkflows,
        @SerializedName("5") SupplierCRM,
        @SerializedName("6") PaymentGateway;
    }

    /**
     * Carries only the SerializedName codes 0 and 1; there is no numeric getter or lookup.
     */
    public enum RefundMoneyOperationType {
        @SerializedName("0") Decrypt_Code,
        @SerializedName("1") Settle_Account;
    }

    /**
     * Disconnect is 0 and Connect is 1, so a non-zero code other than 1 looks up to null rather
     * than meaning Connect.
     */
    public enum SupplyControlMode {
        @SerializedName("0") Disconnect(0),
        @SerializedName("1") Connect(1);

        private static final Map<Integer, SupplyControlMode> map = new LinkedHashMap<Integer, SupplyControlMode>();
        static {
            for (SupplyControlMode supplyControlMode : SupplyControlMode.values()) {
                map.put(supplyControlMode.value, supplyControlMode);
            }
        }

        private int value;
        private SupplyControlMode(int value) {
            this.value = value;
        }

        public static SupplyControlMode valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Shares the numeric layout of SupplyControlMode but is a separate type, so valueOf on one
     * enum never returns a constant of the other.
     */
    public enum SupplyControlOperationType {
        @SerializedName("0") ConnectDisconnect(0),
        @SerializedName("1") ForceConnect(1);

        private static final Map<Integer, SupplyControlOperationType> map = new LinkedHashMap<Integer, SupplyControlOperationType>();
        static {
            for (SupplyControlOperationType operationType : SupplyControlOperationType.values()) {
                map.put(operationType.value, operationType);
            }
        }

        private int value;
        private SupplyControlOperationType(int value) {
            this.value = value;
        }

        public static SupplyControlOperationType valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The value is final and has no reverse lookup map, so it converts only from constant to
     * number. The constant names are used as they stand.
     */
    public enum ResolutionInfo {
        @SerializedName("0") Resolution_IndividualParamete (0),
        @SerializedName("1") Resolution_GroupParameters (1);

        private final int value;

        /**
         * The constructor is package-private by syntax, but enum constructors are implicitly
         * private, so only the two constants above ever call it.
         */
        ResolutionInfo (final int newValue) {
            value = newValue;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Pairs each code with a display label, and toString returns that label instead of the
     * constant name.
     */
    public enum PushNotificationReasonType {
        @SerializedName("0") Default(0, "Notification"),
        @SerializedName("1") Vend(1, "Token"),
        @SerializedName("2") InstallationFinished_Prepay(2, "Initial Token"),
        @SerializedName("3") InstallationFinished(3, "Installation Finished"),
        @SerializedName("4") InstallationSMS(4, "Installation SMS");

        private static final Map<Integer, PushNotificationReasonType> map = new LinkedHashMap<Integer, PushNotificationReasonType>();
        static {
            for (PushNotificationReasonType type : PushNotificationReasonType.values()) {
                map.put(type.value, type);
            }
        }

        private int value;
        private String description;
        PushNotificationReasonType(int value, String description) {
            this.value = value;
            this.description = description;
        }

        /**
         * valueOf(2) returns InstallationFinished_Prepay; codes 5 and up return null.
         */
        public static PushNotificationReasonType valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }

        /**
         * name() still returns the constant name, but string concatenation and String.valueOf use
         * this label. Feeding toString output to Enum.valueOf(String) therefore throws
         * IllegalArgumentException, because "Initial Token" is not a constant name.
         */
        @Override
        @NonNull
        public String toString() {
            return description;
        }
    }

    /**
     * Holds only wire texts 0 and 1, with no numeric field.
     */
    public enum UtrnCodeType {
        @SerializedName("0") Vend,
        @SerializedName("1") Tariff;
    }

    /**
     * The codes 0–13 equal declaration order, with 0 meaning No_Utrn.
     */
    public enum TaskUtrnCodeType {
        @SerializedName("0") No_Utrn(0),
        @SerializedName("1") Vend_Utrn(1),
        @SerializedName("2") RetainCredit_Utrn(2),
        @SerializedName("3") SupplyControl_Utrn(3),
        @SerializedName("4") EngineeringControl_Utrn(4),
        @SerializedName("5") ResetTamper_Utrn(5),
        @SerializedName("6") ResetOverloadCounter_Utrn(6),
        @SerializedName("7") SwitchAutoDisconnect_Utrn(7),
        @SerializedName("8") LocalConfiguration_Utrn(8),
        @SerializedName("9") LocalConfigTimeSet_Utrn(9),
        @SerializedName("10") LocalConfigTestMode_Utrn(10),
        @SerializedName("11") LocalConfigTestSwitch_Utrn(11),
        @SerializedName("12") Decommissioning_Utrn(12),
        @SerializedName("13") Settlement_Utrn(13);

        private static final Map<Integer, TaskUtrnCodeType> map = new LinkedHashMap<Integer, TaskUtrnCodeType>();
        static {
            for (TaskUtrnCodeType type : TaskUtrnCodeType.values()) {
                map.put(type.value, type);
            }
        }

        private int value;
        TaskUtrnCodeType(int value) {
            this.value = value;
        }

        /**
         * valueOf(13) returns Settlement_Utrn; valueOf(14) returns null.
         */
        public static TaskUtrnCodeType valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The ordinals 0–2 match the wire texts, but no numeric lookup is provided.
     */
    public enum UtrnTransferStatus {
        @SerializedName("0") Pending,
        @SerializedName("1") Accepted,
        @SerializedName("2") Rejected;
    }

    /**
     * The codes occupy separate bands: -1, 1–37, 1000–1003 and 3001–3020. No constant has code 0.
     */
    public enum UtrnRejectionReason {
        @SerializedName("-1") Unknown(-1),
        @SerializedName("1") Authentication_Failure(1),
        @SerializedName("2") Duplicate_Non_Enggineering_Transaction(2),
        @SerializedName("3") Duplicate_Enggineering_Transaction(3),
        @SerializedName("4") Invalid_Parametric_Value(4),
        @SerializedName("5") Invalid_Tariff_Class(5),
        @SerializedName("6") Invalid_Tariff_Index(6),
        @SerializedName("7") Max_Credit_Limit_Exceeded(7),
        @SerializedName("8") Invalid_Transaction_Type(8),
        @SerializedName("9") Over_Debt(9),
        @SerializedName("10") Insufficient_Balance_For_Refund(10),
        @SerializedName("11") Transaction_Time_Seed_Is_Too_Old(11),
        @SerializedName("12") Transaction_Time_Seed_Is_Too_New(12),
        @SerializedName("13") Invalid_Supplier_Code(13),

        @SerializedName("14") Invalid_Meter_Mode(14),
        @SerializedName("15") Invalid_Change_Limits_And_Flags(15),
        @SerializedName("16") Invalid_Utility_Code(16),
        @SerializedName("17") Temporary_Disconnection(17),
        @SerializedName("18") Tariff_ID_Mismatch(18),
        @SerializedName("19") Insufficient_Tariff_Blocks(19),
        @SerializedName("20") Old_User(20),
        @SerializedName("21") Meter_is_Dormant(21),
        @SerializedName("22") Meter_Is_Already_In_Active_Connection(22),
        @SerializedName("23") Meter_Is_In_Bad_Time_State(23),
        @SerializedName("24") No_Table_In_Meter(24),
        @SerializedName("25") Wrong_Table_Switch(25),

        @SerializedName("26") Invalid_Initialize_Transaction(26),
        @SerializedName("27") Invalid_Switch_Connection(27),
        @SerializedName("28") Extension_Days_Mismatch(28),
        @SerializedName("29") Meter_Disconnected(29),
        @SerializedName("30") Invalid_Currency(30),
        @SerializedName("31") Remote_SOV_Relay_OPS_Crossed_Max_Limit(31),
        @SerializedName("32") Struct_Identifier_Mismatch(32),
        @SerializedName("33") Invalid_Clem_Name(33),
        @SerializedName("34") Invalid_Tariff_Active_TPR(34),
        @SerializedName("35") Amount_Less_Than_Min_Credit(35),
        @SerializedName("36") Remote_Conn_Disconnected_Wrong_Auth_Limit_Exceeded(36),
        @SerializedName("37") Invalid_SLAB_Reset(37),

        @SerializedName("1000") Invalid_UTRN(1000),
        @SerializedName("1001") Incomplete_Data_Entry(1001),
        @SerializedName("1002") Communication_Error(1002),
        @SerializedName("1003") Communication_Service_Error(1003),

        //Entry denied reasons
        @SerializedName("3001") Transaction_Out_Of_Window(3001),
        @SerializedName("3002") Invalid_Data_In_Configuration(3002),
        @SerializedName("3003") Duplicate_OR_Already_Processed(3003),
        @SerializedName("3004") Too_Old_IssuerID(3004),
        @SerializedName("3005") Information_Missing_In_Configuration(3005),
        @SerializedName("3006") Price_Information_Inconsistent_With_ActiveTariff(3006),
        @SerializedName("3007") Information_Already_Exists_In_Delayed_Configuration(3007),
        @SerializedName("3008") Incompatible_Meter_Mode(3008),
        @SerializedName("3009") Resource_Busy(3009),
        @SerializedName("3010") Invalid_MeterTime(3010),

        @SerializedName("3011") Midnight_Billing_Reference_Not_Allowed(3011),
        @SerializedName("3012") Currency_Code_Not_Allowed(3012),
        @SerializedName("3013") Invalid_Transaction_Class(3013),
        @SerializedName("3014") Max_Vend_Limit_Exceeded(3014),
        @SerializedName("3015") Invalid_Operation(3015),
        @SerializedName("3016") Insufficient_Balance_To_Subtract(3016),
        @SerializedName("3017") Invalid_Activation_Time(3017),
        @SerializedName("3018") Switch_Operation_Time_Occurring_In_Past(3018),

        @SerializedName("3019") Disconnection_Not_Allowed(3019),
        @SerializedName("3020") UTRN_Entry_Denied(3020);

        private static final Map<Integer, UtrnRejectionReason> map = new LinkedHashMap<Integer, UtrnRejectionReason>();
        static {
            for (UtrnRejectionReason reason : UtrnRejectionReason.values()) {
                map.put(reason.value, reason);
            }
        }

        private int value;
        private UtrnRejectionReason(int newValue) {
            value = newValue;
        }

        /**
         * Unknown is returned only for -1. A number outside the bands, such as 999 or 0, returns
         * null, not Unknown.
         */
        public static UtrnRejectionReason valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes follow a bit pattern in which 1 is electricity, 2 is gas and 4 is heat, and
     * combinations are sums. For example, 5 = 1 + 4 is Electricity_Heat and 7 is all three.
     */
    public enum SupportedSupply {
        @SerializedName("0") None(0),
        @SerializedName("1") Electricity_Only(1),
        @SerializedName("2") Gas_Only(2),
        @SerializedName("3") Electricity_Gas(3),
        @SerializedName("4") Heat_Only(4),
        @SerializedName("5") Electricity_Heat(5),
        @SerializedName("6") Gas_Heat(6),
        @SerializedName("7") Electricity_Gas_Heat(7);

        private static final Map<Integer, SupportedSupply> map = new LinkedHashMap<Integer, SupportedSupply>();
        static {
            for (SupportedSupply supply : SupportedSupply.values()) {
                map.put(supply.value, supply);
            }
        }

        private int value;
        private SupportedSupply(int newValue) {
            value = newValue;
        }

        /**
         * valueOf(6) returns Gas_Heat; anything outside 0–7 returns null.
         */
        public static SupportedSupply valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Uses a different numbering from SupportedSupply: Gas is 1 here but Gas_Only is 2 there, so
     * codes must not be passed between the two lookups.
     */
    public enum SupplyType {
        @SerializedName("0") Electricity(0), @SerializedName("1") Gas(1), @SerializedName("2") Heat(2);

        private static final Map<Integer, SupplyType> map = new LinkedHashMap<Integer, SupplyType>();
        static {
            for (SupplyType supplyType : SupplyType.values()) {
                map.put(supplyType.value, supplyType);
            }
        }

        private int value;
        private SupplyType(int newValue) {
            value = newValue;
        }

        public static SupplyType valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has no numeric field; the texts 0–2 match the ordinals only by declaration order.
     */
    public enum Priority {
        @SerializedName("0") Low,
        @SerializedName("1") High,
        @SerializedName("2") KeepAlive
    }

    /**
     * Status codes 0–4 exist only as SerializedName texts; Gson is the only path from a number to
     * a constant here.
     */
    public enum VendTransactionStatus {
        @SerializedName("0") Success,
        @SerializedName("1") PaymentConfirmationPending,
        @SerializedName("2") Success_PaymentConfirmed,
        @SerializedName("3") Cancelled,
        @SerializedName("4") Success_AutoRetry;
    }

    /**
     * The codes start at 1, so valueOf(0) returns null.
     */
    public enum ConsumerSlaveStatus {
        @SerializedName("1") Pending(1),
        @SerializedName("2") Success(2),
        @SerializedName("3") Cancelled(3);

        private static final Map<Integer, ConsumerSlaveStatus> map = new LinkedHashMap<Integer, ConsumerSlaveStatus>();
        static {
            for (ConsumerSlaveStatus status : ConsumerSlaveStatus.values()) {
                map.put(status.value, status);
            }
        }

        private int value;
        private ConsumerSlaveStatus(int newValue) {
            value = newValue;
        }

        /**
         * For example, valueOf(2) returns Success.
         */
        public static ConsumerSlaveStatus valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The wire texts 0–3 follow declaration order; there is no numeric getter.
     */
    public enum VendSource {
        @SerializedName("0") Web, @SerializedName("1") BatchVend, @SerializedName("2") RnspVend, @SerializedName("3") ConsumerMobileApp;
    }

    /**
     * Like VendSource, this has only SerializedName texts, with codes 0–2.
     */
    public enum VendType {
        @SerializedName("0") New_Vend, @SerializedName("1") Free_Vend_From_Credit, @SerializedName("2") Free_Vend;
    }

    /**
     * Success is declared first with code -1, and Draft sits apart at 100. Each constant also has
     * a label that toString returns. The map is keyed by Long because value is a long.
     */
    public enum JobWorkflowStatus {
        @SerializedName("-1") Success(-1, "Success"),
        @SerializedName("0") Pending(0, "Pending"),
        @SerializedName("1") InProcess(1, "In process"),
        @SerializedName("2") Erroneous(2, "Erroroneous"),
        @SerializedName("3") Submitted(3, "Submitted"),
        @SerializedName("4") Cancelled(4, "Cancelled"),
        @SerializedName("5") ManualFinished(5, "Manually finished"),

        @SerializedName("100") Draft(100, "Draft");

        private static final Map<Long, JobWorkflowStatus> map = new LinkedHashMap<Long, JobWorkflowStatus>();
        static {
            for (JobWorkflowStatus workflowStatus : JobWorkflowStatus.values()) {
                map.put(workflowStatus.value, workflowStatus);
            }
        }

        private long value;
        private String description;
        JobWorkflowStatus(long value, String description) {
            this.value = value;
            this.description = description;
        }

        /**
         * An int argument widens to long before boxing, so valueOf(100) finds Draft; valueOf(6)
         * returns null.
         */
        public static JobWorkflowStatus valueOf(long value) {
            return map.get(value);
        }

        public long getValue() {
            return value;
        }

        /**
         * Returns the label, for example "In process" for InProcess, so displayed text differs
         * from both the constant name and the code.
         */
        @Override
        @NonNull
        public String toString() {
            return description;
        }
    }

    /**
     * The constructor discards its argument, so codes 0–2 live only in the SerializedName texts.
     */
    public enum InstallationJobReason {
        @SerializedName("0") Fresh_Installation(0),
        @SerializedName("1") Error_Retry(1),
        @SerializedName("2") WanResume_AutoRetry(2);

        private InstallationJobReason(long i) {
        }
    }

    /**
     * The single constant's ordinal is 0, so the wire text "265" is the only place its code
     * exists; the constructor keeps nothing.
     */
    public enum SpecServiceType {
        @SerializedName("265") Spec_ModifyMobileAppInstallationJob(265);

        private SpecServiceType(int i) {
        }
    }

    /**
     * Like InstallationJobReason, this stores no code, so there is no getValue or reverse lookup.
     */
    public enum MeterRemovalReason {
        @SerializedName("0") Others(0),
        @SerializedName("1") ConnectionClose(1),
        @SerializedName("2") DefectiveMeter(2);

        private MeterRemovalReason(int i) {
        }
    }

    /**
     * Draft has code -1 and is declared first. Each constant also carries a label that toString
     * returns.
     */
    public enum MeterRemovalState {
        @SerializedName("-1") Draft(-1, "Draft"),
        @SerializedName("0") Pending(0, "Pending"),
        @SerializedName("1") Decommissioned(1, "Decommissioned"),
        @SerializedName("2") DecommissionFailed(2, "Decommission failed"),
        @SerializedName("3") SettlementFailed(3, "Settlement failed"),
        @SerializedName("4") SettlementPaymentPending(4, "Settlement payment pending"),
        @SerializedName("5") SettlementComplete(5, "Settlement complete"),
        @SerializedName("6") SettlementPending(6, "Settlement pending"),
        @SerializedName("7") Finished(7, "Finished"),
        @SerializedName("8") Cancelled(8, "Cancelled");

        /**
         * The diamond operator infers the same Integer-to-constant map used elsewhere here.
         */
        private static final Map<Integer, MeterRemovalState> map = new LinkedHashMap<>();
        static {
            for (MeterRemovalState status : MeterRemovalState.values()) {
                map.put(status.value, status);
            }
        }

        private int value;
        private String description;
        MeterRemovalState(int value, String description) {
            this.value = value;
            this.description = description;
        }

        /**
         * valueOf(-1) returns Draft and valueOf(8) returns Cancelled; 9 returns null.
         */
        public static MeterRemovalState valueOf(int value) {
            return map.get(value);
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the label, for example "Settlement payment pending", not the constant name.
         */
        @Override
        @NonNull
        public String toString() {
            return description;
        }
    }

    /**
     * The code is a boxed Integer, as in DeviceStatus, and 0 means OfflineMeter rather than no
     * status.
     */
    public enum WanStatus {
        @SerializedName("0") OfflineMeter(0),
        @SerializedName("1") WanAvailable(1),
        @SerializedName("2") NoWan(2);

        private static final Map<Integer, WanStatus> map = new LinkedHashMap<Integer, WanStatus>();
        static {
            for (WanStatus status : WanStatus.values()) {
                map.put(status.value, status);
            }
        }

        private Integer value;
        private WanStatus(Integer newValue) {
            value = newValue;
        }

        /**
         * A null argument returns null, and so does any number outside 0–2.
         */
        public static WanStatus valueOf(Integer value) {
            return map.get(value);
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * The texts 0–3 match the ordinals; there is no numeric field.
     */
    public enum TariffDefinitionStatus {
        @SerializedName("0") NoDefinition,
        @SerializedName("1") Draft,
        @SerializedName("2") Submitted,
        @SerializedName("3") Published;
    }

    /**
     * Codes 0–13 have SerializedName texts, but the last three constants have none. There is no
     * reverse lookup, so a number becomes a constant only through Gson, and only for 0–13.
     */
    public enum MobileAppVendJobState {
        @SerializedName("0") Rejected_InvalidRequest(0),
        @SerializedName("1") Rejected_UnknownTransaction(1),
        @SerializedName("2") Rejected_IncompleteTransactionExist(2),
        @SerializedName("3") Rejected_MeterReadingUnavailable(3),
        @SerializedName("4") Rejected_PaymentFailed(4),
        @SerializedName("5") Rejected_PaymentStatusUnknown(5),
        @SerializedName("6") RefundProcessed(6),
        @SerializedName("7") PaymentEnquiryInProcess(7),
        @SerializedName("8") DuplicateTransactionRequest(8),
        @SerializedName("9") TransactionTimeOut(9),
        @SerializedName("10") VendingInProcess(10),
        @SerializedName("11") TransactionIncomplete_VendingInProcess(11),
        @SerializedName("12") TransactionRequestFailed(12),
        @SerializedName("13") Success(13),

        /**
         * Without SerializedName, Gson reads and writes these three by constant name, for example
         * "PaymentRequestInitiated", even though getValue returns 100–102 for them.
         */
        PaymentRequestInitiated(100),
        VendRequestInitiated(101),
        PaymentCancelledByUser(102);

        private final int value;
        MobileAppVendJobState(int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The constants have no SerializedName and no number, so Gson and name() both use the names
     * exactly as declared, including lowercase.
     */
    public enum BuildFlavor {
        dev, demo, uat, production, mesvds
    }
}
