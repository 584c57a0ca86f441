/*
 * Removes, from each polygon record of a shapefile, the area it shares with neighbouring polygons
 * of the same file. The action first checks that polygon data exists, unless it was launched for
 * one given file, then shows a modal dialog and runs the work on a new thread while a monitor
 * thread reads the inherited measure fields for progress. For each file, records with unclosed
 * parts or non-positive area are reported and skipped, and the rest are sorted by descending area
 * and indexed by bounding box in a RectChecker. Each record in that order has every overlapping
 * neighbour subtracted from it, which replaces its parts. Old and new part states go into one
 * GeoStateEdit registered for undo, and changed records are listed for confirmation.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class	SHPPolygonShaveAction	extends	MeasurableAction	{
	
	private static final long	serialVersionUID = 1L;

	static	final	String		MENU_NAME	= "隣接ポリゴンとの重複を削除";
	/**
	 * Tolerance below which the area before and after shaving counts as unchanged in
	 * processRecord; for example 100 versus 99.99995 differ by 0.00005 and count as the same.
	 */
	static	final	double		SAME_AREA	= 0.0001;
	/**
	 * Passed to RectChecker together with the record count to size its tiles.
	 */
	static	final	int			RECTANGLE_PER_TILE	=	20;	//RectCheckerのタイルあたり平均矩形数

	private	AppMediator	appMediator;
	/**
	 * Null means every polygon file is processed and actionPerformed first checks that one exists;
	 * otherwise only this file is processed and that check is skipped.
	 */
	private	SHPData		shpDataTarget	=	null;	//ポップアップメニュから起動した場合コンポーネント（ファイル）を特定
	
	private	SHPPolygonShaveDialog	shpPolygonShaveDialog;
	
	/**
	 * Numbers the entries added to the checked list and is passed to AppOpt.hide; it is reset to
	 * zero before each file's record loop.
	 */
	private	int			consecutiveChecked;	//連続警告数
	/**
	 * Same role for the confirm list; after a file's loop it equals the number of records reported
	 * as changed, which feeds the per-file summary.
	 */
	private	int			consecutiveConfirm;	//連続警告数

	public	SHPPolygonShaveAction(AppMediator appMediator)	{
		super("隣接ポリゴンとの重複を削除...");
		this.appMediator = appMediator;
	}
	public	SHPPolygonShaveAction(SHPData shpDataTarget, AppMediator appMediator)	{
		super("隣接ポリゴンとの重複を削除...");
		this.shpDataTarget = shpDataTarget;
		this.appMediator = appMediator;
	}
	@Override
	public	void	actionPerformed(ActionEvent	e)	{

		LandFrame	landFrame	=	appMediator.getLandFrame();

		//GISファイルをポップアップメニューから選択し実行ならば必ず処理可能なはず
		if(shpDataTarget	==	null)	{		//ポップアップメニューからの起動ではない
			// Set if any loaded file is polygon data; without one the dialog explains why and the
			// action stops.
			boolean	polygon	= false;	//ポリゴンのシェープファイル存在
			SHPData[]	shpDataArray	=	appMediator.getShpDataArray();
			if(shpDataArray	!=	null)	{
				for(int i=0; i<shpDataArray.length; i++)	{
					if(shpDataArray[i].isPolygon())	{
						polygon	= true;
					}
				}
			}
			if(polygon	==	false)	{
				OkHelpDialog.showDialog
					(
					MENU_NAME
					,"ポリゴンのシェープデータがありません"
					,"SHPPolygonShaveDialog"
					,landFrame
					);
				return;
			}
		}

//以下２行はこのタイミングで実行する
		super.measureInitialize();
		appMediator.popReportPanel();	//成果物パネルが無ければ開く

		// The dialog is built, packed and centred only once and then reused; initialize runs on
		// every call so a reused dialog starts from its initial state.
		if(shpPolygonShaveDialog	==	null)	{
			shpPolygonShaveDialog	=	new SHPPolygonShaveDialog(MENU_NAME);
			//計測自体に必要な最低限の初期化
			shpPolygonShaveDialog.initialize();
			shpPolygonShaveDialog.pack();
			//landFrameの位置にダイアログの位置を設定
			shpPolygonShaveDialog.setLocationToCenter(landFrame);
		}
		else	{
			shpPolygonShaveDialog.initialize();
		}
		// Modal, so control stays here until the user closes it, and isOK can be read right after.
		shpPolygonShaveDialog.setVisible(true);//モーダルダイアログ

		//OKかキャンセルか
		if(shpPolygonShaveDialog.isOK()	==	false)	return;

		appMediator.messageToStatusbar(null);

		//スレッド生成し実行
		spawn();
	}

	//新しいスレッドを発生
	private	void	spawn()	{
		// The work runs off the event thread so the interface and the progress monitor stay
		// responsive.
		Runnable	r	= new Runnable()	{
			@Override
			public	void	run()	{
				runMeasure();
			}
		};
		(new Thread(r)).start();
	}
	//上記実行後の新しいスレッドでの実行となる処理
	private	void	runMeasure()	{

		LandFrame	landFrame	= appMediator.getLandFrame();
		Cursor	cursor	=	landFrame.getCursor();
		// The previous cursor is kept so the finally block can restore it whatever happens.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try	{
			//実行に後どのくらい掛かるかの表示スレッドを立ち上げる
			MonitorMulti	monitorMulti
				= new MonitorMulti(this,MENU_NAME);
			// The monitor reads the measure fields that processData updates, so it must start
			// before measureAll.
			monitorMulti.spawn(appMediator.getLandFrame());
			measureAll();
		}
		catch(OutOfMemoryError	e)	{
			// Out of memory is reported to the report panel and a warning dialog instead of ending
			// the thread silently.
			System.gc();
			LandReport	landReport	= appMediator.getLandReport();
			landReport.report(Reportable.WARNING,"メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally	{
			landFrame.setCursor(cursor);
			// Set in finally so the monitor learns the work has ended on success, on cancel and
			// after an out-of-memory error.
			measureProcessDone = true;//実際の処理完了
		}
	}

	//隣接ポリゴンとの重複を削除処理
	private	void	measureAll()	{

		Performance	p	=	new	Performance();
		LandReport	landReport	= appMediator.getLandReport();
		landReport.report(Reportable.REPORT,MENU_NAME+"開始...");
		appMediator.messageToStatusbar	(MENU_NAME+"開始...");

		//アラートを表示するための退避オブジェクト生成
		CheckInfo	checkedInfo	=	new	CheckInfo(100);
		CheckInfo	confirmInfo	=	new	CheckInfo(100);

		//指定された全ファイルの隣接ポリゴンとの重複を削除
		processAllData(checkedInfo,confirmInfo);

		if(measureCanceled)	{	//キャンセルイベントがあった場合
			landReport.report(Reportable.REPORT,"処理を途中でキャンセルしました");
		}
		appMediator.updateDraw();
//隣接ポリゴンとの重複を削除計測完了 完了
		p.report(landReport);
		landReport.report(Reportable.REPORT,MENU_NAME+"終了");
		landReport.report(Reportable.SEPARATOR,p.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME+"終了");

		// Lists are handed over only after an uncancelled run; the confirm panel is opened when it
		// has entries, otherwise the checked panel if that has any.
		if(measureCanceled	==	false)	{	//キャンセルされていなければ
			appMediator.setCheckInfoChecked(checkedInfo,MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			if(confirmInfo.size()	>	0)	{
				appMediator.popCoordListPanelConfirm();
			}
			else	if(checkedInfo.size()	>	0)	{
				appMediator.popCoordListPanelChecked();
			}
		}
	
		appMediator.showReportLastRow();//追加された行を見せる
		appMediator.draw2D();

	}	//	measureAll()終了

	//隣接ポリゴンとの重複を削除処理　指定された全ファイルの隣接ポリゴンとの重複を削除
	private	void	processAllData(		//対象はポリゴンのシェープファイルのみ
		CheckInfo	checkedInfo
		,CheckInfo	confirmInfo
		)	{

		// One edit collects the previous states from every processed file, so a single undo
		// reverts the whole run.
		Vector3d	offsetVector	= appMediator.getOffsetVector();
		GeoStateInfo	geoStatePreInfo = new	GeoStateInfo(offsetVector);
		GeoStateEdit	undoableEdit =	new GeoStateEdit(geoStatePreInfo,MENU_NAME);

		//ファイル指定無し
		if(shpDataTarget	==	null)	{
			SHPData[]	shpDataArray	=	appMediator.getShpDataArray();
			for(int i=0;i<shpDataArray.length;i++)	{
				// Cancellation is tested between files; processData also tests it between records.
				if(measureCanceled)	break;
				if(shpDataArray[i].isPolygon())	{
					processData(shpDataArray[i],checkedInfo,confirmInfo,undoableEdit);
				}
			}
		}
		else	{
			processData(shpDataTarget,checkedInfo,confirmInfo,undoableEdit);
		}
		// Registered only when at least one state was stored.
		if(undoableEdit.isEmpty()	==	false)	{
			undoableEdit.end();
			appMediator.addUndoableEdit(undoableEdit,false);
		}
	}

	//ファイル毎に隣接ポリゴンとの重複を削除
	private	void	processData(
		SHPData	data
		,CheckInfo	checkedInfo
		,CheckInfo	confirmInfo
		,GeoStateEdit	undoableEdit
		)	{

		if(data.isPolygon()	==	false)	return;
		// Only records still alive are handled; a null array means the file has none and a warning
		// is shown.
		SHPRecord[]	shpRecordArray	=	data.getRecordArrayAlive();
		if(shpRecordArray	==	null)	{
			appMediator.showWarningDialog
				(
				MENU_NAME,data.getFileName()+"にはポリゴンがありません"
				);
			return;
		}
Chk.wrt("SHPPolygonShaveAction::process3 shpRecord.length="+shpRecordArray.length);

		//チェック
		ArrayList	dataSetArray	= new ArrayList(shpRecordArray.length);
		for(int	i=0;i<shpRecordArray.length;i++)	{
			if(shpRecordArray[i].isClosed()	==	false)	{
				SHPPolyline	shpPolyline	=  shpRecordArray[i].getOuterPolygonMax(false);
				Point3d	firstPoint	=  shpPolyline.getFirstPoint();
				// The counter is post-incremented, so the message shows the incremented value and
				// numbering starts at 1.
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkedInfo.addInfo
					(
					 "("+(consecutiveChecked)+") "
					+data.getFileName()
					+" : 始点終点座標が異なるパートがあります"
					,(hide ? null : shpPolyline)
					,(hide ? null : firstPoint)
					);
continue;
			}
			// Records reaching this point are closed, so their area is meaningful; zero or
			// negative area is reported and skipped.
			double	area1	= shpRecordArray[i].getArea2D();
			if(area1	<=	0.0)	{
				SHPPolyline	shpPolyline	=  shpRecordArray[i].getOuterPolygonMax(false);
				Point3d	firstPoint	=  shpPolyline.getFirstPoint();
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkedInfo.addInfo
					(
					 "("+(consecutiveChecked)+") "
					+data.getFileName()
					+" : 面積が"+(area1==0.0	? "ゼロ"	:	"負値="+area1)
					,(hide ? null : shpPolyline)
					,(hide ? null : firstPoint)
					);
				continue;
			}
			// DataSet captures the area once here, and that value is the sort key.
			dataSetArray.add(new	DataSet(shpRecordArray[i]));
		}	//	for(int	i=0;i<shpRecordArray.length;i++)
		if(dataSetArray.size()	==	0)	{
			appMediator.showWarningDialog
				(
				MENU_NAME,data.getFileName()+"には対象となるレコードがありません"
				);
			return;
		}
		// With a single valid record there is no neighbour to subtract, so the file is skipped
		// with a warning.
		if(dataSetArray.size()	==	1)	{
			appMediator.showWarningDialog
				(
				MENU_NAME,data.getFileName()+"には対象となるレコードはひとつです"
				);
			return;
		}
		Object[]	dataSets	=	dataSetArray.toArray();
		// Descending area, so larger records are shaved first against neighbours that have not yet
		// been shaved.
		Arrays.sort(dataSets);

		RectChecker	rectChecker	= createRectChecker(dataSets,data);

		//プログレスバー処理
		consecutiveChecked	=	0;
		consecutiveConfirm	=	0;
		measureString0	= data.getFileName();
		// Counts all alive records, including skipped ones, while the loop runs only over the
		// valid ones.
		measureCountAll	= shpRecordArray.length;	//ダイアログ状態表記のため格納
		for(int	i=0;i<dataSets.length;i++)	{
			measureString1	=	(i+1)+" / "+dataSets.length+ " ";
			measureCountCurrent	=	i;
			processRecord
				(
				((DataSet)dataSets[i]).shpRecord
				,rectChecker
				,data
				,checkedInfo
				,confirmInfo
				,undoableEdit
				);
			// A cancel ends the file without writing its summary line.
			if(measureCanceled)	{
				return;
			}
		}
		LandReport	landReport	= appMediator.getLandReport();
		if(consecutiveConfirm	==	0)	{
			landReport.report(Reportable.REPORT
				,data.getFileName()+"で、変化したレコードはありません"
				);
		}
		else	{
			landReport.report(Reportable.REPORT
				,data.getFileName()+"で、変化したレコードは"+consecutiveConfirm+"個です"
				);
		}
	}	//	processData()

	private	void	processRecord(SHPRecord	shpRecord
		,RectChecker	rectChecker
		,SHPData	shpData	//重複部消失後にSHPScene操作、再表示要
		,CheckInfo	checkedInfo
		,CheckInfo	confirmInfo
		,GeoStateEdit	undoableEdit
		)	{
		//チェックデータが正しくない場合上位で行終了済み

		shpRecord.getRecordNumber();
		// Area and part count before shaving are the baseline for the classification at the end.
		double	area0	= shpRecord.getArea2D();
		int		partCount0	= shpRecord.getShpElemsSizeAlive();
		// The largest outer part before shaving is kept so a record that vanishes can still be
		// shown at its old place.
		SHPPolyline	shpPolylineOrg	= shpRecord.getOuterPolygonMax(true);
		if(shpPolylineOrg	==	null)	{
Chk.wrt("SHPPolygonShaveAction::process4 null shpPolylineOrg");
			return;
		}
		shpPolylineOrg.createPolyline3d();
		Rect2d	boundingBox0	= shpRecord.getBoundingBox();
		ArrayList	tree2sArrayResult = new ArrayList(10);
		// Candidates are records whose bounding box meets this record's box, which is taken once
		// before any shaving.
		int	size	=	rectChecker.getRectByRectangle
			(boundingBox0.minX,boundingBox0.minY,boundingBox0.maxX,boundingBox0.maxY,tree2sArrayResult);

		for(int i=0;i<size;i++)	{
			SHPRecord	shpRecord0	=	(SHPRecord)(((Rect2s)tree2sArrayResult.get(i)).getSource());
			// The record's own box is also in the index and must not be subtracted from itself.
			if(shpRecord0	==	shpRecord)	{//	自分自身は処理対象から外す
				continue;
			}
			SHPPolyline	shpPolylineRef	= shpRecord0.getOuterPolygonMax(true);
			if(shpPolylineRef	==	null)	{
				continue;
			}
			// Re-read on every pass because an earlier subtraction may have replaced the parts;
			// null means nothing is left to shave.
			SHPPolyline	shpPolylineTar	= shpRecord.getOuterPolygonMax(true);
			if(shpPolylineTar	==	null)	{
				break;	//処理面積変化無しなので現処理終了
			}
			//重複の可能性を判定（交差または頂点の内包）
			{
				// Quick test before the costly area operation: either the outlines cross or a
				// vertex of the reference lies inside the target.
				boolean	charenge	= false;
				if(Geom2d.isIntersect(
					 shpPolylineTar.getCount()
					,shpPolylineTar.getX()
					,shpPolylineTar.getY()
					,shpPolylineRef.getCount()
					,shpPolylineRef.getX()
					,shpPolylineRef.getY()
					))	{
					charenge	=	true;
				}
				if(charenge	==	false)	{
					int	count	=	shpPolylineRef.getCount();
					double[]	xArray	=	shpPolylineRef.getX();
					double[]	yArray	=	shpPolylineRef.getY();
					for(int	j=0;j<count;j++)	{
						if(Geom2d.isInsideAngle(
							 xArray[j]
							,yArray[j]
							,shpPolylineTar.getCount()
							,shpPolylineTar.getX()
							,shpPolylineTar.getY()
							,false
							,true
							))	{
							charenge	=	true;
							break;
						}
					}
				}
				if(charenge	==	false)	{//次の候補に
					continue;
				}
			}

			// Built from the current parts, so it reflects earlier subtractions in this loop.
			PolygonOutside[]	polygonOutsideTar0	=	shpRecord.createPolygonOutside();
			if(polygonOutsideTar0	==	null	||	polygonOutsideTar0.length	==	0)	{
Chk.wrt("SHPPolygonShaveAction::process4 null polygonOutsideTar0");
				continue;
			}
			PolygonOutside[]	polygonOutsideRef0
				= shpRecord0.createPolygonOutside();
			if(polygonOutsideRef0	==	null	||	polygonOutsideRef0.length	==	0)	{
Chk.wrt("SHPPolygonShaveAction::process4 null polygonOutsideRef0");
				continue;
			}

			//交差部を計算し、０のときは除外
			Polyline3d[] polyline3dsIntersection
				= Area2Util.getIntersection
				(polygonOutsideTar0,polygonOutsideRef0);

			if(polyline3dsIntersection	==	null	||	polyline3dsIntersection.length	==	0)	{
				continue;	//接する、表面積ゼロ面積などの場合除外
			}
			double	area00	= 0.0;
			for(int	j=0;j<polyline3dsIntersection.length;j++)	{
				area00	+=	polyline3dsIntersection[j].getArea2D();
			}
			// Overlaps under this area are treated as mere touching and leave the record
			// unchanged.
			if(area00	<	1.0000000000000002e-10)	{	//交差部が微小な場合除外
Chk.wrt("SHPPolygonShaveAction::process4 area0="+area00);
continue;
			}

			//差分に当たるpolylines
			Polyline3d[]	polyline3dsSubtract	=
				Area2Util.getSubtract
				(shpRecord.createPolygonOutside()
				,shpRecord0.createPolygonOutside()
				,null
				);
			shpRecord.getArea2D();
			//既存パートを削除
			SHPElem[]	shpElems	= shpRecord.getShpElemsAlive();
			if(shpElems	!=	null)	{
				for(int	j=0;j<shpElems.length;j++)	{
					SHPPolyline	shpPolyline0	= (SHPPolyline)(shpElems[j]);
					shpPolyline0.storeState(undoableEdit.getPreState());//undoableEditに前状態を保存
					shpPolyline0.setDeleted(true);//レコード削除
				}
			}
			if(polyline3dsSubtract	!=	null)	{
				for(int	j=0;j<polyline3dsSubtract.length;j++)	{
					// Each result outline is reversed before it becomes a new part of the record.
					polyline3dsSubtract[j].reverse();
					SHPPolyline	shpPolyline	= new SHPPolyline(polyline3dsSubtract[j],false,true,shpRecord);
					// The part is stored while marked deleted and then revived, so undo restores
					// it as deleted and removes it again.
					shpPolyline.setDeleted(true);//実際に追加するときはdeleteをfalseにするため
					shpPolyline.storeState(undoableEdit.getPreState());
					shpPolyline.setDeleted(false);
					//以下shpPolylineへの追加のため、shpPolyline生成後可能
					shpRecord.addElement(shpPolyline);
					// The scene may be null, in which case only the record data changes.
					SHPScene	shpScene	=	shpData.getShpScene();
					if(shpScene	!=	null)	{
						SHPLoader.addPolyline(shpPolyline,shpScene,appMediator.getOffsetVector());
					}
				}
				//処理後の面積確認
				shpRecord.getArea2D();
			}
			else	{//	if(polyline3dsSubtract	!=	null)	{
				// With no subtraction result the old parts stay deleted, so the record has no
				// alive part and the loop stops.
				break;
			}
		}	//	for(int i=0;i<size;i++)	{

//処理後の面積確認
		double	area	= shpRecord.getArea2D();
		if(area	==	0.0)	{
			Point3d	firstPoint	=  shpPolylineOrg.getFirstPoint();
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo
				(
				 "("+(consecutiveConfirm)+") "
				+shpData.getFileName()
				+" : 消滅したレコード"
				,(hide ? null : shpPolylineOrg)
				,(hide ? null : firstPoint)
				);
		}
		else if(Math.abs(area0 - area)	<	SAME_AREA)	{
			int partCount	= shpRecord.getShpElemsSizeAlive();
			if(partCount	>	partCount0)	{
				//処理後の面積確認
				SHPPolyline	shpPolylineOrg0	= shpRecord.getOuterPolygonMax(true);
//分離による増加の場合
				Point3d	firstPoint	=  shpPolylineOrg0.getFirstPoint();
				boolean hide = AppOpt.hide(consecutiveConfirm++);
				confirmInfo.addInfo
					(
					 "("+(consecutiveConfirm)+") "
					+shpData.getFileName()
					+" : 面積が同じでパートの数が"
					+partCount0+"から"+partCount
					+"へ増加したレコード"
					,(hide ? null : shpPolylineOrg0)
					,(hide ? null : firstPoint)
					);
			}
		}
		else if(area	<	area0)	{
			//処理後の面積確認
			SHPPolyline	shpPolylineOrg0	= shpRecord.getOuterPolygonMax(true);
			Point3d	firstPoint	=  shpPolylineOrg0.getFirstPoint();
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo
				(
				 "("+(consecutiveConfirm)+") "
				+shpData.getFileName()
				+" : 小さくなったレコード 面積差="+Fmt.fmt((area0 - area),3)
				,(hide ? null : shpPolylineOrg0)
				,(hide ? null : firstPoint)
				);
		}
		else if(area	>	area0)	{
Chk.wrt("SHPPolygonShaveAction::process4 bigger polygon diff="+(area	-	area0));
			//処理後の面積確認
			SHPPolyline	shpPolylineOrg0	= shpRecord.getOuterPolygonMax(true);
			Point3d	firstPoint	=  shpPolylineOrg0.getFirstPoint();
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo
				(
				 "("+(consecutiveConfirm)+") "
				+shpData.getFileName()
				+" : 大きくなったレコード 面積差="+Fmt.fmt((area	-	area0),3)
				,(hide ? null : shpPolylineOrg0)
				,(hide ? null : firstPoint)
				);
		}
	}

	/**
	 * The file rectangle is cloned so the checker cannot alter the file's own rectangle; each
	 * record is added with itself as source, which processRecord reads back through getSource.
	 */
	private	RectChecker	createRectChecker(Object[]	dataSets,SHPData	data)	{
		//ファイルの外形(=対象データのallRect）
		Rect2d	allRect	= (Rect2d)data.getFileRect().clone();
		RectChecker	rectChecker	=
			new	RectChecker(allRect,dataSets.length,RECTANGLE_PER_TILE);
		for(int	i=0;i<dataSets.length;i++)	{
			SHPRecord	shpRecord	=	((DataSet)dataSets[i]).shpRecord;
			Rect2d	rect2	= shpRecord.getBoundingBox();
			rectChecker.addRect
				(rect2.minX,rect2.minY,rect2.maxX,rect2.maxY,shpRecord);
		}
		return	rectChecker;
	}

	//Comparableインタフェース実装ソート用クラス
	private	static	class	DataSet	implements	Comparable	{
		SHPRecord	shpRecord;
		double	area;
		DataSet(SHPRecord	shpRecord)	{
			this.shpRecord	=	shpRecord;
			area	=	shpRecord.getArea2D();
		}
		//面積の降順
		@Override
		public	int	compareTo(Object	o)	{
			DataSet	dataSet	=	(DataSet)o;
			//降順の場合-1,1逆転
			if(area	<	dataSet.area)	{
				return	1;	//o>this
			}
			else	if(area	>	dataSet.area)	{
				return	-1;
			}
			else	{
				return	0;
			}
		}
	}
}
