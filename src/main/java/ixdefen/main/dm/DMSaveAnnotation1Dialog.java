/*
 * Modal option dialog for saving annotations to CSV. It chooses all annotations or those with
 * selected class codes, one CSV file for all DM or one file per DM in a folder, and whether to add
 * "000" to class codes. Per-class-code element counts in count2D and count3D feed an
 * ElemSelectDialog, which holds the code selection as a boolean array indexed by class code. The
 * constructor builds the components, then loads saved values, which also rebuilds the selection
 * dialog. OK validates, saves to the default settings and closes, and callers read the getters
 * afterwards.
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;

/**
 * 注記CSV保存 の ダイアログ
 */
class DMSaveAnnotation1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Element counts per class code for the selection list; replaced by initialize and used each
	 * time the selection dialog is rebuilt.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean isExtendDm;
	private JFrame jFrame;
	private LandReport landReport;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象の注記", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Created when settings are read or on the first selection click. While null,
	 * getSelectedCodeAnnotation and checkValid treat it as no code chosen.
	 */
	private ElemSelectDialog elemSelectDialogAnnotation;
	private final JButton jButtonSelectAnnotation = new JButton("選択...");
	private final JPanel jPanelCodesAnnotation = new JPanel();
	private final ButtonGroup buttonGroupCodesAnnotation = new ButtonGroup();
	private final JRadioButton jRadioButtonAnnotationAll = new JRadioButton("すべての注記");
	private final JRadioButton jRadioButtonAnnotationSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupOutput = new ButtonGroup();
	private final JPanel jPanelOutput0 = new JPanel();
	private final JRadioButton jRadioButtonCsvFile = new JRadioButton("すべてのDMを1つのCSVファイルに保存");
	private final JRadioButton jRadioButtonCsvFolderEach = new JRadioButton("DMごとにCSVファイルをフォルダに保存");
	private final JTextField jTextFieldCsvFile = new JTextField();
	private final JButton jButtonCsvFile = new JButton("選択...");
	private final JPanel jPanelCsvFile = new JPanel();
	private final JLabel jLabelCsvFile = new JLabel("CSV出力ファイル ");
	private final JTextField jTextFieldCsvFolder = new JTextField();
	private final JButton jButtonCsvFolder = new JButton("選択...");
	private final JPanel jPanelCsvFolder = new JPanel();
	private final JLabel jLabelCsvFolder = new JLabel("CSV出力フォルダ ");
	private final JCheckBox jCheckBoxClassCode7 = new JCheckBox("分類コードに \"000\" を付ける");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param jFrame 親フレーム
	 * @param landReport landReport
	 * @param appMediator AppMediator
	 */
	DMSaveAnnotation1Dialog(String menuName, int[] count2D, int[] count3D, boolean isExtendDm, JFrame jFrame, LandReport landReport, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		this.landReport = landReport;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Always reads the default settings file; it runs after jbInit, so loaded values replace
		// the defaults selected there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("DMSaveAnnotation1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		// Every mode radio refreshes the enabled fields as soon as it is clicked.
		jRadioButtonAnnotationAll.addActionListener(listenerEnabled);
		jRadioButtonAnnotationSelect.addActionListener(listenerEnabled);
		jRadioButtonCsvFile.addActionListener(listenerEnabled);
		jRadioButtonCsvFolderEach.addActionListener(listenerEnabled);
		jCheckBoxClassCode7.addActionListener(listenerEnabled);
		// Two columns with rows as needed: the empty panel fills the cell beside the "all" radio,
		// so the selection button lines up with the class-code radio.
		jPanelCodesAnnotation.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesAnnotation.add(jRadioButtonAnnotationAll);
		jRadioButtonAnnotationAll.setSelected(true);
		buttonGroupCodesAnnotation.add(jRadioButtonAnnotationSelect);
		jPanelCodesAnnotation.add(jRadioButtonAnnotationAll);
		jPanelCodesAnnotation.add(new JPanel());
		jPanelCodesAnnotation.add(jRadioButtonAnnotationSelect);
		jPanelCodesAnnotation.add(jButtonSelectAnnotation);
		jButtonSelectAnnotation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectAnnotation();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesAnnotation);
		jPanelOutput0.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupOutput.add(jRadioButtonCsvFile);
		jPanelOutput0.add(jRadioButtonCsvFile);
		jRadioButtonCsvFile.setSelected(true);
		buttonGroupOutput.add(jRadioButtonCsvFolderEach);
		jPanelOutput0.add(jRadioButtonCsvFolderEach);
		jPanelCsvFile.setLayout(new BorderLayout(0, 0));
		jPanelCsvFile.add(jLabelCsvFile, BorderLayout.WEST);
		jPanelCsvFile.add(jTextFieldCsvFile, BorderLayout.CENTER);
		jPanelCsvFile.add(jButtonCsvFile, BorderLayout.EAST);
		jButtonCsvFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is true for the file field; the folder button passes false
				// for its field.
				DialogSave.selectSaveCsv(true, jTextFieldCsvFile, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvFolder.setLayout(new BorderLayout(0, 0));
		jPanelCsvFolder.add(jLabelCsvFolder, BorderLayout.WEST);
		jPanelCsvFolder.add(jTextFieldCsvFolder, BorderLayout.CENTER);
		jPanelCsvFolder.add(jButtonCsvFolder, BorderLayout.EAST);
		jButtonCsvFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldCsvFolder, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelOutput0);
		jPanelSection1.add(jPanelCsvFile);
		jPanelSection1.add(jPanelCsvFolder);
		jPanelSection1.add(jCheckBoxClassCode7);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height stops the vertical
		// BoxLayout from stretching it; the glue below takes any spare height instead.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Reading loads the file before any component is filled; writing stores every component
		// before the file is saved.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonAnnotationAll, "jRadioButtonAnnotationAll", isRead);
		dialogInit.updateIni(jRadioButtonAnnotationSelect, "jRadioButtonAnnotationSelect", isRead);
		dialogInit.updateIni(jRadioButtonCsvFile, "jRadioButtonCsvFile", isRead);
		dialogInit.updateIni(jRadioButtonCsvFolderEach, "jRadioButtonCsvFolderEach", isRead);
		dialogInit.updateIni(jTextFieldCsvFile, "jTextFieldCsvFile", isRead);
		dialogInit.updateIni(jTextFieldCsvFolder, "jTextFieldCsvFolder", isRead);
		dialogInit.updateIni(jCheckBoxClassCode7, "jCheckBoxClassCode7", isRead);
		if (isRead) {
			// The array is indexed by class code, so codes 0 to 9999 fit. It is filled from the
			// DMAnnotation entry, and a new ElemSelectDialog built with the current counts
			// replaces any earlier one.
			boolean[] selectedAnnotation = new boolean[10000];
			dialogInit.updateIni(selectedAnnotation, "DMAnnotation", true);
			elemSelectDialogAnnotation = new ElemSelectDialog(3, getTitle());
			elemSelectDialogAnnotation.initialize(count2D, count3D, selectedAnnotation, isExtendDm);
			elemSelectDialogAnnotation.pack();
			updateEnabled();
		} else {
			boolean[] selectedAnnotation = new boolean[10000];
			// The code selection is written only when at least one code is chosen; with none, this
			// save has no DMAnnotation entry from here.
			if (getSelectedCodeAnnotation(selectedAnnotation) > 0) {
				dialogInit.updateIni(selectedAnnotation, "DMAnnotation", false);
			}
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
		// Each control is enabled only while its radio is selected; for example, choosing the
		// folder mode disables the file field and its button.
		jButtonSelectAnnotation.setEnabled(jRadioButtonAnnotationSelect.isSelected());
		jTextFieldCsvFile.setEnabled(jRadioButtonCsvFile.isSelected());
		jButtonCsvFile.setEnabled(jRadioButtonCsvFile.isSelected());
		jTextFieldCsvFolder.setEnabled(jRadioButtonCsvFolderEach.isSelected());
		jButtonCsvFolder.setEnabled(jRadioButtonCsvFolderEach.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		// Refreshes the counts without rebuilding the selection dialog; the new counts take effect
		// at the next selection click or settings read.
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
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
	 * すべての注記 の場合true
	 * @return boolean
	 */
	boolean isAnnotationAll() {
		// When true, checkValid ignores the code selection, though OK still saves it.
		return jRadioButtonAnnotationAll.isSelected();
	}

	/**
	 * 対象の注記 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getSelectedCodeAnnotation(boolean[] selected) {
		// Before any selection dialog exists, nothing is marked and the result is 0.
		if (elemSelectDialogAnnotation == null) {
			return 0;
		}
		return elemSelectDialogAnnotation.getSelectedCode(selected);
	}

	/**
	 * すべてのDMを1つのCSVファイルに保存 の場合true
	 * @return boolean
	 */
	boolean isCsvFile() {
		return jRadioButtonCsvFile.isSelected();
	}

	/**
	 * CSV出力ファイル
	 * @return String
	 */
	String getCsvFile() {
		// Returned as typed; checkValid has only passed it through SwingUtil.checkString when the
		// single-file mode was chosen.
		return jTextFieldCsvFile.getText();
	}

	/**
	 * CSV出力フォルダ
	 * @return String
	 */
	String getCsvFolder() {
		return jTextFieldCsvFolder.getText();
	}

	/**
	 * 分類コードに \"000\" を付ける の場合true
	 * @return boolean
	 */
	boolean isClassCode7() {
		return jCheckBoxClassCode7.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks only what the chosen modes use. Class-code mode needs at least one selected code,
		// and only the CSV path matching the output radio must pass SwingUtil.checkString.
		if (jRadioButtonAnnotationSelect.isSelected() && (elemSelectDialogAnnotation == null || elemSelectDialogAnnotation.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jRadioButtonCsvFile.isSelected() && !SwingUtil.checkString(menuName, "CSV出力ファイル", jTextFieldCsvFile)) {
			return false;
		}
		if (jRadioButtonCsvFolderEach.isSelected() && !SwingUtil.checkString(menuName, "CSV出力フォルダ", jTextFieldCsvFolder)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectAnnotation() {
		// Copies the current selection out first, then rebuilds the list with the current counts
		// and passes that selection back in. Counts changed since the last open therefore show
		// their new numbers.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogAnnotation != null) {
			elemSelectDialogAnnotation.getSelectedCode(selected);
		} else {
			// With no earlier dialog the array stays all false, so the list opens with nothing
			// selected.
			elemSelectDialogAnnotation = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogAnnotation.initialize(count2D, count3D, selected, isExtendDm);
		elemSelectDialogAnnotation.pack();

		elemSelectDialogAnnotation.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogAnnotation.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog the same way as the start/end check dialog. The offset is half the
		// size difference: a 600-wide dialog on a 1000-wide parent at x=0 lands at x=200. Both
		// axes are then kept between 0 and screen size minus dialog size.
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
		if (!checkValid()) {
			return;
		}
		// Saving before setting isOK and disposing means a later constructor reads the confirmed
		// choices, including the class-code selection.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, though the edited components stay in place if this instance is shown
		// again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null return writes nothing; otherwise the settings, including any code selection, go
		// to the chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading a file also rebuilds the selection dialog from that file's DMAnnotation entry.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
