/*
 * Keeps a list of per-mesh LEMLOD0Mediator1 objects and passes each call on to all of them: box
 * growth, detail changes, redisplay and removal. Redisplay runs on a new thread, and the volatile
 * loading flag lets only one display pass run at a time. A pass may free memory first, updates
 * every mediator for the viewpoint and the world-to-screen transform, and then frees memory again.
 * It ends by posting per-level load counts and JVM memory figures to the status bar. The detail
 * index is stored here and copied to every mediator when it changes.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryUtil;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;

/**
 * LODメッシュのLEM の作業データ
 */
public class LEMLOD0Mediator0 {

    /**
     * LEMLOD0Mediator1のリスト
     */
    private ArrayList mediators;

    /**
     * アプリの仲介
     */
    private AppMediator appMediator;

    /**
     * 表示処理中は、 true.
     */
    private volatile boolean loading;

    /**
     * LOD0表示切替の視点からの距離の比率
     */
    private double ratioLodDetail;

    /**
     * コンボボックスのインデックス 0から5まで
     */
    private int indexLodDetail;

    /**
     * Starts with no mediators, detail index 0 and a distance ratio of 30.0; the ratio is never
     * changed in this class and goes unchanged to every processDisplay call.
     */
    public LEMLOD0Mediator0(AppMediator appMediator) {

        mediators = new ArrayList(10);

        this.appMediator = appMediator;

        ratioLodDetail = 30.0;
        indexLodDetail = 0;
    }

    /**
     * 仲介クラスのリストに登録されている数
     */
    public int size() {
        return mediators.size();
    }

    /**
     * LODノードの追加
     */
    void addLodMediator1(LEMLOD0Mediator1 lodMediator) {

        // Duplicates are not checked; every list element is later cast to LEMLOD0Mediator1.
        mediators.add(lodMediator);

    }

    /**
     * 囲郭矩形サイズ更新
     */
    public void expandDataBox(Rect3d box) {

        int size = mediators.size();
        for (int ii = 0; ii < size; ii++) {
            ((LEMLOD0Mediator1) mediators.get(ii)).expandDataBox(box);
        }
    }

    /**
     * 該当するインスタンスのprocessDisplay() を別スレッドで呼び出す
     */
    public void processDisplay0(final Point3d position) {

        // Returns at once when the 3D view is off, a pass is already running, or no mediator is
        // registered.
        if (!appMediator.isView3D()) {
            return;
        }

        // This unlocked read only avoids starting needless threads; processDisplay1 repeats the
        // test under the lock.
        if (loading) {
            return;
        }

        if (mediators.isEmpty()) {
            return;
        }
        // 呼び出し元をブロックしないよう、新スレッドにして作業実行
        Runnable runner = new Runnable() {
            public void run() {
                processDisplay1(position);
            }
        };
        // Each accepted call starts its own thread and keeps no reference to it, so the caller
        // does not block.
        Thread thread = new Thread(runner);
        thread.start();
    }

    /**
     * 該当するインスタンスのprocessDisplay()を呼び出す
     * 
     * @param position
     *            表示位置
     */
    private void processDisplay1(final Point3d position) {
        // Testing and setting loading under one lock lets only one of two racing threads proceed;
        // the other returns without waiting.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }

        try {
            LandFrame landFrame = appMediator.getLandFrame();
            // ワールドからスクリーンへの変換
            Transform3D transform = appMediator.getTrunkScene()
                    .getWorldToScreen();

            // The wait cursor set here is reset to the default in the finally block.
            landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            appMediator.messageToStatusbar("loading...");

            // 配下のLOD0Mesh1について繰り返す
            int size = mediators.size();

            // メモリーが足りなければ解放する
            if (MemoryUtil.hasEnoughMemory() == false) {
                // When memory is short, every mediator frees with false before any display work;
                // after display, all of them free with true.
                for (int ii = 0; ii < size; ii++) {
                    ((LEMLOD0Mediator1) mediators.get(ii)).freeMemory(false);
                }
            }

            for (int ii = 0; ii < size; ii++) {
                ((LEMLOD0Mediator1) mediators.get(ii)).processDisplay(position,
                        transform, ratioLodDetail);
            }

            // メモリーを解放する
            for (int ii = 0; ii < size; ii++) {
                ((LEMLOD0Mediator1) mediators.get(ii)).freeMemory(true);
            }

            {
                // Slot ii counts loads labelled ii+1, and the summary stops at the first zero
                // slot; e.g. {4, 2, 0, ...} gives "load  sum=6,1=4,2=2".
                int[] loadCount = new int[100];
                for (int ii = 0; ii < loadCount.length; ii++) {
                    loadCount[ii] = 0;
                }
                StringBuffer buf1 = new StringBuffer("load ");
                for (int ii = 0; ii < size; ii++) {

                    ((LEMLOD0Mediator1) mediators.get(ii))
                            .getLoadCount(loadCount);

                }

                StringBuffer buf2 = new StringBuffer();
                int sumLoadCount = 0;
                for (int ii = 0; ii < loadCount.length; ii++) {
                    if (loadCount[ii] == 0) {
                        break;
                    }
                    buf2.append("," + (ii + 1) + "=" + loadCount[ii]);
                    sumLoadCount += loadCount[ii];
                }
                buf2.insert(0, " sum=" + sumLoadCount);

                buf1.append(buf2);

                Runtime runtime = Runtime.getRuntime();
                // Byte counts are converted to MB and cut to int; "use" is total minus free.
                double maxMemory = (double) runtime.maxMemory()
                        / (1024.0 * 1024.0);
                double totalMemory = (double) runtime.totalMemory()
                        / (1024.0 * 1024.0);
                double freeMemory = (double) runtime.freeMemory()
                        / (1024.0 * 1024.0);

                buf1.append(" memory use=" + (int) (totalMemory - freeMemory)
                        + " free=" + (int) freeMemory + " total="
                        + (int) totalMemory + " max=" + (int) maxMemory
                        + " MB");

                appMediator.messageToStatusbar(buf1.toString());
            }
            // メモリー使用状況を画面ステータスバーへ表示
            appMediator.updateMemoryStatus();
        } catch (OutOfMemoryError er) {
            // After an OutOfMemoryError every mediator frees with false; the status bar summary is
            // not posted for this pass.
            ErrorLog
                    .println("LEMLOD0Mediator0::processDisplay1 OutOfMemoryError");
            // メモリーを解放する
            int size = mediators.size();
            for (int ii = 0; ii < size; ii++) {
                ((LEMLOD0Mediator1) mediators.get(ii)).freeMemory(false);
            }
        } finally {
            // Runs on every exit path, so the cursor is restored and loading cleared, letting
            // later calls display again.
            appMediator.getLandFrame().setCursor(
                    new Cursor(Cursor.DEFAULT_CURSOR));
            loading = false;
        }
    }

    /**
     * LOD0詳細表示切替の選択を変更する
     */
    public void setLodDetail(int index) {

        // Combo positions 1 to 6 map in reverse to detail indexes 5 to 0, e.g. 2 gives 4; any
        // other value, 0 included, is logged and ignored.
        int indexNew = 0;
        switch (index) {
        case 1:
            indexNew = 5;
            break;
        case 2:
            indexNew = 4;
            break;
        case 3:
            indexNew = 3;
            break;
        case 4:
            indexNew = 2;
            break;
        case 5:
            indexNew = 1;
            break;
        case 6:
            indexNew = 0;
            break;

        default:
            ErrorLog
                    .println("LEMLOD0Mediator0::setLodDetail not yet support value="
                            + index);
            return;
        }

        // An unchanged index does nothing at all, not even a redraw.
        if (indexNew == indexLodDetail) {
            // 選択後に、変更なし。処理なし。
            return;
        }

        indexLodDetail = indexNew;

        int size = mediators.size();
        for (int ii = 0; ii < size; ii++) {
            ((LEMLOD0Mediator1) mediators.get(ii))
                    .setLodDetail(indexLodDetail);
        }

        // メモリー使用状況を画面ステータスバーへ表示
        appMediator.updateMemoryStatus();

        // In 3D the redraw goes through the threaded path around reference point 0, which is
        // skipped if a pass is already loading; otherwise the 2D view is redrawn.
        if (appMediator.isView3D()) {
            // 地形更新
            processDisplay0(appMediator.getReferencePoint(0));
        } else {
            appMediator.draw2D();
        }
        // メモリー使用状況を画面ステータスバーへ表示
        appMediator.updateMemoryStatus();
    }

    /**
     * 仲介クラスを削除
     * 
     * @param nodeNameDelete
     *            削除するノード名
     */
    public void deleteLemLod0Mediator1(String nodeNameDelete) {

        int size = mediators.size();

        if (size == 0) {
            // LEMLOD0Mediator1が1つもない。
            ErrorLog.println("LEMLOD0Mediator0::deleteLodMediator1 zero size");
            return;
        }

        // いずれかのLEMLOD0Mediator1のノード名と一致したら、仲介を削除する
        LEMLOD0Mediator1 lodMediator1 = null;
        // Only the first mediator whose node name equals the given name is torn down against the
        // data manager's tree model and removed; if no name matches, a failure is logged.
        for (int ii = 0; ii < size; ii++) {

            lodMediator1 = (LEMLOD0Mediator1) mediators.get(ii);
            String nodeName = lodMediator1.getNodeName();
            if (nodeName.compareTo(nodeNameDelete) == 0) {
                lodMediator1.tearDown(appMediator.getDataManager()
                        .getDefaultTreeModel());

                mediators.remove(ii);

                return;
            }
        }

        // 上記の繰返処理で戻っていないと、ノード名が一致でない
        ErrorLog
                .println("LEMLOD0Mediator0::deleteLodMediator1 fail");
    }

}// end of class
