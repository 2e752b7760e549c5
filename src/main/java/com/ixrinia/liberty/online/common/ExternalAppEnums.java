/*
 * Defines numeric codes for results, installer tasks and the outcome statuses of those tasks. Each
 * nested enum keeps its code in a final field. A static block fills a LinkedHashMap from code to
 * constant, so valueOf(int) decodes a received number, and any code with no constant yields null.
 * Status types start at 0, but ResultCode and InstallerTask start at 1, so the same number means
 * different things per type.
 */
package com.ixrinia.liberty.online.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExternalAppEnums {
    /**
     * Success is 1, so a 0 gives null from valueOf(int), not Success.
     */
    public static enum ResultCode {
        Success(1),
        InvalidArguments(2);

        private final int value;
        /**
         * Filled in the static block after all constants exist, because the constructors run
         * before any static field is set.
         */
        private static final Map<Integer, ResultCode> map = new LinkedHashMap<>();

        private ResultCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static ResultCode valueOf(int value) {
            return map.get(value);
        }

        static {
            ResultCode[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                ResultCode pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * SubmittedSuccessfully is 0, so success is 0 here, while ResultCode uses 1 for success.
     */
    public static enum InstallationJobSubmitStatus {
        SubmittedSuccessfully(0),
        NotSubmitted(1),
        JobNotFound(2),
        Error(3);

        private final int value;
        private static final Map<Integer, InstallationJobSubmitStatus> map = new LinkedHashMap<>();

        private InstallationJobSubmitStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static InstallationJobSubmitStatus valueOf(int value) {
            return map.get(value);
        }

        static {
            InstallationJobSubmitStatus[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                InstallationJobSubmitStatus pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Codes 1 to 9 follow declaration order, so each code is its ordinal plus one. For example,
     * valueOf(8) gives FTAPairing and valueOf(0) gives null.
     */
    public static enum InstallerTask {
        Installation(1),
        CheckInstallationStatus(2),
        SearchMeter(3),
        MeterRemoval(4),
        RetainRefundTransaction(5),
        SupplyControlTransaction(6),
        MeterResetTransaction(7),
        FTAPairing(8),
        FTAUnpairing(9);

        private final int value;
        private static final Map<Integer, InstallerTask> map = new LinkedHashMap<>();

        private InstallerTask(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static InstallerTask valueOf(int value) {
            return map.get(value);
        }

        static {
            InstallerTask[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                InstallerTask pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Unknown is a real constant with code 2. An unlisted code such as 4 gives null, not Unknown.
     */
    public static enum MeterRemovalStatus {
        Success(0),
        Error(1),
        Unknown(2),
        NoRecordFound(3);

        private final int value;
        private static final Map<Integer, MeterRemovalStatus> map = new LinkedHashMap<>();

        private MeterRemovalStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static MeterRemovalStatus valueOf(int value) {
            return map.get(value);
        }

        static {
            MeterRemovalStatus[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                MeterRemovalStatus pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Codes 0 to 2; as with MeterRemovalStatus, an unlisted code gives null rather than Unknown.
     */
    public static enum FTAManagementStatus {
        Success(0),
        Error(1),
        Unknown(2);

        private final int value;
        private static final Map<Integer, FTAManagementStatus> map = new LinkedHashMap<>();

        private FTAManagementStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static FTAManagementStatus valueOf(int value) {
            return map.get(value);
        }

        static {
            FTAManagementStatus[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                FTAManagementStatus pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Accepted is 0 and NotFound is 4, the highest code; Enums.TokenTransactionStatus numbers
     * acceptance differently.
     */
    public static enum TokenSendToMeterStatus {
        Accepted(0),
        Rejected(1),
        CommunicationError(2),
        Unknown(3),
        NotFound(4);

        private final int value;
        private static final Map<Integer, TokenSendToMeterStatus> map = new LinkedHashMap<>();

        private TokenSendToMeterStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static TokenSendToMeterStatus valueOf(int value) {
            return map.get(value);
        }

        static {
            TokenSendToMeterStatus[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                TokenSendToMeterStatus pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }

    /**
     * Synced is 0, so 0 means success here; codes above 2 give null.
     */
    public static enum TokenSyncToServerStatus {
        Synced(0),
        NotSynced(1),
        Unknown(2);

        private final int value;
        private static final Map<Integer, TokenSyncToServerStatus> map = new LinkedHashMap<>();

        private TokenSyncToServerStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static TokenSyncToServerStatus valueOf(int value) {
            return map.get(value);
        }

        static {
            TokenSyncToServerStatus[] constants = values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                TokenSyncToServerStatus pageEnum = constants[i];
                map.put(pageEnum.value, pageEnum);
            }

        }
    }
}
