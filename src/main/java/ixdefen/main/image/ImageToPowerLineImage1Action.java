/*
 * Turns a folder of span images into shapefiles of coloured pixel squares placed in map
 * coordinates. The dialog supplies paths and options, either interactively or from a batch ini
 * file. process00 then runs a chain: process10 reads the CSV into DataSet entries, and process20
 * lists the images and calls process21 for each one. process21 finds the two CSV rows named by the
 * last two underscore-separated parts of the file name and builds a rectangle along the segment
 * between them, with its height scaled to the image's aspect ratio. process22 maps each selected
 * pixel through an affine transform into that rectangle and adds one polygon record per pixel.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.bmp.BMPFileUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;

/**
 * Keeps one dialog instance that is reused across runs; the inherited hasLicense flag triggers a
 * warning before the run and is passed to the shapefile writer.
 */
public class ImageToPowerLineImage1Action extends WelraTroAction {

	private static final long serialVersionUID = 1;
	
	private static final String MENU_NAME = "オルソ画像着色1";
	/**
	 * getRGB returns packed ARGB, and opaque white 0xFFFFFFFF is -1 as an int, so a white pixel
	 * with any other alpha value does not match.
	 */
	private static final int RBG_WHITE = -1;
	/**
	 * Name of the single character attribute in every output record, which holds the encoded pixel
	 * colour.
	 */
	private static final String FIELD_NAME_COLOR = "COLOR";

	//オルソ画像着色ダイアログ
	private ImageToPowerLineImage1Dialog imageToPowerLineImage1Dialog = null;

	
	/**
	 * コンストラクタ
	 * @param pEnabled メニューの有効無効状態を指定
	 * @param aPMediator アプリMEDIATORのインスタンス
	 */
	public ImageToPowerLineImage1Action(boolean pEnabled, AppMediator aPMediator) {
		super(MENU_NAME, pEnabled, aPMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so a value that was set true earlier
	 * stays true.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) hasLicense = true;
		if (AppOpt.isLicenseOK()) 		hasLicense = true;
	}

	/**
	 *アクションの動作：UI表示を行う（ダイアログ表示、パラメータ値取得）
	 *@return 後続処理（処理開始）を継続するか否か。継続する場合はtrue、そうでない場合はfalse。
	 */
	@Override
	public boolean processDialog() {
		
		processCheckLicense();
		//未設定の場合
		if (!hasLicense) {
			// Without a license the user must confirm before continuing; declining stops the
			// action before the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME , "ライセンスが設定されていないので、一部の画像が保存されません")) {
				return false;
			}
		}
		String currentDir = Util.getClassName();
		LandFrame pLandFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just reinitialize it, so
		// its settings carry over between runs.
		if (imageToPowerLineImage1Dialog == null) {
			imageToPowerLineImage1Dialog
			 = new ImageToPowerLineImage1Dialog(MENU_NAME, currentDir, null, appMediator);
			imageToPowerLineImage1Dialog.initialize();
			imageToPowerLineImage1Dialog.pack();
			imageToPowerLineImage1Dialog.setLocationToCenter(pLandFrame);
		}
		else {
			imageToPowerLineImage1Dialog.initialize();
		}

		imageToPowerLineImage1Dialog.setVisible(true);
		// Cancelling the dialog returns false, so no processing follows.
		if (!imageToPowerLineImage1Dialog.isOK()) {
			return false;
		}
		return true;
	}
		
	/**
	 *アクションの動作：パラメータ値取得（BATCH用、ダイアログは表示しない）
	 *@param fileIniSpecified 設定ファイル
	 *@param pReportable レポート出力先
	 */
	public void processDialogForBatch(
		File fileIniSpecified, 
		Reportable pReportable) {
		
		// Same flow as processDialog, but it never shows the dialog or asks about the license; the
		// ini file given here supplies the dialog's values.
		processCheckLicense();

		String currentDir = Util.getClassName();
		
		LandFrame pLandFrame = appMediator.getLandFrame();
		if (imageToPowerLineImage1Dialog == null) {
			imageToPowerLineImage1Dialog
			 = new ImageToPowerLineImage1Dialog(MENU_NAME, currentDir, fileIniSpecified, appMediator);
			imageToPowerLineImage1Dialog.initialize();
			imageToPowerLineImage1Dialog.pack();
			imageToPowerLineImage1Dialog.setLocationToCenter(pLandFrame);
		}
		else {
			// A reused dialog loads the newly given ini file before reinitializing, while a new
			// dialog receives it through its constructor.
			imageToPowerLineImage1Dialog.updateIni(true, fileIniSpecified);
			imageToPowerLineImage1Dialog.initialize();
		}
	}

	/**
	 *アクションの動作：動作本体（動作の本体となる動作処理）
	 *@param pCheckInfo チェック情報記録オブジェクト
	 *@param pCheckInfoTrace トレース情報記録オブジェクト（トレース情報を記録するときとき使用）
	 *@param pRectZ Z方向の上限、下限記録オブジェクト
	 *@return 後続処理（処理開始）を継続するか否か。継続する場合はtrue、そうでない場合はfalse。
	 */
	@Override
	public boolean process00(CheckInfo pCheckInfo, 
				   CheckInfo pCheckInfoTrace, 
				   Rect3d pRectZ) {


		// Always returns true, even when the CSV or the images could not be read, because failures
		// are reported rather than returned.
		process01(pCheckInfo, pCheckInfoTrace, pRectZ);

		return true;
	}


	private void process01(
		CheckInfo pCheckInfo, 
		CheckInfo pCheckInfoTrace, 
		Rect3d pRectZ) {

		//未設定の場合
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		// The output is flat, so the Z range handed back is fixed at zero.
		pRectZ.minZ = 0;
		pRectZ.maxZ = 0;

		process02(pCheckInfo, pCheckInfoTrace, pRectZ);
	}

	private void process02(
		CheckInfo pCheckInfo, 
		CheckInfo pCheckInfoTrace, 
		Rect3d pRectZ) {
		
		// A null result means the CSV was missing or had no usable rows, which has already been
		// reported, so nothing further runs.
		DataSet[] aDataSet = process10();
		if (aDataSet == null) {
			return;
		}

		process20(aDataSet, pCheckInfo, pCheckInfoTrace);

	}
	
	private DataSet[] process10() {
	
		String csvFile = imageToPowerLineImage1Dialog.getOpenCsv();
		
		if (csvFile == null || csvFile.length() == 0) {
			landReport.report(Reportable.WARNING, "出力指定のCSVファイルが指定されていません");
			return null;
		}
		
		//csvファイルが存在するか否かチェック
		File fileCsv = new File(csvFile);
		if (!fileCsv.exists()) {
			landReport.report(Reportable.WARNING, "出力指定のCSVファイル「" + csvFile + "」がありません");
			return null;
		}
		//csvファイルが存在する場合

		CSVData csvData = CSVData.readCsvFile(fileCsv, this.landReport);
		if (csvData == null) {
			return null;
		}
		// Row 0 is the header, so the loop starts at 1; rows with fewer than 9 columns are skipped
		// because column index 8 is read.
		int rows = csvData.getRowCount();
		ArrayList<DataSet> al = new ArrayList<DataSet>(rows);
		String[] s = null;
		String stringNumber;
		double x;
		double y;
		//ヘッダ行は読み飛ばし
		for (int ii=1; ii<rows; ii++) {
			s = csvData.getString(ii);
			//9列目まで参照するため、列数が足りない行は読み飛ばし
			if (s == null || s.length < 9) {
				continue;
			}
			// Column index 3 is the key matched against image file names; x comes from index 8 and
			// y from index 7, both divided by 1000, so 123456 becomes 123.456.
			stringNumber = s[3];
			x = StringUtil.parseDouble(s[8]);
			y = StringUtil.parseDouble(s[7]);
			al.add(new DataSet(stringNumber, x / 1000, y / 1000));
		}
		if (al.isEmpty()) {
			landReport.report(Reportable.WARNING, "出力指定のCSVファイル「" + csvFile + "」に有効なデータがありません");
			return null;
		}
		
		// Copies the list into a typed array; an empty list never reaches this point.
		DataSet[] dd = new DataSet[al.size()];
		Object[] oo = al.toArray();
		System.arraycopy(oo, 0, dd, 0, oo.length);

		for (int ii=0; ii<dd.length; ii++) {
			Chk.wrt("ImageToPowerLineImage1Action::process10 ii=" + ii + " " + dd[ii].stringNumber);
		}
		
		return dd;
	}
	
	private void process20(
		DataSet[] aDataSet, 
		CheckInfo pCheckInfo, 
		CheckInfo pCheckInfoTrace) {
		
		String aiFolderName = imageToPowerLineImage1Dialog.getOpenBmp();
		
		if (aiFolderName == null || aiFolderName.length() == 0) {
			appMediator.showWarningDialog("着色用画像ファイル（入力フォルダ）が指定されていません");
			return;
		}
		
		File fileOpenBmp = new File(aiFolderName);
		if (!fileOpenBmp.exists()) {
			appMediator.showWarningDialog(
				"着色用画像ファイル（入力フォルダ）["+ aiFolderName + "]がありません");
			return;
		}
		//入力フォルダ内の画像ファイルを取得する
		File[] fileImg = BMPFileUtil.listupBmpFile(fileOpenBmp, this.landReport);
		// A null listing means the folder could not be listed, and returning here skips every
		// image.
		if (fileImg == null) {
			return;
		}
		Chk.wrt("ImageToPowerLineImage1Action::process20 fileOpenBmp.length = " +fileImg.length);
		File fileCheckFolder = null;
		String checkFolderName = imageToPowerLineImage1Dialog.getSaveShp();
		// The check folder is optional; when given it must exist, and when left blank process22
		// still builds records but writes no file.
		if (checkFolderName != null && checkFolderName.length() > 0) {
			fileCheckFolder = new File(checkFolderName);
			if (!fileCheckFolder.exists()) {
				appMediator.showWarningDialog(
					"確認用のシェープファイル（出力フォルダ）「" + fileCheckFolder.getAbsolutePath() + "」がありません");
				return;
			}
		}

		if (aiFolderName == null || aiFolderName.length() == 0) {
			appMediator.showWarningDialog(
				"確認用のシェープファイル（出力フォルダ）「" + fileCheckFolder.getAbsolutePath() + "」がありません");
			return;
		}
		
		// Progress fields inherited from the base class are updated before each image: the total
		// count, the zero-based index, and a label such as "3 / 10 5_12_13.bmp".
		this.measureCountAll = fileImg.length;
		for (int ii=0; ii<fileImg.length; ii++) {
			this.measureCountCurrent = ii;
			this.measureString0 = (ii + 1) + " / " + fileImg.length + " " + fileImg[ii].getName();
			process21(fileImg[ii], aDataSet, fileCheckFolder, pCheckInfo, pCheckInfoTrace);
		}
	}
	
	private void process21(
		File fileImg, 
		DataSet[] aDataSet, 
		File fileCheckFolder, //null でも可
		CheckInfo pCheckInfo, 
		CheckInfo pCheckInfoTrace) {
			
		//画像ファイル名を取得する。
		String fileNameImage = fileImg.getName();
			
		//ファイル名をアンダーバーで区切り、末尾の２要素を径間番号とする。
		//画像ファイル名 5_(径間番号１)_(径間番号2).bmp
		String strName = StringUtil.getBodyName(fileNameImage);
		//アンダーバーで仕切って２個以上の要素に分割
		String[] splitName = StringUtil.parseAnyToString(strName, "_");
		if (splitName == null || splitName.length < 2) {
			this.landReport.report(Reportable.WARNING, 
			  fileImg.getAbsolutePath() + "のファイル名がアンダーバーで区切られていません");
			return;
		}
		//２つの径間番号に該当するCSVの行を探す。
		String[] stringKey = new String[2];
		// For "5_12_13.bmp" the body "5_12_13" splits into three parts and the keys become "12"
		// and "13"; a name with more underscores still uses only its last two parts.
		int[] index = new int[2];
		//下から２番目の項目
		stringKey[0] = splitName[splitName.length-2];
		//下から１番目の項目
		stringKey[1] = splitName[splitName.length-1];
	
		Chk.wrt("ImageToPowerLineImage1Action::process21 " + fileImg.getName() 
			+ " stringKey[0]=" + stringKey[0] + " stringKey[1]=" + stringKey[1]);
			
		for (int ii=0; ii<2; ii++) {
			//インデクスの初期値を「該当なし」に設定
			index[ii] = -1;
			// A case-insensitive linear search takes the first matching row; the index stays -1
			// when no row matches, and each missing key gets its own warning below.
			for (int jj=0; jj<aDataSet.length; jj++) {
				//登録番号の文字列が一致しているとき
				if (aDataSet[jj].getStringNumber().compareToIgnoreCase(stringKey[ii]) == 0) {
					index[ii] = jj;
					break;
				}
			}
		}
		Chk.wrt("ImageToPowerLineImage1Action::process21 " + fileImg.getName() 
			+ " index[0]=" + index[0] + " index[1]=" + index[1]);
		if (index[0] == -1) 
			this.landReport.report(Reportable.WARNING,  
				fileImg.getAbsolutePath() + "のファイル名がアンダーバーで区切られた文字" 
				+ "「" + stringKey[0] + "」に該当する行がCSVにありません");

		if (index[1] == -1) 
			this.landReport.report(Reportable.WARNING,  
				fileImg.getAbsolutePath() + "のファイル名がアンダーバーで区切られた文字" 
				+ "「" + stringKey[1] + "」に該当する行がCSVにありません");

		//径間番号の該当がない場合は処理しない
		if (index[0]==-1 || index[1]==-1) {
			return;
		}
		
		double x0 = aDataSet[index[0]].getCoordX();
		double y0 = aDataSet[index[0]].getCoordY();
		double x1 = aDataSet[index[1]].getCoordX();
		double y1 = aDataSet[index[1]].getCoordY();
		
		double xx = (x1 - x0);
		double yy = (y1 - y0);
		
		// ww is the straight-line distance between the two span points, in the scaled CSV units.
		double ww = Math.sqrt(xx * xx + yy * yy);
		
		Polyline3d polyline = null;
		polyline = new Polyline3d(2);
		polyline.add(x0, y0, -999);
		polyline.add(x1, y1, -999);
		
		Point3d point = new Point3d((x0 + x1) / 2, (y0 + y1) / 2, -999);
		
		String strTrace = fileImg.getName();
		strTrace += " 「" + stringKey[0] + "」";
		strTrace += " 「" + stringKey[1] + "」";
		strTrace += " 距離=" + Fmt.fmt(ww, 3) + "m";

		// One counter value is shared by this image's two check entries: first the span line with
		// its length, then the rectangle.
		this.consecutiveChecked++;
		pCheckInfo.addInfo(this.consecutiveChecked, strTrace, polyline, point, polyline);
		
		//着色する画像を読み込む
		//画像ファイル：ファイルから読み込んだBufferedImage（getRGB()で使用）
		BufferedImage imgAi = ImageUtil.readImageFile(fileImg, this.landReport);
		if (imgAi == null) {
			this.landReport.report(Reportable.WARNING, 
				fileImg.getAbsolutePath() + "がリードできません");
			return;
		}
		int nxSize = imgAi.getWidth();
		int nySize = imgAi.getHeight();

		Chk.wrt("ImageToPowerLineImage1Action::process21 " + fileImg.getName() 
			+ " width=" + nxSize	+ " height=" + nySize);
		
		// The rectangle keeps the image's aspect ratio: for ww = 50 and a 1000 x 200 image, hh =
		// 50 * 200 / 1000 = 10, so each side is offset by 5.
		double hh = ww * nySize / nxSize;
		Chk.wrt("ImageToPowerLineImage1Action::process21 " + fileImg.getName() 
			+ " ww=" + ww + " hh=" + hh);
		double[] x = new double[5];
		double[] y = new double[5];

		//径間の線分を高さの半分だけ両側に平行移動して矩形を作る
		double offset = hh / 2;
		// Results come back through static fields of Geom2d, so each side's endpoints are copied
		// into x and y before the next call replaces them.
		if (!Geom2d.getParallelSegment(
			x0, y0, x1, y1, false, offset)) {
			ErrorLog.println("ImageToPowerLineImage1Action::process21 "
				+ "cannot get paralell segment " + fileImg.getName());
			return;
		}
		x[0] = Geom2d.parallelX0;
		y[0] = Geom2d.parallelY0;
		x[1] = Geom2d.parallelX1;
		y[1] = Geom2d.parallelY1;

		if (!Geom2d.getParallelSegment(
			x0, y0, x1, y1, true, offset)) {
			ErrorLog.println("ImageToPowerLineImage1Action::process21 "
				+ "cannot get paralell segment " + fileImg.getName());
			return;
		}
		// The second side is stored end first, so x[0..3] run around the rectangle instead of
		// crossing it, and x[4] repeats x[0] to close the ring.
		x[2] = Geom2d.parallelX1;
		y[2] = Geom2d.parallelY1;
		x[3] = Geom2d.parallelX0;
		y[3] = Geom2d.parallelY0;

		x[4] = x[0];
		y[4] = y[0];
			
		polyline = new Polyline3d(5, x, y);
		
		point = new Point3d((x0 + x1) / 2, (y0 + y1) / 2, -999);
		
		strTrace = fileImg.getName();
		strTrace += " 「" + stringKey[0] + "」";
		strTrace += " 「" + stringKey[1] + "」";
		strTrace += " 幅=" + Fmt.fmt(ww, 3) + "m";
		strTrace += " 高さ=" + Fmt.fmt(hh, 3) + "m";

		// Reuses the same counter, with ww labelled as width and hh as height. The call below
		// pairs the image corners (0,0), (width,0) and (0,height) with rectangle corners 3, 2 and
		// 0, as its argument order lays out.
		pCheckInfo.addInfo(this.consecutiveChecked, strTrace, polyline, point, polyline);
			
		//画像の３隅を矩形の３点に合わせる２Ｄのアフィン変換を作成し、各画素をシェープに変換する。
		process22(fileImg, imgAi, 
			Geom2d.getMatrix3d(
				0, 0,	nxSize,	0,
				0,	nySize,	x[3], y[3],
				x[2], y[2],	x[0], y[0]), 
			fileCheckFolder, pCheckInfo, pCheckInfoTrace);
	}
		
	private void process22(
		File fileImg, //画像ファイル
		BufferedImage imgAi, //画像
		Matrix3d matrix, 
		File fileCheckFolder, //null でも可
		CheckInfo pCheckInfo, 
		CheckInfo pCheckInfoTrace) {

		// With a check folder, the shapefile takes the image's base name inside it; otherwise the
		// fixed path only names the in-memory data, because writing happens only when a folder was
		// given.
		File fileCheckShp = null;
		if (fileCheckFolder != null) {
			String bbCheckShp = StringUtil.getBodyName(fileImg.getName());
			fileCheckShp = new File(fileCheckFolder, bbCheckShp + ".shp");
		}
		else {
			fileCheckShp = new File("C:\\" + "tmp" + ".shp");
		}
		// Attribute layout for the one COLOR field: character type, width 10, no decimals.
		String[] fieldName =          {FIELD_NAME_COLOR};
		char[] fieldDataType =       {'C'};
		int[] fieldSize =            {10};
		int[] fieldNumberOfDecimals = {0};

		
		SHPData shpData = new SHPData(
			5,
			fileCheckShp.getName(), 
			fileCheckShp.getAbsolutePath(), 
			fieldName, 
			fieldDataType, 
			fieldSize, 
			fieldNumberOfDecimals, 
			null, 
			null, 
			this.landReport);

		shpData.setEditable();
		int width = imgAi.getWidth();
		int height = imgAi.getHeight();
		//白色を除く場合
		boolean patternWithoutWhite = imageToPowerLineImage1Dialog.isPatternWithoutWhite();
		//全て切り出す
		imageToPowerLineImage1Dialog.isPatternWhole();
		//テーブル
		boolean patternTable = imageToPowerLineImage1Dialog.isPatternTable();
		// Table colours are read only in table mode; in any other mode they stay null and are
		// never consulted.
		int[] colorR = null;
		int[] colorG = null;
		int[] colorB = null;
		//テーブルの場合
		if (patternTable){
			colorR = imageToPowerLineImage1Dialog.getColorR();
			colorG = imageToPowerLineImage1Dialog.getColorG();
			colorB = imageToPowerLineImage1Dialog.getColorB();
		}
		int cc = 0;
		// Row-major pass over every pixel. In white-exclusion mode only pixels equal to RBG_WHITE
		// are skipped; in table mode only pixels whose RGB matches a table entry are kept;
		// otherwise every pixel becomes a record.
		for (int yi=0; yi<height; yi++) {
			for (int xi=0; xi<width; xi++) {
				//画像から画素のRGB値を取り出す
				int rgb = imgAi.getRGB(xi, yi);
				//白を除くパターンの場合
				if (patternWithoutWhite) {
					if (rgb == RBG_WHITE) {
						continue;
					}
				}
				else if (patternTable) {
					//画像から画素のRGB値を取り出す
					int red = (rgb >> 16) & 0x000000FF;
					int green = (rgb >> 8) & 0x000000FF;
					int blue = (rgb >> 0) & 0x000000FF;

					// Alpha has been dropped above, so table matching compares only red, green and
					// blue; a null table lets no pixel through.
					boolean hit = false;
					//テーブルあり
					if (colorR != null) {
						// Entries are compared at the same index across the three arrays, so
						// colorG and colorB need at least as many entries as colorR.
						for (int ii=0; ii<colorR.length; ii++) {
							if (colorR[ii] == red && colorG[ii] == green && colorB[ii] == blue) {
								hit = true;
								break;
							}
						}
					}
					if (!hit) {
						continue;
					}
				}
				// Each pixel becomes a closed unit square in pixel coordinates; for example, pixel
				// (3,7) gives corners (3,7), (4,7), (4,8) and (3,8), which the matrix then maps
				// into the rectangle.
				Polyline2d polyline2d = new Polyline2d(5);
				polyline2d.add(xi, yi);
				polyline2d.add(xi + 1, yi);
				polyline2d.add(xi + 1, yi + 1);
				polyline2d.add(xi, yi + 1);
				polyline2d.add(xi, yi);
				polyline2d.transform(matrix); 
				Polyline3d polyline3d = polyline2d.createPolyline3d(-999);

				// Squares whose getArea2D is positive are reversed, so no written ring has a
				// positive area, whatever the transform does to orientation.
				if (polyline3d.getArea2D() > 0.0) {
					polyline3d.reverse();
				}

				SHPRecord shpRec = shpData.createNewRecord();
				// new Color(int) ignores the alpha bits, so the encoded colour carries only red,
				// green and blue.
				shpRec.setAttributeString(FIELD_NAME_COLOR, 
					FileColor.encodeColorForDecideColor(new Color(rgb))); 
				shpRec.addElement(new SHPPolyline(polyline3d, true, false, shpRec));
				shpData.addRecord(shpRec);
				cc++;
			}
		}
		// Nothing is written when no pixel was selected or no check folder was given; without a
		// license, shapeHasWarning is passed to the writer as true.
		if (fileCheckFolder != null && cc > 0) {
			boolean shapeHasWarning = (!this.hasLicense);
			SHPWriteUtil.writeShpFile(
				shpData, fileCheckShp, this.landReport, "レコード数=" + Fmt.insertComma(cc), shapeHasWarning);
		}
			
		
	}
		
	/**
	 * Key string and scaled coordinates of one CSV row, filled only by process10 and read by
	 * process21.
	 */
	private class DataSet {
		private String stringNumber;
		private double coordX;
		private double coordY;
		DataSet(String stringNumber, double coordX, double coordY) {
			this.stringNumber = stringNumber;
			this.coordX = coordX;
			this.coordY = coordY;
		}
		String getStringNumber() {return stringNumber;}
		double getCoordX() {return coordX;}
		double getCoordY() {return coordY;}
	}

}
