/*
 * Prints what StringUtil produces for several station strings and for an integer string that
 * contains a space. There are no assertions, so the printed lines are the only result.
 */
package ixdefen.test;

import junit.framework.TestCase;

import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

public class StringUtilTest extends TestCase{
  public StringUtilTest(String title){
    super(title);
  }

  public void setUp(){
    Chk.setDestination(System.out);
  }

  /**
   * Every string is parsed with pitch 100.0. The inputs cover the "No." prefix, a space after it,
   * "+" and "-" offsets, decimal offsets, the shorter "N" prefix and a "K" suffix, so each format
   * can be compared on the console.
   */
  public void test000(){
    Chk.wrt("StringUtilTest::test000... pitch=100.0");
    String stationString = "No.0";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
    stationString = "No.-2+10";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
    stationString = "No. 1";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
    stationString = "No.0+12.34";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
    stationString = "No.1-12.34";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
    stationString = "N3";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
    stationString = "N1+20";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
    stationString = "0.1K";
    Chk.wrt("StringUtilTest::test000 [" + stationString + "] " +
      StringUtil.parseStation(stationString,100.0));
  }

  /**
   * Passes a string with a space between its digits, so the printed value shows how parseInt
   * treats that space. Its log label reads test00.
   */
  public void test001(){
    String stationString = "97 5";
    Chk.wrt("StringUtilTest::test00 string = " + stationString );
    int value = StringUtil.parseInt(stationString);
    Chk.wrt("StringUtilTest::test00 value = " + value );
  }
}
