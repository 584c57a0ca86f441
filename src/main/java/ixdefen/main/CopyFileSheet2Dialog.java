/*
 * Shows a modal Swing dialog that collects the settings for a copy job: a source folder, a
 * destination folder, a polygon shapefile, a map-level choice and a copy method. Callers read
 * these settings back through package-private getters. The constructor builds the layout in
 * jbInit, then calls updateIni(true, ...), which fills every component from a DialogInit settings
 * store. A caller should call initialize() before showing the dialog and read isOK() after it
 * closes. OK validates through checkValid, writes the current values to the default store, sets
 * isOK and disposes. Cancel only clears isOK and disposes, and two extra buttons save or load the
 * settings to or from a chosen file.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ファイルコピー
 *
 */
class CopyFileSheet2Dialog extends JDialog {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both names are passed to every new DialogInit, so together they pick which stored settings
	 * this dialog reads and writes; menuName also appears in the title and in validation messages.
	 */
	private String menuName;
	private String classNameAction;

	private AppMediator appMediator;

	/**
	 * Stays false until processOk passes validation; initialize and processCancel set it back to
	 * false, so a reused dialog never reports an earlier success.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JTextField jTextFieldSaveAny = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenAny = new JPanel();
	private final JButton jButtonOpenAny = new JButton();
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
	private final BorderLayout bl_jPanelSaveAny = new BorderLayout();
	private final JButton jButtonSaveAny = new JButton();
	private final JPanel jPanelSaveAny = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelReferShpPolygon = new JPanel();
	private final JRadioButton jRadioButtonReferShpPolygon = new JRadioButton(
			"ポリゴンのシェープファイル");
	/**
	 * Holds a single button, jRadioButtonReferShpPolygon, which jbInit selects; stored settings
	 * loaded in updateIni can still change that state.
	 */
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JTextField jTextFieldReferShpPolygon = new JTextField();
	private final JButton jButtonReferShpPolygon = new JButton();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCommand = new JPanel();
	private final JRadioButton jRadioButtonCommandDos = new JRadioButton(
			"DOSのCOPYコマンド");
	private final JRadioButton jRadioButtonCommandStream = new JRadioButton(
			"ファイルをリードし、保存する");
	private final ButtonGroup buttonGroupCommand = new ButtonGroup();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRedioButtonMapLevelNormal = new JRadioButton(
			"250, 500, 1000, 2500, 5000");
	private final JRadioButton jRadioButtonMapLevel002500Four = new JRadioButton(
			"2500の4分割");
	/**
	 * Groups the two map-level buttons so that clicking one clears the other; isMapLevelNormal and
	 * isMapLevel002500Four read them separately.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();

	/**
	 * コンストラクタ
	 */
	CopyFileSheet2Dialog(String menuName, String classNameAction,
			File initFile, AppMediator appMediator) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)" + "」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = appMediator;

		// An exception from jbInit is printed and swallowed, so the dialog is still constructed
		// and updateIni still runs on whatever layout was built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A null initFile makes updateIni read the default store for this menu instead of a chosen
		// file.
		updateIni(true, initFile);
	}

	/**
	 * ビジュアルエディタ設定メソッド
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, setVisible(true) blocks the caller until dispose, which lets the caller
		// check isOK() right after the dialog closes.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));

		final JPanel panel = new JPanel();
		jPanelCenterCenter.add(panel, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"\u7BC4\u56F2\u3092\u53C2\u7167", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Rows 1 and columns 0 gives a single row whose column count grows with the children
		// added.
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelReferShpPolygon.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"ポリゴンと重なる図郭をコピー", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		panel.add(jPanelReferShpPolygon);
		jPanelReferShpPolygon.setLayout(new BorderLayout(0, 0));
		buttonGroupMethod.add(jRadioButtonReferShpPolygon);
		jRadioButtonReferShpPolygon.setSelected(true);
		jPanelReferShpPolygon.add(jRadioButtonReferShpPolygon,
				BorderLayout.WEST);
		jTextFieldReferShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelReferShpPolygon.add(jTextFieldReferShpPolygon, BorderLayout.CENTER);
		jButtonReferShpPolygon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogOpen.selectOpenShp(true, jTextFieldReferShpPolygon,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonReferShpPolygon.setText("選択...");
		jPanelReferShpPolygon.add(jButtonReferShpPolygon, BorderLayout.EAST);

		jPanelCommand.setBorder(new TitledBorder(null, "\u65B9\u6CD5",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
		// Two rows, one per copy-method radio button, stacked vertically.
		jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
		buttonGroupCommand.add(jRadioButtonCommandDos);
		jRadioButtonCommandDos.setSelected(true);
		jPanelCommand.add(jRadioButtonCommandDos);
		buttonGroupCommand.add(jRadioButtonCommandStream);
		jPanelCommand.add(jRadioButtonCommandStream);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(new GridLayout(3, 0, 0, 0));
		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterNorth.add(jPanelOpenAny);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"\u30B3\u30D4\u30FC\u5143\u306E\u30D5\u30A9\u30EB\u30C0\uFF08\u30D5\u30A1\u30A4\u30EB\u540D\u304C\u56F3\u90ED\u540D\u306B\u306A\u3063\u3066\u3044\u308B\u30D5\u30A1\u30A4\u30EB\u304C\u5BFE\u8C61\uFF09",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);
		jButtonOpenAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);

		jPanelMapLevel.setBorder(new TitledBorder(null, "\u5730\u56F3\u60C5\u5831\u30EC\u30D9\u30EB",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterNorth.add(jPanelMapLevel);
		// Zero rows and two columns places both map-level buttons side by side, adding rows only
		// if more buttons are added.
		jPanelMapLevel.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMapLevel.add(jRedioButtonMapLevelNormal);
		jRedioButtonMapLevelNormal.setSelected(true);
		jPanelMapLevel.add(jRedioButtonMapLevelNormal);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel002500Four);
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// The empty label fills the first of the two rows, so the destination panel sits below a
		// blank gap.
		jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
		jTextFieldSaveAny.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveAny.setText("選択...");
		jButtonSaveAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogSave.selectSaveAny(false, jTextFieldSaveAny,
						appMediator.getLandFrame());
			}
		});
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jPanelSaveAny);
		jPanelSaveAny.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "コピー先のフォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveAny.setLayout(bl_jPanelSaveAny);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogHelp.processHelp("CopyFileSheet2Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 初期値を読む、または保存する
	 */
	void updateIni(boolean isLoad, File initFile) {
		// A fresh DialogInit is created on each call, so nothing carries over between a load and a
		// later save except what was written to storage.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// On load the store must be read before the per-component transfers below, otherwise the
		// components would receive values from an empty store.
		if (isLoad) {
			if (initFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(initFile.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}

		// Each key string is how a value is found in saved settings; renaming a key stops earlier
		// saved values from being applied to that component.
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isLoad);
		dialogInit.updateIni(jRedioButtonMapLevelNormal, "jRedioButtonMapLevelNormal", isLoad);
		dialogInit.updateIni(jRadioButtonMapLevel002500Four, "jRadioButtonMapLevel002500Four", isLoad);
		dialogInit.updateIni(jRadioButtonReferShpPolygon, "jRadioButtonReferShpPolygon", isLoad);
		dialogInit.updateIni(jTextFieldReferShpPolygon, "jTextFieldReferShpPolygon", isLoad);
		dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", isLoad);
		dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", isLoad);
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isLoad);

		// On save the file is written only after every component has handed its value to
		// dialogInit, so the order of these two blocks matters.
		if (isLoad == false) {
			if (initFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(initFile.getAbsolutePath(),
						appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの動作制御.
	 */
	private void updateEnabled() {

	}

	/**
	 * 初期化
	 */
	void initialize() {
		updateEnabled();

		// Clearing isOK here means a dialog shown again reports false unless OK succeeds again.
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	boolean isMapLevelNormal() {
		return jRedioButtonMapLevelNormal.isSelected();
	}

	boolean isMapLevel002500Four() {
		return jRadioButtonMapLevel002500Four.isSelected();
	}

	boolean isReferShpPolygon() {
		return jRadioButtonReferShpPolygon.isSelected();
	}

	String getReferShpPolygon() {
		return jTextFieldReferShpPolygon.getText();
	}

	boolean isCommandDos() {
		return jRadioButtonCommandDos.isSelected();
	}

	boolean isCommandStream() {
		return jRadioButtonCommandStream.isSelected();
	}

	String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}

	private boolean checkValid() {
		// Checks run in order and the first failing one ends validation, so at most one problem is
		// reported per click.
		if (SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenAny) == false) {
			return false;
		}
		if (SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveAny) == false) {
			return false;
		}

		// The comparison ignores letter case, so "C:\Data" and "c:\data" count as the same folder
		// and are rejected; it compares raw text, not resolved paths.
		if (jTextFieldOpenAny.getText().compareToIgnoreCase(
				jTextFieldSaveAny.getText()) == 0) {
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}

		return true;
	}

	void setLocationToCenter(JFrame jFrameParent) {
		Dimension dim = getSize();
		Dimension dimParent = jFrameParent.getSize();
		Dimension dimDisplay = getToolkit().getScreenSize();

		Point p = jFrameParent.getLocation();

		// Moves the parent's top-left corner by half the size difference; for example, a parent
		// 800x600 at (100,50) and a 400x300 dialog give (300,200).
		p.translate((dimParent.width - dim.width) / 2,
				(dimParent.height - dim.height) / 2);

		// Clamps each coordinate into [0, screen size minus dialog size]; for example, a screen
		// 1920 wide, a dialog 400 wide and x=1700 give x=1520, and a dialog wider than the screen
		// ends at 0.
		p.x = Math.max(0, Math.min(p.x, dimDisplay.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, dimDisplay.height - getSize().height));

		setLocation(p.x, p.y);
	}

	/**
	 * OK
	 */
	private void processOk() {
		if (checkValid() == false) {
			return;
		}

		// Settings reach the default store only after validation passes, so a rejected input is
		// never persisted.
		updateIni(false, null);

		// isOK is set before dispose so the caller, released from the modal wait, sees true.
		isOK = true;

		dispose();
	}

	/**
	 * キャンセル
	 */
	private void processCancel() {
		// Cancel saves nothing, so edits made in this session are dropped from the stored
		// settings.
		isOK = false;
		dispose();
	}

	/**
	 * 情報(ini)を保存
	 */
	private void processInitSave() {
		// When no file is returned nothing is written, and the current component values stay as
		// they are.
		File initFile = DialogInit.getFileSave(menuName, this);
		if (initFile != null) {
			updateIni(false, initFile);
		}
	}

	/**
	 * 情報(ini)を開く
	 */
	private void processInitOpen() {
		// When no file is returned the components keep their current values; otherwise every
		// component is overwritten from the chosen file.
		File initFile = DialogInit.getFileOpen(menuName, this);
		if (initFile != null) {
			updateIni(true, initFile);
		}
	}

}
