/*
 * Static helpers for a byte-oriented device protocol: they cut zero-terminated ASCII and GB2312
 * strings out of buffers, convert between bytes and hex or BCD text, and read and write big-endian
 * 16, 32 and 64-bit fields. They also decode six-byte BCD timestamps into Date, Calendar or MyDate
 * values, format and shift dates, and read the device's Wi-Fi address. MyDate holds year, month,
 * day, hour, minute and second as plain ints and does its own carrying through SetYMD, which
 * BCDToMyDate also calls. The helpers keep no static state, and the write helpers return the next
 * free offset so that calls can be chained while a packet is built.
 */
package com.dalrelor.terminaltesting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 创建自定义Util类
 */
public class Utils {
	/**
	 * Buffer plus the offset and length of a message inside it; because the class is not static,
	 * creating one needs an enclosing Utils instance.
	 */
	public class GPSProtocolMessage
	{
		public byte[] msg = null;
		public int iOffset = 0;
		public int iLen = 0;
	}


	/**
	 * 获取字符串长度（需要处理0x00的情况）
	 * @param s
	 */
	public static int getStringLength(byte[] s){
		// A null or empty array gives 0.
		int len = 0;
		
		if (null==s) return len;
		len = s.length;
		
		for(int i=0;i<s.length;i++){
			if (s[i]==0x00)
			{
				// Returns the index of the first 0x00; with no 0x00 the result is s.length.
				len=i;
				break;
			}
		}
		
		return len;
	}
	/**
	 * 判断字符串是否是成IP地址
	 * @param str
	 * @return
	 * 
	 */
	public static boolean isIPAddress(String str){
		// Each octet is one or two digits (the lookahead refuses a third digit), or 100-199,
		// 200-249 or 250-255, so "256" is rejected as an octet while "07" is accepted; matches()
		// requires the whole string to be the four octets and nothing else.
		Pattern pattern = Pattern
				.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");

		
		return pattern.matcher(str).matches();
	}
	/**
	 * 获取区域ID（"_"之前的数字）
	 * @param str
	 * @return
	 * 
	 */	
	public static int GetProvinceId(String str){
		// Parses the text before the first "_": "12_x" gives 12, while "abc_1", "" and null all
		// give 0 because parse failures are caught.
		int iRet = 0;
		if (str!=null){
			String []str2 = str.split("_");
			if (str2!=null&&str2.length>0){
				try {
					iRet = Integer.parseInt(str2[0]);
				} catch (Exception  e) {
					iRet = 0;
				}
			}
		}
		
		return iRet;
	}
	
	public static int GetStringLengthTill0x00(byte[] s,int iStart)
	{
		// Returns -1 for a null array or a negative start; a start equal to the length is allowed
		// and gives 0.
		if (s==null ) return -1;
		if (iStart < 0) return -1;
		if (s.length<iStart) return -1;
		
		int iLen=0;
		for(int i=iStart;i<s.length;i++)
		{
			// The result is the index of the first zero minus iStart: {'a','b',0} from 0 gives 2.
			// With no zero it is s.length-iStart.
			if (s[i]==0)
				break;
			iLen = i-iStart+1;
		}
		
		return iLen;
	}

	public static String ToASCIIStringTrimEnd0(byte[] src){
		// Bytes above 0x7F decode to the charset's replacement character, and the text is cut at
		// the first NUL character.
		String tmp = new String(src, Charset.forName("US-ASCII"));
		if (tmp.indexOf(0)>=0)
			tmp = tmp.substring(0,tmp.indexOf(0));
		return tmp;
	}
	/**
	 * Same as the single-argument form, but only the slice from offset for len bytes is decoded
	 * before the cut at the first NUL.
	 */
	public static String ToASCIIStringTrimEnd0(byte[] src,int offset,int len){
		String tmp = new String(src, offset,len, Charset.forName("US-ASCII"));
		tmp.indexOf(0);
		if (tmp.indexOf(0)>=0)
			tmp = tmp.substring(0,tmp.indexOf(0));
		return  tmp==null?"":tmp;
	}
	
	public static String ToGB2312StringTrimEnd0(byte[] src, int offset,int len){
		// j ends at the index of the first zero byte, or at len if there is none, so only the
		// bytes before the terminator are decoded: {0xB0,0xA1,0x00,...} with len 8 decodes 2
		// bytes.
		int j=0;
		for(j=0;j<len;j++)
		{
			if(src[offset+j]==0)
			{
				break;
			}			
		}
		return new String(src, offset,j,Charset.forName("GB2312"));
	}
	
	public static String PadLeft(String str,int len)
	{
		// Always yields exactly len characters: "12345" with len 3 keeps the rightmost "345", and
		// "7" with len 3 is padded to "007".
		if (str.length()>=len)
		{
			return str.substring(str.length()-len,str.length());
		}
		else
		{
			byte[] tmp = new byte[len-str.length()];
			for(int i=0;i<tmp.length;i++)
			{
				tmp[i]='0';
			}
			str = new String(tmp) + str;
			return str;
		}
	}
	
 	public static String ToHexString(byte[] data, int offset, int len) {
		String str="";
		// Each byte becomes two lowercase hex digits plus a space, trailing one included:
		// {0x0A,(byte)0xFF} gives "0a ff ".
		for(int k=0;k<len;k++)
		{
			String strTmp = Integer.toHexString(GetIntFromByte(data[offset+k]));
			strTmp = ZeroPatch(strTmp,2);
			str = str + strTmp+" ";
		}
		return str;
	}
	
 	public static String ToHexStringNoSpace(byte[] data, int offset, int len) {
 		String str="";
 		// Same digits with no separator: {0x0A,(byte)0xFF} gives "0aff".
 		for(int k=0;k<len;k++)
 		{
 			String strTmp = Integer.toHexString(GetIntFromByte(data[offset+k]));
 			strTmp = ZeroPatch(strTmp,2);
 			str = str + strTmp;
 		}
 		return str;
 	}
	
	public static byte[] HexStringNoSpaceToBytes(String s){
		if (null == s) return null;
		// Null or a single character gives null; for longer input an odd final character is
		// dropped because the output holds length/2 bytes.
		if (s.length()<=1) return null;
		
		byte[] b = s.getBytes();
		
		b = new byte[b.length/2];
		for (int k=0;k<b.length*2;k++)
		{
			int val = Utils.GetIntFromByte(s.getBytes()[k]);
			
			// Digits, 'A'-'F' and 'a'-'f' map to their nibble values; any other character counts
			// as 0.
			if (val>=0x30&&val<=0x39)
			{
				val-=0x30;
			}
			else if(val>=0x41&&val<=0x46)
			{
				val-=0x41;
				val+=10;
			}
			else if (val>=0x61&&val<=0x66)
			{
				val-=0x61;
				val+=10;
			}
			else 
				val = 0;
			// Shifting the pending high nibble up before OR-ing the new one builds each byte from
			// two characters: "1A" gives 0x01 after the first, then 0x10|0x0A = 0x1A.
			b[k/2] = (byte)(b[k/2]<<4);
			b[k/2]|=val;
		}
		
		return b; 		
	}
	

	public static String ZeroPatch(String str,int len)
	{
		// Unlike PadLeft this only pads with '0' and never truncates: "f" with len 2 gives "0f",
		// "abc" stays "abc".
		while(str.length()<len)
		{
			str="0"+str;
		}

		return str;
		
	}
	/**
	 * BCD 码转二进制
	 * @param dataBCD
	 * @return
	 */
	public static byte[] BCDToBytes(byte[] dataBCD){
		// Each byte carries two decimal digits, high nibble first: 0x25 becomes 25 and 0x99
		// becomes 99.
		byte[] data = new byte[dataBCD.length];
		for(int k=0;k<dataBCD.length;k++)
		{
			int val = GetIntFromByte(dataBCD[k]);
			if (val<0) val+=256;
			val = val/16*10+val%16;
			if (val>=0x80)
				val=-(0x100-val);
			data[k] = (byte)val;
		}
		return data;
	}
/**
 * 二进制转BCD
 * @param b
 * @return
 */
	public static byte byteToBCD(byte b)
	{
		byte temp;
		temp = 0;
		// Only 0-99 are encoded, e.g. 45 becomes 0x45; 100-127 and all negative bytes (read as
		// 128-255) give 0.
		if (GetIntFromByte(b) < 100) {
			temp += b % 10;
			temp += 16 * ((b / 10) % 10);
			return temp;
		}
		return 0;
	}
	
/**
 * BCD 转byte
 * @param b
 * @return
 */
	public static byte BCDToByte(byte b)
	{
		byte temp;
		
		temp = 0;
		
		// Reads the byte unsigned and rebuilds the decimal value: 0x45 gives 4*10+5 = 45.
		int iTmp=GetIntFromByte(b);
		
		temp += iTmp / 16 * 10;
		temp += iTmp % 16;
		return temp;
	}
	
	/**
	 * BCD转int
	 * @param data
	 * @param offset
	 * @param len
	 * @return
	 */
	public static int BCDToInt(byte[] data,int offset,int len){
		int temp=0;
		
		// Each byte appends two decimal digits: {0x12,0x34} gives 12, then 12*100+34 = 1234; more
		// than four bytes can exceed the int range.
		for(int k=0;k<len;k++)
		{
			int val = GetIntFromByte(data[offset+k]);
			val = val/16*10+val%16;
			temp = temp*100+val;
		}
		return temp;
	}
	/**
	 *  BCD转时间
	 *  yymmddhhmmss
	 * @param bcd
	 * @return
	 */
	public static Date BCDToDate(byte[] bcd){
		Date date;
		byte[] dataTemp;
		int iYear,iMonth,iDay,iHour,iMinute,iSecond;
		// Needs at least six bytes in yy mm dd hh mm ss order; the year is taken as 2000 plus the
		// first value.
		dataTemp = BCDToBytes(bcd);
		Calendar cal = Calendar.getInstance();
		iYear = dataTemp[0]+2000;
		// Calendar months are zero-based, so a month byte 0x12 (12) becomes 11; a month of 0 stays
		// 0.
		iMonth = dataTemp[1]>0?dataTemp[1]-1:dataTemp[1];
		iDay = dataTemp[2];
		iHour = dataTemp[3];
		iMinute = dataTemp[4];
		iSecond = dataTemp[5];			
		// Calendar is lenient by default, so out-of-range fields roll into the next unit; the
		// millisecond field keeps the value from getInstance().
		cal.set(iYear, iMonth, iDay, iHour, iMinute, iSecond);
		date = cal.getTime();
		return date;
	}
	/**
	 *  BCD转年月日时间
	 *  yymmdd
	 * @param bcd
	 * @return
	 */
	public static Date BCDToDateYMD(byte[] bcd){
		Date date;
		byte[] dataTemp;
		int iYear,iMonth,iDay;
		dataTemp = BCDToBytes(bcd);
		Calendar cal = Calendar.getInstance();
		iYear = dataTemp[0]+2000;
		iMonth = dataTemp[1]>0?dataTemp[1]-1:dataTemp[1];
		iDay = dataTemp[2];

		// Only the date fields are set, so hour, minute, second and millisecond keep the current
		// time of day from getInstance().
		cal.set(iYear, iMonth, iDay);
		date = cal.getTime();
		return date;
	}	
	/**
	 * BCD转时间，并转化为有yyyy-MM-dd HH:mm:ss格式的字符串
	 * @param bcd
	 * @return
	 */
	public static String BCDTimeToString(byte[] bcd){
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", BCDToDate(bcd)).toString();
	}

	/**
	 * 字节转字
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int ByteToWord(byte[] data,int offset) {
		// Big-endian unsigned 16-bit value: {0x01,0x02} gives 258.
		return GetIntFromByte(data[offset])*256+GetIntFromByte(data[offset+1]);
	}
	/**
	 * 字节转双字
	 * @param data
	 * @param offset
	 * @return
	 */
	public static long ByteToDword(byte[] data,int offset) {
		long lTemp=0;
		// Long arithmetic keeps the result unsigned: four 0xFF bytes give 4294967295, not -1.
		lTemp += GetIntFromByte(data[offset])*16777216L;
		lTemp += GetIntFromByte(data[offset+1])*65536L;
		lTemp += GetIntFromByte(data[offset+2])*256L;
		lTemp += GetIntFromByte(data[offset+3]);
		return lTemp;
	}
	/**
	 * 获取系统时间+seconds的时间
	 * @param date
	 * @param seconds
	 * @return
	 */
	public static Date DataAddSeconds(Date date,int seconds)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar carries across minutes, days, months and years; a negative count moves
		// backwards.
		cal.add(Calendar.SECOND, seconds);
		return cal.getTime();
	}
	public static Date DataAddMinutes(Date date,int minute)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, minute);
		return cal.getTime();
	}
	/**
	 * 报文中分钟换算为度
	 * @param dData
	 * @return
	 */
	public static String TostrDegreeByM(double dData)
	{
		Double degrees = 0.0;
		// The input counts ten-thousandths of a minute, so 600000 is 60 minutes, which is 1 degree
		// and prints as "1.000000"; below one degree there is no leading zero, 300000 prints
		// ".500000", and the separator follows the default locale.
		degrees = (dData*0.0001)/60;
		DecimalFormat df = new DecimalFormat(".000000");
		return df.format(degrees);
	}
	/**
	 * 将date转换为字符串格式：yyyy-MM-dd HH:mm:ss格式的字符串
	 * @param date
	 * @return
	 * 
	 */
	public static String DataFormatString(Date date)
	{
		// Uses the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
	/**
	 * 判断字符串是否是数字
	 * @param num
	 * @return
	 */
	public  static boolean IsNumString(String num)
	{
		// Null or empty gives false; otherwise only ASCII digits pass, with no sign, point or
		// space.
		if (num==null||num.length()==0) return false;
		Pattern pattern = Pattern
				.compile("[0-9]*");
		return pattern.matcher(num).matches();
	}
	public static class MyDate
	{
		/**
		 * Index 0 is the full year, 1 the month counted from 1, then day, hour, minute and second,
		 * as filled by BCDToMyDate.
		 */
		public int[] date = new int[6];
		public MyDate MyDateAddSeconds(int seconds)
		{
			// Negative counts leave the date unchanged.
			if (seconds<0) { return this;}//为正整数
			else
			{
				// Carries run from seconds up to days: 23:59:50 plus 15 gives 65 s, i.e. 1 min 5
				// s, then 60 min, i.e. 1 h, then 24 h, i.e. one more day at 00:00:05.
				date[5]+=seconds;
				if (date[5]>=60){
					date[4]+=date[5]/60;
					date[5]=date[5]%60;
				}
				if (date[4]>=60){
					date[3]+=date[4]/60;
					date[4]=date[4]%60;
				}
				if (date[3]>=24){
					date[2]+=date[3]/24;
					date[3]=date[3]%24;
				}
			}
			while(SetYMD());
			return this;
		}
		/**
		 * 克隆MyDate
		 * @param other
		 */
		public void CloneDate(MyDate other)
		{
			// Copies values element by element, so the two arrays stay separate; null leaves this
			// date as it is.
			if (other !=null)
			{
				for(int k=0;k<date.length;k++)
				{
					date[k]=other.date[k];
				}
			}
		}
		/**
		 * 转换为字符串形式
		 * @param builder 可修改字符串（不用重新创建）
		 * @return
		 */
		public String GetDataString(StringBuilder builder)
		{
			// The caller's builder is cleared and refilled, so it ends up holding the returned
			// text; fields below 10 get a leading zero, the year does not.
			builder.delete(0, builder.length());
			builder.append(date[0]);
			builder.append("-");
			
			if (date[1]>=10)
				builder.append(date[1]);
			else
			{
				builder.append("0");
				builder.append(date[1]);
			}
			
			builder.append("-");
			if (date[2]>=10)
				builder.append(date[2]);
			else
			{
				builder.append("0");
				builder.append(date[2]);
			}
			
			builder.append(" ");
			if (date[3]>=10)
				builder.append(date[3]);
			else
			{
				builder.append("0");
				builder.append(date[3]);
			}
			
			builder.append(":");
			if (date[4]>=10)
				builder.append(date[4]);
			else
			{
				builder.append("0");
				builder.append(date[4]);
			}
			
			builder.append(":");
			if (date[5]>=10)
				builder.append(date[5]);
			else
			{
				builder.append("0");
				builder.append(date[5]);
			}	
			
			return builder.toString();
		}
		/**
		 * 转换为字符串形式
		 * @return
		 */
		public String GetDataString()
		{
			// Same "yyyy-MM-dd HH:mm:ss"-style text as the builder overload, built in a fresh
			// StringBuilder.
			StringBuilder builder = new StringBuilder();
			
			builder.append(date[0]);
			builder.append("-");
			
			if (date[1]>=10)
				builder.append(date[1]);
			else
			{
				builder.append("0");
				builder.append(date[1]);
			}
			
			builder.append("-");
			if (date[2]>=10)
				builder.append(date[2]);
			else
			{
				builder.append("0");
				builder.append(date[2]);
			}
			
			builder.append(" ");
			if (date[3]>=10)
				builder.append(date[3]);
			else
			{
				builder.append("0");
				builder.append(date[3]);
			}
			
			builder.append(":");
			if (date[4]>=10)
				builder.append(date[4]);
			else
			{
				builder.append("0");
				builder.append(date[4]);
			}
			
			builder.append(":");
			if (date[5]>=10)
				builder.append(date[5]);
			else
			{
				builder.append("0");
				builder.append(date[5]);
			}	
			
			return builder.toString();
		}
		public String GetDataStringMDHM()
		{
			// Month, day, hour and minute without zero padding, each followed by its Chinese unit
			// character; seconds are left out.
			return date[1] + "月"+date[2]+"日"+date[3]+"时"+date[4]+"分"; 
		}
		/**
		 * 数学上的年月日进行变换
		 * @return
		 */
		boolean SetYMD()
		{
			
			// Months above 12 first fold into years: month 14 becomes month 2 of the next year.
			while(date[1]>12) {
				date[1]-=12;
				date[0]+=1;
			}
			
			// If the day is past the month's length, that length is subtracted and the month
			// advanced, then true is returned so the caller repeats: day 62 in January becomes day
			// 31 of February, then day 3 of March in a common year.
			switch (date[1]) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:{
				if (date[2]>31){
					date[2]-=31;
					date[1]++;
					if (date[1]>12){
						date[1]=date[1]-12;
						date[0]=date[0]+1;
					}
					return true;
				}
			}break;
			case 4:
			case 6:
			case 9:
			case 11:{
				if (date[2]>30){
					date[2]-=30;
					date[1]++;
					return true;
				}
			}break;
			case 2:{
				// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
				if ((date[0]%4==0&&date[0]%100!=0)||date[0]%400==0){
					if (date[2]>29){
						date[2]-=29;
						date[1]++;
						return true;
					}				
				}else{
					if (date[2]>28){
						date[2]-=28;
						date[1]++;
						return true;
					}			
				}
			}break;
			// A month of 0 or below reaches this case and stops the loop without change.
			default:
				return false;
			}
			return false;
		}
	}
	/**
	 * 转换为MyDate的形式
	 * @param BCD
	 * @return
	 */
	public static MyDate BCDToMyDate(byte[] BCD)
	{
		MyDate myDate = new MyDate();
		// Needs at least six BCD bytes; the year becomes 2000 plus the first value, and the others
		// are copied as decoded, with the month left 1-based.
		byte[] dataTemp = BCDToBytes(BCD);
		for(int k=0;k<myDate.date.length;k++)
		{
			if (k==0)
				myDate.date[k]=GetIntFromByte(dataTemp[k])+2000;
			else
				myDate.date[k]=GetIntFromByte(dataTemp[k]);
		}
		
		while(myDate.SetYMD());
		return myDate;
	}
/**
 * yyyy-MM-dd HH:mm:ss格式的字符串 转换为定长度6的字节数组
 * @param data
 * @param dataTemp
 * @return
 */
	public static boolean StringDataToBytes(String data, byte[] dataTemp)
	{
		// Returns false for null or empty text, or for a target shorter than six bytes.
		if (data == null||data.length() == 0||dataTemp==null||dataTemp.length<6)return false;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try
		{
			date = sdf.parse(data);
			// getYear() counts from 1900
			dataTemp[0] = (byte) (date.getYear()+1900-2000);
			// Stores plain binary values, not BCD: December is written as 12, not 0x12; years
			// outside 1872-2127 wrap in the byte cast.
			dataTemp[1] = (byte) (date.getMonth()+1);
			dataTemp[2] = (byte) date.getDate();
			dataTemp[3] = (byte) date.getHours();
			dataTemp[4] = (byte) date.getMinutes();
			dataTemp[5] = (byte) date.getSeconds();
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	public static String DateStringAndSeconds(String data,int seconds)
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try 
		{
			// Text that fails to parse is returned unchanged.
			date=sdf.parse(data);
			date = Utils.DataAddSeconds(date, seconds);
			data = sdf.format(date);
		} 
		catch (Exception e) 
		{
		}
		return data;
	}
	public static int SetDword(long value, byte[] data, int offset) {
		// Writes the low 32 bits big-endian, 0x01020304 as 01 02 03 04, and returns the offset
		// just past the field.
		data[offset+0]= (byte) (value>>24);
		data[offset+1]= (byte) (value>>16);
		data[offset+2]= (byte) (value>>8);
		data[offset+3]= (byte) (value>>0);
		return offset+4;
	}

	public static int SetWord(int value, byte[] data, int offset) {

		// Writes the low 16 bits big-endian and returns offset+2.
		data[offset+0]= (byte) (value>>8);
		data[offset+1]= (byte) (value>>0);
		
		return offset+2;
	}
	public static int GetIntFromByte(byte b)
	{
		// Reads the byte unsigned, like b & 0xFF: -1 gives 255.
		if (b>=0) return b;
		else return b+256;
	}
	
	public static int GetGb2312StringLength(String stringValue)
	{
		if(stringValue==null||stringValue.length()==0) return 0;	
		int strlen=0;
		try {
			// Counts encoded bytes, not characters: ASCII takes one byte and a Chinese character
			// two.
			strlen = stringValue.getBytes("GB2312").length;
		} catch (UnsupportedEncodingException e) {
			 strlen=0;
		}
        	

    	return strlen;
	}
	public static int SetString(String stringValue, byte[] ary, int offset) {
        int strlen=0;
        // Writes the GB2312 bytes with no terminator or length prefix and returns the offset past
        // them; null or empty text leaves the offset as it was, and the caller must leave room in
        // ary.
        if (stringValue!=null&&stringValue.length()>0){
        	byte[] strBytes = null;
        	try {
        		strBytes = stringValue.getBytes("GB2312");
        		strlen = strBytes.length;
			} catch (UnsupportedEncodingException e) {
				 strlen=0;
			}
        
	        for(int i=0;i<strlen;i++)
	        {
			        	ary[offset]=strBytes[i];
		        		offset = offset + 1;
	        } 
        } 
    	return offset;
	}
	public static String byte2hex(byte[] b) 
	{

		StringBuffer sb = new StringBuffer(b.length);

		String temp = "";

		for (int i = 0; i < b.length; i++) {

		// Gives the same lowercase, unseparated output as ToHexStringNoSpace over the whole array.
		temp = Integer.toHexString(b[i] & 0xFF);

		if (temp.length() == 1) {

		sb = sb.append("0").append(temp);

		} else {

			sb = sb.append(temp);

		}

		}

		return String.valueOf(sb);

	}
	public static byte getXor(byte[] data,int offset,int len)
	{
		byte ret=0;
		// XOR of len bytes from offset; len 0 gives 0, and byte order does not change the result.
		for (int k=0;k<len;k++)
		{
			ret ^= data[offset+k];
		}
		return ret;
	}
	/**
	 * 8字节转Long
	 * @param buffer
	 * @param offset
	 * @return
	 */
	public static Long ByteToQword(byte[] buffer, int offset) {
		Long value = 0L;
		// Big-endian 64-bit read; the long products wrap, so a set top bit gives a negative value,
		// e.g. eight 0xFF bytes give -1.
		value+=(Utils.GetIntFromByte(buffer[offset+0])*256L*256*256*256*256*256*256);
		value+=(Utils.GetIntFromByte(buffer[offset+1])*256L*256*256*256*256*256);
		value+=(Utils.GetIntFromByte(buffer[offset+2])*256L*256*256*256*256);
		value+=(Utils.GetIntFromByte(buffer[offset+3])*256L*256*256*256);
		value+=(Utils.GetIntFromByte(buffer[offset+4])*256L*256*256);
		value+=(Utils.GetIntFromByte(buffer[offset+5])*256L*256);
		value+=(Utils.GetIntFromByte(buffer[offset+6])*256L);
		value+=(Utils.GetIntFromByte(buffer[offset+7]));
		

		return value;
	}

	/**
	 * 获取设备IP，未连接网络返回空 
	 * @param c
	 * @return
	 */
	public static String getIP(Context c) {  
		ConnectivityManager connManager= (ConnectivityManager)c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info=connManager.getActiveNetworkInfo();
		
		// Returns an address only when the active network is connected and is Wi-Fi; mobile data
		// or no connection gives null.
		if(info!=null&&info.isConnected()&&info.getType()!=0&&info.getType()==ConnectivityManager.TYPE_WIFI)
		{
			WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
			WifiInfo wifiinfo = wifiManager.getConnectionInfo(); 
			int intIP=wifiinfo.getIpAddress();

			return Utils.intIP2StringIP(intIP);
		}
		
		return null;
	}


	/** 
	 * 获取设备WIFI IP，没有打开WIFI的情况下也会返回,可能返回0.0.0.0 
	 * @param c
	 * @return
	 */
	public static String getWifiIP(Context c) {  
		WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiinfo = wifiManager.getConnectionInfo(); 
		if (wifiinfo==null) return null;
		
		// The int holds the first octet in its low byte; intIP2StringIP unpacks it.
		int intIP=wifiinfo.getIpAddress();
		return Utils.intIP2StringIP(intIP);
	}

	public static String intIP2StringIP(int ip) {  
		return (ip& 0xFF )
		+ "."
		+ ((ip >> 8 ) & 0xFF) 
		+ "."
		+ ((ip >> 16 ) & 0xFF) 
		+ "." 
		+ ( ip >> 24 & 0xFF) ;  
	}  
	
	public static byte  bcdConvert(String strtemp) {
		byte[] b = strtemp.getBytes();
		int end = b.length;
		byte returnValue=0;
		// Two characters make one byte with the first as high nibble, "4a" giving 0x4A; any other
		// length uses only the first character, "7" giving 7; characters that are not hex add 0.
		if(end == 2)
		{
			if(b[0]>=0x30&&b[0]<=0x39)//0-9
			{
				// The byte casts wrap above 127, but the bit pattern is kept: "f0" gives
				// (byte)0xF0, which is -16.
				returnValue += (byte) ((b[0]-0x30)*16);			
			}
			else if(b[0]>=0x61&&b[0]<=0x66)//a-f			
			{
				returnValue += (byte) ((b[0]-0x61+10)*16);			
			}
			else if(b[0]>=0x41&&b[0]<=0x46)//A-F			
			{
				returnValue += (byte) ((b[0]-0x41+10)*16);				
			}
			
			if(b[1]>=0x30&&b[1]<=0x39)//0-9
			{
				returnValue += (byte) (b[1]-0x30);			
			}
			else if(b[1]>=0x61&&b[1]<=0x66)//a-f			
			{
				returnValue += (byte) (b[1]-0x61+10);			
			}
			else if(b[1]>=0x41&&b[1]<=0x46)//A-F			
			{
				returnValue += (byte) (b[1]-0x41+10);				
			}
			else return returnValue;
			return returnValue;
		}
		else 
		{
			if(b[0]>=0x30&&b[0]<=0x39)//0-9
			{
				returnValue += (byte) (b[0]-0x30);			
			}
			else if(b[0]>=0x61&&b[0]<=0x66)//a-f			
			{
				returnValue += (byte) (b[0]-0x61+10);			
			}
			else if(b[0]>=0x41&&b[0]<=0x46)//A-F			
			{
				returnValue += (byte) (b[0]-0x41+10);				
			}
			else return returnValue;
			return returnValue;
			
		}
	}
	public static String bcdRevert(byte b){
		int c = b;
		if (c<0) c+=256;
		byte[] text = new byte[2];
		// Each nibble is turned into a character by adding '0': 0x45 gives "45"; a nibble of 10 or
		// more gives a character past '9', not a hex letter.
		text[0] = (byte) (c/16+0x30);
		text[1] = (byte) (c%16+0x30);
		return new String(text);		
	}
	public static MyDate DataAddSeconds(MyDate date, MyDate result, int seconds)
	{
		return result;
	}
}
