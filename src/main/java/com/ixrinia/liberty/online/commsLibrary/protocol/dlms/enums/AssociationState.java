/*
 * Gives four association states int codes from -1 for Inactive to 2 for Associated, and lets
 * forValue look a code up in a map the constructors fill as each constant is built.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import java.util.HashMap;

public enum AssociationState {
    Inactive(-1),
    Disconnected(0),
    Connected(1),
    Associated(2);

    public static final int SIZE = java.lang.Integer.SIZE;
    private int intValue;

    AssociationState(int intValue) {
        this.intValue = intValue;
        getMappings().put(intValue, this);
    }

    private static HashMap<Integer, AssociationState> mappings;

    private static HashMap<Integer, AssociationState> getMappings() {
        if (mappings == null) {
            synchronized (AssociationState.class) {
                if (mappings == null) {
                    mappings = new HashMap<Integer, AssociationState>();
                }
            }
        }
        return mappings;
    }

    /**
     * An unregistered code such as 3 yields null; forValue(-1) yields Inactive.
     */
    public static AssociationState forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
