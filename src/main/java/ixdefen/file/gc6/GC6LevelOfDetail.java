/*
 * Turns a reference point, a copy of the whole-data box and three LOD settings into display
 * percentages and texture sizes. calcPercentForTin scores a TIN position by its planar distance
 * from the reference point, scaled by the longer box side, runs it through a scaled normal curve
 * and buckets the result into fixed steps; calcPercentForTin0 forwards to calcPercentForTin1,
 * which instead buckets a count against squares of even numbers. calcSizeForTexture turns such a
 * percentage into a texture size by halving.
 */
package ixdefen.file.gc6;

import ixdefen.geometry.Rect3d;

import org.jogamp.vecmath.Point3d;

/**
 *
 * Level of detail(LOD)の設定値
 */

public class GC6LevelOfDetail {

    /**
     * Stretches the 0 to 1 distance ratio to 0 to 5 before it is divided by lodMaximum - lodValue
     * + 1.
     */
    private static final double DOUBLE_VALUE_5 = 5.0;

    private Point3d point3dRefer;
    private Rect3d rect3dWhole;

    private int lodValue = 0;
    private int lodMinimum = 0;
    private int lodMaximum = 6;

    /**
     * The point and box are copied, so later changes to the caller's box do not move the LOD
     * reference; this is the only constructor, so the field defaults are always overwritten.
     */
    public GC6LevelOfDetail(double x, double y, double z, Rect3d rect3dWhole, int lodValue, int lodMinimum,
            int lodMaximum) {
        this.point3dRefer = new Point3d(x, y, z);
        this.rect3dWhole = (Rect3d) rect3dWhole.clone();

        this.lodValue = lodValue;
        this.lodMinimum = lodMinimum;
        this.lodMaximum = lodMaximum;
    }

    /**
     * @param sizeForTexture 元のテクスチャ・サイズ
     * @param percent        表示パーセント
     * @return 最大テクスチャ・サイズの指定
     */
    int calcSizeForTexture(double percent, int sizeForTexture) {
        // From 95 up the size is kept; below that the first halving is returned from 85, and each
        // further 10-point drop halves again, with 8 returned once a halving reaches 8 or less.
        // Size 512 at 70%: 256 fails 85, 128 fails 75, 64 passes 65 and is returned.
        if (percent >= 95.0) {
            return sizeForTexture;
        }

        int retSize = sizeForTexture / 2;
        double percent0 = 85.0;
        for (int i = 0; i < 10; i++) {
            if (percent >= percent0) {
                return retSize;
            }
            retSize /= 2;
            if (retSize <= 8) {
                break;
            }
            percent0 -= 10.0;
        }

        return 8;
    }

    /**
     * @param x TINのX座標値
     * @param y TINのY座標値
     * @return 表示%
     */
    double calcPercentForTin(int maxLevel, double x, double y, double trianglenum, double trianglenum2) {
        // A maxLevel under 12, or a distance within trianglenum, shows everything; a distance of
        // at least the longer box side shows nothing.
        if (maxLevel < 12) {
            return 100.0;
        }
        double dx = x - point3dRefer.x;
        double dy = y - this.point3dRefer.y;
        double dl = Math.sqrt(dx * dx + dy * dy);
        if (dl <= trianglenum) {
            return 100.0;
        }
        if (dl <= trianglenum) {
            return 100.0;
        }

        double dlx = rect3dWhole.maxX - rect3dWhole.minX;
        double dly = rect3dWhole.maxY - rect3dWhole.minY;
        if (dlx > dly) {
            dl = dl / dlx;
        } else {
            dl = dl / dly;
        }
        if (dl >= 1) {
            return 0.0;
        }
        // With lodMaximum 6 and lodValue 0 the divisor is 7; a ratio of 0.7 gives 3.5 / 7 = 0.5,
        // density 0.3521, times 2.5 is 0.880, so 88% falls in the 90 bucket. At distance zero the
        // peak is 0.399 x 2.5, about 99.7%.
        dl = DOUBLE_VALUE_5 * dl;
        dl = dl / (lodMaximum - lodValue + 1);
        // 正規分布
        double u = dl;
        double v = Math.exp(-0.5 * u * u) / Math.sqrt(2.0 * Math.PI) * 2.5;
        double percent = v * 100.0;

        if (percent >= 95) {
            return 100.0;
        }
        if (percent >= 85) {
            return 90.0;
        }
        if (percent >= 75) {
            return 80.0;
        }
        if (percent >= 65) {
            return 70.0;
        }
        if (percent >= 55) {
            return 60.0;
        }
        if (percent >= 45) {
            return 50.0;
        }
        if (percent >= 35) {
            return 40.0;
        }
        if (percent >= 25) {
            return 30.0;
        }
        if (percent >= 15) {
            return 20.0;
        }
        if (percent >= 7) {
            return 10.0;
        }
        if (percent >= 3) {
            return 5.0;
        }

        return 1.0;
    }

    double calcPercentForTin_OLD(int maxLevel) {
        // Thresholds start at 4 x (lodMaximum - lodValue + 1)^2 and double per step; with 6 and 0
        // they are 196, 392, 784 and so on for 100, 90, 80 down to 5, and anything larger gives 1.
        int trianum = lodMaximum - lodValue + 1;
        int trianglenum = trianum * trianum * 4;

        if (maxLevel < trianglenum) {
            return 100;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 90;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 80;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 70;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 60;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 50;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 40;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 30;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 20;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 10;
        }
        trianglenum = trianglenum * 2;
        if (maxLevel < trianglenum) {
            return 5;
        }

        return 1;
    }

    /**
     * @return 表示%
     */
    double calcPercentForTin0(int maxLevel) { return this.calcPercentForTin1(maxLevel); }

    double calcPercentForTin1(int maxLevel) {
        // Entry i holds (2(i + 1))^2, so 4, 16, 36, 64; the checks read entry lodMaximum -
        // lodValue and the nine after it, which needs that difference within 0 to 90. With 6 and 0
        // they start at entry 6, 196, then 256 for 90% and 324 for 80%.
        int[] trianglenum = new int[100];
        for (int i = 0; i < trianglenum.length; i++) {
            int num = 2 * (i + 1);
            trianglenum[i] = num * num;
        }

        int y = lodMaximum - lodValue + 1;
        int x = y - 1;

        if (maxLevel < trianglenum[x]) {
            return 100;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 90;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 80;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 70;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 60;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 50;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 40;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 30;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 20;
        }
        x++;
        if (maxLevel < trianglenum[x]) {
            return 10;
        }
        return 1;
    }
}
