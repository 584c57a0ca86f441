/*
 * Converts the points, polylines or polygons of one SHP layer into a 3D SHP file, taking Z values
 * from up to three TIN slots and from LOD data held by the AppMediator. processDialog first makes
 * sure some reference surface exists, then shows a dialog that is kept and reused; the dialog's
 * checkboxes decide which sources process02 uses, so processDialog must run before process00.
 * process00 calls process01, which calls process02, which sends point layers to processPoint and
 * poly layers to processPoly. For polylines the TIN tiles and LOD objects call back addPolyline on
 * this object, which fills arrayListPolyline3d_private; process01 clears that buffer in a finally
 * block. The result is written to a fixed file name in the source's folder and loaded through
 * SHPReadAction.process5.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.lod.LODMediator1;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * <P>「ベクトルマッピング(shp)」メニューの処理</P>
 */
public class SHPVectorMapping0Action extends WelraTroAction implements PolylineProcessable {

    private static final long serialVersionUID = 1L;

    /**
     * MENU_NAME:String = "ベクトルマッピング(shp)"
     */
    private static final String MENU_NAME = "ベクトルマッピング(shp)";
    
    /**
     * FILE_NAME:String = "ベクトルマッピング.shp"
     */
    private static final String FILE_NAME = "ベクトルマッピング.shp";

    /**
     * shpData2D:SHPData = null
     * <BR>
     * 処理対象の 2D-SHPデータ
     */
    private SHPData shpData2D = null;

    // 作業用
    private ArrayList arrayListPolyline3d_private;
    
    /**
     * shpVectorMapping0Dialog:SHPVectorMapping0Dialog = null
     */
    private SHPVectorMapping0Dialog shpVectorMapping0Dialog = null;

    /**
     * コンストラクタ
     * @param shpData2D
     * @param appMediator
     */
    public SHPVectorMapping0Action(SHPData shpData2D, AppMediator appMediator) {
        // MENU_NAME serves as both the action's label and the title of its dialog.
        super(MENU_NAME, appMediator);

        // The source layer is fixed when the action is built, so every run converts this same
        // SHPData.
        this.shpData2D = shpData2D;
    }
    
    /**
     * ダイアログを表示する
     * @return true : OK処理 , false : キャンセル
     */
    @Override
    public boolean processDialog() {

        // ---------------------------------------------------------------------------
        // チェック
        // ---------------------------------------------------------------------------
        
        // TINファイル、LODデータは未登録
        if ( !appMediator.hasMapTin(0) &&
             !appMediator.hasMapTin(1) &&
             !appMediator.hasMapTin(2) &&
             !appMediator.hasLodTin()     ) {
            
            // ＴＩＮデータ等は存在しません
            OkHelpDialog.showDialog(
                        menuName, 
                        "参照するTINデータ等がありません", 
                        "SHPVectorMapping0Dialog", 
                        appMediator.getLandFrame());
            // When none of TIN slots 0–2 and no LOD TIN is registered, the method returns before
            // any dialog is created or shown.
            return false;
        }
        
        // ---------------------------------------------------------------------------
        // ダイアログを表示する
        // ---------------------------------------------------------------------------
        LandFrame landFrame = appMediator.getLandFrame();

        // 新しくインスタンスを作成する
        if ( shpVectorMapping0Dialog == null ) {

            // The dialog is created only on first use and kept in a field, so pack and centring
            // happen once and later calls keep its size and position.
            shpVectorMapping0Dialog = new SHPVectorMapping0Dialog(MENU_NAME, appMediator);
            shpVectorMapping0Dialog.initialize();
            shpVectorMapping0Dialog.pack();
            shpVectorMapping0Dialog.setLocationToCenter(landFrame);
        }
        else {
            // On reuse, initialize is called again so the dialog starts from its initial state on
            // each run.
            shpVectorMapping0Dialog.initialize();
        }

        shpVectorMapping0Dialog.setVisible(true);

        // A cancel returns false here, and process00 is then not expected to run.
        if ( !shpVectorMapping0Dialog.isOK() ) {
            return false;
        }
        
        return true;
    }

    /* (非 Javadoc)
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
     */
    @Override
    public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
        
        // 処理
        process01(checkInfo1, checkInfo2, rect3d);
        
        // The result is always true; empty input and missing surfaces are reported through
        // landReport or ErrorLog, not through the return value.
        return true;
    }
    
    /**
     * 実行
     * @param checkInfo1 : 検査領域1 (現時点では未使用)
     * @param checkInfo2 : 検査領域2 (現時点では未使用)
     * @param rect3d     : 分割格子の領域も含めた検査領域
     */
    public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
        
        // The finally block drops the work buffer even when process02 throws, so the list is not
        // kept between runs.
        try {
            // 処理
            process02();
        }
        finally {
            // 作業用
            arrayListPolyline3d_private = null;
        }
    }
    
    /**
     * 点、ポリライン、ポリゴンの 2D-SHPデータを、参照する TIN、LOD から
     * 標高を求めて 3D化し、新しい SHPファイルとして作成する
     */
    private void process02() {
        
        // Nothing is created when the layer has no live shapes, not even the output SHPData.
        if ( !shpData2D.hasAliveShape() ) {
            landReport.report(Reportable.WARNING, shpData2D.getFileName() + " レコードがありません");
            return;
        }
        
        // 処理対象レコード群
        SHPRecord[] srcShpRecord = shpData2D.getRecordArrayAlive();

        // This second guard covers getRecordArrayAlive returning null or an empty array.
        if ( srcShpRecord == null || srcShpRecord.length == 0 ) {
            landReport.report(Reportable.WARNING, shpData2D.getFileName() + " レコードがありません");
            return;
        }

        // 新しく作成するファイル
        String fullName_shp = shpData2D.getFullName();
        // The output goes next to the source file and always uses FILE_NAME, so each run targets
        // the same path in that folder.
        File directory = new File(fullName_shp).getParentFile();
        File newFile = new File(directory, FILE_NAME);

        // The output data is created from the source layer and the new File, and records are added
        // to it below.
        SHPData dstShpData = SHPDataUtil.createShpData(shpData2D, newFile, landReport);
        
        // z を持たせる必要があれば、Ｚを持たせる
        // --------------------------------------------------------------
        if ( !shpData2D.is3DShapeFile() ) {
        	// A source that is already 3D leaves the output's type unchanged.
        	dstShpData.changeTypeTo3D();
        }

        // The array is indexed by TIN slot 0–2; a slot stays null unless its checkbox is on, and
        // later loops skip null slots.
        TriPointTile[] triPointTile = new TriPointTile[ 3 ];
        if ( shpVectorMapping0Dialog.isReferTin0() ) {
        	triPointTile[0] = appMediator.getTriPointTile(0);
        }
        if ( shpVectorMapping0Dialog.isReferTin1() ) {
        	triPointTile[1] = appMediator.getTriPointTile(1);
        }
        if ( shpVectorMapping0Dialog.isReferTin2() ) {
        	triPointTile[2] = appMediator.getTriPointTile(2);
        }
        
        // This stays null unless the LOD checkbox is on, an LOD TIN exists and getLodMediator0
        // returns an object.
        LODMediator1[] lodMediator1 = null;

        if ( shpVectorMapping0Dialog.isReferLod0() && 
        	 appMediator.hasLodTin() ) {
        	
        	// LOD
        	LODMediator0 lodMediator0 = appMediator.getLodMediator0();
        	
        	if ( lodMediator0 != null ) {
        		lodMediator1 = lodMediator0.getLodMediator1();
        	}
        }
        
        // When every source is unselected, the only effect is a log line, and no file is written
        // or loaded.
        if ( triPointTile[0] == null &&
        	 triPointTile[1] == null &&
        	 triPointTile[2] == null &&
        	 lodMediator1 == null ) {
        	
        	ErrorLog.println("SHPVectorMapping0Action::process01 no tin data");
        	return;
        }
        
        // Point
        if ( shpData2D.isPoint() ) {
            
            processPoint(srcShpRecord, dstShpData, triPointTile, lodMediator1);
        }
        // Polyline、Polygon
        else if ( shpData2D.isPoly() ) {
            
            processPoly(srcShpRecord, dstShpData, triPointTile, lodMediator1);
        }
        else {
            // Layers that are neither point nor poly are only logged, and the empty output is
            // never loaded.
            ErrorLog.println("SHPVectorMapping0Action::process02 not yet support " + fullName_shp);
        }
    }
    
    /**
     * @param srcShpRecord   読み込み元の 2Dレコード群
     * @param dstShpData     出力先データ
     * @param triPointTile0  TriPointTile 群
     * @param lodMediator1   LODMediator1 群
     */
    private void processPoint(SHPRecord[] srcShpRecord, SHPData dstShpData, 
    						  TriPointTile[] triPointTile0, LODMediator1[] lodMediator1) {
        
        // 二次元から三次元へ
        int countShapeZ          = 0;
        // countShapeZ counts output records and countShapePointAdded counts 3D points; they differ
        // when one record holds several points.
        int countShapePointAdded = 0;
        
        // ----------------------------
        // 進捗状況オブジェクト設定
        measureCountAll = srcShpRecord.length;
        // ----------------------------
        
        for ( int i = 0; i < srcShpRecord.length; i++ ) {
        	
            // ------------------------
            // 進捗状況オブジェクト
            measureCountCurrent = i;
            // Progress is shown 1-based, so with 10 records the first pass shows "1 / 10".
            measureString1 = (i + 1) + " / " + srcShpRecord.length;
            // ------------------------

            // レコードから、生きているポイントを取得する
            SHPPoint[] srcShpPoint = srcShpRecord[i].getShpPointAlive();
            
            // ポイント無し
            if ( srcShpPoint == null || srcShpPoint.length == 0 ) {
                // A record with no live points is skipped before an output record is created, so
                // it leaves no trace.
                continue;
            }

            // 書き込み用レコード
            SHPRecord dstShpRecord = dstShpData.createNewRecord();

            // 属性だけコピーする
            SHPRecordUtil.copyAttribute(srcShpRecord[i], dstShpRecord);
            
            // One Point3d is reused for every lookup; x and y are reassigned before each query,
            // and p.z is read only after a successful one.
            Point3d p = new Point3d();
            
            // Each point is queried against every selected TIN and every LOD entry. A point
            // covered by TIN 0 and TIN 2 therefore yields two 3D points in the record and adds 2
            // to countShapePointAdded.
            for ( int j = 0; j < srcShpPoint.length; j++ ) {

                for ( int k = 0; k < triPointTile0.length; k++ ) {
                	
                	if ( triPointTile0[k] != null &&
                		 triPointTile0 != null       ) {

                		p.x = srcShpPoint[j].getCoordX();
                		p.y = srcShpPoint[j].getCoordY();

                		// A point outside a TIN's coverage adds nothing for that TIN, so a point
                		// with no covering surface is dropped.
                		if ( triPointTile0[k].getElevationOnTin(p) ) {

                			SHPPoint dstShpPoint = new SHPPoint(
                					p.x,
                					p.y,
                					p.z,
                					true,
                					true,  // dimension = 3
                					dstShpRecord);

                			dstShpRecord.addElement(dstShpPoint);

                			countShapePointAdded++;
                		}
                	}
                }

                if ( lodMediator1 != null ) {
                	
                	for ( int k = 0; k < lodMediator1.length; k++ ) {

                		p.x = srcShpPoint[j].getCoordX();
                		p.y = srcShpPoint[j].getCoordY();

                		// The LOD lookup fills p.z in the same way as the TIN lookup, and a
                		// success adds one more point.
                		if ( lodMediator1[k].getAltitude(p, true) ) {

                			SHPPoint dstShpPoint = new SHPPoint(
                					p.x,
                					p.y,
                					p.z,
                					true,
                					true,  // dimension = 3
                					dstShpRecord);

                			dstShpRecord.addElement(dstShpPoint);

                			countShapePointAdded++;
                		}
                	}
                }
            }
            
            // An output record is kept only if at least one of its points got a height, so a
            // record lying wholly outside the surfaces disappears.
            if ( dstShpRecord.hasAliveElem() ) {
                dstShpData.addRecord(dstShpRecord);
                countShapeZ++;
            }
        }
        
        landReport.report(Reportable.REPORT, "三次元化したレコード数 = " + Fmt.insertComma(countShapeZ));
        landReport.report(Reportable.REPORT, "三次元化したポイント数 = " + Fmt.insertComma(countShapePointAdded));
        
        // Edit count update and loading happen only when at least one record was written.
        if ( dstShpData.hasAliveShape() ) {
            
            // 編集回数の更新
            // ------------------------------------------------------------------------------
            dstShpData.incrementEditCount();

            // SHP読み込み処理 (最後)
            // ------------------------------------------------------------------------------
            SHPReadAction.process5(
                dstShpData,
                8,
                dstShpData.getFileName(),
                MENU_NAME,
                0f,
                null,
                true,
                null,
                null, // 3D-SHPファイル
                appMediator,
                false
            );

            // The file table and edit status are refreshed only after the new layer has been
            // loaded.
            appMediator.updateShpFileTablePanel();
            appMediator.updateEditStatus();
        }
    }
    
    /**
     * @param srcShpRecord  : 読み込み元の 2Dレコード群
     * @param dstShpData    : 書き込み先データ
     * @param triPointTile0 : TriPointTile 群
     * @param lodMediator1  : LODMediator1 群
     */
    private void processPoly(SHPRecord[] srcShpRecord, SHPData dstShpData,
    						 TriPointTile[] triPointTile0, LODMediator1[] lodMediator1) {
        
        // 二次元から三次元へ
        int countShape            = 0;
        // countShape counts output records; countShapeAdded counts the 3D polylines in them, which
        // can exceed the source count.
        int countShapeAdded       = 0;
        
        // ----------------------------
        // 進捗状況オブジェクト設定
        measureCountAll = srcShpRecord.length;
        // ----------------------------
        
        for ( int i = 0; i < srcShpRecord.length; i++ ) {
            
            // ------------------------
            // 進捗状況オブジェクト
            measureCountCurrent = i;
            measureString1 = (i + 1) + " / " + srcShpRecord.length;
            // ------------------------
            
            // レコードから、生きているポリラインを取得する
            SHPPolyline[] srcShpPolyline = srcShpRecord[i].getShpPolylineAlive();
            
            // ポリライン無し
            if ( srcShpPolyline == null || srcShpPolyline.length == 0 ) {
                // A record without live polylines is skipped before an output record is created.
                continue;
            }

            // 書き込み用レコード
            SHPRecord dstShpRecord = dstShpData.createNewRecord();

            // 属性だけコピーする
            SHPRecordUtil.copyAttribute(srcShpRecord[i], dstShpRecord);

            // Every polyline is sectioned against each selected TIN and then each LOD entry, and
            // the results of all sources go into the same output record.
            for ( int j = 0; j < srcShpPolyline.length; j++ ) {
                
                for ( int k = 0; k < triPointTile0.length; k++ ) {
                	
                	// An unselected TIN slot is skipped, which also keeps set3DPolylineDestination
                	// from being called on a null slot.
                	if ( triPointTile0[k] == null ) {
                		continue;
                	}
                	
                    // Registering this object as the destination makes processTo3DMulti deliver
                    // its pieces through addPolyline.
                    triPointTile0[k].set3DPolylineDestination(this);
                    // A fresh buffer per TIN and per source polyline keeps pieces from different
                    // sources or lines from being joined together.
                    arrayListPolyline3d_private = new ArrayList();
                    
                    triPointTile0[k].processTo3DMulti(
                        srcShpPolyline[j].getCount(), // nSize
                        srcShpPolyline[j].getX(),     // xP
                        srcShpPolyline[j].getY(),     // yP
                        null                          // errorReport
                    );
                    
                    // Pieces delivered by the tile are joined by getConnectPolyline3d into
                    // continuous lines, and each joined line becomes its own output polyline.
                    if ( !arrayListPolyline3d_private.isEmpty() ) {
                        Polyline3d[] aConnectLine = Polyline3dUtil.getConnectPolyline3d(Polyline3dUtil.systemArraycopy(arrayListPolyline3d_private));
                        
                        for ( int m = 0; m < aConnectLine.length; m++ ) {
                            
                            // 開始、終了の順序を変える場合
                            if ( !Polyline3dUtil.isSameOrder(
                                         aConnectLine[m], 
                                         srcShpPolyline[j].getCount(), 
                                         srcShpPolyline[j].getX(), 
                                         srcShpPolyline[j].getY()    ) ) {
                                // A joined line is reversed when isSameOrder finds it runs
                                // opposite to the source, so the 3D line keeps the source's start
                                // and end direction.
                                aConnectLine[m].reverse();
                            }
                            
                            // 2D を 3D へ変換　(Z座標のある 3Dポリラインへ)
                            SHPPolyline dstShpPolyline = new SHPPolyline(aConnectLine[m], true/*alive*/, true/*dimension 3*/, dstShpRecord);
                            // One source polyline can add several polylines here, one for each
                            // connected piece that remains.
                            dstShpRecord.addElement(dstShpPolyline);
                            countShapeAdded++;
                        }
                    }
                    
                    // The buffer is set to null after each pass, and addPolyline writes into
                    // whatever list is current, so callbacks must arrive during a pass.
                    arrayListPolyline3d_private = null;
                }
                                
                if ( lodMediator1 != null ) {
                	
                	for ( int k = 0; k < lodMediator1.length; k++ ) {

                		arrayListPolyline3d_private = new ArrayList();

                		// LOD sectioning receives this object directly as its PolylineProcessable,
                		// instead of through a registered destination as the TIN tiles do.
                		lodMediator1[k].processSection(
                				srcShpPolyline[j].getCount(), // nSize
                				srcShpPolyline[j].getX(),     // xP
                				srcShpPolyline[j].getY(),     // yP
                				this                   // PolylineProcessable
                		);

                		if ( !arrayListPolyline3d_private.isEmpty() ) {
                			Polyline3d[] aConnectLine = Polyline3dUtil.getConnectPolyline3d(Polyline3dUtil.systemArraycopy(arrayListPolyline3d_private));

                			for ( int m = 0; m < aConnectLine.length; m++ ) {

                				// 開始、終了の順序を変える場合
                				if ( !Polyline3dUtil.isSameOrder(
                						aConnectLine[m], 
                						srcShpPolyline[j].getCount(), 
                						srcShpPolyline[j].getX(), 
                						srcShpPolyline[j].getY()    ) ) {
                					// This applies the same direction check as for TIN output, so
                					// LOD pieces also follow the source order.
                					aConnectLine[m].reverse();
                				}

                				// 2D を 3D へ変換　(Z座標のある 3Dポリラインへ)
                				SHPPolyline dstShpPolyline = new SHPPolyline(aConnectLine[m], true/*alive*/, true/*dimension 3*/, dstShpRecord);
                				dstShpRecord.addElement(dstShpPolyline);
                				countShapeAdded++;
                			}
                		}

                		arrayListPolyline3d_private = null;
                	}
                }
            }
            
            // As for points, an output record is kept only if at least one 3D polyline was
            // produced for it.
            if ( dstShpRecord.hasAliveElem() ) {
                dstShpData.addRecord(dstShpRecord);
                countShape++;
            }
        }
        
        for ( int k = 0; k < triPointTile0.length; k++ ) {
        	
        	if ( triPointTile0[k] == null ) {
        		continue;
        	}
        	
            // Once all records are done, this object is unregistered from each selected tile so
            // the tiles no longer send their output to it.
            triPointTile0[k].set3DPolylineDestination(null);
        }
        
        // These counts are reported even when nothing was produced, in which case both values are
        // 0.
        landReport.report(Reportable.REPORT, "三次元化したレコード数 = " + Fmt.insertComma(countShape));
        landReport.report(Reportable.REPORT, "三次元化したポリライン数 = " + Fmt.insertComma(countShapeAdded));
        
        if ( dstShpData.hasAliveShape() ) {
            
            // 編集回数の更新
            // ------------------------------------------------------------------------------
            dstShpData.incrementEditCount();

            // SHP読み込み処理 (最後)
            // ------------------------------------------------------------------------------
            SHPReadAction.process5(
                dstShpData,
                8,
                dstShpData.getFileName(),
                MENU_NAME,
                0f,
                null,
                true,
                null,
                null, // 3D-SHPファイル
                appMediator,
                false
            );

            // These refreshes run only when the new layer was loaded above.
            appMediator.updateShpFileTablePanel();
            appMediator.updateEditStatus();
        }
    }

    /* (非 Javadoc)
     * @see ixdefen.geometry.PolylineProcessable#addPolyline(ixdefen.geometry.Polyline3d, java.lang.Object)
     */
    @Override
    public void addPolyline(Polyline3d polyline3d, Object obj) {
        
        // Pieces with fewer than two vertices cannot form a line and are discarded before they
        // reach the buffer.
        if ( polyline3d.size() < 2 ) {
            return;
        }
        // The piece is appended to the buffer that processPoly set up just before the TIN or LOD
        // call.
        arrayListPolyline3d_private.add(polyline3d);
    }
}
