/*
 * Menu action that runs on a separate thread and aligns each loaded shape file's DBF field
 * definitions with the thematic attribute specification that CommonDefList gives for the file's
 * feature type code. fixAllFiles shares one GeoStateEdit across all files, and fixAttributes
 * stores the DBF state into it before each change; the edit becomes one undo step only when
 * something was stored. For every specified attribute, a wrong field type is rewritten to N or C,
 * a differing length is set to the specified one, and a real field's decimal count is corrected
 * and reapplied to existing values. String values too long for a shortened field block the shrink
 * and are listed as check items.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DBFを主題属性の型・長さ・小数点数と一致させる
 * 範囲：全ファイル、全レコード
 */
public class CommonMatchDbfAction extends AbstractAction {

	static final String MENU_NAME="データ型と桁数";

	// 親クラス
	private AppMediator appMediator;

	//----------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------
	/**
	 * ボタンを作成する
	 */
	public CommonMatchDbfAction(AppMediator appMediator){
		super(MENU_NAME+"...");
		this.appMediator=appMediator;
	}

	//---------------------------------------------------
	// イベントの処理
	//---------------------------------------------------
	public void actionPerformed(ActionEvent ev) {
		// データが無い
		if(appMediator.getShpDataArray()==null) {
			// Checked before any dialog; the loop in fixAllFiles assumes a non-null array.
			appMediator.showWarningDialog(MENU_NAME,"シェープデータがありません");
			return;
		}

		appMediator.popReportPanel();
		if(! appMediator.showConfirmDialog(MENU_NAME,
			"データ型と桁数と小数を仕様に合わせます"))
				return;
		appMediator.messageToStatusbar(null);

		// 別スレッドで実行する
		spawn();
	}

	/**
	 * 別スレッドで実行する
	 */
	private void spawn() {
		Runnable runner=new Runnable(){
			public void run(){
				runInBackground();
			}
		};
		new Thread(runner).start();
	}

	/**
	 * 別スレッドの実体
	 */
	private void runInBackground() {
		// カーソルの変更
		LandFrame landFrame=appMediator.getLandFrame();
		Cursor cur=landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			runCheck();
		}catch(OutOfMemoryError err){
			System.gc();
			LandReport landReport=appMediator.getLandReport();
			String msg="メモリ不足のためデータ型と桁数が実行できませんでした";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}finally{
			landFrame.setCursor(cur);
		}
	}

	/**
	 * データ型と桁数
	 */
	private void runCheck() {
		Performance p=new Performance();
		LandReport landReport=appMediator.getLandReport();
		// メッセージを出力する
		String msg="データ型と桁数開始...";
		landReport.report(Reportable.REPORT, msg);
		appMediator.messageToStatusbar(msg); // ステータスバー

		CheckInfo chkInfo=new CheckInfo(100);// 指摘情報
		CheckInfo cnfInfo=new CheckInfo(100);// 確認情報
		// データ型と桁数のチェック
		fixAllFiles(chkInfo,cnfInfo);
		// 画面を更新する
		appMediator.updateDraw();
		// 処理時間を調べる
		p.report(landReport);
		// メッセージを出力する
		msg="データ型と桁数終了";
		landReport.report(Reportable.REPORT, msg);
		landReport.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
		appMediator.messageToStatusbar(msg); // ステータスバー

		// 修復：データ型と桁数
		appMediator.setCheckInfoChecked(chkInfo,MENU_NAME);
		// 確認情報
		appMediator.setCheckInfoConfirm(cnfInfo);
		// The confirmation list takes precedence; the checked list opens only when there are no
		// confirmation items.
		if(cnfInfo.size()>0)
			appMediator.popCoordListPanelConfirm();
		else if(chkInfo.size()>0)
			appMediator.popCoordListPanelChecked();

		// 選択情報を更新する
		appMediator.getSelectManager().updateInfo();

		// 表の最終行を表示する
		appMediator.showReportLastRow();
	}

	//---------------------------------------------------
	// 対象データファイルのループ
	//---------------------------------------------------

	/**
	 * 全ファイルでループしてチェックする
	 */
	private void fixAllFiles(CheckInfo chkInfo, CheckInfo cnfInfo) {
		// 全ファイル対象
		LandReport landReport=appMediator.getLandReport();
		// 編集情報
		Vector3d vec=appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo=new GeoStateInfo(vec);
		GeoStateEdit e=new GeoStateEdit(geoStateInfo,MENU_NAME);
		int changeNum;
		// 全ファイルを対象にする
		SHPData[] shpDataArray=appMediator.getShpDataArray();
		for(int i=0;i<shpDataArray.length;i++){
			changeNum=fixAttributes(shpDataArray[i],chkInfo,e);
			// A count of zero includes the files skipped by the early returns in fixAttributes,
			// which then get both a warning and this line. A missing attribute counts as a change,
			// so such a file gets no line.
			if(changeNum==0)
				landReport.report(Reportable.REPORT,
					shpDataArray[i].getFileName()+" 変更ありません");
		}
		// 編集情報の登録
		if(! e.isEmpty()){
			// The edit is closed before it is handed over, and an empty edit is never registered.
			e.end();
			appMediator.addUndoableEdit(e, false);
		}
	}

	/**
	 * 対象ファイルに対してチェックする
	 * @return 変更数
	 */
	// 指摘一連番号
	private int consecutive;
	private int fixAttributes(SHPData shpData, CheckInfo chkInfo, GeoStateEdit e){
		LandReport landReport=appMediator.getLandReport();
		int changeNum=0;
		// 主題属性値と仕様を比較する
		int featureTypeCode=shpData.getFeatureTypeCode();

		// 問題その1、コードがない
		if(featureTypeCode<=0){
			landReport.report(Reportable.WARNING,
				shpData.getFileName()+" 地物型コードが特定できません");
			return changeNum;
		}

		// 問題その2、地物型名がない
		String featureTypeName=CommonDefList.getFeatureTypeName(featureTypeCode);
		if(featureTypeName==null){
			landReport.report(Reportable.WARNING,
				shpData.getFileName()+" 地物型名が特定できません");
			return changeNum;
		}

		// 地物型の主題属性リスト
		CommonDefAttr[] defAttr=CommonDefList.getCommonDefAttr(featureTypeCode);
		if(defAttr==null){
			landReport.report(Reportable.WARNING,
				shpData.getFileName()+" 主題属性が定義されていません");
			return changeNum;
		}

		DBFData dbfData=shpData.getDbfData();
		String[] fieldNames=dbfData.getFieldNames();
		char[] fieldType=dbfData.getFieldType();
		int[] fieldLength=dbfData.getFieldLength();
		int[] decimalLength=dbfData.getDecimalLength();

		// 主題属性リストでループ
		for(int i=0;i<defAttr.length;i++){
			// 主題属性名をサーチする
			String attrName=defAttr[i].getAttributeName();
			int column=-1;
			for(int j=0;j<fieldNames.length;j++){
				// Exact, case-sensitive match; the first matching field wins, and -1 remains when
				// none matches.
				if(attrName.compareTo(fieldNames[j])==0){
					column=j;
					break;
				}
			}

			// 問題その3、主題属性がない
			if(column==-1){
				landReport.report(Reportable.WARNING,
					shpData.getFileName()+" 主題属性"+attrName+"がDBFファイルにありません");
				// Counted although the DBF is left unchanged, so its only effect is on the
				// no-change message in fixAllFiles.
				changeNum++;

			// 主題属性があるとき
			}else{

				// データ型を調べる
				int dataType=defAttr[i].getDataTypeCode();
				// Codes 1 to 4 are integer, real, string and code; any other code leaves the type
				// alone. Integer accepts only N, real accepts N or F, and both string and code
				// require C.
				switch(dataType){
					// 問題その4、整数が整数でない
					case 1:
						if(fieldType[column]!='N'){
							landReport.report(Reportable.GOODNEWS,
								shpData.getFileName()+" 主題属性"+attrName
								+"のデータ型を"+DBFData.getFieldTypeName(fieldType[column])
								+"から整数に変更しました");
							// The pre-change state is stored before the mutating call so that the
							// shared edit can undo it.
							dbfData.storeState(e.getPreState());
							dbfData.setFieldType(column,'N');
							changeNum++;
						}
						break;
					// 問題その5、実数が実数でない
					case 2:
						if(fieldType[column]!='N'
							&& fieldType[column]!='F'){
							landReport.report(Reportable.GOODNEWS,
								shpData.getFileName()+" 主題属性"+attrName
								+"のデータ型を"+DBFData.getFieldTypeName(fieldType[column])
								+"から実数に変更しました");
							dbfData.storeState(e.getPreState());
							dbfData.setFieldType(column,'N');
							changeNum++;
						}
						break;
					// 問題その6、文字列が文字列でない
					case 3:
						if(fieldType[column]!='C'){
							landReport.report(Reportable.GOODNEWS,
								shpData.getFileName()+" 主題属性"+attrName
								+"のデータ型を"+DBFData.getFieldTypeName(fieldType[column])
								+"から文字列に変更しました");
							dbfData.storeState(e.getPreState());
							dbfData.setFieldType(column,'C');
							changeNum++;
						}
						break;
					// 問題その7、コードが文字列でない
					case 4:
						if(fieldType[column]!='C'){
							landReport.report(Reportable.GOODNEWS,
								shpData.getFileName()+" 主題属性"+attrName
								+"のデータ型を"+DBFData.getFieldTypeName(fieldType[column])
								+"からコードに変更しました");
							dbfData.storeState(e.getPreState());
							dbfData.setFieldType(column,'C');// 文字列
							changeNum++;
						}
						break;
				}

				// 問題その8、桁数
				int defFieldLength=defAttr[i].getFieldLength();
				// Growing a field is always applied. Shrinking is refused only for string
				// attributes (code 3) that hold a longer value; short-circuit evaluation means
				// checkLengthOver runs only in that case, and it lists the offenders. Example:
				// with spec 10, field 20 and a 12-byte value, the warning is given and 20 is kept;
				// with all values at most 10 bytes the field becomes 10. Code attributes (4)
				// shrink without this check.
				if(fieldLength[column] != defFieldLength){
					// 仕様よりも桁数大きい文字列があるか確認
					if(defFieldLength < fieldLength[column]
						&& dataType==3
						&& checkLengthOver(shpData,column,defFieldLength,attrName,chkInfo)){
						landReport.report(Reportable.WARNING,
							shpData.getFileName()+" 主題属性"+attrName
							+"の桁数が"+fieldLength[column]+"仕様の"+defFieldLength+"より大きいですが、長い文字列があり変更できません");

					}else{
						landReport.report(Reportable.GOODNEWS,
							shpData.getFileName()+" 主題属性"+attrName
							+"の桁数を"+fieldLength[column]+"から"+defFieldLength+"に変更しました");
						dbfData.storeState(e.getPreState());
						dbfData.setFieldLength(column,defFieldLength);
						changeNum++;
					}
				}

				// 問題その9、小数点数
				switch(dataType){// decimal fix
					case 2:
						int defDecimalLength=defAttr[i].getDecimalLength(); // 仕様
						// A negative specified decimal count means there is no requirement, so the
						// field is left as it is.
						if(defDecimalLength>=0 && decimalLength[column] != defDecimalLength){
							landReport.report(Reportable.GOODNEWS,
									shpData.getFileName()+" 主題属性"+attrName
									+"の小数を"+decimalLength[column]
									+"から"+defDecimalLength+"に変更しました");
							// 小数点数を修正する
							dbfData.storeState(e.getPreState());
							dbfData.setDecimalLength(column, defDecimalLength);
							// 小数点数をすべて修正する
							changeFloatDecimal(shpData, column, e);
							changeNum++;
						}
						break;
				}
			}
		}
		return changeNum;
	}

	/**
	 * 1つのファイルに対して仕様の桁数より長い文字列があるか確認する
	 */
	private boolean checkLengthOver(SHPData shpData,int column,int defFieldLength,String attrName, CheckInfo chkInfo) {
		boolean overLength=false;

		// Only alive records are checked; a null array means nothing is too long.
		SHPRecord[] records=shpData.getRecordArrayAlive();

		if(records==null)return overLength;
		for(int i=0;i<records.length;i++){
			String string=records[i].getAttributeString(column);
			// 空文字の場合は個数に入れない
			if(string==null || string.length()==0)continue;
			// The comparison is in bytes, not characters; with the platform default charset a
			// multi-byte character counts as more than one.
			byte[] bytes=string.getBytes(); // 文字によって2以上のことがある
			// 桁を数えてみる
			if(bytes.length > defFieldLength){
				// 指摘を登録する
				consecutive++;
				SHPElem[] elems=records[i].getShpElems();
				Point3d[] points=new Point3d[1];
				// The item points at the record's first element, taken from all of its elements
				// rather than only the alive ones.
				points[0]=elems[0].getReferPoint();
				chkInfo.addInfo("("+consecutive+") "
					+shpData.getFileName()+" 主題属性"+attrName
					+"の仕様の桁数"+defFieldLength+"より長い文字列["+string+"](バイト数="+bytes.length+") "+Fmt.getCoord(points[0],false)
					,elems[0],points[0]);
				// The scan continues after the first hit so that every offending record is listed.
				overLength=true;
			}
		}

		return overLength;
	}

	/**
	 * すべての既存のデータに桁数フォーマットをかける
	 */
	private void changeFloatDecimal(SHPData shpData, int column, GeoStateEdit e) {
		SHPRecord[] records=shpData.getRecordArrayAlive();
		if(records==null)return;
		for(int i=0;i<records.length;i++){
			// Each record's state is stored before its value is written back, so the decimal
			// rewrite is part of the same undoable edit.
			records[i].storeState(e.getPreState());
			double d=records[i].getAttributeDouble(column);
			// The value is read and set back unchanged as a double; the method relies on this
			// write to apply the field's new decimal count.
			records[i].setAttributeDouble(column, d);
		}
	}

}
