/*
 * Modal dialog that shows an explanatory message and collects a plane rectangular coordinate
 * system number and a geodetic datum choice. The caller sets the message with initialize, shows
 * the dialog, and after it closes reads isOK, getCoordNumber and isJGD20xx. Both choices are kept
 * through DialogInit under the menu name. They are loaded from the default settings file at
 * construction and written back there on OK. The two settings buttons save them to, or load them
 * from, a file the user picks. The help button opens the page keyed by this class name.
 */
package ixdefen.main.shp;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;
import ixdefen.swing.SwingUtil;

/**
 * シェープファイルの読み込み 平面直角座標系 の ダイアログ (十進緯度経度のデータを平面直角座標に変換する)
 */
class SHPReadDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title and as the key that DialogInit and its file choosers use for this
	 * dialog's settings.
	 */
	private String menuName;

	/**
	 * Result flag. initialize and Cancel set it to false, and only an OK that passes checkValid
	 * sets it to true; closing the window any other way leaves the value set by initialize.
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
	 * Read-only, line-wrapped message area with a preferred size of 6 rows by 40 columns; it sits
	 * in a scroll pane, so long text scrolls instead of growing the dialog.
	 */
	private final JTextArea jTextAreaMessage = new JTextArea(6, 40);
	private final JPanel jPanelSection1 = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	/**
	 * Groups the two datum radio buttons so that exactly one stays selected; jbInit selects the
	 * JGD button by default.
	 */
	private final ButtonGroup buttonGroupDatum = new ButtonGroup();
	private final JPanel jPanelDatum = new JPanel();
	private final JRadioButton jRadioButtonDatumJGD20xx = new JRadioButton("日本測地系2000/2011");
	private final JRadioButton jRadioButtonDatumTokyo = new JRadioButton("旧日本測地系");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	SHPReadDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			// A failure in jbInit is only printed, and construction goes on, so the dialog can end
			// up partly built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are loaded after jbInit so saved values replace the defaults set there, and
		// pack runs last so the size fits the final content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it; only then
		// are the getters meaningful.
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
				DialogHelp.processHelp("SHPReadDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jTextAreaMessage.setEditable(false);
		jTextAreaMessage.setLineWrap(true);
		jPanelSection0.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(new JScrollPane(jTextAreaMessage), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// getCoordNumber relies on the item order SwingUtil sets here: the item at index 0 maps to
		// number 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelDatum.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDatum.add(jRadioButtonDatumJGD20xx);
		jPanelDatum.add(jRadioButtonDatumJGD20xx);
		jRadioButtonDatumJGD20xx.setSelected(true);
		buttonGroupDatum.add(jRadioButtonDatumTokyo);
		jPanelDatum.add(jRadioButtonDatumTokyo);
		// Inserting at index 0 puts the label before the radio buttons even though it is added
		// last; GridLayout(1, 0) places all three in one row of equal cells.
		jPanelDatum.add(new JLabel("測地系 "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelCoordNumber, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelDatum, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit per call, keyed by menuName, so reading and writing always go through
		// the same named settings.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// The file is read before the component mapping below, so the loaded values are
				// there when they are copied into the components.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Each call pairs a component with a key: when reading, the stored value goes into the
		// component; when writing, the component value goes into dialogInit.
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonDatumJGD20xx, "jRadioButtonDatumJGD20xx", isRead);
		dialogInit.updateIni(jRadioButtonDatumTokyo, "jRadioButtonDatumTokyo", isRead);
		// Saving happens only after every component has been written into dialogInit, so the file
		// holds the current choices.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param message 説明 */
	void initialize(String message) {
		// Call before every showing: it resets isOK so that an earlier OK does not carry over into
		// this run.
		jTextAreaMessage.setText(message);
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
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordNumber() {
		// The index is turned into a 1-based number: the third item (index 2) gives 3, and no
		// selection (index -1) gives 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 日本測地系2000/2011 の場合true
	 * @return boolean
	 */
	boolean isJGD20xx() {
		return jRadioButtonDatumJGD20xx.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Always returns true, so OK is never blocked here.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses getSize, so call this after pack. Example: parent at (100, 50) with size 800x600
		// and dialog 400x300 gives (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamp to the screen: on a 1920-wide screen, x = 2000 becomes min(2000, 1920 - 400) =
		// 1520, and a negative x becomes 0.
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
		// Choices are saved to the default file before closing, so the next construction loads
		// them again.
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
		// A null file means the chooser was cancelled, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the current selections in place; the dialog stays open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
