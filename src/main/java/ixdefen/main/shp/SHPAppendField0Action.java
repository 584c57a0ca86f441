/*
 * Menu action that adds an attribute field to one SHP data set: it shows a dialog that is created
 * once and then reused, and when the dialog reports OK it passes the dialog's field name, type,
 * length, decimal places and value to appendAttribute, then reports the addition.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.Reportable;

/**
 * SHPにフィールドを追加するアクション
 *
 */
public class SHPAppendField0Action extends AbstractAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "フィールド追加";

	// @変数定義 /////////////////////////////////////////////////////////////////
	private SHPData shpData;
	/**
	 * Created on first use and kept, so later invocations reuse the same dialog and its position.
	 */
	private SHPAppendField0Dialog shpAppendField0Dialog;
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param shpData 対象SHPデータ
	 * @param appMediator Mediatorオブジェクト
	 */
	public SHPAppendField0Action(final SHPData shpData, final AppMediator appMediator) {
		super( MENU_NAME + "..." );
		this.shpData = shpData;
		this.appMediator = appMediator;
	}

	// @action //////////////////////////////////////////////////////////////////
	public void actionPerformed( ActionEvent e ) {
		//frame
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ生成
		if( shpAppendField0Dialog == null ) {
			// Only the first use packs and centres the dialog, and pack must come first because
			// centring uses the dialog's size; later uses only re-initialize it with shpData.
			shpAppendField0Dialog = new SHPAppendField0Dialog( MENU_NAME, appMediator );
			//初期化
			shpAppendField0Dialog.initialize( shpData );
			//位置と大きさ
			shpAppendField0Dialog.pack();
			shpAppendField0Dialog.setLocationToCenter( landFrame );
		}
		//ダイアログ設定確認
		else
			shpAppendField0Dialog.initialize( shpData );
		//ダイアログ表示
		shpAppendField0Dialog.setVisible( true );
		//キャンセル
		if( ! shpAppendField0Dialog.isOK() )
			return;
		//処理
		process00();
	}

	/**
	 * Runs only after the dialog has reported OK; the report message names the SHP file and the
	 * new field.
	 */
	private void process00() {
		//追加
		String fieldName = shpAppendField0Dialog.getFieldName();
		shpData.appendAttribute( fieldName,
				shpAppendField0Dialog.getFieldType(),
				shpAppendField0Dialog.getFieldLength(),
				shpAppendField0Dialog.getDecimalPlace(),
				shpAppendField0Dialog.getFieldValue() );
		appMediator.getLandReport().report( Reportable.REPORT,
				shpData.getFileName() + "にフィールド「" + fieldName + "」を追加しました" );
	}
}
