// Stand-in for the skin-support library (not served): re-resolves a view's skinned colours.
package skin.support.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

/**
 * Keeps the text colour and background resources a view's layout gives it and re-applies them
 * for the loaded skin: a built-in skin "name" swaps resource X for X_name when the app has one,
 * the default skin (or a skin without that twin) keeps X. A view whose resources are already the
 * right ones is left untouched, so colours set from code stay until a skin change.
 */
public class SkinCompatHelper implements SkinCompatSupportable, View.OnAttachStateChangeListener {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final View view;
    private final int textColorId;
    private final int backgroundId;
    private int appliedTextColorId;
    private int appliedBackgroundId;

    public SkinCompatHelper(View view, AttributeSet attrs) {
        this.view = view;
        textColorId = view instanceof TextView ? resourceOf(attrs, "textColor") : 0;
        backgroundId = resourceOf(attrs, "background");
        appliedTextColorId = textColorId;
        appliedBackgroundId = backgroundId;
    }

    /** True when the layout gives the view a text colour or background resource to skin. */
    public static boolean isSkinnable(AttributeSet attrs) {
        return resourceOf(attrs, "textColor") != 0 || resourceOf(attrs, "background") != 0;
    }

    private static int resourceOf(AttributeSet attrs, String name) {
        return attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
    }

    /** The resource to use for resId under the loaded skin. */
    public static int skinnedId(Context context, int resId) {
        String skin = SkinPreference.getInstance().getSkinName();
        if (resId == 0 || TextUtils.isEmpty(skin)) {
            return resId;
        }
        Resources res = context.getResources();
        try {
            int twin = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return twin != 0 ? twin : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    /**
     * For a view the skin delegate made: skins it now and lets SkinCompatManager re-skin it while
     * it is attached (the skin widgets register themselves).
     */
    public void watch() {
        view.addOnAttachStateChangeListener(this);
        applySkin();
    }

    @Override
    public void applySkin() {
        Context context = view.getContext();
        int textColor = skinnedId(context, textColorId);
        if (textColor != appliedTextColorId) {
            ((TextView) view).setTextColor(context.getResources().getColorStateList(textColor, context.getTheme()));
            appliedTextColorId = textColor;
        }
        int background = skinnedId(context, backgroundId);
        if (background != appliedBackgroundId) {
            view.setBackgroundResource(background);
            appliedBackgroundId = background;
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        SkinCompatManager.getInstance().addObserver(this);
        applySkin();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        SkinCompatManager.getInstance().deleteObserver(this);
    }
}
