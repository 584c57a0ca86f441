/*
 * Converts every .ktx file in a chosen input folder into a CSV file with the same base name in a
 * chosen output folder. processDialog shows the dialog and checks both folders. process00 then
 * calls process01, which calls process02 to loop over the files, process03 to write one CSV per
 * file, and process04 to decode each fixed-width line. The dialog field is shared state that
 * process02 reads again, so processDialog must run first. Progress and cancel use the inherited
 * measure fields, and after the loop process01 sets the scene's reference coordinate and shows the
 * check tables.
 */
package ixdefen.main.ktx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//-------------------------------------------------------
//　軌道データ(.ktx)をCSVに変換
//-------------------------------------------------------
public class KTXConvertToCsvAction extends WelraTroAction
{
private static final String MENU_NAME="軌道データ(.ktx)をCSVに変換";

//-------------------------------------------------------
//コンストラクタ
//-------------------------------------------------------
public KTXConvertToCsvAction(AppMediator mediator)
{
	// The menu label is MENU_NAME followed by an ellipsis.
	super(MENU_NAME+"...",mediator);

	//16進文字列と整数の相互変換の確認出力
	int int0=-1;
	Chk.wrt("KTXConvertToCsvAction::KTXConvertToCsvAction int0="+int0);

	// Round-trip check of the hex decoding that process04 uses for heights: -1 gives "ffffffff",
	// Long.decode gives 4294967295, and intValue turns that back into -1.
	String string0=Integer.toHexString(int0);
	Chk.wrt("KTXConvertToCsvAction::KTXConvertToCsvAction string0=["+string0+"]");

	Long long1=Long.decode("0x"+string0);
	int int1=long1.intValue();
	Chk.wrt("KTXConvertToCsvAction::KTXConvertToCsvAction int1="+int1);
}

//-------------------------------------------------------
//ダイアログ表示
//-------------------------------------------------------
@Override
public boolean processDialog()
{
	LandFrame landFrame=appMediator.getLandFrame();

	// The dialog is built and centred only once; later calls just re-initialize it, so it keeps
	// its position between uses.
	if(ktxConvertToCsvDialog==null){
		ktxConvertToCsvDialog=new KTXConvertToCsvDialog(MENU_NAME,appMediator);
		ktxConvertToCsvDialog.initialize();
		ktxConvertToCsvDialog.pack();
		ktxConvertToCsvDialog.setLocationToCenter(landFrame);
	}else{
		ktxConvertToCsvDialog.initialize();
	}

	ktxConvertToCsvDialog.show();
	if(ktxConvertToCsvDialog.isOK()==false) return false;

	//入力ファイル
	String openKtx=ktxConvertToCsvDialog.getOpenKtx();
	// The input path must name an existing folder that has at least one entry; the .ktx files are
	// picked out later.
	if(openKtx==null||openKtx.length()==0){
		appMediator.showWarningDialog("対象フォルダが指定されていません");
		return false;
	}

	File file=new File(openKtx);
	if(file.exists()==false){
		appMediator.showWarningDialog("対象フォルダ["+openKtx+"]がありません");
		return false;
	}

	if(file.isDirectory()==false){
		appMediator.showWarningDialog("対象フォルダ["+openKtx+"]はフォルダではありません");
		return false;
	}

	// listFiles returns null on an I/O error, so null and empty are rejected together.
	File[] files=file.listFiles();
	if(files==null||files.length==0){
		appMediator.showWarningDialog("対象フォルダ["+openKtx+"]にファイルがありません");
		return false;
	}

	//出力フォルダ
	String saveCsv=ktxConvertToCsvDialog.getSaveCsv();
	if(saveCsv==null||saveCsv.length()==0){
		appMediator.showWarningDialog("出力フォルダが指定されていません");
		return false;
	}

	File fileDir=new File(saveCsv);
	if(fileDir.exists()==false){
		appMediator.showWarningDialog("出力フォルダ["+saveCsv+"]がありません");
		return false;
	}

	if(fileDir.isDirectory()==false){
		appMediator.showWarningDialog("出力フォルダ["+saveCsv+"]はフォルダではありません");
		return false;
	}

	// True only when both folders exist and the input folder lists at least one entry.
	return true;
}

//-------------------------------------------------------
//　実行
//-------------------------------------------------------
@Override
public boolean process00(CheckInfo checkBefore,CheckInfo confirmBefore,Rect3d trackTotalBox,
	GeoStateEdit edit)
{
	//処理
	process01(checkBefore,confirmBefore,trackTotalBox,edit);

	// Returns true even when the run was canceled or no file was converted.
	return true;
}

//-------------------------------------------------------
//　実行
//-------------------------------------------------------
private void process01(CheckInfo checkBefore,CheckInfo confirmBefore,Rect3d trackTotalBox,
	GeoStateEdit edit)
{
	// Checks measureCanceled after conversion; a canceled run still reaches the scene setup at the
	// end of this method.
	process02(checkBefore,confirmBefore,trackTotalBox);

	if(measureCanceled){
		landReport.report(Reportable.REPORT,"処理が途中でキャンセルされました");
	}else{
		//データ座標系立上げ
		if(appMediator.getTotalDataBox()==null){
			// Only when no data box exists yet does trackTotalBox, as passed in by the caller,
			// seed the scene and its reference point.
			TrunkScene trunkScene=appMediator.getTrunkScene();
			if(trunkScene!=null){
				trunkScene.addMapRectangle(trackTotalBox,false);
				Point3d pointCenter=trunkScene.getCenter();
				if(pointCenter!=null) appMediator.updateRefCoord(pointCenter,0,0);
			}
		}

		//不正値表表示
		appMediator.setCheckInfoChecked(checkBefore,MENU_NAME);

		//不正値表表示
		appMediator.setCheckInfoConfirm(confirmBefore);
		// The checked list takes priority; the confirm list pops up only when nothing was checked.
		if(checkBefore.size()>0){
			appMediator.popCoordListPanelChecked();
		}else if(confirmBefore.size()>0){
			appMediator.popCoordListPanelConfirm();
		}
	}

	//データ座標系立上げ
	TrunkScene trunkScene=appMediator.getTrunkScene();
	if(trunkScene!=null){
		Point3d pointCenter=trunkScene.getCenter();
		if(pointCenter==null){
			Rect3d dataTotalBox=appMediator.getTotalDataBox();
			if(dataTotalBox!=null){
				trunkScene.addMapRectangle(dataTotalBox,false);
				pointCenter=trunkScene.getCenter();
			}
		}

		if(pointCenter!=null) appMediator.updateRefCoord(pointCenter,0,0);
	}
}

//-------------------------------------------------------
//　実行
//-------------------------------------------------------
private void process02(CheckInfo checkBefore,CheckInfo confirmBefore,Rect3d trackTotalBox)
{
	//対象ファイル
	String openKtx=ktxConvertToCsvDialog.getOpenKtx();

	// The path is re-read from the dialog, so an unlistable folder here is only logged, not shown
	// to the user.
	File fileTarget=new File(openKtx);

	File[] files=fileTarget.listFiles();
	if(files==null||files.length==0){
		ErrorLog.println("KTXConvertToCsvAction::process02 null fileTarget");
		return;
	}

	//出力フォルダ
	String saveCsv=ktxConvertToCsvDialog.getSaveCsv();
	File fileDir=new File(saveCsv);

	//測定件数設定
	//ファイル数をカウントする
	int ktxCount=0;
	// The first pass counts regular .ktx files so progress has a total; the getFileExtension
	// result is discarded.
	for(int pos=0;pos<files.length;pos++){
		if(files[pos].isFile()){
			StringUtil.getFileExtension(files[pos].getName());
			if(StringUtil.isSameExtension(files[pos].getName(),"ktx")) ktxCount++;
		}
	}

	if(ktxCount==0){
		landReport.report(Reportable.WARNING,
			"フォルダ「"+fileTarget.getAbsolutePath()+"に.ktxファイルがありません");

	}else{
		measureCountAll=ktxCount;
		measureCountCurrent=0;
		for(int pos=0;pos<files.length;pos++){
			if(files[pos].isFile()){
				StringUtil.getFileExtension(files[pos].getName());
				if(StringUtil.isSameExtension(files[pos].getName(),"ktx")){
					// The progress text is zero-based, e.g. "0 / 3 a.ktx" while the first of three
					// files runs.
					measureString0=measureCountCurrent+" / "+ktxCount+" "+files[pos].getName();

					//処理
					process03(files[pos],fileDir,checkBefore,confirmBefore);

					measureCountCurrent++;
					// Cancel is checked after each regular file, so a file being converted always
					// finishes before the loop stops.
					System.gc();
				}

				//キャンセルされていたら抜ける
				if(measureCanceled) break;
			}
		}
	}
}

//-------------------------------------------------------
//　実行
//-------------------------------------------------------
private void process03(File fileOpenKtx,File fileDir,CheckInfo checkBefore,CheckInfo confirmBefore)
{
	Chk.wrt("KTXConvertToCsvAction::process03 fileOpenKtx=["+fileOpenKtx.getName()+"]");

	//ktx
	String[] stringKtx=TXTFileUtil.readTxtToStrings(fileOpenKtx,landReport);
	// Unreadable or empty files produce no CSV and no report.
	if(stringKtx==null||stringKtx.length==0) return;

	Chk.wrt("KTXConvertToCsvAction::process03 stringKtx.length="+stringKtx.length);

	//保存ファイル名
	String nameBody=StringUtil.getBodyName(fileOpenKtx.getName());
	// For example, "route01.ktx" becomes "route01.csv" in the output folder; FileOutputStream
	// truncates any existing file of that name.
	File fileSaveCsv=new File(fileDir,nameBody+".csv");

	try{
		FileOutputStream fout=new FileOutputStream(fileSaveCsv);
		PrintStream ps=new PrintStream(fout);

		//ヘッダ
		ps.println("年,月,日,時,分,秒,進行方向,歩行速度,緯度,経度,高さ");

		//データ
		for(int pos=0;pos<stringKtx.length;pos++){
			// Line numbers start at 1 for warnings; the result of process04 is ignored, so a
			// rejected line is simply left out of the CSV.
			process04(stringKtx[pos],pos+1,fileOpenKtx,ps);
		}

		ps.close();

		// The reported count is every line read, including lines rejected by process04.
		landReport.report(Reportable.REPORT,"保存 "+fileSaveCsv.getAbsolutePath()+
			" データ数="+stringKtx.length);

		landReport.report(Reportable.SEPARATOR,"");
		appMediator.showReportLastRow();

	}catch(IOException e){
		landReport.report(Reportable.WARNING,"保存できません "+fileSaveCsv.getAbsolutePath()+" "+e.getMessage());
		appMediator.showReportLastRow();
	}
}

//-------------------------------------------------------
//　実行
//-------------------------------------------------------
private boolean process04(String stringKtx,int line,File fileOpenKtx,PrintStream ps)
{
	//文字数チェック
	if(stringKtx.length()<40){
		// The fields take 2×8 + 8×3 = 40 characters; shorter lines are rejected and any characters
		// past 40 are ignored.
		landReport.report(Reportable.WARNING,
			fileOpenKtx.getName()+"の"+line+"行の文字数が"+stringKtx.length()+"です");
		return false;
	}

	//年	2
	//月	2
	//日	2
	//時	2
	//分	2
	//秒	2
	//進行方向	2
	//移動速度	2
	//緯度	8
	//経度	8
	//高度	8

	int[] sizes=new int[]{2,2,2,2,2,2,2,2,8,8,8};

	//データ分割代入
	String[] strSplit=new String[sizes.length];
	// Offsets run 0, 2, … 14 for the two-character fields, then 16–23 for latitude, 24–31 for
	// longitude and 32–39 for height.
	int posBegin=0;
	for(int pos=0;pos<sizes.length;pos++){
		strSplit[pos]=stringKtx.substring(posBegin,posBegin+sizes[pos]);
		posBegin+=sizes[pos];
	}

	// posColumn walks strSplit in header order; the year is printed as "20" plus its two
	// characters, e.g. "24" gives "2024".
	int posColumn=0;

	//測位年
	ps.print("20"+strSplit[posColumn]);
	posColumn++;

	//測位月
	ps.print(","+StringUtil.parseInt(strSplit[posColumn]));
	posColumn++;

	//測位日
	ps.print(","+StringUtil.parseInt(strSplit[posColumn]));
	posColumn++;

	//測位時
	ps.print(","+StringUtil.parseInt(strSplit[posColumn]));
	posColumn++;

	//測位分
	ps.print(","+StringUtil.parseInt(strSplit[posColumn]));
	posColumn++;

	//測位秒
	ps.print(","+StringUtil.parseInt(strSplit[posColumn]));
	posColumn++;

	//進行方向
	String strDirection="";
	// The values 0 to 15 name the sixteen compass points clockwise from north; any other value
	// leaves the column empty.
	int direction=StringUtil.parseInt(strSplit[posColumn]);
	switch(direction){
		case 0: strDirection="真北"; break;
		case 1: strDirection="北北東"; break;
		case 2: strDirection="北東"; break;
		case 3: strDirection="東北東"; break;
		case 4: strDirection="真東"; break;
		case 5: strDirection="東南東"; break;
		case 6: strDirection="南東"; break;
		case 7: strDirection="南南東"; break;
		case 8: strDirection="真南"; break;
		case 9: strDirection="南南西"; break;
		case 10: strDirection="南西"; break;
		case 11: strDirection="西南西"; break;
		case 12: strDirection="真西"; break;
		case 13: strDirection="西北西"; break;
		case 14: strDirection="北西"; break;
		case 15: strDirection="北北西"; break;
		default: strDirection=""; break;
	}
	ps.print(","+strDirection);
	// Speed is two hex digits, so 0 to 255, e.g. "1A" gives 26.
	posColumn++;

	//移動速度
	ps.print(","+Integer.parseInt(strSplit[posColumn],16));
	// Latitude and longitude are hex counts of tenths of an arcsecond: "001339E0" is 1260000, and
	// /10/3600 gives 35 degrees, printed to 7 places.
	posColumn++;
	
	//緯度
	ps.print(","+Fmt.fmt(Integer.parseInt(strSplit[posColumn],16)/10.0/3600.0,7));
	posColumn++;

	//経度
	ps.print(","+Fmt.fmt(Integer.parseInt(strSplit[posColumn],16)/10.0/3600.0,7));
	posColumn++;

	//高度
	String strHeight=strSplit[posColumn];
	// intValue reads the eight hex digits as a signed 32-bit value, in tenths, so "FFFFFFF6" gives
	// -10 and then -1.0. A value outside -100 to 10000 is only logged; it is still written.
	double height=Long.decode("0x"+strHeight).intValue()/10.0;
	if(height<-100.0||10000.0<height)
		Chk.wrt("KTXConvertToCsvAction::process04 elevation0=["+strHeight+"] elevation3="+height);

	ps.print(","+height);

	ps.println();

	return true;
}

/**
 * Created on the first processDialog call and reused after that; process02 reads both folder paths
 * from it.
 */
private KTXConvertToCsvDialog ktxConvertToCsvDialog;
}
