package me.galrara.utils.graphics;

import java.util.ArrayList;
import java.util.List;

public class ArgbEvaluatorUtils {

    /**
     * Returns null when no colors are given. Each pair of neighbouring colors yields step entries,
     * and the list is then padded with the last color. Example: count 9 with 3 colors gives step 8
     * / 2 = 4, so 2 segments of 4 entries plus 1 padding entry make 9.
     */
    public static List<Integer> evaluateGradient(int count, int... colors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        List<Integer> colorList = new ArrayList<>();
        int colorCount = colors.length;
        // Integer division, so any remainder is filled by the padding loop below.
        int step = colorCount > 1 ? (count - 1) / (colorCount - 1) : 0;
        for (int i = 0; i < colorCount - 1; i++) {
            // With a step of 0 or 1, each segment adds only its start color, which avoids dividing
            // by step - 1 = 0.
            if (step > 1) {
                for (int j = 0; j < step; j++) {
                    // with values in range [0, 1]
                    float progress = (float) j / (step - 1);

                    int color = (int) evaluateArgb(progress, colors[i], colors[i + 1]);
                    colorList.add(color);
                }
            } else {
                colorList.add(colors[i]);
            }
        }
        // Pads from the last interpolated index up to count with the final color.
        if (colorList.size() < count) {
            for (int i = step * (colorCount - 1); i < count; i++) {
                colorList.add(colors[colorCount - 1]);
            }
        }
        return colorList;
    }

    /**
     * Returns the value along the linear gradient for the given fraction.
     *
     * @param fraction The fraction from the starting to the ending values
     * @param startValue The start value. This parameter is represented as an int
     * here but the int is really a set of four 8-bit unsigned
     * integers that correspond to the alpha, red, green and blue
     * components of the color as follows: <code>int color =
     * (alpha &lt;&lt; 24) | (red &lt;&lt; 16) | (green &lt;&lt; 8) | blue</code>.
     * @param endValue The end value. This parameter is represented as an int
     * here but the int is really a set of four 8-bit unsigned
     * integers that correspond to the alpha, red, green and blue
     * components of the color as follows: <code>int color =
     * (alpha &lt;&lt; 24) | (red &lt;&lt; 16) | (green &lt;&lt; 8) | blue</code>.
     *
     * @return Object the calculated value.
     */
    public static Object evaluateArgb(float fraction, Object startValue, Object endValue) {
        // value in [0, 1]
        float alphaStart = ((int) startValue >> 24 & 0xff) * 1f / 255;
        // value in [0, 1]
        float redStart = (float) Math.pow(((int) startValue >> 16 & 0xff) * 1f / 255, 2.2);
        // value in [0, 1]
        float greenStart = (float) Math.pow(((int) startValue >> 8 & 0xff) * 1f / 255, 2.2);
        // value in [0, 1]
        float blueStart = (float) Math.pow(((int) startValue & 0xff) * 1f / 255, 2.2);

        // value in [0, 1]
        float redEnd = (float) Math.pow(((int) endValue >> 16 & 0xff) * 1f / 255, 2.2);
        // value in [0, 1]
        float greenEnd = (float) Math.pow(((int) endValue >> 8 & 0xff) * 1f / 255, 2.2);
        // value in [0, 1]
        float blueEnd = (float) Math.pow(((int) endValue & 0xff) * 1f / 255, 2.2);

        // value in [0, 255]
        float red = (float) Math.pow(redStart + fraction * (redEnd - redStart), 1f / 2.2) * 255;
        // value in [0, 255]
        float green = (float) Math.pow(greenStart + fraction * (greenEnd - greenStart), 1f / 2.2) * 255;
        // value in [0, 255]
        float blue = (float) Math.pow(blueStart + fraction * (blueEnd - blueStart), 1f / 2.2) * 255;
        // value in [0, 1]
        float alpha = alphaStart + fraction * (((int) endValue >> 24 & 0xff) * 1f / 255 - alphaStart);

        // RGB is mixed in gamma-2.2 linear space while alpha is mixed directly. Halfway from black
        // to white gives 0.5^(1/2.2) * 255 ≈ 186, not 128. Each channel rounds into 0..255, so the
        // shifted fields do not overlap.
        return (Math.round(alpha * 0xff) << 24) |
                (Math.round(red) << 16) |
                (Math.round(green) << 8) |
                Math.round(blue);
    }
}
