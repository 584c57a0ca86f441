/*
 * Marks the selected shape records as confirmed by setting their COLOR attribute to "blue" and
 * their draw colour to blue, as a single undoable edit. Only selected SHPElem objects whose record
 * has a COLOR field and whose value is not already "blue" are changed. Each record's prior state
 * is stored in the edit before it is changed.
 */
package ixdefen.main.forest;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 選択されているデータの色を青に設定するクラス<BR>
 * <BR>
 */
public class ForestValidAction extends AbstractAction
{
	// メニューの名称
	private static final String MENU_NAME = "確定にする";
	
	// 変更する属性名
	private static final String ATTR_COLOR = "COLOR";
	// 変更する属性値
	private static final String VALUE_VALID = "blue";
	
	/**
	 * Gives access to the report, the selection, the offset, undo and redraws.
	 */
	private AppMediator appMediator;
	
	/**
	 * コンストラクター<BR>
	 * <BR>
	 * @param appMediator アプリケーションとの連絡をとるクラス<BR>
	 */
	public ForestValidAction(AppMediator appMediator)
	{
		super(ForestValidAction.MENU_NAME + "...");
		
		this.appMediator = appMediator;
	}
	
	/**
	 * アクションが実行された場合に呼び出されるメソッド<BR>
	 * <BR>
	 * @param event イベント<BR>
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// 報告書
		LandReport landReport = appMediator.getLandReport();
		// 選択マネージャー
		SelectManager selectManager = appMediator.getSelectManager();
		
		// 選択オブジェクト
		Object[] objects = selectManager.getSelectedObjectAll();
		
		// シェープを選択していないときは、ダイアログで表示して終わる
		if ((objects == null) || (objects.length == 0))
		{
			// With nothing selected, a warning dialog is shown and nothing is recorded.
			appMediator.showWarningDialog(MENU_NAME, "シェープが選択されていません");
			return;
		}

		// オフセット
		Vector3d vectorOffset = appMediator.getOffsetVector();
		
		// 状態を表すクラス(複数のレコード)
		GeoStateInfo geoStateInfo = new GeoStateInfo(vectorOffset);

		// 状態編集クラス(取り消し用)
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		
		// 処理したレコード数
		int count = 0;
		
		// 選択オブジェクトの数で繰り返し
		for (int i = 0; i < objects.length; i++)
		{
			// レコードを取得
			if ((objects[i] instanceof SHPElem))
			{
				// データレコードを取得
				SHPRecord shpRecord = ((SHPElem)objects[i]).getShpRecord();
				
				// COLOR属性を持つレコードのみ対象
				if (shpRecord.hasAttributeField(ForestValidAction.ATTR_COLOR))
				{
					// 現在の属性値
					String strValue = shpRecord.getAttributeString(ForestValidAction.ATTR_COLOR);
					
					// 既に青のものは対象外
					if ((strValue == null) || (strValue.compareTo(ForestValidAction.VALUE_VALID) != 0))
					{
						// 以前の状態を記録
						shpRecord.storeState(geoStateEdit.getPreState());
						
						// 属性の設定
						shpRecord.setAttributeMisc(
							ForestValidAction.ATTR_COLOR, ForestValidAction.VALUE_VALID, landReport);

						// 色の変更
						shpRecord.setColorDraw(Color.blue);
						
						// カウントアップ
						count++;
					}
				}
			}
		}
		
		// 取り消しリストに編集を追加
		if (count > 0)
		{
			// 編集状態を終了
			geoStateEdit.end();
			
			// The edit is ended before it is registered, and it is registered only when at least
			// one record changed, so no empty undo step is added.
			appMediator.addUndoableEdit(geoStateEdit, false);
		
			// 表示を更新
			appMediator.updateDraw();
			
			appMediator.draw2D();
			
			// 選択情報の更新
			selectManager.updateInfo();
			
			// For example, with three changed records the report reads "確定にする :
			// 3個のレコードについて属性[COLOR]を[blue]に変更しました".
			landReport.report(
				Reportable.REPORT, MENU_NAME + " : " + 
				count + "個のレコードについて属性[" + ForestValidAction.ATTR_COLOR + "]を[" +
				ForestValidAction.VALUE_VALID + "]に変更しました");
		}
		else
		{
			// When nothing changed, there is no undo entry, no redraw and no selection refresh,
			// only this warning; this covers selections with no COLOR field or with every value
			// already "blue".
			landReport.report(Reportable.WARNING, MENU_NAME + " : 属性[" +
				ForestValidAction.ATTR_COLOR + "]を[" + ForestValidAction.VALUE_VALID + "]に変更したレコードはありません");
		}
		
		return;
	}
}
