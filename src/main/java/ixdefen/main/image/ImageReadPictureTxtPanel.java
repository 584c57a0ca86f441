/*
 * Builds an options panel for reading photo TXT data: a point display size, a fixed altitude in
 * metres typed as text, and a choice of photo viewer, plus buttons to save or open settings files
 * and to show help. Settings go to the default set named by the title, or to a user-chosen file,
 * through updateIni. The altitude is free text, so checkValid must accept it before getAltitude is
 * relied on.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * 写真TXT読み込みの設定パネル（ファイル選択の拡張パネル）
 */
class ImageReadPictureTxtPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private String title;
	private AppMediator appMediator;

	private final JComboBox jComboBoxPointSize = new JComboBox();
	/**
	 * Starts at 0.0, so an untouched field holds a number.
	 */
	private final JTextField jTextFieldAltitude = new JTextField("0.0");
	private final JRadioButton jRadioButtonViewFax = new JRadioButton("フォトギャラリー、画像とFAXビューア");
	private final JRadioButton jRadioButtonViewPaint = new JRadioButton("ペイント");
	private final ButtonGroup buttonGroupViewer = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param title 設定の名前（メニュー名）
	 * @param appMediator AppMediator
	 */
	ImageReadPictureTxtPanel(String title, AppMediator appMediator) {
		this.title = title;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 項目を入れてから設定を読む
		SwingUtil.initializeComboBoxForPointSize3D(jComboBoxPointSize);
		// Loads the default settings set once the combo box has its items; stored values replace
		// the defaults set in jbInit.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JPanel jPanelSouth = new JPanel(new BorderLayout(0, 0));
		this.add(jPanelSouth);
		// Three stacked rows: point size, altitude, viewer.
		JPanel jPanelCenter = new JPanel(new GridLayout(3, 1, 0, 0));
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		jPanelSouth.add(jPanelCenter, BorderLayout.CENTER);

		// 点表示サイズ
		JPanel jPanelPointSize = new JPanel(new BorderLayout(0, 0));
		jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPointSize.add(jComboBoxPointSize, BorderLayout.CENTER);
		jPanelCenter.add(jPanelPointSize);

		// 標高
		JPanel jPanelAltitude = new JPanel(new BorderLayout(0, 0));
		jPanelAltitude.setBorder(new TitledBorder(null, "点の標高(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelAltitude.add(jTextFieldAltitude, BorderLayout.CENTER);
		jPanelCenter.add(jPanelAltitude);

		// ビューア
		JPanel jPanelViewer = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelViewer.setBorder(new TitledBorder(null, "写真画像のビューア", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonViewFax.setSelected(true);
		buttonGroupViewer.add(jRadioButtonViewFax);
		buttonGroupViewer.add(jRadioButtonViewPaint);
		jPanelViewer.add(jRadioButtonViewFax);
		jPanelViewer.add(jRadioButtonViewPaint);
		jPanelCenter.add(jPanelViewer);

		// 設定保存
		JPanel jPanel = new JPanel();
		jPanelSouth.add(jPanel, BorderLayout.SOUTH);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanel.add(jButtonInitSave);
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanel.add(jButtonInitOpen);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("ImageReadPictureTxtPanel");
			}
		});
		jPanel.add(jButtonHelp);
	}

	// iniファイル更新
	void updateIni(boolean read, File file) {
		// A null file means the default settings set; a given file is used by its absolute path,
		// with the land report from appMediator. A read loads the file before filling the
		// controls, and a write fills the settings before saving.
		DialogInit dialogInit = new DialogInit(title);
		if (read) {
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, read);
		dialogInit.updateIni(jTextFieldAltitude, "jTextFieldAltitude", read);
		dialogInit.updateIni(jRadioButtonViewFax, "jRadioButtonViewFax", read);
		dialogInit.updateIni(jRadioButtonViewPaint, "jRadioButtonViewPaint", read);
		if (!read) {
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
	}

	void initialize() {
	}

	/**
	 * 妥当性チェック
	 */
	boolean checkValid(String title, AppMediator appMediator) {
		// The altitude text is the only typed input; if SwingUtil.checkDouble rejects it, this
		// returns false at once.
		if (!SwingUtil.checkDouble(title, "点の標高(m)", jTextFieldAltitude)) {
			return false;
		}
		return true;
	}

	// 点のサイズ
	int getPointSize() {
		// Zero-based index plus one: index 2 gives 3 dots, and no selection (-1) gives 0.
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}

	// 点の標高
	double getAltitude() {
		// Parsed afresh from the current text on each call, so call it after checkValid has
		// accepted the text.
		return StringUtil.parseDouble(jTextFieldAltitude.getText());
	}

	boolean isViewerFax() {
		// False means the paint viewer is chosen.
		return jRadioButtonViewFax.isSelected();
	}

	// 設定保存
	private void processInitSave() {
		// Writes only when a file was chosen; null leaves the settings untouched.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	// 設定を開く
	private void processInitOpen() {
		// Loads the chosen file into the controls; null does nothing.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
