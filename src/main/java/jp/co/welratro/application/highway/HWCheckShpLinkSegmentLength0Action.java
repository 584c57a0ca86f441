/*
 * Checks the planar XY length of every segment between consecutive vertices of each link polyline
 * in the open polyline shapefiles, and lists segments whose length is not strictly inside the
 * dialog's minimum–maximum range. processDialog must confirm the dialog first, because process01,
 * process02 and process03 all read thresholds and options from that dialog field. process00 calls
 * process01, which walks the open files and hands each polyline file to process02. process02 owns
 * the counters, the min/max pair and the row list, and process03 fills them for one polyline.
 * process02 then reports totals and adds rows to the check list, optionally sorted longest first
 * through DataSet.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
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
* 
* 　リンクの区間線長（ノードの間の線長）をチェックする
*/
public class HWCheckShpLinkSegmentLength0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "リンク間長(ノード間長)検査";
	
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	private static final String FIELD_NAME_PT_CLAS_C = "PT_CLAS_C";
	private static final int FIELD_VALUE_PT_CLASS_C_1 = 1;
	
	private HWCheckShpLinkSegmentLength0Dialog hwCheckShpLinkSegmentLength0Dialog = null;

	/**
	 * コンストラクタ
	 * @param hasLicense	ライセンスがある場合はtrue、ない場合はfalse
	 * @param appMediator	中継クラス
	 */
	public HWCheckShpLinkSegmentLength0Action(boolean hasLicense, AppMediator appMediator)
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
		
		// The dialog is built, packed and centred only on first use; later calls just
		// re-initialize it, keeping its size and position.
		if(hwCheckShpLinkSegmentLength0Dialog == null)
		{
			hwCheckShpLinkSegmentLength0Dialog = new HWCheckShpLinkSegmentLength0Dialog(MENU_NAME, appMediator);
			hwCheckShpLinkSegmentLength0Dialog.initialize();
			hwCheckShpLinkSegmentLength0Dialog.pack();
			hwCheckShpLinkSegmentLength0Dialog.setLocationToCenter(landFrame);
		} else
		{
			hwCheckShpLinkSegmentLength0Dialog.initialize();
		}
		hwCheckShpLinkSegmentLength0Dialog.setVisible(true);
		// The result of this confirmation gates processing, which later reads its settings from
		// this same dialog instance.
		if(hwCheckShpLinkSegmentLength0Dialog.isOK() == false)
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
	public boolean process00(CheckInfo errorInfoItem, CheckInfo warningInfoItem, Rect3d rect3d)
	{
		// Returning true tells the caller that this action writes its own results into
		// errorInfoItem; warningInfoItem is passed on but process01 never writes to it.
		process01(errorInfoItem, warningInfoItem);		//検査処理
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

		// These values are read here only for the report line; process02 and process03 read them
		// again from the dialog.
		double lengthMin = hwCheckShpLinkSegmentLength0Dialog.getLengthMin();
		double lengthMax = hwCheckShpLinkSegmentLength0Dialog.getLengthMax();
		landReport.report(Reportable.REPORT, "閾値　" + lengthMin + " から " +  lengthMax);

		for(int ii = 0; ii < shpDataArray.length; ii++)
		{
			// Only polyline files are checked; node point files are looked up separately per link
			// file in process02.
			if(shpDataArray[ii].isPolyline())
			{
				process02(shpDataArray[ii], errorInfoItem);				//複数のリンクのシェープファイルのうち、１個のリンクのシェープファイルを検査する
			}
		}
	}
	

	/**
	 * 複数のリンクのシェープファイルのうち、１個のリンクのシェープファイルを検査する
	 * @param shpDataLink	リンクのシェープファイル
	 * @param errorInfoItem	エラー配列
	 */
	private void process02(SHPData shpDataLink, CheckInfo errorInfoItem)
	{
		SHPData shpDataNode = null;
		// With class-code referral on, a link file without a matching node file is skipped
		// entirely after a warning, so none of its segments are measured or counted.
		if(hwCheckShpLinkSegmentLength0Dialog.isReferPointClassCode())	//ノードのカテゴリコードを参照する
		{
			shpDataNode = HWCheckShpUtil.getShpDataNode(shpDataLink, appMediator);//ノードのシェープファイルを取得する
			if(shpDataNode == null)
				{
				landReport.report(Reportable.WARNING
					, shpDataLink.getFileName() + "に対応するノードのシェープファイルがありません");
				return;
			}
		}
		SHPPolyline[] shpPolylineArray = shpDataLink.getPolylineArray();	//リンクのＸＹＺ座標を取得する
		// A null array returns before any summary line is reported for this file.
		if(shpPolylineArray == null)
		{
			return;
		}
		double lengthMin = hwCheckShpLinkSegmentLength0Dialog.getLengthMin();
		double lengthMax = hwCheckShpLinkSegmentLength0Dialog.getLengthMax();
		// This array accumulates across every polyline of this file. Index 0 holds short segments
		// and index 1 holds long ones.
		int[] countOutOfRange = new int[2];						//長さが範囲外の個数（短い、長い）
		double[] minmax = new double[2];								//長さが範囲外ののうち、最も小さい長さ、最も大きい長さ
		// Starting at the infinities lets the first out-of-range length replace both; if nothing
		// is out of range, these infinite values reach the two summary reports unchanged.
		minmax[0] = Double.POSITIVE_INFINITY;
		minmax[1] = Double.NEGATIVE_INFINITY;
		ArrayList dataList = new ArrayList();							//リストアップした線分のリスト
		// Sets the inherited measure fields to the file name and polyline count; the loop below
		// updates the current index.
		measureString0 = shpDataLink.getFileName();
		measureCountAll = shpPolylineArray.length;
		for(int ii = 0; ii < shpPolylineArray.length; ii++)
		{
			measureCountCurrent = ii;
			process03(shpPolylineArray[ii]
				, shpDataNode
				, countOutOfRange
				, minmax
				, dataList);																//１個のリンクをチェックする
		}
		landReport.report(Reportable.REPORT
			, shpDataLink.getFileName() + " 閾値より短いリンクの数 = " + Fmt.insertComma(countOutOfRange[0]));
		landReport.report(Reportable.REPORT
			, shpDataLink.getFileName() + " 閾値より長いリンクの数 = " + Fmt.insertComma(countOutOfRange[1]));
		landReport.report(Reportable.REPORT
			, shpDataLink.getFileName() + " 閾値外のリンクの最短長 = " + Fmt.fmt(minmax[0], 5) + "m");
		landReport.report(Reportable.REPORT
			, shpDataLink.getFileName() + " 閾値外のリンクの最長長 = " + Fmt.fmt(minmax[1], 5) + "m");
		if(dataList.isEmpty() == false)
		{
			Object[] object = dataList.toArray();
			DataSet[] dataSetArray = new DataSet[object.length];
			// The raw list is copied element by element into a typed array; this works because
			// process03 adds only DataSet objects.
			System.arraycopy(object, 0, dataSetArray, 0, object.length);
			if(hwCheckShpLinkSegmentLength0Dialog.isListupSort())
			{
				// DataSet.compareTo orders by descending length, so sorting lists the longest
				// segment first; unsorted rows keep polyline and segment order.
				Arrays.sort(dataSetArray);
			}
			for(int ii = 0; ii < dataSetArray.length; ii++)
			{
				DataSet dataSet = dataSetArray[ii];
				// Row numbers restart at 1 for each link file because ii is local to this call.
				errorInfoItem.addInfo(ii + 1, dataSet.string, dataSet.shpPolyline, dataSet.point3d, dataSet.polyline3d);
			}
		}
	}


	/**
	 * １個のシェープファイル連続して読み取り、線長をチェックする
	 * @param shpPolyline	１リンク
	 * @param shpDataNode	ノードのシェープファイル
	 * @param countOutOfRange	範囲外の個数
	 * @param minmax	最小、最大の値
	 * @param dataList	リストアップした線分のリスト
	 */
	private void process03(SHPPolyline shpPolyline
		, SHPData shpDataNode
		, int[] countOutOfRange
		, double[] minmax
		, ArrayList dataList)
	{
		double lengthMin = hwCheckShpLinkSegmentLength0Dialog.getLengthMin();
		double lengthMax = hwCheckShpLinkSegmentLength0Dialog.getLengthMax();
		// A polyline with fewer than two vertices produces no segments, so the loop below does not
		// run.
		int coordN = shpPolyline.getCount();							//リンクのＸＹＺ座標を取得する
		double[] coordX = shpPolyline.getX();
		double[] coordY = shpPolyline.getY();
		double[] coordZ = shpPolyline.getZ();
		SHPPoint[] shpPointNode = null;
		if(shpDataNode != null)
		{
			shpPointNode = HWCheckShpUtil.getNodeForLink(shpPolyline, shpDataNode, landReport);
			if(shpPointNode != null)
				{
				// Nodes are indexed by vertex position, so they must match the vertices one to
				// one; on mismatch the node array is dropped and the class-code skip is not
				// applied to this polyline.
				if(shpPointNode.length != coordN)
				{
					ErrorLog.println("HWCheckShpLinkSegmentLength0Action::process03 shpPointNode.length="
						+ shpPointNode.length + " coordN=" + coordN);
					shpPointNode = null;
				}
			} else
			{
				ErrorLog.println("HWCheckShpLinkSegmentLength0Action::process03 null shpPointNode");
			}

		}
		int kk = 0;
		// ii and jj are a consecutive vertex pair. Z is ignored in the length, e.g. (0,0) to (3,4)
		// gives 5 whatever the heights.
		for(int ii = 0, jj = 1; jj < coordN; ii++, jj++)
		{
			double d1 = coordX[jj] - coordX[ii];
			double d2 = coordY[jj] - coordY[ii];
			double dd = Math.sqrt(d1 * d1 + d2* d2);
			// The accepted range is open: with min 1 and max 100, a length of exactly 1 is counted
			// as short and exactly 100 as long.
			if((lengthMin < dd) && (dd < lengthMax))
			{
				continue;
			}
			if(shpPointNode != null)
				{


				// The first segment consults its start vertex and every later segment its end
				// vertex: segment 0–1 uses node 0, segment 1–2 uses node 2, segment 2–3 uses node
				// 3.
				if(ii == 0)
				{
					kk = ii;
				} else
				{
					kk = jj;
				}
				SHPPoint shpPointFieldNode = shpPointNode[kk];
				if(shpPointNode[kk].hasFieldName(FIELD_NAME_PT_CLAS_C) == true)
				{
					int ptClassC = shpPointFieldNode.getAttributeInt(FIELD_NAME_PT_CLAS_C);
					// A segment whose chosen node has PT_CLAS_C equal to 1 is excluded from the
					// counts, the min/max and the list.
					if(ptClassC == FIELD_VALUE_PT_CLASS_C_1)
					{
						Chk.wrt("HWCheckShpLinkSegmentLength0Action::process03 "
							+ "skip ii=" + ii + " jj=" + jj + " kk=" + kk);
						continue;
					}
				}
			}
			// Reaching here means dd <= lengthMin or dd >= lengthMax, so the else branch counts
			// lengths at or above the maximum.
			if(dd <= lengthMin)
			{
				countOutOfRange[0]++;							//短いリンク個数
			} else
			{
				countOutOfRange[1]++;							//長いリンク個数
			}
			if(dd < minmax[0])
			{
				minmax[0] = dd;
			}
			if(dd > minmax[1])
			{
				minmax[1] = dd;
			}
			Chk.wrt("HWCheckShpLinkSegmentLength0Action::process03 dd=" + dd);
			// The segment midpoint, including averaged Z, is the row's marker point, and the
			// two-point polyline is the segment itself.
			Point3d linkPoint3d = new Point3d((coordX[jj] + coordX[ii]) / 2.0,
				(coordY[jj] + coordY[ii]) / 2.0,
				(coordZ[jj] + coordZ[ii]) / 2.0);
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(coordX[ii], coordY[ii], coordZ[ii]);
			polyline3d.add(coordX[jj], coordY[jj], coordZ[jj]);

			String string = shpPolyline.getFileName();
			// OBJECTID is appended only when the field exists, so the row text may carry just the
			// file name, centre and length.
			if(shpPolyline.hasFieldName(FIELD_NAME_OBJECTID) == true)
			{
				string += " OBJECTID=" + shpPolyline.getAttributeString(FIELD_NAME_OBJECTID);
			}
			string += " リンクの中心座標=" + Fmt.getCoord(linkPoint3d);
			string += " リンク長=" + Fmt.fmt(dd, 5);
			// dd is stored separately so sorting compares the numeric length, not the formatted
			// text.
			dataList.add(new DataSet(string, shpPolyline, linkPoint3d, polyline3d, dd));
		}
	}

	/**
	 * ソート用データ
	 */
	private class DataSet implements Comparable
	{
		String string;
		SHPPolyline shpPolyline;
		Point3d point3d;
		Polyline3d polyline3d;
		double length;
		/**
		 * コンストラクタ
		 * @param string	文字列
		 * @param shpPolyline	ポリライン
		 * @param point3d	点
		 * @param polyline3d	ＸＹＺポリライン
		 * @param length		長さ
		 */
		DataSet(String string, SHPPolyline shpPolyline, Point3d point3d, Polyline3d polyline3d, double length)
		{
			this.string = string;
			this.shpPolyline = shpPolyline;
			this.point3d = point3d;
			this.polyline3d = polyline3d;
			this.length = length;
		}
		/**
		 * 逆順比較
		 * @param o	相手オブジェクト
		 * @return	比較結果
		 */
		@Override
		public int compareTo(Object o)
		{
			DataSet dataSet = (DataSet)o;
			// Descending order: comparing 5.0 with 2.0 returns -1, so 5.0 sorts ahead.
			if(this.length > dataSet.length)
			{
				return -1;
			} else if(this.length < dataSet.length)
			{
				return 1;
			} else
			{
				return 0;
			}
		}
	}
}
