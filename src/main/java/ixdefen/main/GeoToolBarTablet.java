/*
 * Builds a vertical Swing toolbar for a tablet layout, with enlarged icons, that forwards zoom,
 * object and centring commands to an AppMediator together with the toolbar's panel index. The
 * constructor lays out the general buttons and drops those that the option key type or a missing
 * 2D or 3D panel rules out. addEditButtons() places the edit buttons, and initialize() then binds
 * actions to some of them or removes them by the same key type. setReferObject must supply the
 * coordinate table and selection manager before updateEnabled or any edit-button handler runs,
 * because both are dereferenced there without checks.
 */
package ixdefen.main;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JToolBar;

import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.shp.SHPChangeColorAction;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class GeoToolBarTablet extends JToolBar
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor and never replaced; every command handler and the zoom slider
	 * setup go through it.
	 */
	private AppMediator appMediator;
	/**
	 * Scale factor for both width and height in getMagnifiedImageIcon, so a 16-by-16 icon becomes
	 * 48-by-48.
	 */
	private final static int MAGNIFYING_POWER = 3;

	/**
	 * Never reassigned in this class, so every mediator call and the slider setup are made for
	 * panel 0.
	 */
	private int panelIndex = 0;

	/**
	 * Removing a child with Container.remove only has a lasting effect once the button has been
	 * added, so this must run after addEditButtons; otherwise a later addEditButtons call would
	 * put the removed buttons back.
	 */
	void initialize()
	{
		switch (AppOpt.getOptKeyType()) {
		// setAction copies the action's name and icon onto the button, so the icon is set again
		// and the text cleared afterwards to keep an icon-only button.
		case 13:
			jButtonContourTo3D.setAction(appMediator.getAction("DMContourTo3DAction"));
			jButtonContourTo3D.setIcon(new ImageIcon(GeoToolBarTablet.class.getResource("to3D.gif")));
			jButtonContourTo3D.setText(null);
			jButtonContourTo3D.setToolTipText("等高線３次元化");
			remove(jButtonConnectTerm);
			remove(jButtonDeletePoint);
			remove(jButtonDeleteElem);
			remove(jButtonChangeColorBlue);
			remove(jButtonChangeColorRed);
			remove(jButtonChangeColorGray);
			break;
		// These key types keep the connect and delete buttons but lose contour-to-3D and the three
		// colour buttons.
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 44:
		case 45:
		case 51:
		case 52:
			remove(jButtonContourTo3D);
			remove(jButtonChangeColorBlue);
			remove(jButtonChangeColorRed);
			remove(jButtonChangeColorGray);
			break;
		case 53:
		case 54:
			// The colour action is created only for key types 53 and 54; for any other key type it
			// stays null and the colour handlers do nothing.
			shpChangeColorAction = new SHPChangeColorAction(appMediator);

			// Text and tooltip are set after setAction so that they override what the action
			// supplies.
			jButtonDividePolygonEach.setAction(appMediator.getAction("SHPDividePolygonActionEach"));
			jButtonDividePolygonEach.setText("分割");
			jButtonDividePolygonEach.setToolTipText("ポリゴン分割(別レコード)");

			jButtonDividePolygonSame.setAction(appMediator.getAction("SHPDividePolygonActionSame"));
			jButtonDividePolygonSame.setText("分割2");
			jButtonDividePolygonSame.setToolTipText("ポリゴン分割(同レコード)");

			jButtonUnitePolygon.setAction(appMediator.getAction("SHPPolygonUnionAction"));
			jButtonUnitePolygon.setText("結合");
			jButtonUnitePolygon.setToolTipText("ポリゴン結合");

			jButtonUnitePolygon2.setAction(appMediator.getAction("SHPPolygonUnion2Action"));
			jButtonUnitePolygon2.setText("結合2");
			jButtonUnitePolygon2.setToolTipText("ポリゴン結合2");

			remove(jButtonContourTo3D);
			break;
		default:
			remove(jButtonContourTo3D);
			remove(jButtonChangeColorBlue);
			remove(jButtonChangeColorRed);
			remove(jButtonChangeColorGray);
			break;
		}
	}
	/**
	 * Exceptions from jbInit are only printed, so the constructor can return a partly built
	 * toolbar.
	 */
	public GeoToolBarTablet(AppMediator appMediator)
	{
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception
	{
		// Orientation 1 is JToolBar.VERTICAL, so buttons stack top to bottom.
		this.setOrientation(1);
		this.setBorder(null);
		this.setToolTipText("");

		// Starts disabled and is enabled only through setSingleClickedPointEnabled, never by
		// updateEnabled.
		jButtonSingleClickCickedPoint.setIcon(getMagnifiedImageIcon("refCenter.gif"));
		jButtonSingleClickCickedPoint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonSingleCickedPoint_actionPerformed(e);
			}
		});
		jButtonSingleClickCickedPoint.setToolTipText("タップ点を画面中心にする");
		jButtonSingleClickCickedPoint.setEnabled(false);



		jButtonReferPoint.setIcon(getMagnifiedImageIcon("refCenter.gif"));
		jButtonReferPoint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonReferPoint_actionPerformed(e);
			}
		});
		jButtonReferPoint.setToolTipText("座標値パネルの座標を画面中心にする");
		// Left disabled until updateEnabled finds a selected object and a selected table row.
		jButtonReferPoint.setEnabled(false);

		jButtonZoomPlus.setIcon(getMagnifiedImageIcon("zoomPlus.gif"));
		jButtonZoomPlus.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				appMediator.zoom2DPlus(panelIndex);
			}
		});
		jButtonZoomPlus.setToolTipText("2D:２倍拡大");

		jButtonZoomMinus.setIcon(getMagnifiedImageIcon("zoomMinus.gif"));
		jButtonZoomMinus.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				appMediator.zoom2DMinus(panelIndex);
			}
		});
		jButtonZoomMinus.setToolTipText("2D:２分の１縮小");

		jButtonZoomRect.setIcon(getMagnifiedImageIcon("zoomRect.gif"));
		jButtonZoomRect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				appMediator.zoom2DRect(panelIndex);
			}
		});
		jButtonZoomRect.setToolTipText("2D:矩形範囲拡大");

		jButtonObjectNew.setIcon(getMagnifiedImageIcon("objectNew.gif"));
		jButtonObjectNew.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				appMediator.processObjectNew0(panelIndex);
			}
		});
		jButtonObjectNew.setToolTipText("新規");

		jButtonObjectEdit.setIcon(getMagnifiedImageIcon("objectEdit.gif"));
		jButtonObjectEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				appMediator.processObjectEdit(panelIndex);
			}
		});
		jButtonObjectEdit.setToolTipText("編集");

		jButtonObjectSave.setIcon(getMagnifiedImageIcon("objectSave.gif"));
		jButtonObjectSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				appMediator.processObjectSave(panelIndex);
			}
		});
		jButtonObjectSave.setToolTipText("保存");

		// Reuses the save icon. Its handler delegates to Dlg2DMisc with the mediator, not with
		// panelIndex.
		jButtonSetBl.setIcon(getMagnifiedImageIcon("objectSave.gif"));
		jButtonSetBl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Dlg2DMisc.processSetBl(appMediator);
			}
		});
		jButtonSetBl.setToolTipText("緯度経度をセット");

		// The edit buttons use unscaled icons loaded directly, unlike the general buttons built
		// with getMagnifiedImageIcon.
		jButtonConnectTerm.setEnabled(false);
		jButtonConnectTerm.setToolTipText("接続");
		jButtonConnectTerm.setIcon(new ImageIcon(GeoToolBarTablet.class.getResource("z_connectTerm.gif")));
		jButtonConnectTerm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonConnectTerm_actionPerformed(e);
			}
		});

		jButtonDeleteElem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonDeleteElem_actionPerformed(e);
			}
		});
		jButtonDeleteElem.setIcon(new ImageIcon(GeoToolBarTablet.class.getResource("z_deleteElem.gif")));
		jButtonDeleteElem.setToolTipText("要素削除");
		jButtonDeleteElem.setEnabled(false);

		jButtonDeletePoint.setEnabled(false);
		jButtonDeletePoint.setToolTipText("点削除");
		jButtonDeletePoint.setIcon(new ImageIcon(GeoToolBarTablet.class.getResource("z_deletePoint.gif")));
		jButtonDeletePoint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonDeletePoint_actionPerformed(e);
			}
		});

		// Gets an icon only; it receives an action only in initialize for key type 13.
		jButtonContourTo3D.setIcon(new ImageIcon(GeoToolBarTablet.class.getResource("to3D.gif")));

		// Only tooltips are set here; the actions and texts for these four buttons come from
		// initialize for key types 53 and 54.
		jButtonUnitePolygon.setToolTipText("ポリゴン結合");
		jButtonUnitePolygon2.setToolTipText("ポリゴン結合2");
		jButtonDividePolygonEach.setToolTipText("ポリゴン分割(別レコード)");
		jButtonDividePolygonSame.setToolTipText("ポリゴン分割(同レコード)");

		jButtonChangeColorBlue.setEnabled(false);
		jButtonChangeColorBlue.setToolTipText("COLORをblueにする");
		jButtonChangeColorBlue.setText("blue");
		jButtonChangeColorBlue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonChangeColorBlue_actionPerformed(e);
			}
		});

		jButtonChangeColorRed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonChangeColorRed_actionPerformed(e);
			}
		});
		jButtonChangeColorRed.setText("red");
		jButtonChangeColorRed.setToolTipText("COLORをredにする");
		jButtonChangeColorRed.setEnabled(false);

		jButtonChangeColorGray.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonChangeColorGray_actionPerformed(e);
			}
		});
		jButtonChangeColorGray.setText("gray");
		jButtonChangeColorGray.setToolTipText("COLORをgrayにする");
		jButtonChangeColorGray.setEnabled(false);

		jLabel1.setText(" ");

		jLabel2.setText(" ");

		// With the default minimum of 0 and a maximum of 600, ticks every 100 give seven marks
		// from 0 to 600.
		jSliderZoom.setPaintTicks(true);
		jSliderZoom.setMajorTickSpacing(100);
		jSliderZoom.setMaximum(600);
		jSliderZoom.setToolTipText("3D：ズーム");
		jSliderZoom.setOrientation(1);
		GeoToolBarView.setupZoomSlider(3, jSliderZoom, panelIndex, appMediator);

		// The order of these add calls is the top-to-bottom order of the vertical toolbar.
		this.add(jButtonSingleClickCickedPoint, null);
		this.add(jButtonReferPoint, null);
		this.addSeparator();
		this.add(jSliderZoom);
		this.add(jButtonZoomPlus, null);
		this.add(jButtonZoomMinus, null);
		this.add(jButtonZoomRect, null);
		this.addSeparator();

		this.add(jButtonObjectNew, null);
		this.add(jButtonObjectEdit, null);
		this.addSeparator();
		this.add(jButtonObjectSave, null);
		this.addSeparator();
		this.add(jButtonSetBl, null);
		this.addSeparator();

		// The 3D zoom slider and the 2D zoom buttons appear only when the mediator reports the
		// matching map panel.
		if (!appMediator.hasMap3DPanel()) {
			remove(jSliderZoom);
		}
		if (!appMediator.hasMap2DPanel()) {
			remove(jButtonZoomPlus);
			remove(jButtonZoomMinus);
			remove(jButtonZoomRect);
		}

		// Key type 58 keeps only the latitude/longitude button, key type 57 keeps new, edit and
		// save, and every other key type removes all four.
		switch (AppOpt.getOptKeyType()) {
		case	58:
			remove(jButtonObjectNew);
			remove(jButtonObjectEdit);
			remove(jButtonObjectSave);
			break;
		case	57:
			remove(jButtonSetBl);
			break;
		default:
			remove(jButtonObjectNew);
			remove(jButtonObjectEdit);
			remove(jButtonObjectSave);
			remove(jButtonSetBl);
			break;
		}
	}

	/**
	 * 編集ボタンを並べる（タブレットでないときの編集ツールバー GeoToolBarEdit が呼ぶ）。
	 * キー種別に合わないボタンは initialize() で外す。ポリゴンの分割・結合は動作を割り当てる 53, 54 だけ。
	 */
	void addEditButtons()
	{
		this.add(jButtonConnectTerm, null);
		this.add(jButtonDeleteElem, null);
		this.add(jButtonDeletePoint, null);
		this.add(jButtonContourTo3D, null);
		this.addSeparator();
		switch (AppOpt.getOptKeyType()) {
		case 53:
		case 54:
			this.add(jButtonDividePolygonEach, null);
			this.add(jButtonDividePolygonSame, null);
			this.add(jButtonUnitePolygon, null);
			this.add(jButtonUnitePolygon2, null);
			this.addSeparator();
			break;
		}
		this.add(jButtonChangeColorBlue, null);
		this.add(jButtonChangeColorRed, null);
		this.add(jButtonChangeColorGray, null);
	}

	/**
	 * Delegates to GeoToolBarView so that this slider stays in step with the current 3D zoom
	 * value.
	 */
	void updateZoomSlider(double zoom)
	{
		GeoToolBarView.updateZoomSliderSub(zoom, jSliderZoom);
	}
	private JButton jButtonSingleClickCickedPoint = new JButton();
	void setSingleClickedPointEnabled(boolean b)
	{
		jButtonSingleClickCickedPoint.setEnabled(b);
	}

	private JButton jButtonReferPoint = new JButton();
	private JButton jButtonZoomPlus = new JButton();
	private JButton jButtonZoomMinus = new JButton();
	private JButton jButtonZoomRect = new JButton();
	private JButton jButtonObjectNew = new JButton();
	private JButton jButtonObjectEdit = new JButton();
	private JButton jButtonObjectSave = new JButton();
	private JButton jButtonSetBl = new JButton();

	private JButton jButtonConnectTerm = new JButton();
	private JButton jButtonDeleteElem = new JButton();
	private JButton jButtonDeletePoint = new JButton();
	private JButton jButtonContourTo3D = new JButton();
	private JButton jButtonUnitePolygon = new JButton();
	private JButton jButtonUnitePolygon2 = new JButton();
	private JButton jButtonDividePolygonEach = new JButton();
	private JButton jButtonDividePolygonSame = new JButton();
	private JButton jButtonChangeColorBlue = new JButton();
	private JButton jButtonChangeColorRed = new JButton();
	private JButton jButtonChangeColorGray = new JButton();
	private CoordTable coordTable;
	private SelectManager selectManager;
	private SHPChangeColorAction shpChangeColorAction;

	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JSlider jSliderZoom = new JSlider();

	/**
	 * Null arguments are logged but still stored, so callers must pass real objects before
	 * updateEnabled or a handler runs.
	 */
	void setReferObject(
		CoordTable coordTable,
		SelectManager selectManager)
	{
		if (coordTable == null) {
			ErrorLog.println("GeoToolBarTablet::setReferObject null coordTable");
		}
		if (selectManager == null) {
			ErrorLog.println("GeoToolBarTablet::setReferObject null selectManager");
		}
		this.coordTable = coordTable;
		this.selectManager = selectManager;
	}

	/**
	 * Clears every edit button first and then re-enables buttons step by step, so an early return
	 * leaves the rest disabled. Example: a selected SHPPolyline polygon of 3 points with a
	 * selected row enables refer, delete element, delete point, the three colour buttons and
	 * divide, divide 2 and unite.
	 */
	void updateEnabled()
	{
		jButtonReferPoint.setEnabled(false);
		jButtonConnectTerm.setEnabled(false);
		jButtonDeleteElem.setEnabled(false);
		jButtonDeletePoint.setEnabled(false);
		jButtonDividePolygonEach.setEnabled(false);
		jButtonDividePolygonSame.setEnabled(false);
		jButtonUnitePolygon.setEnabled(false);
		jButtonUnitePolygon2.setEnabled(false);
		jButtonChangeColorBlue.setEnabled(false);
		jButtonChangeColorRed.setEnabled(false);
		jButtonChangeColorGray.setEnabled(false);

		// No selection, or no selected row below, leaves all edit buttons off.
		Object object = selectManager.getSelectedObject();
		if (object == null) {
			return;
		}
		int pointIndex = coordTable.getSelectedRow();
		if (pointIndex < 0) {
			return;
		}
		// The colour buttons require an SHPElem, but any selected object type enables refer and
		// element delete.
		if (object instanceof SHPElem) {
			jButtonChangeColorBlue.setEnabled(true);
			jButtonChangeColorRed.setEnabled(true);
			jButtonChangeColorGray.setEnabled(true);
		}
		jButtonReferPoint.setEnabled(true);
		jButtonDeleteElem.setEnabled(true);

		Polyline3d pline = coordTable.getPolyline3d();
		if (pline == null) {
			return;
		}
		// More than two points are needed so that deleting one still leaves at least two, matching
		// the check in the delete-point handler.
		if (pline.size() > 2) {
			jButtonDeletePoint.setEnabled(true);
		}
		if (selectManager.canConnectTouchPolyline(pointIndex)) {
			jButtonConnectTerm.setEnabled(true);
		}
		// Divide and the first unite apply only to a single SHP polyline whose data is a polygon.
		if (object instanceof SHPPolyline) {
			SHPPolyline sp = (SHPPolyline)object;
			if (sp.getShpData().isPolygon()) {
				jButtonDividePolygonEach.setEnabled(true);
				jButtonDividePolygonSame.setEnabled(true);
				jButtonUnitePolygon.setEnabled(true);
			}
		}
		// The second unite needs at least two selected objects, and at least two of them must be
		// closed SHPPolylines. Non-SHPPolyline objects are skipped and not counted.
		Object[] objects = selectManager.getSelectedObjectAll();
		if (	objects == null
			|| objects.length < 2)
		{
			return;
		}
		int countClosed = 0;
		for (int i = 0; i < objects.length; i++) {
			if (!(objects[i] instanceof SHPPolyline)) {
				continue;
			}
			SHPPolyline sp = (SHPPolyline)objects[i];
			if (sp.isClosed()) {
				countClosed++;
			}
		}
		// Example: selecting three closed SHPPolylines and one open one gives countClosed 3 and
		// enables the button. Selecting one closed and two open ones gives 1 and leaves it
		// disabled.
		if (countClosed >= 2) {
			jButtonUnitePolygon2.setEnabled(true);
		}
	}

	/**
	 * The button's tooltip text is passed along with the row index, so changing that tooltip
	 * changes the string selectManager receives.
	 */
	private void jButtonConnectTerm_actionPerformed(ActionEvent e)
	{
		int pointIndex = coordTable.getSelectedRow();
		selectManager.connectTouchPolyline(pointIndex, jButtonConnectTerm.getToolTipText());
	}

	/**
	 * Does nothing when the pick process holds no single-clicked point.
	 */
	private void jButtonSingleCickedPoint_actionPerformed(ActionEvent e)
	{
		Point3d p3d = appMediator.getPickProcess().getPoint3dSingleClicked();
		if (p3d != null) {
			appMediator.updateRefCoord(p3d, 1, -1);
		}
	}
	/**
	 * Copies the coordinates of the selected table row into a fresh point and makes it the
	 * reference coordinate through selectManager.
	 */
	private void jButtonReferPoint_actionPerformed(ActionEvent e)
	{
		int selectedPointIndex = coordTable.getSelectedRow();
		if (selectedPointIndex < 0) {
			return;
		}
		Point3d p3d = new Point3d();
		coordTable.getCoord(selectedPointIndex, p3d);
		selectManager.updateRefCoord(p3d);
	}

	/**
	 * Passes the tooltip text as the operation's label, as the connect handler does.
	 */
	private void jButtonDeleteElem_actionPerformed(ActionEvent e)
	{
		selectManager.deleteElement(jButtonDeleteElem.getToolTipText());
	}
	/**
	 * Re-checks the row, the polyline and the point count instead of relying on the button's
	 * enabled state. Example: a 2-point line shows a warning dialog and nothing is removed.
	 */
	private void jButtonDeletePoint_actionPerformed(ActionEvent e)
	{
		int selectedPointIndex = coordTable.getSelectedRow();
		if (selectedPointIndex < 0) {
			return;
		}
		Polyline3d pline = coordTable.getPolyline3d();
		if (pline == null) {
			return;
		}
		if (pline.size() <= 2) {
			appMediator.showWarningDialog(jButtonDeletePoint.getToolTipText(),
				 "１点になってしまうので、削除できません");
			return;
		}
		selectManager.removePoint(selectedPointIndex, jButtonDeletePoint.getToolTipText());
	}

	/**
	 * shpChangeColorAction is null unless initialize ran for key type 53 or 54, so clicks then
	 * have no effect.
	 */
	private void jButtonChangeColorBlue_actionPerformed(ActionEvent e)
	{
		if (shpChangeColorAction != null) {
			shpChangeColorAction.changeColor("blue");
		}
	}

	private void jButtonChangeColorRed_actionPerformed(ActionEvent e)
	{
		if (shpChangeColorAction != null) {
			shpChangeColorAction.changeColor("red");
		}
	}

	private void jButtonChangeColorGray_actionPerformed(ActionEvent e)
	{
		if (shpChangeColorAction != null) {
			shpChangeColorAction.changeColor("gray");
		}
	}

	/**
	 * getResource returns null for a missing file, and constructing an ImageIcon from a null URL
	 * throws NullPointerException. That case is logged and null is returned, so the button gets no
	 * icon.
	 */
	private ImageIcon getMagnifiedImageIcon(String imgFileName)
	{
		ImageIcon imageIcon = null;

		try {
			imageIcon = new ImageIcon(GeoToolBarTablet.class.getResource(imgFileName));
		}
		catch(NullPointerException e) {
			Chk.wrt("GeoToolBarTablet::getMagnifiedImageIconNullPointerException for fileName=[" + imgFileName + "]");
			return null;
		}
		if (imageIcon == null) {
			ErrorLog.println(
				"GeoToolBarTablet::getMagnifiedImageIcon null imageIcon for fileName=[" + imgFileName + "]");
			return null;
		}
		// Multiplies both dimensions by MAGNIFYING_POWER and scales smoothly, for example a
		// 24-by-24 icon becomes 72-by-72.
		int w2 = imageIcon.getIconWidth() * MAGNIFYING_POWER;
		int h2 = imageIcon.getIconHeight() * MAGNIFYING_POWER;
		Image img2 = imageIcon.getImage().getScaledInstance(w2, h2, java.awt.Image.SCALE_SMOOTH);
		return new ImageIcon(img2);
	}
}
