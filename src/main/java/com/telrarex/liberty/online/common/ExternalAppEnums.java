/*
 * Defines result, status and task enums that each pair every constant with an int code. Each enum
 * keeps a static map from code to constant, filled in a static block after the constants exist.
 * getValue encodes a constant, and valueOf(int) decodes a code, returning null for any code no
 * constant carries.
 */
package com.telrarex.liberty.online.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExternalAppEnums {
    /**
     * Codes start at 1, so valueOf(0) returns null.
     */
    public enum ResultCode {
        Success(1),
        InvalidArguments(2);

        private int value;
        /**
         * Keyed by boxed Integer code. The map is still null while the constructors run, so the
         * static block fills it afterwards.
         */
        private static Map map = new LinkedHashMap<>();

        ResultCode(int value) {
            this.value = value;
        }

        static {
            for (ResultCode pageType : ResultCode.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static ResultCode valueOf(int pageType) {
            return (ResultCode)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Synced is 0 and Unknown is 2, so an undefined code such as 3 decodes to null, not to
     * Unknown.
     */
    public enum TokenSyncToServerStatus {
        Synced(0),//Synced with server
        NotSynced(1),//Not synced server
        Unknown(2)//Sync status is unknown
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        TokenSyncToServerStatus(int value) {
            this.value = value;
        }

        static {
            for (TokenSyncToServerStatus pageType : TokenSyncToServerStatus.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static TokenSyncToServerStatus valueOf(int pageType) {
            return (TokenSyncToServerStatus)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run from 0 to 3; here 0 means Accepted, while Enums.TokenTransactionStatus uses 1 for
     * Accepted, so each code must be decoded with its own enum.
     */
    public enum TokenSendToMeterStatus {
        Accepted(0),//Token accepted
        Rejected(1),//Token rejected
        CommunicationError(2),//Communication error
        Unknown(3)//Token status is unknown
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        TokenSendToMeterStatus(int value) {
            this.value = value;
        }

        static {
            for (TokenSendToMeterStatus pageType : TokenSendToMeterStatus.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static TokenSendToMeterStatus valueOf(int pageType) {
            return (TokenSendToMeterStatus)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run from 0 to 3; for example, valueOf(2) gives JobNotFound and valueOf(4) gives null.
     */
    public enum InstallationJobSubmitStatus {
        SubmittedSuccessfully(0), //Job submitted successfully
        NotSubmitted(1), //Job not submitted
        JobNotFound(2), //Job not found
        Error(3)
        ;
        private int value;
        private static Map map = new LinkedHashMap<>();

        InstallationJobSubmitStatus(int value) {
            this.value = value;
        }

        static {
            for (InstallationJobSubmitStatus pageType : InstallationJobSubmitStatus.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static InstallationJobSubmitStatus valueOf(int pageType) {
            return (InstallationJobSubmitStatus)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes start at 1 and run to 9, so valueOf(3) gives SearchMeter and valueOf(0) gives null.
     */
    public enum InstallerTask {
        Installation(1), //Installation
        CheckInstallationStatus(2), //Check installation status
        SearchMeter(3),
        MeterRemoval(4),
        RetainRefundTransaction(5),
        SupplyControlTransaction(6),
        MeterResetTransaction(7),
        FTAPairing(8),
        FTAUnpairing(9)
                ;
        private int value;
        private static Map map = new LinkedHashMap<>();

        InstallerTask(int value) {
            this.value = value;
        }

        static {
            // Each code must be unique, because put keeps only the last constant for a repeated
            // key.
            for (InstallerTask pageType : InstallerTask.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static InstallerTask valueOf(int pageType) {
            return (InstallerTask)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Success is 0, Error is 1 and Unknown is 2, while undefined codes still decode to null.
     */
    public enum MeterRemovalStatus {
        Success(0),
        Error(1),
        Unknown(2)//Unknown status
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        MeterRemovalStatus(int value) {
            this.value = value;
        }

        static {
            for (MeterRemovalStatus pageType : MeterRemovalStatus.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static MeterRemovalStatus valueOf(int pageType) {
            return (MeterRemovalStatus)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Uses the same 0, 1 and 2 layout as MeterRemovalStatus, but valueOf decodes only into this
     * type.
     */
    public enum FTAManagementStatus {
        Success(0),//Successful in FTA operation
        Error(1),//Error while doing FTA operation
        Unknown(2)//Unknown status
        ;

        private int value;
        private static Map map = new LinkedHashMap<>();

        FTAManagementStatus(int value) {
            this.value = value;
        }

        static {
            for (FTAManagementStatus pageType : FTAManagementStatus.values()) {
                map.put(pageType.value, pageType);
            }
        }

        public static FTAManagementStatus valueOf(int pageType) {
            return (FTAManagementStatus)map.get(pageType);
        }

        public int getValue() {
            return value;
        }
    }
}
