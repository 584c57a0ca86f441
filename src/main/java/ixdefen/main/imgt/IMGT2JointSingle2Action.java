/*
 * Builds strip images from a numbered sequence of single-camera frames. processDialog collects and
 * checks the paths; process00 then resets the first-frame report flag and runs process01, which
 * reads the setting CSV, derives a speed and a strip width for each frame, groups frames into
 * output images and hands the groups to process02. Speed between two listed frames is measured
 * distance over elapsed frames at 30 frames per second, and frames outside the listed range borrow
 * the nearest computed speed. Each frame contributes a central vertical strip whose width is the
 * distance moved per frame as a share of the wall width seen by the camera, scaled to the camera's
 * pixel width. process02 and process03 paste those strips left to right into each output image,
 * and every step reads its settings from the dialog that processDialog creates, so processDialog
 * must run first.
 */
package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageUtil;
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

/**
 * 連続画像作成(1カメラ)2 アクションクラス<br>
 */
public class IMGT2JointSingle2Action  extends WelraTroAction {

	/** メニューに使う名前 */
	private static final String MENU_NAME = "連続画像作成(1カメラ)2";

	/** 一秒あたりのコマ数(ビデオカメラと同じ) */
	private static final int FRAME_PER_SECOND = 30;

	/** ファイル名の桁数 */
	private static final int FILE_NAME_PLACE = 6;

	/** ダイアログ */
	private IMGT2JointSingle2Dialog imgt2JointSingle2Dialog;

	/** 最初のフレームかどうか(パラメータのレポート出力用) */
	private boolean isFirstFrame = false;

	//--------------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public IMGT2JointSingle2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	//--------------------------------------------------------------------------------
	/**
	 * ダイアログ処理
	 * @return boolean 正常で true
	 */
	public boolean processDialog() {

		// フレームを取得
		LandFrame frame = appMediator.getLandFrame();

		// ダイアログインスタンスを生成するかどうか
		if ( imgt2JointSingle2Dialog == null ) {

			//インスタンス生成
			imgt2JointSingle2Dialog = new IMGT2JointSingle2Dialog(MENU_NAME,
				appMediator);

			// ダイアログ初期化
			imgt2JointSingle2Dialog.initialize();

			// サイズ =>後で位置を決定しなければならないので必要
			imgt2JointSingle2Dialog.pack();

			// 場所を設定
			imgt2JointSingle2Dialog.setLocationToCenter(frame);

		} else {
			// ダイアログ初期化
			imgt2JointSingle2Dialog.initialize();
		}

		//ダイアログ表示
		imgt2JointSingle2Dialog.show();

		// 処理続行するか
		if ( !imgt2JointSingle2Dialog.isOK() ) return false;

		//-----------
		//グローバル変数の取得
		//-----------

		// 連続画像のフォルダ
		String openJpg = imgt2JointSingle2Dialog.getOpenJpg();
		// An empty input folder path ends the action here, before any processing; process01
		// repeats the same checks when it reads the dialog again.
		if ( (openJpg == null) || (openJpg.length() == 0) ) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}

		// ファイルが存在するかをチェック
		File fJpg = new File( openJpg );
		if ( !fJpg.exists() ) {
			appMediator.showWarningDialog("フォルダ["+openJpg+"]がありません");
			return false;
		}

		//続行可能
		return true;
	}

	//--------------------------------------------------------------------------------
	/**
	 * 一括処理。
	 * アクションクラスが、すべて一括で処理する。
	 * @param oldCheckInfo 前の基準情報 。GeoCoach用で、landnoteでは必要ない場合は、null可
	 * @param newCheckInfo 次の基準情報 。GeoCoach用で、landnoteでは必要ない場合は、null可
	 * @param geoStateEdit 地物の状態変数
	 * @return 正常に処理した場合 true
	 */
	public boolean process00(CheckInfo oldCheckInfo, CheckInfo newCheckInfo,
				GeoStateEdit geoStateEdit) {

		//初期処理
		isFirstFrame = true;

		//メイン処理
		process01();

		//正常終了
		return true;
	}

	//--------------------------------------------------------------------------------
	/**
	 * 入力画像と設定csvから連続画像を作成
	 */
	private void process01() {

		// 連続画像のフォルダ
		String openJpg = imgt2JointSingle2Dialog.getOpenJpg();
		// Same checks as in processDialog, shown as warning dialogs; returning here skips every
		// later step and writes nothing.
		if ( (openJpg == null) || (openJpg.length() == 0) ) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}

		// ファイルが存在するかをチェック
		File fileOpenJpg = new File( openJpg );
		if ( !fileOpenJpg.exists() ) {
			appMediator.showWarningDialog("ファイル["+openJpg+"]がありません");
			return;
		}

		// 保存
		File fSaveJpg = null;
		// The output folder is required: an empty path leaves fSaveJpg null and is rejected below,
		// and a path that does not exist is rejected at once.
		String saveJpg = imgt2JointSingle2Dialog.getSaveJpg();
		if ( (saveJpg != null) && (saveJpg.length() > 0) ) {
			// ファイルが存在するかをチェック
			fSaveJpg = new File( saveJpg );
			if ( !fSaveJpg.exists() ) {
				appMediator.showWarningDialog("フォルダ["+fSaveJpg+"]がありません");
				return;
			}
		}
		if (fSaveJpg == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		//----------
		//設定Csvテーブルの作成
		//----------
		// 画像名,ピクセル,実測距離(m)
		DataSetCsv[] dataSetCsv = readSettingCsv();
		// readSettingCsv and createFrameTable0 report their own warnings to landReport before
		// returning null, so here the failure is only traced.
		if (dataSetCsv == null) {
			Chk.wrt("IMGT2JointSingle2Action::process01 null dataSetCsv");
			return;
		}

		//----------
		//フレームテーブルの作成
		//----------
		// フレーム番号 => 速度(km/h) 平均速度
		// 設定Csvテーブルから、各フレームの速度を計算する。
		DataSetFrame[] dataSetFrame = createFrameTable0(fileOpenJpg, dataSetCsv);
		// The frame table has one entry per consecutive input image, indexed by frame number minus
		// one, which createDataSetSave and process02 rely on.
		if (dataSetFrame == null) {
			Chk.wrt("IMGT2JointSingle2Action::process01 null dataSetFrame");
			return;
		}

		//----------
		//保存テーブルの作成
		//----------
		// フレーム番号  入力画像を指定幅ずつひとつにまとめる。
		// 入力フレームテーブルから、保存テーブルつくる
		DataSetSave[] dataSetSave = createDataSetSave(dataSetFrame);
		// createDataSetSave always returns at least one group, because it seeds its list with a
		// group starting at frame index 0.
		if (dataSetSave == null ) {
			Chk.wrt("IMGT2JointSingle2Action::process01 null dataSetSave");
			return;
		}

		//-----------
		// メイン処理
		//-----------
		process02( dataSetFrame, dataSetSave, fileOpenJpg, fSaveJpg );

		//レポートの表示
		appMediator.showReportLastRow();
	}

	//--------------------------------------------------------------------------------
	/**
	 * メイン処理
	 * @param dataSetFrame DataSetFrame[] 入力フレームテーブル
	 * @param dataSetSave DataSetSave[] 保存テーブル
	 * @param fInputDir File 入力ディレクトリ
	 * @param fOutputDir File 出力ディレクトリ
	 */
	private void process02(DataSetFrame[] dataSetFrame, DataSetSave[] dataSetSave,
				File fInputDir, File fOutputDir) {

		Chk.wrt("IMGT2JointSingle2Action::process02 called");

		// 画像高さ
		int imageHeight = imgt2JointSingle2Dialog.getImageHeight();

		//---------
		//パラメータの設定
		//---------
		measureCountAll = dataSetSave.length;

		//---------
		//各保存画像ごとのループ
		//---------
		for (int ss = 0; ss < dataSetSave.length; ss++) {
			// measureCountAll and measureCountCurrent are inherited fields set from the group
			// count and loop index; a group whose summed strip width is zero or less is skipped,
			// and since names use ss+1 this leaves a gap in the output numbering.
			measureCountCurrent = ss;
			if (dataSetSave[ss].imageWidth <= 0) continue;

			// 保存ファイル => fileSave
			measureString0 = Fmt.fmtZero(ss+1, FILE_NAME_PLACE-1)+".jpg";
			// Output names are built from ss+1 by Fmt.fmtZero with FILE_NAME_PLACE-1 digits, one
			// fewer than the input frame names.
			File fileSave = new File(fOutputDir, measureString0);

			//保存画像の作成
			BufferedImage imageSave =
				new BufferedImage(dataSetSave[ss].imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);

			//保存フレーム => currentInit, currentTerm, fs
			int currentInit = dataSetSave[ss].indexInit + 1;  //保存ファイルのフレーム のみindexは0から,後は1からなので
			// Save-table indices are 0-based frame-table positions while input files are numbered
			// from 1; for indexInit 0 and indexTerm 2 the loop reads files 1 to 3 and looks them
			// up at dataSetFrame[0] to [2].
			int currentTerm = dataSetSave[ss].indexTerm + 1;  //保存ファイルのフレーム のみindexは0から,後は1からなので
			// fs is the running left x in the output image; it advances by each frame's planned
			// strip width even when process03 copied fewer columns or could not read the file, so
			// the layout matches the width computed in createDataSetSave.
			int fs = 0;

			//---------
			//各フレームでのループ
			//---------

			for (int currentFrame = currentInit; currentFrame <= currentTerm; currentFrame++) {

				// 入力ファイル => fileFrame
				measureString1 = Fmt.fmtZero(currentFrame, FILE_NAME_PLACE)+".jpg";
				File fileFrame = new File(fInputDir, measureString1);

				//画像のマージ
				//保存画像の左x => fs
				process03( fileFrame, dataSetFrame[currentFrame-1].imageWidthToRecord1, fs, imageSave );
				fs += dataSetFrame[currentFrame-1].imageWidthToRecord1;
				
			} // for currentFrame = currentInit to currentTerm

			//保存
			if (fs > 0) {
				// An image is written only when some strip width was added. The inherited
				// measureCanceled flag is checked only after each group, so a cancel stops between
				// output images, never inside one.
				ImageUtil.saveImageFile( imageSave, fileSave, landReport );
				landReport.report(Reportable.REPORT, "保存 "+fileSave.getAbsolutePath());
				
				//レポートの表示
				appMediator.showReportLastRow();
			}

			//中断の場合
			if (measureCanceled) return;
			
		} // for ss ... measureCountAll
	}

	//--------------------------------------------------------------------------------
	/**
	 * 画像の一部分を取り出して保存画像にマージする。
	 * @param fileFrame File 入力ファイル
	 * @param widthRecord int 画像取り出し幅
	 * @param xSave int 保存画像の左ｘ座標
	 * @param imageSave BufferedImage 保存画像
	 */
	private void process03(File fileFrame, int  widthRecord, int xSave,
				BufferedImage imageSave) {

		// The output image's size bounds every write below; a target pixel outside it is traced
		// with Chk.wrt instead of written.
		int saveW = imageSave.getWidth();
		int saveH = imageSave.getHeight();

		//入力画像の読み込み
		BufferedImage imageFrame;
		// A read error prints its stack trace, and ImageIO.read returns null when no reader
		// accepts the file; both leave this frame's columns untouched, which stay black in a new
		// TYPE_INT_RGB image.
		try {
			imageFrame = ImageIO.read( fileFrame );
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		if ( imageFrame == null ) return;

		// Rows run over the frame's own height, so a frame taller than the dialog's image height
		// has its extra rows traced and dropped, and a shorter one leaves the lower rows black.
		int frameW = imageFrame.getWidth();
		int frameH = imageFrame.getHeight();

		//取り出し範囲の決定
		//中央範囲を取り出す  stt<=end
		int stt = frameW/2 - widthRecord/2;
		// The strip is centred: with frameW 1920 and widthRecord 128, stt is 960 - 64 = 896 and
		// end is 1023, giving 128 columns. A strip wider than the frame is clamped to columns 0
		// through frameW - 1, so fewer columns are copied.
		if ( stt < 0) stt = 0;
		int end = stt+widthRecord - 1;
		if (frameW <= end ) end = frameW - 1;

		//処理
		for (int xx = stt, xxSave = xSave; xx <= end; xx++, xxSave++) {

			//各行ごとの処理
			for (int yy = 0; yy < frameH; yy++) {
				//整数RGBの取得
				int rgb = imageFrame.getRGB(xx, yy);
				//保存画像に代入
				if ( (xxSave < 0) || (saveW <= xxSave)
				  || (yy < 0) || (saveH <= yy) ) {
					Chk.wrt("IMGT2JointSingle2Action::process03 xSave"+xxSave
						+" saveW="+saveW+" yy="+yy+" saveH="+saveH);
				} else {
					imageSave.setRGB(xxSave, yy, rgb);
				}
			}
		}
	}

	//--------------------------------------------------------------------------------
	/**
	 * 設定csvテーブルを作成する。string, int, double に変換。
	 * @return DataSetCsv[] 設定Csvテーブル  画像名,ピクセル,実測距離(m)
	 */
	private DataSetCsv[] readSettingCsv() {

		//入力ファイルの指定
		String openCsv = imgt2JointSingle2Dialog.getOpenCsv();

		//入力ファイルが存在するかのチェック
		File fileOpen = new File( openCsv );
		// Each failure in this method is reported as a WARNING to landReport and returns null,
		// which process01 treats as the end of the run.
		if (fileOpen.exists() == false ) {
			landReport.report(Reportable.WARNING,"ファイル「"+openCsv+"」がありません");
			return null;
		}

		//csvの読み込み
		CSVData csvData = CSVData.readCsvFile(fileOpen, landReport);
		if ( csvData == null ) {
			landReport.report(Reportable.WARNING,"ファイル「"+openCsv+"」が読み込めません");
			return null;
		}

		int numRow = csvData.getRowCount();
		// Row 0 is treated as a header, so at least one data row is needed.
		if ( numRow < 2 ) {
			landReport.report(Reportable.WARNING,"ファイル「"+openCsv+"」は"+numRow+"行しかありません");
			return null;
		}

		//設定Csvテーブルの作成
		ArrayList listCsv = new ArrayList(numRow-1);

		//各行ごとの処理
		//作成csvテーブルに、ファイル内容を詰めていく
		for (int rr = 1; rr < numRow; rr++) {

			// Rows with fewer than three columns or an empty field among the first three are
			// skipped silently; only malformed numbers are reported.
			int correctCol = 3;

			//条件のチェック
			int numRecord = csvData.getColumnCount(rr);
			if (numRecord < correctCol) continue;

			//取得
			String imageName = csvData.getString(rr, 0);
			String sPixel = csvData.getString(rr, 1);
			String sDistance = csvData.getString(rr, 2);

			//空の項目がある行は無視
			if ( (imageName == null) || (imageName.length() == 0) ) continue;
			if ( (sPixel == null) || (sPixel.length() == 0) ) continue;
			if ( (sDistance == null) || (sDistance.length() == 0) ) continue;

			//エラーレポート
			if ( !StringUtil.isIntegerNumber( sPixel ) ) {
				// Reported row numbers are 1-based, hence rr + 1.
				landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath()+"の"
					+(rr + 1) + "行2列目の" + sPixel + "が整数ではありません");
				continue;
			}
			// The distance may be written with a decimal point or as a plain integer.
			if ( !(StringUtil.isFloatNumberWithDot(sDistance)) && !(StringUtil.isIntegerNumber(sDistance)) ) {
				landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath()+"の"
					+(rr + 1) + "行3列目の" + sDistance + "が実数ではありません");
				continue;
			}

			//インスタンスの生成
			DataSetCsv dataSetCsv = new DataSetCsv(
				imageName, StringUtil.parseInt(sPixel), StringUtil.parseDouble(sDistance));

			//リストに追加
			listCsv.add( dataSetCsv );
		}

		//設定Csvテーブルの作成
		if ( listCsv.isEmpty() ) {
			landReport.report(Reportable.WARNING,"ファイル「"+openCsv+"」には有効なデータがありません");
			return null;
		}
		// Rows keep their file order, which matters because createFrameTable1 pairs each row only
		// with the one after it.
		Object[] listArray = listCsv.toArray();
		DataSetCsv[] dataSetCsv = new DataSetCsv[listArray.length];
		System.arraycopy(listArray, 0, dataSetCsv, 0, listArray.length);

		//レポート
		landReport.report(Reportable.REPORT, fileOpen.getName()+"の内容");
		for (int ii = 0; ii < dataSetCsv.length; ii++) {
			landReport.report(Reportable.REPORT, (ii+1)+" "+dataSetCsv[ii].imageName+" "+dataSetCsv[ii].pixel+" "+dataSetCsv[ii].distance+" "+dataSetCsv[ii].frameNumber);
		}

		return dataSetCsv;
	}


	//--------------------------------------------------------------------------------
	/**
	 * フレームテーブルを作成する
	 * @param fileInput File 入力ディレクトリ
	 * @param dataSetCsv DataSetCsv[] 入力設定Csv情報
	 * @return DataSetFrame[] フレームテーブル
	 */
	private DataSetFrame[] createFrameTable0(File fileInput, DataSetCsv[] dataSetCsv) {

		//---------
		//入力画像の数の確認
		//---------
		int numFrame = -1;
		// Counts consecutive input frames named with FILE_NAME_PLACE digits from 1 upward: ii is
		// used and then incremented, so ii - 1 is the number just found. With files 1 to 250
		// present and 251 absent, numFrame ends at 250; a gap stops the count, and a missing first
		// file leaves numFrame at -1.
		int ii = 1;
		while (true) {

			// 画像ファイル => fileImage
			String fileName = Fmt.fmtZero(ii++, FILE_NAME_PLACE)+".jpg";
			File fileImage = new File(fileInput, fileName);

			//ファイルが存在するかのチェック
			if (! fileImage.exists() ) break;

			//カウントアップ
			numFrame = ii -1;

		} // while

		//レポート
		if (numFrame <= 0) {
			landReport.report(Reportable.WARNING, "入力画像が特定できません");
			return null;
		}
		landReport.report(Reportable.REPORT, "入力画像の数="+numFrame);

		//---------
		// フレームテーブルの作成
		//---------
		//フレームテーブル
		DataSetFrame[] dataSetFrame = new DataSetFrame[numFrame];
		
		// These hold the 0-based indices of the first and last frames that lie between two
		// neighbouring CSV rows.
		int firstFrameNumber = -1;  // 記録あり最初のフレーム
		int termFrameNumber = -1;  // 記録あり最後のフレーム

		//各フレームごとのループ
		for (int currentFrame = 0; currentFrame < dataSetFrame.length; currentFrame++) {

			// 指定フレーム速度計算
			dataSetFrame[currentFrame] =
				createFrameTable1(currentFrame+1, dataSetCsv);

			//速度取得あり
			if ( dataSetFrame[currentFrame] != null ) {
				if (firstFrameNumber < 0) firstFrameNumber = currentFrame;
				termFrameNumber = currentFrame;
			}
		}

		if (firstFrameNumber < 0) {
			landReport.report(Reportable.WARNING, "速度を求められるフレームがありません");
			return null;
		}

		// 最初に速度取得を設定
		for (int ii3 = 0; ii3 < firstFrameNumber; ii3++) {
			// Frames before the first covered frame take its speed, and frames after the last
			// covered frame take that frame's speed; each new DataSetFrame computes its own strip
			// width from the speed it is given.
			if (dataSetFrame[ii3] == null) {
				dataSetFrame[ii3] = new DataSetFrame(dataSetFrame[firstFrameNumber].speed);
			} else {
				ErrorLog.println("IMGT2JointSingle2Action::createFrameTable0 miss init ii="+ii3);
			}
		}

		// 最後に速度取得を設定
		for (int ii4 = termFrameNumber+1; ii4 < dataSetFrame.length; ii4++) {
			if (dataSetFrame[ii4] == null) {
			dataSetFrame[ii4] = new DataSetFrame(dataSetFrame[termFrameNumber].speed);
			} else {
				ErrorLog.println("IMGT2JointSingle2Action::createFrameTable0 miss term ii="+ii4);
			}
		}

		//不具合チェック
		for (int ii2 = 0; ii2 < dataSetFrame.length; ii2++) {
			// A frame still null here lies where no neighbouring CSV pair encloses it; it is only
			// logged and the array is returned as it is.
			if (dataSetFrame[ii2] == null)
				ErrorLog.println("IMGT2JointSingle2Action::createFrameTable0 null dataSetFrame ii="+ii2);
		}

		//フレームテーブルの保存
		saveFrameTable(dataSetFrame);

		return dataSetFrame;
		
	}

	//--------------------------------------------------------------------------------
	/**
	 * 指定フレームの速度情報の取得
	 * @param frame int フレーム番号
	 * @param dataSetCsv DataSetCsv[] 入力設定Csv情報
	 * @return DataSetFrame 指定フレームの速度情報
	 */
	private DataSetFrame createFrameTable1(int frame, DataSetCsv[] dataSetCsv) {

		//---------
		//条件のフレーム前後を取得
		//---------

		int aaForeground = -1;
		// Scans neighbouring rows in file order and takes the first pair whose frame numbers
		// enclose the frame, ends included. With rows at frames 30, 90 and 150, frame 90 uses rows
		// 0 and 1, since that pair is found first.
		int bbBackground = -1;
		for (int aa = 0, bb = 1; bb < dataSetCsv.length; aa++, bb++) {

			//条件を満たすかの確認
			if ( (dataSetCsv[aa].frameNumber <= frame) 
			  && (frame <= dataSetCsv[bb].frameNumber) ) {
				aaForeground = aa;
				bbBackground = bb;
				break;
			}
		}
		// null means no neighbouring pair encloses the frame; createFrameTable0 fills such frames
		// at either end from the nearest covered frame.
		if (aaForeground == -1) return null;

		//フレーム番号
		int frameTerm = dataSetCsv[aaForeground].frameNumber;
		int frameN = (dataSetCsv[bbBackground].frameNumber
					-frameTerm);
		// With rows at frames 30 and 90 and distances 10.0 m and 12.0 m, frameN is 60, secondT is
		// 2.0 s, distanceM is 2.0 m, and speed is 1 m/s × 3600 / 1000 = 3.6 km/h; every frame in
		// that span gets the same average speed.
		double secondT = frameN / (double)FRAME_PER_SECOND;

		//---------
		//速度の計算
		//---------
		// 距離
		double distanceM = dataSetCsv[bbBackground].distance 
						- dataSetCsv[aaForeground].distance;
		// 速度 km/h
		double speed = distanceM / secondT * 60 * 60 / 1000;

		//---------
		//保存インスタンス
		//---------
		DataSetFrame dataSetFrame = new DataSetFrame(speed);

		return dataSetFrame;
	}

	//--------------------------------------------------------------------------------
	/**
	 * フレームテーブルをcsvに保存
	 * @param dataSetFrame DataSetFrame[]
	 */
	private void saveFrameTable(DataSetFrame[] dataSetFrame) {

		// 保存csvファイル
		String saveCsv = imgt2JointSingle2Dialog.getSaveCsv();
		// The frame-table CSV is optional: an empty save path skips writing without any message.
		if ( (saveCsv == null) || (saveCsv.length() == 0) )
			return;

		//ファイルの作成
		File saveFile = new File( saveCsv );

		//保存
		try {
			//出力ストリームの生成
			FileOutputStream fos = new FileOutputStream( saveFile );
			BufferedOutputStream bos = new BufferedOutputStream( fos );
			// Each row holds the 1-based frame number, the speed in km/h and the integer strip
			// width taken from that frame.
			PrintStream out = new PrintStream( bos );

			//-----------
			//ヘッダー
			//-----------
			out.println("フレーム,速度(km/h),画像から切り出す幅(dot)");

			//-----------
			//本体
			//-----------
			for (int ss = 0; ss < dataSetFrame.length; ss++) {
				out.print((ss+1));
				out.print(","+dataSetFrame[ss].speed);
				out.print(","+dataSetFrame[ss].imageWidthToRecord1);
				out.println();
			}

			//出力ストリームを閉じる
			out.close();
			landReport.report(Reportable.REPORT, saveFile.getAbsolutePath()+" 保存しました");

		} catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING,
				saveFile.getAbsolutePath()+"を保存のため開くことができません");
			return;

		} catch (IOException ex2) {
			landReport.report(Reportable.WARNING,
				saveFile.getAbsolutePath()+"保存でエラーが発生しました");
			return;
		}
	}

	//--------------------------------------------------------------------------------
	/**
	 * 保存テーブルの作成
	 * @param dataSetFrame DataSetFrame[]
	 * @return DataSetSave[]
	 */
	private DataSetSave[] createDataSetSave(DataSetFrame[] dataSetFrame) {

		//---------
		//画像の幅
		//---------
		int imageWidth = imgt2JointSingle2Dialog.getWidthOfSave();
		// The dialog's width is a soft target: groups are closed before they would pass it, but a
		// single strip wider than it still forms a group of its own.
		landReport.report(Reportable.REPORT, "作成する画像のおおよその幅(pixel)="+imageWidth);

		//---------
		//保存テーブルの作成
		//---------
		ArrayList listSave = new ArrayList(10000);
		// The first group starts at frame index 0 with width 0 and is always in the list.
		DataSetSave dataSetSave = new DataSetSave(0);
		listSave.add( dataSetSave );

		//保存テーブルの作成
		for (int ss = 0; ss < dataSetFrame.length; ss++) {
			// A new group begins only when the current one already has width and this strip would
			// push it past the target. With target 300 and 128-pixel strips, frames 0 and 1 fill
			// group 0 to 256, frame 2 would make 384, so group 1 starts at frame 2. Zero-width
			// strips never open a group.
			int shaifuGaku = dataSetFrame[ss].imageWidthToRecord1;

			//この savewidth サイズに何枚入るかの計算
			if ( dataSetSave.imageWidth > 0 && dataSetSave.imageWidth + shaifuGaku > imageWidth ) { 
				// 次の場合
				dataSetSave = new DataSetSave(ss);
				listSave.add( dataSetSave );
			}
			//保存テーブルに値をセットしていく
			dataSetSave.indexTerm = ss;
			// indexTerm is overwritten with each frame added, so it ends as the group's last frame
			// index; process02 reads indexInit through indexTerm inclusive.
			dataSetSave.imageWidth += shaifuGaku;
		}

		//保存テーブルの作成
		Object[] listArray = listSave.toArray();
		DataSetSave[] dataSetSaves = new DataSetSave[listArray.length];
		System.arraycopy(listArray, 0, dataSetSaves, 0, listArray.length);

		return dataSetSaves;
	}

	//================================================================================
	/**
	 * csv用データ構造
	 */
	private class DataSetCsv {
		String imageName;      // 画像名
		int pixel;                // ピクセル
		double distance;       // 実測距離
		int frameNumber; // フレーム番号
		/**
		 * frameNumber comes from imageName through StringUtil.getBodyName and StringUtil.parseInt,
		 * so the name's body must be the frame's number for createFrameTable1 to place the row
		 * among the input frames.
		 */
		DataSetCsv(String imageName, int pixel, double distance) {
			this.imageName = imageName;
			this.pixel = pixel;
			this.distance = distance;
			// 画像名から拡張子を除いた部分 => フレーム番号
			String sBody = StringUtil.getBodyName(imageName);
			this.frameNumber = StringUtil.parseInt(sBody);
		}
	}  // private class DataSetCsv

	//================================================================================
	/**
	 * Frame 用データ構造
	 */
	private class DataSetFrame {
		double speed;             // このフレームに対する速度 km/h 平均速度
		long longTime;
		int imageWidthToRecord1;  // フレームから切り出す画像の幅(pixel)
		/**
		 * The strip width is fixed when the object is built; initialize reads the dialog and the
		 * enclosing action's shared isFirstFrame flag, so instances can only be made after the
		 * dialog exists.
		 */
		DataSetFrame(double speed) {
			this.speed = speed;
			initialize();
		}
		void initialize() {

			//各パラメータの確認

			// ビデオカメラの画像のサイズ(ピクセル数)（横）
			int imageWidthCamera = imgt2JointSingle2Dialog.getImageWidth();
			// Only the first DataSetFrame built after process00 sets isFirstFrame reports these
			// parameters; the flag is cleared at the end of initialize, so later frames compute
			// silently.
			if (isFirstFrame)
			landReport.report(Reportable.REPORT, "ビデオカメラからの画像のサイズ(ピクセル数)(横)="+imageWidthCamera);

			// 自動車の速度(km/h)
			double speed0 = this.speed;
			if (isFirstFrame) landReport.report(Reportable.REPORT, "自動車の速度(km/h)="+speed0);

			// 自動車の速度(m/s)
			double speed1 = speed0 * 1000 / 60 / 60;
			if (isFirstFrame) landReport.report(Reportable.REPORT, "自動車の速度(m/s)="+speed1);

			// ビデオカメラの1秒のフレーム数
			if (isFirstFrame)
			landReport.report(Reportable.REPORT, "ビデオカメラの1秒のフレーム数="+FRAME_PER_SECOND);

			// ビデオカメラの1フレームあたりの移動距離(m)
			double distance2 = speed1 / FRAME_PER_SECOND;
			if (isFirstFrame)
			landReport.report(Reportable.REPORT, "ビデオカメラの1フレームあたりの移動距離(m)="+distance2);

			// ビデオカメラに撮影されたトンネルの壁の幅(m)
			double widthWall = imgt2JointSingle2Dialog.getWidthOfWall();
			if (isFirstFrame)
			landReport.report(Reportable.REPORT, "ビデオカメラに撮影されたトンネルの壁の幅(m)="+widthWall);

			// 画像から切り出さなければならないピクセルの比率
			double widthRate = distance2 / widthWall;
			// At 36 km/h the car moves 10 m/s, or about 0.333 m per frame at 30 frames per second;
			// with a 5 m wall width the ratio is about 0.0667, and for a 1920-pixel camera image
			// the strip is 128 pixels. The int cast below drops any fraction, so movement under
			// one pixel per frame gives width 0.
			if (isFirstFrame)
			landReport.report(Reportable.REPORT, "画像から切り出さなければならないピクセルの比率="+widthRate);

			// 画像から切り出さなければならないピクセルの幅
			double widthRecord2 = imageWidthCamera * widthRate;
			if (isFirstFrame)
			landReport.report(Reportable.REPORT, "画像から切り出さなければならないピクセルの幅="+widthRecord2);

			// widthRecord2 を整数化 widthRecord1
			this.imageWidthToRecord1 = (int) widthRecord2;

			// 入力画像から参照する画像の幅(pixel)
			if (isFirstFrame)
			landReport.report(Reportable.REPORT, "入力画像から参照する画像の幅(pixel)="+imageWidthToRecord1);

			//フラグを下げる
			isFirstFrame = false;
		}
	}  // DataSetFrame

	//================================================================================
	/**
	 * 保存用データ構造
	 */
	private class DataSetSave {
		int indexInit;               // 保存写真のとり始めのフレーム番号
		int indexTerm;               // 保存写真のとり終わりのフレーム番号
		int imageWidth;  // 保存横幅 pixel
		/**
		 * A group starts with one frame index as both first and last and with zero width;
		 * createDataSetSave extends indexTerm and imageWidth as it adds frames.
		 */
		DataSetSave(int indexInit) {
			this.indexInit = indexInit;
			this.indexTerm = indexInit;
			this.imageWidth = 0;
		}
	}  // private class DataSetSave

}
