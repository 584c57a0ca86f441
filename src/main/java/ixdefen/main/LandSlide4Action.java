/*
 * Compares a three-dimensional DM with a two-dimensional DM, reports the 3D elements that have no
 * counterpart in the 2D data, and can append those elements to the 2D data. actionPerformed pairs
 * the open files with pairDmFile, shows LandSlide4Dialog, and then runs process0 on a new thread.
 * process0 wraps process1 in a wait cursor and out-of-memory handling. process1 builds the result
 * lists and the undo edit, process2 chooses the 2D/3D pairs, and process3 runs checkPolyline0 and
 * checkPoint on each pair before appendFrom3DTo2D. Polylines are compared by subtracting reference
 * lines collected per class code in LineSubtract objects, and point-type elements by a coordinate
 * lookup in a PointChecker; the static createDiffData reuses these checks to build a DM that holds
 * only the differing elements.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ３次元ＤＭの要素を２次元ＤＭと比較し、
 * ２次元ＤＭにない要素を検出する（指定により２次元ＤＭに追加する）
 * チェックの起動クラス
 */
public class LandSlide4Action extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action label, the dialog title, the prefix of report and status bar messages,
	 * and the undo edit name.
	 */
	public static final String MENU_NAME = "３次元DM-２次元DMチェック";

	/**
	 * Passed as the third constructor argument of every PointChecker built in makePointChecker.
	 */
	private static final int COUNT_PER_TILE = 20;
	/**
	 * Hidden-flag filters. HIDDEN_ANY matches no case of the hiddenFilter switches, so every
	 * element passes. HIDDEN_OFF keeps only elements whose hidden kind is 0, and HIDDEN_ON keeps
	 * only elements whose hidden kind is nonzero.
	 */
	private static final int HIDDEN_ANY = -1;
	private static final int HIDDEN_OFF = 0;
	private static final int HIDDEN_ON = 1;

    private AppMediator appMediator;
    /**
     * Created on the first action and reused afterwards. The worker thread reads its options
     * (isReport, is32, isAppend) after it closes, so it must already exist when process1 runs.
     */
    private LandSlide4Dialog landSlide4Dialog;

	//--------------------------------------------------------------------------

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public LandSlide4Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
        this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// At least two open DMs are needed, because one serves as the 2D reference and another as
		// the 3D data being checked.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() < 2) {
			OkHelpDialog.showDialog(MENU_NAME,
            "チェックする３次元DMファイルと参照する２次元ＤＭファイルを開いてください",
            "LandSlide4Dialog", appMediator.getLandFrame());
			return;
		}
		int openFileCount = dmMediatorList.size();

		// ポップアップリストの切替へ
		appMediator.popReportPanel();

		ArrayList list2D = new ArrayList(100);
		ArrayList list3D = new ArrayList(100);
		ArrayList listElse = new ArrayList(100);
        // pairDmFile puts matched pairs into list2D and list3D at the same index and puts every
        // unpaired file into listElse.
        int pairCount = pairDmFile(list2D, list3D, listElse);
		// With no pairs, the check can still run only when exactly two files are open, because the
		// dialog then chooses which of the two is 3D (see process2). Three unpaired files, for
		// example, lead to this message and a return.
		if (pairCount == 0 && openFileCount != 2) {
            OkHelpDialog.showDialog(MENU_NAME,
            "「Map」と「Tin」の接頭辞を持つファイルの組がありません\n" +
            "同一ファイル名でサイズが異なる組がありません\n" +
            "ファイル数が３以上で、選択による組指定ができません",
            "LandSlide4Dialog", appMediator.getLandFrame());
            return;
		}

		// ダイアログ表示
        LandFrame landFrame = appMediator.getLandFrame();
        // initialize is called on every action, so the dialog always shows the lists built from
        // the files open at that moment.
        if (landSlide4Dialog == null) {
		  landSlide4Dialog = new LandSlide4Dialog(MENU_NAME);
          landSlide4Dialog.initialize(list2D, list3D, listElse, landFrame,
            appMediator);
          landSlide4Dialog.pack();
          landSlide4Dialog.setLocationToCenter(landFrame);
        } else {
          landSlide4Dialog.initialize(list2D, list3D, listElse, landFrame,
            appMediator);
        }
		// isOK and the other options are read right after this call returns.
		landSlide4Dialog.setVisible(true);

		// 入力キャンセル指定
		if (!landSlide4Dialog.isOK()) {
			return;
		}
		// Clears the status bar before the worker thread starts writing its own start and end
		// messages.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// ダイアログを消してスレッドで処理実行
		Runnable thread = new Runnable() {
			 @Override
			 public void run() {
				 process0(list2D, list3D, listElse);
			 }
		};
		new Thread(thread).start();
	}

	//**************************************************************************

	/**
	 * 処理前提とりまとめ
	 */
	private void process0(ArrayList list2D, ArrayList list3D, ArrayList listElse) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The saved cursor is restored in finally, whether process1 finishes, runs out of memory,
		// or throws any other exception.
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// チェック処理実行
			process1(list2D, list3D, listElse);
		} catch (OutOfMemoryError ex) {
			// On OutOfMemoryError the partial results are dropped. System.gc requests a collection
			// before the warning report and the dialog are produced.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
                "メモリ不足のため３次元DM-２次元DMチェックが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(oldCursor);
		}
	}

	/**
	 * チェック処理実行と結果の表示
	 */
	private void process1(ArrayList list2D, ArrayList list3D, ArrayList listElse) {
		// チェック処理実行
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		Vector3d offsetVector = appMediator.getOffsetVector();
		// The pre-edit state is recorded against the current offset. appendFrom3DTo2D later stores
		// each appended element into it, so undo can take them out again.
		GeoStateInfo preState = new GeoStateInfo(offsetVector);
		String menuName = MENU_NAME;
		GeoStateEdit geoStateEdit = new GeoStateEdit(preState, menuName);
		// checked gathers the discrepancy entries of every pair, and confirm gathers one entry per
		// element appended to a 2D DM.
		CheckInfo checked = new CheckInfo(1000);
		CheckInfo confirm = new CheckInfo(1000);
        process2(list2D, list3D, listElse, checked, confirm, geoStateEdit);
		// 処理結果を取込
        appMediator.setCheckInfoChecked(checked, menuName);
        // The undo edit is closed with end() and registered only when something was appended;
        // end() has to come before addUndoableEdit.
        if (confirm != null && confirm.size() > 0) {
        	// 追加した要素の一覧
            appMediator.setCheckInfoConfirm(confirm);
            // Undo(編集取り消し)用
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
        // The discrepancy list goes to the report only when the dialog's report option is set,
        // although it is always handed to appMediator.
        if (landSlide4Dialog.isReport()) {
            checked.report(landReport);
        }
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// ポップアップリストの切替へ
        if (confirm != null && confirm.size() > 0) {
          appMediator.popCoordListPanelConfirm();    // 追加要素
        }
		if (checked.size() > 0) {
		  appMediator.popCoordListPanelChecked();    // 座標リスト
        }
        // 作図範囲変更とレポート表示位置の最終行移動
        appMediator.updateDraw();
        appMediator.showReportLastRow();
	}

	//1--------------------------------------------------------------------------

    /**
     * 処理実行
     */
    private void process2(ArrayList list2D, ArrayList list3D, ArrayList listElse,
        CheckInfo checked, CheckInfo confirm, GeoStateEdit geoStateEdit) {
        // list2D and list3D are parallel, because pairDmFile always adds to both together, so
        // index i of one pairs with index i of the other.
        int pairCount = list2D.size();
        int elseCount = listElse.size();
        if (pairCount > 0) {
		  for (int i = 0; i < pairCount; i ++) {
            DMMediator dmMediator2D = (DMMediator)list2D.get(i);
            DMMediator dmMediator3D = (DMMediator)list3D.get(i);
            process3(dmMediator2D, dmMediator3D, checked, confirm, geoStateEdit);
		  }
        } else if (elseCount == 2) {
            DMMediator dmMediator2D;
            DMMediator dmMediator3D;
            if (landSlide4Dialog.is32()) {
              dmMediator2D = (DMMediator)listElse.get(1);
              dmMediator3D = (DMMediator)listElse.get(0);
            } else {
              dmMediator2D = (DMMediator)listElse.get(0);
              dmMediator3D = (DMMediator)listElse.get(1);
            }
            process3(dmMediator2D, dmMediator3D, checked, confirm, geoStateEdit);
        }
    }

    /**
     * 図形比較チェック処理
     */
    private void process3(DMMediator dmMediator2D, DMMediator dmMediator3D,
        CheckInfo checked, CheckInfo confirm, GeoStateEdit geoStateEdit) {

		// Snapshot of the entry count, so that each pair reports only its own discrepancies. For
		// example, 5 entries before and 8 after gives 3.
		int count0 = checked.size();

        ArrayList appendList = new ArrayList();
        DMData dmData2D = dmMediator2D.getDmData();
        DMData dmData3D = dmMediator3D.getDmData();
        // A null filter lets every class code through in every check.
        boolean[] classFilter = null;

        // ３次元ＤＭのポリラインから２次元ＤＭのポリラインと重なる部分を差し引く
        // （記録型による絞り込みなし）
        checkPolyline0(0, HIDDEN_ANY, dmData2D, dmData3D,
          classFilter, false, true, checked, appendList, false);

        // ３次元ＤＭの点定義要素と同じ位置に２次元ＤＭの点定義要素があるか調べる
        checkPoint(3,
           dmData2D, dmData3D, classFilter, false, checked, appendList);
        // Each record type from 3 to 7 gets its own call, because makePointChecker indexes only
        // the reference elements of that type. A type-4 element is therefore matched only against
        // type-4 references, and with sameCheck false a matched element is never added.
        checkPoint(4,
           dmData2D, dmData3D, classFilter, false, checked, appendList);
        checkPoint(5,
           dmData2D, dmData3D, classFilter, false, checked, appendList);
        checkPoint(6,
           dmData2D, dmData3D, classFilter, false, checked, appendList);
        checkPoint(7,
           dmData2D, dmData3D, classFilter, false, checked, appendList);

        // チェックして残った要素を２次元ＤＭに追加
        if (landSlide4Dialog.isAppend() && appendList.size() > 0) {
           // The 2D scene and the offset are passed so that the appended clones are also drawn.
           // Entries go to confirm, and pre-states go to geoStateEdit for undo.
           appendFrom3DTo2D(appendList, dmMediator2D.getDmData(),
             dmMediator2D.getDmScene(), appMediator.getOffsetVector(),
			 confirm, geoStateEdit);
		}

		// 処理がファイル単位になるのでここでシステムログ報告
		LandReport landReport = appMediator.getLandReport();
		int count1 = checked.size();
        // Equal counts mean neither the polyline checks nor the point checks added an entry for
        // this pair.
        if (count0 == count1) {
            landReport.report(Reportable.GOODNEWS, "以下の組み合わせにずれはありません");
        } else {
            landReport.report(Reportable.WARNING, "以下の組み合わせに" +
            (count1 - count0) + "個のずれがあります");
        }
        landReport.report(Reportable.REPORT,
		  " ２次元DM " + dmMediator2D.getOpenFile().getAbsolutePath());
        landReport.report(Reportable.REPORT,
		  " ３次元DM " + dmMediator3D.getOpenFile().getAbsolutePath());
    }

	//2--------------------------------------------------------------------------
	// 再利用汎用

	/**
	 * 基準ファイルからのずれを作図したＤＭデータを生成
	 *
	 * @param referFile2 true=referDmDataを基準にcheckDmDataを調べる false=逆
	 * @param referDmData ＤＭデータ
	 * @param checkDmData ＤＭデータ（生成データの元）
     * @param filterTable 代表線種選択
     * @param subCheck true=記録型（1,2）別に比較する
     * @param xyCheck true=分類コードと図形区分別に比較する
     * @param linesCheck true=一部だけずれている要素はずれた部分で判定する
     * @param sameCheck true=同じ座標の点定義要素も内容を比較する
     * @return 生成データ、ずれがなければnull
	 */
    public static DMData createDiffData(boolean referFile2,
        DMData referDmData, DMData checkDmData,
		boolean[] filterTable, boolean subCheck, boolean xyCheck,
		boolean linesCheck, boolean sameCheck) {
		ArrayList createVector = new ArrayList();

        // A null report makes every check skip its report entries and only fill createVector.
        CheckInfo report = null;   // 進捗報告窓は不要

		// referFile2 decides which argument is the reference. When true, referDmData is the
		// reference and elements of checkDmData are collected; when false, the roles are swapped.
		if (referFile2) {
			// By record type, four passes (types 1 and 2, each split by hidden state) make a line
			// match only reference lines of the same record type and hidden state. Otherwise
			// LINE_TYPE_ALL puts types 1 and 2 together, still split by hidden state.
			if (subCheck) {
				 // 記録型別にチェック
                 checkPolyline0(1, HIDDEN_OFF, referDmData, checkDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                 checkPolyline0(1, HIDDEN_ON, referDmData, checkDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                 checkPolyline0(2, HIDDEN_OFF, referDmData, checkDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                 checkPolyline0(2, HIDDEN_ON, referDmData, checkDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
			} else {
                 checkPolyline0(LINE_TYPE_ALL, HIDDEN_OFF, referDmData, checkDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                 checkPolyline0(LINE_TYPE_ALL, HIDDEN_ON, referDmData, checkDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
			}
            // sameCheck is passed through here, so point elements found at a matching coordinate
            // but with differing content can also be collected.
            checkPoint(3,
               referDmData, checkDmData, filterTable, sameCheck, report, createVector);
            checkPoint(4,
               referDmData, checkDmData, filterTable, sameCheck, report, createVector);
			checkPoint(5,
			   referDmData, checkDmData, filterTable, sameCheck, report, createVector);
            checkPoint(6,
               referDmData, checkDmData, filterTable, sameCheck, report, createVector);
			checkPoint(7,
			   referDmData, checkDmData, filterTable, sameCheck, report, createVector);
		} else {
			if (subCheck) {
				 // 記録型別にチェック
                 checkPolyline0(1, HIDDEN_OFF, checkDmData, referDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                 checkPolyline0(1, HIDDEN_ON, checkDmData, referDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                 checkPolyline0(2, HIDDEN_OFF, checkDmData, referDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                 checkPolyline0(2, HIDDEN_ON, checkDmData, referDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
			} else {
                checkPolyline0(LINE_TYPE_ALL, HIDDEN_OFF, checkDmData, referDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
                checkPolyline0(LINE_TYPE_ALL, HIDDEN_ON, checkDmData, referDmData,
					filterTable, xyCheck, linesCheck, report, createVector, true);
			}
            checkPoint(3,
               checkDmData, referDmData, filterTable, sameCheck, report, createVector);
            checkPoint(4,
               checkDmData, referDmData, filterTable, sameCheck, report, createVector);
            checkPoint(5,
			   checkDmData, referDmData, filterTable, sameCheck, report, createVector);
            checkPoint(6,
               checkDmData, referDmData, filterTable, sameCheck, report, createVector);
            checkPoint(7,
			   checkDmData, referDmData, filterTable, sameCheck, report, createVector);
		}

		// Null, not an empty DM, tells the caller that no difference was found.
		if (createVector.size() == 0) {
			 return null;
		}

        // ＤＭデータを生成
        DMData createDmData = checkDmData.createForTin();

		// 作図図形の追加
        appendFrom3DTo2D(createVector, createDmData, null, null, null, null);
		return createDmData;
	}

	//--------------------------------------------------------------------------

	/**
	 * 記録型1と2のポリラインをともに対象とする指定
	 */
	private static final int LINE_TYPE_ALL = 99;  // 処理系指定用特殊値

	/**
	 * ポリライン系 ずれを探す処理
	 *
	 * @param type 記録型 1/2/LINE_TYPE_ALL、それ以外は絞り込みなし
	 * @param hiddenFilter 非表示フラグによる抽出指定
	 * @param referDmData 基準データ
	 * @param checkDmData こちらを検査
	 * @param filterTable 代表線種選択
	 * @param linesCheck true=分類コードと図形区分別に比較する
	 * @param thinCheck true=一部だけずれている要素はずれた部分で判定する
	 * @param report 進捗報告ウィンドウ
	 * @param append チェック結果の追加先
	 * @param sameCheck true=ずれた部分を追加先に加える
	 */
	private static void checkPolyline0(int type, int hiddenFilter,
		DMData referDmData, DMData checkDmData,
		boolean[] filterTable, boolean linesCheck, boolean thinCheck,
		CheckInfo report, ArrayList append, boolean sameCheck) {
		// Only one of the two tables is built, depending on linesCheck, and the loop below reads
		// only that one.
		LineSubtract[] lineSubtract = null;
		LineSubtract[][] lineSubtract2 = null;
		if (linesCheck) {
			lineSubtract2
			  = makeLineSubtract2(type, hiddenFilter, referDmData, filterTable);
		} else {
			lineSubtract
			  = makeLineSubtract1(type, hiddenFilter, referDmData, filterTable);
		}

		String fileName = checkDmData.getFileName();

		// Only DMPolyline elements that are not deleted and that pass the class, record-type and
		// hidden filters are compared.
		Object[] checkObjectArray = checkDmData.getElementArray();
		int checkCount = checkObjectArray.length;
		for (int j = 0; j < checkCount; j++) {
			if (!(checkObjectArray[j] instanceof DMPolyline)) {
				continue;
			}
			DMPolyline checkElem = (DMPolyline)checkObjectArray[j];
			if (checkElem.isDeleted()) {
				continue;
			}

			int classCode = checkElem.getClassCode();
			// classCode indexes filterTable directly, so a non-null table must have an entry for
			// every class code present.
			if (filterTable != null && !filterTable[classCode]) {
				continue;
			}
			// Types 1 and 2 require an exact record type, and LINE_TYPE_ALL accepts 1 or 2. Any
			// other value, such as 0 from process3, matches no case, so nothing is filtered.
			switch (type) {
			case 1:
			case 2:
				if (checkElem.getRecordType() != type) {
					continue;
				}
				break;
			case LINE_TYPE_ALL:
				if (checkElem.getRecordType() == 1
					|| checkElem.getRecordType() == 2) {
				} else {
					continue;
				}
				break;
			}
			int checkHiddenKind = checkElem.getHiddenKind();
			switch (hiddenFilter) {
			case HIDDEN_OFF:
				if (checkHiddenKind != 0) {
					continue;
				}
				break;
			case HIDDEN_ON:
				if (checkHiddenKind == 0) {
					continue;
				}
				break;
			}
			// A null row at lineSubtract2[classCode] means the reference has no line of that
			// class. lineSubtract2a then stays null, and checkPolyline1 treats the whole element
			// as unmatched. figureKind indexes the 100-slot inner array.
			if (linesCheck) {
				int figureKind = checkElem.getFigureKind();
				LineSubtract lineSubtract2a = null;
				if (lineSubtract2[classCode] != null) {
					 lineSubtract2a = lineSubtract2[classCode][figureKind];
				}
				checkPolyline1(checkElem, thinCheck, lineSubtract2a, fileName,
				  report, append, sameCheck);
			} else {
				// Null when the reference has no line of this class code, which makes the element
				// wholly unmatched.
				LineSubtract lineSubtracta = lineSubtract[classCode];
				checkPolyline1(checkElem, thinCheck, lineSubtracta, fileName,
				  report, append, sameCheck);
			}
		}
	}

	/**
	 * 図形要素毎のチェック
	 *
	 * @param elem ターゲットとなる要素
	 * @param thinCheck true=一部だけずれている要素はずれた部分で判定する
	 * @param lineSubtract 基準要素の差分処理、なければnull
	 * @param fileName 出力用ファイル名
	 * @param report 進捗報告ウィンドウ
	 * @param appended チェック結果の追加先
	 * @param sameCheck true=ずれた部分を追加先に加える
	 */
	private static void checkPolyline1(DMPolyline elem, boolean thinCheck,
	  LineSubtract lineSubtract, String fileName, CheckInfo report,
      ArrayList appended, boolean sameCheck) {
		int vertexCount = elem.getCount();
  		double[] xArray = elem.getX();
		double[] yArray = elem.getY();
		double[] zArray = elem.getZ();

		// ２点が同じ平面位置 → 無視
		if (vertexCount == 2 && xArray[0] == xArray[1] && yArray[0] == yArray[1]) {
			return;
		}

		ArrayList appendList;
		// Without a subtractor for this class there is nothing to subtract, so the element counts
		// as unmatched.
		if (lineSubtract == null) {
			// 基準に同じ分類の要素がない
			appendList = null;
		} else {
			// 差分実行
			appendList = lineSubtract.getSubtractPolyline(
				vertexCount, xArray, yArray, zArray);
		}

		// The whole element is unmatched. It is reported and always added to appended, regardless
		// of sameCheck.
		if (appendList == null) {
			if (report != null) {
			  // The entry number continues the report's count. When AppOpt.hide for that index is
			  // true, the element and the point are passed as null, and Fmt.getCoord also receives
			  // the hide flag.
			  int no = report.size() + 1;
			  boolean hide = AppOpt.hide(no - 1);
              Point3d referPoint = elem.getReferPoint(true);
              String curr0 = fileName
                + " : ２次元ＤＭに該当する要素なし ";
              String curr1 = curr0 + DMInfo.getMessage(elem, false);
			  report.addInfo(no,
                curr1 + Fmt.getCoord(referPoint, elem.is3D(), hide), // 座標追加
			    hide ? null : elem, hide ? null : referPoint);
            }
			appended.add(elem);
			return;
		}

		int appendCount = appendList.size();
		// An empty list means every part of the line lies on reference lines, so nothing is
		// reported or added.
		if (appendCount == 0) {
			 return;
		}

		// Without the piece-by-piece check, any leftover piece adds the whole original element.
		if (thinCheck) {
			// A single leftover piece is ignored when vertical. Otherwise it is reported at its
			// own reference point, and with sameCheck a clone carrying only that piece's vertices
			// is added.
			if (appendCount == 1) {
				Polyline3d append = (Polyline3d)appendList.get(0);
				if (isVertical(append)) {
					 return;
				}
				if (report != null) {
				  int no = report.size() + 1;
				  boolean hide = AppOpt.hide(no - 1);
	              Point3d referPoint = append.getReferPoint(true);
	              String curr0 = fileName
	                + " : ２次元ＤＭと一部重なり、一部ずれている ";
                  String curr1 = curr0 + DMInfo.getMessage(elem, false);
				  report.addInfo(no,
                    curr1 + Fmt.getCoord(referPoint, elem.is3D(), hide), // 座標追加
				    hide ? null : elem, hide ? null : referPoint);
				}
				if (sameCheck) {
					DMPolyline same = (DMPolyline)elem.clone();
					same.setPolyline(append);
					appended.add(same);
				}
				return;
			}
			// Each non-vertical piece gets its own entry, and the message gives the total piece
			// count including vertical ones. For example, 3 pieces with one vertical give 2
			// entries that both say 3.
			for (int i = 0; i < appendCount; i++) {
				Polyline3d append = (Polyline3d)appendList.get(i);
				if (isVertical(append)) {
					continue;
				}
				if (report != null) {
				  int no = report.size() + 1;
				  boolean hide = AppOpt.hide(no - 1);
                  Point3d referPoint = append.getReferPoint(true);
                  String curr0 = fileName
                    + " : ２次元ＤＭと一部重なり、" + appendCount + " 個の部分がずれている ";
                  String curr1 = curr0 + DMInfo.getMessage(elem, false);
				  report.addInfo(no,
                    curr1 + Fmt.getCoord(referPoint, elem.is3D(), hide), // 座標追加
				    hide ? null : elem, hide ? null : referPoint);
				}
				if (sameCheck) {
					DMPolyline same = (DMPolyline)elem.clone();
					same.setPolyline(append);
					appended.add(same);
				}
			}
		} else {
			appended.add(elem);
		}
	}

	/**
	 * 基準データのポリラインを分類コード別に追加したLineSubtractを生成
	 *
	 * @param type 記録型 1/2/LINE_TYPE_ALL、それ以外は絞り込みなし
	 * @param hiddenFilter 非表示フラグによる抽出指定
	 * @param referDmData 基準データ
	 * @param filterTable 代表線種選択
	 * @return [分類コード]のLineSubtract配列
	 */
	static private LineSubtract[] makeLineSubtract1(int type, int hiddenFilter,
		DMData referDmData, boolean[] filterTable) {
		// Each LineSubtract spans the reference bounding box in x and y and is sized by the
		// reference vertex count.
		int vertexCount = referDmData.getVertexCount(false);
		Rect3d checkArea3 = referDmData.getBoundingBox();
		Rect2d checkArea = new Rect2d(
		  checkArea3.minX, checkArea3.minY, checkArea3.maxX, checkArea3.maxY);
		// One slot per class code from 0 to 9999. Codes outside that range are logged and skipped
		// at the check below.
		LineSubtract[] returnLineSubtract = new LineSubtract[10000];

		// ポリライン群を振り分け追加
		Object[] referObjectArray = referDmData.getElementArray();
		int referCount = referObjectArray.length;
		for (int i = 0; i < referCount; i++) {
			if (!(referObjectArray[i] instanceof DMPolyline)) {
				continue;
			}
			DMPolyline referElem = (DMPolyline)referObjectArray[i];
			if (referElem.isDeleted()) {
				continue;
			}
			int classCode = referElem.getClassCode();
			if (classCode < 0 || returnLineSubtract.length <= classCode) {
				ErrorLog.println(
				  "LandSlide4Action::makeLineSubtract1 classCode=" + classCode);
				continue;
			}
			if (filterTable != null && !filterTable[classCode]) {
				continue;
			}
			switch (type) {
			case 1:
			case 2:
				if (referElem.getRecordType() != type) {
					continue;
				}
				break;
			case LINE_TYPE_ALL:
				if (referElem.getRecordType() == 1
					|| referElem.getRecordType() == 2) {
				} else {
					continue;
				}
				break;
			}
			int referHiddenKind = referElem.getHiddenKind();
			switch (hiddenFilter) {
			case HIDDEN_OFF:
				if (referHiddenKind != 0) {
					continue;
				}
				break;
			case HIDDEN_ON:
				if (referHiddenKind == 0) {
					continue;
				}
				break;
			}
			// Each class's LineSubtract is created on first use, and every matching reference
			// polyline is then fed into it.
			if (returnLineSubtract[classCode] == null) {
                returnLineSubtract[classCode] =
                   new LineSubtract(checkArea, vertexCount, true);
			}
			referElem.sendPolylineToProcessor(returnLineSubtract[classCode]);
		}
		return returnLineSubtract;
	}

	/**
	 * 基準データのポリラインを分類コードと図形区分別に追加した
	 * LineSubtractを生成
	 *
	 * @param type 記録型 1/2/LINE_TYPE_ALL、それ以外は絞り込みなし
	 * @param hiddenFilter 非表示フラグによる抽出指定
	 * @param referDmData 基準データ
	 * @param filterTable 代表線種選択
	 * @return [分類コード][図形区分]のLineSubtract配列
	 */
	static private LineSubtract[][] makeLineSubtract2(int type, int hiddenFilter,
		DMData referDmData, boolean[] filterTable) {
		int vertexCount = referDmData.getVertexCount(false);
		Rect3d checkArea3 = referDmData.getBoundingBox();
		Rect2d checkArea = new Rect2d(
		  checkArea3.minX, checkArea3.minY, checkArea3.maxX, checkArea3.maxY);
		// The outer index is the class code, from 0 to 9999. Each inner array of 100 figure kinds
		// is created on first use of its class code.
		LineSubtract[][] lineSubtract2 = new LineSubtract[10000][];

		// ポリライン群を振り分け追加
		Object[] referObjectArray = referDmData.getElementArray();
		int referCount = referObjectArray.length;
		for (int i = 0; i < referCount; i++) {
			if (!(referObjectArray[i] instanceof DMPolyline)) {
				continue;
			}
			DMPolyline referElem = (DMPolyline)referObjectArray[i];
			if (referElem.isDeleted()) {
				continue;
			}
			int classCode = referElem.getClassCode();
			if (classCode < 0 || lineSubtract2.length <= classCode) {
				ErrorLog.println(
				  "LandSlide4Action::makeLineSubtract2 classCode=" + classCode);
				continue;
			}
			if (filterTable != null && !filterTable[classCode]) {
				continue;
			}
			switch (type) {
			case 1:
			case 2:
				if (referElem.getRecordType() != type) {
					continue;
				}
				break;
			case LINE_TYPE_ALL:
				if (referElem.getRecordType() == 1
					|| referElem.getRecordType() == 2) {
				} else {
					continue;
				}
				break;
			}
			int referHiddenKind = referElem.getHiddenKind();
			switch (hiddenFilter) {
			case HIDDEN_OFF:
				if (referHiddenKind != 0) {
					continue;
				}
				break;
			case HIDDEN_ON:
				if (referHiddenKind == 0) {
					continue;
				}
				break;
			}
			LineSubtract[] lineSubtract1 = lineSubtract2[classCode];
			if (lineSubtract1 == null) {
				lineSubtract1 = new LineSubtract[100];
                lineSubtract2[classCode] = lineSubtract1;
			}
			int figureKind = referElem.getFigureKind();
			// figureKind indexes the 100-slot inner array directly. Each class and figure-kind
			// combination gets its own LineSubtract, created on first use.
			if (lineSubtract1[figureKind] == null) {
				lineSubtract1[figureKind] =
                  new LineSubtract(checkArea, vertexCount, true);
			}
			referElem.sendPolylineToProcessor(lineSubtract1[figureKind]);
		}
		return lineSubtract2;
	}

	/**
	 * ２点で平面位置が同じ（鉛直の）線分か判定
	 */
	private static boolean isVertical(Polyline3d append) {
		// Only two-vertex pieces can be vertical. For example, (1,2,0)-(1,2,3) returns true, and
		// (1,2,0)-(1,3,0) returns false.
		if (append.size() != 2) {
			 return false;
		}
		double[] append_x = append.getX();
		double[] append_y = append.getY();
		if (append_x[0] != append_x[1]
			|| append_y[0] != append_y[1]) {
			return false;
		}
		// Writes a diagnostic through Chk.wrt whenever a vertical piece is found.
		Chk.wrt("LandSlide4Action::isVertical find vertical segment");
		return true;
	}

	//-------------------------------------------------------------------------

	/**
	 * 基準ファイルに同じ座標の点定義要素がない要素を探す
	 */
	private static void checkPoint(int type,
	  DMData referDmData, DMData checkDmData,
	  boolean[] filterTable, boolean sameCheck,
	  CheckInfo report, ArrayList append) {

		// A new checker is built from the reference data on every call, so each record type
		// rescans the reference elements.
		PointChecker referChecker
		  = makePointChecker(type, referDmData, filterTable);

		String fileName = checkDmData.getFileName();

		Object[] checkObjectArray = checkDmData.getElementArray();
		int checkCount = checkObjectArray.length;
		for (int j = 0; j < checkCount; j++) {
			// Only DMTuple elements are point-type candidates; polylines are handled by
			// checkPolyline0.
			if (!(checkObjectArray[j] instanceof DMTuple)) {
				continue;
			}
			DMTuple checkElem = (DMTuple)checkObjectArray[j];

			if (checkElem.isDeleted()) {
				continue;
			}
			// Only types 3 to 7 are checked. Any other type goes to default, which logs and skips
			// every element.
			switch (type) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if (checkElem.getRecordType() != type) {
					continue;
				}
				int classCode = checkElem.getClassCode();
				if (filterTable != null && !filterTable[classCode]) {
					continue;
				}
				// Returns the reference Point3s stored for these coordinates, or null when the
				// reference has none.
				Point3s referElem = referChecker.searchPoint(
				  checkElem.getCoordX(), checkElem.getCoordY(),
				  checkElem.getCoordZ(), null);
				if (referElem != null) {
					// With sameCheck, the content of a matched element is compared with the
					// reference element stored as the Point3s source. Type 5 has no case here, so
					// a matched type-5 element is never added.
					if (sameCheck) {
						DMElem referElem2 = (DMElem)referElem.getSource();
						switch (type) {
						case 3:
						case 4:
							DMArc checkArcElem = (DMArc)checkElem;
							if (!checkArcElem.isSamePoints((DMArc)referElem2)) {
								append.add(checkArcElem);
							}
							break;
						case 6:
							DMDirection checkDirectionElem
							  = (DMDirection)checkElem;
							if (!checkDirectionElem.isSamePoints(
								(DMDirection)referElem2)) {
								append.add(checkDirectionElem);
							}
							break;
						case 7:
							DMAnnotation checkAnnotElem
							  = (DMAnnotation)checkElem;
							if (!checkAnnotElem.isSame(
								(DMAnnotation)referElem2)) {
								append.add(checkAnnotElem);
							}
							break;
						}
					}
					// A matched element produces no report entry, even when it was added because
					// its content differed.
					continue;

				} else {  // 基準には該当要素なし
					if (report != null) {
					  int no = report.size() + 1;
					  boolean hide = AppOpt.hide(no - 1);
					  Point3d referPoint = new Point3d(checkElem.getCoordX(),
					    checkElem.getCoordY(), checkElem.getCoordZ());
		              String curr0 = fileName
		                + " : ２次元ＤＭに同じ座標の" +
                        DMElem.getRecordTypeName(type) + "要素なし ";
                      String curr1 = curr0 + DMInfo.getMessage(checkElem, false);
					  report.addInfo(no,
                        curr1 + Fmt.getCoord(referPoint, checkElem.is3D(), hide),
					    hide ? null : checkElem,
					    hide ? null : referPoint);
		            }
					// An element with no counterpart is added whatever sameCheck is.
					append.add(checkElem);
					continue;
				}
			// Reached only for types outside 3 to 7, because both branches above end with
			// continue.
			default:
				Chk.wrt("LandSlide4Action::checkPoint recordType=" + type);
				continue;
			}
		}
	}

	/**
	 * 基準データの指定記録型の点定義要素を追加したPointCheckerを生成
	 *
	 * @param type 記録型 3～7
	 * @param referDmData 基準データ
	 * @param filterTable 代表線種選択
	 * @return PointChecker
	 */
	static private PointChecker makePointChecker(int type,
	  DMData referDmData, boolean[] filterTable) {
		// The checker covers the reference bounding box in x and y and is sized by the reference
		// vertex count.
		int vertexCount = referDmData.getVertexCount(false);
		Rect3d checkArea3 = referDmData.getBoundingBox();
		Rect2d checkArea = new Rect2d(
		  checkArea3.minX, checkArea3.minY, checkArea3.maxX, checkArea3.maxY);
		PointChecker checker
		  = new PointChecker(checkArea, vertexCount, COUNT_PER_TILE);

		// 点定義要素を追加
		Object[] referObjectArray = referDmData.getElementArray();
		int referCount = referObjectArray.length;
		for (int i = 0; i < referCount; i++) {
			if (!(referObjectArray[i] instanceof DMTuple)) {
				continue;
			}
			DMTuple referElem = (DMTuple)referObjectArray[i];
			if (referElem.isDeleted()) {
				continue;
			}
			switch (type) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				int referType = referElem.getRecordType();
				if (referType != type) {
					continue;
				}
				int classCode = referElem.getClassCode();
				if (filterTable != null && !filterTable[classCode]) {
					continue;
				}
				// The element is stored as the point's source, so checkPoint can fetch it with
				// getSource when comparing content.
				checker.addPoint(referElem.getCoordX(), referElem.getCoordY(),
				   referElem.getCoordZ(), referElem, false);
				continue;
			default:
				Chk.wrt("LandSlide4Action::makePointChecker recordType=" + type);
				continue;
			}
		}
		return checker;
	}

	//--------------------------------------------------------------------------

	/**
	 * 作図要素追加
	 * 要素を複製してＤＭデータに追加する。同じ分類コードの既存要素があれば
	 * その要素を基準に追加する
	 */
	private static void appendFrom3DTo2D(ArrayList append, DMData dmData,
        DMScene dmScene, Vector3d offsetVector, CheckInfo report,
        GeoStateEdit geoStateEdit) {

        // An empty list returns before any lookup, so the scene and the data stay untouched.
        if (append.size() == 0) {
			return;
		}

		DMColorTable dmColorTable = dmData.getDmColorTable();
		// These arrays are fetched once, before any element is added, and are used only to choose
		// insertion points.
		Object[] dataPolylineArray = dmData.getPolylineArray();
		Object[] dataPointArray = dmData.getPointArray();
		Object[] dataTupleArray = dmData.getTupleArray();
        ArrayList annotList = new ArrayList(100);

		int size = append.size();
		for (int i = 0; i < size; i++) {
			DMElem appendElem = (DMElem)append.get(i);

            // 同じ分類コードの最後の既存要素を探す
            int appendClassCode = appendElem.getClassCode();
            // Anything that is not a DMPolyline or a DMPoint is looked up in the tuple array.
            Object[] dataObjectArray = null;  // 検索
            if (appendElem instanceof DMPolyline) {
                dataObjectArray = dataPolylineArray;
            } else if (appendElem instanceof DMPoint) {
                dataObjectArray = dataPointArray;
            } else {
                dataObjectArray = dataTupleArray;
            }
            DMElem insPrevElem = null;
            if (dataObjectArray != null) {
              // Scans backwards to find the last existing element with the same class code. For
              // example, with codes [2101, 3001, 2101, 5000], an appended 2101 is placed relative
              // to index 2.
              for (int j = dataObjectArray.length - 1; j >= 0; j--) {
                DMElem curr = (DMElem)dataObjectArray[j];
                if (curr.getClassCode() == appendClassCode) {
                      insPrevElem = curr;
                      break;
                }
              }
            }

			DMElem appendElem2 = null;
			Point3d referPoint3d = null;
			if (appendElem instanceof DMPolyline) {
				 DMPolyline appendElem1 = (DMPolyline)appendElem;
				 DMPolyline appendPolyline = (DMPolyline)appendElem1.clone();
                 appendElem1.getSceneType();

                 // The hidden flag and the side count (3 for 3D, 2 otherwise) are passed to the
                 // scene, so the new line is drawn like its source.
                 boolean hide = appendElem1.getHiddenKind() != 0;
				 int sides = (appendElem1.is3D() ? 3 : 2);
				 // Without a scene, as in createDiffData, no drawing proxies are created and only
				 // the data is changed.
				 if (dmScene != null) {
                   appendPolyline.setLinesProxy(
                    dmScene.addPolyline(appendPolyline.getCount(), appendPolyline.getX(),
                     appendPolyline.getY(), appendPolyline.getZ(), 0.0, appendClassCode,
                     sides, hide, dmColorTable, offsetVector));
				 }
				 appendElem2 = appendPolyline;
				 referPoint3d = appendPolyline.getReferPoint(true);

			} else if (appendElem instanceof DMPoint) {
				DMPoint appendElem1 = (DMPoint)appendElem;
				DMPoint appendPoint = (DMPoint)appendElem1.clone();
                appendPoint.getSceneType();
				int sides = (appendElem1.is3D() ? 3 : 2);
				if (dmScene != null) {
                  appendPoint.setLinesProxy(dmScene.addPoint(
                    appendPoint.getCoordX(), appendPoint.getCoordY(),
                    appendPoint.getCoordZ(), 0.0, appendClassCode,
                    sides, dmColorTable, offsetVector));
				  // A symbol proxy is added only when the point provides symbol polylines.
				  Polyline3d[] symbolPolyline3D
					= appendPoint.getSymbolPolyline3D();
				  if (symbolPolyline3D != null) {
                    appendPoint.setSymbolProxy(
					dmScene.addSymbol(symbolPolyline3D, appendClassCode,
					sides, dmColorTable));
			      }
				}
				appendElem2 = appendPoint;
				referPoint3d = new Point3d(appendPoint.getCoordX(),
                  appendPoint.getCoordY(), appendPoint.getCoordZ());

			} else if (appendElem instanceof DMDirection) {
				DMDirection appendElem1 = (DMDirection)appendElem;
				DMDirection appendDirection = (DMDirection)appendElem1.clone();
                appendDirection.getSceneType();
				int sides = (appendElem1.is3D() ? 3 : 2);
				if (dmScene != null) {
                  appendDirection.setLinesProxy(dmScene.addPoint(
                    appendDirection.getCoordX(), appendDirection.getCoordY(),
                    appendDirection.getCoordZ(), 0.0, appendClassCode,
                    sides, dmColorTable, offsetVector));
				  Polyline3d[] symbolPolyline3D
				    = appendDirection.getSymbolPolylines(true);
				  if (symbolPolyline3D != null) {
                    appendDirection.setSymbolProxy(
					 dmScene.addSymbol(symbolPolyline3D, appendClassCode,
					   sides, dmColorTable));
				  }
				}
				appendElem2 = appendDirection;
				referPoint3d = new Point3d(appendDirection.getCoordX(),
                   appendDirection.getCoordY(), appendDirection.getCoordZ());

			} else if (appendElem instanceof DMArc) {
				DMArc appendElem1 = (DMArc)appendElem;
				DMArc appendArc = (DMArc)appendElem1.clone();
				// An arc is drawn through its approximating polyline, raised by the arc's own
				// upShift instead of 0.0.
				Polyline3d polyline3d = appendArc.getApproxPolyline();
				int count = polyline3d.size();
				double[] tx = polyline3d.getX();
				double[] ty = polyline3d.getY();
				double[] tz = polyline3d.getZ();
                boolean hide = appendArc.getHiddenKind() != 0;
				if (dmScene != null) {
                  appendArc.setLinesProxy(dmScene.addPolyline(count, tx, ty, tz,
                   appendArc.getUpShift(), appendArc.getClassCode(),
                   appendArc.is3D() ? 3 : 2, hide, dmColorTable, offsetVector));
				}
				appendElem2 = appendArc;
				referPoint3d = new Point3d(appendArc.getCoordX(),
                  appendArc.getCoordY(), appendArc.getCoordZ());

			} else if (appendElem instanceof DMAnnotation) {
				DMAnnotation appendElem1 = (DMAnnotation)appendElem;
                DMAnnotation appendAnnot = (DMAnnotation)appendElem1.clone();
				appendElem2 = appendAnnot;
				referPoint3d = new Point3d(appendAnnot.getCoordX(),
                  appendAnnot.getCoordY(), appendAnnot.getCoordZ());
				// Annotations are collected and added to the scene together after the loop.
				annotList.add(appendAnnot);
			} else {
				 // Unknown element types are logged and skipped without a report entry, so the i +
				 // 1 numbering can leave gaps.
				 ErrorLog.println(
				 "LandSlide4Action::append3DTo2D unknown elem");
				 continue;
			}

			// The clone is linked to the target scene and data before it is added.
			appendElem2.setDmScene(dmScene);     // 逆ポインタセット
			appendElem2.setDmData(dmData);       // 逆ポインタセット
			// The date and the precise kind read from the clone are used when it is added without
			// a neighbour.
			String preDateGet = appendElem2.getDateGet();
			int preciseKind0 = appendElem2.getPreciseKind0();

            if (insPrevElem != null) {
              // A clone is placed relative to the last element of its class when one exists. If
              // that fails, the failure is logged and the clone is added by date and precise kind
              // instead.
              if (!dmData.addElement(appendElem2, insPrevElem)) {
                ErrorLog.println(
                 "LandSlide4Action::append3DTo2D fail addElement");
                dmData.addElement(appendElem2, preDateGet, preciseKind0);
              }
            } else {
              dmData.addElement(appendElem2, preDateGet, preciseKind0);
            }
			if (geoStateEdit != null) {
			  // The element is marked deleted while its state is stored into the pre-state, so
			  // that state records it as absent before the edit. The flag is then cleared.
			  appendElem2.setDeleted(true);
			  appendElem2.storeState(geoStateEdit.getPreState());
			  appendElem2.setDeleted(false);
			}
			if (report != null) {
			  // The entry number is the element's position in the append list, counting from 1.
			  report.addInfo(i + 1,
				"２次元DMファイル " + dmData.getFileName() + " に要素追加 "
				+ DMInfo.getMessage(appendElem2, false),
				appendElem2, referPoint3d);
			}
		}

		if (dmScene != null && annotList.size() > 0) {
			// All collected annotations are added to the scene in one call.
			dmScene.addAnnotation(annotList, 18, dmColorTable, offsetVector);
        }
	}

	//--------------------------------------------------------------------------

	/**
	 * 開いているＤＭファイルを２次元・３次元の組にする
	 * 接頭辞「Map」「Tin」を除いた名前が同じファイルを組にし、
	 * 残りは同名でサイズの大きいほうを２次元とみなして組にする
	 * 組にならないファイルはlistElseに入れる
	 *
	 * @return 組の数
	 */
    private int pairDmFile(ArrayList list2D, ArrayList list3D, ArrayList listElse) {
    	ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		// With no open files, the lists are left untouched.
		if (size == 0) {
			return 0;
		}
		DMMediator[] dmMediatorArray = new DMMediator[size];
		File[] fileArray = new File[size];
		String[] prefixArray = new String[size];
		for (int i = 0; i < size; i++) {
    		dmMediatorArray[i] = (DMMediator)dmMediatorList.get(i);
    		fileArray[i] = dmMediatorArray[i].getOpenFile();
			String fileName = fileArray[i].getName();
			// A prefix is recorded only for names longer than three characters, so a file named
			// exactly Map never pairs by prefix.
			if (fileName.length() > 3) {
				 prefixArray[i] = fileName.substring(0, 3);
			}
		}

		// Map/Tinを組にする（接頭辞を除いたファイル名が同じ）
		for (int i = 0; i < size; i++) {
			// A Map file, matched ignoring case, pairs with a Tin file whose name after the prefix
			// is exactly equal, with case counted. For example, MapA01.dm pairs with tinA01.dm but
			// not with TinA01.DM.
			if (prefixArray[i] == null
				|| prefixArray[i].compareToIgnoreCase("Map") != 0) {
				continue;
			}
			String fileName = fileArray[i].getName();
			String seg1 = fileName.substring(3, fileName.length());  // 接頭辞を除去
			for (int j = 0; j < size; j++) {
				if (j == i || prefixArray[j] == null
					|| prefixArray[j].compareToIgnoreCase("Tin") != 0) {
					continue;
				}
				String fileName2 = fileArray[j].getName();
				String seg2 = fileName2.substring(3, fileName2.length());  // 接頭辞を除去
				if (seg1.compareTo(seg2) == 0) {
	                list2D.add(dmMediatorArray[i]);
	                list3D.add(dmMediatorArray[j]);
					// Clearing both entries keeps the Tin file from pairing again and leaves both
					// files out of the name pass and out of listElse.
					prefixArray[i] = null;
					prefixArray[j] = null;
					dmMediatorArray[i] = null;
					dmMediatorArray[j] = null;
					break;
				}
			}
		}

		// 残りのファイルから同名の組を抜き出す
		for (int i = 0; i < size; i++) {
			if (dmMediatorArray[i] == null) {
				continue;
			}
			String fileName = fileArray[i].getName();

			for (int j = 0; j < size; j++) {
				if (i == j || dmMediatorArray[j] == null) {
					continue;
				}
				String fileName2 = fileArray[j].getName();
				if (fileName.compareToIgnoreCase(fileName2) != 0) {
					 continue;
				}

				// 同名のペアが見つかったのでサイズ比較
				long fileByte1 = fileArray[i].length();
				long fileByte2 = fileArray[j].length();
				if (fileByte1 > fileByte2) {
	                list2D.add(dmMediatorArray[i]);
	                list3D.add(dmMediatorArray[j]);

				} else if (fileByte2 > fileByte1) {
	                list2D.add(dmMediatorArray[j]);
	                list3D.add(dmMediatorArray[i]);

				} else {    // 同じサイズ
					LandReport landReport = appMediator.getLandReport();
					landReport.report(Reportable.WARNING,
                        "以下の２ファイルは、同一ファイル名で、同じサイズ(" +
						fileByte1 + "byte)です");
					landReport.report(Reportable.REPORT,
						" " + fileArray[i].getAbsolutePath());
					landReport.report(Reportable.REPORT,
						" " + fileArray[j].getAbsolutePath());
					continue;
				}
				dmMediatorArray[i] = null;
				dmMediatorArray[j] = null;
				// Stops searching for partners of i once it is paired.
				break;  // 組になったファイルはこれ以上組にしない
			}
		}

		// Pairs are always added to both lists together, so their sizes are expected to match.
		if (list2D.size() != list3D.size()) {
			ErrorLog.println(
			  "LandSlide4Action::pairDmFile not match size");
		}

		// 残り
		for (int i = 0; i < size; i++) {
			if (dmMediatorArray[i] != null) {
                listElse.add(dmMediatorArray[i]);
			}
		}

        // The number of pairs is the size of list2D.
        return list2D.size();
    }
}
