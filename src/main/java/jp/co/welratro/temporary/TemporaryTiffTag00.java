/*
 * Reads the image metadata of one TIFF image through Java Image I/O and prints each metadata
 * format as an indented XML-like tree on standard output. main opens the URL as a stream, gets a
 * reader from getImageReaderBySuffix, binds the stream, fetches the metadata of image 0 and passes
 * it to displayMetadata. displayMetadata then calls displayTree once per format name.
 */
package jp.co.welratro.temporary;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TIFFのタグ情報をInputstreamから取り出すサンプル
 */
public class TemporaryTiffTag00 {

    public static void main(String[] args) throws IOException {

        URL url = new URL("file:D:\\work\\2009\\200911GeoTIFF\\test1_tif\\DSM(\u9818\u57df\uff11)-M_N31d35m28s_E130d41m59s_Height.tif");

        String suffix = new String("tiff");
        ImageReader reader = getImageReaderBySuffix(suffix);

        ImageInputStream iis = ImageIO.createImageInputStream(url.openStream());
        // true makes the stream seek-forward-only; false for ignoreMetadata is needed, because a
        // reader told to ignore metadata may return null from getImageMetadata.
        reader.setInput(iis,  true, false);

        int imageIndex = 0;
        IIOMetadata metadata = reader.getImageMetadata(imageIndex);
        displayMetadata(metadata);
    }

    public static ImageReader getImageReaderBySuffix(String suffix) throws IOException{

        // Only the first reader found is used; if none is registered, the IOException ends main.
        Iterator it = ImageIO.getImageReadersBySuffix("tiff");
        if (!it.hasNext()) {
        	throw new IOException("woops, no readers for tiff");
        }
        return (ImageReader) it.next();
    }

    public static void displayMetadata(IIOMetadata metadata) {

        String[] names;

        // 種類の確認
        names = metadata.getMetadataFormatNames();
        int length = names.length;
        for (int ii = 0; ii < length; ii++) {
            System.out.println();
            System.out.println("METADATA FOR FORMAT: " + names[ii]);
            displayTree(metadata.getAsTree(names[ii]), 0);
        }
    }

    /**
     * Prints the node name and its attributes as name=value. It then recurses into the children
     * with the level raised by 4, so each depth is indented four more spaces. A node without
     * children is closed on the same line with "/>".
     */
    public static void displayTree(Node node, int level) {
        indent(level);
        String name = node.getNodeName();
        System.out.print("<" + name);
        if (node.hasAttributes()) {
            NamedNodeMap attrs = node.getAttributes();
            int length = attrs.getLength();
            for (int ii = 0; ii < length; ii++) {
                Node attr = attrs.item(ii);
                System.out.print(" " + attr.getNodeName() + "=" + attr.getNodeValue());
            }
        }       
        if (node.hasChildNodes()) {
            System.out.println(">");
            NodeList nodes = node.getChildNodes();
            int length2 = nodes.getLength();
            for (int ii = 0; ii < length2; ii++) {
                displayTree(nodes.item(ii), level + 4);
            }
            indent(level);
            System.out.println("</" + name + ">");
        } else {
            System.out.println("/>");
        }
    }

    static void indent(int level) {
        for (int ii = 0; ii < level; ii++) {
            System.out.print(' ');
        }
    }
}
