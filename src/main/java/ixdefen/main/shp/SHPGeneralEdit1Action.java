/*
 * Menu action that edits the attribute fields of one selected shape record from the open "街路灯.shp"
 * layer. processDialog checks that shapefiles are open and finds that layer by name. It builds an
 * SHPGeneralEdit1Table0 from a CSV, requires the current selection to be an SHPElem, and shows
 * SHPGeneralEdit1Dialog, returning true only when isOK reports confirmation. process01 uses the
 * record, table and dialog that processDialog stored in fields, so it depends on processDialog
 * having succeeded first. The record's prior state is stored before the dialog values are written.
 * The edit is registered for undo only when the update reports a positive total.
 */
package ixdefen.main.shp;

import java.awt.Dimension;
import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;

/**
 * SHPデータ編集 選択されたレコードの項目を編集します。
 * <p>
 * アクションとして実行されます。
 * <p>
 * <ol>
 * <li>「街路灯」シェープファイルとCSVファイルからテーブルを作る
 * <li>選択されたレコードを操作対象のshpElemにする
 * <li>ダイアログの入力でshpElemの項目を更新する
 * </ol>
 */
public class SHPGeneralEdit1Action extends WelraTroAction
{
//+ 情報ダイアログのメニュー名称
	private static final String MENU_NAME = "レコード編集(test)";

//+ 選択されたレコードの情報をもつ、唯一のデータ
	private SHPElem shpElem;

//+ テーブル
	private SHPGeneralEdit1Table0 shpGeneralEdit1Table0;

//+ 情報ダイアログ
	private SHPGeneralEdit1Dialog shpGeneralEdit1Dialog;

//+ 情報ダイアログのメニュー名称
	private String menuName = MENU_NAME;

//*********************************************************
//O コンストラクタ
//*********************************************************
	
/**
 * コンストラクタ。
 * @param appMediator 操作の起点クラス
 */
	public SHPGeneralEdit1Action(AppMediator appMediator)
	{
	  super(MENU_NAME, appMediator);
	}

//*********************************************************
//O 公開メソッド
//*********************************************************

/**
 * メニュー名称を変更します。
 * <p>
 * ダイアログ表示の前に指定が必要です
 * @param menuName ダイアログのタイトルに使うメニュー名称
 */
	public void changeManuName(String menuName)
	{
	  // The name is read only when processDialog builds the dialog, so a change after that has no
	  // effect on an open dialog.
	  this.menuName = menuName;
	}

//*********************************************************
//O 内部メソッド
//*********************************************************

/**
 * ダイアログを表示してユーザーの指示を受けます。
 * @return 正常処理ならtrue
 */
	@Override
	public boolean processDialog()
	{
//SHPデータ読み込み済み
	    SHPData[] shpDataArray = appMediator.getShpDataArray();
	    // Covers both a null array and an empty one.
	    if(shpDataArray == null || shpDataArray.length == 0){
		  appMediator.showWarningDialog("シェープファイルがオープンされていません");
		  return false;
		}

//SHPデータ「街路灯」読み込み済み処理
		int mptIndex = -1;
		for(int i = 0; i < shpDataArray.length; i++){
		  // The file name is compared ignoring case, and the first match is used.
		  if(shpDataArray[i].getFileName().compareToIgnoreCase("街路灯.shp") == 0){
		    mptIndex = i;
		    break;
		  }
		}
		if(mptIndex < 0){	//街路灯 が無い
		  appMediator.showWarningDialog("「街路灯」のシェープファイルがオープンされていません");
		  return false;
		}

//csvデータを初期化します
		  File fileCsv = new File(shpDataArray[mptIndex].getFullName());
	  	  // This relative name replaces the path built on the previous line, so the CSV is
	  	  // resolved against the working directory.
	  	  fileCsv = new File("SHPGeneralEdit1_00_街路灯.csv");
	      if(!fileCsv.exists()){
		    appMediator.showWarningDialog(fileCsv.getAbsolutePath() + "がありません");
		    return false;
		  }

		// A new table is built on every call, so changes to the CSV apply the next time the dialog
		// opens.
		shpGeneralEdit1Table0 = new SHPGeneralEdit1Table0();
		if(!shpGeneralEdit1Table0.setUp(shpDataArray[mptIndex],
							fileCsv, landReport))
		{
		  appMediator.showWarningDialog(fileCsv.getAbsolutePath() + "から初期化できません");
		  return false;
		}

//選択データがない
	  	Object object = appMediator.getSelectManager().getSelectedObject();
	  	// A missing selection and a non-shape selection show the same warning.
	  	if(object == null){
	  	  appMediator.showWarningDialog("シェープが選択されていません");
	      return false;
	  	}

//選択データがシェープではない
	  	if(object instanceof SHPElem == false){
	  	  appMediator.showWarningDialog("シェープが選択されていません");
		  return false;
		}

//アクションを開始する
		this.shpElem = (SHPElem)object;

		LandFrame landFrame = appMediator.getLandFrame();

//SHPデータ編集ダイアログ
		shpGeneralEdit1Dialog = new SHPGeneralEdit1Dialog(menuName,
									shpElem, shpGeneralEdit1Table0, this,
									appMediator);
		shpGeneralEdit1Dialog.initialize();
		shpGeneralEdit1Dialog.pack();
		// The dialog is sized to the main frame's current size and then centred on it.
		Dimension screenSize = landFrame.getSize();
		shpGeneralEdit1Dialog.setSize(screenSize);
		shpGeneralEdit1Dialog.setLocationToCenter(landFrame);
		shpGeneralEdit1Dialog.show();

//+キャンセルボタンが押されたら終了します
		if(shpGeneralEdit1Dialog.isOK() == false) return false;

		return true;
	} //processDialog

//*********************************************************
//O 処理機能
//*********************************************************

/**
 * 主な処理のひとつ。
 * @param mouseEvent 情報
 * @param measureInfo 定規コントロールの情報
 * @param minRect2d 表示範囲
 * @param geoStateEdit 編集の記録先
 * @return 常にtrue
 */
	@Override
	public boolean process00(CheckInfo mouseEvent, CheckInfo measureInfo,
							Rect3d minRect2d,
							GeoStateEdit geoStateEdit)
	{
		// The result of process01 is not checked; this method returns true whether or not any
		// field changed.
		process01(mouseEvent, measureInfo, minRect2d, geoStateEdit);
		return true;
	}

/**
 * process00の主な処理
 * @param mouseEvent 情報
 * @param measureInfo 定規コントロールの情報
 * @param minRect2d 表示範囲
 * @param geoStateEdit 編集の記録先
 */
	private void process01(CheckInfo mouseEvent, CheckInfo measureInfo,
							Rect3d minRect2d,
							GeoStateEdit geoStateEdit)
	{
	  Chk.wrt("SHPGeneralEdit1Action::process01 start");
	  // measureString0 is an inherited field; it is set before the update starts.
	  measureString0 = "更新中・・・";

//選択されたレコードの項目値を変更します。
	  shpElem.getShpRecord().storeState(geoStateEdit.getPreState());

	  // The record's state was stored into geoStateEdit just above, before the dialog values are
	  // written, so undo can restore it. A total of zero or less returns without ending or
	  // registering the edit.
	  int setTotal
	  	= shpGeneralEdit1Dialog.updateShpField0(
										shpElem, shpGeneralEdit1Table0);

//レコード編集必要ない
	  if(setTotal <= 0) return;

//編集記憶
	  geoStateEdit.end();

	  // Registered only after end() has closed the edit.
	  appMediator.addUndoableEdit(geoStateEdit, false);

//選択している項目を更新します
	  appMediator.getSelectManager().updateInfo();

	  return;
	} //process01

} //SHPGeneralEdit1Action
