/*
 * Reads one or more RND point files and shows each one as an editable point SHP layer.
 * processDialog runs first: it builds the shared JFileChooser and option panel once, shows the
 * chooser (preloaded with dropped files if any), saves the panel settings and stores the
 * directory. process00 then runs process01 → process02 → process03 → process04 on the files still
 * selected in that chooser. Each file is read, optionally sampled at the panel's pitch, and copied
 * point by point into a seven-field SHPData, which SHPReadAction.process5 displays. Reading stops
 * at the first file that fails.
 */
package ixdefen.main.rnd;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.rnd.RNDData;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.rnd.RNDPoint;
import ixdefen.file.rnd.RNDPointUtil;
import ixdefen.file.rnd.RNDReadUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * RND読み込みアクション
 * 
 * RNDファイルを読み込み、ポイントのSHPデータに変換して表示する。
 * ドラッグアンドドロップの場合もメニュー経由の場合も
 * 複数ファイルの指定に対応している。
 * 
 *   process01:process02を呼び出す
 *   process02:「サンプリング」の情報を取得し、選択ファイルを順に読み込む
 *   process03:ファイルを1つ読み込む
 *   process04:ＲＮＤポイントからＳＨＰに変換して表示
 */
public class RNDOpenToShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名称 RND(.rnd)shp*/
	public static final String MENU_NAME_0 = "開く RND(.rnd)shp";
	/** メニュー名称 RND(.rnd)shp 1*/
	public static final String MENU_NAME_1 = "開く RND(.rnd)shp 1";
	/** メニュー名称 RND(.rnd)shp 2*/
	public static final String MENU_NAME_2 = "開く RND(.rnd)shp 2";
	/** メニュー名称 RND(.rnd)shp 3*/
	public static final String MENU_NAME_3 = "開く RND(.rnd)shp 3";
	
	/** 属性フィールド名称 点名 */
	private static final String FIELD_NAME_NAME = "NAME";
	/** 属性フィールド名称 X */
	private static final String FIELD_NAME_X = "X";
	/** 属性フィールド名称 Y */
	private static final String FIELD_NAME_Y = "Y";
	/** 属性フィールド名称 Z */
	private static final String FIELD_NAME_Z = "Z";
	/** 属性フィールド名称 有効フラグ */
	private static final String FIELD_NAME_USE = "USE";
	/** 属性フィールド名称 内部フラグ */
	private static final String FIELD_NAME_INSIDE = "INSIDE";
	/** 属性フィールド名称 描画フラグ */
	private static final String FIELD_NAME_DRAW = "DRAW";

	/**
	 * Set only in the constructor to 0–3 from the menu name; it offsets the directory numbers,
	 * giving 1030–1033 for saving and 280–283 for the chooser's start folder.
	 */
	private int menuType = 0;
	/**
	 * Null until createFileChooser runs. process02 reads getSelectedFiles from it, so
	 * processDialog or processDialogForBatch must be called before process00.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Created together with jFileChooser and kept for the life of the action, so later calls reuse
	 * the sampling and box options shown in the chooser.
	 */
	private RNDOpenToShp0Panel rndOpenToShp0Panel;

	/**
	 * コンストラクタ
	 * 
	 * @param name メニュー名称
	 * @param appMediator
	 */
	public RNDOpenToShp0Action(String name, AppMediator appMediator) {
		
		super(name, appMediator);
		// compareTo(...)==0 is an exact string match. For example, MENU_NAME_2 gives menuType 2,
		// and any unlisted name falls back to 0.
		if(name.compareTo(MENU_NAME_0)==0){
			menuType = 0;
		}else if(name.compareTo(MENU_NAME_1)==0){
			menuType = 1;
		}else if(name.compareTo(MENU_NAME_2)==0){
			menuType = 2;
		}else if(name.compareTo(MENU_NAME_3)==0){
			menuType = 3;
		}else{
			menuType = 0;
		}
	}
	
	/**
	 * ライセンスの確認(現在は処理なし)
	 */
	private void processCheckLicense(){
	}

	/**
	 * ダイアログ前処理
	 *
	 * @return true ダイアログ正常終了
	 */
	@Override
	public boolean processDialog(){

		// Passing null means no files are preselected, so the chooser opens in its current
		// directory.
		return processDialog(null);
	}
	
	/**
	 * ダイアログ前処理
	 * ドラッグアンドドロップ経由の場合は、複数のファイルが
	 * 指定されていることがあるので注意が必要。
	 * 
	 * @param dragAndDropInfo ドラッグアンドドロップ情報
	 * @return true ダイアログ正常終了
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		
		processCheckLicense();
		super.measureInitialize();

		// 呼び出し回数に関係なく1つのＪＦｉｌｅＣｈｏｏｓｅｒを使用する。
		createFileChooser(null);
		// ドラッグアンドドロップの場合は選択ファイルを設定する
		if (dragAndDropInfo != null) {
			File[] files = dragAndDropInfo.getSelectedFile();
			if (files != null && files.length > 0) {
				// With several dropped files, only the first file's parent becomes the current
				// directory; all the files are still selected.
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
				dragAndDropInfo.resetExtension(jFileChooser);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Blocks until the user closes the dialog. Cancel or close returns a value other than
		// APPROVE_OPTION, and nothing is saved.
		int dialogValue = jFileChooser.showOpenDialog(landFrame);
		// ファイルが選択されなかった場合、キャンセルされた場合
		if (dialogValue       != JFileChooser.APPROVE_OPTION) return false;
		// Only checks that something was chosen; the actual reading later uses getSelectedFiles,
		// which holds every selected file.
		File selectedfile = jFileChooser.getSelectedFile();
		if (selectedfile == null)                             return false;
		// ＲＮＤ固有のオプションチェック
		if (rndOpenToShp0Panel.checkValid(menuName, appMediator)==false) return false;
		// 設定を保存
		rndOpenToShp0Panel.updateIni(false, null);

		// ディレクトリ番号はメニュー種別ごとに1030～1033
		switch (menuType) {
		// Saves the chosen file's folder under 1030 + menuType, for example 1032 for menu 2. The
		// default branch logs the value and uses 1030.
		case 0:
		case 1:
		case 2:
		case 3:
			appMediator.setDirectory(selectedfile,
				1030 + menuType, "rnd");
			break;
		default:
			ErrorLog.println("RNDOpenToShp0Action::processDialog " 
				+ "unknown menuType = " + menuType);
			appMediator.setDirectory(selectedfile,
				1030, "rnd");
			break;
		}
		return true;
	}
	/**
	 * ダイアログ前処理(バッチ用)
	 * 
	 * @param batchFile バッチファイル
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File batchFile, Reportable reportable){

		// Shows no dialog. The panel created here loads its settings from batchFile, and the
		// selection comes from those loaded settings.
		processCheckLicense();
		// ＪＦｉｌｅＣｈｏｏｓｅｒは１つだけ生成すればよい。
		createFileChooser(batchFile);
		rndOpenToShp0Panel.updateEnabled();
	}

	/**
	 * ＪＦｉｌｅＣｈｏｏｓｅｒとオプションパネルを生成する(未生成の場合のみ)
	 * 
	 * @param batchFile バッチファイル(なしの場合=null)
	 */
	private void createFileChooser(File batchFile){
		
		// The guard makes creation happen once. The batchFile passed on the first call is the one
		// the panel loads in its constructor; later calls with another file do not reload.
		if (jFileChooser == null) {
		
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName
					+ " --- 「バッチ処理(複数メニュー指定)」対応");
			// 複数ファイルの選択を可能にする
			jFileChooser.setMultiSelectionEnabled(true);
			// アプリケーションにより、カレントディレクトリの設定
			// (ディレクトリ番号はメニュー種別ごとに280～283)
			switch (menuType) {
			case 0:
			case 1:
			case 2:
			case 3:
				// Sets the start folder from directory number 280 + menuType, for example 281 for
				// menu 1.
				appMediator.updateCurrentDirectory(jFileChooser,
					280 + menuType);
				break;
			default:
				appMediator.updateCurrentDirectory(jFileChooser,
					280);
				break;
			}
			String className = 
				Util.getClassName();
			// The panel constructor already loads stored settings into the controls and the
			// chooser, so they override the built-in 1/100 default.
			rndOpenToShp0Panel = new RNDOpenToShp0Panel(
				menuName, className, batchFile, jFileChooser, appMediator);
			rndOpenToShp0Panel.initialize();
			// チェックボタンなどを追加する
			if (RunEnvironment.isTablet() == true) {
				// On a tablet the panel is wrapped in AccessoryPanelForTablet instead of being
				// attached directly.
				jFileChooser.setAccessory(
					new AccessoryPanelForTablet(jFileChooser, rndOpenToShp0Panel));
			} else {
				jFileChooser.setAccessory(rndOpenToShp0Panel);
			}

			// バッチのときはフィルタを適用しない
			if (batchFile == null) {
				// 拡張子フィルターを設定
				jFileChooser.setFileFilter(new RNDFileFilter());
			}
		}
	}
	
	// 設定の読み込みと、データ設定と表示
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoPre, Rect3d rect3d) {
		
		// Always returns true. A failed file shows only in the error log and in the missing
		// success count.
		process01(checkInfo, checkInfoPre, rect3d);
		return true;
	}
	
	/**
	 * RND読み込み処理の入口。process02を呼び出す。
	 * 
	 * @param checkInfo 未使用
	 * @param checkInfoPre 未使用
	 * @param rect3d 未使用
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoPre, Rect3d rect3d){
		
		process02();
	}
	/**
	 * RND読み込み
	 * パネルで設定した情報を取得後に、選択されたファイルを
	 * 順に読み込む。読み込みに失敗した時点で中止する。
	 */
	private void process02(){
		
		// Read here only for the report line; process03 reads the pitch again for each file.
		int samplingPitch = rndOpenToShp0Panel.getSamplingPitch();
		landReport.report(Reportable.REPORT, "サンプリング = 1/"+samplingPitch);

		File[] files = jFileChooser.getSelectedFiles();
		int countRead = 0;
		// Stops at the first failure. For example, with three files where the second fails,
		// countRead is 1 and the third file is never read.
		for (int i=0; i<files.length; i++) {
			boolean rc = process03(files[i]);
			if(rc) countRead++;
			else break;
		}
		if (countRead>0) {
			landReport.report(Reportable.REPORT, 
				countRead+"個のRNDファイルをリードしました");
		}
	}
	/**
	 * ファイルを読み込み、表示処理を行う。
	 * 
	 * 問題が発生した場合はfalseを返すので注意。
	 * 
	 * @param file ファイル
	 * @return true 正常終了
	 */
	private boolean process03(File file){
		
		measureString0 = file.getAbsolutePath();
		RNDData rndData = RNDReadUtil.readLandFile(file, this, landReport);
		// A null result from the reader counts as failure and ends the loop in process02.
		if(rndData == null) return false;
		appMediator.showReportLastRow();
		// データが無い場合は表示しない
		RNDPoint[] rndPoint0 = rndData.getRndPoint();
		// A file with no points is also a failure, so the files after it are not read.
		if(rndPoint0 == null || rndPoint0.length == 0){
			ErrorLog.println("RNDOpenToShp0Action::process03 " 
					+ "rndPoint0 is null");
			return false;
		}

		RNDPoint[] rndPoint;
		// サンプリングする
		int samplingPitch = rndOpenToShp0Panel.getSamplingPitch();
		// A pitch of 1 keeps the original array unchanged. A larger pitch replaces it with the
		// sampled array, whose size is reported.
		if(samplingPitch > 1){
			rndPoint = RNDPointUtil.samplingRndPoints(rndPoint0, samplingPitch);
			landReport.report(Reportable.REPORT, "サンプリング後の点数 = "
					+Fmt.insertComma(rndPoint.length));
			appMediator.showReportLastRow();
		}else{
			rndPoint = rndPoint0;
		}
		// Resets the inherited counters before display, so progress is not carried over from the
		// previous file.
		measureCountAll = 0;
		measureCountCurrent = 0;
		landReport.report(Reportable.REPORT, "表示処理...");
		appMediator.showReportLastRow();
		
		// ＲＮＤ点から、ＳＨＰファイルに変換して表示する
		process04(file, rndPoint);
		return true;
	}
	
	/**
	 * ＲＮＤポイントからＳＨＰに変換して表示する
	 * @param file ファイル
	 * @param rndPoint ＲＮＤポイント情報
	 */
	private void process04(File file, RNDPoint[] rndPoint){
		
		// Checked again because the array passed in may be the sampled one rather than the one
		// checked in process03.
		if(rndPoint==null || rndPoint.length==0){
			ErrorLog.println("RNDOpenToShp0Action::process04 " 
				+ "rndPoint is null");
			return;
		}
		Chk.wrt("RNDOpenToShp0Action::process04 rndPoint.length ="
					+Fmt.insertComma(rndPoint.length));
		
		// 属性フィールド情報を作成する
		String[] name = new String[7];
		// All the arrays are sized 7 to match the seven fields filled below; adding a field needs
		// a larger size. Fields with no decimals set (NAME and the three flags) keep the default
		// 0.
		char[] type = new char[7];
		int[] length = new int[7];
		int[] decimal = new int[7];
		// index and deleted are passed to SHPData as null.
		int[] index = null;
		int[] deleted = null;
		int nFields = 0;
		
		name[nFields]   = FIELD_NAME_NAME;
		type[nFields]   = 'C';
		length[nFields] = 8;
		nFields++;

		name[nFields]   = FIELD_NAME_X;
		type[nFields]   = 'N';
		length[nFields] = 14;
		decimal[nFields]= 4;
		nFields++;
		
		name[nFields]   = FIELD_NAME_Y;
		type[nFields]   = 'N';
		length[nFields] = 14;
		decimal[nFields]= 4;
		nFields++;
		
		name[nFields]   = FIELD_NAME_Z;
		type[nFields]   = 'N';
		length[nFields] = 14;
		decimal[nFields]= 4;
		nFields++;

		name[nFields]   = FIELD_NAME_USE;
		type[nFields]   = 'N';
		length[nFields] = 1;
		nFields++;
		
		name[nFields]   = FIELD_NAME_INSIDE;
		type[nFields]   = 'N';
		length[nFields] = 1;
		nFields++;
		
		name[nFields]   = FIELD_NAME_DRAW;
		type[nFields]   = 'N';
		length[nFields] = 1;
		nFields++;
		
		// 属性項目名情報に従い、作成する。
		SHPData shpData = new SHPData(11, 
			file.getName(), file.getAbsolutePath(), 
			name, type, length, decimal, index, deleted, landReport);
		// Made editable before the records are added.
		shpData.setEditable();
		for (int i=0; i<rndPoint.length; i++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			// 点名
			shpRecord.setAttributeString(FIELD_NAME_NAME, rndPoint[i].getPointName());
			// 座標文字列(X属性にはY、Y属性にはXを設定する)
			String xStr = rndPoint[i].getStringX();
			String yStr = rndPoint[i].getStringY();
			String zStr = rndPoint[i].getStringZ();
			// The attribute columns are swapped: the X column gets the point's Y string and the Y
			// column gets its X string. The geometry at the SHPPoint uses getCoordX as x
			// unchanged.
			shpRecord.setAttributeString(FIELD_NAME_X, yStr);
			shpRecord.setAttributeString(FIELD_NAME_Y, xStr);
			shpRecord.setAttributeString(FIELD_NAME_Z, zStr);
			// ＳＨＰポイントを作成する
			double x = rndPoint[i].getCoordX();
			double y = rndPoint[i].getCoordY();
			double z = rndPoint[i].getCoordZ();
			String useFlag = rndPoint[i].getUseFlag();
			String insideFlag = rndPoint[i].getInsideFlag();
			String drawFlag = rndPoint[i].getDrawFlag();
			shpRecord.setAttributeString(FIELD_NAME_USE, useFlag);
			shpRecord.setAttributeString(FIELD_NAME_INSIDE, insideFlag);
			shpRecord.setAttributeString(FIELD_NAME_DRAW, drawFlag);
			// The point geometry is attached to its record, and the record is added to the layer,
			// once for each RND point.
			SHPPoint shpPoint = new SHPPoint(x, y, z, true, true, shpRecord);
			shpRecord.addElement(shpPoint);
			shpData.addRecord(shpRecord);
		}
		// レコードがある場合は表示する
		if(shpData.getRecordSize() > 0){
			Chk.wrt("RNDOpenToShp0Action::process04 brfore display");
			Color color = null;
			boolean showBox = rndOpenToShp0Panel.isShowBox();
			// showBox comes from the panel checkbox, and the colour argument is null.
			SHPReadAction.process5(shpData, 8,
				shpData.getFileName(), menuName,
				0.f, color, showBox, null, null, appMediator, false);
			// Refreshes the SHP table after display so the new layer appears in it.
			appMediator.updateShpFileTablePanel();
			Chk.wrt("RNDOpenToShp0Action::process04 after display");
		}
	}
}
