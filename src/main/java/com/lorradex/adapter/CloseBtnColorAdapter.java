/*
 * Detects when a close or skip button's background colour blends into whatever lies behind it on
 * screen, and if so restyles the button with an opaque background, a white stroke and white child
 * text. Widgets enter through attachWidget, which records them in a weak tracking list and posts a
 * delayed adaptation task on the main thread, one per widget. onImageLoaded re-posts that task for
 * every tracked widget, so sampling is retried after images load. Each task walks the widget tree
 * for close handlers and samples sibling and ancestor backgrounds from the inside out, comparing
 * pixels with the button colour by RGB distance. Tolerance and match ratio are static, re-read
 * from settings on every pass, and loadedMap stops a styled button from being processed again.
 */
package com.lorradex.adapter;

import com.lorradex.logging.LogUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorradex.config.SettingsProvider;
import com.lorradex.log.Logger;
import com.lorradex.progress.ProgressButtonWidget;
import com.lorradex.settings.AdaptSettings;
import com.lorradex.text.RichTextWidget;
import com.lorradex.text.TextWidget;
import com.lorradex.util.DensityUtil;
import com.lorradex.widget.Widget;
import com.lorradex.widget.WidgetContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关闭按钮颜色自适应工具类。
 * <p>
 * 检测关闭按钮（持有 global://close 或 global://skip 事件的 Widget）的背景色是否与其背后环境相似。
 * 从内到外逐层采样：每一级先采样绝对定位、与关闭按钮重叠且排在其之前的兄弟 Widget，再采样父容器。
 * 每个 Widget 的采样顺序：
 * <ol>
 *   <li><b>背景 Drawable 采样</b> — Widget 自身的 background Drawable</li>
 *   <li><b>ImageView 位图采样</b> — 绘制在关闭按钮之下的最大 ImageView</li>
 *   <li><b>Widget 背景色</b> — 最终兜底</li>
 * </ol>
 * 当匹配比例达到阈值时（颜色容忍度默认 50），将子 Widget 文字设为白色，并设置白色边框与不透明背景。
 * <p>
 * loadedMap 以 Widget 对象为 key 记录已适配的 Widget，onImageLoaded 时遍历所有已追踪的 Widget 重新调度适配。
 */
public final class CloseBtnColorAdapter {

    /**
     * Weak references let widgets be collected without a call to untrackWidget. Access is guarded
     * by synchronizing on this list, and cleared references are pruned whenever it is walked.
     */
    public static final List<WeakReference<Widget>> trackedWidgets = new ArrayList<>();

    /**
     * Bound to the main looper, so every adaptation task runs on the UI thread, where views can be
     * measured and located on screen.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys mean an entry disappears once its widget is collected. A TRUE value makes
     * processCloseButton skip the widget on later passes.
     */
    public static final Map<Widget, Boolean> loadedMap = new WeakHashMap<>();
    /**
     * Holds at most one queued task per widget, so a new schedule can cancel the one it replaces.
     * Guarded by synchronizing on this map.
     */
    public static final Map<Widget, Runnable> pendingRunnables = new WeakHashMap<>();

    /**
     * 相似度判定阈值：匹配采样数 / 总采样数 ≥ 此值视为颜色贴近环境，触发自适应。
     * 可由 refreshSettings() 从配置更新。
     */
    public static volatile double minRatio = 1.0 / 8.0;

    /**
     * Maximum Euclidean RGB distance for a pixel to count as similar to the button colour.
     * refreshSettings replaces it only when the configured value is positive.
     */
    public static volatile double colorTolerance = 50.0;

    /**
     * Adds the widget once, comparing by identity. The same scan drops references whose widgets
     * were already collected, so repeated calls for one widget keep a single entry.
     */
    private static void trackWidget(Widget w) {
        synchronized (trackedWidgets) {
            for (Iterator<WeakReference<Widget>> it = trackedWidgets.iterator(); it.hasNext(); ) {
                Widget existing = it.next().get();
                if (existing == null) { it.remove(); }
                else if (existing == w) return;
            }
            trackedWidgets.add(new WeakReference<>(w));
        }
    }

    /**
     * Removes every entry for the widget plus any cleared references, then cancels its queued task
     * so no adaptation runs for it afterwards. A null widget is ignored.
     */
    public static void untrackWidget(Widget w) {
        if (w == null) return;
        synchronized (trackedWidgets) {
            for (Iterator<WeakReference<Widget>> it = trackedWidgets.iterator(); it.hasNext(); ) {
                Widget existing = it.next().get();
                if (existing == null || existing == w) it.remove();
            }
        }
        cancelPendingRunnable(w);
    }

    /**
     * 图片加载完成时调用：遍历所有已追踪的 Widget，重新调度颜色自适应任务。
     */
    public static void onImageLoaded() {
        // Any failure is logged rather than thrown back to the caller reporting the image load.
        try {
            synchronized (trackedWidgets) {
                for (Iterator<WeakReference<Widget>> it = trackedWidgets.iterator(); it.hasNext(); ) {
                    Widget w = it.next().get();
                    if (w == null) { it.remove(); continue; }
                    // Each live widget gets a fresh 100 ms delayed task, and a task already queued
                    // for it is cancelled first.
                    scheduleAdaptation(w);
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] onImageLoaded error: "), t, "CloseBtnColorAdapter");
        }
    }

    /**
     * 递归搜索绘制在 refView 之下且与 refRect 区域相交的最大尺寸 ImageView。
     */
    private static void searchLargestImage(ViewGroup group, View refView, Rect refRect,
                                           ImageView[] result, long[] result_area) {
        // The best match so far lives in the one-element arrays, so every recursion level shares
        // it. A later image replaces it only with a strictly larger area, so among equal-sized
        // images the first one found in child order wins.
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            // Skipping the reference view also skips its whole subtree, so the button's own images
            // are never candidates.
            if (child == refView) continue;
            if (child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                // 只考虑绘制在参考视图之下的 ImageView
                if (refView != null && !isDrawnBelow(iv, refView)) continue;
                if (iv.getDrawable() != null && iv.getWidth() > 0 && iv.getHeight() > 0
                        && isInRect(iv, refRect)) {
                    long area = (long) iv.getWidth() * iv.getHeight();
                    // Area is computed as a long. For example, a 300x200 image gives 60000 and
                    // replaces an earlier 100x100 one at 10000.
                    if (area > result_area[0]) { result_area[0] = area; result[0] = iv; }
                }
            }
            // ViewGroups are searched whether or not they passed the checks above, so nested
            // images are found at any depth.
            if (child instanceof ViewGroup) {
                searchLargestImage((ViewGroup) child, refView, refRect, result, result_area);
            }
        }
    }

    /**
     * 在 container 中查找绘制在 selfView 之下且与其区域相交的面积最大的 ImageView。
     * @param container 搜索的容器视图
     * @param selfView  参考视图（关闭按钮），用于位置和绘制顺序检测
     * @return 面积最大的 ImageView，或 null
     */
    private static ImageView findLargestImageView(View container, View selfView) {
        // Only ViewGroups can contain images to search, so a plain view yields null. The button
        // rectangle is in screen coordinates because isInRect compares screen positions. With no
        // button, the rectangle stays null and every sized image with a drawable qualifies.
        if (!(container instanceof ViewGroup)) return null;
        Rect buttonRect = null;
        if (selfView != null) {
            int[] loc = new int[2];
            selfView.getLocationOnScreen(loc);
            buttonRect = new Rect(loc[0], loc[1],
                    loc[0] + selfView.getWidth(), loc[1] + selfView.getHeight());
        }
        ImageView[] result = new ImageView[1];
        long[] result_area = new long[1];
        searchLargestImage((ViewGroup) container, selfView, buttonRect, result, result_area);
        return result[0];
    }

    /**
     * 判断 detector 是否绘制在 reference 之下：detector 是 reference 的祖先，
     * 或在最近的共同祖先中 detector 一侧的子索引更小。
     */
    private static boolean isDrawnBelow(View detector, View reference) {
        // A view is never below itself, and null inputs count as not below.
        if (detector == null || reference == null || detector == reference) return false;
        try {
            // Each list runs from the view itself up to its topmost View parent, so the last
            // element is the root.
            List<View> detAncestors = collectAncestors(detector);
            List<View> refAncestors = collectAncestors(reference);
            int di = detAncestors.size() - 1;
            int ri = refAncestors.size() - 1;
            // Views whose roots differ are in separate hierarchies and have no drawing order
            // between them.
            if (detAncestors.get(di) != refAncestors.get(ri)) return false;
            View common = null;
            // Walks down from the root while both chains agree. common ends as the deepest shared
            // view, and di and ri then point at the first entries that differ.
            while (di >= 0 && ri >= 0 && detAncestors.get(di) == refAncestors.get(ri)) {
                common = detAncestors.get(di); di--; ri--;
            }
            // An exhausted detector chain means detector is an ancestor of reference and draws
            // first, beneath it. An exhausted reference chain means reference encloses detector.
            if (di < 0) return true;
            if (ri < 0) return false;
            if (common instanceof ViewGroup) {
                ViewGroup p = (ViewGroup) common;
                // Compares the positions of the two diverging children in the common parent, where
                // the lower index is drawn earlier. For example, a detector branch at index 0 and
                // a reference branch at index 2 returns true.
                int detIdx = indexOfChild(p, detAncestors.get(di));
                int refIdx = indexOfChild(p, refAncestors.get(ri));
                if (detIdx >= 0 && refIdx >= 0) return detIdx < refIdx;
            }
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] isDrawnBelow error: "), t, "CloseBtnColorAdapter");
        }
        // Failures and unresolved indices count as not below, which excludes the image from
        // sampling.
        return false;
    }

    /**
     * Reads settings on every adaptation pass. A tolerance of 40 replaces colorTolerance, and a
     * denominator of 4 sets minRatio to 0.25. Zero or negative values, or null settings, leave the
     * current values in place.
     */
    private static void refreshSettings() {
        try {
            AdaptSettings s = SettingsProvider.getAdaptSettings();
            if (s != null) {
                int tol = s.getColorTolerance();
                if (tol > 0) colorTolerance = tol;
                int denom = s.getRatioDenominator();
                if (denom > 0) minRatio = 1.0 / denom;
            }
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] refreshFromSettings error: "), t, "CloseBtnColorAdapter");
        }
    }

    /**
     * Typed text widgets are tried first, and each returns on success. A setter that throws falls
     * through to the view-based checks below.
     */
    private static void applyTextColor(Widget widget, int color) {
        if (widget instanceof TextWidget) {
            try { ((TextWidget) widget).setTextColor(color); return; }
            catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] UGTextWidget setTextColor error: "), t, "CloseBtnColorAdapter"); }
        } else if (widget instanceof RichTextWidget) {
            try { ((RichTextWidget) widget).setTextColor(color); return; }
            catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] RichTextWidget setTextColor error: "), t, "CloseBtnColorAdapter"); }
        } else if (widget instanceof ProgressButtonWidget) {
            try { ((ProgressButtonWidget) widget).setTextColor(color); return; }
            catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] UGProgressButtonWidget setTextColor error: "), t, "CloseBtnColorAdapter"); }
        }

        View view = widget.getView();
        if (view instanceof TextView) {
            try { ((TextView) view).setTextColor(color); return; }
            catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] TextView setTextColor error: "), t, "CloseBtnColorAdapter"); }
        }
        // Image views are tinted with the colour instead and made fully opaque.
        if (view instanceof ImageView) {
            try {
                ((ImageView) view).setColorFilter(color);
                view.setAlpha(1.0f);
            } catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] ImageView setColorFilter error: "), t, "CloseBtnColorAdapter"); }
        }
    }

    /** 为关闭按钮应用白色文字 + 白色边框 + 不透明背景 */
    private static void styleCloseButton(Widget widget) {
        // A widget without a view is left unmarked, so a later pass can try it again.
        if (widget == null || widget.getView() == null) return;
        applyBackgroundStyle(widget);
        // 递归将子 Widget 的文字颜色设为白色（根 Widget 自身跳过）
        applyTextColorRecursive(widget, Color.WHITE, true);
        // Recording the widget here is what stops processCloseButton from sampling and styling it
        // again on later passes.
        markAdapted(widget);
    }

    /** 将 Widget 及其所有子 Widget 的文字颜色设为指定值（isRoot 为 true 时跳过自身） */
    private static void applyTextColorRecursive(Widget widget, int color, boolean isRoot) {
        if (widget == null) return;
        // The root is the close button itself, so only its descendants receive the colour, at
        // every depth.
        if (!isRoot) applyTextColor(widget, color);
        if (widget instanceof WidgetContainer) {
            List<Widget> children = ((WidgetContainer) widget).getChildren();
            if (children != null) {
                for (Widget child : children) {
                    applyTextColorRecursive(child, color, false);
                }
            }
        }
    }

    /**
     * Compares the squared Euclidean distance in RGB with the tolerance squared, ignoring alpha.
     * With tolerance 50 (2500), channel differences of 20,20,20 give 1200 and match, while
     * 30,30,30 give 2700 and do not. The largest possible sum, 3 x 255 squared = 195075, fits in
     * an int.
     */
    private static boolean isColorSimilar(int color1, int color2, double tolerance) {
        int redDiff = Color.red(color1) - Color.red(color2);
        int greenDiff = Color.green(color1) - Color.green(color2);
        int blueDiff = Color.blue(color1) - Color.blue(color2);
        return redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff <= tolerance * tolerance;
    }

    /**
     * Entry point for a widget tree. The widget is tracked for later onImageLoaded passes, and
     * adaptation is queued rather than run at once, so repeated attaches within 100 ms collapse
     * into one pass.
     */
    public static void attachWidget(Widget widget) {
        if (widget == null) return;
        trackWidget(widget);
        scheduleAdaptation(widget);
    }

    /**
     * 应用自适应颜色到关闭按钮及其子容器。
     * 递归搜索子树中持有 global://close 或 global://skip 事件的 Widget，
     * 从内到外逐层采样背景来判断关闭按钮是否需要切换为白色样式。
     */
    public static void applyAdaptiveColor(Widget widget) {
        if (widget == null) return;
        try {
            // Settings are re-read on each pass, so changed tolerance or ratio values apply to the
            // buttons processed next.
            refreshSettings();
            List<Widget> closeButtons = new ArrayList<>();
            // The root widget itself can be a close button, and every matching widget in the tree
            // is collected in depth-first order.
            collectCloseButtons(widget, closeButtons);
            for (Widget closeBtn : closeButtons) {
                processCloseButton(closeBtn);
            }
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] applyAdaptiveColor error: "), t, "CloseBtnColorAdapter");
        }
    }

    private static boolean hasGlobalCloseHandler(Widget w) {
        if (w == null) return false;
        try {
            JSONObject config = w.getConfig();
            if (config == null) return false;
            JSONArray events = config.optJSONArray("events");
            if (events == null || events.length() == 0) return false;
            for (int i = 0; i < events.length(); i++) {
                JSONObject eventObj = events.optJSONObject(i);
                if (eventObj == null) continue;
                JSONArray handlers = eventObj.optJSONArray("handlers");
                if (handlers == null) continue;
                for (int j = 0; j < handlers.length(); j++) {
                    Object handlerObj = handlers.opt(j);
                    if (handlerObj instanceof String) {
                        if ("global://close".equals(handlerObj) || "global://skip".equals(handlerObj)) return true;
                    } else if (handlerObj instanceof JSONObject) {
                        JSONObject handler = (JSONObject) handlerObj;
                        String name = handler.optString("name", null);
                        String scheme = handler.optString("scheme", "global");
                        if (("close".equals(name) || "skip".equals(name)) && "global".equals(scheme)) return true;
                    }
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] hasGlobalCloseHandler error: "), t, "CloseBtnColorAdapter");
        }
        return false;
    }

    private static void collectCloseButtons(Widget widget, List<Widget> result) {
        if (widget == null) return;
        // A match does not stop the descent, so a close button nested inside another is also
        // collected.
        if (hasGlobalCloseHandler(widget)) result.add(widget);
        if (widget instanceof WidgetContainer) {
            List<Widget> children = ((WidgetContainer) widget).getChildren();
            if (children != null) {
                for (Widget child : children) collectCloseButtons(child, result);
            }
        }
    }

    // ===== 采样内部类 =====

    public static final class ColorSample {
        /**
         * Counts only pixels opaque enough to sample, so matches never exceeds total.
         */
        public int matches;
        public int total;

        private ColorSample() {}

        /**
         * A sample with no counted pixels reports 0 rather than dividing by zero.
         */
        public double matchRatio() { return total > 0 ? (double) matches / total : 0; }
    }

    // ===== 位图采样 =====

    /**
     * 从位图中采样关闭按钮所覆盖区域的像素颜色。
     * 返回 ColorSample（匹配数与总数）而非布尔值，由调用者计算比例。
     */
    private static ColorSample sampleBitmap(View sampledView, Bitmap bitmap,
                                            View closeView, int closeBtnColor) {
        try {
            double tolerance = colorTolerance;
            int[] viewLoc = new int[2];
            int[] closeLoc = new int[2];
            sampledView.getLocationOnScreen(viewLoc);
            closeView.getLocationOnScreen(closeLoc);

            int viewW = sampledView.getWidth();
            int viewH = sampledView.getHeight();
            if (viewW <= 0 || viewH <= 0) return null;

            // Bitmap and view sizes can differ, so view coordinates are scaled into the bitmap.
            // For example, a 200 px wide view drawn from a 64 px bitmap gives scaleX 0.32, mapping
            // x 100 to pixel 32.
            float scaleX = (float) bitmap.getWidth() / viewW;
            float scaleY = (float) bitmap.getHeight() / viewH;

            // Both locations are on screen, so their difference is the button's offset inside the
            // sampled view. For example, a 300x200 view at (0,0) and a 48x48 button at (260,10)
            // give a box from 260,10 to 308,58.
            int overlap_left = closeLoc[0] - viewLoc[0];
            int overlap_top = closeLoc[1] - viewLoc[1];
            int overlap_right = overlap_left + closeView.getWidth();
            int overlap_bottom = overlap_top + closeView.getHeight();

            // Clamping keeps the box inside the view, so the example's right edge of 308 becomes
            // 299. A button lying wholly outside the view collapses to a zero-width or zero-height
            // box.
            overlap_left = clamp(overlap_left, 0, viewW - 1);
            overlap_top = clamp(overlap_top, 0, viewH - 1);
            overlap_right = clamp(overlap_right, 0, viewW - 1);
            overlap_bottom = clamp(overlap_bottom, 0, viewH - 1);

            ColorSample result = new ColorSample();
            // With no usable overlap, only the bitmap's centre pixel is checked. This gives a
            // sample of total 1, or total 0 if that pixel is nearly transparent.
            if (overlap_right <= overlap_left || overlap_bottom <= overlap_top) {
                int px = clamp(bitmap.getWidth() / 2, 0, bitmap.getWidth() - 1);
                int py = clamp(bitmap.getHeight() / 2, 0, bitmap.getHeight() - 1);
                int pixel = bitmap.getPixel(px, py);
                // Pixels with alpha below 0x10 (16 of 255) are treated as see-through and are not
                // counted.
                if (Color.alpha(pixel) >= 0x10) {
                    result.total = 1;
                    result.matches = isColorSimilar(pixel, closeBtnColor, tolerance) ? 1 : 0;
                }
                return result;
            }
            // The inclusive loops over 0..7 give an 8x8 grid of 64 points that includes both edges
            // of the box. At the default minRatio of 1/8, 8 similar pixels out of 64 counted are
            // enough.
            int cols = 7, rows = 7;
            for (int col = 0; col <= cols; col++) {
                for (int row = 0; row <= rows; row++) {
                    // Integer arithmetic spreads the points evenly. With left 260 and right 299,
                    // column 3 lands at 260 + 39*3/7 = 276.
                    int logicalX = overlap_left + (overlap_right - overlap_left) * col / cols;
                    int logicalY = overlap_top + (overlap_bottom - overlap_top) * row / rows;
                    int bmpX = clamp((int) (logicalX * scaleX), 0, bitmap.getWidth() - 1);
                    int bmpY = clamp((int) (logicalY * scaleY), 0, bitmap.getHeight() - 1);
                    int pixel = bitmap.getPixel(bmpX, bmpY);
                    if (Color.alpha(pixel) >= 0x10) {
                        result.total++;
                        if (isColorSimilar(pixel, closeBtnColor, tolerance)) {
                            result.matches++;
                        }
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] sampleBitmap error: "), t, "CloseBtnColorAdapter");
            // Returning null makes the caller move on to its next sampling candidate.
            return null;
        }
    }

    /**
     * 从下向上逐层采样父容器链上的兄弟 Widget 和父级 Widget 的视觉背景。
     * 每级先采样排在关闭按钮之前、绝对定位且与其重叠的<b>兄弟</b>，再采样<b>父级</b>，
     * 找到首个有效样本（total &gt; 0）立即返回。采样复用 {@link #sampleWidget}：
     * Drawable 背景 → ImageView 位图 → 背景色。
     */
    private static ColorSample sampleAncestors(Widget closeWidget, int closeBtnColor) {
        Widget child = closeWidget;
        WidgetContainer parent = closeWidget.getParent();
        while (parent != null) {
            List<Widget> siblings = parent.getChildren();
            if (siblings != null) {
                // Only siblings before the current child are candidates, visited nearest first. If
                // the child is not in the list, every sibling is considered.
                int childIdx = siblings.indexOf(child);
                if (childIdx < 0) childIdx = siblings.size();
                for (int i = childIdx - 1; i >= 0; i--) {
                    Widget sib = siblings.get(i);
                    if (sib == null || sib == child) continue;
                    // 只采样与关闭按钮位置重叠的绝对定位兄弟（被覆盖的下层背景）
                    if (!isAbsolutePosition(sib)) continue;
                    // Overlap is always tested on screen against the original button, not against
                    // the intermediate child.
                    if (!viewsOverlap(closeWidget.getView(), sib.getView())) continue;
                    ColorSample s = sampleWidget(sib, closeWidget.getView(), closeBtnColor);
                    if (s != null && s.total > 0) return s;
                }
            }
            // With no usable sibling, the parent itself is sampled. The loop then climbs one
            // level, and the parent becomes the child, so the next scan starts just before it.
            ColorSample s = sampleWidget(parent, closeWidget.getView(), closeBtnColor);
            if (s != null && s.total > 0) return s;
            child = parent;
            parent = parent.getParent();
        }
        // Null means nothing up to the root produced an opaque pixel, and processCloseButton then
        // leaves the button unchanged.
        return null;
    }

    /**
     * 从任意 Widget 采样关闭按钮叠加区域的颜色。
     * 尝试顺序：Drawable 背景位图 → 递归找最大 ImageView 位图 → Widget 背景色。
     * 样本没有有效像素（total=0）时进入下一级。
     */
    private static ColorSample sampleWidget(Widget w, View closeView, int closeBtnColor) {
        if (w == null || w.getView() == null) return null;
        View view = w.getView();

        // 采样候选 1: 背景 Drawable 位图
        Bitmap bmp = extractBitmap(view.getBackground(), view.getWidth(), view.getHeight());
        // The background is rasterized at the view's size when it has no intrinsic size, then
        // sampled where the button overlaps the view.
        if (bmp != null && closeView != null) {
            ColorSample s = sampleBitmap(view, bmp, closeView, closeBtnColor);
            if (s != null && s.total > 0) return s;
        }

        // 采样候选 2: 递归找最大 ImageView 位图
        ImageView bestImage = findLargestImageView(view, closeView);
        // The image is sampled in its own coordinates, so the overlap is computed against the
        // ImageView rather than the widget's view.
        if (bestImage != null && closeView != null) {
            bmp = rasterizeImageView(bestImage);
            if (bmp != null) {
                ColorSample s = sampleBitmap(bestImage, bmp, closeView, closeBtnColor);
                if (s != null && s.total > 0) return s;
            }
        }

        // 采样候选 3: Widget 背景色
        int color = w.getBackgroundColor();
        // The plain background colour is a single sample of total 1, so its ratio is 0 or 1. A
        // nearly transparent colour yields null, and the caller keeps looking.
        if (Color.alpha(color) >= 0x10) {
            ColorSample s = new ColorSample();
            s.total = 1;
            s.matches = isColorSimilar(color, closeBtnColor, colorTolerance) ? 1 : 0;
            return s;
        }

        return null;
    }

    /** 检查 Widget 的 config 是否为 position=absolute */
    private static boolean isAbsolutePosition(Widget w) {
        // A missing key, or any error reading the config, counts as not absolute, which excludes
        // the sibling from sampling.
        try {
            JSONObject config = w.getConfig();
            if (config == null) return false;
            String position = config.optString("position", null);
            return "absolute".equalsIgnoreCase(position);
        } catch (Throwable t) { return false; }
    }

    /** 收集视图的祖先链（从本身到根），供 isDrawnBelow 使用 */
    private static List<View> collectAncestors(View view) {
        List<View> list = new ArrayList<>();
        View v = view;
        while (v != null) {
            list.add(v);
            Object p = v.getParent();
            // Climbing stops at the first parent that is not a View.
            v = (p instanceof View) ? (View) p : null;
        }
        return list;
    }

    /** 检查 view 是否至少部分在 rect 区域内（rect 为 null 时视为在内） */
    private static boolean isInRect(View view, Rect rect) {
        if (rect == null) return true;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        Rect viewRect = new Rect(loc[0], loc[1],
                loc[0] + view.getWidth(), loc[1] + view.getHeight());
        // Rect.intersects is false for rectangles that only share an edge.
        return Rect.intersects(viewRect, rect);
    }

    /** 检查两个视图在屏幕上的区域是否重叠。 */
    private static boolean viewsOverlap(View a, View b) {
        // Both rectangles come from on-screen positions, so views under different parents compare
        // correctly. Views that only touch along an edge do not count as overlapping.
        if (a == null || b == null) return false;
        int[] la = new int[2];
        int[] lb = new int[2];
        a.getLocationOnScreen(la);
        b.getLocationOnScreen(lb);
        Rect ra = new Rect(la[0], la[1], la[0] + a.getWidth(), la[1] + a.getHeight());
        Rect rbRect = new Rect(lb[0], lb[1], lb[0] + b.getWidth(), lb[1] + b.getHeight());
        return Rect.intersects(ra, rbRect);
    }

    /**
     * 将 ImageView 绘制到软件 Bitmap（用于像素采样），避免 hardware Bitmap 无法 getPixel()。
     */
    private static Bitmap rasterizeImageView(ImageView imgView) {
        if (imgView == null || imgView.getWidth() <= 0 || imgView.getHeight() <= 0) return null;
        int viewW = imgView.getWidth();
        int viewH = imgView.getHeight();
        // 上限 64，超过 64 等比缩小
        int maxDim = 64;
        // The ratio never exceeds 1, so small views keep their size. For example, a 128x64 view
        // gives min(0.5, 1) = 0.5 and a 64x32 bitmap.
        float ratio = Math.min(1f, Math.min(maxDim / (float)viewW, maxDim / (float)viewH));
        int bmpW = Math.max(1, (int)(viewW * ratio));
        int bmpH = Math.max(1, (int)(viewH * ratio));
        try {
            Bitmap bmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // Scaling the canvas lets the view draw at full size while landing on the smaller
            // bitmap.
            canvas.scale(ratio, ratio);
            Drawable drawable = imgView.getDrawable();
            Bitmap source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            // ensureSampleable returns the same bitmap unless it made a software copy, so a
            // different result means the source was a hardware bitmap.
            Bitmap soft = ensureSampleable(source);
            if (soft != null && soft != source) {
                // A software canvas cannot draw a hardware bitmap, so its software copy is drawn
                // where the view draws its image.
                canvas.translate(imgView.getPaddingLeft(), imgView.getPaddingTop());
                canvas.concat(imgView.getImageMatrix());
                canvas.drawBitmap(soft, null, drawable.getBounds(), null);
            } else {
                // Other drawables, and the case where no copy could be made, are drawn by the view
                // itself, background included.
                imgView.draw(canvas);
            }
            return bmp;
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] rasterizeImageView error: "), t, "CloseBtnColorAdapter");
            return null;
        }
    }

    /**
     * 从 Drawable 提取 Bitmap。
     * 优先使用 BitmapDrawable.getBitmap()，否则按固有尺寸（无固有尺寸时用传入尺寸）光栅化，
     * 超过 64x64 等比缩小。
     */
    private static Bitmap extractBitmap(Drawable drawable, int maxW, int maxH) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            try {
                // The bitmap of a bitmap drawable is returned at full size, and sampleBitmap later
                // scales view coordinates into it. Any failure here falls through to
                // rasterization.
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp != null && !bmp.isRecycled() && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                    Bitmap safe = ensureSampleable(bmp);
                    if (safe != null) return safe;
                }
            } catch (Throwable ignored) {}
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable that reports zero or less for either dimension is drawn at the view's size
        // instead.
        if (width <= 0 || height <= 0) { width = maxW; height = maxH; }
        if (width <= 0 || height <= 0) return null;
        // 上限 64，超过等比缩小
        int maxDim = 64;
        // For example, 128x64 gives ratio 0.5 and a 64x32 bitmap, while drawables within 64 on
        // both sides keep their size.
        if (width > maxDim || height > maxDim) {
            float ratio = Math.min(maxDim / (float) width, maxDim / (float) height);
            width = Math.max(1, (int)(width * ratio));
            height = Math.max(1, (int)(height * ratio));
        }
        try {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // The drawable may be the one the view itself draws, so its bounds are restored after
            // drawing at the bitmap's size.
            Rect prevBounds = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(prevBounds);
            return bmp;
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] extractBitmap rasterize error: "), t, "CloseBtnColorAdapter");
            return null;
        }
    }

    /**
     * 确保 Bitmap 可以使用 getPixel()。
     * Bitmap.Config.HARDWARE 格式下 getPixel() 会抛出 IllegalStateException，
     * 检测到 HARDWARE 格式即复制为 ARGB_8888（软件格式）。
     * API &lt; 26 没有 HARDWARE 格式，直接返回原图。
     */
    private static Bitmap ensureSampleable(Bitmap bmp) {
        if (bmp == null) return null;
        try {
            // Hardware bitmaps exist only from API 26, so older devices need no check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return bmp;
            if (bmp.getConfig() != Bitmap.Config.HARDWARE) return bmp;
            // The copy is a new immutable bitmap, which lets callers tell it apart from the source
            // by identity.
            return bmp.copy(Bitmap.Config.ARGB_8888, false);
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] ensureSampleable copy error: "), t, "CloseBtnColorAdapter");
            // Null signals that this bitmap cannot be sampled. rasterizeImageView then falls back
            // to drawing the view.
            return null;
        }
    }

    private static int clamp(int val, int min, int max) {
        return val < min ? min : val > max ? max : val;
    }

    /** 找到 child 在 parent 中的子索引，找不到返回 -1 */
    private static int indexOfChild(ViewGroup parent, View child) {
        // Identity scan over the current children. A result of -1 makes isDrawnBelow treat the
        // pair as not below.
        int n = parent.getChildCount();
        for (int i = 0; i < n; i++) { if (parent.getChildAt(i) == child) return i; }
        return -1;
    }

    /**
     * 以 100ms 延迟调度颜色自适应任务，重复调度时取消之前尚未执行的任务。
     */
    private static void scheduleAdaptation(Widget w) {
        // A repeated call within 100 ms removes the earlier task, so a burst of calls for one
        // widget runs a single adaptation after the last one.
        synchronized (pendingRunnables) {
            Runnable prev = pendingRunnables.get(w);
            if (prev != null) mainHandler.removeCallbacks(prev);
            Runnable r = new Runnable() {
                @Override public void run() {
                    // The task removes its own entry first, but only while it is still the current
                    // one, so it never drops a newer task queued for the same widget.
                    CloseBtnColorAdapter.clearPendingRunnable(w, this);
                    CloseBtnColorAdapter.applyAdaptiveColor(w);
                }
            };
            pendingRunnables.put(w, r);
            // Posted to the main handler, so the task runs on the UI thread no sooner than 100 ms
            // later.
            mainHandler.postDelayed(r, 100);
        }
    }

    public static void clearPendingRunnable(Widget w, Runnable r) {
        removePendingRunnable(w, r);
    }

    private static void removePendingRunnable(Widget w, Runnable r) {
        synchronized (pendingRunnables) {
            Runnable current = pendingRunnables.get(w);
            // Compares by identity, so a newer runnable for the widget stays registered.
            if (current == r) pendingRunnables.remove(w);
        }
    }

    private static void cancelPendingRunnable(Widget w) {
        synchronized (pendingRunnables) {
            // Both the map entry and any queued callback are dropped, so no task runs for the
            // widget until it is scheduled again.
            Runnable r = pendingRunnables.remove(w);
            if (r != null) mainHandler.removeCallbacks(r);
        }
    }

    private static boolean isAdapted(Widget w) {
        // A widget with no entry counts as not yet adapted.
        synchronized (loadedMap) { return Boolean.TRUE.equals(loadedMap.get(w)); }
    }

    private static void markAdapted(Widget w) {
        synchronized (loadedMap) { loadedMap.put(w, Boolean.TRUE); }
    }

    // ===== 核心处理逻辑 =====

    private static void processCloseButton(Widget closeWidget) {
        // A null view or an earlier success ends processing. A button that was not styled is
        // sampled again on every later pass.
        if (closeWidget == null || closeWidget.getView() == null) return;
        if (isAdapted(closeWidget)) return;
        try {
            int btnColor = closeWidget.getBackgroundColor();
            // A nearly transparent button (alpha below 16 of 255) is never compared or styled.
            if (Color.alpha(btnColor) < 0x10) {
                return;
            }
            // 逐层（兄弟 → 父级）取首个有效样本，匹配比例达到 minRatio 时应用白色样式
            ColorSample bestSample = sampleAncestors(closeWidget, btnColor);
            if (bestSample != null) {
                // For example, 10 similar pixels out of 64 give 0.156, above the default 0.125, so
                // the button is styled. 7 of 64 give 0.109, and it is not.
                if (bestSample.matchRatio() >= minRatio) {
                    styleCloseButton(closeWidget);
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(new StringBuilder("[CloseBtnColor] processCloseButton error: "), t, "CloseBtnColorAdapter");
        }
    }

    private static void applyBackgroundStyle(Widget widget) {
        View view = widget.getView();
        if (view == null) return;
        // 将 view 透明度设为不透明
        try { view.setAlpha(1.0f); }
        catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] setAlpha error: "), t, "CloseBtnColorAdapter"); }

        // 背景色与边框需要 GradientDrawable，其他 Drawable 跳过
        Drawable bg = view.getBackground();
        // Only a GradientDrawable gets a new colour and stroke here. Other backgrounds keep their
        // look, though styleCloseButton still turns the child text white.
        if (!(bg instanceof GradientDrawable)) {
            Logger.log("CloseBtnColorAdapter", "[CloseBtnColor] background is not GradientDrawable (" + (bg == null ? "null" : bg.getClass().getSimpleName()) + "), skip bg/border override");
            return;
        }
        // The widget colour's alpha is replaced with 0xFF while its RGB is kept, so 0x40123456
        // becomes 0xFF123456.
        GradientDrawable gd = (GradientDrawable) bg;
        // 强制背景色不透明：Widget 背景色可能是透明的
        try { gd.setColor((widget.getBackgroundColor() & 0x00FFFFFF) | 0xFF000000); }
        catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] setColor error: "), t, "CloseBtnColorAdapter"); }

        // 设置白色边框
        try {
            // The stroke is one density-independent pixel wide, and never thinner than one
            // physical pixel.
            int strokeWidth = Math.max(1, (int) DensityUtil.dpToPx(view.getContext(), 1.0f));
            gd.setStroke(strokeWidth, Color.WHITE);
        } catch (Throwable t) { LogUtils.logError(new StringBuilder("[CloseBtnColor] setStroke error: "), t, "CloseBtnColorAdapter"); }
    }

}
