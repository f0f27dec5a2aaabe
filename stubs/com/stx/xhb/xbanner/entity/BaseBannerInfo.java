// Stand-in for XBanner's banner model interface (com.stx.xhb.xbanner). Working.
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
