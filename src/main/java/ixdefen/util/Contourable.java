/*
 * Marks types that can say whether they take part in contour display.
 */
package ixdefen.util;

public interface Contourable {

    /**
     * 等高線,Contourを表示の対象とするかどうかを返す
     * @return
     */
    public boolean isContour();
}
