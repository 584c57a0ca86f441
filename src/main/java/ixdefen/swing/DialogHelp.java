/*
 * Opens the help PDF named after a dialog class in an external browser program. It first looks for
 * the file in a local help folder and, if that fails, falls back to a web address built from the
 * same name. The browser program is a shared static setting that setBroserPath can replace for
 * every later call.
 */
package ixdefen.swing;

import java.io.File;
import java.io.IOException;

import ixdefen.util.Chk;

public class DialogHelp
{
	/**
	 * Static and mutable, so a change made through setBroserPath applies to every later help
	 * request in the process.
	 */
	private static String stringBroserPath = "C:\\Program Files\\Internet Explorer\\iexplore.exe";

	private static final String FOLDER_NAME = "help";

	//======================================================================================

	public static void processHelp(String dialogClassName)
	{
		// The web fallback runs only when the local attempt returns false.
		final boolean flag = processHelp0(dialogClassName);
		if (flag)
			return;
		
		processHelp1(dialogClassName);
	}

	//--------------------------------------------------------------------------------------

	// ローカルのhelpフォルダにあるPDFをブラウザで開く。開けなかった場合はfalseを返す。
	private static boolean processHelp0(String dialogClassName)
	{
		final String stringDirCurr = new File(".").getAbsolutePath();

		// The absolute path of "." ends in a separator and a dot, so cutting two characters leaves
		// the working directory itself. For example, C:\work\. becomes C:\work, and help is then
		// looked for as C:\work\help.
		final String stringDirParent = stringDirCurr.substring(0, stringDirCurr.length() - 2);
		
		File dirParent = new File(stringDirParent);
		File helpDir = new File(dirParent, FOLDER_NAME);
		// A missing folder, a help entry that is not a folder, or a missing PDF all return false
		// and lead to the web fallback.
		if (! helpDir.exists())
			return false;
		if (! helpDir.isDirectory())
			return false;
		
		File fileHelp = new File(helpDir, dialogClassName + ".pdf");
		if (! fileHelp.exists())
			return false;
		
		String stringFileUrl = "file:///" + fileHelp.getAbsolutePath();
		
		Runtime runtime = Runtime.getRuntime();
		try
		{
			runtime.exec(new String[] { stringBroserPath, stringFileUrl });
			// Success means only that the process was started; the browser's later outcome is not
			// checked.
			return true;
		}
		catch (IOException e)
		{
			Chk.wrt("DialogHelp::processHelp0 fail");
			e.printStackTrace();
			// A failed start also returns false, so the web fallback is then tried with the same
			// browser path.
			return false;
		}
	}
	
	//--------------------------------------------------------------------------------------

	// Web上のヘルプPDFをブラウザで開く。
	private static void processHelp1(String dialogClassName)
	{
		String stringFileUrl =
			"https://www.helpsite.example/help/";
		String stringFileName = dialogClassName;
		String stringFilePost =  ".pdf";
		
		Runtime runtime = Runtime.getRuntime();
		try
		{
			// The address is the fixed base, then the class name, then ".pdf"; a failure is only
			// logged, and the caller is not told.
			runtime.exec(new String[] { stringBroserPath, stringFileUrl + stringFileName + stringFilePost });
		}
		catch (IOException e)
		{
			Chk.wrt("DialogHelp::processHelp1 fail");
			e.printStackTrace();
		}
	}

	public static void setBroserPath(String stringBroserPath)
	{
		DialogHelp.stringBroserPath = stringBroserPath;
	}
}
