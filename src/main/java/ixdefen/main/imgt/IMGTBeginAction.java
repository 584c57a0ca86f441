/*
 * Lets the user pick camera image folders in a dialog, then, on a background thread, loads each
 * folder's bmp images and stacks them as horizontal strips for IMGTMediator to hold.
 * actionPerformed shows the dialog and calls spawn. The new thread runs process0, which handles
 * the wait cursor, the monitor and errors, and calls process1. process1 calls process2 and then
 * redraws and reports. process2 validates the folders and places one strip per folder, with
 * process3 building each strip from bmp files and their matching csv clipping files. The inherited
 * measure fields carry the folder path, file counts and cancel flag through these steps.
 */
package ixdefen.main.imgt;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 画像位置調整開始
 */
public class IMGTBeginAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	/*#
	 * メニュー名
	 * */
	private static final String MENU_NAME				="画像位置調整開始";
	/*#
	 * ファイル拡張子
	 * */
	private static final String FILE_EXTENSION_OPEN ="bmp";
	/*#
	 * アプリケーションメディアタ
	 * */
	private AppMediator appMediator;
	/**
	 * Created on the first action and reused afterwards; later actions only re-initialize it, so
	 * it keeps its size and position.
	 */
	private IMGTBeginDialog imgtBeginDialog=null;

	/*#
	 * コンストラクタ
	 * */
	public IMGTBeginAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator= appMediator;
	}
	/*#
	 * 処理
	 * */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

    	LandFrame landFrame = appMediator.getLandFrame();
		if (imgtBeginDialog == null) {
			imgtBeginDialog = new IMGTBeginDialog(MENU_NAME, appMediator);
			imgtBeginDialog.initialize();
			imgtBeginDialog.pack();
			imgtBeginDialog.setLocationToCenter(landFrame);
		} else {
			imgtBeginDialog.initialize();
		}
		// The result is read right after setVisible, and nothing runs unless isOK confirms.
		imgtBeginDialog.setVisible(true);
		if(!imgtBeginDialog.isOK()){
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// The heavy work runs on a new thread so that actionPerformed returns at once.
		spawn();
	}
	/*#
	 * 別スレッドを起動します
	 * */
	private void spawn(){
        Runnable r = new Runnable() {
            public void run(){ //別スレッド
                process0();
            }
        };
        Thread thread = new Thread(r);
        thread.start();
	}

	/*#
	 * 処理0
	 * */
	private void process0(){
		/*# 報告 */
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "画像位置調整開始開始...");
		/*# カーソル待機 */
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is kept so that the finally block can restore it on every exit path.
		Cursor oCursor= landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			/*# モニター */
    		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			// If memory runs out, the partial work is abandoned with a warning. The finally block
			// still runs after either catch returns, so the cursor and the end report are always
			// restored.
			process1();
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
			landReport.report(Reportable.REPORT, "画像位置調整開始終了");
			appMediator.showReportLastRow();
			measureProcessDone=true;
		}
	}

	/*#
	 * 処理1
	 * */
	private void process1(){
		LandReport landReport = appMediator.getLandReport();
		Performance performance = new Performance();
		/*# 計測 */
		Rect3d oAreaInit=appMediator.getTotalDataBox();

		// The data box is read before process2 changes the data, so update2DArea is told whether
		// there was no data before. If it returns false, draw2D redraws instead.
		this.process2();
		/*# キャンセルチェック */
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理がキャンセルされました");
		}

		/*# 再描画 */
		if(!appMediator.update2DArea(oAreaInit==null)){
			appMediator.draw2D();
		}
		/*# 報告 */
		performance.report(landReport);
		appMediator.updateDraw();
	}

	/*#
	 * 処理2
	 * */
	private void process2(){
		// Clears earlier mediator state so that a run never mixes with the previous one.
		IMGTMediator.clear();

		/*# フォルダ選択 */
		if(imgtBeginDialog.isCamera1()){
		}
		// Folder slot 0 is always read. Slots 2 and 4 are read with camera 3, 4 or 5, slots 1 and
		// 3 only with camera 5, and slot 5 only with camera 4. For example, camera 4 uses slots 0,
		// 2, 4 and 5.
		boolean b3=imgtBeginDialog.isCamera3();
		boolean b4=imgtBeginDialog.isCamera4();
		boolean b5=imgtBeginDialog.isCamera5();
		String[] foldes= new String[6];
		foldes[0]=imgtBeginDialog.getFolderOpen0();
		if(b3 ||b4 ||b5){
			foldes[2]=imgtBeginDialog.getFolderOpen2();
			foldes[4]=imgtBeginDialog.getFolderOpen4();
		}
		if(b5){
			foldes[1]=imgtBeginDialog.getFolderOpen1();
			foldes[3]=imgtBeginDialog.getFolderOpen3();
		}
		if(b4){
			foldes[5]=imgtBeginDialog.getFolderOpen5();
		}
		
		/*# フォルダチェック */
		File[] files= new File[foldes.length];
		// Unused slots stay null and are skipped. The first folder that is missing, is not a
		// directory or is empty stops the run, before annotations are cleared or the mediator is
		// initialized.
		for(int i=0; i<foldes.length; i++){
			if(foldes[i]==null){
				continue;
			}
			files[i]= new File(foldes[i]);
			if(!files[i].exists()){
				appMediator.showWarningDialog("フォルダ["+files[i]+"]がありません");
				return ;
			}
			if(!files[i].isDirectory()){
				appMediator.showWarningDialog("フォルダ["+files[i]+"]はフォルダではありません");
				return ;
			}
			File[] files2= files[i].listFiles();
			if(files2==null || files2.length==0){
				appMediator.showWarningDialog("フォルダ["+files[i]+"]にファイルがありません");
				return ;
			}
		}

		/*# 注釈クリア */
		appMediator.clearAnnotation();

		/*# 画像処理 */
		IMGTData[] imgtDatas= new IMGTData[5];
		// y is the top of the next strip, and each strip is its A height plus its B height tall.
		// Slots are placed from 5 down to 0. For example, slot 5 with 100+50 sits at y=0, so the
		// next slot starts at y=150. z packs results at the front in that order, and a null from
		// process3 still takes a place.
		double y=0;
		int sizeX= imgtBeginDialog.getSizeX();
		int z=0;
		if(files[5]!=null){
			int sizeY0A= imgtBeginDialog.getSizeY5A();
			int sizeY0B= imgtBeginDialog.getSizeY5B();
			imgtDatas[z++]=process3(files[5], y, sizeX, sizeY0A, sizeY0B, false);
			y+=sizeY0A+ sizeY0B;
		}
		if(files[4]!=null){
			int sizeY0A= imgtBeginDialog.getSizeY4A();
			int sizeY0B= imgtBeginDialog.getSizeY4B();
			imgtDatas[z++]=process3(files[4], y, sizeX, sizeY0A, sizeY0B, false);
			y+=sizeY0A+ sizeY0B;
		}
		if(files[3]!=null){
			int sizeY0A= imgtBeginDialog.getSizeY3A();
			int sizeY0B= imgtBeginDialog.getSizeY3B();
			imgtDatas[z++]=process3(files[3], y, sizeX, sizeY0A, sizeY0B, false);
			y+=sizeY0A+ sizeY0B;
		}
		if(files[2]!=null){
			int sizeY0A= imgtBeginDialog.getSizeY2A();
			int sizeY0B= imgtBeginDialog.getSizeY2B();
			// Only slot 2 passes true, so only its images get file-name annotations.
			imgtDatas[z++]=process3(files[2], y, sizeX, sizeY0A, sizeY0B, true);
			y+=sizeY0A+ sizeY0B;
		}
		if(files[1]!=null){
			int sizeY0A= imgtBeginDialog.getSizeY1A();
			int sizeY0B= imgtBeginDialog.getSizeY1B();
			imgtDatas[z++]=process3(files[1], y, sizeX, sizeY0A, sizeY0B, false);
			y+=sizeY0A+ sizeY0B;
		}
		if(files[0]!=null){
			int sizeY0A= imgtBeginDialog.getSizeY0A();
			int sizeY0B= imgtBeginDialog.getSizeY0B();
			imgtDatas[z++]=process3(files[0], y, sizeX, sizeY0A, sizeY0B, false);
			y+=sizeY0A+ sizeY0B;
		}

		/*# 初期化 */
		IMGTMediator.initialize(imgtDatas, this.appMediator);
	}

	/*#
	 * 処理3
	 * */
	private IMGTData process3(File file
			, double y, int sizeX, int sizeY0A, int sizeY0B, boolean bAnnotation){
		LandReport landReport = appMediator.getLandReport();

		/*# ファイル */
		File[] files0 = file.listFiles();
		// An unlistable or empty folder, or a null from sortFile, gives null for this strip.
		if(files0==null || files0.length==0){
			return null;
		}
		/*# bmpファイル */
		ArrayList<File> arrayList= new ArrayList<File>(files0.length);
		for(int i=0; i<files0.length; i++){
			if(StringUtil.isSameExtension(files0[i].getName(), FILE_EXTENSION_OPEN)){
				arrayList.add(files0[i]);
			}
		}

		/*# ソート */
		File[] files= IMGTUtil.sortFile(arrayList);
		if(files==null){
			return null;
		}

		/*# 画像読み込み */
		ArrayList<IMGTImage> arrayListOpenClipping= new ArrayList<IMGTImage>(files.length);
		// x moves right by sizeX for each accepted image, laying the images side by side within
		// the strip.
		double x=0;
		/*# 計測 */
		measureString0=file.getAbsolutePath();
		measureCountAll=files.length;
		for(int i=0; i<files.length ;i++){
			/*# 計測 */
			measureCountCurrent=i;
			/*# bmp */
			if(StringUtil.isSameExtension(files[i].getName(), FILE_EXTENSION_OPEN)){
				/*# 取得範囲 */
				String csv= StringUtil.getChangedExtension(files[i].getAbsolutePath(), "csv");
				File csvFile= new File(csv);
				double[] resolutions= new double[2];
				Point oPoint= IMGTUtil.readClippingCsv(csvFile, resolutions, landReport);
				if(oPoint==null){
					continue;
				}
				// The clip is centred horizontally on the point, with sizeY0A above it and sizeY0B
				// below. For example, point (500,300), sizeX 200, A 100 and B 50 give a clip at
				// (400,200) of size 200x150.
				double xMin= oPoint.x - sizeX/2.0;
				double yMin= oPoint.y - sizeY0A;
				Rectangle oDataArea= new Rectangle((int)xMin, (int)yMin, sizeX, sizeY0A+ sizeY0B);
				/*# 描画範囲 */
				Rect2d dataBox2D= new Rect2d(x,y,x+sizeX, y+ sizeY0A+ sizeY0B);
				IMGTImage oOpenClipping= new IMGTImage(files[i], dataBox2D
						, oPoint.x, oPoint.y, resolutions[0], resolutions[1], oDataArea, landReport);
				arrayListOpenClipping.add(oOpenClipping);
				x+=sizeX;
				/*# 注釈 */
				if(bAnnotation){
					Point3d pos= new Point3d(dataBox2D.minX, dataBox2D.minY, 0);
					appMediator.addAnnotation(
							pos, files[i].getName()
							, null, 0, null);
				}
			}
		}

		/*# 配列に変換 */
		int size= arrayListOpenClipping.size();
		// If no image was accepted, no IMGTData is made.
		if(size==0){
			return null;
		}
		Object[] o= arrayListOpenClipping.toArray();
		IMGTImage[] openClippings= new IMGTImage[size];
		System.arraycopy(o, 0, openClippings, 0, size);
		/*# データ */
		return new IMGTData(openClippings);
	}

}
