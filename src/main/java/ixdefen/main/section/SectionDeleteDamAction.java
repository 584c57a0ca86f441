/*
 * Marks for deletion every dam shape that shares the selected shape's NO and NAME attributes,
 * across all loaded dam shapefiles. actionPerformed first checks that the selection is a shape
 * element from one of the three dam files and has non-blank NO and NAME. Any failed check shows a
 * warning and changes nothing. deleteSection then builds one CheckInfo and one GeoStateEdit and
 * passes them through deleteFromAll and deleteFromData, which record each element and its prior
 * state. Afterwards it ends the edit, registers it for undo, redraws, and reports the total count.
 */
package ixdefen.main.section;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 堰堤シェープ削除アクションをなすクラス
 * 
 *
 */
public class SectionDeleteDamAction extends AbstractAction
{
	
	public static final String MENU_NAME = "堰堤シェープ削除";
	
	private AppMediator appMediator;
	
	public SectionDeleteDamAction(AppMediator appMediator)
	{
		super(SectionDeleteDamAction.MENU_NAME+"...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e)
	{
		//選択状態のObjectを確認
		Object target = appMediator.getSelectManager().getSelectedObject();
		
		if(target == null)
		{
			appMediator.showWarningDialog(
				MENU_NAME,
				"削除する堰堤のシェープを選択してから、このメニューを起動してください"
			);
			return;
		}
		
		// A null selection and a non-shape selection get the same warning.
		if (!(target instanceof SHPElem) )
		{
			appMediator.showWarningDialog(
				MENU_NAME,
				"削除する堰堤のシェープを選択してから、このメニューを起動してください"
			);
			return;
		}
		
		SHPElem shpElem = (SHPElem)target;
		String  fileName = shpElem.getFileName();
		
		// The file name must match one of the three dam files exactly.
		if(fileName.compareTo("entei_pnt.shp") != 0
		&& fileName.compareTo("entei_pll.shp") != 0
		&& fileName.compareTo("entei_plg.shp") != 0)
		{
			appMediator.showWarningDialog(
				MENU_NAME,
				"entei_plg.shpあるいはentei_pll.shp,entei_pnt.shpのシェープを選択してください"
			);
			return;
		}
		
		//選択されたシェープから、[NO]と[NAME]の属性を取り出す
		String no   = shpElem.getAttributeString("NO");
		String name = shpElem.getAttributeString("NAME");
		
		// A blank value could never match anyway, because deleteFromData skips records whose
		// attributes are blank.
		if(no == null || no.length() == 0)
		{
			appMediator.showWarningDialog(
				MENU_NAME,
				"選択されたシェープの属性[NO]が空白です"
			);
			return;
		}
		
		if(name == null || name.length() == 0)
		{
			appMediator.showWarningDialog(
				MENU_NAME,
				"選択されたシェープの属性[NAME]が空白です"
			);
			return;
		}
		
		deleteSection(no, name);
		
	}
	
	private void deleteSection(String no, String name)
	{
		
		CheckInfo     checkInfo    = new CheckInfo(10);
		//GeoStateをコンストラクト
		Vector3d      offset   = appMediator.getOffsetVector();
		GeoStateInfo  geoStateInfo = new GeoStateInfo(offset);
		GeoStateEdit stateEdit   = new GeoStateEdit(geoStateInfo, MENU_NAME);
		// Every element marked here adds an entry to checkInfo and its pre-state to stateEdit,
		// before the edit is closed below.
		int totalDeleteElem = deleteFromAll(no, name, checkInfo, stateEdit);
		
		
		appMediator.setCheckInfoConfirm(checkInfo);
		
		//変更データリストに追加
		appMediator.popCoordListPanelConfirm();
		
		//UndoManagerへ追加
		stateEdit.end();
		// The edit is ended first, so the undo manager receives it with all stored pre-states
		// complete.
		appMediator.addUndoableEdit(stateEdit, false);
		
		appMediator.updateDraw();
		appMediator.draw2D();
		
		appMediator.reportReport(MENU_NAME + " "
				+ totalDeleteElem + "個のシェープを削除しました");

	}
	
	/**
	 * 同一NOとName属性に合致するSHPElemを全てのSHPDataから探し
	 * それらの要素を削除指定とする
	 * @param no
	 * @param name
	 * @return 全削除したシェープ数
	 */
	private int deleteFromAll(String no, String name,
			CheckInfo checkInfo, GeoStateEdit stateEdit)
	{
		int totalDelete = 0;
		
		SHPData[] dataAry = appMediator.getShpDataArray();
		
		for(int i = 0; i<dataAry.length ; i++)
		{
			String fileName = dataAry[i].getFileName();
			
			// Only these three files are searched, so matching attributes in any other loaded
			// shapefile are left alone.
			if(fileName.compareTo("entei_pnt.shp") == 0
			|| fileName.compareTo("entei_pll.shp") == 0
			|| fileName.compareTo("entei_plg.shp") == 0)
			{
				// Per-file counts are summed, e.g. 1 point plus 2 polylines gives 3 in the final
				// report.
				totalDelete += deleteFromData(no, name, dataAry[i], 
						checkInfo, stateEdit);
			}	
		}
		return totalDelete;		
	}
	
	/**
	 * 同一NOとName属性を持つSHPElem複数を
	 * SHPDataから検索し、ある場合は削除指定
	 * @param no
	 * @param name
	 * @param shpData
	 * @return 削除した要素数
	 */
	private int deleteFromData(String no, String name, SHPData shpData,
			CheckInfo checkInfo, GeoStateEdit stateEdit)
	{
		SHPRecord[] records = shpData.getRecordArrayAlive();
		// A file with no live records contributes nothing.
		if(records == null) return 0;
		
		int deleteElems = 0;
		
		SHPRecord sr = null;
		SHPElem[] elems = null;
		String noTmp = null;
		String nameTmp = null;
		
		for(int i = 0; i<records.length ; i++)
		{
			sr = records[i];
			
			noTmp = sr.getAttributeString("NO");
			if(noTmp == null || noTmp.length() == 0) continue; //属性なし
			// Both attributes must be equal exactly, case included, before the record's elements
			// are touched.
			if(no.compareTo(noTmp) != 0) continue; //No.が合わない
			
			nameTmp = sr.getAttributeString("NAME");
			if(nameTmp == null || nameTmp.length() == 0) continue; //属性なし
			if(name.compareTo(nameTmp) != 0) continue; //名前が合わない
			
			//属性あり かつ no,name 同じだから削除指定をかける
			elems = sr.getShpElemsAlive();
			
			// Every live element of a matching record is marked, so the count is of elements, not
			// records; a record with two parts adds 2.
			for(int j = 0; j< elems.length; j++)
			{
				//CheckInfo
				checkInfo.addInfo("削除 " + shpData.getFileName() + " "
						+ elems[j].getAttributeMessage(),
						elems[j], elems[j].getReferPoint());
				//State
				elems[j].storeState(stateEdit.getPreState());
				//削除指定
				elems[j].setDeleted(true);
				
				deleteElems++;
			}
		}
		return deleteElems;
	}
}
