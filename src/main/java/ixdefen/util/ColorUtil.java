/*
 * Converts colours between packed ARGB ints, java.awt.Color and HSV, and builds colour ramps for
 * display. Every rgb2hsv overload ends in the double version. Both hsv2rgbInt overloads go through
 * hsv2rgbDouble and then pack an opaque int, so getColorWithSlope darkens a colour by a round trip
 * through both. getRgbFromZeroOne maps a ratio onto a hue sweep. getColorForWavelet maps a ratio
 * onto a ten-colour gradient, whose interpolated lookup table is built in a static field on first
 * use and then shared by every later call.
 */
package ixdefen.util;

import java.awt.Color;

public class ColorUtil {

    public static final int RGB_VALUE_DARK_GRAY = 64; // Color.darkGray.getRed();
    public static final int RGB_VALUE_GRAY = 128; // Color.gray.getRed();
    public static final int RGB_VALUE_LIGHT_GRAY = 192; // Color.lightGray.getRed();

    private static final double DEGREE_MIN = 240;   // HSV 0〜360
    private static final double DEGREE_MAX = 0;   // HSV 0〜360


    /**
     * Takes the top byte. The mask discards the sign bits that the arithmetic shift copies in, so
     * 0x80FF0000 gives 128 rather than a negative number.
     */
    public static final int getAlpha(final int rgb){
        return rgb >> 24 & 0xff;
    }

    public static final double[] rgb2hsv(java.awt.Color color){

        return rgb2hsv(
                color.getRed() / 255.0,
                color.getGreen() / 255.0,
                color.getBlue() / 255.0);
    }

    /**
     * The alpha byte is ignored; only the low 24 bits feed the conversion.
     */
    public static final double[] rgb2hsv(int colorInt){
        // 0〜255 -> 0.0〜1.0
        return rgb2hsv(
                (colorInt >> 16 & 0xff) / 255.0,
                (colorInt >> 8 & 0xff) / 255.0,
                (colorInt >> 0 & 0xff) / 255.0);
    }

    /*
     * HSV: h 0〜360  s 0-1 v 0-1
     * RGB: 0.0〜1.0
     * 無彩色(r == g == b)の時はnullを返す
     */
    public static final double[] rgb2hsv(double rr, double gg, double bb){

        // Out-of-range components are only reported through Chk.wrt, not clamped, and conversion
        // goes on with the raw value.
        if(rr < 0 || 1.0 < rr){
            Chk.wrt("ColorUtil::rgb2h rr="+rr);
        }
        if(gg < 0 || 1.0 < gg){
            Chk.wrt("ColorUtil::rgb2h gg="+gg);
        }
        if(bb < 0 || 1.0 < bb){
            Chk.wrt("ColorUtil::rgb2h bb="+bb);
        }

        // Equal components would make max - min zero and divide by zero below, so callers must
        // handle the null result, as getColorWithSlope does.
        if(rr == gg && gg == bb){
            return null;
        }

        double h;
        double s;
        double v;
        
        // Ties go to red first, then green, then blue. Example: (1, 0.5, 0) takes this branch with
        // min 0, giving h = 30, s = 1, v = 1.
        if (rr >= gg && rr >= bb) {
            // red is largest
            final double max = rr;
            final double min = (gg < bb) ? gg : bb;
            h = 60.0 * (gg - bb) / (max - min);
            s = (max - min) / max;
            v = max;
        } else if (gg >= bb && gg >= rr) {
            // green is largest
            final double max = gg;
            final double min = (bb < rr) ? bb : rr;
            h = 60 * (bb - rr) / (max - min) + 120;
            s = (max - min) / max;
            v = max;
        } else {
            // blue is largest
            final double max = bb;
            final double min = (rr < gg) ? rr : gg;
            h = 60 * (rr - gg) / (max - min) + 240;
            s = (max - min) / max;
            v = max;
        }
        
        // Only the red branch can give a negative hue, when green is below blue; for example (1,
        // 0, 0.5) gives -30, which is wrapped here to 330.
        if (h < 0.0) {
            h += 360;
        }
        double[] hsv = new double[3];
        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;

        return hsv;

    }

    /**
     * Fully saturated, full-value colour for hue h.
     */
    public static final int hsv2rgbInt(double h){
        return hsv2rgbInt(h, 1, 1);
    }


    /**
     * HSVをRGBに変換し、intにして返却する。
     * double値が必要な場合は[hsv2rgbDouble]を呼び出す。
     * @param h     0.0～360
     * @param s     0.0～1.0
     * @param v     0.0～1.0
     * @return
     */
    public static final int hsv2rgbInt(double h, double s, double v){

        double[] rgb = hsv2rgbDouble(h, s, v);

        // The cast truncates instead of rounding, so a channel of 0.5 becomes 127, not 128.
        int r = (int)(rgb[0] * 255.0);
        int g = (int)(rgb[1] * 255.0);
        int b = (int)(rgb[2] * 255.0);

        // 範囲外の数値は0-255に丸める
        if(r < 0){ r = 0; }
        if(g < 0){ g = 0; }
        if(b < 0){ b = 0; }
        if(r > 255){ r = 255; }
        if(g > 255){ g = 255; }
        if(b > 255){ b = 255; }

        // Alpha is always set to 0xff, so the result is opaque.
        return 0xff000000 | r << 16 | g << 8 | b << 0;
    }

    /**
     * HSVをRGB(0.0～1.0)に変換する
     * @param h     0.0～360
     * @param s     0.0～1.0
     * @param v     0.0～1.0
     * @return
     */
    public static final double[] hsv2rgbDouble(double h, double s, double v){

        double r;
        double g;
        double b;

        double hh = h;
        double ss = s;
        double vv = v;

        // Inputs are clamped rather than rejected. A negative hue becomes 0 instead of wrapping
        // around, and 360 or more resets to 0.
        if(hh < 0d){ hh = 0d; }
        if(hh >= 360d){ hh = 0d; }
        if(ss < 0d){ ss = 0d; }
        if(ss > 1d){ ss = 1d; }
        if(vv < 0d){ vv = 0d; }
        if(vv > 1d){ vv = 1d; }

        // Zero saturation gives grey at level vv, whatever the hue.
        if(ss == 0){
            // 無彩色
            r = vv;
            g = vv;
            b = vv;
        }else{
            // hi is the 60-degree sector (0..5 after the clamping above) and f the position within
            // it; m, n and k are the low, falling and rising channel values. Example: h = 30, s =
            // 1, v = 1 gives hi 0, f 0.5, m 0, k 0.5, so (1, 0.5, 0), the inverse of the rgb2hsv
            // example.
            final int hi = (int)(hh / 60d);
            final double f = (hh / 60d) - hi;
            final double m = vv * (1d - ss);
            final double n = vv * (1d - ss * f);
            final double k = vv * (1d - ss * (1d - f));

            if(hi == 0){
                r = vv;
                g = k;
                b = m;
            }else if(hi == 1){
                r = n;
                g = vv;
                b = m;
            }else if(hi == 2){
                r = m;
                g = vv;
                b = k;
            }else if(hi == 3){
                r = m;
                g = n;
                b = vv;
            }else if(hi == 4){
                r = k;
                g = m;
                b = vv;
            }else if(hi == 5){
                r = vv;
                g = m;
                b = n;
            }else{
                Chk.wrt("ColorUtil::hsv2rgb hi="+hi);

                r = vv;
                g = m;
                b = n;
            }
        }

        double[] rgba = new double[3];
        rgba[0] = r;
        rgba[1] = g;
        rgba[2] = b;

        return rgba;
    }

    /**
     * ビット演算だけで色を作成する
     * @param r 0〜255
     * @param g 0〜255
     * @param b 0〜255
     * @return 0xff000000 | r << 16 | g << 8 | b << 0;
     */
    public static final int calcRGB(final int r, final int g, final int b){
        // Each component must already be within 0–255, because nothing is masked and a larger
        // value would spill into the neighbouring channel's bits.
        return 0xff000000 | r << 16 | g << 8 | b << 0;
    }

    public static final int calcARGB(final int alpha, final int r, final int g, final int b){
        // Same precondition as calcRGB, including alpha. Alpha is used as given, so 0 yields a
        // fully transparent colour.
        return alpha << 24 | r << 16 | g << 8 | b << 0;
    }

    public static java.awt.Color getColorSelecteBackground(){

        return java.awt.Color.GREEN;
    }

    /**
     * 0から1までの数値で割合のrgbをhsvで作成して返す
     * @param ratio
     * @return
     */
    public static int getRgbFromZeroOne(double ratio){

        // An out-of-range ratio is only reported; hsv2rgbDouble later clamps the resulting hue.
        if(ratio < 0 || 1.0 < ratio) Chk.wrt("ColorUtil::getRgbFromZeroOne ratio = "+ratio);

        // Hue falls linearly from 240 at ratio 0 to 0 at ratio 1, at full saturation and value;
        // for example ratio 0.5 gives hue 120.
        int rgb_out = ColorUtil.hsv2rgbInt(
                DEGREE_MIN - (DEGREE_MIN * ratio),
                1,
                1);

        return rgb_out;
    }

    /**
     * 8桁のカラーコード(先頭2桁はアルファ値)をColorにして返す。アルファ値は無視する
     * e.g. 80ff55ff
     * @param color
     * @return
     */
    public static final java.awt.Color decideColor8(final String color){
        if(color == null){
            ErrorLog.println("ColorUtil::decideColor8 null string");
            return null;
        }
        if(color.length() != 8){
            ErrorLog.println("ColorUtil::decideColor8 not 8 char ["+color+"]");
            return null;
        }

        // Drops the first two characters (alpha) and parses the other six as hex, so "80ff55ff"
        // becomes 0xff55ff; Color(int) makes it opaque.
        String rgb888 = color.substring(2, 8);

        try{
            return new java.awt.Color(Integer.parseInt(rgb888, 16));
        }catch(NumberFormatException e){
            // Invalid hex digits give null without a log entry, unlike the null and length checks
            // above.
            return null;
        }
    }

    /**
     * Places valueCurrent on 0..1 between valueMin and valueTarget and colours it with
     * getColorForWavelet(double). The valueCurrent >= valueTarget test runs first, so if
     * valueTarget is not above valueMin, any value at or above the target gets the top colour.
     */
    public static final java.awt.Color getColorForWavelet(double valueTarget, double valueCurrent, double valueMin){

        //process max
        if(valueCurrent >= valueTarget){
            return getColorForWavelet(1);
        }
        //process min
        else if(valueCurrent <= valueMin){
            return getColorForWavelet(0);
        }

        // Linear position between the bounds; for example min 0, target 10, current 2.5 gives
        // 0.25.
        double ratio = (valueCurrent-valueMin)/(valueTarget-valueMin);

        // A ratio outside 0..1, or NaN, is only logged. getColorForWavelet(double) still returns
        // an end colour or a clamped table entry for it.
        if( 0<=ratio && ratio<=1 ){
            // normal
        }else{
            // unknown pattern
            ErrorLog.println("ColorUtil::getColorForWavelet"
                    + " valueMin="+valueMin
                    + " valueCurrent="+valueCurrent
                    + " valueMin="+valueMin
                    );
        }

        return getColorForWavelet(ratio);
     }

    /**
     * Ten anchor colours, one per index across the three channel arrays; all three arrays must
     * keep the same length.
     */
    private static final int[] WAVELET_RGB_DEF_R = new int[]{255, 241, 211, 145, 110, 82, 57, 104, 142, 128};
    private static final int[] WAVELET_RGB_DEF_G = new int[]{255, 232, 227, 213, 199, 157, 66, 35, 16, 0};
    private static final int[] WAVELET_RGB_DEF_B = new int[]{255, 214, 176, 142, 164, 184, 170, 156, 114, 16};
    /**
     * Number of interpolation steps between each pair of neighbouring anchors.
     */
    private static final int WAVELET_DIVIDE_256 = 256;

    /**
     * Lookup table of packed opaque colours, filled on first need and shared by all calls; it
     * holds (10 - 1) * 256 = 2304 entries.
     */
    private static int[] WAVELET_RGB_WHOLE = null;

    /**
     * rate 0-1
     * @param rate
     * @return
     */
    public static final java.awt.Color getColorForWavelet(double rate){

        int size = WAVELET_RGB_DEF_R.length;
        // The scale is inverted: input 1 maps to anchor 0, and input 0 maps to the last anchor.
        rate = 1 - rate;

        java.awt.Color resultColor = null;

        if(rate <= 0){
            resultColor = new java.awt.Color(
                    WAVELET_RGB_DEF_R[0],
                    WAVELET_RGB_DEF_G[0],
                    WAVELET_RGB_DEF_B[0]
                    );
        }else if(rate < 1){

            // 隣り合う定義色の間の各区間をWAVELET_DIVIDE_256段階で線形補間した表を一度だけ作る
            if(WAVELET_RGB_WHOLE == null){
                WAVELET_RGB_WHOLE = new int[(WAVELET_RGB_DEF_R.length - 1) * WAVELET_DIVIDE_256];
                int numberWhole = 0;
                int ii = 0;
                // ii is the left anchor of the current segment and always equals i - 1.
                // numberWhole advances once per entry, so segment i-1 fills indexes (i-1)*256
                // through (i-1)*256+255.
                for(int i=1;i<WAVELET_RGB_DEF_R.length;i++){
                    for(int j=0;j<WAVELET_DIVIDE_256;j++){

                        // j/256 runs from 0 to 255/256, so each segment starts exactly on its left
                        // anchor and stops short of the right one, which the next segment
                        // supplies.
                        double rightRate = j * 0.00390625d; // 1/256
                        double leftRate = 1d - rightRate;

                        double rrr, ggg, bbb;
                        rrr = ( WAVELET_RGB_DEF_R[ii] * leftRate)
                                + (WAVELET_RGB_DEF_R[ii+1] * rightRate);
                        ggg = ( WAVELET_RGB_DEF_G[ii] * leftRate)
                                + (WAVELET_RGB_DEF_G[ii+1] * rightRate);
                        bbb = ( WAVELET_RGB_DEF_B[ii] * leftRate)
                                + (WAVELET_RGB_DEF_B[ii+1] * rightRate);

                        // Adding 0.5 before the cast rounds these non-negative values to the
                        // nearest integer.
                        int r = (int)(rrr + 0.5);
                        int g = (int)(ggg + 0.5);
                        int b = (int)(bbb + 0.5);

                        //ありえないけど範囲外の数値は丸める(0未満は0に、255より大きい値は255に)
                        if(r < 0){ r = 0; }
                        if(g < 0){ g = 0; }
                        if(b < 0){ b = 0; }
                        if(r > 255){ r = 255; }
                        if(g > 255){ g = 255; }
                        if(b > 255){ b = 255; }

                        WAVELET_RGB_WHOLE[numberWhole] =
                                0xff000000 | r << 16 | g << 8 | b << 0;
                        numberWhole ++;
                    }
                    ii ++;
                }
            }

            // Scales the inverted rate onto the table. Input 0.75 gives rate 0.25 and index 576,
            // which is segment 2 at step 64: three quarters of anchor 2 plus one quarter of anchor
            // 3.
            int numWhole = (int)(rate * (WAVELET_RGB_DEF_R.length - 1) * WAVELET_DIVIDE_256);

            if(numWhole < 0){ numWhole = 0; };
            // Keeps the index inside the table even if the product rounds up to its length.
            if(numWhole >= WAVELET_RGB_WHOLE.length){ numWhole = WAVELET_RGB_WHOLE.length-1; };

            resultColor = new java.awt.Color(WAVELET_RGB_WHOLE[numWhole]);

        }else{
            // Input 0 or below, and NaN, end here with the last anchor.
            resultColor = new java.awt.Color(
                    WAVELET_RGB_DEF_R[size-1],
                    WAVELET_RGB_DEF_G[size-1],
                    WAVELET_RGB_DEF_B[size-1]
                    );
        }

        return resultColor;
    }


    /**
     * 傾斜がきつい程暗くする
     *
     * @param colorRGB
     * @param slope 0-90
     * @return
     */
    public static final int getColorWithSlope(int colorRGB, double slope){

        // A zero or negative slope returns the input unchanged, alpha included; every other path
        // returns an opaque colour.
        if(slope <= 0) return colorRGB;

        // The brightness factor falls linearly with slope: 0 degrees keeps 1, 30 gives 2/3, and 90
        // or more gives 0 (black).
        double angleRate = (90d - slope) / 90d;

        // 把握用しきい値チェック
        if(angleRate < 0){
            angleRate = 0;
        }

        if(angleRate > 1){
            angleRate = 1;
        }

        // Darkening scales only the HSV value, so hue and saturation are kept.
        double[] hsvs = rgb2hsv(colorRGB);
        int colorNew = 0;
        if(hsvs != null){

            double v_new = hsvs[2] * angleRate;

            if(v_new > 1){
                v_new = 1.0;
            }
            if(v_new < 0){
                v_new = 0.0;
            }

            colorNew = ColorUtil.hsv2rgbInt(hsvs[0], hsvs[1], v_new);
        }else{

            // HSVに変換できない（無彩色の時）はRGBをそのまま暗くする

            java.awt.Color color = new java.awt.Color(colorRGB);
            int red = color.getRed();
            int grn = color.getGreen();
            int blu = color.getBlue();

            // Greys cannot go through HSV, so each channel is scaled and truncated directly; for
            // example 128 at slope 45 becomes 64.
            colorNew = new java.awt.Color(
                    (int)(red * angleRate),
                    (int)(grn * angleRate),
                    (int)(blu * angleRate)
                    ).getRGB();
        }

        return colorNew;
    }


}
