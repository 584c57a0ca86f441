/*
 * Exports the annotation records (E7) of every DM file in a chosen folder to one CSV file per DM
 * file, and records each file's annotation extent as a check entry. processDialog shows the
 * settings dialog and must return true before process00 runs, because processDmFolder reads the
 * input folder, the output folder and the first-column option from that same dialog instance.
 * processDmFolder lists the DM files and calls processDmFile for each one, updating the progress
 * fields inherited from the base action. processDmFile reads one file, writes a header and one row
 * per annotation, and adds a rectangle around all written coordinates to info.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMの注記(E7)をCSV出力するクラス
 */
public class DMAnnotationToCsv0Action extends WelraTroAction{

	private static final long serialVersionUID=1L;

	private static final String MENU_NAME="DMの注記の内容をCSVに出力";

	/** 測量の有効桁数 */
	private static final int decimalPlace3=3;
	
	/** ダイアログ */
	private DMAnnotationToCsv0Dialog dmAnnotationToCsv0Dialog;
	
	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMAnnotationToCsv0Action(AppMediator appMediator){
		super(MENU_NAME,appMediator);
	}
	
	@Override
	public boolean processDialog(){
		// ライセンスのチェック
		if(AppOpt.isLicenseOK()){
			// This method only ever sets hasLicense to true and never clears it.
			hasLicense=true;
		}
		if(!hasLicense){
			// Without a license the user must confirm before continuing, and declining cancels the
			// whole action.
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部の情報を改変します")){
				return false;
			}
		}
		// フレーム
		final LandFrame landFrame=appMediator.getLandFrame();
		// 初回はダイアログを生成する。２回目からはpack()、setLocationToCenter()を実行しない
		if(dmAnnotationToCsv0Dialog==null){
			// The dialog is kept in a field so that processDmFolder can read the entered paths
			// after the dialog closes, and so the values stay in place between runs.
			dmAnnotationToCsv0Dialog=new DMAnnotationToCsv0Dialog(MENU_NAME,appMediator);
			dmAnnotationToCsv0Dialog.initialize();
			dmAnnotationToCsv0Dialog.pack();
			dmAnnotationToCsv0Dialog.setLocationToCenter(landFrame);
		}else{
			// initialize clears the OK flag, so an earlier OK does not carry over when the window
			// is closed without pressing OK.
			dmAnnotationToCsv0Dialog.initialize();
		}
		// The dialog is modal, so setVisible blocks here until OK or Cancel disposes it.
		dmAnnotationToCsv0Dialog.setVisible(true);
		if(!dmAnnotationToCsv0Dialog.isOK()){
			return false;
		}
		return true;
	}
	
	@Override
	public boolean process00(final CheckInfo info,final CheckInfo infoSub,final Rect3d boundsAll){
		// Always reports success; problems inside execute only go to landReport.
		execute(info,infoSub,boundsAll);
		return true;
	}

	/**
	 * 実行する
	 * @param info CheckInfo 線、円、面
	 * @param infoSub CheckInfo 注記
	 * @param boundsAll Rect3d 全図形範囲
	 */
	private void execute(CheckInfo info,CheckInfo infoSub,Rect3d boundsAll){
		processDmFolder(info,infoSub,boundsAll);
	}

	/**
	 * DMフォルダを処理します
	 * @param info CheckInfo
	 * @param infoSub CheckInfo
	 * @param boundsAll Rect3d 全図形範囲
	 */
	private void processDmFolder(CheckInfo info,CheckInfo infoSub,Rect3d boundsAll){
		// 開くDMフォルダ
		final String openDmString=dmAnnotationToCsv0Dialog.getOpenDm();
		final File openDmFolder=new File(openDmString);
		// A missing input folder stops the run before any file is listed.
		if(!openDmFolder.exists()){
			landReport.report(Reportable.WARNING,"DMファイルのフォルダ"+openDmFolder.getAbsolutePath()+"がありません");
			return;
		}
		// 開くDMファイル
		final File[] openDmArray=DMFileUtil.listupDmFiles(openDmFolder,landReport);
		// A null array ends the run with no further message here; any reporting is left to
		// listupDmFiles, which is given landReport.
		if(openDmArray==null){
			return;
		}
		// CSV出力フォルダ
		File saveCsvFolder=null;
		// CSV出力フォルダが空文字列でないものだけが、フォルダが存在するかどうかをチェックする
		final String saveCsvFolderString=dmAnnotationToCsv0Dialog.getSaveCsv();
		if(saveCsvFolderString!=null&&saveCsvFolderString.length()>0){
			// When the output string is empty, saveCsvFolder stays null, and new File(null, name)
			// later resolves the CSV name against the current working directory.
			saveCsvFolder=new File(saveCsvFolderString);
			if(!saveCsvFolder.exists()){
				landReport.report(Reportable.WARNING,"CSVファイル出力フォルダ"+saveCsvFolder.getAbsolutePath()+"がありません");
				return;
			}
		}
		// DMファイル毎のループ
		measureCountAll=openDmArray.length;
		// measureCountCurrent is zero-based while the displayed counter is one-based; for the
		// third of ten files the progress text starts with "3/10 ".
		for(int i=0;i<openDmArray.length;i++){
			// 現在の計測回数
			measureCountCurrent=i;
			// 計測の中の文字列
			measureString0=(i+1)+"/"+openDmArray.length+" "+openDmArray[i].getAbsolutePath();
			processDmFile(openDmArray[i],saveCsvFolder,info);
		}
	}
	
	/**
	 * DMファイルを処理します
	 * @param openDmFile File 開くDMファイル
	 * @param saveCsvFolder File 出力するCSVフォルダ
	 * @param info CheckInfo
	 */
	private void processDmFile(File openDmFile,File saveCsvFolder,CheckInfo info){
		// A null result skips only this file; the loop in processDmFolder goes on with the next
		// one.
		final DMData dmData=DMReadAction.createDmData(openDmFile,this.appMediator);
		if(dmData==null){
			landReport.report(Reportable.WARNING,openDmFile.getAbsolutePath()+" リードできません");
			return;
		}
		landReport.reportOpen(openDmFile);
		final DMAnnotation[] annotationArray=dmData.getDmAnnotationArray();
		// With no annotations, no CSV file is created for this DM file.
		if(annotationArray==null||annotationArray.length==0){
			landReport.report(Reportable.ATTENTION,openDmFile.getAbsolutePath()+" 注記(E7)がありません");
			return;
		}
		// 1列目をファイル名にするならtrue
		final boolean isTopFileName=dmAnnotationToCsv0Dialog.isTopFileName();
		// 拡張子無しのファイル名
		final String openDmName=StringUtil.getBodyName(openDmFile.getName());
		// CSVファイル
		final File saveCsvFile=new File(saveCsvFolder,openDmName+".csv");
		// 出力件数
		int count=0;
		// 範囲
		final Rect2d rect2d=new Rect2d();
		try{
			// FileOutputStream replaces any existing CSV file with the same name.
			final FileOutputStream fos=new FileOutputStream(saveCsvFile);
			final BufferedOutputStream bos=new BufferedOutputStream(fos);
			final PrintStream ps=new PrintStream(bos);
			// ヘッダー
			String header="";
			// The optional first column must be added to both the header and each row, or the
			// columns would shift.
			if(isTopFileName){
				header+="ファイル名";
				header+=",";
			}
			header+="分類コード";
			header+=",";
			header+="注記区分";
			header+=",";
			header+="データ数";
			header+=",";
			header+="測量X";
			header+=",";
			header+="測量Y";
			header+=",";
			header+="縦横区分";
			header+=",";
			header+="文字列の方向";
			header+=",";
			header+="字大";
			header+=",";
			header+="字隔";
			header+=",";
			header+="線号";
			header+=",";
			header+="注記データ";
			ps.println(header);
			for(int i=0;i<annotationArray.length;i++){
				final DMAnnotation annotation=annotationArray[i];
				String text=annotation.getAnnotation();
				if(text==null){
					text="";
				}
				// Both coordinates are written with three decimal places through decimalPlace3,
				// and the same raw values feed the extent rectangle.
				final double coordX=annotation.getCoordX();
				final double coordY=annotation.getCoordY();
				// 1列目がファイル名
				String line="";
				if(isTopFileName){
					line+=openDmName;
					line+=",";
				}
				// 分類コード
				line+=annotation.getClassCode();
				// 注記区分
				line+=","+annotation.getAnnotationKindInt();
				// データ数
				line+=","+annotation.getDataCount();
				// 測量Y
				line+=","+Fmt.fmt(coordY,decimalPlace3);
				// 測量X
				line+=","+Fmt.fmt(coordX,decimalPlace3);
				// 縦横区分
				if(annotation.isTategaki()){
					// Vertical text is written as 1 and horizontal text as 0.
					line+=","+1;
				}else{
					line+=","+0;
				}
				// 文字列の方向の角度
				line+=","+annotation.getDirectionDegree();
				// 字大
				line+=","+annotation.getTextHeight();
				// 字隔
				line+=","+annotation.getTextSpace();
				// 線号
				line+=","+annotation.getLineSize();
				// 注記データ
				line+=","+text;
				ps.println(line);
				// 件数
				count++;
				// 範囲
				rect2d.expand(coordX,coordY);
			}
			// Closing the PrintStream flushes the buffered bytes to the file before the save is
			// reported with its row count.
			ps.close();
			landReport.reportSave(saveCsvFile,"データの行数="+Fmt.insertComma(count));
		}catch(FileNotFoundException ex){
			// Only a failure to open the file is caught here; count then stays 0, so no extent is
			// recorded for this file.
			landReport.report(Reportable.WARNING,saveCsvFile.getAbsolutePath()+"を開くことができませんでした。他のアプリケーションで開かれているかもしれません");
		}
		// The extent is recorded only when rows were written and the rectangle holds a valid
		// range.
		if(count>0&&rect2d.isValid()){
			// consecutiveChecked is incremented once per recorded file and serves as that file's
			// entry number in info.
			consecutiveChecked++;
			final Point3d point3d=rect2d.createPoint3d();
			final Polyline3d polyline3d=rect2d.createPolyline3d();
			final String shapeString=openDmFile.getName()+" 注記(E7)の範囲"+" 注記の数="+Fmt.insertComma(count);
			info.addInfo(consecutiveChecked,shapeString,polyline3d,point3d,polyline3d);
		}
	}
	
}
