package jp.co.privivik.busnavi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands work to other apps: browser, dialer, mail and gallery.
 */
public class ExAppUseUtil {
    /** The request code of the gallery pick; the activity's onActivityResult checks it. */
    public static final int REQUEST_CODE_GALLERY = 33;

    public static Intent getOpenUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void openUrlIntent(Context context, String url) {
        startActivity(context, getOpenUrlIntent(url));
    }

    /**
     * Starts the intent; with no app to take it, nothing happens.
     */
    public static void startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasResolveInfo(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens the dialer with the number; the user places the call.
     */
    public static void callPhoneIntent(Context context, String tel) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /**
     * A mail to the feedback address, with the picture attached when there is one.
     */
    public static void mailSendIntent(Context context, String subject, String body, Uri attachment, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Const.MAIL_ADDRESS_NISHITETSU_FEEDBACK});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.setType(mimeType);
        } else {
            intent.setType("message/rfc822");
        }
        startActivity(context, Intent.createChooser(intent, subject));
    }

    /**
     * Lets the user pick a picture; the result comes back with REQUEST_CODE_GALLERY.
     */
    public static void getGalleryPathIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
