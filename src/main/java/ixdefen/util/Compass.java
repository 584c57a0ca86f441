/*
 * Defines integer codes for eight compass directions plus an unknown value, and turns a code into
 * its Japanese label. The codes do not follow clockwise order, so callers should use the constants
 * rather than arithmetic on them.
 */
package ixdefen.util;

public class Compass {

    public static final int COMPASS_UNKNOWN = -1;

    public static final int COMPASS_EAST = 0;
    public static final int COMPASS_WEST = 1;
    public static final int COMPASS_SOUTH = 2;
    public static final int COMPASS_NORTH = 3;

    public static final int COMPASS_SOUTH_EAST = 4;
    public static final int COMPASS_SOUTH_WEST = 5;
    public static final int COMPASS_NORTH_EAST = 6;
    public static final int COMPASS_NORTH_WEST = 7;

    public static final String getCompasString(int compass){

        String result;
        switch(compass){
        case COMPASS_UNKNOWN:
            result = "不明";
            break;
        case COMPASS_EAST:
            result = "東";
            break;
        case COMPASS_WEST:
            result = "西";
            break;
        case COMPASS_SOUTH:
            result = "南";
            break;
        case COMPASS_NORTH:
            result = "北";
            break;

        case COMPASS_SOUTH_EAST:
            result = "南東";
            break;
        case COMPASS_SOUTH_WEST:
            result = "南西";
            break;
        case COMPASS_NORTH_EAST:
            result = "北東";
            break;
        case COMPASS_NORTH_WEST:
            result = "北西";
            break;

        // Unrecognised codes are logged and get the same label as COMPASS_UNKNOWN, so the method
        // never returns null.
        default:
            ErrorLog.println("Compass::getCompassString"
                    + " unknown compass="+compass);
            result = "不明";
            break;
        }

        return result;
    }
}
