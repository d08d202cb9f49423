/*
 * Wraps three hotel door-lock card encoders behind one set of card methods, picked by the doorType
 * string given at construction ("bida", "adel" or "jinwei"). The type and driver objects are
 * static, so constructing another instance switches the driver for every caller, while getInstance
 * builds one only on its first call. Each public method checks the type and either forwards to the
 * Bida object, calls the Adel or Jinwei library directly, or logs that the feature is unsupported
 * and returns 0, a fixed string or a JSON object with Code -1. Reads share the JSON shape of Code,
 * Message and Data. For Jinwei, start opens a session on the saved host and release ends it.
 */
package com.privevel.nfc;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorCard {
	/**
	 * When true, writes report success and reads return fixed sample data; Adel still talks to the
	 * device first, but Jinwei skips the device entirely and its library object is never created.
	 */
	private static boolean isDemo = false;
	private static String TAG = "DoorCard";	
	
	private static int TYPE_BIDA = 0;
	private static int TYPE_ADEL = 1;
	private static int TYPE_JINWEI = 2;
	private static BidaNfcCard mDoorBida = null;
	private static com.adel.driver.MainLib mDoorAdel = null;
	private static com.jwm.androidlockjar.MainLib mDoorJinwei = null;
	private static  DoorCard mInstance = null;
	/**
	 * Selects the branch every public method takes; it defaults to Bida, and an unrecognized
	 * doorType leaves the previous value in place.
	 */
	private static int mDoorType = TYPE_BIDA;
	private static boolean isBida() {
		if(mDoorType == TYPE_BIDA) return true;
		return false;
	}
	private static boolean isAdel() {
		if(mDoorType == TYPE_ADEL) return true;
		return false;
	}
	private static boolean isJinwei() {
		if(mDoorType == TYPE_JINWEI) return true;
		return false;
	}
	
	private String devPort="";
	private String devHost="";

	/**
	 * Later calls return the existing instance and ignore host and doorType.
	 */
	public static DoorCard getInstance(String host, String doorType) {
		if(mInstance == null) mInstance=new DoorCard(host, doorType);
		return mInstance;
	}
	public DoorCard(String host, String doorType) {
		if(doorType.equals("bida")) {
			mDoorType=TYPE_BIDA;
			mDoorBida=new BidaNfcCard(host);
		}
		else if(doorType.equals("adel")) {
			mDoorType=TYPE_ADEL;
			mDoorAdel=new com.adel.driver.MainLib();
			// Probes /dev/ttyUSB0 to /dev/ttyUSB9 for the lock; if none answers, the constructor
			// returns early and Init is never called.
			String port=selectSerialPort(10);
			if(port.length()==0) {
				Log.d(TAG, "没发现爱迪尔门锁设备!");
				return;
			}
			setAdelPort(port);
			mDoorAdel.SetReadVelocity(50, 2); // 设置速率，软件读卡超时
			mDoorAdel.Init(host, 2335, 2336, 10000); // 请注意，端口转换插座的设置		
		} else if (doorType.equals("jinwei")) {
			mDoorType=TYPE_JINWEI;
			if(isDemo) return;
			Log.d(TAG,"init MainLib");
			mDoorJinwei = new com.jwm.androidlockjar.MainLib();
			Log.d(TAG,"init devPort");
			Log.d(TAG,"devPort="+devPort);
			// Every Jinwei call in this class passes this fixed port.
			devPort="/dev/ttyUSB1";
			Log.d(TAG,"Jinwei device="+devPort);
			devHost=host;
		}
	}
	/**
	 * Opens the Jinwei network session on the host saved by the constructor with an 8000 network
	 * wait; it uses mDoorJinwei directly, so it needs a non-demo jinwei construction first.
	 */
	public int start() {
		mDoorJinwei.StartSection(9,1,devHost);
		mDoorJinwei.SetNetWaitTime(8000);
		return 0;
	}
	// 房卡写入指定的房间信息
	public int writeGuestInfo(int addr, // 地址
			String HotelPwd,  // 酒店密码
			String ClientID, // 客户端ID
			String CardNo, // 卡号
			String GuestSn, // 客人名称
			String GuestIdx, // 客人编号
			String DoorID, // 房间号码
			String SuitDoor, // 套间门号
			String PubDoor, // 公共门号
			String BeginTime, // 开始日期时间
			String EndTime, // 结束日期时间
			String SerialNo) // 当前生成的系统序列号		
	{
		if(isAdel()) {
			// 开始日期
			String s1="20"+BeginTime;
			// 结束日期
			String s2="20"+EndTime;			
			
			// Adel takes one parameter string of "09", the room number, then each time with "20"
			// prepended; for example DoorID "0101" with times "1234567890" and "0987654321" gives
			// "090101201234567890200987654321".
			String param="09"+DoorID+s1+s2;
			int ret=mDoorAdel.NewKey(param);				
			Log.d(TAG,"NewKey("+param+")"+".ret="+ret);
			// In demo mode the card is still written but the result is ignored.
			if(isDemo) return 0;
			// Maps the library result to this class's codes: 0 is success, 82 becomes -2 for
			// timeout, anything else -1.
			switch(ret) {
			case 0:
				return 0;
			case 82: // 写卡超时
				return -2;
			default: // 写卡失败
				return -1;				
			}			
		}
		else if (isBida()) {
			return mDoorBida.writeGuestInfo(addr, HotelPwd, ClientID, CardNo, GuestSn, GuestIdx, DoorID, SuitDoor, PubDoor, BeginTime, EndTime, SerialNo);
		}
		else if(isJinwei()) {
			if(isDemo) return 0;
			String t1=BeginTime,t2=EndTime;
			// Times of 12 or more characters are cut to their first 10, so "123456789012" becomes
			// "1234567890" and then "201234567890"; shorter times pass unchanged.
			if(BeginTime.length()>=12) t1=BeginTime.substring(0,10);
			if(EndTime.length()>=12) t2=EndTime.substring(0,10);
			String s1="20"+t1;
			String s2="20"+t2;
			long nResult=mDoorJinwei.NewKey(devPort,DoorID,"",s1+s2,"","", 0, true);
			Log.d(TAG, "Jinwei.NewKey().ret="+Integer.toHexString((int)nResult).toUpperCase(Locale.US));
            // A zero result sounds the reader beep before reporting success; every nonzero result
            // collapses to -1.
            if(nResult==0){
                mDoorJinwei.BeepControl(devPort, 0);
    			return 0;
            }
			else return -1;
		}
		return 0;		
	}

	public int writeLiftInfo(int addr, // 地址
			String HotelPwd,  // 酒店密码
			String ClientID, // 客户端ID
			String CardNo, // 卡号
			String BeginTime, // 开始日期时间
			String EndTime, // 结束日期时间
			String MaxAddr, // 酒店最大楼层楼号
			String LiftData, // 电梯权限数据
			String SerialNo) // 当前生成的系统序列号		
	{
		// Only Bida stores lift permissions; the other types log and return 0, the same value a
		// successful write returns.
		if(isAdel()) {
			Log.d(TAG,"Adel暂不支持写电梯数据");
			return 0;
		}		
		else if (isBida()) {
			return mDoorBida.writeLiftInfo(addr, HotelPwd, ClientID, CardNo, BeginTime, EndTime, MaxAddr, LiftData, SerialNo);
		}
		else if(isJinwei()) {
			Log.d(TAG,"Jinwei暂不支持写电梯数据");
			return 0;
		}
		return 0;		
	}

	// 写入送电权限
	public int writePowerSwitchInfo(int addr, // 地址
			String HotelPwd, // 酒店密码
			String ClientID, // 客户端ID
			String DoorID, // 房间号码
			String EndTime, // 结束日期时间
			String SystemID, // 当前生成的系统序列号
			String SerialNo) // 当前生成的系统序列号		
	{
		// As with lift data, only Bida writes power permissions and the other types return 0.
		if(isAdel()) {
			Log.d(TAG,"Adel暂不支持写送电数据");
			return 0;
		}		
		else if (isBida()) {
			return mDoorBida.writePowerSwitchInfo(addr, HotelPwd, ClientID, DoorID, EndTime, SystemID, SerialNo);
		}
		else if(isJinwei()) {
			Log.d(TAG,"Jinwei暂不支持写送电数据");
			return 0;
		}
		return 0;
	}

	// 返回当前时间上位机程序生成的系列序列号
	public String getSerialNoFromNow()
	{
		// Adel and Jinwei return their type name as a placeholder, since their writes ignore
		// SerialNo.
		if(isAdel()) {
			Log.d(TAG,"Adel不需要此参数");
			return "adel";
		}		
		else if (isBida()) {
			return mDoorBida.getSerialNoFromNow();
		}
		else if(isJinwei()) {
			Log.d(TAG,"Jinwei不需要此参数");
			return "jinwei";
		}
		return "";
	}

	// 读卡的ID号
	public String readCardId(int addr) {
		// Only Bida reads a real card ID; the other types return their type name.
		if(isAdel()) {
			Log.d(TAG,"Adel不需要此参数");
			return "adel";
		}		
		else if (isBida()) {
			return mDoorBida.readCardId(addr);
		}
		else if(isJinwei()) {
			Log.d(TAG,"Jinwei不需要此参数");
			return "jinwei";
		}		
		return "";
	}
	@SuppressLint("SimpleDateFormat")
	public String getAdelTimeStr(String inStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMddHHmm");
		String ret="1605170000";
		Date date=null;
		try {
			date = sdf.parse(inStr);
			ret=sdf2.format(date);
		}catch(Exception e) {
			Log.d(TAG,"getAdelTimeStr.exception="+e.toString());
		}
		return ret;
	}
	// 读取房卡中的客人信息，以JSON返回
	public JSONObject readGuestInfo(int addr,String HotelPwd,String ClientID,String SerialNo){
		if(isAdel()) {
			// The four output slots are used below as GuestSn, room number (prefixed with "01"),
			// begin time and end time.
			String[] output=new String[4];
			int ret=mDoorAdel.ReadCard(output);
			Log.d(TAG,"Adel.ReadCard.ret="+ret);
			JSONObject obj=new JSONObject();
			try{
				// Demo mode returns fixed sample data whatever ReadCard returned.
				if(isDemo) {
					obj.put("Code", 0);
					obj.put("Message", "");
					JSONObject data=new JSONObject();
					data.put("CardNo", "");
					data.put("GuestSn", "00020");
					data.put("GuestIdx", "");
					data.put("DoorID", "3301");
					data.put("SuitDoor", "");
					data.put("PubDoor", "");
					data.put("BeginTime", "1605191612");
					data.put("EndTime", "1605201200");
					obj.put("Data", data);
				}	
				else if(ret==0) {
					obj.put("Code", ret);
					obj.put("Message", "");
					JSONObject data=new JSONObject();
					data.put("CardNo", "");
					data.put("GuestSn", output[0]);
					data.put("GuestIdx", "");
					data.put("DoorID", "01"+output[1]);
					data.put("SuitDoor", "");
					data.put("PubDoor", "");
					data.put("BeginTime", getAdelTimeStr(output[2]));
					data.put("EndTime", getAdelTimeStr(output[3]));
					obj.put("Data", data);					
				}
				else if(ret==82) {
					obj.put("Code", ret);
					obj.put("Message", "读卡超时");
				}
				else if(ret==1) {
					obj.put("Code", -1);
					obj.put("Message", "读卡失败，失败代码="+ret+"，没读到卡");
				}
				else {
					obj.put("Code", -1);
					obj.put("Message", "读卡失败，失败代码="+ret+"，其它失败");					
				}
				Log.d(TAG, "json="+obj.toString());				
				return obj;
			}catch(Exception e){
				Log.d(TAG,"json.err="+e.toString());
			}
		}				
		else if (isBida()) {
			return mDoorBida.readGuestInfo(addr, HotelPwd, ClientID, SerialNo);
		}
		else if(isJinwei()) {
			Log.d(TAG,"read..."+devPort);
			JSONObject obj=new JSONObject();
	        try {
	        	if(isDemo) {
					obj.put("Code", 0);
					obj.put("Message", "");
					JSONObject data=new JSONObject();
					data.put("CardNo", "");
					data.put("GuestSn", "");
					data.put("GuestIdx", "");
					data.put("DoorID", "0101");
					data.put("SuitDoor", "");
					data.put("PubDoor", "");
					data.put("BeginTime", "1610121200");
					data.put("EndTime", "1610131200");
					data.put("Nums", "1");
					obj.put("Data", data);	
					return obj;
	        	}
	        }catch(Exception e) {
				return obj;	        	
	        }
			long nResult=mDoorJinwei.ReadKeyCard(devPort);
            Log.d(TAG,"Jinwei.ReadKeyCard.ret="+Integer.toHexString((int)nResult).toUpperCase(Locale.US));
	        try{	
	            if(nResult==0){
	                mDoorJinwei.BeepControl(devPort, 0);
					obj.put("Code", 0);
					obj.put("Message", "");
					JSONObject data=new JSONObject();
					data.put("CardNo", Int2String(mDoorJinwei.GetCardNo()));
					data.put("GuestSn", "");
					data.put("GuestIdx", "");
					data.put("DoorID", mDoorJinwei.GetRoomNo());
					data.put("SuitDoor", "");
					data.put("PubDoor", "");
					// These offsets take back two 10-character times from a string laid out as
					// "20" plus begin plus "20" plus end, the same layout writeGuestInfo sends.
					data.put("BeginTime", mDoorJinwei.GetTimeStr().substring(2, 12));
					data.put("EndTime", mDoorJinwei.GetTimeStr().substring(14));
					data.put("Nums", mDoorJinwei.GetCardNums());
					obj.put("Data", data);
	            }
	            else{
	            	obj.put("Code", -1);
					obj.put("Message", "读卡失败，失败代码="+Integer.toHexString((int)nResult).toUpperCase(Locale.US));	            	
	            }				
				Log.d(TAG, "json="+obj.toString());				
				return obj;
			}catch(Exception e){
				Log.d(TAG,"json.err="+e.toString());
			}
		}
		// Reached for an unknown type and after a JSON exception in the Adel or Jinwei branch.
		JSONObject obj=new JSONObject();
		try {
			obj.put("Code", "-1");
			obj.put("Message", "入参是不支持的房卡类型");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Throws NumberFormatException for text that is not a decimal int, so eraseCard fails on such
	 * a card number.
	 */
	public static int String2Int(String strDec)
	{
	    return Integer.parseInt(strDec);
	}
	/**
	 * Locale.US keeps the digits ASCII whatever the device locale.
	 */
	String Int2String(int nInt){
		return String.format(Locale.US, "%d", nInt);
	}	
	
	// 删除卡片
	public int eraseCard(String CardNo) {	
		// Only Jinwei erases cards; the other types do nothing and return 0.
		if(isJinwei()) {
			if(isDemo) return 0;
			long nResult=mDoorJinwei.EraseKeyCard(devPort,String2Int(CardNo));
            Log.d(TAG,"Jinwei.eraseCard.ret="+Integer.toHexString((int)nResult).toUpperCase(Locale.US));
            if(nResult==0){
                mDoorJinwei.BeepControl(devPort, 0);
    			return 0;
            }  
            else return -1;
		}	
		return 0;		
	}
	/**
	 * Ends the Jinwei session opened by start; it does nothing for other types and in demo mode.
	 */
	public void release()
	{
		if(isJinwei()) {
			if(isDemo) return;
			Log.d(TAG,"jinwei.release()");
	    	mDoorJinwei.EndSection();			
		}
	}
	// 读电梯权限
	public JSONObject readLiftInfo(int addr,String HotelPwd,String ClientID,String SerialNo) {
		// Adel and Jinwei fall through to the shared Code -1 reply.
		if(isAdel()) {
			Log.d(TAG, "Adel不支持电梯数据");					
		}				
		else if (isBida()) {
			 return mDoorBida.readLiftInfo(addr, HotelPwd, ClientID, SerialNo);
		}	
		else if(isJinwei()) {
			Log.d(TAG, "Jinwei不支持电梯数据");
		}
		JSONObject obj=new JSONObject();
		try {
			obj.put("Code", "-1");
			obj.put("Message", "不支持电梯数据");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;		
	}

	// 读送电权限
	public JSONObject readPowerSwitchInfo(int addr,String HotelPwd,String ClientID,String SerialNo) {
		if(isAdel()) {
			Log.d(TAG, "Adel不支持送电数据");				
		}				
		else if (isBida()) {
			 return mDoorBida.readPowerSwitchInfo(addr, HotelPwd, ClientID, SerialNo);
		}
		else if(isJinwei()) {
			Log.d(TAG, "Jinwei不支持送电数据");
		}
		JSONObject obj=new JSONObject();
		try {
			obj.put("Code", "-1");
			obj.put("Message", "不支持送电数据");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;		
	}	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// adel lock help functions
	private void setAdelPort(String port) {
		Log.d(TAG, "爱迪尔门锁串口:"+port);
		mDoorAdel.SetPort(port, 19200, 8, 1); // 设置串口号
	}
	private String getAdelVersion() {
		// The 60 shorts are cleared, filled by GetVersion, then each is cut to its low byte and
		// decoded with the platform charset, so zero slots stay as NUL characters, which does not
		// affect the substring search in selectSerialPort.
		short[] vers=new short[60];
		for(int i=0;i<vers.length;i++) vers[i]=0;
		mDoorAdel.GetVersion(vers);
		byte[] bytes = new byte[vers.length];
        for(int j=0;j<bytes.length;j++) { 
            bytes[j] = (byte) vers[j];
        }
		return new String(bytes);
	}
	// 依次尝试串口，版本信息含MifareCard的即为门锁设备
	private String selectSerialPort(int cnt) {
		String port="";
		for(int i=0;i<cnt;i++) {
			port="/dev/ttyUSB"+i;
			setAdelPort(port);
			String ver=getAdelVersion();
			Log.d(TAG,"ver="+ver);
			if(ver.indexOf("MifareCard")>=0) {
				return port;
			}
		}
		return "";
	}
}
