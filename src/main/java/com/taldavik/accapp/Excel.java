/*
 * Moves table data between the app database and comma- or tab-separated text, which can be a file
 * on external storage, a bundled asset, or an in-memory string whose rows end with a semicolon.
 * The overloads that take only a table name get its column list from getFieldTable and wrap each
 * name in a RowSync. Importers match the header cells to those RowSyncs by name or translated name
 * and store each matched column position in RowSync.index. They then compile one parameterized
 * insert inside a transaction and bind every later row to it, adding generated GUID, Code, IsView
 * and Number values for columns the text lacks. Exporters write a header row of field names
 * followed by one row per selected record. Because importers set RowSync.index and never reset it,
 * each import needs a fresh RowSync array.
 */
package com.taldavik.accapp;

import android.os.Environment;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDirctory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Instances hold the separators, the storage directory prefix and the toast switch, and all the
 * import and export methods read them.
 */
public class Excel {

    /**
     * Only the file-based importTable reads this flag. When it is true, all rows of the table are
     * deleted before the first data row and numbering resumes from getMaxNumber. importFile
     * deletes the table every time.
     */
    public boolean isClearSatabaseBeforeSyncing = false;
    /**
     * RowSync.fieldType defaults to String, and none of the import or export paths here read it.
     */
    public enum FieldType
    {
        Integer,
        String,
        Boolean,
        Guid
    }

    /**
     * Describes one column to sync: its database name and, once a header has been parsed, the
     * column's position in that header.
     */
    public static  class RowSync {

        public String name = "";
        public FieldType fieldType = FieldType.String;
        /**
         * A value of -1 means no header cell has matched yet. Importers only assign a position to
         * entries that are still at -1, so the first header cell that matches a field keeps it.
         */
        public int index = -1;

        public RowSync(String fieldName) {
            name = fieldName;
        }
    }

    /**
     * Makes two passes over the column metadata, whose column 1 holds the name. The first pass
     * counts the columns not named NUMBER, the array is sized to that count, and the second pass
     * fills it. Number is left out because the importers always generate it. Example: columns
     * GUID, Name, Number, Code give {GUID, Name, Code}.
     */
    public static String[] getFieldTable(String table)
    {
        ArbDbCursor c = null;
        try
        {
            int count = 0;
            c = Global.con.getColumnsName(table);
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String f = c.getStr(1);
                // Both sides are uppercased, so "number" and "Number" are also skipped.
                if(!f.toUpperCase().equals("NUMBER"))
                    count++;
                c.moveToNext();
            }
            if (c != null)
                c.close();
            c = null;
            String[] nameFiled = new String[count];
            try
            {
                // The counter restarts at -1 and is pre-incremented, so the first name lands in
                // slot 0.
                count = -1;
                c = Global.con.getColumnsName(table);
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    String f = c.getStr(1);
                    if (!f.toUpperCase().equals("NUMBER"))
                    {
                        count++;
                        nameFiled[count] = f;
                    }
                    c.moveToNext();
                }
            }
            finally
            {
                if (c != null)
                    c.close();
                c = null;
            }
            return nameFiled;
        }
        catch (Exception e)
        {
            // The cursor is closed before the error is logged. If close itself throws, that
            // exception is logged in place of the original and null is returned.
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (Exception e1)
                {
                    Global.addError("075", e1);
                    return null;
                }
            }
            Global.addError("075", e);
            // The method returns null on any failure, and callers then stop without importing or
            // exporting anything.
            return null;
        }
    }

    /**
     * comma1 is the separator every exporter writes and the default for importers. comma2 is the
     * tab alternative that getComma can detect. enter ends each row in the strings that exportFile
     * builds and importFile parses.
     */
    private String comma1 = ",";
    private String comma2 = "\t";
    private String enter = ";";
    /**
     * File names are built as defPath + table + ".csv" relative to the external storage root.
     * defPath therefore needs a trailing separator for the file to land inside the directory that
     * createDir makes.
     */
    private String defPath = "";
    /**
     * When false, every showMes call does nothing. Errors still reach Global.addError.
     */
    private boolean isMes = true;

    public Excel(String path, boolean isMes)
    {
        defPath = path;
        this.isMes = isMes;
    }

    public void importTable(boolean isAssets, String table) {
        importTable(isAssets, table, "");
    }

    /**
     * An empty fileCSV makes importTable use defPath/table.csv. If getFieldTable returns null, the
     * next overload fails on fields.length, logs 089 and returns false.
     */
    public void importTable(boolean isAssets, String table, String fileCSV) {
        importTable(isAssets, table, getFieldTable(table), fileCSV);
    }

    public boolean importTable(boolean isAssets, String table, String[] fields, String fileCSV) {
        try {
            RowSync[] res = new RowSync[fields.length];
            for (int i = 0; i < fields.length; i++)
                res[i] = new RowSync(fields[i]);
            return importTable(isAssets, table, res, fileCSV);
        } catch (Exception e) {
            Global.addError("089", e);
            return false;
        }
    }

    /**
     * Counts the commas in every character except the last and picks comma if it finds any.
     * Otherwise it counts tabs the same way and picks tab if any turn up, falling back to comma.
     * Example: "Name\tCode\tPrice" gives tab. "Name," gives comma, because its only comma is the
     * excluded last character and no tab is found either.
     */
    public String getComma(String line) {
        String comma = "";
        int count = 0;
        for (int j = 0; j < line.length() - 1; j++) {
            String h = line.substring(j, j + 1);
            if (h.equals(comma1))
                count++;
        }
        if (count != 0) {
            comma = comma1;
        } else {
            for (int j = 0; j < line.length() - 1; j++) {
                String h = line.substring(j, j + 1);
                if (h.equals(comma2))
                    count++;
            }
            if (count != 0)
                comma = comma2;
            else
                comma = comma1;
        }
        return comma;
    }

    /**
     * Both overloads show a short toast with the text translated by Global.lang, one from a key
     * string and one from a resource id.
     */
    public void showMes(String mes)
    {
        if(isMes)
            Toast.makeText(Global.act, Global.lang.getLang(mes), Toast.LENGTH_SHORT).show();
    }

    public void showMes(int mesID)
    {
        if(isMes)
            Toast.makeText(Global.act, Global.lang.getLang(mesID), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole file into memory and repairs rows split across lines. The first row is then
     * mapped to fields, and every later row becomes one insert in a single transaction.
     * Afterwards, empty LatinName values are filled and NULL columns set to defaults. Returns true
     * after a completed pass, including when no row was inserted, and false on any failure.
     */
    public boolean importTable(boolean isAssets, String table, RowSync[] fields, String fileCSV) {
        // For these tables (exact, case-sensitive names), Code and IsView are never generated when
        // the file lacks them. GUID and Number still are.
        boolean isEnableBill = (table.equals("Bills")||table.equals("BillItems")||table.equals("EntryBonds")
                ||table.equals("EntryBondsItems")||table.equals("Bonds")||table.equals("Pos")
                ||table.equals("PosItems")||table.equals("UserOptions"));
        String comma = comma1;
        try {
        int number = 0;
        File sd = Environment.getExternalStorageDirectory();
        // Writable external storage is required unless the data comes from assets.
        if (sd.canWrite() || isAssets) {
            File db = null;

            // With no explicit path, the directory is created first and the file is looked up
            // under the storage root. A given fileCSV is used as an absolute or relative path as
            // is.
            if(fileCSV.equals(""))
            {
                ArbDirctory.createDir(defPath);
                String fileName = defPath + table + ".csv";
                db = new File(sd, fileName);
            }
            else
                db = new File(fileCSV);

            if (db.exists() || isAssets) {
                InputStream is = null;
                InputStreamReader isr = null;
                // Assets are always read from tables/<table>.csv, whatever fileCSV says. The raw
                // stream stays null in that case, which is why the finally block closes it only
                // for files.
                if (isAssets) {
                    String as = "tables/" + table + ".csv";
                    Global.addMes("importTable: " + as);
                    // No charset is given, so the reader uses the platform default, which is UTF-8
                    // on Android.
                    isr = new InputStreamReader(Global.act.getAssets().open(as));
                } else {
                    is = new FileInputStream(db);
                    isr = new InputStreamReader(is);
                }


                int indexRow = -1;

                int countInsert = 0;
                ArbDbStatement s = null;
                String nameField1 = "";
                String valueField = "";
                // These start true, meaning "generate this column". Each turns false once the
                // header maps the matching field.
                boolean isEnableGUID = true;
                boolean isEnableCode = true;
                boolean isEnableView = true;
                BufferedReader br = new BufferedReader(isr);
                try {

                    // countLine is the index of the last stored line, -1 for an empty file. In
                    // that case both loops are skipped and the method still runs the LatinName
                    // update and correctTable and returns true.
                    int countLine = -1;
                    // At most 100000 lines fit. A longer file throws out of this block into the
                    // outer catch, which logs 072 and returns false.
                    String[] lines = new String[100000];

                    String readLine = "";
                    while ((readLine = br.readLine()) != null) {
                        countLine++;
                        lines[countLine] = readLine;
                    }

                    // A row with fewer separators than the header is joined with the next line, if
                    // any; a row with more separators aborts the import.
                    int countComma = 0;
                    // errorCount counts consecutive joins and resets whenever a row matches the
                    // header. More than 50 joins in a row aborts the import with a toast.
                    int errorCount = 0;
                    for (int i = 0; i <= countLine; i++){
                        String s1 = lines[i];
                        // The header decides the separator and sets countComma, counting the same
                        // way getComma does (last character excluded). Example: "Name,Code,Price"
                        // gives 2.
                        if (i == 0)
                        {
                            comma = getComma(s1);
                            for (int j = 0; j < s1.length() - 1; j++) {
                                String h = s1.substring(j, j + 1);
                                if (h.equals(comma))
                                    countComma++;
                            }
                        }
                        else
                        {
                            int c1 = 0;
                            for (int j = 0; j < s1.length() - 1; j++) {
                                String h = s1.substring(j, j + 1);
                                if (h.equals(comma))
                                    c1++;
                            }
                            // The last line is never joined because i < countLine. Example: with 2
                            // header separators, row "Bread,1" followed by ",5" becomes
                            // "Bread,1,5". The rest shift up one slot, countLine drops by one, and
                            // i-- makes the loop recheck the merged row.
                            if(c1 < countComma && i < countLine) {
                                Global.addMes("i: " + Integer.toString(i));
                                Global.addMes("countComma: " + Integer.toString(countComma));
                                Global.addMes("c1: " + Integer.toString(c1));
                                Global.addMes("s1: " + s1);

                                // The line break is not kept; the two texts are joined directly.
                                lines[i] = lines[i] + lines[i + 1];
                                for (int t = i + 1; t < countLine; t++)
                                    lines[t] = lines[t + 1];
                                countLine--;
                                i--;
                                errorCount++;
                                if (errorCount > 50) {
                                    showMes(R.string.meg_there_error_file);
                                    return false;
                                }
                            }
                            else if(c1 > countComma) {
                                Global.addMes("i: " + Integer.toString(i));
                                Global.addMes("c2: " + Integer.toString(c1));
                                Global.addMes("s2: " + s1);
                                errorCount++;
                                showMes(R.string.meg_there_error_file);
                                return false;
                            }
                            else
                                errorCount = 0;
                        }
                    }

                    // Second pass: row 0 maps the header, and later rows are inserted only if at
                    // least one header cell matched a field, that is, when nameField1 is not
                    // empty.
                    for (int i = 0; i <= countLine; i++) {
                        String readL = lines[i];
                        indexRow++;
                        if (indexRow == 0) {
                            int indexWord = -1;
                            String sl = "";
                            // Cuts the text at the first separator over and over. A leading
                            // separator yields an empty cell, and whatever follows the last
                            // separator is the final cell, so "a,b," gives just "a" and "b". Empty
                            // header cells do not advance indexWord, so positions count only the
                            // non-empty header cells.
                            while (readL.indexOf(comma) >= 0 || readL.equals("") == false) {
                                if (readL.indexOf(comma) >= 0) {
                                    if (readL.indexOf(comma) == 0) {
                                        sl = "";
                                        readL = readL.substring(1, readL.length());
                                    } else {
                                        int indexComma = readL.indexOf(comma);
                                        sl = readL.substring(0, indexComma).trim().toUpperCase();
                                        readL = readL.substring(indexComma + 1, readL.length());
                                    }
                                } else {
                                    sl = readL.trim().toUpperCase();
                                    readL = "";
                                }
                                if (!sl.equals("")) {
                                    indexWord++;
                                    String holdField = "";
                                    // A cell matches a field by its name, ignoring case. It also
                                    // matches by the field's translated name, compared with the
                                    // already uppercased cell. For the first cell only, a match
                                    // also counts when the name starts at position 1, which allows
                                    // one extra leading character. Example: first cell "XNAME"
                                    // matches field Name.
                                    for (int j = 0; j < fields.length; j++) {
                                        if (fields[j].index == -1) {
                                            boolean isEnable = false;
                                            if (sl.toUpperCase().equals(fields[j].name.toUpperCase()))
                                                isEnable = true;
                                            else if (indexWord == 0 && sl.toUpperCase().indexOf(fields[j].name.toUpperCase()) == 1)
                                                isEnable = true;
                                            else if (sl.equals(Global.lang.getLang(fields[j].name)))
                                                isEnable = true;
                                            else if (indexWord == 0 && sl.indexOf(Global.lang.getLang(fields[j].name)) == 1)
                                                isEnable = true;
                                            if (isEnable) {
                                                fields[j].index = indexWord;
                                                holdField = fields[j].name;
                                            }
                                        }
                                    }
                                    // Column names and placeholders grow in step in header order,
                                    // for example "Name, Price" and "?, ?". Data rows are bound in
                                    // that same order.
                                    if (!holdField.equals("")) {
                                        if (!nameField1.equals("")) {
                                            nameField1 += ", ";
                                            valueField += ", ";
                                        }
                                        nameField1 += holdField;
                                        valueField += "?";
                                    }
                                }
                            }
                            // A generated column is dropped once the file supplies it, so GUID,
                            // Code or IsView from the file are never overwritten.
                            for (int j = 0; j < fields.length; j++) {
                                if (fields[j].name.toUpperCase().equals("GUID") && fields[j].index != -1)
                                    isEnableGUID = false;
                                if (fields[j].name.toUpperCase().equals("CODE") && fields[j].index != -1)
                                    isEnableCode = false;
                                if (fields[j].name.toUpperCase().equals("ISVIEW") && fields[j].index != -1)
                                    isEnableView = false;
                            }
                        } else if (nameField1.equals("") == false) {
                            // The insert is compiled and the transaction begun once, at the first
                            // data row. Example for Items with header "Name,Price": insert into
                            // Items (Name, Price, GUID, Code, IsView, Number) values (?, ?, ?, ?,
                            // ?, ?). For Bills it is (Name, Price, GUID, Number).
                            if (indexRow == 1) {
                                String sql = " insert into " + table;
                                sql += " (" + nameField1;
                                if (isEnableGUID)
                                    sql += ", GUID";
                                if (isEnableCode && !isEnableBill)
                                    sql += ", Code";
                                if (isEnableView && !isEnableBill)
                                    sql += ", IsView";
                                sql += ", Number) ";
                                sql += " values ";
                                sql += " (" + valueField;
                                if (isEnableGUID)
                                    sql += ", ? ";
                                if (isEnableCode && !isEnableBill)
                                    sql += ", ? ";
                                if (isEnableView && !isEnableBill)
                                    sql += ", ? ";
                                sql += ", ?) ";
                                s = Global.con.compileStatement(sql);
                                Global.con.beginTransaction();
                            }

                            // s stays null when no data row reached the compile step, and then
                            // rows are skipped.
                            if (s != null) {
                                int indexWord = -1;
                                try {
                                    // Unless this runs, number stays at its initial 0, so the
                                    // first inserted row gets Code and Number 1 whatever rows
                                    // already exist.
                                    if (indexRow == 1 && isClearSatabaseBeforeSyncing) {
                                        String sql = " delete from " + table;
                                        Global.con.execute(sql);
                                        number = Global.getMaxNumber(table);
                                    }
                                    int indexInsert = 0;
                                    String sl = "";
                                    // In data rows, every cell advances indexWord, empty or not.
                                    // Cells cut before a separator are trimmed; the final cell is
                                    // bound as it stands.
                                    while (readL.indexOf(comma) >= 0 || readL.equals("") == false) {
                                        if (readL.indexOf(comma) >= 0) {
                                            if (readL.indexOf(comma) == 0) {
                                                sl = "";
                                                readL = readL.substring(1, readL.length());
                                            } else {
                                                int indexComma = readL.indexOf(comma);
                                                sl = readL.substring(0, indexComma).trim();
                                                readL = readL.substring(indexComma + 1, readL.length());
                                            }
                                        } else {
                                            sl = readL;
                                            readL = "";
                                        }
                                        indexWord++;
                                        // A cell is bound as an integer when StrToInt with default
                                        // -1 yields something else. A Code cell is always bound as
                                        // text, which keeps values like "007" intact. A
                                        // ModifiedDate cell that is not an integer gets the
                                        // current date-time instead of its text. A cell reading
                                        // "-1" is bound as text because it equals the default.
                                        for (int j = 0; j < fields.length; j++) {
                                            if (fields[j].index == indexWord) {
                                                indexInsert++;
                                                if (ArbConvert.StrToInt(sl, -1) != -1 && !fields[j].name.toUpperCase().equals("CODE"))
                                                    s.bindInt(indexInsert, ArbConvert.StrToInt(sl, 1));
                                                else if(fields[j].name.toUpperCase().equals("MODIFIEDDATE"))
                                                    s.bindDateTime(indexInsert, Global.getDateTimeNow());
                                                else
                                                    s.bindStr(indexInsert, sl);
                                            }
                                        }
                                    }
                                    // indexInsert counts the file columns bound. A row that bound
                                    // none, such as a blank line, is skipped without using a
                                    // number. Generated values follow in the same order as in the
                                    // SQL: a new GUID, Code = number, IsView = 1 and Number =
                                    // number.
                                    if (indexInsert != 0) {
                                        number++;
                                        if (isEnableGUID)
                                            s.bindGuid(++indexInsert, Global.newGuid());
                                        if (isEnableCode && !isEnableBill)
                                            s.bindInt(++indexInsert, number);
                                        if (isEnableView && !isEnableBill)
                                            s.bindInt(++indexInsert, 1);
                                        s.bindInt(++indexInsert, number);
                                        countInsert++;
                                        s.executeInsert();
                                    }
                                } catch (Exception e) {
                                    // Any bind, insert or delete failure ends the transaction
                                    // without marking it successful, shows the download error,
                                    // logs 470 and returns false.
                                    Global.con.endTransaction();
                                    showMes(R.string.error_occurred_download);
                                    Global.addError("470", e);
                                    return false;
                                }
                            }
                        }
                    }
                    // The transaction is marked successful and ended only when at least one row
                    // went in. The toast then shows the translated table name and the count, for
                    // example "...: 12".
                    if (countInsert != 0) {
                        Global.con.setTransactionSuccessful();
                        Global.con.endTransaction();
                        showMes(Global.lang.getLang(R.string.synchronization_process_successfully) + " " + Global.lang.getLang(table) + ": " + Integer.toString(countInsert));
                    }

                    // For tables other than these five (compared case-insensitively), every empty
                    // or NULL LatinName is set from Name. This runs even when nothing was
                    // inserted.
                    if (!table.toUpperCase().equals("BILLS") && !table.toUpperCase().equals("BILLITEMS")
                            && !table.toUpperCase().equals("ENTRYBONDS") && !table.toUpperCase().equals("ENTRYBONDSITEMS") && !table.toUpperCase().equals("BONDS")) {
                        String sql = " Update " + table + " set  LatinName = Name  where COALESCE(LatinName, '') = '' ";
                        Global.con.execute(sql);
                    }
                    // correctTable then replaces the NULLs left in columns the file did not
                    // supply.
                    correctTable(table);
                    return true;

                } finally {
                    // For asset imports the raw stream is null, so only the reader is closed.
                    // Closing the BufferedReader also closes the InputStreamReader it wraps.
                    if(!isAssets)
                        is.close();
                    br.close();
                }


            } else
                showMes("File not found :" + table);
        }
        else
            showMes(R.string.mes_permission_create_file);
        }
        catch (Exception e)
        {
            // Any other failure, such as an unreadable file or too many lines, ends here and the
            // method returns false.
            showMes("There is an error in the file");
            Global.addError("072", e);
        }
        return false;
    }

    /**
     * Writes an empty template CSV for the table with only a header row. A null column list makes
     * the next overload return false.
     */
    public void defaultTable(String table)
    {
        defaultTable(table, getFieldTable(table));
    }

    /**
     * A null list from getFieldTable returns false before any file is touched.
     */
    public boolean defaultTable(String table, String[] fn)
    {
        if (fn == null)
            return false;
        RowSync[] res = new RowSync[fn.length];
        try
        {
            for(int i = 0; i < fn.length; i++)
                res[i] = new RowSync(fn[i]);
        }
        catch(Exception e)
        {
            Global.addError("224", e);
        }
        return defaultTable(table, res);
    }

    /**
     * Never overwrites: if defPath/table.csv exists it only shows a toast and returns false.
     * Otherwise it writes each name followed by a comma, for example "GUID,Name,Code," plus a
     * newline, in UTF-8. Any exception returns false without a log entry or toast.
     */
    public boolean defaultTable(String table, RowSync[] fn)
    {
        try {
            boolean result = false;
            String comma = comma1;
            String fileName = defPath + table + ".csv";
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                ArbDirctory.createDir(defPath);
                File db = new File(sd, fileName);
                if (db.exists()) {
                    showMes(R.string.meg_file_already_exists_complete_process);
                } else {
                    // This points to the same file as db, now opened for writing.
                    File root = Environment.getExternalStorageDirectory();
                    File gpxfile = new File(root, fileName);
                    FileOutputStream fos = null;
                    fos = new FileOutputStream(gpxfile);

                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    for (int i = 0; i < fn.length; i++) {
                        osw.append(fn[i].name);
                        osw.append(comma);
                    }
                    osw.append("\n");
                    osw.flush();
                    osw.close();
                    showMes(R.string.meg_create_file_been_successfully);
                    result = true;
                }
            } else {
                showMes(R.string.meg_have_permission_create_file);
            }
            return result;
        }
        catch(Exception e)
        {
            return  false;
        }


    }

    public boolean export(String table)
    {
        return export(table, getFieldTable(table));
    }

    public boolean export(String table, String[] field)
    {
        if (field == null)
            return false;
        RowSync[] res = new RowSync[field.length];
        try
        {
            for(int i = 0; i < field.length; i++)
                res[i] = new RowSync(field[i]);
        }
        catch(Exception e)
        {
            Global.addError("225", e);
        }
        return export(table, res);
    }

    /**
     * Exports only the GUID and LatinName columns to the same defPath/table.csv file as a full
     * export.
     */
    public boolean exportName(String table)
    {
        RowSync[] res = new RowSync[2];
        try
        {
            res[0] = new RowSync("GUID");
            res[1] = new RowSync("LatinName");
        }
        catch(Exception e)
        {
            Global.addError("225", e);
        }
        return export(table, res);
    }

    /**
     * Refuses to overwrite an existing defPath/table.csv. Otherwise it writes the header, then
     * queries the same columns in the same order and writes each record on a new line, with every
     * value followed by a comma. Returns true on success; a database or write error is logged as
     * 226, shown in a toast, and returns false.
     */
    public boolean export(String table, RowSync[] field)
    {
        String comma = comma1;
        try
        {
            String fileName = defPath + table + ".csv";
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite())
            {
                ArbDirctory.createDir(defPath);
                File db = new File(sd, fileName);
                if (db.exists())
                {
                    showMes(R.string.meg_file_already_exists_complete_process);
                    return false;
                }
                else
                {
                    String field1 = "";
                    File root = Environment.getExternalStorageDirectory();
                    File gpxfile = new File(root, fileName);
                    FileOutputStream fos = null;
                    fos = new FileOutputStream(gpxfile);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    int i;
                    for (i = 0; i < field.length; i++)
                    {
                        if(!field1.equals(""))
                            field1 += ", ";
                        field1 += field[i].name;
                        osw.append(field[i].name);
                        osw.append(comma);
                    }
                    // The column list in the query is the field names joined with ", ", so every
                    // name has to exist in the table or the query fails.
                    String sql = " SELECT " + field1 + " from " + table;

                    ArbDbCursor c = null;
                    try
                    {
                        c = Global.con.rawQuery(sql);
                        c.moveToFirst();
                        while (c.isAfterLast() == false)
                        {
                            osw.append("\n");
                            for (i = 0; i < field.length; i++)
                            {
                                if(!field1.equals(""))
                                    field1 += ", ";
                                field1 += field[i].name;
                                // Values are fetched by column name, so the order of the cursor's
                                // columns does not matter.
                                osw.append(c.getStr(c.getColumnIndex(field[i].name)));
                                osw.append(comma);
                            }
                            c.moveToNext();
                        }
                    }
                    catch (Exception e)
                    {
                        // The writer is closed before rethrowing. The file already created stays
                        // on disk, so a later export of this table stops at the exists check until
                        // it is removed.
                        osw.close();
                        throw e;
                    }
                    finally
                    {
                        if (c != null)
                            c.close();
                        c = null;
                    }
                    // Rows start with a newline, so this final newline ends the last row.
                    osw.append("\n");
                    osw.flush();
                    osw.close();
                    showMes(R.string.meg_export_file_been_successfully);
                    return true;
                }
            }
            else
            {
                showMes(R.string.meg_have_permission_create_file);
                return false;
            }

        }
        catch (Exception e)
        {
            Global.addError("226", e);
            showMes(R.string.meg_error_occurred_export_process);
            return false;
        }
    }

    /**
     * Builds the table's content as a string instead of a file, using getFieldTable for the
     * columns. Returns "" when that list is null.
     */
    public String exportFile(String table)
    {
        return exportFile(table, getFieldTable(table));
    }

    public String exportFile(String table, String[] field)
    {
        if (field == null)
            return "";
        RowSync[] res = new RowSync[field.length];
        try
        {
            for(int i = 0; i < field.length; i++)
                res[i] = new RowSync(field[i]);
        }
        catch(Exception e)
        {
            Global.addError("227", e);
        }
        return exportFile(table, res);
    }

    /**
     * Uses the same layout as export, but rows end with ';' instead of a newline. Example: fields
     * GUID, Name and one record give "GUID,Name,;g1,Bread,;". Returns "" on any failure.
     * importFile reads this format.
     */
    public String exportFile(String table, RowSync[] field)
    {
        String comma = comma1;
        try
        {
            String field1 = "";
            String fileClient = "";

            int i;
            for (i = 0; i < field.length; i++)
            {
                if(!field1.equals(""))
                    field1 += ", ";
                field1 += field[i].name;
                fileClient += field[i].name;
                fileClient += comma;
            }
            String sql = " SELECT " + field1 + " from " + table;
            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                while (c.isAfterLast() == false)
                {
                    // The separator comes before each record, and the one after the loop ends the
                    // last record, so every row, including the header, ends with ';'.
                    fileClient += enter;
                    for (i = 0; i < field.length; i++)
                    {
                        if(!field1.equals(""))
                            field1 += ", ";
                        field1 += field[i].name;
                        fileClient += c.getStr(c.getColumnIndex(field[i].name));
                        fileClient += comma;
                    }
                    c.moveToNext();
                }
            }
            finally
            {
                if (c != null)
                    c.close();
                c = null;
            }
            fileClient += enter;
            return fileClient;

        }
        catch (Exception e)
        {
            Global.addError("130", e);
            return "";
        }
    }

    public void importFile(String table, String file)
    {
        importFile(table, getFieldTable(table), file);
    }

    public boolean importFile(String table, String[] fields, String file) {
        try {
            RowSync[] res = new RowSync[fields.length];
            for (int i = 0; i < fields.length; i++)
                res[i] = new RowSync(fields[i]);
            return importFile(table, res, file);
        } catch (Exception e) {
            Global.addError("089", e);
            return false;
        }
    }

    /**
     * Parses the string built by exportFile: rows end with ';', cells are split on comma only, and
     * no separator detection or line repair happens. Header matching accepts a field name anywhere
     * in the first cell, not only at position 1. ModifiedDate gets no special treatment. There are
     * no toasts, LatinName update or correctTable call. Returns true even when nothing was
     * inserted.
     */
    public boolean importFile(String table, RowSync[] fields, String file) {
        boolean isEnableBill = (table.equals("Bills")||table.equals("BillItems")||table.equals("EntryBonds")
                ||table.equals("EntryBondsItems")||table.equals("Bonds")||table.equals("Pos")
                ||table.equals("PosItems")||table.equals("UserOptions"));
        String comma = comma1;
        try
        {
            int number = 0;

                int indexRow = -1;
                int countInsert = 0;
                ArbDbStatement s = null;
                String nameField1 = "";
                String valueField = "";
                boolean isEnableGUID = true;
                boolean isEnableCode = true;
                boolean isEnableView = true;
                    // The loop continues only while a ';' remains past position 0. It stops at a
                    // row that starts with ';' (an empty row), and any text after the last ';' is
                    // ignored. Example: "A,B,;x,y,;" gives rows "A,B," and "x,y,".
                    while (file.indexOf(enter) > 0) {
                        int indexEnter = file.indexOf(enter);
                        // Each row is trimmed as a whole before its cells are split.
                        String readLine = file.substring(0, indexEnter).trim();
                        file = file.substring(indexEnter + 1, file.length());
                        indexRow++;
                        if (indexRow == 0) {
                            int indexWord = -1;
                            String sl = "";
                            while (readLine.indexOf(comma) >= 0 || readLine.equals("") == false) {
                                if (readLine.indexOf(comma) >= 0) {
                                    if (readLine.indexOf(comma) == 0) {
                                        sl = "";
                                        readLine = readLine.substring(1, readLine.length());
                                    } else {
                                        int indexComma = readLine.indexOf(comma);
                                        sl = readLine.substring(0, indexComma).trim().toUpperCase();
                                        readLine = readLine.substring(indexComma + 1, readLine.length());
                                    }
                                } else {
                                    sl = readLine.trim().toUpperCase();
                                    readLine = "";
                                }
                                if (!sl.equals("")) {
                                    indexWord++;
                                    String holdField = "";
                                    for (int j = 0; j < fields.length; j++) {
                                        if (fields[j].index == -1) {
                                            boolean isEnable = false;
                                            // Same matching as importTable, except that indexOf >=
                                            // 0 lets the first cell match any field whose name
                                            // appears anywhere in it. Example: "GUIDNAME" matches
                                            // both GUID and Name.
                                            if (sl.toUpperCase().equals(fields[j].name.toUpperCase()))
                                                isEnable = true;
                                            else if (indexWord == 0 && sl.toUpperCase().indexOf(fields[j].name.toUpperCase()) >= 0)
                                                isEnable = true;
                                            else if (sl.equals(Global.lang.getLang(fields[j].name)))
                                                isEnable = true;
                                            else if (indexWord == 0 && sl.indexOf(Global.lang.getLang(fields[j].name)) >= 0)
                                                isEnable = true;
                                            if (isEnable) {
                                                fields[j].index = indexWord;
                                                holdField = fields[j].name;
                                            }
                                        }
                                    }
                                    if (!holdField.equals("")) {
                                        if (!nameField1.equals("")) {
                                            nameField1 += ", ";
                                            valueField += ", ";
                                        }
                                        nameField1 += holdField;
                                        valueField += "?";
                                    }
                                }
                            }
                            for (int j = 0; j < fields.length; j++) {
                                if (fields[j].name.toUpperCase().equals("GUID") && fields[j].index != -1)
                                    isEnableGUID = false;
                                if (fields[j].name.toUpperCase().equals("CODE") && fields[j].index != -1)
                                    isEnableCode = false;
                                if (fields[j].name.toUpperCase().equals("ISVIEW") && fields[j].index != -1)
                                    isEnableView = false;
                            }
                        } else if (nameField1.equals("") == false) {
                            if (indexRow == 1) {
                                String sql = " insert into " + table;
                                sql += " (" + nameField1;
                                if (isEnableGUID)
                                    sql += ", GUID";
                                if (isEnableCode && !isEnableBill)
                                    sql += ", Code";
                                if (isEnableView && !isEnableBill)
                                    sql += ", IsView";
                                sql += ", Number) ";
                                sql += " values ";
                                sql += " (" + valueField;
                                if (isEnableGUID)
                                    sql += ", ? ";
                                if (isEnableCode && !isEnableBill)
                                    sql += ", ? ";
                                if (isEnableView && !isEnableBill)
                                    sql += ", ? ";
                                sql += ", ?) ";
                                s = Global.con.compileStatement(sql);
                                Global.con.beginTransaction();
                            }

                            if (s != null) {
                                int indexWord = -1;
                                try {
                                    // Unlike importTable, this ignores
                                    // isClearSatabaseBeforeSyncing and always empties the table
                                    // before the first data row. Numbering then resumes from
                                    // getMaxNumber.
                                    if (indexRow == 1) {
                                        String sql = " delete from " + table;
                                        Global.con.execute(sql);
                                        number = Global.getMaxNumber(table);
                                    }
                                    int indexInsert = 0;
                                    String sl = "";
                                    while (readLine.indexOf(comma) >= 0 || readLine.equals("") == false) {
                                        if (readLine.indexOf(comma) >= 0) {
                                            if (readLine.indexOf(comma) == 0) {
                                                sl = "";
                                                readLine = readLine.substring(1, readLine.length());
                                            } else {
                                                int indexComma = readLine.indexOf(comma);
                                                sl = readLine.substring(0, indexComma).trim();
                                                readLine = readLine.substring(indexComma + 1, readLine.length());
                                            }
                                        } else {
                                            sl = readLine;
                                            readLine = "";
                                        }
                                        indexWord++;
                                        for (int j = 0; j < fields.length; j++) {
                                            if (fields[j].index == indexWord) {
                                                indexInsert++;
                                                // Integer-looking cells other than Code are bound as
                                                // integers, everything else as text.
                                                if (ArbConvert.StrToInt(sl, -1) != -1 && !fields[j].name.toUpperCase().equals("CODE"))
                                                    s.bindInt(indexInsert, ArbConvert.StrToInt(sl, 1));
                                                else
                                                    s.bindStr(indexInsert, sl);
                                            }
                                        }
                                    }
                                    if (indexInsert != 0) {
                                        number++;
                                        if (isEnableGUID)
                                            s.bindGuid(++indexInsert, Global.newGuid());
                                        if (isEnableCode && !isEnableBill)
                                            s.bindInt(++indexInsert, number);
                                        if (isEnableView && !isEnableBill)
                                            s.bindInt(++indexInsert, 1);
                                        s.bindInt(++indexInsert, number);
                                        countInsert++;
                                        s.executeInsert();
                                    }
                                } catch (Exception e) {
                                    // A failure ends the transaction without marking success, logs
                                    // 472 and returns false.
                                    Global.con.endTransaction();
                                    Global.addError("472", e);
                                    return false;
                                }
                            }
                        }
                    }
                    if (countInsert != 0) {
                        Global.con.setTransactionSuccessful();
                        Global.con.endTransaction();
                    }

            // Reached after the last row, whether or not any row went in.
            return true;
        }
        catch (Exception e)
        {
            Global.addError("131", e);
            return false;
        }
    }

    /**
     * For each column reported by getColumnsName, runs one update that replaces NULLs with a
     * default chosen from the declared type in cursor column 2. Failures are logged as 073 and
     * stop the remaining columns.
     */
    public void correctTable(String table)
    {
        try
        {
        Global.addMes("correctTable: " + table);
        ArbDbCursor c = null;
        try
        {
            c = Global.con.getColumnsName(table);
            c.moveToFirst();
            while (c.isAfterLast() == false)
            {
                String field = c.getStr(1);
                String up = "''";
                // The type match is exact after lowercasing, so "INT" matches but "integer" or
                // "varchar(50)" fall through to ''.
                String type = c.getStr(2).toLowerCase();
                // Example: an int column Price gives " update Items set Price = 0 where Price IS
                // NULL ". A datetime column gets the current time as a quoted literal, and
                // uniqueidentifier gets the fixed literal below.
                if(type.equals("int") || type.equals("float"))
                    up = "0";
                else if(type.equals("datetime"))
                    up = "'" + Global.getDateTimeNow() + "'";
                else if(type.equals("uniqueidentifier"))
                    up = "'00000000-0000-0000-0000-000000000000'";
                String sql = " update " + table + " set " + field + " = " + up + " where " + field + " IS NULL ";
                Global.con.execute(sql);
                c.moveToNext();
            }
        }
        finally
        {
            if (c != null)
                c.close();
            c = null;
        }
        }catch(Exception e)
        {
            Global.addError("073", e);
        }
    }

    /**
     * Reads a raw resource line by line and sets Name for the row whose GUID equals the first
     * field. The reader uses the platform default charset. Any failure is logged as 131, and the
     * rest of the lines are skipped.
     */
    public void changeLanguageTable(String table, int resourceId)
    {
        try
        {
            InputStream is = Global.act.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            try
            {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Lines with no comma, or a comma at position 0, are skipped.
                if (line.indexOf(",") > 0) {
                    int index = line.indexOf(",");
                    String guid = line.substring(0, index).trim();
                    line = line.substring(index + 1, line.length());
                    // The name runs up to the next comma, trimmed. If there is no further comma,
                    // it is the rest of the line untrimmed. Example: "g1, Bread ,x" gives GUID
                    // "g1" and name "Bread".
                    String name = line;
                    index = line.indexOf(",");
                    if(index > 0)
                        name = line.substring(0, index).trim();
                    // Single quotes are doubled in both values because they are written straight
                    // into SQL string literals.
                    String sql = " update " + table + " set  Name = '" + name.replace("'", "''") + "'  where GUID = '" + guid.replace("'", "''") + "' ";
                    Global.con.execute(sql);
                }
            }
            }
            finally
            {
            is.close();
            br.close();
            }
        }
        catch(Exception e)
        {
            Global.addError("131", e);
        }



    }

}
