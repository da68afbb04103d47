package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.bean.AdverImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdverParse {

    private final static String ID = "advertisementid";//广告ID
    private final static String MEDIA_TYPE = "content-type";//图片类型
    private final static String MEDIA_URL = "url";//图片URL
    private final static String CREATE_TIME = "createtimestamp";// 创建时间
    private final static String EXPIRE_TIME = "expiretimestamp";// 广告到期时间
    private final static String TITLE = "title";
    private final static String TIMING = "timing";
    private final static String MEDIAS = "medias";
    private static final String EMPTY_DATA = "null";

    public static AdverImage parseJAdverResult(String result) {
        JSONArray jsonArray = null;
        AdverImage adverImage = new AdverImage();
        try {
            jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                JSONObject objectJson = jsonArray.getJSONObject(0);
                String jsonValue = objectJson.toString();
                adverImage.setAdvertisementid(DataFormatUtils.string2Int(JSONUtils.parseJsonString(
                            jsonValue, ID)));
                adverImage.setUrl(JSONUtils.getJSONResult(objectJson, MEDIA_URL, ""));
                adverImage.setTitle(JSONUtils.parseJsonString(jsonValue, TITLE));
                adverImage.setCreatetime(JSONUtils.parseJsonString(jsonValue, CREATE_TIME));
                adverImage.setExpiretime(JSONUtils.parseJsonString(jsonValue, EXPIRE_TIME));
                /**
                 * 原生接口返回的推广信息重新组装后的jsonObject
                 *
                 [{"advertisementid":...,
                 "url":"...",
                 "medias":[{"id":...,"url":"...",
                 "content-type":"image/png","content-length":...}],
                 "contentkey":"width=1080",
                 "title":"...",
                 "channels":[{"id":...,"name":"...","type":"landing"}],
                 "createtimestamp":...,"expiretimestamp":...,
                 "metadatatimestamp":...,
                 "timing":{"1":0,"2":0,"3":0,"4":5120,"5":5120,"6":0,"7":0}
                 }]
                 */
                // 设置图片类型content-type及图片URL
                JSONArray mediasData = objectJson.getJSONArray(MEDIAS);
                if (mediasData.length() > 0) {
                    JSONObject mediaJo = mediasData.getJSONObject(0);
                    adverImage.setMediaType(JSONUtils.getJSONResult(mediaJo, MEDIA_TYPE, ""));
                    adverImage.setMediaUrl(JSONUtils.getJSONResult(mediaJo, MEDIA_URL, ""));
                }
                //手机投放时段信息,timing
                boolean parseTiming = false;
                if (objectJson.has(TIMING) && !TextUtils.isEmpty(objectJson.getString(TIMING)) && !EMPTY_DATA.equals(objectJson.getString(TIMING))) {
                    parseTiming = true;
                }
                adverImage.setParseTiming(parseTiming);
                if (parseTiming) {
                    JSONObject timingAdverJO = objectJson.getJSONObject(TIMING);
                    adverImage.setTime_one(timingAdverJO.has("1") ? timingAdverJO.getLong("1") : 0);
                    adverImage.setTime_two(timingAdverJO.has("2") ? timingAdverJO.getLong("2") : 0);
                    adverImage.setTime_three(timingAdverJO.has("3") ? timingAdverJO.getLong("3") : 0);
                    adverImage.setTime_four(timingAdverJO.has("4") ? timingAdverJO.getLong("4") : 0);
                    adverImage.setTime_five(timingAdverJO.has("5") ? timingAdverJO.getLong("5") : 0);
                    adverImage.setTime_six(timingAdverJO.has("6") ? timingAdverJO.getLong("6") : 0);
                    adverImage.setTime_sever(timingAdverJO.has("7") ? timingAdverJO.getLong("7") : 0);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adverImage;
    }

    /**
     * 判断广告是否有效
     * @return true 有效 ，false 无效
     */
    public static boolean isAdverValid(AdverImage gradientAdverImage) {
        if (gradientAdverImage == null
                || TextUtils.isEmpty(gradientAdverImage.getExpiretime())
                || TextUtils.isEmpty(gradientAdverImage.getMediaUrl())
                || DateUtils.exceedExpireDate(gradientAdverImage.getExpiretime())
                ) {
            return false;
        }
        if (gradientAdverImage.isParseTiming()) {
            //根据时段判断广告是否有效
            if ((getCurrentWeekTime(gradientAdverImage) & (long) Math.pow(2, DateUtils.getHours())) != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * 获取当前星期的时间时段数据
     *
     * @return
     */
    private static long getCurrentWeekTime(AdverImage adverData) {
        switch (DateUtils.getCurrentWeek()) {
            case 1:
                return adverData.getTime_one();
            case 2:
                return adverData.getTime_two();
            case 3:
                return adverData.getTime_three();
            case 4:
                return adverData.getTime_four();
            case 5:
                return adverData.getTime_five();
            case 6:
                return adverData.getTime_six();
            case 7:
                return adverData.getTime_sever();
            default:
                return adverData.getTime_one();
        }
    }

    public static void prepareLoadAdver(AdverImage adverImage) {
        if(adverImage==null){
            return;
        }
        String url =adverImage.getMediaUrl();
        if(!TextUtils.isEmpty(url)){
            ImageLoadUtils.prepareLoad(url,ContextHolder.getContext());
        }
    }

}
