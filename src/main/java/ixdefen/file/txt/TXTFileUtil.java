/*
 * Reads plain-text files into line-based structures, lists a directory's files by extension, and
 * sniffs the opening lines of a file. The structures are whitespace-split rows wrapped in CSVData,
 * raw line arrays, a bounded number of leading lines, or the first line alone. The sniffing
 * guesses a delimiter or tests whether the first line fits a numeric 9- or 10-column layout. The
 * methods share no state and each one stands alone. Failure shows up as a null or false result,
 * and a missing file also sends a warning to the optional Reportable. Most other I/O errors return
 * null or false without a message.
 */
package ixdefen.file.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class TXTFileUtil
{
	/**
	 * Splits each line with StringUtil.parseSpace and stores one String[] per line, in file order.
	 * The CSVData keeps the source File with the rows. Returns null when the file is missing
	 * (after a warning) or on any other IOException.
	 */
	public static CSVData readTxtOfSpace(File txtFile, Reportable reportable)
	{
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			// The 100000 is only an initial capacity; the list grows past it for longer files.
			ArrayList<String[]> arrayList = new ArrayList<String[]>(100000);
			
			ArrayList<String> arrayList_temp = new ArrayList<String>(1000);
			
			String string;
			while ((string = bufferedReader.readLine()) != null)
			{
				ArrayList<String> arrayList_line = StringUtil.parseSpace(string);
				int size = arrayList_line.size();
				if (size == 0)
				{
					// A line that yields no tokens is stored as a null row rather than dropped, so
					// row index stays equal to line index; callers of the CSVData rows must expect
					// null entries.
					arrayList.add(null);
					continue;
				}
				String[] stringArray = new String[ size];
				// Copies the tokens into an array sized exactly to the token count of this line,
				// so rows may differ in length.
				for (int jj = 0; jj < size; jj++) stringArray[jj] = arrayList_line.get(jj);
				arrayList.add(stringArray);
			}
			bufferedReader.close();
			return new CSVData(txtFile, arrayList);
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, "ファイル[" + txtFile.getName() + "]が見つかりません\n");
			return null;
		}
		catch (IOException e) { return null; }
	}
	/**
	 * Returns only the entries whose names pass StringUtil.isSameExtension against "txt". It
	 * returns null, with an optional warning, in three cases: the folder does not exist, listFiles
	 * gives null (as it does for a path that is not a directory or that cannot be read), or
	 * nothing matches. It never returns an empty array.
	 */
	public static final File [] listupTxtFiles( File dir, Reportable reportable)
	{
		if ( dir.exists() == false)
		{
			if ( reportable != null) reportable.report( Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]がありません");
			return null;
		} else
		{
			File [] fileArray0 = dir.listFiles();
			if ( fileArray0 == null)
			{
				if ( reportable != null) reportable.report( Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]にファイルがありません");
				return null;
			} else
			{
				ArrayList<File> arrayList = new ArrayList<File>( fileArray0.length);
				for ( int ii = 0; ii < fileArray0.length; ii++)
				{
					if ( StringUtil.isSameExtension( fileArray0[ii].getName(), "txt") == true)
					{
						arrayList.add( fileArray0[ii]);
					}
				}
				if ( arrayList.isEmpty() == true)
				{
					if ( reportable != null) reportable.report( Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]に.txtファイルがありません");
					return null;
				} else
				{
					// ArrayList.toArray() with no argument yields Object[], so the elements are
					// copied into a File[] of the same length before returning.
					Object [] objectArray0 = arrayList.toArray();
					File [] fileArray1 = new File[ objectArray0.length];
					System.arraycopy( objectArray0, 0, fileArray1, 0, objectArray0.length);
					return fileArray1;
				}
			}
		}
	}
	/**
	 * Same filtering as the "txt" version but with the caller's extension, which also appears in
	 * the no-match warning. Here reportable is used without a null check, so it must be non-null
	 * whenever the folder is missing, cannot be listed or has no matching file.
	 */
	public static final File [] listupTxtFiles( File dir, String extension, Reportable reportable)
	{
		if ( dir.exists() == false)
		{
			reportable.report( Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]がありません");
			return null;
		} else
		{
			File [] fileArray0 = dir.listFiles();
			if ( fileArray0 == null)
			{
				reportable.report( Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]にファイルがありません");
				return null;
			} else
			{
				ArrayList<File> arrayList = new ArrayList<File>( fileArray0.length);
				for ( int ii = 0; ii < fileArray0.length; ii++)
				{
					if ( StringUtil.isSameExtension( fileArray0[ii].getName(), extension) == true)
					{
						arrayList.add( fileArray0[ii]);
					}
				}
				if ( arrayList.isEmpty() == true)
				{
					reportable.report( Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]に." + extension + "ファイルがありません");
					return null;
				} else
				{
					Object [] objectArray0 = arrayList.toArray();
					File [] fileArray1 = new File[ objectArray0.length];
					System.arraycopy( objectArray0, 0, fileArray1, 0, objectArray0.length);
					return fileArray1;
				}
			}
		}
	}
	/**
	 * Returns every line in order, with line terminators stripped by readLine. A file holding one
	 * blank line gives a one-element array containing an empty string.
	 */
	public static String [] readTxtToStrings( File txtFile, Reportable reportable)
	{
		ArrayList<String> arrayList = new ArrayList<String>(100000);
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String string;
			while ((string = bufferedReader.readLine()) != null)
			{
				arrayList.add(string);
			}
			bufferedReader.close();
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, "ファイル[" + txtFile.getName() + "]が見つかりません\n");
			return null;
		}
		catch (IOException e) { return null; }

		// An empty file gives null, not a zero-length array, so callers cannot tell it apart from
		// a read failure.
		if (arrayList.isEmpty() == true) return null;
		
		Object [] objectArray0 = arrayList.toArray();
		String [] stringArray = new String[ objectArray0.length];
		System.arraycopy( objectArray0, 0, stringArray, 0, objectArray0.length);
		return stringArray;
	}
	/**
	 * The progress units mix measures. measureCountAll is the file size in bytes, while
	 * measureCountCurrent adds the characters of each line without its terminator. For the 8-byte
	 * file "ab\r\ncd\r\n", current ends at 4 while all is 8.
	 */
	public static String [] readTxtToStrings( File txtFile, MeasurableAction measurableAction, Reportable reportable)
	{
		if ( measurableAction != null)
		{
			measurableAction.measureCountAll     = txtFile.length();
			measurableAction.measureCountCurrent = 0;
		}
		ArrayList<String> arrayList = new ArrayList<String>(100000);
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String string;
			while ((string = bufferedReader.readLine()) != null)
			{
				arrayList.add(string);
				if ( measurableAction != null) measurableAction.measureCountCurrent += string.length();
			}
			bufferedReader.close();
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, "ファイル[" + txtFile.getName() + "]が見つかりません\n");
			return null;
		}
		catch (IOException e) { return null; }

		if (arrayList.isEmpty() == true) return null;
		
		Object [] objectArray0 = arrayList.toArray();
		String [] stringArray = new String[ objectArray0.length];
		System.arraycopy( objectArray0, 0, stringArray, 0, objectArray0.length);
		return stringArray;
	}

	/**
	 * Reads at most rowLength leading lines and stops early at end of file. For example, rowLength
	 * 5 on a 3-line file returns those 3 lines. A rowLength of zero or less is logged and gives
	 * null without opening the file.
	 */
	public static String [] readTxtFileHeader( File txtFile, int rowLength, Reportable reportable)
	{
		if ( rowLength <= 0)
		{
			ErrorLog.println("TXTFileUtil::readTxtToStrings rowLength=" + rowLength);
			return null;
		}
		
		ArrayList<String> arrayList = new ArrayList<String>( rowLength);
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			for ( int ii = 0; ii < rowLength; ii++)
			{
				String string = bufferedReader.readLine();
				if ( string == null) break;
				arrayList.add(string);
			}
			bufferedReader.close();
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, "ファイル[" + txtFile.getName() + "]が見つかりません\n");
			return null;
		}
		catch (IOException e) { return null; }

		if (arrayList.isEmpty() == true) return null;
		
		Object [] objectArray0 = arrayList.toArray();
		String [] stringArray = new String[ objectArray0.length];
		System.arraycopy( objectArray0, 0, stringArray, 0, objectArray0.length);
		return stringArray;
	}
	/**
	 * Returns the first line of the file, or null for an empty file. The loop allows up to 10
	 * reads, but it exits on the first non-null line, and once readLine has returned null at end
	 * of file the later reads also return null. A blank first line is returned as "" and is not
	 * skipped. An IOException is reported at REPORT level rather than WARNING.
	 */
	public static String readTxtFileHeader( File txtFile, Reportable reportable)
	{
		String string = null;
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			for ( int ii = 0; ii < 10; ii++)
			{
				string = bufferedReader.readLine();
				if ( string != null) break;
			}
			bufferedReader.close();
			return string;
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, "ファイル[" + txtFile.getName() + "]が見つかりません\n");
			return null;
		}
		catch (IOException e) 
		{
			if (reportable != null) reportable.report(Reportable.REPORT, txtFile.getAbsolutePath() + "を開くことができません");
			return null;
		}
	}
	/**
	 * xyz ファイルの先頭から最大3つの行を読み込み、デリミタを判別して返す
	 * @param txtFile xyz ファイル
	 * @param reportable ロガー
	 * @return デリミタ
	 */
	public static String getDelimitorXyz( File txtFile, Reportable reportable)
	{
		String string1 = null;
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			// Each of up to three lines goes to StringUtil.getDelimitorXyz, and the first non-null
			// delimiter ends the search. If the file ends before one is found, the method logs and
			// returns null.
			for ( int ii = 0; ii < 3; ii++)
			{
				string1 = bufferedReader.readLine();
				if ( string1 == null)
				{
					ErrorLog.println("TXTFileUtil::getDelimitorXyz string is null for ii = " + ii);
					bufferedReader.close();
					return null;
				}
				// string1 is reused: it first holds the line and then the delimiter found in it.
				// After three lines with no match it therefore holds null, and null is returned.
				string1 = StringUtil.getDelimitorXyz( string1);
				if ( string1 != null)
				{
					break;
				}
			}
			bufferedReader.close();
			return string1;
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, "ファイル[" + txtFile.getName() + "]が見つかりません\n");
			return null;
		}
		catch (IOException e) 
		{
			ErrorLog.println("TXTFileUtil::getDelimitorXyz IOException " + e.toString());
			e.printStackTrace();
			return null;
		}
		catch (OutOfMemoryError e) 
		{
			ErrorLog.println("TXTFileUtil::getDelimitorXyz OutOfMemoryError " + e.toString());
			e.printStackTrace();
			// The OutOfMemoryError is logged and rethrown, so callers still see it; only the
			// IOException branch turns the failure into a null result.
			throw e;
		}
	}

	/**
	 * Accepts the file when its first line, split on whitespace, has exactly 9 tokens that all
	 * pass isFloatNumberWithDot. It also accepts exactly 10 tokens where the first passes
	 * isIntegerNumber and the other 9 pass isFloatNumberWithDot. Missing file, IOException, an
	 * empty file or any other token layout gives false.
	 */
	public static boolean isTinTxtFile_9_10( File txtFile, Reportable reportable)
	{
		String string = null;
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			for ( int ii = 0; ii < 10; ii++)
			{
				string = bufferedReader.readLine();
				if ( string != null) break;
			}
			bufferedReader.close();
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, txtFile.getName() + " ファイルが見つかりません\n");
			return false;
		}
		catch (IOException e) 
		{
			if (reportable != null) reportable.report(Reportable.REPORT, txtFile.getAbsolutePath() + " 開くことができません");
			return false;
		}
		if (string == null) return false;
		
		// A line shorter than 9 characters cannot hold 9 tokens, so it is rejected before
		// tokenizing.
		if (string.length() < 9) return false;
		String [] stringArray0 = StringUtil.parseSpaceToStrinng(string);
		if ( stringArray0 == null || stringArray0.length < 9) return false;
		// At this point there are at least 9 tokens; the final else rejects more than 10.
		if ( stringArray0.length == 9)
		{
			for (int ii = 0; ii < 9; ii++)
			{
				if ( StringUtil.isFloatNumberWithDot( stringArray0[ii]) == false) return false;
			}
		} else
		if ( stringArray0.length == 10)
		{
			if (StringUtil.isIntegerNumber(stringArray0[0]) == false) return false;
			for (int ii = 1; ii < 10; ii++)
			{
				if ( StringUtil.isFloatNumberWithDot( stringArray0[ii]) == false) return false;
			}
		} else
		{
			return false;
		}
		return true;
	}

	/**
	 * Same first-line test as isTinTxtFile_9_10, but only the 10-token form is accepted: an
	 * integer followed by nine float-with-dot tokens.
	 */
	public static boolean isTinTxtFile_10( File txtFile, Reportable reportable)
	{
		String string = null;
		try
		{
			FileReader fileReader = new FileReader(txtFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			for ( int ii = 0; ii < 10; ii++)
			{
				string = bufferedReader.readLine();
				if ( string != null) break;
			}
			bufferedReader.close();
		}
		catch (FileNotFoundException e)
		{
			if (reportable != null) reportable.report(Reportable.WARNING, txtFile.getName() + " ファイルが見つかりません\n");
			return false;
		}
		catch (IOException e) 
		{
			if (reportable != null) reportable.report(Reportable.REPORT, txtFile.getAbsolutePath() + " 開くことができません");
			return false;
		}
		if (string == null) return false;
		
		if (string.length() < 10) return false;
		String [] stringArray0 = StringUtil.parseSpaceToStrinng(string);
		if (stringArray0 == null) return false;
		if ( stringArray0.length == 10)
		{
			if (StringUtil.isIntegerNumber(stringArray0[0]) == false) return false;
			for (int ii = 1; ii < 10; ii++)
			{
				if ( StringUtil.isFloatNumberWithDot( stringArray0[ii]) == false) return false;
			}
		} else
		{
			return false;
		}
		return true;
	}
}
