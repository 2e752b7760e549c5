package com.telrarex.liberty.online.appDTO;

import com.telrarex.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

/**
 * One history row holding a token record, its payment record and a pending-payment flag.
 */
public class ConsumerTokenHistoryDTO {

	public TokenInfoTable tokenInfoTable;
	public PaymentTransactionTable paymentTransactionTable;
	public boolean isPendingPaymentRecord;
}
