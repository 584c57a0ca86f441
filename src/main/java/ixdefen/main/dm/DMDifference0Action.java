/*
 * Shows the dialog that compares an old and a new DM file and saves the added and removed elements
 * as a difference DM file. Each menu action re-checks the licence, then either builds the dialog
 * once (initialised, packed and centred on the main frame) or re-initialises the existing one with
 * the current licence flag, and finally makes it visible.
 */
package ixdefen.main.dm;

import java.awt.event.ActionEvent;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;

/**
 * 差分DMファイル作成
 * 新旧のDMファイルを比べ、増えた要素と消えた要素を差分DMファイルに保存する。処理はダイアログの実行ボタンで行う。
 */
public class DMDifference0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "差分DMファイル作成";

	/**
	 * Created on the first action and reused afterwards, so packing and centring happen only once.
	 */
	private DMDifference0Dialog dmDifference0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 */
	public DMDifference0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Can only raise hasLicense to true; a failed check leaves the value given to the
		// constructor unchanged.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示する。差分DMファイルの作成はダイアログが別スレッドで行う
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmDifference0Dialog == null) {
			dmDifference0Dialog = new DMDifference0Dialog(appMediator);
			dmDifference0Dialog.initialize(hasLicense);
			dmDifference0Dialog.pack();
			dmDifference0Dialog.setLocationToCenter(landFrame);
		} else {
			dmDifference0Dialog.initialize(hasLicense);
		}
		dmDifference0Dialog.setVisible(true);
	}
}
