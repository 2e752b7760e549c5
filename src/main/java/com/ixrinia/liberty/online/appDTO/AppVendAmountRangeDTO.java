/*
 * Holds a vend amount's minimum, maximum and resolution as boxed Doubles, so any of them may be
 * null.
 */
package com.ixrinia.liberty.online.appDTO;

public class AppVendAmountRangeDTO {
	public Double minValue;
	public Double maxValue;
	public Double resolution;
}
