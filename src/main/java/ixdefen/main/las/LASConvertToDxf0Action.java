/*
 * Converts LAS point clouds into DXF point files, either for one chosen file or for every LAS file
 * found in a folder. processDialog (or processDialogForBatch) checks the license and prepares the
 * dialog; process00 then reads the settings and passes each file through process02 and process03.
 * process03 has LASReader call back processLasPoint once per point. The callback adds each point
 * to whichever collection process02 allocated: a list of all points, or a grid map keeping one
 * point per cell. The collected points go into a bounding-box record and are written out by
 * processSaveVxf's counterpart, processSaveDxf; without a license, the writer is asked to keep
 * only part of the cloud.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** (las01)LAS□LAS→DXF点群コンバート
 */

public class LASConvertToDxf0Action extends WelraTroAction implements LASContainer {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** 内部名称 (msg00)  */
    public static final String MENU_NAME = "LASをDXFに変換";

    /** ダイアログ (las01)LAS□LAS→DXF点群コンバートダイアログ */
    private LASConvertToDxf0Dialog lasConvertToDxf0Dialog;

	/** LAS→DXF 緯度経度を平面直角座標に変換する
	 */
	private boolean isTransformBlToXy = false;

	/** 平面直角座標系番号 */
	private int coordSystemNumber = 0;

	/** LASファイルのポイント数 */
	private int countLasPoint;

	/** 全ポイント */
	private ArrayList arrayListPoint3d;

	/** サンプリングの矩形サイズ(メートル) */
	private double samplingSize;

	/** MinだったらTrue Maxだったらfalse */
	private boolean isElevationMin;

	/** サンプリングしたポイント */
	private HashMap hashMapPoint3d = null;

	/** コンストラクタ (msg00)
	 *@param systemUse 親クラスに渡すフラグ
	 *@param appMediator 本処理の仲介者インターフェース
	 */
	public LASConvertToDxf0Action(boolean systemUse, AppMediator appMediator) {
		super(MENU_NAME,systemUse,appMediator);
	}

 	/** ライセンスを確認する
		ライセンスが無い場合は一部のポイントだけを保存する */
	private void processCheckLicense() {
		// Each check can only set hasLicense to true and none resets it, so once it is granted it
		// stays granted for this instance.
		if (OptOpt.optionAerotech())
			hasLicense = true;
		if (OptOpt.option_geo_labo_jp_20170831() )
			hasLicense = true;
		// ライセンスファイル
		if (AppOpt.isLicenseOK() )
			hasLicense = true;
	}

	/** ダイアログ呼び出し (msg00)
	 *@return trueの場合は実行 falseの場合は未実行
	 */
    @Override
	public boolean processDialog() {
    	// ライセンス
    	processCheckLicense();
        if (! hasLicense) {
        	// Declining the confirmation cancels the whole action before the dialog is shown.
        	if (! appMediator.showConfirmDialog(MENU_NAME,
        		"ライセンスが設定されていないので、一部のポイントを保存しません") ) {
        		return false;	// cancel
        	}
        }
  		String menuNo  = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログはインスタンスごとに保持する
		if (lasConvertToDxf0Dialog == null) {
			lasConvertToDxf0Dialog = new LASConvertToDxf0Dialog(MENU_NAME, menuNo, null, appMediator);
			lasConvertToDxf0Dialog.initialize();
			lasConvertToDxf0Dialog.pack();
			lasConvertToDxf0Dialog.setLocationToCenter(landFrame);
		} else {
			lasConvertToDxf0Dialog.initialize();
		}
    	lasConvertToDxf0Dialog.setVisible(true);
		if (!lasConvertToDxf0Dialog.isOK())
			return false;
		return true;
	}

    /** ダイアログ事前処理 (las01)
	 *@param fileBatch バッチ処理時のファイル
	 *@param reportError 警告エラー出力
     */
    public void processDialogForBatch(File fileBatch, Reportable reportError) {
    	// 非表示のダイアログ宣言だけの変更処理
    	processCheckLicense();
  		String menuNo  = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログはインスタンスごとに保持する
		if (lasConvertToDxf0Dialog == null) {
			lasConvertToDxf0Dialog = new LASConvertToDxf0Dialog(MENU_NAME, menuNo, fileBatch, appMediator);
			lasConvertToDxf0Dialog.initialize();
			lasConvertToDxf0Dialog.pack();
			lasConvertToDxf0Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse, the batch file is handed over through updateIni before initialize; on
			// first use it goes straight into the constructor.
			lasConvertToDxf0Dialog.updateIni(true, fileBatch);
			lasConvertToDxf0Dialog.initialize();
		}
    }

    /** 処理 (msg00) このメニュー固有の繰り返し処理
	 *@param featureCoordinates この地物型の位置データ
	 *@param geoCoordinates 比較する地物型の位置データ
	 *@param searchArea 検索矩形無しの場合null
	 *@return trueの場合は作成
	 */
	@Override
    public boolean process00(CheckInfo featureCoordinates, CheckInfo geoCoordinates, Rect3d searchArea) {
    	// The results are registered in geoCoordinates, which process01 receives under the name
    	// featureCoordinates.
    	process01(geoCoordinates);
		return true;	// trueの場合は作成
	}

    /** 処理 (msg00)
     *@param featureCoordinates この地物型の位置データ
     */
    private void process01(CheckInfo featureCoordinates) {

		if (! hasLicense) {
			landReport.report(Reportable.WARNING,
				menuName + " - " + "ライセンスが設定されていません");
		}

    	// 平面直角座標系に変換するか
    	isTransformBlToXy = lasConvertToDxf0Dialog.isTransformBlToXy();

    	// 平面直角座標系番号
    	if (isTransformBlToXy) {
			landReport.report(Reportable.REPORT,
					"平面直角座標系への変換" + " = ON" );
			coordSystemNumber = lasConvertToDxf0Dialog.getCoordSystemNumber();
			landReport.report(Reportable.REPORT,
					"平面直角座標系番号" + " = " + coordSystemNumber );
    	} else {
    		// Resetting the number to 0 keeps an earlier run's value from showing up when the
    		// conversion is off.
    		coordSystemNumber = 0;
			landReport.report(Reportable.REPORT,
					"平面直角座標系への変換" + " = OFF" );
    	}

    	// 簡易フィルタリングのパラメータ
    	if (lasConvertToDxf0Dialog.isDoFiltering()) {
			// The values read here are only used for the report; process02 reads them again for
			// each file.
			samplingSize = lasConvertToDxf0Dialog.getSamplingSize();
			isElevationMin = lasConvertToDxf0Dialog.isElevationMin();
			String minMax = "最も高い点";
			if (isElevationMin)
				minMax = "最も低い点";
			landReport.report(Reportable.REPORT,
					"簡易フィルタリング サンプリングの矩形サイズ(メートル)" + " = " + samplingSize );
			landReport.report(Reportable.REPORT,
					"簡易フィルタリング 残すポイントのZ値" + " = " + minMax );
    	}

		// A false result means folder mode: every LAS file in the input folder is converted into
		// the output folder.
		if (! lasConvertToDxf0Dialog.isFileOrFolderFile() ) {
			// フォルダから検索する
			File fileOpenLas = new File(lasConvertToDxf0Dialog.getOpenLas());
			File [] fileLas = LASFileFilter.listLasFiles(fileOpenLas, landReport);
			if (fileLas == null)
				return;

			// 出力フォルダのチェック
			File saveFolder = new File(lasConvertToDxf0Dialog.getSaveDxf());
			if (! saveFolder.exists()) {
				landReport.report(Reportable.WARNING,
						"DXFファイル保存フォルダ" + saveFolder.getAbsolutePath() + "がありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ= " + fileOpenLas.getAbsolutePath());
			landReport.report(Reportable.REPORT, "出力フォルダ = " + saveFolder.getAbsolutePath());

			measureCountAll = fileLas.length;
			for (int ii = 0; ii < fileLas.length ; ii ++) {
				measureCountCurrent = ii;
				measureString0 = (ii+1) + " / " + fileLas.length + " " + fileLas[ii].getName();
				// Each output keeps the input's base name with a dxf extension, so a.las becomes
				// a.dxf inside saveFolder.
				String dxfFileName = StringUtil.getChangedExtension(fileLas[ii].getName(), "dxf");
				File saveDxf = new File(saveFolder, dxfFileName);
				process02(fileLas[ii], saveDxf, featureCoordinates);
				appMediator.showReportLastRow();
				// Cancellation is checked only between files, so the file in progress is always
				// finished first.
				if (measureCanceled)
					return;
			}

		} else {
			// ファイルから処理する
			String openLas = lasConvertToDxf0Dialog.getOpenLas();
			if ( (openLas == null) || (openLas.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			File fileOpenLas = new File(openLas);
			if (! fileOpenLas.exists()) {
				appMediator.showWarningDialog("ファイル[" + openLas + "]がありません");
				return;
			}
			if (! fileOpenLas.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openLas + "]はファイルではありません");
				return;
			}

			String saveDxf = lasConvertToDxf0Dialog.getSaveDxf();
			if ( (saveDxf == null) || (saveDxf.length() == 0)) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}

			File fileSaveDxf = new File(saveDxf);

			landReport.report(Reportable.REPORT, "入力LASファイル " + fileOpenLas.getAbsolutePath());
			landReport.report(Reportable.REPORT, "出力DXFファイル " + fileSaveDxf.getAbsolutePath());
			measureCountAll      = 1;
			measureCountCurrent  = 0;
			measureString0       = fileOpenLas.getName() + " ⇒ " + fileSaveDxf.getName();
			process02(fileOpenLas, fileSaveDxf, featureCoordinates);
		}
	}

    /** 処理 (msg00) このメニュー固有の繰り返し処理
     *@param fileLas LASファイル
     *@param saveDxf DXFファイル
     *@param featureCoordinates 位置データ
     */
    private void process02(File fileLas, File saveDxf, CheckInfo featureCoordinates) {
		// The count is reset for each file so that the percentage report in process03 covers that
		// file only.
		countLasPoint    = 0;
		try {
			// raw全ポイントを読む場合はarrayListPoint3dが必要
			if (lasConvertToDxf0Dialog.isDoFiltering()) {
				samplingSize = lasConvertToDxf0Dialog.getSamplingSize();
				isElevationMin = lasConvertToDxf0Dialog.isElevationMin();
				hashMapPoint3d = new HashMap(10000000);
			} else {
				arrayListPoint3d = new ArrayList(10000000);
			}
			process03(fileLas, saveDxf, featureCoordinates);
		} finally {
			// インスタンス開放
			hashMapPoint3d = null;
			// Both collections are dropped even if reading throws, so one file's points never
			// carry over into the next file.
			arrayListPoint3d = null;
		}
    }

    /** 処理 (msg00) このメニュー固有の繰り返し処理
     *@param fileLas LASファイル
     *@param saveDxf DXFファイル
     *@param featureCoordinates 位置データ
     */
    private void process03(File fileLas, File saveDxf, CheckInfo featureCoordinates) {

		try {

    	// LASファイルを読む 各ポイントはprocessLasPointで処理する
    	LASReader lasRead = new LASReader();
        LandFrame landFrame = appMediator.getLandFrame();
        // The reader is given this object as its LASContainer, so every point arrives through
        // processLasPoint before the call returns.
        if (! lasRead.readLasFile(fileLas, this, landReport, false, landFrame) ) {
			landReport.report(Reportable.WARNING,
				fileLas.getAbsolutePath() + " リードでエラーが発生しました");
        	return;
        }

		// 有効なポイントをまとめる
		Point3d [] validPoint3d = null;
		if (lasConvertToDxf0Dialog.isDoFiltering()) {
			// An empty result also covers a file whose points all failed coordinate conversion,
			// because such points are counted but never stored.
			if (hashMapPoint3d.isEmpty()) {
				landReport.report(Reportable.WARNING,
					fileLas.getAbsolutePath() + " 有効な点がありません");
				return;
			}
			Object [] objectP = hashMapPoint3d.values().toArray();
			validPoint3d = new Point3d[objectP.length];
			// Point3c values can be copied into the Point3d array, so points with and without
			// colour end up together.
			System.arraycopy(objectP, 0, validPoint3d, 0, objectP.length);
		} else {
			if (arrayListPoint3d.isEmpty()) {
				landReport.report(Reportable.WARNING,
					fileLas.getAbsolutePath() + " 有効な点がありません");
				return;
			}
			Object [] objectP = arrayListPoint3d.toArray();
			validPoint3d = new Point3d[objectP.length];
			System.arraycopy(objectP, 0, validPoint3d, 0, objectP.length);
		}

		// 全ポイントから矩形を求める
		Rect3d rect3dPoint = new Rect3d();
		rect3dPoint.expand(validPoint3d);
		Polyline3d polylineBox1 = rect3dPoint.createPolyline3dBox1();
		Point3d pointStartpoint = rect3dPoint.createPoint3d();

		String messageCon = fileLas.getName() + " 点数=" + Fmt.insertComma(countLasPoint);
		if (lasConvertToDxf0Dialog.isDoFiltering()) {
			messageCon += " フィルタリング後の点数=" + Fmt.insertComma(validPoint3d.length);
			// validPoint3d is non-empty here, so countLasPoint is at least 1 and the division
			// cannot be by zero. For example, 25,000 kept out of 1,000,000 read gives 2.5.
			messageCon += " " + Fmt.fmt(validPoint3d.length / (double)countLasPoint * 100.0 , 3 ) + "%";
		}
		landReport.report(Reportable.REPORT, messageCon);

		// reselectsに登録
		consecutiveConfirm ++;
		// The serial number goes up once per converted file, and the file's bounding box serves as
		// both shapes of the record.
		featureCoordinates.addInfo(consecutiveConfirm, messageCon, polylineBox1, pointStartpoint, polylineBox1);

		// 処理前に不要なインスタンス開放
		hashMapPoint3d = null;
		arrayListPoint3d = null;
		// The collections are released and garbage collection is requested before writing, so that
		// only the array stays in memory during the DXF build.
		System.gc();

		processSaveDxf(validPoint3d, saveDxf);

		} finally {
			// 処理後にインスタンス開放
			hashMapPoint3d = null;
			arrayListPoint3d = null;
		}
    }

    /** LASポイント読み込み処理 1点毎にコールバックで処理する
     * @param lasHeader LASヘッダー情報
     * @param Xrecord X座標
     * @param Yrecord Y座標
     * @param Zrecord 標高
     * @param intensityRecord 強度
     * @param returnNumberRecord
     * @param numberOfReturnsRecord
     * @param scanDirectionRecord
     * @param edgeOfFlightLineRecord
     * @param classificationRecord
     * @param scanAngleRecord
     * @param sourceIdRecord
     * @param timeRecord
     * @param redRecord
     * @param greenRecord
     * @param blueRecord
     * @param nirRecord
     * @param extraBytesRecord
     */
	@Override
	public void processLasPoint(LASHeader lasHeader, double Xrecord,
			double Yrecord, double Zrecord, int intensityRecord,
			byte returnNumberRecord, byte numberOfReturnsRecord,
			byte scanDirectionRecord, byte edgeOfFlightLineRecord,
			byte classificationRecord, short scanAngleRecord,
			int sourceIdRecord, double timeRecord, int redRecord,
			int greenRecord, int blueRecord, int nirRecord,
			byte[] extraBytesRecord) {
		// Every callback is counted, including points that the coordinate conversion rejects
		// below.
		countLasPoint ++;

		// 緯度経度を平面直角座標系に変換するか
		double xx = Xrecord;
		double yy = Yrecord;
		if (isTransformBlToXy) {
			// BL2XY returns its result through the static fields coordinateX and coordinateY,
			// which are read right after a successful call.
			boolean isCalcXY = BL2XY.calcXYDegree(xx, yy, coordSystemNumber);
			if (!isCalcXY) {
				ErrorLog.println("LASConvertToDxf0Action::processLasPoint fail" +
						" coordSystemNumber=" + coordSystemNumber +
						" xx=" + xx +
						" yy=" + yy );
				// A point that fails conversion is logged and skipped rather than stopping the
				// read.
				return;
			}
			xx = BL2XY.coordinateX;
			yy = BL2XY.coordinateY;
		}

		// 全ポイントか簡易フィルタリングかで分岐
		if (arrayListPoint3d != null) {
			// 全ポイントの場合
			if (redRecord >= 0) {
				arrayListPoint3d.add(new Point3c(xx, yy, Zrecord,
		    			redRecord / 256 , greenRecord / 256, blueRecord / 256));
			} else {
				arrayListPoint3d.add(new Point3d(xx, yy, Zrecord));
			}
		} else if (hashMapPoint3d != null) {
			// 簡易フィルタリングの場合 仮想samplingSizeメートルの矩形を作成する
			String gridKey = Geom1d.getIntFromCoorddinate(xx, samplingSize) + "/" +
				Geom1d.getIntFromCoorddinate(yy, samplingSize);
			if (redRecord >= 0) {
				if (hashMapPoint3d.containsKey(gridKey)) {
					// 既にある場合更新するか判断
					Point3c point3c = (Point3c)hashMapPoint3d.get(gridKey);
					// Only a strictly lower Z replaces the stored point, so of several points with
					// equal Z the first one read stays. The stored x and y move to the new point
					// too, so the kept point is a real sample and not the cell centre.
					if (isElevationMin) {
						if (Zrecord < point3c.z) {
							point3c.x = xx;
							point3c.y = yy;
							point3c.z = Zrecord;
							point3c.setColor(redRecord / 256 , greenRecord / 256, blueRecord / 256);
						}
					} else {
						// 最高
						if (Zrecord > point3c.z) {
							point3c.x = xx;
							point3c.y = yy;
							point3c.z = Zrecord;
							point3c.setColor(redRecord / 256 , greenRecord / 256, blueRecord / 256);
						}
					}
				} else {
					Point3c point3c = new Point3c(xx, yy, Zrecord,
		    			redRecord / 256 , greenRecord / 256, blueRecord / 256);
					hashMapPoint3d.put(gridKey, point3c);
				}
			} else  {
				if (hashMapPoint3d.containsKey(gridKey)) {
					// 既にある場合更新するか判断
					Point3d point3d = (Point3d)hashMapPoint3d.get(gridKey);
					if (isElevationMin) {
						if (Zrecord < point3d.z) {
							point3d.x = xx;
							point3d.y = yy;
							point3d.z = Zrecord;
						}
					} else {
						// 最高
						if (Zrecord > point3d.z) {
							point3d.x = xx;
							point3d.y = yy;
							point3d.z = Zrecord;
						}
					}
				} else {
					Point3d point3d = new Point3d(xx, yy, Zrecord);
					hashMapPoint3d.put(gridKey, point3d);
				}
			}
		} else {
			// This branch runs only if a point arrives when process02 has not allocated a
			// collection.
			ErrorLog.println("LASConvertToDxf0Action::processLasPoint unknown process");
		}
	}

    /** DXFファイル出力処理
     *@param point3d 出力するポイント
     *@param saveDxf DXFファイル
     */
    private void processSaveDxf(Point3d[] point3d, File saveDxf) {

		// 全ポイントから矩形を求める
		Rect3d rect3dPoint = new Rect3d();
		rect3dPoint.expand(point3d);
		// The box from every point to be written is passed into DXFData along with the file name
		// and path.
		DXFData saveData = new DXFData(rect3dPoint, saveDxf.getName(), saveDxf.getAbsolutePath());

		boolean isDxfLayerColor = lasConvertToDxf0Dialog.isDxfLayerColor();

		// レイヤ色分け指定の場合は色番号をレイヤ名として事前登録する
		for (int ii = 0; ii < point3d.length; ii++) {
			// Points go on layer 0 unless colour layers are on and the point carries a colour.
			String layerName = "0";
			if (isDxfLayerColor && point3d[ii] instanceof Point3c) {
				int colorNumber = DXFColor.getColorNumberRgb(((Point3c) point3d[ii]).getColor());
				layerName = Integer.toString(colorNumber);
				// A layer is created only the first time its colour number appears, so each colour
				// gets a single layer however many points use it.
				if (! saveData.hasDxfLayer(layerName)) {
					saveData.addLayer(layerName, colorNumber, 0);
				}
			}
			// Colour 256 is DXF's BYLAYER, so each point takes its layer's colour.
			saveData.addPoint(point3d[ii].x, point3d[ii].y, point3d[ii].z, layerName, 256);
		}

		// ライセンスが無い場合は点群の一部だけを書き出す
		ArrayList [][] layerNumberToGeometry = null;
    	// Without a license the writer is asked to write only part of the point cloud.
    	boolean isViewOnlyPart = ! hasLicense;

	    LandReport landReport = appMediator.getLandReport();
	    if (saveData.writeToFile(saveDxf.getAbsolutePath(), layerNumberToGeometry, isViewOnlyPart, landReport) ) {
	    	// The save is reported only when writeToFile returns true, and the message gives the
	    	// number of points passed in.
	    	landReport.reportSave(saveDxf, "ポイント数=" + Fmt.insertComma(point3d.length));
	    }

    }

}
