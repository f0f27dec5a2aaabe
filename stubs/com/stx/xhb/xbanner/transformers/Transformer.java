// Stand-in for XBanner's page-transition names (com.stx.xhb.xbanner). Working: Default slides pages.
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    Default, Alpha, Zoom
}
