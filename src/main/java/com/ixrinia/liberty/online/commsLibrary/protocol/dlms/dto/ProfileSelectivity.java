/*
 * Selective access data for a profile buffer read: a selectivity type plus two parameter groups,
 * one for range access and one for entry access, with CaptureObject naming one captured value.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

/**
 * Selective access of a profile buffer read: by range (of a restricting object's values or
 * sequence numbers) or by entry numbers.
 */
public class ProfileSelectivity {
    public DataEnums.SelectivityType SelectivityType_2;
    public RangeParams rangeParams;
    public EntryParams entryParams;

    /**
     * Names one captured value by class id, OBIS code, attribute index and data index.
     */
    public static class CaptureObject {
        public DataEnums.ClassId classId;
        public OBISCode ObisCode;
        public byte AttrIndex;
        public int DataIndex;
    }

    /**
     * Holds both value bounds as VarValue and sequence bounds as ints; numSelValues is a separate
     * count, and nothing here ties it to the length of selectedValues.
     */
    public static class RangeParams {
        public CaptureObject restrictingObject;
        public DataEnums.RangeSelectiveAccessType rangeSelectiveAccess;
        public VarValue fromValue;
        public VarValue toValue;
        public int fromSequence;
        public int toSequence;
        public byte numSelValues;
        public CaptureObject[] selectedValues;
    }

    /**
     * Entry bounds are ints, while the value bounds here are shorts.
     */
    public static class EntryParams {
        public int fromEntry;
        public int toEntry;
        public short fromValue;
        public short toValue;
    }
}
