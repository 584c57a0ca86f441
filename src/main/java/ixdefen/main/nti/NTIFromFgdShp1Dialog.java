/*
 * Collects, in a modal dialog, two SHP input folders, an SHP output folder, three CSV paths, a
 * plane-rectangular conversion switch and a coordinate system number; the values are read back
 * through the package-level getters. The constructor builds the components in jbInit, then loads
 * stored values with updateIni(true, null) and packs. OK runs checkValid, writes the current
 * values back through updateIni(false, null), sets isOK and disposes, while Cancel only clears
 * isOK and disposes. isOK keeps its last value across showings until initialize or a button
 * handler changes it.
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 基盤地図情報のSHPからNTI変換用SHP作成(2) の ダイアログ
 */
class NTIFromFgdShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only a passing OK sets this true. Closing the window without any button leaves the previous
	 * value in place.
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
	private final JTextField jTextFieldInputFolderShp0 = new JTextField();
	private final JButton jButtonInputFolderShp0 = new JButton("選択...");
	private final JPanel jPanelInputFolderShp0 = new JPanel();
	private final JTextField jTextFieldInputFolderShp1 = new JTextField();
	private final JButton jButtonInputFolderShp1 = new JButton("選択...");
	private final JPanel jPanelInputFolderShp1 = new JPanel();
	private final JTextField jTextFieldOutputFolderName = new JTextField();
	private final JButton jButtonOutputFolderName = new JButton("選択...");
	private final JPanel jPanelOutputFolderName = new JPanel();
	private final JTextField jTextFieldInputCsv0 = new JTextField();
	private final JButton jButtonInputCsv0 = new JButton("選択...");
	private final JPanel jPanelInputCsv0 = new JPanel();
	private final JTextField jTextFieldInputCsv1 = new JTextField();
	private final JButton jButtonInputCsv1 = new JButton("選択...");
	private final JPanel jPanelInputCsv1 = new JPanel();
	private final JTextField jTextFieldInputCsv2 = new JTextField();
	private final JButton jButtonInputCsv2 = new JButton("選択...");
	private final JPanel jPanelInputCsv2 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxTransXY = new JCheckBox("平面直角座標に変換する");
	/**
	 * Filled by SwingUtil in jbInit. getCoordNumber returns its selected index plus one.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTIFromFgdShp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Exceptions from jbInit are printed and construction goes on, so updateIni and pack still
		// run.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so stored values are applied over the defaults set there (the checked
		// box and index 8). pack comes last, after every component has been added.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible on this dialog blocks its caller until one of the button
		// handlers calls dispose.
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
				DialogHelp.processHelp("NTIFromFgdShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputFolderShp0.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderShp0.add(new JLabel("基盤地図情報のSHPのフォルダ "), BorderLayout.WEST);
		jPanelInputFolderShp0.add(jTextFieldInputFolderShp0, BorderLayout.CENTER);
		jPanelInputFolderShp0.add(jButtonInputFolderShp0, BorderLayout.EAST);
		// Each 選択... button hands its own text field and the land frame from appMediator to a
		// DialogOpen or DialogSave helper. The folder rows use selectOpenShp or selectSaveShp with
		// false and 0, and the CSV rows use selectOpenCsv with true and 0.
		jButtonInputFolderShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputFolderShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputFolderShp1.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderShp1.add(new JLabel("SHP入力フォルダ(追加) "), BorderLayout.WEST);
		jPanelInputFolderShp1.add(jTextFieldInputFolderShp1, BorderLayout.CENTER);
		jPanelInputFolderShp1.add(jButtonInputFolderShp1, BorderLayout.EAST);
		jButtonInputFolderShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputFolderShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputFolderName.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolderName.add(new JLabel("SHP出力フォルダ "), BorderLayout.WEST);
		jPanelOutputFolderName.add(jTextFieldOutputFolderName, BorderLayout.CENTER);
		jPanelOutputFolderName.add(jButtonOutputFolderName, BorderLayout.EAST);
		jButtonOutputFolderName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputFolderName, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv0.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv0.add(new JLabel("基盤地図情報の地物と図式の対応表(CSV) "), BorderLayout.WEST);
		jPanelInputCsv0.add(jTextFieldInputCsv0, BorderLayout.CENTER);
		jPanelInputCsv0.add(jButtonInputCsv0, BorderLayout.EAST);
		jButtonInputCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv0, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv1.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv1.add(new JLabel("線・面のシェープファイル定義(CSV) "), BorderLayout.WEST);
		jPanelInputCsv1.add(jTextFieldInputCsv1, BorderLayout.CENTER);
		jPanelInputCsv1.add(jButtonInputCsv1, BorderLayout.EAST);
		jButtonInputCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv2.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv2.add(new JLabel("点のシェープファイル定義(CSV) "), BorderLayout.WEST);
		jPanelInputCsv2.add(jTextFieldInputCsv2, BorderLayout.CENTER);
		jPanelInputCsv2.add(jButtonInputCsv2, BorderLayout.EAST);
		jButtonInputCsv2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv2, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows, one per row panel added below. With a fixed row count, a seventh component
		// would make GridLayout wrap into a second column, so this count must change with the
		// rows.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelInputFolderShp0);
		jPanelSection0.add(jPanelInputFolderShp1);
		jPanelSection0.add(jPanelOutputFolderName);
		jPanelSection0.add(jPanelInputCsv0);
		jPanelSection0.add(jPanelInputCsv1);
		jPanelSection0.add(jPanelInputCsv2);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxTransXY.setSelected(true);
		// The combo box must be filled before setSelectedIndex, which throws
		// IllegalArgumentException for an index past the last entry.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		// Index 8 is reported by getCoordNumber as 9.
		jComboBoxCoordNumber.setSelectedIndex(8);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxTransXY);
		jPanelSection1.add(jPanelCoordNumber);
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
		// A fresh DialogInit keyed by menuName is made on each call. When reading, the file is
		// loaded before the per-component calls; when writing, the per-component calls come first
		// and the save comes last. Each component is tied to its string key, so renaming a key
		// changes which stored entry that field uses.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicit file path is passed together with the land report from appMediator.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldInputFolderShp0, "jTextFieldInputFolderShp0", isRead);
		dialogInit.updateIni(jTextFieldInputFolderShp1, "jTextFieldInputFolderShp1", isRead);
		dialogInit.updateIni(jTextFieldOutputFolderName, "jTextFieldOutputFolderName", isRead);
		dialogInit.updateIni(jTextFieldInputCsv0, "jTextFieldInputCsv0", isRead);
		dialogInit.updateIni(jTextFieldInputCsv1, "jTextFieldInputCsv1", isRead);
		dialogInit.updateIni(jTextFieldInputCsv2, "jTextFieldInputCsv2", isRead);
		dialogInit.updateIni(jCheckBoxTransXY, "jCheckBoxTransXY", isRead);
		// The combo box overload takes one more argument, which is passed as null here.
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		// Saving waits until every component has been pushed, so the file holds the whole current
		// dialog state.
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
	 * 基盤地図情報のSHPのフォルダ
	 * @return String
	 */
	String getInputFolderShp0() {
		return jTextFieldInputFolderShp0.getText();
	}

	/**
	 * SHP入力フォルダ(追加)
	 * @return String
	 */
	String getInputFolderShp1() {
		return jTextFieldInputFolderShp1.getText();
	}

	/**
	 * SHP出力フォルダ
	 * @return String
	 */
	String getOutputFolderName() {
		return jTextFieldOutputFolderName.getText();
	}

	/**
	 * 基盤地図情報の地物と図式の対応表(CSV)
	 * @return String
	 */
	String getInputCsv0() {
		return jTextFieldInputCsv0.getText();
	}

	/**
	 * 線・面のシェープファイル定義(CSV)
	 * @return String
	 */
	String getInputCsv1() {
		return jTextFieldInputCsv1.getText();
	}

	/**
	 * 点のシェープファイル定義(CSV)
	 * @return String
	 */
	String getInputCsv2() {
		return jTextFieldInputCsv2.getText();
	}

	/**
	 * 平面直角座標に変換する の場合true
	 * @return boolean
	 */
	boolean isTransXY() {
		return jCheckBoxTransXY.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Converts the zero-based index to a one-based number: the default index 8 gives 9 and the
		// first entry gives 1. With no selection the index is -1, so the result is 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing field, so at most one warning appears per OK press, in the
		// order the rows are laid out. The label strings name the field in that warning. The
		// checkbox and the combo box are not checked.
		if (!SwingUtil.checkString(menuName, "基盤地図情報のSHPのフォルダ", jTextFieldInputFolderShp0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "SHP入力フォルダ(追加)", jTextFieldInputFolderShp1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "SHP出力フォルダ", jTextFieldOutputFolderName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "基盤地図情報の地物と図式の対応表(CSV)", jTextFieldInputCsv0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "線・面のシェープファイル定義(CSV)", jTextFieldInputCsv1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "点のシェープファイル定義(CSV)", jTextFieldInputCsv2)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, which is only meaningful after pack; the constructor has
		// already run pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// Component.getLocation returns a new Point, so translating it below does not move the
		// parent.
		Point pointParent = parent.getLocation();
		// Shifts the parent's top-left corner by half the size difference. For example, a 800x600
		// parent at (100,50) with a 400x300 dialog gives (100+200, 50+150) = (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right and bottom edges inside the screen, and max then keeps x and y at
		// least 0. The max wins when the dialog is larger than the screen, pinning it to the
		// top-left corner.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open, with nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving to the default file on every accepted OK means the next dialog built with this
		// menu name starts from these values through the constructor's updateIni(true, null).
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait; the components are kept, so the getters still return what
		// was entered.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel, so edits made in this showing are not seen by the next
		// dialog built.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result writes nothing. In either case the dialog stays open and isOK is
		// untouched.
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
			// Loading from the chosen file replaces the field values in place, without closing the
			// dialog or changing isOK.
			updateIni(true, file);
		}
	}
}
