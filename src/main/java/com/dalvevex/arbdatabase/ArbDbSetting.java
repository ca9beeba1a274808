/*
 * Keeps app settings in two stores. Static fields are backed by a SharedPreferences file named
 * after the app mode and are moved by reloadRegister and writeRegister. Other options live in the
 * Options table, keyed by option name and user GUID, and are read and written as text through the
 * typed getters and setters. User-scoped calls take the GUID from getUserGUID, while app-wide
 * values use one fixed shared GUID. settingHOld is an optional in-memory copy filled by
 * reloadMemorySetting: getStr checks it before the table, and setStr updates both.
 */
package com.dalvevex.arbdatabase;

import android.content.SharedPreferences;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbSetting extends ArbDbStyleActivity {

  public static int indexLangDB = 0;
  /**
   * Copies indexLangDB's initial value once at class load and does not follow later changes to it.
   */
  public static int indexLangUser = indexLangDB;
  public static boolean startLangDB = true;

  public static int indexRun = 0;

  public static int styleIndex = 0, styleIndexOld = 0;
  public static boolean isDeveloper = false;

  public static boolean isUseLatinName = false;
  public static boolean isShowLatinName = false;
  public static boolean isUseRightLang = false;
  public static boolean isUseRightAutoLang = false;

  public static boolean isNewAfterSave = true;
  public static boolean isNewAfterModified = true;

  public static boolean isShowBillNumber = true;

  public static boolean isShowCode = true;

  public static boolean isStartHelp = true;

  public static ArbStyleActivity.TypeSize typeSize = ArbStyleActivity.TypeSize.Small;

  public static String keyRegister = "";
  public static String database1 = "Data;";

  public static int indexSelectDB = -1;

  public static String companyInformation = "", customerBill = "", phoneBill = "", emailBill = "";

  public static int numberMaxBox = 16;
  public static int beginYear = 2017;
  public static String loginUser = "";
  public static boolean isFormatNumSystem = true;
  public static int showDecimalNumbers = 2;

  /**
   * The returned name is the SharedPreferences file name, so each mode keeps its own register
   * values. Any unmatched mode gives "Test".
   */
  static public String getAppName() {
    String res = "Test";

    if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
      res = "Account";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
      res = "Distribution";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
      res = "Branch";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
      res = "Waiter";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
      res = "Pocket";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu) {
      res = "Menu";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
      res = "Part";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {
      res = "EMR";
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
      res = "HR";
    }

    return res;
  }

  /**
   * Each value missing from the preferences keeps the field's current value as its default.
   * isUseRightAutoLang is recomputed from ArbConst on each call rather than read from storage.
   */
  static public void reloadRegister() {
    try {
      SharedPreferences myPrefs = ArbDbGlobal.activity.getSharedPreferences(getAppName(), 0);
      keyRegister = myPrefs.getString("keyRegister", keyRegister);
      database1 = myPrefs.getString("database", database1);
      isStartHelp = myPrefs.getBoolean("isStartHelp", isStartHelp);

      indexSelectDB = myPrefs.getInt("indexSelectDB", indexSelectDB);
      loginUser = myPrefs.getString("login_user", loginUser);

      isUseRightAutoLang = ArbConst.isAutoArabic(ArbDbGlobal.activity);


    } catch (Exception e) {
      ArbDbGlobal.addError("0065", e);
    }
  }

  /**
   * Writes only four of the loaded values; database1 is read by reloadRegister but not written
   * here. commit saves synchronously. The method returns true even when saving fails, and the
   * failure is only logged.
   */
  public static boolean writeRegister() {
    try {
      SharedPreferences myPrefs = ArbDbGlobal.activity.getSharedPreferences(getAppName(), 0);
      SharedPreferences.Editor editor = myPrefs.edit();
      editor.putString("keyRegister", keyRegister);
      editor.putBoolean("isStartHelp", isStartHelp);
      editor.putInt("indexSelectDB", indexSelectDB);
      editor.putString("login_user", loginUser);
      editor.commit();
    } catch (Exception e) {
      ArbDbGlobal.addError("0066", e);
    }

    return true;
  }

  public static String getUser(String def) {
    // An empty loginUser means no one is logged in, so the caller's default is used.
    if (!loginUser.equals("")) return loginUser;
    else return def;
  }

  public static void setUser(String user) {
    loginUser = user;
    writeRegister();
  }

  /**
   * Both values go to the Options table under the shared GUID; the static startLangDB field itself
   * is not changed.
   */
  public static void saveLanguage() {
    setInt("indexLangDB", indexLangDB, "00000000-0000-0000-0000-000000000000");
    setBool("startLangDB", false, "00000000-0000-0000-0000-000000000000");
  }

  public static String getStr(String key, String defaultValue) {
    return getStr(key, defaultValue, getUserGUID());
  }

  // In-memory copy of the Options table: KeyName, Name, UserGUID
  public static String[][] settingHOld = null;

  /**
   * Once the copy is cleared, every getStr call queries the database.
   */
  public static void clearMemorySetting() {
    try {
      if (settingHOld != null) {
        settingHOld = null;
      }
    } catch (Exception e) {
      ArbDbGlobal.addError("0074", e);
    }
  }

  /**
   * Replaces the cached copy with every Options row. The array is sized from getCountRow and
   * filled in cursor order, and the cursor is closed in finally even if reading fails.
   */
  public static void reloadMemorySetting() {
    try {
      String sql = " select KeyName, Name, UserGUID from Options";

      ArbDbCursor cursor = null;
      try {
        cursor = ArbDbGlobal.con.rawQuery(sql);

        int iMax = cursor.getCountRow();
        settingHOld = new String[iMax][3];
        int i = -1;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          i++;
          settingHOld[i][0] = cursor.getStr("KeyName");
          settingHOld[i][1] = cursor.getStr("Name");
          settingHOld[i][2] = cursor.getGuid("UserGUID");
          cursor.moveToNext();
        }

      } finally {
        if (cursor != null) cursor.close();
      }

    } catch (Exception e) {
      ArbDbGlobal.addError("0074", e);
    }
  }

  /**
   * Gives the current user's GUID only when ArbDbGlobal.isApplication() is true; otherwise it
   * gives the shared GUID, so user-scoped settings fall back to app-wide ones.
   */
  public static String getUserGUID() {
    String res = "00000000-0000-0000-0000-000000000000";
    if (ArbDbGlobal.isApplication()) {
      res = ArbDbGlobal.userGUID;
    }
    return res;
  }

  /**
   * The first cached row matching both key and userGUID supplies the value. On a miss, or with no
   * cache, it queries Options and passes defaultValue to getValueStr. A value found in the
   * database is not added to the cache.
   */
  public static String getStr(String key, String defaultValue, String userGUID) {

    try {
      if (settingHOld != null) {
        for (int i = 0; i < settingHOld.length; i++) {
          if (settingHOld[i][0].equals(key) && settingHOld[i][2].equals(userGUID)) return settingHOld[i][1];
        }
      }
    } catch (Exception e) {
      ArbDbGlobal.addError("0144", e);
    }

    String res = "";
    String where = " KeyName = '" + key + "' and UserGUID = '" + userGUID + "' ";
    res = ArbDbGlobal.con.getValueStr("Options", "Name", where, defaultValue);

    return res;
  }

  public static int getInt(String key, int defaultValue) {
    return getInt(key, defaultValue, getUserGUID());
  }

  /**
   * Integers are stored as text, so the default is turned into a string and passes through getStr.
   * For example, getInt("x", 5) looks up with default "5" and converts the result back with
   * StrToInt.
   */
  public static int getInt(String key, int defaultValue, String userGUID) {
    String res = getStr(key, Integer.toString(defaultValue), userGUID);
    return ArbConvert.StrToInt(res);
  }

  public static double getDouble(String key, double defaultValue) {
    return getDouble(key, defaultValue, getUserGUID());
  }

  public static double getDouble(String key, double defaultValue, String userGUID) {
    String res = getStr(key, Double.toString(defaultValue), userGUID);

    return ArbConvert.StrToDouble(res);
  }

  public static Boolean getBool(String key, Boolean defaultValue) {
    return getBool(key, defaultValue, getUserGUID());
  }

  public static Boolean getBool(String key, Boolean defaultValue, String userGUID) {
    String res = getStr(key, Boolean.toString(defaultValue), userGUID);
    return ArbConvert.StrToBool(res);
  }

  public static void setStr(String key, String value) {
    setStr(key, value, getUserGUID());
  }

  /**
   * Updates every cached row for this key and user. If a matching cached row already holds the
   * value, it returns before touching the database. Otherwise it deletes the old rows and inserts
   * one row with a new GUID, so the pair ends with a single row. A key missing from the cache is
   * written only to the table.
   */
  public static void setStr(String key, String value, String userGUID) {

    try {
      if (settingHOld != null) {
        for (int i = 0; i < settingHOld.length; i++) {
          if (settingHOld[i][0].equals(key) && settingHOld[i][2].equals(userGUID)) {
            if (settingHOld[i][1].equals(value)) return;
            settingHOld[i][1] = value;
          }
        }
      }
    } catch (Exception e) {
      ArbDbGlobal.addError("0144", e);
    }

    try {

      String sql = " delete from Options where KeyName = '" + key + "' and UserGUID = '" + userGUID + "'";

      ArbDbGlobal.con.execute(sql);

      // Quotes in the value are doubled so it stays a single SQL literal
      String safeValue = value == null ? null : value.replace("'", "''");
      sql = " insert into  Options ( GUID, KeyName, Name, UserGUID) values ('" + ArbDbGlobal.newGuid() + "', '" + key + "', '" + safeValue + "', '" + userGUID + "')";

      ArbDbGlobal.con.execute(sql);

    } catch (Exception e) {
      ArbDbGlobal.addError("0144", e);
    }

  }

  public static void setInt(String key, int value) {
    setInt(key, value, getUserGUID());
  }

  public static void setInt(String key, int value, String userGUID) {
    setStr(key, Integer.toString(value), userGUID);
  }

  public static void setDouble(String key, double value) {
    setDouble(key, value, getUserGUID());
  }

  public static void setDouble(String key, double value, String userGUID) {
    setStr(key, Double.toString(value), userGUID);
  }

  public static void setBool(String key, Boolean value) {
    setBool(key, value, getUserGUID());
  }

  public static void setBool(String key, Boolean value, String userGUID) {
    setStr(key, Boolean.toString(value), userGUID);
  }

  public static void setVersion(String version) {
    setStr("Version", version, "00000000-0000-0000-0000-000000000000");
  }

  public static void setVersionCode(int versionCode) {
    setInt("VersionCode", versionCode, "00000000-0000-0000-0000-000000000000");
  }

  /**
   * The bill counter is stored app-wide under the shared GUID, not per user.
   */
  public static int getCountBill() {
    return getInt("count_bill", 0, "00000000-0000-0000-0000-000000000000");
  }

  /**
   * Read, add one, write back; a stored 4 becomes 5.
   */
  public static void incBill() {

    int id = getCountBill();
    id++;
    setInt("count_bill", id, "00000000-0000-0000-0000-000000000000");
  }

  public static boolean isStartDemo() {
    return getBool("isStartDemo", true, "00000000-0000-0000-0000-000000000000");
  }

  public static void setStartDemo() {
    setBool("isStartDemo", false, "00000000-0000-0000-0000-000000000000");
  }

  public static int getStartApp() {
    return getInt("indexStart", 0, "00000000-0000-0000-0000-000000000000");
  }

  /**
   * Returns the new count, so the first call on a fresh database returns 1.
   */
  public static int setStartApp() {

    int id = getStartApp();
    id++;
    setInt("indexStart", id, "00000000-0000-0000-0000-000000000000");

    return id;
  }

  public static boolean isDemoDB() {
    return getBool("isDemoDB", false, "00000000-0000-0000-0000-000000000000");
  }

  public static void setDemoDB(boolean demo) {
    setBool("isDemoDB", demo, "00000000-0000-0000-0000-000000000000");
  }

  public static void setStartHelp() {
    isStartHelp = false;
    writeRegister();
  }

  public static void setCustomerBill() {

    setStr("customerBill", customerBill, "00000000-0000-0000-0000-000000000000");
    setStr("phoneBill", phoneBill, "00000000-0000-0000-0000-000000000000");
    setStr("emailBill", emailBill, "00000000-0000-0000-0000-000000000000");
  }

  /**
   * Returns true only when index differs from the stored one, and records it. For example, with a
   * stored 0, index 3 gives true and stores 3, and a second call with 3 gives false.
   */
  public static boolean checkIndexCorrect(int index) {
    boolean res = false;
    int ver = getInt("IndexCorrect", 0, "00000000-0000-0000-0000-000000000000");
    if (ver != index) {
      setInt("IndexCorrect", index, "00000000-0000-0000-0000-000000000000");
      res = true;
    }
    return res;
  }

  /**
   * Reads both version rows in one query; a missing row leaves "" in its slot (slot 0 is Version,
   * slot 1 is VersionCode). If the query fails, the older column layout is tried through
   * getVersionOld.
   */
  public static String[] getVersion() {
    String[] res = new String[2];
    for (int i = 0; i < res.length; i++) {
      res[i] = "";
    }

    try {
      String sql = " select Name, KeyName from Options where (KeyName = 'Version') or (KeyName = 'VersionCode')";

      ArbDbCursor cursor = null;
      try {
        cursor = ArbDbGlobal.con.rawQuery(sql);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          String key = cursor.getStr("KeyName");
          if (key.equals("Version")) res[0] = cursor.getStr("Name");
          if (key.equals("VersionCode")) res[1] = cursor.getStr("Name");
          cursor.moveToNext();
        }

      } finally {
        if (cursor != null) cursor.close();
      }
    } catch (Exception e) {
      ArbDbGlobal.addError("0108", e);
      res = getVersionOld();
    }

    return res;
  }

  // Older databases store the option name in the column Key instead of KeyName
  public static String[] getVersionOld() {

    String[] res = new String[2];

    for (int i = 0; i < res.length; i++) {
      res[i] = "";
    }

    try {
      // Aliasing Key as KeyName lets the same reading loop handle the older layout.
      String sql = " select Name, Key as KeyName from Options where (Key = 'Version') or (Key = 'VersionCode')";

      ArbDbCursor cursor = null;
      try {
        cursor = ArbDbGlobal.con.rawQuery(sql);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          String key = cursor.getStr("KeyName");
          if (key.equals("Version")) res[0] = cursor.getStr("Name");
          if (key.equals("VersionCode")) res[1] = cursor.getStr("Name");
          cursor.moveToNext();
        }

      } finally {
        if (cursor != null) cursor.close();
      }
    } catch (Exception e) {
      ArbDbGlobal.addError("0109", e);
    }

    return res;

  }
}
