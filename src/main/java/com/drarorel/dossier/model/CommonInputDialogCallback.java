package com.drarorel.dossier.model;

/**
 * 通用输入框回调接口
 */
public interface CommonInputDialogCallback
{
    
    /**
     * 输入框取消按钮被点击
     */
    void onCancelButtonClick();
    
    /**
     * 输入框确定按钮被点击
     * 
     * @param inputString
     * 输入的内容
     */
    void onOKButtonClick(String inputString);
}
