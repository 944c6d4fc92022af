/*
 * Drags the sprite overlay and treats a short press and release as a click. DOWN records the raw
 * touch point and the window position, MOVE shifts winParams by the finger's offset from that
 * point, and UP opens the grid or list when the offset stays within clickSlop. Returning false
 * leaves the events for the view's other handlers.
 */
package com.rensara.smartsystem;

import android.view.MotionEvent;
import android.view.View;

public final class SpriteTouchListener implements View.OnTouchListener {
	int lastX, lastY;
	int paramX, paramY;

	final SSprite owner;
	private final int clickSlop;

	public SpriteTouchListener(SSprite owner, int clickSlop) {
		this.owner =owner;
		this.clickSlop = clickSlop;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			paramX = owner.winParams.x;
			paramY = owner.winParams.y;
			break;
		case MotionEvent.ACTION_UP:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			// A release close to the press point counts as a click
			if (dx * dx + dy * dy < clickSlop * clickSlop) {

				owner.isClick = true;
				try {
					if (null != owner.sContext) {
						int type = Integer.parseInt(MbappComm.spriteType, 2);
						
						// Bit 1 of spriteType picks the grid over the titled list, and bit 2 hides
						// the sprite after it opens.
						if ((type & 1) > 0) {
							MbappSS.showGrid(owner.sContext);
						} else {
							MbappSL mbappsl = MbappSL.getInstance();
							mbappsl.showList(owner.sContext, MbappComm.spriteTitle);
						}

						if ((type & 2) > 0) {
							owner.removeView();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dx = (int) event.getRawX() - lastX;
			dy = (int) event.getRawY() - lastY;
			// The offset is added to the position saved at DOWN, not the last MOVE, so rounding
			// errors do not build up.
			owner.winParams.x = paramX + dx;
			owner.winParams.y = paramY + dy;
			owner.winManager.updateViewLayout(owner.frameLayout, owner.winParams);
			break;
		}
		return false;
	}
}
