/*
 * Edits the attributes of the selected shape in the first open "街路灯.shp" file through a modal
 * dialog whose tabs and fields come from a CSV layout file. processDialog checks its preconditions
 * in a fixed order: a file is open, the target file is open, the layout file exists, the table
 * parses and an SHPElem is selected. Each failure shows a warning and returns false. It then shows
 * the dialog and returns whether OK was pressed. process00 applies the dialog values to the
 * shpElem and table that processDialog stored, so it must run only after processDialog succeeds.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;

public class SHPGeneralEdit0Action extends WelraTroAction {

	private static final String
		MENU_NAME = "レコード編集(test)";

	private SHPElem 				shpElem;
	private SHPGeneralEdit0Table0	shpGeneralEdit0Table0;

	private SHPGeneralEdit0Dialog	shpGeneralEdit0Dialog;// 親ダイアログ

	/**
	 * Title for the dialog; changeManuName affects only dialogs built by later processDialog
	 * calls, while the menu entry keeps MENU_NAME from the constructor.
	 */
	private String menuName = MENU_NAME;

	///////////////////////////////////////////////////////////////
	// コンストラクタなど初期化命令

	public  SHPGeneralEdit0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	public void	changeManuName(String menuName) {
		this.menuName = menuName;
	}

	///////////////////////////////////////////////////////////////
	// ダイアログ表示処理

	public boolean processDialog() {

		SHPData [] 		shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null || shpDataArray.length == 0) {
			appMediator.showWarningDialog("シェープファイルがオープンされていません");
			return		false;
		}

		// 「xxxシェープファイルの選択」
		int	indexTarget = -1;

		for(int index = 0; index < shpDataArray.length; index++) {

			// Takes the first open file named "街路灯.shp" ignoring case.
			if (shpDataArray[index].getFileName().equalsIgnoreCase("街路灯.shp")) {
				indexTarget = index;
				break;
			}
		}

		if (indexTarget < 0) {
			appMediator.showWarningDialog("「街路灯」のシェープファイルがオープンされていません");
			return	false;
		}

		// 設定ファイルを読み込む
		File shpFile = new File(shpDataArray[indexTarget].getFullName());
		// A relative path, so it is resolved against the process working directory, not against
		// the folder of the shape file.
		File	fileXml = new File("SHPGeneralEdit0_00_街路灯.csv");

		if (!fileXml.exists()) {
			appMediator.showWarningDialog(fileXml.getAbsolutePath() + "がありません");
			return false;
		}

		this.shpGeneralEdit0Table0 = new SHPGeneralEdit0Table0();
		if (!this.shpGeneralEdit0Table0.setUp(shpDataArray[indexTarget], fileXml, landReport)) {
			appMediator.showWarningDialog(fileXml.getAbsolutePath() + "から初期化できません");
			return		false;
		}

		// 選択中のシェープを得る
		Object	obj = appMediator.getSelectManager().getSelectedObject();
		// A null selection and a selection that is not an SHPElem get the same warning, and both
		// stop before the dialog is built.
		if (obj == null) {
			appMediator.showWarningDialog("シェープが選択されていません");
			return false;
		}

		if (!(obj instanceof SHPElem)) {
			appMediator.showWarningDialog("シェープが選択されていません");
			return false;
		}
		this.shpElem = (SHPElem)obj;

		// 属性値編集ダイアログを表示
		LandFrame	landFrame = appMediator.getLandFrame();
		this.shpGeneralEdit0Dialog = new SHPGeneralEdit0Dialog(this.menuName, this.shpElem,
				this.shpGeneralEdit0Table0, this, appMediator);

		this.shpGeneralEdit0Dialog.initialize();
		this.shpGeneralEdit0Dialog.pack();
		this.shpGeneralEdit0Dialog.setLocationToCenter(landFrame);
		// The dialog is modal, so show blocks here until OK, cancel or window close disposes it,
		// and isOK is read only after that.
		this.shpGeneralEdit0Dialog.show();

		if (!this.shpGeneralEdit0Dialog.isOK()) {
			return	false;
		}

		return true;
	}

	///////////////////////////////////////////////////////////////////
	// WelraTroAction抽象メソッド アクセス関数

	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect, GeoStateEdit processEdit) {
		process01(checkInfo0, checkInfo1, rect, processEdit);
		return	true;
	}

	private void	process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect, GeoStateEdit processEdit) {

		// Stores the record state into the edit's pre-state before updateShpField0 changes any
		// attribute, so undo can bring the old values back. The returned count is the number of
		// fields whose text really changed.
		this.measureString0 = "更新中・・・";

		// 編集情報を記憶する
		this.shpElem.getShpRecord().storeState(processEdit.getPreState());

		// 対象となるシェープの属性値を更新する
		int	updated = this.shpGeneralEdit0Dialog.updateShpField0(this.shpElem, this.shpGeneralEdit0Table0);

		// 何か１つ以上属性値を更新したら
		if (updated > 0) {
			// When no field differed, the edit is neither ended nor added to the undo list, so
			// pressing OK without changes leaves no undo entry.
			processEdit.end();
			appMediator.addUndoableEdit(processEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
	}

}
