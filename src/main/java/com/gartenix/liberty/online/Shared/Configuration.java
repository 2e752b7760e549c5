/*
 * Holds fixed build settings: dev mode is always off and the build type is always Release, with
 * BuildType codes mapped back to their constants.
 */
package com.gartenix.liberty.online.Shared;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {
    public enum BuildType {
        Debug(0),
        Release(1);

        private final int value;

        private BuildType(int value){
            this.value = value;
        }

        public int getValue(){return value;}

        private static final Map map = new LinkedHashMap();

        static{
            for (BuildType bldType:values()) {
                map.put(bldType.value,bldType);
            }
        }

        /**
         * Returns the constant whose code matches, so 1 gives Release, 0 gives Debug and any other
         * code gives null.
         */
        public static BuildType valueOf(int value){
            return (BuildType) map.get(value);
        }

    }

    public static Boolean getIsDevMode()
    {
        return false;
    }
    public static BuildType getBuildType()
    {
        return BuildType.Release;
    }

}
