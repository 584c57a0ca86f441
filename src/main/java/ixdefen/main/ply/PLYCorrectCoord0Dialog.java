/*
 * Modal Swing dialog that gathers the settings for correcting PLY coordinates: a PLY file or
 * folder, a settings CSV of before/after point pairs, a point-count threshold, a plane rectangular
 * zone for KML, a section-division switch, and up to five output paths. The constructor builds the
 * components, loads the values last saved under the menu name, and packs. The caller calls
 * initialize, shows the dialog, then reads isOK and the getters. OK validates, saves the fields to
 * the default ini, sets the flag and disposes; Cancel clears the flag and disposes. The settings
 * can also be saved to or loaded from a file the user picks.
 */
package ixdefen.main.ply;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * PLYのXYZ座標を補正 の ダイアログ
 */
class PLYCorrectCoord0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the DialogInit key for the stored settings, and the title of the
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only when OK passes checkValid; initialize and Cancel set it false. Closing the
	 * window from its frame runs none of this code, so the value initialize set stays.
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
	/**
	 * Keeps the file and folder choices exclusive. The selected choice decides the mode passed to
	 * the PLY, LAS and CSV browse buttons, and isFileOrFolderFile exposes it.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenPly = new JTextField();
	private final JButton jButtonOpenPly = new JButton("選択...");
	private final JPanel jPanelOpenPly = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldThreshold = new JTextField();
	private final JPanel jPanelThreshold = new JPanel();
	/**
	 * Filled by SwingUtil; getCoordSystemNumber turns the selected index into a number by adding
	 * one.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JCheckBox jCheckBoxSectionDivision = new JCheckBox("設定CSVの点の間の区間ごとに補正する");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSavePly = new JTextField();
	private final JButton jButtonSavePly = new JButton("選択...");
	private final JPanel jPanelSavePly = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveCsvConfirm = new JTextField();
	private final JButton jButtonSaveCsvConfirm = new JButton("選択...");
	private final JPanel jPanelSaveCsvConfirm = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	PLYCorrectCoord0Dialog(String menuName, AppMediator appMediator) {
		// jbInit must run before updateIni so that every component the ini values go into exists,
		// and pack comes last so the size fits the loaded text. An exception in jbInit is only
		// printed, and construction continues with a partly built dialog.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) block until dispose, which is what lets the caller
		// read isOK right after it returns.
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
				DialogHelp.processHelp("PLYCorrectCoord0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default only until updateIni in the constructor applies any stored
		// radio state.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenPly.setLayout(new BorderLayout(0, 0));
		jPanelOpenPly.add(new JLabel("PLYファイル・フォルダ "), BorderLayout.WEST);
		jPanelOpenPly.add(jTextFieldOpenPly, BorderLayout.CENTER);
		jPanelOpenPly.add(jButtonOpenPly, BorderLayout.EAST);
		jButtonOpenPly.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so switching to folder mode before
				// browsing changes what the chooser is asked to pick. The choice is written into
				// the text field.
				DialogOpen.selectOpenPly(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenPly, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("設定CSV(点名,補正前X,Y,Z,補正後X,Y,Z) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelThreshold.setLayout(new BorderLayout(0, 0));
		jPanelThreshold.add(new JLabel("移動経路とスキャンポイントを区別するポイント数 "), BorderLayout.WEST);
		jPanelThreshold.add(jTextFieldThreshold, BorderLayout.CENTER);
		// Set before the constructor's updateIni, so a stored threshold replaces this default of
		// 10000.
		jTextFieldThreshold.setText("10000");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系(KML用) "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six components added below. With a non-zero row count GridLayout works
		// out the columns itself, so a seventh component would add a second column unless this
		// count changes too.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenPly);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelThreshold);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jCheckBoxSectionDivision);
		jPanelCenter.add(jPanelSection0);
		jPanelSavePly.setLayout(new BorderLayout(0, 0));
		jPanelSavePly.add(new JLabel("補正したPLYファイル・フォルダ "), BorderLayout.WEST);
		jPanelSavePly.add(jTextFieldSavePly, BorderLayout.CENTER);
		jPanelSavePly.add(jButtonSavePly, BorderLayout.EAST);
		jButtonSavePly.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSavePly(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSavePly, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("補正したLASファイル・フォルダ "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("補正したCSVファイル・フォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KMLの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the PLY, LAS and CSV outputs, this ignores the file/folder radio and
				// always passes false.
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvConfirm.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvConfirm.add(new JLabel("確認用CSV(設定点と直近のPLY行番号) "), BorderLayout.WEST);
		jPanelSaveCsvConfirm.add(jTextFieldSaveCsvConfirm, BorderLayout.CENTER);
		jPanelSaveCsvConfirm.add(jButtonSaveCsvConfirm, BorderLayout.EAST);
		jButtonSaveCsvConfirm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes true, whatever the file/folder radio says.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvConfirm, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力(空欄なら保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five output panels, under the same GridLayout row rule as the input
		// section.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSavePly);
		jPanelSection1.add(jPanelSaveLas);
		jPanelSection1.add(jPanelSaveCsv);
		jPanelSection1.add(jPanelSaveKml);
		jPanelSection1.add(jPanelSaveCsvConfirm);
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
		// A fresh DialogInit is made on each call. When reading, the file is loaded before the
		// fields are filled; when writing, the fields are collected before the save, so these
		// steps must stay in this order. The key strings must stay the same, or values stored
		// under the old keys will no longer load.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenPly, "jTextFieldOpenPly", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldThreshold, "jTextFieldThreshold", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxSectionDivision, "jCheckBoxSectionDivision", isRead);
		dialogInit.updateIni(jTextFieldSavePly, "jTextFieldSavePly", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvConfirm, "jTextFieldSaveCsvConfirm", isRead);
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
		// Only the OK flag is cleared; the field contents stay as the user or the ini left them.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * PLYファイル・フォルダ
	 * @return String
	 */
	String getOpenPly() {
		return jTextFieldOpenPly.getText();
	}

	/**
	 * 設定CSV(点名,補正前X,Y,Z,補正後X,Y,Z)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 移動経路とスキャンポイントを区別するポイント数
	 * @return int
	 */
	int getThreshold() {
		// On the OK path this text has already passed checkPositiveInt in checkValid.
		return StringUtil.parseInt(jTextFieldThreshold.getText());
	}

	/**
	 * 平面直角座標系(KML用)
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The first combo item gives 1; if nothing is selected, the index -1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 設定CSVの点の間の区間ごとに補正する の場合true
	 * @return boolean
	 */
	boolean isSectionDivision() {
		return jCheckBoxSectionDivision.isSelected();
	}

	/**
	 * 補正したPLYファイル・フォルダ
	 * @return String
	 */
	String getSavePly() {
		return jTextFieldSavePly.getText();
	}

	/**
	 * 補正したLASファイル・フォルダ
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 補正したCSVファイル・フォルダ
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * KMLの保存フォルダ
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 確認用CSV(設定点と直近のPLY行番号)
	 * @return String
	 */
	String getSaveCsvConfirm() {
		return jTextFieldSaveCsvConfirm.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so each OK press shows at most one warning. The output
		// fields are not checked, since a blank one means that output is not saved.
		if (!SwingUtil.checkString(menuName, "PLYファイル・フォルダ", jTextFieldOpenPly)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "設定CSV(点名,補正前X,Y,Z,補正後X,Y,Z)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "移動経路とスキャンポイントを区別するポイント数", jTextFieldThreshold, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 50) sized 800x600 with a 400x300 dialog gives (300, 200). The
		// result is then clamped so that the dialog's right and bottom edges stay on the screen
		// and x and y never go below 0.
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
		// When validation fails the dialog stays open and nothing is saved. The ini is written
		// before isOK is set and the dialog disposed, so the next construction reloads these
		// values.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to the ini, so the edits are not saved to the stored settings,
		// although the fields keep them for as long as this instance is reused.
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
		// Loading replaces every field at once, but the default ini is only rewritten when OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
