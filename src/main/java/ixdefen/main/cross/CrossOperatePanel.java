/*
 * Builds a Swing panel with a toolbar above a scrollable cross-section view, and routes each
 * toolbar action to that view or to static CrossMediator save calls. Rectangle zoom and two-point
 * distance work as rubberband operations: an inner class installs a rubberband on the section
 * panel with a crosshair cursor, and when the drag ends it restores the cursor, clears the
 * rubberband and acts on the result. Other code reads the getters for the near-point and
 * approximation distances, which return 0.0 whenever their option is off or unreadable. initialize
 * must run after construction so that the section panel gets the scroll pane and the text fields
 * match their checkboxes.
 */
package ixdefen.main.cross;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandAspectRectangle;
import ixdefen.swing.RubberbandLine;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 断面図操作パネル
 */
public class CrossOperatePanel extends JPanel {
	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;
	/** 上部パネル */
	private JPanel jPanelNorth = new JPanel();
	/** 矩形範囲拡大ボタン */
	private JButton jButtonZoomRect = new JButton();
	/** 拡大ボタン */
	private JButton jButtonZoomPlus = new JButton();
	/** スクロールパネル */
	private JScrollPane jScrollPane = new JScrollPane();
	/** 断面図パネル */
	private CrossSectionPanel crossSectionPanel;
	/** 親ホルダ */
	private AppMediator appMediator;
	/** レイアウトマネージャー1 */
	private BorderLayout borderLayout1 = new BorderLayout();
	/** センター領域 */
	private JPanel jPanelCenter = new JPanel();
	/** レイアウトマネージャー2 */
	private BorderLayout borderLayout2 = new BorderLayout();
	/** 縮小ボタン */
	private JButton jButtonZoomMinus = new JButton();
	/** DXF保存 */
	private JButton jButtonSaveDxf = new JButton();
	/** 近似距離 */
	private JTextField jTextFieldApprox = new JTextField();
	/** SIM保存 */
	private JButton jButtonSaveSim = new JButton();
	/** 2点間距離 */
	private JButton jButtonMeasureDistance = new JButton();
	/** 再描画 */
	private JButton jButtonRepaint = new JButton();
	/** 取得線保存 */
	private JButton jButtonSavePosition = new JButton();
	/** 近くの点の距離 */
	private JTextField jTextFieldSurroundPoint;
	/** 近くの点チェックボックス */
	private JCheckBox jCheckBoxSurroundPoint;
	/**
	 * Created when the field is declared, unlike the near-point checkbox built in jbInit; its
	 * selection gates jTextFieldApprox through updateEnabled and getApproxDistance.
	 */
	private final JCheckBox jCheckBoxApprox = new JCheckBox("近似");

	/**
	 * CTOR
	 */
	public CrossOperatePanel(boolean isAll, AppMediator appMediator) {
		this.appMediator = appMediator;
		// Must exist before jbInit runs, because jbInit places it in the scroll pane's viewport.
		crossSectionPanel = new CrossSectionPanel(isAll);
		try {
			jbInit();
		} catch (Exception exception) {
			// A failure here is only printed, and construction continues with whatever components
			// were already set up.
			exception.printStackTrace();
		}
		// オプションの種類によって保存関係の部品を残すか決める
		boolean removeButtons = true;
		// Type 7 keeps the controls only when optionSaveSection is true; types 9 and 11 keep them
		// when either option flag 128 or 2048 is present; types 19, 20, 38 and 44 always keep
		// them.
		switch (AppOpt.getOptKeyType()) {
		case 7:
			if (OptOpt.optionSaveSection()) {
				removeButtons = false;
			}
			break;
		case 9:
			if (OptOpt.hasOption(9, 128)
					|| OptOpt.hasOption(9, 2048)) {
				removeButtons = false;
			}
			break;
		case 11:
			if (OptOpt.hasOption(11, 128)
					|| OptOpt.hasOption(11, 2048)) {
				removeButtons = false;
			}
			break;
		case 19:
		case 20:
			removeButtons = false;
			break;
		case 38:
			removeButtons = false;
			break;
		case 44:
			removeButtons = false;
			break;
		default:
			break;
		}
		// Removes the approximation checkbox and field and the three save buttons from the
		// toolbar; the objects stay as fields, and the checkbox keeps its default unselected
		// state, so getApproxDistance then returns 0.0.
		if (removeButtons) {
			jPanelNorth.remove(jCheckBoxApprox);
			jPanelNorth.remove(jTextFieldApprox);
			jPanelNorth.remove(jButtonSaveDxf);
			jPanelNorth.remove(jButtonSaveSim);
			jPanelNorth.remove(jButtonSavePosition);
		}
	}

	/**
	 * 部品の初期化
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		// センター領域
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		jPanelCenter.setLayout(borderLayout2);
		// 矩形範囲拡大
		jButtonZoomRect.setMaximumSize(new Dimension(35, 25));
		jButtonZoomRect.setMinimumSize(new Dimension(35, 25));
		jButtonZoomRect.setPreferredSize(new Dimension(35, 25));
		jButtonZoomRect.setToolTipText("矩形範囲拡大");
		jButtonZoomRect.setIcon(new ImageIcon(CrossOperatePanel.class.getResource("zoomRect.gif")));
		jButtonZoomRect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonZoomRect_actionPerformed(e);
			}
		});
		// 拡大ボタン
		jButtonZoomPlus.setMaximumSize(new Dimension(35, 25));
		jButtonZoomPlus.setMinimumSize(new Dimension(35, 25));
		jButtonZoomPlus.setPreferredSize(new Dimension(35, 25));
		jButtonZoomPlus.setToolTipText("２倍拡大");
		jButtonZoomPlus.setIcon(new ImageIcon(CrossOperatePanel.class.getResource("zoomPlus.gif")));
		jButtonZoomPlus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonZoomPlus_actionPerformed(e);
			}
		});
		// 縮小ボタン
		jButtonZoomMinus.setMaximumSize(new Dimension(35, 25));
		jButtonZoomMinus.setMinimumSize(new Dimension(35, 25));
		jButtonZoomMinus.setPreferredSize(new Dimension(35, 25));
		jButtonZoomMinus.setToolTipText("２分の１縮小");
		jButtonZoomMinus.setIcon(new ImageIcon(CrossOperatePanel.class.getResource("zoomMinus.gif")));
		jButtonZoomMinus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonZoomMinus_actionPerformed(e);
			}
		});
		// DXF保存
		jButtonSaveDxf.setText("DXF保存");
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSaveDxf_actionPerformed(e);
			}
		});
		jTextFieldApprox.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldApprox.setMinimumSize(new Dimension(50, 21));
		jTextFieldApprox.setPreferredSize(new Dimension(50, 21));
		jTextFieldApprox.setToolTipText("右側の幅");
		// The default approximation width is 0.3, but it is only used once the approximation
		// checkbox is selected.
		jTextFieldApprox.setText("0.3");
		// SIM保存
		jButtonSaveSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSaveSim_actionPerformed(e);
			}
		});
		jButtonSaveSim.setText("SIM保存");
		// 2点間距離
		jButtonMeasureDistance.setText("２点間距離");
		jButtonMeasureDistance.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButtonMeasureDistance_actionPerformed(e);
			}
		});
		// 再描画
		jButtonRepaint.setText("再描画");
		jButtonRepaint.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButtonRepaint_actionPerformed(e);
			}
		});
		// 取得線保存
		jButtonSavePosition.setToolTipText("");
		jButtonSavePosition.setText("取得線保存");
		jButtonSavePosition.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSavePosition_actionPerformed(e);
			}
		});
		// 近くの点
		jCheckBoxSurroundPoint = new JCheckBox("近くの点");
		jCheckBoxSurroundPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSurroundPoint.setToolTipText("LASなど近くのポイントを参照");
		// Components join the toolbar in add order: near-point controls, approximation controls,
		// separator, zoom, measure and repaint buttons, separator, save buttons, and finally help.
		jPanelNorth.add(jCheckBoxSurroundPoint);
		// 近くの点の距離
		jTextFieldSurroundPoint = new JTextField();
		jTextFieldSurroundPoint.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSurroundPoint.setToolTipText("取得線から近くのポイントまでの最大距離（メートル）");
		jTextFieldSurroundPoint.setText("0.1");
		jTextFieldSurroundPoint.setPreferredSize(new Dimension(50, 21));
		jTextFieldSurroundPoint.setMinimumSize(new Dimension(50, 21));
		jPanelNorth.add(jTextFieldSurroundPoint);
		// 近似
		jCheckBoxApprox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxApprox.setToolTipText("断面のポリラインを近似し点数を減らす");
		jPanelNorth.add(jCheckBoxApprox);
		// 近似距離
		jPanelNorth.add(jTextFieldApprox, null);
		// セパレータ
		JSeparator js = new JSeparator();
		jPanelNorth.add(js);
		jPanelNorth.add(jButtonZoomRect, null);
		jPanelNorth.add(jButtonZoomPlus, null);
		jPanelNorth.add(jButtonZoomMinus, null);
		jPanelNorth.add(jButtonMeasureDistance, null);
		jPanelNorth.add(jButtonRepaint, null);
		// セパレータ
		js = new JSeparator();
		jPanelNorth.add(js);
		jPanelNorth.add(jButtonSaveDxf, null);
		jPanelNorth.add(jButtonSaveSim, null);
		jPanelNorth.add(jButtonSavePosition, null);
		// Placing the section panel in the viewport lets the scroll pane handle scrolling; the
		// same pane is handed over in initialize.
		jScrollPane.setViewportView(crossSectionPanel);
		jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
		// ヘルプ
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CrossOperatePanel");
			}
		});
		jPanelNorth.add(jButtonHelp);
		this.add(jPanelNorth, BorderLayout.NORTH);
		this.add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Both checkboxes start unselected, so after this call both text fields are disabled;
		// before it, the fields are still enabled.
		this.crossSectionPanel.initialize(jScrollPane);
		updateEnabled();
	}

	/**
	 * 状態更新
	 */
	private void updateEnabled() {
		jTextFieldSurroundPoint.setEnabled(jCheckBoxSurroundPoint.isSelected());
		jTextFieldApprox.setEnabled(jCheckBoxApprox.isSelected());
	}
	
	/**
	 * 断面図パネル取得
	 *
	 * @return 断面図パネル
	 */
	CrossSectionPanel getCrossSectionPanel() {
		return this.crossSectionPanel;
	}

	/**
	 * 近くのポイントの距離取得
	 *
	 * @return 近くのポイントの距離
	 */
	double getSurroundPoint() {
		// Returns 0.0 as the off value when the checkbox is disabled, unselected, the text is
		// empty, or the text is not numeric; for example, a selected box with "0.1" gives 0.1,
		// while "abc" is logged and gives 0.0.
		if (!jCheckBoxSurroundPoint.isEnabled()) {
			return 0.0;
		}
		if (!jCheckBoxSurroundPoint.isSelected()) {
			return 0.0;
		}
		String string = jTextFieldSurroundPoint.getText();
		if (string == null || string.length() == 0) {
			return 0.0;
		}
		if (!StringUtil.isNumber(string)) {
			ErrorLog.println("CrossOperatePanel::getSurroundPoint string=[" + string + "]");
			return 0.0;
		}
		return StringUtil.parseDouble(string);
	}

	/**
	 * 近似距離取得
	 *
	 * @return 近似距離
	 */
	double getApproxDistance() {
		// Uses the same chain of checks as getSurroundPoint, except that non-numeric text returns
		// 0.0 without logging.
		if (!jCheckBoxApprox.isEnabled()) {
			return 0.0;
		}
		if (!jCheckBoxApprox.isSelected()) {
			return 0.0;
		}
		String string = jTextFieldApprox.getText();
		if (string == null || string.length() == 0) {
			return 0.0;
		}
		if (!StringUtil.isNumber(string)) {
			return 0.0;
		}
		return StringUtil.parseDouble(string);
	}

	/**
	 * 矩形拡大
	 */
	private void jButtonZoomRect_actionPerformed(ActionEvent e) {
		// The operation registers itself with the section panel in its constructor, so no
		// reference is kept here.
		new OperationRectZoom();
	}

	/**
	 * 矩形拡大
	 */
	private class OperationRectZoom implements Rubberbandable {
		/**
		 * CTOR
		 */
		public OperationRectZoom() {
			// スクロールパネルの縦横比を調べる
			Rectangle rectangle = jScrollPane.getViewport().getViewRect();
			// Height over width of the visible area, so the drawn rectangle keeps the viewport's
			// proportions; for example, an 800x400 view gives 0.5.
			double aspect = rectangle.height / (double)rectangle.width;
			// ラバーバンドを作成
			RubberbandAspectRectangle rubberband = new RubberbandAspectRectangle(aspect);
			// ラバーバンドをセットする
			crossSectionPanel.cursorPushCrosshair();
			crossSectionPanel.setRubberband(rubberband, this);
		}
		public void rubberbandEnded(Rubberband rubberband) {
			Rectangle rectangle = ((RubberbandAspectRectangle)rubberband).getEndRectangle();
			// The cursor and rubberband are reset before the zero-size check, so a cancelled or
			// empty drag still leaves the panel in its normal state.
			crossSectionPanel.cursorPopAll();
			crossSectionPanel.setRubberband(null, null);
			if (rectangle == null || rectangle.width == 0 || rectangle.height == 0) {
				return;
			}
			// The center is the rectangle midpoint; for example, x=100 and width=50 give
			// centerX=125. Only the width is passed on, since the aspect ratio fixes the height.
			int centerX = rectangle.x + (rectangle.width / 2);
			int centerY = rectangle.y + (rectangle.height / 2);
			crossSectionPanel.rectZoom(centerX, centerY, rectangle.width, null);
		}
	}

	/**
	 * ２倍拡大
	 */
	private void jButtonZoomPlus_actionPerformed(ActionEvent e) {
		// Zooms by a factor of 2 about the view center; the minus button uses 0.5.
		crossSectionPanel.centerZoom(2.0, null);
	}

	/**
	 * ２分の１縮小
	 */
	private void jButtonZoomMinus_actionPerformed(ActionEvent e) {
		crossSectionPanel.centerZoom(0.5D, null);
	}

	/**
	 * DXF保存
	 */
	private void jButtonSaveDxf_actionPerformed(ActionEvent e) {
		// The button's own label is passed to CrossMediator for the save operation.
		CrossMediator.saveDxfFile(jButtonSaveDxf.getText());
	}

	/**
	 * SIM保存
	 */
	private void jButtonSaveSim_actionPerformed(ActionEvent e) {
		CrossMediator.saveSimFile(jButtonSaveSim.getText());
	}

	/**
	 * ２点間距離
	 */
	private void jButtonMeasureDistance_actionPerformed(ActionEvent e) {
		new OperationDistance();
	}

	/**
	 * ２点間距離
	 */
	private class OperationDistance implements Rubberbandable {
		/**
		 * CTOR
		 */
		public OperationDistance() {
			// ラバーバンド
			RubberbandLine rubberband = new RubberbandLine();
			// ラバーバンドをセットする
			crossSectionPanel.cursorPushCrosshair();
			crossSectionPanel.setRubberband(rubberband, this);
		}
		public void rubberbandEnded(Rubberband rubberband) {
			// Anchor and end are pixel positions on the section panel where the drag started and
			// stopped.
			Point start = rubberband.getAnchor();
			Point end = rubberband.getEnd();
			crossSectionPanel.cursorPopAll();
			crossSectionPanel.setRubberband(null, null);
			// The yellow line is drawn straight onto the panel's Graphics rather than in paint, so
			// any later repaint, including the Repaint button, erases it.
			Graphics graphics = crossSectionPanel.getGraphics();
			graphics.setColor(Color.yellow);
			graphics.drawLine(start.x, start.y, end.x, end.y);
			double[] phyXY = new double[2];
			double[] phyPts = new double[2];
			// Converts both pixel points to world coordinates, which the message reports in
			// metres.
			crossSectionPanel.getWorldCoord(start.x, start.y, phyXY);
			crossSectionPanel.getWorldCoord(end.x, end.y, phyPts);
			double x1 = phyXY[0];
			double y1 = phyXY[1];
			double x2 = phyPts[0];
			double y2 = phyPts[1];
			// Absolute differences keep the angle between 0 and 90 degrees; for example, dx=3 and
			// dy=4 give a distance of 5.0, with horizontal 3.0, vertical 4.0 and an angle of
			// 53.1°.
			double absX = Math.abs(x2 - x1);
			double absY = Math.abs(y2 - y1);
			String message = "２点間の距離="
				+ Fmt.fmt(Math.sqrt(absX * absX + absY * absY), 1) + "m "
				+ "水平=" + Fmt.fmt(absX, 1) + "m "
				+ "垂直=" + Fmt.fmt(absY, 1) + "m";
			// The angle is left out when the horizontal difference is exactly zero.
			if (absX != 0.0) {
				message += " 角度=" + Fmt.fmt(Math.toDegrees(Math.atan2(absY, absX)), 1) + "°";
			}
			// Without an AppMediator, the result is only shown as the drawn line and is not
			// reported.
			if (appMediator != null) {
				appMediator.getLandReport().report(Reportable.REPORT, message);
				appMediator.getLandStatusBar().message(message);
			}
		}
	}

	/**
	 * 再描画
	 */
	private void jButtonRepaint_actionPerformed(ActionEvent e) {
		// Repainting the section panel also clears any measurement lines drawn directly on it.
		crossSectionPanel.repaint();
	}

	/**
	 * 取得線保存
	 */
	private void jButtonSavePosition_actionPerformed(ActionEvent e) {
		// Like the other save buttons, this passes its label to CrossMediator, and it is removed
		// from the toolbar when the option check fails.
		CrossMediator.savePositionFile(jButtonSavePosition.getText());
	}

}
