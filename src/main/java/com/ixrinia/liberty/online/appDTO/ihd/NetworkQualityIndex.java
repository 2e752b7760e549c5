package com.ixrinia.liberty.online.appDTO.ihd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Network quality level the WAN module reports (0 to 3).
 */
public enum NetworkQualityIndex {
    NoNetwork(0),
    PoorNetwork(1),
    MediumNetwork(2),
    GoodNetwork(3);

    private static final Map<Integer, NetworkQualityIndex> map = new LinkedHashMap<>();

    static {
        for (NetworkQualityIndex index : NetworkQualityIndex.values()) {
            map.put(index.value, index);
        }
    }

    private final int value;

    NetworkQualityIndex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for a level the module does not define.
     */
    public static NetworkQualityIndex valueOf(int value) {
        return map.get(value);
    }
}
