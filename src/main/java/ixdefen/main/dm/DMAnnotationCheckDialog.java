/*
 * Builds a modal dialog that gathers options for checking annotations: comparisons against a CSV
 * settings file, report output with an OK-list CSV, and a set of string, elevation, duplicate and
 * angle checks. The constructor records the calling action's class name, builds two columns in
 * jbInit, loads settings from the given file or from the default store through updateIni, and
 * packs. The five settings-file checkboxes gate the CSV file-name input in both updateEnabled and
 * checkValid. OK validates, writes the default settings, sets isOK and disposes, and the getters
 * then expose each component's state.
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

/**
 * 注記チェック の ダイアログ
 */
class DMAnnotationCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Set from the calling action's runtime class name and handed together with menuName to every
	 * DialogInit this dialog creates.
	 */
	private String classNameAction;
	/**
	 * initialize replaces this reference. The CSV picker listener and the file-based updateIni
	 * calls read the field when they run, so they always use the latest mediator.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true, after validation passes; initialize and Cancel clear
	 * it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "設定ファイルによるチェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxLisutupLack2 = new JCheckBox("分類コード・字大の組が設定ファイルにない注記");
	private final JCheckBox jCheckBoxLisutupLack3 = new JCheckBox("分類コード・字大・字隔の組が設定ファイルにない注記");
	private final JCheckBox jCheckBoxLisutupLack4 = new JCheckBox("分類コード・字大・字隔・線号の組が設定ファイルにない注記");
	private final JCheckBox jCheckBoxChangeMismatch0 = new JCheckBox("分類コード・字大で字隔・線号を設定ファイルに合わせる");
	private final JCheckBox jCheckBoxChangeMismatch1 = new JCheckBox("分類コード・字大・字隔で図形区分を設定ファイルに合わせる");
	private final JTextField jTextFieldFileName = new JTextField();
	private final JButton jButtonFileName = new JButton("選択...");
	private final JPanel jPanelFileName = new JPanel();
	private final JLabel jLabelFileName = new JLabel("注記の設定ファイル(CSV) ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "文字列のチェック", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxListupFullSpace = new JCheckBox("全角スペースを含む注記をリストアップする");
	private final JCheckBox jCheckBoxRemoveFullSpace = new JCheckBox("全角スペースを削除する");
	private final JCheckBox jCheckBoxDecimal8173 = new JCheckBox("標高の注記(8173)を小数点以下一桁にする");
	private final JCheckBox jCheckBoxElevation8173 = new JCheckBox("標高の注記(8173)の標高値を変更する");
	private final JCheckBox jCheckBoxMixHalfFull = new JCheckBox("半角と全角が混在する注記をリストアップする");
	private final JCheckBox jCheckBoxSeparateFull = new JCheckBox("全角の注記を１文字ずつに分割する");
	private final JCheckBox jCheckBoxStringLength = new JCheckBox("データ数を実際の文字数に変更する");
	private final JCheckBox jCheckBoxDuplicate = new JCheckBox("同じ座標で重複する注記をリストアップする");
	private final JCheckBox jCheckBoxFullHalf = new JCheckBox("注記区分を文字列に合わせる");
	private final JCheckBox jCheckBoxAngleYoko = new JCheckBox("横書きの角度が範囲外の注記");
	private final JCheckBox jCheckBoxAngleTate = new JCheckBox("縦書きの角度が範囲外の注記");
	private final JCheckBox jCheckBoxModifyHalfFull = new JCheckBox("全角半角リストにならって注記内容を変更する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param action 呼び出し元のaction
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMAnnotationCheckDialog(String menuName, DMAnnotationCheckAction action, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		// Only the class name of the action is kept; the action object itself is not stored.
		this.classNameAction = action.getClass().getName();
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// A null file reads the default settings; a non-null file is read by path with the
		// mediator's land report passed along. This runs after jbInit so the components exist, and
		// before pack so the size fits the restored state.
		updateIni(true, file);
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
				DialogHelp.processHelp("DMAnnotationCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Every checkbox in the dialog shares this listener, so any click recomputes enabled
		// states, although updateEnabled reads only the five settings-file boxes.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxLisutupLack2.addActionListener(listenerEnabled);
		jCheckBoxLisutupLack3.addActionListener(listenerEnabled);
		jCheckBoxLisutupLack4.addActionListener(listenerEnabled);
		jCheckBoxChangeMismatch0.addActionListener(listenerEnabled);
		jCheckBoxChangeMismatch1.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		jCheckBoxListupFullSpace.addActionListener(listenerEnabled);
		jCheckBoxRemoveFullSpace.addActionListener(listenerEnabled);
		jCheckBoxDecimal8173.addActionListener(listenerEnabled);
		jCheckBoxElevation8173.addActionListener(listenerEnabled);
		jCheckBoxMixHalfFull.addActionListener(listenerEnabled);
		jCheckBoxSeparateFull.addActionListener(listenerEnabled);
		jCheckBoxStringLength.addActionListener(listenerEnabled);
		jCheckBoxDuplicate.addActionListener(listenerEnabled);
		jCheckBoxFullHalf.addActionListener(listenerEnabled);
		jCheckBoxAngleYoko.addActionListener(listenerEnabled);
		jCheckBoxAngleTate.addActionListener(listenerEnabled);
		jCheckBoxModifyHalfFull.addActionListener(listenerEnabled);
		// Starting defaults before saved values are applied: one settings-file check here, and
		// five string checks further down.
		jCheckBoxLisutupLack2.setSelected(true);
		jPanelFileName.setLayout(new BorderLayout(0, 0));
		jPanelFileName.add(jLabelFileName, BorderLayout.WEST);
		jPanelFileName.add(jTextFieldFileName, BorderLayout.CENTER);
		jPanelFileName.add(jButtonFileName, BorderLayout.EAST);
		// The picker receives jTextFieldFileName and the mediator's land frame, both resolved when
		// the button is pressed, so it uses the mediator set by initialize.
		jButtonFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFileName, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// Six rows for five checkboxes plus the file-name row; GridLayout fixes the rows and
		// derives the columns, so a seventh component added without raising this count would
		// create a second column.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jCheckBoxLisutupLack2);
		jPanelSection0.add(jCheckBoxLisutupLack3);
		jPanelSection0.add(jCheckBoxLisutupLack4);
		jPanelSection0.add(jCheckBoxChangeMismatch0);
		jPanelSection0.add(jCheckBoxChangeMismatch1);
		jPanelSection0.add(jPanelFileName);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		// The chooser receives the text field itself; that field's text is what getOkListCsv
		// returns and what updateIni stores.
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		// Two rows: the report checkbox and the OK-list row.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxReport);
		jPanelSection1.add(jPanelOkListCsv);
		jCheckBoxListupFullSpace.setSelected(true);
		jCheckBoxMixHalfFull.setSelected(true);
		jCheckBoxDuplicate.setSelected(true);
		jCheckBoxAngleYoko.setSelected(true);
		jCheckBoxAngleTate.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		// Twelve rows match the twelve checkboxes added below; a thirteenth component would make
		// GridLayout use two columns, since 13 over 12 rows rounds up to 2.
		jPanelSection2.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelSection2.add(jCheckBoxListupFullSpace);
		jPanelSection2.add(jCheckBoxRemoveFullSpace);
		jPanelSection2.add(jCheckBoxDecimal8173);
		jPanelSection2.add(jCheckBoxElevation8173);
		jPanelSection2.add(jCheckBoxMixHalfFull);
		jPanelSection2.add(jCheckBoxSeparateFull);
		jPanelSection2.add(jCheckBoxStringLength);
		jPanelSection2.add(jCheckBoxDuplicate);
		jPanelSection2.add(jCheckBoxFullHalf);
		jPanelSection2.add(jCheckBoxAngleYoko);
		jPanelSection2.add(jCheckBoxAngleTate);
		jPanelSection2.add(jCheckBoxModifyHalfFull);
		// Two equal-width columns: the settings-file and output sections on the left, the string
		// checks on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's height is capped at its preferred height so BoxLayout does not stretch
		// it; the glue after the sections takes the leftover height and keeps them at the top.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		// The right column gets the same cap, so both columns keep their sections at natural
		// height even though their total heights differ.
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Each call works in one direction: a read loads the source first and the per-component
		// calls apply values, while a write has those calls collect values and saves at the end.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names and are used for both reading and writing. A renamed key no
		// longer matches values saved under the old name, and a component missing from this list
		// is neither restored nor saved.
		dialogInit.updateIni(jCheckBoxLisutupLack2, "jCheckBoxLisutupLack2", isRead);
		dialogInit.updateIni(jCheckBoxLisutupLack3, "jCheckBoxLisutupLack3", isRead);
		dialogInit.updateIni(jCheckBoxLisutupLack4, "jCheckBoxLisutupLack4", isRead);
		dialogInit.updateIni(jCheckBoxChangeMismatch0, "jCheckBoxChangeMismatch0", isRead);
		dialogInit.updateIni(jCheckBoxChangeMismatch1, "jCheckBoxChangeMismatch1", isRead);
		dialogInit.updateIni(jTextFieldFileName, "jTextFieldFileName", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		dialogInit.updateIni(jCheckBoxListupFullSpace, "jCheckBoxListupFullSpace", isRead);
		dialogInit.updateIni(jCheckBoxRemoveFullSpace, "jCheckBoxRemoveFullSpace", isRead);
		dialogInit.updateIni(jCheckBoxDecimal8173, "jCheckBoxDecimal8173", isRead);
		dialogInit.updateIni(jCheckBoxElevation8173, "jCheckBoxElevation8173", isRead);
		dialogInit.updateIni(jCheckBoxMixHalfFull, "jCheckBoxMixHalfFull", isRead);
		dialogInit.updateIni(jCheckBoxSeparateFull, "jCheckBoxSeparateFull", isRead);
		dialogInit.updateIni(jCheckBoxStringLength, "jCheckBoxStringLength", isRead);
		dialogInit.updateIni(jCheckBoxDuplicate, "jCheckBoxDuplicate", isRead);
		dialogInit.updateIni(jCheckBoxFullHalf, "jCheckBoxFullHalf", isRead);
		dialogInit.updateIni(jCheckBoxAngleYoko, "jCheckBoxAngleYoko", isRead);
		dialogInit.updateIni(jCheckBoxAngleTate, "jCheckBoxAngleTate", isRead);
		dialogInit.updateIni(jCheckBoxModifyHalfFull, "jCheckBoxModifyHalfFull", isRead);
		// Checkbox values applied through code do not produce the ActionEvents that
		// listenerEnabled handles, so the CSV input's enabled state is recomputed after a read.
		if (isRead) {
			updateEnabled();
		} else {
			// A null file writes the default settings; otherwise the chosen file is written by
			// path, with the mediator's land report passed along.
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
		// The CSV field and its picker are enabled when any one of the five settings-file checks
		// is on. Example: with only ChangeMismatch1 selected both are enabled, and clearing all
		// five disables both. No other input is disabled here.
		jTextFieldFileName.setEnabled(jCheckBoxLisutupLack2.isSelected() || jCheckBoxLisutupLack3.isSelected() || jCheckBoxLisutupLack4.isSelected() || jCheckBoxChangeMismatch0.isSelected() || jCheckBoxChangeMismatch1.isSelected());
		jButtonFileName.setEnabled(jCheckBoxLisutupLack2.isSelected() || jCheckBoxLisutupLack3.isSelected() || jCheckBoxLisutupLack4.isSelected() || jCheckBoxChangeMismatch0.isSelected() || jCheckBoxChangeMismatch1.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param appMediator appMediator
	 */
	void initialize(AppMediator appMediator) {
		// Clears an earlier OK, installs the mediator for this use and refreshes enabled states;
		// picker clicks and file-based settings calls made afterwards use this mediator.
		isOK = false;
		this.appMediator = appMediator;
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
	 * 分類コード・字大の組が設定ファイルにない注記 の場合true
	 * @return boolean
	 */
	boolean isLisutupLack2() {
		return jCheckBoxLisutupLack2.isSelected();
	}

	/**
	 * 分類コード・字大・字隔の組が設定ファイルにない注記 の場合true
	 * @return boolean
	 */
	boolean isLisutupLack3() {
		return jCheckBoxLisutupLack3.isSelected();
	}

	/**
	 * 分類コード・字大・字隔・線号の組が設定ファイルにない注記 の場合true
	 * @return boolean
	 */
	boolean isLisutupLack4() {
		return jCheckBoxLisutupLack4.isSelected();
	}

	/**
	 * 分類コード・字大で字隔・線号を設定ファイルに合わせる の場合true
	 * @return boolean
	 */
	boolean isChangeMismatch0() {
		return jCheckBoxChangeMismatch0.isSelected();
	}

	/**
	 * 分類コード・字大・字隔で図形区分を設定ファイルに合わせる の場合true
	 * @return boolean
	 */
	boolean isChangeMismatch1() {
		return jCheckBoxChangeMismatch1.isSelected();
	}

	/**
	 * 注記の設定ファイル(CSV)
	 * @return String
	 */
	String getFileName() {
		// Returns the raw text. checkValid checks it only while a settings-file option is
		// selected, so with all five cleared it may be empty or left over from an earlier use.
		return jTextFieldFileName.getText();
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// Returned as typed; checkValid does not check this field.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 全角スペースを含む注記をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupFullSpace() {
		return jCheckBoxListupFullSpace.isSelected();
	}

	/**
	 * 全角スペースを削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveFullSpace() {
		return jCheckBoxRemoveFullSpace.isSelected();
	}

	/**
	 * 標高の注記(8173)を小数点以下一桁にする の場合true
	 * @return boolean
	 */
	boolean isDecimal8173() {
		return jCheckBoxDecimal8173.isSelected();
	}

	/**
	 * 標高の注記(8173)の標高値を変更する の場合true
	 * @return boolean
	 */
	boolean isElevation8173() {
		return jCheckBoxElevation8173.isSelected();
	}

	/**
	 * 半角と全角が混在する注記をリストアップする の場合true
	 * @return boolean
	 */
	boolean isMixHalfFull() {
		return jCheckBoxMixHalfFull.isSelected();
	}

	/**
	 * 全角の注記を１文字ずつに分割する の場合true
	 * @return boolean
	 */
	boolean isSeparateFull() {
		return jCheckBoxSeparateFull.isSelected();
	}

	/**
	 * データ数を実際の文字数に変更する の場合true
	 * @return boolean
	 */
	boolean isStringLength() {
		return jCheckBoxStringLength.isSelected();
	}

	/**
	 * 同じ座標で重複する注記をリストアップする の場合true
	 * @return boolean
	 */
	boolean isDuplicate() {
		return jCheckBoxDuplicate.isSelected();
	}

	/**
	 * 注記区分を文字列に合わせる の場合true
	 * @return boolean
	 */
	boolean isFullHalf() {
		return jCheckBoxFullHalf.isSelected();
	}

	/**
	 * 横書きの角度が範囲外の注記 の場合true
	 * @return boolean
	 */
	boolean isAngleYoko() {
		return jCheckBoxAngleYoko.isSelected();
	}

	/**
	 * 縦書きの角度が範囲外の注記 の場合true
	 * @return boolean
	 */
	boolean isAngleTate() {
		return jCheckBoxAngleTate.isSelected();
	}

	/**
	 * 全角半角リストにならって注記内容を変更する の場合true
	 * @return boolean
	 */
	boolean isModifyHalfFull() {
		return jCheckBoxModifyHalfFull.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Uses the same condition as updateEnabled, so the CSV file name is required only while
		// its input is enabled; no other input is checked, and every other option reaches the
		// caller exactly as set.
		if ((jCheckBoxLisutupLack2.isSelected() || jCheckBoxLisutupLack3.isSelected() || jCheckBoxLisutupLack4.isSelected() || jCheckBoxChangeMismatch0.isSelected() || jCheckBoxChangeMismatch1.isSelected()) && !SwingUtil.checkString(menuName, "注記の設定ファイル", jTextFieldFileName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (0, 0) sized 1024x768 and a 900x700 dialog give (62, 34). On a
		// screen 720 pixels high, y is capped at 720 - 700 = 20, so the dialog is placed at (62,
		// 20).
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
		// A validation failure leaves the modal dialog open and the default settings unwritten.
		if (!checkValid()) {
			return;
		}
		// Settings are written before isOK and dispose, so once the blocked setVisible returns,
		// both the stored defaults and isOK reflect this OK.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved; this session's edits stay only in this instance's components.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result does nothing; otherwise the current values go to the chosen file, and the
		// dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A loaded file can change the five settings-file boxes, and updateIni recomputes the CSV
		// input's enabled state afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
