/*
 * Modal Swing dialog that collects the options for reading reference images: an image folder,
 * whether the 2D display range follows the 3D data extent, whether placement comes from the sheet
 * name in the file name instead of a world file, and the sheet scale. The constructor builds the
 * components in jbInit and then overlays them with values from the default settings file through
 * updateIni. The caller calls initialize, shows the dialog (which blocks until OK or Cancel
 * disposes it), then reads isOK and the getters. OK validates the folder and saves the current
 * values as the new defaults, while the save and open buttons write or read a settings file the
 * user picks.
 */
package ixdefen.main.common;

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
import ixdefen.swing.SwingUtil;

/**
 * 参照 画像 の ダイアログ
 */
class CommonReadImageDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set only by the OK and Cancel handlers and cleared by initialize, so its value after the
	 * dialog closes tells the caller which button ended it.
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
	private final JTextField jTextFieldFolderImage = new JTextField();
	private final JButton jButtonFolderImage = new JButton("選択...");
	private final JPanel jPanelFolderImage = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxRefer3D = new JCheckBox("3Dのデータの範囲を2Dの表示範囲にする");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxRefSheet = new JCheckBox("ファイル名の図郭名から決める(ワールドファイルを使わない)");
	/**
	 * The group keeps exactly one scale selected; jbInit selects 1/500 as the starting value.
	 */
	private final ButtonGroup buttonGroupScale = new ButtonGroup();
	private final JPanel jPanelScale = new JPanel();
	private final JRadioButton jRadioButtonScale500 = new JRadioButton("1/500");
	private final JRadioButton jRadioButtonScale1000 = new JRadioButton("1/1000");
	private final JRadioButton jRadioButtonScale2500A = new JRadioButton("1/2500");
	private final JRadioButton jRadioButtonScale2500B = new JRadioButton("1/2500(4分割)");
	private final JRadioButton jRadioButtonScale5000 = new JRadioButton("1/5000");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CommonReadImageDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so saved values replace the hard-coded defaults such as the 1/500
		// selection; pack comes last so the layout is sized with the restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes showing the dialog block the caller until dispose, which is what lets
		// the caller read isOK right afterwards.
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
				DialogHelp.processHelp("CommonReadImageDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderImage.setLayout(new BorderLayout(0, 0));
		jPanelFolderImage.add(new JLabel("画像ファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderImage.add(jTextFieldFolderImage, BorderLayout.CENTER);
		jPanelFolderImage.add(jButtonFolderImage, BorderLayout.EAST);
		jButtonFolderImage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The folder text field and the main frame are handed to DialogOpen.selectOpenJpg
				// for the folder selection.
				DialogOpen.selectOpenJpg(false, jTextFieldFolderImage, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelFolderImage);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jCheckBoxRefer3D);
		jPanelCenter.add(jPanelSection1);
		jPanelScale.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupScale.add(jRadioButtonScale500);
		jPanelScale.add(jRadioButtonScale500);
		jRadioButtonScale500.setSelected(true);
		buttonGroupScale.add(jRadioButtonScale1000);
		jPanelScale.add(jRadioButtonScale1000);
		buttonGroupScale.add(jRadioButtonScale2500A);
		jPanelScale.add(jRadioButtonScale2500A);
		buttonGroupScale.add(jRadioButtonScale2500B);
		jPanelScale.add(jRadioButtonScale2500B);
		buttonGroupScale.add(jRadioButtonScale5000);
		jPanelScale.add(jRadioButtonScale5000);
		// Inserted at index 0 so the label appears before the radio buttons in the one-row grid.
		jPanelScale.add(new JLabel("図郭 "), 0);
		jPanelSection2.setBorder(new TitledBorder(null, "画像の位置", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxRefSheet);
		jPanelSection2.add(jPanelScale);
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
		// Each component is stored under its own field name as the key. On read the file is loaded
		// first and then pushed into the components; on write the components are copied out first
		// and then saved, so the order of the steps must stay as it is.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicitly chosen file reports read problems to the application's report
				// panel.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderImage, "jTextFieldFolderImage", isRead);
		dialogInit.updateIni(jCheckBoxRefer3D, "jCheckBoxRefer3D", isRead);
		dialogInit.updateIni(jCheckBoxRefSheet, "jCheckBoxRefSheet", isRead);
		dialogInit.updateIni(jRadioButtonScale500, "jRadioButtonScale500", isRead);
		dialogInit.updateIni(jRadioButtonScale1000, "jRadioButtonScale1000", isRead);
		dialogInit.updateIni(jRadioButtonScale2500A, "jRadioButtonScale2500A", isRead);
		dialogInit.updateIni(jRadioButtonScale2500B, "jRadioButtonScale2500B", isRead);
		dialogInit.updateIni(jRadioButtonScale5000, "jRadioButtonScale5000", isRead);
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
		// Call before showing the dialog again, because isOK otherwise keeps the result of the
		// previous showing.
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
	 * 画像ファイルのフォルダ
	 * @return String
	 */
	String getFolderImage() {
		return jTextFieldFolderImage.getText();
	}

	/**
	 * 3Dのデータの範囲を2Dの表示範囲にする の場合true
	 * @return boolean
	 */
	boolean isRefer3D() {
		return jCheckBoxRefer3D.isSelected();
	}

	/**
	 * ファイル名の図郭名から決める(ワールドファイルを使わない) の場合true
	 * @return boolean
	 */
	boolean isRefSheet() {
		return jCheckBoxRefSheet.isSelected();
	}

	/**
	 * 1/500 の場合true
	 * @return boolean
	 */
	boolean isScale500() {
		return jRadioButtonScale500.isSelected();
	}

	/**
	 * 1/1000 の場合true
	 * @return boolean
	 */
	boolean isScale1000() {
		return jRadioButtonScale1000.isSelected();
	}

	/**
	 * 1/2500 の場合true
	 * @return boolean
	 */
	boolean isScale2500A() {
		return jRadioButtonScale2500A.isSelected();
	}

	/**
	 * 1/2500(4分割) の場合true
	 * @return boolean
	 */
	boolean isScale2500B() {
		return jRadioButtonScale2500B.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the folder is checked; on failure the dialog stays open with nothing saved.
		if (!SwingUtil.checkString(menuName, "画像ファイルのフォルダ", jTextFieldFolderImage)) {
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
		// Centers the dialog on the parent, then clamps it to the screen. Example: parent at
		// (100,50), 800x600, dialog 400x300 gives (300,200). If the dialog is larger than the
		// screen, the Math.max call wins and pins it at 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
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
		// Values are saved to the default settings before isOK is set and the dialog is disposed,
		// so the next dialog starts with these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so edits made during this showing are not kept as defaults.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the user canceled the chooser, and nothing is written.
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
			// Loading a picked file only updates the components; it becomes the default only if OK
			// is pressed afterwards.
			updateIni(true, file);
		}
	}
}
