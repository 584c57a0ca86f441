/*
 * Converts polygon shapefiles to KML or KMZ, either one file or every shapefile listed in a
 * folder, using settings from a dialog that processDialog builds once and reuses. Every other
 * method reads its options from that dialog, so processDialog must have run first. process01
 * resolves input and output paths and reports the options. process02 reads one shapefile, checks
 * the optional grouping and elevation fields, and splits the live records into groups. process03
 * turns each group into positive-area outside polygons and adds them as one placemark to the
 * document's folder, which process02 then marshals.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 出力ＫＭＬ(またはＫＭＺ)ファイルはカレントプロジェクトには影響しない
 */
public class KMLFromShp1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	public final static String MENU_NAME = "シェープからKML・KMZ(ポリゴン)";

	/**
	 * Created on the first processDialog call and kept for later runs; process01, process02 and
	 * process03 read every option from it and assume it is non-null.
	 */
	private KMLFromShp1Dialog kmlFromShp1Dialog;

	/**
	 * コンストラクタ
	 */
	public KMLFromShp1Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);

	}

	@Override
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred over the main frame only once; later calls only
		// run initialize before showing it again.
		if (this.kmlFromShp1Dialog == null) {
			this.kmlFromShp1Dialog = new KMLFromShp1Dialog(MENU_NAME, appMediator);
			this.kmlFromShp1Dialog.initialize();
			this.kmlFromShp1Dialog.pack();
			this.kmlFromShp1Dialog.setLocationToCenter(landFrame);
		} else {
			this.kmlFromShp1Dialog.initialize();
		}

		kmlFromShp1Dialog.setVisible(true);

		// Gives false when the dialog was not confirmed with OK.
		if (!kmlFromShp1Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo ci, CheckInfo oi, Rect3d rect)
	{
		// The second CheckInfo is not used, and the result is true whatever process01 finds;
		// problems are only reported or shown as warnings.
		this.process01(ci, rect);
		return true;
	}

	private void process01(CheckInfo ci, Rect3d rect)
	{
		boolean isKmzOut = this.kmlFromShp1Dialog.isKmlOrKmzKmz();
		// Zero is kept unless the input is plane XY; process03 passes that same zero when
		// isXyOrBlXy is false.
		int coordSystemNumber = 0;
		if (this.kmlFromShp1Dialog.isXyOrBlXy() == true) {
			coordSystemNumber = this.kmlFromShp1Dialog.getCoordSystemNumber();
		}
		boolean isExtrude = this.kmlFromShp1Dialog.isExtrude();
		float transparency = this.kmlFromShp1Dialog.getTransparency();
		if (this.kmlFromShp1Dialog.isXyOrBlXy() == true) {
			this.landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		}
		this.landReport.report(Reportable.REPORT, "プレイスマークを分ける = " + this.kmlFromShp1Dialog.isFieldPart());
		this.landReport.report(Reportable.REPORT, "標高値のフィールドがある = " + this.kmlFromShp1Dialog.isFieldElevation());
		this.landReport.report(Reportable.REPORT, "ポリゴンと地面との間を埋める = " + isExtrude);
		this.landReport.report(Reportable.REPORT, "透明度 = " + Fmt.fmt(transparency, 3));

		// ファイルかフォルダかどうかで換える。

		if (this.kmlFromShp1Dialog.isFileOrFolderFile() == false) {
			// フォルダモード
			String testPathFolder = this.kmlFromShp1Dialog.getOpenShp();

			// An empty folder path ends the run without any message, whereas file mode shows a
			// warning dialog.
			if (testPathFolder == null || testPathFolder.length() == 0) {
				return; // 入力フォルダの指定なし
			}
			File inputFolder = new File(testPathFolder);
			if (inputFolder.exists() == false) {
				this.landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + "がありません");
				return; // 入力フォルダなし
			}

			// A null list ends the run; the report object is handed to the helper.
			File listFiles[] = SHPUtil.listupShpFiles(inputFolder, this.landReport);
			if (listFiles == null) {
				return; // 指定フォルダ内にshpファイルなし
			}

			File outputFolder = null;
			testPathFolder = this.kmlFromShp1Dialog.getSaveKml();
			// With no output path, outputFolder stays null, and new File(null, name) below then
			// resolves each output against the working directory.
			if (testPathFolder != null && testPathFolder.length() > 0) {
				outputFolder = new File(testPathFolder);
				if (outputFolder.exists() == false) {
					this.landReport.report(Reportable.WARNING, outputFolder.getAbsolutePath() + "がありません");
					return; // 出力フォルダなし
				}
			}

			for (int i = 0; i < listFiles.length; i++) {
				// Per-file label, e.g. "2 / 5 roads.shp" for the second of five files.
				measureString0 = (i + 1) + " / " + listFiles.length + " " + listFiles[i].getName();

				String bodyName = StringUtil.getBodyName(listFiles[i].getName());
				File outputKmlFile;
				if (isKmzOut == true) {
					// If getBodyName gives roads for roads.shp, the output is roads.kmz (or
					// roads.kml in the else branch) inside outputFolder.
					outputKmlFile = new File(outputFolder, bodyName + ".kmz");
				} else {
					outputKmlFile = new File(outputFolder, bodyName + ".kml");
				}
				this.process02(listFiles[i], isKmzOut, outputKmlFile, ci, rect);
			}
		} else { // ファイルモード
			String testPathFile = this.kmlFromShp1Dialog.getOpenShp(); // 入力ファイル

			// Empty input path and missing or non-file inputs are shown as warning dialogs here,
			// not written to the report.
			if (testPathFile == null || testPathFile.length() == 0) {
				this.appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
				return;
			}

			File inputFile = new File(testPathFile);

			if (inputFile.exists() == false) {
				this.appMediator.showWarningDialog("ファイル[" + testPathFile + "]がありません");
				return;
			} else if (inputFile.isFile() == false) {
				this.appMediator.showWarningDialog("ファイル[" + testPathFile + "]はファイルではありません");
				return;
			}

			File outputFile = null; // 出力ファイル

			testPathFile = this.kmlFromShp1Dialog.getSaveKml();
			if (testPathFile != null && testPathFile.length() > 0) {
				// The extension is appended unless it already matches, ignoring case: with KMZ
				// output "out" becomes "out.kmz", "out.KMZ" stays as it is, and "out.kml" becomes
				// "out.kml.kmz".
				String ext = StringUtil.getExtension(testPathFile);
				if (isKmzOut == true) {
					if (ext == null || ext.compareToIgnoreCase("kmz") != 0) {
						testPathFile = testPathFile + ".kmz";
					}
				} else {
					if (ext == null || ext.compareToIgnoreCase("kml") != 0) {
						testPathFile = testPathFile + ".kml";
					}
				}
				outputFile = new File(testPathFile);
			}
			// In file mode the label is just the input file name, with no counter.
			measureString0 = inputFile.getName();
			this.process02(inputFile, isKmzOut, outputFile, ci, rect);
		}
		return;
	}

	/**
	 * 個別のシェープファイルを処理する。
	 * @param inputFile
	 * @param isKmzOut
	 * @param outputFile
	 */
	private void process02(File inputFile, boolean isKmzOut, File outputFile, CheckInfo ci, Rect3d rect)
	{
		SHPData shpData = SHPReadAction.readShpFile(inputFile, this.appMediator);
		// A null result skips this file, so in folder mode the loop moves on to the next one.
		if (shpData == null) {
			return;
		}
		// Non-polygon files are reported as ATTENTION and skipped without writing any output.
		if (shpData.isPolygon() == false) {
			this.landReport.report(Reportable.ATTENTION, inputFile.getAbsolutePath() + "　ポリゴンのシェープファイルではありません");
			return;
		}

		// ＫＭＬの作成開始

		Kml kml = new Kml();
		// Every placemark for this file goes into this single folder.
		Folder folder0 = kml.createAndSetFolder();

		// プレイスマーク分けをするフィールド(文字列)がある場合にはフィールドを指定する
		String fieldNamePart = null;
		if (this.kmlFromShp1Dialog.isFieldPart() == true) {
			fieldNamePart = kmlFromShp1Dialog.getFieldPart();
			// A requested field that is blank or absent from this file falls back to null with a
			// warning, so the file is still converted without grouping; the elevation field below
			// follows the same rule.
			if (fieldNamePart == null || fieldNamePart.length() == 0) {
				this.landReport.report(Reportable.WARNING, "ダイアログでプレイスマーク分けのフィールド名が指定されていません");
				fieldNamePart = null;
			} else if (shpData.hasFieldName(fieldNamePart) == false) {
				this.landReport.report(Reportable.WARNING, shpData.getFileName() + "にはプレイスマーク分けのフィールド「" + fieldNamePart + "」がありません");
				fieldNamePart = null;
			} else {
				this.landReport.report(Reportable.REPORT, shpData.getFileName() + "のフィールド「" + fieldNamePart + "」の文字列別のプレイスマークを設定");
			}
		}

		// 標高値のフィールドがある場合にはフィールドを指定する。
		String fieldNameElevation = null;
		if (this.kmlFromShp1Dialog.isFieldElevation() == true) {
			fieldNameElevation = this.kmlFromShp1Dialog.getFieldElevation();
			if (fieldNameElevation == null || fieldNameElevation.length() == 0) {
				this.landReport.report(Reportable.WARNING, "ダイアログで標高値のフィールド名が指定されていません");
				fieldNameElevation = null;
			} else if (shpData.hasFieldName(fieldNameElevation) == false) {
				this.landReport.report(Reportable.WARNING, shpData.getFileName() + "には標高値のフィールド「" + fieldNameElevation + "」がありません");
				fieldNameElevation = null;
			} else {
				this.landReport.report(Reportable.REPORT, shpData.getFileName() + "の標高値のフィールド「" + fieldNameElevation + "」の値別のZ値を設定");
			}
		}

		if (fieldNamePart != null) {
			String fieldValue[] = shpData.getFieldString(fieldNamePart);
			// A null value array drops grouping for this file, and all live records go into one
			// placemark in the else branch.
			if (fieldValue != null) {

				// フィールド値が空文字列のレコードを先に出力する。

				SHPRecord shpRecord[] = shpData.getRecordArray(fieldNamePart, ""); // 空文字列だけにする。
				// Records with an empty field value are written first, as a placemark named by the
				// empty string; process03 returns at once if none match.
				this.process03("", fieldNameElevation, shpRecord, folder0);

				// フィールド値別に

				measureCountAll = fieldValue.length;

				for (int i = 0; i < fieldValue.length; i++) {
					measureCountCurrent = i;

					measureString1 = (i + 1) + " / " + fieldValue.length + " " + fieldValue[i];
					shpRecord = shpData.getRecordArray(fieldNamePart, fieldValue[i]);
					// Each value in the array becomes its own placemark named by that value.
					this.process03(fieldValue[i], fieldNameElevation, shpRecord, folder0);

				}
			} else {
				SHPRecord shpRecord[] = shpData.getRecordArrayAlive();
				this.process03("", fieldNameElevation, shpRecord, folder0);
			}
		} else { // プレイスマーク分けのフィールドの指定なしの場合
			SHPRecord shpRecord[] = shpData.getRecordArrayAlive();
			// Without grouping, all live records form one unnamed placemark, and the document is
			// saved even when that placemark is skipped.
			if (shpRecord != null && shpRecord.length > 0) {
				this.process03("", fieldNameElevation, shpRecord, folder0);
			}
		}

		// KMLまたはKMZファイルに保存する。

		try {
			if (isKmzOut == true) {
				// marshalAsKmz takes a path string, while marshal takes the File. On an exception
				// the trace is printed and reported, and reportSave is skipped.
				kml.marshalAsKmz(outputFile.getAbsolutePath());
			} else {
				kml.marshal(outputFile);
			}
			this.landReport.reportSave(outputFile);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "の保存に失敗しました: " + ex.getMessage());
		}
		return;
	}

	/**
	 * @param fNValue フィールドの値
	 * @param fieldNameElevation 標高値のフィールド名
	 * @param shpRecord 指定フィールドが指定文字列値のレコード群
	 */
	private void process03(String fNValue, String fieldNameElevation, SHPRecord[] shpRecord, Folder folder0)
	{
		if (shpRecord == null || shpRecord.length == 0) {
			return;
		}

		// The first record's SHPData is used for the whole group, so it alone decides whether the
		// data counts as 3D.
		SHPData shpData = shpRecord[0].getShpData();

		ArrayList<PolygonOutside> polygonOutsideArrayList = new ArrayList<PolygonOutside>(shpRecord.length);
		for (int i = 0; i < shpRecord.length; i++) {
			PolygonOutside pgo[] = shpRecord[i].createPolygonOutside();
			if (pgo == null || pgo.length == 0) {
				continue;
			}

			if (fieldNameElevation != null) {
				double ratioElevation = this.kmlFromShp1Dialog.getRatioElevation();
				// Z is the attribute value times the dialog ratio and is applied to every outside
				// polygon of the record, e.g. 12.5 with ratio 2.0 gives 25.0.
				double z = shpRecord[i].getAttributeDouble(fieldNameElevation) * ratioElevation;
				for (int j = 0; j < pgo.length; j++) {
					pgo[j].setZ(z);
				}
			}

			for (int j = 0; j < pgo.length; j++) {
				// Only polygons whose area is above zero are kept.
				if (pgo[j].getArea() > 0) {
					polygonOutsideArrayList.add(pgo[j]);
				}
			}
		}
		// A group with no usable polygon adds no placemark.
		if (polygonOutsideArrayList.isEmpty() == true) {
			return; // 指定フィールドが指定文字列値のレコード群のエレメント数なし
		}

		// ArrayList から 配列に変換し追加する。

		Object obj1[] = polygonOutsideArrayList.toArray();
		// toArray without an argument returns Object[], so the elements are copied into a typed
		// array for KMLSaveUtil.
		PolygonOutside pgo1[] = new PolygonOutside[obj1.length];
		System.arraycopy(obj1, 0, pgo1, 0, obj1.length);

		boolean is3D = false;
		// Coordinates count as 3D if the shapefile itself is 3D or if an elevation field supplied
		// Z.
		if (shpData.is3DShapeFile() == true) {
			is3D = true;
		}
		if (fieldNameElevation != null) {
			is3D = true;
		}

		// フォルダにポリゴンのプレイスマークを追加する。

		KMLSaveUtil.addPlacemarkPolygonToFolder(fNValue, pgo1, is3D, /* 座標値が3D */
		this.kmlFromShp1Dialog.isXyOrBlXy() ? kmlFromShp1Dialog.getCoordSystemNumber() : 0, /* 0=入力値は経緯度 */
		this.kmlFromShp1Dialog.isExtrude(), /* 地面を埋める */
		this.kmlFromShp1Dialog.getColorLine(), /* 線 の色 */
		this.kmlFromShp1Dialog.getColorPoly(), /* 面の色 */
		this.kmlFromShp1Dialog.getTransparency(), /* 透明度 0 ... 1 */
		folder0); // 既存のfolder

		return;
	}
}
