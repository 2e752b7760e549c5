/*
 * General information block: serial number and meter clock, current tariff name, identifier and
 * type, event bytes, vend and engineering token sequence numbers, supply source, payment mode, and
 * load limits.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class MeterDataGeneralInformationOut extends DlmsOut {
    public Short version;
    public String meter_sr_no;
    public DateTime meter_date_time;
    public String current_tariff_name;
    public Integer current_tariff_identifier;
    public DataEnums1.TariffType tariff_type;
    /**
     * Raw event bytes kept undecoded; null when absent.
     */
    public byte[] event_information;
    public Integer vend_token_sequence_number;
    public Integer engineering_token_sequence_number;
    public Integer general_tariff_identifier;
    public Integer tax_tariff_identifier;
    public DataEnums1.SupplySource supply_source;
    public DataEnums1.PaymentModeGenralInfo paymentmode;
    public Integer mains_maximum_load_limit;
    public Integer auxiliary_maximum_load_limit;
    public Integer mains_reduced_supply_load_limit;
    public Integer auxiliary_reduced_supply_load_limit;
    /**
     * Boxed signed bytes, so only values from -128 to 127 fit; null when absent.
     */
    public Byte reduced_supply_load_start_time;
    public Byte reduced_supply_load_end_time;
}
