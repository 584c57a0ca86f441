/*
 * Modal Swing dialog that gathers the settings for an XML check run: the input extension (xml, gml
 * or xsd), whether the input is one file or a folder, the input path, an optional postfix and an
 * output CSV path. The constructor builds the widgets in jbInit and then loads earlier settings
 * into them through updateIni(true, ...), which also refreshes which postfix controls are enabled.
 * Pressing OK writes the widget state back through updateIni(false, null), sets isOK and disposes
 * the dialog, while Cancel only clears isOK. Once the modal dialog returns, the caller reads isOK
 * and the getters, which read the widgets directly. The save and open buttons reuse updateIni with
 * a settings file the user picks.
 */
package ixdefen.main.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.util.ErrorLog;

/**
 * XMLチェック処理の設定ダイアログ
 */
class XMLCheckSecondRow0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with classNameAction, this keys the DialogInit settings; it is also passed to the
	 * settings file pickers.
	 */
	private String menuName;

	private String classNameAction;

	/**
	 * Set true only by processButtonOk and false by Cancel and initialize, so it reports whether
	 * the last close went through OK.
	 */
	private boolean isOK;

	/**
	 * Provides the parent frame for the file choosers and the report target used when a chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JButton jButtonSelectOpenXml = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSelectSaveCsv = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionXml = new JRadioButton("xml");
	private final JRadioButton jRadioButtonExtensionGml = new JRadioButton("gml");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionXsd = new JRadioButton("xsd");
	private final JPanel jPanePostfix = new JPanel();
	private final JCheckBox jCheckBoxPostfix = new JCheckBox("");
	private final JTextField jTextFieldPostfix = new JTextField();
	//Construct the dialog
	XMLCheckSecondRow0Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		setTitle(menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		//Component initialization
		try {
			// Any exception from jbInit is printed and swallowed, so construction goes on and
			// updateIni still runs against whatever widgets were set up.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so saved values replace the defaults set there (gml, file mode,
		// "_2nd_row"); a null file reads the default settings for this menu.
		updateIni(true, file);
	}
	//Component initialization
	private void jbInit() throws Exception  {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		//ウィンドウを閉じる操作を指定する
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		//モーダル化
		this.setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonInitOpen();
			}
		});
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSelectSaveCsv.setText("選択...");
		jButtonSelectSaveCsv.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveCsv,
						0,
						appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(160, 160, 160)),"CSVファイル（出力）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(borderLayout6);
		// Six rows in one column, filled in add order: extension, file-or-folder, input path, a
		// blank spacer label, postfix, output CSV, so moving an add call moves its row.
		jPanelCenter.setLayout(new GridLayout(6,1,0,0));
		jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenXml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(160, 160, 160)),"XMLファイル（入力）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenXml.setLayout(borderLayout4);
		jButtonSelectOpenXml.setText("選択...");
		jButtonSelectOpenXml.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				// The input chooser follows the selected extension and the file-or-folder mode,
				// and it writes the chosen path into jTextFieldOpenXml.
				boolean isFile =
					jRadioButtonFileOrFolderFile.isSelected();
				if (jRadioButtonExtensionXml.isSelected()) {
					//XMLファイルを開く
					DialogOpen.selectOpenXml(
							isFile,
							jTextFieldOpenXml,
							appMediator.getLandFrame());
				} else if (jRadioButtonExtensionGml.isSelected()) {
					//GMLファイルを開く
					DialogOpen.selectOpenGml(
							isFile,
							jTextFieldOpenXml,
							appMediator.getLandFrame());
				} else if (jRadioButtonExtensionXsd.isSelected()) {
					//XSDファイルを開く
					DialogOpen.selectOpenXsd(
							isFile,
							jTextFieldOpenXml,
							appMediator.getLandFrame());
				} else {
					// Reached only when none of the three extension buttons is selected; nothing
					// is chosen in that case.
					ErrorLog.println("XMLCheckSecondRow0Dialog::jbInit unknown extension");
				}
			}
		});
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelExtension);
		jPanelExtension.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupExtension.add(jRadioButtonExtensionXml);
		jPanelExtension.add(jRadioButtonExtensionXml);
		buttonGroupExtension.add(jRadioButtonExtensionGml);
		// gml is the default extension until updateIni loads a saved choice.
		jRadioButtonExtensionGml.setSelected(true);
		jPanelExtension.add(jRadioButtonExtensionGml);
		buttonGroupExtension.add(jRadioButtonExtensionXsd);
		jPanelExtension.add(jRadioButtonExtensionXsd);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; both mode buttons call updateEnabled, so the postfix controls
		// follow every change of mode.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonSelectOpenXml, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenXml);
		jPanelCenter.add(jLabelSpace0);
		jPanePostfix.setBorder(new TitledBorder(null, "接尾辞", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanePostfix);
		jPanePostfix.setLayout(new BorderLayout(0, 0));
		// Checking or unchecking the postfix box re-runs updateEnabled, which enables the postfix
		// text field only when the box is checked in folder mode.
		jCheckBoxPostfix.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanePostfix.add(jCheckBoxPostfix, BorderLayout.WEST);
		// Default postfix text, replaced by any saved value when the settings are loaded.
		jTextFieldPostfix.setText("_2nd_row");
		jTextFieldPostfix.setHorizontalAlignment(SwingConstants.LEFT);
		jPanePostfix.add(jTextFieldPostfix);
		jPanelCenter.add(jPanelSaveCsv);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSelectSaveCsv, BorderLayout.EAST);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The help button is added to the south panel last, so it sits after OK, Cancel, save and
		// open.
		jButtonHelp.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent actionEvent) {
				DialogHelp.processHelp("XMLCheckSecondRow0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 初期値を読み込んで、GUIに反映させる
	 * @param isInExecuteProcess true:初期化を実行して、前回の状態をGUIに反映させる false:今回の状態をファイルに保存する
	 * @param file 初期化ファイル（メニュー名）、ダイアログで選択したものなので存在する場合だけ
	 */
	void updateIni(boolean isInExecuteProcess, File file) {
		// A fresh DialogInit on each call; on load the file is read before the widgets are
		// updated, and on save every widget is copied in before saveFile, so the order of these
		// steps matters.
		DialogInit dini = new DialogInit(
				menuName, classNameAction);
		if (isInExecuteProcess) {
			//前回の状態をGUIに反映させる
			if (file == null) {
				dini.readFile();
			} else {
				dini.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is paired with its key string, and the same call either fills the widget
		// from the settings or copies the widget into them, depending on isInExecuteProcess.
		dini.updateIni(
				jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInExecuteProcess);
		dini.updateIni(
				jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInExecuteProcess);
		dini.updateIni(
				jTextFieldOpenXml, "jTextFieldOpenXml", isInExecuteProcess);
		dini.updateIni(
				jRadioButtonExtensionXml, "jRadioButtonExtensionXml", isInExecuteProcess);
		dini.updateIni(
				jRadioButtonExtensionGml, "jRadioButtonExtensionGml", isInExecuteProcess);
		dini.updateIni(
				jRadioButtonExtensionXsd, "jRadioButtonExtensionXsd", isInExecuteProcess);
		dini.updateIni(jCheckBoxPostfix, "jCheckBoxPostfix", isInExecuteProcess);
		dini.updateIni(
				jTextFieldPostfix, "jTextFieldPostfix", isInExecuteProcess);
		dini.updateIni(
				jTextFieldSaveCsv, "jTextFieldSaveCsv", isInExecuteProcess);
		if (! isInExecuteProcess) {
			//今回の状態をファイルに保存する
			if (file == null) {
				dini.saveFile();
			} else {
				dini.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Restored values may not come through the action listeners, so enabled state is
			// recomputed after loading.
			updateEnabled();
		}
	}

	/**
	 * GUIの使用可能設定を更新
	 */
	private void updateEnabled() {
		// The postfix only applies in folder mode: with folder selected and the box unchecked, the
		// box is enabled and the text field disabled; in file mode both are disabled whatever the
		// box holds.
		if (jRadioButtonFileOrFolderFolder.isSelected()) {
			jCheckBoxPostfix.setEnabled(true);
			boolean isSelected = jCheckBoxPostfix.isSelected();
			jTextFieldPostfix.setEnabled(isSelected);
		} else {
			jCheckBoxPostfix.setEnabled(false);
			jTextFieldPostfix.setEnabled(false);
		}
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Clears isOK so that a later isOK() reports false until OK is pressed again.
		isOK = false;
	}

	/**
	 * 正当性チェック
	 * @return true:正当 false:不正当
	 */
	private boolean checkValid() {
		return true;
	}

	/**
	 * OKボタンで閉じたかどうか
	 * @return true:OK
	 */
	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	boolean isExtensionXml() {
		return jRadioButtonExtensionXml.isSelected();
	}

	boolean isExtensionGml() {
		return jRadioButtonExtensionGml.isSelected();
	}

	boolean isExtensionXsd() {
		return jRadioButtonExtensionXsd.isSelected();
	}

	String getPostfix() {
		// Depends on the checkbox selection, not on whether it is enabled, so a checked box still
		// returns its text in file mode; for example, with the box checked and "_2nd_row" it
		// returns "_2nd_row", and unchecked it returns "".
		if (jCheckBoxPostfix.isSelected()) {
			String postfix = jTextFieldPostfix.getText();
			if (postfix != null) {
				return postfix;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
     * ダイアログの位置を親ウィンドウの中央に配置する
     */
    void setLocationToCenter(JFrame parentFrame) {
        // Centers the dialog over the frame and then clamps it onscreen; for example, a frame at
        // (100, 50) sized 800x600 with a 400x300 dialog gives (300, 200), which is kept as long as
        // it lies between 0 and the screen size minus the dialog size.
        Dimension dialogSize = this.getSize();
        Dimension frameSize = parentFrame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point framePoint = parentFrame.getLocation();
        framePoint.translate((frameSize.width - dialogSize.width) / 2,
                (frameSize.height - dialogSize.height) / 2);
        // If the centered x would push the dialog past the right edge it is pulled back to screen
        // width minus dialog width, and it is never below 0; the same applies to y.
        framePoint.x = Math.max(0, Math.min(
    			framePoint.x,
    			screenSize.width - this.getSize().width));
        framePoint.y = Math.max(0, Math.min(
    			framePoint.y,
    			screenSize.height - this.getSize().height));
		this.setLocation(framePoint.x, framePoint.y);
    }

    //OKボタン
    private void processButtonOk() {
		// On a failed check the dialog stays open and nothing is saved; otherwise the current
		// state goes into the default settings before isOK is set, while Cancel saves nothing.
		if (! checkValid()) {
			return;
		}
		//初期値へ現在の状態を保存する（キャンセルは保存しない）
		updateIni(false, null);
		isOK = true;
		dispose();
    }

    //キャンセルボタン
    private void processButtonCancel() {
		isOK = false;
		dispose();
    }

    //初期値保存ボタン
    private void processButtonInitSave() {
    	// Saves the current widget state to the chosen file; a null result skips saving.
    	File fileIni = DialogInit.getFileSave(
				menuName, this);
    	if (fileIni != null) {
    		updateIni(false, fileIni);
    	}
    }

    //初期値読み込みボタン
    private void processButtonInitOpen() {
    	// Loads the chosen file into the widgets and refreshes enabled state; a null result leaves
    	// the dialog unchanged.
    	File fileIni = DialogInit.getFileOpen(
				menuName, this);
    	if (fileIni != null) {
    		updateIni(true, fileIni);
    	}
    }
}
