/*
 * Regroups building elements in a DM file. In the class-code 3000 top-level group, each closed
 * building polyline is paired with the closed curves and the square or rectangle figures that lie
 * inside it. Copies of each matched set are put into a new level-2 subgroup of the original group,
 * and the originals are marked deleted. process00 walks the top-level groups, process01 dispatches
 * by class code, process3000a sorts and matches the figures, and process3000b builds each
 * subgroup. Two static counters shared by these methods tally the subgroups and the copied
 * elements for the final report.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * [DM要素のグループ化チェック]処理の時に利用する。
 *
 */
public class DMGrouping {
    /**
     * [DM要素のグループ化チェック]の最初の処理（実際のグループ化を実行する処理を
     * すべてのDMGroupに対して実行する）<br>
     * この処理中に、あるクラスコードのDM要素をグループ化（グループの中にさらにグループを入れる）する。<br>
     * @param dmData	DMData	DMファイルのデータ。
     * @param checkInfoCountElem	CheckInfo	下位の処理へ渡すCheckInfo。
     * @param checkInfoNestGroup	CheckInfo	作成したグループの要素情報を追加する。nullの時は追加しない。
     * @param reportable	Reportable	グループ化の結果を出力するために利用する。
     */
    static public void process00(DMData dmData, CheckInfo checkInfoCountElem
    		, CheckInfo checkInfoNestGroup, Reportable reportable) {

        Chk.wrt("DMGrouping::process00 called");

        // The top-level groups are read shallowly, so the subgroups and deletion marks added later
        // change the DMData's own groups.
        DMGroup[] dmGroup1Array = dmData.getDmGroupArrayShallow();

        // With no groups, the method logs an error and returns before any report is written.
        if (dmGroup1Array == null) {
        	ErrorLog.println("DMGrouping::process00 dmGroup1 is null");
        	return;
        }
        try {
    		// The counters are static, so they are zeroed here to make the reported totals count
    		// only this run.
    		counter_group = 0;
    		counter_element = 0;
			for (int i1 = 0; i1 < dmGroup1Array.length; i1++) {
				DMGroup dmGroup1 = dmGroup1Array[i1];
				// checkInfoCountElem arrives as checkInfoPlus, which process3000b does not use.
				process01(dmData, dmGroup1, checkInfoCountElem, checkInfoNestGroup);
			}
			// グループ化の件数報告
			reportable.report(Reportable.REPORT, dmData.getFileName() + "要素グループ化したグループ数 = "
					+ Fmt.insertComma(counter_group));
			reportable.report(Reportable.REPORT, dmData.getFileName() + "要素グループ化した要素数 = "
					+ Fmt.insertComma(counter_element));
        } finally {
    		// The finally block zeroes the counters again even if grouping throws, so they are
    		// never left holding a partial tally.
    		counter_group = 0;
    		counter_element = 0;
        }
    }
    /**
     * DM要素のグループに対して、種類により処理を分ける。
     * @param dmData	DMData	DMファイルのデータ。
     * @param dmGroup1	DMGroup	クラスコード単位のDMグループ。
     * @param checkInfoPlus	CheckInfo	下位の処理へ渡すCheckInfo。
     * @param checkInfoNestGroup	CheckInfo	作成したグループの要素情報を追加する。nullの時は追加しない。
     */
    static private void process01(DMData dmData, DMGroup dmGroup1, CheckInfo checkInfoPlus
    		, CheckInfo checkInfoNestGroup) {
        int classCode1 = dmGroup1.getClassCode();
    	// Only class code 3000 is regrouped. Groups with any other code are left unchanged.
    	switch (classCode1) {
		case 3000:
			process3000a(dmData, dmGroup1, checkInfoPlus, checkInfoNestGroup);
			break;
		default:
			break;
    	}
    }
    /**
     * 建物クラスに対して、閉合ポリゴンと、それに含まれる線形を探し出して、
     * クラスコード3000のグループの内容を再編成する。<br>
     * @param dmData	DMData	DMファイルのデータ。
     * @param dmGroup1	DMGroup	クラスコード単位のDMグループ。
     * @param checkInfoPlus	CheckInfo	下位の処理へ渡すCheckInfo。
     * @param checkInfoNestGroup	CheckInfo	作成したグループの要素情報を追加する。nullの時は追加しない。
     */
    static private void process3000a(DMData dmData, DMGroup dmGroup1
    		, CheckInfo checkInfoPlus, CheckInfo checkInfoNestGroup) {
    	
        int classCode1 = dmGroup1.getClassCode();
    	Chk.wrt("DMGrouping::process3000a classCode1 = " + classCode1);

        DMElem[] dmElemArray = dmGroup1.getDmElemArrayShallow();
        
    	// 以下のリストは線分グループ処理専用で利用する。
        ArrayList dmPolyline00List = null;	// 閉合ポリラインリスト
        ArrayList dmPolyline31List = null;	// 曲線リスト
        ArrayList dmPolyline3nList = null;	// 正方形・長方形リスト
        
        // An empty group returns before the three lists are allocated.
        if (dmElemArray == null || dmElemArray.length == 0) {
        	return;
        }
        Chk.wrt("DMGrouping::process3000a dmElem = " + dmElemArray.length);

        dmPolyline00List = new ArrayList();
        dmPolyline31List = new ArrayList();
        dmPolyline3nList = new ArrayList();
        for (int i = 0; i < dmElemArray.length; i++) {
        	// Elements are filtered by their own class code through DMInfo.isBuilding, not by the
        	// group's code 3000.
        	if (DMInfo.isBuilding(dmElemArray[i].getClassCode()) == false ) {
        		continue;
        	}
        	// Elements that are not polylines, such as point tuples, never take part in grouping.
        	if (dmElemArray[i] instanceof DMPolyline == false) {
        		continue;
        	}
        	DMPolyline dmPolyline = (DMPolyline)dmElemArray[i];
        	// The figure kind picks the bucket: kind 0 closed polylines become host polygons, and
        	// kind 31 curves and kinds 32 and 33 become candidates for lying inside a host.
        	switch (dmPolyline.getFigureKind()) {
        	case 0://00:ポリライン
        		// 閉合線分以外を除外
        		if (dmPolyline.isClosed() == false) {
        			break;
        		}
        		// レコードタイプが2の場合は1に変更
        		if (dmPolyline.getRecordType() == DMElem.RECORD_TYPE_POLYLINE) {
        			dmPolyline.setRecordType(DMElem.RECORD_TYPE_POLYGON);
        		}
        		dmPolyline00List.add(dmPolyline);
        		break;
        	case 31://31:曲線
        		// 閉合線分以外を除外
        		if (dmPolyline.isClosed() == false) {
        			break;
        		}
        		// レコードタイプが2の場合は1に変更
        		if (dmPolyline.getRecordType() == DMElem.RECORD_TYPE_POLYLINE) {
        			dmPolyline.setRecordType(DMElem.RECORD_TYPE_POLYGON);
        		}
        		dmPolyline31List.add(dmPolyline);
        		break;
        	// Squares and rectangles skip both the closure check and the record-type change.
        	case 32://32:正方形
        	case 33://33:長方形
        		// レコードタイプは変更しない。
        		dmPolyline3nList.add(dmPolyline);
        		break;
        	default:
        		break;
        	}
        }
        int size00 = dmPolyline00List.size();
        int size31 = dmPolyline31List.size();
        int size3n = dmPolyline3nList.size();
    	Chk.wrt("DMGrouping::process3000a size00 = " + size00);
    	Chk.wrt("DMGrouping::process3000a size31 = " + size31);
    	Chk.wrt("DMGrouping::process3000a size3n = " + size3n);
        // Without a closed kind-0 polygon there is no host, so nothing is grouped.
        if (size00 == 0) {
        	return;
        }
        DMPolyline[] dmPolyline00Array = DMPolylineUtil.systemArraycopy(dmPolyline00List);
        DMPolyline[] dmPolyline31Array = DMPolylineUtil.systemArraycopy(dmPolyline31List);
        DMPolyline[] dmPolyline3nArray = DMPolylineUtil.systemArraycopy(dmPolyline3nList);
        // Each host is tested against every candidate, so the work is size00 × (size31 + size3n)
        // isInsideAngle calls; for example, 10 hosts, 5 curves and 20 rectangles make 250 tests.
        for (int ii = 0; ii < dmPolyline00Array.length; ii++) {
        	ArrayList dmPolylineInsideList = new ArrayList();
        	// The size guards mean the candidate arrays are only read when their lists actually
        	// had entries.
        	if (size31 > 0) {
    		    for (int i31 = 0; i31 < dmPolyline31Array.length; i31++) {
    		    	// The candidate figure is passed first and the host polygon second.
    		    	if (DMPolylineUtil.isInsideAngle
    		    			(dmPolyline31Array[i31]
    		    	         , dmPolyline00Array[ii]) == true) {
    		    		// A candidate inside several hosts is added to each host's list, so it is
    		    		// copied into more than one subgroup.
    		    		dmPolylineInsideList.add(dmPolyline31Array[i31]);
    		    	}
    		    }
        	}
        	if (size3n > 0) {
    		    for (int i3n = 0; i3n < dmPolyline3nArray.length; i3n++) {
    		    	if (DMPolylineUtil.isInsideAngle
    		    			(dmPolyline3nArray[i3n]
    		    	         , dmPolyline00Array[ii]) == true) {
    		    		dmPolylineInsideList.add(dmPolyline3nArray[i3n]);
    		    	}
    		    }
        	}
    	    // Hosts with nothing inside get no subgroup and keep their deletion flag unset.
    	    if (dmPolylineInsideList.isEmpty() == false) {
    	    	Chk.wrt("DMGrouping::process3000a find ii = " + ii);
    	        DMPolyline[] dmPolylineInsideArray = DMPolylineUtil.systemArraycopy(dmPolylineInsideList);
    	    	process3000b(dmData, dmGroup1, dmPolyline00Array[ii], dmPolylineInsideArray
    	    			, checkInfoPlus, checkInfoNestGroup);
    	    }
        }
    }
    /**
     * 建物クラスに対して、閉合ポリゴンと、それに含まれる線形でさらにグループを作成する。<br>
     * 作成したグループは元のグループの中にサブグループとして記録され、元の要素には削除マークを付ける。<br>
     * 
     * @param dmData	DMData	DMファイルのデータ。
     * @param dmGroup1	DMGroup	クラスコード単位のDMグループ。
     * @param dmPolyline00	DMPolyline	ポリゴン本体
     * @param dmPolyline00Inside	DMPolyline[]	ポリゴンに含まれる線形
     * @param checkInfoPlus	CheckInfo	この処理では利用しない。
     * @param checkInfoNestGroup	CheckInfo	作成したグループの要素情報を追加する。nullの時は追加しない。
     */
    static private void process3000b(DMData dmData, DMGroup dmGroup1
    		, DMPolyline dmPolyline00, DMPolyline[] dmPolyline00Inside
    		, CheckInfo checkInfoPlus, CheckInfo checkInfoNestGroup) {

    	Chk.wrt("DMGrouping::process3000b dmPolylineInside.length = "
    			+ dmPolyline00Inside.length);
    	
    	
    	// The subgroup takes its class code and date from the host polygon, and its digital kind
    	// from the parent group.
    	int classCodeSub = dmPolyline00.getClassCode();
    	String date = dmPolyline00.getDateGet();
    	int digitalKind = dmGroup1.getDigitalKindInt();

    	// The level argument 2 matches the 階層レベル=2 written into each info label below.
    	DMGroup dmGroupSub = new DMGroup(classCodeSub
    			, 2, date, digitalKind, dmData);
    	// The group counter is increased before any addInfo call, so the host and all its inside
    	// figures are recorded under the same new group number, starting from 1.
    	counter_group++;
    	// ポリゴン本体の複製
    	DMPolyline dmPolyline00Copy = (DMPolyline)dmPolyline00.clone();
    	dmPolyline00Copy.setLayerLevelInt(3);
    	dmGroupSub.addElement(dmPolyline00Copy);
    	counter_element++;
    	// When checkInfoNestGroup is null, the elements are still copied and counted, but no info
    	// is recorded.
    	if (checkInfoNestGroup != null) {
    		String la = dmData.getFileName();
    		la += " 要素グループ";
    		la += " 階層レベル=2";
    		la += " 分類コード=" + dmPolyline00Copy.getClassCode();
    		la += " 図形区分=" + dmPolyline00Copy.getFigureKind();
    		checkInfoNestGroup.addInfo(counter_group, la, dmPolyline00Copy
    				, dmPolyline00Copy.createPoint3dFirst()
    				, dmPolyline00Copy.createPolyline3d());
    	}
    	// ポリゴンに含まれる線形の複製
    	for (int i = 0; i < dmPolyline00Inside.length; i++) {
        	DMPolyline dmPolylineTemp = dmPolyline00Inside[i];

        	// Each inside figure is cloned, set to layer level 3 like the host copy, and counted
        	// as one more element.
        	DMPolyline dmPolylineCopy = (DMPolyline)dmPolylineTemp.clone();
        	dmPolylineCopy.setLayerLevelInt(3);
        	dmGroupSub.addElement(dmPolylineCopy);
    		counter_element++;
        	if (checkInfoNestGroup != null) {
        		String la = dmData.getFileName();
        		la += " 要素グループ";
        		la += " 階層レベル=2";
        		la += " 分類コード=" + dmPolylineCopy.getClassCode();
        		la += " 図形区分=" + dmPolylineCopy.getFigureKind();
        		checkInfoNestGroup.addInfo(counter_group, la, dmPolylineCopy
        				, dmPolylineCopy.createPoint3dFirst()
        				, dmPolylineCopy.createPolyline3d());
        	}
    	}
    	// The subgroup is attached before the originals are marked deleted. The host and every
    	// inside original then get the mark, so each figure appears only once as live data, inside
    	// the subgroup.
    	dmGroup1.addGroup2(dmGroupSub);
    	
		// グループに複製したポリゴン本体に削除マークを付ける
		dmPolyline00.setDeleted(true);
		// グループに複製した内側の線形にも削除マークを付ける
		for (int i = 0; i < dmPolyline00Inside.length; i++) {
			// A candidate shared by two hosts is simply marked again by the second host.
			dmPolyline00Inside[i].setDeleted(true);
		}
    }
    
    /**
     * Running totals shared by process00 and process3000b. They are only meaningful between the
     * resets in process00.
     */
    static private int counter_group = 0;
    static private int counter_element = 0;
}
