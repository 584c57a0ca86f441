/*
 * Menu action that edits the selected DXF text or, when no text is selected, adds a new one, and
 * records the change as one undoable edit. actionPerformed checks that DXF data is loaded and
 * fills a reused DXFTextNewDialog from the selected text or from a reference point. After OK, it
 * passes the dialog values to replaceText together with a GeoStateEdit that collects the prior
 * states. It then reports the result, redraws, closes the edit, registers it for undo and selects
 * the new text.
 */
package ixdefen.main.dxf;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 文字の編集
 * <p>
 * 選択されているＤＸＦの文字を、ダイアログで入力した座標・文字高・色・文字列の文字に置き換えます。
 * 文字が選択されていなければ、基準点の位置に新しい文字を、読み込んだ最初のＤＸＦのレイヤ「0」に加えます。
 * どちらも Undo できます。
 */
public class DXFTextEditAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "文字の編集";

	/** 新しい文字のレイヤ */
	static final String LAYER_NEW_TEXT = "0";

	private AppMediator appMediator;
	private DXFTextNewDialog dxfTextNewDialog;

	public DXFTextEditAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		LandFrame landFrame = appMediator.getLandFrame();
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null || dxfDataArray.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFファイルがありません", "DXFTextEditAction", landFrame);
			return;
		}
		Object obj = appMediator.getSelectManager().getSelectedObject();
		// Any selection other than a DXFText counts as no selection, so a new text is added.
		DXFText textOld = (obj instanceof DXFText) ? (DXFText) obj : null;

		// The dialog is created once and reused; packing and centering happen only on that first
		// creation.
		if (dxfTextNewDialog == null) {
			dxfTextNewDialog = new DXFTextNewDialog(MENU_NAME);
			dxfTextNewDialog.pack();
			dxfTextNewDialog.setLocationToCenter(landFrame);
		}
		// 文字の位置、無ければ基準点 (画面の座標で渡す)
		if (textOld != null) {
			dxfTextNewDialog.initialize(new Point3d(textOld.getCoordX(), textOld.getCoordY(), textOld.getCoordZ()));
			dxfTextNewDialog.setTextAndHeight(textOld.getString(), textOld.getHeight());
		} else {
			dxfTextNewDialog.initialize(appMediator.getReferencePoint(appMediator.getPanelIndex(-1)));
		}
		dxfTextNewDialog.setVisible(true);
		if (!dxfTextNewDialog.isOK()) {
			return;
		}

		// Created before replaceText so the old and new texts can store their states into its
		// pre-state.
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), MENU_NAME);
		// ダイアログは測量の座標系(X:北 Y:東)なので入れ替える
		DXFText textNew = replaceText(textOld, dxfTextNewDialog.getTextString(), dxfTextNewDialog.getCoordY(),
				dxfTextNewDialog.getCoordX(), dxfTextNewDialog.getCoordZ(), dxfTextNewDialog.getTextHeight(),
				dxfTextNewDialog.getColorNumber(), dxfDataArray[0], geoStateEdit);
		appMediator.getLandReport().report(Reportable.REPORT, MENU_NAME + " : 「" + textNew.getString() + "」 レイヤ=「"
				+ textNew.getLayerName() + "」");
		appMediator.updateDraw();
		appMediator.draw2D();
		// end() is called only after all changes and the redraw are done.
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
		appMediator.getSelectManager().setSelectedObject(textNew,
				new Point3d(textNew.getCoordX(), textNew.getCoordY(), textNew.getCoordZ()), false);
	}

	/**
	 * 文字を新しい文字に置き換える(元の文字は削除する)。元の文字が無ければ新しい文字を加える
	 * @param textOld 元の文字 (null 可)
	 * @param dxfData 元の文字が無いとき、文字を加えるＤＸＦ
	 * @return 新しい文字
	 */
	static DXFText replaceText(DXFText textOld, String string, double x, double y, double z, double height,
			int colorNumber, DXFData dxfData, GeoStateEdit geoStateEdit) {
		String layerName = LAYER_NEW_TEXT;
		String style = "STANDARD";
		double angle = 0.0;
		boolean vertical = false;
		// An existing text supplies the DXF, layer, style, angle and orientation, but the colour
		// always comes from the dialog; its state is stored before it is marked deleted so undo
		// brings it back visible.
		if (textOld != null) {
			dxfData = textOld.getDxfLayer().getDxfData();
			layerName = textOld.getLayerName();
			style = textOld.getStyleName();
			angle = textOld.getAngle();
			vertical = textOld.isVertical();
			textOld.storeState(geoStateEdit.getPreState());
			textOld.setDeleted(true);
		}
		// The one height value is passed for both height arguments.
		DXFText textNew = new DXFText(string, style, x, y, z, height, height, angle, vertical, colorNumber);
		dxfData.addText(textNew, layerName, null);
		// 削除状態で保存して、Undo で消えるようにする
		textNew.setDeleted(true);
		textNew.storeState(geoStateEdit.getPreState());
		textNew.setDeleted(false);
		return textNew;
	}
}
