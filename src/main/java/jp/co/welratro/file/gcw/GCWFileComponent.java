/*
 * Copies the selected state of a check box or radio button to or from a stored text value, and
 * keeps the component name and text beside it. The three fields are written to the Chk debug log
 * after each call.
 */
package jp.co.welratro.file.gcw;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class GCWFileComponent
	{
	private String stringComponent;
	private String stringText;
	/**
	 * Holds "true" or "false" as text; a save overwrites it and a load reads it back.
	 */
	private String stringValue;

	public GCWFileComponent()
		{
		}




	/**
	 * With isLoad true, the stored value is pushed into the widget, and any case of "true" selects
	 * it; with isLoad false, the widget's state is read into the stored value. Other component
	 * kinds are only reported through ErrorLog.
	 */
	void updateIni(JComponent jComponent, String string, String string2, boolean isLoad)
		{
		this.stringComponent = string;
		this.stringText =  string2;
		if(jComponent instanceof JCheckBox)
			{
			JCheckBox jCheckBox = (JCheckBox)jComponent;
			if(isLoad)
				{
				if(this.stringValue.compareToIgnoreCase("true")==0)
					jCheckBox.setSelected(true);
				else
					jCheckBox.setSelected(false);
				}
			else
				this.stringValue = jCheckBox.isSelected() ? "true" : "false";
			}
		else
		if(jComponent instanceof JRadioButton)
			{
			JRadioButton jRadioButton = (JRadioButton)jComponent;
			if(isLoad)
				{
				if(this.stringValue.compareToIgnoreCase("true")==0)
					jRadioButton.setSelected(true);
				else
					jRadioButton.setSelected(false);
				}
			else
				this.stringValue = jRadioButton.isSelected() ? "true" : "false";
			}
		else
			ErrorLog.println("GCWFileComponent::updateIni not yet jComponent "+jComponent.toString());

		Chk.wrt("GCWFileComponent::updateIni checkWrite...");
		this.checkWrite();
		}




	private void checkWrite()
		{
		Chk.wrt("GCWFileComponent::checkWrite stringComponent = "+ this.stringComponent);
		Chk.wrt("GCWFileComponent::checkWrite stringText..... = "+ this.stringText);
		Chk.wrt("GCWFileComponent::checkWrite stringValue.... = "+ this.stringValue);

		}




	}
