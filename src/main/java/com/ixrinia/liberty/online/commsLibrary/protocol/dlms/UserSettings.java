package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.OBISCode;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import java.io.Closeable;
import java.util.Arrays;

/**
 * Holds the association parameters for one DLMS session. close() zeroes the password and
 * encryption key arrays in place.
 */
public class UserSettings implements Closeable {
    private DataEnums.ClientId pClientId = DataEnums.ClientId.First_F_Level;

    private DataEnums.AppContxt pAppContxt = DataEnums.AppContxt.LN_no_ciphering;

    private byte pSecurityControl = (byte) 32;

    private DataEnums.AuthMechId pAuthMechId = DataEnums.AuthMechId.Lowest_Level;

    /**
     * 16777215 is 0xFFFFFF, so every bit of the 3-byte conformance block is set.
     */
    private int pConformanceBlock = 16777215;

    private OBISCode pAssociationOBISCode = new OBISCode("0.0.40.0.31.255");

    /**
     * Stays null until a non-blank security setup OBIS code is passed to SetUserSettings.
     */
    private OBISCode pSecuritySetupOBISCode;

    private byte[] pPassword = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private byte[] pEncryptionKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private byte[] pAuthKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private byte[] pTransKey = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    /**
     * Sets the user settings used in this session.
     *
     * @param aClientId         Client Id-1 byte length.
     * @param aAppContxt        Application Context.
     * @param aConformanceBlock -3 bytes length. Used as parameter to the INITIATE request, allowing the client to negotiate for supported services with the server.
     * @param aAssociationObisCode       -6 bytes length. LN Referencing: OBIS Code of Association Object
     * @param aSecurityControl  -0 (if unused) -1 byte
     * @param aAuthMechId               Authentication mechanism id.
     * @param aSecuritySetupObisCode    OBIS code of the Security Setup object
     * @param aPassword         Password field
     */
     public final void SetUserSettings(DataEnums.ClientId aClientId, DataEnums.AppContxt aAppContxt, byte aSecurityControl, DataEnums.AuthMechId aAuthMechId, int aConformanceBlock, String aAssociationObisCode, String aSecuritySetupObisCode, byte[] aPassword) {
        // The keys are passed as null, so all three take their DlmsConstants defaults.
        this.SetUserSettings(aClientId, aAppContxt, aSecurityControl, aAuthMechId, aConformanceBlock, aAssociationObisCode, aSecuritySetupObisCode, aPassword, null, null, null);
    }

    /**
     * Sets the user settings used in this session.
     *
     * @param aClientId         Client Id-1 byte length.
     * @param aAppContxt        Application Context.
     * @param aConformanceBlock -3 bytes length. Used as parameter to the INITIATE request, allowing the client to negotiate for supported services with the server.
     * @param aAssociationObisCode       -6 bytes length. LN Referencing: OBIS Code of Association Object
     * @param aSecurityControl  -0 (if unused) -1 byte
     * @param aAuthMechId               Authentication mechanism id.
     * @param aSecuritySetupObisCode  OBIS CODE of Security Setup Object obis code
     */
  public final  void SetUserSettings(DataEnums.ClientId aClientId, DataEnums.AppContxt aAppContxt, byte aSecurityControl, DataEnums.AuthMechId aAuthMechId, int aConformanceBlock, String aAssociationObisCode, String aSecuritySetupObisCode) {
        // With no password argument, the default password from DlmsConstants is used along with
        // the default keys.
        this.SetUserSettings(aClientId, aAppContxt, aSecurityControl, aAuthMechId, aConformanceBlock, aAssociationObisCode, aSecuritySetupObisCode, null, null, null, null);
    }

    /**
     * Sets the user settings used in this session.
     *
     * @param aClientId         Client Id-1 byte length.
     * @param aAppContxt        Application Context.
     * @param aConformanceBlock -3 bytes length. Used as parameter to the INITIATE request, allowing the client to negotiate for supported services with the server.
     * @param aAssociationObisCode       -6 bytes length. LN Referencing: OBIS Code of Association Object
     * @param aSecurityControl  -0 (if unused) -1 byte
     * @param aAuthMechId               Authentication mechanism id.
     * @param aSecuritySetupObisCode          OBIS code of the Security Setup object
     * @param aPassword         Password field
     * @param aEncryptionKey    AES key used for password field in HLS auth.
     */
    public final void SetUserSettings(DataEnums.ClientId aClientId, DataEnums.AppContxt aAppContxt, byte aSecurityControl, DataEnums.AuthMechId aAuthMechId, int aConformanceBlock, String aAssociationObisCode, String aSecuritySetupObisCode, byte[] aPassword, byte[] aEncryptionKey) {
            this.SetUserSettings(aClientId, aAppContxt, aSecurityControl, aAuthMechId, aConformanceBlock, aAssociationObisCode, aSecuritySetupObisCode, aPassword, aEncryptionKey, null, null);
    }

    /**
     * Sets the user settings used in this session.
     *
     * @param aClientId         Client Id-1 byte length.
     * @param aAppContxt        Application Context.
     * @param aConformanceBlock -3 bytes length. Used as parameter to the INITIATE request, allowing the client to negotiate for supported services with the server.
     * @param aAssociationObisCode       -6 bytes length. LN Referencing: OBIS Code of Association Object
     * @param aSecurityControl  -0 (if unused) -1 byte
     * @param aAuthMechId               Authentication mechanism id.
     * @param aSecuritySetupObisCode    OBIS code of the Security Setup object
     * @param aPassword         Password field
     * @param aEncryptionKey    AES key used for password field in HLS auth.
     * @param aAuthKey         AES key used for HLS auth.
     */
   public final void SetUserSettings(DataEnums.ClientId aClientId, DataEnums.AppContxt aAppContxt, byte aSecurityControl, DataEnums.AuthMechId aAuthMechId, int aConformanceBlock, String aAssociationObisCode, String aSecuritySetupObisCode, byte[] aPassword, byte[] aEncryptionKey, byte[] aAuthKey) {
            this.SetUserSettings(aClientId, aAppContxt, aSecurityControl, aAuthMechId, aConformanceBlock, aAssociationObisCode, aSecuritySetupObisCode, aPassword, aEncryptionKey, aAuthKey, null);
    }
       /**
            Sets the user settings used in this session.
            Null keys or password fall back to the defaults from DlmsConstants.
        */
   public final void SetUserSettings(DataEnums.ClientId aClientId, DataEnums.AppContxt aAppContxt, byte aSecurityControl, DataEnums.AuthMechId aAuthMechId, int aConformanceBlock, String aAssociationObisCode, String aSecuritySetupObisCode, byte[] aPassword, byte[] aEncryptionKey, byte[] aAuthKey, byte[] aTransKey)
        {
            this.pClientId = aClientId;
            this.pAppContxt = aAppContxt;
            this.pSecurityControl = aSecurityControl;
            this.pAuthMechId = aAuthMechId;
            this.pConformanceBlock = aConformanceBlock;
            this.pAssociationOBISCode = new OBISCode(aAssociationObisCode);
            // A null or blank code leaves the previous security setup OBIS code in place; it does
            // not clear it.
            if(!StringHelper.isNullOrWhiteSpace(aSecuritySetupObisCode))
                this.pSecuritySetupOBISCode = new OBISCode(aSecuritySetupObisCode);
            // Each secret is copied with arraycopy into the array held by its field, so the
            // caller's array is not kept. Input longer than that array throws
            // IndexOutOfBoundsException. Shorter input overwrites only its own length and leaves
            // the remaining bytes as they were.
            if(aPassword == null)
            {
                pPassword = (new RefObjectDLMS<byte[]>(this.pPassword)).argValue;
                System.arraycopy(DlmsConstants.DEFULT_PASSWORD, 0, pPassword, 0, DlmsConstants.DEFULT_PASSWORD.length);
            }
            else
            {
                pPassword = (new RefObjectDLMS<byte[]>(this.pPassword)).argValue;
                System.arraycopy(aPassword, 0, pPassword, 0, aPassword.length);
            }

            if(aEncryptionKey == null)
            {
                pEncryptionKey = (new RefObjectDLMS<byte[]>(this.pEncryptionKey)).argValue;
                // The encryption key and the transport key share the same default,
                // LEVEL_3_AES_KEY.
                System.arraycopy(DlmsConstants.LEVEL_3_AES_KEY, 0, pEncryptionKey, 0, DlmsConstants.LEVEL_3_AES_KEY.length);
            }
            else{
                pEncryptionKey = (new RefObjectDLMS<byte[]>(this.pEncryptionKey)).argValue;
                System.arraycopy(aEncryptionKey, 0, pEncryptionKey, 0, aEncryptionKey.length);
            }

            if(aAuthKey == null)
            {
                pAuthKey = (new RefObjectDLMS<byte[]>(this.pAuthKey)).argValue;
                System.arraycopy(DlmsConstants.DEFAULT_AUTH_KEY, 0, pAuthKey, 0, DlmsConstants.DEFAULT_AUTH_KEY.length);
            }
            else{
                pAuthKey = (new RefObjectDLMS<byte[]>(this.pAuthKey)).argValue;
                System.arraycopy(aAuthKey, 0, pAuthKey, 0, aAuthKey.length);
            }

            if(aTransKey == null)
            {
                pTransKey = (new RefObjectDLMS<byte[]>(this.pTransKey)).argValue;
                System.arraycopy(DlmsConstants.LEVEL_3_AES_KEY, 0, pTransKey, 0, DlmsConstants.LEVEL_3_AES_KEY.length);
            }
            else{
                pTransKey = (new RefObjectDLMS<byte[]>(this.pTransKey)).argValue;
                System.arraycopy(aTransKey, 0, pTransKey, 0, aTransKey.length);
            }
        }
/**
 * Zeroes only the password and encryption key. The getters return the field arrays, so callers
 * holding them see the zeros too.
 */
@Override
	public final void close()
	{
		if(pPassword != null)
		{
			Arrays.fill(pPassword, (byte)0);
		} 
		if(pEncryptionKey != null)
		{
			Arrays.fill(pEncryptionKey, (byte)0);
		} 
	}

	public final DataEnums.AppContxt getAppContxt()
	{
		return pAppContxt;
	}

	public final OBISCode getAssociationOBISCode()
	{
		return pAssociationOBISCode;
	}

	/**
	 * Returns the internal array itself, so writing to it changes these settings.
	 */
	public final byte[] getAuthKey()
	{
		return pAuthKey;
	}

	public final DataEnums.AuthMechId getAuthMechId()
	{
		return pAuthMechId;
	}

	public final DataEnums.ClientId getClientId()
	{
		return pClientId;
	}

	public final int getConformanceBlock()
	{
		return pConformanceBlock;
	}

	public final byte[] getEncryptionKey()
	{
		return pEncryptionKey;
	}

	public final byte[] getPassword()
	{
		return pPassword;
	}

	public final byte getSecurityControl()
	{
		return pSecurityControl;
	}

	public final OBISCode getSecuritySetupOBISCode()
	{
		return pSecuritySetupOBISCode;
	}

	public final byte[] getTransKey()
	{
		return pTransKey;
	}
}
