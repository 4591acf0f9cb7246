package com.lanveza.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This class provides a "scrolling" popup menu (i.e. a popup menu where not all of the menu items are visible at once - instead you
 * can scroll up and down with arrow buttons above and below the menu items).
 * 
 * It also provides an easy way to insert "static" menu items that are always visible and not touched when scrolling.
 * 
 */
public final class ScrollingPopupMenu {

    /**
     * Icons for the scroll buttons.
     * 
     */
    enum ScrollArrowIcon implements Icon {

	/**
	 * Each constant lists the y coordinates for xPoints {1, 5, 9}. UP gives (1,9), (5,1), (9,9), a
	 * triangle pointing up, and DOWN mirrors it to point down.
	 */
	UP(9, 1, 9), DOWN(1, 9, 1);

	private int[] xPoints = { 1, 5, 9 };
	private int[] yPoints;

	ScrollArrowIcon(final int... yPoints) {
	    this.yPoints = yPoints;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void paintIcon(final Component c, final Graphics g, final int x, final int y) {

	    final Dimension size = c.getSize();
	    // Paints into a 10x10 box centered in the whole item and ignores x and y. For a 120x20
	    // item the box starts at (55, 5).
	    final Graphics g2 = g.create(size.width / 2 - 5, size.height / 2 - 5, 10, 10);

	    g2.setColor(Color.GRAY);
	    g2.drawPolygon(xPoints, yPoints, 3);

	    // A disabled arrow keeps only its gray outline, which marks the end of the scroll range.
	    if (c.isEnabled()) {
		g2.setColor(Color.BLACK);
		g2.fillPolygon(xPoints, yPoints, 3);
	    }

	    g2.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getIconWidth() {
	    // A width of 0 keeps the icon out of the text layout, because paintIcon centers the arrow
	    // itself.
	    return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getIconHeight() {
	    // Reserves the 10 pixels of item height that the arrow polygon needs.
	    return 10;
	}
    };

    /**
     * A menu item containing a scroll arrow icon. This item responds to change events to start or stop the scroll timer.
     * 
     */
    final class ScrollArrowItem extends JMenuItem implements ChangeListener {

	private static final long serialVersionUID = 8447451371601040373L;
	private ScrollTimer scrollTimer;
	private ScrollingPopupMenu owner;

	/**
	 * step is the change of scrollOffset per timer tick: -1 for the up arrow and +1 for the down
	 * arrow.
	 */
	public ScrollArrowItem(final ScrollArrowIcon icon, final int step) {
	    super();
	    owner = ScrollingPopupMenu.this;

	    setIcon(icon);
	    // The same icon serves as the disabled icon, because paintIcon draws the disabled look
	    // from c.isEnabled().
	    setDisabledIcon(icon);

	    // get scroll timer with scroll interval
	    scrollTimer = new ScrollTimer(step, scrollInterval);
	    // install change listener
	    addChangeListener(this);
	}

	/**
	 * Sets the interval for the scroll timer.
	 * 
	 * @param interval
	 *            new timer delay
	 */
	public final void setInterval(final int interval) {
	    // Delay between two scroll steps, in milliseconds.
	    scrollTimer.setDelay(interval);
	}

	/**
	 * Handles change states by starting or stopping the scroll timer.
	 */
	@Override
	public final void stateChanged(ChangeEvent e) {
	    // start timer if menu item is armed
	    if (isArmed() && (!scrollTimer.isRunning())) {
		// Scrolling repeats for as long as the arrow stays armed, e.g. while the pointer rests on
		// it, and stops as soon as it is disarmed.
		scrollTimer.start();
	    }
	    // stop timer on not armed
	    if ((!isArmed()) && scrollTimer.isRunning()) {
		scrollTimer.stop();
	    }
	}
    };

    /**
     * This inner class is used to handle the timer for scrolling while a menu item is pressed.
     * 
     */
    final class ScrollTimer extends Timer {

	private static final long serialVersionUID = 6187673712508635653L;
	private ScrollingPopupMenu owner;

	/**
	 * Constructor
	 * 
	 * @param step
	 *            steps
	 * @param delay
	 *            delay
	 */
	public ScrollTimer(final int step, final int delay) {

	    // Runs on the event dispatch thread. Each tick shifts the window by one item and rebuilds
	    // the whole popup.
	    super(delay, new ActionListener() {

		@Override
		public final void actionPerformed(ActionEvent e) {

		    // The offset is moved first and then clamped to [topFixedCount, length -
		    // bottomFixedCount - scrollCount]. With 20 items, 2 top, 1 bottom and scrollCount 5,
		    // that range is 2..14.
		    scrollOffset += step;

		    // scroll only if there are menu components
		    if (menuComponents != null && menuComponents.length > 0) {

			// check scroll offset
			scrollOffset = Math.max(topFixedCount, scrollOffset);
			scrollOffset = Math.min(menuComponents.length - bottomFixedCount - scrollCount, scrollOffset);

			// enable/disable arrows if at top/bottom of menu
			upArrow.setEnabled(scrollOffset > topFixedCount);
			// The down arrow is disabled once the last scrollable item is inside the window.
			downArrow.setEnabled((scrollOffset + scrollCount) < (menuComponents.length - bottomFixedCount));

			// remove all menu items from popup menu
			popupMenu.removeAll();

			// add top-fixed items with separator
			for (int i = 0; i < topFixedCount; i++) {
			    popupMenu.add(menuComponents[i]);
			}
			if (topFixedCount > 0) {
			    popupMenu.addSeparator();
			}

			// add upper arrow
			popupMenu.add(upArrow);

			// add scroll menu items starting at offset
			for (int i = scrollOffset; i < scrollOffset + scrollCount; i++) {
			    // Exactly scrollCount items are shown, starting at scrollOffset.
			    popupMenu.add(menuComponents[i]);
			}

			// add lower arrow
			popupMenu.add(downArrow);

			// add bottom-fixed items with separator
			if (bottomFixedCount > 0) {
			    popupMenu.addSeparator();
			}
			// Bottom-fixed items are the last bottomFixedCount entries of the snapshot.
			for (int i = menuComponents.length - bottomFixedCount; i < menuComponents.length; i++) {
			    popupMenu.add(menuComponents[i]);
			}
			// refresh popup menu
			final JComponent popupMenu = (JComponent) upArrow.getParent();
			// After the rebuild, the local popupMenu is the arrow's parent. revalidate is needed
			// because the child list changed while the popup is showing.
			popupMenu.revalidate();
			popupMenu.repaint();
		    }
		}
	    });
	    owner = ScrollingPopupMenu.this;
	}
    }

    /**
     * Inner class that listens to visibility changes of the popup menu. Whenever the popup menu changes to visible state, it is
     * updated and scrolling arrows are added.
     * 
     */
    final class MenuVisibilityListener implements PopupMenuListener {

	private ScrollingPopupMenu owner;

	/**
	 * Takes a fresh snapshot of the popup's items on every opening, so items added while it was
	 * closed are included. The snapshot is put back when the popup closes.
	 */
	@Override
	public final void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
	    // remember the current menu components
	    menuComponents = popupMenu.getComponents();

	    // scroll to selected offset (if selected item is not in visible part)
	    if ((selectedIndex >= topFixedCount) && (selectedIndex <= menuComponents.length - bottomFixedCount)
		    && ((selectedIndex > (scrollOffset + scrollCount)) || (selectedIndex < scrollOffset))) {
		// place selected item as first or last item (if possible) in scroll section
		scrollOffset = Math.min(scrollOffset, selectedIndex);
		// Example: scrollOffset 2, scrollCount 5, selectedIndex 10 gives max(2, 10 - 5 + 1) = 6,
		// so the selected item is the last one in the window 6..10. With selectedIndex -1 the
		// first test fails and nothing moves.
		scrollOffset = Math.max(scrollOffset, selectedIndex - scrollCount + 1);
	    }

	    // scroll only if too many menu items
	    if (menuComponents.length > topFixedCount + scrollCount + bottomFixedCount) {

		// scroll only if there are menu components
		if (menuComponents != null && menuComponents.length > 0) {

		    // check scroll offset
		    scrollOffset = Math.max(topFixedCount, scrollOffset);
		    // Same clamping as in the timer. It only runs when the items do not all fit, so the
		    // upper bound is above topFixedCount.
		    scrollOffset = Math.min(menuComponents.length - bottomFixedCount - scrollCount, scrollOffset);

		    // enable/disable arrows if at top/bottom of menu
		    upArrow.setEnabled(scrollOffset > topFixedCount);
		    downArrow.setEnabled((scrollOffset + scrollCount) < (menuComponents.length - bottomFixedCount));

		    // remove all menu items from popup menu
		    popupMenu.removeAll();

		    // add top-fixed items with separator
		    for (int i = 0; i < topFixedCount; i++) {
			popupMenu.add(menuComponents[i]);
		    }
		    if (topFixedCount > 0) {
			popupMenu.addSeparator();
		    }

		    // add upper arrow
		    popupMenu.add(upArrow);

		    // add scroll menu items starting at offset
		    for (int i = scrollOffset; i < scrollOffset + scrollCount; i++) {
			popupMenu.add(menuComponents[i]);
		    }

		    // add lower arrow
		    popupMenu.add(downArrow);

		    // add bottom-fixed items with separator
		    if (bottomFixedCount > 0) {
			popupMenu.addSeparator();
		    }
		    for (int i = menuComponents.length - bottomFixedCount; i < menuComponents.length; i++) {
			popupMenu.add(menuComponents[i]);
		    }

		    // refresh popup menu
		    final JComponent popupMenu = (JComponent) upArrow.getParent();
		    popupMenu.revalidate();
		    popupMenu.repaint();
		}
	    }
	}

	@Override
	public final void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
	    // Closing drops the arrows and separators and puts the original items back in their order,
	    // so the popup holds only its own items while hidden.
	    restoreMenuItems();
	}

	@Override
	public final void popupMenuCanceled(final PopupMenuEvent e) {
	    restoreMenuItems();
	}

	/**
	 * Restores the original popup menu items.
	 */
	private void restoreMenuItems() {
	    popupMenu.removeAll();
	    for (final Component component : menuComponents) {
		popupMenu.add(component);
	    }
	}

	/**
	 * Constructor
	 */
	private MenuVisibilityListener() {
	    owner = ScrollingPopupMenu.this;
	}
    };

    private JPopupMenu popupMenu;
    /**
     * Snapshot of the popup's items in their original order; null until the popup is first opened.
     */
    private Component[] menuComponents;
    private ScrollArrowItem upArrow, downArrow;

    private final MenuVisibilityListener visibilityListener = new MenuVisibilityListener();

    private int scrollCount, scrollInterval, topFixedCount, bottomFixedCount;
    /**
     * Index into menuComponents of the first item in the scroll section.
     */
    private int scrollOffset = 0;
    /**
     * -1 means there is no selected item to scroll to.
     */
    private int selectedIndex = -1;

    /**
     * Constructor
     * 
     * @param menu
     *            the JMenu which has a popup menu that is transformed into a ScrollingPopupMenu.
     * @param scrollCount
     *            the number of elements which are displayed when scrolling is active
     * @param interval
     *            the scrolling interval time
     * @param topFixedCount
     *            the number of menu items which are fixed at top of menu and not subject to scrolling
     * @param bottomFixedCount
     *            the number of menu items which are fixed at bottom of menu and not subject to scrolling
     */
    public ScrollingPopupMenu(final JMenu menu, final int scrollCount, final int interval, final int topFixedCount, final int bottomFixedCount) {
	this(menu.getPopupMenu(), scrollCount, interval, topFixedCount, bottomFixedCount);
    }

    /**
     * Constructor
     * 
     * @param popupMenu
     *            the popup menu that is transformed into a ScrollingPopupMenu.
     * @param scrollCount
     *            the number of elements which are displayed when scrolling is active
     * @param interval
     *            the scrolling interval time
     * @param topFixedCount
     *            the number of menu items which are fixed at top of menu and not subject to scrolling
     * @param bottomFixedCount
     *            the number of menu items which are fixed at bottom of menu and not subject to scrolling
     */
    private ScrollingPopupMenu(final JPopupMenu popupMenu, final int scrollCount, final int interval, final int topFixedCount,
	    final int bottomFixedCount) {

	final ScrollingPopupMenu menu = this;

	if (scrollCount <= 0 || interval <= 0) {
	    throw new IllegalArgumentException("scrollCount and interval must be greater than 0");
	}
	if (topFixedCount < 0 || bottomFixedCount < 0) {
	    throw new IllegalArgumentException("topFixedCount and bottomFixedCount cannot be negative");
	}

	// create scroll arrow items
	menu.upArrow = new ScrollArrowItem(ScrollArrowIcon.UP, -1);
	menu.downArrow = new ScrollArrowItem(ScrollArrowIcon.DOWN, +1);

	// set scroll count
	if (scrollCount <= 0) {
	    throw new IllegalArgumentException("scrollCount must be greater than 0");
	}
	menu.scrollCount = scrollCount;

	// clear the current menu selection
	MenuSelectionManager.defaultManager().clearSelectedPath();

	// set scroll interval
	if (interval <= 0) {
	    throw new IllegalArgumentException("interval must be greater than 0");
	}
	// The arrows were built while scrollInterval was still 0, so their timers get the real delay
	// here.
	menu.upArrow.setInterval(interval);
	menu.downArrow.setInterval(interval);
	menu.scrollInterval = interval;

	// set initial scroll offset (index of first menu item to display in
	// scroll section)
	if (menu.scrollOffset <= topFixedCount) {
	    menu.scrollOffset = topFixedCount;
	} else {
	    menu.scrollOffset += topFixedCount - menu.topFixedCount;
	}
	menu.topFixedCount = topFixedCount;
	menu.bottomFixedCount = bottomFixedCount;

	this.popupMenu = popupMenu;

	// add menu visibility listener
	popupMenu.addPopupMenuListener(visibilityListener);
    }

    /**
     * Detaches the visibility listener and drops the popup reference when this object is
     * finalized.
     */
    @Override
    public final void finalize() throws Throwable {
	if (popupMenu != null) {
	    popupMenu.removePopupMenuListener(visibilityListener);
	    popupMenu = null;
	}
    }
}
