/*
 * Modal Swing dialog that collects the source folder, the destination folder, a rename mode and a
 * copy method. Each pair of options is a pair of radio buttons in its own ButtonGroup. updateIni
 * moves every control to or from a DialogInit store, keyed by the menu name and the calling class
 * name, either in the default settings or in a chosen file. The caller calls initialize, shows the
 * dialog, then reads isOK and the getters. OK validates the input, saves to the default settings
 * and disposes the dialog, so the next dialog built without a file starts from those values.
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/*******************************************************************************
 * ファイルをコピー(ファイル名を小文字)ダイアログ
 ******************************************************************************/
class CopyFileToLowercase0Dialog extends JDialog {

	private static final long serialVersionUID = 1;

	/**
	 * The menu name is used in the title, as part of the settings key and as the caption of
	 * validation messages.
	 */
	private String menuName;

	/** ダイアログを使用しているクラスのクラス名 */
	private String classNameAction;

	/** 親アプリケーション */
	private AppMediator appMediator;

	/** OKボタンを押下した */
	private boolean isOK;

	/** 入力フォルダ */
	private final JTextField jTextFieldOpenAny = new JTextField();

	/** 出力フォルダ */
	private final JTextField jTextFieldSaveAny = new JTextField();

	/** 中央パネル */
	private final JPanel jPanelCenter = new JPanel();

	/** 南パネル */
	private final JPanel jPanelSouth = new JPanel();

	/***** BottomButtonPanel ********/
	/** OKボタン */
	private final JButton jButtonOK = new JButton();

	/** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();

	/** 入力フォルダ選択パネル */
	private final JPanel jPanelOpenAny = new JPanel();

	/** 入力フォルダ選択ボタン */
	private final JButton jButtonOpenAny = new JButton();

	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();

	private final BorderLayout bl_jPanelSaveAny = new BorderLayout();

	/** 出力フォルダ選択ボタン */
	private final JButton jButtonSaveAny = new JButton();

	/** 出力フォルダ選択パネル */
	private final JPanel jPanelSaveAny = new JPanel();

	/***** BottomButtonPanel ********/
	/** 設定を保存ボタン */
	private final JButton jButtonInitSave = new JButton();

	/** 設定を開くボタン */
	private final JButton jButtonInitOpen = new JButton();

	/**ボタン ヘルプ */
	private final JButton jButtonHelp = new JButton();

	/** ファイル名の英字を小文字にする */
	private final JRadioButton jRadioButtonProcessToLowercase0 = new JRadioButton("ファイル名の英字を小文字にする");

	/** 処理のボタングループ */
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();

	/** 中央パネル中央 */
	private final JPanel jPanelCenterCenter = new JPanel();

	/** 方法パネル */
	private final JPanel jPanelCommand = new JPanel();

	/** DOSコマンド */
	private final JRadioButton jRadioButtonCommandDos = new JRadioButton("DOSのCOPYコマンド");

	/** ファイルをリードし、保存する */
	private final JRadioButton jRadioButtonCommandStream = new JRadioButton("ファイルをリードし、保存する");

	/** 方法のボタングループ */
	private final ButtonGroup buttonGroupCommand = new ButtonGroup();

	/** 中央パネル北 */
	private final JPanel jPanelCenterNorth = new JPanel();

	/** 中央パネル南 */
	private final JPanel jPanelCenterSouth = new JPanel();

	/** 空き */
	private final JLabel jLabelSpace1 = new JLabel("");

	/** ファイル名の英字を大文字にする */
	private final JRadioButton jRadioButtonProcessToUppercase0 = new JRadioButton("ファイル名の英字を大文字にする（拡張子以外）");

	/*******************************************************************************
	 * ファイルをコピー(ファイル名を小文字)ダイアログ
	 ******************************************************************************/
	CopyFileToLowercase0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		// The title suffix marks this menu as one that can be used in multi-menu batch processing.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the components is only printed. Construction goes on and still
		// loads the settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null iniFile makes updateIni read the default settings. Otherwise it reads the given
		// file and reports problems to the land report.
		updateIni(true, iniFile);
	}

	/*******************************************************************************
	 * jbInit
	 ******************************************************************************/
	private void jbInit() throws Exception {
		/***** BottomButtonPanel ********/
		//jButtonOK
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CopyFileToLowercase0Dialog.this.processButtonOk();
			}
		});

		//jButtonCancel
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CopyFileToLowercase0Dialog.this.processButtonCancel();
			}
		});

		// Being modal is what lets the action's setVisible(true) wait for the user's choice.
		this.setModal(true);

		//jButtonInitSave
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CopyFileToLowercase0Dialog.this.processButtonInitSave();
			}
		});

		//jButtonInitOpen
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CopyFileToLowercase0Dialog.this.processButtonInitOpen();
			}
		});

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		// The bottom buttons appear in the order OK, Cancel, Save settings, Open settings, and
		// Help is appended last at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));

		JPanel panelMethod = new JPanel();
		jPanelCenterCenter.add(panelMethod, BorderLayout.CENTER);
		panelMethod.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// A GridLayout with 2 rows and 0 columns stacks the two rename options vertically.
		panelMethod.setLayout(new GridLayout(2, 0, 0, 0));
		{
			//jRadioButtonProcessToLowercase0
			buttonGroupMethod.add(jRadioButtonProcessToLowercase0);
			panelMethod.add(jRadioButtonProcessToLowercase0);
			jRadioButtonProcessToLowercase0.setSelected(true);

			//jRadioButtonProcessToUppercase0
			buttonGroupMethod.add(jRadioButtonProcessToUppercase0);
			panelMethod.add(jRadioButtonProcessToUppercase0);
		}

		//jPanelCommand
		jPanelCommand.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
		jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
		{
			//jRadioButtonCommandDos
			buttonGroupCommand.add(jRadioButtonCommandDos);
			// The command copy is the default method. Like the rename options, the two choices are
			// exclusive through their group.
			jRadioButtonCommandDos.setSelected(true);
			jPanelCommand.add(jRadioButtonCommandDos);

			//jRadioButtonCommandStream
			buttonGroupCommand.add(jRadioButtonCommandStream);
			jPanelCommand.add(jRadioButtonCommandStream);
		}

		//jPanelCenterNorth
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		// This two-row grid holds only the source folder panel.
		jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));

		//jTextFieldOpenAny
		jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
		jPanelCenterNorth.add(jPanelOpenAny);
		/*** jPanelOpenAny ****/
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー元のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);
		{
			//jButtonOpenAny
			jButtonOpenAny.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser puts the selected folder into the text field. It is not checked
					// until OK is pressed.
					DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
				}
			});
			jButtonOpenAny.setText("選択...");

			jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
			jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		}

		//jPanelCenterSouth
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// The empty label takes the first row of this grid, so the destination panel sits below a
		// blank row.
		jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
		/*** jPanelSaveAny ****/
		//jTextFieldSaveAny
		jTextFieldSaveAny.setHorizontalAlignment(JTextField.LEFT);

		//jButtonSaveAny
		jButtonSaveAny.setText("選択...");
		jButtonSaveAny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
			}
		});
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jPanelSaveAny);
		jPanelSaveAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveAny.setLayout(bl_jPanelSaveAny);
		{
			jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
			jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		}
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		//jButtonHelp
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string names the help page that DialogHelp opens for this dialog.
				DialogHelp.processHelp("CopyFileToLowercase0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");

		jPanelSouth.add(jButtonHelp);
	}

	/*******************************************************************************
	 * 設定ファイルを更新する
	 ******************************************************************************/
	void updateIni(boolean isRead, File fileIni) {
		// A new DialogInit is made on each call, scoped by the menu name and the caller's class
		// name.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// Reading happens before the per-control calls so that they copy the stored values into
		// the controls. When saving, the controls are copied out first and written afterward.
		if (isRead == true) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key string has to stay the same for reading and writing. Renaming one would make
		// the dialog ignore the value already saved under the old key.
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);

		dialogInit.updateIni(jRadioButtonProcessToLowercase0, "jRadioButtonProcessToLowercase0", isRead);
		dialogInit.updateIni(jRadioButtonProcessToUppercase0, "jRadioButtonProcessToUppercase0", isRead);
		dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", isRead);
		dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", isRead);

		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);

		// A null file means the default settings location, which the constructor also reads when
		// no file is given.
		if (isRead == false) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a read, the enabled state is refreshed to match the loaded selections.
			updateEnabled();
		}
	}

	/*******************************************************************************
	 * 選択項目で入力許可を更新する
	 ******************************************************************************/
	private void updateEnabled() {

	}

	/*******************************************************************************
	 * initialize
	 ******************************************************************************/
	void initialize() {
		// isOK is reset before each showing, so closing the window from the title bar counts as a
		// cancel.
		updateEnabled();
		isOK = false;
	}

	/*******************************************************************************
	 * isOK
	 ******************************************************************************/
	boolean isOK() {
		return isOK;
	}

	/*******************************************************************************
	 * getOpenAny
	 ******************************************************************************/
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/*******************************************************************************
	 * isProcessToLowercase0
	 ******************************************************************************/
	boolean isProcessToLowercase0() {
		return jRadioButtonProcessToLowercase0.isSelected();
	}

	/*******************************************************************************
	 * isProcessToUppercase0
	 ******************************************************************************/
	boolean isProcessToUppercase0() {
		return jRadioButtonProcessToUppercase0.isSelected();
	}

	/*******************************************************************************
	 * isCommandDos
	 ******************************************************************************/
	boolean isCommandDos() {
		return jRadioButtonCommandDos.isSelected();
	}

	/*******************************************************************************
	 * isCommandStream
	 ******************************************************************************/
	boolean isCommandStream() {
		return jRadioButtonCommandStream.isSelected();
	}

	/*******************************************************************************
	 * getSaveAny
	 ******************************************************************************/
	String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}

	/*******************************************************************************
	 * 入力のチェック
	 ******************************************************************************/
	private boolean checkValid() {
		// The checks run in order: source not blank, destination not blank, then the two folders
		// different. The first failure stops the OK.
		boolean retBoolean;

		//TextField
		retBoolean = SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenAny);
		if (retBoolean == false)
			return false;

		retBoolean = SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveAny);
		if (retBoolean == false)
			return false;

		// The comparison is on the text only and ignores case, so "C:\Work" and "c:\work" are
		// rejected as the same folder.
		int retInt = jTextFieldOpenAny.getText().compareToIgnoreCase(jTextFieldSaveAny.getText());
		if (retInt == 0) {
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}

		return true;
	}

	/*******************************************************************************
	 * 画面を中央に表示する
	 ******************************************************************************/
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();

		Point p = frame.getLocation();
		// The dialog is centred on the frame. For example, a frame at (100,100) sized 800x600 and
		// a dialog sized 400x300 give (300,250).
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		//画面からダイアログが出ない様にする
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/*** Bottom Button Panel ****/

	/*******************************************************************************
	 * ボタン OK
	 ******************************************************************************/
	private void processButtonOk() {
		// When validation fails, the dialog stays open after the warning and nothing is saved.
		if (checkValid() == false)
			return;
		// Saving to the default settings is what lets the next dialog created without a file,
		// including in batch mode, start from these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait. The action keeps this object and may show it again.
		dispose();
	}

	/*******************************************************************************
	 * ボタン キャンセル
	 ******************************************************************************/
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/*******************************************************************************
	 * ボタン 設定を保存
	 ******************************************************************************/
	private void processButtonInitSave() {
		// A null result, which the check treats as no file being chosen, leaves the settings
		// untouched.
		File saveFile = DialogInit.getFileSave(menuName, this);
		if (saveFile != null) {
			updateIni(false, saveFile);
		}
	}

	/*******************************************************************************
	 * ボタン 設定を開く
	 ******************************************************************************/
	private void processButtonInitOpen() {
		File openFile = DialogInit.getFileOpen(menuName, this);
		if (openFile != null) {
			// Opening a file replaces every control's value with the file's value.
			updateIni(true, openFile);
		}
	}
}
