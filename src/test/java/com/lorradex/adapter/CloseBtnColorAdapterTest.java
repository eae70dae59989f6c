/*
 * Checks, under Robolectric, how CloseBtnColorAdapter.attachWidget treats a close button that sits
 * over a panel. layOut builds a real 200x200 FrameLayout holding a half-transparent 40x40 button
 * with a black label, then mirrors it as a tree of fake widgets: the panel as root, the close
 * button as its child, and the label as the button's child. Each test attaches the adapter and
 * lets the main looper run for 100 ms. It then reads the label's text colour, the stroke colour
 * recorded on the button background and the button's alpha.
 */
package com.lorradex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorradex.text.TextWidget;
import com.lorradex.widget.Widget;
import com.lorradex.widget.WidgetContainer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloseBtnColorAdapterTest {

    /**
     * Minimal WidgetContainer that returns exactly what it was built with; a non-null parent links
     * the node both ways, so the tree can be walked down from the root or up from any node.
     */
    static class FakeWidget implements WidgetContainer {
        final View view;
        final JSONObject config;
        final int background;
        final List<Widget> children = new ArrayList<>();
        FakeWidget parent;

        FakeWidget(View view, String config, int background, FakeWidget parent) throws Exception {
            this.view = view;
            this.config = new JSONObject(config);
            this.background = background;
            this.parent = parent;
            // Children are appended in construction order, so root.children.get(0) in the tests is
            // always the close button.
            if (parent != null) parent.children.add(this);
        }

        @Override public View getView() { return view; }
        @Override public JSONObject getConfig() { return config; }
        @Override public WidgetContainer getParent() { return parent; }
        @Override public int getBackgroundColor() { return background; }
        @Override public List<Widget> getChildren() { return children; }
    }

    /**
     * Text widget with an empty config and background 0 whose setTextColor writes straight to the
     * TextView, so a colour change shows up in label.getCurrentTextColor().
     */
    static class FakeText extends FakeWidget implements TextWidget {
        FakeText(TextView view, FakeWidget parent) throws Exception {
            super(view, "{}", 0, parent);
        }

        @Override public void setTextColor(int color) { ((TextView) view).setTextColor(color); }
    }

    /**
     * Keeps the last colour passed to the two-argument setStroke; it stays 0 until that overload
     * is called, which the second test uses to see that no stroke was set.
     */
    static class StrokeRecorder extends GradientDrawable {
        int strokeColor;

        @Override public void setStroke(int width, int color) {
            strokeColor = color;
            super.setStroke(width, color);
        }
    }

    /**
     * Both fields are replaced on every layOut call, so they always refer to the views of the
     * latest layout.
     */
    private TextView label;
    private StrokeRecorder buttonBackground;

    /** A 200 px panel of one colour with a 40 px close button of another at its top right. */
    private FakeWidget layOut(int panelColor, int buttonColor) throws Exception {
        FrameLayout panel = new FrameLayout(RuntimeEnvironment.getApplication());
        panel.setBackground(new ColorDrawable(panelColor));
        FrameLayout button = new FrameLayout(panel.getContext());
        buttonBackground = new StrokeRecorder();
        buttonBackground.setColor(buttonColor);
        button.setBackground(buttonBackground);
        // An alpha of 0.5 gives the tests something to observe: the first expects it raised to 1,
        // the second expects it left below 1.
        button.setAlpha(0.5f);
        label = new TextView(panel.getContext());
        label.setTextColor(Color.BLACK);
        button.addView(label);
        // A 40x40 box with left margin 150 and top margin 10 covers x 150..190 and y 10..50, which
        // is the top right of the 200 px panel with 10 px clear on both sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);
        params.leftMargin = 150;
        params.topMargin = 10;
        panel.addView(button, params);
        // Exact 200 px measure specs followed by layout give every view a real size and position
        // before the adapter looks at them; unlaid views would still report zero width and height.
        panel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 200, 200);

        FakeWidget root = new FakeWidget(panel, "{}", panelColor, null);
        FakeWidget close = new FakeWidget(button,
                "{\"position\":\"absolute\",\"events\":[{\"handlers\":[\"global://close\"]}]}", buttonColor, root);
        new FakeText(label, close);
        return root;
    }

    /**
     * Advances the Robolectric main looper by 100 ms, so that work queued on it by attachWidget
     * gets to run before the assertions.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void closeButtonOnItsOwnColourTurnsWhite() throws Exception {
        FakeWidget root = layOut(0xFF202020, 0xFF303030);
        CloseBtnColorAdapter.attachWidget(root);
        // Right after attachWidget the label is still black, so the restyle waits for the main
        // looper.
        assertEquals(Color.BLACK, label.getCurrentTextColor());
        settle();
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        assertEquals(Color.WHITE, buttonBackground.strokeColor);
        // This is the button view, whose alpha was set to 0.5 in layOut.
        assertEquals(1f, root.children.get(0).getView().getAlpha(), 0f);
    }

    @Test
    public void closeButtonOnContrastingColourIsLeftAlone() throws Exception {
        FakeWidget root = layOut(Color.WHITE, 0xFF202020);
        CloseBtnColorAdapter.attachWidget(root);
        settle();
        assertEquals(Color.BLACK, label.getCurrentTextColor());
        // A stroke colour of 0 means setStroke was never called on the button background.
        assertEquals(0, buttonBackground.strokeColor);
        assertTrue(root.children.get(0).getView().getAlpha() < 1f);
    }
}
