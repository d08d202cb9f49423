/*
 * Connects the native card reader in Fkj with the web service in BidaCardServer. Write methods ask
 * the service for the bytes of one card area and hand them to the matching Fkj setter. Read
 * methods fill a fixed-size buffer from the matching Fkj getter and send it to the service to be
 * decoded into JSON. The constructor stores the host URL in BidaCardServer's static field, so
 * every instance uses whichever URL was set last.
 */
package com.privevel.nfc;

import com.privevel.nativepackage.Fkj;

import org.json.JSONException;
import org.json.JSONObject;

public class BidaNfcCard {

	/**
	 * Changes the URL for every instance and for direct BidaCardServer calls, not just this
	 * object.
	 */
	public BidaNfcCard(String hostUrl) {
		BidaCardServer.setHOST(hostUrl);
	}

	/**
	 * 写卡（旅客权限信息）
	 */
	public int writeGuestInfo(int addr, String HotelPwd, String ClientID, String CardNo, String GuestSn,
			String GuestIdx, String DoorID, String SuitDoor, String PubDoor, String BeginTime, String EndTime,
			String SerialNo) {
		// addr is passed to Fkj as its cardType argument. The method returns -99 when the service
		// gives no bytes, and otherwise returns the native result unchanged.
		byte[] cardInfo = BidaCardServer.GetGuestCardInfo(HotelPwd, ClientID, CardNo, GuestSn, GuestIdx, DoorID,
				SuitDoor, PubDoor, BeginTime, EndTime, SerialNo);
		if (cardInfo == null)
			return -99;
		Hex.printHexString(cardInfo);
		return Fkj.SetBidaGuestInfo(addr, cardInfo);
	}

	/**
	 * 写卡（楼层）
	 */
	public int writeLiftInfo(int addr, String HotelPwd, String ClientID, String CardNo, String BeginTime,
			String EndTime, String MaxAddr, String LiftData, String SerialNo) {
		// Same pattern: -99 when the service gives no bytes, otherwise the result of
		// Fkj.SetBidaGuestLiftInfo.
		byte[] cardInfo = BidaCardServer.GetGuestLiftInfo(HotelPwd, ClientID, CardNo, BeginTime, EndTime, MaxAddr,
				LiftData, SerialNo);
		if (cardInfo == null)
			return -99;
		Hex.printHexString(cardInfo);
		return Fkj.SetBidaGuestLiftInfo(addr, cardInfo);
	}

	/**
	 * 写卡（取电）
	 */
	public int writePowerSwitchInfo(int addr, String HotelPwd, String ClientID, String DoorID, String EndTime,
			String SystemID, String SerialNo) {
		// Same pattern: -99 when the service gives no bytes, otherwise the result of
		// Fkj.SetBidaPowerInfo.
		byte[] cardInfo = BidaCardServer.GetGuestPowerSwitchInfo(HotelPwd, ClientID, DoorID, EndTime, SystemID,
				SerialNo);
		if (cardInfo == null)
			return -99;
		Hex.printHexString(cardInfo);
		return Fkj.SetBidaPowerInfo(addr, cardInfo);
	}

	/**
	 * 获取序列号
	 */
	public String getSerialNoFromNow() {
		return BidaCardServer.getSerialNoFromNow();
	}

	/**
	 * 读卡片UID，按字节倒序返回
	 */
	public String readCardId(int addr) {
		// Four-byte UID buffer. Unlike the read methods below, only a positive return counts as
		// success here; 0 or a negative return gives null.
		byte[] cardInfo = new byte[4];
		int ret = Fkj.GetNfcUid(addr, cardInfo);
		if (ret <= 0)
			return null;
		System.out.println("get id..go");
		Hex.printHexString(cardInfo);
		byte[] result = new byte[4];
		// Reverses the byte order. Example: a buffer 0x01 0x02 0x03 0x04 is passed to
		// Hex.bytes2HexString as 0x04 0x03 0x02 0x01.
		for (int i = 0; i < result.length; i++)
			result[i] = cardInfo[3 - i];
		return Hex.bytes2HexString(result);
	}

	/**
	 * 读取旅客信息
	 */
	public JSONObject readGuestInfo(int addr, String HotelPwd, String ClientID, String SerialNo) {
		// 32 bytes matches the guest area size in the Fkj doc. Only a return of 0 means success.
		// Any other value comes back as Code with a fixed reader-failure message, while a service
		// failure returns null, so callers can tell a reader error from a server error.
		byte[] cardInfo = new byte[32];
		int ret = Fkj.GetBidaGuestInfo(addr, cardInfo);
		if (ret == 0) {
			Hex.printHexString(cardInfo);
			return BidaCardServer.ResolveGuestCardInfo(HotelPwd, ClientID, cardInfo, SerialNo);
		} else {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("Code", ret);
				jobj.put("Message", "读卡器读卡失败");
				return jobj;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 读楼层信息
	 */
	public JSONObject readLiftInfo(int addr, String HotelPwd, String ClientID, String SerialNo) {
		// 48-byte buffer for the lift area, with the same 0-only success rule and error object as
		// readGuestInfo.
		byte[] cardInfo = new byte[48];
		int ret = Fkj.GetBidaGuestLiftInfo(addr, cardInfo);
		if (ret == 0) {
			Hex.printHexString(cardInfo);
			return BidaCardServer.ResolveGuestLiftInfo(HotelPwd, ClientID, cardInfo, SerialNo);
		} else {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("Code", ret);
				jobj.put("Message", "读卡器读卡失败");
				return jobj;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 读取取电信息
	 */
	public JSONObject readPowerSwitchInfo(int addr, String HotelPwd, String ClientID, String SerialNo) {
		// 16-byte buffer for the power area, with the same 0-only success rule and error object as
		// readGuestInfo.
		byte[] cardInfo = new byte[16];
		int ret = Fkj.GetBidaPowerInfo(addr, cardInfo);
		if (ret == 0) {
			Hex.printHexString(cardInfo);
			return BidaCardServer.ResolveGuestPowerSwitchInfo(HotelPwd, ClientID, cardInfo, SerialNo);
		} else {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("Code", ret);
				jobj.put("Message", "读卡器读卡失败");
				return jobj;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
