/*
 * Holds the process-wide coordinate setting, a system type and a system number, in static fields
 * that every caller shares. It also maps plane system numbers 1 to 19 onto EPSG codes for two
 * datums. Each setter validates its argument. On a bad value it logs the value and keeps the
 * previous setting, so the caller sees nothing of a failed set apart from the log.
 */
package ixdefen.util;

public class Coordinate {

    /**
     * 2次元系, x, y
     */
    public static final int SYSTEM_TYPE_XY = 0;

    /**
     * 地理系, 経緯度
     */
    public static final int SYSTEM_TYPE_BL = 1;

    public static final int COORD_SYSTEM_NUMBER_0 = 0;
    public static final int COORD_SYSTEM_NUMBER_3 = 3;
    public static final int COORD_SYSTEM_NUMBER_9 = 9;

    /**
     * Defaults until a setter succeeds: type SYSTEM_TYPE_XY and number 1.
     */
    private static int systemType = SYSTEM_TYPE_XY;
    private static int systemNumber = 1;

    public static final void setSystemType(final int systemType){
        // The two valid cases fall through to one assignment; the default leaves the current type
        // unchanged.
        switch(systemType){
        case SYSTEM_TYPE_XY:
        case SYSTEM_TYPE_BL:
            Coordinate.systemType = systemType;
            break;
        default:
            ErrorLog.println("Coordinate::setSystemType"
                    + " value="+systemType);
            break;
        }
    }

    public static final int getSystemType(){
        return Coordinate.systemType;
    }

    public static final int getSystemNumber(){
        return Coordinate.systemNumber;
    }

    public static final void setSystemNumber(final int systemNumber)
    {
        // Same 1–19 range that the EPSG lookups accept.
        if(1 <= systemNumber && systemNumber <= 19){
            Coordinate.systemNumber = systemNumber;
        } else {
            ErrorLog.println("Coordinate::setSystemNumber value=" + systemNumber);
        }
    }

    /**
     * JGD2011をベースとした座標系でepsgコードを取得する
     * @param coordSystemNumber
     * @return
     */
    public static final int getEpsgFromCoordSystemNumberJgd2011(int coordSystemNumber){
        // Codes are consecutive: number n maps to 6668 + n, so 9 gives 6677.
        int epsgNumber;

        switch(coordSystemNumber){
        case 1:     epsgNumber = 6669;  break;
        case 2:     epsgNumber = 6670;  break;
        case 3:     epsgNumber = 6671;  break;
        case 4:     epsgNumber = 6672;  break;
        case 5:     epsgNumber = 6673;  break;
        case 6:     epsgNumber = 6674;  break;
        case 7:     epsgNumber = 6675;  break;
        case 8:     epsgNumber = 6676;  break;
        case 9:     epsgNumber = 6677;  break;
        case 10:    epsgNumber = 6678;  break;
        case 11:    epsgNumber = 6679;  break;
        case 12:    epsgNumber = 6680;  break;
        case 13:    epsgNumber = 6681;  break;
        case 14:    epsgNumber = 6682;  break;
        case 15:    epsgNumber = 6683;  break;
        case 16:    epsgNumber = 6684;  break;
        case 17:    epsgNumber = 6685;  break;
        case 18:    epsgNumber = 6686;  break;
        case 19:    epsgNumber = 6687;  break;
        // Anything outside 1–19 is logged and returns 0, so callers must treat 0 as meaning no
        // code.
        default:
            epsgNumber = 0;
            ErrorLog.println("Coordinate::getEpsgFromCoordSystemNumberJgd2011 error coordSystemNumber = "
                        + coordSystemNumber);
        }
        return epsgNumber;
    }

    /**
     * JGD2000を基本とした平面直角座標系でepsgコードを取得する
     * @param coordSystemNumber
     * @return
     */
    public static final int getEpsgFromCoordSystemNumberJgd2000(int coordSystemNumber){
        // Codes are consecutive: number n maps to 2442 + n, so 9 gives 2451. Out-of-range numbers
        // are logged and return 0, as in the JGD2011 lookup.
        int epsgNumber;

        switch(coordSystemNumber){
        case 1:     epsgNumber = 2443;  break;
        case 2:     epsgNumber = 2444;  break;
        case 3:     epsgNumber = 2445;  break;
        case 4:     epsgNumber = 2446;  break;
        case 5:     epsgNumber = 2447;  break;
        case 6:     epsgNumber = 2448;  break;
        case 7:     epsgNumber = 2449;  break;
        case 8:     epsgNumber = 2450;  break;
        case 9:     epsgNumber = 2451;  break;
        case 10:    epsgNumber = 2452;  break;
        case 11:    epsgNumber = 2453;  break;
        case 12:    epsgNumber = 2454;  break;
        case 13:    epsgNumber = 2455;  break;
        case 14:    epsgNumber = 2456;  break;
        case 15:    epsgNumber = 2457;  break;
        case 16:    epsgNumber = 2458;  break;
        case 17:    epsgNumber = 2459;  break;
        case 18:    epsgNumber = 2460;  break;
        case 19:    epsgNumber = 2461;  break;
        default:
            epsgNumber = 0;
            ErrorLog.println("Coordinate::getEpsgFromCoordSystemNumberJgd2000 error coordSystemNumber = "
                        + coordSystemNumber);
        }
        return epsgNumber;
    }

}
