/*
 * Groups GCWFileComponent records for one panel, in the order the widgets are saved.
 */
package jp.co.welratro.file.gcw;

import java.util.ArrayList;

import javax.swing.JComponent;

public class GCWFilePanel
	{
	private ArrayList arrayListGcwFileComponent;

	public GCWFilePanel()
		{
		this.arrayListGcwFileComponent = new ArrayList();
		}




	/**
	 * Each save call (isLoad false) creates a new component and appends it, so saving the same
	 * widget twice keeps two entries.
	 */
	public void updateIni(JComponent jComponent, String string, String string2, boolean isLoad)
		{
		GCWFileComponent gcwFileComponent = null;
		if(!isLoad)
			{
			gcwFileComponent = new GCWFileComponent();
			this.arrayListGcwFileComponent.add(gcwFileComponent);
			}
		if(gcwFileComponent!=null)
			gcwFileComponent.updateIni(jComponent, string, string2, isLoad);
		}




	}
