/*
 * Declares a check that reports an object's confirmed state as an int, given a CheckInfo.
 */
package ixdefen.util;

public interface Confirmable {

    /**
     * 自己が確定状態にあるかどうかを返す。
     * そいつが持ってるSlope、Meshとかが確定状態にあるかどうかで判断する
     * @return
     */
    public int confirmState(Object o, CheckInfo checkInfo);
}
