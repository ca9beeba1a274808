/*
 * Inserts a journal entry header row into EntryBonds and returns the GUID it generated for it.
 */
package com.dalvevex.arbdatabase;

public class ArbDbEntryBonds {

    public static String addEntryBonds(String date, String notes) {
        // Records the entry under the current ArbDbGlobal.userGUID.
        return addEntryBonds(date,notes, ArbDbGlobal.userGUID);
    }

    /**
     * Number is one more than the value getMaxNumber returns; for example, 41 when it returns 40.
     * ModifiedDate is the current time. On any failure the error is logged and the initial GUID
     * value is returned instead of the generated one.
     */
    public static String addEntryBonds(String date, String notes, String userGUID) {
        String gid = "00000000-0000-0000-0000-000000000000";
        try {
            int num = ArbDbGlobal.getMaxNumber("EntryBonds", "") + 1;
            String sql = "";
            gid = ArbDbGlobal.newGuid();
            sql = " insert into EntryBonds ";
            sql += " (Number, GUID, Date, Notes, ModifiedDate, UserGUID) ";
            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?) ";
            ArbDbStatement insert = ArbDbGlobal.con.compileStatement(sql);
            int i = 0;
            insert.bindInt(++i, num);
            insert.bindGuid(++i, gid);
            insert.bindDate(++i, date);
            insert.bindStr(++i, notes);
            insert.bindDateTime(++i, ArbDbGlobal.getDateTimeNow());
            insert.bindGuid(++i, userGUID);
            insert.executeInsert();
        } catch (Exception e) {
            gid = "00000000-0000-0000-0000-000000000000";
            ArbDbGlobal.addError("0147", e);
        }
        return gid;
    }
}
