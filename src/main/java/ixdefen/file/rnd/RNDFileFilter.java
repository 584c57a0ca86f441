/*
 * Selects land terrain .rnd files in two ways. accept lets a Swing file chooser show every
 * directory and any file whose text after the last dot is "rnd" in any letter case. listRndFiles
 * scans the direct entries of one folder for that extension. listRndFiles reports each failure as
 * a warning through the given Reportable and returns null rather than an empty array, so callers
 * must test for null.
 */
package ixdefen.file.rnd;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ファイル選択ダイアログ用のファイルフィルタ
 * 陸域地形ファイル用
 */
public class RNDFileFilter extends FileFilter {
	/**
	 * ディレクトリおよび "rnd"拡張子のファイルを表示する
	 * @return 表示可否
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
            return true;
        }

        String fileName = f.getName();
        int fileIndex = fileName.lastIndexOf('.');
        // Rejects a name with no dot, with the dot at index 0, or with the dot as the last
        // character; e.g. ".rnd" gives index 0 and "a." gives the last index, so both return
        // false, while "a.RND" goes on to the compare.
        if ( fileIndex <= 0 || fileIndex >= fileName.length()-1 ) {
            return false;
        }

        String extension = fileName.substring( fileIndex + 1 ).toLowerCase();
        if ( STRING_RND.equals( extension ) ) {
        	return true;
        } else {
        	return false;
        }
	}
	static final String STRING_RND = "rnd";

	/**
	 * ファイルフィルタの説明文字列の取得
	 * @return  説明文字列
	 */
	public String getDescription() {
		return "RNDファイル (*.rnd)";
	}

	/**
	 * 指定されたフォルダ以下にある.rndファイルを取り出す。
	 * 但しソートはしていない。
	 * もし1つもなければ、メッセージを報告してnullを返す。
	 * @param folder .rndがいれている可能性のあるフォルダ
	 * @param reportable メッセージ表示用
	 * @return .rndファイルがあれば、それらのファイルの配列
	 *         無ければnull
	 */
	static final public File[] listRndFiles( File folder, Reportable reportable ) {

    	if ( ! folder.exists() ) {
    		reportable.report( Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]がありません" );
    		return null;
    	}
    	if ( ! folder.isDirectory()) {
    		reportable.report( Reportable.WARNING, "[" + folder.getAbsolutePath() + "]はフォルダではありません" );
    		return null;
    	}
    	// listFiles looks only one level deep, so files inside subfolders are not collected. Its
    	// null result on an I/O error is handled the same way as an empty folder.
    	File[] files = folder.listFiles();
    	if ( files == null || files.length == 0 ) {
    		reportable.report( Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません" );
    		return null;
    	}

		// .rndファイルを取り出す
		ArrayList rndFileList = new ArrayList( files.length );
    	for( int i=0; i<files.length; i++ ) {

    		if ( StringUtil.isSameExtension( files[i].getName(), STRING_RND )  ) {
    			rndFileList.add( files[i] );
    		}
    	}
    	int count = rndFileList.size();
    	if ( count == 0 ) {
    		reportable.report( Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]に."+STRING_RND+"ファイルがありません" );
    		return null;
    	}

    	// 配列化
    	Object[] objects = rndFileList.toArray();
    	// The copy into a typed File array is needed because toArray on the raw list yields
    	// Object[].
    	File[] rndFiles = new File[count];
    	System.arraycopy( objects, 0, rndFiles, 0, count);
    	return rndFiles;
	}








}
