/*
 * Static entry point that hands out GCWFilePanel objects from one GCWData shared by the whole
 * class.
 */
package jp.co.welratro.file.gcw;

import java.util.Vector;

public class GCWDataUtil
	{
	private static GCWData gcwDataOpen = new GCWData();

	public GCWDataUtil()
		{
		}




	public static void recordOpenInformation(Vector vector)
		{
		}




	public static GCWFilePanel createGcwFilePanel()
		{
		return gcwDataOpen.createGcwFilePanel();
		}




	}
