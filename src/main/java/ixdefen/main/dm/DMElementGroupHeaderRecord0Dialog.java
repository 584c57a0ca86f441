/*
 * Lets the user pick where DM data comes from: either the DM data already open, or a folder typed
 * into a text field or chosen with a picker. It also shows a fixed, disabled option to list
 * elements of level-2 element group header records. The constructor builds the widgets, then reads
 * saved settings and refreshes which inputs are enabled. OK writes the current choices to the
 * default settings file and marks the dialog accepted, while Cancel only marks it rejected. The
 * package-level accessors return the current choices, and initialize clears the accepted flag so a
 * reused instance starts unaccepted.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;

public class DMElementGroupHeaderRecord0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by processOk, and cleared by processCancel and initialize; closing with the window
	 * button leaves it unchanged.
	 */
	private boolean isOK = false;
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 *
	 * @param title  タイトル
	 * @param appMediator アプリケーション中継
	 */
	public DMElementGroupHeaderRecord0Dialog(String title, AppMediator appMediator) {
		this.appMediator = appMediator;
		// The title must be set before updateIni runs, because DialogInit is created from
		// getTitle() and the same title is passed to the settings file choosers.
		setTitle(title);
		try {
			// A failure while building the widgets is only printed, and construction continues.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so the saved radio state and folder text land on existing components;
		// a read also ends in updateEnabled, so the enabled state matches the restored selection.
		updateIni(true, null);
	}

	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelDmIs = new JPanel();
	private final JRadioButton jRadioButtonIsDmDataStorage = new JRadioButton("フォルダ指定");
	private final JRadioButton jRadioButtonIsDmDataMemory = new JRadioButton("開いているDM");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択");
	private final ButtonGroup buttonGroupIsDmData = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelListupElement = new JPanel();
	private final JCheckBox jCheckBoxListupElement = new JCheckBox("要素グループヘッダレコード(階層レベル=2)の要素をリストアップ");

	// 初期化
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		// Closing with the window button disposes without touching isOK, so it counts as a cancel
		// only if isOK is already false.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until OK, Cancel or the window button
		// disposes the dialog.
		setModal(true);
		// ------------------------------------------------------------
		// < South > : ＯＫ・ キャンセル・設定の保存と読込・ヘルプ
		// ------------------------------------------------------------
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMElementGroupHeaderRecord0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		// ------------------------------------------------------------
		// < Center >
		// ------------------------------------------------------------
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Four rows: the source radio buttons, the folder field with its picker button, an empty
		// spacer label and the list-up check box.
		jPanelCenter.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelDmIs.setBorder(new TitledBorder(null, "DMデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDmIs);
		jPanelDmIs.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupIsDmData.add(jRadioButtonIsDmDataStorage);
		jRadioButtonIsDmDataStorage.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupIsDmData.add(jRadioButtonIsDmDataMemory);
		// The open-DM choice is the default, so the folder field and picker start disabled until
		// saved settings or the user select the folder option.
		jRadioButtonIsDmDataMemory.setSelected(true);
		jRadioButtonIsDmDataMemory.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelDmIs.add(jRadioButtonIsDmDataMemory);
		jPanelDmIs.add(jRadioButtonIsDmDataStorage);
		jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDm.setColumns(10);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reachable only while the folder option is selected, since updateEnabled disables
				// this button otherwise.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelListupElement);
		jPanelListupElement.setLayout(new GridLayout(1, 0, 0, 0));
		// The check box is fixed on and disabled, and updateIni does not store it, so it shows
		// selected whatever the saved settings hold.
		jCheckBoxListupElement.setEnabled(false);
		jCheckBoxListupElement.setSelected(true);
		jPanelListupElement.add(jCheckBoxListupElement);
	}
	// ------------------------------------------------------------
	// ini読み込み書き出し
	// ------------------------------------------------------------

	/**
	 * ini読み込み書き出し
	 *
	 * @param read 読み込みのときはtrue，書き出しのときはfalse
	 * @param newFile 直接指定されたファイル，nullのときは既定のファイル
	 */
	public void updateIni(boolean read, File newFile) {
		// A fresh DialogInit is made per call. On a read it is filled from the default or chosen
		// file before the three shared calls copy values into the widgets. On a write the shared
		// calls copy widget values in first and the save comes afterwards, which is why the read
		// and the save sit on opposite sides of those calls.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (read) {
			if (newFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(newFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonIsDmDataStorage, "jRadioButtonIsDmDataStorage", read);
		dialogInit.updateIni(jRadioButtonIsDmDataMemory, "jRadioButtonIsDmDataMemory", read);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", read);
		if (!read) {
			if (newFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(newFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Only a read changes the widgets, so only a read needs the enabled states refreshed.
			updateEnabled();
		}
	}

	// ------------------------------------------------------------
	// 表示更新
	// ------------------------------------------------------------

	/**
	 * 　表示更新 ラジオボタン状態のみ対応　DMデータの有無
	 */
	private void updateEnabled() {
		// The folder field and its picker are usable only with the folder option; with the open-DM
		// option both are greyed out but keep their text, so getOpenDm still returns it.
		if (jRadioButtonIsDmDataStorage.isSelected()) {
			jTextFieldOpenDm.setEnabled(true);
			jButtonOpenDm.setEnabled(true);
		} else {
			jTextFieldOpenDm.setEnabled(false);
			jButtonOpenDm.setEnabled(false);
		}
	}

	/**
	 * 　チェック
	 *
	 * @return 常にtrue
	 */
	private boolean checkContent() {
		// Returns true unconditionally, so processOk never stops at the check.
		return true;
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Clears the accepted flag so a reused dialog reports false unless OK is pressed again.
		isOK = false;
	}

	/**
	 * ボタンはpushOKをしたか
	 *
	 * @return OKで閉じたときはtrue
	 */
	public boolean isOK() {
		return isOK;
	}

	// ------------------------------------------------------------
	// アクセス
	// ------------------------------------------------------------

	/**
	 * フォルダ指定のDMデータを使う
	 *
	 * @return フォルダ指定のDMデータを使う
	 */
	boolean isDmDataStorage() {
		return jRadioButtonIsDmDataStorage.isSelected();
	}

	/**
	 * DMデータをメモリ上のものを使う
	 *
	 * @return DMデータをメモリ上のものを使う
	 */
	boolean isDmDataMemory() {
		return jRadioButtonIsDmDataMemory.isSelected();
	}

	/**
	 * DMの入力フォルダ
	 *
	 * @return DMの入力フォルダ
	 */
	String getOpenDm() {
		// Returns the raw text, possibly empty; no existence check is made here.
		return jTextFieldOpenDm.getText();
	}

	// ------------------------------------------------------------
	// 内部ツール
	// ------------------------------------------------------------

	/**
	 * 画面中央に移動
	 *
	 * @param frame
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dimension = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		// 親ウィンドウの中心位置
		Point pos = frame.getLocation();
		// Offsets the parent's top-left corner by half the size difference; e.g. a parent at (100,
		// 50) sized 800x600 with a 400x300 dialog gives (300, 200).
		pos.translate((frameSize.width - dimension.width) / 2, (frameSize.height - dimension.height) / 2);
		// Clamps so the dialog stays on screen; if the dialog is wider than the screen, the min
		// goes negative and the max pins x to 0, and the same holds for y.
		pos.x = Math.max(0, Math.min(pos.x, screenSize.width - getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, screenSize.height - getSize().height));
		setLocation(pos.x, pos.y);
	}

	/**
	 * Calls a callback procedure when pushing OK button.
	 */
	private void processOk() {
		if (!checkContent()) {
			return;
		}
		// Settings are saved to the default file before the dialog closes, so the next
		// construction restores these choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Calls a callback procedure when pushing Cancel button.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * ini書き込み変直接指定
	 */
	private void processButtonInitSave() {
		// When no file is chosen the result is null and nothing is saved.
		File newFile = DialogInit.getFileSave(getTitle(), this);
		if (newFile != null) {
			updateIni(false, newFile);
		}
	}

	/**
	 * ini取り込み変直接指定
	 */
	private void processButtonInitOpen() {
		// Reading from the chosen file also applies the values to the widgets and refreshes the
		// enabled states.
		File newFile = DialogInit.getFileOpen(getTitle(), this);
		if (newFile != null) {
			updateIni(true, newFile);
		}
	}
}
