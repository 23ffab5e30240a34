package com.rd.car;

/**
 * A ranged recording kept by LiveCarRecorder per id.
 */
public class RangeRecordInfo {
}
