/*
 * Builds a modal dialog that gathers conditions for picking out records of an open shapefile (up
 * to six attribute filters, polygon area, elongation and shape tests, display options) and one of
 * four processing modes, then hands them to callers through package-private getters. The companion
 * SHPQueryValueAction is called back when the chosen file or one of the first three attribute
 * names changes, and it refills the choices through setAttrName and setAttrValue. The isUpdating
 * flag stops those programmatic refills from re-triggering the callbacks. Callers construct the
 * dialog (which restores the last saved settings), call initialize with the file lists, show it,
 * and then read isOK and the getters. OK validates, saves the settings and disposes; Cancel only
 * disposes.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * シェープ 地物リストアップ の ダイアログ
 */
class SHPQueryValueDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used three ways: as the dialog title, as the DialogInit key that selects which saved
	 * settings belong to this dialog, and as the title of every warning message box.
	 */
	private String menuName;
	private AppMediator appMediator;
	/**
	 * Callback target for file and attribute-name changes; checkValid also calls its static checks
	 * canChangeValue and canFileMove.
	 */
	private SHPQueryValueAction shpQueryValueAction;

	/**
	 * Result flag read by the caller after the modal dialog returns; only processButtonOk sets it
	 * true, and only after checkValid passes, while initialize and Cancel reset it to false.
	 */
	private boolean isOK;
	/**
	 * Holds the ten titled section panels stacked top to bottom; jPanelSouth holds the OK, Cancel,
	 * save, open and help buttons.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Shows the display names passed to initialize; its indices line up one to one with
	 * jComboBoxMoveFile, so an index from either box refers to the same file.
	 */
	private final JComboBox<String> jComboBoxFileName = new JComboBox<String>();
	private final JPanel jPanelFileName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxAttr0 = new JCheckBox("この属性で絞り込む");
	private final JComboBox<String> jComboBoxAttrName0 = new JComboBox<String>();
	private final JPanel jPanelAttrName0 = new JPanel();
	/**
	 * Filled only through setAttrValue(0, ...); the JList allows several selections, which
	 * getAttrValue(0) collects.
	 */
	private final DefaultListModel<String> listModelAttrValue0 = new DefaultListModel<String>();
	private final JList<String> jListAttrValue0 = new JList<String>(listModelAttrValue0);
	private final JScrollPane jScrollPaneAttrValue0 = new JScrollPane(jListAttrValue0);
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxAttr1 = new JCheckBox("この属性で絞り込む");
	private final JComboBox<String> jComboBoxAttrName1 = new JComboBox<String>();
	private final JPanel jPanelAttrName1 = new JPanel();
	private final DefaultListModel<String> listModelAttrValue1 = new DefaultListModel<String>();
	private final JList<String> jListAttrValue1 = new JList<String>(listModelAttrValue1);
	private final JScrollPane jScrollPaneAttrValue1 = new JScrollPane(jListAttrValue1);
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxAttr2 = new JCheckBox("この属性で絞り込む");
	private final JComboBox<String> jComboBoxAttrName2 = new JComboBox<String>();
	private final JPanel jPanelAttrName2 = new JPanel();
	private final DefaultListModel<String> listModelAttrValue2 = new DefaultListModel<String>();
	private final JList<String> jListAttrValue2 = new JList<String>(listModelAttrValue2);
	private final JScrollPane jScrollPaneAttrValue2 = new JScrollPane(jListAttrValue2);
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxAttr3 = new JCheckBox("この属性で絞り込む");
	private final JComboBox<String> jComboBoxAttrName3 = new JComboBox<String>();
	private final JPanel jPanelAttrName3 = new JPanel();
	/**
	 * Free text of exact values, comma separated; getAttrValue(3) splits it, and an empty field
	 * stands for a single empty value.
	 */
	private final JTextField jTextFieldAttrValue3 = new JTextField();
	private final JPanel jPanelAttrValue3 = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxAttr4 = new JCheckBox("この属性で絞り込む");
	private final JComboBox<String> jComboBoxAttrName4 = new JComboBox<String>();
	private final JPanel jPanelAttrName4 = new JPanel();
	private final JTextField jTextFieldAttrValue4 = new JTextField();
	private final JPanel jPanelAttrValue4 = new JPanel();
	private final JPanel jPanelSection6 = new JPanel();
	private final JCheckBox jCheckBoxAttr5 = new JCheckBox("この属性で絞り込む");
	private final JComboBox<String> jComboBoxAttrName5 = new JComboBox<String>();
	private final JPanel jPanelAttrName5 = new JPanel();
	/**
	 * Lower and upper bounds are returned as raw strings by getAttrValue(5); checkValid does not
	 * check them as numbers.
	 */
	private final JTextField jTextFieldAttrValue5Lower = new JTextField();
	private final JPanel jPanelAttrValue5Lower = new JPanel();
	private final JTextField jTextFieldAttrValue5Upper = new JTextField();
	private final JPanel jPanelAttrValue5Upper = new JPanel();
	private final JPanel jPanelSection7 = new JPanel();
	private final JCheckBox jCheckBoxAreaUnder = new JCheckBox("ポリゴンの面積がこれ未満");
	/**
	 * Area thresholds in square metres; checkValid requires these texts to parse as doubles even
	 * when their check boxes are off.
	 */
	private final JTextField jTextFieldAreaUnder = new JTextField();
	private final JPanel jPanelAreaUnder = new JPanel();
	private final JCheckBox jCheckBoxAreaOver = new JCheckBox("ポリゴンの面積がこれ以上");
	private final JTextField jTextFieldAreaOver = new JTextField();
	private final JPanel jPanelAreaOver = new JPanel();
	private final JCheckBox jCheckBoxNarrowRatio = new JCheckBox("ポリゴンの細長さがこれ以上");
	private final JTextField jTextFieldNarrowRatio = new JTextField();
	private final JPanel jPanelNarrowRatio = new JPanel();
	private final JCheckBox jCheckBoxClosedPolyline = new JCheckBox("閉じたポリライン");
	private final JCheckBox jCheckBoxHasInnerCcrcumference = new JCheckBox("ポリゴンの内周(穴)がある");
	private final JPanel jPanelSection8 = new JPanel();
	private final JCheckBox jCheckBoxShowCenter = new JCheckBox("ポリゴンの中心に印を付ける");
	private final JCheckBox jCheckBoxShowOutline = new JCheckBox("輪郭を表示する");
	private final JCheckBox jCheckBoxFillPolygon = new JCheckBox("塗りつぶす");
	/**
	 * The button's background colour is the only place the fill colour is kept: the colour chooser
	 * writes it, DialogInit persists it, and getFillPolygonBackground reads it.
	 */
	private final JButton jButtonFillPolygonColor = new JButton("色...");
	private final JPanel jPanelSection9 = new JPanel();
	/**
	 * Makes the four process radio buttons mutually exclusive; there is no getter for the
	 * list-only mode, so callers infer it when delete, change and move all report false.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessListup = new JRadioButton("リストアップだけ");
	private final JRadioButton jRadioButtonProcessDelete = new JRadioButton("削除する");
	private final JRadioButton jRadioButtonProcessChange = new JRadioButton("属性値を変更する");
	private final JRadioButton jRadioButtonProcessMoveFile = new JRadioButton("別のファイルへ移動する");
	/**
	 * Holds the same attribute names as the six filter boxes; setAttrName leaves it with nothing
	 * selected, so a change needs an explicit pick.
	 */
	private final JComboBox<String> jComboBoxProcessChangeAttr = new JComboBox<String>();
	private final JPanel jPanelProcessChangeAttr = new JPanel();
	private final JTextField jTextFieldProcessChangeValue = new JTextField();
	private final JPanel jPanelProcessChangeValue = new JPanel();
	/**
	 * Holds the raw file names, in the same order as jComboBoxFileName, for choosing the
	 * destination of a move.
	 */
	private final JComboBox<String> jComboBoxMoveFile = new JComboBox<String>();
	private final JPanel jPanelMoveFile = new JPanel();
	private final JCheckBox jCheckBoxMoveFileAsterisk = new JCheckBox("移動したレコードの名前に「*」を付ける");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param shpQueryValueAction アクション (ファイルや属性名が変わったときに選択肢を作り直す)
	 * @param appMediator AppMediator
	 */
	SHPQueryValueDialog(String menuName, SHPQueryValueAction shpQueryValueAction, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.shpQueryValueAction = shpQueryValueAction;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction carries on, so the dialog may
		// come up only partly laid out.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved settings are read after jbInit, so they override the defaults set there (for
		// example the area texts "1.0" and "10000.0" or the list-only radio button); pack runs
		// last so the size fits the restored contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible blocks the caller until OK or Cancel calls dispose, which is why
		// the caller can read isOK straight afterwards.
		setModal(true);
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
				DialogHelp.processHelp("SHPQueryValueDialog");
			}
		});
		jComboBoxFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// initialize and setAttrName add and remove items, and those changes fire action
				// events; the guard lets them refill the boxes without calling back into the
				// action.
				if (!isUpdating) {
					shpQueryValueAction.processFileName();
				}
			}
		});
		// Only the first three attribute boxes get listeners because only those sections have
		// value lists to rebuild; the names in boxes 3 to 5 are simply read when the query runs.
		for (int i = 0; i < 3; i++) {
			final int index = i;
			getComboBoxAttrName(i).addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!isUpdating) {
						shpQueryValueAction.processAttrName(index);
					}
				}
			});
		}
		// Yellow is only the starting colour; updateIni(true, null) in the constructor can replace
		// it with the saved one.
		jButtonFillPolygonColor.setBackground(Color.yellow);
		jButtonFillPolygonColor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(SHPQueryValueDialog.this, "塗りつぶしの色", jButtonFillPolygonColor.getBackground());
				// showDialog returns null when the chooser is cancelled, and in that case the
				// previous colour is kept.
				if (color != null) {
					jButtonFillPolygonColor.setBackground(color);
				}
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A vertical BoxLayout places sections in the order they are added, so the order of the
		// jPanelCenter.add calls below is the order shown on screen.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileName.setLayout(new BorderLayout(0, 0));
		jPanelFileName.add(new JLabel("ファイル "), BorderLayout.WEST);
		jPanelFileName.add(jComboBoxFileName, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFileName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// Only the first attribute filter starts out enabled; the other five start off unless
		// saved settings turn them on.
		jCheckBoxAttr0.setSelected(true);
		jPanelAttrName0.setLayout(new BorderLayout(0, 0));
		jPanelAttrName0.add(new JLabel("属性名 "), BorderLayout.WEST);
		jPanelAttrName0.add(jComboBoxAttrName0, BorderLayout.CENTER);
		jScrollPaneAttrValue0.setBorder(new TitledBorder(null, "属性値 (複数選択可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The preferred size of 360 by 120 pixels sets the visible list area; with weighty 1.0 and
		// BOTH, the list row also takes any extra height of its section.
		jScrollPaneAttrValue0.setPreferredSize(new Dimension(360, 120));
		jPanelSection1.setBorder(new TitledBorder(null, "属性1 (属性値を選ぶ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxAttr0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelAttrName0, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jScrollPaneAttrValue0, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelAttrName1.setLayout(new BorderLayout(0, 0));
		jPanelAttrName1.add(new JLabel("属性名 "), BorderLayout.WEST);
		jPanelAttrName1.add(jComboBoxAttrName1, BorderLayout.CENTER);
		jScrollPaneAttrValue1.setBorder(new TitledBorder(null, "属性値 (複数選択可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneAttrValue1.setPreferredSize(new Dimension(360, 120));
		jPanelSection2.setBorder(new TitledBorder(null, "属性2 (属性値を選ぶ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxAttr1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelAttrName1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jScrollPaneAttrValue1, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelAttrName2.setLayout(new BorderLayout(0, 0));
		jPanelAttrName2.add(new JLabel("属性名 "), BorderLayout.WEST);
		jPanelAttrName2.add(jComboBoxAttrName2, BorderLayout.CENTER);
		jScrollPaneAttrValue2.setBorder(new TitledBorder(null, "属性値 (複数選択可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneAttrValue2.setPreferredSize(new Dimension(360, 120));
		jPanelSection3.setBorder(new TitledBorder(null, "属性3 (属性値を選ぶ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jCheckBoxAttr2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelAttrName2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jScrollPaneAttrValue2, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		jPanelAttrName3.setLayout(new BorderLayout(0, 0));
		jPanelAttrName3.add(new JLabel("属性名 "), BorderLayout.WEST);
		jPanelAttrName3.add(jComboBoxAttrName3, BorderLayout.CENTER);
		jPanelAttrValue3.setLayout(new BorderLayout(0, 0));
		jPanelAttrValue3.add(new JLabel("属性値 (カンマ区切り) "), BorderLayout.WEST);
		jPanelAttrValue3.add(jTextFieldAttrValue3, BorderLayout.CENTER);
		jTextFieldAttrValue3.setText("");
		// Sections 4 to 6 use text fields instead of value lists, so they have no scroll pane and
		// no value-list callback.
		jPanelSection4.setBorder(new TitledBorder(null, "属性4 (属性値が一致)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridBagLayout());
		jPanelSection4.add(jCheckBoxAttr3, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelAttrName3, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelAttrValue3, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection4);
		jPanelAttrName4.setLayout(new BorderLayout(0, 0));
		jPanelAttrName4.add(new JLabel("属性名 "), BorderLayout.WEST);
		jPanelAttrName4.add(jComboBoxAttrName4, BorderLayout.CENTER);
		jPanelAttrValue4.setLayout(new BorderLayout(0, 0));
		jPanelAttrValue4.add(new JLabel("含む文字列 (カンマ区切り) "), BorderLayout.WEST);
		jPanelAttrValue4.add(jTextFieldAttrValue4, BorderLayout.CENTER);
		jTextFieldAttrValue4.setText("");
		jPanelSection5.setBorder(new TitledBorder(null, "属性5 (属性値を含む)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridBagLayout());
		jPanelSection5.add(jCheckBoxAttr4, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelAttrName4, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelAttrValue4, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection5);
		jPanelAttrName5.setLayout(new BorderLayout(0, 0));
		jPanelAttrName5.add(new JLabel("属性名 "), BorderLayout.WEST);
		jPanelAttrName5.add(jComboBoxAttrName5, BorderLayout.CENTER);
		jPanelAttrValue5Lower.setLayout(new BorderLayout(0, 0));
		jPanelAttrValue5Lower.add(new JLabel("下限 (空白の場合なし) "), BorderLayout.WEST);
		jPanelAttrValue5Lower.add(jTextFieldAttrValue5Lower, BorderLayout.CENTER);
		jTextFieldAttrValue5Lower.setText("");
		jPanelAttrValue5Upper.setLayout(new BorderLayout(0, 0));
		jPanelAttrValue5Upper.add(new JLabel("上限 (空白の場合なし) "), BorderLayout.WEST);
		jPanelAttrValue5Upper.add(jTextFieldAttrValue5Upper, BorderLayout.CENTER);
		jTextFieldAttrValue5Upper.setText("");
		jPanelSection6.setBorder(new TitledBorder(null, "属性6 (数値の範囲)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection6.setLayout(new GridBagLayout());
		jPanelSection6.add(jCheckBoxAttr5, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection6.add(jPanelAttrName5, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection6.add(jPanelAttrValue5Lower, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection6.add(jPanelAttrValue5Upper, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection6);
		jPanelAreaUnder.setLayout(new BorderLayout(0, 0));
		jPanelAreaUnder.add(new JLabel("面積(平方メートル) "), BorderLayout.WEST);
		jPanelAreaUnder.add(jTextFieldAreaUnder, BorderLayout.CENTER);
		// These defaults only apply until updateIni(true, null) in the constructor restores saved
		// texts.
		jTextFieldAreaUnder.setText("1.0");
		jPanelAreaOver.setLayout(new BorderLayout(0, 0));
		jPanelAreaOver.add(new JLabel("面積(平方メートル) "), BorderLayout.WEST);
		jPanelAreaOver.add(jTextFieldAreaOver, BorderLayout.CENTER);
		jTextFieldAreaOver.setText("10000.0");
		jPanelNarrowRatio.setLayout(new BorderLayout(0, 0));
		jPanelNarrowRatio.add(new JLabel("細長さ "), BorderLayout.WEST);
		jPanelNarrowRatio.add(jTextFieldNarrowRatio, BorderLayout.CENTER);
		jTextFieldNarrowRatio.setText("10.0");
		jPanelSection7.setBorder(new TitledBorder(null, "図形の条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection7.setLayout(new GridBagLayout());
		jPanelSection7.add(jCheckBoxAreaUnder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection7.add(jPanelAreaUnder, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection7.add(jCheckBoxAreaOver, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection7.add(jPanelAreaOver, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection7.add(jCheckBoxNarrowRatio, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection7.add(jPanelNarrowRatio, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection7.add(jCheckBoxClosedPolyline, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection7.add(jCheckBoxHasInnerCcrcumference, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection7);
		jCheckBoxShowCenter.setSelected(true);
		jCheckBoxShowOutline.setSelected(true);
		jPanelSection8.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection8.setLayout(new GridBagLayout());
		jPanelSection8.add(jCheckBoxShowCenter, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection8.add(jCheckBoxShowOutline, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The colour button is added before the fill check box but has gridy 3 against gridy 2;
		// GridBagLayout places by gridy, so the check box still appears above the button.
		jPanelSection8.add(jButtonFillPolygonColor, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection8.add(jCheckBoxFillPolygon, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection8);
		// GridLayout(1, 0) puts all four radio buttons in a single row, with as many columns as
		// there are buttons.
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessListup);
		jPanelProcess.add(jRadioButtonProcessListup);
		// List-only is the default mode, so with the button group exactly one mode is selected
		// from the start.
		jRadioButtonProcessListup.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessDelete);
		jPanelProcess.add(jRadioButtonProcessDelete);
		buttonGroupProcess.add(jRadioButtonProcessChange);
		jPanelProcess.add(jRadioButtonProcessChange);
		buttonGroupProcess.add(jRadioButtonProcessMoveFile);
		jPanelProcess.add(jRadioButtonProcessMoveFile);
		jPanelProcessChangeAttr.setLayout(new BorderLayout(0, 0));
		jPanelProcessChangeAttr.add(new JLabel("変更する属性名 "), BorderLayout.WEST);
		jPanelProcessChangeAttr.add(jComboBoxProcessChangeAttr, BorderLayout.CENTER);
		jPanelProcessChangeValue.setLayout(new BorderLayout(0, 0));
		jPanelProcessChangeValue.add(new JLabel("変更後の属性値 "), BorderLayout.WEST);
		jPanelProcessChangeValue.add(jTextFieldProcessChangeValue, BorderLayout.CENTER);
		jTextFieldProcessChangeValue.setText("");
		jPanelMoveFile.setLayout(new BorderLayout(0, 0));
		jPanelMoveFile.add(new JLabel("移動先のファイル "), BorderLayout.WEST);
		jPanelMoveFile.add(jComboBoxMoveFile, BorderLayout.CENTER);
		jPanelSection9.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection9.setLayout(new GridBagLayout());
		jPanelSection9.add(jPanelProcess, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection9.add(jPanelProcessChangeAttr, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection9.add(jPanelProcessChangeValue, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection9.add(jPanelMoveFile, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection9.add(jCheckBoxMoveFileAsterisk, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection9);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit keyed by menuName is created on every call, so nothing from a
		// previous read or write carries over except through the file itself.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the dialog's own default settings; a given file is read through
			// its absolute path, and the land report from AppMediator is passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// When reading, each call pushes loaded values into a component; when writing, it pulls
		// component values into dialogInit, so the file must be read before these calls and saved
		// after them. Combo box selections and list selections are not among the stored items,
		// because their choices are rebuilt for each file.
		dialogInit.updateIni(jCheckBoxAttr0, "jCheckBoxAttr0", isRead);
		dialogInit.updateIni(jCheckBoxAttr1, "jCheckBoxAttr1", isRead);
		dialogInit.updateIni(jCheckBoxAttr2, "jCheckBoxAttr2", isRead);
		dialogInit.updateIni(jCheckBoxAttr3, "jCheckBoxAttr3", isRead);
		dialogInit.updateIni(jTextFieldAttrValue3, "jTextFieldAttrValue3", isRead);
		dialogInit.updateIni(jCheckBoxAttr4, "jCheckBoxAttr4", isRead);
		dialogInit.updateIni(jTextFieldAttrValue4, "jTextFieldAttrValue4", isRead);
		dialogInit.updateIni(jCheckBoxAttr5, "jCheckBoxAttr5", isRead);
		dialogInit.updateIni(jTextFieldAttrValue5Lower, "jTextFieldAttrValue5Lower", isRead);
		dialogInit.updateIni(jTextFieldAttrValue5Upper, "jTextFieldAttrValue5Upper", isRead);
		dialogInit.updateIni(jCheckBoxAreaUnder, "jCheckBoxAreaUnder", isRead);
		dialogInit.updateIni(jTextFieldAreaUnder, "jTextFieldAreaUnder", isRead);
		dialogInit.updateIni(jCheckBoxAreaOver, "jCheckBoxAreaOver", isRead);
		dialogInit.updateIni(jTextFieldAreaOver, "jTextFieldAreaOver", isRead);
		dialogInit.updateIni(jCheckBoxNarrowRatio, "jCheckBoxNarrowRatio", isRead);
		dialogInit.updateIni(jTextFieldNarrowRatio, "jTextFieldNarrowRatio", isRead);
		dialogInit.updateIni(jCheckBoxClosedPolyline, "jCheckBoxClosedPolyline", isRead);
		dialogInit.updateIni(jCheckBoxHasInnerCcrcumference, "jCheckBoxHasInnerCcrcumference", isRead);
		dialogInit.updateIni(jCheckBoxShowCenter, "jCheckBoxShowCenter", isRead);
		dialogInit.updateIni(jCheckBoxShowOutline, "jCheckBoxShowOutline", isRead);
		dialogInit.updateIni(jCheckBoxFillPolygon, "jCheckBoxFillPolygon", isRead);
		// The fill colour is stored through the button's background colour, not through a separate
		// field.
		dialogInit.updateIniBackgroundColor(jButtonFillPolygonColor, "jButtonFillPolygonColor", isRead);
		dialogInit.updateIni(jRadioButtonProcessListup, "jRadioButtonProcessListup", isRead);
		dialogInit.updateIni(jRadioButtonProcessDelete, "jRadioButtonProcessDelete", isRead);
		dialogInit.updateIni(jRadioButtonProcessChange, "jRadioButtonProcessChange", isRead);
		dialogInit.updateIni(jRadioButtonProcessMoveFile, "jRadioButtonProcessMoveFile", isRead);
		dialogInit.updateIni(jTextFieldProcessChangeValue, "jTextFieldProcessChangeValue", isRead);
		dialogInit.updateIni(jCheckBoxMoveFileAsterisk, "jCheckBoxMoveFileAsterisk", isRead);
		// Saving happens only after every component has been copied in; calling saveFile before
		// the updateIni calls would write stale values.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param fileName 開いているシェープファイル名
	 * @param displayName 表示するファイル名 (レコード数付き) */
	void initialize(String[] fileName, String[] displayName) {
		// Raising isUpdating keeps the removeAllItems and addItem calls from calling
		// processFileName once per change; a single explicit call follows once the boxes are
		// filled.
		isUpdating = true;
		jComboBoxFileName.removeAllItems();
		jComboBoxMoveFile.removeAllItems();
		// fileName and displayName are parallel arrays; displayName needs at least fileName.length
		// entries, or displayName[i] throws ArrayIndexOutOfBoundsException. Filling both boxes in
		// the same loop keeps index i pointing at the same file in both.
		for (int i = 0; i < fileName.length; i++) {
			jComboBoxFileName.addItem(displayName[i]);
			jComboBoxMoveFile.addItem(fileName[i]);
		}
		isUpdating = false;
		// Adding the first item to an empty JComboBox selects it, so this call sees file 0 as the
		// current file whenever at least one file was given.
		shpQueryValueAction.processFileName();
		// Reset here so that an OK from an earlier showing of a reused dialog does not count for
		// the next one.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * この属性で絞り込む の場合true
	 * @return boolean
	 */
	boolean isAttr0() {
		return jCheckBoxAttr0.isSelected();
	}

	/**
	 * この属性で絞り込む の場合true
	 * @return boolean
	 */
	boolean isAttr1() {
		return jCheckBoxAttr1.isSelected();
	}

	/**
	 * この属性で絞り込む の場合true
	 * @return boolean
	 */
	boolean isAttr2() {
		return jCheckBoxAttr2.isSelected();
	}

	/**
	 * この属性で絞り込む の場合true
	 * @return boolean
	 */
	boolean isAttr3() {
		return jCheckBoxAttr3.isSelected();
	}

	/**
	 * この属性で絞り込む の場合true
	 * @return boolean
	 */
	boolean isAttr4() {
		return jCheckBoxAttr4.isSelected();
	}

	/**
	 * この属性で絞り込む の場合true
	 * @return boolean
	 */
	boolean isAttr5() {
		return jCheckBoxAttr5.isSelected();
	}

	/**
	 * ポリゴンの面積がこれ未満 の場合true
	 * @return boolean
	 */
	boolean isAreaUnder() {
		return jCheckBoxAreaUnder.isSelected();
	}

	/**
	 * 面積(平方メートル)
	 * @return double
	 */
	double getAreaUnder() {
		// StringUtil.parseDouble is applied to the raw text; the value is known to parse only
		// after checkValid has passed, that is after OK.
		return StringUtil.parseDouble(jTextFieldAreaUnder.getText());
	}

	/**
	 * ポリゴンの面積がこれ以上 の場合true
	 * @return boolean
	 */
	boolean isAreaOver() {
		return jCheckBoxAreaOver.isSelected();
	}

	/**
	 * 面積(平方メートル)
	 * @return double
	 */
	double getAreaOver() {
		return StringUtil.parseDouble(jTextFieldAreaOver.getText());
	}

	/**
	 * ポリゴンの細長さがこれ以上 の場合true
	 * @return boolean
	 */
	boolean isNarrowRatio() {
		return jCheckBoxNarrowRatio.isSelected();
	}

	/**
	 * 細長さ
	 * @return double
	 */
	double getNarrowRatio() {
		return StringUtil.parseDouble(jTextFieldNarrowRatio.getText());
	}

	/**
	 * 閉じたポリライン の場合true
	 * @return boolean
	 */
	boolean isClosedPolyline() {
		return jCheckBoxClosedPolyline.isSelected();
	}

	/**
	 * ポリゴンの内周(穴)がある の場合true
	 * @return boolean
	 */
	boolean isHasInnerCcrcumference() {
		return jCheckBoxHasInnerCcrcumference.isSelected();
	}

	/**
	 * ポリゴンの中心に印を付ける の場合true
	 * @return boolean
	 */
	boolean isShowCenter() {
		return jCheckBoxShowCenter.isSelected();
	}

	/**
	 * 輪郭を表示する の場合true
	 * @return boolean
	 */
	boolean isShowOutline() {
		return jCheckBoxShowOutline.isSelected();
	}

	/**
	 * 塗りつぶす の場合true
	 * @return boolean
	 */
	boolean isFillPolygon() {
		return jCheckBoxFillPolygon.isSelected();
	}

	/**
	 * 削除する の場合true
	 * @return boolean
	 */
	boolean isProcessDelete() {
		return jRadioButtonProcessDelete.isSelected();
	}

	/**
	 * 属性値を変更する の場合true
	 * @return boolean
	 */
	boolean isProcessChange() {
		return jRadioButtonProcessChange.isSelected();
	}

	/**
	 * 別のファイルへ移動する の場合true
	 * @return boolean
	 */
	boolean isProcessMoveFile() {
		return jRadioButtonProcessMoveFile.isSelected();
	}

	/**
	 * 変更後の属性値
	 * @return String
	 */
	String getProcessChangeValue() {
		return jTextFieldProcessChangeValue.getText();
	}

	/**
	 * 移動したレコードの名前に「*」を付ける の場合true
	 * @return boolean
	 */
	boolean isMoveFileAsterisk() {
		return jCheckBoxMoveFileAsterisk.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The three numeric texts are checked even when their check boxes are off, so an invalid
		// entry in an unused field still blocks OK.
		if (!SwingUtil.checkDouble(menuName, "面積(平方メートル)", jTextFieldAreaUnder)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "面積(平方メートル)", jTextFieldAreaOver)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "細長さ", jTextFieldNarrowRatio)) {
			return false;
		}
		// Index i matches section "属性(i+1)" in the messages; for example, if the second filter is
		// checked with no attribute name chosen, i is 1 and the warning names 属性2.
		boolean[] isAttr = {isAttr0(), isAttr1(), isAttr2(), isAttr3(), isAttr4(), isAttr5()};
		for (int i = 0; i < isAttr.length; i++) {
			if (isAttr[i] && getIndexAttrName(i) < 0) {
				JOptionPane.showMessageDialog(this, "属性" + (i + 1) + "の属性名が選ばれていません", menuName, JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// Only the list sections 0 to 2 can come back empty; sections 3 and 4 return at least
			// {""} for an empty field, and section 5 always returns two strings.
			if (isAttr[i] && i < 3 && getAttrValue(i).length == 0) {
				JOptionPane.showMessageDialog(this, "属性" + (i + 1) + "の属性値が選ばれていません", menuName, JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		// Checking for a selected attribute first means canChangeValue is never called with index
		// -1.
		if (isProcessChange() && getProcessChangeIndex() < 0) {
			JOptionPane.showMessageDialog(this, "変更する属性名が選ばれていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (isProcessChange() && !SHPQueryValueAction.canChangeValue(getProcessChangeIndex(), getProcessChangeValue(), menuName, this, appMediator)) {
			return false;
		}
		// The source and destination indices come from the two parallel boxes, so equal indices
		// mean the same file; canFileMove decides whether the pair is acceptable.
		if (isProcessMoveFile() && !SHPQueryValueAction.canFileMove(getIndexFileName(), getIndexMoveFile(), menuName, appMediator)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent, then clamps it to the screen. Example: parent at (100,
		// 50) sized 800 by 600, dialog 400 by 700, screen 1920 by 1080: the translate gives (300,
		// 0); x stays at min(300, 1520) = 300; y stays at max(0, min(0, 380)) = 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a validation failure the dialog stays open with isOK unchanged and nothing saved.
		if (!checkValid()) {
			return;
		}
		// The default settings are written before dispose, so the next constructor restores
		// exactly what was accepted here.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result from the file chooser skips the save; passing null on to updateIni would
		// instead overwrite the default settings.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file over the current components; the file, attribute and
			// destination selections keep their current state because they are not stored.
			updateIni(true, file);
		}
	}

	/** 属性名のコンボボックスを作り直している間は true */
	private boolean isUpdating;

	/**
	 * 属性名のコンボボックス
	 * @param index 番号 (0 から 5)
	 * @return JComboBox
	 */
	private JComboBox<String> getComboBoxAttrName(int index) {
		// A new array is built on each call; an index outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException.
		JComboBox<String>[] comboBoxes = new JComboBox[] {jComboBoxAttrName0, jComboBoxAttrName1, jComboBoxAttrName2,
				jComboBoxAttrName3, jComboBoxAttrName4, jComboBoxAttrName5};
		return comboBoxes[index];
	}

	/**
	 * 属性値の一覧 (属性1から属性3)
	 * @param index 番号 (0 から 2)
	 * @return DefaultListModel
	 */
	private DefaultListModel<String> getListModelAttrValue(int index) {
		// Only indices 0 to 2 exist, since sections 3 to 5 have no value list.
		DefaultListModel<String>[] listModels = new DefaultListModel[] {listModelAttrValue0, listModelAttrValue1, listModelAttrValue2};
		return listModels[index];
	}

	/**
	 * 属性名の選択肢を設定します (属性1から属性6、変更する属性)
	 * @param attrName 属性名
	 */
	void setAttrName(String[] attrName) {
		// Raising isUpdating stops processAttrName from firing while boxes 0 to 2 are emptied,
		// refilled and reset to index -1; the value lists themselves are not touched here.
		isUpdating = true;
		for (int i = 0; i < 6; i++) {
			JComboBox<String> comboBox = getComboBoxAttrName(i);
			comboBox.removeAllItems();
			for (int j = 0; j < attrName.length; j++) {
				comboBox.addItem(attrName[j]);
			}
			// 属性名を選んだときに属性値の選択肢を作るので、選ばれていない状態にする
			comboBox.setSelectedIndex(-1);
		}
		// The change-attribute box gets the same names and is also left unselected, so
		// getProcessChangeIndex returns -1 until the user picks one.
		jComboBoxProcessChangeAttr.removeAllItems();
		for (int j = 0; j < attrName.length; j++) {
			jComboBoxProcessChangeAttr.addItem(attrName[j]);
		}
		jComboBoxProcessChangeAttr.setSelectedIndex(-1);
		isUpdating = false;
	}

	/**
	 * 属性値の選択肢を設定します
	 * @param index 番号 (0 から 2)
	 * @param attrValue 属性値 (値 + レコード数)
	 */
	void setAttrValue(int index, String[] attrValue) {
		DefaultListModel<String> listModel = getListModelAttrValue(index);
		// Clearing the model also drops any selection in the JList, so values selected earlier are
		// lost whenever the choices are rebuilt.
		listModel.clear();
		for (int i = 0; i < attrValue.length; i++) {
			listModel.addElement(attrValue[i]);
		}
	}

	/**
	 * 選ばれたファイルの番号
	 * @return int
	 */
	int getIndexFileName() {
		// Returns -1 when the box is empty, for example when initialize was given no files.
		return jComboBoxFileName.getSelectedIndex();
	}

	/**
	 * 選ばれた属性名の番号
	 * @param index 番号 (0 から 5)
	 * @return int
	 */
	int getIndexAttrName(int index) {
		return getComboBoxAttrName(index).getSelectedIndex();
	}

	/**
	 * 絞り込む属性値
	 * 属性1から属性3は選ばれた項目 (値 + レコード数)、属性4と属性5はカンマ区切りの文字列、属性6は下限と上限
	 * @param index 番号 (0 から 5)
	 * @return String[]
	 */
	String[] getAttrValue(int index) {
		if (index < 3) {
			DefaultListModel<String> listModel = getListModelAttrValue(index);
			// Picks the JList that shares the model returned for this index.
			JList<String> list = index == 0 ? jListAttrValue0 : (index == 1 ? jListAttrValue1 : jListAttrValue2);
			// getSelectedIndices returns indices in ascending order, so values come back in list
			// order rather than click order, and as an empty array when nothing is selected.
			int[] selected = list.getSelectedIndices();
			String[] values = new String[selected.length];
			for (int i = 0; i < selected.length; i++) {
				values[i] = listModel.get(selected[i]);
			}
			return values;
		}
		if (index == 5) {
			// The bounds are returned as typed; the field labels treat an empty string as having
			// no bound on that side.
			return new String[] {jTextFieldAttrValue5Lower.getText(), jTextFieldAttrValue5Upper.getText()};
		}
		String text = (index == 3 ? jTextFieldAttrValue3 : jTextFieldAttrValue4).getText();
		// 空白は「値が空白」を表す
		if (text.length() == 0) {
			return new String[] {""};
		}
		// Non-empty text is split on commas by StringUtil.parseCommaToString.
		return StringUtil.parseCommaToString(text);
	}

	/**
	 * 塗りつぶしの色
	 * @return Color
	 */
	Color getFillPolygonBackground() {
		// The colour is read from the button background, the same place the chooser and DialogInit
		// write it.
		return jButtonFillPolygonColor.getBackground();
	}

	/**
	 * 変更する属性の番号
	 * @return int
	 */
	int getProcessChangeIndex() {
		// Returns -1 until the user picks an attribute, because setAttrName clears the selection.
		return jComboBoxProcessChangeAttr.getSelectedIndex();
	}

	/**
	 * 移動先のファイルの番号
	 * @return int
	 */
	int getIndexMoveFile() {
		// Returns the index into the same file order as getIndexFileName, because initialize fills
		// both boxes in one loop.
		return jComboBoxMoveFile.getSelectedIndex();
	}
}
