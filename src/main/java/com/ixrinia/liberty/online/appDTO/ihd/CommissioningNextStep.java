package com.ixrinia.liberty.online.appDTO.ihd;

public enum CommissioningNextStep {
    ;
}
