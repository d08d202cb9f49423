/*
 * Talks to a remote web service by HTTP POST. Each public method builds form fields, posts them to
 * HOST with a command name appended, and turns the reply into bytes, a string or a JSONObject.
 * Replies are read by taking the text of the first element named string and parsing it as JSON.
 * The encode calls keep the Data field only when Code is "0"; the resolve calls return the whole
 * JSON object. HOST is one static field shared by every call, so setHOST affects all callers. Post
 * and parse failures are printed and returned as null rather than thrown.
 */
package com.privevel.nfc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BidaCardServer {
    /**
     * Base URL to which each command name is appended directly, with no separator added, so it
     * must end where a command name can follow, as the trailing slash does here. It is static and
     * mutable: setHOST replaces it for every caller.
     */
    private static String HOST = "http://192.168.0.119/LockService.asmx/";

    /**
     * Command names for the decode calls. Each one receives card bytes as hex text in the CardInfo
     * form field.
     */
    private static String C_ResolveGuestLiftInfo = "ResolveGuestLiftInfo";    // 住客电梯楼层信息
    private static String C_ResolveGuestCardInfo = "ResolveGuestCardInfo";    // 住客门卡信息
    private static String C_ResolveGuestPowerSwitchInfo = "ResolveGuestPowerSwitchInfo";    // 住客取电信息

    /**
     * Command names for the encode calls, whose replies carry the card bytes as text in Data.
     */
    private static String C_GetGuestPowerSwitchInfo = "GetGuestPowerSwitchInfo";    // 住客取电信息
    private static String C_GetGuestCardInfo = "GetGuestCardInfo";    // 住客门卡信息
    private static String C_GetGuestLiftInfo = "GetGuestLiftInfo";    // 住客电梯楼层信息
    /**
     * Command name for the serial number request, which is posted with no form fields.
     */
    private static String C_GetSerialNoFromNow = "SerialNoFromNow";

    public static String getHost() {
        return HOST;
    }

    public static void setHOST(String host) {
        BidaCardServer.HOST = host;
    }

    /**
     * Returns Data when Code is "0". A failed post, a reply without a string element, a reply
     * missing any of Data, Code or Message, or any other code gives null.
     */
    public static String getSerialNoFromNow() {
        String url = HOST + C_GetSerialNoFromNow;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String html = null;
        try {
            html = executeHttpPost(url, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Map<String, String> map = resolve_data_html(html);
        if (map != null) {
            String code = map.get("Code");
            String Data = map.get("Data");
            // Only the exact text "0" counts as success.
            if (code.equals("0"))
                return Data;
            else
                return null;
        } else
            return null;
    }

    /**
     * Posts the six fields and converts the reply's Data with Hex.hexStr2Bytes. BidaNfcCard writes
     * the resulting bytes through Fkj.SetBidaPowerInfo.
     */
    public static byte[] GetGuestPowerSwitchInfo(String HotelPwd, String ClientID, String DoorID, String EndTime,
                                                 String SystemID, String SerialNo) {
        String url = HOST + C_GetGuestPowerSwitchInfo;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("HotelPwd", HotelPwd));
        parameters.add(new BasicNameValuePair("ClientID", ClientID));
        parameters.add(new BasicNameValuePair("DoorID", DoorID));
        parameters.add(new BasicNameValuePair("EndTime", EndTime));
        parameters.add(new BasicNameValuePair("SystemID", SystemID));
        parameters.add(new BasicNameValuePair("SerialNo", SerialNo));

        String html = null;
        try {
            html = executeHttpPost(url, parameters);

            // Prints the raw reply, including the encoded card data, before it is parsed.
            System.out.println(html);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Map<String, String> map = resolve_data_html(html);
        if (map != null) {
            String code = map.get("Code");
            String Data = map.get("Data");
            if (code.equals("0"))
                return Hex.hexStr2Bytes(Data);
            else
                return null;
        } else
            return null;
    }

    /**
     * Same flow as GetGuestPowerSwitchInfo, using the eight lift fields. BidaNfcCard passes the
     * bytes to Fkj.SetBidaGuestLiftInfo.
     */
    public static byte[] GetGuestLiftInfo(String HotelPwd, String ClientID, String CardNo, String BeginTime,
                                          String EndTime, String MaxAddr, String LiftData, String SerialNo) {
        String url = HOST + C_GetGuestLiftInfo;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("HotelPwd", HotelPwd));
        parameters.add(new BasicNameValuePair("ClientID", ClientID));
        parameters.add(new BasicNameValuePair("CardNo", CardNo));
        parameters.add(new BasicNameValuePair("BeginTime", BeginTime));
        parameters.add(new BasicNameValuePair("EndTime", EndTime));
        parameters.add(new BasicNameValuePair("MaxAddr", MaxAddr));
        parameters.add(new BasicNameValuePair("LiftData", LiftData));
        parameters.add(new BasicNameValuePair("SerialNo", SerialNo));

        String html = "";
        try {
            html = executeHttpPost(url, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Map<String, String> map = resolve_data_html(html);
        if (map != null) {
            String code = map.get("Code");
            String Data = map.get("Data");
            if (code.equals("0"))
                return Hex.hexStr2Bytes(Data);
            else
                return null;
        } else
            return null;
    }

    /**
     * Same flow with eleven form fields. The bytes go to Fkj.SetBidaGuestInfo, whose doc requires
     * a data length that is a multiple of 16.
     */
    public static byte[] GetGuestCardInfo(String HotelPwd, String ClientID, String CardNo, String GuestSn,
                                          String GuestIdx, String DoorID, String SuitDoor, String PubDoor, String BeginTime, String EndTime,
                                          String SerialNo) {
        String url = HOST + C_GetGuestCardInfo;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("HotelPwd", HotelPwd));
        parameters.add(new BasicNameValuePair("ClientID", ClientID));
        parameters.add(new BasicNameValuePair("CardNo", CardNo));
        parameters.add(new BasicNameValuePair("GuestSn", GuestSn));
        parameters.add(new BasicNameValuePair("GuestIdx", GuestIdx));

        parameters.add(new BasicNameValuePair("DoorID", DoorID));
        parameters.add(new BasicNameValuePair("SuitDoor", SuitDoor));
        parameters.add(new BasicNameValuePair("PubDoor", PubDoor));
        parameters.add(new BasicNameValuePair("BeginTime", BeginTime));
        parameters.add(new BasicNameValuePair("EndTime", EndTime));
        parameters.add(new BasicNameValuePair("SerialNo", SerialNo));

        String html = "";
        try {
            html = executeHttpPost(url, parameters);

            System.out.println(html);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Map<String, String> map = resolve_data_html(html);
        if (map != null) {
            String code = map.get("Code");
            String Data = map.get("Data");
            if (code.equals("0"))
                return Hex.hexStr2Bytes(Data);
            else
                return null;
        } else
            return null;
    }

    /**
     * Hex-encodes the card bytes and sends them for decoding. The result is the service's JSON
     * object, or null on any post or parse failure.
     */
    public static JSONObject ResolveGuestCardInfo(String HotelPwd, String ClientID, byte[] CardInfo, String SerialNo) {
        String data = Hex.bytes2HexString(CardInfo);
        return ResolveBidaNFCData(C_ResolveGuestCardInfo, HotelPwd, ClientID, data, SerialNo);
    }

    public static JSONObject ResolveGuestLiftInfo(String HotelPwd, String ClientID, byte[] CardInfo, String SerialNo) {
        String data = Hex.bytes2HexString(CardInfo);
        return ResolveBidaNFCData(C_ResolveGuestLiftInfo, HotelPwd, ClientID, data, SerialNo);
    }

    public static JSONObject ResolveGuestPowerSwitchInfo(String HotelPwd, String ClientID, byte[] CardInfo,
                                                         String SerialNo) {
        String data = Hex.bytes2HexString(CardInfo);
        return ResolveBidaNFCData(C_ResolveGuestPowerSwitchInfo, HotelPwd, ClientID, data, SerialNo);
    }

    /**
     * Posts the fields, takes the text of the first string element, strips every square bracket
     * and parses what remains as one JSON object. Example: a reply text of [{"Code":"0"}] becomes
     * {"Code":"0"}.
     */
    private static JSONObject ResolveBidaNFCData(String cmd_name, String HotelPwd, String ClientID, String CardInfo,
                                                 String SerialNo) {
        String url = HOST + cmd_name;
        String html = getResolveString(url, HotelPwd, ClientID, CardInfo, SerialNo);
        // getResolveString returns null when the post throws, so there is nothing to parse.
        if (html != null) {
            Document doc = Jsoup.parse(html);
            Elements es = doc.select("string");
            String s = "";
            try {
                // es.get(0) throws when the reply has no string element, and that is handled by
                // the catch below.
                s = es.get(0).text();
                // replace removes every occurrence of the bracket, not only the outer pair.
                if (s.indexOf("[") >= 0)
                    s = s.replace("[", "");
                if (s.indexOf("]") > 0)
                    s = s.replace("]", "");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("ccc.error!!!");
                return null;
            }

            try {
                // A text that is not a JSON object falls through to the final return null.
                return new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Pulls Data, Code and Message out of the first string element's JSON text. It returns null if
     * that element is missing, if the text is not JSON, or if any of the three keys is absent,
     * because getString throws for a missing key.
     */
    private static Map<String, String> resolve_data_html(String html) {
        Map<String, String> map = new HashMap<String, String>();
        Document doc = Jsoup.parse(html);
        Elements es = doc.select("string");
        String s = "";
        try {
            s = es.get(0).text();
            System.out.println(s);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        JSONObject jobj;
        try {
            jobj = new JSONObject(s);
            String Data = jobj.getString("Data");
            String Code = jobj.getString("Code");
            String Message = jobj.getString("Message");

            map.put("Data", Data);
            map.put("Code", Code);
            map.put("Message", Message);
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the four form fields of a decode call and posts them. Unlike executeHttpPost, it
     * catches failures here and returns them as null.
     */
    private static String getResolveString(String url, String HotelPwd, String ClientID, String CardInfo,
                                           String SerialNo) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("HotelPwd", HotelPwd));
        parameters.add(new BasicNameValuePair("ClientID", ClientID));
        parameters.add(new BasicNameValuePair("CardInfo", CardInfo));
        parameters.add(new BasicNameValuePair("SerialNo", SerialNo));
        // Logs the request with the password written as asterisks instead of its value.
        System.out.println("CardInfo" + " " + CardInfo + "\n" + " SerialNo" + " " + SerialNo + "\n" + " ClientID" + " "
                + ClientID + "\n" + "HotelPwd" + " " + "******");
        String html = null;
        try {
            html = executeHttpPost(url, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    private static String getNameByString(String resultString, String name) {
        resultString = resultString.replaceAll(" ", "");
        String ret = RegexUtil.getSecondMatchedStr(resultString, "\"" + name + "\":[\"]*(.*?)[\"]*[,\\]]");
        System.out.println("*" + name + "*" + " " + ret);
        return ret;
    }

    /**
     * Sends the fields as a UTF-8 form body on a fresh client and reads the whole response body
     * line by line. Every line, the last included, is followed by the platform line separator.
     * Errors from connecting or reading are thrown to the caller.
     */
    private static String executeHttpPost(String url, List<NameValuePair> parameters) throws Exception {
        BufferedReader in = null;
        try {
            // 定义HttpClient
            HttpClient client = new DefaultHttpClient();
            // 实例化HTTP方法
            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            HttpResponse response = client.execute(request);

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            // The finally block closes the reader again, and that close is the one that releases
            // it when execute or readLine throws.
            in.close();
            // Each call builds its own client, so its connection manager is shut down here after
            // the body is read.
            client.getConnectionManager().shutdown();
            return sb.toString();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Command-line check: an optional first argument replaces HOST, then one serial number is
     * requested and printed, which is null on failure.
     */
    public static void main(String[] args) throws JSONException {
        System.out.println("111");
        if (args.length > 0)
            setHOST(args[0]);
        String serialNo = getSerialNoFromNow();
        System.out.println(serialNo);
    }
}
