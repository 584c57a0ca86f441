/*
 * Builds a modal dialog for editing one annotation's text, writing direction, angle, text height,
 * spacing and line number. The constructor lays out a single section, restores the last saved
 * values through updateIni and packs; initialize then overwrites every field from a DMAnnotation,
 * so the values shown come from that annotation rather than from the settings. OK runs checkValid
 * over the string and the four integer fields, saves the values to the default settings, sets isOK
 * and disposes, after which the int getters parse the field texts with StringUtil.parseInt.
 * Settings files are read and written with a new SimpleReport each time.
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

import ixdefen.file.dm.DMAnnotation;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 注記編集 の ダイアログ
 */
class DMAnnotationEditDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;

	/**
	 * Set true only after checkValid passes in processButtonOk; initialize and Cancel reset it to
	 * false.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "注記", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldAnnotation = new JTextField();
	private final JPanel jPanelAnnotation = new JPanel();
	private final JLabel jLabelAnnotation = new JLabel("注記の文字列 ");
	/**
	 * Groups the two direction buttons so that selecting one clears the other; isHorizontal reads
	 * only the horizontal button.
	 */
	private final ButtonGroup buttonGroupDirection = new ButtonGroup();
	private final JPanel jPanelDirection1 = new JPanel();
	private final JRadioButton jRadioButtonHorizontal = new JRadioButton("横書き");
	private final JRadioButton jRadioButtonVertical = new JRadioButton("縦書き");
	private final JTextField jTextFieldAngle = new JTextField();
	private final JPanel jPanelAngle = new JPanel();
	private final JLabel jLabelAngle = new JLabel("角度(度) ");
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JPanel jPanelTextHeight = new JPanel();
	private final JLabel jLabelTextHeight = new JLabel("字大(0.1mm) ");
	private final JTextField jTextFieldSpace = new JTextField();
	private final JPanel jPanelSpace = new JPanel();
	private final JLabel jLabelSpace = new JLabel("字隔(0.1mm) ");
	private final JTextField jTextFieldLine = new JTextField();
	private final JPanel jPanelLine = new JPanel();
	private final JLabel jLabelLine = new JLabel("線号 ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	DMAnnotationEditDialog(String menuName) {
		// menuName is also handed to DialogInit, to the file pickers and to the SwingUtil checks.
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restoring values needs the components jbInit created; pack follows so the size fits the
		// final content, which setLocationToCenter relies on.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) block until a handler disposes the dialog.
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
				DialogHelp.processHelp("DMAnnotationEditDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelAnnotation.setLayout(new BorderLayout(0, 0));
		jPanelAnnotation.add(jLabelAnnotation, BorderLayout.WEST);
		jPanelAnnotation.add(jTextFieldAnnotation, BorderLayout.CENTER);
		jTextFieldAnnotation.setText("");
		jPanelDirection1.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDirection.add(jRadioButtonHorizontal);
		jPanelDirection1.add(jRadioButtonHorizontal);
		// Horizontal is the starting selection before saved values or an annotation are applied.
		jRadioButtonHorizontal.setSelected(true);
		buttonGroupDirection.add(jRadioButtonVertical);
		jPanelDirection1.add(jRadioButtonVertical);
		jPanelAngle.setLayout(new BorderLayout(0, 0));
		jPanelAngle.add(jLabelAngle, BorderLayout.WEST);
		jPanelAngle.add(jTextFieldAngle, BorderLayout.CENTER);
		// Numeric fields start at "0" and are right-aligned; per the labels, a text height of 25
		// stands for 2.5 mm.
		jTextFieldAngle.setText("0");
		jTextFieldAngle.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(jLabelTextHeight, BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		jTextFieldTextHeight.setText("0");
		jTextFieldTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSpace.setLayout(new BorderLayout(0, 0));
		jPanelSpace.add(jLabelSpace, BorderLayout.WEST);
		jPanelSpace.add(jTextFieldSpace, BorderLayout.CENTER);
		jTextFieldSpace.setText("0");
		jTextFieldSpace.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelLine.setLayout(new BorderLayout(0, 0));
		jPanelLine.add(jLabelLine, BorderLayout.WEST);
		jPanelLine.add(jTextFieldLine, BorderLayout.CENTER);
		jTextFieldLine.setText("0");
		jTextFieldLine.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection0.setBorder(titledBorder0);
		// Six rows for the six input rows added below; GridLayout would add a column if a seventh
		// were added without raising this count.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelAnnotation);
		jPanelSection0.add(jPanelDirection1);
		jPanelSection0.add(jPanelAngle);
		jPanelSection0.add(jPanelTextHeight);
		jPanelSection0.add(jPanelSpace);
		jPanelSection0.add(jPanelLine);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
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
				// No mediator is held here, so a new SimpleReport is passed when reading or
				// writing a chosen file.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Each key names its component for both reading and writing, so renaming a key cuts it off
		// from values saved under the old name.
		dialogInit.updateIni(jTextFieldAnnotation, "jTextFieldAnnotation", isRead);
		dialogInit.updateIni(jRadioButtonHorizontal, "jRadioButtonHorizontal", isRead);
		dialogInit.updateIni(jRadioButtonVertical, "jRadioButtonVertical", isRead);
		dialogInit.updateIni(jTextFieldAngle, "jTextFieldAngle", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSpace, "jTextFieldSpace", isRead);
		dialogInit.updateIni(jTextFieldLine, "jTextFieldLine", isRead);
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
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
	 * @param dmAnnotation 編集する注記
	 */
	void initialize(DMAnnotation dmAnnotation) {
		// Every input is overwritten from the annotation, replacing the values restored in the
		// constructor. Example: an annotation with isTategaki true and a direction of 90 selects
		// the vertical button and shows "90" as the angle.
		isOK = false;
		jTextFieldAnnotation.setText(dmAnnotation.getAnnotation());
		// Both buttons are set from the same flag, so the group always ends with the button
		// matching the annotation selected.
		jRadioButtonHorizontal.setSelected(!dmAnnotation.isTategaki());
		jRadioButtonVertical.setSelected(dmAnnotation.isTategaki());
		jTextFieldAngle.setText(Integer.toString(dmAnnotation.getDirectionDegree()));
		jTextFieldTextHeight.setText(Integer.toString(dmAnnotation.getTextHeight()));
		jTextFieldSpace.setText(Integer.toString(dmAnnotation.getTextSpace()));
		jTextFieldLine.setText(Integer.toString(dmAnnotation.getLineSize()));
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
	 * 注記の文字列
	 * @return String
	 */
	String getAnnotation() {
		return jTextFieldAnnotation.getText();
	}

	/**
	 * 横書き の場合true
	 * @return boolean
	 */
	boolean isHorizontal() {
		return jRadioButtonHorizontal.isSelected();
	}

	/**
	 * 角度(度)
	 * @return int
	 */
	int getAngle() {
		// After OK, this text has passed checkInt in checkValid before it is parsed here.
		return StringUtil.parseInt(jTextFieldAngle.getText());
	}

	/**
	 * 字大(0.1mm)
	 * @return int
	 */
	int getTextHeight() {
		// After OK, this text and those read by getSpace and getLine have passed checkPositiveInt
		// in checkValid.
		return StringUtil.parseInt(jTextFieldTextHeight.getText());
	}

	/**
	 * 字隔(0.1mm)
	 * @return int
	 */
	int getSpace() {
		return StringUtil.parseInt(jTextFieldSpace.getText());
	}

	/**
	 * 線号
	 * @return int
	 */
	int getLine() {
		return StringUtil.parseInt(jTextFieldLine.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in field order and stop at the first failure, so a single OK press
		// reports only the earliest bad field. The angle goes through checkInt, while the three
		// size fields go through checkPositiveInt.
		if (!SwingUtil.checkString(menuName, "注記の文字列", jTextFieldAnnotation)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "角度(度)", jTextFieldAngle, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "字大(0.1mm)", jTextFieldTextHeight, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "字隔(0.1mm)", jTextFieldSpace, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "線号", jTextFieldLine, true)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a 400-wide dialog over a 400-wide parent at x 900 keeps x 900, but on a
		// 1280-wide screen x is capped at 1280 - 400 = 880.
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
		// An invalid field keeps the dialog open, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The next instance restores these saved values, but initialize overwrites every field, so
		// they show only if the dialog is displayed without initialize. isOK is set before dispose
		// so the caller sees it once setVisible returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, and the caller sees isOK false.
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
		// A null result does nothing; otherwise the file's values replace the fields, and a later
		// initialize call would overwrite them again.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
