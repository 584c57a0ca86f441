/*
 * Reads the GPS position, and optionally the altitude and direction, from the Exif data of TIFF
 * and JPEG photos in one folder and writes one CSV line per photo to a chosen file. processDialog
 * shows the reusable dialog and checks the folder and output path. process00 goes through
 * process01, which checks the folder again and lists it, then process02, which filters by
 * extension and calls process03 for each photo. process03 adds a CSV line to a shared list and
 * writes a readable summary to the report, and process02 then saves the whole list. The dialog's
 * format index selects latitude and longitude in degrees (0) or plane survey coordinates from
 * BL2XY (1), and an option adds a magnetic declination to the direction.
 */
package ixdefen.main.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.exif.ExifInfo;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ImageExif2CsvAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "写真Exifから位置CSV作成";

	private ImageExif2CsvDialog imageExif2CsvDialog;

	public ImageExif2CsvAction(boolean is,AppMediator appMediator)
	{
		super(MENU_NAME,is,appMediator);
	}

	@Override
	public boolean processDialog()
	{
		super.measureInitialize();

		if(OptOpt.option_tgt_co_jp_20170501()){
			hasLicense = true;
		}

		hasLicense = true;

		LandFrame landFrame = appMediator.getLandFrame();

		if(imageExif2CsvDialog == null){
			imageExif2CsvDialog = new ImageExif2CsvDialog(MENU_NAME,appMediator);
			imageExif2CsvDialog.initialize();
			imageExif2CsvDialog.pack();
			imageExif2CsvDialog.setLocationToCenter(landFrame);
		} else {
			imageExif2CsvDialog.initialize();
		}
		imageExif2CsvDialog.setVisible(true);

		// A cancelled dialog returns false, so process00 never runs.
		if( ! imageExif2CsvDialog.isOK()) return false;

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		String fileOpen = imageExif2CsvDialog.getFolderOpen();
		if(fileOpen == null || fileOpen.length() == 0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File fileStart = new File(fileOpen);
		if( ! fileStart.exists()){
			appMediator.showWarningDialog("フォルダ[" + fileOpen + "]がありません");
			return false;
		}

		if( ! fileStart.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + fileOpen + "]はフォルダではありません");
			return false;
		}

		// listFiles gives null when the path cannot be listed; that case and an empty folder both
		// stop with a warning.
		File [] files = fileStart.listFiles();
		if(files == null || files.length == 0){
			appMediator.showWarningDialog("フォルダ[" + fileOpen + "]にファイルがありません");
			return false;
		}

		// Only emptiness is checked here; whether the file can be written shows up only when
		// saving.
		String fileSave = imageExif2CsvDialog.getFileSave();
		if(fileSave == null || fileSave.length() == 0){
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}

		return true;
	}

	/***********************************************************************


					処理（前半）


	***********************************************************************/
	@Override
	public boolean process00(CheckInfo chk1,CheckInfo chk2
										,Rect3d appEdit)
	{
		// CSVファイルの書き出し
		process01();

		return true;
	}

	private void process01()
	{
		String fileOpen = imageExif2CsvDialog.getFolderOpen();
		if(fileOpen == null || fileOpen.length() == 0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File fileStart = new File(fileOpen);
		if( ! fileStart.exists()){
			appMediator.showWarningDialog("フォルダ[" + fileOpen + "]がありません");
			return;
		}

		if( ! fileStart.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + fileOpen + "]はフォルダではありません");
			return;
		}

		File [] files = fileStart.listFiles();
		if(files == null || files.length == 0){
			appMediator.showWarningDialog("フォルダ[" + fileOpen + "]にファイルがありません");
			return;
		}

		process02(files);
	}

	private void process02(File [] files)
	{
		// Lines collect in listFiles order, which the platform does not sort, and each accepted
		// photo adds at most one line.
		LandReport landReport = appMediator.getLandReport();

		ArrayList<String> alist = new ArrayList<String>(files.length);

		for(int i = 0; i < files.length; ++i){
			// Subfolders are skipped, so photos in nested folders are not read.
			if( ! files[i].isFile()) continue;

			// ファイル名から拡張子を取り出す
			String extension = StringUtil.getFileExtension(files[i].getName());
			if(extension == null || extension.length() == 0) continue;
			
			// The extension test ignores case, so "A.JPG" and "b.Tiff" pass while "c.png" is
			// skipped.
			if( ! (extension.compareToIgnoreCase("tif") == 0
				|| extension.compareToIgnoreCase("tiff") == 0
				|| extension.compareToIgnoreCase("jpeg") == 0
				|| extension.compareToIgnoreCase("jpg") == 0
				)){
				continue;
			}

			// 各ファイルの処理
			process03(files[i],alist);
		}

		// When no photo gave a line, nothing is written and no output file is created.
		if(alist.isEmpty()){
			appMediator.showWarningDialog("Exif情報があるファイルはありません");
			return;
		}

		// The list is copied into a String array through Object[] before writing; the element
		// order stays the same.
		Object [] o = alist.toArray();
		String [] strout = new String [o.length];
		System.arraycopy(o,0,strout,0,o.length);

			// ファイル保存
		String fileSave = imageExif2CsvDialog.getFileSave();
		if(fileSave == null || fileSave.length() == 0){
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}

		File fileQuery = new File(fileSave);

		try {
			// FileOutputStream replaces any existing file, and the CSV is written with no header
			// row, one element per line.
			FileOutputStream fos = new FileOutputStream(fileQuery);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream outfile = new PrintStream(bos);

			for(int i = 0; i < strout.length; ++i){
				outfile.println(strout[i]);
			}

			outfile.close();

			landReport.report(Reportable.REPORT
						,fileQuery.getAbsolutePath() + " 保存しました 行数=" + strout.length);
			appMediator.showReportLastRow();
		} catch (FileNotFoundException e){
			appMediator.showWarningDialog("ファイル[" + fileQuery.getAbsolutePath() + "]に保存できません");
		}
	}

	/**
	 * Adds one CSV line for imgfile to alist and writes one report line. A photo without a
	 * position, a failed survey conversion or an unknown format adds nothing.
	 */
	private void process03(File imgfile,ArrayList<String> alist)
	{
		LandReport landReport = appMediator.getLandReport();

		// 写真ファイルからEXIF情報を取得
		ExifInfo inf = new ExifInfo(imgfile);

		// データは2つ1組でセットしているのでチェックは1つでいい
		if( ! inf.isValidBL()){
			// Without latitude and longitude the photo only gets a warning and adds no CSV line.
			landReport.report(Reportable.WARNING
					,imgfile.getName() + "にExif情報はありません");
			return;
		}

		double bdeg = inf.getDegreeB();	// 緯度（度単位）
		double ldeg = inf.getDegreeL();	// 東経（度単位）



		boolean hasToConvertMageticDeflection = imageExif2CsvDialog.isMageticDeflection();

		double magAngle = 0.0;
		// With the option off the angle stays 0, so the CSV direction is the raw Exif value.
		if(hasToConvertMageticDeflection){
			magAngle = Degree.getMageticDeflection(bdeg,ldeg);
		} else {
			magAngle = 0.0;
		}

		String exifTimestamp = inf.getDateTime();

		// The degrees are multiplied by 3600 before being handed to Degree; for example, 35.5
		// degrees gives 127800.0.
		Degree bdms = new Degree(bdeg * 3600.0);	// 緯度（度分秒単位）
		Degree ldms = new Degree(ldeg * 3600.0);	// 東経（度分秒単位）

		String zmokuTemp = null;
		zmokuTemp = imgfile.getName() + " 北緯=" + bdms.getFormatString() + " 東経=" + ldms.getFormatString();

String bearingArrowStr = "";

// Format 0 gives five columns and format 1 gives six. A missing altitude or direction leaves its
// column empty but keeps the comma before it.
int formatIndex = imageExif2CsvDialog.getFormatIndex();
switch(formatIndex){
case 0: // 写真ファイル名, 撮影日時, 北緯（度単位）, 東経（度単位）, 向き（真北０度の時計回り）
String string0File  = "";
String string1Date = "";
String string2B     = "";
String string3L    = "";
String string4Direction = "";
				
			string0File = imgfile.getName();
			string1Date = exifTimestamp;
			string2B    = "" + bdeg;
			string3L   = "" + ldeg;

				// csvファイルにExif情報を書く準備

				String outputString = "";
				// The comma after longitude is always added, so a photo without a direction ends
				// in a comma, for example "a.jpg,<time>,35.5,139.7,".
				outputString = outputString + string0File;
				outputString = outputString + ",";
				outputString = outputString + string1Date;
				outputString = outputString + ",";
				outputString = outputString + string2B;
				outputString = outputString + ",";
				outputString = outputString + string3L;
				outputString = outputString + ",";
					// 撮影された写真の方向を含む場合　追加
				if(inf.isValidDirection()){
					// The declination is added before formatting; a direction of 10.0 with an
					// angle of -7.5 is formatted from 2.5.
					string4Direction = Fmt.fmt(inf.getDirection() + magAngle,2);
					outputString = outputString + string4Direction;
				}
			bearingArrowStr = outputString;
			break;

case 1:
// 写真ファイル名, 撮影日時, Y座標　北方向は北がプラス,  X座標　東方向は北がプラス標高mの場合,向き（真北０度の時計回り）

		// 測量計算
					// 平面直角座標系への変換
		double outx1 = 0.0;
		double outy1 = 0.0;

					// 度単位の緯度経度を　測量座標X、 Ｙに変換
		int kei = imageExif2CsvDialog.getCoordSystemNumber();
		// BL2XY takes longitude first and then latitude plus the system number from the dialog; on
		// failure the photo adds neither a CSV line nor a report line.
		if(!BL2XY.calcXYDegree(ldeg,bdeg,kei)){

			return;
		}

		// The results are read from BL2XY's static fields right after the call, so no other
		// conversion may run in between.
		outx1 = BL2XY.coordinateX;
		outy1 = BL2XY.coordinateY;

			// 測量座標に変換した結果を表示
		zmokuTemp = zmokuTemp + " 測量X=" + Fmt.fmt(outy1,3);	// 北方向は北がプラスのため注意
		zmokuTemp = zmokuTemp + " 測量Y=" + Fmt.fmt(outx1,3);	// 東方向は北がX軸プラスのため注意

			Chk.wrt("ImageExif2CsvAction::process03 string magAngle=" + magAngle);

				String string0File1  = "";
				String string1Date1 = "";
				String string2X    = "";
				String string3Y    = "";
				String string4Z    = "";
				String string5Direction = "";
				
				string0File1 = imgfile.getName();
				string1Date1 = exifTimestamp;
				// The third column takes coordinateY and the fourth coordinateX, the reverse of
				// their field names.
				string2X    = Fmt.fmt(outy1,3);	// 北方向は北がプラスのため注意
				string3Y   = Fmt.fmt(outx1,3);	// 東方向は北がX軸プラスのため注意

				// csvファイルにExif情報を書く準備

				String outputString1 = "";
				outputString1 = outputString1 + string0File1;
				outputString1 = outputString1 + ",";
				outputString1 = outputString1 + string1Date1;
				outputString1 = outputString1 + ",";
				outputString1 = outputString1 + string2X;
				outputString1 = outputString1 + ",";
				outputString1 = outputString1 + string3Y;
				outputString1 = outputString1 + ",";
					// 撮影された写真の高度を含む場合、標高mとして追加
				if(inf.isValidAltitude()){
					// The altitude is written unformatted, while the report line below formats it
					// with Fmt.fmt.
					string4Z = "" + inf.getAltitude();
					outputString1 = outputString1 + string4Z;
				}
				// This comma is always written, so the direction stays in the sixth column even
				// when the altitude is missing.
				outputString1 = outputString1 + ",";
				if(inf.isValidDirection()){
					string5Direction = Fmt.fmt(inf.getDirection() + magAngle,2);
					outputString1 = outputString1 + string5Direction;
				}
			bearingArrowStr = outputString1;
			break;

default:
			// An unknown format logs the index and returns, skipping both the CSV line and the
			// report line.
			ErrorLog.println("ImageExif2CsvAction::process03 unknown formatNuber=" + formatIndex);
			return;
			}

			// バッファーに格納する

			if(bearingArrowStr != null && bearingArrowStr.length() > 0) alist.add(bearingArrowStr);

		// From here on the report line is built only, and the CSV list is not touched.
		double alt2 = 0.0;
		if(inf.isValidAltitude()) alt2 = inf.getAltitude();

		zmokuTemp = zmokuTemp + ((inf.isValidAltitude()) ? (" 標高=" + Fmt.fmt(alt2,3) + "m"):"");
		// The report shows the raw Exif direction without the declination, unlike the CSV column.
		zmokuTemp = zmokuTemp + ((inf.isValidDirection()) ? (" カメラの向き(磁北)=" + Fmt.fmt(inf.getDirection(),3) + "度"):"");
		// Shown only when a direction exists and the conversion is on; the fraction is multiplied
		// by 60 and truncated, e.g. 7.5 prints 7度30分 and -7.5 prints -7度-30分.
		zmokuTemp = zmokuTemp + ((inf.isValidDirection() && hasToConvertMageticDeflection) ? (" 磁気偏角=" + (int) magAngle + "度" + (int)((magAngle - (int)magAngle) * 60) + "分"):"");

			landReport.report(Reportable.REPORT,zmokuTemp);
	}
}
