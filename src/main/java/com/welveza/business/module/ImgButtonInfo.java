/*
 * Layout settings for a grid of image buttons, plus the ImgInfo entries placed in it. columns sets
 * how many buttons share a row, and btnRatioWidth with btnRatioHeight form one width-to-height
 * ratio: 3 and 2 describe buttons 3 units wide for every 2 high. rowSpacing and colSpacing give
 * the gaps between rows and between columns.
 */
package com.welveza.business.module;

import java.util.List;

public class ImgButtonInfo {

    private int columns;//一行放置的数目
    private int btnRatioWidth;//宽度：宽度和高度比例
    private int btnRatioHeight;//高度：宽度和高度比例
    private int rowSpacing;//行间距
    private int colSpacing;//列间距

    /**
     * Has no access modifier, unlike the other fields, so classes in this package can reach it
     * without going through the getter.
     */
    List<ImgInfo> imgInfo;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getBtnRatioWidth() {
        return btnRatioWidth;
    }

    public void setBtnRatioWidth(int btnRatioWidth) {
        this.btnRatioWidth = btnRatioWidth;
    }

    public int getBtnRatioHeight() {
        return btnRatioHeight;
    }

    public void setBtnRatioHeight(int btnRatioHeight) {
        this.btnRatioHeight = btnRatioHeight;
    }

    public int getRowSpacing() {
        return rowSpacing;
    }

    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    public int getColSpacing() {
        return colSpacing;
    }

    public void setColSpacing(int colSpacing) {
        this.colSpacing = colSpacing;
    }

    public List<ImgInfo> getImgInfo() {
        return imgInfo;
    }

    public void setImgInfo(List<ImgInfo> imgInfo) {
        this.imgInfo = imgInfo;
    }

    @Override
    public String toString() {
        return "ImgButtonInfo{" +
                "columns=" + columns +
                ", btnRatioWidth=" + btnRatioWidth +
                ", btnRatioHeight=" + btnRatioHeight +
                ", rowSpacing=" + rowSpacing +
                ", colSpacing=" + colSpacing +
                ", imgInfo=" + imgInfo +
                '}';
    }
}
