/*
 * Shows a dialog radio button whose displayed text is a selection marker followed by the label
 * kept in original. The text is rebuilt from the selected flag at construction and on each
 * setSelected call, and the constructor registers the button with its group.
 */
package ixdefen.file.dlg;

import java.awt.Graphics2D;

public class DLGRadioButton extends DLGComponent {

	private static final String STRING_SELECT_ON = "■";

	private static final String STRING_SELECT_OFF = "□";

	private DLGButtonGroup dlgButtonGroup;
	private String original;
	private boolean selected;

	DLGRadioButton(DLGButtonGroup dlgButtonGroup,
		       int leftMillimeters,
		       int topMillimeters,
		       int softwareId, int textSize, String componentName,
		       String text,
		       String original,
		       boolean selected){
		super(leftMillimeters, topMillimeters, softwareId, textSize, componentName, text);
		this.original = original;
		this.dlgButtonGroup = dlgButtonGroup;
		this.selected = selected;
		dlgButtonGroup.add(this);
		updateRadioButtonDraw();
	}

	/**
	 * The text is always rebuilt from original rather than from the current text, so repeated
	 * toggling swaps the marker instead of stacking markers in front of the label.
	 */
	private void updateRadioButtonDraw(){
		if(selected){
			super.setTextString(STRING_SELECT_ON + original);
		}else{
			super.setTextString(STRING_SELECT_OFF + original);
		}
	}

	public void draw2D(double[][] multMat, Graphics2D g){
		super.draw2D(multMat, g);
	}

	boolean isRectanglePicked(double dx, double dy){
		return super.isRectanglePicked(dx, dy);
	}

	DLGButtonGroup getButtonGroup(){
		return dlgButtonGroup;
	}

	void setSelected(boolean selected){
		this.selected = selected;
		updateRadioButtonDraw();
	}

}
