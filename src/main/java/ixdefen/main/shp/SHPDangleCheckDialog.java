/*
 * Gathers the options for a dangle check in a modal dialog. The target shapefiles come either from
 * those open in the application or from the .shp files in a chosen folder, and the rest of the
 * dialog holds the dangle distance, check switches and an optional OK list CSV.
 * listupFileNameTarget rebuilds the target list when the source radio button or the folder
 * changes, when settings are restored, and when initialize runs before the dialog is shown. OK
 * requires a positive distance and at least one selected file, stores the settings including the
 * list selection, and disposes the dialog. Callers then read isOK, isTargetOpened,
 * getInputFolderName, getFileName and the option getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ダングルチェック の ダイアログ
 */
class SHPDangleCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by an OK that passes validation; cleared by Cancel and by initialize.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDangleDist = new JTextField();
	private final JPanel jPanelDangleDist = new JPanel();
	private final JCheckBox jCheckBoxDangleSegment = new JCheckBox("端点と線分との距離でチェックする");
	private final JCheckBox jCheckBoxEachType = new JCheckBox("[種別]毎にチェックする");
	private final JCheckBox jCheckBoxIgnoreGarden = new JCheckBox("種別が庭園路等は対象外");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton("開いているシェープファイル");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ指定");
	private final JTextField jTextFieldTargetFolder = new JTextField();
	private final JButton jButtonTargetFolder = new JButton("選択...");
	/**
	 * Holds bare file names, not paths. In folder mode they are names inside
	 * jTextFieldTargetFolder; in opened mode they are the names reported by the open SHPData
	 * objects.
	 */
	private final JList<String> jListTargetFileName = new JList<String>();
	private final JPanel jPanelTargetFiles = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPDangleCheckDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A build failure is only printed, and the constructor still restores settings and
			// packs.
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
				DialogHelp.processHelp("SHPDangleCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetOpened);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		// Opened-shapefile mode is the starting choice, and restored settings may switch it.
		jRadioButtonTargetOpened.setSelected(true);
		// Both radio buttons re-list the files, so the folder widgets' enabled state and the list
		// contents follow the current choice.
		jRadioButtonTargetOpened.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileNameTarget();
			}
		});
		jRadioButtonTargetFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileNameTarget();
			}
		});
		jButtonTargetFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The list is refreshed right after the picker closes, so the folder's .shp files
				// appear without any further action.
				DialogOpen.selectOpenShp(false, jTextFieldTargetFolder, 0, appMediator.getLandFrame());
				listupFileNameTarget();
			}
		});
		// Several files can be selected, and getFileName returns all of them.
		jListTargetFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JPanel jPanelTargetSelect = new JPanel(new BorderLayout(0, 0));
		JPanel jPanelTargetRadio = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelTargetRadio.add(jRadioButtonTargetOpened);
		jPanelTargetRadio.add(jRadioButtonTargetFolder);
		jPanelTargetSelect.add(jPanelTargetRadio, BorderLayout.NORTH);
		jPanelTargetSelect.add(jTextFieldTargetFolder, BorderLayout.CENTER);
		jPanelTargetSelect.add(jButtonTargetFolder, BorderLayout.EAST);
		JScrollPane jScrollPaneTarget = new JScrollPane(jListTargetFileName);
		jScrollPaneTarget.setPreferredSize(new Dimension(360, 100));
		jPanelTargetFiles.setLayout(new BorderLayout(0, 0));
		jPanelTargetFiles.setBorder(new TitledBorder(null, "対象のシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTargetFiles.add(jPanelTargetSelect, BorderLayout.NORTH);
		jPanelTargetFiles.add(jScrollPaneTarget, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelTargetFiles);
		jPanelCenter.add(jPanelSection0);
		jPanelDangleDist.setLayout(new BorderLayout(0, 0));
		jPanelDangleDist.add(new JLabel("ダングルとする距離(m) "), BorderLayout.WEST);
		jPanelDangleDist.add(jTextFieldDangleDist, BorderLayout.CENTER);
		jTextFieldDangleDist.setText("1.0");
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV（省略可） "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelDangleDist);
		jPanelSection1.add(jCheckBoxDangleSegment);
		jPanelSection1.add(jCheckBoxEachType);
		jPanelSection1.add(jCheckBoxIgnoreGarden);
		jPanelSection1.add(jPanelOkListCsv);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Reading loads the file before any widget is updated, and writing saves only after every
		// key, including the list selection, has been recorded. A null file means DialogInit's
		// default settings file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldDangleDist, "jTextFieldDangleDist", isRead);
		dialogInit.updateIni(jCheckBoxDangleSegment, "jCheckBoxDangleSegment", isRead);
		dialogInit.updateIni(jCheckBoxEachType, "jCheckBoxEachType", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreGarden, "jCheckBoxIgnoreGarden", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		dialogInit.updateIni(jRadioButtonTargetOpened, "jRadioButtonTargetOpened", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jTextFieldTargetFolder, "jTextFieldTargetFolder", isRead);
		// The list is rebuilt from the just-restored radio and folder values before the saved
		// selection is applied, because a selection can only match items the list already holds.
		// When writing, the list is left as it is, so its current selection is what gets stored.
		if (isRead) {
			listupFileNameTarget();
		}
		// The boolean argument is always false here, in both the read and the write direction.
		dialogInit.updateIniListNameAny(jListTargetFileName, "jListTargetFileName", false, isRead);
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
		// The files are re-listed so the list reflects the shapefiles open now or the folder's
		// present contents. Replacing the list data also drops the previous selection.
		isOK = false;
		listupFileNameTarget();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ダングルとする距離(m)
	 * @return double
	 */
	double getDangleDist() {
		// The getters read the widgets live, and the distance is only known to be positive after
		// OK has passed checkValid.
		return StringUtil.parseDouble(jTextFieldDangleDist.getText());
	}

	/**
	 * 端点と線分との距離でチェックする の場合true
	 * @return boolean
	 */
	boolean isDangleSegment() {
		return jCheckBoxDangleSegment.isSelected();
	}

	/**
	 * [種別]毎にチェックする の場合true
	 * @return boolean
	 */
	boolean isEachType() {
		return jCheckBoxEachType.isSelected();
	}

	/**
	 * 種別が庭園路等は対象外 の場合true
	 * @return boolean
	 */
	boolean isIgnoreGarden() {
		return jCheckBoxIgnoreGarden.isSelected();
	}

	/**
	 * OKリストCSV（省略可）
	 * @return String
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The distance is checked first and the file selection second, and each check returns at
		// its first failure. A missing selection is reported through appMediator rather than
		// SwingUtil.
		if (!SwingUtil.checkPositiveDouble(menuName, "ダングルとする距離(m)", jTextFieldDangleDist)) {
			return false;
		}
		if (getSelectedFileNameTarget() == null) {
			appMediator.showWarningDialog(menuName, "ファイル名が選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// This uses the same centering and clamping as the other dialogs: the position is the
		// parent origin plus half the size difference, limited to between 0 and screen size minus
		// dialog size.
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
		// Settings are stored only after validation and before the flag is set, so the next
		// construction restores the accepted choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is stored on cancel.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Skipped when no file is returned.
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
			// After a file is read, updateIni re-lists the targets before it applies the stored
			// selection.
			updateIni(true, file);
		}
	}

	/**
	 * 対象のシェープファイルのファイル名をリストアップします (開いているシェープファイル または フォルダ内の.shp)
	 */
	private void listupFileNameTarget() {
		// The folder field and its button are enabled only in folder mode.
		jTextFieldTargetFolder.setEnabled(jRadioButtonTargetFolder.isSelected());
		jButtonTargetFolder.setEnabled(jRadioButtonTargetFolder.isSelected());
		ArrayList<String> list = new ArrayList<String>();
		// A null array from appMediator yields an empty list instead of an error.
		if (jRadioButtonTargetOpened.isSelected()) {
			SHPData[] shpData = appMediator.getShpDataArray();
			if (shpData != null) {
				for (int i = 0; i < shpData.length; i++) {
					list.add(shpData[i].getFileName());
				}
			}
		} else {
			// File.listFiles returns null when the path is not a readable directory, and that case
			// also leaves the list empty.
			File[] files = new File(jTextFieldTargetFolder.getText()).listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Only regular files with a shp extension are kept. For example, a folder
					// holding roads.shp, roads.dbf and a subfolder lists just roads.shp.
					if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), "shp")) {
						list.add(files[i].getName());
					}
				}
			}
		}
		// setListData replaces the contents, which also clears any selection.
		jListTargetFileName.setListData(list.toArray(new String[list.size()]));
	}

	/**
	 * 対象のシェープファイルの選択されたファイル名
	 * @return String[] 選択されていない場合null
	 */
	private String[] getSelectedFileNameTarget() {
		// getSelectedValuesList returns the items in list order. An empty selection is mapped to
		// null, which is the case checkValid tests for.
		java.util.List<String> list = jListTargetFileName.getSelectedValuesList();
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 対象が開いているシェープファイルの場合true (falseの場合フォルダ指定)
	 * @return boolean
	 */
	boolean isTargetOpened() {
		return jRadioButtonTargetOpened.isSelected();
	}

	/**
	 * 入力フォルダ名
	 * @return String
	 */
	String getInputFolderName() {
		return jTextFieldTargetFolder.getText();
	}

	/**
	 * 選択されたファイル名
	 * @return String[] 選択されていない場合null
	 */
	String[] getFileName() {
		// Returns null when nothing is selected, so callers should check isOK first.
		return getSelectedFileNameTarget();
	}
}
