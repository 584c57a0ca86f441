/*
 * Holds one DXF text style: its name, two font names and a vertical flag. Styles sort by name
 * through compareTo. getAnnotationStyleName builds style names from a font category, letter
 * spacing, letter density and writing direction.
 */
package ixdefen.file.dxf;

import ixdefen.util.ErrorLog;

public class DXFStyle implements Comparable {
	public static final String STYLE_NAME_STANDARD = "STANDARD";
	public static final String STYLE_NAME_VERTICAL = "VERTICAL";
	public static final String STYLE_NAME_MS_P_GOTHIC = "MS_P_GOTHIC";
	public static final String FONT_NAME_MS_P_GOTHIC_TTF = "MS PGothic.ttf";
	public static final String FONT_NAME_TXT_SHX = "txt.shx";
	public static final String FONT_NAME_BIGFONT_SHX = "bigfont.shx";
	public static final String FONT_NAME_EXTFONT2_SHX = "extfont2.shx";
	public static final String FONT_NAME_AT_SIGN_EXTFONT2_SHX = "@extfont2.shx";
	public static final int FONT_SAVE_TYPE_0_BIGFONT = 0;
	public static final int FONT_SAVE_TYPE_1_EXTFONT2 = 1;
	private String styleName;
	private String fontName1;
	private String fontName2;
	private boolean vertical;

	public DXFStyle(String styleName, String fontName1, String fontName2, boolean vertical) {
		this.styleName = styleName;
		this.fontName1 = fontName1;
		this.fontName2 = fontName2;
		this.vertical = vertical;
	}

	public final String getStyleName() {
		return styleName;
	}

	void setStyleName(String s) {
		// A null or empty name is logged and ignored, so the style keeps its previous name.
		if (s == null || s.length() == 0) {
			ErrorLog.println("DXFStyle::setStyleName string=[" + s + "]");
		} else {
			styleName = s;
		}
	}

	final String getFontName1() {
		return fontName1;
	}

	final String getFontName2() {
		return fontName2;
	}

	final boolean isVerticalFlag() {
		return vertical;
	}

	/**
	 * The font is treated as vertical only when the first font name starts with '@'; this is
	 * independent of the stored vertical flag.
	 */
	final boolean isVerticalFont() {
		if (fontName1 != null && fontName1.length() >= 1
				&& fontName1.charAt(0) == '@') {
			return true;
		}
		return false;
	}

	@Override
	public int compareTo(Object obj) {
		// Any argument that is not a DXFStyle throws ClassCastException, and a null styleName on
		// either side throws NullPointerException.
		DXFStyle dxfstyle = (DXFStyle) obj;
		return styleName.compareTo(dxfstyle.styleName);
	}

	public static final String getAnnotationStyleName(int fontCategory,
			int letterSpaceRatio, int letterDensityRatio, boolean vertical) {
		// For example, category 2, spacing 100, density 80 and vertical true give
		// "VERTICAL-2-100-80".
		if (vertical) {
			return STYLE_NAME_VERTICAL + "-" + fontCategory + "-"
					+ letterSpaceRatio + "-" + letterDensityRatio;
		} else {
			return STYLE_NAME_STANDARD + "-" + fontCategory + "-"
					+ letterSpaceRatio + "-" + letterDensityRatio;
		}
	}
}
