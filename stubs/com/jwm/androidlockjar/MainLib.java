/*
 * Stand-in for the Jinwei encoder library, which drives a card encoder on a serial port and cannot
 * be had here. It holds only the members DoorCard calls; the card it writes is kept in memory.
 */
package com.jwm.androidlockjar;

import java.util.HashMap;
import java.util.Map;

public class MainLib {
	private static final int ERR_NO_SECTION = 0x01;
	private static final int ERR_NO_CARD = 0x02;
	private static final int ERR_CARD_NO = 0x03;

	private boolean inSection = false;
	private int lastCardNo = 0;
	private final Map<String, Integer> issued = new HashMap<String, Integer>();

	// the card on the encoder: number 0 is a blank card
	private int cardNo = 0;
	private String roomNo = "";
	private String timeStr = "";
	private int cardNums = 0;

	public int StartSection(int lockType, int port, String host) {
		inSection = true;
		return 0;
	}

	public int EndSection() {
		inSection = false;
		return 0;
	}

	public void SetNetWaitTime(int millis) {
	}

	public int BeepControl(String port, int beep) {
		return inSection ? 0 : ERR_NO_SECTION;
	}

	// times: begin and end as 20yyMMddHHmm, 24 characters
	public int NewKey(String port, String room, String guest, String times, String suite, String pub, int flag,
			boolean overwrite) {
		if (!inSection)
			return ERR_NO_SECTION;
		Integer nums = issued.get(room);
		nums = nums == null ? 1 : nums + 1;
		issued.put(room, nums);
		cardNo = ++lastCardNo;
		roomNo = room;
		timeStr = times;
		cardNums = nums;
		return 0;
	}

	public int ReadKeyCard(String port) {
		if (!inSection)
			return ERR_NO_SECTION;
		return cardNo == 0 ? ERR_NO_CARD : 0;
	}

	public int EraseKeyCard(String port, int no) {
		if (!inSection)
			return ERR_NO_SECTION;
		if (cardNo == 0 || no != cardNo)
			return ERR_CARD_NO;
		cardNo = 0;
		roomNo = "";
		timeStr = "";
		cardNums = 0;
		return 0;
	}

	public int GetCardNo() {
		return cardNo;
	}

	public String GetRoomNo() {
		return roomNo;
	}

	public String GetTimeStr() {
		return timeStr;
	}

	public int GetCardNums() {
		return cardNums;
	}
}
