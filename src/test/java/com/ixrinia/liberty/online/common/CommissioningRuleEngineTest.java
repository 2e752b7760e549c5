/*
 * Checks CommissioningRuleEngine's decisions from hand-built network parameters. GetNextStep takes
 * the read parameters, the antenna asked for, and whether this is the last attempt.
 * GetPendingParameters and GetNetworkQualityIndex turn a status bitmask and a quality byte into
 * what the screen shows. The params helper fills only the antenna, bitmask and quality.
 */
package com.ixrinia.liberty.online.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrinia.liberty.online.appDTO.ihd.CommissioningNextStep;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkQualityIndex;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleStatusBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.WANAntennaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommissioningRuleEngineTest {

    private static NetworkParameters params(WANAntennaType antenna, long statusBitmask, int quality) {
        NetworkParameters parameters = new NetworkParameters();
        parameters.Wan_Antenna_Type = antenna;
        parameters.Module_Status_Bitmask = statusBitmask;
        // Narrowed to the byte the field holds.
        parameters.Network_Quality_Index = (byte) quality;
        return parameters;
    }

    @Test
    public void commissioningEndsWhenAllModuleChecksPass() {
        // A clear bitmask with the antenna that was asked for ends in success, with quality 3 or
        // 1, last attempt or not.
        assertEquals(CommissioningNextStep.EndCommissioningWithSuccess,
                CommissioningRuleEngine.GetNextStep(params(WANAntennaType.InternalAntenna, 0L, 3), WANAntennaType.InternalAntenna, false));
        assertEquals(CommissioningNextStep.EndCommissioningWithSuccess,
                CommissioningRuleEngine.GetNextStep(params(WANAntennaType.ExternalAntenna, 0L, 1), WANAntennaType.ExternalAntenna, true));
    }

    @Test
    public void failingModuleIsPolledThenEscalatedOnTheLastAttempt() {
        // 1L << 3 is 8, bit 3 alone.
        NetworkParameters notRegistered = params(WANAntennaType.InternalAntenna, 1L << 3, 2);
        // When it is not the last attempt, the parameters are read again. On the last attempt, the
        // next assert expects a move to the external antenna with the user.
        assertEquals(CommissioningNextStep.GetNetworkParams,
                CommissioningRuleEngine.GetNextStep(notRegistered, WANAntennaType.InternalAntenna, false));
        assertEquals(CommissioningNextStep.SwitchToExternalAntennaWithUserInteraction,
                CommissioningRuleEngine.GetNextStep(notRegistered, WANAntennaType.InternalAntenna, true));
        // External antenna with quality 0 on the last attempt asks whether to install without WAN.
        assertEquals(CommissioningNextStep.AskForNoWanInstallation,
                CommissioningRuleEngine.GetNextStep(params(WANAntennaType.ExternalAntenna, 0L, 0), WANAntennaType.ExternalAntenna, true));
        // No parameters at all: failure on the last attempt, another read otherwise.
        assertEquals(CommissioningNextStep.EndCommissioningWithFailure,
                CommissioningRuleEngine.GetNextStep(null, WANAntennaType.InternalAntenna, true));
        assertEquals(CommissioningNextStep.GetNetworkParams,
                CommissioningRuleEngine.GetNextStep(null, WANAntennaType.InternalAntenna, false));
    }

    @Test
    public void antennaOtherThanRequestedIsSwitchedBackOrRejected() {
        // An external antenna read while internal was asked is switched back without the user.
        // Internal read while external was asked, or no antenna read, is rejected.
        assertEquals(CommissioningNextStep.SwitchToInternalAntennaWithoutUserInteraction,
                CommissioningRuleEngine.GetNextStep(params(WANAntennaType.ExternalAntenna, 0L, 3), WANAntennaType.InternalAntenna, false));
        assertEquals(CommissioningNextStep.InvalidAntennaType,
                CommissioningRuleEngine.GetNextStep(params(WANAntennaType.InternalAntenna, 0L, 3), WANAntennaType.ExternalAntenna, false));
        assertEquals(CommissioningNextStep.InvalidAntennaType,
                CommissioningRuleEngine.GetNextStep(params(null, 0L, 3), WANAntennaType.InternalAntenna, false));
    }

    @Test
    public void statusBitsAndQualityLevelsAreReadAsTheScreenShowsThem() {
        // (1L << 1) | (1L << 5) is 2 + 32 = 34, expected to list bits 1 and 5 in that order.
        assertEquals(Arrays.asList(WanModuleStatusBitMask.Gateway_unable_to_fetch_SIM_info, WanModuleStatusBitMask.Wrong_APN_or_APN_not_configured),
                CommissioningRuleEngine.GetPendingParameters((1L << 1) | (1L << 5)));
        assertEquals(NetworkQualityIndex.MediumNetwork, CommissioningRuleEngine.GetNetworkQualityIndex((byte) 2));
        // (byte) 0xC8 is -56, expected to map to no level; a null bitmask likewise gives null.
        assertNull(CommissioningRuleEngine.GetNetworkQualityIndex((byte) 0xC8));
        assertNull(CommissioningRuleEngine.GetPendingParameters(null));
    }
}
