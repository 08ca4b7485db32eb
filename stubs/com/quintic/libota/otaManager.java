// Quintic OTA 库 (com.quintic.libota) 的替身 (stand-in)，只含 BleUpdata 用到的成员
package com.quintic.libota;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import com.quintic.libota.bleGlobalVariables.otaResult;

public class otaManager {
	volatile boolean stop;
	volatile int sent, size;
	volatile otaResult error;

	/**
	 * 读固件文件,在自己的线程里按20字节一包写给gatt
	 */
	public otaResult otaStart(String binPath, final BluetoothLeInterface ble) {
		final byte[] firmware;
		try {
			firmware = Files.readAllBytes(Paths.get(binPath));
		} catch (IOException e) {
			return otaResult.OTA_RESULT_OPEN_FIRMWAREFILE_ERROR;
		}
		if (firmware.length == 0)
			return otaResult.OTA_RESULT_FW_SIZE_ERROR;
		if (ble.characteristic == null)
			return otaResult.OTA_RESULT_DEVICE_NOT_SUPPORT_OTA;
		stop = false;
		sent = 0;
		size = firmware.length;
		error = otaResult.OTA_RESULT_SUCCESS;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stop && sent < size) {
					int end = Math.min(sent + 20, size);
					ble.characteristic.setValue(Arrays.copyOfRange(firmware, sent, end));
					if (!ble.gatt.writeCharacteristic(ble.characteristic)) {
						error = otaResult.OTA_RESULT_SEND_META_ERROR;
						return;
					}
					sent = end;
				}
			}
		}).start();
		return otaResult.OTA_RESULT_SUCCESS;
	}

	/**
	 * process[0]: 百分比, [1]: 已发字节, [2]: 文件大小
	 */
	public otaResult otaGetProcess(int[] process) {
		if (error != otaResult.OTA_RESULT_SUCCESS)
			return error;
		process[0] = sent * 100 / size;
		process[1] = sent;
		process[2] = size;
		return otaResult.OTA_RESULT_SUCCESS;
	}

	public void otaStop() {
		stop = true;
	}
}
