// Stand-in for the maker's advertisement record, parsed by Android's own (hidden) ScanRecord.parseFromBytes.
package com.qingniu.qnble.scanner;

public class ScanRecord {
    private final android.bluetooth.le.ScanRecord record;

    private ScanRecord(android.bluetooth.le.ScanRecord record) {
        this.record = record;
    }

    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        android.bluetooth.le.ScanRecord record = android.bluetooth.le.ScanRecord.parseFromBytes(bytes);
        return record == null ? null : new ScanRecord(record);
    }

    public String getDeviceName() {
        return record.getDeviceName();
    }

    public byte[] getManufacturerSpecificData(int companyId) {
        return record.getManufacturerSpecificData(companyId);
    }
}
