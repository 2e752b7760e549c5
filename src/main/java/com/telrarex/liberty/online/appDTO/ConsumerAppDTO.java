/*
 * Holds one consumer session: registration ids, contact and supplier details, meter data,
 * connection settings and currency symbols, and derives display values from them. Currency lookups
 * route by amount type to a default, vend or meter currency, each falling back to the high
 * currency symbol and each passing its result through
 * Shared.convertCurrencySymbolToUniversalSymbolicRepresentation. The refund mode list is parsed
 * from a comma-separated field.
 */
package com.telrarex.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.telrarex.liberty.online.appDTO.ihd.AppVendAmountInfoDTO;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataRes;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ConsumerAppDTO implements Serializable {
	public long appRegistrationId;
	public long appRequestId;
	public String servicePointNumber;
	public String emailId;
	public String phoneNo;
	public String displayPhoneNo;

	public byte[] logoBytes;
	public String connectionName;
	public String servicePointDescription;
	/**
	 * Comma-separated menu numbers that AppUserDTO splits and filters to build its menu lists.
	 */
	public String menuCsv;
	public String consumerName;
	public String lastAccountBalance;
	public String lastAccountBalanceUpdatedOn;
	public String lowCurrencySymbol;
	public String highCurrencySymbol;
	public String lowCurrencyDescription;
	public String highCurrencyDescription;

	public String encryptedBleKey;
	public String crypticSessionPassword;

	// Supplier details
	public String supplierName;
	public String supplierShortCode;
	public String supplierDateFormat;
	public String supplierDateTimeFormat;
	public String supplierSupportEmail;
	public String supplierHelpLineNo;

	public String apiUrl;

	public AppVendAmountInfoDTO appVendAmountInfoDTO;
	public MeterDataRes meterData;

	public Date tempConnectionEndDateTime;

	/**
	 * Comma-separated payment mode numbers, parsed by getRefundPaymentModeList.
	 */
	public String SupportedRefundPaymentModeCsv;

	public Date lastStatusCheckDate;
	public boolean runAlertService;
	public ApiEnums.ConnectionStatus connectionStatus;
	public String currencyMultiplier;
	public SupplierCurrencyInfoDTO supplierCurrencyInfoDTO;
	public ApiEnums.MeterProtocol meterProtocol;
	public ApiEnums.BluetoothProtocol bluetoothProtocol;
	public ApiEnums.ConnectionMode connectionMode;
	public Enums.AppUserType appUserType;
	/**
	 * AppUserDTO sets this on the first session when none in its list is flagged, so it can change
	 * as a side effect of a lookup.
	 */
	public boolean isDefault;
	public boolean isConsumerEnabled;

	public int isDGSupport;
	/**
	 * Holds an enum constant name that AppUserDTO converts with ApiEnums.SupplyType.valueOf when
	 * grouping sessions.
	 */
	public String supplyType;

	public List<String> supplyTypeList;

	public String paymentGatewayDetails;
	public String meterNo;

 	/**
 	 * True when no check was ever recorded or when DateUtil says the last check date is not today.
 	 */
 	public boolean isStatusNotCheckedToday() {
		return (lastStatusCheckDate == null || !DateUtil.isToday(lastStatusCheckDate));
 	}

    /**
     * Returns null when the CSV is null or empty, but an empty list when every piece is skipped. A
     * piece that fails to parse or map is dropped without logging, so "1, 3" keeps only the mode
     * for 1 because parseInt rejects " 3".
     */
    public List<ApiEnums.TransactionPaymentMode> getRefundPaymentModeList() {
		if (!Shared.isNullOrEmpty(SupportedRefundPaymentModeCsv)) {
			List<ApiEnums.TransactionPaymentMode> refundPaymentModeList = new ArrayList<>();
			List<String> typeList = Lists.newArrayList(Splitter.on(",").split(SupportedRefundPaymentModeCsv));
			for (String refundPaymentModeString : typeList) {
				if (!Shared.isNullOrEmpty(refundPaymentModeString)) {
					try {
						refundPaymentModeList.add(ApiEnums.TransactionPaymentMode.valueOf(Integer.parseInt(refundPaymentModeString)));
					} catch (Exception ignored) {
					}
				}
			}
			return refundPaymentModeList;
		}
    	return null;
    }

    /**
     * Returns the raw vend currency mode from the supplier info, or null when that info is absent.
     */
    public Integer getVendCurrencyMode() {
		if (supplierCurrencyInfoDTO != null) {
			return supplierCurrencyInfoDTO.Vend;
		}
		return null;
	}

    /**
     * Amount types not listed here fall through to the high currency symbol.
     */
    public String getCurrencyFor(Enums.AmountType amountType) {
		switch (amountType) {

			case DebtDeduction:
			case Default:
			case MaxCreditLimit:
				return getDefaultDisplayCurrencySymbol();

			case MeterBalance:
				return getMeterCurrency();

			case VendUtrn:
			case FreeVendAmount:
				return getVendDisplayCurrencySymbol();
		}
		return getCurrencySymbol(ApiEnums.CurrencyMode.HigherCurrency);
    }

	private String getDefaultDisplayCurrencySymbol() {
    	String currencySymbol;
		try {
			// The early return goes through getCurrencySymbol, which converts the symbol itself,
			// so every path converts exactly once.
			if (supplierCurrencyInfoDTO != null && supplierCurrencyInfoDTO.Default != null)
				return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(supplierCurrencyInfoDTO.Default.intValue()));
			else
				currencySymbol = highCurrencySymbol;
		} catch (Exception e) {
			// A failed mode mapping is logged and falls back to the high symbol instead of
			// propagating.
			Timber.e(e);
			currencySymbol = highCurrencySymbol;
		}
		return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencySymbol);
	}

	/**
	 * Same rule as the default lookup, but driven by the supplier's Vend mode.
	 */
	private String getVendDisplayCurrencySymbol() {
		String currencySymbol;
		try {
			if (supplierCurrencyInfoDTO != null && supplierCurrencyInfoDTO.Vend != null)
				return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(supplierCurrencyInfoDTO.Vend.intValue()));
			else
				currencySymbol = highCurrencySymbol;
		} catch (Exception e) {
			Timber.e(e);
			currencySymbol = highCurrencySymbol;
		}
		return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencySymbol);
	}

	private String getMeterCurrency() {
    	String currencySymbol;

    	// An account currency of "--" counts as no currency, so the high symbol is used instead.
    	if (meterData != null && meterData.AccountInformation != null && !meterData.AccountInformation.getAccount_currency().equalsIgnoreCase("--"))
    		currencySymbol = meterData.AccountInformation.getAccount_currency();
    	else
    		currencySymbol = highCurrencySymbol;
		return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencySymbol);
	}

	private String getCurrencySymbol(ApiEnums.CurrencyMode currencyMode) {
    	String currencySymbol;
		switch (currencyMode) {

			// MeterCurrency maps to the high symbol here; only getMeterCurrency reads the account
			// currency from meter data.
			case MeterCurrency:
			case HigherCurrency:
				currencySymbol = highCurrencySymbol;
				break;

			case LowerCurrency:
				currencySymbol = lowCurrencySymbol;
				break;

			default:
				currencySymbol = highCurrencySymbol;
				break;
		}
		return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currencySymbol);
    }
}
