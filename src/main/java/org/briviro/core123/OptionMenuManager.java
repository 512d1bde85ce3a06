/*
 * Keeps a static, process-wide list of extra option menu items and builds the Android options menu
 * from it, together with the commands of the current MIDlet's displayable. The menu item id shows
 * where an entry comes from. Ids below the list size index the item list, and higher ids index the
 * displayable's commands offset by that size. onOptionsItemSelected reads the same list state that
 * onPrepareOptionsMenu used, so changing the list between the two calls makes ids point at other
 * entries.
 */
package org.briviro.core123;

import android.view.Menu;
import android.view.MenuItem;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.briviro.util.OptionMenuItem;

/**
 * Maintain an option menu for Android.
 * 
 */
public class OptionMenuManager {

	// -----------------------------------------------------
	// Members
	// -----------------------------------------------------
	private final static Vector<OptionMenuItem> OPTION_MENU_ITEMS = new Vector<OptionMenuItem>();
	private static int filters[];

	// -----------------------------------------------------
	// Publics
	// -----------------------------------------------------
	/**
	 * Add option menu item
	 * 
	 * @param item
	 */
	public static void addOptionMenuItem(OptionMenuItem item) {
		// Items are compared with equals, so a duplicate is ignored. The newest item goes to index
		// 0, which shifts the menu ids of all earlier items up by one.
		if (!OPTION_MENU_ITEMS.contains(item))
			OPTION_MENU_ITEMS.insertElementAt(item, 0);
	}

	public static boolean isEmpty() {
		return OPTION_MENU_ITEMS.isEmpty();
	}

	public static void onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		int optionMenuSize = OPTION_MENU_ITEMS.size();
		// Example: with 2 items and 3 commands, id 1 selects item 1, and id 3 selects command 3 -
		// 2 = 1.
		if (itemId < optionMenuSize) {
			OPTION_MENU_ITEMS.get(itemId).onSelect();
		} else if (JavaApplicationManager.getInstance().getCurrentMIDlet() != null
				&& Display.getCurrentDisplayAccess() != null
				&& Display.getCurrentDisplayAccess().getCurrent() != null) {
			Displayable cur = Display.getCurrentDisplayAccess().getCurrent();
			List<Command> cmds = cur.getCommands();
			// A command id is dropped when the displayable has no commands or no listener.
			if (!cmds.isEmpty()) {
				if (cur.getCommandListener() != null) {
					cur.getCommandListener().commandAction(cmds.get(itemId - optionMenuSize), cur);
				}
			}
		}
	}

	public static void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		int order = 0;

		int optionMenuSize = OPTION_MENU_ITEMS.size();
		if (JavaApplicationManager.getInstance().getCurrentMIDlet() != null
				&& Display.getCurrentDisplayAccess() != null
				&& Display.getCurrentDisplayAccess().getCurrent() != null) {
			Displayable cur = Display.getCurrentDisplayAccess().getCurrent();
			List<Command> cmds = cur.getCommands();
			if (cur != null && !cmds.isEmpty()) {
				for (int i = 0; i < cmds.size(); i++) {
					// Commands take ids from the list size upward. The shared order counter places
					// them before the list items in the menu.
					menu.add(Menu.CATEGORY_ALTERNATIVE, optionMenuSize + i,
							order++, cmds.get(i).getLabel());
				}
			}
		}

		// The item id is the item's index, so filtered items keep ids aligned.
		int itemId = 0;
		for (OptionMenuItem item : OPTION_MENU_ITEMS) {

			boolean enable = true;
			if (filters != null) {
				for (int j = 0; j < filters.length; j++) {
					// This compares the item's own getId value, not its menu id; one match in the
					// filter array hides the item.
					if (filters[j] == item.getId()) {
						enable = false;
					}
				}
			}
			if (enable) {
				menu.add(Menu.CATEGORY_SYSTEM, itemId, order++,
						item.getStringId());
			}
			// The id advances even for a hidden item, so the remaining items still map to their
			// list index.
			itemId++;
		}
	}

	/**
	 * 清空菜单
	 */
	public static void recycle() {
		OPTION_MENU_ITEMS.removeAllElements();
	}

	/**
	 * Remove option menu item
	 * 
	 * @param item
	 */
	public static void removeOptionMenuItem(OptionMenuItem item) {
		// Removing an item shifts the menu ids of later items down by one.
		OPTION_MENU_ITEMS.remove(item);
	}

	/**
	 * 过滤菜单
	 * 
	 * @param filters
	 */
	public static void setOptionMenuFilter(int[] filters) {
		// The array is kept by reference, so later changes to it affect the next menu build; null
		// turns filtering off.
		OptionMenuManager.filters = filters;
	}

	/**
	 * Size of option menu items.
	 */
	public static int size() {
		return OPTION_MENU_ITEMS.size();
	}
}
