/*
 * Shows a modal settings form for a comparison of two DM data folders, a target and a reference,
 * and holds the user's choices until the caller reads them. The form collects the two input
 * folders and two output folders, a set of checkboxes for which record fields count in the
 * comparison, and one of three rules for judging the E6 direction. The constructor builds the
 * components, then loads the last saved settings, or those from a given file, into them through
 * DialogInit. OK checks the input, writes the settings back to the default store, sets isOK and
 * closes. The caller then reads isOK and the getters, which read the live component state.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * Package-private dialog whose getters return the current state of its components, so values read
 * after OK reflect exactly what was on screen when it closed.
 */
class DMOldNewSaveDiff3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only in processOk after validation and saving succeed; cancel, the window close
	 * button and initialize all leave or reset it to false.
	 */
	private boolean isOK = false;
	/**
	 * Serves as the dialog title prefix, the warning dialog title and, with classNameAction, the
	 * identity DialogInit uses to find this menu's stored settings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenDmRefer = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenDmRefer = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelOpenDmRefer = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JTextField jTextFieldSaveDmRefer = new JTextField();
	private final JPanel jPanelSaveDmRefer = new JPanel();
	private final JButton jButtonSaveDmRefer = new JButton();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonOpenDmTarget = new JButton();
	private final JPanel jPanelOpenDmTarget = new JPanel();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JTextField jTextFieldOpenDmTarget = new JTextField();
	private final JButton jButtonSaveDmTarget = new JButton();
	private final JPanel jPanelSaveDmTarget = new JPanel();
	private final JTextField jTextFieldSaveDmTarget = new JTextField();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JCheckBox jCheckBoxDiffHidden = new JCheckBox();
	private final JCheckBox jCheckBoxDiffAttribute = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelTypeE6 = new JPanel();
	private final JRadioButton jRadioButtonTypeE6SameCoordinate = new JRadioButton("方向を示す座標が同じ");
	private final JRadioButton jRadioButtonTypeE6DegreeLessThanOne = new JRadioButton("方向を示す座標の角度の差が１度以下");
	/**
	 * Groups the three E6 radio buttons so that selecting one deselects the others.
	 */
	private final ButtonGroup buttonGroupTypeE6 = new ButtonGroup();
	private final JRadioButton jRadioButtonTypeE6DegreeLessThanFive = new JRadioButton("方向を示す座標の角度の差が5度以下");
	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelTarget = new JLabel("データタイプ、分類コード、図形区分と座標");
	private final JPanel jPanelGroup = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelDiffHidden = new JPanel();
	private final JPanel jPanelDiffAttribute = new JPanel();
	private final JPanel jPanelDiffDateGet = new JPanel();
	private final JCheckBox jCheckBoxDiffDateGet = new JCheckBox();
	private final JPanel jPanelDiffDateUpdate = new JPanel();
	private final JCheckBox jCheckBoxDiffDateUpdate = new JCheckBox();
	private final JCheckBox jCheckBoxDiffDateDelete = new JCheckBox();
	private final JPanel jPanelDiffRealDataKind = new JPanel();
	private final JCheckBox jCheckBoxDiffRealDataKind = new JCheckBox();
	private final JPanel jPanelDiffLayerLevel = new JPanel();
	private final JCheckBox jCheckBoxDiffLayerLevel = new JCheckBox();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelDiffRegionClass = new JPanel();
	private final JCheckBox jCheckBoxDiffRegionClass = new JCheckBox();
	private final JCheckBox jCheckBoxDiffInfoClass = new JCheckBox();
	private final JPanel jPanelDiffPreciseKind = new JPanel();
	private final JCheckBox jCheckBoxDiffPreciseKind = new JCheckBox();
	private final JPanel jPanelDiffAnnotationKind = new JPanel();
	private final JCheckBox jCheckBoxDiffAnnotationKind = new JCheckBox();
	private final JPanel jPanelDiffShiftKind = new JPanel();
	private final JCheckBox jCheckBoxDiffShiftKind = new JCheckBox();
	private final JCheckBox jCheckBoxDiffAttributeClassification = new JCheckBox();
	private final JCheckBox jCheckBoxDiffAttributeDataFormat = new JCheckBox();
	private final JCheckBox jCheckBoxDiffFreeSpace = new JCheckBox();

	/**
	 * When ini is null the settings come from the default store for this menu; otherwise they come
	 * from the given file and any problems are reported through the mediator's report object.
	 */
	DMOldNewSaveDiff3Dialog(String p_menuName, String p_classNameAction, File ini, AppMediator p_appMediator) {
		menuName = p_menuName;
		classNameAction = p_classNameAction;
		setTitle(p_menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		appMediator = p_appMediator;
		// A failure while building components is only printed, so construction continues and the
		// dialog may open partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Loading has to follow jbInit, because it overwrites the defaults jbInit sets, such as
		// every checkbox being selected and the one-degree E6 rule.
		updateIni(true, ini);
		updateEnabled();
	}

	/**
	 * Builds the layout: the action buttons go in the south panel and every other row goes in the
	 * center panel in a fixed top-to-bottom order.
	 */
	private void jbInit() throws Exception {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until processOk or processCancel calls
		// dispose, after which isOK and the getters can be read.
		this.setModal(true);
		this.getContentPane().setLayout(borderLayout2);

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog's class name is passed as the key that selects the help content.
				DialogHelp.processHelp("DMOldNewSaveDiff3Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		// A three-column grid, so the three E6 choices sit side by side on one row.
		jPanelTypeE6.setBorder(new TitledBorder(null, "方向(E6)の判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTypeE6.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupTypeE6.add(jRadioButtonTypeE6SameCoordinate);
		jPanelTypeE6.add(jRadioButtonTypeE6SameCoordinate);
		buttonGroupTypeE6.add(jRadioButtonTypeE6DegreeLessThanOne);
		// Default E6 rule; a loaded settings file can replace it.
		jRadioButtonTypeE6DegreeLessThanOne.setSelected(true);
		jPanelTypeE6.add(jRadioButtonTypeE6DegreeLessThanOne);
		buttonGroupTypeE6.add(jRadioButtonTypeE6DegreeLessThanFive);
		jPanelTypeE6.add(jRadioButtonTypeE6DegreeLessThanFive);
		jButtonOpenDmTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen folder into the given text field, so the path is
				// read back from that field and not kept in a separate variable.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDmTarget, appMediator.getLandFrame());
			}
		});
		jButtonOpenDmTarget.setText("選択...");
		jPanelOpenDmTarget.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"対象のDMデータファイルの入力フォルダ（CityGMLから変換したDM）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDmTarget.setLayout(borderLayout7);
		jTextFieldOpenDmTarget.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenDmTarget.add(jTextFieldOpenDmTarget, BorderLayout.CENTER);
		jPanelOpenDmTarget.add(jButtonOpenDmTarget, BorderLayout.EAST);
		jButtonOpenDmRefer.setText("選択...");
		jButtonOpenDmRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDmRefer, appMediator.getLandFrame());
			}
		});
		jPanelOpenDmRefer.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のDMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDmRefer.setLayout(borderLayout3);
		jTextFieldOpenDmRefer.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenDmRefer.add(jTextFieldOpenDmRefer, BorderLayout.CENTER);
		jPanelOpenDmRefer.add(jButtonOpenDmRefer, BorderLayout.EAST);
		jPanelGroup.setBorder(new TitledBorder(null, "要素特定の基本", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGroup.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelGroup.add(jLabelTarget);
		jLabelTarget.setToolTipText("");
		// Twenty fixed rows with a computed column count; exactly twenty components are added
		// below, one per row, so a twenty-first would force a second column and rearrange the
		// whole form.
		jPanelCenter.setLayout(new GridLayout(20, 0, 0, 0));
		jPanelCenter.add(jPanelOpenDmTarget);
		jPanelCenter.add(jPanelOpenDmRefer);
		// The empty labels only take up grid rows and act as spacers between groups.
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelGroup);
		jPanelCenter.add(jLabelSpace1);
		jPanelDiffRegionClass.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffRegionClass);
		// Region class and information class share one row, laid out in three columns.
		jPanelDiffRegionClass.setLayout(new GridLayout(0, 3, 0, 0));
		jCheckBoxDiffRegionClass.setSelected(true);
		jCheckBoxDiffRegionClass.setText("地域分類");
		jPanelDiffRegionClass.add(jCheckBoxDiffRegionClass);
		jPanelDiffRegionClass.add(jCheckBoxDiffInfoClass);
		jCheckBoxDiffInfoClass.setText("情報分類");
		jCheckBoxDiffInfoClass.setSelected(true);
		jPanelDiffLayerLevel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffLayerLevel);
		jPanelDiffLayerLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDiffLayerLevel.setSelected(true);
		jCheckBoxDiffLayerLevel.setText("階層レベル");
		jPanelDiffLayerLevel.add(jCheckBoxDiffLayerLevel);
		jPanelDiffRealDataKind.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffRealDataKind);
		jPanelDiffRealDataKind.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDiffRealDataKind.setSelected(true);
		jCheckBoxDiffRealDataKind.setText("実データ区分");
		jPanelDiffRealDataKind.add(jCheckBoxDiffRealDataKind);
		jPanelDiffPreciseKind.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffPreciseKind);
		jPanelDiffPreciseKind.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDiffPreciseKind.setText("精度区分");
		jCheckBoxDiffPreciseKind.setSelected(true);
		jPanelDiffPreciseKind.add(jCheckBoxDiffPreciseKind);
		jPanelDiffAnnotationKind.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffAnnotationKind);
		jPanelDiffAnnotationKind.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDiffAnnotationKind.setText("注記区分");
		jCheckBoxDiffAnnotationKind.setSelected(true);
		jPanelDiffAnnotationKind.add(jCheckBoxDiffAnnotationKind);
		jPanelDiffShiftKind.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffShiftKind);
		jPanelDiffShiftKind.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDiffShiftKind.setText("転位区分");
		jCheckBoxDiffShiftKind.setSelected(true);
		jPanelDiffShiftKind.add(jCheckBoxDiffShiftKind);
		jPanelDiffHidden.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffHidden);
		jPanelDiffHidden.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDiffHidden.setSelected(true);
		jPanelDiffHidden.add(jCheckBoxDiffHidden);
		jCheckBoxDiffHidden.setText("間断区分");
		jPanelDiffAttribute.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffAttribute);
		// The numeric-value, classification and data-format attribute checkboxes share one
		// three-column row.
		jPanelDiffAttribute.setLayout(new GridLayout(0, 3, 0, 0));
		jCheckBoxDiffAttribute.setSelected(true);
		jPanelDiffAttribute.add(jCheckBoxDiffAttribute);
		jCheckBoxDiffAttribute.setText("属性数値");
		jCheckBoxDiffAttributeClassification.setText("属性区分");
		jCheckBoxDiffAttributeClassification.setSelected(true);
		jPanelDiffAttribute.add(jCheckBoxDiffAttributeClassification);
		jCheckBoxDiffAttributeDataFormat.setText("属性データの書式");
		jCheckBoxDiffAttributeDataFormat.setSelected(true);
		jPanelDiffAttribute.add(jCheckBoxDiffAttributeDataFormat);
		jPanelDiffDateGet.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffDateGet);
		jPanelDiffDateGet.setLayout(new GridLayout(0, 3, 0, 0));
		jCheckBoxDiffDateGet.setSelected(true);
		jCheckBoxDiffDateGet.setText("取得年月");
		jPanelDiffDateGet.add(jCheckBoxDiffDateGet);
		// The update-date and delete-date checkboxes are placed in the same row panel as the
		// acquisition-date checkbox.
		jPanelDiffDateGet.add(jCheckBoxDiffDateUpdate);
		jCheckBoxDiffDateUpdate.setSelected(true);
		jCheckBoxDiffDateUpdate.setText("更新の取得年月");
		jPanelDiffDateGet.add(jCheckBoxDiffDateDelete);
		jCheckBoxDiffDateDelete.setSelected(true);
		jCheckBoxDiffDateDelete.setText("消去年月");
		jPanelDiffDateUpdate.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "チェック", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDiffDateUpdate);
		jPanelDiffDateUpdate.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxDiffFreeSpace.setText("空き領域");
		jCheckBoxDiffFreeSpace.setSelected(true);
		// The panel named for update dates holds only the free-space checkbox.
		jPanelDiffDateUpdate.add(jCheckBoxDiffFreeSpace);
		jPanelCenter.add(jLabelSpace2);
		jPanelCenter.add(jPanelTypeE6);
		// The center panel is attached before its last rows are added; Swing lays the panel out
		// when the dialog is packed or shown, so the order here does not change the result.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace3);
		jPanelCenter.add(jPanelSaveDmRefer);
		jPanelSaveDmRefer.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のDMデータファイル出力フォルダ（対象と異なる要素のみ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDmRefer.setLayout(borderLayout4);
		jButtonSaveDmRefer.setText("選択...");
		jButtonSaveDmRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDmRefer, appMediator.getLandFrame());
			}
		});
		jTextFieldSaveDmRefer.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDmRefer.add(jTextFieldSaveDmRefer, BorderLayout.CENTER);
		jPanelSaveDmRefer.add(jButtonSaveDmRefer, BorderLayout.EAST);
		jButtonSaveDmTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDmTarget, appMediator.getLandFrame());
			}
		});
		jButtonSaveDmTarget.setText("選択...");
		jPanelCenter.add(jPanelSaveDmTarget);
		jPanelSaveDmTarget.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "対象のDMデータファイル出力フォルダ（参照と異なる要素のみ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDmTarget.setLayout(borderLayout5);
		jTextFieldSaveDmTarget.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDmTarget.add(jTextFieldSaveDmTarget, BorderLayout.CENTER);
		jPanelSaveDmTarget.add(jButtonSaveDmTarget, BorderLayout.EAST);
	}

	/**
	 * Runs in two directions through one list of bindings: with isLoad true it reads a store and
	 * then pushes the values into the components, and with isLoad false it pulls the component
	 * values and then writes the store.
	 */
	void updateIni(boolean isLoad, File ini) {
		// A fresh DialogInit is made on each call, so no settings state is kept in the dialog
		// between loads and saves.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The read must come before the updateIni calls below, because those calls copy the values
		// just read into the components.
		if (isLoad) {
			if (ini == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(ini.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string key is used for both loading and saving, so changing a key means values
		// saved under the old key are no longer found.
		dialogInit.updateIni(jTextFieldOpenDmTarget, "jTextFieldOpenDmTarget", isLoad);
		dialogInit.updateIni(jTextFieldOpenDmRefer, "jTextFieldOpenDmRefer", isLoad);

		dialogInit.updateIni(jCheckBoxDiffRegionClass, "jCheckBoxDiffRegionClass", isLoad);
		dialogInit.updateIni(jCheckBoxDiffInfoClass, "jCheckBoxDiffInfoClass", isLoad);
		dialogInit.updateIni(jCheckBoxDiffLayerLevel, "jCheckBoxDiffLayerLevel", isLoad);
		dialogInit.updateIni(jCheckBoxDiffRealDataKind, "jCheckBoxDiffRealDataKind", isLoad);
		dialogInit.updateIni(jCheckBoxDiffPreciseKind, "jCheckBoxDiffPreciseKind", isLoad);
		dialogInit.updateIni(jCheckBoxDiffAnnotationKind, "jCheckBoxDiffAnnotationKind", isLoad);
		dialogInit.updateIni(jCheckBoxDiffShiftKind, "jCheckBoxDiffShiftKind", isLoad);
		dialogInit.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", isLoad);
		dialogInit.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", isLoad);
		dialogInit.updateIni(jCheckBoxDiffAttributeClassification, "jCheckBoxDiffAttributeClassification", isLoad);
		dialogInit.updateIni(jCheckBoxDiffAttributeDataFormat, "jCheckBoxDiffAttributeDataFormat", isLoad);
		dialogInit.updateIni(jCheckBoxDiffDateGet, "jCheckBoxDiffDateGet", isLoad);
		dialogInit.updateIni(jCheckBoxDiffDateUpdate, "jCheckBoxDiffDateUpdate", isLoad);
		dialogInit.updateIni(jCheckBoxDiffDateDelete, "jCheckBoxDiffDateDelete", isLoad);
		dialogInit.updateIni(jCheckBoxDiffFreeSpace, "jCheckBoxDiffFreeSpace", isLoad);
		dialogInit.updateIni(jRadioButtonTypeE6SameCoordinate, "jRadioButtonTypeE6SameCoordinate", isLoad);
		dialogInit.updateIni(jRadioButtonTypeE6DegreeLessThanOne, "jRadioButtonTypeE6DegreeLessThanOne", isLoad);
		dialogInit.updateIni(jRadioButtonTypeE6DegreeLessThanFive, "jRadioButtonTypeE6DegreeLessThanFive", isLoad);
		dialogInit.updateIni(jTextFieldSaveDmRefer, "jTextFieldSaveDmRefer", isLoad);
		dialogInit.updateIni(jTextFieldSaveDmTarget, "jTextFieldSaveDmTarget", isLoad);
		// Saving comes after every component has been copied into dialogInit, so the written store
		// holds the full current form.
		if (!isLoad) {
			if (ini == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(ini.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	// 必須の入力を確認し、4つのフォルダがすべて異なることを確認する。
	private boolean checkValid() {
		// Only the target input, the reference output and the reference input are required here;
		// the target output field is not checked for content but still takes part in the duplicate
		// check below.
		if(! SwingUtil.checkString(menuName, "対象のDMデータファイルの入力フォルダ", jTextFieldOpenDmTarget)){
			return false;
		}
		if(! SwingUtil.checkString(menuName, "対象のDMデータファイルの出力フォルダ", jTextFieldSaveDmRefer)){
			return false;
		}
		if(! SwingUtil.checkString(menuName, "参照のDMデータファイルの入力フォルダ", jTextFieldOpenDmRefer)){
			return false;
		}
		// per holds the folder label for each path at the same index and is used only to build the
		// warning text.
		String[] per = new String[4];
		String[] path = new String[4];
		per[0] = "対象の入力DM";
		per[1] = "参照の入力DM";
		per[2] = "対象の出力DM(共通)";
		per[3] = "対象の出力DM(差異)";
		path[0] = jTextFieldOpenDmTarget.getText();
		path[1] = jTextFieldOpenDmRefer.getText();
		path[2] = jTextFieldSaveDmRefer.getText();
		path[3] = jTextFieldSaveDmTarget.getText();
		// Checks each of the six pairs (0,1), (0,2), (0,3), (1,2), (1,3) and (2,3) once, and stops
		// with a warning at the first match.
		for(int i = 0; i < 3; i++) {
			for(int k = i + 1; k < 4; k++) {
				// The match is exact string equality, so "C:\dm" and "C:\dm\" count as different
				// folders, as do paths that differ only in letter case.
				if (path[i] != null && path[k] != null && path[i].compareTo(path[k]) == 0){
					appMediator.showWarningDialog(menuName,per[i] + "フォルダと" + per[k]+ "フォルダが同じです");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Resets isOK so that a dialog shown again reports OK only if OK is pressed again.
	 */
	void initialize() {
		isOK = false;
		updateEnabled();
	}

	/**
	 * Meaningful only after the modal dialog has closed; true means the input passed checkValid
	 * and the settings were saved.
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * Returns the raw field text with no trimming or path checks beyond those done in checkValid.
	 */
	String getOpenDmTarget() {
		return jTextFieldOpenDmTarget.getText();
	}

	String getOpenDmRefer() {
		return jTextFieldOpenDmRefer.getText();
	}

	/**
	 * Each of these checkbox getters reports whether that field is included in the comparison; all
	 * start selected unless loaded settings say otherwise.
	 */
	boolean isDiffRegionClass() {
		return jCheckBoxDiffRegionClass.isSelected();
	}

	boolean isDiffInfoClass() {
		return jCheckBoxDiffInfoClass.isSelected();
	}

	boolean isDiffLayerLevel() {
		return jCheckBoxDiffLayerLevel.isSelected();
	}

	boolean isDiffRealDataKind() {
		return jCheckBoxDiffRealDataKind.isSelected();
	}

	boolean isDiffPreciseKind() {
		return jCheckBoxDiffPreciseKind.isSelected();
	}

	boolean isDiffAnnotationKind() {
		return jCheckBoxDiffAnnotationKind.isSelected();
	}

	boolean isDiffShiftKind() {
		return jCheckBoxDiffShiftKind.isSelected();
	}

	boolean isDiffHidden() {
		return jCheckBoxDiffHidden.isSelected();
	}

	boolean isDiffAttribute() {
		return jCheckBoxDiffAttribute.isSelected();
	}

	boolean isDiffAttributeClassification() {
		return jCheckBoxDiffAttributeClassification.isSelected();
	}

	boolean isDiffAttributeDataFormat() {
		return jCheckBoxDiffAttributeDataFormat.isSelected();
	}

	//** 属性の年月日  ************************************
	boolean isDiffDateGet() {
		// Acquisition date, update date and deletion date are separate options, even though they
		// share one row on screen.
		return jCheckBoxDiffDateGet.isSelected();
	}

	boolean isDiffDateUpdate() {
		return jCheckBoxDiffDateUpdate.isSelected();
	}

	boolean isDiffDateDelete() {
		return jCheckBoxDiffDateDelete.isSelected();
	}

	boolean isDiffFreeSpace() {
		return jCheckBoxDiffFreeSpace.isSelected();
	}

	//** 方向の種別 ************************************
	boolean isTypeE6SameCoordinate() {
		// Because the three buttons share one group, at most one of these three getters returns
		// true.
		return jRadioButtonTypeE6SameCoordinate.isSelected();
	}

	boolean isTypeE6DegreeLessThanOne() {
		return jRadioButtonTypeE6DegreeLessThanOne.isSelected();
	}

	boolean isTypeE6DegreeLessThanFive() {
		return jRadioButtonTypeE6DegreeLessThanFive.isSelected();
	}

	/**
	 * Not a required field in checkValid, though it must still differ from the other three paths.
	 */
	String getSaveDmRefer() {
		return jTextFieldSaveDmRefer.getText();
	}

	String getSaveDmTarget() {
		return jTextFieldSaveDmTarget.getText();
	}

	//中心の場所を求める。
	void setLocationToCenter(JFrame frame) {
		// Centers the dialog over the frame and then clamps it to the screen, so the size must be
		// set before this call for the result to be centered.
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point location = frame.getLocation();

		// Moves the frame's top-left corner by half the size difference; for a frame at (100,50)
		// sized 800x600 and a dialog sized 400x300, this gives (300,200).
		location.translate(
			(frameSize.width-dialogSize.width)/2,
			(frameSize.height-dialogSize.height)/2);
		// Keeps the dialog fully on screen where possible: on a 1024-wide screen a 400-wide dialog
		// at x=700 is pulled back to 624, and a negative x becomes 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		setLocation(location.x, location.y);
	}

	//「OK」ボタンを選択した場合に呼び出されるメソッドです。
	private void processOk() {
		// When validation fails the dialog stays open with isOK unchanged, so the user can correct
		// the fields.
		if(! checkValid()) {
			return;
		}
		// Passing null saves to the default store, so the next dialog for this menu opens with
		// these values.
		updateIni(false, null);
		// Set only after the save, then dispose releases the caller blocked in setVisible.
		isOK = true;
		dispose();
	}

	//「キャンセル」ボタンを選択した場合に呼び出されるメソッドです。
	private void processCancel() {
		// Nothing is saved, so edits made in this session are lost and the next dialog shows the
		// last saved settings.
		isOK = false;
		dispose();
	}

	//「設定を保存」ボタンを選択した場合に呼び出されるメソッドです。
	private void processInitSave() {
		// A null file means the user cancelled the chooser, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Writes only to the chosen file; the default store is unchanged until OK is pressed.
			updateIni(false, file);
		}
	}

	//「設定を開く」ボタンを選択した場合に呼び出されるメソッドです。
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Overwrites every bound component with values from the chosen file; isOK is not
			// changed and the dialog stays open.
			updateIni(true, file);
		}
	}
}
