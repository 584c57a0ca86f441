/*
 * Reads CSV files from disk and lists the .csv files in a folder. readCsvOfCamma splits each line
 * with StringUtil.parseComma into a CSVData, readCsvToStrings returns the raw lines, and
 * listupCsvFiles filters a folder's entries by extension. Errors are reported through Reportable
 * where one is given and turned into a null result.
 */
package ixdefen.file.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVFileUtil {
	/**
	 * 指定したファイルを読み込んでCSVDataを返却
	 * @param srcFile	読み込むファイル
	 * @param report 進捗連携とエラー通知
	 * @return CSVData型オブジェクト
	 */
	public static CSVData readCsvOfCamma(File srcFile,Reportable report) {
		try {
			FileReader io=new FileReader(srcFile);
			BufferedReader br=new BufferedReader(io);

			ArrayList arrayList=new ArrayList(100000);
			ArrayList newArrayList=new ArrayList(1000);
			String line;

			ArrayList stringList;
			while((line=br.readLine())!=null) {
				stringList= StringUtil.parseComma(line);
				int stringListSize=stringList.size();
				// A line that parses to no fields is stored as null, keeping row positions equal
				// to file line positions.
				if(stringListSize==0) {
					arrayList.add(null);
					continue;
				}
				String[] fetchStrings=new String[stringListSize];
				for(int i=0;i<stringListSize;i++) {
					fetchStrings[i]=(String)stringList.get(i);
				}
				arrayList.add(fetchStrings);
			}

			br.close();
			// Unlike CSVDataUtil.readCsvFile, an empty file still yields a CSVData with no rows
			// rather than null.
			return new CSVData(srcFile,arrayList);


		}catch(FileNotFoundException fe) {
			if(report!=null) {
				report.report(Reportable.WARNING, "ファイル[" + srcFile.getName() + "]が見つかりません\n");
			}
			return null;
		}catch(IOException ie) {
			// Read errors return null without any report.
			return null;
		}

	}


	/**
	 * 指定したフォルダ内からCSVファイルのみを取り出した
	 * File配列を返却する
	 * @param inputDir	フォルダ名
	 * @param report	報告先
	 * @return	返却する、しかしエラーとなった場合はnullを返却する、
	 */
	public static final File[] listupCsvFiles(File inputDir,Reportable report) {
  		// report is used without a null check here, so callers must pass one.
  		if(!inputDir.exists()) {
  			report.report(Reportable.WARNING,"フォルダ「"+inputDir.getAbsolutePath()+"]がありません");
  			return null;
  		}
  		//isDirectory()は判定しない

  		File[] files=inputDir.listFiles();

  		// No isDirectory check is made: listFiles returns null for a plain file, so a file path
  		// ends here with the no-files message, while an empty folder passes and fails later at the
  		// .csv check.
  		if(files==null) {
  			report.report(Reportable.WARNING,"フォルダ「"+inputDir.getAbsolutePath()+"]にファイルがありません");
  			return null;
  		}

  		ArrayList<File> inputFileList=new ArrayList<File>(files.length);

  		for(int i=0;i<files.length;i++) {
  			if(StringUtil.isSameExtension(files[i].getName(), "csv")) inputFileList.add(files[i]);
  		}
  		if(inputFileList.isEmpty()) {
  			report.report(Reportable.WARNING,"フォルダ「"+inputDir.getAbsolutePath()+"]に.csvファイルがありません");
  			return null;
  		}

  		Object[] objectArray=inputFileList.toArray();
  		File[] outputFiles=new File[objectArray.length];
  		System.arraycopy(objectArray, 0, outputFiles, 0, objectArray.length);

		return outputFiles;
	}

	/**
	 * CSVファイルを読み込んで、文字列配列としてそのまま
	 * 返却する、CSVの中身の検索はせず、カンマも無視して読み込む
	 * @param srcFile	CSVファイル
	 * @param report エラー通知先
	 * @return 文字列配列で返却する、空のときやエラーのときはnull
	 */
	public static String[] readCsvToStrings(File srcFile,Reportable report) {
		ArrayList<String> lineList=new ArrayList<String>(100000);

		try {

			FileReader io=new FileReader(srcFile);
			BufferedReader br=new BufferedReader(io);
			String line;
			while((line=br.readLine())!=null) {
				lineList.add(line);
			}
			br.close();
		}catch(FileNotFoundException fe) {
			if(report!=null) {
				report.report(Reportable.WARNING, "ファイル[" + srcFile.getName() + "]が見つかりません\n");
			}
			return null;
		} catch (IOException ie) {
			return null;
		}

		// A file with no lines returns null, not an empty array.
		if(lineList.isEmpty()) return null;

		Object[] objectArray=lineList.toArray();
		String[] csvStrings=new String[objectArray.length];
		System.arraycopy(objectArray, 0, csvStrings, 0, csvStrings.length);
		return csvStrings;
	}
}
