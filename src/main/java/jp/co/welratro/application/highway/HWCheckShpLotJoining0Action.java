/*
 * Compares the point shapefiles of different lots where they join. For every pair of open lot
 * names and each point kind selected in the dialog (lane, compartment, border), it opens
 * "<lot>_<kind>.shp" for both lots. It then runs two checks in both directions: points at the same
 * XYZ with different NODE_ID (process10, using a PointChecker built on the reference file) and
 * points with the same NODE_ID at different XYZ (process20, using a map from NODE_ID to reference
 * points). Errors go to errorInfoItem numbered by the inherited consecutiveChecked counter, which
 * each check resets. The dialog must be confirmed first, because process03 and process04 read its
 * selections.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 	ロット間の接合検査
 */
public class HWCheckShpLotJoining0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ロット間の接合検査";

	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	private static final String FIELD_NAME_NODE_ID = "NODE_ID";
	
	private HWCheckShpLotJoining0Dialog hwCheckShpLotJoining0Dialog = null;	//接合検査ダイアログ

	/**
	 * コンストラクタ
	 * @param hasLicense	ライセンスがある場合はtrue、ない場合はfalse
	 * @param appMediator	中継クラス
	 */
	public HWCheckShpLotJoining0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
		// Overwrites the inherited flag with true after super has received the argument, and
		// processDialog's license prompt is decided by this flag.
		this.hasLicense = true;
	}
	
	
	/**
	 * （WelraTroActionをオーバーライド）
	 * @return true：ＯＫボタンが押された場合、false：ＣＡＮＣＥＬボタンが押された場合
	 */
	@Override
	public boolean processDialog()
	{
		if(hasLicense == false)
		{
			if(appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部機能しません") == false)
			{
				return false;			//キャンセルの場合、
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred once; later runs only re-initialize it.
		if(hwCheckShpLotJoining0Dialog == null)
		{
			hwCheckShpLotJoining0Dialog = new HWCheckShpLotJoining0Dialog(MENU_NAME, appMediator);
			hwCheckShpLotJoining0Dialog.initialize();
			hwCheckShpLotJoining0Dialog.pack();
			hwCheckShpLotJoining0Dialog.setLocationToCenter(landFrame);
		} else
		{
			hwCheckShpLotJoining0Dialog.initialize();
		}
		hwCheckShpLotJoining0Dialog.setVisible(true);
		if(hwCheckShpLotJoining0Dialog.isOK() == false)
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * （WelraTroActionをオーバーライド）
	 * @param errorInfoItem				ＧｅｏＣｏａｃｈ形式
	 *				Ｃｓｖ形式でチェック結果を出力する場合に使う
	 *				（""でくくる個数が変化する）
	 *				イニシャルにはヘッダ行の
	 *				文字列配列が入っている
	 *				その文字列配列を最初にＣｓｖファイルに書き
	 *				２行目からエラーの文字列配列を出力していく
	 * @param warningInfoItem			注意情報を出力する
	 * @param rect3d					マウスで指定された領域
	 * @return true：本メソッドでエラー・注意情報を
	 *					チェックリストにエラー・注意情報を出力する
	 * 					false:WelraTroFrame#processCheckとGeoCoachAction#checkShapeAttribute()で処理
	 */
	@Override
	public boolean process00(CheckInfo errorInfoItem,
		CheckInfo warningInfoItem,
		Rect3d rect3d)
	{
		// Returning true tells the caller that this action writes its own results; warningInfoItem
		// is not written by process01.
		process01(errorInfoItem, warningInfoItem);
		return true;
	}


	/**
	 * 検査処理
	 * @param errorInfoItem	エラー配列
	 * @param warningInfoItem	注意配列
	 */
	private void process01(CheckInfo errorInfoItem, CheckInfo warningInfoItem)
	{
		SHPData[] shpDataArray = appMediator.getShpDataArray();		//開かれているシェープファイルの配列を取得する
		if(shpDataArray == null)
		{
			appMediator.showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		// At least two lot names are needed to form a pair; an empty array passes both tests, and
		// process02 then forms no pairs.
		String[] lotNameArray = HWCheckShpUtil.listupLotName(appMediator);
		if(lotNameArray == null)
		{
			appMediator.showWarningDialog("開かれているシェープファイルからロット名が取得できません");
			return;
		} else if(lotNameArray.length == 1)
		{
			appMediator.showWarningDialog("開かれているロットは「" + lotNameArray[0] + "のみです");
			return;
		}
		landReport.report(Reportable.REPORT, "ロット名");
		for(int ii = 0; ii < lotNameArray.length; ii++)
		{
			landReport.report(Reportable.REPORT, " " + lotNameArray[ii]);
		}
		process02(lotNameArray, errorInfoItem);
	}


	/**
	 * ロットのペアを求め、ＳＨＰファイルの比較をする
	 * @param lotNameArray	ロット名の配列
	 * @param errorInfoItem	エラー配列
	 */
	private void process02(String[] lotNameArray, CheckInfo errorInfoItem)
	{
		// Every unordered pair is compared, not only neighbours in the array: three lots give
		// (0,1), (0,2) and (1,2), and n lots give n(n-1)/2 pairs.
		for(int ii = 0; ii < (lotNameArray.length - 1); ii++)
		{
			for(int jj = ii + 1; jj < lotNameArray.length; jj++)
			{
				process03(lotNameArray[ii], lotNameArray[jj], errorInfoItem);
			}
		}
	}


	/**
	 * 隣り合う２個のロット名からシェープファイルを読み取り、接合点・境界点・レーン点を比較する
	 * @param lotName0	隣り合う１個目のロット名
	 * @param lotName1	隣り合う２個目のロット名
	 * @param errorInfoItem	エラー配列
	 * @see #process04(String, String, String, CheckInfo)
	 */
	private void process03(String lotName0, String lotName1, CheckInfo errorInfoItem)
	{
		Chk.wrt("HWCheckShpLotJoining0Action::process11 lotName0 = " + lotName0);
		Chk.wrt("HWCheckShpLotJoining0Action::process11 lotName1 = " + lotName1);
		landReport.report(Reportable.REPORT, lotName0 + " : " + lotName1);
		// Each selected kind is checked independently, so with none selected only the lot-pair
		// report line is written.
		if(hwCheckShpLotJoining0Dialog.isTargetLanePoint() == true)
		{
			process04(lotName0, lotName1, "lane_point", errorInfoItem);
		}
		if(hwCheckShpLotJoining0Dialog.isTargetCompartmentPoint() == true)
		{
			process04(lotName0, lotName1, "compartment_point", errorInfoItem);
		}
		if(hwCheckShpLotJoining0Dialog.isTargetBorderPoint() == true)
		{
			process04(lotName0, lotName1, "border_point", errorInfoItem);
		}
	}


	/**
	 * 隣り合う２個のロットのシェープファイルを比較する
	 * @param lotName0		隣り合う１個目のロット名
	 * @param lotName1		隣り合う２個目のロット名
	 * @param shpFileName	接合点・境界点・レーン点
	 * @param errorInfoItem	エラー配列
	 * @see #process10(SHPData, SHPData, CheckInfo)
	 * @see #process20(SHPData, SHPData, CheckInfo)
	 */
	private void process04(String lotName0, String lotName1, String shpFileName, CheckInfo errorInfoItem)
	{
		// For example, lot "A" with kind "lane_point" looks for the open file "A_lane_point.shp".
		String fileNameX = lotName0 + "_" + shpFileName + ".shp";
		String fileNameY = lotName1 + "_" + shpFileName + ".shp";
		SHPData shpData0 = HWCheckShpUtil.getShpData(fileNameX, appMediator);//開かれている特定のシェープファイルを取得する
		SHPData shpData1 = HWCheckShpUtil.getShpData(fileNameY, appMediator);
		// Both lookups run before returning, so a missing file from either lot is reported even
		// when the other is also missing.
		boolean isFound = true;
		if(shpData0 == null)
		{
			landReport.report(Reportable.ATTENTION, fileNameX + "が開かれていません");
			isFound = false;
		}
		if(shpData1 == null)
		{
			landReport.report(Reportable.ATTENTION, fileNameY + "が開かれていません");
			isFound = false;
		}
		if(isFound == false)
		{
			return;
		}
		Chk.wrt("HWCheckShpLotJoining0Action::process04 lotName0 = " + lotName0);
		Chk.wrt("HWCheckShpLotJoining0Action::process04 lotName1 = " + lotName1);
		landReport.report(Reportable.REPORT, " " + shpFileName);
		if(hwCheckShpLotJoining0Dialog.isCheckNodeID() == true)
		{
			// Each call checks only target points against the reference, so both directions run,
			// and one mismatching pair can appear once from each side.
			process10(shpData0, shpData1, errorInfoItem);			//ＰｏｉｎｔＣｈｅｃｋｅｒを使って、同じＸＹＺなのにＮｏｄｅＩＤが違う点を調べる
			process10(shpData1, shpData0, errorInfoItem);
		}
		if(hwCheckShpLotJoining0Dialog.isCheckCoordinate() == true)
		{
			process20(shpData0, shpData1, errorInfoItem);			//同じＮｏｄｅＩＤなのにＸＹＺが違う点を調べる
			process20(shpData1, shpData0, errorInfoItem);
		}
		return;
	}


	/**
	 * 参照のシェープファイルから、ＰｏｉｎｔＣｈｅｃｋｅｒを作成する
	 * ＰｏｉｎｔＣｈｅｃｋｅｒを使って、同じＸＹＺなのにＮｏｄｅＩＤが違う点を調べる
	 * @param shpDataTar	対象のシェープポイントファイル
	 * @param shpDataRef	参照のシェープポイントファイル
	 * @param errorInfoItem	エラー配列
	 */
	private void process10(SHPData shpDataTar, SHPData shpDataRef, CheckInfo errorInfoItem)
	{
		// The reference file's points are indexed for coordinate lookup; the cast below shows that
		// the looked-up source objects are SHPPoint records.
		PointChecker pointCheckerRef = SHPDataUtil.createPointCheckerPoint(shpDataRef);
		if(pointCheckerRef == null)
		{
			ErrorLog.println("HWCheckShpLotJoining0Action::process10 pointCheckerRef is null");
			return;
		}
		SHPPoint[] shpPointTar = shpDataTar.getPointArray();
		if(shpPointTar == null)
		{
			ErrorLog.println("HWCheckShpLotJoining0Action::process10 shpPointTar is null");
			return;
		}
		// Reset so the row numbers and the reported error count cover only this direction of this
		// file pair.
		consecutiveChecked = 0;
		for(int ii = 0; ii < shpPointTar.length; ii++)
		{
			Object[] object = pointCheckerRef.pickSourceArray(shpPointTar[ii].getCoordX()
				, shpPointTar[ii].getCoordY()
				, shpPointTar[ii].getCoordZ());
			if(object != null)
			{
				Chk.wrt("HWCheckShpLotJoining0Action::process10 object"
					+ ".length = " + object.length);
				for(int jj = 0; jj < object.length; jj++)
				{
					SHPPoint shpPointRef = (SHPPoint)object[jj];
					String nodeIDTar = shpPointTar[ii].getAttributeString(FIELD_NAME_NODE_ID);
					String nodeIDRef = shpPointRef.getAttributeString(FIELD_NAME_NODE_ID);
					Chk.wrt("HWCheckShpLotJoining0Action::process10 ii=" + ii + "jj=" + jj
						+ " nodeIDTar = " + nodeIDTar);
					Chk.wrt("HWCheckShpLotJoining0Action::process10 ii=" + ii + "jj=" + jj
						+ " nodeIDTar = " + nodeIDTar);
					// NODE_IDs are compared as exact strings, so "1" and "01" count as different
					// even though they denote the same number.
					if(nodeIDRef.compareTo(nodeIDTar) != 0)
					{
						// The row is attached to the target point but marked at the reference
						// point's coordinates.
						Point3d point3d = shpPointRef.createPoint3d();
						String string = shpDataTar.getFileName()
							+ " " + FIELD_NAME_OBJECTID
							+ "=" + shpPointTar[ii].getAttributeString(FIELD_NAME_OBJECTID);
						string += " " + FIELD_NAME_NODE_ID + "=" + nodeIDTar;
						string += " " + shpDataRef.getFileName();
						string += " 同じXYZですがノードID=" + nodeIDRef + "が異なります ";
						consecutiveChecked++;
						errorInfoItem.addInfo(consecutiveChecked, string, shpPointTar[ii], point3d);
					}
				}
			}
		}
		landReport.report(Reportable.REPORT
			, "  同じXY座標について、ノードIDの一致　エラーの数=" + consecutiveChecked);
	}


	/**
	 * 同じノードIDで、ＸＹＺポイントの比較をする
	 * @param shpDataTar	対象のＳＨＰファイル
	 * @param shpDataRef	参照のＳＨＰファイル
	 * @param errorInfoItem	エラー配列
	 */
	private void process20(SHPData shpDataTar, SHPData shpDataRef, CheckInfo errorInfoItem)
	{
		SHPPoint[] shpPointTar = shpDataTar .getPointArray();
		if(shpPointTar == null)
		{
			ErrorLog.println("HWCheckShpLotJoining0Action::process10 shpPointTar is null");
			return;
		}
		SHPPoint[] shpPointRef = shpDataRef.getPointArray();
		if(shpPointRef == null)
		{
			ErrorLog.println("HWCheckShpLotJoining0Action::process10 shpPointRef is null");
			return;
		}
	 	// Groups reference points by NODE_ID, with a list because an ID may repeat, so each target
	 	// point needs one map lookup instead of a scan of every reference point.
	 	HashMap hashMap = new HashMap(shpPointRef.length);
		for(int ii = 0; ii < shpPointRef.length; ii++)
		{
			String nodeIDRef = shpPointRef[ii].getAttributeString(FIELD_NAME_NODE_ID);
			ArrayList arrayList = (ArrayList)hashMap.get(nodeIDRef);
			if(arrayList == null)
			{
				arrayList = new ArrayList(2);
				hashMap.put(nodeIDRef, arrayList);
			}
			arrayList.add(shpPointRef[ii]);
		}
		// Reset per direction; the measure fields track progress over the target points.
		consecutiveChecked = 0;
		measureCountAll = shpPointTar.length;
		for(int ii = 0; ii < shpPointTar.length; ii++)
		{
			measureCountCurrent = ii;
			String nodeIDTar = shpPointTar[ii].getAttributeString(FIELD_NAME_NODE_ID);
			ArrayList arrayList = (ArrayList)hashMap.get(nodeIDTar);
			// A target ID absent from the reference file is not reported; this check only compares
			// coordinates of IDs found in both files.
			if(arrayList == null)
			{
				continue;
			}
			{
				for(int jj = 0; jj < arrayList.size(); jj++)
				{
					SHPPoint shpPointRef2 = (SHPPoint)arrayList.get(jj);
					if(shpPointRef2.getAttributeString(FIELD_NAME_NODE_ID).compareTo(nodeIDTar) != 0)
					{
						continue;
					}
					Chk.wrt("HWCheckShpLotJoining0Action::process20 ii=" + ii + " jj=" + jj
						+ " nodeIDTar = " + nodeIDTar);
					Chk.wrt("HWCheckShpLotJoining0Action::process20 ii=" + ii + " jj=" + jj
						+ " nodeIDTar = " + nodeIDTar);
					SHPPoint shpPointTar2 = shpPointTar[ii];
					double coordX0 = shpPointTar2.getCoordX();
					double coordY0 = shpPointTar2.getCoordY();
					double coordZ0 = shpPointTar2.getCoordZ();
					double coordX1 = shpPointRef2.getCoordX();
					double coordY1 = shpPointRef2.getCoordY();
					double coordZ1 = shpPointRef2.getCoordZ();
					// Geom3d.isSame decides whether the two positions match; only a mismatch
					// produces a row.
					if(Geom3d.isSame(coordX0, coordY0, coordZ0, coordX1, coordY1, coordZ1) == false)
					{
						Chk.wrt("HWCheckShpLotJoining0Action::process20　diff ii=" + ii + " jj=" + jj
							+ " nodeIDTar = " + nodeIDTar);
						Chk.wrt("HWCheckShpLotJoining0Action::process20 diff ii=" + ii + " jj=" + jj
							+ " nodeIDTar = " + nodeIDTar);
						// The row is marked at the target point, and its two-point polyline runs
						// from the target to the reference position to show the offset.
						Point3d point3d = shpPointTar2.createPoint3d();
						Polyline3d polyline3d = new Polyline3d(2);
						polyline3d.add(coordX0, coordY0, coordZ0);
						polyline3d.add(coordX1, coordY1, coordZ1);
						String string = shpDataTar.getFileName()
							+ " " + FIELD_NAME_OBJECTID
							+ "=" + shpPointTar2.getAttributeString(FIELD_NAME_OBJECTID);
						string += " " + FIELD_NAME_NODE_ID + "=" + nodeIDTar;
						string += " " + shpDataRef.getFileName();
						string += " 同じノードIDでXYZ座標が異なります ";
						consecutiveChecked++;
						errorInfoItem.addInfo(consecutiveChecked, string, shpPointTar2, point3d, polyline3d);
					}
				}
			}
		}
		// The count reported is only for this direction, since consecutiveChecked was reset at the
		// start of this call.
		landReport.report(Reportable.REPORT
			, "  同じノードIDについて、XYZ座標の一致を　エラーの数=" + consecutiveChecked);
	}
}
