/*
 * Converts every point file of one chosen format in an input folder into shapefiles: a point
 * shapefile, a polygon shapefile of squares around each point, or both. processDialog checks the
 * dialog's folders and format. process00 then hands off to process01, which walks the matching
 * files and sends each one through two passes over the same file. process02 scans the file to size
 * each column (byte width, numeric or character type, decimal places), and process03 turns those
 * sizes into field definitions. process04 then rereads the file to create the records, and
 * process03 writes them out. Progress and cancellation go through the inherited measure fields,
 * which are checked after each line and each file.
 */
package ixdefen.main.shp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//------------------------------------------------------------------------------
/**
 * 点群コンマファイルからの変換処理
 */
public class SHPConvertPointToShpAction extends WelraTroAction {
  private static final long serialVersionUID=1L;
  
//------------------------------------------------------------------------------
  private static final String MENU_NAME="ポイントファイルから変換";
//------------------------------------------------------------------------------
  private SHPConvertPointToShpDialog shpConvertPointToShpDialog;
  private boolean license80=false;
//------------------------------------------------------------------------------
  /**
   * constructor
   */
  public SHPConvertPointToShpAction(AppMediator am){
    super(MENU_NAME,am);
  }
//------------------------------------------------------------------------------
  /**
   * 条件入力ダイアログを表示する
   * @return OKならtrue, キャンセルならfalse
   */
  @Override
  public boolean processDialog(){
    // Without a license the user must confirm a limited conversion; declining cancels before the
    // dialog is shown.
    if(AppOpt.isLicenseOK()==false){
      if(appMediator.showConfirmDialog(
        MENU_NAME,
        "ライセンスが設定されていないので、一部のデータしか変換しません")==false){
          return(false);
      }
      license80=true;
    }
    
    LandFrame lf=appMediator.getLandFrame();
    // The dialog is built, packed and centred over the main frame only once; later calls just
    // reinitialize its fields.
    if(shpConvertPointToShpDialog==null){
      shpConvertPointToShpDialog=new SHPConvertPointToShpDialog(MENU_NAME,appMediator);
      shpConvertPointToShpDialog.initialize();
      shpConvertPointToShpDialog.pack();
      shpConvertPointToShpDialog.setLocationToCenter(lf);
    }
    else {
      shpConvertPointToShpDialog.initialize();
    }
    shpConvertPointToShpDialog.show();
    if(shpConvertPointToShpDialog.isOK()==false)return(false);
    
    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);
    
    // The input folder must be non-empty, exist, be a directory and contain at least one entry;
    // any failure warns and returns false.
    String fPoint=shpConvertPointToShpDialog.getFolderOpenPoint();
    if(fPoint==null || fPoint.length()==0){
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return(false);
    }
    File fP=new File(fPoint);
    if(fP.exists()==false){
      appMediator.showWarningDialog("フォルダ["+fPoint+"]がありません");
      return(false);
    }
    if(fP.isDirectory()==false){
      appMediator.showWarningDialog("フォルダ["+fPoint+"]はフォルダではありません");
      return(false);
    }
    File[] flist=fP.listFiles();
    if(flist==null || flist.length==0){
      appMediator.showWarningDialog("フォルダ["+fPoint+"]にファイルがありません");
      return(false);
    }
    
    // SHPポイント出力フォルダ
    String fSHPPoint=shpConvertPointToShpDialog.getFolderSaveShpPoint();
    // Output folders are optional: an empty value skips that output, but a named folder must
    // already exist as a directory, since nothing here creates it.
    if(fSHPPoint!=null && fSHPPoint.length()>0){
      File f=new File(fSHPPoint);
      if(f!=null){
        if(f.exists()==false){
          appMediator.showWarningDialog("フォルダ["+fSHPPoint+"]がありません");
          return(false);
        }
        if(f.isDirectory()==false){
          appMediator.showWarningDialog("フォルダ["+fSHPPoint+"]はフォルダではありません");
          return(false);
        }
      }
    }
    
    // SHPポリゴン出力フォルダ
    String fSHPPolygon=shpConvertPointToShpDialog.getFolderSaveShpPolygon();
    if(fSHPPolygon!=null && fSHPPolygon.length()>0){
      File f=new File(fSHPPolygon);
      if(f!=null){
        if(f.exists()==false){
          appMediator.showWarningDialog("フォルダ["+fSHPPolygon+"]がありません");
          return(false);
        }
        if(f.isDirectory()==false){
          appMediator.showWarningDialog("フォルダ["+fSHPPolygon+"]はフォルダではありません");
          return(false);
        }
      }
    }

    // Format flags are tested in order and each true flag overwrites the last, so if several are
    // set the last true one of sim, csv, txt, xyz, dat wins; with none set the extension stays
    // sim.
    String extention="sim";
    if(shpConvertPointToShpDialog.isFormatSim()){
      extention="sim";
    }
    if(shpConvertPointToShpDialog.isFormatCsv()){
      extention="csv";
    }
    if(shpConvertPointToShpDialog.isFormatTxt()){
      extention="txt";
    }
    if(shpConvertPointToShpDialog.isFormatXyz()){
      extention="xyz";
    }
    if(shpConvertPointToShpDialog.isFormatDat()){
      extention="dat";
    }
    // Only files with the matching extension are kept; e.g. with csv chosen, a.csv passes and
    // a.txt is dropped, and a folder with no match is rejected here rather than during conversion.
    ArrayList<File> inputList=new ArrayList<File>(flist.length);
    for(int i=0;i<flist.length;i++){
      if(StringUtil.isSameExtension(flist[i].getName(),extention)){
        inputList.add(flist[i]);
      }
    }
    if(inputList.isEmpty()){
      appMediator.showWarningDialog("フォルダ["+fPoint+"]には拡張子"+extention+"のファイルがありません");
      return(false);
    }
    Object[] a=inputList.toArray();
    File[] inputArray=new File[a.length];
    System.arraycopy(a,0,inputArray,0,a.length);
    return(true);
  }
//------------------------------------------------------------------------------
  /**
   * 変換処理を実行する
   */
  @Override
  public boolean process00(CheckInfo aInfo,CheckInfo pInfo,GeoStateEdit ge){
    // The other two arguments are not used, and the result is always true whether or not any file
    // was converted or the run was cancelled.
    process01(aInfo);
    return(true);
  }
//------------------------------------------------------------------------------  
  /**
   * 入力ファイルごとに処理
   */
  private void process01(CheckInfo aInfo){
    // The folder list, outputs and extension are recomputed from the dialog rather than carried
    // over from processDialog.
    String fPoint=shpConvertPointToShpDialog.getFolderOpenPoint();
    File fP=new File(fPoint);
    File[] flist=fP.listFiles();

    // A null output folder means that kind of shapefile is not produced; process03 checks each for
    // null.
    File fSHPPoint=null;
    // SHPポイント出力フォルダ
    String fshpP=shpConvertPointToShpDialog.getFolderSaveShpPoint();
    if(fshpP!=null && fshpP.length()>0){
      File f=new File(fshpP);
      fSHPPoint=f;
    }
    File fSHPPolygon=null;
    // SHPポリゴン出力フォルダ
    String fshpPoly=shpConvertPointToShpDialog.getFolderSaveShpPolygon();
    if(fshpPoly!=null && fshpPoly.length()>0){
      File f=new File(fshpPoly);
      fSHPPolygon=f;
    }

    String extention="sim";
    if(shpConvertPointToShpDialog.isFormatSim()){
      extention="sim";
    }
    if(shpConvertPointToShpDialog.isFormatCsv()){
      extention="csv";
    }
    if(shpConvertPointToShpDialog.isFormatTxt()){
      extention="txt";
    }
    if(shpConvertPointToShpDialog.isFormatXyz()){
      extention="xyz";
    }
    if(shpConvertPointToShpDialog.isFormatDat()){
      extention="dat";
    }
    ArrayList<File> inputList=new ArrayList<File>(flist.length);
    for(int i=0;i<flist.length;i++){
      if(StringUtil.isSameExtension(flist[i].getName(),extention)){
        inputList.add(flist[i]);
      }
    }
    if(inputList.isEmpty()){
      appMediator.showWarningDialog("フォルダ["+fPoint+"]には拡張子"+extention+"のファイルがありません");
      return;
    }
    Object[] a=inputList.toArray();
    File[] inputArray=new File[a.length];
    System.arraycopy(a,0,inputArray,0,a.length);
    
    for(int i=0;i<inputArray.length;i++){
      // Progress label such as "2 / 5 points.csv": one-based index, file count and file name.
      measureString0=(i+1)+" / "+inputArray.length+" "+inputArray[i].getName();
      process02(inputArray[i],fSHPPoint,fSHPPolygon,aInfo);
      // A cancellation raised while a file is processed also stops the remaining files.
      if(measureCanceled)break;
    }
  }
//------------------------------------------------------------------------------
  /**
   * フィールドの文字列長・小数点桁数・型を調べる
   * @param inputFile 入力ファイル
   * @param fSHPPoint SHPポイント出力フォルダ
   * @param fSHPPolygon SHPポリゴン出力フォルダ
   */
  private void process02(File inputFile,
      File fSHPPoint,
      File fSHPPolygon,
      CheckInfo aInfo){
    // Per-column statistics are kept in parallel arrays indexed by column, allowing up to 10000
    // columns; counter starts at -1 to mean the column was never seen, and type starts as numeric
    // until a non-numeric value appears.
    boolean formatSim=shpConvertPointToShpDialog.isFormatSim();
    int max=10000;
    int[] counter=new int[max];
    char[] type=new char[counter.length];
    int[] decimal=new int[counter.length];
    for(int i=0;i<counter.length;i++){
      counter[i]=-1; // 文字列長（byte）
      type[i]='N'; // フィールド型(CNF)
    }
    boolean coordZ=false;

    // Progress is measured in characters read against the file length; two are added per line for
    // the line ending that readLine strips.
    measureCountAll=inputFile.length();
    measureCountCurrent=0;
    try {
      FileReader fr=new FileReader(inputFile);
      BufferedReader br=new BufferedReader(fr);
      
      if(formatSim){
        String l;
        while((l=br.readLine())!=null){
          measureCountCurrent+=l.length()+2;
          // Only SIM records beginning with A01 and having at least six comma-separated fields are
          // used; fields 1 to 5 become columns 0 to 4 (code, name, X, Y, height).
          if(l.regionMatches(0,"A01",0,3)){
          ArrayList<String> list=StringUtil.parseComma(l);
          if(list.size()>5){
            String code=list.get(1);
            String name=list.get(2);
            String x=list.get(3);
            String y=list.get(4);
            String h=list.get(5);
            countStringLength(0,code,counter);
            countStringLength(1,name,counter);
            countStringLength(2,x,counter);
            countStringLength(3,y,counter);
            countStringLength(4,h,counter);
            
            if(x!=null && x.length()>0){
              if(StringUtil.isFloatNumberWithDot(x)){
                int d=StringUtil.getDecimalPlace(x);
                if(d>decimal[2])decimal[2]=d;
              }
            }
            if(y!=null && y.length()>0){
              if(StringUtil.isFloatNumberWithDot(y)){
                int d=StringUtil.getDecimalPlace(y);
                if(d>decimal[3])decimal[3]=d;
              }
            }
            // Z output is chosen if any height value is a dotted decimal number; otherwise the
            // shapes are 2D.
            if(h!=null && h.length()>0){
              if(StringUtil.isFloatNumberWithDot(h)){
                coordZ=true;
                int d=StringUtil.getDecimalPlace(h);
                if(d>decimal[4])decimal[4]=d;
              }
            }
          }
          }
          if(measureCanceled)break;
        }
        // SIM
        type[0]='N';
        type[1]='C';
        type[2]='N';
        type[3]='N';
        type[4]='N';
      }
      else {
        // CSV,TXT,XYZ,DAT
        coordZ=shpConvertPointToShpDialog.isCoordXYZ();
        if(shpConvertPointToShpDialog.hasHeader()){
          br.readLine();
        }
        String l;
        while((l=br.readLine())!=null){
          measureCountCurrent+=l.length()+2;
          // Fields are split on comma or space, so columns are filled from index 0 upward and
          // every column seen in any row gets a width.
          ArrayList<String> list=StringUtil.parseAny(l,", ");
          int size=list.size();
          for(int i=0;i<size;i++){
            String s=list.get(i);
            countStringLength(i,s,counter);
            if(s!=null && s.length()>0){
              // A column stays numeric while every non-empty value is a number, tracking the
              // largest decimal count; one non-numeric value makes it character for good with zero
              // decimals. E.g. 1.5 then abc gives N with 1 decimal, then C with 0, and a later
              // 2.25 leaves it at 0.
              if(StringUtil.isNumber(s)){
                if(type[i]=='N'){
                  int d=StringUtil.getDecimalPlace(s);
                  if(d>decimal[i])decimal[i]=d;
                }
              }
              else {
                type[i]='C';
                decimal[i]=0;
              }
            }
          }
          
          if(measureCanceled)break;
        }
      }
      br.close();
    }
    catch(IOException ioe){}
    
    // A cancelled scan writes nothing for this file.
    if(measureCanceled)return;
    
    process03(inputFile,counter,type,decimal,coordZ,fSHPPoint,fSHPPolygon,aInfo);
  }
//------------------------------------------------------------------------------
  /**
   * 集計したフィールドの型・長さを設定してSHPデータを定義する
   */
  private void process03(File fInput,
      int[] counter,
      char[] type,
      int[] decimal,
      boolean coordZ,
      File fSHPPoint,
      File fSHPPolygon,
      CheckInfo aInfo){
    // 配列ありの数を調べる
    int fieldSize=0;
    // The field count is the number of leading columns ever seen, stopping at the first -1; e.g.
    // counter {4, 12, 7, -1, ...} gives three fields.
    for(int i=0;i<counter.length;i++){
      if(counter[i]<0)break;
      fieldSize=i+1;
      Chk.wrt("SHPConvertPointToShpAction::preocess03 counter["+i+"]="+counter[i]);
    }
    Chk.wrt("SHPConvertPointToShpAction::preocess03 size="+fieldSize);
    landReport.report(Reportable.REPORT,"フィールド数="+fieldSize);
    
    String shpNameBody=StringUtil.getBodyName(fInput.getName());
    
    String[] name=new String[fieldSize];
    char[] ftype=new char[fieldSize];
    int[] length=new int[fieldSize];
    int[] dec=new int[fieldSize];
    int[] offset=new int[fieldSize];
    int[] primary=new int[fieldSize];
    // Each field takes its measured type, byte width and decimals under a generic name 列1, 列2 and
    // so on; offset and primary are zeroed.
    for(int i=0;i<fieldSize;i++){
      name[i]="列"+(i+1);
      ftype[i]=type[i];
      length[i]=counter[i];
      dec[i]=decimal[i];
      offset[i]=0;
      primary[i]=0;
    }
    // SIM field names replace the generic column names; applied only when the five SIM columns
    // are present.
    if(shpConvertPointToShpDialog.isFormatSim() && fieldSize>=5){
      name[0]="点番号";
      name[1]="点名称";
      name[2]="X";
      name[3]="Y";
      name[4]="Z";
    }
    shpConvertPointToShpDialog.isCoordXYZ();
    // SHPデータを新しく作る
    SHPData dP=null;
    // Both shapefiles share the same field definitions and take the input file's base name with
    // .shp inside their own output folders.
    if(fSHPPoint!=null){
      File fCurrent=new File(fSHPPoint,shpNameBody+".shp");
      // shape type: 11=PointZ, 1=Point
      dP=new SHPData(coordZ?11:1,
          fCurrent.getName(),fCurrent.getAbsolutePath(),
          name,ftype,length,dec,offset,primary,landReport);
      dP.setEditable();
    }
    SHPData dPoly=null;
    if(fSHPPolygon!=null){
      File fCurrent=new File(fSHPPolygon,shpNameBody+".shp");
      // shape type: 15=PolygonZ, 5=Polygon
      dPoly=new SHPData(coordZ?15:5,
          fCurrent.getName(),fCurrent.getAbsolutePath(),
          name,ftype,length,dec,offset,primary,landReport);
      dPoly.setEditable();
    }

    // 点を読み込んで再定義する
    process04(fInput,coordZ,dP,dPoly,aInfo);
    if(dP!=null){
      if(dP.hasAliveShape()){
        SHPWriteUtil.writeShpPoint(dP.getFullName(),dP,0,-1,false,landReport,license80);
      }
    }
    if(dPoly!=null){
      if(dPoly.hasAliveShape()){
        SHPWriteUtil.writeShpPoly(dPoly.getFullName(),dPoly,0,-1,false,landReport,license80);
      }
    }
  }
//------------------------------------------------------------------------------
  /**
   * 点を再読み込みして再定義する
   */
  private void process04(File fInput,
      boolean coordZ,
      SHPData dP,
      SHPData dPoly,
      CheckInfo aInfo){
    boolean formatSim=shpConvertPointToShpDialog.isFormatSim();
    shpConvertPointToShpDialog.isFormatCsv();
    shpConvertPointToShpDialog.isFormatTxt();
    shpConvertPointToShpDialog.isFormatXyz();
    shpConvertPointToShpDialog.isFormatDat();

    // Column indexes for X, Y and Z come from the dialog; colMax, the highest of the three, sets
    // the minimum row width for delimited formats.
    int colX=shpConvertPointToShpDialog.getColumnIndexXYX();
    int colY=shpConvertPointToShpDialog.getColumnIndexXYY();
    int colZ=shpConvertPointToShpDialog.getColumnIndexXYZ();
    int colMax=colX;
    if(colMax<colY)colMax=colY;
    if(colMax<colZ)colMax=colZ;
    // Each polygon is a square of side rectSize centred on the point; e.g. point (100, 200) with
    // size 2 spans 99 to 101 in x and 199 to 201 in y.
    double rectSize=shpConvertPointToShpDialog.getSquareSize();
    double rectHalf=rectSize/2;
    
    int recCount=0;
    
    measureCountAll=fInput.length();
    measureCountCurrent=0;
    try {
      FileReader fr=new FileReader(fInput);
      BufferedReader br=new BufferedReader(fr);
      
      if(formatSim){
        String l;
        while((l=br.readLine())!=null){
          measureCountCurrent+=l.length()+2;
          // SIM records are matched as in process02, so the rows that were sized there are the
          // ones turned into records here.
          if(l.regionMatches(0,"A01",0,3)){
          ArrayList<String> list=StringUtil.parseComma(l);
          if(list.size()>5){
            String code=list.get(1);
            String name=list.get(2);
            // The geometry's x comes from field 4 and its y from field 3, while the attributes
            // keep file order: field 3 goes to attribute 2 and field 4 to attribute 3.
            String x=list.get(4);
            String y=list.get(3);
            String h=list.get(5);
            String xx=x;
            String yy=y;
            String hh=h;
            double dx=StringUtil.parseDouble(xx);
            double dy=StringUtil.parseDouble(yy);
            double dh=StringUtil.parseDouble(hh);
            if(dP!=null){
              SHPRecord rec0=dP.createNewRecord();
              rec0.setAttributeMisc(0,code,landReport);
              rec0.setAttributeMisc(1,name,landReport);
              rec0.setAttributeMisc(2,y,landReport);
              rec0.setAttributeMisc(3,x,landReport);
              rec0.setAttributeMisc(4,h,landReport);
              rec0.addElement(new SHPPoint(dx,dy,dh,coordZ,true,rec0));
              dP.addRecord(rec0);
            }
            if(dPoly!=null){
              SHPRecord rec0=dPoly.createNewRecord();
              rec0.setAttributeMisc(0,code,landReport);
              rec0.setAttributeMisc(1,name,landReport);
              rec0.setAttributeMisc(2,y,landReport);
              rec0.setAttributeMisc(3,x,landReport);
              rec0.setAttributeMisc(4,h,landReport);
              // Five vertices trace the square, with the first corner repeated last to close the
              // ring; every vertex carries the point's height.
              Polyline3d pl=new Polyline3d(5);
              pl.add(dx-rectHalf,dy-rectHalf,dh);
              pl.add(dx-rectHalf,dy+rectHalf,dh);
              pl.add(dx+rectHalf,dy+rectHalf,dh);
              pl.add(dx+rectHalf,dy-rectHalf,dh);
              pl.add(dx-rectHalf,dy-rectHalf,dh);
              rec0.addElement(new SHPPolyline(pl,coordZ,true,rec0));
              dPoly.addRecord(rec0);
            }
            recCount++;
          }
          }
          if(measureCanceled)break;
        }
      }
      else {
        // CSV,TXT,XYZ,DAT
        if(shpConvertPointToShpDialog.hasHeader()){
          br.readLine();
        }
        String l;
        while((l=br.readLine())!=null){
          measureCountCurrent+=l.length()+2;
          ArrayList<String> list=StringUtil.parseAny(l,", ");
          int size=list.size();
          // Rows with too few fields to reach every configured column are skipped and not counted.
          if(size>colMax){
            // As in the SIM branch, the dialog's Y column supplies the shape's x value and its X
            // column supplies the y value.
            String x=list.get(colY);
            String y=list.get(colX);
            String h=null;
            if(coordZ)h=list.get(colZ);
            x=StringUtil.removeQuotationQuotation(x);
            y=StringUtil.removeQuotationQuotation(y);
            h=StringUtil.removeQuotationQuotation(h);
            double dx=StringUtil.parseDouble(x);
            double dy=StringUtil.parseDouble(y);
            // Without Z the height is set to -999 and the Z column is not read.
            double dh=-999;
            if(coordZ){
              dh=StringUtil.parseDouble(h);
            }
            if(dP!=null){
              SHPRecord rec0=dP.createNewRecord();
              // Every field of the row becomes an attribute in column order as the raw string,
              // matching the columns measured in process02.
              for(int i=0;i<size;i++){
                rec0.setAttributeMisc(i,list.get(i),landReport);
              }
              rec0.addElement(new SHPPoint(dx,dy,dh,coordZ,true,rec0));
              dP.addRecord(rec0);
            }
            if(dPoly!=null){
              SHPRecord rec0=dPoly.createNewRecord();
              for(int i=0;i<size;i++){
                rec0.setAttributeMisc(i,list.get(i),landReport);
              }
              Polyline3d pl=new Polyline3d(5);
              pl.add(dx-rectHalf,dy-rectHalf,dh);
              pl.add(dx-rectHalf,dy+rectHalf,dh);
              pl.add(dx+rectHalf,dy+rectHalf,dh);
              pl.add(dx+rectHalf,dy-rectHalf,dh);
              pl.add(dx-rectHalf,dy-rectHalf,dh);
              rec0.addElement(new SHPPolyline(pl,coordZ,true,rec0));
              dPoly.addRecord(rec0);
            }
            // Each accepted row is counted once, even when both shapefiles receive a record for
            // it.
            recCount++;
          }
          if(measureCanceled)break;
        }
      }
      br.close();
    }
    catch(IOException ioe){}
    // Reports the rows converted from this file with thousands separators, even after a read error
    // or cancellation.
    landReport.report(Reportable.REPORT,"入力 "+fInput.getAbsolutePath()+" 点数="+Fmt.insertComma(recCount));
  }
//------------------------------------------------------------------------------
  /**
   * 一番長い文字列長を求める
   * @param i 列
   * @param s その内容
   */
  private void countStringLength(int i,String s,int[] counter){
    // An out-of-range column is logged and ignored, so its width is never recorded.
    if(i<0 || i>=counter.length){
      ErrorLog.println("SHPConvertPointToShpAction::countStringLength overflow index="+i);
      return;
    }
    // A null value marks the column as present with width 0 without shrinking an existing width.
    if(s==null){
      if(counter[i]<0){
        counter[i]=0;
      }
      return;
    }
    // Width is the largest byte count seen; e.g. starting from -1, ABC counted as 3 bytes gives 3,
    // and a later A keeps it at 3.
    int l=StringUtil.getByteCount(s);
    if(l>counter[i])counter[i]=l;
  }
//------------------------------------------------------------------------------
}
