/*
 * Keeps up to six recently used strings, oldest first, mirrored into default SharedPreferences as
 * prefKey_size plus prefKey_0, prefKey_1 and so on. The constructor loads them, skipping missing
 * entries, then records selectedItem, which also writes the list back.
 */
package net.sourceforge.ixvenex;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public final class RecentItemStore {

	private final ArrayList items = new ArrayList();
	private final String prefKey;
	private final MainActivity activity;

	RecentItemStore(MainActivity activity, String prefKey, String selectedItem) {

		this.activity = activity;
		this.prefKey = prefKey;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		items.clear();

		int numItems = prefs.getInt(prefKey + "_size", 0);
		for (int i = 0; i < numItems; i++) {
			String item = prefs.getString(prefKey + "_" + i, null);
			if (item != null)
				items.add(item);
		}

		addItem(selectedItem);
	}

	/**
	 * Example: with a,b,c,d,e,f stored, adding b gives a,c,d,e,f,b; adding g instead drops the
	 * oldest, giving b,c,d,e,f,g.
	 */
	final void addItem(String item) {

		while (items.remove(item))
			;

		items.add(item);

		while (items.size() > 6)
			items.remove(0);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(prefKey + "_size", items.size());
		for (int j = 0; j < items.size(); j++) {

			String s1 = (String) items.get(j);

			editor.putString(prefKey + "_" + j, s1);
		}

		editor.apply();
	}
}
