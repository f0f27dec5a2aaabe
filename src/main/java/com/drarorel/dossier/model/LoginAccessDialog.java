/*
 * Maps each login prompt variant to the Android resource ids for its text, image and title;
 * DROP_DOWN is the only constant.
 */
package com.drarorel.dossier.model;

import com.drarorel.dossier.R;

/**
 * 云端登陆提示框的枚举
 */
public enum LoginAccessDialog
{
    
    /**
     * Each constant must override all three abstract getters and returns R resource ids, not the
     * strings or drawables themselves.
     */
    DROP_DOWN
    {
        
        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_dropdown;
        }
        
        @Override
        public int getPicture()
        {
            return R.drawable.denglu_yunduan;
        }
        
        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_dropdown;
        }
        
    };
    
    /**
     * @return
     * 获取内容
     */
    public abstract int getContent();
    
    /**
     * @return
     * 图片
     */
    public abstract int getPicture();
    
    /**
     * @return
     * 标题
     */
    public abstract int getTitle();
    
}
