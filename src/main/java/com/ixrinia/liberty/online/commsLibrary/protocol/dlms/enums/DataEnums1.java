/*
 * Groups small enums that pair each constant with a fixed byte or int code. In every nested enum,
 * the constructor stores the code and registers the constant in that enum's own HashMap. forValue
 * reads that map to turn a code back into a constant, and getValue gives the code in the other
 * direction. Calling forValue first triggers class initialization, which builds every constant, so
 * the map is complete before the lookup runs. Enums annotated with SerializedName are written and
 * read by Gson as the decimal code string; the others go through Gson by constant name.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Each nested enum keeps its wire code and a reverse map filled by its constructors. forValue
 * returns null for a code that is not declared. A repeated code would leave only the later
 * constant in the map.
 */
public class DataEnums1 {

    /**
     * Address configuration codes 0x00 to 0x03.
     */
    public enum ConfigurationMode {
        /**
         * Auto is 0x00, so forValue((byte) 0) returns Auto; a zero byte maps to a constant, not to
         * null.
         */
        Auto((byte) 0x00),
        DHCPv6((byte) 0x01),
        Manual((byte) 0x02),
        ND((byte) 0x03);


        /**
         * Byte.SIZE is 8, the bit width of the stored code.
         */
        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        ConfigurationMode(byte byteValue) {
            this.byteValue = byteValue;
            // Registers this constant under its code. The map is reached through getMappings
            // because an enum constructor may not read a non-constant static field directly.
            getMappings().put(byteValue, this);
        }

        /**
         * No initializer here: constants are constructed before static field initializers run.
         * getMappings therefore creates the map lazily, and an initializer would drop the entries
         * already put.
         */
        private static HashMap<Byte, ConfigurationMode> mappings;

        /**
         * The first caller is the first constant's constructor, during class initialization, which
         * the JVM runs once per class under its own lock. Later calls only read.
         */
        private static HashMap<Byte, ConfigurationMode> getMappings() {
            // The first, unlocked check lets later calls return the existing map without taking
            // the class lock. The second check, inside the lock, stops a new HashMap from
            // replacing one that another thread created between the two checks.
            if (mappings == null) {
                synchronized (ConfigurationMode.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, ConfigurationMode>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Null for codes above 0x03 or any negative byte.
         */
        public static ConfigurationMode forValue(byte value) {
            // The byte is boxed to a Byte key, and Byte.equals compares by value, so any byte
            // equal to a stored code finds its constant.
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    /**
     * Baud rates are stored as one-byte indexes, not as the rate itself: B9600 is code 0x05, so
     * getValue() on it returns 5, not 9600.
     */
    public enum CommsBaud {
        /**
         * B300 is code 0x00, so a zero byte decodes to the lowest rate rather than to null.
         */
        B300((byte) 0x00),
        B600((byte) 0x01),
        B1200((byte) 0x02),
        B2400((byte) 0x03),
        B4800((byte) 0x04),
        B9600((byte) 0x05),
        B19200((byte) 0x06),
        B38400((byte) 0x07),
        B57600((byte) 0x08),
        /**
         * Codes run without gaps, so B115200 is 0x09 and forValue((byte) 0x0A) returns null.
         */
        B115200((byte) 0x09);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        CommsBaud(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        /**
         * This map is filled only by the constructors; the lookup methods never remove or replace
         * entries afterwards.
         */
        private static HashMap<Byte, CommsBaud> mappings;

        private static HashMap<Byte, CommsBaud> getMappings() {
            if (mappings == null) {
                synchronized (CommsBaud.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, CommsBaud>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue((byte) 0x03) returns B2400. The argument is the index code: a rate such as 9600
         * cast to byte wraps to -128 and returns null.
         */
        public static CommsBaud forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * Three counter kinds, with codes 0x00, 0x02 and 0x03; the size, map and lookup members follow
     * the same pattern as ConfigurationMode.
     */
    public enum CounterType {
        MeterModeChangeCounter((byte) 0x00),
        /**
         * No constant uses 0x01; forValue((byte) 1) returns null.
         */
        PaymentModeChangeCounter((byte) 0x02),
        PrepaymentParameterTransactionCounter((byte) 0x03);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        CounterType(byte byteValue) {
            this.byteValue = byteValue;
            // The constructors register codes 0x00, 0x02 and 0x03 in turn, and nothing is put for
            // 0x01.
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, CounterType> mappings;

        private static HashMap<Byte, CounterType> getMappings() {
            if (mappings == null) {
                synchronized (CounterType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, CounterType>();
                    }
                }
            }
            return mappings;
        }

        public static CounterType forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    /**
     * Account states as one byte; forValue returns null above 0x03.
     */
    public enum AccountState {
        FullMoney((byte) 0x00),
        LowMoney((byte) 0x01),
        NoMoney((byte) 0x02),
        EmergencyCredit((byte) 0x03);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        AccountState(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, AccountState> mappings;

        private static HashMap<Byte, AccountState> getMappings() {
            if (mappings == null) {
                synchronized (AccountState.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, AccountState>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue((byte) 0x02) returns NoMoney, and forValue((byte) 0x04) returns null.
         */
        public static AccountState forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }

    /**
     * The byte codes 0x0C, 0x2C and 0x2D equal 12, 44 and 45, the numbers in the Gson names, so
     * JSON and forValue use the same numbering.
     */
    public enum AuxiliaryAccountingEnergyConsumptionUnit {
        /**
         * Gson writes AuxiliaryActiveForwardTotal as "12" and reads "12" back to it. The string is
         * matched as text, so "012" would not match this constant.
         */
        @SerializedName("12")
        AuxiliaryActiveForwardTotal((byte) 0x0C),
        @SerializedName("44")
        AuxiliaryApparentForwardedLagLeadTotal((byte) 0x2C),
        @SerializedName("45")
        AuxiliaryApparentForwardedLagOnlyTotal((byte) 0x2D);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        AuxiliaryAccountingEnergyConsumptionUnit(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, AuxiliaryAccountingEnergyConsumptionUnit> mappings;

        private static HashMap<Byte, AuxiliaryAccountingEnergyConsumptionUnit> getMappings() {
            if (mappings == null) {
                synchronized (AuxiliaryAccountingEnergyConsumptionUnit.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, AuxiliaryAccountingEnergyConsumptionUnit>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue((byte) 0x2C) returns AuxiliaryApparentForwardedLagLeadTotal. Gson looks
         * constants up by the annotated string instead and does not use this map.
         */
        public static AuxiliaryAccountingEnergyConsumptionUnit forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    public enum PhysicalUnits {
        /**
         * Single code 35; forValue returns null for every other unit byte.
         */
        Voltage((byte)35);

        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        /**
         * With one constant, the constructor runs once: it creates the map on that call and puts
         * 35.
         */
        PhysicalUnits(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, PhysicalUnits> mappings;

        private static HashMap<Byte, PhysicalUnits> getMappings() {
            if (mappings == null) {
                synchronized (PhysicalUnits.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, PhysicalUnits>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue((byte) 35) returns Voltage; forValue((byte) 0x23) is the same call, because
         * 0x23 is 35.
         */
        public static PhysicalUnits forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    public enum AccountingEnergyConsumptionUnit {
        /**
         * Gson names are the decimal codes: 0x01 is "1", 0x2A is "42", 0x34 is "52", 0x36 is "54".
         * Changing a byte without its name makes JSON and forValue disagree.
         */
        @SerializedName("1")
        ActiveImportTotal((byte) 0x01),
        @SerializedName("3")
        ActiveForwardTotal((byte) 0x03),
        @SerializedName("42")
        Apparentforwardedlagleadtotal((byte) 0x2A),

        /**
         * 0x2B is 43, which matches its Gson name. The codes are not contiguous, so
         * forValue((byte) 0x04) returns null.
         */
        @SerializedName("43")
        Apparentforwardedlagonlytotal((byte) 0x2B),
        @SerializedName("52")
        Apparentlagleadwhileactiveimporttotal((byte) 0x34),
        @SerializedName("54")
        Apparentlagonlywhileactiveimporttotal((byte) 0x36);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        AccountingEnergyConsumptionUnit(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, AccountingEnergyConsumptionUnit> mappings;

        /**
         * After class setup, mappings is non-null, so every call returns at the first test without
         * locking.
         */
        private static HashMap<Byte, AccountingEnergyConsumptionUnit> getMappings() {
            if (mappings == null) {
                synchronized (AccountingEnergyConsumptionUnit.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, AccountingEnergyConsumptionUnit>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Every code from 0x01 up to 0x36 fits in a signed byte, so each can be passed as a byte
         * without wrapping to a negative value.
         */
        public static AccountingEnergyConsumptionUnit forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    public enum PaymentModeGenralInfo
    {
        /**
         * Here prepayment is 0 and credit 1, the reverse of PaymentMode below, so values cannot be
         * passed between the two enums unchanged.
         */
        @SerializedName("0")
        PrepaymentMode((byte) 0),
        @SerializedName("1")
        CreditMode((byte) 1),
        /**
         * Code 2 has no counterpart in PaymentMode, whose codes stop at 1.
         */
        @SerializedName("2")
        CreditModeWithAccountStatement((byte) 2);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        PaymentModeGenralInfo(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, PaymentModeGenralInfo> mappings;

        private static HashMap<Byte, PaymentModeGenralInfo> getMappings() {
            if (mappings == null) {
                synchronized (PaymentModeGenralInfo.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, PaymentModeGenralInfo>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue((byte) 1) returns CreditMode here, while PaymentMode.forValue(1) returns
         * prepayment_mode.
         */
        public static PaymentModeGenralInfo forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    public enum SupplySource {
        /**
         * The Gson name is the byte code in decimal, so JSON carries "0" or "1" rather than Mains
         * or DG.
         */
        @SerializedName("0")
        Mains((byte) 0),
        @SerializedName("1")
        DG((byte) 1);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        SupplySource(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, SupplySource> mappings;

        private static HashMap<Byte, SupplySource> getMappings() {
            if (mappings == null) {
                synchronized (SupplySource.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, SupplySource>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue((byte) 0) returns Mains and forValue((byte) 1) returns DG; any other byte
         * returns null.
         */
        public static SupplySource forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    public enum TariffType {
        /**
         * JSON carries "0" or "1", not Tou or Block; forValue takes the same number as a byte.
         */
        @SerializedName("0")
        Tou((byte) 0),
        /**
         * Block is 1, so Gson reading "1" and forValue((byte) 1) both give Block.
         */
        @SerializedName("1")
        Block((byte) 1);


        public static final int SIZE = java.lang.Byte.SIZE;
        private byte byteValue;

        TariffType(byte byteValue) {
            this.byteValue = byteValue;
            getMappings().put(byteValue, this);
        }

        private static HashMap<Byte, TariffType> mappings;

        private static HashMap<Byte, TariffType> getMappings() {
            if (mappings == null) {
                synchronized (TariffType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, TariffType>();
                    }
                }
            }
            return mappings;
        }

        /**
         * This lookup is keyed by Byte, so a caller holding the Gson string must parse it to a
         * number first.
         */
        public static TariffType forValue(byte value) {
            return getMappings().get(value);
        }

        public byte getValue() {
            return byteValue;
        }
    }
    /**
     * Unlike the byte-coded enums above, this one keys its map by Integer and forValue takes an
     * int. A byte argument widens to int, so forValue((byte) 5) still returns utrn_history.
     */
    public enum AttrMeterDataClass {
        /**
         * Codes run 1 to 16 with no gaps, so forValue(0) and forValue(17) return null.
         */
        logical_name(1),
        general_information(2),
        electrical_parameters(3),
        account_information(4),
        utrn_history(5),
        /**
         * Code 6 is here, while DLMSReadType lists SwitchSupplyInformation after
         * MeterGeneratedUTRN, so the codes in this enum do not follow that enum's order.
         */
        supply_switch_information(6),
        meter_generated_utrn(7),
        han_diagnostic_information(8),
        account_balance(9),
        outstanding_debt(10),
        accounting_energy_consumption_data(11),
        cost_of_consumption_information(12),
        manufacturing_serial_number(13),
        counter_information(14),
        auxiliary_accounting_energy_consumption_data(15),
        auxiliary_cost_of_consumption_information(16);
        /**
         * Bit width of the int code: Integer.SIZE is 32.
         */
        public static final int SIZE = java.lang.Integer.SIZE;
        private int intValue;

        /**
         * This constructor runs once per constant, in declaration order, while the class
         * initializes, so the map holds 16 entries afterwards.
         */
        AttrMeterDataClass(int intValue) {
            this.intValue = intValue;
            getMappings().put(intValue, this);
        }

        private static HashMap<Integer, AttrMeterDataClass> mappings;

        private static HashMap<Integer, AttrMeterDataClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrMeterDataClass.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Integer, AttrMeterDataClass>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Boxed Integer keys are compared with equals, so forValue(16) returns
         * auxiliary_cost_of_consumption_information whichever Integer object the argument boxes
         * to.
         */
        public static AttrMeterDataClass forValue(int value) {
            return getMappings().get(value);
        }

        public int getValue() {
            return intValue;
        }
    }
    public enum PaymentMode {
        /**
         * Credit is 0 and prepayment 1 here; PaymentModeGenralInfo uses the opposite codes.
         */
        credit_mode(0),
        prepayment_mode(1);

        public static final int SIZE = java.lang.Integer.SIZE;
        private int intValue;

        PaymentMode(int intValue) {
            this.intValue = intValue;
            getMappings().put(intValue, this);
        }

        private static HashMap<Integer, PaymentMode> mappings;

        private static HashMap<Integer, PaymentMode> getMappings() {
            if (mappings == null) {
                synchronized (PaymentMode.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Integer, PaymentMode>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue(0) returns credit_mode and forValue(1) returns prepayment_mode; a
         * PaymentModeGenralInfo code of 2 finds nothing here.
         */
        public static PaymentMode forValue(int value) {
            return getMappings().get(value);
        }

        public int getValue() {
            return intValue;
        }
    }
    public enum AccountStatus {
        /**
         * Codes start at 1; forValue(0) returns null.
         */
        inactive(1),
        active(2),
        closed(3);

        /**
         * Integer.SIZE is 32, the bit width of the int code, although the codes used here are only
         * 1 to 3.
         */
        public static final int SIZE = java.lang.Integer.SIZE;
        private int intValue;

        AccountStatus(int intValue) {
            this.intValue = intValue;
            getMappings().put(intValue, this);
        }

        private static HashMap<Integer, AccountStatus> mappings;

        private static HashMap<Integer, AccountStatus> getMappings() {
            if (mappings == null) {
                synchronized (AccountStatus.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Integer, AccountStatus>();
                    }
                }
            }
            return mappings;
        }

        /**
         * forValue(3) returns closed and forValue(4) returns null. No range check is made before
         * the lookup, so any int is accepted.
         */
        public static AccountStatus forValue(int value) {
            return getMappings().get(value);
        }

        /**
         * Returns the stored code, so AccountStatus.forValue(active.getValue()) gives back active.
         * The same round trip holds in each nested enum, because codes are unique within each one.
         */
        public int getValue() {
            return intValue;
        }
    }
}
