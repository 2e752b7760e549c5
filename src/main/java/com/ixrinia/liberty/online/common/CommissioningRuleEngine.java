package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.appDTO.ihd.CommissioningNextStep;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkQualityIndex;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleStatusBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of WAN commissioning: what the module's network parameters mean and what the flow does
 * next.
 */
public class CommissioningRuleEngine {

    /**
     * The module's quality level; null when there is none or the module reports an undefined
     * one.
     */
    public static NetworkQualityIndex GetNetworkQualityIndex(Byte networkQualityIndex) {
        if (networkQualityIndex == null) {
            return null;
        }
        return NetworkQualityIndex.valueOf(networkQualityIndex & 0xFF);
    }

    /**
     * The module checks that have not passed yet: each set bit of the module status bit mask
     * (bit 0 first) that names a check. Null for no bit mask.
     */
    public static List<WanModuleStatusBitMask> GetPendingParameters(Long moduleStatusBitmask) {
        if (moduleStatusBitmask == null) {
            return null;
        }
        List<WanModuleStatusBitMask> pending = new ArrayList<>();
        for (WanModuleStatusBitMask bitMask : WanModuleStatusBitMask.values()) {
            if (bitMask != WanModuleStatusBitMask.Reserved && (moduleStatusBitmask & (1L << bitMask.getValue())) != 0) {
                pending.add(bitMask);
            }
        }
        return pending;
    }

    /**
     * Decides the next step after a network parameter read:
     * <ul>
     * <li>no requested antenna, no reported antenna, or the external antenna requested while the
     * module still reports the internal one: InvalidAntennaType;</li>
     * <li>internal antenna requested while the module is on the external one: switch it back
     * (SwitchToInternalAntennaWithoutUserInteraction);</li>
     * <li>no parameters: read again, or EndCommissioningWithFailure on the last attempt;</li>
     * <li>all module checks passed on a network of any quality: EndCommissioningWithSuccess;</li>
     * <li>otherwise read again; on the last attempt ask for the external antenna when the module
     * is on the internal one (SwitchToExternalAntennaWithUserInteraction), else offer an
     * installation without WAN (AskForNoWanInstallation).</li>
     * </ul>
     */
    public static CommissioningNextStep GetNextStep(NetworkParameters networkParameters, DataEnums.WANAntennaType expectedAntennaType, boolean isLastAttempt) {
        if (expectedAntennaType == null) {
            return CommissioningNextStep.InvalidAntennaType;
        }
        if (networkParameters == null) {
            return isLastAttempt ? CommissioningNextStep.EndCommissioningWithFailure : CommissioningNextStep.GetNetworkParams;
        }
        DataEnums.WANAntennaType reportedAntennaType = networkParameters.getWan_Antenna_Type();
        if (reportedAntennaType == null) {
            return CommissioningNextStep.InvalidAntennaType;
        }
        if (reportedAntennaType != expectedAntennaType) {
            return expectedAntennaType == DataEnums.WANAntennaType.InternalAntenna
                    ? CommissioningNextStep.SwitchToInternalAntennaWithoutUserInteraction
                    : CommissioningNextStep.InvalidAntennaType;
        }

        List<WanModuleStatusBitMask> pending = GetPendingParameters(networkParameters.getModule_Status_Bitmask());
        NetworkQualityIndex quality = GetNetworkQualityIndex(networkParameters.getNetwork_Quality_Index());
        boolean allChecksPassed = pending != null && pending.isEmpty();
        if (allChecksPassed && quality != null && quality != NetworkQualityIndex.NoNetwork) {
            return CommissioningNextStep.EndCommissioningWithSuccess;
        }
        if (!isLastAttempt) {
            return CommissioningNextStep.GetNetworkParams;
        }
        return reportedAntennaType == DataEnums.WANAntennaType.InternalAntenna
                ? CommissioningNextStep.SwitchToExternalAntennaWithUserInteraction
                : CommissioningNextStep.AskForNoWanInstallation;
    }
}
