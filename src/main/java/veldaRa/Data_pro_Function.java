/*
 * Decoding contract for received BLE packets: a checksum, the packet key, and typed fields such as
 * card number, date, counts, voltage and battery level. Ble_Data_process implements it by reading
 * fixed byte offsets.
 */
package veldaRa;

import java.util.Date;

public interface Data_pro_Function {
	/**
	 * 效验检测
	 */
	public byte GetAndSet_CheckSum(byte[] m, int len);
	
	/**
	 * 分析接收包中key的值
	 */	
	public int Get_key(byte[] m);
	
	/**
	 * 分析接收包中卡号的值
	 */
	public long Get_CardNum(byte[] m);
	
	/**
	 * 分析接收包中数据包序列号的值
	 */	
	public int Get_DateSerial(byte[] m);
	
	/**
	 * 分析接收包中时间的值
	 */
	public Date Get_DateTime(byte[] m);
	
	/**
	 * 分析接收包计数功能计数的值
	 */	
	public int Get_TotalNum(byte[] m);
	
	/**
	 * 分析接收包里电池电压的值
	 */
	public int Get_Voltage(byte[] m);
	
	/**
	 * 分析接收包1-255班的值
	 */
	public int Get_BindingOrder(byte[] m);
	
	/**
	 * 分析电量
	 */
	public int getElectricity(byte[] m);
	
}
