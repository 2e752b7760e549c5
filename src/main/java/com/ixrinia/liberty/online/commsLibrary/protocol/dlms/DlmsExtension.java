/*
 * Maps a security check result onto the general DlmsResult enum, keeping the three matching
 * outcomes by name.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

public class DlmsExtension {
    public static DlmsResult ToDlmsResult(DataEnums.SecurityResult result) {
        switch (result) {
            case Success:
                return DlmsResult.Success;
            case Invalid_Auth_Tag:
                return DlmsResult.Invalid_Auth_Tag;
            case Ciphering_Not_Required:
                return DlmsResult.Ciphering_Not_Required;
            // Every other SecurityResult becomes Not_Implemented instead of failing; a null result
            // throws NullPointerException at the switch.
            default:
                return DlmsResult.Not_Implemented;
        }
    }
}
