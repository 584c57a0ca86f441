/*
 * Finds the .cpg file that sits beside a shapefile and returns the character set name it names. A
 * missing shapefile, a missing .cpg or an empty read falls back to the Shift_JIS constant. The
 * first non-empty line decides the result, and the name read is reported when isSave is set and
 * reportable is non-null.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** CPGファイルを読む。「ixdefen.file.shp.CPGUtil.java」を参照せよ。
 */
public class CPGReader
{
	/** シェープファイルのCPGファイルから文字セット名を読み取る
	 * @param shapeFile 読み取るシェープファイル
	 * @param reportable　エラーメッセージの出力先
	 * @param isSave　読み取った文字セットを報告するかのフラグ
	 * @return CPGタイプ名
	 */
	static String getEncodingString(File shapeFile, Reportable reportable, boolean isSave)
	{
		// Each early exit returns the Shift_JIS constant rather than null.
		if(!shapeFile.exists())
			return CPGUtil.CPG_FILE_STRING_SHFTT_JIS;
		File dir=shapeFile.getParentFile();
		String bodyName=StringUtil.getBodyName(shapeFile.getName());

		// The .cpg path is the shapefile's directory plus the StringUtil.getBodyName result with
		// .cpg appended.
		File cpgFile=new File(dir,bodyName+".cpg");
		if(!cpgFile.exists())
			return CPGUtil.CPG_FILE_STRING_SHFTT_JIS;
		
		String[] stringArray=TXTFileUtil.readTxtToStrings(cpgFile, null, reportable);
		if(stringArray==null || stringArray.length==0)
			return CPGUtil.CPG_FILE_STRING_SHFTT_JIS;
		
		String cpgString=null;
		for(int j=0;j<stringArray.length;j++)
		{
			String line=stringArray[j];
			if(line==null || line.length()==0)
				continue;
			// Known names match ignoring case and are returned in the constant's spelling, so
			// "utf-8" becomes "UTF-8"; any other line is returned unchanged. Every branch sets
			// cpgString, so the loop stops at the first non-empty line.
			if(line.compareToIgnoreCase(CPGUtil.CPG_FILE_STRING_SHFTT_JIS)==0)
				cpgString=CPGUtil.CPG_FILE_STRING_SHFTT_JIS;
			else if(line.compareToIgnoreCase(CPGUtil.CPG_FILE_STRING_UTF_8)==0)
				cpgString=CPGUtil.CPG_FILE_STRING_UTF_8;
			else
			{
				Chk.wrt("CPGReader::getEncodingString return "+line);
				cpgString=line;
			}
			if(cpgString!=null)
				break;
		}
		if(reportable!=null&&isSave)
			reportable.reportOpen(cpgFile, "文字セット="+cpgString);
		// If every line was empty, nothing is set and null is returned.
		return cpgString;
	}
	
}
