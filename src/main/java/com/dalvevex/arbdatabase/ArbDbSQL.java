/*
 * Wraps either an SQLite or a MySQL connection behind one API, chosen once in the constructor from
 * the connection settings; query, execute, transaction and backup calls branch on typeSQL to reach
 * whichever backend object was created. Typed readers such as getValueInt, getValueBool and
 * getCount build a select from table, field and where text and funnel through getValueSQL, falling
 * back to the caller's default when the value is empty or cannot be parsed. Each dispatched call
 * bumps per-kind counters that open() resets, and for developers also appends the SQL text to
 * mesSQL. Most read helpers catch failures and append an error code to message instead of
 * throwing.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbSQLiteDB;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbDbSQL {

    /**
     * Code prefixes written into message by the catch blocks below, so a logged failure can be
     * traced to the helper that raised it.
     */
    private final String Error006 = "ArbDbSQL 006";
    private final String Error007 = "ArbDbSQL 007";
    private final String Error008 = "ArbDbSQL 008";
    private final String Error009 = "ArbDbSQL 009";
    private final String Error010 = "ArbDbSQL 010";
    private final String Error012 = "ArbDbSQL 012";
    private final String Error013 = "ArbDbSQL 013";

    public enum TypeSQL {
        SQLite, MySQL
    }
    public TypeSQL typeSQL;

    private Context activity;

    /**
     * Plain connection settings; the constructor only fills the database name and display text,
     * the rest is set by the caller.
     */
    public static class TConnection {
        public String text = "";
        public String server = "";
        public String database = "";
        public String username = "";
        public String password = "";
        public TypeSQL type = TypeSQL.SQLite;
        /**
         * Index 0 gives "data"; 1 to 8 give a zero-padded index plus one, e.g. 3 gives "data04"; 9
         * and above give "data10", "data11" and so on.
         */
        public TConnection(int numberDatabase) {
            String name = "data";
            if (numberDatabase == 0) name = name + "";
            else if (numberDatabase < 9) name = name + "0" + Integer.toString(numberDatabase+1);
            else name = name + Integer.toString(numberDatabase+1);
            database = name;
            text = name;
        }
    }

    /**
     * Only one of conLite and conMy is created, matching typeSQL; the other stays null, so every
     * method must branch on typeSQL before touching either.
     */
    private ArbSQLiteDB conLite;

    private ArbMySQL conMy;

    /**
     * Counts every dispatched call; the four counters below split it by kind and are summed by
     * getTotalProcessor.
     */
    public int indexProcessorTotal = 0;
    
    public int indexProcessorSelect = 0;
    
    public int indexProcessorExecute = 0;
    
    public int indexProcessorStatement = 0;
    
    public int indexProcessorQuery = 0;

    /**
     * When true, each counted call appends its SQL, framed by dashed lines, to mesSQL.
     */
    public boolean isMesCPU = false;
    public String message = "";
    public String mesSQL = "";

    public ArbDbSQL(Context context, TConnection tCon) {
        // The developer check reads ArbDbGlobal.activity, not the context passed in, so that
        // global must already be set.
        isMesCPU = ArbSecurity.isDeveloper(ArbDbGlobal.activity);//Developer
        
        activity = context;

        typeSQL = tCon.type;
        if (typeSQL == TypeSQL.SQLite) {
            addMessage("ArbDbSQL: SQLite");
            conLite = new ArbSQLiteDB(context, tCon.database);
        }
        else {
            addMessage("ArbDbSQL: Mysql");
            // The stored password is passed through ArbDbGlobal.decrypt before the MySQL
            // connection receives it.
            conMy = new ArbMySQL(context, tCon.server, tCon.database, tCon.username, ArbDbGlobal.decrypt(tCon.password));
        }
    }

    public void addMessage(String text){
        message += text + "\n";
    }
    private void addMesSQL(String text) {
        mesSQL += text + "\n";
    }
        
    public int getTotalProcessor(){
        return indexProcessorSelect + indexProcessorExecute + indexProcessorStatement + indexProcessorQuery;
    }
    /**
     * Resets all call counters before opening, so the counts describe only the current connection
     * session.
     */
    public boolean open() {
        indexProcessorTotal = 0;
        indexProcessorSelect = 0;
        indexProcessorExecute = 0;
        indexProcessorStatement = 0;
        indexProcessorQuery = 0;
        if (typeSQL == TypeSQL.SQLite) return conLite.open();
        else return conMy.open();
    }
    /**
     * Counted as a select; the lookup itself, and what def means on no row, belong to the
     * backend's getValueSQL.
     */
    public String getValueSQL(String query, String field, String def) {
        indexProcessorTotal++;
        indexProcessorSelect++;
        if (isMesCPU){
            addMesSQL("------------getValueSQL: "+Integer.toString(indexProcessorTotal));
            addMesSQL(query);
            addMesSQL("------------------------------------");
        }
        
        if (typeSQL == TypeSQL.SQLite) return conLite.getValueSQL(query, field, def);
        else return conMy.getValueSQL(query, field, def);
    }
    public boolean execute(String query) {
        indexProcessorExecute++;
        indexProcessorTotal++;
        if (isMesCPU){
            addMesSQL("------------execute: "+Integer.toString(indexProcessorTotal));
            addMesSQL(query);
            addMesSQL("------------------------------------");
        }
        
        if (typeSQL == TypeSQL.SQLite) return conLite.execute(query);
        else return conMy.execute(query);
    }
    /**
     * Backend messages come first, followed by this wrapper's own messages.
     */
    public String message() {
        if (typeSQL == TypeSQL.SQLite) return conLite.message + "\n" + message;
        else return conMy.message + "\n" + message;
    }
    public void clearMessage() {
        if (typeSQL == TypeSQL.SQLite){
            message = "";
            conLite.message = "";
        }
        else {
            message = "";
            conMy.message = "";
        }
    }
    /**
     * Builds a string concatenation for the active dialect, e.g. ("Code", "'-'", "Name") gives
     * Code || '-' || Name on SQLite and CONCAT(Code, '-', Name) on MySQL.
     */
    public String sumFieldString(String field1, String slash, String field2) {
        if (typeSQL == TypeSQL.SQLite) return field1 + " || " + slash + " || " + field2;
        else return " CONCAT("  + field1 + ", " + slash + ", " + field2 +") ";
    }
    /**
     * SQLite reports success without doing anything; only MySQL actually reconnects.
     */
    public boolean reconnect(){
        if (typeSQL == TypeSQL.SQLite) return true;
        else return conMy.reconnect();
    }
    public boolean isClosed() {
        if (typeSQL == TypeSQL.SQLite) return false;
        else return conMy.isClosed();
    }
    /**
     * An empty where adds no clause; any exception is logged under Error006 and def is returned
     * unchanged.
     */
    public String getValue(String tableName, String field, String where, String def) {
        String result = def;
        try {
            String SQL = " select " + field + " from " + tableName;
            if (!where.equals("")){
                SQL += " where " + where;
            }
            result = getValueSQL(SQL, field, result);
        } catch (Exception ex) {
            addMessage(Error006 + ": " + ex.getMessage());
        }
        return result;
    }
    public String getValueStr(String tableName, String field, String where, String def) {
        return ArbDbSQL.this.getValue(tableName, field, where, def);
    }

    /**
     * Delegates to getValue with a fixed GUID-shaped string as the default.
     */
    public String getValueGuid(String tableName, String field, String where) {
        return ArbDbSQL.this.getValue(tableName, field, where, "00000000-0000-0000-0000-000000000000");
    }
    /**
     * An empty string yields def silently; a non-numeric value also yields def but logs Error007.
     */
    public int getValueInt(String tableName, String field, String where, int def) {
        int result = def;
        String Num = ArbDbSQL.this.getValue(tableName, field, where, "");
        if (!Num.equals("")) {
            try {
                result = Integer.parseInt(Num);
            } catch (Exception ex) {
                addMessage(Error007 + ": " + ex.getMessage());
            }
        }
        return result;
    }
    /**
     * Aliases the aggregate as Num so the backend can read it by that name, with "0" as the
     * fallback text before conversion.
     */
    public int getValueMax(String tableName, String field, String where) {
        int result = 0;
        String SQL = " select Max(" + field + ") as Num from " + tableName;
        if (!where.equals("")){ SQL += " where " + where; }
        result = ArbConvert.StrToInt(ArbDbSQL.this.getValueSQL(SQL, "Num", "0"));
        return result;
    }
    public int getCount(String tableName, String where) {
        int result = 0;
        String SQL = " select Count(*) as Num from " + tableName;
        if (!where.equals("")){ SQL += " where " + where; }
        result = ArbDbSQL.this.getIntSQL(SQL, "Num", 0);
        return result;
    }
    /**
     * "1" and "0" map directly; anything else goes through Boolean.parseBoolean, so "TRUE" gives
     * true but "yes" gives false rather than def. Only an empty value keeps def.
     */
    public boolean getValueBool(String tableName, String field, String where, boolean def) {
        boolean result = def;
        String Num = ArbDbSQL.this.getValue(tableName, field, where, "");
        try {
            if (!Num.equals("")) {
                if (Num.equals("1")) result = true;
                else if (Num.equals("0")) result = false;
                else {
                   result = Boolean.parseBoolean(Num);
                }
            }
        } catch (Exception ex) {
            addMessage(Error009 + ": " + ex.getMessage());
        }
        return result;
    }
    public double getValueDouble(String tableName, String field, String where, double def) {
        double result = def;
        String Num = ArbDbSQL.this.getValue(tableName, field, where, "");
        if (!Num.equals("")) {
            try {
                result = Double.parseDouble(Num);
            } catch (Exception ex) {
                addMessage(Error010 + ": " + ex.getMessage());
            }
        }
        return result;
    }
    /**
     * The int default is turned into text for getValueSQL, and the returned text is converted back
     * with ArbConvert.
     */
    public int getIntSQL(String query, String field, int def) {
        return ArbConvert.StrToInt(ArbDbSQL.this.getValueSQL(query, field, Integer.toString(def)));
    }
    public double getDoubleSQL(String query, String field, double def) {
        return ArbConvert.StrToDouble(ArbDbSQL.this.getValueSQL(query, field, Double.toString(def)));
    }
    /**
     * Lines are concatenated with no separator until a line that is exactly "GO", which executes
     * the gathered text. Text after the last GO is not executed. Only IOException is caught;
     * execute failures do not change the result.
     */
    public boolean executeFile(int fileRaw) {
        boolean result = false;
        try {
            // Create a BufferedReader object to read data line by line from file
            String Line = "";
            String Lined = "";
            // get a raw resource
            InputStream input = activity.getResources().openRawResource(fileRaw);
            BufferedReader Buffered = new BufferedReader (new InputStreamReader(input));
            
            while((Line = Buffered.readLine()) != null){
                if (Line.equals("GO")){
                    execute(Lined);
                    Lined = "";
                }
                else {
                    Lined += Line;
                }
            }
            
            input.close();
            Buffered.close();
            result = true;
        } catch (IOException ex) {
            addMessage(Error012 + ": " + ex.getMessage());
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Splits the text on newlines and batches lines on "GO" the same way as the resource version,
     * but any trimmed leftover after the last GO is executed too.
     */
    public boolean executeFile(String allLine) {
        boolean result = false;
        try {
            String Line = "";
            String Lined = "";
            int I = 0;

            while (allLine.indexOf("\n")>0){
                I = allLine.indexOf("\n");
                Line = allLine.substring(0,I);
                allLine = allLine.substring(Line.length()+"\n".length(),allLine.length());
                
                if (Line.equals("GO")){
                    execute(Lined);
                    Lined = "";
                }
                else Lined += Line;
            }
            
            Lined = (Lined + allLine).trim();
            if (!Lined.equals("")){
                execute(Lined);
            }
            
            result = true;
        } catch (Exception ex) {
            addMessage(Error012 + ": " + ex.getMessage());
        }
        return result;
    }
    /**
     * Runs only the script blocks newer than versionCode. A trimmed line containing "//" marks a
     * version taken from its third character on; once a marker exceeds versionCode, enable stays
     * on for the rest of the file. With versionCode 5 and markers //4 then //6, blocks after //6
     * run. Marker lines clear the buffer, so text gathered while disabled is dropped. Executed
     * blocks are also echoed into message.
     */
    public boolean updateFile(int fileRaw, int versionCode) {
        boolean result = true;
        int v = 0;
        
        try {
            addMessage("updateFile: " + Integer.toString(versionCode));

            // Create a BufferedReader object to read data line by line from file
            String Line = "";
            String Lined = "";
            // get a raw resource
            InputStream input = activity.getResources().openRawResource(fileRaw);
            BufferedReader Buffered = new BufferedReader (new InputStreamReader(input));
            boolean enable = false;
            while((Line = Buffered.readLine()) != null){
                Line = Line.trim();
                if (Line.equals("GO")){
                    if (enable){
                        execute(Lined);
                        addMessage(Lined);
                        Lined = "";
                    }
                }
                else if (!Line.equals("")){
                    if (Line.indexOf("//")>=0){
                        //Version
                        if (!enable){
                            v = ArbConvert.StrToInt(Line.substring(2, Line.length()));
                            addMessage("v: " + Integer.toString(v));
                            if (v>versionCode) enable = true;
                            else enable = false;
                            if (enable) addMessage("start v: " + Integer.toString(v));
                        }
                        Lined = "";
                    }
                    else{
                        // Padding each line with spaces keeps words from adjacent lines apart in
                        // the joined statement.
                        Lined += " " + Line + " ";
                    }
                }
            }
            
            input.close();
            Buffered.close();
            result = true;
        } catch (IOException ex) {
            addMessage(Error013 + ": " + ex.getMessage());
            result = false;
        }
        return result;
    }
    /**
     * Counted as a query; both connections are handed to the cursor, which is given typeSQL to
     * choose between them.
     */
    public ArbDbCursor rawQuery(String SQL) throws Exception {
        indexProcessorTotal++;
        indexProcessorQuery++;
        if (isMesCPU){
            addMesSQL("------------rawQuery: "+Integer.toString(indexProcessorTotal));
            addMesSQL(SQL);
            addMesSQL("------------------------------------");
        }
        
            ArbDbCursor result;
            result = new ArbDbCursor(typeSQL, conLite, conMy, SQL);
            return result;
    }
    /**
     * Both backends give the column name at index 1 and its type at index 2.
     */
    public ArbDbCursor getColumnsName(String tableName) throws Exception {
        String SQL;
        if (typeSQL == TypeSQL.SQLite) SQL = "pragma table_info(" + tableName + ")";//name
        else SQL = "select ORDINAL_POSITION, COLUMN_NAME, DATA_TYPE from information_schema.COLUMNS where TABLE_SCHEMA = database() and TABLE_NAME = '" + tableName + "' order by ORDINAL_POSITION";
        return rawQuery(SQL);
    }
    /**
     * Counted as a statement; like rawQuery, both connections go to the statement along with
     * typeSQL.
     */
    public ArbDbStatement compileStatement(String SQL) throws Exception {
        indexProcessorTotal++;
        indexProcessorStatement++;
        if (isMesCPU){
            addMesSQL("------------compileStatement: "+Integer.toString(indexProcessorTotal));
            addMesSQL(SQL);
            addMesSQL("------------------------------------");
        }
        
        ArbDbStatement result;
        result = new ArbDbStatement(typeSQL, conLite, conMy, SQL);
        return result;
    }
    /**
     * Transactions exist only on the SQLite connection; on MySQL these calls do nothing.
     */
    public void beginTransaction() throws Exception {
        if (typeSQL == TypeSQL.SQLite) conLite.con.beginTransaction();
    }
    public void endTransaction(){
        if (typeSQL == TypeSQL.SQLite) conLite.con.endTransaction();
    }
    public void setTransactionSuccessful() throws Exception {
        if (typeSQL == TypeSQL.SQLite) conLite.con.setTransactionSuccessful();
    }
    public void setTransactionRollback() throws Exception {
        if (typeSQL == TypeSQL.SQLite){
        }
    }

    /**
     * Backups and restores are SQLite-only; MySQL returns an empty string here and false from
     * restoreDB.
     */
    public String backupDB(String dirPro, String NewDbName, String exportPath){
        if (typeSQL == TypeSQL.SQLite) return conLite.backupDB(dirPro, NewDbName, exportPath);
        else return "";
    }
    public String backupDB(String dirPro, String exportPath){
        if (typeSQL == TypeSQL.SQLite) return conLite.backupDB(dirPro, exportPath);
        else return "";
    }
    public boolean restoreDB(String backupDBPath){
        if (typeSQL == TypeSQL.SQLite) return conLite.restoreFile(backupDBPath);
        else return false;
    }

}
