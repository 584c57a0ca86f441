/*
 * A modal Swing dialog that collects an input folder of DM files, an output CSV file and an
 * optional output folder for outline DXF files, for a listing job. The constructor builds the
 * components in jbInit and then loads saved settings through updateIni(true, ...), which also sets
 * the enabled state of the DXF row. OK checks the input field, saves the settings to the default
 * file, sets isOK and disposes the dialog. The caller then reads isOK and the getters. The
 * settings buttons write the same six components to a file the user chooses, or read them back
 * from one.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 「バッチ処理(複数メニュー指定)」対応の情報一覧ダイアログ<br>
 *
 */
class TINTxtListupInformation1Dialog
        extends JDialog {
	private static final long serialVersionUID = 1L;

    /** メニュー名 */
	private String menuName;
    /** アクションクラス名 */
	private String classNameAction;
    /** 応答値 */
	private boolean isOK;
    /** アプリケーション調停者 */
    private AppMediator appMediator;

	// コンポーネント
	/** ＤＭファイル */
	private final JTextField jTextFieldOpenTxt = new JTextField();
	/** 下パネル */
	private final JPanel jPanelSouth = new JPanel();
	/** ＯＫボタン */
	private final JButton jButtonOK = new JButton();
    /** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();
    /** DMファイルの選択ボタン */
	private final JButton jButtonOpenTxt = new JButton();
    /** ＤＭファイルの入力 */
	private final JPanel jPanelOpenTxt = new JPanel();
    /** 設定保存ボタン */
	private final JButton jButtonInitSave = new JButton();
    /** 設定開くボタン */
	private final JButton jButtonInitOpen = new JButton();
    /** ＤＭファイルのレイアウト */
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
    /** ヘルプボタン */
	private final JButton jButtonHelp = new JButton();
    /** 中央パネル */
	private final JPanel jPanelCenter = new JPanel();
    /** 出力ＣＳＶファイルの入力 */
	private final JPanel jPanelSaveCsv0 = new JPanel();
    /** 出力ＣＳＶファイルの入力 */
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
    /** 出力ＣＳＶファイルの選択ボタン */
	private final JButton jButtonSaveCsv0 = new JButton();
    /** 空 */
	private final JLabel jLabelSpace0 = new JLabel("");
    /** 空 */
	private final JLabel jLabelSpace1 = new JLabel("");
	// 実行対象
    /** チェック 三角形全体の外周のポリゴンの数をカウントするかどうか */
	private final JCheckBox jCheckBoxListupCountPolygon = new JCheckBox(
			"三角形全体の外周のポリゴンの数をカウントする");
    /** 実行対象 三角形全体の外周のポリライン */
	private final JPanel jPanelListupCountPolyline = new JPanel();
    /** 出力対象 三角形全体の外周のポリゴン */
	private final JPanel jPanelListupCountPolygon = new JPanel();
    /** チェック 三角形全体の外周のポリラインの数をカウントするかどうか */
	private final JCheckBox jCheckBoxListupCountPolyline = new JCheckBox(
			"三角形全体の外周のポリラインの数をカウントする");
    /** 輪郭線DXFフォルダの入力 */
	private final JPanel jPanelSaveDxf0 = new JPanel();
    /** 輪郭線DXFフォルダの入力 */
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
    /** 輪郭線DXFフォルダの選択ボタン */
	private final JButton jButtonSaveDxf0 = new JButton();
    /** チェック 輪郭線DXFを出力するかどうか */
	private final JCheckBox jCheckBoxSaveDxf0 = new JCheckBox("");

	/**
	 * コンストラクタ。
	 *
	 * @param menuName メニュー名
	 */
	TINTxtListupInformation1Dialog(String menuName, String classNameAction,
            File iniFile, AppMediator appMediator) {
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // An exception from jbInit is only printed, so construction goes on and the dialog may be
        // partly built.
        try {
            // 初期化
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after jbInit because it binds values into components that must already exist. A
        // null iniFile reads the default settings.
        updateIni(true, iniFile);
	}

	/**
	 * 初期化。<br>
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// Seven matches the seven children added below, in this order: input folder, spacer,
		// polygon-count panel, polyline-count panel, spacer, CSV panel, DXF panel. With columns
		// set to 0, GridLayout keeps the row count and derives a single column.
		int row = 7;
		jPanelCenter.setLayout(new GridLayout(row, 0, 0, 0));

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until dispose, so isOK and the getters
		// are read only after the user closes it.
		this.setModal(true);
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
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// ＤＭファイル
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		// The chooser allows files and directories, and the chosen path is written into
		// jTextFieldOpenTxt.
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ＤＭファイルの選択。
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt,
                        JFileChooser.FILES_AND_DIRECTORIES, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelCenter.add(jPanelOpenTxt);
		jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)),
				"DMファイル（.dmと.kih）（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
        jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ヘルプの表示
				DialogHelp.processHelp("TINTxtListupInformation1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		// 空
		jPanelCenter.add(jLabelSpace0);

		// 出力ＣＳＶファイル
		jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)),
				"情報の一覧のCSVファイル（出力ファイル）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelSaveCsv0.setLayout(new BorderLayout());
		jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 出力ＣＳＶファイルの選択。
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});

		// 実行対象 三角形全体の外周のポリゴン
		jPanelCenter.add(jPanelListupCountPolyline);
		// This panel holds the polygon checkbox, and the panel added next holds the polyline
		// checkbox.
		jPanelListupCountPolyline.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupCountPolygon.setSelected(true);
        // Checked and disabled so the user cannot turn the count off here. updateIni may still
        // restore the checked state from saved settings, but the box stays disabled.
        jCheckBoxListupCountPolygon.setEnabled(false);
		// GridLayout ignores the string constraint, so the box simply takes the panel's only cell.
		jPanelListupCountPolyline.add(jCheckBoxListupCountPolygon,
				"name_112020459442700");
		jPanelCenter.add(jPanelListupCountPolygon);

		// 実行対象 三角形全体の外周のポリライン
		jPanelListupCountPolygon.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupCountPolyline.setSelected(true);
		jCheckBoxListupCountPolyline.setEnabled(false);
		jPanelListupCountPolygon.add(jCheckBoxListupCountPolyline);

		// 空
		jPanelCenter.add(jLabelSpace1);

		// The CSV button's listener was attached earlier. The button and its panel are placed here
		// so the panel becomes the sixth grid row.
		jButtonSaveCsv0.setText("選択...");
        jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveCsv0);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// 輪郭線DXFフォルダ
		jPanelSaveDxf0.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "輪郭線のDXF（出力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf0);
		jPanelSaveDxf0.setLayout(new BorderLayout());
		jTextFieldSaveDxf0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jButtonSaveDxf0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 輪郭線DXF出力フォルダの選択
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf0.setText("選択...");
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
		// Toggling the checkbox enables or disables the DXF folder field and button together.
		jCheckBoxSaveDxf0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveDxf0.add(jCheckBoxSaveDxf0, BorderLayout.WEST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

	}

    /**
     * 設定の読み込み・保存。<br>
     *
     * @param isRead true:読み込み false:保存
     * @param iniFile 設定保存ファイル（nullの時は既定の設定を使用。）
     */
    void updateIni(boolean isRead, File iniFile) {
        // Settings are keyed by the menu name and the action class name, so each menu keeps its
        // own values.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        // When reading, the file is loaded before the components are bound, so values flow from
        // the file into them. When saving, the components are bound first and then written out.
        if (isRead) {
            if (iniFile == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // Each key string equals the field name. Changing a key makes previously saved values for
        // it unreadable.
        dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
        dialogInit.updateIni(jCheckBoxListupCountPolygon, "jCheckBoxListupCountPolygon", isRead);
        dialogInit.updateIni(jCheckBoxListupCountPolyline, "jCheckBoxListupCountPolyline", isRead);
        dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
        dialogInit.updateIni(jCheckBoxSaveDxf0, "jCheckBoxSaveDxf0", isRead);
        dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", isRead);
        if (!isRead) {
            if (iniFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // After a read, the DXF field and button must match the restored checkbox. Otherwise
            // they keep their previous enabled state.
            updateEnabled();
        }
    }

	/**
	 * 輪郭線チェックに応じた有効部分を設定。<br>
	 */
	private void updateEnabled() {
		// Both the field and its select button follow the checkbox. The field's text is kept when
		// it is disabled.
		boolean isSelected = jCheckBoxSaveDxf0.isSelected();
		jTextFieldSaveDxf0.setEnabled(isSelected);
		jButtonSaveDxf0.setEnabled(isSelected);
	}

	/**
	 * 初期化。<br>
	 */
	void initialize() {
		// Resets the answer so that a dialog shown again does not report an earlier OK.
		isOK = false;
	}

	/**
	 * 取得 応答値。<br>
	 *
	 * @return ＯＫボタン押下時 true
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 取得 DMファイル。<br>
	 *
	 * @return DMファイル
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 取得 出力ＣＳＶファイル。<br>
	 *
	 * @return 出力ＣＳＶファイル
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * 輪郭線DXFの出力フォルダ。<br>
	 *
	 * @return 輪郭線DXFの出力フォルダ null:出力しない
	 */
	String getSaveDxf0() {
		// Returns null when the DXF checkbox is cleared, even if the field holds a path, so the
		// caller treats null as no DXF output.
		if (jCheckBoxSaveDxf0.isSelected()) {
			return jTextFieldSaveDxf0.getText();
		} else {
			return null;
		}
	}

	/**
	 * 入力チェック。<br>
	 *
	 * @return 入力チェックＯＫ時 true
	 */
	private boolean checkValid() {
		// Only the input folder is checked here. The CSV and DXF fields are returned as typed.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * Ownerダイアログの中央にDialogを設定。<br>
	 *
	 * @param frame Ownerダイアログ
	 */
	void setLocationToCenter(JFrame frame) {
		// Ownerダイアログの中央位置
		Dimension dialogSize = this.getSize();
		// The dialog's size should be set before this call, since a zero size places the dialog's
		// top-left corner at the frame's center.
		Dimension frameSize = frame.getSize();
		Dimension myScreenSize = this.getToolkit().getScreenSize();

		Point framePos = frame.getLocation();
		// Example: a frame at (100,100) sized 800x600 with a 400x300 dialog is shifted by
		// (200,150), giving (300,250).
		framePos.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// 画面内に確定。
		framePos.x = Math.max(0, Math.min(framePos.x,
				myScreenSize.width - this.getSize().width));
		// Clamping keeps the dialog on screen. On a 1024-wide screen, an x of 900 becomes min(900,
		// 1024-400) = 624, and a negative value becomes 0.
		framePos.y = Math.max(0, Math.min(framePos.y,
				myScreenSize.height - this.getSize().height));
		this.setLocation(framePos.x, framePos.y);
	}

	/**
	 * ＯＫボタン押下。<br>
	 *
	 */
	private void processButtonOK() {
		// 入力チェック
		if (!checkValid()) {
			// Invalid input keeps the dialog open with isOK unchanged.
			return;
		}
        // Settings go to the default file only after validation passes. Cancel saves nothing.
        updateIni(false, null);
		isOK = true;
		// Dispose ends the modal wait and returns control to the caller.
		this.dispose();
	}

	/**
	 * キャンセルボタン押下。<br>
	 *
	 */
	private void processButtonCancel() {
		// Cancel leaves isOK false, so the caller skips the job.
		isOK = false;
		this.dispose();
	}

    /**
     * 設定保存ボタン押下。<br>
     *
     */
    private void processButtonInitSave() {
        // A null file leaves the current settings untouched.
        File iniFile = DialogInit.getFileSave(menuName, this);
        if (iniFile != null) {
            updateIni(false, iniFile);
        }
    }

    /**
     * 設定開くボタン押下。<br>
     *
     */
    private void processButtonInitOpen() {
        File iniFile = DialogInit.getFileOpen(menuName, this);
        if (iniFile != null) {
            // Reading from a chosen file overwrites all six bound components and refreshes the DXF
            // enabled state.
            updateIni(true, iniFile);
        }
    }

}
