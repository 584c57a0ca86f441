/*
 * Modal Swing dialog that collects the settings for checking undershoots and overshoots: whether
 * the targets are the shapefiles already open or the .shp files of a folder, the selected file
 * names, which checks to run, a distance range, whether to move end points to connect them and an
 * OK list CSV. listupFileName rebuilds the file list from the current mode and is called from
 * initialize, from both radio buttons, after a folder is chosen and after settings are opened. The
 * constructor builds the widgets, then restores saved values from the default store and packs. OK
 * validates, saves the settings and sets isOK before disposing, and the getters read the widgets
 * directly afterwards.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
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
 * アンダーシュート・オーバーシュートのチェック の ダイアログ
 */
class SHPShootCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the DialogInit settings key, as the window title and as the title of the warning
	 * dialogs.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set by the OK and Cancel handlers and reset by initialize; dispose itself does not clear it.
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
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton("開いているシェープファイル");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ内のシェープファイル");
	private final JPanel jPanelTarget = new JPanel();
	private final JTextField jTextFieldInput = new JTextField();
	private final JButton jButtonInput = new JButton("選択...");
	private final JPanel jPanelInput = new JPanel();
	/**
	 * The list holds bare file names only; in folder mode the folder path comes from
	 * getInputFolderName.
	 */
	private final JList<String> jListFileName = new JList<String>();
	private final JScrollPane jScrollPaneFileName = new JScrollPane(jListFileName);
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxUnderShoot = new JCheckBox("アンダーシュート");
	private final JCheckBox jCheckBoxOverShoot = new JCheckBox("オーバーシュート");
	private final JTextField jTextFieldLengthMin = new JTextField();
	private final JPanel jPanelLengthMin = new JPanel();
	private final JTextField jTextFieldLengthMax = new JTextField();
	private final JPanel jPanelLengthMax = new JPanel();
	private final JCheckBox jCheckBoxMoveTerminal = new JCheckBox("端点を移動して接続する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPShootCheckDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The default store is read after jbInit so saved values replace the built-in defaults;
		// the file list is not filled here, and stays empty until initialize or another
		// listupFileName trigger runs.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal means setVisible(true) blocks the caller until OK or Cancel disposes the
		// dialog.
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
				DialogHelp.processHelp("SHPShootCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		buttonGroupTarget.add(jRadioButtonTargetOpened);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		// Opened-files mode is the default; a saved radio state can override it when settings are
		// read.
		jRadioButtonTargetOpened.setSelected(true);
		jPanelTarget.setLayout(new GridLayout(1, 2, 0, 0));
		jPanelTarget.add(jRadioButtonTargetOpened);
		jPanelTarget.add(jRadioButtonTargetFolder);
		// Both radio buttons refresh the list on click, so the list and the enabled state of the
		// folder field always follow the chosen mode.
		jRadioButtonTargetOpened.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileName();
			}
		});
		jRadioButtonTargetFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listupFileName();
			}
		});
		jPanelInput.setLayout(new BorderLayout(0, 0));
		jPanelInput.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelInput.add(jTextFieldInput, BorderLayout.CENTER);
		jPanelInput.add(jButtonInput, BorderLayout.EAST);
		jButtonInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The list is rebuilt only when the chooser returns true; otherwise the earlier
				// list stays.
				if (DialogOpen.selectOpenShp(false, jTextFieldInput, 0, appMediator.getLandFrame())) {
					listupFileName();
				}
			}
		});
		// Several ranges of names can be selected at once, and getFileName returns all of them.
		jListFileName.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jScrollPaneFileName.setPreferredSize(new Dimension(360, 120));
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelTarget, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelInput, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The list row is the only one with a vertical weight and BOTH fill, so it takes any extra
		// height when the dialog grows.
		jPanelSection0.add(jScrollPaneFileName, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jCheckBoxUnderShoot.setSelected(true);
		jCheckBoxOverShoot.setSelected(true);
		jPanelLengthMin.setLayout(new BorderLayout(0, 0));
		jPanelLengthMin.add(new JLabel("距離の下限(メートル) "), BorderLayout.WEST);
		jPanelLengthMin.add(jTextFieldLengthMin, BorderLayout.CENTER);
		// Defaults give a distance range of 0.0 to 1.0 metres, which saved settings may replace.
		jTextFieldLengthMin.setText("0.0");
		jPanelLengthMax.setLayout(new BorderLayout(0, 0));
		jPanelLengthMax.add(new JLabel("距離の上限(メートル) "), BorderLayout.WEST);
		jPanelLengthMax.add(jTextFieldLengthMax, BorderLayout.CENTER);
		jTextFieldLengthMax.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxUnderShoot, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxOverShoot, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelLengthMin, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelLengthMax, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxMoveTerminal, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストのCSVファイル "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOkListCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelOkListCsv, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit is made per call and keyed by menuName alone.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read the store is loaded before the widget bindings so they can copy loaded values
		// into the widgets.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The selected file names are not among the saved values, so a reload always requires the
		// user to select files again.
		dialogInit.updateIni(jRadioButtonTargetOpened, "jRadioButtonTargetOpened", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jTextFieldInput, "jTextFieldInput", isRead);
		dialogInit.updateIni(jCheckBoxUnderShoot, "jCheckBoxUnderShoot", isRead);
		dialogInit.updateIni(jCheckBoxOverShoot, "jCheckBoxOverShoot", isRead);
		dialogInit.updateIni(jTextFieldLengthMin, "jTextFieldLengthMin", isRead);
		dialogInit.updateIni(jTextFieldLengthMax, "jTextFieldLengthMax", isRead);
		dialogInit.updateIni(jCheckBoxMoveTerminal, "jCheckBoxMoveTerminal", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// The store is saved only after every binding has copied its widget's value in.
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
		// Rebuilding the list here also sets the enabled state of the folder field and button,
		// which stays at the Swing default until this first call.
		listupFileName();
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
	 * 開いているシェープファイルが対象の場合true
	 * @return boolean
	 */
	boolean isTargetOpened() {
		return jRadioButtonTargetOpened.isSelected();
	}

	/**
	 * 入力フォルダ
	 * @return String
	 */
	String getInputFolderName() {
		return jTextFieldInput.getText();
	}

	/**
	 * 選択されたファイル名 (選択が無い場合 null)
	 * @return String[]
	 */
	String[] getFileName() {
		// An empty selection gives null instead of an empty array, and checkValid relies on that
		// to reject OK.
		java.util.List<String> list = jListFileName.getSelectedValuesList();
		if (list.size() == 0) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * アンダーシュート の場合true
	 * @return boolean
	 */
	boolean isUnderShoot() {
		return jCheckBoxUnderShoot.isSelected();
	}

	/**
	 * オーバーシュート の場合true
	 * @return boolean
	 */
	boolean isOverShoot() {
		return jCheckBoxOverShoot.isSelected();
	}

	/**
	 * 距離の下限(メートル)
	 * @return double
	 */
	double getLengthMin() {
		return StringUtil.parseDouble(jTextFieldLengthMin.getText());
	}

	/**
	 * 距離の上限(メートル)
	 * @return double
	 */
	double getLengthMax() {
		return StringUtil.parseDouble(jTextFieldLengthMax.getText());
	}

	/**
	 * 端点を移動して接続する の場合true
	 * @return boolean
	 */
	boolean isMoveTerminal() {
		return jCheckBoxMoveTerminal.isSelected();
	}

	/**
	 * OKリストのCSVファイル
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
		// The folder path is required only in folder mode; in opened-files mode the field is
		// ignored.
		if (jRadioButtonTargetFolder.isSelected() && !SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldInput)) {
			return false;
		}
		// Runs in both modes, so OK is refused until at least one listed file is selected, even if
		// the list is empty.
		if (getFileName() == null) {
			JOptionPane.showMessageDialog(this, "ファイル名が選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Only the lower limit has to parse as a number and the upper limit must be positive; the
		// code does not compare the two values.
		if (!SwingUtil.checkDouble(menuName, "距離の下限(メートル)", jTextFieldLengthMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "距離の上限(メートル)", jTextFieldLengthMax)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads the current dialog size, so call it after pack; otherwise the centring offsets are
		// computed from a zero size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: parent at (0, 0) sized 1000x800 and dialog 400x500 gives a shift of (300, 150),
		// so the dialog is placed at (300, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Each coordinate is kept between 0 and the screen size minus the dialog size; max is
		// applied last, so a dialog larger than the screen is pinned at 0.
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
		// Settings go to the default store only after validation succeeds.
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
		// A null file leaves everything unchanged; otherwise the current values are written to the
		// chosen file.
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
			// Loading can change the mode radio and the folder path, so the list is rebuilt right
			// after to match them; any earlier selection is lost.
			updateIni(true, file);
			listupFileName();
		}
	}

	/**
	 * 対象のファイル名の一覧を作り直します (開いているシェープファイル、またはフォルダ内の .shp)
	 */
	private void listupFileName() {
		ArrayList<String> names = new ArrayList<String>();
		// In opened-files mode the names come from the files the application holds open; a null
		// array leaves the list empty.
		if (jRadioButtonTargetOpened.isSelected()) {
			SHPData[] shpDataArray = appMediator.getShpDataArray();
			if (shpDataArray != null) {
				for (int i = 0; i < shpDataArray.length; i++) {
					names.add(shpDataArray[i].getFileName());
				}
			}
		} else {
			File folder = new File(jTextFieldInput.getText());
			// listFiles is called only on an existing directory, and its possible null result is
			// checked as well, so a missing or unreadable folder gives an empty list.
			File[] files = folder.isDirectory() ? folder.listFiles() : null;
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Only regular files with the shp extension are kept, as bare names; the order
					// is whatever listFiles returns.
					if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), "shp")) {
						names.add(files[i].getName());
					}
				}
			}
		}
		// Setting new list data replaces the model, which also clears any earlier selection, so
		// the user must select files again after each rebuild.
		jListFileName.setListData(names.toArray(new String[names.size()]));
		// The folder field and its chooser button are enabled only in folder mode.
		jTextFieldInput.setEnabled(jRadioButtonTargetFolder.isSelected());
		jButtonInput.setEnabled(jRadioButtonTargetFolder.isSelected());
	}
}
