/*
 * Modal dialog that edits the header fields of the last sub-record of a DMSheetMain, together with
 * sheet-level options for the title, sheet number, sheet name and coordinate (2). The constructor
 * builds the widgets, fills the code combo boxes and restores saved widget settings through
 * DialogInit. initialize then copies the record's values into the widgets. OK runs dialogToSheet
 * to write them back into the same object, saves the settings and sets the flag that isOK reports.
 * The validation helpers share the warned field, and dialogToSheet checks it after each validated
 * field so it can stop at the first rejected input.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMSheetMain;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Widgets are fields so that updateIni can bind each one to a settings key, and so that initialize
 * and dialogToSheet can move values between the widgets and the record.
 */
class DMSheetChangeDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private String title;
    private AppMediator appMediator;
	/**
	 * Set by initialize and written by processOk; if OK is pressed before initialize,
	 * dialogToSheet gets null, returns false, and the dialog stays open.
	 */
	private DMSheetMain dmSheetMainCopy;
	/**
	 * Reset at the start of dialogToSheet and set by getFullString or getDateString when input is
	 * truncated or rejected, after their warning dialog is shown.
	 */
	private boolean warned;
	/**
	 * True only after processOk has written the record and saved the settings; initialize and
	 * cancel clear it.
	 */
	private boolean isOK = false;
	private JComboBox jComboBoxResultRecog = new JComboBox();
	private JComboBox jComboBoxSheetRecog = new JComboBox();
	private JComboBox jComboBoxTransRecog = new JComboBox();
	private JTextField jTextFieldWorkOrganization = new JTextField();
	private JTextField jTextFieldTitleName = new JTextField();
	private JTextField jTextFieldCreateDate = new JTextField();
	private JTextField jTextFieldSurveyDate = new JTextField();
	private JTextField jTextFieldInputDevice = new JTextField();
	private JTextField jTextFieldPublicSurvey = new JTextField();
	private JComboBox jComboBoxCorrectCount = new JComboBox();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSheetD = new JPanel();
	private JLabel jLabelWorkOrganization = new JLabel();
	private JPanel jPanelWorkOrganization = new JPanel();
	private BorderLayout borderLayout4 = new BorderLayout();
	private JLabel jLabelTitleName = new JLabel();
	private JPanel jPanelTitleName = new JPanel();
	private BorderLayout borderLayout5 = new BorderLayout();
	private JPanel jPanelCreateDate = new JPanel();
	private JLabel jLabelCreateDate = new JLabel();
	private JPanel jPanelSurveyDate = new JPanel();
	private JLabel jLabelSurveyDate = new JLabel();
	private BorderLayout borderLayout7 = new BorderLayout();
	private JPanel jPanelInputDevice = new JPanel();
	private JLabel jLabelInputDevice = new JLabel();
	private BorderLayout borderLayout8 = new BorderLayout();
	private JPanel jPanelPublicSurvey = new JPanel();
	private JLabel jLabelPublicSurvey = new JLabel();
	private BorderLayout borderLayout9 = new BorderLayout();
	private TitledBorder titledBorderD;
	private JLabel jLabelResultRecog = new JLabel();
	private JPanel jPanelResultRecog = new JPanel();
	private JLabel jLabelSheetRecog = new JLabel();
	private JPanel jPanelSheetRecog = new JPanel();
	private JLabel jLabelTransRecog = new JLabel();
	private JPanel jPanelTransRecog = new JPanel();
	private JPanel jPanelSheetE = new JPanel();
	private TitledBorder titledBorderE;
	private BorderLayout borderLayout17 = new BorderLayout();
	private BorderLayout borderLayout18 = new BorderLayout();
	private BorderLayout borderLayout19 = new BorderLayout();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelSheetA = new JPanel();
	private TitledBorder titledBorderA;
	private GridLayout gridLayout1 = new GridLayout();
	private GridLayout gridLayout2 = new GridLayout();
	private JPanel jPanelSheetB = new JPanel();
	private TitledBorder titledBorderB;
	private JCheckBox jCheckBoxCoordFill = new JCheckBox();
	private JCheckBox jCheckBoxCoordSpace = new JCheckBox();
	private GridLayout gridLayout4 = new GridLayout();
	private JCheckBox jCheckBoxFileToNumber = new JCheckBox();
	private JCheckBox jCheckBoxFileToName = new JCheckBox();
	/**
	 * The five change-reason fields are created in jbInit; how many are enabled follows the index
	 * chosen in jComboBoxCorrectCount.
	 */
	private JTextField jTextFieldCorrect1;
	private JTextField jTextFieldCorrect2;
	private JTextField jTextFieldCorrect3;
	private JTextField jTextFieldCorrect4;
	private JTextField jTextFieldCorrect5;
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	/**
	 * Order matters: initComboBox must run before updateIni and initialize, because they read and
	 * set combo selections by index. An exception from jbInit is only printed, and construction
	 * goes on with whatever layout was built.
	 */
	DMSheetChangeDialog(String title, AppMediator appMediator) {
		this.title = title;
		this.appMediator = appMediator;
		setTitle(title);
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initComboBox();
		updateIni(true, null);
	}

	/**
	 * Builds the layout: record (a) and (b) options sit above record (d) and (e) in the centre,
	 * and the button row is at the bottom.
	 */
	private void jbInit() throws Exception {
		titledBorderD = new TitledBorder("");
		titledBorderE = new TitledBorder("");
		titledBorderA = new TitledBorder("");
		titledBorderB = new TitledBorder("");
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		titledBorderD.setTitle("図郭レコード(d)");
		titledBorderE.setTitle("図郭レコード(e)");
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DMSheetChangeDialog.this.processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DMSheetChangeDialog.this.processCancel();
			}
		});
		titledBorderA.setTitle("図郭レコード(a)");
		// Modal, so a setVisible(true) call blocks until processOk or processCancel disposes the
		// dialog, after which the caller can read isOK().
		this.setModal(true);
		titledBorderB.setTitle("図郭レコード(b)");
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		jPanelCenter.add(panel, BorderLayout.NORTH);
		panel.setLayout(new BorderLayout(0, 0));
		jLabelTitleName.setText("タイトル名");
		jPanelTitleName.setLayout(borderLayout5);
		jPanelTitleName.setBorder(BorderFactory.createEtchedBorder());
		
		panel.add(jPanelSheetA, BorderLayout.CENTER);
		jPanelSheetA.setBorder(new TitledBorder(null, "図郭レコード(a)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSheetA.setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		gridLayout1.setRows(4);
		jPanelTitleName.add(jLabelTitleName, BorderLayout.WEST);
		jPanelTitleName.add(jTextFieldTitleName, BorderLayout.CENTER);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		jPanelSheetA.add(panel_1);
		panel_1.setLayout(new GridLayout(1, 0, 0, 0));
		panel_1.add(jCheckBoxFileToNumber);
		jCheckBoxFileToNumber.setText("ファイル名を図郭識別番号にする");
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		jPanelSheetA.add(panel_2);
		panel_2.setLayout(new GridLayout(1, 0, 0, 0));
		panel_2.add(jCheckBoxFileToName);
		jCheckBoxFileToName.setText("ファイル名を図郭名称にする");
		jPanelSheetA.add(jPanelTitleName, null);
		
		panel.add(jPanelSheetB, BorderLayout.SOUTH);
		jPanelSheetB.setBorder(new TitledBorder(null, "図郭レコード(b)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSheetB.setLayout(gridLayout4);
		jCheckBoxCoordFill.setText("図郭座標(2)に図郭座標(1)の座標を入れる");
		jCheckBoxCoordSpace.setText("図郭座標(2)を空白にする");
		gridLayout4.setColumns(1);
		gridLayout4.setRows(3);
		jPanelSheetB.add(jCheckBoxCoordFill, null);
		jPanelSheetB.add(jCheckBoxCoordSpace, null);
		
		JPanel panel_3 = new JPanel();
		jPanelCenter.add(panel_3);
		panel_3.setLayout(new BorderLayout(0, 0));
		jLabelWorkOrganization.setText("作業機関名");
		jPanelWorkOrganization.setLayout(borderLayout4);
		jPanelWorkOrganization.setBorder(BorderFactory.createEtchedBorder());
		
		panel_3.add(jPanelSheetE, BorderLayout.SOUTH);
		jPanelSheetE.setBorder(new TitledBorder(null, "図郭レコード(e)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		gridLayout2.setRows(2);
		jPanelSheetE.setLayout(gridLayout2);
		gridLayout2.setColumns(1);
		jPanelWorkOrganization.add(jLabelWorkOrganization, BorderLayout.WEST);
		jPanelWorkOrganization.add(jTextFieldWorkOrganization, BorderLayout.CENTER);
		jPanelSheetE.add(jPanelWorkOrganization, null);
		
		panel_3.add(jPanelSheetD, BorderLayout.CENTER);
		jPanelSheetD.setBorder(new TitledBorder(null, "図郭レコード(d)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSheetD.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelCreateDate.setBorder(BorderFactory.createEtchedBorder());
		jLabelCreateDate.setText("作成年月");
		// This sample text is replaced when initialize loads the record's creation date.
		jTextFieldCreateDate.setText("1234");
		jPanelCreateDate.setLayout(new BorderLayout(0, 0));
		jPanelCreateDate.add(jLabelCreateDate, "West");
		jPanelCreateDate.add(jTextFieldCreateDate);
		jPanelSheetD.add(jPanelCreateDate);
		jPanelSurveyDate.setBorder(BorderFactory.createEtchedBorder());
		jPanelSurveyDate.setLayout(borderLayout7);
		jLabelSurveyDate.setText("現地調査年月");
		jPanelSurveyDate.add(jLabelSurveyDate, BorderLayout.WEST);
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jPanelSheetD.add(jPanelSurveyDate);
		jPanelInputDevice.setBorder(BorderFactory.createEtchedBorder());
		jPanelInputDevice.setLayout(borderLayout8);
		jLabelInputDevice.setText("入力機器名");
		jPanelInputDevice.add(jLabelInputDevice, BorderLayout.WEST);
		jPanelInputDevice.add(jTextFieldInputDevice, BorderLayout.CENTER);
		jPanelSheetD.add(jPanelInputDevice);
		jPanelPublicSurvey.setBorder(BorderFactory.createEtchedBorder());
		jPanelPublicSurvey.setLayout(borderLayout9);
		jLabelPublicSurvey.setText("公共測量承認番号");
		jPanelPublicSurvey.add(jLabelPublicSurvey, BorderLayout.WEST);
		jPanelPublicSurvey.add(jTextFieldPublicSurvey, BorderLayout.CENTER);
		jPanelSheetD.add(jPanelPublicSurvey);
		jLabelResultRecog.setToolTipText("");
		jLabelResultRecog.setText("測地成果識別コード");
		jPanelResultRecog.setBorder(BorderFactory.createEtchedBorder());
		jPanelResultRecog.setLayout(borderLayout17);
		jPanelResultRecog.add(jLabelResultRecog, BorderLayout.WEST);
		jPanelResultRecog.add(jComboBoxResultRecog, BorderLayout.CENTER);
		jPanelSheetD.add(jPanelResultRecog);
		jLabelSheetRecog.setText("図郭識別コード");
		jPanelSheetRecog.setBorder(BorderFactory.createEtchedBorder());
		jPanelSheetRecog.setLayout(borderLayout18);
		jPanelSheetRecog.add(jLabelSheetRecog, BorderLayout.WEST);
		jPanelSheetRecog.add(jComboBoxSheetRecog, BorderLayout.CENTER);
		jPanelSheetD.add(jPanelSheetRecog);
		jLabelTransRecog.setText("変換手法識別コード");
		jPanelTransRecog.setBorder(BorderFactory.createEtchedBorder());
		jPanelTransRecog.setLayout(borderLayout19);
		jPanelTransRecog.add(jLabelTransRecog, BorderLayout.WEST);
		jPanelTransRecog.add(jComboBoxTransRecog, BorderLayout.CENTER);
		jPanelSheetD.add(jPanelTransRecog);
		
		JLabel lblDm = new JLabel("DM補正ソフトウエアによる補正回数と変動理由コード");
		jPanelSheetD.add(lblDm);
		
		JPanel panel_4 = new JPanel();
		panel_4.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		jPanelSheetD.add(panel_4);
		// One row with six columns: the count combo followed by the five reason fields, in that
		// order.
		panel_4.setLayout(new GridLayout(0, 6, 0, 0));
		// Re-runs updateEnabled so the number of editable reason fields follows the chosen count.
		jComboBoxCorrectCount.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DMSheetChangeDialog.this.updateEnabled();
			}
		});
		
		panel_4.add(jComboBoxCorrectCount);
		
		jTextFieldCorrect1 = new JTextField();
		panel_4.add(jTextFieldCorrect1);
		
		jTextFieldCorrect2 = new JTextField();
		panel_4.add(jTextFieldCorrect2);
		
		jTextFieldCorrect3 = new JTextField();
		panel_4.add(jTextFieldCorrect3);
		
		jTextFieldCorrect4 = new JTextField();
		panel_4.add(jTextFieldCorrect4);
		
		jTextFieldCorrect5 = new JTextField();
		panel_4.add(jTextFieldCorrect5);
		
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string is the help key for this dialog, not the window title.
				DialogHelp.processHelp("DMSheetChangeDialog");
			}
		});
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);

	}

	/**
	 * The item order fixes the index-to-code mapping used by the switches in initialize and in the
	 * do*Recog methods: index 0 is always blank, and each label starts with the code that is
	 * written. The sheet combo lists 1 before 0, and the transform combo lists 9 before 0, so
	 * reordering items means changing both switches.
	 */
	private void initComboBox() {
		jComboBoxResultRecog.addItem(" .空白");
		jComboBoxResultRecog.addItem("0.日本測地系で作成");
		jComboBoxResultRecog.addItem("1.世界測地系で作成");
		jComboBoxResultRecog.addItem("2.日本測地系から世界測地系へ変換");
		jComboBoxResultRecog.addItem("3.世界測地系から地殻変動パラメータによる補正");
		jComboBoxSheetRecog.addItem(" .空白");
		jComboBoxSheetRecog.addItem("1.図郭が切り直された場合");
		jComboBoxSheetRecog.addItem("0.それ以外");
		jComboBoxTransRecog.addItem(" .空白");
		jComboBoxTransRecog.addItem("1.図郭代表点を座標変換");
		jComboBoxTransRecog.addItem("2.図郭四隅を座標変換");
		jComboBoxTransRecog.addItem("3.全座標データを座標変換");
		jComboBoxTransRecog.addItem("9.上記以外の座標変換");
		jComboBoxTransRecog.addItem("0.それ以外");
		// For the count combo the index equals the count, with blank at index 0 standing for zero;
		// doCorrectCount stores getSelectedIndex directly.
		jComboBoxCorrectCount.addItem(" ");
		jComboBoxCorrectCount.addItem("1");
		jComboBoxCorrectCount.addItem("2");
		jComboBoxCorrectCount.addItem("3");
		jComboBoxCorrectCount.addItem("4");
		jComboBoxCorrectCount.addItem("5");
	}

	/**
	 * One list of widget bindings serves both directions, which keeps load and save symmetric.
	 * With read true, values are read from the settings (the no-argument file when f is null) and
	 * pushed into the widgets. With read false, the widget values are collected and then saved.
	 * The key strings are the stored names, so renaming one loses previously saved values.
	 */
	void updateIni(boolean read, File f) {
		DialogInit init = new DialogInit(title);
		if (read) {
			if (f == null) {
				init.readFile();
			} else {
				init.readFile(f.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		init.updateIni(jCheckBoxFileToNumber, "jCheckBoxFileToNumber", read);
		init.updateIni(jCheckBoxFileToName, "jCheckBoxFileToName", read);
		init.updateIni(jTextFieldTitleName, "jTextFieldTitleName", read);
		init.updateIni(jCheckBoxCoordFill, "jCheckBoxCoordFill", read);
		init.updateIni(jCheckBoxCoordSpace, "jCheckBoxCoordSpace", read);
		init.updateIni(jTextFieldCreateDate, "jTextFieldCreateDate", read);
		init.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", read);
		init.updateIni(jTextFieldInputDevice, "jTextFieldInputDevice", read);
		init.updateIni(jTextFieldPublicSurvey, "jTextFieldPublicSurvey", read);
		init.updateIni(jComboBoxResultRecog, "jComboBoxResultRecog", null, read);
		init.updateIni(jComboBoxSheetRecog, "jComboBoxSheetRecog", null, read);
		init.updateIni(jComboBoxTransRecog, "jComboBoxTransRecog", null, read);
		init.updateIni(jComboBoxCorrectCount, "jComboBoxCorrectCount", null, read);
		init.updateIni(jTextFieldCorrect1, "jTextFieldCorrect1", read);
		init.updateIni(jTextFieldCorrect2, "jTextFieldCorrect2", read);
		init.updateIni(jTextFieldCorrect3, "jTextFieldCorrect3", read);
		init.updateIni(jTextFieldCorrect4, "jTextFieldCorrect4", read);
		init.updateIni(jTextFieldCorrect5, "jTextFieldCorrect5", read);
		init.updateIni(jTextFieldWorkOrganization, "jTextFieldWorkOrganization", read);
		// Saving happens only after every widget has been collected; after a load, updateEnabled
		// brings the reason fields in line with the restored count.
		if (!read) {
			if (f == null) {
				init.saveFile();
			} else {
				init.saveFile(f.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * Loads the last sub-record, at index getDmSheetSubSize() - 1; for example, with three
	 * sub-records, index 2 is shown. Trailing full-width and then half-width spaces are stripped
	 * from fixed-width text fields, so the user does not see padding that getFullString adds back
	 * on OK.
	 */
	void initialize(DMSheetMain dmSheetMainCopy) {
		isOK = false;
		this.dmSheetMainCopy = dmSheetMainCopy;
		int size = dmSheetMainCopy.getDmSheetSubSize() - 1;
		String s;
		// タイトル名を初期化する
		s = StringUtil.removeLastSpace(StringUtil.removeLastFullSpace(dmSheetMainCopy.getTitleName()));
		jTextFieldTitleName.setText(s);
		// 作成年月を初期化する
		jTextFieldCreateDate.setText(dmSheetMainCopy.getCreateDate(size));
		// 現地調査年月を初期化する
		jTextFieldSurveyDate.setText(dmSheetMainCopy.getSurveyDate(size));
		// 入力機器名を初期化する
		s = StringUtil.removeLastSpace(StringUtil.removeLastFullSpace(dmSheetMainCopy.getInputDevice(size)));
		jTextFieldInputDevice.setText(s);
		// 公共測量承認番号を初期化する
		s = StringUtil.removeLastSpace(StringUtil.removeLastFullSpace(dmSheetMainCopy.getPublicSurvey(size)));
		jTextFieldPublicSurvey.setText(s);
		// 測地成果識別コードを初期化する
		switch (dmSheetMainCopy.getResultRecog(size)) {
		case -1:
			jComboBoxResultRecog.setSelectedIndex(0);
			break;
		case 0:
			jComboBoxResultRecog.setSelectedIndex(1);
			break;
		case 1:
			jComboBoxResultRecog.setSelectedIndex(2);
			break;
		case 2:
			jComboBoxResultRecog.setSelectedIndex(3);
			break;
		case 3:
			jComboBoxResultRecog.setSelectedIndex(4);
			break;
		default:
			jComboBoxResultRecog.setSelectedIndex(0);
			break;
		}
		// 図郭識別コードを初期化する
		switch (dmSheetMainCopy.getSheetRecog(size)) {
		// Code 1 maps to index 1 and code 0 maps to index 2, following the item order in
		// initComboBox.
		case -1:
			jComboBoxSheetRecog.setSelectedIndex(0);
			break;
		case 1:
			jComboBoxSheetRecog.setSelectedIndex(1);
			break;
		case 0:
			jComboBoxSheetRecog.setSelectedIndex(2);
			break;
		default:
			jComboBoxSheetRecog.setSelectedIndex(0);
			break;
		}
		// 変換手法識別コードを初期化する
		switch (dmSheetMainCopy.getTransRecog(size)) {
		// Code 9 sits at index 4, before code 0 at index 5, matching initComboBox.
		case -1:
			jComboBoxTransRecog.setSelectedIndex(0);
			break;
		case 1:
			jComboBoxTransRecog.setSelectedIndex(1);
			break;
		case 2:
			jComboBoxTransRecog.setSelectedIndex(2);
			break;
		case 3:
			jComboBoxTransRecog.setSelectedIndex(3);
			break;
		case 9:
			jComboBoxTransRecog.setSelectedIndex(4);
			break;
		case 0:
			jComboBoxTransRecog.setSelectedIndex(5);
			break;
		default:
			jComboBoxTransRecog.setSelectedIndex(0);
			break;
		}
		// 補正回数とDM補正ソフトウェアによる変動理由を初期化する
		int correctCount = dmSheetMainCopy.getCorrectCount(size);
		// An out-of-range count is only logged; the combo keeps its previous selection, which
		// comes from the restored settings or an earlier record.
		if (correctCount < 0 || correctCount > 5) {
			ErrorLog.println("DMSheetChangeDialog::initDEF correctCount="
					+ correctCount);
		} else {
			jComboBoxCorrectCount.setSelectedIndex(correctCount);
		}
		String[] editCorrectString = dmSheetMainCopy.getCorrectString(size);
		// The array must hold at least five entries, one per reason field. An entry of exactly two
		// half-width spaces is shown as empty, and doCorrectCount turns an empty field back into
		// two spaces, so a round trip keeps the value.
		if (editCorrectString != null) {
			// 空白2文字の変動理由は空欄として表示する
			for (int i = 0; i < editCorrectString.length; i++) {
				if (editCorrectString[i] == null) {
					continue;
				}
				if (editCorrectString[i].length() != 2) {
					continue;
				}
				if (editCorrectString[i].charAt(0) == ' '
						&& editCorrectString[i].charAt(1) == ' ') {
					editCorrectString[i] = "";
				}
			}
			jTextFieldCorrect1.setText(editCorrectString[0]);
			jTextFieldCorrect2.setText(editCorrectString[1]);
			jTextFieldCorrect3.setText(editCorrectString[2]);
			jTextFieldCorrect4.setText(editCorrectString[3]);
			jTextFieldCorrect5.setText(editCorrectString[4]);
		}
		// 作業機関名を初期化する
		s = StringUtil.removeLastSpace(StringUtil
				.removeLastFullSpace(dmSheetMainCopy.getWorkOrganization(size)));
		jTextFieldWorkOrganization.setText(s);
	}

	/**
	 * Enables the first N reason fields, where N is the selected count index; for example, index 3
	 * enables fields 1 to 3 and disables 4 and 5. Disabled fields keep their text, and
	 * doCorrectCount still writes all five.
	 */
	private void updateEnabled() {
		switch (jComboBoxCorrectCount.getSelectedIndex()) {
		case 0:
			jTextFieldCorrect1.setEnabled(false);
			jTextFieldCorrect2.setEnabled(false);
			jTextFieldCorrect3.setEnabled(false);
			jTextFieldCorrect4.setEnabled(false);
			jTextFieldCorrect5.setEnabled(false);
			break;
		case 1:
			jTextFieldCorrect1.setEnabled(true);
			jTextFieldCorrect2.setEnabled(false);
			jTextFieldCorrect3.setEnabled(false);
			jTextFieldCorrect4.setEnabled(false);
			jTextFieldCorrect5.setEnabled(false);
			break;
		case 2:
			jTextFieldCorrect1.setEnabled(true);
			jTextFieldCorrect2.setEnabled(true);
			jTextFieldCorrect3.setEnabled(false);
			jTextFieldCorrect4.setEnabled(false);
			jTextFieldCorrect5.setEnabled(false);
			break;
		case 3:
			jTextFieldCorrect1.setEnabled(true);
			jTextFieldCorrect2.setEnabled(true);
			jTextFieldCorrect3.setEnabled(true);
			jTextFieldCorrect4.setEnabled(false);
			jTextFieldCorrect5.setEnabled(false);
			break;
		case 4:
			jTextFieldCorrect1.setEnabled(true);
			jTextFieldCorrect2.setEnabled(true);
			jTextFieldCorrect3.setEnabled(true);
			jTextFieldCorrect4.setEnabled(true);
			jTextFieldCorrect5.setEnabled(false);
			break;
		case 5:
			jTextFieldCorrect1.setEnabled(true);
			jTextFieldCorrect2.setEnabled(true);
			jTextFieldCorrect3.setEnabled(true);
			jTextFieldCorrect4.setEnabled(true);
			jTextFieldCorrect5.setEnabled(true);
			break;
		default:
			ErrorLog.println("DMSheetChangeDialog::updateEnabled unknown "
					+ jComboBoxCorrectCount.getSelectedIndex());
			break;
		}
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * Copies the widgets into dmSheetMain and returns false on a null record or at the first field
	 * that raised a warning. Fields written before that point stay changed in the record. A
	 * non-null filenameDEF also sets the sheet number and name from the file name; processOk
	 * passes null, so only other callers use this path.
	 */
	boolean dialogToSheet(DMSheetMain dmSheetMain, String filenameDEF) {
		if (dmSheetMain == null) {
			return false;
		}
		warned = false;
		if (filenameDEF != null) {
			if(jCheckBoxFileToNumber.isSelected()) {
				// Sheet number is half-width and exactly 8 characters, padded with spaces or cut;
				// for example, "AB12" becomes "AB12" plus four spaces.
				String number = StringUtil.getHalfString(filenameDEF);
				int len = number.length();
				if (len < 8) {
					for (int j = len; j < 8; j++) {
						number += " ";
					}
				} else if (len > 8) {
					number = number.substring(0, 8);
				}
				dmSheetMain.setSheetNumber(number);
			}
			if(jCheckBoxFileToName.isSelected()) {
				// Sheet name is full-width and exactly 10 characters, padded with full-width
				// spaces or cut after the tenth.
				String name = StringUtil.getFullString(filenameDEF, false);
				int len = name.length();
				if (len < 10) {
					for (int j = len; j < 10; j++) {
						name += "　";
					}
				} else if (len > 10) {
					name = name.substring(0, 10);
				}
				dmSheetMain.setSheetName(name);
			}
		}
		// タイトル名をセットする
		dmSheetMain.setTitleName(getTitleName(this));
		// The title is already written, possibly truncated, before this check stops the remaining
		// steps.
		if (warned) {
			return false;
		}
		// 図郭座標(2)の座標をセットする
		if (jCheckBoxCoordFill.isSelected()) {
			dmSheetMain.changeCoord2(true);
		}
		if (jCheckBoxCoordSpace.isSelected()) {
			dmSheetMain.changeCoord2(false);
		}
		// Index of the last sub-record, which receives all the record (d) and (e) values below.
		int size = dmSheetMain.getDmSheetSubSize() - 1;
		// 作成年月をセットする
		dmSheetMain.setCreateDate(size, getCreateDate(this));
		if (warned) {
			return false;
		}
		// 現地調査年月をセットする
		dmSheetMain.setSurveyDate(size, getSurveyDate(this));
		if (warned) {
			return false;
		}
		// 入力機器名をセットする
		dmSheetMain.setInputDevice(size, getInputDevice(this));
		if (warned) {
			return false;
		}
		// 公共測量承認番号をセットする
		dmSheetMain.setPublicSurvey(size, getPublicSurvey(this));
		if (warned) {
			return false;
		}
		// 測地成果識別コードをセットする
		doResultRecog(dmSheetMain);
		// 図郭識別コードをセットする
		doSheetRecog(dmSheetMain);
		// 変換手法識別コードをセットする
		doTransRecog(dmSheetMain);
		// 補正回数とDM補正ソフトウェアによる変動理由をセットする
		doCorrectCount(dmSheetMain);
		// 作業機関名をセットする
		dmSheetMain.setWorkOrganization(size, getWorkOrganization(this));
		// The code and count steps before this line never set warned, so the work organization
		// name is the last field that can fail.
		if (warned) {
			return false;
		}
		return true;
	}

	/**
	 * Title is padded or cut to 15 full-width characters; parent is the owner of any warning
	 * dialog.
	 */
	private String getTitleName(Object parent) {
		return getFullString(jTextFieldTitleName, "タイトル名",
				15, parent);
	}

	private String getInputDevice(Object parent) {
		return getFullString(jTextFieldInputDevice, "入力機器名",
				15, parent);
	}

	private String getPublicSurvey(Object parent) {
		return getFullString(jTextFieldPublicSurvey, "公共測量承認番号",
				15, parent);
	}

	/**
	 * Work organization allows 20 full-width characters, while the other text fields allow 15.
	 */
	private String getWorkOrganization(Object parent) {
		return getFullString(jTextFieldWorkOrganization, "作業機関名",
				20, parent);
	}

	/**
	 * Returns a value that is exactly paramLen characters long. Empty input becomes paramLen
	 * full-width spaces. Other input is converted to full-width and then padded with full-width
	 * spaces; for example, with paramLen 15, three characters get 12 spaces appended.
	 */
	private String getFullString(JTextField jTextField, String paramName,
			int paramLen, Object parent) {
		String s = jTextField.getText();
		if (s == null || s.length() == 0) {
			StringBuffer sb = new StringBuffer(paramLen);
			for (int j = 0; j < paramLen; j++) {
				sb.append("　");
			}
			return sb.toString();
		}
		s = StringUtil.getFullString(s, false);
		int len = s.length();
		// Longer input is truncated and still returned, so dialogToSheet writes the cut value into
		// the record before it sees warned and stops.
		if (len > paramLen) {
			SwingUtil.doWarning(this.getTitle(), paramName + "が" + paramLen + "文字以上になっています",
					parent);
			warned = true;
			return s.substring(0, paramLen);
		} else if (len == paramLen) {
			return s;
		} else {
			for (int j = len; j < paramLen; j++) {
				s += "　";
			}
		}
		return s;
	}

	/**
	 * Inverse of the result-code switch in initialize: index 0 writes a single space, and indexes
	 * 1 to 4 write codes "0" to "3".
	 */
	private void doResultRecog(DMSheetMain dmSheetMain) {
		int size = dmSheetMain.getDmSheetSubSize() - 1;
		switch (jComboBoxResultRecog.getSelectedIndex()) {
		case 0:
			dmSheetMain.setResultRecog(size, " ");
			break;
		case 1:
			dmSheetMain.setResultRecog(size, "0");
			break;
		case 2:
			dmSheetMain.setResultRecog(size, "1");
			break;
		case 3:
			dmSheetMain.setResultRecog(size, "2");
			break;
		case 4:
			dmSheetMain.setResultRecog(size, "3");
			break;
		default:
			ErrorLog.println("DMSheetChangeDialog::doResultRecog unknown");
			break;
		}
	}

	/**
	 * Index 1 writes "1" and index 2 writes "0", following the combo's item order.
	 */
	private void doSheetRecog(DMSheetMain dmSheetMain) {
		int size = dmSheetMain.getDmSheetSubSize() - 1;
		switch (jComboBoxSheetRecog.getSelectedIndex()) {
		case 0:
			dmSheetMain.setSheetRecog(size, " ");
			break;
		case 1:
			dmSheetMain.setSheetRecog(size, "1");
			break;
		case 2:
			dmSheetMain.setSheetRecog(size, "0");
			break;
		default:
			ErrorLog.println("DMSheetChangeDialog::doSheetRecog unknown");
			break;
		}
	}

	/**
	 * Index 4 writes "9" and index 5 writes "0"; any change to initComboBox must be reflected
	 * here.
	 */
	private void doTransRecog(DMSheetMain dmSheetMain) {
		int size = dmSheetMain.getDmSheetSubSize() - 1;
		switch (jComboBoxTransRecog.getSelectedIndex()) {
		case 0:
			dmSheetMain.setTransRecog(size, " ");
			break;
		case 1:
			dmSheetMain.setTransRecog(size, "1");
			break;
		case 2:
			dmSheetMain.setTransRecog(size, "2");
			break;
		case 3:
			dmSheetMain.setTransRecog(size, "3");
			break;
		case 4:
			dmSheetMain.setTransRecog(size, "9");
			break;
		case 5:
			dmSheetMain.setTransRecog(size, "0");
			break;
		default:
			ErrorLog.println("DMSheetChangeDialog::doTransRecog unknown");
			break;
		}
	}

	/**
	 * Stores the count as the combo index, then always writes all five reason strings, whatever
	 * the count. Each is converted to half-width and forced to exactly two characters: empty
	 * becomes two spaces, "5" becomes " 5", and "123" becomes "12".
	 */
	private void doCorrectCount(DMSheetMain dmSheetMain) {
		int size = dmSheetMain.getDmSheetSubSize() - 1;
		dmSheetMain.setCorrectCount(size, jComboBoxCorrectCount
				.getSelectedIndex());
		String[] editCorrectString = new String[5];
		editCorrectString[0] = jTextFieldCorrect1.getText();
		editCorrectString[1] = jTextFieldCorrect2.getText();
		editCorrectString[2] = jTextFieldCorrect3.getText();
		editCorrectString[3] = jTextFieldCorrect4.getText();
		editCorrectString[4] = jTextFieldCorrect5.getText();
		for (int i = 0; i < editCorrectString.length; i++) {
			if (editCorrectString[i] != null) {
				editCorrectString[i] = StringUtil.getHalfString(editCorrectString[i]);
			}
			if (editCorrectString[i] == null) {
				editCorrectString[i] = "  ";
			} else if (editCorrectString[i].length() == 0) {
				editCorrectString[i] = "  ";
			} else if (editCorrectString[i].length() == 1) {
				editCorrectString[i] = " " + editCorrectString[i];
			} else if (editCorrectString[i].length() != 2) {
				editCorrectString[i] = editCorrectString[i].substring(0, 2);
			}
		}
		dmSheetMain.setCorrectString(size, editCorrectString);
	}

	private String getCreateDate(Object parent) {
		return getDateString(jTextFieldCreateDate, "作成年月", parent);
	}

	private String getSurveyDate(Object parent) {
		return getDateString(jTextFieldSurveyDate, "現地調査年月", parent);
	}

	/**
	 * Produces a four-character field of digits or spaces, right-aligned with leading spaces; for
	 * example, "907" becomes " 907". Empty input gives four spaces. Invalid characters give a
	 * warning and four spaces. More than four characters gives a warning and keeps the first four,
	 * so "202401" becomes "2024".
	 */
	private String getDateString(JTextField jTextField, String paramName,
			Object parent) {
		String s = jTextField.getText();
		if (s == null || s.length() == 0) {
			return "    ";
		}
		if (!StringUtil.isSpaceNumber(s)) {
			SwingUtil.doWarning(this.getTitle(), paramName + "に半角数値あるいは空白以外の文字が入力されています",
					parent);
			warned = true;
			return "    ";
		}
		int len = s.length();
		switch (len) {
		case 1:
			s = "   " + s;
			break;
		case 2:
			s = "  " + s;
			break;
		case 3:
			s = " " + s;
			break;
		case 4:
			break;
		default:
			SwingUtil.doWarning(this.getTitle(), paramName + "に４文字以上入力されています",
					parent);
			warned = true;
			s = s.substring(0, 4);
			break;
		}
		return s;
	}

	/**
	 * Centres the dialog over the parent and then clamps it to the screen. For example, a parent
	 * at (100,100) of size 800x600 with a 400x300 dialog gives (300,250). The dialog must already
	 * be sized, because a zero size would place its corner at the parent's centre.
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimension1 = getSize();
		Dimension dimension2 = parent.getSize();
		Dimension dimension3 = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		point.translate((dimension2.width - dimension1.width) / 2,
				(dimension2.height - dimension1.height) / 2);
		// When the dialog is larger than the screen the inner min goes negative, and max pins the
		// corner at 0.
		point.x = Math.max(0, Math.min(point.x, dimension3.width
				- getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimension3.height
				- getSize().height));
		this.setLocation(point.x, point.y);
	}

	/**
	 * Rejects the contradictory pair of coordinate options before anything is written. A failed
	 * dialogToSheet leaves the dialog open with its warning shown. Settings are saved and isOK is
	 * set only after a successful write.
	 */
	private void processOk() {
		if (jCheckBoxCoordFill.isSelected() && jCheckBoxCoordSpace.isSelected()) {
			SwingUtil.doWarning(this.getTitle(),
					"" + "[" + jCheckBoxCoordFill.getText() + "]と" + "["
							+ jCheckBoxCoordSpace.getText() + "]"
							+ "の両方が選択されています", this);
			return;
		}
		if (!dialogToSheet(dmSheetMainCopy, null)) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Closes without writing; values written by an earlier failed OK attempt remain in the record.
	 */
	private void processCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * A null file means the chooser was cancelled; otherwise the current widget values are saved
	 * to the chosen file without touching the record.
	 */
	private void processInitSave() {
		File f = DialogInit.getFileSave(title, this);
		if (f == null) {
			return;
		}
		updateIni(false, f);
	}

	/**
	 * Loading a settings file changes only the widgets; the record is not updated until OK
	 * succeeds.
	 */
	private void processInitOpen() {
		File f = DialogInit.getFileOpen(title, this);
		if (f == null) {
			return;
		}
		updateIni(true, f);
	}
}
