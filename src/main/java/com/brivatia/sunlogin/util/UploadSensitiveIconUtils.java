/*
 * Uploads an installed app's icon and then updates that app's cloud record with the icon URL. On a
 * long-pool thread the icon drawable becomes a bitmap, is written to a file named after the
 * package and uploaded as a file; the "down" field of the JSON reply is set as the bean's icon and
 * the bean is sent as JSON. The two static counters give each upload and each update its own
 * message id, offset by 100 and 200.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivatia.nohttp.bean.UploadRequestBean;
import com.brivatia.nohttp.constant.RequestMethod;
import com.brivatia.nohttp.constant.UploadType;
import com.brivatia.nohttp.request.HttpRequestUtils;
import com.brivatia.nohttp.rxjava.DefaultErrorConsumer;
import com.brivatia.nohttp.rxjava.DefaultSuccessConsumer;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.AppInfoItem;
import com.brivatia.sunlogin.bean.CloudAppInfoBean;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;

import io.reactivex.Flowable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName：UploadSensitiveIconUtils
 * @Description：icon
 */
public class UploadSensitiveIconUtils {

    /**
     * Incremented inside the synchronized uploadImage, so concurrent uploads get distinct ids; the
     * request carries counter plus 100, e.g. the third upload sends 103.
     */
    private static int UPLOAD_MESSAGE_WHAT = 0;
    /**
     * Same scheme for updates with an offset of 200: the first update sends 201.
     */
    private static int UPDATE_MESSAGE_WHAT = 0;
    private static final String JPGFileSuffix = ".jpg";
    /**
     * Key read from the upload's JSON reply to get the icon's download URL.
     */
    private static final String DOWNLOAD_URL = "down";

    public static void uploadAppIcon(Context context, AppInfoItem appInfoItem, CloudAppInfoBean cloudAppInfoBean) {
        // Nothing is done without the permission PermissionUtils checks, since the icon must be
        // written to storage before it can be uploaded.
        if (!PermissionUtils.hasWRPermission(context)) {
            return;
        }
        ThreadPoolManager.getLongPool().execute(() -> {
            File file = null;
            // A null item, an empty package name or a missing icon makes the task end silently;
            // the package name becomes the file name.
            if (appInfoItem != null && !TextUtils.isEmpty(appInfoItem.getInstallPackage())
                    && appInfoItem.getIconDrawable() != null) {
                Drawable iconDrawable = appInfoItem.getIconDrawable();
                Bitmap bitmap;
                // A BitmapDrawable already holds a bitmap, which is reused; any other drawable is
                // rendered into a new bitmap first.
                if (iconDrawable instanceof BitmapDrawable) {
                    BitmapDrawable d = (BitmapDrawable) iconDrawable;
                    bitmap = d.getBitmap();
                    file = saveBitmapToFile(bitmap, appInfoItem.getInstallPackage());
                } else {
                    bitmap = drawableToBitmap(iconDrawable);
                    file = saveBitmapToFile(bitmap, appInfoItem.getInstallPackage());
                }
                // A null file means the bitmap was null, recycled or could not be written, and the
                // upload is skipped.
                if (file != null) {
                    // If the reply yields an empty URL, updateSensitiveAppInfo emits an empty
                    // string instead of sending an update, so the chain still completes.
                    uploadImage(file.getName(), file)
                            .map(s -> JSONUtils.parseJsonString(s, DOWNLOAD_URL))
                            .flatMap(s -> updateSensitiveAppInfo(s, cloudAppInfoBean))
                            .compose(Subscribe.switchSchedulers())
                            .subscribe(new DefaultSuccessConsumer(), new DefaultErrorConsumer());
                }
            }
        });
    }

    /**
     * 将图转化为位图
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // The intrinsic size becomes the bitmap size, e.g. a 96x96 icon gives a 96x96 bitmap; a
        // drawable without an intrinsic size reports -1, for which createBitmap throws.
        int width = drawable.getIntrinsicWidth();    // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Any drawable not fully opaque gets ARGB_8888 to keep its alpha; opaque ones use the
        // 16-bit RGB_565.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;         // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable内容画到画布中
        return bitmap;
    }

    /**
     * @param bitmap {@link Bitmap}
     * @param name   图片名称
     * @return 保存后的文件，失败时为null
     * @Title: saveBitmapToFile
     * @TODO 保存图片
     */
    private static File saveBitmapToFile(Bitmap bitmap, String name) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = null;
        // The target is the image storage path plus the package name and the suffix, e.g. package
        // com.example.app gives com.example.app.jpg there.
        String sdCard = StorageFactoryManager.getInstance().getStoragePath(StorageConstant.IMAGE_PATH);
        String imagePath = name + JPGFileSuffix;
        FileOutputStream out = null;
        try {
            file = new File(sdCard + File.separator + imagePath);
            // An existing file is deleted before the stream rewrites it; otherwise the storage
            // directory is created if absent.
            if (file.exists()) {
                boolean delete = file.delete();
            } else {
                File parentFile = new File(sdCard);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure, so the stream is also closed when compress or flush
            // throws.
            CloseUtils.closeQuietly(out);
        }
    }

    /**
     * @param appName   文件名
     * @param imagePath 图片文件
     * @return io.reactivex.Flowable<java.lang.String>
     * @Title: uploadImage
     * @TODO 上传文件
     */
    private static synchronized Flowable<String> uploadImage(String appName, File imagePath) {
        // The method is synchronized, so the increment and the id read below are atomic across
        // uploading threads.
        UPLOAD_MESSAGE_WHAT++;
        UploadRequestBean requestBean = new UploadRequestBean();
        requestBean.setUploadType(UploadType.FILE)
                .setFileName(appName)
                .setFile(imagePath)
                .setMessageWhat(UPLOAD_MESSAGE_WHAT + 100)
                .setRequestMethod(RequestMethod.POST)
                .setRequestUrl(Api.URL_UPLOAD_IMG + "?type=sl")
                .header("Authorization", RequestServiceUtils.getBasicAuthentication());
        return HttpRequestUtils.uploadRequest(requestBean);
    }

    private static synchronized Flowable<String> updateSensitiveAppInfo(String url, CloudAppInfoBean cloudAppInfoBean) {
        String empty = "";
        // A null or empty URL skips the update; otherwise the caller's bean is changed in place,
        // its icon set to the URL before it is serialized.
        if (!TextUtils.isEmpty(url)) {
            UPDATE_MESSAGE_WHAT++;
            cloudAppInfoBean.setIcon(url);
            return RequestServiceUtils.updateSensitiveApp(new Gson().toJson(cloudAppInfoBean), UPDATE_MESSAGE_WHAT + 200);
        }
        return Flowable.just(empty);
    }

}
