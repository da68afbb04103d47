/*
 * Reads metadata from APK files on disk, launches and installs packages, and builds permission
 * summaries through the PackageManager. For APK files it reflects into the framework's hidden
 * PackageParser and AssetManager. getApplicationInfo(path) reads the PARSE_MUST_BE_APK flag,
 * parses the file through getPackageInfo, and pulls applicationInfo out of the resulting Package
 * object. getApkNameByApkfile and getDrawable pair that info with a Resources built by
 * getResources to resolve the label and icon resource ids. The reflective paths swallow their
 * failures, so callers see null rather than an exception. getPerssionList folds getPermissonInfo
 * results into one row per group and protection level.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 安装包工具类
 */
public class PackageUtils {
    /**
     * Settings action for an app's details screen, sent with a package: URI by
     * showInstalledAppDetails.
     */
    public static final String ACTION_APPLICATION_DETAILS_SETTINGS
            = "android.settings.APPLICATION_DETAILS_SETTINGS";
    /**
     * URI scheme combined with the package name in showInstalledAppDetails.
     */
    private static final String SCHEME = "package";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
     */
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

    /**
     * @discription 通过Apk路径获取Apk包信息
     */
    public static ApplicationInfo getApplicationInfo(String archiveFilePath) {
        ApplicationInfo appInfo = null;
        // Starts at 0, but it is passed on only after being read from the hidden field; if that
        // lookup throws, the catch leaves appInfo null and no parse is attempted.
        int PARSE_MUST_BE_APK = 0;
        try {
            // The field is static, so it is read with a null receiver.
            Class packageParser = Class.forName("android.content.pm.PackageParser");
            Field p = packageParser.getDeclaredField("PARSE_MUST_BE_APK");
            PARSE_MUST_BE_APK = p.getInt(null);
            appInfo = getApplicationInfo(archiveFilePath, PARSE_MUST_BE_APK);
        } catch (final Exception e) {
        }
        // Null when the parser class, the flag field or the parse itself is unavailable or fails.
        return appInfo;
    }

    /**
     * @discription 通过Apk路径及解析标志获取Apk包信息
     */
    public static ApplicationInfo getApplicationInfo(String archiveFilePath, int PARSE_MUST_BE_APK) {
        ApplicationInfo appInfo = null;
        // Null here means the reflective parse failed, so there is no Package to read a field
        // from.
        Object obj = getPackageInfo(archiveFilePath, PARSE_MUST_BE_APK);
        if (obj == null) {
            return null;
        }
        try {
            // The parse result is an instance of the nested class Package, so its applicationInfo
            // field is looked up on that class, not on PackageParser.
            Class packageParser = Class.forName("android.content.pm.PackageParser$Package");
            Field appInfoF = packageParser.getDeclaredField("applicationInfo");
            appInfo = (ApplicationInfo) appInfoF.get(obj);
        } catch (final Exception e) {
        }
        return appInfo;
    }

    /**
     * @discription 通过Apk路径获取一个Package对象
     */
    public static Object getPackageInfo(String archiveFilePath, int PARSE_MUST_BE_APK) {
        // Stays null unless every reflective step succeeds; a missing class, a constructor or
        // method signature that does not match, or an exception thrown while parsing all end in
        // the empty catch.
        Object pkg = null;
        try {
            File sourceFile = new File(archiveFilePath);

            // 反射得到pkgParserCls对象并实例化,有参数
            Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            // The parser is built with its one-String constructor, passing the archive path.
            Constructor pkgParserCt = pkgParserCls.getConstructor(typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = archiveFilePath;
            Object pkgParser = pkgParserCt.newInstance(valueArgs);
            // 反射这个方法 parsePackage
            // 这里的parsePackage需要四个参数，其中第四个参数为int型
            // 所以我们要在参数的typeArgs
            // 中增加一项为 Integer.TYPE(其实就是int的class)
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Fills the metrics with the framework defaults instead of leaving every field at zero
            // before they are handed to the parser.
            displayMetrics.setToDefaults();
            typeArgs = new Class[4];
            typeArgs[0] = File.class;
            typeArgs[1] = String.class;
            typeArgs[2] = DisplayMetrics.class;
            typeArgs[3] = Integer.TYPE;
            // getDeclaredMethod can return a non-public method, and setAccessible on the next line
            // allows invoking it.
            Method pkgParser_parsePackageMtd = pkgParserCls
                    .getDeclaredMethod("parsePackage", typeArgs);
            pkgParser_parsePackageMtd.setAccessible(true);
            valueArgs = new Object[4];
            valueArgs[0] = sourceFile;
            valueArgs[1] = archiveFilePath;
            valueArgs[2] = displayMetrics;
            valueArgs[3] = PARSE_MUST_BE_APK;
            // 这里返回的pkg其实是PackageParser.Package类本身的实例化对象
            pkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);

        } catch (final Exception e) {
        }
        return pkg;
    }

    /**
     * @discription 通过Apk一个Apk完整路径，获取应用名称
     */
    public static String getApkNameByApkfile(String apkFileName) {
        // Returns null when parsing fails, when the resources cannot be built, or when the
        // manifest label is not a resource reference.
        String apkName = null;

        ApplicationInfo appInfo = getApplicationInfo(apkFileName);
        Resources res = null;

        try {
            res = getResources(apkFileName);

            if (res != null && null != appInfo) {
                // A labelRes of 0 means the label has no resource id, so nothing is resolved and
                // the name stays null.
                if (appInfo.labelRes != 0) {
                    apkName = res.getString(appInfo.labelRes);
                }
            }
        } catch (final Exception e) {
        } finally {
            // getResources creates a new AssetManager for every call, and it is closed here
            // whether or not the label lookup succeeded.
            if (res != null) {
                res.getAssets().close();
            }
        }
        return apkName;
    }

    /**
     * @discription 反射获取APK Resources资源
     */
    public static Resources getResources(String apkFileName) throws ClassNotFoundException,
            SecurityException, IllegalArgumentException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Builds a standalone Resources for an uninstalled APK: it creates a fresh AssetManager,
        // adds the APK path through the hidden addAssetPath, and pairs it with the system display
        // metrics and configuration. The caller owns the AssetManager and must close it, as both
        // callers here do in finally. Unlike the parsing helpers, this method lets its reflective
        // exceptions propagate.
        Resources res = null;
        Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
        Object assetMag = assetMagCls.newInstance();
        Class<?>[] typeArgs = new Class[1];
        typeArgs[0] = String.class;
        Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
        Object[] valueArgs = new Object[1];
        valueArgs[0] = apkFileName;
        assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
        Resources resBase = Resources.getSystem();
        res = new Resources((AssetManager) assetMag, resBase.getDisplayMetrics(),
                resBase.getConfiguration());
        return res;

    }

    /**
     * @discription 获取外置apk版本号
     */
    public static int getVersionCodeByApkPath(Context context, String apkPath) {
        // Uses the public archive parser rather than reflection, and returns 0 when the file
        // cannot be parsed.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * @discription 获取外置APK图标
     */
    public static Drawable getDrawable(String apkFileName) {
        // Returns null on any failure; a null ApplicationInfo makes the icon lookup throw, and the
        // catch turns that into a null result.
        Drawable icon = null;
        Resources res = null;
        try {
            // 通过apk文件的完整路径得到resources对象
            res = getResources(apkFileName);
            ApplicationInfo applicationInfo = getApplicationInfo(apkFileName);
            icon = res.getDrawable(applicationInfo.icon);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the AssetManager that getResources created, even when the icon lookup fails.
            if (res != null) {
                res.getAssets().close();
            }
        }
        return icon;
    }

    /**
     * @discription 安装包
     */
    public static void installPackage(Context context, String apkPath) {
        // Opens the system installer with a file URI and the APK MIME type; FLAG_ACTIVITY_NEW_TASK
        // lets a context that is not an Activity start it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * @discription 删除Package
     */
    public static void deletePackage(Context context, File file) {
        // An existing file is deleted by its absolute path; otherwise only its name is used to
        // delete a same-named file from the context's private file storage. Neither call's result
        // is reported.
        if (file.exists()) {
            file.delete();
        } else {
            context.deleteFile(file.getName());
        }
    }

    /**
     * @discription 是否能够启动
     */
    public static boolean canLaunch(Context context, String pkg) {
        // True only when the package declares a launcher entry that the PackageManager can resolve
        // into a launch intent.
        if (context.getPackageManager().getLaunchIntentForPackage(pkg) != null) {
            return true;
        }
        return false;
    }

    /**
     * @discription 启动Package
     */
    public static boolean launch(Context context, String pkg) {
        // Returns false without starting anything when the package has no launch intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * @discription 判断本地是否存在该文件
     */
    public static boolean isPackageExists(String apkPath) {
        File file = new File(apkPath);
        return file.exists();
    }

    /**
     * @discription 获取版本名称
     */
    public static String getVersionName(Context context) {
        // Reads this app's own versionName, and returns null if its package cannot be found.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Folds permission names into rows of {group label, joined permission labels, protection
     * level}. A permission whose group label and level both match an existing row is appended to
     * that row with ", ". Otherwise it starts a row: level "1" is inserted at the front, level "0"
     * is appended, and any other level is dropped. Example: level-1 permissions from groups A, B
     * and then A again give [B-row, A-row], with the A-row holding "a1, a3". Entries that
     * getPermissonInfo returns as null are skipped, and an array of nulls matches no row and fails
     * both level checks, so it is dropped too.
     */
    public static List<String[]> getPerssionList(Context ctx, List<String> permissionNames) {
        String permissionInfo[];
        List<String[]> currentList = new ArrayList<>();
        for (int i = 0; i < permissionNames.size(); i++) {
            permissionInfo = getPermissonInfo(ctx, permissionNames.get(i));
            if (permissionInfo != null) {
                boolean isNewGroup = true;
                for (int j = 0; j < currentList.size(); j++) {
                    String[] tmpInfo = currentList.get(j);
                    // Rows are matched on level first and then on group label; a level match with
                    // a different group keeps scanning.
                    if (tmpInfo[2].equals(permissionInfo[2])) {
                        if (tmpInfo[0].equals(permissionInfo[0])) {
                            tmpInfo[1] = tmpInfo[1] + ", " + permissionInfo[1];
                            currentList.set(j, tmpInfo);
                            isNewGroup = false;
                            break;
                        } else {
                            continue;
                        }
                    }
                }
                if (isNewGroup) {
                    // 级别为1的排在最前，级别为0的追加在后，其余不加入
                    if ("1".equals(permissionInfo[2])) {
                        currentList.add(0, permissionInfo);
                    } else if ("0".equals(permissionInfo[2])) {
                        currentList.add(permissionInfo);
                    }
                }
            }
        }
        return currentList;
    }

    // permissionInfo 0:groupLabel ,1:permissionLabel,2:protectionLevel
    public static String[] getPermissonInfo(Context ctx, String permission) {
        // The result holds the group label, the permission label and protectionLevel as a decimal
        // string. It is null if any lookup throws. It stays an array of nulls if either label
        // equals "false".
        String[] permissionInfo = new String[3];
        PackageManager pm = ctx.getPackageManager();
        PermissionInfo pInfo = null;
        String permissionLable = null;
        try {
            pInfo = pm.getPermissionInfo(permission,
                    PackageManager.GET_META_DATA);
            // The permission's group must resolve to a PermissionGroupInfo; if that lookup throws,
            // the whole result is null.
            PermissionGroupInfo pgInfo = pm.getPermissionGroupInfo(pInfo.group, PackageManager.GET_META_DATA);
            String groupLabel = pgInfo.loadLabel(pm).toString();
            permissionLable = pInfo.loadLabel(pm).toString();
            if (checkValid(groupLabel) && checkValid(permissionLable)) {
                permissionInfo[0] = groupLabel;
                permissionInfo[1] = permissionLable;
                permissionInfo[2] = "" + pInfo.protectionLevel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing pInfo here is what makes the return below yield null after a failure.
            pInfo = null;
        }
        return pInfo == null ? null : permissionInfo;

    }

    private static boolean checkValid(String tmp) {
        // Rejects only the exact label text "false"; empty or other labels pass.
        return !tmp.equals("false");
    }

    /**
     * Any exception thrown while starting the package is reported to the user as a short toast
     * showing the string resource stringId.
     */
    public static void startActivityByPackageName(Context context, String packageName,
                                                  int stringId) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调用系统应用详情界面显示已安装应用程序的详细信息。
     *
     * @param context
     * @param packageName 应用程序的包名
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        // Opens the system details screen for packageName; FLAG_ACTIVITY_NEW_TASK allows starting
        // it from a context that is not an Activity.
        Intent intent = new Intent();
        intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts(SCHEME, packageName, null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
