/*
 * Loads a set of LEM elevation text files into one grid of short heights covering the union of
 * their sheets, and can also fill a parallel grid of texture colours from images named after each
 * file. initialize0 checks the folder, selects the files and derives the whole extent, then calls
 * initialize1. initialize1 allocates the tables and calls initialize2 once per file to parse the
 * fixed-width lines and paint that file's image into place. The altitude and coordinate accessors
 * assume initialize0 returned true. They index the grid from the south-west corner and convert an
 * index to a cell-centre coordinate from gridSize and the extent minimum. getAltitudeBilinear1
 * combines these accessors to interpolate a height from four neighbouring cells.
 */
package ixdefen.file.lem;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryStatable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/*
 LEM(標高テキスト)ファイルのクラスです
	 2000×1500メートルの中に等間隔(1.0メートルとか5.0メートル間隔)の標高点を読み込み,矩形のグリッドでの高さテーブル(altitudeTable)とテクスチャテーブル(rgbTable)を作ります

	 高さテーブルのデータはshort型で保持し，初期値は-1111ですので読み込まれない場所には-1111が入ります
 */
public class LEMLOD0Table {
	
	/**
	 * Fills cells that no file wrote. It reads as -111.1 m after the division by ten, which the
	 * getAltitude methods reject because they test strictly greater than -111.1.
	 */
	private static final short ALTITUDE_NO_DATA_SHORT=-1111;	// 標高値データなしの場合の仮の値です
	private static final double ALTITUDE_NO_DATA_DOBULE=-111.1;	// 標高値データなしの場合の仮の値です
	/**
	 * As an ARGB int, -1 is opaque white.
	 */
	private static final int RGB_DEFAULT=-1;	// 色データなしの場合の仮の値です
	
	private double gridSize;	// メートル単位の基準長(1.0とか5.0とか)です
	private Rect2d rect2dWholeSheet;	// LEMファイル名から求めた全体の拡がり(メートル)です
	/**
	 * Every parsed point widens the xy range, but only heights above -999.0 widen z.
	 * getAltitudeBilinear1 uses this range as its inside test.
	 */
	private Rect3d rect3dWholePoint=new Rect3d();	// 実際に読み込んだLEMファイルの標高値(>-999.0)の拡がりです
	/**
	 * Holds the raw file values in tenths of a metre. The first index runs west to east and the
	 * second runs south to north.
	 */
	private short [][] altitudeTable;	// 点標高の表です,x(東西)とy(南北)のインデックスを持ちます
	private int [][] rgbTable;	// テクスチャの色の表です
	/**
	 * Stays true after freeRgbTable, so hadTexture still reports that a texture was loaded.
	 */
	private boolean rgbTableHad=false;	// 色データの設定(initialize1)の有無です、解放(freeRgbTable)したら再度設定はできません
	
	/*
	 * 色付きの標高テーブルの設定です
	 */
	public boolean initialize0(File folderLem,File textureDir,Rect2d rect2dBridge,
			Reportable reportable,MemoryStatable memoryStatable,MeasurableAction action) {
		// Returns before any field is set.
		if(folderLem==null) {
			ErrorLog.println("LEMLOD0Table::initialize0 null folderLem");
			return false;
		}
		//
		if(!folderLem.isDirectory()) {
			// A non-directory only raises a warning; the file listing decides whether loading goes
			// on.
			reportable.report(Reportable.WARNING, folderLem.getAbsolutePath()+
					"はフォルダではありません");
		}
		reportable.report(Reportable.REPORT," フォルダ "+folderLem.getAbsolutePath());
		//
		File[] filesLem=LEMFileUtil.listupLemFiles(folderLem,reportable);
		if(filesLem==null||filesLem.length==0) {
			reportable.report(Reportable.WARNING,folderLem.getAbsolutePath()+
					"にはlemファイルがありません");
			return false;
		}
		// 参照範囲の指定があればその範囲に触れるファイルだけを選びます
		File[] fileLem=null;
		// Without rect2dBridge, every listed file is used.
		if(rect2dBridge==null) {
			fileLem=filesLem;
		} else {
			fileLem=LEMFileUtil.selectTouchedFile(filesLem, rect2dBridge, reportable);
			if(fileLem==null) {
				reportable.report(Reportable.WARNING,folderLem.getAbsolutePath()+
						"には参照点付近のlemファイルがありません");
				return false;
			}
		}
		reportable.report(Reportable.REPORT," lemファイル数="+fileLem.length);
		//
		if(fileLem==null||fileLem.length==0) {
			ErrorLog.println("LEMLOD0Table::initialize0 null fileLem");
			return false;
		}
		//
		rect2dWholeSheet=LEMFileUtil.getSheetRect(fileLem,rect2dBridge, reportable);
		if(rect2dWholeSheet==null) {
			reportable.report(Reportable.WARNING,fileLem[0].getParent()+
					"のlemファイル名から範囲が特定できません");
			return false;
		}
		double gridSize=LEMFileUtil.getGridSize(fileLem[0]);
		// The +0.001 absorbs floating error, so 1999.9999/5.0 still counts as 400 points. These
		// counts are only reported; initialize1 computes its own counts without the margin.
		int pixelCountEw=(int)((rect2dWholeSheet.maxX-rect2dWholeSheet.minX)/gridSize+0.001);
		int pixelCountSn=(int)((rect2dWholeSheet.maxY-rect2dWholeSheet.minY)/gridSize+0.001);
		//
		reportable.report(Reportable.REPORT," 範囲 東西 "+rect2dWholeSheet.minX+" ～ "+rect2dWholeSheet.maxX+
				" 距離 "+(rect2dWholeSheet.maxX-rect2dWholeSheet.minX));
		reportable.report(Reportable.REPORT," 範囲 南北 "+rect2dWholeSheet.minY+" ～ "+rect2dWholeSheet.maxY+
				" 距離 "+(rect2dWholeSheet.maxY-rect2dWholeSheet.minY));
		reportable.report(Reportable.REPORT," 点数 東西 "+pixelCountEw);
		reportable.report(Reportable.REPORT," 点数 南北 "+pixelCountSn);
		//
		if(!initialize1(fileLem,textureDir,reportable,memoryStatable,action)) {
			return false;
		}
		//
		reportable.report(Reportable.REPORT,
				" 標高値の範囲 "+Fmt.fmt(rect3dWholePoint.minZ,1)+" ～ "+
						Fmt.fmt(rect3dWholePoint.maxZ,1)+" メートル");
		// If no file held a valid height, the z range is pinned to 0.0.
		if(!rect3dWholePoint.isValidZ()) {
			Chk.wrt("LEMLOD0Table::initialize0 set rect3dWholePoint minZ=maxZ=0.0");
			rect3dWholePoint.minZ=0.0;
			rect3dWholePoint.maxZ=0.0;
		}
		//
		return true;
	}
	
	/*
	 * 色付きの標高テーブルの設定です,
	 */
	private boolean initialize1(File[] fileLem,File textureDir,Reportable reportable,
			MemoryStatable memoryStatable,MeasurableAction action) {
		// The grid size of the first file is applied to all files.
		gridSize=LEMFileUtil.getGridSize(fileLem[0]);
		double sizeEw=rect2dWholeSheet.maxX-rect2dWholeSheet.minX;
		double sizeSn=rect2dWholeSheet.maxY-rect2dWholeSheet.minY;
		// Counts are truncated. For example, a 2000 by 1500 m extent with gridSize 5.0 gives 400
		// columns and 300 rows.
		int pixelCountEw=(int)(sizeEw/gridSize);
		int pixelCountSn=(int)(sizeSn/gridSize);
		altitudeTable=new short[pixelCountEw][];
		for(int ew=0;ew<pixelCountEw;ew++) {
			altitudeTable[ew]=new short[pixelCountSn];
			for(int sn=0;sn<pixelCountSn;sn++) {
				// 初期値は読み込まれない場所用のALTITUDE_NO_DATA_SHORTにしておきます
				altitudeTable[ew][sn]=ALTITUDE_NO_DATA_SHORT;
			}
		}
		// 色付き標高テーブルを設定します
		if(textureDir!=null) {
			rgbTable=new int[pixelCountEw][];
			for(int ew=0;ew<pixelCountEw;ew++) {
				rgbTable[ew]=new int[pixelCountSn];
				for(int sn=0;sn<pixelCountSn;sn++) {
					// 初期値は色なしです
					rgbTable[ew][sn]=RGB_DEFAULT;
				}
			}
			rgbTableHad=true;
		}
		//
		memoryStatable.updateMemoryStatus();
		// measureCountCurrent is the zero-based index of the file now being read.
		if(action!=null) action.measureCountAll=fileLem.length;
		for(int fileIndex=0;fileIndex<fileLem.length;fileIndex++) {
			if(action!=null) {
				action.measureCountCurrent=fileIndex;
				action.measureString1=(fileIndex+1)+" / "+fileLem.length+
						" "+fileLem[fileIndex].getName();
			}
			// The first failing file stops the load and leaves the tables partly filled.
			if(!initialize2(fileLem[fileIndex],textureDir,reportable)) return false;
			memoryStatable.updateMemoryStatus();
		}
		//
		return true;
	}
	
	/*
	 * 1つのLEMファイルと対応するテクスチャ画像を読み込みテーブルに設定します
	 */
	private boolean initialize2(File fileLem,File textureDir,Reportable reportable) {
		// リードします
		LEMCsvReader csvReader=LEMCsvReader.readCsvFile(fileLem,reportable);
		if(csvReader==null) return false;
		int countEw=csvReader.getCountEW();
		int countSn=csvReader.getCountSN();
		csvReader.getCountRecordFlag1();
		csvReader.getRecordFlag();
		Rect2d rect2dSheet=LEMFileUtil.getSheetRect(fileLem, reportable);
		if(rect2dSheet==null) return false;
		// Gives this sheet's south-west cell in the whole grid. For example, a sheet 2000 m east
		// of the whole minimum with gridSize 5.0 starts at column 400.
		int indexEw=(int)((rect2dSheet.minX-rect2dWholeSheet.minX)/gridSize);
		int indexSn=(int)((rect2dSheet.minY-rect2dWholeSheet.minY)/gridSize);
		int pixelCountEw=countEw;
		int pixelCountSn=countSn;
		// ファイルを読み込みます
		BufferedReader readerLem=null;
		try {
			FileReader fileReader=new FileReader(fileLem);
			readerLem=new BufferedReader(fileReader);
			// 格子点の中心へのずれです
			double offset=gridSize/2.0;
			for(int sn=0;sn<countSn;sn++) {
				// 南北方向のループです
				String line=readerLem.readLine();
				if(line!=null) {
					int line_strlen=line.length();
					// 行番号(北から1始まり)を読み取りY座標を計算します
					String north_src=line.substring(6,10);
					int north=StringUtil.parseInt(north_src);
					double point_y=rect2dSheet.maxY-offset-gridSize*(north-1);
					// 東西方向のループです(西→東)
					int term=10;
					for(int xx=0;xx<countEw;xx++) {
						double point_x=rect2dSheet.minX+offset+gridSize*xx;
						// 1点は5文字です
						term=term+5;
						// 有効な長さのはずです
						if(term>line_strlen) {
							ErrorLog.println("LEMLOD0Table::initialize2 term="+
									term+" length="+line_strlen+" xx="+xx);
							return false;
						}
						String height_src=line.substring(term-5,term);
						// データなしの値は範囲だけ広げます
						if(height_src.compareTo("-1111")==0) {
							rect3dWholePoint.expand(point_x,point_y);
						} else if(height_src.compareTo("-9999")==0) {
							rect3dWholePoint.expand(point_x,point_y);
						} else if(height_src.compareTo("-8888")==0) {
							rect3dWholePoint.expand(point_x,point_y);
						} else {
							// 数値化します,値は0.1メートル単位です
							double height=StringUtil.parseDouble(height_src);
							// メートルにします
							height=height/10.0;
							// The text is in tenths of a metre; for example, "12345" becomes
							// 1234.5 m.
							if(height>-999.0) {
								rect3dWholePoint.expand(point_x,point_y,height,true);
							} else {
								rect3dWholePoint.expand(point_x,point_y);
							}
						}
						// The raw 5-character code is stored, not the metre value, so codes such
						// as -9999 enter the table unchanged. A blank field becomes -1111.
						String minus_src=StringUtil.removeFirstSpace(height_src);
						if(minus_src==null||minus_src.length()==0) {
							minus_src="-1111";
						}
						short altitudeShort=Short.parseShort(minus_src);
						//
						altitudeTable[indexEw+xx][indexSn+pixelCountSn-north]=altitudeShort;
					}
				}
			}
			reportable.report(Reportable.REPORT," リード … "+fileLem.getName());
		} catch(IOException e) {
			ErrorLog.println("LemLOD0Table::initialize2 IOException");
		} finally {
			if(readerLem!=null) {
				try {
					readerLem.close();
				} catch(IOException ex) {
				}
			}
		}
		//
		if(rgbTable==null||textureDir==null) return true;
		//
		File textureFile=getTextureFile(fileLem,textureDir);
		// A missing image is a warning, not a failure.
		if(textureFile==null) {
			reportable.report(Reportable.WARNING,
					fileLem.getName()+"に対応するテクスチャファイルが特定できません");
			Chk.wrt("LemLOD0Table::initialize2 no texture file for "+fileLem.getName());
			return true;
		}
		BufferedImage image=ImageUtil.readImageFile(textureFile,reportable);
		if(image==null) return true;
		//
		reportable.report(Reportable.REPORT," リード … "+textureFile.getAbsolutePath());
		// 画像は2000mx1500mの範囲として格子に割り当てます
		int texCountEw=image.getWidth();
		int texCountSn=image.getHeight();
		// Every image is taken to span 2000 by 1500 m, whatever the sheet size, and texOffset is
		// cells per pixel. With gridSize 1.0 and a 4000-pixel-wide image, that is 0.5, so two
		// pixels share a cell and the later pixel wins.
		int texWidth=(int)(2000/gridSize+0.1);
		int texHeight=(int)(1500/gridSize+0.1);
		double texOffsetEw=(double)texWidth/(double)texCountEw;
		double texOffsetSn=(double)texHeight/(double)texCountSn;
		for(int sn=0;sn<texCountSn;sn++) {
			// 画像は上から下なので南北を反転します
			int texSn=indexSn+pixelCountSn-(int)(sn*texOffsetSn)-1;
			for(int ew=0;ew<texCountEw;ew++) {
				int color=image.getRGB(ew, sn);
				int texEw=indexEw+(int)(ew*texOffsetEw);
				// Pixels that map outside the grid are skipped.
				if(texEw<0||texEw>=rgbTable.length||texSn<0||texSn>=rgbTable[texEw].length) continue;
				rgbTable[texEw][texSn]=color;
			}
		}
		//
		image.flush();
		//
		return true;
	}
	
	/*
	 * 標高データの確認用です
	 */
	public void checkWrite() {
		Chk.wrt("LEMLOD0Table::checkWrite gridSize="+gridSize);
		Chk.wrt("LEMLOD0Table::checkWrite rect2dWholeSheet="+rect2dWholeSheet);
		int count1111=0;
		int count9999=0;
		int count8888=0;
		int countLand=0;
		for(int ew=0;ew<altitudeTable.length;ew++) {
			for(int sn=0;sn<altitudeTable[ew].length;sn++) {
				// Counts the raw stored codes. Any value other than the three codes counts as
				// land.
				switch(altitudeTable[ew][sn]) {
					case -1111:
						count1111++;
						break;
					case -8888:
						count8888++;
						break;
					case -9999:
						count9999++;
						break;
					default:
						countLand++;
				}
			}
		}
		Chk.wrt("LEMLOD0Table::checkWrite count1111="+count1111);
		Chk.wrt("LEMLOD0Table::checkWrite count8888="+count8888);
		Chk.wrt("LEMLOD0Table::checkWrite count9999="+count9999);
		Chk.wrt("LEMLOD0Table::checkWrite countLand="+countLand);
	}
	
	/*
	 * 基準長の獲得です
	 */
	double getGridSize() {
		return gridSize;
	}
	
	/*
	 * LOD0テーブルのxまたはyの数を返します
	 */
	int getLengthX() {
		return altitudeTable.length;
	}
	int getLengthY() {
		// Uses column 0, since initialize1 gives every column the same length.
		return altitudeTable[0].length;
	}
	
	/*
	 * 読み込んだ標高データの範囲
	 * 実際に標高を読み込んだ3次元点の範囲です
	 */
	public Rect3d getRect3dWholePoint() {
		// Returns a clone, so the caller cannot change the stored range.
		return (Rect3d) rect3dWholePoint.clone();
	}
	
	/*
	 * 読み込んだ標高データの範囲
	 * ファイル名から推定される2次元の範囲です
	 */
	public Rect2d getRect2dWholeSheet() {
		return (Rect2d) rect2dWholeSheet.clone();
	}
	
	/*
	 * 標高の獲得です
	 * 左下から0,0で右上に増加します
	 */
	double getAltitude(int xx,int yy) {
		// Returns -999.0 when the index is out of range or the cell holds no height. For example,
		// a stored 1234 returns 123.4, while -1111 gives -111.1 and fails the strict test.
		if(xx<0||xx>=altitudeTable.length) return -999.0;
		if(yy<0||yy>=altitudeTable[xx].length) return -999.0;
		double height=altitudeTable[xx][yy];
		height=height/10.0;
		if(height>-111.1) {
			return height;
		} else {
			return -999.0;
		}
	}
	
	/*
	 * 標高の獲得です
	 * リターン値は標高なしの場合にfalseです
	 * 左下から0,0で右上に増加します
	 */
	boolean getAltitude(int xx,int yy,Point3d point3d) {
		// On failure only z is written; x and y keep their old values.
		if(xx<0||xx>=altitudeTable.length) {
			point3d.z=-999.0;
			return false;
		}
		if(yy<0||yy>=altitudeTable[xx].length) {
			point3d.z=-999.0;
			return false;
		}
		double height=altitudeTable[xx][yy];
		height=height/10.0;
		if(height>-111.1) {
			// Gives the cell centre; for example, minX 0, gridSize 5.0 and xx 2 give 12.5.
			point3d.x=rect2dWholeSheet.minX+gridSize*xx+gridSize/2.0;
			point3d.y=rect2dWholeSheet.minY+gridSize*yy+gridSize/2.0;
			point3d.z=height;
			return true;
		} else {
			point3d.z=-999.0;
			return false;
		}
	}
	
	/*
	 * テクスチャ色を返します
	 */
	int getRgbFromIndex(int xx,int yy) {
		// The table is null after freeRgbTable or when no texture folder was given.
		if(rgbTable==null) return RGB_DEFAULT;
		if(xx<0||xx>=rgbTable.length) return RGB_DEFAULT;
		if(yy<0||yy>=rgbTable[xx].length) return RGB_DEFAULT;
		return rgbTable[xx][yy];
	}
	
	/*
	 * 格子点の位置を戻す
	 */
	void getCoordXy(int xx,int yy,Point2d point2d) {
		point2d.x=rect2dWholeSheet.minX+gridSize*xx+gridSize/2.0;
		point2d.y=rect2dWholeSheet.minY+gridSize*yy+gridSize/2.0;
	}
	
	/*
	 * 格子点の範囲を戻す
	 */
	Rect2d getRect2dXy(int minX,int minY,int maxX,int maxY) {
		// Spans the centres of the two corner cells, and the order of the corners does not matter.
		Rect2d rect2dXy=new Rect2d();
		rect2dXy.expand(rect2dWholeSheet.minX+gridSize*minX+gridSize/2.0,
				rect2dWholeSheet.minY+gridSize*minY+gridSize/2.0);
		rect2dXy.expand(rect2dWholeSheet.minX+gridSize*maxX+gridSize/2.0,
				rect2dWholeSheet.minY+gridSize*maxY+gridSize/2.0);
		return rect2dXy;
	}
	
	/*
	 * デバッグ用
	 * rgbTable(テクスチャ用色テーブル)を画像ファイルに保存します
	 */
	private void saveRgbForText() {
		Chk.wrt("LEMLOD0Table::saveRgbForTex called");
		if(rgbTable==null) {
			ErrorLog.println("LEMLOD0Table::saveRgbForText null rgbTable");
			return;
		}
		int widthx=rgbTable.length;
		int heighty=rgbTable[0].length;
		BufferedImage bufferedImage=new BufferedImage(widthx,heighty,
				BufferedImage.TYPE_INT_RGB);
		for(int yy=0;yy<heighty;yy++) {
			for(int xx=0;xx<widthx;xx++) {
				bufferedImage.setRGB(xx, yy, 0xff000000);
			}
		}
		for(int yy=0;yy<heighty;yy++) {
			// 画像は上から下なので上下を反転して書き込みます
			int ynew=heighty-yy-1;
			for(int xx=0;xx<widthx;xx++) {
				bufferedImage.setRGB(xx, yy, getRgbFromIndex(xx,ynew));
			}
		}
		File fileCheck=new File("D:\\temp\\LEMLOD0Table_saveRgbForText.jpg");
		ImageUtil.saveImageFile(bufferedImage, fileCheck,null);
		bufferedImage.flush();
	}
	
	/*
	 * テクスチャの有無です
	 */
	boolean hadTexture() {
		return rgbTableHad;
	}
	
	/*
	 * テクスチャ(rgbTable)の配列が不要になったら解放します
	 */
	void freeRgbTable() {
		if(rgbTable!=null) {
			Chk.wrt("LEMLOD0Table::freeRgbTable called");
			// Dropping the reference lets the table be collected. rgbTableHad stays unchanged.
			rgbTable=null;
			System.gc();
		}
	}
	
	/*
	 * LEMファイル名に対応するテクスチャ画像ファイルを戻します
	 */
	private File getTextureFile(File fileLem,File dirTexture) {
		String[] arrayExtent= {"jpg","png","gif","tif","tiff"};
		String[] arrayLinesno=new String[2];
		// The body name is the file name without its extension.
		arrayLinesno[0]=StringUtil.getBodyName(fileLem.getName());
		int index_=arrayLinesno[0].indexOf('_');
		// When the file name body has no '_', the full body name is used for both tries.
		// The full body name is tried first, then the part before '_', and within each the
		// extensions in the listed order. The first file that exists wins.
		arrayLinesno[1]=index_<0?arrayLinesno[0]:arrayLinesno[0].substring(0,index_);
		for(int in=0;in<arrayLinesno.length;in++) {
			for(int ie=0;ie<arrayExtent.length;ie++) {
				File file=new File(dirTexture,arrayLinesno[in]+"."+arrayExtent[ie]);
				if(file.exists()) return file;
			}
		}
		Chk.wrt("LEMLOD0Table::getTextureFile return null for "+fileLem.getName());
		return null;
	}
	
	/*
	 * 引数のPoint3dの座標値から双線形補間法による点標高を得ます
	 */
	boolean getAltitudeBilinear1(Point3d point) {
		if(!rect3dWholePoint.isInside(point.x,point.y)) return false;
		// Picks the cell whose centre lies at or south-west of the point. For example, minX 0,
		// gridSize 5.0 and x 13 give floor(10.5/5) = 2, a centre at 12.5, and a neighbour centre
		// at 17.5.
		int ew=(int)Math.floor((point.x-rect2dWholeSheet.minX-gridSize/2.0)/gridSize);
		int sn=(int)Math.floor((point.y-rect2dWholeSheet.minY-gridSize/2.0)/gridSize);
		// Points in the half-cell strip along the west or south edge give -1 and are rejected.
		if(ew<0||sn<0) return false;
		int ew1=ew+1;
		int sn1=sn+1;
		double z00=getAltitude(ew,sn);
		// If any of the four corners lacks a height, including a neighbour beyond the east or
		// north edge, no interpolation is done.
		if(z00==-999.0) return false;
		double z10=getAltitude(ew1,sn);
		if(z10==-999.0) return false;
		double z01=getAltitude(ew,sn1);
		if(z01==-999.0) return false;
		double z11=getAltitude(ew1,sn1);
		if(z11==-999.0) return false;
		double x0=rect2dWholeSheet.minX+gridSize*ew+gridSize/2.0;
		double y0=rect2dWholeSheet.minY+gridSize*sn+gridSize/2.0;
		double x1=rect2dWholeSheet.minX+gridSize*ew1+gridSize/2.0;
		double y1=rect2dWholeSheet.minY+gridSize*sn1+gridSize/2.0;
		// Corners are passed counter-clockwise from the south-west, and on success the result is
		// read from the static Geom3d.elevation.
		if(Geom3d.getAltitudeBilinear1(point.x, point.y,
				x0,y0,z00, x1,y0,z10, x1,y1,z11, x0,y1,z01)) {
			point.z=Geom3d.elevation;
			return true;
		}
		return false;
	}
}
