package com.ixrinia.liberty.online.webAPI.dto;

public class MobileAppUserInfo {
}
