/*
 * Adds children to Widget; each child may be a container itself, so widgets nest into a tree.
 */
package com.lorradex.widget;

import java.util.List;

/**
 * 容器组件，子组件按绘制顺序排列
 */
public interface WidgetContainer extends Widget {

    List<Widget> getChildren();
}
