/*
 * A modal Swing dialog that collects the settings for checking spatial relations between
 * shapefiles. It takes an input folder and a subfolder option, and then configures six checks: two
 * polygon-in-polygon checks, one point-in-polygon check with an optional attribute filter, and
 * three mutual-exclusion checks between pairs of polygon files. The constructor builds the
 * components, then reads the stored settings for menuName into them, and then packs the window. OK
 * validates the folder field, writes every value back to the stored settings, sets isOK and
 * disposes; Cancel only clears isOK. After the modal show returns, callers read isOK and the
 * getters, which return the live component state, with an index choosing among the numbered check
 * sets.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;

/**
 * シェープファイルとシェープファイルの関係検査 の ダイアログ
 */
class SHPQualityCheck01Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name DialogInit files the settings under, and as the
	 * caption passed to validation.
	 */
	private String menuName;
	/**
	 * Supplies the land frame used as parent for the folder chooser and the land report passed to
	 * reads and writes of an explicitly chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving; processButtonCancel and
	 * initialize set it false, and nothing in this class resets it when the window is closed
	 * another way.
	 */
	private boolean isOK;
	/**
	 * Stacks the titled sections vertically in the order jbInit adds them.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Groups the folder row and the subfolder checkbox under the input heading.
	 */
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JCheckBox jCheckBoxChildFolder = new JCheckBox("子フォルダ、孫フォルダも処理する");
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Each polygon-in-polygon set pairs an enable checkbox with an outer and an inner filename
	 * substring; the 0 fields form set 0 and the 1 fields form set 1.
	 */
	private final JCheckBox jCheckBoxIncludePolygonPolygon0 = new JCheckBox("検査する");
	private final JTextField jTextFieldIncludePolygonPolygonOutside0 = new JTextField();
	private final JPanel jPanelIncludePolygonPolygonOutside0 = new JPanel();
	private final JTextField jTextFieldIncludePolygonPolygonInside0 = new JTextField();
	private final JPanel jPanelIncludePolygonPolygonInside0 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxIncludePolygonPolygon1 = new JCheckBox("検査する");
	private final JTextField jTextFieldIncludePolygonPolygonOutside1 = new JTextField();
	private final JPanel jPanelIncludePolygonPolygonOutside1 = new JPanel();
	private final JTextField jTextFieldIncludePolygonPolygonInside1 = new JTextField();
	private final JPanel jPanelIncludePolygonPolygonInside1 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * The single point-in-polygon set: enable flag, polygon and point filename substrings, plus a
	 * field name and comma-separated values that pick which points take part.
	 */
	private final JCheckBox jCheckBoxIncludePolygonPoint0 = new JCheckBox("検査する");
	private final JTextField jTextFieldIncludePolygonPointOutside0 = new JTextField();
	private final JPanel jPanelIncludePolygonPointOutside0 = new JPanel();
	private final JTextField jTextFieldIncludePolygonPointInside0 = new JTextField();
	private final JPanel jPanelIncludePolygonPointInside0 = new JPanel();
	private final JTextField jTextFieldInsidePolygonPointFieldName0 = new JTextField();
	private final JPanel jPanelInsidePolygonPointFieldName0 = new JPanel();
	private final JTextField jTextFieldInsidePolygonPointFieldValue0 = new JTextField();
	private final JPanel jPanelInsidePolygonPointFieldValue0 = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	/**
	 * Each exclusion set pairs an enable checkbox with an "a" field for the first polygon file and
	 * a "b" field for the second; the digit is the set number 0 to 2.
	 */
	private final JCheckBox jCheckBoxExclusive0 = new JCheckBox("検査する");
	private final JTextField jTextFieldExclusive0a = new JTextField();
	private final JPanel jPanelExclusive0a = new JPanel();
	private final JTextField jTextFieldExclusive0b = new JTextField();
	private final JPanel jPanelExclusive0b = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxExclusive1 = new JCheckBox("検査する");
	private final JTextField jTextFieldExclusive1a = new JTextField();
	private final JPanel jPanelExclusive1a = new JPanel();
	private final JTextField jTextFieldExclusive1b = new JTextField();
	private final JPanel jPanelExclusive1b = new JPanel();
	private final JPanel jPanelSection6 = new JPanel();
	private final JCheckBox jCheckBoxExclusive2 = new JCheckBox("検査する");
	private final JTextField jTextFieldExclusive2a = new JTextField();
	private final JPanel jPanelExclusive2a = new JPanel();
	private final JTextField jTextFieldExclusive2b = new JTextField();
	private final JPanel jPanelExclusive2b = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPQualityCheck01Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, and construction goes on with whatever
		// components were already added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit, because it writes into the components and stored values must
		// replace the defaults jbInit sets, such as the preselected checkboxes.
		updateIni(true, null);
		// Packing after loading sizes the text fields to the loaded text, since fields created
		// without a column count take their preferred width from their content.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) block the caller until dispose, so isOK and the
		// getters can be read right after the show call.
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
				// The string passed here is the help key for this dialog.
				DialogHelp.processHelp("SHPQualityCheck01Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections appear top to bottom in insertion order: input, polygon-in-polygon 1 and 2,
		// point-in-polygon, then exclusion 1 to 3.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is given the folder text field and the land frame as its parent.
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Every row sits in column 0 with weightx 1.0 and HORIZONTAL fill, so each row stretches
		// to the width of its section.
		jPanelSection0.add(jPanelOpenShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxChildFolder, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// Set 0 starts enabled while set 1 is left unselected; either may be changed by the stored
		// settings read afterwards.
		jCheckBoxIncludePolygonPolygon0.setSelected(true);
		jPanelIncludePolygonPolygonOutside0.setLayout(new BorderLayout(0, 0));
		jPanelIncludePolygonPolygonOutside0.add(new JLabel("外周のシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelIncludePolygonPolygonOutside0.add(jTextFieldIncludePolygonPolygonOutside0, BorderLayout.CENTER);
		// Text fields start empty here; updateIni in the constructor may then fill them.
		jTextFieldIncludePolygonPolygonOutside0.setText("");
		jPanelIncludePolygonPolygonInside0.setLayout(new BorderLayout(0, 0));
		jPanelIncludePolygonPolygonInside0.add(new JLabel("内周のシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelIncludePolygonPolygonInside0.add(jTextFieldIncludePolygonPolygonInside0, BorderLayout.CENTER);
		jTextFieldIncludePolygonPolygonInside0.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "包含関係1 (ポリゴンの中にポリゴン) 1", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxIncludePolygonPolygon0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelIncludePolygonPolygonOutside0, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelIncludePolygonPolygonInside0, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelIncludePolygonPolygonOutside1.setLayout(new BorderLayout(0, 0));
		jPanelIncludePolygonPolygonOutside1.add(new JLabel("外周のシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelIncludePolygonPolygonOutside1.add(jTextFieldIncludePolygonPolygonOutside1, BorderLayout.CENTER);
		jTextFieldIncludePolygonPolygonOutside1.setText("");
		jPanelIncludePolygonPolygonInside1.setLayout(new BorderLayout(0, 0));
		jPanelIncludePolygonPolygonInside1.add(new JLabel("内周のシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelIncludePolygonPolygonInside1.add(jTextFieldIncludePolygonPolygonInside1, BorderLayout.CENTER);
		jTextFieldIncludePolygonPolygonInside1.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "包含関係1 (ポリゴンの中にポリゴン) 2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxIncludePolygonPolygon1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelIncludePolygonPolygonOutside1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelIncludePolygonPolygonInside1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jCheckBoxIncludePolygonPoint0.setSelected(true);
		jPanelIncludePolygonPointOutside0.setLayout(new BorderLayout(0, 0));
		jPanelIncludePolygonPointOutside0.add(new JLabel("ポリゴンのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelIncludePolygonPointOutside0.add(jTextFieldIncludePolygonPointOutside0, BorderLayout.CENTER);
		jTextFieldIncludePolygonPointOutside0.setText("");
		jPanelIncludePolygonPointInside0.setLayout(new BorderLayout(0, 0));
		jPanelIncludePolygonPointInside0.add(new JLabel("ポイントのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelIncludePolygonPointInside0.add(jTextFieldIncludePolygonPointInside0, BorderLayout.CENTER);
		jTextFieldIncludePolygonPointInside0.setText("");
		// The label says an empty field name means every point is used; how the name and the
		// comma-separated values are parsed is left to the caller of the getters.
		jPanelInsidePolygonPointFieldName0.setLayout(new BorderLayout(0, 0));
		jPanelInsidePolygonPointFieldName0.add(new JLabel("対象のポイントを選ぶフィールド名(空白の場合すべて) "), BorderLayout.WEST);
		jPanelInsidePolygonPointFieldName0.add(jTextFieldInsidePolygonPointFieldName0, BorderLayout.CENTER);
		jTextFieldInsidePolygonPointFieldName0.setText("");
		jPanelInsidePolygonPointFieldValue0.setLayout(new BorderLayout(0, 0));
		jPanelInsidePolygonPointFieldValue0.add(new JLabel("フィールド値(カンマ区切り) "), BorderLayout.WEST);
		jPanelInsidePolygonPointFieldValue0.add(jTextFieldInsidePolygonPointFieldValue0, BorderLayout.CENTER);
		jTextFieldInsidePolygonPointFieldValue0.setText("");
		jPanelSection3.setBorder(new TitledBorder(null, "包含関係2 (ポリゴンの中にポイント)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jCheckBoxIncludePolygonPoint0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelIncludePolygonPointOutside0, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelIncludePolygonPointInside0, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelInsidePolygonPointFieldName0, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelInsidePolygonPointFieldValue0, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		jCheckBoxExclusive0.setSelected(true);
		jPanelExclusive0a.setLayout(new BorderLayout(0, 0));
		jPanelExclusive0a.add(new JLabel("1番目のポリゴンのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelExclusive0a.add(jTextFieldExclusive0a, BorderLayout.CENTER);
		jTextFieldExclusive0a.setText("");
		jPanelExclusive0b.setLayout(new BorderLayout(0, 0));
		jPanelExclusive0b.add(new JLabel("2番目のポリゴンのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelExclusive0b.add(jTextFieldExclusive0b, BorderLayout.CENTER);
		jTextFieldExclusive0b.setText("");
		jPanelSection4.setBorder(new TitledBorder(null, "排他関係 1", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridBagLayout());
		jPanelSection4.add(jCheckBoxExclusive0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelExclusive0a, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelExclusive0b, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection4);
		jPanelExclusive1a.setLayout(new BorderLayout(0, 0));
		jPanelExclusive1a.add(new JLabel("1番目のポリゴンのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelExclusive1a.add(jTextFieldExclusive1a, BorderLayout.CENTER);
		jTextFieldExclusive1a.setText("");
		jPanelExclusive1b.setLayout(new BorderLayout(0, 0));
		jPanelExclusive1b.add(new JLabel("2番目のポリゴンのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelExclusive1b.add(jTextFieldExclusive1b, BorderLayout.CENTER);
		jTextFieldExclusive1b.setText("");
		jPanelSection5.setBorder(new TitledBorder(null, "排他関係 2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridBagLayout());
		jPanelSection5.add(jCheckBoxExclusive1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelExclusive1a, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelExclusive1b, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection5);
		jPanelExclusive2a.setLayout(new BorderLayout(0, 0));
		jPanelExclusive2a.add(new JLabel("1番目のポリゴンのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelExclusive2a.add(jTextFieldExclusive2a, BorderLayout.CENTER);
		jTextFieldExclusive2a.setText("");
		jPanelExclusive2b.setLayout(new BorderLayout(0, 0));
		jPanelExclusive2b.add(new JLabel("2番目のポリゴンのシェープファイル名に含まれる文字列 "), BorderLayout.WEST);
		jPanelExclusive2b.add(jTextFieldExclusive2b, BorderLayout.CENTER);
		jTextFieldExclusive2b.setText("");
		jPanelSection6.setBorder(new TitledBorder(null, "排他関係 3", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection6.setLayout(new GridBagLayout());
		jPanelSection6.add(jCheckBoxExclusive2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection6.add(jPanelExclusive2a, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection6.add(jPanelExclusive2b, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection6);
		// The centre panel takes the free space of the content pane, and the buttons stay along
		// the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit keyed by menuName is created on each call, so no stored values are
		// kept between calls inside this dialog.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading happens before the per-component calls so that they pull values from the loaded
		// data; for writing, the order is reversed further down.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicit file is read by its absolute path, and the land report is handed
				// along with it.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string names the value in the stored settings, so renaming one leaves any value
		// saved under the old key unread.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jCheckBoxChildFolder, "jCheckBoxChildFolder", isRead);
		dialogInit.updateIni(jCheckBoxIncludePolygonPolygon0, "jCheckBoxIncludePolygonPolygon0", isRead);
		dialogInit.updateIni(jTextFieldIncludePolygonPolygonOutside0, "jTextFieldIncludePolygonPolygonOutside0", isRead);
		dialogInit.updateIni(jTextFieldIncludePolygonPolygonInside0, "jTextFieldIncludePolygonPolygonInside0", isRead);
		dialogInit.updateIni(jCheckBoxIncludePolygonPolygon1, "jCheckBoxIncludePolygonPolygon1", isRead);
		dialogInit.updateIni(jTextFieldIncludePolygonPolygonOutside1, "jTextFieldIncludePolygonPolygonOutside1", isRead);
		dialogInit.updateIni(jTextFieldIncludePolygonPolygonInside1, "jTextFieldIncludePolygonPolygonInside1", isRead);
		dialogInit.updateIni(jCheckBoxIncludePolygonPoint0, "jCheckBoxIncludePolygonPoint0", isRead);
		dialogInit.updateIni(jTextFieldIncludePolygonPointOutside0, "jTextFieldIncludePolygonPointOutside0", isRead);
		dialogInit.updateIni(jTextFieldIncludePolygonPointInside0, "jTextFieldIncludePolygonPointInside0", isRead);
		dialogInit.updateIni(jTextFieldInsidePolygonPointFieldName0, "jTextFieldInsidePolygonPointFieldName0", isRead);
		dialogInit.updateIni(jTextFieldInsidePolygonPointFieldValue0, "jTextFieldInsidePolygonPointFieldValue0", isRead);
		dialogInit.updateIni(jCheckBoxExclusive0, "jCheckBoxExclusive0", isRead);
		dialogInit.updateIni(jTextFieldExclusive0a, "jTextFieldExclusive0a", isRead);
		dialogInit.updateIni(jTextFieldExclusive0b, "jTextFieldExclusive0b", isRead);
		dialogInit.updateIni(jCheckBoxExclusive1, "jCheckBoxExclusive1", isRead);
		dialogInit.updateIni(jTextFieldExclusive1a, "jTextFieldExclusive1a", isRead);
		dialogInit.updateIni(jTextFieldExclusive1b, "jTextFieldExclusive1b", isRead);
		dialogInit.updateIni(jCheckBoxExclusive2, "jCheckBoxExclusive2", isRead);
		dialogInit.updateIni(jTextFieldExclusive2a, "jTextFieldExclusive2a", isRead);
		dialogInit.updateIni(jTextFieldExclusive2b, "jTextFieldExclusive2b", isRead);
		// Saving must come last, after every component has pushed its value into dialogInit.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Callers that show the same instance again should call this first so that an earlier OK
		// does not carry over.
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
	 * シェープファイルの入力フォルダ
	 * @return String
	 */
	String getOpenShp() {
		// Returns the raw text, neither trimmed nor checked to be an existing folder.
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 子フォルダ、孫フォルダも処理する の場合true
	 * @return boolean
	 */
	boolean isChildFolder() {
		return jCheckBoxChildFolder.isSelected();
	}

	/**
	 * 対象のポイントを選ぶフィールド名(空白の場合すべて)
	 * @return String
	 */
	String getInsidePolygonPointFieldName0() {
		return jTextFieldInsidePolygonPointFieldName0.getText();
	}

	/**
	 * フィールド値(カンマ区切り)
	 * @return String
	 */
	String getInsidePolygonPointFieldValue0() {
		return jTextFieldInsidePolygonPointFieldValue0.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the input folder is checked; the filename substrings of enabled checks are passed
		// on unvalidated and may be empty.
		if (!SwingUtil.checkString(menuName, "シェープファイルの入力フォルダ", jTextFieldOpenShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on the dialog's current size, so it gives a sensible result only after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: parent at (100, 50) sized 800x600 with a 400x300 dialog gives an offset of
		// (200, 150), so the dialog lands at (300, 200). getLocation returns a new Point, so
		// translating it leaves the parent where it is.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog inside the screen; if the dialog is wider than the screen, the
		// upper bound becomes negative and max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a validation failure the dialog stays open, and the warning is left to
		// SwingUtil.checkString.
		if (!checkValid()) {
			return;
		}
		// Values accepted with OK become the stored settings that the next dialog for this menu
		// loads in its constructor.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller; isOK is set before that so the caller sees
		// true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits made since opening are dropped from the stored settings,
		// though the components keep them until disposal.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser skips writing; the dialog stays open, and the stored
		// default settings are not touched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values overwrite the current components; they reach the stored default settings
		// only if OK is pressed later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 包含関係1 (ポリゴンの中にポリゴン) を検査する場合true
	 * @param index 番号 (0, 1)
	 * @return boolean
	 */
	boolean isIncludePolygonPolygon(int index) {
		// Any index other than 0 selects set 1, so index 5 reads jCheckBoxIncludePolygonPolygon1.
		return (index == 0 ? jCheckBoxIncludePolygonPolygon0 : jCheckBoxIncludePolygonPolygon1).isSelected();
	}

	/**
	 * 包含関係1 の外周のシェープファイル名に含まれる文字列
	 * @param index 番号 (0, 1)
	 * @return String
	 */
	String getIncludePolygonPolygonOutside(int index) {
		// Same selection rule as isIncludePolygonPolygon: 0 picks set 0, anything else picks set
		// 1.
		return (index == 0 ? jTextFieldIncludePolygonPolygonOutside0 : jTextFieldIncludePolygonPolygonOutside1).getText();
	}

	/**
	 * 包含関係1 の内周のシェープファイル名に含まれる文字列
	 * @param index 番号 (0, 1)
	 * @return String
	 */
	String getIncludePolygonPolygonInside(int index) {
		return (index == 0 ? jTextFieldIncludePolygonPolygonInside0 : jTextFieldIncludePolygonPolygonInside1).getText();
	}

	/**
	 * 包含関係2 (ポリゴンの中にポイント) を検査する場合true
	 * @param index 番号 (0 のみ)
	 * @return boolean
	 */
	boolean isIncludePolygonPoint(int index) {
		// Any index other than 0 yields false, so only set 0 can be enabled.
		return index == 0 && jCheckBoxIncludePolygonPoint0.isSelected();
	}

	/**
	 * 包含関係2 のポリゴンのシェープファイル名に含まれる文字列
	 * @param index 番号 (0 のみ)
	 * @return String
	 */
	String getIncludePolygonPointOutside(int index) {
		// Returns null for any index other than 0, so callers must handle null as well as empty
		// text.
		return index == 0 ? jTextFieldIncludePolygonPointOutside0.getText() : null;
	}

	/**
	 * 包含関係2 のポイントのシェープファイル名に含まれる文字列
	 * @param index 番号 (0 のみ)
	 * @return String
	 */
	String getIncludePolygonPointInside(int index) {
		return index == 0 ? jTextFieldIncludePolygonPointInside0.getText() : null;
	}

	/**
	 * 排他関係を検査する場合true
	 * @param index 番号 (0, 1, 2)
	 * @return boolean
	 */
	boolean isExclusive(int index) {
		// The array is built on each call; an index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		JCheckBox[] checkBoxes = {jCheckBoxExclusive0, jCheckBoxExclusive1, jCheckBoxExclusive2};
		return checkBoxes[index].isSelected();
	}

	/**
	 * 排他関係 の1番目のポリゴンのシェープファイル名に含まれる文字列
	 * @param index 番号 (0, 1, 2)
	 * @return String
	 */
	String getExclusive0(int index) {
		// The 0 in the method name means the first polygon file, while index picks the set;
		// getExclusive0(1) returns jTextFieldExclusive1a.
		JTextField[] textFields = {jTextFieldExclusive0a, jTextFieldExclusive1a, jTextFieldExclusive2a};
		return textFields[index].getText();
	}

	/**
	 * 排他関係 の2番目のポリゴンのシェープファイル名に含まれる文字列
	 * @param index 番号 (0, 1, 2)
	 * @return String
	 */
	String getExclusive1(int index) {
		// Returns the second polygon's substring; getExclusive1(2) reads jTextFieldExclusive2b,
		// and indexes outside 0 to 2 throw as in isExclusive.
		JTextField[] textFields = {jTextFieldExclusive0b, jTextFieldExclusive1b, jTextFieldExclusive2b};
		return textFields[index].getText();
	}
}
