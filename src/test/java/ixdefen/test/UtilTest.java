/*
 * Prints the results of Util's byte-to-boolean conversions and of its integer parsing, without
 * assertions.
 */
package ixdefen.test;

import junit.framework.TestCase;

import ixdefen.util.Chk;
import ixdefen.util.Util;

public class UtilTest extends TestCase{
  public UtilTest(String title){
    super(title);
  }

  public void setUp(){
    Chk.setDestination(System.out);
  }

  public void test0050(){
    byte byte0 = 7;
    Chk.wrt("UtilTest::test0050 byte0 = " + byte0 );
    // Byte 7 has its three lowest bits set, so the printed array shows which index each bit maps
    // to.
    boolean[] boolean8 = Util.byteToBoolean8(byte0);
    for(int ii=0;ii<boolean8.length;ii++)
      Chk.wrt("UtilTest::test0050 ii == " + ii + " boolean8 = " +
      boolean8[ii]);

    int int2 = Util.boolean8ToInt(boolean8);
    Chk.wrt("UtilTest::test0050 int2 = " + int2 );

    // The range 0..8 spans all eight flags, so this result can be checked against int2.
    int int3 = Util.boolean8ToIntSubstring(boolean8,0,8);
    Chk.wrt("UtilTest::test0050 int3 = " + int3 );

    int int4 = Util.boolean8ToIntSubstring(boolean8,1,3);
    Chk.wrt("UtilTest::test0050 int4 = " + int4 );
  }

  public void test_parseInt(){
    // The trailing space shows whether parseInt accepts surrounding whitespace.
    String value = "2500 ";
    Chk.wrt("UtilTest::test_parseInt string = [" + value + "]" );
    int value_ = Util.parseInt(value);
    Chk.wrt("UtilTest::test_parseInt value = [" + value_ + "]" );
  }
}
