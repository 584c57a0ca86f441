/*
 * Checks numeric annotations in the loaded DM data against elevations taken from the first TIN
 * tile, and reports those whose difference meets the tolerance set in the dialog. actionPerformed
 * checks that both data sources exist, counts annotation class codes for the reused dialog, builds
 * a selected-code mask and starts a worker thread. checkProcess0 wraps the run with a wait cursor
 * and handles OutOfMemoryError. checkProcess1 passes each DM data set through checkProcess2, which
 * appends DataSet entries to a shared list and increments countNumber. The entries are then sorted
 * by absolute difference, largest first, and reported. The worker thread reads the dialog's
 * settings again during the run.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.geometry.Geom3d;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TINからの標高差(注記)コマンド
 */
public class DMTinAnnotationAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "TINからの標高差(注記)";
	private static final int ELEV_PLACE = 3;		//標高の小数点以下桁数

	private AppMediator appMediator;
	private DMTinAnnotationDialog dmTinAnnotationDialog;


	/**
	 * Number of annotations whose text passed the numeric test. checkProcess1 resets it for each
	 * run and checkProcess2 increments it on the worker thread.
	 */
	private int countNumber;


//------------------------------------------------------------------コンストラクタ
	/**
	 * コンストラクタ
	 * @param appMediator 同期用
	 */
	public DMTinAnnotationAction(AppMediator appMediator){
		super(MENU_NAME +"...");
		this.appMediator = appMediator;
	}


//------------------------------------------------------------------アクションイベント
	/**
	 * メニュー選択による処理
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e){
		ArrayList list = appMediator.getDmMediatorList();		//DM
		if(list == null || list.size() == 0){
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
				"DMTinAnnotationDialog", appMediator.getLandFrame());
			return;
		}
		//TIN
		TriPointTile tile = appMediator.getTriPointTile(0);
		if(tile == null){
			OkHelpDialog.showDialog(MENU_NAME, "TINデータがありません",
				"DMTinAnnotationDialog", appMediator.getLandFrame());
			return;
		}
		//すべての分類コードカウント
		int i;
		int listSize = list.size();
		// Indexed directly by class code, so codes must fall within 0 to 9999; every DM data set
		// adds its counts into this same array.
		int[] codeCount = new int[10000];
		for(i=0; i<listSize; i++){
			((DMMediator)list.get(i)).getDmData().getClassCodeCountAnnotation(codeCount);
		}
		//ダイアログ呼び出し
		boolean isExtend = appMediator.isExtendDm();			//拡張
		LandFrame landFrame = appMediator.getLandFrame();		//フレーム
		// The dialog is built, packed and centered only the first time; later calls just
		// re-initialize it with the fresh counts and extension flag.
		if(dmTinAnnotationDialog == null){
			dmTinAnnotationDialog = new DMTinAnnotationDialog(codeCount,isExtend,
				landFrame, MENU_NAME, appMediator);
			dmTinAnnotationDialog.initialize(codeCount, isExtend);
			dmTinAnnotationDialog.pack();
			dmTinAnnotationDialog.setLocationToCenter(landFrame);
		}else{
			dmTinAnnotationDialog.initialize(codeCount, isExtend);
		}
		dmTinAnnotationDialog.setVisible(true);
		//ダイアログキャンセル
		if(!dmTinAnnotationDialog.isOK())
			return;
		// Uses the same 0 to 9999 range as codeCount, because checkProcess2 indexes this mask with
		// each annotation's class code.
		boolean[] isSelectCode = new boolean[10000];
		if(dmTinAnnotationDialog.isUseCodeList()){
			//コード選択されているか
			if(dmTinAnnotationDialog.getSelectedCode(isSelectCode) <= 0){
				appMediator.showWarningDialog(MENU_NAME,"対象の分類コードが選択されていません");
				return;
			}
		}else{
			//注記コードのみのレコードを対象とする
			isSelectCode[8173] = true;
		}

		//ステータスバーの前のメッセージをクリア
		appMediator.messageToStatusbar(null);

		//チェックパネルのアクティブ化
		appMediator.popReportPanel();

		//新規スレッドで処理
		final boolean[] selectCode = isSelectCode;
		// Work runs on a new thread so the Swing event thread is not blocked; the mask is passed
		// through a final local for the anonymous class.
		Runnable runner = new Runnable(){
			public void run(){
				checkProcess0(selectCode);
			}
		};
		new Thread(runner).start();
	}
//------------------------------------------------------------------エラーチェック実処理
	private void checkProcess0(boolean[] selectCode){
		//処理中はWaitカーソルに変更
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved first, and the finally block restores it whether the run
		// completes or fails.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			checkProcess1(selectCode);
		}catch(OutOfMemoryError e){
			//メモリ不足
			System.gc();		//ガーベージコレクション実行
			LandReport rp = appMediator.getLandReport();
			rp.report(Reportable.WARNING, "メモリ不足のため"+ MENU_NAME +"が実行できませんでした");
			rp.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			landFrame.setCursor(cursor);
		}
	}
//------------------------------------------------------------------エラーチェック実処理
	private void checkProcess1(boolean[] selectCode){
		Performance perform = new Performance();

		LandReport rp = appMediator.getLandReport();
		rp.report(Reportable.REPORT, MENU_NAME +"開始...");

		appMediator.messageToStatusbar(MENU_NAME +"開始...");

		//レポート
		CheckInfo result = new CheckInfo(1000);

		// Uses tile index 0, the same tile whose presence actionPerformed checked.
		TriPointTile tile = appMediator.getTriPointTile(0);
		ArrayList dmMedlist = appMediator.getDmMediatorList();
		int listSize = dmMedlist.size();
		ArrayList list = new ArrayList(1000);
		// Reset here because the field persists between runs of this action.
		countNumber = 0;
		for(int i=0; i<listSize; i++){
			//DMデータごとの注記の処理
			checkProcess2(((DMMediator)dmMedlist.get(i)).getDmData(), tile, selectCode, list);
		}
		int count = list.size();
		if(count > 0){
			//標高差の大きい順にソートしてレポート
			Object[] dataArray = list.toArray();
			// DataSet.compareTo sorts larger absolute differences first, so diffs of -2.5 and +1.0
			// are numbered 1 and 2 in that order.
			Arrays.sort(dataArray);
			for(int i=0; i<count; i++){
				DataSet data = (DataSet)dataArray[i];
				// When hiding applies, Fmt.getCoord receives the flag and no annotation or point
				// is attached to the entry.
				boolean isHide = AppOpt.hide(i);		//セキュア時は座標情報を隠す
				result.addInfo(i+1,
					"TINからの標高差 "+
					(data.elev >= 0 ? "+" : "")+
						Fmt.fmt(data.elev, ELEV_PLACE) +"m "+
					"注記=["+ data.dmAnnotation.getAnnotation() +"] "+
					"TIN上="+ Fmt.fmt(data.point.z, ELEV_PLACE) +" "+
					DMInfo.getCodeName(data.dmAnnotation) +"  "+
					Fmt.getCoord(data.point, isHide),
					isHide ? null : data.dmAnnotation,
					isHide ? null : data.point);
			}
		}
		//レポートパネル出力
		if(dmTinAnnotationDialog.isReport()){
			// Only the detail list depends on isReport; the count line and the summary below are
			// always written.
			result.report(rp);
		}

		//対象コードのうち、文字列が数値となっている行数
		rp.report(Reportable.REPORT,
			"文字列が"+ (dmTinAnnotationDialog.isOnlyReal() ? "小数点を含む実数" : "数値") +
			"になっている注記の数は"+ countNumber +"です");

		//チェックOKの場合
		if(result.size() == 0){
			rp.report(Reportable.GOODNEWS,
				"指定された標高差以上の注記はありません");
		}

		//処理時間出力
		perform.report(rp);
		rp.report(Reportable.REPORT, MENU_NAME +"終了");
		rp.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME +"終了");
		//戻り値を渡す
		appMediator.setCheckInfoChecked(result, MENU_NAME);
		//結果の座標リストをアクティブ化
		if(result.size() > 0)
			appMediator.popCoordListPanelChecked();

		//レポートのカーソルを最終行に出力
		appMediator.showReportLastRow();
	}
//------------------------------------------------------------------1ファイルの処理
	/**
	 * 数値になっている注記の値とTIN上の標高との差をチェック
	 * @param dmData 処理対象
	 * @param tile チェック元
	 * @param selectCode 選択された分類コード
	 * @param list 戻り値
	 */
	private void checkProcess2(DMData dmData, TriPointTile tile, boolean[] selectCode, ArrayList list){
		// Read once per DM data set, from the dialog instance that actionPerformed showed.
		boolean isUseCenter = dmTinAnnotationDialog.isCenter();		//中心点
		boolean isRealNumber = dmTinAnnotationDialog.isOnlyReal();	//小数点の実数限定
		double diffLimit = dmTinAnnotationDialog.getTolerance();	//標高差設定値

		ArrayList annoList = dmData.getAnnotation2dList();
		int size = annoList.size();
		if(size <= 0)
			return;

		Object[] obj = annoList.toArray();
		int count = obj.length;
		Point3d p = new Point3d();
		for(int i=0; i<count; i++){
			DMAnnotation annotation = (DMAnnotation)obj[i];
			// The class code is used unchecked as an index into the 10000-slot mask.
			if(selectCode[annotation.getClassCode()] == false)
				continue;
			//対象の分類コードの注記
			String text = annotation.getAnnotation();
			// Annotations with null or empty text are skipped before the numeric test and are not
			// counted.
			if(text == null || text.length()==0)
				continue;
			//チェック基準が実数の場合は小数点のついた実数のみを対象とする
			//数値の場合はすべての数値を対象とする
			if((isRealNumber ? (!StringUtil.isFloatNumberWithDot(text)) : (!StringUtil.isNumber(text))))
				continue;

			//数値となっている注記の数
			countNumber ++;

			double annoZ;		//注記に書かれた値

			double diff;		//TINからの標高差
			double x;	//評価点
			double y;
			// In centre mode the x and y come from the annotation's region centre; the centre's z
			// is not used.
			if(isUseCenter){
				annotation.getRegionCenter(p);
				x = p.x;
				y = p.y;
				double zDummy = p.z;		//検証点のZはTIN上のものを利用するためダミー
			}else{
				annoZ = annotation.getCoordZ();
				x = annotation.getCoordX();
				y = annotation.getCoordY();
				// Otherwise the annotation's own coordinates become the evaluation point.
				p.x = x;
				p.y = y;
			}
			annoZ = StringUtil.parseDouble(text);
			// p.z starts as the annotation value; after the lookup, p.z is what the code compares
			// and reports as the TIN elevation. A false return means the point lies outside the
			// TIN, and it is skipped.
			p.z = annoZ;
			if(!tile.getElevationOnTin(p)){
				continue;	//TIN網外の場合はパス
			}
			boolean isZero;				//標高差が0か
			// A tolerance of zero or less flags any difference that Geom3d.isSameZ does not treat
			// as equal. Otherwise a point is flagged when the absolute difference is at least the
			// limit: with limit 0.5, annotation 12.300 and TIN 11.700, 0.6 is not below 0.5, so it
			// is reported as +0.600.
			if(diffLimit <= 0.0){
				//標高差が0でないものを取り出す
				isZero = Geom3d.isSameZ(p.z, annoZ, true);
			}else{
				//diffLimit以上の標高差の場合のみ取り出す
				isZero = Math.abs(p.z - annoZ) < diffLimit;
			}
			if(isZero == false){
				//標高差
				diff = annoZ - p.z;
				// A new Point3d is stored because p is reused on the next iteration.
				list.add(new DataSet(annotation, new Point3d(x,y,p.z), diff));
			}
		}
	}
//------------------------------------------------------------------エラー情報保存クラス
	private class DataSet implements Comparable {
		DMAnnotation dmAnnotation;		//注記
		Point3d point;					//座標
		double elev;					//TINからの標高差
		double abs;						//差の絶対値
		DataSet(DMAnnotation dmAnnotation, Point3d point, double elev){
			this.dmAnnotation = dmAnnotation;
			this.point = point;
			this.elev = elev;
			// The absolute value is cached for compareTo.
			this.abs = Math.abs(elev);
		}
		//ソート用
		public int compareTo(Object o){
			DataSet target = (DataSet)o;
			if(this.abs == target.abs)
				return 0;
			else if(this.abs > target.abs)
				return -1;
			else
				return 1;
		}
	}
}
