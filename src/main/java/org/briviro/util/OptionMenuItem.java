/*
 * Menu entry that reports two ids and runs onSelect.
 */
package org.briviro.util;

public interface OptionMenuItem {
	void onSelect();

	int getId();

	int getStringId();
}
