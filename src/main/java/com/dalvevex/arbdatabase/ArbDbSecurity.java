/*
 * Derives registration keys from a device id and compares them with the stored registration key to
 * set the demo flags that other code reads. getIMEI tags the platform device id with the current
 * app mode and encrypts it. getKey AES-encrypts an id with a fixed passphrase, and getKeyPart does
 * the same for the id with "part" appended. chackKey compares against ArbDbSetting.keyRegister, so
 * a stored key only counts once the register settings have been loaded. loadMigrateBill and
 * saveMigrateBill keep a running count in a one-line text file on external storage.
 */
package com.dalvevex.arbdatabase;

import android.os.Environment;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ArbDbSecurity {

  /**
   * Returns the trimmed AES encryption of id, or the empty string if encryption throws.
   */
  public static String getKey(String id) {
    String key = "";
    try {
      ArbAES aes = new ArbAES();
      key = aes.encrypt(id, "AES_KEY_PLACEHOLDER").trim();
    } catch (Exception ignored) {
    }
    return key;
  }

  public static String getKeyPart(String id) {
    String key = "";
    try {
      // For id "X" this is the key of "Xpart"; inner newlines are removed as well, since trim only
      // strips the ends.
      key = getKey(id + "part").replace("\n", "");
    } catch (Exception ignored) {
    }
    return key;
  }

  // Device id prefixed by the application mode, then encrypted
  public static String getIMEI(ArbDbStyleActivity activity) {
    // A mode not listed below falls to the final else and gets the "mhm" tag, so each mode tags
    // the same device id differently.
    String id = ArbSecurity.getIMEI(activity);
    if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
      id = "acc" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
      id = "distribution" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
      id = "branch" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
      id = "waiter" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
      id = "pocket" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu) {
      id = "menu" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
      id = "part" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {
      id = "emr" + id;
    } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
      id = "hr" + id;
    } else {
      id = "mhm" + id;
    }
    return ArbDbGlobal.encrypt(id).trim();
  }

  /**
   * Starts in demo mode until chackKey accepts a purchase or a key.
   */
  public static boolean isDemo = true;
  public static boolean isDemoBill = false;

  public static int isDemoMarket = 0;

  /**
   * Checks in order: pro purchase, part purchase, full key, part key. A full key or pro purchase
   * clears both flags, while a part purchase or part key leaves isDemoBill true. If nothing
   * matches, both flags keep their earlier values. An exception forces isDemo back to true but
   * leaves isDemoBill as it was.
   */
  public static void chackKey(ArbDbStyleActivity activity) {
    try {
      if (ArbDbGlobal.activity.isBuyingPro) {
        isDemo = false;
        isDemoBill = false;
      } else if (ArbDbGlobal.activity.isBuyingPart) {
        isDemo = false;
        isDemoBill = true;
      } else {
        String key = ArbDbSetting.keyRegister;
        String id = getIMEI(activity);
        if (key.equals(getKey(id))) {
          isDemo = false;
          isDemoBill = false;
        } else if (key.equals(getKeyPart(id))) {
          isDemo = false;
          isDemoBill = true;
        }
      }
    } catch (Exception e) {
      isDemo = true;
    }

  }

  /**
   * Accepts either the full or the part key for this device. Unlike chackKey, it ignores purchases
   * and changes no flags. Any exception, such as a null key, gives false.
   */
  public static boolean chackCurrentKey(ArbDbStyleActivity activity, String key) {
    boolean res = false;
    try {
      String id = getIMEI(activity);
      String key1 = getKey(id + "part").replace("\n", "");
      if (key.equals(getKey(id)) || key.equals(key1)) {
        res = true;
      }
    } catch (Exception ignored) {
    }
    return res;
  }

  /**
   * Each line is parsed with StrToInt and the last one wins, so a file holding "3\n" yields 3.
   * Gives 0 when storage is not writable, the file is absent or reading fails; the error message
   * goes to addMes.
   */
  public static int loadMigrateBill() {
    int res = 0;
    try {

      File sd = Environment.getExternalStorageDirectory();
      if (sd.canWrite()) {

        String fileCSV = ArbDbConst.defSecurity + ArbDbConst.defSecurityFile;
        File db = new File(sd, fileCSV);


        if (db.exists()) {

          InputStream is = new FileInputStream(db);

          InputStreamReader reader = new InputStreamReader(is);
          BufferedReader br = new BufferedReader(reader);

          String readLine;
          try {
            while ((readLine = br.readLine()) != null) {
              res = ArbConvert.StrToInt(readLine);
            }
          } finally {
            is.close();
            br.close();
          }

        }
      }
    } catch (Exception e) {
      ArbDbGlobal.addMes(e.getMessage());
    }
    return res;
  }

  /**
   * Adds count to the stored total and overwrites the file with the sum. For example, a stored 5
   * and count 3 writes "8\n". A count of 0 does nothing.
   */
  public static void saveMigrateBill(int count) {
    if (count != 0) {
      int i = count + loadMigrateBill();
      try {
        String defPath = ArbDbConst.defSecurity;
        String fileName = defPath + ArbDbConst.defSecurityFile;

        File sd = Environment.getExternalStorageDirectory();
        if (sd.canWrite()) {
          // The directory is created first so the output stream can open the file path inside it.
          ArbDirctory.createDir(defPath);

          File root = Environment.getExternalStorageDirectory();
          File gpxfile = new File(root, fileName);
          FileOutputStream fileStream = new FileOutputStream(gpxfile);
          OutputStreamWriter writer = new OutputStreamWriter(fileStream, "UTF-8");
          writer.append(Integer.toString(i));
          writer.append("\n");
          writer.flush();
          writer.close();
        }
      } catch (Exception e) {
        ArbDbGlobal.addMes(e.getMessage());
      }
    }
  }
}
