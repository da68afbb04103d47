/*
 * Resolves which of two skins the app should use, light ("default") or dark ("game"), and switches
 * to it. The mode comes from the "skin_mode" preference, where "system" maps to light or dark from
 * the night bit of the current UI configuration. changeSkin wraps the callback-based switch in a
 * Flowable that emits one Boolean and completes. setSkin updates the cached currentSkin and the
 * status bar, then the listener overload of applySkin asks SkinCompatManager to load the skin.
 * getSkin and setSkin share the static currentSkin, so getSkin reports the last mode set here.
 */
package com.brivatia.sunlogin.util.skin;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatusBarUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

public class SkinManagerUtils
{
    private final static String TAG = "SkinManagerUtils";
    private static String currentSkin;
    public static final String LIGHT_MODEL = "default";
    public static final String DARK_MODEL = "game";

    public static String getSkin()
    {
        // The preference is read only while the cache is empty, so a later change to "skin_mode"
        // is not seen here until setSkin updates the cache.
        if (TextUtils.isEmpty(currentSkin))
        {
            currentSkin = SPUtils.getString("skin_mode", "system", ContextHolder.getContext());
            if ("system".equals(currentSkin))
            {
                Configuration config = ContextHolder.getContext().getResources().getConfiguration();
                // UI_MODE_NIGHT_YES gives DARK_MODEL, while NIGHT_NO or an undefined night bit
                // gives LIGHT_MODEL.
                if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES)
                {
                    currentSkin = LIGHT_MODEL;
                }
                else
                {
                    currentSkin = DARK_MODEL;

                }
            }
        }
        // An empty stored value leaves the cache empty, so light is returned and the next call
        // reads the preference again. Any other stored value is returned as it is, even one that
        // is neither mode.
        return !TextUtils.isEmpty(currentSkin) ? currentSkin : LIGHT_MODEL;
    }

    /**
     * Resolves the mode the same way as getSkin, but re-reads the preference on every call and
     * never touches currentSkin, so it reflects the latest setting.
     */
    public static String getChangeSkin()
    {
        String skin = SPUtils.getString("skin_mode", "system", ContextHolder.getContext());
        if ("system".equals(skin))
        {
            Configuration config = ContextHolder.getContext().getResources().getConfiguration();
            if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES)
            {
                skin = LIGHT_MODEL;
            }
            else
            {
                skin = DARK_MODEL;
            }
        }
        return !TextUtils.isEmpty(skin) ? skin : LIGHT_MODEL;
    }

    /**
     * change skin
     *
     * @param skin     the skin mode
     * @param activity activity
     */
    public static Flowable<Boolean> changeSkin(String skin, Activity activity)
    {
        return applySkin(skin, activity);
    }

    private static Flowable<Boolean> applySkin(String skin, Activity activity)
    {
        if (!TextUtils.isEmpty(skin))
        {
            // Emits one value and completes: true from onApplySuccess, false from onApplyError,
            // while onApplyStart keeps the wrapper's no-op. Nothing is emitted after the
            // subscriber cancels, and BUFFER holds the single item if it arrives before demand.
            return Flowable.create(e -> setSkin(skin, activity, new SkinApplyWrapper()
            {
                @Override
                public void onApplyError()
                {
                    if (!e.isCancelled())
                    {
                        e.onNext(false);
                        e.onComplete();
                    }
                }

                @Override
                public void onApplySuccess()
                {
                    if (!e.isCancelled())
                    {
                        e.onNext(true);
                        e.onComplete();
                    }
                }
            }), BackpressureStrategy.BUFFER);
        }
        else
        {
            // An empty or null mode emits false without changing any state.
            return Flowable.just(false);
        }
    }

    // Any mode other than the dark one falls back to the light skin
    private static void setSkin(String skin, Activity activity, SkinApplyListener mSkinApplyListener)
    {
        // The mode is compared with the cached currentSkin, not the library's stored name. A
        // matching mode reports success without touching the status bar or loading anything.
        // currentSkin is set before the load, whatever its outcome.
        if (DARK_MODEL.equals(skin))
        {
            if (!DARK_MODEL.equals(currentSkin))
            {
                currentSkin = DARK_MODEL;
                StatusBarUtil.setDarkMode(activity);
                applySkin(DARK_MODEL,mSkinApplyListener);
            }
            else
            {
                if (mSkinApplyListener != null)
                {
                    mSkinApplyListener.onApplySuccess();
                }
            }
        }
        else
        {
            if (!LIGHT_MODEL.equals(currentSkin))
            {
                currentSkin = LIGHT_MODEL;
                StatusBarUtil.setLightMode(activity);
                applySkin(LIGHT_MODEL,mSkinApplyListener);
            }
            else
            {
                if (mSkinApplyListener != null)
                {
                    mSkinApplyListener.onApplySuccess();
                }
            }
        }

    }

    private static void applySkin(String mode, SkinApplyListener mSkinApplyListener)
    {
        // The skin is loaded only when the library has a stored skin name that differs from mode.
        // For example, stored "default" with mode "game" loads, while stored "game" or no stored
        // name reports success at once. Every listener call is null-guarded.
        if (SkinPreference.getInstance().getSkinName() != null && !SkinPreference.getInstance().getSkinName().equals(mode))
        {
            SkinCompatManager.getInstance().loadSkin(mode, new SkinCompatManager.SkinLoaderListener()
            {
                @Override
                public void onStart()
                {
                    if (mSkinApplyListener != null)
                    {
                        mSkinApplyListener.onApplyStart();
                    }
                }

                @Override
                public void onSuccess()
                {
                    if (mSkinApplyListener != null)
                    {
                        mSkinApplyListener.onApplySuccess();
                    }
                }

                @Override
                public void onFailed(String errMsg)
                {
                    if (mSkinApplyListener != null)
                    {
                        mSkinApplyListener.onApplyError();
                    }
                }
            }, 1);
        }
        else
        {
            if (mSkinApplyListener != null)
            {
                mSkinApplyListener.onApplySuccess();
            }
        }
    }

    /**
     * light mode
     *
     * @return is light
     */
    public static boolean isLightMode()
    {
        // The match on "default" ignores case, so "game" and any other value count as not light.
        return SkinManagerUtils.getSkin().equalsIgnoreCase(LIGHT_MODEL);
    }

}
