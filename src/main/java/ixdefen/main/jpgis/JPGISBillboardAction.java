/*
 * Shows text labels on JPGIS features, in the 3D scene and the 2D view, built from the values of
 * chosen attribute elements. actionPerformed fills a dialog with file names and feature counts and
 * waits for OK; the work then runs on a new thread, through process0 (wait cursor, out-of-memory
 * handling), process1 (report, timing, check list) and process2. process2 builds one label per
 * matching feature, finds where to place it, and hands it to the scene, the feature and optionally
 * the coordinate list. The dialog calls back processFileName, processElemName and processClear to
 * refill its lists or remove labels, all through the shared dialog field. List entries carry a "
 * (地物数=n)" suffix, which process2 strips to recover the chosen value.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.TextPlacing;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.geometry.Geom2d;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Swingアプリケーションの「JPGIS-XML ラベル表示」アクション
 *
 */
public class JPGISBillboardAction extends MeasurableAction
{
  private static final long serialVersionUID = 1L;

  /** 「JPGIS-XML ラベル表示」メニュー名 */
  public static final String MENU_NAME = "JPGIS-XML ラベル表示";

  /**
   * Placeholder row in the value list for features that lack the selected element; process2
   * refuses it as a filter.
   */
  static final String NOT_EXIST = "(要素なし)";

  /**
   * Placeholder row for features whose element text is null or empty; process2 refuses it as a
   * filter too.
   */
  static final String NULL_VALUE = "(値が空白)";

  /**
   * Opens the count suffix in both lists; process2 cuts the selected value at the first occurrence
   * of this text, e.g. "森林 (地物数=5)" gives "森林".
   */
  static final String RECORD_COUNT_OPEN = " (地物数=";

  static final String RECORD_COUNT_CLOSE = ")";

  private AppMediator appMediator;

  /**
   * Created on the first menu action and reused afterwards; process2 and the dialog callbacks read
   * it.
   */
  private JPGISBillboardDialog jpgisBillboardDialog;

  /**
   * コンストラクタ。
   *
   * @param appMediator アプリケーションのフレームワーク
   */
  public JPGISBillboardAction(AppMediator appMediator)
  {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /**
   * 「JPGIS-XML ラベル表示」メニューの処理
   *
   * @param ev イベントオブジェクト
   */
  @Override
   public void actionPerformed(ActionEvent ev)
  {
    super.measureInitialize(); // 処理の時間計測準備

    // Null when no JPGIS data is loaded; a help dialog is shown and nothing else happens.
    JPGISData jpgisData[] = this.appMediator.getJpgisDataArray(); // JPGIS-XMLデータの配列
    if (jpgisData == null)
    {
      OkHelpDialog.showDialog(
        JPGISBillboardAction.MENU_NAME,
        "JPGIS-XMLデータがありません",
        "JPGISBillboardDialog",
        this.appMediator.getLandFrame());
      return;
    }

    String fileNameArray[] = new String[jpgisData.length];
    for (int i = 0; i < jpgisData.length; i++)
    {
      // For example "a.xml (地物数=30)"; position i here matches position i in getJpgisDataArray,
      // which getJpgisData relies on to map selected rows back to data.
      fileNameArray[i] = jpgisData[i].getFileName()
        + JPGISBillboardAction.RECORD_COUNT_OPEN + jpgisData[i].getFeatureSize()
        + JPGISBillboardAction.RECORD_COUNT_CLOSE;
    }

    LandFrame frame = this.appMediator.getLandFrame();
    // The first call builds, packs and centres the dialog; later calls only refresh the file list,
    // so the dialog keeps its size and place.
    if (this.jpgisBillboardDialog == null)
    {
      this.jpgisBillboardDialog = new JPGISBillboardDialog(
        JPGISBillboardAction.MENU_NAME,
        this);
      this.jpgisBillboardDialog.initialize(fileNameArray);
      this.jpgisBillboardDialog.pack(); // すべての GUI コンポーネントのサイズを決定
      this.jpgisBillboardDialog.setLocationToCenter(frame); // 親フレームの中心位置
    }
    else
    {
      this.jpgisBillboardDialog.initialize(fileNameArray);
    }

    this.jpgisBillboardDialog.setVisible(true);
    // Processing continues only when the dialog reports OK.
    if (!this.jpgisBillboardDialog.isOK()) return;

    this.appMediator.messageToStatusbar(null);
    this.appMediator.popReportPanel();

    // 別スレッド処理
    spawn();
  }

  /**
   * 別スレッドで処理開始
   */
  private void spawn()
  {
    Runnable runnable = new Runnable()
    {
       public void run()
      {
        process0();
      }
    };
    // A plain new thread, so actionPerformed returns at once while the labels are built.
    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * 別スレッドの処理 --- 呼び出し元は spawn()
   */
  private void process0()
  {
    LandFrame landFrame = this.appMediator.getLandFrame();
    // Saved so the finally block can restore it whether process1 finishes, is cancelled or throws.
    Cursor orgCursor = landFrame.getCursor(); // target cursor
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // tell user to wait
    try
    {
      process1();
    }
    catch (OutOfMemoryError err)
    {
      // Only OutOfMemoryError is caught here; any other throwable still passes through the finally
      // block and leaves the method.
      System.gc();
      LandReport report = this.appMediator.getLandReport();
      report.report(Reportable.WARNING,
        "メモリ不足のためJPGIS-XML ラベル表示が実行できませんでした");
      report.report(Reportable.SEPARATOR, null);
      this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally
    {
      landFrame.setCursor(orgCursor);
      // Set in finally so the measuring base class sees the end of processing in every outcome.
      this.measureProcessDone = true;
    }
  }

  /**
   * 別スレッドの処理 --- 呼び出し元は process0()
   */
  private void process1()
  {
    // Started before any work, so the reported time covers all of process2.
    Performance time = new Performance();
    LandReport report = this.appMediator.getLandReport();
    report.report(Reportable.REPORT, "JPGIS-XML ラベル表示開始...");
    this.appMediator.messageToStatusbar("JPGIS-XML ラベル表示開始...");

    // 座標確認の一覧
    CheckInfo checkInfo = new CheckInfo(100); // 初期サイズ=100

    // 処理本体
    process2(checkInfo);

    // 中断メッセージを表示
    if (measureCanceled)
    {
      report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
    }

    // 時間計測終了、レポート
    time.report(report);
    report.report(Reportable.REPORT, "JPGIS-XML ラベル表示終了");
    report.report(Reportable.SEPARATOR, time.getMemoryInformation(true));
    this.appMediator.messageToStatusbar("JPGIS-XML ラベル表示終了");

    // After a cancel the partly filled check list is dropped, but labels already added to scenes
    // and features stay.
    if (!measureCanceled)
    {
      // 点の確認（選択時）
      this.appMediator.setCheckInfoChecked(checkInfo, JPGISBillboardAction.MENU_NAME);

      // 座標一覧
      if (checkInfo.size() > 0)
        this.appMediator.popCoordListPanelChecked();
    }

    // Runs in every outcome, so any labels added before a cancel are drawn.
    this.appMediator.showReportLastRow(); // 報告メッセージの最終行を表示
    this.appMediator.draw2D(); // 二次元のジャンルを描く（軽い）
    this.appMediator.updateDraw(); // すべてを書き直す（遅い）
  }

  /**
   * 処理本体、別スレッドの処理 --- 呼び出し元は process1()
   *
   * @param checkInfo 座標確認の一覧
   */
  private void process2(CheckInfo checkInfo)
  {
    this.appMediator.getLandReport();
    Vector3d offsetVector = this.appMediator.getOffsetVector(); // 座標オフセット値
    ArrayList jpgisMediatorList = this.appMediator.getJpgisMediatorList(); // JPGISMediator（Model）のリスト
    int numJpgisMediator = jpgisMediatorList.size();
    // Returns before reading the dialog when no JPGIS model is loaded.
    if (numJpgisMediator == 0) return; // JPGISMediator（Model）のリストが空

    // Several names may be selected; each feature's label joins the matching values with a space.
    String elemName[] = this.jpgisBillboardDialog.getElemName(); // 対象の要素名
    if (elemName == null) return; // 要素名の選択なし

    String elemValue = this.jpgisBillboardDialog.getElemValue(); // 対象の要素値
    String attrValue1 = null;

    // A null value means no filter, so every non-empty value of the selected elements is used.
    if (elemValue != null)
    {
      int pos = elemValue.indexOf(JPGISBillboardAction.RECORD_COUNT_OPEN);
      if (pos < 0)
      {
        ErrorLog.println("JPGISBillboardAction::process2 attrValue0=[" + elemValue + "]");
        return;
      }
      attrValue1 = elemValue.substring(0, pos);

      // The placeholder rows describe counts only and match no real text, so they are rejected
      // with a warning.
      boolean notExist = (attrValue1.compareTo(JPGISBillboardAction.NOT_EXIST) == 0);
      boolean nullValue = (attrValue1.compareTo(JPGISBillboardAction.NULL_VALUE) == 0);
      if (notExist)
      {
        this.appMediator.showWarningDialog(
          JPGISBillboardAction.MENU_NAME,
          "要素値[" + JPGISBillboardAction.NOT_EXIST + "]は該当する要素がない意味です");
        return;
      }
      if (nullValue)
      {
        this.appMediator.showWarningDialog(
          JPGISBillboardAction.MENU_NAME,
          "要素値[" + JPGISBillboardAction.NULL_VALUE + "]は該当する文字がない意味なので表示できません");
        return;
      }
    }

    String separator = " ";
    boolean polygonPosCenter = this.jpgisBillboardDialog.isPolygonPosCenter(); // ポリゴン中心位置

    int i;
    for (i = 0; i < numJpgisMediator; i++)
    {
      JPGISMediator jpgisMediator = (JPGISMediator) jpgisMediatorList.get(i);
      JPGISData jpgisData = jpgisMediator.getJpgisData(); // JPGIS-XMLデータ（Model）

      // List（複数行選択）からファイルを選択して注記表示
      if (!this.jpgisBillboardDialog.isFileSelected(jpgisData.getFileName())) continue;

      JPGISScene jpgisScene = jpgisMediator.getJpgisScene(); // 注目した地物を描くクラス
      JPGISFeature jpgisFeature[] = jpgisData.getFeatureArrayAlive(); // 生きている JPGISFeature の配列
      if (jpgisFeature == null)
      {
        Chk.wrt("JPGISBillboardAction::process2 null jpgisFeature");
        continue;
      }

      ArrayList bbJpgisFeatureList = new ArrayList(jpgisFeature.length);
      ArrayList bbTextList = new ArrayList(jpgisFeature.length);
      int j;
      for (j = 0; j < jpgisFeature.length; j++)
      {
        String annotation = null; // 文字列作成

        // For each selected name the Japanese name is tried first, then the local name. With names
        // [A, B] holding "x" and "y", no filter gives "x y" and filter "x" gives "x".
        for (int k = 0; k < elemName.length; k++)
        {
          JPGISAttribute jpgisAttribute = jpgisFeature[j].getAttributeByJapanName(elemName[k]); // 日本語名から属性を取り出す
          if (jpgisAttribute == null)
          {
            jpgisAttribute = jpgisFeature[j].getAttributeByLocalName(elemName[k]); // ローカル名から属性を取り出す
          }
          if (jpgisAttribute != null) // 要素名が適合
          {
            String textString = jpgisAttribute.getTextString();
            if (textString != null && textString.length() > 0)
            {
              if (attrValue1 != null)
              {
                if (textString.compareTo(attrValue1) == 0)
                {
                  if (annotation == null)
                    annotation = textString;
                  else
                    annotation += separator + textString;
                }
              }
              else
              {
                if (annotation == null)
                  annotation = textString;
                else
                  annotation += separator + textString;
              }
            }
          }
        }

        // Features to which no value contributed get no label and are left out of both lists.
        if (annotation != null)
        {
          bbJpgisFeatureList.add(jpgisFeature[j]);
          bbTextList.add(annotation);
        }

        // Checked once per feature; files already handled keep their labels after a cancel.
        if (measureCanceled) return; // 中断？
      }

      int numFeature = bbJpgisFeatureList.size();
      if (numFeature == 0) continue; // JPGISFeatureの数がゼロ。

      Object featureObject[] = bbJpgisFeatureList.toArray(); // 注記のJPGISFeature
      Object textObject[] = bbTextList.toArray(); // 注記の文字列
      JPGISFeature bbJpgisFeature[] = new JPGISFeature[numFeature];
      String bbText[] = new String[numFeature];
      System.arraycopy(featureObject, 0, bbJpgisFeature, 0, numFeature);
      System.arraycopy(textObject, 0, bbText, 0, numFeature);

      // Curves use the middle vertex chosen by Geom2d; non-curve JPGISCurve geometry (surfaces)
      // uses an inside point, precise or fast per the dialog option; any other geometry uses the
      // feature's own reference point.
      Point3d bbReferPoint[] = new Point3d[numFeature]; // 文字列位置（計算値含む）
      for (j = 0; j < numFeature; j++)
      {
        JPGISGeom jpgisGeom0 = bbJpgisFeature[j].getFirstAliveGeom(); // 生きている JPGISGeom を取り出す。
        if (jpgisGeom0 instanceof JPGISCurve)
        {
          JPGISCurve jpgisCurve = (JPGISCurve) jpgisGeom0;
          int n = jpgisCurve.size();
          double x[] = jpgisCurve.getX();
          double y[] = jpgisCurve.getY();
          double z[] = jpgisCurve.getZ();
          if (jpgisCurve.isCurve()) // 属性が「曲線」
          {
            int index = Geom2d.getMiddlePointIndex(n, x, y); // 中央点の番号を取得
            bbReferPoint[j] = new Point3d(x[index], y[index], z[index]);
          }
          else // 属性が「面」
          {
            if (polygonPosCenter)
              bbReferPoint[j] = TextPlacing.getInsidePoint(n, x, y, z);
            else
              bbReferPoint[j] = TextPlacing.getInsidePointFast(n, x, y, z);
          }
        }
        else
        {
          bbReferPoint[j] = bbJpgisFeature[j].createReferPoint();
        }

        if (measureCanceled) return; // 中断？
      }

      // 注記追加（3D）
      if (jpgisScene != null && jpgisData.isShow3D())
      {
        // Added only when the file has a scene and is shown in 3D; text size, billboard mode and
        // the offset vector come from the dialog and mediator.
        jpgisScene.addAnnotation(
          bbJpgisFeature, bbText, bbReferPoint, null,
          this.jpgisBillboardDialog.getTextSize(),
          18,
          this.jpgisBillboardDialog.isBillboard(),
          offsetVector);
      }
      if (measureCanceled) return; // 中断？

      // 注記追加（2D用、Graphics2Dではサイズ不変）
      for (j = 0; j < numFeature; j++)
      {
        // Features without a reference point get no 2D label.
        if (bbReferPoint[j] != null)
          bbJpgisFeature[j].setDrawString(bbText[j], bbReferPoint[j].x, bbReferPoint[j].y);
      }
      if (measureCanceled) return; // 中断？

      // 座標一覧の追加
      if (this.jpgisBillboardDialog.isListup())
      {
        // Element names joined by spaces, giving entries such as "(1) a.xml 要素名=[A B] ラベル=[x y]",
        // numbered from 1 within each file.
        StringBuffer strBuf = new StringBuffer(elemName[0]);
        for (int k = 1; k < elemName.length; k++)
          strBuf.append(separator + elemName[k]);
        String attName = strBuf.toString();
        for (j = 0; j < numFeature; j++)
        {
          JPGISGeom jpgisGeom0 = bbJpgisFeature[j].getFirstAliveGeom(); // 属性のあるJPGISGeomを取り出す。
          bbJpgisFeature[j].getStringID();
          String annoteLabel =
            "(" + (j + 1) + ") " + jpgisData.getFileName() + " 要素名=[" + attName + "] ラベル=[" + bbText[j] + "]";
          checkInfo.addInfo(annoteLabel, jpgisGeom0, bbReferPoint[j]);
        }
        if (measureCanceled) return; // 中断？
      }

    } // for (i = 0; i < numJpgisMediator; i++)
  }

  /**
   * ファイル名選択時の処理
   */
  void processFileName()
  {
    // JPGIS-XML（Model）の配列（ユーザーが選択したファイルのみ）
    JPGISData jpgisData[] = getJpgisData();
    // No selected file clears both the name and the value lists.
    if (jpgisData == null)
    {
      // Listのクリア
      this.jpgisBillboardDialog.setElemName(new String[0]);
      this.jpgisBillboardDialog.setElemValue(new String[0]);
      return;
    }

    // With several files the local names are merged into a set, which removes duplicates, then
    // sorted; a single file's name list is passed on as it is.
    if (jpgisData.length != 1) // ファイルが複数選択時
    {
      HashSet elemSet = new HashSet(1000); // ローカル名の一覧
      int i;
      for (i = 0; i < jpgisData.length; i++)
      {
        String localNameArray[] = jpgisData[i].getLocalName(); // ローカル名の一覧取得
        if (localNameArray == null) continue;
        for (int j = 0; j < localNameArray.length; j++)
          elemSet.add(localNameArray[j]);
      }

      if (elemSet.isEmpty())
      {
        this.jpgisBillboardDialog.setElemName(new String[0]);
        this.jpgisBillboardDialog.setElemValue(new String[0]);
        return;
      }

      Object elemNameObject[] = elemSet.toArray();
      String elemName[] = new String[elemNameObject.length];
      System.arraycopy(elemNameObject, 0, elemName, 0, elemNameObject.length);
      Arrays.sort(elemName);
      this.jpgisBillboardDialog.setElemName(elemName);
    } else
    {
      // Selecting a file always empties the value list, since values depend on the element name
      // chosen next.
      String localNameArray[] = jpgisData[0].getLocalName(); // ローカル名の一覧取得
      this.jpgisBillboardDialog.setElemName(localNameArray);
    }

    // 「要素値」のListは初期化する
    this.jpgisBillboardDialog.setElemValue(new String[0]);
  }

  /**
   * 要素名選択時の処理
   */
  void processElemName()
  {
    // JPGIS-XML（Model）の配列
    JPGISData jpgisData[] = getJpgisData();
    if (jpgisData == null)
    {
      Chk.wrt("JPGISBillboardAction::processElemName null jpgisData");
      return;
    }

    String elemName[] = this.jpgisBillboardDialog.getElemName(); // 「要素名」のList
    // Values are listed only when exactly one element name is selected; anything else empties the
    // list.
    if (elemName == null || elemName.length != 1) // 単一選択のみに対応
    {
      this.jpgisBillboardDialog.setElemValue(new String[0]);
      return;
    }

    // Maps each distinct text to a DataSet that counts the features holding it.
    HashMap elemMap = new HashMap();
    int numNull = 0; // 要素なしの地物数
    int numEmpty = 0; // 空白文字の地物数
    int i;

    for (i = 0; i < jpgisData.length; i++)
    {
      JPGISFeature jpgisFeature[] = jpgisData[i].getFeatureArrayAlive(); // 生きている JPGISFeature の配列
      if (jpgisFeature == null) continue;

      for (int j = 0; j < jpgisFeature.length; j++)
      {
        // Each feature is counted once: a missing element goes to numNull, empty text to numEmpty,
        // any other text into the map.
        JPGISAttribute jpgisAttribute = jpgisFeature[j].getAttributeByJapanName(elemName[0]); // 日本語名から属性を取り出す
        if (jpgisAttribute == null)
          jpgisAttribute = jpgisFeature[j].getAttributeByLocalName(elemName[0]); // ローカル名から属性を取り出す
        if (jpgisAttribute != null)
        {
          String textString = jpgisAttribute.getTextString();
          if (textString == null || textString.length() == 0)
          {
            numEmpty++;
            continue;
          }

          DataSet dataSet = (DataSet) elemMap.get(textString);
          if (dataSet == null)
            elemMap.put(textString, new DataSet(textString));
          else
            dataSet.increment();
        }
        else
        {
          numNull++;
        }
      }
    }

    ArrayList textList = new ArrayList(elemMap.size() + 2); // 要素値の文字列
    // Placeholder rows come first, then the sorted values. Example: 2 features lacking the
    // element, "10" three times and "9" once give "(要素なし) (地物数=2)", "9 (地物数=1)", "10 (地物数=3)".
    if (numNull > 0) textList.add(JPGISBillboardAction.NOT_EXIST + RECORD_COUNT_OPEN + numNull + RECORD_COUNT_CLOSE);
    if (numEmpty > 0) textList.add(JPGISBillboardAction.NULL_VALUE + RECORD_COUNT_OPEN + numEmpty + RECORD_COUNT_CLOSE);

    if (!elemMap.isEmpty())
    {
      Object dataObject[] = elemMap.values().toArray();
      // Uses DataSet.compareTo: numeric value first, then string order.
      Arrays.sort(dataObject); // 自然順
      for (i = 0; i < dataObject.length; i++)
      {
        DataSet dataSet = (DataSet) dataObject[i];
        textList.add(dataSet.string + JPGISBillboardAction.RECORD_COUNT_OPEN + dataSet.count + JPGISBillboardAction.RECORD_COUNT_CLOSE);
      }
    }

    if (textList.size() == 0)
      this.jpgisBillboardDialog.setElemValue(new String[0]);
    else
    {
      Object stringObject[] = textList.toArray();
      String stringArray[] = new String[stringObject.length];
      System.arraycopy(stringObject, 0, stringArray, 0, stringObject.length);
      this.jpgisBillboardDialog.setElemValue(stringArray);
    }
  }

  /**
   * ファイル名が選択されている JPGIS-XMLデータの配列を取得する。
   *
   * @return JPGISData の配列
   */
  private JPGISData[] getJpgisData()
  {
    // Row indices of the file list, used directly as positions in getJpgisDataArray, so that array
    // must match the one the list was filled from.
    int indexFileName[] = this.jpgisBillboardDialog.getIndexFileName();
    if (indexFileName == null || indexFileName.length == 0)
    {
      Chk.wrt("JPGISBillboardAction::getJpgisData not selected");
      return null; // ファイル名が選択されていない
    }

    JPGISData jpgisData0[] = this.appMediator.getJpgisDataArray();
    if (jpgisData0 == null)
    {
      Chk.wrt("JPGISBillboardAction::getJpgisData null jpgisData0");
      return null;
    }

    JPGISData jpgisData[] = new JPGISData[indexFileName.length];
    for (int i = 0; i < indexFileName.length; i++)
      jpgisData[i] = jpgisData0[indexFileName[i]];
    return jpgisData;
  }

  /**
   * 「クリア」ボタン押下時の処理
   */
  void processClear()
  {
    // Removes labels from every loaded file, whatever is selected in the dialog.
    ArrayList jpgisMediatorList = this.appMediator.getJpgisMediatorList(); // JPGISMediator（Model）のリスト
    int numJpgisMediator = jpgisMediatorList.size();
    if (numJpgisMediator == 0) return; // JPGISMediator（Model）のリストが空

    for (int i = 0; i < numJpgisMediator; i++)
    {
      JPGISMediator jpgisMediator = (JPGISMediator) jpgisMediatorList.get(i);
      JPGISScene jpgisScene = jpgisMediator.getJpgisScene(); // 注目した地物を描くクラス
      if (jpgisScene != null)
        jpgisScene.removeAnnotation(); // 注記削除

      JPGISData jpgisData = jpgisMediator.getJpgisData(); // JPGIS-XMLデータ（Model）
      JPGISFeature jpgisFeature[] = jpgisData.getFeatureArrayAlive(); // 生きている JPGISFeature の配列
      if (jpgisFeature == null) continue;

      // A null string clears the feature's 2D label; the coordinates are then unused.
      for (int j = 0; j < jpgisFeature.length; j++)
        jpgisFeature[j].setDrawString(null, 0, 0); // 注記を削除する
    }

    this.appMediator.draw2D(); // 二次元のジャンルを描く（軽い）
    this.appMediator.updateDraw(); // すべてを書き直す（遅い）
  }

  /**
   * 要素値のデータセット。
   */
  private class DataSet implements Comparable
  {
    /** 要素値の文字列 */
    String string;

    /** 個数 */
    int count;

    /** 要素値（数値でない場合はゼロ） */
    double value;

    // コンストラクタ。
    DataSet(String string)
    {
      // Starts at 1 because a DataSet is only created on the first occurrence of its text.
      this.string = string;
      this.count = 1;

      // Numeric text gets its value for sorting; any other text gets 0, so "abc" and "0" both sort
      // at 0 and are then ordered by string.
      if (string != null && string.length() > 0 && StringUtil.isNumber(string))
      {
        // 数値の要素値
        this.value = StringUtil.parseDouble(string);
      }
      else
      {
        // 文字列の要素値
        this.value = 0;
      }
    }

    // 個数をインクリメント。
    void increment()
    {
      this.count++;
    }

    /**
     * 比較（ソートで使用）
     *
     * @param obj 比較するDataSetオブジェクト
     * @return 比較結果
     */
     public int compareTo(Object obj)
    {
      // Compares by value, then by string when values tie, so "9" comes before "10" although plain
      // string order would put "10" first; negative numbers come before non-numeric text.
      DataSet dataSet = (DataSet) obj;
      if (this.value < dataSet.value)
      {
        return -1; // LESS
      }
      else if (this.value > dataSet.value)
      {
        return 1; // MORE
      }
      return this.string.compareTo(dataSet.string);
    }
  }

}
