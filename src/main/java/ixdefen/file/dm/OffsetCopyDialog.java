/*
 * Modal dialog that collects the settings for an offset copy of an area or line. These are the
 * side relative to the direction of travel, horizontal and vertical offsets, and two options for
 * projection parts. initialize enables the projection options only for figure kinds 11 and 12 and
 * clears the OK flag. Showing the dialog blocks until OK or Cancel disposes it; the caller then
 * checks isOK and reads the getters. OK validates both numbers and saves the settings before
 * closing. The settings can also be written to or read from a file the user picks.
 */
package ixdefen.file.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 面・線のオフセットコピー のダイアログ。
 * 進行方向の左右、水平・鉛直のオフセット量と、射影部(図形区分11・12)の扱いを指定する。
 */
public class OffsetCopyDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the settings name given to DialogInit, as the heading for
	 * validation warnings and for the settings file choosers.
	 */
	private String menuName;

	/**
	 * Set true only by an OK press that passes validation. initialize and Cancel clear it, and
	 * closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSide = new JPanel();
	private final JRadioButton jRadioButtonLeft = new JRadioButton("左");
	private final JRadioButton jRadioButtonRight = new JRadioButton("右");
	private final ButtonGroup buttonGroupSide = new ButtonGroup();
	private final JPanel jPanelOffset = new JPanel();
	private final JLabel jLabelHorizontal = new JLabel("水平方向の距離[m]");
	private final JTextField jTextFieldHorizontal = new JTextField();
	private final JLabel jLabelVertical = new JLabel("鉛直方向の高さ[m]");
	private final JTextField jTextFieldVertical = new JTextField();
	private final JPanel jPanelFigure = new JPanel();
	private final JCheckBox jCheckBoxReverseFigure = new JCheckBox("図形区分11と12を入れ替え、向きを反対にする");
	private final JCheckBox jCheckBoxConnectFigure = new JCheckBox("図形区分12なら両端に元の面・線の端点を加える");
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	public OffsetCopyDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loads the default settings after jbInit, so stored values replace the defaults typed in
		// there.
		updateIni(true, null);
	}

	/**
	 * コンポーネントの初期化
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button disposes it.
		setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.setText("ヘルプ");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("OffsetCopyDialog");
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp, null);

		jPanelSide.setBorder(new TitledBorder(null, "進行方向に対してコピーする側", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSide.setLayout(new GridLayout(1, 2, 0, 0));
		buttonGroupSide.add(jRadioButtonLeft);
		buttonGroupSide.add(jRadioButtonRight);
		// Left is the default until settings are loaded.
		jRadioButtonLeft.setSelected(true);
		jPanelSide.add(jRadioButtonLeft);
		jPanelSide.add(jRadioButtonRight);

		jPanelOffset.setBorder(new TitledBorder(null, "オフセット", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows of label-and-field pairs with a 4-pixel gap between cells.
		jPanelOffset.setLayout(new GridLayout(2, 2, 4, 4));
		jTextFieldHorizontal.setText("1.0");
		jTextFieldVertical.setText("0.0");
		jPanelOffset.add(jLabelHorizontal);
		jPanelOffset.add(jTextFieldHorizontal);
		jPanelOffset.add(jLabelVertical);
		jPanelOffset.add(jTextFieldVertical);

		jPanelFigure.setBorder(new TitledBorder(null, "射影部の上端(11)・下端(12)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFigure.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelFigure.add(jCheckBoxReverseFigure);
		jPanelFigure.add(jCheckBoxConnectFigure);

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelSide, BorderLayout.NORTH);
		jPanelCenter.add(jPanelOffset, BorderLayout.CENTER);
		jPanelCenter.add(jPanelFigure, BorderLayout.SOUTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null なら設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Created afresh on each call from menuName and the class's simple name.
		DialogInit dialogInit = new DialogInit(menuName, getClass().getSimpleName());
		if (isRead) {
			// A null file reads the default settings store; otherwise the chosen file is read,
			// with problems reported to a new SimpleReport.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Both radio buttons are stored so either selection can be restored.
		dialogInit.updateIni(jRadioButtonLeft, "jRadioButtonLeft", isRead);
		dialogInit.updateIni(jRadioButtonRight, "jRadioButtonRight", isRead);
		dialogInit.updateIni(jTextFieldHorizontal, "jTextFieldHorizontal", isRead);
		dialogInit.updateIni(jTextFieldVertical, "jTextFieldVertical", isRead);
		dialogInit.updateIni(jCheckBoxReverseFigure, "jCheckBoxReverseFigure", isRead);
		dialogInit.updateIni(jCheckBoxConnectFigure, "jCheckBoxConnectFigure", isRead);
		if (!isRead) {
			// Writing happens only after every control has been copied in, whether to the default
			// store or to the chosen file.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします。
	 * 射影部の扱いは図形区分が11か12のときだけ選べます。
	 * @param figureKind コピーする面・線の図形区分
	 * @param parent 親のframe
	 */
	public void initialize(int figureKind, JFrame parent) {
		// For example, figureKind 11 or 12 enables both boxes. Any other kind disables them, and
		// isReverseFigure and isConnectFigure then return false even if a box is still checked.
		boolean isProjection = figureKind == DMInfo.FIGURE_KIND_11 || figureKind == DMInfo.FIGURE_KIND_12;
		jCheckBoxReverseFigure.setEnabled(isProjection);
		jCheckBoxConnectFigure.setEnabled(isProjection);
		// Cleared on every use so an OK from an earlier showing is not counted.
		isOK = false;
	}

	public boolean isOK() {
		return isOK;
	}

	/** 進行方向の左にコピーするか */
	public boolean isLeft() {
		return jRadioButtonLeft.isSelected();
	}

	/** 図形区分11と12を入れ替え、向きを反対にするか */
	public boolean isReverseFigure() {
		return jCheckBoxReverseFigure.isEnabled() && jCheckBoxReverseFigure.isSelected();
	}

	/** 図形区分12なら両端に元の端点を加えるか */
	public boolean isConnectFigure() {
		return jCheckBoxConnectFigure.isEnabled() && jCheckBoxConnectFigure.isSelected();
	}

	public double getHorizontalOffset() {
		// The text is checked as a number only when OK is pressed, so these getters are meant to
		// be read after isOK is true.
		return StringUtil.parseDouble(jTextFieldHorizontal.getText());
	}

	public double getVerticalOffset() {
		return StringUtil.parseDouble(jTextFieldVertical.getText());
	}

	/**
	 * 入力の確認(エラーは警告ダイアログを表示し、falseを返します)
	 */
	private boolean checkValid() {
		// The horizontal field is checked first and the method returns at once if it fails, so the
		// vertical field is checked only when the horizontal one passes. Each label's text is
		// passed for the warning.
		if (!SwingUtil.checkPositiveDouble(menuName, jLabelHorizontal.getText(), jTextFieldHorizontal)) {
			return false;
		}
		return SwingUtil.checkDouble(menuName, jLabelVertical.getText(), jTextFieldVertical);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		// Size must already be set, for example by pack, since it is read here. Example: parent at
		// (100,50) with size 800x600 and dialog 400x300 moves by (200,150) to (300,200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped so the dialog stays on screen. With a 1920-wide screen and a 400-wide dialog, x
		// is at most 1520. If the dialog is wider than the screen, min goes negative and max
		// brings x back to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - getSize().width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - getSize().height));
		setLocation(pointParent.x, pointParent.y);
	}

	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings are saved only after validation passes, so OK never stores invalid text.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		// Cancel keeps the stored settings untouched.
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// Nothing is written when no file is returned.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Replaces the values in the controls; isOK and the enabled state set by initialize
			// stay as they were.
			updateIni(true, file);
		}
	}
}
