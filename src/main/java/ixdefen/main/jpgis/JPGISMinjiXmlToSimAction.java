/*
 * Converts each map XML file from a chosen path into a SIMA .sim file in an output folder.
 * processDialog checks the license and shows the options dialog; process00 then runs the chain
 * process01 to process04 for each XML file. Each file is read twice: as JPGIS data, which supplies
 * the parcel curves, and as a DOM, which supplies the reference and boundary points. process10
 * turns those points into numbered SIM points and registers them in a PointChecker. process20 and
 * process21 then resolve each parcel curve's vertices back to those point numbers to build SIM
 * fields. The dialog field and hasLicense are shared by every step, so processDialog must run
 * before process00.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.HashMap;

import ixdefen.check.PointChecker;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMPointUtil;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;

/**
 * [SIMA共通フォーマット]ハンドラ。
 */
public class JPGISMinjiXmlToSimAction extends WelraTroAction {
	/**
	 * このクラスのシリアルバージョンIDです。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "法務局の地図XMLからSIMA共通フォーマット";

	/**
	 * 小数点の桁数
	 */
	private static final int DECIMAL_PLACE = 3;

	/**
	 * SIMの点・画地に渡す行番号
	 */
	private static final int SIM_LINE_NUMBER = 0;

	/**
	 * Built on the first processDialog call and reused afterwards; the steps from process02 on
	 * read their options from it, so it is null until processDialog has run.
	 */
	private JPGISMinjiXmlToSimDialog jpgisMinjiXmlToSimDialog;

	/**
	 * [SIMA共通フォーマット]ハンドラ。
	 * @param hasLicense2 ライセンスの有無。true=ライセンスが設定されています。
	 * @param appMediator2 GUIとの仲介役。
	 */
	public JPGISMinjiXmlToSimAction(boolean hasLicense2, AppMediator appMediator2) {
		super(MENU_NAME, hasLicense2, appMediator2);
	}

	/**
	 * ライセンスを確認します。
	 */
	private void processCheckLicense() {
		// Each check below can only set hasLicense to true and never clears it, so a true value
		// set earlier is kept whatever these options return.
		if (OptOpt.option_survey_5gru_20230216()) {
			hasLicense = true;
		}
		if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
			hasLicense = true;
		}
		if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
			hasLicense = true;
		}
		if (OptOpt.option_hamada_chosashi_com_20230308()) {
			hasLicense = true;
		}
		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
			hasLicense = true;
		}
		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ライセンスを確認し、ダイアログを表示します。
	 * @return true=処理に進む。false=処理を中止する。
	 */
	@Override
	public boolean processDialog() {
		super.measureInitialize();

		processCheckLicense();

		// Without a license the user must confirm saving slightly moved coordinates; declining
		// cancels the whole action.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、座標を少し変えて保存します") == false) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centers the dialog over the main frame; later calls
		// only re-initialize it, so it keeps its size and position.
		if (jpgisMinjiXmlToSimDialog == null) {
			jpgisMinjiXmlToSimDialog = new JPGISMinjiXmlToSimDialog(MENU_NAME, appMediator);

			jpgisMinjiXmlToSimDialog.initialize();

			jpgisMinjiXmlToSimDialog.pack();
			jpgisMinjiXmlToSimDialog.setLocationToCenter(landFrame);
		} else {
			jpgisMinjiXmlToSimDialog.initialize();
		}

		jpgisMinjiXmlToSimDialog.setVisible(true);

		// Closing the dialog any way other than OK stops the action before any file is touched.
		if (jpgisMinjiXmlToSimDialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * 処理を実行します。
	 * @param checkInfo 情報の記録先。
	 * @param checkInfo2 使用しません。
	 * @param tenbo 範囲。処理中に範囲を拡大します。
	 * @return 常にtrue。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d tenbo) {
		// The result of the work is only reported, so this always returns true.
		process01(checkInfo, checkInfo2, tenbo);

		return true;
	}

	/**
	 * @param checkInfo 情報の記録先。
	 * @param checkInfo221 使用しません。
	 * @param tenbo 範囲。処理中に範囲を拡大します。
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo221, Rect3d tenbo) {
		// Repeats the license warning in the report on every run, because process04 will move the
		// coordinates before writing.
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, MENU_NAME + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfo221, tenbo);
	}

	/**
	 * ダイアログの設定を報告し、変換を始めます。
	 * @param checkInfo 情報の記録先。
	 * @param checkInfo2 使用しません。
	 * @param tenbo 範囲。処理中に範囲を拡大します。
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d tenbo) {
		// Each option is written to the report first, so the log shows which settings produced the
		// output.
		boolean isTransformReferencePoint = jpgisMinjiXmlToSimDialog.isTransformReferencePoint();
		landReport.report(Reportable.REPORT, "地図XMLの「基準点」をSIMAの「座標データ」にする = " + isTransformReferencePoint);

		boolean isTransformBoundary = jpgisMinjiXmlToSimDialog.isTransformBoundaryPoint();
		landReport.report(Reportable.REPORT, "地図XMLの「筆界点」をSIMAの「座標データ」に、「筆」を「画地」にする = " + isTransformBoundary);

		boolean removeFeature01 = jpgisMinjiXmlToSimDialog.isRemveFeature01();
		landReport.report(Reportable.REPORT, "地物の属性「地番」が「地区外」で始まる場合、変換しない = " + removeFeature01);

		boolean removeFeature02 = jpgisMinjiXmlToSimDialog.isRemveFeature02();
		landReport.report(Reportable.REPORT, "地物の属性「地番」が「別図」で始まる場合、変換しない = " + removeFeature02);

		process03(checkInfo, tenbo);
	}

	private void process03(CheckInfo checkInfo, Rect3d tenbo) {
		// Every SIM point is created with an elevation of -999, so the Z range of the view area is
		// pinned to that same value.
		tenbo.minZ = -999;
		tenbo.maxZ = -999;
		LandReport landReport221 = appMediator.getLandReport();

		String openXml = jpgisMinjiXmlToSimDialog.getOpenXml();
		File file = new File(openXml);
		// A null result means there is nothing to convert, and the method returns without a
		// message of its own.
		File[] files = XMLUtil.listXmlFiles(file, landReport221);
		if (files == null) {
			return;
		}

		File fileout;
		String saveSim = jpgisMinjiXmlToSimDialog.getSaveSim();
		{
			fileout = new File(saveSim);
			// The output folder is never created here; if it is missing, no input file is
			// processed at all.
			if (fileout.exists() == false) {
				landReport221.report(Reportable.WARNING, fileout.getAbsolutePath() + " 出力フォルダがありません");
				return;
			}
		}

		for (int i = 0; i < files.length; i++) {
			// Progress text, for example "2 / 5 a.xml" for the second of five files.
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();

			process04(files[i], fileout, checkInfo, tenbo);

			appMediator.showReportLastRow();
		} // end_for

	}

	private void process04(File file, File fileoutFolder, CheckInfo checkInfo, Rect3d tenbo) {
		// A null result means the file could not be read as JPGIS data; it is skipped, and the
		// loop in process03 moves on to the next file.
		JPGISData jpgisData = JPGISReadAction.process4(file, null, null, false, 0, new String[] { "標高値", "alti" }, false, false, false, appMediator);
		if (jpgisData == null) {
			return;
		}

		boolean removeFeature01 = jpgisMinjiXmlToSimDialog.isRemveFeature01();
		boolean removeFeature02 = jpgisMinjiXmlToSimDialog.isRemveFeature02();
		// Features are filtered out before points and fields are built; if the filter leaves no
		// feature, the file is skipped and no .sim file is written.
		if (removeFeature01) {
			int count = jpgisData.removeJpgisFeature("地番", "地区外");
			landReport.report(Reportable.REPORT, "地物の属性「地番」が「地区外」で始まる場合、変換しない。変換しない地物の数 = " + Fmt.insertComma(count));
			appMediator.showReportLastRow();

			if (jpgisData.getFeatureSize() == 0) {
				landReport.report(Reportable.ATTENTION, file.getAbsolutePath() + " 地物の属性「地番」が「地区外」で始まる地物しかありません");
				return;
			}
		}

		if (removeFeature02) {
			int count = jpgisData.removeJpgisFeature("地番", "別図");
			landReport.report(Reportable.REPORT, "地物の属性「地番」が「別図」で始まる場合、変換しない。変換しない地物の数 = " + Fmt.insertComma(count));
			appMediator.showReportLastRow();

			if (jpgisData.getFeatureSize() == 0) {
				landReport.report(Reportable.ATTENTION, file.getAbsolutePath() + " 地物の属性「地番」が「別図」で始まる地物しかありません");
				return;
			}
		}

		// The same file is parsed again as a DOM, because process10 takes its points from the XML
		// elements rather than from the JPGIS data.
		Document document = XMLUtil.readXmlFile(file, landReport);
		if (document == null) {
			Chk.wrt("JPGISMinjiXmlToSimAction::process04 " + "fail read " + file.getAbsolutePath());
			return;
		}

		String bodyName = StringUtil.getBodyName(file.getName());
		// One output file per input, named from the input file's body name with .sim added, in the
		// output folder; an existing file of that name is passed to the writer.
		File fileout = new File(fileoutFolder, bodyName + ".sim");
		SIMData simData = new SIMData(fileout.getAbsolutePath(), fileout.getName());
		process05(file, jpgisData, document, simData, checkInfo, tenbo);

		SIMPoint[] simPoint = simData.getSimPointArray();
		SIMField[] field = simData.getFieldArray();
		// When no points were added, nothing is written and no save is reported.
		if (simPoint != null) {
			// The coordinates are shifted before writing, so the unlicensed output never carries
			// the exact positions.
			if (hasLicense == false) {
				// ライセンスがないときは座標を少し変更します
				SIMPointUtil.moveForNoLicense(simPoint);
			}

			SIMWriter simWriter = new SIMWriter();
			// flush is true only when there is no license; it is passed to the writer as its last
			// argument.
			boolean flush = true;
			if (hasLicense) {
				flush = false;
			}
			boolean result = simWriter.writeSimFile(fileout.getAbsolutePath(), simData, landReport, flush);
			// Example message: "座標データの数=120 画地の数=15" for 120 points and 15 fields.
			if (result) {
				String success = "座標データの数=" + simPoint.length;
				if (field != null) {
					success += " 画地の数=" + field.length;
				}

				landReport.reportSave(fileout, success);
			}
		}
	}

	private void process05(File file, JPGISData jpgisData, Document document, SIMData simData, CheckInfo checkInfo, Rect3d tenbo) {
		// A null checker means no points were found; fields are then skipped as well, since their
		// vertices could not be resolved to point numbers.
		PointChecker pointChecker = process10(file, jpgisData, document, simData, tenbo);
		if (pointChecker == null) {
			return;
		}

		if (jpgisMinjiXmlToSimDialog.isTransformBoundaryPoint()) {
			process20(file, jpgisData, pointChecker, simData, checkInfo);
		}
	} // end_process05

	/**
	 * 地図XMLの基準点と筆界点をSIMの座標データにします。
	 * @param document 地図XML
	 * @param tenbo 範囲。処理中に範囲を拡大します。
	 * @return 座標データを登録したPointChecker。点がないときはnull。
	 */
	private PointChecker process10(File file, JPGISData jpgisData, Document document, SIMData simData, Rect3d tenbo) {
		// jikenhan becomes the bounding box of every collected point, and size counts them; the
		// checker is sized from this box.
		Rect2d jikenhan = new Rect2d();
		int size = 0;

		// <jpgis:datum> <jpgis:DatumRefNode gml:id="L0">
		// <jpgis:coordinateType>2.0</jpgis:coordinateType> ポイント一覧型（簡易３）
		// <jpgis:AnyContent>
		// <jpgis:DatumRefPoint>
		// <jpgis:location>
		// <gml:Point srsName="6689">
		// <gml:pos>4.44239068162066E+004 1.29329858959318E+005 126.182</gml:pos>
		// </gml:Point>
		// </jpgis:location>
		// <jpgis:pointNo>L0</jpgis:pointNo> 点番号
		// <jpgis:rank>4</jpgis:rank> 点種
		// <jpgis:displayPosition>01.9</jpgis:displayPosition> 代表点

		HashMap<String, org.w3c.dom.Element> hashMap = XMLUtil.createHashMapAttributeElement0(document.getDocumentElement(), "id");
		// A null map is only logged; processing goes on, and the map is handed as-is to the point
		// readers.
		if (hashMap == null) {
			Chk.wrt("JPGISMinjiXmlToSimAction::process10 null hashMap");
		}

		Point2s[] point2sReference = null;
		if (jpgisMinjiXmlToSimDialog.isTransformReferencePoint()) {
			point2sReference = JPGISMinjiXmlUtil.getReferencePoint(document, hashMap, this);

			if (point2sReference != null) {
				for (int i = 0; i < point2sReference.length; i++) {
					jikenhan.expand(point2sReference[i].x, point2sReference[i].y); // 領域を拡大
					size++;
				}

				landReport.report(Reportable.REPORT, file.getName() + " 基準点の数　=　" + Fmt.insertComma(point2sReference.length));
			}
		}

		Point2s[] point2sBoundary = null;
		if (jpgisMinjiXmlToSimDialog.isTransformBoundaryPoint()) {
			point2sBoundary = JPGISMinjiXmlUtil.getBoundaryPoint(document, hashMap, this);

			if (point2sBoundary != null) {
				for (int i = 0; i < point2sBoundary.length; i++) {
					jikenhan.expand(point2sBoundary[i].x, point2sBoundary[i].y); // 領域を拡大
					size++;
				}

				landReport.report(Reportable.REPORT, file.getName() + " 筆界点の数 = " + Fmt.insertComma(point2sBoundary.length));
			}
		}

		// Zero means both point options were off or no points were found; the view area is left
		// unchanged.
		if (size == 0) {
			return null;
		}

		tenbo.expand(jikenhan); // 領域を拡大
		// Point numbers run on across both lists, starting at 1: with 3 reference points and 5
		// boundary points, the reference points get 1 to 3 and the boundary points 4 to 8.
		int renzoku3 = 0;
		PointChecker pointChecker = new PointChecker(jikenhan, renzoku3);

		if (point2sReference != null) {
			Chk.wrt("JPGISMinjiXmlToSimAction::process10 " + "kijunten start " + "point2sReference.length = " + Fmt.insertComma(point2sReference.length));

			for (int jj = 0; jj < point2sReference.length; jj++) {
				renzoku3++;
				double x = point2sReference[jj].x;
				double y = point2sReference[jj].y;
				// The point's source object is cast to String and used as the SIM point name.
				String desc = (String) point2sReference[jj].getSource();
				SIMPoint simPoint = new SIMPoint(renzoku3, desc, Fmt.fmt(x, DECIMAL_PLACE), Fmt.fmt(y, DECIMAL_PLACE), null, x, y, -999, simData,
						SIM_LINE_NUMBER);
				simData.addPoint(simPoint);
				// The SIMPoint is stored as the checker entry's source, so process21 can look up a
				// vertex by its coordinates and read back this point number.
				pointChecker.addPoint(x, y, -999, simPoint, true);
			}
			Chk.wrt("JPGISMinjiXmlToSimAction::process10 kijunten end");
		}

		if (point2sBoundary != null) {
			Chk.wrt("JPGISMinjiXmlToSimAction::process10 " + "hitsukaiten start " + "point2sBoundary.length = " + Fmt.insertComma(point2sBoundary.length));

			for (int ii = 0; ii < point2sBoundary.length; ii++) {
				renzoku3++;
				double x = point2sBoundary[ii].x;
				double y = point2sBoundary[ii].y;
				String desc = (String) point2sBoundary[ii].getSource();
				SIMPoint simPoint = new SIMPoint(renzoku3, desc, Fmt.fmt(x, DECIMAL_PLACE), Fmt.fmt(y, DECIMAL_PLACE), null, x, y, -999, simData,
						SIM_LINE_NUMBER);
				simData.addPoint(simPoint);
				pointChecker.addPoint(x, y, -999, simPoint, true);
			}
			Chk.wrt("JPGISMinjiXmlToSimAction::process10 " + "hitsukaiten end");

			// Both exits return the same checker, whether or not boundary points were present.
			return pointChecker;
		}

		return pointChecker;
	}

	private int process20(File file, JPGISData jpgisData, PointChecker pointChecker, SIMData simData, CheckInfo checkInfo) {
		int renzoku = 0;
		Chk.wrt("JPGISMinjiXmlToSimAction::process20 " + "start");

		// Only features named 筆 that getFeatureArrayAlive returns are converted; a null array ends
		// the step with nothing added.
		JPGISFeature[] jpgisFeatures = jpgisData.getFeatureArrayAlive("筆");
		if (jpgisFeatures == null) {
			// 「筆」がありません
			landReport.report(Reportable.REPORT, jpgisData.getFileName() + "には「筆」がありません");
			return 0;
		}

		landReport.report(Reportable.REPORT, file.getName() + " 筆の数 = " + Fmt.insertComma(jpgisFeatures.length));

		// These measure fields feed the progress display while the parcels are processed.
		measureCountAll = jpgisFeatures.length;

		for (int i = 0; i < jpgisFeatures.length; i++) {
			measureCountCurrent = i;
			measureString1 = "地図XMLの画地 " + Fmt.insertComma(i) + " / " + Fmt.insertComma(jpgisFeatures.length);
			// The field number is the 1-based feature index, so every curve of one feature gets
			// the same number; the return value is the total count of fields created.
			int renzoku2 = process21(file, jpgisFeatures[i], pointChecker, i + 1, simData, checkInfo);
			renzoku += renzoku2;
		}

		Chk.wrt("JPGISMinjiXmlToSimAction::process20 end");

		return renzoku;
	}

	private int process21(File file, JPGISFeature feature, PointChecker pointChecker, int gabi, SIMData simData, CheckInfo checkInfo) {
		JPGISAttribute[] jpgisAttributes = feature.getAttribute();
		if (jpgisAttributes == null) {
			// 属性がありません
			return 0;
		}

		// 属性「地番」を画地の名前にします
		String placeName = null;
		// The first 地番 attribute names the field; if there is none, placeName stays null and is
		// still passed to SIMField.
		for (int ii = 0; ii < jpgisAttributes.length; ii++) {
			if (jpgisAttributes[ii].getLocalName().compareTo("地番") == 0) {
				placeName = jpgisAttributes[ii].getTextString();
				break;
			}
		}

		JPGISGeom[] jpgisGeom = feature.getJpgisGeoms();
		if (jpgisGeom == null) {
			// 図形がありません
			landReport.report(Reportable.REPORT, file.getName() + "の筆の地番「" + placeName + "」には図形がありません");
			return 0;
		}

		int renzoku2 = 0;
		for (int ii = 0; ii < jpgisGeom.length; ii++) {
			// Geometries that are not curves are ignored and produce no field.
			if (jpgisGeom[ii] instanceof JPGISCurve) {
				JPGISCurve jpgisCurve = (JPGISCurve) (jpgisGeom[ii]);
				boolean close = jpgisCurve.isClosed();
				Polyline3d polyline3d = jpgisCurve.createPolyline3d();
				// A curve needs at least two vertices to form a field; shorter ones are only
				// logged.
				if (polyline3d.size() >= 2) {
					int renzoku2a = polyline3d.size();
					double[] x = polyline3d.getX();
					double[] y = polyline3d.getY();
					double[] z = polyline3d.getZ();

					int[] kakakoTochi;
					// On a closed curve the last vertex repeats the first, so it is left out: a
					// closed ring of 5 vertices gives 4 point numbers.
					if (close) {
						kakakoTochi = new int[renzoku2a - 1]; // 閉じた画地
					} else {
						kakakoTochi = new int[renzoku2a]; // 開いている画地
					}
					for (int jj = 0; jj < renzoku2a; jj++) {
						// Vertices are matched to the points registered in process10; a vertex
						// with no match is logged and its slot keeps the default 0.
						Point3s resultPoint = pointChecker.searchPoint(x[jj], y[jj], z[jj]);

						if (resultPoint == null) {
							// ポイントが見つかりませんでした
							ErrorLog.println("JPGISMinjiXmlToSimAction::process21 null point3s " + "ii=" + ii + " jj=" + jj);
						} else {
							SIMPoint simPoint = (SIMPoint) resultPoint.getSource();
							// On a closed curve this skips the last vertex, whose index equals the
							// array length.
							if (jj < kakakoTochi.length) {
								// jjが画地のサイズを超えているときは記録しない。
								// 閉じた線の終点は始点と同じなので、添字の数＜点の数です。
								kakakoTochi[jj] = simPoint.getPointNumber();
							}
						} // end_if
					}

					// The field keeps the polyline itself as well as the resolved point numbers.
					SIMField simField = new SIMField(gabi, placeName, close, kakakoTochi, polyline3d, simData, SIM_LINE_NUMBER);
					simData.addField(simField);
					renzoku2++;

				} else {
					// 点が足りないので画地が作れません
					Chk.wrt("JPGISMinjiXmlToSimAction::process21 " + "polyline3d.size()=" + polyline3d.size() + " placeName=[" + placeName + "]");
				} // end_if
			} // end_if
		} // end_for

		// A feature with two or more curves is recorded in checkInfo, one entry per curve numbered
		// 1 to renzoku1, so the user can inspect parcels drawn with several lines.
		if (jpgisGeom.length >= 2) {
			Chk.wrt("JPGISMinjiXmlToSimAction::process21 " + "placeName　=　[" + placeName + "] " + "jpgisGeom.length　=　" + jpgisGeom.length);

			int renzoku1 = 0;
			for (int ii = 0; ii < jpgisGeom.length; ii++) {
				if (jpgisGeom[ii] instanceof JPGISCurve) {
					renzoku1++;
				}
			}

			if (renzoku1 >= 2) {
				int index = 0;
				for (int ii = 0; ii < jpgisGeom.length; ii++) {
					if (jpgisGeom[ii] instanceof JPGISCurve) {
						JPGISCurve jpgisCurve = (JPGISCurve) (jpgisGeom[ii]);
						Polyline3d polyline3d = jpgisCurve.createPolyline3d();
						Point3d first = polyline3d.getFirstPoint();

						index++;
						checkInfo.addInfo(index, file.getName() + " ひとつの「筆」に" + renzoku1 + "個の線 地番=「" + placeName + "」 " + index + "/" + renzoku1,
								polyline3d, first, polyline3d);
					}
				}
			}
		}
		// Only the fields actually created are counted; skipped curves add nothing.
		return renzoku2;
	}
} // end_class
