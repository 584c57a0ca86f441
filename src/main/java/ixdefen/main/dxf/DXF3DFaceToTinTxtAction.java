/*
 * Converts every DXF file in an input folder into a TIN text file of the same base name in an
 * output folder. processDialog checks the licence and collects the folders. process00 is the entry
 * point that runs the batch, and process01 walks the files and updates the inherited progress
 * fields. process02 reads one DXF and opens its output, process03 splits each 3D face into one or
 * two triangles, and process04 prints each triangle as a line of nine coordinates, optionally led
 * by the layer name.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.dxf.DXF3DFace;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ＤＸＦ３Ｄ面をＴＩＮテキストに変換
 */
public class DXF3DFaceToTinTxtAction extends WelraTroAction {
	 
	private static final long serialVersionUID = 1L;
	
	//  メニューの名称
	private static final String MENU_NAME = "3D面をTIN(.txt)に変換";
	//  小数点以下の桁数
	private static final int DECIMAL_PLACE = 3;
	//  変換処理ダイアログ
	private DXF3DFaceToTinTxtDialog dxf3DFaceToTinTxtDialog;
	
	private boolean license80 = false;
	
	/**
	 * コンストラクタ
	 * @param appMediator アプリメディエータ
	 */
	public DXF3DFaceToTinTxtAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}	
	/**
	 * 変換ダイアログを作成・表示する
	 * @return 実行ボタン押されたときtrue
	 */
	public boolean processDialog() {
		//  ライセンスチェック
		if( ! AppOpt.isLicenseOK() ) {
			//  キャンセルで中断 
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false)
				return false;
			// Reached only when the user accepts the unlicensed warning instead of cancelling.
			license80 = true;
		}		
		LandFrame landFrame = appMediator.getLandFrame();	//  ウインドウ
		// The dialog is built and centred once, then reused with initialize resetting its fields.
		if(dxf3DFaceToTinTxtDialog == null) {
			//  変換処理ダイアログ
			dxf3DFaceToTinTxtDialog = new DXF3DFaceToTinTxtDialog(
					MENU_NAME, appMediator);
			dxf3DFaceToTinTxtDialog.initialize();
			//  幅・高さをダイアログのコントロールに合わせる
			dxf3DFaceToTinTxtDialog.pack();
			//  画面中央にする
			dxf3DFaceToTinTxtDialog.setLocationToCenter(landFrame);
		} else {
			dxf3DFaceToTinTxtDialog.initialize();
		}
		dxf3DFaceToTinTxtDialog.show();
		if( ! dxf3DFaceToTinTxtDialog.isOK() ) return false;				
		return true;
	}
	/**
	 * DXFファイルを読み込み・TINテキストに変換
	 * @param checked 重なりチェックリスト（戻り値）
	 * @param confirm 結線エラーリスト（戻り値）
	 * @param stateEdit Undo/Redo
	 */	
	public boolean process00(CheckInfo checked, CheckInfo confirm, GeoStateEdit stateEdit) {
		// Always returns true; problems with single files are written to the report instead.
		process01(checked);
		return true;
	}
	
	/**
	 * 入力フォルダ内のDXFファイルを列挙し、出力フォルダに変換を保存する
	 * @param checked 重なりチェックリスト（戻り値）
	 */	
	private void process01(CheckInfo checked) {		
		//  入力DXFフォルダ配下のファイルを列挙する
		File fileInFolder = new File( dxf3DFaceToTinTxtDialog.getOpenDxf() );
		// A null result means there is nothing to convert, so the output folder is not checked.
		File[] dxfFiles = DXFFileUtil.listupDxfFiles(fileInFolder, landReport);
		if(dxfFiles == null) return;	//  読み込み対象が無い
		//  出力TINフォルダが存在するか
		File fileOutFolder = new File( dxf3DFaceToTinTxtDialog.getSaveTxt() );
		// The output folder is not created here; if it is missing, the whole batch stops before
		// any file is read.
		if(! fileOutFolder.exists() ) {
			landReport.report(Reportable.WARNING, "出力TIN(.txt)ファイル保存フォルダ" +
					fileOutFolder.getAbsolutePath() + "がありません");
			return;
		}
		measureCountAll = dxfFiles.length;
		for(int i = 0; i < dxfFiles.length; i++) {
			measureCountCurrent = i;
			// The index is zero-based but the label is one-based: for i=1 of 5 files the label
			// reads "2 / 5 name.dxf".
			measureString0 = (i + 1) + " / " + dxfFiles.length + " " + dxfFiles[i].getName();
			process02( dxfFiles[i], fileOutFolder, checked );
			// Cancel is checked only after a file is finished, so the current file is always
			// written completely.
			if(measureCanceled) break;
			appMediator.showReportLastRow();
		}
	}
	/**
	 * 入力1ファイルのDXFを変換・出力
	 * @param dxfFile 入力DXFファイル
	 * @param pathOutFolder 出力フォルダ
	 * @param checked 重なりチェックリスト（戻り値）
	 */	
	private void process02(File dxfFile, File pathOutFolder, CheckInfo checked) {
		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, dxfFile.getAbsolutePath());
	 	DXFData inDxf = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
		if(inDxf == null) return;	//  読み込み対象が無い
		//  3DFACE取得
		DXF3DFace[] dxf3dFaces = inDxf.get3DFaceArray();
		if(dxf3dFaces == null || dxf3dFaces.length == 0) {
			landReport.report(Reportable.WARNING, 
					dxfFile.getAbsolutePath() + "には3D面がありません");
			return;
		}
		landReport.report(Reportable.REPORT, " DXFファイルの3DFACEの数=" + dxf3dFaces.length);

		String body = StringUtil.getBodyName(dxfFile.getName()); 
		//  出力TINファイル名
		File fileOut = new File(pathOutFolder, body + ".txt");
		try {
			FileOutputStream os = new FileOutputStream(fileOut);
			BufferedOutputStream bs = new BufferedOutputStream(os);
			PrintStream ps = new PrintStream(bs);
			process03(dxf3dFaces, ps);
			// PrintStream does not throw on write errors, so closing first flushes the buffer and
			// checkError then reveals any failure, which is raised as an IOException to reach the
			// same warning.
			ps.close();
			if(ps.checkError()) throw new IOException();
		} catch(FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileOut.getAbsolutePath() + "を保存のため開くことができません");
			return;
		}  catch(IOException e) {
			landReport.report(Reportable.WARNING, fileOut.getAbsolutePath() + "保存でエラーが発生しました");
			return;
		}
		landReport.report(Reportable.REPORT, "ファイル[" + fileOut.getAbsolutePath() + "]を保存しました");
	}
	
	/**
	 * ３Ｄ面からＴＩＮテキストに変換
	 * @param dxf3dFaces
	 * @param ps
	 */
	private void process03(DXF3DFace[] dxf3dFaces, PrintStream ps) {
		// The layer-name option is read once per file and applies to every line written.
		boolean firstLayerName = dxf3DFaceToTinTxtDialog.isFirstLayerName();
		String separator = " ";
		int triangle = 0;
		for(int i = 0; i < dxf3dFaces.length; i++) {
			double x1 = dxf3dFaces[i].getX(0);
			double y1 = dxf3dFaces[i].getY(0);
			double z1 = dxf3dFaces[i].getZ(0);
			double x2 = dxf3dFaces[i].getX(1);
			double y2 = dxf3dFaces[i].getY(1);
			double z2 = dxf3dFaces[i].getZ(1);
			double x3 = dxf3dFaces[i].getX(2);
			double y3 = dxf3dFaces[i].getY(2);
			double z3 = dxf3dFaces[i].getZ(2);
			//  先頭レイヤ名
			if(firstLayerName) ps.print(dxf3dFaces[i].getLayerName() + separator);
			process04(x1, y1, z1, x2, y2, z2, x3, y3, z3, separator, ps);
			triangle++;
			//  四角形の面は２つ目の三角形も出力する
			if(! dxf3dFaces[i].isTriangle()) {
				double x4 = dxf3dFaces[i].getX(3);
				double y4 = dxf3dFaces[i].getY(3);
				double z4 = dxf3dFaces[i].getZ(3);
				if(firstLayerName) ps.print(dxf3dFaces[i].getLayerName() + separator);
				process04(x1, y1, z1, x3, y3, z3, x4, y4, z4, separator, ps);
				triangle++;
			}
		}
		landReport.report(Reportable.REPORT, " 出力した三角ポリゴンの数=" + triangle);
	}
	
	/**
	 * 三角形１つをＴＩＮテキストの１行として出力
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @param x3
	 * @param y3
	 * @param z3
	 * @param separator
	 * @param ps
	 */
	private void process04(
			double x1, 
			double y1, 
			double z1, 
			double x2, 
			double y2, 
			double z2,
			double x3, 
			double y3, 
			double z3, 
			String separator,
			PrintStream ps) {
		// Each line holds nine values joined by single spaces, each formatted to DECIMAL_PLACE (3)
		// decimals; with the layer option the line has ten fields.
		ps.println(
				Fmt.fmt(x1, DECIMAL_PLACE) + separator +
				Fmt.fmt(y1, DECIMAL_PLACE) + separator +
				Fmt.fmt(z1, DECIMAL_PLACE) + separator +
				Fmt.fmt(x2, DECIMAL_PLACE) + separator +
				Fmt.fmt(y2, DECIMAL_PLACE) + separator +
				Fmt.fmt(z2, DECIMAL_PLACE) + separator +
				Fmt.fmt(x3, DECIMAL_PLACE) + separator +
				Fmt.fmt(y3, DECIMAL_PLACE) + separator +
				Fmt.fmt(z3, DECIMAL_PLACE));
	}
}
