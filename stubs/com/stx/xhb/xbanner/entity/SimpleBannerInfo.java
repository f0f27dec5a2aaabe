// Stand-in for XBanner's simple banner model (com.stx.xhb.xbanner). Working.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo implements BaseBannerInfo {
    @Override
    public String getXBannerTitle() {
        return null;
    }
}
