/*
 * Decides which files a Swing file chooser offers for STL input, and separately lists the STL
 * files in a folder. Both use the same lowercase extension constant, but listStlFiles matches
 * names through StringUtil.isSameExtension rather than through accept.
 */
package ixdefen.file.stl;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class STLFileFilter extends FileFilter
{
	/** 「stl」 */
	static final String stlExtension = "stl";
	
	/**
	 * 指定したファイルが選択可能かどうかを返します.
	 * @return ディレクトリ、「*.stl」のファイルなら true
	 */
	@Override
	public boolean accept (File f)
	{
		// Directories pass so the chooser can still browse into them.
		if (f.isDirectory ()) {
			return true;
		}
		
		// ファイル名
		String extension = f.getName ();
		
		int dotIndex = extension.lastIndexOf ('.');
		// A dot at index 0 (a name like ".stl") or at the last position counts as no extension;
		// e.g. "Part.STL" has dotIndex 4 and yields "stl" after lowercasing, so it is accepted.
		if ((dotIndex <= 0) || (dotIndex >= extension.length () - 1)) {
			// 拡張子なし
			return false;
		}

		String ext = extension.substring (dotIndex + 1).toLowerCase ();
		
		if (stlExtension.equals (ext)) {
			// stl
			return true;
		}
		return false;
	}

	/**
	 * 説明の文字列を返します.
	 * @return 説明の文字列
	 */
	@Override
	public String getDescription ()
	{
		return "Standard Triangulated Language, Stereo lithography (*.stl)";
	}
	
	/**
	 * 指定されたフォルダにある「*.stl」のファイルを取得します.
	 * @param folder フォルダ
	 * @param reportable レポートの出力インタフェース
	 * @return 指定されたフォルダにある「*.stl」のファイル、なければ null
	 */
	static public final File [] listStlFiles (File folder, Reportable reportable)
	{
		// Each failure path returns null after a warning, never an empty array, so callers must
		// test for null.
		if (folder.exists () == false) {
			reportable.report (Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath () + "]がありません");
			return null;
		}
		
		if (folder.isDirectory () == false) {
			reportable.report (Reportable.WARNING, "[" + folder.getAbsolutePath () + "]はフォルダではありません");
			return null;
		}
		
		File [] files = folder.listFiles ();
		// listFiles gives null when the folder cannot be read; that case and an empty folder share
		// one warning.
		if ((files == null) || (files.length == 0)) {
			reportable.report (Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath () + "]にファイルがありません");
			return null;
		}

		ArrayList<File> arrayList = new ArrayList<File> (files.length);
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension (files [i].getName (), stlExtension)) {
				arrayList.add (files [i]);
			}
		}
		
		int size = arrayList.size ();
		if (size == 0) {
			reportable.report (Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath () + "]に." + stlExtension + "ファイルがありません");
			return null;
		}
		
		// 返値の用意
		Object [] objArray = arrayList.toArray ();
		// toArray without an argument gives Object[], so the matches are copied into a File[]
		// sized to their count.
		File [] fileArray = new File [size];
		System.arraycopy (objArray, 0, fileArray, 0, size);
		return fileArray;
	}
}
