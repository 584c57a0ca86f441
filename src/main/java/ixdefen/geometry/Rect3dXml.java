/*
 * Writes a Rect3d as a <Rect3d> element with X, Y and Z children, each holding the min and max as
 * text with three decimal places, and reads that layout back. The reader checks the element's
 * local name, then walks its element children and parses the first two whitespace-separated tokens
 * of each child into min and max by axis. It returns null if the name is wrong, if any child has
 * fewer than two tokens, or if the result fails Rect3d.isValid.
 */
package ixdefen.geometry;

import java.io.PrintStream;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rect3d XML in/out
 * 境界ボックス３次元
 */

public class Rect3dXml
{
    /**
     * Shared by all six values written, so a round trip keeps three decimal places.
     */
    private static final int NUMBER_OF_DECIMAL_PLACES = 3;

    public static void printToXml(
        final Rect3d rect3d, final PrintStream ps, final String indent )
    {
        // rect3d and ps must be non-null; each child line is indented one tab deeper than indent.
        ps.println(
            indent + "<Rect3d>" );
        ps.println(
            indent + "\t<X> " + Fmt.fmt(rect3d.minX, NUMBER_OF_DECIMAL_PLACES) + " " + Fmt.fmt(rect3d.maxX, NUMBER_OF_DECIMAL_PLACES) + "</X>" );
        ps.println(
            indent + "\t<Y> " + Fmt.fmt(rect3d.minY, NUMBER_OF_DECIMAL_PLACES) + " " + Fmt.fmt(rect3d.maxY, NUMBER_OF_DECIMAL_PLACES) + "</Y>" );
        ps.println(
            indent + "\t<Z> " + Fmt.fmt(rect3d.minZ, NUMBER_OF_DECIMAL_PLACES) + " " + Fmt.fmt(rect3d.maxZ, NUMBER_OF_DECIMAL_PLACES) + "</Z>" );
        ps.println(
            indent + "</Rect3d>" );
    }

    /**
     * 入力は（最小）3次元位置の組
     * 
     * @param elemBounds0
     * @return 
     */
    public static Rect3d createRect3dFromXml( final Element elemBounds0 )
    {
        // The root name must match exactly, case included, while the child names below are matched
        // ignoring case.
        if ( elemBounds0.getLocalName().compareTo( "Rect3d" ) != 0 )
        {
            ErrorLog.println( "Rect3dXml::createRect3dFromXml element is not Rect3d" );
            return null;
        }
        // Axes missing from the XML keep whatever values new Rect3d() gives them; only the final
        // isValid check catches that.
        Rect3d rect3d = new Rect3d();

        final NodeList nodeList = elemBounds0.getChildNodes();
        for ( int iNode = 0; iNode < nodeList.getLength(); iNode++ )
        {
            final Node node = nodeList.item( iNode );
            // Skips text and comment nodes, such as the whitespace between tags.
            if ( node.getNodeType() != Node.ELEMENT_NODE ) continue;

            final Element elemData = ( Element ) node;
            final String localName = elemData.getLocalName();
            final String text = XMLUtil.getTextString( elemData );
            final String[] split = StringUtil.parseSpaceToStrinng( text );
            // This check comes before the name is tested, so even an unknown child with too few
            // tokens aborts the whole parse; tokens after the second are ignored.
            if ( split == null || split.length < 2 )
            {
                ErrorLog.println( "Rect3dXml::createRect3dFromXml localName=[" + localName + "] text=[" + text + "]" );
                return null;
            }
            if ( localName.compareToIgnoreCase( "X" ) == 0 )
            {
                rect3d.minX = StringUtil.parseDouble( split[ 0 ] );
                rect3d.maxX = StringUtil.parseDouble( split[ 1 ] );
            }
            else if ( localName.compareToIgnoreCase( "Y" ) == 0 )
            {
                rect3d.minY = StringUtil.parseDouble( split[ 0 ] );
                rect3d.maxY = StringUtil.parseDouble( split[ 1 ] );
            }
            else if ( localName.compareToIgnoreCase( "Z" ) == 0 )
            {
                rect3d.minZ = StringUtil.parseDouble( split[ 0 ] );
                rect3d.maxZ = StringUtil.parseDouble( split[ 1 ] );
            }
            else
            {
                // An unknown child name is logged, but parsing goes on.
                ErrorLog.println( "Rect3dXml::createRect3dFromXml localName=[" + localName + "] text=[" + text + "]" );
            }
        }
        // The final isValid check rejects the whole rectangle, even when every axis parsed.
        if ( !rect3d.isValid() )
        {
            ErrorLog.println( "Rect3dXml::createRect3dFromXml rect3d " + rect3d.toString() );
            return null;
        }
        return rect3d;
    }
}
