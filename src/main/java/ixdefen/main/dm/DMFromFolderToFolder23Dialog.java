/*
 * Modal Swing dialog that collects an input DM folder, an output DM folder, one of two target
 * map-level options, a plane rectangular coordinate system number and a kml/kmz check file, which
 * the caller reads through the package-private getters once isOK() is true. Every input is
 * persisted through DialogInit under a key equal to its field name, and the dialog title is passed
 * to DialogInit. Stored values are loaded on construction and by the open-settings button, and
 * written on OK and by the save-settings button. The select buttons and the validation use
 * appMediator, which only the two-argument constructor sets.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

import ixdefen.geometry.BLPoint;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * DMファイルをフォルダからフォルダへ変換するダイアログ
 * 
 */
public class DMFromFolderToFolder23Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;

	/**
	 * Stays false until OK passes validation, so closing the window or pressing Cancel reports
	 * false to the caller.
	 */
	private boolean isOK;
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	/**
	 * The two radio buttons share buttonGroupProcess, so at most one of isProcessFrom00500To02500
	 * and isProcessFrom00500To05000 is true; this one starts selected, and a loaded setting can
	 * override it.
	 */
	private final JRadioButton jRadioButtonProcessFrom00500To02500 = new JRadioButton("500 から 2500");
	private final JRadioButton jRadioButtonProcessFrom00500To05000 = new JRadioButton("500 から 5000");
	private final JTextField jTextFieldSaveKml = new JTextField();

	/**
	 * Create the dialog.
	 */
	public DMFromFolderToFolder23Dialog() {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		this.jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(this.jTextFieldOpenDm, BorderLayout.CENTER);
		this.jTextFieldOpenDm.setColumns(10);

		JButton button = new JButton("選択");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		panel.add(button, BorderLayout.EAST);
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonOk();
					}
				});
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton("キャンセル");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				});
				buttonPane.add(cancelButton);
			}
			{
				JButton btnNewButton = new JButton("設定を保存");
				btnNewButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				});
				buttonPane.add(btnNewButton);
			}
			{
				JButton btnNewButton = new JButton("設定を開く");
				btnNewButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				});
				buttonPane.add(btnNewButton);
			}
			{
				JButton btnNewButton = new JButton("ヘルプ");
				btnNewButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogHelp.processHelp("DMFromFolderToFolder23Dialog");
					}
				});
				buttonPane.add(btnNewButton);
			}
		}
		{
			JPanel panel_1 = new JPanel();
			getContentPane().add(panel_1, BorderLayout.NORTH);
			panel_1.setLayout(new GridLayout(2, 0, 0, 0));
			panel_1.add(panel);
		}
		JPanel panel_2 = new JPanel();
		{
			getContentPane().add(panel_2, BorderLayout.CENTER);
			panel_2.setLayout(new BorderLayout(0, 0));
			JPanel panel_3 = new JPanel();
			panel_2.add(panel_3, BorderLayout.CENTER);
			panel_3.setLayout(new BorderLayout(0, 0));
			JPanel panel_4 = new JPanel();
			panel_4.setBorder(new TitledBorder(null, "保存するDMの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panel_3.add(panel_4, BorderLayout.CENTER);
			// Two rows by one column: one row for each level option.
			panel_4.setLayout(new GridLayout(2, 1, 0, 0));
			this.jRadioButtonProcessFrom00500To02500.setSelected(true);
			{
				this.buttonGroupProcess.add(this.jRadioButtonProcessFrom00500To02500);
				panel_4.add(this.jRadioButtonProcessFrom00500To02500);
			}
			{
				this.buttonGroupProcess.add(this.jRadioButtonProcessFrom00500To05000);
				panel_4.add(this.jRadioButtonProcessFrom00500To05000);
			}
		}
		{
			JPanel panel_5 = new JPanel();
			panel_2.add(panel_5, BorderLayout.SOUTH);
			// With four rows fixed, GridLayout derives one column for the four children, so the
			// empty label below sits as a spacer above the coordinate system, output folder and
			// kml panels.
			panel_5.setLayout(new GridLayout(4, 2, 0, 0));
			JLabel label = new JLabel("");
			panel_5.add(label);
			{
				JPanel panel_3 = new JPanel();
				panel_5.add(panel_3);
				panel_3.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panel_3.setLayout(new BorderLayout());
				panel_3.add(this.jComboBoxCoordSystemNumber, BorderLayout.CENTER);
			}
			JPanel panel_3 = new JPanel();
			panel_5.add(panel_3);
			panel_3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			panel_3.setLayout(new BorderLayout(0, 0));
			this.jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
			this.jTextFieldSaveDm.setColumns(10);
			panel_3.add(this.jTextFieldSaveDm, BorderLayout.CENTER);
			{
				JButton button_1 = new JButton("選択");
				button_1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
					}
				});
				panel_3.add(button_1, BorderLayout.EAST);
			}
			JPanel panel_5_1 = new JPanel();
			panel_5.add(panel_5_1);
			panel_5_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のkml・kmzファイル", TitledBorder.LEADING, TitledBorder.TOP,
					null, new Color(0, 0, 0)));
			panel_5_1.setLayout(new BorderLayout(0, 0));
			this.jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
			this.jTextFieldSaveKml.setColumns(10);
			panel_5_1.add(this.jTextFieldSaveKml, BorderLayout.CENTER);
			{
				JButton button_2 = new JButton("選択");
				button_2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
					}
				});
				panel_5_1.add(button_2, BorderLayout.EAST);
			}
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param title
	 *            ダイアログ表示題名
	 * @param appMediator
	 *            調停者インスタンス
	 */
	public DMFromFolderToFolder23Dialog(String title, AppMediator appMediator) {
		// Runs the layout constructor first, so the components exist before the title, items and
		// stored settings are applied.
		this();

		// The title must be set before updateIni, because DialogInit is created from getTitle().
		this.setTitle(title);
		this.appMediator = appMediator;

		// 閉じるときにダイアログを破棄する
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// モーダルにする
		setModal(true);

		// The combo box is filled before updateIni so that a stored selection refers to items
		// already present; item position i later maps to system number i + 1.
		String[] descriptionList = BLPoint.getCoordinateSystemDescription();
		for (int i = 0; i < descriptionList.length; i++) {
			this.jComboBoxCoordSystemNumber.addItem(descriptionList[i]);
		}

		// 初期化
		updateIni(true, null);
	}

	/**
	 * 設定をレポートする
	 * 
	 * @param report
	 *            レポーター
	 */
	void reportSetting(Reportable report) {
	}

	/**
	 * 初期化ファイルの読み書き更新を行う
	 * 
	 * @param flagRead
	 *            読み込みの場合はtrue、書き出しの場合はfalse
	 * @param inputFile
	 *            設定ファイル
	 */
	private void updateIni(boolean flagRead, File inputFile) {
		// Reading and writing share one sequence: the same key list is passed with flagRead, so a
		// key added for one direction is handled for both.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (flagRead) {
			// 読み込み時の処理
			if (inputFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(inputFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// 各項目の値を更新
		dialogInit.updateIni(this.jTextFieldOpenDm, "jTextFieldOpenDm", flagRead);
		dialogInit.updateIni(this.jRadioButtonProcessFrom00500To02500, "jRadioButtonProcessFrom00500To02500", flagRead);
		dialogInit.updateIni(this.jRadioButtonProcessFrom00500To05000, "jRadioButtonProcessFrom00500To05000", flagRead);

		dialogInit.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, flagRead);
		dialogInit.updateIni(this.jTextFieldSaveDm, "jTextFieldSaveDm", flagRead);
		dialogInit.updateIni(this.jTextFieldSaveKml, "jTextFieldSaveKml", flagRead);

		if (!flagRead) {
			// 書き込み時の処理
			if (inputFile == null) {
				// ファイル保存
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(inputFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 読み込み後の処理
			updateEnabled();
		}
		updateEnabled();
	}

	/**
	 * 入力可否を設定する
	 */
	private void updateEnabled() {
	}

	/**
	 * 初期化する
	 */
	void initialize() {
		this.isOK = false;
	}

	/**
	 * 入力チェック
	 * 
	 * @return 問題なければtrue
	 */
	private boolean processCheckValid() {
		// Each check stops at the first failing field, so at most one message is shown for each OK
		// press.
		if (!SwingUtil.checkString(getTitle(), "DMファイル入力フォルダ", this.jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "DMファイル出力フォルダ", this.jTextFieldSaveDm)) {
			return false;
		}
		// Compares the texts exactly: "C:\dm" and "C:\dm\" differ as strings and pass this check
		// even though they name the same folder.
		if (this.jTextFieldOpenDm.getText().compareTo(this.jTextFieldSaveDm.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}
		return true;
	}

	/**
	 * OKボタンならtrue
	 * 
	 * @return OKボタンならtrue
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * 入力ファイルフォルダ
	 * 
	 * @return 入力ファイルフォルダ
	 */
	String getOpenDm() {
		return this.jTextFieldOpenDm.getText();
	}

	/**
	 * 500から2500へ処理する場合true
	 * 
	 * @return 500から2500へ処理する場合true
	 */
	boolean isProcessFrom00500To02500() {
		return this.jRadioButtonProcessFrom00500To02500.isSelected();
	}

	/**
	 * 500から5000へ処理する場合true
	 * 
	 * @return 500から5000へ処理する場合true
	 */
	boolean isProcessFrom00500To05000() {
		return this.jRadioButtonProcessFrom00500To05000.isSelected();
	}


	/**
	 * 平面直角座標系番号
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based item position to a system number: the first item (index 0) gives
		// 1; with nothing selected, getSelectedIndex returns -1 and this yields 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * DMファイル出力フォルダ
	 * 
	 * @return DMファイル出力フォルダ
	 */
	String getSaveDm() {
		return this.jTextFieldSaveDm.getText();
	}
	
	/**
	 * 確認用のkml・kmzファイル
	 * @return 確認用のkml・kmzファイル
	 */
	String getSaveKml() {
		return this.jTextFieldSaveKml.getText();
	}

	/**
	 * ダイアログをフレームの中心に配置する
	 * 
	 * @param parent
	 *            親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		x2 = this.getSize().width;
		y2 = this.getSize().height;
		x1 = parent.getSize().width;
		y1 = parent.getSize().height;

		int x = 0;
		int y = 0;
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point point = parent.getLocation();
		// Example: parent 800x600 at (100, 50) and dialog 400x300 give offsets (200, 150), so the
		// point moves to (300, 200).
		x = (x1 - x2) / 2;
		y = (y1 - y2) / 2;
		point.translate(x, y);
		// Clamps so the right and bottom edges stay on screen; if the dialog is wider than the
		// screen, min gives a negative value and max pins it to 0, keeping the left edge visible.
		point.x = Math.max(0, Math.min(point.x, screenSize.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - getSize().height));
		this.setLocation(point.x, point.y);
	}

	/**
	 * ＯＫボタンの動作
	 */
	private void processButtonOk() {
		// 入力チェック
		if (!processCheckValid()) {
			return;
		}

		// 初期化ファイル出力
		updateIni(false, null);

		this.isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの動作
	 */
	private void processButtonCancel() {
		this.isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの動作
	 */
	private void processButtonInitSave() {
		// 設定を保存
		File inputFile = DialogInit.getFileSave(this.getTitle(), this);
		if (inputFile != null) {
			updateIni(false, inputFile);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// 設定を開く
		File inputFile = DialogInit.getFileOpen(this.getTitle(), this);
		if (inputFile != null) {
			updateIni(true, inputFile);
		}
	}
}
