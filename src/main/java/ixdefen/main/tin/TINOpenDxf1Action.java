/*
 * Menu action that opens one or more DXF files and shows the 3DFACE triangles of each layer as its
 * own coloured TIN in the 3D scene. processDialog, or processDialogForBatch, has to run first: it
 * creates the reused JFileChooser and its TINOpenDxf1Panel accessory. process00 then walks the
 * chooser's selection file by file, and each file layer by layer. Every layer with 3DFACEs becomes
 * a TriPointTile, a TINScene added to the TrunkScene, and a TINMediator registered with the
 * AppMediator and the DataManager tree. Progress fields are updated for each file, and
 * measureCanceled stops the loop.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Vector3d;

/**
 * TINファイル(.dxf) を開き、3DFACEをレイヤ別に表示する
 */
public class TINOpenDxf1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * メニュー名
     */
    public static final String MENU_NAME_0 = "開く TIN(.dxf) レイヤ別表示";

    /**
     * Each menu name gets its own last-folder ID in getLastFolderID, so the four menus remember
     * folders separately.
     */
    public static final String MENU_NAME_1 = "開く TIN(.dxf) レイヤ別表示 1";

    public static final String MENU_NAME_2 = "開く TIN(.dxf) レイヤ別表示 2";

    public static final String MENU_NAME_3 = "開く TIN(.dxf) レイヤ別表示 3";

    /**
     * 拡張子
     */
    private static final String FILE_EXTENSION = "dxf";

    /**
     * ローカルのファイル選択ダイアログ、（親から）終了するまで使い回す。
     */
    private JFileChooser jFileChooser;

    /**
     * Created along with the chooser; it stores the dialog settings and supplies the elevation
     * offset used in process04.
     */
    private TINOpenDxf1Panel tinOpenDxf1Panel;

    /**
     * コンストラクタ
     * 
     * @param name
     *            メニュー名
     */
    public TINOpenDxf1Action(String name, AppMediator appMediator) {

        super(name, appMediator);
    }

    /**
     * ロックチェック
     */
    private void processCheckLicense() {

    }

    @Override
    public boolean processDialog() {

        // With no drag data, the chooser opens on its previous directory and selection.
        return processDialog(null);
    }

    /**
     * ドラッグアンドドロップ対応
     * 
     * @param dragAndDropInfo
     *            ドラッグアンドドロップ受け渡しデータ
     */
    @Override
    public boolean processDialog(DragAndDropInfo dragAndDropInfo) {

        processCheckLicense();

        // Creates the chooser only on the first call; later calls reuse it along with its last
        // state.
        createFileChooser(null);

        /* ドラッグアンドドロップ対応 */
        if (dragAndDropInfo != null) {
            // Dropped files become the preselection, and the chooser moves to the first file's
            // parent folder.
            File[] selectedFileArray = dragAndDropInfo.getSelectedFile();

            if (selectedFileArray != null && selectedFileArray.length > 0) {
                jFileChooser.setCurrentDirectory(selectedFileArray[0].getParentFile());
                jFileChooser.setSelectedFiles(selectedFileArray);

            }
        }

        LandFrame frame = appMediator.getLandFrame();

        /* ダイアログを開く */
        if (jFileChooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)

            return false;

        File selectedFile = jFileChooser.getSelectedFile();

        if (selectedFile == null)

            return false;

        /* ini書き込み */
        tinOpenDxf1Panel.updateIni(false, null);

        /* フォルダを保存 */
        LastFolder.setFolderName(selectedFile, getLastFolderID(), FILE_EXTENSION);

        // Settings are saved to the default file and the folder is recorded only after the user
        // approves a selection.
        return true;
    }

    /**
     * バッチ処理用ダイアログ
     */
    public void processDialogForBatch(File file, Reportable reportable) {

        processCheckLicense();

        // The settings file is used only if the chooser does not exist yet, because the panel
        // reads it once in its constructor.
        createFileChooser(file);

        // Syncs the resolution radios with the texture checkbox without showing any dialog.
        tinOpenDxf1Panel.updateEnabled();
    }

    /**
     * 選択のためのダイアログを作成する
     * 
     * @param file
     *            null , or batch操作用設定ファイル名
     * 
     */
    private void createFileChooser(File file) {

        if (jFileChooser == null) {
            /* 初回のみインスタンスを生成 */
            jFileChooser = new JFileChooser();
            // Folders can be selected as well as files; process02 narrows the selection by
            // extension.
            jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jFileChooser.setMultiSelectionEnabled(true);

            /* ファイルフィルタをセットする */
            jFileChooser.setFileFilter(new DXFFileFilter());

            /* 前回のフォルダを設定する */
            int lastFolderID = getLastFolderID();
            // Starts the chooser in the folder stored for this menu's ID.
            LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);

            /* ini */
            String classNameAction = Util.getClassName();

            /* アクセサリを設定する */
            tinOpenDxf1Panel = new TINOpenDxf1Panel(
                        menuName, classNameAction, file, jFileChooser, appMediator);

            // On a tablet the panel is wrapped in AccessoryPanelForTablet before being attached.
            if (RunEnvironment.isTablet()) {

                jFileChooser.setAccessory(
                            new AccessoryPanelForTablet(jFileChooser, tinOpenDxf1Panel));
            } else {
                jFileChooser.setAccessory(tinOpenDxf1Panel);
            }

            tinOpenDxf1Panel.initialize();
        }
    }

    /**
     * 最終フォルダ IDを求める
     * 
     * @return 最終フォルダID
     */
    private int getLastFolderID() {

        // 開く TIN(.dxf) レイヤ別表示
        if (menuName.compareTo(MENU_NAME_0) == 0) {
            // The four menu names map to 950 through 953; any other name is logged and falls back
            // to 950.
            return 950;
        }

        // 開く TIN(.dxf) レイヤ別表示 1
        if (menuName.compareTo(MENU_NAME_1) == 0) {
            return 951;
        }

        // 開く TIN(.dxf) レイヤ別表示 2
        if (menuName.compareTo(MENU_NAME_2) == 0) {
            return 952;
        }

        // 開く TIN(.dxf) レイヤ別表示 3
        if (menuName.compareTo(MENU_NAME_3) == 0) {
            return 953;
        }

        ErrorLog.println("TINOpenDxf1Action::getLastFolderID unknown");

        return 950;
    }

    /**
     * 変換処理を行う
     */
    @Override
    public boolean process00(CheckInfo check0, CheckInfo check1, Rect3d rectContain) {

        // Returns true whether or not any file was actually read.
        process01(check0, check1, rectContain);

        return true;
    }

    /**
     * 変換処理
     */
    private void process01(CheckInfo check0, CheckInfo check1, Rect3d rectContain) {

        process02();
    }

    /**
     * ファイルの選択
     */
    private void process02() {

        // Depends on the chooser created in processDialog; calling this first would find it null.
        File[] fileArray0 = jFileChooser.getSelectedFiles();

        /* ファイルを絞り込む */
        File[] fileArray = FileFileUtil.listupFileWithExtension0(fileArray0, FILE_EXTENSION);

        // A null result ends processing without writing the file-count report.
        if (fileArray == null)

            return;

        // Sets the progress total to the number of files left after filtering.
        measureCountAll = fileArray.length;

        int fileCount = 0;

        /* 個別ファイル変換 */
        for (int i = 0; i < fileArray.length; i++) {

            // The index is zero-based, while the text is one-based; for example, the first of
            // three files shows "1 / 3 name.dxf".
            measureCountCurrent = i;

            measureString0 = String.valueOf(i + 1) + " / " + fileArray.length + " "
                        + fileArray[i].getName();

            // Counts only files in which at least one layer had 3DFACEs.
            if (process03(fileArray[i])) fileCount++;

            // 個別ファイル出力が中断された
            if (measureCanceled)

                return;

            // TextReport１行出し
            appMediator.showReportLastRow();
        }

        landReport.report(Reportable.REPORT, "リードしたファイル数 = " + fileCount);
    }

    /**
     * ファイル単位の変換処理 3dfaceレイヤのとき処理
     * 
     * @param fileDxf
     *            dxfファイル名
     * @return 3dfaceレイヤを処理したらtrue
     */
    private boolean process03(File fileDxf) {

        // A null result from reading means the file is skipped and counts as not read.
        DXFData dxfData =
                    DXFReaderUtil.readDxfFile(fileDxf, landReport, appMediator.getLandFrame());

        if (dxfData == null)

            return false;

        DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();

        if (dxfLayerArray == null)

            return false;

        int count3DFaceAll = 0;

        // Only layers with a positive 3DFACE count are converted; the others are passed over
        // silently.
        for (int i = 0; i < dxfLayerArray.length; i++) {

            int count3DFaceOfLayer = dxfLayerArray[i].getCount3DFace();

            if (count3DFaceOfLayer > 0) {

                landReport.report(
                            Reportable.REPORT, " レイヤ=" + dxfLayerArray[i].getLayerName() + " 3DFACEの数="
                                        + Fmt.insertComma(count3DFaceOfLayer));

                /* レイヤ単位の変換処理 */
                process04(fileDxf, dxfLayerArray[i]);

                count3DFaceAll = count3DFaceAll + count3DFaceOfLayer;
            }
        }

        landReport.reportOpen(
                    fileDxf, "3DFACEの数=" + Fmt.insertComma(count3DFaceAll));

        // A file counts as read only when its layers held at least one 3DFACE in total.
        if (count3DFaceAll > 0) return true;

        return false;

    }

    /**
     * ファイル単位の変換処理 3dfaceレイヤごとに処理
     */
    private void process04(File fileDxf, DXFLayer dxfLayer) {

        /* DXFファイルからリードする */
        ArrayList arrayList0 = new ArrayList();
        // Fills the list with the layer's triangles; an empty list ends this layer with only a log
        // entry.
        dxfLayer.getTriPoint(arrayList0);

        /* 内容なし */
        if (arrayList0.isEmpty()) {

            ErrorLog.println("TINOpenDxf1Action::process04 arrayList0 is empty");

            return;
        }

        // Copies the list into an array and groups the triangles into one tile object for this
        // layer.
        TriPointTile tileInput = TriPointTileUtil.createTriPointTile(TriPointUtil.systemArraycopy(arrayList0));

        // Converts the layer's DXF colour number into the colour for its whole TIN.
        Color colorLayer = DXFColor.getColor(dxfLayer.getColorNumber());

        TrunkScene trunkScene = appMediator.getTrunkScene();

        // MapRectangleの追加
        trunkScene.addMapRectangle((Rect3d) tileInput.getRect3d().clone(), false);

        /* オフセットベクトルを得る */
        Vector3d vecOffset = appMediator.getOffsetVector();

        /* デフォルトのTINシーンを作成する */
        TINScene tinScene = new TINScene(colorLayer);

        /*
         * 三角形をタイルごとに登録する。 offsetVecを用いて変換座標に変換する。
         */
        for (int i = 0; i < 36; i++) {

            // Visits tile indices 0 to 35; null or empty sublists add nothing to the scene.
            ArrayList arrayList = tileInput.getTriPointList(i);

            /* 空のTILEのときは処理しない */
            if (arrayList == null || arrayList.size() == 0) continue;

            // vecOffset converts each triangle into the scene's shifted coordinates.
            tinScene.addTriPoint(arrayList, i, 0, vecOffset);
        }

        tinScene.setVisible(true);

        tinScene.setPickable(true);

        // The elevation offset comes from the panel's selected radio, for example -0.1 by default.
        tinScene.setElevOffset(tinOpenDxf1Panel.getOffsetMeter());

        // The scene group is compiled before it is attached to the trunk scene.
        tinScene.getSceneGroup().compile();

        /* trunkSceneにadd */
        trunkScene.addTinGroup(tinScene.getSceneGroup());

        // ファイル名を生成
        String bodyName = StringUtil.getBodyName(fileDxf.getName());
        // For example, a body name "site" and a layer "TIN1" give "site_TIN1.dxf" in the source
        // file's folder.
        String fileName = bodyName + "_" + dxfLayer.getLayerName() + "." + FILE_EXTENSION;

        File fileSth = new File(fileDxf.getParent(), fileName);

        // Encodes the scene's elevation offset for the operation tree node created below.
        int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());

        TINMediator tmFileArray =
                    new TINMediator(
                                tileInput, tinScene, 1,
                                fileName, fileSth, appMediator);

        // Registers the layer's mediator at index 0, the same index used for the tree node below.
        appMediator.addTinMediator(0, tmFileArray);

        DataManager dataManager = appMediator.getDataManager();

        // Adds the mediator's operation tree to the data manager so the layer appears in the tree
        // model.
        dataManager.addTinNode(
                    0,
                    tmFileArray.createOperatoinTree(
                                0, dataManager.getDefaultTreeModel(), offsetCode, false, true));

    }
}
