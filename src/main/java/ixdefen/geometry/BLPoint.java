/*
 * Holds a point as two Degree values, latitude (B) and longitude (L). They can be set from
 * degrees, seconds, radians or mesh-code parts and read back as seconds or as formatted text.
 * getXY maps the point to plane x/y through one affine transform shared by every instance, with
 * longitude seconds as x and latitude seconds as y. Static helpers return the 19 coordinate-system
 * descriptions, piecewise-linear arc-length values and a class-wide step type.
 */
package ixdefen.geometry;

import java.awt.geom.AffineTransform;
import java.io.PrintStream;

import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point2d;

public class BLPoint {

    /**
     * Built once in the static block from the coordinate pairs below and used only by getXY; its
     * input is in seconds of longitude and latitude.
     */
    private static final AffineTransform bl2xy;

    static {
        bl2xy = Geom2d.getAffineTransform(
                476545.0, 123745.0,
                476785.0, 123745.0,
                476545.0, 123900.0,
                18800.572, -180041.318,
                24931.289, -180026.895,
                18790.958, -175266.182);
    }

    // Step type Constants
    public static final int STEP_NONE = 0;
    public static final int STEP_DEGREE01 = 1;
    public static final int STEP_MINUTE10 = 2;
    public static final int STEP_MINUTE01 = 3;
    public static final int STEP_SECOND10 = 4;
    public static final int STEP_SECOND01 = 5;
    /**
     * stepType is static, so setStepType changes it for every point; it starts at STEP_MINUTE01.
     */
    private static int stepType = STEP_MINUTE01;
    private Degree degreeB, degreeL;

    public BLPoint() {

        degreeB = new Degree(0.0);
        degreeL = new Degree(0.0);
    }

    public BLPoint(int b0, int b1, double b2, int l0, int l1, double l2) {

        degreeB = new Degree(b0, b1, b2);
        degreeL = new Degree(l0, l1, l2);

        // Out-of-range degree values are only logged, and the point is still built.
        if (b0 < 20 || 50 < b0) {
            Chk.wrt("BLPoint::BLPoint degreeB = " + b0);
        }
        if (l0 < 120 || 155 < l0) {
            Chk.wrt("BLPoint::BLPoint degreeB = " + b0);
        }
    }

    public BLPoint(Degree b, Degree l) {
        // Stores clones of the arguments, not the caller's objects.
        degreeB = (Degree) b.clone();
        degreeL = (Degree) l.clone();
    }

    public BLPoint(double b, double l) {
        degreeB = new Degree(b);
        degreeL = new Degree(l);
    }

    public BLPoint(int firstBCode, int secondBCode, int thirdBCode) {
        degreeB = new Degree();
        degreeL = new Degree();
        setMeshCode(firstBCode, secondBCode, thirdBCode);
    }

    public void setSecond(double b_second, double l_second) {
        degreeB.setValue(b_second);
        degreeL.setValue(l_second);
    }

    /**
     * Computes the south-west corner in seconds from mesh-code parts. 5339, 45, 12 give B =
     * 53/1.5×3600 + 4×300 + 1×30 = 128430 s (35.675°) and L = 139×3600 + 5×450 + 2×45 = 502740 s
     * (139.65°). Integer division and remainder split each part into its latitude and longitude
     * digits.
     */
    public void setMeshCode(int firstBCode, int secondBCode, int thirdBCode) {
        double b, l;
        b = (double) (firstBCode / 100) / 1.5 * 3600.0;
        l = (firstBCode % 100 + 100.0) * 3600.0;
        b = b + (double) (secondBCode / 10) * 300.0;
        l = l + (double) (secondBCode % 10) * 450.0;
        b = b + (double) (thirdBCode / 10) * 30.0;
        l = l + (double) (thirdBCode % 10) * 45.0;
        degreeB.setValue(b);
        degreeL.setValue(l);
    }

    public void setRadian(double rB, double rL) {
        degreeB.setRadian(rB);
        degreeL.setRadian(rL);
    }

    /**
     * Returns the stored Degree object itself, so changes made through it alter this point;
     * getDegreeL below does the same.
     */
    public final Degree getDegreeB() {
        return degreeB;
    }

    public final Degree getDegreeL() {
        return degreeL;
    }

    public final double getValueB() {
        return degreeB.getValueSecond();
    }

    public final double getValueL() {
        return degreeL.getValueSecond();
    }

    public String getIntString() {
        return "北緯" + degreeB.getIntString() + " 東経" + degreeL.getIntString();
    }

    public String getFormatStringB() {
        return degreeB.getFormatString();
    }

    public String getFormatStringB(int significantDigits) {
        return degreeB.getFormatString(significantDigits);
    }

    public String getFormatStringL() {
        return degreeL.getFormatString();
    }

    public String getFormatStringL(int significantDigits) {
        return degreeL.getFormatString(significantDigits);
    }

    /**
     * Writes the result into the caller's Point2d, using the shared transform applied to (L
     * seconds, B seconds).
     */
    public final void getXY(Point2d point2d) {
        double[] baseArray = new double[2];
        double[] transformedArray = new double[2];

        baseArray[0] = degreeL.getValueSecond();
        baseArray[1] = degreeB.getValueSecond();
        bl2xy.transform(baseArray, 0, transformedArray, 0, 1);
        point2d.x = transformedArray[0];
        point2d.y = transformedArray[1];
    }

    public void println(PrintStream ps) {
        ps.println("BLPoint::println 北緯(B) ");
        degreeB.println(ps);
        ps.println("BLPoint::println 東経(L) ");
        degreeL.println(ps);
    }

    /**
     * Returns a new array on each call; index i holds the text for system i+1.
     */
    public static final String[] getCoordinateSystemDescription() {
        String[] descriptions = new String[19];
        int ii = 0;
        descriptions[ii++] = "1.長崎県 鹿児島県のうち北方北緯32度南方北緯27度";
        descriptions[ii++] = "2.福岡県 佐賀県 熊本県 大分県 宮崎県 鹿児島県";
        descriptions[ii++] = "3.山口県 島根県 広島県";
        descriptions[ii++] = "4.香川県 愛媛県 徳島県 高知県";
        descriptions[ii++] = "5.兵庫県 鳥取県 岡山県";
        descriptions[ii++] = "6.京都府 大阪府 福井県 滋賀県 三重県 奈良県 和歌山県";
        descriptions[ii++] = "7.石川県 富山県 岐阜県 愛知県";
        descriptions[ii++] = "8.新潟県 長野県 山梨県 静岡県";
        descriptions[ii++] = "9.東京都 福島県 栃木県 茨城県 埼玉県 千葉県 群馬県 神奈川県";
        descriptions[ii++] = "10.青森県 秋田県 山形県 岩手県 宮城県";
        descriptions[ii++] = "11.小樽市 函館市 伊達市 胆振支庁管内のうち...";
        descriptions[ii++] = "12.札幌市 旭川市 稚内市 留萌市 美唄市 夕張市 岩見沢市...";
        descriptions[ii++] = "13.北見市 帯広市 釧路市 網走市 根室市...";
        descriptions[ii++] = "14.東京都のうち北方北緯28度から南であり、かつ東経140度30分から...";
        descriptions[ii++] = "15.沖縄県のうち東経126度から東であり、かつ東経130度から西である区域";
        descriptions[ii++] = "16.沖縄県のうち東経126度から西である区域";
        descriptions[ii++] = "17.沖縄県のうち東経130度から東である区域";
        descriptions[ii++] = "18.東京都のうち北緯28度から南であり、かつ東経140度30分から西である区域";
        descriptions[ii++] = "19.東京都のうち北緯28度から南であり、かつ東経143度から東である区域";

        return descriptions;
    }

    /**
     * Interpolates linearly between values at 20, 25, 30, 35, 40 and 45, and holds the end values
     * outside that range; each segment ends where the next one begins. For b = 37.5: 30.81683 +
     * 0.02612 × 0.5 = 30.82989.
     */
    public static final double getArcLengthB(double b) {
        if (b <= 20.0) {
            return 30.75119;
        }
        if (b <= 25.0) {
            return 30.75119 + 0.019059999999999633 * ((b - 20.0) / 5.0);
        }
        if (b <= 30.0) {
            return 30.77025 + 0.022099999999998232 * ((b - 25.0) / 5.0);
        }
        if (b <= 35.0) {
            return 30.79235 + 0.0244800000000005 * ((b - 30.0) / 5.0);
        }
        if (b <= 40.0) {
            return 30.81683 + 0.02611999999999881 * ((b - 35.0) / 5.0);
        }
        if (b <= 45.0) {
            return 30.84295 + 0.026990000000001402 * ((b - 40.0) / 5.0);
        }
        return 30.86994;
    }

    /**
     * Uses the same piecewise scheme with falling values: l = 22.5 gives 29.06864 − 1.02695 × 0.5
     * = 28.555165. Below 20 the value stays at 29.06864 and above 45 at 21.9019.
     */
    public static final double getArcLengthL(double l) {
        if (l <= 20.0) {
            return 29.06864;
        }
        if (l <= 25.0) {
            return 29.06864 + (-1.0269499999999994 * ((l - 20.0) / 5.0));
        }
        if (l <= 30.0) {
            return 28.04169 + (-1.2399500000000003 * ((l - 25.0) / 5.0));
        }
        if (l <= 35.0) {
            return 26.80174 + (-1.443909999999999 * ((l - 30.0) / 5.0));
        }
        if (l <= 40.0) {
            return 25.35783 + (-1.6373099999999994 * ((l - 35.0) / 5.0));
        }
        if (l <= 45.0) {
            return 23.72052 + (-1.8186199999999992 * ((l - 40.0) / 5.0));
        }
        return 21.9019;
    }

    public final static int getStepType() {
        return stepType;
    }

    /**
     * Only the six STEP_ constants are accepted; any other value is logged and stepType keeps its
     * old value.
     */
    public final static void setStepType(int type) {
        switch (type) {
            case STEP_NONE:
            case STEP_DEGREE01:
            case STEP_MINUTE10:
            case STEP_MINUTE01:
            case STEP_SECOND10:
            case STEP_SECOND01:
                stepType = type;
                break;
            default:
                ErrorLog.println("BLPoint::setStepType type=" + type);
        }
    }



}
