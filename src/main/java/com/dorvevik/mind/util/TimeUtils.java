/*
 * Converts between epoch milliseconds, formatted date strings and readable durations, using fixed
 * millisecond constants for the unit sizes. Formatting and parsing use SimpleDateFormat in the
 * device's default time zone. getFormatedTimeLeft splits a difference into months, days, hours,
 * minutes and seconds, and getAge divides elapsed time by the 365-day constant.
 */
package com.dorvevik.mind.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {
	/**
	 * The trailing L makes the final multiplication long, because 30*24*60*60*1000 in int
	 * arithmetic would exceed Integer.MAX_VALUE.
	 */
	public static final long MILLISECONDS_OF_MONTH = 30 * 24 * 60 * 60 * 1000L;
	public static final long MILLISECONDS_OF_DAY = 24 * 60 * 60 * 1000L;
	public static final long MILLISECONDS_OF_HOUR = 60 * 60 * 1000L;
	public static final long MILLISECONDS_OF_MINUTE = 60 * 1000L;
	public static final long MILLISECONDS_OF_YEAR = 365 * 24 * 60 * 60 * 1000L;

	/**
	 * @param datetimeLong
	 *            获得月 Gets the format month.
	 * 
	 * @return the format month
	 */
	public static String getFormatMonth(long datetimeLong) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date(datetimeLong));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		return sdf.format(cal.getTime());
	}

	/**
	 * @param datetimeLong
	 *            获得周期
	 */
	public static String getFormatDate(long datetimeLong) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date(datetimeLong));
		// "HH" is a zero-padded 24-hour hour, so 14:05 on March 7 gives "03.07.1405".
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.HHmm");
		return sdf.format(cal.getTime());
	}

	/**
	 * 获得任务剩余时间
	 * 
	 * @param expireTime
	 * @param currentTime
	 * @return
	 */
	public static String getFormatedTimeLeft(long expireTime, long currentTime) {
		StringBuilder sb = new StringBuilder();
		long timeleft = expireTime - currentTime;
		// A unit is added only when the remainder is strictly greater than it, so exactly
		// 86,400,000 ms left reads "24小时". For example, 90,062,000 ms gives "1天1小时1分钟2秒", while
		// zero, a negative value or at most 1,000 ms gives "任务过期".
		if (timeleft > MILLISECONDS_OF_MONTH) {
			sb.append(timeleft / MILLISECONDS_OF_MONTH).append("个月");
			timeleft %= MILLISECONDS_OF_MONTH;
		}
		if (timeleft > MILLISECONDS_OF_DAY) {
			sb.append(timeleft / MILLISECONDS_OF_DAY).append("天");
			timeleft %= MILLISECONDS_OF_DAY;
		}
		if (timeleft > MILLISECONDS_OF_HOUR) {
			sb.append(timeleft / MILLISECONDS_OF_HOUR).append("小时");
			timeleft %= MILLISECONDS_OF_HOUR;
		}
		if (timeleft > MILLISECONDS_OF_MINUTE) {
			sb.append(timeleft / MILLISECONDS_OF_MINUTE).append("分钟");
			timeleft %= MILLISECONDS_OF_MINUTE;
		}
		if (timeleft > 1000) {
			sb.append(timeleft % MILLISECONDS_OF_MINUTE / 1000).append("秒");
		}
		return sb.toString().length() > 0 ? sb.toString() : "任务过期";
	}
	
	
	/**
	 * 根据生日日期计算是多少周岁
	 * @param birth   输入这种形式：2014-01-11
	 * @return		  多少周岁
	 * @throws Exception
	 */
	public static int getAge(String birth) throws Exception{  
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
	    // parse throws ParseException when the text does not begin with a yyyy-MM-dd date.
	    Date birthday=sdf.parse(birth);  
	    long b=birthday.getTime();  
	      
	    long now=System.currentTimeMillis();  
	    long d=now-b; 
	    // The division truncates, so 10 years and 364 days, counted in 365-day years, gives 10.
	    int currAge=(int)(d/TimeUtils.MILLISECONDS_OF_YEAR);
	    
	    return currAge;
	} 
	
	
	/**
	 * 将字符串型时间转换为long型毫秒值并返回
	 * @param 	time 格式为 yyyy-MM-dd HH:mm:ss
	 * @return 	long sec
	 * @throws Exception
	 */
	public static long getTime(String time) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    Date dtFrom = sdf.parse(time);
		// The text is read in the default time zone, so the same string gives different
		// milliseconds on devices set to different zones.
		long sec = dtFrom.getTime();
		
		return sec;
	}
	
	
}
