package com.ixrinia.liberty.online.appDTO.ihd;

public class StartCommissioningVO {
}
