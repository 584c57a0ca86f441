/*
 * Modal Swing dialog that collects settings for the NIF2 conversion: two layer-code texts and the
 * output path from which NIFToLF2Action derives the .pnt and .pol names. The action creates it
 * once, calls initialize before each showing, and reads isOK and the getters after it closes.
 * Controls get defaults in jbInit and are then overwritten from stored settings by updateIni,
 * which passes both the menu name and the action class name to DialogInit. OK validates the save
 * path, saves the settings and closes; the settings buttons load or save a chosen file without
 * closing.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 筆・長狭物図形情報ファイル等作成(NIF2から) の ダイアログ
 */
class NIFToLF2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Second argument given to DialogInit besides the menu name; NIFToLF2Action passes
	 * Util.getClassName() here.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation; initialize and Cancel set it to false.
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
	private final JTextField jTextFieldPolygonLayer = new JTextField();
	private final JPanel jPanelPolygonLayer = new JPanel();
	private final JTextField jTextFieldAnnotationLayer = new JTextField();
	private final JPanel jPanelAnnotationLayer = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveLf2 = new JTextField();
	private final JButton jButtonSaveLf2 = new JButton("選択...");
	private final JPanel jPanelSaveLf2 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	NIFToLF2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// jbInit must build the components before updateIni fills them; an exception there is
			// only printed and construction continues.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The file argument lets a caller start from a chosen ini file; NIFToLF2Action passes
		// null, so the stored settings are read.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the action's setVisible(true) call blocks until OK or Cancel disposes the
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
				DialogHelp.processHelp("NIFToLF2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelPolygonLayer.setLayout(new BorderLayout(0, 0));
		jPanelPolygonLayer.add(new JLabel("筆・長狭物のポリゴンのレイヤコード (カンマ区切り、空欄は全て) "), BorderLayout.WEST);
		jPanelPolygonLayer.add(jTextFieldPolygonLayer, BorderLayout.CENTER);
		// An empty text is the default, and NIFToLF2Action.parseLayers turns it into null, meaning
		// every layer.
		jTextFieldPolygonLayer.setText("");
		jPanelAnnotationLayer.setLayout(new BorderLayout(0, 0));
		jPanelAnnotationLayer.add(new JLabel("地番の注記のレイヤコード (カンマ区切り、空欄は全て) "), BorderLayout.WEST);
		jPanelAnnotationLayer.add(jTextFieldAnnotationLayer, BorderLayout.CENTER);
		jTextFieldAnnotationLayer.setText("");
		jPanelSection0.setBorder(new TitledBorder(null, "開いているNIF2 (ファイル名が「大字コード_小字コード.dat」なら、そのコードを筆に設定します)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelPolygonLayer);
		jPanelSection0.add(jPanelAnnotationLayer);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveLf2.setLayout(new BorderLayout(0, 0));
		jPanelSaveLf2.add(new JLabel("地籍フォーマット2000ファイル(.pol .pnt) "), BorderLayout.WEST);
		jPanelSaveLf2.add(jTextFieldSaveLf2, BorderLayout.CENTER);
		jPanelSaveLf2.add(jButtonSaveLf2, BorderLayout.EAST);
		jButtonSaveLf2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path lands in jTextFieldSaveLf2; the action derives the .pnt and .pol
				// names from it through getChangedExtension.
				DialogSave.selectSaveAny(true, jTextFieldSaveLf2, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "保存", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveLf2);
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
		// When reading, the file is loaded before the controls are updated; when writing, the
		// controls are copied in first and the file saved last.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys are the names values are stored under; renaming one means values saved
		// under the old name no longer reach that control.
		dialogInit.updateIni(jTextFieldPolygonLayer, "jTextFieldPolygonLayer", isRead);
		dialogInit.updateIni(jTextFieldAnnotationLayer, "jTextFieldAnnotationLayer", isRead);
		dialogInit.updateIni(jTextFieldSaveLf2, "jTextFieldSaveLf2", isRead);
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
		// Only the flag is reset; because the action reuses this dialog, the text fields keep the
		// previous run's entries.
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
	 * 筆・長狭物のポリゴンのレイヤコード (カンマ区切り、空欄は全て)
	 * @return String
	 */
	String getPolygonLayer() {
		// Returned raw; splitting and blank handling happen in NIFToLF2Action.parseLayers.
		return jTextFieldPolygonLayer.getText();
	}

	/**
	 * 地番の注記のレイヤコード (カンマ区切り、空欄は全て)
	 * @return String
	 */
	String getAnnotationLayer() {
		return jTextFieldAnnotationLayer.getText();
	}

	/**
	 * 地籍フォーマット2000ファイル(.pol .pnt)
	 * @return String
	 */
	String getSaveLf2() {
		return jTextFieldSaveLf2.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the save path is checked; the layer texts are not validated here, and their tokens
		// go to StringUtil.parseInt unchecked in parseLayers.
		if (!SwingUtil.checkString(menuName, "保存する地籍フォーマット2000ファイル", jTextFieldSaveLf2)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centers on the parent, e.g. a 1000x700 parent at (0, 0) with a 500x200 dialog gives
		// (250, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Then clamps to the screen so the dialog stays fully visible; a dialog larger than the
		// screen is pinned at 0.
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
		// Settings are saved before closing, so the next construction starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing and leaves the fields as they are.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser means nothing is written; the dialog stays open either way.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading replaces the three field values from the chosen file; a null file changes
		// nothing.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
