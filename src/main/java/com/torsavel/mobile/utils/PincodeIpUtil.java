/*
 * Turns a short pincode into an IPv4 address string, and separately turns a pincode into an int.
 * parsePincodeStr is the entry point: it returns a dotted address unchanged and sends a six-digit
 * numeric code to getIp, which yields the last two octets. A six- or eight-character alphanumeric
 * code goes to decript, which yields the last three octets or the whole address. Any missing
 * leading octets come from the device's own IPv4 address. decript rotates the alphabet STR by an
 * amount chosen by the code's first character, storing the result in the static newStr; tenTo36
 * and ThirtySixTo10 convert between bases.
 */
package com.torsavel.mobile.utils;

import com.torsavel.mobile.common.ActivityTracker;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PincodeIpUtil {
	static final String TAG = "PincodeIpUtil";


	///////////////////////////////////////////////////////////////////////////////

	private final static  int STR_LEN = 36;        //定义数字库的长度,因为要数组循环
	/**
	 * STR_LEN must equal this string's length because encript slices it at STR_LEN.
	 */
	private static final String STR = "VWX9YZAPQR7STU8B0CD1EF2GL5MN6OH3IJ4K";        //定义用于加密扰码的数字库


	/**
	 * Base-36 digits in value order; X36_ARRAY holds the same characters one per element.
	 */
	private static final String X36 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String[] X36_ARRAY = ( "0,1,2,3,4,5,6,7,8,9," +
			"A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z" ).split( "," );

	private static  String newStr = null;              //定义加密后的数字

	/**
	 * Reads x36 as a base-36 number, most significant digit first, ignoring case; e.g. "1A" is
	 * 1*36 + 10 = 46. A character outside 0-9 and A-Z finds no map entry, and the resulting "null"
	 * text makes BigInteger throw NumberFormatException.
	 */
	private static long ThirtySixTo10(String x36){
		HashMap<Character,Integer> hashMap = new HashMap<Character, Integer>();
		for(int x=0;x<36;x++){//循环把36 内容放置在hashMap,key - 字符， value 数值
			hashMap.put(X36.charAt(x), x);
		}

		int i = x36.length();
		BigInteger h = new BigInteger("0"); //定义10s进制

		for(int j=0;j<i;j++){
			String substring = String.valueOf(x36.charAt(j));   //36的字符串中的字符拆解
			substring = substring.toUpperCase();                //全部转为大写
			BigInteger  g = new BigInteger("36").pow(i-j-1);                                  //进制次方
			BigInteger multiply = g.multiply(new BigInteger(hashMap.get(substring.charAt(0))+""));
			h = h.add(multiply);
		}

		return h.longValue();
	}

	private static  String decript(String numbers) {
		String ip=null;
		BigInteger a=null;        //定义10进制的数字
		long result[]=new long[4];//定义一个记录转换结果的数组
		int length= numbers.length();    //记录参数的长度

		// The first character's base-36 value picks the rotation, and each following character is
		// replaced by its position in the rotated alphabet.
		newStr = encript(X36.indexOf(numbers.charAt(0)));//截取参数的第一个位置的数字，判断其在扰码库中的位置
		int i = newStr.indexOf(numbers.charAt(0));						//第一个字符在扰码库中的位置

		int param1=newStr.indexOf( numbers.charAt( 1 ) );		//截取参数的第二个位置的数字，判断其在扰码库中的位置
		int param2=newStr.indexOf( numbers.charAt( 2 ) );		//截取参数的第三个位置的数字，判断其在扰码库中的位置
		int param3=newStr.indexOf( numbers.charAt( 3 ) );		//截取参数的第四个位置的数字，判断其在扰码库中的位置
		int param4=newStr.indexOf( numbers.charAt( 4 ) );		//截取参数的第五个位置的数字，判断其在扰码库中的位置
		int param5=newStr.indexOf( numbers.charAt( 5 ) );		//截取参数的第六个位置的数字，判断其在扰码库中的位置

		// Positions below 36 become one base-36 digit each, and the digits are read back as one
		// number; a character absent from newStr has position -1 and contributes no digit.
		String s1=tenTo36( param1 );
		String s2=tenTo36( param2 );
		String s3=tenTo36( param3 );
		String s4=tenTo36( param4 );
		String s5=tenTo36( param5 );

		if(length==6){										//判断参数的长度，如果为6(例如：AJYHGH)
			a=new BigInteger( ThirtySixTo10(s1+s2+s3+s4+s5)+"" );
		}else if(length==8){								//判断参数的长度，如果为8(例如：AJYHGHGJ)
			int param6=newStr.indexOf( numbers.charAt( 6 ) ); //截取参数的第七个位置的数字，判断其在扰码库中的位置
			int param7=newStr.indexOf( numbers.charAt( 7 ) ); //截取参数的第八个位置的数字，判断其在扰码库中的位置
			String s6=tenTo36( param6 );
			String s7=tenTo36( param7 );
			a=new BigInteger( ThirtySixTo10(s1+s2+s3+s4+s5+s6+s7)+"" );
		}
		int f = 0;
		// Peels base-255 digits off the low end, at most four, stopping early at zero; e.g. 65538
		// = 1*255*255 + 2*255 + 3 fills result with 3, 2, 1, so a six-character code yields
		// "1.2.3".
		while(a != null && a.longValue() > 0 && f < 4){
			result[f] = a.longValue() % 255;
			a = BigInteger.valueOf(a.longValue()).divide(BigInteger.valueOf(255));
			f++;
		}
		if(length==6){										//如果上面的参数长度为6(例如：AJYHGH)
			ip=result[2]+"."+result[1]+"." + result[0];//组成IP

		}else if(length==8){								//如果上面的参数长度为8(例如：AJYHGHGJ)
			ip=result[3]+"."+result[2]+"."+result[1]+"."+result[0];//组成IP
		}
		System.out.println("decript() ip="+ip);
		return  ip;

	}

	/**
	 * 功能描述:生成扰码库
	 */
	private static String encript(int num) {
		// Rotates STR left by num places: the part from num to the end comes first, then the first
		// num characters; num outside 0..36 throws.
		String zuo =STR.substring(0,num);//截取字符串
		String you = STR.substring(num,STR_LEN);
		return you+zuo;
	}

	/**
	 * Writes x in base 36, e.g. 37 gives "11" and 0 gives "0"; a negative x gives an empty string.
	 */
	private static String tenTo36(long x) {
		StringBuffer sb = new StringBuffer();
		if(x == 0) {
			sb.append("0");
		}
		while (x > 0) {
			sb.append( X36_ARRAY[(int)( x%36 )] );
			x /= 36;
		}
		return sb.reverse().toString();
	}
/////////////////////////////////////////////////////////////////////////////


	private static final String[] NUM_ARRAY = new String[]{
			"0",
			"5831697402",
			"6978310245",
			"4185637092",
			"9632587410",
			"3579160842",
			"2306951478",
			"8520369741",
			"1763852094",
			"7025916483"
	};
	private static final List<String> LETTER_LIST = Arrays.asList(X36_ARRAY);


	/**
	 * An all-digit string is returned as its own value. Otherwise each recognised character
	 * becomes one decimal digit, its base-36 value mod 10, with A, K and U (10, 20, 30) turned
	 * into 1, so "C" (12) gives 2. Other characters are skipped; if none remain, or the digits
	 * exceed int range, Integer.parseInt throws.
	 */
	public static int parsePincodeToInt(String pincodeStr) {
		if(pincodeStr.matches("[0-9]+")){
			System.out.println("parsePincodeToInt() pincodeStr = " + pincodeStr + ", final pincode = " + Integer.parseInt(pincodeStr));
			return Integer.parseInt(pincodeStr);
		}

		String a = pincodeStr.toUpperCase();
		int mLength = a.length();
		int pincode = 0;
		StringBuffer timeBuf = new StringBuffer("");
		//由于位数固定，第N位的代码对应的数字有规则
		for (int i = 0; i < mLength; i++) {
			int index = LETTER_LIST.indexOf(String.valueOf(a.charAt(i)));
			if (index < 0) {      //处理非字母或数字的错误输入
				continue;
			}
			int la = index % 10;
			if (index > 9 && la == 0) {  //大于等于10的数字部分为1
				la = 1;
			}
			timeBuf.append(la);
		}
		pincode = Integer.parseInt(timeBuf.toString());
		System.out.println("parsePincodeToInt() pincodeStr = " + pincodeStr + ", final pincode = " + pincode);
		return pincode;
	}


	/**
	 * 返回正确的ip地址
	 */
	public static String getIp(String pincode) {
		// The first of the six digits must be 1 to 9 and selects a row of NUM_ARRAY, so row 0 is
		// never used.
		if (pincode == null || pincode.length() != 6) {
			return "";
		}
		int length = pincode.length();
		int num1 = Integer.parseInt(String.valueOf(pincode.charAt(0)));
		if (num1 <= 0 || num1 > 9) {
			return "";
		}
		//对应规则对后5位进行数字交换
		String numStr1 = "";
		StringBuffer timeBuf = new StringBuffer("");
		numStr1 = NUM_ARRAY[num1];
		// Each of the remaining five digits indexes into the selected row, swapping one digit for
		// another; the five results form k.
		for (int i = 1; i < length; i++) {
			int tt = Integer.parseInt(String.valueOf(pincode.charAt(i)));
			char thisNum = numStr1.charAt(tt);
			timeBuf.append(thisNum);
		}
		int k = Integer.parseInt(timeBuf.toString());
		// k splits into two octets, (k / 255 - 1) and k % 255; e.g. k = 51000 is exactly 200*255,
		// giving "199.0".
		int num_5_2 = k % 255;
		int num_5_1 = (k / 255) - 1;
		String ipAddress = "";
		ipAddress = num_5_1 + "." + num_5_2;

		return ipAddress;
	}

	public static String parsePincodeStr(String pincode) {
		if(ActivityTracker.isValidIpv4(pincode)){
			return pincode;
		}

		// Eight-digit numeric codes pass this check, but getIp accepts only six and returns "", so
		// they end as "".
		int pincodeLen = pincode.length();
		if(pincodeLen != 6 && pincodeLen != 8){
			return "";
		}
		boolean isNumber = pincode.matches("[0-9]+");
		if(isNumber){
			//检查是否是数字
			pincode = getIp(pincode);
		}else{
			pincode = decript(pincode.toUpperCase());
		}
		if(pincode==null || pincode.length() == 0){
			return "";
		}


		// The device's own address supplies the octets the code does not carry; without one the
		// result is "".
		String localIpv4 = InputMethodUtils.getIpAddress(false);
		if(localIpv4 == null || localIpv4.length() == 0){
			return "";
		}

		String[] ipv4Seg = localIpv4.split("\\.");
		if(ipv4Seg == null || ipv4Seg.length < 4){
			return "";
		}

		// Numeric codes carry two octets and take the first two locally; six-character codes carry
		// three and take one; eight-character codes already hold all four.
		if(isNumber) {
			pincode = ipv4Seg[0] + "." + ipv4Seg[1]+"." + pincode;
		}else if(pincodeLen == 6){
			pincode = ipv4Seg[0]+"."+pincode;
		}else if(pincodeLen == 8){
		}else {
			pincode = "";
		}
		// Rejects results that are not valid addresses, e.g. a leading octet of -1 when k is below
		// 255 in getIp.
		if(!ActivityTracker.isValidIpv4(pincode)){
			pincode = "";
		}
		return pincode;
	}

	/**
	 * Prints the parsePincodeToInt and parsePincodeStr results for a fixed sample code.
	 */
	public static void main(String[] args) {
		String s = "HgcDeT";
		s = s.toUpperCase();
		int code = PincodeIpUtil.parsePincodeToInt(s);
		String ip2 = PincodeIpUtil.parsePincodeStr(s);
		System.out.println("main() called with: code = [" + code+"]");
		System.out.println("main() called with: ip2 = [" + ip2+"]");
	}
}
