/*
 * Formats a millisecond duration as MM:SS, or as H:MM:SS once it reaches an hour. Every call
 * reuses one Formatter that writes into one StringBuilder, and the nested factory hands out that
 * single instance.
 */
package me.galrara.media;

import java.util.Formatter;
import java.util.Locale;

/**
 * 时间格式化。
 * 
 * 格式为00:00或0:00:00。
 */
public class MediaDurationBuilder {
    
    public static class MediaDurationBuilderFactory {
        
        private static volatile MediaDurationBuilder sBuilder;

        public synchronized static MediaDurationBuilder getInstance() {
            if (sBuilder == null) {
                sBuilder = new MediaDurationBuilder();
            }
            return sBuilder;
        }
    }

    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    private MediaDurationBuilder() {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }


    public String stringForTime(long time) {
        // The sub-second remainder is dropped. For example, 3,725,900 ms gives 3725 s, which
        // splits into 1 h, 2 min and 5 s and formats as 1:02:05; 59,999 ms gives 00:59.
        long totalSeconds = time / 1000;
        
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        
        // The Formatter appends to mFormatBuilder, so the buffer is cleared first to keep earlier
        // results out of the returned string.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

}
