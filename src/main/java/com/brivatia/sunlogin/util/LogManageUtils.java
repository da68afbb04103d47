package com.brivatia.sunlogin.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivatia.sunlogin.service.R;

/**
 * Hands log text (or other text) to the clipboard or to a mail app.
 */
public class LogManageUtils {

    private static final String TAG = "LogManageUtils";

    private LogManageUtils() {
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void CopyClip(String text, Context context) {
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * Opens a mail app with the text as the body; only logs when no mail app exists.
     */
    public static void SendEmail(String text, Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        String subject = context.getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        Intent chooser = Intent.createChooser(intent, subject);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            LogUtil.i(TAG, "SendEmail no mail app: " + e.getMessage());
        }
    }
}
