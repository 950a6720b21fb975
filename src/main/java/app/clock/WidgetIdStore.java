/*
 * Keeps app widget ids as one space-separated string under "appWidgetIds" in the private "widgets"
 * SharedPreferences. Each public method loads and parses that string into a list. Add and remove
 * work on the list and write it back through formatIds and saveIdString only if something changed.
 * Adding skips ids already stored and removing ignores ids that are absent, so the stored list
 * holds no duplicates added through these methods.
 */
package app.clock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class WidgetIdStore {
	private static final String TAG = "WidgetIdStore";
	
	/**
	 * Splits on spaces only, so the leading space written by formatIds yields no empty token and
	 * "" gives an empty list. A token that is not a number throws NumberFormatException.
	 */
	private static List<Integer> parseIds(final String idsStr) {
		final List<Integer> result = new ArrayList<Integer>();
		for (final StringTokenizer tokenizer=new StringTokenizer(idsStr, " "); tokenizer.hasMoreTokens();) {
			final String nextToken = tokenizer.nextToken();
			result.add(new Integer(nextToken));
		}
		return result;
	}
	
	public static void addWidgetIds(final Context context, final int[] ids) {
		final String idsStr = loadIdString(context);
		final List<Integer> idList = parseIds(idsStr);
		
		boolean changed=false;
		// A repeated id in the argument is added once, because the second copy is already in
		// idList.
		for (int i=0; i<ids.length; i++) {
			final Integer id = new Integer(ids[i]);
			if (!idList.contains(id)) {
				idList.add(id);
				changed=true;
			}
		}
		
		if (changed) {
			final String idsStr2=formatIds(idList);
			saveIdString(context, idsStr2);
			DebugLog.info(TAG, "addWidgetIds "+idsStr+" --> "+idsStr2);
		}
	}

	public static int[] getWidgetIds(final Context context) {
		final String idsStr = loadIdString(context);
		final List<Integer> idList = parseIds(idsStr);
		final int[] result = new int[idList.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = idList.get(i);
		}
		DebugLog.info(TAG, "getWidgetIds "+idsStr);
		return result;
	}

	private static String loadIdString(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("widgets",
				Context.MODE_PRIVATE);
		return prefs.getString("appWidgetIds", "");
	}

	public static void removeWidgetIds(final Context context, final int[] ids) {
		final String idsStr = loadIdString(context);
		final List<Integer> idList = parseIds(idsStr);
		boolean changed=false;
		for (int i=0; i<ids.length; i++) {
			final Integer id = new Integer(ids[i]);
			if (idList.contains(id)) {
				// remove(Object), not remove(int): the Integer is removed by value, not as an
				// index.
				idList.remove(id);
				changed=true;
			}
		}
		if (changed) {
			final String idsStr2=formatIds(idList);
			saveIdString(context, idsStr2);
			DebugLog.info(TAG, "removeWidgetIds "+idsStr+" --> "+idsStr2);
		}
	}

	private static void saveIdString(final Context context, final String idsStr) {
		final SharedPreferences prefs = context
				.getSharedPreferences("widgets", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("appWidgetIds", idsStr);
		// commit writes synchronously before returning.
		prefsEditor.commit();
	}

	/**
	 * Every id gets a leading space: [3, 17] becomes " 3 17", and an empty list becomes "".
	 */
	private static String formatIds(final List<Integer> idList) {
		final StringBuffer buf=new StringBuffer();
		for (final Iterator<Integer> iterator = idList.iterator(); iterator.hasNext();) {
			final Integer idInt = iterator.next();
			buf.append(" "+idInt.intValue());
		}
		return buf.toString();
	}

}
