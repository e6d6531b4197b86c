/*
 * Formats timestamps as Chinese display strings. These are relative labels (刚刚, minutes or hours
 * ago, 今天/昨天/前天), month-and-day dates that get a year prefix when the year is not the current one,
 * fixed patterns through shared static SimpleDateFormat fields, video durations, and "begin至end"
 * ranges. The Calendar-based methods find "today at midnight" by subtracting the hour, minute and
 * second of now from its millis. They then sort a time by how far it lies before that point.
 * Overloads that take an int treat it as seconds, while most long overloads take milliseconds.
 */
package com.syteria.blogeditor.ui.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 该类处理日期、时间相关的操作
 */
public class DateUtil {
	public static final int DAY_SECOND = 86400; // 一天的总秒数
	public static final int TWO_DAY_SECOND = DAY_SECOND * 2; // 两天的总秒数
	public static final long DAY_MILLIS_SECOND = 86400000; // 一天的总毫秒
	public static final long TWO_DAY_MILLIS_SECOND = DAY_MILLIS_SECOND * 2; // 两天的总毫秒
	public static final int TIME_ZONE_SPACE = 3600 * 8;// 北京时间相差零时区时间的差值(8小时)
	public static final String HOURS_AGO = "小时前";
	public static final String MINS_AGO = "分钟前";
	public static final String DAYS_AGO = "天前";
	public static final String YEAR_AGO = "年前";
	public static final String MONTH_AGO = "月前";
	public static final String BEFOREY_YESTERDAY = "前天";
	public static final String YESTERDAY = "昨天";
	public static final String TODAY = "今天";
	public static final String DAY = "日";
	public static final String MONTH = "月";
	public static final String YEAR = "年";
	public static final String HOUR = "时";
	public static final String MIN = "分";
	public static final String COLON = ":";
	public static final String JUST_MINS = "刚刚";
	public static final String BEFORE = "前";
	/**
	 * The current epoch time in milliseconds, as a decimal string.
	 */
	public static String getCurTime() {
		return System.currentTimeMillis() + "";
	}

	/**
	 * These formatters are static and shared by getDateString, getDateStringWithoutSpace, getHHMM,
	 * getBirthString and getDisplayTime(int).
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);
	public static final SimpleDateFormat sdf2 = new SimpleDateFormat(
			"yyyy-MM-dd-HHmmss", Locale.CHINA);
	public static final SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.CHINA);
	/**
	 * Unlike the others, this one is built without a locale and so uses the default one.
	 */
	public static final SimpleDateFormat birth = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static final SimpleDateFormat sdf_withoutYear = new SimpleDateFormat(
			"MM月dd日 HH:mm", Locale.CHINA);
	

	/**
	 * Pads to two digits, so 7 gives "07" and 12 stays "12".
	 */
	static String doubleD(int i) {
		if(i < 10)
			return "0" + String.valueOf(i);
		else
			return String.valueOf(i);
	}
/**
 * time is in epoch seconds, and hms is appended after the 昨天/前天 labels and after ymd. If either
 * string is null, the method falls back to getDisplayTime(int), which ignores both.
 */
public static final String getDisplayTime_New(int time, String ymd, String hms) {
	if(ymd ==null || hms == null){
		return getDisplayTime(time);
	}
	else{
			int timestamp_s;
			int rest = 0;
			int time0_s=0;
			String RetString = "";
			int time1_s = 0;
			int time2_s = 0;
			// The day boundaries below are fixed to UTC+8 through TIME_ZONE_SPACE, whatever the
			// device time zone.
			long now =  System.currentTimeMillis();
			timestamp_s = (int) (now / 1000);
			// rest is the time since 00:00 in UTC+8, also before 08:00 there. e.g. now =
			// 1,000,000,000 s: rest is 35,200, and with 28,800 taken off below time0_s is
			// 999,964,800, 00:00 in UTC+8.
			rest = (timestamp_s + TIME_ZONE_SPACE) % DAY_SECOND;
			time0_s = (timestamp_s + TIME_ZONE_SPACE - rest);
			//当前时间的时间戳，时间差大于零时区的，需要减去8个小时的时差
			time0_s-=TIME_ZONE_SPACE;
			time1_s = time0_s-DAY_SECOND;//当前时间的时间戳（大于零时区时间）减去一天的时间戳
			time2_s = time1_s-DAY_SECOND;//当前时间的时间戳（大于零时区时间）减去两天的时间戳
			
			// Checked in order: under 60 s, which includes future times, gives 刚刚; 60–3599 s gives
			// whole minutes, so 150 s gives "2分钟前"; after today's midnight gives whole hours, so
			// 7,300 s gives "2小时前"; then yesterday, the day before, and otherwise the full ymd.
			int dis = timestamp_s-time;
			if(dis<60)
			{
				RetString+=JUST_MINS;
			}
			else if(dis>=60 && dis < 3600){
				//分钟前
				RetString+=(dis/60)+MINS_AGO;
			}
			else if(time>time0_s){
				//小时前 
				RetString+=(dis/3600)+HOURS_AGO;
			}else if(time<=time0_s&&time>time1_s){
				RetString+=(YESTERDAY)+hms;
			}
			else if(time<=time1_s&&time>time2_s){
				RetString+=(BEFOREY_YESTERDAY)+hms;
			}
			else{
				RetString+=ymd+hms;
			}
			return RetString;
	}
}

	/**
	 * time is in seconds.
	 */
	public static final String getDisplayTime(int time) {
		String time_s = "";
			// Values above 99,999,999 are scaled to milliseconds and take the relative-label path
			// of getDisplayTime(long). Smaller values are formatted as "MM月dd日 HH:mm".
			if (time > 99999999) {
				return getDisplayTime((long)time*1000);
			}	
			Date d = new Date(time * 1000L);
			time_s = sdf_withoutYear.format(d);
			
			return time_s;
	}

	/**
	 * Milliseconds are not subtracted, so 14:30:15.250 gives 00:00:00.250. Each term stays within
	 * int range, since 23 × 3,600,000 is 82,800,000.
	 */
	public static final long getTodayTime0( Calendar now){
		long todaytime0 = now.getTimeInMillis() - now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
		- now.get(Calendar.MINUTE) * 60 * 1000
		- now.get(Calendar.SECOND)*1000;
		return todaytime0;
	}
	public static final String getDisplayTime(long time) {
		return getDisplayTime(time, Calendar.getInstance());
	}
	
	/**
	 * Rounds to the nearest second. Hours and seconds are padded, but the leading minute is padded
	 * only when hours are shown. For example, 3,725,400 ms gives "1:02:05", 65,600 ms gives
	 * "1:06", and a negative value gives "".
	 */
	public static final String getVideoPlayTime(long millisecond)
	{
    	String format = "";
    	if(millisecond < 0)
    		return "";
    	
		long second = Math.round(millisecond/1000.0f);
		long minute = second/60;
		second = second%60;
		long hour = minute/60;
		minute = minute%60;
		
		if(hour>0){
			format = "%d";
			if(minute>=10)
				format += ":%d";
			else
				format += ":0%d";
			if(second>=10)
				format += ":%d";
			else
				format += ":0%d";
			return String.format(format, hour, minute, second);
		}else {
			format = "%d";
			if(second>=10)
				format += ":%d";
			else
				format += ":0%d";
			return String.format(format, minute, second);
		}
	}
	
	public static final DisplayTime getDisplayTimeEx(long time) {
		return getDisplayTimeEx(time, Calendar.getInstance());
	}

	public static final String getDisplayTime(long time, Calendar now) {
		// The same midnight computation as getTodayTime0, done inline.
		long todaytime0 = now.getTimeInMillis() - now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
		- now.get(Calendar.MINUTE) * 60 * 1000
		- now.get(Calendar.SECOND)*1000;

		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);

		// times is how long ago time was; times000 is how far it lies before today's midnight, and
		// is negative when time is later today.
		long times = now.getTimeInMillis() - time;
		long times000 = todaytime0 - time;
		int hourOfPubDate = date.get(Calendar.HOUR_OF_DAY);
		int minOfPubDate = date.get(Calendar.MINUTE);

		String temp;
		// Past times: after midnight gives 今天; up to one day before midnight gives 昨天; one to two
		// days before it gives 前天. For example, 3 h before midnight gives times000 = 10,800,000
		// and so 昨天. The 前天 bound takes in 500 ms more than the one in getDisplayTimeEx.
		if(times >= 0)
		{
		if(times000 < 0){
			//当天: 显示时间
			temp = "今天" + doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate);
			return temp;
		}
		else if(times000>=0 && times000 < DAY_MILLIS_SECOND){
			//昨天
			temp = "昨天" + doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate);
			return temp;
		}
		else if(times000 >= DAY_MILLIS_SECOND && times000 <= TWO_DAY_MILLIS_SECOND + 500){
			//前天
			temp = "前天" + doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate);
			return temp;
		}
		}
		else
		{
			// A future time gets 今天 only if it falls on the same calendar day as now. Otherwise it
			// falls through to the date form.
			if(times000 < 0)
			{
				if(isSameDay(now.getTimeInMillis(), time)==true)
				{
					//当天: 显示时间
					temp = "今天" + doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate);
					return temp;
				}
			}
		}
		//其他日期：显示月日，不是本年时加上年份
		int yearOfPubDate = date.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added for display.
		int monOfPubDate = date.get(Calendar.MONTH)+1;
		int dayOfPubDate = date.get(Calendar.DAY_OF_MONTH);
		int yearOfToday = now.get(Calendar.YEAR);
		// With another year, the result is like "2019年03月05日 16:45" with a space. In the current
		// year it is "03月05日16:45" with no space.
		if(yearOfToday != yearOfPubDate){
			//年已经不是本年，显示格式为：xxxx年xx月xx日 16:45
			temp = "" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日"+ " " +
			doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate);
			return temp;
		}
		
		temp = "" +doubleD(monOfPubDate) + "月"+ doubleD(dayOfPubDate) + "日" +
			doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate);
		return temp;
	}
	
	
	/**
	 * Classifies the same way as getDisplayTime(long, Calendar), but returns the date label and
	 * the HH:mm part as separate DisplayTime fields, with no space joined in.
	 */
	public static final DisplayTime getDisplayTimeEx(long time, Calendar now) {
		DisplayTime dt = new DisplayTime();
		long todaytime0 = now.getTimeInMillis() - now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
		- now.get(Calendar.MINUTE) * 60 * 1000
		- now.get(Calendar.SECOND)*1000;

		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);

		long times = now.getTimeInMillis() - time;
		long times000 = todaytime0 - time;
		int hourOfPubDate = date.get(Calendar.HOUR_OF_DAY);
		int minOfPubDate = date.get(Calendar.MINUTE);
		
		if(times >= 0)
		{
			if(times000 < 0){
				//当天: 显示时间
				dt.setYMD("今天");
				dt.setHMS(doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate));
				return dt;
			}
			else if(times000>=0 && times000 < DAY_MILLIS_SECOND){
				//昨天
				dt.setYMD("昨天");
				dt.setHMS(doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate)); 
				return dt;
			}
			else if(times000 >= DAY_MILLIS_SECOND && times000 < TWO_DAY_MILLIS_SECOND){
				//前天
				dt.setYMD("前天");
				dt.setHMS(doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate));
				return dt;
			}
		}
		else
		{
			if(times000 < 0)
			{
				if(isSameDay(now.getTimeInMillis(), time) == true)
				{
					//当天: 显示时间
					dt.setYMD("今天");
					dt.setHMS(doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate));
					return dt;
				}
			}
		}
		//其他日期：显示月日，不是本年时加上年份
		int yearOfPubDate = date.get(Calendar.YEAR);
		int monOfPubDate = date.get(Calendar.MONTH)+1;
		int dayOfPubDate = date.get(Calendar.DAY_OF_MONTH);
		int yearOfToday = now.get(Calendar.YEAR);
		if(yearOfToday != yearOfPubDate){
			//年已经不是本年，显示格式为：xxxx年xx月xx日 16:45
			dt.setYMD("" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日");
			dt.setHMS(doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate));
		}else{
			dt.setYMD("" +doubleD(monOfPubDate) + "月"+ doubleD(dayOfPubDate) + "日");
			dt.setHMS(doubleD(hourOfPubDate) + COLON + doubleD(minOfPubDate));
		}
		
		return dt;
	}

	/**
	 * 根据时间戳求观察时间的小时偏移
	 */
	public static long getHourOffset(Date d) {
		// Elapsed whole seconds are taken modulo a day, so only the hours past whole days are
		// counted. For example, 30 h ago gives 108,000 % 86,400 = 21,600, which is 6. A future d
		// gives a negative or zero result, since Java's % keeps the sign.
		Date now = new Date();
		return ((now.getTime() - d.getTime()) / 1000) % DAY_SECOND / 3600;
	}
	
	/**
	 * d is in seconds. Returns the total elapsed whole hours, with no wrap at a day.
	 */
	public static long getHourOffset(int d) {
		Date dd = new Date(d*1000L);
		
		Date now = new Date();
		return ((now.getTime() - dd.getTime()) / 1000/ 3600);
	}

	/**
	 * 格式化时间
	 * 
	 * @param time
	 *            ：毫秒数
	 * @return String
	 */
	public static String getDateString(long time) {
		Date d = new Date(time);
		return sdf.format(d);
	}

	/**
	 * 格式化时间
	 * 
	 * @param time
	 *            ：毫秒数
	 * @return String
	 */
	public static String getDateStringWithoutSpace(long time) {
		Date d = new Date(time);
		return sdf2.format(d);
	}
	
	/**
	 * 格式化时间
	 * 
	 * @param time
	 *            ：毫秒数
	 * @return String
	 */
	public static String getBirthString(long time) {
		Date d = new Date(time);
		return birth.format(d);
	}
	
	

	/**
	 * 格式化时间，获得小时和分钟
	 */
	public static String getHHMM(long time) {
		Date d = new Date(time);
		return hhmm.format(d);
	}

	/**
	 * Compares year and day-of-year in the default time zone of Calendar.getInstance().
	 */
	public static boolean isSameDay(long time, long anotherTime) {
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(time);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(anotherTime);
		return current.get(Calendar.YEAR) == last.get(Calendar.YEAR)
				&& current.get(Calendar.DAY_OF_YEAR) == last
						.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Compares only the calendar year, in the default time zone.
	 */
	public static boolean isSameYear(long time, long anotherTime) {
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(time);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(anotherTime);
		return current.get(Calendar.YEAR) == last.get(Calendar.YEAR);
	}
	
	public static boolean isNowYear(long time){
		return isSameYear(time, System.currentTimeMillis());
	}
	
	public static String getYear(long time){
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(time);
		int year = current.get(Calendar.YEAR);
		return String.valueOf(year);
	}
	
	/**
	 * Holds a date label (mYMD) and a time label (mHMS) filled by getDisplayTimeEx.
	 */
	public static class DisplayTime
	{
		String mYMD;
		String mHMS;
		
		public DisplayTime(){}
		
		public DisplayTime(String YMD, String HMS){
			mYMD = YMD; mHMS = HMS;
		}
		
		/**
		 * The setters return the value just stored.
		 */
		public String setYMD(String YMD){
			return mYMD = YMD;
		}
		
		public String setHMS(String HMS){
			return mHMS = HMS;
		}
		
		public String getYMD(){
			return mYMD;
		}
		
		public String getHMS(){
			return mHMS;
		}
	}
	
	/**
	 * 将两个相近的时间转换为一个具有聚类特征的字符串
	 * @param Tmin 最早的时间
	 * @param Tmax 最晚的时间
	 */
	public static final String getClusterDisplayTime(long Tmin, long Tmax) {
		// The two arguments may come in either order. They are sorted so that timeBegin is not
		// after timeEnd.
		long timeBegin = 0;
		long timeEnd = 0;
		
		// 确定前后
		if(Tmin <= Tmax)
		{
			timeBegin = Tmin;
			timeEnd = Tmax;
		}
		else
		{
			timeBegin = Tmax;
			timeEnd = Tmin;
		}
		
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(timeBegin);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(timeEnd);

		Calendar now = Calendar.getInstance();
		// Midnight of today, computed as in getTodayTime0.
		long todaytime0 = now.getTimeInMillis() - now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
		- now.get(Calendar.MINUTE) * 60 * 1000
		- now.get(Calendar.SECOND)*1000;

		
		// 判断是否是同一天
		if(begin.get(Calendar.YEAR) == end.get(Calendar.YEAR) && begin.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR))
		{
			// 同一天
			long times_end_interval = now.getTimeInMillis() - timeEnd;
			// When both times fall on the same calendar day, one label built from the end time is
			// returned with no hour or minute: 今天, 昨天, 前天, or a date with a year prefix when the
			// year is not the current one.
			long time000_end_interval = todaytime0 - timeEnd;
			
			int hourOfPubDate = end.get(Calendar.HOUR_OF_DAY);
			int minOfPubDate = end.get(Calendar.MINUTE);
			
			// 发布时间不晚于当前时间
			if(times_end_interval >= 0)
			{
				if(time000_end_interval < 0){
					//当天: 显示时间
					return "今天";
				}
				else if(time000_end_interval>=0 && time000_end_interval < DAY_MILLIS_SECOND){
					//昨天
					return "昨天";
				}
				else if(time000_end_interval >= DAY_MILLIS_SECOND && time000_end_interval < TWO_DAY_MILLIS_SECOND){
					//前天
					return "前天";
				}
				
				//显示月日，不是本年时加上年份
				int yearOfPubDate = end.get(Calendar.YEAR);
				int monOfPubDate = end.get(Calendar.MONTH)+1;
				int dayOfPubDate = end.get(Calendar.DAY_OF_MONTH);
				int yearOfToday = now.get(Calendar.YEAR);
				if(yearOfToday != yearOfPubDate){
					return "" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
				}
				
				return "" +doubleD(monOfPubDate) + "月"+ doubleD(dayOfPubDate) + "日";
			}
			else
			{
				//显示月日，不是本年时加上年份
				int yearOfPubDate = end.get(Calendar.YEAR);
				int monOfPubDate = end.get(Calendar.MONTH)+1;
				int dayOfPubDate = end.get(Calendar.DAY_OF_MONTH);
				int yearOfToday = now.get(Calendar.YEAR);
				if(yearOfToday != yearOfPubDate){
					return "" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
				}
				
				return "" +doubleD(monOfPubDate) + "月"+ doubleD(dayOfPubDate) + "日";
			}
		}
		else
		{
			String strBegin="";
			String strEnd="";
			// This is set when the begin label is a date rather than a relative word. It then
			// forces the end label into the date branch below, so the range never mixes a date
			// with 今天 or 昨天.
			boolean bUseMonthDay = false;
			
			long times_begin_interval = now.getTimeInMillis() - timeBegin;
			long times000_begin_interval = todaytime0 - timeBegin;
			long times_end_interval = now.getTimeInMillis() - timeEnd;
			long time000_end_interval = todaytime0 - timeEnd;

			// Begin gets a relative word only if it is not in the future. Otherwise it gets a
			// month-day date, with the year added when it is not the current year.
			if(times_begin_interval >= 0)
			{
				int hourOfPubDate = begin.get(Calendar.HOUR_OF_DAY);
				int minOfPubDate = begin.get(Calendar.MINUTE);
				
				if(times000_begin_interval < 0){
					//当天: 显示时间
					strBegin = "今天";
				}
				else if(times000_begin_interval >= 0 && times000_begin_interval < DAY_MILLIS_SECOND){
					//昨天
					strBegin = "昨天";
				}
				else if(times000_begin_interval >= DAY_MILLIS_SECOND && times000_begin_interval < TWO_DAY_MILLIS_SECOND){
					//前天
					strBegin = "前天";
				}
				else
				{
					int yearOfPubDate = begin.get(Calendar.YEAR);
					int monOfPubDate = begin.get(Calendar.MONTH)+1;
					int dayOfPubDate = begin.get(Calendar.DAY_OF_MONTH);
					int yearOfToday = now.get(Calendar.YEAR);
					if(yearOfToday != yearOfPubDate){
						strBegin = "" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
					}
					else
						strBegin = "" +doubleD(monOfPubDate) + "月"+ doubleD(dayOfPubDate) + "日";
					
					bUseMonthDay = true;
				}
			}
			else
			{
				//显示月日，不是本年时加上年份
				int yearOfPubDate = begin.get(Calendar.YEAR);
				int monOfPubDate = begin.get(Calendar.MONTH)+1;
				int dayOfPubDate = begin.get(Calendar.DAY_OF_MONTH);
				int yearOfToday = now.get(Calendar.YEAR);
				if(yearOfToday != yearOfPubDate){
					strBegin = "" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
				}
				else
					strBegin = "" +doubleD(monOfPubDate) + "月"+ doubleD(dayOfPubDate) + "日";
				bUseMonthDay = true;
			}
			
			
			// Here begin is a relative word and end is not in the future, so end also gets a word,
			// giving for example "前天至今天".
			if(times_end_interval >= 0 && bUseMonthDay == false)
			{
				int hourOfPubDate = end.get(Calendar.HOUR_OF_DAY);
				int minOfPubDate = end.get(Calendar.MINUTE);
				
				if(time000_end_interval < 0){
					//到今天结束
					strEnd = "今天";
				}
				else if(time000_end_interval>=0 && time000_end_interval < DAY_MILLIS_SECOND){
					//昨天
					strEnd = "昨天";
				}
				else if(times000_begin_interval >= DAY_MILLIS_SECOND && times000_begin_interval < TWO_DAY_MILLIS_SECOND){
					//前天
					strEnd = "前天";
				}
				else
				{
					int yearOfPubDate = end.get(Calendar.YEAR);
					int monOfPubDate = end.get(Calendar.MONTH)+1;
					int dayOfPubDate = end.get(Calendar.DAY_OF_MONTH);
					int yearOfToday = now.get(Calendar.YEAR);
					// The year is written only where it differs from the current year and from
					// begin's. In the same month, begin's trailing 日 is cut and end shows only the
					// day, so 03月05日 and 03月09日 give "03月05至09日".
					if(yearOfToday != yearOfPubDate){
						if(end.get(Calendar.YEAR) == begin.get(Calendar.YEAR))
						{
							if(end.get(Calendar.MONTH) == begin.get(Calendar.MONTH)){
								strBegin = strBegin.substring(0,strBegin.length()-1);
								strEnd = "" + doubleD(dayOfPubDate) + "日";
							}
							else
								strEnd = "" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
						}
						else
							strEnd = "" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
					}
					else
					{
						if(end.get(Calendar.MONTH) == begin.get(Calendar.MONTH)){
							strBegin = strBegin.substring(0,strBegin.length()-1);
							strEnd = "" + doubleD(dayOfPubDate) + "日";
						}
						else
							strEnd = "" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
					}
				}
			}
			else
			{
				//显示月日，不是本年时加上年份
				int yearOfBeginDate = begin.get(Calendar.YEAR);
				int monOfBeginDate = begin.get(Calendar.MONTH)+1;
				int dayOfBeginDate = begin.get(Calendar.DAY_OF_MONTH);
				int yearOfToday = now.get(Calendar.YEAR);
				if(yearOfToday != yearOfBeginDate){
					strBegin = "" +yearOfBeginDate + "年" + doubleD(monOfBeginDate) + "月" + doubleD(dayOfBeginDate) + "日";
				}
				else{
					strBegin = "" +doubleD(monOfBeginDate) + "月"+ doubleD(dayOfBeginDate) + "日";
				}
				
				int yearOfPubDate = end.get(Calendar.YEAR);
				int monOfPubDate = end.get(Calendar.MONTH)+1;
				int dayOfPubDate = end.get(Calendar.DAY_OF_MONTH);
				// The same merge rules as above: the year is added to end only when it differs
				// from both the current year and begin's, and in the same month the range is
				// joined on days alone.
				if(yearOfToday != yearOfPubDate){
					if(end.get(Calendar.YEAR) == begin.get(Calendar.YEAR))
					{
						if(end.get(Calendar.MONTH) == begin.get(Calendar.MONTH)){
							strBegin = strBegin.substring(0,strBegin.length()-1);
							strEnd = "" + doubleD(dayOfPubDate) + "日";
						}
						else
							strEnd = "" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
					}
					else
						strEnd = "" +yearOfPubDate + "年" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
				}
				else
					{
						if(end.get(Calendar.MONTH) == begin.get(Calendar.MONTH)){
							strBegin = strBegin.substring(0,strBegin.length()-1);
							strEnd = "" + doubleD(dayOfPubDate) + "日";
						}
						else
							strEnd = "" + doubleD(monOfPubDate) + "月" + doubleD(dayOfPubDate) + "日";
					}
				}
			
			// The ranged form, such as "昨天至今天" or "03月05至09日".
			return strBegin + "至" + strEnd;
		}
		
	}
	
	/**
	 * 判断两个时间是否相差大于hour个小时
	 * @param time 毫秒数
	 * @param anotherTime 毫秒数
	 * @param hour 小时数
	 */
	public static final boolean isDifferenceThanHours(long time, long anotherTime, int hour){
		// Strictly greater and signed. With hour 2, the result is true only when time is more than
		// 7,200,000 ms after anotherTime.
		return time - anotherTime > 60*60*1000*hour;
	}
}
