/*
 * Shows a modal Swing form that gathers output destinations for a set of DEM-derived layers and
 * lets the caller read them back after the user closes it. The constructor builds the components
 * in jbInit, then loads the last saved values into them through updateIni, so every path field and
 * checkbox starts with what was entered last time under the same menuName. The Swing components
 * are the only data store: the getters read them directly, and updateIni copies them to and from a
 * DialogInit. Pressing OK writes the values back to the default store and sets isOK before
 * dispose; Cancel only clears isOK.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import ixdefen.swing.DialogSave;

/**
 * 選択したポリラインの集水域から特徴抽出 の ダイアログ
 */
class DEMLemToFeature1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title and as the key DialogInit and the settings file choosers are built
	 * with, so two dialogs sharing a menuName share saved settings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set only by processButtonOk, and cleared by Cancel or initialize. A dialog object that is
	 * shown again keeps its last value until initialize is called.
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
	 * Each path field is paired in updateIni with a key string equal to its field name. Renaming
	 * the field does not change what is saved, but changing the key string orphans values already
	 * stored under the old key.
	 */
	private final JTextField jTextFieldFolderSave02 = new JTextField(30);
	private final JButton jButtonFolderSave02 = new JButton("選択...");
	private final JPanel jPanelFolderSave02 = new JPanel();
	private final JTextField jTextFieldFolderSave03 = new JTextField(30);
	private final JButton jButtonFolderSave03 = new JButton("選択...");
	private final JPanel jPanelFolderSave03 = new JPanel();
	private final JTextField jTextFieldFolderSave05 = new JTextField(30);
	private final JButton jButtonFolderSave05 = new JButton("選択...");
	private final JPanel jPanelFolderSave05 = new JPanel();
	private final JTextField jTextFieldFolderSave06 = new JTextField(30);
	private final JButton jButtonFolderSave06 = new JButton("選択...");
	private final JPanel jPanelFolderSave06 = new JPanel();
	private final JTextField jTextFieldFolderSave07 = new JTextField(30);
	private final JButton jButtonFolderSave07 = new JButton("選択...");
	private final JPanel jPanelFolderSave07 = new JPanel();
	private final JTextField jTextFieldFolderSave09 = new JTextField(30);
	private final JButton jButtonFolderSave09 = new JButton("選択...");
	private final JPanel jPanelFolderSave09 = new JPanel();
	private final JTextField jTextFieldFolderSave12 = new JTextField(30);
	private final JButton jButtonFolderSave12 = new JButton("選択...");
	private final JPanel jPanelFolderSave12 = new JPanel();
	private final JTextField jTextFieldFolderSave13 = new JTextField(30);
	private final JButton jButtonFolderSave13 = new JButton("選択...");
	private final JPanel jPanelFolderSave13 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolderSave14 = new JTextField(30);
	private final JButton jButtonFolderSave14 = new JButton("選択...");
	private final JPanel jPanelFolderSave14 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsvAll = new JTextField(30);
	private final JButton jButtonSaveCsvAll = new JButton("選択...");
	private final JPanel jPanelSaveCsvAll = new JPanel();
	private final JTextField jTextFieldSaveShpAll = new JTextField(30);
	private final JButton jButtonSaveShpAll = new JButton("選択...");
	private final JPanel jPanelSaveShpAll = new JPanel();
	/**
	 * These checkboxes are set to selected in jbInit, but the constructor's updateIni call then
	 * overwrites that state with any saved values.
	 */
	private final JCheckBox jCheckBoxSaveField02 = new JCheckBox("斜面勾配");
	private final JCheckBox jCheckBoxSaveField03 = new JCheckBox("斜面方位");
	private final JCheckBox jCheckBoxSaveField05 = new JCheckBox("ラプラシアン");
	private final JCheckBox jCheckBoxSaveField06 = new JCheckBox("地上開度");
	private final JCheckBox jCheckBoxSaveField07 = new JCheckBox("地下開度");
	private final JCheckBox jCheckBoxSaveField09 = new JCheckBox("尾根谷度");
	private final JCheckBox jCheckBoxSaveField12 = new JCheckBox("D-Infinity 斜面勾配");
	private final JCheckBox jCheckBoxSaveField13 = new JCheckBox("D-Infinity 斜面方位");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMLemToFeature1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, and construction carries on to load settings
		// and pack. A partly built form can therefore still be shown.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This must run after jbInit so the components it fills already exist and the saved values
		// replace the jbInit defaults. pack comes last so the size covers every added component.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel calls
		// dispose. Once it returns, isOK and the getters hold the final answer.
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
				// Help is looked up by this literal string, not by the class or menu name, so it
				// must be kept in step if the class is renamed.
				DialogHelp.processHelp("DEMLemToFeature1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);

		// Three titled sections are stacked top to bottom: per-layer outputs, the shapefile
		// output, and the combined outputs with their field checkboxes.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderSave02.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave02.add(new JLabel("斜面勾配 "), BorderLayout.WEST);
		jPanelFolderSave02.add(jTextFieldFolderSave02, BorderLayout.CENTER);
		jPanelFolderSave02.add(jButtonFolderSave02, BorderLayout.EAST);
		jButtonFolderSave02.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path into the given text field, so these rows need
				// no listener of their own beyond this one. The eight per-layer rows below all
				// repeat this pattern.
				DialogSave.selectSaveAny(false, jTextFieldFolderSave02, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave03.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave03.add(new JLabel("斜面方位 "), BorderLayout.WEST);
		jPanelFolderSave03.add(jTextFieldFolderSave03, BorderLayout.CENTER);
		jPanelFolderSave03.add(jButtonFolderSave03, BorderLayout.EAST);
		jButtonFolderSave03.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave03, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave05.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave05.add(new JLabel("ラプラシアン "), BorderLayout.WEST);
		jPanelFolderSave05.add(jTextFieldFolderSave05, BorderLayout.CENTER);
		jPanelFolderSave05.add(jButtonFolderSave05, BorderLayout.EAST);
		jButtonFolderSave05.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave05, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave06.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave06.add(new JLabel("地上開度 "), BorderLayout.WEST);
		jPanelFolderSave06.add(jTextFieldFolderSave06, BorderLayout.CENTER);
		jPanelFolderSave06.add(jButtonFolderSave06, BorderLayout.EAST);
		jButtonFolderSave06.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave06, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave07.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave07.add(new JLabel("地下開度 "), BorderLayout.WEST);
		jPanelFolderSave07.add(jTextFieldFolderSave07, BorderLayout.CENTER);
		jPanelFolderSave07.add(jButtonFolderSave07, BorderLayout.EAST);
		jButtonFolderSave07.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave07, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave09.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave09.add(new JLabel("尾根谷度 "), BorderLayout.WEST);
		jPanelFolderSave09.add(jTextFieldFolderSave09, BorderLayout.CENTER);
		jPanelFolderSave09.add(jButtonFolderSave09, BorderLayout.EAST);
		jButtonFolderSave09.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave09, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave12.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave12.add(new JLabel("D-Infinity 斜面勾配 "), BorderLayout.WEST);
		jPanelFolderSave12.add(jTextFieldFolderSave12, BorderLayout.CENTER);
		jPanelFolderSave12.add(jButtonFolderSave12, BorderLayout.EAST);
		jButtonFolderSave12.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave12, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave13.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave13.add(new JLabel("D-Infinity 斜面方位 "), BorderLayout.WEST);
		jPanelFolderSave13.add(jTextFieldFolderSave13, BorderLayout.CENTER);
		jPanelFolderSave13.add(jButtonFolderSave13, BorderLayout.EAST);
		jButtonFolderSave13.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave13, appMediator.getLandFrame());
			}
		});
		// Only this dialog's label text is shown here. Whether a blank field is skipped is decided
		// by whatever code reads the getters.
		jPanelSection0.setBorder(new TitledBorder(null, "pngとcsvの出力フォルダ (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count must equal the number of panels added below. With a nonzero row count,
		// GridLayout adds a column instead of a row when there are more components, so a ninth
		// panel would make a second column.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFolderSave02);
		jPanelSection0.add(jPanelFolderSave03);
		jPanelSection0.add(jPanelFolderSave05);
		jPanelSection0.add(jPanelFolderSave06);
		jPanelSection0.add(jPanelFolderSave07);
		jPanelSection0.add(jPanelFolderSave09);
		jPanelSection0.add(jPanelFolderSave12);
		jPanelSection0.add(jPanelFolderSave13);
		jPanelCenter.add(jPanelSection0);
		jPanelFolderSave14.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave14.add(new JLabel("D-Infinity 流下方向のポリラインのシェープファイル "), BorderLayout.WEST);
		jPanelFolderSave14.add(jTextFieldFolderSave14, BorderLayout.CENTER);
		jPanelFolderSave14.add(jButtonFolderSave14, BorderLayout.EAST);
		jButtonFolderSave14.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The shapefile and combined-output rows use the Shp and Csv chooser variants
				// instead of selectSaveAny, unlike the per-layer rows above.
				DialogSave.selectSaveShp(true, jTextFieldFolderSave14, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "シェープファイル (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelFolderSave14);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsvAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvAll.add(new JLabel("全データをひとつのCSVに出力 "), BorderLayout.WEST);
		jPanelSaveCsvAll.add(jTextFieldSaveCsvAll, BorderLayout.CENTER);
		jPanelSaveCsvAll.add(jButtonSaveCsvAll, BorderLayout.EAST);
		jButtonSaveCsvAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvAll, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpAll.add(new JLabel("全データをひとつのシェープファイルに出力 "), BorderLayout.WEST);
		jPanelSaveShpAll.add(jTextFieldSaveShpAll, BorderLayout.CENTER);
		jPanelSaveShpAll.add(jButtonSaveShpAll, BorderLayout.EAST);
		jButtonSaveShpAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpAll, 0, appMediator.getLandFrame());
			}
		});
		jCheckBoxSaveField02.setSelected(true);
		jCheckBoxSaveField03.setSelected(true);
		jCheckBoxSaveField05.setSelected(true);
		jCheckBoxSaveField06.setSelected(true);
		jCheckBoxSaveField07.setSelected(true);
		jCheckBoxSaveField09.setSelected(true);
		jCheckBoxSaveField12.setSelected(true);
		jCheckBoxSaveField13.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "全データ出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Ten rows cover two path rows and eight checkboxes. A new checkbox needs this count
		// raised, for the GridLayout reason given above.
		jPanelSection2.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsvAll);
		jPanelSection2.add(jPanelSaveShpAll);
		jPanelSection2.add(jCheckBoxSaveField02);
		jPanelSection2.add(jCheckBoxSaveField03);
		jPanelSection2.add(jCheckBoxSaveField05);
		jPanelSection2.add(jCheckBoxSaveField06);
		jPanelSection2.add(jCheckBoxSaveField07);
		jPanelSection2.add(jCheckBoxSaveField09);
		jPanelSection2.add(jCheckBoxSaveField12);
		jPanelSection2.add(jCheckBoxSaveField13);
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
		// A fresh DialogInit is made on every call, keyed by menuName. Values from a read exist
		// only inside this call, and they reach the dialog by being copied into the components
		// below.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading must happen before the component updates so those updates can pull the loaded
		// values. For a write, the file is saved only after the updates have copied the component
		// values in. Swapping the order would load stale data or save nothing new.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A null file means the default store for this menuName. A chosen file is passed
				// by absolute path along with the mediator's land report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The direction follows isRead: true moves stored values into each component, false moves
		// component values into dialogInit. The list must name every persisted component, or that
		// component is neither restored nor saved.
		dialogInit.updateIni(jTextFieldFolderSave02, "jTextFieldFolderSave02", isRead);
		dialogInit.updateIni(jTextFieldFolderSave03, "jTextFieldFolderSave03", isRead);
		dialogInit.updateIni(jTextFieldFolderSave05, "jTextFieldFolderSave05", isRead);
		dialogInit.updateIni(jTextFieldFolderSave06, "jTextFieldFolderSave06", isRead);
		dialogInit.updateIni(jTextFieldFolderSave07, "jTextFieldFolderSave07", isRead);
		dialogInit.updateIni(jTextFieldFolderSave09, "jTextFieldFolderSave09", isRead);
		dialogInit.updateIni(jTextFieldFolderSave12, "jTextFieldFolderSave12", isRead);
		dialogInit.updateIni(jTextFieldFolderSave13, "jTextFieldFolderSave13", isRead);
		dialogInit.updateIni(jTextFieldFolderSave14, "jTextFieldFolderSave14", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvAll, "jTextFieldSaveCsvAll", isRead);
		dialogInit.updateIni(jTextFieldSaveShpAll, "jTextFieldSaveShpAll", isRead);
		dialogInit.updateIni(jCheckBoxSaveField02, "jCheckBoxSaveField02", isRead);
		dialogInit.updateIni(jCheckBoxSaveField03, "jCheckBoxSaveField03", isRead);
		dialogInit.updateIni(jCheckBoxSaveField05, "jCheckBoxSaveField05", isRead);
		dialogInit.updateIni(jCheckBoxSaveField06, "jCheckBoxSaveField06", isRead);
		dialogInit.updateIni(jCheckBoxSaveField07, "jCheckBoxSaveField07", isRead);
		dialogInit.updateIni(jCheckBoxSaveField09, "jCheckBoxSaveField09", isRead);
		dialogInit.updateIni(jCheckBoxSaveField12, "jCheckBoxSaveField12", isRead);
		dialogInit.updateIni(jCheckBoxSaveField13, "jCheckBoxSaveField13", isRead);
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
	 * 斜面勾配
	 * @return String
	 */
	String getFolderSave02() {
		// Every path getter returns the text field's contents exactly as they stand, with no
		// trimming or existence check. The caller must handle blank or malformed paths itself.
		return jTextFieldFolderSave02.getText();
	}

	/**
	 * 斜面方位
	 * @return String
	 */
	String getFolderSave03() {
		return jTextFieldFolderSave03.getText();
	}

	/**
	 * ラプラシアン
	 * @return String
	 */
	String getFolderSave05() {
		return jTextFieldFolderSave05.getText();
	}

	/**
	 * 地上開度
	 * @return String
	 */
	String getFolderSave06() {
		return jTextFieldFolderSave06.getText();
	}

	/**
	 * 地下開度
	 * @return String
	 */
	String getFolderSave07() {
		return jTextFieldFolderSave07.getText();
	}

	/**
	 * 尾根谷度
	 * @return String
	 */
	String getFolderSave09() {
		return jTextFieldFolderSave09.getText();
	}

	/**
	 * D-Infinity 斜面勾配
	 * @return String
	 */
	String getFolderSave12() {
		return jTextFieldFolderSave12.getText();
	}

	/**
	 * D-Infinity 斜面方位
	 * @return String
	 */
	String getFolderSave13() {
		return jTextFieldFolderSave13.getText();
	}

	/**
	 * D-Infinity 流下方向のポリラインのシェープファイル
	 * @return String
	 */
	String getFolderSave14() {
		return jTextFieldFolderSave14.getText();
	}

	/**
	 * 全データをひとつのCSVに出力
	 * @return String
	 */
	String getSaveCsvAll() {
		return jTextFieldSaveCsvAll.getText();
	}

	/**
	 * 全データをひとつのシェープファイルに出力
	 * @return String
	 */
	String getSaveShpAll() {
		return jTextFieldSaveShpAll.getText();
	}

	/**
	 * 斜面勾配 の場合true
	 * @return boolean
	 */
	boolean isSaveField02() {
		// Each flag getter reports the live checkbox state, which after an OK is also the state
		// just written to the default store.
		return jCheckBoxSaveField02.isSelected();
	}

	/**
	 * 斜面方位 の場合true
	 * @return boolean
	 */
	boolean isSaveField03() {
		return jCheckBoxSaveField03.isSelected();
	}

	/**
	 * ラプラシアン の場合true
	 * @return boolean
	 */
	boolean isSaveField05() {
		return jCheckBoxSaveField05.isSelected();
	}

	/**
	 * 地上開度 の場合true
	 * @return boolean
	 */
	boolean isSaveField06() {
		return jCheckBoxSaveField06.isSelected();
	}

	/**
	 * 地下開度 の場合true
	 * @return boolean
	 */
	boolean isSaveField07() {
		return jCheckBoxSaveField07.isSelected();
	}

	/**
	 * 尾根谷度 の場合true
	 * @return boolean
	 */
	boolean isSaveField09() {
		return jCheckBoxSaveField09.isSelected();
	}

	/**
	 * D-Infinity 斜面勾配 の場合true
	 * @return boolean
	 */
	boolean isSaveField12() {
		return jCheckBoxSaveField12.isSelected();
	}

	/**
	 * D-Infinity 斜面方位 の場合true
	 * @return boolean
	 */
	boolean isSaveField13() {
		return jCheckBoxSaveField13.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The getSize values are only meaningful once the dialog has been packed, which the
		// constructor does. Example: parent at (100,50) sized 800x600 and dialog 400x300 translate
		// by (200,150) to (300,200). On a 1024x768 screen, that is inside the limits of 624 and
		// 468, so it is kept.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The point is clamped so the dialog's right and bottom edges stay on screen, then floored
		// at 0. For example, a raw position of (1100,750) with a 400x300 dialog on 1024x768
		// becomes (624,468). A dialog larger than the screen makes the upper bound negative, and
		// the max then pins it to 0.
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
		// Saving to the default store before dispose is what makes the next construction with this
		// menuName start from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is persisted here, so edits made before Cancel are not reloaded the next time
		// the dialog is constructed.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result from the chooser leaves both the file and the default store untouched.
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
			// Loading a chosen file replaces the component values at once. They reach the default
			// store only if OK is pressed afterwards.
			updateIni(true, file);
		}
	}
}
