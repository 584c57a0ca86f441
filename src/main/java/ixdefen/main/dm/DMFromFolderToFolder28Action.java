/*
 * Reads every DM file in a chosen input folder and gathers their contour polylines into one pool.
 * It steps through elevations from the lowest contour upward by the dialog's interval. At each
 * level it joins the matching contours into network paths. Closed paths with positive area, once
 * aligned with the contour direction, have their polylines switched to depression class codes.
 * Every input file is then written under its own name to the output folder, with an optional
 * shapefile of the found polygons per elevation. processDialog must run first, because the
 * processing methods read their settings from the dialog it creates.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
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
 * 等高線から凹地に変更.
 */
public class DMFromFolderToFolder28Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "凹地の分類コードに変更";
	/**
	 * Created lazily in processDialog and reused on later runs; process02 and process03 read the
	 * folders, interval and shapefile name from it.
	 */
	private DMFromFolderToFolder28Dialog dmFromFolderToFolder28Dialog;
	private static final String FIELD_NAME_ELEVATION = "ELEVATION";// 標高
	private static final int DECIMAL_PLACE_1 = 1;// 小数点以下の桁数
	/**
	 * Incremented in process04 once per reclassified polyline, reported at the end of process02,
	 * and reset to zero both before and after each run in process01.
	 */
	private int count_change_private = 0;// 分類コードを変更した要素数

	public DMFromFolderToFolder28Action(boolean isFinished, AppMediator appMediator) {
		super(MENU_NAME, isFinished, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true, from either the option flag or AppOpt.isLicenseOK();
	 * nothing here sets it back to false.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_sairs_co_jp_20250709()) {
			hasLicense = true;
		}
		boolean isOK = AppOpt.isLicenseOK();
		if (isOK) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		//ライセンスチェック
		processCheckLicense();
		if (!hasLicense) {
			// The user may go on without a license; hasLicense is later passed to
			// DMWriteUtil.saveDmfile and, negated, as the trial flag to the shapefile writer.
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if (!isOK) {
				return false;
			}
		}

		// 親ダイアログを取得
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログの確保
		if (dmFromFolderToFolder28Dialog == null) {
			// The first call builds, packs and centers the dialog; later calls only re-initialize
			// it, so the window keeps its position.
			dmFromFolderToFolder28Dialog = new DMFromFolderToFolder28Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder28Dialog.initialize();
			dmFromFolderToFolder28Dialog.pack();
			dmFromFolderToFolder28Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder28Dialog.initialize();
		}

		// ダイアログ表示
		dmFromFolderToFolder28Dialog.setVisible(true);
		boolean isOK = dmFromFolderToFolder28Dialog.isOK();
		if (!isOK) {
			return false;
		}

		// 入力ディレクトリのチェック
		String openDm = dmFromFolderToFolder28Dialog.getOpenDm();
		// These folder checks are repeated in process02, which reports to the log instead of
		// showing dialogs.
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		// 入力ディレクトリの存在チェック
		File openDirectory = new File(openDm);// インスタンス生成
		boolean isExist = openDirectory.exists();
		if (!isExist) {
			appMediator.showWarningDialog("入力フォルダ[" + openDirectory + "]がありません");
			return false;
		}

		// 出力ディレクトリ
		String saveDm = dmFromFolderToFolder28Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		// 出力ディレクトリの存在チェック
		File saveFile = new File(saveDm);// インスタンス生成
		isExist = saveFile.exists();
		if (!isExist) {
			appMediator.showWarningDialog("出力フォルダ[" + saveFile + "]がありません");
			return false;
		}

		return true;
	}

	/**
	 * メニュー処理.
	 * 入力フォルダのDMファイルの等高線のうち閉じたものを凹地の分類コードに変更し、出力フォルダへ保存する
	 */
	@Override
	public boolean process00(CheckInfo opt_CheckInfo, CheckInfo opt_ResultInfo, Rect3d clipRect) {
		// Always returns true; problems are only reported through landReport.
		process01(opt_CheckInfo, opt_ResultInfo, clipRect);
		return true;
	}

	public void process01(CheckInfo opt_CheckInfo, CheckInfo opt_ResultInfo, Rect3d clipRect) {
		// ライセンスチェック
		if (!hasLicense) {
			//ログ出力
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, message);
		}

		//初期化
		count_change_private = 0;

		// The finally block clears the counter even if process02 throws; the count has already
		// been logged inside process02 on the normal path.
		try {
			//主処理
			process02(opt_CheckInfo, opt_ResultInfo, clipRect);
		} finally {
			//終了処理
			count_change_private = 0;
		}
	}

	/**
	 *  DMファイルを変換
	 * @param opt_CheckInfo
	 * @param opt_ResultInfo
	 * @param clipRect
	 */
	private void process02(CheckInfo opt_CheckInfo, CheckInfo opt_ResultInfo, Rect3d clipRect) {
		//ダイアログの値を取得
		//入力フォルダ
		String openDm = dmFromFolderToFolder28Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			String message = "入力ファイルが指定されていません";
			landReport.report(Reportable.WARNING, message);
			return;
		}

		// 入力フォルダオブジェクトのチェック
		File openDirectory = new File(openDm);// インスタンス生成
		boolean isExist = openDirectory.exists();
		if (!isExist) {
			// ログ出力
			String message = openDm + " 入力フォルダがありません";
			landReport.report(Reportable.WARNING, message);
			return;
		}

		// 出力フォルダオブジェクトの存在チェック
		File saveDirectory = null;
		String saveDm = dmFromFolderToFolder28Dialog.getSaveDm();
		if (saveDm != null && saveDm.length() > 0) {
			saveDirectory = new File(saveDm);// インスタンス生成
			isExist = saveDirectory.exists();
			if (!isExist) {// 存在しない場合
				//ログ出力
				landReport.report(Reportable.WARNING, "出力フォルダ[" + saveDirectory + "]がありません");
				return;
			}
		}
		// saveDirectory is still null here only when the dialog returned an empty or null output
		// path.
		if (saveDirectory == null) {
			//ログ出力
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}

		//等高線の間隔
		double contourInterval = dmFromFolderToFolder28Dialog.getContourInterval();

		//ログ出力
		landReport.report(Reportable.REPORT, "入力フォルダ " + openDirectory.getAbsolutePath());
		landReport.report(Reportable.REPORT, "等高線の間隔 = " + contourInterval);
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveDirectory.getAbsolutePath());

		// Shapeファイルの保存のチェック（拡張子 .shp を付加）
		File saveShpFile = null;
		String saveShpDepression = dmFromFolderToFolder28Dialog.getSaveShpDepression();
		if (saveShpDepression != null && saveShpDepression.length() > 0) {
			// A name the check does not report as having the shp extension gets ".shp" appended,
			// so "depr" becomes "depr.shp" while "depr.shp" is left as is.
			boolean isSameExt = StringUtil.isSameExtension(saveShpDepression, "shp");
			if (!isSameExt) {
				saveShpDepression += ".shp";
			}
			saveShpFile = new File(saveShpDepression);//インスタンス生成
		}

		process03(openDirectory, saveDirectory, saveShpFile, opt_CheckInfo, opt_ResultInfo);

		//ログ出力
		landReport.report(Reportable.REPORT, "分類コードを変更した要素数 = " + Fmt.insertComma(count_change_private));
		appMediator.showReportLastRow();
	}

	/**
	 * DMファイルを読み込み、標高値毎に等高線を処理して保存する
	 * @param openDirectory
	 * @param saveDirectory
	 * @param saveShpFile
	 * @param opt_CheckInfo
	 * @param opt_ResultInfo
	 */
	private void process03(File openDirectory, File saveDirectory, File saveShpFile, CheckInfo opt_CheckInfo, CheckInfo opt_ResultInfo) {
		// 入力ディレクトリ内のDMファイル一覧を取得
		File[] files = DMFileUtil.listupDmFiles(openDirectory, landReport);
		// A null list is treated as no .dm or .kih files found.
		if (files == null) {
			// ログ出力
			String message = openDirectory.getAbsolutePath() + "に.dmあるいは.kihがありません";
			landReport.report(Reportable.WARNING, message);
			return;
		}

		// DMデータの確保
		DMData[] dataArray = new DMData[files.length];
		// 進捗状況モニタの初期化
		measureCountAll = files.length;
		// Every file is read fully before any processing, so contours from different files are
		// pooled and can join into one path. dataArray[i] stays paired with files[i] for the save
		// step.
		for (int mm = 0; mm < files.length; mm++) {
			// 進捗状況モニタの値を更新
			measureCountCurrent = mm;
			measureString0 = (mm + 1) + " / " + files.length + "  " + files[mm].getName();

			//DMFile読み込み
			dataArray[mm] = DMReadAction.createDmData(files[mm], appMediator);

			//該当なし
			if (dataArray[mm] == null) {
				// One unreadable file ends the whole run before anything is saved.
				return;
			}

			//要素数
			int elementCount = dataArray[mm].getElementCount();
			//ログ出力
			landReport.reportOpen(files[mm], "要素数 = " + elementCount);

			//メモリー
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
			// Cancellation is checked only during reading; the elevation loop below does not check
			// it.
			if (measureCanceled) {
				return;
			}
		}

		//--------------------------------------------------
		//		全データから等高線を抜き出し
		//--------------------------------------------------
		//等高線を入れるList
		ArrayList<DMPolyline> dmPolylineList = new ArrayList<DMPolyline>(1000000);
		// process04 changes class codes on these same DMPolyline objects, and the save step writes
		// dataArray rather than this list.
		for (int num = 0; num < dataArray.length; num++) {
			//等高線を抜き出し
			DMPolyline[] dmPolylineArray = dataArray[num].getDmPolylineArray();
			if (dmPolylineArray != null) {
				for (int num2 = 0; num2 < dmPolylineArray.length; num2++) {
					//分類コードにより判定
					boolean isDontCare = DMInfo.isContour(dmPolylineArray[num2].getClassCode());
					if (isDontCare) {
						dmPolylineList.add(dmPolylineArray[num2]);
					}
				}
			}
		}
		//配列に変換
		DMPolyline[] dmPolyline1 = DMPolylineUtil.systemArraycopy(dmPolylineList);
		// A null array is taken to mean no contour was found in any file.
		if (dmPolyline1 == null) {
			//ログ出力
			String message = "DMファイル全体に等高線がありません";
			landReport.report(Reportable.WARNING, message);
			return;
		}
		//ログ出力
		landReport.report(Reportable.REPORT, "等高線の総数 = " + Fmt.insertComma(dmPolyline1.length));

		//--------------------------------------------------
		//	標高値の最大値と最小値の取得
		//--------------------------------------------------
		double max = Double.NEGATIVE_INFINITY;
		double min = Double.POSITIVE_INFINITY;
		// The elevation of each contour is taken from its first point's Z alone.
		for (int mm = 0; mm < dmPolyline1.length; mm++) {
			double elev = dmPolyline1[mm].getFirstZ();

			//最大値の取得
			if (elev > max) {
				max = elev;
			}
			//最小値の取得
			if (elev < min) {
				min = elev;
			}
		}
		//ログ出力
		landReport.report(Reportable.REPORT, "等高線の標高値の最高値 = " + max);
		landReport.report(Reportable.REPORT, "等高線の標低値の最低値 = " + min);

		//--------------------------------------------------
		//	標高値の一致する等高線を検索してポリゴン化
		//--------------------------------------------------
		SHPData saveSHPData = null;
		if (saveShpFile != null) {
			//save shpfile
			saveSHPData = createShpData(saveShpFile);
		}
		//等高線の間隔
		double contourInterval = dmFromFolderToFolder28Dialog.getContourInterval();

		//進捗状況モニタの最大値を設定
		measureCountAll = (int) ((max - min) / contourInterval);
		measureString0 = "標高値毎の処理 " + min + "m から " + max + "m";

		// Levels are min + mm*interval. With min 100 and interval 10 the loop visits 100, 110, …
		// 150, and stops at 160 because 159.99999 > 150. A contour whose Z is off this grid, such
		// as 105, is never matched.
		for (int mm = 0;; mm++) {
			double elev = min + (mm * contourInterval);
			//進捗状況モニタの値を更新
			measureCountCurrent = mm;
			measureString1 = "Z = " + elev;

			//計算誤差を吸収するため ±0.00001m の幅で一致を判定
			double minx = elev - 0.00001;
			double maxx = elev + 0.00001;

			if (minx > max) {
				break;
			}

			//等高線を入れるList
			ArrayList<DMPolyline> dmPolylineList2 = new ArrayList<DMPolyline>(dmPolyline1.length);
			// Every step scans the whole pool, so the cost grows with the number of levels times
			// the number of contours.
			for (int num = 0; num < dmPolyline1.length; num++) {
				double z = dmPolyline1[num].getFirstZ();
				//一致する標高値の抜き出し
				if (minx <= z && z <= maxx) {
					dmPolylineList2.add(dmPolyline1[num]);
				}
			}
			if (dmPolylineList2.isEmpty()) {
				continue;
			}

			//パス処理
			DMPolyline[] dmPolyline2 = DMPolylineUtil.systemArraycopy(dmPolylineList2);
			// Returns only the closed paths whose polylines were reclassified, or null when none
			// were.
			Polyline3d[] closedPolyline3ds = process04(elev, dmPolyline2, opt_CheckInfo, opt_ResultInfo);

			//--------------------------------------------------
			//保存用Shapeレコードの生成
			//--------------------------------------------------
			if (closedPolyline3ds != null && saveSHPData != null) {
				//多角形の作成
				PolygonOutside[] polyOutArray = PolygonCheckerUtil.createPolylgonOutside(closedPolyline3ds);
				if (polyOutArray != null) {
					//Shapeレコードの生成
					SHPRecord shpRecord = saveSHPData.createNewRecord();
					//属性値の設定
					shpRecord.setAttributeDouble(FIELD_NAME_ELEVATION, elev);
					//ジオメトリの設定
					SHPRecordUtil.addPolygonOutside(shpRecord, polyOutArray);
					//Shapeファイルへ登録
					saveSHPData.addRecord(shpRecord);
				}
			}

			//メモリー
			appMediator.updateMemoryStatus();
		}

		//=======================================
		//DMファイル保存
		//========================================
		if (saveDirectory != null) {
			// Every input file is written out under its original name, whether or not any of its
			// polylines changed.
			for (int num = 0; num < files.length; num++) {
				//保存ファイルの生成
				File saveFile = new File(saveDirectory, files[num].getName());
				//保存
				DMWriteUtil.saveDmfile(dataArray[num], saveFile, hasLicense, landReport);
			}
		}

		//=======================================
		//Shapeファイル保存
		//========================================
		if (saveShpFile != null) {
			//レコード数を取得
			int recordCount = saveSHPData.getRecordCountAlive();
			// The shapefile is written only when at least one live record exists, so a run with no
			// depressions leaves no shapefile.
			if (recordCount > 0) {
				String headerPartString = "レコード数=" + Fmt.insertComma(recordCount);// ヘッダーの任意文字列
				//Shapeファイル
				boolean isTrial = !hasLicense;
				SHPWriteUtil.writeShpFile(saveSHPData, saveShpFile, landReport, headerPartString, isTrial);
			}
		}
	}

	/**
	 *　凹地処理
	 * 同じ標高値の等高線から閉じたパスを求め、面積が正のパスを構成する等高線の分類コードを凹地に変更する
	 * @param elevationDouble
	 * @param dmPolyline2
	 * @param opt_CheckInfo
	 * @param opt_ResultInfo
	 * @return 分類コードを変更したパスの配列。なければnull
	 */
	private Polyline3d[] process04(double elevationDouble, DMPolyline[] dmPolyline2, CheckInfo opt_CheckInfo, CheckInfo opt_ResultInfo) {
		Chk.wrt("DMFromFolderToFolder28Action::process04 elev0 = " + elevationDouble + " dmPolyline1.length = " + dmPolyline2.length);

		//----------------------------------
		//NET化
		//----------------------------------
		NetPath[] netPath = DMPolylineUtil.createNetWork(dmPolyline2).getNetPath();
		if (netPath == null || netPath.length == 0) {
			ErrorLog.println("DMFromFolderToFolder28Action::process04 netPath is null");
			return null;
		}

		Chk.wrt("DMFromFolderToFolder28Action::process04 netPath.length = " + netPath.length);

		//Lineを入れるList
		ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(netPath.length);

		//閉じた線抽出
		for (int mm = 0; mm < netPath.length; mm++) {
			//閉じた線か判定
			boolean isClosed = netPath[mm].isClosed();
			if (!isClosed) {
				continue;
			}
			//パスをPolyline3dに変換
			Polyline3d polyline3d = netPath[mm].createPolyline3d();

			//パスの先頭セグメントと同じセグメントを持つ等高線を探し、向きを判定
			boolean isReverse = true;//逆転方向 true:初期値
			boolean isFind = false;
			if (polyline3d.size() >= 2) {
				double[] pntX = polyline3d.getX();
				double[] pntY = polyline3d.getY();

				for (int num4 = 0; num4 < dmPolyline2.length; num4++) {
					Polyline3d polyline3d1 = dmPolyline2[num4].createPolyline3d();
					isReverse = true;
					isFind = polyline3d1.hasSameSegment(pntX[0], pntY[0], pntX[1], pntY[1]);
					if (isFind) {
						isReverse = false;
						break;
					}
					isFind = polyline3d1.hasSameSegment(pntX[1], pntY[1], pntX[0], pntY[0]);
					if (isFind) {
						isReverse = true;
						break;
					}
				}
			}
			//等高線と逆向きなら反転
			if (isFind) {
				if (isReverse) {
					Chk.wrt("DMFromFolderToFolder28Action::process04 reverse polyline3d1");
					polyline3d.reverse();
				}
			} else {
				Chk.wrt("DMFromFolderToFolder28Action::process04 isFind = " + isFind);
			}

			//多角形の面積が0より大きい
			double areaDouble = polyline3d.getArea2D();
			if (areaDouble <= 0) {
				continue;
			}

			//パスを構成するノードを取得
			NetNode[] netNode = netPath[mm].getNetNode();

			//分類コードの変更
			boolean isChange = false;
			// Each node's source DMPolyline is remapped 7101→7105, 7102→7106, 7103→7107 and
			// 7104→7108; other codes are left alone and not counted. A polyline reached again
			// after remapping already holds a 7105–7108 code and falls to default, so it is
			// counted only once.
			for (int num2 = 0; num2 < netNode.length; num2++) {
				//変更前の等高線
				if (netNode[num2].getSource() instanceof DMPolyline) {
					DMPolyline dmPolyline = (DMPolyline) netNode[num2].getSource();

					int classCode_Old = dmPolyline.getClassCode();
					int classCode_New = classCode_Old;

					switch (classCode_Old) {
					case 7101:
						classCode_New = 7105;// 凹地
						dmPolyline.setClassCode(classCode_New);
						count_change_private++;
						isChange = true;
						break;
					case 7102:
						classCode_New = 7106;// 凹地
						dmPolyline.setClassCode(classCode_New);
						count_change_private++;
						isChange = true;
						break;
					case 7103:
						classCode_New = 7107;// 凹地
						dmPolyline.setClassCode(classCode_New);
						count_change_private++;
						isChange = true;
						break;
					case 7104:
						classCode_New = 7108;// 凹地
						dmPolyline.setClassCode(classCode_New);
						count_change_private++;
						isChange = true;
						break;
					default:
						break;
					}
				}
			}

			//変更があり
			if (isChange) {
				Polyline3d polyline3d2 = (Polyline3d) polyline3d.clone();
				polyline3dList.add(polyline3d2);
			}

			//変更後のLine
			if (isChange) {
				Polyline3d polyline3d2 = (Polyline3d) polyline3d.clone();
				Point3d labelPos = polyline3d2.getFirstPoint();

				//確認レベルを１増加
				consecutiveConfirm = consecutiveConfirm + 1;
				//修正情報の登録
				opt_ResultInfo.addInfo(consecutiveConfirm, "分類コードを等高線から凹地に変更", polyline3d2, labelPos, polyline3d2);
			}
		}

		//等高線から変換されなかった（対象地なし）
		if (polyline3dList.isEmpty()) {
			return null;
		}
		//配列に変換
		Polyline3d[] closedPolyline3ds = Polyline3dUtil.systemArraycopy(polyline3dList);
		return closedPolyline3ds;
	}

	/**
	 * SHPファイルを作成（属性値　標高）
	 * @param opt_File
	 * @return
	 */
	private SHPData createShpData(File opt_File) {
		// コンストラクタ引数用
		// 属性フィールド名
		String[] attributeFieldNameArray = { FIELD_NAME_ELEVATION };
		// 属性フィールド型　数値
		char[] datatype = { 'N' };
		// 属性フィールド長
		int[] attributeLengthArray = new int[] { 6 };

		// 属性フィールド長(小数点以下の桁数)
		int[] attributeDecimalLengthArray = { DECIMAL_PLACE_1 };

		// ユーザーIDの配列
		int[] userIdArray = null;

		// バイナリデータの配列
		int[] binaryLengthArray = null;

		//SHPDataの生成
		SHPData shpData = new SHPData(15, opt_File.getName(), opt_File.getAbsolutePath(), attributeFieldNameArray, datatype, attributeLengthArray,
				attributeDecimalLengthArray, userIdArray, binaryLengthArray, landReport);
		// 編集可
		shpData.setEditable();

		return shpData;
	}
}
