/*
 * Panel that places a Dlg2DPanel inside a scroll pane with always-visible scroll bars, with
 * optional toolbars in the North and South positions. It provides the zoom and selection
 * operations: button zoom about a reference point or the screen centre, rubber-band rectangle
 * zoom, rubber-band selection, and wheel zoom about the mouse position. Wheel zoom replaces the
 * scroll pane's own wheel scrolling. Each rubber-band operation attaches itself to the panel in
 * its constructor and detaches itself on mouse release before it acts. initialize hands the scroll
 * pane to the inner panel.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandAspectRectangle;
import ixdefen.swing.RubberbandRectangle;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

///////////////////////////////////////////////////////////////////////
// 2D表示の操作
// このパネルのnorthにはDlg2DToolBarViewが表示される
// southには座標リストが表示される
///////////////////////////////////////////////////////////////////////
public class Dlg2DOperate extends JPanel
{
	// ホイールを１目盛回したときの倍率
	private static final double FACTOR_WHEEL = 15;
	// パネル番号
	private int panelIndex;
	// 共通のメイン
	private AppMediator appMediator;
	// 2D表示のイメージがある
	private Dlg2DPanel dgl2DPanel;

	private JPanel jPanelCenter = new JPanel();
	private JScrollPane jScrollPane = new JScrollPane();

	private BorderLayout borderLayout1 = new BorderLayout();
	private BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * jbInit runs before the toolbars are added, because the "North" and "South" constraints need
	 * the BorderLayout that jbInit installs. An exception there is only printed, and construction
	 * continues.
	 */
	public Dlg2DOperate(
		int panelIndex,
		PickProcess pickProcess,
		AppMediator appMediator,
		Dlg2DToolBarView	jToolBarNorth,
		GeoToolBarShow		jToolBarSouth // 座標リスト
		)
	{
		this.panelIndex  = panelIndex;
		this.appMediator = appMediator;
		dgl2DPanel       = new Dlg2DPanel(
			panelIndex,
			jToolBarNorth,
			pickProcess,
			appMediator
			);

		// 初期化
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// ツールバーがあるなら
		if (jToolBarNorth != null)
		{
			this.add(jToolBarNorth,"North");
		}
		// 座標リストがあるなら
		if (jToolBarSouth != null)
		{
		    this.add(jToolBarSouth, "South");
		}

		// スクロールバーのホイールを回す設定
		changeIncrement();
	}

    private void jbInit() throws Exception
    {
		// このパネルのレイアウトはBorderLayoutを使う
		this.setLayout(borderLayout1);

		// Centerパネルのボーダを設定
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		jPanelCenter.setLayout(borderLayout2);

		jScrollPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane.setVerticalScrollBarPolicy(
        	ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Centerパネルを追加
		jPanelCenter.add(jScrollPane, java.awt.BorderLayout.CENTER);
		// このパネルのCenterに表示
		this.add(jPanelCenter, java.awt.BorderLayout.CENTER);
		// ＵＩを設定
		jScrollPane.getViewport().add(dgl2DPanel, null);
    }

    // スクロールバーのホイールを回す設定
    private void changeIncrement()
    {
		// JScrollPaneに設定されているスクロールバーを得る
		JScrollBar scrollBarH = jScrollPane.getHorizontalScrollBar();
		JScrollBar scrollBarV = jScrollPane.getVerticalScrollBar();

		// ブロック単位のスクロール量
		scrollBarH.setBlockIncrement(100);
		scrollBarV.setBlockIncrement(100);
		// ユニット単位のスクロール量
		scrollBarH.setUnitIncrement(10);
		scrollBarV.setUnitIncrement(10);

		// マウスホイールによるスクロールを止める
		jScrollPane.setWheelScrollingEnabled(false);

		// タブレットのマウスホイール
		MouseWheelForTablet mouseWheelForTablet = new MouseWheelForTablet();
	    // マウスホイールイベントに対するリスナの登録
	    jScrollPane.addMouseWheelListener(mouseWheelForTablet);
    }

    public void initialize()
    {
    	// 設定されている図を表示する
    	dgl2DPanel.initialize(jScrollPane);
    }

	// Dlg2DPanelを得る
	public Dlg2DPanel getDlg2DPanel()
	{
		return dgl2DPanel;
	}

	////////////////////////////////////////////////////////////
	// 動作用関数
	void zoomRect()
	{
		// 矩形ズームの操作を開始する
		new OperationRectZoom();
	}
	void zoomPlus()
	{
		// zoomPlus uses factor 2 and zoomMinus uses 0.5, each passed unchanged to the chosen zoom
		// method.
		zoomZoom(2);
	}
	void zoomMinus()
	{
		zoomZoom(0.5);
	}
	private void zoomZoom(double factor)
	{
		// For the option key types listed, zoom is always about the screen centre. Other types try
		// the reference point first.
		switch (AppOpt.getOptKeyType())
		{
			case 22:
			case 24:
			case 25:
			case 35:
			case 59:
			case 61:
			case 62:
			case 63:
			case 64:
				// 画面の中心を基準にずうーむ
				dgl2DPanel.zoomCenter(factor);
				break;
			default:
				// 注目点を得る
				Point3d point3d = appMediator.getReferencePoint(panelIndex);
				if (point3d != null)
				{
				    // 有効な注目点があるなら
	    			double halfAperture = dgl2DPanel.getApertureSize()/2;

					// 設定している矩形の中心を得る
					Rect2d worldRect = dgl2DPanel.getWorldRect();
					double centerX = (worldRect.minX + worldRect.maxX)/2;
					double centerY = (worldRect.minY + worldRect.maxY)/2;
					double minX = centerX - halfAperture;
					double maxX = centerX + halfAperture;
					double minY = centerY - halfAperture;
					double maxY = centerY + halfAperture;

					// 注目点を含むなら
					if (minX < point3d.x && point3d.x < maxX
					&&  minY < point3d.y && point3d.y < maxY)
					    // 注目点を表示領域の中心にして、factor倍に拡大縮小
					    dgl2DPanel.scrollToCenter(
					          point3d.x,
					          point3d.y,
					          factor,
					          appMediator.getLandReport()
					          );
					// 注目点を含まないなら
					else
					    // 画面の中心を基準にずうーむ
						dgl2DPanel.zoomCenter(factor);
				}
				else
				{
				    // そもそも注目点がないなら
				    // 画面の中心を基準にずうーむ
					dgl2DPanel.zoomCenter(factor);
				}
		}
	}

	// マウスのドラッグで矩形選択を行う
	void selectInRectangle()
	{
		new OperationSelectInRectangle();
	}
	// 矩形選択のクラス
	private class OperationSelectInRectangle implements Rubberbandable
	{
	    // コンストラクタ
		public OperationSelectInRectangle()
		{
			// 矩形バンドの作成
			RubberbandRectangle rubberband = new RubberbandRectangle();
			// マウスカーソルを十字カーソルにして表示する。
			dgl2DPanel.cursorPushCrosshair();
			// 選択矩形の描画を行う。 View座標系
			dgl2DPanel.setRubberband(rubberband, this);
		}
	    // マウスがリリースされたとき
		public void rubberbandEnded(Rubberband rubberband)
		{
			Rectangle rect = rubberband.lastBounds();
			// マウスカーソルを戻す。
			dgl2DPanel.cursorPopAll();
			// The rubber band is detached before the rectangle is used, so later drags do not call
			// this object again.
			dgl2DPanel.setRubberband(null, null);

		    double[][] osMatrix = dgl2DPanel.getMatrix33ToWorld();
			// スクリーン座標系を世界座標系に変換
		    double[] screen = new double[4];
		    double[] world  = new double[4];

		    // Screen y grows downward, so the bottom-left corner (x, y+height) maps to the world
		    // minimum and the top-right corner (x+width, y) to the world maximum. Both corners go
		    // through the matrix in one call.
		    screen[0] = rect.x;
		    screen[1] = rect.y + rect.height;
		    screen[2] = rect.x + rect.width;
		    screen[3] = rect.y;

		    Geom2d.transform(osMatrix, screen, 0, world, 0, 2);

            double world_x_min = world[0];
			double world_y_min = world[1];
            double world_x_max = world[2];
			double world_y_max = world[3];

		    appMediator.getSelectManager().selectInRectangle(
			    world_x_min,
			    world_y_min,
			    world_x_max,
			    world_y_max,
			    panelIndex
		    	);
		}
	}

	// マウスのドラッグで矩形ズームを行う
	private class OperationRectZoom implements Rubberbandable
	{
	    // コンストラクタ
		public OperationRectZoom()
		{
			// そのビューポートの矩形を得る
			Rectangle rect = jScrollPane.getViewport().getViewRect();
			
			// 伸びたAspect
			double aspectStretch = (double)rect.height/(double)rect.width;
			// 矩形バンドの作成
			RubberbandAspectRectangle rubberband = new RubberbandAspectRectangle(aspectStretch);
			// マウスカーソルを十字カーソルにして表示する。
			dgl2DPanel.cursorPushCrosshair();
			// 選択矩形の描画を行う。
			dgl2DPanel.setRubberband(rubberband, this);
		}

	    // マウスがリリースされたとき
		public void rubberbandEnded(Rubberband rubberband)
		{
			// RubberbandRectangleの終了時の矩形を参照する
			Rectangle rect = ((RubberbandAspectRectangle)rubberband).getEndRectangle();

			// マウスカーソルを戻す。
			dgl2DPanel.cursorPopAll();
			dgl2DPanel.setRubberband(null, null);

			// 選択矩形が長方形ではないなら
			if (rect == null
			||  rect.width == 0
			||  rect.height == 0
				)
				return;

			// The centre of the dragged area is in view pixels. For x=100, y=50, width 200 and
			// height 150, this gives (200,125) with width 200.
			int x = rect.x + rect.width/2;
			int y = rect.y + rect.height/2;
			Chk.wrt("Dlg2DOperate::OperationRectZoom::rubberbandEnded"
				+ " midX=" + x
			    + " midY=" + y
			    + " rect.width=" + rect.width);

		    // 矩形ズーム
	        dgl2DPanel.zoomRect(x, y, rect.width);
		}
	}

    /////////////////////////////////////////////////////////////
	// タブレットのマウスホイールの処理
    /////////////////////////////////////////////////////////////
    private class MouseWheelForTablet implements MouseWheelListener
    {
		// タブレットのマウスホイール
    	public void mouseWheelMoved(MouseWheelEvent e)
        {
        	// A rotation of 0 carries no step and is ignored. Only the sign of the rotation is
        	// used, so each event zooms by one fixed step.
        	int wheelRotation = e.getWheelRotation();
        	if (wheelRotation == 0)
        	{
        		return;
        	}
        	// マウスイベントの座標
        	int xW = e.getX();
        	int yW = e.getY();
        	// 描画矩形を得る
        	Rectangle rectDraw = dgl2DPanel.getDrawRect();
			// マウスイベントの座標を２次元スクリーン座標系に変換
			int xPixel = rectDraw.x + xW;
			int yPixel = rectDraw.y + yW;

			// 画面座標系を世界座標系に変換
			double worldCoord[] = new double[2];
			dgl2DPanel.getWorldCoord(xPixel, yPixel, worldCoord);
			double xWorld = worldCoord[0];
			double yWorld = worldCoord[1];

			// 表示矩形を得る
			Rect2d rect2d = dgl2DPanel.getWorldRect();
			// まだ、マウスが描画矩形の中なら
			if ( rect2d.minX  <= xWorld && xWorld <= rect2d.maxX)
			{
			}
			// マウス座標が表示範囲外なら
			else
			{
				Chk.wrt("Dlg2DOperate::mouseWheelMoved check inside X out");
			}
			if ( rect2d.minY <= yWorld && yWorld <= rect2d.maxY)
			{
			}
			// マウス座標が表示範囲外なら
			else
			{
				Chk.wrt("Dlg2DOperate::mouseWheelMoved check inside Y out");
			}
			// マウス座標の世界座標と表示矩形の中心との距離
			double dXC = xWorld - (rect2d.minX + rect2d.maxX) * 0.5;
			double dYC = yWorld - (rect2d.minY + rect2d.maxY) * 0.5;
			// ホイールを加算する方向なら
			if (wheelRotation > 0)
			{// 縮小させる
				dXC /= 0.8;
				dYC /= 0.8;
			}
			else
			{
				dXC *= 0.8;
				dYC *= 0.8;
			}

			// 表示矩形の世界座標系の幅と高さ
			double dX = rect2d.maxX - rect2d.minX;
			double dY = rect2d.maxY - rect2d.minY;
			// 半分
			dX *= 0.5;
			dY *= 0.5;

			// ホイールを加算する方向なら
			if (wheelRotation > 0)
			{// 縮小させる
				dX /= 0.8;
				dY /= 0.8;
			}
			// ホイールを減算する方向なら
			else
			{// 拡大させる
				dX *= 0.8;
				dY *= 0.8;
			}

			// 表示する矩形を作成する
			Rect2d rectZoom = new Rect2d(
					xWorld - dX,
					yWorld - dY,
					xWorld + dX,
					yWorld + dY
					);
			// 拡大縮小で動いた分をもどし、マウスが指す点を画面上の同じ位置に保つ
			rectZoom.translate(-dXC, -dYC);

			dgl2DPanel.rectZoom(rectZoom.minX, rectZoom.minY, rectZoom.maxX, rectZoom.maxY,
				appMediator.getLandReport()
				);
		}
    }

	//////////////////////////////////////////////////
	// 垂直スクロールバーのアジャストメントリスナ
	//////////////////////////////////////////////////
	private class AdjustmentListenerVertical implements AdjustmentListener
	{
		/**
		 * Writes the adjustment type, the value and the is-adjusting flag to standard output.
		 * Unknown types add only the value and the flag.
		 */
		public void adjustmentValueChanged(AdjustmentEvent e)
		{
			String sText = " ";
			switch(e.getAdjustmentType())
			{
				case AdjustmentEvent.UNIT_INCREMENT:
					sText += " UNIT_INCREMENT";
					break;

				case AdjustmentEvent.UNIT_DECREMENT:
					sText += " UNIT_DECREMENT";
					break;

				case AdjustmentEvent.BLOCK_DECREMENT:
					sText += " BLOCK_DECREMENT";
					break;

				case AdjustmentEvent.BLOCK_INCREMENT:
					sText += " BLOCK_INCREMENT";
					break;

				case AdjustmentEvent.TRACK:
					sText += " TRACK";
					break;

				default:
					break;
			}
			sText += " " + e.getValue();
			sText += " " + e.getValueIsAdjusting();
			System.out.println("Dlg2DOperate::adjustmentValueChanged " + sText);
		}
	}
}
