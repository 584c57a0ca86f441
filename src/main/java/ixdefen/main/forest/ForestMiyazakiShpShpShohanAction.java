/*
 * Rewrites shapefiles in batch. Every shapefile in the input folder whose DBF has the field
 * "01施面積１" is copied into the output folder under the same file name, with its attribute columns
 * regrouped so each set holds the number of column groups chosen in the dialog. actionPerformed
 * shows the settings dialog, then spawn runs process0 → process1 → process2 (per folder) →
 * process3 (per file) → process4 (per record) on a worker thread, and createShpData builds each
 * output schema before any record is copied. The dialog is shared state that later steps read
 * after confirmation, and the inherited measure fields carry progress and cancellation.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ForestMiyazakiShpShpShohanAction extends MeasurableAction{
    /**
     * Used as the menu label with "..." appended, as the dialog title and as the prefix of every
     * start, end and memory message.
     */
    private static final String MENU_NAME = "施業履歴フィールドを追加";
	private AppMediator appMediator;
	/**
	 * Created on the first invocation and reused afterwards; process2 and createShpData read the
	 * folders and the target group count from it, so it must be confirmed before the worker runs.
	 */
	private ForestMiyazakiShpShpShohanDialog forestMiyazakiShpShpShohanDialog;

	// 作業用、メンバ変数
	private int consecutive;

	public ForestMiyazakiShpShpShohanAction(AppMediator appMediator) {
        super(MENU_NAME+ "...");
        this.appMediator = appMediator;
    }

    /**
     * Resets the progress state, shows the dialog and starts the worker only if the dialog reports
     * isOK; on cancel nothing is processed.
     */
    public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		// レポートパネルをポップ
		appMediator.popReportPanel();

		// 設定ダイアログ表示
		LandFrame frame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it
		// so it keeps its size and position.
		if (forestMiyazakiShpShpShohanDialog == null) {
			forestMiyazakiShpShpShohanDialog = new ForestMiyazakiShpShpShohanDialog(MENU_NAME, appMediator, frame);
			forestMiyazakiShpShpShohanDialog.initialize();
			forestMiyazakiShpShpShohanDialog.pack();
			forestMiyazakiShpShpShohanDialog.setLocationToCenter(frame);
		} else {
			forestMiyazakiShpShpShohanDialog.initialize();
		}
		forestMiyazakiShpShpShohanDialog.show();
		if (forestMiyazakiShpShpShohanDialog.isOK() == false) return;

		// ステータスバーをクリア
		appMediator.messageToStatusbar(null);

		// 別スレッドでの処理
		spawn();
	}

	// 別スレッドでの処理
	private void spawn() {
		// The work runs on a separate thread so the Swing event thread stays free to repaint and
		// to drive the progress monitor.
		Runnable r = new Runnable() {
			public void run() {
				process0();
			}
		};
		new Thread(r).start();
	}


	/**
	 * Shows a wait cursor and a MonitorMulti progress window bound to this action while process1
	 * runs.
	 */
	private void process0() {
		LandFrame frame = appMediator.getLandFrame();
		Cursor cursorBackup = frame.getCursor();
		frame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
        new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

		try{
			process1();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			System.gc();
			LandReport rpt = appMediator.getLandReport();
			rpt.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			rpt.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(
				"メモリ不足で処理を中断しました");
		}finally{
			// Runs even when process1 throws, so the cursor is always restored and
			// measureProcessDone is always set.
			frame.setCursor(cursorBackup);
            measureProcessDone = true;
		}
	}

	/**
	 * Wraps process2 with start and end reporting, timing and memory information; the check list
	 * is published only when the run was not cancelled.
	 */
	private void process1() {
		Performance pfmnc = new Performance();
		LandReport rpt = appMediator.getLandReport();
		rpt.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

        CheckInfo checkedInfo1 = new CheckInfo(1000);

        process2(checkedInfo1);

        if (measureCanceled) {
            rpt.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
    		// Clears the second check list before setting the first, and pops the coordinate list
    		// panel only when the first list has entries.
    		appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkedInfo1, MENU_NAME);
			if(checkedInfo1.size() > 0)
				appMediator.popCoordListPanelChecked1();
        }

    	appMediator.updateDraw();
		appMediator.draw2D();
		pfmnc.report(rpt);
		rpt.report(Reportable.REPORT, MENU_NAME + "終了");
		rpt.report(Reportable.SEPARATOR, pfmnc.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
    }


	/**
	 * Validates the input folder, collects its ".shp" files, validates the output folder, then
	 * converts each file in listing order; each problem is reported as a warning and ends the run
	 * early.
	 */
	private void process2(CheckInfo checkInfo) {
		LandReport rpt = appMediator.getLandReport();
        String folderNameInput = forestMiyazakiShpShpShohanDialog.getFolderInput();
        File dir = new File(folderNameInput);
		if (dir.exists() == false) {
			rpt.report(Reportable.WARNING, "フォルダ" + folderNameInput + "がありません");
			return;
		}
        // listFiles returns null when the path is not a readable directory, so null is handled
        // together with an empty folder.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
			rpt.report(Reportable.WARNING, "フォルダ" + folderNameInput + "にはファイルがありません");
            return;
        }
        ArrayList<File> list = new ArrayList<File>(files.length);
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            String name = f.getName();
            if (StringUtil.isSameExtension(name, ".shp")) {
                list.add(f);
            }
        }
        int listSize = list.size();
        if (listSize == 0) {
			rpt.report(Reportable.WARNING, "フォルダ" + folderNameInput + "にはシェープファイルがありません");
            return;
        }
        // The output folder is checked only after at least one shapefile was found, so an empty
        // input folder is reported even if the output folder is missing too.
        String folderNameOutput = forestMiyazakiShpShpShohanDialog.getFolderOutput();
		File outputDir = new File(folderNameOutput);
		if (outputDir.exists() == false) {
			rpt.report(Reportable.WARNING, "フォルダ" + folderNameOutput + "がありません");
			return;
		}
        for (int i = 0; i < listSize; i++) {
            // 入力ポリゴンファイル取得
			File fp = list.get(i);
			// 入力SHPファイル読込み
            SHPData shpData = SHPReadAction.readShpFile(fp, appMediator);
            // Files that fail to load, or that lack "01施面積１", are skipped without a message and
            // without output.
            if (shpData != null) {
                DBFData dbfData = shpData.getDbfData();
                if (dbfData.hasFieldName("01施面積１")) {
                    process3(shpData, outputDir, checkInfo);
                }
            }

            // Cancellation is checked after each file, so files converted earlier stay written.
            if (measureCanceled) {
                return;
            }
        }

    }

    /**
     * Builds the output schema, copies every live record into it and writes the result; it returns
     * with nothing written when there are no live records, no schema, or the user cancels partway.
     */
    private void process3(SHPData shpDataInput, File outputDir, CheckInfo checkInfo) {
        LandReport rpt = appMediator.getLandReport();

        SHPRecord[] recordArray = shpDataInput.getRecordArrayAlive();
		if (recordArray == null) return;

		// 出力用 SHPData初期設定
        SHPData shpDataOutput = createShpData(new File(outputDir, shpDataInput.getFileName()), shpDataInput);
		if (shpDataOutput == null) {
            return;
		}

        int fieldSize = shpDataInput.getDbfData().getFieldCount();

        consecutive = 0;

        // The file name and record count feed the progress monitor; measureCountCurrent advances
        // once per record in the loop below.
        measureString0 = shpDataInput.getFileName();
        measureCountAll = recordArray.length;
        for (int i = 0; i < recordArray.length; i++) {
			measureCountCurrent = i;

		    SHPRecord shpRecord = recordArray[i];

            process4(shpRecord, fieldSize, shpDataOutput, checkInfo);

            // Returning here skips writeShpPoly, so a cancelled file produces no output file.
            if (measureCanceled) {
                return;
            }
        }

		// 出力用SHPDataの保存
        SHPWriteUtil.writeShpPoly(shpDataOutput.getFullName(), shpDataOutput, 0, -1, false, rpt, false);
		rpt.report(Reportable.REPORT, shpDataOutput.getFullName() + "を保存しました" + " レコード数=" + shpDataOutput.getRecordSize());
    }

    /**
     * Copies one record: each live element is rebuilt as a new SHPPolyline owned by the output
     * record, and then the attributes are copied from the input record.
     */
    private void process4(SHPRecord shpRecordInput, int fieldSize, SHPData shpDataOutput, CheckInfo checkInfo) {
        LandReport rpt = appMediator.getLandReport();

        SHPRecord shpRecordOutput = shpDataOutput.createNewRecord();

	    // レコードから、ジオメトリの取り出し
		SHPElem[] elemArray = shpRecordInput.getShpElemsAlive();
		// Each element is cast to SHPPolyline, so the input must hold only polyline or polygon
		// elements.
		for (int elemNo = 0; elemNo < elemArray.length; elemNo++) {
			// SHPPolyline から Polyline3d を取得
		    Polyline3d polyline = ((SHPPolyline) elemArray[elemNo]).createPolyline3d();

            // 出力ポリゴン生成
            SHPPolyline shpPolyline = new SHPPolyline(polyline, true,  true, shpRecordOutput);

            // 出力SHPデータにポリゴン追加
            shpRecordOutput.addElement(shpPolyline);
		}

		// 出力SHPDataにレコード追加
		shpDataOutput.addRecord(shpRecordOutput);
        // Numbering comes after addRecord so size already counts this record; the first record
        // gets number 1, the second gets 2, and so on.
        shpRecordOutput.setRecordNumber(shpDataOutput.size());

		// 属性値のコピー
        shpRecordOutput.copyAttribute(shpRecordInput);
    }


    /**
     * Derives the output DBF layout from the input fields and returns an editable SHPData. It
     * returns null when "01施面積１" is missing.
     */
    private SHPData createShpData(File shpFileOutput, SHPData shpDataInput) {
        LandReport rpt = appMediator.getLandReport();

		// 出力用 DBFData作成
        DBFData dbfDataInput = shpDataInput.getDbfData();
        if (dbfDataInput.hasFieldName("01施面積１") == false)
            return null;

		int fieldSize = dbfDataInput.getFieldCount();
		String[] fieldNameInput = dbfDataInput.getFieldNames();
		char[] fieldTypeInput = dbfDataInput.getFieldType();
		int[] fieldLengthInput = dbfDataInput.getFieldLength();
		int[] decimalLengthInput = dbfDataInput.getDecimalLength();
		int[] workAreaIDInput = dbfDataInput.getWorkAreaID();
		int[] mdxFieldInput = dbfDataInput.getMdxField();

        // The original group count starts at 5 and rises while "01施面積６" to "01施面積９" exist in
        // order. For example, if "01施面積７" exists but "01施面積８" does not, it becomes 7. Only set 01
        // is inspected.
        int columnNumTypeOrg = 5;
        String fieldMens = "";
        for (int i = 6; i <= 9; i++) {
            if (i == 6) {
                fieldMens = "01施面積６";
            } else if (i == 7) {
                fieldMens = "01施面積７";
            } else if (i == 8) {
                fieldMens = "01施面積８";
            } else if (i == 9) {
                fieldMens = "01施面積９";
            }

            if (dbfDataInput.hasFieldName(fieldMens)) {
                columnNumTypeOrg = i;
            } else {
                break;
            }
        }

        // The set count is the longest run "01施面積１", "02施面積１", … up to 99. It is at least 1 here,
        // because "01施面積１" was checked above.
        int columnNumSetOrg = 0;
        for (int i = 1; i <= 99; i++) {
            if (dbfDataInput.hasFieldName(Fmt.fmtZero(i, 2) + "施面積１")) {
                columnNumSetOrg = i;
            } else {
                break;
            }
        }

		rpt.report(Reportable.REPORT, shpFileOutput.getAbsolutePath()
            + " 「01施面積１」から「" + Fmt.fmtZero(columnNumSetOrg, 2) + "施面積" + StringUtil.getFullString("" + columnNumTypeOrg) + "」"
            );

        int columnNumTypeDst = forestMiyazakiShpShpShohanDialog.getSetCountNumber();
        // Each group adds or removes five fields per set. Example: 70 fields, 2 sets, 7 groups
        // reduced to 5 gives 70 + (5 − 7) × 2 × 5 = 50 output fields.
        int countRecordDst = fieldNameInput.length + (columnNumTypeDst - columnNumTypeOrg) * columnNumSetOrg * 5;

Chk.wrt("ForestMiyazakiShpShpShohanAction::createShpData"
    + " countRecordDst=" + countRecordDst
    + " fieldNameOrg.length=" + fieldNameInput.length
    );

        String[] fieldNameOutput = new String[countRecordDst];
        char[] fieldTypeOutput = new char[countRecordDst];
        int[] fieldLengthOutput = new int[countRecordDst];
        int[] decimalLengthOutput = new int[countRecordDst];
        int[] workAreaIDOutput = new int[countRecordDst];
        int[] mdxFieldOutput = new int[countRecordDst];

        // Expanding: every input field is copied in order, and right after each set's last
        // existing "更種類" column the five fields of each new group are inserted.
        if (columnNumTypeDst > columnNumTypeOrg) {
            int set = 1;
            String targetName = Fmt.fmtZero(set, 2) + "更種類" + getFullNumber(columnNumTypeOrg);
            // The type, length, decimals, work area and mdx attributes of every inserted field
            // come from the five consecutive columns starting at "01施年度５", whatever the set or
            // group number.
            int posCopyFromOrg = dbfDataInput.getColumnIndex("01施年度５");

            int idx = 0;
            int posItr = 0;
    		for (int j = 0; j < fieldSize; j++) {
    		    // ＤＢＦ情報登録
                fieldNameOutput[idx] = fieldNameInput[posItr];
                fieldTypeOutput[idx] = fieldTypeInput[posItr];
                fieldLengthOutput[idx] = fieldLengthInput[posItr];
                decimalLengthOutput[idx] = decimalLengthInput[posItr];
                workAreaIDOutput[idx] = workAreaIDInput[posItr];
                mdxFieldOutput[idx] = mdxFieldInput[posItr];

                idx++;
                posItr++;

                // Matching is done on one set at a time; after set 01's insertion the target
                // becomes set 02's last "更種類" column, so sets must appear in ascending order in
                // the input.
                if (fieldNameInput[j].compareTo(targetName) == 0) {

                    for (int type = columnNumTypeOrg + 1; type <= columnNumTypeDst; type++) {
                        // Reset for each new group, so every inserted group reuses the same five
                        // template columns.
                        int posCopyFrom = posCopyFromOrg;

                        // ＤＢＦ情報登録
                        fieldNameOutput[idx] = Fmt.fmtZero(set, 2) + "施年度" + getFullNumber(type);
                        fieldTypeOutput[idx] = fieldTypeInput[posCopyFrom];
                        fieldLengthOutput[idx] = fieldLengthInput[posCopyFrom];
                        decimalLengthOutput[idx] = decimalLengthInput[posCopyFrom];
                        workAreaIDOutput[idx] = workAreaIDInput[posCopyFrom];
                        mdxFieldOutput[idx] = mdxFieldInput[posCopyFrom];

                        idx++;
                        posCopyFrom++;

                        // ＤＢＦ情報登録
                        fieldNameOutput[idx] = Fmt.fmtZero(set, 2) + "事区分" + getFullNumber(type);
                        fieldTypeOutput[idx] = fieldTypeInput[posCopyFrom];
                        fieldLengthOutput[idx] = fieldLengthInput[posCopyFrom];
                        decimalLengthOutput[idx] = decimalLengthInput[posCopyFrom];
                        workAreaIDOutput[idx] = workAreaIDInput[posCopyFrom];
                        mdxFieldOutput[idx] = mdxFieldInput[posCopyFrom];

                        idx++;
                        posCopyFrom++;

                        // ＤＢＦ情報登録
                        fieldNameOutput[idx] = Fmt.fmtZero(set, 2) + "施区分" + getFullNumber(type);
                        fieldTypeOutput[idx] = fieldTypeInput[posCopyFrom];
                        fieldLengthOutput[idx] = fieldLengthInput[posCopyFrom];
                        decimalLengthOutput[idx] = decimalLengthInput[posCopyFrom];
                        workAreaIDOutput[idx] = workAreaIDInput[posCopyFrom];
                        mdxFieldOutput[idx] = mdxFieldInput[posCopyFrom];

                        idx++;
                        posCopyFrom++;

                        // ＤＢＦ情報登録
                        fieldNameOutput[idx] = Fmt.fmtZero(set, 2) + "施面積" + getFullNumber(type);
                        fieldTypeOutput[idx] = fieldTypeInput[posCopyFrom];
                        fieldLengthOutput[idx] = fieldLengthInput[posCopyFrom];
                        decimalLengthOutput[idx] = decimalLengthInput[posCopyFrom];
                        workAreaIDOutput[idx] = workAreaIDInput[posCopyFrom];
                        mdxFieldOutput[idx] = mdxFieldInput[posCopyFrom];

                        idx++;
                        posCopyFrom++;

                        // ＤＢＦ情報登録
                        fieldNameOutput[idx] = Fmt.fmtZero(set, 2) + "更種類" + getFullNumber(type);
                        fieldTypeOutput[idx] = fieldTypeInput[posCopyFrom];
                        fieldLengthOutput[idx] = fieldLengthInput[posCopyFrom];
                        decimalLengthOutput[idx] = decimalLengthInput[posCopyFrom];
                        workAreaIDOutput[idx] = workAreaIDInput[posCopyFrom];
                        mdxFieldOutput[idx] = mdxFieldInput[posCopyFrom];

                        idx++;
                        posCopyFrom++;

                    }

                    // ターゲット名の更新
                    set++;
                    // Sets that are absent simply never match, and the loop copies the remaining
                    // fields unchanged.
                    targetName = Fmt.fmtZero(set, 2) + "更種類" + getFullNumber(columnNumTypeOrg);
                }
    		}
        } else if (columnNumTypeDst < columnNumTypeOrg) {
            // Shrinking: the names of all five fields of every group above the target count, in
            // every set, are collected, and every other field is copied in its original order.
            HashSet<String> set = new HashSet<String>();

            for (int i = 1; i <= columnNumSetOrg; i++) {
                for (int type = columnNumTypeDst + 1; type <= columnNumTypeOrg; type++) {
                    set.add(Fmt.fmtZero(i, 2) + "施年度" + getFullNumber(type));
                    set.add(Fmt.fmtZero(i, 2) + "事区分" + getFullNumber(type));
                    set.add(Fmt.fmtZero(i, 2) + "施区分" + getFullNumber(type));
                    set.add(Fmt.fmtZero(i, 2) + "施面積" + getFullNumber(type));
                    set.add(Fmt.fmtZero(i, 2) + "更種類" + getFullNumber(type));
                }
            }

            int idx = 0;
    		for (int j = 0; j < fieldSize; j++) {
                if (set.contains(fieldNameInput[j])) {
                   continue;
                }
    		    // ＤＢＦ情報登録
                fieldNameOutput[idx] = fieldNameInput[j];
                fieldTypeOutput[idx] = fieldTypeInput[j];
                fieldLengthOutput[idx] = fieldLengthInput[j];
                decimalLengthOutput[idx] = decimalLengthInput[j];
                workAreaIDOutput[idx] = workAreaIDInput[j];
                mdxFieldOutput[idx] = mdxFieldInput[j];

                idx++;
    		}
        } else {
            // Equal counts: the layout is copied one to one, so the output has the same fields as
            // the input.
            for (int i = 0; i < fieldSize; i++) {
		        // フィールド名コピーだけ、の処理
                fieldNameOutput[i] = fieldNameInput[i];
                fieldTypeOutput[i] = fieldTypeInput[i];
                fieldLengthOutput[i] = fieldLengthInput[i];
                decimalLengthOutput[i] = decimalLengthInput[i];
                workAreaIDOutput[i] = workAreaIDInput[i];
                mdxFieldOutput[i] = mdxFieldInput[i];
            }
        }

		// 出力用SHPData作成
        SHPData shpDataOutput = new SHPData(5, shpFileOutput.getName(),
                                shpFileOutput.getAbsolutePath(), fieldNameOutput,
                                fieldTypeOutput, fieldLengthOutput, decimalLengthOutput,
                                workAreaIDOutput, mdxFieldOutput, rpt);

		// 作成したSHPデータを編集状態にしておく
        shpDataOutput.setEditable();

		return shpDataOutput;
	}

    /**
     * Maps 1 to 9 to the full-width digit used in the field names, for example 7 to "７".
     */
    private String getFullNumber(int num) {
        switch (num) {
        case 1:
            return "１";    // 全角の数字
        case 2:
            return "２";    // 全角の数字
        case 3:
            return "３";    // 全角の数字
        case 4:
            return "４";    // 全角の数字
        case 5:
            return "５";    // 全角の数字
        case 6:
            return "６";    // 全角の数字
        case 7:
            return "７";    // 全角の数字
        case 8:
            return "８";    // 全角の数字
        case 9:
            return "９";    // 全角の数字
        // Any other value is logged and yields "０", so a group count above 9 produces field names
        // ending in "０".
        default:
            ErrorLog.println("ForestMiyazakiShpShpShohanAction::getFullNumber number=" + num);
            return "０";
        }
    }

}
