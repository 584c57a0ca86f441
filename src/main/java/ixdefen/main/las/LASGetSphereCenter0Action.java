/*
 * Finds sphere centres in LAS point clouds using a CSV list of spheres, each row giving a name, a
 * diameter in mm and the XYZ of the sphere's top. The CSV rows become DataSetRow objects. Each LAS
 * file, either one file or every LAS file in a folder, is then read, and LASReader calls
 * processLasPoint for each point. That callback drops dark points when the RGB limit applies and
 * gives each point to every row whose search cylinder contains it. Rows that collect at least four
 * points get a fitted centre, stored as a DataSetSphere per file, with optional per-sphere LAS,
 * OBJ and DXF output. A summary CSV is written after all files. processDialog or
 * processDialogForBatch must run before process00, because every later step reads its settings
 * from the dialog they create.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welratro.algorithm.SphereCenter0;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * LASの点群からスフィアの中心座標を計算する.
 *
 */
public class LASGetSphereCenter0Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1L;

	/** アクションのメニュー名 */
	private static final String	MENU_NAME			= "LASからスフィアの中心座標";

	/** 表示用の小数点以下位数(0.1mm単位で表示するための桁数) */
	private static final int DECIMAL_PLACE_1	= 1;
	/** xyz座標用の小数点以下桁数 */
	private static final int DECIMAL_PLACE_3	= 3;
	/** 小数点以下5桁 */
	private static final int DECIMAL_PLACE_5 	= 5;

	/** DXF出力のレイヤ 赤道 */
	private static final String LAYER_NAME_EQUATOR		= "EQUATOR";
	/** DXF出力のレイヤ 地軸 */
	private static final String LAYER_NAME_AXIS			= "AXIS";
	/** DXF出力のレイヤ 球頂点座標 */
	private static final String LAYER_NAME_CSV			= "CSV";
	/** DXF出力のレイヤ 円柱 */
	private static final String LAYER_NAME_CYLINDER		= "CYLINDER";

	/**
	 * 表示・処理されるLASのヘッダにRGB情報がある場合はtrue
	 */
	private boolean lasFileHasRgb_private = false;
	/**
	 * LASのポイントのRGB値に制限を行う場合はtrue
	 */
	private boolean isRgbMin_private = false;
	/**
	 * LASのポイントのRGB値が整数の場合の制限値
	 */
	private int intRgbMin_private =  16384;

	/**
	 * csvファイルのレコードの情報 途中経過のデータを含む
	 */
	private DataSetRow[] dataSetRow_private;

	/** 対話画面 */
	private LASGetSphereCenter0Dialog 	lasGetSphereCenter0Dialog;

	/**
	 * LASの点群からスフィアの中心座標を計算するアクションを作成します.
	 */
	public LASGetSphereCenter0Action(boolean isBatch_in, AppMediator appMediator_in) {
		super(	MENU_NAME, isBatch_in, appMediator_in);
	}

	/**
	 * ライセンスを確認します.
	 */
	private void processCheckLicense() {
    	// This method only ever sets the license flag to true; it does not clear it, so a value
    	// set by an earlier call is kept.
    	if(AppOpt.isLicenseOK()) {//オプションでライセンスが省略されていない場合
			hasLicense = true;
		}
	}

	/**
	 * アクションの対話画面を表示します.
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm that some output will be altered; declining
		// returns false so the action does not run.
		processCheckLicense();

		if(!hasLicense) {//ライセンスが設定されていない場合
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}
		String debugString = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once and then reused; later calls only
		// reload its fields through initialize.
		if(lasGetSphereCenter0Dialog == null) {//対話画面が作成されていない場合
			//対話画面を作成します
			lasGetSphereCenter0Dialog = new LASGetSphereCenter0Dialog(MENU_NAME, debugString, null, appMediator);
			lasGetSphereCenter0Dialog.initialize();//フィールドの値をiniファイルから読み通知します
			lasGetSphereCenter0Dialog.pack();//部品のサイズを画面に合わせます
			lasGetSphereCenter0Dialog.setLocationToCenter(landFrame);//画面の中央に配置します
		} else {//対話画面が作成されている場合
			lasGetSphereCenter0Dialog.initialize();//フィールドの値をiniファイルから読み通知します
		}
		lasGetSphereCenter0Dialog.setVisible(true);//対話画面を表示します

		// isOK is read after setVisible returns; returning false tells the caller the run was
		// cancelled and process00 should not follow.
		if(!lasGetSphereCenter0Dialog.isOK()) {//処理が行われなかった場合
			//キャンセルまたはウィンドウを閉じるボタンでした
			return false;
		}
		return true;
	}

	/**
	 * 一括処理用にアクションの対話画面を準備します.
	 */
	public void processDialogForBatch(File source_in, Reportable reportable_in) {
		// Batch variant: no license confirmation and the dialog is not shown. source_in goes to
		// the constructor on first creation, and to updateIni before initialize on later calls, so
		// the fields reflect that source.
		processCheckLicense();

		String debugString = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasGetSphereCenter0Dialog == null) {//対話画面が作成されていない場合
			lasGetSphereCenter0Dialog = new LASGetSphereCenter0Dialog(MENU_NAME, debugString, source_in, appMediator);
			lasGetSphereCenter0Dialog.initialize();//フィールドの値をiniファイルから読み通知します
			lasGetSphereCenter0Dialog.pack();//部品のサイズを画面に合わせます
			lasGetSphereCenter0Dialog.setLocationToCenter(landFrame);//画面の中央に配置します
		} else {//対話画面が作成されている場合
			lasGetSphereCenter0Dialog.updateIni(true, source_in);
			lasGetSphereCenter0Dialog.initialize();//フィールドの値をiniファイルから読み通知します
		}
	}

	/**
	 * アクションの処理を行います.
	 */
	@Override
	public boolean process00(CheckInfo xmlInfo_inout, CheckInfo sphereInfo_inout, Rect3d csvInfo_inout) {
		// Returns true whatever happens inside; problems are reported only through landReport and
		// ErrorLog.
		process01(xmlInfo_inout, sphereInfo_inout, csvInfo_inout);
		return true;
	}
	private void process01(CheckInfo xmlInfo_inout, CheckInfo sphereInfo_inout, Rect3d csvInfo_inout) {
		if(!hasLicense) {//ライセンスが設定されていない場合
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, message);
		}
		// The finally block releases the row array even if processing throws, so the LAS callback
		// cannot reach rows from a finished run.
		try {
			process02(xmlInfo_inout, sphereInfo_inout, csvInfo_inout);
		} finally {//後処理
			dataSetRow_private = null;
		}
	}

	/**
	 * アクションの処理を行います.
	 */
	private void process02(	CheckInfo xmlInfo_inout, CheckInfo sphereInfo_inout, Rect3d csvInfo_inout) {
		//LASのポイントのRGB値が整数の場合の制限値があるか返します
		isRgbMin_private = lasGetSphereCenter0Dialog.isRgbMin();

		String message = "LASのポイントのRGB値の制限 = " + isRgbMin_private;
		landReport.report(Reportable.REPORT, message);

		// The limit entered in the dialog is on a 0–255 scale. The following lines multiply it by
		// 256 to compare with 16-bit LAS colours; for example 64 becomes 16384. When the limit is
		// off, intRgbMin_private is never read by processLasPoint.
		if(isRgbMin_private) {//LASのポイントのRGB値が整数の場合の制限値がある場合
			//LASのポイントのRGB値が整数の場合の制限値を返します
			intRgbMin_private = lasGetSphereCenter0Dialog.getRgbMin();

			message = "LASのポイントのRGB値の制限値 = " + intRgbMin_private;
			landReport.report(Reportable.REPORT, message);

			//LASのポイントのRGB値は0～65535なので256を掛けてその範囲に変換します
			intRgbMin_private *= 256;
		}
		// This local array holds the rows for the whole run; the field of the same name is
		// assigned only while a LAS file is being read in process04. A missing or invalid CSV ends
		// the run before any LAS is opened.
		DataSetRow[] dataSetRow_private = processOpenCsv(xmlInfo_inout);
		if(dataSetRow_private == null) {//処理が行われなかった場合
			return;
		}
		process03(dataSetRow_private, xmlInfo_inout, sphereInfo_inout, csvInfo_inout);

		// Called once after all LAS files, because each row collects one DataSetSphere per file
		// across the whole run.
		processSaveCsv(dataSetRow_private);
	}


	private void process03(	DataSetRow[] dataSetRow_private,
					CheckInfo xmlInfo_inout,
					CheckInfo sphereInfo_inout,
					Rect3d csvInfo_inout) {

		//入力のLASまたはLASフォルダが指定されているかを返します
		String inputOpenLas = lasGetSphereCenter0Dialog.getOpenLas();
		// With no LAS input the run stops here; processSaveCsv still runs afterwards but writes
		// nothing, since no row has results.
		if(inputOpenLas == null || inputOpenLas.length() == 0) {
			String missed = "入力のLASが指定されていません";
			landReport.report(Reportable.WARNING, missed);
			return;
		}

		//出力のLASフォルダが指定されている場合
		File outputSaveLasFolder = null;//出力のLASフォルダです。なくてもいい
		//出力のLASフォルダが指定されていればtrue
		String verifySaveLas = lasGetSphereCenter0Dialog.getSaveLas();
		// Each output folder is optional. One that is given but does not exist stops the whole run
		// before any LAS is read; only existence is checked, not whether the path is a directory.
		if(verifySaveLas != null && verifySaveLas.length() > 0) {
			outputSaveLasFolder = new File(verifySaveLas);
			if(!outputSaveLasFolder.exists()) {
				String message = outputSaveLasFolder.getAbsolutePath() + " フォルダがありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}
			String message = "LASの出力フォルダ = " + outputSaveLasFolder.getAbsolutePath();
			landReport.report(Reportable.REPORT, message);
		}

		//出力のOBJフォルダが指定されている場合
		File outputSaveObjFolder = null;//出力のOBJフォルダです。なくてもいい
		//出力のOBJフォルダが指定されていればtrue
		String verifySaveObj = lasGetSphereCenter0Dialog.getSaveObj();
		if(verifySaveObj != null && verifySaveObj.length() > 0) {
			outputSaveObjFolder = new File(verifySaveObj);
			if(!outputSaveObjFolder.exists()) {
				String message = outputSaveObjFolder.getAbsolutePath() + " フォルダがありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}
			String message = "OBJの出力フォルダ = " + outputSaveObjFolder.getAbsolutePath();
			landReport.report(Reportable.REPORT, message);
		}

		//出力のDXFフォルダが指定されている場合
		File outputSaveDxfFolder = null;//出力のDXFフォルダです。なくてもいい
		//出力のDXFフォルダが指定されていればtrue
		String verifySaveDxf = lasGetSphereCenter0Dialog.getSaveDxf();
		if(verifySaveDxf != null && verifySaveDxf.length() > 0) {
			outputSaveDxfFolder = new File(verifySaveDxf);
			if(!outputSaveDxfFolder.exists()) {
				String message = outputSaveDxfFolder.getAbsolutePath() + " フォルダがありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}
			String message = "DXFの出力フォルダ = " + outputSaveDxfFolder.getAbsolutePath();
			landReport.report(Reportable.REPORT, message);
		}


		//入力のLASがファイルを返します
		if(!lasGetSphereCenter0Dialog.isFileOrFolderFile()) {//入力のLASがフォルダの場合
			File folderInputLas = new File(inputOpenLas);

			//フォルダ内のlasファイルのファイル一覧を読みます
			File[] listOpenLas = LASFileFilter.listLasFiles(folderInputLas, landReport);
			if(listOpenLas == null) {//処理が行われなかった場合
				return;
			}
			String message = "入力フォルダ = " + folderInputLas.getAbsolutePath();
			landReport.report(Reportable.REPORT, message);

			//ファイル数を保存します
			measureCountAll = listOpenLas.length;

			// measureCountCurrent is zero-based while the progress text is one-based, for example
			// "1 / 3 name.las" for index 0.
			for(int ii=0; ii < listOpenLas.length; ii++) {//フォルダ内のlasファイルの繰り返し
				//ファイルの現在地を保存します
				measureCountCurrent = ii;

				//途中経過を表示します
				int ii1 = ii + 1;
				message = ii1 + " / " + listOpenLas.length + " " + listOpenLas[ii].getName();
				measureString0 = message;

				process04(dataSetRow_private,
						listOpenLas[ii],
						outputSaveLasFolder,
						outputSaveObjFolder,
						outputSaveDxfFolder,
						xmlInfo_inout,
						sphereInfo_inout,
						csvInfo_inout);
			}
			return;
		}
		//入力のLASファイルの場合
		File fileInputLas = new File(inputOpenLas);
		// Single-file mode needs the path to exist and to be a regular file; otherwise the run
		// ends with a warning.
		if(!fileInputLas.exists()) {//ファイルが存在しない場合
			String message = inputOpenLas + " ファイルがありません";
			landReport.report(Reportable.WARNING, message);
			return;
		}
		if(!fileInputLas.isFile()) {//ファイルではない場合
			String message = inputOpenLas + " ファイルではありません";
			landReport.report(Reportable.WARNING, message);
			return;
		}
		process04(dataSetRow_private,
				fileInputLas,
				outputSaveLasFolder,
				outputSaveObjFolder,
				outputSaveDxfFolder,
				xmlInfo_inout,
				sphereInfo_inout,
				csvInfo_inout);
	}

	/**
	 * 処理を行います.
	 */
	private void process04(	DataSetRow[] dataSetRow_private,
					File inputOpenLas,
					File outputSaveLasFolder,
					File outputSaveObjFolder,
					File outputSaveDxfFolder,
					CheckInfo xmlInfo_inout,
					CheckInfo sphereInfo_inout,
					Rect3d csvInfo_inout) {

		// Reset per file so an earlier file's RGB status cannot enable the colour filter for a
		// file without RGB.
		lasFileHasRgb_private = false;

		LASReader lasReader1 = new LASReader();

		//ヘッダを読みます
		boolean test = lasReader1.readLasHeader(inputOpenLas, landReport, false);
		// This first reader reads only the header, to learn whether points carry RGB; if it fails
		// the file is logged and skipped, and the folder loop goes on with the next file.
		if(!test) {
			ErrorLog.println("LASConvertToTiffElev0Action::process04 cannot read header " + inputOpenLas.getAbsolutePath());
			return;
		}

		//LASのヘッダにRGB情報がある場合
		LASHeader lasHeader1 = lasReader1.getLasHeader();
		lasFileHasRgb_private = lasHeader1.hasRGB();
		// The RGB limit in processLasPoint is applied only when this flag and isRgbMin_private are
		// both true.
		if(lasFileHasRgb_private) {//LASファイルのヘッダにRGB情報がある場合
			String message = inputOpenLas.getName() + " RGB 有";
			landReport.report(Reportable.REPORT, message);
		} else {//LASファイルのヘッダにRGB情報がない場合
			String message = inputOpenLas.getName() + " RGB 無";
			landReport.report(Reportable.REPORT, message);
		}

		//処理開始前にArrayListを初期化します。1ファイルの処理が終わりArrayListに保存した直後にこれと同じものを実行します。
		for(int ii = 0; ii < dataSetRow_private.length; ii++) {//CSVに中心座標の繰り返し
			//csvの情報にLASポイントをセットする配列リストを空にします
			dataSetRow_private[ii].clearArrayListLasPoint();
		}
		// The field makes the rows visible to processLasPoint, which runs inside readLasFile; the
		// row lists were emptied just before so points from a previous file do not mix in.
		this.dataSetRow_private = dataSetRow_private;
		try {
			LASReader lasReader2 = new LASReader();
			// A second reader streams all points to this object through LASPointProcessable
			// instead of the header-only reader above.
			lasReader2.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();
			// When reading fails, the return exits through the finally block, and the
			// list-clearing loop after it does not run; the next file clears the lists before its
			// own read.
			boolean readResult = lasReader2.readLasFile(inputOpenLas, null, landReport, false, landFrame);
			if(!readResult) {//LASの読み込みに失敗した場合
				String message = "LASConvertToCsvAttr1Action::process04 fail readLasFile";
				ErrorLog.println(message);
				return;
			}

			//出力ファイル名の元になる名前を作成します
			String saveLasName = StringUtil.getBodyName(inputOpenLas.getName());

			//LASヘッダを読みます
			LASHeader lasHeader = LASReaderUtil.readLasHeader(inputOpenLas, landReport);
			//フォーマット
			int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
			//ジェネレイターソフトウェアを読みます
			byte[] generationSoftware0 = lasHeader.getGenerationSoftware0();
			//可変長レコードの数
			long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
			//可変長レコードの情報を読みます
			byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();


			// The header fields read just before are passed unchanged to LASWriter, so each
			// per-sphere LAS file keeps the input's point format and variable-length records.
			for(int ii = 0; ii < dataSetRow_private.length; ii++) {//CSVに中心座標の繰り返し
				//このCSVの領域内に含まれるLASのポイントの数を返します
				int lasPointSize = dataSetRow_private[ii].arrayListLasPoint.size();

				Chk.wrt("LASGetSphereCenter0Action::process04 fileOpenLas=" + inputOpenLas.getName() + " ii=" + ii + " lasPoint size = " + Fmt.insertComma(lasPointSize));

				// Rows that collected no points are skipped entirely: no LAS output, no fit and no
				// result for this file.
				if(lasPointSize > 0) {//このCSVの領域内にLASのポイントが含まれる場合
					//このCSVの領域内に含まれるLASのポイントを配列にして返します
					LASPoint[] lasPoint = dataSetRow_private[ii].getLasPoint();

					//LASの出力領域が指定されている場合
					if(outputSaveLasFolder != null) {//出力のLASの領域が指定されている場合
						//出力のLASファイルです
						File fileOutputSaveLas = new File(outputSaveLasFolder, saveLasName + "_" + dataSetRow_private[ii].sphereName + ".las");
						// The output name is the input's body name, an underscore and the sphere
						// name, with the .las extension.
						measureString0 = "保存 " + fileOutputSaveLas.getAbsolutePath();

						LASWriter lasWriter = new LASWriter();
						int saveLasResult = lasWriter.saveLasFile1(	lasHeader,
								lasPoint,
								generationSoftware0,
								numberOfVariableLengthRecords,
								pointDataFormatID1,
								valiableLengthRecord,
								fileOutputSaveLas,
								hasLicense,
								this);
						// Only a positive result from saveLasFile1 counts as success and is
						// reported with the point count.
						if(saveLasResult > 0) {//LASファイルの保存に成功した場合
							String message = "点数=" + Fmt.insertComma(lasPointSize);
							landReport.reportSave(fileOutputSaveLas, message);
						}
					}
					appMediator.showReportLastRow();

					// At least four points are needed, because four points not on one plane are
					// the fewest that fix a sphere. With fewer points this file adds no result, no
					// OBJ or DXF and no CSV line for the row.
					if(lasPointSize >= 4) {//LASポイントが4点以上ある場合
						//スフィアの中心座標を計算します
						Point4d point4d1 = SphereCenter0.calculateSphereCenter0(lasPoint);
						if(point4d1 != null) {//スフィアの中心座標が計算できた場合
							// Each consumer gets its own clone, so no consumer can change the
							// centre another uses; DataSetSphere also clones the copy it receives.
							Point4d point4dClone = (Point4d) point4d1.clone();
							dataSetRow_private[ii].addCenter(inputOpenLas, lasPoint, point4dClone);

							//OBJ出力領域が指定されている場合
							if(outputSaveObjFolder != null) {//出力のOBJの領域が指定されている場合
								//出力のOBJファイルです
								File fileObjscobele = new File(outputSaveObjFolder, saveLasName + "_" + dataSetRow_private[ii].sphereName + ".obj");

								Point4d point4dClone2 = (Point4d) point4d1.clone();
								processSaveObj(point4dClone2, fileObjscobele);
							}
							//DXF出力領域が指定されている場合
							if(outputSaveDxfFolder != null) {//出力のDXFの領域が指定されている場合
								//出力のDXFファイルです
								File fileObjscobele = new File(outputSaveDxfFolder, saveLasName + "_" + dataSetRow_private[ii].sphereName + ".dxf");

								Point4d point4dClone2 = (Point4d) point4d1.clone();
								processSaveDxf(point4dClone2, dataSetRow_private[ii], fileObjscobele);
							}

							//生成されたスフィアの直径を返します
							double sphereDiameter = point4d1.getW() * 2.;

							//探索表示用の辞書登録の文字列
							String sphereName = inputOpenLas.getName() + " " + dataSetRow_private[ii].sphereName;

							//スフィアの直径を表示します
							String sphereDimension = "直径=" + Fmt.fmt(sphereDiameter * 1000.0, DECIMAL_PLACE_3) + "mm";
							// point4d1.w is the fitted radius in metres, so the label shows twice
							// w in mm with three decimals; for example w = 0.1 gives
							// "直径=200.000mm" after the file and sphere names.
							sphereName += " " + sphereDimension;

							//地図上の点の座標を返します
							Point3d point3d = new Point3d(point4d1.getX(),point4d1.getY(),point4d1.getZ());

							//地図上の丸を含む矩形を作成します
							Polyline3d rect3dPoint = new Circle2d(point4d1.getX(),point4d1.getY(), sphereDiameter /2.).createPolyline3d(point4d1.getZ());

							// consecutiveConfirm is incremented before use, so each fitted sphere
							// gets the next number. The same circle at the centre height serves as
							// both the map shape and the 3D check object.
							sphereInfo_inout.addInfo(
							++consecutiveConfirm,	//データ連番加算
							sphereName,				//文字列
							rect3dPoint,			//地図上の矩形
							point3d,				//代表点
							rect3dPoint);			//確認用の3次元オブジェクト
						} else {
							// A null result from SphereCenter0 is logged only; the row gets no
							// result for this file.
							String message = "LASGetSphereCenter0Action::process04 cannot calulate center";
							ErrorLog.println(message);
						}
					}

				}
			}
		} finally {
			// Clearing the field after the read ends the period during which processLasPoint may
			// be called for this file.
			this.dataSetRow_private = null;
		}

		//直前の処理で行われたArrayListを解除します
		for(int ii = 0; ii < dataSetRow_private.length; ii++) {//CSVに中心座標の繰り返し
			//csvの情報にLASポイントをセットする配列リストを空にします
			dataSetRow_private[ii].clearArrayListLasPoint();
		}
		return;
	}

	/**
	 * CSVをを読み通知して中心座標を計算する範囲のデータセットを作成します.
	 *
	 * @param xmlInfo_inout		 スフィアの範囲を追加する情報、nullの場合は追加しません
	 */
	private DataSetRow[] processOpenCsv(CheckInfo xmlInfo_inout) {
		//入力のCSVが指定されているかを返します
		String inputOpenCsv = lasGetSphereCenter0Dialog.getOpenCsv();
		// An empty CSV path returns null without a warning, which ends the run quietly in
		// process02.
		if(inputOpenCsv == null || inputOpenCsv.length() == 0) {//CSVが指定されていない場合
			return null;
		}
		File fileOpenCsv = new File(inputOpenCsv);
		// A CSV path that does not exist is reported as a warning, and null ends the run.
		if(!fileOpenCsv.exists()) {
			String message = fileOpenCsv.getAbsolutePath() + "がありません";
			landReport.report(Reportable.WARNING, message);
			return null;
		}
		//CSVのファイルを読み込みます
		CSVData csvData = CSVData.readCsvFile(fileOpenCsv, landReport);
		if(csvData == null) {//処理が行われていない場合
			return null;
		}

		//CSVの身とデータから、球の中心の座標のリストを作成します
		int rowCount = csvData.getRowCount();

		//リストを作成します
		ArrayList arrayList = new ArrayList(rowCount);

		//CSVをの各データを読みます。ただし1行目は項目名です
		for(int ii = 1; ii < rowCount; ii++) {//CSVのデータの行の繰り返し
			//このデータ行のセルの文字列を返します
			String cells[] = csvData.getString(ii);
			// Row 0 is the header, skipped by starting the loop at 1. Rows that are null or have
			// fewer than five cells are dropped silently; the cells used are name, diameter in mm,
			// and top X, Y, Z.
			if(cells == null || cells.length < 5) {//配列がnullの場合もセルが5個より少ない場合も
				continue;
			}
			String sphereName = cells[0];
			// The diameter is converted from mm to metres, so a cell of 200 becomes 0.2.
			double sphereDiameter = StringUtil.parseDouble(cells[1]);
			//CSVの単位はmmなので変換します
			sphereDiameter /= 1000.0;

			double sphereTopX = StringUtil.parseDouble(cells[2]);
			double sphereTopY = StringUtil.parseDouble(cells[3]);
			double sphereTopZ = StringUtil.parseDouble(cells[4]);
			// The DataSetRow constructor reads the gap sizes from the dialog, so the dialog must
			// already exist here.
			DataSetRow dataSetRow = new DataSetRow(sphereName, sphereDiameter, sphereTopX, sphereTopY, sphereTopZ);
			arrayList.add(dataSetRow);
		}
		// Null is returned when no row has five or more cells, so the caller stops.
		if(arrayList.isEmpty()) {//有効な行がない場合
			String message = fileOpenCsv.getAbsolutePath() + "には有効なレコードがありません";
			landReport.report(Reportable.WARNING, message);
			return null;
		}

		//リストを配列に変換します
		Object objs[] = arrayList.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[objs.length];
		// The raw list is copied into a typed array because toArray on the untyped list returns
		// Object[].
		System.arraycopy(objs, 0, dataSetRow, 0, objs.length);

		Chk.wrt("LASGetSphereCenter0Action::processOpenCsv dataSetRow.length = " + dataSetRow.length);

		if(xmlInfo_inout != null) {//情報の追加先が指定されている場合
			// The numbering restarts at zero on each call, so the check entries are numbered 1, 2,
			// … in CSV order.
			consecutiveChecked = 0;//データの連番
			//CSVの捜査範囲がある場合、スフィアの範囲をモデルツリーに追加します
			for(int iRow=0; iRow < dataSetRow.length; iRow++) {
				//地図上の点の座標を返します
				Point3d point3d = new Point3d(dataSetRow[iRow].sphereTopX,dataSetRow[iRow].sphereTopY,dataSetRow[iRow].sphereTopZ);
				//スフィアの直径を返します
				double sphereDiameter = dataSetRow[iRow].diameter1;

				//地図上の丸を含む矩形を作成します
				Polyline3d rect3dPoint = new Circle2d(dataSetRow[iRow].sphereTopX,dataSetRow[iRow].sphereTopY, sphereDiameter /2.).createPolyline3d(dataSetRow[iRow].sphereTopZ);

				consecutiveChecked++;
				// The label uses the CSV file name and one decimal, for example "targets.csv S1
				// 直径=200.0mm" for a 0.2 m diameter.
				String sphereName = fileOpenCsv.getName() + " " + dataSetRow[iRow].sphereName + " 直径=" + Fmt.fmt(sphereDiameter * 1000.0, DECIMAL_PLACE_1) + "mm";
				xmlInfo_inout.addInfo(
						consecutiveChecked,	//データ連番加算
						sphereName,				//文字列
						rect3dPoint,			//地図上の矩形
						point3d,				//代表点
						rect3dPoint);			//確認用の3次元オブジェクト
			}
		}

		//中心座標を計算するデータセットの配列を返します
		return dataSetRow;
	}

	/**
	 * csvファイルにスフィアの中心座標の計算結果を保存します.
	 */
	private void processSaveCsv(DataSetRow[] dataSetRow_private) {

		//保存の計算が行われたかを返します
		boolean isDataSetSphere = false;//有効データがあった
		// When no row has any result the method returns before opening the output, so an existing
		// output CSV is neither created nor overwritten.
		for(int ii=0; ii < dataSetRow_private.length; ii++) {
			if(dataSetRow_private[ii].hasDataSetSphere()) {//ArrayListDataSetSphereが保存されていることだけを判定します
				isDataSetSphere = true;
				break;
			}
		}
		if(!isDataSetSphere) {//保存の計算が行われなかった場合
			//保存しません
			return;
		}

		//保存のCSVが指定されている場合
		String verifySaveCsv = lasGetSphereCenter0Dialog.getSaveCsv();
		if(verifySaveCsv == null || verifySaveCsv.length() == 0) {//出力のCSVが指定されていない場合
			return;
		}

		//csvに拡張子を付けます
		if(!StringUtil.isSameExtension(verifySaveCsv, "csv")) {
			verifySaveCsv += ".csv";
		}
		//CSVのファイルです
		File fileSaveCsv = new File(verifySaveCsv);


		int countSphere = 0;//保存のデータ行の数

		//csvの1行目の項目名を書きます
		PrintStream printStream = null;
		try {
			// FileOutputStream replaces any existing file. PrintStream on a plain stream encodes
			// the Japanese headers in the platform's default charset.
			FileOutputStream fos = new FileOutputStream(fileSaveCsv);
			printStream = new PrintStream(fos);

			// The header has twelve columns: sphere, file, X, Y, Z, diameter, radius, point count,
			// and the minimum, maximum, mean and standard deviation of the distance from the
			// centre.
			String outputBuffer = "";

			//スフィア
			outputBuffer += "スフィア" + ",";
			//ファイル名
			outputBuffer += "ファイル名";
			//,
			outputBuffer += ",";
			outputBuffer += "X";
			//,
			outputBuffer += ",";
			outputBuffer += "Y";
			//,
			outputBuffer += ",";
			outputBuffer += "Z";
			//,
			outputBuffer += ",";
			//直径(mm)
			outputBuffer += "直径(mm)";
			//,
			outputBuffer += ",";
			//半径(mm)
			outputBuffer += "半径(mm)";
			//,
			outputBuffer += ",";
			//LASのポイント数
			outputBuffer += "LASのポイント数";
			//,
			outputBuffer += ",";
			//中心からの距離の最小値(mm)
			outputBuffer += "中心からの距離の最小値(mm)";
			//,
			outputBuffer += ",";
			//中心からの距離の最大値(mm)
			outputBuffer += "中心からの距離の最大値(mm)";
			//,
			outputBuffer += ",";
			//中心からの距離の平均値(mm)
			outputBuffer += "中心からの距離の平均値(mm)";
			//,
			outputBuffer += ",";
			//中心からの距離の標準偏差
			outputBuffer += "中心からの距離の標準偏差";

			printStream.println(outputBuffer);//1行の書き込みを終了し、改行します。

			//スフィア行の繰り返し
			for(int iRow=0; iRow < dataSetRow_private.length; iRow++) {
				// Rows without results are left out, so the output holds one line for each pair of
				// a sphere and a file that produced a centre.
				if(!dataSetRow_private[iRow].hasDataSetSphere()) {//このスフィアに計算値がない場合
					continue;
				}

				//保存のスフィアのデータを返します
				DataSetSphere[] dataSofbele =  dataSetRow_private[iRow].getDataSetSphere();

				//ファイルごとの結果の繰り返し
				for(int ii=0; ii < dataSofbele.length; ii++) {
					outputBuffer = "";

					//スフィアの名前を書き込みます
					if(ii == 0) {//先頭の行の場合
						// The sphere name is written only on the first line of its group, which is
						// sorted by file name; for two files the lines read "S1,a.las,…" and
						// ",b.las,…".
						outputBuffer += dataSetRow_private[iRow].sphereName;
					}
					//,
					outputBuffer += ",";

					//ファイル名
					outputBuffer += dataSofbele[ii].fileOpenLas.getName();
					//,
					outputBuffer += ",";
					//X
					outputBuffer += Fmt.fmt(dataSofbele[ii].point4d.x, DECIMAL_PLACE_3);
					//,
					outputBuffer += ",";
					//Y
					outputBuffer += Fmt.fmt(dataSofbele[ii].point4d.y, DECIMAL_PLACE_3);
					//,
					outputBuffer += ",";
					//Z
					outputBuffer += Fmt.fmt(dataSofbele[ii].point4d.z, DECIMAL_PLACE_3);
					//,
					outputBuffer += ",";
					//直径(mm)
					outputBuffer += Fmt.fmt(dataSofbele[ii].point4d.w * 2 * 1000.0, DECIMAL_PLACE_1);
					//,
					outputBuffer += ",";
					//半径(mm)
					outputBuffer += Fmt.fmt(dataSofbele[ii].point4d.w * 1000.0, DECIMAL_PLACE_1);
					//,
					outputBuffer += ",";

					//LASのポイント数
					outputBuffer += dataSofbele[ii].getLasPointCount();
					//,
					outputBuffer += ",";
					//中心からの距離の最小値(mm)
					outputBuffer += Fmt.fmt(dataSofbele[ii].getDistanceMin() * 1000.0, DECIMAL_PLACE_1);
					//,
					outputBuffer += ",";
					//中心からの距離の最大値(mm)
					outputBuffer += Fmt.fmt(dataSofbele[ii].getDistanceMax() * 1000.0, DECIMAL_PLACE_1);
					//,
					outputBuffer += ",";
					//中心からの距離の平均値(mm)
					outputBuffer += Fmt.fmt(dataSofbele[ii].getDistanceAverage() * 1000.0, DECIMAL_PLACE_1);
					//,
					outputBuffer += ",";
					//中心からの距離の標準偏差
					outputBuffer += Fmt.fmt(dataSofbele[ii].getStandardDeviation() * 1000.0, DECIMAL_PLACE_1);

					// The metre values are scaled to mm with one decimal; for w = 0.1 the diameter
					// column shows 200.0 and the radius column 100.0. The standard deviation is
					// also multiplied by 1000 and so is in mm.
					printStream.println(outputBuffer);//1行の書き込みを終了し、改行します。

					// countSphere counts data lines only, not the header, and is shown in the save
					// report.
					countSphere++;
				}
			}
			landReport.reportSave(fileSaveCsv, "データ行数=" + Fmt.insertComma(countSphere));
		} catch(FileNotFoundException e) {
			// Only failure to open the file is caught here; the finally block closes the stream on
			// every path.
			String message = fileSaveCsv.getAbsolutePath() + "を保存のために開くことができません";
			landReport.report(Reportable.WARNING, message);
			return;
		} finally {
			if(printStream != null) {
				printStream.close();
			}
		}

	}

	/**
	 * スフィアの球の三角ポリゴンをOBJファイルに保存します.
	 */
	private void processSaveObj(Point4d center, File file_in) {
		// The sphere mesh is built at the origin with radius w, moved to the centre and rounded to
		// three decimals. The 2D extent of the rounded triangles is then passed to OBJWriter along
		// with the triangle count.
		if(file_in == null) {//ファイルが指定されていない場合
			return;
		}

		//球の三角ポリゴンを作成します
		TriPoint[] triPointArray = TriPointUtil.createSphere(center.w, 0., 0.);
		//原点からスフィアの中心に平行移動します
		TriPointUtil.translate(triPointArray, center.x, center.y, center.z);

		//小数点以下の丸めを行います
		TriPointUtil.roundXyz(triPointArray, DECIMAL_PLACE_3);

		//矩形情報を作成します
		Rect2d rect2dOper = new Rect2d();
		//三角ポリゴンの広がりを計算します
		rect2dOper.expand(triPointArray);

		//出力のOBJを作成します
		OBJWriter objWriter = new OBJWriter((Rect2d)rect2dOper.clone(), triPointArray.length);

		//材質を作成します
		String materialName = "mtl";
		Color color = Color.CYAN;
		objWriter.addMaterial(materialName, color , 0.5);

		//OBJのグループを作成します
		String groupName = "group";
		objWriter.addGroup(groupName, materialName);
		// All triangles go into the one group, which uses the single cyan material.
		for (int ii=0; ii < triPointArray.length; ii++) {
			//三角ポリゴンをOBJに追加します
			objWriter.addTriPoint(groupName, triPointArray[ii], false);
		}
		boolean isDemo = !hasLicense;//ライセンスがない場合true

		String message = "三角ポリゴン数=" + Fmt.insertComma(triPointArray.length);
		// isDemo is true when unlicensed and is passed to the writer together with the
		// triangle-count message.
		objWriter.writeObjFile(file_in.getAbsolutePath(), landReport, message, isDemo);
	}

	/**
	 * スフィアの赤道と地軸、探索範囲の円柱とCSVの点をDXFファイルに保存します.
	 */
	private void processSaveDxf(Point4d center, DataSetRow diameter, File outputSaveDxf) {
		// The DXF shows the fitted sphere's equator and axis, the search cylinder and the CSV top
		// point, each on its own layer, so the fit can be checked against the search volume.
		if(outputSaveDxf == null) {//ファイルが指定されていない場合
			return;
		}
		//スフィアの半径を返します
		double radius = center.w;
		DXFData dxfData = new DXFData(null, outputSaveDxf.getName(), outputSaveDxf.getAbsolutePath());
		//レイヤを追加します。赤道
		dxfData.addLayer(  LAYER_NAME_EQUATOR, 2, 0);
		//レイヤを追加します。地軸
		dxfData.addLayer(  LAYER_NAME_AXIS, 4, 0);
		//レイヤを追加します。円柱
		dxfData.addLayer(  LAYER_NAME_CYLINDER, 7, 0);
		//レイヤを追加します。点
		dxfData.addLayer(  LAYER_NAME_CSV, 6, 0);

		// No colour table is passed to the circle and cylinder calls.
		DXFColorTable dxfColorTable = null;//DXFのカラーの変換テーブル

		//赤道の円を追加します
		dxfData.addCircle(center.x, center.y, center.z, radius, LAYER_NAME_EQUATOR, 256, dxfColorTable);

		//地軸のラインを作成します
		dxfData.addLine(center.x, center.y, center.z - radius, center.x, center.y, center.z + radius, LAYER_NAME_AXIS);

		//円柱の高さを計算します
		double bottom = diameter.getCylinderBottom();
		// The height is (topZ + gapV) − (topZ − r − gapV) = r + 2·gapV. For a 0.2 m sphere with
		// gapV 0.05 that gives 0.2, starting at topZ − 0.15, which is the same volume
		// processLasPoint uses.
		double curverHeight = diameter.getCylinderTop() - bottom;
		//直円柱を処理します
		dxfData.addCylinder(diameter.sphereTopX, diameter.sphereTopY, bottom, curverHeight, diameter.radiusHorizontal1, LAYER_NAME_CYLINDER, 256, dxfColorTable);


		//点を処理します
		dxfData.addPoint(diameter.sphereTopX, diameter.sphereTopY, diameter.sphereTopZ, LAYER_NAME_CSV);

		//作図オペレーションの広がりを計算します
		dxfData.updateDataRect();

		ArrayList[][] arrayListArray = null;//DXFに追加する余分な線

		boolean isDemo = !hasLicense;//ライセンスがない場合true
		// The writer gets the report object from appMediator instead of the class's landReport
		// field.
		LandReport landReport = appMediator.getLandReport();//ログ出力処理
		boolean result = dxfData.writeToFile(outputSaveDxf.getAbsolutePath(), arrayListArray, isDemo, landReport);
		// The save is reported only when writeToFile returns true.
		if(result) {//DXFファイルの保存に成功した場合
			String message = "球の赤道の円の数=1";
			landReport.reportSave(outputSaveDxf, message);
		}
	}

	/**
	 * LASの1点の点の処理をします.
	 */
	@Override
	public void processLasPoint(LASPoint point) {
		// A point is dropped only when all three channels are below the scaled limit. With 16384,
		// the colour (20000, 0, 0) is kept and (10000, 10000, 10000) is dropped.
		if(this.isRgbMin_private && this.lasFileHasRgb_private) {//LASのポイントのRGB値の制限値があり、表示・処理されるLASファイルのヘッダにRGB情報がある場合
			int pointR = point.getR();
			int pointG = point.getG();
			int pointB = point.getB();
			if(pointR < intRgbMin_private && pointG < intRgbMin_private && pointB < intRgbMin_private) {//RGBのすべての値が制限値より小さい場合
				return;//表示しません
			}
		}
		// Each row tests the point on its own, so a point inside overlapping cylinders is added to
		// more than one row. dataSetRow_private is non-null only during readLasFile in process04.
		for(int ii = 0; ii < dataSetRow_private.length; ii++) {//CSVに中心座標の繰り返し
			dataSetRow_private[ii].processLasPoint(point);
		}
	}

	/**
	 * 1行のデータのデータセットです
	 */
	private class DataSetRow {
		/** スフィア */
		final String sphereName;
		/** スフィアの直径(m) */
		final double diameter1;
		/** スフィアの直径の2乗 */
		final double diameter2;
		/** スフィアの半径(m) */
		final double radius1;
		/** 探索範囲の円柱の半径(m) */
		final double radiusHorizontal1;
		/** 円柱の半径の2乗 */
		final double radiusHorizontal2;

		/** スフィアの頂点のXYZ */
		final double sphereTopX, sphereTopY, sphereTopZ;

		/** 横のすき間の大きさ */
		final double gapHorizontal;
		/** 縦のすき間の大きさ */
		final double gapVertical;


		/**
		 * このCSVの領域内に含まれるLASのポイントのリスト
		 */
		ArrayList arrayListLasPoint;

		/**
		 * LASのポイントと中心座標のデータセット(DataSetSphere)のリスト
		 */
		ArrayList arrayListDataSetSphere;

		/**
		 * 球と中心座標のデータセットを作成します.
		 *
		 * @param sphereName_in			データのスフィアの名前
		 * @param diameter_in			データのスフィアの直径(m)
		 * @param sphereTopX_in			データの頂点のX座標
		 * @param sphereTopY_in			データの頂点のY座標
		 * @param sphereTopZ_in			データの頂点のZ座標
		 */
		DataSetRow(	String sphereName_in,
						double diameter_in,
						double sphereTopX_in, double sphereTopY_in, double sphereTopZ_in) {

			//対話画面から横のすき間の大きさと縦のすき間の大きさを返します
			gapHorizontal = lasGetSphereCenter0Dialog.getGapHorizontal();
			// The gaps are read once, when the row is built, so each row keeps the values the
			// dialog held when the CSV was read.
			gapVertical = lasGetSphereCenter0Dialog.getGapVerical();

			arrayListLasPoint = new ArrayList();

			arrayListDataSetSphere = new ArrayList<DataSetSphere>();

			sphereName = sphereName_in;
			diameter1 = diameter_in;
			diameter2 = diameter_in * diameter_in;
			sphereTopX = sphereTopX_in;
			sphereTopY = sphereTopY_in;
			sphereTopZ = sphereTopZ_in;

			// All sizes are in metres, because processOpenCsv has already divided the CSV diameter
			// by 1000.
			radius1 = diameter1 / 2.;

			//円柱の底面の半径を返す
			radiusHorizontal1 = diameter1 / 2. + gapHorizontal;
			//円柱の半径の2乗
			radiusHorizontal2 = radiusHorizontal1 * radiusHorizontal1;
		}

		/** このCSVの領域内に含まれるLASのポイントを削除します */
		void clearArrayListLasPoint() {
			arrayListLasPoint.clear();
		}

		//円柱頂点の高さを返す
		double getCylinderTop() {
			// The top of the search cylinder is the CSV top Z raised by the vertical gap.
			return sphereTopZ + gapVertical;
		}
		//円柱底点の高さを返す
		double getCylinderBottom() {
			// The bottom is one sphere radius below the top point, minus the gap, so the cylinder
			// covers the upper half of the sphere plus margins. For topZ 10.0, r 0.1 and gap 0.05,
			// the range is 9.85 to 10.05.
			return sphereTopZ - radius1 - gapVertical;
		}


		/**
		 * このCSVの領域内に含まれるLASのポイントをArrayListにして保存します
		 *
		 * @param point LASの点の値です
		 */
		void processLasPoint(LASPoint point) {
			//LASの点のz座標を返します
			double z = point.getZ();
			// Both height limits are inclusive, so a point exactly on the top or bottom face is
			// kept.
			if(z > getCylinderTop()) {//LASの点のz座標が除外される場合
				return;
			}
			if(z < this.getCylinderBottom()) {//LASの点のz座標が除外される場合
				return;
			}
			//LASの点の水平方向の距離が円柱の半径の外の場合は除外します
			double x = point.getX();
			double y = point.getY();
			//円の中心との距離を調べます
			double dx = x - sphereTopX;
			double dy = y - sphereTopY;

			// The test is strict, so a point on the cylinder wall is kept; dx = dy = 0.1 gives
			// 0.02, which is ≤ 0.0225, so the point is kept.
			if((dx * dx) + (dy * dy) > radiusHorizontal2) {//点が円柱の外にある場合
				return;
			}
			arrayListLasPoint.add(point);
		}

		/**
		 * スフィアに含まれるLASポイントを配列にして返します
		 */
		LASPoint[] getLasPoint() {
			// Returns null when empty; process04 calls this only after checking that the list size
			// is above zero.
			if(arrayListLasPoint.isEmpty()) {//このオブジェクトに保存された点のArrayListが空の場合
				return null;
			}
			//このCSVの領域内に含まれるLASのポイントを配列にして返します
			return LASPointUtil.systemArraycopy(arrayListLasPoint);
		}

		/**
		 * スフィアに含まれるLASポイントと中心座標のデータセットを追加します
		 *
		 * @param inputLasFile	このデータが含まれるファイル
		 * @param lasPoint		スフィアに含まれるLASポイントの配列
		 * @param point4d_in	スフィアに含まれるLASポイントから計算された中心座標
		 */
		void addCenter(File inputLasFile, LASPoint[]lasPoint, Point4d point4d_in) {
			// One entry is added per file that gave a centre, so a sphere found in three files
			// holds three entries.
			DataSetSphere dataSetSphere = new DataSetSphere(inputLasFile, lasPoint, point4d_in);
			arrayListDataSetSphere.add(dataSetSphere);
		}
		/**
		 * ArrayListDataSetSphereが保存されているかを返します
		 */
		boolean hasDataSetSphere() {
			if(arrayListDataSetSphere.isEmpty()) {//空の場合
				return false;
			}
			return true;
		}
		/**
		 * LASポイントと中心座標のデータセットの配列を作成します
		 */
		DataSetSphere[] getDataSetSphere() {
			// The array is sorted by file name, ignoring case, through compareTo, which sets the
			// order of each sphere's lines in the output CSV.
			if(arrayListDataSetSphere.isEmpty()) {//空の場合
				return null;
			}
			//LASポイントと中心座標のリストを配列に変換します
			Object objs[] = arrayListDataSetSphere.toArray();
			if(objs == null) {//配列が作成されていない場合
				return null;
			}

			//DataSetSphereの配列を作成します
			DataSetSphere[] dataSofbele = new DataSetSphere[objs.length];
			System.arraycopy(objs, 0, dataSofbele, 0, objs.length);

			//ファイル名でソートします
			Arrays.sort(dataSofbele);

			return dataSofbele;
		}
	}

	/**
	 * 行のLAS点と中心座標のデータセットです
	 */
	private class DataSetSphere implements Comparable {

		/** このデータが含まれるファイル */
		final File fileOpenLas;

		/** スフィアに含まれるLASポイントの配列 */
		final LASPoint[] lasPoint;

		/** スフィアに含まれるLASポイントから計算された中心座標 */
		final Point4d point4d;

		/**
		 * LAS点と中心座標に各種計算を行うデータセットを作成します
		 *
		 * @param fileOpenLas_private_in	このデータが含まれるファイル
		 * @param lasPoint_in				スフィアに含まれるLASポイントの配列
		 * @param point4d_in				スフィアに含まれるLASポイントから計算された中心座標
		 */
		DataSetSphere(File fileOpenLas_private_in, LASPoint[]lasPoint_in, Point4d point4d_in) {
			this.fileOpenLas = fileOpenLas_private_in;
			this.lasPoint = lasPoint_in;
			// The point array is stored by reference, while the centre is cloned, so later changes
			// to the caller's Point4d do not affect the stored results.
			this.point4d = (Point4d) point4d_in.clone();
		}

		/** スフィアに含まれるLASポイントの点の数を返します */
		int getLasPointCount() {
			// The count equals the number of points given to the sphere fit, which is at least
			// four.
			return lasPoint.length;
		}

		/** 中心からのLAS点の距離の最小値を返します */
		double getDistanceMin() {
			//中心からのLAS点の距離の最小値を返します
			double distanceMin = Double.POSITIVE_INFINITY;
			// Straight-line distance from each point to the fitted centre, in metres; with no
			// points the result would stay at positive infinity.
			for(int ii=0; ii < lasPoint.length; ii++) {

				//中心からのLAS点の距離を計算します
				double dx = lasPoint[ii].x - point4d.x;
				double dy = lasPoint[ii].y - point4d.y;
				double dz = lasPoint[ii].z - point4d.z;

				//距離の長さを計算します
				double distanceCurrent = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
				if(distanceCurrent < distanceMin) {
					distanceMin = distanceCurrent;
				}
			}
			return distanceMin;
		}
		/** 中心からのLAS点の距離の最大値を返します */
		double getDistanceMax() {
			//中心からのLAS点の距離の最大値を返します
			double distanceMax = Double.NEGATIVE_INFINITY;
			// The same distance as for the minimum; the negative-infinity start means the first
			// point always sets the maximum.
			for(int ii=0; ii < lasPoint.length; ii++) {

				//中心からのLAS点の距離を計算します
				double dx = lasPoint[ii].x - point4d.x;
				double dy = lasPoint[ii].y - point4d.y;
				double dz = lasPoint[ii].z - point4d.z;

				//距離の長さを計算します
				double distanceCurrent = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
				if(distanceCurrent > distanceMax) {
					distanceMax = distanceCurrent;
				}
			}
			return distanceMax;
		}

		/** 中心からのLAS点の距離の平均値を返します */
		double getDistanceAverage() {
			//中心からのLAS点の距離の合計を計算します
			double distanceSum = 0.;
			// The sum of distances divided by the point count; for distances 0.099, 0.100 and
			// 0.101 the mean is 0.100.
			for(int ii=0; ii < lasPoint.length; ii++) {

				//中心からのLAS点の距離を計算します
				double dx = lasPoint[ii].x - point4d.x;
				double dy = lasPoint[ii].y - point4d.y;
				double dz = lasPoint[ii].z - point4d.z;

				//距離の長さを計算します
				double distance3d = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));


				distanceSum += distance3d;
			}
			//中心からのLAS点の距離の平均を計算します
			distanceSum /= lasPoint.length;
			return distanceSum;
		}

		/** 中心からの距離の標準偏差を返します */
		double getStandardDeviation() {
			//各点の中心からの距離の大きさの配列を作成します
			double[] distance = new double[lasPoint.length];
			// The same distances as the other statistics are collected into an array, and
			// Geom1d.getStandardDeviation0 computes the deviation from them.
			for(int ii=0; ii < lasPoint.length; ii++) {
				//中心からのLAS点の距離を計算します
				double dx = lasPoint[ii].x - point4d.x;
				double dy = lasPoint[ii].y - point4d.y;
				double dz = lasPoint[ii].z - point4d.z;

				//距離の長さを計算します
				distance[ii] = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
			}

			//各点の中心からの距離の大きさの配列から標準偏差を返します
			return Geom1d.getStandardDeviation0(distance);
		}

		/**
		 * ファイル名でソートします
		 */
		@Override
		public int compareTo(Object o) {
			DataSetSphere another = (DataSetSphere) o;
			// File names are compared ignoring case, so "B.las" sorts after "a.las".
			return fileOpenLas.getName().compareToIgnoreCase(another.fileOpenLas.getName());
		}
	}
}
