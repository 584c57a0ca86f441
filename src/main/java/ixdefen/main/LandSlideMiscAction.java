/*
 * Swing menu action that tallies class-code counts over every loaded DM dataset, shows a modal
 * dialog with those counts, and, if the user confirms, runs the bulk edits chosen in the dialog.
 * The edits run in a fixed order: point code change, face/line code change, deletion of 3D
 * face/line elements with code 9999, then conversion of the remaining code-9999 face/line elements
 * to 7521. Each edit stores an element's pre-state in one shared GeoStateEdit before changing it,
 * so a single undo entry reverts the whole run. Each edit's results go into one CheckInfo, which
 * is handed to the AppMediator as the confirmation list.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 共通処理アクション
 */
public class LandSlideMiscAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	/** 分類コードの最大数。0～9999 */
	private static final int CLASS_CODE_COUNT = 10000;
	/** メニュー名 */
	public static final String menuName = "共通処理";
	/** 自身の親となる AppMediator */
	private AppMediator appMediator;

	/** ダイアログ */
	private LandSlideMiscDialog landSlideMiscDialog;

	/**
	 * コンストラクタ
	 * @param appMediator 自身の親となる AppMediator
	 */
	public LandSlideMiscAction(AppMediator appMediator)
	{
		// The menu label is the menu name plus "...", because selecting it opens a dialog.
		super(menuName + "...");
		this.appMediator = appMediator;
	}

	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();

		// DMは読み込まれているか?
		if(dmMediatorList == null || dmMediatorList.size() <= 0)
		{
			// まだDMを開いていない場合
			OkHelpDialog.showDialog(menuName,
				"DMデータがありません", "LandSlideMiscDialog", appMediator.getLandFrame());
			// With no DM loaded, only the notice is shown; no counts are built and the dialog
			// never opens.
			return;
		}

		// 分類コードの配列を作成
		int[] classCodeCountPolyline = new int[CLASS_CODE_COUNT];
		// Each array has one slot per class code 0–9999. The same four arrays are passed to every
		// DM's tally methods, so the dialog sees counts covering all loaded files.
		int[] classCodeCountPolylineSub = new int[CLASS_CODE_COUNT];
		int[] classCodeCountPoint = new int[CLASS_CODE_COUNT];
		int[] classCodeCountPointSub = new int[CLASS_CODE_COUNT];
		for(int i = 0; i < size; i++)
		{
			DMData dmData = ((DMMediator)dmMediatorList.get(i)).getDmData();
			// DMの面・線要素の各分類コードのデータ数を集計
			boolean notDeleted = true;	// 削除していないデータのみ
			dmData.getClassCodeCountPolyline(classCodeCountPolyline,
				classCodeCountPolylineSub, notDeleted, true);
			// DMの点・文字・円要素の各分類コードのデータ数を集計
			dmData.getClassCodeCountPoint(classCodeCountPoint,
				classCodeCountPointSub, notDeleted);
		}

		// 報告パネルをクリア
		appMediator.popReportPanel();

		// ダイアログを生成
		LandFrame landFrame = appMediator.getLandFrame();	// 親のフレーム
		// The dialog is built, packed and centred only once. Later calls reuse it and only re-run
		// initialize with freshly tallied counts.
		if(landSlideMiscDialog == null)
		{	// ダイアログがまだ生成されていない場合
			landSlideMiscDialog = new LandSlideMiscDialog(menuName,
				classCodeCountPolyline, classCodeCountPolylineSub,
				classCodeCountPoint, classCodeCountPointSub,
				landFrame, appMediator);
			// ダイアログを初期化
			landSlideMiscDialog.initialize(classCodeCountPolyline, classCodeCountPolylineSub,
				classCodeCountPoint, classCodeCountPointSub);
			// ダイアログが適度な大きさになるようにリサイズ
			landSlideMiscDialog.pack();
			// ダイアログフレームを中央に表示
			landSlideMiscDialog.setLocationToCenter(landFrame);
		}
		else
		{	// ダイアログが生成済みの場合
			// ダイアログを初期化
			landSlideMiscDialog.initialize(classCodeCountPolyline, classCodeCountPolylineSub,
				classCodeCountPoint, classCodeCountPointSub);
		}

		// ダイアログを表示。modal なのでダイアログが表示されている間待つ
		landSlideMiscDialog.setVisible(true);

		// Because the dialog is modal, this check runs only after it closes. A cancelled dialog
		// leaves the data and the undo history untouched.
		if(!landSlideMiscDialog.isOK())
		{	// [終了]の場合はなにもしない
			return;
		}

		appMediator.messageToStatusbar(null);

		// 待機状態にする
		Cursor oldCursor = landFrame.getCursor();
		// The wait cursor stays up through checkData. The finally block restores the previous
		// cursor even if memory runs out.
		landFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

		try
		{
			checkData();	// 実処理をおこなう
		}
		catch (OutOfMemoryError memerr)
		{
			// On OutOfMemoryError the run is abandoned with a report line and a warning dialog.
			// Edits already applied before the error are not registered for undo, because the
			// registration step in checkData is never reached.
			System.gc();	// ガベージコレクション
			LandReport landReport = appMediator.getLandReport();
			// 報告パネルに出力
			landReport.report(Reportable.WARNING, "メモリ不足のため共通処理が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			//カーソルを元に戻す
			landFrame.setCursor(oldCursor);
		}
	}

	/** 実処理 */
	private void checkData()
	{
		LandReport landReport = appMediator.getLandReport();
		// 報告パネルに出力
		landReport.report(Reportable.REPORT, "共通処理開始...");
		appMediator.messageToStatusbar("共通処理開始...");

		CheckInfo checkInfoConfirm;

		// 変位のオフセットを取得
		Vector3d offsetVector3d = appMediator.getOffsetVector();

		// Undo(編集取り消し)用
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector3d);
		// One GeoStateEdit collects the pre-states from all four sub-operations, so one undo
		// reverts every change made in this run.
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName);

		checkInfoConfirm = new CheckInfo(1000);

		// [分類コードを変更]
		if(landSlideMiscDialog.isChangePointCode())
			checkInfoConfirm.merge(changePointCode(geoStateEdit, landReport));
		// [分類コードを変更]
		if(landSlideMiscDialog.isChangePolylineCode())
			checkInfoConfirm.merge(changePolylineCode(geoStateEdit, landReport));

		// [3次元面・線データに限り変位線を削除]
		if(landSlideMiscDialog.isDelete9999())
			this.delete9999(checkInfoConfirm, geoStateEdit);
		// [「変位線」を「ブレークライン」に変更...]
		if(landSlideMiscDialog.is9999ToBreakline())
			checkInfoConfirm.merge(change9999ToBreakline(geoStateEdit, landReport));

		// The list is registered even when empty. The confirmation panel is popped only when at
		// least one entry exists.
		appMediator.setCheckInfoConfirm(checkInfoConfirm);

		landReport.report(Reportable.REPORT, "共通処理終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar("共通処理終了");

		// 確認結果リスト
		if(checkInfoConfirm.size() > 0)
			appMediator.popCoordListPanelConfirm();
		appMediator.updateDraw();

		// Undo(編集取り消し)用
		if(!geoStateEdit.isEmpty())
		{
			// The edit is closed and added to the undo history only when some element stored its
			// state, so a run that changed nothing adds no empty undo step.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}

		appMediator.showReportLastRow();
	}


	/** 点要素の指定の分類コードを指定の分類コードにすべて変更 */
	private CheckInfo changePointCode(GeoStateEdit geoStateEdit, LandReport landReport)
	{
		// Every undeleted point whose code equals codeSrc is changed. For example, with 1000 ->
		// 2000, points already coded 2000 are left alone, and points coded 1000 get code 2000 plus
		// a symbol looked up for 2000.
		final int codeSrc = landSlideMiscDialog.getPointCodeSrc();
		final int codeDst = landSlideMiscDialog.getPointCodeDst();

		CheckInfo checkInfo = new CheckInfo(1000);

		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();

		for(int dmIndex = 0; dmIndex < size; dmIndex++)
		{	// 各DMごとに処理
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			String fileName = dmData.getFileName();
			int mapScaleDenom = dmData.getMapLevel();
			// Symbols depend on the map level, so the symbol table is fetched per DM and used
			// below to pick the symbol for codeDst and the point's figure kind.
			ArrayList symbolList2D[][] = appMediator.getSymbolList(mapScaleDenom);
			Object[] elementArray = dmData.getElementArray();
			for(int i = 0, len = elementArray.length; i < len; i++)
			{
				if(elementArray[i] instanceof DMPoint)
				{	// 点要素の場合
					DMPoint point = (DMPoint)elementArray[i];
					if(!point.isDeleted())	// 削除していない場合のみ対象
					{
						if(point.getClassCode() == codeSrc)
						{	// 指定の分類コードと等しい場合
							Point3d coord3d = new Point3d(
								point.getCoordX(), point.getCoordY(), point.getCoordZ());
							// 情報リストに追加
							int index = checkInfo.size();
							// When AppOpt.hide is true for this index, the entry keeps only its
							// text and passes null for the element and coordinate.
							boolean abbreviate = AppOpt.hide(index);
							checkInfo.addInfo(index,
								fileName + " : 点要素の分類コード変更 "
								+ DMInfo.getMessage(point, false)
								+ " [" + codeSrc + " -> " + codeDst + "] "
								+ Fmt.getCoord(coord3d, point.is3D(), abbreviate),
								abbreviate? null: point,
								abbreviate? null: coord3d);
							// The pre-state must be stored before changeClassCode so that undo can
							// restore the old code and symbol.
							point.storeState(geoStateEdit.getPreState());	// Undo(編集取り消し)用
							point.changeClassCode(codeDst,
								DMInfo.getPointSymbol(codeDst, point.getFigureKind(),
								mapScaleDenom, symbolList2D), true);
						}
					}
				}
			}
		}	// 各DMごとに処理


		if(checkInfo.size() == 0)
		{
			landReport.report(Reportable.GOODNEWS,
				"コードを変更した点要素はありません");
		}
		else
		{
			landReport.report(Reportable.REPORT,
				checkInfo.size() + "個の点要素の分類コードを変更しました");
		}
		return checkInfo;
	}


	/** 面・線要素の指定の分類コードを指定の分類コードにすべて変更 */
	private CheckInfo changePolylineCode(GeoStateEdit geoStateEdit, LandReport landReport)
	{
		final int codeSrc = landSlideMiscDialog.getPolylineCodeSrc();
		final int codeDst = landSlideMiscDialog.getPolylineCodeDst();

		CheckInfo checkInfo = new CheckInfo(1000);

		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();

		for(int dmIndex = 0; dmIndex < size; dmIndex++)
		{	// 各DMごとに処理
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			int mapScaleDenom = dmData.getMapLevel();
			appMediator.getSymbolList(mapScaleDenom);
			String fileName = dmData.getFileName();
			Object[] elementArray = dmData.getElementArray();
			for(int i = 0, len = elementArray.length; i < len; i++)
			{
				if(elementArray[i] instanceof DMPolyline)
				{	// 面・線要素の場合
					DMPolyline polyline = (DMPolyline)elementArray[i];
					if(!polyline.isDeleted())	// 削除していない場合のみ対象
					{
						if(polyline.getClassCode() == codeSrc)
						{	// 指定の分類コードと等しい場合
							// Face/line entries are located in the list by the element's reference
							// point rather than a single coordinate.
							Point3d referPoint = polyline.getReferPoint(true);
							// 情報リストに追加
							int index = checkInfo.size();
							boolean abbreviate = AppOpt.hide(index);
							checkInfo.addInfo(index + 1,
								fileName + " : 面・線要素の分類コード変更 "
								+ DMInfo.getMessage(polyline, false) + " [" + codeSrc + " -> " + codeDst + "] "
								+ Fmt.getCoord(referPoint, polyline.is3D(), abbreviate),
								abbreviate? null: polyline,
								abbreviate? null: referPoint);
							// The state is stored first, as for points. Unlike points, no symbol
							// is passed with the new code.
							polyline.storeState(geoStateEdit.getPreState());	// Undo(編集取り消し)用
							polyline.changeClassCode(codeDst, true);
						}
					}
				}
			}
		}	// 各DMごとに処理
		if(checkInfo.size() == 0)	// 変更した面・線要素がない場合
			landReport.report(Reportable.GOODNEWS,
				"コードを変更した面・線要素はありません");
		else
			landReport.report(Reportable.REPORT,
				checkInfo.size() + "個の面・線要素の分類コードを変更しました");
		return checkInfo;
	}


	/** 3次元面・線データに限り変位線を削除 */
	// 全データに適用
	void delete9999(CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		ArrayList dmMediatorList;
		int codeCount = 0;
		dmMediatorList = appMediator.getDmMediatorList();
		for(int dmIndex = 0, dmCount = dmMediatorList.size(); dmIndex < dmCount; dmIndex++)
		{	// ★各DMごとに処理
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			String fileName = dmData.getFileName();
			// Only the DM's 3D face/line list is scanned, so 2D elements with code 9999 are never
			// deleted here.
			ArrayList polyline3dList = dmData.getPolyline3dList();
			for(int i = 0, len = polyline3dList.size(); i < len; i++)
			{
				DMPolyline polyline = (DMPolyline)polyline3dList.get(i);
				if(polyline.getClassCode() == 9999)
				{	// コードが変位の面・線要素
					// Undo(編集取り消し)用
					polyline.storeState(geoStateEdit.getPreState());
					// Elements are flagged as deleted, not removed from the list, which keeps them
					// in place for undo and for the confirmation list.
					polyline.setDeleted(true);	// 削除済みに設定
					codeCount++;
					// Entries go straight into the caller's confirmation list with a 1-based
					// number, so the third deletion is entry 3. Each also carries a Polyline3d
					// built from the vertex count and coordinate arrays.
					checkInfoConfirm.addInfo(codeCount,
						fileName + " : 削除"
						+ " 分類コード=9999"
						+ " 隠線区分=" + polyline.getHiddenKind()
						+ " 頂点数=" + polyline.getCount(),
						polyline,
						polyline.getReferPoint(true),
						new Polyline3d(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ()));
				}
			}
		}	// ★各DMごとに処理
		// 報告パネルに出力
		LandReport landReport = appMediator.getLandReport();
		if(codeCount == 0)
			landReport.report(Reportable.REPORT,
				"分類コードが9999の３次元面・線要素はありません");
		else
			landReport.report(Reportable.REPORT,
				codeCount + "個の分類コード"
				+ "9999"
				+ "の３次元面・要素を削除しました");
	}


	/** [「変位線」を「ブレークライン」に変更...] */
	private CheckInfo change9999ToBreakline(GeoStateEdit geoStateEdit, LandReport landReport)
	{
		// 確認結果リスト
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		for(int dmIndex = 0; dmIndex < size; dmIndex++)
		{	// 各DMごとに処理
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(dmIndex);
			DMData dmData = dmMediator.getDmData();
			String fileName = dmData.getFileName();
			Object[] elementArray = dmData.getElementArray();
			for(int i = 0, len = elementArray.length; i < len; i++)
			{
				if(elementArray[i] instanceof DMPolyline)
				{	// 面・線要素の場合
					DMPolyline polyline = (DMPolyline)elementArray[i];
					// Deleted elements are skipped, so elements removed earlier by delete9999 in
					// the same run are not converted.
					if(polyline.getClassCode() == 9999 && !polyline.isDeleted())
					{	// 分類コードが9999でかつ削除していないもの→分類コードを7521に変更
						// Entries are numbered from 1 by taking the current list size plus one, so
						// the first conversion is entry 1.
						checkInfoConfirm.addInfo(checkInfoConfirm.size()
							+ 1, fileName + " : 分類コード9999の面・線要素を7521(ブレークライン)に変更",
							polyline, polyline.getReferPoint(true));
						polyline.storeState(geoStateEdit.getPreState());//Undo(編集取り消し)用
						// Before the code change, the hidden-line kind is set to 0, which the
						// comment calls a continuous line. Undo restores the old hidden kind along
						// with the old code from the pre-state stored just above.
						polyline.setHiddenKind(0, false);	// 連続線に
						polyline.changeClassCode(7521, true);
					}
				}
			}
		}	// 各DMごとに処理
		// An empty result is reported as good news rather than as a plain report line.
		if(checkInfoConfirm.size() == 0)	// 分類コードが9999でかつ削除していないものが一つもない場合
			landReport.report(Reportable.GOODNEWS, "分類コード9999の面・線要素はありません");
		else
			landReport.report(Reportable.REPORT, checkInfoConfirm.size()
				+ "個の分類コード=9999をブレークラインに変更しました");
		return checkInfoConfirm;
	}	// change9999ToBreakline()

}
