package com.ixrinia.liberty.online.common;

public class BLEConnectionTimeouts {
}
