/*
 * Defines the enums shared across the database code: a plain set of amount kinds, and a token
 * transaction status that carries an integer code and can be looked up from that code through a
 * static map.
 */
package com.ixrinia.sahajdatabase.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Enums {
    public enum AmountType { VendUtrn, MeterBalance, MaxCreditLimit, DebtDeduction, FreeVendAmount, Default }

    public enum TokenTransactionStatus {
        Pending(0),
        Accepted(1),
        Rejected(2),
        Clear(3),
        Partially_Accepted(4);

        private int value;
        /**
         * Maps each integer code to its constant, e.g. 4 to Partially_Accepted; the static block
         * fills it once the constants exist.
         */
        private static final Map<Integer, TokenTransactionStatus> map = new LinkedHashMap<>();

        private TokenTransactionStatus(int value) {
            this.value = value;
        }

        static {
            for (TokenTransactionStatus type : TokenTransactionStatus.values()) {
                map.put(type.value, type);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks the code up in the map, so a code with no constant, such as 7, returns null rather
         * than throwing.
         */
        public static TokenTransactionStatus valueOf(int accountType) {
            return map.get(accountType);
        }
    }
}
