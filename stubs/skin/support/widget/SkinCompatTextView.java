// Stand-in for the skin-support library (not served): an AppCompatTextView told about skin changes.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import skin.support.SkinCompatManager;

/**
 * While attached to a window it is registered with SkinCompatManager, which calls applySkin after
 * each skin load. The base applySkin re-resolves the layout's text colour and background for the
 * skin (SkinCompatHelper); subclasses re-read their other skin resources.
 */
public class SkinCompatTextView extends AppCompatTextView implements SkinCompatSupportable {

    private SkinCompatHelper skinHelper;

    public SkinCompatTextView(Context context) {
        super(context);
        initSkin(null);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSkin(attrs);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSkin(attrs);
    }

    // The helper's own applySkin: subclasses' applySkin may use fields not yet set here.
    private void initSkin(AttributeSet attrs) {
        skinHelper = new SkinCompatHelper(this, attrs);
        skinHelper.applySkin();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinCompatManager.getInstance().addObserver(this);
        skinHelper.applySkin();
    }

    @Override
    protected void onDetachedFromWindow() {
        SkinCompatManager.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void applySkin() {
        skinHelper.applySkin();
    }
}
