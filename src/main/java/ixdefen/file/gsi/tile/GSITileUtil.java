package ixdefen.file.gsi.tile;

import ixdefen.util.Chk;
import ixdefen.util.Util;

/**
 * Converts between degrees and GSI tile and pixel positions on a spherical Mercator grid whose
 * world is 2^(zoom+8) pixels wide, with 256 pixels per tile.
 */
public class GSITileUtil {
    // 簡易的に球としての地球を計算する
    private static final double CONSTANT_L = 85.05112878;

    static final int CONSTANT_256 = 256;

    /**
     * 経度からタイル番号を指定する
     * @param zoom マップレベル
     * @param longitude 経度
     * @return タイル番号
     */
    public static final int calcTileNumberEast(
            final int zoom,
            final double longitude) {

        // The double is truncated before dividing, so values in (-256, 0) give tile 0, and
        // longitude 180 gives tile 2^zoom, one past the last. Example: zoom 1, longitude 90 gives
        // x1 = 384, which is tile 1, pixel 128.
        return (int)calcWorldCoordinateEast(zoom, longitude) / CONSTANT_256;
    }

    public static final int calcTileNumberNorth(
            final int zoom,
            final double latitude) {

        return (int)calcWorldCoordinateNorth(zoom, latitude) / CONSTANT_256;
    }

    /**
     * 経度からワールド座標を指定する
     * 256はマップタイルのサイズ
     * tile number, x = x1 / 256
     * pixel number, x0 = x1 % 256
     * @param zoom マップレベル
     * @param longitude 経度
     * @return ワールド座標
     */
    private static final double calcWorldCoordinateEast(
            final int zoom,
            final double longitude) {

        // wx = 2 ^ z * 128 * (xlon / 180 + 1)
        double x1 = Math.pow(2d, zoom + 7)
                    * ((longitude / 180)
                    + 1);
        Chk.wrt("GSITile::calcWorldCoordinateNorth x1 / 256 = " + (int)x1 / CONSTANT_256);
        Chk.wrt("GSITile::calcWorldCoordinateNorth x1 % 256 = " + (int)x1 % CONSTANT_256);
        return x1;
    }

    /**
     * 緯度からワールド座標を計算する
     * tile number, y = y1 / 256
     * pixel number, y0 = y1 % 256
     * @param zoom int マップレベル
     * @param latitude double 緯度
     * @return double ワールド座標
     */
    private static final double calcWorldCoordinateNorth(
            final int zoom,
            final double latitude) {

        double radlat = Math.sin(latitude * Math.PI / 180);
        // CONSTANT_L is the latitude whose atanh(sin) equals PI, so y1 is 0 at +CONSTANT_L and
        // 2^(zoom+8) at -CONSTANT_L, which keeps the map square.
        double std = Math.sin(CONSTANT_L * Math.PI / 180);

        // wy = 2 ^ z * 128 * (- atanh (sin (radlat)) + atanh (sin (stdy))) / PI
        double y1 = Math.pow(2d, zoom + 7)
                    * (-Util.math_atanh(radlat)
                    + Util.math_atanh(std)) / Math.PI;
        Chk.wrt("GSITile::calcWorldCoordinateNorth y1 / 256 = " + (int)y1 / CONSTANT_256);
        Chk.wrt("GSITile::calcWorldCoordinateNorth y1 % 256 = " + (int)y1 % CONSTANT_256);
        return y1;
    }

    /**
     * タイル座標とピクセル座標から経度を逆計算する
     * @param zoom int
     * @param tile int タイル座標
     * @param pixel double ピクセル座標
     * @return double 経度
     */
    public static double calcDegreeEast(
            final int zoom,
            final int tile,
            final double pixel) {

        // Rebuilds the world coordinate as tile*256 + pixel, undoing the tile and pixel split.
        return calcDegreeEast(zoom, pixel + (tile * CONSTANT_256));
    }

    private static double calcDegreeEast(
            final int zoom,
            final double x2) {

        // x = 180 * (x2 / (2 ^ z * 128) - 1)
        return 180 * ((x2 / Math.pow(2d, zoom + 7)) - 1);
    }

    /**
     * タイル座標とピクセル座標から緯度を逆計算する
     * @param zoom int
     * @param tile int タイル座標
     * @param pixel double ピクセル座標
     * @return double 緯度
     */
    public static double calcDegreeNorth(
            final int zoom,
            final int tile,
            final double pixel) {

        return calcDegreeNorth(zoom, pixel + (tile * CONSTANT_256));
    }

    /**
     * This is the inverse of calcWorldCoordinateNorth, so y2 = 0 returns CONSTANT_L.
     */
    private static double calcDegreeNorth(
            final int zoom,
            final double y2) {

        double std = Math.sin(CONSTANT_L * Math.PI / 180);

        // y = 180 * asin(tanh(atanh(sin(stdy)) - PI * y2 / (2 ^ z * 128))) / PI
        return 180d *
               Math.asin(Math.tanh(
                -Math.PI * y2 / Math.pow(2d, zoom + 7) + Util.math_atanh(std)))
               / Math.PI;
    }
}
