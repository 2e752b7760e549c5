/*
 * Holds the target of one DLMS request: a request id fixed when it is built, plus public class id,
 * OBIS code, attribute and method id fields that callers set directly.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import java.io.Closeable;

public class DlmsRequestBase implements Closeable
{
	private int pRequestId;

	public DlmsRequestBase(int aRequestId)
	{
		pRequestId = aRequestId;
	}

	public DataEnums.ClassId class_id;

	public OBISCode ObisCode;

	public byte AttributeId;

	public byte MethodId;

	public final void SetObisCode(String aObisCode)
	{
		this.ObisCode = new OBISCode(aObisCode);
	}

	@Override
	public final void close()
	{
	}

	public final int getRequestId()
	{
		return pRequestId;
	}
}
