/*
 * Modal dialog that collects the point search range in metres and the shape of that range, circle
 * or square. A caller resets the OK flag with initialize, shows the dialog, and reads getGridSize
 * and isFigureCircle only when isOK is true. The fields are loaded from the stored settings under
 * the menu name when the dialog is built. They are saved back when OK is pressed, and they can
 * also be written to or read from a file the user picks.
 */
package ixdefen.main.lod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * SIMの標高差 の ダイアログ
 */
class LODSimDifferenceDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * OK sets this to true only after validation, and Cancel sets it to false; closing the window
	 * any other way leaves the previous value, which is why initialize must run before each
	 * showing.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupFigure = new ButtonGroup();
	private final JPanel jPanelFigure = new JPanel();
	private final JRadioButton jRadioButtonFigureCircle = new JRadioButton("円");
	private final JRadioButton jRadioButtonFigureSquare = new JRadioButton("正方形");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODSimDifferenceDialog(String menuName, AppMediator appMediator) {
		// jbInit sets the default values first, then updateIni(true, null) overwrites them with
		// the stored settings, and pack sizes the window to the final contents. If jbInit throws,
		// the stack trace is printed and the dialog is still built.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LODSimDifferenceDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("点を探す範囲(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		jPanelFigure.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFigure.add(jRadioButtonFigureCircle);
		jPanelFigure.add(jRadioButtonFigureCircle);
		jRadioButtonFigureCircle.setSelected(true);
		buttonGroupFigure.add(jRadioButtonFigureSquare);
		jPanelFigure.add(jRadioButtonFigureSquare);
		// Index 0 inserts the label before the two radio buttons, so it appears on the left even
		// though it is added last.
		jPanelFigure.add(new JLabel("範囲の形"), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelGridSize);
		jPanelSection0.add(jPanelFigure);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Reading happens before the fields are transferred and saving after, so one list of
		// updateIni calls serves both directions. Each key string links a component to its stored
		// entry, so a changed key no longer matches values saved under the old key.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonFigureCircle, "jRadioButtonFigureCircle", isRead);
		dialogInit.updateIni(jRadioButtonFigureSquare, "jRadioButtonFigureSquare", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 点を探す範囲(m)
	 * @return double
	 */
	double getGridSize() {
		// The value has been checked as a positive number only when OK was pressed; after Cancel
		// this parses the raw text as it stands.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 円 の場合true
	 * @return boolean
	 */
	boolean isFigureCircle() {
		return jRadioButtonFigureCircle.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// SwingUtil.checkPositiveDouble shows its own warning, so this method only returns false
		// and the dialog stays open for correction.
		if (!SwingUtil.checkPositiveDouble(menuName, "点を探す範囲(m)", jTextFieldGridSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centring example: parent at (100,100) sized 800x600 and dialog sized 400x300 gives an
		// offset of (200,150), so the dialog is placed at (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The dialog is clamped so its right and bottom edges stay on screen. Math.max with 0 wins
		// when the dialog is larger than the screen or the parent sits off the left or top edge,
		// keeping the top-left corner visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first, so invalid values are neither saved nor accepted and the dialog
		// stays open.
		if (!checkValid()) {
			return;
		}
		// The default settings are saved before the flag is set, so the next construction of this
		// dialog starts from the values just accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Only the chosen file is written; the default settings stay as they were, and no
		// validation runs, so invalid values can be saved to a file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields without any check; they are only validated when OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
