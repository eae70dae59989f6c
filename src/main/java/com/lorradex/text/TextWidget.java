/*
 * A Widget that adds a setter for its text colour.
 */
package com.lorradex.text;

import com.lorradex.widget.Widget;

/**
 * 文本组件
 */
public interface TextWidget extends Widget {

    void setTextColor(int color);
}
