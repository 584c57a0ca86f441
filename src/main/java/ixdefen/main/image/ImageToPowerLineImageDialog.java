/*
 * Collects the inputs for one batch job in a modal Swing dialog: an input CSV, an input image
 * folder and extension, an output image folder and extension, and a CSV and shapefile for checking
 * results. The four-argument constructor builds the controls through the no-argument constructor,
 * stores the menu name, class name and mediator, then loads saved settings with updateIni. OK
 * validates the two folder fields, writes every control back to the default settings file, sets
 * isOK and disposes. The caller then reads isOK and the getters. The save and open settings
 * buttons move the same keys to or from a file the user picks, without closing the dialog.
 */
package ixdefen.main.image;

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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * Only isOK carries the outcome out of the dialog, and initialize resets it, so a caller reusing
 * one instance should call initialize before each showing.
 */
public class ImageToPowerLineImageDialog extends JDialog {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/** メニュー項目名 */
	private String menuName ;
	/** クラス名 */
	private String classNameAction;
	
	/** 本体 */
	private AppMediator appMediator;


	/** OKボタンが押されたらtrue */
	private boolean isOK ;

	/**
	 * Each control below is stored in settings under a string key that copies its field name in
	 * updateIni, so renaming a field does not change its key, but changing a key string breaks
	 * reading of settings files already saved.
	 */
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JTextField jTextFieldSaveImage = new JTextField();
	/**
	 * A ButtonGroup makes its radio buttons mutually exclusive, so at most one output extension is
	 * selected at a time; the same holds for the input group below.
	 */
	private final ButtonGroup buttonGroupFileExtensionSave = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionOpenJpg = new JRadioButton("jpg");
	private final JRadioButton jRadioButtonExtensionOpenPng = new JRadioButton("png");
	private final JRadioButton jRadioButtonExtensionOpenTif = new JRadioButton("tif");
	private final ButtonGroup buttonGroupFileExtensionOpen = new ButtonGroup();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JRadioButton jRadioButtonExtensionSaveTif = new JRadioButton("tif");
	private final JRadioButton jRadioButtonExtensionSaveJpg = new JRadioButton("jpg");
	private final JRadioButton jRadioButtonExtensionSavePng = new JRadioButton("png");
	private final JTextField jTextFieldSaveCsv = new JTextField();

	/**
	 * Create the dialog.
	 */
	public ImageToPowerLineImageDialog() {
		// Closing the window with the frame's close box disposes without touching isOK, so it
		// reads the same as Cancel as long as isOK was false beforehand.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal means setVisible(true) blocks the caller until dispose is called from OK, Cancel
		// or the close box, after which the getters can be read.
		setModal(true);
		
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Eight rows, filled in add order: input CSV, input image folder, input extension, an
		// empty spacer label, output extension, output image folder, check CSV, check shapefile.
		contentPanel.setLayout(new GridLayout(8, 1, 0, 0));
		
		JPanel jPanelOpenCsv = new JPanel();
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定CSVファイル（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenCsv.setColumns(10);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		
		JButton buttonOpenCsv = new JButton("選択");
		buttonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The select buttons use appMediator to find the parent frame, so they need the
				// four-argument constructor to have set it.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.add(buttonOpenCsv, BorderLayout.EAST);
		
		JPanel jPanelOpen = new JPanel();
		jPanelOpen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(jPanelOpen);
		jPanelOpen.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
		
		jPanelOpen.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jTextFieldOpenImage.setColumns(10);
		
		JButton buttonOpen = new JButton("選択");
		buttonOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpen.add(buttonOpen, BorderLayout.EAST);
		
		JPanel jPanelFileExtensionOpen = new JPanel();
		jPanelFileExtensionOpen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(jPanelFileExtensionOpen);
		jPanelFileExtensionOpen.setLayout(new GridLayout(0, 3, 0, 0));
		
		// Tif starts selected so the group begins with one choice; loaded settings may replace it.
		jRadioButtonExtensionOpenTif.setSelected(true);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		jPanelFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		jPanelFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenPng);
		jPanelFileExtensionOpen.add(jRadioButtonExtensionOpenPng);
		
		// Empty label only fills the fourth grid row as a visual gap between the input and output
		// sections.
		contentPanel.add(new JLabel(""));
		
		JPanel jPanelFileExtensionSave = new JPanel();
		jPanelFileExtensionSave.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(jPanelFileExtensionSave);
		jPanelFileExtensionSave.setLayout(new GridLayout(0, 3, 0, 0));
		
		jRadioButtonExtensionSaveTif.setSelected(true);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveTif);
		jPanelFileExtensionSave.add(jRadioButtonExtensionSaveTif);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveJpg);
		jPanelFileExtensionSave.add(jRadioButtonExtensionSaveJpg);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSavePng);
		jPanelFileExtensionSave.add(jRadioButtonExtensionSavePng);
		
		JPanel jPanelSaveImage = new JPanel();
		jPanelSaveImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(jPanelSaveImage);
		jPanelSaveImage.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveImage.setColumns(10);
		jPanelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);
		
		JButton buttonSaveImage = new JButton("選択");
		buttonSaveImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveImage, appMediator.getLandFrame());
			}
		});
		jPanelSaveImage.add(buttonSaveImage, BorderLayout.EAST);
		
		JPanel jPanelSaveCsv = new JPanel();
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveCsv.setColumns(10);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		
		JButton buttonSaveCsv = new JButton("選択");
		buttonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.add(buttonSaveCsv, BorderLayout.EAST);
		
		JPanel jPanelSaveShp = new JPanel();
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveShp.setColumns(10);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		
		JButton buttonSaveShp = new JButton("選択");
		buttonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.add(buttonSaveShp, BorderLayout.EAST);
		
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton okButton = new JButton("OK");
				// Runs validation, saving and closing together; see processButtonOk.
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
				JButton initSaveButton = new JButton("設定を保存");
				initSaveButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
		    			processButtonInitSave();
		    		}
				});
				buttonPane.add(initSaveButton);
			}
			{
				JButton initOpenButton = new JButton("設定を開く");
				initOpenButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
		    			processButtonInitOpen();
		    		}
				});
				buttonPane.add(initOpenButton);
			}
			{
				JButton helpButton = new JButton();
				helpButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The string passed selects the help entry for this dialog and must match
						// this class name as the help lookup expects it.
						DialogHelp.processHelp("ImageToPowerLineImageDialog");
					}
				});
				helpButton.setText("ヘルプ");
				buttonPane.add(helpButton);
			}
		}
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param menuName メニュー項目名
	 * @param classNameAction クラス名
	 * @param file 初期設定ファイル（メニュー引数指定ファイル名）
	 * @param appMediator 本体
	 */
	public ImageToPowerLineImageDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// Builds all controls first, so updateIni below has fields to read into.
		this();
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// メニュー項目名
		this.menuName = menuName;
		// クラス名
		this.classNameAction = classNameAction;
		// 本体
		this.appMediator = appMediator;
		
		// 初期設定の読み込み
		updateIni(true, file);

		Chk.wrt("ImageToPowerLineImageDialog::ImageToPowerLineImageDialog menuName=" + menuName);
	}
	
	
	/**
	 * INIを読み込み、もしくは、書き込み
	 * 
	 * @param load true: INIを読み込む、false: INIを書き込む
	 * @param file 初期設定ファイル（メニュー引数指定ファイル名）
	 */
	void updateIni(boolean load, File file) {
		// A fresh DialogInit per call, keyed by menu name and class name, so every call reads or
		// writes one whole settings set.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// 初期設定ファイル読み込み
		if (load) {
			// A null file means the default settings file; a non-null file is a batch settings
			// file chosen by the user or passed from the menu.
			if(file == null) {
				// 既定の初期設定ファイルの読み込み
				dialogInit.readFile();
			} else {
				// バッチ処理用メニュー引数指定ファイルから設定を読み込む
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// One list serves both directions: with load true each control takes its stored value,
		// with load false its value is written out. Reading the file happens before this list and
		// saving it after, so that order must stay.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", load);
		dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", load);
		dialogInit.updateIni(jRadioButtonExtensionOpenTif, "jRadioButtonExtensionOpenTif", load);
		dialogInit.updateIni(jRadioButtonExtensionOpenJpg, "jRadioButtonExtensionOpenJpg", load);
		dialogInit.updateIni(jRadioButtonExtensionOpenPng, "jRadioButtonExtensionOpenPng", load);
		dialogInit.updateIni(jRadioButtonExtensionSaveTif, "jRadioButtonExtensionSaveTif", load);
		dialogInit.updateIni(jRadioButtonExtensionSaveJpg, "jRadioButtonExtensionSaveJpg", load);
		dialogInit.updateIni(jRadioButtonExtensionSavePng, "jRadioButtonExtensionSavePng", load);
		dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", load);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", load);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", load);
		
		// 初期設定ファイル保存
		if (!load) {
			if(file == null) {
				// 既定の初期設定ファイルの保存
				dialogInit.saveFile();
			} else {
				// バッチ処理用メニュー引数指定ファイルに設定を保存
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Only after loading, so any enable or disable rules would follow the loaded values;
			// the method is empty here.
			updateEnabled();
		}
	}
	
	
	/**
	 * コントロールの有効・無効を更新する（このダイアログでは処理なし）
	 */
	private void updateEnabled() {
	}
	
	/**
	 * 初期化処理
	 */
	void initialize() {
		// Clears a true left over from an earlier OK so a cancelled or closed showing reports
		// false.
		isOK = false;
	}
	
	/**
	 * バリデーションチェック
	 * 
	 * @return true:OK / false:NG
	 */
	private boolean checkValid() {
		// 画像ファイル入力フォルダ
		if(!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		// 画像ファイル出力フォルダ
		if(!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveImage)) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return OKボタンが押された場合はtrue、キャンセルボタンが押された場合はfalse
	 */
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * @return 範囲指定CSVファイル（入力ファイル）
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}
	
	/**
	 * @return 画像ファイル（入力フォルダ）
	 */
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}
	
	/**
	 * @return 画像ファイルの拡張子（入力）
	 */
	String getFileExtensionOpen() {
		// Tests tif, jpg, png in that order. When none is selected, for example after loaded
		// settings clear them all, it logs and falls back to tif.
		if (jRadioButtonExtensionOpenTif.isSelected()) {
			return "tif";
		} else if (jRadioButtonExtensionOpenJpg.isSelected()) {
			return "jpg";
		} else if (jRadioButtonExtensionOpenPng.isSelected()) {
			return "png";
		}
		ErrorLog.println("ImageToPowerLineImageDialog::getFileExtensionOpen unknown");
		return "tif";
	}
	
	/**
	 * @return 画像ファイルの拡張子（出力）
	 */
	String getFileExtensionSave() {
		// Same order and same tif fallback as the input extension getter.
		if (jRadioButtonExtensionSaveTif.isSelected()) {
			return "tif";
		} else if (jRadioButtonExtensionSaveJpg.isSelected()) {
			return "jpg";
		} else if (jRadioButtonExtensionSavePng.isSelected()) {
			return "png";
		}
		ErrorLog.println("ImageToPowerLineImageDialog::getFileExtensionSave unknown");
		return "tif";
	}
	
	/**
	 * @return 画像ファイル（出力フォルダ）
	 */
	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}
	
	/**
	 * @return 確認用のCSVファイル（出力ファイル）
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	
	/**
	 * @return 確認用のシェープファイル（出力ファイル）
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	
	/**
	 * ダイアログを画面中央に設定する
	 * 
	 * @param frame 親フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Uses the current dialog size, so call after the size is set, for example after pack.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();

		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = frame.getLocation(); 
		// Centres on the frame, e.g. frame at (100, 50) sized 800x600 and dialog 400x300 gives
		// (100+200, 50+150) = (300, 200).
		p.translate((frameSize.width - dialogSize.width) / 2, 
			       (frameSize.height - dialogSize.height) / 2);
		// Clamps so the dialog stays on screen: on a 1920-wide screen a 400-wide dialog at x=1900
		// moves to 1520, and a negative x from a dialog wider than its frame becomes 0.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));		
		
		this.setLocation(p.x, p.y);
	}



	/**
	 * OKボタンが押された
	 */
	private void processButtonOk() {
		// バリデーションチェック
		if(!checkValid()) {
			// On failed validation the dialog stays open and isOK unchanged, letting the user
			// correct the fields.
			return;
		}
		// 更新
		updateIni(false, null);
		// Set after saving and before dispose, so the caller unblocked by dispose sees true.
		isOK = true;
		this.dispose();
	}
	
	/**
	 * キャンセルボタンが押された
	 */
	private void processButtonCancel() {
		// Closes without saving, so edits made in this showing are not stored.
		isOK = false;
		this.dispose();
	}
	
	/**
	 * 設定保存ボタンが押された
	 */
	private void processButtonInitSave() {
		// バッチ処理用設定ファイル選択
		File file = DialogInit.getFileSave(menuName, this);
		// A null file, such as when the chooser is cancelled, leaves settings untouched; the
		// dialog stays open and isOK keeps its value.
		if (file != null) {
			updateIni(false, file);
		}
	}
	
	/**
	 * 設定を開くボタンが押された
	 */
	private void processButtonInitOpen() {
		// バッチ処理用設定ファイル選択
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Overwrites the controls with the chosen file's values; nothing is saved to the
			// default file until OK.
			updateIni(true, file);
		}
	}
}
