/*
 * Prints how a double lying just under a whole number converts to an integer by cast and by
 * Math.round.
 */
package ixdefen.test;

import junit.framework.TestCase;

import ixdefen.util.Chk;

/**
 * 
 * LASWriterTest
 */
public class LASWriterTest extends TestCase {

	private static final int 	DIMENSION_3 = 3;
	
	public LASWriterTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}
	
	public void test00(){
		Chk.wrt("LASWriterTest::test00 begin");

		double coordY = 133995.0869;
		Chk.wrt("LASWriterTest::test00" + "　" + "coordY = " + coordY);

		// 5.150868999999948E06 is 5150868.999999948, so the cast below gives 5150868 while
		// Math.round gives 5150869.
		double y = 5.150868999999948E06;
		// truncated value versus rounded value
		int y2 = (int)y;
		Chk.wrt("LASWriterTest::test00" + "　" + "y2 = " + y2);

		long yy = Math.round(y);
		Chk.wrt("LASWriterTest::test00" + "　" + "yy = " + yy);
		
		Chk.wrt("LASWriterTest::test00 end");
	}
	
}
