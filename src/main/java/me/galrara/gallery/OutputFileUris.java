package me.galrara.gallery;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import me.galrara.utils.app.ResourceUtils;
import me.galrara.utils.text.DateFormats;

class OutputFileUris {

    private static File sTargetDir;

    public static Uri fromType(Context context, String prefix, String extension) {
        // Normalizes the extension: "jpg" becomes ".jpg" and ".jpg" stays as it is.
        if (!extension.startsWith(".")) {
            extension = '.' + extension;
        }
        long timeMillis = System.currentTimeMillis();
        // The pattern is applied to the shared `DateFormats` right before formatting; millisecond
        // precision keeps names distinct for captures in different milliseconds.
        DateFormats.applyDateFormatPattern("yyyyMMdd_HHmmss_SSS");
        String fileName = DateFormats.format(timeMillis) + extension;
        // Prefix "IMG_" with "jpg" gives "IMG_<yyyyMMdd_HHmmss_SSS>.jpg"; a null or empty prefix
        // is left off.
        if (!TextUtils.isEmpty(prefix)) {
            fileName = prefix + fileName;
        }
        File targetFile = new File(getTargetDir(context), fileName);
        return Uri.fromFile(targetFile);
    }

    private static File getTargetDir(Context context) {
        // The subdirectory name comes from a string resource looked up by name; if it is not found
        // (id 0), DCIM itself is used.
        if (sTargetDir == null) {
            File dcimDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            int resId = ResourceUtils.getStringResource(context, "app_name_en_short");
            if (resId > 0) {
                sTargetDir = new File(dcimDir, context.getString(resId));
            } else {
                sTargetDir = dcimDir;
            }
        }
        // Checked on every call, so a directory deleted after caching is made again.
        if (!sTargetDir.exists()) {
            sTargetDir.mkdirs();
        }
        return sTargetDir;
    }

}
