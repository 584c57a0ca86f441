package ixdefen.file.las;

/** LASReaderで読み込んだ点データを次へ渡すInterface。
 * 
 */
public interface LASContainer
{	
	/**
	 * LASDefine exposes this as COLOR_NORMALIZETION_256. The byte parameters of processLasPoint
	 * are signed in Java, so values 128 to 255 arrive negative and need & 0xFF to give the
	 * documented 0 to 255 range.
	 */
	public static final int RGB_256 = 256;
	
	/**
	 * @param lasHeader
	 * @param x
	 * @param y
	 * @param z
	 * @param intensity            ０～65535の範囲
	 * @param returnNumber         ８ビット使用。0～255の範囲
	 * @param numberOfReturns      ８ビット使用。0～255の範囲
	 * @param classification       ８ビット使用。0～255の範囲
	 * @param scanAngleRank        -90～-1が左方向、0～+90が右方向、1度単位
	 * @param userData
	 * @param pointSourceId
	 * @param gpsTimeIndex
	 * @param gpsTime
	 * @param color_a_red
	 * @param color_b_green
	 * @param color_c_blue
	 * @param color_d_nir
	 * @param abExtraBytes
	 */
	public void processLasPoint(LASHeader lasHeader,
								double x, double y, double z,
								int intensity,
								byte returnNumber, byte numberOfReturns, 
								byte classification, byte scanAngleRank, 
								byte userData, 
								short pointSourceId, 
								int gpsTimeIndex, double gpsTime,  
								int color_a_red, int color_b_green, int color_c_blue, int color_d_nir,
								byte[] abExtraBytes);
	
} // interface LASContainer
