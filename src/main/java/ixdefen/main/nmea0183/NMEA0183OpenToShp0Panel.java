/*
 * Accessory panel shown beside the NMEA file chooser, with a memo field, a checkbox for plane
 * rectangular coordinates, a coordinate-system combo, a show-box checkbox, and buttons to save or
 * open settings and show help. updateIni is the single path that moves these values, together with
 * the chooser's state, between the widgets and an ini handled by DialogInit and keyed by title and
 * action class name. With true it reads the ini into the widgets; with false it writes the widgets
 * out. The constructor reads settings at once, and the owning action writes them back after the
 * dialog is accepted. The combo is enabled only while the transform checkbox is ticked.
 */
package ixdefen.main.nmea0183;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * ＮＭＥＡファイルを開くファイルチューザーアクセサリーパネルクラス
 */
public class NMEA0183OpenToShp0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with classNameAction this names the DialogInit settings, so each menu title keeps
	 * its own settings.
	 */
	private String title; // ダイアログのタイトル
	private JFileChooser jFileChooser; // ファイルチューザー
	private String classNameAction; // ダイアログのアクションクラス名
	private Reportable reportable;
	private JFrame jFrame; // フレーム

	/**
	 * Items are filled by SwingUtil; the selected index plus one is the coordinate system number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JCheckBox jCheckBoxShowBox = new JCheckBox();
	private final JPanel jPanelCenter = new JPanel();
	private final JTextField jTextFieldMemoString = new JTextField();
	private final JPanel jPanelNorth = new JPanel();
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("平面直角座標系に変換して表示");
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelMemoString = new JPanel();
	private final JLabel jLabelSpace = new JLabel("");

	/**
	 * constructor
	 * 
	 * @param title ダイアログのタイトル
	 * @param classNameAction ダイアログのクラス名
	 * @param parentDirectory ディレクトリ
	 * @param jFileChooser ファイルチューザー
	 * @param reportable レポートクラス
	 */
	public NMEA0183OpenToShp0Panel(String title, String classNameAction, File parentDirectory, JFileChooser jFileChooser,
			Reportable reportable) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.reportable = reportable;
		// A layout failure is only printed; construction continues, so the panel may be
		// incomplete.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 平面直角座標系番号の初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads settings at once; a null directory means the default location.
		updateIni(true, parentDirectory);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel jPanelCenterNorth = new JPanel();
		jPanelCenterNorth.setLayout(new BorderLayout(0, 0));

		jPanelNorth.setLayout(new GridLayout(9, 1, 0, 0));

		JPanel jPanelInit = new JPanel();
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelInit.add(jButtonInitSave);

		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelInit.add(jButtonInitOpen);

		JButton jButtonHelp = new JButton("ヘルプ");
		jPanelInit.add(jButtonHelp);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// ヘルプ表示
				DialogHelp.processHelp("NMEA0183OpenToShp0Panel");
			}
		});

		jPanelCenterNorth.add(jPanelNorth, BorderLayout.NORTH);
		jPanelCenterNorth.add(jPanelInit, BorderLayout.SOUTH);
		this.add(jPanelCenterNorth);
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");

		jPanelCenterNorth.add(jPanelCenter, BorderLayout.CENTER);
		// Five rows, one for each component added below: memo, spacer, transform checkbox, combo
		// and show-box checkbox.
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));

		// Ticked by default; a stored ini value replaces this when settings are loaded.
		jCheckBoxTransformToXy.setSelected(true);
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jPanelCenter.add(jPanelMemoString);
		jPanelMemoString.setBorder(new TitledBorder(null, "メモ", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, null, null));
		jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMemoString.add(jTextFieldMemoString);
		jPanelCenter.add(jLabelSpace);
		jPanelCenter.add(jCheckBoxTransformToXy);
		jPanelCenter.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jCheckBoxShowBox);
	}

	/**
	 * ファイルチューザーを渡す
	 * 
	 * @param jFileChooser JFileChooserクラス
	 */
	public void setJFileChooser(JFileChooser jFileChooser) {
		this.jFileChooser = jFileChooser;
	}

	/**
	 * フレームを保存
	 * 
	 * @param jFrame フレーム
	 */
	public void setJFrame(JFrame jFrame) {
		this.jFrame = jFrame;
	}

	/**
	 * iniを入出力
	 * 
	 * @param initInput inputフラグ
	 * @param parentDirectory ディレクトリ
	 */
	public void updateIni(boolean initInput, File parentDirectory) {
		// A new DialogInit on each call, so no settings are held between calls apart from the ini
		// file itself.
		DialogInit dlgInit = new DialogInit(title, classNameAction);

		// 読みだし
		if (initInput) {
			// With a directory the settings come from that path, with problems reported through
			// reportable; otherwise they come from the default location.
			if (parentDirectory == null) {
				dlgInit.readFile();
			} else {
				dlgInit.readFile(parentDirectory.getAbsolutePath(), reportable);
			}
		}
		// The chooser's own state is saved and restored together with the widget values.
		dlgInit.updateIniForOpen(jFileChooser, initInput);
		dlgInit.updateIni(jTextFieldMemoString, "jTextFieldMemoString", initInput);

		dlgInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", initInput);
		dlgInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, initInput);
		dlgInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", initInput);

		// 書き出し
		if (!initInput) {
			// The values are collected into dlgInit first and saved afterwards, so the file holds
			// all five items.
			if (parentDirectory == null) {
				dlgInit.saveFile();
			} else {
				dlgInit.saveFile(parentDirectory.getAbsolutePath(), reportable);
			}
		} else {
			// Brings the combo's enabled state in line with the loaded checkbox value, since
			// loading values may not fire the checkbox's action listener.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		boolean selected = jCheckBoxTransformToXy.isSelected();
		jComboBoxCoordSystemNumber.setEnabled(selected);
	}

	/**
	 * 入力値を初期化
	 */
	public void initialize() {
	}

	/**
	 * 入力値チェック
	 * 
	 * @return true/正常
	 */
	public boolean checkValid() {
		return true;
	}

	/**
	 * 平面直角座標系に変換するか否か
	 * 
	 * @return true/変換する
	 */
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * 平面直角座標系番号
	 * <hr>
	 * (コンボボックスの選択インデックス+1)
	 */
	public int getCoordSystemNumber() {
		// Index 0 gives system 1; with nothing selected the index is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * データを囲む矩形を表示するか
	 * 
	 * @return true/表示する
	 */
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/**
	 * 設定保存
	 */
	private void processInitSave() {
		// Writes the current values to a file the user picks; cancelling saves nothing.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開く
	 */
	private void processInitOpen() {
		// Reads values from a file the user picks into the widgets and chooser, and then updates
		// the combo's enabled state.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
