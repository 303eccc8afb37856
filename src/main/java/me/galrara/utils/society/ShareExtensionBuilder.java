/*
 * Builds an Android share Intent from a subject, a text and optional image URIs, each set through
 * chained setters. build chooses a multi-item image share when the URI list has entries and a
 * plain text share otherwise. Both variants put the text under EXTRA_TEXT and also under a
 * "Kdescription" extra.
 */
package me.galrara.utils.society;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 分享 Intent 生成构造器
 */
public class ShareExtensionBuilder {

  private Context mContext;
  private CharSequence mSubject;
  private CharSequence mText;
  private ArrayList<Uri> mImageUris;

  public ShareExtensionBuilder(Context context) {
    mContext = context;
  }

  public ShareExtensionBuilder setSubject(CharSequence subject) {
    mSubject = subject;
    return this;
  }

  public ShareExtensionBuilder setText(CharSequence text) {
    mText = text;
    return this;
  }

  /**
   * The list reference is kept, not copied, so later changes to the caller's list show up in
   * build.
   */
  public ShareExtensionBuilder setImageUris(ArrayList<Uri> imageUris) {
    mImageUris = imageUris;
    return this;
  }

  public Intent build() {
    // A null list and an empty list both fall through to the text-only share.
    return mImageUris != null && !mImageUris.isEmpty() ? buildCompoundText()
        : buildText();
  }

  private Intent buildCompoundText() {
    Intent shareIntent = new Intent();

    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, mText);
    shareIntent.putExtra("Kdescription", mText);
    shareIntent.putExtra(Intent.EXTRA_STREAM, mImageUris);
    shareIntent.setType("image/*");

    return shareIntent;
  }

  private Intent buildText() {
    Intent shareIntent = new Intent();

    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, mText);
    shareIntent.putExtra("Kdescription", mText);
    shareIntent.setType("text/*");

    return shareIntent;
  }
}
