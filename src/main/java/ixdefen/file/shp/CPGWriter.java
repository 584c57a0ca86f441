/*
 * Writes a character set name into the .cpg file beside a shapefile. The one-argument form writes
 * the Shift_JIS constant. An open or write exception yields false and a warning. Success is
 * reported through reportSave and returns true.
 */
package ixdefen.file.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** CPGファイルに文字セットを書き込む。
 */
public class CPGWriter
{
	/** シェープファイルのCPGファイルにShift_JISの文字セット情報を書き込む。
	 * @param shapeFile 書き込むシェープファイル
	 * @param reportable　エラーメッセージの出力先
	 * @return 正常終了の場合にtrue
	 */
	public static boolean writeCpgFile(File shapeFile, Reportable reportable)
	{
		// Delegates to the three-argument overload with the Shift_JIS constant.
		return writeCpgFile(shapeFile, CPGUtil.CPG_FILE_STRING_SHFTT_JIS, reportable);
	}
	
	/** シェープファイルのCPGファイルに文字セット情報を書き込む。
	 * @param shapeFile 書き込むシェープファイル
	 * @param encodingString　CPGファイルの中のシェープファイル文字セット名である
	 * @param reportable　エラーメッセージの出力先
	 * @return 正常終了の場合にtrue
	 */
	public static boolean writeCpgFile(File shapeFile, String encodingString, Reportable reportable)
	{
		String bodyName=StringUtil.getBodyName(shapeFile.getName());
		File dir=shapeFile.getParentFile();
		// The path is built in the same way as in the readers, so they find a file written here.
		File cpgFile=new File(dir,bodyName+".cpg");
		try
		{
			// FileOutputStream creates or truncates the file; a failure to open it raises
			// FileNotFoundException, which the first catch handles.
			FileOutputStream fileOutputStream = new FileOutputStream(cpgFile);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream file = new PrintStream(bufferedOutputStream);
			// The name is written with no line terminator, and close flushes the buffered bytes to
			// the file.
			file.print(encodingString);
			file.close();
		}
		catch (FileNotFoundException e)
		{
			if(reportable!=null)
				reportable.report(Reportable.WARNING, cpgFile.getAbsolutePath()+" 開くことができません");
			return false;
		}
		catch (IOException e)
		{
			if(reportable!=null)
				reportable.report(Reportable.WARNING, cpgFile.getAbsolutePath()+" 保存に失敗しました");
			return false;
		}
		// The save is reported only when reportable is non-null; the method returns true either
		// way.
		if(reportable!=null)
		{
			reportable.reportSave(cpgFile, "文字コード="+encodingString);
		}
		return true;
	}
	
}
