/*
 * Splits target polygon records that have several outer rings into one new record per outer ring,
 * and fills each new record's forest attributes from the reference polygon that contains its
 * inside point. actionPerformed checks the loaded shape data and the dialog input, then hands off
 * to a worker thread. On that thread process0 sets up the cursor and progress monitor, and
 * process1 builds the undo edit and check lists. process2 indexes the reference bounding boxes and
 * feeds each target record to process3, which splits it and calls process4 and then process5 per
 * piece. The three counters and the dialog's settings are shared by all of these calls, so the
 * dialog must have been created and confirmed before any processing runs.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Prefecture;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * めがね線で結ばれた対象ポリゴンを外周ごとのレコードに分け、参照データの属性を転記するアクション
 */
public class ForestMiyazakiRecoverMeganeAction extends MeasurableAction
{
	/** このアクションのメニュー項目名 */
	private final static String MENU_NAME = "めがね線の再構成";
	/** フィールドの日本語名 */
	private final static String FIELD_NAME_CHIBAN_ONE = "地番1";
	/** タイルあたりの図形数。タイル(RectChecker)を構成する時に使う。*/
	private final static int RECTANGLE_PER_TILE = 10;

	/** アプリケーションの全体制御を担当するクラス */
	private AppMediator appMediator;
	/** ダイアログ。コンストラクタで作成せず、実行時に作成する。*/
	private ForestMiyazakiRecoverMeganeDialog forestMiyazakiRecoverMeganeDialog;
	/** 候補点(1)の連番を記録するカウンタ */
	private int consecutiveCheck1;
	/** 候補点(2)の連番を記録するカウンタ */
	private int consecutiveCheck2;
	/** 確認点の連番を記録するカウンタ */
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 * @param appMediator アプリケーションの全体制御を担当するオブジェクト
	 */
	public ForestMiyazakiRecoverMeganeAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	  * メニュー項目が選択された時に呼び出される。
	  * <ul>
	  *   <li> シェープデータの個数を確認する。足りなければ警告表示して中断する。
	  *   <li> 専用ダイアログを表示して、ユーザーの入力を取り込む。
	  *   <li> 必要な属性があれば、別スレッドで処理を継続する。
	  * </ul>
	  */
	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize();

		// A null array means no shape data is loaded at all. At least two entries are needed
		// because the target and the reference are both picked by index from this same array.
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません") ;
			return ;
		}
		if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "複数のシェープデータ(地籍と小班)が必要です") ;
			return ;
		}
		//　ダイアログ表示のために、ファイル名の配列を作る
		String[] fileNames = new String[shpDataArray.length];
		for(int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}

		//　ダイアログ表示（コンストラクタで生成しない）
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and kept in a field. Later runs only call initialize again, so
		// the file list matches the data loaded now. process2, process5 and the owner helpers read
		// their settings from this same dialog object on the worker thread.
		if(forestMiyazakiRecoverMeganeDialog == null) {
			forestMiyazakiRecoverMeganeDialog = new ForestMiyazakiRecoverMeganeDialog(MENU_NAME, appMediator);
			forestMiyazakiRecoverMeganeDialog.initialize(fileNames);
			forestMiyazakiRecoverMeganeDialog.pack();
			forestMiyazakiRecoverMeganeDialog.setLocationToCenter(landFrame);
		}
		else
			forestMiyazakiRecoverMeganeDialog.initialize(fileNames);
		forestMiyazakiRecoverMeganeDialog.show();
		// If the dialog is dismissed without OK, the action ends here and no data is changed.
		if(!forestMiyazakiRecoverMeganeDialog.isOK())
			return;

		//　ダイアログで選択された対象データ、参照データを取り出す
		SHPData shpDataTarget = shpDataArray[forestMiyazakiRecoverMeganeDialog.getIndexTarget()];
		SHPData shpDataRefer = shpDataArray[forestMiyazakiRecoverMeganeDialog.getIndexRefer()];

		//　対象データのフィールドの有無を調べる。
		if (!shpDataTarget.getDbfData().hasFieldName("01所氏名カ")) {
			appMediator.showWarningDialog(MENU_NAME, "対象のシェープデータに属性「01所氏名カ」がありません") ;
			return ;
		}

		//　参照データのフィールドの有無を調べる。
		if (!shpDataRefer.getDbfData().hasFieldName("所有者名")) {
			appMediator.showWarningDialog(MENU_NAME, "参照のシェープデータに属性「所有者名」がありません") ;
			return ;
		}

		// The status bar is cleared and the report panel is brought forward on the calling thread,
		// before the background work begins.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// spawn returns at once, so actionPerformed finishes while the work continues on the new
		// thread.
		spawn(shpDataTarget, shpDataRefer);
	}

	/**
	 * Wraps process0 in a Runnable and starts it on a new plain Thread. Nothing waits for it to
	 * finish, and no result is returned to the caller.
	 */
	private void spawn(final SHPData shpDataTarget, final SHPData shpDataRefer)
	{
		Runnable runner = new Runnable()
		{
			public void run()
			{
				process0(shpDataTarget, shpDataRefer);
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	  * 表示などを整えてから、実際の処理へ引き渡す。
	  */
	private void process0(SHPData shpDataTarget, SHPData shpDataRefer)
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it however process1 ends.
		Cursor s = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action. process2 and createRectChecker keep the inherited
			// measureString0, measureCountAll and measureCountCurrent fields up to date during
			// their loops.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(shpDataTarget, shpDataRefer);
		}
		catch(OutOfMemoryError error) {
			// On out of memory the run is abandoned with a report entry, a separator and a dialog.
			// Any records already split stay in the data, because process1 does not reach the undo
			// registration.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました") ;
			return;
		}
		finally {
			landFrame.setCursor(s);
			// This flag is set in finally, so it is set after normal completion, after the
			// out-of-memory path and after any other throwable.
			measureProcessDone = true;
		}
	}

	/**
	  * ユーザーが選択した対象、参照データを使って、めがね線の再構成を行う
	  */
	private void process1(SHPData shpDataTarget, SHPData shpDataRefer)
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// 確認情報表示のためのオブジェクトの生成
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);
		CheckInfo checkInfoChecked2 = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		// Undo用の編集情報を作る
		Vector3d offset = appMediator.getOffsetVector();
		// Every deletion and every stored pre-state made by process3 goes into this one edit, so
		// the whole run undoes as a single step.
		GeoStateInfo geoState = new GeoStateInfo(offset);
		GeoStateEdit edit = new GeoStateEdit(geoState, MENU_NAME);

		// The counters are reset for each run so check-list numbering starts again. process3
		// increments consecutiveConfirm before using it, so the first entry is numbered 1.
		consecutiveCheck1 = 0;
		consecutiveCheck2 = 0;
		consecutiveConfirm = 0;
		process2(shpDataTarget, shpDataRefer, checkInfoChecked1, checkInfoChecked2, checkInfoConfirm, edit);

		// After a cancel, records handled before the cancel stay split, and their edits are still
		// registered for undo below.
		if(measureCanceled)
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		// Undo/Redo機能
		appMediator.updateEditStatus();

		// 2次元表示の更新
		appMediator.draw2D() ;
		appMediator.updateDraw();

		// 報告パネルにそのまま数字を送る
		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// 「候補点(1)」「候補点(2)」「候補点(3)」のスクロールリストを更新
		if(!measureCanceled)
		{
			// The check lists are published only when the run was not cancelled. The panel that
			// pops up prefers Checked1 and falls back to Confirm when Checked1 is empty.
			appMediator.setCheckInfoChecked2(checkInfoChecked2);
			appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			if(checkInfoChecked1.size() > 0)
				appMediator.popCoordListPanelChecked1();
			else if(checkInfoConfirm.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}

		appMediator.showReportLastRow();

		// An edit is registered only if something was recorded into it. end() is called before the
		// edit is handed to the undo manager.
		if(!edit.isEmpty())
		{
			edit.end();
			appMediator.addUndoableEdit(edit, false);
		}
	}
	


	/**
	  * 参照ポリゴンの検索構造を作り、対象ポリゴンの各レコードを処理する。
	  */
	private void process2(SHPData shpDataTarget, SHPData shpDataRefer, CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2, CheckInfo checkInfoConfirm, GeoStateEdit edit)
	{
		LandReport landReport = appMediator.getLandReport();

		// 対象データのレコード配列(有効なレコードのみ)を得る
		SHPRecord[] shpRecordsTarget = shpDataTarget.getRecordArrayAlive();
		// A null array triggers a warning. An empty target array passes this check, and the loop
		// below then simply processes nothing.
		if (shpRecordsTarget == null) {
			appMediator.showWarningDialog(MENU_NAME, "対象のポリゴンがありません") ;
			return ;
		}
		// 参照データのレコード配列(有効なレコードのみ)を得る
		SHPRecord[] shpRecordsRefer = shpDataRefer.getRecordArrayAlive();
		if (shpRecordsRefer == null) {
			appMediator.showWarningDialog(MENU_NAME, "参照のポリゴンがありません") ;
			return ;
		}

		// 属性値の変換に使うコード表を作成する
		ForestCode forestCode = new ForestCode(forestMiyazakiRecoverMeganeDialog.getCodePref(),
											   forestMiyazakiRecoverMeganeDialog.getCodeCity(),
											   forestMiyazakiRecoverMeganeDialog.getCodeBig(),
											   forestMiyazakiRecoverMeganeDialog.getCodeSmall(),
											   forestMiyazakiRecoverMeganeDialog.getKanjiKana(),
											   forestMiyazakiRecoverMeganeDialog.getCodeOwner(),
											   forestMiyazakiRecoverMeganeDialog.getNameKind(),
											   forestMiyazakiRecoverMeganeDialog.getNameNation(),
											   forestMiyazakiRecoverMeganeDialog.getNameCode(),
											   null, null, landReport);

		// 参照ポリゴンの検索構造を作る
		RectChecker rectChecker = createRectChecker(shpRecordsRefer);
		// A null checker means there were no non-null reference records. The run ends here without
		// a warning.
		if (rectChecker == null)
			return ;

		// These progress fields are overwritten here after createRectChecker used them for the
		// indexing phase.
		measureString0 = "対象を処理";
		measureCountAll = shpRecordsTarget.length;
		for (int i = 0 ; i < shpRecordsTarget.length ; ++i) {
			// Cancellation is checked only between records, so a record that has started is always
			// fully split and added.
			if(measureCanceled)
				break;
			measureCountCurrent = i;
			// The number passed on is the 1-based position in the alive-record array, not a stored
			// record number. It appears only in messages and logs.
			process3(i + 1, shpRecordsTarget[i], rectChecker, forestCode, checkInfoChecked1, checkInfoChecked2, checkInfoConfirm, edit);
		}
	}

	/**
	  * マルチパートの対象レコードを外周ごとの新しいレコードに分け、元のレコードを削除する。
	  */
	private void process3(int recordNumber, SHPRecord shpRecordTarget, RectChecker rectChecker,
						  ForestCode forestCode, CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2, CheckInfo checkInfoConfirm, GeoStateEdit edit)
	{
		LandReport landReport = appMediator.getLandReport();

		// マルチパートでなければ処理しない
		SHPElem[] targetBoundaries = shpRecordTarget.getShpElemsAlive();
		// A record with fewer than two alive elements has a single ring, so there is nothing to
		// split.
		if (targetBoundaries == null || targetBoundaries.length < 2)
		{
			return ;
		}

		String stringTarget = shpRecordTarget.getAttributeString("01所氏名カ");
		// Records whose 01所氏名カ is empty are skipped entirely.
		if(stringTarget == null || stringTarget.length() == 0)
		{
			Chk.wrt("ForestMiyazakiRecoverMeganeAction::process3 empty stringTarger");
			return;
		}

		// 外周ごとにポリゴンを分ける
		PolygonOutside[] polygonOutsides = shpRecordTarget.createPolygonOutside();

		// Several elements can still form one outer ring with holes. For example, 3 elements with
		// 1 outer ring is reported as 2 inner rings and left unchanged.
		if(polygonOutsides == null || polygonOutsides.length == 0)
		{
			ErrorLog.println("ForestMiyazakiRecoverMeganeAction::process3 null polygonOutside recrodNumber=" + recordNumber);
			return;
		}
		else if(polygonOutsides.length == 1)
		{
			// 外周がひとつなら分ける必要はない
			landReport.report(Reportable.REPORT, "外周がひとつで、内周が" + (targetBoundaries.length - 1) + "個なので処理の必要なし");
			return;
		}
		// All new records are created before any attribute work, one per outer ring, in the order
		// createPolygonOutside returns them.
		SHPRecord[] outsideRecords = new SHPRecord[polygonOutsides.length];
		for(int i = 0; i < polygonOutsides.length; ++i)
			outsideRecords[i] = shpRecordTarget.createShpRecord(polygonOutsides[i]);

		// Attributes are filled while the original is still intact. process5 reads oldRecord's
		// 01所氏名カ, and the original is only deleted after this loop.
		for(int i = 0; i < outsideRecords.length; ++i)
			process4(recordNumber, shpRecordTarget, outsideRecords[i], rectChecker, forestCode, checkInfoChecked1, checkInfoChecked2, checkInfoConfirm, edit);

		// 編集情報を記録する
		shpRecordTarget.setDeleted(edit);
		for(int i = 0; i < outsideRecords.length; ++i)
		{
			SHPElem[] shpElems = outsideRecords[i].getShpElems();
			for(int j = 0; j < shpElems.length; ++j)
			{
				// 追加前の状態は削除済みとして記録する
				shpElems[j].setDeleted(true);
				shpElems[j].storeState(edit.getPreState());
				shpElems[j].setDeleted(false);
			}
			// New records go into the target record's own shape data, alongside the deleted
			// original.
			shpRecordTarget.getShpData().addRecord(outsideRecords[i]);

			// 新しいレコードを追加したことの、ユーザーへの連絡
			Point3d insidePoint = outsideRecords[i].getInsidePoint();
			// One Confirm entry is added per new record. It is located at the record's first
			// element and inside point, and shows the piece index, for example 2/3.
			++consecutiveConfirm;
			checkInfoConfirm.addInfo(consecutiveConfirm,
				shpRecordTarget.getFileName() + " レコードを追加 ポリゴンの数=" + shpElems.length + " 元のレコード(番号=" + recordNumber + ")の" + (i + 1) + "/" + outsideRecords.length + " 新小班の「01所氏名カ」=「"  + outsideRecords[i].getAttributeString("01所氏名カ") + "]",
				shpElems[0], insidePoint);
		}
	}

	/**
	  * 新しく作ったレコードの内部点を含む参照ポリゴンを探し、見つかればその属性を転記する。
	  */
	private void process4(int recordNumber, SHPRecord oldRecord, SHPRecord newRecord,
							RectChecker rectChecker, ForestCode forestCode, CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2, CheckInfo checkInfoConfirm, GeoStateEdit edit)
	{
		LandReport landReport = appMediator.getLandReport();

		// 内部点の周りにある参照ポリゴンの候補を得る
		Point3d insidePoint = newRecord.getInsidePoint();
		// Candidates are reference records whose bounding box contains the point. getRectByPoint
		// fills the list and returns how many entries to read.
		ArrayList rectArrayList = new ArrayList(RECTANGLE_PER_TILE);
		int rectSize = rectChecker.getRectByPoint(insidePoint.x, insidePoint.y, rectArrayList);

		// A bounding-box hit does not mean the point is inside. isInsideAngle does the real
		// polygon test, and the first record that passes wins. If none passes, newRecord keeps
		// only what createShpRecord gave it.
		for(int j = 0; j < rectSize; ++j)
		{
			Rect2s rect = (Rect2s)rectArrayList.get(j);
			// The source object is the reference SHPRecord that createRectChecker stored with each
			// rectangle.
			SHPRecord currentShpRecord = (SHPRecord)rect.getSource();

			if(currentShpRecord.isInsideAngle(insidePoint.x, insidePoint.y, false))
			{
				process5(recordNumber, oldRecord, newRecord, currentShpRecord, forestCode, checkInfoChecked1, checkInfoChecked2, checkInfoConfirm, edit);
				//　最初に見つかったポリゴンに対して処理したあとはループ脱出
				break;
			}
		}
	}
	/**
	  * newRecordの内部点を含む地籍レコードが見つかったので、その地籍の属性値をnewRecordに転記する。
	  */
	private void process5(int recordNumber,
						  SHPRecord oldRecord, SHPRecord newRecord, SHPRecord landRecord,
						  ForestCode forestCode, CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2, CheckInfo checkInfoConfirm, GeoStateEdit edit)
	{
		LandReport landReport = appMediator.getLandReport();

		// This guard covers a rectangle whose source is null. process5 then makes no change.
		if(landRecord == null)
		{
			//　何もしない
			return;
		}

		// 大字名称から01森住大字を探す
		String weakLargeName = landRecord.getAttributeString("大字名称");
		// A negative code from getBigCodeFromName means the name is not in the table. In that case
		// 01森住大字 is left as it was, and a warning names the reference record.
		if(weakLargeName != null && weakLargeName.length() > 0)
		{
			int forestBigCode = forestCode.getBigCodeFromName(weakLargeName, landReport);
			if(forestBigCode >= 0)
				newRecord.setAttributeInt("01森住大字", forestBigCode);
			else
			{
				landReport.report(Reportable.WARNING, "地籍の大字名称=["
								   + weakLargeName
								   + "]に対応するコードがテーブルにありません(レコード番号="
								   + landRecord.getRecordNumber()
								   + ")");
			}
		}
		else
		{
			landReport.report(Reportable.WARNING, "地籍の[大字名称]が空白です(レコード番号="
								   + landRecord.getRecordNumber()
								   + ")");
		}

		String katakana;
		String weakSmallName = landRecord.getAttributeString("小字名称");
		// The small-area katakana lookup needs both 大字名称 and 小字名称. If either is empty, 01森住字 is
		// left unchanged.
		if(weakLargeName != null && weakLargeName.length() > 0
		   && weakSmallName != null && weakSmallName.length() > 0)
		{
			// 大字名称と小字名称から01森住字の半角カタカナを探す
			katakana = forestCode.getSmallKatakana(weakLargeName, weakSmallName);
			if(katakana != null && katakana.length() > 0)
				newRecord.setAttributeString("01森住字", katakana);
			else
			{
				landReport.report(Reportable.WARNING, "地籍の小字名称=["
									+ weakSmallName
									+ "]に対応する半角カタカナがテーブルにありません(レコード番号="
									+ landRecord.getRecordNumber()
									+ ")");
			}
				
		}
		else
		{
			landReport.report(Reportable.WARNING,
								"地籍の[大字名称]あるいは[小字名称]が空白です(レコード番号="
								 + landRecord.getRecordNumber()
								 + ")");
		}

		// 地籍データの地番フィールドを読み取る
		newRecord.setAttributeMisc("01森住地番", landRecord.getAttributeString("地番1"), landReport);

		String addressOwner = landRecord.getAttributeString("所有者住所");
		int prefectureCode = 49;
		if(addressOwner != null && addressOwner.length() > 0)
		{
			prefectureCode = forestCode.getPrefectureCode(addressOwner, landReport);
			if(!Prefecture.isPrefectureCode(prefectureCode))
			{
				// 都道府県名が見つからなければ市町村名から都道府県を探す
				prefectureCode = forestCode.getCityPrefCode(addressOwner);
				if(prefectureCode < 0)
				{
					landReport.report(Reportable.WARNING, "[" + addressOwner + "]に対応する都道府県コードがありません(レコード番号=" + landRecord.getRecordNumber() + ")");
					prefectureCode = 49;
				}
			}
		}
		if(!Prefecture.isPrefectureCode(prefectureCode))
		{
			prefectureCode = 99;
		}
		newRecord.setAttributeInt("01所都道府", prefectureCode);

		// 所有者住所の先頭にある都道府県名を除く
		String addressPrefecure = Prefecture.getPrefecureName(prefectureCode);
		String addressMunicipal;
		if(addressOwner == null || addressOwner.indexOf(addressPrefecure) != 0)
			addressMunicipal = addressOwner;
		else
			addressMunicipal = addressOwner.substring(addressPrefecure.length(), addressOwner.length());
		// 45 は宮崎県
		if(prefectureCode == 45)
		{
			// The city code is looked up only for code 45. Only a positive result is accepted;
			// otherwise 0 is stored with a warning. For every other prefecture code, 01所市町村 is
			// cleared to null.
			int cityCode = forestCode.getCityCode(addressMunicipal, landReport);
			if(cityCode > 0)
				newRecord.setAttributeInt("01所市町村", cityCode);
			else
			{
				landReport.report(Reportable.WARNING, "[" + addressOwner + "]に対応する市町村コードがありません(レコード番号=" + landRecord.getRecordNumber() + ")");
				newRecord.setAttributeInt("01所市町村", 0);
				Chk.wrt("ForestMatchAction::addRecordSub miyazaki 01所市町村 set to zero addres1=" + addressMunicipal);
			}
		}
		else
			newRecord.setAttributeString("01所市町村", null);

		//　所有者住所から所在村状を推定する
		int ownerStatus;
		// Owner status by case: for code 45, the dialog keywords are tested and the default is 3.
		// For any other valid code the status is 4. When the final code is invalid, the keywords
		// are tested and the default is 4.
		if(Prefecture.isPrefectureCode(prefectureCode))
		{
			if(prefectureCode == 45)
			{
				ownerStatus = getMiyazakiOwnerStatus(addressOwner);
				if(ownerStatus == 0)
					ownerStatus = 3;
			}
			else
				ownerStatus = 4;
		}
		else
		{
			ownerStatus = getMiyazakiOwnerStatus(addressOwner);
			if(ownerStatus == 0)
				ownerStatus = 4;
		}
		newRecord.setAttributeInt("01所在村状", ownerStatus);

		////////////////// 01所氏名カ //////////////////

		// 特殊な所有者でなければ、地籍の所有者名からカタカナを求める
		String nameOwener = landRecord.getAttributeString("所有者名");
		// If the original record's kana matches a special owner from the dialog, 01所氏名カ is not
		// touched, so the new record keeps whatever createShpRecord gave it.
		if(oldRecord == null || !isMiyazakiOwnerSpecial(oldRecord.getAttributeString("01所氏名カ")))
		{
			if(nameOwener == null || nameOwener.length() <= 0)
				newRecord.setAttributeString("01所氏名カ", null);
			else
			{
				katakana = forestCode.getKatakana(nameOwener);
				if(katakana != null && katakana.length() > 0)
					newRecord.setAttributeString("01所氏名カ", katakana);
				else
					landReport.report(Reportable.WARNING, "地籍の所有者名[" + nameOwener + "]に対応するカタカナが「漢字カタカナ」表にありません");
			}
		}

		////////////////// 01共有数 //////////////////
		newRecord.setAttributeString("01共有数", null);
		// 01共有数 is cleared first and set again only when the original record has a kana and
		// getCoOwner returns a positive number. For example, 2 is stored as 2, or as 3 when the
		// dialog's increment option is on.
		String nameFirst = oldRecord != null ? oldRecord.getAttributeString("01所氏名カ") : null;
		if(nameFirst != null && nameFirst.length() > 0)
		{
			// This only writes a trace line for one fixed name and does not change any attribute.
			if(nameFirst.compareTo("ﾔﾏﾀﾞ ﾀﾛｳ") == 0)
				Chk.wrt("ForestMatchAction::addRecordSub miyazaki find ﾔﾏﾀﾞ ﾀﾛｳ");
			int registeredNo = forestCode.getCoOwner(nameOwener);
			if(registeredNo > 0)
			{
				if(!forestMiyazakiRecoverMeganeDialog.isCoOwnerIncrement())
					newRecord.setAttributeInt("01共有数", registeredNo);
				else
					newRecord.setAttributeInt("01共有数", registeredNo + 1);
			}
		}
	}


	/**
	  * マルチパートの対象レコードについて、各パートの内部点を含む参照レコードの所有者名を比べる
	  */
	private void processPre(int recno, SHPRecord shpRecord, RectChecker rectChecker, CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2, CheckInfo checkInfoConfirm)
	{
		LandReport landReport = appMediator.getLandReport();

		SHPElem[] targetBoundaries = shpRecord.getShpElemsAlive();
		// Single-part records are skipped, as in process3.
		if (targetBoundaries == null || targetBoundaries.length < 2) {
			return;
		}

		Chk.wrt("ForestMiyazakiRecoverMeganeAction::processPre multi part num=" + targetBoundaries.length);

		String stringTarget = shpRecord.getAttributeString("01所氏名カ");
		if(stringTarget == null || stringTarget.length() == 0)
		{
			Chk.wrt("ForestMiyazakiRecoverMeganeAction::processPre empty stringTarger");
			return;
		}

		ArrayList rectArrayList = new ArrayList(RECTANGLE_PER_TILE);
		ArrayList arrayListName = new ArrayList(targetBoundaries.length);
		for(int i = 0; i < targetBoundaries.length; ++i)
		{
			SHPPolyline polyLine = (SHPPolyline)targetBoundaries[i];
			// An element with non-negative signed area is treated as an inner ring. It is reported
			// with its 1-based index and skipped, so only negative-area rings are matched.
			if(polyLine.getArea2D() >= 0)
			{
				Chk.wrt("ForestMiyazakiRecoverMeganeAction::processPre inner polygon");
				landReport.report(Reportable.WARNING, recno + "行に内周あり インデックス=" + (i + 1));
				continue;
			}

			Point3d insidePoint = polyLine.getInsidePoint();
			if(insidePoint == null)
			{
				Chk.wrt("ForestMiyazakiRecoverMeganeAction::processPre null point3d");
				continue;
			}
			// For each outer ring, only the first reference polygon that really contains its
			// inside point is used. An empty owner name ends the search for that ring and records
			// no name for it.
			int size = rectChecker.getRectByPoint(insidePoint.x, insidePoint.y, rectArrayList);
			for(int j = 0; j < size; ++j)
			{
				Rect2s rect = (Rect2s)rectArrayList.get(j);
				SHPRecord currentShpRecord = (SHPRecord)rect.getSource();

				if(currentShpRecord.isInsideAngle(insidePoint.x, insidePoint.y, false) )
				{
					String stringMatch1 = currentShpRecord.getAttributeString("所有者名");
					if(stringMatch1 == null || stringMatch1.length() <= 0)
						break;
					// 参照レコードの所有者名を保持する。
					arrayListName.add(stringMatch1);
					// The reference owner name is compared as an exact string with the target's
					// kana. Each mismatch adds a Confirm entry at that ring's location.
					if(stringMatch1.compareTo(stringTarget) != 0)
					{
						++consecutiveConfirm;

						checkInfoConfirm.addInfo(consecutiveConfirm,
									shpRecord.getFileName()
									+ " レコード番号=" + recno + " " + (i + 1) + "/" + targetBoundaries.length
									+ " 新小班の「01所氏名カ」=「"  + stringTarget + "] 地籍の「所有者名」=「" + stringMatch1 + "]",
									polyLine, insidePoint);
					}
					break;
				}
			}
		}

		// Every later name is compared with the first one. For example, names A, A, B give one
		// Checked1 entry, reported at the first part's location. With fewer than two names, only a
		// trace line is written.
		int numPart = arrayListName.size();
		if(numPart >= 2)
		{
			Object obj = arrayListName.get(0);
			String stringName0 = (String)obj;
			for(int i = 1; i < numPart; ++i)
			{
				obj = arrayListName.get(i);
				String stringName1 = (String)obj;
				if(stringName0.compareTo(stringName1) != 0)
				{
					// 最初のパートと所有者名が異なる。最初のパートの位置で報告
					SHPPolyline polyLine = (SHPPolyline)targetBoundaries[0];
					Point3d insidePoint = polyLine.getInsidePoint();

					++consecutiveCheck1;

					checkInfoChecked1.addInfo(consecutiveCheck1,
										shpRecord.getFileName()
										+ " レコード番号=" + recno
										+ " 「01所氏名カ」=「" + stringTarget + "」"
										+ " 最初のパートに対応する地籍の「" + stringName0
										+ "」と" + (i + 1) + "番目のパートに対応する地籍の「" + stringName1 + "」が異なります",
										polyLine, insidePoint);
					
				}
			}
		}
		else
		{
			Chk.wrt("ForestMiyazakiRecoverMeganeAction::processPre arrayListName size=" + numPart);
		}
	}

	/**
	  * 参照レコードの外接矩形から検索構造 RectChecker を作る
	  */
	private RectChecker createRectChecker(SHPRecord[] records)
	{
		// Returns null for a null array or for an array whose entries are all null. This is what
		// stops process2 when there is no reference data.
		if (records == null)
			return null;

		// The overall bounding box is the union of the boxes of the non-null records, and it sets
		// the extent of the checker.
		int realRecords = 0;
		Rect2d boundingAll = new Rect2d();		//　全レコードの外接矩形
		for (int i = 0 ; i < records.length ; ++i)
			if(records[i] != null)
			{
				boundingAll.expand(records[i].getBoundingBox());
				++realRecords;
			}

		if(realRecords == 0)
			return null;

        // records.length is passed as the record count even though it includes null entries.
        RectChecker checker = new RectChecker(boundingAll, records.length, RECTANGLE_PER_TILE);

		measureString0 = "参照のポリゴンの検索構造作成";
		measureCountAll = records.length;
		// Each non-null record is added with its bounding box, and the record itself is stored as
		// the source. process4 reads it back through getSource.
		for (int i = 0 ; i < records.length ; ++i)
		{
			measureCountCurrent = i;
			if(records[i] != null)
			{
				Rect2d bounding = records[i].getBoundingBox();
				checker.addRect(bounding.minX, bounding.minY, bounding.maxX, bounding.maxY, records[i]);
			}
		}

		return checker;
    }

	/**
	  * 所有者住所にダイアログで指定された語が含まれていれば、その所在村状(3, 2, 1の順に調べる)を返す。該当なしは0
	  */
	private int getMiyazakiOwnerStatus(String addressOwner)
	{
		// Lists are checked in the order 3, 2, 1, and the first address containing any
		// comma-separated token wins. For example, a token that appears in both the status-3 and
		// status-2 lists yields 3. No match returns 0, which callers replace with their own
		// default.
		if(addressOwner == null || addressOwner.length() == 0)
			return 0;

		String stringIndex = forestMiyazakiRecoverMeganeDialog.getOwnerStatus3();
		if(stringIndex != null && stringIndex.length() > 0)
		{
			String[] tokens = StringUtil.parseCommaToString(stringIndex);
			if(tokens != null)
			{
				for(int i = 0; i < tokens.length; ++i)
					if(addressOwner.indexOf(tokens[i]) >= 0)
						return 3;
			}
		}

		stringIndex = forestMiyazakiRecoverMeganeDialog.getOwnerStatus2();
		if(stringIndex != null && stringIndex.length() > 0)
		{
			String[] tokens = StringUtil.parseCommaToString(stringIndex);
			if(tokens != null)
			{
				for(int i = 0; i < tokens.length; ++i)
					if(addressOwner.indexOf(tokens[i]) >= 0)
						return 2;
			}
		}

		stringIndex = forestMiyazakiRecoverMeganeDialog.getOwnerStatus1();
		if(stringIndex != null && stringIndex.length() > 0)
		{
			String[] tokens = StringUtil.parseCommaToString(stringIndex);
			if(tokens != null)
			{
				for(int i = 0; i < tokens.length; ++i)
					if(addressOwner.indexOf(tokens[i]) >= 0)
						return 1;
			}
			else
				return 0;
		}
		else
			return 0;

		return 0;
	}



	/**
	  * 所有者の氏名カナ(全角カタカナに変換して比べる)が、ダイアログで指定された特殊な所有者に一致するか調べる
	  */
	private boolean isMiyazakiOwnerSpecial(String nameOwnerKana)
	{
		// The kana is converted to full-width katakana before the comparison, but the dialog
		// tokens are compared exactly as typed. A match therefore needs the special owner entered
		// in full-width form.
		if(nameOwnerKana == null || nameOwnerKana.length() == 0)
			return false;

		nameOwnerKana = StringUtil.getFullKatakana(nameOwnerKana);

		String stringIndex = forestMiyazakiRecoverMeganeDialog.getOwnerSpecial();
		if(stringIndex != null && stringIndex.length() > 0)
		{
			String[] tokens = StringUtil.parseCommaToString(stringIndex);
			if(tokens != null)
			{
				for(int i = 0; i < tokens.length; ++i)
					if(nameOwnerKana.compareTo(tokens[i]) == 0)
						return true;
			}
			else
				return false;
		}
		else
			return false;

		return false;
	}
}
