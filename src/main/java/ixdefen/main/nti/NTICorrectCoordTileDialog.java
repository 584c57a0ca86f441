/*
 * Builds the modal dialog for correcting coordinates in 30-second tile files. It offers a list of
 * target file names, a coordinate system number, and whether endpoints near the tile frame are
 * moved onto it within a distance in metres. It also asks whether points outside the tile and road
 * endpoints on the frame are listed. Defaults are set while laying out the components and then
 * replaced by the default settings read in the constructor. Before each showing the caller passes
 * the file names to initialize, which fills the list, selects every entry and clears isOK. OK
 * requires a numeric tolerance and at least one selected file, saves the settings and sets isOK.
 * getIndexTarget then gives the chosen positions.
 */
package ixdefen.main.nti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 30秒区画の座標の修正 の ダイアログ
 */
class NTICorrectCoordTileDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk; initialize and Cancel set it false, so a window closed by
	 * its frame reports false.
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
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxMoveToBoundary = new JCheckBox("区画の枠の近くの端点を枠の上に移動する");
	private final JTextField jTextFieldTolerance = new JTextField();
	private final JPanel jPanelTolerance = new JPanel();
	private final JCheckBox jCheckBoxCheckOutOfTile = new JCheckBox("区画の外の点をリストアップする");
	private final JCheckBox jCheckBoxListupRoadTerminal = new JCheckBox("区画の枠の上の道路の端点をリストアップする");
	/**
	 * The list contents come from initialize on every showing and are not among the values
	 * updateIni saves or loads.
	 */
	private final JList<String> jListTarget = new JList<String>();
	private final JScrollPane jScrollPaneTarget = new JScrollPane(jListTarget);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTICorrectCoordTileDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception while building the components is only printed; settings are still read
			// and the dialog packed.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The constructor takes no file, so it always starts from the default settings file, which
		// overrides the defaults such as the tolerance text "0.4".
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
				DialogHelp.processHelp("NTICorrectCoordTileDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "対象のファイル(30秒区画)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new BorderLayout(0, 0));
		// The fixed preferred size of 300x150 keeps the list area bounded, and longer file lists
		// scroll inside it.
		jScrollPaneTarget.setPreferredSize(new Dimension(300, 150));
		jPanelSection0.add(jScrollPaneTarget, BorderLayout.CENTER);
		jPanelCenter.add(jPanelSection0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		// Index 8 is preselected, which getCoordNumber reports as 9, until stored settings replace
		// it.
		jComboBoxCoordNumber.setSelectedIndex(8);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxMoveToBoundary.setSelected(true);
		jPanelTolerance.setLayout(new BorderLayout(0, 0));
		jPanelTolerance.add(new JLabel("移動する距離(m)以下 "), BorderLayout.WEST);
		jPanelTolerance.add(jTextFieldTolerance, BorderLayout.CENTER);
		// "0.4" is the default tolerance text, replaced by a stored value when one exists.
		jTextFieldTolerance.setText("0.4");
		jCheckBoxCheckOutOfTile.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows match the four components added below; adding a fifth without raising the
		// count makes GridLayout add a column.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxMoveToBoundary);
		jPanelSection2.add(jPanelTolerance);
		jPanelSection2.add(jCheckBoxCheckOutOfTile);
		jPanelSection2.add(jCheckBoxListupRoadTerminal);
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
		// This DialogInit takes only the menu name, unlike the dialogs that also pass an action
		// class name.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The combo is passed with an extra null argument, unlike the text fields and checkboxes.
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxMoveToBoundary, "jCheckBoxMoveToBoundary", isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
		dialogInit.updateIni(jCheckBoxCheckOutOfTile, "jCheckBoxCheckOutOfTile", isRead);
		dialogInit.updateIni(jCheckBoxListupRoadTerminal, "jCheckBoxListupRoadTerminal", isRead);
		// Values are copied into dialogInit first, so the save below writes what is currently on
		// screen.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize(String[] fileNames) {
		// fileNames must not be null, because its length is read. An empty array leaves nothing
		// selected, and checkValid then refuses OK until the list has a selection.
		jListTarget.setListData(fileNames);
		// 最初はすべて選択
		if (fileNames.length > 0) {
			// Selects the whole range: three names give indices 0 to 2.
			jListTarget.setSelectionInterval(0, fileNames.length - 1);
		}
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
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Zero-based index plus one: index 0 gives 1 and index 8 gives 9.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 区画の枠の近くの端点を枠の上に移動する の場合true
	 * @return boolean
	 */
	boolean isMoveToBoundary() {
		return jCheckBoxMoveToBoundary.isSelected();
	}

	/**
	 * 移動する距離(m)以下
	 * @return double
	 */
	double getTolerance() {
		// Parses whatever text the field holds at call time. The check that it is a number happens
		// only in checkValid when OK is pressed.
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}

	/**
	 * 区画の外の点をリストアップする の場合true
	 * @return boolean
	 */
	boolean isCheckOutOfTile() {
		return jCheckBoxCheckOutOfTile.isSelected();
	}

	/**
	 * 区画の枠の上の道路の端点をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupRoadTerminal() {
		return jCheckBoxListupRoadTerminal.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The tolerance is checked first and even when the move option is off, so a non-numeric
		// tolerance blocks OK in every case.
		if (!SwingUtil.checkDouble(menuName, "移動する距離(m)以下", jTextFieldTolerance)) {
			return false;
		}
		// An empty selection shows its own warning and keeps the dialog open.
		if (jListTarget.getSelectedIndices().length == 0) {
			JOptionPane.showMessageDialog(this, "対象のファイルが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Must follow pack, because it uses the dialog's size. Example: a parent at (0, 0) sized
		// 1000x800 and a 500x400 dialog give (250, 200). Each coordinate is then clamped between 0
		// and screen size minus dialog size.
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
		// Settings are saved only after both checks pass, so rejected input is never written.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, and the dialog keeps its edits in its components.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from getFileSave means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the component values that have entries in the chosen file; the target
		// list is left as it is.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 選択されたファイルの番号 (initialize に渡した順)
	 * @return int[]
	 */
	int[] getIndexTarget() {
		// Returned indices are positions in the array given to initialize, in ascending order; the
		// caller maps them back to names.
		return jListTarget.getSelectedIndices();
	}
}
