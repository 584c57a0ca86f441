/*
 * Plots the shooting positions of geotagged JPEG photos as point shapes. processDialog or
 * processDialogForBatch first builds a file chooser and a settings panel; process00 then walks the
 * chosen folders or files. For each photo with usable latitude and longitude, process04 converts
 * the position to plane coordinates and can add the camera direction as a line. It builds one
 * in-memory shape data set per folder and hands it to the shape reader for drawing. The chooser
 * and panel are shared state, so a dialog method must run before process00, which reads the
 * selection and every option from them.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.exif.ExifInfo;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * LandCheckクラスで「開く 写真Exif」 が指定されたとき起動するクラス。
 * LandCheckクラスと本クラスの関係は共通クラスAppMediatorを通してアクセスし疎結合が保たれている。
 *
 */
public class ImageReadPictureExifAction extends WelraTroAction {
	/** serialVersionUID     */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名  */
	public static final String MENU_NAME_0 = "開く 写真Exif";	
	public static final String MENU_NAME_1 = "開く 写真Exif 1";
	public static final String MENU_NAME_2 = "開く 写真Exif 2";	
	public static final String MENU_NAME_3 = "開く 写真Exif 3";
	/** コントロールパネル */
	private ImageReadPictureExifPanel imageReadPictureExifPanel;

	/**
	 * Attribute names shared by createShpData, which declares the fields, and addRecord, which
	 * fills them; the names must match or the values land in no declared field.
	 */
	private static final String FIELD_NAME_NAME = "NAME";
	private static final String FIELD_NAME_DIRECTION = "DIRECTION";

	/** レコードフィールドのカメラの向き小数点位置定数 */
	private static final int DECIMAL_PLACE_DIRECTION = 3;

	/** 
	 * JPEGファイル選択ダイアログ
	 */
	private JFileChooser jFileChooser;	
	

	
	/**
	 * コンストラクタ
	 * @param name		メニュー名
	 * @param mediator	アプリケーション全体の状態の保持、制御を担うクラス
	 */
	public ImageReadPictureExifAction(String name, AppMediator mediator) {
		super(name, mediator);
	}

	
	private  void processCheckLicense() {
	}

	/**
	 * 開くメニューから直接起動された場合の処理をする。
	 * @return 	ファイルリード処理の場合 true, それ以外は false
	 */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}
	
	/**
	 * ドラッグアンドドロップで選択範囲が渡され起動された場合処理をする。
	 * @param dragAndDropInfo(in)	選択された範囲 
	 * @return 	ファイルリード処理の場合 true, それ以外は false
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		// measureInitialize runs before the chooser is shown, so the progress fields that
		// process04 later sets start from a fresh state.
		processCheckLicense();
		
		super.measureInitialize();

		// Passing null means that if the chooser already exists, only its earlier settings apply;
		// the directory argument matters on the first call only.
		createFileChooser(null);
		
		//ドロップ処理時、選択画像ファイルで初期化する。
		if (dragAndDropInfo != null) {
			File[] files = dragAndDropInfo.getSelectedFile();
			// A drop with no files leaves the chooser as it was and simply shows the dialog.
			if (files != null && files.length > 0) {
				//カレントディレクトリを指定する
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
				dragAndDropInfo.resetExtension(jFileChooser);
			}
		}		
			
		LandFrame landFrame = this.appMediator.getLandFrame();
		int retVal = jFileChooser.showOpenDialog(landFrame);
		if(retVal != JFileChooser.APPROVE_OPTION){
			return false;
		}
		
		//まずファイルが選択されたことを確認する。
		File selectedFile = jFileChooser.getSelectedFile();
		if (selectedFile == null) {
			return false;
		}
		
		// Validation runs before updateIni, so invalid panel settings are never saved and the last
		// folder is not moved.
		if (imageReadPictureExifPanel.checkValid(menuName,appMediator) == false) {
			return false;
		}

		//パラメータインスタンス変数の設定ファイルへの格納
		imageReadPictureExifPanel.updateIni(false, null);
		
		// LastFolderを選択ファイルに応じて、フォルダ名を更新する。
		LastFolder.setFolderName(selectedFile,getLastFolderID(), "jpg");

		return true;
	}

	
	/**
	 * ストラクチャLogFileに対し、写真Exif読込処理を行う。
	 * 複数メニューバッチ処理用ダイアログ処理を行う。
	 * このとき画像ファイルの指定はパラメータdirectoryかファイルイメージファイルである。
	 * @param directory
	 * @param reportable
	 */
	public  void processDialogForBatch(File directory, Reportable reportable) {
		processCheckLicense();
		
		// Only prepares the chooser and panel for the batch run without showing a dialog; the
		// directory reaches the panel only if this is the first call that creates them.
		createFileChooser(directory);

		//拡張メニュー件数設定が変更されている場合を想定し、拡張メニュー表示を更新する
		imageReadPictureExifPanel.updateEnabled();
	}
	
	/**
	 * イメージファイル選択用ダイアログの生成を行う。
	 */
	private  void createFileChooser(File directory) {
	    // The null check makes the setup below run once per action; the panel registered as the
	    // accessory is the same instance the processing methods read later.
	    if(jFileChooser == null){
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(this.menuName +  " --- 「開く バッチ処理(複数メニュー指定)」対応");

			//ファイルチューザの高さを調整する
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			
			// Both files and directories can be chosen, in several at once; process02 decides
			// which of the two cases applies from the first entry.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			JPGFileFilter jpgFileFilter = new JPGFileFilter(); 
			jFileChooser.setFileFilter(jpgFileFilter);
			jFileChooser.setMultiSelectionEnabled(true);
			
			int folderNo = this.getLastFolderID();
			// フォルダを選択ファイルから選択ファイルに応じたフォルダに更新する。
			LastFolder.updateCurrentDirectory(jFileChooser,folderNo);
				
			String classname = Util.getClassName();
			imageReadPictureExifPanel = new ImageReadPictureExifPanel(this.menuName,classname, directory, jFileChooser,this.appMediator);
			imageReadPictureExifPanel.initialize();
			//初回だけ、パネルを登録する。
			//呼び出し元のダイアログ設定は固定のため、直接指定する
			boolean isTablet = RunEnvironment.isTablet();
			//ここでタブレット用かどうかをチェックする
			if (isTablet) {
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser,imageReadPictureExifPanel));
			} else {
				jFileChooser.setAccessory(imageReadPictureExifPanel);
			}
		}
	}
	
	/**
	 * LastFolderを区別するIDを取得する。
	 * @return	LastFolderを区別するID
	 */
	private int getLastFolderID() {
		// Maps each menu name to its own folder ID: the name ending in 2, for example, yields 992.
		// An unknown name is logged and shares the ID of MENU_NAME_0.
		if (this.menuName.compareTo(MENU_NAME_0) == 0) {
			return 990;
		}
		if (this.menuName.compareTo(MENU_NAME_1) == 0) {
			return 991;
		}
		if (this.menuName.compareTo(MENU_NAME_2) == 0) {
			return 992;
		}
		if (this.menuName.compareTo(MENU_NAME_3) == 0) {
			return 993;
		}
		ErrorLog.println("ImageReadPictureExifAction::getLastFolderID unknown");
		return 990;
	}


	
	/**
	 * 
	 * @param excelFileInfo	エクセルファイル情報		[out] has Check off State ?
	 * @param imageFileInfo	イメージファイル情報		[out] has Check on State ?
	 * @param userBoundary	メインモード情報 		[in] userBoundary
	 */
	@Override
	public boolean process00(CheckInfo excelFileInfo, CheckInfo imageFileInfo, Rect3d userBoundary) {
		/*
		 * 写真Exif処理は図化メインモードで起動されるため、
		 * excelとイメージは何もせずに以下の写真Exif処理をコールする。
		 * */
		this.process01(excelFileInfo,imageFileInfo,userBoundary);	
		return true;
	}
	/**
	 * 	複数写真Exifフォルダを処理する
	 * 	@param excelFileInfo	エクセルファイル情報		[out] has Check off State ?
	 * 	@param imageFileInfo	イメージファイル情報		[out] has Check on State ?
	 *  @param userBoundary(in) 	データ境界(3D)データ最大境界ボックス
	*/
	private void process01(CheckInfo excelFileInfo, CheckInfo imageFileInfo, Rect3d userBoundary) {
		this.process02();
	}

	/**
	 * 	写真Exifファイルを処理する 
	 * 	写真Exifフォルダ年月日00号を処理する
	 */
	private void process02() {
		Rect3d databox = this.appMediator.getTotalDataBox();
		// One-element array and mutable point used as output parameters: process03 and process04
		// write the newest photo's file and coordinates into them.
		File[] lastFile = new File[1];
		//負の実数にする。
		Point3d lastPoint = new Point3d(0,0,-999);
		File[] files = this.jFileChooser.getSelectedFiles();
		if( files == null || files.length == 0 ){ return ; }
		int jpegExifFolderCount = 0;
		// Only the first entry decides the mode. If it is a folder, every selected folder is
		// processed and selected plain files are skipped. Otherwise the whole selection is treated
		// as the files of one folder.
		if (files[0].isDirectory()) {
			for(int i = 0; i < files.length; i++){
				if (files[i].isDirectory() == false) {
					continue;
				}
				boolean retval = this.process03(files[i],lastFile,lastPoint);
				if (retval == false) {
					break;
				}
				// Counts folders, not photos: a folder without files is counted too, because
				// process03 returns true for it.
				jpegExifFolderCount ++;
			}		
		} else {
			boolean retval = this.process04(files,lastFile,lastPoint);
			if (retval) {
				jpegExifFolderCount ++;
			}
		}
		// The argument says whether there was no data box before loading; when update2DArea
		// returns false, an explicit redraw follows.
		if( this.appMediator.update2DArea(databox == null) == false ){
			this.appMediator.draw2D();
		}
		if (jpegExifFolderCount > 0) {
			this.landReport.report(Reportable.REPORT,jpegExifFolderCount + "個の写真Exifファイルをリードしました");
		}
		/*
		 * 最後に撮影された写真プレビューダイアログを表示したいときに表示する。
		 * */			
		if (imageReadPictureExifPanel.isShowLastPicture() && lastFile[0] != null) {
			Chk.wrt("ImageReadPictureExifAction::process02 fileLast " + lastFile[0].getAbsolutePath());
			this.appMediator.addImageToImageFileConfirmDrawPanel(lastFile[0],  lastPoint.x,  lastPoint.y, lastPoint.z);
		}
	}

	/**
	 * 
	 * @param folder			写真Exifファイル年月日00号のフォルダ
	 * @param fileLast			最後に撮影された写真のファイル
	 * @param lastPoint			最後に撮影された写真のトータル座標X,Y,Z
	 * @return					true:continue false:cancel
	 */
	private boolean process03(File folder, File[] fileLast, Point3d lastPoint) {
		if (folder.isDirectory() == false) { return true; }
		//フォルダ内のファイル一覧を取り出す
		File[] files = folder.listFiles();
		// An empty or unreadable folder counts as success, so the remaining folders are still
		// processed.
		if( files == null || files.length == 0 ){ return true; }
		return this.process04(files,fileLast,lastPoint);
	}
	/**
	 * 	写真Exif画像ファイルを開いてデータを変換する。この中には撮影時点の座標をセットする。
	 * 
	 * 塗り点となるSHPRecordにはプログラム内指定で、写真イメージポイントを表す。
	 * @param files				写真Exifファイル配列
	 * @param lastFile			最後に撮影された写真のファイル
	 * @param lastPoint			最後に撮影された写真のトータル座標
	 * @return					true:continue false:cancel
	 */
	private boolean process04(File[] files, File[] lastFile, Point3d lastPoint) {
		LandFrame landFrame = this.appMediator.getLandFrame();
		LandReport landReport = this.appMediator.getLandReport();
		//ファイル名からフォルダ名を取得
		File folder = files[0].getParentFile();
		//座標系番号を取得する。
		int coordNumber = imageReadPictureExifPanel.getCoordNumber();
		//偏角の有効性を取得する。
		boolean isMageticDeflection = imageReadPictureExifPanel.isMageticDeflection();
		//TIN検索で3次元にする
		boolean isTo3D = imageReadPictureExifPanel.isTo3D();		
		//途中、TIN検索のためのワーク
		Point3d pointFrom = new Point3d();
		
		
		//経緯度から座標を計算する。
		Degree degreeB = null; Degree degreeL = null;
		double magneticDeflection = 0.0;
		String fileName;

		String shpFileName = folder.getName() + ".shp";
		File shpFile = new File(folder,shpFileName);
		//シェープファイル
		SHPData shpData = createShpData(shpFile);
		
		int numberPointTotal = 0;
		int jpegFileCount = 0;
		// Set to -1 so that the first photo with a valid position always becomes the newest one,
		// since its timestamp is 0 or greater.
		long lastModified = -1;
		int lastRecordIndex = -1;
		int exifHasElevation = 0;
		/*
		 * キャンセルダイアログのタイトルを更新する。
		 */
		/*
		 * 初期化
		 */
		this.measureString0 = folder.getName();
    	// Progress values read by the cancel dialog: the total is every file in the list,
    	// including files that are not JPEG.
    	this.measureCountAll = files.length;
		//ファイル数分だけループする。
		for(int i = 0; i < files.length; i++){
			this.measureCountCurrent = i;
			fileName = files[i].getName();
			//母集団Jpegファイルの場合
			if (StringUtil.isSameExtension(fileName, "jpg") 
					|| StringUtil.isSameExtension(fileName, "jpeg")) {
				/*
				 * 母集団カウント
				 */
				jpegFileCount ++;
				//イメージExifを取得する。
				ExifInfo exifInfo = new ExifInfo(files[i]);
				/*
				 * 緯度、経度値が不正データの場合は次に行く
				 * */
				if (exifInfo.isValidBL() == false) { continue; }
				/*
				 * 緯度、経度変換不正データの場合は次に行く
				 * */
				if (! BL2XY.calcXYDegree(exifInfo.getDegreeL(),exifInfo.getDegreeB(),coordNumber)) { continue; }
				//平面座標
				double coordX  = BL2XY.coordinateX;
				double coordY  = BL2XY.coordinateY;
				//高さの設定　Z値不正時は-999とする
				double zValue = -999;
				// The altitude is checked twice; the second check also counts photos that carry a
				// height, for the report after the loop.
				if (exifInfo.isValidAltitude()) { zValue = exifInfo.getAltitude(); }
				/*
				 * 2次元レコードカウント  Z座標をカウントする。
				 * */
				if (exifInfo.isValidAltitude()) {
					zValue = exifInfo.getAltitude();
					exifHasElevation ++;
				}
				//度を秒単位に変換する。
				degreeB = new Degree(exifInfo.getDegreeB() * 3600.0);
				degreeL = new Degree(exifInfo.getDegreeL() * 3600.0);
				/*
				 * 磁気偏角が有効な場合は取得する。
				 * */
				magneticDeflection = 0.0;
				if (isMageticDeflection) {
					magneticDeflection = Degree.getMageticDeflection(exifInfo.getDegreeB(), exifInfo.getDegreeL());
				}
				
				//写真情報をメッセージに書き込む。
				landReport.report(Reportable.REPORT,fileName 
						+ " 北緯=" + degreeB.getFormatString() 
						+ " 東経=" + degreeL.getFormatString()
						+ " 測量X=" + Fmt.fmt(coordY,3)
						+ " 測量Y=" + Fmt.fmt(coordX,3)
						+ (exifInfo.isValidAltitude() ? " 標高=" + Fmt.fmt(zValue,3) + "m" : "")
						+ (exifInfo.isValidDirection() ?  " カメラの向き(磁北)="  + Fmt.fmt(exifInfo.getDirection(),3) + "度" : "")
						+ (exifInfo.isValidDirection() && isMageticDeflection ? " 磁気偏角="  
								+ (int)magneticDeflection + "度" + (int)((magneticDeflection - (int)magneticDeflection) * 60) + "分" : "")
						);
				/*
				 * 標高をTINより取り出す場合、TINファイルチェックで取り出す
				 * */
				if (isTo3D) {
					pointFrom.x = coordX;
					pointFrom.y = coordY;
					// When the TIN lookup succeeds, its height replaces the one from the photo's
					// metadata; when it fails, the Exif altitude or -999 stays.
					if (this.appMediator.getAltitudeFormTin(pointFrom,false)) {
						zValue = pointFrom.z;
						//TINから標高値取得時、ファイル名と標高をまず表示する
						landReport.report(Reportable.REPORT,files[i].getName() + " TINからZ値取得 " + Fmt.fmt(zValue,3));
					}
				}
				/*
				 * LastFile更新処理
				 * */
				long lastModified1 = files[i].lastModified();
				Chk.wrt("ImageReadPictureExifAction::process04 file " + files[i].getName() + " lastModified1=" + lastModified1);
				// Strictly greater, so when two files have the same timestamp the earlier one in
				// the list is kept. lastRecordIndex records the position of this photo among the
				// added records.
				if (lastModified1 > lastModified) {
					lastModified = lastModified1;
					lastFile[0] = files[i];
					lastPoint.x = coordX;
					lastPoint.y = coordY;
					lastPoint.z = zValue;
					lastRecordIndex = numberPointTotal;
				}

	    		
				/*
				 * 写真実行コマンドを生成する
				 * */
				String runtimeExec = createRuntimeExec(files[i]);
				//レコード加算
				this.addRecord(files[i], files[i].getName(), exifInfo, runtimeExec,coordX,coordY,zValue,magneticDeflection, shpData);
				
				numberPointTotal ++;
			}
		}
		/*
		 * フォルダ内のJPEG(Exif)ファイル数をレポートする。
		 * */
		int validRecordSize = shpData.getRecordSize() ;
		landReport.report(Reportable.REPORT,folder.getAbsolutePath() + " フォルダ内のJPEGファイル数=" + jpegFileCount);
		/*
		 * Exifから位置を取得したJPEGファイルの数をレポートする。
		 * */
		landReport.report(Reportable.REPORT,folder.getAbsolutePath() + " Exifから位置を取得したJPEGファイル数=" + validRecordSize);
		/*
		 * Exifから標高値を取得したJPEGファイルの数をレポートする。
		 * */
		landReport.report(Reportable.REPORT,folder.getAbsolutePath() + " Exifから標高値を取得したJPEGファイル数=" + exifHasElevation);
		
		/*
		 * 一番新しい写真のみを参考にする場合
		 * レコードを削除状態にする。
		 * 但し、２個以上のレコードの場合
		 * */
		if (imageReadPictureExifPanel.isReferLastPicture()) {
			// With a single record nothing is deleted. The deletions are tied to one GeoStateEdit
			// carrying the current offset, so they are recorded as one undoable step under this
			// menu's name.
			if (lastRecordIndex >= 0 && shpData.getRecordSize() >= 2) {
				/*
				 * 移動量をUndo情報にセットして登録する。
				 * */
				Vector3d offsetVector = this.appMediator.getOffsetVector();
				GeoStateInfo geoBuffer = new GeoStateInfo(offsetVector);
				GeoStateEdit geoEdit = new GeoStateEdit(geoBuffer, this.menuName);
								                                
				
				SHPRecord[] validRecords = shpData.getRecordArrayAlive();
				//lastRecordIndex以外のレコードを削除状態にする。
				for (int i = 0; i < validRecords.length; i++) {
					// The index in the array of live records is compared with the insertion order
					// counted in numberPointTotal.
					if (i != lastRecordIndex) {
						validRecords[i].setDeleted(geoEdit);
					}
				}
			}
		}
		
		/*
		 * レコードが存在すれば、シェープファイルを描画処理する。
		 * */
		if (shpData.getRecordSize() > 0) {
			Color pointColor = imageReadPictureExifPanel.getPointColor();
			int pointSize = imageReadPictureExifPanel.getPointSize();
			//簡略のため、点のみ処理する。 このときAttributeTableは生成しない。
			//シェープファイルを復元（既存の場合もあるので、存在するときには1000という数字を加算する。）
			boolean fileUpdate = false;
			// Passed to setAttributeToList as the increment the inline note describes for a shape
			// file that is already loaded.
			int delta = 1000;
			SHPReadAction.process5(shpData,8, shpData.getFileName(), this.menuName, pointSize, pointColor, 
					fileUpdate,null,null, this.appMediator, false);
			SHPReadAction.setAttributeToList(null,shpData,FIELD_NAME_NAME,delta,this.menuName, this.appMediator);
			this.appMediator.updateShpFileTablePanel();			
		}
		
		
		
		return true;
	}//process04()
	
	/**
	 * シェープファイルにレコードを追加する。
	 * @param file file
	 * @param fileName fileName
	 * @param exifInfo exifInfo
	 * @param runtimemExec runtimemExec
	 * @param coordX coordX
	 * @param coordY coordY
	 * @param zValue zValue
	 * @param magneticDeflection magneticDeflection
	 * @param shpData shpData
	 */
	private void addRecord(File file, String fileName, ExifInfo exifInfo, String runtimemExec,
			double coordX, double coordY, 
			double zValue,
			double magneticDeflection,
			SHPData shpData) {
		LandReport landReport = this.appMediator.getLandReport();

		SHPRecord shpRecord= shpData.createNewRecord();
		// The height flag is true only when zValue is above the -999 marker, so photos without a
		// height become points without z.
		SHPPoint shpPoint = new SHPPoint(coordX,coordY,zValue,(zValue > -999),false,shpRecord);
		shpPoint.setTemporary(file);
		shpRecord.addElement(shpPoint);
		/*
		 * フィールド値の設定。 空白項目("")がここに入る可能性有り
		 */
		shpRecord.setAttributeMisc(FIELD_NAME_NAME,fileName,landReport);

		if (exifInfo.isValidDirection()) {
			//カメラの向きの有効な場合のみ角度を書き込む
			shpRecord.setAttributeDouble(FIELD_NAME_DIRECTION, exifInfo.getDirection());
		}

		//実行コマンド
		shpRecord.setAttributeMisc("RUNTIMEEXEC",runtimemExec,landReport);
		//レコード追加
		shpData.addRecord(shpRecord,true);
		// シェープファイル内シーケンス番号セット
		shpRecord.setRecordNumber(shpData.size());
		
		/*
		 * カメラの向きが有効な場合は直線をレコードに登録するが、有効でない場合は終了する。
		 * */
		if (exifInfo.isValidDirection() == false) {
			return ;
		}
		
		//カメラの向きが有効な場合、パネル指定の長さで同じレコードに直線を追加する。
		double len = this.imageReadPictureExifPanel.getDirectionLength();
		//始点
		double coordX1 = coordX;
		double coordY1 = coordY;
		//終点
		//写真方向は、x軸からプラス回転  測量は東向きからx軸が、逆の左まわり回転
		double rotationAngle = Math.toRadians(-exifInfo.getDirection() + 90.0 + magneticDeflection);
		double coordX2 = coordX1 + len * Math.cos(rotationAngle);
		double coordY2 = coordY1 + len * Math.sin(rotationAngle);
		Polyline3d path = new Polyline3d(2);
		// Both ends get the photo's height, so the line is level at z, even when z is the -999
		// marker.
		path.add(coordX1, coordY1, zValue);
		path.add(coordX2, coordY2, zValue);
		//一時領域を保存する。
		shpRecord.setTemporary(path);
		//データ境界の2次元座標の拡張を行う。
		shpRecord.expandBoundingBox(path.size(),path.getX(),path.getY());
	}

	/**
	 * 簡略版シェープファイルデータ生成
	 * @param file				シェープファイル
	 * @return					型、フィールドのみがセットされたSHPData
	 */
	private SHPData createShpData(File file) {
		LandReport landReport = this.appMediator.getLandReport();
		//フィールド数 (名称、角度、実行コマンド)
		int fieldNumber = 3;

		//レコードのフィールド情報をセットする。
		String[] arrayFieldLabel = new String[fieldNumber];
		char[] arrayFieldType = new char[fieldNumber];			 
		int[] arrayFieldLenth = new int[fieldNumber];			 
		int[] arrayDecimalPlace = new int[fieldNumber];			 
		int[] arrayFieldDomainLenth = null;
		int[] arrayFileldDecode = null;

		int fieldIndex = 0;

		/*
		 *  名称
		 * */
		arrayFieldLabel[fieldIndex] = FIELD_NAME_NAME;
		arrayFieldType[fieldIndex] = 'C';
		arrayFieldLenth[fieldIndex] = 254;
		arrayDecimalPlace[fieldIndex] = 0;
		fieldIndex++;
		/*
		 *  カメラの向き(度)
		 * */
		arrayFieldLabel[fieldIndex] = FIELD_NAME_DIRECTION;
		arrayFieldType[fieldIndex] = 'N';
		arrayFieldLenth[fieldIndex] = 8;
		arrayDecimalPlace[fieldIndex] = DECIMAL_PLACE_DIRECTION;
		fieldIndex++;
		/*
		 * 実行コマンド
		 * */
		arrayFieldLabel[fieldIndex] = "RUNTIMEEXEC";
		arrayFieldType[fieldIndex] = 'C';
		arrayFieldLenth[fieldIndex] = 254;
		arrayDecimalPlace[fieldIndex] = 0;
		fieldIndex++;
		
		// The name is rebuilt from the file's base name plus .shp; it is used only as a name and
		// path for the data set in memory. No file is opened here.
		File fshp = new File(file.getParentFile(),StringUtil.getBodyName(file.getName()) + ".shp");
		//シェープファイル
		SHPData shpData = new SHPData(
				11,									//点タイプ
				fshp.getName(),						//名称 
				fshp.getAbsolutePath(), 			//ファイル名(フルPATH)
				arrayFieldLabel, 					//フィールド名列
				arrayFieldType, 					//フィールド型
				arrayFieldLenth, 					//フィールド長さ
				arrayDecimalPlace, 					//フィールド小数点位置桁数
				arrayFieldDomainLenth,
				arrayFileldDecode,
				landReport);
		// Made editable so that process04 can later mark records deleted when only the newest
		// photo is kept.
		shpData.setEditable();
		
		return shpData;
	}
	
	/**
	 * JPEGのファイルパスをもとにOSへの実行コマンドを生成する。
	 * @param file		jpegimage
	 * @return	JPEGファイルのコマンド
	 */
	final String createRuntimeExec(File file) {
		/*
		 * Windowsフォトビューアを使うか、MS-PAINTを使うかチェックする。
		 * */
		if (imageReadPictureExifPanel.isViewerFax()) {
			return "rundll32.exe C:/WINDOWS/system32/shimgvw.dll,ImageView_Fullscreen " + file.getAbsolutePath();
		}
		return "mspaint " + file.getAbsolutePath();
	}
}
