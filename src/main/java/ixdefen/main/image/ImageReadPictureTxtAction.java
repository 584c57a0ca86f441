/*
 * Imports photo-position tables (space-separated TXT or CSV) as an editable point layer of photo
 * locations and, for two of the three table layouts, a second layer of short direction arrows.
 * actionPerformed takes either a preset file or the files picked in a chooser and starts a worker
 * thread. process0 wraps the run with report lines, a wait cursor and a progress monitor. process1
 * hands each txt/csv file to process2, which detects the table layout and builds records through
 * addRecord. Each row is linked to an image found by createHashMap and createRuntimeExec in
 * subfolders beside the table.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class ImageReadPictureTxtAction extends MeasurableAction {
	private static final long serialVersionUID=1L;
	private static final String MENU_NAME="開く 写真TXT";
	/**
	 * Length in map units of each direction arrow that addRecord draws from a point.
	 */
	private static final double ARROW_LENGTH=10.;
	/**
	 * Attribute holding the name of the subfolder where the matched image was found, not its full
	 * path.
	 */
	private static final String FIELD_NAME_FOLDER="FILE";
	private static final String FIELD_NAME_LABEL="LABEL";

	private AppMediator appMediator;
	/**
	 * Built on the first action and then reused, so the chosen folder and the accessory panel's
	 * settings carry over between runs.
	 */
	private JFileChooser jFileChooser;
	/**
	 * When non-null, this file is read without showing the dialog, and createShpData names the
	 * layers differently.
	 */
	private File fileInit;
	private String menuName;
	/**
	 * Also read on the worker thread for altitude, point size and viewer choice, so it must exist
	 * before spawn runs.
	 */
	private ImageReadPictureTxtPanel imageReadPictureTxtPanel;

	public ImageReadPictureTxtAction(AppMediator appMediator) {
		super("開く 写真TXT...");
		this.menuName="開く 写真TXT";
		this.appMediator=appMediator;
	}

	/**
	 * fileInit must be non-null here, because the log line calls getAbsolutePath on it.
	 */
	public ImageReadPictureTxtAction(File fileInit,String menuName,AppMediator appMediator) {
		super(menuName);
		this.fileInit=fileInit;
		this.menuName=menuName;
		this.appMediator=appMediator;

		Chk.wrt("ImageReadPictureTxtAction::ImageReadPictureTxtAction fileInit=["+fileInit.getAbsolutePath()+"]");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress counters before a new run.
		super.measureInitialize();

		if (fileInit!=null && !AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog("開く 写真TXT","ライセンスが設定されていないので、一部のデータを改変します");
		}

		// This block runs even when fileInit is set, because process2 and createRuntimeExec read
		// settings from the panel it creates.
		if (jFileChooser==null) {
			jFileChooser=new JFileChooser();
			jFileChooser.setDialogTitle("開く 写真TXT");
			SwingUtil.increaseFileChooserHeight(jFileChooser);

			LastFolder.updateCurrentDirectory(jFileChooser,41);

			imageReadPictureTxtPanel=new ImageReadPictureTxtPanel("開く 写真TXT",appMediator);
			imageReadPictureTxtPanel.initialize();
			jFileChooser.setAccessory(imageReadPictureTxtPanel);

			jFileChooser.addChoosableFileFilter(new TXTFileFilter());
			jFileChooser.setMultiSelectionEnabled(true);
		}

		File[] files;
		if (fileInit!=null) {
			files=new File[1];
			files[0]=fileInit;
		} else {
			LandFrame landFrame=appMediator.getLandFrame();
			int select=jFileChooser.showOpenDialog(landFrame);
			// Cancelling, selecting nothing, or failing the panel's check returns before any
			// thread starts.
			if (select!=JFileChooser.APPROVE_OPTION) {
				return;
			}

			File fileSelected=jFileChooser.getSelectedFile();
			if (fileSelected==null) {
				return;
			}
			if (!imageReadPictureTxtPanel.checkValid("開く 写真TXT",appMediator)) {
				return;
			}
			files=jFileChooser.getSelectedFiles();
			// Panel settings and the folder are saved only after validation passes, so a cancelled
			// dialog leaves them unchanged.
			imageReadPictureTxtPanel.updateIni(false,null);
			LastFolder.setFolderName(fileSelected,41,"txt");
		}

		// The work runs off the event thread, so the UI stays responsive while files load.
		spawn(files);
	}

	private void spawn(final File[] files) {
		Runnable runnable=new Runnable() {
			public void run() {
				process0(files);
			}
		};
		new Thread(runnable).start();
	}

	private void process0(File[] files) {
		Performance performance=new Performance();

		LandReport landReport=appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT,"開く 写真TXT開始...");

		LandStatusBar landStatusBar=appMediator.getLandStatusBar();
		landStatusBar.message("開く 写真TXT...");

		LandFrame landFrame=appMediator.getLandFrame();
		Cursor cursor=landFrame.getCursor();
		// The previous cursor is saved so the finally block can restore it in every outcome.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action, whose measure fields process2 updates row by row.
			MonitorMulti monitorMulti=new MonitorMulti(this,"開く 写真TXT");
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(files);
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			landFrame.setCursor(cursor);
			landReport.report(Reportable.REPORT,"開く 写真TXT終了");

			landStatusBar.message("開く 写真TXT 終了 ("+performance.getMemoryInformation(true)+")");
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));

			appMediator.showReportLastRow();
			super.measureProcessDone=true;
		}
	}

	private void process1(File[] files) {
		LandReport landReport=appMediator.getLandReport();
		appMediator.popReportPanel();

		// Taken before any layer is added: null means there was no data before this import, so
		// update2DArea gets first=true.
		Rect3d totalDataBox=appMediator.getTotalDataBox();

		int fileCount=0;
		// Names without a txt or csv extension are skipped and not counted. A file whose read
		// returned null is still counted, because process2 returns true for it.
		for (int i=0;i<files.length;i++) {
			if (StringUtil.isSameExtension(files[i].getName(),"txt")
					|| StringUtil.isSameExtension(files[i].getName(),"csv")) {
				boolean continueFlag=process2(files[i]);
				if (continueFlag==false) {
					break;
				}
				fileCount++;
			}
		}

		boolean first;
		if (totalDataBox==null) {
			first=true;
		} else {
			first=false;
		}
		boolean updated=appMediator.update2DArea(first);
		// When update2DArea reports no change, the view is redrawn explicitly so the new layers
		// still appear.
		if (updated==false) {
			appMediator.draw2D();
		}

		if (fileCount>0) {
			landReport.report(Reportable.REPORT,fileCount+"個の写真CSVファイルをリードしました");
		}
	}

	private boolean process2(File file) {
		LandFrame landFrame=appMediator.getLandFrame();
		LandReport landReport=appMediator.getLandReport();

		String fileName=file.getAbsolutePath();

		CSVData csvData;
		if (StringUtil.isSameExtension(file.getName(),"csv")) {
			// CSV is read as Windows-31J. Any other name is treated as a space-separated TXT.
			csvData=CSVData.readCsvFile(file,"Windows-31J",landReport);
		} else {
			csvData=TXTFileUtil.readTxtOfSpace(file,landReport);
		}
		if (csvData==null) {
			return true;
		}

		// Built once per file and shared by all of its rows for image lookup.
		HashMap map=createHashMap(file);

		Point3d point3d=new Point3d();
		// The point layer receives every accepted row. The line layer gets arrows only from
		// layouts that pass it to addRecord.
		SHPData shpDataPoint=createShpData(file,true);
		SHPData shpDataLine=createShpData(file,false);

		int rowCount=csvData.getRowCount();

		// Layout detection: cell (0,0) starting with IMAGE_FILE_FOLDER selects the first layout.
		// Otherwise cell (1,1) starting with Trimble selects the second. Anything else is read as
		// X, Y, angle, label.
		String stringHead=csvData.getString(0,0);
		String stringHead2=csvData.getString(1,1);
		measureString0=file.getName();
		measureCountAll=rowCount;
		if (stringHead!=null && stringHead.indexOf("IMAGE_FILE_FOLDER")==0) {
			// The first three rows are skipped. Column 0 is the label, 4 is X, 3 is Y and 5 is Z.
			// Rows where all three parse to 0 are dropped. No angle is read and no arrow is drawn.
			for (int i=3;i<rowCount;i++) {
				measureCountCurrent=i;
				int columnCount=csvData.getColumnCount(i);
				if (columnCount<5) {
					continue;
				}
				String label=csvData.getString(i,0);
				String stringX=csvData.getString(i,4);
				String stringY=csvData.getString(i,3);
				String stringZ=csvData.getString(i,5);

				double x=StringUtil.parseDouble(stringX);
				double y=StringUtil.parseDouble(stringY);
				double z=StringUtil.parseDouble(stringZ);
				if (x==0. && y==0. && z==0.) {
					continue;
				}
				
				String folderName[]=new String[1];
				String runtimeExec=createRuntimeExec(label,map,folderName);

				addRecord(label,runtimeExec,x,y,z,0.,folderName[0],label,shpDataPoint,null);
			}
		} else if (stringHead2!=null && stringHead2.indexOf("Trimble")==0) {
			for (int i=0;i<rowCount;i++) {
				measureCountCurrent=i;
				int columnCount=csvData.getColumnCount(i);
				if (columnCount<12) {
					continue;
				}
				String name=csvData.getString(i,0);
				// Rows whose name starts with '#' are skipped. X, Y and Z come from columns 6–8
				// and the angle in degrees from column 11. The image sought is the name plus
				// ".tif".
				if (name.charAt(0)=='#') {
					continue;
				}
				String stringX=csvData.getString(i,6);
				String stringY=csvData.getString(i,7);
				String stringZ=csvData.getString(i,8);
				String stringAngle=csvData.getString(i,11);

				double x=StringUtil.parseDouble(stringX);
				double y=StringUtil.parseDouble(stringY);
				double z=StringUtil.parseDouble(stringZ);
				double angle=Math.toRadians(StringUtil.parseDouble(stringAngle));

				String folderName[]=new String[1];
				String label=name+".tif";
				String runtimeExec=createRuntimeExec(label,map,folderName);

				addRecord(label,runtimeExec,x,y,z,angle,folderName[0],label,shpDataPoint,shpDataLine);
			}
		} else {
			// Z is not read from the file but taken from the panel's altitude. Each blank field,
			// or a non-numeric angle, reports a warning with a 1-based row number and skips the
			// row. X and Y are only checked for being blank.
			for (int i=0;i<rowCount;i++) {
				measureCountCurrent=i;
				int columnCount=csvData.getColumnCount(i);
				if (columnCount<4) {
					continue;
				}

				String stringX=csvData.getString(i,0);
				String stringY=csvData.getString(i,1);
				String stringAngle=csvData.getString(i,2);
				String label=csvData.getString(i,3);

				if (stringX==null || stringX.length()==0) {
					landReport.report(Reportable.WARNING,fileName+" "+(i+1)+"行1列のX座標が空白です");
					continue;
				}
				if (stringY==null || stringY.length()==0) {
					landReport.report(Reportable.WARNING,fileName+" "+(i+1)+"行2列のY座標が空白です");
					continue;
				}
				if (stringAngle==null || stringAngle.length()==0) {
					landReport.report(Reportable.WARNING,fileName+" "+(i+1)+"行3列の角度が空白です");
					continue;
				}
				if (!StringUtil.isNumber(stringAngle)) {
					landReport.report(Reportable.WARNING,fileName+" "+(i+1)+"行3列の角度が「"+stringAngle+"で数値ではありません");
					continue;
				}
				if (label==null || label.length()==0) {
					landReport.report(Reportable.WARNING,fileName+" "+(i+1)+"行4列のファイル名が空白です");
					continue;
				}

				double x=StringUtil.parseDouble(stringX);
				double y=StringUtil.parseDouble(stringY);
				double z=imageReadPictureTxtPanel.getAltitude();
				double angle=Math.toRadians(StringUtil.parseDouble(stringAngle));

				String folderName[]=new String[1];
				String runtimeExec=createRuntimeExec(label,map,folderName);

				addRecord(label,runtimeExec,x,y,z,angle,folderName[0],label,shpDataPoint,shpDataLine);
			}
		}

		// The count of rows that became points, reported beside the raw row count.
		int recordCount=shpDataPoint.getRecordSize();

		landReport.report(Reportable.REPORT,fileName+" 全行数="+rowCount);
		landReport.report(Reportable.REPORT,fileName+" 点数="+recordCount);

		Color color=null;
		int pointSize=imageReadPictureTxtPanel.getPointSize();

		CheckInfo checkInfo=null;
		SHPReadPanel shpReadPanel=null;

		// Empty layers are not registered. Only the point layer also has its LABEL attribute
		// listed.
		if (shpDataPoint.getRecordSize()>0) {
			shpDataPoint.initializeColorByColor();
			String title="開く 写真TXT";
			SHPReadAction.process5(shpDataPoint,8/*fileType*/,shpDataPoint.getFileName(),title,pointSize,color,false,checkInfo,shpReadPanel,appMediator,false);
			int decimal=1000;
			SHPReadAction.setAttributeToList(null,shpDataPoint,"LABEL",decimal,"開く 写真TXT",appMediator);
		}

		if (shpDataLine.getRecordSize()>0) {
			shpDataLine.initializeColorByColor();
			String title="開く 写真TXT";
			SHPReadAction.process5(shpDataLine,8/*fileType*/,shpDataLine.getFileName(),title,pointSize,color,false,checkInfo,shpReadPanel,appMediator,false);
		}

		appMediator.updateShpFileTablePanel();

		return true;
	}

	/**
	 * Callers pass the image label as both fileName and fieldNameLabel, and the matched subfolder
	 * name as label. That subfolder name is null when createRuntimeExec found no image.
	 */
	private void addRecord(String fileName,String runtimeExec,double x,double y,double z,double angle,String label,String fieldNameLabel,SHPData shpDataPoint,SHPData shpDataLine) {
		LandReport landReport=appMediator.getLandReport();

		SHPRecord shpRecord=shpDataPoint.createNewRecord();
		double altitude=z;
		boolean validAltitude;
		// Altitudes above -999 count as valid. For example, -999 itself marks the point and its
		// arrow as having no valid height.
		if (altitude>-999.) {
			validAltitude=true;
		} else {
			validAltitude=false;
		}
		SHPPoint shpPoint=new SHPPoint(x,y,altitude,validAltitude,false/*selected*/,shpRecord);
		shpRecord.addElement(shpPoint);
		shpRecord.setAttributeMisc(FIELD_NAME_FOLDER,label,landReport);
		if (fieldNameLabel!=null && fieldNameLabel.length()>0) {
			shpRecord.setAttributeMisc(FIELD_NAME_LABEL,fieldNameLabel,landReport);
		} else {
			shpRecord.setAttributeMisc(FIELD_NAME_LABEL,fileName,landReport);
		}
		shpRecord.setAttributeMisc("RUNTIMEEXEC",runtimeExec,landReport);
		shpDataPoint.addRecord(shpRecord,true);
		// The number is the layer size after the add, so records are numbered from 1 in insertion
		// order.
		shpRecord.setRecordNumber(shpDataPoint.size());

		if (shpDataLine!=null) {
			// Converts an angle measured from +Y toward +X into a standard math angle. A value of
			// 0 gives 90°, so dx=0 and dy=10 (the arrow points toward +Y). A value of 90° gives
			// 0°, so dx=10 and dy=0.
			angle=Math.toRadians(90.-Math.toDegrees(angle));
			double length=ARROW_LENGTH;
			double dx=length*Math.cos(angle);
			double dy=length*Math.sin(angle);

			SHPRecord shpRecordLine=shpDataLine.createNewRecord();
			// A two-vertex segment from the point to the arrow tip, both at the point's Z.
			Polyline3d polyline3d=new Polyline3d(2/*initialSize*/);
			polyline3d.add(x,y,z);
			polyline3d.add(x+dx,y+dy,z);
			SHPPolyline shpPolyline=new SHPPolyline(polyline3d,validAltitude,false/*selected*/,shpRecordLine);
			shpRecordLine.addElement(shpPolyline);

			shpRecordLine.setAttributeMisc(FIELD_NAME_FOLDER,label,landReport);
			if (fieldNameLabel!=null && fieldNameLabel.length()>0) {
				shpRecordLine.setAttributeMisc(FIELD_NAME_LABEL,fieldNameLabel,landReport);
			} else {
				shpRecordLine.setAttributeMisc(FIELD_NAME_LABEL,fileName,landReport);
			}
			shpRecordLine.setAttributeMisc("RUNTIMEEXEC",runtimeExec,landReport);

			shpDataLine.addRecord(shpRecordLine,true);
			shpRecordLine.setRecordNumber(shpDataLine.size());
		}
	}

	/**
	 * Both layers share the same three character fields, each 254 wide with no decimals, in the
	 * order FILE, LABEL, RUNTIMEEXEC.
	 */
	private SHPData createShpData(File file,boolean isPoint) {
		LandReport landReport=appMediator.getLandReport();
		SHPData shpData;
		String shpFullName;

		String[] fieldNameStringArray=new String[3];
		char[] fieldTypeArray=new char[3];
		int[] fieldLengthArray=new int[3];
		int[] fieldDecimalCountArray=new int[3];
		int[] intCountTable=null;
		int[] intMinMaxTable=null;

		int ii=0;
		fieldNameStringArray[ii]=FIELD_NAME_FOLDER;
		fieldTypeArray[ii]='C';
		fieldLengthArray[ii]=254;
		fieldDecimalCountArray[ii]=0;
		ii++;
		fieldNameStringArray[ii]=FIELD_NAME_LABEL;
		fieldTypeArray[ii]='C';
		fieldLengthArray[ii]=254;
		fieldDecimalCountArray[ii]=0;
		ii++;
		fieldNameStringArray[ii]="RUNTIMEEXEC";
		fieldTypeArray[ii]='C';
		fieldLengthArray[ii]=254;
		fieldDecimalCountArray[ii]=0;

		String noExtName=StringUtil.getBodyName(file.getName());

		String shpName;
		// With a preset file, the name is its parent folder name, the table's body name and a
		// suffix, without ".shp". Otherwise, for example, "a.txt" becomes "a-点.shp" or "a-線.shp".
		if (fileInit!=null) {
			shpName=fileInit.getParentFile().getName()+noExtName;
			shpName+=isPoint ? "-点":"-線";
		} else {
			shpName=noExtName+(isPoint ? "-点":"-線")+".shp";
		}
		File shpFile=new File(file.getParentFile(),shpName);
		shpFullName=shpFile.getAbsolutePath();
		int fileType=isPoint ? 11:13;
		shpData=new SHPData(fileType,shpFile.getName(),shpFullName,
				  fieldNameStringArray,fieldTypeArray,fieldLengthArray,
				  fieldDecimalCountArray,intCountTable,intMinMaxTable,
				  landReport);
		shpData.setEditable();

		return shpData;
	}

	/**
	 * Returns the command line stored in RUNTIMEEXEC, and writes the matched image's subfolder
	 * name into folderName[0] as a second result.
	 */
	final String createRuntimeExec(String label,HashMap map,String[] folderName) {
		LandReport landReport=appMediator.getLandReport();

		String targetName;
		// A label containing ".jpg" or ".tif" after its first character is used as is. Otherwise,
		// for example, label "12" becomes "Img12.jpg". The lookup is an exact, case-sensitive key
		// match.
		if (label.indexOf(".jpg")>0 || label.indexOf(".tif")>0) {
			targetName=label;
		} else {
			targetName="Img"+label+".jpg";
		}

		File file=(File)map.get(targetName);
		if (file!=null) {
			folderName[0]=file.getParentFile().getName();

			if (imageReadPictureTxtPanel.isViewerFax()) {
				return "rundll32.exe C:/WINDOWS/system32/shimgvw.dll,ImageView_Fullscreen "+file.getAbsolutePath();
			} else {
				// The regex replacement turns each '/' in the path into a single backslash.
				return "mspaint "+file.getAbsolutePath().replaceAll("/","\\\\");
			}
		}

		// On a miss, an empty command is returned and folderName[0] stays null.
		landReport.report(Reportable.WARNING,"画像番号="+label+"に対応する「"+targetName+"」がサブフォルダにありません");
		return "";
	}

	/**
	 * Scans only the direct subfolders of the table's folder (one level, not the folder itself)
	 * and maps bare image file names to files. The extensions jpg and tif must match exactly,
	 * while jpeg and tiff ignore case. Because keys are bare names, an image with the same name in
	 * two subfolders keeps whichever entry listFiles returned last.
	 */
	final HashMap createHashMap(File file) {
		LandReport landReport=appMediator.getLandReport();
		HashMap<String,File> map=new HashMap<String,File>();
		String fileExtension;
		String fileName;
		File folder=file.getParentFile();
		File[] files=folder.listFiles();
		if (files!=null) {
			for (int i=0;i<files.length;i++) {
				if (files[i].isDirectory()) {
					File[] files2=files[i].listFiles();
					if (files2==null) {
						continue;
					}
					for (int j=0;j<files2.length;j++) {
						fileName=files2[j].getName();
						fileExtension=StringUtil.getFileExtension(fileName);
						if (fileExtension!=null) {
							if (fileExtension.compareTo("jpg")==0 ||
							    fileExtension.compareToIgnoreCase("jpeg")==0 ||
							    fileExtension.compareToIgnoreCase("tiff")==0 ||
							    fileExtension.compareTo("tif")==0) {
								map.put(files2[j].getName(),files2[j]);
							}
						}
					}
				}
			}
		}

		// An empty map is still returned, so every row later reports its own missing-image warning
		// as well.
		if (map.isEmpty()) {
			landReport.report(Reportable.WARNING,"フォルダ「"+folder+"」のサブフォルダに「.jpg」「.tif」ファイルがありません");
		}

		return map;
	}
}
