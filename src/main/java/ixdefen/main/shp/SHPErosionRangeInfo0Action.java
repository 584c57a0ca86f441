/*
 * Computes erosion-range measures for polygon shapefiles by draping each polygon onto a terrain
 * surface, taken from a LOD file when one is given and otherwise from a folder of TIN text files.
 * processDialog must run first, because it creates the dialog whose settings every later step
 * reads. process00 then runs the chain process01 (load the terrain), process02 (resolve input and
 * output files), process03 (read and type-check) and process04. process04 drapes each record
 * through process10, process11a and process11b into a PolygonZ set and a PolylineZ set. It then
 * measures each polygon record in process20, process21 and process22, attaches the results to the
 * record as a DataSet, and writes the 3D shapefiles and an attribute-extended polygon shapefile.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import jp.co.welratro.algorithm.PlaneEquation;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODDataNodeSection;
import ixdefen.main.lod.LODDataNodeUtil;
import ixdefen.main.lod.LODReadLodAction;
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

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Settings such as hasLicense, landReport, the progress counters and consecutiveChecked are
 * inherited fields; this class only reads and updates them.
 */
public class SHPErosionRangeInfo0Action extends WelraTroAction 
{
	final private static long serialVersionUID = 1L;
	final private static String MENU_NAME = "浸食範囲ポリゴンの情報";
	
	/**
	 * Sentinel meaning "no average gradient": DataSet.degreeAverage starts at this value, and
	 * processSavePolygon1 leaves the gradient column empty while it is still equal to it.
	 */
	final private static double DEGREE_UNDEFINED = Double.MAX_VALUE;
	/**
	 * Half-length of the segment drawn both ways from the barycentre along the downhill direction
	 * in process21 to find where that line meets the polygon boundary.
	 */
	final private static double EXPAND_LENGTH_1000 = 1000;
	/**
	 * Sampling pitch handed to LODDataNodeUtil.getAverageGradient in process22.
	 */
	final private static double SAMPLING_PITCH_1M = 1.0;
	
	/**
	 * These six names declare the columns appended in processSavePolygon0 and also serve as the
	 * keys for setAttributeString in processSavePolygon1. The two places must use identical
	 * strings.
	 */
	final String FIELD_NAME_AREA_2D = "面積(2D)" ;
	final String FIELD_NAME_WIDTH = "幅";
	final String FIELD_NAME_LENGTH = "長さ";
	final String FIELD_NAME_DEGREE = "平均勾配";
	final String FIELD_NAME_AREA_GATHER = "集水面積";
	final String FIELD_NAME_DEPTH = "浸食深";
	
	/**
	 * Decimal places used both for the appended numeric DBF columns and for the numbers formatted
	 * into report text.
	 */
	final private static int DECIMAL_PLACE_3 = 3 ;

	/**
	 * 「浸食範囲ポリゴンの情報」制御コンストラクタ
	 * 
	 * @param hasLicense_
	 * @param appMediator_
	 */
	public SHPErosionRangeInfo0Action(boolean hasLicense_, AppMediator appMediator_) 
	{
		// The menu name doubles as the title of the dialog and of the warning boxes.
		super(MENU_NAME, appMediator_);
		
		this.hasLicense = hasLicense_;
	}

	/**
	 * 「浸食範囲ポリゴンの情報」ダイアログ
	 * 
	 * @return true 選択ファイルでOK ／ false 未選択でキャンセル
	 */
	public boolean processDialog() 
	{
		// A licence found by AppOpt overrides the constructor flag. Nothing here sets the flag
		// back to false, so once true it stays true for this instance.
		if ( AppOpt.isLicenseOK() )
		{
			this.hasLicense = true;
		}
		if ( !this.hasLicense )
		{
			// Without a licence the user may still go on, but declining the confirmation cancels
			// the whole action.
			if ( !appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません" ) )
			{
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();

		// リスト選択
		if ( shpErosionRangeInfo0Dialog == null ) 
		{
			// The dialog is built, packed and centred only once and then reused. Later calls just
			// re-initialize it, so the previous position is kept.
			shpErosionRangeInfo0Dialog = new SHPErosionRangeInfo0Dialog(
				MENU_NAME, appMediator);
			shpErosionRangeInfo0Dialog.initialize();
			shpErosionRangeInfo0Dialog.pack();
			shpErosionRangeInfo0Dialog.setLocationToCenter(landFrame);
		} 
		else 
		{
			// The reused dialog is re-initialized before it is shown again.
			shpErosionRangeInfo0Dialog.initialize();
		}
		shpErosionRangeInfo0Dialog.setVisible(true);

		// Only OK lets process00 run. All later steps read their paths and options from this same
		// dialog instance.
		if ( !shpErosionRangeInfo0Dialog.isOK() ) 
		{
			return false;
		}
		
		return true;
	}
	
	/*
	 * ダイアログでOKのあとの処理
	 * 
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo,
	 * ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	public boolean process00(CheckInfo checkInfoOut, CheckInfo checkInfoIn, Rect3d bounds3d) 
	{
		// The result is true even when process01 stops early. Failures surface only through
		// landReport and the warning dialogs.
		process01( checkInfoOut, checkInfoIn, bounds3d );
		
		return true;
		
	}
	
	/*
	 * ダイアログでOKのあとの処理
	 */
	public void process01(CheckInfo checkInfoOut, CheckInfo checkInfoIn, Rect3d bounds3d) 
	{	
		// .000.lodまたは.txtのファイルを読み込む
		landReport.report(Reportable.REPORT, "TINの三角形の辺との交差位置に点を挿入する = " + shpErosionRangeInfo0Dialog.isProcessInsertIntersection() );
		
		// LODが指定されていれば読み込む
		LODDataNodeSection lodDataNodeSection = null;
		// The LOD source takes priority. If a LOD path is given but missing, not a file, or
		// unreadable, the method returns without trying the TIN folder.
		String openFileLod = shpErosionRangeInfo0Dialog.getOpenLod();
		if ( openFileLod != null && openFileLod.length() > 0 )
		{
			File lodFile = new File( openFileLod );
			if ( !lodFile.exists() )
			{
				landReport.report(Reportable.WARNING, lodFile.getAbsolutePath() + "がありません");
				return ;
			}
			else if ( !lodFile.isFile() )
			{
				landReport.report(Reportable.WARNING, lodFile.getAbsolutePath() + "はファイルではありません");
				return ;
			}
			else
			{
				LODReadLodAction lodReadAction = new LODReadLodAction( "開く LOD(.lod)", appMediator );
				LODDataNode loddatanode = lodReadAction.process2( lodFile, false );
				if ( loddatanode == null )
				{
					appMediator.showWarningDialog( MENU_NAME, lodFile + "のリードで問題が発生しました" );
					return ;
				}
				else
				{
					// The section helper wraps the loaded node. process11a cuts draped outlines
					// from it, and process04 later takes the node back for gradient sampling.
					lodDataNodeSection = new LODDataNodeSection( loddatanode );
				}
			}
		}
		
		TriPointTile triPointTile = null ;
		// The TIN folder is consulted only when no LOD was loaded, so at most one terrain source
		// reaches process02.
		if ( lodDataNodeSection == null )
		{
			// TIN(.txt)のフォルダ名を取得する
			String openFileTxt = shpErosionRangeInfo0Dialog.getOpenTinTxt();
			if ( openFileTxt != null && openFileTxt.length() > 0 )
			{
				// listupTxtFiles serves only as a check that .txt files exist. Its list is
				// discarded, and readTinTxt scans the folder itself.
				File folderTxt = new File( openFileTxt );
				
				// フォルダ下のファイルを取得する
				if ( TXTFileUtil.listupTxtFiles( folderTxt, landReport) == null )
				{
					landReport.report(Reportable.WARNING, "フォルダ「" + openFileTxt + "」に拡張子.txtのファイルがありません");
					return;
				}
				
				// TIN(.txt)を読込む
				triPointTile = TriPointTileUtil.readTinTxt(folderTxt, this, landReport);
				// A folder that has .txt files but yields no TIN is still treated as a failure.
				if ( triPointTile == null )
				{				
					landReport.report(Reportable.WARNING, "フォルダ「" + openFileTxt + "」からTIN(.txt)が取得できません");
					return ;
				}
				else
				{
					landReport.report(Reportable.REPORT, "TIN(.txt)の三角ポリゴンの総数 = " + Fmt.insertComma( triPointTile.size() ) );
				}
			}
		}
		
		// Reached when both paths were empty.
		if ( lodDataNodeSection == null &&  triPointTile == null )
		{
			landReport.report(Reportable.WARNING, ".000.lodかTIN(.ｔｘｔ）を指定して下さい");
			return ;
		}
		
		// 入力SHPを処理する
		process02( lodDataNodeSection, triPointTile, checkInfoOut, checkInfoIn, bounds3d );
	}
		
	/*
	 * ダイアログでOK後２次処理
	 */
	public void process02(LODDataNodeSection lodDataNodeSection, TriPointTile triPointTile, CheckInfo checkInfoOut, CheckInfo checkInfoIn, Rect3d bounds3d) 
	{
		// 入力フォルダモード
		if ( !shpErosionRangeInfo0Dialog.isFileOrFolderFile() )
		{
			// Folder mode: every file with a .shp extension directly inside the folder is
			// processed, each with the same terrain source.
			String openFolder = shpErosionRangeInfo0Dialog.getOpenShp() ;
			if ( openFolder == null || openFolder.length() == 0 )
			{
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			File folder = new File(openFolder);
			
			// 存在しなければＯＫにしない
			if ( !folder.exists() )
			{
				appMediator.showWarningDialog("フォルダ[" + openFolder + "]がありません");
				return ;
			}
			
			// フォルダでなければＯＫにしない
			if ( !folder.isDirectory() )
			{
				appMediator.showWarningDialog("フォルダ[" + openFolder + "]はフォルダではありません");
				return ;
			}
		
			// フォルダから、拡張子シェープファイルを選択し配列にする
			File[] listFileAll = folder.listFiles() ;
			if ( listFileAll == null || listFileAll.length == 0 )
			{
				appMediator.showWarningDialog("フォルダ[" + openFolder + "]にファイルがありません");
				return ;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath() );
			
			// 拡張子がＳＨＰのファイルをListに登記する
			ArrayList<File> list = new ArrayList<File>( listFileAll.length );
			// Only the extension filters the files, so a .shp without its companion files is still
			// attempted and fails later in readShapeFile.
			for ( int icount = 0; icount < listFileAll.length; ++icount )
			{
				if ( StringUtil.isSameExtension( listFileAll[icount].getName() , "shp" ) )
				{
					list.add( listFileAll[icount] );
				}
			}
			
			// リスト数ゼロなら処理しない
			if ( list.isEmpty() )
			{
				appMediator.showWarningDialog("フォルダ[" + openFolder + "]には拡張子「.shp」のファイルがありません");
				return ;
			}
			
			// リストをオブジェクト配列化する
			Object[] object = list.toArray() ;
			
			// オブジェクト配列にリストをコピーする、配列サイズはリストと同じ
			File[] shpFileIn = new File[ object.length ];
			// Each element is a File, so the Object[] to File[] copy cannot fail with a type
			// error.
			System.arraycopy( object, 0, shpFileIn, 0, object.length );
			
			// 出力フォルダを確認する
			String saveShp3D = shpErosionRangeInfo0Dialog.getSaveShp3D();
			
			// Each output folder is optional, and null disables that output. When a folder is
			// given it must already exist, and a missing one aborts before any input is read.
			File outDir3d = null ;
			if ( saveShp3D != null && saveShp3D.length() > 0 )
			{
				outDir3d = new File( saveShp3D ) ;
				
				// 存在しなければＯＫにしない
				if ( !outDir3d.exists() )
				{
					appMediator.showWarningDialog("SHP出力のフォルダ[" + outDir3d.getAbsolutePath() + "]がありません");
					return ;
				}
			}
			
			String saveShpPolygon = shpErosionRangeInfo0Dialog.getSaveShpPolygon();
			File outDirPolygon = null ;
			if ( saveShpPolygon != null && saveShpPolygon.length() > 0 )
			{
				outDirPolygon = new File( saveShpPolygon ) ;
				
				// 存在しなければＯＫにしない
				if ( !outDirPolygon.exists() )
				{
					appMediator.showWarningDialog("SHP出力のフォルダ[" + outDirPolygon.getAbsolutePath() + "]がありません");
					return ;
				}
			}

			// フォルダから抽出されたファイルごとに処理する
			for (int ik = 0; ik < shpFileIn.length; ++ik) 
			{
				// 出力フォルダに入力と同じ名前で出力する
				File outFile3d = outDir3d == null ? null : new File( outDir3d, shpFileIn[ik].getName() );
				// Each output keeps the input's file name inside its folder. For example, in/a.shp
				// is written as out3d/a.shp and outPoly/a.shp.
				File outFilePolygon = outDirPolygon == null ? null : new File( outDirPolygon, shpFileIn[ik].getName() );
				
				// Each file runs the whole read, drape, measure and save pipeline on its own; a
				// failure in one file only ends that file's processing.
				process03( shpFileIn[ik], lodDataNodeSection, triPointTile, outFile3d, outFilePolygon, checkInfoOut, checkInfoIn, bounds3d );
			}
			// The cancel flag is read once, after every file in the loop has been processed.
			if ( measureCanceled )
			{
				return;
			}
		}
		else
		{
			String openFile = shpErosionRangeInfo0Dialog.getOpenShp() ;
			if ( openFile == null || openFile.length() == 0 )
			{
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			File file = new File(openFile);
			
			// 存在しなければＯＫにしない
			if ( !file.exists() )
			{
				appMediator.showWarningDialog("ファイル[" + openFile + "]がありません");
				return ;
			}
			
			// ファイルでなければＯＫにしない
			if ( !file.isFile() )
			{
				appMediator.showWarningDialog("ファイル[" + openFile + "]はファイルではありません");
				return ;
			}
			
			landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath() );
			
			String saveShp3D = shpErosionRangeInfo0Dialog.getSaveShp3D();
			
			// ダイアログで出力ファイルを設定する
			File outFile3d = null ;
			if ( saveShp3D != null && saveShp3D.length() > 0 )
			{
				// In file mode the outputs are file paths, and ".shp" is appended when missing.
				// For example, "result" becomes "result.shp". The parent folder is not checked
				// here.
				if ( !StringUtil.isSameExtension( saveShp3D, "shp") )
				{
					saveShp3D = saveShp3D + ".shp";
				}
				
				// The polygon output below follows the same extension rule.
				outFile3d = new File( saveShp3D );
			}
			
			String saveShpPolygon = shpErosionRangeInfo0Dialog.getSaveShpPolygon() ;
			File outFilePolygon = null ;
			if ( saveShpPolygon != null && saveShpPolygon.length() > 0 )
			{
				if ( !StringUtil.isSameExtension( saveShpPolygon, "shp" ) )
				{
					saveShpPolygon = saveShpPolygon + ".shp";
				}
				
				outFilePolygon = new File( saveShpPolygon );
			}
			
			// 変換を実行する
			process03( file, lodDataNodeSection, triPointTile, outFile3d, outFilePolygon, checkInfoOut, checkInfoIn, bounds3d );

		}
	}

	/**
	 * ファイルを読み込みポリゴングループ処理へ渡す。
	 * 
	 * @param shpFileIn
	 *            読込元ＳＨＰファイル
	 * @param lodDataNodeSection
	 *            LODの切り出し
	 * @param triPointTile
	 *            TIN
	 * @param outFile3d
	 *            3次元化結果のシェープファイル
	 * @param outFilePolygon
	 *            ポリゴン処理結果のシェープファイル
	 */
	private void process03(File shpFileIn, LODDataNodeSection lodDataNodeSection, TriPointTile triPointTile,
			File outFile3d, File outFilePolygon,
			CheckInfo checkInfoOut, CheckInfo checkInfoIn, Rect3d bounds3d ) 
	{
		// ＳＨＰファイルの読み込み
		SHPData shpData = SHPReadUtil.readShapeFile(shpFileIn, landReport, appMediator.getLandFrame() );
		// A null read result ends this file with no further message from this method.
		if (shpData == null ) 
		{
			return;
		}

		// ＳＨＰタイプがポリゴンでなければ処理しない
		if (!shpData.isPolygon() ) 
		{
			// Only polygon shape types continue; other types are reported and skipped.
			String typeName = shpData.getShapeTypeName(true);
			landReport.report(Reportable.WARNING, shpFileIn.getAbsolutePath() + " シェープタイプ=「" + typeName
					+ "」はポリゴンではなく対象外です");
			return;
		}
		
		// The 3D conversion and all measuring are done on this in-memory copy.
		process04( shpData, lodDataNodeSection, triPointTile, outFile3d, outFilePolygon, checkInfoOut, checkInfoIn, bounds3d );
	}
	
	
	/**
	 * ポリゴン化前処理
	 * 
	 * @param shpData
	 * @param lodDataNodeSection
	 * @param triPointTile
	 * @param outFile3d
	 * @param outFilePolygon
	 * @param bounds3d
	 */
	private void process04(SHPData shpData, LODDataNodeSection lodDataNodeSection, TriPointTile triPointTile, 
			File outFile3d, File outFilePolygon,
			CheckInfo checkInfoOut, CheckInfo checkInfoIn, Rect3d bounds3d ) 
	{
		// ポリゴンを３Dに変化する
		if (!shpData.changeTypeTo3D()) 
		{
			// changeTypeTo3D must succeed first, so that the records carry the Z arrays the
			// draping step fills.
			String typeName = shpData.getShapeTypeName(true);
			landReport.report(Reportable.WARNING, shpData + " シェープタイプ=「" + typeName + "」は三次元化できません");
			return;
		}
		
		// ポリゴンのレコードが存在しない,処理なし
		SHPRecord[] shpRecordPolygon = shpData.getRecordArrayAlive() ;
		// A null array means the file has no live records.
		if ( shpRecordPolygon == null )
		{
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません" );
			return;
		}
		
		Chk.wrt( "SHPErosionRangeInfo0Action::process04 shpRecordOpen.length = " + shpRecordPolygon.length );
		
		// ポリゴンとポリラインの出力先を作成する
		// Both outputs take the schema of the input data. 15 and 13 are the shapefile PolygonZ
		// and PolylineZ types. The final file names are chosen at save time.
		String outName3d = outFile3d != null ? outFile3d.getName() : shpData.getFullName();
		String outPath3d = outFile3d != null ? outFile3d.getAbsolutePath() : shpData.getFullName();
		SHPData shpDataPolygon = new SHPData( shpData, outName3d , outPath3d, super.landReport );
		SHPData shpDataPolyline = new SHPData( shpData, outName3d , outPath3d, super.landReport );
		shpDataPolygon.setShapeType( 15 );
		shpDataPolyline.setShapeType( 13 );

		// Each input record adds at most one record to each output set, because process11b adds a
		// single record per non-empty list.
		for ( int icount = 0; icount < shpRecordPolygon.length; ++icount )
		{
			process10( shpRecordPolygon[icount], lodDataNodeSection, triPointTile, shpDataPolygon, shpDataPolyline, checkInfoOut, checkInfoIn, bounds3d );
		}
		
		// The raw LOD node is passed only for a LOD source. With a TIN source the node is null,
		// and every record's average gradient stays undefined.
		LODDataNode lodDataNode = null;
		if ( lodDataNodeSection != null )
		{
			lodDataNode = lodDataNodeSection.getLodDataNode() ; 
		}
		// Only the polygon set is measured; records in the polyline set never get a DataSet.
		process20( shpDataPolygon, lodDataNode, checkInfoOut, checkInfoIn );
		
		if ( outFile3d != null )
		{
			// Naming rule: if both sets have shapes, "out.shp" becomes "out_polygon.shp" and
			// "out_polyline.shp" in the same folder. Polygons alone keep "out.shp". Polylines
			// alone get "out_polyline.shp".
			File folder3d = outFile3d.getParentFile() ;
			String outFileName = StringUtil.getBodyName( outFile3d.getName() );
			
			// 両方のレコードがあるときは別名で保存する
			File outFile3dPolygon = null ;
			File outFile3dPolyline = null ;
			// If neither set has shapes, the method returns here. This also skips the attribute
			// output, which needs polygon shapes in any case.
			if ( shpDataPolygon.hasAliveShape() )
			{
				if ( shpDataPolyline.hasAliveShape() )
				{
					outFile3dPolygon = new File( folder3d, outFileName + "_polygon.shp" );
					outFile3dPolyline = new File( folder3d, outFileName + "_polyline.shp" );
				}
				else
				{
					outFile3dPolygon = outFile3d ;
				}
			}
			else if ( shpDataPolyline.hasAliveShape() )
			{
				outFile3dPolyline = new File( folder3d, outFileName + "_polyline.shp" );
			}
			else
			{
				landReport.report(Reportable.ATTENTION, shpData.getFullName() + "には範囲と重なるポリゴンがありません" );
				return;
			}
					
			// レコードが存在する場合、ポリゴンの3D化を保存する
			if ( outFile3dPolygon != null )
			{
				int recordCount = shpDataPolygon.getRecordCountAlive();
				// The missing-licence flag is passed on to SHPWriteUtil, which decides how much to
				// write.
				boolean errorMissing = !this.hasLicense ; 
				SHPWriteUtil.writeShpFile(shpDataPolygon, outFile3dPolygon, landReport, 
						"レコード数=" + Fmt.insertComma( recordCount ),
						errorMissing );
			}
			// レコードが存在する場合、ポリラインの3D化を保存する
			if ( outFile3dPolyline != null )
			{
				int recordCount = shpDataPolyline.getRecordCountAlive();
				boolean errorMissing = !this.hasLicense ; 
				SHPWriteUtil.writeShpFile(shpDataPolyline, outFile3dPolyline, landReport, 
						"レコード数=" + Fmt.insertComma( recordCount ),
						errorMissing );
			}
		}
		
		// 計算結果を属性に付けたポリゴンを保存する
		if ( outFilePolygon != null && shpDataPolygon.hasAliveShape() )
		{
			// The attribute file is independent of the 3D output. It depends on process20 having
			// stored a DataSet on each polygon record.
			processSavePolygon0( shpDataPolygon, outFilePolygon );
		}
	}

	/**
	 * 三次元化するポリゴンのレコード群を三次元化して、一つのレコード単位に格納する。
	 * 
	 * @param shpRecord ポリゴンのレコード
	 * @param lodDataNodeSection LODの断面化クラス
	 * @param triPointTile TIN
	 * @param shpDataPolygon,shpDataPolyline出力先
	 * @param checkInfoOut, 
	 * @param checkInfoIn, 
	 * @param bounds3d 出力範囲
	 */
	private void process10(SHPRecord shpRecord, LODDataNodeSection lodDataNodeSection, TriPointTile triPointTile, 
			SHPData shpDataPolygon,
			SHPData shpDataPolyline,
			CheckInfo checkInfoOut, CheckInfo checkInfoIn, Rect3d bounds3d )
	{
		// 一度にポリゴンとポリラインの両方を取得する
		SHPPolyline[] shpPolyline = shpRecord.getShpPolylineAlive();
		// A record with no live parts contributes nothing to either output set.
		if ( shpPolyline == null )
		{
			return;
		}
		
		// TINを操作するワークエリア
		TriPointTileProcess triPointTileProcess = new TriPointTileProcess();
		
		// ポリゴンと内水面をセットにする
		// ポリゴンを３次元化する
		PolygonOutside[] polygoonOuside = shpRecord.createPolygonOutside();
		
		// 外周が存在しない、処理しない
		if ( polygoonOuside == null || polygoonOuside.length == 0 )
		{
			// Without grouped outer rings there is nothing to drape.
			ErrorLog.println("SHPErosionRangeInfo0Action::process10 polygoonOuside is null" );
			return;
		}
		
		// 外周ポリゴンについて、LODまたはTINから断面作る
		ArrayList<Polyline3d> arrayListPolygon = new ArrayList<Polyline3d>( shpPolyline.length );
		// Both lists are sized by the part count of the record. Every ring, outer or hole, ends up
		// in at most one of them.
		ArrayList<Polyline3d> arrayListPolyline = new ArrayList<Polyline3d>( shpPolyline.length );
		// An outer ring that survives draping as exactly one 2D-closed piece becomes a polygon
		// together with its holes. Otherwise all of its pieces, and its closed single-piece holes,
		// are kept as polylines.
		for ( int ipolygon = 0; ipolygon < polygoonOuside.length; ++ipolygon )
		{
			// Only X and Y of the ring are passed on; Z comes from the terrain.
			Polyline3d polyline3d = polygoonOuside[ipolygon].createPolyline3d();
			
			// LODまたはTINにより断面作る
			Polyline3d[] polyline3d2 = process11a(
					polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
					lodDataNodeSection, triPointTile, triPointTileProcess );
			
			// 断面が得られなければ次へ
			if ( polyline3d2 == null || polyline3d2.length == 0 )
			{
				continue;
			}
			// ただ１つのレコードのクローズポリゴンの場合はポリゴン用のArrayListへ入れる
			else if ( polyline3d2.length == 1 && polyline3d2[0].isClosed2D() )
			{
				// A hole is kept only if it also drapes into one closed piece; other results are
				// only logged.
				arrayListPolygon.add( polyline3d2[0] );
				
				// 内側のポリゴンを処理する
				int length2 = polygoonOuside[ipolygon].getInsideSize();
				// The holes are processed after their outer ring, so each hole follows its own
				// outer ring in the polygon list.
				for ( int ipoly2 = 0; ipoly2 < length2; ++ipoly2 )
				{
					// 3D化して断面を切り出す
					Polyline3d polyline3d3 = polygoonOuside[ipolygon].createInsidePolyline3d( ipoly2 );

					Polyline3d[] polyline3d4 = process11a(
							polyline3d3.size(), polyline3d3.getX(), polyline3d3.getY(),
							lodDataNodeSection, triPointTile, triPointTileProcess );
					
					if ( polyline3d4 != null && polyline3d4.length != 0 )
					{
						// 外周ポリゴンと逆方向にする
						if ( polyline3d4.length == 1 && polyline3d4[0].isClosed2D() )
						{
							// Reversing gives the hole the opposite winding to its outer ring,
							// which the polygon winding rule in process11b relies on.
							polyline3d4[0].reverse();
							arrayListPolygon.add( polyline3d4[0] );
						}
						else
						{
							ErrorLog.println("SHPErosionRangeInfo0Action::process10 arrayListPolygon polyline3d3 is error" );
						}
					}
					else
					{
						ErrorLog.println("SHPErosionRangeInfo0Action::process10 arrayListPolygon polyline3d3 is null" );
					}
				}
			}
			else
			{
				// In this branch the draped pieces may be open, because the TIN path does not
				// filter them.
				for ( int ii = 0; ii < polyline3d2.length; ii++ ) 
				{
					arrayListPolyline.add( polyline3d2[ii] );
				}
				
				// 内側のポリゴン
				int length2 = polygoonOuside[ipolygon].getInsideSize() ;
				// Holes in this branch join the polyline list without reversal.
				for ( int ipoly2 = 0; ipoly2 < length2; ++ipoly2 )
				{
					// 3D化して断面を切り出す
					Polyline3d polyline3d3 = polygoonOuside[ipolygon].createInsidePolyline3d( ipoly2 );

					Polyline3d[] polyline3d4 = process11a(
							polyline3d3.size(), polyline3d3.getX(), polyline3d3.getY(),
							lodDataNodeSection, triPointTile, triPointTileProcess );
					
					if ( polyline3d4 != null && polyline3d4.length != 0 )
					{
						if ( polyline3d4.length == 1 && polyline3d4[0].isClosed2D() )
						{
							// Only a hole that drapes into one closed piece is kept; anything else
							// is only traced through Chk.
							arrayListPolyline.add( polyline3d4[0] );						
						}
						else
						{
							Chk.wrt("SHPErosionRangeInfo0Action::process10 arrayListPolyline polyline3d3.length " + polyline3d4.length );
						}
					}
					else
					{
						Chk.wrt("SHPErosionRangeInfo0Action::process10 arrayListPolyline polyline3d3 is null" );
					}
				}
			}
		}
		
		// 切り出されたポリゴン群を保存する
		if ( !arrayListPolygon.isEmpty() )
		{
			// 複数のポリゴンを１つのレコードとし、複数のポリゴンをElementとする
			process11b( arrayListPolygon, shpRecord, shpDataPolygon, bounds3d );
		}
		
		// 切り出されたポリライン群を保存する
		if ( !arrayListPolyline.isEmpty() )
		{
			// 複数のポリラインを１つのレコードとし、複数のポリラインをElementとする
			process11b( arrayListPolyline, shpRecord, shpDataPolyline, bounds3d );
		}
	}

	/**
	 * 座標配列について、LODまたはTINから断面作る
	 * @param arrayLength 配列の要素数
	 * @param arrayX X配列
	 * @param arrayY Y配列
	 * @param lodDataNodeSection
	 * @param triPointTile
	 * @param triPointTileProcess
	 * @return ３次元化したポリゴンの配列
	 */
	private Polyline3d[] process11a( int arrayLength, double[] arrayX, double[] arrayY,
			LODDataNodeSection lodDataNodeSection, TriPointTile triPointTile, TriPointTileProcess triPointTileProcess )
	{
		Polyline3d[] polyline3d2 = null;
		// When both sources exist, the LOD wins; the TIN argument is then ignored.
		if ( lodDataNodeSection != null )
		{
			// The section routine returns the pieces of the terrain surface cut along the outline.
			polyline3d2 = lodDataNodeSection.getSection(
					arrayLength, arrayX, arrayY );
			
			if ( polyline3d2 != null && polyline3d2.length > 0 )
			{								
				final int length0 = polyline3d2.length ; 
				ArrayList<Polyline3d> arrayList = new ArrayList<Polyline3d>( polyline3d2.length );
				for ( int ii = 0; ii < polyline3d2.length; ii++ ) 
				{
					// ポリゴンでないポリラインは格納しない
					if ( polyline3d2[ii].isClosed() )
					{
						// Only closed sections are kept from the LOD. This is isClosed rather than
						// the isClosed2D test used in process10.
						arrayList.add( polyline3d2[ii] );
					}
				}
				// The helper may return null for an empty list, which length2 allows for.
				// process10 treats that the same as no section.
				polyline3d2 = Polyline3dUtil.systemArraycopy( arrayList );
				
				// A change in count is only traced. For example, 3 sections with 2 open ones log
				// "length 3 -> 1".
				int length2 = polyline3d2 == null ? 0 : polyline3d2.length ;
				if ( length2 != length0 )
				{
					Chk.wrt( "SHPErosionRangeInfo0Action::process11a" + 
							" length "  + length0 + " -> " + length2 );
				}
			}
		}
		else if ( triPointTile != null )
		{
			// TIN results are returned unfiltered, so open pieces reach process10's polyline
			// branch.
			polyline3d2 = triPointTileProcess.getPolyline3dOnTin(
					arrayLength, arrayX, arrayY, triPointTile);
		}
		else
		{
			polyline3d2 = null;
			ErrorLog.println("SHPErosionRangeInfo0Action::process11a lodDataNodeSection and triPointTile is null" );
		}

		return polyline3d2;
	}
	
	/**
	 * 複数のポリゴンを1つのレコードとして作成する
	 * @param arrayListPolygon ArrayList Polyline3d型
	 * @param shpRecord もとのレコード
	 * @param shpDataPolygon 出力先のSHPData
	 * @param bounds3d 出力範囲
	 */
	private void process11b(ArrayList<Polyline3d> arrayListPolygon, SHPRecord shpRecord,
			SHPData shpDataPolygon, Rect3d bounds3d)
	{
		// 格納するポリラインが無ければ処理しない
		if ( arrayListPolygon.isEmpty() )
		{
			// Callers already check for an empty list; this guard only protects direct calls.
			return;
		}
			
		// 配列にコピーする
		Object[] object = arrayListPolygon.toArray();
		Polyline3d[] polyline3dBody = new Polyline3d[object.length];
		// The array is typed so it can be handed to bounds3d.expand and indexed below.
		System.arraycopy( object, 0, polyline3dBody, 0, object.length);
		
		// 範囲を広げる
		bounds3d.expand( polyline3dBody );
			
		// もとのレコードと同じ属性でインスタンスを生成する
		SHPRecord shpRecordBody = shpDataPolygon.createNewRecord();

		// もとの属性を写す
		shpRecordBody.copyAttribute( shpRecord );
		
		// ２次元の面積を計算する、面積が正の数ならば逆順にする
		// ポリゴンでは先頭の外周の面積が正ならば全ての周を逆順にし、内周を外周と逆向きに保つ
		boolean reverseAll = polyline3dBody[0].getArea2D() > 0.0;
		// Each ring is thinned by processDecrementPoint on a clone, so the list's polyline is left
		// unchanged.
		for ( int ii = 0; ii < polyline3dBody.length; ii++ ) 
		{
			// 頂点を間引く
			Polyline3d polyline3d = processDecrementPoint( shpRecord, (Polyline3d) polyline3dBody[ii].clone() )  ;
			
			// After this step every outer ring has a 2D signed area of zero or less and every hole
			// of a polygon keeps the opposite winding that process10 gave it.
			if ( shpDataPolygon.isPolygon() ? reverseAll : polyline3d.getArea2D() > 0.0 )
			{
				// In polyline sets each piece is tested on its own area instead of the first
				// ring's.
				polyline3d.reverse();
			}

			// The new shape belongs to shpRecordBody and is added to it as an element before the
			// record itself is added to the set.
			SHPPolyline shpPolylineBody = new SHPPolyline(
					polyline3d, true, true, shpRecordBody );

			// もとのShpPoline にレコード追加する
			shpRecordBody.addElement(shpPolylineBody);
		}
		
		// 最後にレコードを追加する
		shpDataPolygon.addRecord(shpRecordBody);
	}

	/**
	 * 各ポリゴンレコードについて計算する
	 * 
	 * @param shpDataMain
	 *            三次元化されたポリゴン
	 */
	private void process20(SHPData shpDataMain, LODDataNode lodDataNode,
						CheckInfo checkInfoOut, CheckInfo checkInfoIn) 
	{
		// レコードが無ければ処理しない
		SHPRecord[] shpRecordMain = shpDataMain.getRecordArrayAlive() ;
		// With no polygon records there is nothing to measure, and the progress counters are left
		// unchanged.
		if ( shpRecordMain == null )
		{
			landReport.report(Reportable.WARNING, shpDataMain.getFullName() + "にレコードがありません" );
			return;
		}
		
		// 集計の分母値を設定する
		measureCountAll = shpRecordMain.length ;
		
		// The loop index is published as measureCountCurrent before each record, and
		// measureCountAll holds the record total.
		for ( int ik = 0; ik < shpRecordMain.length; ++ik )
		{
			measureCountCurrent = ik;
			
			// The 1-based value ik + 1 is used as the report number for this record's check
			// entries.
			process21( ik, shpRecordMain[ik], lodDataNode,
					checkInfoOut, checkInfoIn );
		}
	}

	/**
	 * 一つのポリゴンレコードに対して必要な
	 * 
	 * @param ik
	 * @param shpRecord
	 * @param lodDataNode
	 * @param checkInfoOut
	 * @param checkInfoIn
	 */
	private void process21(int ik, SHPRecord shpRecord,
								LODDataNode lodDataNode,
								CheckInfo checkInfoOut, CheckInfo checkInfoIn )
	{
		// Only the largest outer ring is measured; holes and any smaller outer rings do not affect
		// the figures.
		SHPPolyline shpPolyline1 = shpRecord.getOuterPolygonMax();
		
		// 最大ポリゴンが無い場合はエラー
		if ( shpPolyline1 == null )
		{
			// Records that stop early here or below never get a DataSet, so processSavePolygon1
			// skips them.
			ErrorLog.println( "SHPErosionRangeInfo0Action::process21 shpPolyline1 is null" );
			return ;
		}
		// The ring is copied, so the reversal and cloning below do not touch the record's own
		// geometry.
		Polyline3d polyline3d1 = shpPolyline1.createPolyline3d();
		
		// 面積がゼロは処理しない
		double area2D = polyline3d1.getArea2D();
		// A zero-area ring would give no usable plane or direction, so it is skipped.
		if ( area2D == 0 )
		{
			ErrorLog.println( "SHPErosionRangeInfo0Action::process21 area is zero for index=" + ik );
			return ;
		}
		
		// 面積がマイナス数値であれば、逆順にする
		if ( area2D < 0 )
		{
			// After this step the ring has positive 2D signed area, so every following step sees
			// the same orientation.
			polyline3d1.reverse();
		}
		
		// 範囲のポリゴンをレポートに追加する
		Polyline3d polyline3d1Report = (Polyline3d) polyline3d1.clone();
		// The report gets its own clone, so later steps on the ring cannot change what was
		// reported.
		checkInfoIn.addInfo( ik + 1, "ポリゴン", polyline3d1Report, polyline3d1Report.getFirstPoint(), polyline3d1Report );
		
		// 高さの基準面を求める
		int pointSize = polyline3d1.size();
		// These arrays are used both for the barycentre and for the plane fit.
		double[] pointArrayX = polyline3d1.getX();
		double[] pointArrayY = polyline3d1.getY();
		double[] pointArrayZ = polyline3d1.getZ();
		
		// pointSize - 1 leaves out the closing vertex, which repeats the first one, so it is not
		// weighted twice.
		BaryCenter baryCenter = new BaryCenter();
		baryCenter.addPolyline( pointSize - 1, pointArrayX, pointArrayY, pointArrayZ);
		// getParameter4 fits a plane through the ring's vertices and returns null when no plane
		// can be found.
		double[] z4Array = PlaneEquation.getParameter4(
				pointSize - 1, pointArrayX, pointArrayY, pointArrayZ );
		if ( z4Array == null )
		{
			ErrorLog.println( "SHPErosionRangeInfo0Action::process21 cannot get plane parameter for index=" + ik );
			return ; 
		}
		// getPlaneSlope leaves its result in the static fields Geom3d.intersectionX and
		// intersectionY. They are read immediately afterwards, before any other Geom3d call can
		// overwrite them.
		if ( !Geom3d.getPlaneSlope( z4Array[0], z4Array[1], z4Array[2] ) )
		{
			ErrorLog.println( "SHPErosionRangeInfo0Action::process21 cannot get slope vector for index=" + ik );
			return ; 
		}
		double slopeX = Geom3d.intersectionX;
		double slopeY = Geom3d.intersectionY;
		// The direction is scaled to unit length. For example, (3, 4) has length 5 and becomes
		// (0.6, 0.8).
		double slopeXY = Math.sqrt( slopeX * slopeX + slopeY * slopeY );
		slopeX /= slopeXY;
		slopeY /= slopeXY;
		// The slope angle sets the drop of the report arrow below.
		double slopeRadian = Geom3d.getPlaneSlopeAngle( z4Array[0], z4Array[1], z4Array[2] );
		double slopeDegree = Math.toDegrees( slopeRadian );
		
		// 重心と傾斜方向をレポートに追加する
		Point3d point3d2 = new Point3d( baryCenter.getCoordX(), baryCenter.getCoordY(), baryCenter.getCoordZ() );
		Polyline3d polyline3d2 = new Polyline3d( 2 );
		polyline3d2.add( baryCenter.getCoordX(), baryCenter.getCoordY(), baryCenter.getCoordZ() );
		// The arrow runs one unit downhill and falls by tan(slope). For example, a 30 degree slope
		// gives a drop of about 0.577.
		polyline3d2.add( baryCenter.getCoordX() + slopeX, baryCenter.getCoordY() + slopeY, baryCenter.getCoordZ() - Math.tan( slopeRadian ) );
		checkInfoIn.addInfo( ik + 1, "重心と下りの傾斜方向", polyline3d2, point3d2, polyline3d2 );
		
		// 中心からポリゴンを超える点を得る
		Point4d[] point4dArray = new Point4d[4];
		// The end points lie 1000 units either side of the barycentre along the downhill
		// direction, which gives a 2000-unit segment through the polygon.
		double x1 = baryCenter.getCoordX() + slopeX * EXPAND_LENGTH_1000; 
		double y1 = baryCenter.getCoordY() + slopeY * EXPAND_LENGTH_1000;
		double x2 = baryCenter.getCoordX() - slopeX * EXPAND_LENGTH_1000;
		double y2 = baryCenter.getCoordY() - slopeY * EXPAND_LENGTH_1000;
		// The boundary crossing is searched for from each end in turn; if either one is missing,
		// the record is dropped.
		point4dArray[0] = polyline3d1.getIntersectionNear( x1, y1, x2, y2 );
		if ( point4dArray[0] == null )
		{
			ErrorLog.println( "SHPErosionRangeInfo0Action::process21 null point4d[0]" );
			return ; 
		}
				
		// The argument order is swapped to get the crossing from the other end.
		point4dArray[1] = polyline3d1.getIntersectionNear( x2, y2, x1, y1 );
		if ( point4dArray[1] == null )
		{
			ErrorLog.println( "SHPErosionRangeInfo0Action::process21 null point4d[1]" );
			return ; 
		}
				
		// 傾斜方向の直線とポリゴンとの交点をレポートに追加する
		Point3d point3dHeight = new Point3d( point4dArray[0].x, point4dArray[0].y, point4dArray[0].z );
		// The line between the two crossings is reported as the downhill profile.
		Polyline3d polyline3dHeight = new Polyline3d( 2 );
		polyline3dHeight.add( point4dArray[0].x, point4dArray[0].y, point4dArray[0].z );
		polyline3dHeight.add( point4dArray[1].x, point4dArray[1].y, point4dArray[1].z );
		checkInfoIn.addInfo( ik + 1, "下りの傾斜方向", polyline3dHeight, point3dHeight, polyline3dHeight );
		
		// 勾配を考慮した幅の計算をして、矩形の座標をレポートに追加する
		DataSet dataSet = process22( polyline3d1, baryCenter, slopeX, slopeY, lodDataNode, checkInfoOut, checkInfoIn );
		
		// The DataSet from process22 is reported through this clone of its rectangle and then
		// stored with setTemporary, for processSavePolygon1 to read back.
		Polyline3d dataSetRectReport = (Polyline3d) dataSet.polyline3dRectangle.clone();
		Point3d point3dRectangle = dataSetRectReport.getFirstPoint();
		checkInfoIn.addInfo( ik + 1, "矩形 幅="+ Fmt.fmt( dataSet.valueWidth, DECIMAL_PLACE_3 ) + " 長さ=" + Fmt.fmt( dataSet.valueLength ), dataSetRectReport, point3dRectangle, dataSetRectReport );
		
		// 計算した数値をもとにポリゴンにセットする
		shpRecord.setTemporary( dataSet );
	}

	/**
	 * 切り出されたポリゴンについて、傾斜方向に合わせた外接矩形の幅と長さ、
	 * 高度差、LODによる平均勾配を計算する。
	 * 
	 * @param inputPolyline
	 *            三次元化されたポリゴン
	 * @param baryCenter
	 *            重心のワーク
	 * @param slopeX
	 *            斜面傾斜のＸ成分
	 * @param slopeY
	 *            斜面傾斜のＹ成分
	 * @param lodDataNode
	 *            LODのノード
	 * @param checkInfoOut, checkInfoIn 範囲外/内
	 */
	private DataSet process22(Polyline3d inputPolyline, BaryCenter baryCenter, double slopeX, double slopeY,
			LODDataNode lodDataNode, CheckInfo checkInfoOut, CheckInfo checkInfoIn)
	{
		// degreeAverage starts at DEGREE_UNDEFINED and changes only when the LOD gradient
		// succeeds.
		DataSet dataSet = new DataSet();
		
		// 重心座標が原点になるように並行移動する
		double moveX = baryCenter.getCoordX();
		// The barycentre is the pivot point. The same move values undo the translation further
		// down.
		double moveY = baryCenter.getCoordY();
		
		// 重心を原点にして入力ポリゴン操作を始める
		Polyline3d polyline3dMove = (Polyline3d) inputPolyline.clone();
		// The work is done on a clone, so the input polyline keeps its position for the gradient
		// sampling below.
		polyline3dMove.translate( -moveX, -moveY );
		
		// 下りの斜面方向をＸ軸になるように回転する
		double rotate = Math.atan2( slopeY, slopeX );
		
		// Rotating by minus atan2 turns the downhill direction onto +X. For example, slope (0, 1)
		// gives 90 degrees, and a -90 degree rotation maps it to (1, 0).
		Polyline3d polyline3dRotate = (Polyline3d) polyline3dMove.clone();
		polyline3dRotate.rotateRadianZ( -rotate );
		
		// 回転後の外接矩形を得る
		Rect3d rect3d = polyline3dRotate.createRect3d();
		
		// In the rotated frame, rectA is the extent along the slope and rectB the extent across
		// it.
		double rectA = rect3d.maxX - rect3d.minX;
		double rectB = rect3d.maxY - rect3d.minY;
		
		// 長い方を幅とする
		if ( rectA >= rectB )
		{
			// The larger extent is always stored as width, whichever way it lies. For example,
			// extents 40 and 25 give width 40 and length 25.
			dataSet.valueWidth = rectA;
			dataSet.valueLength = rectB;
		}
		else
		{
			dataSet.valueWidth = rectB;
			dataSet.valueLength = rectA;
		}
		
		// 高度差は最高から最低を引く
		dataSet.altitudeDifference = rect3d.maxZ - rect3d.minZ;
		
		// 矩形の座標を戻す
		Rect2d rect2d = new Rect2d( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY );
		// A rotation about Z keeps the z values, so the z range of the rotated box equals that of
		// the input.
		Polyline3d polyline3dRect2d = rect2d.createPolyline3d();
		// The report rectangle is drawn flat at the highest z of the polygon.
		polyline3dRect2d.setZ( rect3d.maxZ );
		// The rotation is undone first and then the translation, which reverses the forward steps
		// in the opposite order.
		polyline3dRect2d.rotateRadianZ( rotate );
		polyline3dRect2d.translate( moveX, moveY );
		// Only width, length and this rectangle reach the report and the output attributes.
		dataSet.polyline3dRectangle = polyline3dRect2d;
		
		// LODから平均勾配を得る
		if ( lodDataNode != null )
		{
			// A one-element array serves as the out-parameter for the gradient.
			double[] degreeArray = new double[1];
			if ( LODDataNodeUtil.getAverageGradient( inputPolyline, SAMPLING_PITCH_1M, lodDataNode, degreeArray ) )
			{
				// The sampling runs over the original, unrotated polygon, because the rotated copy
				// is centred on the origin.
				dataSet.degreeAverage = degreeArray[0];
			}
			else
			{
				Chk.wrt( "SHPErosionRangeInfo0Action::process22 cannot get degree from lod" );
				
				// 面積をレポートに出す
				double areaReportOut = inputPolyline.getArea2D();
				
				Polyline3d outPolyline3dOut_zUnused = (Polyline3d) inputPolyline.clone();
				Point3d calculationPoint3d = outPolyline3dOut_zUnused.getFirstPoint();

				// The numbering of these failure entries continues across records and files,
				// because the counter is incremented and never reset here.
				consecutiveChecked++;
				checkInfoOut.addInfo( consecutiveChecked , "LODから平均勾配が取得できません 面積=" + Fmt.fmt( areaReportOut, DECIMAL_PLACE_3 ),
						outPolyline3dOut_zUnused, calculationPoint3d, outPolyline3dOut_zUnused );
			}
		}
		
		// The DataSet always comes back with width, length and rectangle set, even when the
		// gradient is missing.
		return dataSet;
	}
	
	/**
	 * 計算結果を属性に追加したポリゴンのシェープファイルを保存する
	 * @param shpData
	 * @param outFilePolygon
	 */
	private void processSavePolygon0( SHPData shpData, File outFilePolygon )
	{
		// ＳＨＰファイルの出力
		DBFData dbfData = shpData.getDbfData();
		
		// The original column layout is copied in full, and the six new columns are appended after
		// it.
		String[] fieldName = dbfData.getFieldNames();
		char[] fieldType = dbfData.getFieldType();
		int[] fieldLength = dbfData.getFieldLength();
		int[] decimalPlace = dbfData.getDecimalLength();
		int[] workAreaID = dbfData.getWorkAreaID();
		int[] mdxFlag = dbfData.getMdxField();
		
		// The count must match the six blocks that follow, which fill indices fieldName.length
		// through fieldName.length + 5.
		final int COUNT_COLUMN_ADD = 6;
		String[] fieldName2 = new String[fieldName.length + COUNT_COLUMN_ADD];
		char[] fieldType2 = new char[fieldName.length + COUNT_COLUMN_ADD];
		int[] fieldLength2 = new int[fieldName.length + COUNT_COLUMN_ADD];
		int[] decimalPlace2 = new int[fieldName.length + COUNT_COLUMN_ADD];
		int[] workAreaID2 = new int[fieldName.length + COUNT_COLUMN_ADD];
		int[] mdxFlag2 = new int[fieldName.length + COUNT_COLUMN_ADD];
		
		int ic = 0;
		for ( int ik = 0; ik < fieldName.length; ++ik )
		{
			fieldName2[ic] = fieldName[ik] ;
			fieldType2[ic] = fieldType[ik];
			fieldLength2[ic] = fieldLength[ik];
			decimalPlace2[ic] = decimalPlace[ik];
			// ik and ic advance together in this loop, so indexing by ik stores the values at the
			// same positions.
			workAreaID2[ik] = workAreaID[ik];
			mdxFlag2[ik] = mdxFlag[ik];
			++ic;
		}
		
		// The appended columns keep workAreaID and mdxFlag at 0 from the array initialisation.
		fieldName2[ic] = FIELD_NAME_AREA_2D;
		fieldType2[ic] = 'N';
		// A numeric DBF width counts the sign and the decimal point. Width 10 with 3 decimals
		// leaves 6 integer digits, such as 123456.789.
		fieldLength2[ic] = 10;
		decimalPlace2[ic] = DECIMAL_PLACE_3;
		++ic;
		
		fieldName2[ic] = FIELD_NAME_WIDTH;
		fieldType2[ic] = 'N';
		fieldLength2[ic] = 10;
		decimalPlace2[ic] = DECIMAL_PLACE_3;
		++ic;
		
		fieldName2[ic] = FIELD_NAME_LENGTH;
		fieldType2[ic] = 'N';
		fieldLength2[ic] = 10;
		decimalPlace2[ic] = DECIMAL_PLACE_3;
		++ic;
		
		fieldName2[ic] = FIELD_NAME_DEGREE;
		fieldType2[ic] = 'N';
		fieldLength2[ic] = 10;
		decimalPlace2[ic] = DECIMAL_PLACE_3;
		++ic;
		
		fieldName2[ic] = FIELD_NAME_AREA_GATHER;
		fieldType2[ic] = 'N';
		// The last two columns are wider, at 20 characters.
		fieldLength2[ic] = 20;
		decimalPlace2[ic] = DECIMAL_PLACE_3;
		++ic;
		
		fieldName2[ic] = FIELD_NAME_DEPTH;
		fieldType2[ic] = 'N';
		fieldLength2[ic] = 20;
		decimalPlace2[ic] = DECIMAL_PLACE_3;
		
		// A fresh PolygonZ set is built because its schema differs from the input's.
		SHPData shpDataOut = new SHPData( SHPData.SHAPE_TYPE_POLYGON_Z
				, outFilePolygon.getName(), outFilePolygon.getAbsolutePath(),
				fieldName2, fieldType2, fieldLength2, decimalPlace2,
				workAreaID2, mdxFlag2, super.landReport );
		// The new set is made editable so records can be added to it.
		shpDataOut.setEditable();
				
		SHPRecord[] shpRecordOpen = shpData.getRecordArrayAlive();
		// Each record is copied with its measures. Records without a DataSet are logged and left
		// out, while the count in the write message still counts every record.
		for (int ik = 0; ik < shpRecordOpen.length; ++ik) 
		{
			// The record number passed on is 1-based, matching the report numbering.
			processSavePolygon1( ik + 1, shpRecordOpen[ik], shpDataOut );
		}

		// As in process04, the licence state decides how SHPWriteUtil treats the output.
		boolean errorMissing = !this.hasLicense ; 
		SHPWriteUtil.writeShpFile(shpDataOut, outFilePolygon, landReport, 
				"レコード数=" + Fmt.insertComma( shpRecordOpen.length ),
				errorMissing );
	}
	
	/**
	 * 計算結果を属性に付けた出力レコードを作成する
	 * @param indexRecord
	 * @param shpRecord
	 * @param shpDataSave
	 */
	private void processSavePolygon1( int indexRecord, SHPRecord shpRecord, SHPData shpDataSave )
	{
		Object oo = shpRecord.getTemporary() ;
		// No DataSet means process21 stopped early for this record, and the record is not written.
		if ( oo == null )
		{
			ErrorLog.println("SHPErosionRangeInfo0Action::processSavePolygon1 null object" );
			return;
		}
		DataSet dataSet = (DataSet) oo;
		
		// 出力レコードを作成する
		SHPRecord shpRecordOut = shpDataSave.createNewRecord();
		
		// もとの属性を写す
		shpRecordOut.copyAttribute( shpRecord );
		
		// 新しい属性を付け加える
		shpRecordOut.setAttributeString( FIELD_NAME_AREA_2D, Fmt.fmt( shpRecord.getArea2D(), DECIMAL_PLACE_3 ));
		// Area comes from the record itself; width and length come from the slope-aligned
		// rectangle.
		shpRecordOut.setAttributeString( FIELD_NAME_WIDTH, Fmt.fmt( dataSet.valueWidth, DECIMAL_PLACE_3 ));
		shpRecordOut.setAttributeString( FIELD_NAME_LENGTH, Fmt.fmt( dataSet.valueLength, DECIMAL_PLACE_3 ));
		// The sentinel check leaves the gradient column empty and adds an attention line to the
		// report.
		if ( dataSet.degreeAverage != DEGREE_UNDEFINED )
		{
			// The average gradient is written with its sign flipped.
			shpRecordOut.setAttributeString( FIELD_NAME_DEGREE, Fmt.fmt( -dataSet.degreeAverage, DECIMAL_PLACE_3 ));
		}
		else
		{
			landReport.report( Reportable.ATTENTION, indexRecord + "番目のレコードの「平均勾配」は空白です" );
		}
						
		// ポリゴンを格納する
		SHPPolyline outerPolygonMax = (SHPPolyline) shpRecord.getFirstAliveElem();

		// The output geometry is the record's first live element, not the largest outer ring that
		// was measured.
		Polyline3d polyline3d1 = outerPolygonMax.createPolyline3d();
		
		new SHPPolyline( polyline3d1, true, false, shpRecordOut );
		shpRecordOut.addElement( outerPolygonMax );
		
		// 最後にレコードを追加する
		shpDataSave.addRecord(shpRecordOut);
	}

	/**
	 * もとのレコードと同じ座標の頂点だけを残す(始点と終点は残す)
	 * 
	 * @param shpRecord
	 * @param inputPolyline
	 */
	private Polyline3d processDecrementPoint(SHPRecord shpRecord, Polyline3d inputPolyline)
	{
		// TINの辺との交差点を挿入する場合、頂点数を減らさない
		if ( shpErosionRangeInfo0Dialog.isProcessInsertIntersection() )
		{
			// When points were inserted where the outline crosses TIN edges, every draped vertex
			// is kept.
			return inputPolyline ;
		}

		int countOffset = inputPolyline.size() ;
		// A line of two or fewer points has no interior vertex to drop.
		if ( countOffset <= 2 )
		{
			return inputPolyline ;
		}
			
		// The end points are always kept, so an open piece keeps its extent.
		double[] x0 = inputPolyline.getX();
		double[] y0 = inputPolyline.getY();
		double[] z0 = inputPolyline.getZ();

		// 始点を追加する
		Polyline3d polyline3d = new Polyline3d( countOffset );
		polyline3d.add( x0[0], y0[0], z0[0] );
		// An interior vertex survives only if it matches a vertex of the original record. For
		// example, in the ring A, p, B, q, A, where p and q were added by draping, only A, B, A
		// remain.
		for ( int ik = 1; ik < countOffset - 1; ++ik )
		{
			// 実座標と同じ点だけ挿入する
			if ( shpRecord.hasSamePoint( x0[ik], y0[ik], true ) )
			{
				polyline3d.add( x0[ik], y0[ik], z0[ik] );
			}
		}
			
		// 終点を追加する
		polyline3d.add( x0[countOffset-1], y0[countOffset-1], z0[countOffset-1] );
		// Because a new polyline is built and returned, the clone passed in by process11b is not
		// changed.
		return polyline3d;
	}
	
	//------------------------------------------------------
	//SHPErosionRangeInfo0Action のメンバ変数
	
	private SHPErosionRangeInfo0Dialog shpErosionRangeInfo0Dialog;
	

	//------------------------------------------------------
	private class DataSet
	{
		/** 幅 */
		double valueWidth ;
		
		/** 長さ */
		double valueLength ;
		
		/** 高度差 */
		double altitudeDifference ;
		
		/** 傾斜方向に合わせた矩形 */
		Polyline3d polyline3dRectangle ;
		
		/** 平均勾配 */
		double degreeAverage = DEGREE_UNDEFINED ;
	}
}
