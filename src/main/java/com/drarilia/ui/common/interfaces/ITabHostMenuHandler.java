/*
 * Declares the callbacks a tab host uses to rotate or scale a page, picked by position and an id
 * string, and to go back. It extends Serializable, so an implementing object can be serialized.
 */
package com.drarilia.ui.common.interfaces;

import java.io.Serializable;

/**
 * 定义处理TabHost的菜单信息的抽象接口
 */
public interface ITabHostMenuHandler extends Serializable {

    /**
     * 应用旋转
     */
    void applyRotation(int position, float start, float end, String p_id);

    /**
     * 应用缩放
     */
    void applyScale(int position, String p_id, int[] local, float scale);

    /**
     * 回退
     */
    void back();

    /**
     * 定义子页面的显示名称
     */
    final class SUB_NAME {
        public static final String CONTENT = "content";
        public static final String LIST = "list";
        public static final String POSTCARD_MESSAGE = "message";
    }

}
