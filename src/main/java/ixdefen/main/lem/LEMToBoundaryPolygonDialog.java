/*
 * Builds and runs a modal dialog that collects the inputs for turning LEM data into boundary
 * polygons: an LEM input folder, three checkbox flags, and output locations. The outputs are
 * per-LEM shapefile and DXF folders and combined shapefile and DXF files. The constructor builds
 * the components in jbInit, then loads the stored values through updateIni and sizes the window.
 * Once setVisible returns, isOK and the getters expose the result. OK validates, persists the
 * fields and closes; Cancel only closes. The save and open settings buttons send a user-chosen
 * file through the same updateIni.
 */
package ixdefen.main.lem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * LEMから境界ポリゴンファイル作成 の ダイアログ
 */
class LEMToBoundaryPolygonDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes, and set back to false by Cancel
	 * and initialize. Closing from the window frame leaves it unchanged, so a value from an
	 * earlier showing survives unless initialize is called first.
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
	private final JTextField jTextFieldOpenLem = new JTextField();
	private final JButton jButtonOpenLem = new JButton("選択...");
	private final JPanel jPanelOpenLem = new JPanel();
	private final JCheckBox jCheckBoxCodeLand = new JCheckBox("陸部");
	private final JCheckBox jCheckBoxCode9999 = new JCheckBox("水部(-9999)");
	private final JCheckBox jCheckBoxCode8888 = new JCheckBox("浸水部(-8888)");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton("選択...");
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp1 = new JTextField();
	private final JButton jButtonSaveShp1 = new JButton("選択...");
	private final JPanel jPanelSaveShp1 = new JPanel();
	private final JTextField jTextFieldSaveDxf1 = new JTextField();
	private final JButton jButtonSaveDxf1 = new JButton("選択...");
	private final JPanel jPanelSaveDxf1 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LEMToBoundaryPolygonDialog(String menuName, AppMediator appMediator) {
		// The menu name doubles as the window title and as the key passed to DialogInit, the file
		// choosers for settings, and every validation warning.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Any exception from building the layout is only printed, so construction continues
			// and the dialog may appear partly built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the fields and the default checkbox states already exist when
		// stored values are applied to them.
		updateIni(true, null);
		// Packing comes last so the preferred size accounts for the text loaded from the stored
		// settings.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until one of the handlers below calls
		// dispose.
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
				// The help key is a literal string, so renaming the class does not change which
				// help entry opens.
				DialogHelp.processHelp("LEMToBoundaryPolygonDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Y_AXIS stacks the three titled sections top to bottom in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenLem.setLayout(new BorderLayout(0, 0));
		jPanelOpenLem.add(new JLabel("LEMのフォルダ "), BorderLayout.WEST);
		jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
		jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
		jButtonOpenLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its selection into jTextFieldOpenLem, which getOpenLem reads
				// back later.
				DialogOpen.selectOpenLem(false, jTextFieldOpenLem, appMediator.getLandFrame());
			}
		});
		// All three codes start selected; stored settings read later in the constructor are
		// applied over these defaults.
		jCheckBoxCodeLand.setSelected(true);
		jCheckBoxCode9999.setSelected(true);
		jCheckBoxCode8888.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows matching the four components added next; GridLayout gives each row the same
		// height.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenLem);
		jPanelSection0.add(jCheckBoxCodeLand);
		jPanelSection0.add(jCheckBoxCode9999);
		jPanelSection0.add(jCheckBoxCode8888);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("シェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The folder rows pass false as the first argument, while the combined-file rows
				// in section 2 pass true.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf0.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf0.add(new JLabel("DXFの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力(LEMごと)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp0);
		jPanelSection1.add(jPanelSaveDxf0);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp1.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp1.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp1.add(jTextFieldSaveShp1, BorderLayout.CENTER);
		jPanelSaveShp1.add(jButtonSaveShp1, BorderLayout.EAST);
		jButtonSaveShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf1.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf1.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf1.add(jTextFieldSaveDxf1, BorderLayout.CENTER);
		jPanelSaveDxf1.add(jButtonSaveDxf1, BorderLayout.EAST);
		jButtonSaveDxf1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力(まとめて)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp1);
		jPanelSection2.add(jPanelSaveDxf1);
		jPanelCenter.add(jPanelSection2);
		// The sections fill the center and the button row sits along the bottom edge of the
		// dialog.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is built on every call, so nothing carries over between a read and a
		// later write except the field contents.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading must happen before the field transfers below so they receive the loaded values;
		// with a null file the default settings store is read.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field name as a string; changing a key makes previously stored values
		// for that field unreachable.
		dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", isRead);
		dialogInit.updateIni(jCheckBoxCodeLand, "jCheckBoxCodeLand", isRead);
		dialogInit.updateIni(jCheckBoxCode9999, "jCheckBoxCode9999", isRead);
		dialogInit.updateIni(jCheckBoxCode8888, "jCheckBoxCode8888", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", isRead);
		dialogInit.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf1, "jTextFieldSaveDxf1", isRead);
		// Saving comes after the transfers so the values just copied out of the fields are the
		// ones written.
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
	 * LEMのフォルダ
	 * @return String
	 */
	String getOpenLem() {
		return jTextFieldOpenLem.getText();
	}

	/**
	 * 陸部 の場合true
	 * @return boolean
	 */
	boolean isCodeLand() {
		return jCheckBoxCodeLand.isSelected();
	}

	/**
	 * 水部(-9999) の場合true
	 * @return boolean
	 */
	boolean isCode9999() {
		return jCheckBoxCode9999.isSelected();
	}

	/**
	 * 浸水部(-8888) の場合true
	 * @return boolean
	 */
	boolean isCode8888() {
		return jCheckBoxCode8888.isSelected();
	}

	/**
	 * シェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShp0() {
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * DXFの保存フォルダ
	 * @return String
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getSaveShp1() {
		return jTextFieldSaveShp1.getText();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf1() {
		return jTextFieldSaveDxf1.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the LEM folder is required here; the checkboxes and the four output fields are
		// passed through as entered.
		if (!SwingUtil.checkString(menuName, "LEMのフォルダ", jTextFieldOpenLem)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centered over the parent and then clamped to the screen. Example: parent
		// at (100, 50) with size 800×600, dialog 400×300, screen 1920×1080; the offset is (200,
		// 150), giving (300, 200), and both clamps leave it unchanged.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Min keeps the right edge on screen and max keeps the left edge at or above 0. If the
		// dialog is wider than the screen, min goes negative and max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open with its fields untouched, so the user can
		// correct them.
		if (!checkValid()) {
			return;
		}
		// Settings go to the default store only on a successful OK. The flag is set before dispose
		// so the caller sees true when setVisible returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel persists nothing, so edits made in this session are lost unless they were saved
		// to a file explicitly.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser skips the write entirely.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field contents at once, but they reach the default store only if OK
		// is pressed afterward.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
