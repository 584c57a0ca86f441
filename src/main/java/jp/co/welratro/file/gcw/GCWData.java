/*
 * Keeps a list of GCWFilePanel objects, and records each panel it creates in that list before
 * returning it.
 */
package jp.co.welratro.file.gcw;

import java.util.ArrayList;

public class GCWData
	{
	private ArrayList arrayListGcwFilePanel;

	public GCWData()
		{
		this.arrayListGcwFilePanel = new ArrayList();
		}




	public GCWFilePanel createGcwFilePanel()
		{
		GCWFilePanel gcwFilePanel = new GCWFilePanel();
		this.arrayListGcwFilePanel.add(gcwFilePanel);
		return gcwFilePanel;
		}




	}
