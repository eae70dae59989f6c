/*
 * Immutable position and size of a window, with equals, hashCode and toString based on its values.
 * copy$default builds a new rect in which each set bit of keepMask keeps one field from the source
 * instead of using the argument: bit 1 keeps posX, 2 keeps posY, 4 keeps width and 8 keeps height.
 */
package app.channel;

public final class FloatingRect {
    public final int height;
    public final int posX;
    public final int posY;
    public final int width;

    public FloatingRect(int posX, int posY, int width, int height) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
    }

    /**
     * Example: keepMask 12 keeps width and height from source and takes posX and posY from the
     * arguments, giving a move at the same size.
     */
    public static FloatingRect copy$default(FloatingRect source, int posX, int posY, int width, int height, int keepMask) {
        if ((keepMask & 1) != 0) {
            posX = source.posX;
        }
        if ((keepMask & 2) != 0) {
            posY = source.posY;
        }
        if ((keepMask & 4) != 0) {
            width = source.width;
        }
        if ((keepMask & 8) != 0) {
            height = source.height;
        }
        // getClass() throws NullPointerException for a null source even when keepMask is 0.
        source.getClass();
        return new FloatingRect(posX, posY, width, height);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatingRect)) {
            return false;
        }
        FloatingRect floatingRect = (FloatingRect) obj;
        return this.posX == floatingRect.posX && this.posY == floatingRect.posY && this.width == floatingRect.width && this.height == floatingRect.height;
    }

    public final int hashCode() {
        // Combines posX, posY, width and height in that order with multiplier 31, the same fields
        // that equals compares.
        return Integer.hashCode(this.height) + ((Integer.hashCode(this.width) + ((Integer.hashCode(this.posY) + (Integer.hashCode(this.posX) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // The text labels the type FloatingRectV8 and prints posX and posY as x and y.
        StringBuilder sbT = new StringBuilder("FloatingRectV8(x=").append(this.posX).append(", y=").append(this.posY)
                .append(", width=").append(this.width).append(", height=");
        return sbT.append(this.height).append(")").toString();
    }
}
