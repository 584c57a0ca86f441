/*
 * Places a Map2DPanel in a pane whose scroll bars always show, with optional view and show tool
 * bars above and below it, and turns user actions into zoom, scroll and selection calls on that
 * panel. Zoom-in and zoom-out steps work around the view center or around the mediator's reference
 * point. The rectangle actions install a rubber band on the panel and act when the drag ends, and
 * the mouse wheel zooms around the cursor. The panel index and the AppMediator are shared by these
 * paths to get the reference point, land report and selection manager. initialize must be called
 * after construction, once the rest of the application is ready.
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

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandAspectRectangle;
import ixdefen.swing.RubberbandRectangle;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 平面図を表示・操作するJPanelです。
 * 平面図を表示するMap2DPanelとGeoToolBarViewおよびGeoToolBarShowをまとめます。
 * また、MouseWheelForTabletによる平面図の移動等の処理を行います。
 */
public class Map2DOperate extends JPanel {
    /**
     * ホイールの回転距離を拡大率には変換するための係数です。
     */
    private static final double FACTOR_WHEEL = 15.0d;
    /**
     * 複数のMap2DPanelが存在する場合の区別に使う添え字です。
     */
    private int panelIndex;
    /**
     * ミディエータ的役割を担うAppMediatorインターフェースのインスタンスです。
     */
    private AppMediator appMediator;
    /**
     * GeoToolBarViewのインスタンスです。
     */
    private GeoToolBarView geoToolBarView;
    /**
     * Map2DPanelのインスタンスです。
     */
    private Map2DPanel map2DPanel;
    /**
     * Map2DPanelを配置するJPanelです。
     */
    private JPanel jPanelCenter = new JPanel();
    /**
     * Map2DPanelをスクロール可能とするためのJScrollPaneです。
     */
    private JScrollPane jScrollPane = new JScrollPane();
    /**
     * ContentPaneのレイアウトのためのBorderLayoutです。
     */
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * jPanelCenterのレイアウトのためのBorderLayoutです。
     */
    private BorderLayout borderLayout2 = new BorderLayout();

    /**
     * Map2DOperateを構築します。
     * @param pI 複数のMap2DPanelが存在する場合の区別に使う添え字
     * @param picker Map2DPanelで使うPickProcessインターフェースのインスタンス
     * @param aM ミディエータ的役割を担うAppMediatorインターフェースのインスタンス
     * @param gv GeoToolBarViewのインスタンス
     * @param gs GeoToolBarShowのインスタンス
     */
    public Map2DOperate(int pI, PickProcess picker,
                        AppMediator aM, GeoToolBarView gv, GeoToolBarShow gs) {
        panelIndex = pI;
        geoToolBarView = gv;
        appMediator = aM;

        // The panel must exist before jbInit, because jbInit puts it into the scroll pane's
        // viewport.
        map2DPanel = new Map2DPanel(pI, picker, aM);

        // If layout setup throws, the trace is printed and construction goes on, so the object may
        // still be used with a partial layout.
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The tool bars go to the north and south of the layout that jbInit set, and a null bar is
        // simply left out.
        if (geoToolBarView != null) {
            add(geoToolBarView, BorderLayout.NORTH);
        }
        if (gs != null) {
            add(gs, BorderLayout.SOUTH);
        }

        // This runs last because it needs the scroll bars that exist once the scroll pane is
        // built.
        changeIncrement();
    }

    /**
     * コンストラクタの実質となる部分です。
     * @throws Exception 発生する可能性のある例外
     */
    private void jbInit() throws Exception {
        // borderLayout1 must be set before any add call on this panel, both here and for the tool
        // bars in the constructor.
        setLayout(borderLayout1);
        jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
        jPanelCenter.setLayout(borderLayout2);
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
        add(jPanelCenter, BorderLayout.CENTER);
        // The map panel becomes the viewport's view, so the scroll bars move over it.
        jScrollPane.getViewport().add(map2DPanel, null);
    }

    /**
     *  2次元表示のブロック及び単位スクロールの変更 <br>
     *  ホイールによるスクロールを止め、MouseWheelForTabletを登録します。 <br>
     *  <EN>
     *  Block & Unit scroll increments <br>
     *  </EN>
     */
    private void changeIncrement() {
        JScrollBar horjsb = jScrollPane.getHorizontalScrollBar();
        JScrollBar verjsb = jScrollPane.getVerticalScrollBar();
        // The increments are in pixels: a block click moves 100 and an arrow click moves 10 on
        // each axis.
        horjsb.setBlockIncrement(100);
        verjsb.setBlockIncrement(100);
        horjsb.setUnitIncrement(10);
        verjsb.setUnitIncrement(10);

        // Built-in wheel scrolling is turned off so a wheel turn only zooms through
        // MouseWheelForTablet. With both on, one turn would scroll and zoom.
        jScrollPane.setWheelScrollingEnabled(false);
        MouseWheelForTablet mWFT = new MouseWheelForTablet();
        jScrollPane.addMouseWheelListener(mWFT);
    }

    /**
     * 全ての準備が整った後に呼ばれて構築を完成します。
     */
    public void initialize() {
        // The scroll pane is handed over only now, after construction, so the panel can use its
        // viewport once everything is in place.
        map2DPanel.initialize(jScrollPane);
    }   // end of initialize()

    /**
     * Map2DPanelのインスタンスを返します。
     * @return Map2DPanelのインスタンス
     */
    public Map2DPanel getMap2DPanel() {
        return map2DPanel;
    }

    /**
     * マウスドラッグでの拡大を行います。
     */
    void zoomRect() {
        // Creating the object is the whole action: its constructor puts the rubber band on the
        // panel, and the zoom runs later in rubberbandEnded.
        OperationRectZoom opeRecZoom = new OperationRectZoom();
    }

    /**
     * 拡大率を２倍にします。
     */
    void zoomPlus() {
        double times = 2.0;
        zoomZoom(times);
    }

    /**
     * 拡大率を1/2にします。
     */
    void zoomMinus() {
        double times = 0.5;
        zoomZoom(times);
    }

    /**
     * キーボードオプションでの処理を判別して、拡大・縮小を行います。
     * @param times 拡大率
     */
    private void zoomZoom(double times) {
        double x, y;
        // For the listed keyboard option types the zoom is always about the view center. Any other
        // type may center on the reference point.
        switch (AppOpt.getOptKeyType()) {
        case 2:
        case 22:
        case 24:
        case 25:
        case 35:
        case 44:
        case 45:
        case 59:
        case 61:
        case 62:
        case 63:
        case 64:
            map2DPanel.zoomCenter(times);
            break;
        default:
            Point3d refer = appMediator.getReferencePoint(panelIndex);
            // With no reference point for this panel index, the zoom falls back to the view
            // center.
            if (refer == null) {
                map2DPanel.zoomCenter(times);
            } else {
                // The reference point counts only if it lies strictly inside a square of side
                // getApertureSize centered on the world rect's center. For example, an aperture of
                // 200 and a center of (50,50) accept x and y in the open range -50 to 150.
                double areaSize = map2DPanel.getApertureSize() / 2.0d;
                Rect2d wRect = map2DPanel.getWorldRect();
                x = (wRect.minX + wRect.maxX) / 2.0d;
                y = (wRect.minY + wRect.maxY) / 2.0d;
                if (x - areaSize < refer.x && refer.x < x + areaSize
                    && y - areaSize < refer.y && refer.y < y + areaSize) {

                    // The reference point is inside the square, so the view scrolls to center on
                    // it while applying the zoom factor.
                    map2DPanel.scrollToCenter(
                        refer.x, refer.y, times, appMediator.getLandReport());
                } else {
                    map2DPanel.zoomCenter(times);
                }
            }
            break;
        }
    }

    /**
     * 平面図上にrubber bandを表示して、内部の四角を選択します。
     */
    void selectInRectangle() {
        // As with zoomRect, the constructor starts the rubber band and the selection happens in
        // rubberbandEnded.
        OperationSelectInRectangle opeSelInRect =
                new OperationSelectInRectangle();
    }

    /**
     * OperationRectZoomクラスはユーザのマウスドラッグにより矩形領域を
     * 指定して拡大するためのクラスです。
     * Rubberbandableインターフェースを実装しています。
     */
    private class OperationRectZoom implements Rubberbandable {

        /**
         * マウスドラッグ中にwindows上に現れる長方形の操作と、windows上
         * の長方形のドロー操作の内部処理するRubberbandインターフェース
         * を実装したRubberbandAspectRectangleクラスのインスタンスを生成して、
         * このクラスのインスタンスと共にmap2DPanelに渡します。
         */
        public OperationRectZoom() {
            // The band is locked to the visible area's height-to-width ratio, so the zoomed region
            // fills the view. For example, a 600x300 view gives 0.5.
            Rectangle vRect = jScrollPane.getViewport().getViewRect();
            double baseA = ((double) vRect.height) / ((double) vRect.width);
            RubberbandAspectRectangle rectBand =
                    new RubberbandAspectRectangle(baseA);
            map2DPanel.cursorPushCrosshair();
            map2DPanel.setRubberband(rectBand, this);
        }

        /**
         * マウスドラッグでの拡大を実装するメソッドです。 <br>
         * マウスドラッグの終了時に呼ばれ、長方形の中央位置と幅を
         * map2DPanelに渡して拡大します。
         * @param subber 内部長方形データ処理のRubberbandAspectRectangleの
         * インスタンス
         */
        public void rubberbandEnded(Rubberband subber) {
            Rectangle rect = ((RubberbandAspectRectangle) subber).getEndRectangle();
            // The cursor and rubber band are reset before the size check, so an empty drag still
            // ends the mode.
            map2DPanel.cursorPopAll();
            map2DPanel.setRubberband(null, null);

            // A null or zero-sized rectangle causes no zoom.
            if (rect == null || rect.width == 0 || rect.height == 0) {
                return;
            }

            // The center is found with integer division. For example, x=10 and width=50 give 35.
            int x = rect.x + rect.width / 2;
            int y = rect.y + rect.height / 2;
            Chk.wrt("Map2DOperate::OperationRectZoom::rubberbandEnded"
                     + " midX=" + x + " midY=" + y
                     + " rect.width=" + rect.width);

            // Only the width is passed, since the height follows from the fixed aspect ratio.
            map2DPanel.zoomRect(x, y, rect.width);
        }   // end of rubberbandEnded(...)

    }

    /**
     * OperationSelectInRectangleクラスはユーザのマウスドラッグにより矩形
     * 領域を指定して選択するためのクラスです。
     * Rubberbandableインターフェースを実装しています。
     */
    private class OperationSelectInRectangle implements Rubberbandable {

        /**
         * マウスドラッグ中にwindows上に現れる長方形の操作と、windows上
         * の長方形のドロー操作の内部処理するRubberbandインターフェース
         * を実装したRubberbandRectangleクラスのインスタンスを生成して、
         * このクラスのインスタンスと共にmap2DPanelに渡します。
         */
        public OperationSelectInRectangle() {
            RubberbandRectangle rectBand = new RubberbandRectangle();
            map2DPanel.cursorPushCrosshair();
            map2DPanel.setRubberband(rectBand, this);
        }

        /**
         * Ends the drag, maps the screen rectangle to world coordinates and passes it to the
         * selection manager with this panel's index.
         */
        public void rubberbandEnded(Rubberband subber) {
            Rectangle rectIn = subber.lastBounds();
            // The cursor and rubber band are reset first, so the panel leaves rubber-band mode
            // whatever happens afterwards.
            map2DPanel.cursorPopAll();
            map2DPanel.setRubberband(null, null);

            // 画面上の長方形を世界座標に変換する
            double[][] matF2DtoW = map2DPanel.getMatrix33ToWorld();
            // Screen y grows downward, so rectIn.y + height is the lower edge. The lower-left and
            // upper-right corners are packed as two x,y pairs.
            double[] src = new double[4];
            double[] dst = new double[4];
            src[0] = (double) rectIn.x;
            src[1] = (double) (rectIn.y + rectIn.height);
            src[2] = (double) (rectIn.x + rectIn.width);
            src[3] = (double) rectIn.y;
            // The two corners are converted with the panel's screen-to-world matrix into dst in
            // the same x,y order.
            Geom2d.transform(matF2DtoW, src, 0, dst, 0, 2);
            double startX = dst[0];
            double startY = dst[1];
            double endX   = dst[2];
            double endY   = dst[3];

            appMediator.getSelectManager().selectInRectangle(
                startX, startY, endX, endY, panelIndex);

        }

    }

    /**
     * MouseWheelForTabletクラスはマウスホイールの回転により、マウス位置を
     * 基準に平面図を拡大・縮小するためのクラス
     */
    private class MouseWheelForTablet implements MouseWheelListener {

        public MouseWheelForTablet() {
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            int notches = e.getWheelRotation();
            if (notches == 0) {
                return;
            }
            // Event coordinates are shifted by the draw rect's origin before getWorldCoord turns
            // them into world coordinates.
            int x = e.getX();
            int y = e.getY();

            Rectangle drawRect = map2DPanel.getDrawRect();
            x += drawRect.x;
            y += drawRect.y;

            double[] wc = new double[2];
            map2DPanel.getWorldCoord(x, y, wc);
            double wx = wc[0];
            double wy = wc[1];

            Rect2d wRect = map2DPanel.getWorldRect();
            // A cursor outside the current world rect is only logged, and zooming still goes
            // ahead.
            if (wRect.minX <= wx && wx <= wRect.maxX) {
            } else {
                Chk.wrt("Map2DOperate::mouseWheelMoved check inside X out");
            }
            if (wRect.minY <= wy && wy <= wRect.maxY) {
            } else {
                Chk.wrt("Map2DOperate::mouseWheelMoved check inside Y out");
            }

            // The offset of the cursor from the view center, used so the cursor keeps its place in
            // the view.
            double transX = wx - (wRect.minX + wRect.maxX) / 2.0d;
            double transY = wy - (wRect.minY + wRect.maxY) / 2.0d;

            // Only the sign of the rotation counts, so a multi-notch turn zooms by one step. A
            // positive rotation widens the view by 1/0.8 = 1.25, and a negative one narrows it to
            // 0.8. A zero rotation is ignored.
            double trans2X = (notches > 0) ? transX / 0.8 : transX * 0.8;
            double trans2Y = (notches > 0) ? transY / 0.8 : transY * 0.8;

            // The view's half-width and half-height are scaled by the same step as the offset.
            double two = 2;
            double cWidth = wRect.maxX - wRect.minX;
            double cHeight = wRect.maxY - wRect.minY;
            double cW = cWidth / two;
            double cH = cHeight / two;

            double cW2 = (notches > 0) ? cW / 0.8 : cW * 0.8;
            double cH2 = (notches > 0) ? cH / 0.8 : cH * 0.8;
            // The new rect is first built around the cursor. Shifting it by the scaled offset
            // keeps the cursor at the same fraction across the view. For example, with x from 0 to
            // 100 and the cursor at 70 on a positive turn, transX is 20 and trans2X is 25. The
            // half-width goes from 50 to 62.5, so the rect runs 7.5 to 132.5 and then -17.5 to
            // 107.5, and 70 stays at 0.7 of the width.
            Rect2d nWRect = new Rect2d(wx - cW2, wy - cH2, wx + cW2, wy + cH2);

            nWRect.translate(-trans2X, -trans2Y);
            // The new world rect and the land report go to the panel, which applies the zoom.
            map2DPanel.rectZoom(nWRect.minX, nWRect.minY, nWRect.maxX, nWRect.maxY,
                                appMediator.getLandReport());

        }   // end of mouseWheelMoved(MouseWheelEvent)

    }   // end of class MouseWheelForTablet

    private class AdjustmentListenerVertical implements AdjustmentListener {

        /**
         * Builds a text of the adjustment type name, the new value and the isAdjusting flag, and
         * prints it to standard output. Types not named in the switch add only the value and flag.
         */
        public void adjustmentValueChanged(AdjustmentEvent e) {
            String typeStr = " ";
            switch (e.getAdjustmentType()) {
                case AdjustmentEvent.UNIT_INCREMENT:
                    typeStr += " UNIT_INCREMENT";
                    ;
                    break;

                case AdjustmentEvent.UNIT_DECREMENT:
                    typeStr += " UNIT_DECREMENT";
                    ;
                    break;

                case AdjustmentEvent.BLOCK_DECREMENT:
                    typeStr += " BLOCK_DECREMENT";
                    break;

                case AdjustmentEvent.BLOCK_INCREMENT:
                    typeStr += " BLOCK_INCREMENT";
                    break;

                case AdjustmentEvent.TRACK:
                    typeStr += " TRACK";
                    break;

                default:
                    break;
            }
            typeStr += " " + e.getValue();
            typeStr += " " + e.getValueIsAdjusting();
            System.out.println("Map2DOperate::adjustmentValueChanged " + typeStr);
        }

    }

}
