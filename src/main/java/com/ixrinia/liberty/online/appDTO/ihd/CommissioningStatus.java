package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * Outcome of a step or of the whole WAN commissioning of a meter.
 */
public enum CommissioningStatus {
    Unknown,
    Success,
    CancelledByUser,
    MeterResestTokenRequired,
    DeviceAlreadyCommissioned,
    UnableToStartCommissioning,
    StartCommissioningSuccess,
    ModuleReadyForCommissioning,
    ModuleNotReadyForCommissioning,
    AntennaChanged,
    UnableToSwitchAntenna,
    InvalidAntennaType,
    AskForNoWanInstallation,
    UnableToEndCommissioning
}
