// Stand-in for the skin-support library (not served): a view that re-applies itself when the skin changes.
package skin.support.widget;

/**
 * Implemented by the skin widgets; SkinCompatManager calls applySkin after a skin is loaded.
 */
public interface SkinCompatSupportable {

    void applySkin();
}
