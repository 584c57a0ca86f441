/*
 * Converts between geographic latitude/longitude and plane X/Y coordinates on a transverse
 * Mercator grid, for an ellipsoid given by the PARAM_ constants and a table of nineteen numbered
 * zone origins. The forward path validates the angles and then evaluates series in the longitude
 * offset from the zone origin, using calcMeridianLength for the north-south part. The inverse path
 * first finds, by iteration in calcMeridianLatitude, the latitude whose meridian length matches Y,
 * then corrects it with series in X. Results are not returned but stored in the public static
 * fields, so a caller must read them after each call and before the next call overwrites them.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class BL2XY {
    public static final int COORD_SYSTEM_NUMBER_ZERO = 0;

    private static final double PARAM_F = 0.003352810681182319;
    /**
     * Used as the radius in N = PARAM_A / W and in the common factor VALUE_A of the meridian
     * length series.
     */
    private static final double PARAM_A = 6378137.0;
    private static final double PARAM_B = 6356752.314140356;
    /**
     * Holds a square root, but every formula uses PARAM_E1 squared or raised to an even power, so
     * the value under the root is what actually enters the arithmetic.
     */
    private static final double PARAM_E1 = Math.sqrt(0.006694380022900686);
    /**
     * Only ever used squared and times cos² of the latitude, which gives the ETA_Pow2 term in both
     * the forward and the inverse series.
     */
    private static final double PARAM_E2 = Math.sqrt(0.006739496775478856);

    /**
     * Scale factor: the forward series multiply by it, and the inverse divides X and Y by it
     * before evaluating its series.
     */
    private static final double M0 = 0.9999;

    /**
     * CONST_A to CONST_I are series coefficients in even powers of PARAM_E1, each truncated at the
     * 16th power, and each later constant starts two powers higher than the one before.
     */
    private static final double CONST_A = 1.0
            + Math.pow(PARAM_E1, 2.0) * 3.0 / 4.0
            + Math.pow(PARAM_E1, 4.0) * 45.0 / 64.0
            + Math.pow(PARAM_E1, 6.0) * 175.0 / 256.0
            + Math.pow(PARAM_E1, 8.0) * 11025.0 / 16384.0
            + Math.pow(PARAM_E1, 10.0) * 43659.0 / 65536.0
            + Math.pow(PARAM_E1, 12.0) * 693693.0 / 1048576.0
            + Math.pow(PARAM_E1, 14.0) * 19324305.0 / 29360128.0
            + Math.pow(PARAM_E1, 16.0) * 4927697775.0 / 7516192768.0;
    private static final double CONST_B = Math.pow(PARAM_E1, 2.0) * 3.0 / 4.0
            + Math.pow(PARAM_E1, 4.0) * 15.0 / 16.0
            + Math.pow(PARAM_E1, 6.0) * 525.0 / 512.0
            + Math.pow(PARAM_E1, 8.0) * 2205.0 / 4028.0
            + Math.pow(PARAM_E1, 10.0) * 72765.0 / 65536.0
            + Math.pow(PARAM_E1, 12.0) * 297297.0 / 262144.0
            + Math.pow(PARAM_E1, 14.0) * 135270135.0 / 117440512.0
            + Math.pow(PARAM_E1, 16.0) * 547521975.0 / 469762048.0;
    private static final double CONST_C = Math.pow(PARAM_E1, 4.0) * 15.0 / 64.0
            + Math.pow(PARAM_E1, 6.0) * 105.0 / 256.0
            + Math.pow(PARAM_E1, 8.0) * 2205.0 / 4096.0
            + Math.pow(PARAM_E1, 10.0) * 10395.0 / 16384.0
            + Math.pow(PARAM_E1, 12.0) * 1486485.0 / 2097152.0
            + Math.pow(PARAM_E1, 14.0) * 45090045.0 / 58720256.0
            + Math.pow(PARAM_E1, 16.0) * 766530765.0 / 939524096.0;
    private static final double CONST_D = Math.pow(PARAM_E1, 6.0) * 35.0 / 512.0
            + Math.pow(PARAM_E1, 8.0) * 315.0 / 2048.0
            + Math.pow(PARAM_E1, 10.0) * 31185.0 / 131072.0
            + Math.pow(PARAM_E1, 12.0) * 165165.0 / 524288.0
            + Math.pow(PARAM_E1, 14.0) * 45090045.0 / 117440512.0
            + Math.pow(PARAM_E1, 16.0) * 209053845.0 / 469762048.0;
    private static final double CONST_E = Math.pow(PARAM_E1, 8.0) * 315.0 / 16384.0
            + Math.pow(PARAM_E1, 10.0) * 3465.0 / 65536.0
            + Math.pow(PARAM_E1, 12.0) * 99099.0 / 1048576.0
            + Math.pow(PARAM_E1, 14.0) * 4099095.0 / 29360128.0
            + Math.pow(PARAM_E1, 16.0) * 348423075.0 / 1879048192.0;
    private static final double CONST_F = Math.pow(PARAM_E1, 10.0) * 693.0 / 131072.0
            + Math.pow(PARAM_E1, 12.0) * 9009.0 / 524288.0
            + Math.pow(PARAM_E1, 14.0) * 4099095.0 / 117440512.0
            + Math.pow(PARAM_E1, 16.0) * 26801775.0 / 469762048.0;
    private static final double CONST_G = Math.pow(PARAM_E1, 12.0) * 3003.0 / 2097152.0
            + Math.pow(PARAM_E1, 14.0) * 315315.0 / 58720256.0
            + Math.pow(PARAM_E1, 16.0) * 11486475.0 / 939524096.0;
    private static final double CONST_H = Math.pow(PARAM_E1, 14.0) * 45045.0 / 117440512.0
            + Math.pow(PARAM_E1, 16.0) * 765765.0 / 469762048.0;
    private static final double CONST_I = Math.pow(PARAM_E1, 16.0) * 765765.0 / 7516192768.0;

    /**
     * VALUE_A is the common factor, and the alternating signs and the divisors 2, 4, ... 16 turn
     * the coefficient series into the sine series that calcMeridianLength sums term by term.
     */
    private static final double VALUE_A = PARAM_A * (1 - (PARAM_E1 * PARAM_E1));
    private static final double VALUE_B1 = VALUE_A * CONST_A;
    private static final double VALUE_B2 = VALUE_A * (-CONST_B / 2.0);
    private static final double VALUE_B3 = VALUE_A * (CONST_C / 4.0);
    private static final double VALUE_B4 = VALUE_A * (-CONST_D / 6.0);
    private static final double VALUE_B5 = VALUE_A * (CONST_E / 8.0);
    private static final double VALUE_B6 = VALUE_A * (-CONST_F / 10.0);
    private static final double VALUE_B7 = VALUE_A * (CONST_G / 12.0);
    private static final double VALUE_B8 = VALUE_A * (-CONST_H / 14.0);
    private static final double VALUE_B9 = VALUE_A * (CONST_I / 16.0);

    /**
     * Forward results in metres: coordinateX grows with the longitude offset, and coordinateY is
     * the north-south distance from the zone origin.
     */
    public static double coordinateX;
    public static double coordinateY;
    /**
     * Inverse results in radians, written only by calcBL.
     */
    public static double radianB;
    public static double radianL;

    /**
     * Takes longitude first and latitude second but passes them to calcXYRadian in the opposite
     * order; the bounds match the radian checks there, so 180.0 passes and 180.1 fails.
     */
    public static final boolean calcXYDegree(double degree_l, double degree_b, int coordinate_system_number) {
        if (degree_l < 0 || degree_l > 180.0) {
            ErrorLog.println("BL2XY::calcXYDegree degreeL=" + degree_l);
            return false;
        } else if (degree_b < 0 || degree_b > 90.0) {
            ErrorLog.println("BL2XY::calcXYDegree degreeB=" + degree_b);
            return false;
        }

        return calcXYRadian(Math.toRadians(degree_b), Math.toRadians(degree_l), coordinate_system_number);
    }

    public static final boolean calcXYRadian(double radian_phi, double radian_lambda, int coordinate_system_number) {
        // Cleared before validation, so on a false return both outputs read 0.0 and not a previous
        // result.
        coordinateX = 0.0;
        coordinateY = 0.0;
        // Only latitudes from 0 to π/2 and longitudes from 0 to π are accepted.
        if (radian_phi < 0 || radian_phi > (Math.PI / 2.0)) {
            ErrorLog.println("BL2XY::calcXYRadian phi=" + radian_phi);
            return false;
        } else if (radian_lambda < 0 || radian_lambda > Math.PI) {
            ErrorLog.println("BL2XY::calcXYRadian lambda=" + radian_lambda);
            return false;
        }

        double sinPhi = Math.sin(radian_phi);
        double cosPhi = Math.cos(radian_phi), cosPhi2 = cosPhi * cosPhi, cosPhi3 = cosPhi2 * cosPhi, cosPhi4 = cosPhi3 * cosPhi, cosPhi5 = cosPhi4 * cosPhi, cosPhi6 = cosPhi5 * cosPhi, cosPhi7 = cosPhi6 * cosPhi, cosPhi8 = cosPhi7 * cosPhi;

        // Meridian length from the equator to the zone origin latitude; subtracting it below makes
        // coordinateY relative to the origin.
        double meridianLengthKP = BL2XY.calcMeridianLength(BL2XY.getOriginRadianB(coordinate_system_number));
        double meridianLengthPhi = BL2XY.calcMeridianLength(radian_phi);

        // W = sqrt(1 − e² sin²φ), and N = PARAM_A / W is the prime-vertical radius used by every
        // series term.
        double W = Math.sqrt(1.0 - PARAM_E1 * PARAM_E1 * sinPhi * sinPhi);
        if (W == 0) {
            ErrorLog.println("BL2XY::calcXYRadian zero W");
            return false;
        }
        double valueN = PARAM_A / W;
        double tanPhi = Math.tan(radian_phi), tanPhi2 = tanPhi * tanPhi, tanPhi4 = tanPhi2 * tanPhi2, tanPhi6 = tanPhi4 * tanPhi2;

        // This local shadows the static radianL, so the static field keeps whatever calcBL last
        // stored; here it holds the longitude offset from the zone origin.
        double radianL = 0.0;
        radianL = radian_lambda - BL2XY.getOriginRadianL(coordinate_system_number);
        double liPow2 = radianL * radianL, liPow3 = liPow2 * radianL, liPow4 = liPow3 * radianL, liPow5 = liPow4 * radianL, liPow6 = liPow5 * radianL, liPow7 = liPow6 * radianL, liPow8 = liPow7 * radianL;

        double ETA_Pow2 = PARAM_E2 * PARAM_E2 * cosPhi * cosPhi;

        // Even powers of the longitude offset only. At the origin itself, for example zone 9 with
        // φ = 36° and λ = 139°50′, the offset is 0 and both meridian lengths are equal, so Y = 0.
        coordinateY = M0 * (meridianLengthPhi - meridianLengthKP
                + ((valueN * cosPhi2 * tanPhi * liPow2) / 2.0)
                + ((valueN * cosPhi4 * tanPhi * (5.0 - tanPhi2 + 9.0 * ETA_Pow2 + 4.0 * (ETA_Pow2 * ETA_Pow2)) * liPow4) / 24.0)
                - ((valueN * cosPhi6 * tanPhi * (-61.0 + 58.0 * tanPhi2 - tanPhi4 - 270.0 * ETA_Pow2 + 330.0 * tanPhi2 * ETA_Pow2) * liPow6) / 720.0)
                - ((valueN * cosPhi8 * tanPhi * (-1385 + 3111.0 * tanPhi2 - 543.0 * tanPhi4 + tanPhi6) * liPow8) / 40320.0));

        // Odd powers of the offset only, so X takes the sign of radianL: positive east of the
        // origin longitude, negative west, and 0 on it.
        coordinateX = M0 * ((valueN * cosPhi * radianL)
                - ((valueN * cosPhi3 * (-1 + tanPhi2 - ETA_Pow2) * liPow3) / 6.0)
                - ((valueN * cosPhi5 * (-5.0 + 18.0 * tanPhi2 - tanPhi4 - 14.0 * ETA_Pow2 + 58.0 * tanPhi2 * ETA_Pow2) * liPow5) / 120.0)
                - ((valueN * cosPhi7 * (-61.0 + 479.0 * tanPhi2 - 179.0 * tanPhi4 + tanPhi6) * liPow7) / 5040.0));

        return true;
    }

    /**
     * Inverse of calcXYRadian, with X as the east-west and Y as the north-south distance from the
     * zone origin. There is no range check on X, Y or the zone. It returns false only when W is
     * zero and leaves radianB and radianL unchanged in that case.
     */
    public static final boolean calcBL(double X, double Y, int coordinate_system_number) {
        // Footpoint latitude, where the meridian length equals the origin's length plus Y / M0;
        // all further terms are evaluated at this latitude.
        double radianBf = calcMeridianLatitude(Y, coordinate_system_number);
        double sinBf = Math.sin(radianBf), cosBf = Math.cos(radianBf);

        double W = Math.sqrt(1.0 - PARAM_E1 * PARAM_E1 * sinBf * sinBf);
        if (W == 0) {
            ErrorLog.println("BL2XY::calcBL zero W");
            return false;
        }
        double N = PARAM_A / W;
        double N2 = N * N, N3 = N2 * N, N4 = N3 * N, N5 = N4 * N, N6 = N5 * N, N7 = N6 * N, N8 = N7 * N;
        double tanBf = Math.tan(radianBf), tanBf2 = tanBf * tanBf, tanBf4 = tanBf2 * tanBf2, tanBf6 = tanBf4 * tanBf2;
        double ETA_Pow2 = PARAM_E2 * PARAM_E2 * cosBf * cosBf;
        double ETA_Pow4 = ETA_Pow2 * ETA_Pow2;

        // Dividing by M0 removes the scale factor before the series; powers up to the 8th are
        // used.
        double xPow1 = X / M0, xPow2 = xPow1 * xPow1, xPow3 = xPow2 * xPow1, xPow4 = xPow3 * xPow1, xPow5 = xPow4 * xPow1, xPow6 = xPow5 * xPow1, xPow7 = xPow6 * xPow1, xPow8 = xPow7 * xPow1;

        // Corrections in even powers of X, applied to the footpoint latitude; when X = 0 every
        // term vanishes and radianB equals radianBf.
        radianB = radianBf
                - (1.0 / (2.0 * N2) * tanBf * (1.0 + ETA_Pow2) * xPow2)
                + (1.0 / (24.0 * N4) * tanBf * (5.0 + 3.0 * tanBf2 + 6.0 * ETA_Pow2 - 6.0 * tanBf2 * ETA_Pow2 - 3.0 * ETA_Pow4 - 9.0 * tanBf2 * ETA_Pow4) * xPow4)
                - (1.0 / (720.0 * N6) * tanBf * (61.0 + 90.0 * tanBf2 + 45.0 * tanBf4 + 107.0 * ETA_Pow2 - 162.0 * tanBf2 * ETA_Pow2 - 45.0 * tanBf4 * ETA_Pow2) * xPow6)
                + (1.0 / (40320.0 * N8) * tanBf * (1385.0 + 3633.0 * tanBf2 + 4095.0 * tanBf4 + 1575.0 * tanBf6) * xPow8);

        // Odd powers of X are added to the origin longitude, so X = 0 gives back exactly the
        // zone's origin longitude.
        radianL = BL2XY.getOriginRadianL(coordinate_system_number)
                + (1.0 / (N * cosBf) * xPow1)
                - (1.0 / (6 * N3 * cosBf) * (1.0 + 2 * tanBf2 + ETA_Pow2) * xPow3)
                + (1.0 / (120 * N5 * cosBf) * (5.0 + 28.0 * tanBf2 + 24.0 * tanBf4 + 6.0 * ETA_Pow2 + 8.0 * tanBf2 * ETA_Pow2) * xPow5)
                - (1.0 / (5040.0 * N7 * cosBf) * (61.0 + 662.0 * tanBf2 + 1320.0 * tanBf4 + 720.0 * tanBf6) * xPow7);

        return true;
    }


    /*****
     * *************************************************************
     * private method
     * *************************************************************
     ***/
    private static final double calcMeridianLength(double radianB) {
        // Meridian length from the equator to latitude radianB (in radians): a linear term plus
        // sines of even multiples up to 16·radianB, so the result is 0 at 0 and grows with
        // latitude.
        double S
                = VALUE_B1 * radianB
                + VALUE_B2 * Math.sin(2.0 * radianB)
                + VALUE_B3 * Math.sin(4.0 * radianB)
                + VALUE_B4 * Math.sin(6.0 * radianB)
                + VALUE_B5 * Math.sin(8.0 * radianB)
                + VALUE_B6 * Math.sin(10.0 * radianB)
                + VALUE_B7 * Math.sin(12.0 * radianB)
                + VALUE_B8 * Math.sin(14.0 * radianB)
                + VALUE_B9 * Math.sin(16.0 * radianB);
        return S;
    }

    /**
     * Solves calcMeridianLength(phi) = calcMeridianLength(origin) + x / M0 for phi by Halley
     * iteration, starting from the origin latitude.
     */
    private static double calcMeridianLatitude(double x, int coory_sys) {
        double radphi1 = getOriginRadianB(coory_sys);
        double Smrd = calcMeridianLength(radphi1) + (x / M0);
        // Starting at the origin means x = 0 gives mrdlen − Smrd = 0, so r1 = 0, dphip = 0 and the
        // loop stops on its first pass.
        double phip = radphi1;

        double mrdlen = calcMeridianLength(phip);

        boolean iterated = false;
        for (int cnt = 0; cnt < 10000; cnt++) {
            double sphip = Math.sin(phip);
            double sphip2 = sphip * sphip;
            double cphip = Math.cos(phip);

            // With f = mrdlen − Smrd and f′ = PARAM_A(1−e²)/W³, r1/r2 equals −2ff′ / (2f′² − ff″)
            // after multiplying through by W⁶ / (PARAM_A(1−e²)), which is the Halley step; r1
            // carries the W³ factor.
            double r1 = 2.0 * (mrdlen - Smrd) * Math.pow(1.0 - PARAM_E1 * PARAM_E1 * sphip2, 3.0 / 2.0);
            // The first term comes from f″ = 3·PARAM_A(1−e²)·e²·sin·cos / W⁵; the constant
            // −2·PARAM_A(1−e²) dominates when f is small, so the step then reduces to Newton's
            // −f/f′.
            double r2 = 3.0 * PARAM_E1 * PARAM_E1 * (mrdlen - Smrd) * sphip * cphip * Math.pow(1.0 - PARAM_E1 * PARAM_E1 * sphip2, 1.0 / 2.0) - 2.0 * PARAM_A * (1 - PARAM_E1 * PARAM_E1);
            // A zero denominator ends the search with the current estimate, which the caller
            // cannot tell apart from a converged result.
            if (r2 == 0) {
                ErrorLog.println("BL2XY::calcMeridianLatitude zero denominator");
                return phip;
            }
            double dphip = r1 / r2;

            // convergence threshold 5.5555555555556e-9 = 1.0 / 180000000.0
            if (Math.abs(dphip) < (1 / 180000000.0)) {
                // The final small step is still applied before leaving the loop.
                iterated = true;
                phip += dphip;
                break;
            } else {
                phip += dphip;
            }

            // Recomputed only after a non-final step, for the next pass's residual.
            mrdlen = calcMeridianLength(phip);
        }
        // Failing to converge in 10000 passes is only written out; the last estimate is returned
        // and calcBL goes on to use it.
        if (!iterated) {
            Chk.wrt("BL2XY::calcMeridianLatitude not converge");
        }
        return phip;
    }

    private static final double getOriginRadianB(int coordinate_system_number) {
        // Degree table converted to radians for the series.
        return Math.toRadians(getOriginDegreeB(coordinate_system_number));
    }

    /**
     * Zone origin latitudes in whole degrees. An unknown number, including
     * COORD_SYSTEM_NUMBER_ZERO, is logged and yields 0.0; callers still continue, so calcXYRadian
     * then measures Y from the equator and returns true.
     */
    public static final double getOriginDegreeB(int coordinate_system_number) {
        double degreeB;
        switch (coordinate_system_number) {
            case 1:
                degreeB = 33.0;
                break;
            case 2:
                degreeB = 33.0;
                break;
            case 3:
                degreeB = 36.0;
                break;
            case 4:
                degreeB = 33.0;
                break;
            case 5:
                degreeB = 36.0;
                break;
            case 6:
                degreeB = 36.0;
                break;
            case 7:
                degreeB = 36.0;
                break;
            case 8:
                degreeB = 36.0;
                break;
            case 9:
                degreeB = 36.0;
                break;
            case 10:
                degreeB = 40.0;
                break;
            case 11:
                degreeB = 44.0;
                break;
            case 12:
                degreeB = 44.0;
                break;
            case 13:
                degreeB = 44.0;
                break;
            case 14:
                degreeB = 26.0;
                break;
            case 15:
                degreeB = 26.0;
                break;
            case 16:
                degreeB = 26.0;
                break;
            case 17:
                degreeB = 26.0;
                break;
            case 18:
                degreeB = 20.0;
                break;
            case 19:
                degreeB = 26.0;
                break;
            default:
                degreeB = 0.0;
                ErrorLog.println("BL2XY::getOrignDegreeB coordSystem=" + coordinate_system_number);
        }

        return degreeB;
    }

    private static final double getOriginRadianL(int coordinate_system_number) {
        return Math.toRadians(getOriginDegreeL(coordinate_system_number));
    }

    /**
     * Origin longitudes; minutes are added as fractions, so zone 3 gives 132 + 10/60 ≈ 132.1667°.
     * An unknown number is logged and yields 0.0, making the offset equal to the full longitude.
     */
    public static final double getOriginDegreeL(int coordinate_system_number) {
        double degreeL;
        switch (coordinate_system_number) {
            case 1:
                degreeL = 129.5;
                break;
            case 2:
                degreeL = 131.0;
                break;
            case 3:
                degreeL = 132.0 + (10.0 / 60.0);
                break;
            case 4:
                degreeL = 133.5;
                break;
            case 5:
                degreeL = 134.0 + (20.0 / 60.0);
                break;
            case 6:
                degreeL = 136.0;
                break;
            case 7:
                degreeL = 137.0 + (10.0 / 60.0);
                break;
            case 8:
                degreeL = 138.5;
                break;
            case 9:
                degreeL = 139.0 + (50.0 / 60.0);
                break;
            case 10:
                degreeL = 140.0 + (50.0 / 60.0);
                break;
            case 11:
                degreeL = 140.25;
                break;
            case 12:
                degreeL = 142.25;
                break;
            case 13:
                degreeL = 144.25;
                break;
            case 14:
                degreeL = 142;
                break;
            case 15:
                degreeL = 127.5;
                break;
            case 16:
                degreeL = 124.0;
                break;
            case 17:
                degreeL = 131.0;
                break;
            case 18:
                degreeL = 136.0;
                break;
            case 19:
                degreeL = 154.0;
                break;
            default:
                degreeL = 0.0;
                ErrorLog.println("BL2XY::getOrignDegreeL coordSystem=" + coordinate_system_number);
        }

        return degreeL;
    }

    /**
     * Writes PARAM_E1, its powers 2 to 8 (under labels E2 to E8) and CONST_A to CONST_I through
     * Chk, so the derived constants can be inspected.
     */
    public static final void checkWrite() {
        Chk.wrt("BL2XY::checkWrite E1=" + PARAM_E1);
        Chk.wrt("BL2XY::checkWrite E2=" + Math.pow(PARAM_E1, 2.0));
        Chk.wrt("BL2XY::checkWrite E4=" + Math.pow(PARAM_E1, 4.0));
        Chk.wrt("BL2XY::checkWrite E6=" + Math.pow(PARAM_E1, 6.0));
        Chk.wrt("BL2XY::checkWrite E8=" + Math.pow(PARAM_E1, 8.0));

        Chk.wrt("BL2XY::checkWrite CONST_A=" + CONST_A);
        Chk.wrt("BL2XY::checkWrite CONST_B=" + CONST_B);
        Chk.wrt("BL2XY::checkWrite CONST_C=" + CONST_C);
        Chk.wrt("BL2XY::checkWrite CONST_D=" + CONST_D);
        Chk.wrt("BL2XY::checkWrite CONST_E=" + CONST_E);
        Chk.wrt("BL2XY::checkWrite CONST_F=" + CONST_F);
        Chk.wrt("BL2XY::checkWrite CONST_G=" + CONST_G);
        Chk.wrt("BL2XY::checkWrite CONST_H=" + CONST_H);
        Chk.wrt("BL2XY::checkWrite CONST_I=" + CONST_I);
    }
}
