/*
 * Turns color strings, either a named color or "#RRGGBB", into AWT Color or vecmath Color3f
 * values, encodes a Color back into the "#rrggbb" form those parsers accept, and maps a hue angle
 * to a color name. Named colors resolve to static constants shared by all callers. Complementary
 * colors and Color3fCompensate objects are cached in two static maps keyed by Color, so asking
 * again for an equal color returns the same object. Every name getHueCircleColor returns is one
 * that decideColor and decideColor3f both recognize.
 */
package ixdefen.util;

import java.awt.Color;
import java.util.HashMap;

import ixdefen.j3d.Color3fCompensate;
import ixdefen.swing.SwingUtil;

import org.jogamp.vecmath.Color3f;

public class FileColor
    {

    /**
     * Protected copies of the SwingUtil gray constants.
     */
    protected static final Color color_darkgray  = SwingUtil.COLOR_DARKGRAY;
    protected static final Color color_lightgray = SwingUtil.COLOR_LIGHTGRAY;

    /**
     * Colors built from a 24-bit RGB value, always fully opaque; COLOR_LIME, for example, has red
     * 0xCC = 204, green 255 and blue 0.
     */
    public  static final Color   COLOR_LIME   = new Color( 0xCCFF00 );
    public  static final Color   COLOR_PURPLE = new Color( 0x800080 );
    public  static final Color   COLOR_BROWN  = new Color( 0xA52A2A );
    
    /**
     * getRGBColorComponents(null) allocates a float array of the red, green and blue parts scaled
     * to 0.0 to 1.0, so lime becomes (0.8, 1.0, 0.0).
     */
    public  static final Color3f color3f_lime   = new Color3f( COLOR_LIME.getRGBColorComponents( null ) );
    public  static final Color3f color3f_purple = new Color3f( COLOR_PURPLE.getRGBColorComponents( null ) );
    public  static final Color3f color3f_brown  = new Color3f( COLOR_BROWN.getRGBColorComponents( null ) );
    public  static final Color3f color3f_lightgray = new Color3f( SwingUtil.COLOR_LIGHTGRAY.getRGBColorComponents( null ) );
    public  static final Color3f color3f_darkgray  = new Color3f( SwingUtil.COLOR_DARKGRAY.getRGBColorComponents( null ) );
    /**
     * Java's predefined AWT colors are converted the same way; these instances are what
     * decideColor3f returns for the matching names.
     */
    public  static final Color3f color3f_black   = new Color3f( Color.black.getRGBColorComponents( null ) );
    public  static final Color3f color3f_blue    = new Color3f( Color.blue.getRGBColorComponents( null ) );
    public  static final Color3f color3f_cyan    = new Color3f( Color.cyan.getRGBColorComponents( null ) );
    public  static final Color3f color3f_gray    = new Color3f( Color.gray.getRGBColorComponents( null ) );
    public  static final Color3f color3f_green   = new Color3f( Color.green.getRGBColorComponents( null ) );
    public  static final Color3f color3f_magenta = new Color3f( Color.magenta.getRGBColorComponents( null ) );
    public  static final Color3f color3f_orange  = new Color3f( Color.orange.getRGBColorComponents( null ) );
    public  static final Color3f color3f_pink    = new Color3f( Color.pink.getRGBColorComponents( null ) );
    public  static final Color3f color3f_red     = new Color3f( Color.red.getRGBColorComponents( null ) ); 
    public  static final Color3f color3f_white   = new Color3f( Color.white.getRGBColorComponents( null ) );
    public  static final Color3f color3f_yellow  = new Color3f( Color.yellow.getRGBColorComponents( null ) );

    /**
     * Maps each Color to the complementary Color getComplementary built for it; entries are added
     * on first request and never removed.
     */
    private static final HashMap hashMapComplementary = new HashMap( 100 );     // complementary
    /**
     * Maps each Color to the Color3fCompensate getColor3f built for it, filled lazily in the same
     * way.
     */
    private static final HashMap hashMapColor3f       = new HashMap( 100 );     // Color3f
     
    // Color3f ////////////////////////////////////////////////////////////////

    protected static final Color3f decideColor3f( String color )
        {
        // Null or empty input gives null; a name is matched ignoring case, so "Red" and "RED" both
        // give color3f_red, and a named color returns a shared static Color3f, so changing its
        // fields changes it for every later caller. Any other string must be exactly seven
        // characters starting with '#', and its six hex digits become a new Color3f; for example
        // "#FF8000" gives red 255, green 128, blue 0, about (1.0, 0.502, 0.0).
        if( color == null )
            return null;
        else if( color.length() == 0 )
            return null;
        else if( color.compareToIgnoreCase( "black"     ) == 0 )
            return color3f_black;
        else if( color.compareToIgnoreCase( "blue"      ) == 0 )
            return color3f_blue;
        else if( color.compareToIgnoreCase( "cyan"      ) == 0 )
            return color3f_cyan;
        else if( color.compareToIgnoreCase( "darkgray"  ) == 0 )
            return color3f_darkgray;
        else if( color.compareToIgnoreCase( "lightgray" ) == 0 )
            return color3f_lightgray;
        else if( color.compareToIgnoreCase( "gray"      ) == 0 )
            return color3f_gray;
        else if( color.compareToIgnoreCase( "red"       ) == 0 )
            return color3f_red;
        else if( color.compareToIgnoreCase( "green"     ) == 0 )
            return color3f_green;
        else if( color.compareToIgnoreCase( "yellow"    ) == 0 )
            return color3f_yellow;
        else if( color.compareToIgnoreCase( "magenta"   ) == 0 )
            return color3f_magenta;
        else if( color.compareToIgnoreCase( "orange"    ) == 0 )
            return color3f_orange;
        else if( color.compareToIgnoreCase( "pink"      ) == 0 )
            return color3f_pink;
        else if( color.compareToIgnoreCase( "white"     ) == 0 )
            return color3f_white;
        else if( color.compareToIgnoreCase( "lime"      ) == 0 )
            return color3f_lime;
        else if( color.compareToIgnoreCase( "purple"    ) == 0 )
            return color3f_purple;
        else if( color.compareToIgnoreCase( "brown"     ) == 0 )
            return color3f_brown;
        else if( (    color.length() != 7 )                      // "#FFFFFF"
            || (     color.charAt(0) != '#' ) )
            return null; 
        else
            try {
                // The Color(int) constructor keeps only the low 24 bits as RGB, and
                // getRGBColorComponents scales each part to 0.0 to 1.0.
                return new Color3f( new Color( Integer.parseInt(
                    color.substring( 1 ), 16 ) ).getRGBColorComponents( null ) );
                }
            catch( NumberFormatException ex )
                {
                // Non-hex digits such as in "#GG0000" make parseInt throw, and the string is
                // treated as an unknown color.
                return null;
                }
        }

    // Color //////////////////////////////////////////////////////////////////

    public static final Color decideColor( String color )
        // styleからのcolor文字列からcomponentに使えるColorを求める。
        {
        // Follows the same rules as decideColor3f but returns AWT Color objects: null or empty
        // gives null, names match ignoring case, and a seven-character "#RRGGBB" string is parsed
        // as hex. Named colors return the shared constants of Color or of this class rather than
        // new objects.
        if( color == null )
            return null;
        else if( color.length() == 0 )
            return null;
        else if( color.compareToIgnoreCase( "black"     ) == 0 )
            return Color.black;

        else if( color.compareToIgnoreCase( "blue"      ) == 0 )
            return Color.blue;
        else if( color.compareToIgnoreCase( "brown"     ) == 0 )
            return COLOR_BROWN;
        else if( color.compareToIgnoreCase( "cyan"      ) == 0 )
            return Color.cyan;

        else if( color.compareToIgnoreCase( "darkgray"  ) == 0 )
            return SwingUtil.COLOR_DARKGRAY;
        else if( color.compareToIgnoreCase( "gray"      ) == 0 )
            return Color.gray;
        else if( color.compareToIgnoreCase( "green"     ) == 0 )
            return Color.green;

        else if( color.compareToIgnoreCase( "lightgray" ) == 0 )
            return SwingUtil.COLOR_LIGHTGRAY;
        else if( color.compareToIgnoreCase( "lime"      ) == 0 )
            return COLOR_LIME;
        else if( color.compareToIgnoreCase( "magenta"   ) == 0 )
            return Color.magenta;

        else if( color.compareToIgnoreCase( "orange"    ) == 0 )
            return Color.orange;
        else if( color.compareToIgnoreCase( "pink"      ) == 0 )
            return Color.pink;
        else if( color.compareToIgnoreCase( "purple"    ) == 0 )
            return COLOR_PURPLE;

        else if( color.compareToIgnoreCase( "red"       ) == 0 )
            return Color.red;

        else if( color.compareToIgnoreCase( "white"     ) == 0 )
            return Color.white;

        else if( color.compareToIgnoreCase( "yellow"    ) == 0 )
            return Color.yellow;

        else if( (    color.length() != 7 )                      // "#FFFFFF"
            || (    color.charAt(0)  != '#' ) )
            return null; 
        else
            try {
                // The parsed value is used as 0xRRGGBB; the alpha of the result is 255. For
                // example "#0080ff" gives red 0, green 128, blue 255.
                return new Color( Integer.parseInt(
                    color.substring( 1 ), 16 ) );
                }
            catch( NumberFormatException ex )
                {
                // Strings of the right length with bad hex digits end here, the same as an unknown
                // name.
                return null;
                }
        }

    /**
     * Produces a string decideColor accepts, so decideColor(encodeColorForDecideColor(c)) gives a
     * color with the same RGB as c but fully opaque, since alpha is dropped.
     */
    public static String encodeColorForDecideColor( Color colr )
        {
        // A null color is encoded as "lightgray", which decideColor maps to
        // SwingUtil.COLOR_LIGHTGRAY.
        if( colr == null )
            return "lightgray";
            
        // getRGB packs alpha, red, green and blue into one int; forcing the top byte to 0xFF makes
        // toHexString return exactly eight digits, so leading zeros in red are not lost.
        String  hex256 = Integer.toHexString( colr.getRGB() | 0xFF000000 );
        // Drops the two alpha digits and keeps six lowercase digits; for Color(0, 128, 255) the
        // hex is "ff0080ff" and the result is "#0080ff".
        return "#" +hex256.substring( 2, hex256.length() );
        }

    // complemetary ///////////////////////////////////////////////////////////

    public static final Color getComplementary( Color  color )
        {
        // Null input gives null without touching the cache.
        if( color == null )
            return null;

        // java.awt.Color compares equal by its packed ARGB value, so any Color with the same
        // components, alpha included, finds the same cached entry.
        Color complementary = (Color)hashMapComplementary.get( color );
        if( complementary != null )
            return complementary;

        // Each RGB part is mirrored about 255, for example (255, 128, 0) becomes (0, 127, 255);
        // the result is opaque whatever the input alpha was.
        complementary = new Color( 255 -color.getRed(),
            255 -color.getGreen(), 255 -color.getBlue() );
        // Stored so that later calls with an equal color return this same object.
        hashMapComplementary.put( color, complementary );
        return complementary;
        }

    // Color3f ////////////////////////////////////////////////////////////////

    public static final Color3f getColor3f( Color  color )
        {
        // Null input gives null and is not cached.
        if( color == null )
            return null;

        // Lookup by Color value, so equal colors share one Color3f instance.
        Color3f  color3f  = (Color3f)hashMapColor3f.get( color );
        if( color3f != null )
            return color3f;

        // Built only on the first request for this color; the map then returns it on every later
        // call.
        color3f = new Color3fCompensate( color );
        hashMapColor3f.put( color, color3f );
        return color3f;
        }

    // wheelColor ///////////////////////////////////////////////////////////// 

    public static  final String getHueCircleColor( double angleHueXY )
        {
        // The angle is taken in radians and split into six 60-degree bands.
        double  hueDegree = Math.toDegrees( angleHueXY );

        // Bands run yellow, green, cyan, blue, magenta, red; π/2 radians is 90 degrees and gives
        // "green", any negative angle falls into "yellow", and anything from 300 degrees up,
        // including past 360, gives "red".
        if( hueDegree < 60.0 )          // 色の名前はEnglish
            return "yellow";
        else if( hueDegree < 120.0  )
            return "green";
        else if( hueDegree < 180.0 )
            return "cyan";
        else if( hueDegree < 240.0 )
            return "blue";
        else if( hueDegree < 300.0 )
            return "magenta";
        else
            return "red";    
        }

    }
