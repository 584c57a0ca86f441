/*
 * Modal Swing dialog that gathers the settings for a job taking an input shapefile (a single file
 * or a folder), a folder of elevation TIFFs, an output point shapefile, a plane rectangular
 * coordinate system and an output KML path. The constructor builds the controls in jbInit, fills
 * the coordinate combo box, then loads the stored values through updateIni(true, ...). OK
 * validates the two input fields, writes every control back to the INI file that the no-argument
 * saveFile uses, sets isOK and disposes. The caller then reads isOK() and the getters. The two INI
 * buttons save the current values to, or load them from, a file the user picks.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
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

class TIFFElevFromShpToCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes, and reset to false by
	 * initialize and Cancel; closing the window from its title bar disposes it without changing
	 * this flag.
	 */
	private boolean isOK;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor;
	 * getCoordSystemNumber turns its zero-based index into a one-based code.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final JButton jButtonOpenShp = new JButton();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout bl_jPanelOpenTif = new BorderLayout();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelCenter = new JPanel();

	/**
	 * @param menuName        メニュー名
	 * @param classNameAction クラス名(item)
	 * @param fileIni         INIファイル
	 * @param appMediator     アプリケーションの仲介オブジェクト
	 */
	TIFFElevFromShpToCsv0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Any exception from jbInit is only printed, so construction goes on and the dialog may be
		// left partly built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after jbInit has placed the combo box and before updateIni, so the combo box
		// already holds its items when the stored selection is applied.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// true copies INI values into the controls; a null fileIni means the default INI file.
		updateIni(true, fileIni);
	}

	/**
	 * コントロールの配置
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Together with setModal(true), a caller's setVisible(true) blocks until one of the
		// buttons, or the window close, calls dispose.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Both radio buttons share one group, so selecting one clears the other; "file" is the
		// starting choice until the stored settings override it.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		{
			// ヘルプボタン
			jButtonHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp(TIFFElevFromShpToCsv0Dialog.class.getSimpleName());
				}
			});
		}
		{
			// KMLファイルの保存
			this.jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
			// The chooser follows the file/folder mode selected at the moment of the click, so
			// switching the radio button later does not rewrite text already in the field.
			this.jButtonSaveKml.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// 標高付きKMLファイル保存ファイル指定
					DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
				}
			});
		}
		this.jButtonSaveKml.setText("選択...");
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		{
			// SHPファイルを開く
			this.jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
			this.jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			this.jPanelOpenShp.setLayout(bl_jPanelOpenShp);
			this.jButtonOpenShp.setText("選択...");
			// Like the KML chooser, it picks a file or a folder according to the current radio
			// button.
			this.jButtonOpenShp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// 入力SHPファイル指定
					DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
				}
			});
			jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
			jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		}
		{
			// TIFFファイルを開く
			this.jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);

			// Always passes false instead of the radio state, so the TIFF input is picked in
			// folder mode whatever the file/folder choice is, matching the panel title.
			this.jButtonOpenTif.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// インポートTIFFファイル指定
					DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 1, appMediator.getLandFrame());
				}
			});
			this.jButtonOpenTif.setText("選択...");
			this.jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)(.tif)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			this.jPanelOpenTif.setLayout(bl_jPanelOpenTif);
			jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
			jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		}
		{
			// 標高付きKMLファイル保存ファイル指定
			this.jPanelSaveKml.setLayout(new BorderLayout());
			this.jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMLファイル（出力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			this.jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
			this.jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		}
		{
			// ポイントのSHPファイル保存ファイル指定
			this.jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);
			// Kept local because only its own listener refers to it.
			JButton jButtonSaveShpPoint = new JButton();
			jButtonSaveShpPoint.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// ポイントの保存ShPファイル指定
					DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
				}
			});
			jButtonSaveShpPoint.setText("選択...");
			jPanelSaveShpPoint.setLayout(new BorderLayout());
			jPanelSaveShpPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントのシェープファイル（出力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

			jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
			jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		}
		{
			// 座標系コード(1...)
			jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
			jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		}
		{
			// パネル配置
			jPanelCenter.setLayout(new GridLayout(8, 0, 0, 0));
			// The grid has eight rows and exactly eight components are added, so the order of
			// these adds sets the top-to-bottom layout; the two blank labels act as spacers.
			jPanelCenter.add(jPanelFileOrFolder);
			jPanelCenter.add(jPanelOpenShp);
			jPanelCenter.add(jLabelSpace0);
			jPanelCenter.add(jPanelOpenTif);
			jPanelCenter.add(jLabelSpace1);
			jPanelCenter.add(jPanelSaveShpPoint);

			jPanelCenter.add(jPanelCoordSystemNumber);

			jPanelCenter.add(jPanelSaveKml);

		}
		{
			// OKボタンなど
			jPanelSouth.add(jButtonOk, null);
			jPanelSouth.add(jButtonCancel, null);
			jPanelSouth.add(jButtonInitSave, null);
			jPanelSouth.add(jButtonInitOpen, null);
			jPanelSouth.add(jButtonHelp);
		}
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * INIファイルと入力コントロールの値を更新する。
	 * 
	 * @param isInitControl true:INIファイル⇒コントロール false:コントロール⇒INIファイル
	 * @param fileIni       INIファイル(nullなら既定のINIファイル)
	 */
	void updateIni(boolean isInitControl, File fileIni) {
		// A fresh DialogInit is built on each call, keyed by menuName and classNameAction.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// Reading must come before the per-control calls so they copy loaded values into the
		// controls; when saving, the file is written only after all controls have been collected.
		if (isInitControl) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key string matches its field name; renaming a key means values saved under the old
		// key are no longer found. Both radio buttons are stored, each under its own key.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInitControl);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInitControl);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isInitControl);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isInitControl);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isInitControl);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isInitControl);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isInitControl);

		if (!isInitControl) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コントロールの状態を更新する。
	 */
	private void updateEnabled() {

	}

	/**
	 * 設定結果を初期化する。
	 */
	void initialize() {
		// Call before showing the dialog again, so that a result from an earlier OK is not
		// reported once more.
		isOK = false;

	}

	/**
	 * 妥当性チェック
	 * 
	 * @return true:妥当 false:不当
	 */
	private boolean processCheckValid() {

		// The casts hold because jbInit gave both panels TitledBorders; their titles are passed to
		// checkString as the field names. Only these two input fields are checked here; the output
		// paths are not.
		TitledBorder titledBorderOpenShp = (TitledBorder) jPanelOpenShp.getBorder();
		TitledBorder titledBorderOpenTif = (TitledBorder) jPanelOpenTif.getBorder();

		if (!SwingUtil.checkString(menuName, titledBorderOpenShp.getTitle(), jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, titledBorderOpenTif.getTitle(), jTextFieldOpenTif)) {
			return false;
		}

		return true;
	}

	/**
	 * @return 設定結果がOKか否か
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * @return ファイル指定（true）⇔フォルダ指定(false)
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * @return 入力SHPファイル(ポイント)
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * @return 入力TIFFファイル(標高・フォルダ)
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * @return 保存SHPファイル(ポイント)
	 */
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * @return 座標系コード(1...)
	 */
	int getCoordSystemNumber() {
		// Index 0 gives code 1 and index 8 gives code 9; if nothing is selected, getSelectedIndex
		// returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return 保存KMLファイル
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * ダイアログ位置の指定
	 * 
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Uses the dialog's current size, so it should be called after the dialog has been sized;
		// with a zero size the dialog's corner lands on the frame's center.
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point location = frame.getLocation();
		// Example: a frame at (100, 50) of size 800x600 and a dialog of 400x300 give an offset of
		// (200, 150), placing the dialog at (300, 200).
		location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		// Clamps the position so the dialog stays on the screen. On a 1920x1080 screen, x = 300
		// stays because it is below 1920 - 400 = 1520, and a negative value becomes 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));

		setLocation(location.x, location.y);
	}

	/**
	 * 「OK」ボタンをクリックしたときの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is not changed.
		if (!processCheckValid()) {
			return;
		}
		// Saved to the default INI before the dialog closes, so the next dialog built with the
		// same names starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * 「キャンセル」ボタンをクリックしたときの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 「設定を保存」ボタンをクリックしたときの処理
	 */
	private void processButtonInitSave() {
		// A null result means the user cancelled the chooser, and nothing is written.
		File fileIni = DialogInit.getFileSave(menuName, this);
		if (fileIni != null) {
			updateIni(false, fileIni);
		}
	}

	/**
	 * 「設定を開く」ボタンをクリックしたときの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites every stored control with the chosen file's values.
		File fileIni = DialogInit.getFileOpen(menuName, this);
		if (fileIni != null) {
			updateIni(true, fileIni);
		}
	}
}
