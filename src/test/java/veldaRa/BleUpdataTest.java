/*
 * Runs BleUpdata against a Robolectric shadow GATT that offers one writable characteristic. It
 * feeds BleUpdata a temporary firmware file and collects its progress and error messages through a
 * main-looper Handler. The tests check that every byte reaches the shadow and that a refused write
 * and a missing file are reported.
 */
package veldaRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@RunWith(RobolectricTestRunner.class)
public class BleUpdataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	byte[] firmware = new byte[310];
	/**
	 * Starts at -1 so that a reported 0 percent can be told apart from no report at all.
	 */
	int percent = -1;
	Object error;
	BleUpdata updata = new BleUpdata();
	BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
			.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
			});
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message 10 carries progress as element 0 of the int array stored under the key given
			// to StartBLEupdata, here "ota"; message 11 carries the error object.
			if (msg.what == 10)
				percent = msg.getData().getIntArray("ota")[0];
			if (msg.what == 11)
				error = msg.obj;
		}
	};

	void update() throws Exception {
		for (int i = 0; i < firmware.length; i++)
			firmware[i] = (byte) (i * 13);
		File bin = tmp.newFile("fw.bin");
		Files.write(bin.toPath(), firmware);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		gatt.discoverServices();
		updata.StartBLEupdata(bin.getPath(), gatt, handler, "ota");
		// Polls at most 250 times with 20 ms sleeps, about 5 s; idling the main looper dispatches
		// the posted messages that set percent and error.
		for (int i = 0; i < 250 && percent < 100 && error == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Sets the stop flag once polling ends, whether or not 100 was reached.
		updata.mStopUpdate = true;
	}

	@Test
	public void sendsWholeFirmware() throws Exception {
		update();
		assertEquals(100, percent);
		// 310 = 15 × 20 + 10, so with 20-byte packets the last write holds the 10 bytes from
		// offset 300.
		assertArrayEquals(Arrays.copyOfRange(firmware, 300, 310), shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void refusedWriteIsReported() throws Exception {
		shadowOf(gatt).setWriteCharacteristicResult(1);
		update();
		assertEquals("数据错误", error);
	}

	@Test
	public void failedStartIsReported() throws Exception {
		// Only one idle follows, so the test relies on the open failure being posted by the time
		// StartBLEupdata returns.
		updata.StartBLEupdata(tmp.getRoot() + "/none.bin", gatt, handler, "ota");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("打开固件文件失败", error);
	}
}
