/*
 * Collects the settings for correcting DM data with a PatchJGD output file, using a modal dialog.
 * The settings are: the input DM file or folder, the dm or kih extension, the .out file, the grid
 * spacing in metres, forward correction or inverse transform, and the DM output path. The
 * constructor builds the components, loads stored values through updateIni(true, null) and sizes
 * the window. The caller shows it, then checks isOK() and reads the choices through the getters.
 * OK validates, writes the values back to the default settings store and disposes. The two
 * settings buttons read or write a user-chosen file with the same key mapping.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * PatchJGDの補正 の ダイアログ
 */
class DMPatchJgdTransform0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder0 = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JLabel jLabelOpenDm = new JLabel("DM入力 ");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionDm = new JRadioButton("拡張子 dm");
	private final JRadioButton jRadioButtonExtensionKih = new JRadioButton("拡張子 kih");
	private final JTextField jTextFieldOpenOut = new JTextField();
	private final JButton jButtonOpenOut = new JButton("選択...");
	private final JPanel jPanelOpenOut = new JPanel();
	private final JLabel jLabelOpenOut = new JLabel("PatchJGDの出力ファイル(.out) ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "変換", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final JLabel jLabelGridSize = new JLabel("グリッドの間隔 ");
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	private final JPanel jPanelTransform1 = new JPanel();
	private final JRadioButton jRadioButtonTransformForword = new JRadioButton("補正");
	private final JRadioButton jRadioButtonTransformBackword = new JRadioButton("逆変換");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JButton jButtonSaveDm = new JButton("選択...");
	private final JPanel jPanelSaveDm = new JPanel();
	private final JLabel jLabelSaveDm = new JLabel("DM出力 ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMPatchJgdTransform0Dialog(String menuName, AppMediator appMediator) {
		// The same string is the window title, the key that DialogInit stores settings under, and
		// the title of validation warnings.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must run before updateIni, because updateIni reads and writes the components that
		// jbInit lays out; an exception here is only printed, and construction carries on.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading runs after jbInit, so the defaults set there (ファイル, 拡張子 dm, 100.0, 補正) are
		// already in place when stored values are applied; pack comes last so the window size fits
		// the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until OK or Cancel calls dispose, which
		// is why isOK() and the getters are read only after the dialog closes.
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
				DialogHelp.processHelp("DMPatchJgdTransform0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelFileOrFolder0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFile);
		// Each ButtonGroup lets only one of its radios be selected, and setting one at build time
		// keeps one selected from then on.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(jLabelOpenDm, BorderLayout.WEST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The ファイル/フォルダ state is read at click time, so the chooser follows whichever
				// radio is current and writes the chosen path into the text field.
				DialogOpen.selectOpenDm(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		// The extension radios are added straight to the section grid, so each takes its own row
		// instead of sharing a panel like the other pairs.
		buttonGroupExtension.add(jRadioButtonExtensionDm);
		buttonGroupExtension.add(jRadioButtonExtensionKih);
		jRadioButtonExtensionDm.setSelected(true);
		jPanelOpenOut.setLayout(new BorderLayout(0, 0));
		jPanelOpenOut.add(jLabelOpenOut, BorderLayout.WEST);
		jPanelOpenOut.add(jTextFieldOpenOut, BorderLayout.CENTER);
		jPanelOpenOut.add(jButtonOpenOut, BorderLayout.EAST);
		jButtonOpenOut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes true regardless of the ファイル/フォルダ choice, since the .out input is a single
				// file in both modes.
				DialogOpen.selectOpenOut(true, jTextFieldOpenOut, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// Five rows, in order: file/folder choice, DM input, the two extension radios, and the
		// .out file.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder0);
		jPanelSection0.add(jPanelOpenDm);
		jPanelSection0.add(jRadioButtonExtensionDm);
		jPanelSection0.add(jRadioButtonExtensionKih);
		jPanelSection0.add(jPanelOpenOut);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(jLabelGridSize, BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jPanelGridSize.add(new JLabel(" m"), BorderLayout.EAST);
		// This default is only text; checkValid requires it to parse as a positive number before
		// OK succeeds.
		jTextFieldGridSize.setText("100.0");
		jTextFieldGridSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTransform1.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTransform.add(jRadioButtonTransformForword);
		jPanelTransform1.add(jRadioButtonTransformForword);
		jRadioButtonTransformForword.setSelected(true);
		buttonGroupTransform.add(jRadioButtonTransformBackword);
		jPanelTransform1.add(jRadioButtonTransformBackword);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelTransform1);
		jPanelSaveDm.setLayout(new BorderLayout(0, 0));
		jPanelSaveDm.add(jLabelSaveDm, BorderLayout.WEST);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
		jButtonSaveDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same ファイル/フォルダ radio as the input, so the input
				// and output paths are both files or both folders.
				DialogSave.selectSaveDm(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDm);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height stops BoxLayout from
		// stretching the sections when the dialog grows taller; the vertical glue added after them
		// takes the extra space instead.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is built on every call, and the file argument only chooses where it
		// reads from or saves to.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings store; a non-null one comes from the 設定を開く
			// button.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The isRead flag sets the direction of every call: stored value into the component when
		// reading, component into dialogInit when saving. The key strings must stay as they are or
		// earlier saved settings are not found; the extension keys use jCheckBox names even though
		// the components are radio buttons.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDm, "jCheckBoxExtensionDm", isRead);
		dialogInit.updateIni(jRadioButtonExtensionKih, "jCheckBoxExtensionKih", isRead);
		dialogInit.updateIni(jTextFieldOpenOut, "jTextFieldOpenOut", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonTransformForword, "jRadioButtonTransformForword", isRead);
		dialogInit.updateIni(jRadioButtonTransformBackword, "jRadioButtonTransformBackword", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		// Saving happens only after every component has been recorded above, so the file always
		// holds the full set.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Clearing the flag before the dialog is shown again keeps an earlier OK from being
		// reported for a later Cancel.
		isOK = false;
		updateEnabled();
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
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * DM入力
	 * @return String
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 拡張子 dm の場合true
	 * @return boolean
	 */
	boolean isExtensionDm() {
		return jRadioButtonExtensionDm.isSelected();
	}

	/**
	 * 拡張子 kih の場合true
	 * @return boolean
	 */
	boolean isExtensionKih() {
		return jRadioButtonExtensionKih.isSelected();
	}

	/**
	 * PatchJGDの出力ファイル(.out)
	 * @return String
	 */
	String getOpenOut() {
		return jTextFieldOpenOut.getText();
	}

	/**
	 * グリッドの間隔
	 * @return double
	 */
	double getGridSize() {
		// The text is parsed when this is called; on the OK path checkValid has already confirmed
		// it is a positive number.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 補正 の場合true
	 * @return boolean
	 */
	boolean isTransformForword() {
		return jRadioButtonTransformForword.isSelected();
	}

	/**
	 * 逆変換 の場合true
	 * @return boolean
	 */
	boolean isTransformBackword() {
		return jRadioButtonTransformBackword.isSelected();
	}

	/**
	 * DM出力
	 * @return String
	 */
	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in screen order, and the first one that fails stops the rest, so only one
		// warning is shown at a time.
		if (!SwingUtil.checkString(menuName, "DM入力", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "PatchJGDの出力ファイル(.out)", jTextFieldOpenOut)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DM出力", jTextFieldSaveDm)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centred on the parent and then clamped to the screen. For example, a
		// parent at (100,50) sized 800x600 and a dialog 400x300 give (100+200, 50+150) =
		// (300,200), which stays unchanged on a 1920x1080 screen. A dialog larger than the screen
		// makes the upper bound negative, and max(0, …) pins it to 0.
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
		// Invalid input leaves the dialog open with isOK unchanged, so the user can correct it.
		if (!checkValid()) {
			return;
		}
		// Only values that passed validation are saved to the default store; Cancel saves nothing.
		updateIni(false, null);
		isOK = true;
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
		// A null result skips the save entirely.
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
			// Reading from a file replaces every field and reruns updateEnabled, while the dialog
			// stays open.
			updateIni(true, file);
		}
	}
}
