/*
 * Looks up the .cpg file beside a shapefile and returns its first non-empty line exactly as
 * written. Null means no information: a missing shapefile, a missing .cpg, an empty read, or only
 * empty lines.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** CPGファイルを読む。
 */
public class CPGReaderUtil
{
	/** シェープファイルのCPGファイルから文字セット名を読み取る
	 * @param shapeFile 読み取るシェープファイル
	 * @param reportable　エラーメッセージの出力先
	 * @param isSave　読み取った文字セットを報告するかのフラグ
	 * @return CPGの文字セット名。null：情報なし
	 */
	public static String getEncodingString(File shapeFile, Reportable reportable, boolean isSave)
	{
		// Each failure path returns null, which leaves the choice of default to the caller.
		if(!shapeFile.exists())
			return null;
		File dir=shapeFile.getParentFile();
		String bodyName=StringUtil.getBodyName(shapeFile.getName());

		File cpgFile=new File(dir,bodyName+".cpg");
		if(!cpgFile.exists())
			return null;
		
		String[] stringArray=TXTFileUtil.readTxtToStrings(cpgFile, null, reportable);
		if(stringArray==null || stringArray.length==0)
			return null;
		
		// The line is returned with no case normalisation, and reporting happens only on this
		// path.
		for(int j=0;j<stringArray.length;j++)
		{
			String line=stringArray[j];
			if(line==null || line.length()==0)
				continue;
			Chk.wrt("CPGReaderUtil::getEncodingString return "+line);
			if(reportable!=null&&isSave)
				reportable.reportOpen(cpgFile, "文字セット="+line);
			return line;
		}
		// This line is reached when every line is empty.
		return null;
	}
	
}
