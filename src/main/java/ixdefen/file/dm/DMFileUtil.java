/*
 * Helpers for finding DM data files and checking their line layout. listupDmFiles collects the .dm
 * and .kih files in a folder. getLineFeedCount reads the start of one file to learn whether its
 * fixed 84-character records end in one or two line-break bytes. Problems are reported to the
 * given Reportable as warnings and signalled by a null or -1 result.
 */
package ixdefen.file.dm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/* ---------------------------------------------------------------- */
/**
 *    DMデータファイルユーティリティ
 */
/* ---------------------------------------------------------------- */
public class DMFileUtil {
	//=================================================================
	//	listupDmFiles
	//=================================================================
	public static final File[] listupDmFiles(File dir, Reportable reportable)  {
		// A missing folder, an unreadable listing (listFiles returns null, for example when the
		// path is not a directory) or a folder with no matching files each produce a warning and
		// null, never an empty array.
		if (dir.exists()==false) {//    フォルダが無い場合
			reportable.report(Reportable.WARNING, "フォルダ「"+dir.getAbsolutePath()+"]がありません");
			return null;
		}

		File[] foundFiles = dir.listFiles();
		if (foundFiles==null)  {//    フォルダの一覧を取得できない場合
			reportable.report(Reportable.WARNING, "フォルダ「"+dir.getAbsolutePath()+"]にファイルがありません");
			return null;
		}

		ArrayList dmFilesList = new ArrayList(foundFiles.length);
		for (int ii=0;ii<foundFiles.length;ii++) {
			// Files are kept by extension alone, dm or kih, in the order listFiles returned them.
			if (StringUtil.isSameExtension(foundFiles[ii].getName(),"dm") ||
				StringUtil.isSameExtension(foundFiles[ii].getName(),"kih")) {
				dmFilesList.add(foundFiles[ii]);
			}
		}

		if (dmFilesList.isEmpty()) {//    空の場合
			reportable.report(Reportable.WARNING, "フォルダ「"+dir.getAbsolutePath()+"]に.dmあるいは.kihファイルがありません");
			return null;
		}

		//    DMファイルの配列を作成する
		Object[] dmFileArray  = dmFilesList.toArray();
		File[] fileArray = new File[dmFileArray.length];
		System.arraycopy(dmFileArray, 0, fileArray, 0, dmFileArray.length);
		return fileArray;
	}

	/**
	 * Length of one DM record body, not counting its line break.
	 */
	public static final int DM_BYTE_SIZE_84 = 84;
	//=================================================================
	//	getLineFeedCount
	//=================================================================
	public static int getLineFeedCount(File file, Reportable reportable)  {
		try {
			byte[] buf = new byte[DM_BYTE_SIZE_84+2];
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			// Reads the first record plus the two bytes after it. A file too short for that is
			// rejected, including an empty one, where read returns -1 and the warning reports a
			// size of -1.
			int count = bis.read(buf,0, DM_BYTE_SIZE_84+2);
			bis.close();
			if (count < (DM_BYTE_SIZE_84+2)) {
				reportable.report(Reportable.WARNING, file.getAbsolutePath()+"のファイルサイズが" + count + "です");
				return -1;
			}

			int lineFeedCount = 2;
			// CR LF and LF CR both mean two terminator bytes. A lone CR or LF at byte 84 means one
			// byte, and byte 85 is then the start of the second record. Anything else means the
			// first record is not 84 characters long.
			if (buf[DM_BYTE_SIZE_84 ] == 0x0d && buf[DM_BYTE_SIZE_84 +1] == 0x0a) {
				lineFeedCount = 2;
			} else if (buf[DM_BYTE_SIZE_84 ] == 0x0a && buf[DM_BYTE_SIZE_84 +1] == 0x0d) {
				lineFeedCount = 2;
			} else if (buf[DM_BYTE_SIZE_84 ] == 0x0d || buf[DM_BYTE_SIZE_84 ] == 0x0a) {
				lineFeedCount = 1;
			} else {
				reportable.report(Reportable.WARNING, file.getAbsolutePath() + "の最初の行の" + (DM_BYTE_SIZE_84+1) +"目のカラムが改行になっていません");
				return -1;
			}

			//    ファイルサイズ計算
			long fileSize = file.length();
			// The size check only warns, and the count is still returned. With CR LF, ten records
			// take 10 × 86 = 860 bytes, which is a multiple of 86.
			if ((fileSize % (DM_BYTE_SIZE_84 + lineFeedCount)) != 0) {
				reportable.report(Reportable.WARNING, file.getAbsolutePath() + "のファイルサイズ" + fileSize +
							"バイトが" + (DM_BYTE_SIZE_84 + lineFeedCount) + "の倍数になっていません");
			}
			return lineFeedCount;
		} catch(IOException e) {
			ErrorLog.println("DMFileUtil::getLineFeedCount IOException");
			e.printStackTrace();
			return -1;
		}

	}

}

/* [EOF] */
