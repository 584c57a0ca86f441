/*
 * Sets the COLOR attribute of each selected shape record to a given text and updates its draw
 * color, recording all changes as one undoable edit. actionPerformed does nothing; the work
 * happens in changeColor, which receives the color text. Records without the field, or already
 * holding the value, are skipped. Only records that actually change have their state stored in the
 * edit.
 */
package ixdefen.main.shp;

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
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

public class SHPChangeColorAction extends AbstractAction
{
	private static final String MENU_NAME = "COLOR変更"; 
	
	private static final String ATTR_COLOR = "COLOR";

	private AppMediator appMediator;
	
	public SHPChangeColorAction(AppMediator appMediator)
	{
		super(MENU_NAME+"...");
		this.appMediator = appMediator;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		//何もしない
	}
	
	public void changeColor(String color)
	{
		LandReport report = appMediator.getLandReport();
		
		// Empty or null input returns silently, before the selection is checked.
		if (color == null || color.length() == 0) {
			//何もしない
			return;
		}
		
		SelectManager selectManager = appMediator.getSelectManager();
		Object[] selectObjects = selectManager.getSelectedObjectAll();
		if (selectObjects == null || selectObjects.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "シェープが選択されていません");
			return;
		}
		Vector3d offset = appMediator.getOffsetVector();
		GeoStateInfo info = new GeoStateInfo(offset);
		GeoStateEdit edit = new GeoStateEdit(info, MENU_NAME);
		// decideColor can give null; the attribute is then still changed, but the draw color is
		// left as it was.
		Color colorSet = FileColor.decideColor(color);
		
		//変換
		int processCount = 0;
		for (int i = 0; i < selectObjects.length; i++) {
			// Selected objects that are not shape elements are skipped without a warning.
			if (!(selectObjects[i] instanceof SHPElem)) {
				continue;
			}
			SHPElem shpElem = (SHPElem)selectObjects[i];
			SHPRecord shpRecord = shpElem.getShpRecord();
			//ATTR_COLORがなければ何もしない
			if (!shpRecord.hasAttributeField(ATTR_COLOR)) {
				continue;
			}
			//すでに同じ値なら何もしない
			String current = shpRecord.getAttributeString(ATTR_COLOR); 
			// The comparison is case-sensitive, so "red" over "RED" counts as a change.
			if (current != null && current.compareTo(color) == 0) {
				continue;
			}
			
			// The state is stored before the attribute changes, so undo can restore the earlier
			// value and color.
			shpRecord.storeState(edit.getPreState());
			
			shpRecord.setAttributeMisc(ATTR_COLOR, color, report); 
			
			if (colorSet != null) {
				shpRecord.setColorDraw(colorSet);
			}

			processCount++;
		}
		
		//ログ
		if (processCount > 0) {
			// The edit is closed and added to the undo history only when at least one record
			// changed, so an empty edit is never added.
			edit.end();
			appMediator.addUndoableEdit(edit, false);

			appMediator.updateDraw();
			appMediator.draw2D();
			//選択シェープのUIの値の変更
			selectManager.updateInfo();
			
			report.report(Reportable.REPORT, MENU_NAME+" : " +
						 processCount + "個のレコードについてフィールド[" + ATTR_COLOR + "]を[" + color + "]に変更しました");
		}
		else {
			report.report(Reportable.WARNING, MENU_NAME + " : フィールド[" + ATTR_COLOR + "]を["+ color +"]に変更したレコードはありません");
			
		}
		// The report view is scrolled to its last row in both outcomes.
		appMediator.showReportLastRow();
		return;
	}
	
}
