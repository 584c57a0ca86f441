/*
 * A menu action that opens the help page of the SHP tool, either its manual or its update log. The
 * constructor's boolean picks the menu label, which gets a trailing ellipsis, and actionPerformed
 * passes the matching help name to DialogHelp.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.swing.DialogHelp;

/**
 * SHPツールのヘルプ
 * SHPツール(オプションキー種別62)の説明書、または更新記録をブラウザで開く。
 */
public class HelpShpTAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** 説明書のメニュー名 */
	static final String MENU_NAME_MANUAL = "SHPツールについて";
	/** 更新記録のメニュー名 */
	static final String MENU_NAME_UPDATE = "更新記録";

	/** 説明書のヘルプ名 */
	static final String HELP_MANUAL = "WelraTro3D-SHP-T-manual";
	/** 更新記録のヘルプ名 */
	static final String HELP_UPDATE = "WelraTro3D-SHP-T-update";

	private final boolean isManual;

	/**
	 * コンストラクタ
	 * @param isManual 説明書の場合true、更新記録の場合false
	 * @param appMediator AppMediator
	 */
	public HelpShpTAction(boolean isManual, AppMediator appMediator) {
		// Example: isManual true gives the label MENU_NAME_MANUAL + "..."; false gives
		// MENU_NAME_UPDATE + "...".
		super((isManual ? MENU_NAME_MANUAL : MENU_NAME_UPDATE) + "...");
		this.isManual = isManual;
	}

	/**
	 * ヘルプを開く
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The same flag that chose the label chooses the help name, so label and page always
		// match.
		DialogHelp.processHelp(isManual ? HELP_MANUAL : HELP_UPDATE);
	}
}
