/*
 * Modal dialog for the field-name rename command. The user picks one open shapefile as the
 * reference and one or more others as targets, then chooses between only checking the differences
 * and renaming. initialize fills both lists from the same file-name array on every showing, so a
 * combo index and a list index refer to the same file. checkValid refuses an empty target
 * selection and a target that is also the reference. Only the process choice is saved through
 * DialogInit; the file selections are rebuilt each time. After the modal dialog closes, the caller
 * reads isOK and the index and mode getters.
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

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * フィールド名変更 の ダイアログ
 */
class SHPRenameFieldDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Used for the land report, which receives messages when settings are read from or saved to a
	 * chosen file.
	 */
	private AppMediator appMediator;
	/**
	 * Set once in the constructor and written into the message area again by each initialize.
	 */
	private String message;

	/**
	 * Set to true only by an OK that passes validation; initialize and Cancel clear it.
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
	private final JTextArea jTextAreaMessage = new JTextArea(7, 40);
	private final JPanel jPanelSection1 = new JPanel();
	private final JComboBox<String> jComboBoxRefer = new JComboBox<String>();
	private final JPanel jPanelRefer = new JPanel();
	/**
	 * Backs the target list. It is filled in the same order as the reference combo, so the index
	 * values of the two can be compared directly.
	 */
	private final DefaultListModel<String> listModelTarget = new DefaultListModel<String>();
	private final JList<String> jListTarget = new JList<String>(listModelTarget);
	/**
	 * The titled scroll pane has a fixed preferred size of 360x120, so a long file list scrolls
	 * instead of stretching the dialog.
	 */
	private final JScrollPane jScrollPaneTarget = new JScrollPane(jListTarget);
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessCheck = new JRadioButton("違いを調べるだけ");
	private final JRadioButton jRadioButtonProcessRename = new JRadioButton("フィールド名を変更する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param message 説明
	 * @param appMediator AppMediator
	 */
	SHPRenameFieldDialog(String menuName, String message, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.message = message;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads the default settings after the components exist, so a saved process mode replaces
		// the default set in jbInit.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's show call blocks until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("SHPRenameFieldDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jTextAreaMessage.setEditable(false);
		jTextAreaMessage.setLineWrap(true);
		jPanelSection0.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(new JScrollPane(jTextAreaMessage), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelRefer.setLayout(new BorderLayout(0, 0));
		jPanelRefer.add(new JLabel("参照 "), BorderLayout.WEST);
		jPanelRefer.add(jComboBoxRefer, BorderLayout.CENTER);
		jScrollPaneTarget.setBorder(new TitledBorder(null, "対象 (複数選択可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneTarget.setPreferredSize(new Dimension(360, 120));
		jPanelSection1.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelRefer, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The target list is the only part given vertical weight, so it takes any extra height
		// when the dialog is resized.
		jPanelSection1.add(jScrollPaneTarget, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessCheck);
		jPanelProcess.add(jRadioButtonProcessCheck);
		buttonGroupProcess.add(jRadioButtonProcessRename);
		jPanelProcess.add(jRadioButtonProcessRename);
		// Rename is selected by default; a saved setting can replace this.
		jRadioButtonProcessRename.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelProcess, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Problems with a chosen settings file are sent to the land report, not to a
				// separate report object.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Only the two process buttons are persisted; the reference and targets depend on which
		// files are open and are not saved.
		dialogInit.updateIni(jRadioButtonProcessCheck, "jRadioButtonProcessCheck", isRead);
		dialogInit.updateIni(jRadioButtonProcessRename, "jRadioButtonProcessRename", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイル名 */
	void initialize(String[] fileNames) {
		jTextAreaMessage.setText(message);
		// Both lists are cleared before refilling, so calling this again does not add duplicate
		// names.
		jComboBoxRefer.removeAllItems();
		for (int i = 0; i < fileNames.length; i++) {
			jComboBoxRefer.addItem(fileNames[i]);
		}
		// min(0, length - 1) selects the first file, or gives -1 (no selection) when the array is
		// empty.
		jComboBoxRefer.setSelectedIndex(Math.min(0, fileNames.length - 1));
		listModelTarget.clear();
		for (int i = 0; i < fileNames.length; i++) {
			listModelTarget.addElement(fileNames[i]);
		}
		// Cleared on every showing, so an earlier OK does not carry over.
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
	 * 参照
	 * @return int
	 */
	int getIndexRefer() {
		// Returns -1 when the combo has no selection, for example after initialize with no files.
		return jComboBoxRefer.getSelectedIndex();
	}

	/**
	 * 対象 (複数選択可) (選択された番号)
	 * @return int[]
	 */
	int[] getIndexTarget() {
		// Indices into the file-name array passed to initialize, in increasing order as JList
		// returns them.
		return jListTarget.getSelectedIndices();
	}

	/**
	 * 違いを調べるだけ の場合true
	 * @return boolean
	 */
	boolean isProcessCheck() {
		return jRadioButtonProcessCheck.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// -1 means no target is selected. The user is warned and the dialog stays open.
		if (jListTarget.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "対象 (複数選択可)を選択してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		int[] indexTarget = jListTarget.getSelectedIndices();
		for (int i = 0; i < indexTarget.length; i++) {
			// Example: reference index 1 with targets {0, 1, 3} is rejected when the loop reaches
			// 1.
			if (indexTarget[i] == jComboBoxRefer.getSelectedIndex()) {
				JOptionPane.showMessageDialog(this, "参照のファイルが対象に選ばれています", menuName, JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent frame and keeps it on screen: parent at (0, 0) with
		// size 1000x800 and dialog 400x300 gives (300, 250), then each axis is limited to the
		// range 0..screen size minus dialog size.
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
		// The mode is saved to the default file before closing, so the next dialog starts with it.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does no validation and saves nothing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If the chooser returns null, the save is cancelled and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file changes only the process buttons; the dialog stays open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
