/*
 * Reads one SL2 file from a fixed absolute path with SL2ReadUtil.readSl2File0 and prints begin and
 * end markers. The file's existence is not checked first, and the return value is not used.
 */
package ixdefen.test;

import java.io.File;

import junit.framework.TestCase;

import ixdefen.file.sl2.SL2ReadUtil;
import ixdefen.util.Chk;
import ixdefen.util.SimpleReport;

/** SL2ReadUtilTest */
public class SL2ReadUtilTest extends TestCase {

	public SL2ReadUtilTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test00(){
		Chk.wrt("SL2ReadUtilTest::test00 begin");

		File file1 = new File("D:\\work\\2022\\202207_SL2\\20220621_from_sl2\\Sonar_2022-05-19_12.09.03\\Sonar_2022-05-19_12.09.03.sl2");

		SL2ReadUtil.readSl2File0(file1, null , new SimpleReport());

		Chk.wrt("SL2ReadUtilTest::test00 end");
	}
}
