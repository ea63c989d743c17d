package belsara.bkm.fullscreennavigationgestures.objects;

import android.database.Cursor;

/**
 * The action bound to one gesture, and its data: the package name for a launched app, else "".
 */
public class BELSARA_ActionObject {
    private String action;
    private String data;

    public BELSARA_ActionObject(String action, String data) {
        this.action = action;
        this.data = data;
    }

    /**
     * Reads the current row of TABLE_ACTIONS.
     */
    public BELSARA_ActionObject(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndexOrThrow("ACTION_NAME")),
                cursor.getString(cursor.getColumnIndexOrThrow("ACTION_DATA")));
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
