/*
 * Converts between Date objects, epoch milliseconds and date strings using SimpleDateFormat
 * patterns with Locale.CHINA; the string-to-string conversion parses to milliseconds and then
 * formats those milliseconds with the target pattern.
 */
package com.cyrarix.qianxun.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换
 *
 */
public class DateFormatUtil {
	public static final String DATE_FORMAT_OF_CHINA = "yyyy年MM月dd日";
	/**
	 * 将日期类型 转化为 指定格式的字符串
	 */
	public static String convertDateToStr(Date date, String pattern){
		// A new SimpleDateFormat is built on every call, so no formatter instance is shared
		// between calls or threads.
		DateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
		return df.format(date);
	}

	/**
	 * 将毫秒数转化为 指定格式的字符串
	 */
	public static String convertMillisecondsToStr(long ms, String pattern){
		DateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
		return df.format(new Date(ms));
	}

	/**
	 * 将指定格式的String 类型时间转化成新的格式
	 */
	public static String convertStrToStr(String srcStr, String srcPattern, String desPattern) throws ParseException {
		// For example, "2020-01-02" with "yyyy-MM-dd" becomes a millisecond value, and formatting
		// it with DATE_FORMAT_OF_CHINA gives "2020年01月02日".
		long ms = convertStrToMilliseconds(srcStr, srcPattern);
		return convertMillisecondsToStr(ms, desPattern);
	}


	/**
	 * 将一个指定格式的String 类型时间转化成Date型
	 *
	 * @return Date型
	 * @throws ParseException
	 */
	public static Date convertStrToDate(String srcStr, String srcPattern) throws ParseException {
		DateFormat df = new SimpleDateFormat(srcPattern, Locale.CHINA);
		// DateFormat.parse throws ParseException when the text cannot be parsed from its start.
		return df.parse(srcStr);
	}

	/**
	 * 将一个指定格式的String 类型时间转化成毫秒数
	 *
	 * @return long类型 毫秒数
	 * @throws ParseException
	 */
	public static long convertStrToMilliseconds(String srcStr, String srcPattern) throws ParseException {
		DateFormat df = new SimpleDateFormat(srcPattern, Locale.CHINA);
		return df.parse(srcStr).getTime();
	}
}
