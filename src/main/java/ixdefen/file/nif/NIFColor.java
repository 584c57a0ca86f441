/*
 * Holds preview colours for 2D and 3D drawing per layer code, each kept as both an AWT Color and a
 * vecmath Color3f in static arrays indexed 0 to 9999. initialize fills every code with the
 * defaults, then overlays ranges read from the settings CSV; it reports each bad row through the
 * Reportable and skips it. getColor and getColor3f look up a code and fill in defaults themselves
 * if the arrays were never filled. Codes outside the range fall back to the defaults.
 */
package ixdefen.file.nif;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.vecmath.Color3f;

/*--------------------------------------------------------------*/
/* プレビュー用のフォアグランド・バックグランド色のカラーテーブル */
/*--------------------------------------------------------------*/
public class NIFColor extends FileColor
{
	private static final String FILE_NAME = "NIFColorTable.csv";
	
	// レイヤーに応じた表示色
	private static final int CODE_COUNT = 10000;
	/**
	 * The four arrays share one index, the layer code, and initialize keeps the Color and Color3f
	 * entries for the same code in step.
	 */
	private static final Color[] color2D = new Color[CODE_COUNT];
	private static final Color[] color3D = new Color[CODE_COUNT];
	private static final Color3f[] color3f2D = new Color3f[CODE_COUNT];
	private static final Color3f[] color3f3D = new Color3f[CODE_COUNT];

	//-------------------------------------------------
	// ファイル[NIFColorTable.csv]から色テーブルを読み込む
	//-------------------------------------------------
	public static final void initialize(Reportable rp)
	{
		// デフォルトで背景色を設定
		for(int i = 0;i < CODE_COUNT;i++)
		{
			// Defaults are written first, so a missing or partial settings file still leaves every
			// code coloured.
			color2D[i] = color_darkgray;
			color3D[i] = color_lightgray;
			
			color3f2D[i] = color3f_darkgray;
			color3f3D[i] = color3f_lightgray;
		}

		File file = RunEnvironment.getSettingFile(FILE_NAME,rp);
		
		if(file == null)
		{
			return;
		}
		
		Vector tuples = CSVData.read(file,rp);
		
		if(tuples == null)
		{
			return;
		}
		
		int size = tuples.size();
		
		// The first row is treated as a header, so fewer than two rows means there are no
		// settings.
		if(size < 2)
		{
			rp.report(Reportable.WARNING, FILE_NAME +"に設定データがありません");
			return;
		}

		Vector attrs = null;
		// 設定数
		int sCount = 0;
		for(int i = 1;i < size;i++)
		{
			attrs = (Vector)tuples.get(i);
			String id = (String)attrs.get(0);
			
			// 空行や行頭が'ならば無視
			if(id == null || id.length() == 0 || id.charAt(0) == '\'')
			{
				continue;
			}
			
			if(attrs.size() < 4)
			{
				rp.report(Reportable.WARNING, FILE_NAME + "の" + (i + 1) + "行の項目数が４未満になっています");
				continue;
			}
			
			// The columns are start code, end code, 2D colour and 3D colour. A row starting
			// 100,199 applies to codes 100 through 199 inclusive, and later rows overwrite earlier
			// ones where ranges overlap.
			int s1 = Util.parseInt(id);
			
			if(s1 < 0 || CODE_COUNT <= s1)
			{
				rp.report(Reportable.WARNING, FILE_NAME +"の"+ (i + 1) + "行のレイヤコード="+ "[" + attrs.get(0) + "]" + "に対応していません");
				continue;
			}
			
			int s2 = Util.parseInt((String)attrs.get(1));
			
			if(s2 < 0 || CODE_COUNT <= s2)
			{
				rp.report(Reportable.WARNING, FILE_NAME +"の"+ (i + 1) + "行のレイヤコード="+ "[" + attrs.get(1) + "]" + "に対応していません");
				continue;
			}
			
			if(s1 > s2)
			{
				rp.report(Reportable.WARNING, FILE_NAME +"の"+ (i + 1) + "行の開始コードが終了コードより大きくなっています");
				continue;
			}
			
			// OKならば自身の領域に設定
			
			// 2D用カラー				
			Color color = decideColor((String)attrs.get(2));
			Color3f color3f = decideColor3f((String)attrs.get(2));
			
			// Both forms must resolve before the range is coloured. The 2D and 3D halves are
			// handled separately, and the row is counted even if one half was rejected.
			if(color == null || color3f == null)
			{
				rp.report(Reportable.WARNING, FILE_NAME +"の"+ (i + 1) +"行の2D色="+ "[" + attrs.get(2) + "]" +"に対応していません");
			}
			else
			{
				for(int j = s1;j <= s2;j++)
				{
					color2D[j] = color;
					color3f2D[j] = color3f;
				}
			}

			// 3D用カラー
			color = decideColor((String)attrs.get(3));
			color3f = decideColor3f((String)attrs.get(3));
			
			if(color == null || color3f == null)
			{
				rp.report(Reportable.WARNING, FILE_NAME +"の"+ (i + 1) +"行の3D色="+ "[" + attrs.get(3) + "]" +"に対応していません");
			}
			else
			{
				for(int j = s1;j <= s2;j++)
				{
					color3D[j] = color;
					color3f3D[j] = color3f;
				}
			}
			
			sCount++;
		}
		
		rp.reportOpen(file,"設定数="+ sCount);
	}

	//-----------------------------------------------------------
	// プレビュー用描画色を取得　不正な場合はデフォルトカラーを返す（初期値は背景）
	//-----------------------------------------------------------
	public final static Color getColor(int c1,boolean is3d)
	{
		// An empty index 0 shows that initialize never ran. This fills only the Color arrays;
		// getColor3f does the same for its own arrays.
		if(color2D[0] == null)
		{
			Chk.wrt("NIFColor::getColor initialize here");
			
			for(int i = 0;i < CODE_COUNT;i++)
			{
				color2D[i] = color_darkgray;
				color3D[i] = color_lightgray;
			}
		}
		
		if(c1 >= 0 && c1 < CODE_COUNT)
		{
			if(is3d)
			{
				return color3D[c1];
			}
			else
			{
				return color2D[c1];
			}
		}
		else
		{
			// Out-of-range codes are logged and get the default colour instead of an exception.
			ErrorLog.println("NIFColor::getColor layerCode=" + c1);
			
			if(is3d)
			{
				return color_lightgray;
			}
			else
			{
				return color_darkgray;
			}
		}
	}
	
	//-----------------------------------------------------------
	// プレビュー用描画色を取得　不正な場合はデフォルトカラーを返す（初期値は背景）
	//-----------------------------------------------------------
	public final static Color3f getColor3f(int c1,boolean is3d)
	{
		if(color3f2D[0] == null)
		{
			Chk.wrt("NIFColor::getColor3f initialize here default");
			
			for(int i = 0;i < CODE_COUNT;i++)
			{
				color3f2D[i] = color3f_darkgray;
				color3f3D[i] = color3f_lightgray;
			}
		}
		
		if(c1 >= 0 && c1 < CODE_COUNT)
		{
			if(is3d)
			{
				return color3f3D[c1];
			}
			else
			{
				return color3f2D[c1];
			}
		}
		else
		{
			ErrorLog.println("NIFColor::getColor3f layerCode=" + c1);
			
			if(is3d)
			{
				return color3f_lightgray;
			}
			else
			{
				return color3f_darkgray;
			}
		}
	}
	
	
	//---------------------------------------------------
	// テスト用：色をダンプ
	//---------------------------------------------------
	public final static void dump()
	{
		for(int i = 0;i < CODE_COUNT;i++)
		{
			Chk.wrt("NIFColor::dump layerCode=" + i + " 2D=" + color3f2D[i] + " 3D=" + color3f3D[i]);
		}
	}
}
