/*
 * Keeps a local SQLite record of personal and device information the app collects, and reads it
 * back with localized labels for display. A catalogue table "infotype" is seeded once with one row
 * per category/type pair. Each collected value is stored in "infocollection" with the current host
 * account, a GMT timestamp and the catalogue row id as tid. Writes go through insertInfoData,
 * which runs the initDbData seeding flow if it has not yet run in this process and otherwise
 * inserts on a background thread. A single lazily opened database connection is shared by all
 * methods through the holder singleton.
 */
package com.brivatia.sunlogin.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.bean.InfoCollectionBean;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.ThreadUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class CollectionsSqlClient {

    private static final String TAG = "SunloginClient";

    //用户主动收集 post
    public static final int CATEGORY_PERSONAL = 0;
    //设备徐收集 info
    public static final int CATEGORY_DEVICE = 1;

    //用户主动 账号
    public static final int ID_INFO_ACCOUNT = 0;
    //用户主动 uid
    public static final int ID_INFO_UID = 1;
    //用户主动 手机号
    public static final int ID_INFO_PHONE = 2;
    //用户主动 邮箱
    public static final int ID_INFO_EMAIL = 3;
    //信息收集 imei
    public static final int ID_INFO_IMEI = 4;
    //信息收集 androidid
    public static final int ID_INFO_ANDROID_ID = 5;
    //信息收集 guid
    public static final int ID_INFO_GUID = 6;
    //信息收集 oaid
    public static final int ID_INFO_OAID = 7;
    //信息收集 mac
    public static final int ID_INFO_MAC = 8;
    //信息收集 imsi
    public static final int ID_INFO_IMSI = 9;
    //信息收集 sim
    public static final int ID_INFO_SIM = 10;
    //信息收集 品牌
    public static final int ID_INFO_BRAND = 11;

    //信息收集 gsm
    public static final int ID_INFO_GSM = 12;
    /**
     * Stored as the info text for ID_INFO_GSM, chosen by whether the connection is Wi-Fi.
     */
    public static final String ID_INFO_GSM_WIFI = "WIFI";
    public static final String ID_INFO_GSM_GSM = "GSM";


    /**
     * Marker meaning initDbData has not run in this process yet; insertInfoData compares
     * processTid against it to pick its insert path.
     */
    private static final int FLAG_PROCESS_ACCESSIBILITY_SERVICE_UN_SIGN = -1;

    /**
     * Static, so the marker is shared process-wide; only whether it differs from -1 is used, not
     * the thread id itself.
     */
    private static int processTid = FLAG_PROCESS_ACCESSIBILITY_SERVICE_UN_SIGN;

    private CollectionsSqlHelper collectionsSqlHelper;

    /**
     * Set once by openDatabase together with collectionsSqlHelper, and reused by every insert and
     * transaction.
     */
    private SQLiteDatabase writableDatabase;

    /**
     * Returns a Flowable that does nothing until subscribed. On subscription it opens the
     * database, marks the client as initialized, and seeds the infotype catalogue unless the
     * sql_user_collect_init preference is set and the table already has rows. It emits a single
     * true on success or when seeding is skipped, and a single false if seeding throws; in that
     * case the transaction rolls back and the preference stays unset.
     */
    public Flowable<Boolean> initDbData(Context context) {
        return Flowable.create(emitter -> {
            boolean init = SPUtils.getBoolean("sql_user_collect_init", false, context);
            // Must come before getTypeCount, which reads through collectionsSqlHelper.
            openDatabase(context);
            // Set at subscription time, once the database is open, so later insertInfoData calls
            // take the direct background-thread path.
            processTid = android.os.Process.myTid();
            // Requiring a non-zero row count as well means an emptied table is reseeded even when
            // the preference says seeding already happened.
            if (init && getTypeCount() > 0) {
                if (!emitter.isCancelled()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
                return;
            }
            List<InfoCollectionBean> infoCollectionBeans = getTotalData();
            writableDatabase.beginTransaction();
            try {

                // Only category and infoType of each bean are written to the catalogue.
                for (int i = 0; i < infoCollectionBeans.size(); i++) {
                    InfoCollectionBean infoCollectionBean = infoCollectionBeans.get(i);
                    insertTypeData(infoCollectionBean.category, infoCollectionBean.infoType);
                }
                writableDatabase.setTransactionSuccessful();
                // Set only after every insert succeeded, so a failure leaves the flag false and
                // the next subscription retries the seeding.
                SPUtils.putBoolean("sql_user_collect_init", true, context);

                if (!emitter.isCancelled()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "initDbData error>>>>>>>" + e.getMessage());
                e.printStackTrace();
                if (!emitter.isCancelled()) {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            } finally {
                // Unless setTransactionSuccessful ran, this rolls every catalogue insert back.
                writableDatabase.endTransaction();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * This method and the phone, email and brand variants ignore null or empty values, so no blank
     * records are written.
     */
    public void collectUserAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        insertInfoData(CATEGORY_PERSONAL, ID_INFO_ACCOUNT, account);
    }

    public void collectUserPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return;
        insertInfoData(CATEGORY_PERSONAL, ID_INFO_PHONE, phone);
    }

    public void collectUserEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        insertInfoData(CATEGORY_PERSONAL, ID_INFO_EMAIL, email);
    }

    public void collectUserBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return;
        }
        insertInfoData(CATEGORY_DEVICE, ID_INFO_BRAND, brand);
    }

    /**
     * Stores the text WIFI or GSM rather than a boolean.
     */
    public void collectUserGSM(boolean isWifi) {
        insertInfoData(CATEGORY_DEVICE, ID_INFO_GSM, isWifi ? ID_INFO_GSM_WIFI : ID_INFO_GSM_GSM);
    }

    /**
     * Records the localized user_collect_by_sdk string as the SIM info, not a value read from the
     * device.
     */
    public void collectUserSIM(Context context) {
        insertInfoData(CATEGORY_DEVICE, ID_INFO_SIM, context.getString(R.string.user_collect_by_sdk));
    }

    //同时收集sdk收集的信息
    public void collectBySdk(Context context) {
        // Each of the seven entries carries the same user_collect_by_sdk text as its content,
        // marking the type as gathered by an SDK instead of recording a value.
        List<InfoCollectionBean> sdkDatas = new ArrayList<>();
        String sdk = context.getString(R.string.user_collect_by_sdk);
        sdkDatas.add(new InfoCollectionBean(CATEGORY_PERSONAL, ID_INFO_UID, sdk));//UID
        sdkDatas.add(new InfoCollectionBean(CATEGORY_DEVICE, ID_INFO_IMEI, sdk));//imei
        sdkDatas.add(new InfoCollectionBean(CATEGORY_DEVICE, ID_INFO_ANDROID_ID, sdk));//androidId
        sdkDatas.add(new InfoCollectionBean(CATEGORY_DEVICE, ID_INFO_GUID, sdk));//guid
        sdkDatas.add(new InfoCollectionBean(CATEGORY_DEVICE, ID_INFO_OAID, sdk));//oaid
        sdkDatas.add(new InfoCollectionBean(CATEGORY_DEVICE, ID_INFO_MAC, sdk));//mac
        sdkDatas.add(new InfoCollectionBean(CATEGORY_DEVICE, ID_INFO_IMSI, sdk));//imsi
        collectSdkInfo(sdkDatas);
    }

    /**
     * Opens the database and wraps the loop in a transaction; each insertInfoData call hands its
     * insert to the init flow or a background thread instead of writing inline.
     */
    private void collectSdkInfo(List<InfoCollectionBean> sdkDatas) {
        openDatabase(ContextHolder.getContext());
        writableDatabase.beginTransaction();
        try {
            for (int i = 0; i < sdkDatas.size(); i++) {
                InfoCollectionBean bean = sdkDatas.get(i);
                insertInfoData(bean.category, bean.infoType, bean.content);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.i(TAG, "initDbData error>>>>>>>" + e.getMessage());
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Before initDbData has run in this process, it subscribes to that flow and inserts only if
     * the flow emits true. Afterwards it posts the insert to ThreadUtil's background thread.
     * Either way the call returns before the row is written.
     */
    public void insertInfoData(int category, int infoType, String info) {
        //数据库未初始化时先初始化再插入
        if (FLAG_PROCESS_ACCESSIBILITY_SERVICE_UN_SIGN == processTid) {
            // The insert runs inside flatMap, after the seeding transaction has ended, and is
            // skipped when seeding emitted false.
            initDbData(ContextHolder.getContext()).flatMap(aBoolean -> {
                if (aBoolean) {
                    insertInfoDataAction(category, infoType, info);
                }
                return Flowable.just(aBoolean);
            }).compose(Subscribe.switchSchedulers()).subscribe();
        } else {
            ThreadUtil.runOnBackgroundThread(() -> {
                insertInfoDataAction(category, infoType, info);
            });
        }
    }

    /**
     * Writes one record. It does nothing when there is no host account or when the
     * category/infoType pair has no catalogue row. It uses writableDatabase and
     * collectionsSqlHelper directly, so openDatabase must have run; both insertInfoData paths
     * reach this only after initDbData has opened the database.
     */
    public void insertInfoDataAction(int category, int infoType, String info) {
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String exAccount = hostInfo != null ? hostInfo.getAccount() : "";
        if (TextUtils.isEmpty(exAccount)) {
            return;
        }
        // Maps the constant pair to the catalogue's own row id, which the tid column stores; -1
        // means the catalogue has no such pair.
        int id = getTypeId(category, infoType);
        if (-1 == id) {
            return;
        }
        // Uses GMT milliseconds, the same clock queryInfoByCategory compares against.
        long nowMillis = DateUtils.getSystemCurrentGMTTimeMillis();
        ContentValues infocollection = new ContentValues();
        infocollection.put("account", exAccount);
        infocollection.put("systime", nowMillis);
        infocollection.put("info", info);
        infocollection.put("tid", id);
        writableDatabase.insert("infocollection", null, infocollection);
    }

    private void insertTypeData(int category, int infoType) {
        ContentValues infoType_values = new ContentValues();
        infoType_values.put("category", category);
        infoType_values.put("infotype", infoType);
        infoType_values.put("infotype", infoType);
        // CONFLICT_IGNORE makes a row that breaks a constraint of the table be skipped instead of
        // throwing, so such a row does not abort the seeding transaction.
        writableDatabase.insertWithOnConflict("infotype", null, infoType_values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Returns one row per catalogue type in the category, joined to the current account's newest
     * record for that type, or with NULL record columns when no record exists. day > 0 keeps only
     * records from the last day days; day <= 0 sets no lower bound. Returns an empty list when
     * there is no host account or the query fails.
     */
    public List<InfoCollectionBean> queryInfoByCategory(Context context, int category, int day) {
        List<InfoCollectionBean> result = new ArrayList<>();
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String exAccount = hostInfo != null ? hostInfo.getAccount() : "";
        if (TextUtils.isEmpty(exAccount)) {
            return result;
        }
        long nowMillis = DateUtils.getSystemCurrentGMTTimeMillis();
        List<String> args = new ArrayList<>();
        args.add(exAccount);
        args.add(String.valueOf(nowMillis));
        // Inner query: for each tid, the newest systime of this account that is not later than
        // now.
        String temp_sql = "select tid, max(systime) as maxtime from infocollection where infocollection.account=? AND systime <= ?";
        if (day > 0) {
            // Example: day = 7 sets the lower bound to now minus seven times getOnDayMillis(),
            // keeping only records from the past week.
            args.add(String.valueOf(nowMillis - day * DateUtils.getOnDayMillis()));
            temp_sql += " AND systime >= ?";
        }
        temp_sql += " group by tid";
        // The outer query selects, per tid, the account's rows whose systime equals that tid's maximum.
        String sql2 = "select infocollection.* from infocollection inner join (" + temp_sql + ")latest on infocollection.tid = latest.tid and infocollection.systime = latest.maxtime where infocollection.account = ?";
        // Placeholder order is account, now, optional lower bound, account, category; each
        // args.add must stay in step with where its ? appears in the SQL text.
        args.add(exAccount);
        // The left join keeps catalogue types with no matching record; two records that share a
        // tid's maximum systime give two rows for that tid.
        String sql3 = "select * from infotype left join (" + sql2 + ")info on infotype.id = info.tid where infotype.category = ?";
        args.add(String.valueOf(category));
        openDatabase(context);
        SQLiteDatabase readableDatabase = collectionsSqlHelper.getReadableDatabase();
        // try-with-resources closes the cursor even when parsing throws.
        try (Cursor cursor = readableDatabase.rawQuery(sql3, args.toArray(new String[0]))) {
            result = parseInfoResult(cursor, context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "query error>>>>>>>>>>>>>>" + e.getMessage());
        }
        return result;
    }

    /**
     * Synchronized so concurrent first calls create only one helper and one writable connection;
     * later calls return at once.
     */
    private synchronized void openDatabase(Context context) {
        if (collectionsSqlHelper == null) {
            collectionsSqlHelper = new CollectionsSqlHelper(context);
            writableDatabase = collectionsSqlHelper.getWritableDatabase();
        }
    }

    /**
     * Counts catalogue rows; returns 0 when the cursor is null or has no row.
     */
    private int getTypeCount() {
        SQLiteDatabase readableDatabase = collectionsSqlHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("infotype", new String[]{"count(*)"}, null, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            int i = cursor.getInt(0);
            cursor.close();
            return i;
        }
        return 0;
    }

    /**
     * Returns the id of the last matching catalogue row, or -1 when no row matches or the cursor
     * is null.
     */
    private int getTypeId(int category, int infoType) {
        SQLiteDatabase readableDatabase = collectionsSqlHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("infotype",
                new String[]{"id"},
                "category=? and infotype=?",
                new String[]{String.valueOf(category), String.valueOf(infoType)},
                null, null, null);
        int i = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                i = cursor.getInt(0);
            }
            cursor.close();
        }
        return i;
    }

    /**
     * Reads columns by name from the joined result: category and infotype come from the catalogue,
     * account, info and systime from the joined record. It then adds localized category, type,
     * reason and situation text to each bean.
     */
    private List<InfoCollectionBean> parseInfoResult(Cursor cursor, Context context) {
        List<InfoCollectionBean> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String account = cursor.getString(cursor.getColumnIndex("account"));
                int category = cursor.getInt(cursor.getColumnIndex("category"));
                int infoType = cursor.getInt(cursor.getColumnIndex("infotype"));
                String info = cursor.getString(cursor.getColumnIndex("info"));
                long time = cursor.getLong(cursor.getColumnIndex("systime"));
                InfoCollectionBean bean = new InfoCollectionBean();
                bean.account = account;
                bean.category = category;
                bean.infoType = infoType;
                bean.content = info;
                bean.timeSave = time;
                bean.categoryDes = getCategoryName(context, category);
                bean.infoTypeDes = getInfoTypeName(context, infoType);
                bean.collectReason = getCollectReason(context, infoType);
                bean.collectSituation = getCollectSituation(context, infoType);
                LogUtil.i(TAG, "parseInfoResult>>>>>>>>>>>>>>" + bean.toString());
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Lists thirteen catalogue entries, one per ID_INFO_* type: 0 to 3 in CATEGORY_PERSONAL and 4
     * to 12 in CATEGORY_DEVICE. exAccount may be empty here, and seeding does not depend on it.
     */
    private List<InfoCollectionBean> getTotalData() {
        List<InfoCollectionBean> result = new ArrayList<>();
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String exAccount = hostInfo != null ? hostInfo.getAccount() : "";
        result.add(new InfoCollectionBean(exAccount, CATEGORY_PERSONAL, ID_INFO_ACCOUNT));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_PERSONAL, ID_INFO_UID));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_PERSONAL, ID_INFO_PHONE));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_PERSONAL, ID_INFO_EMAIL));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_IMEI));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_ANDROID_ID));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_GUID));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_OAID));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_MAC));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_IMSI));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_SIM));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_BRAND));
        result.add(new InfoCollectionBean(exAccount, CATEGORY_DEVICE, ID_INFO_GSM));
        return result;
    }

    /**
     * IMEI through IMSI share the push reason, brand and GSM share the gms reason, and an unknown
     * type yields an empty string.
     */
    private String getCollectReason(Context context, int infoType) {
        String result = "";
        switch (infoType) {
            case ID_INFO_ACCOUNT: {
                result = context.getString(R.string.user_collect_reason_account);
                break;
            }
            case ID_INFO_UID:
                result = context.getString(R.string.user_collect_reason_uid);
                break;
            case ID_INFO_PHONE:
                result = context.getString(R.string.user_collect_reason_phone);
                break;
            case ID_INFO_EMAIL:
                result = context.getString(R.string.user_collect_reason_email);
                break;
            case ID_INFO_IMEI:
                result = context.getString(R.string.user_collect_reason_push);
                break;
            case ID_INFO_ANDROID_ID:
                result = context.getString(R.string.user_collect_reason_push);
                break;
            case ID_INFO_GUID:
                result = context.getString(R.string.user_collect_reason_push);
                break;
            case ID_INFO_OAID:
                result = context.getString(R.string.user_collect_reason_push);
                break;
            case ID_INFO_MAC:
                result = context.getString(R.string.user_collect_reason_push);
                break;
            case ID_INFO_IMSI:
                result = context.getString(R.string.user_collect_reason_push);
                break;
            case ID_INFO_SIM:
                result = context.getString(R.string.user_collect_reason_sim);
                break;
            case ID_INFO_BRAND:
                result = context.getString(R.string.user_collect_reason_gms);
                break;
            case ID_INFO_GSM:
                result = context.getString(R.string.user_collect_reason_gms);
                break;
        }

        return result;
    }

    /**
     * Same mapping shape as getCollectReason, but here brand and GSM share the push situation with
     * the device identifiers; unknown types give an empty string.
     */
    private String getCollectSituation(Context context, int infoType) {
        String result = "";
        switch (infoType) {
            case ID_INFO_ACCOUNT: {
                result = context.getString(R.string.user_collect_situation_account);
                break;
            }
            case ID_INFO_UID:
                result = context.getString(R.string.user_collect_situation_uid);
                break;
            case ID_INFO_PHONE:
                result = context.getString(R.string.user_collect_situation_phone);
                break;
            case ID_INFO_EMAIL:
                result = context.getString(R.string.user_collect_situation_email);
                break;
            case ID_INFO_IMEI:
                result = context.getString(R.string.user_collect_situation_push);
                break;
            case ID_INFO_ANDROID_ID:
                result = context.getString(R.string.user_collect_situation_push);
                break;
            case ID_INFO_GUID:
                result = context.getString(R.string.user_collect_situation_push);
                break;
            case ID_INFO_OAID:
                result = context.getString(R.string.user_collect_situation_push);
                break;
            case ID_INFO_MAC:
                result = context.getString(R.string.user_collect_situation_push);
                break;
            case ID_INFO_IMSI:
                result = context.getString(R.string.user_collect_situation_push);
                break;
            case ID_INFO_SIM:
                result = context.getString(R.string.user_collect_situation_sim);
                break;
            case ID_INFO_BRAND:
                result = context.getString(R.string.user_collect_situation_push);
                break;
            case ID_INFO_GSM:
                result = context.getString(R.string.user_collect_situation_push);
                break;
        }
        return result;
    }

    private String getCategoryName(Context context, int category) {
        // Category 0 maps to the first label; every other value, not only CATEGORY_DEVICE, maps to
        // the device label.
        return context.getString(category == 0 ? R.string.user_collect_class_user_netInfo : R.string.user_collect_class_user_device_info);
    }

    /**
     * Unknown types give an empty string.
     */
    private String getInfoTypeName(Context context, int infoType) {
        String result = "";
        switch (infoType) {
            case ID_INFO_ACCOUNT: {
                result = context.getString(R.string.ACCOUNT_REGISTER_ACCOUNT);
                break;
            }
            case ID_INFO_UID:
                result = context.getString(R.string.user_collect_type_desc_uid);
                break;
            case ID_INFO_PHONE:
                result = context.getString(R.string.user_collect_type_desc_phone);
                break;
            case ID_INFO_EMAIL:
                result = context.getString(R.string.user_collect_type_desc_email);
                break;
            case ID_INFO_IMEI:
                result = context.getString(R.string.user_collect_type_desc_imei);
                break;
            case ID_INFO_ANDROID_ID:
                result = context.getString(R.string.user_collect_type_desc_android_id);
                break;
            case ID_INFO_GUID:
                result = context.getString(R.string.user_collect_type_desc_guid);
                break;
            case ID_INFO_OAID:
                result = context.getString(R.string.user_collect_type_desc_oaid);
                break;
            case ID_INFO_MAC:
                result = context.getString(R.string.user_collect_type_desc_mac);
                break;
            case ID_INFO_IMSI:
                result = context.getString(R.string.user_collect_type_desc_imsi);
                break;
            case ID_INFO_SIM:
                result = context.getString(R.string.user_collect_type_desc_sim);
                break;
            case ID_INFO_BRAND:
                result = context.getString(R.string.user_collect_type_desc_brand);
                break;
            case ID_INFO_GSM:
                result = context.getString(R.string.user_collect_type_desc_gsm);
                break;
        }
        return result;
    }

    /**
     * The holder class creates the instance on first call, and class initialization makes it a
     * single instance.
     */
    public static CollectionsSqlClient getInstance() {
        return CollectionsSqlClientHolder.instance;
    }

    private static class CollectionsSqlClientHolder {
        private static final CollectionsSqlClient instance = new CollectionsSqlClient();
    }

    /**
     * Private, so getInstance is the only way to obtain the client.
     */
    private CollectionsSqlClient() {

    }
}
