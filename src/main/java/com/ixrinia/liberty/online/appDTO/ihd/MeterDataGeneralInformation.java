/*
 * Holds a meter's general settings and turns several of them into display strings. These include
 * load limits, the reduced-supply window, tariff data, the meter clock, serial number, sequence
 * numbers, payment mode, supply source and a packed event bit field. Load-limit getters divide the
 * raw value by Load_Limit_PARAM_DIVIDER, hex-stored text goes through HexUtils.hexStringToAscii,
 * and missing values become "--". getEventList unpacks event_information bit by bit, maps each set
 * bit to an Enums.Event and keeps only a chosen subset. Some fields are public while others have
 * only getters, so callers mix direct field access with accessors.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class MeterDataGeneralInformation {

    /**
     * Raw load limits are divided by this value, so a stored 5000.0 is shown as "5.0". The Integer
     * is unboxed, and the division is done in double arithmetic because the numerator is a Double.
     */
    public static final Integer Load_Limit_PARAM_DIVIDER = 1000;

    public static final String loadUnit = "kW or KVA";

    private Double mains_maximum_load_limit;
    private Double auxiliary_maximum_load_limit;
    private Double mains_reduced_supply_load_limit;
    private Double auxiliary_reduced_supply_load_limit;
    private Integer reduced_supply_load_start_time;
    private Integer reduced_supply_load_end_time;
    private TariffType tariff_type;
    private Integer current_tariff_identifier;
    private String current_tariff_name;
    private Date meter_date_time;
    private String meter_sr_no;
    public Double engineering_token_sequence_number;
    public Short version;
    /**
     * Packed event flags, one bit per event number; getEventList defines how the bits are
     * numbered.
     */
    private byte[] event_information;
    public Double general_tariff_identifier;
    public Double vend_token_sequence_number;
    public Integer paymentmode;
    public Double tax_tariff_identifier;
    public Integer supply_source;
    /**
     * Kept separate from the integer supply_source: getSupplySource reads only this enum field,
     * and getSupply_source reads only the integer.
     */
    private SupplySource supplySource;
    public String timestamp;

    public String getAuxiliary_maximum_load_limit() {
        // For example, 7500.0 / 1000 = 7.5, which is returned as "7.5"; BigDecimal.toPlainString
        // keeps the text free of exponent notation.
        return this.auxiliary_maximum_load_limit != null ? BigDecimal.valueOf(this.auxiliary_maximum_load_limit / Load_Limit_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getAuxiliary_reduced_supply_load_limit() {
        // Unlike the maximum-limit getters, this uses Double.toString. The quotient therefore
        // prints in exponent form once it reaches 10^7 or falls below 10^-3; for example, 0.5 /
        // 1000 gives "5.0E-4".
        return this.auxiliary_reduced_supply_load_limit != null ? Double.valueOf(this.auxiliary_reduced_supply_load_limit / Load_Limit_PARAM_DIVIDER).toString() : "--";
    }

    public String getCurrent_tariff_identifier() {
        // Null is shown as "--", while 0 is a real identifier and prints as "0".
        return this.current_tariff_identifier != null ? Integer.toString(this.current_tariff_identifier) : "--";
    }

    public String getCurrent_tariff_name() {
        // An empty string is treated like null and shows "--", so HexUtils.hexStringToAscii is
        // only ever given non-empty input.
        return this.current_tariff_name != null && !this.current_tariff_name.isEmpty() ? HexUtils.hexStringToAscii(this.current_tariff_name) : "--";
    }

    public Double getEngineering_token_sequence_number() {
        return engineering_token_sequence_number;
    }

    public List<Enums.Event> getEventList() {
        // Returns null when event_information is null. When the field is present but no listed
        // event bit is set, it returns an empty list instead, so callers must handle both cases.
        List<Enums.Event> events = null;
        if(this.event_information != null) {
            events = new ArrayList<>();
            List<Integer> activeEventBitNumbers = new ArrayList<>();
            // Bits are numbered from the least significant bit of the last byte upwards
            int numberOfEvents = 0;
            // For example, bytes {0x01, 0x02} give numbers 0 to 15, with the second byte numbered
            // first. Bit 1 of 0x02 becomes number 1 and bit 0 of 0x01 becomes number 8, so
            // activeEventBitNumbers becomes [1, 8], always in ascending order.
            for (int i = this.event_information.length - 1; i >= 0; i--) {
                for (int j = 0; j < 8; j++) {
                    if ((this.event_information[i] & (1 << j)) != 0)
                        activeEventBitNumbers.add(numberOfEvents);
                    numberOfEvents++;
                }
            }
            if(activeEventBitNumbers.size() > 0) {
                Enums.Event event;
                for (int bitNumber : activeEventBitNumbers) {
                    // Any number above Reserved's value is folded into Reserved instead of being
                    // passed to Enums.Event.valueOf, so bits beyond the known range in longer
                    // arrays never reach that lookup.
                    event = bitNumber <= Enums.Event.Reserved.getValue() ? Enums.Event.valueOf(bitNumber) : Enums.Event.Reserved;
                    Timber.i("Event Bit number is: %s",bitNumber);
                    Timber.i("Event name is :%s",event);
                    // Only the events listed below are added, in bit-number order. Reserved, and
                    // any other constant reached here, is logged and then dropped.
                    switch (event) {
                        case Voltage_Missing:
                        case Invalid_Voltage:
                        case Low_Power_Factor:
                        case Balance_Nil:
                        case Balance_Emergency:
                        case Reconnect:
                        case ARM:
                        case Abnormal_Event:
                        case Magnet_Interference:
                        case Switch_Fail:
                        case Switch_Weld:
                        case Cover_Open:
                        case Low_Voltage_on_any_phase:
                        case High_Voltage__on_any_phase:
                        case Neutral_Disturb_on_any_phase:
                        case Current_Reverse_on_any_phase:
                        case Earth_Load_on_any_phase:
                        case High_Current_on_any_phase:
                        case High_Load_on_any_phase:
                        case Over_Current_on_any_phase:
                        case Over_load_on_any_phase:
                        case Balance_Low:
                        case Auxiliary_Over_Load_on_any_phase:
                        case Auxiliary_High_Load:
                        case Days_Left:
                        case Auxiliary_Supply_On:
                            events.add(event);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return events;
    }

    public Double getGeneral_tariff_identifier() {
        return general_tariff_identifier;
    }

    public String getMains_maximum_load_limit() {
        return this.mains_maximum_load_limit != null ? BigDecimal.valueOf(this.mains_maximum_load_limit / Load_Limit_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getMains_reduced_supply_load_limit() {
        return this.mains_reduced_supply_load_limit != null ? Double.valueOf(this.mains_reduced_supply_load_limit / Load_Limit_PARAM_DIVIDER).toString() : "--";
    }

    public String getMeter_date_time() {
        // Uses Utils.formatDateTime's own default pattern, while the overload below takes the
        // pattern from the caller. Both return "--" when no meter time is set.
        return this.meter_date_time != null ? Utils.formatDateTime(this.meter_date_time) : "--";
    }

    public String getMeter_date_time(String dateTimeFormat) {
        return this.meter_date_time != null ? Utils.formatDateTime(this.meter_date_time, dateTimeFormat) : "--";
    }

    public String getMeter_sr_no() {
        // Applies the same hex-to-ASCII conversion and the same empty-or-null "--" rule as the
        // tariff name.
        return this.meter_sr_no != null &&!this.meter_sr_no.isEmpty() ? HexUtils.hexStringToAscii(this.meter_sr_no) : "--";
    }

    public Integer getPaymentmode() {
        return paymentmode;
    }

    public Integer getReduced_supply_load_end_time() {
        return reduced_supply_load_end_time;
    }

    public Integer getReduced_supply_load_start_time() {
        return reduced_supply_load_start_time;
    }

    public String getSupplySource() {
        // Shows the SupplySource constant through its toString, or "--" when that enum field is
        // unset.
        return this.supplySource != null ? this.supplySource.toString() : "--";
    }

    public Integer getSupply_source() {
        return supply_source;
    }

    public TariffType getTariff_type() {
        return tariff_type;
    }

    public Double getTax_tariff_identifier() {
        return tax_tariff_identifier;
    }

    public Double getVend_token_sequence_number() {
        return vend_token_sequence_number;
    }

    public void setAuxiliary_maximum_load_limit(Double auxiliary_maximum_load_limit) {
        this.auxiliary_maximum_load_limit = auxiliary_maximum_load_limit;
    }

    public void setAuxiliary_reduced_supply_load_limit(Double auxiliary_reduced_supply_load_limit) {
        this.auxiliary_reduced_supply_load_limit = auxiliary_reduced_supply_load_limit;
    }

    public void setEngineering_token_sequence_number(Double engineering_token_sequence_number) {
        this.engineering_token_sequence_number = engineering_token_sequence_number;
    }

    public void setGeneral_tariff_identifier(Double general_tariff_identifier) {
        this.general_tariff_identifier = general_tariff_identifier;
    }

    public void setMains_maximum_load_limit(Double mains_maximum_load_limit) {
        this.mains_maximum_load_limit = mains_maximum_load_limit;
    }

    public void setMains_reduced_supply_load_limit(Double mains_reduced_supply_load_limit) {
        this.mains_reduced_supply_load_limit = mains_reduced_supply_load_limit;
    }

    public void setPaymentmode(Integer paymentmode) {
        this.paymentmode = paymentmode;
    }

    public void setReduced_supply_load_end_time(Integer reduced_supply_load_end_time) {
        this.reduced_supply_load_end_time = reduced_supply_load_end_time;
    }

    public void setReduced_supply_load_start_time(Integer reduced_supply_load_start_time) {
        this.reduced_supply_load_start_time = reduced_supply_load_start_time;
    }

    public void setSupply_source(Integer supply_source) {
        this.supply_source = supply_source;
    }

    public void setTax_tariff_identifier(Double tax_tariff_identifier) {
        this.tax_tariff_identifier = tax_tariff_identifier;
    }

    public void setVend_token_sequence_number(Double vend_token_sequence_number) {
        this.vend_token_sequence_number = vend_token_sequence_number;
    }
}
