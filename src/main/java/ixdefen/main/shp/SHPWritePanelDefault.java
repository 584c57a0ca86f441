/*
 * Builds a fixed note panel for shapefile saving. It is a titled box of three labels saying that
 * the .shp, .shx and .dbf files are written and that files with the same name are overwritten,
 * with a help button below.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;

/**
 * 保存 シェープファイル のファイル選択ダイアログに付ける説明のパネル
 */
class SHPWritePanelDefault extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JPanel jPanelNote = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param title パネルの見出し (メニュー名)
	 */
	SHPWritePanelDefault(String title) {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		// The title argument is used only as the border heading. Unlike the option panel, this
		// panel reads and stores no settings.
		jPanelNote.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelNote.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelNote.add(new JLabel("拡張子 .shp .shx .dbf の"));
		jPanelNote.add(new JLabel("3つのファイルを保存します"));
		jPanelNote.add(new JLabel("同じ名前のファイルは上書きします"));
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPWritePanelDefault");
			}
		});
		add(jPanelNote, BorderLayout.NORTH);
		add(jButtonHelp, BorderLayout.SOUTH);
	}
}
