/*
 * Checks that SP's static helpers write five value types through a Context and read each one back,
 * and that remove drops one key while clear empties the store seen through getSharedPreference.
 * Robolectric supplies the application Context, and each test writes its keys before it reads
 * them.
 */
package com.lanrenia.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachPutIsReadBack() {
        SP.putBoolean(context, "sound", true);
        SP.putInt(context, "level", 3);
        SP.putFloat(context, "volume", 0.5f);
        SP.putLong(context, "lastLogin", 1700000000000L);
        SP.putString(context, "name", "Ann");
        assertTrue(SP.getBoolean(context, "sound", false));
        assertEquals(3, SP.getInt(context, "level", 0));
        // A delta of 0 asks for exact float equality, which works here because 0.5 is stored and
        // read back without rounding.
        assertEquals(0.5f, SP.getFloat(context, "volume", 0f), 0);
        assertEquals(1700000000000L, SP.getLong(context, "lastLogin", 0));
        assertEquals("Ann", SP.getString(context, "name", ""));
    }

    @Test
    public void removeAndClearTakeValuesAway() {
        SP.putInt(context, "level", 3);
        SP.putString(context, "name", "Ann");
        SP.remove(context, "level");
        // The -1 default comes back only because "level" was removed; the still-present "name" on
        // the next line shows that remove drops a single key.
        assertEquals(-1, SP.getInt(context, "level", -1));
        assertEquals("Ann", SP.getString(context, "name", ""));
        SP.clear(context);
        assertFalse(SP.getSharedPreference(context).contains("name"));
    }
}
