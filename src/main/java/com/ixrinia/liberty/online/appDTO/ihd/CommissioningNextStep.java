package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * What the commissioning flow does after reading the module's network parameters, as
 * CommissioningRuleEngine.GetNextStep decides it.
 */
public enum CommissioningNextStep {
    GetNetworkParams,
    EndCommissioningWithSuccess,
    EndCommissioningWithFailure,
    SwitchToInternalAntennaWithoutUserInteraction,
    SwitchToExternalAntennaWithUserInteraction,
    AskForNoWanInstallation,
    InvalidAntennaType
}
