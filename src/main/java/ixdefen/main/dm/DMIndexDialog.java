/*
 * Modal Swing dialog for editing the header fields of a DM index record and starting the
 * index-file operations, all of which are delegated to DMIndexAction. The constructor builds the
 * layout, fills the coordinate-system combo box and loads the last saved control states through
 * DialogInit. The caller then calls initialize, which stores the AppMediator, copies a DMIndexRec
 * into the fields and enables the "opened data" options according to the mode. The button handlers
 * validate the fields, write them back into the action's DMIndexRec and ask the action to open,
 * save, check or export a CSV table. initialize must run before checkContent or the file-based
 * settings load and save, because those use appMediator.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMIndexRec;
import ixdefen.geometry.BLPoint;
import ixdefen.main.AppMediator;
import ixdefen.swing.CopyPaste;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.StringUtil;

class DMIndexDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until initialize; checkContent and updateIni with a non-null file dereference it.
	 */
	private AppMediator appMediator;
	/**
	 * Supplies the DMIndexRec shared with this dialog, and performs the open, save, check and CSV
	 * operations triggered by the buttons.
	 */
	private DMIndexAction dmIndexAction;
	/**
	 * Index 0 holds a blank entry and index i holds the i-th coordinate system, so the selected
	 * index is used directly as the coordinate-system number.
	 */
	private JComboBox jComboBoxCoordSystem = new JComboBox();
	private JTextField jTextFieldPlanOrganization = new JTextField();
	private JTextField jTextFieldWestYear = new JTextField();
	private JTextField jTextFieldWorkRule = new JTextField();
	private TitledBorder titledBorder1;
	private TitledBorder titledBorder2;
	private TitledBorder titledBorder3;
	private TitledBorder titledBorder4;
	private TitledBorder titledBorder5;
	private TitledBorder titledBorder6;
	private TitledBorder titledBorder7;
	private TitledBorder titledBorder8;
	private TitledBorder titledBorderItem;
	/**
	 * The save-source radio buttons form one ButtonGroup; only jRadioButtonSaveFiles starts
	 * enabled.
	 */
	private final JRadioButton jRadioButtonSaveOrg = new JRadioButton();
	private final JRadioButton jRadioButtonSaveOpened = new JRadioButton();
	private final JRadioButton jRadioButtonSaveFiles = new JRadioButton();
	private final JPanel jPanelSave = new JPanel();
	private final JButton jButtonSave = new JButton();
	private final JButton jButtonClose = new JButton();
	private final JLabel jLabelWorkRule = new JLabel();
	private final JPanel jPanelRecord = new JPanel();
	private final JLabel jLabelWestYear = new JLabel();
	private final JPanel jPanelPlanOrganization = new JPanel();
	private final JPanel jPanelWorkRule = new JPanel();
	private final JPanel jPanelWestYear = new JPanel();
	private final JLabel jLabelCoordSystem = new JLabel();
	private final JPanel jPanelCoordSystem = new JPanel();
	private final JLabel jLabelPlanOrganization = new JLabel();
	private final JButton jButtonOpen = new JButton();
	private final JPanel jPanelOptionSave = new JPanel();
	private final ButtonGroup buttonGroupSave = new ButtonGroup();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final GridBagLayout gridBagLayout1 = new GridBagLayout();
	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelIndex = new JPanel();
	private final JPanel jPanelSaveTable = new JPanel();
	private final JButton jButtonSaveTable = new JButton();
	private final JPanel jPanelOpen = new JPanel();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JRadioButton jRadioButtonCheckOpened = new JRadioButton();
	private final GridLayout gridLayout2 = new GridLayout();
	private final JRadioButton jRadioButtonCheckFiles = new JRadioButton();
	private final JPanel jPanelOptionCheck = new JPanel();
	private final JPanel jPanelCheck = new JPanel();
	private final JButton jButtonCheck = new JButton();
	private final ButtonGroup buttonGroupCheck = new ButtonGroup();
	private final JPanel jPanelItem = new JPanel();
	/**
	 * The five check-item boxes are read through isCheck1 to isCheck5; boxes 1 and 2 start
	 * selected.
	 */
	private final JCheckBox jCheckBox1 = new JCheckBox();
	private final JCheckBox jCheckBox3 = new JCheckBox();
	private final JCheckBox jCheckBox2 = new JCheckBox();
	private final JCheckBox jCheckBox4 = new JCheckBox();
	private final JCheckBox jCheckBox5 = new JCheckBox();
	private final GridLayout gridLayout3 = new GridLayout();
	private final GridBagLayout gridBagLayout2 = new GridBagLayout();
	private final GridBagLayout gridBagLayout3 = new GridBagLayout();
	/**
	 * The labels of the help, save-settings and open-settings buttons are fixed at construction,
	 * unlike the other buttons, which get their text in jbInit.
	 */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonInitInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");

	//////////////////////////////// 常にオーバライドするメソッド ////////////////////
	/**
	 * コンストラクタ
	 * 
	 * @param title
	 *            ダイアログのタイトル
	 * @param dmIndexAction
	 *            DMIndexAction
	 */
	DMIndexDialog(String title, DMIndexAction dmIndexAction) {
		// title ダイアログのタイトル
		super();
		// updateIni passes getTitle() to DialogInit, so the title must be set before the settings
		// load at the end of the constructor.
		this.setTitle(title);
		this.dmIndexAction = dmIndexAction;

		// コンポーネント初期化
		try {
			// A layout failure is only printed, and construction carries on with whatever
			// components were set up.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// コンボボックス初期化
		initComboBox();

		// 無償版はレコード保存をできないようにする
		if (!AppOpt.isLicenseOK()) {
			// With no valid license, the record save button is taken out of its panel, so
			// jButtonSave_actionPerformed cannot be reached from the UI.
			jPanelSave.remove(jButtonSave);
		}

		// オプションチェック時も保存ボタンを除去する
		else if (AppOpt.isOptCheck()) {
			// The same removal applies when AppOpt.isOptCheck() is true, leaving only the check
			// and CSV functions.
			jPanelSave.remove(jButtonSave);
		}

		// Loads the default settings file after initComboBox, so a stored combo-box selection can
		// refer to items that already exist.
		updateIni(true, null);
	}

	/**
	 * コンポーネント初期化
	 * 
	 * @throws Exception
	 *             例外処理
	 */
	private void jbInit() throws Exception {
		titledBorder8 = new TitledBorder("");
		titledBorderItem = new TitledBorder("");
		gridLayout1.setColumns(1);
		gridLayout1.setRows(3);
		jRadioButtonCheckOpened.setText("開いているDMデータをチェック");
		// Checking against opened DM data stays disabled until initialize is called with a
		// non-zero mode.
		jRadioButtonCheckOpened.setEnabled(false);
		gridLayout2.setRows(2);
		gridLayout2.setColumns(1);
		jRadioButtonCheckFiles.setText("DMデータファイルを選択してチェック");
		jRadioButtonCheckFiles.setSelected(true);
		jPanelOptionCheck.setBorder(titledBorder8);
		jPanelOptionCheck.setLayout(gridLayout2);
		titledBorder8.setTitle("チェック時に参照するDMデータ");
		jButtonCheck.setText("チェック...");
		// Each listener forwards to a private handler further down, which keeps the layout code
		// separate from the behaviour.
		jButtonCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCheck_actionPerformed(e);
			}
		});
		titledBorder6 = new TitledBorder("");
		titledBorder7 = new TitledBorder("");
		jPanelIndex.setBorder(titledBorder6);
		jPanelIndex.setLayout(gridBagLayout2);
		titledBorder6.setTitle("インデックスファイル");
		jPanelSaveTable.setBorder(titledBorder7);
		titledBorder7.setTitle("ファイル別分類コード別要素数一覧");
		jButtonSaveTable
				.setText("DMデータファイルを選択してCSV保存...");
		jButtonSaveTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSaveTable_actionPerformed(e);
			}
		});
		titledBorder2 = new TitledBorder("");
		titledBorder1 = new TitledBorder("");
		titledBorder3 = new TitledBorder("");
		titledBorder4 = new TitledBorder("");
		titledBorder5 = new TitledBorder("");
		// Closing the window disposes the dialog, the same as the close button; being modal,
		// setVisible(true) blocks the caller until then.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		jButtonSave.setText("保存...");
		jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSave_actionPerformed(e);
			}
		});
		jButtonClose.setText("閉じる");
		jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonClose();
			}
		});
		jPanelRecord.setLayout(gridBagLayout1);
		jPanelPlanOrganization.setLayout(borderLayout2);
		jPanelWorkRule.setLayout(borderLayout4);
		jPanelWestYear.setLayout(borderLayout3);
		jPanelCoordSystem.setLayout(borderLayout1);
		jPanelOptionSave.setLayout(gridLayout1);
		jLabelWorkRule.setText("作業規程名");
		jPanelRecord.setBorder(BorderFactory.createEtchedBorder());
		jLabelWestYear.setText("西暦年号");
		jPanelPlanOrganization.setBorder(BorderFactory.createEtchedBorder());
		jPanelWorkRule.setBorder(BorderFactory.createEtchedBorder());
		jPanelWestYear.setBorder(BorderFactory.createEtchedBorder());
		jLabelCoordSystem.setText("座標系");
		jPanelCoordSystem.setBorder(BorderFactory.createEtchedBorder());
		jLabelPlanOrganization.setText("計画機関名");
		jTextFieldPlanOrganization.setHorizontalAlignment(SwingConstants.LEFT);
		// A mouse release on each text field goes to CopyPaste.doTextField, and Enter goes to the
		// conversion-and-focus handlers.
		jTextFieldPlanOrganization.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				jTextFieldPlanOrganization_mouseReleased(e);
			}
		});
		jTextFieldWestYear.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldWestYear.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				jTextFieldWestYear_mouseReleased(e);
			}
		});
		jTextFieldWorkRule.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldWorkRule.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				jTextFieldWorkRule_mouseReleased(e);
			}
		});
		jTextFieldPlanOrganization.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldPlanOrganization_actionPerformed(e);
			}
		});
		jTextFieldWestYear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldWestYear_actionPerformed(e);
			}
		});
		jTextFieldWorkRule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldWorkRule_actionPerformed(e);
			}
		});
		jButtonOpen.setText("開く...");
		jButtonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOpen_actionPerformed(e);
			}
		});
		jPanelOptionSave.setBorder(titledBorder2);
		titledBorder2.setTitle("保存時に参照するDMデータ");
		// The "change items only" option becomes usable only after an index file has been opened
		// successfully in jButtonOpen_actionPerformed.
		jRadioButtonSaveOrg.setEnabled(false);
		jRadioButtonSaveOrg.setText("上記項目のみ変更する");
		jRadioButtonSaveOpened.setEnabled(false);
		jRadioButtonSaveOpened.setText("開いているDMデータから情報取得");
		jRadioButtonSaveFiles.setSelected(true);
		jRadioButtonSaveFiles.setText("DMデータファイルを選択して情報取得");
		jPanelCenter.setLayout(gridBagLayout3);
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		titledBorder1.setTitle("保存オプション");
		titledBorder3.setTitle("フォーマット");
		titledBorder4.setTitle("開くオプション");
		titledBorder5.setTitle("フォーマット");
		jPanelItem.setBorder(titledBorderItem);
		jPanelItem.setLayout(gridLayout3);
		titledBorderItem.setTitle("チェック項目");
		jCheckBox1.setSelected(true);
		jCheckBox1.setText("DMデータファイルの図郭識別番号がインデックスファイルにない");
		jCheckBox3.setText("インデックスファイルの図郭識別番号が指定されたDMデータファイルにない");
		jCheckBox2.setSelected(true);
		jCheckBox2.setText("DMデータファイルの要素で、インデックスファイルの使用データタイプにない");
		jCheckBox4.setText("インデックスファイルの使用データタイプが指定されたDMデータにない");
		gridLayout3.setColumns(1);
		gridLayout3.setRows(5);
		jCheckBox5.setText("DMの要素の実データ区分が、インデックスファイルの座標次元区分と矛盾する");
		// Grouping makes each set of radio buttons mutually exclusive; the save group has three
		// choices and the check group has two.
		buttonGroupSave.add(jRadioButtonSaveFiles);
		buttonGroupSave.add(jRadioButtonSaveOpened);
		buttonGroupSave.add(jRadioButtonSaveOrg);
		buttonGroupCheck.add(jRadioButtonCheckFiles);
		buttonGroupCheck.add(jRadioButtonCheckOpened);
		jPanelOptionCheck.add(jRadioButtonCheckFiles, null);
		jPanelOptionCheck.add(jRadioButtonCheckOpened, null);
		jPanelOptionSave.add(jRadioButtonSaveFiles, null);
		jPanelOptionSave.add(jRadioButtonSaveOpened, null);
		jPanelOptionSave.add(jRadioButtonSaveOrg, null);
		jPanelSave.add(jButtonSave, null);
		jPanelOpen.add(jButtonOpen, null);
		jPanelWorkRule.add(jLabelWorkRule, BorderLayout.WEST);
		jPanelWorkRule.add(jTextFieldWorkRule, BorderLayout.CENTER);
		jPanelWestYear.add(jLabelWestYear, BorderLayout.WEST);
		jPanelWestYear.add(jTextFieldWestYear, BorderLayout.CENTER);
		jPanelCoordSystem.add(jLabelCoordSystem, BorderLayout.WEST);
		jPanelCoordSystem.add(jComboBoxCoordSystem, BorderLayout.CENTER);
		jPanelPlanOrganization.add(jLabelPlanOrganization, BorderLayout.WEST);
		jPanelPlanOrganization.add(jTextFieldPlanOrganization, BorderLayout.CENTER);
		jPanelItem.add(jCheckBox1, null);
		jPanelItem.add(jCheckBox2, null);
		jPanelItem.add(jCheckBox3, null);
		jPanelItem.add(jCheckBox4, null);
		jPanelItem.add(jCheckBox5, null);
		// The rows are set by gridy, not by insertion order: coordinate system 0, plan
		// organization 1, year 2, work rule 3; the ipadx values widen the fields.
		jPanelRecord.add(jPanelCoordSystem,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 120, -1));
		jPanelRecord.add(jPanelWestYear,
				new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 229, -1));
		jPanelRecord.add(jPanelWorkRule,
				new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 2, 0), 217, -1));
		jPanelRecord.add(jPanelPlanOrganization,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 217, -1));
		jPanelSaveTable.add(jButtonSaveTable, null);
		// Rows of the index panel from top to bottom: open 0, record fields 1, save options 2,
		// save button 3, check options 4, check items 5, check button 6; negative ipady shrinks a
		// row.
		jPanelIndex.add(jPanelItem,
				new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, -2, 0, 0), 9, -32));
		jPanelIndex.add(jPanelSave,
				new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, -2, 0, 0), 395, 4));
		jPanelIndex.add(jPanelOptionCheck,
				new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, -2, 0, 0), 225, -4));
		jPanelIndex.add(jPanelOptionSave,
				new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, -2, 0, 0), 225, -11));
		jPanelIndex.add(jPanelOpen,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(3, -2, 0, 0), 395, 4));
		jPanelIndex.add(jPanelRecord,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, -2, 0, 0), 187, -2));
		jPanelIndex.add(jPanelCheck,
				new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, -2, 6, 0), 371, -4));
		jPanelCheck.add(jButtonCheck, null);
		jPanelCenter.add(jPanelIndex,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 0, 3), 0, -5));
		jPanelCenter.add(jPanelSaveTable,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 3), 207, -1));
		// The south panel ends up holding close, save settings, open settings and help, in that
		// order.
		jPanelSouth.add(jButtonClose, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogHelp.processHelp("DMIndexDialog");
			}
		});
		jButtonInitInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitSave();
			}
		});
		jPanelSouth.add(jButtonInitInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 座標系コンボボックスアイテム作成
	 */
	void initComboBox() {
		// Each call appends to the combo box, so it runs only once, from the constructor.
		String[] items = BLPoint.getCoordinateSystemDescription();

		// The leading blank entry shifts every description by one, so description i lands at combo
		// index i+1 and index 0 means no coordinate system.
		jComboBoxCoordSystem.addItem(" ");
		for (int i = 0; i < items.length; i++) {
			jComboBoxCoordSystem.addItem(items[i]);
		}
	}

	//////////////////////////////// INIファイル ////////////////////
	/**
	 * INIファイルとアプリのコンポーネントの値を同期する
	 * 
	 * @param load
	 *            true=ロード
	 * @param file
	 *            設定ファイル（null=既定のファイル）
	 */
	void updateIni(boolean load, File file) {
		// A new DialogInit is created on each call; the load branch reads a file before syncing,
		// and the save branch writes one after syncing.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (load) {
			// ロード
			if (load) {
				// A null file means the default settings file; an explicit file also passes
				// appMediator.getLandReport().
				if (file == null)
					dialogInit.readFile();
				else
					dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// 座標系
		dialogInit.updateIni(jComboBoxCoordSystem, "jComboBoxCoordSystem", null, load);
		dialogInit.updateIni(jTextFieldPlanOrganization, "jTextFieldPlanOrganization", load);
		dialogInit.updateIni(jTextFieldWestYear, "jTextFieldWestYear", load);
		dialogInit.updateIni(jTextFieldWorkRule, "jTextFieldWorkRule", load);
		// 保存時に参照するDMファイル、開いているファイル
		dialogInit.updateIni(jRadioButtonSaveFiles, load);
		dialogInit.updateIni(jRadioButtonSaveOpened, load);
		dialogInit.updateIni(jRadioButtonSaveOrg, load);
		// チェック時に参照するDMファイル、開いているファイル
		dialogInit.updateIni(jRadioButtonCheckFiles, load);
		dialogInit.updateIni(jRadioButtonCheckOpened, load);
		// チェック項目
		dialogInit.updateIni(jCheckBox1, load);
		dialogInit.updateIni(jCheckBox3, load);
		dialogInit.updateIni(jCheckBox2, load);
		dialogInit.updateIni(jCheckBox4, load);
		dialogInit.updateIni(jCheckBox5, load);

		// Saving happens only after every component has been copied into dialogInit, so the file
		// holds the current state of all controls.
		if (!load) {
			// 保存
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
	}

	////////////////////////////////////// コンポーネント変化処理 //////////////////////////////
	/**
	 * コンポーネント制御・管理
	 */
	private void updateEnabled() {
		// Enables the check button only after the shared record reports that a record has been
		// read.
		if (dmIndexAction.getDmIndexRec().hasReadRecord()) {
			jButtonCheck.setEnabled(true);
		} else {
			jButtonCheck.setEnabled(false);
		}
	}

	//////////////////////////////////////// 各クラス固有の取得/設定メソッド ////////////////////////////
	/**
	 * DMIndexRecの値をダイアログにセットする
	 * 
	 * @param dmIndexRec
	 *            DMIndexRec
	 * @param mode
	 *            モード
	 * @param appMediator
	 *            appMediator
	 */
	void initialize(DMIndexRec dmIndexRec, int mode, AppMediator appMediator) {
		// The mediator is stored before anything else so later warnings and settings-file calls
		// can use it.
		this.appMediator = appMediator;
		dmIndexRecToDialog(dmIndexRec);
		// Mode 0 means opened DM data is unavailable; a selection of the opened-data option,
		// possibly restored from settings, is moved to the file option so no disabled button stays
		// selected.
		if (mode == 0) {
			// 開いているDMデータを参照できない場合
			if (jRadioButtonSaveOpened.isSelected()) {
				jRadioButtonSaveFiles.setSelected(true);
				jRadioButtonSaveOpened.setSelected(false);
			}
			if (jRadioButtonCheckOpened.isSelected()) {
				jRadioButtonCheckFiles.setSelected(true);
				jRadioButtonCheckOpened.setSelected(false);
			}
			jRadioButtonSaveOpened.setEnabled(false);
			jRadioButtonCheckOpened.setEnabled(false);
		} else {
			// 開いているDMデータを参照できる場合
			jRadioButtonSaveOpened.setEnabled(true);
			jRadioButtonCheckOpened.setEnabled(true);
		}
		// チェックボタンの制御
		if (dmIndexRec.hasReadRecord()) jButtonCheck.setEnabled(true);
		else jButtonCheck.setEnabled(false);
	}

	/**
	 * ラジオボタン、保存：ファイル保存選択
	 * 
	 * @return true=ファイル保存選択
	 */
	boolean isSaveFiles() {
		return jRadioButtonSaveFiles.isSelected();
	}

	/**
	 * ラジオボタン、保存：開いているDMデータ選択
	 * 
	 * @return true=開いているDMデータ選択
	 */
	boolean isSaveOpend() {
		// Returns false while the button is disabled, even if it was left selected, so callers
		// never take the opened-data path in mode 0.
		if (jRadioButtonSaveOpened.isEnabled()) {
			// ラジオボタンが活性
			return jRadioButtonSaveOpened.isSelected();
		}
		// ラジオボタンが活性でないとfalseを返す
		return false;
	}

	/**
	 * ラジオボタン、保存：変更選択
	 * 
	 * @return true=元のデータ（項目のみ変更）
	 */
	boolean isSaveOrg() {
		// Same guard as isSaveOpend; the option counts only after an index file has been opened
		// and the button enabled.
		if (jRadioButtonSaveOrg.isEnabled())
			if (jRadioButtonSaveOrg.isSelected()) return true;
		return false;
	}

	/**
	 * ラジオボタン、チェック：ファイル選択
	 * 
	 * @return true=ファイル選択
	 */
	boolean isCheckFiles() {
		return jRadioButtonCheckFiles.isSelected();
	}

	/**
	 * チェックボックス1
	 * 
	 * @return true=チェックあり
	 */
	boolean isCheck1() {
		return jCheckBox1.isSelected();
	}

	/**
	 * チェックボックス2
	 * 
	 * @return true=チェックあり
	 */
	boolean isCheck2() {
		return jCheckBox2.isSelected();
	}

	/**
	 * チェックボックス3
	 * 
	 * @return true=チェックあり
	 */
	boolean isCheck3() {
		return jCheckBox3.isSelected();
	}

	/**
	 * チェックボックス4
	 * 
	 * @return true=チェックあり
	 */
	boolean isCheck4() {
		return jCheckBox4.isSelected();
	}

	/**
	 * チェックボックス5
	 * 
	 * @return true=チェックあり
	 */
	boolean isCheck5() {
		return jCheckBox5.isSelected();
	}

	/**
	 * DMIndexRecからダイアログをセットする
	 * 
	 * @param dmIndexRec
	 *            DMIndexRec
	 */
	void dmIndexRecToDialog(DMIndexRec dmIndexRec) {
		// A null record leaves every field unchanged.
		if (dmIndexRec == null) return;
		// 座標系
		int coordType = dmIndexRec.getCoordSystem();
		// Numbers 1 to 17 select the matching combo index, and anything else, for example 0 or 18,
		// selects the blank entry at index 0; this relies on BLPoint supplying at least 17
		// descriptions.
		if (1 <= coordType && coordType <= 17)
			jComboBoxCoordSystem.setSelectedIndex(coordType);
		else
			jComboBoxCoordSystem.setSelectedIndex(0);

		// 計画機関名
		jTextFieldPlanOrganization.setText(dmIndexRec.getPlanOrganization());
		// 西暦年号
		jTextFieldWestYear.setText(dmIndexRec.getWestYear());
		// 作業規程名
		jTextFieldWorkRule.setText(dmIndexRec.getWorkRule());
	}

	/**
	 * ダイアログから、DMIndexRecをセットする
	 * 
	 * @param dmIndexRec
	 *            DMIndexRec
	 */
	void dialogToDmIndexRec(DMIndexRec dmIndexRec) {
		// The combo index goes in unchanged, with blank = 0; the two name fields pass through
		// StringUtil.getFullString and the year through StringUtil.getHalfString before being
		// stored.
		dmIndexRec.setMisc(jComboBoxCoordSystem.getSelectedIndex(),
				StringUtil.getFullString(jTextFieldPlanOrganization.getText(), false),
				StringUtil.getHalfString(jTextFieldWestYear.getText()),
				StringUtil.getFullString(jTextFieldWorkRule.getText(), false));
	}

	//////////////////////////////// ユーティリティ ////////////////////
	/**
	 * 入力チェック 各コンポーネントの内容をチェックする
	 * 
	 * @return true=OK
	 */
	private boolean checkContent() {
		// The limits apply to the raw text before conversion and count Java chars: 15 for the
		// organization, 4 for the year and 15 for the work rule. The first failure shows a warning
		// and stops, so for example a year of "20245" (length 5) is rejected.
		if (jTextFieldPlanOrganization.getText().length() > 15) {
			appMediator.showWarningDialog(this.getTitle(), "計画機関名が１５文字を超えています");
			return false;
		}
		if (jTextFieldWestYear.getText().length() > 4) {
			appMediator.showWarningDialog(this.getTitle(), "西暦年号が４文字を超えています");
			return false;
		}
		if (jTextFieldWorkRule.getText().length() > 15) {
			appMediator.showWarningDialog(this.getTitle(), "作業規程名が１５文字を超えています");
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを画面中央にもってくる
	 * 
	 * @param frame
	 *            ダイアログを中央とする画面
	 */
	void setLocationToCenter(JFrame frame) {
		// Centers the dialog on the frame and then clamps it to the screen. Example: a frame at
		// (100,50) sized 800x600 and a dialog of 400x300 give (100+200, 50+150) = (300,200).
		Dimension dg = this.getSize();
		Dimension sg = frame.getSize();
		Dimension sc = this.getToolkit().getScreenSize();
		Point pg = frame.getLocation();

		pg.translate((sg.width - dg.width) / 2, (sg.height - dg.height) / 2);
		// The min keeps the right and bottom edges on screen; the max then forces 0 when the
		// dialog is larger than the screen.
		pg.x = Math.max(0, Math.min(pg.x, sc.width - this.getSize().width));
		pg.y = Math.max(0, Math.min(pg.y, sc.height - this.getSize().height));

		this.setLocation(pg.x, pg.y);
	}

	//////////////////////////// ボタンアクション処理 ///////////////////////////
	/**
	 * 「開く」ボタン
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void jButtonOpen_actionPerformed(ActionEvent e) {
		// Only a successful open refreshes the fields from the action's record and unlocks the
		// "change items only" option and the check button.
		if (dmIndexAction.openIndexFile()) {
			dmIndexRecToDialog(dmIndexAction.getDmIndexRec());
			jRadioButtonSaveOrg.setEnabled(true);
			jButtonCheck.setEnabled(true);
		}
	}

	/**
	 * 「保存」ボタン
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void jButtonSave_actionPerformed(ActionEvent e) {
		// Validation runs first, so invalid input changes neither the settings file nor the
		// record.
		if (!checkContent()) return;

		// The current control states go to the default settings file before the save, so they
		// persist even if the save later fails.
		updateIni(false, null);

		// ダイアログからDMIndexRecに取り込む
		dialogToDmIndexRec(dmIndexAction.getDmIndexRec());

		dmIndexAction.saveIndexFile();
	}

	/**
	 * ［計画機関名］マウスイベントリスナ
	 * 
	 * @param e
	 *            MouseEvent
	 */
	private void jTextFieldPlanOrganization_mouseReleased(MouseEvent e) {
		CopyPaste.doTextField(e);
	}

	/**
	 * ［西暦年号］マウスイベントリスナ
	 * 
	 * @param e
	 *            MouseEvent
	 */
	private void jTextFieldWestYear_mouseReleased(MouseEvent e) {
		CopyPaste.doTextField(e);
	}

	/**
	 * ［作業規程名］マウスイベントリスナ
	 * 
	 * @param e
	 *            MouseEvent
	 */
	private void jTextFieldWorkRule_mouseReleased(MouseEvent e) {
		CopyPaste.doTextField(e);
	}

	/**
	 * ［計画機関名］アクションリスナ
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void jTextFieldPlanOrganization_actionPerformed(ActionEvent e) {
		// Pressing Enter converts the field text with SwingUtil.toFullString and then moves focus
		// to the next component, so Enter steps through the fields.
		SwingUtil.toFullString(e);
		FocusManager.getCurrentManager().focusNextComponent((JTextField) e.getSource());
	}

	/**
	 * 　［西暦年号］アクションリスナ
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void jTextFieldWestYear_actionPerformed(ActionEvent e) {
		// The year field uses the half-width conversion, matching getHalfString in
		// dialogToDmIndexRec.
		SwingUtil.toHalfString(e);
		FocusManager.getCurrentManager().focusNextComponent((JTextField) e.getSource());
	}

	/**
	 * ［作業規程名］アクションリスナ
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void jTextFieldWorkRule_actionPerformed(ActionEvent e) {
		SwingUtil.toFullString(e);
		FocusManager.getCurrentManager().focusNextComponent((JTextField) e.getSource());
	}

	/**
	 * コード別要素データ数集計
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void jButtonSaveTable_actionPerformed(ActionEvent e) {
		// The CSV export uses only the action; none of the dialog's fields or options are read
		// here.
		dmIndexAction.saveCodeTable0();
	}

	/**
	 * チェック
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void jButtonCheck_actionPerformed(ActionEvent e) {
		// The current options are written to the default settings file before the check starts.
		updateIni(false, null);
		dmIndexAction.checkDmData0();
	}

	/**
	 * ［閉じる］ボタンが押されたときの処理
	 */
	private void processButtonClose() {
		// Matches the DISPOSE_ON_CLOSE set in jbInit, so the button and the window close box
		// behave the same.
		this.dispose();
	}

	/**
	 * ［設定を保存］ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the user cancelled the chooser, and nothing is written.
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) updateIni(false, file);

	}

	/**
	 * ［設定を開く］ボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from the chosen file updates every synced control; nothing is changed when the
		// chooser returns null.
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) updateIni(true, file);
	}
	
}
