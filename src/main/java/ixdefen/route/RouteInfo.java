/*
 * Holds route options as bit flags packed into one int. Each constant has a single distinct bit,
 * setOption sets or clears bits in place, getOption tests them, and dump writes the state of all
 * fifteen flags through Chk.wrt.
 */
package ixdefen.route;

import ixdefen.util.Chk;

/**
 * <p>Title: RouteInfo.java</p>
 * <p>Description: RouteInfo </p>
 */
public class RouteInfo
{
  public static final int     METHOD_ROAD           = 0x1;
  public static final int     METHOD_RIVER          = 0x2;
  public static final int     ROAD_ONLY             = 0x4;
  public static final int     ROAD_BRIDGE           = 0x8;
  public static final int     ROAD_SELECT           = 0x10;
  public static final int     RIVER_ONLY            = 0x20;
  public static final int     RIVER_SELECT          = 0x40;
  public static final int     REFER_POINT           = 0x80;
  public static final int     REFER_8173            = 0x100;
  public static final int     REFER_SELECT          = 0x200;
  public static final int     USE_KANDAN            = 0x400;
  public static final int     ONLY_2D               = 0x800;
  public static final int     USE_ALREADY_TIN       = 0x1000;
  public static final int     SHOW_TIN              = 0x2000;
  public static final int     SHOW_CENTER           = 0x4000;
  /**
   * Starts at zero, so every option reads false until set.
   */
  private int                 options              = 0;
  /**
   * RouteInfo
   */
  public RouteInfo()
  {
  }
  /**
   * dump
   */
  public void dump()
  {
    // Each line reports one flag by name through getOption, in the order the constants are
    // declared.
    Chk.wrt( "RouteInfo::dump METHOD_ROAD="+getOption(METHOD_ROAD) );
    Chk.wrt( "RouteInfo::dump METHOD_RIVER="+getOption(METHOD_RIVER) );

    Chk.wrt( "RouteInfo::dump ROAD_ONLY="+getOption(ROAD_ONLY) );
    Chk.wrt( "RouteInfo::dump ROAD_BRIDGE="+getOption(ROAD_BRIDGE) );
    Chk.wrt( "RouteInfo::dump ROAD_SELECT="+getOption(ROAD_SELECT) );
    Chk.wrt( "RouteInfo::dump RIVER_ONLY="+getOption(RIVER_ONLY) );
    Chk.wrt( "RouteInfo::dump RIVER_SELECT="+getOption(RIVER_SELECT) );

    Chk.wrt( "RouteInfo::dump REFER_POINT="+getOption(REFER_POINT) );
    Chk.wrt( "RouteInfo::dump REFER_8173="+getOption(REFER_8173) );
    Chk.wrt( "RouteInfo::dump REFER_SELECT="+getOption(REFER_SELECT) );

    Chk.wrt( "RouteInfo::dump USE_KANDAN="+getOption(USE_KANDAN) );
    Chk.wrt( "RouteInfo::dump ONLY_2D="+getOption(ONLY_2D) );
    Chk.wrt( "RouteInfo::dump USE_ALREADY_TIN="+getOption(USE_ALREADY_TIN) );

    Chk.wrt( "RouteInfo::dump SHOW_TIN="+getOption(SHOW_TIN) );
    Chk.wrt( "RouteInfo::dump SHOW_CENTER="+getOption(SHOW_CENTER) );
  }
  /**
   * getOption
   * @param bit int
   * @return boolean
   */
  public boolean getOption(final int bit)
  {
    // Passing several bits at once returns true if any of them is set, for example a mask of 0x3
    // when only 0x2 is set.
    return ((options & bit) != 0);
  }
  /**
   * setOption
   * @param bit int
   * @param flag boolean
   */
  public void setOption(final int bit, boolean flag)
  {
    // Only the bits in the argument change; setting 0x4 on options 0x1 gives 0x5.
    if(flag){
      options |= bit;
    }
    else{
      // Clearing uses the complement mask, so 0x5 with bit 0x4 cleared becomes 0x1 and other bits
      // keep their values.
      options &= ~bit;
    }
  }
}
