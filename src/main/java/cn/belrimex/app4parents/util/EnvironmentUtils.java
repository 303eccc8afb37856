/*
 * Resolves app storage folders: a per-server folder under the internal files directory, named by
 * the MD5 of the base URL; a per-user folder inside it; and a per-student, per-day cache folder.
 */
package cn.belrimex.app4parents.util;

import android.content.Context;
import android.text.TextUtils;

import cn.belrimex.app4parents.AppEnvironment;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.account.DefaultUserUtils;
import cn.belrimex.app4parents.manager.ServerProvider;

import java.io.File;
import java.util.Date;

import me.galrara.utils.security.MessageDigestUtils;
import me.galrara.utils.text.DateFormats;

public class EnvironmentUtils {
    public static File getPublicDirectory(Context context) {
        ServerProvider provider = ServerProvider.getDefault(context);
        return getPublicDirectory(context, provider.getDefaultBaseUrl());
    }

    /**
     * Hashing keeps URL characters out of the path and gives each server its own folder; an empty
     * or null URL yields null.
     */
    public static File getPublicDirectory(Context context, String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        String folderName = MessageDigestUtils.md5(baseUrl);
        return new File(context.getFilesDir(), folderName);
    }

    public static File getPrivateDirectory(Context context) {
        String userId = Accounts.getDefaultUserId(context);
        return new File(getPublicDirectory(context), userId);
    }

    public static File getDldLocationDir(Context context, Date date) {
        String currentStudentId = DefaultUserUtils.getWatchingStudentId(context);
        // The pattern is set on state shared through DateFormats before formatting, so these two
        // calls must stay in this order; the result is eight digits, year then month then day.
        DateFormats.applyDateFormatPattern("yyyyMMdd");
        String dateString = DateFormats.format(date);
        // For example, student "s1" gives "s1/" followed by the eight date digits.
        String relativeLocation = currentStudentId + File.separator + dateString;
        return AppEnvironment.getCacheDirectory(context, relativeLocation, true);
    }
}
