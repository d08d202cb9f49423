/*
 * Stand-in for the Adel encoder library, which drives a card encoder on a serial port and cannot
 * be had here. It holds only the members DoorCard calls. The encoder sits on the port that the
 * system property "adel.port" names (default /dev/ttyUSB0), and the card it writes is kept in
 * memory.
 */
package com.adel.driver;

public class MainLib {
	private String port = "";
	private boolean ready = false;
	private String card = null;

	public int SetPort(String port, int baud, int dataBits, int stopBits) {
		this.port = port;
		return 0;
	}

	private boolean onEncoder() {
		return port.equals(System.getProperty("adel.port", "/dev/ttyUSB0"));
	}

	public int GetVersion(short[] version) {
		if (onEncoder()) {
			char[] text = "stand-in MifareCard 1.0".toCharArray();
			for (int i = 0; i < text.length && i < version.length; i++)
				version[i] = (short) text[i];
		}
		return 0;
	}

	public int SetReadVelocity(int velocity, int timeout) {
		return 0;
	}

	public int Init(String host, int port1, int port2, int timeout) {
		ready = onEncoder();
		return ready ? 0 : 1;
	}

	// param: "09" + room + begin (20yyMMddHHmm) + end (20yyMMddHHmm)
	public int NewKey(String param) {
		if (!ready || param.length() < 26)
			return 1;
		card = param;
		return 0;
	}

	// output: guest, room, begin time, end time (yyyy-MM-dd HH:mm)
	public int ReadCard(String[] output) {
		if (card == null)
			return 1;
		int n = card.length();
		output[0] = "";
		output[1] = card.substring(2, n - 24);
		output[2] = time(card.substring(n - 24, n - 12));
		output[3] = time(card.substring(n - 12));
		return 0;
	}

	private static String time(String t) {
		return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":"
				+ t.substring(10, 12);
	}
}
