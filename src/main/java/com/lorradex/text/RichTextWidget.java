/*
 * A Widget that also lets its text colour be set.
 */
package com.lorradex.text;

import com.lorradex.widget.Widget;

/**
 * 富文本组件
 */
public interface RichTextWidget extends Widget {

    void setTextColor(int color);
}
