/*
 * Mutable display state of one danmaku: text, colour, mode, lane, position, width, speed and
 * expiry time.
 */
package app.channel;

public final class DanmakuItem {
    public long expiresAt;
    public int color;
    public int mode;
    public float x;
    public float textWidth;
    public int lane;
    public float speed;
    public String text;
    public float y;
}
