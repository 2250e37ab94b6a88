/*
 * Hooks for a banner item: clicked, entered and exited.
 */
package cn.dranovel.other.views;

public interface IBannerControlExt {
    void onBannerItemViewClicked();
    void onBannerItemViewEnter();
    void onBannerItemViewExit();
}
