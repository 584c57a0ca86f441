/*
 * Updates the acquisition date of elements in new DM data that have no equal element in the old DM
 * file of the same name, and optionally the update date of polylines that only partly match.
 * processDialog shows the options dialog and checks the folders. process00 then runs process01,
 * which checks the folders again, and process02, which takes each new DM from a folder or from the
 * open data. process03 finds the old file of the same name, and process04 loads both, runs
 * processTuple and then processPolyline, reports the counts and may save the result. Every step
 * reads its options from the dialog field, so processDialog must run first, and the two counter
 * fields are shared through each old/new pair.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 新DMと同じファイル名の旧DMを参照フォルダから探し
 * 旧DMに同じ要素が無い新DMの要素の取得年月をダイアログで指定された値に更新するアクション
 */
public class DMOldNewGetDate2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "新DMの取得年月を更新2";
	/**
	 * Built once by processDialog and reused on later runs; every process method reads its folders
	 * and options from it, so none of them works before processDialog has run.
	 */
	private DMOldNewGetDate2Dialog dmOldNewGetDate2Dialog;
	/**
	 * Number of elements whose acquisition date changed for the current old/new pair; process04
	 * resets it, processTuple and then processPolyline add to it, and it doubles as the running
	 * index given to the change info.
	 */
	private int consecutiveDateGet;
	/**
	 * Like the field above but for the update date, which only processPolyline changes; process04
	 * resets it for each pair and uses it to decide whether to save.
	 */
	private int consecutiveDateUpdate;
	/**
	 * コンストラクタ
	 * @param appMediator 調停者
	 */
	public DMOldNewGetDate2Action(boolean parentMenu, AppMediator appMediator) {
		super(MENU_NAME, parentMenu, appMediator);
	}

	/**
	 * 前処理
	 * @return 初期化が成功したらtrue
	 */
	@Override
	public boolean processDialog() {
		super.measureInitialize();
		// ライセンス認証確認
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;// ライセンス認証済み
		}
		// Without a license the run still goes on: hasLicense stays false and process04 later
		// passes !hasLicense to the save call.
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
			hasLicense = false;// ライセンスなし
		}

		// 親フレーム
		appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ
		if (dmOldNewGetDate2Dialog == null) {
			dmOldNewGetDate2Dialog = new DMOldNewGetDate2Dialog(MENU_NAME, appMediator);
			dmOldNewGetDate2Dialog.initialize();
			dmOldNewGetDate2Dialog.pack();// 調整
			dmOldNewGetDate2Dialog.setLocationToCenter(landFrame);
		} else {
			dmOldNewGetDate2Dialog.initialize();
		}
		dmOldNewGetDate2Dialog.setVisible(true);
		// When the dialog is closed without OK, no folder is checked and false is returned.
		if (!dmOldNewGetDate2Dialog.isOK()) {
			return false;
		}

		boolean newIsOpend = dmOldNewGetDate2Dialog.isNewIsOpend();
		// When the open data is used as the new DM, neither the new input folder nor the output
		// folder is needed; only the old folder is always checked.
		if (!newIsOpend) {// 現在開いているファイルを新DMにしない
			// 新DM入力フォルダが存在確認
			String strNewDir = dmOldNewGetDate2Dialog.getInputDmNew();
			File newDir = new File(strNewDir);
			if (!newDir.exists()) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + newDir.getAbsolutePath() + "]がありません");
				return false;
			}
		}

		// 旧DM入力フォルダが存在確認
		String strInputDir = dmOldNewGetDate2Dialog.getInputDmOld();
		File oldDir = new File(strInputDir);
		if (!oldDir.exists()) {
			appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + oldDir.getAbsolutePath() + "]がありません");
			return false;
		}

		if (!newIsOpend) {// 現在開いているファイルを新DMにしない
			// DM出力フォルダが存在確認
			String strOutputDir = dmOldNewGetDate2Dialog.getOutputDmNew();
			File outputDir = new File(strOutputDir);
			if (!outputDir.exists()) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + outputDir.getAbsolutePath() + "]がありません");
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo nextInfo, CheckInfo reverceInfo, GeoStateEdit stateEdit) {
		// Returns true even when process01 stops early on a missing folder; the warning dialog is
		// then the only sign of it.
		process01(nextInfo, reverceInfo, stateEdit);
		return true;
	}

	/**
	 * 処理その1
	 * @param nextInfo 更新の取得年月の変更情報
	 * @param reverceInfo 取得年月の変更情報
	 */
	public void process01(CheckInfo nextInfo, CheckInfo reverceInfo, GeoStateEdit stateEdit) {
		// The same folder checks as processDialog, done again so that process02 gets folders that
		// exist, or null where the open data is used.
		boolean newIsOpend = dmOldNewGetDate2Dialog.isNewIsOpend();

		// ファイルオブジェクト
		File newDir = null;// 新DM入力フォルダ
		// Both stay null when the open data is the new DM; process02 and process04 take this null
		// to mean no input folder and no saving.
		File outputDir = null;// 新DM出力フォルダ

		if (!newIsOpend) {// 現在開いているファイルを新DMにしない
			// 新DM入力フォルダを取得し存在確認
			String strNewDir = dmOldNewGetDate2Dialog.getInputDmNew();
			newDir = new File(strNewDir);
			if (!newDir.exists()) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + newDir.getAbsolutePath() + "]がありません");
				return;
			}
		}

		// 旧DM入力フォルダが存在確認
		String strInputDir = dmOldNewGetDate2Dialog.getInputDmOld();
		File oldDir = new File(strInputDir);
		if (!oldDir.exists()) {
			appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + oldDir.getAbsolutePath() + "]がありません");
			return;
		}

		if (!newIsOpend) {// 現在開いているファイルを新DMにしない
			// DM出力フォルダが存在確認
			String strOutputDir = dmOldNewGetDate2Dialog.getOutputDmNew();
			outputDir = new File(strOutputDir);
			if (!outputDir.exists()) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + outputDir.getAbsolutePath() + "]がありません");
				return;
			}
		}
		process02(newDir, oldDir, outputDir, nextInfo, reverceInfo, stateEdit);
	}

	/**
	 * 処理その2
	 * @param newDir 新DM入力フォルダ(現在開いているファイルを新DMにするときnull)
	 * @param oldDir 旧DM入力フォルダ
	 * @param outputDir 出力フォルダ(結果を保存しないときnull)
	 * @param nextInfo 更新の取得年月の変更情報
	 * @param reverceInfo 取得年月の変更情報
	 */
	private void process02(File newDir, File oldDir, File outputDir, CheckInfo nextInfo, CheckInfo reverceInfo, GeoStateEdit stateEdit) {
		if (!dmOldNewGetDate2Dialog.isNewIsOpend()) {// 現在開いているファイルを新DMにしない
			// 現在開いているファイルを新DMにしない場合
			// 新DM入力フォルダの全ファイルを参照
			File[] newFile = newDir.listFiles();
			// File.listFiles returns null when the path is not a directory or cannot be read, so
			// both null and an empty listing end the run with one warning.
			if (newFile == null || newFile.length == 0) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + newDir.getAbsolutePath() + "]にはファイルがありません");
				return;
			}

			// 複数のDMファイルを翻訳したクラスを保持する配列
			ArrayList<DMData> dmDataList = new ArrayList<DMData>(newFile.length);

			// 新DM入力フォルダを処理
			measureCountAll = newFile.length;
			for (int fileIndex = 0; fileIndex < newFile.length; fileIndex++) {
				measureCountCurrent = fileIndex;
				String fileName = newFile[fileIndex].getName();
				// Only names with a dm or kih extension are passed on; all other files are skipped
				// without a report.
				if (StringUtil.isSameExtension(fileName, "dm") || StringUtil.isSameExtension(fileName, "kih")) {
					measureString0 = fileName;
					// 取得年月更新1
					process03(null, newFile[fileIndex], oldDir, outputDir, nextInfo, reverceInfo, stateEdit);
				}
			}
			return;
		}

		// 現在開いているファイルを新DMにする場合
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray != null) {
			// 複数DMファイルを処理
			measureCountAll = dmDataArray.length;
			for (int dmIndex = 0; dmIndex < dmDataArray.length; dmIndex++) {
				measureCountCurrent = dmIndex;
				measureString0 = dmDataArray[dmIndex].getFileName();
				// 取得年月更新1
				process03(dmDataArray[dmIndex], null, oldDir, outputDir, nextInfo, reverceInfo, stateEdit);
			}
			return;
		}
	}

	/**
	 * 処理その3 一つの新DMを処理
	 * @param newDmData 新DM(オブジェクトが無いときnull)
	 * @param newFile 新DMファイル(newDmDataがnullのとき非null)
	 * @param oldDir 旧DM入力フォルダ
	 * @param outputDir 出力フォルダ(結果を保存しないときnull)
	 * @param nextInfo 更新の取得年月の変更情報
	 * @param reverceInfo 取得年月の変更情報
	 */
	private void process03(DMData newDmData, File newFile, File oldDir, File outputDir, CheckInfo nextInfo, CheckInfo reverceInfo, GeoStateEdit stateEdit) {
		// レポート
		LandReport landReport = appMediator.getLandReport();

		// 旧DM入力フォルダの全ファイルを参照
		File oldFile[] = oldDir.listFiles();
		if (oldFile == null || oldFile.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ[" + oldDir.getAbsolutePath() + "]にはファイルがありません");
			return;
		}

		// 対象と同じファイル名のDMファイルを探す
		String targetName;
		if (newDmData != null) {// 対象が現オブジェクトのとき
			targetName = newDmData.getFileName();// ファイル名
		} else {
			targetName = newFile.getName();// ファイル名
		}
		for (int oldIndex = 0; oldIndex < oldFile.length; oldIndex++) {
			// Names are compared ignoring case, so A001.DM matches a001.dm; the first match in
			// listing order is the only one processed.
			if (oldFile[oldIndex].getName().compareToIgnoreCase(targetName) == 0) {
				// 取得年月更新2
				process04(newDmData, newFile, oldFile[oldIndex], outputDir, nextInfo, reverceInfo, stateEdit);
				return;
			}
		}

		// 同じファイルがなかった場合
		landReport.report(Reportable.WARNING, "フォルダ[" + oldDir.getAbsolutePath() + "]には" + targetName + "がありません");
		return;
	}

	/**
	 * 処理その4 二つのDMを処理
	 * @param newDmData 新DM(オブジェクトが無いときnull)
	 * @param newFile 新DMファイル(newDmDataがnullのとき非null)
	 * @param oldFile 旧DMファイル
	 * @param outputDir 出力フォルダ(結果を保存しないときnull)
	 * @param nextInfo 更新の取得年月の変更情報
	 * @param reverceInfo 取得年月の変更情報
	 */
	private void process04(DMData newDmData, File newFile, File oldFile, File outputDir, CheckInfo nextInfo, CheckInfo reverceInfo, GeoStateEdit stateEdit) {
		// レポート
		LandReport landReport = appMediator.getLandReport();

		// 対象DM
		DMData targetDmData;
		if (newDmData != null) {// 現オブジェクトのとき
			targetDmData = newDmData;
		} else {
			// A new DM from a folder is read here; if reading gives null, the pair is dropped with
			// nothing reported by this method.
			targetDmData = DMReadAction.createDmData(newFile, appMediator);
		}
		if (targetDmData == null) {
			return;
		}

		// 参照DM
		DMData refDmData = DMReadAction.createDmData(oldFile, appMediator);
		if (refDmData == null) {
			return;
		}

		// 取得年月・更新の取得年月を変更した要素の数
		consecutiveDateUpdate = 0;
		consecutiveDateGet = 0;

		// 円・円弧・点・方向・注記の取得年月を更新
		processTuple(targetDmData, refDmData, reverceInfo, stateEdit);

		// 面・線の取得年月を更新
		processPolyline(targetDmData, refDmData, nextInfo, reverceInfo, stateEdit);

		// レポート
		landReport.report(Reportable.REPORT, "対象 " + (newDmData != null ? newDmData.getFileName() : newFile.getAbsolutePath()));
		landReport.report(Reportable.REPORT, "参照 " + oldFile.getAbsolutePath());
		if (consecutiveDateGet == 0) {
			landReport.report(Reportable.REPORT, " 取得年月を変更した要素の数 = 0");
		} else {
			landReport.report(Reportable.GOODNEWS, " 取得年月を変更した要素の数 = " + Fmt.insertComma(consecutiveDateGet));
		}
		if (consecutiveDateUpdate == 0) {
			landReport.report(Reportable.REPORT, " 更新の取得年月を変更した要素の数 = 0");
		} else {
			landReport.report(Reportable.GOODNEWS, " 更新の取得年月を変更した要素の数 = " + Fmt.insertComma(consecutiveDateUpdate));
		}

		// 新DMを保存
		if (outputDir != null) {// 保存フォルダが指定されていて、
			// Saves when either date changed, or always when the dialog is not set to save only
			// changed DMs; the file keeps its name inside the output folder.
			if (consecutiveDateGet > 0 || consecutiveDateUpdate > 0 || !dmOldNewGetDate2Dialog.isSaveOnlyChanged()) {// 変更があるか全てのDMを保存
				File saveFile = new File(outputDir, newFile.getName());
				DMSaveAction.process3(targetDmData, saveFile, null, !hasLicense, appMediator);
			}
		}
	}

	/**
	 * 円・円弧・点・方向・注記で参照DMに同じ要素が無いものの取得年月を更新
	 * @param targetData 対象のDMオブジェクト
	 * @param refData 参照のDMオブジェクト
	 * @param reverceInfo 取得年月の変更情報
	 */
	private void processTuple(DMData targetData, DMData refData, CheckInfo reverceInfo, GeoStateEdit stateEdit) {
		// レポート
		LandReport landReport = appMediator.getLandReport();

		// 参照DMのPointChecker
		PointChecker referChecker = createPointChecker(refData);
		// With no tuples in the old DM there is nothing to match against, and no tuple of the new
		// DM is changed.
		if (referChecker == null) {// チェックオブジェクト無し
			return;
		}

		// 点方向注記チェックオプション
		boolean diffAttribute = dmOldNewGetDate2Dialog.isDiffAttribute();// 属性

		// 数カウント
		int overlap = 0;// 同じと判定した要素の数
		int overlapDateGet = 0;// 取得年月が既に指定値の要素の数
		int targetCount = 0;// 取得年月を更新する要素の数

		// 検索結果の点のリスト
		ArrayList<Point3s> pointList = new ArrayList<Point3s>(10);

		// 取得年月処理するかチェック
		boolean processDateGet = dmOldNewGetDate2Dialog.isProcessDateGet();
		String stringDateGet = null;
		if (processDateGet) {// 取得年月
			stringDateGet = dmOldNewGetDate2Dialog.getProcessDateGet();
		}

		// 対象DMの点方向注記をを参照DMの点方向注記を検索
		Object[] targeObject = targetData.getElementArray();
		for (int objIndex = 0; objIndex < targeObject.length; objIndex++) {
			if (targeObject[objIndex] instanceof DMTuple) {
				DMTuple targeTuple = (DMTuple) targeObject[objIndex];// 点方向注記

				double targetX = targeTuple.getCoordX();
				double targetY = targeTuple.getCoordY();
				double targetZ = targeTuple.getCoordZ();
				// The checker puts into pointList the old tuples found at the target coordinates
				// and returns how many it found. The first one with the same record type and class
				// code, and with the same attributes when that option is on, counts as equal. A
				// direction must also have the same points and an annotation the same content.
				int foundNumDispatch = referChecker.pickPoint3dArray(targetX, targetY, targetZ, pointList);
				DMTuple occurTuple = null;
				for (int pointIndex = 0; pointIndex < foundNumDispatch; pointIndex++) {
					DMTuple refDispatch = (DMTuple) pointList.get(pointIndex).getSource();

					if (targeTuple.getRecordType() != refDispatch.getRecordType() || targeTuple.getClassCode() != refDispatch.getClassCode()) {// 要素種別 種別コード
						continue;// 要素種別が異なる
					}
					if (diffAttribute && targeTuple.getAttributeString().compareTo(refDispatch.getAttributeString()) != 0) {// 属性
						continue;// 属性が異なる
					}
					if (targeTuple.getRecordType() == 6) {// 方向
						if (!((DMDirection) targeTuple).isSamePoints((DMDirection) refDispatch)) {// 方向
							continue;// 方向が異なる
						}
					} else if (targeTuple.getRecordType() == 7) {// 注記
						if (!((DMAnnotation) targeTuple).isSame((DMAnnotation) refDispatch)) {// 文字列・フォント等
							continue;// 注記の内容が異なる
						}
					}
					occurTuple = refDispatch;
					break;// 参照要素を見つけた
				}

				// Only tuples with no equal old element are candidates; one already holding the
				// dialog date is counted and left alone.
				if (occurTuple != null) {// 参照要素を見つけた
					overlap++;// 同じと判定した数カウント
				} else {// 参照要素を見つけなかった
					if (processDateGet) {// 取得年月処理
						String oldDateGet = targeTuple.getDateGet();
						if (oldDateGet.compareTo(stringDateGet) == 0) {// 取得年月がダイアログで指定された取得年月と同じ
							overlapDateGet++;// 同じ取得年月の数カウント
							continue;// 次へ
						}

						// 元に戻る情報
						if (stateEdit != null) {
							// The state is stored before the date is set, so the undo record keeps
							// the old date.
							targeTuple.storeState(stateEdit.getPreState());
						}

						// 取得年月を変更
						targeTuple.setDateGet(stringDateGet);

						// カウント
						consecutiveDateGet++;
						String infoGet = targetData.getFileName() + " 取得年月を「" + oldDateGet + "」から「" + stringDateGet + "」に変更 " + DMInfo.getMessage(targeTuple);
						// The element itself is only given when undo is in use; the tuple's own
						// coordinates are kept as the place of the change.
						reverceInfo.addInfo(consecutiveDateGet, infoGet, stateEdit != null ? targeTuple : null, new Point3d(targetX, targetY, targetZ));
						targetCount++;// 取得年月を更新する要素の数をカウント
					}
				}
			}
		}

		// レポート
		landReport.report(Reportable.REPORT, targetData.getFileName() + " 同じと判定した面・線以外の数 = " + Fmt.insertComma(overlap));
		if (processDateGet) {// 取得年月
			landReport.report(Reportable.REPORT, targetData.getFileName() + "   ダイアログで指定された取得年月が既に設定されている要素数 = " + Fmt.insertComma(overlapDateGet));
			landReport.report(Reportable.REPORT, targetData.getFileName() + "   ダイアログで指定された取得年月に変更した要素数 = " + Fmt.insertComma(targetCount));
		}
	}

	/**
	 * 面・線で参照DMに座標が一致するものが無いものの取得年月を更新
	 * @param targetData 対象のDMオブジェクト
	 * @param refData 参照のDMオブジェクト
	 * @param nextInfo 更新の取得年月の変更情報
	 * @param preInfo 取得年月の変更情報
	 */
	private void processPolyline(DMData targetData, DMData refData, CheckInfo nextInfo, CheckInfo preInfo, GeoStateEdit stateEdit) {
		// レポート
		LandReport landReport = appMediator.getLandReport();

		// 参照DMの線分チェッカー作成
		CheckSegmentTile referChecker = createCheckSegmentTile(refData);
		if (referChecker == null) {// チェックオブジェクト無し
			return;
		}

		// ポリライン線分チェックオプション
		boolean typeE1E2Each = dmOldNewGetDate2Dialog.isTypeE1E2Each();// 要素種別区別
		boolean diffFigure = dmOldNewGetDate2Dialog.isDiffFigure();// 線種
		boolean diffHidden = dmOldNewGetDate2Dialog.isDiffHidden();// 隠線消去区分区別
		boolean diffAttribute = dmOldNewGetDate2Dialog.isDiffAttribute();// 属性区別

		// 数カウント
		int overlap = 0;// 同じと判定した要素の数
		int overlapDateGet = 0;// 取得年月が既に指定値の要素の数
		int targetCount = 0;// 取得年月を更新する要素の数
		int overlapDateUpdate = 0;// 更新の取得年月が既に指定値の要素の数
		int targetUpdateCount = 0;// 更新の取得年月を更新する要素の数

		// 検索結果のポリラインのリスト
		ArrayList<DMPolyline> polylineList = new ArrayList<DMPolyline>(10);

		// 取得年月処理するかチェック
		boolean processDateGet = dmOldNewGetDate2Dialog.isProcessDateGet();// 一致の要素の取得年月処理するか
		String stringDateGet = null;
		if (processDateGet) {// 取得年月
			stringDateGet = dmOldNewGetDate2Dialog.getProcessDateGet();
		}
		boolean processDateUpdate = dmOldNewGetDate2Dialog.isProcessDateUpdate();// 一致の要素の更新の取得年月処理するか
		String stringDateUpdate = null;
		if (processDateUpdate) {// 更新の取得年月
			stringDateUpdate = dmOldNewGetDate2Dialog.getProcessDateUpdate();
		}

		// 対象DMの面・線を参照DMの面・線から検索
		Object[] polyObject = targetData.getElementArray();
		for (int objIndex = 0; objIndex < polyObject.length; objIndex++) {
			if (polyObject[objIndex] instanceof DMPolyline) {
				DMPolyline targetPolyline = (DMPolyline) polyObject[objIndex];// 面・線

				// The search point is the middle of the first segment, so polylines with fewer
				// than two points are skipped and not counted in any total.
				if (targetPolyline.getCount() < 2) {
					continue;// 点数が少ない
				}

				// 最初の線分の中点を取得して参照DMの線分を検索
				double[] xArray = targetPolyline.getX();
				double[] yArray = targetPolyline.getY();
				targetPolyline.getZ();
				double x = (xArray[0] + xArray[1]) / 2.0;
				double y = (yArray[0] + yArray[1]) / 2.0;
				// Example: for a first segment from (0,0) to (10,4), the midpoint is (5,2) and the
				// search box runs from (4.99999,1.99999) to (5.00001,2.00001). Every old polyline
				// found there goes into polylineList.
				int foundNum = referChecker.pickSource(x - 1.0e-5, y - 1.0e-5, x + 1.0e-5, y + 1.0e-5, polylineList);// 点の付近の線分を含む矩形内にあるポリラインを配列取得
				DMPolyline refPolyline = null;
				Point3d targetPoint = null;// 一部重なる線分の中点
				// refPolyline is set back to null on each rejection, so after the loop a non-null
				// value means only that a break found a whole match.
				for (int pointIndex = 0; pointIndex < foundNum; pointIndex++) {
					refPolyline = polylineList.get(pointIndex);

					if (typeE1E2Each && targetPolyline.getRecordType() != refPolyline.getRecordType()) {// 要素種別が区別されていて要素種別が異なる
						refPolyline = null;
						continue;// 次
					}
					if (targetPolyline.getClassCode() != refPolyline.getClassCode()) {// 種別コード
						refPolyline = null;
						continue;// 次
					}
					if (diffFigure && targetPolyline.getFigureKind() != refPolyline.getFigureKind()) {// 線種
						refPolyline = null;
						continue;// 次
					}
					if (diffHidden && targetPolyline.getHiddenKind() != refPolyline.getHiddenKind()) {// 隠線消去区分
						refPolyline = null;
						continue;// 次
					}
					if (diffAttribute && targetPolyline.getAttributeString().compareTo(refPolyline.getAttributeString()) != 0) {// 属性
						refPolyline = null;
						continue;// 次
					}
					// When the whole polyline does not match, a shared segment is looked for, but
					// only while update-date processing is on and none was found yet. Only the
					// first midpoint found is kept in targetPoint.
					if (!isPolylineMatchWhole(targetPolyline, refPolyline)) {// 全体が一致しない
						if (processDateUpdate && targetPoint == null) {// 更新の取得年月処理
							targetPoint = isPolylineMatchPart(targetPolyline, refPolyline);
						}
						refPolyline = null;
						continue;// 次
					}
					break;// 参照要素を見つけた
				}

				// A whole match leaves the polyline out of both date updates.
				if (refPolyline != null) {// 参照要素を見つけた
					overlap++;// 同じと判定した数カウント
					continue;// 次
				}

				// The acquisition date is changed for every polyline without a whole match,
				// whether or not it shares a segment with an old one.
				if (processDateGet) {// 取得年月処理
					String oldDateGet = targetPolyline.getDateGet();
					if (oldDateGet.compareTo(stringDateGet) == 0) {// 取得年月がダイアログで指定された取得年月と同じ
						overlapDateGet++;// 同じ取得年月の数カウント
					} else {// 取得年月がダイアログで指定された取得年月と違う
						// 元に戻る情報
						if (stateEdit != null) {
							targetPolyline.storeState(stateEdit.getPreState());
						}

						// 取得年月を変更
						targetPolyline.setDateGet(stringDateGet);

						// カウント
						Polyline3d state = targetPolyline.createPolyline3d();
						Point3d c3d = state.getFirstPoint();// 変更のあったポリラインの最初の点
						consecutiveDateGet++;// カウント
						String infoGet = targetData.getFileName() + " 取得年月を「" + oldDateGet + "」から「" + stringDateGet + "」に変更 " + DMInfo.getMessage(targetPolyline);
						preInfo.addInfo(consecutiveDateGet, infoGet, stateEdit != null ? targetPolyline : null, c3d, state);
						targetCount++;// 取得年月を変更する要素の数をカウント
					}
				}
				// The update date is only changed when some candidate of the same kind shares at
				// least one whole segment. The same polyline can therefore get both changes in one
				// pass.
				if (processDateUpdate && targetPoint != null) {// 更新の取得年月処理
					Chk.wrt("DMOldNewGetDate2::processPolyline match part");
					String oldDateUpdate = targetPolyline.getDateUpdate();
					if (oldDateUpdate.compareTo(stringDateUpdate) == 0) {// 更新の取得年月がダイアログで指定された取得年月と同じ
						Chk.wrt("DMOldNewGetDate2::processPolyline stringDateUpdate is same");
						overlapDateUpdate++;// 同じ取得年月の数カウント
					} else {// 更新の取得年月がダイアログで指定された取得年月と違う
						// 元に戻る情報
						if (stateEdit != null) {
							targetPolyline.storeState(stateEdit.getPreState());
						}

						// 取得年月を変更
						targetPolyline.setDateUpdate(stringDateUpdate);

						// カウント
						Polyline3d state = targetPolyline.createPolyline3d();
						Point3d c3d = state.getFirstPoint();// 変更のあったポリラインの最初の点
						consecutiveDateUpdate++;// カウント
						String infoUpdate = targetData.getFileName() + " 更新の取得年月を「" + oldDateUpdate + "」から「" + stringDateUpdate + "」に変更 " + DMInfo.getMessage(targetPolyline);
						nextInfo.addInfo(consecutiveDateUpdate, infoUpdate, stateEdit != null ? targetPolyline : null, c3d, state);
						targetUpdateCount++;// 更新の取得年月を変更する要素の数をカウント
					}
				}
			}
		}

		// レポート
		landReport.report(Reportable.REPORT, targetData.getFileName() + " 同じと判定した面・線の数 = " + Fmt.insertComma(overlap));
		if (processDateGet) {// 取得年月
			landReport.report(Reportable.REPORT, targetData.getFileName() + "   ダイアログで指定された「取得年月」が既に設定されている要素数 = " + Fmt.insertComma(overlapDateGet));
			landReport.report(Reportable.REPORT, targetData.getFileName() + "   ダイアログで指定された「取得年月」に変更した要素数 = " + Fmt.insertComma(targetCount));
		}
		if (processDateUpdate) {// 更新の取得年月
			landReport.report(Reportable.REPORT, targetData.getFileName() + "   ダイアログで指定された「更新の取得年月」が既に設定されている要素数 = " + Fmt.insertComma(overlapDateUpdate));
			landReport.report(Reportable.REPORT, targetData.getFileName() + "   ダイアログで指定された「更新の取得年月」に変更した要素数 = " + Fmt.insertComma(targetUpdateCount));
		}
	}

	/**
	 * 二つの線分が完全に重なっているか判定
	 * @param polyline0 線分0　このプロパティを変更せず判定
	 * @param polyline1 線分1　このプロパティを変更せず判定
	 * @return 重なっている/重なっていない
	 */
	private boolean isPolylineMatchWhole(DMPolyline polyline0, DMPolyline polyline1) {
		// 線分1
		int pointCount0 = polyline0.getCount();// 点数
		// 線分2
		int pointCount1 = polyline1.getCount();// 点数
		// Polylines with different vertex counts are never a whole match; equal counts go on to
		// the geometric test on all three coordinate arrays.
		if (pointCount0 != pointCount1) {// 点数が異なる
			return false;
		}
		// 線分が重なっているか判定
		return Geom3d.isPointOnSegment(pointCount0, polyline0.getX(), polyline0.getY(), polyline0.getZ(), pointCount1, polyline1.getX(), polyline1.getY(), polyline1.getZ(), true, true);
	}

	/**
	 * 二つの線分が重なる部分を持つか判定
	 * @param polyline0 線分0　このプロパティを変更せず判定
	 * @param polyline1 線分1　このプロパティを変更せず判定
	 * @return 重なる部分を持つなら重なる部分の点　持たないならnull
	 */
	private Point3d isPolylineMatchPart(DMPolyline polyline0, DMPolyline polyline1) {
		// 線分1
		int pointCount0 = polyline0.getCount();// 点数
		double[] x0Array = polyline0.getX();
		double[] y0Array = polyline0.getY();
		double[] z0Array = polyline0.getZ();
		// 線分2
		int pointCount1 = polyline1.getCount();// 点数
		double[] x1Array = polyline1.getX();
		double[] y1Array = polyline1.getY();
		double[] z1Array = polyline1.getZ();
		// 線分1のそれぞれの線分と線分2のそれぞれの線分が同じか判定
		for (int sidePoint0 = 0, point0 = 1; point0 < pointCount0; sidePoint0++, point0++) {
			for (int sidePoint1 = 0, point1 = 1; point1 < pointCount1; sidePoint1++, point1++) {
				// 同じ方向か判定
				if (Geom3d.isSame(x0Array[sidePoint0], y0Array[sidePoint0], z0Array[sidePoint0], x1Array[sidePoint1], y1Array[sidePoint1], z1Array[sidePoint1]) && Geom3d.isSame(x0Array[point0], y0Array[point0], z0Array[point0], x1Array[point1], y1Array[point1],
						z1Array[point1])) {// 線分が一部重なる
					return new Point3d((x0Array[sidePoint0] + x0Array[point0]) / 2.0, (y0Array[sidePoint0] + y0Array[point0]) / 2.0, (z0Array[sidePoint0] + z0Array[point0]) / 2.0);
				}
				// 逆方向か判定
				if (Geom3d.isSame(x0Array[sidePoint0], y0Array[sidePoint0], z0Array[sidePoint0], x1Array[point1], y1Array[point1], z1Array[point1])
						&& Geom3d.isSame(x1Array[sidePoint1], y1Array[sidePoint1], z1Array[sidePoint1], x0Array[point0], y0Array[point0], z0Array[point0])) {// 線分が一部重なる
					// Either way the midpoint is taken from polyline0. For example,
					// (0,0,0)-(2,0,0) against the reversed (2,0,0)-(0,0,0) gives (1,0,0).
					return new Point3d((x0Array[sidePoint0] + x0Array[point0]) / 2.0, (y0Array[sidePoint0] + y0Array[point0]) / 2.0, (z0Array[sidePoint0] + z0Array[point0]) / 2.0);
				}
			}
		}
		return null;
	}

	/**
	 * PointCheckerを作成
	 * @param dmData DMオブジェクト
	 * @return PointChecker点方向注記が無いときnull
	 */
	private PointChecker createPointChecker(DMData dmData) {
		// レポート
		LandReport landReport = appMediator.getLandReport();

		Object[] object = dmData.getElementArray();

		// 図郭の範囲でチェッカーを作成
		Rect2d sheetRect = (Rect2d) dmData.getSheetRect().clone();
		PointChecker referChecker = new PointChecker(sheetRect, 1000);// 作成
		for (int objIndex = 0; objIndex < object.length; objIndex++) {
			if (object[objIndex] instanceof DMTuple) {
				DMTuple targeTuple = (DMTuple) object[objIndex];// 点方向注記
				// Each tuple is its own source, which lets processTuple cast getSource back to
				// DMTuple.
				referChecker.addPoint(targeTuple.getCoordX(), targeTuple.getCoordY(), targeTuple.getCoordZ(), targeTuple, true);
			}
		}

		// A DM with no tuple gives null with a warning; processTuple then changes nothing.
		if (referChecker.getPointCount() == 0) {
			landReport.report(Reportable.WARNING, dmData.getFullName() + "には円・円弧・点・方向・注記がありません");
			return null;
		}
		return referChecker;
	}

	/**
	 * CheckSegmentTileを作成
	 * @param dmData DMオブジェクト
	 * @return CheckSegmentTile線分が無いときnull
	 */
	private CheckSegmentTile createCheckSegmentTile(DMData dmData) {
		// レポート
		LandReport landReport = appMediator.getLandReport();

		// 図郭の範囲でチェッカーを作成
		Rect2d sheetRect = (Rect2d) dmData.getSheetRect().clone();
		int vertexCount;
		// The DM's vertex count is passed in when the tile checker is built over the sheet
		// rectangle.
		vertexCount = dmData.getVertexCount(false);
		CheckSegmentTile referChecker = new CheckSegmentTile(sheetRect, vertexCount);
		Object[] object = dmData.getPolylineArray();
		// A null polyline array gives a warning and null, and processPolyline then changes no
		// polyline.
		if (object == null) {
			landReport.report(Reportable.WARNING, dmData.getFullName() + "には面・線がありません");
			return null;
		}
		for (int objIndex = 0; objIndex < object.length; objIndex++) {
			DMPolyline targePolyline = (DMPolyline) object[objIndex];// ポリライン
			// Each polyline is its own source, so pickSource in processPolyline returns DMPolyline
			// objects directly.
			referChecker.addPolyline(targePolyline.getCount(), targePolyline.getX(), targePolyline.getY(), targePolyline.getZ(), targePolyline);
		}

		return referChecker;
	}

}
