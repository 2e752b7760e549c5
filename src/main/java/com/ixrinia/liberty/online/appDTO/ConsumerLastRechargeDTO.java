/*
 * Describes a consumer's last recharge: amount, sent time, updated balance and currency, with
 * amounts kept as strings.
 */
package com.ixrinia.liberty.online.appDTO;

import java.util.Date;

public class ConsumerLastRechargeDTO {
	public String Amount;
	public Date SentOn;
	public String UpdatedAccountBalance;
	public String Currency;
}
