/*
 * Groups the app's enumerations, each tying a set of domain states to fixed integer or string
 * codes. Most enums keep their code in a final field set by the constructor and return it from
 * getValue. Several also fill a LinkedHashMap in a static block, keyed by that code, so a static
 * valueOf can turn a raw code back into a constant. The @SerializedName strings make Gson read and
 * write these constants as quoted digits rather than constant names. Lookups differ on unknown
 * input: some return null, one falls back to a default, one returns -1 or an empty string, and
 * others throw IllegalArgumentException.
 */
package com.zalberel.utility;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public class TelrarexEnums {

    // Enum: BuildFlavor - Represent application build types
    public enum BuildFlavor {
        dev,
        demo,
        uat,
        production,
        productionsugam,
        mesvds,
        mestvs
    }

    // Enum: AppUserType
    public enum AppUserType {
        Unknown(0),
        OfflineConsumer(1),
        RegisteredConsumer(2),
        Installer(3),
        SecondaryConsumer(4);

        /**
         * Unlike the other enums, this code is a long, so the reverse map is keyed by Long.
         */
        private final long value;
        /**
         * The map is declared before the static block, so it already exists when the block runs
         * after every constant has been built; moving the declaration below the block would leave
         * it null during filling.
         */
        private static final Map<Long, AppUserType> map = new LinkedHashMap<>();

        AppUserType(long value) {
            this.value = value;
        }

        static {
            for (AppUserType type : values()) {
                map.put(type.value, type);
            }
        }

        public long getValue() {
            return value;
        }

        /**
         * Overloads the built-in valueOf(String). An int argument widens to long and is boxed for
         * the map lookup: valueOf(3) gives Installer, while valueOf(7) has no key and returns
         * null.
         */
        public static AppUserType valueOf(long value) {
            return map.get(value);
        }
    }

    // Enum: PreferredLanguages
    public enum PreferredLanguages {
        English(0),
        Hindi(1);

        private final int value;

        PreferredLanguages(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Enum: EmailBill
    public enum EmailBill {
        No(0),
        Yes(1);

        private final int value;

        EmailBill(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // Enum : Bluetooth Protocol
    public enum BluetoothProtocol {
        /**
         * Gson uses this quoted string, not the constructor's int, for JSON. The two are kept
         * equal by hand, so changing one does not change the other.
         */
        @SerializedName("0")
        None(0),
        @SerializedName("1")
        Pact_Liberty150(1),
        @SerializedName("2")
        DLMS(2),
        @SerializedName("3")
        SMAP(3);

        /**
         * Reverse table from code to constant, filled once when the class loads and only read
         * after that.
         */
        private static final Map<Integer, BluetoothProtocol> map = new LinkedHashMap<>();

        static {
            for (BluetoothProtocol instance : BluetoothProtocol.values()) {
                map.put(instance.value, instance);
            }
        }

        private final int value;

        BluetoothProtocol(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any code with no constant, e.g. valueOf(9), so callers must check the
         * result before using it.
         */
        public static BluetoothProtocol valueOf(int instanceValue) {
            return map.get(instanceValue);
        }
    }


    // Enum : ConnectionMode

    public enum ConnectionMode {

        @SerializedName("0")
        Permanent(0),
        @SerializedName("1")
        Temporary(1);

        private static final Map<Integer, ConnectionMode> map = new LinkedHashMap<>();

        static {
            for (ConnectionMode instance : ConnectionMode.values()) {
                map.put(instance.value, instance);
            }
        }

        private final int value;

        ConnectionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same null-on-miss lookup as the other maps: valueOf(0) gives Permanent and valueOf(2)
         * gives null.
         */
        public static ConnectionMode valueOf(int instanceValue) {
            return map.get(instanceValue);
        }

    }

    // Enum : ConnectionStatus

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

        private static final Map<Integer, ConnectionStatus> map = new LinkedHashMap<>();

        static {
            for (ConnectionStatus instance : ConnectionStatus.values()) {
                map.put(instance.value, instance);
            }
        }

        private final int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 0 to 5 map to constants and any other code yields null.
         */
        public static ConnectionStatus valueOf(int instanceValue) {
            return map.get(instanceValue);
        }

    }

    // Enum : MeterProtocol

    public enum MeterProtocol {
        /**
         * Codes start at 1, so here the codes differ from ordinal(): Gen1Meter has code 1 but
         * ordinal 0.
         */
        @SerializedName("1")
        Gen1Meter(1),
        @SerializedName("2")
        Smets(2),
        @SerializedName("3")
        Gen2Meter(3),
        @SerializedName("4")
        Gen3Meter(4);

        private static final Map<Integer, MeterProtocol> map = new LinkedHashMap<>();

        static {
            for (MeterProtocol instance : MeterProtocol.values()) {
                map.put(instance.value, instance);
            }
        }

        private final int value;

        MeterProtocol(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MeterProtocol valueOf(int instanceValue) {
            return map.get(instanceValue);
        }

    }

    // Enum : Mobile OS Type

    public enum MobileOSType {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        Android(1),
        @SerializedName("2")
        IOS(2),
        @SerializedName("3")
        Windows(3);

        MobileOSType(int type) {

        }
    }

    // Enum : Priority

    public enum Priority {
        @SerializedName("0")
        Low,
        @SerializedName("1")
        High,
        @SerializedName("2")
        KeepAlive
    }

    // Enum : PushNotificationReasonType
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

        /**
         * The numeric code is what the map is keyed on. The description is only shown to the user
         * through toString.
         */
        private final int value;
        private final String description;
        private static final Map<Integer, PushNotificationReasonType> map = new LinkedHashMap<>();

        static {
            for (PushNotificationReasonType instance : PushNotificationReasonType.values()) {
                map.put(instance.value, instance);
            }
        }

        PushNotificationReasonType(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        /**
         * Because toString returns the description, logging or string joining shows text such as
         * "Token" for Vend. name() and Enum.valueOf(String) still use the constant name.
         */
        @NonNull
        @Override
        public String toString() {
            return description;
        }

        /**
         * valueOf(4) gives InstallationSMS, and codes outside 0 to 4 give null.
         */
        public static PushNotificationReasonType valueOf(int instanceValue) {
            return map.get(instanceValue);
        }

    }

    /**
     * The trailing comma after the last constant is legal Java and has no effect. JSON codes come
     * only from the annotations.
     */
    public enum RefundMoneyOperationType {

        @SerializedName("0")
        Decrypt_Code,
        @SerializedName("1")
        Settle_Account,

    }

    // Enum - PaymentType

    public enum PaymentType {

        Recharge(1),
        Bill(2),
        Debt(3);

        private final int value;

        PaymentType(int value) {
            this.value = value;
        }

        /**
         * A linear scan over the three constants. Any unmatched code falls back to Recharge, so
         * fromInt(0) and fromInt(1) both give Recharge and a caller cannot tell an unknown code
         * from a real one.
         */
        public static PaymentType fromInt(int value) {
            for (PaymentType type : PaymentType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return PaymentType.Recharge;
        }

        public int getValue() {
            return value;
        }
    }

    //Enum: BillUnit
    public enum BillUnit {
        kWh("kWh", 1),
        kW("kW", 2),
        kVAh("kVAh", 3),
        kVA("kVA", 4);

        private final String label;
        private final int value;

        BillUnit(String label, final int value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Returns null when no unit has the code, e.g. fromValue(5).
         */
        public static BillUnit fromValue(int value) {
            for (BillUnit unit : BillUnit.values()) {
                if (unit.value == value) {
                    return unit;
                }
            }

            return null;
        }

        /**
         * Compares against each label ignoring case, so "KWH" gives 1 and "kva" gives 4. A null
         * input or a text with no match, such as "kWhh", gives -1.
         */
        public static int getValueFromString(String billUnit) {
            if (billUnit != null) {
                BillUnit[] billUnits = BillUnit.values();
                for (BillUnit billUnitItem : billUnits) {
                    if (billUnitItem.getValueString().equalsIgnoreCase(billUnit)) {
                        return billUnitItem.value;
                    }
                }
            }
            return -1;
        }

        public int getValue() {
            return value;
        }

        /**
         * Instance form returns this unit's label. The static overload below finds the label from
         * a numeric code instead.
         */
        public String getValueString() {
            return label;
        }

        /**
         * Returns an empty string rather than null for an unknown code, e.g. getValueString(0), so
         * callers can show the result directly.
         */
        public static String getValueString(int value) {
            for (BillUnit unit : BillUnit.values()) {
                if (unit.value == value) {
                    return unit.label;
                }
            }

            return "";
        }
    }

    //Enum: ReadingType
    public enum ReadingType {
        /**
         * Codes do not follow declaration order: Initial is 1 and Final is 0, so ordinal() cannot
         * stand in for getValue().
         */
        Initial(1, "Initial"),
        Final(0, "Final");

        private final int value;
        private final String stringValue;

        ReadingType(int value, final String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        /**
         * Unlike the null-returning lookups, an unknown code such as 2 throws
         * IllegalArgumentException, with the bad value in the message.
         */
        public static ReadingType fromValue(int value) {
            for (ReadingType type : ReadingType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            throw new IllegalArgumentException("Invalid value for ReadingType: " + value);
        }

        public String getStringValue() {
            return stringValue;
        }

        public int getValue() {
            return value;
        }
    }

    // Enum Name - PaymentProcessStatus
    public enum PaymentProcessStatus {
        PaymentInitiated("PaymentInitiated"),
        PaymentReceived("PaymentReceived"),
        PaymentFailed("PaymentFailed"),
        GeneratingVend("GeneratingVend"),
        VendGenerationFailed("VendGenerationFailed"),
        VendGenerationSucessfully("VendGenerationSucessfully"),
        YourRefundRequestIsGenerated("YourRefundRequestIsGenerated"),
        PaymentProcessCompleted("PaymentProcessCompleted");

        /**
         * The stored text is set separately from the constant name. Renaming a constant therefore
         * leaves what getStringValue returns unchanged.
         */
        private final String stringValue;

        PaymentProcessStatus(String str) {
            stringValue = str;
        }

        public String getStringValue() {
            return stringValue;
        }
    }

    // Enum Name - PaymentStatus
    public enum PaymentStatus {
        /**
         * Codes run 1 to 4 in declaration order. There is no reverse lookup, so turning a raw code
         * back into a status has to be done elsewhere.
         */
        Initiated(1),
        Sucessful(2),
        Refunded(3),
        Failed(4);

        final private int intValue;

        PaymentStatus(int i) {
            intValue = i;
        }

        public int getValue() {
            return intValue;
        }
    }

    // Enum Name - PaymentGatewayType
    public enum PaymentGatewayType {
        /**
         * Each gateway has a numeric code (6 or 7) and a display string, both read through
         * separate getters.
         */
        CCAvenue(6, "CCAvenue"),
        Billdesk(7, "Billdesk");

        final private int intValue;
        final private String stringValue;

        PaymentGatewayType(int i, String str) {
            intValue = i;
            stringValue = str;
        }

        public String getStringValue() {
            return stringValue;
        }

        public int getValue() {
            return intValue;
        }
    }

    // Enum Name - DurationType
    public enum DurationType {
        DAILY(0),
        MONTHLY(1);

        private final int value;

        DurationType(int value) {
            this.value = value;
        }

        /**
         * Scans both constants. Any value other than 0 or 1 throws IllegalArgumentException
         * instead of returning a default.
         */
        public static DurationType fromValue(int value) {
            for (DurationType type : DurationType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Invalid duration value: " + value);
        }

        public int getValue() {
            return value;
        }
    }

    // SearchBy
    public enum SearchBy {
        /**
         * The codes are digit strings, not ints, and getStringValue returns them as they are, e.g.
         * "3" for MDMTransactionID.
         */
        ConsumerNumber("1"),
        MeterNumber("2"),
        MDMTransactionID("3"),
        PaymentGatewayRefNo("4"),
        BankRefNo("5");

        private final String stringValue;

        SearchBy(final String stringValue) {
            this.stringValue = stringValue;
        }

        public String getStringValue() {
            return stringValue;
        }
    }

    /**
     * Codes 1 to 4 follow declaration order, and there is no lookup from code back to constant.
     */
    public enum RechargeStatus {
        Pending(1),
        Successful(2),
        Failed(3),
        Refund_Initiated(4);

        final private int intValue;

        RechargeStatus(int i) {
            this.intValue = i;
        }

        public int getValue() {
            return this.intValue;
        }
    }

    public enum MeterType {
        Prepayment(0),
        Credit(1);

        private final int value;

        MeterType(int i) {
            this.value = i;
        }

        /**
         * fromValue(0) gives Prepayment and fromValue(1) gives Credit. Any other value throws
         * IllegalArgumentException.
         */
        public static MeterType fromValue(int value) {
            for (MeterType type : MeterType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Invalid MeterType value: " + value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum to represent the biometric authentication status.
     */
    public enum BiometricStatus {
        NONE(0),
        HAS_BIOMETRIC(1),
        NO_BIOMETRIC_HARDWARE(2),
        BIOMETRIC_HW_UNAVAILABLE(3),
        BIOMETRIC_NOT_ENROLLED(4);

        /**
         * Codes 0 to 4 follow declaration order. Only the forward getter exists, so there is no
         * lookup from code back to status.
         */
        private final int value;

        BiometricStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
