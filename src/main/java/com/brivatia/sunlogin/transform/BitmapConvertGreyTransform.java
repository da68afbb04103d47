package com.brivatia.sunlogin.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 将bitmap转成灰度，黑白显示的图片
 */
public class BitmapConvertGreyTransform extends BitmapTransformation {

    private static final int VERSION = 1;
    private static final String ID = "com.brivatia.sunlogin.transform.BitmapConvertGreyTransform." + VERSION;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), toTransform.getConfig() != null
                ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        //设置颜色变换效果
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        //利用带有颜色变化的画笔将原图重新绘制到空白的Bitmap对象上
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapConvertGreyTransform;
    }

    @Override
    public int hashCode() {
        return -1456535239;
    }

    @Override
    public String toString() {
        return "BitmapConvertGreyTransform()";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
