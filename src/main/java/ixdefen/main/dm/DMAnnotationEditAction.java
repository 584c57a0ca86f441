/*
 * Edits one map annotation through a shared dialog and records the change as an undoable edit.
 * process0 creates the dialog on first use, reinitializes it with the annotation on each call,
 * shows it and, on OK, passes to process1. process1 snapshots the annotation, applies the dialog's
 * text direction, angle, height, spacing, line size and text, then registers the edit for undo and
 * refreshes the report and the drawing.
 */
package ixdefen.main.dm;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * 注記編集
 */
public class DMAnnotationEditAction {

	/**
	 * Also used as the dialog title and the undo edit name.
	 */
	private static final String MENU_NAME = "注記編集";
	

	/**
	 * 注記編集ダイアログ
	 */
	private static DMAnnotationEditDialog dmAnnotationEditDialog;


	/**
	 * 注記編集
	 * @param dmAnnotation	注記
	 * @param appMediator		アプリモデレータ
	 */
	public static void process0(
			DMAnnotation dmAnnotation,
			AppMediator appMediator) {
		// A null annotation returns without showing anything.
		if (dmAnnotation == null) {
			return;
		}			

		LandFrame landFrame = appMediator.getLandFrame();
		if (dmAnnotationEditDialog == null) {
			dmAnnotationEditDialog = new DMAnnotationEditDialog(MENU_NAME);
			dmAnnotationEditDialog.initialize(dmAnnotation);
			dmAnnotationEditDialog.pack();
			dmAnnotationEditDialog.setLocationToCenter(landFrame);
		} else {
			dmAnnotationEditDialog.initialize(dmAnnotation);
		}
		dmAnnotationEditDialog.setVisible(true);
		// isOK is read right after setVisible returns; on anything but OK the annotation is left
		// untouched.
		if (!dmAnnotationEditDialog.isOK()) {
			return;
		}
		process1(dmAnnotation, appMediator);
	}


	/**
	 * 注記編集
	 * @param dmAnnotation	注記
	 * @param appMediator		アプリモデレータ
	 */
	private static void process1(
			DMAnnotation dmAnnotation,
			AppMediator appMediator) {
		Vector3d vector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(vector);
		GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// The state is stored before any change, so undo can restore it.
		dmAnnotation.storeState(edit.getPreState());

		String annotation = dmAnnotationEditDialog.getAnnotation();

		// Only decides whether to convert the text. Printable ASCII is kept as typed, while
		// anything else is converted to full-width characters and full-width katakana.
		int maxLength = 2;
		{
			if (StringUtil.isPrintableAscii(annotation, true)) {
				maxLength = 2;
			} else {
				maxLength = 1;
			}
		}

		if (maxLength == 1) {
			annotation = StringUtil.getFullString(annotation, false);
			annotation = StringUtil.getFullKatakana(annotation);
		}

		// Horizontal in the dialog maps to changeTagegaki(false); anything else is vertical.
		if (dmAnnotationEditDialog.isHorizontal()) {
			dmAnnotation.changeTagegaki(false);
		} else {
			dmAnnotation.changeTagegaki(true);
		}

		// Angle and height also take the offset vector.
		dmAnnotation.changeAngle(dmAnnotationEditDialog.getAngle(), vector);
		dmAnnotation.changeTextHeight(dmAnnotationEditDialog.getTextHeight(), vector);
		dmAnnotation.changeTextSpace(dmAnnotationEditDialog.getSpace());
		dmAnnotation.changeLineSize(dmAnnotationEditDialog.getLine());
		dmAnnotation.changeAnnotation(annotation);
		// Ends the edit after every change, then hands it to the undo history.
		edit.end();
		appMediator.addUndoableEdit(edit, false);
		appMediator.showReportLastRow();
		appMediator.updateDraw();
	}
}
