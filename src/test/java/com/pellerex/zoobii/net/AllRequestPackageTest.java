/*
 * Exercises AllRequestPackage's byte helpers without a network: the outgoing frame layout and the
 * fields read from a recording header at fixed offsets.
 */
package com.pellerex.zoobii.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AllRequestPackageTest {

	@Test
	public void frameCarriesCmdAndBigEndianLength() {
		byte[] body = new byte[300];
		body[299] = 7;
		byte[] frame = AllRequestPackage.getCommandPackage(193, body);
		// One marker byte, one command byte and a four-byte length before the 300-byte body: 1 + 1
		// + 4 + 300 = 306.
		assertEquals(306, frame.length);
		assertEquals(0x03, frame[0]);
		// 193 does not fit a signed byte, so byteToint must read the byte as unsigned.
		assertEquals(193, AllRequestPackage.byteToint(frame[1]));
		// 300 = 1 * 256 + 44, so the big-endian bytes are 0, 0, 1, 44.
		assertArrayEquals(new byte[] {0, 0, 1, 44}, AllRequestPackage.toHH(300));
		assertEquals(300, AllRequestPackage.getByteArrayLength(frame));
		assertEquals(0x12345678, AllRequestPackage.byte2int(AllRequestPackage.toHH(0x12345678)));
		assertEquals(7, AllRequestPackage.getSubByteArray(frame)[299]);
	}

	@Test
	public void recordHeaderFieldsAreReadFromTheirOffsets() {
		byte[] frame = new byte[25];
		// session, little-endian, at 8..15
		frame[8] = 0x01;
		frame[9] = 0x02;
		frame[15] = (byte) 0x80;
		// BCD time yy MM dd HH mm ss at 16..21
		byte[] time = {0x26, 0x12, 0x17, 0x09, 0x05, 0x30};
		System.arraycopy(time, 0, frame, 16, 6);
		frame[22] = 'a';
		frame[24] = 'c';
		// Bytes 8..15 are read least-significant first: 0x01 at 8, 0x02 at 9 and 0x80 at 15 give
		// 0x8000000000000201.
		assertEquals(0x8000000000000201L, AllRequestPackage.getByteArraySession(frame));
		assertEquals("26 12 17 09 05 30 ", AllRequestPackage.getByteArrayTime(frame));
		// The record payload runs from offset 22 to the end, so a 25-byte frame yields three
		// bytes, including the zero at 23.
		assertArrayEquals(new byte[] {'a', 0, 'c'}, AllRequestPackage.getSubByteRecordArray(frame));
	}
}
