/*
 * Selects SL2 files in two ways. One is a Swing file-chooser filter that shows folders and any
 * file whose name ends in an sl2 extension in any letter case. The other is a static helper that
 * lists the matching files of one folder. The helper reports each failure to the given Reportable
 * as a warning and returns null, never an empty array, so callers must check for null.
 */
package ixdefen.file.sl2;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SL2File選択用FileFilterクラス.
 *
 */
public class SL2FileFilter extends FileFilter {

    /**
     * Lowercase extension without the dot; accept compares it with the lowercased extension, so
     * SL2 and Sl2 match too.
     */
    static final String STRING_SL2= "sl2";

	/*
	 * 実装すべき抽象
	 */
	/**
	 * @see javax.swing.filechooser.FileFilter#accept(File)
	 */
	public boolean accept(File f) {
		// Folders always pass so the chooser can still navigate into them.
		if (f.isDirectory()) {
		    return true;
		}

		String name = f.getName();
		int dotPos = name.lastIndexOf('.');

		// Rejects names with no dot, with only a leading dot, or with a trailing dot: '.sl2' has
		// dotPos 0 and 'data.' has dotPos equal to length-1, both false, while 'Run.SL2' gives
		// dotPos 3 and ext 'sl2'.
		if ((dotPos<=0) ||
		        (dotPos>=name.length()-1)) {
		    return false;
		}

		// 拡張子が sl2 か

		String ext = name.substring(dotPos+1).toLowerCase();

		if(STRING_SL2.equals(ext)) {
		    return true;
		}

		return false;
    }

	/**
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		return "SL2ファイル (*.SL2)";
	}

	/*
	 * 静的メソッド
	 */
    /**
     * listSl2Filesメソッド.
     * 指定されたフォルダに存在するSL2ファイルを取得します。
     * @param dirPath フォルダ
     * @param repo 出力先.
     * @return 指定されたフォルダにあるすべてのSL2ファイル.
     */
    public static final File[] listSl2Files(File dirPath, Reportable repo) {
        // 指定したフォルダが存在するか.

        if(!dirPath.exists()) {
            // Each early exit below logs one warning through repo and returns null, so repo must
            // not be null when a check fails.
            repo.report(Reportable.WARNING,
            		"フォルダ[" + dirPath.getAbsolutePath()+"]"
                                           + "がありません");
            return null;
        }

        // 指定したフォルダはフォルダか.
        if(!dirPath.isDirectory()) {
            repo.report(Reportable.WARNING,
                          "["+ dirPath.getAbsolutePath()
                                             + "]" + "はフォルダではありません");
            return null;
        }

        // fileList 配下のファイルを対象.

        File[] files = dirPath.listFiles();

        // listFiles returns null when the folder cannot be read or an I/O error occurs, a separate
        // case from the empty array checked next.
        if(files== null) {
            repo.report(Reportable.WARNING,
            		"フォルダ["+dirPath.getAbsolutePath()+"]" + "にファイルがありません");
            return null;
        }


        if(files.length==0) {
            // フォルダに1つもファイルが存在しない時に条件に当てはまる
            repo.report(Reportable.WARNING,
            		"フォルダ["+dirPath.getAbsolutePath()+"]" + "にファイルがありません");
            return null;
        }

        ArrayList arrayList= new ArrayList(files.length);

        // 指定したフォルダに存在するファイルを1つずつ取得
        for(int i=0 ; i<files.length ; i++) {
            if(StringUtil.isSameExtension(files[i].getName(), STRING_SL2)) {
                arrayList.add(files[i]);
            }
        }

        // .sl2ファイルを含まない時  ＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋

        int sl2FilesLength= arrayList.size();

        if(sl2FilesLength==0) {
            repo.report(Reportable.WARNING,
            		"フォルダ["+dirPath.getAbsolutePath()+"]" + "に" +
                             "." + STRING_SL2 + "ファイルがありません");
            return null;
        }


        // toArray returns Object[], so the entries are copied into a File[] sized to exactly the
        // matching count.
        Object[] objectArray= arrayList.toArray();

        File[] sl2Files= new File[sl2FilesLength];

        System.arraycopy(objectArray, 0, sl2Files, 0, sl2FilesLength);

        return sl2Files;

    }

}
