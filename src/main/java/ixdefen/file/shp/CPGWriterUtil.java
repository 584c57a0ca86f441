/*
 * Determines the character set for a shapefile given by its path string. The private lookup reads
 * the first non-empty line of the .cpg file beside it and returns null on any failure. The public
 * method replaces that null with the Windows-31J constant from EncodingSet.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** CPGファイルの文字セットを読み取るユーティリティークラス。
 */
public class CPGWriterUtil
{
	/** シェープファイルと同名のcpgファイルを読む。無ければWindows-31Jとする。
	 * @param filePath シェープファイルのパス
	 * @param reportable エラー出力先
	 * @return 文字セット名
	 */
	public static String getEncodingString0(String filePath, Reportable reportable)
	{
		// The path string is wrapped in a File, and a null from the lookup becomes
		// EncodingSet.ENCODING_WINDOWS_31J.
		String encodingString=getEncodingString1(new File(filePath), reportable);
		if(encodingString==null)
			encodingString=EncodingSet.ENCODING_WINDOWS_31J;
		return encodingString;
	}
	
	/** シェープファイルと同名のcpgファイルを読む
	 * @param shapeFile シェープファイル
	 * @param reportable　エラーメッセージの出力先
	 * @return 文字セット名
	 */
	private static String getEncodingString1(File shapeFile, Reportable reportable)
	{
		// A missing shapefile, a missing .cpg or an empty read returns null here.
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
		
		// The first non-empty line is returned as written, and nothing is reported to reportable
		// on this path.
		for(int j=0;j<stringArray.length;j++)
		{
			String line=stringArray[j];
			if(line==null || line.length()==0)
				continue;
			Chk.wrt("CPGWriterUtil::getEncodingString1 return "+line);
			return line;
		}
		// This line is reached when every line is empty.
		Chk.wrt("CPGWriterUtil::getEncodingString1 no information");
		return null;
	}
}
