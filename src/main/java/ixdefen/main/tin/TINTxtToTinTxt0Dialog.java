/*
 * A modal dialog that collects an input TIN(.txt) folder, an output folder and one of two
 * processing choices: remove triangles whose slope is at or above an angle, or remove identical
 * triangles. The constructor builds the widgets in jbInit and then loads the last saved values
 * through DialogInit, keyed by the dialog title. A caller calls initialize, shows the dialog, then
 * reads isOK and the getters after setVisible returns. OK validates the entries, saves them as the
 * new defaults, sets the flag and disposes. The settings buttons save to or load from a file the
 * user picks, using the same keys.
 */
package ixdefen.main.tin;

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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)からTIN(.txt)0Dialog クラス
 */
class TINTxtToTinTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set true only by processOk after checkValid passes; initialize and processCancel set it
	 * false, so a reused dialog never reports an earlier OK.
	 */
	private boolean isOK;
	/**
	 * Each chooser is created on first use and then kept, so a later pick starts in the folder the
	 * user last browsed to.
	 */
	private JFileChooser jFileChooserOpen;
	private JFileChooser jFileChooserSave;

	private AppMediator appMediator;

	/**
	 * Text is stored in the settings under the key "jTextFieldOpenTxt"; every widget's key in
	 * updateIni is its field name.
	 */
	private JTextField jTextFieldOpenTxt = new JTextField();
	private JTextField jTextFieldSaveTxt = new JTextField();

	//【処理】
	private final JRadioButton jRadioButtonProcessRemoveSteepSlope = new JRadioButton("傾斜が急なポリゴンを削除");
	/**
	 * Angle threshold in degrees, "70.0" until saved settings override it; it is enabled and
	 * validated only while its radio button is selected.
	 */
	private final JTextField jTextFieldProcessRemoveSteepSlope = new JTextField();

	//----------------------------------------------------------------

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();

	//【TIN(.txt)フォルダ(入力)】
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonSelectOpenTxt = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();

	//【TIN(.txt)フォルダ(出力)】
	private final JButton jButtonSelectSaveTxt = new JButton();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	//【処理】
	private final JPanel jPanelProcess = new JPanel();

	/**
	 * コンストラクター
	 * 
	 * @param title
	 * @param appMediator
	 */
	TINTxtToTinTxt0Dialog(String title, AppMediator appMediator) {
		// The title is also the DialogInit settings key and the title of warning messages, so it
		// must be set before updateIni runs.
		this.setTitle(title);
		this.appMediator = appMediator;

		// An exception from jbInit is only printed, and the dialog goes on with whatever widgets
		// were built.
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Loading from the default settings location overwrites the literal defaults set in
		// jbInit, such as "70.0" and the selected radio button.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				processCancel();
			}
		});

		// Because the dialog is modal, setVisible blocks the caller until dispose; closing the
		// window disposes without touching isOK, which initialize has already set false.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);

		//============================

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

		//============================
		//【TIN(.txt)フォルダ(入力)】

		jButtonSelectOpenTxt.setText("選択...");
		jButtonSelectOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				selectOpenTxt();
			}
		});
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(null,
				"TIN(.txt)ファイルフォルダ(入力)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelOpenTxt.setLayout(borderLayout2);
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonSelectOpenTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt, BorderLayout.NORTH);

		//============================
		//【処理】Panel

		jPanelProcess.setBorder(new TitledBorder(null, "処理",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcess, BorderLayout.CENTER);
		// Two rows, one for each processing choice.
		jPanelProcess.setLayout(new GridLayout(2, 1, 0, 0));

		//-----------------------------------------------------------------------------
		{
			//【傾斜が急なポリゴンを削除】Panel
			JPanel jPanelDummy = new JPanel();
			jPanelDummy.setBorder(new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED, null, null), "傾斜が急なポリゴンを削除",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
							0, 0)));
			jPanelProcess.add(jPanelDummy);
			jPanelDummy.setLayout(new BorderLayout(0, 0));
			{

				// Both radio buttons share buttonGroupProcess, so selecting one clears the other;
				// steep-slope starts selected.
				buttonGroupProcess.add(jRadioButtonProcessRemoveSteepSlope);
				jRadioButtonProcessRemoveSteepSlope
						.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								// Refresh which inputs are usable whenever this choice is clicked.
								updateEnabled();
							}
						});
				jRadioButtonProcessRemoveSteepSlope.setSelected(true);
				jPanelDummy.add(jRadioButtonProcessRemoveSteepSlope,
						BorderLayout.WEST);


				jTextFieldProcessRemoveSteepSlope
						.setHorizontalAlignment(SwingConstants.RIGHT);
				jTextFieldProcessRemoveSteepSlope.setText("70.0");
				jPanelDummy.add(jTextFieldProcessRemoveSteepSlope,
						BorderLayout.CENTER);
				jTextFieldProcessRemoveSteepSlope.setColumns(10);

				// The label is declared further down, but field initializers run before the
				// constructor body, so it already exists here; the same holds for jButtonHelp and
				// the same-triangle panel and button.
				jPanelDummy.add(jLabelProcessRemoveSteepSlope, BorderLayout.EAST);
			}
		}

		//-----------------------------------------------------------------------------
		{
			//【同じ三角形を削除】Panel
			jPanelProcessRemoveSameTriangle.setBorder(new TitledBorder(
					new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255,
							255), new Color(160, 160, 160)), "同じ三角形を削除",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
							0, 0)));
			jPanelProcess.add(jPanelProcessRemoveSameTriangle);
			jPanelProcessRemoveSameTriangle.setLayout(new BorderLayout(0, 0));
			{

				buttonGroupProcess.add(jRadioButtonProcessRemoveSameTriangle);
				jRadioButtonProcessRemoveSameTriangle
						.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
				jPanelProcessRemoveSameTriangle.add(
						jRadioButtonProcessRemoveSameTriangle,
						BorderLayout.WEST);
			}
		}

		//============================
		//【TIN(.txt)フォルダ(出力)】

		jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSelectSaveTxt.setText("選択...");
		jButtonSelectSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				selectSaveTxt();
			}
		});
		jPanelSaveTxt.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "TIN(.txt)ファイルフォルダ(出力)",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTxt.setLayout(borderLayout5);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSelectSaveTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTxt, BorderLayout.SOUTH);

		//============================

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		//	  ヘルプを表示する
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				DialogHelp.processHelp("TINTxtToTinTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	//	  ini ファイルの作成・読み込み・保存
	private void updateIni(boolean read, File initFile) {
		// Reading loads the file first and then pushes the values into each widget; writing pulls
		// the values from the widgets first and then saves, so the load and save calls must stay
		// on either side of the per-widget calls.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (read) {
			if (initFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Key strings must stay the same between saves and loads; renaming a key drops that
		// widget's saved value.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		dialogInit.updateIni(jRadioButtonProcessRemoveSteepSlope,
				"jRadioButtonProcessRemoveSteepSlope", read);
		dialogInit.updateIni(jTextFieldProcessRemoveSteepSlope,
				"jTextFieldProcessRemoveSteepSlope", read);
		dialogInit.updateIni(jRadioButtonProcessRemoveSameTriangle,
				"jRadioButtonProcessRemoveSameTriangle", read);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", read);

		if (!read) {
			if (initFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Loading can change which radio button is selected without firing its listener, so
			// the enabled state is refreshed by hand.
			updateEnabled();
		}
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//	+++	【Enabled】
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelProcessRemoveSameTriangle = new JPanel();
	private final JRadioButton jRadioButtonProcessRemoveSameTriangle = new JRadioButton("同じ三角形を削除");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JLabel jLabelProcessRemoveSteepSlope = new JLabel("度以上");

	private void updateEnabled() {
		// The angle field and its unit label are usable only for the steep-slope choice; the
		// same-triangle choice has no extra inputs.
		boolean enableRemoveSteepSlope = jRadioButtonProcessRemoveSteepSlope.isSelected();
		jTextFieldProcessRemoveSteepSlope.setEnabled(enableRemoveSteepSlope);
		jLabelProcessRemoveSteepSlope.setEnabled(enableRemoveSteepSlope);
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//	+++	【初期化】
	void initialize() {
		// Called before each showing so a dialog that is reused starts out not confirmed.
		isOK = false;
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//	+++	【チェック】
	private boolean checkValid() {
		// Checks run in order (input folder, angle if needed, output folder, then input and output
		// differ) and stop at the first failure.
		if (!SwingUtil.checkString(this.getTitle(), "TIN(.txt)ファイルフォルダ(入力)",
				jTextFieldOpenTxt))
			return false;

		if (jRadioButtonProcessRemoveSteepSlope.isSelected())
			if (!SwingUtil.checkDouble(this.getTitle(), "傾斜が急なポリゴンを削除の角度",
					jTextFieldProcessRemoveSteepSlope))
				return false;

		if (!SwingUtil.checkString(this.getTitle(), "TIN(.txt)ファイルフォルダ(出力)",
				jTextFieldSaveTxt))
			return false;

		//---

		if (jTextFieldOpenTxt.getText().compareTo(jTextFieldSaveTxt.getText()) == 0) {
			JOptionPane.showMessageDialog(this,
					"入力と出力のTIN(.txt)フォルダが同じです。異なるフォルダを指定してください", this.getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	boolean isProcessRemoveSteepSlope() {
		return jRadioButtonProcessRemoveSteepSlope.isSelected();
	}

	double getProcessRemoveSteepSlope() {
		// Text is only checked to be a number when the steep-slope choice is selected at OK time.
		return StringUtil.parseDouble(jTextFieldProcessRemoveSteepSlope.getText());
	}

	boolean isProcessRemoveSameTriangle() {
		return jRadioButtonProcessRemoveSameTriangle.isSelected();
	}

	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//[TIN(.txt)フォルダ(入力)]ファイルを選択する
	private void selectOpenTxt() {
		// Folder-only chooser; key 1 in LastFolder supplies its starting directory the first time.
		if (jFileChooserOpen == null) {
			jFileChooserOpen = new JFileChooser();
			jFileChooserOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserOpen, 1);
		}
		if (jFileChooserOpen.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		final File selectedFile = jFileChooserOpen.getSelectedFile();
		if (selectedFile == null)
			return;

		// Store the picked folder under the same key 1 so the next chooser opens there.
		LastFolder.setFolderName(selectedFile, 1, ".txt");
		jTextFieldOpenTxt.setText(selectedFile.getAbsolutePath());
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//[TIN(.txt)フォルダ(出力)]ファイルを選択する
	private void selectSaveTxt() {
		if (jFileChooserSave == null) {
			jFileChooserSave = new JFileChooser();
			jFileChooserSave.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Key 42 keeps the output folder memory separate from the input folder's key 1.
			LastFolder.updateCurrentDirectory(jFileChooserSave, 42);
		}
		if (jFileChooserSave.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		final File selectedFile = jFileChooserSave.getSelectedFile();
		if (selectedFile == null)
			return;

		LastFolder.setFolderName(selectedFile, 42, ".txt");
		jTextFieldSaveTxt.setText(selectedFile.getAbsolutePath());
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//	+++	中央に置く
	void setLocationToCenter(JFrame landFrame) {
		// Centers the dialog over the frame and then keeps it on screen; call it after pack so
		// getSize is the real size. Example: frame at (100,100), 800x600, dialog 400x300 gives
		// (300,250).
		Dimension thisSize = getSize();
		Dimension frameSize = landFrame.getSize();
		Dimension desktopSize = getToolkit().getScreenSize();

		Point desktopLocation = landFrame.getLocation();
		desktopLocation.translate((frameSize.width - thisSize.width) / 2,
				(frameSize.height - thisSize.height) / 2);

		// The min stops the right edge from passing the screen edge, and the max then keeps x at 0
		// or more, so a dialog wider than the screen is placed at x=0. Example: screen 1024 wide,
		// dialog 400, computed x 900 becomes 624.
		desktopLocation.x = Math.max(0, Math.min(desktopLocation.x,
				desktopSize.width - getSize().width));
		desktopLocation.y = Math.max(0, Math.min(desktopLocation.y,
				desktopSize.height - getSize().height));
		this.setLocation(desktopLocation.x, desktopLocation.y);
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//【ＯＫ】
	private void processOk() {
		if (!checkValid())
			return;

		// Settings are saved only after validation succeeds, so values that fail the checks are
		// never stored as defaults.
		updateIni(false, null);

		isOK = true;
		dispose();
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	//【キャンセル】
	private void processCancel() {
		// Cancel leaves the saved settings as they were.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存
	 */
	private void processInitSave() {
		// When no file comes back, nothing is written.
		File initFile = DialogInit.getFileSave(this.getTitle(), this);
		if (initFile != null)
			updateIni(false, initFile);
	}

	/**
	 * 設定を開く
	 */
	private void processInitOpen() {
		File initFile = DialogInit.getFileOpen(this.getTitle(), this);
		// Loading replaces the widget values and refreshes the enabled state, through updateIni.
		if (initFile != null)
			updateIni(true, initFile);
	}

	//==============================================================================
}
