/*
 * A modal dialog for counting attribute value combinations. It picks one open shape data set by
 * its combo box index, one or more DBF fields from a list, and report, listup and CSV output
 * options. initialize(String[]) fills the combo with file names and refreshes the field list, and
 * the combo's own listener refreshes the list whenever the selection changes. The combo index must
 * match the order of appMediator.getShpDataArray(true), because listupFieldName indexes that array
 * directly. Only the three checkboxes and the CSV path persist through DialogInit, while the file
 * and field selections depend on the open data and are rebuilt each time.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 属性値の組み合わせカウント の ダイアログ
 */
class SHPCountCombinationDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after OK passes checkValid. Cancel and initialize clear it.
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
	 * Its selected index is used as the index into the open shape data array, not as a name
	 * lookup.
	 */
	private final JComboBox<String> jComboBoxIndexFileName = new JComboBox<String>();
	private final JPanel jPanelIndexFileName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxCountOverTwoReport = new JCheckBox("組み合わせの数が2以上の場合のみレポートする");
	private final JCheckBox jCheckBoxCountOverTwoListup = new JCheckBox("組み合わせの数が2以上の場合のみリストアップする");
	private final JCheckBox jCheckBoxSaveCsv = new JCheckBox("CSVファイルに保存する");
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	/**
	 * Its positions follow the DBF field order of the selected data set, so the selected indices
	 * double as field numbers.
	 */
	private final JList<String> jListFieldName = new JList<String>();
	private final JScrollPane jScrollPaneFieldName = new JScrollPane(jListFieldName);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPCountCombinationDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, and stored settings are still loaded and the
		// dialog packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("SHPCountCombinationDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: data selection, field list and output options.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		// Allows several separate ranges of fields to be selected for one combination.
		jListFieldName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Gives the scroll pane a fixed preferred size so pack does not size it by the field
		// count.
		jScrollPaneFieldName.setPreferredSize(new Dimension(300, 160));
		// Every combo selection change rebuilds the field list, which clears any field selection.
		jComboBoxIndexFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFieldName();
			}
		});
		jPanelIndexFileName.setLayout(new BorderLayout(0, 0));
		jPanelIndexFileName.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelIndexFileName.add(jComboBoxIndexFileName, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "シェープデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelIndexFileName);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "組み合わせるフィールド（複数選択可）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneFieldName);
		jPanelCenter.add(jPanelSection1);
		// This default is set in jbInit, which runs before updateIni(true, null), so a stored
		// value replaces it.
		jCheckBoxCountOverTwoListup.setSelected(true);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the two threshold options, the CSV toggle and the CSV path row.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxCountOverTwoReport);
		jPanelSection2.add(jCheckBoxCountOverTwoListup);
		jPanelSection2.add(jCheckBoxSaveCsv);
		jPanelSection2.add(jPanelSaveCsv);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A stored read happens before the controls are updated, and a save happens after them, so
		// values flow the right way in each mode.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Only these four controls are stored, and renaming a key orphans earlier saved values.
		dialogInit.updateIni(jCheckBoxCountOverTwoReport, "jCheckBoxCountOverTwoReport", isRead);
		dialogInit.updateIni(jCheckBoxCountOverTwoListup, "jCheckBoxCountOverTwoListup", isRead);
		dialogInit.updateIni(jCheckBoxSaveCsv, "jCheckBoxSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
	 * シェープファイル
	 * @return int
	 */
	int getIndexFileName() {
		// -1 when nothing is selected, which checkValid rejects.
		return jComboBoxIndexFileName.getSelectedIndex();
	}

	/**
	 * 組み合わせの数が2以上の場合のみレポートする の場合true
	 * @return boolean
	 */
	boolean isCountOverTwoReport() {
		return jCheckBoxCountOverTwoReport.isSelected();
	}

	/**
	 * 組み合わせの数が2以上の場合のみリストアップする の場合true
	 * @return boolean
	 */
	boolean isCountOverTwoListup() {
		return jCheckBoxCountOverTwoListup.isSelected();
	}

	/**
	 * CSVファイルに保存する の場合true
	 * @return boolean
	 */
	boolean isSaveCsv() {
		return jCheckBoxSaveCsv.isSelected();
	}

	/**
	 * CSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure. The file is checked first, because
		// the field list is empty without it.
		if (jComboBoxIndexFileName.getSelectedIndex() < 0) {
			appMediator.showWarningDialog(menuName, "シェープファイルが選択されていません");
			return false;
		}
		// getSelectedIndices returns an empty array when nothing is selected, so the length test
		// covers that case.
		if (getIndexFieldName().length == 0) {
			appMediator.showWarningDialog(menuName, "フィールドが選択されていません");
			return false;
		}
		// The CSV path is checked only when saving to CSV is selected, so an empty path is
		// accepted otherwise.
		if (jCheckBoxSaveCsv.isSelected() && !SwingUtil.checkString(menuName, "CSVファイル", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centred on the parent and clamped into the screen. If the dialog is larger
		// than the screen, the position on that axis becomes 0.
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
		// Each accepted OK writes the checkboxes and CSV path to the default settings store.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, so option changes made before it are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser means nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading from a file changes only the options and CSV path, not the selected file or
		// fields.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * シェープファイル名を設定し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイルの名前
	 */
	void initialize(String[] fileNames) {
		// The flag is cleared first. Then the combo is refilled and the field list is rebuilt
		// explicitly for whatever selection the combo ends up with.
		initialize();
		SwingUtil.updateComboBox(jComboBoxIndexFileName, fileNames);
		listupFieldName();
	}

	/**
	 * 選択されたシェープファイルのフィールド名をリストアップします
	 */
	private void listupFieldName() {
		// Starts as an empty array, so any failed check below clears the list instead of keeping
		// old fields.
		String[] fieldNames = new String[0];
		int index = jComboBoxIndexFileName.getSelectedIndex();
		SHPData[] shpDataArray = appMediator.getShpDataArray(true);
		// Bounds and null checks cover an empty combo (index -1), a combo longer than the data
		// array, and data with no DBF or no field names.
		if (shpDataArray != null && index >= 0 && index < shpDataArray.length
				&& shpDataArray[index].getDbfData() != null && shpDataArray[index].getDbfData().getFieldNames() != null) {
			fieldNames = shpDataArray[index].getDbfData().getFieldNames();
		}
		jListFieldName.setListData(fieldNames);
	}

	/**
	 * 選択されたフィールドの番号 (DBFのフィールドの順)
	 * @return int[]
	 */
	int[] getIndexFieldName() {
		// Returned in ascending order by JList, and empty when nothing is selected.
		return jListFieldName.getSelectedIndices();
	}
}
