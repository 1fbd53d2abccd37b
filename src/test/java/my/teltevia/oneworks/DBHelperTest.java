/*
 * Checks DBHelper on a fresh database: IDs are given in insert order, an update touches only its
 * own row, and a missing NOT NULL value fails the insert.
 */
package my.teltevia.oneworks;

import android.database.sqlite.SQLiteConstraintException;

import org.junit.Test;
import static org.robolectric.RuntimeEnvironment.getApplication;

import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.dbo.T_Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DBHelperTest extends AppTest {

    @Test
    public void rowsGetNewIdsAndUpdatesKeepToTheirRow() {
        DBHelper db = new DBHelper(getApplication());
        // The first call creates the still empty table, so the lookup gives null.
        assertNull(db.selectExact(T_Case.class, 1));
        T_Case first = new T_Case(), second = new T_Case();
        first.Key = "first";
        db.insert(first);
        db.insert(second);
        // The second insert gets ID 2, written back into the object.
        assertEquals(2, second.ID);
        second.Notification = 4;
        db.update(second);
        // Updating the second row leaves the first one's Notification as NULL, read back as null.
        assertNull(db.selectExact(T_Case.class, 1).Notification);
        assertEquals(Integer.valueOf(4), db.selectExact(T_Case.class, 2).Notification);
        // select orders by ID, so the first row is the one inserted first.
        assertEquals("first", db.select(T_Case.class).get(0).Key);
    }

    @Test(expected = SQLiteConstraintException.class)
    public void notNullFieldsAreRequired() {
        // A T_Contact with nothing set leaves a NOT NULL column null, and insertOrThrow raises the
        // constraint exception.
        new DBHelper(getApplication()).insert(new T_Contact());
    }
}
