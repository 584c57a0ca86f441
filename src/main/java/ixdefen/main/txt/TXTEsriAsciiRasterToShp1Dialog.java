/*
 * Modal settings dialog that gathers several values: two ASCII raster input folders (current and
 * past), an ID-field checkbox, a plane rectangular coordinate system number, and three output
 * folders (point shapefile, square-polygon shapefile, vertical-line DXF). The constructor builds
 * the layout, fills the coordinate combo, and only then loads saved values, so the combo already
 * has items when a stored choice is applied. A caller runs initialize(), shows the dialog, and
 * after setVisible returns reads isOK() and the getters. OK validates the input, writes every
 * control back to the settings store keyed by the dialog title, and closes. The two settings
 * buttons read or write the same values against a file the user picks.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class TXTEsriAsciiRasterToShp1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;

	/**
	 * Set true only by processOk, after validation and saving succeed; initialize and Cancel clear
	 * it, and closing the window any other way leaves the false that initialize set.
	 */
	private boolean isOK;

	/**
	 * Its zero-based selection index is turned into a system number by getCoordSystemNumber.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenAscCurrent = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenAscCurrent = new JPanel();
	private final JButton jButtonOpenAscCurrent = new JButton();
	private final BorderLayout bl_jPanelOpenAscCurrent = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JCheckBox jCheckBoxAddID = new JCheckBox("フィールド「ID」を付ける");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelAddID = new JPanel();

	private final JPanel jPanelSaveDxfVerticalLine = new JPanel();
	private final JTextField jTextFieldSaveDxfVerticalLine = new JTextField();
	private final JButton jButtonSaveDxfVerticalLine = new JButton();
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelOpenAscPast = new JPanel();
	private final JTextField jTextFieldOpenAscPast = new JTextField();
	private final JButton jButtonOpenAscPast = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");

	/**
	 * Create the dialog.
	 */
	TXTEsriAsciiRasterToShp1Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		// A failure while building the components is only printed, so construction continues with
		// whatever layout was completed.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 値を定義
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads from the default settings file for this title; it runs after the combo is filled
		// so a stored selection has items to match.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Modal, so the caller's setVisible blocks until processOk or processCancel disposes the
		// dialog.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		// Ten rows hold exactly the ten components added below, in this order: current input,
		// spacer, past input, spacer, ID box, coordinate combo, polygon output, point output,
		// spacer, DXF output. The on-screen order follows these add calls, not the field
		// declarations, and an eleventh add would make GridLayout open a second column.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jTextFieldOpenAscCurrent.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAscCurrent.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Esri ASCII ラスター形式 （入力フォルダ）　現在",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAscCurrent.setLayout(bl_jPanelOpenAscCurrent);
		jButtonOpenAscCurrent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAsc(false, jTextFieldOpenAscCurrent, appMediator.getLandFrame());
			}
		});
		jButtonOpenAscCurrent.setText("選択...");
		jPanelOpenAscCurrent.add(jTextFieldOpenAscCurrent, BorderLayout.CENTER);
		jPanelOpenAscCurrent.add(jButtonOpenAscCurrent, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenAscCurrent);
		jPanelCenter.add(jLabelSpace0);

		jPanelOpenAscPast.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Esri ASCII ラスター形式 （入力フォルダ）　過去",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelOpenAscPast);
		jPanelOpenAscPast.setLayout(new BorderLayout());
		jTextFieldOpenAscPast.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAscPast.add(jTextFieldOpenAscPast, BorderLayout.CENTER);

		jButtonOpenAscPast.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAsc(false, jTextFieldOpenAscPast, appMediator.getLandFrame());
			}
		});
		jButtonOpenAscPast.setText("選択...");
		jPanelOpenAscPast.add(jButtonOpenAscPast, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace1);
		jPanelAddID.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィールド「ID」", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAddID);
		jPanelAddID.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelAddID.add(jCheckBoxAddID);
		// The checkbox is on by default, but a value loaded by updateIni in the constructor
		// replaces this because jbInit runs first.
		jCheckBoxAddID.setSelected(true);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		// The buttons appear left to right in the order they are added; Help is appended at the
		// end of jbInit, so it sits last.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"シェープファイル（出力フォルダ）正方形のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelSaveShpPolygon.setLayout(new BorderLayout());
		jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jButtonSaveShpPolygon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolygon.setText("選択...");
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）ポイント",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpPoint);
		jPanelSaveShpPoint.setLayout(new BorderLayout());
		jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);

		jButtonSaveShpPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPoint.setText("選択...");
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveDxfVerticalLine.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル（出力フォルダ）　垂直なライン",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfVerticalLine);
		jPanelSaveDxfVerticalLine.setLayout(new BorderLayout());
		jTextFieldSaveDxfVerticalLine.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfVerticalLine.add(jTextFieldSaveDxfVerticalLine, BorderLayout.CENTER);
		jButtonSaveDxfVerticalLine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfVerticalLine, 0, appMediator.getLandFrame());
			}
		});

		jButtonSaveDxfVerticalLine.setText("選択...");
		jPanelSaveDxfVerticalLine.add(jButtonSaveDxfVerticalLine, BorderLayout.EAST);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TXTEsriAsciiRasterToShp1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");

		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Shared by load and save. When bLoad is true, stored values are copied into the controls;
	 * when false, control values are copied into the store. A null file means the default settings
	 * for this title; otherwise the chosen file's absolute path is used. The read happens before
	 * the per-control calls and the save after them, which is why they bracket the list.
	 */
	private void updateIni(boolean bLoad, File file) {

		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (bLoad) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jTextFieldOpenAscCurrent, "jTextFieldOpenAscCurrent", bLoad);
		dialogInit.updateIni(jTextFieldOpenAscPast, "jTextFieldOpenAscPast", bLoad);
		dialogInit.updateIni(jCheckBoxAddID, "jCheckBoxAddID", bLoad);
		// Each key pairs one control with its stored entry in both directions, so a control left
		// out of this list is neither restored nor saved.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, bLoad);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", bLoad);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", bLoad);
		dialogInit.updateIni(jTextFieldSaveDxfVerticalLine, "jTextFieldSaveDxfVerticalLine", bLoad);

		if (!bLoad) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	// メニュー実行時にダイアログを初期化
	void initialize() {
		updateEnabled();
		// Cleared on each menu run so that an OK from an earlier showing of the same instance does
		// not carry over into this one.
		isOK = false;
	}

	// ダイアログのOKボタンを押したかどうか
	boolean isOK() {
		return isOK;
	}

	String getOpenAscCurrent() {
		return jTextFieldOpenAscCurrent.getText();
	}

	String getOpenAscPast() {
		return jTextFieldOpenAscPast.getText();
	}

	boolean isAddID() {
		return jCheckBoxAddID.isSelected();
	}

	int getCoordSystemNumber() {
		// The combo index is zero-based while system numbers start at 1. For example, index 0
		// gives 1 and index 8 gives 9; with nothing selected, getSelectedIndex returns -1 and this
		// returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	String getSaveDxfVerticalLine() {
		return jTextFieldSaveDxfVerticalLine.getText();
	}

	private boolean checkValid() {
		// The current input folder text is checked first through SwingUtil.checkString, and a
		// failure there ends validation before the output paths are compared.
		if (!SwingUtil.checkString(this.getTitle(), "入力", jTextFieldOpenAscCurrent)) {
			return false;
		}
		String str1 = jTextFieldSaveShpPoint.getText();
		String str2 = jTextFieldSaveShpPolygon.getText();

		// Both paths must be non-empty before they are compared. The match ignores case, so d:/out
		// and D:/OUT count as the same folder and OK is refused with a warning.
		if (str1 != null && str1.length() > 0 && str2 != null && str2.length() > 0 && (str1.compareToIgnoreCase(str2) == 0)) {
			appMediator.showWarningDialog("ポイントとポリゴンのシェープファイルの出力先が同じです");
			return false;
		}

		return true;
	}

	void setLocationToCenter(JFrame frame) {
		// getSize only reflects real dimensions once the dialog has been sized, for example by
		// pack(), so this must be called after that.
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point pos = frame.getLocation();
		// Offsets the frame's corner by half the size difference. For example, a frame at (100,
		// 50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300, 200).
		pos.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		// Clamping keeps the dialog's far edge on screen and x and y at 0 or more. For example, on
		// a 1920-wide screen a computed x of 1900 for a 400-wide dialog becomes 1520.
		pos.x = Math.max(0, Math.min(pos.x, screenSize.width - getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, screenSize.height - getSize().height));
		setLocation(pos.x, pos.y);
	}

	private void processOk() {
		// When validation fails, nothing is saved and the dialog stays open for correction.
		if (!checkValid()) {
			return;
		}
		// Settings are written to the default file before isOK is set and the dialog closed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		// The store is not touched, but the controls keep their edited text, so the getters and
		// the next showing still see those edits until values are loaded again.
		isOK = false;
		dispose();
	}

	private void processInitSave() {

		File file = DialogInit.getFileSave(this.getTitle(), this);
		// A null file leaves both the controls and the store unchanged; otherwise the current
		// control values go to that file rather than the default one.
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {

		// ファイルを開く
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		// Loading from a chosen file overwrites the controls at once; the default settings file is
		// only rewritten later, when OK is pressed.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
