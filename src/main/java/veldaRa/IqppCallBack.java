/*
 * Callback for data received on a GATT characteristic, identified by its UUID.
 */
package veldaRa;

import android.bluetooth.BluetoothGatt;

public interface IqppCallBack {

	void onQppReceiveData(BluetoothGatt gatt, String characteristicUuid,
			byte[] data);
}
