/*
 * Restricts a Swing file chooser to directories and files ending in .csv, and provides a static
 * helper that collects the .csv files directly inside one folder. The chooser check compares the
 * extension case-insensitively. The helper matches with StringUtil.isSameExtension and reports
 * each failure through Reportable before returning null.
 */
package ixdefen.file.csv;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVFileFilter extends FileFilter {
	private static final String csvExtension = "csv";

	@Override
	public boolean accept(File f) {

		// フォルダを表示する場合はtrueを返す
		if (f.isDirectory()) {
			return true;
		}

		String str = f.getName();
		//ファイル名から拡張子を抜き出す
		int pos=str.lastIndexOf('.');
		// Rejects names with no dot, names whose only dot is the first character such as ".csv",
		// and names ending in a dot such as "data.".
		if(pos<=0 || pos>=str.length()-1) return false;
		pos++;
		// Lower-casing lets DATA.CSV match as well as data.csv.
		if (csvExtension.equals(str.substring(pos).toLowerCase())) {
			return true;
		}else {
			return false;
		}

	}

	@Override
	public String getDescription() {
		return "CommaSeparateValue *.csv, *.CSV";
	}
	/**
	 * フォルダdirFで指定されたフォルダ中の拡張子がcsvのファイルを返却する
	 * 　＊サブフォルダは読み込み対象としない
	 * @param dirF 対象フォルダ
	 * @param report 報告先
	 * @return csvファイルの配列、見つからないときやエラーのときはnull
	 */
	public static final File[] listCsvFiles(File dirF,Reportable report) {

  		if(!dirF.exists()) {
  			report.report(Reportable.WARNING,"フォルダ["+dirF.getAbsolutePath()+"]がありません");
  			return null;
  		}

  		if(!dirF.isDirectory()) {
  			report.report(Reportable.WARNING,"["+dirF.getAbsolutePath()+"]はフォルダではありません");
  			return null;
  		}

  		File[] files=dirF.listFiles();

  		// listFiles gives null on an I/O error; an empty folder is reported with the same message.
  		if(files==null || files.length==0) {
  			report.report(Reportable.WARNING,"フォルダ["+dirF.getAbsolutePath()+"]にファイルがありません");
  			return null;
  		}

  		ArrayList<File> filterBufF=new ArrayList<File>(files.length);

		for(int i=0;i<files.length;i++) {
			if(StringUtil.isSameExtension(files[i].getName(), csvExtension))
				filterBufF.add(files[i]);
		}

  		int foundFilesCount=filterBufF.size();
  		if(foundFilesCount==0) {
  			report.report(Reportable.WARNING,"フォルダ["+dirF.getAbsolutePath()+"]に.csvファイルがありません");
  			return null;
  		}

  		// Copies the matches into a File array of exactly the matching count.
  		Object[] objectArray=filterBufF.toArray();
  		File[] outputFiles=new File[foundFilesCount];
  		System.arraycopy(objectArray, 0, outputFiles, 0,foundFilesCount);

		return outputFiles;
	}
}
