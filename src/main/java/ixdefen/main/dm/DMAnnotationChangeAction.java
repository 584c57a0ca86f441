/*
 * Changes DM annotation text in bulk, either converting it between full-width and half-width
 * characters or resetting its text height and character spacing from a CSV settings file.
 * processDialog counts annotations per class code across the open DM data, shows a reusable dialog
 * for choosing class codes and operations, and reports whether the user confirmed; process00 then
 * runs the chosen operations through process01. Each change stores the annotation's prior state
 * into the GeoStateEdit before modifying it and is logged to changeInfo, while conversions that
 * cannot be completed go to errorInfo. The inherited counters consecutiveChecked and
 * consecutiveConfirm number those entries and are reset at the start of each operation.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * ＤＭ注記の全角・半角などの変更
*	[編集方法]
*	分類コードの一覧が表示されるので、変更対象を選択する
*
*	[全角・半角変更]
*	選択したものの注記の文字列を全角にするか半角にする
*
*	[字大・字隔設定]
*	「字大・字隔の設定のファイル」を選択する
*	選択したものの注記の文字列の字大・字隔を変更する
 */
public class DMAnnotationChangeAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME	= "注記変更";	//これがメニュー名になる

    /**
     * Created on the first processDialog call and reused afterwards; process01 and the process
     * helpers read the user's choices from it, so processDialog must have run before process00.
     */
    private DMAnnotationChangeDialog dmAnnotationChangeDialog;

    public DMAnnotationChangeAction(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        this.appMediator = appMediator;
    }

    /**
     * Returns false without processing when no DM data is open or when the dialog is not
     * confirmed, and true only when the user confirms with OK.
     */
    @Override
    public boolean processDialog() {

        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int nMediator = dmMediatorList.size();
        if (nMediator == 0) {
            OkHelpDialog.showDialog(
            "注記変更",												// title,
            "開いているDMデータの注記を変更します",					// message,
            "DMAnnotationChangeDialog",								// helpName,
            appMediator.getLandFrame());
            return false;
        }
        // レポートパネルをポップアップして可視化状態にするメソッドを呼出
        appMediator.popReportPanel();

        // Per-class-code annotation counts indexed directly by class code, so codes must lie
        // between 0 and 9999; the same two arrays are passed to every open data set so the dialog
        // sees codes from all of them.
        int[] drawingCount			= new int[10000];
        int[] calculatedCount		= new int[10000];
        for (int iMediator = 0; iMediator < nMediator; iMediator++) {
            DMMediator dmMediator = (DMMediator)dmMediatorList.get(iMediator);
            dmMediator.getDmData().getClassCodeCountAnnotation(drawingCount, calculatedCount);
        }
        boolean extendDm = appMediator.isExtendDm();								//拡張フォーマットならtrue
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later calls just refresh its contents
        // with the current counts and the extended-format flag.
        if (dmAnnotationChangeDialog == null) {
            dmAnnotationChangeDialog =
            new DMAnnotationChangeDialog(
            MENU_NAME,									// title,
            drawingCount,								// 作図
            calculatedCount,							// 計算
            extendDm,									// 拡張フォーマットならtrue
            landFrame,									// landFrame
            appMediator);								// GeoMediator
            dmAnnotationChangeDialog.initialize(drawingCount, calculatedCount, extendDm);
            dmAnnotationChangeDialog.pack();
            dmAnnotationChangeDialog.setLocationToCenter(landFrame);	// landFrameの中央に移動
        }
        else {
            dmAnnotationChangeDialog.initialize(drawingCount, calculatedCount, extendDm);
        }
        dmAnnotationChangeDialog.setVisible(true);
        if (!dmAnnotationChangeDialog.isOK()) {		// ダイアログ結果を取得して判定
            return false;							// キャンセル処理
        }
        return true;								// OK処理
    }

    /**
     * Always returns true whatever the conversions found; results are reported through the two
     * CheckInfo objects and the report panel.
     */
    @Override
    public boolean process00(CheckInfo interEdge, CheckInfo triPath, Rect3d rect3d, GeoStateEdit stateEdit) {
        process01(interEdge, triPath, rect3d, stateEdit);
        return true;
    }

    /**
     * Builds the class-code selection, then runs full/half conversion before height/spacing when
     * both are chosen.
     */
    public void process01(CheckInfo errorInfo, CheckInfo changeInfo, Rect3d rect3d, GeoStateEdit stateEdit) {

        DMData[] dmDataArray = appMediator.getDmDataArray();

        int[] drawingCount			= new int[10000];
        int[] calculatedCount		= new int[10000];
        for (int iMediator = 0; iMediator < dmDataArray.length; iMediator++) {
            dmDataArray[iMediator].getClassCodeCountAnnotation(						// 分類コード別の注記数をカウント
                    drawingCount, calculatedCount);
        }
        // With the all-target option, only class codes that actually have annotations are
        // selected; for example, if only index 2110 has a nonzero count, only dataSelected[2110]
        // becomes true.
        boolean[] dataSelected = new boolean[10000];			// 処理データの分類コード別の選択状態	true:処理対象
        if (dmAnnotationChangeDialog.isTargetAll()) {			// 全データが対象
            for (int classCode = 0; classCode < dataSelected.length; classCode++) {
                if (drawingCount[classCode] > 0 || calculatedCount[classCode] > 0) {	// 処理データに存在する
                    dataSelected[classCode] = true;
                }
            }
        }
        else {										// データを限定
            dmAnnotationChangeDialog.getSelectedCodes(dataSelected);
        }
        if (dmAnnotationChangeDialog.isProcessFullHalf()) {			// 全角・半角の処理
            process10(dmDataArray, dataSelected, errorInfo, changeInfo, stateEdit);
        }
        if (dmAnnotationChangeDialog.isProcessHeightInterval()) {	// 字大・字隔の処理
            process20(dmDataArray, dataSelected, errorInfo, changeInfo, stateEdit);
        }
    }

    private void process10(DMData[] dmDataArray, boolean[] dataSelected, CheckInfo errorInfo, CheckInfo changeInfo,
            GeoStateEdit stateEdit) {
        // Resetting here restarts numbering in errorInfo and changeInfo at 1 for this operation,
        // and leaves consecutiveConfirm as the number of changed annotations for the report below.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        for (int iMediator = 0; iMediator < dmDataArray.length; iMediator++) {
            process11(dataSelected, dmDataArray[iMediator], errorInfo, changeInfo, stateEdit);
        }
        landReport.report(Reportable.REPORT,
            "全角・半角を変更した注記の数=" + consecutiveConfirm);
    }

    private void process11(boolean[] dataSelected, DMData dmData, CheckInfo errorInfo, CheckInfo changeInfo,
            GeoStateEdit stateEdit) {
        DMAnnotation[] dmAnnotationArray = dmData.getDmAnnotationArray();
        // Data without annotations is skipped.
        if (dmAnnotationArray == null) return;

        // The conversion direction is decided once per data set; each annotation's class code
        // indexes dataSelected directly.
        if (dmAnnotationChangeDialog.isStringHalfFull()) {		// 半角を全角
            for (int iAnnotation = 0; iAnnotation < dmAnnotationArray.length; iAnnotation++) {
                if (dataSelected[dmAnnotationArray[iAnnotation].getClassCode()]) {	// 処理対象の分類
                    process12(true, dmAnnotationArray[iAnnotation], errorInfo, changeInfo, stateEdit);
                }
            }
        }
        else {													// 全角を半角
            for (int iAnnotation = 0; iAnnotation < dmAnnotationArray.length; iAnnotation++) {
                if (dataSelected[dmAnnotationArray[iAnnotation].getClassCode()]) {	// 処理対象の分類
                    process12(false, dmAnnotationArray[iAnnotation], errorInfo, changeInfo, stateEdit);
                }
            }
        }
    }

    private void process12(boolean fullHalf, DMAnnotation dmAnnotation, CheckInfo errorInfo, CheckInfo changeInfo,
            GeoStateEdit stateEdit) {

        String stringPre = dmAnnotation.getAnnotation();			// 現在の文字列
        if (stringPre == null || stringPre.length() == 0) {			// 存在しないことはないが一応チェック
            return;
        }
        String stringNew = null;
        if (fullHalf) {												// 半角を全角
            // Half to full first widens the string with getFullString and then passes the result
            // through getFullKatakana.
            stringNew = StringUtil.getFullKatakana(StringUtil.getFullString(stringPre, false));
        }
        else {														// 全角を半角
            stringNew = StringUtil.getHalfString(stringPre);
        }
        // An empty conversion result is logged and the annotation is left untouched.
        if (stringNew == null || stringNew.length() == 0) {
            ErrorLog.println("DMAnntationChange::process12 null stringNew");
            return;
        }
        // Strings already in the target form are skipped without being counted or reported.
        if (stringPre.compareTo(stringNew) == 0) {
            return;												// 変化なし
        }
        // If any character stays in the source width, the annotation is not changed; it is listed
        // in errorInfo with the before and after text instead.
        if (fullHalf) {											// 半角を全角
            if (!StringUtil.isFullString(stringNew)) {			// 半角が残っている
                // The post-increment means the first error entry is numbered 1.
                AppOpt.hide(consecutiveChecked++);
                errorInfo.addInfo(consecutiveChecked,
                    dmAnnotation.getFileName() + " すべて全角に変更できません [" + stringPre + "]->[" + stringNew + "]" + DMInfo.getMessage(dmAnnotation, false),
                    dmAnnotation, dmAnnotation.getReferPoint());
                return;
            }
        }
        else {													// 全角を半角
            if (!StringUtil.isPrintableAscii(stringNew, true)) {	// 全角が残っている
                AppOpt.hide(consecutiveChecked++);
                errorInfo.addInfo(consecutiveChecked,
                    dmAnnotation.getFileName() + " すべて半角に変更できません [" + stringPre + "]->[" + stringNew + "]" + DMInfo.getMessage(dmAnnotation, false),
                    dmAnnotation, dmAnnotation.getReferPoint());
                return;
            }
        }
        // The state before the change is stored into the edit first; changeAnnotation then
        // replaces only the text, and the annotation kind is set to 1 for full-width or 2 for
        // half-width.
        dmAnnotation.storeState(stateEdit.getPreState());
        dmAnnotation.changeAnnotation(stringNew);				// 座標を変更せずに注記の文字列だけを変更
        dmAnnotation.setAnnotationKind(fullHalf ? 1 : 2);
        consecutiveConfirm++;
        changeInfo.addInfo(consecutiveConfirm,
            dmAnnotation.getFileName() + " " + (fullHalf ? "半角を全角に変更" : "全角を半角に変更") + " [" + stringPre + "]->[" + stringNew + "]" + DMInfo.getMessage(dmAnnotation, false),
            dmAnnotation, dmAnnotation.getReferPoint());
    }


    /*
    字大・字隔は字大・字隔の設定のファイルに出ている分類だけを処理する
    字大より字隔は後の処理にする
     */
    private void process20(DMData[] dmDataArray, boolean[] dataSelected, CheckInfo errorInfo, CheckInfo changeInfo,
            GeoStateEdit stateEdit) {
        // Each failure below (no path, missing file, unreadable CSV, no valid rows) stops the
        // height/spacing step with a warning and changes nothing.
        String heightIntervalFilePath = dmAnnotationChangeDialog.getProcessHeightInterval();
        if (heightIntervalFilePath == null || heightIntervalFilePath.length() == 0) {
            landReport.report(Reportable.WARNING,
                "字大・字隔の設定のファイルが指定されていません");
            return;
        }
        File heightIntervalFile = new File(heightIntervalFilePath);
        if (!heightIntervalFile.exists()) {
            landReport.report(Reportable.WARNING,
                "字大・字隔の設定のファイル「" + heightIntervalFile.getAbsolutePath() + "」が指定されていません");
            return;
        }
        CSVData csv = CSVData.readCsvFile(heightIntervalFile, landReport);
        if (csv == null) {
            landReport.report(Reportable.WARNING,
                "字大・字隔の設定のファイル「" + heightIntervalFile.getAbsolutePath() + "」のリードエラー");
            return;
        }
        DataSet[] arraySet = createDataSet(csv);
        if (arraySet == null) {
            return;
        }
        // nChange is summed from process21's return values and is what the final report shows.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        int nChange = 0;
        for (int iMediator = 0; iMediator < dmDataArray.length; iMediator++) {
            nChange += process21(dataSelected, arraySet, dmDataArray[iMediator], errorInfo, changeInfo, stateEdit);
        }
        landReport.report(Reportable.REPORT,
            "字大・字隔を変更した注記の数=" + nChange);
    }

    /**
     * Returns how many annotations of one data set were changed. Each selected annotation uses the
     * first settings row with its class code; later rows with the same code are never used, and
     * annotations whose class code has no row are left as they are.
     */
    private int process21(boolean[] dataSelected, DataSet[] arraySet, DMData dmData, CheckInfo errorInfo,
            CheckInfo changeInfo, GeoStateEdit stateEdit) {
        int nChange = 0;
        DMAnnotation[] dmAnnotationArray = dmData.getDmAnnotationArray();
        if (dmAnnotationArray == null) return 0;
        for (int iAnnotation = 0; iAnnotation < dmAnnotationArray.length; iAnnotation++) {
            int classCode = dmAnnotationArray[iAnnotation].getClassCode();
            if (dataSelected[classCode]) {													// 処理対象の分類
                for (int iSet = 0; iSet < arraySet.length; iSet++) {						// 字大・字隔の設定から同じ分類を検索
                    if (arraySet[iSet].classCode == classCode) {							// 同じ分類
                        if (process22(dmAnnotationArray[iAnnotation], arraySet[iSet], changeInfo, stateEdit)) {
                            nChange++;
                        }
                        break;
                    }
                }
            }
        }
        return nChange;
    }

    private boolean process22(DMAnnotation dmAnnotation, DataSet dataSet, CheckInfo changeInfo, GeoStateEdit stateEdit) {

        String msg = "";
        boolean changed = false;
        // Height and spacing are compared and changed independently; the changed flag makes the
        // pre-change state be stored only once, before the first modification, so a spacing change
        // after a height change does not overwrite the saved state.
        int preHeight = dmAnnotation.getTextHeight();
        if (preHeight != dataSet.textHeight) {						// 字大の変更
            Vector3d moveVector = appMediator.getOffsetVector();
            if (!changed) {
                dmAnnotation.storeState(stateEdit.getPreState());	// 変更前の状態を保管
            }
            // The new height is applied together with the mediator's offset vector.
            dmAnnotation.changeTextHeight(dataSet.textHeight, moveVector);
            msg += " 字大を" + preHeight + "から" + dataSet.textHeight + "に変更";
            changed = true;
        }

        // The spacing entry is chosen by the number of characters in the text; for example, a
        // 5-character annotation uses textSpace[5], while one of 12 characters uses the last entry
        // textSpace[9]. Single-character text gets no spacing change.
        int preSpace = dmAnnotation.getAnnotation().length();		// 文字列の長さ
        if (preSpace >= 2) {										// 文字数が２以上は字隔を設定
            int newSpace = -1;
            if (preSpace < dataSet.textSpace.length) {				// 文字数に対応した字隔が設定されている
                newSpace = dataSet.textSpace[preSpace];
            }
            else {													// 文字数が設定されたもの以上
                newSpace = dataSet.textSpace[dataSet.textSpace.length - 1];
            }
            preSpace = dmAnnotation.getTextSpace();
            if (preSpace != newSpace) {								// 字隔の変更
                appMediator.getOffsetVector();
                if (!changed) {
                    dmAnnotation.storeState(stateEdit.getPreState());	// 変更前の状態を保管
                }
                dmAnnotation.changeTextSpace(newSpace);
                msg += " 字隔を" + preSpace + "から" + newSpace + "に変更";
                changed = true;
            }
        }
        // One changeInfo entry covers both height and spacing changes of an annotation, with msg
        // listing whichever were made.
        if (changed) {
            String annotation = dmAnnotation.getAnnotation();
            consecutiveConfirm++;
            changeInfo.addInfo(consecutiveConfirm,
                dmAnnotation.getFileName() + " " + dmAnnotation.getClassCode() + msg + " " + dataSet.className + " 注記=「" + annotation + "」",
                dmAnnotation, dmAnnotation.getReferPoint());
            return true;
        }
        return false;
    }


    /**
     * Turns the CSV rows into settings, returning null with a warning when no row is usable, and
     * echoes every parsed row to the report.
     */
    private DataSet[] createDataSet(CSVData csv) {
        int iMax = csv.getRowCount();
        ArrayList listSet = new ArrayList(iMax);
        // Row 0 is the header. Rows with fewer than 4 cells, or a first cell shorter than 4
        // characters, are skipped.
        for (int iRow = 1; iRow < iMax; iRow++) {
            String[] cells = csv.getString(iRow);
            if (cells == null || cells.length < 4 || cells[0].length() < 4) {
                continue;
            }
            DataSet dataSet = new DataSet(cells);
            listSet.add(dataSet);
        }
        if (listSet.isEmpty()) {
            landReport.report(Reportable.WARNING,
                csv.getFullName() + "に有効な行がありません");
            return null;
        }
        Object[] arrayObject = listSet.toArray();
        DataSet[] arraySet = new DataSet[arrayObject.length];
        System.arraycopy(arrayObject, 0, arraySet, 0, arrayObject.length);
        String sp;
        landReport.report(Reportable.REPORT,
            "分類コード 字大 字隔...(字大と字隔は0.1mm単位)");
        for (int i = 0; i < arraySet.length; i++) {
            sp = "";
            // Only spacings for two or more characters are listed, since process22 never uses the
            // entries for lengths 0 and 1.
            for (int j = 2; j < arraySet[i].textSpace.length; j++) {
                sp += arraySet[i].textSpace[j] + " ";
            }
            landReport.report(Reportable.REPORT,
                arraySet[i].classCode + "  " + arraySet[i].textHeight + "  " + sp + " " + arraySet[i].className);
        }
        return arraySet;
    }

    /**
     * One settings row: a class code with its name, its text height, and the character spacing to
     * use for each text length from 0 to 9.
     */
    private class DataSet {
        int classCode;				// 分類コード
        String className;			// 分類コードの名称
        int textHeight;				// 字大	0.1mm単位
        int[] textSpace = new int[10];	// 文字数別の字隔	0.1mm単位
        DataSet(String[] cells) {
            // The class code is parsed from the first four characters of the first cell, which is
            // why createDataSet requires that cell to have at least four.
            classCode = StringUtil.parseInt(cells[0].substring(0, 4));
            className = cells[1];
            double wk = StringUtil.parseDouble(cells[2]);
            // Values are in millimetres and are multiplied by ten and truncated; for example, 2.5
            // becomes 25.
            textHeight = (int)(wk * 10.0);				// mm単位の値を10倍した整数
            wk = StringUtil.parseDouble(cells[3]);
            int defaultSpace = (int)(wk * 10.0);			// 0.1mm単位
            // cells[3] gives the spacing for every length, and this stays the value for
            // 2-character text because later cells only set lengths 3 and up.
            for (int i = 0; i < textSpace.length; i++) {				// 文字数に対するデフォルトの字隔
                textSpace[i] = defaultSpace;
            }
            // From here defaultSpace holds the character count a cell applies to: cells[4] sets
            // length 3, cells[5] length 4, and so on up to cells[10] for length 9, each non-empty
            // cell overwriting its length and every longer one. For example, cells[3] to cells[6]
            // of 1.0, 0.8, empty, 0.6 give spacings 10,10,10,8,8,6,6,6,6,6. Cells after cells[10]
            // have no effect.
            defaultSpace = 3;
            for (int i = 4; i < cells.length; i++) {
                if (cells[i] != null && cells[i].length() > 0) {
                    wk = StringUtil.parseDouble(cells[i]);
                    int count = (int)(wk * 10.0);
                    for (int j = defaultSpace; j < textSpace.length; j++) {			// 文字数に対する字隔
                        textSpace[j] = count;
                    }
                }
                defaultSpace++;
            }
        }
    }
}
