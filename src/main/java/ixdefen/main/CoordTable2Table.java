/*
 * Displays CoordTable2Model in a JTable and links it to the views. Selecting a row highlights that
 * point through selectManager, redraws the 2D view, moves focus to the 3D canvas and refreshes the
 * optional edit and tablet toolbars. A right-click popup makes the selected row's point the
 * reference coordinate. setPolyline only clears the table, and setPolylineDike loads points only
 * when the polyline's file name contains 左岸 or 右岸. The toolbars are set later and checked for null
 * at each use.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
* dxf座標値を表示する、凡例コンポーネント内のJTableクラス
*/
public class CoordTable2Table extends JTable
{
	private static final long serialVersionUID = 1L;

	/** TableModel */
	private CoordTable2Model coordTable2Model;

	/** 各種マネージャへのアクセス用 */
	private SelectManager selectManager;
	private AppMediator appMediator;
	
	/** GeoToolBarEdit */
	private GeoToolBarEdit geoToolBarEdit;

	/** GeoToolBarTablet */
	private GeoToolBarTablet geoToolBarTablet;

	/** 作業用格納座標点 */
	private Point3d workPoint = new Point3d();

    /** 参照点に設定するMenu */
    private JPopupMenu jPopupMenu = new JPopupMenu();
    private JMenuItem jMenuItemMoveRefPoint = new JMenuItem();

	
	/* Constructor functions */
	
	/**
	 * コンストラクタ
	 */
	public CoordTable2Table(SelectManager selectManager, AppMediator appMediator)
	{
		// The model must be set before initialize, since initColumnWidth finds columns by the
		// names the model reports.
		this.coordTable2Model = new CoordTable2Model(appMediator, selectManager);
		this.setModel(coordTable2Model);
		this.appMediator = appMediator;
		this.selectManager = selectManager;
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		this.jMenuItemMoveRefPoint.setText(jMenuItemMoveRefPoint.getText());

		initialize();
	}
	
	private void jbInit() throws Exception
	{
		this.setDoubleBuffered(true);
      this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      this.setCellSelectionEnabled(true);
      this.setColumnSelectionAllowed(false);
  		this.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e){
				processMmouseReleased(e);
			}
  		});
  		
  		/** 参照点に設定するMenu */
		this.jMenuItemMoveRefPoint.setText("参照点にする");
		this.jMenuItemMoveRefPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				processChangeReferencePoint();
			}
		});
		this.jPopupMenu.add(jMenuItemMoveRefPoint);
	}

	/**
	 * コンストラクタから呼ばれる初期化関数
	 */
	private void initialize()
	{
		ListSelectionModel lsm = this.getSelectionModel();
      lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      lsm.addListSelectionListener(new TmpListSelectionListner());

		//各カラム(列)の幅の初期化
		initColumnWidth(0, 48);
		initColumnWidth(1, 56);
		initColumnWidth(2, 48);
	}

	private void processChangeReferencePoint()
	{
		// Acts on the current selection; with no row selected the menu item does nothing.
		int row = this.getSelectedRow();
		if (row < 0)
			return;
		// A fresh Point3d rather than workPoint, so the object handed to selectManager is not
		// overwritten by the next row selection.
		Point3d refPoint = new Point3d() ;
		coordTable2Model.getCoord(row, refPoint);
		selectManager.updateRefCoord(refPoint);
	}

	/*GeoToolBarEditによる機能追加設定処理 */
	void setGeoToolBarEdit(GeoToolBarEdit geoToolBarEdit)
	{
		// A null toolbar is logged but still stored; every use checks for null, so the table works
		// without it.
		if (geoToolBarEdit == null)
			ErrorLog.println("CoordTable2Table::setGeoToolBarEdit null geoToolBarEdit");
		this.geoToolBarEdit = geoToolBarEdit;
	}

	/*GeoToolBarTabletによる機能追加設定処理 */
	void setGeoToolBarTablet(GeoToolBarTablet geoToolBarTablet)
	{
		if (geoToolBarTablet == null)
			ErrorLog.println("CoordTable2Table::setGeoToolBarTablet null geoToolBarTablet");
		this.geoToolBarTablet = geoToolBarTablet;
	}
	
	
	/* Function */
	/**
	 * 点数0の場合のみ表をクリアする
	 */
	public void setPolyline(
		int npoint, double[] x, double[] y, double[] z,
		int row,
		boolean dispToLast,
		boolean force)
	{
		// Any nonzero count returns at once, so this method only empties the table: the model
		// drops its polyline and fires a delete for the old rows.
		if (npoint != 0)
			return;
		if (this.isEditing())
			this.getCellEditor().cancelCellEditing();
		// Selection is cleared before the model shrinks so no selected index lies past the new
		// end; the -1 event this fires returns early in processRowSelection.
		this.clearSelection();
		coordTable2Model.setPolyline(npoint, x, y, z, dispToLast, force);
		if (npoint > 0 && row >=0) {
			this.addRowSelectionInterval(row, row);
			this.addColumnSelectionInterval(0,0);
			this.scrollToCell(row, 2);
		}

		if (geoToolBarEdit != null) {
			geoToolBarEdit.updateEnabled();
		}
		if (geoToolBarTablet != null) {
			geoToolBarTablet.updateEnabled();
		}
	}
	
	/**
	 * 堤防の場合のみ、処理を行う
	 */
	public void setPolylineDike(
		int npoint, double[] x, double[] y, double[] z,
		int row,
		boolean dispToLast,
		boolean force,
		DXFPolyline polyline)
	{
		if (npoint == 0) {
			// An empty point set clears the table whatever the layer's file name.
			setPolyline(npoint, x, y, z, row, dispToLast, force);
			return;
		}
		if (polyline == null)
			return;
		// A polyline that fails the name check below leaves the table as it was.
		String fileName = polyline.getDxfLayer().getDxfData().getFileName();
		// Proceeds only if 左岸 or 右岸 occurs anywhere in the file name, including at its start.
		if (fileName.indexOf("左岸") < 0 && fileName.indexOf("右岸") < 0)
			return;
		if (this.isEditing())
			this.getCellEditor().cancelCellEditing();
		this.clearSelection();
		coordTable2Model.setPolyline(npoint, x, y, z, dispToLast, force);
		// Selecting the row fires the selection listener, which highlights that point and redraws
		// as a user click would; column 0 is selected and the view scrolled to column 2 of that
		// row.
		if (npoint > 0 && row >=0) {
			this.addRowSelectionInterval(row, row);
			this.addColumnSelectionInterval(0,0);
			this.scrollToCell(row, 2);
		}

		if (geoToolBarEdit != null) {
			geoToolBarEdit.updateEnabled();
		}
		if (geoToolBarTablet != null) {
			geoToolBarTablet.updateEnabled();
		}
	}

	Polyline3d getPolyline3d() {
		return this.coordTable2Model.getPolyline3d();
	}
	
	void getCoord(int index, Point3d coord)
	{
		coordTable2Model.getCoord(index, coord);
	}
	
	// rowは表示開始位置のみで必ずしも選択行にならない事に注意が必要
	private void scrollToCell(int row, int col) {
		try {
			// With includeSpacing true the rectangle covers the cell's margins; the two caught
			// exceptions are printed instead of reaching the caller.
			this.scrollRectToVisible(this.getCellRect(row, col, true));
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}

	/********************** private functions *******************/

	/**
	 * カラムの幅を設定する
	 */
	private void initColumnWidth(int modelIndex, int preferredWidth)
	{
		TableColumn col = this.getColumn(getColumnName(modelIndex));
		if (preferredWidth > 0)
			col.setPreferredWidth(preferredWidth);
	}

	 private void processRowSelection()
	 {
	 	int col = this.getSelectedColumn();
		int row = this.getSelectedRow();
		if (row < 0)
			return;

		// The row's x, y and z are copied into workPoint and handed to highlightPoint before the
		// redraw and the focus change.
		coordTable2Model.getCoord(row, workPoint);
		selectManager.highlightPoint(workPoint.x, workPoint.y, workPoint.z, false);
		appMediator.draw2D();
		appMediator.requestFocusToCanvas3D();
		if (geoToolBarEdit != null)
			geoToolBarEdit.updateEnabled();
		if (geoToolBarTablet != null)
			geoToolBarTablet.updateEnabled();
	 }

	/**
	 * クリックされたマウスボタン別にポップアップメニュー表示
	 */
	private void processMmouseReleased(MouseEvent e)
	{
		// The popup trigger is tested on release, and the menu appears at the click position
		// within the table.
		if (e.isPopupTrigger()) {			//Mac以外右クリック
			JTable table = (JTable)e.getComponent();
			this.jPopupMenu.show(table, e.getX(), e.getY());
		}
	}

	/*** Inner Class *********************/

	/*** ListSelectionListener **********************/

	class TmpListSelectionListner implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Only the final event of a change is handled, as in the snapshot table.
			if (!e.getValueIsAdjusting()) {
				CoordTable2Table.this.processRowSelection();
			}
		}
	}
}
