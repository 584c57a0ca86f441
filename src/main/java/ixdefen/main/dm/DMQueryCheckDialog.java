/*
 * Runs a modal dialog that gathers filter criteria for DM elements (class codes, element types,
 * dimension and Z, figure code, data kind, hidden flag, vertex count, length, area, attributes,
 * annotation text) plus exactly one processing action, and exposes each choice through
 * package-private accessors. The constructor builds the widgets in jbInit, then loads saved values
 * with updateIni, which also rebuilds the three ElemSelectDialog code lists from the count arrays.
 * A shared listener reruns updateEnabled on every toggle. OK runs checkValid, saves through
 * DialogInit, sets isOK and disposes, so the caller reads isOK and the accessors once the modal
 * show returns; initialize prepares the same instance for reuse.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DM要素指定チェック の ダイアログ
 */
class DMQueryCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the settings section name given to DialogInit and to its save
	 * and open choosers, and as the title of every warning that checkValid shows.
	 */
	private String menuName;
	/**
	 * Passed together with menuName as the second argument to each DialogInit built in updateIni.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that parents the CSV chooser and centres the code-selection dialogs,
	 * and the land report handed to DialogInit when reading or saving a file the user picked.
	 */
	private AppMediator appMediator;
	/**
	 * Per-class-code element counts, forwarded unchanged to every ElemSelectDialog.initialize call
	 * together with the two arrays below; the constructor sets them, initialize replaces them, and
	 * the next list rebuild uses whatever is stored at that moment.
	 */
	private int[] classCodeCount;
	private int[] classCodeCount1;
	private int[] classCodeCount2;
	/**
	 * Forwarded to ElemSelectDialog.initialize alongside the count arrays whenever one of the
	 * three code lists is built or rebuilt.
	 */
	private boolean isDmExtend;
	private int mapLevel;
	private JFrame jFrame;

	/**
	 * True only after processButtonOk has passed checkValid and saved the settings; it starts
	 * false, and both Cancel and initialize set it back to false, so a stale true never survives a
	 * reuse of the dialog.
	 */
	private boolean isOK;
	/**
	 * Receives the four section columns assembled at the end of jbInit and sits in the content
	 * pane's center.
	 */
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * Holds the OK, Cancel, save, open and help buttons in that order along the bottom edge of the
	 * content pane.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Each section panel like this one gets a titled border, a fixed grid of rows and, in jbInit,
	 * a maximum height equal to its preferred height so the BoxLayout columns never stretch it
	 * vertically.
	 */
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Groups six radio buttons that live in three different panels, so exactly one class-code
	 * source is active across All, lists (1) to (3), CSV file and the 3D target option, even
	 * though they are not laid out together.
	 */
	private final ButtonGroup buttonGroupClassCode = new ButtonGroup();
	private final JPanel jPanelClassCode0 = new JPanel();
	private final JRadioButton jRadioButtonClassCodeAll = new JRadioButton("すべて");
	private final JRadioButton jRadioButtonClassCodeSelect1 = new JRadioButton("分類コード(1)で指定");
	/**
	 * Stays null until updateIni reads settings or the list (1) 選択... button is pressed; after
	 * that it is the only holder of the list (1) selection, which getSelectedCodes1, checkValid
	 * and the save path all read from it.
	 */
	private ElemSelectDialog elemSelectDialogSelect1;
	private final JButton jButtonSelectSelect1 = new JButton("選択...");
	private final JPanel jPanelCodesSelect1 = new JPanel();
	private final JPanel jPanelClassCode2 = new JPanel();
	private final JRadioButton jRadioButtonClassCodeSelect2 = new JRadioButton("分類コード(2)で指定");
	/**
	 * Same role as the list (1) dialog, for list (2); read by getSelectedCodes2, checkValid and
	 * the save path.
	 */
	private ElemSelectDialog elemSelectDialogSelect2;
	private final JButton jButtonSelectSelect2 = new JButton("選択...");
	private final JPanel jPanelCodesSelect2 = new JPanel();
	private final JPanel jPanelClassCode4 = new JPanel();
	private final JRadioButton jRadioButtonClassCodeSelect3 = new JRadioButton("分類コード(3)で指定");
	/**
	 * Same role as the list (1) dialog, for list (3); read by getSelectedCodes3, checkValid and
	 * the save path.
	 */
	private ElemSelectDialog elemSelectDialogSelect3;
	private final JButton jButtonSelectSelect3 = new JButton("選択...");
	private final JPanel jPanelCodesSelect3 = new JPanel();
	private final JPanel jPanelClassCode6 = new JPanel();
	private final JRadioButton jRadioButtonClassCodeSelect4 = new JRadioButton("CSVファイルで指定");
	/**
	 * Shares jPanelClassCode6 and buttonGroupClassCode with the CSV option but has no input of its
	 * own, so choosing it disables the CSV path field and chooser through updateEnabled.
	 */
	private final JRadioButton jRadioButtonClassCode3D = new JRadioButton("3次元化の対象の分類コード");
	/**
	 * Holds the CSV path, either typed or filled through the chooser beside it; enabled only for
	 * the CSV option and checked with SwingUtil.checkString only while that option is chosen.
	 */
	private final JTextField jTextFieldClassCodeSelect4 = new JTextField();
	private final JButton jButtonClassCodeSelect4 = new JButton("選択...");
	private final JPanel jPanelClassCodeSelect4 = new JPanel();
	private final JLabel jLabelClassCodeSelect4 = new JLabel("分類コードのCSV ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "要素種別", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxDataTypeE1 = new JCheckBox("E1 面");
	private final JCheckBox jCheckBoxDataTypeE2 = new JCheckBox("E2 線");
	private final JCheckBox jCheckBoxDataTypeE3 = new JCheckBox("E3 円");
	private final JCheckBox jCheckBoxDataTypeE4 = new JCheckBox("E4 円弧");
	private final JCheckBox jCheckBoxDataTypeE5 = new JCheckBox("E5 点");
	private final JCheckBox jCheckBoxDataTypeE6 = new JCheckBox("E6 方向");
	private final JCheckBox jCheckBoxDataTypeE7 = new JCheckBox("E7 注記");
	private final JCheckBox jCheckBoxDataTypeE8 = new JCheckBox("E8 属性");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "次元", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * One group for all ten dimension options; the すべて button has no accessor, so the caller sees
	 * it as the case where every isDimension accessor returns false.
	 */
	private final ButtonGroup buttonGroupDimension = new ButtonGroup();
	private final JPanel jPanelDimension0 = new JPanel();
	private final JRadioButton jRadioButtonDimensionAll = new JRadioButton("すべて");
	private final JRadioButton jRadioButtonDimension3DAll = new JRadioButton("3次元すべて");
	private final JRadioButton jRadioButtonDimension3DZero = new JRadioButton("3次元 Z=0");
	private final JRadioButton jRadioButtonDimension3DValid = new JRadioButton("3次元 Z>-999");
	private final JRadioButton jRadioButtonDimension3D999Zero = new JRadioButton("3次元 Z=-999 または 0");
	private final JRadioButton jRadioButtonDimension3D999Under = new JRadioButton("3次元 Z<=-999");
	private final JRadioButton jRadioButtonDimension3DFlat = new JRadioButton("3次元 同じZ");
	private final JRadioButton jRadioButtonDimension3DNonFlat = new JRadioButton("3次元 異なるZ");
	private final JRadioButton jRadioButtonDimension2D = new JRadioButton("2次元");
	private final JRadioButton jRadioButtonDimension3DMinMax = new JRadioButton("3次元 Zの範囲");
	/**
	 * Z lower bound; editable and validated only while the Zの範囲 option is selected, and parsed
	 * afresh by getAltitudeMin on every call.
	 */
	private final JTextField jTextFieldAltitudeMin = new JTextField();
	private final JPanel jPanelAltitudeMin = new JPanel();
	private final JLabel jLabelAltitudeMin = new JLabel("Zの最小 ");
	/**
	 * Z upper bound, following the same enabling and validation rule as the lower bound.
	 */
	private final JTextField jTextFieldAltitudeMax = new JTextField();
	private final JPanel jPanelAltitudeMax = new JPanel();
	private final JLabel jLabelAltitudeMax = new JLabel("Zの最大 ");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "図形区分", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Nine figure-code options in one group; as with the other すべて buttons, All has no accessor
	 * and shows up as every isFigure accessor being false.
	 */
	private final ButtonGroup buttonGroupFigure = new ButtonGroup();
	private final JPanel jPanelFigure0 = new JPanel();
	private final JRadioButton jRadioButtonFigureAll = new JRadioButton("すべて");
	private final JRadioButton jRadioButtonFigure00 = new JRadioButton("00");
	private final JRadioButton jRadioButtonFigure11 = new JRadioButton("11");
	private final JRadioButton jRadioButtonFigure12 = new JRadioButton("12");
	private final JRadioButton jRadioButtonFigure99 = new JRadioButton("99");
	private final JRadioButton jRadioButtonFigureNot99 = new JRadioButton("99以外");
	private final JRadioButton jRadioButtonFigureMinior = new JRadioButton("00・11・12・99以外");
	private final JRadioButton jRadioButtonFigureUndef = new JRadioButton("名称のない図形区分");
	private final JRadioButton jRadioButtonFigureSpecify = new JRadioButton("指定");
	/**
	 * Figure code used by the 指定 option; enabled, and checked with checkPositiveInt, only while
	 * that option is selected.
	 */
	private final JTextField jTextFieldFigureSpecify = new JTextField();
	private final JPanel jPanelFigureSpecify = new JPanel();
	private final JLabel jLabelFigureSpecify = new JLabel("指定する図形区分 ");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "データ種別", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Data-kind filter with eight exclusive choices, All or a single value 0 to 6; each numbered
	 * button has its own isDataKind accessor.
	 */
	private final ButtonGroup buttonGroupDataKind = new ButtonGroup();
	private final JPanel jPanelDataKind0 = new JPanel();
	private final JRadioButton jRadioButtonDataKindAll = new JRadioButton("すべて");
	private final JRadioButton jRadioButtonDataKind0 = new JRadioButton("0");
	private final JRadioButton jRadioButtonDataKind1 = new JRadioButton("1");
	private final JRadioButton jRadioButtonDataKind2 = new JRadioButton("2");
	private final JRadioButton jRadioButtonDataKind3 = new JRadioButton("3");
	private final JRadioButton jRadioButtonDataKind4 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDataKind5 = new JRadioButton("5");
	private final JRadioButton jRadioButtonDataKind6 = new JRadioButton("6");
	private final JPanel jPanelSection5 = new JPanel();
	private final TitledBorder titledBorder5 = new TitledBorder(null, "間断区分", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Hidden-flag filter with four exclusive choices; All is the case where isHidden0, isHidden1
	 * and isHiddenElse all return false.
	 */
	private final ButtonGroup buttonGroupHidden = new ButtonGroup();
	private final JPanel jPanelHidden0 = new JPanel();
	private final JRadioButton jRadioButtonHiddenAll = new JRadioButton("すべて");
	private final JRadioButton jRadioButtonHidden0 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHidden1 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHiddenElse = new JRadioButton("0・1以外");
	private final JPanel jPanelSection6 = new JPanel();
	private final TitledBorder titledBorder6 = new TitledBorder(null, "頂点数・長さ・面積", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Vertex, length and area each have their own ButtonGroup, so one choice from each can be
	 * combined instead of a single choice across all three.
	 */
	private final ButtonGroup buttonGroupVertex = new ButtonGroup();
	private final JPanel jPanelVertex0 = new JPanel();
	private final JRadioButton jRadioButtonVertexAll = new JRadioButton("頂点数すべて");
	private final JRadioButton jRadioButtonVertexEqual2 = new JRadioButton("頂点数=2");
	private final JRadioButton jRadioButtonVertexOver3 = new JRadioButton("頂点数>=3");
	private final ButtonGroup buttonGroupLength = new ButtonGroup();
	private final JPanel jPanelLength1 = new JPanel();
	private final JRadioButton jRadioButtonLengthAll = new JRadioButton("長さすべて");
	private final JRadioButton jRadioButtonLength2D = new JRadioButton("2次元の長さ");
	private final JRadioButton jRadioButtonLength3D = new JRadioButton("3次元の長さ");
	/**
	 * Length bounds in metres; both are enabled whenever a length option other than 長さすべて is
	 * chosen, so the 2D and 3D length modes share the same pair of fields.
	 */
	private final JTextField jTextFieldLengthMin = new JTextField();
	private final JPanel jPanelLengthMin = new JPanel();
	private final JLabel jLabelLengthMin = new JLabel("長さの最小 ");
	private final JTextField jTextFieldLengthMax = new JTextField();
	private final JPanel jPanelLengthMax = new JPanel();
	private final JLabel jLabelLengthMax = new JLabel("長さの最大 ");
	private final ButtonGroup buttonGroupArea = new ButtonGroup();
	private final JPanel jPanelArea4 = new JPanel();
	private final JRadioButton jRadioButtonAreaAll = new JRadioButton("面積すべて");
	private final JRadioButton jRadioButtonArea2D = new JRadioButton("2次元の面積が指定以下");
	/**
	 * Area upper bound in square metres, enabled and validated only with the 2次元の面積が指定以下 option.
	 */
	private final JTextField jTextFieldAreaMax = new JTextField();
	private final JPanel jPanelAreaMax = new JPanel();
	private final JLabel jLabelAreaMax = new JLabel("面積の最大 ");
	private final JPanel jPanelSection7 = new JPanel();
	private final TitledBorder titledBorder7 = new TitledBorder(null, "属性", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * The attribute check boxes are independent filters, each optionally paired with a value field
	 * that updateEnabled enables and checkValid validates only while its own box is ticked.
	 */
	private final JCheckBox jCheckBoxInitTermSame = new JCheckBox("始点と終点が同じ");
	private final JCheckBox jCheckBoxPreciseKind0 = new JCheckBox("精度区分(1)");
	/**
	 * Precision-class value for filter (1); in its row the check box itself serves as the label on
	 * the west side.
	 */
	private final JTextField jTextFieldPreciseKind0 = new JTextField();
	private final JPanel jPanelPreciseKind0 = new JPanel();
	private final JLabel jLabelPreciseKind0 = new JLabel(" ");
	private final JCheckBox jCheckBoxPreciseKind1 = new JCheckBox("精度区分(2)");
	private final JTextField jTextFieldPreciseKind1 = new JTextField();
	private final JPanel jPanelPreciseKind1 = new JPanel();
	private final JLabel jLabelPreciseKind1 = new JLabel(" ");
	private final JCheckBox jCheckBoxDateGet = new JCheckBox("取得年月");
	/**
	 * Acquisition year-month kept as free text; the dialog only requires it to pass
	 * SwingUtil.checkString, and getDateGet hands back the raw text without parsing.
	 */
	private final JTextField jTextFieldDateGet = new JTextField();
	private final JPanel jPanelDateGet = new JPanel();
	private final JLabel jLabelDateGet = new JLabel(" ");
	private final JCheckBox jCheckBoxDateUpdate = new JCheckBox("更新の取得年月");
	private final JTextField jTextFieldDateUpdate = new JTextField();
	private final JPanel jPanelDateUpdate = new JPanel();
	private final JLabel jLabelDateUpdate = new JLabel(" ");
	private final JCheckBox jCheckBoxDateDelete = new JCheckBox("消去の年月");
	private final JTextField jTextFieldDateDelete = new JTextField();
	private final JPanel jPanelDateDelete = new JPanel();
	private final JLabel jLabelDateDelete = new JLabel(" ");
	private final JCheckBox jCheckBoxDateDeleteDefined = new JCheckBox("消去の年月が定義されている");
	/**
	 * One check box controls both range fields; it sits in the minimum row, and the maximum row
	 * carries only a caption and a field.
	 */
	private final JCheckBox jCheckBoxGetMonthMinMax = new JCheckBox("取得年月の範囲");
	private final JTextField jTextFieldGetMonthMin = new JTextField();
	private final JPanel jPanelGetMonthMin = new JPanel();
	private final JLabel jLabelGetMonthMin = new JLabel("最小 ");
	private final JPanel jPanelGetMonthMinValue = new JPanel();
	private final JTextField jTextFieldGetMonthMax = new JTextField();
	private final JPanel jPanelGetMonthMax = new JPanel();
	private final JLabel jLabelGetMonthMax = new JLabel("最大 ");
	private final JCheckBox jCheckBoxRecogNumber = new JCheckBox("要素識別番号");
	/**
	 * Element identification number, parsed as an int by getRecogNumber on each call.
	 */
	private final JTextField jTextFieldRecogNumber = new JTextField();
	private final JPanel jPanelRecogNumber = new JPanel();
	private final JLabel jLabelRecogNumber = new JLabel(" ");
	/**
	 * Value-less filters; each is reported only through its is... accessor and needs no
	 * validation.
	 */
	private final JCheckBox jCheckBoxHasDiffElev = new JCheckBox("線に異なるZ値をもつ点がある");
	private final JCheckBox jCheckBoxSameElevation = new JCheckBox("3次元の線が同じ標高値だけ");
	private final JPanel jPanelSection8 = new JPanel();
	private final TitledBorder titledBorder8 = new TitledBorder(null, "注記", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Annotation filters; the two string fields are returned as raw text while the height field is
	 * parsed as an int.
	 */
	private final JCheckBox jCheckBoxAnnotationDecimalOne = new JCheckBox("小数点以下1桁でない");
	private final JCheckBox jCheckBoxAnnotationVirtical = new JCheckBox("縦書き");
	private final JCheckBox jCheckBoxAnnotationString0 = new JCheckBox("文字列が完全一致");
	private final JTextField jTextFieldAnnotationString0 = new JTextField();
	private final JPanel jPanelAnnotationString0 = new JPanel();
	private final JLabel jLabelAnnotationString0 = new JLabel(" ");
	private final JCheckBox jCheckBoxAnnotationString1 = new JCheckBox("文字列を含む");
	private final JTextField jTextFieldAnnotationString1 = new JTextField();
	private final JPanel jPanelAnnotationString1 = new JPanel();
	private final JLabel jLabelAnnotationString1 = new JLabel(" ");
	private final JCheckBox jCheckBoxAnnotationHeight = new JCheckBox("字大");
	private final JTextField jTextFieldAnnotationHeight = new JTextField();
	private final JPanel jPanelAnnotationHeight = new JPanel();
	private final JLabel jLabelAnnotationHeight = new JLabel(" ");
	private final JPanel jPanelSection9 = new JPanel();
	private final TitledBorder titledBorder9 = new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * All 31 processing actions in one group, so exactly one runs; リストアップ has no accessor, so it
	 * is the case where every isProcess accessor returns false.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess0 = new JPanel();
	private final JRadioButton jRadioButtonProcessListup = new JRadioButton("リストアップ");
	private final JRadioButton jRadioButtonProcessListupLonger = new JRadioButton("長い順にリストアップ");
	private final JRadioButton jRadioButtonProcessListupHigh = new JRadioButton("高い順にリストアップ");
	private final JRadioButton jRadioButtonProcessChangeCode = new JRadioButton("分類コードを変更");
	private final JRadioButton jRadioButtonProcessChangeTextSpace = new JRadioButton("字隔を変更");
	private final JRadioButton jRadioButtonProcessChangeLineSize = new JRadioButton("線号を変更");
	private final JRadioButton jRadioButtonProcessAnnotationAnglePositive = new JRadioButton("注記の角度を正にする");
	private final JRadioButton jRadioButtonProcessHidden0 = new JRadioButton("間断区分を0にする");
	private final JRadioButton jRadioButtonProcessHidden1 = new JRadioButton("間断区分を1にする");
	private final JRadioButton jRadioButtonProcessHidden2 = new JRadioButton("間断区分を2にする");
	private final JRadioButton jRadioButtonProcessHidden9 = new JRadioButton("間断区分を9にする");
	private final JRadioButton jRadioButtonProcessChangeFigure = new JRadioButton("図形区分を変更");
	private final JRadioButton jRadioButtonProcessChangeRealDataKind = new JRadioButton("データ種別を変更");
	private final JRadioButton jRadioButtonProcessPreciseKind0 = new JRadioButton("精度区分(1)を変更");
	private final JRadioButton jRadioButtonProcessPreciseKind1 = new JRadioButton("精度区分(2)を変更");
	private final JRadioButton jRadioButtonProcessDateGet = new JRadioButton("取得年月を変更");
	private final JRadioButton jRadioButtonProcessDateUpdate = new JRadioButton("更新の取得年月を変更");
	private final JRadioButton jRadioButtonProcessDateDelete = new JRadioButton("消去の年月を変更");
	private final JRadioButton jRadioButtonProcessE1E2 = new JRadioButton("面(E1)を線(E2)にする");
	private final JRadioButton jRadioButtonProcessE5E6 = new JRadioButton("点(E5)を方向(E6)にする");
	private final JRadioButton jRadioButtonProcessE6E5 = new JRadioButton("方向(E6)を点(E5)にする");
	private final JRadioButton jRadioButtonProcessE3E5 = new JRadioButton("円(E3)を点(E5)にする");
	private final JRadioButton jRadioButtonProcessReverse = new JRadioButton("点列を反転");
	private final JRadioButton jRadioButtonProcessElevation01 = new JRadioButton("標高値を1/10にする");
	private final JRadioButton jRadioButtonProcessElevation10 = new JRadioButton("標高値を10倍にする");
	private final JRadioButton jRadioButtonProcessAnnotationTo3D = new JRadioButton("注記を3次元にする");
	private final JRadioButton jRadioButtonProcessTo3D999 = new JRadioButton("3次元(Z=-999)にする");
	private final JRadioButton jRadioButtonProcessTo2D = new JRadioButton("2次元にする");
	private final JRadioButton jRadioButtonProcessTo3DElev = new JRadioButton("指定の標高値で3次元にする");
	private final JRadioButton jRadioButtonProcessDelete = new JRadioButton("削除する");
	private final JRadioButton jRadioButtonProcessSurvive = new JRadioButton("該当しない要素を削除する");
	private final JPanel jPanelSection10 = new JPanel();
	/**
	 * Each field in this section holds the new value for one processing action and is enabled and
	 * validated only while that action is selected.
	 */
	private final TitledBorder titledBorder10 = new TitledBorder(null, "変更する値", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * New class code for 分類コードを変更, read as an int by getChangeCode.
	 */
	private final JTextField jTextFieldChangeCode = new JTextField();
	private final JPanel jPanelChangeCode = new JPanel();
	private final JLabel jLabelChangeCode = new JLabel("分類コード ");
	private final JTextField jTextFieldChangeTextSpace = new JTextField();
	private final JPanel jPanelChangeTextSpace = new JPanel();
	private final JLabel jLabelChangeTextSpace = new JLabel("字隔 ");
	private final JTextField jTextFieldChangeLineSize = new JTextField();
	private final JPanel jPanelChangeLineSize = new JPanel();
	private final JLabel jLabelChangeLineSize = new JLabel("線号 ");
	private final JTextField jTextFieldChangeFigure = new JTextField();
	private final JPanel jPanelChangeFigure = new JPanel();
	private final JLabel jLabelChangeFigure = new JLabel("図形区分 ");
	private final JTextField jTextFieldChangeRealDataKind = new JTextField();
	private final JPanel jPanelChangeRealDataKind = new JPanel();
	private final JLabel jLabelChangeRealDataKind = new JLabel("データ種別 ");
	private final JTextField jTextFieldChangePreciseKind0 = new JTextField();
	private final JPanel jPanelChangePreciseKind0 = new JPanel();
	private final JLabel jLabelChangePreciseKind0 = new JLabel("精度区分(1) ");
	private final JTextField jTextFieldChangePreciseKind1 = new JTextField();
	private final JPanel jPanelChangePreciseKind1 = new JPanel();
	private final JLabel jLabelChangePreciseKind1 = new JLabel("精度区分(2) ");
	/**
	 * The three date targets are plain text; checkValid has no rule for them, so getChangeDateGet
	 * and its two neighbours can return an empty string.
	 */
	private final JTextField jTextFieldChangeDateGet = new JTextField();
	private final JPanel jPanelChangeDateGet = new JPanel();
	private final JLabel jLabelChangeDateGet = new JLabel("取得年月 ");
	private final JTextField jTextFieldChangeDateUpdate = new JTextField();
	private final JPanel jPanelChangeDateUpdate = new JPanel();
	private final JLabel jLabelChangeDateUpdate = new JLabel("更新の取得年月 ");
	private final JTextField jTextFieldChangeDateDelete = new JTextField();
	private final JPanel jPanelChangeDateDelete = new JPanel();
	private final JLabel jLabelChangeDateDelete = new JLabel("消去の年月 ");
	/**
	 * Elevation in metres for 指定の標高値で3次元にする, parsed as a double by getTo3DElev.
	 */
	private final JTextField jTextFieldTo3DElev = new JTextField();
	private final JPanel jPanelTo3DElev = new JPanel();
	private final JLabel jLabelTo3DElev = new JLabel("標高値 ");
	private final JPanel jPanelSection11 = new JPanel();
	private final TitledBorder titledBorder11 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * The only output switch; read through isReport and persisted like every other widget.
	 */
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCodeCount 分類コードごとの2次元の要素数
	 * @param classCodeCount1 分類コードごとの標高未定(Z=-999)の要素数
	 * @param classCodeCount2 分類コードごとの標高のある要素数
	 * @param isDmExtend 拡張DMの場合true
	 * @param mapLevel 地図情報レベル
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMQueryCheckDialog(String menuName, int[] classCodeCount, int[] classCodeCount1, int[] classCodeCount2, boolean isDmExtend, int mapLevel, JFrame jFrame, AppMediator appMediator) {
		// The title is set first because updateIni passes getTitle() to each ElemSelectDialog it
		// creates.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// The count arrays and extension flag must be stored before updateIni runs, since its read
		// branch passes them straight to ElemSelectDialog.initialize.
		this.classCodeCount = classCodeCount;
		this.classCodeCount1 = classCodeCount1;
		this.classCodeCount2 = classCodeCount2;
		this.isDmExtend = isDmExtend;
		this.mapLevel = mapLevel;
		this.jFrame = jFrame;
		// Any layout failure is printed and swallowed, so construction still goes on to load
		// settings and pack whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading after jbInit lets saved values overwrite the defaults that jbInit set; this call
		// also creates the three code-selection dialogs and refreshes every enabled state.
		updateIni(true, null);
		// Packing last sizes the window to the restored contents, including any long text loaded
		// from the settings.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it; the
		// caller can then read isOK and the accessors.
		setModal(true);
		// The five bottom buttons delegate to the process methods near the end of the class; only
		// OK can close with isOK true.
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string is the help topic key handed to DialogHelp.
				DialogHelp.processHelp("DMQueryCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One listener shared by every option: updateEnabled recomputes all enabled states from
		// the current selections, so it does not matter which control fired or in what order
		// controls change.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonClassCodeAll.addActionListener(listenerEnabled);
		jRadioButtonClassCodeSelect1.addActionListener(listenerEnabled);
		jRadioButtonClassCodeSelect2.addActionListener(listenerEnabled);
		jRadioButtonClassCodeSelect3.addActionListener(listenerEnabled);
		jRadioButtonClassCodeSelect4.addActionListener(listenerEnabled);
		jRadioButtonClassCode3D.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE1.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE2.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE3.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE4.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE5.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE6.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE7.addActionListener(listenerEnabled);
		jCheckBoxDataTypeE8.addActionListener(listenerEnabled);
		jRadioButtonDimensionAll.addActionListener(listenerEnabled);
		jRadioButtonDimension3DAll.addActionListener(listenerEnabled);
		jRadioButtonDimension3DZero.addActionListener(listenerEnabled);
		jRadioButtonDimension3DValid.addActionListener(listenerEnabled);
		jRadioButtonDimension3D999Zero.addActionListener(listenerEnabled);
		jRadioButtonDimension3D999Under.addActionListener(listenerEnabled);
		jRadioButtonDimension3DFlat.addActionListener(listenerEnabled);
		jRadioButtonDimension3DNonFlat.addActionListener(listenerEnabled);
		jRadioButtonDimension2D.addActionListener(listenerEnabled);
		jRadioButtonDimension3DMinMax.addActionListener(listenerEnabled);
		jRadioButtonFigureAll.addActionListener(listenerEnabled);
		jRadioButtonFigure00.addActionListener(listenerEnabled);
		jRadioButtonFigure11.addActionListener(listenerEnabled);
		jRadioButtonFigure12.addActionListener(listenerEnabled);
		jRadioButtonFigure99.addActionListener(listenerEnabled);
		jRadioButtonFigureNot99.addActionListener(listenerEnabled);
		jRadioButtonFigureMinior.addActionListener(listenerEnabled);
		jRadioButtonFigureUndef.addActionListener(listenerEnabled);
		jRadioButtonFigureSpecify.addActionListener(listenerEnabled);
		jRadioButtonDataKindAll.addActionListener(listenerEnabled);
		jRadioButtonDataKind0.addActionListener(listenerEnabled);
		jRadioButtonDataKind1.addActionListener(listenerEnabled);
		jRadioButtonDataKind2.addActionListener(listenerEnabled);
		jRadioButtonDataKind3.addActionListener(listenerEnabled);
		jRadioButtonDataKind4.addActionListener(listenerEnabled);
		jRadioButtonDataKind5.addActionListener(listenerEnabled);
		jRadioButtonDataKind6.addActionListener(listenerEnabled);
		jRadioButtonHiddenAll.addActionListener(listenerEnabled);
		jRadioButtonHidden0.addActionListener(listenerEnabled);
		jRadioButtonHidden1.addActionListener(listenerEnabled);
		jRadioButtonHiddenElse.addActionListener(listenerEnabled);
		jRadioButtonVertexAll.addActionListener(listenerEnabled);
		jRadioButtonVertexEqual2.addActionListener(listenerEnabled);
		jRadioButtonVertexOver3.addActionListener(listenerEnabled);
		jRadioButtonLengthAll.addActionListener(listenerEnabled);
		jRadioButtonLength2D.addActionListener(listenerEnabled);
		jRadioButtonLength3D.addActionListener(listenerEnabled);
		jRadioButtonAreaAll.addActionListener(listenerEnabled);
		jRadioButtonArea2D.addActionListener(listenerEnabled);
		jCheckBoxInitTermSame.addActionListener(listenerEnabled);
		jCheckBoxPreciseKind0.addActionListener(listenerEnabled);
		jCheckBoxPreciseKind1.addActionListener(listenerEnabled);
		jCheckBoxDateGet.addActionListener(listenerEnabled);
		jCheckBoxDateUpdate.addActionListener(listenerEnabled);
		jCheckBoxDateDelete.addActionListener(listenerEnabled);
		jCheckBoxDateDeleteDefined.addActionListener(listenerEnabled);
		jCheckBoxGetMonthMinMax.addActionListener(listenerEnabled);
		jCheckBoxRecogNumber.addActionListener(listenerEnabled);
		jCheckBoxHasDiffElev.addActionListener(listenerEnabled);
		jCheckBoxSameElevation.addActionListener(listenerEnabled);
		jCheckBoxAnnotationDecimalOne.addActionListener(listenerEnabled);
		jCheckBoxAnnotationVirtical.addActionListener(listenerEnabled);
		jCheckBoxAnnotationString0.addActionListener(listenerEnabled);
		jCheckBoxAnnotationString1.addActionListener(listenerEnabled);
		jCheckBoxAnnotationHeight.addActionListener(listenerEnabled);
		jRadioButtonProcessListup.addActionListener(listenerEnabled);
		jRadioButtonProcessListupLonger.addActionListener(listenerEnabled);
		jRadioButtonProcessListupHigh.addActionListener(listenerEnabled);
		jRadioButtonProcessChangeCode.addActionListener(listenerEnabled);
		jRadioButtonProcessChangeTextSpace.addActionListener(listenerEnabled);
		jRadioButtonProcessChangeLineSize.addActionListener(listenerEnabled);
		jRadioButtonProcessAnnotationAnglePositive.addActionListener(listenerEnabled);
		jRadioButtonProcessHidden0.addActionListener(listenerEnabled);
		jRadioButtonProcessHidden1.addActionListener(listenerEnabled);
		jRadioButtonProcessHidden2.addActionListener(listenerEnabled);
		jRadioButtonProcessHidden9.addActionListener(listenerEnabled);
		jRadioButtonProcessChangeFigure.addActionListener(listenerEnabled);
		jRadioButtonProcessChangeRealDataKind.addActionListener(listenerEnabled);
		jRadioButtonProcessPreciseKind0.addActionListener(listenerEnabled);
		jRadioButtonProcessPreciseKind1.addActionListener(listenerEnabled);
		jRadioButtonProcessDateGet.addActionListener(listenerEnabled);
		jRadioButtonProcessDateUpdate.addActionListener(listenerEnabled);
		jRadioButtonProcessDateDelete.addActionListener(listenerEnabled);
		jRadioButtonProcessE1E2.addActionListener(listenerEnabled);
		jRadioButtonProcessE5E6.addActionListener(listenerEnabled);
		jRadioButtonProcessE6E5.addActionListener(listenerEnabled);
		jRadioButtonProcessE3E5.addActionListener(listenerEnabled);
		jRadioButtonProcessReverse.addActionListener(listenerEnabled);
		jRadioButtonProcessElevation01.addActionListener(listenerEnabled);
		jRadioButtonProcessElevation10.addActionListener(listenerEnabled);
		jRadioButtonProcessAnnotationTo3D.addActionListener(listenerEnabled);
		jRadioButtonProcessTo3D999.addActionListener(listenerEnabled);
		jRadioButtonProcessTo2D.addActionListener(listenerEnabled);
		jRadioButtonProcessTo3DElev.addActionListener(listenerEnabled);
		jRadioButtonProcessDelete.addActionListener(listenerEnabled);
		jRadioButtonProcessSurvive.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		// GridLayout with zero rows and one column stacks the buttons vertically and lets the row
		// count grow with the number added.
		jPanelClassCode0.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupClassCode.add(jRadioButtonClassCodeAll);
		jPanelClassCode0.add(jRadioButtonClassCodeAll);
		jRadioButtonClassCodeAll.setSelected(true);
		buttonGroupClassCode.add(jRadioButtonClassCodeSelect1);
		jPanelClassCode0.add(jRadioButtonClassCodeSelect1);
		// Two equal columns put the indented caption beside its 選択... button.
		jPanelCodesSelect1.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesSelect1.add(new JLabel("　分類コード(1)"));
		jPanelCodesSelect1.add(jButtonSelectSelect1);
		// Each list button opens its own ElemSelectDialog through processSelectSelect1, 2 or 3.
		jButtonSelectSelect1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectSelect1();
			}
		});
		jPanelClassCode2.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupClassCode.add(jRadioButtonClassCodeSelect2);
		jPanelClassCode2.add(jRadioButtonClassCodeSelect2);
		jRadioButtonClassCodeSelect2.setSelected(true);
		jPanelCodesSelect2.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesSelect2.add(new JLabel("　分類コード(2)"));
		jPanelCodesSelect2.add(jButtonSelectSelect2);
		jButtonSelectSelect2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectSelect2();
			}
		});
		jPanelClassCode4.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupClassCode.add(jRadioButtonClassCodeSelect3);
		jPanelClassCode4.add(jRadioButtonClassCodeSelect3);
		jRadioButtonClassCodeSelect3.setSelected(true);
		jPanelCodesSelect3.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesSelect3.add(new JLabel("　分類コード(3)"));
		jPanelCodesSelect3.add(jButtonSelectSelect3);
		jButtonSelectSelect3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectSelect3();
			}
		});
		jPanelClassCode6.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupClassCode.add(jRadioButtonClassCodeSelect4);
		jPanelClassCode6.add(jRadioButtonClassCodeSelect4);
		jRadioButtonClassCodeSelect4.setSelected(true);
		buttonGroupClassCode.add(jRadioButtonClassCode3D);
		jPanelClassCode6.add(jRadioButtonClassCode3D);
		// BorderLayout gives the path field all width left between the caption and the 選択...
		// button.
		jPanelClassCodeSelect4.setLayout(new BorderLayout(0, 0));
		jPanelClassCodeSelect4.add(jLabelClassCodeSelect4, BorderLayout.WEST);
		jPanelClassCodeSelect4.add(jTextFieldClassCodeSelect4, BorderLayout.CENTER);
		jPanelClassCodeSelect4.add(jButtonClassCodeSelect4, BorderLayout.EAST);
		// The chooser is handed the path field and the land frame; this class keeps no separate
		// copy of the path, so getClassCodeSelect4 always reads the field as it stands.
		jButtonClassCodeSelect4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldClassCodeSelect4, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// Eight rows, one per sub-panel added below, so the class-code section keeps equal row
		// heights.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelClassCode0);
		jPanelSection0.add(jPanelCodesSelect1);
		jPanelSection0.add(jPanelClassCode2);
		jPanelSection0.add(jPanelCodesSelect2);
		jPanelSection0.add(jPanelClassCode4);
		jPanelSection0.add(jPanelCodesSelect3);
		jPanelSection0.add(jPanelClassCode6);
		jPanelSection0.add(jPanelClassCodeSelect4);
		// All eight element types start ticked, so by default no type is excluded.
		jCheckBoxDataTypeE1.setSelected(true);
		jCheckBoxDataTypeE2.setSelected(true);
		jCheckBoxDataTypeE3.setSelected(true);
		jCheckBoxDataTypeE4.setSelected(true);
		jCheckBoxDataTypeE5.setSelected(true);
		jCheckBoxDataTypeE6.setSelected(true);
		jCheckBoxDataTypeE7.setSelected(true);
		jCheckBoxDataTypeE8.setSelected(true);
		// Eight rows, one per element-type check box.
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jCheckBoxDataTypeE1);
		jPanelSection1.add(jCheckBoxDataTypeE2);
		jPanelSection1.add(jCheckBoxDataTypeE3);
		jPanelSection1.add(jCheckBoxDataTypeE4);
		jPanelSection1.add(jCheckBoxDataTypeE5);
		jPanelSection1.add(jCheckBoxDataTypeE6);
		jPanelSection1.add(jCheckBoxDataTypeE7);
		jPanelSection1.add(jCheckBoxDataTypeE8);
		// Ten options in two columns give five rows.
		jPanelDimension0.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupDimension.add(jRadioButtonDimensionAll);
		jPanelDimension0.add(jRadioButtonDimensionAll);
		jRadioButtonDimensionAll.setSelected(true);
		buttonGroupDimension.add(jRadioButtonDimension3DAll);
		jPanelDimension0.add(jRadioButtonDimension3DAll);
		buttonGroupDimension.add(jRadioButtonDimension3DZero);
		jPanelDimension0.add(jRadioButtonDimension3DZero);
		buttonGroupDimension.add(jRadioButtonDimension3DValid);
		jPanelDimension0.add(jRadioButtonDimension3DValid);
		buttonGroupDimension.add(jRadioButtonDimension3D999Zero);
		jPanelDimension0.add(jRadioButtonDimension3D999Zero);
		buttonGroupDimension.add(jRadioButtonDimension3D999Under);
		jPanelDimension0.add(jRadioButtonDimension3D999Under);
		buttonGroupDimension.add(jRadioButtonDimension3DFlat);
		jPanelDimension0.add(jRadioButtonDimension3DFlat);
		buttonGroupDimension.add(jRadioButtonDimension3DNonFlat);
		jPanelDimension0.add(jRadioButtonDimension3DNonFlat);
		buttonGroupDimension.add(jRadioButtonDimension2D);
		jPanelDimension0.add(jRadioButtonDimension2D);
		buttonGroupDimension.add(jRadioButtonDimension3DMinMax);
		jPanelDimension0.add(jRadioButtonDimension3DMinMax);
		jPanelAltitudeMin.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeMin.add(jLabelAltitudeMin, BorderLayout.WEST);
		jPanelAltitudeMin.add(jTextFieldAltitudeMin, BorderLayout.CENTER);
		// Defaults set here are the starting values before updateIni reads saved settings; right
		// alignment suits the numeric fields.
		jTextFieldAltitudeMin.setText("0.0");
		jTextFieldAltitudeMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAltitudeMax.setLayout(new BorderLayout(0, 0));
		jPanelAltitudeMax.add(jLabelAltitudeMax, BorderLayout.WEST);
		jPanelAltitudeMax.add(jTextFieldAltitudeMax, BorderLayout.CENTER);
		jTextFieldAltitudeMax.setText("1000.0");
		jTextFieldAltitudeMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		// Three rows: the option grid, then the minimum row and the maximum row.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelDimension0);
		jPanelSection2.add(jPanelAltitudeMin);
		jPanelSection2.add(jPanelAltitudeMax);
		// Nine figure options in three columns give three rows.
		jPanelFigure0.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupFigure.add(jRadioButtonFigureAll);
		jPanelFigure0.add(jRadioButtonFigureAll);
		jRadioButtonFigureAll.setSelected(true);
		buttonGroupFigure.add(jRadioButtonFigure00);
		jPanelFigure0.add(jRadioButtonFigure00);
		buttonGroupFigure.add(jRadioButtonFigure11);
		jPanelFigure0.add(jRadioButtonFigure11);
		buttonGroupFigure.add(jRadioButtonFigure12);
		jPanelFigure0.add(jRadioButtonFigure12);
		buttonGroupFigure.add(jRadioButtonFigure99);
		jPanelFigure0.add(jRadioButtonFigure99);
		buttonGroupFigure.add(jRadioButtonFigureNot99);
		jPanelFigure0.add(jRadioButtonFigureNot99);
		buttonGroupFigure.add(jRadioButtonFigureMinior);
		jPanelFigure0.add(jRadioButtonFigureMinior);
		buttonGroupFigure.add(jRadioButtonFigureUndef);
		jPanelFigure0.add(jRadioButtonFigureUndef);
		buttonGroupFigure.add(jRadioButtonFigureSpecify);
		jPanelFigure0.add(jRadioButtonFigureSpecify);
		// Caption west, field filling the rest of the row.
		jPanelFigureSpecify.setLayout(new BorderLayout(0, 0));
		jPanelFigureSpecify.add(jLabelFigureSpecify, BorderLayout.WEST);
		jPanelFigureSpecify.add(jTextFieldFigureSpecify, BorderLayout.CENTER);
		jTextFieldFigureSpecify.setText("0");
		jTextFieldFigureSpecify.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelFigure0);
		jPanelSection3.add(jPanelFigureSpecify);
		// Eight data-kind options in four columns give two rows.
		jPanelDataKind0.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupDataKind.add(jRadioButtonDataKindAll);
		jPanelDataKind0.add(jRadioButtonDataKindAll);
		jRadioButtonDataKindAll.setSelected(true);
		buttonGroupDataKind.add(jRadioButtonDataKind0);
		jPanelDataKind0.add(jRadioButtonDataKind0);
		buttonGroupDataKind.add(jRadioButtonDataKind1);
		jPanelDataKind0.add(jRadioButtonDataKind1);
		buttonGroupDataKind.add(jRadioButtonDataKind2);
		jPanelDataKind0.add(jRadioButtonDataKind2);
		buttonGroupDataKind.add(jRadioButtonDataKind3);
		jPanelDataKind0.add(jRadioButtonDataKind3);
		buttonGroupDataKind.add(jRadioButtonDataKind4);
		jPanelDataKind0.add(jRadioButtonDataKind4);
		buttonGroupDataKind.add(jRadioButtonDataKind5);
		jPanelDataKind0.add(jRadioButtonDataKind5);
		buttonGroupDataKind.add(jRadioButtonDataKind6);
		jPanelDataKind0.add(jRadioButtonDataKind6);
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection4.add(jPanelDataKind0);
		// Four hidden-flag options fit one row of four columns.
		jPanelHidden0.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupHidden.add(jRadioButtonHiddenAll);
		jPanelHidden0.add(jRadioButtonHiddenAll);
		jRadioButtonHiddenAll.setSelected(true);
		buttonGroupHidden.add(jRadioButtonHidden0);
		jPanelHidden0.add(jRadioButtonHidden0);
		buttonGroupHidden.add(jRadioButtonHidden1);
		jPanelHidden0.add(jRadioButtonHidden1);
		buttonGroupHidden.add(jRadioButtonHiddenElse);
		jPanelHidden0.add(jRadioButtonHiddenElse);
		jPanelSection5.setBorder(titledBorder5);
		jPanelSection5.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection5.add(jPanelHidden0);
		// The vertex and length rows each hold three options in three columns.
		jPanelVertex0.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupVertex.add(jRadioButtonVertexAll);
		jPanelVertex0.add(jRadioButtonVertexAll);
		jRadioButtonVertexAll.setSelected(true);
		buttonGroupVertex.add(jRadioButtonVertexEqual2);
		jPanelVertex0.add(jRadioButtonVertexEqual2);
		buttonGroupVertex.add(jRadioButtonVertexOver3);
		jPanelVertex0.add(jRadioButtonVertexOver3);
		jPanelLength1.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupLength.add(jRadioButtonLengthAll);
		jPanelLength1.add(jRadioButtonLengthAll);
		jRadioButtonLengthAll.setSelected(true);
		buttonGroupLength.add(jRadioButtonLength2D);
		jPanelLength1.add(jRadioButtonLength2D);
		buttonGroupLength.add(jRadioButtonLength3D);
		jPanelLength1.add(jRadioButtonLength3D);
		// Length bound rows carry a caption on the west, the field in the center and a unit label
		// on the east.
		jPanelLengthMin.setLayout(new BorderLayout(0, 0));
		jPanelLengthMin.add(jLabelLengthMin, BorderLayout.WEST);
		jPanelLengthMin.add(jTextFieldLengthMin, BorderLayout.CENTER);
		// The trailing label shows the unit; BorderLayout keeps it at its preferred width at the
		// east edge.
		jPanelLengthMin.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldLengthMin.setText("0.0");
		jTextFieldLengthMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelLengthMax.setLayout(new BorderLayout(0, 0));
		jPanelLengthMax.add(jLabelLengthMax, BorderLayout.WEST);
		jPanelLengthMax.add(jTextFieldLengthMax, BorderLayout.CENTER);
		jPanelLengthMax.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldLengthMax.setText("1.0");
		jTextFieldLengthMax.setHorizontalAlignment(SwingConstants.RIGHT);
		// Two area options side by side in two columns.
		jPanelArea4.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupArea.add(jRadioButtonAreaAll);
		jPanelArea4.add(jRadioButtonAreaAll);
		jRadioButtonAreaAll.setSelected(true);
		buttonGroupArea.add(jRadioButtonArea2D);
		jPanelArea4.add(jRadioButtonArea2D);
		// Area bound row, built like the length rows with a square-metre unit label.
		jPanelAreaMax.setLayout(new BorderLayout(0, 0));
		jPanelAreaMax.add(jLabelAreaMax, BorderLayout.WEST);
		jPanelAreaMax.add(jTextFieldAreaMax, BorderLayout.CENTER);
		jPanelAreaMax.add(new JLabel(" ㎡"), BorderLayout.EAST);
		jTextFieldAreaMax.setText("1.0");
		jTextFieldAreaMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection6.setBorder(titledBorder6);
		// Six rows: vertex options, length options, length minimum, length maximum, area options
		// and area maximum.
		jPanelSection6.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection6.add(jPanelVertex0);
		jPanelSection6.add(jPanelLength1);
		jPanelSection6.add(jPanelLengthMin);
		jPanelSection6.add(jPanelLengthMax);
		jPanelSection6.add(jPanelArea4);
		jPanelSection6.add(jPanelAreaMax);
		// In these attribute rows the check box takes the west slot as the label and the value
		// field fills the rest.
		jPanelPreciseKind0.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind0.add(jCheckBoxPreciseKind0, BorderLayout.WEST);
		jPanelPreciseKind0.add(jTextFieldPreciseKind0, BorderLayout.CENTER);
		jTextFieldPreciseKind0.setText("0");
		jTextFieldPreciseKind0.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelPreciseKind1.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind1.add(jCheckBoxPreciseKind1, BorderLayout.WEST);
		jPanelPreciseKind1.add(jTextFieldPreciseKind1, BorderLayout.CENTER);
		jTextFieldPreciseKind1.setText("0");
		jTextFieldPreciseKind1.setHorizontalAlignment(SwingConstants.RIGHT);
		// Date rows have no default text, so their fields start empty.
		jPanelDateGet.setLayout(new BorderLayout(0, 0));
		jPanelDateGet.add(jCheckBoxDateGet, BorderLayout.WEST);
		jPanelDateGet.add(jTextFieldDateGet, BorderLayout.CENTER);
		jPanelDateUpdate.setLayout(new BorderLayout(0, 0));
		jPanelDateUpdate.add(jCheckBoxDateUpdate, BorderLayout.WEST);
		jPanelDateUpdate.add(jTextFieldDateUpdate, BorderLayout.CENTER);
		jPanelDateDelete.setLayout(new BorderLayout(0, 0));
		jPanelDateDelete.add(jCheckBoxDateDelete, BorderLayout.WEST);
		jPanelDateDelete.add(jTextFieldDateDelete, BorderLayout.CENTER);
		jPanelGetMonthMin.setLayout(new BorderLayout(0, 0));
		// The minimum row places the range check box west, the 最小 caption in the center and the
		// value panel east.
		jPanelGetMonthMin.add(jCheckBoxGetMonthMinMax, BorderLayout.WEST);
		jPanelGetMonthMin.add(jLabelGetMonthMin, BorderLayout.CENTER);
		jPanelGetMonthMinValue.setLayout(new BorderLayout(0, 0));
		jPanelGetMonthMinValue.add(jTextFieldGetMonthMin, BorderLayout.CENTER);
		jPanelGetMonthMin.add(jPanelGetMonthMinValue, BorderLayout.EAST);
		// EAST gets only its preferred width, so eight columns give the minimum field a usable
		// width; the maximum field sits in CENTER and needs no column count.
		jTextFieldGetMonthMin.setColumns(8);
		jPanelGetMonthMax.setLayout(new BorderLayout(0, 0));
		jPanelGetMonthMax.add(jLabelGetMonthMax, BorderLayout.WEST);
		jPanelGetMonthMax.add(jTextFieldGetMonthMax, BorderLayout.CENTER);
		// The maximum field starts empty.
		jTextFieldGetMonthMax.setText("");
		jPanelRecogNumber.setLayout(new BorderLayout(0, 0));
		jPanelRecogNumber.add(jCheckBoxRecogNumber, BorderLayout.WEST);
		jPanelRecogNumber.add(jTextFieldRecogNumber, BorderLayout.CENTER);
		jTextFieldRecogNumber.setText("0");
		jTextFieldRecogNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection7.setBorder(titledBorder7);
		// Twelve rows, one per attribute control added below.
		jPanelSection7.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelSection7.add(jCheckBoxInitTermSame);
		jPanelSection7.add(jPanelPreciseKind0);
		jPanelSection7.add(jPanelPreciseKind1);
		jPanelSection7.add(jPanelDateGet);
		jPanelSection7.add(jPanelDateUpdate);
		jPanelSection7.add(jPanelDateDelete);
		jPanelSection7.add(jCheckBoxDateDeleteDefined);
		jPanelSection7.add(jPanelGetMonthMin);
		jPanelSection7.add(jPanelGetMonthMax);
		jPanelSection7.add(jPanelRecogNumber);
		jPanelSection7.add(jCheckBoxHasDiffElev);
		jPanelSection7.add(jCheckBoxSameElevation);
		// Annotation string and height rows use the same check-box-plus-field layout as the
		// attribute rows.
		jPanelAnnotationString0.setLayout(new BorderLayout(0, 0));
		jPanelAnnotationString0.add(jCheckBoxAnnotationString0, BorderLayout.WEST);
		jPanelAnnotationString0.add(jTextFieldAnnotationString0, BorderLayout.CENTER);
		jPanelAnnotationString1.setLayout(new BorderLayout(0, 0));
		jPanelAnnotationString1.add(jCheckBoxAnnotationString1, BorderLayout.WEST);
		jPanelAnnotationString1.add(jTextFieldAnnotationString1, BorderLayout.CENTER);
		jPanelAnnotationHeight.setLayout(new BorderLayout(0, 0));
		jPanelAnnotationHeight.add(jCheckBoxAnnotationHeight, BorderLayout.WEST);
		jPanelAnnotationHeight.add(jTextFieldAnnotationHeight, BorderLayout.CENTER);
		jTextFieldAnnotationHeight.setText("0");
		jTextFieldAnnotationHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection8.setBorder(titledBorder8);
		// Five rows for the annotation filters.
		jPanelSection8.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection8.add(jCheckBoxAnnotationDecimalOne);
		jPanelSection8.add(jCheckBoxAnnotationVirtical);
		jPanelSection8.add(jPanelAnnotationString0);
		jPanelSection8.add(jPanelAnnotationString1);
		jPanelSection8.add(jPanelAnnotationHeight);
		// 31 options in two columns give sixteen rows, the last holding only 該当しない要素を削除する.
		jPanelProcess0.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessListup);
		jPanelProcess0.add(jRadioButtonProcessListup);
		// リストアップ is the starting choice before saved settings are read.
		jRadioButtonProcessListup.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessListupLonger);
		jPanelProcess0.add(jRadioButtonProcessListupLonger);
		buttonGroupProcess.add(jRadioButtonProcessListupHigh);
		jPanelProcess0.add(jRadioButtonProcessListupHigh);
		buttonGroupProcess.add(jRadioButtonProcessChangeCode);
		jPanelProcess0.add(jRadioButtonProcessChangeCode);
		buttonGroupProcess.add(jRadioButtonProcessChangeTextSpace);
		jPanelProcess0.add(jRadioButtonProcessChangeTextSpace);
		buttonGroupProcess.add(jRadioButtonProcessChangeLineSize);
		jPanelProcess0.add(jRadioButtonProcessChangeLineSize);
		buttonGroupProcess.add(jRadioButtonProcessAnnotationAnglePositive);
		jPanelProcess0.add(jRadioButtonProcessAnnotationAnglePositive);
		buttonGroupProcess.add(jRadioButtonProcessHidden0);
		jPanelProcess0.add(jRadioButtonProcessHidden0);
		buttonGroupProcess.add(jRadioButtonProcessHidden1);
		jPanelProcess0.add(jRadioButtonProcessHidden1);
		buttonGroupProcess.add(jRadioButtonProcessHidden2);
		jPanelProcess0.add(jRadioButtonProcessHidden2);
		buttonGroupProcess.add(jRadioButtonProcessHidden9);
		jPanelProcess0.add(jRadioButtonProcessHidden9);
		buttonGroupProcess.add(jRadioButtonProcessChangeFigure);
		jPanelProcess0.add(jRadioButtonProcessChangeFigure);
		buttonGroupProcess.add(jRadioButtonProcessChangeRealDataKind);
		jPanelProcess0.add(jRadioButtonProcessChangeRealDataKind);
		buttonGroupProcess.add(jRadioButtonProcessPreciseKind0);
		jPanelProcess0.add(jRadioButtonProcessPreciseKind0);
		buttonGroupProcess.add(jRadioButtonProcessPreciseKind1);
		jPanelProcess0.add(jRadioButtonProcessPreciseKind1);
		buttonGroupProcess.add(jRadioButtonProcessDateGet);
		jPanelProcess0.add(jRadioButtonProcessDateGet);
		buttonGroupProcess.add(jRadioButtonProcessDateUpdate);
		jPanelProcess0.add(jRadioButtonProcessDateUpdate);
		buttonGroupProcess.add(jRadioButtonProcessDateDelete);
		jPanelProcess0.add(jRadioButtonProcessDateDelete);
		buttonGroupProcess.add(jRadioButtonProcessE1E2);
		jPanelProcess0.add(jRadioButtonProcessE1E2);
		buttonGroupProcess.add(jRadioButtonProcessE5E6);
		jPanelProcess0.add(jRadioButtonProcessE5E6);
		buttonGroupProcess.add(jRadioButtonProcessE6E5);
		jPanelProcess0.add(jRadioButtonProcessE6E5);
		buttonGroupProcess.add(jRadioButtonProcessE3E5);
		jPanelProcess0.add(jRadioButtonProcessE3E5);
		buttonGroupProcess.add(jRadioButtonProcessReverse);
		jPanelProcess0.add(jRadioButtonProcessReverse);
		buttonGroupProcess.add(jRadioButtonProcessElevation01);
		jPanelProcess0.add(jRadioButtonProcessElevation01);
		buttonGroupProcess.add(jRadioButtonProcessElevation10);
		jPanelProcess0.add(jRadioButtonProcessElevation10);
		buttonGroupProcess.add(jRadioButtonProcessAnnotationTo3D);
		jPanelProcess0.add(jRadioButtonProcessAnnotationTo3D);
		buttonGroupProcess.add(jRadioButtonProcessTo3D999);
		jPanelProcess0.add(jRadioButtonProcessTo3D999);
		buttonGroupProcess.add(jRadioButtonProcessTo2D);
		jPanelProcess0.add(jRadioButtonProcessTo2D);
		buttonGroupProcess.add(jRadioButtonProcessTo3DElev);
		jPanelProcess0.add(jRadioButtonProcessTo3DElev);
		buttonGroupProcess.add(jRadioButtonProcessDelete);
		jPanelProcess0.add(jRadioButtonProcessDelete);
		buttonGroupProcess.add(jRadioButtonProcessSurvive);
		jPanelProcess0.add(jRadioButtonProcessSurvive);
		// The process grid fills the single cell of its section.
		jPanelSection9.setBorder(titledBorder9);
		jPanelSection9.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection9.add(jPanelProcess0);
		// Each change-value row pairs a caption with a right-aligned field; the numeric rows start
		// at 0 and the date rows below start empty.
		jPanelChangeCode.setLayout(new BorderLayout(0, 0));
		jPanelChangeCode.add(jLabelChangeCode, BorderLayout.WEST);
		jPanelChangeCode.add(jTextFieldChangeCode, BorderLayout.CENTER);
		jTextFieldChangeCode.setText("0");
		jTextFieldChangeCode.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelChangeTextSpace.setLayout(new BorderLayout(0, 0));
		jPanelChangeTextSpace.add(jLabelChangeTextSpace, BorderLayout.WEST);
		jPanelChangeTextSpace.add(jTextFieldChangeTextSpace, BorderLayout.CENTER);
		jTextFieldChangeTextSpace.setText("0");
		jTextFieldChangeTextSpace.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelChangeLineSize.setLayout(new BorderLayout(0, 0));
		jPanelChangeLineSize.add(jLabelChangeLineSize, BorderLayout.WEST);
		jPanelChangeLineSize.add(jTextFieldChangeLineSize, BorderLayout.CENTER);
		jTextFieldChangeLineSize.setText("0");
		jTextFieldChangeLineSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelChangeFigure.setLayout(new BorderLayout(0, 0));
		jPanelChangeFigure.add(jLabelChangeFigure, BorderLayout.WEST);
		jPanelChangeFigure.add(jTextFieldChangeFigure, BorderLayout.CENTER);
		jTextFieldChangeFigure.setText("0");
		jTextFieldChangeFigure.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelChangeRealDataKind.setLayout(new BorderLayout(0, 0));
		jPanelChangeRealDataKind.add(jLabelChangeRealDataKind, BorderLayout.WEST);
		jPanelChangeRealDataKind.add(jTextFieldChangeRealDataKind, BorderLayout.CENTER);
		jTextFieldChangeRealDataKind.setText("0");
		jTextFieldChangeRealDataKind.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelChangePreciseKind0.setLayout(new BorderLayout(0, 0));
		jPanelChangePreciseKind0.add(jLabelChangePreciseKind0, BorderLayout.WEST);
		jPanelChangePreciseKind0.add(jTextFieldChangePreciseKind0, BorderLayout.CENTER);
		jTextFieldChangePreciseKind0.setText("0");
		jTextFieldChangePreciseKind0.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelChangePreciseKind1.setLayout(new BorderLayout(0, 0));
		jPanelChangePreciseKind1.add(jLabelChangePreciseKind1, BorderLayout.WEST);
		jPanelChangePreciseKind1.add(jTextFieldChangePreciseKind1, BorderLayout.CENTER);
		jTextFieldChangePreciseKind1.setText("0");
		jTextFieldChangePreciseKind1.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelChangeDateGet.setLayout(new BorderLayout(0, 0));
		jPanelChangeDateGet.add(jLabelChangeDateGet, BorderLayout.WEST);
		jPanelChangeDateGet.add(jTextFieldChangeDateGet, BorderLayout.CENTER);
		jTextFieldChangeDateGet.setText("");
		jPanelChangeDateUpdate.setLayout(new BorderLayout(0, 0));
		jPanelChangeDateUpdate.add(jLabelChangeDateUpdate, BorderLayout.WEST);
		jPanelChangeDateUpdate.add(jTextFieldChangeDateUpdate, BorderLayout.CENTER);
		jTextFieldChangeDateUpdate.setText("");
		jPanelChangeDateDelete.setLayout(new BorderLayout(0, 0));
		jPanelChangeDateDelete.add(jLabelChangeDateDelete, BorderLayout.WEST);
		jPanelChangeDateDelete.add(jTextFieldChangeDateDelete, BorderLayout.CENTER);
		jTextFieldChangeDateDelete.setText("");
		// The elevation row adds a metre unit label on the east.
		jPanelTo3DElev.setLayout(new BorderLayout(0, 0));
		jPanelTo3DElev.add(jLabelTo3DElev, BorderLayout.WEST);
		jPanelTo3DElev.add(jTextFieldTo3DElev, BorderLayout.CENTER);
		jPanelTo3DElev.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldTo3DElev.setText("0.0");
		jTextFieldTo3DElev.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection10.setBorder(titledBorder10);
		// Eleven rows, one per change-value field.
		jPanelSection10.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelSection10.add(jPanelChangeCode);
		jPanelSection10.add(jPanelChangeTextSpace);
		jPanelSection10.add(jPanelChangeLineSize);
		jPanelSection10.add(jPanelChangeFigure);
		jPanelSection10.add(jPanelChangeRealDataKind);
		jPanelSection10.add(jPanelChangePreciseKind0);
		jPanelSection10.add(jPanelChangePreciseKind1);
		jPanelSection10.add(jPanelChangeDateGet);
		jPanelSection10.add(jPanelChangeDateUpdate);
		jPanelSection10.add(jPanelChangeDateDelete);
		jPanelSection10.add(jPanelTo3DElev);
		// Output section holds just the report check box.
		jPanelSection11.setBorder(titledBorder11);
		jPanelSection11.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection11.add(jCheckBoxReport);
		// One row of four equal-width columns: class codes and element types; dimension, figure,
		// data kind and hidden flag; vertex, length, area, attributes and annotation; process,
		// change values and output.
		jPanelCenter.setLayout(new GridLayout(1, 4, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping the maximum height at the preferred height stops BoxLayout from stretching the
		// section; this must run after the section is filled because the preferred size comes from
		// its contents.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		// Glue at the bottom takes the spare height so the sections stay packed at the top of the
		// column.
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		// The remaining columns repeat the same pattern: cap each section's height, add it, then
		// finish with glue.
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection3);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection4);
		jPanelSection5.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection5.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection5);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		JPanel jPanelColumn2 = new JPanel();
		jPanelColumn2.setLayout(new BoxLayout(jPanelColumn2, BoxLayout.Y_AXIS));
		jPanelSection6.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection6.getPreferredSize().height));
		jPanelColumn2.add(jPanelSection6);
		jPanelSection7.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection7.getPreferredSize().height));
		jPanelColumn2.add(jPanelSection7);
		jPanelSection8.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection8.getPreferredSize().height));
		jPanelColumn2.add(jPanelSection8);
		jPanelColumn2.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn2);
		JPanel jPanelColumn3 = new JPanel();
		jPanelColumn3.setLayout(new BoxLayout(jPanelColumn3, BoxLayout.Y_AXIS));
		jPanelSection9.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection9.getPreferredSize().height));
		jPanelColumn3.add(jPanelSection9);
		jPanelSection10.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection10.getPreferredSize().height));
		jPanelColumn3.add(jPanelSection10);
		jPanelSection11.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection11.getPreferredSize().height));
		jPanelColumn3.add(jPanelSection11);
		jPanelColumn3.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn3);
		// The content pane's BorderLayout places the four columns in the center and the button row
		// at the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit per call, identified by menuName and classNameAction, carries values
		// between the widgets and the settings store in either direction.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file selects the default settings store; a chosen file is read by its
			// absolute path, with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call binds one widget to a literal key and moves its value in the direction given
		// by isRead; the keys are plain strings, so renaming a field leaves its key unchanged,
		// while editing a key string loses values saved under the old one.
		dialogInit.updateIni(jRadioButtonClassCodeAll, "jRadioButtonClassCodeAll", isRead);
		dialogInit.updateIni(jRadioButtonClassCodeSelect1, "jRadioButtonClassCodeSelect1", isRead);
		dialogInit.updateIni(jRadioButtonClassCodeSelect2, "jRadioButtonClassCodeSelect2", isRead);
		dialogInit.updateIni(jRadioButtonClassCodeSelect3, "jRadioButtonClassCodeSelect3", isRead);
		dialogInit.updateIni(jRadioButtonClassCodeSelect4, "jRadioButtonClassCodeSelect4", isRead);
		dialogInit.updateIni(jRadioButtonClassCode3D, "jRadioButtonClassCode3D", isRead);
		dialogInit.updateIni(jTextFieldClassCodeSelect4, "jTextFieldClassCodeSelect4", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE1, "jCheckBoxDataTypeE1", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE2, "jCheckBoxDataTypeE2", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE3, "jCheckBoxDataTypeE3", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE4, "jCheckBoxDataTypeE4", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE5, "jCheckBoxDataTypeE5", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE6, "jCheckBoxDataTypeE6", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE7, "jCheckBoxDataTypeE7", isRead);
		dialogInit.updateIni(jCheckBoxDataTypeE8, "jCheckBoxDataTypeE8", isRead);
		dialogInit.updateIni(jRadioButtonDimensionAll, "jRadioButtonDimensionAll", isRead);
		dialogInit.updateIni(jRadioButtonDimension3DAll, "jRadioButtonDimension3DAll", isRead);
		dialogInit.updateIni(jRadioButtonDimension3DZero, "jRadioButtonDimension3DZero", isRead);
		dialogInit.updateIni(jRadioButtonDimension3DValid, "jRadioButtonDimension3DValid", isRead);
		dialogInit.updateIni(jRadioButtonDimension3D999Zero, "jRadioButtonDimension3D999Zero", isRead);
		dialogInit.updateIni(jRadioButtonDimension3D999Under, "jRadioButtonDimension3D999Under", isRead);
		dialogInit.updateIni(jRadioButtonDimension3DFlat, "jRadioButtonDimension3DFlat", isRead);
		dialogInit.updateIni(jRadioButtonDimension3DNonFlat, "jRadioButtonDimension3DNonFlat", isRead);
		dialogInit.updateIni(jRadioButtonDimension2D, "jRadioButtonDimension2D", isRead);
		dialogInit.updateIni(jRadioButtonDimension3DMinMax, "jRadioButtonDimension3DMinMax", isRead);
		dialogInit.updateIni(jTextFieldAltitudeMin, "jTextFieldAltitudeMin", isRead);
		dialogInit.updateIni(jTextFieldAltitudeMax, "jTextFieldAltitudeMax", isRead);
		dialogInit.updateIni(jRadioButtonFigureAll, "jRadioButtonFigureAll", isRead);
		dialogInit.updateIni(jRadioButtonFigure00, "jRadioButtonFigure00", isRead);
		dialogInit.updateIni(jRadioButtonFigure11, "jRadioButtonFigure11", isRead);
		dialogInit.updateIni(jRadioButtonFigure12, "jRadioButtonFigure12", isRead);
		dialogInit.updateIni(jRadioButtonFigure99, "jRadioButtonFigure99", isRead);
		dialogInit.updateIni(jRadioButtonFigureNot99, "jRadioButtonFigureNot99", isRead);
		dialogInit.updateIni(jRadioButtonFigureMinior, "jRadioButtonFigureMinior", isRead);
		dialogInit.updateIni(jRadioButtonFigureUndef, "jRadioButtonFigureUndef", isRead);
		dialogInit.updateIni(jRadioButtonFigureSpecify, "jRadioButtonFigureSpecify", isRead);
		dialogInit.updateIni(jTextFieldFigureSpecify, "jTextFieldFigureSpecify", isRead);
		dialogInit.updateIni(jRadioButtonDataKindAll, "jRadioButtonDataKindAll", isRead);
		dialogInit.updateIni(jRadioButtonDataKind0, "jRadioButtonDataKind0", isRead);
		dialogInit.updateIni(jRadioButtonDataKind1, "jRadioButtonDataKind1", isRead);
		dialogInit.updateIni(jRadioButtonDataKind2, "jRadioButtonDataKind2", isRead);
		dialogInit.updateIni(jRadioButtonDataKind3, "jRadioButtonDataKind3", isRead);
		dialogInit.updateIni(jRadioButtonDataKind4, "jRadioButtonDataKind4", isRead);
		dialogInit.updateIni(jRadioButtonDataKind5, "jRadioButtonDataKind5", isRead);
		dialogInit.updateIni(jRadioButtonDataKind6, "jRadioButtonDataKind6", isRead);
		dialogInit.updateIni(jRadioButtonHiddenAll, "jRadioButtonHiddenAll", isRead);
		dialogInit.updateIni(jRadioButtonHidden0, "jRadioButtonHidden0", isRead);
		dialogInit.updateIni(jRadioButtonHidden1, "jRadioButtonHidden1", isRead);
		dialogInit.updateIni(jRadioButtonHiddenElse, "jRadioButtonHiddenElse", isRead);
		dialogInit.updateIni(jRadioButtonVertexAll, "jRadioButtonVertexAll", isRead);
		dialogInit.updateIni(jRadioButtonVertexEqual2, "jRadioButtonVertexEqual2", isRead);
		dialogInit.updateIni(jRadioButtonVertexOver3, "jRadioButtonVertexOver3", isRead);
		dialogInit.updateIni(jRadioButtonLengthAll, "jRadioButtonLengthAll", isRead);
		dialogInit.updateIni(jRadioButtonLength2D, "jRadioButtonLength2D", isRead);
		dialogInit.updateIni(jRadioButtonLength3D, "jRadioButtonLength3D", isRead);
		dialogInit.updateIni(jTextFieldLengthMin, "jTextFieldLengthMin", isRead);
		dialogInit.updateIni(jTextFieldLengthMax, "jTextFieldLengthMax", isRead);
		dialogInit.updateIni(jRadioButtonAreaAll, "jRadioButtonAreaAll", isRead);
		dialogInit.updateIni(jRadioButtonArea2D, "jRadioButtonArea2D", isRead);
		dialogInit.updateIni(jTextFieldAreaMax, "jTextFieldAreaMax", isRead);
		dialogInit.updateIni(jCheckBoxInitTermSame, "jCheckBoxInitTermSame", isRead);
		dialogInit.updateIni(jCheckBoxPreciseKind0, "jCheckBoxPreciseKind0", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind0, "jTextFieldPreciseKind0", isRead);
		dialogInit.updateIni(jCheckBoxPreciseKind1, "jCheckBoxPreciseKind1", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind1, "jTextFieldPreciseKind1", isRead);
		dialogInit.updateIni(jCheckBoxDateGet, "jCheckBoxDateGet", isRead);
		dialogInit.updateIni(jTextFieldDateGet, "jTextFieldDateGet", isRead);
		dialogInit.updateIni(jCheckBoxDateUpdate, "jCheckBoxDateUpdate", isRead);
		dialogInit.updateIni(jTextFieldDateUpdate, "jTextFieldDateUpdate", isRead);
		dialogInit.updateIni(jCheckBoxDateDelete, "jCheckBoxDateDelete", isRead);
		dialogInit.updateIni(jTextFieldDateDelete, "jTextFieldDateDelete", isRead);
		dialogInit.updateIni(jCheckBoxDateDeleteDefined, "jCheckBoxDateDeleteDefined", isRead);
		dialogInit.updateIni(jCheckBoxGetMonthMinMax, "jCheckBoxGetMonthMinMax", isRead);
		dialogInit.updateIni(jTextFieldGetMonthMin, "jTextFieldGetMonthMin", isRead);
		dialogInit.updateIni(jTextFieldGetMonthMax, "jTextFieldGetMonthMax", isRead);
		dialogInit.updateIni(jCheckBoxRecogNumber, "jCheckBoxRecogNumber", isRead);
		dialogInit.updateIni(jTextFieldRecogNumber, "jTextFieldRecogNumber", isRead);
		dialogInit.updateIni(jCheckBoxHasDiffElev, "jCheckBoxHasDiffElev", isRead);
		dialogInit.updateIni(jCheckBoxSameElevation, "jCheckBoxSameElevation", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationDecimalOne, "jCheckBoxAnnotationDecimalOne", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationVirtical, "jCheckBoxAnnotationVirtical", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationString0, "jCheckBoxAnnotationString0", isRead);
		dialogInit.updateIni(jTextFieldAnnotationString0, "jTextFieldAnnotationString0", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationString1, "jCheckBoxAnnotationString1", isRead);
		dialogInit.updateIni(jTextFieldAnnotationString1, "jTextFieldAnnotationString1", isRead);
		dialogInit.updateIni(jCheckBoxAnnotationHeight, "jCheckBoxAnnotationHeight", isRead);
		dialogInit.updateIni(jTextFieldAnnotationHeight, "jTextFieldAnnotationHeight", isRead);
		dialogInit.updateIni(jRadioButtonProcessListup, "jRadioButtonProcessListup", isRead);
		dialogInit.updateIni(jRadioButtonProcessListupLonger, "jRadioButtonProcessListupLonger", isRead);
		dialogInit.updateIni(jRadioButtonProcessListupHigh, "jRadioButtonProcessListupHigh", isRead);
		dialogInit.updateIni(jRadioButtonProcessChangeCode, "jRadioButtonProcessChangeCode", isRead);
		dialogInit.updateIni(jRadioButtonProcessChangeTextSpace, "jRadioButtonProcessChangeTextSpace", isRead);
		dialogInit.updateIni(jRadioButtonProcessChangeLineSize, "jRadioButtonProcessChangeLineSize", isRead);
		dialogInit.updateIni(jRadioButtonProcessAnnotationAnglePositive, "jRadioButtonProcessAnnotationAnglePositive", isRead);
		dialogInit.updateIni(jRadioButtonProcessHidden0, "jRadioButtonProcessHidden0", isRead);
		dialogInit.updateIni(jRadioButtonProcessHidden1, "jRadioButtonProcessHidden1", isRead);
		dialogInit.updateIni(jRadioButtonProcessHidden2, "jRadioButtonProcessHidden2", isRead);
		dialogInit.updateIni(jRadioButtonProcessHidden9, "jRadioButtonProcessHidden9", isRead);
		dialogInit.updateIni(jRadioButtonProcessChangeFigure, "jRadioButtonProcessChangeFigure", isRead);
		dialogInit.updateIni(jRadioButtonProcessChangeRealDataKind, "jRadioButtonProcessChangeRealDataKind", isRead);
		dialogInit.updateIni(jRadioButtonProcessPreciseKind0, "jRadioButtonProcessPreciseKind0", isRead);
		dialogInit.updateIni(jRadioButtonProcessPreciseKind1, "jRadioButtonProcessPreciseKind1", isRead);
		dialogInit.updateIni(jRadioButtonProcessDateGet, "jRadioButtonProcessDateGet", isRead);
		dialogInit.updateIni(jRadioButtonProcessDateUpdate, "jRadioButtonProcessDateUpdate", isRead);
		dialogInit.updateIni(jRadioButtonProcessDateDelete, "jRadioButtonProcessDateDelete", isRead);
		dialogInit.updateIni(jRadioButtonProcessE1E2, "jRadioButtonProcessE1E2", isRead);
		dialogInit.updateIni(jRadioButtonProcessE5E6, "jRadioButtonProcessE5E6", isRead);
		dialogInit.updateIni(jRadioButtonProcessE6E5, "jRadioButtonProcessE6E5", isRead);
		dialogInit.updateIni(jRadioButtonProcessE3E5, "jRadioButtonProcessE3E5", isRead);
		dialogInit.updateIni(jRadioButtonProcessReverse, "jRadioButtonProcessReverse", isRead);
		dialogInit.updateIni(jRadioButtonProcessElevation01, "jRadioButtonProcessElevation01", isRead);
		dialogInit.updateIni(jRadioButtonProcessElevation10, "jRadioButtonProcessElevation10", isRead);
		dialogInit.updateIni(jRadioButtonProcessAnnotationTo3D, "jRadioButtonProcessAnnotationTo3D", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo3D999, "jRadioButtonProcessTo3D999", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo2D, "jRadioButtonProcessTo2D", isRead);
		dialogInit.updateIni(jRadioButtonProcessTo3DElev, "jRadioButtonProcessTo3DElev", isRead);
		dialogInit.updateIni(jRadioButtonProcessDelete, "jRadioButtonProcessDelete", isRead);
		dialogInit.updateIni(jRadioButtonProcessSurvive, "jRadioButtonProcessSurvive", isRead);
		dialogInit.updateIni(jTextFieldChangeCode, "jTextFieldChangeCode", isRead);
		dialogInit.updateIni(jTextFieldChangeTextSpace, "jTextFieldChangeTextSpace", isRead);
		dialogInit.updateIni(jTextFieldChangeLineSize, "jTextFieldChangeLineSize", isRead);
		dialogInit.updateIni(jTextFieldChangeFigure, "jTextFieldChangeFigure", isRead);
		dialogInit.updateIni(jTextFieldChangeRealDataKind, "jTextFieldChangeRealDataKind", isRead);
		dialogInit.updateIni(jTextFieldChangePreciseKind0, "jTextFieldChangePreciseKind0", isRead);
		dialogInit.updateIni(jTextFieldChangePreciseKind1, "jTextFieldChangePreciseKind1", isRead);
		dialogInit.updateIni(jTextFieldChangeDateGet, "jTextFieldChangeDateGet", isRead);
		dialogInit.updateIni(jTextFieldChangeDateUpdate, "jTextFieldChangeDateUpdate", isRead);
		dialogInit.updateIni(jTextFieldChangeDateDelete, "jTextFieldChangeDateDelete", isRead);
		dialogInit.updateIni(jTextFieldTo3DElev, "jTextFieldTo3DElev", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// Reading rebuilds all three code-selection dialogs, discarding any earlier instances, so
		// selections opened from a file replace the ones made in this session.
		if (isRead) {
			// Flag array filled from key DMSelect1, indexed by class code as getSelectedCodes1
			// documents; its length of 10000 means indices 0 to 9999 can be held.
			boolean[] selectedSelect1 = new boolean[10000];
			dialogInit.updateIni(selectedSelect1, "DMSelect1", true);
			// A new dialog is built from the restored flags and the current counts and packed now,
			// so getSelectedCodes1 and checkValid can use it before the user ever opens it.
			elemSelectDialogSelect1 = new ElemSelectDialog(4, getTitle());
			elemSelectDialogSelect1.initialize(classCodeCount, classCodeCount1, classCodeCount2, selectedSelect1, isDmExtend);
			elemSelectDialogSelect1.pack();
			boolean[] selectedSelect2 = new boolean[10000];
			dialogInit.updateIni(selectedSelect2, "DMSelect2", true);
			// Same rebuild for list (2) from key DMSelect2.
			elemSelectDialogSelect2 = new ElemSelectDialog(4, getTitle());
			elemSelectDialogSelect2.initialize(classCodeCount, classCodeCount1, classCodeCount2, selectedSelect2, isDmExtend);
			elemSelectDialogSelect2.pack();
			boolean[] selectedSelect3 = new boolean[10000];
			dialogInit.updateIni(selectedSelect3, "DMSelect3", true);
			// Same rebuild for list (3) from key DMSelect3.
			elemSelectDialogSelect3 = new ElemSelectDialog(4, getTitle());
			elemSelectDialogSelect3.initialize(classCodeCount, classCodeCount1, classCodeCount2, selectedSelect3, isDmExtend);
			elemSelectDialogSelect3.pack();
			// Enabled states are recomputed after every widget has been restored, so they match
			// the loaded values whether or not restoring fired the action listeners.
			updateEnabled();
		} else {
			// Writing first gathers each list's flags; a list is written only when
			// getSelectedCodes returns more than zero, so an empty or never-built list writes
			// nothing under its key.
			boolean[] selectedSelect1 = new boolean[10000];
			if (getSelectedCodes1(selectedSelect1) > 0) {
				dialogInit.updateIni(selectedSelect1, "DMSelect1", false);
			}
			// Same conditional write for list (2).
			boolean[] selectedSelect2 = new boolean[10000];
			if (getSelectedCodes2(selectedSelect2) > 0) {
				dialogInit.updateIni(selectedSelect2, "DMSelect2", false);
			}
			boolean[] selectedSelect3 = new boolean[10000];
			if (getSelectedCodes3(selectedSelect3) > 0) {
				dialogInit.updateIni(selectedSelect3, "DMSelect3", false);
			}
			// Saving goes to the default store when called from OK, or to the chosen file when
			// called from 設定を保存.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// Each list's 選択... button is usable only while its own option is selected.
		jButtonSelectSelect1.setEnabled(jRadioButtonClassCodeSelect1.isSelected());
		jButtonSelectSelect2.setEnabled(jRadioButtonClassCodeSelect2.isSelected());
		jButtonSelectSelect3.setEnabled(jRadioButtonClassCodeSelect3.isSelected());
		// The CSV path field and its chooser button follow the CSV option; choosing 3次元化の対象 or any
		// list disables them.
		jTextFieldClassCodeSelect4.setEnabled(jRadioButtonClassCodeSelect4.isSelected());
		jButtonClassCodeSelect4.setEnabled(jRadioButtonClassCodeSelect4.isSelected());
		// Labels are toggled with their fields so a disabled row greys out as a whole.
		jTextFieldAltitudeMin.setEnabled(jRadioButtonDimension3DMinMax.isSelected());
		jLabelAltitudeMin.setEnabled(jRadioButtonDimension3DMinMax.isSelected());
		jTextFieldAltitudeMax.setEnabled(jRadioButtonDimension3DMinMax.isSelected());
		jLabelAltitudeMax.setEnabled(jRadioButtonDimension3DMinMax.isSelected());
		jTextFieldFigureSpecify.setEnabled(jRadioButtonFigureSpecify.isSelected());
		jLabelFigureSpecify.setEnabled(jRadioButtonFigureSpecify.isSelected());
		// Length bounds are enabled for both 2次元の長さ and 3次元の長さ, that is whenever 長さすべて is not
		// selected.
		jTextFieldLengthMin.setEnabled(!jRadioButtonLengthAll.isSelected());
		jLabelLengthMin.setEnabled(!jRadioButtonLengthAll.isSelected());
		jTextFieldLengthMax.setEnabled(!jRadioButtonLengthAll.isSelected());
		jLabelLengthMax.setEnabled(!jRadioButtonLengthAll.isSelected());
		// The area bound follows only the 2次元の面積 option.
		jTextFieldAreaMax.setEnabled(jRadioButtonArea2D.isSelected());
		jLabelAreaMax.setEnabled(jRadioButtonArea2D.isSelected());
		// Attribute and annotation fields follow their own check boxes, independently of each
		// other.
		jTextFieldPreciseKind0.setEnabled(jCheckBoxPreciseKind0.isSelected());
		jLabelPreciseKind0.setEnabled(jCheckBoxPreciseKind0.isSelected());
		jTextFieldPreciseKind1.setEnabled(jCheckBoxPreciseKind1.isSelected());
		jLabelPreciseKind1.setEnabled(jCheckBoxPreciseKind1.isSelected());
		jTextFieldDateGet.setEnabled(jCheckBoxDateGet.isSelected());
		jLabelDateGet.setEnabled(jCheckBoxDateGet.isSelected());
		jTextFieldDateUpdate.setEnabled(jCheckBoxDateUpdate.isSelected());
		jLabelDateUpdate.setEnabled(jCheckBoxDateUpdate.isSelected());
		jTextFieldDateDelete.setEnabled(jCheckBoxDateDelete.isSelected());
		jLabelDateDelete.setEnabled(jCheckBoxDateDelete.isSelected());
		// Both range fields follow the single 取得年月の範囲 check box.
		jTextFieldGetMonthMin.setEnabled(jCheckBoxGetMonthMinMax.isSelected());
		jLabelGetMonthMin.setEnabled(jCheckBoxGetMonthMinMax.isSelected());
		jTextFieldGetMonthMax.setEnabled(jCheckBoxGetMonthMinMax.isSelected());
		jLabelGetMonthMax.setEnabled(jCheckBoxGetMonthMinMax.isSelected());
		jTextFieldRecogNumber.setEnabled(jCheckBoxRecogNumber.isSelected());
		jLabelRecogNumber.setEnabled(jCheckBoxRecogNumber.isSelected());
		jTextFieldAnnotationString0.setEnabled(jCheckBoxAnnotationString0.isSelected());
		jLabelAnnotationString0.setEnabled(jCheckBoxAnnotationString0.isSelected());
		jTextFieldAnnotationString1.setEnabled(jCheckBoxAnnotationString1.isSelected());
		jLabelAnnotationString1.setEnabled(jCheckBoxAnnotationString1.isSelected());
		jTextFieldAnnotationHeight.setEnabled(jCheckBoxAnnotationHeight.isSelected());
		jLabelAnnotationHeight.setEnabled(jCheckBoxAnnotationHeight.isSelected());
		// Only the field for the selected processing action is enabled; the process group is
		// exclusive, so at most one of these rows is active, and none for actions such as 削除する
		// that need no value.
		jTextFieldChangeCode.setEnabled(jRadioButtonProcessChangeCode.isSelected());
		jLabelChangeCode.setEnabled(jRadioButtonProcessChangeCode.isSelected());
		jTextFieldChangeTextSpace.setEnabled(jRadioButtonProcessChangeTextSpace.isSelected());
		jLabelChangeTextSpace.setEnabled(jRadioButtonProcessChangeTextSpace.isSelected());
		jTextFieldChangeLineSize.setEnabled(jRadioButtonProcessChangeLineSize.isSelected());
		jLabelChangeLineSize.setEnabled(jRadioButtonProcessChangeLineSize.isSelected());
		jTextFieldChangeFigure.setEnabled(jRadioButtonProcessChangeFigure.isSelected());
		jLabelChangeFigure.setEnabled(jRadioButtonProcessChangeFigure.isSelected());
		jTextFieldChangeRealDataKind.setEnabled(jRadioButtonProcessChangeRealDataKind.isSelected());
		jLabelChangeRealDataKind.setEnabled(jRadioButtonProcessChangeRealDataKind.isSelected());
		jTextFieldChangePreciseKind0.setEnabled(jRadioButtonProcessPreciseKind0.isSelected());
		jLabelChangePreciseKind0.setEnabled(jRadioButtonProcessPreciseKind0.isSelected());
		jTextFieldChangePreciseKind1.setEnabled(jRadioButtonProcessPreciseKind1.isSelected());
		jLabelChangePreciseKind1.setEnabled(jRadioButtonProcessPreciseKind1.isSelected());
		jTextFieldChangeDateGet.setEnabled(jRadioButtonProcessDateGet.isSelected());
		jLabelChangeDateGet.setEnabled(jRadioButtonProcessDateGet.isSelected());
		jTextFieldChangeDateUpdate.setEnabled(jRadioButtonProcessDateUpdate.isSelected());
		jLabelChangeDateUpdate.setEnabled(jRadioButtonProcessDateUpdate.isSelected());
		jTextFieldChangeDateDelete.setEnabled(jRadioButtonProcessDateDelete.isSelected());
		jLabelChangeDateDelete.setEnabled(jRadioButtonProcessDateDelete.isSelected());
		// Enabled state only; the field keeps its text while disabled.
		jTextFieldTo3DElev.setEnabled(jRadioButtonProcessTo3DElev.isSelected());
		jLabelTo3DElev.setEnabled(jRadioButtonProcessTo3DElev.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param classCodeCount 分類コードごとの2次元の要素数
	 * @param classCodeCount1 分類コードごとの標高未定(Z=-999)の要素数
	 * @param classCodeCount2 分類コードごとの標高のある要素数
	 * @param isDmExtend 拡張DMの場合true
	 * @param mapLevel 地図情報レベル
	 */
	void initialize(int[] classCodeCount, int[] classCodeCount1, int[] classCodeCount2, boolean isDmExtend, int mapLevel) {
		// Clears the OK flag so a reused dialog reports false until OK succeeds again.
		isOK = false;
		// New counts are stored but the existing ElemSelectDialog instances are not rebuilt here;
		// each list is rebuilt with these counts the next time its 選択... button is pressed, and
		// widget values from the previous run are kept.
		this.classCodeCount = classCodeCount;
		this.classCodeCount1 = classCodeCount1;
		this.classCodeCount2 = classCodeCount2;
		this.isDmExtend = isDmExtend;
		this.mapLevel = mapLevel;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 分類コード(1)で指定 の場合true
	 * @return boolean
	 */
	boolean isClassCodeSelect1() {
		// Each class-code source has an accessor except すべて, which is the case where these five
		// all return false.
		return jRadioButtonClassCodeSelect1.isSelected();
	}

	/**
	 * 分類コード の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodes1(boolean[] selected) {
		// Returns 0 without touching selected when the list dialog has not been built; otherwise
		// fills selected, indexed by class code, and returns the ElemSelectDialog result, which
		// updateIni treats as a count.
		if (elemSelectDialogSelect1 == null) {
			return 0;
		}
		return elemSelectDialogSelect1.getSelectedCode(selected);
	}

	/**
	 * 分類コード(2)で指定 の場合true
	 * @return boolean
	 */
	boolean isClassCodeSelect2() {
		return jRadioButtonClassCodeSelect2.isSelected();
	}

	/**
	 * 分類コード の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodes2(boolean[] selected) {
		// Same contract as getSelectedCodes1, for list (2).
		if (elemSelectDialogSelect2 == null) {
			return 0;
		}
		return elemSelectDialogSelect2.getSelectedCode(selected);
	}

	/**
	 * 分類コード(3)で指定 の場合true
	 * @return boolean
	 */
	boolean isClassCodeSelect3() {
		return jRadioButtonClassCodeSelect3.isSelected();
	}

	/**
	 * 分類コード の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodes3(boolean[] selected) {
		// Same contract as getSelectedCodes1, for list (3).
		if (elemSelectDialogSelect3 == null) {
			return 0;
		}
		return elemSelectDialogSelect3.getSelectedCode(selected);
	}

	/**
	 * CSVファイルで指定 の場合true
	 * @return boolean
	 */
	boolean isClassCodeSelect4() {
		// True when codes come from the CSV path returned by getClassCodeSelect4.
		return jRadioButtonClassCodeSelect4.isSelected();
	}

	/**
	 * 3次元化の対象の分類コード の場合true
	 * @return boolean
	 */
	boolean isClassCode3D() {
		// No value accompanies this option; the caller decides which codes it covers.
		return jRadioButtonClassCode3D.isSelected();
	}

	/**
	 * 分類コードのCSV
	 * @return String
	 */
	String getClassCodeSelect4() {
		// Raw path text; checkValid requires it to pass checkString only when the CSV option is
		// selected.
		return jTextFieldClassCodeSelect4.getText();
	}

	/**
	 * E1 面 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE1() {
		// Element types are independent check boxes, so any combination, including none at all,
		// can be returned.
		return jCheckBoxDataTypeE1.isSelected();
	}

	/**
	 * E2 線 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE2() {
		return jCheckBoxDataTypeE2.isSelected();
	}

	/**
	 * E3 円 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE3() {
		return jCheckBoxDataTypeE3.isSelected();
	}

	/**
	 * E4 円弧 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE4() {
		return jCheckBoxDataTypeE4.isSelected();
	}

	/**
	 * E5 点 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE5() {
		return jCheckBoxDataTypeE5.isSelected();
	}

	/**
	 * E6 方向 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE6() {
		return jCheckBoxDataTypeE6.isSelected();
	}

	/**
	 * E7 注記 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE7() {
		return jCheckBoxDataTypeE7.isSelected();
	}

	/**
	 * E8 属性 の場合true
	 * @return boolean
	 */
	boolean isDataTypeE8() {
		return jCheckBoxDataTypeE8.isSelected();
	}

	/**
	 * 3次元すべて の場合true
	 * @return boolean
	 */
	boolean isDimension3DAll() {
		// One of ten exclusive dimension options; at most one isDimension accessor returns true.
		return jRadioButtonDimension3DAll.isSelected();
	}

	/**
	 * 3次元 Z=0 の場合true
	 * @return boolean
	 */
	boolean isDimension3DZero() {
		return jRadioButtonDimension3DZero.isSelected();
	}

	/**
	 * 3次元 Z>-999 の場合true
	 * @return boolean
	 */
	boolean isDimension3DValid() {
		// Exclusive with the other dimension options; the Z comparison itself is left to the
		// caller.
		return jRadioButtonDimension3DValid.isSelected();
	}

	/**
	 * 3次元 Z=-999 または 0 の場合true
	 * @return boolean
	 */
	boolean isDimension3D999Zero() {
		return jRadioButtonDimension3D999Zero.isSelected();
	}

	/**
	 * 3次元 Z<=-999 の場合true
	 * @return boolean
	 */
	boolean isDimension3D999Under() {
		// Exclusive with the other dimension options.
		return jRadioButtonDimension3D999Under.isSelected();
	}

	/**
	 * 3次元 同じZ の場合true
	 * @return boolean
	 */
	boolean isDimension3DFlat() {
		// Exclusive with the other dimension options; same-Z and different-Z are separate choices,
		// not one flag and its negation.
		return jRadioButtonDimension3DFlat.isSelected();
	}

	/**
	 * 3次元 異なるZ の場合true
	 * @return boolean
	 */
	boolean isDimension3DNonFlat() {
		return jRadioButtonDimension3DNonFlat.isSelected();
	}

	/**
	 * 2次元 の場合true
	 * @return boolean
	 */
	boolean isDimension2D() {
		return jRadioButtonDimension2D.isSelected();
	}

	/**
	 * 3次元 Zの範囲 の場合true
	 * @return boolean
	 */
	boolean isDimension3DMinMax() {
		// When true, getAltitudeMin and getAltitudeMax carry the bounds that checkValid has
		// verified.
		return jRadioButtonDimension3DMinMax.isSelected();
	}

	/**
	 * Zの最小
	 * @return double
	 */
	double getAltitudeMin() {
		// Parsed from the field on every call, so it reflects the text at that moment; checkValid
		// vets it only when Zの範囲 is selected, so read it only in that case.
		return StringUtil.parseDouble(jTextFieldAltitudeMin.getText());
	}

	/**
	 * Zの最大
	 * @return double
	 */
	double getAltitudeMax() {
		// Same rule as getAltitudeMin, for the upper bound.
		return StringUtil.parseDouble(jTextFieldAltitudeMax.getText());
	}

	/**
	 * 00 の場合true
	 * @return boolean
	 */
	boolean isFigure00() {
		// Figure filters are exclusive; at most one of these accessors is true.
		return jRadioButtonFigure00.isSelected();
	}

	/**
	 * 11 の場合true
	 * @return boolean
	 */
	boolean isFigure11() {
		return jRadioButtonFigure11.isSelected();
	}

	/**
	 * 12 の場合true
	 * @return boolean
	 */
	boolean isFigure12() {
		return jRadioButtonFigure12.isSelected();
	}

	/**
	 * 99 の場合true
	 * @return boolean
	 */
	boolean isFigure99() {
		return jRadioButtonFigure99.isSelected();
	}

	/**
	 * 99以外 の場合true
	 * @return boolean
	 */
	boolean isFigureNot99() {
		return jRadioButtonFigureNot99.isSelected();
	}

	/**
	 * 00・11・12・99以外 の場合true
	 * @return boolean
	 */
	boolean isFigureMinior() {
		// Exclusive figure option; which codes it matches is decided by the caller.
		return jRadioButtonFigureMinior.isSelected();
	}

	/**
	 * 名称のない図形区分 の場合true
	 * @return boolean
	 */
	boolean isFigureUndef() {
		// Exclusive figure option; the test is left to the caller.
		return jRadioButtonFigureUndef.isSelected();
	}

	/**
	 * 指定 の場合true
	 * @return boolean
	 */
	boolean isFigureSpecify() {
		return jRadioButtonFigureSpecify.isSelected();
	}

	/**
	 * 指定する図形区分
	 * @return int
	 */
	int getFigureSpecify() {
		// Parsed with StringUtil.parseInt; validated by checkPositiveInt only when 指定 is selected.
		return StringUtil.parseInt(jTextFieldFigureSpecify.getText());
	}

	/**
	 * 0 の場合true
	 * @return boolean
	 */
	boolean isDataKind0() {
		// Data-kind filters are exclusive; isDataKind0 true means only kind 0 is requested.
		return jRadioButtonDataKind0.isSelected();
	}

	/**
	 * 1 の場合true
	 * @return boolean
	 */
	boolean isDataKind1() {
		return jRadioButtonDataKind1.isSelected();
	}

	/**
	 * 2 の場合true
	 * @return boolean
	 */
	boolean isDataKind2() {
		return jRadioButtonDataKind2.isSelected();
	}

	/**
	 * 3 の場合true
	 * @return boolean
	 */
	boolean isDataKind3() {
		return jRadioButtonDataKind3.isSelected();
	}

	/**
	 * 4 の場合true
	 * @return boolean
	 */
	boolean isDataKind4() {
		return jRadioButtonDataKind4.isSelected();
	}

	/**
	 * 5 の場合true
	 * @return boolean
	 */
	boolean isDataKind5() {
		return jRadioButtonDataKind5.isSelected();
	}

	/**
	 * 6 の場合true
	 * @return boolean
	 */
	boolean isDataKind6() {
		return jRadioButtonDataKind6.isSelected();
	}

	/**
	 * 0 の場合true
	 * @return boolean
	 */
	boolean isHidden0() {
		// Hidden-flag filters are exclusive.
		return jRadioButtonHidden0.isSelected();
	}

	/**
	 * 1 の場合true
	 * @return boolean
	 */
	boolean isHidden1() {
		return jRadioButtonHidden1.isSelected();
	}

	/**
	 * 0・1以外 の場合true
	 * @return boolean
	 */
	boolean isHiddenElse() {
		// Exclusive with the 0 and 1 choices.
		return jRadioButtonHiddenElse.isSelected();
	}

	/**
	 * 頂点数=2 の場合true
	 * @return boolean
	 */
	boolean isVertexEqual2() {
		// Vertex filters come from their own group, so one of these can combine with a length
		// filter and an area filter.
		return jRadioButtonVertexEqual2.isSelected();
	}

	/**
	 * 頂点数>=3 の場合true
	 * @return boolean
	 */
	boolean isVertexOver3() {
		return jRadioButtonVertexOver3.isSelected();
	}

	/**
	 * 2次元の長さ の場合true
	 * @return boolean
	 */
	boolean isLength2D() {
		// Length mode; when true, getLengthMin and getLengthMax hold the bounds checked by
		// checkValid.
		return jRadioButtonLength2D.isSelected();
	}

	/**
	 * 3次元の長さ の場合true
	 * @return boolean
	 */
	boolean isLength3D() {
		return jRadioButtonLength3D.isSelected();
	}

	/**
	 * 長さの最小
	 * @return double
	 */
	double getLengthMin() {
		// Parsed on each call; validated as a double only when a length mode other than all is
		// selected.
		return StringUtil.parseDouble(jTextFieldLengthMin.getText());
	}

	/**
	 * 長さの最大
	 * @return double
	 */
	double getLengthMax() {
		return StringUtil.parseDouble(jTextFieldLengthMax.getText());
	}

	/**
	 * 2次元の面積が指定以下 の場合true
	 * @return boolean
	 */
	boolean isArea2D() {
		// When true, getAreaMax gives the bound checked by checkValid.
		return jRadioButtonArea2D.isSelected();
	}

	/**
	 * 面積の最大
	 * @return double
	 */
	double getAreaMax() {
		// Parsed on each call; validated as a double only while the area option is selected.
		return StringUtil.parseDouble(jTextFieldAreaMax.getText());
	}

	/**
	 * 始点と終点が同じ の場合true
	 * @return boolean
	 */
	boolean isInitTermSame() {
		// Attribute filters are independent; several may be true at once.
		return jCheckBoxInitTermSame.isSelected();
	}

	/**
	 * 精度区分(1) の場合true
	 * @return boolean
	 */
	boolean isPreciseKind0() {
		return jCheckBoxPreciseKind0.isSelected();
	}

	/**
	 * 精度区分(1)
	 * @return int
	 */
	int getPreciseKind0() {
		// Parsed with StringUtil.parseInt; validated only while the matching check box is ticked.
		return StringUtil.parseInt(jTextFieldPreciseKind0.getText());
	}

	/**
	 * 精度区分(2) の場合true
	 * @return boolean
	 */
	boolean isPreciseKind1() {
		return jCheckBoxPreciseKind1.isSelected();
	}

	/**
	 * 精度区分(2)
	 * @return int
	 */
	int getPreciseKind1() {
		return StringUtil.parseInt(jTextFieldPreciseKind1.getText());
	}

	/**
	 * 取得年月 の場合true
	 * @return boolean
	 */
	boolean isDateGet() {
		return jCheckBoxDateGet.isSelected();
	}

	/**
	 * 取得年月
	 * @return String
	 */
	String getDateGet() {
		// Returned as raw text; checkValid requires it to pass checkString only when 取得年月 is
		// ticked.
		return jTextFieldDateGet.getText();
	}

	/**
	 * 更新の取得年月 の場合true
	 * @return boolean
	 */
	boolean isDateUpdate() {
		return jCheckBoxDateUpdate.isSelected();
	}

	/**
	 * 更新の取得年月
	 * @return String
	 */
	String getDateUpdate() {
		return jTextFieldDateUpdate.getText();
	}

	/**
	 * 消去の年月 の場合true
	 * @return boolean
	 */
	boolean isDateDelete() {
		return jCheckBoxDateDelete.isSelected();
	}

	/**
	 * 消去の年月
	 * @return String
	 */
	String getDateDelete() {
		return jTextFieldDateDelete.getText();
	}

	/**
	 * 消去の年月が定義されている の場合true
	 * @return boolean
	 */
	boolean isDateDeleteDefined() {
		// Value-less flag; independent of the 消去の年月 text filter above it.
		return jCheckBoxDateDeleteDefined.isSelected();
	}

	/**
	 * 取得年月の範囲 の場合true
	 * @return boolean
	 */
	boolean isGetMonthMinMax() {
		return jCheckBoxGetMonthMinMax.isSelected();
	}

	/**
	 * 取得年月の範囲 最小
	 * @return String
	 */
	String getGetMonthMin() {
		// Both range ends are returned as raw text; checkValid checks each one separately with
		// checkString while the range box is ticked.
		return jTextFieldGetMonthMin.getText();
	}

	/**
	 * 最大
	 * @return String
	 */
	String getGetMonthMax() {
		return jTextFieldGetMonthMax.getText();
	}

	/**
	 * 要素識別番号 の場合true
	 * @return boolean
	 */
	boolean isRecogNumber() {
		return jCheckBoxRecogNumber.isSelected();
	}

	/**
	 * 要素識別番号
	 * @return int
	 */
	int getRecogNumber() {
		// Parsed with StringUtil.parseInt; checked with checkPositiveInt only while 要素識別番号 is
		// ticked.
		return StringUtil.parseInt(jTextFieldRecogNumber.getText());
	}

	/**
	 * 線に異なるZ値をもつ点がある の場合true
	 * @return boolean
	 */
	boolean isHasDiffElev() {
		// Value-less attribute flags, independent of the dimension group.
		return jCheckBoxHasDiffElev.isSelected();
	}

	/**
	 * 3次元の線が同じ標高値だけ の場合true
	 * @return boolean
	 */
	boolean isSameElevation() {
		return jCheckBoxSameElevation.isSelected();
	}

	/**
	 * 小数点以下1桁でない の場合true
	 * @return boolean
	 */
	boolean isAnnotationDecimalOne() {
		// The annotation check boxes are independent of each other and of the attribute filters.
		return jCheckBoxAnnotationDecimalOne.isSelected();
	}

	/**
	 * 縦書き の場合true
	 * @return boolean
	 */
	boolean isAnnotationVirtical() {
		return jCheckBoxAnnotationVirtical.isSelected();
	}

	/**
	 * 文字列が完全一致 の場合true
	 * @return boolean
	 */
	boolean isAnnotationString0() {
		return jCheckBoxAnnotationString0.isSelected();
	}

	/**
	 * 文字列が完全一致
	 * @return String
	 */
	String getAnnotationString0() {
		// Raw text for exact match; required to pass checkString only while its box is ticked.
		return jTextFieldAnnotationString0.getText();
	}

	/**
	 * 文字列を含む の場合true
	 * @return boolean
	 */
	boolean isAnnotationString1() {
		return jCheckBoxAnnotationString1.isSelected();
	}

	/**
	 * 文字列を含む
	 * @return String
	 */
	String getAnnotationString1() {
		// Raw text for substring match; same validation rule as the exact-match text.
		return jTextFieldAnnotationString1.getText();
	}

	/**
	 * 字大 の場合true
	 * @return boolean
	 */
	boolean isAnnotationHeight() {
		return jCheckBoxAnnotationHeight.isSelected();
	}

	/**
	 * 字大
	 * @return int
	 */
	int getAnnotationHeight() {
		// Annotation height parsed as an int; validated only while 字大 is ticked.
		return StringUtil.parseInt(jTextFieldAnnotationHeight.getText());
	}

	/**
	 * 長い順にリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessListupLonger() {
		// Process accessors: the group is exclusive, so at most one returns true, and リストアップ is
		// the case where none does.
		return jRadioButtonProcessListupLonger.isSelected();
	}

	/**
	 * 高い順にリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessListupHigh() {
		return jRadioButtonProcessListupHigh.isSelected();
	}

	/**
	 * 分類コードを変更 の場合true
	 * @return boolean
	 */
	boolean isProcessChangeCode() {
		// When true, getChangeCode carries the new code.
		return jRadioButtonProcessChangeCode.isSelected();
	}

	/**
	 * 字隔を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessChangeTextSpace() {
		return jRadioButtonProcessChangeTextSpace.isSelected();
	}

	/**
	 * 線号を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessChangeLineSize() {
		return jRadioButtonProcessChangeLineSize.isSelected();
	}

	/**
	 * 注記の角度を正にする の場合true
	 * @return boolean
	 */
	boolean isProcessAnnotationAnglePositive() {
		// This and the other value-less actions below need no field, so checkValid has nothing to
		// check for them.
		return jRadioButtonProcessAnnotationAnglePositive.isSelected();
	}

	/**
	 * 間断区分を0にする の場合true
	 * @return boolean
	 */
	boolean isProcessHidden0() {
		return jRadioButtonProcessHidden0.isSelected();
	}

	/**
	 * 間断区分を1にする の場合true
	 * @return boolean
	 */
	boolean isProcessHidden1() {
		return jRadioButtonProcessHidden1.isSelected();
	}

	/**
	 * 間断区分を2にする の場合true
	 * @return boolean
	 */
	boolean isProcessHidden2() {
		return jRadioButtonProcessHidden2.isSelected();
	}

	/**
	 * 間断区分を9にする の場合true
	 * @return boolean
	 */
	boolean isProcessHidden9() {
		return jRadioButtonProcessHidden9.isSelected();
	}

	/**
	 * 図形区分を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessChangeFigure() {
		return jRadioButtonProcessChangeFigure.isSelected();
	}

	/**
	 * データ種別を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessChangeRealDataKind() {
		return jRadioButtonProcessChangeRealDataKind.isSelected();
	}

	/**
	 * 精度区分(1)を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessPreciseKind0() {
		return jRadioButtonProcessPreciseKind0.isSelected();
	}

	/**
	 * 精度区分(2)を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessPreciseKind1() {
		return jRadioButtonProcessPreciseKind1.isSelected();
	}

	/**
	 * 取得年月を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessDateGet() {
		return jRadioButtonProcessDateGet.isSelected();
	}

	/**
	 * 更新の取得年月を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessDateUpdate() {
		return jRadioButtonProcessDateUpdate.isSelected();
	}

	/**
	 * 消去の年月を変更 の場合true
	 * @return boolean
	 */
	boolean isProcessDateDelete() {
		return jRadioButtonProcessDateDelete.isSelected();
	}

	/**
	 * 面(E1)を線(E2)にする の場合true
	 * @return boolean
	 */
	boolean isProcessE1E2() {
		// Element-type conversions are separate exclusive actions; the dialog does not tie them to
		// the element-type check boxes.
		return jRadioButtonProcessE1E2.isSelected();
	}

	/**
	 * 点(E5)を方向(E6)にする の場合true
	 * @return boolean
	 */
	boolean isProcessE5E6() {
		return jRadioButtonProcessE5E6.isSelected();
	}

	/**
	 * 方向(E6)を点(E5)にする の場合true
	 * @return boolean
	 */
	boolean isProcessE6E5() {
		return jRadioButtonProcessE6E5.isSelected();
	}

	/**
	 * 円(E3)を点(E5)にする の場合true
	 * @return boolean
	 */
	boolean isProcessE3E5() {
		return jRadioButtonProcessE3E5.isSelected();
	}

	/**
	 * 点列を反転 の場合true
	 * @return boolean
	 */
	boolean isProcessReverse() {
		// Value-less action.
		return jRadioButtonProcessReverse.isSelected();
	}

	/**
	 * 標高値を1/10にする の場合true
	 * @return boolean
	 */
	boolean isProcessElevation01() {
		return jRadioButtonProcessElevation01.isSelected();
	}

	/**
	 * 標高値を10倍にする の場合true
	 * @return boolean
	 */
	boolean isProcessElevation10() {
		return jRadioButtonProcessElevation10.isSelected();
	}

	/**
	 * 注記を3次元にする の場合true
	 * @return boolean
	 */
	boolean isProcessAnnotationTo3D() {
		return jRadioButtonProcessAnnotationTo3D.isSelected();
	}

	/**
	 * 3次元(Z=-999)にする の場合true
	 * @return boolean
	 */
	boolean isProcessTo3D999() {
		// Value-less action, distinct from 指定の標高値で3次元にする, which takes getTo3DElev.
		return jRadioButtonProcessTo3D999.isSelected();
	}

	/**
	 * 2次元にする の場合true
	 * @return boolean
	 */
	boolean isProcessTo2D() {
		return jRadioButtonProcessTo2D.isSelected();
	}

	/**
	 * 指定の標高値で3次元にする の場合true
	 * @return boolean
	 */
	boolean isProcessTo3DElev() {
		return jRadioButtonProcessTo3DElev.isSelected();
	}

	/**
	 * 削除する の場合true
	 * @return boolean
	 */
	boolean isProcessDelete() {
		// Deleting matches and deleting non-matches are separate exclusive choices.
		return jRadioButtonProcessDelete.isSelected();
	}

	/**
	 * 該当しない要素を削除する の場合true
	 * @return boolean
	 */
	boolean isProcessSurvive() {
		// Value-less action.
		return jRadioButtonProcessSurvive.isSelected();
	}

	/**
	 * 分類コード
	 * @return int
	 */
	int getChangeCode() {
		// Parsed on each call; checkValid runs checkPositiveInt on it only when 分類コードを変更 is
		// selected, and the other integer change values follow the same pattern with their own
		// action.
		return StringUtil.parseInt(jTextFieldChangeCode.getText());
	}

	/**
	 * 字隔
	 * @return int
	 */
	int getChangeTextSpace() {
		return StringUtil.parseInt(jTextFieldChangeTextSpace.getText());
	}

	/**
	 * 線号
	 * @return int
	 */
	int getChangeLineSize() {
		return StringUtil.parseInt(jTextFieldChangeLineSize.getText());
	}

	/**
	 * 図形区分
	 * @return int
	 */
	int getChangeFigure() {
		return StringUtil.parseInt(jTextFieldChangeFigure.getText());
	}

	/**
	 * データ種別
	 * @return int
	 */
	int getChangeRealDataKind() {
		return StringUtil.parseInt(jTextFieldChangeRealDataKind.getText());
	}

	/**
	 * 精度区分(1)
	 * @return int
	 */
	int getChangePreciseKind0() {
		return StringUtil.parseInt(jTextFieldChangePreciseKind0.getText());
	}

	/**
	 * 精度区分(2)
	 * @return int
	 */
	int getChangePreciseKind1() {
		return StringUtil.parseInt(jTextFieldChangePreciseKind1.getText());
	}

	/**
	 * 取得年月
	 * @return String
	 */
	String getChangeDateGet() {
		// Raw text; no rule in checkValid covers this field.
		return jTextFieldChangeDateGet.getText();
	}

	/**
	 * 更新の取得年月
	 * @return String
	 */
	String getChangeDateUpdate() {
		return jTextFieldChangeDateUpdate.getText();
	}

	/**
	 * 消去の年月
	 * @return String
	 */
	String getChangeDateDelete() {
		return jTextFieldChangeDateDelete.getText();
	}

	/**
	 * 標高値
	 * @return double
	 */
	double getTo3DElev() {
		// Parsed as a double; checked with checkDouble only when 指定の標高値で3次元にする is selected.
		return StringUtil.parseDouble(jTextFieldTo3DElev.getText());
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		// Independent of the process choice.
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in a fixed order and the first failure ends the method, so the user sees one
		// warning at a time; a list option fails when its dialog was never built or reports no
		// selected code.
		if (jRadioButtonClassCodeSelect1.isSelected() && jRadioButtonClassCodeSelect1.isSelected() && (elemSelectDialogSelect1 == null || elemSelectDialogSelect1.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "(1)の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jRadioButtonClassCodeSelect2.isSelected() && jRadioButtonClassCodeSelect2.isSelected() && (elemSelectDialogSelect2 == null || elemSelectDialogSelect2.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "(2)の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jRadioButtonClassCodeSelect3.isSelected() && jRadioButtonClassCodeSelect3.isSelected() && (elemSelectDialogSelect3 == null || elemSelectDialogSelect3.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "(3)の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The remaining checks delegate to SwingUtil with menuName and a field caption for its
		// message; each runs only under the same condition that updateEnabled uses to enable the
		// field.
		if (jRadioButtonClassCodeSelect4.isSelected() && !SwingUtil.checkString(menuName, "分類コードのCSV", jTextFieldClassCodeSelect4)) {
			return false;
		}
		if (jRadioButtonDimension3DMinMax.isSelected() && !SwingUtil.checkDouble(menuName, "Zの最小", jTextFieldAltitudeMin)) {
			return false;
		}
		if (jRadioButtonDimension3DMinMax.isSelected() && !SwingUtil.checkDouble(menuName, "Zの最大", jTextFieldAltitudeMax)) {
			return false;
		}
		// Integer fields go through checkPositiveInt with the same trailing true for every field.
		if (jRadioButtonFigureSpecify.isSelected() && !SwingUtil.checkPositiveInt(menuName, "指定する図形区分", jTextFieldFigureSpecify, true)) {
			return false;
		}
		// Both length bounds are checked for either length mode.
		if (!jRadioButtonLengthAll.isSelected() && !SwingUtil.checkDouble(menuName, "長さの最小", jTextFieldLengthMin)) {
			return false;
		}
		if (!jRadioButtonLengthAll.isSelected() && !SwingUtil.checkDouble(menuName, "長さの最大", jTextFieldLengthMax)) {
			return false;
		}
		if (jRadioButtonArea2D.isSelected() && !SwingUtil.checkDouble(menuName, "面積の最大", jTextFieldAreaMax)) {
			return false;
		}
		if (jCheckBoxPreciseKind0.isSelected() && !SwingUtil.checkPositiveInt(menuName, "精度区分(1)", jTextFieldPreciseKind0, true)) {
			return false;
		}
		if (jCheckBoxPreciseKind1.isSelected() && !SwingUtil.checkPositiveInt(menuName, "精度区分(2)", jTextFieldPreciseKind1, true)) {
			return false;
		}
		// Date and string fields only need to pass checkString; their content is not parsed here.
		if (jCheckBoxDateGet.isSelected() && !SwingUtil.checkString(menuName, "取得年月", jTextFieldDateGet)) {
			return false;
		}
		if (jCheckBoxDateUpdate.isSelected() && !SwingUtil.checkString(menuName, "更新の取得年月", jTextFieldDateUpdate)) {
			return false;
		}
		if (jCheckBoxDateDelete.isSelected() && !SwingUtil.checkString(menuName, "消去の年月", jTextFieldDateDelete)) {
			return false;
		}
		// Range ends are checked one at a time, minimum first.
		if (jCheckBoxGetMonthMinMax.isSelected() && !SwingUtil.checkString(menuName, "取得年月の範囲 最小", jTextFieldGetMonthMin)) {
			return false;
		}
		if (jCheckBoxGetMonthMinMax.isSelected() && !SwingUtil.checkString(menuName, "最大", jTextFieldGetMonthMax)) {
			return false;
		}
		if (jCheckBoxRecogNumber.isSelected() && !SwingUtil.checkPositiveInt(menuName, "要素識別番号", jTextFieldRecogNumber, true)) {
			return false;
		}
		if (jCheckBoxAnnotationString0.isSelected() && !SwingUtil.checkString(menuName, "文字列が完全一致", jTextFieldAnnotationString0)) {
			return false;
		}
		if (jCheckBoxAnnotationString1.isSelected() && !SwingUtil.checkString(menuName, "文字列を含む", jTextFieldAnnotationString1)) {
			return false;
		}
		if (jCheckBoxAnnotationHeight.isSelected() && !SwingUtil.checkPositiveInt(menuName, "字大", jTextFieldAnnotationHeight, true)) {
			return false;
		}
		// Only the field for the chosen process is checked; the three change-date fields have no
		// rule here.
		if (jRadioButtonProcessChangeCode.isSelected() && !SwingUtil.checkPositiveInt(menuName, "分類コード", jTextFieldChangeCode, true)) {
			return false;
		}
		if (jRadioButtonProcessChangeTextSpace.isSelected() && !SwingUtil.checkPositiveInt(menuName, "字隔", jTextFieldChangeTextSpace, true)) {
			return false;
		}
		if (jRadioButtonProcessChangeLineSize.isSelected() && !SwingUtil.checkPositiveInt(menuName, "線号", jTextFieldChangeLineSize, true)) {
			return false;
		}
		if (jRadioButtonProcessChangeFigure.isSelected() && !SwingUtil.checkPositiveInt(menuName, "図形区分", jTextFieldChangeFigure, true)) {
			return false;
		}
		if (jRadioButtonProcessChangeRealDataKind.isSelected() && !SwingUtil.checkPositiveInt(menuName, "データ種別", jTextFieldChangeRealDataKind, true)) {
			return false;
		}
		if (jRadioButtonProcessPreciseKind0.isSelected() && !SwingUtil.checkPositiveInt(menuName, "精度区分(1)", jTextFieldChangePreciseKind0, true)) {
			return false;
		}
		if (jRadioButtonProcessPreciseKind1.isSelected() && !SwingUtil.checkPositiveInt(menuName, "精度区分(2)", jTextFieldChangePreciseKind1, true)) {
			return false;
		}
		if (jRadioButtonProcessTo3DElev.isSelected() && !SwingUtil.checkDouble(menuName, "標高値", jTextFieldTo3DElev)) {
			return false;
		}
		// Reached only when every active field has passed.
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectSelect1() {
		// Fresh flag array; when a dialog exists its current ticks are copied in first so they
		// survive the rebuild.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogSelect1 != null) {
			elemSelectDialogSelect1.getSelectedCode(selected);
		} else {
			// First use creates the dialog with an all-false selection.
			elemSelectDialogSelect1 = new ElemSelectDialog(4, getTitle());
		}
		// Reinitialising with the current counts refreshes the list after initialize supplied new
		// counts, while keeping the copied ticks.
		elemSelectDialogSelect1.initialize(classCodeCount, classCodeCount1, classCodeCount2, selected, isDmExtend);
		elemSelectDialogSelect1.pack();

		// Centred on the land frame before being shown.
		elemSelectDialogSelect1.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogSelect1.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectSelect2() {
		// Same steps as processSelectSelect1, for list (2).
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogSelect2 != null) {
			elemSelectDialogSelect2.getSelectedCode(selected);
		} else {
			elemSelectDialogSelect2 = new ElemSelectDialog(4, getTitle());
		}
		elemSelectDialogSelect2.initialize(classCodeCount, classCodeCount1, classCodeCount2, selected, isDmExtend);
		elemSelectDialogSelect2.pack();

		elemSelectDialogSelect2.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogSelect2.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectSelect3() {
		// Same steps as processSelectSelect1, for list (3).
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogSelect3 != null) {
			elemSelectDialogSelect3.getSelectedCode(selected);
		} else {
			elemSelectDialogSelect3 = new ElemSelectDialog(4, getTitle());
		}
		elemSelectDialogSelect3.initialize(classCodeCount, classCodeCount1, classCodeCount2, selected, isDmExtend);
		elemSelectDialogSelect3.pack();

		elemSelectDialogSelect3.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogSelect3.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres this dialog over the parent, then clamps it onto the screen; it needs this
		// dialog's size, so call it after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent.
		Point pointParent = parent.getLocation();
		// Offset by half the size difference. Example: parent at (100, 50) sized 1200x800, dialog
		// 900x600: offset (150, 100), giving (250, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamp to between 0 and screen size minus dialog size. On a 1920x1080 screen the example
		// stays at (250, 150); a dialog wider than the screen makes the upper limit negative, and
		// Math.max pins x at 0 so the left edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		// Only the clamped coordinates are applied; the size is left as it is.
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid entry leaves the dialog open with isOK unchanged; checkValid has already
		// shown the warning.
		if (!checkValid()) {
			return;
		}
		// Settings and non-empty code lists are saved to the default store before the flag is set,
		// so the next construction restores these choices.
		updateIni(false, null);
		isOK = true;
		// dispose closes the window and releases the modal block; component values remain, so the
		// accessors still answer after it returns.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, but the edited widget values stay in this instance if it is shown
		// again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser returned nothing, and nothing is written; otherwise every
		// widget and each non-empty list goes to that file, leaving the default store as it was.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces widget values and rebuilds the three code lists from the file; the
		// default store changes only later, if OK succeeds.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
