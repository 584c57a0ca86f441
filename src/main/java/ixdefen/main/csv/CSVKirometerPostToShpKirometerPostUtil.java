/*
 * Turns a kilometre-post CSV into a distance-sorted array of posts, then uses that array as a
 * centre line measured by distance. readCsvFile must run first, since getPointOnPolyline relies on
 * its ascending order to find the segment holding a distance and interpolate a point there.
 * getPolylineOnPolyline joins two such points through the stored posts between their segment
 * indexes.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.Polyline2d;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;

public class CSVKirometerPostToShpKirometerPostUtil {


	/**
	 * CSVファイルを読みこむ
	 * @param file CSVファイル
	 * @param zone 平面直角座標系の系番号
	 * @param report レポート出力先
	 */
	static CSVKirometerPostToShpKirometerPost[] readCsvFile(File file, int zone, LandReport report){

		CSVData	csvData = CSVData.readCsvFile(file, report);
		if(csvData == null){
			report.report(Reportable.WARNING, file.getAbsolutePath() + " リードできません");
			return null;
		}

		int countRow = csvData.getRowCount();
		Chk.wrt("CSVKirometerPostToShpKirometerPost::readCsvFile countRow = " + countRow);

		ArrayList<CSVKirometerPostToShpKirometerPost> travelList = new ArrayList<>(countRow);

		// csvファイルの1行目はヘッダーとして読み飛ばします
		for(int ii = 1; ii < countRow; ii++){
			String[] cells = csvData.getString(ii);

			if(cells == null || cells.length == 0){
				continue;
			}

			// Fewer than 13 cells would leave the coordinate cells 7 to 12 missing in the
			// constructor.
			if(cells.length < 13){
				report.report(Reportable.WARNING, file.getAbsolutePath() + " " + (ii + 1) + "行が13列未満です");
				continue;
			}

			travelList.add(new CSVKirometerPostToShpKirometerPost(ii + 1, cells, zone));
		}

		if(travelList.isEmpty()){
			report.report(Reportable.WARNING, file.getAbsolutePath() + " 有効な行がありません");
			return null;
		}

		Object[] source = travelList.toArray();

		CSVKirometerPostToShpKirometerPost[] array = new CSVKirometerPostToShpKirometerPost[source.length];

		System.arraycopy(source, 0, array, 0, source.length);

		// Arrays.sort on objects is stable, so rows with equal distance keep file order and
		// warnings list the earlier row first.
		Arrays.sort(array);

		report.reportOpen(file, "キロポストの数=" + Fmt.insertComma(array.length));

		checkSameDistance(file, array, report);

		return array;
	}


	/**
	 * キロ程を比較して距離が同じとき転記エラーを出力する
	 * @param array キロ程でソート済みの配列
	 */
	private static void checkSameDistance(File file, CSVKirometerPostToShpKirometerPost[] array, LandReport report){

		// ii trails jj by one, so each adjacent pair is compared; three equal distances give two
		// warnings.
		int ii = 0;

		for(int jj = 1; jj < array.length; jj++){
			double kirometerPostDistance0 = array[ii].getKirometerPostDistance();

			double kirometerPostDistance1 = array[jj].getKirometerPostDistance();
			if(kirometerPostDistance0 == kirometerPostDistance1){
				Chk.wrt("CSVKirometerPostToShpKirometerPostUtil::checkSameDistance same ii=" + ii + " " + kirometerPostDistance0);

				String str = file.getName() + " " + array[ii].getRowNumber() + "行";
				str += ("と" + array[jj].getRowNumber() + "行");

				// Dividing by 1000 shows the value in kilometres with three decimals, as written
				// in the CSV.
				str += "の「地点標名称」(キロポスト、距離標)の値=" + Fmt.fmt(kirometerPostDistance0/1000,3) + "が同じです";

				report.report(Reportable.WARNING, str);
			}
			ii++;
		}
	}



	/**
	 * 中心線座標値保持クラスCSVKirometerPostToShpKirometerPost配列からキロ程を指定して座標値を求める
	 * @param kirometerPostDistance キロ程(m)
	 */
	static Point2d getPointOnPolyline(double kirometerPostDistance, CSVKirometerPostToShpKirometerPost[] array, int[] segmentID){

		Chk.wrt("CSVKirometerPostToShpKirometerPostUtil::getPointOnPolyline distance = " + kirometerPostDistance);

		for(int ii = 0, nn = 1; nn < array.length; ii++, nn++){

			double dist0 = array[ii].getKirometerPostDistance();
			double dist1 = array[nn].getKirometerPostDistance();

			// Equal distances make a zero-length segment that would divide by zero, so it is
			// skipped; a decrease is logged.
			if(!(dist0 < dist1)){
				if(dist0 != dist1){
					ErrorLog.println("CSVKirometerPostToShpKirometerPostUtil::getPointOnPolyline dist0="
							+ dist0 + " < dist1=" + dist1);
				}
				continue;
			} else {

				// Ends are inclusive, so a distance at a shared post matches the earlier segment;
				// e.g. dist0=1000, dist1=2000 and 1250 give ratio 0.25.
				if(dist0 <= kirometerPostDistance && kirometerPostDistance <= dist1){
					double ratio = (kirometerPostDistance - dist0)/(dist1 - dist0);

					Chk.wrt("CSVKirometerPostToShpKirometerPostUtil::getPointOnPolyline ii=" + ii + " ratio = " + ratio);

					double coordX0 = array[ii].getCoordX();
					double coordY0 = array[ii].getCoordY();
					double coordX1 = array[nn].getCoordX();
					double coordY1 = array[nn].getCoordY();

					double deltaX = coordX1 - coordX0;
					double deltaY = coordY1 - coordY0;

					double coordX = deltaX * ratio + coordX0;
					double coordY = deltaY * ratio + coordY0;

					Point2d point = new Point2d(coordX, coordY);

					Chk.wrt("CSVKirometerPostToShpKirometerPostUtil::getPointOnPolyline return coordX = " + coordX);
					Chk.wrt("CSVKirometerPostToShpKirometerPostUtil::getPointOnPolyline return coordY = " + coordY);

					// Returns the segment's start index through this one-element array, for use as
					// id0 or id1 in getPolylineOnPolyline.
					segmentID[0] = ii;

					return point;
				}
			}
		}

		Chk.wrt("CSVKirometerPostToShpKirometerPostUtil::getPointOnPolyline out distance = " + kirometerPostDistance);

		// Reached when the distance lies outside the posts' range or there are fewer than two
		// posts.
		return null;

	}


	/**
	 * 中心線座標値保持クラスCSVKirometerPostToShpKirometerPost配列の途中の座標値を求める
	 */
	static Polyline2d getPolylineOnPolyline(
			Point2d point0, Point2d point1,
			int id0, int id1, CSVKirometerPostToShpKirometerPost[] array){

		Polyline2d line = new Polyline2d(2);

		line.add(point0.x, point0.y);

		// Segment k runs from post k to post k+1, so the posts between are id0+1 through id1; e.g.
		// id0=2, id1=4 adds posts 3 and 4.
		if(id1 > id0){
			for(int ii = id0 + 1; ii <= id1; ii++){
				line.add(array[ii].getCoordX(), array[ii].getCoordY());
			}
		} else if(id1 < id0){

			// Backwards, id0=4, id1=2 adds posts 4 then 3; equal ids add none, giving a two-point
			// line.
			for(int ii = id0; ii >= id1 + 1; ii--){
				line.add(array[ii].getCoordX(), array[ii].getCoordY());
			}
		}

		line.add(point1.x, point1.y);

		return line;
	}


}
