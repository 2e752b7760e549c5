/*
 * Defines the numeric codes of the smap protocol layer as nested enums, each constant pairing a
 * name with a byte, short or int code. Most enums build a static code-to-constant map once, when
 * the enum class loads. They then offer valueOf(code) to decode and getValue() to encode, which
 * are inverses for every declared code; ValveStatus has no getValue(). A lookup of an undeclared
 * code returns null rather than throwing. SmapErrorCode instead uses each constant's position as
 * its code, and TimeoutUserSelection relies on Gson annotations rather than a map.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonEnum
/*$D
    Description: This class contains enumerations regarding 
                 common classes.
$E*/
{
	
	
	/**
	 * Codes run contiguously from 0x00 to 0x04, so valueOf returns null for any other byte.
	 */
	public enum OriginatingDevice
    /*$D
        Description: This enumeration helps in identifying the origin of client.
    $E*/
    {
        ESIHES((byte) 0x00),
        ReservedForKeypad((byte) 0x01),
        IHD((byte) 0x02),
        LocalPort((byte) 0x03), 
        Reserved((byte) 0x04); 

        /**
         * Java builds the enum constants before this field, so the constants already exist when
         * the static block below fills the map. LinkedHashMap keeps the declaration order, and
         * primitive keys are boxed to Byte on put and get.
         */
        private static final Map<Byte, OriginatingDevice> map = new LinkedHashMap< Byte, OriginatingDevice >();

        /**
         * Each constant's code is unique, so no put overwrites another and every constant can be
         * reached through valueOf.
         */
        static
        {
            for (OriginatingDevice originatingdevice : OriginatingDevice.values())
            {
                map.put(originatingdevice.getValue(), originatingdevice);
            }
        }

        /**
         * This overloads the compiler-made valueOf(String) with a byte parameter; for example
         * valueOf((byte) 2) gives IHD and valueOf((byte) 9) gives null, so callers must check for
         * null.
         */
        public static OriginatingDevice valueOf(byte originatingdevice)
        {
            return map.get(originatingdevice);
        }

        /**
         * The fixed wire code, set once by the constructor and never changed.
         */
        private final byte byteValue;

        private OriginatingDevice(byte value)
        {
            byteValue = value;
        }

        /**
         * Inverse of valueOf: valueOf(x.getValue()) returns x for every constant.
         */
        public byte getValue()
        {
            return byteValue;
        }
    }
	 /*$D
    Description: This enumeration helps in identifying the meter acknowledgement.
$E*/
    public enum MeterAck
    {
        /**
         * Five contiguous codes 0x00 to 0x04; decoding follows the same map pattern as
         * OriginatingDevice.
         */
        Success((byte) 0x00),
        Rejected((byte) 0x01),
        Reserved((byte) 0x02),
        CommandNotSupported ( (byte) 0x03),
        InvalidPayload((byte) 0x04);

        private static final Map<Byte, MeterAck> map = new LinkedHashMap<Byte, MeterAck>();

        static
        {
            for (MeterAck meterack : MeterAck.values())
            {
                map.put(meterack.getValue(), meterack);
            }
        }

        /**
         * For example valueOf((byte) 3) gives CommandNotSupported, and any byte above 4 or below 0
         * gives null.
         */
        public static MeterAck valueOf(byte meterack)
        {
            return map.get(meterack);
        }

        private final byte byteValue;

        private MeterAck(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
/*$D
        Description: This enumeration helps in identifying the commodity type.
    $E*/
    public enum CommodityType
    {
        /**
         * Only two codes exist, so valueOf returns null for every byte except 0 and 1.
         */
        Electricity((byte) 0x00),
        Gas((byte) 0x01);

        private static final Map<Byte, CommodityType> map = new LinkedHashMap<Byte, CommodityType>();

        static
        {
            for (CommodityType commoditytype : CommodityType.values())
            {
                map.put(commoditytype.getValue(), commoditytype);
            }
        }

        public static CommodityType valueOf(byte commoditytype)
        {
            return map.get(commoditytype);
        }

        private final byte byteValue;

        private CommodityType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }

    /**
     * Electricity names sit in 0x00 to 0x05, gas names in 0x20 to 0x23 and heat names in 0x40 to
     * 0x41. A byte in a gap, such as 0x06 or 0x24, has no constant.
     */
    public enum MeterType
    {
        UnknownElectricityMeter((byte) 0x00),
        ElectricityMeter1Phase1Element((byte) 0x01),
        ElectricityMeter1Phase2Element((byte) 0x02),
        ElectricityMeter1Phase3Element((byte) 0x03),
        ElectricityMeter3Phase3Wire((byte) 0x04),
        ElectricityMeter3Phase4Wire((byte) 0x05),
        UnknownGasMeter((byte) 0x20),
        GasMeterU6((byte) 0x21),
        GasMeterE6((byte) 0x22),
        GasMeterG4((byte) 0x23),
        UnknownHeatMeter((byte) 0x40),
        HeatMeterEIU((byte) 0x41);

        private static final Map<Byte, MeterType> map = new LinkedHashMap<Byte, MeterType>();

        static
        {
            for (MeterType metertype : MeterType.values())
            {
                map.put(metertype.getValue(), metertype);
            }
        }

        /**
         * For example valueOf((byte) 0x22) gives GasMeterE6, and valueOf((byte) 0x30) gives null.
         */
        public static MeterType valueOf(byte metertype)
        {
            return map.get(metertype);
        }

        private final byte byteValue;

        private MeterType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }

    /**
     * Codes are written as decimals 0 to 4 rather than hex, but decoding is the same byte map
     * lookup.
     */
    public enum FavSessionStatus
    {
        Success((byte) 0),
        Unknown((byte) 1),
        NoSnapshot((byte) 2),
        AccessDenied((byte) 3),
        Reserved((byte) 4);

        private static final Map<Byte, FavSessionStatus> map = new LinkedHashMap<Byte, FavSessionStatus>();

        static
        {
            for (FavSessionStatus favsessionstat : FavSessionStatus.values())
            {
                map.put(favsessionstat.getValue(), favsessionstat);
            }
        }

        public static FavSessionStatus valueOf(byte favsessionstat)
        {
            return map.get(favsessionstat);
        }

        private final byte byteValue;

        private FavSessionStatus(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }

    /**
     * Four contiguous codes 0 to 3; valueOf returns null for any other byte.
     */
    public enum FavSessionSectionType
    {
        DeviceInformation((byte) 0),
        CurrentSnapshot((byte) 1),
        HistoricalSnapshot((byte) 2),
        Reserved((byte) 3);

        private static final Map<Byte, FavSessionSectionType> map = new LinkedHashMap<Byte, FavSessionSectionType>();

        static
        {
            for (FavSessionSectionType favsessionstype : FavSessionSectionType.values())
            {
                map.put(favsessionstype.getValue(), favsessionstype);
            }
        }

        public static FavSessionSectionType valueOf(byte favsessiontype)
        {
            return map.get(favsessiontype);
        }

        private final byte byteValue;

        private FavSessionSectionType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }

    /**
     * Codes are int multiples of 0x10 that use only bits 4 and 5. A lookup therefore matches only
     * a value in which every other bit is zero: 0x20 gives BatteryHealthy, but 0x25 gives null.
     */
    public enum BatteryStatus
    {
        BatteryLow(0x00),
        BatteryFail(0x10),
        BatteryHealthy(0x20),
        NA(0x30);

        private static final Map<Integer, BatteryStatus> map = new LinkedHashMap<Integer, BatteryStatus>();

        static
        {
            for (BatteryStatus batteryStatus : BatteryStatus.values())
            {
                map.put(batteryStatus.getValue(), batteryStatus);
            }
        }

        /**
         * Takes an int, not a byte, so a raw status byte that has been widened must match one of
         * 0x00, 0x10, 0x20 or 0x30 exactly.
         */
        public static BatteryStatus valueOf(int batteryStatus)
        {
            return map.get(batteryStatus);
        }

        private final int byteValue;

        private BatteryStatus(int value)
        {
            byteValue = value;
        }

        public int getValue()
        {
            return byteValue;
        }
    }

    /**
     * Codes use only bits 6 and 7. Because they are ints, 0xC0 stays 192 and is not sign-extended
     * as a byte cast would be.
     */
    public enum AccountStatus
    {
        BalanceLow(0x00),
        BalanceHigh(0x40),
        EmergencyCreditMode(0x80),
        NA(0xC0); 

        private static final Map<Integer, AccountStatus> map = new LinkedHashMap<Integer, AccountStatus>();

        static
        {
            for (AccountStatus accountStatus : AccountStatus.values())
            {
                map.put(accountStatus.getValue(), accountStatus);
            }
        }

        /**
         * For example valueOf(0x80) gives EmergencyCreditMode, while valueOf(0x81) gives null
         * because the low bits are not zero.
         */
        public static AccountStatus valueOf(int accountStatus)
        {
            return map.get(accountStatus);
        }

        private final int byteValue;

        private AccountStatus(int value)
        {
            byteValue = value;
        }

        public int getValue()
        {
            return byteValue;
        }
    }

    /**
     * Each constant carries an int code and a display text; toString returns the text.
     */
    public enum ValveStatus
    {
        Ready(0, "Ready"), // Valve is ready for operation.
        Open(1, "ON"), // Valve is open.
        Close(2, "OFF"), // Valve is closed.
        Fault(3, "Faulty"),
        Leak(4, "Leaking");

        /**
         * Maps int codes to constants; it backs valueOf(int).
         */
        private static final Map<Integer, ValveStatus> map = new LinkedHashMap<Integer, ValveStatus>();
        /**
         * Maps each display text, such as "ON", to its constant; the texts are unique, so no entry
         * overwrites another.
         */
        private static final Map<String, ValveStatus> descriptionMap = new LinkedHashMap<String, ValveStatus>();

        /**
         * A single pass fills both maps, reading the private fields directly because the enum has
         * no getters.
         */
        static
        {
            for (ValveStatus ValveStatus : ValveStatus.values())
            {
                map.put(ValveStatus.byteValue, ValveStatus);
                descriptionMap.put(ValveStatus.description, ValveStatus);
            }
        }

        /**
         * For example valueOf(2) gives Close, and printing that constant shows "OFF"; any code
         * outside 0 to 4 gives null.
         */
        public static ValveStatus valueOf(int ValveStatus)
        {
            return map.get(ValveStatus);
        }

        private final int byteValue;
        private String description;

        private ValveStatus(int value, String description)
        {
            byteValue = value;
            this.description = description;
        }

        /**
         * With this override, string concatenation and printing show "ON", not "Open". The
         * compiler-made valueOf(String) still matches constant names only, so valueOf("ON") throws
         * IllegalArgumentException.
         */
        @Override
        public String toString()
        {
            return description;
        }
    }

    /*$D
        Description: UTRN Type identifies the transaction type
        which is processed on the meter.
    $E*/
    public enum UTRNType
    {
        /**
         * Codes are not contiguous. Unknown's 0xFF becomes byte -1 after the cast, and that is the
         * key stored in the map.
         */
        Vend((byte) 0x00),
        SupplyControl((byte) 0x02),
        EngineeringService((byte) 0x18),
        RetainedCredit((byte) 0x19),
        VendAndOptionalTariffChange((byte) 0x1A),
        LocalConfigurationControl((byte) 0x1B),
        Unknown((byte) 0xFF);

        private static final Map<Byte, UTRNType> map = new LinkedHashMap<Byte, UTRNType>();

        static
        {
            for (UTRNType utrntype : UTRNType.values())
            {
                map.put(utrntype.getValue(), utrntype);
            }
        }

        /**
         * For example valueOf((byte) 0x1A) gives VendAndOptionalTariffChange and valueOf((byte)
         * 0xFF) gives Unknown, but an undeclared byte such as 0x01 gives null, not Unknown.
         */
        public static UTRNType valueOf(byte utrntype)
        {
            return map.get(utrntype);
        }

        private final byte byteValue;

        private UTRNType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }

    /*$D
        Description:  UTRN Status identifies the status of 
        the UTRN transaction on meter.
    $E*/
    public enum UTRNStatus
    {
        /**
         * Twenty contiguous codes from 0x00 to 0x13; any byte above 0x13 decodes to null.
         */
        Accepted((byte) 0x00),
        AuthFailed((byte) 0x01),
        Duplicate((byte) 0x02),
        OuOfWindow((byte) 0x03),
        InvalidTransactionClass((byte) 0x04),
        InvalidTransactionType((byte) 0x05),
        AmountOverMaxCreditLimit((byte) 0x06),
        VendOverLimit((byte) 0x07),
        InvalidOperation((byte) 0x08),
        NotEnoughInAccountToSubtract((byte) 0x09),
        OverDebt((byte) 0x0A),
        InvalidMeterMode((byte) 0x0B),
        SwitchOperationInvalidActivationTime((byte) 0x0C),
        SwitchOperationTimeOccurringInThePast((byte) 0x0D),
        DisconnectionNotAllowed((byte) 0x0E),
        UTRNEntryDenied((byte) 0x0F),
        InvalidUTRN((byte) 0x10),
        InvalidSUA((byte) 0x11),
        InvalidSUAIssueTime((byte) 0x12),
        SUAExpired((byte) 0x13);

        private static final Map<Byte, UTRNStatus> map = new LinkedHashMap<Byte, UTRNStatus>();

        static
        {
            for (UTRNStatus utrnstatus : UTRNStatus.values())
            {
                map.put(utrnstatus.getValue(), utrnstatus);
            }
        }

        /**
         * For example valueOf((byte) 0x0A) gives OverDebt.
         */
        public static UTRNStatus valueOf(byte utrnstatus)
        {
            return map.get(utrnstatus);
        }

        private final byte byteValue;

        private UTRNStatus(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }

    /*$D
        Description:  Thrift Message Type is supposed to identify 
        message from device.
    $E*/
    public enum ThriftMessageType
    {
        /**
         * Codes 1 to 4 are stored as shorts, so the map keys are boxed Short values.
         */
        Call((short) 0x0001),
        Reply((short) 0x0002),
        Exception((short) 0x0003),
        Oneway((short) 0x0004);

        /**
         * Equals the bit width of the short code.
         */
        public static final int SIZE = 16;

        private static final Map<Short, ThriftMessageType> map = new LinkedHashMap<Short, ThriftMessageType>();

        static
        {
            for (ThriftMessageType thriftmessagetype : ThriftMessageType.values())
            {
                map.put(thriftmessagetype.shortValue, thriftmessagetype);
            }
        }

        /**
         * The parameter is a short, so an int argument needs a cast: valueOf((short) 2) gives
         * Reply, and valueOf((short) 0) gives null.
         */
        public static ThriftMessageType valueOf(short thriftmessagetype)
        {
            return map.get(thriftmessagetype);
        }

        private final short shortValue;

        private ThriftMessageType(short value)
        {
            shortValue = value;
        }

        /**
         * Widens the short code to int; for these small positive codes the value does not change.
         */
        public int getValue()
        {
            return shortValue;
        }
    }
    /*$D
    Description:Enum for Timeout User Selection.
$E*/
    public enum TimeoutUserSelection
    {
        /**
         * Gson's SerializedName makes Gson write these constants as the strings "0", "1" and "2",
         * and read those strings back, instead of using the constant names.
         */
        @SerializedName("0")None(0, "None"),
        @SerializedName("1")Retry(1, "Retry"),
        @SerializedName("2")Cancel(2, "Cancel");

        private final int code;
        private final String description;

        private TimeoutUserSelection(int code, String desc)
        {
            this.code = code;
            description = desc;
        }

        /**
         * There is no reverse map, so turning a code back into a constant requires a scan of
         * values().
         */
        public int getCode()
        {
            return code;
        }

        public String getDescription()
        {
            return description;
        }
    }
/*$D
        Description: This enumeration helps identifing the cluster id of device. 
    $E*/
    public enum ClusterId
    {
    	/**
    	 * Codes above 0x7FFF wrap when cast to short. For example 0xFC02 becomes -1022, 0xFC00
    	 * becomes -1024 and 0x8000 becomes -32768.
    	 */
    	Price ((short)0x0700),
        TOUCalendar((short) 0xFC02),
        Metering ((short)0x0702),
        Prepayment((short) 0x0705),
        DeviceManagement ((short)0xFC03),
        Messaging ((short)0x0703),
        Alarm ((short)0x0001),
        Tunneling ((short)0x0704),
        OTAUpgrade ((short)0x0019),
        Utrn((short) 0xFC00),
        DiagnosticCluster((short) 0xFC01),
        SML ((short)0x8000);

        /**
         * Equals the bit width of the short code.
         */
        public static final int SIZE = 16;

        private static final Map<Short, ClusterId> map = new LinkedHashMap<Short, ClusterId>();

        static
        {
            for (ClusterId clusterId : ClusterId.values())
            {
                map.put(clusterId.shortValue, clusterId);
            }
        }

        /**
         * Callers must pass the same short cast, for example valueOf((short) 0xFC00) to get Utrn.
         * An int literal above 0x7FFF does not compile here without that cast.
         */
        public static ClusterId valueOf(short clusterId)
        {
            return map.get(clusterId);
        }

        private final short shortValue;

        private ClusterId(short value)
        {
            shortValue = value;
        }

        /**
         * Sign extension keeps wrapped codes negative: TOUCalendar.getValue() returns -1022, not
         * 64514, and SML returns -32768.
         */
        public int getValue()
        {
            return shortValue;
        }
    }
    /*$D
		Description: This enumeration helps to identifying communication mode.
	$E*/
    public enum CommunicationMode
    {
        /**
         * Int codes 0 to 4; SIZE below equals the bit width of int.
         */
        Tcp(0),
        Sms(1),
        Udp(2),
        SmapSerial(3),
        Serial(4);

        public static final int SIZE = 32;
        private static final Map<Integer, CommunicationMode> map = new LinkedHashMap<Integer, CommunicationMode>();

        static
        {
            for (CommunicationMode communicationMode : CommunicationMode.values())
            {
                map.put(communicationMode.getValue(), communicationMode);
            }
        }

        /**
         * For example valueOf(3) gives SmapSerial, and valueOf(5) gives null.
         */
        public static CommunicationMode valueOf(int communicationMode)
        {
            return map.get(communicationMode);
        }

        private final int intValue;

        private CommunicationMode(int value)
        {
            intValue = value;
        }

        public int getValue()
        {
            return intValue;
        }
    }
	/*$D
		Description: This enumeration helps in identifying smap application message type.
	$E*/
    public enum ApplicationMessageType
    {
        /**
         * Two byte codes, 0 and 1; any other byte decodes to null.
         */
        SmapApplicationMessage((byte) 0),
        ThriftMessage((byte) 1);

        public static final int SIZE = 8;
        private static final Map<Byte, ApplicationMessageType> map = new LinkedHashMap<Byte, ApplicationMessageType>();

        static
        {
            for (ApplicationMessageType applicationMessageType : ApplicationMessageType.values())
            {
                map.put(applicationMessageType.getValue(), applicationMessageType);
            }
        }

        public static ApplicationMessageType valueOf(byte applicationMessageType)
        {
            return map.get(applicationMessageType);
        }

        private final byte byteValue;

        private ApplicationMessageType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }

    /*$D
    Description: This enumeration helps in identifying smap command direction type.
$E*/
    public enum CommandDirection
    {
        /**
         * Two byte codes: 0 gives ClienttoServer and 1 gives ServertoClient.
         */
        ClienttoServer((byte) 0),
        ServertoClient((byte) 1);

        public static final int SIZE = 8;

        private static final Map<Byte, CommandDirection> map = new LinkedHashMap<Byte, CommandDirection>();

        static
        {
            for (CommandDirection commandDirection : CommandDirection.values())
            {
                map.put(commandDirection.getValue(), commandDirection);
            }
        }

        public static CommandDirection valueOf(byte commandDirection)
        {
            return map.get(commandDirection);
        }

        private final byte byteValue;

        private CommandDirection(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
	/*$D
		Description:This enumeration helps in identifying smap command type.
	$E*/
    public enum CommandType
    {
        /**
         * Byte 0 gives GeneralCommand and byte 1 gives SpecifictoCluster; any other byte gives
         * null.
         */
        GeneralCommand((byte) 0),
        SpecifictoCluster((byte) 1);

        public static final int SIZE = 8;

        private static final Map<Byte, CommandType> map = new LinkedHashMap<Byte, CommandType>();

        static
        {
            for (CommandType commandType : CommandType.values())
            {
                map.put(commandType.getValue(), commandType);
            }
        }

        public static CommandType valueOf(byte commandType)
        {
            return map.get(commandType);
        }

        private final byte byteValue;

        private CommandType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
	/*$D
		Description: This enumeration helps in identifying smap fragment type.
	$E*/
    public enum FragmentType
    {
        /**
         * Byte 0 gives LastFragment and byte 1 gives MoreFragment; any other byte gives null.
         */
        LastFragment((byte) 0),
        MoreFragment((byte) 1);

        public static final int SIZE = 8;
        private static final Map<Byte, FragmentType> map = new LinkedHashMap<Byte, FragmentType>();

        static
        {
            for (FragmentType fragmentType : FragmentType.values())
            {
                map.put(fragmentType.getValue(), fragmentType);
            }
        }

        public static FragmentType valueOf(byte fragmentType)
        {
            return map.get(fragmentType);
        }

        private final byte byteValue;

        private FragmentType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
	/*$D
		Description: This enumeration helps in identifying logical device.
	$E*/
    public enum LogicalDevice
    {
        /**
         * Codes are one less than the number in each name: LogicalDevice1 is 0 and LogicalDevice4
         * is 3.
         */
        LogicalDevice1((byte) 0),
        LogicalDevice2((byte) 1),
        LogicalDevice3((byte) 2),
        LogicalDevice4((byte) 3);

        public static final int SIZE = 8;
        private static final Map<Byte, LogicalDevice> map = new LinkedHashMap<Byte, LogicalDevice>();

        static
        {
            for (LogicalDevice logicalDevice : LogicalDevice.values())
            {
                map.put(logicalDevice.getValue(), logicalDevice);
            }
        }

        /**
         * For example valueOf((byte) 2) gives LogicalDevice3, and valueOf((byte) 4) gives null.
         */
        public static LogicalDevice valueOf(byte logicalDevice)
        {
            return map.get(logicalDevice);
        }

        private final byte byteValue;

        private LogicalDevice(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
	/*$D
		Description: This enumeration helps in identifying the smap error code.
	$E*/
    public enum SmapErrorCode
    {
        /**
         * There are no explicit codes; each constant's code is its ordinal, so Success is 0 and
         * TerminateFrame is 10.
         */
        Success,
        NullRequest,
        NullResponse,
        InvalidFrameCounter,
        InvalidDataFrame,
        InvalidAckFrame,
        InvalidNextFrame,
        Fail,
        InvalidFrameType,
        InvalidMessageType,
        TerminateFrame;

        public static final int SIZE = 32;

        /**
         * Indexes the values() array directly. forValue(7) gives Fail, but a negative value or one
         * above 10 throws ArrayIndexOutOfBoundsException rather than returning null.
         */
        public static SmapErrorCode forValue(int value)
        {
            return values()[value];
        }

        /**
         * Returns the ordinal, the inverse of forValue. Inserting or reordering constants
         * renumbers every constant after the change.
         */
        public int getValue()
        {
            return ordinal();
        }
    }
	/*$D
	Description: This enumeration helps in identifying  smap frame type.
$E*/
    public enum SmapFrameType
    {
        /**
         * Four contiguous byte codes, 0 to 3. This TerminateFrame is a separate constant from
         * SmapErrorCode.TerminateFrame.
         */
        DataFrame((byte) 0),
        Acknowledgement((byte) 1),
        NextFrame((byte) 2),
        TerminateFrame((byte) 3);

        public static final int SIZE = 8;

        private static final Map<Byte, SmapFrameType> map = new LinkedHashMap<Byte, SmapFrameType>();

        static
        {
            for (SmapFrameType smapFrameType : SmapFrameType.values())
            {
                map.put(smapFrameType.getValue(), smapFrameType);
            }
        }

        public static SmapFrameType valueOf(byte smapFrameType)
        {
            return map.get(smapFrameType);
        }

        private final byte byteValue;

        private SmapFrameType(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
	/*$D
		Description: This enumeration helps in identifying smap mode.
	$E*/
    public enum SmapMode
    {
        /**
         * Byte 0 gives Slave and byte 1 gives Master; any other byte gives null.
         */
        Slave((byte) 0),
        Master((byte) 1);

        public static final int SIZE = 8;
        private static final Map<Byte, SmapMode> map = new LinkedHashMap<Byte, SmapMode>();

        static
        {
            for (SmapMode smapMode : SmapMode.values())
            {
                map.put(smapMode.getValue(), smapMode);
            }
        }

        public static SmapMode valueOf(byte smapMode)
        {
            return map.get(smapMode);
        }

        private final byte byteValue;

        private SmapMode(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
	/*$D
		Description: This enumeration helps in identifying the command which is to be sent to the meter.
	$E*/
    public enum OpCommand
    {
        /**
         * Codes run from 1 to 19 with none at 0, so valueOf((byte) 0) gives null, and
         * valueOf((byte) 18) gives GasMeterValve.
         */
        GetFrequency((byte) 1),
        GetVoltage((byte) 2),
        GetCurrent((byte) 3),
        GetPower((byte) 4),
        GetPowerFactor((byte) 5),
        GetEnergyRegister((byte) 6),
        GetRegisterDefinition((byte) 7),
        SetMetrologicalFlashing((byte) 8),
        ScalingDefinition((byte) 9),
        GetTime((byte) 10),
        GetIdentityInformation((byte) 11),
        ReadWriteMemory((byte) 12),
        ReadWriteVariable((byte) 13),
        LockUnlockAccess((byte) 14),
        CalculateCrc((byte) 15),
        RunCalibration((byte) 16),
        GetDiagnosticInformation((byte) 17),
        GasMeterValve((byte) 18),
        KeyProcessing((byte) 19);

        public static final int SIZE = 8;
        private static final Map<Byte, OpCommand> map = new LinkedHashMap<Byte, OpCommand>();

        static
        {
            for (OpCommand opCommand : OpCommand.values())
            {
                map.put(opCommand.getValue(), opCommand);
            }
        }

        public static OpCommand valueOf(byte opCommand)
        {
            return map.get(opCommand);
        }

        private final byte byteValue;

        private OpCommand(byte value)
        {
            byteValue = value;
        }

        public byte getValue()
        {
            return byteValue;
        }
    }
	/*$D
		Description: This enumeration helps in identifying connection mode.
	$E*/
    public enum ConnectionType
    {
        /**
         * Numbered differently from CommunicationMode, where Tcp is 0 and Serial is 4, so int
         * codes cannot be passed between the two enums.
         */
        Serial(0),
        Tcp(1);

        public static final int SIZE = 32;

        private static final Map<Integer, ConnectionType> map = new LinkedHashMap<Integer, ConnectionType>();

        static
        {
            for (ConnectionType connectionType : ConnectionType.values())
            {
                map.put(connectionType.getValue(), connectionType);
            }
        }

        /**
         * For example valueOf(1) gives Tcp, and valueOf(2) gives null.
         */
        public static ConnectionType valueOf(int connectionType)
        {
            return map.get(connectionType);
        }

        private final int intValue;

        private ConnectionType(int value)
        {
            intValue = value;
        }

        public int getValue()
        {
            return intValue;
        }
    }
}
