/*
 * Account information block: currency, balance, state, cash added, estimated days and hourly cost,
 * current prices and remaining debt. Every field is boxed or an object, so an absent value stays
 * null, not zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class MeterDataAccountInformationOut extends DlmsOut {
    public Short version;
    public String account_currency;
    public Long account_balance;
    public DataEnums1.AccountState account_state;
    public Long total_cash_added;
    public Short estimated_days_left;
    public Long estimated_cost_per_hour;
    public Long current_price_per_energyunit;
    public Long debt_remaining;
    public Long current_auxiliary_price_per_auxiliary_energy_unit;
}
