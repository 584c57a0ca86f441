/*
 * Converts LAS point-cloud files into new LAS files. processDialog gets the input file or folder
 * and the output folder. process00 passes to process01, which builds the file list, then to
 * process02, which checks the output folder and calls process03 once per file. process03 creates a
 * fresh point list and reads the file with this object as the LASContainer. processLasPoint then
 * adds each point to that list, which is turned into format 2 or format 0 LAS points and written
 * with the input header's variable length records.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 LASをLASに変換するプロセス(LASコンバータ)
 <p>
 リード時にコールバックされた点を保存し、ファイル毎にLASとして保存する
 */
public class LASConvertToLas0Action extends WelraTroAction implements LASContainer {
    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME = "LASをLASに変換";
    /**
     * Holds Point3c or Point3d objects for the file being read; it must be non-null while
     * LASReader calls processLasPoint and is set to null after each file.
     */
    private ArrayList arrayListPoint3d;// 保存する点
    
    /**
     * Created on first use and reused afterwards, so later runs only re-initialize it.
     */
    private LASConvertToLas0Dialog lasConvertToLas0Dialog;
    
/**
 コンストラクタ
 @param hasLicense ライセンスの有無
 @param appMediator アプリケーションメディエータ
 */
    public LASConvertToLas0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME,appMediator);
        this.hasLicense=hasLicense;
    }
/**
 モーダル表示のダイヤログを表示してパラメータを設定する
 @return ダイアログがOKで閉じれらたらtrue そうでなければfalseを返す（処理終了）
 */
    @Override
    public boolean processDialog() {
        // With a license no confirmation is shown; without one, declining the confirmation ends
        // the action before the dialog appears.
        if (!hasLicense&&appMediator.showConfirmDialog(MENU_NAME,
              "ライセンスが設定されていないので、一部のデータしか保存しません")==false) return false; 
        LandFrame frame=appMediator.getLandFrame();
        // Only the first display builds, packs and centers the dialog over the frame; every
        // display calls initialize.
        if (lasConvertToLas0Dialog==null) {
            lasConvertToLas0Dialog=new LASConvertToLas0Dialog(MENU_NAME,appMediator);
            lasConvertToLas0Dialog.initialize(); 
            lasConvertToLas0Dialog.pack();
            lasConvertToLas0Dialog.setLocationToCenter(frame);
      } else {
            lasConvertToLas0Dialog.initialize(); 
      }
      lasConvertToLas0Dialog.setVisible(true);
      // Anything other than OK, such as cancelling, returns false so no processing follows.
      if (!lasConvertToLas0Dialog.isOK()) return false;
      return true;
    }
/**
 プロセス00
 @param checkInfoSelectFile 選択ファイル
 @param checkInfoOneFile 個別ファイル
 */
    @Override
    public boolean process00(CheckInfo checkInfoSelectFile,CheckInfo checkInfoOneFile,Rect3d rect3dDrawing) {
    	// Returns true even when process01 stopped on a warning or no file was written.
    	process01(checkInfoSelectFile,checkInfoOneFile,rect3dDrawing);
        return true;
    	
    }
    /**
     プロセス01=ファイルあるいはフォルダ指定なのでファイル一覧
     */
    private void process01(CheckInfo checkInfoSelectFile,CheckInfo checkInfoOneFile,Rect3d rect3dDrawing) {
        // Single-file mode rejects an empty path, a missing path and a path that is not a regular
        // file, each with its own warning.
        if (lasConvertToLas0Dialog.isFileOrFolderFile()) {
            String fileName=lasConvertToLas0Dialog.getOpenLas();
            if ((fileName==null)||fileName.length()==0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");          	
                return;
            }
            File file=new File(fileName);
            if (!file.exists()) {
                appMediator.showWarningDialog("ファイル[" +fileName+"]がありません");
              return;
            }
            if (!file.isFile()) {
                appMediator.showWarningDialog("ファイル[" +fileName+"]はファイルではありません");
              return;
            }
    		landReport.report(Reportable.REPORT,"入力LASファイル "+file.getAbsolutePath());
            // Wrapping the file in a one-element array lets process02 treat both modes the same
            // way.
            File[] files=new File[1];
            files[0]=file;
            process02(files,checkInfoSelectFile,checkInfoOneFile,rect3dDrawing);
        } else {
            File fileFolder=new File(lasConvertToLas0Dialog.getOpenLas());
            // A null result means there is nothing to convert, so the action stops before
            // reporting the folder.
            File[] files=LASFileFilter.listLasFiles(fileFolder,landReport);
            if (files==null) return;
            landReport.report(Reportable.REPORT,"入力フォルダ= "+fileFolder.getAbsolutePath());
            process02(files,checkInfoSelectFile,checkInfoOneFile,rect3dDrawing);
        }
    }
    
/**
プロセス02
@param files 処理するLASファイル群
@param checkInfoSelectFile 選択ファイル
@param checkInfoOneFile 個別ファイル
@param rect3dDrawing 描画領域
*/
    private void process02(File[] files,CheckInfo checkInfoSelectFile,CheckInfo checkInfoOneFile,Rect3d rect3dDrawing) {
        // The output folder must already exist; it is not created here.
        File lasDirectory=new File(lasConvertToLas0Dialog.getSaveLas());
        if (!lasDirectory.exists()) {
    		landReport.report(Reportable.WARNING,"LASファイル保存フォルダ"+lasDirectory.getAbsolutePath()+"がありません");
    		return;
        }
		landReport.report(Reportable.REPORT,"LAS出力フォルダ " +lasDirectory.getAbsolutePath());
        for (int f=0;f<files.length;f++) {
        	// f+1 is added as an integer before the text, so the third of five files gives "3 / 5
        	// " followed by its name.
        	String lasFileString=f+1+" / "+files.length+" "+files[f].getName();
            process03(lasFileString,files[f],lasDirectory,checkInfoOneFile,rect3dDrawing);
        }
    }
/**
プロセス03
@param lasFileString 処理するLASファイルの文字表示
@param lasFileInput 処理するLASファイル
@param lasDirectory 出力場所として指定されたフォルダ
@param checkInfoOneFile 個別ファイル
@param rect3dDrawing 地物データの描画領域
 */
    private void process03(String lasFileString,File lasFileInput,File lasDirectory,CheckInfo checkInfoOneFile,Rect3d rect3dDrawing) {
    	// A new list for every file keeps points from earlier files out of this file's output.
    	arrayListPoint3d=new ArrayList(10000000); // Point3dを保存
        // Inherited progress fields are reset here for reading and again later for saving.
        this.measureString0=lasFileString+" リード";
        this.measureCountCurrent=0;
        LASReader lasReader= new LASReader();
        LandFrame appFrame=appMediator.getLandFrame();	
        // The reader calls processLasPoint on this object for each point, filling
        // arrayListPoint3d.
        boolean processResult=lasReader.readLasFile(lasFileInput,this, landReport,true,appFrame);
        appMediator.showReportLastRow();
        // On a failed read the list is released and no output file is made.
        if (!processResult) {
        	arrayListPoint3d=null;
     	   return;
        }
        // 色付きの点ならフォーマット2、色なしならフォーマット0でLASポイントを作成
        Object[] objectArray=arrayListPoint3d.toArray(); 
        if (objectArray.length==0) {
        	arrayListPoint3d=null;
        	return;
        }
        int pointDataFormat;
        LASPoint[] lasPointArray;
        // Only the first point's type picks the format: a Point3c gives format 2 with colour,
        // otherwise format 0 with coordinates only.
        if (objectArray[0] instanceof Point3c) {
        	Point3c[] point3cArray=new Point3c[objectArray.length];
     	    System.arraycopy(objectArray,0,point3cArray,0,objectArray.length);
     	    pointDataFormat=2;
     	    lasPointArray=LASPointUtil.createLasPoint(point3cArray,pointDataFormat);	
        } else {
        	Point3d[] pointdArray=new Point3d[objectArray.length];
     	    System.arraycopy(objectArray,0,pointdArray,0,objectArray.length);
     	    pointDataFormat=0;
     	    lasPointArray=LASPointUtil.createLasPoint(pointdArray,pointDataFormat);		
        }
        // The list is no longer needed once the LASPoint array exists, so its reference is dropped
        // before writing.
        arrayListPoint3d=null;
        Chk.wrt("LASConvertToLas0Action::process03 lasPoint length = "+lasPointArray.length);
        this.measureString0=lasFileString+" 保存";
        this.measureCountCurrent=0;
        // The output keeps the input file's name, placed in the chosen output folder.
        File outputLASFile=new File(lasDirectory,lasFileInput.getName());
        LASWriter lasWriter=new LASWriter(); 
        LASHeader lasHeaderInput=lasReader.getLasHeader();
        // No extra bytes are written, while the variable length record count and records come from
        // the input header.
        byte[] extraByte=null;
        long sumOfVariableLengthRecords=0L;
        long numberOfVariableLengthRecords=lasHeaderInput.getNumberOfVariableLengthRecords();
        int pointWriteCount=lasWriter.saveLasFile1(lasHeaderInput,lasPointArray,extraByte,numberOfVariableLengthRecords,pointDataFormat,lasHeaderInput.getValiableLengthRecord(),outputLASFile,hasLicense,this);
		// The save is reported only when at least one point was written.
		if (pointWriteCount>0) landReport.reportSave(outputLASFile,"点数="+Fmt.insertComma(pointWriteCount));
		appMediator.showReportLastRow();
    }        
    
/**
 LASファイルのプロセス
 @param lasHeader LASヘッダー（未使用）
 @param x 座標X
 @param y 座標Y
 @param z 標高 
 @param intensity 輝度
 @param returnNumber
 @param numberOfReturns
 @param scanDirection
 @param edgeOfFlightLine
 @param classification 分類
 @param pointSourceId 領域id
 @param scanAngle
 @param gpsTime
 @param red 赤色
 @param green 緑色
 @param blue 青色
 @param nir
 @param extraByte
 */ 
    @Override
    public void processLasPoint(LASHeader lasHeader,double x,double y,double z,int intensity,byte returnNumber,byte numberOfReturns,byte scanDirection,byte edgeOfFlightLine, byte classification,short pointSourceId, int scanAngle,double gpsTime,int red,int green,int blue,int nir,byte[] extraByte) {
        // Only red decides whether a point has colour, and a negative value means it has none.
        // Dividing by 256 scales 16-bit colour to 0–255, so 65535 becomes 255 and 300 becomes 1.
        if (red>=0) { // 負数は色情報なし
            int redByte=red/256;  // 色をbyte化
            int greenByte=green/256;
            int blueByte=blue/256;
            Point3c point3c=new Point3c(x,y,z,redByte,greenByte,blueByte);
        	arrayListPoint3d.add(point3c); // 色情報付きで保存
        	
        } else {
        	Point3d point3dz=new Point3d(x,y,z);
        	arrayListPoint3d.add(point3dz); 
        }
        return;
    }
}
