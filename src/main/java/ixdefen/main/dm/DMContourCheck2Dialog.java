/*
 * Modal settings dialog for a contour check that runs over several map information levels. It
 * offers one check option, six level checkboxes and an optional .dmi index path. The constructor
 * builds the widgets in jbInit, loads saved values through updateIni, then packs. Because the
 * dialog is modal, the caller's setVisible(true) blocks until OK or Cancel disposes it. OK
 * requires at least one level, writes the values back to the default settings and sets isOK. The
 * caller then reads isOK and the getters, and calls initialize before showing the dialog again so
 * an earlier OK does not carry over.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.MapInformationLevel;

/**
 * 等高線チェック(複数の地図情報レベル) の ダイアログ
 */
class DMContourCheck2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private int[] lineCount;
	private boolean isExtendDm;
	private JFrame jFrame;

	/**
	 * Result read through isOK(); only processButtonOk sets it true, after validation passes, and
	 * Cancel and initialize reset it to false.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxElevationCode = new JCheckBox("等高線が取り得る標高値以外の等高線");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxLevel250 = new JCheckBox("地図情報レベル 250");
	private final JCheckBox jCheckBoxLevel500 = new JCheckBox("地図情報レベル 500");
	private final JCheckBox jCheckBoxLevel1000 = new JCheckBox("地図情報レベル 1000");
	private final JCheckBox jCheckBoxLevel2500 = new JCheckBox("地図情報レベル 2500");
	private final JCheckBox jCheckBoxLevel5000 = new JCheckBox("地図情報レベル 5000");
	private final JCheckBox jCheckBoxLevel10000 = new JCheckBox("地図情報レベル 10000");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "標準化", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOpenDmi = new JTextField();
	private final JButton jButtonOpenDmi = new JButton("選択...");
	private final JPanel jPanelOpenDmi = new JPanel();
	private final JLabel jLabelOpenDmi = new JLabel("インデックスファイル(.dmi) (空白可) ");

	/**
	 * コンストラクターです
	 * @param lineCount 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMContourCheck2Dialog(int[] lineCount, boolean isExtendDm, File file, JFrame jFrame, String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.lineCount = lineCount;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		// jbInit runs first so the built-in defaults (elevation check and level 2500 on) are in
		// place before updateIni overwrites them with stored values. pack runs last so the size
		// fits the loaded content. An exception from jbInit is only printed, and construction
		// carries on with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog does not return control to the caller until one of the
		// buttons disposes it.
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
				// The help topic is picked by this literal key, so renaming the class does not
				// change which topic opens.
				DialogHelp.processHelp("DMContourCheck2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jCheckBoxElevationCode.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jCheckBoxElevationCode);
		jCheckBoxLevel2500.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		// Six rows for the six level checkboxes. With a fixed row count, GridLayout adds a column
		// rather than a row if a seventh component is added.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxLevel250);
		jPanelSection1.add(jCheckBoxLevel500);
		jPanelSection1.add(jCheckBoxLevel1000);
		jPanelSection1.add(jCheckBoxLevel2500);
		jPanelSection1.add(jCheckBoxLevel5000);
		jPanelSection1.add(jCheckBoxLevel10000);
		jPanelOpenDmi.setLayout(new BorderLayout(0, 0));
		jPanelOpenDmi.add(jLabelOpenDmi, BorderLayout.WEST);
		jPanelOpenDmi.add(jTextFieldOpenDmi, BorderLayout.CENTER);
		jPanelOpenDmi.add(jButtonOpenDmi, BorderLayout.EAST);
		jButtonOpenDmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenDmi, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelOpenDmi);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping each section's maximum height at its preferred height stops BoxLayout from
		// stretching the titled panels. The vertical glue added after them takes the spare height
		// instead.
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
		// A new DialogInit is made on every call. When reading, the file is loaded before any
		// component is touched; when writing, every component is pushed first and the file is
		// saved last, so these phases must keep their order. A null file means the default
		// settings location; otherwise the chosen path is used together with
		// appMediator.getLandReport(). Each component uses the same key string in both directions.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxElevationCode, "jCheckBoxElevationCode", isRead);
		dialogInit.updateIni(jCheckBoxLevel250, "jCheckBoxLevel250", isRead);
		dialogInit.updateIni(jCheckBoxLevel500, "jCheckBoxLevel500", isRead);
		dialogInit.updateIni(jCheckBoxLevel1000, "jCheckBoxLevel1000", isRead);
		dialogInit.updateIni(jCheckBoxLevel2500, "jCheckBoxLevel2500", isRead);
		dialogInit.updateIni(jCheckBoxLevel5000, "jCheckBoxLevel5000", isRead);
		dialogInit.updateIni(jCheckBoxLevel10000, "jCheckBoxLevel10000", isRead);
		dialogInit.updateIni(jTextFieldOpenDmi, "jTextFieldOpenDmi", isRead);
		// After a read the enable state is refreshed from the loaded values; after a write the
		// collected values are saved.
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
	 * @param lineCount 分類コードごとの要素数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] lineCount, boolean isExtendDm) {
		// Clears the previous result so the caller sees true only if OK is pressed during the next
		// showing, and replaces the counts and extended-DM flag for that run.
		isOK = false;
		this.lineCount = lineCount;
		this.isExtendDm = isExtendDm;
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
	 * 等高線が取り得る標高値以外の等高線 の場合true
	 * @return boolean
	 */
	boolean isElevationCode() {
		return jCheckBoxElevationCode.isSelected();
	}

	/**
	 * インデックスファイル(.dmi) (空白可)
	 * @return String
	 */
	String getOpenDmi() {
		return jTextFieldOpenDmi.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Combines the level flags with OR. Example: with only level 2500 checked, the array has
		// one true slot and any becomes true. With all six unchecked, any stays false, a warning
		// is shown and processButtonOk returns without saving or closing.
		boolean[] levels = isMapInformationLevel();
		boolean any = false;
		for (int i = 0; i < levels.length; i++) {
			any |= levels[i];
		}
		if (!any) {
			appMediator.showWarningDialog("地図情報レベルが選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so it must be called after pack. Example: a parent at
		// (100, 50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) = (300, 200). The
		// clamp keeps the dialog on screen: on a 1920x1080 screen a computed x of 1700 becomes
		// min(1700, 1920-400) = 1520. When the dialog is larger than the screen, the negative
		// limit is raised to 0 by Math.max.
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
		// A validation failure leaves the dialog open and isOK unchanged. Otherwise the values are
		// saved to the default settings before isOK is set and the dialog disposed, so by the time
		// the caller resumes both are done.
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
		// Nothing is written. Edits remain in this instance's components but are not saved.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When the chooser returns null nothing is written. Otherwise the current values go to
		// that file and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// When the chooser returns null nothing changes. Otherwise the loaded values replace the
		// current component states.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 選択された地図情報レベル (添字は MapInformationLevel の番号)
	 * @return 地図情報レベルごとに選択されていればtrue
	 */
	boolean[] isMapInformationLevel() {
		// Length and slot indexes come from MapInformationLevel, so the result lines up with that
		// numbering; any slot not set here stays false.
		boolean[] levels = new boolean[MapInformationLevel.MAP_INFORMATION_LEVEL_SIZE];
		levels[MapInformationLevel.MAP_INFORMATION_LEVEL_00250] = jCheckBoxLevel250.isSelected();
		levels[MapInformationLevel.MAP_INFORMATION_LEVEL_00500] = jCheckBoxLevel500.isSelected();
		levels[MapInformationLevel.MAP_INFORMATION_LEVEL_01000] = jCheckBoxLevel1000.isSelected();
		levels[MapInformationLevel.MAP_INFORMATION_LEVEL_02500] = jCheckBoxLevel2500.isSelected();
		levels[MapInformationLevel.MAP_INFORMATION_LEVEL_05000] = jCheckBoxLevel5000.isSelected();
		levels[MapInformationLevel.MAP_INFORMATION_LEVEL_10000] = jCheckBoxLevel10000.isSelected();
		return levels;
	}
}
