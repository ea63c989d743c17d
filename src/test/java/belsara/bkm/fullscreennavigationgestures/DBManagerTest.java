/*
 * Checks two database rules. Seeding the table a second time leaves existing bindings alone.
 * Removing device admin clears only the slots bound to turn-off, and leaves other slots and their
 * data in place.
 */
package belsara.bkm.fullscreennavigationgestures;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belsara.bkm.fullscreennavigationgestures.databases.BELSARA_DBManager;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_ActionUtils;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void seedingKeepsBindingsAndAdminRemovalClearsEveryTurnOffSlotOnly() {
        BELSARA_DBManager.init(TestApp.app());
        BELSARA_DBManager db = BELSARA_DBManager.INSTANCE;
        db.createNoneDatabase();
        db.updateAction(1, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_TURN_OFF, ""));
        db.updateAction(4, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_LAUNCH_APP, "com.example.notes"));
        db.updateAction(8, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_TURN_OFF, ""));

        // A second seeding must not reset slot 8 to a default.
        db.createNoneDatabase();
        assertEquals(BELSARA_ActionUtils.ACTION_TURN_OFF, db.getActionObject(8).getAction());

        db.removeDeviceAdmin();
        // Cleared slots read "", not the no-action value.
        assertEquals("", db.getActionObject(1).getAction());
        assertEquals("", db.getActionObject(8).getAction());
        assertEquals("com.example.notes", db.getActionObject(4).getData());
    }
}
