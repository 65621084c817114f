// Stand-in for the swipe menu list library's SwipeMenuCreator (no registry serves it): fills each row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
