/*
 * Static helpers for file lists and paths: ordering a File array, collecting files whose names
 * match an extension in one folder or recursively through folder trees, checking that a path is an
 * existing file, turning a list into a File array, opening a CSV file in a spreadsheet program,
 * and building a relative path string. Failures caught by the checks are signalled by a null or
 * false return. Problems go either to ErrorLog or, when a Reportable is passed, to its WARNING
 * reports. No state is kept between calls.
 */
package ixdefen.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * FileFileUtil
 * ファイル・フォルダ操作関連
 */
public class FileFileUtil {
	
	/**
	 * ファイル配列のソート
	 */
	public static File[] sortFile(File[] file0)
	{
		// Null and empty input both return null rather than an empty array, so callers must check
		// for null.
		if(file0 == null || file0.length == 0){
			ErrorLog.println("FileFileUtil::sortFile file0 is null");
			return null;
		}
		// A single element needs no ordering, but it is still copied, so the returned array is
		// always new and separate from the caller's.
		if(file0.length == 1){
			File[] file1 = new File[1];
			file1[0] = file0[0];
			return file1;
		}
		int size = file0.length;
		// Each File is paired with its name in a SortString, so Arrays.sort orders the pairs by
		// SortString's own ordering; the Files are then read back from the sorted pairs into a new
		// array, leaving the input untouched.
		SortString[] ss0 = new SortString[size];
		for(int i=0; i<size; i++){
			ss0[i] = new SortString( file0[i].getName(), file0[i] );
		}
		Arrays.sort(ss0);
		File[] file1 = new File[size];
		for(int i=0; i<size; i++){
			file1[i] = (File)ss0[i].object;
		}
		return file1;
	}
	

	/**
	 * 特定の拡張子のファイルをリストアップ
	 * チェックは、フォルダ下のファイルのみ
	 * 
	 * @param folder　選択フォルダ
	 * @param extension 拡張子
	 * @param report nullの場合、報告無し。
	 * @return　拡張子を含む File をリストアップ
	 */
	public static File[] listupFileWithExtension(File folder,
				String extension, Reportable report)
	{
		// Every failure returns null; a non-folder, an empty folder and a folder with no match are
		// reported only when report is non-null.
		if(folder == null){
			ErrorLog.println("FileFileUtil::listupFileWithExtension null folder");
			return null;
		}
		
		if(!folder.isDirectory()){
			if(report != null){
				report.report(Reportable.WARNING,
						folder.getAbsolutePath()+"はフォルダではありません");
			}
			return null;
		}
		
		// listFiles also returns null for a folder that cannot be read, which is handled like an
		// empty one. Only direct children are checked and subfolders are not entered.
		File[] allFile = folder.listFiles();
		if(allFile == null || allFile.length == 0){
			if(report != null){
				report.report(Reportable.WARNING,
						folder.getAbsolutePath()+"にはファイルがありません");
			}
			return null;
		}
		
		ArrayList al0 = new ArrayList(allFile.length);
		for(int i=0; i<allFile.length; i++){
			if( StringUtil.isSameExtension( allFile[i].getName(), extension) )
			{
				al0.add( allFile[i] );
			}
		}
		if(al0.isEmpty()){
			if(report != null){
				report.report(Reportable.WARNING,
						folder.getAbsolutePath()+"には拡張子「" + extension+"」のファイルがありません");
			}
			return null;
		}
		Object[] obj = al0.toArray();
		File[] out = new File[obj.length];
		System.arraycopy(obj, 0, out, 0, obj.length);
		return out;
	}
	
	/**
	 * 再帰的に2通りの拡張子のファイルのみファイルリストアップ
	 * @param folder　フォルダの配列
	 * @param extension0 拡張子1
	 * @param extension1 拡張子2
	 * @return　File のリスト
	 */
	public static File[] listupFileWithExtension0(
		File[] folder, String extension0, String extension1)
	{
		// All folders are scanned for extension0 first and then again for extension1, so every
		// extension0 match comes before any extension1 match. A file accepted in both passes is
		// added twice.
		if(folder == null || folder.length == 0){
			return null;
		}
		ArrayList al0 = new ArrayList( );
		for(int i=0; i<folder.length; i++){
			listupFileWithExtension1( folder[i], extension0, al0);
		}
		for(int i=0; i<folder.length; i++){
			listupFileWithExtension1( folder[i], extension1, al0);
		}
		if(al0.isEmpty()){
			return null;
		}
		Object[] obj = al0.toArray();
		File[] out = new File[obj.length];
		System.arraycopy(obj, 0, out, 0, obj.length);
		return out;
	}
	
	/**
	 * 再帰的に同一拡張子のファイルのみリストアップ
	 */
	public static File[] listupFileWithExtension0(
		File[] folder, String extension)
	{
		if(folder == null || folder.length == 0){
			return null;
		}
		ArrayList al0 = new ArrayList( );
		for(int i=0; i<folder.length; i++){
			listupFileWithExtension1( folder[i], extension, al0);
		}
		if(al0.isEmpty()){
			return null;
		}
		Object[] obj = al0.toArray();
		File[] out = new File[obj.length];
		System.arraycopy(obj, 0, out, 0, obj.length);
		return out;
	}
	
	/**
	 * Depth-first walk that appends matches to al0 in listFiles order. An argument that is itself
	 * a regular file is tested directly, so the arrays given to the public methods may mix files
	 * and folders. Paths that are neither a file nor a folder, such as missing ones, add nothing.
	 */
	private static void listupFileWithExtension1(
		File file, String extension, ArrayList<File> al0)
	{
		if(file.isFile()){
			if( StringUtil.isSameExtension( file.getName(), extension) ){
				al0.add( file );
			}
		}else if(file.isDirectory() ){
			File[] allFile = file.listFiles();
			if(allFile == null){//読み込めないフォルダ
				return;
			}
			for(int i=0; i<allFile.length; i++){
				listupFileWithExtension1(allFile[i], extension, al0);
			}
		}else{//無視
			return;
		}
	}
	
	/**
	 * Excel が インストールされている場合、
	 * CSV ファイルを Excel で開く
	 * @param fileCsv
	 */
	public static boolean openCsvByExel(File fileCsv)
	{
		//1.指定の csv ファイルがあるか
		if(fileCsv == null){
			ErrorLog.println("FileFileUtil::openCsvByExel fileCsv is null");
			return false;
		}		
		if(!fileCsv.exists()){
			ErrorLog.println("FileFileUtil::openCsvByExel fileCsv is not exist "
					+ fileCsv.getAbsolutePath());
			return false;
		}
		if(!fileCsv.isFile()){
			ErrorLog.println("FileFileUtil::openCsvByExel fileCsv is not file "
					+ fileCsv.getAbsolutePath());
			return false;
		}
		
		//2.EXCEL があるか
		String strExcel1 = null;
		// Candidate install paths are tried in this order and the first that exists is used; if
		// none exists the method returns false.
		String[] strExcel_list = {
				"C:\\Program Files (x86)\\Microsoft Office\\root\\Office16\\EXCEL.EXE",
				"C:\\Program Files\\Microsoft Office\\root\\Office16\\EXCEL.EXE",
				"C:\\Program Files (x86)\\Microsoft Office\\Office15\\EXCEL.EXE",
				"C:\\Program Files\\Microsoft Office\\Office15\\EXCEL.EXE",
				"C:\\Program Files (x86)\\Microsoft Office\\Office14\\EXCEL.EXE",
				"C:\\Program Files\\Microsoft Office\\Office14\\EXCEL.EXE"
		};
		for(int i=0; i<strExcel_list.length; i++){
			if( new File(strExcel_list[i]).exists()){
				strExcel1 = strExcel_list[i];
				break;
			}
		}
		if(strExcel1 == null){
			ErrorLog.println("FileFileUtil::openCsvByExel cannot find EXCEL");
			return false;
		}
		
		//3.コマンド作成 (Excelのパスとフルパスファイル)
		String[] cmdArray = { strExcel1, fileCsv.getAbsolutePath() };
		
		//4.実行
		Runtime rt = Runtime.getRuntime();
		// exec starts the program with the CSV path as its one argument and does not wait, so true
		// only means the process was launched.
		try {
			//Excelアプリを起動
			rt.exec(cmdArray);	
			return true;
		} catch (IOException ex) {
			ErrorLog.println("FileFileUtil::openCsvByExel fail runtime.exec "
					+ fileCsv.getAbsolutePath());
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * ファイル存在のチェック
	 * @param report 報告先
	 */
	public static boolean isExistFile(File file0, Reportable report)
	{
		// A null or missing path returns false, with a warning when report is non-null.
		if(file0 == null) {
			if(report != null){
				report.report(Reportable.WARNING, "ファイルが指定っされていません");
			}
			return false;
		}
		if(!file0.exists()){
			if(report != null){
				report.report(Reportable.WARNING, file0.getAbsolutePath()+" 存在しません");
			}
			return false;
		}
		if(!file0.isFile()){
			if(file0.isDirectory() ){
				if(report != null){
					report.report(Reportable.WARNING,
							file0.getAbsolutePath()+" ファイルではなく、フォルダです");
					return false;
				}
			}else{
				if(report != null){
					report.report(Reportable.WARNING,
							file0.getAbsolutePath()+" ファイルはありません");
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * ArrayList<File> を File[] に変換
	 */
	public static File[] systemArraycopy(ArrayList filelist)
	{
		// An empty list returns null, like the list-up methods, instead of a zero-length array.
		if( filelist.isEmpty() ){
			return null;
		}
		Object[] obj = filelist.toArray();
		File[] output = new File[obj.length];
		System.arraycopy(obj, 0, output, 0, obj.length);
		return output;
	}
	
	/**
	 * 相対パスの取得
	 * @param fileBase : 基準パス (ファイルかフォルダいずれか)
	 * @param fileRef : 対象パス (ファイルかフォルダいずれか)
	 * @return String 相対パスの文字列
	 */
	public static String getRelativePath(File fileBase,
			File fileRef, Reportable report)
	{
		Chk.wrt("FileFileUtil::getRelativePath fileBase = "+fileBase.getAbsolutePath());
		Chk.wrt("FileFileUtil::getRelativePath FileRefe = "+fileRef.getAbsolutePath());
		
		String baseDir;
		// The base is reduced to a directory. An existing file gives its parent and an existing
		// folder gives itself. A path that does not exist counts as a file when
		// StringUtil.hasExtension accepts its name, and otherwise as a folder.
		if(fileBase.exists()){
			if(fileBase.isFile()){//file の場合は、親folderを取得
				baseDir = fileBase.getParentFile().getAbsolutePath();
			}else if(fileBase.isDirectory()){
				baseDir = fileBase.getAbsolutePath();
			}else{
				ErrorLog.println("FileFileUtil::getRelativePath not file, not folder");
				return null;
			}
		}else{
			//存在しないファイル or フォルダの場合の処理
			if(StringUtil.hasExtension(fileBase.getName())){
				//拡張子を有する場合は、ファイルと判断
				baseDir = fileBase.getParentFile().getAbsolutePath();
			}else{
				baseDir = fileBase.getAbsolutePath();
			}
		}
		
		Path basePath = Paths.get(baseDir);
		Path comparePath = Paths.get(fileRef.getAbsolutePath());
		
		// comparePath is absolute, so resolve returns it unchanged. Example: an existing file
		// /a/b/x.txt as base gives baseDir /a/b, and reference /a/c/y.csv relativizes to
		// ../c/y.csv.
		Path comparePath2 = basePath.resolve(comparePath);
		comparePath2.normalize();
		
		Path relativePath = basePath.relativize(comparePath2);
		String ret = relativePath.toString();
		Chk.wrt("FileFileUtil::getRelativePath string = "+ret);
		return ret;
	}
	
	
	
}
