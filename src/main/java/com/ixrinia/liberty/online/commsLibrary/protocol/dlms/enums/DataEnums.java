/*
 * Defines the code tables the protocol layer uses to turn bytes, shorts and ints into named
 * constants and back. All but two of the nested enums follow one pattern. Each constant's
 * constructor stores its code and registers the constant in a per-enum HashMap, which getMappings
 * creates on demand. getValue then returns the code, and forValue turns a code back into a
 * constant or null. AcknowledgeEventStatus and TokenTransactionStatusCode instead fill a
 * LinkedHashMap in a static block after the constants, expose the lookup as valueOf(int), and
 * return a description from toString. Several enums also carry Gson SerializedName strings, which
 * affect only JSON and are separate from the codes forValue reads.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the enums for this protocol package. Each enum maps a constant to a fixed numeric code
 * through getValue, and back through forValue or valueOf(int).
 */
public class DataEnums {
    /**
     * The codes are explicit, so reordering the constants changes neither getValue nor forValue;
     * only the number in parentheses does.
     */
    public enum SelectivityType
    {
        /**
         * None has code 0, so forValue(0) resolves to None. Every map value is a constant put
         * there by a constructor, so a null from forValue can only mean the code was never
         * declared.
         */
        None(0),
        RangeWise(1),
        EntryWise(2);
        /**
         * Bit width of the code's Java type: 32 here, 8 in the byte-coded enums and 16 in ClassId.
         */
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * Assigned once in the constructor and never changed inside this enum, so getValue returns
         * the same code for the whole run, for example 1 for RangeWise.
         */
        private int intValue;
        /**
         * Static and shared by the three constants. It is still null when None's constructor first
         * calls getMappings, which is why that method creates it on demand instead of relying on a
         * field initializer.
         */
        private static java.util.HashMap<Integer, SelectivityType> mappings;
        /**
         * Enum constants are constructed before any other static initializer of the enum runs, so
         * a field initializer on mappings would replace the map after the constructors had filled
         * it. Creating the map on first call, from inside the first constructor, keeps every
         * registration.
         */
        private static java.util.HashMap<Integer, SelectivityType> getMappings() {
            // Once class initialization has finished the field is set, so from then on this check
            // is false and the method returns the map without taking the lock.
            if (mappings == null) {
                synchronized (SelectivityType.class) {
                    // Checked again under the lock so that, if two calls ever pass the outer check
                    // together, the second does not replace a map the first has already begun
                    // filling.
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, SelectivityType>();
                    }
                }
            }
            // The live map is returned, not a copy: constructors add to it and forValue reads from
            // it.
            return mappings;
        }

        /**
         * Runs once per constant during class initialization and registers the constant under its
         * code. A second constant with the same code would silently replace the first, so codes
         * must stay unique.
         */
        SelectivityType(int value) {
            // The code is stored before registering, so the constant already carries its code when
            // it enters the map.
            intValue = value;
            // After None, RangeWise and EntryWise have run, the map holds keys 0, 1 and 2, each
            // pointing at its constant.
            getMappings().put(value, this);
        }

        /**
         * Returns the stored code, not ordinal(). Here the two agree, EntryWise giving 2 either
         * way, but only the stored code is tied to forValue.
         */
        public int getValue() {
            return intValue;
        }

        /**
         * Returns null for any code not declared above, for example forValue(3). Callers must
         * check before dereferencing.
         */
        public static SelectivityType forValue(int value) {
            // The int is boxed to Integer, and HashMap matches keys by equals, so forValue(2)
            // finds EntryWise whichever Integer instance made the key.
            return getMappings().get(value);
        }
    }

    /**
     * Byte-coded, so forValue takes a byte. Codes 0 to 2 are declared, and any other byte gives
     * null.
     */
    public enum Currency_Unit
    {
        /**
         * Each code is cast because the constructor takes a byte, and Java does not narrow int
         * literals passed as arguments. Callers face the same rule: forValue(1) does not compile,
         * and forValue((byte) 1) must be used.
         */
        Time((byte) 0x0),
        Energy((byte) 0x1),
        Monetary((byte) 0x2);

        /**
         * 8, the width of the byte code.
         */
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, one of 0, 1 or 2 for this enum.
         */
        private byte byteValue;
        /**
         * Starts null and is created by getMappings on the first constructor call, for the reason
         * given on SelectivityType.
         */
        private static java.util.HashMap<Byte, Currency_Unit> mappings;
        /**
         * Same on-demand creation as in SelectivityType but keyed by Byte, so Time, Energy and
         * Monetary all register in one map during class initialization.
         */
        private static java.util.HashMap<Byte, Currency_Unit> getMappings() {
            if (mappings == null) {
                synchronized (Currency_Unit.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, Currency_Unit>();
                    }
                }
            }
            return mappings;
        }

        Currency_Unit(byte value) {
            byteValue = value;
            // Boxing goes through Byte.valueOf and keys compare by value, so a later
            // forValue((byte) 2) finds Monetary.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static Currency_Unit forValue(byte value) {
            // Negative bytes count as undeclared too, so forValue((byte) 0xFF), which is -1,
            // returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes are not contiguous: 0x10, 0x18, 0x1E and 0x1F, then steps of 0x10 up to 0x60. Any
     * other code, such as 0x11, gives null from forValue.
     */
    public enum ClientId
    {
        /**
         * 0x10 is 16, so forValue(16) and forValue(0x10) both return First_Level.
         */
        First_Level(0x10),
        First_A_Level(0x18),
        /**
         * 0x1E, 0x1F and 0x20 (30, 31 and 32) are the only consecutive codes here. The other steps
         * are 8, then 6, then 16 each from 0x20 up to 0x60.
         */
        First_E_Level(0x1E),
        First_F_Level(0x1F),
        Second_Level(0x20),
        Third_Level(0x30),
        Fourth_Level(0x40),
        Fifth_Level(0x50),
        /**
         * 0x60 is 96, the largest code, so forValue(0x70) returns null.
         */
        Sixth_Level(0x60);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, so getValue on Sixth_Level returns 96.
         */
        private int intValue;
        private static java.util.HashMap<Integer, ClientId> mappings;
        private static java.util.HashMap<Integer, ClientId> getMappings() {
            if (mappings == null) {
                synchronized (ClientId.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, ClientId>();
                    }
                }
            }
            return mappings;
        }

        ClientId(int value) {
            // Stored before the put, so the registered constant already carries its code.
            intValue = value;
            // Nine constants make nine puts, one per distinct code, leaving nine keys in the map.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        /**
         * Looks up by exact code. For example, forValue(0x18) is First_A_Level and forValue(0x19)
         * is null.
         */
        public static ClientId forValue(int value) {
            return getMappings().get(value);
        }
    }

    /**
     * Mixes hex and decimal literals, but the codes run 1 to 4 with no gap. forValue(0) returns
     * null.
     */
    public enum AppContxt
    {
        /**
         * The literal's base does not matter: 0x1 and 1 are the same int key, so mixing hex and
         * decimal cannot create two entries for one code.
         */
        LN_no_ciphering(0x1),
        SN_no_ciphering(0x2),
        LN_ciphering(3),
        SN_ciphering(4);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, so getValue on SN_ciphering returns 4.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AppContxt> mappings;
        private static java.util.HashMap<Integer, AppContxt> getMappings() {
            if (mappings == null) {
                synchronized (AppContxt.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AppContxt>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Runs once per constant during class initialization, in declaration order from
         * LN_no_ciphering to SN_ciphering.
         */
        AppContxt(int value) {
            intValue = value;
            // Goes through getMappings rather than the field, which is still null when
            // LN_no_ciphering is built.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AppContxt forValue(int value) {
            // For example, forValue(3) returns LN_ciphering and forValue(5) returns null, so
            // callers must check the result.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 7 are consecutive, and forValue returns null for 8 and above.
     */
    public enum AuthMechId
    {
        /**
         * Code 0 is a declared constant here, so forValue(0) returns Lowest_Level rather than
         * null.
         */
        Lowest_Level(0),
        Low_Level(1),
        High_Level(2),
        High_Level_MD5(3),
        High_Level_SHA1(4),
        High_Level_GMAC(5),
        High_Level_SHA256(6),
        /**
         * Code 7 is the highest. The eight codes equal the ordinals, but lookups use only the
         * stored code, so inserting a constant in the middle would not shift any existing code.
         */
        High_Level_ECDSA(7);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code in parentheses, for example 5 for High_Level_GMAC.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AuthMechId> mappings;
        private static java.util.HashMap<Integer, AuthMechId> getMappings() {
            if (mappings == null) {
                synchronized (AuthMechId.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AuthMechId>();
                    }
                }
            }
            return mappings;
        }

        AuthMechId(int value) {
            intValue = value;
            // Each of the eight constructors adds one key. A new constant that reused any of 0 to
            // 7 would take that key over.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AuthMechId forValue(int value) {
            // forValue(5) returns High_Level_GMAC, and forValue(-1) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 3 match the declaration order today. Lookups still rely only on the explicit
     * codes.
     */
    public enum ConnectionTypeDetailed
    {
        /**
         * OnDemandSerial has code 0, so an int left at its default of 0 maps to this constant
         * rather than to null.
         */
        OnDemandSerial(0),
        OnDemandTcp(1),
        TcpListener(2),
        UdpListener(3);

        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code in parentheses, so getValue on UdpListener returns 3.
         */
        private int intValue;
        private static java.util.HashMap<Integer, ConnectionTypeDetailed> mappings;
        private static java.util.HashMap<Integer, ConnectionTypeDetailed> getMappings() {
            if (mappings == null) {
                synchronized (ConnectionTypeDetailed.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, ConnectionTypeDetailed>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Runs once per constant during class initialization, four times in all.
         */
        ConnectionTypeDetailed(int value) {
            intValue = value;
            // The constants enter the map under keys 0 to 3. A duplicate code would leave only the
            // later constant reachable.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static ConnectionTypeDetailed forValue(int value) {
            // forValue(2) returns TcpListener, and forValue(4) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Short-coded, with codes spread out between 1 and 28672. forValue resolves only the listed
     * codes.
     */
    public enum ClassId
    {
        /**
         * The (short) casts are required because the constructor takes a short and int literals
         * are not narrowed when passed as arguments.
         */
        Data_class((short) 0x1),
        Reg_class((short) 0x3),
        Ext_reg_class((short) 0x4),
        Profile_class((short) 0x7),
        Clock_class((short) 0x8),
        ScriptTable_class((short) 0x9),
        /**
         * 0xB is 11. The codes so far are 1, 3, 4, 7, 8, 9 and 11, so forValue((short) 2) and
         * forValue((short) 5) return null.
         */
        Special_Days_class((short) 0xB),

        /**
         * 0x000F is 15, between Special_Days_class at 11 and ImageTransfer at 18.
         */
        Association_LN((short) 0x000F),
        ImageTransfer((short) 18),
        Activity_Calender_class((short) 20),
        Single_Action_Schedule((short) 22),

        /**
         * From here the codes are written in decimal: 23, then 40, 41, 42 and 48.
         */
        Hdlc_setup_class((short) 23),
        Push_setup_class((short) 40),
        TCP_UDP_Setup((short) 41),
        IPv4_Setup((short) 42),
        IPv6_Setup((short) 48),

        Security_setup_class((short) 64),
        DisconnectControl((short) 70),
        Limiter((short) 71),

        /**
         * 0x006F is 111 and the next three are 112, 113 and 115, so forValue((short) 114) returns
         * null.
         */
        Account((short) 0x006F),
        Credit((short) 0x0070),
        Charge((short) 0x0071),
        TokenGateway((short) 0x0073),

        /**
         * 28672 is 0x7000. It is still below Short.MAX_VALUE (32767), so the cast keeps it
         * positive.
         */
        MeterData_class((short) 28672);
        /**
         * This is the only enum in the class keyed by short.
         */
        public static final int SIZE = java.lang.Short.SIZE;

        /**
         * The short code, so getValue on MeterData_class returns 28672, and widening it to int
         * keeps that value.
         */
        private short shortValue;
        private static java.util.HashMap<Short, ClassId> mappings;
        /**
         * Keys are boxed Shorts. The twenty-four constants register under twenty-four distinct
         * codes, so none replaces another.
         */
        private static java.util.HashMap<Short, ClassId> getMappings() {
            if (mappings == null) {
                synchronized (ClassId.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Short, ClassId>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Registers under the short code. Codes written in hex and in decimal, such as 0x000F and
         * 18, share one key space.
         */
        ClassId(short value) {
            shortValue = value;
            getMappings().put(value, this);
        }

        public short getValue() {
            // Returns the short code, and passing it straight back to forValue finds the same
            // constant.
            return shortValue;
        }

        /**
         * The key is a boxed Short, so an int code must be narrowed first, for example
         * forValue((short) 28672). Undeclared codes such as 2 return null.
         */
        public static ClassId forValue(short value) {
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0 to 2. forValue of any other byte returns null.
     */
    public enum SwitchIdentifier
    {
        /**
         * MainSupplySwitch takes code 0, so forValue((byte) 0) returns it rather than null.
         */
        MainSupplySwitch((byte) 0x0),
        AuxiliarySupplySwitch1((byte) 0x1),
        AuxiliarySupplySwitch2((byte) 0x2);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, one of 0, 1 or 2.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, SwitchIdentifier> mappings;
        private static java.util.HashMap<Byte, SwitchIdentifier> getMappings() {
            if (mappings == null) {
                synchronized (SwitchIdentifier.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SwitchIdentifier>();
                    }
                }
            }
            return mappings;
        }

        SwitchIdentifier(byte value) {
            byteValue = value;
            // Three puts during class initialization, under keys 0 to 2.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static SwitchIdentifier forValue(byte value) {
            // forValue((byte) 1) returns AuxiliarySupplySwitch1, and negative bytes return null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0 to 2. forValue of any other byte returns null.
     */
    public enum OriginatorIdentifer
    {
        /**
         * Codes follow declaration order here: MeterKeypad 0, MobileApplication 1,
         * InHomeDisplayUnit 2.
         */
        MeterKeypad((byte) 0x0),
        MobileApplication((byte) 0x1),
        InHomeDisplayUnit((byte) 0x2);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code given in parentheses.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, OriginatorIdentifer> mappings;
        private static java.util.HashMap<Byte, OriginatorIdentifer> getMappings() {
            if (mappings == null) {
                synchronized (OriginatorIdentifer.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, OriginatorIdentifer>();
                    }
                }
            }
            return mappings;
        }

        OriginatorIdentifer(byte value) {
            byteValue = value;
            // Registers under the byte key. The three codes are distinct, so each constant stays
            // reachable.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static OriginatorIdentifer forValue(byte value) {
            // forValue((byte) 2) returns InHomeDisplayUnit.
            return getMappings().get(value);
        }
    }

    /**
     * Each constant carries both a byte code for getValue and forValue and a JSON name for Gson.
     * The two are kept equal here.
     */
    public enum SwitchStatus
    {
        /**
         * Gson reads the JSON string "0" into this constant, while a decoded byte reaches it
         * through forValue((byte) 0). The two paths share no code, so keeping them equal is up to
         * whoever edits the constants.
         */
        @SerializedName("0")
        SupplySwitchClosedSupplyOn((byte) 0x0),

        @SerializedName("1")
        SupplySwitchOpenSupplyOff((byte) 0x1),

        /**
         * With SerializedName "2", the JSON form is the short string rather than this long
         * constant name.
         */
        @SerializedName("2")
        SupplySwitchARMSupplyToBeOnwithManualIntervention((byte) 0x2);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code used by getValue and forValue. Gson does not read this field.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, SwitchStatus> mappings;
        private static java.util.HashMap<Byte, SwitchStatus> getMappings() {
            if (mappings == null) {
                synchronized (SwitchStatus.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SwitchStatus>();
                    }
                }
            }
            return mappings;
        }

        SwitchStatus(byte value) {
            byteValue = value;
            // Only the byte code is registered. Gson reads the SerializedName strings from the
            // annotations, and they never enter this map.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static SwitchStatus forValue(byte value) {
            // forValue((byte) 1) returns SupplySwitchOpenSupplyOff.
            return getMappings().get(value);
        }
    }

    /**
     * The JSON names "0" and "1" equal the byte codes.
     */
    public enum WANAntennaType
    {
        /**
         * JSON "0" and byte code 0 both name InternalAntenna.
         */
        @SerializedName("0")
        InternalAntenna((byte) 0x0),

        @SerializedName("1")
        ExternalAntenna((byte) 0x1);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, 0 or 1.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, WANAntennaType> mappings;
        private static java.util.HashMap<Byte, WANAntennaType> getMappings() {
            if (mappings == null) {
                synchronized (WANAntennaType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, WANAntennaType>();
                    }
                }
            }
            return mappings;
        }

        WANAntennaType(byte value) {
            byteValue = value;
            // Two puts, under keys 0 and 1.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static WANAntennaType forValue(byte value) {
            // Any byte other than 0 and 1, negative ones included, returns null.
            return getMappings().get(value);
        }
    }

    /**
     * No JSON names are set here, so Gson uses the constant names.
     */
    public enum WANMeterInstallationStatus
    {
        /**
         * Code 0, so forValue((byte) 0) returns this constant.
         */
        InstallationOver((byte) 0x0),
        InstallationnotOver((byte) 0x1);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, 0 or 1.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, WANMeterInstallationStatus> mappings;
        private static java.util.HashMap<Byte, WANMeterInstallationStatus> getMappings() {
            if (mappings == null) {
                synchronized (WANMeterInstallationStatus.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, WANMeterInstallationStatus>();
                    }
                }
            }
            return mappings;
        }

        WANMeterInstallationStatus(byte value) {
            byteValue = value;
            // Two puts during class initialization, under keys 0 and 1.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static WANMeterInstallationStatus forValue(byte value) {
            // forValue((byte) 1) returns InstallationnotOver. Any byte besides 0 and 1 gives null.
            return getMappings().get(value);
        }
    }

    /**
     * Int codes 0 to 4. forValue returns null for anything else.
     */
    public enum CosemRequestType {
        /**
         * Aarq takes code 0 and Rlrq code 4, so the codes equal the declaration positions.
         */
        Aarq(0),
        Get(1),
        Set(2),
        Action(3),
        Rlrq(4);
        public static final int SIZE = Integer.SIZE;

        private int intValue;
        /**
         * Uses the imported HashMap name, the same java.util.HashMap type the other enums spell
         * out in full.
         */
        private static HashMap<Integer, CosemRequestType> mappings;

        /**
         * Same on-demand creation as the other enums, locking on CosemRequestType.class.
         */
        private static HashMap<Integer, CosemRequestType> getMappings() {
            if (mappings == null) {
                synchronized (CosemRequestType.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Integer, CosemRequestType>();
                    }
                }
            }
            return mappings;
        }


        CosemRequestType(int value) {
            intValue = value;
            // Five puts, under keys 0 to 4.
            getMappings().put(value, this);
        }


        public int getValue() {
            return intValue;
        }

        public static CosemRequestType forValue(int value) {
            // forValue(3) returns Action, and forValue(5) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Gson maps "0" and "1" to these constants, and forValue maps the same numbers as bytes.
     */
    public enum ConnectSupplyStatus {

        /**
         * Success is "0" in JSON and byte 0 for forValue.
         */
        @SerializedName("0")
        Success((byte) 0),

        @SerializedName("1")
        Failure((byte) 1);

        public static final int SIZE = Byte.SIZE;

        /**
         * The byte code, 0 or 1.
         */
        private byte byteValue;
        private static HashMap<Byte, ConnectSupplyStatus> mappings;

        private static HashMap<Byte, ConnectSupplyStatus> getMappings() {
            if (mappings == null) {
                synchronized (ConnectSupplyStatus.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, ConnectSupplyStatus>();
                    }
                }
            }
            return mappings;
        }


        ConnectSupplyStatus(byte value) {
            byteValue = value;
            // Two puts, under keys 0 and 1.
            getMappings().put(value, this);
        }


        public byte getValue() {
            return byteValue;
        }

        public static ConnectSupplyStatus forValue(byte value) {
            // forValue((byte) 1) returns Failure. Any byte other than 0 and 1 returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Unlike most enums in this class, the lookup map is built in a static block after the
     * constants, and the constants carry a display text.
     */
    public enum AcknowledgeEventStatus {

        /**
         * Gson writes and reads this constant as the JSON string "0" rather than its name. The
         * string equals the int code here, and changing either one breaks that match.
         */
        @SerializedName("0")
        Success(0, "Alert acknowledged"),

        /**
         * The second argument becomes the description that toString returns, so printing this
         * constant shows the sentence, not the name WrongEventIdentifier.
         */
        @SerializedName("1")
        WrongEventIdentifier(1, "Alert is already cleared acknowledged"),

        /**
         * toString returns this description string exactly as written.
         */
        @SerializedName("2")
        Failure(2, "Error in acknowledging alert. Please try gain.");

        /**
         * Declared after the constants, so this initializer runs once the constants exist and the
         * static block below can read values(). The LinkedHashMap keeps declaration order when
         * iterated.
         */
        private static final Map<Integer, AcknowledgeEventStatus> map = new LinkedHashMap<>();

        static {
            // Keyed by the int code. A duplicate code would overwrite the earlier constant, and
            // valueOf(int) would then return the later one.
            for (AcknowledgeEventStatus status : AcknowledgeEventStatus.values()) {
                // Reads the private field directly, which is allowed inside the enum. After the
                // loop the keys are 0, 1 and 2.
                map.put(status.value, status);
            }
        }

        /**
         * The int code, set once by the constructor. valueOf(int) and the map use it, not
         * ordinal().
         */
        private int value;
        /**
         * Display text only. Nothing in this enum looks a constant up by it.
         */
        private String description;
        /**
         * The constructor must not touch map: that field's initializer runs after the constants
         * are built, so map is still null here and a put would throw NullPointerException.
         */
        AcknowledgeEventStatus(int status, String statusString) {
            this.value = status;
            this.description = statusString;
        }

        /**
         * Overloads Enum.valueOf(String) with an int lookup. Returns null for any code other than
         * 0, 1 and 2.
         */
        public static AcknowledgeEventStatus valueOf(int code) {
            // The int is boxed to Integer, so valueOf(1) returns WrongEventIdentifier.
            return map.get(code);
        }

        public int getValue() {
            // Returns the int code, for example 2 for Failure.
            return value;
        }

        /**
         * Returns the user-facing description, not the constant name, so Enum.valueOf(String)
         * cannot parse this result. Use name() when the constant name is needed.
         */
        @NonNull
        public String toString() {
            // Every constructor call passes a literal string, so the result is never null, as the
            // NonNull annotation states.
            return description;
        }
    }

    /**
     * Byte codes 0 to 6 match their JSON names. The last constant breaks that pattern.
     */
    public enum WANNetworkType
    {
        /**
         * Net2G is code 0 and JSON "0". From here through Net5G, each JSON name is the decimal
         * form of the byte code.
         */
        @SerializedName("0")
        Net2G((byte) 0x0),

        @SerializedName("1")
        EDGE((byte) 0x1),

        @SerializedName("2")
        Net3G((byte) 0x2),

        @SerializedName("3")
        Net4G((byte) 0x3),

        @SerializedName("4")
        CATNB((byte) 0x4),

        @SerializedName("5")
        CATM1((byte) 0x5),

        /**
         * Net5G at 6 is the last constant whose JSON name equals its code.
         */
        @SerializedName("6")
        Net5G((byte) 0x6),

        /**
         * The JSON name "7" follows the count of constants, but the code is 63. Gson uses "7",
         * while getValue and forValue use 63, and forValue((byte) 7) returns null.
         */
        @SerializedName("7")
        InvalidNetwork((byte) 63);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, which for InvalidNetwork is 63, or 0x3F.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, WANNetworkType> mappings;
        private static java.util.HashMap<Byte, WANNetworkType> getMappings() {
            if (mappings == null) {
                synchronized (WANNetworkType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, WANNetworkType>();
                    }
                }
            }
            return mappings;
        }

        WANNetworkType(byte value) {
            byteValue = value;
            // InvalidNetwork registers under 63, so the map has no key for any value from 7 to 62.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static WANNetworkType forValue(byte value) {
            // forValue((byte) 63) returns InvalidNetwork, and forValue((byte) 6) returns Net5G.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes and JSON names are both 0 and 1.
     */
    public enum WANIPType
    {
        /**
         * JSON "0" and byte 0 both name IPv4Connection.
         */
        @SerializedName("0")
        IPv4Connection((byte) 0x0),

        @SerializedName("1")
        IPv6Connection((byte) 0x1);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, 0 or 1.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, WANIPType> mappings;
        private static java.util.HashMap<Byte, WANIPType> getMappings() {
            if (mappings == null) {
                synchronized (WANIPType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, WANIPType>();
                    }
                }
            }
            return mappings;
        }

        WANIPType(byte value) {
            byteValue = value;
            // Two puts, under keys 0 and 1.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static WANIPType forValue(byte value) {
            // Any byte other than 0 or 1 returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Int codes 0 to 3. forValue returns null for anything else.
     */
    public enum SecurityResult
    {
        /**
         * Success is code 0, so a zero result maps to a constant rather than to null.
         */
        Success(0x0),
        Invalid_Auth_Tag(0x1),
        Ciphering_Not_Required(0x2),
        Platform_Not_Supported(0x3);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code in parentheses, from 0 to 3.
         */
        private int intValue;
        private static java.util.HashMap<Integer, SecurityResult> mappings;
        private static java.util.HashMap<Integer, SecurityResult> getMappings() {
            if (mappings == null) {
                synchronized (SecurityResult.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, SecurityResult>();
                    }
                }
            }
            return mappings;
        }

        SecurityResult(int value) {
            intValue = value;
            // Four puts during class initialization.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static SecurityResult forValue(int value) {
            // forValue(1) returns Invalid_Auth_Tag, and forValue(4) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte-coded APDU tags. Several share low nibbles across groups, so every new tag must be
     * checked for uniqueness against the whole list.
     */
    public enum CosemApduTag
    {
        /**
         * 0x61 and 0x63 are below 0x80, so they stay positive as bytes, 97 and 99.
         */
        AARE_Apdu((byte) 0x61),
        RLRE_Apdu((byte) 0x63),
        /**
         * The three low tags 0x01, 0x08 and 0x0E reappear in the SS_Glo group as 0x21, 0x28 and
         * 0x2E, and in the SS_Ded group as 0x41, 0x48 and 0x4E. That is, plus 0x20 and plus 0x40.
         */
        InitiateRequest((byte) 0x01),
        InitiateResponse((byte) 0x08),
        ConfirmedServiceError((byte) 0x0E),
        /**
         * Written in decimal: 15 is 0x0F, one above ConfirmedServiceError at 0x0E.
         */
        DataNotification((byte) 15),

        /**
         * Codes of 0x80 and above become negative once cast to byte: 0xC0 is stored as -64. An int
         * read from a buffer as 192 must be cast with (byte) before the lookup so it matches.
         */
        GetRequest((byte) 0xC0),
        /**
         * (byte) 0xC1 is -63.
         */
        SetRequest((byte) 0xC1),
        ActionRequest((byte) 0xC3),
        /**
         * GetResponse at 0xC4 is four above GetRequest. Each request and its response in this
         * group differ by four: 0xC1 to 0xC5 and 0xC3 to 0xC7.
         */
        GetResponse((byte) 0xC4),
        SetResponse((byte) 0xC5),
        ActionResponse((byte) 0xC7),

        SS_Glo_InitiateRequest((byte) 0x21),
        SS_Glo_InitiateResponse((byte) 0x28),
        SS_Glo_ConfirmedServiceError((byte) 0x2E),
        /**
         * 0xC8 is 0xC0 plus 8, and each SS_Glo service tag is the plain tag plus 8: 0xC1 to 0xC9,
         * 0xC3 to 0xCB, 0xC7 to 0xCF. As a byte, 0xC8 is -56.
         */
        SS_Glo_GetRequest((byte) 0xC8),
        SS_Glo_GetResponse((byte) 0xCC),
        SS_Glo_SetRequest((byte) 0xC9),
        SS_Glo_SetResponse((byte) 0xCD),
        /**
         * 0xCA has no plain counterpart in this enum. It fills the gap between SS_Glo_SetRequest
         * at 0xC9 and SS_Glo_ActionRequest at 0xCB.
         */
        SS_Glo_EventNotification((byte) 0xCA),
        SS_Glo_ActionRequest((byte) 0xCB),
        SS_Glo_ActionResponse((byte) 0xCF),

        SS_Ded_InitiateRequest((byte) 0x41),
        SS_Ded_InitiateResponse((byte) 0x48),
        SS_Ded_ConfirmedServiceError((byte) 0x4E),
        /**
         * Each SS_Ded service tag is the plain tag plus 0x10: 0xC0 to 0xD0, 0xC4 to 0xD4, 0xC7 to
         * 0xD7. 0xD0 is stored as -48.
         */
        SS_Ded_GetRequest((byte) 0xD0),
        SS_Ded_GetResponse((byte) 0xD4),
        SS_Ded_SetRequest((byte) 0xD1),
        SS_Ded_SetResponse((byte) 0xD5),
        /**
         * 0xD2 is SS_Glo_EventNotification's 0xCA plus 8.
         */
        SS_Ded_EventNotification((byte) 0xD2),
        SS_Ded_ActionRequest((byte) 0xD3),
        SS_Ded_ActionResponse((byte) 0xD7),

        /**
         * 0xDB, 0xDC and 0xDD are consecutive and are stored as -37, -36 and -35.
         */
        General_Glo_Ciphering((byte) 0xDB),
        General_Ded_Ciphering((byte) 0xDC),
        General_Ciphering((byte) 0xDD),

        /**
         * 0xDF is -33. 0xDE is not declared, so forValue((byte) 0xDE) returns null.
         */
        General_Signing((byte) 0xDF),

        /**
         * 0xE0 is stored as -32. Every code in this enum must differ, or the later constant takes
         * over the lookup.
         */
        General_Block_Transfer((byte) 0xE0);

        public static final int SIZE = Byte.SIZE;

        /**
         * The signed byte code, so every tag from 0xC0 up is negative in this field.
         */
        private byte byteValue;
        private static HashMap<Byte, CosemApduTag> mappings;

        private static HashMap<Byte, CosemApduTag> getMappings() {
            if (mappings == null) {
                synchronized (CosemApduTag.class) {
                    if (mappings == null) {
                        mappings = new HashMap<Byte, CosemApduTag>();
                    }
                }
            }
            return mappings;
        }

        CosemApduTag(byte value) {
            byteValue = value;
            // All thirty-seven codes in this enum are distinct, so the map ends with thirty-seven
            // entries and forValue can reach every tag.
            getMappings().put(value, this);
        }

        public byte getValue() {
            // Returns the signed byte. Masking gives the unsigned value, for example getValue() &
            // 0xFF is 192 for GetRequest.
            return byteValue;
        }

        /**
         * The key is a boxed Byte, so the argument must be the signed byte. For example, (byte)
         * 0xDB gives -37, which finds General_Glo_Ciphering.
         */
        public static CosemApduTag forValue(byte value) {
            return getMappings().get(value);
        }
    }

    /**
     * Int codes 0 to 2, the same numbers as SelectivityType but a separate enum and map.
     */
    public enum AttrAccessSelector
    {
        /**
         * forValue(1) returns RangeWiseAccess here, while SelectivityType.forValue(1) returns
         * RangeWise. The maps are separate and the results are of different types.
         */
        NoAccess(0x0),
        RangeWiseAccess(0x1),
        EntryWiseAccess(0x2);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 0 to 2.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrAccessSelector> mappings;
        private static java.util.HashMap<Integer, AttrAccessSelector> getMappings() {
            if (mappings == null) {
                synchronized (AttrAccessSelector.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrAccessSelector>();
                    }
                }
            }
            return mappings;
        }

        AttrAccessSelector(int value) {
            intValue = value;
            // Three puts, under keys 0 to 2.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrAccessSelector forValue(int value) {
            // forValue(3) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Nine status codes, 0 to 8. Each code's JSON name equals its int code, and each has a display
     * text returned by toString.
     */
    public enum TokenTransactionStatusCode {

        /**
         * JSON "0" and int code 0 both lead to TokenFormatOk, through Gson and valueOf(int)
         * respectively.
         */
        @SerializedName("0")
        TokenFormatOk(0, "TokenFormatOk"),

        @SerializedName("1")
        AuthenticationOk(1, "AuthenticationOk"),

        /**
         * The description differs from the constant name, so logs and displays show "Accepted",
         * not ValidationOk.
         */
        @SerializedName("2")
        ValidationOk(2, "Accepted"),

        @SerializedName("3")
        TokenExecutionOk(3, "TokenExecutionOk"),

        /**
         * Codes 4 to 7 mirror 0 to 3 by name, with Fail in place of Ok, so each pair differs by
         * four: 0 and 4, 1 and 5, 2 and 6, 3 and 7.
         */
        @SerializedName("4")
        TokenFormatFail(4, "TokenFormatFail"),

        @SerializedName("5")
        AuthenticationFail(5, "AuthenticationFail"),

        @SerializedName("6")
        ValidationFail(6, "ValidationFail"),

        /**
         * The description differs from the constant name, so logs and displays show "Rejected",
         * not TokenExecutionFail.
         */
        @SerializedName("7")
        TokenExecutionFail(7, "Rejected"),

        /**
         * Code 8 falls outside the Ok and Fail pairs. valueOf(8) returns it, and valueOf(9)
         * returns null.
         */
        @SerializedName("8")
        TokenReceivedAndNotYetProcessed(8, "TokenReceivedAndNotYetProcessed");


        /**
         * Same ordering rule as in AcknowledgeEventStatus: the map is filled only after all nine
         * constants exist.
         */
        private static final Map<Integer, TokenTransactionStatusCode> map = new LinkedHashMap<>();

        static {
            // Walks values() in declaration order, so the LinkedHashMap iterates codes 0 through 8
            // in that order.
            for (TokenTransactionStatusCode lang : TokenTransactionStatusCode.values()) {
                map.put(lang.value, lang);
            }
        }

        /**
         * The int code, set once by the constructor and used as the map key.
         */
        private int value;
        /**
         * Display text, returned by toString.
         */
        private String description;

        /**
         * As in AcknowledgeEventStatus, the constructor leaves the map alone, because the map is
         * still null while the constants are being built.
         */
        TokenTransactionStatusCode(int status, String statusString) {
            this.value = status;
            this.description = statusString;
        }

        /**
         * Returns null for codes outside 0 to 8. Enum.valueOf(String) still works on constant
         * names.
         */
        public static TokenTransactionStatusCode valueOf(int code) {
            return map.get(code);
        }

        public int getValue() {
            // Returns the int code, for example 7 for TokenExecutionFail.
            return value;
        }

        /**
         * Text comes from the description, which for ValidationOk is "Accepted" and for
         * TokenExecutionFail is "Rejected". Any code comparing toString() against constant names
         * will miss those two.
         */
        @NonNull
        public String toString() {
            return description;
        }
    }

    /**
     * Codes start at 0x0E and run to 0x12. forValue of lower bytes returns null.
     */
    public enum WANRequestIdentifier {
        /**
         * 0x0E is 14, and the five codes run from 14 to 18 without a gap.
         */
        StartCommissioning((byte)0x0E),
        IsModuleReadyforCommissioning((byte)0x0F),
        GetNetworkParameter((byte)0x10),
        SwitchWANAntenna((byte)0x11),
        /**
         * 0x12 is 18, the top code, so forValue((byte) 0x13) returns null.
         */
        EndCommissioning((byte)0x12);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0x0E to 0x12.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, WANRequestIdentifier> mappings;
        private static java.util.HashMap<Byte, WANRequestIdentifier> getMappings() {
            if (mappings == null) {
                synchronized (WANRequestIdentifier.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, WANRequestIdentifier>();
                    }
                }
            }
            return mappings;
        }

        WANRequestIdentifier(byte value) {
            byteValue = value;
            // Five puts during class initialization.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static WANRequestIdentifier forValue(byte value) {
            // forValue((byte) 0x10) returns GetNetworkParameter, and forValue((byte) 0) returns
            // null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0 to 2. forValue of any other byte returns null.
     */
    public enum SecuritySetUpKeyID
    {
        /**
         * GlobalUnicastEncryption is code 0, so a zero byte maps to it.
         */
        GlobalUnicastEncryption((byte) 0x0),
        GlobalBroadcastEncryption((byte) 0x1),
        Authentication((byte) 0x2);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 2.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, SecuritySetUpKeyID> mappings;
        private static java.util.HashMap<Byte, SecuritySetUpKeyID> getMappings() {
            if (mappings == null) {
                synchronized (SecuritySetUpKeyID.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SecuritySetUpKeyID>();
                    }
                }
            }
            return mappings;
        }

        SecuritySetUpKeyID(byte value) {
            byteValue = value;
            // Three puts, under keys 0 to 2.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static SecuritySetUpKeyID forValue(byte value) {
            // forValue((byte) 2) returns Authentication.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 and 2 only. forValue((byte) 0) returns null.
     */
    public enum SecuritySetUpMethodIdV0
    {
        /**
         * Codes start at 1, so each constant's ordinal is one less than its code.
         */
        security_activate((byte) 0x1),
        global_key_transfer((byte) 0x2);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, 1 or 2.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, SecuritySetUpMethodIdV0> mappings;
        private static java.util.HashMap<Byte, SecuritySetUpMethodIdV0> getMappings() {
            if (mappings == null) {
                synchronized (SecuritySetUpMethodIdV0.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SecuritySetUpMethodIdV0>();
                    }
                }
            }
            return mappings;
        }

        SecuritySetUpMethodIdV0(byte value) {
            byteValue = value;
            // Two puts, under keys 1 and 2.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static SecuritySetUpMethodIdV0 forValue(byte value) {
            // forValue((byte) 2) returns global_key_transfer.
            return getMappings().get(value);
        }
    }

    /**
     * Only code 6 is declared, so forValue returns null for every other int.
     */
    public enum MethodClockClass
    {
        /**
         * A single constant with code 6, so getValue returns 6 even though its ordinal is 0.
         */
        shift_time(0x6);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, which is only ever 6 here.
         */
        private int intValue;
        private static java.util.HashMap<Integer, MethodClockClass> mappings;
        private static java.util.HashMap<Integer, MethodClockClass> getMappings() {
            if (mappings == null) {
                synchronized (MethodClockClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, MethodClockClass>();
                    }
                }
            }
            return mappings;
        }

        MethodClockClass(int value) {
            intValue = value;
            // One put, so the map holds just the key 6.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static MethodClockClass forValue(int value) {
            // forValue(6) returns shift_time.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 and 2 only. forValue(0) returns null.
     */
    public enum MethodDisconnectControlClass
    {
        /**
         * Codes 1 and 2 are one above the ordinals 0 and 1.
         */
        remote_disconnect(0x1),
        remote_reconnect(0x2);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, 1 or 2.
         */
        private int intValue;
        private static java.util.HashMap<Integer, MethodDisconnectControlClass> mappings;
        private static java.util.HashMap<Integer, MethodDisconnectControlClass> getMappings() {
            if (mappings == null) {
                synchronized (MethodDisconnectControlClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, MethodDisconnectControlClass>();
                    }
                }
            }
            return mappings;
        }

        MethodDisconnectControlClass(int value) {
            intValue = value;
            // Two puts, under keys 1 and 2.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static MethodDisconnectControlClass forValue(int value) {
            // forValue(2) returns remote_reconnect.
            return getMappings().get(value);
        }
    }

    /**
     * Only code 1 is declared. Any other int gives null.
     */
    public enum MethodScriptTableClass
    {
        /**
         * One constant with code 1, while its ordinal is 0.
         */
        execute(0x1);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, which is only 1 here.
         */
        private int intValue;
        private static java.util.HashMap<Integer, MethodScriptTableClass> mappings;
        private static java.util.HashMap<Integer, MethodScriptTableClass> getMappings() {
            if (mappings == null) {
                synchronized (MethodScriptTableClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, MethodScriptTableClass>();
                    }
                }
            }
            return mappings;
        }

        MethodScriptTableClass(int value) {
            intValue = value;
            // One put, under key 1.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static MethodScriptTableClass forValue(int value) {
            // forValue(1) returns execute.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0x1 to 0x13 with no gap. forValue((byte) 0) returns null.
     */
    public enum ConfirmedServiceError
    {
        /**
         * Each code here equals the ordinal plus one, from initiateError at 1 to terminateUpLoad
         * at 0x13, which is 19.
         */
        initiateError((byte) 0x1),
        getStatus((byte) 0x2),
        getNameList((byte) 0x3),
        getVariableAttribute((byte) 0x4),
        read((byte) 0x5),
        write((byte) 0x6),
        getDataSetAttribute((byte) 0x7),
        getTIAttribute((byte) 0x8),
        changeScope((byte) 0x9),
        start((byte) 0xA),
        stop((byte) 0xB),
        resume((byte) 0xC),
        makeUsable((byte) 0xD),
        /**
         * This enum is a separate type from the CosemApduTag constant named ConfirmedServiceError.
         * That constant's tag is 0x0E, while forValue((byte) 0x0E) here returns initiateLoad.
         */
        initiateLoad((byte) 0xE),
        loadSegment((byte) 0xF),
        terminateLoad((byte) 0x10),
        initiateUpLoad((byte) 0x11),
        upLoadSegment((byte) 0x12),
        /**
         * 0x13 is 19, the last code, so forValue((byte) 0x14) returns null.
         */
        terminateUpLoad((byte) 0x13);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 1 to 19.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, ConfirmedServiceError> mappings;
        private static java.util.HashMap<Byte, ConfirmedServiceError> getMappings() {
            if (mappings == null) {
                synchronized (ConfirmedServiceError.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, ConfirmedServiceError>();
                    }
                }
            }
            return mappings;
        }

        ConfirmedServiceError(byte value) {
            byteValue = value;
            // Nineteen puts during class initialization, one per code.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static ConfirmedServiceError forValue(byte value) {
            // Negative bytes and bytes above 0x13 return null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0x0 to 0xA with no gap.
     */
    public enum ServiceError
    {
        /**
         * Code 0 is a real constant here, so forValue((byte) 0) returns application_reference.
         */
        application_reference((byte) 0x0),
        hardware_resource((byte) 0x1),
        vde_state_error((byte) 0x2),
        service((byte) 0x3),
        definition((byte) 0x4),
        access((byte) 0x5),
        initiate((byte) 0x6),
        load_data_set((byte) 0x7),
        change_scope((byte) 0x8),
        task((byte) 0x9),
        /**
         * other sits at 0xA, which is 10 and the highest code, so forValue((byte) 11) returns
         * null.
         */
        other((byte) 0xA);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 10.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, ServiceError> mappings;
        private static java.util.HashMap<Byte, ServiceError> getMappings() {
            if (mappings == null) {
                synchronized (ServiceError.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, ServiceError>();
                    }
                }
            }
            return mappings;
        }

        ServiceError(byte value) {
            byteValue = value;
            // Eleven puts, under keys 0 to 10.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static ServiceError forValue(byte value) {
            // forValue((byte) 5) returns access.
            return getMappings().get(value);
        }
    }

    /**
     * The err_ enums each restart at 0 with other, so their codes overlap. The right enum has to
     * be chosen before calling forValue.
     */
    public enum err_application_reference
    {
        /**
         * other is code 0 here and in every err_ enum below. Each has its own type and map, so
         * err_application_reference.forValue((byte) 0) and err_task.forValue((byte) 0) return
         * different constants.
         */
        other((byte) 0x0),
        time_elapsed((byte) 0x1),
        application_unreachable((byte) 0x2),
        application_reference_invalid((byte) 0x3),
        application_context_unsupported((byte) 0x4),
        provider_communication_error((byte) 0x5),
        /**
         * 0x6 is the highest code, so forValue((byte) 7) returns null.
         */
        deciphering_error((byte) 0x6);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 6.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_application_reference> mappings;
        private static java.util.HashMap<Byte, err_application_reference> getMappings() {
            if (mappings == null) {
                synchronized (err_application_reference.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_application_reference>();
                    }
                }
            }
            return mappings;
        }

        err_application_reference(byte value) {
            byteValue = value;
            // Seven puts during class initialization.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_application_reference forValue(byte value) {
            // forValue((byte) 6) returns deciphering_error.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 4.
     */
    public enum err_hardware_resource
    {
        /**
         * other is code 0, and the four named resources follow at 1 to 4.
         */
        other((byte) 0x0),
        memory_unavailable((byte) 0x1),
        processor_resource_unavailable((byte) 0x2),
        mass_storage_unavailable((byte) 0x3),
        other_resource_unavailable((byte) 0x4);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 4.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_hardware_resource> mappings;
        private static java.util.HashMap<Byte, err_hardware_resource> getMappings() {
            if (mappings == null) {
                synchronized (err_hardware_resource.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_hardware_resource>();
                    }
                }
            }
            return mappings;
        }

        err_hardware_resource(byte value) {
            byteValue = value;
            // Five puts, under keys 0 to 4.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_hardware_resource forValue(byte value) {
            // forValue((byte) 5) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 4.
     */
    public enum err_vde_state
    {
        /**
         * other is code 0, and four states follow at 1 to 4.
         */
        other((byte) 0x0),
        no_dlms_context((byte) 0x1),
        loading_data_set((byte) 0x2),
        status_nochange((byte) 0x3),
        status_inoperable((byte) 0x4);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 4.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_vde_state> mappings;
        private static java.util.HashMap<Byte, err_vde_state> getMappings() {
            if (mappings == null) {
                synchronized (err_vde_state.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_vde_state>();
                    }
                }
            }
            return mappings;
        }

        err_vde_state(byte value) {
            byteValue = value;
            // Five puts, under keys 0 to 4.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_vde_state forValue(byte value) {
            // forValue((byte) 3) returns status_nochange.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 2.
     */
    public enum err_service
    {
        /**
         * other is code 0, and pdu_size and service_unsupported follow at 1 and 2.
         */
        other((byte) 0x0),
        pdu_size((byte) 0x1),
        service_unsupported((byte) 0x2);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 2.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_service> mappings;
        private static java.util.HashMap<Byte, err_service> getMappings() {
            if (mappings == null) {
                synchronized (err_service.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_service>();
                    }
                }
            }
            return mappings;
        }

        err_service(byte value) {
            byteValue = value;
            // Three puts, under keys 0 to 2.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_service forValue(byte value) {
            // forValue((byte) 3) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 3.
     */
    public enum err_definition
    {
        /**
         * other is code 0, and three definition errors follow at 1 to 3.
         */
        other((byte) 0x0),
        object_undefined((byte) 0x1),
        object_class_inconsistent((byte) 0x2),
        object_attribute_inconsistent((byte) 0x3);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 3.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_definition> mappings;
        private static java.util.HashMap<Byte, err_definition> getMappings() {
            if (mappings == null) {
                synchronized (err_definition.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_definition>();
                    }
                }
            }
            return mappings;
        }

        err_definition(byte value) {
            byteValue = value;
            // Four puts, under keys 0 to 3.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_definition forValue(byte value) {
            // forValue((byte) 1) returns object_undefined.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 4.
     */
    public enum err_access
    {
        /**
         * other is code 0, and four access errors follow at 1 to 4.
         */
        other((byte) 0x0),
        scope_of_access_violated((byte) 0x1),
        object_access_violated((byte) 0x2),
        hardware_fault((byte) 0x3),
        object_unavailable((byte) 0x4);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 4.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_access> mappings;
        private static java.util.HashMap<Byte, err_access> getMappings() {
            if (mappings == null) {
                synchronized (err_access.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_access>();
                    }
                }
            }
            return mappings;
        }

        err_access(byte value) {
            byteValue = value;
            // Five puts, under keys 0 to 4.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_access forValue(byte value) {
            // forValue((byte) 4) returns object_unavailable, and forValue((byte) 5) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 4.
     */
    public enum err_initiate
    {
        /**
         * other is code 0, and four initiate errors follow at 1 to 4.
         */
        other((byte) 0x0),
        dlms_version_too_low((byte) 0x1),
        incompatible_conformance((byte) 0x2),
        pdu_size_too_short((byte) 0x3),
        refused_by_the_VDE_Handler((byte) 0x4);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 4.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_initiate> mappings;
        private static java.util.HashMap<Byte, err_initiate> getMappings() {
            if (mappings == null) {
                synchronized (err_initiate.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_initiate>();
                    }
                }
            }
            return mappings;
        }

        err_initiate(byte value) {
            byteValue = value;
            // Five puts, under keys 0 to 4.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_initiate forValue(byte value) {
            // forValue((byte) 2) returns incompatible_conformance.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 7.
     */
    public enum err_load_data_set
    {
        /**
         * other is code 0. With eight codes from 0 to 7, this is the largest of the err_ enums.
         */
        other((byte) 0x0),
        primitive_out_of_sequence((byte) 0x1),
        not_loadable((byte) 0x2),
        dataset_size_too_large((byte) 0x3),
        not_awaited_segment((byte) 0x4),
        interpretation_failure((byte) 0x5),
        storage_failure((byte) 0x6),
        data_set_not_ready((byte) 0x7);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 7.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_load_data_set> mappings;
        private static java.util.HashMap<Byte, err_load_data_set> getMappings() {
            if (mappings == null) {
                synchronized (err_load_data_set.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_load_data_set>();
                    }
                }
            }
            return mappings;
        }

        err_load_data_set(byte value) {
            byteValue = value;
            // Eight puts, under keys 0 to 7.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_load_data_set forValue(byte value) {
            // forValue((byte) 7) returns data_set_not_ready, and forValue((byte) 8) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 to 4.
     */
    public enum err_task
    {
        /**
         * other is code 0, and four task errors follow at 1 to 4.
         */
        other((byte) 0x0),
        no_remote_control((byte) 0x1),
        ti_stopped((byte) 0x2),
        ti_running((byte) 0x3),
        ti_unusable((byte) 0x4);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 4.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, err_task> mappings;
        private static java.util.HashMap<Byte, err_task> getMappings() {
            if (mappings == null) {
                synchronized (err_task.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, err_task>();
                    }
                }
            }
            return mappings;
        }

        err_task(byte value) {
            byteValue = value;
            // Five puts, under keys 0 to 4.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static err_task forValue(byte value) {
            // forValue((byte) 3) returns ti_running.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0x0 to 0xE with no gap. Any byte above 0xE gives null.
     */
    public enum SourceDiag
    {
        /**
         * success is code 0, so a zero diagnostic byte resolves to a constant, not null.
         */
        success((byte) 0x0),
        no_reason_given((byte) 0x1),
        application_context_name_not_supported((byte) 0x2),
        calling_AP_title_not_recognized((byte) 0x3),
        calling_AP_invocation_identifier_not_recognized((byte) 0x4),
        calling_AE_qualifier_not_recognized((byte) 0x5),
        calling_AE_invocation_identifier_not_recognized((byte) 0x6),
        called_AP_title_not_recognized((byte) 0x7),
        called_AP_invocation_identifier_not_recognized((byte) 0x8),
        called_AE_qualifier_not_recognized((byte) 0x9),
        /**
         * 0xA is 10, so the eleven constants up to here cover 0 to 10.
         */
        called_AE_invocation_identifier_not_recognized((byte) 0xA),

        authentication_mechanism_name_not_recognised((byte) 0xB),
        authentication_mechanism_name_required((byte) 0xC),
        authentication_failure((byte) 0xD),
        /**
         * 0xE is 14, the last code, which gives fifteen constants in all.
         */
        authentication_required((byte) 0xE);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 14.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, SourceDiag> mappings;
        private static java.util.HashMap<Byte, SourceDiag> getMappings() {
            if (mappings == null) {
                synchronized (SourceDiag.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SourceDiag>();
                    }
                }
            }
            return mappings;
        }

        SourceDiag(byte value) {
            byteValue = value;
            // Fifteen puts during class initialization, one per code.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static SourceDiag forValue(byte value) {
            // forValue((byte) 0xD) returns authentication_failure, and forValue((byte) 0xF)
            // returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0 to 2. forValue of any other byte returns null.
     */
    public enum AssociationResult
    {
        /**
         * Success is code 0, so a zero result byte maps to it.
         */
        Success((byte) 0x0),
        rejectedPermanent((byte) 0x1),
        rejectedTransient((byte) 0x2);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 2.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, AssociationResult> mappings;
        private static java.util.HashMap<Byte, AssociationResult> getMappings() {
            if (mappings == null) {
                synchronized (AssociationResult.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, AssociationResult>();
                    }
                }
            }
            return mappings;
        }

        AssociationResult(byte value) {
            byteValue = value;
            // Three puts, under keys 0 to 2.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static AssociationResult forValue(byte value) {
            // forValue((byte) 2) returns rejectedTransient.
            return getMappings().get(value);
        }
    }

    /**
     * Code 0 is Unknown, and codes 1 to 10 follow without a gap. Any other int gives null.
     */
    public enum ResponseType
    {
        /**
         * Unknown is a real constant at 0, so forValue(0) returns Unknown. A null from forValue
         * still means a code outside 0 to 10.
         */
        Unknown(0),
        Get_normal(1),
        Get_with_block(2),
        Set_normal(3),
        Set_with_block(4),
        Set_with_last_block(5),
        Act_normal(6),
        Read(7),
        Write(8),
        RLRE(9),
        /**
         * Data_Notification is 10, the highest code.
         */
        Data_Notification(10);

        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 0 to 10.
         */
        private int intValue;
        private static java.util.HashMap<Integer, ResponseType> mappings;
        private static java.util.HashMap<Integer, ResponseType> getMappings() {
            if (mappings == null) {
                synchronized (ResponseType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, ResponseType>();
                    }
                }
            }
            return mappings;
        }

        ResponseType(int value) {
            intValue = value;
            // Eleven puts during class initialization.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static ResponseType forValue(int value) {
            // forValue(9) returns RLRE, and forValue(11) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 and 2 only. forValue(0) returns null.
     */
    public enum AttrDataClass
    {
        /**
         * logical_name is code 1, so ordinal and code differ by one.
         */
        logical_name(1),
        /**
         * The constant named value has code 2, so AttrDataClass.value.getValue() returns 2. The
         * code itself lives in intValue.
         */
        value(2);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, 1 or 2.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrDataClass> mappings;
        private static java.util.HashMap<Integer, AttrDataClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrDataClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrDataClass>();
                    }
                }
            }
            return mappings;
        }

        AttrDataClass(int value) {
            intValue = value;
            // Two puts, under keys 1 and 2.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrDataClass forValue(int value) {
            // forValue(2) returns value, and forValue(3) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 to 11 with no gap.
     */
    public enum AttrAssociationLNClass
    {
        /**
         * Codes start at 1, so forValue(0) returns null.
         */
        logical_name(1),
        object_list(2),
        associated_partners_id(3),
        application_context_name(4),
        xDLMS_context_info(5),
        authentication_mechanism_name(6),
        secret(7),
        association_status(8),
        security_setup_reference(9),
        user_list(10),
        /**
         * current_user is 11, the highest code, so forValue(12) returns null.
         */
        current_user(11);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 1 to 11.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrAssociationLNClass> mappings;
        private static java.util.HashMap<Integer, AttrAssociationLNClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrAssociationLNClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrAssociationLNClass>();
                    }
                }
            }
            return mappings;
        }

        AttrAssociationLNClass(int value) {
            intValue = value;
            // Eleven puts during class initialization.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrAssociationLNClass forValue(int value) {
            // forValue(7) returns secret.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 1 to 6. forValue((byte) 0) returns null.
     */
    public enum AssociationLNMethodId
    {
        /**
         * Codes start at 1, one above each ordinal.
         */
        reply_to_HLS_authentication((byte) 0x1),
        change_HLS_secret((byte) 0x2),
        add_object((byte) 0x3),
        remove_object((byte) 0x4),
        add_user((byte) 0x5),
        /**
         * remove_user is 6, the last code.
         */
        remove_user((byte) 0x6);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 1 to 6.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, AssociationLNMethodId> mappings;
        private static java.util.HashMap<Byte, AssociationLNMethodId> getMappings() {
            if (mappings == null) {
                synchronized (AssociationLNMethodId.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, AssociationLNMethodId>();
                    }
                }
            }
            return mappings;
        }

        AssociationLNMethodId(byte value) {
            byteValue = value;
            // Six puts, under keys 1 to 6.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static AssociationLNMethodId forValue(byte value) {
            // forValue((byte) 3) returns add_object, and forValue((byte) 7) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0 to 7 with no gap.
     */
    public enum PushTransportServiceType
    {
        /**
         * Tcp is code 0, so a zero byte maps to it.
         */
        Tcp((byte) 0x0),
        Udp((byte) 0x1),
        FTP((byte) 0x2),
        SMTP((byte) 0x3),
        SMS((byte) 0x4),
        HDLC((byte) 0x5),
        MBus((byte) 0x6),
        /**
         * Zigbee is 7, the last code, so forValue((byte) 8) returns null.
         */
        Zigbee((byte) 0x7);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 7.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, PushTransportServiceType> mappings;
        private static java.util.HashMap<Byte, PushTransportServiceType> getMappings() {
            if (mappings == null) {
                synchronized (PushTransportServiceType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, PushTransportServiceType>();
                    }
                }
            }
            return mappings;
        }

        PushTransportServiceType(byte value) {
            byteValue = value;
            // Eight puts, under keys 0 to 7.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static PushTransportServiceType forValue(byte value) {
            // forValue((byte) 4) returns SMS.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0 and 1.
     */
    public enum PushMessageType
    {
        /**
         * CosemApdu is code 0 and XmlApdu is code 1.
         */
        CosemApdu((byte) 0x0),
        XmlApdu((byte) 0x1);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, 0 or 1.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, PushMessageType> mappings;
        private static java.util.HashMap<Byte, PushMessageType> getMappings() {
            if (mappings == null) {
                synchronized (PushMessageType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, PushMessageType>();
                    }
                }
            }
            return mappings;
        }

        PushMessageType(byte value) {
            byteValue = value;
            // Two puts, under keys 0 and 1.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static PushMessageType forValue(byte value) {
            // Any byte other than 0 and 1 returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Only code 2 is declared. forValue(1) returns null.
     */
    public enum AttrClockClass
    {
        /**
         * The single constant has code 2 while its ordinal is 0.
         */
        Time(0x2);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, which is only 2 here.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrClockClass> mappings;
        private static java.util.HashMap<Integer, AttrClockClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrClockClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrClockClass>();
                    }
                }
            }
            return mappings;
        }

        AttrClockClass(int value) {
            intValue = value;
            // One put, under key 2.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrClockClass forValue(int value) {
            // forValue(2) returns Time.
            return getMappings().get(value);
        }
    }

    /**
     * Only code 1 is declared. Any other byte gives null.
     */
    public enum TokenMethodId {
        /**
         * The single constant has code 1 while its ordinal is 0.
         */
        Enter((byte) 0x1);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, which is only 1 here.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, TokenMethodId> mappings;
        private static java.util.HashMap<Byte, TokenMethodId> getMappings() {
            if (mappings == null) {
                synchronized (TokenMethodId.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, TokenMethodId>();
                    }
                }
            }
            return mappings;
        }

        TokenMethodId(byte value) {
            byteValue = value;
            // One put, under key 1.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static TokenMethodId forValue(byte value) {
            // forValue((byte) 1) returns Enter, and forValue((byte) 0) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 1 to 3. forValue((byte) 0) returns null.
     */
    public enum MeterDataMethodId
    {
        /**
         * ConnectSupply is code 1, and the codes rise by one in declaration order.
         */
        ConnectSupply((byte) 0x1),
        AcknowledgeEvent((byte) 0x2),
        /**
         * WANModuleMethod is 3, the highest code, so forValue((byte) 4) returns null.
         */
        WANModuleMethod((byte) 0x3);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 1 to 3.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, MeterDataMethodId> mappings;
        private static java.util.HashMap<Byte, MeterDataMethodId> getMappings() {
            if (mappings == null) {
                synchronized (MeterDataMethodId.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, MeterDataMethodId>();
                    }
                }
            }
            return mappings;
        }

        MeterDataMethodId(byte value) {
            byteValue = value;
            // Three puts, under keys 1 to 3.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static MeterDataMethodId forValue(byte value) {
            // forValue((byte) 2) returns AcknowledgeEvent.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 to 9 with no gap.
     */
    public enum AttrHdlcSetupClass
    {
        /**
         * logical_name is code 1, and the rest follow one by one.
         */
        logical_name(1),
        comm_speed(2),
        window_size_transmit(3),
        window_size_receive(4),
        max_info_field_length_transmit(5),
        max_info_field_length_receive(6),
        inter_octet_time_out(7),
        inactivity_time_out(8),
        /**
         * Device_Address is 9, the highest code, so forValue(10) returns null.
         */
        Device_Address(9);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 1 to 9.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrHdlcSetupClass> mappings;
        private static java.util.HashMap<Integer, AttrHdlcSetupClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrHdlcSetupClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrHdlcSetupClass>();
                    }
                }
            }
            return mappings;
        }

        AttrHdlcSetupClass(int value) {
            intValue = value;
            // Nine puts during class initialization.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrHdlcSetupClass forValue(int value) {
            // forValue(8) returns inactivity_time_out.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 to 4 with no gap.
     */
    public enum AttrDisControlClass
    {
        /**
         * logical_name is code 1, and the other three follow at 2 to 4.
         */
        logical_name(1),
        output_state(2),
        control_state(3),
        /**
         * control_mode is 4, the highest code.
         */
        control_mode(4);

        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 1 to 4.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrDisControlClass> mappings;
        private static java.util.HashMap<Integer, AttrDisControlClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrDisControlClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrDisControlClass>();
                    }
                }
            }
            return mappings;
        }

        AttrDisControlClass(int value) {
            intValue = value;
            // Four puts, under keys 1 to 4.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrDisControlClass forValue(int value) {
            // forValue(3) returns control_state, and forValue(5) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes start at 2, so forValue(1) returns null here. The other attribute enums in this class
     * declare 1 as logical_name.
     */
    public enum AttrLimiterClass
    {
        /**
         * monitored_value is code 2 while its ordinal is 0, so ordinal and code differ by two for
         * each constant here.
         */
        monitored_value(2),
        threshold_active(3),
        threshold_normal(4);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 2 to 4.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrLimiterClass> mappings;
        private static java.util.HashMap<Integer, AttrLimiterClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrLimiterClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrLimiterClass>();
                    }
                }
            }
            return mappings;
        }

        AttrLimiterClass(int value) {
            intValue = value;
            // Three puts, under keys 2 to 4.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrLimiterClass forValue(int value) {
            // forValue(4) returns threshold_normal.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 to 7 with no gap.
     */
    public enum AttrPushSetUpClass
    {
        /**
         * logical_name is code 1, and the rest follow one by one.
         */
        logical_name(1),
        push_object_list(2),
        send_destination_and_method(3),
        communication_window(4),
        randomisation_start_interval(5),
        number_of_retries(6),
        /**
         * repetition_delay is 7, the highest code, so forValue(8) returns null.
         */
        repetition_delay(7);

        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 1 to 7.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrPushSetUpClass> mappings;
        private static java.util.HashMap<Integer, AttrPushSetUpClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrPushSetUpClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrPushSetUpClass>();
                    }
                }
            }
            return mappings;
        }

        AttrPushSetUpClass(int value) {
            intValue = value;
            // Seven puts during class initialization.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrPushSetUpClass forValue(int value) {
            // forValue(3) returns send_destination_and_method.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 0 and 1.
     */
    public enum RangeSelectiveAccessType
    {
        /**
         * DateWise is code 0, so a zero int maps to it.
         */
        DateWise(0x0),
        SequenceWise(0x1);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, 0 or 1.
         */
        private int intValue;
        private static java.util.HashMap<Integer, RangeSelectiveAccessType> mappings;
        private static java.util.HashMap<Integer, RangeSelectiveAccessType> getMappings() {
            if (mappings == null) {
                synchronized (RangeSelectiveAccessType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, RangeSelectiveAccessType>();
                    }
                }
            }
            return mappings;
        }

        RangeSelectiveAccessType(int value) {
            intValue = value;
            // Two puts, under keys 0 and 1.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static RangeSelectiveAccessType forValue(int value) {
            // forValue(1) returns SequenceWise, and forValue(2) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte codes 0 to 3 with no gap.
     */
    public enum SecurityPolicyV0
    {
        /**
         * The constant named unused still holds code 0, so forValue((byte) 0) returns it rather
         * than null.
         */
        unused((byte) 0x0),
        AuthenticatedRequest((byte) 0x1),
        EncryptedRequest((byte) 0x2),
        /**
         * Code 3 equals 1 plus 2, the codes of AuthenticatedRequest and EncryptedRequest. The
         * lookup is still by exact value, so forValue((byte) 3) returns this constant and no bits
         * are tested here.
         */
        AuthenticatedEncryptedRequest((byte) 0x3);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, from 0 to 3.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, SecurityPolicyV0> mappings;
        private static java.util.HashMap<Byte, SecurityPolicyV0> getMappings() {
            if (mappings == null) {
                synchronized (SecurityPolicyV0.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SecurityPolicyV0>();
                    }
                }
            }
            return mappings;
        }

        SecurityPolicyV0(byte value) {
            byteValue = value;
            // Four puts, under keys 0 to 3.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static SecurityPolicyV0 forValue(byte value) {
            // forValue((byte) 4) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Only code 0 is declared, so forValue of any other byte returns null.
     */
    public enum SecuritySuiteV0
    {
        /**
         * The only constant, with code 0, so forValue((byte) 0) returns it.
         */
        AESGCM128((byte) 0x0);

        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte code, which is only 0 here.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, SecuritySuiteV0> mappings;
        private static java.util.HashMap<Byte, SecuritySuiteV0> getMappings() {
            if (mappings == null) {
                synchronized (SecuritySuiteV0.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, SecuritySuiteV0>();
                    }
                }
            }
            return mappings;
        }

        SecuritySuiteV0(byte value) {
            byteValue = value;
            // One put, under key 0.
            getMappings().put(value, this);
        }

        public byte getValue() {
            return byteValue;
        }

        public static SecuritySuiteV0 forValue(byte value) {
            // forValue((byte) 1) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Codes 1 to 3.
     */
    public enum AttrProfileClass
    {
        /**
         * logical_name is code 1, one above its ordinal.
         */
        logical_name(1),
        Buffer_Data(2),
        /**
         * Capture_Objects is 3, the highest code.
         */
        Capture_Objects(3);
        public static final int SIZE = java.lang.Integer.SIZE;

        /**
         * The int code, from 1 to 3.
         */
        private int intValue;
        private static java.util.HashMap<Integer, AttrProfileClass> mappings;
        private static java.util.HashMap<Integer, AttrProfileClass> getMappings() {
            if (mappings == null) {
                synchronized (AttrProfileClass.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Integer, AttrProfileClass>();
                    }
                }
            }
            return mappings;
        }

        AttrProfileClass(int value) {
            intValue = value;
            // Three puts, under keys 1 to 3.
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static AttrProfileClass forValue(int value) {
            // forValue(2) returns Buffer_Data, and forValue(4) returns null.
            return getMappings().get(value);
        }
    }

    /**
     * Byte-coded tags from 0x0 to 0x1B. The codes are not contiguous, so forValue can return null
     * inside that range.
     */
    public enum DataType
    {
        /**
         * DT_null_data is tag 0, so a zero byte is a valid lookup that returns this constant.
         */
        DT_null_data((byte) 0x0),
        DT_array((byte) 0x1),
        DT_structure((byte) 0x2),
        DT_boolean((byte) 0x3),
        DT_bit_string((byte) 0x4),
        DT_double_long32((byte) 0x5),
        DT_double_long_unsigned32((byte) 0x6),
        DT_floating_point32((byte) 0x7),
        /**
         * No constant has code 0x8, so forValue((byte) 8) returns null. The same holds for 0xB and
         * 0xE.
         */
        DT_octet_string((byte) 0x9),
        /**
         * 0xA is 10, and the next declared tag is 0xC, 12.
         */
        DT_ascii_string((byte) 0xA),
        DT_utf8_string((byte) 0xC),
        DT_bcd((byte) 0xD),
        /**
         * 0xF is 15 and comes after DT_bcd at 0xD, 13.
         */
        DT_integer8((byte) 0xF),
        DT_long16((byte) 0x10),
        DT_unsigned8((byte) 0x11),
        DT_long_unsigned16((byte) 0x12),
        DT_compact_array((byte) 0x13),
        /**
         * 0x14 is 20, and tags from 0x10 to 0x1B run without a gap.
         */
        DT_long64((byte) 0x14),
        DT_unsigned_long64((byte) 0x15),
        DT_enum((byte) 0x16),
        DT_real32((byte) 0x17),
        DT_real64((byte) 0x18),
        DT_datetime((byte) 0x19),
        DT_date((byte) 0x1A),
        /**
         * 0x1B is 27, the highest tag. With the gaps at 8, 11 and 14, twenty-five constants cover
         * the twenty-eight values from 0 to 27.
         */
        DT_time((byte) 0x1B);
        public static final int SIZE = java.lang.Byte.SIZE;

        /**
         * The byte tag. All tags are below 0x80, so none is negative.
         */
        private byte byteValue;
        private static java.util.HashMap<Byte, DataType> mappings;
        private static java.util.HashMap<Byte, DataType> getMappings() {
            if (mappings == null) {
                synchronized (DataType.class) {
                    if (mappings == null) {
                        mappings = new java.util.HashMap<Byte, DataType>();
                    }
                }
            }
            return mappings;
        }

        DataType(byte value) {
            byteValue = value;
            // Twenty-five puts during class initialization, one per declared tag.
            getMappings().put(value, this);
        }

        public byte getValue() {
            // Returns the tag byte, for example 9 for DT_octet_string.
            return byteValue;
        }

        /**
         * Returns null for any tag byte not declared above, including the gaps at 0x8, 0xB and
         * 0xE.
         */
        public static DataType forValue(byte value) {
            return getMappings().get(value);
        }
    }
}
