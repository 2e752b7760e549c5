/*
 * Enum of two payment kinds, each holding a string equal to its constant name.
 */
package com.ixrinia.liberty.online.common;

public enum PaymentType
{
	Prepaid("Prepaid"), Postpaid("Postpaid");

	private final String paymentType;

	PaymentType(String type)
	{
		this.paymentType = type;
	}

	public String getType()
	{
		return paymentType;
	}
}
