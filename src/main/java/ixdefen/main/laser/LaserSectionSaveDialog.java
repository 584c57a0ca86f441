/*
 * Builds a modal Swing dialog that collects the inputs for a longitudinal and cross-section DXF
 * drawing. These are up to fifteen TIN text folders with names, a centre-line DXF, an optional
 * shapefile, cross-section spacing and station options, a frame scale and an output DXF path. The
 * constructor builds the components in jbInit, loads the last saved values through updateIni, then
 * packs the window. While the dialog is open, the chooser buttons write paths into their text
 * fields; OK runs checkValid, saves the values through updateIni and sets isOK before dispose.
 * Because the dialog is modal, the caller's setVisible returns only after the dialog closes, and
 * the caller then reads isOK and the getters, which read the live component state.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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
 * 縦横断図作成 の ダイアログ
 */
class LaserSectionSaveDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, passed to every DialogInit constructor and file-picker call, and
	 * given to each SwingUtil check as the caption for its message.
	 */
	private String menuName;
	/**
	 * Supplies the land frame used as parent for every file chooser, and the land report passed
	 * when settings are read from or saved to a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving succeed; cleared by Cancel and
	 * by initialize. Closing the window by its frame changes nothing here, so a caller that reuses
	 * one instance calls initialize before showing it again to avoid reading an earlier true.
	 */
	private boolean isOK;
	/**
	 * jPanelCenter stacks the four titled sections top to bottom; jPanelSouth holds the five
	 * action buttons along the bottom edge.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * First titled section: fifteen rows, each pairing a folder field and chooser button with a
	 * name field. Index N in the field names is shown as N+1 in the labels, so jTextFieldFolder0
	 * is labelled 1.
	 */
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolder0 = new JTextField();
	private final JButton jButtonFolder0 = new JButton("選択...");
	private final JPanel jPanelFolder0 = new JPanel();
	/**
	 * Eight columns sets only the preferred width of each name field; the GridBag weights in
	 * jbInit decide how extra width is shared.
	 */
	private final JTextField jTextFieldName0 = new JTextField(8);
	private final JPanel jPanelName0 = new JPanel();
	private final JTextField jTextFieldFolder1 = new JTextField();
	private final JButton jButtonFolder1 = new JButton("選択...");
	private final JPanel jPanelFolder1 = new JPanel();
	private final JTextField jTextFieldName1 = new JTextField(8);
	private final JPanel jPanelName1 = new JPanel();
	private final JTextField jTextFieldFolder2 = new JTextField();
	private final JButton jButtonFolder2 = new JButton("選択...");
	private final JPanel jPanelFolder2 = new JPanel();
	private final JTextField jTextFieldName2 = new JTextField(8);
	private final JPanel jPanelName2 = new JPanel();
	private final JTextField jTextFieldFolder3 = new JTextField();
	private final JButton jButtonFolder3 = new JButton("選択...");
	private final JPanel jPanelFolder3 = new JPanel();
	private final JTextField jTextFieldName3 = new JTextField(8);
	private final JPanel jPanelName3 = new JPanel();
	private final JTextField jTextFieldFolder4 = new JTextField();
	private final JButton jButtonFolder4 = new JButton("選択...");
	private final JPanel jPanelFolder4 = new JPanel();
	private final JTextField jTextFieldName4 = new JTextField(8);
	private final JPanel jPanelName4 = new JPanel();
	private final JTextField jTextFieldFolder5 = new JTextField();
	private final JButton jButtonFolder5 = new JButton("選択...");
	private final JPanel jPanelFolder5 = new JPanel();
	private final JTextField jTextFieldName5 = new JTextField(8);
	private final JPanel jPanelName5 = new JPanel();
	private final JTextField jTextFieldFolder6 = new JTextField();
	private final JButton jButtonFolder6 = new JButton("選択...");
	private final JPanel jPanelFolder6 = new JPanel();
	private final JTextField jTextFieldName6 = new JTextField(8);
	private final JPanel jPanelName6 = new JPanel();
	private final JTextField jTextFieldFolder7 = new JTextField();
	private final JButton jButtonFolder7 = new JButton("選択...");
	private final JPanel jPanelFolder7 = new JPanel();
	private final JTextField jTextFieldName7 = new JTextField(8);
	private final JPanel jPanelName7 = new JPanel();
	private final JTextField jTextFieldFolder8 = new JTextField();
	private final JButton jButtonFolder8 = new JButton("選択...");
	private final JPanel jPanelFolder8 = new JPanel();
	private final JTextField jTextFieldName8 = new JTextField(8);
	private final JPanel jPanelName8 = new JPanel();
	private final JTextField jTextFieldFolder9 = new JTextField();
	private final JButton jButtonFolder9 = new JButton("選択...");
	private final JPanel jPanelFolder9 = new JPanel();
	private final JTextField jTextFieldName9 = new JTextField(8);
	private final JPanel jPanelName9 = new JPanel();
	private final JTextField jTextFieldFolder10 = new JTextField();
	private final JButton jButtonFolder10 = new JButton("選択...");
	private final JPanel jPanelFolder10 = new JPanel();
	private final JTextField jTextFieldName10 = new JTextField(8);
	private final JPanel jPanelName10 = new JPanel();
	private final JTextField jTextFieldFolder11 = new JTextField();
	private final JButton jButtonFolder11 = new JButton("選択...");
	private final JPanel jPanelFolder11 = new JPanel();
	private final JTextField jTextFieldName11 = new JTextField(8);
	private final JPanel jPanelName11 = new JPanel();
	private final JTextField jTextFieldFolder12 = new JTextField();
	private final JButton jButtonFolder12 = new JButton("選択...");
	private final JPanel jPanelFolder12 = new JPanel();
	private final JTextField jTextFieldName12 = new JTextField(8);
	private final JPanel jPanelName12 = new JPanel();
	private final JTextField jTextFieldFolder13 = new JTextField();
	private final JButton jButtonFolder13 = new JButton("選択...");
	private final JPanel jPanelFolder13 = new JPanel();
	private final JTextField jTextFieldName13 = new JTextField(8);
	private final JPanel jPanelName13 = new JPanel();
	private final JTextField jTextFieldFolder14 = new JTextField();
	private final JButton jButtonFolder14 = new JButton("選択...");
	private final JPanel jPanelFolder14 = new JPanel();
	private final JTextField jTextFieldName14 = new JTextField(8);
	private final JPanel jPanelName14 = new JPanel();
	/**
	 * Second titled section: centre-line DXF, optional shapefile, crossing type, the three
	 * distances and the station-number start.
	 */
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDxfOpen = new JTextField();
	private final JButton jButtonDxfOpen = new JButton("選択...");
	private final JPanel jPanelDxfOpen = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	/**
	 * Type1 and Type2 share one group; only isType1 exposes the choice, so false means Type2
	 * whenever one of the pair is selected.
	 */
	private final ButtonGroup buttonGroupType = new ButtonGroup();
	private final JPanel jPanelType = new JPanel();
	private final JRadioButton jRadioButtonType1 = new JRadioButton("中心線に沿って一定間隔で横断");
	private final JRadioButton jRadioButtonType2 = new JRadioButton("DXFの横断線で横断");
	/**
	 * The three distance fields get their default text in jbInit and are parsed only when a getter
	 * is called.
	 */
	private final JTextField jTextFieldCrossPitch = new JTextField();
	private final JPanel jPanelCrossPitch = new JPanel();
	private final JTextField jTextFieldCrossWidth = new JTextField();
	private final JPanel jPanelCrossWidth = new JPanel();
	private final JTextField jTextFieldCrossSpace = new JTextField();
	private final JPanel jPanelCrossSpace = new JPanel();
	/**
	 * Station numbering group; only isStartStation0 exposes it, so false means numbering from 1
	 * when one of the pair is selected.
	 */
	private final ButtonGroup buttonGroupStartStation = new ButtonGroup();
	private final JPanel jPanelStartStation = new JPanel();
	private final JRadioButton jRadioButtonStartStation0 = new JRadioButton("測点番号を0から");
	private final JRadioButton jRadioButtonStartStation1 = new JRadioButton("測点番号を1から");
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Scale group of four buttons, each read through its own getter.
	 */
	private final ButtonGroup buttonGroupScale = new ButtonGroup();
	private final JPanel jPanelScale = new JPanel();
	private final JRadioButton jRadioButtonScale500 = new JRadioButton("1/500");
	private final JRadioButton jRadioButtonScale1000 = new JRadioButton("1/1000");
	private final JRadioButton jRadioButtonScale2500Whole = new JRadioButton("1/2500");
	private final JRadioButton jRadioButtonScale2500Four = new JRadioButton("1/2500(4分割)");
	/**
	 * Fourth titled section, holding only the output DXF path.
	 */
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldDxfSave = new JTextField();
	private final JButton jButtonDxfSave = new JButton("選択...");
	private final JPanel jPanelDxfSave = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserSectionSaveDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction continues, so updateIni and pack
		// still run on whatever components were built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading after jbInit lets saved values replace the defaults jbInit sets, such as 20.0
		// for the pitch or the 1/2500 selection. Swapping the two calls would let the defaults
		// overwrite the loaded values.
		updateIni(true, null);
		// pack sizes the dialog to its loaded content; setLocationToCenter reads getSize, so it
		// positions correctly only after this has run.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel calls dispose; the caller then reads isOK and the getters.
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
				// The literal key selects the help content for this dialog; it matches the class
				// name but is not derived from it, so renaming the class does not change it.
				DialogHelp.processHelp("LaserSectionSaveDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Y_AXIS stacks the sections in the order they are added further down: Section0, Section1,
		// Section2, Section3.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolder0.setLayout(new BorderLayout(0, 0));
		jPanelFolder0.add(new JLabel("TIN(.txt)のフォルダ 1 "), BorderLayout.WEST);
		jPanelFolder0.add(jTextFieldFolder0, BorderLayout.CENTER);
		jPanelFolder0.add(jButtonFolder0, BorderLayout.EAST);
		// Each folder button passes its own text field to DialogOpen.selectOpenTxt, which receives
		// the chosen path. Rows 1 to 14 repeat this block, so a copied row must change the field,
		// the button, the panel and the label number together.
		jButtonFolder0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder0, 0, appMediator.getLandFrame());
			}
		});
		jPanelName0.setLayout(new BorderLayout(0, 0));
		jPanelName0.add(new JLabel("名前 1 "), BorderLayout.WEST);
		jPanelName0.add(jTextFieldName0, BorderLayout.CENTER);
		jTextFieldName0.setText("");
		jPanelFolder1.setLayout(new BorderLayout(0, 0));
		jPanelFolder1.add(new JLabel("TIN(.txt)のフォルダ 2 "), BorderLayout.WEST);
		jPanelFolder1.add(jTextFieldFolder1, BorderLayout.CENTER);
		jPanelFolder1.add(jButtonFolder1, BorderLayout.EAST);
		jButtonFolder1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder1, 0, appMediator.getLandFrame());
			}
		});
		jPanelName1.setLayout(new BorderLayout(0, 0));
		jPanelName1.add(new JLabel("名前 2 "), BorderLayout.WEST);
		jPanelName1.add(jTextFieldName1, BorderLayout.CENTER);
		jTextFieldName1.setText("");
		jPanelFolder2.setLayout(new BorderLayout(0, 0));
		jPanelFolder2.add(new JLabel("TIN(.txt)のフォルダ 3 "), BorderLayout.WEST);
		jPanelFolder2.add(jTextFieldFolder2, BorderLayout.CENTER);
		jPanelFolder2.add(jButtonFolder2, BorderLayout.EAST);
		jButtonFolder2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder2, 0, appMediator.getLandFrame());
			}
		});
		jPanelName2.setLayout(new BorderLayout(0, 0));
		jPanelName2.add(new JLabel("名前 3 "), BorderLayout.WEST);
		jPanelName2.add(jTextFieldName2, BorderLayout.CENTER);
		jTextFieldName2.setText("");
		jPanelFolder3.setLayout(new BorderLayout(0, 0));
		jPanelFolder3.add(new JLabel("TIN(.txt)のフォルダ 4 "), BorderLayout.WEST);
		jPanelFolder3.add(jTextFieldFolder3, BorderLayout.CENTER);
		jPanelFolder3.add(jButtonFolder3, BorderLayout.EAST);
		jButtonFolder3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder3, 0, appMediator.getLandFrame());
			}
		});
		jPanelName3.setLayout(new BorderLayout(0, 0));
		jPanelName3.add(new JLabel("名前 4 "), BorderLayout.WEST);
		jPanelName3.add(jTextFieldName3, BorderLayout.CENTER);
		jTextFieldName3.setText("");
		jPanelFolder4.setLayout(new BorderLayout(0, 0));
		jPanelFolder4.add(new JLabel("TIN(.txt)のフォルダ 5 "), BorderLayout.WEST);
		jPanelFolder4.add(jTextFieldFolder4, BorderLayout.CENTER);
		jPanelFolder4.add(jButtonFolder4, BorderLayout.EAST);
		jButtonFolder4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder4, 0, appMediator.getLandFrame());
			}
		});
		jPanelName4.setLayout(new BorderLayout(0, 0));
		jPanelName4.add(new JLabel("名前 5 "), BorderLayout.WEST);
		jPanelName4.add(jTextFieldName4, BorderLayout.CENTER);
		jTextFieldName4.setText("");
		jPanelFolder5.setLayout(new BorderLayout(0, 0));
		jPanelFolder5.add(new JLabel("TIN(.txt)のフォルダ 6 "), BorderLayout.WEST);
		jPanelFolder5.add(jTextFieldFolder5, BorderLayout.CENTER);
		jPanelFolder5.add(jButtonFolder5, BorderLayout.EAST);
		jButtonFolder5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder5, 0, appMediator.getLandFrame());
			}
		});
		jPanelName5.setLayout(new BorderLayout(0, 0));
		jPanelName5.add(new JLabel("名前 6 "), BorderLayout.WEST);
		jPanelName5.add(jTextFieldName5, BorderLayout.CENTER);
		jTextFieldName5.setText("");
		jPanelFolder6.setLayout(new BorderLayout(0, 0));
		jPanelFolder6.add(new JLabel("TIN(.txt)のフォルダ 7 "), BorderLayout.WEST);
		jPanelFolder6.add(jTextFieldFolder6, BorderLayout.CENTER);
		jPanelFolder6.add(jButtonFolder6, BorderLayout.EAST);
		jButtonFolder6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder6, 0, appMediator.getLandFrame());
			}
		});
		jPanelName6.setLayout(new BorderLayout(0, 0));
		jPanelName6.add(new JLabel("名前 7 "), BorderLayout.WEST);
		jPanelName6.add(jTextFieldName6, BorderLayout.CENTER);
		jTextFieldName6.setText("");
		jPanelFolder7.setLayout(new BorderLayout(0, 0));
		jPanelFolder7.add(new JLabel("TIN(.txt)のフォルダ 8 "), BorderLayout.WEST);
		jPanelFolder7.add(jTextFieldFolder7, BorderLayout.CENTER);
		jPanelFolder7.add(jButtonFolder7, BorderLayout.EAST);
		jButtonFolder7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder7, 0, appMediator.getLandFrame());
			}
		});
		jPanelName7.setLayout(new BorderLayout(0, 0));
		jPanelName7.add(new JLabel("名前 8 "), BorderLayout.WEST);
		jPanelName7.add(jTextFieldName7, BorderLayout.CENTER);
		jTextFieldName7.setText("");
		jPanelFolder8.setLayout(new BorderLayout(0, 0));
		jPanelFolder8.add(new JLabel("TIN(.txt)のフォルダ 9 "), BorderLayout.WEST);
		jPanelFolder8.add(jTextFieldFolder8, BorderLayout.CENTER);
		jPanelFolder8.add(jButtonFolder8, BorderLayout.EAST);
		jButtonFolder8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder8, 0, appMediator.getLandFrame());
			}
		});
		jPanelName8.setLayout(new BorderLayout(0, 0));
		jPanelName8.add(new JLabel("名前 9 "), BorderLayout.WEST);
		jPanelName8.add(jTextFieldName8, BorderLayout.CENTER);
		jTextFieldName8.setText("");
		jPanelFolder9.setLayout(new BorderLayout(0, 0));
		jPanelFolder9.add(new JLabel("TIN(.txt)のフォルダ 10 "), BorderLayout.WEST);
		jPanelFolder9.add(jTextFieldFolder9, BorderLayout.CENTER);
		jPanelFolder9.add(jButtonFolder9, BorderLayout.EAST);
		jButtonFolder9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder9, 0, appMediator.getLandFrame());
			}
		});
		jPanelName9.setLayout(new BorderLayout(0, 0));
		jPanelName9.add(new JLabel("名前 10 "), BorderLayout.WEST);
		jPanelName9.add(jTextFieldName9, BorderLayout.CENTER);
		jTextFieldName9.setText("");
		jPanelFolder10.setLayout(new BorderLayout(0, 0));
		jPanelFolder10.add(new JLabel("TIN(.txt)のフォルダ 11 "), BorderLayout.WEST);
		jPanelFolder10.add(jTextFieldFolder10, BorderLayout.CENTER);
		jPanelFolder10.add(jButtonFolder10, BorderLayout.EAST);
		jButtonFolder10.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder10, 0, appMediator.getLandFrame());
			}
		});
		jPanelName10.setLayout(new BorderLayout(0, 0));
		jPanelName10.add(new JLabel("名前 11 "), BorderLayout.WEST);
		jPanelName10.add(jTextFieldName10, BorderLayout.CENTER);
		jTextFieldName10.setText("");
		jPanelFolder11.setLayout(new BorderLayout(0, 0));
		jPanelFolder11.add(new JLabel("TIN(.txt)のフォルダ 12 "), BorderLayout.WEST);
		jPanelFolder11.add(jTextFieldFolder11, BorderLayout.CENTER);
		jPanelFolder11.add(jButtonFolder11, BorderLayout.EAST);
		jButtonFolder11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder11, 0, appMediator.getLandFrame());
			}
		});
		jPanelName11.setLayout(new BorderLayout(0, 0));
		jPanelName11.add(new JLabel("名前 12 "), BorderLayout.WEST);
		jPanelName11.add(jTextFieldName11, BorderLayout.CENTER);
		jTextFieldName11.setText("");
		jPanelFolder12.setLayout(new BorderLayout(0, 0));
		jPanelFolder12.add(new JLabel("TIN(.txt)のフォルダ 13 "), BorderLayout.WEST);
		jPanelFolder12.add(jTextFieldFolder12, BorderLayout.CENTER);
		jPanelFolder12.add(jButtonFolder12, BorderLayout.EAST);
		jButtonFolder12.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder12, 0, appMediator.getLandFrame());
			}
		});
		jPanelName12.setLayout(new BorderLayout(0, 0));
		jPanelName12.add(new JLabel("名前 13 "), BorderLayout.WEST);
		jPanelName12.add(jTextFieldName12, BorderLayout.CENTER);
		jTextFieldName12.setText("");
		jPanelFolder13.setLayout(new BorderLayout(0, 0));
		jPanelFolder13.add(new JLabel("TIN(.txt)のフォルダ 14 "), BorderLayout.WEST);
		jPanelFolder13.add(jTextFieldFolder13, BorderLayout.CENTER);
		jPanelFolder13.add(jButtonFolder13, BorderLayout.EAST);
		jButtonFolder13.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder13, 0, appMediator.getLandFrame());
			}
		});
		jPanelName13.setLayout(new BorderLayout(0, 0));
		jPanelName13.add(new JLabel("名前 14 "), BorderLayout.WEST);
		jPanelName13.add(jTextFieldName13, BorderLayout.CENTER);
		jTextFieldName13.setText("");
		jPanelFolder14.setLayout(new BorderLayout(0, 0));
		jPanelFolder14.add(new JLabel("TIN(.txt)のフォルダ 15 "), BorderLayout.WEST);
		jPanelFolder14.add(jTextFieldFolder14, BorderLayout.CENTER);
		jPanelFolder14.add(jButtonFolder14, BorderLayout.EAST);
		jButtonFolder14.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder14, 0, appMediator.getLandFrame());
			}
		});
		jPanelName14.setLayout(new BorderLayout(0, 0));
		jPanelName14.add(new JLabel("名前 15 "), BorderLayout.WEST);
		jPanelName14.add(jTextFieldName14, BorderLayout.CENTER);
		jTextFieldName14.setText("");
		// The section title states the rule the caller relies on: a row left blank is not used.
		jPanelSection0.setBorder(new TitledBorder(null, "TIN(.txt)のフォルダと名前 (空欄は使わない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each row N places its folder panel in column 0 with weightx 1.0 and its name panel in
		// column 1 with weightx 0.3, so spare width is shared in that proportion. For example, 130
		// spare pixels give about 100 to the folder column and 30 to the name column. Every cell
		// has weighty 0, so rows never stretch vertically.
		jPanelSection0.add(jPanelFolder0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName0, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName1, new GridBagConstraints(1, 1, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName2, new GridBagConstraints(1, 2, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder3, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName3, new GridBagConstraints(1, 3, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder4, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName4, new GridBagConstraints(1, 4, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder5, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName5, new GridBagConstraints(1, 5, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder6, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName6, new GridBagConstraints(1, 6, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder7, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName7, new GridBagConstraints(1, 7, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder8, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName8, new GridBagConstraints(1, 8, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder9, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName9, new GridBagConstraints(1, 9, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder10, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName10, new GridBagConstraints(1, 10, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder11, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName11, new GridBagConstraints(1, 11, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder12, new GridBagConstraints(0, 12, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName12, new GridBagConstraints(1, 12, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder13, new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName13, new GridBagConstraints(1, 13, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder14, new GridBagConstraints(0, 14, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelName14, new GridBagConstraints(1, 14, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Adding the filled section to jPanelCenter only after all thirty panels are placed keeps
		// the BoxLayout order fixed regardless of the row code above.
		jPanelCenter.add(jPanelSection0);
		jPanelDxfOpen.setLayout(new BorderLayout(0, 0));
		jPanelDxfOpen.add(new JLabel("中心線(と横断線)のDXFファイル "), BorderLayout.WEST);
		jPanelDxfOpen.add(jTextFieldDxfOpen, BorderLayout.CENTER);
		jPanelDxfOpen.add(jButtonDxfOpen, BorderLayout.EAST);
		// The DXF and shapefile choosers write into their own fields the same way the folder
		// buttons do, each through its own DialogOpen method.
		jButtonDxfOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldDxfOpen, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("参照するシェープファイル (空欄可) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		// GridLayout with one row and zero columns makes one column per added component, so the
		// two radio buttons share the width equally.
		jPanelType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupType.add(jRadioButtonType1);
		jPanelType.add(jRadioButtonType1);
		// Type1 is the default until updateIni loads a saved selection.
		jRadioButtonType1.setSelected(true);
		buttonGroupType.add(jRadioButtonType2);
		jPanelType.add(jRadioButtonType2);
		jPanelCrossPitch.setLayout(new BorderLayout(0, 0));
		jPanelCrossPitch.add(new JLabel("横断の間隔(メートル) "), BorderLayout.WEST);
		jPanelCrossPitch.add(jTextFieldCrossPitch, BorderLayout.CENTER);
		// Defaults are stored as text: pitch 20.0, one-side width 50.0 and layout spacing 20.0;
		// getCrossPitch and the other getters parse them on demand.
		jTextFieldCrossPitch.setText("20.0");
		jPanelCrossWidth.setLayout(new BorderLayout(0, 0));
		jPanelCrossWidth.add(new JLabel("横断の片側の幅(メートル) "), BorderLayout.WEST);
		jPanelCrossWidth.add(jTextFieldCrossWidth, BorderLayout.CENTER);
		jTextFieldCrossWidth.setText("50.0");
		jPanelCrossSpace.setLayout(new BorderLayout(0, 0));
		jPanelCrossSpace.add(new JLabel("横断図を並べる間隔(メートル) "), BorderLayout.WEST);
		jPanelCrossSpace.add(jTextFieldCrossSpace, BorderLayout.CENTER);
		jTextFieldCrossSpace.setText("20.0");
		jPanelStartStation.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupStartStation.add(jRadioButtonStartStation0);
		jPanelStartStation.add(jRadioButtonStartStation0);
		buttonGroupStartStation.add(jRadioButtonStartStation1);
		jPanelStartStation.add(jRadioButtonStartStation1);
		// Numbering from 1 is the default until saved settings say otherwise.
		jRadioButtonStartStation1.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "中心線と横断", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelDxfOpen, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenShp, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelType, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCrossPitch, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCrossWidth, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCrossSpace, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelStartStation, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelScale.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupScale.add(jRadioButtonScale500);
		jPanelScale.add(jRadioButtonScale500);
		buttonGroupScale.add(jRadioButtonScale1000);
		jPanelScale.add(jRadioButtonScale1000);
		buttonGroupScale.add(jRadioButtonScale2500Whole);
		jPanelScale.add(jRadioButtonScale2500Whole);
		// 1/2500 for the whole drawing is the default scale.
		jRadioButtonScale2500Whole.setSelected(true);
		buttonGroupScale.add(jRadioButtonScale2500Four);
		jPanelScale.add(jRadioButtonScale2500Four);
		// Index 0 inserts the label before the four buttons already added, giving five equal
		// GridLayout cells with the label first; a plain add would put it last.
		jPanelScale.add(new JLabel("図郭の縮尺 "), 0);
		jPanelSection2.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelScale, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelDxfSave.setLayout(new BorderLayout(0, 0));
		jPanelDxfSave.add(new JLabel("縦横断図のDXFファイル "), BorderLayout.WEST);
		jPanelDxfSave.add(jTextFieldDxfSave, BorderLayout.CENTER);
		jPanelDxfSave.add(jButtonDxfSave, BorderLayout.EAST);
		jButtonDxfSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output path comes from DialogSave rather than DialogOpen, the only save
				// chooser in this dialog.
				DialogSave.selectSaveDxf(true, jTextFieldDxfSave, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jPanelDxfSave, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		// The content pane keeps its default BorderLayout, so the stacked sections take the centre
		// and the buttons sit at the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by menuName is built on every call.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the per-component calls so they have values to
		// copy in; when writing, the per-component calls run first and the save comes after, so
		// the file receives the current values.
		if (isRead) {
			// A null file uses the no-argument readFile; a given file is read by its absolute path
			// together with the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Reading and writing share this one list, and each component is paired with a fixed key
		// equal to its field name. A component added to the dialog is neither restored nor saved
		// until it gets a line here. Each radio button is stored on its own rather than as a group
		// value.
		dialogInit.updateIni(jTextFieldFolder0, "jTextFieldFolder0", isRead);
		dialogInit.updateIni(jTextFieldName0, "jTextFieldName0", isRead);
		dialogInit.updateIni(jTextFieldFolder1, "jTextFieldFolder1", isRead);
		dialogInit.updateIni(jTextFieldName1, "jTextFieldName1", isRead);
		dialogInit.updateIni(jTextFieldFolder2, "jTextFieldFolder2", isRead);
		dialogInit.updateIni(jTextFieldName2, "jTextFieldName2", isRead);
		dialogInit.updateIni(jTextFieldFolder3, "jTextFieldFolder3", isRead);
		dialogInit.updateIni(jTextFieldName3, "jTextFieldName3", isRead);
		dialogInit.updateIni(jTextFieldFolder4, "jTextFieldFolder4", isRead);
		dialogInit.updateIni(jTextFieldName4, "jTextFieldName4", isRead);
		dialogInit.updateIni(jTextFieldFolder5, "jTextFieldFolder5", isRead);
		dialogInit.updateIni(jTextFieldName5, "jTextFieldName5", isRead);
		dialogInit.updateIni(jTextFieldFolder6, "jTextFieldFolder6", isRead);
		dialogInit.updateIni(jTextFieldName6, "jTextFieldName6", isRead);
		dialogInit.updateIni(jTextFieldFolder7, "jTextFieldFolder7", isRead);
		dialogInit.updateIni(jTextFieldName7, "jTextFieldName7", isRead);
		dialogInit.updateIni(jTextFieldFolder8, "jTextFieldFolder8", isRead);
		dialogInit.updateIni(jTextFieldName8, "jTextFieldName8", isRead);
		dialogInit.updateIni(jTextFieldFolder9, "jTextFieldFolder9", isRead);
		dialogInit.updateIni(jTextFieldName9, "jTextFieldName9", isRead);
		dialogInit.updateIni(jTextFieldFolder10, "jTextFieldFolder10", isRead);
		dialogInit.updateIni(jTextFieldName10, "jTextFieldName10", isRead);
		dialogInit.updateIni(jTextFieldFolder11, "jTextFieldFolder11", isRead);
		dialogInit.updateIni(jTextFieldName11, "jTextFieldName11", isRead);
		dialogInit.updateIni(jTextFieldFolder12, "jTextFieldFolder12", isRead);
		dialogInit.updateIni(jTextFieldName12, "jTextFieldName12", isRead);
		dialogInit.updateIni(jTextFieldFolder13, "jTextFieldFolder13", isRead);
		dialogInit.updateIni(jTextFieldName13, "jTextFieldName13", isRead);
		dialogInit.updateIni(jTextFieldFolder14, "jTextFieldFolder14", isRead);
		dialogInit.updateIni(jTextFieldName14, "jTextFieldName14", isRead);
		dialogInit.updateIni(jTextFieldDxfOpen, "jTextFieldDxfOpen", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jRadioButtonType1, "jRadioButtonType1", isRead);
		dialogInit.updateIni(jRadioButtonType2, "jRadioButtonType2", isRead);
		dialogInit.updateIni(jTextFieldCrossPitch, "jTextFieldCrossPitch", isRead);
		dialogInit.updateIni(jTextFieldCrossWidth, "jTextFieldCrossWidth", isRead);
		dialogInit.updateIni(jTextFieldCrossSpace, "jTextFieldCrossSpace", isRead);
		dialogInit.updateIni(jRadioButtonStartStation0, "jRadioButtonStartStation0", isRead);
		dialogInit.updateIni(jRadioButtonStartStation1, "jRadioButtonStartStation1", isRead);
		dialogInit.updateIni(jRadioButtonScale500, "jRadioButtonScale500", isRead);
		dialogInit.updateIni(jRadioButtonScale1000, "jRadioButtonScale1000", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Whole, "jRadioButtonScale2500Whole", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Four, "jRadioButtonScale2500Four", isRead);
		dialogInit.updateIni(jTextFieldDxfSave, "jTextFieldDxfSave", isRead);
		if (!isRead) {
			// Mirrors the read branch: null saves through the no-argument saveFile, a chosen file
			// saves by path with the land report.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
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
	 * 中心線(と横断線)のDXFファイル
	 * @return String
	 */
	String getDxfOpen() {
		return jTextFieldDxfOpen.getText();
	}

	/**
	 * 参照するシェープファイル (空欄可)
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 中心線に沿って一定間隔で横断 の場合true
	 * @return boolean
	 */
	boolean isType1() {
		// Read after the dialog closes; the button keeps its selection after dispose.
		return jRadioButtonType1.isSelected();
	}

	/**
	 * 横断の間隔(メートル)
	 * @return double
	 */
	double getCrossPitch() {
		// Parses the text at call time. checkValid has required a positive number only if OK
		// passed, so these getters are meant to be read when isOK is true.
		return StringUtil.parseDouble(jTextFieldCrossPitch.getText());
	}

	/**
	 * 横断の片側の幅(メートル)
	 * @return double
	 */
	double getCrossWidth() {
		return StringUtil.parseDouble(jTextFieldCrossWidth.getText());
	}

	/**
	 * 横断図を並べる間隔(メートル)
	 * @return double
	 */
	double getCrossSpace() {
		// checkValid tests this field with checkDouble rather than checkPositiveDouble, so zero or
		// a negative value passes this dialog.
		return StringUtil.parseDouble(jTextFieldCrossSpace.getText());
	}

	/**
	 * 測点番号を0から の場合true
	 * @return boolean
	 */
	boolean isStartStation0() {
		return jRadioButtonStartStation0.isSelected();
	}

	/**
	 * 1/500 の場合true
	 * @return boolean
	 */
	boolean isScale500() {
		// One getter per scale button; when the group has a selection, exactly one of the four
		// returns true.
		return jRadioButtonScale500.isSelected();
	}

	/**
	 * 1/1000 の場合true
	 * @return boolean
	 */
	boolean isScale1000() {
		return jRadioButtonScale1000.isSelected();
	}

	/**
	 * 1/2500 の場合true
	 * @return boolean
	 */
	boolean isScale2500Whole() {
		return jRadioButtonScale2500Whole.isSelected();
	}

	/**
	 * 1/2500(4分割) の場合true
	 * @return boolean
	 */
	boolean isScale2500Four() {
		return jRadioButtonScale2500Four.isSelected();
	}

	/**
	 * 縦横断図のDXFファイル
	 * @return String
	 */
	String getDxfSave() {
		return jTextFieldDxfSave.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in a fixed order and stop at the first failure, so one OK press reports at
		// most one problem. Only folder 1 (index 0) is required; the other fourteen folders, all
		// names and the shapefile path are not checked here.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ 1", jTextFieldFolder0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "中心線(と横断線)のDXFファイル", jTextFieldDxfOpen)) {
			return false;
		}
		// Pitch and one-side width must both parse as positive numbers.
		if (!SwingUtil.checkPositiveDouble(menuName, "横断の間隔(メートル)", jTextFieldCrossPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横断の片側の幅(メートル)", jTextFieldCrossWidth)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "横断図を並べる間隔(メートル)", jTextFieldCrossSpace)) {
			return false;
		}
		// The output path is checked last, after all numeric fields have passed.
		if (!SwingUtil.checkString(menuName, "縦横断図のDXFファイル", jTextFieldDxfSave)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Offsets the parent's top-left corner by half the size difference in each direction. For
		// example, a parent at (100, 50) sized 800x600 and a dialog of 400x300 give (100 + 200, 50
		// + 150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps each coordinate to the range 0 to screen size minus dialog size. On a 1920x1080
		// screen a computed (1900, 1050) for a 400x300 dialog becomes (1520, 780). If the dialog
		// is larger than the screen, the upper bound is negative and Math.max pins the coordinate
		// to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open, nothing is saved and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Saving to the default store before closing means the next construction loads these
		// values; it happens only after validation, so rejected input is never stored there.
		updateIni(false, null);
		// isOK is set before dispose so the caller, released from the modal wait, already sees
		// true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so a newly constructed dialog reloads the last OK values. The text
		// edited in this instance stays in its fields if the same instance is shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes to the file the user picks, not to the default store, so the next construction
		// still loads what the last OK saved.
		File file = DialogInit.getFileSave(menuName, this);
		// A null file from the picker ends the action without writing anything.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields at once, but they reach the default store only if OK is
		// later pressed and validation passes.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * TIN(.txt)のフォルダ
	 * @param index 0から14
	 * @return String
	 */
	String getFolder(int index) {
		// The array is built in index order on each call, so index 0 is the row labelled 1. An
		// index outside 0 to 14 throws ArrayIndexOutOfBoundsException, and empty text marks a row
		// the caller skips.
		JTextField[] jTextFields = {jTextFieldFolder0, jTextFieldFolder1, jTextFieldFolder2, jTextFieldFolder3, jTextFieldFolder4, jTextFieldFolder5, jTextFieldFolder6, jTextFieldFolder7, jTextFieldFolder8, jTextFieldFolder9, jTextFieldFolder10, jTextFieldFolder11, jTextFieldFolder12, jTextFieldFolder13, jTextFieldFolder14};
		return jTextFields[index].getText();
	}

	/**
	 * データの名前
	 * @param index 0から14
	 * @return String
	 */
	String getName(int index) {
		// Parallel to getFolder: the same index returns the name typed beside that folder, which
		// checkValid never requires, so it may be empty even for a filled folder.
		JTextField[] jTextFields = {jTextFieldName0, jTextFieldName1, jTextFieldName2, jTextFieldName3, jTextFieldName4, jTextFieldName5, jTextFieldName6, jTextFieldName7, jTextFieldName8, jTextFieldName9, jTextFieldName10, jTextFieldName11, jTextFieldName12, jTextFieldName13, jTextFieldName14};
		return jTextFields[index].getText();
	}
}
