/*
 * Runs four LF2-related menu commands through one Swing action, choosing its behaviour by
 * comparing the menu name given at construction with the four name constants. On the event thread,
 * actionPerformed checks that LF2 data is loaded (except for the file-creation command), then
 * opens or reuses the heading dialog or the registration-text dialog, or asks to confirm the
 * metadata report. Every path that does not return early calls spawn, which runs preProcess and
 * then mainProcess on a new thread under a wait cursor. mainProcess does work only for the
 * heading-edit and metadata commands, and writes to the report panel. The heading dialog field is
 * shared: actionPerformed builds and shows it, and updateHedElem later reads its values on the
 * worker thread.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2HedElem;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2TxtRec;
import ixdefen.swing.CloseHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LF2関連の諸処理を行なうアクションクラスです.
 */
public class LF2MiscAction extends AbstractAction
{
	private static final long			serialVersionUID = 1L;

	// LF2 地区別情報
	public static final String		MENU_NAME_HED_EDIT 	= "地区別情報";
	/**
	 * These names also act as command keys: actionPerformed and mainProcess compare menuName with
	 * them exactly, so a constructor argument that matches none of them leads only to an error-log
	 * line.
	 */
	public static final String		MENU_NAME_HED_SAVE 	= "地区別情報ファイル作成";
	public static final String		MENU_NAME_TXT 		= "国土調査登記情報";
	public static final String		MENU_NAME_XML 		= "メタデータ用レポート";

	/** 起動メニュー名 */
	private String					menuName;

	/** 地区別情報ダイアログ */
	private LF2HedDialog			lf2HedDialog;

	/** 国土調査登記情報ダイアログ */
	private LF2TxtDialog			lf2TxtDialog;
	
	/** アプリメディエータ */
	private AppMediator				appMediator;

	/**
	 * コンストラクタ
	 * @param menuName 起動メニュー名
	 * @param appMediator アプリメディエータ
	 */	
	public LF2MiscAction(String menuName, AppMediator appMediator)
	{
		// Only the button label gets the trailing dots; menuName keeps the bare name, used for
		// dispatch and as dialog and report titles.
		super(menuName+"...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * アクションを実行します.
	 * @param e アクションイベント
	 */
	public void actionPerformed(ActionEvent e)
	{
		LandFrame landFrame = appMediator.getLandFrame();;
		LF2Data lf2Data = null;
		// File creation opens its dialog with a null heading element, so it needs no loaded data;
		// every other command needs the first LF2 data set.
		if( menuName.compareTo(MENU_NAME_HED_SAVE) != 0 ){
			ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
			lf2MediatorList.size();
			// With no data loaded, the edit and text commands show a help-capable dialog keyed by
			// their dialog's name, other commands show a plain warning, and nothing further runs.
			if( lf2MediatorList.size() <= 0 ){
				if( menuName.compareTo(MENU_NAME_HED_EDIT) == 0 ){
					CloseHelpDialog.showDialog(menuName,
											   "地籍フォーマット2000のデータがありません",
											   "LF2HedDialog", landFrame);
				} else if( menuName.compareTo(MENU_NAME_TXT) == 0 ){
					CloseHelpDialog.showDialog(menuName,
											   "地籍フォーマット2000のデータがありません",
											   "LF2TxtDialog", landFrame);
				}else{
					appMediator.showWarningDialog(menuName, "地籍フォーマット2000のデータがありません");
				}
				return;
			}
			// Only the first mediator is used, even when several LF2 data sets are loaded.
			LF2Mediator lf2Mediator = (LF2Mediator)(lf2MediatorList.get(0));
			lf2Data = lf2Mediator.getLf2Data();
		}
		appMediator.popReportPanel();
		if( menuName.compareTo(MENU_NAME_HED_SAVE) == 0 ){
			OptOpt.option_t_upc_com_20240604();
			// The dialog is built, packed and centred once per action instance, and later runs
			// only re-initialize it. Because menuName is fixed per instance, the flag given at
			// construction never changes for that instance.
			if( lf2HedDialog == null ){
				lf2HedDialog = new LF2HedDialog(menuName, false);
				lf2HedDialog.initialize(null, appMediator);
				lf2HedDialog.pack();
				lf2HedDialog.setLocationToCenter(landFrame);
			} else {
				// Returning while the dialog is already showing keeps a second menu click from
				// re-initializing a dialog that is open.
				if( lf2HedDialog.isShowing() ){
					return;
				}
				lf2HedDialog.initialize(null, appMediator);
			}
			lf2HedDialog.setVisible(true);
		} else {
			if( menuName.compareTo(MENU_NAME_HED_EDIT) == 0 ){
				LF2HedElem lf2HedElem = lf2Data.getHedElem();
				if( lf2HedDialog == null ){
					lf2HedDialog = new LF2HedDialog(menuName, true);
					lf2HedDialog.initialize(lf2HedElem, appMediator);
					lf2HedDialog.pack();
					lf2HedDialog.setLocationToCenter(landFrame);
				} else {
					if( lf2HedDialog.isShowing() ){
						return;
					}
					lf2HedDialog.initialize(lf2HedElem, appMediator);
				}
				lf2HedDialog.setVisible(true);
				// isOK is read right after setVisible returns; when it is false nothing is spawned
				// and the heading element is left unchanged.
				if( ! lf2HedDialog.isOK() ){
					return;
				}
			} else if( menuName.compareTo(MENU_NAME_TXT) == 0 ){
				// The value -1 reaches the dialog when there are no text records, no selection, a
				// selection that is not an LF2Field, or no matching record.
				int index = -1;
				Object obj = appMediator.getSelectManager().getSelectedObject();
				LF2TxtRec[] txtRecs = lf2Data.getTxtArray();
				if( txtRecs != null ){
					if( obj != null ){
						if( obj instanceof LF2Field ){
							LF2Field field = (LF2Field)obj;
							String placeName = field.getPlaceName();
							String bigName = field.getBigName();
							String smallName = field.getSmallName();
							if( placeName != null && bigName != null && smallName != null ){
								for( int i = 0 ; i < txtRecs.length ; i++ ){
									String valid = txtRecs[i].getPlaceNameValid();
									// A record matches when its place name equals the field's, its
									// region contains bigName anywhere, and it contains smallName
									// at an index above zero. For example, region "BigSmall" with
									// bigName "Big" and smallName "Small" gives indexOf 0 and 3,
									// which is a match. The first match wins.
									if( valid != null && valid.length() != 0 && placeName.compareTo(valid) == 0 ){
										valid = txtRecs[i].getPlaceRegionValid();
										if( valid != null && valid.length() != 0 &&
											valid.indexOf(bigName) >= 0 && valid.indexOf(smallName) > 0 ){
											index = i;
											break;
										}
									}
								}
							}
						}
					}
				}
				if( lf2TxtDialog == null ){
					lf2TxtDialog = new LF2TxtDialog(menuName);
					lf2TxtDialog.initialize(lf2Data,
											index,
											appMediator);
					lf2TxtDialog.pack();
					lf2TxtDialog.setLocationToCenter(landFrame);
				} else {
					if( lf2TxtDialog.isShowing() ){
						return;
					}
					lf2TxtDialog.initialize(lf2Data,
											index,
											appMediator);
				}
				lf2TxtDialog.setVisible(true);
				// The text command finishes here, so spawn is never reached for it.
				return;
			} else if( menuName.compareTo(MENU_NAME_XML) != 0 ){
				ErrorLog.println("LF2MiscAction::actionPerformed menuName=" + menuName);
				return;
			} else {
			    // The metadata report runs only after confirmation; on cancel, nothing is spawned.
			    if( ! appMediator.showConfirmDialog(menuName,
			    					"メタデータ記載のための情報をレポートパネルに表示します\n"
			    					+ "レポートパネルのポップアップメニューでクリップボードにコピーできます") ){
				    return;
			    }
			}
		}
		spawn();
	}

	/**
	 * 処理を別スレッドで実行します.
	 */
	private void spawn()
	{
		// The work runs on a plain new thread and is not joined, so actionPerformed returns at
		// once and the event thread stays free.
		Runnable runner = new Runnable()
		{
			public void run()
			{
				preProcess();
			}
		};
		new Thread(runner).start();
	}

	/**
	 * 事前タスク
	 */
	private void preProcess()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The finally block restores the saved cursor on every exit, including after an
		// OutOfMemoryError. Any other throwable propagates after the cursor is restored.
		Cursor originCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			mainProcess();
		} catch(OutOfMemoryError outofmem){
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(originCursor);
		}
	}

	/**
	 * メインタスク
	 */
	private void mainProcess()
	{
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");
		// Its size after setCheckInfoChecked decides whether the checked-coordinate list panel is
		// brought forward.
		CheckInfo checkInfo = new CheckInfo(1000);
		if( menuName.compareTo(MENU_NAME_HED_EDIT) == 0 ){
			updateHedElem(report);
		} else if( menuName.compareTo(MENU_NAME_XML) == 0 ){
			printXmlDescription(report);
		} else {
			ErrorLog.println("LF2MiscAction::mainProcess menuName=" + menuName);
			return;
		}
		appMediator.setCheckInfoChecked(checkInfo, menuName);
		report.report(Reportable.REPORT, menuName + "終了");
		report.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(menuName + "終了");
		if( checkInfo.size() > 0 ){
			appMediator.popCoordListPanelChecked();
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * 地区別情報レコードの更新を行ないます.
	 * @param report レポート
	 */
	private void updateHedElem(LandReport report)
	{
		// The list is checked again because this runs later on the worker thread.
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		lf2MediatorList.size();
		if( lf2MediatorList.size() <= 0 ){
			return;
		}
		LF2Mediator lf2Mediator = (LF2Mediator)(lf2MediatorList.get(0));
		LF2Data lf2Data = lf2Mediator.getLf2Data();
		LF2HedElem lf2HedElem = lf2Data.getHedElem();
		// A missing heading element is created and attached, so the dialog always has a target to
		// copy its values into.
		if( lf2HedElem == null ){
			lf2HedElem = new LF2HedElem();
			lf2Data.setHedElem(lf2HedElem);
		}
		// The dialog field is set by actionPerformed before spawn, so it is never null on this
		// path.
		lf2HedDialog.updateHedElem(lf2HedElem);
	}
	
	/**
	 * xml用情報の抽出を行ないます.
	 * @param report レポート
	 */
	private void printXmlDescription(LandReport report)
	{
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		lf2MediatorList.size();
		if( lf2MediatorList.size() <= 0 ){
			return;
		}

		LF2Mediator lf2Mediator = (LF2Mediator)(lf2MediatorList.get(0));
		LF2Data     lf2Data     = lf2Mediator.getLf2Data();
		
		// メタデータ識別子
		String fileName = lf2Data.getFileName();
		// The last four characters are dropped, and the length must exceed four so at least one
		// character remains. For example, "abc.hed" (7 characters) is reported as "abc".
		if( fileName != null && fileName.length() > 4 ){
			fileName = fileName.substring(0, fileName.length()-4);
			report.report(Reportable.REPORT, "メタデータファイル識別子=[" + fileName + "]");
		}

		// 範囲名称
		LF2MapRec mapArray[] = lf2Data.getMapArray();
		if( mapArray != null && mapArray.length > 0 ){
			// The first map number starts the buffer and each later one is appended after an
			// ideographic comma, so numbers 1, 2 and 3 give "1、2、3".
			StringBuffer mapNO = new StringBuffer( mapArray[0].getMapNumber() );
			for( int i = 1 ; i < mapArray.length ; i++ ){
				mapNO.append( "、" + mapArray[i].getMapNumber() );
			}
			report.report(Reportable.REPORT, "地表の範囲名称=[" + mapNO.toString() + "]");
		}

		// 配布データ識別子
		String fullName = lf2Data.getFullName();
		if( fullName != null && fullName.length() > 4 ){
			// Ten sibling paths share the loaded file's base name with different extensions; only
			// those that exist are reported, in this fixed order.
			String fileHed = StringUtil.getChangedExtension(fullName, "hed");
			String fileMap = StringUtil.getChangedExtension(fullName, "map");
			String filePnt = StringUtil.getChangedExtension(fullName, "pnt");
			String filePol = StringUtil.getChangedExtension(fullName, "pol");
			String fileAtr = StringUtil.getChangedExtension(fullName, "atr");
			String fileCos = StringUtil.getChangedExtension(fullName, "cos");
			String fileUnd = StringUtil.getChangedExtension(fullName, "und");
			String fileLin = StringUtil.getChangedExtension(fullName, "lin");
			String fileTcp = StringUtil.getChangedExtension(fullName, "tcp");
			String fileTxt = StringUtil.getChangedExtension(fullName, "txt");
			File fHed = new File(fileHed);
			File fMap = new File(fileMap);
			File fPnt = new File(filePnt);
			File fPol = new File(filePol);
			File fAtr = new File(fileAtr);
			File fCos = new File(fileCos);
			File fUnd = new File(fileUnd);
			File fLin = new File(fileLin);
			File fTcp = new File(fileTcp);
			File fTxt = new File(fileTxt);
			if( fHed.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fHed.getName() + "]");
			if( fMap.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fMap.getName() + "]");
			if( fPnt.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fPnt.getName() + "]");
			if( fPol.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fPol.getName() + "]");
			if( fAtr.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fAtr.getName() + "]");
			if( fCos.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fCos.getName() + "]");
			if( fUnd.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fUnd.getName() + "]");
			if( fLin.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fLin.getName() + "]");
			if( fTcp.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fTcp.getName() + "]");
			if( fTxt.exists() )
				report.report(Reportable.REPORT, "配布データ識別子=[" + fTxt.getName() + "]");
		}
	}
}
