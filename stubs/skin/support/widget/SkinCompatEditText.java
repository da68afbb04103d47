// Stand-in for the skin-support library (not served): an AppCompatEditText told about skin changes.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import skin.support.SkinCompatManager;

/**
 * While attached to a window it is registered with SkinCompatManager, which calls applySkin after
 * each skin load. The base applySkin does nothing: subclasses re-read their skin resources.
 */
public class SkinCompatEditText extends AppCompatEditText implements SkinCompatSupportable {

    public SkinCompatEditText(Context context) {
        super(context);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinCompatManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        SkinCompatManager.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void applySkin() {
    }
}
