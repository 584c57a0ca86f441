/*
 * A modal settings dialog that asks for the map scale, the text height and width in map
 * millimetres, and whether placed text should be shown. The constructor builds the controls and
 * then loads the last saved values from the default settings file. The caller calls initialize,
 * shows the dialog, then checks isOK before reading the getters. OK validates the fields, saves
 * them to the default file and closes the dialog. The save and open buttons write or read a file
 * the user picks instead.
 */
package ixdefen.check;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 地番などの文字を画地の中に配置するときの設定ダイアログ(縮尺と文字の大きさ)
 */
public class TextPlaceDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the window title and as the settings key for DialogInit.
	 */
	private String menuName;
	/**
	 * Set to true only by a successful OK. Cancel and initialize clear it.
	 */
	private boolean isOK;

	private Reportable reportable;
	private final JLabel jLabelMapScale = new JLabel("縮尺 1/");
	/**
	 * These starting texts are defaults only. The settings read in the constructor replace them
	 * when saved values exist.
	 */
	private final JTextField jTextFieldMapScale = new JTextField("500");
	private final JLabel jLabelTextHeight = new JLabel("文字の縦の大きさ(mm)");
	private final JTextField jTextFieldTextHeight = new JTextField("2.0");
	private final JLabel jLabelTextWidth = new JLabel("文字の横の大きさ(mm)");
	private final JTextField jTextFieldTextWidth = new JTextField("2.0");
	private final JCheckBox jCheckBoxShowString = new JCheckBox("配置した文字を表示する");
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param menuName メニュー名(タイトルと設定のキー)
	 * @param reportable 設定ファイルの読み書きの報告先
	 */
	public TextPlaceDialog(String menuName, Reportable reportable) {
		setTitle(menuName);
		setModal(true);
		this.menuName = menuName;
		this.reportable = reportable;
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reading runs after jbInit, so the controls already exist when the saved values are
		// copied into them.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 2));
		jPanelCenter.setBorder(new TitledBorder(null, "文字の大きさ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jLabelMapScale);
		jPanelCenter.add(jTextFieldMapScale);
		jPanelCenter.add(jLabelTextHeight);
		jPanelCenter.add(jTextFieldTextHeight);
		jPanelCenter.add(jLabelTextWidth);
		jPanelCenter.add(jTextFieldTextWidth);
		jPanelCenter.add(jCheckBoxShowString);

		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jButtonOK.addActionListener(e -> processButtonOk());
		jButtonCancel.addActionListener(e -> processButtonCancel());
		jButtonInitSave.addActionListener(e -> processButtonInitSave());
		jButtonInitOpen.addActionListener(e -> processButtonInitOpen());
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("TextPlaceDialog"));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	private void updateIni(boolean isRead, File file) {
		// Each control is stored under its own key, scoped by the menu name and this dialog's
		// name. Reading and writing share one list of keys, so a new control needs one line here.
		DialogInit dialogInit = new DialogInit(menuName, "TextPlaceDialog");
		if (isRead) {
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), reportable);
		}
		dialogInit.updateIni(jTextFieldMapScale, "jTextFieldMapScale", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldTextWidth, "jTextFieldTextWidth", isRead);
		dialogInit.updateIni(jCheckBoxShowString, "jCheckBoxShowString", isRead);
		if (!isRead) {
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), reportable);
		}
	}

	/**
	 * 初期化
	 */
	public void initialize() {
		// Must be called before each showing, so that a previous OK does not leak into the next
		// use.
		isOK = false;
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * 縮尺の分母
	 */
	public int getMapScale() {
		// Parses the current field text. The values are checked only when OK is pressed, so read
		// the getters after isOK returns true.
		return StringUtil.parseInt(jTextFieldMapScale.getText());
	}

	/**
	 * 文字の縦の大きさ(図上mm)
	 */
	public double getTextHeight() {
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 文字の横の大きさ(図上mm)
	 */
	public double getTextWidth() {
		return StringUtil.parseDouble(jTextFieldTextWidth.getText());
	}

	public boolean isShowString() {
		return jCheckBoxShowString.isSelected();
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		// Example: a 1000-wide parent at x=100 and a 400-wide dialog give x = 100 + 300 = 400. The
		// value is then clamped so the dialog stays within the screen, with its top-left corner
		// never negative.
		point.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - dimMy.width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - dimMy.height));
		setLocation(point.x, point.y);
	}

	private void processButtonOk() {
		// The checks stop at the first field that fails. In that case the dialog stays open and
		// nothing is saved.
		if (!SwingUtil.checkPositiveInt(menuName, jLabelMapScale.getText(), jTextFieldMapScale, false)
			|| !SwingUtil.checkPositiveDouble(menuName, jLabelTextHeight.getText(), jTextFieldTextHeight)
			|| !SwingUtil.checkPositiveDouble(menuName, jLabelTextWidth.getText(), jTextFieldTextWidth)) {
			return;
		}
		// Only a validated OK writes the default settings file, so Cancel leaves the saved values
		// unchanged.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the user closed the file chooser, and nothing is written.
		if (file != null) updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) updateIni(true, file);
	}
}
