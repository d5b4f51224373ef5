/*
 * Exercises the vehicle table of the content provider through the app's ContentResolver. Rows are
 * addressed by device EMEI in item URIs built by HpContract.Vehicle.buildUri. One test inserts,
 * updates and reads back a row. The other checks that a caller's selection narrows an item URI
 * rather than replacing its key, then clears the table through the collection URI.
 */
package sylavia.babycabs.core.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeuroCopProviderTest {

    @Test
    public void storesAndReturnsVehicleThroughItsUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(HpContract.Vehicle.DEVICE_EMEI, "356000000000001");
        values.put(HpContract.Vehicle.NAME, "KA-01-1111");
        values.put(HpContract.Vehicle.STATUS, "In_Motion");
        resolver.insert(HpContract.Vehicle.CONTENT_URI, values);

        // The same ContentValues still hold the EMEI and name, so the update rewrites them
        // unchanged and only the status differs.
        values.put(HpContract.Vehicle.STATUS, "Stop");
        // An update through the item URI touches exactly the one row with that EMEI.
        assertEquals(1, resolver.update(HpContract.Vehicle.buildUri("356000000000001"), values, null, null));

        Cursor c = resolver.query(HpContract.Vehicle.buildUri("356000000000001"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("KA-01-1111", c.getString(c.getColumnIndex(HpContract.Vehicle.NAME)));
        assertEquals("Stop", c.getString(c.getColumnIndex(HpContract.Vehicle.STATUS)));
        // Only one row answers the EMEI key after the insert and the update.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void selectionsAreJoinedWithTheItemKey() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String emei : new String[]{"1", "2"}) {
            ContentValues values = new ContentValues();
            values.put(HpContract.Vehicle.DEVICE_EMEI, emei);
            values.put(HpContract.Vehicle.NAME, "car" + emei);
            resolver.insert(HpContract.Vehicle.CONTENT_URI, values);
        }
        // Both names match "car%", so a count of 1 shows the item key still limits the result to
        // the row with EMEI "2".
        Cursor c = resolver.query(HpContract.Vehicle.buildUri("2"), null,
                HpContract.Vehicle.NAME + " LIKE ?", new String[]{"car%"}, null);
        assertEquals(1, c.getCount());
        c.close();
        // A row named "car1" exists, but under EMEI "1"; zero rows means the selection is combined
        // with the key, not used instead of it.
        c = resolver.query(HpContract.Vehicle.buildUri("2"), null,
                HpContract.Vehicle.NAME + " = ?", new String[]{"car1"}, null);
        assertEquals(0, c.getCount());
        c.close();
        // A collection-URI delete with no selection removes every row; the count of 2 shows only
        // this test's two rows were stored.
        assertEquals(2, resolver.delete(HpContract.Vehicle.CONTENT_URI, null, null));
    }
}
