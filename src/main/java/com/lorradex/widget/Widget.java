package com.lorradex.widget;

import android.view.View;

import org.json.JSONObject;

/**
 * 模板渲染出的组件：持有视图、配置与父容器
 */
public interface Widget {

    View getView();

    /** The widget's template node, e.g. its "position" and "events". */
    JSONObject getConfig();

    /** The enclosing container, or null for the root. */
    WidgetContainer getParent();

    /** The background colour from the template, as ARGB. */
    int getBackgroundColor();
}
