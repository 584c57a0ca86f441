/*
 * Builds a triangulated surface (TriPointTile) for a plane-coordinate rectangle from 50 m mesh
 * files. createTIN widens the rectangle, converts it to a latitude/longitude box and asks BLMesh
 * for the covering second mesh codes. readMemFile then loads one MEMData per code, attaching plane
 * x,y for the zone. createTriPointTile feeds the points inside the widened rectangle to a
 * TINCreator and returns the filled tile. Missing folders or files are skipped with a warning.
 * Null is returned for null mesh codes, no readable file, fewer than three inside points or a
 * failed triangulation.
 */
package ixdefen.file.mem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * MEMファイルを読み込んでTINを作る
 */
public class MEM2TIN {

	/** １TriPointTileあたりのポリゴン数 */
	private static final int POLYGON_PER_TILE = 1000;

	/**
	 * 矩形範囲を覆うMEMファイルを読み込んでTINを作る
	 * @param zone 平面直角座標系
	 * @param extractRect 矩形範囲
	 * @param extent エクステント（extractRectに加算する）
	 * @param folderPath 読み込むMEMファイルが格納されたフォルダ名
	 * @param reportable メッセージの報告先
	 */
	public static final TriPointTile createTIN(final int zone,
			final Rect2d extractRect, final double extent,
			final String folderPath, final Reportable reportable) {

		final double minX = extractRect.minX - extent;
		final double minY = extractRect.minY - extent;
		final double maxX = extractRect.maxX + extent;
		final double maxY = extractRect.maxY + extent;

		double[] bArray = new double[4];
		double[] lArray = new double[4];

		// calcBL leaves its result in the static fields radianB and radianL, so each corner's
		// values must be copied out before the next call.
		BL2XY.calcBL(minX, minY, zone);
		bArray[0] = Math.toDegrees(BL2XY.radianB);
		lArray[0] = Math.toDegrees(BL2XY.radianL);

		BL2XY.calcBL(maxX, minY, zone);
		bArray[1] = Math.toDegrees(BL2XY.radianB);
		lArray[1] = Math.toDegrees(BL2XY.radianL);

		BL2XY.calcBL(maxX, maxY, zone);
		bArray[2] = Math.toDegrees(BL2XY.radianB);
		lArray[2] = Math.toDegrees(BL2XY.radianL);

		BL2XY.calcBL(minX, maxY, zone);
		bArray[3] = Math.toDegrees(BL2XY.radianB);
		lArray[3] = Math.toDegrees(BL2XY.radianL);

		// A plane rectangle maps to a skewed shape in latitude and longitude, so the box takes the
		// min and max over all four corners rather than two opposite ones.
		double latMin = bArray[0];
		double lonMin = lArray[0];

		double latMax = bArray[0];
		double lonMax = lArray[0];

		for (int i = 1; i < 4; i++) {
			if (bArray[i] < latMin) {
				latMin = bArray[i];
			}
			if (lArray[i] < lonMin) {
				lonMin = lArray[i];
			}
			if (bArray[i] > latMax) {
				latMax = bArray[i];
			}
			if (lArray[i] > lonMax) {
				lonMax = lArray[i];
			}
		}

		String[] setupCodes = BLMesh.getSecondMeshCode(latMin, lonMin, latMax,
				lonMax, false);
		
		if(setupCodes == null) {
			ErrorLog.println("MEM2TIN::createTIN null meshCode");
			return null;
		}

		MEMData[] memDataArray = MEM2TIN.readMemFile(setupCodes, folderPath,
				zone, reportable);

		if (memDataArray == null) {
			reportable.report(Reportable.WARNING, "50mメッシュ" + Arrays.toString(setupCodes)
					+ "がリードできませんでした");
			return null;
		}

		String s = "MEM2TIN::createTIN";
		for (int i = 0; i < memDataArray.length; i++) {
			s += " " + memDataArray[i].getFileName();
		}
		Chk.wrt(s);

		TriPointTile pointTile = createTriPointTile(minX, minY, maxX, maxY,
				memDataArray, zone);

		if (pointTile == null) {
			return null;
		}
		return pointTile;
	}

	/**
	 * メッシュコードをもとに MEMデータを読み込む
	 * @param setupCodes 読み込むMEMファイルのメッシュコード配列
	 * @param folderPath 2次メッシュごとの50mメッシュ格納元のフォルダ名
	 * @param zone 平面直角座標系の系を指定、＞なら読み込むと同時x,y座標を付与
	 * @param reportable メッセージの報告先
	 */
	private static MEMData[] readMemFile(final String[] setupCodes,
			final String folderPath, final int zone, final Reportable reportable) {

		ArrayList<MEMData> dataList = new ArrayList<MEMData>(setupCodes.length);

		File file;
		File folder;
		for (int i = 0; i < setupCodes.length; i++) {

			// A code's first four characters name its subfolder, so code "ABCD12" is read from
			// folderPath/ABCD/ABCD12.MEM; codes shorter than four characters would throw. The
			// result can hold fewer entries than setupCodes.
			folder = new File(folderPath, setupCodes[i].substring(0, 4));

			if (folder.exists() == false) {
				reportable.report(Reportable.WARNING, "フォルダ "
						+ folder.getAbsolutePath() + " がありません");
				continue;
			}
			if (folder.isDirectory() == false) {
				reportable.report(Reportable.WARNING,
						folder.getAbsolutePath() + " はフォルダではありません");
				continue;
			}
			file = new File(folder, setupCodes[i] + ".MEM");

			if (file.exists() == false) {
				reportable.report(Reportable.WARNING,
						file.getAbsolutePath() + " がありません");
				continue;
			}

			// The single-file reader gets a null reportable here, so its missing-world-info
			// warning is never issued from this path.
			MEMData memData = readMemFile(file, zone, null);
			if (memData != null) {
				dataList.add(memData);
			}
		}

		if (dataList.size() == 0) {
			return null;
		}

		Object[] objArray = dataList.toArray();

		MEMData[] memDataArray = new MEMData[objArray.length];
		System.arraycopy(objArray, 0, memDataArray, 0, objArray.length);

		return memDataArray;
	}

	/**
	 * 50mメッシュのテキストファイルをリードする
	 * @param file 50mメッシュmemファイル
	 * @param zone  平面直角座標系 ＞なら読み込むと同時x,y座標を付与
	 * @param reportable メッセージの報告先
	 */
	private static MEMData readMemFile(final File file, final int zone,
			final Reportable reportable) {

		// A false result from MEMReader or any I/O exception yields null. The reader's fourth
		// argument is true only when a reportable is given.
		MEMData memData = new MEMData(file.getName());

		MEMReader memFileReader = new MEMReader();

		try {
			if (memFileReader.readMemFile(file.getAbsolutePath(), memData, true,
					reportable != null, reportable) == false) {
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Plane x,y are attached only for a positive zone and only when the data carry world
		// geodetic information.
		if (zone > 0) {
			if (memData.hasWorldInfo()) {
				memData.initializePoint3dXY(zone);
			} else if (reportable != null) {
				reportable.report(Reportable.WARNING, " "
						+ file.getAbsolutePath() + "には世界測地系の情報がありません");
			}
		}

		return memData;
	}

	/**
	 * MEMデータから TriPointTile を作る 
	 */
	private static TriPointTile createTriPointTile(final double minX,
			final double minY, final double maxX, final double maxY,
			final MEMData[] memDataArray, final int zone) {

		// The expected point count is the area in 50 m cells, so a 1000 m by 500 m box gives 20 ×
		// 10 = 200. It goes to TINCreator as is and to the TriPointTile doubled.
		int addruntPoints = (int) (((maxX - minX) / 50.0) * ((maxY - minY) / 50.0));

		final Rect2d extractRect = new Rect2d(minX, minY, maxX, maxY);

		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);

		tinCreateInfo.setOption(1, true);

		TINCreator tinCreator = new TINCreator(extractRect, addruntPoints,
				tinCreateInfo);

		Point3d[] point3dArrayXY;
		for (int i = 0; i < memDataArray.length; i++) {

			point3dArrayXY = memDataArray[i].getPoint3dXY(zone);

			if (point3dArrayXY == null) {
				Chk.wrt("MEM2TIN::createTriPointTile null point3d "
						+ memDataArray[i].getFileName());
				continue;
			}

			for (int j = 0; j < point3dArrayXY.length; j++) {

				// Only points inside the widened rectangle are added, each with its Point3d
				// attached; files without plane points are skipped above.
				if (extractRect
						.isInside(point3dArrayXY[j].x, point3dArrayXY[j].y)) {
					tinCreator.addPoint(point3dArrayXY[j].x,
							point3dArrayXY[j].y, point3dArrayXY[j].z,
							point3dArrayXY[j]);
				}
			}
		}

		final int insidePointCount = tinCreator.getPointCount();
		// A triangle needs three points, so fewer returns null before setUp is reached.
		if (insidePointCount < 3) {
			Chk.wrt("MEM2TIN::createTriPointTile inside point count="
					+ insidePointCount);
			return null;
		}

		Chk.wrt("MEM2TIN::createTriPointTile inside point count="
				+ insidePointCount);

		// setUp runs after every point has been added and before createTIN fills the tile; endAdd
		// follows only on success.
		tinCreator.setUp();

		TriPointTile pointTile = new TriPointTile(extractRect,
				addruntPoints * 2, POLYGON_PER_TILE);

		if (tinCreator.createTIN(pointTile) == false) {
			Chk.wrt("MEM2TIN::createTriPointTile fail tinCreator.createTIN");
			return null;
		}
		pointTile.endAdd();

		// An empty tile is only logged and still returned, so callers can receive a tile of size
		// 0.
		if (pointTile.size() == 0) {
			ErrorLog.println("MEM2TIN::createTriPointTile zero triangle");
		}
		return pointTile;
	}
}
