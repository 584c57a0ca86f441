/*
 * Limits a Swing file chooser to directories and files ending in .gml. It also lists the .gml
 * entries directly inside one folder, reporting a warning and returning null when there is nothing
 * to list.
 */
package ixdefen.file.gml;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * GMLファイルのフィルタークラス
 *
 */
public class GMLFileFilter extends FileFilter{

	/** 拡張子の文字列 */
	static final String STRING_GML 	= "gml";

	/**
	 * フィルター関数
	 * 
	 */
	public boolean accept(File f) {
		// Directories pass so the chooser can still browse into them.
		if (f.isDirectory()) {
			return true;
		}

		String fileName = f.getName();
		
		int i = fileName.lastIndexOf('.');

		// Requires a dot that is neither first nor last, so names like .gml or data. are rejected;
		// toLowerCase makes the extension match case-insensitive.
		if (i>0 && i<fileName.length()-1) {
			String extension = fileName.substring(i+1).toLowerCase();

			if(STRING_GML.equals(extension)){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}

	/**
	 * フィルターの説明関数
	 * 
	 */
	public String getDescription() {
		return "GMLファイル (*.gml)";
	}
	
	/**
	 * 指定したフォルダの中から、GMLファイルをリスト・アップする
	 * @param _folder
	 * @param _reportable
	 * @return
	 */
	static public final File[] listgmlFiles(File _folder, final Reportable _reportable) {
		
		if (!_folder.exists()) {
			_reportable.report(Reportable.WARNING, "フォルダ[" + _folder.getAbsolutePath() + "]がありません");
			return null;
		}
		
		if (!_folder.isDirectory()) {
			_reportable.report(Reportable.WARNING, "[" + _folder.getAbsolutePath() + "]はフォルダではありません");
			return null;
		}

		File[] list = _folder.listFiles();
		if (list == null || list.length == 0) {
			_reportable.report(Reportable.WARNING, "フォルダ[" + _folder.getAbsolutePath() + "]にファイルがありません");
			return null;
		}
		
		final ArrayList l2d = new ArrayList(list.length);
		for (int i = 0; i < list.length; ++i) {
			// Only entries directly in the folder are checked, by name alone, through
			// StringUtil.isSameExtension.
			if (StringUtil.isSameExtension(list[i].getName(), STRING_GML)) {
				l2d.add(list[i]);
			}
		}
		
		final int sizeGml = l2d.size();
		
		if (sizeGml == 0) {
			_reportable.report(Reportable.WARNING, "フォルダ[" + _folder.getAbsolutePath() + "]に.gmlファイルがありません");
			return null;
		}
		
		// Copies into a typed File array because toArray on the raw list yields Object[].
		Object[] gmlObjectFiles = l2d.toArray();
		File[] gmlFiles = new File[sizeGml];
		System.arraycopy(gmlObjectFiles, 0, gmlFiles, 0, sizeGml);
		
		return gmlFiles;

	}
	

	
}
