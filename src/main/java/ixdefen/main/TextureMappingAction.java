/*
 * Lets the user pick orthophoto image files or folders and drapes each image as a texture over an
 * existing TIN, registering the textured copy as a new TIN group in the 3D view and the data tree.
 * actionPerformed shows a file chooser with a settings panel, then spawn starts a worker thread
 * that runs process0, which walks the selection through mapSelectedFiles, mapDirectory and
 * mapFile. For each image, getMappingRectangle finds its ground rectangle, the image is read, and
 * mapTexture splits it into part textures and builds the scene. The worker writes progressStatus
 * and partTextures and reads isCanceled, while getProgress, getActivity and stopTask expose that
 * state to the Monitor started for each file.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.PartTextures;
import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.Texture2D;
import org.jogamp.vecmath.Vector3d;

/**
 * オルソ貼り付け処理を行います。
 *
 */
public class TextureMappingAction extends AbstractAction implements Measurable {

    private static final long serialVersionUID = 1L;

    // メニューに表示するメニュー名
    private static final String MENU_NAME = "オルソ貼り付け";

    // 貼り付け用タイルあたりのポリゴン数
    private static final int POLYGON_PER_TILE = 50;

    // 進捗状況を表す定数
    private static final int PROGRESS_INIT = 0;             // 初期化中
    private static final int PROGRESS_READ_IMAGE = 1;       // 画像リード中
    private static final int PROGRESS_SET_COORD = 2;        // 座標設定中
    private static final int PROGRESS_PART_IMAGE = 3;       // 画像位置調整中
    private static final int PROGRESS_MAPPING = 4;          // 貼り付け処理中
    private static final int PROGRESS_DISPLAY = 5;          // 表示処理中
    private static final int PROGRESS_DONE   = 6;           // 全処理終了

    /**
     * Starts as PROGRESS_DONE, so a progress query before any work reports 100. mapFile moves it
     * through the stages in ascending order, and every exit from mapFile leaves it at
     * PROGRESS_DONE.
     */
    private int progressStatus = PROGRESS_DONE;
    /**
     * Set by stopTask and cleared only at the start of actionPerformed. The worker checks it
     * between files, between directory entries and at several points inside mapFile and
     * mapTexture, so a cancel takes effect at the next check rather than at once.
     */
    private boolean isCanceled = false;

    // 関係クラス
    private TINMediator tinMediatorOrg;
    /**
     * Used to look up the source TIN through appMediator only when tinMediatorOrg is null.
     */
    private int tinGroupID;
    private AppMediator appMediator;

    // ファイル選択ダイアログ
    private JFileChooser fileChooser;
    /**
     * Created together with fileChooser and kept with it. Its settings (resolution, image hint,
     * rectangle sources, coordinate number) are read while mapping, so it must exist before the
     * worker runs, which actionPerformed ensures.
     */
    private TextureMappingPanel textureMappingPanel;

    // 部分テクスチャのクラス
    private PartTextures partTextures;

    /**
     * コンストラクタ。引数で渡されたTIN新規作成にかかわるクラスを保持します。
     * 
     * @param tinMediatorOrg 選択されたTINを管理するTINMediatorのインスタンス
     * @param tinGroupID 選択されたTINに該当するTIN集合のID番号
     * @param appMediator メディエータ
     */
    public TextureMappingAction(TINMediator tinMediatorOrg, int tinGroupID, AppMediator appMediator) {
        super(MENU_NAME + "...");

        // tinMediatorOrg may be null. mapFile then falls back to tinGroupID, and mapTexture uses a
        // fixed default elevation offset.
        this.tinMediatorOrg = tinMediatorOrg;
        this.tinGroupID = tinGroupID;
        this.appMediator = appMediator;
    }

    /**
     * ユーザがファイルを選択してアクションを起動した際の処理です。
     * 
     * @param e 起動アクションデータ
     */
    public void actionPerformed(ActionEvent e) {
        // Cleared here so that a cancel from a previous run does not stop the new run at its first
        // check.
        isCanceled = false;

        // 処理メッセージの設定
        LandReport report = appMediator.getLandReport();

        // TIFFイメージを開くための環境が組み込まれていなければ続行するか確認
        if (! TIFUtil.isInstalledJAI(null)) {
            // When the JAI check fails the user may still go on, which is useful for JPEG and GIF
            // because ImageIO reads them with its built-in readers. Declining stops before the
            // chooser appears.
            if (! appMediator.showConfirmDialog(MENU_NAME, "TIFFイメージを開くための環境がインストールされていないかもしれません" + '\n' + "インストール説明書を参照してください") ) {
                return;
            }
        }

        // 平面直角座標系の参照データを選択可かチェック
        boolean selectRefData = appMediator.getDmMediatorList().size() > 0;

        // ファイル選択ダイアログ
        if (fileChooser == null) {
            // The chooser and its accessory panel are built once and reused, so the directory and
            // filter chosen last time carry over to later runs.
            fileChooser = new JFileChooser();
            fileChooser.setDialogTitle(MENU_NAME);
            fileChooser.setMultiSelectionEnabled(true);          // 複数選択許可
            // Directories are selectable so that mapSelectedFiles can walk them recursively for
            // images that have world files.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

            // 現在のディレクトリを更新
            appMediator.updateCurrentDirectory(fileChooser, 5);

            // 処理設定パネルの設定
            textureMappingPanel = new TextureMappingPanel(MENU_NAME);
            fileChooser.setAccessory(textureMappingPanel);

            // ファイルフィルタの設定
            fileChooser.setFileFilter(new GIFFileFilter());
            fileChooser.setFileFilter(new JPGFileFilter());
            // Each setFileFilter call replaces the active filter, so TIF, set last, is the one in
            // force when the dialog is first opened.
            fileChooser.setFileFilter(new TIFFileFilter());
        }

        // 処理設定パネルの更新
        textureMappingPanel.initialize(selectRefData);

        // ダイアログ表示
        LandFrame frame = appMediator.getLandFrame();
        // Cancelling or closing the dialog returns without starting the worker.
        if (fileChooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // 選択されたファイルを取得
        File selectedFile = fileChooser.getSelectedFile();
        if (selectedFile == null) {
            return;
        }

        // 処理設定パネルの設定を反映
        textureMappingPanel.updateIni(false);

        // 処理を開始
        appMediator.setDirectory(selectedFile, 5, null);
        // The work runs on a new thread, so actionPerformed returns at once while the images are
        // loaded and mapped.
        spawn();
    }

    /**
     * スレッドを立ち上げます。
     */
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run(){
                process0();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 処理を実行します。
     */
    public void process0() {

        // パフォーマンス測定開始
        Performance perf = new Performance();

        LandStatusBar statusBar = appMediator.getLandStatusBar();
        LandReport report = appMediator.getLandReport();

        // Memory figures are reported at both the start and the end, so the cost of the run can be
        // compared.
        report.report(Reportable.SEPARATOR, perf.getMemoryInformation(false));

        // カーソルを待機状態に変更
        LandFrame frame = appMediator.getLandFrame();
        Cursor currentCursor = frame.getCursor();
        // The previous cursor is saved so that the finally block can restore it on every exit,
        // including an out-of-memory exit.
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // 選択されたファイルの貼り付け操作を実行する
            mapSelectedFiles();

        } catch (OutOfMemoryError e) {
            // Catching OutOfMemoryError lets the run end with a warning instead of killing the
            // thread. The return still passes through the finally block, which restores the cursor
            // and writes the report.
            System.gc();
            report.report(Reportable.WARNING, "メモリ不足でオルソ貼り付け処理を中断しました");
            report.report(Reportable.SEPARATOR, null);                                 // Divide Line
            appMediator.showWarningDialog("メモリ不足でオルソ貼り付け処理を中断しました");
            return;

        } catch (Exception e) {
            // Other exceptions only print a stack trace and show the user no dialog. The finally
            // block still reports the end of the run.
            e.printStackTrace();
            return;

        } finally {
            // Dropping the part textures lets their data be collected even when mapTexture ended
            // early on a cancel or an error. It also stops getActivity from asking them for a
            // message.
            partTextures = null;
            
            // 処理完了
            progressStatus = PROGRESS_DONE;
            frame.setCursor(currentCursor);
            statusBar.message(MENU_NAME + " 終了 " + perf.getMemoryInformation(true));
            report.report(Reportable.SEPARATOR, null);                                 // Divide Line
            perf.report(report);
            report.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
            appMediator.showReportLastRow();
        }
    }

    /**
     * フォルダ・ファイル選択ダイアログで選択されたファイル・ディレクトリに基づいて、TINに対する貼り付け処理を実行します。
     */
    private void mapSelectedFiles() {
        appMediator.popReportPanel();                               // レポートパネル表示

        // 対象ファイルの取得
        LandFrame frame = appMediator.getLandFrame();
        LandStatusBar statusBar = appMediator.getLandStatusBar();
        LandReport report = appMediator.getLandReport();
        File[] selectedFiles = fileChooser.getSelectedFiles();
        // isFiles stays true only if every selected entry is a regular file, and only then do
        // files get an "n/total" counter. Example: a.jpg, b.jpg and c.jpg get " 1/3", " 2/3" and "
        // 3/3". A folder plus one file gives that file an empty counter, and a single file also
        // gets none.
        boolean isFiles = true;
        for (int i = 0; i < selectedFiles.length; i++) {
            if ( ! selectedFiles[i].isFile() ) {
                isFiles = false;
                break;
            }
        }

        // 選択ファイル
        String counter = "";
        for (int i = 0; i < selectedFiles.length; i++) {
            if (selectedFiles[i].isDirectory()) {                       // 選択ファイルがディレクトリの場合
                mapDirectory(selectedFiles[i]);
            }
            else if (selectedFiles[i].isFile()) {                       // 選択ファイルが通常ファイルの場合
                if (isFiles) {
                    counter = (selectedFiles.length > 1 ? " " + (i+1) + "/" + selectedFiles.length : "");
                }
                mapFile(selectedFiles[i], false, counter);
                // Reset after each file so the next entry starts from the done stage.
                progressStatus = PROGRESS_DONE;
            }

            // 中断チェック
            if (isCanceled) {
                break;
            }
        }

        // 中断処理
        if (isCanceled) {
            report.report(Reportable.WARNING, "処理を中断しました");
        }
    }

    /**
     * 指定されたディレクトリの中でワールドファイル名が得られるファイルを読み込み、
     * TIN貼り付け処理を進めます。
     * 
     * @param directory 処理の対象ディレクトリ
     */
    private void mapDirectory(File directory) {
        // ディレクトリ下のファイル取得
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read. Such folders
        // are skipped, as are empty ones.
        if (files == null) {
            return;
        }
        int fileCount = files.length;
        if (fileCount == 0) {
            return;
        }
        for (int i = 0; i < fileCount; i++) {
            if (files[i].isDirectory()) {
                // Subfolders are searched depth first, to any depth.
                mapDirectory(files[i]);
            }
            else if (files[i].isFile() && TFWDataUtil.getWorldFileName(files[i].getName()) != null) {
                mapFile(files[i], true, "");
                progressStatus = PROGRESS_DONE;
            }

            // インタラプト
            if (isCanceled) {
                break;
            }
        }
    }

    /**
     * 引数で指定されたファイルを読み込み、TIN貼り付け処理を進めます。
     * 
     * @param selectedFile 処理の対象ファイル
     * @param auto ディレクトリ内のファイルとして処理する場合にtrue
     * @param counter プログレスモニターに表示する件数テキスト
     */
    private void mapFile(File selectedFile, boolean auto, String counter) {

        // Reset first so that each early return below leaves the stage at done without needing its
        // own reset.
        progressStatus = PROGRESS_DONE;

        // nullチェック
        if (selectedFile == null) {
            ErrorLog.println("TextureMappingAction::process3 null selecteFile");
            return;
        }

        // 各クラスの取得
        LandFrame frame = appMediator.getLandFrame();
        TriPointTile sourceTriPointTile;
        // The selected TIN's mediator supplies the tile directly. Without one, the tile is looked
        // up by group ID, and a missing tile ends this file without a message.
        if (tinMediatorOrg != null) {
            sourceTriPointTile = tinMediatorOrg.getTriPointTile();
        }
        else {
            sourceTriPointTile = appMediator.getTriPointTile(tinGroupID);
        }
        if (sourceTriPointTile == null) {
            return;
        }

        // メッセージ管理クラス取得
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, "元のTINの三角ポリゴン数=" + sourceTriPointTile.size());

        // TINが存在するかチェック
        if (sourceTriPointTile.size() == 0) {
            // This warning does not depend on auto. A folder of images mapped against an empty TIN
            // therefore shows one dialog per image.
            appMediator.showWarningDialog(MENU_NAME, "TINがありません " + selectedFile.getName());
            return;
        }

        // 貼り付ける対象矩形を取得
        Rect2d imageRect = getMappingRectangle(selectedFile, auto);
        // With auto true, a file whose rectangle cannot be found is dropped without a message.
        if (imageRect == null) {
            if (auto == false) {
                report.report(Reportable.WARNING, "オルソ画像" + selectedFile.getName() + "を貼り付ける領域が特定できませんでした");
            }
            return;
        }

        // 貼り付ける対象矩形がTINの領域と重なるかチェック
        if (! sourceTriPointTile.getWholeRect2d().isIntersect(imageRect)) {
            // Only the two bounding rectangles are compared. The image is skipped when they do not
            // intersect, and any overlap is enough to go on.
            if (auto == false) {
                report.report(Reportable.WARNING, "オルソ画像" + selectedFile.getName() + "を貼り付ける領域とTINの領域がずれています");
            }
            return;
        }

        // プログレスモニター開始
        progressStatus = PROGRESS_INIT;
        // The monitor starts only after the image is known to be placed and to overlap the TIN, so
        // skipped files never start one.
        new Monitor(this, selectedFile.getName() + counter).spawn(frame);

        // The finally block below returns the stage to done on every exit, including the cancel
        // returns, so getProgress then reports 100.
        try {
            // イメージを読み込みます
            progressStatus = PROGRESS_READ_IMAGE;

            // イメージをロード
            BufferedImage orthoImage = null;
            try {
                orthoImage = ImageIO.read(selectedFile);
            } catch (IOException e) {
                ErrorLog.println("TextureMappingAction::process3 exception");
                e.printStackTrace();
            }

            // ImageIO.read returns null when no reader accepts the file. An IOException also
            // leaves orthoImage null, so both cases end in this warning.
            if (orthoImage == null) {
                appMediator.showWarningDialog(MENU_NAME, "オルソ画像" + selectedFile.getName() + "をリードできませんでした");
                progressStatus = PROGRESS_DONE;
                return;
            }
            if (isCanceled) {
                return;
            }

            int imageWidth = orthoImage.getWidth(frame);
            int imageHeight = orthoImage.getHeight(frame);

            // テクスチャ貼り付けの計算
            progressStatus = PROGRESS_SET_COORD;

            // 頂点のテクスチャ座標指定
            sourceTriPointTile.setTextureCoordinate(imageRect);

            if (isCanceled) {
                return;
            }

            // mapTexture continues the stage sequence from PROGRESS_PART_IMAGE. It receives the
            // source tile, which now carries texture coordinates set against imageRect.
            mapTexture(orthoImage, imageRect, sourceTriPointTile, selectedFile);

        } finally {
            progressStatus = PROGRESS_DONE;
        }
    }

    /**
     * 部分テクスチャを作成してTINシーンに貼り付け、TINシーンとTINデータをペアにしてTIN管理に登録＆表示します。
     * 
     * @param image 読み込んだ画像データ
     * @param imageRect 読み込んだ画像の位置データ
     * @param sourceTriPointTile 元画像を貼り付けてよい領域のデータ
     * @param selectedFile データ表示のためのファイルデータ、またファイルデータからTINデータ作成時の名称を決める
     */
    private void mapTexture(BufferedImage image, Rect2d imageRect, TriPointTile sourceTriPointTile, File selectedFile) {

        // 画像の位置調整
        progressStatus = PROGRESS_PART_IMAGE;

        // プロパティ取得
        boolean isHighResolution = textureMappingPanel.isResolutionHigh();
        // The TIN's bounding rectangle goes to loadTexture alongside the image rectangle that
        // PartTextures holds.
        Rect2d validRect = sourceTriPointTile.getWholeRect2d();
        LandFrame frame = appMediator.getLandFrame();

        // 部分テクスチャの生成
        partTextures = new PartTextures(imageRect);
        // partTextures is a field, set just above, so that getActivity can show its progress
        // message while loadTexture runs on this thread.
        Texture2D[] partTextureArray = partTextures.loadTexture(image, isHighResolution, validRect, frame);

        // This cancel return, and the later ones, leave before the scene is added anywhere, so
        // nothing partial appears in the view or the data tree.
        if (isCanceled) {
            return;
        }

        // テクスチャ貼り付けのための補間点も設定する
        Vector3d offsetVector = appMediator.getOffsetVector();

        // ポリゴン数＋補間点の総数
        int polygonCount = sourceTriPointTile.size();

        // The new tile spans imageRect and is sized from the source polygon count and
        // POLYGON_PER_TILE. It is the tile that shiftTexCoord re-maps coordinates against, and it
        // becomes the data of the new TIN group.
        TriPointTile mapTriPointTile = new TriPointTile(imageRect, polygonCount, POLYGON_PER_TILE);

        // テクスチャ貼り付けの実行
        progressStatus = PROGRESS_MAPPING;

        // 貼り付けシーンを作成
        Color lineColor = null;
        boolean isTextureEnable = true;
        boolean imageHintPhoto = textureMappingPanel.isImageHintPhoto();
        // The line colour is null and texturing is on. The photo hint comes from the settings
        // panel.
        TINScene scene = new TINScene(lineColor, partTextureArray, isTextureEnable, imageHintPhoto);

        // Every triangle-list index from 0 to 35 is visited. Null and empty lists are skipped, and
        // each non-empty list is re-mapped and added to the scene under the same index with the
        // view offset vector.
        for (int i = 0; i < 36; i++) {
            ArrayList triPointList = sourceTriPointTile.getTriPointList(i);
            if (triPointList != null) {
                if (triPointList.size() > 0) {
                    // 頂点リストのテクスチャ座標を付け替え
                    scene.addTriPoint(partTextures.shiftTexCoord(triPointList, mapTriPointTile), i, offsetVector);
                }
            }
            if (isCanceled) {
                return;
            }
        }

        progressStatus = PROGRESS_DISPLAY;

        // Cleared once loading and re-mapping are done. getActivity reads it only in the
        // part-image stage.
        partTextures = null;

        // 表示オフセットの設定を元画像のTINに合わせる
        double sourceOffset = -0.1;
        // Without a source mediator the offset defaults to -0.1. The new scene gets the offset
        // value of the code that getUpperOffset returns for the source's code, and that same code
        // is later passed to createOperatoinTree.
        if (tinMediatorOrg != null) {
            TINScene sourceScene = tinMediatorOrg.getTinScene();
            sourceOffset = sourceScene.getElevOffset();
        }
        int sourceCode = TINMediator.getOffsetCode(sourceOffset);
        int code = TINMediator.getUpperOffset(sourceCode);
        scene.setElevOffset(TINMediator.getOffsetValue(code));

        // 表示ON
        isTextureEnable = true;
        scene.setTextureEnable(isTextureEnable);
        // This is the last cancel check. After it, the scene is compiled and registered
        // unconditionally.
        if (isCanceled) {
            return;
        }

        // コンパイル
        scene.getSceneGroup().compile();

        // TINマッピング画面に追加
        appMediator.getTrunkScene().addTinGroup(scene.getSceneGroup());

        // TINメディエータ作成
        TINMediator.getOffsetCode(scene.getElevOffset());
        // The group is named after the image file, so mapping the same image twice gives two
        // groups with the same name.
        String newGroupName = "オルソ " + selectedFile.getName();
        TINMediator newTinMediator = new TINMediator(mapTriPointTile, scene, 29, newGroupName, null, appMediator);

        // TINメディエータ リストに追加
        int newGroupID = 0;
        // The new mediator is added under group ID 0, the same ID used for its tree node below.
        appMediator.addTinMediator(newGroupID, newTinMediator);

        // データ管理ツリーにTIN操作ノード追加
        DataManager dm = appMediator.getDataManager();
        // The tree node gets the offset code computed above, which matches the scene's elevation
        // offset.
        dm.addTinNode(newGroupID, newTinMediator.createOperatoinTree(newGroupID, dm.getDefaultTreeModel(), code, true));

        // 情報表示
        appMediator.getLandReport().report(Reportable.REPORT, selectedFile.getAbsolutePath() + " を" + (isHighResolution ? "高解像度" : "低解像度") + "で貼り付けました");

        // 終了
        progressStatus = PROGRESS_DONE;
    }

    /**
     * 処理対象領域を求めます。処理対象領域の1つ目は、ワールドファイルによる領域です。
     * 2つ目は、GeoTIFFによる領域です。
     * 3つ目は、読み込まれた図郭の名称に一致するファイル名であるかの検索です。
     * 
     * @param file 貼り付け対象のファイル
     * @param auto ディレクトリ内のファイルとして処理する場合はtrue
     * @return 処理対象領域の矩形。特定できない場合はnull
     */
    private final Rect2d getMappingRectangle(File file, boolean auto) {

        LandReport report = appMediator.getLandReport();

        // 処理対象領域の計算
        if (textureMappingPanel.isRefWorldFile()) {
            // ワールドファイルによる領域算出
            String imgFileName = file.getAbsolutePath();
            // Without an extension no world-file name is derived and this source is skipped. A
            // missing or unreadable world file, or a null rectangle from it, also falls through to
            // the GeoTIFF source.
            String ext = StringUtil.getFileExtension(imgFileName);
            String twdFileName = null;
            if (ext != null) {
                twdFileName = TFWDataUtil.getWorldFileName(imgFileName);
            }
            if (twdFileName != null) {
                TFWData tfwData = new TFWData();
                boolean success = tfwData.readWorldFile(twdFileName, report);
                if (success) {
                    // 処理対象領域を計算する
                    Rect2d imageRect = tfwData.getWorldRectangle(file);
                    if (imageRect != null) {
                        if (auto == false) {
                            // 処理メッセージの追加
                            report.report(Reportable.REPORT, "ワールドファイル " + twdFileName + " からオルソ画像を貼り付ける領域を取得");
                            // The report labels swap the axes: the printed X is the rectangle's Y
                            // value and the printed Y is its X value. The same swap appears in
                            // every coordinate report below.
                            report.report(Reportable.REPORT, " 左下 X=" + Fmt.fmt(imageRect.minY, 1) + " Y=" + Fmt.fmt(imageRect.minX, 1));
                            report.report(Reportable.REPORT, " 右上 X=" + Fmt.fmt(imageRect.maxY, 1) + " Y=" + Fmt.fmt(imageRect.maxX, 1));
                        }
                        return imageRect;
                    }
                }
            }
        }

        // GeoTIFFからの算出
        if (textureMappingPanel.isRefGeoTIFF()) {

            // GeoTIFFから領域を取得
            Rect2d imageRect = TIFUtil.getWorldRectangle(file);
            // A null rectangle falls through to file-name matching. When all four bounds lie
            // strictly inside 0 to 180 for X and 0 to 90 for Y, they are taken as longitude and
            // latitude in degrees, as the B/L report lines show. Example: 139.5,35.5 to 139.6,35.6
            // is converted, while a bound of 0 or below is kept as it is.
            if (imageRect != null) {

                // 緯度経度の範囲内であれば変換
                if (0d < imageRect.minX && imageRect.minX < 180d && 0d < imageRect.minY && imageRect.minY < 90d
                    && 0d < imageRect.maxX && imageRect.maxX < 180d && 0d < imageRect.maxY && imageRect.maxY < 90d) {

                    // 指定座標系で平面直角座標系に変換
                    int coordNumber = textureMappingPanel.getCoordNumber();
                    // calcXYDegree reports success and leaves its result in the static fields
                    // coordinateX and coordinateY. The south-west result must therefore be copied
                    // out before the second call overwrites them.
                    if (BL2XY.calcXYDegree(imageRect.minX, imageRect.minY, coordNumber)) {

                        // 左下
                        double lpSW_X = BL2XY.coordinateX;
                        double lpSW_Y = BL2XY.coordinateY;

                        // If either conversion fails, the rectangle keeps its degree values and is
                        // still returned below.
                        if (BL2XY.calcXYDegree(imageRect.maxX, imageRect.maxY, coordNumber)) {
                            // 処理メッセージの追加
                            report.report(Reportable.REPORT, "GeoTIFF 南西 B=" + Fmt.fmt(imageRect.minY, 6) + " L=" + Fmt.fmt(imageRect.minX, 6));
                            report.report(Reportable.REPORT, "GeoTIFF 北東 B=" + Fmt.fmt(imageRect.maxY, 6) + " L=" + Fmt.fmt(imageRect.maxX, 6));
                            report.report(Reportable.REPORT, "GeoTIFF 平面直角座標系=" + coordNumber + "に変換");

                            // 右上
                            double rpNE_X = BL2XY.coordinateX;
                            double rpNE_Y = BL2XY.coordinateY;

                            // 左下を西南の点とした座標に修正
                            imageRect.minX = lpSW_X;
                            imageRect.minY = lpSW_Y;
                            imageRect.maxX = rpNE_X;
                            imageRect.maxY = rpNE_Y;
                        }
                    }
                }

                // 処理メッセージの追加
                report.report(Reportable.REPORT, "GeoTIFF " + file.getName() + "からオルソ画像を貼り付ける領域を計算");
                // Unlike the world-file and file-name sources, these lines are reported even when
                // auto is true.
                report.report(Reportable.REPORT, " 左下 X=" + Fmt.fmt(imageRect.minY, 1) + " Y=" + Fmt.fmt(imageRect.minX, 1));
                report.report(Reportable.REPORT, " 右上 X=" + Fmt.fmt(imageRect.maxY, 1) + " Y=" + Fmt.fmt(imageRect.maxX, 1));
                return imageRect;
            }
        }

        // 図郭の名称とファイル名でマッチングする
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int dmCount = dmMediatorList.size();

        // File-name matching needs at least one loaded sheet. Otherwise, or when the option is
        // off, the result is null.
        if (textureMappingPanel.isRefFileName() && dmCount > 0) {
            Rect2d imageRect = null;

            // Names are compared without their extensions.
            String imgFileName = StringUtil.getBodyName(file.getName());
            for (int i = 0; i < dmCount; i++) {
                // Sheets are tried in list order, and the first one matching as a whole or in part
                // decides the result. Example: sheet "img010" and image "map0103" fail the
                // whole-sheet test because their lengths differ, but match "img0103", which gives
                // part 3.
                DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
                Rect2d dmRect = dmMediator.getDmData().getSheetRect();
                String dmFileName = StringUtil.getBodyName(dmMediator.getOpenFile().getName());

                // 全部
                if (isMatchName(imgFileName, dmFileName)) {
                    // A clone is returned so that later changes to the result do not reach the
                    // sheet's own rectangle.
                    imageRect = (Rect2d)dmRect.clone();
                    report.report(Reportable.REPORT, "図郭 " + dmFileName + " の全体がオルソ画像を貼り付ける領域");
                }

                // 左上
                else if (isMatchName(imgFileName, dmFileName + "1")) {
                    // A name equal to the sheet name plus 1, 2, 3 or 4 selects that part of the
                    // sheet through createPart.
                    imageRect = dmRect.createPart(1);
                    report.report(Reportable.REPORT, "図郭 " + dmFileName + " の左上がオルソ画像を貼り付ける領域");
                }

                // 右上
                else if (isMatchName(imgFileName, dmFileName + "2")) {
                    imageRect = dmRect.createPart(2);
                    report.report(Reportable.REPORT, "図郭 " + dmFileName + " の右上がオルソ画像を貼り付ける領域");
                }

                // 左下
                else if (isMatchName(imgFileName, dmFileName + "3")) {
                    imageRect = dmRect.createPart(3);
                    report.report(Reportable.REPORT, "図郭 " + dmFileName + " の左下がオルソ画像を貼り付ける領域");
                }

                // 右下
                else if (isMatchName(imgFileName, dmFileName + "4")) {
                    imageRect = dmRect.createPart(4);
                    report.report(Reportable.REPORT, "図郭 " + dmFileName + " の右下がオルソ画像を貼り付ける領域");
                }

                // メッセージ表示
                if (imageRect != null) {
                    if (auto == false) {
                        report.report(Reportable.REPORT, " 左下 X=" + Fmt.fmt(imageRect.minY, 1) + " Y=" + Fmt.fmt(imageRect.minX, 1));
                        report.report(Reportable.REPORT, " 右上 X=" + Fmt.fmt(imageRect.maxY, 1) + " Y=" + Fmt.fmt(imageRect.maxX, 1));
                    }
                    return imageRect;
                }
            }
            // No sheet matched as a whole or in any of the four parts.
            return null;
        }

        return null;
    }

    /**
     * 2つの名称の一致を判断します。一致した、あるいは「それっぽい」場合にtrueを返します。
     * 
     * @param name1 比較する名称のうちの1つ
     * @param name2 比較する名称のうちの1つ
     * @return マッチ（一致した、あるいは「それっぽい」）場合true
     */
    private boolean isMatchName(String name1, String name2) {

        // 大文字小文字は無視
        if (name1.compareToIgnoreCase(name2) == 0) {
            return true;
        }

        // 長さが異なるか3文字以下なら不一致
        int length = name1.length();
        // After the exact test, a match needs equal lengths over 3 characters, both names starting
        // with img, tin or map in any case, and equal remainders ignoring case. Example: "IMG12ab"
        // and "map12AB" match. "img" and "map" do not, being only 3 long, and "img12" and "abc12"
        // do not either.
        if (length != name2.length()
            || length <= 3) {
            return false;
        }

        // 冒頭文字列がimg, tin, mapのいずれか
        String name1Lower3 = name1.substring(0, 3).toLowerCase();
        String name2Lower3 = name2.substring(0, 3).toLowerCase();

        if (name1Lower3.compareTo("img") == 0
            || name1Lower3.compareTo("tin") == 0
            || name1Lower3.compareTo("map") == 0) {

            if (name2Lower3.compareTo("img") == 0
                || name2Lower3.compareTo("tin") == 0
                || name2Lower3.compareTo("map") == 0) {

                // 残り部分の文字列が一致
                String name1Left = name1.substring(3);
                String name2Left = name2.substring(3);

                return (name1Left.compareToIgnoreCase(name2Left) == 0);
            }
        }

        return false;
    }

    //-------------------------------------------------------------------------
    // 以下、インタフェースのメソッド

    /**
     * 進捗率を返します。
     * @return 進捗率（％）
     */
    public int getProgress() {

        // The percentages are fixed per stage rather than measured. Initialising and reading the
        // image both report 0, and an unknown status reports 100, the same as done.
        switch(progressStatus) {
            case PROGRESS_INIT:
                return 0;

            case PROGRESS_READ_IMAGE:
                return 0;

            case PROGRESS_SET_COORD:
                return 10;

            case PROGRESS_PART_IMAGE:
                return 20;

            case PROGRESS_MAPPING:
                return 80;

            case PROGRESS_DISPLAY:
                return 90;

            case PROGRESS_DONE:
                return 100;

            default:
                return 100;
        }
    }

    /**
     * 作業メッセージを返します。
     * 
     * @return 作業メッセージ
     */
    public String getActivity() {

        // Each n/7 label is the stage constant plus one. Only the part-image stage adds detail,
        // taken from partTextures while that field is non-null.
        switch(progressStatus) {
            case PROGRESS_INIT:
                return "1/7 初期化中";

            case PROGRESS_READ_IMAGE:
                return "2/7 イメージリード中";

            case PROGRESS_SET_COORD:
                return "3/7 貼り付け位置計算中";

            case PROGRESS_PART_IMAGE:
                String currentPosMsg = "";
                if (partTextures != null) {
                    currentPosMsg = partTextures.getProgressMessage();
                }
                return "4/7 イメージの位置調整中 " + currentPosMsg;

            case PROGRESS_MAPPING:
                return "5/7 貼り付け処理中";

            case PROGRESS_DISPLAY:
                return "6/7 表示処理中";

            case PROGRESS_DONE:
                return "7/7 終了";

            default:
                return "";
        }
    }

    /**
     * 処理中のタスクを中断させます。
     */
    public void stopTask() {
        // Only raises the flag, which the worker notices at its next check. A run already past the
        // last check in mapTexture still finishes and registers its scene.
        isCanceled = true;
    }

    //-------------------------------------------------------------------------
    // 以下、ファイルフィルタ

    /**
     * JPEGのファイルだけを選択するファイルフィルタ。
     */
    private class JPGFileFilter extends FileFilter {
        /**
         * Directories are always accepted so that the user can navigate into them.
         */
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }

            String name = file.getName();

            // extDot > 0 rejects names whose only dot is the first character, such as ".jpg", and
            // the upper bound rejects a trailing dot. "photo.JPEG" yields "jpeg" and is accepted.
            int extDot = name.lastIndexOf('.');
            if (extDot > 0 && extDot < name.length() - 1) {
                String ext = name.substring(extDot + 1).toLowerCase();
                if (ext.equals("jpg") || ext.equals("jpeg")) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return "JPEG(*.jpg, *.jpeg)";
        }
    }

    /**
     * GIFのファイルだけを選択するファイルフィルタ。
     */
    private class GIFFileFilter extends FileFilter {
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }

            String name = file.getName();

            int extDot = name.lastIndexOf('.');
            // Uses the same extension rule as JPGFileFilter, so "map.GIF" is accepted and ".gif"
            // is not.
            if (extDot > 0 && extDot < name.length() - 1) {
                String ext = name.substring(extDot + 1).toLowerCase();
                if (ext.equals("gif")) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return "GIF(*.gif)";
        }
    }
}
