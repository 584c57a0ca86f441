package ixdefen.main;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.nif.NIFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.sim.SIMData;
import ixdefen.file.slm.SLMData;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.image.ImageMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.sim.SIMMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * アプリケーション中央制御.
 */
public class AppMediator implements ZoomMediatable, ReferPointable, MouseBehaviorCallback, MemoryStatable {

	/**
	 * Index 0 and 1 select the main or sub view, matching currentMainSub.
	 */
	private Map2DPanel[]		map2DPanel = new Map2DPanel[ 2 ];
	private GeoToolBarView[]	geoToolBarView = new GeoToolBarView[ 2 ];
	private LandReport			landReport;
	private LandStatusBar		landStatusBar;

	/**
	 * Each list holds mediators of one kind and is cast on read, so adding another type causes a
	 * ClassCastException later.
	 */
	private ArrayList listSim = new ArrayList( 5 );
	private ArrayList listS57 = new ArrayList( 5 );
	private ArrayList listSlm = new ArrayList( 5 );
	private ArrayList listShp = new ArrayList( 5 );
	private ArrayList listJpgis = new ArrayList( 5 );
	private ArrayList listPoi = new ArrayList( 5 );
	private ArrayList listLf2 = new ArrayList( 5 );
	private ArrayList listNif = new ArrayList( 5 );
	private ArrayList listDm = new ArrayList( 5 );
	private ArrayList listDem = new ArrayList( 5 );
	private ArrayList listGsi = new ArrayList( 5 );
	private ArrayList listTin0 = new ArrayList( 5 );
	private ArrayList listTin1 = new ArrayList( 5 );
	private ArrayList listTin2 = new ArrayList( 5 );
	/**
	 * One merged-tile cache per TIN group 0 to 2, filled lazily by getTriPointTile.
	 */
	private TriPointTile triPointTileCache0 = null;
	private TriPointTile triPointTileCache1 = null;
	private TriPointTile triPointTileCache2 = null;
	private ArrayList listDxf = new ArrayList( 5 );
	private ArrayList listGik = new ArrayList( 2 );
	private ArrayList listImage0 = new ArrayList( 5 );
	private ArrayList listImage1 = new ArrayList( 5 );
	private ArrayList listImage2 = new ArrayList( 5 );

	private LODMediator0 lodMediator0 = null;

	private TrunkScene	trunkScene;


	/**
	 * 全体表示中のDEMDataを返す.
	 */
	public DEMData[]	getDemDataDisplyed(){
		// Gives null both when no DEM is loaded and when none is shown whole, never an empty
		// array.
		if( listDem.isEmpty() ){
			return null;
		}
		int	demMediatorCount;	demMediatorCount = listDem.size();
		ArrayList	demDatas;	demDatas = new ArrayList( demMediatorCount );
		for( int i=0 ; i<demMediatorCount ; i++ ){
			DEMMediator	dem;	dem = (DEMMediator)listDem.get( i );
			if( dem.isShowWhole() ){
				DEMData	demData;
				demData = dem.getDemData();
				demDatas.add( demData );
			}
		}
		if( demDatas.isEmpty() ){
			return null;
		}
		Object[]	demObject;
		demObject = demDatas.toArray();
		int	demObjectCount;	demObjectCount = demObject.length;
		DEMData[]	datas;
		datas = new DEMData[ demObjectCount ];
		// System.arraycopy checks element types, so a non-DEMData entry throws ArrayStoreException
		// instead of being copied.
		System.arraycopy( demObject, 0, datas, 0, demObjectCount );
		return datas;
	}


	/**
	 * The list getters return the live field, not a copy, so callers that add or remove change
	 * this mediator's state.
	 */
	public ArrayList	getGsiMediatorList(){
		return listGsi;
	}


	public ArrayList getSimMediatorList(){
		return listSim;
	}

	public SIMData[]	getSimDataArray(){
		int	simMediatorCount;	simMediatorCount = listSim.size();
		// Empty gives null rather than a zero-length array; callers must test for null.
		if( simMediatorCount == 0 ){
			return null;
		}
		SIMData[]	simDatas;	simDatas = new SIMData[ simMediatorCount ];
		for( int i=0 ; i<simMediatorCount ; i++ ){
			SIMMediator simMediator;	simMediator = (SIMMediator)listSim.get( i );
			simDatas[i] = simMediator.getSimData();
		}
		return simDatas;
	}


	ArrayList	getS57MediatorList(){
		return listS57;
	}


	public ArrayList getSlmMediatorList(){
		return listSlm;
	}

	public SLMData[]	getSlmDataArray(){
		int	slmMediatorCount;	slmMediatorCount = listSlm.size();
		if( slmMediatorCount == 0 ){
			return null;
		}
		SLMData[]	slmDatas;	slmDatas = new SLMData[ slmMediatorCount ];
		for( int i=0 ; i<slmMediatorCount ; i++ ){
			SLMMediator	slmMediator;
			slmMediator = (SLMMediator)listSlm.get( i );
			slmDatas[i] = slmMediator.getSlmData();
		}
		return slmDatas;
	}



	public ArrayList	getShpMediatorList(){
		return listShp;
	}

	SHPMediator[]	getShpMediatorArray(){
		if( listShp.isEmpty() ){
			return null;
		}
		int	shpMediatorCount;	shpMediatorCount = listShp.size();
		SHPMediator[]	shpMediators;
		shpMediators = new SHPMediator[ shpMediatorCount ];
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator	shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			shpMediators[i] = shpMediator;
		}
		return shpMediators;
	}


	public SHPData[]	getShpDataArray(){
		return	getShpDataArray( true );
	}


	public SHPData[]	getShpDataArray( boolean rowOrder ){
		int shpMediatorCount;	shpMediatorCount = listShp.size();
		if( shpMediatorCount == 0 ){
			return null;
		}
		SHPData[]	shpDatas;	shpDatas = new SHPData[ shpMediatorCount ];
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			shpDatas[i] = shpMediator.getShpData();
		}
		if( rowOrder ){
			// Sorts the new array by SHPData's natural order; the list itself keeps its load
			// order.
			Arrays.sort( shpDatas );
		}
		return shpDatas;
	}


	public SHPData[]	getShpDataArrayPolygon(){
		int shpMediatorCount;	shpMediatorCount = listShp.size();
		if( shpMediatorCount == 0 ){
			return null;
		}
		// The first pass counts polygons so the result array has no empty slots.
		int	polygonCount;	polygonCount = 0;
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPData shpData;
			shpData = ((SHPMediator)listShp.get( i )).getShpData();
			if( shpData.isPolygon() ){
				polygonCount++;
			}
		}
		if( polygonCount == 0 ){
			return null;
		}
		SHPData[]	shpDatas;	shpDatas = new SHPData[ polygonCount ];
		int	dataCount;	dataCount = 0;
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			SHPData shpData;
			shpData = shpMediator.getShpData();
			if( shpData.isPolygon() ){
				shpDatas[ dataCount ] = shpMediator.getShpData();
				dataCount++;
			}
		}
		return shpDatas;
	}


	public SHPMediator getShpMediator( SHPData shpData ){
		if( listShp == null || listShp.isEmpty() ){
			ErrorLog.println( "AppMediator::getShpMediator empty list" );
			return null;
		}
		int shpMediatorCount;	shpMediatorCount = listShp.size();
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			// Matches by identity, so an equal but distinct SHPData is not found.
			if( shpMediator.getShpData() == shpData ){
				return shpMediator;
			}
		}
		ErrorLog.println( "AppMediator::getShpMediator return null" );
		return null;
	}


	public ArrayList	getJpgisMediatorList(){
		return listJpgis;
	}

	public JPGISData[] getJpgisDataArray(){
		int jpgisMediatorCount;	jpgisMediatorCount = listJpgis.size();
		if( jpgisMediatorCount == 0 ){
			return null;
		}
		JPGISData[]	jpgisDatas;	jpgisDatas = new JPGISData[ jpgisMediatorCount ];
		for( int i=0 ; i<jpgisMediatorCount ; i++ ){
			JPGISMediator jpgisMediator;
			jpgisMediator = (JPGISMediator)listJpgis.get( i );
			jpgisDatas[i] = jpgisMediator.getJpgisData();
		}
		return jpgisDatas;
	}



	ArrayList getPoiMediatorList(){
		return listPoi;
	}


	public ArrayList	getLf2MediatorList(){
		return listLf2;
	}

	public LF2Data[]	getLf2DataArray(){
		int	lf2MediatorCount;	lf2MediatorCount = listLf2.size();
		if( lf2MediatorCount == 0 ){
			return null;
		}
		LF2Data[]	lfDatas;	lfDatas = new LF2Data[ lf2MediatorCount ];
		for( int i=0 ; i<lf2MediatorCount ; i++ ){
			LF2Mediator lf2Mediator = (LF2Mediator)listLf2.get( i );
			lfDatas[i] = lf2Mediator.getLf2Data();
		}
		return lfDatas;
	}


	public ArrayList	getNifMediatorList(){
		return listNif;
	}

	public NIFData[]	getNifDataArray(){
		return	getNifDataArray( true );
	}

	public NIFData[]	getNifDataArray( boolean rowOrder ){
		int nifMediatorCount;	nifMediatorCount = listNif.size();
		if( nifMediatorCount == 0 ){
			return null;
		}
		NIFData[]	nifDatas;   nifDatas = new NIFData[ nifMediatorCount ];
		for( int i=0 ; i<nifMediatorCount ; i++ ){
			NIFMediator	nifMediator;
			nifMediator = (NIFMediator)listNif.get( i );
			nifDatas[i] = nifMediator.getNifData();
		}
		if( rowOrder ){
			Arrays.sort( nifDatas );
		}
		return nifDatas;
	}


	public ArrayList	getDxfMediatorList(){
		return listDxf;
	}

	public DXFData[]	getDxfDataArray(){
		int	dxfMediatorCount;	dxfMediatorCount = listDxf.size();
		if( dxfMediatorCount == 0 ){
			return null;
		}
		DXFData[]	dxfDatas;	dxfDatas = new DXFData[ dxfMediatorCount ];
		for( int i=0 ; i<dxfMediatorCount ; i++ ){
			DXFMediator dxfMediator;	dxfMediator = (DXFMediator)listDxf.get( i );
			dxfDatas[i] = dxfMediator.getDxfData();
		}
		return dxfDatas;
	}



	public ArrayList	getGikMediatorList(){
		return listGik;
	}



	/**
	 * Valid groups are 0 to 2; an unknown group is logged by getImageMediatorList and yields null
	 * here.
	 */
	public ImageMediator[]	getImageMediatorArray( int imageGroup ){
		ArrayList	imagesTmp;
		imagesTmp = getImageMediatorList( imageGroup );
		if( imagesTmp == null || imagesTmp.isEmpty() ){
			return null;
		}
		Object[]	imageObject;
		imageObject = imagesTmp.toArray();
		ImageMediator[]	imageMediators;
		imageMediators = new ImageMediator[ imageObject.length ];
		System.arraycopy( imageObject, 0, imageMediators, 0, imageObject.length );
		return imageMediators;
	}


	public ArrayList	getImageMediatorList( int imageGroup ){
		switch( imageGroup ){
		case 0:
			return listImage0;
		case 1:
			return listImage1;
		case 2:
			return listImage2;
		default:
			ErrorLog.println( "AppMediator::getImageMediatorList imageGroupID=" + imageGroup );
			return null;
		}
	}


	public int	getTriPoint( ArrayList triPointSum ){
		return	getTriPoint( 0, triPointSum );
	}

	public  int	getTriPoint( int tinGroup, ArrayList triPointSum ){
		ArrayList	listTin;
		switch( tinGroup ){
		case 0:
			listTin = listTin0;
			break;
		case 1:
			listTin = listTin1;
			break;
		case 2:
			listTin = listTin2;
			break;
		default:
			ErrorLog.println( "AppMediator::getTriPoint tinGroupID=" + tinGroup );
			return 0;
		}
		int tinMediatorCount;    tinMediatorCount = listTin.size();
		if( tinMediatorCount == 0 ){
			return 0;
		}
		int	listAddedCount;    listAddedCount = 0;
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			boolean	loadTin;	loadTin = false;
			TINMediator tinMediator;	tinMediator = (TINMediator)listTin.get( i );
			//	ソース種別 1, 2 のみ三角点を集める
			switch( tinMediator.getSourceType() ){
			case 1:
			case 2:
				loadTin = true;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				break;
			default:
				Chk.wrt( "AppMediator::getTriPoint unknown" );
				break;
			}
			if( loadTin ){
				// Points from every qualifying mediator accumulate into the caller's list; the
				// return value is the sum of the counts each tile reports.
				listAddedCount += tinMediator.getTriPointTile().getTriPoint( triPointSum );
			}
		}
		return	listAddedCount;
	}


	/**
	 * Counts only group 0, using the same skip list as getTriPointTile.
	 */
	public	int	getTriPointTileCount(){
		int	loadCount;	loadCount = 0;
		int	tinCount;
		tinCount = listTin0.size();
		if( tinCount == 0 ){
			return loadCount;
		}
		for( int i=0 ; i<tinCount ; i++ ){
			TINMediator tinMediator;
			tinMediator = (TINMediator)listTin0.get( i );
			int	fileType;	fileType = tinMediator.getSourceType();
			//	ソース種別 3～10, 20～29 は数えない
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				break;
			default:
				loadCount++;
				break;
			}
		}
		return loadCount;
	}


	public boolean	hasTriPointTile( int tinGroup ){
		switch( tinGroup ){
		case 0:
			if( listTin0 == null || listTin0.isEmpty() ){
				return false;
			}
			return true;
		case 1:
			if( listTin1 == null || listTin1.isEmpty() ){
				return false;
			}
			return true;
		case 2:
			if( listTin2 == null || listTin2.isEmpty() ){
				return false;
			}
			return true;
		default:
			return false;
		}
	}



	public	TriPointTile	getTriPointTile( int tinGroup ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile tinGroupID=" + tinGroup );
				return null;
		}
		int	tinCount;
		tinCount = listTin.size();
		if( tinCount == 0 ){
			return null; 
		}
		// A single mediator returns its own tile directly; this path never builds or reads the
		// merge cache.
		if( tinCount == 1 ){
			TINMediator tinMediator;
			tinMediator = (TINMediator)listTin.get( 0 );
			int	fileType;
			fileType = tinMediator.getSourceType();
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				return null;
			default:
				return tinMediator.getTriPointTile();
			}
		}
		// Source types 3 to 10 and 20 to 29 are skipped here; every other type, unknown ones
		// included, counts as a loadable tile.
		int	loadExist;	loadExist = 0;
		for( int i=0 ; i<tinCount ; i++ ){
			TINMediator tinMediator;	tinMediator = (TINMediator)listTin.get( i );
			int	fileType;	fileType = tinMediator.getSourceType();
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				break;
			default:
				loadExist++;
				break;
			}
		}
		if( loadExist == 0 ){
			return null;
		}

		// The array is sized by the counting pass above, so both passes must skip exactly the same
		// source types or the fill overruns or leaves null slots.
		TriPointTile[]	tins;	tins = new TriPointTile[ loadExist ];
		int	tinExist;	tinExist = 0;
		for( int j=0 ; j<tinCount ; j++ ){
			TINMediator tinMediator;	tinMediator = (TINMediator)listTin.get( j );
			int	fileType;	fileType = tinMediator.getSourceType();
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				break;
			default:
				tins[ tinExist ] = tinMediator.getTriPointTile();
				tinExist++;
				break;
			}
		}
		// Only one qualifying tile among several mediators: return it as is instead of merging.
		if( tinExist == 1 ){
			return tins[ 0 ];
		}
		//	複数ある場合は結合したものをグループごとにキャッシュする
		switch( tinGroup ){
			// When a group has two or more qualifying tiles, the merged tile is built on the first
			// call and the same instance is returned on every later call for that group while the
			// cache field stays non-null; the list is not checked again at that point.
			case 0:
				if( triPointTileCache0 == null ){
					triPointTileCache0 = TriPointTile.createMerged( tins );
				}
				return triPointTileCache0;
			case 1:
				if( triPointTileCache1 == null ){
					triPointTileCache1 = TriPointTile.createMerged( tins );
				}
				return triPointTileCache1;
			case 2:
				if( triPointTileCache2 == null ){
					triPointTileCache2 = TriPointTile.createMerged( tins );
				}
				return triPointTileCache2;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile tinGroupID=" + tinGroup );
				return null;
		}
	}



	/**
	 * Collects qualifying tiles from groups 0, 1 and 2 in that order, without merging or caching;
	 * null when none qualify.
	 */
	public	TriPointTile[]	getTriPointTileEach(){
		int	loadExist;	loadExist = 0;
		int	groupCount;	groupCount = 3;
		for( int i=0 ; i<groupCount ; i++ ){
			ArrayList	listWork;	listWork = null;
			switch( i ){
				case 0:
					listWork = listTin0;
					break;
				case 1:
					listWork = listTin1;
					break;
				case 2:
					listWork = listTin2;
					break;
			}
			// The loop runs only over 0 to 2, so listWork is always assigned here.
			int	tinCount;	tinCount = listWork.size();
			for( int j=0 ; j<tinCount ; j++ ){
				TINMediator tinMediator;	tinMediator = (TINMediator)listWork.get( j );
				int	fileType;		fileType = tinMediator.getSourceType();
				switch( fileType ){
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					break;
				default:
					loadExist++;
					break;
				}
			}
		}
		if( loadExist == 0 ){
			return null;
		}
		TriPointTile[]	tins;	tins = new TriPointTile[ loadExist ];
		loadExist = 0;
		for( int i=0 ; i<groupCount ; i++ ){
			ArrayList	listWork;	listWork = null;
			switch( i ){
				case 0:
					listWork = listTin0;
					break;
				case 1:
					listWork = listTin1;
					break;
				case 2:
					listWork = listTin2;
					break;
			}
			int	tinCount;	tinCount = listWork.size();
			for( int j=0 ; j<tinCount ; j++ ){
				TINMediator tinMediator;	tinMediator = (TINMediator)listWork.get( j );
				int	fileType;		fileType = tinMediator.getSourceType();
				switch( fileType ){
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					break;
				default:
					tins[ loadExist ] = tinMediator.getTriPointTile();
					loadExist++;
					break;
				}
			}
		}
		return	tins;
	}


	public	TriPointTile	getTriPointTile( int tinGroup, int triPointType ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile tinGroupID=" + tinGroup );
				return null;
		}
		// Only types 2 to 10 and 20 to 29 are looked up; any other type, including 1, is logged
		// and gives null.
		switch( triPointType ){
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				int	tinCount;
				tinCount = listTin.size();
				if( tinCount == 0 ){
					return null;
				}
				for( int i=0 ; i<tinCount ; i++ ){
					TINMediator tinMediator;
					tinMediator = (TINMediator)listTin.get( i );
					int	fileType;
					fileType = tinMediator.getSourceType();
					if( triPointType != fileType ){
						continue;
					}
					TriPointTile	triPointNumber;
					triPointNumber = tinMediator.getTriPointTile();
					// The first mediator of the requested type whose tile is non-empty wins; empty
					// tiles of that type are passed over.
					if( triPointNumber.size() > 0 ){
						return triPointNumber;
					}
				}
				return null;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile type=" + triPointType );
				return null;
		}
	}


	/**
	 * Map用.
	 */
	public boolean	hasMapTin( int tinGroup ){
		ArrayList	listTin;
		switch( tinGroup )
		{
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::hasMapTin tinGroupID=" + tinGroup );
				return false;
		}
		int	tinMediatorCount;
		tinMediatorCount = listTin.size();
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			TINMediator tinMediator;
			tinMediator = (TINMediator)listTin.get( i );
			// Types 3 to 9 and 20 to 29 are skipped; any other type, including 10, makes this
			// return true at once.
			switch( tinMediator.getSourceType() ){
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
					break;
				default:
					return true;
			}
		}
		return false;
	}


	/**
	 * False when no LOD mediator exists.
	 */
	public	boolean	hasLodTin(){
		if( !( lodMediator0 == null ) ){
			return	lodMediator0.hasTin();
		}
		return false;
	}




	void	setTinColorDefaultSlope( int tinGroup, boolean colorDefaultSlope ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::setTinColorDefaultSlope not support tinGroupID=" + tinGroup );
				return;
		}
		// An empty group is only reported through Chk and left unchanged.
		if( listTin == null || listTin.isEmpty() ){
			Chk.wrt( "AppMediator::setTinColorDefaultSlope empty listTinTmp for tinGroupID=" + tinGroup );
			return;
		}
		int	tinMediatorCount;	tinMediatorCount = listTin.size();
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			TINMediator	tinMediator;
			tinMediator = (TINMediator)listTin.get( i );
			switch( tinMediator.getSourceType() )
			{
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				break;
			// Only source types outside the skip list take the slope colour setting.
			default:
				tinMediator.setColorDefaultSlope( colorDefaultSlope );
				break;
			}
		}
		return;
	}


	/**
	 * Visibility is set on every DM mediator first, then the 2D view is redrawn once.
	 */
	void	setVisibleDm( boolean visible ){
		int	dmMediatorCount;	dmMediatorCount = listDm.size();
		for( int i=0 ; i<dmMediatorCount ; i++ ){
			((DMMediator)listDm.get( i )).setVisible( visible );
		}
		draw2D();
	}


	void	setVisibleTin( int tinGroup, boolean visible ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::setVisibleTin tinGroupID=" + tinGroup );
				return;
		}
		// Unlike the colour setting, visibility applies to every source type in the group.
		int	tinMediatorCount;	tinMediatorCount = listTin.size();
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			((TINMediator)listTin.get( i )).setVisible( visible );
		}
		return;
	}


	void	setPickingTin( int tinGroup, boolean trueOrFalse ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::setPickingTin tinGroupID=" + tinGroup );
				return;
		}
		// Picking is switched for every source type in the group, with no type filter.
		int	tinMediatorCount;	tinMediatorCount = listTin.size();
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			((TINMediator)listTin.get( i )).setPicking( trueOrFalse );
		}
		return;
	}


	public	TrunkScene	getTrunkScene(){
		return	trunkScene;
	}

	/**
	 * Null when no 3D scene exists.
	 */
	public	Vector3d getOffsetVector(){
		if( !( trunkScene == null ) ){
			return trunkScene.getOffsetVector();
		}
		return null;
	}


	/**
	 * landStatusBar must be set before this is called.
	 */
	public	void	messageToStatusbar( String message ){
		landStatusBar.message( message );
	}


	public void	messageToStatusbar( String message, Color color ){
		landStatusBar.message( message, color );
	}


	/**
	 * 回転リセット.
	 */
	void	resetRotation(){
		if( !( trunkScene == null ) ){
			trunkScene.resetRotation();
		}
	}


	/**
	 * currentMainSub indexes the two-element panel and toolbar arrays, so it must be 0 or 1.
	 */
	void	resetViewDefault( int currentMainSub ){
		if( !( trunkScene == null ) ){
			Point3d	worldCenter;
			//	特定のキー種別では固定の中心点を使う
			switch( AppOpt.getOptKeyType() ){
				case 6:
					worldCenter = new Point3d( -86335.778, -100341.421, 13.167 );
					break;
				case 8:
					worldCenter = new Point3d( -85635.179, -226388.896, 30.000 );
					break;
				default:
					worldCenter = trunkScene.getCenter();
					break;
			}
			// Returning here also skips the 2D map reset below.
			if( worldCenter == null ){
				return;
			}
			// The reference coordinate is updated before the scene position and zoom slider are
			// reinitialised.
			updateRefCoord( worldCenter, 0, currentMainSub );
			trunkScene.initPosition();
			geoToolBarView[currentMainSub].initZoomSlider();
		}
		if( !( map2DPanel[ currentMainSub ] == null ) ){
			switch( AppOpt.getOptKeyType() ){
			case 19:
			case 20:
			case 22:
			case 24:
			case 25:
			case 35:
			case 44:
			case 45:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 59:
			case 61:
			case 62:
			case 63:
			case 64:
				Rect2d	rect2d;
				rect2d = getShowRect( currentMainSub );
				// A null display rectangle falls back to showing the whole map.
				if( rect2d != null ){
					double	spanX;
					spanX = rect2d.maxX - rect2d.minX;
					double	spanY;
					spanY = rect2d.maxY - rect2d.minY;
					map2DPanel[ currentMainSub ].rectZoom( rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, landReport );
				} else {
					map2DPanel[ currentMainSub ].zoomWhole();
				}
				break;
			default:
				map2DPanel[ currentMainSub ].zoomWhole();
				break;
			}
		}
	}

}
