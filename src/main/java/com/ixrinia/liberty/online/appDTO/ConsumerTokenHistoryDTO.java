/*
 * Groups a token record, a payment transaction record and a flag marking the payment record as
 * pending.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

public class ConsumerTokenHistoryDTO {

	public TokenInfoTable tokenInfoTable;
	public PaymentTransactionTable paymentTransactionTable;
	public boolean isPendingPaymentRecord;
}
