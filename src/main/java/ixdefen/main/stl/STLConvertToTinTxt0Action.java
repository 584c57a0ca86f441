/*
 * Converts STL triangle meshes into up to three outputs for one STL file or for each .stl file in
 * a folder: a TIN text file, a DXF file and a shapefile. The dialog's paths and its single
 * file-or-folder flag drive both input and output naming. processDialog runs first and can stop
 * the run. process00 hands off to process01, which validates the input and calls process02 per
 * file. process02 has STLReader push triangles back through addTriPoint into the shared list,
 * builds a tile, records bounds and check info, then calls the TXT, DXF and SHP savers in that
 * order; each saver skips itself when its path is blank.
 */
package ixdefen.main.stl;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.stl.STLReader;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * STL(.stl)を他のTINファイルへ変換
 */
public class STLConvertToTinTxt0Action extends WelraTroAction implements TriPointProcessable {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "STL(.stl)を他のTINファイルへ変換";

	/** DBF属性値、傾斜角 */
	private static final String SHAPE_FILED_NAME_ANGLE = "傾斜角";

	/**
	 * Collects triangles that STLReader passes to addTriPoint. It is non-null only from the start
	 * of reading in process02 until its contents are copied to an array, so an addTriPoint call
	 * outside that window would throw NullPointerException.
	 */
	private ArrayList arrayListTriPoint;

	/** ＤＩＡＬＯＧ */
	private STLConvertToTinTxt0Dialog stlConvertToTinTxt0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 * @param appMediator アプリケーション調停者
	 */
	public STLConvertToTinTxt0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// The hasLicense field is inherited; it later decides whether the DXF and SHP writers run
		// in trial mode.
		this.hasLicense = hasLicense;
	}

	/**
	 * 中断できるダイアログ処理を行う
	 * @return true:正常、false:中断
	 */
	@Override
	public boolean processDialog() {
		// ライセンス情報の確認
		if (!hasLicense) {
			// Asked only when unlicensed; declining returns false, so no conversion runs.
			boolean confirmed = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のポリゴンを保存しません");
			if (!confirmed) {
				return false;
			}
		}

		// ＤＩＡＬＯＧ生成
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once, then reused; later runs only re-initialize
		// it, so it keeps its earlier position.
		if (this.stlConvertToTinTxt0Dialog == null) {
			this.stlConvertToTinTxt0Dialog = new STLConvertToTinTxt0Dialog(MENU_NAME, appMediator);
			this.stlConvertToTinTxt0Dialog.initialize();
			this.stlConvertToTinTxt0Dialog.pack();
			// 位置
			this.stlConvertToTinTxt0Dialog.setLocationToCenter(landFrame);
		}
		else {
			this.stlConvertToTinTxt0Dialog.initialize();
		}

		// ＤＩＡＬＯＧ表示
		this.stlConvertToTinTxt0Dialog.setVisible(true);
		// isOK is false when the user closed the dialog without confirming, which ends the run
		// like a declined license prompt.
		if (!this.stlConvertToTinTxt0Dialog.isOK()) {
			// キャンセル時の処理
			return false;
		}

		return true;
	}

	/**
	 * テンプレメソッドで自動呼び出しされる処理について、異常が無ければtrueを返す
	 * @param checkInfo 確認情報
	 * @param checkInfo2 確認情報
	 * @param unionRect3d 外接矩形（見直し後）
	 * @return true:正常、false:エラー
	 */
	@Override
	public boolean process00(CheckInfo checkInfo,
				CheckInfo checkInfo2,
				Rect3d unionRect3d) {
		// process01 signals problems only through warning dialogs and early returns, so this
		// always reports success to the template.
		process01(checkInfo, checkInfo2, unionRect3d);
		return true;
	}

	/**
	 * テンプレメソッドで自動呼び出しされる処理
	 * @param checkInfo 確認情報
	 * @param checkInfo2 確認情報
	 * @param unionRect3d 外接矩形（見直し後）
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d unionRect3d) {
		// フォルダ・ファイルに応じて、入力ファイルを設定する
		if (!this.stlConvertToTinTxt0Dialog.isFileOrFolderFile()) {
			// フォルダが指定されている
			String inputFolderPathname = this.stlConvertToTinTxt0Dialog.getOpenStl();
			if (inputFolderPathname == null ||
					inputFolderPathname.length() == 0) {
				this.appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File inputFolder = new File(inputFolderPathname);
			if (!inputFolder.exists()) {
				this.appMediator.showWarningDialog("フォルダ[" + inputFolderPathname + "]がありません");
				return;
			}
			if (!inputFolder.isDirectory()) {
				this.appMediator.showWarningDialog("フォルダ[" + inputFolderPathname + "]はフォルダではありません");
				return;
			}
			File[] files = inputFolder.listFiles();
			// listFiles returns null on an I/O error, which is treated the same as an empty
			// folder.
			if (files == null ||
					files.length == 0) {
				this.appMediator.showWarningDialog("フォルダ[" + inputFolderPathname + "]にファイルがありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

			// 拡張子で絞る
			String extension = "stl";
			// Only names whose extension matches "stl" per StringUtil.isSameExtension are kept;
			// other files in the folder are ignored silently.
			ArrayList stlArrayList = new ArrayList(files.length);
			for (int i = 0; i < files.length; i++) {
				if (StringUtil.isSameExtension(files[i].getName(), extension)) {
					stlArrayList.add(files[i]);
				}
			}
			if (stlArrayList.isEmpty()) {
				this.appMediator.showWarningDialog("フォルダ[" +
						inputFolderPathname + "]には拡張子" + extension + "のファイルがありません");
				return;
			}

			// ファイルの配列に変換する
			Object[] dataArray1 = stlArrayList.toArray();
			// The raw ArrayList yields Object[], so elements are copied into a typed File[] for
			// the loop.
			File[] inputFiles = new File[dataArray1.length];
			System.arraycopy(dataArray1, 0, inputFiles, 0, dataArray1.length);

			// 処理対象ファイルを指定していく
			for (int i = 0; i < inputFiles.length; i++) {
				// Each file is converted independently, but unionRect3d and consecutiveConfirm
				// accumulate across all files in the folder.
				process02(inputFiles[i], checkInfo, checkInfo2, unionRect3d);
			}
		}
		else {
			// ファイルが指定されている
			String inputFilePathname = this.stlConvertToTinTxt0Dialog.getOpenStl();
			if (inputFilePathname == null ||
					inputFilePathname.length() == 0) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inputFile = new File(inputFilePathname);
			if (!inputFile.exists()) {
				this.appMediator.showWarningDialog("ファイル[" + inputFilePathname + "]がありません");
				return;
			}
			if (!inputFile.isFile()) {
				this.appMediator.showWarningDialog("ファイル[" + inputFilePathname + "]はファイルではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());

			// A single file goes through the same per-file pipeline as each folder entry.
			process02(inputFile, checkInfo, checkInfo2, unionRect3d);
		}
	}

	public void process02(File stlFile, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d unionRect3d) {
		// メジャー
		this.measureString1 = "リード " + stlFile.getAbsolutePath();
		// 読み込み
		this.arrayListTriPoint = new ArrayList(1000000);
		STLReader stlReader = new STLReader();
		int decimals = 0;
		// With this as the processor, the reader calls addTriPoint once per triangle it reads;
		// decimals is passed as 0.
		stlReader.readStlFile(stlFile, decimals, this, this.landReport, this.appMediator.getLandFrame());
		// Nothing read means no outputs for this file; in folder mode the loop moves on to the
		// next file.
		if (this.arrayListTriPoint.isEmpty()) {
			this.landReport.report(Reportable.WARNING, stlFile.getAbsolutePath() + "から三角ポリゴンが取得できませんでした");
			return;
		}
		Object[] dataArray = this.arrayListTriPoint.toArray();
		TriPoint[] triPoint = new TriPoint[dataArray.length];
		System.arraycopy(dataArray, 0, triPoint, 0, dataArray.length);
		Chk.wrt("DEMTinCreate2Action::process10Grid　triPoint.length = " + triPoint.length);
		// The triangles now live in the array, so the large list is released before the tile and
		// outputs are built.
		this.arrayListTriPoint = null;

		// 情報
		this.landReport.report(Reportable.REPORT, "三角ポリゴン数=" + Fmt.insertComma(triPoint.length));

		// 見直し後
		unionRect3d.expand(triPoint);

		// TRIの作成
		TriPointTile triPointTile = TriPointTile.createTriPointTile(triPoint);
		// The union bounds were already expanded above, so a failed tile still affects unionRect3d
		// but produces no output files.
		if (triPointTile == null) {
			ErrorLog.println("DEMTinCreate2Action::process10Grid null triPointTile");
			return;
		}

		// 値の確認
		if (checkInfo2 != null) {
			// 外接矩形
			Rect3d rect3d = new Rect3d();
			// This box covers only the current file, unlike unionRect3d, so each check entry's
			// outline and centre describe one STL file.
			rect3d.expand(triPoint);
			Polyline3d rectLine = rect3d.createPolyline3dBox1();

			// 中心点
			Point3d centerPoint3d = rect3d.createPoint3d();

			// 値の確認
			this.consecutiveConfirm++;
			checkInfo2.addInfo(this.consecutiveConfirm,
					stlFile.getName() + "　三角ポリゴン数=" + Fmt.insertComma(triPoint.length),
					rectLine,
					centerPoint3d,
					rectLine);
		}
		// The report view and memory status are refreshed after each stage so progress shows
		// between the slow saves.
		this.appMediator.showReportLastRow();
		this.appMediator.updateMemoryStatus();

		// テキストファイル保存
		processSaveTxt(stlFile, triPoint);
		this.appMediator.showReportLastRow();
		this.appMediator.updateMemoryStatus();

		// DXF保存
		processSaveDxf(stlFile, triPointTile);
		this.appMediator.showReportLastRow();
		this.appMediator.updateMemoryStatus();

		// shape保存
		processSaveShp(stlFile, triPointTile);
		this.appMediator.showReportLastRow();
		this.appMediator.updateMemoryStatus();
	}

	/**
	 * TIN(*.txt)ファイルの保存を行う
	 * @param stlFile 入力stlファイル
	 * @param triPoint 三角ポリゴン
	 */
	private void processSaveTxt(File stlFile, TriPoint[] triPoint) {
		// A blank TXT path disables this output only; the DXF and SHP steps still run.
		String outputPathname = this.stlConvertToTinTxt0Dialog.getSaveTxt();
		if (outputPathname == null ||
				outputPathname.length() == 0) {
			return;
		}
		File outFile = null;

		// フォルダ・ファイルに応じて、出力ファイルを設定する
		if (this.stlConvertToTinTxt0Dialog.isFileOrFolderFile()) {
			// ファイルが指定されている
			String outputFilePathname = outputPathname;
			// 拡張子補完
			if (!StringUtil.isSameExtension(outputFilePathname, "txt")) {
				// 入力に拡張子がついてない場合は補う
				outputFilePathname = outputFilePathname + "." + "txt";
			}
			// 出力ファイル
			outFile = new File(outputFilePathname);
		}
		else {
			// フォルダが指定されている
			String outputStlName = StringUtil.getBodyName(stlFile.getName());
			// In folder mode the name comes from the input, e.g. "site.stl" becomes
			// outputFolder/site.txt. In file mode "out" becomes "out.txt", while "out.txt" is left
			// unchanged.
			File outputFolder = new File(outputPathname);
			// 出力ファイル
			outFile = new File(outputFolder, outputStlName + "." + "txt");
		}

		// 保存
		boolean isOK = TINTxtWriter.saveFiie(triPoint, outFile, this.landReport);
		// The save is reported only when the writer returns true; a failure leaves only whatever
		// the writer itself reported.
		if (isOK) {
			this.landReport.reportSave(outFile, "三角ポリゴン数=" + Fmt.insertComma(triPoint.length));
		}
	}

	/**
	 * DXFファイルの保存を行う
	 * @param stlFile 入力stlファイル
	 * @param triPointTile TRIポリゴン
	 */
	private void processSaveDxf(File stlFile, TriPointTile triPointTile) {
		String outputPathname = this.stlConvertToTinTxt0Dialog.getSaveDxf();
		if (outputPathname == null ||
				outputPathname.length() == 0) {
			return;
		}
		File outFile = null;

		// フォルダ・ファイルに応じて、出力ファイルを設定する
		if (this.stlConvertToTinTxt0Dialog.isFileOrFolderFile()) {
			// ファイルが指定されている
			String outputFilePathname = outputPathname;
			// 拡張子補完
			if (!StringUtil.isSameExtension(outputFilePathname, "dxf")) {
				// 入力に拡張子がついてない場合は補う
				outputFilePathname = outputFilePathname + "." + "dxf";
			}
			// 出力ファイル
			outFile = new File(outputFilePathname);
		}
		else {
			// フォルダが指定されている
			String outputStlName = StringUtil.getBodyName(stlFile.getName());
			File outputFolder = new File(outputPathname);
			// 出力ファイル
			outFile = new File(outputFolder, outputStlName + "." + "dxf");
		}

	    // 保存
		int count = triPointTile.size();
		// The tile size sizes the writer and fills the report count; the writer then receives
		// every triangle through sendTriPointToProcessable.
		TINDxfWriter writer = new TINDxfWriter(count);
		triPointTile.sendTriPointToProcessable(writer);
		double[] incrementValueArray = null;
		int colorCodeType = 1;
		boolean isTriPoint3dFace = true;
		// Unlicensed runs pass trialMode true to the DXF writer.
		boolean trialMode = (!this.hasLicense);
		boolean isOK = writer.writeDxfFile(outFile.getAbsolutePath(),
				colorCodeType,
				isTriPoint3dFace,
				incrementValueArray,
				this.landReport,
				trialMode);

		// Same rule as the TXT save: the report line appears only on success.
		if (isOK) {
			this.landReport.reportSave(outFile, "三角ポリゴン数=" + Fmt.insertComma(count));
		}
	}

	/**
	 * SHPファイルの保存を行う
	 * @param stlFile 入力stlファイル
	 * @param triPointTile TRIポリゴン
	 */
	private void processSaveShp(File stlFile, TriPointTile triPointTile) {
		String outputPathname = this.stlConvertToTinTxt0Dialog.getSaveShp();
		if (outputPathname == null ||
				outputPathname.length() == 0) {
			return;
		}
		File outFile = null;

		// フォルダ・ファイルに応じて、出力ファイルを設定する
		if (this.stlConvertToTinTxt0Dialog.isFileOrFolderFile()) {
			// ファイルが指定されている
			String outputFilePathname = outputPathname;
			// 拡張子補完
			if (!StringUtil.isSameExtension(outputFilePathname, "shp")) {
				// 入力に拡張子がついてない場合は補う
				outputFilePathname = outputFilePathname + "." + "shp";
			}
			// 出力ファイル
			outFile = new File(outputFilePathname);
		}
		else {
			// フォルダが指定されている
			String outputStlName = StringUtil.getBodyName(stlFile.getName());
			File outputFolder = new File(outputPathname);
			// 出力ファイル
			outFile = new File(outputFolder, outputStlName + "." + "shp");
		}

		// Dbf属性フィールド名の配列
		String[] fieldNames = null;
		// Dbf属性フィールドのデータ型
		char[] fieldTypes = null;
		// Dbf属性フィールドの全体桁数
		int[] fieldWidths = null;
		int[] fieldDecimals = null;
		int[] fieldFlags = null;
		int[] fieldOptions = null;
		// 傾斜角フィールド
		fieldNames = new String[] { SHAPE_FILED_NAME_ANGLE };
		// The single attribute is a numeric field of width 8 with no decimals, flags or options
		// arrays given. The slope is later formatted with 3 decimals, e.g. "12.345", which fits
		// that width.
		fieldTypes = new char[] { 'N' };
		fieldWidths = new int[] { 8 };

		// shape
		SHPData shpData = new SHPData(
				15,
				outFile.getName(),
				outFile.getAbsolutePath(),
				fieldNames,
				fieldTypes,
				fieldWidths,
				fieldDecimals,
				fieldFlags,
				fieldOptions,
				this.landReport);
		// Made editable before any records are created or added below.
		shpData.setEditable();

		// Shape records come from the tile's triangle array, not the array read in process02, so
		// they follow the tile's content and order.
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		for (int i = 0; i < triPoint.length; i++) {
			// レコード
			SHPRecord shpRecord = shpData.createNewRecord();
			// ＤＢＦ属性値
			shpRecord.setAttributeString(SHAPE_FILED_NAME_ANGLE,
					Fmt.fmt(triPoint[i].getSlopeAngleDegree(), 3));

			// ポリ
			Polyline3d polyline3d = triPoint[i].createPolyline3d();
			// The triangle's vertex order is reversed before conversion, so the ring is written in
			// the opposite winding to what createPolyline3d returns; the code marks this step as
			// important.
			polyline3d.reverse();	// 重要！
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);

			// レコード追加
			shpData.addRecord(shpRecord);
		}

		// 保存
		boolean reOutput = false;
		// Unlicensed runs pass trialMode true, as in the DXF save.
		boolean trialMode = (!this.hasLicense);
		// The write result is not checked here; the triangle count is handed to the writer as its
		// report text.
		SHPWriteUtil.writeShpPoly(shpData.getFullName(),
				shpData,
				0,
				-1,
				reOutput,
				this.landReport,
				"三角ポリゴン数=" + triPoint.length,
				trialMode);
	}

	/**
	 * 獲得した三角ポリゴンの処理を行う
	 * @param triPoint 三角ポリゴン
	 */
	@Override
	public void addTriPoint(TriPoint triPoint) {
		// 配列に追加
		this.arrayListTriPoint.add(triPoint);
	}
}
