/*
 * Holds the database module's shared static state and the helpers that use it: the main activity,
 * the main database connection, a local SQLite catalogue, the language table and a text log.
 * openConnection opens the configured database. It then either builds the schema from raw SQL
 * scripts or runs the upgrade path, setUpdateFile followed by setUpdateSql. openConnectionDB
 * prepares the local catalogue and seeds its db table through loadDatabase. Most helpers read the
 * static fields directly, so activity and connection must be assigned first, and lang too wherever
 * translated text is needed; reloadLang is what assigns lang. Most methods catch their own errors,
 * append them to message through addError, and return a default such as false, 0 or an empty
 * string.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbactivity.ArbLang;
import com.dalvevex.arbactivity.ArbLangActivity;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSQLiteDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ArbDbGlobal {
    
    //Activities/////////////////Activities
    public static ArbDbMainActivity activity;
    ////////////////////////////////////////////
    //Sql Connection/////////////////SQL Connection
    public static ArbDbSQL con;
    /**
     * Local SQLite database named Database, opened by openConnectionDB; it holds the Options
     * version marker and the db table of database entries.
     */
    public static ArbSQLiteDB conDB;
    
	public static final String nullGUID ="00000000-0000-0000-0000-000000000000";
    public static String userGUID = "00000000-0000-0000-0000-000000000000";
	//Lang////////////////////Lang
	public static ArbLang lang;
	/**
	 * Running text log: each addMes or addError call appends one line after this initial value.
	 */
	public static String message = "Hi";
    /**
     * Settings used by openConnection to build con; its type chooses the SQLite or MySQL scripts
     * and SQL dialect, and its database name is compared with the stored version.
     */
    public static ArbDbSQL.TConnection connection =  new ArbDbSQL.TConnection(0);
	//Methods/////////////////Methods

    public static String encrypt(String source) {
        // Encrypts with ArbAES under a fixed key; any exception is swallowed and the empty initial
        // value returned, so callers cannot tell a failure from an empty result.
        String pass ="";
        try {
            ArbAES aes = new ArbAES();
            pass = aes.encrypt(source, "<AES_KEY>");
        } catch (Exception ex) {
        }
        return pass;
    }

    public static String decrypt(String source) {
        // Inverse of encrypt under the same key, with the same swallow-and-return-empty behaviour
        // on exceptions.
        String pass ="";
        try {
            ArbAES aes = new ArbAES();
            pass = aes.decrypt(source, "<AES_KEY>");
        } catch (Exception ex) {
        }
        return pass;
    }


    /**
     * Opens the main database and brings its schema up to date, returning true only when con.open
     * succeeds and no exception escapes the steps after it.
     */
    public static boolean openConnection(ArbDbStyleActivity activity){
		boolean ret = false;
		try {
			addMes("---------------------openConnection");

            //reset settings held in memory
            ArbDbSetting.clearMemorySetting();

			// The parameter activity, which shadows the static field, is what ArbDbSQL receives,
			// while the toast below uses the static ArbDbGlobal.activity, so both must be valid.
			con = new ArbDbSQL(activity, connection);
			if(con.open()){
				Toast.makeText(ArbDbGlobal.activity, R.string.android_open_database, Toast.LENGTH_SHORT).show();
				ret = true;

				// getVersion yields the stored version text at index 0 and the stored version code
				// at index 1; when the text differs from connection.database, the database is
				// treated as new.
				String[]res = ArbDbSetting.getVersion();
				addMes("Version: " +  res[0]);
				addMes("VersionCode: " + res[1]);
				String version = res[0];
				int versionCode = ArbConvert.StrToInt(res[1]);
				if (!version.equals(connection.database)) {
					addMes("---------------------create Table: " + connection.database);
					
					// New database: the table script matching the server type runs first, then the
					// start settings, then the default accounts when isAutoAccountDef is set.
					if (connection.type == ArbDbSQL.TypeSQL.SQLite) {
						//createTables
						con.executeFile(R.raw.tables_sqlite);
					} else {
						con.executeFile(R.raw.tables_mysql);
					}        
					
					//create User System
					con.executeFile(R.raw.start_setting); 
					
					//create Default accounts
                    if(ArbDbTypeApp.isAutoAccountDef)
					    con.executeFile(R.raw.account_def);
					
					// Stamping the version with the database name and the app's current code sends
					// later opens to the update branch, starting after this code rather than from
					// zero.
					ArbDbSetting.setVersion(connection.database);
					ArbDbSetting.setVersionCode(ArbGlobal.getVersionCode(activity));
				} else {
					//update version
					addMes("---------------setUpdateFile");
					// Existing database: only steps newer than the stored code are applied.
					setUpdateFile(activity, versionCode);
				}
			} else {
				for (int i = 0; i < 10; i++) {
					ArbDbGlobal.showMes(R.string.meg_error_in_the_database);
				}
			}

		} catch (Exception e) {
			// Any failure, including one after a successful open, is logged under 0064 and
			// reported as false.
			addError("0064", e);
			ret = false;
		}
		return ret;
	}
	/**
	 * Opens the local catalogue and makes sure its schema exists before seeding it; returns true
	 * once loadDatabase has run, false when the open fails or throws.
	 */
	public static boolean openConnectionDB(ArbDbStyleActivity activity){
		boolean ret = false;
		try {
			conDB = new ArbSQLiteDB(activity, "Database");
			if(conDB.open()){
				// An Options row with key Version and Name 'data' marks the schema as created;
				// without it the fallback value differs from 'data' and the tables script runs.
				String version = conDB.getValueStr("Options","Name","key = 'Version'", "");
                if (!version.equals("data")) {
                    conDB.executeFile(R.raw.tables_db);
                    // Delete before insert keeps a single Version row even if one with another
                    // Name already exists.
                    String sql = " delete from Options where key = 'Version' ";
                    conDB.execute(sql);
                    sql = " insert into Options ( key, Name) values ('Version', 'data')";
                    conDB.execute(sql);
                }		
				
				loadDatabase();
				ret = true;
            }
        } catch (Exception e) {
			ArbDbGlobal.addError("0064", e);
        }
		return ret;
	}

	/**
	 * Seeds the db table from ArbDbSetting.database1 only while the table is empty, so repeated
	 * opens never add the entries twice.
	 */
	public static void loadDatabase() {
		if (conDB.getCount("db", "") == 0){
			try{
				// database1 is a semicolon-terminated list: Main;-;Store; gives three rows, Main
				// and Store with IsView 1 and - with IsView 0; text after the last semicolon is
				// not inserted.
				String database = ArbDbSetting.database1.trim();
				String sql = ""
					+ " insert into db  (Text, Server, Database, Username, Password, Date, Type, IsView, GUID) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";

				// Compiled once and rebound for each entry; every position is bound on each pass,
				// so no value carries over from the previous row.
				SQLiteStatement insert = conDB.con.compileStatement(sql); 
				// indexOf must be above zero, so an empty entry, such as a leading semicolon, ends
				// the loop at that point.
				while (database.indexOf(";") > 0) {
					int p = database.indexOf(";");
					String key = database.substring(0, p);
					database = database.substring(p + 1, database.length());
					
					// The entry text fills both Text and Database; Server, Username and Password
					// start blank and Type starts at 0.
					insert.bindString(1,  key); 
					insert.bindString(2,  ""); 
					insert.bindString(3,  key); 
					
					insert.bindString(4,  ""); 
					insert.bindString(5,  ""); 
					// Date is today at midnight from getDateNow, and each row gets its own new
					// GUID.
					insert.bindString(6,  ArbDbGlobal.getDateNow()); 
					
					insert.bindLong(7,  0); 
					  
					if (key.equals("-")) {
						insert.bindLong(8,  0); 
					} else {
						insert.bindLong(8,  1); 
					}
					insert.bindString(9,  ArbDbGlobal.newGuid()); 
					insert.executeInsert();      
				}
				insert.close();
				
			} catch (Exception e) {
				ArbDbGlobal.addError("0064", e);
			}
		}	
	}
	/**
	 * Runs the update script for the server type only when the stored code is below the app's
	 * code, then records the new code and runs the code-based steps; an equal or higher stored
	 * code does nothing.
	 */
	public static void setUpdateFile(ArbDbStyleActivity activity, int versionCodeSetting) {
		try {
			int versionCodeApp = ArbGlobal.getVersionCode(activity);
			
			if (versionCodeSetting < versionCodeApp) {
				if (connection.type == ArbDbSQL.TypeSQL.SQLite) {
					con.updateFile(R.raw.update_sqlite, versionCodeSetting);
				} else {
					con.updateFile(R.raw.update_mysql, versionCodeSetting);
				}
				
				// The new code is stored before setUpdateSql runs, so the script is not replayed
				// on the next open whatever those steps do.
				ArbDbSetting.setVersionCode(versionCodeApp);
				setUpdateSql(versionCodeSetting, versionCodeApp);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0064", e);
		}
	}     
	/**
	 * Visits each version code after the stored one up to the app's code. Example: stored 10285
	 * and app 10290 visit 10286 to 10290, so the 10288 step runs once; a stored 10288 skips it
	 * because the loop starts at 10289.
	 */
	public static void setUpdateSql(int versionCodeSetting, int versionCodeApp)
	{
		try{
			for(int i = versionCodeSetting + 1; i <= versionCodeApp; i++){
				addMes("setUpdateSql: " + Integer.toString(i));

				if (i == 10288) {
					// That step calls changeLanguageTable on PosPatterns only when the stored
					// indexLangDB setting is 1, and it needs the static activity.
					if(ArbDbSetting.getInt("indexLangDB", 0, ArbDbGlobal.nullGUID) == 1){
						addMes("setUpdateSql: OK");
						activity.changeLanguageTable("PosPatterns");
					}
				}

			}
		} catch (Exception e) { 
			ArbDbGlobal.addError("0064", e);
		}
		
	}

	/***********************************************************************************/
	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Error >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
 	/***********************************************************************************/
    public static void addMes(String string) {
			message = message + "\n" + string;
    }
    public static void addError(String numError, Exception e) {
			// Records the code and the exception message only; the same code, such as 0064, is
			// shared by several methods.
			message = message + "\n" + "Error:" +  numError + ": " + e.getMessage();
    }

    public static String newGuid() {
       UUID uuid = UUID.randomUUID();
       // A random UUID in upper case, the 36-character hyphenated form, as written to the GUID
       // columns.
       return uuid.toString().toUpperCase(); 
    }

    //largest Number in the table
    public static int getMaxNumber(String nameTable){
        return getMaxNumber(nameTable, "");
    }
    //largest Number in the table
    public static int getMaxNumber(String nameTable, String where){
        // Largest value of the Number column through con.getValueMax, filtered by where when it is
        // not empty.
        return ArbDbGlobal.con.getValueMax(nameTable, "Number", where);
    }

    /**
     * Fits a value inside a single-quoted SQL literal by doubling each quote, so it's becomes
     * it''s; MySQL also gets its backslashes doubled, since its string literals treat backslash as
     * an escape. String.valueOf turns a null value into the text null.
     */
    private static String escapeValue(String value) {
        String text = String.valueOf(value);
        if (connection.type == ArbDbSQL.TypeSQL.MySQL)
            text = text.replace("\\", "\\\\");
        return text.replace("'", "''");
    }

    //when save row new
    public static boolean checkCode(String nameTable, String code, String where) {
        String w = " Code = '" + escapeValue(code) + "' ";
        if(!where.equals(""))
            w += " and " + where;

        int count =  ArbDbGlobal.con.getCount(nameTable, w);

        if(count == 0 )
            return true;

        return false;

    }
    //when save row edit
    public static boolean checkCode(String nameTable, String code, String guid, String where) {
        // Edit variant: the row with the given GUID is excluded, so saving a row with its own
        // unchanged code still returns true.
        String w = " GUID <> '" + escapeValue(guid) + "' and Code = '" + escapeValue(code) + "' ";
        if(!where.equals(""))
            w += " and " + where;
        int count =  ArbDbGlobal.con.getCount(nameTable, w);
        if(count == 0 )
            return true;

        return false;

    }

    public static boolean checkName(String nameTable, String name, String where) {
        // Same rule as checkCode, applied to the Name column for a new row.
        String w = " Name = '" + escapeValue(name) + "' ";
        if(!where.equals(""))
            w += " and " + where;

        int count =  ArbDbGlobal.con.getCount(nameTable, w);
        if(count == 0 )
            return true;

        return false;

    }
    public static boolean checkName(String nameTable, String name, String guid, String where) {
        // Edit variant for Name, excluding the row being edited by its GUID.
        String w = " GUID <> '" + escapeValue(guid) + "' and Name = '" + escapeValue(name) + "' ";
        if(!where.equals(""))
            w += " and " + where;
        int count =  ArbDbGlobal.con.getCount(nameTable, w);
        if(count == 0 )
            return true;

        return false;

    }

    //when save row new
    public static boolean checkBarcode(String nameTable, String barcode){

        // A barcode is free only if it matches none of the three barcode columns in any row, so a
        // value held as another row's second or third barcode is rejected too.
        String b = escapeValue(barcode);
        int count =  ArbDbGlobal.con.getCount(nameTable, " (Barcode = '" + b + "' or Barcode2 = '" + b + "' or Barcode3 = '" + b + "') ");

        if(count == 0 )
            return true;

        return false;

    }
    //when save row edit
    public static boolean checkBarcode(String nameTable, String barcode, String guid){
        String b = escapeValue(barcode);
        // The OR group is parenthesised so the GUID exclusion applies to all three columns, not
        // only the first.
        int count =  ArbDbGlobal.con.getCount(nameTable, " (GUID <> '" + escapeValue(guid) + "') and (Barcode = '" + b + "' or Barcode2 = '" + b + "' or Barcode3 = '" + b + "') ");

        if(count == 0 )
            return true;

        return false;

    }

    	//Lang////////////////////Lang
	public static void setLayoutLang(ArbLangActivity activityMain, int layout){
		try {

			// The id must name a LinearLayout; a missing id or another layout type ends in an
			// exception logged as 0068.
			LinearLayout layoutAll = (LinearLayout) activityMain.findViewById(layout);
			activityMain.setLayoutLang(ArbDbGlobal.lang, layoutAll);


		} catch (Exception ex) {
			ArbDbGlobal.addError("0068", ex);
		}
	}

    public static String getLang(String text){
        // Unlike the int overload there is no fallback here, so lang must already be loaded.
        return lang.getLang(text);
    }
	public static String getLang(int textID){
        // Before reloadLang has run, the text comes straight from the main activity's string
        // resource.
        if(lang == null)
        	return activity.getString(textID);

        return lang.getLang(textID);
    }
    public static void setColorLayout(ArbStyleActivity activity, int layout){
        // Shorthand forms pass a null dialog, so the activity branch is taken; the first also sets
        // isAsStart.
        setColorLayout(activity, null, layout, true);
    }
    public static void setColorLayout(ArbStyleActivity activity, int layout, boolean isAsStart){
        setColorLayout(activity, null, layout, isAsStart);
    }

    public static void gravityTextView(Dialog dialog, int idTextView) {
       activity.gravityTextView(dialog, idTextView);
    }


    /**
     * Sizes a layout for typeSize, then recolors it from the style last drawn to the current
     * styleIndex with six source-to-target pairs: the button drawable and five colors. The
     * activity is used when not null, otherwise the dialog. Nothing is recolored when current and
     * previous styles match, unless isAsStart is set and the style is 1 or 2.
     */
    public static void setColorLayout(ArbStyleActivity activity, Dialog dialog, int layout, boolean isAsStart) {

        try {

            if(activity != null)
                ArbDbGlobal.activity.setSizeLayout(activity, layout, ArbDbSetting.typeSize);
            else
                ArbDbGlobal.activity.setSizeLayout(dialog, layout, ArbDbSetting.typeSize);


            // Style 0 maps back to the base resources from blue (old 1) or green (old 2);
            // isAsStart has no effect in this branch.
            if(ArbDbSetting.styleIndex == 0) {
                if(ArbDbSetting.styleIndexOld == 1) {
                    ArbStyleActivity.ColorLayout[] list = new ArbStyleActivity.ColorLayout[6];

                    // Entry 0 carries drawables rather than colors: it is built with ids 0, then
                    // its colorSource and colorTarget are set to the button drawables.
                    list[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    list[0].colorSource = R.drawable.arb_db_button_blue;
                    list[0].colorTarget = R.drawable.arb_db_button;

                    list[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_blue, R.color.arb_db_back_title );
                    list[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_blue, R.color.arb_db_border );
                    list[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_blue, R.color.arb_db_background);

                    list[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main);
                    list[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part );

                    if(activity != null)
                        ArbDbGlobal.activity.setColorLayout(activity, layout, list);
                    else
                        ArbDbGlobal.activity.setColorLayout(dialog, layout, list);
                } else if(ArbDbSetting.styleIndexOld == 2) {
                    ArbStyleActivity.ColorLayout[] list = new ArbStyleActivity.ColorLayout[6];

                    list[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    list[0].colorSource = R.drawable.arb_db_button_green;
                    list[0].colorTarget = R.drawable.arb_db_button;

                    list[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_green, R.color.arb_db_back_title );
                    list[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_green, R.color.arb_db_border );
                    list[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_green, R.color.arb_db_background);

                    list[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main);
                    list[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part );

                    if(activity != null)
                        ArbDbGlobal.activity.setColorLayout(activity, layout, list);
                    else
                        ArbDbGlobal.activity.setColorLayout(dialog, layout, list);
                }
            } else if(ArbDbSetting.styleIndex == 1) {
                // For style 1, isAsStart forces the mapping from the base resources, treating the
                // layout as still in the base style; otherwise the previous style picks the source
                // set.
                if(ArbDbSetting.styleIndexOld == 0 || isAsStart) {
                    ArbStyleActivity.ColorLayout[] list = new ArbStyleActivity.ColorLayout[6];

                    list[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    list[0].colorSource = R.drawable.arb_db_button;
                    list[0].colorTarget = R.drawable.arb_db_button_blue;

                    list[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title, R.color.arb_db_back_title_blue );
                    list[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border, R.color.arb_db_border_blue );
                    list[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background, R.color.arb_db_background_blue);

                    list[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_blue);
                    list[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part, R.color.arb_db_back_part_blue );

                    if(activity != null)
                        ArbDbGlobal.activity.setColorLayout(activity, layout, list);
                    else
                        ArbDbGlobal.activity.setColorLayout(dialog, layout, list);
                } else if(ArbDbSetting.styleIndexOld == 2) {
                    // From green to blue, reached only when isAsStart is false.
                    ArbStyleActivity.ColorLayout[] list = new ArbStyleActivity.ColorLayout[6];

                    list[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    list[0].colorSource = R.drawable.arb_db_button_green;
                    list[0].colorTarget = R.drawable.arb_db_button_blue;

                    list[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_green, R.color.arb_db_back_title_blue );
                    list[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_green, R.color.arb_db_border_blue );
                    list[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_green, R.color.arb_db_background_blue);

                    list[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_green, R.color.arb_db_back_title_main_blue);
                    list[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_green, R.color.arb_db_back_part_blue );

                    if(activity != null)
                        ArbDbGlobal.activity.setColorLayout(activity, layout, list);
                    else
                        ArbDbGlobal.activity.setColorLayout(dialog, layout, list);
                }
            } else if(ArbDbSetting.styleIndex == 2) {
                // Mirror of the style 1 case with green targets.
                if(ArbDbSetting.styleIndexOld == 0 || isAsStart) {
                    ArbStyleActivity.ColorLayout[] list = new ArbStyleActivity.ColorLayout[6];

                    list[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    list[0].colorSource = R.drawable.arb_db_button;
                    list[0].colorTarget = R.drawable.arb_db_button_green;

                    list[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title, R.color.arb_db_back_title_green );
                    list[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border, R.color.arb_db_border_green );
                    list[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background, R.color.arb_db_background_green);

                    list[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main, R.color.arb_db_back_title_main_green);
                    list[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part, R.color.arb_db_back_part_green );

                    if(activity != null)
                        ArbDbGlobal.activity.setColorLayout(activity, layout, list);
                    else
                        ArbDbGlobal.activity.setColorLayout(dialog, layout, list);
                } else if(ArbDbSetting.styleIndexOld == 1) {
                    // From blue to green, reached only when isAsStart is false.
                    ArbStyleActivity.ColorLayout[] list = new ArbStyleActivity.ColorLayout[6];

                    list[0] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, 0, 0);
                    list[0].colorSource = R.drawable.arb_db_button_blue;
                    list[0].colorTarget = R.drawable.arb_db_button_green;

                    list[1] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_blue, R.color.arb_db_back_title_green );
                    list[2] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_border_blue, R.color.arb_db_border_green );
                    list[3] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_background_blue, R.color.arb_db_background_green);

                    list[4] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_title_main_blue, R.color.arb_db_back_title_main_green);
                    list[5] = new ArbStyleActivity.ColorLayout(ArbDbGlobal.activity, R.color.arb_db_back_part_blue, R.color.arb_db_back_part_green );

                    if(activity != null)
                        ArbDbGlobal.activity.setColorLayout(activity, layout, list);
                    else
                        ArbDbGlobal.activity.setColorLayout(dialog, layout, list);
                }
            }

        } catch (Exception ex) {
            // Any failure, including a null static activity, is logged as 0127.
            ArbDbGlobal.addError("0127", ex);
        }
    }
    /**
     * Loads English, Arabic and one further language file chosen by indexLang; the conversion type
     * follows the index: 0 or below None, 1 English to Arabic, 2 and up English to the further
     * language. Example: 5 loads lang_de with EngToLat, while 3 keeps the default lang_tr.
     */
    public static void reloadLang(Context activity, int indexLang){
        try {
            if(lang != null) {
                // The old table's setDefault is applied to the main layout before a new table
                // replaces it.
                lang.setDefault();
                setLayoutLang(ArbDbGlobal.activity, R.id.layout_main);
            }

            lang = new ArbLang(activity);
            int english = ArbFile.getRawID(activity, "lang_en");
            int arb = ArbFile.getRawID(activity, "lang_ar");
            int latin = ArbFile.getRawID(activity, "lang_tr");

            // Separate ifs rather than else-ifs, but the indices are distinct, so at most one
            // replaces the default file.
            if(indexLang == 2)
                latin = ArbFile.getRawID(activity, "lang_fr");
            if(indexLang == 4)
                latin = ArbFile.getRawID(activity, "lang_ru");
            if(indexLang == 5)
                latin = ArbFile.getRawID(activity, "lang_de");
            if(indexLang == 6)
                latin = ArbFile.getRawID(activity, "lang_es");
            if(indexLang == 7)
                latin = ArbFile.getRawID(activity, "lang_it");

            if(indexLang == 8)
                latin = ArbFile.getRawID(activity, "lang_ch");

            if(indexLang == 9)
                latin = ArbFile.getRawID(activity, "lang_br");

            if(indexLang == 10)
                latin = ArbFile.getRawID(activity, "lang_id");

            if(indexLang == 11)
                latin = ArbFile.getRawID(activity, "lang_ja");

            if(indexLang == 12)
                latin = ArbFile.getRawID(activity, "lang_nl");

            if(indexLang >= 2)
                lang.load(english, arb, latin, ArbLang.TConvertType.EngToLat);
            else if(indexLang == 1)
                lang.load(english, arb, latin, ArbLang.TConvertType.EngToArb);
            else
                lang.load(english, arb, latin, ArbLang.TConvertType.None);

	
        } catch (Exception ex) {
            ArbDbGlobal.addError("0067", ex);
        }
    }
	
	public static boolean isApplication(){
		// True only for the five modes listed; any other mode gives false.
		if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
			ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution ||
            ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket ||
            ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR ||
            ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR)
			return  true;
		
		return  false;
	}

    public static boolean isAppSync(){
        // True only for Branch, Waiter, Part and Menu; a mode can belong to neither this group nor
        // isApplication's.
        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter ||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part||
                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu)
            return  true;

        return  false;
    }








    public static void setLayoutLang(Dialog activityMain, int layout){
        try {

            // Views are found in the dialog, but the static main activity applies the language, so
            // it must already be set.
            LinearLayout layoutAll = (LinearLayout) activityMain.findViewById(layout);
            activity.setLayoutLang(ArbDbGlobal.lang, layoutAll);

        } catch (Exception ex) {
            ArbDbGlobal.addError("0129", ex);
        }
    }
    public static String getYearNow(){
		String dateTime = "";
		try {
            Date now = new Date();
            // These date helpers format the current moment in the device's default time zone;
            // Locale.US keeps ASCII digits whatever the device language, and a failure yields an
            // empty string after logging.
            SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy",Locale.US);
            dateTime = gmtDateFormat.format(now);
        } catch (Exception ex) {
			ArbDbGlobal.addError("0128", ex);
        }
		return dateTime;
	}
	public static String getDateNow(){
		String dateTime = "";
		try {
			Date now = new Date();
			// The time part is literal text, so the result is the current date at midnight in the
			// same shape as getDateTimeNow.
			SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00",Locale.US);
			dateTime = gmtDateFormat.format(now);
		} catch (Exception ex) {
			ArbDbGlobal.addError("0128", ex);
		}
		return dateTime;
	}
	public static String getDateTimeNow() {
		String dateTime = "";
		try {
			Date now = new Date();
			SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
			dateTime = gmtDateFormat.format(now);
		} catch (Exception ex) {
			ArbDbGlobal.addError("0130", ex);
		}
		return dateTime;
	}
	public static String getTimeNow(){
		String dateTime = "";
		try {
			Date now = new Date();
			SimpleDateFormat gmtDateFormat = new SimpleDateFormat("HH:mm:ss",Locale.US);
			dateTime = gmtDateFormat.format(now);
		} catch (Exception ex) {
			ArbDbGlobal.addError("0131", ex);
		}
		return dateTime;
	}
	
	
	public static String getDateNowText(){
		String dateTime = "";
		try {
			Date now = new Date();
			SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
			dateTime = gmtDateFormat.format(now);
		} catch (Exception ex) {
			ArbDbGlobal.addError("0131", ex);
		}
		return dateTime;
	}
	public static String getTimeNowShort(){
		String dateTime = "";
		try {
			Date now = new Date();
			SimpleDateFormat gmtDateFormat = new SimpleDateFormat("HH:mm",Locale.US);
			dateTime = gmtDateFormat.format(now);
		} catch (Exception ex) {
			ArbDbGlobal.addError("0131", ex);
		}
		return dateTime;
	}
    
    public static void showMesSupportedDemo() {
        // Both demo messages go through showMes(int), so they are translated once lang is loaded.
        showMes(R.string.meg_service_not_supported_demo);
	}
    public static void showMesLargerDemo() {
        showMes(R.string.meg_number_larger_demo);
	}

    public static void showMes(final String mes) {
        try {
            // Posted to the UI thread so it can be called from background work; the text is looked
            // up in lang, which must be loaded.
            ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ArbDbGlobal.activity, ArbDbGlobal.lang.getLang(mes), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            ArbDbGlobal.addError("0132", ex);
        }
    }
	public static void showMes(final int mes) {
        try {
            // Only the posting is inside the try, so an exception in run happens later on the UI
            // thread and is not logged here.
            ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no lang the raw string resource is shown, otherwise its translation.
                    if (ArbDbGlobal.lang == null)
                        Toast.makeText(ArbDbGlobal.activity, mes, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ArbDbGlobal.activity, ArbDbGlobal.lang.getLang(mes), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            ArbDbGlobal.addError("0133", ex);
        }
	}
    
	public static String getFieldName(){
		// With isUseLatinName on, the two helpers swap, so the primary name column becomes
		// LatinName and the secondary one Name.
		if(ArbDbSetting.isUseLatinName)
			return "LatinName";
		
		return "Name";
	}
	public static String getFieldLatinName(){
		if(ArbDbSetting.isUseLatinName)
			return "Name";
		
		return "LatinName";
	}


	
	public static void setSizeTextView(TextView textView){
		activity.setSizeTextView(textView, ArbDbSetting.typeSize);
	}
	public static int getRowDefaultColor(){
		
		int main = 0;
		
		try {
			
		    // Grid row background for the current style: green for 2, blue for 1, base otherwise;
		    // 0 if the resource cannot be read.
		    if(ArbDbSetting.styleIndex == 2)
					main = activity.getResources().getColor(R.color.arb_db_back_grid_green);
			else if(ArbDbSetting.styleIndex == 1)
					main = activity.getResources().getColor(R.color.arb_db_back_grid_blue);
			else 
					main = activity.getResources().getColor(R.color.arb_db_back_grid);
			
			
		} catch (Exception ex) {
            ArbDbGlobal.addError("0133", ex);
        }
		
		return main;
	}
	public static int getRowSelectColor(){
		
		// Same color for every style; without a try, a null activity throws to the caller.
		return activity.getResources().getColor(R.color.arb_db_select_row);

	}

	
	/**
	 * Returns the last run of digits in code as an int, read from the right: A12B34 gives 34,
	 * 12abc gives 12, and a code with no digit gives 0. Scanning backwards, p2 marks the last
	 * digit and p1 the first non-digit before it; once p1 is set, earlier digits are ignored. An
	 * exception yields 1.
	 */
	private static int strToIntLast(String code){
		int number = 0;
        try {
            String newValue = "";
            int p1 = -1;
            int p2 = -1;
            
            for (int i = code.length() - 1; i >= 0; i--) {
                String cN = code.substring(i, i + 1);
                
                if(cN.equals("0") || cN.equals("1") || cN.equals("2") || cN.equals("3") || cN.equals("4") || 
                cN.equals("5") || cN.equals("6") || cN.equals("7") || cN.equals("8") || cN.equals("9") ){
                    if (p2 == -1)
                        p2 = i;
            
                    if (p2 >= 0 && p1 == -1)
						newValue = cN + newValue;
                        
                } else {
                    if (p2 > i && p1 == -1)
                        p1 = i;
                }
                
            }   
            
            if (!newValue.equals(""))
                number = ArbConvert.StrToInt(newValue, 0);
                            
            
        } catch (Exception ex) {
            ArbDbGlobal.addError("0017", ex);
            number = 1;
        }
		return number;
	}
	/**
	 * Empty code gives 1; otherwise the last number in it plus one, so INV-41 gives 42 and 7 gives
	 * 8; an exception gives 1.
	 */
	private static String getCodeNext(String code){
		String next = "1";
        try {
            
            String newValue = "";
            code = code.trim();
            int p1 =-1;
            int p2 = -1;
            
            //1      1word   2word     1-2          3   word3       4word4
            //0 1    2 3     4 5       6 7  8  9    10 11 12 13    14 15 16 17
            if(code.equals(""))
                next = "1";
            else {
                int num = strToIntLast(code) + 1; 
                newValue = "";
                if (p1 > 0)
                    newValue += code.substring(0, p1);
                    
                newValue += Integer.toString(num);
                    
                if (p2 > 0 && p2 != code.length() - 1)
                    newValue += code.substring(0, code.length() - 1 + 1);
                
                
                next = newValue;
            }
            
            
        } catch (Exception ex) {
            ArbDbGlobal.addError("0015", ex);
            next = "1";
        }
		return next;
	}
	public static String getCode(String table){
		return getCode(table, "Code", "");
	}


    /**
     * Raises code by one until no row has it in field, then returns it: if 8 and 9 exist, 8
     * becomes 10. On an exception the last value tried is returned.
     */
    public static String checkCodeRepeter(String table, String field, String code){

        try{
			while(true){
				int count = con.getCount(table, field + " = '" + escapeValue(code) + "'");
				if (count == 0)
					break;
					
			    int num = ArbConvert.StrToInt(code) + 1; 

				code = Integer.toString(num);
			}
        } catch (Exception ex) {
            ArbDbGlobal.addError("0016", ex);

        }

        return code;
    }
    /**
     * Finds the row whose field, cast to an integer, equals the table's largest cast value, takes
     * getCodeNext of it and skips used values. For SQLite, table T, field Code and no where:
     * select Code as Code from T where (CAST([Code] as bigint) = (SELECT Max(COALESCE(CAST([Code]
     * as bigint), 0)) from T)). where goes both into the subquery and the outer query, so the
     * maximum and the match share one filter. Errors give an empty string.
     */
    public static String getCode(String table, String field, String where){
        try {

            String sql = " select " + field + " as Code from " + table + " where ";
            // MySQL casts with CONVERT to UNSIGNED INTEGER; the other branch uses CAST to bigint
            // with a bracket-quoted column.
            if (connection.type == ArbDbSQL.TypeSQL.MySQL) {
                sql += " (CONVERT(" + field + ", UNSIGNED INTEGER) = (SELECT Max(COALESCE(CONVERT(" + field + ", UNSIGNED INTEGER), 0)) ";
            } else {
                sql += " (CAST([" + field + "] as bigint) = (SELECT Max(COALESCE(CAST([" + field + "] as bigint), 0)) ";
            }
            sql += " from " + table + " ";
            if (!where.equals(""))
	            sql += " where " + where;

            sql += " )) ";
            if (!where.equals(""))
	            sql += " and " + where;
                

            String code = con.getValueSQL(sql, "Code", "") ;
                    
            code = getCodeNext(code);

            return checkCodeRepeter(table, field, code);

        } catch (Exception ex) {
            ArbDbGlobal.addError("0016", ex);
        }

        return "";
	}
    public static void freeBitmap(Bitmap bitmap){
        try {
            // Null or already recycled bitmaps are skipped, so calling this twice is harmless.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0016", ex);
        }
    }

    //tax part contained in a price that includes tax at the given percent
    public static double getTax(double price, double ratio){
        // Price 115 at ratio 15 gives 115 - 115 / 1.15 = 15; ratio 0 gives 0.
        return price - price / (ratio / 100.0 + 1.0);
    }

    /**
     * Row holder with public display fields (image id, bitmap, color) and private identity fields
     * behind accessors.
     */
    public static class ArRow{
        public int imageID = 0;
        public Bitmap bmp ;
        public int color = 0;


        private int _number = 0;
        private String _name = "";
        private String _code = "";
        /**
         * Starts as ArbSQLiteDB's null GUID until setGuid or setRow assigns one.
         */
        private String _guid = ArbSQLiteDB.GuidNull;
        private String _hold = "";


        public void setId(int id) {
            // setId writes the same field getNumber reads.
            _number = id;
        }
        public int getNumber() {
            return _number;
        }
        public void setName(String name) {
            _name = name;
        }
        public String getName() {
            return _name;
        }
        public void setCode(String code) {
            _code = code;
        }
        public String getCode() {
            return _code;
        }
        public void setGuid(String guid) {
            _guid = guid;
        }
        public String getGuid() {
            return _guid;
        }
        public void setHold(String hold) {
            _hold = hold;
        }
        public String getHold() {
            return _hold;
        }

        public String getNameHold() {
            // Name with the hold text on a second line, or the name alone when hold is empty.
            return _hold.equals("") ? _name : _name + "\n" + _hold;
        }

        public String getShow(boolean showCode){
            // Prefixes the code only when asked and present: code 7 with name Tea gives 7-Tea, and
            // an empty code shows just the name.
            return showCode == true && !_code.equals("") ? _code + "-" + _name : _name;
        }
        public void setRow(int number, String code, String name, String guid){
            // Number, code, name and GUID are set together; hold, image and color keep their
            // values.
            _number = number;
            _code = code;
            _name = name;
            _guid = guid;
        }

    }

	
}
