/*
 * Gathers options for a JPGIS XML network check: the target files, how the network is built,
 * thresholds for short sections and end-point gaps, and a coordinate system number for folder
 * files. The targets are either the XML data already open in the application or the .xml files of
 * a chosen folder. listupFileName keeps the file list and the folder controls in step with the
 * target radio buttons. initialize refreshes that list and clears isOK. OK validates the input,
 * saves the default settings and sets isOK, and the caller then reads the getters.
 */
package ixdefen.main.jpgis;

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
import javax.swing.JComboBox;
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

import ixdefen.file.jpgis.JPGISData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * JPGIS-XML ネットワークチェック の ダイアログ
 */
class JPGISNetworkCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag; only processButtonOk sets it true, after checkValid passes and the default
	 * settings are saved.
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
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton("開いている基盤地図情報XMLファイル");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ内の基盤地図情報XMLファイル");
	private final JPanel jPanelTarget = new JPanel();
	private final JTextField jTextFieldInput = new JTextField();
	private final JButton jButtonInput = new JButton("選択...");
	private final JPanel jPanelInput = new JPanel();
	/**
	 * Holds bare file names, not paths; in folder mode they are relative to the text of
	 * jTextFieldInput.
	 */
	private final JList<String> jListFileName = new JList<String>();
	private final JScrollPane jScrollPaneFileName = new JScrollPane(jListFileName);
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxEachType = new JCheckBox("種別ごとにネットワークを作る");
	private final JCheckBox jCheckBoxIgnoreGarden = new JCheckBox("種別が庭園路等のものを除く");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxShortPath = new JCheckBox("短い区間をチェックする");
	private final JTextField jTextFieldPathLength = new JTextField();
	private final JPanel jPanelPathLength = new JPanel();
	private final JCheckBox jCheckBoxIgnoreClosed = new JCheckBox("閉じた区間を除く");
	private final JCheckBox jCheckBoxIgnoreBranch = new JCheckBox("分岐と分岐の間の区間を除く");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxTermSpace = new JCheckBox("端点間の隙間をチェックする");
	private final JTextField jTextFieldSpaceDist = new JTextField();
	private final JPanel jPanelSpaceDist = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxTransform = new JCheckBox("緯度経度を平面直角座標に変換する");
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISNetworkCheckDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so values held in the settings take the place of the defaults written
		// there, such as the selected radio button, "1.0" and "0.1".
		updateIni(true, null);
		// The constructor never fills the file list, so it stays empty and the folder controls
		// stay enabled until listupFileName first runs from initialize or a radio button.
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
				DialogHelp.processHelp("JPGISNetworkCheckDialog");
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
		// Opened data is the default target; both radio buttons rebuild the list so the list and
		// the folder controls follow the choice.
		jRadioButtonTargetOpened.setSelected(true);
		jPanelTarget.setLayout(new GridLayout(1, 2, 0, 0));
		jPanelTarget.add(jRadioButtonTargetOpened);
		jPanelTarget.add(jRadioButtonTargetFolder);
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
				// The list is rebuilt only when selectOpenXml returns true; when it returns false
				// the current list is kept.
				if (DialogOpen.selectOpenXml(false, jTextFieldInput, appMediator.getLandFrame())) {
					listupFileName();
				}
			}
		});
		// Several files can be chosen; getFileName returns them in ascending list order.
		jListFileName.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jScrollPaneFileName.setPreferredSize(new Dimension(360, 120));
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelTarget, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelInput, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Only this row has a vertical weight, so any extra height in the section goes to the
		// scroll pane.
		jPanelSection0.add(jScrollPaneFileName, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jCheckBoxEachType.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "ネットワーク", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxEachType, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxIgnoreGarden, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jCheckBoxShortPath.setSelected(true);
		jPanelPathLength.setLayout(new BorderLayout(0, 0));
		jPanelPathLength.add(new JLabel("区間の長さがこれ未満(メートル) "), BorderLayout.WEST);
		jPanelPathLength.add(jTextFieldPathLength, BorderLayout.CENTER);
		jTextFieldPathLength.setText("1.0");
		jCheckBoxIgnoreClosed.setSelected(true);
		jCheckBoxIgnoreBranch.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "短い区間", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxShortPath, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelPathLength, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxIgnoreClosed, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxIgnoreBranch, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jCheckBoxTermSpace.setSelected(true);
		jPanelSpaceDist.setLayout(new BorderLayout(0, 0));
		jPanelSpaceDist.add(new JLabel("隙間がこれ以下(メートル) "), BorderLayout.WEST);
		jPanelSpaceDist.add(jTextFieldSpaceDist, BorderLayout.CENTER);
		jTextFieldSpaceDist.setText("0.1");
		jPanelSection3.setBorder(new TitledBorder(null, "端点間の隙間", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jCheckBoxTermSpace, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSpaceDist, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		jCheckBoxTransform.setSelected(true);
		// The items come from SwingUtil; getCoordNumber reads the choice as a position in the
		// list, not as the item text.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection4.setBorder(new TitledBorder(null, "フォルダ内のファイルの座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridBagLayout());
		jPanelSection4.add(jCheckBoxTransform, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelCoordNumber, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored, so loading settings restores which target was chosen.
		dialogInit.updateIni(jRadioButtonTargetOpened, "jRadioButtonTargetOpened", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jTextFieldInput, "jTextFieldInput", isRead);
		dialogInit.updateIni(jCheckBoxEachType, "jCheckBoxEachType", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreGarden, "jCheckBoxIgnoreGarden", isRead);
		dialogInit.updateIni(jCheckBoxShortPath, "jCheckBoxShortPath", isRead);
		dialogInit.updateIni(jTextFieldPathLength, "jTextFieldPathLength", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreClosed, "jCheckBoxIgnoreClosed", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreBranch, "jCheckBoxIgnoreBranch", isRead);
		dialogInit.updateIni(jCheckBoxTermSpace, "jCheckBoxTermSpace", isRead);
		dialogInit.updateIni(jTextFieldSpaceDist, "jTextFieldSpaceDist", isRead);
		dialogInit.updateIni(jCheckBoxTransform, "jCheckBoxTransform", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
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
		// Rebuilt on every initialize so that data opened since the last showing, or files added
		// to the folder, are listed before the dialog appears.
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
	 * 開いている基盤地図情報XMLファイルが対象の場合true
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
		// An empty selection gives null instead of an empty array; checkValid relies on this to
		// reject OK with no file chosen.
		java.util.List<String> list = jListFileName.getSelectedValuesList();
		if (list.size() == 0) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 種別ごとにネットワークを作る の場合true
	 * @return boolean
	 */
	boolean isEachType() {
		return jCheckBoxEachType.isSelected();
	}

	/**
	 * 種別が庭園路等のものを除く の場合true
	 * @return boolean
	 */
	boolean isIgnoreGarden() {
		return jCheckBoxIgnoreGarden.isSelected();
	}

	/**
	 * 短い区間をチェックする の場合true
	 * @return boolean
	 */
	boolean isShortPath() {
		return jCheckBoxShortPath.isSelected();
	}

	/**
	 * 区間の長さがこれ未満(メートル)
	 * @return double
	 */
	double getPathLength() {
		// The text is parsed on each call; it was last checked by checkPositiveDouble when OK was
		// accepted.
		return StringUtil.parseDouble(jTextFieldPathLength.getText());
	}

	/**
	 * 閉じた区間を除く の場合true
	 * @return boolean
	 */
	boolean isIgnoreClosed() {
		return jCheckBoxIgnoreClosed.isSelected();
	}

	/**
	 * 分岐と分岐の間の区間を除く の場合true
	 * @return boolean
	 */
	boolean isIgnoreBranch() {
		return jCheckBoxIgnoreBranch.isSelected();
	}

	/**
	 * 端点間の隙間をチェックする の場合true
	 * @return boolean
	 */
	boolean isTermSpace() {
		return jCheckBoxTermSpace.isSelected();
	}

	/**
	 * 隙間がこれ以下(メートル)
	 * @return double
	 */
	double getSpaceDist() {
		// Parsed the same way as getPathLength and checked at OK time in the same way.
		return StringUtil.parseDouble(jTextFieldSpaceDist.getText());
	}

	/**
	 * 緯度経度を平面直角座標に変換する の場合true (フォルダ内のファイルを読むとき)
	 * @return boolean
	 */
	boolean isTransform() {
		return jCheckBoxTransform.isSelected();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordNumber() {
		// Index 0 gives number 1, index 1 gives 2, and so on; with no selection getSelectedIndex
		// is -1 and the result is 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The folder text is required only for the folder target; in opened mode it is ignored.
		if (jRadioButtonTargetFolder.isSelected() && !SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldInput)) {
			return false;
		}
		// At least one file must be selected in either mode.
		if (getFileName() == null) {
			JOptionPane.showMessageDialog(this, "ファイル名が選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Both thresholds are checked even when their check boxes are cleared, so an invalid value
		// blocks OK regardless.
		if (!SwingUtil.checkPositiveDouble(menuName, "区間の長さがこれ未満(メートル)", jTextFieldPathLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "隙間がこれ以下(メートル)", jTextFieldSpaceDist)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (0, 0) sized 1000x700 and a dialog of 500x800 give an offset of
		// (250, -50); on a 1280x720 screen y becomes min(-50, -80) = -80, then max(0, -80) = 0, so
		// the top edge stays on screen.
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
		// The default settings are written only on a valid OK; Cancel and rejected input leave
		// them untouched.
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
		// With no file chosen (null) nothing is written; otherwise the fields go to that file
		// instead of the default settings.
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
			updateIni(true, file);
			// Loading may change the target and the folder, so the list is rebuilt to match; any
			// selection made before loading is not kept.
			listupFileName();
		}
	}

	/**
	 * 対象のファイル名の一覧を作り直します (開いている基盤地図情報XMLファイル、またはフォルダ内の .xml)
	 */
	private void listupFileName() {
		// In opened mode the names come from the application's JPGIS data in array order, and a
		// null array gives an empty list.
		ArrayList<String> names = new ArrayList<String>();
		if (jRadioButtonTargetOpened.isSelected()) {
			JPGISData[] jpgisDataArray = appMediator.getJpgisDataArray();
			if (jpgisDataArray != null) {
				for (int i = 0; i < jpgisDataArray.length; i++) {
					names.add(jpgisDataArray[i].getFileName());
				}
			}
		} else {
			File folder = new File(jTextFieldInput.getText());
			// A path that is not a directory gives null here, and listFiles itself can return null
			// on an I/O error, so the loop is guarded by the null check.
			File[] files = folder.isDirectory() ? folder.listFiles() : null;
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Only regular files whose extension StringUtil.isSameExtension matches "xml"
					// are listed; folders are skipped, and the order is whatever listFiles
					// returns, which is not sorted.
					if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), "xml")) {
						names.add(files[i].getName());
					}
				}
			}
		}
		// Replacing the list data drops any earlier selection, so the user must select files again
		// after each rebuild.
		jListFileName.setListData(names.toArray(new String[names.size()]));
		// The folder field and its button are enabled only in folder mode; this runs on every
		// rebuild so they always follow the radio buttons.
		jTextFieldInput.setEnabled(jRadioButtonTargetFolder.isSelected());
		jButtonInput.setEnabled(jRadioButtonTargetFolder.isSelected());
	}
}
