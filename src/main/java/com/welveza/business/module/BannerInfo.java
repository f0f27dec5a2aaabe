package com.welveza.business.module;

import java.util.List;

/**
 * The banners on top of a project folder and their width-to-height ratio.
 */
public class BannerInfo {
    private double scale;
    private List<Banner> banners;

    public double getScale() {
        return scale;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public static class Banner {
        private String image;
        private String link;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
