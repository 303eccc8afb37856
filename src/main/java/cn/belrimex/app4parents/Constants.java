/*
 * Shared sort-order, paging and timestamp constants. Order is a source-only annotation for the
 * three int order values: ascending 1, default 0 and descending -1.
 */
package cn.belrimex.app4parents;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {
    public static final int ORDER_ASCENDING = 1;
    public static final int ORDER_DEFAULT = 0;
    public static final int ORDER_DESCENDING = -1;
    public static final String OS_NAME = "Android";
    public static final int PAGE_COUNT = 16;
    public static final int PAGE_NONE = -1;
    public static final int PAGE_START = 0;
    public static final long TIMESTAMP_DEFAULT = 0;

    private Constants() {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Order {
    }
}
