/*
 * Collects the selected closed figures and adds them as new records to the single polygon shape
 * data that is both drawn and pickable. actionPerformed first checks that there is exactly one
 * target and at least one selected figure. It then builds attribute info from the target and shows
 * a reused input dialog. On OK it hands the figures, the entered values and the dialog choices to
 * SHPNewAction.addRecordsWithUndo. The target and attribute info stay in fields so that
 * checkValues can test the entered values against that target's DBF fields.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AttrInfo;

/**
 * 新規ポリゴン
 * <p>
 * 選択されている閉じた図形 (ポリゴン、閉じたポリラインなど) を、
 * 表示されて選択可能なポリゴンのシェープデータに新しいレコードとして追加します。
 * 属性値はダイアログで入力します。図形が複数の場合、ひとつのレコードのパートにするか、
 * 図形ごとのレコードにするかを選びます。
 */
public class SHPNewPolygonAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "新規ポリゴン";

	private AppMediator appMediator;
	private SHPNewDialog shpNewDialog;

	/** 追加先のシェープデータ */
	private SHPData shpDataTarget;
	/** 入力された属性値 */
	private AttrInfo attrInfo;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public SHPNewPolygonAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		LandFrame landFrame = appMediator.getLandFrame();
		// 追加先: 表示されて選択可能なポリゴンのシェープデータがひとつ
		SHPData[] shpDataArray = appMediator.getShpDataArrayPolygon();
		ArrayList<SHPData> targets = new ArrayList<SHPData>();
		if (shpDataArray != null) {
			for (int i = 0; i < shpDataArray.length; i++) {
				if (shpDataArray[i].isDrawable() && shpDataArray[i].isPickable()) {
					targets.add(shpDataArray[i]);
				}
			}
		}
		// Exactly one target is required. With zero or with several, a message states the case and
		// nothing is added.
		if (targets.isEmpty()) {
			OkHelpDialog.showDialog(MENU_NAME, "表示されて、かつ選択可能なポリゴンのシェープデータがありません", "SHPNewDialog", landFrame);
			return;
		}
		if (targets.size() > 1) {
			OkHelpDialog.showDialog(MENU_NAME, "表示されて、かつ選択可能なポリゴンのシェープデータが" + targets.size()
					+ "個あります\n追加するシェープデータだけを選択可能にしてください", "SHPNewDialog", landFrame);
			return;
		}
		// Null here means that no closed figure is selected, so there is nothing to turn into a
		// record.
		Polyline3d[] figures = appMediator.getSelectManager().getSelectedPolygonAll();
		if (figures == null) {
			OkHelpDialog.showDialog(MENU_NAME, "新規ポリゴンにする閉じた図形が選択されていません", "SHPNewDialog", landFrame);
			return;
		}

		// Only reached when targets holds exactly one entry, so index 0 is the target.
		shpDataTarget = targets.get(0);
		attrInfo = SHPNewAction.createAttrInfo(shpDataTarget);
		boolean hasID = shpDataTarget.getDbfData().isNumberField(SHPNewAction.FIELD_NAME_ID);
		// The dialog is built, packed and centred only on first use. Later runs reuse it and only
		// reinitialize it with the new attribute info, ID flag and figure count, so its position
		// and size stay as first set.
		if (shpNewDialog == null) {
			shpNewDialog = new SHPNewDialog(MENU_NAME, null, this);
			shpNewDialog.initialize(attrInfo, figures.length > 1, hasID, figures.length > 1);
			shpNewDialog.pack();
			shpNewDialog.setLocationToCenter(landFrame);
		} else {
			shpNewDialog.initialize(attrInfo, figures.length > 1, hasID, figures.length > 1);
		}
		shpNewDialog.setVisible(true);
		// The result is read right after setVisible returns. When the dialog was not confirmed
		// with OK, no record is added.
		if (!shpNewDialog.isOK()) {
			return;
		}
		SHPNewAction.addRecordsWithUndo(shpDataTarget, figures, attrInfo,
				shpNewDialog.isRecordMany(), shpNewDialog.isDiffID(), MENU_NAME, appMediator);
	}

	/**
	 * 入力された属性値が追加先のフィールドに入るか調べます
	 * @return 問題がある場合そのメッセージ、無い場合null
	 */
	String checkValues() {
		// Returns null, meaning no problem, until actionPerformed has chosen a target and built
		// its attribute info.
		if (shpDataTarget == null || attrInfo == null) {
			return null;
		}
		return SHPNewAction.checkAttrInfo(attrInfo, shpDataTarget.getDbfData());
	}
}
