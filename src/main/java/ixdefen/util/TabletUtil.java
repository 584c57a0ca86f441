/*
 * Detects double taps on a tablet by timing successive taps against a 500 ms window, using one
 * static timestamp shared by both methods. When the device is not a tablet, both methods leave
 * events alone.
 */
package ixdefen.util;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class TabletUtil {
	private static final long DOUBLE_TAPPING_TIME = 500;
	/**
	 * Starts at zero, so the first tap always falls outside the window.
	 */
	private static long lastTappingTime = 0;

	/**
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean isDoubleTapping(final int x1, final int y1, final int x2, final int y2) {
		System.out.println("TabletUtil::isDoubleTapping called");

		if (!RunEnvironment.isTablet()){
			return false;
		}

		long currentTime = System.currentTimeMillis();
		long timeDifference = currentTime - lastTappingTime;
		System.out.println("TabletUtil::isDoubleTapping diff=" + timeDifference);

		if (DOUBLE_TAPPING_TIME < timeDifference){
			lastTappingTime = currentTime;
			return false;
		}

		//	時間の一致の考慮
		
		int diffX = x1 - x2;
		int diffY = y1 - y2;
		int diffS = (int) Math.sqrt(diffX * diffX + diffY * diffY);
		System.out.println("TabletUtil::isDoubleTapping diffX=" + diffX + " diffY=" + diffY + " diffS=" + diffS);

		//	距離の一致を考慮しない。
		return false;
	}

	/**
	 * On a tablet, returns 2 for a single left-button MOUSE_CLICKED event that comes within 500 ms
	 * of the last recorded tap; every other case returns the event's own count. With taps at 1000
	 * and 1300 ms after a long pause, the first returns 1 and records 1000, and the second returns
	 * 2 and records 1300.
	 */
	public static int getClickCountZZZZZ(MouseEvent e) {
		int clickCount = e.getClickCount();

		//	ほかのプラットフォームへの影響を避ける。
		if (RunEnvironment.isTablet()) {
			;
		} else {
			Chk.wrt("TabletUtil::getClickCount not tablet " + clickCount);
			return clickCount;
		}
		
		//	確かにシングルクリックであること
		if (1 == clickCount){
			;
		} else {
			Chk.wrt("TabletUtil::getClickCount clickCount is not one " + clickCount);
			return clickCount;
		}
		
		//	左ボタンの判定
		int modifiers = e.getModifiers();
		if ((modifiers & InputEvent.BUTTON1_MASK) == 0){
			Chk.wrt("TabletUtil::getClickCount\u3000(modifiers & MouseEvent.BUTTON1_MASK) == 0");
			return clickCount;
		}

		//	マウスクリックイベント
		int id = e.getID();
		if (MouseEvent.MOUSE_CLICKED == id){
			;
		} else {
			Chk.wrt("TabletUtil::getClickCount id != MouseEvent.MOUSE_CLICKED");
			return clickCount;
		}
		
		long currentTime = System.currentTimeMillis();
		long timeDifference = currentTime - lastTappingTime;

		if (DOUBLE_TAPPING_TIME < timeDifference){
			lastTappingTime = currentTime;
			Chk.wrt("TabletUtil::getClickCount too long time " + clickCount);
			return clickCount;
		}
		
		//	ここへ来たら、ダブルクリックと判明した
		Chk.wrt("TabletUtil::getClickCount decide to return two ! ! ! ! ! return 2");
		lastTappingTime = currentTime;
		return 2;
	}

}
