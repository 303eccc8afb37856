package me.galrara.utils.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.ArrayList;

/**
 * A simple builder to build CharSequence applied with CharacterStyle
 * {@link android.text.style.CharacterStyle}
 */
public class CharacterStyleBuilder {

  private Context mContext;
  private StringBuilder mStringBuilder;
  private ArrayList<CharacterStyleInfo> mStyleInfoList;

  public CharacterStyleBuilder(Context context) {
    this.mContext = context;
  }

  /**
   * Append a string to the internal String builder
   * 
   * @param text the CharSequence to append
   * @return this builder, for chained calls
   */
  public CharacterStyleBuilder append(CharSequence text) {
    return append(null, text);
  }

  /**
   * Append a string to the internal String builder, with a specific
   * CharacterStyle
   * 
   * @param style the style to apply
   * @param text the CharSequence to append
   * @return this builder, for chained calls
   */
  public CharacterStyleBuilder append(CharacterStyle style, CharSequence text) {
    if (mStringBuilder == null) {
      mStringBuilder = new StringBuilder();
    }

    if (style != null) {
      CharacterStyleInfo info = new CharacterStyleInfo();
      // The span range is fixed from the current length at append time, so styles follow append
      // order. Appending "ab" and then a styled "cde" records start 2, end 5.
      info.start = mStringBuilder.length();
      // text must be non-null when a style is given, or length() throws.
      info.end = info.start + text.length();
      info.style = style;

      if (mStyleInfoList == null) {
        mStyleInfoList = new ArrayList<CharacterStyleBuilder.CharacterStyleInfo>();
      }

      mStyleInfoList.add(info);
    }

    // Unstyled text still moves later offsets forward.
    mStringBuilder.append(text);
    return this;
  }

  /**
   * Build the CharSequence, and returns
   * 
   * @return the generated CharSequence
   */
  public CharSequence build() {
    // With no styles, the internal StringBuilder itself is returned, so later appends change it.
    // It is null if nothing was ever appended.
    if (mStyleInfoList == null || mStyleInfoList.isEmpty()) {
      return mStringBuilder;
    }

    SpannableString spannableString = new SpannableString(mStringBuilder);

    for (CharacterStyleInfo info : mStyleInfoList) {
      // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the range out of the
      // style.
      spannableString.setSpan(info.style, info.start, info.end,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannableString;
  }

  private static class CharacterStyleInfo {
    int start;
    int end;
    CharacterStyle style;
  }
}
