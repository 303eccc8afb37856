/*
 * Keeps one SimpleDateFormat per thread, created lazily with the pattern yyyy-MM-dd HH:mm and the
 * default locale. Every format method and getDateFormat go through internalGetDateFormat.
 * applyDateFormatPattern changes only the calling thread's instance, and the new pattern stays in
 * effect for later calls on that thread.
 */
package me.galrara.utils.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 给你的程序加上更多的日期面孔
 */
public class DateFormats {

  public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
  public static final String DEFAULT_DATETIME_FORMAT_2 = "yyyy/MM/dd HH:mm";
  

  public static final String DEFAULT_TIME_FORMAT = "HH:mm";

  public static final String DEFAULT_DATE_FORMAT_2 = "yyyy/MM/dd";
  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

  private static ThreadLocal<DateFormat> sDateFormat;

  public static void applyDateFormatPattern(String pattern) {
    internalGetDateFormat().applyPattern(pattern);
  }

  /**
   * synchronized keeps two threads from each creating their own ThreadLocal on first use.
   */
  private static synchronized SimpleDateFormat internalGetDateFormat() {
    if (sDateFormat == null) {
      sDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
          return new SimpleDateFormat(DEFAULT_DATETIME_FORMAT,
              Locale.getDefault());
        }
      };
    }

    // The cast holds because initialValue always creates a SimpleDateFormat.
    return (SimpleDateFormat) sDateFormat.get();
  }

  public static String format(Date date) {
    return internalGetDateFormat().format(date);
  }

  /**
   * time is milliseconds since the epoch, as Date expects.
   */
  public static String format(long time) {
    return format(new Date(time));
  }

  public static DateFormat getDateFormat() {
    return internalGetDateFormat();
  }
}
