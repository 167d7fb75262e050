/*
 * Stand-in for the SlidingMenu library, which no registry serves: the menu lies behind the
 * content and is shown or hidden whole, without the sliding animation. Written from the app's
 * calls only.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final FrameLayout mMenu;
	private final FrameLayout mContent;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu);
		addView(mContent);
		showContent();
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view);
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		mMenu.setVisibility(VISIBLE);
		mContent.setVisibility(INVISIBLE);
	}

	public void showContent() {
		mMenu.setVisibility(INVISIBLE);
		mContent.setVisibility(VISIBLE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
