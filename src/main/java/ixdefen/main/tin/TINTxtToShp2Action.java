/*
 * Reads every .txt TIN file in a chosen folder, classifies each triangle by its maximum slope
 * angle, and builds outline polylines around the triangles whose slope falls in each selected band
 * (25, 30, 35 or 40 degrees up to 90). processDialog checks the input and per-file SHP folders and
 * must run first, because every later step reads its settings from the shared tinTxtToShp2Dialog.
 * The asynchronous process00 then loops over the files: process10/process11 read one file's
 * triangles, list degenerate or reversed triangles, feed each in-band triangle into one NetWork
 * per selected band, and save per-file SHP/DXF output. Each file's outlines are also collected in
 * a shared DataSet array, which process20 merges into combined outlines and writes as one set of
 * SHP/DXF files. When the dialog sets an elevation-difference threshold, the writers drop polygons
 * whose elevation difference is below it.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)から傾斜別輪郭線作成を保存 <br>
 */
public class TINTxtToShp2Action extends WelraTroAction {
	/** */
	private static final long serialVersionUID = 1L;
	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "TIN(.txt)から傾斜別輪郭線作成";

	/**
	 * Lower bounds of the slope bands; ANGLE_DEGREE_90 is the upper bound of every band in
	 * createDataSet, so the bands nest rather than partition: a 37 degree triangle lands in both
	 * the 25 and 30 bands.
	 */
	private static final double ANGLE_DEGREE_25 = 25.0;
	private static final double ANGLE_DEGREE_30 = 30.0;
	private static final double ANGLE_DEGREE_35 = 35.0;
	private static final double ANGLE_DEGREE_40 = 40.0;
	private static final double ANGLE_DEGREE_90 = 90.0;

	/**
	 * Single character attribute written to each SHP record; FIELD_VALUE_SLOPE is indexed by band
	 * index, in the same order as the array built by createDataSet.
	 */
	private static final String FIELD_NAME_SLOPE_TYPE = "傾斜の範囲";
	private static final String[] FIELD_VALUE_SLOPE = { "25度以上",
			"30度以上", "35度以上", "40度以上", };

	/**
	 * DXF layer names, indexed by band index exactly like FIELD_VALUE_SLOPE and the RGB tables
	 * below.
	 */
	private static final String[] DXF_LAYER_NAME = { "25度以上", "30度以上",
			"35度以上", "40度以上", };

	/**
	 * RGB triples that saveDxfFile1 converts to DXF color numbers, one for each band layer in
	 * DXF_LAYER_NAME order.
	 */
	private static final int[] RGB_25_30 = { 139, 117, 188};
	private static final int[] RGB_30_35 = { 170, 255, 170};
	private static final int[] RGB_35_40 = { 255, 213, 83};
	private static final int[] RGB_40_90 = { 242, 166, 115};

	/**
	 * TIN(.txt)から傾斜別輪郭線作成の指定ダイアログ
	 */
	private TINTxtToShp2Dialog tinTxtToShp2Dialog;

	/**
	 * コンストラクター
	 * 
	 * @param hasLicense
	 * @param appMediator
	 */
	public TINTxtToShp2Action(boolean hasLicense, AppMediator appMediator) {
		// MENU_NAME is passed up as the menu label and reused as the dialog title and warning
		// title.
		super(MENU_NAME, appMediator);

		// Starting license state; processDialog may later set it to true but never back to false.
		super.hasLicense = hasLicense;
	}

	/**
	 * 対話処理
	 */
	@Override
	public boolean processDialog() {
		// ライセンスチェック
		if (!hasLicense) {
			// Only checked while unlicensed: the app license and then two option flags can each
			// grant it; otherwise a warning is shown and hasLicense stays false, which makes
			// AppOpt.hide mask list entries and the writers receive bHide = true.
			if (AppOpt.isLicenseOK()) {
				hasLicense = true;
			} else if (OptOpt.option_fukken_co_jp_20150910()) {
				hasLicense = true;
			} else if (OptOpt.option_fukken_co_jp_20161212()) {
				hasLicense = true;
			} else {
				// 一部のデータしか保存しません
				appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls reuse it and only call
		// initialize again before showing it.
		if (tinTxtToShp2Dialog == null) {
			tinTxtToShp2Dialog = new TINTxtToShp2Dialog(MENU_NAME, appMediator);
			tinTxtToShp2Dialog.initialize();
			tinTxtToShp2Dialog.pack();
			tinTxtToShp2Dialog.setLocationToCenter(landFrame);
		} else {
			tinTxtToShp2Dialog.initialize();
		}
		// The OK/cancel result and every path are read right after this call, so the user has
		// finished editing by then.
		tinTxtToShp2Dialog.setVisible(true);

		// Cancelのとき
		if (!tinTxtToShp2Dialog.isOK()) {
			return false;
		}

		String openTxt = tinTxtToShp2Dialog.getOpenTxt();

		// A null or empty input path stops here, before the asynchronous steps that would
		// otherwise build a File from it.
		if (openTxt == null || openTxt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		// 入力フォルダ
		File openDir = new File(openTxt);

		if (!openDir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}

		if (!openDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return false;
		}

		// listFiles returns null on an I/O error, so both null and an empty folder are rejected;
		// any file counts here, while non-.txt files are filtered later in process01.
		File[] fileArr = openDir.listFiles();
		if (fileArr == null || fileArr.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return false;
		}

		// 保存フォルダ
		String saveShp0 = tinTxtToShp2Dialog.getSaveShp0();
		// The per-file SHP folder is optional: blank means no per-file SHP output, so it is only
		// checked for existence and type when given.
		if (saveShp0 != null && saveShp0.length() > 0) {
			File saveDir = new File(saveShp0);
			if (!saveDir.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveShp0 + "]がありません");
				return false;
			}
			if (!saveDir.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveShp0 + "]はフォルダではありません");
				return false;
			}
		}

		return true;
	}

	/**
	 * 非同期処理(1)
	 */
	@Override
	public boolean process00(CheckInfo mainInfo, CheckInfo extraInfo,
			Rect3d tinRect3d) {
		// Always reports success; failures inside process01 only skip files or produce no output.
		process01(mainInfo, extraInfo, tinRect3d);

		return true;
	}

	/**
	 * 非同期処理(2)
	 * 
	 * @param mainInfo
	 *            リスト出力用
	 * @param extraInfo
	 *            リスト出力用
	 * @param tinRect3d
	 */
	private void process01(CheckInfo mainInfo, CheckInfo extraInfo,
			Rect3d tinRect3d) {
		// モデルをファイルから読み込み
		String openTxt = tinTxtToShp2Dialog.getOpenTxt();

		// 入力ファイル配列
		File[] fileArr_Txt = TXTFileUtil
				.listupTxtFiles(new File(openTxt), landReport);
		// No .txt files means no per-file work and no combined output either, since process20 is
		// never reached.
		if (fileArr_Txt == null || fileArr_Txt.length == 0) {
			return;
		}

		String saveShp0 = tinTxtToShp2Dialog.getSaveShp0();
		String saveShp1 = tinTxtToShp2Dialog.getSaveShp1();
		String saveDxf0 = tinTxtToShp2Dialog.getSaveDxf0();
		String saveDxf1 = tinTxtToShp2Dialog.getSaveDxf1();

		// A blank dialog path becomes null, and a null folder switches off that output in
		// process11 or process20.
		File saveDir_Shp0 = (saveShp0 != null && saveShp0.length() > 0 ? new File(
				saveShp0) : null);
		File saveDir_Shp1 = (saveShp1 != null && saveShp1.length() > 0 ? new File(
				saveShp1) : null);

		File saveDir_Dxf0 = (saveDxf0 != null && saveDxf0.length() > 0 ? new File(
				saveDxf0) : null);
		File saveDir_Dxf1 = (saveDxf1 != null && saveDxf1.length() > 0 ? new File(
				saveDxf1) : null);

		// Created once before the loop so that its per-band lists collect the outlines of every
		// file for process20.
		DataSet[] dataArr_All = createDataSet();

		String fileName;
		for (int ii = 0; ii < fileArr_Txt.length; ii++) {
			// Progress text, e.g. the 2nd of 5 files named a.txt gives "2 / 5 a.txt".
			measureString0 = (ii + 1) + " / " + fileArr_Txt.length + " "
					+ fileArr_Txt[ii].getName();

			fileName = fileArr_Txt[ii].getName();
			// Skips any listed file that does not have the txt extension, keeping the loop to TIN
			// text files.
			if (!StringUtil.isSameExtension(fileName, "txt")) {
				continue;
			}

			process10(fileArr_Txt[ii], saveDir_Shp0, saveDir_Dxf0, dataArr_All,
					mainInfo, extraInfo, tinRect3d);

			appMediator.showReportLastRow();

			// Cancellation is checked only between files; files done before the break still feed
			// process20, which runs after the loop either way.
			if (measureCanceled) {
				break;
			}
			appMediator.showReportLastRow();

		}

		// SHP,DXF保存
		if (saveDir_Shp1 != null || saveDir_Dxf1 != null) {
			// Combined output runs only when at least one combined SHP or DXF folder was given.
			process20(dataArr_All, saveDir_Shp1, saveDir_Dxf1, extraInfo);
		}

	}

	/**
	 * TIN(.txt)から傾斜別輪郭線作成
	 * 
	 * @param txtFile
	 * @param saveDir_Shp0
	 * @param saveDir_Dxf0
	 * @param dataArr_All
	 * @param mainInfo
	 * @param extraInfo
	 * @param tinRect3d
	 */
	private void process10(File txtFile, File saveDir_Shp0, File saveDir_Dxf0,
			DataSet[] dataArr_All, CheckInfo mainInfo, CheckInfo extraInfo,
			Rect3d tinRect3d) {
		// TIN(.txt)から三角ポリゴンを読み込む
		TriPointTile triPointTile = readTinTxt(txtFile);
		// readTinTxt returns null both when reading fails and when the file holds no triangles, so
		// such a file is skipped with only a Chk trace.
		if (triPointTile == null) {
			Chk.wrt("TINTxtToShp2Action::process10 null triPointTile");
			return;
		}

		int size = triPointTile.size();
		if (size == 0) {
			Chk.wrt("TINTxtToShp2Action::process10 zero triPointTile.size()");
			return;
		}

		landReport.report(Reportable.REPORT, txtFile.getName() + " 三角ポリゴン数="
				+ Fmt.insertComma(size));
		appMediator.showReportLastRow();

		// tinRect3d is owned by the caller and grows to cover the extent of every file read so
		// far.
		tinRect3d.expand(triPointTile.getRect3d());

		process11(txtFile, triPointTile, saveDir_Shp0, saveDir_Dxf0,
				dataArr_All, mainInfo);
	}

	/**
	 * TIN(.txt)から傾斜別輪郭線作成
	 * 
	 * @param txtFile
	 * @param tirPointTile
	 * @param saveDir_Shp0
	 * @param saveDir_Dxf0
	 * @param dataArr_Tmp
	 * @param mainInfo
	 */
	private void process11(File txtFile, TriPointTile tirPointTile,
			File saveDir_Shp0, File saveDir_Dxf0, DataSet[] dataArr_Tmp,
			CheckInfo mainInfo) {

		// 三角ポリゴンのリスト
		ArrayList triPointArrayList = tirPointTile.getTriPointList();

		// An empty triangle list produces a warning and no per-file output for this file.
		int triPointCount = triPointArrayList.size();
		if (triPointCount == 0) {
			landReport.report(Reportable.WARNING, txtFile.getAbsolutePath()
					+ " ポリゴンデータがありません");
			return;
		}

		// ３点が同一座標の三角ポリゴンリスト
		CheckInfo samePointInfo3 = new CheckInfo(10);

		// ２点が同一座標の三角ポリゴンリスト
		CheckInfo samePointInfo2 = new CheckInfo(10);

		// 予備のリスト
		CheckInfo spareInfo = new CheckInfo(10);

		// 反転している三角ポリゴンリスト
		CheckInfo reversedInfo = new CheckInfo(10);

		Rect2d wholeRect2d = (Rect2d) tirPointTile.getWholeRect2d().clone();

		Chk.wrt("TINTxtToShp2Action::process11 size=" + triPointCount);
		// One NetWork per band, sized for three vertices per triangle and sharing one clone of the
		// tile's whole extent; unselected bands get null, and every later loop skips them by that
		// null.
		NetWork[] networkArr_Tmp = new NetWork[dataArr_Tmp.length];
		for (int i = 0; i < networkArr_Tmp.length; i++) {
			if (dataArr_Tmp[i].selected) {
				networkArr_Tmp[i] = new NetWork(wholeRect2d,
						triPointCount * 3);
			} else {
				// 使用しないもの
				networkArr_Tmp[i] = null;
			}
		}

		// SHP,DXF保存のための集計
		DataSet[] dataArr_Save = createDataSet();

		// 輪郭線を作成
		Object[] triPointArr = triPointArrayList.toArray();
		for (int i2 = 0; i2 < triPointCount; i2++) {

			TriPoint triPointTmp = (TriPoint) triPointArr[i2];

			// ポリゴンのタイプ
			int typeSlope = triPointTmp.getTypeSlope();

			Point3d point3D = null;
			Polyline3d polyline3d = null;
			boolean bHide = false;

			// Cases 37 and 36 are the degenerate triangles named in the comments (three or two
			// coincident vertices); they are only listed and never reach a NetWork, while every
			// other type goes to default.
			switch (typeSlope) {
			// ポリゴンの頂点がすべて一致しているもの
			case 37:
				// AppOpt.hide, given the entry's 0-based position and hasLicense, decides whether
				// Fmt.getCoord masks the coordinates and whether the polyline and point are left
				// out of the list.
				bHide = AppOpt.hide(samePointInfo3.size(), hasLicense);
				point3D = triPointTmp.getReferPoint();
				polyline3d = new Polyline3d(3);
				polyline3d.add(triPointTmp.apex0.x, triPointTmp.apex0.y,
						triPointTmp.apex0.z);
				polyline3d.add(triPointTmp.apex1.x, triPointTmp.apex1.y,
						triPointTmp.apex1.z);
				polyline3d.add(triPointTmp.apex2.x, triPointTmp.apex2.y,
						triPointTmp.apex2.z);

				// Entries are numbered from 1 because size() is read before this entry is added.
				samePointInfo3.addInfo(samePointInfo3.size() + 1,
						txtFile.getAbsolutePath() + " ３点が同一座標の三角ポリゴン "
								+ Fmt.getCoord(triPointTmp.apex0, bHide) + " "
								+ Fmt.getCoord(triPointTmp.apex1, bHide) + " "
								+ Fmt.getCoord(triPointTmp.apex2, bHide),
						(bHide ? null : polyline3d), (bHide ? null : point3D));
				break;

			// ポリゴンの頂点のうち２点が一致しているもの
			case 36:
				bHide = AppOpt.hide(samePointInfo2.size(), hasLicense);
				point3D = triPointTmp.getReferPoint();
				polyline3d = new Polyline3d(3);
				polyline3d.add(triPointTmp.apex0.x, triPointTmp.apex0.y,
						triPointTmp.apex0.z);
				polyline3d.add(triPointTmp.apex1.x, triPointTmp.apex1.y,
						triPointTmp.apex1.z);
				polyline3d.add(triPointTmp.apex2.x, triPointTmp.apex2.y,
						triPointTmp.apex2.z);

				samePointInfo2.addInfo(samePointInfo2.size() + 1,
						txtFile.getAbsolutePath() + " ２点が同一座標の三角ポリゴン "
								+ Fmt.getCoord(triPointTmp.apex0, bHide) + " "
								+ Fmt.getCoord(triPointTmp.apex1, bHide) + " "
								+ Fmt.getCoord(triPointTmp.apex2, bHide),
						(bHide ? null : polyline3d), (bHide ? null : point3D));
				break;

			default:
				// 上空から見て反転している
				if (typeSlope != 34) {
					if (triPointTmp.getArea2D() < 0) {
						bHide = AppOpt.hide(reversedInfo.size(), hasLicense);
						point3D = triPointTmp.getReferPoint();
						polyline3d = new Polyline3d(3);
						polyline3d.add(triPointTmp.apex0.x,
								triPointTmp.apex0.y, triPointTmp.apex0.z);
						polyline3d.add(triPointTmp.apex1.x,
								triPointTmp.apex1.y, triPointTmp.apex1.z);
						polyline3d.add(triPointTmp.apex2.x,
								triPointTmp.apex2.y, triPointTmp.apex2.z);

						reversedInfo
								.addInfo(reversedInfo.size() + 1, txtFile
										.getAbsolutePath()
										+ "上空からみて反転している三角ポリゴン "
										+ Fmt.getCoord(triPointTmp.apex0, bHide)
										+ " "
										+ Fmt.getCoord(triPointTmp.apex1, bHide)
										+ " "
										+ Fmt
												.getCoord(triPointTmp.apex2,
														bHide),
										(bHide ? null : polyline3d),
										(bHide ? null : point3D));
					}
				}

				// 最大傾斜角を求める
				double degreeSlope = triPointTmp.getSlopeAngleDegree();

				// 対話指定のネットワークに追加
				for (int ii = 0; ii < dataArr_Tmp.length; ii++) {
					if (networkArr_Tmp[ii] != null) {
						// Bands are half-open [degreeMin, degreeMax): a 30.0 degree triangle goes
						// into the 25 and 30 bands but not 35, and one of exactly 90.0 goes into
						// none.
						if (dataArr_Tmp[ii].degreeMin <= degreeSlope
								&& degreeSlope < dataArr_Tmp[ii].degreeMax) {
							networkArr_Tmp[ii].addTriangle(triPointTmp.apex0.x,
									triPointTmp.apex0.y, triPointTmp.apex0.z,
									triPointTmp.apex1.x, triPointTmp.apex1.y,
									triPointTmp.apex1.z, triPointTmp.apex2.x,
									triPointTmp.apex2.y, triPointTmp.apex2.z);
						}
					}
				}
				break;
			}

		}

		Chk.wrt("TINTxtToShp2Action::process11 create network done "
				+ txtFile.getName());

		// 輪郭線を作成・保存
		for (int ii = 0; ii < dataArr_Tmp.length; ii++) {
			if (networkArr_Tmp[ii] != null) {
				Chk.wrt("TINTxtToShp2Action::process11 ii=" + ii
						+ " from now create outline " + txtFile.getName());

				// A null outline result skips the band, so neither the accumulating nor the
				// per-file DataSet gets polylines for it from this file.
				ArrayList arrayList_Tmp = networkArr_Tmp[ii].createOutline();
				if (arrayList_Tmp == null) {
					continue;
				}
				int loopCount = arrayList_Tmp.size();

				Object[] objectArr_Tmp = arrayList_Tmp.toArray();

				Chk.wrt("TINTxtToShp2Action::process11 ii=" + ii
						+ " loopCount=" + loopCount);

				// 並べかえ
				Polyline3d.setSortType(0);
				// setSortType is static, so it fixes the order Polyline3d.compareTo uses here and
				// for any later sort that does not reset it.
				Arrays.sort(objectArr_Tmp);
				Polyline3d[] polyline3dArr = new Polyline3d[objectArr_Tmp.length];
				System.arraycopy(objectArr_Tmp, 0, polyline3dArr, 0,
						objectArr_Tmp.length);

				// SHP,DXF保存のための集計
				for (int i = 0; i < polyline3dArr.length; i++) {
					// dataArr_Tmp is the caller's accumulating array, while dataArr_Save is fresh
					// for each file so per-file output holds only this file's outlines; each list
					// gets its own clone so the two never share a Polyline3d.
					dataArr_Tmp[ii].arrayListPolyline3d0.add((polyline3dArr[i])
							.clone());

					dataArr_Save[ii].arrayListPolyline3d0
							.add((polyline3dArr[i]).clone());
				}

				// The list counter iii restarts at 0 for each band; hide gets the 0-based value
				// and the entry number is the 1-based value after the increment, with one loop
				// labelled as outer boundary only and several as boundary or hole.
				if (tinTxtToShp2Dialog.isListUpToCheckedList()) {
					// mainInfoに追加
					int iii = 0;
					Polyline3d polyline3d = null;
					Point3d point3D = null;
					boolean bHide = false;
					for (int j = 0; j < loopCount; j++) {
						polyline3d = (Polyline3d) objectArr_Tmp[j];

						point3D = polyline3d.getFirstPoint();
						bHide = AppOpt.hide(iii++, hasLicense);
						mainInfo.addInfo(iii,
								(loopCount == 1 ? "外周線" : "外周線または穴") + " 頂点数="
										+ (bHide ? "###" : "" + polyline3d.size()),
								(bHide ? null : polyline3d),
								(bHide ? null : point3D),
								(bHide ? null : polyline3d));
					}
				}

			}
		}

		// The check lists are appended after the outline entries, in the order reversed, spare,
		// three-point and two-point; spareInfo gets no entries in this method.
		Chk.wrt("TINTxtToShp2Action::process11 pass main");

		// mainInfoにまとめて追加
		mainInfo.merge(reversedInfo);
		mainInfo.merge(spareInfo);
		mainInfo.merge(samePointInfo3);
		mainInfo.merge(samePointInfo2);

		// SHP,DXF保存
		String bodyName = StringUtil.getBodyName(txtFile.getName());
		// Outputs take the input's body name, and saveShpFile0/saveDxfFile0 add the band, e.g.
		// a.txt in band 0 gives a_25.0_90.0.shp because the doubles print with ".0".
		String fileName = null;
		File saveFile = null;
		if (saveDir_Shp0 != null) {
			fileName = bodyName + ".shp";
			saveFile = new File(saveDir_Shp0, fileName);
			// showDialog true makes the writers use list 0 and getPolygonOutside(0), the per-file
			// outlines in dataArr_Save.
			saveShpFile0(saveFile, dataArr_Save, true);
		}

		if (saveDir_Dxf0 != null) {
			fileName = bodyName + ".dxf";
			saveFile = new File(saveDir_Dxf0, fileName);
			saveDxfFile0(saveFile, dataArr_Save, true);
		}

		Chk.wrt("TINTxtToShp2Action::process11 end");
	}

	/**
	 * TIN(.txt)を読み込む
	 * 
	 * @param txtFile
	 * @return TriPointTile
	 */
	private TriPointTile readTinTxt(File txtFile) {
		// Null here means read failure or zero triangles, which process10 treats the same way.
		TINTxtReader tinTxtReader = new TINTxtReader();
		if (!tinTxtReader.readTxtFile(txtFile.getAbsolutePath(), true,
				landReport)) {
			Chk.wrt("TINTxtToShp2Action::readTinTxt fail "
					+ txtFile.getAbsolutePath());
			return null;
		}
		if (tinTxtReader.getCount() <= 0) {
			Chk.wrt("TINTxtToShp2Action::readTinTxt empty "
					+ txtFile.getAbsolutePath());
			return null;
		}

		TriPointTile triPointTile = tinTxtReader.createTriPointTile();

		return triPointTile;
	}

	/**
	 * TIN(.txt)から傾斜別輪郭線作成(2)
	 * 
	 * @param dataArr_All
	 * @param saveFile_Shp
	 * @param saveFile_Dxf
	 * @param extraInfo
	 */
	private void process20(DataSet[] dataArr_All, File saveFile_Shp,
			File saveFile_Dxf, CheckInfo extraInfo) {
		Object[] objTmp = null;
		Polyline3d[] polyline3dArr = null;

		Polyline3d[] polyline3dArr2 = null;
		Chk.wrt("TINTxtToShp2Action::process20 start");

		// Only selected bands that received outlines from at least one file are merged.
		for (int i = 0; i < dataArr_All.length; i++) {
			if (!dataArr_All[i].selected) {
				continue;
			}
			if (dataArr_All[i].arrayListPolyline3d0.isEmpty()) {
				continue;
			}

			objTmp = dataArr_All[i].arrayListPolyline3d0.toArray();
			polyline3dArr = new Polyline3d[objTmp.length];
			System.arraycopy(objTmp, 0, polyline3dArr, 0, objTmp.length);

			landReport.report(Reportable.REPORT, "全体のポリゴンを作成 "
					+ (i + 1) + "/" + dataArr_All.length + " ・・・");
			appMediator.showReportLastRow();

			Chk.wrt("TINTxtToShp2Action::process20 NetUtil.createOutline start");
			// Merges the outlines collected from all files into combined outlines stored in
			// arrayListPolyline3d1; a null result leaves that band empty in the combined output.
			polyline3dArr2 = NetUtil.createOutline(polyline3dArr, true);
			if (polyline3dArr2 == null) {
				continue;
			}
			Chk.wrt("TINTxtToShp2Action::process20 NetUtil.createOutline end");

			for (int j = 0; j < polyline3dArr2.length; j++) {
				dataArr_All[i].arrayListPolyline3d1
						.add((polyline3dArr2[j]).clone());
			}

		}

		// The combined folder itself is passed as the file, so saveShpFile0 names outputs after
		// the folder and places them in its parent, e.g. folder out/all gives
		// out/all_25.0_90.0.shp.
		if (saveFile_Shp != null) {
			saveShpFile0(saveFile_Shp, dataArr_All, false);
		}

		if (saveFile_Dxf != null) {
			saveDxfFile0(saveFile_Dxf, dataArr_All, false);
		}

	}

	/**
	 * SHPData作成
	 * 
	 * @param shpFile
	 * @return SHPData
	 */
	private static final SHPData createShpData(File shpFile) {
		// フィールド名
		String[] fieldNameArr = new String[1];
		// フィールドのタイプ
		char[] fieldTypeArr = new char[1];
		// フィールドの長さ
		int[] fieldLengthArr = new int[1];
		// フィールドの小数点以下桁数
		int[] decimalPlaceArr = new int[1];
		// reserve1
		int[] reserve1Arr = new int[1];
		// reserve2
		int[] reserve2Arr = new int[1];

		// ValueFieldの最大長を取得
		int fieldValueSize = 0;
		// The field width is the longest FIELD_VALUE_SLOPE value measured in bytes of the platform
		// default charset, so every band label fits the field.
		byte[] bytes = null;
		for (int ii = 0; ii < FIELD_VALUE_SLOPE.length; ii++) {
			bytes = FIELD_VALUE_SLOPE[ii].getBytes();
			if (bytes.length > fieldValueSize) {
				fieldValueSize = bytes.length;
			}
		}

		// フィールド情報の設定
		fieldNameArr[0] = FIELD_NAME_SLOPE_TYPE;
		// 'C' makes it a character field; the decimal and reserve arrays stay at 0.
		fieldTypeArr[0] = 'C';
		fieldLengthArr[0] = fieldValueSize;

		// 参照するフィールドの指定なし
		return new SHPData(15, shpFile.getName(),
				shpFile.getAbsolutePath(), fieldNameArr, fieldTypeArr,
				fieldLengthArr, decimalPlaceArr, reserve1Arr, reserve2Arr,
				null);
	}

	/**
	 * SHPFile(Polygon)保存
	 * 
	 * @param shpFile
	 * @param dataArr_Tmp
	 * @param showDialog
	 */
	private void saveShpFile0(File shpFile, DataSet[] dataArr_Tmp,
			boolean showDialog) {
		// The dialog's band selection is read again at save time and indexed in step with
		// dataArr_Tmp, so it must have at least as many entries as the DataSet array.
		boolean[] selectedArr_All = tinTxtToShp2Dialog.iaAngleType();

		String bodyName = StringUtil.getBodyName(shpFile.getName());
		String fileName = null;
		File saveFile = null;

		for (int i = 0; i < dataArr_Tmp.length; i++) {
			if (selectedArr_All[i]) {
				// Base name plus band bounds, e.g. body "a" and band 1 give "a_30.0_90.0".
				fileName = bodyName + "_" + dataArr_Tmp[i].degreeMin + "_"
						+ dataArr_Tmp[i].degreeMax;
				saveFile = new File(shpFile.getParent(), fileName + ".shp");
				saveShpFile1(saveFile, i, dataArr_Tmp[i], showDialog);
			}
		}
	}

	/**
	 * SHPFile(Polygon)保存 SHPData書き出し
	 * 
	 * @param shpFile_Shp
	 * @param indexLayer
	 * @param dataTmp
	 * @param showDialog
	 */
	private void saveShpFile1(File shpFile_Shp, int indexLayer,
			DataSet dataTmp, boolean showDialog) {
		Chk.wrt("TINTxtToShp2Action::saveShpFile1 start");

		// 標高差
		boolean checkedMaxElevationDifference = tinTxtToShp2Dialog
				.isMaxElevationDiff();
		// The threshold falls back to 0.0 when unchecked, but then it is never compared because
		// every check below first tests checkedMaxElevationDifference.
		double maxElevationDifference = (checkedMaxElevationDifference ? tinTxtToShp2Dialog
				.getdMaxElevationDiff()
				: 0.0);

		// SHPData作成
		SHPData shpData = createShpData(shpFile_Shp);

		// 多角形クラス
		PolygonOutside[] polygonOutsideArr = null;
		// Polygons are assembled from list 0 for per-file output and list 1 for combined output;
		// the result is cached in the DataSet, so the DXF writer reuses it.
		if (showDialog) {
			polygonOutsideArr = dataTmp.getPolygonOutside(0);
		} else {
			polygonOutsideArr = dataTmp.getPolygonOutside(1);
		}

		// ポリゴンがあるとき
		if (polygonOutsideArr != null) {
			int nCountSave25over = 0;
			int nCountSave25under = 0;

			for (int i = 0; i < polygonOutsideArr.length; i++) {
				// 標高差の制約があるか調べる
				if (checkedMaxElevationDifference) {
					// 標高差が指定値未満
					if (polygonOutsideArr[i].getDifferenceOfElevation() < maxElevationDifference) {
						// With the threshold on, a polygon whose elevation difference is below it
						// gets no record and only adds to the count reported afterwards.
						nCountSave25under++;
						continue;
					}
					// 標高差が指定値以上
					else {
						nCountSave25over++;
					}
				}

				SHPRecord shpRec = shpData.createNewRecord();

				// ValueFieldを設定
				shpRec.setAttributeString(FIELD_NAME_SLOPE_TYPE,
						FIELD_VALUE_SLOPE[indexLayer]);

				// SHPElementを設定
				Polyline3d polyline3dOutside = polygonOutsideArr[i]
						.createPolyline3d();
				// 向きを反転する
				polyline3dOutside.reverse();
				// The outer ring is reversed before writing, while the hole rings below are
				// written in their stored order.
				shpRec.addElement(new SHPPolyline(polyline3dOutside, true, true,
						shpRec));

				// 穴のあるとき SHPElementを設定
				int insideSize = polygonOutsideArr[i].getInsideSize();
				for (int ii = 0; ii < insideSize; ii++) {
					Polyline3d polyline3dInside = polygonOutsideArr[i]
							.createInsidePolyline3d(ii);
					shpRec.addElement(new SHPPolyline(polyline3dInside, true,
							true, shpRec));
				}

				// ドキュメントに追加
				shpData.addRecord(shpRec);
				// The record number is the 1-based count after adding, so records run 1, 2, 3 in
				// write order.
				shpRec.setRecordNumber(shpData.size());
			}

			// 表示 標高差の制約があるか調べる
			if (checkedMaxElevationDifference) {
				landReport.report(Reportable.REPORT, shpData.getFileName()
						+ " 標高差" + maxElevationDifference + "m以上の外周の数 = "
						+ nCountSave25over);
				landReport.report(Reportable.REPORT, shpData.getFileName()
						+ " 標高差" + maxElevationDifference + "m未満の外周の数 = "
						+ nCountSave25under);
			}

		}

		// ポリゴンデータの書き出し
		if (shpData.size() > 0) {
			// No file is written when every polygon was filtered out or none existed.
			int saveRecNo = 0;
			boolean bHide = false;

			// 制約度
			bHide = !hasLicense;

			// bHide follows the license state, so an unlicensed run hands the writer its masking
			// flag.
			SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData,
					saveRecNo, -1, false, landReport, bHide);
		}

		Chk.wrt("TINTxtToShp2Action::saveShpFile1 end");
	}

	/**
	 * DXF保存
	 * 
	 * @param dxfFile
	 * @param dataArr_Tmp
	 * @param showDialog
	 */
	private void saveDxfFile0(File dxfFile, DataSet[] dataArr_Tmp,
			boolean showDialog) {
		// Mirrors saveShpFile0: one DXF per selected band, named body_min_max.dxf beside the given
		// file.
		boolean[] selectedArr_All = tinTxtToShp2Dialog.iaAngleType();

		String bodyName = StringUtil.getBodyName(dxfFile.getName());
		String fileName = null;
		File saveFile = null;

		for (int i = 0; i < dataArr_Tmp.length; i++) {
			if (selectedArr_All[i]) {
				fileName = bodyName + "_" + dataArr_Tmp[i].degreeMin + "_"
						+ dataArr_Tmp[i].degreeMax;
				saveFile = new File(dxfFile.getParent(), fileName + ".dxf");
				saveDxfFile1(saveFile, i, dataArr_Tmp[i], showDialog);
			}
		}
	}

	/**
	 * DXF保存
	 * 
	 * @param dxfFile
	 * @param rgbArrIndex
	 * @param dataTmp
	 * @param showDialog
	 */
	private void saveDxfFile1(File dxfFile, int rgbArrIndex, DataSet dataTmp,
			boolean showDialog) {
		// 標高差
		boolean checkedMaxElevationDifference = tinTxtToShp2Dialog
				.isMaxElevationDiff();
		double maxElevationDifference = (checkedMaxElevationDifference ? tinTxtToShp2Dialog
				.getdMaxElevationDiff()
				: 0.0);

		// DXFData
		Rect3d rect3d = new Rect3d();
		// The rectangle starts empty and is recomputed by updateDataRect from the added polylines
		// just before writing.
		DXFData dxfData = new DXFData(rect3d, dxfFile.getName(), dxfFile
				.getAbsolutePath());
		// Layer "0" plus all four band layers are always declared, even though only the layer for
		// rgbArrIndex receives polylines.
		dxfData.addLayer("0", 7, 0);

		// Each RGB triple is mapped to a DXF color number, one number per band layer.
		int colorNumber_25_30 = DXFColor.getColorNumberRgb(RGB_25_30[0],
				RGB_25_30[1], RGB_25_30[2]);
		int colorNumber_30_35 = DXFColor.getColorNumberRgb(RGB_30_35[0],
				RGB_30_35[1], RGB_30_35[2]);
		int colorNumber_35_40 = DXFColor.getColorNumberRgb(RGB_35_40[0],
				RGB_35_40[1], RGB_35_40[2]);
		int colorNumber_40_90 = DXFColor.getColorNumberRgb(RGB_40_90[0],
				RGB_40_90[1], RGB_40_90[2]);
		dxfData.addLayer(DXF_LAYER_NAME[0], colorNumber_25_30, 0);
		dxfData.addLayer(DXF_LAYER_NAME[1], colorNumber_30_35, 0);
		dxfData.addLayer(DXF_LAYER_NAME[2], colorNumber_35_40, 0);
		dxfData.addLayer(DXF_LAYER_NAME[3], colorNumber_40_90, 0);

		// ポリライン数
		int nCount = 0;

		// 標高差の制約があるとき
		if (checkedMaxElevationDifference) {
			// 多角形クラス
			PolygonOutside[] polygonOutsideArr = null;
			// Only the threshold path assembles PolygonOutside objects; without a threshold the
			// raw outline lists are written directly.
			if (showDialog) {
				polygonOutsideArr = dataTmp.getPolygonOutside(0);
			} else {
				polygonOutsideArr = dataTmp.getPolygonOutside(1);
			}

			// ポリゴンがあるとき
			if (polygonOutsideArr != null) {
				int nCountSave25over = 0;
				int nCountSave25under = 0;

				for (int i = 0; i < polygonOutsideArr.length; i++) {
					// 標高差が指定値未満
					if (polygonOutsideArr[i].getDifferenceOfElevation() < maxElevationDifference) {
						// Below-threshold polygons add no polylines and only increase the count
						// reported afterwards.
						nCountSave25under++;
						continue;
					}
					// 標高差が指定値以上
					else {
						nCountSave25over++;
					}

					// Polyline3dが複数あるとき
					Polyline3d[] polyline3dArr = polygonOutsideArr[i]
							.getPolyline3dAll();

					// Each polyline of a kept polygon is counted separately, so nCount counts
					// polylines, not polygons.
					if (polyline3dArr != null) {
						for (int j = 0; j < polyline3dArr.length; j++) {
							dxfData.addPolyline(polyline3dArr[j],
									DXF_LAYER_NAME[rgbArrIndex]);
							nCount++;
						}
					}
				}

				// 結果表示
				landReport.report(Reportable.REPORT, dxfFile.getName() + " 標高差"
						+ maxElevationDifference + "m以上の外周の数 = "
						+ nCountSave25over);
				landReport.report(Reportable.REPORT, dxfFile.getName() + " 標高差"
						+ maxElevationDifference + "m未満の外周の数 = "
						+ nCountSave25under);
			}
		}
		// 標高差の制約がないとき
		else {
			// できばえリスト
			ArrayList arrayListTmp = null;
			// Without a threshold, list 0 (per-file) or list 1 (combined) is written as it stands.
			if (showDialog) {
				arrayListTmp = dataTmp.arrayListPolyline3d0;
			} else {
				arrayListTmp = dataTmp.arrayListPolyline3d1;
			}

			if (arrayListTmp != null && !arrayListTmp.isEmpty()) {
				Object[] arrSrc = arrayListTmp.toArray();
				Polyline3d[] arrTmp = new Polyline3d[arrSrc.length];
				System.arraycopy(arrSrc, 0, arrTmp, 0, arrSrc.length);
				for (int j = 0; j < arrTmp.length; j++) {
					dxfData.addPolyline(arrTmp[j], DXF_LAYER_NAME[rgbArrIndex]);
					nCount++;
				}
			}
		}

		// ＤＸＦＦｉｌｅ保存
		if (nCount > 0) {
			// A file is written only when at least one polyline was added, so an empty band leaves
			// no DXF.
			dxfData.updateDataRect();

			// 点のマーク
			ArrayList[][] pointMarkListArr = null;

			boolean bHide = false;
			// 制約度
			bHide = !hasLicense;

			boolean bSaveResult = dxfData.writeToFile(dxfFile.getAbsolutePath(),
					pointMarkListArr, bHide, landReport);
			// Success is reported with the polyline count only when writeToFile returns true.
			if (bSaveResult) {
				landReport.reportSave(dxfFile, "ポリライン数=" + nCount);
			}
		}
	}

	/**
	 * DataSetクラス
	 */
	private class DataSet implements Comparable {
		/**
		 * Band bounds and selection flag set from createDataSet; the bounds drive both triangle
		 * membership and output file names.
		 */
		double degreeMin;
		double degreeMax;
		boolean selected;

		// できばえリスト
		ArrayList arrayListPolyline3d0 = new ArrayList(100);

		// SHPFile出力用
		ArrayList arrayListPolyline3d1 = new ArrayList(1000);

		/**
		 * Cached PolygonOutside arrays for list 0 and list 1, filled on first successful use and
		 * never cleared, so they must only be read after the matching list is complete.
		 */
		private PolygonOutside[] polygonOutside0 = null;
		private PolygonOutside[] polygonOutside1 = null;

		/**
		 * コンストラクター
		 */
		DataSet(double degreeMin, double degreeMax, boolean selected) {
			this.degreeMin = degreeMin;
			this.degreeMax = degreeMax;
			this.selected = selected;
		}

		/**
		 * 多角形クラス
		 * 
		 * @return PolygonOutside
		 */
		PolygonOutside[] getPolygonOutside(int sequenceNo) {
			// できばえリスト
			ArrayList arrayListPolyline3dTmp = null;

			// できばえリストの場合
			if (sequenceNo == 0) {
				// A sequenceNo of 0 selects list 0 and any other value selects list 1; a cached
				// result is returned before the list is looked at.
				if (polygonOutside0 != null) {
					return polygonOutside0;
				}
				arrayListPolyline3dTmp = arrayListPolyline3d0;
			}
			// SHPFileの場合
			else {
				if (polygonOutside1 != null) {
					return polygonOutside1;
				}
				arrayListPolyline3dTmp = arrayListPolyline3d1;
			}

			// An empty list or a null assembly result returns null without caching, so a later
			// call tries again.
			if (arrayListPolyline3dTmp != null) {
				if (arrayListPolyline3dTmp.isEmpty()) {
					return null;
				}

				Object[] objectArr = arrayListPolyline3dTmp.toArray();
				Polyline3d[] polyline3dArr = new Polyline3d[objectArr.length];
				System.arraycopy(objectArr, 0, polyline3dArr, 0,
						objectArr.length);

				// 外周線と穴
				PolygonOutside[] polygonOutsideArr_Tmp = null;
				Chk
						.wrt("TINTxtToShp2Action::DataSet::getPolygonOutside before createPolylgonOutside");

				// Groups the outlines into outer boundaries with their holes.
				polygonOutsideArr_Tmp = PolygonCheckerUtil
						.createPolylgonOutside(polyline3dArr);

				if (polygonOutsideArr_Tmp == null) {
					ErrorLog
							.println("TINTxtToShp2Action::DataSet::getPolygonOutside null polygonOutsideTmp");
					return null;
				}

				Chk
						.wrt("TINTxtToShp2Action::DataSet::getPolygonOutside end createPolylgonOutside");

				// シーケンス番号ごとに記憶する
				if (sequenceNo == 0) {
					// Only a non-null result is cached, under the slot that matches sequenceNo.
					polygonOutside0 = polygonOutsideArr_Tmp;
					return polygonOutside0;
				} else {
					polygonOutside1 = polygonOutsideArr_Tmp;
					return polygonOutside1;
				}
			}
			return null;
		}

		/**
		 * 比較
		 * 
		 * @param o
		 *            Object
		 * @return int
		 */
		@Override
		public int compareTo(Object o) {
			// Orders by degreeMin and then by degreeMax, returning 0 only when both bounds are
			// equal; the cast throws ClassCastException for a non-DataSet argument.
			DataSet dataSet = (DataSet) o;

			if (this.degreeMin < dataSet.degreeMin) {
				return -1;
			} else if (this.degreeMin > dataSet.degreeMin) {
				return 1;
			} else if (this.degreeMax < dataSet.degreeMax) {
				return -1;
			} else if (this.degreeMax > dataSet.degreeMax) {
				return 1;
			}

			return 0;
		}

	}

	/**
	 * Builds four new, empty DataSets in band-index order with selection flags from the dialog;
	 * process01 calls it once for the shared array and process11 once per file.
	 */
	private DataSet[] createDataSet() {
		// 傾斜の種類の選択
		boolean[] selectedArr = tinTxtToShp2Dialog.iaAngleType();
		// A wrong length is only logged; with fewer than four entries the indexing below throws
		// ArrayIndexOutOfBoundsException.
		if(selectedArr.length != 4){
			ErrorLog.println("TINTxtToShp2Action::createDataSet selected.length is not four");
		}
		
		// データセット配列
		DataSet dataEach25to30 = null;
		DataSet dataEach30to35 = null;
		DataSet dataEach35to40 = null;
		DataSet dataEach40to90 = null;

		// Every band uses 90 as its upper bound, so the 25 band's triangles include those of the
		// 30, 35 and 40 bands.
		dataEach25to30 = new DataSet(ANGLE_DEGREE_25, ANGLE_DEGREE_90,
				selectedArr[0]);
		dataEach30to35 = new DataSet(ANGLE_DEGREE_30, ANGLE_DEGREE_90,
				selectedArr[1]);
		dataEach35to40 = new DataSet(ANGLE_DEGREE_35, ANGLE_DEGREE_90,
				selectedArr[2]);
		dataEach40to90 = new DataSet(ANGLE_DEGREE_40, ANGLE_DEGREE_90,
				selectedArr[3]);

		// The array order must match FIELD_VALUE_SLOPE, DXF_LAYER_NAME and the dialog's selection
		// array, since all are indexed by the same band index.
		DataSet[] newDataArr = new DataSet[4];
		newDataArr[0] = dataEach25to30;
		newDataArr[1] = dataEach30to35;
		newDataArr[2] = dataEach35to40;
		newDataArr[3] = dataEach40to90;

		return newDataArr;
	}

}
