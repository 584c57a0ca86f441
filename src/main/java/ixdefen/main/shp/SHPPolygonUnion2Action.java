/*
 * Unites two or more selected polygons or closed polylines into the first selected one, as one
 * undoable edit. actionPerformed filters the selection, checks each polygon (valid, all parts
 * closed, a single part must not be left-turning), and shows a confirmation dialog that the user
 * can turn off for later calls. process1 wraps process2 in a GeoStateEdit. process2 merges the
 * shapes through PolygonArea add/subtract, writes the result as new parts of the first record, and
 * deletes the first shape plus later shapes from the same SHPData. process0 then selects the first
 * shape and redraws.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * ポリゴン結合2実行クラス
 *
 */

public class SHPPolygonUnion2Action extends AbstractAction{
	
	private static final long serialVersionUID = 1L;	
	public static final String MENU_NAME = "ポリゴン結合2";
	private AppMediator appMediator;
	private SHPPolygonUnion2Dialog shpPolygonUnion2Dialog;
	
	// コンストラクタ
	public SHPPolygonUnion2Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	// 処理
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// 選択された領域の取得
		Object[] selectedObjectAll = appMediator.getSelectManager().getSelectedObjectAll();
		if ((selectedObjectAll == null) || (selectedObjectAll.length == 0)) {
			OkHelpDialog.showDialog(MENU_NAME,
					"ポリゴンあるいは閉じたポリラインが選択されていません",
					"SHPPolygonUnion2Dialog", appMediator.getLandFrame());
			return;
		}
		
		// 選択されたポリゴンの数をチェック
		if (selectedObjectAll.length == 1) {
			OkHelpDialog.showDialog(MENU_NAME,
					"複数のポリゴンあるいは閉じたポリラインを選択してください",
					"SHPPolygonUnion2Dialog", appMediator.getLandFrame());
			return;
		}
		
		
		// 面積のある閉じたポリラインの抽出
		String polygonString = null;
		ArrayList<SHPPolyline> lineList = new ArrayList<SHPPolyline>(selectedObjectAll.length);
		// Only closed SHPPolylines with non-zero 2D area count; other objects are dropped
		// silently, and duplicates are skipped so each shape is united once.
		for (int i = 0; i < selectedObjectAll.length; i++) {
			if ((selectedObjectAll[i] instanceof SHPPolyline) == false) {
				continue;
			}
			SHPPolyline shpLine = (SHPPolyline) selectedObjectAll[i];
			if (shpLine.isClosed() == false) {
				continue;
			}
			if (shpLine.getPolyline3d().getArea2D() == 0) {
				continue;
			}
			// The wording is taken from the first accepted shape, which is also the one that
			// receives the result.
			if (polygonString == null) {
				if (shpLine.isPolygon()) {
					polygonString = "ポリゴン";
				} else {
					polygonString = "閉じたポリライン";
				}
			}

			if (lineList.contains(shpLine) == false) {
				lineList.add(shpLine);
			}
		}
		
		// 対象が2つ未満の場合
		if (lineList.size() < 2) {
			OkHelpDialog.showDialog(MENU_NAME,
					"複数のポリゴンあるいは閉じたポリラインを選択してください",
					"SHPPolygonUnion2Dialog", appMediator.getLandFrame());
			return;
		}
		
		// 配列へ変換
		Object[] objAll = lineList.toArray();
		SHPPolyline[] shpPolygonAll = new SHPPolyline[objAll.length];
		System.arraycopy(objAll, 0, shpPolygonAll, 0, objAll.length);
		
		// ポリゴンの制約のチェック
		for (int i = 0; i < shpPolygonAll.length; i++) {
			if (shpPolygonAll[i].isPolygon()) {
				SHPRecord shpRecord = shpPolygonAll[i].getShpRecord();
				
				String note = shpRecord.isValidPolygon();
				if (note != null) {
					OkHelpDialog.showDialog(MENU_NAME,
							"選択されている" + note,
							"SHPPolygonUnion2Dialog", appMediator.getLandFrame());
					return;
				}
				
				SHPElem[] shpElems = shpRecord.getShpElemsAlive();
				if (shpElems == null) {
					ErrorLog.println("SHPPolygonUnite2Action::actionPerformed null shpElem");
					return;
				}
				
				for (int j = 0; j < shpElems.length; j++) {
					if (((SHPPolyline)shpElems[j]).isClosed() == false) {
						appMediator.showWarningDialog(MENU_NAME,
								"選択されているポリゴンのレコードの全てのパートが閉じていません");
						return;
					}
				}
				
				// For a single-part polygon, a positive getArea2D is read as left-turning and
				// rejected; polygon parts are expected to have a negative area.
				if (shpElems.length == 1) {
					if (((SHPPolyline)shpElems[0]).getArea2D() > 0) {
						OkHelpDialog.showDialog(MENU_NAME,
								"選択されているポリゴンが左回りです",
								"SHPPolygonUnion2Dialog", appMediator.getLandFrame());
						return;
					}
				}
				
			}
		}
		
		String note = "最初に選択された" + polygonString + "に、"
				+ "後から選択されたポリゴン・閉じたポリラインを合わせます。\n"
				+ "同じシェープファイルのポリゴンが選択された場合、後に選択されたポリゴンは取り込まれ、削除されます。";
		
		boolean notShowNext = false;
		
		// ポリゴン結合のダイアログを確認する
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpPolygonUnion2Dialog == null) {
			shpPolygonUnion2Dialog = new SHPPolygonUnion2Dialog(MENU_NAME);
			shpPolygonUnion2Dialog.initialize(note);
			shpPolygonUnion2Dialog.pack();
			shpPolygonUnion2Dialog.setLocationToCenter(landFrame);
		} else {
			shpPolygonUnion2Dialog.initialize(note);
			// On the first call notShowNext is always false, so the dialog is shown at least once;
			// after the user ticks it, later calls skip the dialog and unite at once.
			notShowNext = shpPolygonUnion2Dialog.isNotShowNext();
		}
		if (notShowNext == false) {
			shpPolygonUnion2Dialog.setVisible(true);
			if (shpPolygonUnion2Dialog.isOK() == false) {
				return;
			}
		}
						
		// 本体へ
		process0(shpPolygonAll);
		
	}
	
	private void process0(SHPPolyline[] shpPolygonAll) {
		
		process1(shpPolygonAll);
		
		// 処理の最後
		appMediator.getSelectManager().setSelectedObject(shpPolygonAll[0], shpPolygonAll[0].getReferPoint(true), false);
		// レイヤウィンドウの画面へ反映
		appMediator.draw2D();

	}
	
	// 選択されたポリゴンを結合し、Undoに登録する
	private void process1(SHPPolyline[] shpPolygonAll) {
				
		// 現状保存オブジェクトの生成
		Vector3d offsetVect = appMediator.getOffsetVector();
		
		GeoStateInfo preGeoState = new GeoStateInfo(offsetVect);
		GeoStateEdit geoStateEdit = new GeoStateEdit(preGeoState, MENU_NAME);
																						
		// 処理本体
		process2(shpPolygonAll, geoStateEdit);

		// 現状保存オブジェクトの確定
		geoStateEdit.end();	// 変更のない場合は閉じるだけ（無視）
		if (geoStateEdit.isEmpty() == false) {
			// 変更があった場合はUndoに登録
			appMediator.addUndoableEdit(geoStateEdit, false);
		}

	}
	
	// 結合処理本体
	private void process2(SHPPolyline[] shpPolygonAll, GeoStateEdit geoStateEdit ) {
		
		// Polyline3d[]配列の作成
		Polyline3d[] pl3dAll = new Polyline3d[shpPolygonAll.length];
		for (int i = 0; i < shpPolygonAll.length; i++) {
			pl3dAll[i] = shpPolygonAll[i].createPolyline3d();
			
			// 方向整理
			if (shpPolygonAll[i].isPolygon()) {
				// 右回り
				pl3dAll[i].reverse();
			} else {
				if (pl3dAll[i].getArea2D() < 0) {
					// 右回り
					pl3dAll[i].reverse();
				}
			}
			
		}
		
		
		
		PolygonArea newPolyArea = new PolygonArea();
		for (int i = 0; i < pl3dAll.length; i++) {
			
			double area = pl3dAll[i].getArea2D();
			// Positive shapes are OR-ed into the area and negative ones are cut out; a zero-area
			// shape cannot reach here because of the earlier filter.
			if (area > 0) {
				// ポリゴンのOR
				newPolyArea.add(pl3dAll[i].size(), pl3dAll[i].getX(), pl3dAll[i].getY());
			} else if (area < 0) {
				newPolyArea.subtract(pl3dAll[i].size(), pl3dAll[i].getX(), pl3dAll[i].getY());
			}
		}
		
		Polyline3d[] newPolyline3dAll = newPolyArea.getPolyline3d();
		if (newPolyline3dAll == null) {
			appMediator.showWarningDialog(MENU_NAME,
					"ポリゴンの結合ができません");
			return;
		}
		
		// 最初に選択されたポリゴンのレコード
		SHPRecord newShpRecord = shpPolygonAll[0].getShpRecord();

		// SHPElemsの生成
		for (int i = 0; i < newPolyline3dAll.length; i++) {
			// ポリゴンは右回り
			newPolyline3dAll[i].reverse();
			
			// 高さの有無
			boolean hasElevation = true;
			if (newPolyline3dAll[i].isUndefElevation()) {
				hasElevation = false;
			}
			// SHPPolyline
			SHPPolyline newShpPolyline = new SHPPolyline(
					newPolyline3dAll[i], hasElevation, true, newShpRecord);
			
			// PolygonをDelete状態にする
			newShpPolyline.setDeleted(true);
			// 処理前の状態の追加
			newShpPolyline.storeState(geoStateEdit.getPreState());
			// Delete状態を解除する
			newShpPolyline.setDeleted(false);
			
			newShpRecord.addElement(newShpPolyline);
		}
		
		// 最初のポリゴンのSHPData
		SHPData shpData = newShpRecord.getShpData();
		// 最初のShpPolilineを保存
		shpPolygonAll[0].storeState(geoStateEdit.getPreState());	// 処理前の状態の保存
		// 最初のShpPolylineをDeleteする
		shpPolygonAll[0].setDeleted(true);
		
		// 2番目以降のレコードの処理
		for (int i = 1; i < shpPolygonAll.length; i++) {

			// Later shapes from another SHPData are only read into the union and stay in their own
			// file; those from the same file are stored and deleted.
			if (shpPolygonAll[i].getShpData() == shpData) {
				// 同じShPデータの場合
				shpPolygonAll[i].storeState(geoStateEdit.getPreState());	// 処理前の状態の保存
				shpPolygonAll[i].setDeleted(true);
			}
		}
	 }
}
