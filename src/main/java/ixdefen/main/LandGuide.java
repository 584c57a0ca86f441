/*
 * Builds the help text for a text pane from the current key type option, reading
 * AppOpt.getOptKeyType() anew in each of several independent switch statements. Each switch
 * appends one section when the key type is in its case list and appends nothing otherwise. The
 * sections always come in a fixed order: current directory, 3D mouse viewing, 3D mouse editing,
 * keyboard, 2D mouse viewing, 2D editing, TIN cross-section, then arcade stick and keyboard
 * viewpoint. The whole text is passed to setText once, after every section has been appended.
 */
package ixdefen.main;

import javax.swing.JTextPane;

import ixdefen.util.AppOpt;
import ixdefen.util.Lang;
import ixdefen.util.Util;

/**
 * Text pane whose content is set only in the constructor; nothing shown here changes it
 * afterwards.
 */
public class LandGuide extends JTextPane {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Package-private constructor, so it can only be created from within ixdefen.main.
	 */
	LandGuide() {

		
		// The guide grows by string concatenation. A key type that matches no case list still gets
		// the current-directory line followed by one blank line.
		String guide = "";
		String str;		
		// The first line shows the absolute path of the directory returned by
		// Util.getCurrentDirector().
		str    =            "カレントディレクトリ　" + Util.getCurrentDirector().getAbsolutePath();
		guide += str + "\n";
		guide += "\n";
		
		
		// マウスを使った3D表示
		switch (AppOpt.getOptKeyType()) {
		// Worked example: key type 9 matches this case list, so it gets the 3D viewing section. It
		// also matches the 3D edit, keyboard and TIN sections, but not the 2D ones.
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 56:
		case 59:
		case 62:
			
			str = "【マウスによる3D表示操作】"
					+ "　参照点を基準に回転・ズームします";
		    guide += str + "\n";
			str = "　・参照点指定：見たい地物を左ボタンでダブルクリック";
		    guide += str + "\n";
			str = "　・回転：左ボタンドラッグ(ツールバーの「回転」がチェックされている場合)";
		    guide += str + "\n";
			str = "　・ズーム：ホイールの回転";
		    guide += str + "\n";
			str = "\t\t：ホイール(中ボタン)ドラッグ(上下方向)";
		    guide += str + "\n";
			str = "\t\t：Alt+左ボタンドラッグ(上下方向)";
		    guide += str + "\n";
			str = "\t\t：ツールバーのズームスライダー";
		    guide += str + "\n";
			str = "　・スクロール：右ボタンドラッグ";
		    guide += str + "\n";
 			// Each section ends with an empty line that separates it from the next section.
 			guide += "\n";
			break;
		default:
		}

		// マウスを使った３D編集
		switch (AppOpt.getOptKeyType()) {
		// This case list does not follow the 3D viewing list. For example, key type 42 gets this
		// editing section without the 3D viewing section.
		case 9:
		case 11:
		case 19:
		case 20:
		case 42:
		case 44:
		case 45:
		case 59:
		case 62:
			str = "【マウスによる3D操作】";
		    guide += str + "\n";	
			str = "　択されている要素について点の移動と追加ができます";
		    guide += str + "\n";
			str = "　移動・追加先の位置は、メニューバーの[点移動・追加]で指定しておきます";
		    guide += str + "\n";
		    str = "　(1)左ボタンクリック：要素の選択";
		    guide += str + "\n";
		    str = "　(2)左ボタンプレス(Ctrlキー)：移動する点または点を挿入す線分の選択";
		    guide += str + "\n";
		    str = "　(3)左ボタンドラッグ(Ctrlキー)：ラバーバンド表示";
		    guide += str + "\n";
		    // The string already contains a newline, so this step appends two guide lines at once.
		    str = "　(4)左ボタンリリース(Ctrlキー)：点の移動または点の挿入を実行" + "\n";
		    str += "　要素の点をスナップした場合、その点と同じ座標に点の移動または挿入";
		    guide += str + "\n";
		    str = "　要素の線分をスナップした場合、その線分上に点の移動または挿入";
		    guide += str + "\n";
			guide += "\n";
			break;
		default:
		}		
		
		// キーボードによる操作
		switch (AppOpt.getOptKeyType()) {
		// This switch has no default, which behaves the same as the empty defaults elsewhere:
		// other key types append nothing.
		case 9:
		case 11:		
			str = "【キーボードによる操作】";
		    guide += str + "\n";
		    str = "　Esc : 選択解除";
		    guide += str + "\n";
		    str = "　Delete : 選択されている面・線要素の点を削除、点要素を削除";
		    guide += str + "\n";
			str = "　Shift+Delete : 選択されている面・線要素を削除";
			guide += str + "\n";
			guide += "\n";
			break;
		}

		// マウスを使った2D表示
		switch (AppOpt.getOptKeyType()) {
		case 2:
		case 15:
		case 19:
		case 20:
		case 22:
		case 24:
		case 25:
		case 35:
		case 38:
		case 44:
		case 45:
		case 47:
		case 53:
		case 54:
		case 55:
		case 57:
		case 58:
		case 59:
		case 61:
		case 62:
		case 63:
		case 64:
			
			// This is the only section that depends on Lang.isJapanese(). The English branch has
			// fewer lines: it has no wheel-rotation line and no line about the reference
			// crosshair. Every other section is Japanese only.
			if (Lang.isJapanese()) {
				str = "【マウスによる2D操作】";
				str += "参照点を画面中心に表示します";
				guide += str + "\n";
				str = "　・参照点指定：見たい地物を左ボタンでダブルクリック";
			    guide += str + "\n";
				str = "　・地物選択：左ボタンでクリック";
			    guide += str + "\n";
				str = "　・ズーム：ホイールの回転";
			    guide += str + "\n";
			    str = "　・ズーム：ホイール(中ボタン)ドラッグ(上下方向)";
			    guide += str + "\n";
			    str = "　・スクロール：右ボタンドラッグ";
			    guide += str + "\n";
				str = " ・参照点を示す十字の線は、データパネルの「データ」のポップアップメニューで表示・非表示できます";
			    guide += str + "\n";
			}
			else {
				str = "Mouse operation : reference point is show at window center";
				guide += str + "\n";
				str = "　* set reference point : mouse left button double click";
			    guide += str + "\n";
				str = "　* select object : mouse left button click";
			    guide += str + "\n";
				str = "　* zoom : mouse wheel button drag (up down direction))";
			    guide += str + "\n";
				str = "　* scroll : mouse right button drag";
			    guide += str + "\n";
			}
			guide += "\n";
			break;
		default:
		}

		// マウスを使った2D編集
		switch (AppOpt.getOptKeyType()) {
		// Key type 54 is absent from this list and gets its own variant at case 54. Key types
		// here, such as 20, get the text where left drag scrolls and modifier keys change the
		// edit.
		case 19:
		case 20:
		case 44:
		case 45:
		case 53:
		case 55:
		case 57:
		case 58:
		case 59:
		case 62:
			
			str = "【マウスによる2D編集】";
		    guide += str + "\n";	
			str = "　 択されている要素について点の移動と追加ができます";
		    guide += str + "\n";
		    str = "　(1)左ボタンクリック：要素の選択"; 
		    guide += str + "\n";
		    str = "　(2)左ボタンドラッグ：表示をスクロール";
		    guide += str + "\n";
		    str = "　・コントロール(Ctrl)キーを押しながら左ボタンドラッグ：選択された要素と重複する要素にも点を移動あるいは追加します";
		    guide += str + "\n";
		    str = "　・アルト(Alt)キーを押しながら左ボタンドラッグ：スナップした要素の線分に同じ座標の点を挿入します";
		    guide += str + "\n";
			guide += "\n";
			break;
			
		// Key type 54 gets the press, drag and release editing steps, with Ctrl and Alt described
		// as modifiers of those steps.
		case 54:			
			str = "【マウスによる2D編集】";
		    guide += str + "\n";	
			str = "　 択されている要素について点の移動と追加ができます";
		    guide += str + "\n";
		    str = "　(1)左ボタンクリック：要素の選択"; 
		    guide += str + "\n";
		    str = "　(2)左ボタンプレス：移動する点または点を挿入す線分の選択";
		    guide += str + "\n";
		    str = "　(3)左ボタンドラッグ：ラバーバンド表示";
		    guide += str + "\n";
		    str = "　(4)左ボタンリリース：点の移動または点の挿入を実行" + "\n";
		    str += "　要素の点をスナップした場合、その点と同じ座標に点の移動または挿入";
		    guide += str + "\n";
		    str = "　要素の線分をスナップした場合、その線分上に点の移動または挿入";
		    guide += str + "\n";
		    str = "　・コントロール(Ctrl)キー：選択された要素と重複する要素にも点を移動あるいは追加します";
		    guide += str + "\n";
		    str = "　・アルト(Alt)キー：スナップした要素の線分に同じ座標の点を挿入します";
		    guide += str + "\n";
			guide += "\n";
			break;
			
		default:
		}
		
		// TINの断面表示
		switch (AppOpt.getOptKeyType()) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 38:
		case 40:
		case 41:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 56:
		
			// This section begins with a blank line and adds none at its end. After a section that
			// already ended with a blank line, two empty lines therefore appear.
			guide += "\n";
			str = "【TINの断面表示】";
		    guide += str + "\n";
			str = "　・エスケープキーを押して現在の選択を解除";
		    guide += str + "\n";
			str = "　・マーク点設定：Ctrlキーを押しながら、マウス左ボタンで地物をクリック⇒ステータスバーにマーク点座標を表示";
		    guide += str + "\n";
			str = "　・マウス右ボタンで地物をクリック⇒TINからの断面を3Dパネルに表示";
		    guide += str + "\n";
			str = "　・(TINの面をクリックしたい場合は、TINのポップアップメニュー「ピッキング(ON/OFF)」にチェックを入れる";
		    guide += str + "\n";
			str = "　・(マウス右ボタンの地物クリックで、断面表示の更新)";
		    guide += str + "\n";
			str = "　・マウス右ボタンでなにもないところをクリックして、断面表示を解除";
		    guide += str + "\n";
			break;
		default:
		}
		
		// USBアーケードスティックとキーボードによる視点操作
		switch (AppOpt.getOptKeyType()) {
		// Key type 8 appears in no other switch, so its guide has only the directory line plus
		// these two viewpoint sections.
		case 8:
			guide += "\n";
			str = "【USBアーケードスティックの十字レバーによる視点操作】";
		    guide += str + "\n";	
			str = "　↑：前進";
		    guide += str + "\n";
		    str = "　↓：後退";
		    guide += str + "\n";
		    str = "　→：右回転（右方向を向く）";
		    guide += str + "\n";
		    str = "　←：左回転（左方向を向く）";
		    guide += str + "\n";
		    str = " ボタン 4 : 視線を下向きにする";
		    guide += str + "\n";
		    str = " ボタン 8 : 視線を上向きにする";
		    guide += str + "\n";
		    str = " ボタン 10 : 再スタート";
		    guide += str + "\n";
		    guide += "\n";
			str = "【キーボードによる視点操作】";
		    guide += str + "\n";	
			str = "　↑：前進";
		    guide += str + "\n";
		    str = "　↓：後退";
		    guide += str + "\n";
		    str = "　→：右回転（右方向を向く）";
		    guide += str + "\n";
		    str = "　←：左回転（左方向を向く）";
		    guide += str + "\n";
		    guide += "\n";
			break;		
		default:
		}
		
		// The complete text replaces the pane's content in a single call.
		setText(guide);
	}

}
