package me.galrara.utils.text;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import java.util.ArrayList;

/**
 * 字符串相关的操作：
 */
public class TextUtilsEx {

    public static final String EMPTY = "";
    public static final String NEW_LINE = "\n";

    /**
     * 是否有空字符串
     */
    public static boolean hasEmptyStrings(CharSequence... split) {
        // Passing no arguments at all, or a null array, counts as having an empty string.
        if (split == null || split.length == 0) {
            return true;
        }

        for (CharSequence s : split) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否都是空字符串
     */
    public static boolean areAllEmpty(CharSequence... split) {
        return areAllEmpty(false, split);
    }

    /**
     * 是否都是空字符串
     */
    public static boolean areAllEmpty(boolean trim, CharSequence... split) {
        // With no arguments, every string is vacuously empty, so the result is true.
        if (split == null || split.length == 0) {
            return true;
        }

        for (CharSequence s : split) {
            if (trim) {
                // With trim set, a whitespace-only string such as "  " counts as empty.
                if (!TextUtils.isEmpty(trim(s))) {
                    return false;
                }
            } else {
                if (!TextUtils.isEmpty(s)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 字符串比较
     *
     * @return {@code a} 大于 {@code b} 返回正数；小于 则返回 负数；相等 则返回 0
     */
    public static int compare(String a, String b) {
        // Null sorts before any non-null string, and two nulls are equal. For example,
        // compare(null, "a") is -1 and compare("a", null) is 1.
        return a != null ? (b != null ? a.compareTo(b) : 1) : (b != null ? -1 : 0);
    }

    /**
     * 字符串比较（忽略大小写）
     *
     * @return {@code a} 大于 {@code b} 返回正数；小于 则返回 负数；相等 则返回 0
     */
    public static int compareIgnoreCase(String a, String b) {
        return a != null ? (b != null ? a.compareToIgnoreCase(b) : 1) : (b != null ? -1 : 0);
    }

    /**
     * 字符串连接——从资源传入
     *
     * @param separator 分隔符
     * @param resId     资源
     * @return 若参数 {@code resId} 为 {@code null} 或空数组时， 返回 {@code null}
     */
    public static String concat(Context context, String separator,
                                @StringRes int... resId) {
        if (resId == null || resId.length == 0) {
            return null;
        }

        ArrayList<String> arr = new ArrayList<>();
        // Each id is resolved through getString before anything is joined, so an unknown id fails
        // here.
        for (@StringRes int i : resId) {
            arr.add(context.getString(i));
        }

        if (arr.isEmpty()) {
            return null;
        }

        return concat(separator, arr.toArray(new String[arr.size()]));
    }

    /**
     * 字符串连接——从资源传入，分隔符为空格
     *
     * @param resId 资源
     * @return 若参数 {@code resId} 为 {@code null} 或空数组时， 返回 {@code null}
     */
    public static String concatWithSpace(Context context, @StringRes int... resId) {
        return concat(context, " ", resId);
    }

    /**
     * 字符串连接——从资源传入，无分隔符
     *
     * @param resId 资源
     * @return 若参数 {@code resId} 为 {@code null} 或空数组时， 返回 {@code null}
     */
    public static String concatWithoutSeparator(Context context, @StringRes int... resId) {
        return concat(context, EMPTY, resId);
    }

    /**
     * 字符串连接（跳过空字符串）
     *
     * @param separator 分隔符
     * @param split     要用分隔符连接的字符串
     * @return 若参数 {@code split} 为 {@code null} 或空数组时， 返回 {@code null}
     */
    public static String concat(CharSequence separator, CharSequence... split) {
        return concat(separator, true, split);
    }

    /**
     * 字符串连接
     *
     * @param separator        分隔符
     * @param skipEmptyStrings 是否跳过空字符串
     * @param split            要用分隔符连接的字符串
     * @return 若参数 {@code split} 为 {@code null} 或空数组时， 返回 {@code null}
     */
    public static String concat(CharSequence separator, boolean skipEmptyStrings, CharSequence... split) {
        if (split == null || split.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (CharSequence s : split) {
            // Every kept element gets the separator in front, and the leading one is stripped
            // below. For example, ", " with "a", "", "b" builds ", a, b" when skipping empties and
            // returns "a, b".
            if (!skipEmptyStrings || !TextUtils.isEmpty(s)) {
                sb.append(separator).append(s);
            }
        }

        String concatStr = sb.toString();
        // If every element was skipped, the result is "" rather than null. An empty separator is
        // harmless here because substring(0) returns the whole string.
        return concatStr.startsWith(separator.toString()) ? concatStr.substring(separator.length())
                : concatStr;
    }

    /**
     * 字符串连接——分隔符为空格
     *
     * @param split 要用分隔符连接的字符串
     * @return 若参数 {@code split} 为 {@code null} 或空数组时， 返回 {@code null}
     */
    public static String concatWithSpace(CharSequence... split) {
        return concat(" ", split);
    }

    /**
     * 字符串连接——无分隔符
     *
     * @param split 要连接的字符串
     * @return 若参数 {@code split} 为 {@code null} 或空数组时， 返回 {@code null}
     */
    public static String concatWithoutSeparator(CharSequence... split) {
        // This goes through the skipping overload, so empty strings are dropped here too.
        return concat(EMPTY, split);
    }

    /**
     * 去除字符串两侧的空格，若原字符串为 {@code null} 时，则返回 {@code null}
     */
    public static String trim(CharSequence source) {
        if (source == null) {
            return null;
        }

        // String.trim removes every leading and trailing char up to U+0020, not only spaces.
        return source.toString().trim();
    }

    /**
     * 若 {@code source} 为空，则返回默认字符串 {@code def}；否则返回原字符串
     */
    public static String defaultIfEmpty(String source, String def) {
        // Both null and "" fall back to def.
        return TextUtils.isEmpty(source) ? def : source;
    }

    /**
     * 若 {@code source} 为空，则返回资源 {@code defId} 对应的字符串；否则返回原字符串
     */
    public static String defaultIfEmpty(Context context, String source, @StringRes int defId) {
        return TextUtils.isEmpty(source) ? context.getString(defId) : source;
    }
}
