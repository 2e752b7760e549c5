/*
 * Expected reply: the dataFrame prefix, byte fields and display packets that getValidResponse
 * checks.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

import java.util.ArrayList;

public class PacketInfo {
    public ArrayList<String> displayPacket;
    public Boolean[] checkByte;
    public String[] bytes;
    public String dataFrame;
}
