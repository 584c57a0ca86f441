/*
 * Replaces the Z values of grid point sheets (.csv or .txt) with heights taken from point
 * shapefiles in one folder, for one sheet or for every sheet in a folder. For each sheet,
 * shapefile points inside the sheet's bounding box plus the search distance are loaded, and each
 * sheet point takes the nearest or the highest shapefile point within that distance, but only when
 * it is higher than the original Z. Rows are written to the output file with optional original-Z
 * and difference columns, the changed count is reported, and the largest changes can be registered
 * in a CheckInfo. processDialog or processDialogForBatch must run first, because they create the
 * dialog that process01 to process04 read their settings from. Control flows process00, process01,
 * then process02 per sheet, process03 to open the output, and process04 to write it.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 座標データシートのZ値を上書き更新（シェープファイルの点の高さで上書き）
 *
 */
public class CSVSheetUpdateElev0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the base action and used as the title of the license confirmation and of the
	 * dialog.
	 */
	private final static String MENU_NAME = "グリッド(.txt)のZ値更新";

	//小数点表示の桁数を定数定義
	private static final int DECIMAL_PLACE = 3;

	/* ダイアログ */
	private CSVSheetUpdateElev0Dialog csvSheetUpdateElev0Dialog = null;

	/**
	 * The caller's license flag is the starting value; processCheckLicense can later raise it to
	 * true but never lowers it.
	 */
	public CSVSheetUpdateElev0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);

		this.hasLicense = hasLicense;
	}

	/**
	 * Only ever sets the flag to true, so once granted it stays granted for the life of this
	 * action.
	 */
	private void processCheckLicense() {

		//オプション設定時は無条件にライセンスが正常とみなす
		if( OptOpt.optionAerotech() ) {
			hasLicense = true;
		}

		//ライセンスが正常ならば保存機能を使えるようになる
		if(AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		//ライセンスチェック
		processCheckLicense();

		// Without a license the user may still go on after confirming; in this class the flag
		// otherwise only adds a warning to the report in process01.
		if( !hasLicense ) {
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				//キャンセルボタンなら処理しない
				return false;
			}
		}

		String cmd = Util.getClassName();
		//ダイアログを作成（バッチ処理無し）
		LandFrame owner = appMediator.getLandFrame();
		// The dialog is built, packed and centred once and then reused, so later calls only
		// reinitialize it and keep its first size and position.
		if( csvSheetUpdateElev0Dialog == null) {
			csvSheetUpdateElev0Dialog = new CSVSheetUpdateElev0Dialog(MENU_NAME, cmd, null, appMediator);
			csvSheetUpdateElev0Dialog.initialize();
			csvSheetUpdateElev0Dialog.pack();
			csvSheetUpdateElev0Dialog.setLocationToCenter(owner);
		} else {
			csvSheetUpdateElev0Dialog.initialize();
		}

		//ダイアログを表示
		csvSheetUpdateElev0Dialog.setVisible(true);

		if (!csvSheetUpdateElev0Dialog.isOK()) {
			//キャンセルボタンなら処理しない
			return false;
		}

		//OK
		return true;
	}

	/**
	 * Batch variant: no license confirmation and no dialog is shown; settings come from the batch
	 * ini, which is forced onto an already existing dialog before it is reinitialized.
	 */
	public void processDialogForBatch(File batchIni, Reportable reportable) {

		//ライセンスチェック
		processCheckLicense();

		String cmd = Util.getClassName();
		//ダイアログを作成（バッチ処理）
		LandFrame owner = appMediator.getLandFrame();
		if( csvSheetUpdateElev0Dialog == null) {
			csvSheetUpdateElev0Dialog = new CSVSheetUpdateElev0Dialog(MENU_NAME, cmd, batchIni, appMediator);
			csvSheetUpdateElev0Dialog.initialize();
			csvSheetUpdateElev0Dialog.pack();
			csvSheetUpdateElev0Dialog.setLocationToCenter(owner);
		} else {
			//バッチ処理では強制的にINIファイルを更新
			csvSheetUpdateElev0Dialog.updateIni(true,batchIni);
			csvSheetUpdateElev0Dialog.initialize();
		}
	}

	/**
	 * 処理開始
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d dataExtent) {

		// The outcome of process01 is not passed on; this always returns true, even when a sheet
		// was skipped.
		process01(checkInfo,checkInfo2,dataExtent);

		return true;
	}

	/**
	 * データを処理
	 * @param checkInfo2 
	 * @param checkInfo
	 * @param dataExtent
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d dataExtent) {

		if( !hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// A null or empty shapefile folder stops processing before any sheet is read.
		String openShp = csvSheetUpdateElev0Dialog.getOpenShp();
		if( openShp == null || openShp.length() == 0) {
			landReport.report(Reportable.REPORT,"参照するシェープファイルのフォルダが指定されていません");
			return;
		}

		File folderSHP = new File(openShp);
		
		//シェープファイルの一覧を作成
		File[] fileSHP = SHPUtil.listupShpFiles(folderSHP,landReport);
		if( fileSHP == null ) {
			landReport.report(Reportable.REPORT,"参照するシェープファイルのフォルダ「" + folderSHP.getAbsolutePath() + "」に.shpがありません");
			return;
		}

		// File mode writes to the save path exactly as given, while folder mode writes each output
		// under the input's name inside the save folder.
		if( csvSheetUpdateElev0Dialog.isFileOrFolderFile() ) {
			//ファイルから読み込んでファイルに保存

			File fileSHK = new File(csvSheetUpdateElev0Dialog.getOpenCsv());
			if( !fileSHK.exists() ) {
				appMediator.showWarningDialog(fileSHK.getAbsolutePath() + "がありません");
				return;
			}
			
			//1つのファイルを処理
			process02(fileSHK,fileSHP,new File(csvSheetUpdateElev0Dialog.getSaveCsv()),checkInfo2,dataExtent);
			
		} else {
			//フォルダのファイルを一括処理
			
			File folderSHK = new File(csvSheetUpdateElev0Dialog.getOpenCsv());
			File folderSHS = new File(csvSheetUpdateElev0Dialog.getSaveCsv());

			File[] fileSHK = null;
			String fileExt = csvSheetUpdateElev0Dialog.getFileExtension();

			// The extension must be exactly "csv" or "txt" (case-sensitive) and decides both which
			// files are listed here and the column separator in process04.
			if( fileExt.compareTo("csv") == 0 ) {
				//CSVファイルを受け付ける
				fileSHK = CSVFileUtil.listupCsvFiles(folderSHK,landReport);
			} else if( fileExt.compareTo("txt") == 0 )  {
				//TXTファイルを受け付ける
				fileSHK = TXTFileUtil.listupTxtFiles(folderSHK,landReport);
			} else {
				ErrorLog.println("CSVSheetUpdateElev0Action::process01 unknown extension");
				return;
			}
			if( fileSHK == null ) {
				return;
			}

			// Progress label is 1-based, for example "3 / 10 a.txt" while measureCountCurrent is
			// 2.
			measureCountAll = fileSHK.length;
			for(int i = 0; i < fileSHK.length; i++) {
				landReport.report(Reportable.SEPARATOR, fileSHK[i].getName());
				measureCountCurrent = i;
				measureString0 = "" + (i+1) + " / " + fileSHK.length + " " + fileSHK[i].getName();
				
				// Files with another extension are skipped but still advance the progress count.
				if( StringUtil.isSameExtension(fileSHK[i].getName(),fileExt) ) {
					process02(fileSHK[i],fileSHP,new File(folderSHS,fileSHK[i].getName()),checkInfo2,dataExtent);
				}
				// Cancel is checked only after a sheet finishes, so the sheet in progress is
				// always completed.
				if(measureCanceled) {
					//キャンセル
					break;
				}
			}
		}

		if(measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}

	/**
	 * 1つのシートを処理
	 * @param fileSHK
	 * @param fileSHP
	 * @param fileSHS
	 * @param checkInfo
	 * @param dataExtent
	 */
	private void process02(File fileSHK, File[] fileSHP, File fileSHS, CheckInfo checkInfo, Rect3d dataExtent) {

		measureString0 = "リード " + fileSHK.getAbsolutePath();
		
		int xColumn,yColumn,elevColumn;
		// XYZ reads column 0 as x and column 1 as y; YXZ reads column 0 as y and column 1 as x; Z
		// is column 2 in both.
		if( csvSheetUpdateElev0Dialog.isFileFormatXyz() ) {
			xColumn = 0;
			yColumn = 1;
			elevColumn = 2;
		} else if( csvSheetUpdateElev0Dialog.isFileFormatYxz() ) {
			xColumn = 1;
			yColumn = 0;
			elevColumn = 2;
		} else {
			ErrorLog.println("CSVSheetUpdateElev0Action::process02 unknown coord order");
			return;
		}
		boolean changeEndian = true;
		double elevOffset = 0.0;
		//座標データシートを読み込む
		Point3s[] point3sCSV 
		= TXTReadPointUtil.readPointFile0(fileSHK,xColumn,yColumn,elevColumn,changeEndian,elevOffset,csvSheetUpdateElev0Dialog.isOpenHasHeader() ? 1 : 0, this, landReport);
		// A null read means the sheet is skipped and no output file is created for it.
		if( point3sCSV == null ) {
			return;
		}
		//データ範囲の更新
		dataExtent.expand(point3sCSV);

		//シェープファイルを読み込むための検索範囲
		Rect2d searchExtent = new Rect2d();
		// The shapefile query box is the sheet's extent widened by the search distance on every
		// side, for example x 100 to 200 with distance 5 loads points from x 95 to 205, so edge
		// points still see neighbours up to that distance.
		searchExtent.expand(point3sCSV);

		//検索マージン
		double searchDistance = csvSheetUpdateElev0Dialog.getDistanceFromPoint();

		//検索範囲からシェープファイルのデータを取り込む
		Point3d[] point3dSHP 
		= SHPReadUtil.getPoint3dFromFile(fileSHP,
				new Rect2d(searchExtent.minX - searchDistance, searchExtent.minY - searchDistance,
						searchExtent.maxX + searchDistance, searchExtent.maxY + searchDistance),
				landReport,
				appMediator.getLandFrame());
		//点群checkerの作成
		PointChecker checkerSHP = null;
		// With no shapefile points the checker stays null and process03 still runs, writing every
		// row with its original Z.
		if( point3dSHP != null ) {
			Chk.wrt("CSVSheetUpdateElev0Action::process02 point3dShp.length = " + point3dSHP.length);
			checkerSHP = PointCheckerUtil.createPointChecker(point3dSHP);
		} else {
			Chk.wrt("CSVSheetUpdateElev0Action::process02 null point3dShp");
		}

		//ファイルの結果を更新していく
		process03(point3sCSV,checkerSHP,fileSHS,checkInfo);
	}

	/**
	 * シェープファイル情報を指定してファイルへ出力
	 * @param point3sCSV CSVファイル座標点群
	 * @param checkerSHP シェープファイル座標点群の点群checker
	 * @param fileOUT 出力ファイル
	 * @param checkInfo
	 */
	private void process03(Point3s[] point3sCSV, PointChecker checkerSHP, File fileOUT, CheckInfo checkInfo) {
		//記録用ファイル
		try {
			// Opening the stream creates or overwrites the output; if it cannot be opened the
			// failure goes only to the debug log and the sheet is skipped.
			FileOutputStream fos = new FileOutputStream(fileOUT);
			BufferedOutputStream bfos = new BufferedOutputStream(fos);
			PrintStream out = new PrintStream(bfos);

			// The changed-point count returned here is not used.
			process04(point3sCSV, checkerSHP, fileOUT,out,checkInfo);
						
			// Closing flushes the buffered stream, so rows are only complete on disk after this
			// call.
			out.close();

			//レポートの最終行を表示
			appMediator.showReportLastRow();

		} catch (FileNotFoundException e) {
			Chk.wrt("CSVSheetUpdateElev0Action::process02 FileNotFoundException [" + fileOUT.getAbsolutePath() + "]");
		}
	}

	/**
	 * 文字列をPrintStreamに出力
	 * @param point3sCSV CSVファイル座標点群
	 * @param checkerSHP シェープファイル座標点群の点群checker
	 * @param fileOUT 出力するファイル（レポート用）
	 * @param out
	 * @param checkInfo
	 * @return Z値を更新した点数
	 */
	private int process04(Point3s[] point3sCSV, PointChecker checkerSHP, File fileOUT,PrintStream out, CheckInfo checkInfo) {

		//区切り文字列
		String rowSeparate;
		
		{
			// Comma for csv, space for txt; an unknown extension returns before the header,
			// leaving the just-created output file empty.
			String rowExt = csvSheetUpdateElev0Dialog.getFileExtension();
			if( rowExt.compareTo("csv") == 0 ) {
				rowSeparate = ",";
			} else if( rowExt.compareTo("txt") == 0 ) {
				rowSeparate = " ";
			} else {
				ErrorLog.println("CSVSheetUpdateElev0Action::process04 unknown extension");
				return 0;
			}
		}

		//行の書式を設定
		//CSVファイルの行の書式を設定
		boolean isXyz = csvSheetUpdateElev0Dialog.isFileFormatXyz();
		//シェープファイルの高さに置換する距離のリミット
		double difLimit = csvSheetUpdateElev0Dialog.getDistanceFromPoint();
		csvSheetUpdateElev0Dialog.isSaveColumn_X_Y_Z1();
		// When true, each row gets two extra columns: the original Z and the new Z minus the
		// original Z.
		boolean isReplace_X_Y_Z1_Z0_Zdiff = csvSheetUpdateElev0Dialog.isSaveColumn_X_Y_Z1_Z0_Zdiff();
		
		//タイトル記録の場合
		if( csvSheetUpdateElev0Dialog.isSaveHasHeader() ) {
			// Header labels follow the coordinate order, so YXZ output starts with the survey Y
			// label.
			if( isXyz ) {
				out.print("数学X");
				out.print(rowSeparate);
				out.print("数学Y");
			} else {
				out.print("測量X");
				out.print(rowSeparate);
				out.print("測量Y");
			}
			//高さは共通
			out.print(rowSeparate);
			out.print("Z");
			
			if( isReplace_X_Y_Z1_Z0_Zdiff ) {
				out.print(rowSeparate);
				out.print("元のZ");
				out.print(rowSeparate);
				out.print("Z-元のZ");
			}
			out.println();
		}
		
		//シェープファイルのZ値の参照方法が最も近い点ならtrue、最も高い点ならfalse
		boolean isMethodNear = csvSheetUpdateElev0Dialog.isReferenceMethodNear();
		//信頼度リストの作成
		ArrayList<DataSet> sortList = new ArrayList<DataSet>(point3sCSV.length);
		//変更した点数
		int changePointSum = 0;
		for(int index = 0; index < point3sCSV.length; index++) {

			//X
			//Y
			if( isXyz ) {
				// Output keeps the input column order: YXZ writes y first, undoing the swap made
				// when reading.
				out.print(Fmt.fmt(point3sCSV[index].x, DECIMAL_PLACE));
				out.print(rowSeparate);
				out.print(Fmt.fmt(point3sCSV[index].y, DECIMAL_PLACE));
			} else {
				out.print(Fmt.fmt(point3sCSV[index].y, DECIMAL_PLACE));
				out.print(rowSeparate);
				out.print(Fmt.fmt(point3sCSV[index].x, DECIMAL_PLACE));
			}
			out.print(rowSeparate);

			//Z
			Point3d point3dSHP = null;
			if( checkerSHP == null ) {
				//近くにシェープファイルの点が無いシートは元の高さを使う
			} else if( isMethodNear ) {
				//最も近い高さを設定
				point3dSHP = checkerSHP.searchNearPoint2D(point3sCSV[index].x,point3sCSV[index].y, difLimit);
			} else {
				//最も高い点を設定
				point3dSHP = checkerSHP.searchHighestPoint2D(point3sCSV[index].x,point3sCSV[index].y, difLimit);
			}

			//元の高さより高くない点は使わない
			if( point3dSHP != null && !(point3dSHP.z > point3sCSV[index].z) ) {
				point3dSHP = null;
			}

			if( point3dSHP == null ) {
				//元の高さを使う
				out.print(Fmt.fmt(point3sCSV[index].z, DECIMAL_PLACE));
				// Unchanged rows still get the extra columns, with a difference of exactly zero,
				// so every row has the same column count.
				if( isReplace_X_Y_Z1_Z0_Zdiff ) {
					out.print(rowSeparate);
					out.print(Fmt.fmt(point3sCSV[index].z, DECIMAL_PLACE));
					out.print(rowSeparate);
					out.print(Fmt.fmt(0.0, DECIMAL_PLACE));
				}
			} else {
				//Zの値のみを記録
				out.print(Fmt.fmt(point3dSHP.z, DECIMAL_PLACE));
				
				if( isReplace_X_Y_Z1_Z0_Zdiff ) {
					out.print(rowSeparate);
					out.print(Fmt.fmt(point3sCSV[index].z, DECIMAL_PLACE));
					double dif = point3dSHP.z - point3sCSV[index].z;
					out.print(rowSeparate);
					out.print(Fmt.fmt(dif, DECIMAL_PLACE));
				}

				//変更した点数を更新
				changePointSum++;
				
				//信頼度リストに点を追加
				sortList.add(new DataSet(
						new Point3d(point3sCSV[index].x,point3sCSV[index].y,point3sCSV[index].z),
						new Point3d(point3dSHP.x,point3dSHP.y,point3dSHP.z)));
				
			}
			out.println();
		}

		//割合を表示
		double p = 100.0 * changePointSum / point3sCSV.length;
		landReport.reportSave(fileOUT," Z値を更新した点数 = " + changePointSum + " / " + point3sCSV.length + " 割合 = " + Fmt.fmt(p,1) +" %");

		//信頼度適用の場合
		if( sortList.isEmpty() || checkInfo == null) {
			return changePointSum;
		}

		//情報オブジェクトをソート
		Object[] objectArray = sortList.toArray();
		DataSet[] dataArray = new DataSet[objectArray.length];
		System.arraycopy(objectArray, 0, dataArray, 0, objectArray.length);
		// Sorting uses DataSet.compareTo, which puts the largest absolute Z change first.
		Arrays.sort(dataArray);

		int confirmCount = csvSheetUpdateElev0Dialog.getConfirmCount();
		// Only the top confirmCount changes are registered, for example 5 of 12 changes, ranked 1
		// to 5.
		for(int i = 0; i < dataArray.length && i < confirmCount; i++) {

			//Zの値の変化量を取得
			double deltaZ = dataArray[i].after.z - dataArray[i].before.z;
			//エラー情報の親に登録する情報
			String info = fileOUT.getName() + " Zの変化=" + Fmt.fmt(deltaZ,DECIMAL_PLACE);
			//線を作成
			Polyline3d lineIJ = new Polyline3d(2);
			// The two-point line joins the original point to the chosen shapefile point, showing
			// both the horizontal offset and the height change.
			lineIJ.add(dataArray[i].before.x,dataArray[i].before.y,dataArray[i].before.z);
			lineIJ.add(dataArray[i].after.x,dataArray[i].after.y,dataArray[i].after.z);

			// The first argument is the 1-based rank in the sorted list, and the original point
			// serves as the location of the entry.
			checkInfo.addInfo( (i+1),info,
					lineIJ,dataArray[i].before,lineIJ);

		}

		return changePointSum;
	}

	/**
	 * 内部クラス
	 *
	 */
	private class DataSet implements Comparable {

		/** 元の点 */
		Point3d before;
		/** シェープファイルの点 */
		Point3d after;
		/** Zの差の絶対値 */
		double difference;

		DataSet(Point3d before,Point3d after) {
			this.before = before;
			this.after = after;
			this.difference = Math.abs(before.z - after.z);
		}

		/**
		 * 降順にソートさせるための定義
		 */
		@Override
		public int compareTo(Object o) {
			DataSet r = (DataSet)o;
			// Descending order: with r.difference 0.5 and this 0.2 the result is 300000, so this
			// sorts after r; differences closer than one millionth give zero and count as equal.
			return (int)((r.difference - difference)*1000000);
		}

	}
}
