/*
 * Applies a levels stretch to every bmp in an input folder and writes each result to an output
 * folder. actionPerformed shows the dialog and checks both folders on the calling thread, then
 * passes the listed files to a new thread. There process0 manages the cursor, monitor and errors,
 * and process1 reports timing. process2 keeps only the bmp files, sorts them and runs process3 on
 * each in turn. process3 remaps every pixel channel through getLevelValue and saves the image. The
 * inherited measure fields carry progress and cancellation between these steps.
 */
package ixdefen.main.imgt;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 画像調整
 */
public class IMGTFilteringAction extends MeasurableAction {
	/*#
	 * メニュー名
	 * */
	private static final String MENU_NAME				="画像調整";
	/*#
	 * ファイル拡張子
	 * */
	private static final String FILE_EXTENSION_OPEN		="bmp";
	/*#
	 * アプリケーションメディアタ
	 * */
	private AppMediator appMediator;
	/**
	 * Created once and re-initialized on each later action.
	 */
	private IMGTFilteringDialog imgtFilteringDialog=null;

	/*#
	 * コンストラクタ
	 * */
	public IMGTFilteringAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator= appMediator;
	}
	/*#
	 * 処理
	 * */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

    	LandFrame landFrame = appMediator.getLandFrame();
		if (imgtFilteringDialog == null) {
			imgtFilteringDialog = new IMGTFilteringDialog(MENU_NAME, appMediator);
			imgtFilteringDialog.initialize();
			imgtFilteringDialog.pack();
			imgtFilteringDialog.setLocationToCenter(landFrame);
		} else {
			imgtFilteringDialog.initialize();
		}
		imgtFilteringDialog.show();
		if(!imgtFilteringDialog.isOK()){
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		/*# フォルダ選択 */
		String folderName= imgtFilteringDialog.getFolderOpen0();
		// Checks run in order: input named, exists, is a directory, then has files. The first
		// failure shows a warning and stops before any thread starts.
		if(folderName==null || folderName.length()==0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return ;
		}
		File file= new File(folderName);
		if(!file.exists()){
			appMediator.showWarningDialog("フォルダ["+folderName+"]がありません");
			return ;
		}
		if(!file.isDirectory()){
			appMediator.showWarningDialog("フォルダ["+folderName+"]はフォルダではありません");
			return ;
		}
		// The listing made here is the one the worker thread uses; files added later are not seen.
		File[] files= file.listFiles();
		if(files==null || files.length==0){
			appMediator.showWarningDialog("フォルダ["+folderName+"]にファイルがありません");
			return ;
		}

		/*# フォルダ選択 */
		String folderSave0= imgtFilteringDialog.getFolderSave0();
		if(folderSave0==null || folderSave0.length()==0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return ;
		}
		File file2= new File(folderSave0);
		if(!file2.exists()){
			appMediator.showWarningDialog("フォルダ["+folderSave0+"]がありません");
			return ;
		}
		if(!file2.isDirectory()){
			appMediator.showWarningDialog("フォルダ["+folderSave0+"]はフォルダではありません");
			return ;
		}

		spawn(files);
	}
	/*#
	 * 別スレッドを起動します
	 * */
	private void spawn(final File[] files){
        Runnable r = new Runnable() {
            public void run(){ //別スレッド
                process0(files);
            }
        };
        Thread thread = new Thread(r);
        thread.start();
	}

	/*#
	 * 処理0
	 * */
	private void process0(File[] files){
		/*# 報告 */
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME+"開始...");
		/*# カーソル待機 */
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oCursor= landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The finally block runs after either catch returns, so the cursor and end report are
		// restored on every exit.
		try{
			/*# モニター */
    		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(files);
		} catch (OutOfMemoryError ex) {
			System.gc();
			/*# 報告 */
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			measureProcessDone=true;
			/*# エラー表示 */
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return ;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ;
		} finally {
			/*# カーソル元 */
			landFrame.setCursor(oCursor);
			/*# 報告 */
			landReport.report(Reportable.REPORT, MENU_NAME+"終了");
			appMediator.showReportLastRow();
			measureProcessDone=true;
		}
	}

	/*#
	 * 処理1
	 * */
	private void process1(File[] files){
		LandReport landReport = appMediator.getLandReport();
		Performance performance = new Performance();

		this.process2(files);
		/*# キャンセルチェック */
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理がキャンセルされました");
		}

		/*# 報告 */
		performance.report(landReport);
		appMediator.updateDraw();
	}

	/*#
	 * 処理2
	 * */
	private void process2(File[] files){
		LandReport landReport = appMediator.getLandReport();
		/*# ファイルをbmpのみに */
		ArrayList<File> arrayListFiles= new ArrayList<File>(files.length);
		for(int i=0 ;i<files.length; i++){
			if(StringUtil.isSameExtension(files[i].getName(), FILE_EXTENSION_OPEN)){
				arrayListFiles.add(files[i]);
			}
		}
		/*# ソート */
		File[] files2= IMGTUtil.sortFile(arrayListFiles);
		if(files2==null){
			appMediator.showWarningDialog("デジカメ画像(bmpがありません");
			return ;
		}

		for(int i=0; i<files2.length; i++){
			/*# bmp */
			measureString0=""+(i+1)+"/"+files2.length+" "+files2[i].getName();
			this.process3(files2[i]);
			/*# キャンセルチェック */
			if(measureCanceled){
				break;
			}
		}
	}

	/*#
	 * 処理3
	 * */
	private boolean process3(File file){
		LandReport landReport = appMediator.getLandReport();
		/*# 計測 */
		measureCountAll=1;
		measureCountCurrent=0;

		/*# bmp */
		if(!StringUtil.isSameExtension(file.getName(), FILE_EXTENSION_OPEN)){
			return false;
		}
		/*# 読み込み */
		BufferedImage oScreenImage= IMGTUtil.createBufferedImage(file);
		if(oScreenImage==null){
			landReport.report(Reportable.WARNING
					, file.getAbsolutePath()+"リードできませんでした");
			return false;
		}
		int w= oScreenImage.getWidth();
		int h= oScreenImage.getHeight();
		landReport.report(Reportable.REPORT
				, file.getAbsolutePath()
				+"リード 幅="+w+ " 高さ="+h);
		String fileExtension= StringUtil.getFileExtension(file.getName());

		/*# 画像調整 */
		int minInput = imgtFilteringDialog.getLevelMin();
		int maxInput = imgtFilteringDialog.getLevelMax() ;
		int w2=w;
		int h2=h;
		BufferedImage oBufferedImage2 = new BufferedImage(w2, h2
				, BufferedImage.TYPE_INT_RGB) ;
		/*# 計測 */
		measureCountAll=w2;
		for (int x=0; x< w2 ;x++) {
			/*# 計測 */
			measureCountCurrent=x;
			for (int y=0; y< h2; y++) {
				int nCol = oScreenImage.getRGB(x, y);
				// Each channel is taken from the packed RGB value and remapped on its own with the
				// same min and max, and the output is written with full alpha.
				int r = (nCol>>16)&0xff ;
				int g = (nCol>> 8)&0xff ;
				int b = (nCol    )&0xff ;
				r= getLevelValue(r, minInput, maxInput);
				g= getLevelValue(g, minInput, maxInput);
				b= getLevelValue(b, minInput, maxInput);
				oBufferedImage2.setRGB(x, y, (0xff<<24) | (r<<16) | (g<<8) | b);
			}
			/*# キャンセルチェック */
			if (measureCanceled){
				// A cancelled image returns before saving, so no partly adjusted file is written.
				return false;
			}
		}

		/*# 画像保存 */
		IMGTUtil.saveImageFile(oBufferedImage2, imgtFilteringDialog.getFolderSave0()
				, StringUtil.getBodyName(file.getName()), fileExtension, landReport);
		appMediator.showReportLastRow();

		return true;
	}

	/*#
	 * 値の補正をします
	 * */
	private int getLevelValue(int value, int min, int max){
		// Values at or below min become 0 and values at or above max become 255. Values in between
		// scale linearly and are truncated. For example, min 50, max 200 and value 125 give
		// 255/150*75 = 127.5, which becomes 127. When min >= max, every value falls into the first
		// two branches, so the division never runs with a zero or negative range.
		int newValue=0;
		if(value<=min){
			newValue=0;
		} else if(value>=max){
			newValue=255;
		} else {
			double x= (255.0/(max-min))* (value-min);
			if(x<=0){
				newValue=0;
			} else if(x>=255){
				newValue=255;
			} else {
				newValue= (int)(x);
			}
		}
		return newValue;
	}
}
