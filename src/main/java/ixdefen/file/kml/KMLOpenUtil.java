/*
 * Turns KML files into this program's data. createKmlDataFromKml returns the parsed KMLData with
 * undefined elevations filled in, and createDxfFromKml0 goes on to build DXF points, polylines,
 * polygons and name labels from that data. Both parse with KMLReader0 first and fall back to
 * KMLReader1 only when the first returns null. An elevation of -999.0 marks an undefined height
 * and is replaced by the caller's default_z. The two private test methods only unmarshal a fixed
 * file through the KML library and write what they find to standard output.
 */
package ixdefen.file.kml;

import de.micromata.opengis.kml.v_2_2_0.Document;
import de.micromata.opengis.kml.v_2_2_0.Feature;
import de.micromata.opengis.kml.v_2_2_0.Geometry;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.Placemark;
import de.micromata.opengis.kml.v_2_2_0.Point;

import java.awt.Color;
import java.io.File;
import java.util.List;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class KMLOpenUtil {
	
	
	///////////////////////// 試験処理 /////////////////////////
	
	/**
	 * 試験処理
	 */
	private static void test00() {
		
		// 画面標準出力
		Chk.setDestination(System.out);
		// From here on, Chk writes to System.out. This method returns nothing and only prints what
		// it finds in the unmarshalled file.
		Chk.wrt("KMLOpenUtil::test00 called");

		// KMLのファイルオブジェクトの取得
		String fileddd = "D:\\work\\2018\\201801_GC3D_Pro\\20180202_数値地形モデルの範囲情報\\範囲.kml";
		File file = new File(fileddd);
		if (! file.exists()) {
			ErrorLog.println("KMLOpenUtil::main not exist "+file.getAbsolutePath());
			return;
		}
		
		// KMLのアンマーシャル
		Kml kml = Kml.unmarshal(file);
		Chk.wrt("KMLOpenUtil::test00 after unmarshal");
		
		//////// Feature
		
		if (kml.getFeature() != null) {
			// Assumes the top-level feature is a Placemark whose geometry is a Point.
			Placemark placemark = (Placemark)kml.getFeature();
			if (placemark != null) {
				Geometry geometry = placemark.getGeometry();
				((Point)geometry).getCoordinates();
			}
		}
		
		//////// KMLからの拡張オブジェクトの取得
		List listMax = kml.getKmlObjectExtension();
		// Object extensions, and below them simple extensions, are each printed one entry per line
		// with their index.
		if (listMax != null) {
			Chk.wrt("KMLOpenUtil::main list exis");
			Chk.wrt("KMLOpenUtil::main list size="+listMax.size());
			Object[] object = listMax.toArray();
			int size = listMax.size();
			for (int ii = 0; ii < object.length; ++ii) {
				Object obj = object[ii];
				Chk.wrt("KMLOpenUtil::main ii="+ii+" "+obj);
			}
		}
			
		
		//////// KMLからの単純拡張要素の取得
		List list = kml.getKmlSimpleExtension();
		if (list != null) {
			Chk.wrt("KMLOpenUtil::main list exis");
			Chk.wrt("KMLOpenUtil::main list size="+list.size());
			Object[] object = list.toArray();
			int size = list.size();
			for (int ii = 0; ii < object.length; ++ii) {
				Object obj = object[ii];
				Chk.wrt("KMLOpenUtil::main ii="+ii+" "+obj);
			}
		}

		//////// フォルダの作成
		Chk.wrt("KMLOpenUtil::main folder "+kml.createAndSetFolder());
		
		
	}
	
	
	/**
	 * 試験処理
	 */
	private static void test01() {
		
		// 画面標準出力
		Chk.setDestination(System.out);
		// Walks a fixed KML file whose top level is a Document. It prints each child feature, and
		// for a Placemark also its name and geometry, looking further only at LineString geometry.
		Chk.wrt("KMLOpenUtil::test01 called");

		// KMLのファイルオブジェクトの取得
		String fileddd = "D:\\work\\2018\\201803_gc6\\data_2_2_TIN(.txt)の輪郭線作成\\GoogleEarthからのパス.kml";
		File file = new File(fileddd);
		if (! file.exists()) {
			ErrorLog.println("KMLOpenUtil::test01 not exist "+file.getAbsolutePath());
			return;
		}
		
		// KMLのアンマーシャル
		Kml kml = Kml.unmarshal(file);
		Chk.wrt("KMLOpenUtil::test01 pass 1");
		
		
		//////// KMLからの拡張オブジェクトの取得
		List listMax = kml.getKmlObjectExtension();
		if (listMax != null) {
			Chk.wrt("KMLOpenUtil::test01 list exis");
			Chk.wrt("KMLOpenUtil::test01 list size="+listMax.size());
			Object[] object = listMax.toArray();
			int size = listMax.size();
			for (int ii = 0; ii < object.length; ++ii) {
				Object obj = object[ii];
				Chk.wrt("KMLOpenUtil::main ii="+ii+" "+obj);
			}
		}
			
		//////// KMLからの単純拡張要素の取得
		List list = kml.getKmlSimpleExtension();
		if (list != null) {
			Chk.wrt("KMLOpenUtil::test01 list exis");
			Chk.wrt("KMLOpenUtil::test01 list size="+list.size());
			Object[] object = list.toArray();
			int size = list.size();
			for (int ii = 0; ii < object.length; ++ii) {
				Object obj = object[ii];
				Chk.wrt("KMLOpenUtil::test01 ii="+ii+" "+obj);
			}
		}

		//////// フィーチャ

		Feature feature = kml.getFeature();
		Chk.wrt("KMLOpenUtil::test01 feature is "+feature);
		if (feature != null) {
			// Only a Document at the top level is walked. Any other feature type is printed and
			// then ignored.
			if (feature instanceof Document) {
				Document document = (Document)feature;
				List objectList = document.getFeature();
				if (objectList != null) {
					Chk.wrt("KMLOpenUtil::test01 list");
					Object[] object = objectList.toArray();
					if (object != null) {
						Chk.wrt("KMLOpenUtil::test01 object.length = "+object.length);
						for (int ii = 0; ii < object.length; ++ii) {
							Chk.wrt("KMLOpenUtil::test01 object ii="+ii+" "+object[ii]);
							if (object[ii] instanceof Placemark) {
								Placemark placemark = (Placemark)object[ii];
								Chk.wrt("KMLOpenUtil::test01 placemark "+placemark);
								Chk.wrt("KMLOpenUtil::test01 name=["+placemark.getName()+"]");
								Geometry geometry = placemark.getGeometry();
								Chk.wrt("KMLOpenUtil::test01 geometry "+geometry);
								if (geometry instanceof LineString) {
									LineString lineString = (LineString)geometry;
									Chk.wrt("KMLOpenUtil::test01 lineString "+lineString);
									lineString.getCoordinates();
								}
							}
						}
					}
				}
				
			}
		}
		
		
	}
	
	
	/**
	 * Name labels are drawn 1.0 high and 1.0 above the z of the point or first vertex they belong
	 * to.
	 */
	private static final double DXF_TEXT_HEIGHT = 1.0d;
	private static final double DXF_TEXT_OFFSET_Z = 1.0d;

	/**
	 * KMLからDXFへの変換
	 * @param input 変換元のKMLファイル
	 * @param projectionCode KMLリーダに渡すコード
	 * @param default_z 標高未定義の場合の標高
	 * @param reportable 呼び出しもと
	 * @return DXFオブジェクト(null=変換エラー発生)
	 */
	public static DXFData createDxfFromKml0(File input, int projectionCode, double default_z, Reportable reportable) {
		
		// 入力ファイルのチェック
		if (! input.canRead()) {
			// reportable is used here without a null check, so callers must pass one.
			reportable.report(Reportable.WARNING, input.getAbsolutePath()+" リードが許可されていません");
			return null;
		}
		
		// KMLの解釈
		KMLData[] kmlData = new KMLReader0(projectionCode).readKmlFile(input, reportable);
		// The second reader runs only when the first returns null. A null from both counts as
		// unreadable.
		if (kmlData == null) kmlData = new KMLReader1(projectionCode).readKmlFile(input, reportable);
		if (kmlData == null) {
			reportable.report(Reportable.WARNING, "DXFへの変換元の「"+input.getAbsolutePath()+"」がリードできません");
			return null;
		}
		
		// 領域は未指定
		Rect3d rect3d = null;

		// The DXF name is built from StringUtil.getBodyName of the input name plus ".dxf", placed
		// in the input's folder.
		String inputName = StringUtil.getBodyName(input.getName());
		File inputParent = input.getParentFile();
		File inputDxf = new File(inputParent, inputName + ".dxf");
		
		// The data rectangle starts as null and is computed by updateDataRect only after every
		// entity has been added.
		DXFData dxf = new DXFData(rect3d, inputDxf.getName(), inputDxf.getAbsolutePath());
		
		// KMLのデータからのDXFデータの作成
		for (int ii = 0; ii < kmlData.length; ++ii) {
			// Every KMLData goes into the same DXFData, so entities from all of them end up in one
			// drawing.
			createDxfFromKml1(input, default_z, kmlData[ii], dxf);
		}
		
		// DXFが作成できなかった場合
		if (! dxf.hasEntity()) {
			reportable.report(Reportable.WARNING, "DXFへの変換元の「"+input.getAbsolutePath()+"」からDXFのエンティティに変換できたデータがありません");
			return null;
		}
		
		// データ領域の更新
		dxf.updateDataRect();
		
		// DXFデータの返却
		return dxf;
	}
	
	
	/**
	 * KMLファイル(.kml .kmz)の読み込み
	 * @param input KMLファイル
	 * @param projectionCode KMLリーダに渡すコード(平面直角座標系番号、0は経度緯度のまま)
	 * @param default_z 標高未定義(-999.0)の場合の標高
	 * @param reportable 呼び出しもと
	 * @return KMLデータ(null=リードできない)
	 */
	public static KMLData[] createKmlDataFromKml(File input, int projectionCode, double default_z, Reportable reportable) {
		if (! input.canRead()) {
			reportable.report(Reportable.WARNING, input.getAbsolutePath()+" リードが許可されていません");
			return null;
		}
		KMLData[] kmlData = new KMLReader0(projectionCode).readKmlFile(input, reportable);
		if (kmlData == null) kmlData = new KMLReader1(projectionCode).readKmlFile(input, reportable);
		// Unlike createDxfFromKml0, this method issues no warning of its own when both readers
		// fail.
		if (kmlData == null) return null;

		// 標高未定義の点、折れ線、ポリゴンに既定の標高を設定
		for (int ii = 0; ii < kmlData.length; ++ii) {
			KMLPlacemark[] placemark = kmlData[ii].getPlacemark();
			if (placemark == null) continue;
			for (int jj = 0; jj < placemark.length; ++jj) {
				KMLPoint[] point = placemark[jj].getPoint();
				for (int kk = 0; point != null && kk < point.length; ++kk) {
					// Points are changed in place, so the returned KMLData already holds
					// default_z. For example, a point (x, y, -999.0) with default_z 12.5 becomes
					// (x, y, 12.5). Line strings and polygons decide for themselves through
					// isUndefElevation.
					if (point[kk].z == -999.0) point[kk].setElevation(default_z);
				}
				KMLLineString[] lineString = placemark[jj].getLineString();
				for (int kk = 0; lineString != null && kk < lineString.length; ++kk) {
					lineString[kk].setUndefElevation(default_z);
				}
				KMLPolygon[] polygon = placemark[jj].getPolygon();
				for (int kk = 0; polygon != null && kk < polygon.length; ++kk) {
					polygon[kk].setUndefElevation(default_z);
				}
			}
		}
		return kmlData;
	}


	/**
	 * KMLデータからのDXFデータの生成
	 * @param dxf 追加先のDXFデータ
	 * @param kmlData 追加元のKMLデータ
	 * @return void
	 */
	private static void createDxfFromKml1(File dxfFile, double default_z, KMLData kmlData, DXFData dxf) {
		
		//////// メイン
		
		// 配置マーク要素の取得
		KMLPlacemark[] placemark = kmlData.getPlacemark();
		// getPlacemark returns null for a KMLData without placemarks, so such data adds nothing to
		// the drawing.
		if (placemark == null) return;
		
		// (1) 配置マーク要素から点要素の変換
		for (int ii = 0; ii < placemark.length; ++ii) {
			
			// 配置マーク要素の名前の取得
			String name = placemark[ii].getPlacemarkName();
			String layerName = name;
			// Each placemark's entities go on a layer named after it. For example, placemark
			// "Route A" gives layer "Route A", and a null or empty name gives layer "0".
			if (layerName == null || layerName.length() == 0) layerName = "0";
			
			// 点から点要素の生成
			KMLPoint[] point = placemark[ii].getPoint();
			if (point != null) {
				for (int jj = 0; jj < point.length; ++jj) {
					Point3d point3d = point[jj].createPoint3d();
					// createPoint3d returns a copy, so replacing the undefined z here leaves the
					// KMLPoint itself unchanged.
					if (point3d.z == -999.0) point3d.z = default_z;
					DXFPoint dxfPoint = dxf.addPoint(point3d.x, point3d.y, point3d.z, layerName, 256);
					
					// 色の設定(RGBをDXFの色番号に変換する)
					Color color = point[jj].getColor();
					// A null color keeps the color number passed to addPoint. Otherwise, DXFColor
					// maps the RGB value to a DXF color number.
					if (color != null) dxfPoint.setColorNumber(DXFColor.getColorNumberRgb(color.getRGB())); 
					
					// 点の名前の設定
					if (name != null) {
						// Each point gets its own label, so a named placemark with three points
						// gets three labels. A null name skips labels, while an empty name still
						// adds one on layer "0".
						dxf.addText(name, "STANDARD",
								point3d.x, point3d.y, point3d.z+DXF_TEXT_OFFSET_Z, DXF_TEXT_HEIGHT, 1.0d, 0.0d, false,
								layerName, 256);
					}
				}
			}
			
			// (2) 配置マーク要素から折れ線要素の変換
			KMLLineString[] lineString = placemark[ii].getLineString();
			if (lineString != null) {
				for (int jj = 0; jj < lineString.length; ++jj) {
					
					// 折れ線の生成(標高未定義の場合は既定の標高)
					Polyline3d polyline3d = lineString[jj].createPolyline3d();
					// The default elevation is applied to the polyline returned by
					// createPolyline3d before that polyline goes into the DXF.
					if (polyline3d.isUndefElevation()) polyline3d.setZ(default_z);

					// 折れ線をDXFに追加
					DXFPolyline dxfPolyline = dxf.addPolyline(polyline3d, layerName, 256);
					
					// 色の設定
					Color color = lineString[jj].getColor();
					if (color != null) dxfPolyline.setColorNumber(DXFColor.getColorNumberRgb(color.getRGB())); 
					
					// 名前の設定
					if (name != null) {
						// Polyline labels sit at the first vertex, lifted by DXF_TEXT_OFFSET_Z.
						Point3d point3d = polyline3d.getFirstPoint();
						dxf.addText(name, "STANDARD", point3d.x, point3d.y, point3d.z+DXF_TEXT_OFFSET_Z, DXF_TEXT_HEIGHT, 1.0d, 0.0d, false,
								layerName, 256);
					}
				}
			}
			
			// (3) 配置マーク要素からポリゴン要素の変換
			KMLPolygon[] polygon = placemark[ii].getPolygon();
			if (polygon != null) {
				for (int jj = 0; jj < polygon.length; ++jj) {
					
					// 折れ線の生成(標高未定義の場合は既定の標高)
					Polyline3d polyline3d = polygon[jj].createPolyline3d();
					// Polygons get the same elevation fill as polylines but no color setting,
					// since KMLPolygon carries no color.
					if (polyline3d.isUndefElevation()) polyline3d.setZ(default_z);

					// ポリゴンの追加
					dxf.addPolygon(polyline3d, layerName);
					
					// 名前の設定
					if (name != null) {
						// As with polylines, the label is anchored at the outline's first vertex.
						Point3d point3d = polyline3d.getFirstPoint();
						dxf.addText(name, "STANDARD", point3d.x, point3d.y, point3d.z+DXF_TEXT_OFFSET_Z, DXF_TEXT_HEIGHT, 1.0d, 0.0d, false,
								layerName, 256);
					}
				}
			}
		}
		
	}

	
}
