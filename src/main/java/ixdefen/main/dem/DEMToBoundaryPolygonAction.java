/*
 * Reads a folder of gridded elevation point files and turns the cells that hold an elevation into
 * boundary polygons, written per input file and combined across all files as Shapefile, DXF and
 * KML. processDialog must run first, because it creates the dialog that every later step reads its
 * settings from. process00 then hands over to process01, which checks the folders and picks files
 * by extension. process02 reads each file and passes its points to process03, which builds a grid,
 * traces its boundary as network paths and turns closed contours into outer polygons. process03
 * also collects per-file results into lists that process02 uses for the combined outputs, and the
 * inherited measure fields carry progress and cancellation throughout.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetPathUtil;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 *
 * DEMのグリッドを境界ポリゴンファイル作成アクション
 */

public class DEMToBoundaryPolygonAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "DEM(グリッド)から境界ポリゴンファイル作成";

  /**
   * Passed as the last argument of each per-file NetWork built in process03.
   */
  private static final int SEGMENT_PER_TILE   = 30;

  /** 標高のない小区画の標高値 */
  private static final double UNDEF_ELEVATION = -999.0;

  /**
   * These names are used both in the field schema built by createShpData and for the values set in
   * saveShp1, so they must stay identical in both places.
   */
  private static final String FIELD_NAME_ID   = "ID";
  private static final String FIELD_NAME_AREA = "area";

  /**
   * saveDxf1 puts a polyline on one of these two layers by the sign of its 2D area.
   */
  private static final String DXF_LAYER_OUTSIDE = "外周";
  private static final String DXF_LAYER_INSIDE = "内周";

  /**
   * Layer "0" also takes the outside colour.
   */
  private static final int DXF_COLOR_OUTSIDE = 7;
  private static final int DXF_COLOR_INSIDE = 5;

	/**
	 * Created on the first processDialog call and reused afterwards; process01 and the save
	 * methods read settings from it, so it must exist before they run.
	 */
	private DEMToBoundaryPolygonDialog demToBoundaryPolygonDialog;


	private ArrayList arrayListWork = new ArrayList( 10 );

	/**
	 * The mediator is stored on this.appMediator again after the super call; later methods use
	 * that field for dialogs, reports and memory status.
	 */
	public DEMToBoundaryPolygonAction( boolean hasLicense, AppMediator appMediator ) {

		super( MENU_NAME, hasLicense, appMediator );

		this.appMediator = appMediator;

	}


	/**
	 * The license flag can only be switched on here, never off, so a flag set by an earlier call
	 * stays set. Returns whether the dialog ended with OK.
	 */
	public boolean processDialog() {

		if ( OptOpt.option_tgt_co_jp_20170501() ) {

			this.hasLicense = true;

		}

		if ( AppOpt.isLicenseOK() ) {

			this.hasLicense = true;

		}
		// An unlicensed run is only warned about, not stopped; the same flag later becomes the
		// isTrial argument of the Shapefile and DXF writers.
		if ( hasLicense == false ) {

			appMediator.showWarningDialog(
				MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します" );

		}
	
        super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only reinitialize it
		// and keep its size and position.
		if ( demToBoundaryPolygonDialog == null ) {

			demToBoundaryPolygonDialog = new DEMToBoundaryPolygonDialog(
				MENU_NAME, appMediator );
			demToBoundaryPolygonDialog.initialize();

			demToBoundaryPolygonDialog.pack();

			demToBoundaryPolygonDialog.setLocationToCenter( landFrame );

		}
		else {

			demToBoundaryPolygonDialog.initialize();

		}

		demToBoundaryPolygonDialog.setVisible( true );

		if ( demToBoundaryPolygonDialog.isOK() == false ) {

			return false;

		}
		return true;

	}


	/**
	 * Returns true even when process01 stopped at a warning, so the caller cannot tell whether
	 * anything was written.
	 */
	public boolean process00( CheckInfo checkInfo0, CheckInfo checkInfo1,
        Rect3d patchArea0 ) {
	 
    process01( checkInfo0, checkInfo1, patchArea0 );
		return true;

	}


	/**
	 * Every failed check shows a warning and returns before any file is read or written.
	 */
	public void process01(
		CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d patchArea0 ) {

    String folderOpenPoint = demToBoundaryPolygonDialog.getFolderOpenPoint();
		if ( folderOpenPoint == null || folderOpenPoint.length() == 0 ) {

			appMediator.showWarningDialog( "入力フォルダが指定されていません" );
			return;

		}
		File folderDir = new File( folderOpenPoint );
		if ( folderDir.exists() == false ) {

			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]がありません" );
			return;

	  }
		if ( folderDir.isDirectory() == false ) {

			appMediator.showWarningDialog( "フォルダ[" + folderOpenPoint
        + "]はフォルダではありません" );
			return;

		}
    File[] files = folderDir.listFiles();
    // listFiles returns null when the folder cannot be listed, which is treated the same as an
    // empty folder.
    int fileSize = files == null ? 0 : files.length;
    if ( fileSize == 0 ) {

			appMediator.showWarningDialog( "フォルダ[" + folderOpenPoint
        + "]にファイルがありません" );
			return;

    }
    String saveShp0 = demToBoundaryPolygonDialog.getSaveShp0();
    String saveShp1 = demToBoundaryPolygonDialog.getSaveShp1();
    String saveDxf0 = demToBoundaryPolygonDialog.getSaveDxf0();
    String saveDxf1 = demToBoundaryPolygonDialog.getSaveDxf1();
    String saveKml0 = demToBoundaryPolygonDialog.getSaveKml0();
    String saveKml1 = demToBoundaryPolygonDialog.getSaveKml1();
		// At least one of the six output paths must be filled in.
		if (
			( saveShp0 == null || saveShp0.length() == 0 ) &&
			( saveShp1 == null || saveShp1.length() == 0 ) &&
			( saveDxf0 == null || saveDxf0.length() == 0 ) &&
			( saveDxf1 == null || saveDxf1.length() == 0 ) &&
			( saveKml0 == null || saveKml0.length() == 0 ) &&
			( saveKml1 == null || saveKml1.length() == 0 ) ) {

			appMediator.showWarningDialog( "出力フォルダが指定されていません" );
			return;

		}
    // Empty strings become null here, so the code after this point tests for null only.
    File dirShp0 = null;
		if ( saveShp0 != null && saveShp0.length() > 0 ) {

      dirShp0 = new File( saveShp0 );

    }
    File dirShp1 = null;
		if ( saveShp1 != null && saveShp1.length() > 0 ) {

      dirShp1 = new File( saveShp1 );

    }
    File dirDxf0 = null;
		if ( saveDxf0 != null && saveDxf0.length() > 0 ) {

      dirDxf0 = new File( saveDxf0 );

    }
    File dirDxf1 = null;
		if ( saveDxf1 != null && saveDxf1.length() > 0 ) {

      dirDxf1 = new File( saveDxf1 );

    }
    File dirKml0 = null;
		if ( saveKml0 != null && saveKml0.length() > 0 ) {

      dirKml0 = new File( saveKml0 );

    }
    File dirKml1 = null;
		if ( saveKml1 != null && saveKml1.length() > 0 ) {

      dirKml1 = new File( saveKml1 );

    }
    // Only the per-file folders (the ...0 paths) are checked. The ...1 paths are used as whole
    // output file paths in process02, so they are not checked as folders.
    if ( dirShp0 != null ) {
      if ( dirShp0.exists() == false ) {

        appMediator.showWarningDialog(
          "フォルダ[" + saveShp0 + "]がありません" );
        return;

      }
      if ( dirShp0.isDirectory() == false ) {

        appMediator.showWarningDialog( "フォルダ[" + saveShp0
          + "]はフォルダではありません" );
        return;

      }
    }
    if ( dirDxf0 != null ) {
      if ( dirDxf0.exists() == false ) {

        appMediator.showWarningDialog(
          "フォルダ[" + saveDxf0 + "]がありません" );
        return;

      }
      if ( dirDxf0.isDirectory() == false ) {

        appMediator.showWarningDialog( "フォルダ[" + saveDxf0
          + "]はフォルダではありません" );
        return;

      }
    }
    if ( dirKml0 != null ) {
      if ( dirKml0.exists() == false ) {

        appMediator.showWarningDialog(
          "フォルダ[" + saveKml0 + "]がありません" );
        return;

      }
      if ( dirKml0.isDirectory() == false ) {

        appMediator.showWarningDialog( "フォルダ[" + saveKml0
          + "]はフォルダではありません" );
        return;

      }
    }
    // The format checks run in order and the last true one wins, so with several flags set, xyz
    // takes priority over txt, csv and sim; sim is the default when none is set.
    String extentionReal = "sim";
		if ( demToBoundaryPolygonDialog.isFormatSim() ) {

			extentionReal = "sim";

		}
		if ( demToBoundaryPolygonDialog.isFormatCsv() ) {

			extentionReal = "csv";

		}
		if ( demToBoundaryPolygonDialog.isFormatTxt() ) {

			extentionReal = "txt";

		}
		if ( demToBoundaryPolygonDialog.isFormatXyz() ) {

			extentionReal = "xyz";

		}
    // Files whose extension does not match the selected format are skipped; subfolders are skipped
    // too unless their name happens to match.
    ArrayList fileList = new ArrayList( fileSize );
    for ( int i = 0; i < files.length; ++i ) {

      if ( StringUtil.isSameExtension( files[i].getName(), extentionReal )
        == false ) {

        continue;

      }
      fileList.add( files[i] );

    }
    if ( fileList.isEmpty() ) {

			appMediator.showWarningDialog( "フォルダ[" + folderOpenPoint
        + "]には拡張子" + extentionReal + "のファイルがありません" );
			return;

    }
    Object[] array = fileList.toArray();
    File[] files2 = new File[array.length];
    System.arraycopy( array, 0, files2, 0, array.length );
    process02( files2, dirShp0, dirShp1, dirDxf0, dirDxf1, dirKml0, dirKml1,
      checkInfo0, patchArea0 );

	}

  /**
   * Always returns true. Files that fail to read are skipped, and the combined outputs are built
   * from whatever the files processed so far produced.
   */
  private boolean process02( File[] files,
    File dirShp0, File dirShp1, File dirDxf0, File dirDxf1,
    File dirKml0, File dirKml1,
    CheckInfo checkInfo0, Rect3d patchArea0 ) {

    Rect3d wholeArea = new Rect3d();
    ArrayList allOutsideList = new ArrayList( 1000 );
    ArrayList allPolylineList = new ArrayList( 1000 );
    ArrayList outsideList = new ArrayList( 1000 );
    for ( int i = 0; i < files.length; ++i ) {

      // Progress label, for example "リード 2/5" followed by the file name for the second of five
      // files.
      this.measureString0 =
        "リード " + ( i+1 ) + "/" + files.length + " " + files[i].getName();
      Point3d[] points0 = readPoint0( files[i], checkInfo0 );
      if ( points0 != null ) {

        wholeArea.expand( points0 );
        process03( files[i], dirShp0, dirDxf0, dirKml0,
          points0, checkInfo0, allOutsideList, allPolylineList, outsideList );

      }
      appMediator.updateMemoryStatus();
      // On cancel the loop stops, but the combined KML, SHP and DXF below are still written from
      // the files already processed.
      if ( measureCanceled ) {

        break;

      }

    }
    // patchArea0 belongs to the caller and is grown to the 3D bounding box of every point read.
    patchArea0.expand( wholeArea );


    // The elevation offset is applied to the collected Polyline3s objects just before the combined
    // KML is written.
    if ( dirKml1 != null && allPolylineList.isEmpty() == false ) {

      Object[] array = allPolylineList.toArray();
      Polyline3s[] allPolyline3s = new Polyline3s[array.length];
      System.arraycopy( array, 0, allPolyline3s, 0, array.length );
      double delta0 = demToBoundaryPolygonDialog.getElevationOffset();
      if ( delta0 != 0.0 ) {

        for ( int i = 0; i < allPolyline3s.length; ++i ) {

          allPolyline3s[i].shiftZ( delta0 );

        }

      }
      saveKml1( dirKml1, allPolyline3s );

    }
    // The inner isEmpty test repeats the outer one. All per-file outer polygons are merged into
    // one PolygonArea so that adjoining tiles form a single outline.
    if ( outsideList.isEmpty() == false &&
      ( dirShp1 != null || dirDxf1 != null ) ) {

      // Progress is reset to a single step labelled "全体" for the merge.
      this.measureCountAll = 1;
      this.measureCountCurrent = 0;
      this.measureString0 = "全体";
      this.measureString1 = null;
      if ( outsideList.isEmpty() == false ) {

        Object[] array3 = outsideList.toArray();
        PolygonOutside[] allOutside0 = new PolygonOutside[array3.length];
        System.arraycopy( array3, 0, allOutside0, 0, array3.length );
        PolygonArea polygonArea0 = new PolygonArea();
        for ( int j = 0; j < allOutside0.length; ++j ) {

          polygonArea0.add( allOutside0[j] );

        }
        Polyline3d[] allOutsidePolyline0 = polygonArea0.getPolyline3d();

        if ( dirShp1 != null ) {

          // The Shapefile needs PolygonOutside objects, so they are rebuilt from the merged
          // polylines; the DXF takes the polylines directly.
          PolygonOutside[] outsides =
            PolygonCheckerUtil.createPolylgonOutside( allOutsidePolyline0 );
          saveShp1( dirShp1, outsides );

        }
        if ( dirDxf1 != null ) {

          saveDxf1( dirDxf1, allOutsidePolyline0 );

        }

      }

    }
    return true;

  }



  /**
   * Any step that yields nothing (no grid, no links, no paths) logs a message and returns, so this
   * file adds nothing to the combined lists.
   */
  private void process03( File file, File dirShp0, File dirDxf0, File dirKml0,
    Point3d[] points0, CheckInfo checkInfo0,
    ArrayList allOutsideList, ArrayList allPolylineList,
    ArrayList outsideList ) {

    // The grid uses the dialog's grid size, the same size readPoint1 checked point spacing
    // against.
    RectGridXY rectGridXY = RectGridXY.createRectGridXY(
      points0, demToBoundaryPolygonDialog.getGridSize() );
    if ( rectGridXY == null ) {

      Chk.wrt( "DEMToBoundaryPolygonAction::process3 null rectGridXY" );
      return;

    }
    // The network covers the 2D bounding box of this file's points.
    Rect2d netWorkArea = new Rect2d();
    netWorkArea.expand( points0 );
    NetWork netWork0 =
      new NetWork( netWorkArea, 7000,
      SEGMENT_PER_TILE );
    // Cells whose elevation is UNDEF_ELEVATION count as outside when the boundary is traced into
    // netWork0.
    rectGridXY.processBoundary0( UNDEF_ELEVATION, netWork0 );
    if ( netWork0.getLinkCount() == 0 ) {

      Chk.wrt( "DEMToBoundaryPolygonAction::process3 netWork zero link size" );
      return;

    }
    NetPath[] netPaths = netWork0.getNetPath();
    if ( netPaths == null || netPaths.length == 0 ) {

      ErrorLog.println( "DEMToBoundaryPolygonAction::process3 null netPath" );
      return;

    }
    Polyline3d[] polyline3ds = new Polyline3d[netPaths.length];
    for ( int i = 0; i < netPaths.length; ++i ) {

      polyline3ds[i] = netPaths[i].createPolyline3d();

    }
    // Each path is also wrapped as a Polyline3s tagged with the input file's base name; saveKml1
    // later uses that tag as the placemark name.
    for ( int i = 0; i < polyline3ds.length; ++i ) {

      Polyline3s polyline3s = new Polyline3s(
        polyline3ds[i].size(),
        polyline3ds[i].getX(),
        polyline3ds[i].getY(),
        polyline3ds[i].getZ(),
        StringUtil.getBodyName( file.getName() ) );
      allPolylineList.add( polyline3s );

    }
    // The offset is applied to the clone results, not to polyline3ds, which go on to the
    // approximation and contour steps.
    if ( dirKml0 != null ) {

      double delta0 = demToBoundaryPolygonDialog.getElevationOffset();
      int size0 = polyline3ds.length;
      Polyline3d[] polylines0 = new Polyline3d[size0];
      for ( int j = 0; j < size0; ++j ) {

        polylines0[j] = (Polyline3d)polyline3ds[j].clone();
        if ( delta0 != 0.0 ) {

          polylines0[j].shiftZ( delta0 );

        }

      }
      saveKml0( file, dirKml0, polylines0 );

    }
    // Vertices are thinned in 2D with a tolerance of 0.01 coordinate units; the moves and
    // pointMove arguments are passed as null.
    double tolerance = 0.01;
    boolean[] moves = null;
    Point3d pointMove = null;
    for ( int i = 0; i < netPaths.length; ++i ) {

      polyline3ds[i].approximate2D( tolerance, moves, true, pointMove );

    }
    // Closed contours are grouped into outer rings with their holes, one PolygonOutside each.
    Polyline3d[] contours = NetPathUtil.getClosedPolyline0( polyline3ds,
      checkInfo0 );
    ArrayList singleList = new ArrayList( 100 );
    PolygonOutside[] outsides =
      PolygonCheckerUtil.createPolylgonOutside( contours );
    // Each polygon's rings go to singleList for this file's DXF, and the polygon itself goes to
    // outsideList for the combined output.
    for ( int j = 0; j < outsides.length; ++j ) {

      outsides[j].getPolyline3dAll( singleList );
      outsides[j].getPolyline3dAll( allOutsideList );
      outsideList.add( outsides[j] );

    }
    if ( dirShp0 != null ) {

      saveShp0( file, dirShp0, outsides );

    }
    // The per-file DXF is written only when at least one ring exists.
    if ( singleList.isEmpty() == false ) {

      Object[] array = singleList.toArray();
      Polyline3d[] singlePolylines0 = new Polyline3d[array.length];
      System.arraycopy( array, 0, singlePolylines0, 0, array.length );

      if ( dirDxf0 != null ) {

        saveDxf0( file, dirDxf0, singlePolylines0 );

      }

    }

  }


//  点群ファイルの読み込み

  private Point3d[] readPoint0( File readFile0, CheckInfo checkInfo0 ) {

    // Returns null on read failure, on the first point that is off the grid, or when no point was
    // kept; the caller skips the file in all three cases.
    LandFrame landFrame = appMediator.getLandFrame();
    LandReport landReport = appMediator.getLandReport();

		boolean formatSim = demToBoundaryPolygonDialog.isFormatSim();
		boolean formatCsv = demToBoundaryPolygonDialog.isFormatCsv();
		boolean formatTxt = demToBoundaryPolygonDialog.isFormatTxt();
		boolean formatXyz = demToBoundaryPolygonDialog.isFormatXyz();
    int columnXYX = demToBoundaryPolygonDialog.getColumnIndexXYX();
    int columnXYY = demToBoundaryPolygonDialog.getColumnIndexXYY();
    int columnXYZ = demToBoundaryPolygonDialog.getColumnIndexXYZ();
    // cc is the highest configured column index, so a row needs more than cc fields. For example,
    // with columns 0, 1 and 2, cc is 2 and a row needs at least three fields.
    int cc = Math.max( Math.max( columnXYX, columnXYY ),
      Math.max( columnXYY, columnXYZ ) );
    double unit0 = demToBoundaryPolygonDialog.getGridSize();

    // Initial capacity is three million points.
    ArrayList pntList = new ArrayList( 3000 * 1000 );

		int pointTotal = 0;
		// Progress runs over the file length, and each line adds its length plus 2 for the line
		// end; for example, a 40-character line adds 42.
		this.measureCountAll = readFile0.length();
		this.measureCountCurrent = 0;
		try {

			FileReader FReader = new FileReader( readFile0 );
			BufferedReader bufferedReader = new BufferedReader( FReader );

			String line = null;
      if ( formatSim ) {

        do {

				  line = bufferedReader.readLine();
				  if ( line == null ) {

					  break;

				  }
				  this.measureCountCurrent += line.length() + 2;
				  // Only records starting with A01 and holding at least six comma fields are used,
				  // with field 4 as x, field 3 as y and field 5 as z.
				  if ( line.regionMatches( 0, "A01", 0, 3 ) == false ) {

					  continue;

				  }
				  ArrayList pList = StringUtil.parseComma( line );
				  if ( pList.size() <= 5 ) {

					  continue;

				  }
				  String h = (String)pList.get( 1 );
				  String m = (String)pList.get( 2 );
				  String x_str = (String)pList.get( 4 );
				  String y_str = (String)pList.get( 3 );
				  String z_str = (String)pList.get( 5 );
				  double pnt_x = StringUtil.parseDouble( x_str );
				  double pnt_y = StringUtil.parseDouble( y_str );
				  double pnt_z = StringUtil.parseDouble( z_str );
          // Elevations at or below UNDEF_ELEVATION are skipped; for example, -999.0 is dropped and
          // -998.9 is kept.
          if ( pnt_z > UNDEF_ELEVATION ) {

		        boolean addSuccess = readPoint1(
              readFile0, unit0, pnt_x, pnt_y, pnt_z, pntList );
            if ( addSuccess ) {

              ++pointTotal;

            }
            else {

              // The first point off the grid aborts the whole file, so none of its points are
              // used.
              bufferedReader.close();
              return null;

            }

          }

        } while ( measureCanceled == false );

			}
			else {

        // When the dialog says there is a header, the first line is discarded unparsed.
        if ( demToBoundaryPolygonDialog.hasHeader() ) {

				  bufferedReader.readLine();

        }
				while ( true ) {

					line = bufferedReader.readLine();
					if ( line == null ) {

						break;

					}
					this.measureCountCurrent += line.length() + 2;
					// Rows with too few fields are skipped silently, without a warning.
					ArrayList pList = StringUtil.parseAny( line, ", " );
					if ( pList.size() > cc ) {

						// x is taken from the column set as XYY and y from the column set as XYX.
						String x_str = (String)pList.get( columnXYY );
						String y_str = (String)pList.get( columnXYX );
						String z_str = (String)pList.get( columnXYZ );
						double pnt_x = StringUtil.parseDouble( x_str );
						double pnt_y = StringUtil.parseDouble( y_str );
						double pnt_z = StringUtil.parseDouble( z_str );
						if ( pnt_z > UNDEF_ELEVATION ) {

		          boolean addSuccess = readPoint1(
                readFile0, unit0, pnt_x, pnt_y, pnt_z, pntList );
							if ( addSuccess ) {

          		  ++pointTotal;

							}
							else {

                bufferedReader.close();
                return null;

							}

						}

					}
					// Cancellation is checked after every line; in the sim branch, the continue
					// statements also jump to the do-while condition, so there too it is checked
					// on every line.
					if ( this.measureCanceled ) {

						break;

					}

				}

			}
			bufferedReader.close();

		}
		catch ( IOException exception ) {

      return null;

		}
		// The count is reported even after a cancel, so a partial read shows a smaller total.
		landReport.report( Reportable.REPORT, "入力 " + readFile0.getAbsolutePath()
			+ " 点数=" + Fmt.insertComma( pointTotal ) );
		appMediator.showReportLastRow();
    if ( pntList.isEmpty() ) {

      return null;

    }
		Object[] array = pntList.toArray();
		Point3d[] points = new Point3d[array.length];
		System.arraycopy( array, 0, points, 0, array.length );
    return points;

	}


  /**
   * The first point kept becomes the origin, and each later point's x and y offsets from it must
   * be multiples of unit0 as judged by Geom2d.isMultiple. For example, with origin (100,200) and
   * grid 5, the point (115,190) has offsets 15 and -10.
   */
  private boolean readPoint1(
    File file, double unit0, double x, double y, double z, ArrayList pntList ) {

		LandReport landReport = appMediator.getLandReport();

    if ( pntList.isEmpty() ) {

      pntList.add( new Point3d( x, y, z ) );
      return true;

    }
    else {

      Point3d pnt_0 = (Point3d)pntList.get( 0 );
      double xx = x - pnt_0.x;
      double yy = y - pnt_0.y;
      if ( Geom2d.isMultiple( xx, yy, unit0 ) ) {

        pntList.add( new Point3d( x, y, z ) );
        return true;

      }
			// The reported index is 1-based and counts only points kept so far, so it can differ
			// from the line number in the file.
			landReport.report( Reportable.WARNING, file.getName() + "の" + ( pntList.size() + 1 )
				+ "点目の座標が始点との相対距離いが"
				+ "グリッドサイズの倍数になっていません" );
			landReport.report( Reportable.WARNING, file.getName()
				+ " 数学X " + x + " " + pnt_0.x + " 差=" + xx );
			landReport.report( Reportable.WARNING, file.getName()
				+ " 数学Y " + y + " " + pnt_0.y + " 差=" + yy );
      return false;

    }

	}


  /**
   * Writes <base name>.shp into dirOut.
   */
  private void saveShp0( File sourceFile, File dirOut, PolygonOutside[] outsides ) {

		LandReport landReport = appMediator.getLandReport();

    String title = StringUtil.getBodyName( sourceFile.getName() );
    File outFile = new File( dirOut, title + ".shp" );
        PolygonOutside[] outsides0 = outsides;
    saveShp1( outFile, outsides0 );

  }


  /**
   * One record per polygon, with IDs counting from 1. The area is moved 0.1 away from zero and
   * then truncated: 12.95 becomes 13, 12.5 becomes 12, and -3.95 becomes -4.
   */
  private void saveShp1( File outFile, PolygonOutside[] outsides ) {

		LandReport landReport = appMediator.getLandReport();


		SHPData shpData = createShpData( outFile );
    for ( int i = 0; i < outsides.length; ++i ) {

      double area = outsides[i].getArea();
      int areaInt = (int)( area >= 0.0 ? area + 0.1 : area - 0.1 );
      SHPRecord newRecord = shpData.createNewRecord();
      newRecord.setAttributeInt( FIELD_NAME_ID, i+1 );
      newRecord.setAttributeInt( FIELD_NAME_AREA, areaInt );
      ArrayList allPolylineList = new ArrayList();
      outsides[i].getPolyline3dAll( allPolylineList );
      int size = allPolylineList.size();
      for ( int j = 0; j < size; ++j ) {

        Polyline3d polyline3d = (Polyline3d)allPolylineList.get( j );
        // Each ring's vertex order is reversed before it is stored as a part of the record.
        polyline3d.reverse();
        newRecord.addElement( new SHPPolyline( polyline3d, false, false, newRecord ) );

      }
      shpData.addRecord( newRecord );

    }

		// Nothing is written when no record holds a live shape; the report row is still refreshed.
		if ( shpData != null && shpData.hasAliveShape() ) {

			boolean isTrial = hasLicense == false;
			SHPWriteUtil.writeShpPoly( shpData.getFullName(), shpData,
				0, -1, false, landReport, isTrial );

		}
		appMediator.showReportLastRow();

  }


  /**
   * Builds a schema with two numeric fields, ID and area, each 10 wide with no decimals.
   */
  private SHPData createShpData( File file ) {

    LandReport landReport = appMediator.getLandReport();

    String folderName = file.getName();
    String absoluteFilePath = file.getAbsolutePath();

		int fieldSize = 2;
		String[] fieldNameArray = new String[fieldSize];
		char[] fieldTypeArray = new char[fieldSize];
		int[] fieldLengthArray = new int[fieldSize];
		int[] fieldDecimalArray = new int[fieldSize];
		int[] fieldDecimalPointArray = new int[fieldSize];
		int[] fieldSignArray = new int[fieldSize];
		int index = 0;
		fieldNameArray[index] = FIELD_NAME_ID;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 10;
		fieldDecimalArray[index] = 0;
		++index;
		fieldNameArray[index] = FIELD_NAME_AREA;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 10;
		fieldDecimalArray[index] = 0;
		SHPData shpData = new SHPData(
			5,
			folderName, absoluteFilePath,
			fieldNameArray, fieldTypeArray, fieldLengthArray, fieldDecimalArray,
			fieldDecimalPointArray, fieldSignArray,
			landReport );

    return shpData;

  }


  private void saveDxf0(
    File sourceFile, File dxfFolder, Polyline3d[] polylines ) {

    String name = StringUtil.getBodyName( sourceFile.getName() );
    File dxfFile = new File( dxfFolder, name + ".dxf" );
    saveDxf1( dxfFile, polylines );

  }

  /**
   * The layer follows the signed 2D area: zero or positive goes to the outside layer, negative
   * goes to the inside layer.
   */
  private void saveDxf1( File dxfFile, Polyline3d[] polylines ) {

    LandReport landReport = appMediator.getLandReport();

    Rect3d rect = new Rect3d();
    rect.minX = 0.0;
    rect.maxX = 0.0;
    rect.expand( polylines, false );
    DXFData dxf0 = new DXFData(
      rect, dxfFile.getName(), dxfFile.getAbsolutePath() );
    dxf0.addLayer( "0", DXF_COLOR_OUTSIDE, 0 );
    dxf0.addLayer( DXF_LAYER_OUTSIDE, DXF_COLOR_OUTSIDE, 0 );
    dxf0.addLayer( DXF_LAYER_INSIDE, DXF_COLOR_INSIDE, 0 );
    int outsideCount = 0;
    int insideCount = 0;
    for ( int i = 0; i < polylines.length; ++i ) {

      double area = polylines[i].getArea2D();
      if ( area >= 0.0 ) {

        dxf0.addPolyline( polylines[i], DXF_LAYER_OUTSIDE );
        ++outsideCount;

      }
      else {

        dxf0.addPolyline( polylines[i], DXF_LAYER_INSIDE );
        ++insideCount;

      }

    }
    ArrayList[][] dxfDataArrays = null;
    boolean isTrial = hasLicense == false;
    if ( dxf0.writeToFile(
      dxf0.getFullName(), dxfDataArrays, isTrial, landReport ) ) {

      // The layer counts are reported only when the write succeeds.
      landReport.report( Reportable.REPORT, dxf0.getFullName()
        + "を保存しました 外周=" + outsideCount + " 内周=" + insideCount );

    }

  }


  /**
   * Writes <base name>.kml, using the base name as the title and the dialog's coordinate system
   * number.
   */
  private void saveKml0( File sourceFile, File dirOut, Polyline3d[] polylines ) {

    String title = StringUtil.getBodyName( sourceFile.getName() );
    File out2File = new File( dirOut, title + ".kml" );
		int coordSystemNumber = demToBoundaryPolygonDialog.getCoordSystemNumber();
    KMLSaveUtil.saveKmlFile( title, polylines,
			coordSystemNumber, out2File, landReport );

  }

  /**
   * Each polyline is named after the input file it came from, so polylines from one file share a
   * name.
   */
  private void saveKml1( File outFile, Polyline3s[] polyline3ss ) {

    String[] names = new String[polyline3ss.length];
    for ( int i = 0; i < polyline3ss.length; ++i ) {

      names[i] = (String)polyline3ss[i].getSource();

    }
		int coordSystemNumber = demToBoundaryPolygonDialog.getCoordSystemNumber();
    KMLSaveUtil.saveKmlFile( names, polyline3ss,
			coordSystemNumber, outFile, landReport );

  }

}
