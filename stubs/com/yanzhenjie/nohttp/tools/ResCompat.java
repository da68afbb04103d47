// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): resource helper that reads from the
// context NoHttp was initialized with.
package com.yanzhenjie.nohttp.tools;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.yanzhenjie.nohttp.NoHttp;

public class ResCompat {

    public static Drawable getDrawable(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return NoHttp.getContext().getResources().getDrawable(resId, NoHttp.getContext().getTheme());
        }
        return NoHttp.getContext().getResources().getDrawable(resId);
    }
}
