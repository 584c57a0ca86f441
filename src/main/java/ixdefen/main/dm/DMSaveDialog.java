/*
 * Collects the six save options shown as check boxes: only-changed, backup, four-way split, MapTin
 * names and the two format conversions. The constructor builds the boxes, restores them from the
 * default ini through updateIni, and packs. initialize then tells the dialog which DM kinds exist,
 * so the three kind-specific options can be enabled. OK writes the state back to the default ini
 * and closes, after which the caller reads isOK and the getters. The settings buttons read or
 * write a chosen ini file instead.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * すべて上書き保存 の ダイアログ
 */
class DMSaveDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * The three has flags start false and are set only by initialize. Until it runs, updateEnabled
	 * keeps the MapTin box and both format-conversion boxes disabled.
	 */
	private boolean hasNormalDm;
	private boolean hasExtendDm;
	private boolean hasMapTin;

	/**
	 * True only after OK in the latest showing; initialize and cancel reset it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "保存", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxOnlyChanged = new JCheckBox("変更のあったDMのみ保存する");
	private final JCheckBox jCheckBoxMakeBackup = new JCheckBox("バックアップを作成する");
	private final JCheckBox jCheckBoxDivide4 = new JCheckBox("図郭を4分割して保存する");
	private final JCheckBox jCheckBoxMapTin = new JCheckBox("MapTinのファイル名で保存する");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "形式", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxExtendNormal = new JCheckBox("拡張DMを標準のDM形式で保存する");
	private final JCheckBox jCheckBoxNormalExtend = new JCheckBox("標準のDMを拡張DM形式で保存する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMSaveDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// The components must exist before updateIni copies stored values into them. An
			// exception here is only printed, and construction continues.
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
				DialogHelp.processHelp("DMSaveDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxOnlyChanged.addActionListener(listenerEnabled);
		jCheckBoxMakeBackup.addActionListener(listenerEnabled);
		jCheckBoxDivide4.addActionListener(listenerEnabled);
		jCheckBoxMapTin.addActionListener(listenerEnabled);
		jCheckBoxExtendNormal.addActionListener(listenerEnabled);
		jCheckBoxNormalExtend.addActionListener(listenerEnabled);
		// These defaults are set before the ini read, which may replace them.
		jCheckBoxOnlyChanged.setSelected(true);
		jCheckBoxMakeBackup.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		// Four rows, one per check box; the format section below uses two rows the same way.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jCheckBoxOnlyChanged);
		jPanelSection0.add(jCheckBoxMakeBackup);
		jPanelSection0.add(jCheckBoxDivide4);
		jPanelSection0.add(jCheckBoxMapTin);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxExtendNormal);
		jPanelSection1.add(jCheckBoxNormalExtend);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping the maximum height at the preferred height keeps BoxLayout from stretching the
		// sections. The vertical glue takes the spare height instead.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call copies between a check box and dialogInit in the direction given by isRead.
		// That is why the read happens before these calls and the save after them.
		dialogInit.updateIni(jCheckBoxOnlyChanged, "jCheckBoxOnlyChanged", isRead);
		dialogInit.updateIni(jCheckBoxMakeBackup, "jCheckBoxMakeBackup", isRead);
		dialogInit.updateIni(jCheckBoxDivide4, "jCheckBoxDivide4", isRead);
		dialogInit.updateIni(jCheckBoxMapTin, "jCheckBoxMapTin", isRead);
		dialogInit.updateIni(jCheckBoxExtendNormal, "jCheckBoxExtendNormal", isRead);
		dialogInit.updateIni(jCheckBoxNormalExtend, "jCheckBoxNormalExtend", isRead);
		if (isRead) {
			// After a read, enabled states come from the has flags, not from the restored
			// selections.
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
		// Only the three kind-dependent options are ever disabled. A disabled box keeps its
		// selected state, and its getter still reports that state.
		jCheckBoxMapTin.setEnabled(hasMapTin);
		jCheckBoxExtendNormal.setEnabled(hasExtendDm);
		jCheckBoxNormalExtend.setEnabled(hasNormalDm);
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param hasNormalDm 標準のDMがある場合true
	 * @param hasExtendDm 拡張DMがある場合true
	 * @param hasMapTin MapTinのファイル名のDMがある場合true
	 */
	void initialize(boolean hasNormalDm, boolean hasExtendDm, boolean hasMapTin) {
		// Call this before each showing. It clears the previous OK result and enables options only
		// for the DM kinds now present.
		isOK = false;
		this.hasNormalDm = hasNormalDm;
		this.hasExtendDm = hasExtendDm;
		this.hasMapTin = hasMapTin;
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
	 * 変更のあったDMのみ保存する の場合true
	 * @return boolean
	 */
	boolean isOnlyChanged() {
		return jCheckBoxOnlyChanged.isSelected();
	}

	/**
	 * バックアップを作成する の場合true
	 * @return boolean
	 */
	boolean isMakeBackup() {
		return jCheckBoxMakeBackup.isSelected();
	}

	/**
	 * 図郭を4分割して保存する の場合true
	 * @return boolean
	 */
	boolean isDivide4() {
		return jCheckBoxDivide4.isSelected();
	}

	/**
	 * MapTinのファイル名で保存する の場合true
	 * @return boolean
	 */
	boolean isMapTin() {
		// Reads the box whether or not it is enabled, so a value restored from the ini can be true
		// while hasMapTin is false.
		return jCheckBoxMapTin.isSelected();
	}

	/**
	 * 拡張DMを標準のDM形式で保存する の場合true
	 * @return boolean
	 */
	boolean isExtendNormal() {
		return jCheckBoxExtendNormal.isSelected();
	}

	/**
	 * 標準のDMを拡張DM形式で保存する の場合true
	 * @return boolean
	 */
	boolean isNormalExtend() {
		return jCheckBoxNormalExtend.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// No option combination is rejected, so OK always saves and closes.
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
		// Example: a 1000x700 parent at (0, 0) and a 300x200 dialog give (350, 250), which the
		// clamps below leave as is on a larger screen.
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
		// State is saved to the default ini first, so the next construction starts from these
		// choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the ini.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file is returned, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading a file also re-runs updateEnabled with the current has flags.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
