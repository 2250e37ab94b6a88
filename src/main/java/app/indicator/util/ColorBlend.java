/*
 * Splits two packed ARGB colors into 8-bit channels and moves each channel from start toward end
 * by ratio, truncating toward zero; ratio 0.5 from alpha 0 to 255 gives 127. Channels stay within
 * 0 to 255 only for ratios from 0 to 1.
 */
package app.indicator.util;

public class ColorBlend {


    public static int blendColor(float ratio, int startValue, int endValue){

        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return (startA + (int)(ratio * (endA - startA))) << 24 |
                (startR + (int)(ratio * (endR - startR))) << 16 |
                (startG + (int)(ratio * (endG - startG))) << 8 |
                (startB + (int)(ratio * (endB - startB)));
    }
}
