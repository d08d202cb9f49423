/*
 * Tests DoorCard against a loopback HTTP lock service. Each test starts the service on a free port
 * with a known hotel password and builds a DoorCard for its URL. It then writes and reads guest,
 * lift and power-switch cards and checks the reply codes and the Data fields. The server is
 * stopped after every test.
 */
package com.privevel.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privevel.nativepackage.Fkj;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import lockservice.LockServiceStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Bida jobs of DoorCard, on the lock service stand-in and the card reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BidaDoorCardTest {
	private static final String PWD = "hotel-pwd";
	private HttpServer server;
	private String url;
	private DoorCard card;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, so the URL has to be built from the bound
		// address.
		server = LockServiceStub.start(0, PWD);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/LockService.asmx/";
		card = new DoorCard(url, "bida");
		Fkj.moveCard(0, 0); // a blank card on the reader
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private int writeGuest(String pwd) {
		// Only the password varies between calls; the other values are the fields that the
		// read-back test expects.
		return card.writeGuestInfo(0, pwd, "1", "7", "00020", "1", "3301", "", "", "1605191612", "1605201200",
				card.getSerialNoFromNow());
	}

	@Test
	public void serialNumberFromNow() {
		// Twelve digits match the yyMMddHHmmss timestamp that the service returns for
		// SerialNoFromNow.
		assertTrue(card.getSerialNoFromNow().matches("\\d{12}"));
	}

	@Test
	public void guestCardWrittenThenRead() throws Exception {
		assertEquals(0, writeGuest(PWD));
		DoorCardTest.assertData(card.readGuestInfo(0, PWD, "1", ""), "CardNo", "7", "GuestSn", "00020", "GuestIdx", "1",
				"DoorID", "3301", "SuitDoor", "", "PubDoor", "", "BeginTime", "1605191612", "EndTime", "1605201200");
	}

	@Test
	public void liftCardWrittenThenRead() throws Exception {
		assertEquals(0, card.writeLiftInfo(0, PWD, "1", "7", "1605191612", "1605201200", "32", "00FF0001", ""));
		DoorCardTest.assertData(card.readLiftInfo(0, PWD, "1", ""), "CardNo", "7", "BeginTime", "1605191612",
				"EndTime", "1605201200", "MaxAddr", "32", "LiftData", "00FF0001");
	}

	@Test
	public void powerCardWrittenThenRead() throws Exception {
		assertEquals(0, card.writePowerSwitchInfo(0, PWD, "1", "3301", "1605201200", "12", ""));
		DoorCardTest.assertData(card.readPowerSwitchInfo(0, PWD, "1", ""), "DoorID", "3301", "EndTime", "1605201200",
				"SystemID", "12");
	}

	@Test
	public void cardIdIsUidReversed() {
		byte[] uid = new byte[4];
		assertTrue(Fkj.GetNfcUid(0, uid) > 0);
		// The expected id is the reader's four UID bytes in reverse order, written as upper-case
		// hex.
		assertEquals(Hex.bytes2HexString(new byte[] { uid[3], uid[2], uid[1], uid[0] }), card.readCardId(0));
	}

	@Test
	public void mainPrintsSerialNumber() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is restored in finally, so a throwing main cannot leave later tests
		// writing into this buffer.
		System.setOut(new PrintStream(out, true));
		try {
			BidaCardServer.setHOST(""); // main takes the service's URL from its argument
			BidaCardServer.main(new String[] { url });
		} finally {
			System.setOut(stdout);
		}
		String[] lines = out.toString().trim().split("\\s+");
		// Only the last whitespace-separated token is checked, and it must be a 12-digit serial
		// number.
		assertTrue(lines[lines.length - 1].matches("\\d{12}"));
	}

	@Test
	public void wrongHotelPasswordIsRefused() throws Exception {
		// The wrong password must give -1-style refusal code -99, and the write that follows shows
		// the right password still works.
		assertEquals(-99, writeGuest("wrong"));
		assertEquals(0, writeGuest(PWD));
		assertNotEquals(0, card.readGuestInfo(0, "wrong", "1", "").getInt("Code"));
	}

	@Test
	public void noCardOnReader() throws Exception {
		// After this call the reader yields no card, so the read must fail with the reader's
		// failure message and readCardId must return null.
		Fkj.moveCard(0, 5);
		JSONObject reply = card.readGuestInfo(0, PWD, "1", "");
		assertTrue(reply.getInt("Code") < 0);
		assertEquals("读卡器读卡失败", reply.getString("Message"));
		assertNull(card.readCardId(0));
	}

	@Test
	public void blankCardIsNoGuestCard() throws Exception {
		assertNotEquals(0, card.readGuestInfo(0, PWD, "1", "").getInt("Code"));
	}
}
