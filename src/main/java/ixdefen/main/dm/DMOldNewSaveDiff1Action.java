/*
 * Builds difference DM files from pairs of new and old DM data. Each new DM file comes either from
 * a folder or from the DMs already open in the application, and is paired with the old file of the
 * same name. process07 collects the elements of one side that have no counterpart on the other.
 * Polylines are compared through LineSubtract maps keyed by createKey, and point-like tuples
 * through a PointChecker built for each record type 3 to 7. It runs once per direction, new
 * against old and old against new. appendFrom3DTo2D copies the collected elements into a fresh
 * DMData, which DMWriter saves to the matching output folder. processDialog must run first,
 * because every later step reads its options from the cached dialog.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.LineSubtract;
import ixdefen.check.LineSubtractUtil;
import ixdefen.check.PointChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMOldNewSaveDiff1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the action title passed to the superclass, as the dialog title and as the title of
	 * the license warning.
	 */
	private static final String MENU_NAME = "差分DMファイル作成(点方向注記)";

	// 点チェッカーのタイル当たりの点数
	private static final int COUNT_PER_TILE = 30;

	// コンストラクタ
	public DMOldNewSaveDiff1Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * Created on the first processDialog call and kept for later calls. process02 through
	 * process07 and the check methods read paths and options from it, so it must not be null when
	 * process00 runs.
	 */
	private DMOldNewSaveDiff1Dialog dmOldNewSaveDiff1Dialog;

	// ダイアログ処理
	@Override
	public boolean processDialog() {
		// ライセンス確認
		if (AppOpt.isLicenseOK()) {
			// hasLicense is only ever set to true here. It later decides the last argument of
			// DMWriter.writeDmFile in process06.
			hasLicense = true;
		}
		// ライセンス
		if (!hasLicense) {
			// Without a license the run still proceeds, but the writer is called with its
			// restriction flag set (the inverse of hasLicense).
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
		}

		// ダイアログ取得
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog. Later calls only re-initialize it,
		// so the window keeps its previous size and position.
		if (dmOldNewSaveDiff1Dialog == null) {
			dmOldNewSaveDiff1Dialog = new DMOldNewSaveDiff1Dialog(MENU_NAME, appMediator);
			dmOldNewSaveDiff1Dialog.initialize();
			dmOldNewSaveDiff1Dialog.pack();
			dmOldNewSaveDiff1Dialog.setLocationToCenter(landFrame);
		} else {
			dmOldNewSaveDiff1Dialog.initialize();
		}
		dmOldNewSaveDiff1Dialog.setVisible(true);
		// isOK is read after setVisible returns. A cancelled dialog returns false so that no
		// geometry processing follows.
		if (!dmOldNewSaveDiff1Dialog.isOK()) {
			return false; // 処理終了
		}
		return true;
	}

	// ジオメトリ処理00 差分処理
	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo report00,
			final GeoStateEdit geoStateEdit) {
		// Always returns true. Missing folders, missing files and unreadable data are reported
		// through landReport or skipped inside the chain rather than signalled here.
		process01(checkInfo, report00, geoStateEdit);
		return true;
	}

	private void process01(final CheckInfo checkInfo, final CheckInfo report00,
			final GeoStateEdit geoStateEdit) {
		process02(checkInfo, report00, geoStateEdit);
	}

	private void process02(final CheckInfo checkInfo, final CheckInfo report00,
			final GeoStateEdit geoStateEdit) {
		// dirNew stays null when the new data come from open DMs. process03 then takes the
		// mediator branch and never touches it.
		File dirNew = null;
		if (!dmOldNewSaveDiff1Dialog.isNewIsOpend()) {
			String inputDmNew = dmOldNewSaveDiff1Dialog.getInputDmNew();
			dirNew = new File(inputDmNew);
			// Each of the four folders is checked in turn. The first one that does not exist
			// produces a warning and ends the whole run before any file is processed.
			if (!dirNew.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + dirNew.getAbsolutePath() + "]がありません");
				return;
			}
		}

		String inputDmOld = dmOldNewSaveDiff1Dialog.getInputDmOld();
		File dirOld = new File(inputDmOld);
		if (!dirOld.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + dirOld.getAbsolutePath() + "]がありません");
			return;
		}
		String outputDmNew = dmOldNewSaveDiff1Dialog.getOutputDmNew();
		File dirNewSave = new File(outputDmNew);
		if (!dirNewSave.exists()) {
			landReport.report(Reportable.WARNING,
					"フォルダ[" + dirNewSave.getAbsolutePath() + "]がありません");
			return;
		}
		String outputDmOld = dmOldNewSaveDiff1Dialog.getOutputDmOld();
		File dirOldSave = new File(outputDmOld);
		if (!dirOldSave.exists()) {
			landReport.report(Reportable.WARNING,
					"フォルダ[" + dirOldSave.getAbsolutePath() + "]がありません");
			return;
		}

		// DMファイルループ
		process03(dirNew, dirOld, dirNewSave, dirOldSave, checkInfo, report00, geoStateEdit);
	}

	private void process03(final File dirNew, final File dirOld, final File dirNewSave,
			final File dirOldSave, final CheckInfo checkInfo, final CheckInfo report00,
			final GeoStateEdit geoStateEdit) {
		// ファイルを順次処理
		if (!dmOldNewSaveDiff1Dialog.isNewIsOpend()) {
			// DMファイルリストを初期化
			File[] files = dirNew.listFiles();
			// listFiles returns null when the path is not a directory or cannot be read. Both that
			// case and an empty folder end the run with a warning.
			if ((files == null) || (files.length == 0)) {
				landReport.report(Reportable.WARNING, "フォルダ[" + dirNew.getAbsolutePath() + "]には" + "ファイルがありません");
				return;
			}
			ArrayList arrayList = new ArrayList(files.length);

			// DMファイルループ
			measureCountAll = files.length;
			int mm;
			for (mm = 0; mm < files.length; ++mm) {
				// The progress fields are inherited. They are set before the extension filter, so
				// skipped files still advance the zero-based counter.
				measureCountCurrent = mm;
				measureString0 = files[mm].getName();

				String fileName = files[mm].getName();
				// 同じ拡張子かどうか
				if (!StringUtil.isSameExtension(fileName, "dm")
						&& !StringUtil.isSameExtension(fileName, "kih")) {
					// Only files with a "dm" or "kih" extension are compared. Everything else in
					// the new folder is ignored.
					continue;
				}
				// Null data and scene tell process05 that it must read the new file itself.
				process04(null, null, files[mm], dirOld, dirNewSave, dirOldSave, checkInfo, report00,
						geoStateEdit);
			}

		} else { // currentIsOpend
			ArrayList dmMediatorList = appMediator.getDmMediatorList();
			// With no mediator list the run ends silently, without a report line.
			if (dmMediatorList == null) {
				return;
			}
			// DMファイルループ
			measureCountAll = dmMediatorList.size();
			int mm;
			for (mm = 0; mm < dmMediatorList.size(); ++mm) {
				measureCountCurrent = mm;
				// Each open DM supplies its already-loaded data, so only the old side is read from
				// disk in this branch.
				DMMediator dmMediator = (DMMediator) dmMediatorList.get(mm);
				DMData dmData = dmMediator.getDmData();
				DMScene dmScene = dmMediator.getDmScene();
				measureString0 = dmData.getFileName();
				process04(dmData, dmScene, null, dirOld, dirNewSave, dirOldSave, checkInfo, report00,
						geoStateEdit);
			}
		}
	}

	private void process04(final DMData dmNew, final DMScene dmScene, final File fileNew, final File dirOld,
			final File dirNewSave, final File dirOldSave, final CheckInfo checkInfo,
			final CheckInfo report00, final GeoStateEdit geoStateEdit) {
		// ログ
		LandReport landReport = appMediator.getLandReport();

		// ファイルを順次処理
		File[] files = dirOld.listFiles();
		// The old folder is listed again for every new file. An empty or unreadable old folder is
		// reported once per new file.
		if ((files == null) || (files.length == 0)) {
			landReport.report(Reportable.WARNING, "フォルダ[" + dirOld.getAbsolutePath() + "]には" + "ファイルがありません");
			return;
		}
		String fileNewName = (dmNew != null) ? dmNew.getFileName() : fileNew.getName();
		int mm;
		for (mm = 0; mm < files.length; ++mm) {
			// The name comparison ignores case, so "A001.DM" matches "a001.dm". The first match in
			// listing order wins.
			if (files[mm].getName().compareToIgnoreCase(fileNewName) == 0) {
				break;
			}
		}
		// The loop only reaches files.length when no name matched. The pair is then skipped with a
		// warning naming the missing file.
		if (mm == files.length) {
			landReport.report(Reportable.WARNING,
					"フォルダ[" + dirOld.getAbsolutePath() + "]には" + fileNewName + "がありません");
			return;
		}

		File fileOld = files[mm];
		// DM処理
		process05(dmNew, dmScene, fileNew, fileOld, dirNewSave, dirOldSave, checkInfo, report00,
				geoStateEdit);
	}

	private void process05(DMData dmNew, final DMScene dmScene, File fileNew, File fileOld, File dirNewSave,
			File dirOldSave, final CheckInfo checkInfo, final CheckInfo report00,
			final GeoStateEdit geoStateEdit) {
		// The new file is read only when no open DM was supplied. A failed read of either side
		// skips this pair without further output here.
		if (dmNew == null) {
			dmNew = DMReadAction.createDmData(fileNew, appMediator);
			if (dmNew == null) {
				return;
			}
		}
		DMData dmOld = DMReadAction.createDmData(fileOld, appMediator);
		if (dmOld == null) {
			return;
		}

		process06(dmNew, dmOld, dirNewSave, dirOldSave, checkInfo, report00, geoStateEdit);
	}

	private void process06(final DMData currentNew, final DMData currentOld, final File dirNewSave,
			final File dirOldSave, final CheckInfo checkInfo, final CheckInfo report00,
			final GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, "新DMデータファイル(入力) : " + currentNew.getFullName());
		landReport.report(Reportable.REPORT, "旧DMデータファイル(入力) : " + currentOld.getFullName());

		// 保存オプションを設定する
		boolean contourIs3DRecord = currentNew.getContourIs3DRecord();
		// All four save options are taken from the new data and are used for both outputs,
		// including the file written to the old-side folder.
		boolean pointHasCoordRecord = currentNew.getPointHasCoordRecord();
		boolean typicalPointZero = currentNew.getTypicalPointZero();
		boolean attributeValueSpace = currentNew.getAttributeValueSpace();

		// 対象とする要素クラスの指定
		boolean[] classFlags = null;

		// チェックオプション
		boolean typePolyline = dmOldNewSaveDiff1Dialog.isPolylineDiff();
		// classFlags stays null, so checkPoint and makePointChecker accept every class code.
		// checkSame true makes checkPoint compare the content of coincident elements, not only
		// their position.
		boolean checkSame = true; // 同位置チェック

		// 差分処理
		boolean newToOld = true;
		// The first pass uses old as the reference and new as the target, so it collects elements
		// added in the new data ("増加").
		DMData dmNewSub = process07(newToOld, currentOld, currentNew, classFlags, typePolyline,
				checkSame, checkInfo);

		// 作成したDMデータを保存
		if (dmNewSub != null) {
			int elemCount = dmNewSub.getElementCount();

			// 保存
			File fileNewSave = new File(dirNewSave, currentNew.getFileName());
			String fullName = fileNewSave.getAbsolutePath();
			// The code is 1 when the source data came from an extended DM and 0 otherwise. It is
			// handed unchanged to writeDmFile.
			int errorCode = currentNew.isFromExtendDm() ? 1 : 0;

			DMWriter dmWriter = new DMWriter(dmNewSub, contourIs3DRecord, pointHasCoordRecord,
					typicalPointZero, attributeValueSpace);
			// The output is written into the new-save folder under the new file's own name. The
			// element count comes from the collected difference data, not from the input.
			if (dmWriter.writeDmFile(fullName, errorCode, landReport, !hasLicense)) {
				landReport.report(Reportable.REPORT, "新DMファイル(出力) : " + fullName + " 要素数=" + elemCount);
			} else {
				landReport.report(Reportable.REPORT, "新DMファイル " + fullName + "が保存できませんでした");
			}
		} else {
			// A null result means process07 collected nothing, so no file is written for this
			// side.
			landReport.report(Reportable.REPORT, "増加した要素はありません");
		}

		// 差分処理
		newToOld = false;
		// The second pass swaps the roles: new is the reference and old is the target. It collects
		// elements removed since the old data ("減少"), which are saved under the old file name in
		// the old-save folder.
		DMData dmOldSub = process07(newToOld, currentOld, currentNew, classFlags, typePolyline,
				checkSame, checkInfo);

		// 作成したDMデータを保存
		if (dmOldSub != null) {
			int elemCount = dmOldSub.getElementCount();

			// 保存
			File fileOldSave = new File(dirOldSave, currentOld.getFileName());
			String fullName = fileOldSave.getAbsolutePath();
			// The error code here follows the old data's extended-DM flag, independent of the
			// first pass.
			int errorCode = currentOld.isFromExtendDm() ? 1 : 0;

			DMWriter dmWriter = new DMWriter(dmOldSub, contourIs3DRecord, pointHasCoordRecord,
					typicalPointZero, attributeValueSpace);
			if (dmWriter.writeDmFile(fullName, errorCode, landReport, !hasLicense)) {
				landReport.report(Reportable.REPORT, "旧DMファイル(出力) : " + fullName + " 要素数=" + elemCount);
			} else {
				landReport.report(Reportable.REPORT, "旧DMファイル " + fullName + "が保存できませんでした");
			}
		} else {
			landReport.report(Reportable.REPORT, "減少した要素はありません");
		}
	}

	// 差分DMクラスを作成
	public DMData process07(boolean newToOld, final DMData currentOld, final DMData currentNew,
			final boolean[] classFlags, boolean checkOverlap, boolean checkSame,
			final CheckInfo checkInfo) {
		// Collects original elements or clipped copies. Polyline results come first, then point
		// results for record types 3, 4, 5, 6 and 7 in that order, and appendFrom3DTo2D later
		// processes them in this order.
		ArrayList arrayList = new ArrayList();
		//  ポリライン厳密判定-ID
		boolean typeE1E2Each = dmOldNewSaveDiff1Dialog.isTypeE1E2Each();
		// 図形区分を考慮する
		boolean typeWidth = dmOldNewSaveDiff1Dialog.isDiffFigure();
		// 隠線区分を考慮する
		boolean typeHidden = dmOldNewSaveDiff1Dialog.isDiffHidden();
		// 属性値を考慮する
		boolean typeAttribute = dmOldNewSaveDiff1Dialog.isDiffAttribute();

		// The first data argument is always the reference that builds the lookup structures.
		// Target elements without a match in it are gathered, so newToOld decides which file's
		// elements can appear in the result.
		if (newToOld) {
			// ラインチェック
			checkPolyline0(currentOld, currentNew, makeLineSubtract0(currentOld, typeE1E2Each,
					typeWidth, typeHidden, typeAttribute), checkOverlap, checkInfo, arrayList,
					true);

			// 点要素をチェック
			checkPoint(3, currentOld, currentNew, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(4, currentOld, currentNew, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(5, currentOld, currentNew, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(6, currentOld, currentNew, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(7, currentOld, currentNew, classFlags, checkSame, checkInfo, arrayList);
		} else { // !newToOld
			// ラインチェック
			checkPolyline0(currentNew, currentOld, makeLineSubtract0(currentNew, typeE1E2Each,
					typeWidth, typeHidden, typeAttribute), checkOverlap, checkInfo, arrayList,
					true);

			// 点要素をチェック
			checkPoint(3, currentNew, currentOld, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(4, currentNew, currentOld, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(5, currentNew, currentOld, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(6, currentNew, currentOld, classFlags, checkSame, checkInfo, arrayList);
			checkPoint(7, currentNew, currentOld, classFlags, checkSame, checkInfo, arrayList);
		}

		// チェック結果が空なら処理終了
		if (arrayList.size() == 0) {
			// Returning null lets process06 report "no elements" instead of writing an empty file.
			return null;
		}

		// 新DMデータから出力用DMデータを作成
		DMData dmData = currentNew.createForTin();
		// 差分要素を追加
		appendFrom3DTo2D(arrayList, dmData, null, null, null, null);

		// The container is built from currentNew.createForTin() in both directions.
		// appendFrom3DTo2D is called without scene, offset, report or undo state, so it only
		// copies elements into the data.
		return dmData;
	}

	/**
	 * For every non-deleted polyline of dmTarget, looks up the reference LineSubtract under the
	 * same key and hands both to checkPolyline1. A target key with no reference entry gives a null
	 * LineSubtract, which counts as an unmatched polyline.
	 */
	private void checkPolyline0(final DMData dmRef, final DMData dmTarget, final HashMap map,
			boolean checkOverlap, final CheckInfo checkInfo, final ArrayList arrayList,
			boolean checkSame) {
		//  ポリライン厳密判定-ID
		boolean typeE1E2Each = dmOldNewSaveDiff1Dialog.isTypeE1E2Each();
		// 図形区分を考慮する
		boolean typeWidth = dmOldNewSaveDiff1Dialog.isDiffFigure();
		// 隠線区分を考慮する
		boolean typeHidden = dmOldNewSaveDiff1Dialog.isDiffHidden();
		// 属性値を考慮する
		boolean typeAttribute = dmOldNewSaveDiff1Dialog.isDiffAttribute();

		String fileName = dmTarget.getFileName();

		// 対象DMの要素を取得
		Object[] objs = dmTarget.getElementArray();

		int M = objs.length;
		for (int ii = 0; ii < M; ++ii) {
			if (objs[ii] instanceof DMPolyline) {
				DMPolyline dMPolyline = (DMPolyline) objs[ii];
				if (dMPolyline.isDeleted()) {
					continue;
				}

				// The options are read from the dialog again rather than passed in. The keys match
				// those built by makeLineSubtract0 in process07 as long as the dialog state has
				// not changed in between.
				String key = createKey(dMPolyline, typeE1E2Each, typeWidth, typeHidden, typeAttribute);
				LineSubtract lineSubtract = (LineSubtract) map.get(key);

				// DMチェック
				checkPolyline1(dMPolyline, checkOverlap, lineSubtract, fileName, checkInfo, arrayList,
						checkSame);
			}
		}
	} // end of checkPolyline

	/**
	 * Decides how much of one target polyline is left uncovered by the reference lines of its key.
	 * Depending on the result it adds nothing, the whole original or one clone per uncovered
	 * piece, and it adds a CheckInfo entry for each reported piece.
	 */
	private void checkPolyline1(final DMPolyline dMPolyline, boolean checkOverlap,
			final LineSubtract lineSubtract, final String fileName, CheckInfo checkInfo,
			ArrayList arrayList, boolean checkSame) {
		// ライン
		int count = dMPolyline.getCount();
		double[] x = dMPolyline.getX();
		double[] y = dMPolyline.getY();
		double[] z = dMPolyline.getZ();

		// 除外チェック
		if ((count == 2) && (x[0] == x[1]) && (y[0] == y[1])) {
			// A two-point polyline whose ends share x and y has no horizontal extent and is never
			// reported or collected.
			return;
		}

		// ポリラインの差分を求める
		ArrayList polylineArrayList = null;
		if (lineSubtract != null) {
			// getSubtractPolyline is only called when a reference exists. A null result from it is
			// handled the same way as a missing reference.
			polylineArrayList = lineSubtract.getSubtractPolyline(count, x, y, z);
		}

		// 一致するものがない場合
		if (polylineArrayList == null) {
			// Entry ids continue from the current size of checkInfo, so the third entry gets id 3.
			// AppOpt.hide(2) then decides whether the element and point are attached or replaced
			// by null.
			if (checkInfo != null) {
				int id = checkInfo.size() + 1;
				boolean go = AppOpt.hide(id - 1);
				Point3d point3d = dMPolyline.getReferPoint(true);

				String s0 = fileName + " : " + "対応するＤＭに該当する要素なし ";
				String s1 = s0 + DMInfo.getMessage(dMPolyline, false);
				checkInfo.addInfo(id, s1 + Fmt.getCoord(point3d, dMPolyline.is3D(), go), go ? null : dMPolyline,
						go ? null : point3d);
			}
			// An unmatched polyline is collected as the original object, not as a copy.
			arrayList.add(dMPolyline);
			return;
		}

		// 一致する部分がある場合
		int count1 = polylineArrayList.size();
		// An empty piece list means the reference covers the whole polyline, so nothing is
		// reported or collected.
		if (count1 == 0) {
			return;
		}

		// With overlap checking off, any partial difference collects the whole original polyline
		// instead of its pieces.
		if (!checkOverlap) {
			arrayList.add(dMPolyline);
			return;
		}

		Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline1 size=" + count1);

		// ポリゴンも考慮
		boolean doPolygon = dmOldNewSaveDiff1Dialog.isToPolygon();
		// Area comparison replaces the line pieces only when the dialog option is on, the record
		// type is 1 and the polyline closes in 2D.
		if (doPolygon && (dMPolyline.getRecordType() == 1) && dMPolyline.isClosed2D()) {
			// ポリゴンオーバーラップをチェック
			polylineArrayList = checkPolyline2(dMPolyline, lineSubtract, polylineArrayList);
			// A null from checkPolyline2 means the area subtraction produced nothing, and the
			// polyline is dropped without a report entry.
			if (polylineArrayList == null) {
				// ポリゴンを取得できなければ終了
				Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline1 no result polygon");
				return;
			}
			count1 = polylineArrayList.size();
		}

		// A single piece is reported as partly overlapping. A piece that is only a vertical
		// segment is skipped entirely.
		if (count1 == 1) {
			Polyline3d polylineTemp = (Polyline3d) polylineArrayList.get(0);
			// 垂直線
			if (isVertical(polylineTemp)) {
				return;
			}
			if (checkInfo != null) {
				int id = checkInfo.size() + 1;
				boolean go = AppOpt.hide(id - 1);
				Point3d point3d = polylineTemp.getReferPoint(true);
				String s0 = fileName + " : " + "対応するＤＭと一部重なり、一部ずれている ";
				String s1 = s0 + DMInfo.getMessage(dMPolyline, false);
				checkInfo.addInfo(id, s1 + Fmt.getCoord(point3d, dMPolyline.is3D(), go),
						go ? null : dMPolyline, go ? null : point3d);
			}
			// checkSame decides whether a clone carrying the piece's geometry is collected.
			// process07 always reaches this path with true.
			if (checkSame) {
				// 要素追加
				DMPolyline copy = (DMPolyline) dMPolyline.clone();
				copy.setPolyline(polylineTemp);
				arrayList.add(copy);
			}
			return;
		}

		// Each non-vertical piece gets its own report entry and clone. The message states count1,
		// which includes vertical pieces. For example, three pieces with one vertical give two
		// entries, each saying 3 parts.
		for (int jj = 0; jj < count1; ++jj) {
			Polyline3d polylineTemp = (Polyline3d) polylineArrayList.get(jj);

			// 垂直線
			if (isVertical(polylineTemp)) {
				continue;
			}

			if (checkInfo != null) {
				int id = checkInfo.size() + 1;
				boolean go = AppOpt.hide(id - 1);
				Point3d point3d = polylineTemp.getReferPoint(true);
				String s0 = fileName + " : " + "対応するＤＭと一部重なり、" + count1 + " 個の部分がずれている ";
				String s1 = s0 + DMInfo.getMessage(dMPolyline, false);
				checkInfo.addInfo(id, s1 + Fmt.getCoord(point3d, dMPolyline.is3D(), go),
						go ? null : dMPolyline, go ? null : point3d);
			}

			if (checkSame) {
				// 要素追加
				DMPolyline copy = (DMPolyline) dMPolyline.clone();
				copy.setPolyline(polylineTemp);
				arrayList.add(copy);
			}
		}
	}

	/**
	 * Turns the comparison into areas: the target polygon minus the union of reference polygons
	 * assembled from the LineSubtract. The line pieces are returned unchanged when either polygon
	 * cannot be formed.
	 */
	private ArrayList checkPolyline2(final DMPolyline dMPolyline, final LineSubtract lineSubtract,
			final ArrayList polylineArrayList) {
		// ポリゴン化
		Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline2 called");

		Polyline3d polyline3dTar = dMPolyline.createPolyline3d();
		// createPolyline3d may not close even though the caller checked isClosed2D. In that case
		// the earlier line pieces are kept.
		if (!polyline3dTar.isClosed()) {
			Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline2 polyline3dTar not closed");
			return polylineArrayList;
		}
		Polyline3d[] polyline3dRefTemp = LineSubtractUtil.createPolygon(lineSubtract);
		if (polyline3dRefTemp == null) {
			Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline2 null polyline3dRef");
			return polylineArrayList;
		}
		Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline2 polyline3dRef.length = "
				+ polyline3dRefTemp.length);

		// 対象ポリゴンから参照ポリゴンを差し引く
		PolygonOutside[] polyline3dRef = PolygonCheckerUtil.createPolylgonOutside(polyline3dTar);
		PolygonOutside[] polyline3dRefTemp2 = PolygonCheckerUtil.createPolylgonOutside(polyline3dRefTemp);
		// The subtraction works on outside-ring wrappers of both sides. A null result is passed up
		// as null, which makes the caller drop the polyline.
		Polyline3d[] polyline3dTemp = Area2Util.getSubtract(polyline3dRef, polyline3dRefTemp2, null);

		if (polyline3dTemp == null) {
			Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline2 null polyline3dSub");
			return null;
		}

		Chk.wrt("DMOldNewSaveDiff1Action::checkPolyline2 polyline3dSub.length = "
				+ polyline3dTemp.length);

		// An empty subtraction result gives an empty list. The caller then loops zero times and
		// collects nothing, meaning the target area is fully covered.
		ArrayList arrayList3 = new ArrayList(polyline3dTemp.length);
		for (int kk = 0; kk < polyline3dTemp.length; ++kk) {
			arrayList3.add(polyline3dTemp[kk]);
		}

		return arrayList3;
	}

	//  垂直線
	private boolean isVertical(final Polyline3d polyline3dTemp) {
		// Only two-point pieces can qualify, so longer pieces are always treated as non-vertical.
		if (polyline3dTemp.size() != 2) {
			return false;
		}

		// 垂直線

		double[] xs = polyline3dTemp.getX();
		double[] ys = polyline3dTemp.getY();
		// Exact equality of x and y is required. For example, (10,20,5)-(10,20,8) qualifies, while
		// a one-millimetre shift in x does not.
		if ((xs[0] == xs[1]) && (ys[0] == ys[1])) {
			Chk.wrt("DMOldNewSaveDiff1Action::isVertical find vertical segment");
			return true;
		}
		return false;
	}

	/**
	 * Builds a PointChecker from the elements of record type recordTypeDm in `from`. For each
	 * element of the same type in `to`, it searches within eps2D of its coordinate. Elements with
	 * no neighbour, or whose neighbours all differ in content, are added to result.
	 */
	private void checkPoint(int recordTypeDm, final DMData from, final DMData to,
			final boolean[] classFlags, boolean checkSame, final CheckInfo checkInfo,
			final ArrayList result) {
		// 緩和値
		double eps2D = dmOldNewSaveDiff1Dialog.getDistance2D();

		// Ref
		PointChecker checker = makePointChecker(recordTypeDm, from, classFlags);

		String fileName = to.getFileName();

		// to要素を取得
		Object[] objs = to.getElementArray();

		int M = objs.length;
		for (int ii = 0; ii < M; ++ii) {
			if (objs[ii] instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) objs[ii];
				if (dmTuple.isDeleted()) {
					continue;
				}

				switch (recordTypeDm) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// Both the checker and this loop filter on the same record type and class
					// flags, so only like elements are ever compared.
					if (dmTuple.getRecordType() != recordTypeDm) {
						continue;
					}
					// 除外クラス
					int classCode = dmTuple.getClassCode();
					// classFlags is indexed directly by class code. When it is null, every class
					// is accepted.
					if ((classFlags != null) && !classFlags[classCode]) {
						continue;
					}


					// 同じ座標があるかチェック
					Point3s[] p3 = checker.listInCircleSort(dmTuple.getCoordX(), dmTuple.getCoordY(),
							eps2D);

					// A null result from listInCircleSort means no reference element lies within
					// eps2D horizontally. Such an element is reported and collected.
					if (p3 == null) {
						if (checkInfo != null) {
							// フラグを立てる
							int id = checkInfo.size() + 1;
							boolean go = AppOpt.hide(id - 1);

							Point3d point3d = new Point3d(dmTuple.getCoordX(),
									dmTuple.getCoordY(), dmTuple.getCoordZ());

							String s0 = fileName + " : " + "対応するDMに同じ座標の"
									+ DMElem.getRecordTypeName(recordTypeDm) + "要素なし ";
							String s1 = s0 + DMInfo.getMessage(dmTuple, false);
							checkInfo.addInfo(id, s1 + Fmt.getCoord(point3d, dmTuple.is3D(), go),
									go ? null : dmTuple, go ? null : point3d);
						}

						result.add(dmTuple);
						continue;
					}

					// 同じ座標の要素が見つかった
					Chk.wrt("DMOldNewSaveDiff1Action::checkPoint find same coordinate");

					// With checkSame off, a positional match is enough to count as present.
					if (!checkSame) {
						continue;
					}

					// 一致要素が存在して同じかチェック
					boolean isFound = false;
					// Every candidate within the radius is tried, and one content match is enough.
					// Types 3 and 4 compare as arcs, 6 as directions and 7 with the annotation's
					// isSame. Type 5 falls to default, so any type-5 element with a neighbour
					// counts as found.
					for (int jj = 0; jj < p3.length; ++jj) {
						switch (recordTypeDm) {
						case 3:
						case 4:
							Chk.wrt("DMOldNewSaveDiff1Action::checkPoint circle jj=" + jj);
							DMArc dMArc = (DMArc) dmTuple;
							DMArc dMArc2 = (DMArc) p3[jj].getSource();
							if (dMArc.isSamePoints(dMArc2)) {
								isFound = true;
							}
							break;

						case 6:
							DMDirection dMDirection = (DMDirection) dmTuple;
							DMDirection dMDirection2 = (DMDirection) p3[jj].getSource();
							if (dMDirection.isSamePoints(dMDirection2)) {
								isFound = true;
							}
							break;

						case 7:
							DMAnnotation dMAnnotation = (DMAnnotation) dmTuple;
							DMAnnotation dMAnnotation2 = (DMAnnotation) p3[jj].getSource();
							if (dMAnnotation.isSame(dMAnnotation2)) {
								isFound = true;
							}
							break;

						default:
							isFound = true;
							break;
						}
					}
					// Collected only when the loop found no candidate with matching content, even
					// though some element lies within the radius.
					if (!isFound) {
						// 要素追加
						result.add(dmTuple);
					}
					break;

				default:
					// Only types 3 to 7 are processed. process07 never passes other types, so this
					// branch only logs.
					Chk.wrt("DMOldNewSaveDiff1Action::checkPoint recordType=" + recordTypeDm);
					break;
				}
			}
		}
	} // end of checkPoint

	private PointChecker makePointChecker(final int recordType, final DMData dmOld, final boolean[] classFlags) {
		// The checker is sized from the reference data's total vertex count and 2D bounding box,
		// with up to COUNT_PER_TILE points per tile.
		int EXIST_COUNT = dmOld.getVertexCount(false);
		Rect3d cRect = dmOld.getBoundingBox();
		Rect2d boundRect = new Rect2d(cRect.minX, cRect.minY, cRect.maxX, cRect.maxY);
		int kMaxCount = COUNT_PER_TILE;
		PointChecker checker = new PointChecker(boundRect, EXIST_COUNT, kMaxCount);

		// dmOldの要素を取得
		Object[] objs = dmOld.getElementArray();

		int M = objs.length;
		for (int ii = 0; ii < M; ++ii) {
			if (objs[ii] instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) objs[ii];
				if (dmTuple.isDeleted()) {
					continue;
				}

				switch (recordType) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					if (dmTuple.getRecordType() != recordType) {
						continue;
					}
					// 除外クラス
					int classCode = dmTuple.getClassCode();
					if ((classFlags != null) && !classFlags[classCode]) {
						continue;
					}

					// Each point keeps its DMTuple as source, which checkPoint later reads through
					// getSource to compare content.
					checker.addPoint(dmTuple.getCoordX(), dmTuple.getCoordY(), dmTuple.getCoordZ(),
							dmTuple, true);
					break;

				default:
					Chk.wrt("DMOldNewSaveDiff1Action::makePointChecker recordType=" + recordType);
					break;
				}
			}
		}

		return checker;
	}

	/**
	 * Clones every collected element into dmData. Each clone is inserted after the last existing
	 * element of the same class, or appended when no such element exists. When a scene, undo state
	 * or report is given, the clone is also registered in the scene, recorded as a deleted
	 * pre-state or reported.
	 */
	private void appendFrom3DTo2D(final ArrayList arrayList, final DMData dmData,
			final DMScene dmScene, final Vector3d offsetVector, final CheckInfo reportOut,
			final GeoStateEdit geoStateEditOut) {
		// 追加する要素がなければ終了
		if (arrayList.size() == 0) {
			return;
		}

		// 増加要素を追加

		Object[] objsPolyline = dmData.getPolylineArray();
		// The arrays are fetched once before the loop, so insertion anchors come only from
		// elements that existed before this call, never from clones added during it.
		Object[] objsPoint = dmData.getPointArray();
		Object[] objsTuple = dmData.getTupleArray();

		ArrayList arrayListAnnotation = new ArrayList(100);

		int N = arrayList.size();
		for (int ii = 0; ii < N; ++ii) {
			DMElem dmElem = (DMElem) arrayList.get(ii);

			DMElem searchedDmElem = null;
			int classCode = dmElem.getClassCode();

			if (dmElem instanceof DMPolyline) {
				if (objsPolyline != null) {
					// Searching from the end finds the last element of the same class. Polylines,
					// points and other tuples are each searched in their own array.
					for (int jj = objsPolyline.length - 1; jj >= 0; --jj) {
						DMElem refDmElem = (DMElem) objsPolyline[jj];
						if (refDmElem.getClassCode() == classCode) {
							searchedDmElem = refDmElem;
							break;
						}
					}
				}

			} else if (dmElem instanceof DMPoint) {
				if (objsPoint != null) {
					for (int jj = objsPoint.length - 1; jj >= 0; --jj) {
						DMElem refDmElem = (DMElem) objsPoint[jj];
						if (refDmElem.getClassCode() == classCode) {
							searchedDmElem = refDmElem;
							break;
						}
					}
				}

			} else {
				if (objsTuple != null) {
					for (int jj = objsTuple.length - 1; jj >= 0; --jj) {
						DMElem refDmElem = (DMElem) objsTuple[jj];
						if (refDmElem.getClassCode() == classCode) {
							searchedDmElem = refDmElem;
							break;
						}
					}
				}
			}

			DMElem creatingDmElem = null;
			Point3d refPoint3d = null;
			DMColorTable dmColorTable = dmData.getDmColorTable();

			// The instanceof checks run in this order, so an element that matches several of these
			// types takes the first matching branch.
			if (dmElem instanceof DMPolyline) {
				// コピー
				DMPolyline orgDMPolyline = (DMPolyline) dmElem;
				DMPolyline dmPolyline = (DMPolyline) orgDMPolyline.clone();

				int sceneType = orgDMPolyline.getSceneType();
				double upShift = 0;
				boolean isHidden = (orgDMPolyline.getHiddenKind() != 0);
				// 3Dcam
				int dim = orgDMPolyline.is3D() ? 3 : 2;
				if (dmScene != null) {
					dmPolyline.setLinesProxy(dmScene.addPolyline(dmPolyline.getCount(), dmPolyline.getX(),
							dmPolyline.getY(), dmPolyline.getZ(), upShift, classCode, dim, isHidden,
							dmColorTable, offsetVector));
				}

				// 要素追加用
				creatingDmElem = dmPolyline;
				// 参照点
				refPoint3d = dmPolyline.getReferPoint(true);

			} else if (dmElem instanceof DMPoint) {
				// コピー
				DMPoint orgDMPointirection = (DMPoint) dmElem;
				DMPoint dmDirection = (DMPoint) orgDMPointirection.clone();

				int sceneType = dmDirection.getSceneType();
				// 3Dcam
				int dim = orgDMPointirection.is3D() ? 3 : 2;
				if (dmScene != null) {
					dmDirection.setLinesProxy(dmScene.addPoint(dmDirection.getCoordX(), dmDirection.getCoordY(),
							dmDirection.getCoordZ(), 0, classCode, dim, dmColorTable, offsetVector));

					// シンボル
					Polyline3d[] polyline3dSymbol = dmDirection.getSymbolPolyline3D();
					if (polyline3dSymbol != null) {
						dmDirection.setSymbolProxy(dmScene.addSymbol(polyline3dSymbol, classCode, dim, dmColorTable));
					}
				}

				// 要素追加用
				creatingDmElem = dmDirection;
				// 参照点
				refPoint3d = new Point3d(dmDirection.getCoordX(), dmDirection.getCoordY(),
						dmDirection.getCoordZ());

			} else if (dmElem instanceof DMDirection) {
				// コピー
				DMDirection orgDMDirection = (DMDirection) dmElem;
				DMDirection dMDirection = (DMDirection) orgDMDirection.clone();

				int sceneType = dMDirection.getSceneType();
				// 3Dcam
				int dim = orgDMDirection.is3D() ? 3 : 2;
				if (dmScene != null) {
					dMDirection.setLinesProxy(dmScene.addPoint(dMDirection.getCoordX(), dMDirection.getCoordY(),
							dMDirection.getCoordZ(), 0, classCode, dim, dmColorTable, offsetVector));

					// シンボル
					Polyline3d[] polyline3dSymbol = dMDirection.getSymbolPolylines(true);
					if (polyline3dSymbol != null) {
						dMDirection.setSymbolProxy(dmScene.addSymbol(polyline3dSymbol, classCode, dim, dmColorTable));
					}
				}

				// 要素追加用
				creatingDmElem = dMDirection;
				// 参照点
				refPoint3d = new Point3d(dMDirection.getCoordX(), dMDirection.getCoordY(),
						dMDirection.getCoordZ());

			} else if (dmElem instanceof DMArc) {
				// コピー
				DMArc orgDMArc = (DMArc) dmElem;
				// Arcs are drawn in the scene through their approximating polyline, while the
				// clone keeps the arc data and its centre coordinate as reference point.
				DMArc dMArc = (DMArc) orgDMArc.clone();
				// 出力用ポリラインを追加
				Polyline3d polyline3d = dMArc.getApproxPolyline();
				// ポリライン
				int count = polyline3d.size();
				double[] x = polyline3d.getX();
				double[] y = polyline3d.getY();
				double[] z = polyline3d.getZ();

				double upShift = dMArc.getUpShift();
				boolean isHidden = (dMArc.getHiddenKind() != 0);
				if (dmScene != null) {
					dMArc.setLinesProxy(dmScene.addPolyline(count, x, y, z, upShift, dMArc.getClassCode(),
							dMArc.is3D() ? 3 : 2, isHidden, dmColorTable, offsetVector));
				}

				// 要素追加用
				creatingDmElem = dMArc;
				// 参照点
				refPoint3d = new Point3d(dMArc.getCoordX(), dMArc.getCoordY(), dMArc.getCoordZ());

			} else if (dmElem instanceof DMAnnotation) {
				// コピー
				DMAnnotation orgDMAnnotation = (DMAnnotation) dmElem;
				DMAnnotation dMAnnotation = (DMAnnotation) orgDMAnnotation.clone();

				// 要素追加用
				creatingDmElem = dMAnnotation;
				// 参照点
				refPoint3d = new Point3d(dMAnnotation.getCoordX(), dMAnnotation.getCoordY(),
						dMAnnotation.getCoordZ());
				// Annotations are not drawn one by one. They are gathered and sent to the scene in
				// one batch after the loop.
				arrayListAnnotation.add(dMAnnotation);

			} else {
				// An element of any other type is logged and skipped, so it never reaches dmData
				// or the report.
				ErrorLog.println("DMOldNewSaveDiff1Action::append3DTo2D unknown elem");
				continue;
			}

			// シーン、データをセット
			creatingDmElem.setDmScene(dmScene);
			creatingDmElem.setDmData(dmData);

			// 年月日と測量種別を取得
			String date = creatingDmElem.getDateGet();
			// The date and survey kind are only used by the fallback form of addElement, which
			// appends at the end.
			int no = creatingDmElem.getPreciseKind0();

			// 要素をデータに追加
			boolean canAppend = false;
			// Insertion after a same-class element is tried first. A failure is logged and
			// followed by a plain append.
			if (searchedDmElem != null) {
				// 同じクラスが見つかった場合は、そのクラスの要素より後に追加
				canAppend = dmData.addElement(creatingDmElem, searchedDmElem);
				if (!canAppend) {
					ErrorLog.println("DMOldNewSaveDiff1Action::append3DTo2D fail addElement");

					// 追加できなければ最後に追加
					canAppend = dmData.addElement(creatingDmElem, date, no);
				}
			} else {
				// 同じクラスが見つからなかった場合、最後に追加
				canAppend = dmData.addElement(creatingDmElem, date, no);
			}

			// The deleted flag is set only while the pre-state is stored. Undo therefore restores
			// the element as deleted, and it stays live in the data.
			if (geoStateEditOut != null) {
				// 追加前の状態として削除状態を記録
				creatingDmElem.setDeleted(true);
				creatingDmElem.storeState(geoStateEditOut.getPreState());
				creatingDmElem.setDeleted(false);
			}

			if (reportOut != null) {
				// フラグを立てる
				int id = ii + 1;

				// Report ids follow positions in the input list, so skipped unknown elements leave
				// gaps in the numbering.
				String s0 = "DMファイル " + dmData.getFileName() + " に要素追加 ";
				String s1 = s0 + DMInfo.getMessage(creatingDmElem, false);
				reportOut.addInfo(id, s1, creatingDmElem, refPoint3d);
			}
		} // end of appendFrom3DTo2Dend for

		// 注記を配列で追加
		if ((dmScene != null) && (arrayListAnnotation.size() > 0)) {
			dmScene.addAnnotation(arrayListAnnotation, 18, null, offsetVector);
		}
	}

	private String createKey(final DMPolyline dMPolyline, boolean typeE1E2Each, boolean typeWidth,
			boolean typeHidden, boolean typeAttribute) {
		// Builds the grouping key from the class code, followed by the fields selected by the
		// flags in a fixed order. For example, class 1101 with record type 1 and hidden kind 0
		// gives "1101_1_0" when only typeE1E2Each and typeHidden are set, and "1101" when no flag
		// is set.
		StringBuffer sb = new StringBuffer();
		sb.append(dMPolyline.getClassCode());
		if (typeE1E2Each) {
			sb.append('_');
			sb.append(dMPolyline.getRecordType());
		}
		if (typeWidth) {
			sb.append('_');
			sb.append(dMPolyline.getFigureKind());
		}
		if (typeHidden) {
			sb.append('_');
			sb.append(dMPolyline.getHiddenKind());
		}
		if (typeAttribute) {
			sb.append('_');
			sb.append(dMPolyline.getAttributeString());
		}
		return sb.toString();
	}

	// 確認用
	private void dumpHashMap(final HashMap map) {
		if (map.isEmpty()) {
			return;
		}

		// Keys are sorted so the log lists groups in a stable order. Each key is cast to String,
		// matching what createKey produces.
		Object[] keys = map.keySet().toArray();
		Arrays.sort(keys);
		for (int kk = 0; kk < keys.length; ++kk) {
			String key = (String) keys[kk];
			Chk.wrt("DMOldNewSaveDiff1Action::dumpHashMap " + key + " "
					+ ((LineSubtract) map.get(key)).getSegmentCount());
		}
	}


	/**
	 * @param typeE1E2Each ポリライン厳密判定-ID
	 */
	private HashMap makeLineSubtract0(final DMData dmData, boolean typeE1E2Each, boolean typeWidth,
			boolean typeHidden, boolean typeAttribute) {
		// 対象ＤＭの図郭、頂点数を得る
		int REF_MAX_COUNT = dmData.getVertexCount(false);
		// Every LineSubtract shares the whole data's 2D bounding box and total vertex count,
		// however few polylines fall under its key.
		Rect3d corner3d = dmData.getBoundingBox();
		Rect2d corner2d = new Rect2d(corner3d.minX, corner3d.minY, corner3d.maxX, corner3d.maxY);
		HashMap map = new HashMap(); // resultRef

		// Ref
		Object[] objs = dmData.getElementArray();

		int M = objs.length;
		for (int ii = 0; ii < M; ++ii) {
			if (objs[ii] instanceof DMPolyline) {
				DMPolyline dMPolyline = (DMPolyline) objs[ii];
				if (dMPolyline.isDeleted()) {
					continue;
				}

				int classCode = dMPolyline.getClassCode();
				// Class codes outside 0 to 9999 are logged and never enter the map. A target
				// polyline of such a class therefore finds no reference and is always collected as
				// unmatched.
				if ((classCode < 0) || (classCode >= 10000)) {
					ErrorLog.println("DMOldNewSaveDiff1Action::makeLineSubtract0 classCode="
							+ classCode);
					continue;
				}

				String key = createKey(dMPolyline, typeE1E2Each, typeWidth, typeHidden, typeAttribute);
				LineSubtract lineSubtract = (LineSubtract) map.get(key);
				// One LineSubtract is created lazily for each distinct key, and every reference
				// polyline with that key sends its vertices to it.
				if (lineSubtract == null) {
					lineSubtract = new LineSubtract(corner2d, REF_MAX_COUNT, true);
					map.put(key, lineSubtract);
				}

				// ライン
				dMPolyline.sendPolylineToProcessor(lineSubtract);
			}
		}

		return map;
	}

	// 未使用
	private ArrayList connectPolyline(final ArrayList orgList) {
		// リストサイズ
		int size = orgList.size();
		// Fewer than two pieces need no joining, so the same list object is returned.
		if (size < 2) {
			return orgList;
		}
		Chk.wrt("DMOldNewSaveDiff1Action::connectPolyline size0=" + size);

		// 図郭作成 全ライン追加
		Rect2d corner = new Rect2d();
		int maxCount = 0;
		// The network extent covers every vertex, and its capacity is the sum of all vertex
		// counts.
		for (int ii = 0; ii < size; ++ii) {
			Polyline3d current = (Polyline3d) orgList.get(ii);
			corner.expand(current.size(), current.getX(), current.getY());
			maxCount += current.size();
		}

		NetWork netWork = new NetWork(corner, maxCount);

		for (int ii = 0; ii < size; ++ii) {
			Polyline3d current = (Polyline3d) orgList.get(ii);
			// Each polyline becomes a link that carries itself as payload.
			netWork.addLink(current.size(), current.getX(), current.getY(), current.getZ(), current);
		}

		ArrayList arrayList = new ArrayList(size);
		// getAllPath fills arrayList with NetPath objects and returns their count. A count of zero
		// or less falls back to the unjoined input list.
		int size2 = netWork.getAllPath(arrayList);
		Chk.wrt("DMOldNewSaveDiff1Action::connectPolyline size1=" + size2);
		if (size2 <= 0) {
			ErrorLog.println("DMOldNewSaveDiff1Action::connectPolyline size1=" + size2);
			return orgList;
		}

		// pathからpolylineを作成
		ArrayList result = new ArrayList(size2);
		for (int ii = 0; ii < size2; ++ii) {
			NetPath path = (NetPath) arrayList.get(ii);
			// Each path through the network becomes one joined polyline in the result.
			result.add(path.createPolyline3d());
		}

		return result;
	}
}
