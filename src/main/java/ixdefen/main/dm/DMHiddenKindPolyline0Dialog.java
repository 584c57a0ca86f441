/*
 * Modal dialog for entering two comma-separated lists of class codes, a target line list and a
 * reference area/line list, either typed into text fields or picked with two ElemSelectDialog
 * instances. The constructor builds the widgets in jbInit and then calls updateIni(true, ...).
 * That call fills the fields from saved settings and creates both selection dialogs, and the
 * select buttons depend on those dialogs existing. OK saves the settings to the default file, sets
 * isOK and disposes the dialog. After that, isOK() and getClassCodeTar/getClassCodeRef turn the
 * field text into boolean flags indexed by code, with 10000 slots.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class DMHiddenKindPolyline0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Becomes true only on OK, after the settings have been saved; Cancel and initialize set it
	 * back to false.
	 */
	private boolean isOK;

	private JFrame jFrame;
	private AppMediator appMediator;

	/**
	 * These code arrays are handed to the matching selection dialog each time its select button is
	 * pressed, so arrays replaced by initialize take effect on the next selection.
	 */
	private int[] classCodeTar;
	private int[] classCodeRef;
	private boolean isExtendDm;

	/**
	 * These stay null until updateIni runs in read mode; the select handlers log and return while
	 * they are null.
	 */
	private ElemSelectDialog elemSelectDialogRef;
	private ElemSelectDialog elemSelectDialogTar;

	private JButton jButtonTar = new JButton();

	private JPanel jPanelSouth = new JPanel();

	private JPanel jPanelCenter = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelRefMain = new JPanel();

	private JButton jButtonRef = new JButton();

	private JPanel jPanelTarMain = new JPanel();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JTextField jTextFieldClassCodeTar = new JTextField();
	private final JTextField jTextFieldClassCodeRef = new JTextField();

	/**
	 * 構築子。
	 */
	DMHiddenKindPolyline0Dialog(int[] classCodeTar, int[] classCodeRef, boolean isExtendDm, File iniFile, JFrame frame,
			String title, AppMediator appMediator) {
		// The title also keys the DialogInit settings and the file chooser, and it titles both
		// selection dialogs.
		super(frame, title);
		jTextFieldClassCodeRef.setColumns(10);
		jTextFieldClassCodeTar.setColumns(10);

		this.classCodeTar = classCodeTar;
		this.classCodeRef = classCodeRef;
		this.isExtendDm = isExtendDm;

		jFrame = frame;
		this.appMediator = appMediator;

		// A failure in jbInit is only printed; construction continues and the settings are still
		// read.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// This must come after jbInit, because reading fills the text fields and builds the
		// selection dialogs.
		updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		TitledBorder unnamedTitledBorder = new TitledBorder("");
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		ButtonGroup buttonGroupMain = new ButtonGroup();
		ButtonGroup buttonGroupJoucho = new ButtonGroup();
		ButtonGroup buttonGroupEndMove = new ButtonGroup();
		// A single column with any number of rows, so the target panel sits above the reference
		// panel.
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));

		jPanelCenter.add(jPanelTarMain, null);
		jPanelTarMain.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象の線(E2)",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jButtonTar.setText("選択...");
		jButtonTar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectClassCodeTar();
			}
		});
		jPanelTarMain.setLayout(new BorderLayout(0, 0));
		jPanelTarMain.add(jButtonTar, BorderLayout.EAST);
		jPanelTarMain.add(jTextFieldClassCodeTar, BorderLayout.CENTER);
		jPanelCenter.add(jPanelRefMain, null);
		jPanelRefMain.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照の面(E1)線(E2)",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jButtonRef.setText("選択...");
		jButtonRef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectClassCodeRef();
			}
		});
		jPanelRefMain.setLayout(new BorderLayout(0, 0));
		jPanelRefMain.add(jButtonRef, BorderLayout.EAST);
		jPanelRefMain.add(jTextFieldClassCodeRef, BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOK_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help lookup uses this fixed key rather than the window title.
				DialogHelp.processHelp("DMHiddenKindPolyline0Dialog");
			}
		});

		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定をテキストファイルから読み込む、またはテキストファイルへ保存する。
	 * 
	 * @param isRead  true : 読込, false : 保存
	 * @param iniFile 設定ファイル。null なら既定のファイル
	 */
	void updateIni(boolean isRead, File iniFile) {

		// A fresh DialogInit is made on each call; in read mode the file is loaded first, so the
		// updateIni calls below take their values from it.
		DialogInit dialogInit = new DialogInit(this.getTitle());

		if (isRead) {
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same call works both ways: with isRead true it fills the field from the loaded
		// settings, and with false it copies the field text into them.
		dialogInit.updateIni(jTextFieldClassCodeTar, "jTextFieldClassCodeTar", isRead);
		dialogInit.updateIni(jTextFieldClassCodeRef, "jTextFieldClassCodeRef", isRead);

		if (!isRead) {
			// When saving, each field is parsed into flags, and a flag array is stored only if at
			// least one code was valid. So "2101,abc" stores just flag 2101, while an empty or
			// wholly invalid field stores no "Tar" or "Ref" entry.
			boolean[] checks = new boolean[10000];

			if (getClassCodeTar(checks) > 0) {
				dialogInit.updateIni(checks, "Tar", isRead);
			}
			boolean[] checksRef = new boolean[10000];
			if (getClassCodeRef(checksRef) > 0) {
				dialogInit.updateIni(checksRef, "Ref", isRead);
			}

			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}

			// Saving ends here, so the selection dialogs are rebuilt only on read paths:
			// construction and "open settings".
			return;
		}

		{
			{
				boolean[] checks = new boolean[10000];
				dialogInit.updateIni(checks, "Tar", true);
				// The checks loaded under "Tar" become the initial selection; pack sizes the
				// dialog to its content before it is centred on the owner frame.
				elemSelectDialogTar = new ElemSelectDialog(2, getTitle());
				elemSelectDialogTar.initialize(null, classCodeTar, checks, isExtendDm);
				elemSelectDialogTar.pack();
				elemSelectDialogTar.setLocationToCenter(jFrame);
			}

			{
				// Same steps for the reference side, seeded from the "Ref" checks.
				boolean[] checks = new boolean[10000];
				dialogInit.updateIni(checks, "Ref", true);
				elemSelectDialogRef = new ElemSelectDialog(0, getTitle());
				elemSelectDialogRef.initialize(classCodeRef, null, checks, isExtendDm);
				elemSelectDialogRef.pack();
				elemSelectDialogRef.setLocationToCenter(jFrame);
			}
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * 他のクラスから設定値を入力する。
	 * 
	 * @param classCodeTar 対象のクラスコード
	 * @param classCodeRef 参照のクラスコード
	 * @param isExtendDm   拡張DMかどうか
	 */
	void initialize(int[] classCodeTar, int[] classCodeRef, boolean isExtendDm) {
		// Resetting isOK here keeps a reused dialog from reporting an earlier OK. The selection
		// dialogs are not rebuilt; they receive the new arrays only when a select button is
		// pressed.
		isOK = false;

		this.classCodeTar = classCodeTar;
		this.classCodeRef = classCodeRef;
		this.isExtendDm = isExtendDm;
		updateEnabled();
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * Clears every flag, then splits the field on commas. Entries that are not integers are logged
	 * and skipped, and numbers outside 0 to length-1 are logged and not set. The return value
	 * counts accepted entries, so "5,5" sets one flag but returns 2, and empty text returns 0
	 * without logging.
	 */
	int getClassCodeTar(boolean[] targetElements) {
		for (int i = 0; i < targetElements.length; i++) {
			targetElements[i] = false;
		}

		String string0 = jTextFieldClassCodeTar.getText();
		if (string0 == null || string0.length() == 0) {
			return 0;
		}
		String[] string1 = StringUtil.parseCommaToString(string0);
		if (string1 == null || string1.length == 0) {
			ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeTar string0=[" + string0 + "]");
			return 0;
		}
		int selectedCount = 0;
		for (int i = 0; i < string1.length; i++) {
			if (!StringUtil.isInsideInteger(string1[i])) {
				ErrorLog.println(
						"DMDivideAtIntersectionDialog::getClassCodeTar not integer [" + string1[i] + "] string0=["
								+ string0 + "]");
				continue;
			}
			int number = StringUtil.parseInt(string1[i]);
			if (number < 0 || number >= targetElements.length) {
				ErrorLog
						.println("DMDivideAtIntersectionDialog::getClassCodeTar number=[" + number + "] string0=["
								+ string0 + "]");
			} else {
				targetElements[number] = true;
				selectedCount++;
			}
		}

		return selectedCount;
	}

	/**
	 * Works exactly like getClassCodeTar but reads the reference field, with the same skipping,
	 * range check and counting.
	 */
	int getClassCodeRef(boolean[] targetElements) {
		for (int i = 0; i < targetElements.length; i++) {
			targetElements[i] = false;
		}

		String string0 = jTextFieldClassCodeRef.getText();
		if (string0 == null || string0.length() == 0) {
			return 0;
		}
		String[] string1 = StringUtil.parseCommaToString(string0);
		if (string1 == null || string1.length == 0) {
			ErrorLog.println("DMDivideAtIntersectionDialog::getClassCodeRef string0=[" + string0 + "]");
			return 0;
		}
		int selectedCount = 0;
		for (int i = 0; i < string1.length; i++) {
			if (!StringUtil.isInsideInteger(string1[i])) {
				ErrorLog.println(
						"DMDivideAtIntersectionDialog::getClassCodeRef not integer [" + string1[i] + "] string0=["
								+ string0 + "]");
				continue;
			}
			int number = StringUtil.parseInt(string1[i]);
			if (number < 0 || number >= targetElements.length) {
				ErrorLog
						.println("DMDivideAtIntersectionDialog::getClassCodeRef number=[" + number + "] string0=["
								+ string0 + "]");
			} else {
				targetElements[number] = true;
				selectedCount++;
			}
		}

		return selectedCount;
	}

	private boolean checkValues() {
		return true;
	}

	/**
	 * 親フレームの中央に配置する。
	 * 
	 * @param parent 親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		jFrame = parent;
		Dimension dlgSize = this.getSize();
		Dimension frmSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point loc = parent.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Clamps the position so the dialog's right and bottom edges stay on screen and the
		// top-left corner is never negative.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		setLocation(loc.x, loc.y);
	}

	private void processSelectClassCodeTar() {
		if (elemSelectDialogTar == null) {
			ErrorLog.println("DMOrderBatchDialog null elemSelectDialogTar");
			return;
		}
		// Passes the current code arrays every time, so a change made through initialize is picked
		// up here; the selected flags are read right after setVisible returns.
		elemSelectDialogTar.initialize(classCodeTar, classCodeTar, isExtendDm);
		elemSelectDialogTar.setVisible(true);
		boolean[] flag = new boolean[10000];

		elemSelectDialogTar.getSelectedCode(flag);
		String string0 = "";
		// Builds an ascending list without a trailing comma, e.g. flags 3 and 17 give "3,17". If
		// nothing is selected, the field is set to empty text, replacing any earlier entry.
		for (int i = 0; i < flag.length; i++) {
			if (flag[i]) {
				if (string0.length() == 0) {
					string0 += i;
				}
				else {
					string0 += "," + i;
				}
			}
		}
		jTextFieldClassCodeTar.setText(string0);
	}

	private void processSelectClassCodeRef() {
		if (elemSelectDialogRef == null) {
			ErrorLog.println("DMOrderBatchDialog null elemSelectDialogRef");
			return;
		}
		elemSelectDialogRef.initialize(classCodeRef, classCodeRef, isExtendDm);
		elemSelectDialogRef.setVisible(true);
		boolean[] flag = new boolean[10000];

		elemSelectDialogRef.getSelectedCode(flag);
		String string0 = "";
		for (int i = 0; i < flag.length; i++) {
			if (flag[i]) {
				if (string0.length() == 0) {
					string0 += i;
				}
				else {
					string0 += "," + i;
				}
			}
		}
		jTextFieldClassCodeRef.setText(string0);
	}

	private void jButtonOK_actionPerformed(ActionEvent e) {
		if (!checkValues()) {
			return;
		}

		// Saves to the default settings file before marking OK. The text fields still hold their
		// values after dispose, so the getters keep working.
		updateIni(false, null);

		isOK = true;
		dispose();
	}

	private void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		dispose();
	}

	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// 「名前をつけて保存」ダイアログ
		// -----------------------------------
		// 表示
		// -----------------------------------
		File saveFile = DialogInit.getFileSave(getTitle(), this);
		// Cancelling the save chooser gives null, and nothing is written.
		if (saveFile == null) {
			return;
		}

		// 保存実行
		updateIni(false, saveFile);
	}

	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File openFile = DialogInit.getFileOpen(getTitle(), this);
		if (openFile == null) {
			return;
		}

		// 読込実行
		updateIni(true, openFile);
	}
}
