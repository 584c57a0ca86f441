/*
 * Shows a modal dialog that collects an input video path, an integer sampling pitch, a JPEG output
 * folder and a PNG output folder; the PNG row is greyed out. The constructor builds the controls
 * in jbInit, then loads stored settings into them through updateIni(true, ...). updateIni is the
 * single place where fields and stored settings meet: with true it reads settings into the fields,
 * and with false it writes the fields out. OK runs checkValid, saves the fields to the default
 * settings, sets isOK and disposes. The getters then return the raw field text for use after the
 * modal dialog closes.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.image.MP4FileFilter;
import ixdefen.file.image.MTSFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/************************************************************************/
/* NAME : ImageFromMp4Dialog                                            */
/*                                                                      */
/* PURPOSE : MP4ファイルを画像ファイルに変換 ダイアログ                 */
/*                                                                      */
/************************************************************************/

class ImageFromMp4Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * menuName and classNameAction are the pair that identifies this dialog's settings in
	 * DialogInit; menuName also titles the window and labels warnings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving; initialize and Cancel set it
	 * false, while the window's X button closes without touching it.
	 */
	private boolean isOK;
	/**
	 * Both choosers are created on first use and then kept, so a later opening starts in the
	 * folder the user last browsed.
	 */
	private JFileChooser jFileChooserOpenMp4;
	private JFileChooser jFileChooserSavePng;

	private final JTextField jTextFieldOpenMp4 = new JTextField();
	/**
	 * Disabled in jbInit but still loaded and saved by updateIni, so a stored PNG path survives
	 * even though the user cannot edit it.
	 */
	private final JTextField jTextFieldSavePng = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	private final JPanel jPanelOpenMp4 = new JPanel();
	private final BorderLayout borderLayout10 = new BorderLayout();
	private final JButton jButtonOpenMp4 = new JButton();

	private final JButton jButtonSavePng = new JButton();
	private final BorderLayout borderLayout12 = new BorderLayout();
	private final JPanel jPanelSavePng = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	/**
	 * Holds the pitch as text; checkValid and getSamplingPitch are the only places it is parsed.
	 */
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	/**
	 * An empty label that takes one row of the one-column grid as spacing between the pitch row
	 * and the JPEG row.
	 */
	private final JLabel jLabelSpace = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/************************************************************************/
	/* NAME : ImageFromMp4Dialog                                            */
	/*                                                                      */
	/* PURPOSE : コンストラクター                                           */
	/*                                                                      */
	/************************************************************************/

	ImageFromMp4Dialog(String menuName, String classNameAction, File fileOpen,
			AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure inside jbInit is only printed, and construction still goes on to load settings
		// into whatever controls were built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must come after jbInit, because updateIni writes into the text fields that jbInit placed
		// in the dialog.
		updateIni(true, fileOpen); // 設定を開いてGUIにセット
	}

	/************************************************************************/
	/* NAME : jbInit()                                                      */
	/*                                                                      */
	/* PURPOSE : ダイアログGUIの初期設定                                    */
	/*                                                                      */
	/************************************************************************/

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {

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

		// DISPOSE_ON_CLOSE closes without calling processButtonCancel, so isOK keeps the value it
		// had, which is false if initialize ran before showing.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); // ウインドウのＸボタンはキャンセルとみなす。

		// Being modal makes showing the dialog block until dispose, so isOK and the getters can be
		// read right after it returns.
		setModal(true);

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

		jTextFieldOpenMp4.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelOpenMp4.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"MP4、MTSファイル(.mp4 .mts）(入力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));

		jPanelOpenMp4.setLayout(borderLayout10);

		jButtonOpenMp4.setText("選択...");
		jButtonOpenMp4.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				selectOpenMp4();
			}
		});
		// Zero rows and one column means each add appends a row of equal height: input, pitch,
		// spacer, JPEG, then PNG, which is added last at the end of jbInit.
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));

		jPanelCenter.add(jPanelOpenMp4);

		jPanelOpenMp4.add(jTextFieldOpenMp4, BorderLayout.CENTER);
		jPanelOpenMp4.add(jButtonOpenMp4, BorderLayout.EAST);

		// //////////////////////////////////////////////////
		JPanel jPanelSamplingPitch = new JPanel();
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "動画から画像を取得する間隔 1/1 1/2 1/3 1/4 ...",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		// One row with any number of columns lays out "1", "/" and the text field side by side, so
		// the row reads as 1 / n.
		jPanelSamplingPitch.setLayout(new GridLayout(1, 0, 0, 0));

		JLabel jLabel1 = new JLabel("1");
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelSamplingPitch.add(jLabel1);

		JLabel jLabel2 = new JLabel("/");
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelSamplingPitch.add(jLabel2);

		// The default of 1 is the smallest value checkValid accepts.
		jTextFieldSamplingPitch.setText("1");
		jTextFieldSamplingPitch.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch);

		jPanelCenter.add(jLabelSpace);

		// //////////////////////////////////////////////////

		JPanel jPanelSaveJpg = new JPanel();
		jPanelSaveJpg.setBorder(new TitledBorder(null, "JPEGファイル(.jpg)(出力フォルダ)",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSaveJpg);
		jPanelSaveJpg.setLayout(new BorderLayout());

		jTextFieldSaveJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);

		JButton jButtonSave = new JButton();
		jButtonSave.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// JPEG folder selection is handed to DialogSave, which writes into
				// jTextFieldSaveJpg; the chooser is parented on the land frame rather than this
				// dialog.
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jButtonSave.setText("選択...");
		jPanelSaveJpg.add(jButtonSave, BorderLayout.EAST);

		// Buttons are laid out left to right in add order: OK, Cancel, save settings, open
		// settings, and Help after them.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ImageFromMp4Dialog"); // HELPのあるクラス名を指定
			}
		});
		jPanelSouth.add(jButtonHelp);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// /////////////////////////////////////////////////////////////////////////////////////////////////////

		jTextFieldSavePng.setEnabled(false);
		jTextFieldSavePng.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSavePng.setEnabled(false);
		jButtonSavePng.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				selectSavePng();
			}
		});
		jButtonSavePng.setText("選択...");

		jPanelSavePng.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"PNGファイル(.png)(出力フォルダ)　未サポート", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));

		jPanelSavePng.setLayout(borderLayout12);

		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		jPanelCenter.add(jPanelSavePng);
	}

	/************************************************************************/
	/* METHOD : updateIni -- updateIni                                      */
	/*                                                                      */
	/* PURPOSE : 初期設定をダイアログGUIに反映                              */
	/*                                                                      */
	/************************************************************************/

	void updateIni(boolean isGetData, File fileOpen) {
		// A new DialogInit is made on every call, keyed by menuName and classNameAction, so each
		// load or save starts from fresh settings state.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// Reading happens before the field loop so that the loop copies the values just loaded
		// into the controls.
		if (isGetData) { // 設定を開いてGUIにセットする
			if (fileOpen == null) { // 保存された設定を使用
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each control is paired with a fixed key string and copied in the direction given by
		// isGetData. A new field needs its own line here with a unique key, or it will never be
		// loaded or saved.
		dialogInit.updateIni(jTextFieldOpenMp4, "jTextFieldOpenMp4", isGetData);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isGetData);

		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isGetData);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isGetData);

		// Saving comes after the loop because the loop is what copies the current field text into
		// dialogInit.
		if (!isGetData) { // GUIの設定を保存する
			if (fileOpen == null) { // 既定の保存先に保存
				dialogInit.saveFile();
			} else { // 指定されたファイルに保存
				dialogInit.saveFile(fileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		} else { // GUI側の設定(enabled true/false)を更新
			// Runs only after a load, so enabled states follow the loaded values; updateEnabled
			// currently changes nothing.
			updateEnabled();
		}
	}

	/************************************************************************/
	/* METHOD : updateEnabled() -- GUIのenabled true/falseを更新            */
	/*                                                                      */
	/************************************************************************/

	private void updateEnabled() {
	}

	/************************************************************************/
	/* METHOD : initialize -- init処理は別メソッドとし、 コンストラクターが動いた後に、初期設定等を実行 */
	/*                                                                      */
	/************************************************************************/

	void initialize() {
		// Resets the result before the dialog is shown again, so a previous OK is not reported
		// twice.
		isOK = false;
	}

	/************************************************************************/
	/* METHOD : checkValid -- チェック                                      */
	/*                                                                      */
	/* RETURN boolean : true:チェックOK false:エラー                        */
	/*                                                                      */
	/************************************************************************/

	private boolean checkValid() {
		// Checks stop at the first failure, so only one warning is shown per OK press; the output
		// folders are not checked here.
		if (!SwingUtil.checkString(menuName, "動画ファイル", jTextFieldOpenMp4)) {
			return false;
		}
		// Pitch rules in order: the text must not be empty, must be an integer, and must be at
		// least 1. For example "" fails the first rule, "abc" the second and "0" the third, while
		// "3" passes.
		String strSamplingPitch = jTextFieldSamplingPitch.getText();
		if (strSamplingPitch == null || strSamplingPitch.length() == 0) {
			appMediator.showWarningDialog("サンプリングピッチが空白です");
			return false;
		} else if (!StringUtil.isIntegerNumber(strSamplingPitch)) {
			appMediator.showWarningDialog("サンプリングピッチには整数を指定してください");
			return false;
		} else if (StringUtil.parseInt(strSamplingPitch) <= 0) {
			appMediator.showWarningDialog("サンプリングピッチには1以上の整数を指定してください");
			return false;
		}

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenMp4() {
		return jTextFieldOpenMp4.getText();
	}

	/**
	 * Parses the pitch text again on every call; the result is meaningful only when checkValid has
	 * already accepted the text.
	 */
	int getSamplingPitch() {
		return StringUtil.parseInt(jTextFieldSamplingPitch.getText());
	}

	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	String getSavePng() {
		return jTextFieldSavePng.getText();
	}

	/************************************************************************/
	/* METHOD : selectOpenMp4 -- 入力ファイル名称を指定                     */
	/*                                                                      */
	/************************************************************************/

	private void selectOpenMp4() {
		if (jFileChooserOpenMp4 == null) {
			jFileChooserOpenMp4 = new JFileChooser();

			// The second setFileFilter replaces the first as the current filter, so the chooser
			// opens filtering with MP4FileFilter.
			jFileChooserOpenMp4.setFileFilter(new MTSFileFilter());
			jFileChooserOpenMp4.setFileFilter(new MP4FileFilter());

			// Runs only when the chooser is created. Key 150 is also passed to setFolderName
			// below, which pairs where the chooser starts with the folder recorded after a pick.
			LastFolder.updateCurrentDirectory(jFileChooserOpenMp4, 150); // ダイアログを開くフォルダを特定
		}

		// Cancel or an error leaves the input field unchanged.
		int returnVal = jFileChooserOpenMp4.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = jFileChooserOpenMp4.getSelectedFile();
		if (file == null) {
			return;
		}

		// Records the chosen file's location under key 150 before the path is shown in the field.
		LastFolder.setFolderName(file, 150, "mp4");

		jTextFieldOpenMp4.setText(file.getAbsolutePath());
	}

	/************************************************************************/
	/* METHOD : selectSavePng -- PNGファイルの保存先フォルダを指定           */
	/*                                                                      */
	/************************************************************************/

	private void selectSavePng() {
		if (jFileChooserSavePng == null) {
			jFileChooserSavePng = new JFileChooser();
			// Only folders can be picked, because the field names an output folder.
			jFileChooserSavePng.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// Key 171 is shared with the setFolderName call below in the same way that 150 is
			// shared for the input chooser.
			LastFolder.updateCurrentDirectory(jFileChooserSavePng, 171);
		}

		int returnVal = jFileChooserSavePng.showSaveDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooserSavePng.getSelectedFile();
		if (file == null) {
			return;
		}

		LastFolder.setFolderName(file, 171, "png");
		jTextFieldSavePng.setText(file.getAbsolutePath());
	}

	/**
	 * フレームを中央に表示（ダイアログ用）
	 *
	 * @param frame
	 */

	void setLocationToCenter(JFrame frame) {
		// Needs a real dialog size, so it must be called after pack. Example: a frame at (100,100)
		// sized 800x600 with a 400x300 dialog gives (100+200, 100+150) = (300,250).
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();

		Dimension screenSize = getToolkit().getScreenSize(); // 画面の大きさが代入される

		Point landFrameLoc = frame.getLocation(); // landFrameを構成する長方形の左上角の座標。親frameなので、親frameサイズで判断する。

		landFrameLoc.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);

		// Keeps the dialog on screen: x is capped so the right edge fits, then floored at 0. If
		// the dialog is wider than the screen, the floor wins and x becomes 0.
		landFrameLoc.x = Math.max(0, Math.min(landFrameLoc.x, screenSize.width - getSize().width));
		landFrameLoc.y = Math.max(0, Math.min(landFrameLoc.y, screenSize.height - getSize().height));

		setLocation(landFrameLoc.x, landFrameLoc.y);
	}

	private void processButtonOk() {
		// When a check fails the dialog stays open and isOK is left as it was.
		if (!checkValid()) {
			return;
		}

		// Saving to the default location means the next dialog built with a null fileOpen starts
		// from these values.
		updateIni(false, null); // GUIの設定を保存
		isOK = true;

		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/************************************************************************/
	/* METHOD : processButtonInitSave() -- 設定をファイルに保存             */
	/*                                                                      */
	/************************************************************************/

	private void processButtonInitSave() {
		// A null result from getFileSave skips saving, and the dialog stays open.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	/************************************************************************/
	/* METHOD : processButtonInitOpen() -- 設定をファイルから読み込む       */
	/*                                                                      */
	/************************************************************************/

	private void processButtonInitOpen() {
		// A null result skips loading; otherwise the fields are refilled from the chosen settings
		// file.
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null) {
			updateIni(true, fileOpen);
		}
	}
}
