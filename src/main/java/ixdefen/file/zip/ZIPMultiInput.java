/*
 * Reads entries from one zip, or from a numbered series such as name.0000.zip, name.0001.zip and
 * so on, as though they formed a single archive. The constructor opens the parts into an array
 * filled from index 0 without gaps and takes as root the first top-level folder named in part 0.
 * Lookups prepend that root to a relative path, search the parts in order and cache the hit
 * together with its part, so getEntry and getInputStream share results. Loops over parts stop at
 * the first null slot, and close releases the opened parts, after which returned streams are
 * unusable.
 */
package ixdefen.file.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * ZIPファイルからのファイル読み込み
 */
public class ZIPMultiInput {
	
	private static final char SEPARATOR = '/';
	private static final int ZERO_PADDING = 4;
	
	/**
	 * Four-digit numbering allows names 0000 to 9999, which is exactly this many parts.
	 */
	private static final int ZIPFILE_COUNT = 10000;
	
	/**
	 * Pairs an entry with the ZipFile that holds it, so a stream is opened from the right part.
	 */
	private class DataSet {
		ZipEntry zipEntry;
		ZipFile zipFile;
		DataSet(ZipEntry entry,ZipFile file) {
			zipEntry = entry;
			zipFile =file;
		}
	}
	
/** 複数のZipFile */
	private ZipFile[] zipFile = new ZipFile[ZIPFILE_COUNT];

/** ルート名 エントリ名の先頭に付加 */
	private String root;

/** キャッシュ<ファイル名,zipEntryとzipFile> */
	private HashMap hashMapDataSet;
	
/** コンストラクタ
	@param in 指定されたZIPFile
	@param maxContainer ZipEntry数がこの数値以下としてコレクション確保 */
	public ZIPMultiInput(File in,int maxContainer) {
		// 名前が ".9999.拡張子" で終わる場合は連番ファイルとして扱う
		String fullPath = null;
		String iName = in.getAbsolutePath();
		int iExt = iName.lastIndexOf('.');
		if (iExt > 0) {
			int iNum = iName.lastIndexOf('.',iExt-1);
			// Example: "/d/map.0003.zip" has iExt at ".zip" and iNum at ".0003", a distance of 5
			// with four digits between, giving fullPath "/d/map." and iName ".zip"; the series is
			// then read from 0000 whatever number was passed in.
			if ((iNum > 0) && ((iExt-iNum) == ZERO_PADDING + 1)
				&& Character.isDigit(iName.charAt(iNum+1))
				&& Character.isDigit(iName.charAt(iNum+2))
				&& Character.isDigit(iName.charAt(iNum+3))
				&& Character.isDigit(iName.charAt(iNum+4))) {
				fullPath = iName.substring(0,iNum+1);
				iName = iName.substring(iExt,iName.length());
			}
		}
		try {
			if (fullPath != null) {	// マルチファイル
				String file;
				// Parts are opened as 0000, 0001 and onward until a name is missing or unreadable,
				// keeping the opened parts contiguous from index 0.
				for (int i=0;i<zipFile.length;i++) {
					file = fullPath+Fmt.fmtZero(i,ZERO_PADDING)+iName;
					File inFile = new File(file);
					if (!inFile.exists()) {
						break;
					}
					// ファイルが存在して読み込み不可はエラー条件
					if (!inFile.canRead()) {
						ErrorLog.println("ZIPMultiInput::ZIPMultiInput false canRead ["+inFile.getAbsolutePath()+"]");
						break;
					}
					zipFile[i] = new ZipFile(inFile);	// exists()とcanRead()が両方true
				}
				// When the name looks numbered but 0000 does not exist, the given file itself
				// becomes the only part.
				if (zipFile[0] == null) {	// マルチファイル名だけど0000.zipがなかった場合
					zipFile[0] = new ZipFile(in);
				}
			}
			else {	// 単一ファイル
				zipFile[0] = new ZipFile(in);
			}
		}
		catch (ZipException e) {	// zipではない
			e.printStackTrace();
			ErrorLog.println("ZIPMultiInput::ZIPMultiInput ZipException new ZipFile");
		}
		catch (IOException e) {	// 読み込み不可
			e.printStackTrace();
			ErrorLog.println("ZIPMultiInput::ZIPMultiInput IOException new ZipFile");
		}
		// If no part opened, root stays null and the cache map stays empty.
		if (zipFile[0] == null) {
			ErrorLog.println("ZIPMultiInput::ZIPMultiInput null zipFile[0]");
			hashMapDataSet = new HashMap(maxContainer);
			return;
		}
		hashMapDataSet = new HashMap(maxContainer);
// 指定されたZipFileからファイル名のルートを取得する
		Enumeration enm = zipFile[0].entries();
		if (enm == null) {
			ErrorLog.println("ZIPMultiInput::ZIPMultiInput null enumeration");
			return;
		}
		while (enm.hasMoreElements()) {
			String name = ((ZipEntry)(enm.nextElement())).getName();
			int iSep = name.indexOf(SEPARATOR);
			// A name with no '/' or starting with '/' cannot supply a root; the first name such as
			// "top/a.txt" sets root to "top" and ends the scan, and only part 0 is examined.
			if (iSep <= 0) {
				continue;
			}
			root = name.substring(0,iSep);
			return;
		}
	}

	/** ルート名を付加したエントリを全ZipFileから探しキャッシュする */
	public final ZipEntry getEntry(String in) {
		// A miss is not cached, so asking again for an absent name searches every part once more.
		DataSet ds = (DataSet)hashMapDataSet.get(in);
		if (ds != null) {
			return ds.zipEntry;
		}
		// Example: root "top" and in "a/b.txt" search for "top/a/b.txt"; the cache key stays
		// "a/b.txt".
		String file = root+SEPARATOR+in;
		for (int i=0;i<zipFile.length;i++) {
			if (zipFile[i] == null) {
				break;
			}
			ZipEntry zipEntry = zipFile[i].getEntry(file);
			if (zipEntry == null) {
				continue;
			}
			hashMapDataSet.put(in,new DataSet(zipEntry,zipFile[i]));
			return zipEntry;
		}
		if (in.indexOf("lod.tin") >= 0) {
			Chk.wrt("ZIPMultiInput::getEntry fail "+in);
		}
		return null;
	}
	
	public InputStream getInputStream(ZIPPath in) {
		return getInputStream(in.getPath());
	}

/**
	@param in パス込みのファイル名 */
	public InputStream getInputStream(String in) {
		// Same search and cache as getEntry, so whichever call runs first fills the entry for the
		// other.
		DataSet ds = (DataSet)hashMapDataSet.get(in);
		if (ds == null) {
			String file = root+SEPARATOR+in;
			for (int j=0;j<zipFile.length;j++) {
				if (zipFile[j] == null) {
					break;
				}
				ZipEntry zipEntry = zipFile[j].getEntry(file);
				if (zipEntry == null) {
					continue;
				}
				ds = new DataSet(zipEntry,zipFile[j]);
				hashMapDataSet.put(in,ds);
				break;
			}
		}
		if (ds == null) {
			return null;
		}
		try {
			return ds.zipFile.getInputStream(ds.zipEntry);
		}
		catch (IOException e1) {
			Chk.wrt("ZIPMultiInput::getInputStream IOException");
			return null;
		}
	}

	public void close() {
		for (int i=0;i<zipFile.length;i++) {
			if (zipFile[i] == null) {
				break;
			}
			try {
				zipFile[i].close();
			}
			catch (IOException e) {
			}
		}
	}

/**
  	@return ルート除く全ファイルのファイル名　ソート済み */
	public String[] getEntryFileName() {
		// Strips the first folder segment of each entry from every part, so "top/a/b.txt" becomes
		// "a/b.txt"; names without a folder prefix are skipped, duplicates across parts are kept,
		// and null is returned when nothing was collected, otherwise the names are sorted in
		// String order.
		List v = new ArrayList(1000000);
		for (int i=0;i<zipFile.length;i++) {
			if (zipFile[i] == null) {
				break;
			}
			Enumeration enm = zipFile[i].entries();
			if (enm == null) {
				continue;
			}
			while (enm.hasMoreElements()) {
				String name = ((ZipEntry)(enm.nextElement())).getName();
				int iSep = name.indexOf(SEPARATOR);
				if (iSep > 0) {
					v.add(name.substring(iSep+1,name.length()));
				}
			}
		}
		if (v.isEmpty()) {
			return null;
		}
		Object[] oldArray = v.toArray();
		String[] newArray = new String[oldArray.length];
		System.arraycopy(oldArray,0,newArray,0,oldArray.length);
		Arrays.sort(newArray);
		return newArray;
	}

	public String getRootName() {
		return root;
	}
}
