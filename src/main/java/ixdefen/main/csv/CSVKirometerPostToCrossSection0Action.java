/*
 * Builds cross sections along the lines that join the left-bank and right-bank kilo posts read
 * from a CSV, and writes them out as a shapefile, a plan DXF and one section DXF per post.
 * processDialog collects the settings through a dialog that is reused between runs. process01
 * parses the CSV into DataSetPost rows and pairs each TIN folder with its prefix. process02 then
 * runs three stages in order: it cuts the TIN along each extended post line, gathers nearby LAS
 * points through the processLasPoint callback, and writes the outputs. The LAS stage hands the
 * post array to that callback through dataSetPostPrivate, which is set only while files are being
 * read.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3CsUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileProcess;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *  キロポストを結ぶ線分から指定距離内のLASを直交して切る
*/

public class CSVKirometerPostToCrossSection0Action extends WelraTroAction implements LASContainer {
	private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "キロポストのCSVから断面";
    private static final String LAYER_NAME_PREFIX_LAS = "LAS_";
    private static final String LAYER_NAME_KIROMETER_POST = "KIROMETER_POST";
    /**
     * Text height for the post labels in the plan DXF, in metres.
     */
    private static final double DXF_TEXT_HEIGHT = 10d;// [m]
    /**
     * Section DXFs use this value as the base for their third coordinate: section polylines are
     * flattened onto it, and each LAS point's lateral offset is added to it.
     */
    private static final double DXF_SECTION_Z_ZERO = 0d;// [m]
    /**
     * Height of the vertical line drawn at each post in the plan DXF; the post label sits 1 m
     * above its top.
     */
    private static final double KIROMETER_POST_HEIGHT = 10d;// [m]
    /**
     * Shapefile attribute names, matched by index to the first 13 CSV columns of a post row, so
     * column n is stored under FIELD_NAME[n]; processOpenCsv only accepts rows with at least this
     * many columns.
     */
    private static final String[] FIELD_NAME = new String[] {"L_No", "L_X", "L_Y", "L_Z_H23", "L_Z_H28", "L_縦距", "横距", "R_縦距", "R_X", "R_Y", "R_Z_H23", "R_Z_H28", "R_No"};
    /**
     * Post array shared with processLasPoint; it is non-null only inside the try block of
     * process20, so the callback must not run outside that window.
     */
    private DataSetPost[] dataSetPostPrivate = null;
    /**
     * Squared search distance, so processLasPoint can compare squared lengths without a square
     * root; a 5 m setting stores 25.
     */
    private double distanceFormSection2;
    /**
     * Created on the first processDialog call and reused afterwards; DataSetPost construction and
     * every stage read their paths and parameters from it, so it must exist before process01.
     */
    private CSVKirometerPostToCrossSection0Dialog csvKirometerPostToCrossSection0Dialog;

	public CSVKirometerPostToCrossSection0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Returns false when the user declines the unlicensed-output confirmation or cancels the
	 * dialog. The dialog is built, packed and centred only the first time; later calls just
	 * reinitialize it. hasLicense may be raised to true here but is never lowered.
	 */
	@Override
	public boolean processDialog() {
	      // ライセンスが無い場合はデータを改変して出力するため、フラグを更新する。
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
		if ( hasLicense == false ) {
			if ( appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変して出力します") == false ) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if ( csvKirometerPostToCrossSection0Dialog == null ) {
			csvKirometerPostToCrossSection0Dialog = new CSVKirometerPostToCrossSection0Dialog(menuName, appMediator);
			csvKirometerPostToCrossSection0Dialog.initialize();
			csvKirometerPostToCrossSection0Dialog.pack();
		    csvKirometerPostToCrossSection0Dialog.setLocationToCenter(landFrame);
		}
		else {
            csvKirometerPostToCrossSection0Dialog.initialize();
		}
		csvKirometerPostToCrossSection0Dialog.setVisible(true);
		if ( csvKirometerPostToCrossSection0Dialog.isOK() == false ) {
			return false;
		}
	    return true;
	}

	/**
	 * Runs the whole pipeline and reports success even when a stage stops early; failures are only
	 * logged or reported through landReport.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoCoord, CheckInfo checkInfoAngle, Rect3d rect3dCoord) {
		process01(checkInfoCoord, checkInfoAngle, rect3dCoord);
		return true;
	}

	/**
	 * Stops without output if the CSV yields no posts, if the two dialog lists differ in length,
	 * or if a named TIN folder is missing. A slot whose folder path or prefix is blank is skipped,
	 * so a prefix with no folder is dropped.
	 */
	public void process01(CheckInfo checkInfoCoord, CheckInfo checkInfoAngle, Rect3d rect3dCoord) {
		DataSetPost[] dataSetPost = processOpenCsv(checkInfoCoord);
		if ( dataSetPost == null ) {// 異常時はerrorLog出力
			return;
		}
		String[] stringTinTxt = csvKirometerPostToCrossSection0Dialog.getOpenTinTxt();
		String[] stringPrefix = csvKirometerPostToCrossSection0Dialog.getPrefixTinTxt();
		// The folder list and the prefix list are paired by index, so they must be the same
		// length.
		if ( stringTinTxt.length != stringPrefix.length ) {
			ErrorLog.println("CSVKirometerPostToCrossSection0Action::process01 stringTinTxt.length=" + stringTinTxt.length + " stringPrefix.length=" + stringPrefix.length );
			return;
		}
		// 文字列が空の場合は無視
		ArrayList arrayListDataSetTin = new ArrayList(stringTinTxt.length);
		for ( int i=0 ; i<stringTinTxt.length ; i++ ) {
			if ( stringTinTxt[i] == null || stringTinTxt[i].length() == 0 ) {// 無視する
				continue;
			}
			if ( stringPrefix[i] == null || stringPrefix[i].length() == 0 ) {// 無視する
				continue;
			}
			File folderOpenTinTxt = new File(stringTinTxt[i]);
			if ( folderOpenTinTxt.exists() == false ) {
                landReport.report(Reportable.REPORT, "TINのフォルダ " + folderOpenTinTxt.getAbsolutePath() + " がありません");
                // A single missing folder ends the whole run rather than skipping that one entry.
                return;
			}
			File[] fileOpenTinTxt = TXTFileUtil.listupTxtFiles(folderOpenTinTxt, landReport);
			// A folder with no .txt files is only reported; it is still added, with a null or
			// empty file list.
			if ( fileOpenTinTxt == null || fileOpenTinTxt.length == 0 ) {
                landReport.report(Reportable.REPORT, "TINのフォルダ " + folderOpenTinTxt.getAbsolutePath() + " には.txtファイルがありません");
			}
			DataSetTin dataSetTin = new DataSetTin(folderOpenTinTxt, fileOpenTinTxt, stringPrefix[i]);
			arrayListDataSetTin.add(dataSetTin);// リストアップ
		}
		if ( arrayListDataSetTin.isEmpty() ) {
            landReport.report(Reportable.REPORT, "ダイアログで、有効なTINの指定がありません");
            return;
		}
		// Turns the raw list into a typed array, keeping the dialog order, so TIN index t lines up
		// with the prefix order used for layer names later.
		Object[] objectDataSetTin = arrayListDataSetTin.toArray();
		DataSetTin[] dataSetTin = new DataSetTin[objectDataSetTin.length];
		System.arraycopy(objectDataSetTin, 0, dataSetTin, 0, objectDataSetTin.length);
		process02(dataSetPost, dataSetTin, checkInfoCoord, checkInfoAngle);
	}

	/**
	 * Stage order matters: process30 reads the section polylines set by process10 and the LAS
	 * lists filled by process20.
	 */
	public void process02(DataSetPost[] dataSetPost, DataSetTin[] dataSetTin, CheckInfo checkInfoCoord, CheckInfo checkInfoAngle) {
		process10(dataSetPost, dataSetTin, checkInfoCoord, checkInfoAngle);// TIN読み込み
		process20(dataSetPost, checkInfoCoord, checkInfoAngle);// LAS読み込み
		process30(dataSetPost, dataSetTin, checkInfoCoord, checkInfoAngle);// Shp, Dxf
	}

	/**
	 * Builds one search segment per post from its extended ends and reads each TIN's triangles
	 * near those segments. It then cuts every post against every TIN through process11. A TIN that
	 * reads as null stays null and still gets a slot.
	 */
	public void process10(DataSetPost[] dataSetPost, DataSetTin[] dataSetTin, CheckInfo checkInfoCoord, CheckInfo checkInfoAngle) {
		Segment2d[] segment2d = new Segment2d[dataSetPost.length];
		for ( int i=0 ; i<dataSetPost.length ; i++ ) {
			segment2d[i] = new Segment2d(dataSetPost[i].initXoffset, dataSetPost[i].initYoffset, dataSetPost[i].termXoffset, dataSetPost[i].termYoffset);
		}
		// measureString0, measureString1 and the two counters are inherited fields that this
		// method updates with the current folder and its position in the total.
		this.measureString0 = "リード TIN(.txt)";
		this.measureCountAll = dataSetTin.length;
		for ( int i=0 ; i<dataSetTin.length ; i++ ) {
			this.measureString1 = "リード " + (i+1) + " / " + dataSetTin.length + " " + dataSetTin[i].folderOpenTinTxt.getAbsolutePath();
			this.measureCountCurrent = i;
			// One read per TIN covers all posts at once, because the whole segment array is passed
			// in.
			dataSetTin[i].triPointTile = TriPointTileUtil.readTinTxtInSegment(dataSetTin[i].fileOpenTinTxt, segment2d, appMediator.getLandFrame(), landReport);
			if ( dataSetTin[i].triPointTile == null ) {
				continue;// 対象外なのでスキップ
			}
			int count = dataSetTin[i].triPointTile.size();
			landReport.report(Reportable.REPORT, dataSetTin[i].folderOpenTinTxt.getAbsolutePath() + " 左岸と右岸のキロポストを結ぶ線付近の三角ポリゴンの数 =" + Fmt.insertComma(count) );
		}
		// 断面の読み込み
		for ( int i=0 ; i<dataSetPost.length ; i++ ) {
			// Sized by TIN count so that index t in polyline3dSection matches dataSetTin[t]; each
			// slot is filled by process11.
			dataSetPost[i].polyline3dSection = new Polyline3d[dataSetTin.length][];
		}
		for ( int i=0 ; i<dataSetPost.length ; i++ ) {
			for ( int t=0 ; t<dataSetTin.length ; t++ ) {
				process11(dataSetPost[i], t, dataSetTin[t], checkInfoCoord, checkInfoAngle);// 断面の読み込み
			}
		}
	}

	/**
	 * Cuts one TIN along the two-point line between the post's extended ends. It stores the
	 * resulting polylines in the slot for this TIN, or null when getPolyline3dOnTin returns none.
	 * Each polyline is also recorded in checkInfoAngle, numbered from 1 within this call.
	 */
	public void process11(DataSetPost dataSetPost, int indexDataSetTin, DataSetTin dataSetTin, CheckInfo checkInfoCoord, CheckInfo checkInfoAngle) {
		double[] xPoint = new double[2];
		double[] yPoint = new double[2];
		xPoint[0] = dataSetPost.initXoffset;
		yPoint[0] = dataSetPost.initYoffset;
		xPoint[1] = dataSetPost.termXoffset;
		yPoint[1] = dataSetPost.termYoffset;
		// 断面の読み込み
		TriPointTileProcess triPointTileProcess = new TriPointTileProcess();
		Polyline3d[] polyline3dSection = triPointTileProcess.getPolyline3dOnTin(xPoint.length, xPoint, yPoint, dataSetTin.triPointTile);
		if ( polyline3dSection != null ) {
			for ( int i=0 ; i<polyline3dSection.length ; i++ ) {
				// The recorded copy is a clone, so the check entry and the stored section do not
				// share one object.
				Polyline3d polyline3d = (Polyline3d)polyline3dSection[i].clone();
				checkInfoAngle.addInfo(i+1, "section", polyline3d, polyline3d.getFirstPoint(), polyline3d);
			}
		}
		dataSetPost.polyline3dSection[indexDataSetTin] = polyline3dSection;// null または配列
	}

	/**
	 * Returns without collecting points when the LAS path is blank, the folder is missing, or no
	 * LAS list is returned. In those cases every post's LAS lists stay empty and later outputs
	 * simply have no points. Each file gets a fresh LASReader, which calls back into
	 * processLasPoint once per point.
	 */
	public void process20(DataSetPost[] dataSetPost, CheckInfo checkInfoCoord, CheckInfo checkInfoAngle) {
	      String stringOpenLas = csvKirometerPostToCrossSection0Dialog.getOpenLas();
	      if ( stringOpenLas == null || stringOpenLas.length() == 0 ) {// 無視
	    	  return;
	      }
	      File folderOpenLas = new File(stringOpenLas);
	      if ( folderOpenLas.exists() == false ) {
	            landReport.report(Reportable.WARNING, "LASのフォルダ「" + folderOpenLas.getAbsolutePath() + "」がありません");
	            return;
	      }
		  File[] fileOpenLas = LASFileUtil.listupLasFiles(folderOpenLas, landReport);
		  if ( fileOpenLas == null ) {
			  landReport.report(Reportable.WARNING, "LASのフォルダ「" + folderOpenLas.getAbsolutePath() + "」には.lasがありません");
			  return;
		  }
          double kirometerPostDistance = csvKirometerPostToCrossSection0Dialog.getDistanceFromSection();
          landReport.report(Reportable.REPORT, "キロポストを結ぶ線からの距離（メートル） =" + kirometerPostDistance);
          appMediator.showReportLastRow();
		  try {
	    	  // Hands the posts to the callback; it has to be set before the first readLasFile
	    	  // call.
	    	  dataSetPostPrivate = dataSetPost;
	    	  this.distanceFormSection2 = kirometerPostDistance * kirometerPostDistance;
			  this.measureString0 = "リード LAS(.las)";
			  this.measureCountAll = fileOpenLas.length;
			  for ( int i=0 ; i<fileOpenLas.length ; i++ ) {
				  this.measureString1 = "リード " + (i+1) + " / " + fileOpenLas.length + " " + fileOpenLas[i].getAbsolutePath();
				  this.measureCountCurrent = i;
				  LASReader lasReader = new LASReader();// 新規生成
				  LandFrame landFrame = appMediator.getLandFrame();
				  lasReader.readLasFile(fileOpenLas[i], this, landReport, false, landFrame);// 各点はprocessLasPointで処理される
			  }
		  }
		  finally {
			  // Clearing the field in finally means that a read failure still leaves no stale post
			  // array behind.
			  dataSetPostPrivate = null;// 読み込み後は参照を残さない
		  }
		  // Logs each post's collected point count through Chk.
		  for ( int i=0 ; i<dataSetPost.length ; i++ ) {
			  Chk.wrt("CSVKirometerPostToCrossSection0Action::process20 name = " + dataSetPost[i].getNumberOriginal() + " size = " + Fmt.insertComma(dataSetPost[i].arrayListLasPointSection.size()));
		  }
	}

	/**
	 * Called for each point read by LASReader. A point is kept for a post only when getFootSegment
	 * returns true and the squared distance to the foot is at most distanceFormSection2. The same
	 * point can be kept by several posts. For example, with a 5 m limit (stored as 25), a point
	 * offset (3, 4) from its foot gives 9 + 16 = 25 and is kept, while an offset of (3, 4.1) gives
	 * 25.81 and is skipped.
	 */
	@Override
	public void processLasPoint(LASHeader lasHeaderSet, double x, double y, double z, int intensity,
			byte returnNumber, byte numberOfReturns, byte classification, byte scanAngleRank, byte userData,
			short pointSourceId, int flags, double gpsTime, int red, int green, int blue, int nir,
			byte[] extraBytes) {
		for ( int i=0 ; i<dataSetPostPrivate.length ; i++ ) {
			boolean getFootSegment = Geom2d.getFootSegment(x, y, dataSetPostPrivate[i].initXoffset, dataSetPostPrivate[i].initYoffset, dataSetPostPrivate[i].termXoffset, dataSetPostPrivate[i].termYoffset);
			if ( getFootSegment ) {
				// The foot is returned through static fields of Geom2d, so it has to be read right
				// after the call, before any other Geom2d call overwrites it.
				double xFoot = Geom2d.intersectionX;
				double yFoot = Geom2d.intersectionY;
				double vectorX = x - xFoot;
				double vectorY = y - yFoot;
				double distance2Plane = vectorX * vectorX + vectorY * vectorY;
				if ( distance2Plane > distanceFormSection2 ) {
					continue;// 距離が大きすぎるのでスキップ
				}
		        // Two separate LASPoint objects are built, one for the plan list and one for the
		        // section list, so the two outputs never share a point instance.
		        LASPoint lasPoint = new LASPoint(lasHeaderSet, x, y, z, intensity, returnNumber, numberOfReturns, classification, scanAngleRank, userData,
		                pointSourceId, flags, gpsTime, red, green, blue, nir, extraBytes);
		        dataSetPostPrivate[i].arrayListLasPointPlane.add(lasPoint);
		        LASPoint lasPointSection = new LASPoint(lasHeaderSet, x, y, z, intensity, returnNumber, numberOfReturns, classification, scanAngleRank, userData,
		                pointSourceId, flags, gpsTime, red, green, blue, nir, extraBytes);
		        dataSetPostPrivate[i].arrayListLasPointSection.add(lasPointSection);
	        }
		}
	}

	/**
	 * Each of the three writers returns at once when its own dialog path is blank, so any mix of
	 * outputs can be chosen.
	 */
	public void process30(DataSetPost[] dataSetPost, DataSetTin[] dataSetTin, CheckInfo checkInfoCoord, CheckInfo checkInfoAngle) {
        processSaveShp(dataSetPost);
        processSaveDxfPlane(dataSetPost, dataSetTin);// 平面－座標変換なし
        processSaveDxfSection0(dataSetPost, dataSetTin);// 断面－原点移動と回転をして出力
	}

    /**
     * Writes one record per post, holding the 13 CSV columns as numeric attributes 20 wide with 4
     * decimals. The geometry is two 3D lines between the post ends, one using the H23 heights
     * (columns 3 and 10) and one using the H28 heights (columns 4 and 11). The .shp extension is
     * added when missing.
     */
    private void processSaveShp(DataSetPost[] dataSetPost) {
        String stringSaveShpLeftRight = csvKirometerPostToCrossSection0Dialog.getSaveShpLeftRight();
        if ( stringSaveShpLeftRight == null || stringSaveShpLeftRight.length() == 0 ) {
      	  return;
        }
        if ( StringUtil.isSameExtension(stringSaveShpLeftRight, "shp") == false ) {// 拡張子が無いので、付加する
      	  stringSaveShpLeftRight = stringSaveShpLeftRight + ".shp";
        }
        File fileSaveShp = new File(stringSaveShpLeftRight);
        int fieldLength = FIELD_NAME.length;
        String[] fieldName = new String[fieldLength];
        char[] fieldType = new char[fieldLength];
        int[] fieldSize = new int[fieldLength];
        int[] fieldDigit = new int[fieldLength];
        int[] extraInt = null;
        int[] extraInt2 = null;
        for ( int i=0 ; i<FIELD_NAME.length ; i++ ) {
      	  fieldName[i] = FIELD_NAME[i];
      	  fieldType[i] = 'N';// Number
      	  fieldSize[i] = 20;
      	  fieldDigit[i] = 4;
        }
        SHPData shpData = new SHPData(13, fileSaveShp.getName(), fileSaveShp.getAbsolutePath(), fieldName, fieldType, fieldSize, fieldDigit, extraInt, extraInt2, landReport);
        shpData.setEditable();
        for ( int i=0 ; i<dataSetPost.length ; i++ ) {
      	  SHPRecord shpRecord = shpData.createNewRecord();
      	  for ( int n=0 ; n<FIELD_NAME.length ; n++ ) {
      		  // Attribute values are passed as the raw CSV strings, and column n goes to
      		  // FIELD_NAME[n].
      		  shpRecord.setAttributeString(FIELD_NAME[n], dataSetPost[i].getStringRow(n));
      	  }
            Polyline3d polyline3dH23 = dataSetPost[i].createPolyline3dH23();
            shpRecord.addElement(new SHPPolyline(polyline3dH23, true, false, shpRecord));
            Polyline3d polyline3dH28 = dataSetPost[i].createPolyline3dH28();
            shpRecord.addElement(new SHPPolyline(polyline3dH28, true, false, shpRecord));
            shpData.addRecord(shpRecord);
        }
        // Without a license the writer is asked to limit the output, as the dialog warned.
        boolean outputLimit = (hasLicense == false);
        SHPWriteUtil.writeShpFile(shpData, fileSaveShp, landReport, "レコード数=" + Fmt.insertComma(dataSetPost.length), outputLimit);
    }

    /**
     * Writes a plan-view DXF in the original coordinates. It contains every TIN section polyline
     * on its prefix layer, a 10 m vertical line and a label at both ends of each post, and the
     * plan LAS points layered by colour. Nothing is written when the DXF ends up with no entities.
     */
    private void processSaveDxfPlane(DataSetPost[] dataSetPost, DataSetTin[] dataSetTin) {
        String stringSaveDxfPlane = csvKirometerPostToCrossSection0Dialog.getSaveDxfPlane();
        if ( stringSaveDxfPlane == null || stringSaveDxfPlane.length() == 0 ) {
      	  return;
        }
        if ( StringUtil.isSameExtension(stringSaveDxfPlane, "dxf") == false ) {// 拡張子が無いので、付加する
      	  stringSaveDxfPlane = stringSaveDxfPlane + ".dxf";
        }
        File fileSaveDxf = new File(stringSaveDxfPlane);
        DXFData dxfData = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());// 座標系はnull
        for ( int i=0 ; i<dataSetPost.length ; i++ ) {
      	  Polyline3d[][] polyline3dSection = dataSetPost[i].polyline3dSection;
      	  if ( polyline3dSection != null ) {
      		  for ( int j=0 ; j<polyline3dSection.length ; j++ ) {
      			  String stringPrefixForDxf = dataSetTin[j].getStringPrefixForDxf();// レイヤ名はTINごとのプレフィックス
      			  if ( dxfData.hasDxfLayer(stringPrefixForDxf) == false ) {
      				  // Layer colours cycle through 1 to 6 by TIN index: index 0 gets 1, index 5
      				  // gets 6, and index 6 gets 1 again. The layer is added only once, even
      				  // though every post revisits it.
      				  dxfData.addLayer(stringPrefixForDxf, 1 + (j % 6), 0);// 色の指定は1～6の循環とする(1は赤色)
      			  }
      			  Polyline3d[] polyline3dXY = polyline3dSection[j];
      			  if ( polyline3dXY != null ) {
      				  for ( int k=0 ; k<polyline3dXY.length ; k++ ) {
      					  // The clone keeps later scaling or edits of the DXF from changing the
      					  // stored section polylines that processSaveDxfSection1 reuses.
      					  dxfData.addPolygon((Polyline3d)polyline3dXY[k].clone(), stringPrefixForDxf);
      				  }
      			  }
      		  }
      	  }
          // キロポストの直線を書く
          dxfData.addLine(dataSetPost[i].initX, dataSetPost[i].initY, dataSetPost[i].getInitZ_H23(),
        		  dataSetPost[i].initX, dataSetPost[i].initY, dataSetPost[i].getInitZ_H23() + KIROMETER_POST_HEIGHT,
        		  LAYER_NAME_KIROMETER_POST);
          // Both posts are drawn from their own H23 height (columns 3 and 10) upward, on the
          // KIROMETER_POST layer.
          dxfData.addLine(dataSetPost[i].termX, dataSetPost[i].termY, dataSetPost[i].getTermZ_H23(),
        		  dataSetPost[i].termX, dataSetPost[i].termY, dataSetPost[i].getTermZ_H23() + KIROMETER_POST_HEIGHT,
        		  LAYER_NAME_KIROMETER_POST);
          // The label is the post's number from CSV column 0, placed 1 m above the top of each
          // post line.
          dxfData.addText(dataSetPost[i].getNumberOriginal(), "STANDARD", dataSetPost[i].initX, dataSetPost[i].initY, dataSetPost[i].getInitZ_H23() + KIROMETER_POST_HEIGHT + 1d,
          		DXF_TEXT_HEIGHT, DXF_TEXT_HEIGHT, 0d, false, LAYER_NAME_KIROMETER_POST, 256);
          dxfData.addText(dataSetPost[i].getNumberOriginal(), "STANDARD", dataSetPost[i].termX, dataSetPost[i].termY, dataSetPost[i].getTermZ_H23() + KIROMETER_POST_HEIGHT + 1d,
          		DXF_TEXT_HEIGHT, DXF_TEXT_HEIGHT, 0d, false, LAYER_NAME_KIROMETER_POST, 256);
        }
        // LASを出力
        for ( int i=0 ; i<dataSetPost.length ; i++ ) {
            if ( dataSetPost[i].arrayListLasPointPlane.isEmpty() ) {
          	  continue;
            }
            // Points go into one layer per DXF colour index, for example LAS_ followed by the
            // index formatted to three places. Each layer is created on first use with that same
            // colour.
            ArrayList arrayListLasPoint = dataSetPost[i].arrayListLasPointPlane;
            LASPoint[] lasPoint = LASPointUtil.systemArraycopy(arrayListLasPoint);
            // Whether RGB is on a 0–255 scale is decided once for the whole point set of this post
            // and then applied to each point's colour lookup.
            boolean isRgbFrom0To255 = LASPointUtil.isRgbFrom0To255(lasPoint);
            for ( int n=0 ; n<lasPoint.length ; n++ ) {
              double x = lasPoint[n].getX();
              double y = lasPoint[n].getY();
              double z = lasPoint[n].getZ();
              int rgb = lasPoint[n].getRGB(isRgbFrom0To255);
              int index = DXFColor.getColorNumberRgb(rgb);// RGBからDXFの色のインデックスを求める
              String layerNamePoint = LAYER_NAME_PREFIX_LAS + Fmt.fmtZero(index, 3);// レイヤ名は色のインデックスと連動させる
              if ( dxfData.hasDxfLayer(layerNamePoint) == false ) {// レイヤが未登録なら追加する。
                  int colorNumber = index;
                  dxfData.addLayer(layerNamePoint, colorNumber, 0);
              }
              dxfData.addPoint(x, y, z, layerNamePoint);// 点を追加
            }
      	  }
        if ( dxfData.hasEntity() ) {
          dxfData.updateDataRect();// データ範囲を更新
          ArrayList[][] arrayListLabel = null;
          boolean outputLimit = (hasLicense == false);
          if ( dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), arrayListLabel, outputLimit, landReport) ) {
            landReport.reportSave(fileSaveDxf);
          }
        }
    }

    /**
     * Needs an existing output folder and writes one DXF per post, named after the post number in
     * column 0. Two posts with the same number therefore write to the same file name.
     */
    private void processSaveDxfSection0(DataSetPost[] dataSetPost, DataSetTin[] dataSetTin) {
        String stringSaveDxfSection = csvKirometerPostToCrossSection0Dialog.getSaveDxfSection();
        if ( stringSaveDxfSection == null || stringSaveDxfSection.length() == 0 ) {
      	  return;
        }
        File folderSaveDxf = new File(stringSaveDxfSection);
        if ( folderSaveDxf.exists() == false ) {
      	    landReport.report(Reportable.WARNING, "フォルダ「" + folderSaveDxf.getAbsolutePath() + "」がありません");
      	    return;
        }
        for ( int i=0 ; i<dataSetPost.length ; i++ ) {
      	    if ( dataSetPost[i].polyline3dSection != null ) {
      		  processSaveDxfSection1(dataSetPost[i], dataSetTin, folderSaveDxf);
      	    }
        }
    }

    /**
     * Builds a section drawing for one post in line-local coordinates. The TIN sections are
     * transformed and flattened, the LAS points are shifted and rotated, a frame is drawn when TIN
     * data exists, and the X and Y scales from the dialog are applied last.
     */
    private void processSaveDxfSection1(DataSetPost dataSetPost, DataSetTin[] dataSetTin, File folderSaveDxf) {
    	File fileSaveDxf = new File(folderSaveDxf, dataSetPost.getNumberOriginal() + ".dxf");
    	DXFData dxfData = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());// 座標系はnull
    	// 断面の読み込み＆原点移動
        Rect3d rect3d = new Rect3d();
        Polyline3d[][] polyline3dSection = dataSetPost.polyline3dSection;
        if ( polyline3dSection != null ) {
    		  for ( int j=0 ; j<polyline3dSection.length ; j++ ) {
    			Polyline3d[] polyline3dXY = polyline3dSection[j];
    			if ( polyline3dXY == null ) {
    				continue;
    			}
    			String stringPrefixForDxf = dataSetTin[j].getStringPrefixForDxf();// レイヤ名はTINごとのプレフィックス
    			if ( dxfData.hasDxfLayer(stringPrefixForDxf) == false ) {
    				dxfData.addLayer(stringPrefixForDxf, 1 + (j % 6), 0);// 色の指定は1～6の循環とする(1は赤色)
    			}
    			for ( int k=0 ; k<polyline3dXY.length ; k++ ) {
        			  // Polyline3CsUtil receives the unextended post ends, so the section
        			  // coordinates take init as their origin. createPolyline3dZ then sets the
        			  // third coordinate to DXF_SECTION_Z_ZERO.
        			  Polyline3d polyline3d = Polyline3CsUtil.createPolyline3Cs(dataSetPost.initX, dataSetPost.initY, dataSetPost.termX, dataSetPost.termY, DXF_SECTION_Z_ZERO, polyline3dXY[k]).createPolyline3dZ(DXF_SECTION_Z_ZERO);
        			  dxfData.addPolygon(polyline3d, stringPrefixForDxf);
        			  // Only the TIN sections enlarge rect3d, so a post that has LAS points but no
        			  // section gets no frame.
        			  rect3d.expand(polyline3d);
    			}
    		  }
        }
        // LASが有れば、断面の座標系へ原点移動と回転をする
        if ( dataSetPost.arrayListLasPointSection.isEmpty() == false ) {
        	csvKirometerPostToCrossSection0Dialog.getSectionOffset();
            ArrayList arrayListLasPoint = dataSetPost.arrayListLasPointSection;
            LASPoint[] lasPoint = LASPointUtil.systemArraycopy(arrayListLasPoint);
            boolean isRgbFrom0To255 = LASPointUtil.isRgbFrom0To255(lasPoint);
            double vecX = dataSetPost.termX - dataSetPost.initX;
            double vecY = dataSetPost.termY - dataSetPost.initY;
            // Rotating by the negative of the line's angle turns the init-to-term direction onto
            // +x. With init (0,0) and term (0,10) the angle is π/2, so cos is 0 and sin is -1. A
            // point at (2,5) then maps to newX = 5 along the line and newY = -2 across it.
            double angleRad = Math.atan2(vecY, vecX);// [-π, +π]
            double cosAngle = Math.cos(-angleRad);
            double sinAngle = Math.sin(-angleRad);
            for ( int n=0 ; n<lasPoint.length ; n++ ) {
              double x = lasPoint[n].getX();
              double y = lasPoint[n].getY();
              x = x - dataSetPost.initX;// 原点移動
              y = y - dataSetPost.initY;// 原点移動
              double newX = x * cosAngle - y * sinAngle;// 回転
              double newY = x * sinAngle + y * cosAngle;// 回転
              double z = lasPoint[n].getZ();
              int rgb = lasPoint[n].getRGB(isRgbFrom0To255);
              int index = DXFColor.getColorNumberRgb(rgb);// RGBからDXFの色のインデックスを求める
              String layerNamePoint = LAYER_NAME_PREFIX_LAS + Fmt.fmtZero(index, 3);// レイヤ名は色のインデックスと連動させる
              if ( dxfData.hasDxfLayer(layerNamePoint) == false ) {// レイヤが未登録なら追加する。
                  int colorNumber = index;
                  dxfData.addLayer(layerNamePoint, colorNumber, 0);
              }
              // Chainage along the line becomes DXF x, elevation becomes DXF y, and the lateral
              // offset goes into DXF z, which matches the section polylines' axes.
              dxfData.addPoint(newX, z, DXF_SECTION_Z_ZERO + newY, layerNamePoint);// 点を追加
            }
        }
        // 外枠を作成
        if ( rect3d.isValid() ) {
        	// The frame uses the distance between the unextended posts. For ends (0,0) and (3,4),
        	// that is a 5-long baseline at y 0 on layer 0 with uprights at 0 and 5 rising to the
        	// highest section y.
        	double lengthBetweenPost = dataSetPost.getLengthBetweenPost();
        	Polyline3d polyline3d = new Polyline3d(2);
        	polyline3d.add(0d, 0d, 0d);
        	polyline3d.add(lengthBetweenPost, 0d, 0d);
        	dxfData.addPolygon(polyline3d, "0");
        	Polyline3d polyline3d2 = new Polyline3d(2);
        	polyline3d2.add(0d, 0d, 0d);
        	polyline3d2.add(0d, rect3d.maxY, 0d);
        	dxfData.addPolygon(polyline3d2, "0");
        	Polyline3d polyline3d3 = new Polyline3d(2);
        	polyline3d3.add(lengthBetweenPost, 0d, 0d);
        	polyline3d3.add(lengthBetweenPost, rect3d.maxY, 0d);
        	dxfData.addPolygon(polyline3d3, "0");
        }
    	// X座標を拡大縮小
        double sectionX = csvKirometerPostToCrossSection0Dialog.getSectionScaleX();
        // Scaling is skipped when the factor is within 0.00001 of 1. It runs after all entities
        // are added, so the points and the frame are scaled too.
        if ( Math.abs(sectionX - 1d) > 0.00001d ) {
      	  dxfData.scaleX(sectionX);// X座標を拡大縮小
        }
    	// Y座標を拡大縮小
        double sectionY = csvKirometerPostToCrossSection0Dialog.getSectionScaleY();
        if ( Math.abs(sectionY - 1d) > 0.00001d ) {
      	  dxfData.scaleY(sectionY);// Y座標を拡大縮小
        }
        if ( dxfData.hasEntity() ) {
          dxfData.updateDataRect();// データ範囲を更新
          ArrayList[][] arrayListLabel = null;
          boolean outputLimit = (hasLicense == false);
          if ( dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), arrayListLabel, outputLimit, landReport) ) {
            landReport.reportSave(fileSaveDxf);
          }
        }
    }

	/**
	 * Returns null, after logging or reporting, when the path is blank, the file is missing, the
	 * CSV cannot be read, or no row qualifies. Rows 0 and 1 are skipped. A row is kept only if it
	 * has at least 13 columns and columns 1 and 2 are non-empty numbers. Columns 8 and 9, the term
	 * end, are not checked. Each kept post's H23 line is recorded in checkInfoCoord, numbered from
	 * 1.
	 */
	private DataSetPost[] processOpenCsv(CheckInfo checkInfoCoord) {
	      String stringOpenCsv = csvKirometerPostToCrossSection0Dialog.getOpenCsv();
	      if ( stringOpenCsv == null || stringOpenCsv.length() == 0 ) {
	    	  ErrorLog.println("CSVKirometerPostToCrossSection0Action::processOpenCsv null string");
	    	  return null;
	      }
	      File fileOpenCsv = new File(stringOpenCsv);
	      if ( fileOpenCsv.exists() == false ) {
	    	  landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "がありません");
	    	  return null;
	      }
	      CSVData csvData = CSVData.readCsvFile(fileOpenCsv, landReport);
	      if ( csvData == null ) {
	    	  ErrorLog.println("CSVKirometerPostToCrossSection0Action::processOpenCsv null csvData");
	    	  return null;
	      }
	      int rowCount = csvData.getRowCount();
	      ArrayList arrayListDataSetPost = new ArrayList(rowCount);
	      for ( int i=2 ; i<rowCount ; i++ ) {// 最初の２行は無視
	          String[] stringRow = csvData.getString(i);
	          // 左のポイントが入力されていない行は無視する。数値以外の場合も無視する。
	          if ( stringRow != null && stringRow.length >= 13 ) {
	        	  if ( stringRow[1] != null && stringRow[1].length() != 0 && StringUtil.isNumber(stringRow[1]) ) {
		        	  if ( stringRow[2] != null && stringRow[2].length() != 0 && StringUtil.isNumber(stringRow[2]) ) {
		        		  arrayListDataSetPost.add(new DataSetPost(stringRow));
		        	  }
	        	  }
	          }
	      }
	      if ( arrayListDataSetPost.isEmpty() ) {
	    	  landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "に有効な行がありません" );
	    	  return null;
	      }
	      Object[] objectDataSetPost = arrayListDataSetPost.toArray();
	      DataSetPost[] dataSetPost = new DataSetPost[objectDataSetPost.length];
	      System.arraycopy(objectDataSetPost, 0, dataSetPost, 0, objectDataSetPost.length);
	      landReport.report(Reportable.REPORT, fileOpenCsv.getAbsolutePath() + " 距離標の行数 = " + dataSetPost.length);
	      for ( int i=0 ; i<dataSetPost.length ; i++ ) {
	    	  String string = dataSetPost[i].getNumberOriginal() + " H23";
	          Polyline3d polyline3dH23 = dataSetPost[i].createPolyline3dH23();
	          checkInfoCoord.addInfo(i + 1, string, polyline3dH23, polyline3dH23.getFirstPoint(), polyline3dH23);
	      }
	      return dataSetPost;
	}

	/**
	 * Holds one TIN folder, its .txt files, the prefix used for its layer names, and the triangles
	 * loaded by process10 (null until then, or when nothing was read).
	 */
	private class DataSetTin {
		File folderOpenTinTxt;
		File[] fileOpenTinTxt;
		private String stringPrefix;
		TriPointTile triPointTile = null;
		DataSetTin(File folderOpenTinTxt, File[] fileOpenTinTxt, String stringPrefix) {
			this.folderOpenTinTxt = folderOpenTinTxt;
			this.fileOpenTinTxt = fileOpenTinTxt;
			this.stringPrefix = stringPrefix;
		}
		/**
		 * Dots become underscores for the DXF layer name, so a prefix such as H28.1 gives H28_1.
		 */
		String getStringPrefixForDxf() {
			return stringPrefix.replace('.', '_');
		}
	}

	/**
	 * Holds one post row. Column 2 is read as x and column 1 as y for the init end, and column 9
	 * as x and column 8 as y for the term end. The object also carries both ends pushed outward by
	 * the dialog's section offset, the per-TIN section polylines, and the LAS points kept for this
	 * post.
	 */
	private class DataSetPost {
		String[] stringRow;
		final double initX;
		final double initY;
		final double termX;
		final double termY;
		/**
		 * The offset ends bound both the TIN cut and the LAS foot test, so both reach past the
		 * posts by the section offset.
		 */
		final double initXoffset;// 延長した点
		final double initYoffset;
		final double termXoffset;// 延長した点
		final double termYoffset;
		Polyline3d[][] polyline3dSection;// [TIN][断面]
		/**
		 * Plan and section lists receive the same points but separate objects, and they are used
		 * by different DXF writers.
		 */
		ArrayList arrayListLasPointPlane = new ArrayList(10000);
		ArrayList arrayListLasPointSection = new ArrayList(10000);

		DataSetPost(String[] stringRow) {
			this.stringRow = stringRow;
			this.initX = StringUtil.parseDouble(stringRow[2]);
			this.initY = StringUtil.parseDouble(stringRow[1]);
			this.termX = StringUtil.parseDouble(stringRow[9]);
			this.termY = StringUtil.parseDouble(stringRow[8]);
			// 断面の始点、終点をキロポストの外側へ指定オフセットだけ延長する。
            double offsetInRail = csvKirometerPostToCrossSection0Dialog.getSectionOffset();
            // init側へ延長する。
        	if ( Geom2d.getExtendPoint(termX, termY, initX, initY, offsetInRail) ) {
        		this.initXoffset = Geom2d.intersectionX;
        		this.initYoffset = Geom2d.intersectionY;
        	}
        	else {
                ErrorLog.println("CSVKirometerPostToCrossSection0Action::DataSetPost fail offset init");
                this.initXoffset = initX;
                this.initYoffset = initY;
        	}
        	// term側へ延長する。
        	if ( Geom2d.getExtendPoint(initX, initY, termX, termY, offsetInRail) ) {
        		this.termXoffset = Geom2d.intersectionX;
        		this.termYoffset = Geom2d.intersectionY;
        	}
        	else {
                ErrorLog.println("CSVKirometerPostToCrossSection0Action::DataSetPost fail offset init");
                this.termXoffset = termX;
                this.termYoffset = termY;
        	}
			Chk.wrt("CSVKirometerPostToCrossSection0Action::DataSetPost::DataSetPost");
		}
		String getNumberOriginal() {
			return stringRow[0];
		}
		double getDistance() {
			return StringUtil.parseDouble(stringRow[5]);
		}
		double getInitX() {
			return StringUtil.parseDouble(stringRow[2]);
		}
		double getInitY() {
			return StringUtil.parseDouble(stringRow[1]);
		}
		double getInitZ_H23() {
			return StringUtil.parseDouble(stringRow[3]);
		}
		double getTermX() {
			return StringUtil.parseDouble(stringRow[9]);
		}
		double getTermY() {
			return StringUtil.parseDouble(stringRow[8]);
		}
		double getTermZ_H23() {
			return StringUtil.parseDouble(stringRow[10]);
		}
	    /**
	     * Builds a fresh two-point line on every call from the H23 heights, columns 3 and 10, by
	     * parsing the row again.
	     */
	    Polyline3d createPolyline3dH23() {
	    	double x1 = StringUtil.parseDouble(stringRow[2]);
	    	double y1 = StringUtil.parseDouble(stringRow[1]);
	    	double z1 = StringUtil.parseDouble(stringRow[3]);
	    	double x2 = StringUtil.parseDouble(stringRow[9]);
	    	double y2 = StringUtil.parseDouble(stringRow[8]);
	    	double z2 = StringUtil.parseDouble(stringRow[10]);
	    	Polyline3d polyline3d = new Polyline3d(2);
	    	polyline3d.add(x1, y1, z1);
	    	polyline3d.add(x2, y2, z2);
	    	return polyline3d;
	    }
	    /**
	     * Same as the H23 line but takes its heights from columns 4 and 11.
	     */
	    Polyline3d createPolyline3dH28() {
	    	double x1 = StringUtil.parseDouble(stringRow[2]);
	    	double y1 = StringUtil.parseDouble(stringRow[1]);
	    	double z1 = StringUtil.parseDouble(stringRow[4]);
	    	double x2 = StringUtil.parseDouble(stringRow[9]);
	    	double y2 = StringUtil.parseDouble(stringRow[8]);
	    	double z2 = StringUtil.parseDouble(stringRow[11]);
	    	Polyline3d polyline3d = new Polyline3d(2);
	    	polyline3d.add(x1, y1, z1);
	    	polyline3d.add(x2, y2, z2);
	    	return polyline3d;
	    }
		/**
		 * Returns null for an index outside the row instead of throwing.
		 */
		String getStringRow(int columnNo) {
			if ( columnNo < 0 || columnNo >= stringRow.length ) {
				ErrorLog.println("CSVKirometerPostToCrossSection0Action::DataSetPost::getStringRow index=" + columnNo);
				return null;
			}
			return stringRow[columnNo];
		}
		/**
		 * Uses the original post ends, not the extended ones, so the section frame spans only the
		 * posts themselves.
		 */
		double getLengthBetweenPost() {
			double vectorX = termX - initX;
			double vectorY = termY - initY;
			return Math.sqrt(vectorX*vectorX + vectorY*vectorY);
		}
	}

}
