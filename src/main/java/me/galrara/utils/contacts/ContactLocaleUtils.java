package me.galrara.utils.contacts;

import android.icu.text.Transliterator;
import android.os.Build;
import android.provider.ContactsContract;

/**
 * Sort keys for contact names: names in Chinese style sort by their pinyin, so "张三" gets the key
 * "ZHANG 张 SAN 三"; names of other styles are their own key.
 */
public class ContactLocaleUtils {

    private static ContactLocaleUtils sInstance;

    private Transliterator mHanToLatin;

    public static synchronized ContactLocaleUtils getIntance() {
        if (sInstance == null) {
            sInstance = new ContactLocaleUtils();
        }
        return sInstance;
    }

    /**
     * @param nameStyle one of ContactsContract.FullNameStyle
     */
    public String getSortKey(String name, int nameStyle) {
        // Han to Latin transliteration is public from Android 10 on; before that the name is
        // kept as is.
        if (nameStyle != ContactsContract.FullNameStyle.CHINESE
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return name;
        }
        if (mHanToLatin == null) {
            mHanToLatin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
        }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < name.length(); ) {
            int codePoint = name.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            i += character.length();
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                // Each character follows its pinyin, so equal readings still sort by character.
                key.append(' ').append(mHanToLatin.transliterate(character))
                        .append(' ').append(character).append(' ');
            } else {
                key.append(character);
            }
        }
        return key.toString().trim().replaceAll("\\s+", " ");
    }
}
