/*
 * Builds and parses the fixed 20-byte packets exchanged with a BLE device. Outgoing packets start
 * with 0xAA 0x55 and end with a checksum at index 19. Received packets carry a key at index 2 and
 * fields at fixed offsets, read big-endian, with most bytes masked to 0-255.
 */
package veldaRa;

import java.util.Date;

public class Ble_Data_process implements Data_pro_Function {

	/**
	 * 效验检测
	 */
	@Override
	public byte GetAndSet_CheckSum(byte[] m, int len) {
		// Adds m[0] through m[len-2] as signed bytes, keeps the low byte and negates it, so the
		// covered bytes plus the result sum to 0 mod 256. For example, header AA 55 with key 2
		// sums to 1, which gives 0xFF.
		int checksum = 0;
		int i;
		for (i = 0; i < (len - 1); i++)
			checksum += m[i];
		byte checkbyte = (byte) (checksum & 0x00ff);
		checkbyte = (byte) (~(checkbyte) + 1);
		return checkbyte;
	}

	/**
	 * 分析接收包中key的值
	 */
	@Override
	public int Get_key(byte[] m) {
		int key = 0XFF & m[2];
		return key;
	}

	/**
	 * 分析接收包中卡号的值
	 */
	@Override
	public long Get_CardNum(byte[] m) {

		long firstdat = (0XFF & m[3]);
		long seconddat = (0XFF & m[4]);
		long thirddat = (0XFF & m[5]);
		long fourdat = (0XFF & m[6]);

		// Reads bytes 3-6 big-endian into a long, so a high first byte stays positive; 00 01 00 02
		// gives 65538.
		long card_num = (firstdat << 24) + (seconddat << 16) + (thirddat << 8)
				+ fourdat;

		return card_num;
	}

	/**
	 * 分析接收包中数据包序列号的值
	 */
	@Override
	public int Get_DateSerial(byte[] m) {
		int data_serial = ((0XFF & m[14]) << 8) + (0XFF & m[15]);
		return data_serial;
	}

	/**
	 * 分析接收包中时间的值
	 */
	@Override
	public Date Get_DateTime(byte[] m) {
		int year = (0XFF & m[7]) * 100 + (0XFF & m[8]);
		// The deprecated Date constructor takes years since 1900 and a 0-based month, so year
		// bytes 20 and 24 give 2024 - 1900 = 124.
		return new Date(year - 1900, m[9] - 1, m[10], m[11], m[12], m[13]);
	}

	/**
	 * 分析接收包计数功能计数的值
	 */
	@Override
	public int Get_TotalNum(byte[] m) {
		int Total = ((0XFF & m[3]) << 8) + (0XFF & m[4]);
		return Total;
	}

	/**
	 * 分析接收包里电池电压的值
	 */
	@Override
	public int Get_Voltage(byte[] m) {
		int Vol = (0XFF & m[3]) * 100 + (0XFF & m[4]);
		return Vol;
	}

	/**
	 * 分析接收包1-255班的值
	 */
	@Override
	public int Get_BindingOrder(byte[] m) {
		int binding = (0XFF & m[3]);
		return binding;
	}

	/**
	 * 创建特征值信息包
	 */
	public byte[] Send_Message_package(int key, int index) {
		byte[] sendmessage = new byte[20];
		sendmessage[0] = (byte) 0xaa;
		sendmessage[1] = (byte) 0x55;

		sendmessage[2] = (byte) key;
		// Splits the index into high and low bytes, so 300 becomes 1 and 44.
		sendmessage[3] = (byte) (index / 256);
		sendmessage[4] = (byte) (index % 256);

		sendmessage[19] = GetAndSet_CheckSum(sendmessage, 19);

		return sendmessage;
	}

	/**
	 * 设置蓝牙对时功能
	 */
	public byte[] syn_ble_time1(Date mdate) {
		byte[] sendmessage = new byte[20];
		sendmessage[0] = (byte) 0xaa;
		sendmessage[1] = (byte) 0x55;

		// 年份拆成两个字节，先年的高字节
		int year_high = (mdate.getYear() + 1900) / 100;
		sendmessage[3] = (byte) year_high;
		sendmessage[4] = (byte) (mdate.getYear() % 100);
		sendmessage[5] = (byte) (mdate.getMonth() + 1);
		sendmessage[6] = (byte) mdate.getDate();
		sendmessage[7] = (byte) mdate.getHours();
		sendmessage[8] = (byte) mdate.getMinutes();
		sendmessage[9] = (byte) mdate.getSeconds();
		sendmessage[19] = GetAndSet_CheckSum(sendmessage, 19);
		return sendmessage;
	}

	@Override
	public int getElectricity(byte[] m) {
		int adc = (m[3] * 100) + m[4];
		// Maps readings 645-743 linearly onto 1-99 percent: m[3]=6 and m[4]=90 give 690, which is
		// returned as 46.
		if (adc < 645)
			return 0;
		if (adc >= 744)
			return 100;
		return adc - 644;

	}

}
