/*
 * Gathers and handles shapefiles on disk. It lists .shp files in a folder, either the top level
 * only or through all subfolders. It merges the rectangles SHPReader reads from each file into one
 * bounding box, and copies a .shp together with its same-named .dbf, .shx and optional .prj into
 * another folder using either of two copy helpers. It also finds, within one shape record, the
 * positive-area rings that lie inside a negative-area polygon, and picks a file from a list by
 * exact name. Every method is static and none of them keeps state between calls.
 */
package ixdefen.file.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//******************************************************************
//  SHPUtil
//******************************************************************
public class SHPUtil 
{
/******************************************************************/
/*  listupShpFiles                                                */
/*******************************************************************
	記録	Reportable rep
	起動時	指定されたファイルの存在を確認する
	結果	フォルダの存在と拡張子を調べて、.shpファイルをリストアップする
			無い時はnull
	戻り値	ファイルオブジェクトの配列、ただし無い場合はnullである
*/
public final static File[] listupShpFiles(File folder,Reportable rep)
{
	// ファイルの存在確認
	if(folder.exists() == false){
		// Each warning here is sent only when rep is non-null; a missing folder ends the search
		// with null before any listing is tried.
		if(rep != null){
			rep.report(Reportable.WARNING,"\u30d5\u30a9\u30eb\u30c0\u300c"+folder.getAbsolutePath()+"]\u304c\u3042\u308a\u307e\u305b\u3093");
		}
		return(null);
	}
	// フォルダ内のファイルをリストアップ
	File[] list = folder.listFiles();
	// File.listFiles gives null when the path is not a directory or cannot be read, so passing a
	// plain file as folder ends here.
	if(list == null){
		if(rep != null){
			rep.report(Reportable.WARNING,"\u30d5\u30a9\u30eb\u30c0\u300c"+folder.getAbsolutePath()+"]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
		}
		return(null);
	}
	// エントリをリストに蓄積
	ArrayList list2 = new ArrayList(list.length);
	// Only the top level is scanned and subfolders are never entered, unlike
	// listupShpFileRecursive0.
	for(int i=0;i<list.length;i++){
		// ".shp"拡張子の確認
		if(StringUtil.isSameExtension(list[i].getName(),"shp") == true){
			list2.add(list[i]);
		}
	}
	// 無いとき
	if(list2.isEmpty() == true){
		if(rep != null){
			rep.report(Reportable.WARNING,"\u30d5\u30a9\u30eb\u30c0\u300c"+folder.getAbsolutePath()+"]\u306b.shp\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
		}
		return(null);
	}
	// 配列データに渡す
	Object[] objs = list2.toArray();
	// The raw list yields an Object[], which cannot be cast to File[], so its entries are copied
	// one by one into a typed array of the same length.
	File[] rtns = new File[objs.length];
	System.arraycopy(objs,0,rtns,0,objs.length);
	return(rtns);			
}
/******************************************************************/
/*  listupShpFileRecursive0										  */
/*******************************************************************
	再帰的に拡張子.shpファイルをリストアップする、無い時はnull
*/
public final static File[] listupShpFileRecursive0(File folder0,Reportable rep)
{
	// rep is used without a null check throughout this method, so callers must pass a reporter.
	if(folder0.exists() == false){
		rep.report(Reportable.WARNING,"\u30d5\u30a9\u30eb\u30c0\u300c"+folder0.getAbsolutePath()+"]\u304c\u3042\u308a\u307e\u305b\u3093");
		return(null);
	}
	File[] flist0 = folder0.listFiles();
	if(flist0 == null){
		rep.report(Reportable.WARNING,"\u30d5\u30a9\u30eb\u30c0\u300c"+folder0.getAbsolutePath()+"]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
		return(null);
	}
	ArrayList list = new ArrayList();
	for(int i=0;i<flist0.length;i++){
		// Subfolders are walked depth-first by listupShpFileRecursive1, which appends into this
		// same list, so each subfolder's files appear where that folder came up in the listing.
		if(flist0[i].isDirectory() == true){
			listupShpFileRecursive1(flist0[i],list);
		}
		else if(StringUtil.isSameExtension(flist0[i].getName(),".shp") == true){
			list.add(flist0[i]);
		}
	}
	// 無いとき
	if(list.isEmpty() == true){
		// Null is returned only when neither this folder nor any of its subfolders held a match.
		rep.report(Reportable.WARNING,"\u30d5\u30a9\u30eb\u30c0\u300c"+folder0.getAbsolutePath()+"]\u3068\u5b50\u30d5\u30a9\u30eb\u30c0\u306b.shp\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
		return(null);
	}
	// 配列に格納
	Object[] objs = list.toArray();
	File[] flist = new File[objs.length];
	System.arraycopy(objs,0,flist,0,objs.length);
	return(flist);
}
//	再帰呼び出し
private final static void listupShpFileRecursive1(File foldern,ArrayList list)
{
	// An unreadable or non-directory entry gives null and is skipped silently, with no warning;
	// recursion goes as deep as the folder tree does.
	File[] flist = foldern.listFiles();
	if(flist == null){
		return;
	}
	for(int i=0;i<flist.length;i++){
		if(flist[i].isDirectory() == true){
			listupShpFileRecursive1(flist[i],list);
		}
		else if(StringUtil.isSameExtension(flist[i].getName(),".shp") == true){
			list.add(flist[i]);
		}
	}
}
/******************************************************************/
/*  getInsidePolyline                      */
/*******************************************************************
	面要素から包含される境界線要素配列(必ず面)を抽出する
	・自身の有効面積が負(内側)、包含される要素は面積が正であること
*/
public static SHPPolyline[] getInsidePolyline(SHPPolyline outLine)
{
	// Null comes back when the line is not a polygon, when its area is zero or positive, when its
	// record holds no other alive element, or when no element passes the test.
	if(outLine.isPolygon() == false){
		return(null);
	}
	if(outLine.getArea2D() >= 0.0){
		return(null);
	}
	// Candidates come only from the alive elements of outLine's own record; a single element can
	// only be outLine itself.
	SHPElem[] elems = outLine.getShpRecord().getShpElemsAlive();
	if(elems == null || elems.length <= 1){
		return(null);
	}
	ArrayList list = null;
	for(int i=0;i<elems.length;i++){
		// Identity comparison is what excludes outLine from its own candidates.
		if(elems[i] == outLine){
			continue;
		}
		SHPPolyline target = (SHPPolyline)elems[i];
		// Elements whose area is zero or negative are skipped, so only positively oriented rings
		// are tested against outLine with Geom2d.isInsideAngle.
		if(target.getArea2D() <= 0.0){
			continue;
		}
		// 自身の右に存在するか調べる
		if(Geom2d.isInsideAngle(target.getCount(),target.getX(),target.getY(),
							outLine.getCount(),outLine.getX(),outLine.getY(),false,true) == true){
			// The list is created on the first hit only, so a null list after the loop means no
			// element qualified.
			if(list == null){
				list = new ArrayList(1);
			}
			// 含まれている
			list.add(target);
		}
	}
	if(list == null){
		return(null);
	}
	else{
		Object[] objs = list.toArray();
		SHPPolyline[] rtns = new SHPPolyline[objs.length];
		System.arraycopy(objs,0,rtns,0,objs.length);
		return(rtns);
	}
}
/******************************************************************/
/*  getBoundingBox						                          */
/*******************************************************************
	folderに含まれる.shpファイルから境界外接矩形を求める、無い時はnull
*/
public static Rect2d getBoundingBox(File folder,Reportable rep)
{
	// A non-directory is logged through ErrorLog here, while a folder holding no .shp files is
	// reported through rep by listupShpFiles.
	if(folder.isDirectory() == false){
		ErrorLog.println("SHPUtil::getBoundingBox not folder "+folder.getAbsolutePath());
		return(null);
	}
	// フォルダ内の.shpファイルをリストアップ
	File[] flist = SHPUtil.listupShpFiles(folder,rep);
	if(flist == null){
		return(null);
	}
	// 境界外接矩形の取得
	Rect2d rect2d = new Rect2d();
	for(int i=0;i<flist.length;i++){
		// Each file adds only the rectangle SHPReader.readShpRect returns; a file giving null is
		// logged and left out, and the other files still count.
		Rect2d rect2dFile = SHPReader.readShpRect(flist[i]);
		if(rect2dFile != null){
			rect2d.expand(rect2dFile);
		}
		else{
			Chk.wrt("SHPUtil::getBoundingBox null rect2dFile for "+flist[i].getAbsolutePath());
		}
	}
	// Null is returned when the combined rectangle fails isValid.
	if(rect2d.isValid() == false){
		Chk.wrt("SHPUtil::getBoundingBox not valid for "+folder.getAbsolutePath());
		return(null);
	}
	return(rect2d);
}
/******************************************************************/
/*  copyFileStream                                                */
/*******************************************************************
	指定の.shpファイルと同一階層で、同一名で存在するファイル(.dbf,.shx,.prj)を、
	指定フォルダにコピーする
	・.prjファイルは無くても、ERRORとしない
*/
public static boolean copyFileStream(File source,File tarFolder)
{
	// The target folder and the source must both exist before any sibling path is built.
	if(tarFolder.exists() == false){
		ErrorLog.println("SHPUtil::copyFileStream output folder not exist");
		return(false);
	}
	if(source.exists() == false){
		ErrorLog.println("SHPUtil::copyFileStream not exist "+source.getAbsolutePath());
		return(false);
	}
	// ファイルのパスを算出
	String fileBodyName = StringUtil.getBodyName(source.getName());
	// The sibling paths take the body name StringUtil.getBodyName gives for the source's file name
	// and sit in the source's own folder.
	File dbfFile = new File(source.getParent(),fileBodyName+".dbf");
	File fileShx = new File(source.getParent(),fileBodyName+".shx");
	File filePrj = new File(source.getParent(),fileBodyName+".prj");
	// 存在確認
	if(dbfFile.exists() == false){
		// A missing .dbf or .shx stops the call before anything is copied.
		ErrorLog.println("SHPUtil::copyFileStream not exist "+dbfFile.getAbsolutePath());
		return(false);
	}
	if(fileShx.exists() == false){
		ErrorLog.println("SHPUtil::copyFileStream not exist "+fileShx.getAbsolutePath());
		return(false);
	}
	//ファイルコピー
	File output0 = new File(tarFolder,fileBodyName+".shp");
	File output1 = new File(tarFolder,fileBodyName+".dbf");
	File output2 = new File(tarFolder,fileBodyName+".shx");
	File output3 = new File(tarFolder,fileBodyName+".prj");
	// Copies run in the order .shp, .dbf, .shx, .prj and stop at the first failure, and any files
	// already copied stay in the target folder.
	if(Util.copyFileStream(source.getAbsolutePath(),output0.getAbsolutePath())	== false){
		ErrorLog.println("SHPUtil::copyFileStream connot copy file "+output0.getAbsolutePath());
		return(false);
	}
	if(Util.copyFileStream(dbfFile.getAbsolutePath(),output1.getAbsolutePath()) == false){
		ErrorLog.println("SHPUtil::copyFileStream connot copy file "+output1.getAbsolutePath());
		return(false);
	}
	if(Util.copyFileStream(fileShx.getAbsolutePath(),output2.getAbsolutePath()) == false){
		ErrorLog.println("SHPUtil::copyFileStream connot copy file "+output2.getAbsolutePath());
		return(false);
	}
	// The .prj is copied only when it exists, so its absence still gives true.
	if(filePrj.exists() == true){
		if(Util.copyFileStream(filePrj.getAbsolutePath(),output3.getAbsolutePath()) == false){
			ErrorLog.println("SHPUtil::copyFileStream connot copy file "+output3.getAbsolutePath());
			return(false);
		}
	}
	return(true);
}
/******************************************************************/
/*  copyFileCmd                                                   */
/*******************************************************************
	指定の.shpファイルと同一階層で、同一名で存在するファイル(.dbf,.shx,.prj)を、
	指定フォルダにコピーする
	・.prjファイルは無くても、ERRORとしない
*/
public static boolean copyFileCmd(File source,File tarFolder)
{
	// The checks and sibling lookup are the same as in copyFileStream; only the copy helper
	// differs.
	if(tarFolder.exists() == false){
		ErrorLog.println("SHPUtil::copyFileCmd output folder not exist");
		return(false);
	}
	if(source.exists() == false){
		ErrorLog.println("SHPUtil::copyFileCmd not exist "+source.getAbsolutePath());
		return(false);
	}
	// ファイルのパスを算出
	String fileBodyName = StringUtil.getBodyName(source.getName());
	File dbfFile = new File(source.getParent(),fileBodyName+".dbf");
	File fileShx = new File(source.getParent(),fileBodyName+".shx");
	File filePrj = new File(source.getParent(),fileBodyName+".prj");
	// 存在確認
	if(dbfFile.exists() == false){
		ErrorLog.println("SHPUtil::copyFileCmd not exist "+dbfFile.getAbsolutePath());
		return(false);
	}
	if(fileShx.exists() == false){
		ErrorLog.println("SHPUtil::copyFileCmd not exist "+fileShx.getAbsolutePath());
		return(false);
	}
	//ファイルコピー
	File output0 = new File(tarFolder,fileBodyName+".shp");
	File output1 = new File(tarFolder,fileBodyName+".dbf");
	File output2 = new File(tarFolder,fileBodyName+".shx");
	File output3 = new File(tarFolder,fileBodyName+".prj");
	// Util.copyFileCmd takes File objects, and 0 counts as success; any other value aborts the
	// call and leaves earlier copies in place.
	if(Util.copyFileCmd(source,output0) != 0	){
		ErrorLog.println("SHPUtil::copyFileCmd connot copy file "+output0.getAbsolutePath());
		return(false);
	}
	if(Util.copyFileCmd(dbfFile,output1) != 0){
		ErrorLog.println("SHPUtil::copyFileCmd connot copy file "+output1.getAbsolutePath());
		return(false);
	}
	if(Util.copyFileCmd(fileShx,output2) != 0){
		ErrorLog.println("SHPUtil::copyFileCmd connot copy file "+output2.getAbsolutePath());
		return(false);
	}
	if(filePrj.exists() == true){
		if(Util.copyFileCmd(filePrj,output3) != 0){
			ErrorLog.println("SHPUtil::copyFileCmd connot copy file "+output3.getAbsolutePath());
			return(false);
		}
	}
	return(true);
}
/******************************************************************/
/*  selectSameNameShpFile                                         */
/*******************************************************************
	flistから、自身と同じファイル名であるファイルを選択する
*/
public final static File selectSameNameShpFile(File source,File[] flist)
{
	// A null or empty list gives null without any log entry.
	if(flist == null || flist.length == 0){
		return(null);
	}
	String name = source.getName();
	for(int i=0;i<flist.length;i++){
		// Only file names are compared, not their folders, using case-sensitive String.compareTo,
		// and the first match in flist wins.
		if(name.compareTo(flist[i].getName()) == 0){
			return(flist[i]);
		}
	}
	// Reaching this point means no name matched, and the miss is logged through Chk.wrt before
	// null is returned.
	Chk.wrt("SHPUtil::selectSameNameShpFile not match ["+name+"]");
	return(null);
}
// ****************************************************************
}
