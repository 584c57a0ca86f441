/*
 * Reads a shapefile from a fixed absolute path into SHPData, then writes it out as a GeoJSON file
 * in the same folder and prints the count that the writer returns. One SimpleReport is passed to
 * both the read and the write. If the input file is missing or the read returns null, the test
 * prints a message and returns early, so the run ends without an assertion.
 */
package ixdefen.test;

import java.io.File;

import junit.framework.TestCase;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.SimpleReport;

/** GeoJsonSaveTest */
public class GeoJsonSaveTest extends TestCase {

	public GeoJsonSaveTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test01(){
		String title = "GeoJsonSaveTest::test01 ";
		Chk.wrt(title + "...");

		String filePath = "D:\\work\\2021\\202109_浸水_ポリゴン化\\20210906_dowoload\\N03-20210101_34_GML\\N03-20210101_34_GML\\N03-21_34_210101.shp";
		File file = new File(filePath);

		if( file.exists() == false ){
			Chk.wrt("GeoJsonSaveTest::test00 no file " + file.getAbsolutePath());
			return;
		}

		SimpleReport simpleReport = new SimpleReport();

		// The third argument is passed as null; a null result is handled just below rather than
		// letting the write fail.
		SHPData shpData = SHPReadUtil.readShapeFile(file, simpleReport, null);

		if( shpData == null ){
			Chk.wrt("GeoJsonSaveTest::test00 shpData is null");
			return;
		}

		File parent = file.getParentFile();

		// The output sits beside the input shapefile under a fixed name, so its folder comes from
		// the input path.
		File fileGeojson = new File(parent, "GeoJsonSaveTest.geojson");

		int count = shpData.writeGeojson0(null, 0, fileGeojson, null, simpleReport, true);

		Chk.wrt(title + "end count = " + Fmt.insertComma(count));
	}
}
