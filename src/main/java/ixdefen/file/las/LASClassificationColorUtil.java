/*
 * Keeps static lookup tables that give each LAS classification code from 0 to 255 a 2D and a 3D
 * display color, in both AWT Color and vecmath Color3f form. initialize first fills every code
 * with gray defaults and then overwrites code ranges taken from the rows of a settings CSV.
 * getColor and getColor3f read the tables. The state is static and initialize runs at most once,
 * so any later call changes nothing. If getColor runs before initialize, it fills only the Color
 * tables with defaults, and getColor3f does the same for its own tables.
 */
package ixdefen.file.las;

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

/** LASModuleで使用するclassificationによる色を保持する。
 * ・newはないが状態変数を持っているので要注意。
 * */
public class LASClassificationColorUtil extends FileColor
{
	/**
	 * Located through RunEnvironment.getSettingFile; its first row is skipped as a header.
	 */
	private static final String FILE_NAME  = "LASClassificationColorTable.csv";
	
	/**
	 * Size of all four tables: classification is an 8-bit field in LAS, so codes run from 0 to
	 * 255.
	 */
	private static final int      CODE_COUNT     = 256;
	
	private static boolean isInitialized = false;
	private static final Color[]   color2D = new Color[CODE_COUNT];
	private static final Color[]   color3D = new Color[CODE_COUNT];
	private static final Color3f[] color3f2D = new Color3f[CODE_COUNT];
	private static final Color3f[] color3f3D = new Color3f[CODE_COUNT];
 	
	
	/** 設定ファイルを読込み色テーブルを作成する。 */
	public static final void initialize(Reportable report)
	{	
		// The flag is set before the file is read, so a missing or empty file still counts as
		// initialized and is never retried; the tables then keep the gray defaults.
		if(isInitialized) return;
		isInitialized = true;
		
		// Defaults come first so that codes not named in the file, or named only by rejected rows,
		// keep dark gray in 2D and light gray in 3D.
		for(int code=0; code<CODE_COUNT; code++)
		{
			color2D[code] = color_darkgray;
			color3D[code] = color_lightgray;
			
			color3f2D[code] = color3f_darkgray;
			color3f3D[code] = color3f_lightgray;
		}
		
		File file = RunEnvironment.getSettingFile(FILE_NAME, report);
		if(file==null)
		{
			Chk.wrt("LASClassificationColorUtil::initialize file is null");
			
			return;
		}
		
		Vector<Vector<String>> vectorCsv = CSVData.read(file, report);
		if(vectorCsv==null)
		{
			Chk.wrt("LASClassificationColorUtil::initialize vectorCsv is null");
			
			return;
		}
		
		int length = vectorCsv.size();
		// At least one data row must follow the header row.
		if(length<2)
		{
			report.report(Reportable.WARNING, FILE_NAME+"に設定データがありません");
			
			return;
		}
		
		int countGroup = 0;
		// Expected row layout: start code, end code (inclusive), 2D color, 3D color. A first cell
		// that is empty or starts with a single quote marks a comment row, which is skipped
		// without a warning. Warnings show i+1, the 1-based line in the file.
		for(int i=1; i<length; i++)
		{
			Vector<String> vectorString = vectorCsv.get(i);
			
			String classificationInitStr = vectorString.get(0);
			if(classificationInitStr == null) continue;
			if(classificationInitStr.length()==0) continue;
			if(classificationInitStr.charAt(0) == '\'') continue;
			
			if( vectorString.size() < 4 )
			{
				report.report(Reportable.WARNING, FILE_NAME+"の"+(i+1)+"行の項目数が4未満になっています");
				continue;
			}		
			
			// Both ends must lie in 0..255 and the start must not exceed the end; for example, a
			// row "2,5,..." colors codes 2, 3, 4 and 5.
			int classificationInit = Util.parseInt(classificationInitStr);
			if(classificationInit<0 || classificationInit>=CODE_COUNT)
			{
				report.report(Reportable.WARNING, FILE_NAME+"の"+(i+1)+"行のclassification=["+vectorString.get(0)+"]に対応していません");
				continue;
			}
			
			int classificationTerm = Util.parseInt(vectorString.get(1));
			if(classificationTerm<0 || classificationTerm>=CODE_COUNT)
			{
				report.report(Reportable.WARNING, FILE_NAME+"の"+(i+1)+"行のclassification=["+vectorString.get(1)+"]に対応していません");
				continue;
			}
			
			if(classificationInit>classificationTerm)
			{
				report.report(Reportable.WARNING, FILE_NAME+"の"+(i+1)+"行の開始コードが終了コードより大きくなっています");
				continue;
			}
			
			// The color text is decoded by decideColor and decideColor3f from FileColor. A
			// rejected 2D color does not stop the 3D column from being applied, and the reverse
			// also holds.
			Color   colorOf2D   = decideColor(vectorString.get(2));
			Color3f color3fOf2D = decideColor3f(vectorString.get(2));
			if(colorOf2D==null || color3fOf2D==null)
			{
				report.report(Reportable.WARNING, FILE_NAME+"の"+(i+1)+"行の2D色=["+vectorString.get(2)+"]に対応していません");
			}
			else
			{
				for(int code=classificationInit; code<=classificationTerm; code++)
				{
					color2D[code]   = colorOf2D;
					color3f2D[code] = color3fOf2D;
				}
			}
			
			Color   colorOf3D   = decideColor(vectorString.get(3));
			Color3f color3fOf3D = decideColor3f(vectorString.get(3));
			if(colorOf3D==null || color3fOf3D==null)
			{
				report.report(Reportable.WARNING, FILE_NAME+"の"+(i+1)+"行の3D色=["+vectorString.get(3)+"]に対応していません");
			}
			else
			{
				for(int code=classificationInit; code<=classificationTerm; code++)
				{
					color3D[code]   = colorOf3D;
					color3f3D[code] = color3fOf3D;
				}
			}
			
			// Counts every row that passed the code checks, even when one or both of its colors
			// were rejected.
			countGroup++;
		}
		
		report.reportOpen(file, "設定数="+countGroup);
	}
	
	
	/** LAS点群の2D、3Dでのランダム以外の色を決定する。
	 * @param classification
	 * @param is3D
	 * @return Color
	 */
	public static final Color getColor(int classification, boolean is3D)
	{
		// Fallback for a call made before initialize: only the Color tables get defaults, and
		// isInitialized stays false, so a later initialize still reads the file.
		if( color2D[0] == null )
		{
			Chk.wrt("LASClassificationColorUtil::getColor initialize here");
			
			for(int i=0; i<CODE_COUNT; i++)
			{
				color2D[i] = color_darkgray;
				color3D[i] = color_lightgray;
			}
		}
		
		// Out-of-range codes are logged and get the default gray. A signed Java byte such as
		// (byte)200 arrives as -56 unless it is masked with 0xFF, and so it ends up here.
		if(classification < 0 || CODE_COUNT <= classification )
		{
			ErrorLog.println("LASClassificationColorUtil::getColor classification="+classification);
			
			if(is3D)
			{
				return color_lightgray;
			}
			else
			{
				return color_darkgray;
			}
		}
		
		if(is3D) return color3D[classification];
		else     return color2D[classification];
	}
	
	
	/** 3dviewでcolorUpdateのために使う。
	 * 
	 * @param classification
	 * @param is3D
	 * @return Color3f
	 */
	public static final Color3f getColor3f(int classification, boolean is3D)
	{
		// Same fallback as in getColor, but it covers only the Color3f tables.
		if( color3f2D[0] == null )
		{	
			Chk.wrt("LASClassificationColorUtil::getColor3f initialize here default");
			
			for(int i=0; i<CODE_COUNT; i++)
			{
				color3f2D[i] = color3f_darkgray;
				color3f3D[i] = color3f_lightgray;
			}
		}
		
		// Same range rule as getColor, answered with the Color3f grays.
		if(classification < 0 || CODE_COUNT <= classification )
		{
			ErrorLog.println("LASClassificationColorUtil::getColor3f classification="+classification);
			
			if(is3D)
			{
				return color3f_lightgray;
			}
			else
			{
				return color3f_darkgray;
			}
		}
		
		if(is3D) return color3f3D[classification];
		else     return color3f2D[classification];
	}
	
	
	/** 確認用
	 */
	public static final void dump()
	{
		// Prints only the Color3f tables, for each of the 256 codes.
		for(int code=0; code<CODE_COUNT; code++)
		{
			Chk.wrt("LASClassificationColorUtil::dump classification="+code+" 2D="+color3f2D[code]+" 3D="+color3f3D[code]);
		}
	}

} // class LASClassificationColorUtil
