/*
 * Writes entries into numbered zip files named prefix, dot, part number, extension, moving to the
 * next number once the current part has reached ENTRY_COUNT_LIMIT entries or 1000000000
 * uncompressed bytes. A part is opened lazily by the first write, either raw bytes via writeEntry
 * or entries copied from another zip via writeEntrySub, and close must be called to finish the
 * last part. Each time a part is closed its name and counts go to the Reportable, with folder
 * totals taken from the parent paths gathered by recordFolderName. The static delete removes a
 * series given its 0000 file.
 */
package ixdefen.file.zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * ZIPファイル出力　ZipEntry多い場合分割出力
*/
public class ZIPMultiOutput {
	
/** 1ファイルの最大ZipEntry数 */
	private static final int ENTRY_COUNT_LIMIT = 10000;
/** 連番の桁数 */
	private static final int ZERO_PADDING = 4;
/** zipファイルの最大数 */
	private static final int ZIPFILE_COUNT = 1000;
	
	/**
	 * Prefix and extension around the part number; each output name is fileNamePre, a dot, the
	 * padded fileCount and fileNameExt.
	 */
	private String fileNamePre;
	private String fileNameExt;
/** 書き込み中のファイルフルパス */
	private String fileNameFull;

/** 書き込み中のzipファイルの連番 */
	private int fileCount = 0;
/** 書き込み中のzip内での現在エントリ数 */
	private int entryCount0 = 0;
/** 直前のzip内でのエントリ数 */
	private int entryCount1 = 0;
/** 書き込み中のzip内でのフォルダ名 */
	private HashSet hashSetFolder = new HashSet();

/** 書き込み中のzip内での現在バイト数 */
private long byteCount = 0;
	
/** 書き込み用ストリーム エントリを書き込んだことが1つでもあればインスタンスを持つ */
	private ZipOutputStream zipOutputStream = null;
	
	/** コンストラクタ
	 @param out 出力するZip形式ファイル */
	public ZIPMultiOutput(File out) {
		this(out.getAbsolutePath());
	}
	
	/**
	 出力するZip 大量データのときは連番処理
	 	ルール　".[0-9][0-9][0-9][0-9].zip"　まで拡張子	 	
	*/
	public ZIPMultiOutput(String outString) {
		int iExt = outString.length();
		int iPer = outString.lastIndexOf(".");
		int iSep = Math.max(outString.lastIndexOf('/'), outString.lastIndexOf(File.separatorChar));
		// Examples: "/out/map.0002.zip" gives prefix "/out/map" and ext ".zip", so the given
		// number is dropped and output starts at 0000; "/out/map.zip" gives the same pair;
		// "/out/map", a trailing dot, or a dot right after the separator such as "/out/.zip" takes
		// the whole string as prefix with ext ".zip". iSep keeps dots in folder names from being
		// taken as the extension dot.
		if ((iPer > iSep + 1) && (iPer < (iExt-1))) {
			// iNum is where the dot before a four-digit number would be, five characters before
			// the extension dot.
			int iNum = iPer - ZERO_PADDING - 1;
			if ((iNum > 0)
			&& (outString.charAt(iNum) == '.')
			&& (Character.isDigit(outString.charAt(iNum+1)))
			&& (Character.isDigit(outString.charAt(iNum+2)))
			&& (Character.isDigit(outString.charAt(iNum+3)))
			&& (Character.isDigit(outString.charAt(iNum+4)))) {
				fileNamePre = outString.substring(0,iNum);
				fileNameExt = outString.substring(iPer,iExt);
			}
			else {
				fileNamePre = outString.substring(0,iPer);
				fileNameExt = outString.substring(iPer,iExt);
			}
		}
		else {
			fileNamePre = outString;
			fileNameExt = ".zip";
		}
	}

/**
	ZipEntryを書き込む 書き込み後closeEntry
*/
	public final boolean writeEntry(String fileName,ByteArrayOutputStream baos,Reportable report) {
		// Empty data writes no entry, leaves the counters untouched and returns false, warning the
		// Reportable when one is given.
		byte[] outData = baos.toByteArray();
		if ((outData == null) || (outData.length == 0)){
			ErrorLog.println("ZIPMultiOutput::writeEntry zero size "+fileName);
			if (report != null) {
				report.report(Reportable.WARNING,fileName+"のデータサイズはゼロです");
			}
			return false;
		}
		return writeEntry(fileName,outData,report);
	}
	
/** ZipEntryを書き込む 書き込み後closeEntry
	コンストラクタで作成したファイルにzipエントリとして書き込みする。 
	@param fileName ファイル名 zip内での相対名
	@param byteArray 書き込むデータ
	@param report 通報先 falseとはファイルができずエントリも無し */
	public final boolean writeEntry(String fileName,byte[] byteArray,Reportable report) {
		if (zipOutputStream != null) {
			// The limit is checked before writing, so a part can pass the byte limit by the size
			// of one entry; after closing, fileCount advances and the counters and folder set
			// reset so the next write opens a fresh part.
			if ((entryCount0 >= ENTRY_COUNT_LIMIT) || (byteCount >= 1000000000)) {
				try {
					zipOutputStream.close();
					if (report != null) {
						// Reporting happens before the reset so the counts describe the part just
						// closed.
						report.report(Reportable.REPORT,fileNameFull);
						reportFolderCount(report);
						
					}
				}
				catch (IOException e) {
					ErrorLog.println("ZIPMultiOutput::writeEntry fail zipOutputStream.close() byteCount=["+byteCount+"]");
					return false;
				}
				fileCount++;
				entryCount0 = 0;
				byteCount = 0;
				zipOutputStream = null;
				hashSetFolder.clear();
			}
		}
		if (zipOutputStream == null) {
			// Example: prefix "/out/map", fileCount 1 and ext ".zip" name "/out/map.0001.zip",
			// with the number formatted by Fmt.fmtZero to ZERO_PADDING places.
			fileNameFull = fileNamePre+"."+Fmt.fmtZero(fileCount,ZERO_PADDING)+fileNameExt;
			try {
				// FileOutputStream replaces any existing file of that name.
				zipOutputStream = new ZipOutputStream(new FileOutputStream(fileNameFull));
			}
			catch (FileNotFoundException e) {
				ErrorLog.println("ZIPMultiOutput::writeEntry FileNotFoundException string=["+fileNameFull+"]");
				return false;
			}
			entryCount0 = 0;
			byteCount = 0;
			hashSetFolder.clear();
		}

		// Entry and byte counters and the folder set change only when ZIPUtil.writeToFile reports
		// success.
		if (ZIPUtil.writeToFile(zipOutputStream,fileName,byteArray,report)) {
			recordFolderName(fileName);
			entryCount0++;
			entryCount1 = entryCount0;
			byteCount += byteArray.length;
			recordFolderName(fileName);
		}
		return true;
	}
	
	/**
	 * Finishes the current part and reports it; with no open part, nothing happens.
	 */
	public void close(Reportable report) {
		if (zipOutputStream != null) {
			try {
				zipOutputStream.close();
				if (report != null) {
					report.report(Reportable.REPORT,fileNameFull);
					reportFolderCount(report);
				}
			}
			catch (IOException e) {
				ErrorLog.println("ZIPMultiOutput::writeEntry fail zipOutputStream.close() byteCount=["+byteCount+"]");
				return;
			}
			zipOutputStream = null;
			byteCount = 0;
			entryCount0 = 0;
			hashSetFolder.clear();
		}
	}

/**
	zipファイルの全エントリを書き込む 名前が.0000.で終わる場合は続く連番ファイルも書き込む
*/ 
	public final boolean writeEntry(File inZipFile,Reportable report) {
		// After copying the given zip, a name ending in ".0000" before the extension also copies
		// ".0001", ".0002" and onward until one is missing or ZIPFILE_COUNT is reached;
		// "/in/a.0000.zip" continues with "/in/a.0001.zip", while "/in/a.0003.zip" copies only
		// itself.
		if (!inZipFile.exists()) {
			return false;
		}
		if (!writeEntrySub(inZipFile,report)) {
			return false;
		}
		// ソースがMULTI zipの場合対応	
		String inString = inZipFile.getAbsolutePath();
		int iExt = inString.length();
		int iPer = inString.lastIndexOf(".");
		if ((iPer > 0) && (iPer < (iExt-1))) {
			int iNum = iPer - ZERO_PADDING - 1;
			if ((iNum > 0)
			&& (inString.charAt(iNum) == '.')
			&& (inString.charAt(iNum+1) == '0')
			&& (inString.charAt(iNum+2) == '0')
			&& (inString.charAt(iNum+3) == '0')
			&& (inString.charAt(iNum+4) == '0')) {
				String pre = inString.substring(0,iNum+1);
				String post = inString.substring(iPer,iExt);
				String readFileName;
				for (int i=1;i<ZIPFILE_COUNT;i++) {
					readFileName = pre+Fmt.fmtZero(i,ZERO_PADDING)+post;
					File readFile = new File(readFileName);
					if (!readFile.exists()) {
						break;
					}
					if (!writeEntrySub(readFile,report)) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
/** zipファイルをコピーする
	@param inZipFile ファイルを追加（APPEND）する書き込み済みZIPファイル
	@return コピーに成功したらtrue */
	public final boolean writeEntrySub(File inZipFile,Reportable report) {
		if (inZipFile == null) {
			return false;
		}
		// The buffer carries each entry's data straight from the input stream to the output
		// without holding the whole entry.
		byte[] buf = new byte[1024];
		ZipFile appendZipFile;
    ZipEntry entry;
		try {
			appendZipFile = new ZipFile(inZipFile);
			Enumeration entries = appendZipFile.entries();
			if (entries == null) {
				appendZipFile.close();
				return true;
			}
			
			while (entries.hasMoreElements()) {
				// Opening the output inside the loop replaces a part closed by the limit check at
				// the end of the previous iteration before the next entry is written.
				if (zipOutputStream == null) {
					fileNameFull = fileNamePre+"."+Fmt.fmtZero(fileCount,ZERO_PADDING)+fileNameExt;
					try {
						zipOutputStream = new ZipOutputStream(new FileOutputStream(fileNameFull));
					}
					catch (FileNotFoundException e2) {
						ErrorLog.println("ZIPMultiOutput::writeEntry FileNotFoundException string=["+fileNameFull+"]");
						return false;
					}
					entryCount0 = 0;
					byteCount = 0;
					hashSetFolder.clear();
				}
			  entry = (ZipEntry)(entries.nextElement());
			  // Directory entries are not copied; their folders are still counted through
			  // recordFolderName from the file names.
			  if (entry.isDirectory()) {
			  	continue;
				}
				InputStream is = appendZipFile.getInputStream(entry);
				// byte[]を中継せずwriteで繋ぐ
		    ZipEntry newEntry = new ZipEntry(entry.getName());   
		    zipOutputStream.putNextEntry(newEntry);
		    for (;;) {
			  	int iRead = is.read(buf);
			  	if (iRead < 0) {	// 正常終了
			  		break;
			  	}
		  		zipOutputStream.write(buf,0,iRead);
		  		// byteCount adds uncompressed bytes read, the same measure writeEntry uses for its
		  		// limit.
		  		byteCount += iRead;
			  }
		  	entryCount0++;
			  entryCount1 = entryCount0;
		    recordFolderName(entry.getName());
		   is.close();
		   zipOutputStream.closeEntry();
		   // Checking after each copied entry closes a full part at once, so the next loop pass
		   // opens the following number.
		   if ((entryCount0 >= ENTRY_COUNT_LIMIT) || (byteCount >= 1000000000)) {
				try {
					zipOutputStream.close();
					if (report != null) {
						report.report(Reportable.REPORT,fileNameFull);
						reportFolderCount(report);						
					}
				}
				catch (IOException e) {
					ErrorLog.println("ZIPMultiOutput::writeEntry fail zipOutputStream.close() byteCount=["+byteCount+"]");
					return false;
				}
		   	fileCount++;
					entryCount0 = 0;
					byteCount = 0;
		    zipOutputStream = null;
					hashSetFolder.clear();
		   }
			}
			appendZipFile.close();
		}
		catch (ZipException e3) {	// zipではない
			Chk.wrt("ZIPMultiOutput::appendToFile not zip "+inZipFile.getAbsolutePath());
			if (report != null) {
				report.report(Reportable.WARNING,inZipFile.getAbsolutePath()+"はzipファイルではありません");
			}
			return false;
		}
		catch (IOException e2) {	// 読み込み不可
			ErrorLog.println("ZIPMultiOutput::writeEntry IOException"+inZipFile.getAbsolutePath());
      return false;
		}
		return true;
	}

	
/** 指定されたファイルを削除
	名前が.0000.で終わる場合は続く連番ファイルも存在する限り削除 */
	public static final void delete(File deleteRequired) {
		// Numbered siblings from .0001 up to .0999 are deleted while they exist, then the given
		// file; a name not ending in ".0000" before its extension deletes only that file, and
		// results of delete are not checked.
		if (!deleteRequired.exists()) {
			return;
		}
		String inString = deleteRequired.getAbsolutePath();
		int iExt = inString.length();
		int iPer = inString.lastIndexOf(".");
		if ((iPer > 0) && (iPer < (iExt-1))) {
			int iNum = iPer - ZERO_PADDING - 1;
			if ((iNum > 0)
			&& (inString.charAt(iNum) == '.')
			&& (inString.charAt(iNum+1) == '0')
			&& (inString.charAt(iNum+2) == '0')
			&& (inString.charAt(iNum+3) == '0')
			&& (inString.charAt(iNum+4) == '0')) {
				String pre = inString.substring(0,iNum+1);
				String post = inString.substring(iPer,iExt);
	  		for (int i=1;;i++){
					if (i >= 1000) {
						break;
					}
					String delName = pre+Fmt.fmtZero(i,ZERO_PADDING)+post;
					File delFile = new File(delName);
					if (!delFile.exists()) {
						break;
					}
					delFile.delete();
	  		}
			}
		}
		deleteRequired.delete();
	}

/**
	エントリ名に含まれる親フォルダ名をすべて記録する
 */
	private void recordFolderName(String name) {
		// Example: "a/b/c.txt" records "a/b" and then "a"; the loop ends at a top-level name or a
		// leading '/', and the set ignores repeats.
		String parent = name;
		for (;;) {
			int iSep = parent.lastIndexOf("/");
			if (iSep <= 0) {
				break;
			}
			parent = parent.substring(0,iSep);
			if (!hashSetFolder.contains(parent)) {
				hashSetFolder.add(parent);
			}
		}
	}

/** フォルダ数とファイル数を報告し、合計が32767を超えたらその旨も報告する */	
	private void reportFolderCount(Reportable report) {
		// countEntry falls back to entryCount1 when entryCount0 is 0; for example 10000 files and
		// 25000 folders total 35000, which exceeds 32767 and adds a second report plus an ErrorLog
		// line.
		int countFolder = hashSetFolder.size();
		int countEntry = entryCount0 > 0 ? entryCount0 : entryCount1;
		int countTotal = countFolder + countEntry;
		if (report != null) {
			report.report(Reportable.REPORT,
				fileNameFull+" フォルダの数="+countFolder+" ファイル数="+countEntry+" 合計="+countTotal);
			
		}
		if (countTotal > Short.MAX_VALUE) {
			report.report(Reportable.REPORT,
				fileNameFull+" フォルダの数="+countFolder+" ファイル数="+countEntry+" 合計="+countTotal+" > "+Short.MAX_VALUE);
			ErrorLog.println(
				"ZIPMultiOutput::reportFolderCount countFolder="+countFolder
				+" countEntry="+countEntry
				+" countTotal="+countTotal+" > Short.MAX_VALUE="+Short.MAX_VALUE);
		}
	}

}
