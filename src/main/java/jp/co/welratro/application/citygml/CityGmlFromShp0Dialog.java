/*
 * Modal Swing dialog that collects the input for building CityGML from building polygon
 * shapefiles: file-or-folder mode, input path, the lower and upper elevation field names, and the
 * output path. Construction lays out the components, then loads the previously saved settings into
 * them. A caller clears the flag with initialize, shows the dialog, and after it closes reads isOK
 * and the getters, which return the raw field text. OK validates every field, saves the settings
 * and only then sets the flag; Cancel leaves it false. Two further buttons save or load the
 * settings to or from a file the user chooses.
 */
package jp.co.welratro.application.citygml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

/**
 * SHPからCityGML(Building) の ダイアログ
 */
class CityGmlFromShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title and is passed to DialogInit and to each validation and
	 * file-choice call.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by the OK handler after validation; cleared by initialize and Cancel.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenShp = new JTextField(30);
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldFieldNameLower = new JTextField(10);
	private final JPanel jPanelFieldNameLower = new JPanel();
	private final JTextField jTextFieldFieldNameUpper = new JTextField(10);
	private final JPanel jPanelFieldNameUpper = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveGml = new JTextField(30);
	private final JButton jButtonSaveGml = new JButton("選択...");
	private final JPanel jPanelSaveGml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CityGmlFromShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Components must exist before updateIni runs, because reading settings writes into
			// them.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restores the last saved field values and radio selection from the default settings,
		// since the file is null.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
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
				// The help key is a fixed string equal to the class name, so renaming the class
				// does not change it.
				DialogHelp.processHelp("CityGmlFromShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default, and settings read afterwards may switch it to folder.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser receives the text field itself and the file-or-folder mode at click
				// time, so changing the radio button changes what the next click selects.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldNameLower.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameLower.add(new JLabel("建物の下端の標高のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameLower.add(jTextFieldFieldNameLower, BorderLayout.CENTER);
		jTextFieldFieldNameLower.setText("");
		jPanelFieldNameUpper.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameUpper.add(new JLabel("建物の上端の標高のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameUpper.add(jTextFieldFieldNameUpper, BorderLayout.CENTER);
		jTextFieldFieldNameUpper.setText("");
		jPanelSection0.setBorder(new TitledBorder(null, "入力 建物のポリゴンのシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: mode, input path, lower field name, upper field name.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelFieldNameLower);
		jPanelSection0.add(jPanelFieldNameUpper);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveGml.setLayout(new BorderLayout(0, 0));
		jPanelSaveGml.add(new JLabel("CityGMLファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveGml.add(jTextFieldSaveGml, BorderLayout.CENTER);
		jPanelSaveGml.add(jButtonSaveGml, BorderLayout.EAST);
		jButtonSaveGml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Output uses the same file-or-folder mode as the input, so folder input goes with
				// folder output.
				DialogSave.selectSaveGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveGml, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveGml);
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
		// A fresh DialogInit is made on each call. The key strings below must match between
		// reading and writing so that values return to the same components.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// With no file, the default settings for this menu name are read. With a file, its
				// absolute path is used and the land report is passed along.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call copies the stored value into the component or the component into the store,
		// depending on isRead. Both radio buttons are kept so that the group's selection is
		// restored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldFieldNameLower, "jTextFieldFieldNameLower", isRead);
		dialogInit.updateIni(jTextFieldFieldNameUpper, "jTextFieldFieldNameUpper", isRead);
		dialogInit.updateIni(jTextFieldSaveGml, "jTextFieldSaveGml", isRead);
		if (!isRead) {
			if (file == null) {
				// Writing happens only after every component has been copied into dialogInit.
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Call before each showing, because the same instance may be reused and isOK would
		// otherwise keep the previous result.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// False means folder mode, where the paths name folders and every file in the input folder
		// is used.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 建物の下端の標高のフィールド名
	 * @return String
	 */
	String getFieldNameLower() {
		return jTextFieldFieldNameLower.getText();
	}

	/**
	 * 建物の上端の標高のフィールド名
	 * @return String
	 */
	String getFieldNameUpper() {
		return jTextFieldFieldNameUpper.getText();
	}

	/**
	 * CityGMLファイル(フォルダ)
	 * @return String
	 */
	String getSaveGml() {
		return jTextFieldSaveGml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and stop at the first failure, so the user sees one warning at
		// a time, named by the field caption.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "建物の下端の標高のフィールド名", jTextFieldFieldNameLower)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "建物の上端の標高のフィールド名", jTextFieldFieldNameUpper)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CityGMLファイル(フォルダ)", jTextFieldSaveGml)) {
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
		// Example: a parent at (100,100) sized 800x600 with a 400x300 dialog gives (300,250). The
		// clamp keeps the dialog on screen, and if the dialog is larger than the screen the
		// position becomes 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open for correction.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before closing so the next opening shows these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the caller's modal wait, so isOK must already be set at this point.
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
		// Saves the current values to a user-chosen file instead of the default settings; a null
		// result skips the save.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads a chosen settings file into the components. The default settings stay unchanged
		// until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
