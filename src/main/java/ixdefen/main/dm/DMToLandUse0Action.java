/*
 * Builds land-use polygons from DM map data and counts the symbol points that fall inside each
 * one. A reusable dialog collects the settings, either interactively or from a batch file, after a
 * license check. process00 then runs the chain process01 to process04. It reads two class-code CSV
 * lists and the DM files, and keeps the boundary lines and symbol points whose codes are selected.
 * It joins the lines into a network, forms closed polygons, and counts enclosed points per class
 * code in one DataSet per polygon. The DataSets are sorted by their smallest counted code, written
 * to up to two shapefiles with prj files, and recorded as check or confirm entries. Every step
 * reads the shared dialog field, so one of the dialog methods must run before process00.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.dm.DMClassCodeUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPointUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMTupleUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * hasLicense, appMediator, landReport, menuName and the two consecutive counters are not declared
 * here; they come from WelraTroAction.
 */
public class DMToLandUse0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Menu label, also used as the title of the license confirmation and of the dialog.
     */
    private static final String MENU_NAME = "DMから土地利用ポリゴン";

    // 標高値
    private static final double ELEVATION_ZERO = 0.0;

    // 件数のフィールド名称
    private static final String FIELD_NAME_COUNT = "COUNT";
    // クラスコードのフィールド名称
    private static final String FIELD_NAME_CODE = "CODE";
    // 名称のフィールド名称
    private static final String FIELD_NAME_NAME = "NAME";


    // ダイアログ
    private DMToLandUse0Dialog dmToLandUse0Dialog;



    /**
     * 初期化する
     *
     *@param checkEnabled
     *@param appMediator
     */
    public DMToLandUse0Action(
            final boolean checkEnabled,
            final AppMediator appMediator) {

        // The menu name is passed to the superclass as the label of this action.
        super(MENU_NAME, checkEnabled, appMediator);
    }



    /**
     * ライセンス確認を行う
     */
    private void processCheckLicense() {

        // オプション指定がある場合
        if (OptOpt.option_shinei2170_co_jp_20200828()) {
            // Both checks only ever set the flag to true and nothing here clears it, so a license
            // seen once stays in effect for later runs of this action.
            hasLicense = true;
        }

        // 有効ライセンスがある場合
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }


    /**
     * ダイアログ処理 = ユーザ操作を受け付ける
     *
     *@return ダイアログで「OK」が選択された場合にtrueを戻す。
     */
    @Override
    public boolean processDialog() {

        // ライセンス確認を行う
        this.processCheckLicense();

        // ライセンスがない場合
        if (!hasLicense) {
            // Without a license the user may still go on, and the shapefile writer later adds a
            // watermark; declining here returns false before the dialog opens.
            if (!appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータが保存されません")){
            	return false;
            }
        }

        final String className = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();

        // 初回の処理
        if (dmToLandUse0Dialog == null) {
            // The dialog is built, packed and centred only on the first call. Later calls reuse it
            // and only call initialize, so it keeps its size and position between runs. Null is
            // passed where the batch variant passes its settings file.
            this.dmToLandUse0Dialog = new DMToLandUse0Dialog(
                    MENU_NAME, className, null, appMediator);

            // ダイアログ画面の状態設定とダイアログの表示状態を設定します
            this.dmToLandUse0Dialog.initialize();
            // レイアウトに従って各コンポーネントの適切なサイズを設定します
            this.dmToLandUse0Dialog.pack();

            // 画面中央に表示する
            this.dmToLandUse0Dialog.setLocationToCenter(landFrame);

        } else {
            // ダイアログ画面の状態設定とダイアログの表示状態を設定します
            this.dmToLandUse0Dialog.initialize();
        }

        this.dmToLandUse0Dialog.setVisible(true);

        // isOK is read after the dialog has been shown; only an OK choice returns true and lets
        // the caller go on to process00.
        if (!this.dmToLandUse0Dialog.isOK()) {
            return false;
        }

        return true;
    }


    /**
     * バッチ処理用のダイアログ処理
     *
     *@param batchFile           バッチ処理の設定ファイル
     *@param batchResultReporter バッチ処理での処理結果の報告先
     */
    public void processDialogForBatch(
            final File batchFile,
            final Reportable batchResultReporter) {

        // ライセンス確認を行う
        this.processCheckLicense();

        // Unlike processDialog, no license prompt is shown and the dialog is never made visible;
        // its settings come from batchFile rather than from the user.
        final String className = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();

        // 初回の処理
        if (this.dmToLandUse0Dialog == null) {
            // The first batch call hands batchFile to the constructor. A reused dialog gets it
            // through updateIni before initialize instead, so the new batch settings replace those
            // of the previous run.
            this.dmToLandUse0Dialog = new DMToLandUse0Dialog(
                    MENU_NAME, className, batchFile, appMediator);

            // ダイアログ画面の状態設定とダイアログの表示状態を設定します
            this.dmToLandUse0Dialog.initialize();
            // レイアウトに従って各コンポーネントの適切なサイズを設定します
            this.dmToLandUse0Dialog.pack();

            // 画面中央に表示する
            this.dmToLandUse0Dialog.setLocationToCenter(landFrame);

        } else {
            // バッチから呼び出されていることを通知し、iniファイルを読み込む
            this.dmToLandUse0Dialog.updateIni(true, batchFile);

            // ダイアログ画面の状態設定とダイアログの表示状態を設定します
            this.dmToLandUse0Dialog.initialize();
        }
    }


    /**
     * 処理を実行する
     *
     *@param checkInfo          境界線確認情報
     *@param confirmInfo        地番色塗確認情報
     *@param stateEdit         [i/o] 編集操作
     *@return 常にtrue
     */
    @Override
    public boolean process00(
            final CheckInfo checkInfo,
            final CheckInfo confirmInfo,
            final GeoStateEdit stateEdit) {

        // The results go to files and to the two CheckInfo objects; stateEdit is not used and the
        // return value is always true.
        this.process01(checkInfo, confirmInfo);

        return true;
    }


    /**
     * 実際の処理
     *
     *@param checkInfo   境界線確認情報
     *@param confirmInfo 地番色塗確認情報
     */
    private void process01(
            final CheckInfo checkInfo,
            final CheckInfo confirmInfo) {

        // ライセンス記録を行う
        if( !hasLicense ){
            // A missing license only produces a warning, and processing still continues into
            // process02.
            landReport.report(Reportable.WARNING,
                    menuName + " - " + "ライセンスが設定されていません");
        }

        this.process02(checkInfo, confirmInfo);
    }


    /**
     * 分類コードの読み込み
     *
     *@param checkInfo   境界線確認情報
     *@param confirmInfo 地番色塗確認情報
     */
    private void process02(
            final CheckInfo checkInfo,
            final CheckInfo confirmInfo) {

        // 読み込み対象
        final String openCsvTarget = this.dmToLandUse0Dialog.getOpenCsvTarget();
        // 読み込み対象がない場合
        if (openCsvTarget == null || openCsvTarget.length() == 0){
            // Each missing input ends the run early. Empty CSV paths end it silently, an empty or
            // missing DM path shows a warning dialog, and failed reads are reported to landReport.
            return;
        }

        // 読み込み対象
        File targetCsvFile = new File(openCsvTarget);
        // 境界の分類コードの有無
        boolean[] targetClassCode = DMClassCodeUtil.readClassCodeCsvFile(
                targetCsvFile, landReport, true);
        // 境界の種別がない場合
        if (targetClassCode == null) {
            // 境界の種別が指定されていません
            landReport.report(Reportable.WARNING,
                    targetCsvFile.getAbsolutePath() + " 境界の分類コードが指定されていません");
            // A null array means the CSV gave no usable codes; otherwise the array marks which
            // boundary line codes bound land-use areas and is used to filter lines in process03.
            return;
        }

        // 参考情報
        final String openCsvRefer = this.dmToLandUse0Dialog.getOpenCsvRefer();
        // 読み込み参考情報がない場合
        if (openCsvRefer == null || openCsvRefer.length() == 0) {
            return;
        }

        // 記号
        File referCsvFile = new File(openCsvRefer);
        // 記号の分類コードの有無
        boolean[] referClassCode = DMClassCodeUtil.readClassCodeCsvFile(
                referCsvFile, landReport, true);
        // 記号の種別がない場合
        if (referClassCode == null) {
            // 記号の種別がありません
            landReport.report(Reportable.WARNING,
                    referCsvFile.getAbsolutePath() + " 記号の分類コードが指定されていません");
            // The second list selects which point codes are counted inside the polygons.
            return;
        }

        // 入力対象
        final String openDm = this.dmToLandUse0Dialog.getOpenDm();
        // 対象がない場合
        if (openDm == null || openDm.length() == 0) {
            this.appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }

        // 対象ファイル
        final File dmFile = new File(openDm);
        // 存在確認
        if (!dmFile.exists()) {
            this.appMediator.showWarningDialog(
                    "ファイル[" + openDm + "]がありません");
            return;
        }

        // 読み込むファイルの一覧
        final File[] dmFiles = DMFileUtil.listupDmFiles(dmFile, landReport);
        // 一覧の確認
        if (dmFiles == null) {
            // listupDmFiles expands the given path into the .dm or .kih files to read; null means
            // none were found.
            landReport.report(Reportable.WARNING,
                    dmFile.getAbsolutePath() + "に.dmあるいは.kihがありません");
            // A null result from createDmData stops the run without any further message here.
            return;
        }

        // データ集合
        final DMData[] dmData = DMReadAction.createDmData(
                dmFiles, true, this.appMediator);
        // 正常な場合
        if (dmData != null) {
            // 次の処理へ
            this.process03(
                    dmData, targetClassCode, referClassCode,
                    checkInfo, confirmInfo);
        }
    }


    /**
     * 境界からポリゴンを構成し、含まれる記号を集計して出力する
     *
     *@param dmData           DMデータ集合
     *@param targetClassCode  読み込み対象の分類コード
     *@param referClassCode   参考対象の分類コード
     *@param checkInfo        境界線確認情報
     *@param confirmInfo      地番色塗確認情報
     */
    private void process03(
            final DMData[] dmData,
            final boolean[] targetClassCode,
            final boolean[] referClassCode,
            final CheckInfo checkInfo,
            final CheckInfo confirmInfo) {

        // The data is narrowed in stages, and each stage stops with a warning when it yields null:
        // all E1/E2 lines, those with a target code, all E5 points, and those with a reference
        // code.
        Chk.wrt("DMToLandUse0Action;;process03 dmData.length = " + dmData.length);

        // 面(E1)線(E2)をDMPolyline集合で取得します
        //  Type:	E1 面,  E2 外周線/内周線
        final DMPolyline[] dmPolyline0 = DMDataUtil.getDmPolylineArray(dmData);
        // 面(E1)線(E2)がない場合
        if (dmPolyline0 == null) {
            // 面(E1)線(E2)がありません
            landReport.report(Reportable.WARNING, "面(E1)線(E2)がありません");
            return;
        }

        Chk.wrt("DMToLandUse0Action;;process03 dmPolyline0.length = "
                + Fmt.insertComma(dmPolyline0.length));

        // 土地利用の境界種別を持つ面(E1)線(E2)だけに絞り込む
        final DMPolyline[] dmPolyline1 = DMPolylineUtil.extractDmPolyline(
                dmPolyline0, targetClassCode);
        // 土地利用の境界種別を持つ面(E1)線(E2)がない場合
        if (dmPolyline1 == null) {
            landReport.report(Reportable.WARNING,
                    "土地利用の区域の境界の分類コードの面(E1)線(E2)がありません");
            return;
        }

        Chk.wrt("DMToLandUse0Action;;process03 dmPolyline1.length = "
                + Fmt.insertComma(dmPolyline1.length));

        // 点(E5)をDMPoint集合で取得します
        final DMPoint[] dmPoint0 = DMDataUtil.getDmPointArray(dmData);
        // 点(E5)がない場合
        if (dmPoint0 == null) {
            // 点(E5)がありません
            landReport.report(Reportable.WARNING, "点(E5)がありません");
            return;
        }

        Chk.wrt("DMToLandUse0Action;;process03 dmPoint0.length = "
                + Fmt.insertComma(dmPoint0.length));

        // 参考分類コードを持つ点(E5)だけを抽出
        final DMPoint[] dmPoint1 = DMPointUtil.extractDmPoint(dmPoint0,
                referClassCode);
        // 参考分類コードを持つ点(E5)がない場合
        if (dmPoint1 == null) {
            landReport.report(Reportable.WARNING,
                    "土地利用の区域の境界の分類コードの面(E1)線(E2)がありません");
            return;
        }

        // The point checker built next covers only the filtered points and is shared by every
        // polygon in process04, so it is created once rather than per polygon.
        Chk.wrt("DMToLandUse0Action;;process03 dmPoint1.length = "
                + Fmt.insertComma(dmPoint1.length));

        // 点判定を行う
        final PointChecker pointChecker = DMTupleUtil.createPointChecker(dmPoint1, true);

        // 境界線の3Dポリライン
        final Polyline3d[] polyline3d = new Polyline3d[dmPolyline1.length];

        // 3D化
        for (int i = 0; i < dmPolyline1.length; i++) {
            // 3dポリラインへ
            polyline3d[i] = dmPolyline1[i].createPolyline3d();
            // z値をセット
            polyline3d[i].setZ(ELEVATION_ZERO);
        }

        // ネットワーク化
        final NetWork netWork = NetWorkUtil.createNetWork(polyline3d);

        // ネットワークポリゴンの成形
        netWork.createPolygon(false, null, "");

        // 面タイプを取得
        final NetPolygon[] netPolygon = netWork.getNetPolygon();
        // 有効な面がない場合
        if (netPolygon == null) {
            // 土地利用の区域の境界からポリゴンが構成できません
            landReport.report(Reportable.WARNING,
                    "土地利用の区域の境界からポリゴンが構成できません");
            // Every line was given elevation zero before the network was built, so joining and
            // polygon forming work on plan coordinates only. A null polygon list ends the run.
            return;
        }

        Chk.wrt("DMToLandUse0Action::process03 netPolygon.length = "
                + netPolygon.length);

        // 値設置
        final DataSet[] dataSet = new DataSet[netPolygon.length];

        // One DataSet is made per network polygon and filled by process04 before the sort.
        // getClassCodeMin caches its first answer, so all counts must be complete before
        // Arrays.sort calls compareTo.
        for (int i = 0; i < netPolygon.length; i++) {
            // 閉曲線を決定します
            final Polyline3d polyline3dLoop = netPolygon[i].createPolyline3d();
            // 値設置
            dataSet[i] = this.new DataSet(polyline3dLoop);
            // DM点データから地点データを組み込む
            this.process04(dataSet[i], pointChecker, checkInfo, confirmInfo);
        }

        // ソート
        Arrays.sort(dataSet);

        // シェイプファイル
        this.processSaveShp(dataSet, true);
        // The match-only file is written first and then the full list; each call returns quietly
        // when its output path is empty. Both calls work on copies of the loops, so the reversal
        // inside one does not affect the other or the check info.
        this.processSaveShp(dataSet, false);

        // 境界線確認情報、地番色塗確認情報を保存
        this.processCheckInfo(dataSet, checkInfo, confirmInfo);
    }


    /**
     * DM点データから地点データを組み込む
     *
     *@param dataSet     処理対象のポリゴン領域
     *@param pointChecker 点判定を行う
     *@param checkInfo   境界線確認情報
     *@param confirmInfo 地番色塗確認情報
     */
    private void process04(
            final DataSet dataSet,
            final PointChecker pointChecker,
            final CheckInfo checkInfo,
            final CheckInfo confirmInfo) {

        // ポリゴンの閉曲線
        final Polyline3d polyline3dLoop = dataSet.getPolyline3dLoop();

        // 内部点の一覧
        final Point3s[] inside = pointChecker.listInPolygon(
                polyline3dLoop.size(), polyline3dLoop.getX(), polyline3dLoop.getY(), false);

        // 一件もない場合
        if (inside == null || inside.length == 0){
            // No enclosed points leaves every count at zero. Such a polygon sorts to the front and
            // is written with COUNT 0.
            Chk.wrt("DMToLandUse0Action;;process04 point3s is null");
            return;
        }

        Chk.wrt("DMToLandUse0Action;;process04 point3s.length = " + inside.length);

        // Each inside point carries its DM tuple as its source, and its class code is used
        // directly as an index into the counts. For example, two points of code 3 and one of code
        // 7 give classCode[3] = 2 and classCode[7] = 1.
        for (int i = 0; i < inside.length; i++) {
            // 記号を取得
            final DMTuple target = (DMTuple) inside[i].getSource();
            // 記号の分類コード
            final int classCode = target.getClassCode();
            // カウントを加算
            dataSet.classCode[classCode]++;
        }
    }


    /**
     * シェイプファイルを保存し、prjファイルを出力します
     *@param dataSet   処理対象のポリゴン領域
     *@param matchOnly true:一致のみ false:全一覧
     **/
    private void processSaveShp(
            final DataSet[] dataSet,
            final boolean matchOnly) {

        // 出力ファイル名
        String saveShp;
        // 一致のみ
        if (matchOnly) {
            saveShp = this.dmToLandUse0Dialog.getSaveShpMatch();
        // 一覧
        } else {
            saveShp = this.dmToLandUse0Dialog.getSaveShpWhole();
        }

        // 存在チェック
        if (saveShp == null || saveShp.length() == 0) {
            // An empty path means this output was not requested.
            return;
        }

        // 拡張子の確認
        if (!StringUtil.isSameExtension(saveShp, "shp")) {
            // A name lacking the shp extension gets it appended, so "out" becomes "out.shp".
            saveShp = saveShp + ".shp";
        }

        // 出力ファイル
        final File saveFile = new File(saveShp);

        //***
        // フィールド項目名称のリストを作成する
        //***

        // 最大クラスコード記号数
        int classCodeMax = 1;

        // classCodeMax becomes the largest number of distinct codes in any one polygon, and never
        // less than 1. It sets how many numbered CODE/NAME pairs the full list needs.
        for (int i = 0; i < dataSet.length; i++) {
            // 記号数の取得
            final int classCodeSize = dataSet[i].getClassCodeSize();
            // より多い記号数がある場合
            if (classCodeSize > classCodeMax) {
                classCodeMax = classCodeSize;
            }
        }

        // フィールド項目数
        int fieldNameSize = 1;
        // 一致するものだけ
        if (matchOnly) {
            fieldNameSize = fieldNameSize + 2;  // クラスコード＋「名称」
        } else {
            // Full list: COUNT plus CODEn and NAMEn for n = 1 to classCodeMax, so a maximum of 3
            // gives 7 fields. Match-only always has 3 fields: COUNT, CODE and NAME.
            fieldNameSize = fieldNameSize + classCodeMax*2;  // クラスコード＋「名称」
        }

        // フィールド設定
        final String[] fieldName = new String[fieldNameSize];
        final char[] fieldType = new char[fieldNameSize];
        final int[] fieldLength = new int[fieldNameSize];
        // The decimal, offset and flag arrays stay zero-filled; only name, type and length are set
        // per field.
        final int[] fieldDecimal = new int[fieldNameSize];
        final int[] fieldOffset = new int[fieldNameSize];
        final int[] fieldFlag = new int[fieldNameSize];

        // fieldCount is the index of the field just filled, and it is advanced before each later
        // field is set.
        int fieldCount = 0;

        // 件数のフィールド名称
        fieldName[fieldCount] = FIELD_NAME_COUNT;
        fieldType[fieldCount] = 'N';
        // 最大長さ
        fieldLength[fieldCount] = 4;

        // 一致以外の場合
        if (matchOnly == false) {

            // 最大数取得
            for (int i = 0; i < classCodeMax; i++) {
                // カウントアップ
                fieldCount++;
                // クラスコードのフィールド名称+連番
                fieldName[fieldCount] = FIELD_NAME_CODE + (i + 1);
                fieldType[fieldCount] = 'N';
                // 最大長さ
                fieldLength[fieldCount] = 4;
                // 名称のフィールド名称+連番
                fieldCount++;
                fieldName[fieldCount] = FIELD_NAME_NAME + (i + 1);
                fieldType[fieldCount] = 'C';
                // 最大長さ
                fieldLength[fieldCount] = 254;
            }

        // 一致のみの場合
        } else {

            // カウントアップ
            fieldCount++;
            // クラスコードのフィールド名称
            fieldName[fieldCount] = FIELD_NAME_CODE;
            fieldType[fieldCount] = 'N';
            // 最大長さ
            fieldLength[fieldCount] = 4;
            // 名称のフィールド名称
            fieldCount++;
            fieldName[fieldCount] = FIELD_NAME_NAME;
            fieldType[fieldCount] = 'C';
            // 最大長さ
            fieldLength[fieldCount] = 254;
        }

        // シェイプファイルへの格納準備
        final SHPData shpData = new SHPData(
                5, saveFile.getName(),
                saveFile.getAbsolutePath(),
                fieldName,
                fieldType,
                fieldLength,
                fieldDecimal,
                fieldOffset,
                fieldFlag,
                this.landReport);

        // 編集を行う
        shpData.setEditable();

        // 出力した件数
        int recordCount = 0;

        // In match-only mode only polygons with exactly one distinct code are written, so
        // classCodeAll[0] is present there. In full mode every polygon is written, and one with no
        // symbols gets only COUNT 0 because classCodeAll is null.
        for (int i = 0; i < dataSet.length; i++) {

            // 一致以外の場合、もしくは、記号数が1の場合
            if (!matchOnly || dataSet[i].getClassCodeSize() == 1) {
                // レコード作成
                final SHPRecord record = shpData.createNewRecord();
                // 件数をセット
                record.setAttributeInt(FIELD_NAME_COUNT, dataSet[i].getClassCodeSize());

                // 出力する分類コードの一覧
                final int[] classCodeAll = dataSet[i].getClassCodeAll();

                // 一致のみの場合
                if (matchOnly) {
                    // クラスコード
                    record.setAttributeInt(FIELD_NAME_CODE, classCodeAll[0]);
                    // クラスコード名称
                    record.setAttributeString(FIELD_NAME_NAME,
                            DMInfo.getCodeName(classCodeAll[0], true, true));

                // 一覧の場合
                } else if (classCodeAll != null) {
                    // Codes arrive in ascending order, so CODE1 holds the smallest. Polygons with
                    // fewer codes than classCodeMax leave the higher numbered pairs unset.
                    for (int j = 0; j < classCodeAll.length; j++) {
                        // クラスコード
                        record.setAttributeInt(
                                FIELD_NAME_CODE + (j + 1), classCodeAll[j]);
                        // クラスコード名称
                        final String className = DMInfo.getCodeName(classCodeAll[j], true, true);
                        //クラスコード名称
                        record.setAttributeString(
                                FIELD_NAME_NAME + (j + 1), className);
                    }
                }

                // ポリゴンを取得
                final Polyline3d polyline3d = dataSet[i].getPolyline3dLoop();
                // ネットワークの面は左回りなので、シェープファイルの外周の右回りにする
                polyline3d.reverse();

                // ポリゴングループ化
                record.addElement(new SHPPolyline(polyline3d, true, false, record));
                // getPolyline3dLoop returned a clone, so the reversal above changes only this
                // record's copy of the loop.
                shpData.addRecord(record);
                // カウントアップ
                recordCount++;
            }
        }

        // ファイルへ出力
        if (recordCount > 0) {
            // シェイプファイルの書き込み
            final boolean withWatermark = (!hasLicense);
            // Nothing is written unless at least one record was made. Without a license the
            // shapefile gets a watermark. The prj file uses the dialog's coordinate system number
            // and is written only when the shapefile write reports success.
            if (SHPWriteUtil.writeShpFile(shpData, saveFile, this.landReport,
                    "レコード数=" + Fmt.insertComma(recordCount), withWatermark)) {
                // 出力座標系
                final int outCoordSystem
                        = this.dmToLandUse0Dialog.getCoordSystemNumber();

                // prjファイルを出力します
                PRJWriter.writePrjFile(shpData.getFullName(),
                        outCoordSystem, this.landReport);
            }
        }
    }


    /**
     * 境界線確認情報、地番色塗確認情報を保存
     *@param dataSet     処理対象のポリゴン領域
     *@param checkInfo   境界線確認情報
     *@param confirmInfo 地番色塗確認情報
     */
    private void processCheckInfo(
            final DataSet[] dataSet,
            final CheckInfo checkInfo,
            final CheckInfo confirmInfo) {

        // Both serial counters are reset on each run, so the numbering of check and confirm
        // entries starts at 1 each time.
        this.consecutiveChecked = 0;
        this.consecutiveConfirm = 0;

        // ソートされているため、1つ目から順番に処理
        for (int i = 0; i < dataSet.length; i++) {

            // 記号コードを取得
            final int[] classCode = dataSet[i].classCode;

            // 件数
            int classCodeCount = 0;
            // 説明文
            String explanation = "土地利用のポリゴン";

            // Scans every code slot and appends one code, name and count phrase for each nonzero
            // slot, in ascending code order. For example, classCode[3] = 2 and classCode[7] = 1
            // give two phrases and classCodeCount 2.
            for (int j = 0; j < classCode.length; j++) {
                // 一件以上の場合
                if (classCode[j] > 0) {
                    // クラスコード名称
                    String className = DMInfo.getCodeName(j, true, true);
                    // クラスコード名称が取得出来ない場合
                    if (className == null || className.length() == 0) {
                        // A code whose name cannot be looked up falls back to a fixed placeholder,
                        // so the text still lists the code.
                        className = "名称不明";
                    }

                    // classCodeCount later picks the target: exactly one distinct code goes to
                    // confirmInfo with the confirm serial, and two or more go to checkInfo with
                    // the check serial.
                    explanation = explanation
                            + " 分類コード=" + j + " " + className
                            + " 要素数=" + classCode[j];

                    // 加算
                    classCodeCount++;
                }
            }

            // 境界線確認情報、地番色塗確認情報を保存
            final Polyline3d polyline3d = (Polyline3d)dataSet[i].getPolyline3dLoop().clone();
            // 地域の一部を取得
            final Point3d point3d = TextPlacing.getInsidePointFast(
                    polyline3d.size(),
                    polyline3d.getX(),
                    polyline3d.getY(),
                    polyline3d.getZ());

            // 記号数が0の場合=データがない
            if (classCodeCount == 0) {
                // Polygons without symbols are recorded in neither info, and the inside point just
                // computed for them is dropped.
                continue;
            }

            // 記号の数が1
            if (classCodeCount == 1) {
                // 確定の連番を加算
                this.consecutiveConfirm++;
                // 確認情報保存
                confirmInfo.addInfo(
                        this.consecutiveConfirm,
                        explanation,            // クラスコード+要素数
                        polyline3d,             // 線オブジェクト
                        point3d,                // 地域の一部
                        polyline3d);
            // 記号の数が2以上
            } else {
                // 確認の連番を加算
                this.consecutiveChecked++;
                // 確認情報保存
                checkInfo.addInfo(
                        this.consecutiveChecked,
                        explanation,          // クラスコード+要素数
                        polyline3d,           // 線オブジェクト
                        point3d,              // 地域の一部
                        polyline3d);
            }
        }
    }


    // ポリゴン領域と、その内部にある記号の分類コードごとの件数
    private class DataSet implements Comparable{

        // ポリゴン
        private Polyline3d polyline3dLoop;
        // 分類コードごとの要素数
        private int[] classCode = new int[10000];
        // 分類コード最小値
        private int classCodeMin = -1;

        /**
         * Holds one polygon loop and the per-code counts of its enclosed symbols. The counts array
         * has 10000 slots indexed by class code and is written directly by process04.
         */
        DataSet(final Polyline3d polyline3dLoop) {
            this.polyline3dLoop = polyline3dLoop;
        }

        // ポリゴンの複製を取得
        Polyline3d getPolyline3dLoop() {
            // Returns a new clone on every call, so callers may reverse or keep the result without
            // altering the stored loop.
            return (Polyline3d)this.polyline3dLoop.clone();
        }

        // 要素のある最小の分類コード（なければ0）
        int getClassCodeMin() {

            // classCodeMin starts at -1, meaning not yet computed. Once set it is returned
            // unchanged, so later changes to the counts are not reflected.
            if (this.classCodeMin >= 0) {
                return this.classCodeMin;
            }

            for (int i = 0; i < this.classCode.length; i++) {
                // 記号が一件以上ある場合
                if (this.classCode[i] > 0) {
                    this.classCodeMin = i;
                    return this.classCodeMin;
                }
            }

            // With no counts the minimum is 0, the same as a polygon whose lowest code is 0, so
            // both kinds sort together at the front.
            this.classCodeMin = 0;
            return this.classCodeMin;
        }

        // 要素のある分類コードの一覧（なければnull）
        int[] getClassCodeAll() {

            // Works in two passes: the first counts the nonzero slots to size the array, and the
            // second fills it with those codes in ascending order.
            int size = 0;

            for (int i = 0; i < this.classCode.length; i++) {
                // 記号が一件以上ある場合
                if (this.classCode[i] > 0) {
                    size++;
                }
            }

            // 記号数が0の場合
            if (size == 0) {
                // Null, not an empty array, signals a polygon with no symbols; processSaveShp
                // checks for null in full mode.
                return null;
            }

            // 配列作成
            int[] classCodeAll= new int[size];
            // 格納位置
            int count = 0;

            for (int i = 0; i < this.classCode.length; i++) {
                // 記号が一件以上ある場合
                if (this.classCode[i] > 0) {
                    classCodeAll[count] = i;
                    // カウントアップ
                    count++;
                }
            }

            return classCodeAll;
        }

        // 記号数の取得
        int getClassCodeSize() {

            // Counts distinct codes present, not symbols: classCode[3] = 2 and classCode[7] = 1
            // give 2.
            int size = 0;

            for (int i = 0; i < this.classCode.length; i++) {
                // 記号が一件以上ある場合
                if (this.classCode[i] > 0) {
                    size++;
                }
            }

            return size;
        }

        /**
         * 比較関数
         *
         */
        @Override
        public int compareTo(Object o){
            // Orders polygons by their smallest present code in ascending order, so a minimum of 3
            // sorts before a minimum of 7. Both values lie in 0 to 9999, so the subtraction cannot
            // overflow.
            final DataSet dataSetTmp = (DataSet)o;
            // 0: 一致, 正: より大きい, 負: より小さい
            return getClassCodeMin() - dataSetTmp.getClassCodeMin();
        }

    }
}
