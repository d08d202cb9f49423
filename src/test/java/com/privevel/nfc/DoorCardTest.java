/*
 * Tests DoorCard on the two serial-encoder card types, which keep the written card in memory, and
 * tests the RegexUtil match helpers. The write helper fills only the room and the times.
 * assertData is shared with the lock-service tests and checks for Code 0 and for each field and
 * value pair in Data.
 */
package com.privevel.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Adel and Jinwei jobs of DoorCard, on the encoder stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DoorCardTest {

	private static int write(DoorCard card, String doorId, String begin, String end) {
		return card.writeGuestInfo(0, "", "", "", "", "", doorId, "", "", begin, end, "");
	}

	/** Asserts a successful reply whose Data holds these field, value pairs. */
	static JSONObject assertData(JSONObject reply, String... fieldValues) throws Exception {
		assertEquals(0, reply.getInt("Code"));
		JSONObject data = reply.getJSONObject("Data");
		// fieldValues must hold an even count, and each field name also serves as the assertion
		// message.
		for (int i = 0; i < fieldValues.length; i += 2)
			assertEquals(fieldValues[i], fieldValues[i + 1], data.getString(fieldValues[i]));
		return data;
	}

	@Test
	public void adelWritesThenReadsGuestCard() throws Exception {
		DoorCard card = new DoorCard("127.0.0.1", "adel");
		assertEquals(0, write(card, "3301", "1605191612", "1605201200"));
		// The DoorID that is read back carries a leading 01 that the write did not send.
		assertData(card.readGuestInfo(0, "", "", ""), "DoorID", "013301", "BeginTime", "1605191612", "EndTime",
				"1605201200");
	}

	@Test
	public void adelWithoutEncoderFailsToWrite() {
		// With the encoder expected on another port, initialisation fails and the write returns
		// -1. Clearing the property in finally keeps the setting out of other tests.
		System.setProperty("adel.port", "/dev/ttyS0");
		try {
			DoorCard card = new DoorCard("127.0.0.1", "adel");
			assertEquals(-1, write(card, "3301", "1605191612", "1605201200"));
		} finally {
			System.clearProperty("adel.port");
		}
	}

	@Test
	public void adelReadsBlankCardAsFailure() throws Exception {
		DoorCard card = new DoorCard("127.0.0.1", "adel");
		assertEquals(-1, card.readGuestInfo(0, "", "", "").getInt("Code"));
	}

	@Test
	public void jinweiWritesReadsAndErasesCard() throws Exception {
		DoorCard card = new DoorCard("127.0.0.1", "jinwei");
		card.start();
		// Twelve-digit times are accepted and read back cut to ten digits.
		assertEquals(0, write(card, "0101", "161012120000", "161013120000"));
		JSONObject data = assertData(card.readGuestInfo(0, "", "", ""), "DoorID", "0101", "BeginTime", "1610121200",
				"EndTime", "1610131200");
		// Erasing by the card number just read blanks the card, so the next read gives -1.
		assertEquals(0, card.eraseCard(data.getString("CardNo")));
		assertEquals(-1, card.readGuestInfo(0, "", "", "").getInt("Code"));
		card.release();
		// After release, the same write fails.
		assertEquals(-1, write(card, "0101", "1610121200", "1610131200"));
	}

	@Test
	public void jinweiRefusesWrongCardNumberOnErase() throws Exception {
		DoorCard card = new DoorCard("127.0.0.1", "jinwei");
		card.start();
		write(card, "0101", "1610121200", "1610131200");
		String cardNo = card.readGuestInfo(0, "", "", "").getJSONObject("Data").getString("CardNo");
		// A number one past the card's own is refused.
		assertEquals(-1, card.eraseCard(String.valueOf(Integer.parseInt(cardNo) + 1)));
		card.release();
	}

	@Test
	public void liftAndPowerReadsOnlyForBida() throws Exception {
		for (String type : new String[] { "adel", "jinwei" }) {
			DoorCard card = new DoorCard("127.0.0.1", type);
			// Code is compared as the string "-1", so these types store it as text.
			assertEquals("-1", card.readLiftInfo(0, "", "", "").get("Code"));
			assertEquals("-1", card.readPowerSwitchInfo(0, "", "", "").get("Code"));
		}
	}

	@Test
	public void regexUtilMatches() {
		assertEquals("3301", RegexUtil.getFirstMatchedStr("room 3301 floor 33", "\\d+"));
		assertEquals("42", RegexUtil.getSecondMatchedStr("\"Code\":42,", "\"Code\":(\\d+)"));
		// When there is no match the result is an empty string. A null or empty input, or an empty
		// or null pattern, gives null.
		assertEquals("", RegexUtil.getFirstMatchedStr("abc", "\\d+"));
		assertEquals("", RegexUtil.getSecondMatchedStr("abc", "(\\d+)"));
		assertNull(RegexUtil.getFirstMatchedStr(null, "\\d+"));
		assertNull(RegexUtil.getFirstMatchedStr("", "\\d+"));
		assertNull(RegexUtil.getSecondMatchedStr("abc", ""));
		assertNull(RegexUtil.getSecondMatchedStr("abc", null));
	}
}
