// Quintic OTA 库 (com.quintic.libota) 的替身 (stand-in)，只含 BleUpdata 用到的成员
package com.quintic.libota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class BluetoothLeInterface {
	BluetoothGatt gatt;
	BluetoothGattCharacteristic characteristic;

	/**
	 * 记下gatt,并在其中找一个可写的特征值
	 */
	public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
		gatt = bluetoothGatt;
		characteristic = null;
		for (BluetoothGattService service : gatt.getServices())
			for (BluetoothGattCharacteristic c : service.getCharacteristics())
				if (characteristic == null && (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
					characteristic = c;
		return characteristic != null;
	}
}
