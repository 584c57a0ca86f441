/*
 * Converts a ztd file of spot heights and contour lines into a grid DEM by building a TIN and
 * sampling it. process reads the ztd into a ZTDData and passes it to a ZTDPolygon, then optionally
 * adds points from an existing DEM file. It then builds the TIN, writes it as a Wavefront obj, and
 * samples it on a 50 m grid over the ztd area. The sampled grid is saved to the dem path, so with
 * addDem the file that was read is overwritten.
 */
package ixdefen.file.ztd;

import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dem.DEMReader;
import ixdefen.util.SimpleReport;

/**
* 標高点/標高線 ztd形式ファイルを メッシュ標高値DEM形式ファイルに変換する。
* TINが求まっているので DEMは再現できる。
*/
public class ZTD2DEM {
	public static void main( String[] args) {
		ZTD2DEM ztd2dem = new ZTD2DEM();

		String source = "H3.ztd";
		String dem = "H3.dem";			// demの再現値

		boolean addDem = false;		// TINに demを追加する(demの再現性をチェックする)
		boolean ok = ztd2dem.process( source, dem, addDem);
		if (ok)			System.out.println( "ZTD2DEM::main OK");
		else			System.out.println( "ZTD2DEM::main FAILED");
	}

	protected boolean process( String source, String dem, boolean addDem) {
		ZTDData	ztdData = new ZTDData();

		// ztdファイルから地形データを読み込む
		ZTDReader reader = new ZTDReader();
		try {
			reader.read( source, ztdData);
			System.out.println( "ZTD2DEM::process read " + source);
		} catch (FileNotFoundException e) {
			System.out.println( "ZTD2DEM::process " + source +" not found");
		}

		// TINコンテナ(ZTDPolygon)にztdデータを登録してTINを作成する
		ZTDPolygon polygon = new ZTDPolygon();
		polygon.addZTD( ztdData);

		// DEM points go into the same TIN creator as the ztd data, so they must be added before
		// createTIN below.
		if (addDem) {
			// DEMを読み込む
			DEMReader demReader = new DEMReader();
			DEMData demData = new DEMData();
			try {
				demReader.read( dem, demData);
				polygon.addDEM( demData);
				System.out.println( "ZTD2DEM::process add DEM for TIN");
			} catch (FileNotFoundException e) {
				System.out.println( "ZTD2DEM::process not read " + dem);
			}
		}

		polygon.createTIN();

		polygon.tinData.getCentralPoint();

		String obj = "H3.obj";

		try {
			// Zero offsets keep the obj in the ztd's own metre coordinates.
			polygon.saveObj( obj, 0., 0., 0.);
			System.out.println( "ZTD2DEM::process save " + obj);
		} catch ( FileNotFoundException e) {
			System.out.println( "ZTD2DEM::process " + source +" not found");
		}

		// DEMを作成する
		Rectangle2D.Double	area = ztdData.getArea();
		// With a 50 m step, an area 1000 m wide gives 21 columns, both edges included.
		double xStep = 50., yStep = xStep;				// DEMの分解能(m)

		DEMData demData1 = new DEMData();
		// n counts only the grid nodes where the TIN gave an elevation, so it can be below the
		// full grid size.
		int	n = polygon.createDEM( area, xStep, yStep, demData1);

		System.out.println( "ZTD2DEM::process DEM point count=" + n);

		// 再現された dem を保存する
		SimpleReport r = new SimpleReport();
		demData1.saveFileDem( dem, true, 3, r);
		System.out.println( "ZTD2DEM::process save " + dem);

		// Returns true however the reads and writes above turned out.
		return true;
	}
}
