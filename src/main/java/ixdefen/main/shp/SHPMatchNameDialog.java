/*
 * Builds and runs a modal dialog that collects the settings for matching two land-record CSV
 * files: the file paths, the 1-based column positions of eight fields in each file, two matching
 * options, a CSV of excluded lot-number prefixes and four output CSV paths. The constructor lays
 * out the controls with jbInit, then loads the last saved settings through updateIni and sizes the
 * window. The caller is expected to call initialize before each showing, show the dialog (which
 * blocks because it is modal), then read isOK and the getters. OK validates the column fields,
 * writes all settings back to the default settings file and closes. The save and open buttons
 * write or read a settings file the user picks.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * シェープファイル属性追加 の ダイアログ
 */
class SHPMatchNameDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Menu name passed by the caller; it is the window title, the key DialogInit uses for this
	 * dialog's settings, the file-chooser title source and the title of validation warnings.
	 */
	private String menuName;
	/**
	 * Supplies the land frame used as the parent of every CSV chooser and the land report passed
	 * along when a settings file is read or written by explicit path.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the modal dialog returns; only processButtonOk sets it
	 * to true, and only after validation passes. Closing with the window's title-bar button runs
	 * no code here, so the flag keeps its previous value; initialize resets it.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Path of the first input CSV; it and the second path are the only inputs checkValid inspects,
	 * and one of them may stay blank.
	 */
	private final JTextField jTextFieldCsvName1 = new JTextField();
	private final JButton jButtonCsvName1 = new JButton("選択...");
	private final JPanel jPanelCsvName1 = new JPanel();
	/**
	 * Column fields hold 1-based column numbers as text; each getter converts to a 0-based index
	 * by subtracting one.
	 */
	private final JTextField jTextFieldColumn1Maj = new JTextField();
	private final JPanel jPanelColumn1Maj = new JPanel();
	private final JTextField jTextFieldColumn1Min = new JTextField();
	private final JPanel jPanelColumn1Min = new JPanel();
	private final JTextField jTextFieldColumn1Self = new JTextField();
	private final JPanel jPanelColumn1Self = new JPanel();
	private final JTextField jTextFieldColumn1Branch = new JTextField();
	private final JPanel jPanelColumn1Branch = new JPanel();
	private final JTextField jTextFieldColumn1Child = new JTextField();
	private final JPanel jPanelColumn1Child = new JPanel();
	private final JTextField jTextFieldColumn1Area = new JTextField();
	private final JPanel jPanelColumn1Area = new JPanel();
	private final JTextField jTextFieldColumn1Name = new JTextField();
	private final JPanel jPanelColumn1Name = new JPanel();
	private final JTextField jTextFieldColumn1Kind = new JTextField();
	private final JPanel jPanelColumn1Kind = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldCsvName2 = new JTextField();
	private final JButton jButtonCsvName2 = new JButton("選択...");
	private final JPanel jPanelCsvName2 = new JPanel();
	private final JTextField jTextFieldColumn2Maj = new JTextField();
	private final JPanel jPanelColumn2Maj = new JPanel();
	private final JTextField jTextFieldColumn2Min = new JTextField();
	private final JPanel jPanelColumn2Min = new JPanel();
	private final JTextField jTextFieldColumn2Self = new JTextField();
	private final JPanel jPanelColumn2Self = new JPanel();
	private final JTextField jTextFieldColumn2Branch = new JTextField();
	private final JPanel jPanelColumn2Branch = new JPanel();
	private final JTextField jTextFieldColumn2Child = new JTextField();
	private final JPanel jPanelColumn2Child = new JPanel();
	private final JTextField jTextFieldColumn2Area = new JTextField();
	private final JPanel jPanelColumn2Area = new JPanel();
	private final JTextField jTextFieldColumn2Name = new JTextField();
	private final JPanel jPanelColumn2Name = new JPanel();
	private final JTextField jTextFieldColumn2Kind = new JTextField();
	private final JPanel jPanelColumn2Kind = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Usable only when initialize received true; while disabled its ticked state is still stored
	 * and saved, but isMatchArea reports false.
	 */
	private final JCheckBox jCheckBoxMatchArea = new JCheckBox("課税地籍も一致させる (属性TOUKIBOがある場合)");
	private final JCheckBox jCheckBoxIgnoreMinZero = new JCheckBox("小字コードが0のレコードを除く");
	/**
	 * Path of the CSV of excluded lot-number prefixes; it is not validated and may be blank.
	 */
	private final JTextField jTextFieldCsvName3 = new JTextField();
	private final JButton jButtonCsvName3 = new JButton("選択...");
	private final JPanel jPanelCsvName3 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * Output paths four to seven are picked with a save chooser rather than an open chooser, since
	 * they name files to be written.
	 */
	private final JTextField jTextFieldCsvName4 = new JTextField();
	private final JButton jButtonCsvName4 = new JButton("選択...");
	private final JPanel jPanelCsvName4 = new JPanel();
	private final JTextField jTextFieldCsvName5 = new JTextField();
	private final JButton jButtonCsvName5 = new JButton("選択...");
	private final JPanel jPanelCsvName5 = new JPanel();
	private final JTextField jTextFieldCsvName6 = new JTextField();
	private final JButton jButtonCsvName6 = new JButton("選択...");
	private final JPanel jPanelCsvName6 = new JPanel();
	private final JTextField jTextFieldCsvName7 = new JTextField();
	private final JButton jButtonCsvName7 = new JButton("選択...");
	private final JPanel jPanelCsvName7 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPMatchNameDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Layout errors are printed and swallowed, so construction always finishes and the
		// settings load still runs even if jbInit stopped part way.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so any values it loads land on top of the column defaults 1 to 8 that
		// jbInit writes rather than being overwritten by them.
		updateIni(true, null);
		// Packing after the settings load sizes the window to the loaded contents;
		// setLocationToCenter relies on this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until dispose runs, which is what lets
		// the caller read isOK and the getters immediately afterwards.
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
				// Help is looked up by a fixed key, not by menuName, so every menu that opens this
				// dialog shows the same help.
				DialogHelp.processHelp("SHPMatchNameDialog");
			}
		});
		// Buttons are added to the south panel in this order, which is the order they appear left
		// to right.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A vertical BoxLayout stacks the four titled sections top to bottom in the order they are
		// added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelCsvName1.setLayout(new BorderLayout(0, 0));
		jPanelCsvName1.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelCsvName1.add(jTextFieldCsvName1, BorderLayout.CENTER);
		jPanelCsvName1.add(jButtonCsvName1, BorderLayout.EAST);
		jButtonCsvName1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into jTextFieldCsvName1, with the land
				// frame as its parent window.
				DialogOpen.selectOpenCsv(true, jTextFieldCsvName1, 0, appMediator.getLandFrame());
			}
		});
		jPanelColumn1Maj.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Maj.add(new JLabel("大字コード 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Maj.add(jTextFieldColumn1Maj, BorderLayout.CENTER);
		// Default column numbers run 1 to 8 in field order; for example "1" here becomes index 0
		// from getColumn1Maj.
		jTextFieldColumn1Maj.setText("1");
		jPanelColumn1Min.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Min.add(new JLabel("小字コード 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Min.add(jTextFieldColumn1Min, BorderLayout.CENTER);
		jTextFieldColumn1Min.setText("2");
		jPanelColumn1Self.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Self.add(new JLabel("本番 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Self.add(jTextFieldColumn1Self, BorderLayout.CENTER);
		jTextFieldColumn1Self.setText("3");
		jPanelColumn1Branch.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Branch.add(new JLabel("枝番 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Branch.add(jTextFieldColumn1Branch, BorderLayout.CENTER);
		jTextFieldColumn1Branch.setText("4");
		jPanelColumn1Child.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Child.add(new JLabel("子番 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Child.add(jTextFieldColumn1Child, BorderLayout.CENTER);
		jTextFieldColumn1Child.setText("5");
		jPanelColumn1Area.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Area.add(new JLabel("課税地籍 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Area.add(jTextFieldColumn1Area, BorderLayout.CENTER);
		jTextFieldColumn1Area.setText("6");
		jPanelColumn1Name.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Name.add(new JLabel("所有者氏名 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Name.add(jTextFieldColumn1Name, BorderLayout.CENTER);
		jTextFieldColumn1Name.setText("7");
		jPanelColumn1Kind.setLayout(new BorderLayout(0, 0));
		jPanelColumn1Kind.add(new JLabel("地目コード 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn1Kind.add(jTextFieldColumn1Kind, BorderLayout.CENTER);
		jTextFieldColumn1Kind.setText("8");
		// The titled border names the section so the two otherwise identical column groups can be
		// told apart on screen.
		jPanelSection0.setBorder(new TitledBorder(null, "1枚目のCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Every row sits in grid column 0 with the next row index; weightx 1.0 and HORIZONTAL fill
		// stretch each row to the section width, and weighty 0 keeps rows at their preferred
		// height.
		jPanelSection0.add(jPanelCsvName1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Maj, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Min, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Self, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Branch, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Child, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Area, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Name, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumn1Kind, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// The second CSV section repeats the first one's layout and defaults exactly, with its own
		// fields.
		jPanelCsvName2.setLayout(new BorderLayout(0, 0));
		jPanelCsvName2.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelCsvName2.add(jTextFieldCsvName2, BorderLayout.CENTER);
		jPanelCsvName2.add(jButtonCsvName2, BorderLayout.EAST);
		jButtonCsvName2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsvName2, 0, appMediator.getLandFrame());
			}
		});
		jPanelColumn2Maj.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Maj.add(new JLabel("大字コード 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Maj.add(jTextFieldColumn2Maj, BorderLayout.CENTER);
		jTextFieldColumn2Maj.setText("1");
		jPanelColumn2Min.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Min.add(new JLabel("小字コード 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Min.add(jTextFieldColumn2Min, BorderLayout.CENTER);
		jTextFieldColumn2Min.setText("2");
		jPanelColumn2Self.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Self.add(new JLabel("本番 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Self.add(jTextFieldColumn2Self, BorderLayout.CENTER);
		jTextFieldColumn2Self.setText("3");
		jPanelColumn2Branch.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Branch.add(new JLabel("枝番 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Branch.add(jTextFieldColumn2Branch, BorderLayout.CENTER);
		jTextFieldColumn2Branch.setText("4");
		jPanelColumn2Child.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Child.add(new JLabel("子番 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Child.add(jTextFieldColumn2Child, BorderLayout.CENTER);
		jTextFieldColumn2Child.setText("5");
		jPanelColumn2Area.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Area.add(new JLabel("課税地籍 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Area.add(jTextFieldColumn2Area, BorderLayout.CENTER);
		jTextFieldColumn2Area.setText("6");
		jPanelColumn2Name.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Name.add(new JLabel("所有者氏名 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Name.add(jTextFieldColumn2Name, BorderLayout.CENTER);
		jTextFieldColumn2Name.setText("7");
		jPanelColumn2Kind.setLayout(new BorderLayout(0, 0));
		jPanelColumn2Kind.add(new JLabel("地目コード 列番号(1から) "), BorderLayout.WEST);
		jPanelColumn2Kind.add(jTextFieldColumn2Kind, BorderLayout.CENTER);
		jTextFieldColumn2Kind.setText("8");
		jPanelSection1.setBorder(new TitledBorder(null, "2枚目のCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelCsvName2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Maj, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Min, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Self, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Branch, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Child, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Area, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Name, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumn2Kind, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelCsvName3.setLayout(new BorderLayout(0, 0));
		// This chooser also fills its field with the chosen path; the file is an input, so it uses
		// the open chooser.
		jPanelCsvName3.add(new JLabel("対象外の地番の先頭文字列のCSVファイル "), BorderLayout.WEST);
		jPanelCsvName3.add(jTextFieldCsvName3, BorderLayout.CENTER);
		jPanelCsvName3.add(jButtonCsvName3, BorderLayout.EAST);
		jButtonCsvName3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsvName3, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxMatchArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxIgnoreMinZero, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelCsvName3, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The conditions section sits between the two input sections and the output section.
		jPanelCenter.add(jPanelSection2);
		jPanelCsvName4.setLayout(new BorderLayout(0, 0));
		jPanelCsvName4.add(new JLabel("1枚目のCSVで設定されなかった行 "), BorderLayout.WEST);
		jPanelCsvName4.add(jTextFieldCsvName4, BorderLayout.CENTER);
		jPanelCsvName4.add(jButtonCsvName4, BorderLayout.EAST);
		jButtonCsvName4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Output choosers use DialogSave, so the user can name a file that does not yet
				// exist.
				DialogSave.selectSaveCsv(true, jTextFieldCsvName4, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvName5.setLayout(new BorderLayout(0, 0));
		jPanelCsvName5.add(new JLabel("2枚目のCSVで設定されなかった行 "), BorderLayout.WEST);
		jPanelCsvName5.add(jTextFieldCsvName5, BorderLayout.CENTER);
		jPanelCsvName5.add(jButtonCsvName5, BorderLayout.EAST);
		jButtonCsvName5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldCsvName5, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvName6.setLayout(new BorderLayout(0, 0));
		jPanelCsvName6.add(new JLabel("1枚目のCSVのマッチングフラグ "), BorderLayout.WEST);
		jPanelCsvName6.add(jTextFieldCsvName6, BorderLayout.CENTER);
		jPanelCsvName6.add(jButtonCsvName6, BorderLayout.EAST);
		jButtonCsvName6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldCsvName6, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvName7.setLayout(new BorderLayout(0, 0));
		jPanelCsvName7.add(new JLabel("2枚目のCSVのマッチングフラグ "), BorderLayout.WEST);
		jPanelCsvName7.add(jTextFieldCsvName7, BorderLayout.CENTER);
		jPanelCsvName7.add(jButtonCsvName7, BorderLayout.EAST);
		jButtonCsvName7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldCsvName7, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jPanelCsvName4, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelCsvName5, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelCsvName6, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelCsvName7, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		// The stacked sections fill the centre of the content pane and the button row sits below
		// them.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit keyed by menuName is made on every call, so nothing read or written
		// is kept between calls; each control is tied to its stored value by the key string given
		// with it.
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before the per-control calls and saved after them, so the same list of
		// calls serves both directions: with isRead true the controls take values from the loaded
		// settings, with false they hand their values over for saving.
		if (isRead) {
			// A null file means the default settings file; a non-null file is an explicit path
			// chosen with the settings buttons.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every control whose value should persist must appear in this list; a control left out is
		// neither restored nor saved.
		dialogInit.updateIni(jTextFieldCsvName1, "jTextFieldCsvName1", isRead);
		dialogInit.updateIni(jTextFieldColumn1Maj, "jTextFieldColumn1Maj", isRead);
		dialogInit.updateIni(jTextFieldColumn1Min, "jTextFieldColumn1Min", isRead);
		dialogInit.updateIni(jTextFieldColumn1Self, "jTextFieldColumn1Self", isRead);
		dialogInit.updateIni(jTextFieldColumn1Branch, "jTextFieldColumn1Branch", isRead);
		dialogInit.updateIni(jTextFieldColumn1Child, "jTextFieldColumn1Child", isRead);
		dialogInit.updateIni(jTextFieldColumn1Area, "jTextFieldColumn1Area", isRead);
		dialogInit.updateIni(jTextFieldColumn1Name, "jTextFieldColumn1Name", isRead);
		dialogInit.updateIni(jTextFieldColumn1Kind, "jTextFieldColumn1Kind", isRead);
		dialogInit.updateIni(jTextFieldCsvName2, "jTextFieldCsvName2", isRead);
		dialogInit.updateIni(jTextFieldColumn2Maj, "jTextFieldColumn2Maj", isRead);
		dialogInit.updateIni(jTextFieldColumn2Min, "jTextFieldColumn2Min", isRead);
		dialogInit.updateIni(jTextFieldColumn2Self, "jTextFieldColumn2Self", isRead);
		dialogInit.updateIni(jTextFieldColumn2Branch, "jTextFieldColumn2Branch", isRead);
		dialogInit.updateIni(jTextFieldColumn2Child, "jTextFieldColumn2Child", isRead);
		dialogInit.updateIni(jTextFieldColumn2Area, "jTextFieldColumn2Area", isRead);
		dialogInit.updateIni(jTextFieldColumn2Name, "jTextFieldColumn2Name", isRead);
		dialogInit.updateIni(jTextFieldColumn2Kind, "jTextFieldColumn2Kind", isRead);
		// Check boxes go through the same call as text fields, so their selected state persists
		// too.
		dialogInit.updateIni(jCheckBoxMatchArea, "jCheckBoxMatchArea", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreMinZero, "jCheckBoxIgnoreMinZero", isRead);
		dialogInit.updateIni(jTextFieldCsvName3, "jTextFieldCsvName3", isRead);
		dialogInit.updateIni(jTextFieldCsvName4, "jTextFieldCsvName4", isRead);
		dialogInit.updateIni(jTextFieldCsvName5, "jTextFieldCsvName5", isRead);
		dialogInit.updateIni(jTextFieldCsvName6, "jTextFieldCsvName6", isRead);
		dialogInit.updateIni(jTextFieldCsvName7, "jTextFieldCsvName7", isRead);
		// Saving comes last so the file contains the values just collected from every control.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param hasToukibo シェープデータに属性TOUKIBOがある場合true */
	void initialize(boolean hasToukibo) {
		// Enabling follows whether the shape data has the TOUKIBO attribute; with false,
		// isMatchArea returns false whatever the box shows.
		jCheckBoxMatchArea.setEnabled(hasToukibo);
		// Clearing the flag here keeps an OK from an earlier showing from being reported for this
		// one.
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
	 * CSVファイル
	 * @return String
	 */
	String getCsvName1() {
		return jTextFieldCsvName1.getText();
	}

	/**
	 * 大字コード の列 (0から)
	 * @return int
	 */
	int getColumn1Maj() {
		// The text is parsed and reduced by one, so "3" gives index 2. When OK was accepted,
		// checkValid had already passed this field through SwingUtil.checkPositiveInt.
		return StringUtil.parseInt(jTextFieldColumn1Maj.getText()) - 1;
	}

	/**
	 * 小字コード の列 (0から)
	 * @return int
	 */
	int getColumn1Min() {
		return StringUtil.parseInt(jTextFieldColumn1Min.getText()) - 1;
	}

	/**
	 * 本番 の列 (0から)
	 * @return int
	 */
	int getColumn1Self() {
		return StringUtil.parseInt(jTextFieldColumn1Self.getText()) - 1;
	}

	/**
	 * 枝番 の列 (0から)
	 * @return int
	 */
	int getColumn1Branch() {
		return StringUtil.parseInt(jTextFieldColumn1Branch.getText()) - 1;
	}

	/**
	 * 子番 の列 (0から)
	 * @return int
	 */
	int getColumn1Child() {
		return StringUtil.parseInt(jTextFieldColumn1Child.getText()) - 1;
	}

	/**
	 * 課税地籍 の列 (0から)
	 * @return int
	 */
	int getColumn1Area() {
		return StringUtil.parseInt(jTextFieldColumn1Area.getText()) - 1;
	}

	/**
	 * 所有者氏名 の列 (0から)
	 * @return int
	 */
	int getColumn1Name() {
		return StringUtil.parseInt(jTextFieldColumn1Name.getText()) - 1;
	}

	/**
	 * 地目コード の列 (0から)
	 * @return int
	 */
	int getColumn1Kind() {
		return StringUtil.parseInt(jTextFieldColumn1Kind.getText()) - 1;
	}

	/**
	 * CSVファイル
	 * @return String
	 */
	String getCsvName2() {
		// The second CSV path may be blank when the first is set, since checkValid requires only
		// one of the two.
		return jTextFieldCsvName2.getText();
	}

	/**
	 * 大字コード の列 (0から)
	 * @return int
	 */
	int getColumn2Maj() {
		return StringUtil.parseInt(jTextFieldColumn2Maj.getText()) - 1;
	}

	/**
	 * 小字コード の列 (0から)
	 * @return int
	 */
	int getColumn2Min() {
		return StringUtil.parseInt(jTextFieldColumn2Min.getText()) - 1;
	}

	/**
	 * 本番 の列 (0から)
	 * @return int
	 */
	int getColumn2Self() {
		return StringUtil.parseInt(jTextFieldColumn2Self.getText()) - 1;
	}

	/**
	 * 枝番 の列 (0から)
	 * @return int
	 */
	int getColumn2Branch() {
		return StringUtil.parseInt(jTextFieldColumn2Branch.getText()) - 1;
	}

	/**
	 * 子番 の列 (0から)
	 * @return int
	 */
	int getColumn2Child() {
		return StringUtil.parseInt(jTextFieldColumn2Child.getText()) - 1;
	}

	/**
	 * 課税地籍 の列 (0から)
	 * @return int
	 */
	int getColumn2Area() {
		return StringUtil.parseInt(jTextFieldColumn2Area.getText()) - 1;
	}

	/**
	 * 所有者氏名 の列 (0から)
	 * @return int
	 */
	int getColumn2Name() {
		return StringUtil.parseInt(jTextFieldColumn2Name.getText()) - 1;
	}

	/**
	 * 地目コード の列 (0から)
	 * @return int
	 */
	int getColumn2Kind() {
		return StringUtil.parseInt(jTextFieldColumn2Kind.getText()) - 1;
	}

	/**
	 * 課税地籍も一致させる場合true (属性TOUKIBOが無い場合は選べない)
	 * @return boolean
	 */
	boolean isMatchArea() {
		// Both conditions are needed, so a box ticked in an earlier session stays inactive when
		// initialize disabled it.
		return jCheckBoxMatchArea.isEnabled() && jCheckBoxMatchArea.isSelected();
	}

	/**
	 * 小字コードが0のレコードを除く の場合true
	 * @return boolean
	 */
	boolean isIgnoreMinZero() {
		// Unlike the area option, this box is never disabled, so its selected state alone decides.
		return jCheckBoxIgnoreMinZero.isSelected();
	}

	/**
	 * 対象外の地番の先頭文字列のCSVファイル
	 * @return String
	 */
	String getCsvName3() {
		return jTextFieldCsvName3.getText();
	}

	/**
	 * 1枚目のCSVで設定されなかった行
	 * @return String
	 */
	String getCsvName4() {
		return jTextFieldCsvName4.getText();
	}

	/**
	 * 2枚目のCSVで設定されなかった行
	 * @return String
	 */
	String getCsvName5() {
		return jTextFieldCsvName5.getText();
	}

	/**
	 * 1枚目のCSVのマッチングフラグ
	 * @return String
	 */
	String getCsvName6() {
		return jTextFieldCsvName6.getText();
	}

	/**
	 * 2枚目のCSVのマッチングフラグ
	 * @return String
	 */
	String getCsvName7() {
		return jTextFieldCsvName7.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and return at the first failure, so the user sees one warning
		// at a time. The second file's column fields are checked even when that file's path is
		// blank.
		if (!SwingUtil.checkPositiveInt(menuName, "大字コード 列番号(1から)", jTextFieldColumn1Maj, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "小字コード 列番号(1から)", jTextFieldColumn1Min, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "本番 列番号(1から)", jTextFieldColumn1Self, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "枝番 列番号(1から)", jTextFieldColumn1Branch, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "子番 列番号(1から)", jTextFieldColumn1Child, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "課税地籍 列番号(1から)", jTextFieldColumn1Area, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "所有者氏名 列番号(1から)", jTextFieldColumn1Name, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "地目コード 列番号(1から)", jTextFieldColumn1Kind, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "大字コード 列番号(1から)", jTextFieldColumn2Maj, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "小字コード 列番号(1から)", jTextFieldColumn2Min, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "本番 列番号(1から)", jTextFieldColumn2Self, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "枝番 列番号(1から)", jTextFieldColumn2Branch, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "子番 列番号(1から)", jTextFieldColumn2Child, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "課税地籍 列番号(1から)", jTextFieldColumn2Area, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "所有者氏名 列番号(1から)", jTextFieldColumn2Name, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "地目コード 列番号(1から)", jTextFieldColumn2Kind, false)) {
			return false;
		}
		// Fails only when both input paths are empty; the prefix CSV and the four output paths are
		// not checked at all.
		if (jTextFieldCsvName1.getText().length() == 0 && jTextFieldCsvName2.getText().length() == 0) {
			// The warning is shown with this dialog as its parent and menuName as its title, and
			// the dialog stays open.
			JOptionPane.showMessageDialog(this, "CSVファイルを指定してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so it must be called after pack, which the constructor
		// already does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent: with the parent at (100, 50) sized 800 by 600 and the dialog 400
		// by 300, the point becomes (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: on a 1920-wide screen a 400-wide dialog at x 1700 is moved
		// to 1520, a negative x becomes 0, and a dialog wider than the screen gets x 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and isOK keeps its false value.
		if (!checkValid()) {
			return;
		}
		// Settings are written to the default file only on OK, so the next construction restores
		// what was accepted; cancelled edits are not saved but remain in the fields while this
		// dialog object lives.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, returning control to the code that showed the dialog.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing and reports false to the caller.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means the user closed the chooser, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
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
			// Loading replaces the field values on screen only; they reach the default settings
			// file only when OK is pressed.
			updateIni(true, file);
		}
	}
}
