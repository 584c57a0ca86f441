/*
 * Puts the shape file table into a scroll pane that fills the panel, and gives callers a single
 * refresh call.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.main.AppMediator;

/**
 * シェープ2D表示タブのパネル。開いているシェープファイルの表示・選択・色・表示順の表を置く。
 */
public class SHPFileTablePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** シェープファイルの表 */
	private final SHPFileTableTable shpFileTableTable;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public SHPFileTablePanel(AppMediator appMediator) {
		super(new BorderLayout());
		shpFileTableTable = new SHPFileTableTable(appMediator);
		add(new JScrollPane(shpFileTableTable), BorderLayout.CENTER);
	}

	/**
	 * 開いているシェープファイルに合わせて表を更新します
	 */
	public void update() {
		// Delegates the refresh to the table, which was given the AppMediator at construction.
		shpFileTableTable.update();
	}
}
