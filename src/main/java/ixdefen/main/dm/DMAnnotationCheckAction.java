/*
 * Runs a set of checks and corrections over the annotation elements of every DM data set that the
 * AppMediator returns for checking, driven by the options chosen in DMAnnotationCheckDialog.
 * actionPerformed shows the dialog, process0 wraps the work in a wait cursor and out-of-memory
 * handling, and process1 reads the CSV setting table when a table-based option is on and then
 * calls each selected pass in a fixed order. Passes that only detect a problem add entries to
 * checkInfo1. Passes that change an annotation first call storeState into one shared GeoStateEdit
 * and add an entry to checkInfo2, so the whole run undoes as a single step. At the end both lists
 * are handed to the AppMediator, reported and popped up, and the edit is registered for undo if it
 * recorded anything.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMAnnotationTable;
import ixdefen.file.dm.DMAnnotationTable3;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 注記データチェック
 */
public class DMAnnotationCheckAction extends AbstractAction{
	private static final long serialVersionUID = 1;

	/** メニューに表示する名前 */
	private static final String MENU_NAME = "注記チェック";

	/** 1タイル内の点数 */
	private static final int POINT_PER_TILE = 30;
	/** 近接点と判断する2次元距離m */
	private static final double NEAR_DIST = 10;
	
	/** AppMediator */
	private AppMediator appMediator;
	/** DMAnnotationCheckDialog */
	private DMAnnotationCheckDialog dmAnnotationCheckDialog;
	/** JFileChooser */
	private JFileChooser jFileChooser;

/**
 * コンストラクタ。
 */
public DMAnnotationCheckAction(AppMediator appMediator){
	// The super call sets the action's display text, which ends with an ellipsis; MENU_NAME is
	// used separately as the dialog title and as the title of message dialogs.
	super("注記チェック...");

	this.appMediator = appMediator;
}
/**
 * メニューに表示する名前。
 */
String getMenuName(){
	return MENU_NAME;
}
/**
 * 設定を表示するダイアログを初期化する。
 * @param designFile 設定ファイル
 * @param errorReportable nullでも可
 */
void initializeDialog(File designFile, Reportable errorReportable){

	// The dialog is built only once. A later call reinitialises it and reloads its settings from
	// designFile through updateIni instead of building a new one, so its position and the user's
	// option states carry over.
	if (dmAnnotationCheckDialog == null){
		LandFrame parent = appMediator.getLandFrame();
		/** DMAnnotationCheckDialog */
		dmAnnotationCheckDialog = new DMAnnotationCheckDialog(MENU_NAME, this, designFile, appMediator);
		dmAnnotationCheckDialog.initialize(appMediator);
		// pack runs before setLocationToCenter so that centring uses the laid-out size of the
		// dialog.
		dmAnnotationCheckDialog.pack();
		dmAnnotationCheckDialog.setLocationToCenter(parent);

	}else{
		dmAnnotationCheckDialog.initialize(appMediator);
		dmAnnotationCheckDialog.updateIni(true,designFile);
	}
}
/**
 * 注記チェックを実行する。
 */
public void actionPerformed(ActionEvent ev){

	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	// A null list and an empty list are handled the same way: an information dialog is shown and
	// no check runs.
	if (dmMediatorListForCheck == null){
		OkHelpDialog.showDialog(MENU_NAME,"DMデータがありません","DMAnnotationCheckDialog",appMediator.getLandFrame());
		return;
	}
	if (dmMediatorListForCheck.size() == 0){
		OkHelpDialog.showDialog(MENU_NAME,"DMデータがありません","DMAnnotationCheckDialog",appMediator.getLandFrame());
		return;
	}

	appMediator.popReportPanel();

	LandFrame parent = appMediator.getLandFrame();

	// DMAnnotationCheckDialogインスタンスを生成
	if (dmAnnotationCheckDialog == null){
		// This is the same lazy creation as in initializeDialog but with no design file. An
		// existing dialog is only reinitialised, so it keeps the file name and options from the
		// previous run.
		dmAnnotationCheckDialog = new DMAnnotationCheckDialog(MENU_NAME, this, null, appMediator);
		dmAnnotationCheckDialog.initialize(appMediator);
		dmAnnotationCheckDialog.pack();
		dmAnnotationCheckDialog.setLocationToCenter(parent);

	}else{
		dmAnnotationCheckDialog.initialize(appMediator);
	}
	// isOK is read as soon as setVisible returns. When it is false the user cancelled, and no data
	// is read or changed.
	dmAnnotationCheckDialog.setVisible(true);
	if (dmAnnotationCheckDialog.isOK() == false){
		return;
	}
	// The status bar is cleared here; process1 later writes its own start and end messages to it.
	appMediator.messageToStatusbar(null);

	process0();
}
/**
 * 前処理。カーソルを砂時計にして処理する。
 */
void process0(){

	// The current cursor is saved so that the finally block can restore it whether process1
	// finishes, returns early or throws.
	LandFrame frame = appMediator.getLandFrame();
	Cursor existingCursor = frame.getCursor();
	frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	try{
		// Only OutOfMemoryError is caught here. Any other exception still passes through the
		// finally block, which restores the cursor, and then leaves the method.
		process1();

	}catch(OutOfMemoryError ex){

		// A collection is requested before the report and warning dialog are built, so memory
		// freed by the failed run can be used for them.
		System.gc();

		LandReport report = appMediator.getLandReport();
		report.report(Reportable.WARNING,"メモリ不足のため注記チェックが実行できませんでした");
		report.report(Reportable.SEPARATOR,null);

		appMediator.showWarningDialog("メモリ不足で処理を中断しました");

	}finally{
		frame.setCursor(existingCursor);
	}
}
/**
 * 処理する。
 */
private void process1(){
	
	// The path of the setting CSV comes from the dialog. It is only opened when one of the five
	// table-based options is on.
	String commonPath = dmAnnotationCheckDialog.getFileName();
	LandReport report = appMediator.getLandReport();
	
	// 設定ファイルを読み込む
	DMAnnotationTable table = null;
	// The table is loaded only for listupLack and the two changeMismatch passes, and only those
	// passes use it; otherwise it stays null. A file that fails to parse stops the run with a
	// warning dialog. A file that parses but has no rows stops the run with a report warning. In
	// both cases nothing has been changed yet.
	if (dmAnnotationCheckDialog.isLisutupLack2() || dmAnnotationCheckDialog.isLisutupLack3() || dmAnnotationCheckDialog.isLisutupLack4() || dmAnnotationCheckDialog.isChangeMismatch0() || dmAnnotationCheckDialog.isChangeMismatch1()){
		table = new DMAnnotationTable();
		if (!table.readCsvFile(commonPath,report)){
			String msg = "注記チェック";
			appMediator.showWarningDialog(msg, commonPath + "に問題があります。詳細はレポートパネルをみてください");
			return;
		}
		if (!table.hasInfo()){
			report.report(Reportable.WARNING,"設定ファイルに内容がありません");
			return;
		}
	}
	
	report.report(Reportable.REPORT,"注記チェック開始...");
	appMediator.messageToStatusbar("注記チェック開始...");
	
	boolean isExtendDm = appMediator.isExtendDm();
	// 設定ファイルを表示
	report.report(Reportable.REPORT,"設定ファイル " + commonPath);

	// checkInfo1 collects annotations that were only detected, and checkInfo2 collects annotations
	// that were changed and need confirmation. Both lists are shared by every pass below, and each
	// pass numbers its own entries per file.
	CheckInfo checkInfo1 = new CheckInfo(1000);
	CheckInfo checkInfo2 = new CheckInfo(1000);
	Vector3d offset = appMediator.getOffsetVector();
	// One GeoStateEdit spans the whole run. Each pass calls storeState into its pre-state before
	// changing an annotation, so every change made here can be undone together.
	GeoStateInfo geoState = new GeoStateInfo(offset);
	GeoStateEdit currentEdit = new GeoStateEdit(geoState, "注記チェック");

	// The passes run in this fixed order, and each later pass sees the values that earlier passes
	// changed. For example, changeMismatch0 can set a text space that processFullSpace later
	// replaces when it removes full-width spaces.
	if (dmAnnotationCheckDialog.isLisutupLack2()){
		listupLack(2, table, checkInfo1);// 分類コード・字大の注記
	}
	if (dmAnnotationCheckDialog.isLisutupLack3()){
		listupLack(3, table, checkInfo1);// 分類コード・字大・字隔の注記
	}
	if (dmAnnotationCheckDialog.isLisutupLack4()){
		listupLack(4, table, checkInfo1);// 分類コード・字大・字隔・線号の注記
	}
	if (dmAnnotationCheckDialog.isChangeMismatch0()){
		changeMismatch0(table, checkInfo1, checkInfo2, currentEdit);// 分類コード・字大でいれかえ、分類コード・字大・字隔・線号の不一致の注記
	}
	if (dmAnnotationCheckDialog.isChangeMismatch1()){
		changeMismatch1(table, checkInfo1, checkInfo2, currentEdit);// 分類コード・字大・字隔でいれかえ、分類コード・字大・字隔・図形区分の不一致の注記
	}
	// Listing and removing full-width spaces are separate options. If both are on, the listing
	// runs first and still sees the spaces before they are removed.
	if (dmAnnotationCheckDialog.isListupFullSpace()){
		processFullSpace(true, checkInfo1, checkInfo2, currentEdit);// 全角スペース含むを抜き出す
	}
	if (dmAnnotationCheckDialog.isRemoveFullSpace()){
		processFullSpace(false, checkInfo1, checkInfo2, currentEdit);// 全角スペースを削除する
	}
	// When both 8173 options are on, the elevation pass sees texts that the decimal pass has
	// already cut to one decimal place.
	if (dmAnnotationCheckDialog.isDecimal8173()){
		process8173Decimal(checkInfo1,checkInfo2, currentEdit);// 小数点以下一桁にした注記(8173)
	}
	if (dmAnnotationCheckDialog.isElevation8173()){
		process8173Elevation0(checkInfo1,checkInfo2, currentEdit);// 標高値を変更した注記(8173)
	}
	if (dmAnnotationCheckDialog.isMixHalfFull()){
		processMixHalfFull0(checkInfo1);// 半角と全角が混在
	}
	if (dmAnnotationCheckDialog.isSeparateFull()){
		processSeparateFull(checkInfo1,checkInfo2, currentEdit);// １文字に分割
	}
	if (dmAnnotationCheckDialog.isStringLength()){
		// Both of these passes receive a null DMIndexRec. processStringLength passes it on to
		// DMIndexRec.getStandardCode.
		processStringLength(null, checkInfo1,checkInfo2, currentEdit);// 要素レコードのデータ数を実際の文字数に変更
	}
	if (dmAnnotationCheckDialog.isDuplicate()){
		processDuplicate(null, checkInfo1,checkInfo2, currentEdit);// 同じ座標の注記が重複
	}
	if (dmAnnotationCheckDialog.isFullHalf()){
		changeFullHalf(checkInfo1,checkInfo2, currentEdit);// 注記区分を変更
	}

	// Only the basic angle ranges are checked here, because both special class code options of
	// processAngle are passed as false.
	if (dmAnnotationCheckDialog.isAngleYoko()){
		processAngle(true,false,false,checkInfo1,appMediator); // 横書きの角度が範囲外
	}
	if (dmAnnotationCheckDialog.isAngleTate()){
		processAngle(false,false,false,checkInfo1,appMediator); // 縦書きの角度が範囲外
	}
	// processFullHalf runs last with isApply true. It may rewrite both the text and its kind after
	// changeFullHalf has already set the kind from the text.
	if (dmAnnotationCheckDialog.isModifyHalfFull()){
		processFullHalf(true, null, checkInfo1, checkInfo2, currentEdit, appMediator);  // 全角半角リストにならって注記内容を変更する
	}
	
	// appendStatusOK receives the detected entries and the dialog's OK list CSV and fills
	// checkedInfo, which is stored below as the checked status.
	CheckInfo checkedInfo = new CheckInfo(1000);
	CheckedReadAction.appendStatusOK(checkInfo1,dmAnnotationCheckDialog.getOkListCsv(),checkedInfo,appMediator);
	// When reporting is on, changed entries are written to the report before detected ones.
	if (dmAnnotationCheckDialog.isReport()){
		checkInfo2.report(report);
		checkInfo1.report(report);
	}
	appMediator.setCheckInfoChecked2(checkedInfo); // 注記チェック  状況チェック済
	appMediator.setCheckInfoChecked1(checkInfo1,MENU_NAME);
	appMediator.setCheckInfoConfirm(checkInfo2); // 注記チェック  要確認
	// The map is redrawn only when something was changed, so that the entries to confirm can be
	// drawn.
	if (checkInfo2.size() > 0){ // 要確認を地図に表示するようにする
		appMediator.updateDraw(); 
	}

	report.report(Reportable.REPORT,"注記チェック終了");
	report.report(Reportable.SEPARATOR,null);
	appMediator.messageToStatusbar("注記チェック終了");
	// The confirmation list takes priority. The checked list is popped up only when no annotation
	// was changed but at least one was detected.
	if (checkInfo2.size() > 0){
		appMediator.popCoordListPanelConfirm(); // 要確認ウィンドウをポップアップ
	}else{
		if (checkInfo1.size() > 0){
			appMediator.popCoordListPanelChecked1();
		}
	}
	// An empty edit is not registered, so a run that changed nothing adds no undo step. end closes
	// the edit before it is handed to the AppMediator.
	if (currentEdit != null && !currentEdit.isEmpty()){ // 編集履歴リストに追加
		currentEdit.end();
		appMediator.addUndoableEdit(currentEdit, false);
	}
	
	appMediator.showReportLastRow();
}
/**
 * 要確認
 * 分類コード・字大の注記
 * 分類コード・字大・字隔の注記
 * 分類コード・字大・字隔・線号の注記
 */
private void listupLack(int number,DMAnnotationTable table,CheckInfo checkInfo1){
	// number selects which keys must match a row of the table. 2 means class code and text height,
	// 3 adds text space, and 4 adds line size. Any other value is logged and nothing is checked.
	// table must be non-null, which process1 ensures by loading it whenever any listupLack option
	// is on.
	String title = null;
	switch(number){
	case 2:
		title="設定ファイルにない分類コード・字大の注記";
		break;
	case 3:
		title="設定ファイルにない分類コード・字大・字隔の注記";
		break;
	case 4:
		title="設定ファイルにない分類コード・字大・字隔・線号の注記";
		break;
	default:
		ErrorLog.println("DMAnnotationCheckAction::listupLack number=" + number);
		return;
	}
	LandReport report = appMediator.getLandReport();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal2 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				// An annotation whose key combination exists in the table is skipped. Only
				// combinations that are missing from the table are listed, and nothing is changed.
				if (number==2){
					if (table.isMatch(annotation.getClassCode(),annotation.getTextHeight())){
						continue;
					}
				}else if (number==3){
					if (table.isMatch(annotation.getClassCode(),annotation.getTextHeight(),annotation.getTextSpace())){
						continue;
					}
				}else if (number==4){
					if (table.isMatch(annotation.getClassCode(),annotation.getTextHeight(),annotation.getTextSpace(),annotation.getLineSize())){
						continue;
					}
				}else{
					ErrorLog.println("DMAnnotationCheckAction::listupLack number=" + number);
					return;
				}
	
				// The per-file count is incremented as it is passed to AppOpt.hide, so entries are
				// numbered from 1 within each file. When hide is true, details are replaced by
				// #### and no annotation or coordinate is attached. The same pattern is used by
				// every pass below.
				boolean hide = AppOpt.hide(atotal2++);
				Point3d coord = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
	
				checkInfo1.addInfo(atotal2, fileName + " : " + title + " " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));
			}
		}
		// Per-file counts are added up to the total used in the final GOODNEWS or WARNING line.
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,title + "はありません");
	}else{
		report.report(Reportable.WARNING,title + "が" + atotal + "個あります");
	}
}
/**
 * データをDM座標で処理し、レポートする。
 * 分類コード・字大でいれかえ、分類コード・字大・字隔・線号の不一致の注記
 */
private void changeMismatch0(DMAnnotationTable table,CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit currentEdit){
	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	// The table's reference record is cleared before the scan. reportRefered prints it after the
	// loop, but only when at least one annotation was changed.
	table.clearRefered();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal21 = 0;
		int atotal22 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				int classCode = annotation.getClassCode();
				int textHeight = annotation.getTextHeight();
				// An exact match on all four keys needs no change. Otherwise the row is looked up
				// by class code and text height alone, and its text space and line size become the
				// targets.
				if (table.isMatch(classCode,textHeight,annotation.getTextSpace(),annotation.getLineSize())){
					continue;
				}
				int index = table.getMatchIndex(classCode,textHeight);
				// When no row has this class code and text height, the annotation is only listed
				// in checkInfo1 and left unchanged.
				if (index == -1){
					boolean hide = AppOpt.hide(atotal21++);
					Point3d coord3 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
					checkInfo1.addInfo(atotal21, fileName + " : 同一分類コード・字大が設定ファイルにありません " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + (hide ? "####" : annotation.getAnnotation()) + " " + Fmt.getCoord(coord3,hide), (hide ? null :annotation),(hide ? null : coord3));
					continue;
				}
				
				int textSpace = annotation.getTextSpace();
				int lineSize = annotation.getLineSize();
				int textSpaceTable = table.getTextSpace(index);
				int lineSizeTable = table.getLineSize(index);
				// Example: the annotation has text space 20 and line size 5, and the row found has
				// 25 and 5. Only the text space is changed, and the message shows 字隔(20⇒25).
				// storeState runs once before either change, so undo restores both values.
				if (textSpace != textSpaceTable || lineSize != lineSizeTable){// 設定値が異なる場合、変更してレポートする
					annotation.storeState(currentEdit.getPreState());
					if (textSpace != textSpaceTable){
						annotation.changeTextSpace(textSpaceTable);
					}
					if (lineSize != lineSizeTable){
						annotation.changeLineSize(lineSizeTable);
					}
	
					boolean hide = AppOpt.hide(atotal22++);
					Point3d coord22 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
	
					checkInfo2.addInfo(atotal22,fileName + " : 設定ファイルと同じにする" + (textSpace == textSpaceTable ? "" : "字隔(" + textSpace + "⇒" + textSpaceTable + ")") + (lineSize == lineSizeTable ? "" : "線号(" + lineSize + "⇒" + lineSizeTable + ")") + " " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + (hide ? "####" : annotation.getAnnotation()) + " " + Fmt.getCoord(coord22,hide), (hide ? null :annotation),(hide ? null :coord22));
				}
			}
		}
		// Only changed annotations are counted. Annotations missing from the table are not
		// counted, so the final line can report none while checkInfo1 still holds entries.
		atotal += atotal22;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"分類コード・字大で参照し、設定ファイルと同じ字隔、線号にした注記はありません");
		
	}else{
		report.report(Reportable.REPORT,"設定ファイルから参照した分類コード・字大・字隔・線号の組み合わせ");
		
		table.reportRefered(report,(appMediator.isExtendDm() ? true : false));// 参照情報
		
		report.report(Reportable.WARNING,"分類コード・字大で参照し、設定ファイルと同じ字隔、線号にした注記が" + atotal + "個あります");
	}
}
/**
 * データをDM座標で処理し、レポートする。
 * 分類コード・字大・字隔でいれかえ、分類コード・字大・字隔・図形区分の不一致の注記
 */
private void changeMismatch1(DMAnnotationTable table,CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit currentEdit){
	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	table.clearRefered();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal21 = 0;
		int atotal22 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				int classCode = annotation.getClassCode();
				int textHeight = annotation.getTextHeight();
				int textSpace = annotation.getTextSpace();
				int figureKind = annotation.getFigureKind();
				// Here the exact match uses class code, text height, text space and figure kind,
				// and the fallback lookup uses the first three keys. So the figure kind is the
				// only value ever copied from the table.
				if (table.isMatchCodeHeightSpaceFigure(classCode,textHeight,textSpace,figureKind)){
					continue;
				}
				int index = table.getMatchIndexCodeHeightSpace(classCode,textHeight,textSpace);
				if (index == -1){
					boolean hide = AppOpt.hide(atotal21++);
					Point3d coord3 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
					checkInfo1.addInfo(atotal21, fileName + " : 同一分類コード・字大・字隔が設定ファイルにありません " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + (hide ? "####" : annotation.getAnnotation()) + " " + Fmt.getCoord(coord3,hide), (hide ? null :annotation),(hide ? null : coord3));
					continue;
				}
				
				int figureKindTable = table.getFigureKind(index);
				// A three-key row with the same figure kind would mean the four-key match should
				// have succeeded. This case is logged through Chk.wrt and the annotation is left
				// alone.
				if (figureKind == figureKindTable){
					Chk.wrt("DMAnnotationCheck::changeMismatch1 same");
					continue;// idx参照の場合、必ず違っているはず
				}
				// The state is stored before setFigureKind, so undo can restore the old figure
				// kind shown in the message.
				annotation.storeState(currentEdit.getPreState());
				annotation.setFigureKind(figureKindTable);
	
				boolean hide = AppOpt.hide(atotal22++);
				Point3d coord22 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
	
				checkInfo2.addInfo(atotal22,fileName + " : 設定ファイルと同じにする図形区分(" + figureKind + "⇒" + figureKindTable + ") " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + (hide ? "####" : annotation.getAnnotation()) + " " + Fmt.getCoord(coord22,hide), (hide ? null :annotation),(hide ? null : coord22));
			}
		}
		atotal += atotal22;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"分類コード・字大・字隔で参照し、設定ファイルと同じ図形区分にした注記はありません");
		
	}else{
		report.report(Reportable.REPORT,"設定ファイルから参照した分類コード・字大・字隔の組み合わせ");
		
		table.reportRefered(report,(appMediator.isExtendDm() ? true : false));// 参照情報
		
		report.report(Reportable.WARNING,"分類コード・字大・字隔で参照し、設定ファイルと同じ図形区分にした注記が" + atotal + "個あります");
	}
}
/**
 * CSVファイルを開く。
 * @return 選択されたファイル名。nullはキャンセル
 */
String openCsvFile(){

	// JFileChooser
	if (jFileChooser == null){
		// The chooser is created once and shared with saveCsvFile, so both dialogs start in the
		// last used directory and keep the CSV filter.
		jFileChooser = new JFileChooser();
		SwingUtil.increaseFileChooserHeight(jFileChooser);
		appMediator.updateCurrentDirectory(jFileChooser,0);
		jFileChooser.setFileFilter(new CSVFileFilter());
	}
	LandFrame parent = appMediator.getLandFrame();

	// Cancel, close and error all return null. An approved dialog that yields no file also returns
	// null.
	int stat = jFileChooser.showOpenDialog(parent);

	if (stat != JFileChooser.APPROVE_OPTION){
		return null;
	}

	// 選択された設定ファイル
	File designFile = jFileChooser.getSelectedFile();

	if (designFile == null){
		return null;
	}

	String commonPath = designFile.getAbsolutePath();
	
	// 設定ファイルを読み込み、フォーマットのチェックをする
	LandReport report = appMediator.getLandReport();
	// The file is parsed here only to validate it, and the table is then discarded. process1 reads
	// the returned path again when the check actually runs.
	DMAnnotationTable table = new DMAnnotationTable();
	if (!table.readCsvFile(commonPath,report)){
		String msg = "注記チェック";
		appMediator.showWarningDialog(msg, commonPath + "に問題があります。詳細はレポートパネルをみてください");
		return null;
	}
	report.report(Reportable.REPORT,commonPath + "にフォーマットエラーはありません");
	
	return commonPath;
}
/**
 * Dataから集計したcsvファイルとして保存する。
 * @return 選択されたファイル名。nullはキャンセル
 */
String saveCsvFile(boolean byWildCode){
	// Saving is refused without a license, before any file dialog appears.
	if (!AppOpt.isLicenseOK()){
		String msg = "注記チェック";
		appMediator.showWarningDialog(msg,"ライセンスが設定されていないので、この機能は使えません");
		return null;
	}
	
	LandFrame frame = appMediator.getLandFrame();
	LandReport report = appMediator.getLandReport();

	// JFileChooser
	if (jFileChooser == null){
		jFileChooser = new JFileChooser();
		SwingUtil.increaseFileChooserHeight(jFileChooser);
		appMediator.updateCurrentDirectory(jFileChooser,0);
		jFileChooser.setFileFilter(new CSVFileFilter());
	}

	// 設定ファイルを書き込む
	int stat = jFileChooser.showSaveDialog(frame);
	if (stat != JFileChooser.APPROVE_OPTION){
		return null;
	}
	File designFile = jFileChooser.getSelectedFile();

	if (designFile == null){
		return null;// 選択されなかった
	}
	String commonFile = designFile.getAbsolutePath();
	// The chosen path is passed through StringUtil.appendExtension with csv. That resulting path
	// is the one written, reported and returned.
	commonFile = StringUtil.appendExtension(commonFile,"csv",true);

	boolean isExtendDm = (appMediator.isExtendDm() ? true : false);
	DMAnnotationTable table = new DMAnnotationTable();
	// The table is filled from every annotation of every checked data set before it is written.
	// byWildCode is passed to both the fill and the save.
	updateFromDmData(byWildCode,table);// データから
	table.saveCsvFile(commonFile, byWildCode, isExtendDm, report);

	report.report(Reportable.REPORT,commonFile + "を保存しました");

	return commonFile;
}
/**
 * データから追加する。
 */
private void updateFromDmData(boolean byWildCode, DMAnnotationTable table){
	LandReport report = appMediator.getLandReport();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	// Each annotation contributes its class code, text height, text space, line size and figure
	// kind. How repeated combinations are merged is decided inside addForSave.
	for(int i=0;i<dmMediatorSize;i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		for(int j=0;j<dmObjectSize;j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				
				table.addForSave(annotation.getClassCode(),annotation.getTextHeight(),annotation.getTextSpace(),annotation.getLineSize(),annotation.getFigureKind(),byWildCode);
			}
		}
	}
}
/**
 * テンポラリィ　２．５倍
 */
private void processTmp0(CheckInfo checkInfo, GeoStateEdit currentEdit){
	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal2 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				int classCode = annotation.getClassCode();
				int textHeight = annotation.getTextHeight();
				int textSpace = annotation.getTextSpace();
				int lineSize = annotation.getLineSize();
				// A small 0.0001 is added before the int cast truncates, so a product that should
				// be a whole number is not cut down by floating point error. For example, height
				// 30 gives 75.0001 and becomes 75, and space 15 gives 37.5001 and becomes 37.
				int textHeight2 = (int)(textHeight * 2.5 + .0001);
				int textSpace2 = (int)(textSpace * 2.5 + .0001);
				// The line size is not scaled. It is recalculated from the new height through
				// DMAnnotation.calcLineSize.
				int lineSize2 = DMAnnotation.calcLineSize(textHeight2);
				// change
				annotation.storeState(currentEdit.getPreState());
				// Every annotation is changed regardless of class code, after storeState has
				// recorded its previous state. Only changeTextHeight takes the offset vector.
				annotation.changeTextHeight(textHeight2, offset);// 字大
				annotation.changeTextSpace(textSpace2);// 字隔
				annotation.changeLineSize(lineSize2);// 線号
	
				boolean hide = AppOpt.hide(atotal2++);
				Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
	
				// Only values that actually changed appear in the message, each written as
				// old⇒new, followed by class code, code name and text.
				checkInfo.addInfo(atotal2, fileName + " : 2.5倍にする" + (textHeight == textHeight2 ? "" : "字大(" + textHeight + "⇒" + textHeight2 + ")") + (textSpace == textSpace2 ? "" : "字隔(" + textSpace + "⇒" + textSpace2 + ")") + (lineSize == lineSize2 ? "" : "線号(" + lineSize + "⇒" + lineSize2 + ")")+ " " +  (hide ? "####" : "" + classCode) + " " + (hide ? "####" : DMInfo.getCodeName(annotation)) + " " + (hide ? "####" : annotation.getAnnotation()) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2));
	
			}
		}
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"2.5倍にした字大、字隔、線号の注記はありません");
	}else{
		report.report(Reportable.WARNING,"2.5倍にした字大、字隔、線号の注記が" + atotal + "個あります");
	}
}
/**
 * テンポラリィ  分類コードごとに字隔・線号を調整する
 */
private void processTmp1(CheckInfo checkInfo, GeoStateEdit currentEdit){
	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal2 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				
				int classCode = annotation.getClassCode();
				
				int textHeight = annotation.getTextHeight();
				
				int textSpace = annotation.getTextSpace();
				
				int lineSize = annotation.getLineSize();
				
				int textSpace2 = textSpace;
				int lineSize2 = lineSize;
				
				// Each class code listed here gets a fixed text space and line size. 8110 keeps
				// its values but is still stored and recorded. Any other code is logged through
				// Chk.wrt and skipped. There is no equality test, so annotations that already have
				// the target values are recorded too.
				switch(classCode){
				case 8110:// 分類コード 8110
					break;
				case 8111:// 分類コード 8111
					textSpace2 = 45;// 字隔
					lineSize2 = 7;// 線号
					break;
				case 8114:// 分類コード 8114
					textSpace2 = 35;// 字隔
					lineSize2 = 7;// 線号
					break;
				case 8115:// 分類コード 8115
					textSpace2 = 30;// 字隔
					lineSize2 = 5;// 線号
					break;
				case 8121:// 分類コード 8121
					textSpace2 = 15;// 字隔
					lineSize2 = 5;// 線号
					break;
				case 8123:// 分類コード 8123
					textSpace2 = 15;// 字隔
					lineSize2 = 5;// 線号
					break;
				case 8124:// 分類コード 8124
					textSpace2 = 6;// 字隔
					lineSize2 = 4;// 線号
					break;
				case 8125:// 分類コード 8125
					textSpace2 = 13;// 字隔
					lineSize2 = 4;// 線号
					break;
				case 8131:// 分類コード 8131
					textSpace2 = 6;// 字隔
					lineSize2 = 4;// 線号
					break;
				case 8151:// 分類コード 8151
					textSpace2 = 35;// 字隔
					lineSize2 = 5;// 線号
					break;
				case 8171:// 分類コード 8171
					textSpace2 = 8;// 字隔
					lineSize2 = 7;// 線号
					break;
				case 8173:// 分類コード 8173
					textSpace2 = 4;// 字隔
					lineSize2 = 3;// 線号
					break;
				default:
					Chk.wrt("DMAnnotation::processTmp1 classCode=" + classCode);
					continue;// 注記はこれ以外
				}

				// change
				annotation.storeState(currentEdit.getPreState());
				annotation.changeTextSpace(textSpace2);// 字隔
				annotation.changeLineSize(lineSize2);// 線号

				boolean hide = AppOpt.hide(atotal2++);
				Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());

				checkInfo.addInfo(atotal2, fileName + " : 字隔線号調整 " + (textSpace == textSpace2 ? "" : "字隔(" + textSpace + "⇒" + textSpace2 + ")") + (lineSize == lineSize2 ? "" : "線号(" + lineSize + "⇒" + lineSize2 + ")")+ " " +  (hide ? "####" : "" + classCode) + " " + (hide ? "####" : DMInfo.getCodeName(annotation)) + " " + (hide ? "####" : annotation.getAnnotation()) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2));
			}
		}
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"調整した注記はありません");
	}else{
		report.report(Reportable.WARNING,"調整した注記が" + atotal + "個あります");
	}
}
/**
 * テンポラリィ  分類コード・字大ごとに字大・字隔・線号を調整する
 */
private void processTmp2(CheckInfo checkInfo, GeoStateEdit currentEdit){
	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal2 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				
				int classCode = annotation.getClassCode();
				
				int textHeight = annotation.getTextHeight();
				
				int textSpace = annotation.getTextSpace();
				
				int lineSize = annotation.getLineSize();
				
				int textHeight2 = textHeight;
				int textSpace2 = textSpace;
				int lineSize2 = lineSize;
				
				// A nested switch on text height chooses the target. A height followed only by
				// break is already correct and stays as it is. A listed larger height is mapped
				// down, together with a fixed text space and line size. An unlisted height is
				// logged. For example, class code 8110 with height 125 becomes height 50, space 50
				// and line size 7.
				switch(classCode){
				case 8110:// 分類コード 8110
					switch (textHeight) {
					case 50:
						break;
					case 125:
						textHeight2 = 50;// 字大
						textSpace2 = 50;// 字隔
						lineSize2 = 7;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8111:// 分類コード 8111
					switch (textHeight) {
					case 112:
						textHeight2 = 50;// 字大
						textSpace2 = 50;// 字隔
						lineSize2 = 7;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8114:// 分類コード 8114
					switch (textHeight) {
					case 35:
						break;
					case 87:
						textHeight2 = 35;// 字大
						textSpace2 = 35;// 字隔
						lineSize2 = 7;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8115:// 分類コード 8115
					switch (textHeight) {
					case 30:
						break;
					case 75:
						textHeight2 = 30;// 字大
						textSpace2 = 30;// 字隔
						lineSize2 = 5;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8121:// 分類コード 8121
					switch (textHeight) {
					case 30:
						break;
					case 75:
						textHeight2 = 30;// 字大
						textSpace2 = 15;// 字隔
						lineSize2 = 5;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8123:// 分類コード 8123
					switch (textHeight) {
					case 30:
						break;
					case 25:
						break;
					case 75:
						textHeight2 = 30;// 字大
						textSpace2 = 15;// 字隔
						lineSize2 = 5;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8124:// 分類コード 8124
					switch (textHeight) {
					case 62:
						textHeight2 = 25;// 字大
						textSpace2 = 13;// 字隔
						lineSize2 = 4;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8125:// 分類コード 8125
					switch (textHeight) {
					case 62:
						textHeight2 = 25;// 字大
						textSpace2 = 13;// 字隔
						lineSize2 = 4;// 線号
						break;
					case 25:
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8131:// 分類コード 8131
					switch (textHeight) {
					case 62:
						textHeight2 = 25;// 字大
						textSpace2 = 6;// 字隔
						lineSize2 = 4;// 線号
						break;
					case 25:
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8151:// 分類コード 8151
					switch (textHeight) {
					case 25:
						break;
					case 62:
						textHeight2 = 25;// 字大
						textSpace2 = 35;// 字隔
						lineSize2 = 5;// 線号
						break;
					case 30:
						break;
					case 75:
						textHeight2 = 30;// 字大
						textSpace2 = 35;// 字隔
						lineSize2 = 5;// 線号
						break;
					case 35:
						break;
					case 87:
						textHeight2 = 35;// 字大
						textSpace2 = 35;// 字隔
						lineSize2 = 5;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8171:// 分類コード 8171
					switch (textHeight) {
					case 35:
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				case 8173:// 分類コード 8173
					switch (textHeight) {
					case 15:
						break;
					case 37:
						textHeight2 = 15;// 字大
						textSpace2 = 4;// 字隔
						lineSize2 = 3;// 線号
						break;
					default:
						Chk.wrt("DMAnnotationCheckAction::processTmp2 classCode=" + classCode + " textHeight=" + textHeight);
						break;
					}
					break;
				// Unlisted class codes are logged and skipped before any comparison.
				default:
					Chk.wrt("DMAnnotation::processTmp2 classCode=" + classCode);
					continue;
				}

				// Annotations whose three values would all stay the same are skipped, so only real
				// changes are stored, recorded and counted.
				if (textHeight2 == textHeight && textSpace2 == textSpace && lineSize2 == lineSize){
					continue;
				}
				
				// change
				annotation.storeState(currentEdit.getPreState());
				annotation.changeTextHeight(textHeight2, offset);// 字大
				annotation.changeTextSpace(textSpace2);// 字隔
				annotation.changeLineSize(lineSize2);// 線号

				boolean hide = AppOpt.hide(atotal2++);
				Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());

				checkInfo.addInfo(atotal2, fileName + " : 字隔線号調整 " + (textHeight == textHeight2 ? "" : "字大(" + textHeight + "⇒" + textHeight2 + ")") + (textSpace == textSpace2 ? "" : "字隔(" + textSpace + "⇒" + textSpace2 + ")") + (lineSize == lineSize2 ? "" : "線号(" + lineSize + "⇒" + lineSize2 + ")")+ " " +  (hide ? "####" : "" + classCode) + " " + (hide ? "####" : DMInfo.getCodeName(annotation)) + " " + (hide ? "####" : annotation.getAnnotation()) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2));
			}
		}
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"調整した注記はありません");
		
	}else{
		report.report(Reportable.WARNING,"調整した注記が" + atotal + "個あります");
	}
}
/**
 * 要確認
 * 全角スペースを含む注記
 * 全角スペースを削除し、字隔を変更する
 */
private void processFullSpace(boolean isCheck, CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit currentEdit){

	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal2 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				
				// kind == 1のみチェックする
				if (annotation.getAnnotationKindInt() != 1){// 1:全角 2:半角
					continue;
				}
				
				String annotationText = annotation.getAnnotation();
				int total = annotationText.length();
				
				// スペースがあるかチェック
				int space = 0;
				// This loop counts the full-width spaces in the text. An annotation with none is
				// skipped in both modes.
				for (int k = 0; k < total; k++){
					char ch = annotationText.charAt(k);
					if (ch == '　'){//全角スペース
						space++;
					}
				}
				if (space == 0){// スペースはない
					continue;
				}
				Point3d coord = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
				
				boolean hide = AppOpt.hide(atotal2++);
				// With isCheck true, the annotation is only listed. With isCheck false, the spaces
				// are removed and the text space is adjusted.
				if (isCheck){
					
					checkInfo1.addInfo(atotal2,fileName + " : 全角スペースを含む注記 [" + (hide ? "####" : annotation.getAnnotation()) + "] " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));
					
				}else{// 字隔変更
					
					int textHeight = annotation.getTextHeight();// 字大
					
					int textSpace = annotation.getTextSpace();// 字隔
					
					// substance is the number of characters left after the spaces are removed.
					int substance = total - space;// 有効文字数
					
					annotation.storeState(currentEdit.getPreState());
					annotation.changeAnnotation(StringUtil.removeFullSpace(annotationText));
					
					String str = null;
					if (substance == 2){
						annotation.changeTextSpace(textHeight * space);
					}else if (substance - 1 == space){
						annotation.changeTextSpace(textHeight);
					}else if ((substance - 1) * 2 == space){
						annotation.changeTextSpace(textHeight * 2);
					}else if ((substance - 1) * 3 == space){
						annotation.changeTextSpace(textHeight * 3);
					}else{
						str = "字隔変更なし";
					}

					// The checkInfo2 entry shows the text before and after. It also shows either
					// the old and new text space or the note that the space was not changed.
					checkInfo2.addInfo(atotal2,fileName + " : 全角スペースを削除した注記 [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : annotation.getAnnotation()) + "] " + (str != null ? str : "字隔(" + textSpace + ")⇒(" + annotation.getTextSpace() + ")") + " " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord,hide), (hide ? null : annotation),(hide ? null : coord));
					if (str != null){
						checkInfo1.addInfo(atotal2,fileName + " : 全角スペースを削除した注記 [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : annotation.getAnnotation()) + "] " + str + " " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));
					}
				}
			}
		}
		atotal += atotal2;
	}
	
	if (atotal == 0){
		if (isCheck){
			report.report(Reportable.GOODNEWS,"全角スペースを含む注記はありません");
		}else{
			report.report(Reportable.GOODNEWS,"全角スペースを削除した注記はありません");
		}
	}else{
		if (isCheck){
			report.report(Reportable.WARNING,"全角スペースを含む注記が" + atotal + "個あります");
		}else{
			report.report(Reportable.WARNING,"全角スペースを削除した注記が" + atotal + "個あります");
		}
	}
}
/**
 * 要確認
 * 小数点以下一桁にする処理を加える。
 */
private void process8173Decimal(CheckInfo checkInfo1,CheckInfo checkInfo2,GeoStateEdit currentEdit){

	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;

		int atotal1 = 0;
		int atotal2 = 0;
		for(int j=0;j<dmObjectSize;j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				int classCode = annotation.getClassCode();
				// Only annotations with class code 8173 are handled. All others are skipped
				// without an entry.
				if (classCode != 8173){
					continue;
				}
				
				String annotationText = annotation.getAnnotation();
				
				// 半角のみ処理
				if (annotation.getAnnotationKindInt() != 2){
					// Entries for text that is not half-width or not numeric are added to
					// checkInfo1 with the annotation and coordinate attached even when hide is
					// true; only the text is masked.
					Point3d coord1 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
					boolean hide = AppOpt.hide(atotal1++);
					checkInfo1.addInfo(atotal1,fileName + " 分類コード8173で注記区分が漢字 [" + (hide ? "####" : annotationText) + "] " + Fmt.getCoord(coord1,hide), annotation, coord1);
					continue;
				}
				
				if (!StringUtil.isNumber(annotationText)){
					Point3d coord1 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
					boolean hide = AppOpt.hide(atotal1++);
					checkInfo1.addInfo(atotal1,fileName + " 分類コード8173で数値ではない [" + (hide ? "####" : annotationText) + "] " + Fmt.getCoord(coord1,hide), annotation, coord1);
					continue;
				}
				
				// Text with zero or one decimal place is left as it is. Text with two or more
				// places is rewritten with one place through Fmt.fmt. For example, 123.45 has two
				// places and is rewritten, while 123.4 and 123 are not.
				int decimalPlace = StringUtil.getDecimalPlace(annotationText);
				// 小数点が２桁以上あるもの
				if (decimalPlace <= 1){
					continue;
				}
				
				double value = StringUtil.parseDouble(annotationText);
				String annotationText2 = Fmt.fmt(value,1);// 小数点以下１桁
				
				annotation.storeState(currentEdit.getPreState());
				annotation.changeAnnotation(annotationText2);
				
				// change
				Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());

				boolean hide = AppOpt.hide(atotal2++);
				checkInfo2.addInfo(atotal2,fileName + " : 小数点以下一桁にした注記(8173) [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : annotation.getAnnotation()) + "] " + Fmt.getCoord(coord2,hide),(hide ? null : annotation),(hide ? null : coord2));
			}
		}
		// atotal counts changed annotations only. The checkInfo1 entries are not included in the
		// reported total.
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"小数点以下一桁にした注記(8173)はありません");
	}else{
		report.report(Reportable.WARNING,"小数点以下一桁にした注記(8173)が" + atotal + "個あります");
	}
}
/**
 * 標高値を変更した注記(8173)
 */
private void process8173Elevation0(CheckInfo checkInfo1,CheckInfo checkInfo2,GeoStateEdit currentEdit){
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int count = 0;
	// Each data set is matched against its own points only, so a point in one file is never paired
	// with an annotation in another. The returned change counts are added up.
	for(int j=0;j<dmMediatorSize;j++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(j);
		DMData dmData = dmMediator.getDmData();
		
		count += process8173Elevation1(dmData,checkInfo1,checkInfo2,currentEdit);
	}
	
	LandReport report = appMediator.getLandReport();
	if (count == 0){
		report.report(Reportable.GOODNEWS,"標高値を変更した注記(8173)はありません");
	}else{
		report.report(Reportable.WARNING,"標高値を変更した注記(8173)が" + count + "個あります");
	}
}
/**
 * 標高値を変更した注記(8173)
 * 図化機測定による標高点(7312)・ランダムポイント(7511)から近接点を検索する。
 * 注記の矩形から２次元距離NEAR_DIST以内にその点がある場合、採用する。
 * 点のZ値と注記の値が異なるものを変更し、データを更新する。
 *
 * @param dmData この下のものが変更されるので、注意。
 * @return 変更した注記の数
 */
private int process8173Elevation1(DMData dmData,CheckInfo checkInfo1,CheckInfo checkInfo2,GeoStateEdit currentEdit){

	LandReport report = appMediator.getLandReport();
	String fileName = dmData.getFileName();
	Object[] elementArray = dmData.getElementArray();

	// 対象となる点の選択
	Rect2d boundRect = (Rect2d)dmData.getSheetRect().clone();
	// 点の格子を生成する
	PointChecker pointChecker = new PointChecker(boundRect, 100, 30);
	// Only 3D points with class code 7312 or 7511 go into the grid. 2D points with those codes are
	// logged through Chk.wrt and ignored. The grid is bounded by a clone of the sheet rectangle.
	for (int i = 0; i < elementArray.length; i++){
		if (!(elementArray[i] instanceof DMPoint)){
			continue;
		}
		DMPoint point = (DMPoint)elementArray[i];
		switch(point.getClassCode()){
		case 7312://7312
		case 7511://7511
			
			if (!point.is3D()){
				Chk.wrt("DMAnnotation::process8173Elevation1 not 3D 7312 or 7511");
				continue;
			}
			
			double point_x = point.getCoordX();
			double point_y = point.getCoordY();
			double point_z = point.getCoordZ();
			pointChecker.addPoint(point_x, point_y, point_z, point, true);
			break;
		default:
			break;
		}
	}
	
	// Without any such point, no annotation in this file can be checked. A warning is reported and
	// 0 is returned as the change count.
	if (pointChecker.getPointCount() == 0){
		report.report(Reportable.WARNING,fileName + "には図化機測定による標高点およびランダムポイントがありません");
		return 0;
	}

	// 分類コード8173の注記を処理する
	int atotal1 = 0;
	int atotal2 = 0;
	for(int j=0;j<elementArray.length;j++){
		if (!(elementArray[j] instanceof DMAnnotation)){
			continue;
		}
		DMAnnotation annotation = (DMAnnotation)elementArray[j];
		if (annotation.getClassCode() != 8173){
			continue;
		}
		
		String annotationText = annotation.getAnnotation();
		
		// 半角のみ処理
		if (annotation.getAnnotationKindInt() != 2){
			Point3d coord1 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
			boolean hide = AppOpt.hide(atotal1++);
			checkInfo1.addInfo(atotal1,fileName + " 分類コード8173で注記区分が漢字 [" + (hide ? "####" : annotationText) + "] " + Fmt.getCoord(coord1,hide), annotation, coord1);
			continue;
		}
		
		// 数値のみ処理
		if (!StringUtil.isNumber(annotationText)){
			Point3d coord1 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
			boolean hide = AppOpt.hide(atotal1++);
			checkInfo1.addInfo(atotal1,fileName + " 分類コード8173で数値ではない [" + (hide ? "####" : annotationText) + "] " + Fmt.getCoord(coord1,hide), annotation, coord1);
			continue;
		}
		
		// 小数点以下があるもののみ処理
		int decimalPlace = StringUtil.getDecimalPlace(annotationText);
		// Text with no decimal part is skipped without any entry.
		if (decimalPlace > 0){
			
			// 点の格子から、近接点を取得する
			// 点がない場合nullが帰ってくる
			double width = annotation.getDiagonalLength();
			// The search radius is the annotation's diagonal plus NEAR_DIST, so a point near any
			// edge of the text box can be found, not only one near its reference point. For
			// example, a diagonal of 20 m searches 30 m around the coordinate. The candidate is
			// then measured against the region outline and dropped if it lies more than NEAR_DIST,
			// 10 m, away.
			Point3s triedPoint = pointChecker.searchNearPoint2D(annotation.getCoordX(),annotation.getCoordY(),width + NEAR_DIST,null);
			if (triedPoint != null){
				Polyline3d polyline = annotation.getRegionPolyline();
				int nn = polyline.size();
				double[] xx = polyline.getX();
				double[] yy = polyline.getY();
				// triedPointが矩形の境界線からどれだけ乖離しているか
				boolean rtn = Geom2d.getNearestPoint(triedPoint.x,triedPoint.y,nn,xx,yy);
				if (!rtn){
					Chk.wrt("DMAnnotation::process8173Elevation1 no near");
					continue;
				}
				double dsq = Geom2d.distance2;
				double d = Math.sqrt(dsq);
				if (d > NEAR_DIST){
					triedPoint = null;
				}
			}
			
			if (triedPoint == null){
				
				Point3d coord1 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
				
				boolean hide = AppOpt.hide(atotal1++);
				checkInfo1.addInfo(atotal1,fileName + " 近くに図化機測定による標高点(7312)またランダムポイント(7511)がない [" + (hide ? "####" : annotationText) + "] " + Fmt.getCoord(coord1,hide), annotation, coord1);
				
			}else{
				
				DMPoint dmPoint = (DMPoint)triedPoint.getSource();
				double elevation = dmPoint.getCoordZ();
				
				// A Z value of -999 or lower is not used as an elevation. Instead the annotation
				// is listed with a line from the point to the annotation.
				if (elevation <= -999){
					Point3d coord1 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
					
					Polyline3d line = new Polyline3d(2);
					line.add(triedPoint.x,triedPoint.y,triedPoint.z);
					line.add(coord1.x,coord1.y,coord1.z);
					
					boolean hide = AppOpt.hide(atotal1++);
					checkInfo1.addInfo(atotal1,fileName + " 近くの点" + dmPoint.getClassCode() + "のZ値が" + elevation + " [" + (hide ? "####" : annotationText) + "] " + Fmt.getCoord(coord1,hide), annotation, coord1, (hide ? null : line));
					continue;
				}
				
				// The point's Z, formatted with one decimal, is compared as text with the
				// annotation. If the formatted Z is 123.4 and the text is 123.5, the text becomes
				// 123.4. Equal text leaves the annotation untouched. The two-point line from point
				// to annotation is attached to the entry.
				String annotationText2 = Fmt.fmt(elevation,1);// 小数点以下１桁
				
				if (annotationText2.compareTo(annotationText) != 0){
					annotation.storeState(currentEdit.getPreState());
					annotation.changeAnnotation(annotationText2);
					
					Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
					
					Polyline3d line = new Polyline3d(2);
					line.add(triedPoint.x,triedPoint.y,triedPoint.z);
					line.add(coord2.x,coord2.y,coord2.z);
	
					boolean hide = AppOpt.hide(atotal2++);
					checkInfo2.addInfo(atotal2,fileName + " : 値を変更した注記(8173) [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : annotation.getAnnotation()) + "] 点のZ値=" + elevation + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2),(hide ? null : line));
				}
			}
		}
	}
	// The return value counts changed annotations only. Entries in checkInfo1 are not included.
	return atotal2;
}
/**
 * 要確認
 * 半角と全角が混在
 */
private void processMixHalfFull0(CheckInfo checkInfo1){

	LandReport report = appMediator.getLandReport();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	int count = 0;
	for (int j = 0; j < dmMediatorSize; j++){
		DMMediator druidMediatorCheck = (DMMediator)dmMediatorListForCheck.get(j);
		DMData druidDataCheck = druidMediatorCheck.getDmData();
		String fileName = druidDataCheck.getFileName();
		
		Object[] dataList = druidDataCheck.getElementArray();
		int listSize = dataList.length;
		int count2 = 0;
		for(int i=0;i<listSize;i++){
			if (!(dataList[i] instanceof DMAnnotation)){
				continue;
			}
			DMAnnotation annotation = (DMAnnotation)dataList[i];
			String annotationText = annotation.getAnnotation();
			// Null or empty text cannot mix widths and is skipped.
			if (annotationText == null || annotationText.length() == 0){
				continue;
			}
			if (!processMixHalfFull1(annotationText)){
				continue;
			}
			
			boolean hide = AppOpt.hide(count2++);
			Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());

			// The annotation text itself is shown in the entry even when hide masks the other
			// details.
			checkInfo1.addInfo(count2, fileName + " : 半角と全角が混在 [" + annotationText + "] " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2));
			 
			
			// count2 numbers entries within each file, while count is the total over all files
			// used in the report line.
			count++;
		}
	}
	
	if (count == 0){
		report.report(Reportable.GOODNEWS,"半角と全角が混在した注記はありません");
	}else{
		report.report(Reportable.WARNING,"半角と全角が混在した注記が" + count + "個あります");
	}
}
/**
 * 要確認
 * 半角と全角が混在
 */
private boolean processMixHalfFull1(String annotationText){
	if (annotationText == null){
		return false;
	}
	int total = annotationText.length();
	boolean half = false;
	boolean full = false;
	for (int k = 0; k < total; k++){
		char ch = annotationText.charAt(k);
		// A character from space (0x20) to tilde (0x7e) counts as half width, and any other
		// character counts as full width, including control characters. For example, A棟 sets both
		// flags and returns true. ABC, 東京 and an empty string all return false.
		if (ch >= ' ' && ch <= 0x7e){
			half = true;
		}else{
			full = true;
		}
	}
	if (half && full){
		return true;
	}
	return false;
}
/**
 * 要確認
 * ２文字以上の注記は文字数単位で分解する
 */
private void processSeparateFull(CheckInfo checkInfo1,CheckInfo checkInfo2,GeoStateEdit currentEdit){

	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	// One list of character positions is passed to getCharCoordinate for each annotation, and it
	// is read by character index.
	ArrayList<Point2d> charCoordList = new ArrayList<Point2d>(100);
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		DMScene dmScene = dmMediator.getDmScene();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		ArrayList<DMAnnotation> anots = new ArrayList<DMAnnotation>(1000);
		
		int atotal2 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				
				// kind == 1のみチェックする
				if (annotation.getAnnotationKindInt() != 1){// 1:全角 2:半角
					continue;
				}
				String annotationText = annotation.getAnnotation();
				// Null, empty and single-character texts stay as they are. Only kind 1 annotations
				// reach this point.
				if (annotationText == null || annotationText.length() <= 1){
					continue;
				}
				
				int total = annotationText.length();
				annotation.getCharCoordinate(charCoordList);

				for (int k = 0; k < total; k++){// 文字数だけ繰り返し
					String str = annotationText.substring(k,k + 1);
					if (str.charAt(0) == '　'){//全角スペース
						continue;
					}
					Point2d charCoord = charCoordList.get(k);
					// 文字ごとにコピーする
					DMAnnotation addedAnnot = (DMAnnotation)annotation.clone();
					addedAnnot.changeAnnotation(str);
					{// 座標設定
						double x = charCoord.x;
						double y = charCoord.y;
						addedAnnot.setXYZ(x, y, addedAnnot.getCoordZ(), true, offset);
					}
					// The copy is marked deleted while its state is stored, so the pre-edit state
					// recorded for this new element is a deleted one. It is then made live again
					// before it is added.
					addedAnnot.setDeleted(true);
					addedAnnot.storeState(currentEdit.getPreState());
					addedAnnot.setDeleted(false);
					
					// addElement also receives the original annotation. The copies are collected
					// so that they can be added to the scene in one call after the loop.
					dmData.addElement(addedAnnot,annotation);
					anots.add(addedAnnot);
					
					// 座標などをレポート
					Point3d coord = new Point3d(addedAnnot.getCoordX(),addedAnnot.getCoordY(),addedAnnot.getCoordZ());
					
					boolean hide = AppOpt.hide(atotal2++);
					checkInfo2.addInfo(atotal2,fileName + " : １文字に分解した注記 [" + (hide ? "####" : str) + "] " + Fmt.getCoord(coord,hide), (hide ? null :addedAnnot),(hide ? null : coord));
				}

				// 分解した注記は削除する
				annotation.storeState(currentEdit.getPreState());
				// The original is stored and marked deleted only after all its copies have been
				// added, so undo can bring it back.
				annotation.setDeleted(true);
			}
		}

		// The scene is updated only when this file produced at least one copy.
		if (anots.size() > 0){
			dmScene.addAnnotation(anots, 18,null,offset);
		}
		
		// The total counts the single-character annotations created, not the originals that were
		// split. For example, 東京都 adds 3.
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"１文字に分割した注記はありません");
	}else{
		report.report(Reportable.WARNING,"１文字に分割した注記が" + atotal + "個あります");
	}
	return;
}
/**
 * 横書きの角度が範囲外
 * 縦書きの角度が範囲外
 */
static void processAngle(boolean isYoko,boolean isSet0300_8101_8108,boolean isSet0100And0200,CheckInfo checkInfo1,AppMediator appMediator){

	LandReport report = appMediator.getLandReport();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;
		
		int atotal2 = 0;
		for (int j = 0; j < dmObjectSize; j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
				
				String annotationText = annotation.getAnnotation();
				if (annotationText == null || annotationText.length() == 0){
					continue;
				}
				
				// Vertical and horizontal text are told apart by isTategaki. Each call checks only
				// one of the two.
				int direction = annotation.getDirectionDegree();
				if (isYoko){
					if (annotation.isTategaki()){
						continue;
					}
					// その分類コードなら角度の範囲が変わる
					int classCode = annotation.getClassCode();
					// With isSet0300_8101_8108, class codes 7101 to 7108 may have any angle from
					// -180 to 180. With isSet0100And0200, codes 2501, 2503, 2504 and 2507 may have
					// any angle from -180 to 180. All other horizontal text must lie from -45 to
					// 45, ends included. For example, 50 degrees is flagged unless one of these
					// exceptions applies.
					if ((isSet0300_8101_8108 && (7101 <= classCode && classCode <= 7108))// 7101～7108  
					 || (isSet0100And0200 && (classCode == 2501 || classCode == 2503 || classCode == 2504 || classCode == 2507))){// 2501 2503 2504 2507
						if (direction < -180 || 180 < direction){
							boolean hide = AppOpt.hide(atotal2++);
							Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
							checkInfo1.addInfo(atotal2,fileName + " : 横書きの角度が範囲(-180°,180°)外 " + direction + "° [" + annotationText + "] " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2));
							atotal++;
						}
						continue;
					}
					
					if (direction < -45 || 45 < direction){
						boolean hide = AppOpt.hide(atotal2++);
						Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
						checkInfo1.addInfo(atotal2,fileName + " : 横書きの角度が範囲(-45°,45°)外 " + direction + "° [" + annotationText + "] " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2));
						atotal++;
					}
				}else{
					if (!annotation.isTategaki()){
						continue;
					}
					// Vertical text must lie from -135 to -45 degrees, ends included. For example,
					// -90 passes and -30 is flagged.
					if (direction < -135 || -45 < direction){
						boolean hide = AppOpt.hide(atotal2++);
						Point3d coord2 = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
						checkInfo1.addInfo(atotal2,fileName + " : 縦書きの角度が範囲(-135°,-45°)外 " + direction + "° [" + annotationText + "] " + (hide ? "####" : DMInfo.getMessage(annotation,false)) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annotation),(hide ? null : coord2));
						atotal++;
					}
				}
			}
		}
	}
	
	// atotal counts every flagged annotation across all files, while atotal2 numbers them within
	// each file.
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,(isYoko ? "横" : "縦") + "書で角度が範囲外の注記はありません");
	}else{
		report.report(Reportable.WARNING,(isYoko ? "横" : "縦") + "書で角度が範囲外の注記が" + atotal + "個あります");
	}
}
/**
 * 全角半角を適用
 */
static void processFullHalf(boolean isApply,DMIndexRec constr,CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit currentEdit,AppMediator appMediator){ 

	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for(int i=0;i<dmMediatorSize;i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);

		DMData dmData = dmMediator.getDmData();
		DMScene dmScene = dmMediator.getDmScene();
		String fileName = dmData.getFileName();

		Object[] dmObjectArray = dmData.getElementArray();

		int atotal2 = 0;
		for (int j = 0; j < dmObjectArray.length; j++){
			if (!(dmObjectArray[j] instanceof DMAnnotation)){
				continue;
			}

			DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];

			String annotationText = annotation.getAnnotation();
			if (annotationText == null || annotationText.length() == 0){
				continue;
			}

			int classCode = annotation.getClassCode();
			
			// 自前の構造から
			int classCode2 = DMIndexRec.getStandardCode(classCode,constr,report);
			
			// The required width is looked up by the standard class code from getStandardCode,
			// which can differ from the annotation's own code; the message shows both when they
			// differ. A result other than 1 or 2 leaves the annotation alone.
			int halfFull = DMAnnotationTable3.getHalfFull(classCode2);
			switch(halfFull){
			case 1:// 1:半角  2:全角
				
				// Text that is already all printable ASCII fits width 1. Text that getHalfString
				// leaves unchanged cannot be converted. Both are skipped.
				if (StringUtil.isPrintableAscii(annotationText,true)){
					break;
				}
				String halfText = StringUtil.getHalfString(annotationText);
				if (annotationText.compareTo(halfText) == 0){
					break;
				}
				// 半角に変更する
				{
					Point3d coord = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
					
					boolean hide = AppOpt.hide(atotal2++);
					// With isApply, both the text and its kind are changed and the annotation is
					// recorded in checkInfo2. Without it, the annotation is only listed in
					// checkInfo1 with the proposed text.
					if (isApply){
						annotation.storeState(currentEdit.getPreState());
						annotation.changeAnnotation(halfText);
						annotation.setAnnotationKind(2);// 半角

						checkInfo2.addInfo(atotal2, fileName + " : 半角に変更 分類コード=" + classCode + (classCode == classCode2 ? "" : " 標準の分類コード=" + classCode2) + " [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : halfText) + "] " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));

					}else{
						checkInfo1.addInfo(atotal2, fileName + " : 半角になるべき注記 分類コード=" + classCode + (classCode == classCode2 ? "" : " 標準の分類コード=" + classCode2) + " [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : halfText) + "] " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));

					}
				}
				break;
				
			case 2:
				// For width 2 the only test is whether getFullString changes the text.
				String fullText = StringUtil.getFullString(annotationText,false);
				if (annotationText.compareTo(fullText) == 0){
					break;
				}
				// 全角に変更する
				{
					Point3d coord = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());

					boolean hide = AppOpt.hide(atotal2++);
					if (isApply){
						annotation.storeState(currentEdit.getPreState());
						annotation.changeAnnotation(fullText);
						annotation.setAnnotationKind(1);// 全角

						checkInfo2.addInfo(atotal2, fileName + " : 全角に変更 分類コード=" + classCode + (classCode == classCode2 ? "" : " 標準の分類コード=" + classCode2) + " [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : fullText) + "] " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));					

					}else{
						checkInfo1.addInfo(atotal2, fileName + " : 全角になるべき注記 分類コード=" + classCode + (classCode == classCode2 ? "" : " 標準の分類コード=" + classCode2) + " [" + (hide ? "####" : annotationText) + "]⇒[" + (hide ? "####" : fullText) + "] " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));
					}
				}
				break;
			}
		}
		atotal += atotal2;
	}
	
	// Without isApply, the count is reported as plain information rather than as a warning.
	if (isApply){
		if (atotal == 0){
			report.report(Reportable.GOODNEWS,"全角半角を変更した注記はありません");
		}else{
			report.report(Reportable.WARNING,"全角半角を変更した注記が" + atotal + "個あります");
		}
	}else{
		report.report(Reportable.GOODNEWS,"全角・半角が異なる注記の数=" + atotal);
	}
}
/**
 * 要確認
 * 要素レコードの文字数を実際の文字数に変更する
 */
private void processStringLength(DMIndexRec constr, CheckInfo checkInfo1,CheckInfo checkInfo2,GeoStateEdit currentEdit){
	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for (int i = 0; i < dmMediatorSize; i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		DMScene dmScene = dmMediator.getDmScene();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();

		int atotal2 = 0;
		for (int j = 0; j < dmObjectArray.length; j++){
			if (!(dmObjectArray[j] instanceof DMAnnotation)){
				continue;
			}
			DMAnnotation annotation = (DMAnnotation)dmObjectArray[j];
			String annotationText = annotation.getAnnotation();
			if (annotationText == null || annotationText.length() == 0){
				continue;
			}
			// The text length in Java chars is compared with the data count stored in the element
			// record. For example, text 東京都 has length 3, so a stored count of 6 is set to 3.
			// Equal values are skipped.
			int len = annotationText.length();
			int count = annotation.getDataCount();
			if (len == count){
				continue;
			}
			
			annotation.storeState(currentEdit.getPreState());// レコード数変更
			annotation.setDataCount(len);
			
			int classCode = annotation.getClassCode();
			// 自前の構造から
			int classCode2 = DMIndexRec.getStandardCode(classCode,constr,report);

			Point3d coord = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());

			boolean hide = AppOpt.hide(atotal2++);
			checkInfo2.addInfo(atotal2, fileName + " : 要素レコードのデータ数を" + count + "から" + len + "に変更 注記文字列=[" + annotationText + "] 分類コード=" + classCode + (classCode == classCode2 ? "" : " 標準の分類コード=" + classCode2) + "] " + Fmt.getCoord(coord,hide), (hide ? null :annotation),(hide ? null : coord));
		}
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"要素レコードのデータ数を実際の文字数に変更した注記はありません");
	}else{
		report.report(Reportable.WARNING,"要素レコードのデータ数を実際の文字数に変更した注記の数=" + atotal);
	}
}
/**
 * 要確認
 * 同じ座標の注記が重複
 */
private void processDuplicate(DMIndexRec constr, CheckInfo checkInfo1,CheckInfo checkInfo2,GeoStateEdit currentEdit){

	LandReport report = appMediator.getLandReport();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	int pointSize = 0;
	// First pass: the sheet rectangles of all data sets are merged to bound one grid, and their
	// total vertex count is used to size it.
	Rect2d bound = new Rect2d();
	for(int i=0;i<dmMediatorSize;i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		bound.expand(dmData.getSheetRect());
		pointSize += dmData.getVertexCount(false);
	}
	// 点の二次元格子を生成する。１タイルにPOINT_PER_TILE個の点が入るように
	PointChecker pointChecker = new PointChecker(bound, pointSize, POINT_PER_TILE);
	// Second pass: every annotation of every data set goes into the same grid, so duplicates are
	// found across files as well as within one.
	for(int i=0;i<dmMediatorSize;i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		Object[] annotArray = dmData.getAnnotationArray();
		if (annotArray == null){
			continue;
		}
		for(int j=0;j<annotArray.length;j++){
			DMAnnotation annotation = (DMAnnotation)annotArray[j];
			pointChecker.addPoint(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ(),annotation,true);
		}
	}
	
	// 各注記の近接点を調べる
	HashSet tried = new HashSet();
	
	// nearList is reused for each query. The size returned by listNearPoint2D is the number of
	// entries read back from it.
	ArrayList nearList = new ArrayList(10);
	
	int atotal = 0;
	// The tolerance from Geom2d.getMapTolerance049 decides when two annotation coordinates count
	// as the same.
	double tolerance = Geom2d.getMapTolerance049();
	for(int i=0;i<dmMediatorSize;i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] annotArray = dmData.getAnnotationArray();
		if (annotArray == null){
			continue;
		}
		
		for(int j=0;j<annotArray.length;j++){
			DMAnnotation annotation = (DMAnnotation)annotArray[j];
			// Annotations already reported as part of a group are skipped, so each group is
			// reported once. For example, when A and B share a coordinate, A's query finds both,
			// both go into tried, and B is never queried.
			if (tried.contains(annotation)){
				continue;
			}
			
			int size = pointChecker.listNearPoint2D(annotation.getCoordX(),annotation.getCoordY(),tolerance,nearList);
			// A result of 1 is the annotation itself, so it has no duplicate. A larger group gets
			// one number shared by all its members, and every member's entry uses the querying
			// annotation's coordinate.
			if (size == 1){
				continue;
			}else if (size != 0){
				Point3d coordp = new Point3d(annotation.getCoordX(),annotation.getCoordY(),annotation.getCoordZ());
				boolean hide = AppOpt.hide(atotal++);
				for (int k = 0; k < size; k++){
					
					Point3s point34 = (Point3s)nearList.get(k);
					DMAnnotation nearAnnotation = (DMAnnotation)point34.getSource();
					tried.add(nearAnnotation);
					
					{// レポートします
						checkInfo1.addInfo(atotal,nearAnnotation.getFileName() + " : 注記座標の重複 注記文字列=[" + nearAnnotation.getAnnotation() + "] 分類コード=" + nearAnnotation.getClassCode() + " " + Fmt.getCoord(coordp,hide), (hide ? null :nearAnnotation),(hide ? null : coordp));
					}
				}
				continue;
			}
			
			// A query that does not even find the annotation itself is logged.
			ErrorLog.println("DMAnnotaionCheckAction::processDuplicate zero size");
		}
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"同じ座標の注記はありません");
	}else{
		report.report(Reportable.WARNING,"同じ座標の注記の組数=" + atotal);
	}
}
/**
 * 要確認
 * 注記区分を注記文字列に合わせて変更
 */
private void changeFullHalf(CheckInfo checkInfo1,CheckInfo checkInfo2,GeoStateEdit currentEdit){

	LandReport report = appMediator.getLandReport();
	Vector3d offset = appMediator.getOffsetVector();
	ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
	if(dmMediatorListForCheck==null){
		return;
	}
	int dmMediatorSize = dmMediatorListForCheck.size();
	
	int atotal = 0;
	for(int i=0;i<dmMediatorSize;i++){
		DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
		DMData dmData = dmMediator.getDmData();
		String fileName = dmData.getFileName();
		Object[] dmObjectArray = dmData.getElementArray();
		int dmObjectSize = dmObjectArray.length;

		int atotal2 = 0;
		for(int j=0;j<dmObjectSize;j++){
			if (dmObjectArray[j] instanceof DMAnnotation){
				DMAnnotation annoation = (DMAnnotation)dmObjectArray[j];
				
				String annotationText = annoation.getAnnotation();
				if (annotationText == null || annotationText.length() == 0){
					continue;
				}
				
				int kind1 = annoation.getAnnotationKindInt();
				// The kind that fits the text is 2 when the text is all printable ASCII and 1
				// otherwise. For example, ABC stored as kind 1 becomes kind 2, and 東京 stored as
				// kind 2 becomes kind 1. Only the kind changes; the text stays as it is.
				int kind2 = (StringUtil.isPrintableAscii(annotationText,true) ? 2 : 1);
				if (kind1 == kind2){
					continue;
				}
				
				annoation.storeState(currentEdit.getPreState());
				annoation.setAnnotationKind(kind2);// 半角/全角
				
				boolean hide = AppOpt.hide(atotal2++);
				Point3d coord2 = new Point3d(annoation.getCoordX(),annoation.getCoordY(),annoation.getCoordZ());
				checkInfo2.addInfo(atotal2,fileName + " : 注記区分を注記文字列に合わせる 注記区分(" + kind1 + "->" + kind2 + ") " + (hide ? "####" : DMInfo.getMessage(annoation,false)) + " " + (hide ? "####" : annoation.getAnnotation()) + " " + Fmt.getCoord(coord2,hide), (hide ? null :annoation),(hide ? null : coord2));
			}
		}
		atotal += atotal2;
	}
	
	if (atotal == 0){
		report.report(Reportable.GOODNEWS,"注記区分を注記文字列に合わせて変更した注記はありません");
	}else{
		report.report(Reportable.WARNING,"注記区分を注記文字列に合わせて変更した注記が" + atotal + "個あります");
	}
}
}
