/*
 * Runs a Bluetooth LE firmware update through the otaManager library and reports its progress to
 * an Android Handler. StartBLEupdata wraps the GATT connection in an updateInstance and starts the
 * transfer. It then either launches a polling thread or posts an error text at once. The polling
 * thread and its callers share the volatile mStopUpdate flag, and the thread stops itself on the
 * first failed progress query. Progress is sent as what=10 messages with an int array in the data
 * bundle under the caller's key. Errors are sent as what=11 messages whose obj is a text string.
 */
package veldaRa;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables.otaResult;
import com.quintic.libota.otaManager;

public class BleUpdata {

	/**
	 * Cleared by updateProgress before each polling thread starts; setting it true ends the loop
	 * after the current 100 ms cycle.
	 */
	volatile Boolean mStopUpdate=false;
	otaManager updateManager = new otaManager();
	/**
	 * 蓝牙升级
	 * @param binPath 文件的字符串的全路径
	 */
	public void StartBLEupdata(String binPath, BluetoothGatt mBluetoothGatt, Handler mHandler,String Msgkey){
		updateInstance ins = new updateInstance();
		ins.bleInterfaceInit(mBluetoothGatt);
		otaResult ret = updateManager.otaStart(binPath, ins);
		if (ret == otaResult.OTA_RESULT_SUCCESS) {
			updateProgress(mHandler,Msgkey);
		} else {
			SendDataMsg(mHandler,otaError2String(ret));
		}
		
	}
	 
	/**
	 * 更新升级的进度
	 */
	private void updateProgress(final Handler mHandler,final String Msgkey){
		mStopUpdate=false;
		Thread updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int process[] = new int[8];
				otaResult ret;
				while (!mStopUpdate) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if(!Thread.currentThread().isInterrupted()){
						ret = updateManager.otaGetProcess(process);
						if (ret == otaResult.OTA_RESULT_SUCCESS) {
							// The same buffer is refilled on every cycle, so a copy is posted to
							// keep each message's values fixed after the next poll.
							SendDataMsg(mHandler, process.clone(),Msgkey);
						} else {
							updateManager.otaStop();
							mStopUpdate = true;
							SendDataMsg(mHandler,otaError2String(ret));
						}
					}
				}
			}
		});
		updateThread.start();
	}

	private static String otaError2String(otaResult ret) {
		switch (ret) {
		case OTA_RESULT_SUCCESS:
			return "SUCCESS";
		case OTA_RESULT_PKT_CHECKSUM_ERROR:
			return "传输失败,固件校验和错误";
		case OTA_RESULT_PKT_LEN_ERROR:
			return "传输失败,包长度错误";
		case OTA_RESULT_DEVICE_NOT_SUPPORT_OTA:
			return "OTA服务器禁用的函数";
		case OTA_RESULT_FW_SIZE_ERROR:
			return "传输失败,固件文件大小错误";
		case OTA_RESULT_FW_VERIFY_ERROR:
			return "传输失败,验证失败";
		case OTA_RESULT_OPEN_FIRMWAREFILE_ERROR:
			return "打开固件文件失败";
		case OTA_RESULT_SEND_META_ERROR:
			return "数据错误";
		case OTA_RESULT_RECEIVED_INVALID_PACKET:
			return "传输失败,收到无效的包";
		case OTA_RESULT_META_RESPONSE_TIMEOUT:
			return "数据包响应超时";
		case OTA_RESULT_DATA_RESPONSE_TIMEOUT:
			return "等待数据包响应超时";
		default:
			return "未知的错误";
		}
	}

	private class updateInstance extends BluetoothLeInterface {
		public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
			return super.bleInterfaceInit(bluetoothGatt);
		}

	}
	
	/**
	 * 往handle进行数据传送
	 */
	private void SendDataMsg(Handler mHandler,int[] result,String key) {
		Message msg = new Message();
		msg.what = 10;
		msg.getData().putIntArray(key, result);
		// With a null handler the message is built but not sent.
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}
	private void SendDataMsg(Handler mHandler,String result) {
		Message msg = new Message();
		msg.what = 11;
		msg.obj=result;
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}
}
