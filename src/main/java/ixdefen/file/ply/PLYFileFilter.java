/*
 * Decides which entries a Swing file chooser shows. It keeps every directory so the user can
 * descend into folders, and keeps any file whose name ends in a .ply extension in any letter case.
 * listPlyFiles makes a similar selection for a single folder without a chooser. It reports a
 * warning and returns null when the folder is missing, is not a directory, is empty or holds no
 * .ply file.
 */
package ixdefen.file.ply;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ＜クラス＞<P>
 * ファイルセレクタの為のフィルタ。拡張子が.plyのファイルを表示する。<BR>
 *
 * 
 *
 */
public class PLYFileFilter extends FileFilter {

	static final String STRING_PLY = "ply";

	// 以降、メソッド。

	@Override
	public boolean accept(File file) {

		// ディレクトリ("../"も含む)は選択できるようにする(階層化されたフォルダを探索させなければならないため)
		if (file.isDirectory()) {
			return true;
		}

		// 拡張子が.plyのファイルのみを表示する。
		String extension = null;
		String name = file.getName();

		int lastPriod = name.lastIndexOf('.'); // ファイルの一番後ろからピリオドを探す
		// A period at index 0 or at the very end gives no extension, so ".ply" and "scan." are
		// rejected, while "scan.PLY" is lowercased to "ply" and accepted.
		if ((lastPriod > 0) && (lastPriod < name.length() - 1)) {
			extension = name.substring(lastPriod + 1).toLowerCase();
			if (STRING_PLY.equals(extension)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String getDescription() {
		return "PLYファイル (*.ply)"; // ファイルの種類を表記。
	}

	public static final File[] listPlyFiles(File targetFolderPath, Reportable report) {
		// チェック.
		if (!targetFolderPath.exists()) {
			report.report(Reportable.WARNING, "フォルダ[" + targetFolderPath.getAbsolutePath() + "]がありません");
			return null;
		} else if (!targetFolderPath.isDirectory()) {
			report.report(Reportable.WARNING, "["
					+ targetFolderPath.getAbsolutePath() + "]はフォルダではありません");
			return null;
		}

		// フォルダにあるファイルの一覧を求める。
		File[] allFileList = targetFolderPath.listFiles();
		// listFiles yields null when the folder cannot be read, which is handled like an empty
		// folder.
		if (allFileList == null || allFileList.length == 0) {
			report.report(Reportable.WARNING, "フォルダ[" + targetFolderPath.getAbsolutePath()
					+ "]にファイルがありません");
			return null;
		}

		// ファイルの中から.plyのファイルのみを選択する。
		ArrayList<File> list = new ArrayList<File>(allFileList.length); // 必要最大数で生成
		for (int i = 0; i < allFileList.length; ++i) {
			final String fileName = allFileList[i].getName();
			if (StringUtil.isSameExtension(fileName, STRING_PLY)) {
				list.add(allFileList[i]);
			}
		}

		int plyCount = list.size();
		if (plyCount == 0) {
			// 見つからなかった。
			report.report(Reportable.WARNING, "フォルダ[" + targetFolderPath.getAbsolutePath()
					+ "]に.plyファイルがありません");
			return null;
		} else {
			// 結果を渡す。
			Object[] arrOblist = list.toArray();
			File[] arrPlyFile = new File[plyCount];
			// Copies the matches into a typed File array in the order listFiles returned them.
			System.arraycopy(arrOblist, 0, arrPlyFile, 0, plyCount);
			return arrPlyFile;
		}
	}

}
