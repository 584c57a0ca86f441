/*
 * Checks loaded DM data against a CSV code table: each element's class code against its record
 * type and, for polylines, against the figure kind. actionPerformed shows the dialog and then
 * calls process0. process0 reads the CSV named in the dialog and runs checkElements, which loops
 * over the DM mediators calling processRecord and processFigure. The collected CheckInfo results
 * are then handed to the mediator. openCsvFile and saveCsvFile share one lazily created file
 * chooser, and saveCsvFile builds a fresh table from all loaded DM data through updateFromDmData.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMCodeTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * レコードタイプチェックを実行.
 */
public class DMCodeAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	final static String MENU_NAME = "レコードタイプチェック";

	/** 個別設定のデフォルトフォルダの番号 */
	private static int LAST_FOLDER_DEF = 332;

	private AppMediator appMediator;
	/**
	 * Null until initializeDialog or actionPerformed first builds it; after that the same dialog
	 * is reused.
	 */
	private DMCodeDialog dmCodeDialog;

	/**
	 * Created by whichever of openCsvFile or saveCsvFile runs first and then shared, so the CSV
	 * filter and current folder carry over between open and save.
	 */
	private JFileChooser jFileChooser;

	/**
	 * コンストラクタ.
	 * @param appMediator アプリ調停者
	 */
	public DMCodeAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * メニュー名を返す.
	 * @return メニュー名
	 */
	String getMenuName() {
		return MENU_NAME;
	}

	/**
	 * ダイアログを初期化.
	 * @param doc 書類
	 * @param rep 出力先
	 */
	void initializeDialog(File doc, Reportable rep) {
		// First call builds, packs and centers the dialog around doc; later calls only pass doc to
		// updateIni, keeping the existing window and position.
		if (dmCodeDialog == null) {
			LandFrame landFrame = appMediator.getLandFrame();
			dmCodeDialog = new DMCodeDialog(MENU_NAME, this, doc, appMediator);
			dmCodeDialog.initialize(appMediator);
			dmCodeDialog.pack();
			dmCodeDialog.setLocationToCenter(landFrame);
		} else
			dmCodeDialog.updateIni(true, doc);
	}

	/**
	 * レコードタイプチェックを実行.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void actionPerformed(ActionEvent e) {
		ArrayList dmMediatorListForCheck = appMediator
				.getDmMediatorListForCheck();
		// Only a null list stops here with a help dialog; an empty list goes on to the dialog and
		// simply yields zero checks.
		if (dmMediatorListForCheck == null) {
			OkHelpDialog.showDialog(MENU_NAME, "チェック対象のDMデータがありません",
					"DMCodeDialog", appMediator.getLandFrame());
			return;
		}
		dmMediatorListForCheck.size();
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();

		// Unlike initializeDialog, the dialog is created without a document, and an existing
		// dialog is re-initialized rather than updated through updateIni.
		if (dmCodeDialog == null) {
			dmCodeDialog = new DMCodeDialog(MENU_NAME, this, null, appMediator);
			dmCodeDialog.initialize(appMediator);
			dmCodeDialog.pack();
			dmCodeDialog.setLocationToCenter(landFrame);
		} else
			dmCodeDialog.initialize(appMediator);
		dmCodeDialog.setVisible(true);
		// isOK is read as soon as setVisible returns; if it is false, the action ends without
		// reading the CSV or running any check.
		if (!dmCodeDialog.isOK())
			return;
		appMediator.messageToStatusbar(null);
		// The current cursor is saved so the finally block restores it whether process0 returns
		// normally or throws.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process0();
			return;
		} catch (OutOfMemoryError e2) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, 
					"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
		}
	}

	/**
	 * チェック実行本体.
	 */
	void process0() {
		LandReport landReport = appMediator.getLandReport();
		String filename = dmCodeDialog.getFileName();
		// The table is read again from the dialog's file name on each run; null means the reader
		// failed and wrote its details to the report, so no element is checked.
		DMCodeTable dmCodeTable = DMCodeTable.readCsvFile(filename, landReport);
		if (dmCodeTable == null) {
			landReport.report(Reportable.WARNING, MENU_NAME + " : " + filename
					+ "に問題があります。詳細はレポートパネルをみてください");
			return;
		}
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		boolean isExtend = appMediator.isExtendDm();
		landReport.report(Reportable.REPORT, "設定ファイル " + filename);
		dmCodeTable.report(landReport, isExtend);

		CheckInfo info = new CheckInfo(100);
		// Fills info with every mismatch found across all files for the check kinds ticked in the
		// dialog.
		checkElements(dmCodeTable, info);

		CheckInfo info2 = new CheckInfo(1000);
		// appendStatusOK receives info together with the dialog's OK-list CSV and fills info2;
		// both are then stored in the mediator, info2 first.
		CheckedReadAction.appendStatusOK(info, dmCodeDialog.getOkListCsv(),
				info2, appMediator);
		// The detail list goes to the report only when the dialog option is set, but it is always
		// stored in the mediator.
		if (dmCodeDialog.isReport())
			info.report(landReport);
		appMediator.setCheckInfoChecked2(info2);
		appMediator.setCheckInfoChecked1(info, MENU_NAME);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// The coordinate list panel is raised only when at least one mismatch was recorded.
		if (info.size() > 0)
			appMediator.popCoordListPanelChecked1();
		appMediator.showReportLastRow();
	}

	/**
	 * 要素チェック.
	 * @param cvsData データ
	 * @param info 報告先
	 */
	@SuppressWarnings("rawtypes")
	private void checkElements(DMCodeTable cvsData, CheckInfo info) {
		LandReport landReport = appMediator.getLandReport();
		boolean doCheckRecord = dmCodeDialog.isRecordType();
		boolean doCheckFigure = dmCodeDialog.isFigureType();
		boolean hasRecordData = cvsData.hasRecordInfo();
		boolean hasFigureData = cvsData.hasFigureInfo();
		// When a check is requested but the table has no data for it, the matching loop below is
		// skipped. The count stays 0, so the summary still reports no mismatches: record check on
		// and no record data gives this warning and then the GOODNEWS line.
		if (doCheckRecord && !hasRecordData)
			landReport.report(Reportable.WARNING,
					"設定ファイルにレコードタイプの指定はありません");
		if (doCheckFigure && !hasFigureData)
			landReport.report(Reportable.WARNING,
					"設定ファイルに図形区分の指定はありません");

		// Record mismatches collect in info1 and figure mismatches go straight into info; both
		// info1 and info2 are merged into info at the end, and info2 stays empty here.
		CheckInfo info1 = new CheckInfo(1000);
		CheckInfo info2 = new CheckInfo(1000);

		ArrayList dmMediatorListForCheck = appMediator
				.getDmMediatorListForCheck();
		// A null list returns before any summary line is written.
		if (dmMediatorListForCheck == null) {
			return;
		}
		int num = dmMediatorListForCheck.size();
		int numNGRecordType = 0;
		if (doCheckRecord && hasRecordData) {
			for (int ii = 0; ii < num; ++ii) {
				DMMediator dmMediator = ((DMMediator) dmMediatorListForCheck.get(ii));
				// processRecord numbers from zero for each file, so the totals here are sums of
				// per-file counts.
				int ng = processRecord(dmMediator.getDmData(), cvsData, info1);
				numNGRecordType += ng;
			}
		}
		int numNGFigureType = 0;
		if (doCheckFigure && hasFigureData) {
			for (int ii = 0; ii < num; ++ii) {
				DMMediator dmMediator = ((DMMediator) dmMediatorListForCheck.get(ii));
				int ng = processFigure(dmMediator.getDmData(), cvsData, info);
				numNGFigureType += ng;
			}
		}
		if (doCheckRecord) {
			if (numNGRecordType == 0) {
				String msg = "分類コードとレコードタイプがマッチしない要素はありません";
				landReport.report(Reportable.GOODNEWS, msg);
			} else {
				String msg = "分類コードとレコードタイプがマッチしない要素が"
						+ numNGRecordType + "個あります";
				landReport.report(Reportable.WARNING, msg);
			}
		}
		if (doCheckFigure) {
			if (numNGFigureType == 0) {
				String msg = "分類コードと図形区分がマッチしない要素はありません";
				landReport.report(Reportable.GOODNEWS, msg);
			} else {
				String msg = "分類コードと図形区分がマッチしない要素が"
						+ numNGFigureType + "個あります";
				landReport.report(Reportable.WARNING, msg);
			}
		}
		info.merge(info1);
		info.merge(info2);
	}

	/**
	 * 個別要素チェック : レコードタイプ.
	 * @param dmData DM
	 * @param cvsData データ
	 * @param info 報告先
	 * @return 不整合数
	 */
	static int processRecord(DMData dmData, DMCodeTable cvsData, CheckInfo info) {
		String filename = dmData.getFileName();
		// Every entry is cast to DMElem; any other type would throw ClassCastException.
		Object elems[] = dmData.getElementArray();
		int num = elems.length;
		int numNG = 0;
		for (int ii = 0; ii < num; ++ii) {
			DMElem elem = (DMElem) elems[ii];
			int ftr = elem.getClassCode();
			int recType = elem.getRecordType();
			if (!cvsData.isMatchRecordType(ftr, recType)) {
				// The reference point comes from getReferPoint(true) for a polyline or the tuple's
				// XYZ for a tuple; any other element leaves p1 null, which is passed on to
				// Fmt.getCoord and addInfo.
				Point3d p1 = null;
				if (elem instanceof DMPolyline)
					p1 = ((DMPolyline) elem).getReferPoint(true);
				else if (elem instanceof DMTuple) {
					DMTuple tuple = (DMTuple) elem;
					p1 = new Point3d(tuple.getCoordX(), tuple.getCoordY(),
							tuple.getCoordZ());
				}
				// hide is decided from the count before the increment, and the entry number is the
				// count after it. For the first mismatch, hide(0) is checked and addInfo gets 1.
				// When hidden, code, type and name become "####" and the element and point are
				// passed as null.
				boolean hide = AppOpt.hide(numNG++);
				String str = filename
						+ " レコード"
						+ "タイプ "
						+ (hide ? "####" : ("" + ftr))
						+ " "
						+ (hide ? "####" : (DMElem.getRecordTypeName(recType) + "(E"
								+ recType + ")")) + " "
						+ (hide ? "####" : DMInfo.getCodeName(elem)) + " "
						+ Fmt.getCoord(p1, hide);
				info.addInfo(numNG, str, hide ? null : elem, hide ? null : p1);
			}
		}
		return numNG;
	}

	/**
	 * 個別図形チェック : 図形区分.
	 * @param dmData DM
	 * @param cvsData データ
	 * @param info 報告先
	 * @return 不整合数
	 */
	static int processFigure(DMData dmData, DMCodeTable cvsData, CheckInfo info) {
		String filename = dmData.getFileName();
		Object elems[] = dmData.getElementArray();
		int num = elems.length;
		int numNG = 0;
		for (int ii = 0; ii < num; ++ii) {
			DMElem elem = (DMElem) elems[ii];
			// Only polylines are checked against the figure kind; all other elements are skipped
			// and never counted.
			if (elem instanceof DMPolyline) {
				DMPolyline polyline = (DMPolyline) elem;
				int ftr = polyline.getClassCode();
				int figType = polyline.getFigureKind();
				// A mismatch yields a line such as "a.dm 図形区分 1234 <figure name>(2) <code name>
				// <coord>", hidden with "####" by the same rule as record mismatches.
				if (!cvsData.isMatchFigureType(ftr, figType)) {
					Point3d p1 = polyline.getReferPoint(true);
					boolean hide = AppOpt.hide(numNG++);
					String str0 = filename
							+ " 図形区分 "
							+ (hide ? "####" : ("" + ftr))
							+ " "
							+ (hide ? "####" : (DMInfo
									.getFigureName(figType)
									+ "(" + figType + ")"))
							+ " "
							+ (hide ? "####" : DMInfo
									.getCodeName(polyline))
							+ " " + Fmt.getCoord(p1, hide);
					info.addInfo(numNG, str0, hide ? null : polyline,
							hide ? null : p1);
				}
			}
		}
		return numNG;
	}

	/**
	 * ファイルを開く.
	 * @return ファイル名
	 */
	String openCsvFile() {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			LastFolder.updateCurrentDirectory(jFileChooser, LAST_FOLDER_DEF);
			jFileChooser.setFileFilter(new CSVFileFilter());
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION)
			return null;
		File selected = jFileChooser.getSelectedFile();
		if (selected == null)
			return null;
		// The folder is remembered before the file is parsed, so even a file that fails to read
		// updates it.
		LastFolder.setFolderName(selected, LAST_FOLDER_DEF,
				"csv");
		String filename = selected.getAbsolutePath();
		LandReport landReport = appMediator.getLandReport();
		// The file is parsed here only to validate it; the table is discarded and only the path is
		// returned, and process0 reads the file again.
		DMCodeTable result = DMCodeTable.readCsvFile(filename, landReport);
		if (result == null) {
			appMediator.showWarningDialog(
					MENU_NAME,
					filename
					+ "に問題があります。詳細はレポートパネルをみてください");
			return null;
		}
		landReport.report(Reportable.REPORT, filename + "にフォーマットエラーはありません");
		return filename;
	}
	
	/**
	 * 出力ファイルを指定して保存.
	 * @return ファイル名
	 */
	String saveCsvFile() {
		// The license check comes first, so without a license no chooser is shown and null is
		// returned.
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので、この機能は使えません");
			return null;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();
		
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			LastFolder.updateCurrentDirectory(jFileChooser, LAST_FOLDER_DEF);
			jFileChooser.setFileFilter(new CSVFileFilter());
		}
		if (jFileChooser.showSaveDialog(landFrame) != JFileChooser.APPROVE_OPTION)
			return null;
		File selected = jFileChooser.getSelectedFile();
		if (selected == null)
			return null;
		LastFolder.setFolderName(selected, LAST_FOLDER_DEF,
				"csv");
		String filename = StringUtil.appendExtension(
				selected.getAbsolutePath(), "csv", true);
		
		boolean isExtend = appMediator.isExtendDm();
		// The saved table is built fresh from all loaded DM data rather than from the check list,
		// and is written in the extended or standard form chosen by isExtendDm.
		DMCodeTable codeTable = new DMCodeTable();
		updateFromDmData(codeTable);
		codeTable.saveCsvFile(filename, isExtend, landReport);
		landReport.report(Reportable.REPORT, filename + "を保存しました");
		return filename;
	}
	
	/**
	 * DMCodeTable に DMデータの情報をセット.
	 * @param codeTable 設定
	 */
	@SuppressWarnings("rawtypes")
	private void updateFromDmData(DMCodeTable codeTable) {
		appMediator.getLandReport();
		// This uses every loaded mediator rather than the check list; when the list is null the
		// table stays empty and saveCsvFile still writes it.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null) {
			return;
		}
		
		int num = dmMediatorList.size();
		for (int ii = 0; ii < num; ++ii) {
			DMMediator dmMediator = (DMMediator) dmMediatorList.get(ii);
			DMData dmData = dmMediator.getDmData();
			Object elems[] = dmData.getElementArray();
			int num2 = elems.length;
			for (int jj = 0; jj < num2; ++jj) {
				DMElem elem = (DMElem) elems[jj];
				int ftr = elem.getClassCode();
				// Each element records its class code and record type. Figure types are recorded
				// only for polylines, matching processFigure, which checks only polylines.
				codeTable.setRecordType(ftr, elem.getRecordType());
				if (elem instanceof DMPolyline)
					codeTable.setFigureType(ftr, elem.getFigureKind());
			}
		}
	}
}
