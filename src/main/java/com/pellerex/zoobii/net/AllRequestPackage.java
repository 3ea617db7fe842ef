/*
 * Builds and parses the binary frame used by AllRequest: byte 0 is 0x03, byte 1 is the command,
 * bytes 2-5 hold the body length big-endian, and the body follows. For example, command 5 with a
 * 3-byte body gives 03 05 00 00 00 03 followed by the three body bytes. The other helpers slice
 * off fixed-size headers, merge chunks, convert integers and format bytes as hex.
 */
package com.pellerex.zoobii.net;

/**
 * 请求包处理
 *
 */
public class AllRequestPackage {

	/**
	 * 请求包结构
	 */
	static public byte[] getCommandPackage(int cmd, byte[] bBody) {
		byte[] head = toHH(bBody.length);
		byte[] content = new byte[6 + bBody.length];
		content[0] = 0x03;
		// The cast keeps only the low 8 bits, so command values above 255 wrap around.
		content[1] = (byte) cmd;

		content[2] = head[0];
		content[3] = head[1];
		content[4] = head[2];
		content[5] = head[3];

		System.arraycopy(bBody, 0, content, 6, bBody.length);

		return content;

	}

	/**
	 * 将int转换成字节数组
	 */
	static public byte[] toHH(int n) {

		byte[] b = new byte[4];

		// Big-endian: 258 becomes 00 00 01 02.
		b[3] = (byte) (n & 0xff);
		b[2] = (byte) (n >> 8 & 0xff);
		b[1] = (byte) (n >> 16 & 0xff);
		b[0] = (byte) (n >> 24 & 0xff);

		return b;
	}

	// 包总长度(2 - 5).
	public static int getByteArrayLength(byte[] content) {
		byte[] b = new byte[4];
		System.arraycopy(content, 2, b, 0, b.length);
		// Reads the 4-byte length field; the array must hold at least 6 bytes.
		return byte2int(b);
	}

	// 小端序8字节转long.
	public static long getLong(byte[] bArray) {
		// Little-endian, unlike the big-endian length field: bArray[0] is the lowest byte.
		return ((((long) bArray[7] & 0xff) << 56) | (((long) bArray[6] & 0xff) << 48) | (((long) bArray[5] & 0xff) << 40) | (((long) bArray[4] & 0xff) << 32)
				| (((long) bArray[3] & 0xff) << 24) | (((long) bArray[2] & 0xff) << 16) | (((long) bArray[1] & 0xff) << 8) | (((long) bArray[0] & 0xff) << 0));
	}

	public static String getByteArrayTime(byte[] array) {
		byte[] b = new byte[6];
		// Requires at least 22 bytes.
		System.arraycopy(array, 16, b, 0, b.length);
		return toHexString(b);
	}

	// session(8 - 15).
	public static long getByteArraySession(byte[] array) {
		byte[] b = new byte[8];
		System.arraycopy(array, 8, b, 0, b.length);
		return getLong(b);
	}

	// body.
	public static byte[] getSubByteArray(byte[] array) {
		// Throws NegativeArraySizeException for arrays shorter than 6, which is why AllRequest
		// rejects short first chunks.
		byte[] b = new byte[array.length - 6];
		System.arraycopy(array, 6, b, 0, b.length);
		return b;
	}

	// 去掉22字节包头.
	public static byte[] getSubByteRecordArray(byte[] array) {
		byte[] b = new byte[array.length - 22];
		System.arraycopy(array, 22, b, 0, b.length);
		return b;
	}

	// 去掉28字节包头.
	public static byte[] getSubByteRecordArray2(byte[] array) {
		byte[] b = new byte[array.length - 28];
		System.arraycopy(array, 28, b, 0, b.length);
		return b;
	}

	public static byte[] getMergeByteArray(byte[] sBody, byte[] bBody) {
		byte[] newBody = new byte[sBody.length + bBody.length];
		System.arraycopy(sBody, 0, newBody, 0, sBody.length);
		System.arraycopy(bBody, 0, newBody, sBody.length, bBody.length);
		return newBody;
	}

	public static int byte2int(byte[] res) {
		// Each shift is masked to its own byte so sign extension of a negative byte cannot spill
		// into the higher bits. This is the inverse of toHH.
		return (res[3] & 0xff) | ((res[2] << 8) & 0xff00) | ((res[1] << 16) & 0xff0000) | ((res[0] << 24) & 0xff000000);
	}

	// 将字节转换成无符号int
	public static int byteToint(byte b) {
		return b & 0xff;
	}

	public static String toHexString(byte[] b) { // 二进制转字符串
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			int t = b[i] & 0xff;
			// Pads to two lowercase digits and adds a trailing space: {0x0A, 0xFF} gives "0a ff ".
			if (t > 15) {
				sb.append(Integer.toHexString(t) + " ");
			} else {
				sb.append("0" + Integer.toHexString(t) + " ");
			}
		}
		return sb.toString();
	}

}
