/*
 * Checks the DM data files in a chosen folder against an index file by comparing each element's
 * real data kind with the coordinate dimension kind that the index gives its class code.
 * processDialog passes a license check, then shows a reused dialog. process00 then reads the index
 * path and folder path from that dialog, so the dialog must already exist and have been confirmed.
 * process01 validates the inputs and loads the index and the file list. process02 reads every DM
 * file before any check runs, and process11 checks one file at a time. Mismatches are grouped,
 * counted, sorted and reported, and each file ends with a summary line.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class DMIndexFile1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "インデックスファイルをチェック";

	private DMIndexFile1Dialog dmIndexFile1Dialog;


	public DMIndexFile1Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	//-- ダイアログ処理
	@Override
	public boolean processDialog() {
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if (dmIndexFile1Dialog == null) {
			dmIndexFile1Dialog = new DMIndexFile1Dialog(MENU_NAME, appMediator);
			dmIndexFile1Dialog.initialize();
			dmIndexFile1Dialog.pack();
			dmIndexFile1Dialog.setLocationToCenter(landFrame);
		}else {
			// A reused dialog is re-initialized so that values from a previous run do not carry
			// over; size and position are kept.
			dmIndexFile1Dialog.initialize();
		}

		dmIndexFile1Dialog.setVisible(true);
		if (! dmIndexFile1Dialog.isOK()) {
			return false;
		}

		return true;
	}

	//-- メンバ関数処理
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo otherCheckInfo, GeoStateEdit stateEdit) {
		// Returns true whatever happens; problems reach the user only through landReport warnings.
		process01(checkInfo);
		return true;
	}

	private void process01(CheckInfo checkInfo) {
		// インデックスファイルを読み込んで、DMIndexRecにセット
		String indexPath = dmIndexFile1Dialog.getOpenDmi();
		if (indexPath == null || indexPath.length() == 0) {
			landReport.report(Reportable.WARNING, "インデックスファイルが指定されていません");
			return;
		}

		File indexFile = new File(indexPath);
		if (!indexFile.exists()) {
			landReport.report(Reportable.WARNING, indexFile.getAbsolutePath() + " インデックスファイルがありません");
			return;
		}

		DMReader dmReader = new DMReader();
		DMIndexRec indexRec;

		try {
			indexRec = dmReader.readIndexFile(indexFile.getAbsolutePath(), landReport);
			// A null index record ends the run with no further message here.
			if (indexRec == null) {

				return;
			}

		} catch (DMFormatException e) {
			// A malformed index file only prints a stack trace and stops the check, without a
			// report line.
			e.printStackTrace();
			return;
		}

		// 検査対象のDMファイルを列挙
		String dmFolderPath = dmIndexFile1Dialog.getOpenKih();
		if (dmFolderPath == null || dmFolderPath.length() == 0) {
			landReport.report(Reportable.WARNING, "DMのフォルダが指定されていません");
			return;
		}

		File dmFolder = new File(dmFolderPath);
		if (!dmFolder.exists()) {
			landReport.report(Reportable.WARNING, dmFolder.getAbsolutePath() + " DMのフォルダがありません");
			return;
		}

		// Only a null result is treated as "no files"; an empty array goes on to process02 and
		// checks nothing.
		File[] dmFiles = DMFileUtil.listupDmFiles(dmFolder, landReport);
		if (dmFiles == null) {
			landReport.report(Reportable.WARNING, dmFolder.getAbsolutePath() + " に.dmあるいは.kihがありません");
			return;
		}

		// IndexRecと、DMElemsを突き合わせチェック。合わせてレポート。
		process02(dmFiles, indexRec, checkInfo);

		appMediator.showReportLastRow();
	}

	private void process02(File[] dmFiles, DMIndexRec indexRec, CheckInfo checkInfo) {

		// DMファイルの読み込みをしないと検査できないので
		// 最初にまとめて読み込み。
		DMData[] dmDatas = new DMData[dmFiles.length];
		for (int i = 0; i < dmFiles.length; i++) {
			dmDatas[i] = DMReadAction.createDmData(dmFiles[i], appMediator);
			// If any one file fails to load, the whole check is abandoned, including files already
			// read.
			if (dmDatas[i] == null) {
				return;
			}

			// The open line is reported only after the file has been read successfully.
			landReport.reportOpen(dmFiles[i]);
		}

		if (dmIndexFile1Dialog.isCheckRealDataKind()) {
			process10(dmDatas, indexRec, checkInfo);
		}
	}

	/** 実データ区分、あるいは、座標次元区分 のチェック */
	private void process10(DMData[] dmDatas, DMIndexRec indexRec, CheckInfo checkInfo) {
		for (int i = 0; i < dmDatas.length; i++) {
			// The numbering of check-list entries restarts at 1 for each DM file.
			consecutiveChecked = 0;	// リスト用
			process11(dmDatas[i], indexRec, checkInfo);
		}
	}

	/**
	 * One report line: all elements of one file that share a class code, real data kind and index
	 * dimension are folded into a single DataSet, and counter holds how many there were.
	 */
	private class DataSet implements Comparable {
		// key と、 stringReport は同じ、DataSet自体が、レポートの最小単位
		// 並び順のために、ファイル名と分類コード　を保持
		String fileName;
		int classCode;

		// キー
		int realDataKind;
		int coordDimensionKind;

		// 表示用
		String stringReport;
		int counter = 0;

		DataSet(String fileName, int classCode, int realDataKind, int coordDimensionKind, String stringReport) {
			this.fileName = fileName;
			this.classCode = classCode;
			this.realDataKind = realDataKind;
			this.coordDimensionKind = coordDimensionKind;
			this.stringReport= stringReport;
		}

		@Override
		public int compareTo(Object o) {
			// Assumes it is only compared with other DataSet objects; any other type throws
			// ClassCastException.
			DataSet other = (DataSet)o;

			// 一点目：ファイル名
			int comp1 = fileName.compareToIgnoreCase(other.fileName);
			if (comp1 != 0) {
				return comp1;
			}

			// 二点目：分類コード
			if (this.classCode < other.classCode) {
				return -1;
			}else if (this.classCode > other.classCode) {
				return 1;
			}

			// Entries with the same class code but different kinds compare equal, so their order
			// depends on the hash map's iteration order.
			return 0;
		}
	}

	private void process11(DMData dmData, DMIndexRec indexRec, CheckInfo checkInfo) {
		DMElem[] dmElems = dmData.getDmElemArray();
		if (dmElems == null) {
			return;
		}

		// 集約用にmap生成
		HashMap<String, DataSet> map = new HashMap<String, DataSet>();

		for (int i=0; i < dmElems.length; i++) {
			// 分類コードを指定して、IndexFileの中にあるかどうか　あるいは無い場合は２次元データか、３次元データか特定
			int classCode = dmElems[i].getClassCode();

			int coordDimensionKind = indexRec.getCoordDimensionKindDmi(classCode);
			// A zero dimension kind means the class code is not in the index, and such elements
			// are not checked.
			if (coordDimensionKind == 0) {
				// 基本的に、インデックスファイルに見当たらないやつは無視
				continue;
			}

			// 実データ区分と座標次元区分を突き合わせチェック。問題があれば、分類コード別に集約レポート
			boolean isOK = true;
			int realDataKind = dmElems[i].getRealDataKindInt();

			// Only real data kinds 2, 3 and 6 are checked; any other kind counts as OK. For
			// example, kind 6 with index dimension 2 is a mismatch, and kind 2 with dimension 2
			// passes.
			switch (realDataKind) {
			case 3:
			case 6:
				// 座標次元区分は3であるべき
				if (coordDimensionKind != 3) {
					// 異常
					isOK = false;
					Chk.wrt("DMIndexFile1Action::process11 classCode=" +  classCode + " coordDimensionKind=" + coordDimensionKind + " realDataKind=" + realDataKind);
				}
				break;

			case 2:
				// 座標次元区分は2であるべき
				if (coordDimensionKind != 2) {
					// 異常
					isOK = false;
					Chk.wrt("DMIndexFile1Action::process11 classCode=" +  classCode + " coordDimensionKind=" + coordDimensionKind + " realDataKind=" + realDataKind);
				}
				break;

			default:
				break;
		}

			// データセットの作成
			if (!isOK) {
				// The key contains every field that tells mismatches apart. Two elements with the
				// same class code, kind 2 and dimension 3 share one key, so their counter ends at
				// 2.
				String keyStrTmp = dmData.getFileName() + " 分類コード=" + classCode;
				keyStrTmp += " 実データ区分=" + realDataKind;
				keyStrTmp += " インデックスファイルでの座標次元区分=" + coordDimensionKind;

				DataSet dataSet = map.get(keyStrTmp);
				if (dataSet == null) {
					dataSet = new DataSet(dmData.getFileName(), classCode, realDataKind, coordDimensionKind, keyStrTmp);

					//テーブルにデータセットを登録
					map.put(keyStrTmp, dataSet);
				}

				// 同じキーの要素数をカウント
				dataSet.counter++;

				// リストアップオプションの確認
				if (dmIndexFile1Dialog.isListupToCheckedList()) {
					if (dmElems[i] instanceof DMPolyline) {
						// チェックリストのリストアップ用
						DMPolyline polyline = (DMPolyline)dmElems[i];
						Polyline3d orgPolyline = polyline.createPolyline3d();
						Point3d firstPoint = orgPolyline.getFirstPoint();

						// The counter goes up only for polylines and tuples that are added to the
						// list. Other mismatching element types are counted in the report but not
						// listed.
						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked, keyStrTmp, orgPolyline, firstPoint, orgPolyline);

					}else if (dmElems[i] instanceof DMTuple) {
						DMTuple objPoint = (DMTuple)dmElems[i];
	    				Point3d referPoint = objPoint.getReferPoint();

						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked, keyStrTmp, referPoint, referPoint);
					}
				}
			}
		}

		if (!map.isEmpty()) {
			// 集約結果を並び替えてレポート
			Object[] objs = map.values().toArray();
			DataSet[] dataSets = new DataSet[objs.length];
			// The values are copied into a typed array so that Arrays.sort can use
			// DataSet.compareTo.
			System.arraycopy(objs, 0, dataSets, 0, objs.length);

			// 保持しているValue用のクラスがComparableを実装しているので、それに基づいてソートされる
			Arrays.sort(dataSets);

			for (int i=0; i < dataSets.length; i++) {
				landReport.report(Reportable.WARNING,  dataSets[i].stringReport + " 要素数=" + Fmt.insertComma(dataSets[i].counter));
			}
		}

		// レポートの最後で、この情報が必要
		if (map.isEmpty()) {
			// Each file gets exactly one closing line: good news when it has no mismatch,
			// otherwise a warning that follows its grouped lines.
			landReport.report(Reportable.GOODNEWS, dmData.getFullName() + " DMの実データ区分と、インデックスファイルの座標次元区分 無");
		}else {
			landReport.report(Reportable.WARNING, dmData.getFullName() + " DMの実データ区分と、インデックスファイルの座標次元区分 有");
		}
	}
}
