/*
 * Implements the menu command that opens TIN text files and adds their triangles to the 3D scene.
 * processDialog, or processDialogForBatch, lazily creates a shared file chooser whose accessory is
 * the TIN option panel, and this must happen before process00 because the later steps read both
 * objects. After the user confirms a selection, the panel settings are saved to the default ini
 * file and the folder is remembered under an ID for each menu name. process00 then reads every
 * selected txt file into a triangle tile, passes it with the panel options to TINOpenUtil, updates
 * the inherited progress fields and reports the totals.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.txt.TXTFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

public class TINOpenTxt0Action
	extends WelraTroAction{
	private static final long serialVersionUID = 1L;

	/**
	 * getLastFolderID compares menuName with these four names, so each menu entry keeps its own
	 * last folder.
	 */
	public static final String MENU_NAME_0 = "開く TIN(.txt)";
	public static final String MENU_NAME_1 = "開く TIN(.txt) 1";
	public static final String MENU_NAME_2 = "開く TIN(.txt) 2";
	public static final String MENU_NAME_3 = "開く TIN(.txt) 3";
	private static final String FILE_EXTENSION = "txt";

	/**
	 * Created on first use in createFileChooser and reused afterwards, together with
	 * tinOpenTxt0Panel.
	 */
	private JFileChooser jFileChooser;
	private TINOpenTxt0Panel tinOpenTxt0Panel;

	/**
	 * コンストラクタ
	 * @param title0
	 * @param appMediator
	 */
	public TINOpenTxt0Action(String title0, AppMediator appMediator){
		super(title0, appMediator);
	}

	private void processCheckLicense(){
	}

	/**
	 * メニューから選択された場合のダイアログ表示=ドラッグ&ドロップなし
	 * @return true=ファイル選択ダイアログでキャンセルされなかった場合(これを戻すと実行される)
	 */
	@Override
	public boolean processDialog(){
		return processDialog(null);
	}

	/**
	 * ドラッグ&ドロップの場合も含めたダイアログ表示
	 * @return true=ファイル選択ダイアログでキャンセルされなかった場合(これを戻すと実行される)
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo){
		processCheckLicense();

		// ファイルチューザの作成
		createFileChooser(null); // dragAndDropInfoを渡さない。

		// ドラッグ＆ドロップ時のファイル選択
		if (dragAndDropInfo != null) {
			File[] fileSelected = dragAndDropInfo.getSelectedFile();
			// Dropped files are preselected, and the chooser opens in the folder of the first one.
			if (fileSelected != null && fileSelected.length > 0) { // ドロップ時
				jFileChooser.setCurrentDirectory(fileSelected[0].getParentFile());
				jFileChooser.setSelectedFiles(fileSelected);
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// Javaファイルオープンダイアログ
		int ret = jFileChooser.showOpenDialog(landFrame); //親frameを指定
		// Closing or cancelling the dialog returns false, so the action does not run.
		if(ret != JFileChooser.APPROVE_OPTION){
			return false;
		}
		File file = jFileChooser.getSelectedFile();
		if(file == null){
			return false;
		}
		// The panel's current state becomes the default settings for the next time the chooser is
		// shown.
		tinOpenTxt0Panel.updateIni(false, null);
		LastFolder.setFolderName(file, getLastFolderID(), FILE_EXTENSION);				// 最終フォルダを記憶

		return true;
	}

	/**
	 * バッチ処理の場合の初期化
	 */
	public void processDialogForBatch(
		File fileIni,
		Reportable landReport){
		processCheckLicense();

		// ファイルチューザの作成
		createFileChooser(fileIni);
		// Refreshes the resolution buttons after a batch ini file has been loaded.
		tinOpenTxt0Panel.updateEnabled(); //テクスチャマップのラジオボタンの有効化を更新する
	}

	/**
	 * ファイル選択ダイアログの作成と初期化
	 * processDialogとprocessDialogForBatchの共通部分
	 */
	private void createFileChooser(File fileIni){
		// The chooser and panel are built only once, so any fileIni passed on a later call is not
		// loaded.
		if(jFileChooser == null){
			jFileChooser = new JFileChooser();
//ファイル選択ダイアログのタイトル
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
//ディレクトリ・ファイルの選択を可能に設定します。
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
//複数のファイルを選択可能に設定します。
			jFileChooser.setMultiSelectionEnabled(true);
//ファイルフィルター
			jFileChooser.setFileFilter(new TXTFileFilter());
//ファイル選択のオプションパネル
			int idLastFolder = getLastFolderID();
			LastFolder.updateCurrentDirectory(jFileChooser, idLastFolder); // 最終のフォルダを読み込んでセット
			String classNameAction = Util.getClassName();
			tinOpenTxt0Panel = new TINOpenTxt0Panel(menuName, classNameAction, fileIni, jFileChooser, appMediator);
			if(RunEnvironment.isTablet()){
				AccessoryPanelForTablet accessoryPanel = new AccessoryPanelForTablet(jFileChooser, tinOpenTxt0Panel);
				jFileChooser.setAccessory(accessoryPanel); // タブレット版
			}else{
				jFileChooser.setAccessory(tinOpenTxt0Panel); // デスクトップ版
			}

			tinOpenTxt0Panel.initialize();
		}
	}

	/**
	 * メニュー項目毎に異なる最終フォルダ・ID
	 * @return
	 */
	private int getLastFolderID(){
		// A compareTo result of 0 means the strings are equal; an unknown name is logged and falls
		// back to 910, sharing the folder of MENU_NAME_0.
		if(menuName.compareTo(MENU_NAME_0) == 0){
			return 910;
		}else if(menuName.compareTo(MENU_NAME_1) == 0){
			return 911;
		}else if(menuName.compareTo(MENU_NAME_2) == 0){
			return 912;
		}else if(menuName.compareTo(MENU_NAME_3) == 0){
			return 913;
		}
		ErrorLog.println("TINOpenTxt0Action::getLastFolderID unknown");
		return 910;
	}

	/**
	 * 派生クラスの処理実装
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfoMain, CheckInfo checkInfoMesh, Rect3d displayRect3d){
		process01(checkInfoMain, checkInfoMesh, displayRect3d);
		return true;
	}

	/**
	 * メニュー項目選択に伴う処理
	 */
	private void process01(CheckInfo checkInfoMain, CheckInfo checkInfoMesh, Rect3d displayRect3d){
		process02();
	}

	/**
	 * txtファイルを読み込みシーングラフに追加
	 */
	private void process02(){
		// A null result ends the method without any report.
		File[] file = FileFileUtil.listupFileWithExtension0(jFileChooser.getSelectedFiles(), FILE_EXTENSION);
		if(file == null){
			return;
		}
		int fileCountAll = 0;
		int tileCountAll = 0;
		measureCountAll = file.length;
		for(int index = 0; index < file.length; index++){
			// These inherited progress fields show for example "2 / 5 name.txt" while the third of
			// five... rather, while the second of five files is being read.
			measureCountCurrent = index;
			measureString0 = (index + 1) + " / " +
								file.length + " " +
								file[index].getName();
			int count = process03(file[index]);
			if(count > 0){
				fileCountAll++;
				tileCountAll += count;
				// Cancellation is checked only after a file that yielded triangles, and it returns
				// before the totals are reported.
				if(measureCanceled == true){
					return;
				}
				appMediator.showReportLastRow();
			}
		}
		landReport.report(Reportable.REPORT, "リードしたファイル数 = " + Fmt.insertComma(fileCountAll));
		landReport.report(Reportable.REPORT, "リードした三角形の総数 = " + Fmt.insertComma(tileCountAll));
	}

	/**
	 * txtファイル1つを読み込みシーングラフに追加
	 * @param file
	 * @return 読み込んだ三角形の数
	 */
	private int process03(
		File file){
		TriPointTile triPointTile = TINTxtReader.createTriPointTile(
			file,
			appMediator.getLandFrame(),
			file.getName(),
			landReport);
		// A missing or empty tile returns 0, so that file is left out of both totals.
		if(triPointTile == null){
			return 0;
		}
		int countAll = triPointTile.size();
		if(countAll <= 0){
			return 0;
		}
		// The panel options are read again for each file as it is added.
		TINOpenUtil.appendToSceneGraph(
			0,
			tinOpenTxt0Panel.isShowTin(),
			tinOpenTxt0Panel.isCullBack(),
			tinOpenTxt0Panel.isTextureMap(),
			tinOpenTxt0Panel.isTextureHigh(),
			tinOpenTxt0Panel.getOffsetMeter(),
			tinOpenTxt0Panel.isReportDetail(),
			file,
			triPointTile,
			appMediator);
		return countAll;
	}
}
