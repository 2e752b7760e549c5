/*
 * Holds a return code, an XStatusCode value and a continue flag describing an API response
 * outcome.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class ApiResponseValidator {
	public ApiEnums.ReturnCodes ReturnCode;
	public int XStatusCode;
	public boolean IsContinue;
}
