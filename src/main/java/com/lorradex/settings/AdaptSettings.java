package com.lorradex.settings;

/**
 * 关闭按钮颜色自适应配置
 */
public class AdaptSettings {

    private final int colorTolerance;
    private final int ratioDenominator;

    /**
     * @param colorTolerance   RGB distance under which two colours count as alike
     * @param ratioDenominator n for a match threshold of 1/n
     */
    public AdaptSettings(int colorTolerance, int ratioDenominator) {
        this.colorTolerance = colorTolerance;
        this.ratioDenominator = ratioDenominator;
    }

    public int getColorTolerance() {
        return colorTolerance;
    }

    public int getRatioDenominator() {
        return ratioDenominator;
    }
}
