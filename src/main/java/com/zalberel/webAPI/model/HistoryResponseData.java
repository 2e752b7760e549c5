/*
 * One history row in which every field is a String, readings and dates included, so any numeric or
 * date use needs parsing by the caller. The lower-case and underscore names are kept as they are
 * because a reflective mapper binds fields by name, and renaming one changes the key it reads.
 */
package com.zalberel.webAPI.model;

public class HistoryResponseData
{
    public String mrunumber;
    public String metertype;
    public String meterno;
    public String categorycode;
    public String kw_i;
    public String kva_i;
    public String pf;
    public String kwh_i;
    public String kvah_i;
    public String kwh_e;
    public String kvah_e;
    public String mobileno;
    public String previledgegroup;
    public String historydatetime;
    public String createdon;
    public String meterreplacementdate;
    public String readingremark;
    public String photos;
    public String isnewmeter;
    public String consumernumber;
    public String meter_serial_no;
    public String connection_status;
    public String iterationid;
    public String sorecetype;
    public String net_metering;
    public String effective_from;
    public String sanctionedload;
    public String area_type;
}
