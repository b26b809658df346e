/*
 * Static helpers that turn epoch milliseconds into text and back, in the device's default time
 * zone. formatTime underlies formatRelativeDay, which convertDateFormat also uses after parsing;
 * formatSmartTime picks HH:mm, MM-dd or yy-MM-dd by testing the instant against getTodayRange and
 * getMonthRange. Each call builds its own SimpleDateFormat and the only static fields are constant
 * patterns, so no call order is needed.
 */
package com.weldania.smsdk.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 *
 * 常用时间在 milliseconds 单位等表,不推荐直接在代码中使用.
 * 如果一定需要使用,请写成 24*DateTimeUtil.MILLIS_PER_HOUR .
 */
public class DateTimeUtil {
    /**
     * Month and year are fixed at 30 and 365 days, so these are approximations; MILLIS_PER_YEAR is
     * 31,536,000,000 and ignores leap years.
     */
    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    public static final long MILLIS_PER_MONTH = 30 * MILLIS_PER_DAY;
    public static final long MILLIS_PER_YEAR = 365 * MILLIS_PER_DAY;


    private static final String  TAG = "DateTimeUtil";

    /**
     * 用于记录本天的小时/分钟时间格式,如:12:12 22:33
     */
    private static String hourMinuteFormat = "HH:mm";
    /**
     * 用于记录本年的月-日时间格式,如:05-01 08-07
     */
    private static String monthDayFormat = "MM-dd";
    /**
     * 用于记录往年的年-月-日时间格式,如:13-09-08 04-04-24
     */
    private static String yearMonthDayFormat = "yy-MM-dd";

    /**
     * 将timeInMillis按指定格式转换成时间字符串.
     *
     * @param timeInMillis 时间毫秒数.
     * @param format 需要转换的格式.
     * @return 格式化后的时间, format为空时使用 yyyy-MM-dd_HH-mm-ss-SSS 格式.
     */
    public static String formatTime(long timeInMillis, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd_HH-mm-ss-SSS";
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeInMillis);

        // The Locale fixes the language of text fields such as month names; a new formatter per
        // call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        return formatter.format(mCalendar.getTime());
    }

    /**
     * 将timeInMillis换成天字符格式日期,
     * 如: 前天  昨天  今天  明天  后天，如果超过就按format返回, format为空时为 yyyy-MM-dd
     *
     * @param timeInMillis 时间毫秒数.
     * @param format 超过前后2天后的format
     * @return
     */
    public static String formatRelativeDay(long timeInMillis, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd";
        }
        String result = null;
        Calendar calToday = Calendar.getInstance();
        Calendar calTimeInMillis = Calendar.getInstance();
        calTimeInMillis.setTimeInMillis(timeInMillis);

        // This counts calendar days between the two dates: a time on yesterday's date gives -1
        // ("昨天") whatever the hour.
        int days =  (int) Math.round((startOfDay(timeInMillis) - startOfDay(calToday.getTimeInMillis())) / (double) MILLIS_PER_DAY);

        // Only offsets from -2 to 2 get a label; anything else falls to format. Rounding the
        // division keeps a 23- or 25-hour day across a daylight-saving change at one day, e.g.
        // 23/24 ≈ 0.96 rounds to 1.
        if (days == -2) {
            result = "前天";
        } else if (days == -1) {
            result = "昨天";
        } else if (days == 0) {
            result = "今天";
        } else if (days == 1) {
            result = "明天";
        } else if (days == 2) {
            result = "后天";
        } else {
            result = formatTime(timeInMillis, format);
        }
        return result;
    }

    /**
     * Local midnight of the same calendar date, so two instants on one date give equal values.
     */
    private static long startOfDay(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 获取指定日期的毫秒数
     *
     * @param timeString 时间字串 eg:2006-10-10 10:10:52
     * @return 格式错误时，返回系统当前时间的毫秒数。
     */
    public static long parseTime(String timeString, String format) {
        // Strict parsing rejects out-of-range fields such as month 13 in "2006-13-01 00:00:00".
        // Any parse failure returns the current time instead of an error value, so callers cannot
        // tell a bad string from now; parse(String) may stop before the end, so text trailing a
        // valid date is accepted.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        dateFormat.setLenient(false);
        Date timeDate = null; // 达到的目标时间

        try {
            timeDate = dateFormat.parse(timeString);// 日起转换

        } catch (ParseException e) {
            LogUtils.e(e.toString());
            return System.currentTimeMillis();
        }

        return timeDate.getTime();
    }

    /**
     * 根据计转换后的时间
     *
     * @param timeStr 时间字串
     * @param oldFormat 以前的格式
     * @param newFormat 转换后的格式
     * @return 转换后的时间
     */
    public static String convertDateFormat(String timeStr, String oldFormat, String newFormat) {
        // 达到的目标时间
        Date timeDate = null;
        // The result goes through formatRelativeDay, so a date within two days of today comes back
        // as a label such as 今天 and newFormat applies only beyond that; a parse failure returns
        // null.
        SimpleDateFormat format = new SimpleDateFormat(oldFormat, Locale.CHINA);
        format.setLenient(false);

        try {
            // 根据旧日起转换
            timeDate = format.parse(timeStr);

        } catch (ParseException e) {
            LogUtils.e(e.toString());
            return null;
        }

        // 根据新日起转换
        long alarmTimeInMillis = timeDate.getTime();
        return formatRelativeDay(alarmTimeInMillis, newFormat);
    }

    /**
     * 判断日期格式
     *
     * @param timeStr 时间字串
     * @param format 时间格式
     * @return 是否合法
     */
    public static boolean isValidDate(String timeStr, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        formatter.setLenient(false);
        // A null timeStr throws inside the try and so yields false.
        try {
            // The whole string must match the format, so text trailing a valid date gives false.
            ParsePosition pos = new ParsePosition(0);
            Date date = formatter.parse(timeStr, pos);
            return date != null && pos.getIndex() == timeStr.length();

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 比较时间大小
     *
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @return endTime晚于startTime返回1，相等返回0，早于返回-1
     */
    public static int compareTimeOfDay(String startTime, String endTime) {
        // Only hours and minutes are compared, numerically: "9:5" equals "09:05", and "10:00:30"
        // equals "10:00" because parts after the second are ignored. A non-numeric part throws
        // NumberFormatException; the -2 start value is always replaced because the three hour
        // cases cover every pair.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime) || !startTime.contains(":") || !endTime.contains(":")) {
            throw new IllegalArgumentException("起始时间和结束时间不能为空或格式不正\ufffd?");
        }
        String[] sStime = startTime.split(":");
        String[] setime = endTime.split(":");
        int sh = Integer.parseInt(sStime[0]);
        int sm = Integer.parseInt(sStime[1]);

        int sh1 = Integer.parseInt(setime[0]);
        int sm1 = Integer.parseInt(setime[1]);
        int flag = -2;// e<s:-1 e=s:0 e>s:1

        if (sh > sh1) {
            flag = -1;
        }
        if (sh == sh1) {
            if (sm > sm1) {
                flag = -1;
            }
            if (sm == sm1) {
                flag = 0;
            }
            if (sm < sm1) {
                flag = 1;
            }
        }
        if (sh < sh1) {
            flag = 1;
        }
        return flag;
    }

    /**
     * @param time
     * @return 方法作用：    获取距离现在的时间刻度
     */
    public static String getTimeAgo(long time) {
        //计算当前时间和指定时间差，相差毫秒
        long timeDiff = (new Date().getTime()) - time;
        // Each band's limit is inclusive and division truncates: 90 minutes (5,400,000 ms) passes
        // the hour limit and reports 1 in the hours band. A future time gives a negative diff and
        // lands in the first band.
        if (timeDiff <= 1000) {//1s
            return "刚刚";
        } else if (timeDiff <= 60 * 1000) {//1min
            return timeDiff / 1000 + " 秒前";
        } else if (timeDiff <= 60 * 60 * 1000) {//1hour
            return timeDiff / (60 * 1000) + " 分钟\ufffd?";
        } else if (timeDiff <= 60 * 60 * 24 * 1000) {//24hour
            return timeDiff / (60 * 60 * 1000) + " 小时\ufffd?";
        } else if (timeDiff <= 60 * 60 * 24 * 30 * 1000L) {//30days
            // The L suffix on the 30-day bound above is needed because 2,592,000,000 ms exceeds
            // the int range; months count as 30 days and years as 365.
            return timeDiff / (60 * 60 * 24 * 1000) + " 天前";
        } else if (timeDiff <= 60 * 60 * 24 * 365 * 1000L) {//1year
            return timeDiff / (60 * 60 * 24 * 30 * 1000L) + " 个月\ufffd?";
        } else if (timeDiff > 60 * 60 * 24 * 365 * 1000L) {//1year
            return timeDiff / (60 * 60 * 24 * 365 * 1000L) + " 年前";
        }
        return "";
    }

    /**
     * 将时间更具现在得时间智能显示: <br/>
     * 1. 今天,显示 发布时间 <br/>
     * 2. 今年, 显示 月-日  <br/>
     * 3. 以前, 显示 年-月-日  <br/>
     *
     * @param timeInMillis 时间毫秒
     * @return 智能时间串 如 15:24  05-27  10-07-24
     */
    public static String formatSmartTime(long timeInMillis) {

        // 定义最终返回的结果字符串. 
        String resultString = null;
        // getMonthRange's bounds span the current calendar year. Within today, anything at most a
        // minute old shows 刚刚, including a future instant, since timeSpace is then negative; the
        // formatters here use the default locale.
        SimpleDateFormat format = null;

        // 取发布时间和现在时间的时间戳. 
        long todayInMillis = new Date().getTime();
        long timeSpace = todayInMillis - timeInMillis;

        long[] todayTimeSpace = getTodayRange();
        long[] yearTimeSpace = getMonthRange();

        if ((timeInMillis >= yearTimeSpace[0]) && (timeInMillis <= yearTimeSpace[1])) { // 同一年. 
            if ((timeInMillis >= todayTimeSpace[0]) && (timeInMillis <= todayTimeSpace[1])) { // 在同一天内. 
                // 如果在一分钟以内. 取值为"刚刚".  
                if (timeSpace <= DateTimeUtil.MILLIS_PER_MINUTE) {
                    resultString = "刚刚";

                    // 否则取具体的 "HH:mm", 24小时制. 
                } else {
                    format = new SimpleDateFormat(hourMinuteFormat);
                    resultString = format.format(timeInMillis);
                }

            } else { // "不是同一天: 显示  月-日"
                format = new SimpleDateFormat(monthDayFormat);
                resultString = format.format(timeInMillis);
            }

        } else { // "不同一年: 显示 年-月-日"
            format = new SimpleDateFormat(yearMonthDayFormat);
            resultString = format.format(timeInMillis);
        }

        return resultString;
    }


    /**
     * 计算两个时间相差的天数,差值不大于0时返回0.
     *
     * @param nextDayInMillis 循环日期 毫秒时间
     * @param nowDayInMillis  当日0时0分0秒 毫秒
     * @return 天数
     */
    public static int daysBetween(long nextDayInMillis, long nowDayInMillis) {
        // Partial days are truncated: a difference of 1.9 days gives 1.
        long cycle = nextDayInMillis - nowDayInMillis;
        if (cycle <= 0) {
            return 0;
        }
        return (int) (cycle / MILLIS_PER_DAY);
    }

    /**
     * 获取指定日期的毫秒数.
     *
     * @param timeString 时间字串 eg:2006-10-10 10:10:52
     * @param format     时间格式
     * @return 格式错误时，返回系统当前时间的毫秒数。
     */
    public static long parseTimeOrNow(String timeString, String format) {
        // Unlike parseTime the formatter stays lenient, so out-of-range fields roll over: month 13
        // of 2006 becomes January 2007. Failures likewise return the current time.
        Date timeDate; // 达到的目标时间

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        try {
            timeDate = dateFormat.parse(timeString);// 日起转换

        } catch (ParseException e) {
            LogUtils.e(e.toString());
            return System.currentTimeMillis();
        }
        return timeDate.getTime();
    }

    /**
     * 取当天的时间区间 首尾两个时间戳.
     *
     * @return long [] 数组,数组[0] == 当天开始时间戳. 数组[1] == 结束时间戳
     */
    public static long[] getTodayRange() {
        // [0] is local midnight today and [1] is 23:59:59.999 of the same date; formatSmartTime
        // tests both ends inclusively.
        long[] todayTimeSpace = new long[2];
        Calendar todayCal = Calendar.getInstance();
        // 取当天的0时0分0秒0毫秒.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        todayTimeSpace[0] = todayCal.getTimeInMillis();

        // 取当天的23时59分59秒999毫秒.
        todayCal.set(Calendar.HOUR_OF_DAY, 23);
        todayCal.set(Calendar.MINUTE, 59);
        todayCal.set(Calendar.SECOND, 59);
        todayCal.set(Calendar.MILLISECOND, 999);
        todayTimeSpace[1] = todayCal.getTimeInMillis();
        return todayTimeSpace;
    }

    /**
     * 取当年的时间区间 首尾两个时间戳.
     *
     * @return long [] 数组,数组[0] == 当年开始时间戳. 数组[1] == 结束时间戳
     */
    public static long[] getMonthRange() {
        // The range runs from 1 January 00:00:00.000 to 31 December 23:59:59.999 of the current
        // year; the month and day set last decide the end date.
        long[] monthTimeSpace = new long[2];
        Calendar todayCal = Calendar.getInstance();
        // 取当年1月1日0时0分0秒0毫秒.
        todayCal.set(Calendar.MONTH, 0);
        todayCal.set(Calendar.DAY_OF_MONTH, 1);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        monthTimeSpace[0] = todayCal.getTimeInMillis();

        // 取当年最后一天的23时59分59秒999毫秒.
        todayCal.set(Calendar.DAY_OF_YEAR, 364);
        todayCal.set(Calendar.MONTH, 11);
        todayCal.set(Calendar.DAY_OF_MONTH, 31);
        todayCal.set(Calendar.HOUR_OF_DAY, 23);
        todayCal.set(Calendar.MINUTE, 59);
        todayCal.set(Calendar.SECOND, 59);
        todayCal.set(Calendar.MILLISECOND, 999);
        monthTimeSpace[1] = todayCal.getTimeInMillis();
        return monthTimeSpace;
    }
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTime(){
        // The pattern ends with a space, which also ends the returned text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        Date   curDate   =   new   Date();
        String   str   =   sdf.format(curDate);
       return str;
    }
}
