/*
 * A Widget whose text colour can also be set.
 */
package com.lorradex.progress;

import com.lorradex.widget.Widget;

/**
 * 带进度的按钮组件
 */
public interface ProgressButtonWidget extends Widget {

    void setTextColor(int color);
}
