/*
 * Builds raw iBeacon advertising bytes and passes them as LE scan results to every callback that
 * code under test has registered with Robolectric's scanner shadow. The callbacks are invoked
 * directly on the calling thread, so any work they post still needs the looper to run. If nothing
 * has started a scan yet, scan delivers nothing.
 */
package com.taobao.mteam.ibeacon;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.UUID;

/** Test input: Bluetooth LE adverts handed to the scan callbacks that Robolectric's scanner shadow holds. */
public class BleScans {
    public static void enableBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** An iBeacon advert (flags, then Apple manufacturer data 02 15 uuid major minor txPower). */
    public static byte[] iBeacon(String uuid, int major, int minor, int txPower) {
        UUID u = UUID.fromString(uuid);
        // 30 bytes in total: a 3-byte flags structure (2, 1, 6), then a manufacturer structure
        // whose length byte 0x1a = 26 covers type, company id, 02 15 and the 21-byte payload, so 3
        // + 1 + 26 = 30.
        byte[] record = new byte[30];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // The UUID is written big-endian: byte i of each 64-bit half is taken by shifting 56 - 8i,
        // so i = 0 gives the top byte. Bytes 9..16 hold the high half and 17..24 the low half.
        for (int i = 0; i < 8; i++) {
            record[9 + i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
            record[17 + i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
        }
        // Major and minor are big-endian 16-bit values, for example major 1 becomes 00 01. txPower
        // is stored as one signed byte, so -59 is kept as is.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        return record;
    }

    public static void scan(String mac, int rssi, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The timestamp is 0; the RSSI goes into the result separately from the record bytes.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
