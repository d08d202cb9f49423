package com.privevel.nativepackage;

/**
 * Android Fkj SDK
 *
 */

public class Fkj {
	static {
		System.loadLibrary("OPSLibReader");
		System.loadLibrary("OPSClient");
		System.loadLibrary("RR");
	}

	/**
	 * 复位IC卡模块
	 *
	 * @param cardReader
	 *            : IC 卡模块
	 * @return 0 代表成功; -1 代表模块不存在； -2 代表打不开设备，-3 代表端口被占用，-10 代表端口已经打开，-11代表读取串口的COMx参数错误；-100代表其他错误
	 */
	public native static int reset(int cardReader);

	/**
	 * 初始化
	 *
	 * @return 0 代表成功; -1 代表模块不存在； -2 代表打不开设备，-3 代表端口被占用，-10
	 *         代表端口已经打开，-11代表读取串口的COMx参数错误；-100代表其他错误
	 */
	public native static int init(int cardType);

	/**
	 * 关闭设备
	 *
	 * @return 0 代表成功；
	 */
	public native static int uninit();

	/**
	 * 移动门磁，插入，取出机等卡
	 *
	 * @param flag
	 *            : 0=插入， 1=移动单步，2=移动最大位置，3=自动退卡，4=黑卡，5=取出，6=吞卡，7=吞卡到箱
	 * @return 0 代表成功；-1：代表没有打开模块;-2：秘钥错误;-3：执行命令错误
	 */
	public native static int moveCard(int cardType, int flag);

	/**
	 * 获取卡识别装置状态
	 *
	 * @return 第一个返回值：0 ：卡机初始化中，1：准备就绪，2：设备繁忙中，3：运行错误，4：电机故障，5：扫描没进卡，6：扫描错误，0xFF：未知状态。
	 *         第二个返回值 1：门磁中有卡，0：门磁中没有卡 第三个返回值 1：读处有卡，0：读处没有卡 第四个返回值
	 *         1：写处有卡，0：写处没有卡 第五个返回值 0: 没卡， 1:接触卡 2：非接卡 3：接触，非接触同时存在 第六个返回值
	 *         1 门磁已打开
	 *
	 *         执行错误返回空值。
	 */
	public native static int[] getStatus(int cardType);

	/**
	 * 获取SIM模块的状态
	 *
	 * @return -1：SIM 卡已打开 0：SIM 卡关闭 其他值：错误，参照错误代码
	 */
	public native static int simStatus(int simType);

	/**
	 * 获取 OPS 版本
	 *
	 * @param bufData 返回发卡器的版本信息
	 * @return 0：成功 -1：参数错误 -2：获取版本信息错误
	 */
	public native static int getOPSVersion(char[] bufData);

	/**
	 * 配置读写器
	 */
	public native static int configReader(int serviceHandle, char[] readerName, char[] readerParams);

	/**
	 * SIM 卡上电
	 *
	 * @return 0：成功，&lt;0：设备驱动返回的错误码
	 */
	public native static int simUp(int simType);

	/**
	 * SIM 卡下电
	 *
	 * @return 0：成功，&lt;0：设备驱动返回的错误码
	 */
	public native static int simDown(int simType);

	/**
	 * 获取 SIM 卡ICCID
	 *
	 * @param iccid char[20]
	 */
	public native static int getCardICCID(char[] iccid);

	/**
	 * 获取卡片SN
	 *
	 * @param cardSN char[20]
	 */
	public native static int getCardSN(char[] cardSN);

	/**
	 * 获取卡片信息
	 *
	 * @param bufData char[100]
	 */
	public native static int getCardInfo(char[] bufData);

	/**
	 * 写 SMSC 号码
	 *
	 * @param SMSCNumber char[20] SMSC码
	 */
	public native static int WriteSMSCNumber(int simType, char[] SMSCNumber);

	/**
	 * 获取SIM卡IMSI 号码
	 *
	 * @param IMSI char[16] IMSI 号码
	 */
	public native static int getCardIMSI(int simType, char[] IMSI);

	/**
	 * 写SIM卡IMSI号码
	 *
	 * @param IMSI char[16]
	 */
	public native static int WriteIMSI(int simType, char[] IMSI);

	/**
	 * 获取发卡器错误信息
	 *
	 * @param errorMsg 发卡器返回错误信息，空则没错误
	 */
	public native static int getOPSErrorMsg(char[] errorMsg);

	/**
	 * 写二磁道
	 *
	 * @param tr char[37] 二磁道内容
	 */
	public native static int WriteCard(char[] tr, char[] data);

	/**
	 * 允许卡片从门磁口进入
	 *
	 * @param enable 1：允许，0：禁止
	 */
	public native static int EnableCardIn(int cardType, int enable);

	/**
	 * 读取非接卡UID
	 */
	public native static int GetNfcUid(int cardType, byte[] uid);

	/**
	 * 读取住客门卡信息
	 *
	 * @param guestInfo
	 *            在block[16]位置开始的32数据
	 */
	public native static int GetBidaGuestInfo(int cardType, byte[] guestInfo);

	/**
	 * 读取住客电梯楼层信息
	 *
	 * @param guestLiftInfo
	 *            在block[32]位置开始的48数据
	 */
	public native static int GetBidaGuestLiftInfo(int cardType, byte[] guestLiftInfo);

	/**
	 * 读取住客取电信息
	 *
	 * @param guestPowerInfo
	 *            在block[48]位置开始的16数据
	 */
	public native static int GetBidaPowerInfo(int cardType, byte[] guestPowerInfo);

	/**
	 * 写住客门卡信息
	 *
	 * @param guestInfo
	 *            在block[16]位置开始的32数据，数据长度必须是16的倍数
	 */
	public native static int SetBidaGuestInfo(int cardType, byte[] guestInfo);

	/**
	 * 写住客电梯楼层信息
	 *
	 * @param guestLiftInfo
	 *            在block[32]位置开始的48数据
	 */
	public native static int SetBidaGuestLiftInfo(int cardType, byte[] guestLiftInfo);

	/**
	 * 写住客取电信息
	 *
	 * @param guestPowerInfo
	 *            在block[48]位置开始的16数据
	 */
	public native static int SetBidaPowerInfo(int cardType, byte[] guestPowerInfo);
}
