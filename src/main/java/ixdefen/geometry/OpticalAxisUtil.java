package ixdefen.geometry;

/**
 * 光軸ラインの作成
 */
public class OpticalAxisUtil {

    /**
     * 平面視方向角と鉛直方向の角度を与えて光軸ラインを作成する
     * <br>
     * @param viewPointX : 視点のX
     * @param viewPointY : 視点のY
     * @param viewPointZ : 視点のZ
     * @param viewLineLen : 視線方向の長さ
     * @param startDeg0In360 : 平面視方向角（度）
     * @param degreeVec : 鉛直方向の角度（度、正の値で下向き）
     * @return 視点を始点とし、視線方向に視線の長さだけ伸ばした光軸ライン
     */
    public static Segment3d createSegment3d(
            double viewPointX, double viewPointY, double viewPointZ, 
            double viewLineLen, double startDeg0In360, double degreeVec) {
        //鉛直方向の角度から水平成分と標高成分に分ける
        double radianVec = Math.toRadians(degreeVec);
        // A positive degreeVec points down, so dz is negative. Example: length 10 at 30° gives a
        // horizontal part of 8.660 and dz of -5.0, and the segment length stays 10.
        double horizontalLen = viewLineLen * Math.cos(radianVec);
        double dz = -viewLineLen * Math.sin(radianVec);

        //平面視方向角から水平成分をx, yに分ける
        double radianStart = Math.toRadians(startDeg0In360);
        // A direction of 0° runs along +x and 90° runs along +y.
        double cos = Math.cos(radianStart);
        double sin = Math.sin(radianStart);

        return new Segment3d(viewPointX, viewPointY, viewPointZ,
                viewPointX + horizontalLen * cos, viewPointY + horizontalLen * sin, viewPointZ + dz);
    }
}
