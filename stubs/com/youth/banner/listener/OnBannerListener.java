// Stand-in for youth Banner 1.x (com.youth.banner:banner), which no registry serves: the click
// listener with the one callback the app implements.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
