/*
 * Checks how Ble_Data_process builds packets and reads fields, using hand-built 20-byte frames and
 * a modulo-256 byte sum to verify checksums.
 */
package veldaRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class Ble_Data_processTest {
	Ble_Data_process process = new Ble_Data_process();

	static int sum(byte[] m) {
		int sum = 0;
		for (byte b : m)
			sum += b;
		// Signed bytes are added and only the low 8 bits are kept, so a packet with a correct
		// checksum byte sums to 0.
		return sum & 0xff;
	}

	@Test
	public void commandPacket() {
		byte[] m = process.Send_Message_package(0x85, 0x1234);
		assertArrayEquals(new byte[] { (byte) 0xaa, 0x55, (byte) 0x85, 0x12, 0x34 }, Arrays.copyOf(m, 5));
		assertEquals(process.GetAndSet_CheckSum(m, 20), m[19]);
		assertEquals(0, sum(m));
	}

	@Test
	public void timePacketReadsBack() {
		// This deprecated constructor counts the year from 1900 and the month from 0, so the
		// packet writes month 11 as 12 and splits the year into hundreds and remainder.
		Date date = new Date(126, 11, 31, 23, 59, 58);
		byte[] m = process.syn_ble_time1(date);
		assertArrayEquals(new byte[] { 20, 26, 12, 31, 23, 59, 58 }, Arrays.copyOfRange(m, 3, 10));
		assertEquals(0, sum(m));
		byte[] received = new byte[20];
		// Get_DateTime reads the same seven fields starting at offset 7 of a received frame.
		System.arraycopy(m, 3, received, 7, 7);
		assertEquals(date, process.Get_DateTime(received));
	}

	@Test
	public void receivedFields() {
		byte[] m = new byte[20];
		m[2] = (byte) 0x85;
		m[3] = (byte) 0xf0;
		m[4] = 0x01;
		m[5] = 0x02;
		m[6] = 0x03;
		m[14] = (byte) 0x81;
		m[15] = 0x02;
		assertEquals(0x85, process.Get_key(m));
		assertEquals(0xf0010203L, process.Get_CardNum(m));
		assertEquals(0x8102, process.Get_DateSerial(m));
		assertEquals(0xf001, process.Get_TotalNum(m));
		// 24001 fits 240 × 100 + 1: m[3] read unsigned, times 100, plus m[4].
		assertEquals(24001, process.Get_Voltage(m));
		assertEquals(0xf0, process.Get_BindingOrder(m));
	}

	@Test
	public void electricity() {
		byte[] m = new byte[20];
		m[3] = 6;
		m[4] = 44;
		// The expected values fit m[3]*100+m[4] minus 644: 644 gives 0, 690 gives 46 and 744 gives
		// 100.
		assertEquals(0, process.getElectricity(m));
		m[4] = 90;
		assertEquals(46, process.getElectricity(m));
		m[3] = 7;
		m[4] = 44;
		assertEquals(100, process.getElectricity(m));
	}
}
