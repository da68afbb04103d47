/*
 * Maps integer service IDs to status-bar decisions. isFree tells whether an ID is the free
 * service, which per its comment has no expiry state and needs no bar. getBgColor picks the bar's
 * color resource from R.color. Both methods are static and stateless, and the constants are the
 * IDs they compare against.
 */
package com.brivatia.sunlogin.entity;

import com.brivatia.sunlogin.service.R;

public class ExpireStatus {
    /**
     * Not every ID here has a case in getBgColor; unlisted ones such as PRO_YOUTH_SERVICE_ID or
     * the ENTERPRISE IDs fall through to the free color.
     */
    public static final int FREE_SERVICE_ID = 0;
    public static final int GAME_SERVICE_ID = 310007;
    public static final int PRO_YOUTH_SERVICE_ID = 310008;
    public static final int OWN_SERVICE_ID = 310005;
    public static final int PRO_SERVICE_ID = 310004;
    public static final int FLA_SERVICE_ID = 310003;
    public static final int NIGHT_FURY_SERVICE_ID = 310112;
    public static final int FIFTEEN_YEARS_SERVICE_ID = 310114;
    public static final int MAJOR_SERVICE_ID = 13051;
    public static final int BIZ_SERVICE_ID = 13052;
    public static final int AWESUN_PRO_EVER_SERVICE_ID = 310102;
    public static final int AWESUN_CLASSIC_EVER_SERVICE_ID = 310101;
    public static final int AWESUN_GAME_EVER_SERVICE_ID = 310107;
    public static final int MAJOR_ONE_SERVICE_ID = 320001;
    public static final int FLA_ONE_SERVICE_ID = 319004;
    public static final int FLA_EVER_SERVICE_ID = 320003;
    public static final int BIZ_EVER_SERVICE_ID = 320002;
    public static final int GAME_ONE_SERVICE_ID = 319003;
    public static final int PRO_ONE_SERVICE_ID = 319006;
    public static final int PRO_EVER_SERVICE_ID = 320004;
    public static final int BIZ_ONE_SERVICE_ID = 319005;
    public static final int GAME_THREE_SERVICE_ID = 320005;
    public static final int MAJOR_THREE_SERVICE_ID = 319002;
    public static final int ENTERPRISE_ONE_SERVICE_ID = 310211;
    public static final int ENTERPRISE_TWO_SERVICE_ID = 310212;
    public static final int ENTERPRISE_THREE_SERVICE_ID = 310213;
    public static final int ENTERPRISE_FOUR_SERVICE_ID = 310214;
    public static final int ENTERPRISE_FIVE_SERVICE_ID = 310215;


    /**
     * 验证服务类型是否是免费（免费没有过期状态此时不用显示状态条）
     *
     * @param serviceId 服务id
     * @return 是否为免费服务
     */
    public static boolean isFree(int serviceId) {
        // Only the value 0 counts as free; every other ID, including negatives, is treated as
        // paid.
        return serviceId == FREE_SERVICE_ID;
    }

    /**
     * 根据服务ID显示状态条颜色
     *
     * @param serviceId 服务ID
     * @return 状态条背景的资源ID
     */
    public static int getBgColor(int serviceId) {
        int bgColor;
        // IDs sharing a case share a color, e.g. 310004 (PRO) and 320003 (FLA_EVER) both give
        // pro_start_color. All case values are distinct compile-time constants; adding one that
        // repeats an existing value would not compile.
        switch (serviceId) {
            case OWN_SERVICE_ID:
                bgColor = R.color.service_start_color;
                break;
            case PRO_SERVICE_ID:
            case FLA_SERVICE_ID:
            case PRO_EVER_SERVICE_ID:
            case FLA_EVER_SERVICE_ID:
                bgColor = R.color.pro_start_color;
                break;
            case NIGHT_FURY_SERVICE_ID:
                bgColor = R.color.fury_start_color;
                break;
            case GAME_SERVICE_ID:
                bgColor = R.color.game_start_color;
                break;
            case MAJOR_SERVICE_ID:
            case BIZ_SERVICE_ID:
            case BIZ_EVER_SERVICE_ID:
                bgColor = R.color.biz_start_color;
                break;
            // Any ID without its own case lands here, e.g. 310008 or 0, giving free_start_color.
            default:
                bgColor = R.color.free_start_color;
                break;
        }
        return bgColor;
    }
}
