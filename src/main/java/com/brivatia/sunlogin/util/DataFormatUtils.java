package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lenient parsers: every method returns a fallback value instead of throwing on bad input.
 */
public class DataFormatUtils {

	/**
	 * 功能: 字符串解析为整型
	 * 方法名:string2Int
	 * 
	 * @param value
	 * @param defaultValue
	 * @return int
	 */
	public static int string2Int(String value, int defaultValue) {
		// Null or empty input skips parsing; malformed or out-of-range text such as "2147483648"
		// is caught, so defaultValue comes back either way.
		int result = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * 功能: 字符串解析为整型
	 * 方法名:string2Int
	 * 
	 * @param value
	 * @return int
	 */
	public static int string2Int(String value) {
		// The fallback is 0, so a parsed "0" cannot be told apart from a failed parse.
		int defaultValue = 0;
		int result = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * 功能: 字符串解析为长整型
	 * 方法名:string2Long
	 * 
	 * @param value
	 * @param defaultValue
	 * @return long
	 */
	public static long string2Long(String value, long defaultValue) {
		long result = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * 功能: 字符串解析为浮点型
	 * 方法名:string2Float
	 * 
	 * @param value
	 * @param defaultValue
	 * @return float
	 */
	public static float string2Float(String value, float defaultValue) {
		float result = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				result = Float.parseFloat(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * 功能: 字符串解析为长整型 方法名:string2Long
	 * 
	 * @param value
	 * @return long
	 */
	public static long string2Long(String value) {
		long defaultValue = 0;
		long result = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * 功能: 将指定日期转化为毫秒时间
	 * 方法名:dataTransSecond
	 * 
	 * @param date
	 * @return long
	 */
	public static long dataTransSecond(String date){
		if(!TextUtils.isEmpty(date)){
			// A new SimpleDateFormat per call, because instances are not thread-safe. The result
			// is local midnight in the device time zone, and failure returns 0, the same as the
			// epoch.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			try{
				Date data = sdf.parse(date);
				return data.getTime();
			} catch (ParseException e){
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * 功能: 将指定日期转化为毫秒时间
	 * 方法名:dataTransSecond
	 * 
	 * @param date
	 * @param format
	 * @return long
	 */
	public static long dataTransSecond(String date, String format){
		if(!TextUtils.isEmpty(date)){
			// Only a null or empty date and a ParseException map to 0; a null or invalid format
			// throws.
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			try{
				Date data = sdf.parse(date);
				return data.getTime();
			} catch (ParseException e) {
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * 功能: 字符串解析为字节
	 * 方法名:string2Byte
	 * 
	 * @param value
	 * @param defaultValue
	 * @return byte
	 */
	public static byte string2Byte(String value, byte defaultValue) {
		byte result = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				// Byte.parseByte accepts only -128..127, so "200" yields defaultValue.
				result = Byte.parseByte(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * 功能: 字符串解析为字节
	 * 方法名:string2Byte
	 * 
	 * @param value
	 * @return byte
	 */
	public static byte string2Byte(String value) {
		byte defaultValue = (byte) 0;
		byte result = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				result = Byte.parseByte(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}
	
	/**
	 * Returns null, not "", for a null or empty list. Null elements are appended as the text
	 * "null".
	 */
	public static String charSequences2String(List<CharSequence> charList) {
		String series = null;
		if (charList != null && charList.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (CharSequence charSequence: charList) {
				stringBuilder.append(charSequence);
			}
			series = stringBuilder.toString();
		}
		return series;
	}
}
