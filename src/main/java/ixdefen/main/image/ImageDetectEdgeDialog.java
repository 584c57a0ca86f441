/*
 * Modal dialog for edge detection on JPEG files: an input folder, a choice of Laplacian, Sobel or
 * Canny, a preset for each filter, and an output folder. Every preset row stays editable whatever
 * filter is selected, and the getters report each row on its own. The caller therefore has to look
 * at the chosen filter to know which preset applies. Construction, settings persistence,
 * validation and the OK/cancel flow follow the same order as in the other image dialogs: build the
 * widgets, load the default settings, pack, then on OK validate, save, flag and dispose.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * エッジ検出 のダイアログ
 */
class ImageDetectEdgeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the DialogInit name and as the first argument of the validation
	 * warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK passes validation. Cancel and initialize clear it, and closing from the
	 * title bar leaves it as it was.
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
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupFilter = new ButtonGroup();
	private final JPanel jPanelFilter = new JPanel();
	private final JRadioButton jRadioButtonFilterLaplacian = new JRadioButton("Laplacian");
	private final JRadioButton jRadioButtonFilterSobel = new JRadioButton("Sobel");
	private final JRadioButton jRadioButtonFilterCanny = new JRadioButton("Canny");
	/**
	 * Holds the aperture sizes as text, "1", "3", "5" and "7", which getApatureSize parses back
	 * into an int.
	 */
	private final JComboBox<String> jComboBoxApatureSize = new JComboBox<String>();
	private final JPanel jPanelApatureSize = new JPanel();
	private final ButtonGroup buttonGroupSobel = new ButtonGroup();
	private final JPanel jPanelSobel = new JPanel();
	/**
	 * Order and aperture appear only in the labels; the dialog exposes each option as a boolean,
	 * never as numbers.
	 */
	private final JRadioButton jRadioButtonSobel_1_0_5 = new JRadioButton("X方向1次 Y方向0次 アパチャー5");
	private final JRadioButton jRadioButtonSobel_1_0_7 = new JRadioButton("X方向1次 Y方向0次 アパチャー7");
	private final ButtonGroup buttonGroupCanny = new ButtonGroup();
	private final JPanel jPanelCanny = new JPanel();
	/**
	 * Like the Sobel options, each threshold and aperture preset is reported only through its own
	 * isCanny getter.
	 */
	private final JRadioButton jRadioButtonCanny_40_200_3 = new JRadioButton("閾値40,200 アパチャー3");
	private final JRadioButton jRadioButtonCanny_40_200_5 = new JRadioButton("閾値40,200 アパチャー5");
	private final JRadioButton jRadioButtonCanny_40_200_7 = new JRadioButton("閾値40,200 アパチャー7");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageDetectEdgeDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A jbInit exception is printed and construction continues with whatever widgets were
		// built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads the default settings into the widgets after they exist and before pack, so
		// restored text is counted in the packed size.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) return only after dispose, when isOK and the getters
		// are final.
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
				DialogHelp.processHelp("ImageDetectEdgeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: input, filter and output sections.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg.add(new JLabel("JPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field is handed to the picker so the chosen folder can be written into it;
				// the false and 0 arguments are passed as they stand.
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenJpg);
		jPanelCenter.add(jPanelSection0);
		jPanelFilter.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFilter.add(jRadioButtonFilterLaplacian);
		jPanelFilter.add(jRadioButtonFilterLaplacian);
		// Laplacian is the default filter until the loaded settings say otherwise.
		jRadioButtonFilterLaplacian.setSelected(true);
		buttonGroupFilter.add(jRadioButtonFilterSobel);
		jPanelFilter.add(jRadioButtonFilterSobel);
		buttonGroupFilter.add(jRadioButtonFilterCanny);
		jPanelFilter.add(jRadioButtonFilterCanny);
		jComboBoxApatureSize.addItem("1");
		jComboBoxApatureSize.addItem("3");
		jComboBoxApatureSize.addItem("5");
		jComboBoxApatureSize.addItem("7");
		// Index 1 selects "3" as the default aperture size.
		jComboBoxApatureSize.setSelectedIndex(1);
		jPanelApatureSize.setLayout(new BorderLayout(0, 0));
		// Only the caption ties this combo to Laplacian; it is neither enabled nor disabled when
		// the filter choice changes.
		jPanelApatureSize.add(new JLabel("Laplacian のアパチャーサイズ "), BorderLayout.WEST);
		jPanelApatureSize.add(jComboBoxApatureSize, BorderLayout.CENTER);
		jPanelSobel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSobel.add(jRadioButtonSobel_1_0_5);
		jPanelSobel.add(jRadioButtonSobel_1_0_5);
		// Each preset group has its own ButtonGroup, so one Sobel and one Canny preset are always
		// selected alongside the filter choice.
		jRadioButtonSobel_1_0_5.setSelected(true);
		buttonGroupSobel.add(jRadioButtonSobel_1_0_7);
		jPanelSobel.add(jRadioButtonSobel_1_0_7);
		// Added last but inserted at index 0 so the caption comes before its buttons in the row.
		jPanelSobel.add(new JLabel("Sobel "), 0);
		jPanelCanny.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCanny.add(jRadioButtonCanny_40_200_3);
		jPanelCanny.add(jRadioButtonCanny_40_200_3);
		jRadioButtonCanny_40_200_3.setSelected(true);
		buttonGroupCanny.add(jRadioButtonCanny_40_200_5);
		jPanelCanny.add(jRadioButtonCanny_40_200_5);
		buttonGroupCanny.add(jRadioButtonCanny_40_200_7);
		jPanelCanny.add(jRadioButtonCanny_40_200_7);
		jPanelCanny.add(new JLabel("Canny "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "フィルタ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: filter choice, aperture size, Sobel presets, Canny presets.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelFilter);
		jPanelSection1.add(jPanelApatureSize);
		jPanelSection1.add(jPanelSobel);
		jPanelSection1.add(jPanelCanny);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("JPEGファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveJpg);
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
		// A new DialogInit per call; values pass between calls only through the settings files.
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before the widget updates so they receive the loaded values; an
		// explicit file is read by absolute path with the mediator's land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// With isRead true each call copies the stored value into the widget, otherwise the
		// widget's value into dialogInit; the key strings must stay stable for older settings
		// files to keep loading.
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jRadioButtonFilterLaplacian, "jRadioButtonFilterLaplacian", isRead);
		dialogInit.updateIni(jRadioButtonFilterSobel, "jRadioButtonFilterSobel", isRead);
		dialogInit.updateIni(jRadioButtonFilterCanny, "jRadioButtonFilterCanny", isRead);
		// The combo variant takes an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxApatureSize, "jComboBoxApatureSize", null, isRead);
		// Every preset button is stored under its own key, both for the inactive filters and for
		// the active one.
		dialogInit.updateIni(jRadioButtonSobel_1_0_5, "jRadioButtonSobel_1_0_5", isRead);
		dialogInit.updateIni(jRadioButtonSobel_1_0_7, "jRadioButtonSobel_1_0_7", isRead);
		dialogInit.updateIni(jRadioButtonCanny_40_200_3, "jRadioButtonCanny_40_200_3", isRead);
		dialogInit.updateIni(jRadioButtonCanny_40_200_5, "jRadioButtonCanny_40_200_5", isRead);
		dialogInit.updateIni(jRadioButtonCanny_40_200_7, "jRadioButtonCanny_40_200_7", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		// The write follows all the copies, so the file receives the complete state.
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
		// Resets the result flag so that closing without either button does not report an earlier
		// OK.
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
	 * JPEGファイル入力フォルダ
	 * @return String
	 */
	String getOpenJpg() {
		// Raw text of the input field; non-empty text is guaranteed only once OK has gone through
		// checkValid.
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * Laplacian の場合true
	 * @return boolean
	 */
	boolean isFilterLaplacian() {
		return jRadioButtonFilterLaplacian.isSelected();
	}

	/**
	 * Sobel の場合true
	 * @return boolean
	 */
	boolean isFilterSobel() {
		return jRadioButtonFilterSobel.isSelected();
	}

	/**
	 * Canny の場合true
	 * @return boolean
	 */
	boolean isFilterCanny() {
		return jRadioButtonFilterCanny.isSelected();
	}

	/**
	 * X方向1次 Y方向0次 アパチャー5 の場合true
	 * @return boolean
	 */
	boolean isSobel_1_0_5() {
		return jRadioButtonSobel_1_0_5.isSelected();
	}

	/**
	 * X方向1次 Y方向0次 アパチャー7 の場合true
	 * @return boolean
	 */
	boolean isSobel_1_0_7() {
		return jRadioButtonSobel_1_0_7.isSelected();
	}

	/**
	 * 閾値40,200 アパチャー3 の場合true
	 * @return boolean
	 */
	boolean isCanny_40_200_3() {
		return jRadioButtonCanny_40_200_3.isSelected();
	}

	/**
	 * 閾値40,200 アパチャー5 の場合true
	 * @return boolean
	 */
	boolean isCanny_40_200_5() {
		return jRadioButtonCanny_40_200_5.isSelected();
	}

	/**
	 * 閾値40,200 アパチャー7 の場合true
	 * @return boolean
	 */
	boolean isCanny_40_200_7() {
		return jRadioButtonCanny_40_200_7.isSelected();
	}

	/**
	 * JPEGファイル出力フォルダ
	 * @return String
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Returns at the first empty field, so one warning at most per OK press, with the input
		// folder checked first.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "JPEGファイル出力フォルダ", jTextFieldSaveJpg)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs the packed size from the constructor; before pack the size would be zero.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent. Example: parent at (0, 0) sized 1000x800 and dialog 500x400 gives
		// (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on the primary screen. On a 1920x1080 screen, a 500-wide dialog
		// computed at x 1600 is moved to 1420, and one larger than the screen goes to 0.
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
		// Settings are saved only after validation succeeds and before dispose, so the next time
		// the dialog is built it restores these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written, so the default settings file keeps the values from before this
		// session.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing happens when no file is returned.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading overwrites every widget, including the filter and preset choices, without saving
		// anything.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * Laplacian のアパチャーサイズ
	 * @return int
	 */
	int getApatureSize() {
		// Casts the selected item to String, which holds because jbInit adds only strings; for
		// example "5" yields 5. The result does not depend on which filter is selected.
		return StringUtil.parseInt((String) jComboBoxApatureSize.getSelectedItem());
	}
}
