/*
 * Builds implicit intents for dialing, SMS, email, picking an image and capturing a photo, and
 * launches the first three through startActivityIfMatched. That method asks the PackageManager for
 * matching activities and shows a toast instead of starting when none match. The image intents are
 * only returned, so the caller starts them.
 */
package me.galrara.utils.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;

import me.galrara.utils.ListUtils;
import me.galrara.utils.view.ToastUtils;

public class IntentUtils {

    //region Intent for dial

    public static Intent createDialIntent(Context context, String number) {
        // The number is appended as is, so 123 becomes tel:123; ACTION_DIAL opens the dialer
        // prefilled and places no call.
        Uri uri = Uri.parse("tel:" + number);
        return new Intent(Intent.ACTION_DIAL, uri);
    }

    /**
     * dial the given number
     * @param context 上下文
     * @param number 电话号码
     */
    public static void dial(Context context, String number) {
        startActivityIfMatched(context, createDialIntent(context, number));
    }

    //endregion

    //region Intent for Message Activity

    /** Starts the intent, or shows a prompt if no activity can handle it */
    public static void startActivityIfMatched(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        // MATCH_DEFAULT_ONLY limits the query to activities in the default category, the set an
        // implicit startActivity can resolve to.
        if (ListUtils.isEmpty(pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))) {
            ToastUtils.show(context, R.string.prompt_activity_intent_dismatch);
        } else {
            context.startActivity(intent);
        }
    }

    public static Intent createMessageIntent(Context context, String number, String msg) {
        // smsto: with ACTION_SENDTO targets messaging apps, and sms_body is the extra they read to
        // prefill the text.
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", msg);

        return  intent;
    }

    /**
     * 启动一个信息编辑界面
     * @param context 上下文
     * @param number 号码
     * @param msg 内容
     */
    public static void message(Context context, String number, String msg) {
        startActivityIfMatched(context, createMessageIntent(context, number, msg));
    }

    //endregion

    //region Intent for email

    public static Intent createMailIntent(Context context, String subject, String content,
                                          String to, String... cc) {
        ArrayList<String> toList = new ArrayList<>();
        // The primary recipient goes first, then every cc entry, so to=a with cc=b,c gives
        // EXTRA_EMAIL = [a, b, c]; a null or empty cc leaves [a].
        toList.add(to);

        if (cc != null && cc.length > 0) {
            for (String str : cc) {
                toList.add(str);
            }
        }

        String[] tos = toList.toArray(new String[toList.size()]);


        String titles = context.getString(R.string.email_write);
        final Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto: URI with ACTION_SENDTO limits matching to email apps; recipients travel
        // in EXTRA_EMAIL, not in the URI.
        mailIntent.setData(Uri.parse("mailto:"));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, content);

        return mailIntent;
    }


    public static void writeMail(Context context, String to, String... cc) {
        // Passes null subject and content, which are put as null extras.
        writeMail(context, null, null, to, cc);
    }


    public static void writeMail(Context context, String subject, String content,
                                 String to, String... cc) {

        Intent intent = createMailIntent(context, subject, content, to, cc);
        startActivityIfMatched(context, intent);
    }

    //endregion

    public static Intent createImagePickerIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        //
        // since requires Build.VERSION_CODES.KITKAT
        // to use EXTRA_MIME_TYPES filter of the gallery intent,
        // HERE we will do filtering
        //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "image/jpeg", "image/png"
            });
        }

        return intent;
    }

    public static Intent createImageCaptureIntent(Context context, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full photo to outputUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return intent;
    }

}
