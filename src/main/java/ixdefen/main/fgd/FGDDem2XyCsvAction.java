/*
 * Converts elevation model data, loaded through FGDDem2Mediator, into one CSV or text file of
 * plane rectangular X, Y and elevation per map sheet. processDialog or processDialogForBatch must
 * run first to create the dialog, because every later step reads its settings from that field.
 * process00 then passes through process01 and process02 to process2, which loads the input, splits
 * the XY extent into sheets by map level and calls process3 for each sheet. process3 opens the
 * file and hands off to process4Trans, which writes source points and handles them by point type,
 * or to process4Grid, which samples mesh centres at a chosen pitch. Each written point widens a
 * per-sheet Rect3d, which feeds confirmation SHP and DXF data shown at the end, and hasLicense
 * decides whether output is thinned through AppOpt.hide.
 */
package ixdefen.main.fgd;

import de.micromata.opengis.kml.v_2_2_0.Folder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 数値標高モデル(XML)をCSVファイルへ変換する（平面直角座標）
 *
 */
public class FGDDem2XyCsvAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Serves as the action name passed to the superclass, the dialog title and the prefix of
	 * report messages.
	 */
	public static final String MENU_NAME = "XMLをCSVファイル(XY)へ変換";

	/** 数値地形モデルCSV変換ダイアログ。 */
	private FGDDem2XyCsvDialog fgdDem2XyCsvDialog;


	/**
	 * Decimal places that Fmt.fmt uses for X and Y in process4Trans output.
	 */
	private static final int PLACE_XY  = 3; // 小数点以下桁数
	/**
	 * Decimal places for elevation in process4Grid output; process4Trans prints its elevation with
	 * default double formatting.
	 */
	private static final int PLACE_Z   = 2; // 標高の小数点以下桁数



	/**
	 * コンストラクタ。
	 *
	 * @param enabled
	 * @param appMediator
	 */
	public FGDDem2XyCsvAction(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * ライセンスを確認する。
	 *
	 */
	private void processCheckLicense() {

	  // Several option checks run one after another and any one of them is enough; this method
	  // only ever sets hasLicense to true and never clears it.
	  if(OptOpt.option_ogura_20171119())
    {
    	/**
       * ライセンス正しい場合、ライセンスTrueとする。
       */
      hasLicense = true;
    }

	  if(OptOpt.optionAerotech())
    {
    	/**
       * ライセンス正しい場合、ライセンスTrueとする。
       */
      hasLicense = true;
    }

    if(OptOpt.option_nais21_co_jp_20241219())
    {
      /**
       * ライセンス正しい場合、ライセンスTrueとする。
       */
      hasLicense = true;
    }

    if(OptOpt.option_ajiko_co_jp_20251203()) {
      /**
       * ライセンス正しい場合、ライセンスTrueとする。
       */
      hasLicense = true;
    }

    if(AppOpt.isLicenseOK())
    {
      /**
       * ライセンス正しい場合、ライセンスTrueとする。
       */
      hasLicense = true;
    }

	}

	/**
	 * ダイアログ表示する。
	 *
	 * @return true=OK, false=NG
	 */
	@Override
	public boolean processDialog() {

		super.measureInitialize();

		/**
		 * ライセンスを確認する。
		 */
    processCheckLicense();

    // Without a license the user may still go on after confirming, and output is then thinned in
    // process2; declining ends here with false.
    if(!hasLicense) {

      /** ライセンスが無い場合、メッセージ表示する。 */
      if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
        return false;
      }
    }


		String prefix = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later calls reuse the same
		// instance and just call initialize again.
		if(fgdDem2XyCsvDialog == null) {

			fgdDem2XyCsvDialog = new FGDDem2XyCsvDialog(MENU_NAME, prefix, null, appMediator);
			fgdDem2XyCsvDialog.initialize();
			fgdDem2XyCsvDialog.pack();
			fgdDem2XyCsvDialog.setLocationToCenter(landFrame);
		}
		else {
			fgdDem2XyCsvDialog.initialize();
		}

		fgdDem2XyCsvDialog.setVisible(true);

		if(!fgdDem2XyCsvDialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理用のダイアログ処理
	 *
	 */
	public void processDialogForBatch(File configFile, Reportable appReportable) {

		/**
		 * ライセンスを確認する。
		 */
    processCheckLicense();


    // Batch variant: shows no dialog and asks for no license confirmation, and takes its settings
    // from configFile instead.
    String prefix = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();


	  if(fgdDem2XyCsvDialog == null) {

		 fgdDem2XyCsvDialog = new FGDDem2XyCsvDialog(MENU_NAME, prefix, configFile, appMediator);
		 fgdDem2XyCsvDialog.initialize();
		 fgdDem2XyCsvDialog.pack();
		 fgdDem2XyCsvDialog.setLocationToCenter(landFrame);
	  }
	  else {
		 // An existing dialog first reloads its settings from configFile through updateIni, then
		 // is initialized.
		 fgdDem2XyCsvDialog.updateIni(true, configFile);
		 fgdDem2XyCsvDialog.initialize();
	  }
	}

	/**
	 * メイン処理。
	 */
	@Override
	@SuppressWarnings("unused")
  public boolean process00(CheckInfo checkInfo, CheckInfo argCheckInfo, Rect3d rect3d) {

    // Always returns true; failures are only reported or logged further down.
    process01(checkInfo, argCheckInfo, rect3d);

    return true;
  }


	/**
	 * メイン処理。
	 */
	private void process01(CheckInfo checkInfo, CheckInfo argCheckInfo, Rect3d rect3d) {

    /**
     * ライセンスが無い場合、フッターにレポートする。
     */
    if(!hasLicense) {
      // Warning is reported once per run; process02 then passes the missing license on as
      // limitOutput.
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }

    process02(checkInfo, argCheckInfo, rect3d);
	}

	/**
	 * メイン処理。
	 */
	@SuppressWarnings("unused")
  private void process02(CheckInfo checkInfo, CheckInfo argCheckInfo, Rect3d rect3d) {
    // Inverts the license flag, so an unlicensed run gets limitOutput true and every point-writing
    // loop consults AppOpt.hide.
    process2(checkInfo, !hasLicense);

	}

	/**
	 * メイン処理。
	 */
	private void process2(CheckInfo checkInfo, boolean limitOutput) {

		LandReport appReport = appMediator.getLandReport();


		/**
		 * 保存フォルダ。
		 *
		 */
		File folder = new File(fgdDem2XyCsvDialog.getOutputFolderName());
		// The output folder is not created here; a missing folder stops the run before any input
		// is loaded.
		if(!folder.exists()) {
			appReport.report(Reportable.WARNING, "CSVファイル保存フォルダ" + folder.getAbsolutePath() + "がありません");
			return;
		}


		/**
		 * 入力フォルダ。
		 */
		File srcFolder = new File(fgdDem2XyCsvDialog.getInputFolderName());

		// Set to false below for the 1m and 5m mesh types, so only the 10m type passes true to the
		// mediator's initialize.
		boolean is10m  = true;

		if(fgdDem2XyCsvDialog.isMeshType001()) {
			appReport.report(Reportable.REPORT, "入力メッシュ = 1mメッシュ(標高)");
		}
		else if(fgdDem2XyCsvDialog.isMeshType005()) {
			appReport.report(Reportable.REPORT, "入力メッシュ = 5mメッシュ(標高)");
		}
		else if(fgdDem2XyCsvDialog.isMeshType010()) {
			appReport.report(Reportable.REPORT, "入力メッシュ = 10mメッシュ(標高)");
		}
		else {
			// No mesh type selected: the failure is only logged and nothing is processed.
			ErrorLog.println("FGDDem2XyCsvAction::process2 meshType");
			return;
		}


		if(fgdDem2XyCsvDialog.isMeshType001() || fgdDem2XyCsvDialog.isMeshType005()) {
			is10m  = false;
		}


        /**
         * 入力データのマネージャ。
         *
         */
        FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(appMediator);

		boolean isToNumber = fgdDem2XyCsvDialog.isTransformToTokyo97();

		/**
		 * 入力データをロードする。
		 */
		try {
		// The try begins before initialize, so the finally block tears the mediator down even when
		// loading fails; changeMeasureable is called on both the failure and success paths.
		if(!fgdDem2Mediator.initialize(srcFolder, is10m, isToNumber, folder, MENU_NAME, true, monitorMulti)) {

            monitorMulti.changeMeasureable(this);    // インターバルから呼び戻す
            return;
        }
        monitorMulti.changeMeasureable(this);    // インターバルから呼び戻す


        int coordNumber = fgdDem2XyCsvDialog.getCoordNumber();
        // Extent of the loaded data in the chosen coordinate system; null means there is nothing
        // to split into sheets.
        Rect2d rect2dXY = fgdDem2Mediator.getRect2dXY(coordNumber);
        if(rect2dXY == null) {
            return;
        }

        int mapLevel = fgdDem2XyCsvDialog.getMapLevel();


        /**
		 * 地図情報レベルに応じた図郭を作成する。
		 */
		ArrayList<String> namesList = new ArrayList<String>(1000);
		ArrayList<Rect2d> array2d   = new ArrayList<Rect2d>(1000);
		// Fills namesList and array2d in parallel, so index ii in one matches the same sheet in
		// the other, and returns the sheet count.
		int number = SheetUtil.calcSheetRect(coordNumber, mapLevel, false, false,  rect2dXY.minX, rect2dXY.minY, rect2dXY.maxX, rect2dXY.maxY, namesList, array2d, appReport);
		if(number == 0) {
			Chk.wrt("FGDDem2XyCsvAction::process2 zero size");
			return;
		}


	   /**
         * 確認用のSHP(SHAPE)データを生成する。
         *
         */
        SHPData shpData = FGDDem2Util.createShpDataConfirm(folder);


        /**
         * 確認用のDXFデータを生成する。
         *
         */
        DXFData dxfData = FGDDem2Util.createDxfDataConfirm(folder);



		/**
		 * 図郭単位で処理する。
		 */
		for(int ii=0; ii<number; ii++) {

			String  sheetName = namesList.get(ii);
			Rect2d  sheetRect = array2d.get(ii);

			// A new Rect3d for each sheet; if process3 writes no point it stays invalid and the
			// sheet is left out of the confirmation data.
			Rect3d  rect3d    = new Rect3d();

			// Progress text such as "3/12 " followed by the sheet name.
			measureString0 = "" + (ii+1) + "/" + number + " " + sheetName;
			process3(sheetName, sheetRect, fgdDem2Mediator, folder, rect3d, limitOutput);

			Folder treeFolder = null;
			if(rect3d.isValid()) {

				/**
				 * SHP(SHAPE)データ、DXFデータに新規登録する。
				 *
				 */
				FGDDem2Util.addConfirmToData(sheetName, sheetRect, rect3d, shpData, dxfData, coordNumber, treeFolder, appReport);
			}

		}



		/**
		 * 確認用データを表示する。
		 *
		 */
		FGDDem2Util.showConfirm(shpData, dxfData, MENU_NAME, appMediator);


		} finally {


			/**
			 * 入力データをアンロードする。
			 *
			 */
			fgdDem2Mediator.tearDown();
		}

	}



	/**
	 * メイン処理。
	 */
	private void process3(String sheetName, Rect2d sheetRect, FGDDem2Mediator fgdDem2Mediator, File folder, Rect3d rect3d, boolean limitOutput) {

		LandReport appReport = appMediator.getLandReport();

		// The file is named after the sheet; FileOutputStream replaces any existing file with the
		// same name.
		File outputFile = new File(folder, sheetName + (fgdDem2XyCsvDialog.isExtensionCsv() ? ".csv" : ".txt"));


		int number = 0;
		FileOutputStream fos;
		try {

			fos = new FileOutputStream(outputFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			PrintStream ps = new PrintStream(bos);

			// The dialog chooses between writing source points and sampling mesh centres.
			if(fgdDem2XyCsvDialog.isPointMain0()) {
				number = process4Trans(sheetRect, fgdDem2Mediator, ps, rect3d, limitOutput);    // 構成点座標を変換し表示する(標高点データ)
			}
			else {
				number = process4Grid( sheetRect, fgdDem2Mediator, ps, rect3d, limitOutput);    // メッシュ中心座標を変換し表示する
			}

			// Closing the PrintStream flushes the buffer and closes the underlying streams.
			ps.close();

			// A count of 0, or -1 for an unknown pattern, deletes the file, so sheets with no
			// output leave no file behind.
			if(number > 0) {
			       appReport.reportSave(outputFile, "点数=" + Fmt.insertComma(number));
			}
			else {
			    outputFile.delete();
			}

		} catch (FileNotFoundException e) {
			// An open failure is reported and logged, and process2 goes on with the next sheet.
			appReport.report(Reportable.REPORT, outputFile.getAbsolutePath() + "を開くことができませんでした");
			ErrorLog.println("FGDDem2XyCsvAction::process3 FileNotFoundException");
		}

		appMediator.showReportLastRow();
	}



	/**
	 * メイン処理。
	 *
	 * 構成点座標を変換し表示する(標高点データ)。
	 */
	@SuppressWarnings("unused")
	private int process4Trans(Rect2d sheetRect, FGDDem2Mediator fgdDem2Mediator, PrintStream ps, Rect3d rect3d, boolean limitOutput) {

		LandReport appReport = appMediator.getLandReport();

		/**
		 * 呼び出し元でMeasureable登録している場合、適当な値を設定する。
		 */
		measureCountAll     = 1;
		measureCountCurrent = 0;


		int coordNumber = fgdDem2XyCsvDialog.getCoordNumber();
		// A null grid returns 0, which makes process3 delete the empty file.
		RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordNumber, sheetRect);
		if(rectGridBL == null) {
			return 0;
		}


		boolean isSuccess = true;
		boolean isToNumber = true;

		Point3s[] point3ss = rectGridBL.getPoint3sXY(coordNumber, sheetRect, isSuccess, isToNumber);
		if(point3ss == null) {
			return 0;
		}

		/** XYZ?YXZ?NXYZ?NYXZ?  */
		boolean isPatternXYZ = fgdDem2XyCsvDialog.isPatternXYZ();
		boolean isPatternYXZ = fgdDem2XyCsvDialog.isPatternYXZ();
		boolean isPatternNXYZ = fgdDem2XyCsvDialog.isPatternNXYZ();
		boolean isPatternNYXZ = fgdDem2XyCsvDialog.isPatternNYXZ();

		/** 海水面の処理  */
		boolean isSeaIgnore = fgdDem2XyCsvDialog.isSeaIgnore();
		boolean isSeaZero = fgdDem2XyCsvDialog.isSeaZero();
		boolean isSea9999 = fgdDem2XyCsvDialog.isSea9999();

		/** その他の処理  */
		fgdDem2XyCsvDialog.isEtc9999Output();
		boolean isEtc9999Zero = fgdDem2XyCsvDialog.isEtc9999Zero();
		boolean isEtc9999Ignore = fgdDem2XyCsvDialog.isEtc9999Ignore();

		Point3s point3dXY;
		String type;
		double point;
		int countSurf0 = 0;
		int countLake9999 = 0;
		int countEtcZero = 0;
		int countEtcIgnore = 0;
		int count = 0;

		measureCountAll = point3ss.length;
		for(int ii=0; ii<point3ss.length; ii++) {

			/**
			 * 呼び出し元でMeasureable登録している場合、進捗表示に使用される。
			 */
			measureCountCurrent = ii;

			// Points outside the sheet are skipped before counting, so they never take a sequence
			// number.
			if(!sheetRect.isInside(point3ss[ii].x, point3ss[ii].y)) {
				continue;
			}

			point3dXY = point3ss[ii];

			point = point3dXY.z;

			// The source holds the point type. Ground surface at -9999 or below is dropped. Sea
			// points follow the dialog setting: skipped, set to 0, set to -9999, or left
			// unchanged. Inland water at -9999 or below is dropped. The exact "other" type at
			// -9999 or below is set to 0 or dropped, otherwise kept. The remaining branches only
			// log.
			type =  (String)point3ss[ii].getSource();

			if(type != null) {
			  if(type.compareTo("地表面") == 0) {                   // 地表面
          if(point <= -9999.0) { // -9999m以下の場合
            countSurf0++;
            continue;
          }
        }
        else if(type.compareTo("海水面") == 0) { // 海水面
          // Example: a sea point with z 12.3 and isSeaZero set is written with elevation 0.0.
          if(isSeaIgnore) {                  // 海水面を無視する場合
            continue;
          }
          else if(isSeaZero) {               // 海水面をゼロとする場合
            point = 0;
          }
          else if(isSea9999) {               // 海水面を-9999とする場合
            point = -9999.0;
          }
        }
        else if(type.contains("内水面")) { // 内水面
          if(point <= -9999.0) {
            Chk.wrt("FGDDem2XyCsvAction::process4Trans inside water type=[" + type + "] coordZ=" + point);
            countLake9999++;
            continue;
          }
        }
        else if(type.compareTo("その他") == 0) { // その他
          if(point <= -9999.0) {            // -9999m以下の場合
            if(isEtc9999Zero) {              // その他をゼロとする場合
              point = 0;
              countEtcZero++;
            }
            else if(isEtc9999Ignore) {       // その他を無視する場合
              countEtcIgnore++;
              continue;
            }
          }
        }
        else if(type.contains("データなし")) { // データなし
          Chk.wrt("FGDDem2XyCsvAction::process4Trans type is TYPE_NO_DATA");
        }
        else if(type.contains("その他")) { // その他
          Chk.wrt("FGDDem2XyCsvAction::process4Trans type is TYPE_ETC");
        }
        else if(point <= -999.0) {
          Chk.wrt("FGDDem2XyCsvAction::process4Trans misc type=[" + type + "] coordZ=" + point);
        }
			}
			else {
			    // A point with no type is logged but still written.
			    Chk.wrt("FGDDem2XyCsvAction::process4Trans type=[" + type + "]");
			}


			// count rises before the hide check, so hidden points still use up sequence numbers
			// and are included in the returned count; if hide(3) is true, the N column goes from 2
			// to 4.
			count++;

			/**
			 * 出力制限時は一部の点を出力しない。
			 */
			if(limitOutput) {
				if(AppOpt.hide(count)) {
					continue;
				}
			}


			// The bounds use the original z, not the value adjusted for sea or other types.
			rect3d.expand(point3dXY.x, point3dXY.y, point3dXY.z, true);

			if(isPatternXYZ) {
				ps.println(Fmt.fmt(point3dXY.x, PLACE_XY) + "," + Fmt.fmt(point3dXY.y, PLACE_XY) + "," + point);
			}
			else if(isPatternYXZ) {
				ps.println(Fmt.fmt(point3dXY.y, PLACE_XY) + "," + Fmt.fmt(point3dXY.x, PLACE_XY) + "," + point);
			}
			else if(isPatternNXYZ) {
				ps.println("" + count + "," + Fmt.fmt(point3dXY.x, PLACE_XY) + "," + Fmt.fmt(point3dXY.y, PLACE_XY) + "," + point);
			}
			else if(isPatternNYXZ) {
				ps.println("" + count + "," + Fmt.fmt(point3dXY.y, PLACE_XY) + "," + Fmt.fmt(point3dXY.x, PLACE_XY) + "," + point);
			}
			else {
				ErrorLog.println("FGDDem2XyCsvAction::process4Trans unknown pattern");
				return -1;
			}

		}

		Chk.wrt("FGDDem2XyCsvAction::process4Trans countLake9999=" + countLake9999 + " number=" + count);


		// Summary messages appear only when the sheet produced at least one point.
		if(count > 0 && countSurf0 > 0) {

		       appReport.report(Reportable.ATTENTION,
	                    "DEM構成点種別が[地表面]かつ標高値が-9999m以下で出力しなかった点数=" + countSurf0);
		}

	    if(count > 0 && countLake9999 > 0) {

	           appReport.report(Reportable.REPORT,
	                    "DEM構成点種別が[内水面]かつ標高値が-9999m以下で出力しなかった点数=" + countLake9999);
	    }

	    if(count > 0 && isEtc9999Zero) {

               appReport.report(Reportable.REPORT,
                    "DEM構成点種別が[その他]かつ標高値が-9999m以下で、[0.00]で出力した点数=" + countEtcZero);
        }

        if(count > 0 && isEtc9999Ignore) {

               appReport.report(Reportable.REPORT,
                    "DEM構成点種別が[その他]かつ標高値が-9999m以下で出力しなかった点数=" + countEtcIgnore);
        }



		// Releases the grid, then clears each point's source and array slot once the sheet is
		// written.
		rectGridBL.tearDown();
		for(int ii=0; ii<point3ss.length; ii++) {
			point3ss[ii].setSource(null);
			point3ss[ii] = null;
		}

		return count;
	}


	/**
	 * メイン処理。
	 *
	 * メッシュ中心座標を変換し表示する。
	 */
	private int process4Grid(Rect2d sheetRect, FGDDem2Mediator fgdDem2Mediator, PrintStream ps, Rect3d rect3d, boolean limitOutput) {

		int coordNumber = fgdDem2XyCsvDialog.getCoordNumber();



		RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordNumber, sheetRect);
		if(rectGridBL == null) {
			return 0;
		}


		/**
		 * メッシュ中心座標を変換し表示する。
		 * 左上から、パラメータで指定したピッチで走査する。
		 */
		double meshSize  = fgdDem2XyCsvDialog.getPitch();
		// Half the pitch offsets each sample to its cell centre. Example: a 300-wide sheet with
		// pitch 5 gives xIndexMax 60 (the 1e-05 keeps a quotient such as 59.9999 from truncating
		// to 59); centres run from minX+2.5 to minX+297.5, and ii=60 gives minX+302.5, which
		// exceeds maxX and breaks.
		double meshSize2 = meshSize/2;
		int xIndexMax = (int)((sheetRect.maxX - sheetRect.minX + 1e-05) / meshSize);
		int yIndexMax = (int)((sheetRect.maxY - sheetRect.minY + 1e-05) / meshSize);

		/** XYZ?YXZ? */
		boolean isPatternXYZ = fgdDem2XyCsvDialog.isPatternXYZ();
		boolean isPatternYXZ = fgdDem2XyCsvDialog.isPatternYXZ();
		boolean isPatternNXYZ = fgdDem2XyCsvDialog.isPatternNXYZ();
		boolean isPatternNYXZ = fgdDem2XyCsvDialog.isPatternNYXZ();



		Point3d point3d = new Point3d();
		int count = 0;
		double y;
		double x;
		String[] retType =  new String[1];
		measureCountAll = xIndexMax * yIndexMax;
		measureCountCurrent = 0;
		for(int kk=0; kk<=yIndexMax; kk++) {

			// Rows are scanned from the top edge downward; kk=0 gives maxY minus half the pitch.
			y = sheetRect.maxY - (meshSize * kk) - meshSize2;

			if(y < sheetRect.minY) {
				break;
			}


			for(int ii=0; ii<=xIndexMax; ii++) {

				measureCountCurrent += 1;
				x = sheetRect.minX + (meshSize * ii) + meshSize2;

				if(x > sheetRect.maxX) {
					break;
				}


				/** 平面直角座標を経緯度に変換する。 */
				if(!BL2XY.calcBL(x, y, coordNumber)) {

					continue;
				}
				point3d.y = Math.toDegrees(BL2XY.radianB);
				point3d.x = Math.toDegrees(BL2XY.radianL);

				// getAltitude fills point3d.z and the type slot; false skips the cell without
				// counting it.
				if(rectGridBL.getAltitude(point3d, retType)) {


					// As in process4Trans, hidden points still increase count.
					count++;

					/**
					 * 出力制限時は一部の点を出力しない。
					 */
					if(limitOutput) {
						if(AppOpt.hide(count)) {
							continue;
						}
					}

					// Bounds use the sampled plane X and Y, not the latitude and longitude.
					rect3d.expand(x, y, point3d.z, true);

					if(isPatternXYZ) {
						// X and Y use default double formatting; only elevation is fixed to
						// PLACE_Z decimals.
						ps.println("" + x + "," + y + "," + Fmt.fmt(point3d.z, PLACE_Z));
					}
					else if(isPatternYXZ) {
						ps.println("" + y + "," + x + "," + Fmt.fmt(point3d.z, PLACE_Z));
					}
					else if(isPatternNXYZ) {
						ps.println("" + count + "," + x + "," + y + "," + Fmt.fmt(point3d.z, PLACE_Z));
					}
					else if(isPatternNYXZ) {
						ps.println("" + count + "," + y + "," + x + "," + Fmt.fmt(point3d.z, PLACE_Z));
					}
					else {
						ErrorLog.println("FGDDem2XyCsvAction::process4Grip unknown pattern");
						return -1;
					}


				}
			}
		}

		// Releases the sheet's grid before the count goes back to process3.
		rectGridBL.tearDown();

		return count;
	}
}
