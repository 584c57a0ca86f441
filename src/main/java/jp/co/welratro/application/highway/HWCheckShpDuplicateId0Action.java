/*
 * Finds OBJECTID values that occur more than once among the open shapefiles, grouped by feature
 * name. processDialog must run first, because the dialog's ObjectID option decides whether
 * anything runs. For each feature name, process01 collects the open files that have an OBJECTID
 * field and whose file name contains that feature name. process02 pools the alive records of those
 * files into a map keyed by the OBJECTID string. process03 adds one check entry for each record in
 * every group of two or more. The inherited consecutiveChecked counter is reset for each feature
 * name and advanced once per duplicate group.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ＩＤ重複検査<br>
 * 開いている、ファイル名が地物名を含むシェープファイルごとに、
 * ＯＢＪＥＣＴＩＤの重複を調べる
 */
public class HWCheckShpDuplicateId0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	// メニューに表示する文字列
	private static final String MENU_NAME = "ID重複検査";
	// シェープファイルのフィールドネーム名
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";

	/**
	 * Built on the first processDialog call and reused afterwards; process01 reads the ObjectID
	 * option from it.
	 */
	private HWCheckShpDuplicateId0Dialog hwCheckShpDuplicateId0Dialog;

	/**
	 * コンストラクタ
	 */
	public HWCheckShpDuplicateId0Action(boolean isShpFile, AppMediator mediator)
	{
		super(MENU_NAME, isShpFile, mediator);
		// Because this is set to true, the license confirmation in processDialog is never shown
		// for this action.
		hasLicense = true;
	}

	/**
	 * チェックの準備
	 */
	@Override
	public boolean processDialog()
	{
		if (!hasLicense)
		{
			if (!hasLicense)
			{
				if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません"))
				{
					return false;
				}
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if (hwCheckShpDuplicateId0Dialog == null)
		{
			// 初回はダイアログを作成する
			hwCheckShpDuplicateId0Dialog = new HWCheckShpDuplicateId0Dialog(MENU_NAME, appMediator);
			hwCheckShpDuplicateId0Dialog.initialize();
			hwCheckShpDuplicateId0Dialog.pack();
			hwCheckShpDuplicateId0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// ２回目以降は初期化だけ
			hwCheckShpDuplicateId0Dialog.initialize();
		}

		// isOK is read after setVisible returns, and a false result reports that the dialog was
		// not confirmed.
		hwCheckShpDuplicateId0Dialog.setVisible(true);
		if (!hwCheckShpDuplicateId0Dialog.isOK())
		{
			return false;
		}

		return true;
	}
	
	/**
	 * ＩＤ系の重複検査<br>
	 * OBJECTIDなど
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo adjustInfo, Rect3d currentExtent)
	{
		// process01 reports its own warnings, so this method returns true in every case.
		process01(checkInfo, adjustInfo);
		
		return true;
	}
	
	/**
	 * いま開かれているシェープファイルを地物名ごとに検査する
	 */
	private void process01(CheckInfo checkInfo, CheckInfo adjustInfo)
	{
		// When the ObjectID option is off, the check does nothing.
		if (hwCheckShpDuplicateId0Dialog.isCheckObjectID() == false)
		{
			return;
		}

		// 現在開いているシェープファイルを取得する
		SHPData[] shp = appMediator.getShpDataArray();
		if (shp == null)
		{
			appMediator.showWarningDialog("シェープファイルが開かれていません");
			return;
		}

		// ファイル名のキーワードとなる地物名をすべて列挙する
		String[] nameList = HWCheckShpUtil.listupFeatureName(appMediator);
		// A null list means no feature names were found, so no grouping is possible.
		if (nameList == null)
		{
			appMediator.showWarningDialog("開かれているシェープファイルから地物名が取得できません");
			return;
		}

		// 地物名ごとに処理をする
		for (int ii=0; ii < nameList.length; ii++)
		{
			Chk.wrt("HWCheckShpDuplicateId0Action::process01 featureName ii=" + ii + " " + nameList[ii]);

			// 重複検査ができる地物ファイル名のキーワードだけ取り出す
			ArrayList al = new ArrayList(shp.length);
			for (int jj=0; jj < shp.length; jj++)
			{
				// Files without an OBJECTID field are left out of every group.
				if (shp[jj].hasFieldName(FIELD_NAME_OBJECTID) == false)
				{
					// OBJECTIDフィールドをもっていないシェープファイルは重複検査しない
					continue;
				}

				int pos = shp[jj].getFileName().indexOf(nameList[ii]);
				if (pos > 0)
				{
					// 地物名を含むファイル名の場合、これは対象ファイルだ
					al.add(shp[jj]);
				}
			}

			// When no open file qualifies for this feature name, the case is written to the error
			// log and the name is skipped.
			if (al.isEmpty())
			{
				// ありえないはずだが...
				ErrorLog.println("HWCheckShpDuplicateId0Action::process01 featureName ii=" + ii + " " + nameList[ii]);
				continue;
			}

			// ArrayList を配列に変換する
			Object[] obj = al.toArray();
			// The list is copied into a typed array for process02.
			SHPData[] targetShp = new SHPData[obj.length];
			System.arraycopy(obj, 0, targetShp, 0, obj.length);

			// そして重複検査
			process02(nameList[ii], targetShp, checkInfo);
		}
	}

	/**
	 * ＩＤ系フィールドの重複検査<br>
	 * 対象ファイルのレコード配列（有効なレコードのみ）を回して
	 * フィールドを取得してＩＤの重複を調べる
	 */
	private void process02(String featureName, SHPData[] shp, CheckInfo checkInfo)
	{
		// The report lists the feature name and then each file checked under it.
		landReport.report(Reportable.REPORT, featureName);
		for (int ii=0; ii < shp.length; ii++)
		{
			landReport.report(Reportable.REPORT, "  " + shp[ii].getFileName());
		}

		// ＩＤごとのマップで重複検査をする
		HashMap valueMap = new HashMap();

		// ある地物名を含むシェープファイルの範囲で処理する
		for (int ii=0; ii < shp.length; ii++)
		{
			// 有効なレコードの配列をもらう
			SHPRecord[] record = shp[ii].getRecordArrayAlive();
			// Files with no alive records are skipped.
			if (record == null)
			{
				continue;
			}

			for (int jj=0; jj < record.length; jj++)
			{
				// Records from all files of one feature name share one map, so an ID repeated
				// across two files is found just like one repeated within a single file.
				String objectID = record[jj].getAttributeString(FIELD_NAME_OBJECTID);

				// The first record with an ID creates its group; each later record with the same
				// ID joins that group.
				DataSet dataSet = (DataSet)valueMap.get(objectID);
				if (dataSet == null)
				{
					dataSet = new DataSet(objectID);
					valueMap.put(objectID, dataSet);
				}
				else
				{
					// 重複発見
					Chk.wrt("HWCheckShpDuplicateId0Action::process02 find objectID=" + objectID);
				}

				dataSet.arrayList.add(record[jj]);
			}
		}

		// An empty map means none of the files had an alive record.
		if (valueMap.isEmpty())
		{
			// 有効なレコードが１個も無い場合などに発生する
			return;
		}

		// 集計する
		Object[] obj = valueMap.values().toArray();
		Chk.wrt("HWCheckShpDuplicateId0Action::process02 featureName object=" + obj.length);
		DataSet[] group = new DataSet[obj.length];
		System.arraycopy(obj, 0, group, 0, obj.length);

		// Entry numbering restarts for each feature name.
		consecutiveChecked = 0;
		int countDuplicate = 0;
		for (int ii=0; ii < group.length; ii++)
		{
			// Every group holds at least one record, so a size other than 1 means the ID occurs
			// two or more times.
			if (group[ii].arrayList.size() != 1)
			{
				// 重複ありの場合だけ処理
				process03(featureName, group[ii], checkInfo);
				countDuplicate++;
			}
		}

		// レポートに出力
		String text = "  同じIDの組数=" + Fmt.insertComma(countDuplicate);
		// GOODNEWS is used when no ID is repeated, and WARNING otherwise.
		if (countDuplicate == 0)
		{
			landReport.report(Reportable.GOODNEWS, text);
		}
		else
		{
			landReport.report(Reportable.WARNING, text);
		}
	}
	
	/**
	 * 重複だと判断されたレコードを１つずつチェックメッセージとしてだす
	 */
	private void process03(String featureName, DataSet group, CheckInfo checkInfo)
	{
		Object[] obj = group.arrayList.toArray();
		SHPRecord[] duplicate = new SHPRecord[obj.length];
		System.arraycopy(obj, 0, duplicate, 0, obj.length);
		
		// The number is advanced once per group, so all of that ID's records share one entry
		// number. For example, ID 15 found in two files gives two entries with the same number.
		consecutiveChecked++;
		// レコードごとに表示
		for (int ii=0; ii < duplicate.length; ii++)
		{
			String text = featureName + " " + FIELD_NAME_OBJECTID + "=" + group.objectID;
			// レコードが複数ファイルをまたいで重複しているとき、どのファイルからのレコードかを表示するために
			// ファイル名も表示
			text += " ファイル名=" + duplicate[ii].getFileName();
			// Point files are marked at the record's reference point; any other shape type is
			// handled as a polyline and shown whole.
			if (duplicate[ii].getShpData().isPoint())
			{
				Point3d referPt = duplicate[ii].getReferPoint();
				text += " 座標=" + Fmt.getCoord(referPt);
				checkInfo.addInfo(consecutiveChecked, text, duplicate[ii].getFirstAliveElem(), referPt);
			}
			else
			{
				// ポリラインの場合は、ポリラインを表示
				SHPPolyline shpLine = (SHPPolyline)duplicate[ii].getFirstAliveElem();
				// A polyline is located by its start point, which the message also prints.
				Point3d referPt = shpLine.getFirstPoint();
				text += " 始点の座標=" + Fmt.getCoord(referPt);
				Polyline3d line3d = shpLine.createPolyline3d();
				checkInfo.addInfo(consecutiveChecked, text, duplicate[ii].getFirstAliveElem(), referPt, line3d);
			}
		}
	}

	/**
	 * ある地物名（ファイル名）をもったシェープファイルのレコードから
	 * 同じＩＤのグループを作るためのデータセット
	 */
	private class DataSet
	{
		String objectID;
		/**
		 * Holds every record with this ID; after process02's loop its size is the number of times
		 * the ID occurs.
		 */
		ArrayList arrayList;

		DataSet(String objectID)
		{
			this.objectID = objectID;
			arrayList = new ArrayList(1);
		}
	}
}
