package com.ixrinia.liberty.online.webAPI.vo;

public class RegisterMobileUserRequest extends MobileAppRequest {
}
