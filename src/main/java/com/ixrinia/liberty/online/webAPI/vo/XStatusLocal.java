/*
 * Holds a numeric status code, -1 until set, and maps it to an ApiEnums.ReturnCodes value.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class XStatusLocal {
	
	public int XStatusCode = -1;	
	
	
	public ApiEnums.ReturnCodes getReturnCode()
	{
		return ApiEnums.ReturnCodes.valueOf(XStatusCode);
	}
}
