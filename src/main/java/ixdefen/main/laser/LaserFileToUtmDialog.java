/*
 * Builds a modal dialog that gathers a point-file folder, the column layout of the text, a plane
 * rectangular coordinate system number, an optional UTM zone number and an output folder, and
 * returns them through package-private getters. The constructor stores the menu name and mediator,
 * lays out the components, loads the saved values over the built-in defaults, then sizes the
 * window. A caller resets the dialog with initialize, places it with setLocationToCenter, shows
 * it, and reads isOK and the getters after it closes. OK validates and saves to the default store;
 * the settings buttons read or write a chosen file and report through the mediator.
 */
package ixdefen.main.laser;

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
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * UTMファイルへ変換 の ダイアログ
 */
class LaserFileToUtmDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Supplies the parent frame for the folder choosers and the report used when a chosen settings
	 * file is read or written; it is dereferenced only when those actions run.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by a successful OK, and false by Cancel or initialize; closing the window any
	 * other way leaves it as it was.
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
	private final JTextField jTextFieldFolderOpen = new JTextField();
	private final JButton jButtonFolderOpen = new JButton("選択...");
	private final JPanel jPanelFolderOpen = new JPanel();
	/**
	 * Keeps the two column-layout buttons mutually exclusive.
	 */
	private final ButtonGroup buttonGroupTxtType = new ButtonGroup();
	private final JPanel jPanelTxtType = new JPanel();
	private final JRadioButton jRadioButtonTxtType123 = new JRadioButton("X,Y,Z");
	private final JRadioButton jRadioButtonTxtType234 = new JRadioButton("点名,X,Y,Z");
	private final JTextField jTextFieldCoordNumber = new JTextField();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Only its state is reported, by isZoneNumber; the zone text field stays editable and is read
	 * and validated whether or not the box is ticked.
	 */
	private final JCheckBox jCheckBoxZoneNumber = new JCheckBox("ゾーン番号を指定する(指定しない場合は点の経度から決める)");
	private final JTextField jTextFieldZoneNumber = new JTextField();
	private final JPanel jPanelZoneNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderSave = new JTextField();
	private final JButton jButtonFolderSave = new JButton("選択...");
	private final JPanel jPanelFolderSave = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserFileToUtmDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		// Assigned before jbInit and updateIni, since the listeners and the read of a chosen
		// settings file both use it.
		this.appMediator = appMediator;
		// A layout failure is printed and construction carries on, so the settings are still
		// loaded and the window still packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading after jbInit lets saved values replace the defaults set there, such as the
		// column type and the two number fields; pack comes last to fit them.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) blocks until the dialog is
		// disposed or hidden.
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
				DialogHelp.processHelp("LaserFileToUtmDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpen.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpen.add(new JLabel("点のファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderOpen.add(jTextFieldFolderOpen, BorderLayout.CENTER);
		jPanelFolderOpen.add(jButtonFolderOpen, BorderLayout.EAST);
		jButtonFolderOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the settings buttons, the folder choosers use the mediator's land frame
				// as their parent rather than this dialog.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpen, appMediator.getLandFrame());
			}
		});
		jPanelTxtType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTxtType.add(jRadioButtonTxtType123);
		jPanelTxtType.add(jRadioButtonTxtType123);
		// Default selection, which the saved settings may replace.
		jRadioButtonTxtType123.setSelected(true);
		buttonGroupTxtType.add(jRadioButtonTxtType234);
		jPanelTxtType.add(jRadioButtonTxtType234);
		// Inserted at index 0 after the buttons so the label comes first in the single GridLayout
		// row.
		jPanelTxtType.add(new JLabel("テキストの列 "), 0);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jTextFieldCoordNumber, BorderLayout.CENTER);
		// Default text, set before the constructor loads saved settings, which may replace it.
		jTextFieldCoordNumber.setText("9");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFolderOpen, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelTxtType, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordNumber, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelZoneNumber.setLayout(new BorderLayout(0, 0));
		jPanelZoneNumber.add(new JLabel("ゾーン番号 "), BorderLayout.WEST);
		jPanelZoneNumber.add(jTextFieldZoneNumber, BorderLayout.CENTER);
		// Default text, likewise replaced by any saved value when the constructor loads settings.
		jTextFieldZoneNumber.setText("54");
		jPanelSection1.setBorder(new TitledBorder(null, "UTM", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		// The checkbox and the zone row fill rows 0 and 1 of the UTM section, both stretched to
		// full width by weightx 1.0 and HORIZONTAL fill.
		jPanelSection1.add(jCheckBoxZoneNumber, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelZoneNumber, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelFolderSave.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave.add(new JLabel("UTMファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelFolderSave.add(jTextFieldFolderSave, BorderLayout.CENTER);
		jPanelFolderSave.add(jButtonFolderSave, BorderLayout.EAST);
		jButtonFolderSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelFolderSave, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit keyed by menuName is created on every call, so nothing from an earlier
		// call is carried over.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read the file is loaded before the per-component calls; a null file uses the default
		// store, and otherwise the chosen path is read with the mediator's land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The keys are the field names as strings; the same key must be used for reading and
		// writing a component, or saved values will not find their way back.
		dialogInit.updateIni(jTextFieldFolderOpen, "jTextFieldFolderOpen", isRead);
		dialogInit.updateIni(jRadioButtonTxtType123, "jRadioButtonTxtType123", isRead);
		dialogInit.updateIni(jRadioButtonTxtType234, "jRadioButtonTxtType234", isRead);
		dialogInit.updateIni(jTextFieldCoordNumber, "jTextFieldCoordNumber", isRead);
		dialogInit.updateIni(jCheckBoxZoneNumber, "jCheckBoxZoneNumber", isRead);
		dialogInit.updateIni(jTextFieldZoneNumber, "jTextFieldZoneNumber", isRead);
		dialogInit.updateIni(jTextFieldFolderSave, "jTextFieldFolderSave", isRead);
		// On write the save comes only after every component has been passed; a chosen file is
		// written with the mediator's land report.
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
		// Only the flag is reset; the field values stay as last loaded or edited.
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
	 * 点のファイルのフォルダ
	 * @return String
	 */
	String getFolderOpen() {
		// The getters read the live component state, which is kept after dispose, so they return
		// what was on screen when OK was pressed.
		return jTextFieldFolderOpen.getText();
	}

	/**
	 * 点名,X,Y,Z の場合true
	 * @return boolean
	 */
	boolean isTxtType234() {
		// Only the point-name layout has a getter, so callers treat false as the X,Y,Z layout.
		return jRadioButtonTxtType234.isSelected();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordNumber() {
		// Parses the text on every call with StringUtil.parseInt; when isOK is true, checkValid
		// has already passed this field.
		return StringUtil.parseInt(jTextFieldCoordNumber.getText());
	}

	/**
	 * ゾーン番号を指定する(指定しない場合は点の経度から決める) の場合true
	 * @return boolean
	 */
	boolean isZoneNumber() {
		return jCheckBoxZoneNumber.isSelected();
	}

	/**
	 * ゾーン番号
	 * @return int
	 */
	int getZoneNumber() {
		// Returned whatever the checkbox state is; callers decide whether to use it through
		// isZoneNumber.
		return StringUtil.parseInt(jTextFieldZoneNumber.getText());
	}

	/**
	 * UTMファイルの出力フォルダ
	 * @return String
	 */
	String getFolderSave() {
		return jTextFieldFolderSave.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure; the zone number is checked even
		// when the checkbox is off, so it takes part in validation either way.
		if (!SwingUtil.checkString(menuName, "点のファイルのフォルダ", jTextFieldFolderOpen)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "平面直角座標系番号", jTextFieldCoordNumber, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "ゾーン番号", jTextFieldZoneNumber, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "UTMファイルの出力フォルダ", jTextFieldFolderSave)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps to the screen: a 500x400 dialog over a 300x200 parent
		// at (10,10) is offset by (-100,-100) to (-90,-90), and max pulls it back to (0,0).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right or bottom edge on screen and max keeps the left or top edge at zero
		// or beyond; max is applied last, so a dialog larger than the screen is pinned at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the method returns without closing, so the dialog stays open and
		// nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Settings are saved to the default store before the flag is set and the window disposed,
		// so the next construction starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so edits made in this session are gone at the next construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the values on screen but does not write them to the
		// default store until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
