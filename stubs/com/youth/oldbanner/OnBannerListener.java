// Stand-in for the old Banner 1.x OnBannerListener: told which page was tapped.
package com.youth.oldbanner;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
