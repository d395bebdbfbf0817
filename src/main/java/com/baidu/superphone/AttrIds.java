/*
 * Exposes a one-element array of custom control attribute ids.
 */
package com.baidu.superphone;

/**
 * 自定义控件属性ID
 */
public final class AttrIds {

    public static final int[] attrs = new int[] {
            2130771968
    };

}
