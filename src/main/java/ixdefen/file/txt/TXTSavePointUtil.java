/*
 * Writes text lines through a PrintStream: every header line first, then either every data line or
 * only those at indices 0, 3, 6 and so on. It updates progress while writing and reports the total
 * number of lines written.
 */
package ixdefen.file.txt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class TXTSavePointUtil
{
	/**
	 * Returns false only when the file cannot be opened. PrintStream does not throw on write
	 * errors, so true does not prove the data reached disk.
	 */
	public static final boolean saveTxtFile( String [] headerArray, String [] dataArray, File saveFile, boolean allCoord, MeasurableAction measureAction, Reportable report)
	{
		if ( measureAction != null && dataArray != null)
		{
			measureAction.measureCountAll     = dataArray.length;
			measureAction.measureCountCurrent = 0;
		}
		int count = 0;
		PrintStream printStream = null;
		try
		{
			FileOutputStream out = new FileOutputStream( saveFile);
			printStream = new PrintStream( out);
			if ( headerArray != null)
			{
				for (int ii = 0; ii < headerArray.length; ii++)
				{
					printStream.println( headerArray[ii]);
					count++;
				}
			}
			if ( dataArray != null)
			{
				for (int ii = 0; ii < dataArray.length; ii++)
				{
					if ( measureAction != null)
					{
						// Progress is set to the index before the write, so it ends at length - 1.
						measureAction.measureCountCurrent = ii; 
					}
					// allCoord の時は全部出力、そうでなければ３行に一つだけ出力
					if ( allCoord == true || ii % 3 == 0)
					{
						printStream.println( dataArray[ii]);
						count++;
					}
				}
			}
			// The count includes header lines; e.g. 2 headers and 9 data lines without allCoord
			// give 2 + 3 = 5.
			if ( report != null) report.reportSave( saveFile, "行数=" + Fmt.insertComma( count));
		}
		catch (FileNotFoundException e)
		{
			if ( report != null) report.report( Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() + "を開くことができません");
			return false;
		}
	    finally
	    {
	        if ( printStream != null) printStream.close();
	    }
	    return true;
	}


	
}
