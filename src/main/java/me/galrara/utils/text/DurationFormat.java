/*
 * Splits a millisecond duration into days, hours, minutes, seconds and milliseconds, and joins
 * each part as rendered by its own String.format pattern. A part is written when it is nonzero or
 * its always-format flag is set, and only if its pattern is non-empty. Patterns come from the
 * newInstance overloads or the setters. The flags live as bits in mFormatFlags.
 */
package me.galrara.utils.text;

import android.text.TextUtils;

/**
 * 
 * 各种愚蠢的格式化方法！
 */

public class DurationFormat {

  public static final long SECOND = 1000;
  public static final long MINUTE = 60 * SECOND;
  public static final long HOUR = 60 * MINUTE;
  public static final long DAY = 24 * HOUR;

  /**
   * Each flag is a distinct bit, so several can be combined in mFormatFlags.
   */
  public static final int ALWAYS_FORMAT_DAY = 1 << 0;
  public static final int ALWAYS_FORMAT_HOUR = 1 << 1;
  public static final int ALWAYS_FORMAT_MINUTE = 1 << 2;
  public static final int ALWAYS_FORMAT_SECOND = 1 << 3;
  public static final int ALWAYS_FORMAT_MILLISEC = 1 << 4;

  private static final int ALWAYS_FORMAT_MASK = ALWAYS_FORMAT_DAY
      | ALWAYS_FORMAT_HOUR | ALWAYS_FORMAT_MINUTE | ALWAYS_FORMAT_SECOND
      | ALWAYS_FORMAT_MILLISEC;

  private String mDayFormat;
  private String mHourFormat;
  private String mMinuteFormat;
  private String mSecondFormat;
  private String mMilliSecondFormat;

  private int mFormatFlags;

  /**
   * Day and millisecond patterns stay null, so format never writes those parts.
   */
  public static DurationFormat newInstance(String hourFormat,
      String minuteFormat, String secondFormat) {
    return newInstance(hourFormat, minuteFormat, secondFormat, null);
  }

  public static DurationFormat newInstance(String hourFormat,
      String minuteFormat, String secondFormat, String milliSecondFormat) {
    return newInstance(null, hourFormat, minuteFormat, secondFormat,
        milliSecondFormat);
  }

  public static DurationFormat newInstance(String dayFormat,
      String hourFormat, String minuteFormat, String secondFormat,
      String milliSecondFormat) {
    DurationFormat durationFormat = new DurationFormat();
    durationFormat.mDayFormat = dayFormat;
    durationFormat.mHourFormat = hourFormat;
    durationFormat.mMinuteFormat = minuteFormat;
    durationFormat.mSecondFormat = secondFormat;
    durationFormat.mMilliSecondFormat = milliSecondFormat;

    return durationFormat;
  }

  public void setDayFormat(String dayFormat) {
    this.mDayFormat = dayFormat;
  }

  public void setHourFormat(String hourFormat) {
    this.mHourFormat = hourFormat;
  }

  public void setMinuteFormat(String minuteFormat) {
    this.mMinuteFormat = minuteFormat;
  }

  public void setSecondFormat(String secondFormat) {
    this.mSecondFormat = secondFormat;
  }

  public void setMilliSecondFormat(String milliSecondFormat) {
    this.mMilliSecondFormat = milliSecondFormat;
  }

  public void setWillAlwaysFormatDay(boolean value) {
    setWillAlwaysFormatWhat(ALWAYS_FORMAT_DAY, value);
  }

  /**
   * Sets the bit when value is true and clears only that bit otherwise, leaving the other flags as
   * they were.
   */
  private void setWillAlwaysFormatWhat(int what, boolean value) {
    if (value) {
      mFormatFlags |= what;
    } else {
      mFormatFlags &= ~what;
    }
  }

  public void setWillAlwaysFormatHour(boolean value) {
    setWillAlwaysFormatWhat(ALWAYS_FORMAT_HOUR, value);
  }

  public void setWillAlwaysFormatMinute(boolean value) {
    setWillAlwaysFormatWhat(ALWAYS_FORMAT_MINUTE, value);
  }

  public void setWillAlwaysFormatSecond(boolean value) {
    setWillAlwaysFormatWhat(ALWAYS_FORMAT_SECOND, value);
  }

  public void setWillAlwaysFormatMillisec(boolean value) {
    setWillAlwaysFormatWhat(ALWAYS_FORMAT_MILLISEC, value);
  }

  private boolean willAlwaysFormat(int what) {
    return (mFormatFlags & what) != 0;
  }

  public String format(long millis) {
    // Example: 90061001 ms gives 1 day (86400000), then 3661001 left over, giving 1 hour, 1
    // minute, 1 second and 1 ms. Hours come from millis % DAY, so when the day pattern is empty
    // those whole days are dropped, not folded into hours. A negative input gives negative parts,
    // which pass only through set flags.
    int day = (int) (millis / DAY);
    int hour = (int) (millis % DAY / HOUR);
    int minute = (int) (millis % HOUR / MINUTE);
    int second = (int) (millis % MINUTE / SECOND);
    int millisec = (int) (millis % SECOND);

    StringBuilder sb = new StringBuilder();

    if (willAlwaysFormat(ALWAYS_FORMAT_DAY) || day > 0) {
      if (!TextUtils.isEmpty(mDayFormat)) {
        // The pattern receives one int, e.g. "%d天" with day 1 gives "1天". A conversion that does
        // not fit an int throws IllegalFormatException.
        sb.append(String.format(mDayFormat, day));
      }
    }

    if (willAlwaysFormat(ALWAYS_FORMAT_HOUR) || hour > 0) {
      if (!TextUtils.isEmpty(mHourFormat)) {
        sb.append(String.format(mHourFormat, hour));
      }
    }

    if (willAlwaysFormat(ALWAYS_FORMAT_MINUTE) || minute > 0) {
      if (!TextUtils.isEmpty(mMinuteFormat)) {
        sb.append(String.format(mMinuteFormat, minute));
      }
    }

    if (willAlwaysFormat(ALWAYS_FORMAT_SECOND) || second > 0) {
      if (!TextUtils.isEmpty(mSecondFormat)) {
        sb.append(String.format(mSecondFormat, second));
      }
    }

    if (willAlwaysFormat(ALWAYS_FORMAT_MILLISEC) || millisec > 0) {
      if (!TextUtils.isEmpty(mMilliSecondFormat)) {
        sb.append(String.format(mMilliSecondFormat, millisec));
      }
    }

    // Returns an empty string when every part is zero and no flag or pattern applies.
    return sb.toString();
  }
}
