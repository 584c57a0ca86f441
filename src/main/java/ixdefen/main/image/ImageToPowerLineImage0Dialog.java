/*
 * Builds a modal Swing dialog that collects the settings for one menu action: an input CSV path,
 * an image input folder, input and output image extensions, an image output folder, and output CSV
 * and shapefile paths. The four-argument constructor builds the widgets, stores the menu and
 * action names and the mediator, then loads saved values into the widgets through DialogInit. OK
 * validates the two folder fields, writes every widget back to the default settings file, sets
 * isOK and disposes. The caller then reads isOK and the getters, which return widget contents
 * directly, so they stay usable after dispose.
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
 * 
 * 画像データから送電線をつくる(0) のダイアログ
 */
public class ImageToPowerLineImage0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Key, together with classNameAction, under which DialogInit reads and writes this dialog's
	 * settings; it also heads validation messages and the settings-file choosers.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * True only after a successful OK; Cancel, initialize and closing the window leave or reset it
	 * false, so the caller can tell confirmation from abandonment.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JTextField jTextFieldSaveImage = new JTextField();
	/**
	 * Each extension group holds three radio buttons, so at most one extension per direction is
	 * selected at a time.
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
	public ImageToPowerLineImage0Dialog() {
		// Disposing on close, with no isOK change, makes the window-close button behave like
		// Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, the caller's setVisible(true) blocks until OK, Cancel or close disposes the
		// dialog; only then is it meaningful to read isOK and the getters.
		setModal(true);
		
		JPanel centerPanel = new JPanel();
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		// Eight rows, filled in the order added below: CSV input, image input folder, input
		// extension, an empty spacer label, output extension, image output folder, CSV output,
		// shapefile output.
		centerPanel.setLayout(new GridLayout(8, 1, 0, 0));
		
		JPanel panelOpenCsv = new JPanel();
		panelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u7BC4\u56F2\u6307\u5B9ACSV\u30D5\u30A1\u30A4\u30EB\uFF08\u5165\u529B\u30D5\u30A1\u30A4\u30EB\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panelOpenCsv);
		panelOpenCsv.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenCsv.setColumns(10);
		panelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		JButton jButtonOpenCsv = new JButton("選択");
		jButtonOpenCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// appMediator is read at click time, not at construction, so these chooser buttons
				// use the frame supplied later by the four-argument constructor.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		panelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		
		JPanel panelOpenImage = new JPanel();
		panelOpenImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u753B\u50CF\u30D5\u30A1\u30A4\u30EB\uFF08\u5165\u529B\u30D5\u30A9\u30EB\u30C0\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panelOpenImage);
		panelOpenImage.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenImage.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jTextFieldOpenImage.setColumns(10);
		JButton jButtonOpenImage = new JButton("選択");
		jButtonOpenImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0, appMediator.getLandFrame());
			}
		});
		panelOpenImage.add(jButtonOpenImage, BorderLayout.EAST);
		
		JPanel panelFileExtensionOpen = new JPanel();
		panelFileExtensionOpen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u753B\u50CF\u30D5\u30A1\u30A4\u30EB\u306E\u62E1\u5F35\u5B50\uFF08\u5165\u529B\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panelFileExtensionOpen);
		panelFileExtensionOpen.setLayout(new GridLayout(0, 3, 0, 0));
		
		// Tif starts selected in each group; updateIni may later overwrite these choices from the
		// settings file.
		jRadioButtonExtensionOpenTif.setSelected(true);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		panelFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		panelFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenPng);
		panelFileExtensionOpen.add(jRadioButtonExtensionOpenPng);
		
		JLabel label = new JLabel("");
		centerPanel.add(label);
		
		JPanel panelFileExtensionOpen2 = new JPanel();
		panelFileExtensionOpen2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u753B\u50CF\u30D5\u30A1\u30A4\u30EB\u306E\u62E1\u5F35\u5B50\uFF08\u51FA\u529B\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panelFileExtensionOpen2);
		panelFileExtensionOpen2.setLayout(new GridLayout(0, 3, 0, 0));
		
		jRadioButtonExtensionSaveTif.setSelected(true);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveTif);
		panelFileExtensionOpen2.add(jRadioButtonExtensionSaveTif);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveJpg);
		panelFileExtensionOpen2.add(jRadioButtonExtensionSaveJpg);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSavePng);
		panelFileExtensionOpen2.add(jRadioButtonExtensionSavePng);
		
		JPanel panelSaveImage = new JPanel();
		panelSaveImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u753B\u50CF\u30D5\u30A1\u30A4\u30EB\uFF08\u51FA\u529B\u30D5\u30A9\u30EB\u30C0\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panelSaveImage);
		panelSaveImage.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveImage.setColumns(10);
		panelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);
		JButton jButtonSaveImage = new JButton("選択");
		jButtonSaveImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveImage, appMediator.getLandFrame());
			}
		});
		panelSaveImage.add(jButtonSaveImage, BorderLayout.EAST);
		
		JPanel panelSaveCsv = new JPanel();
		panelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u78BA\u8A8D\u7528\u306ECSV\u30D5\u30A1\u30A4\u30EB\uFF08\u51FA\u529B\u30D5\u30A1\u30A4\u30EB\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panelSaveCsv);
		panelSaveCsv.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveCsv.setColumns(10);
		panelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		JButton jButtonSaveCsv = new JButton("選択");
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		panelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u78BA\u8A8D\u7528\u306E\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\uFF08\u51FA\u529B\u30D5\u30A1\u30A4\u30EB\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centerPanel.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveShp.setColumns(10);
		panel.add(jTextFieldSaveShp, BorderLayout.CENTER);
		JButton jButtonSaveShp = new JButton("選択");
		jButtonSaveShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		panel.add(jButtonSaveShp, BorderLayout.EAST);
		
		JPanel panel_1 = new JPanel();
		getContentPane().add(panel_1, BorderLayout.SOUTH);
		panel_1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton jButtonOk = new JButton("OK");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		panel_1.add(jButtonOk);
		
		JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		panel_1.add(jButtonCancel);
		
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		panel_1.add(jButtonInitSave);
		
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		panel_1.add(jButtonInitOpen);
		
		JButton jButtonHelp = new JButton();
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The literal class name is the key DialogHelp uses to find this dialog's help.
				DialogHelp.processHelp("ImageToPowerLineImage0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		panel_1.add(jButtonHelp);
	}

	public ImageToPowerLineImage0Dialog(String menuNameA, String classNameActionA, File fileIn, AppMediator mediator) {
		// this() must run first so that every widget exists before updateIni pushes saved values
		// into it.
		this();
		//タイトル
		setTitle(menuNameA + " --- 「バッチ処理(複数メニュー指定)」対応");
		menuName = menuNameA;
		classNameAction = classNameActionA;
		appMediator = mediator;
		//設定を開く
		updateIni(true, fileIn);

		Chk.wrt("ImageToPowerLineImage0Dialog::ImageToPowerLineImage0Dialog menuName=" + menuName);
	}

	//保存,開く
	void updateIni(boolean isOpen, File fileIn) {
		// A new DialogInit is created on each call, so no settings state is kept between calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isOpen) {
			if (fileIn == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIn.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isOpen);
		dialogInit.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", isOpen);
		dialogInit.updateIni(jRadioButtonExtensionOpenTif, "jRadioButtonExtensionOpenTif", isOpen);
		dialogInit.updateIni(jRadioButtonExtensionOpenJpg, "jRadioButtonExtensionOpenJpg", isOpen);
		dialogInit.updateIni(jRadioButtonExtensionOpenPng, "jRadioButtonExtensionOpenPng", isOpen);
		dialogInit.updateIni(jRadioButtonExtensionSaveTif, "jRadioButtonExtensionSaveTif", isOpen);
		dialogInit.updateIni(jRadioButtonExtensionSaveJpg, "jRadioButtonExtensionSaveJpg", isOpen);
		dialogInit.updateIni(jRadioButtonExtensionSavePng, "jRadioButtonExtensionSavePng", isOpen);
		dialogInit.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", isOpen);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isOpen);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isOpen);
		if (!isOpen) {
			if (fileIn == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIn.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			//初期化
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
	}
	
	//初期化
	void initialize() {
		isOK = false;
	}
	
	//エラー確認
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveImage)) {
			return false;
		}
		return true;
	}
	
	//取得
	boolean isOK() {
		return isOK;
	}

	//CSVファイル入力(csv)
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	//画像ファイル入力フォルダ
	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}
	/**
	 * Maps the selected input radio button to its extension text. If none is selected, it logs the
	 * case and falls back to tif, so callers always receive one of tif, jpg or png.
	 */
	String getFileExtensionOpen() {
		if (jRadioButtonExtensionOpenTif.isSelected()) {
			return "tif";
		} else if (jRadioButtonExtensionOpenJpg.isSelected()) {
			return "jpg";
		} else if (jRadioButtonExtensionOpenPng.isSelected()) {
			return "png";
		}
		ErrorLog.println("ImageToPowerLineImage0Dialog::getFileExtensionOpen unknown");
		return "tif";
	}
	/**
	 * Same mapping for the output group, with the same logged tif fallback.
	 */
	String getFileExtensionSave() {
		if (jRadioButtonExtensionSaveTif.isSelected()) {
			return "tif";
		} else if (jRadioButtonExtensionSaveJpg.isSelected()) {
			return "jpg";
		} else if (jRadioButtonExtensionSavePng.isSelected()) {
			return "png";
		}
		ErrorLog.println("ImageToPowerLineImage0Dialog::getFileExtensionSave unknown");
		return "tif";
	}

	//画像ファイル出力(任意拡張子)
	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}

	//CSVファイル出力
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	//SHPファイル出力
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * Centres this dialog over parent, then clamps it so its top-left corner keeps the dialog on
	 * screen where it fits; getSize() must already reflect the final size, so call this after pack
	 * or setSize. Example: parent at (100, 50) sized 800x600, dialog 400x300, screen 1920x1080
	 * gives (100 + 200, 50 + 150) = (300, 200), within the limits 1520 and 780, so it stays there.
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension parentSize = parent.getSize(); 
		Dimension mySize = getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point p = parent.getLocation();
		p.translate((parentSize.width - mySize.width)/2, (parentSize.height - mySize.height)/2);
		// If the dialog is wider or taller than the screen, the upper limit goes negative and
		// Math.max pins the coordinate to 0.
		p.x = Math.max(0, Math.min(p.x, screenSize.width-getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height-getSize().height));
		setLocation(p.x, p.y);
	}

	//事象
	//O.K.ボタン
	private void processButtonOk() {
		// On a failed check the dialog stays open with isOK unchanged, so the user can correct the
		// field and press OK again.
		if (!checkValid()) {
			return;
		}
		// Writes the accepted values to the default settings file before closing, so the next
		// opening of this menu starts with them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	//キャンセルボタン
	private void processButtonCancel() {
		// Cancel writes no settings; edits made since the last load are discarded.
		isOK = false;
		dispose();
	}
	//設定を保存ボタン
	private void processButtonInitSave() {
		// A null file skips the save; otherwise the current widgets are written to the chosen
		// file, and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	//設定を開くボタン
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading replaces the current widget values with those in the chosen file, but does
			// not close the dialog or change isOK.
			updateIni(true, file);
		}
	}

}
