/*
 * Lets the user pick a folder of images and loads, on a background thread, those images that cover
 * the current 2D view and are not already loaded. The images are chosen in one of two ways. In
 * sheet mode, sheet codes for the view rectangle at a chosen scale are matched against the ends of
 * file names. Otherwise, each image's world file is read and its footprint is tested against the
 * view. actionPerformed fills three aligned lists and asks for confirmation. process1 then starts
 * a thread that runs process2, which sets up the cursor and the report and calls process3 to load
 * and register each image.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.image.ImageData;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.AffineTransformUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.Map2DPanel;
import ixdefen.main.image.ImageMediator;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

public class CommonReadImageAction extends AbstractAction{
 private static final long serialVersionUID = 1L;
 public static final String MENU_NAME_0= "参照 画像";
 public static final String MENU_NAME_1= "開く オルソ(2D表示範囲)";


 private String menuName;
 /**
  * Created on the first invocation and then reused; initialize() is called again before each
  * showing, so earlier choices are reset.
  */
 private CommonReadImageDialog commonReadImageDialog;
 private AppMediator appMediator;

 public CommonReadImageAction(String menuName,AppMediator appMediator) {
  super(menuName+"...");
  this.menuName=menuName;
  this.appMediator=appMediator;
 }

 @Override
 public void actionPerformed(ActionEvent ae){
  LandReport landReport= this.appMediator.getLandReport();
  int panelNo= this.appMediator.getPanelIndex(-1);
  Map2DPanel map2DPanel= this.appMediator.getMap2DPanel(panelNo);
  if(map2DPanel==null){
   ErrorLog.println("CommonReadImage::actionPerformed null map2DPanel");
   return ;
  }
  LandFrame landFrame= this.appMediator.getLandFrame();
  if(this.commonReadImageDialog == null){
   this.commonReadImageDialog= new CommonReadImageDialog(this.menuName,this.appMediator);
   this.commonReadImageDialog.initialize();
   this.commonReadImageDialog.pack();
   this.commonReadImageDialog.setLocationToCenter(landFrame);
  }else{
   this.commonReadImageDialog.initialize();
  }
  this.commonReadImageDialog.setVisible(true);
  if(!this.commonReadImageDialog.isOK()){
   return ;
  }
  // The 2D area is refreshed before the view rectangle is read below, so the rectangle reflects
  // the refreshed area; a failed refresh is only logged and the search continues.
  if(this.commonReadImageDialog.isRefer3D() && this.appMediator.getTotalDataBox() != null) {
   if(!this.appMediator.update2DArea(true)) {
    Chk.wrt("CommonReadImage::actionPerformed update 2D panel");
   }
  }
  Rect2d rect2dPanel= map2DPanel.getWorldRect();
  if(rect2dPanel == null){
   ErrorLog.println("CommonReadImage::actionPerformed null rect2dPanel");
   return;
  }
  String strPath= this.commonReadImageDialog.getFolderImage();
  if(strPath == null || strPath.length() == 0){
   this.appMediator.showWarningDialog("[ファイル]-[" + this.menuName+ "]で画像ファイルのフォルダが指定されていません");
   return;
  }

  File folderImage = new File(strPath);
  if(!folderImage.exists()){
   this.appMediator.showWarningDialog("画像ファイルのフォルダ[" + strPath + "]がありません");
   return ;
  } else if(!folderImage.isDirectory() ){
   this.appMediator.showWarningDialog("画像ファイルのフォルダ[" + strPath + "]はフォルダではありません");
   return ;
  }
  File[] files= folderImage.listFiles();
  if(files == null || files.length == 0){
   this.appMediator.showWarningDialog("画像ファイルのフォルダ[" + strPath + "]にファイルがありません");
   return;
  }
  // The three lists are parallel: index i in each describes the same image, so every add must
  // happen on all three together.
  ArrayList<File> fileList= new ArrayList(files.length);
  ArrayList<Rect2d> worldRectList= new ArrayList(files.length);
  ArrayList<TFWData> tfwDataList= new ArrayList(files.length);

  //メインルーチン
  int matchCount=0;//交差すると判定された個数、既に読み込まれたファイルもカウント
  if(this.commonReadImageDialog.isRefSheet()){
   // The dialog options map to scales 500, 1000, 2500 and 2500 (the second 2500 option also sets
   // refCourse); if none is selected, 5000 is used.
   int scale=500;
   boolean refCourse=false;
   if(this.commonReadImageDialog.isScale500()){
    scale=500;
   }else if(this.commonReadImageDialog.isScale1000()){
    scale=1000;
   }else if(this.commonReadImageDialog.isScale2500A()){
    scale=2500;
   }else if(this.commonReadImageDialog.isScale2500B()){
    scale=2500;
    refCourse=true;
   }else{
    scale=5000; //デフォルト１／５千
   }
   ArrayList<String> nameList= new ArrayList(10);
   ArrayList<Rect2d> rect2dList= new ArrayList(10);
   // nameList and rect2dList are filled in parallel, so the rectangle at index j is the footprint
   // of sheet code j and becomes the image's world rectangle.
   int count= SheetUtil.calcSheetRect(0, scale,refCourse,false,
          rect2dPanel.minX, rect2dPanel.minY, rect2dPanel.maxX, rect2dPanel.maxY,
           nameList,rect2dList,landReport);
   Chk.wrt("CommonReadImageAction::actionPerformed count="+count);
   if(count == 0){
    ErrorLog.println("CommonReadImageAction::actionPerformed fail nameList "+rect2dPanel);
    return;
   }
   Object[] sheetCodes= nameList.toArray();
   // The length of the first code is used for every comparison, so the file name's tail is
   // compared against codes of that length; for example, a 6-character code makes body
   // "photo_AB1234" compare as "AB1234".
   int charCount= ((String)sheetCodes[0]).length();
   for(int i=0;i<files.length;i++){
    if(files[i].isFile()){
     String str= files[i].getName();
     String strWorldFile= TFWDataUtil.getWorldFileName(str);
     // Only the world-file name is checked here; in this mode the world file itself is never read,
     // and a null name means the extension is not an image type with a world file.
     if(strWorldFile==null)continue;
     String bodyName=StringUtil.getBodyName(str);
     int index= bodyName.length()-charCount;
     // A body name shorter than the code cannot match and would make substring throw.
     if(index <0)continue;
     String strSheet= bodyName.substring(index,bodyName.length());
     for(int j=0;j<sheetCodes.length;j++){
      // The comparison ignores case, unlike isDoneRead, which compares exact full paths.
      if(strSheet.compareToIgnoreCase((String)sheetCodes[j])!=0)continue;
      matchCount++;
      // An already-loaded file still counts in matchCount but is not queued; break stops at the
      // first matching code either way.
      if(isDoneRead(files[i]))break;
      fileList.add(files[i]);
      worldRectList.add(rect2dList.get(j));
      tfwDataList.add(null);//ダミー, 各リストの位置を合わせる
      break;
     }//end loop j, 一致する図葉の識別符を探す
    }
   }//end loop i for files,写真毎のループ
  }else{
   for(int i=0;i<files.length;i++){
    if(files[i].isFile()){
     String path= files[i].getAbsolutePath();
     String strWorldFile= TFWDataUtil.getWorldFileName(path);
     if(strWorldFile == null)continue;
     File file= new File(strWorldFile);
     if(!file.exists())continue;
     TFWData tfwData= new TFWData();
     if(!tfwData.readWorldFile(strWorldFile,landReport))continue;

     Rect2d rect2d= tfwData.getWorldRectangle(files[i]);
     // The rectangle is cloned so that the rotated bounding box can replace the copy for the
     // intersection test, while the unrotated rect2d is what gets stored.
     Rect2d rctCopy= rect2d!=null ? (Rect2d)rect2d.clone() : null;
     if(rctCopy!=null && !tfwData.isRotationZero() ){
      AffineTransform affineTransform= tfwData.getAffineTransform();
      if(affineTransform!=null){
       // For a rotated image, the image's pixel size is pushed through the affine transform, and
       // the bounding rectangle of the result is used to test overlap.
       Rect2d rect2dTranspose= AffineTransformUtil.getRect2dTransformed(TIFUtil.getImageSize(files[i]), affineTransform);
       if(rect2dTranspose!=null)rctCopy=rect2dTranspose;
      }
     }
     // When rect2d is null, rctCopy is also null; the short-circuit check avoids calling
     // isIntersect on null.
     if(rect2d == null || !rctCopy.isIntersect(rect2dPanel) )continue;
     matchCount++;
     if(isDoneRead(files[i]))continue;
     fileList.add(files[i]);
     worldRectList.add(rect2d);
     tfwDataList.add(tfwData);
    }
   }//end loop i for files,写真毎のループ
  }

  if(matchCount ==0){
   this.appMediator.showWarningDialog("現在の表示範囲に該当する画像ファイルはありません");
   return;
  }
  int fileCount= fileList.size();
  if(fileCount == 0){
   this.appMediator.showWarningDialog("現在の表示範囲に"+matchCount+"個の画像ファイルが該当しますが、既に読み込まれています");
   return ;
  }
  File[] files2= new File[fileCount];
  Rect2d[] rect2dArray= new Rect2d[fileCount];
  TFWData[] TFWDataArray= new TFWData[fileCount];
  for(int i=0;i<fileCount;i++) {
   files2[i]= fileList.get(i);
   rect2dArray[i]= worldRectList.get(i);
   TFWDataArray[i]= tfwDataList.get(i);
  }
  String strMessage="以下の"+fileCount+"個の画像ファイルをリードします";
  for(int i=0;i<fileCount;i++) {
   // A newline is added before names 0, 5, 10 and so on, so 12 files are shown on three lines.
   if(i%5 == 0)strMessage+="\n";
   strMessage+=" "+files2[i].getName();
  }
  if(!this.appMediator.showConfirmDialog(this.menuName,strMessage))return;
  this.process1(files2,rect2dArray,TFWDataArray);
 }

 /**
  * Loading runs off the event thread; the dialogs above ran on it, so the UI stays responsive
  * while images load.
  */
 private void process1(File[] files,Rect2d[] rect2dArray,TFWData[] TFWDataArray){
  Runnable task = new Runnable(){
   @Override
   public void run(){
    process2(files,rect2dArray,TFWDataArray);
   }
  };
  Thread thread=new Thread(task);
  thread.start();
 }

 /**
  * The wait cursor is restored in finally, which also runs after the early return on
  * OutOfMemoryError. Other exceptions are only printed, after which the end report is still
  * written.
  */
 private void process2(File[] files,Rect2d[] rect2dArray,TFWData[] TFWDataArray){
  Performance performance = new Performance();
  LandReport landReport=this.appMediator.getLandReport();
  landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));

  LandStatusBar landStatusBar= this.appMediator.getLandStatusBar();
  landStatusBar.message(this.menuName+"開始...");

  LandFrame landFrame= this.appMediator.getLandFrame();
  Cursor cursor= landFrame.getCursor();
  landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  try {
   this.process3(files, rect2dArray,TFWDataArray);
  } catch (OutOfMemoryError e) {
   System.gc();
   landReport.report(Reportable.WARNING
    ,"メモリ不足で処理を中断しました");
   landReport.report(Reportable.SEPARATOR,null);
   this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
   return;
  } catch (Exception e) {
   e.printStackTrace();
  } finally {
   landFrame.setCursor(cursor);
   performance.report(landReport);
   landReport.report(Reportable.REPORT,this.menuName+"終了");
   landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
   landStatusBar.message(this.menuName+"終了");
   this.appMediator.showReportLastRow();
  }
 }

 private void process3(File[] files,Rect2d[] rect2dArray,TFWData[] TFWDataArray){
   LandReport landReport= this.appMediator.getLandReport();
   ArrayList<ImageMediator> imageMediatorList= this.appMediator.getImageMediatorList(0);
   int oldSize=imageMediatorList.size();
   for(int i=0;i<files.length;i++){
    AffineTransform affineTransform=null;
    // A transform is passed only for rotated world files; sheet-mode entries have null TFWData, so
    // they are placed by their sheet rectangle alone.
    if(TFWDataArray[i]!=null && !TFWDataArray[i].isRotationZero()){
     affineTransform= TFWDataArray[i].getAffineTransform();
    }
    ImageData imageData= new ImageData(files[i].getAbsolutePath(),files[i].getName()
      ,rect2dArray[i],affineTransform,true,0);
    boolean bRet= imageData.loadImage();
    if(bRet){
     ImageMediator imageMediator= new ImageMediator(imageData);
     this.appMediator.addImageMediator(imageMediator,0);
     this.appMediator.getDataManager().addImageNode(files[i].getName(),imageMediator,0);

     landReport.report(Reportable.REPORT
      ,files[i].getAbsolutePath()+"(" +imageData.getWidth()+"x"+imageData.getHeight()+"ピクセル)をリードしました");
    }else{
     landReport.report(Reportable.WARNING
      ,files[i].getAbsolutePath()+ " がリードできませんでした");
    }
   }
   this.appMediator.draw2D();
   // The reported count is the growth of list 0, so failed loads are excluded; for example, 5
   // files with 1 failure report 4.
   int newSize=this.appMediator.getImageMediatorList(0).size();
   landReport.report(Reportable.REPORT
      ,((newSize-oldSize))+ "個の画像ファイルをリードしました");

 }
 //fileが既に読み込まれているかを判定する
 private boolean isDoneRead( File file){
  // The match is exact and on the full path, so the same name in another folder is not counted as
  // already read.
  String fileName= file.getAbsolutePath();
  // The loaded list is scanned linearly on every call, so the cost is files times loaded images.
  ArrayList<ImageMediator> imageMediatorList= this.appMediator.getImageMediatorList(0);
  for(int i=0,n=imageMediatorList.size();i<n;i++){
   ImageData imageData= imageMediatorList.get(i).getImageData();
   if(imageData.getFullName().compareTo(fileName)==0){
    return true;
   }
  }
  return false;
 }
}
