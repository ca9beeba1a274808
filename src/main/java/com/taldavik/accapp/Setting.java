/*
 * Holds the app's options in static fields and provides the screen that edits them. reloadSetting
 * refills the fields in a fixed order: reloadMemorySetting, then startReseat for defaults, then
 * the per-user reads in reloadSettingUser, then the reads stored under the all-zero GUID. onCreate
 * binds every widget, hides sections by app mode, copies the fields into the widgets through
 * setSettingComponent and builds the tabs. writeSetting copies the widgets back into the fields
 * and stores them, and finish always calls it before closing. The screen also handles the company
 * card image, whose file name is companyGUID, and has button handlers that launch other apps or
 * run bulk SQL on Global.con.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbdatabase.ArbDbLoadImage;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;

/**
 * Fields such as indexLangUser, styleIndex, beginYear and numberMaxBox, and the
 * getBool/getInt/getStr/getDouble and setBool/setInt/setStr/setDouble calls, are used here without
 * being declared, so they come from ArbDbSetting. The two-argument forms act for the current user
 * and the three-argument forms for the GUID passed in.
 */
public class Setting extends ArbDbSetting {
	/**
	 * These initial values match what startReseat assigns, so a new process and a reset in Account
	 * or Distribution mode begin from the same options. A new option needs the same default in
	 * both places and a key in both reloadSetting or reloadSettingUser and writeSetting.
	 */
	public static boolean isShowTax = true;
	public static boolean isShowDisc = true;
	public static boolean isShowExtra = false;
	public static boolean isRateTax = true;
	public static boolean isRateDisc = false;

	public static boolean isShowPrice = false;
	public static boolean isPrintPreview = true;
    public static boolean isServer = true;
	public static boolean isAutoSync = true;
	public static boolean isAutoBackup = true;
	public static boolean isManagerWeb = false;
	public static boolean isShowGroupsOneScreen = false;
	public static boolean isShowBalancesQuick = true;
	public static boolean isPriceOrder = false;
	public static boolean isAccumulationMaterial = true;
	public static boolean isAccumulationMaterialInPrinter = true;
	/**
	 * Empty until the user types an address or setServer stores one. setSettingComponent shows it
	 * in editServer and writeSetting copies it back.
	 */
	public static String server = "";
	/**
	 * Both ports start at 2525, and startReseat resets them to that value. They are parsed from
	 * text with ArbConvert.StrToInt when saved.
	 */
	public static int portServer = 2525;
	public static int portClient = 2525;
	public static int billBranch = 50;
	public static int groupCount = 5;
	public static int groupHeight = 10;
	public static int detailsWidth = 10;
	public static double taxDef = 0.0;
	public static double discDef = 0.0;
	public static int materialCount = 4;
	/**
	 * startReseat replaces this 0 with 2 on a tablet and 3 otherwise, so 0 lasts only until the
	 * first reset in Account or Distribution mode. Only setIndexViewRest stores it, and
	 * reloadSettingUser reads it back.
	 */
	public static int indexViewRest = 0;
	public static int printSize = 10;
	public static boolean isPrintBold = true;
	public static int sizeFontPrint = 10;
	public static int countPrint = 1;
	/**
	 * This is a double, unlike the other counts, so it is stored with setDouble and parsed with
	 * StrToDouble. For example, the text "0.5" becomes 0.5.
	 */
	public static double numberAddQty = 1;
	/**
	 * indexBackup is stored under the all-zero GUID by setIndexBackup. writeSetting never stores
	 * it.
	 */
	public static int indexBackup = 0;
	/**
	 * Each of these strings is a record GUID. setSettingComponent hands it to the matching picker
	 * with setGUID, and writeSetting reads it back with getGUID.
	 */
	public static String accountBox = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c";
	public static String accountBank = "35febb40-3c8c-4128-b25f-57da55db125a";
	public static String posPatternsServer = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";
	public static String posPatternsWeb = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";
	/**
	 * printerBillsDef is stored and read under the key "printersDef", not under its own name.
	 * Existing data depends on that key, so it must stay.
	 */
	public static String printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
	public static String printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
	public static String parentCustomerDef = "efba0afc-7fac-43da-8aec-3a2fd1419c38";
	public static String customerDef = "00000000-0000-0000-0000-000000000000";
	/**
	 * Names the company card image file under ArbDbConst.defPath + "images//". onActivityResult
	 * replaces it with a new GUID for each picked image, and deleteImage sets it to the all-zero
	 * GUID once the file is removed.
	 */
	public static String companyGUID = "8a17e273-2db1-44a6-beb7-66318d4f9a39";

    public static boolean isPrintBill = true;
	public static boolean isMigrateBill = true;
    public static boolean isMigrateBillLatin = false;
	public static boolean isSaveDatePrinting = true;
	public static boolean isSavePrint = false;
	public static boolean isPrintCustInfo = false;
	/**
	 * Stored under the key "isPrintRemoteSystem", without the trailing 1. reloadSettingUser and
	 * writeSetting both use that key.
	 */
	public static boolean isPrintRemoteSystem1 = false;
	public static boolean isPrintingOrdersAutomatically = true;
	public static boolean isAllowModifyAfterPrinting = false;
    public static boolean isShowCalculatorAfterPrinting = false;
	public static boolean isMergePrice = false;
	public static boolean isMergeOneBill = false;
	public static boolean isMergeUsers = false;
	public static boolean isPartPos = true;
	public static boolean isPartHR = false;
	public static boolean isPartEMR = false;

	public static String serverWeb = "";
	public static String serverFTP = "";
	public static String folderWeb = "";
	public static int portWeb = 21;
	/**
	 * Parsed with StrToInt from editAppointmentTime and stored per user. It defaults to 30 here
	 * and in startReseat.
	 */
	public static int appointmentTime = 30;
	public static String userWeb = "";
	public static String passWeb = "";
	public static String nameExtra = "";
	public static String nameGift = "";
	public static String clinicEmail = "";
	public static String clinicMobile = "";
	public static String clinicPhone = "";
	public static String specialization = "";
	public static String clinicAddress = "";
	public static String doctorName = "";

	/**
	 * Passed as text to TimeEdit.setTime and read back with getTime. It is stored under the
	 * all-zero GUID, not per user.
	 */
	public static String mergeTime = "00:00";
	public static String printerInformation = "";
	/**
	 * Stored as the number from ord under the key "TypePOS" and turned back into the enum by
	 * modeTypePOS. The enum constants themselves are never stored.
	 */
	public static TypePOS typePOS = TypePOS.Full;

	/**
	 * Holds only a bitmap just picked in onActivityResult, until saveImage writes it. loadImage
	 * sets it back to null, so a later saveImage call does nothing.
	 */
	private Bitmap bmpCard;
	private CheckBox checkAccumulationMaterial;
	private CheckBox checkAccumulationMaterialInPrinter;
	private CheckBox checkAllowModifyAfterPrinting;
	private CheckBox checkAutoBackup;
	private CheckBox checkAutoSync;
	private CheckBox checkDeveloper;
	private CheckBox checkFormatNumSystem;
	private CheckBox checkManagerWeb;
	private CheckBox checkMergeOneBill;
	private CheckBox checkMergePrice;
	private CheckBox checkMergeUsers;
	private CheckBox checkMigrateBill;
	private CheckBox checkMigrateBillLatin;
	private CheckBox checkNewAfterModified;
	private CheckBox checkNewAfterSave;
	private CheckBox checkPartEMR;
	private CheckBox checkPartHR;
	private CheckBox checkPartPos;
	private CheckBox checkPriceOrder;
	private CheckBox checkPrintBill;
	private CheckBox checkPrintCustInfo;
	private CheckBox checkPrintPreview;
	private CheckBox checkPrintRemoteSystem;
	private CheckBox checkPrintingOrdersAutomatically;
	private CheckBox checkRateDisc;
	private CheckBox checkRateTax;
	private CheckBox checkSaveDatePrinting;
	private CheckBox checkSavePrint;
	private CheckBox checkServer;
	private CheckBox checkShowBalancesQuick;
	private CheckBox checkShowBillNumber;
	private CheckBox checkShowCalculatorAfterPrinting;
	private CheckBox checkShowCode;
	private CheckBox checkShowDisc;
	private CheckBox checkShowExtra;
	private CheckBox checkShowGroupsOneScreen;
	private CheckBox checkShowLatinName;
	private CheckBox checkShowPrice;
	private CheckBox checkShowTax;
	private CheckBox checkUseLatinName;
	private CheckBox checkUseRightLang;
	private AccountsEdit editAccountBank;
	private AccountsEdit editAccountBox;
	private EditText editAddQty;
	private EditText editAppointmentTime;
	private EditText editBeginYear;
	private EditText editBillBranch;
	private EditText editBoxMax;
	private EditText editClinicAddress;
	private EditText editClinicEmail;
	private EditText editClinicMobile;
	private EditText editClinicPhone;
	private EditText editCompanyInformation;
	private EditText editCountPrint;
	private CustomersEdit editCustomersDef;
	private EditText editDetailsWidth;
	private EditText editDisc;
	private EditText editDoctorName;
	private EditText editFolderWeb;
	private EditText editGroupCount;
	private EditText editGroupHeight;
	private EditText editMaterialCount;
	private TimeEdit editMergeTime;
	private EditText editNameExtra;
	private EditText editNameGift;
	private AccountsEdit editParentCustomersDef;
	private EditText editPassWeb;
	private EditText editPortClient;
	private EditText editPortServer;
	private EditText editPortWeb;
	private PosPatternsEdit editPosPatternsServer;
	private PosPatternsEdit editPosPatternsWeb;
	private PrintersEdit editPrinterBillsDef;
	private EditText editPrinterInformation;
	private PrintersEdit editPrinterReportsDef;
	private EditText editServer;
	private EditText editServerFTP;
	private EditText editServerWeb;
	private EditText editShowDecimalNumbers;
	private EditText editSizeFontPrint;
	private EditText editSpecialization;
	private EditText editTax;
	private EditText editUserWeb;
	private ImageView imageCard;
	private RadioButton radioArabic;
	private RadioButton radioChinese;
	private RadioButton radioDutch;
	private RadioButton radioEnglish;
	private RadioButton radioFrench;
	private RadioButton radioGerman;
	private RadioButton radioIndonesian;
	private RadioButton radioItalian;
	private RadioButton radioJapanese;
	private RadioButton radioLargeFont;
	private RadioButton radioMediumFont;
	private RadioButton radioPortuguese;
	private RadioButton radioRussian;
	private RadioButton radioSmallFont;
	private RadioButton radioSpanish;
	private RadioButton radioTurkish;
	private RadioButton radioTypeFull;
	private RadioButton radioTypeMiniMarket;
	private RadioButton radioTypePharmacy;
	private RadioButton radioTypeRestaurant;
	private RadioButton radioTypeSales;
	private RadioButton radioTypeSuperMarket;
	
	/**
	 * Nothing in this class sets this false, so every finish calls writeSetting first.
	 */
	private boolean isSaveAuto = true;

	/**
	 * The numbers for these constants come from the explicit switch in ord, not from their
	 * declaration order. Reordering the constants therefore does not change stored values, but a
	 * new constant needs a case in ord, modeTypePOS and getTextTypePOS.
	 */
	public enum TypePOS {
		Full, Restaurant, Pharmacy, Sales, SuperMarket, MiniMarket
	}
	/**
	 * Maps a type to its stored number: Restaurant 1, Pharmacy 2, Sales 3, SuperMarket 4,
	 * MiniMarket 5. Full has no case and keeps res at 0. modeTypePOS is its inverse, so ord(Sales)
	 * = 3 and modeTypePOS(3) gives Sales back.
	 */
	public static int ord (TypePOS typePOS) {
		int res = 0;
		
		switch (typePOS) {
		case MiniMarket:
			res = 5;
			break;
		case SuperMarket:
			res = 4;
			break;
		case Sales:
			res = 3;
			break;
		case Pharmacy:
			res = 2;
			break;	
		case Restaurant:
			res = 1;
			break;
		}
		return res;
	}
	/**
	 * Reads the static typePOS, not a parameter, and returns the localized label from
	 * Global.getLang. Full, like any constant without a case, takes the default label.
	 */
	public static String getTextTypePOS () {
		String res = "";
		
		switch (typePOS) {
		case MiniMarket:
			res = Global.getLang(R.string.mini_market);
			break;
		case SuperMarket:
			res = Global.getLang(R.string.super_market);
			break;
		case Sales:
			res = Global.getLang(R.string.sales);
			break;
		case Pharmacy:
			res = Global.getLang(R.string.pharmacy);
			break;	
		case Restaurant:
			res = Global.getLang(R.string.restaurant);
			break;
		default:
			res = Global.getLang(R.string.full);
		}
		return res;
	}
	/**
	 * Inverse of ord. For example, 4 selects SuperMarket. Any number outside 1 to 5, such as 0 or
	 * 9, selects Full, so an unknown stored value falls back to the full type.
	 */
	public static void modeTypePOS(int ord) {
		switch (ord) {
		case 1:
			typePOS = TypePOS.Restaurant;
			break;
		case 2:
			typePOS = TypePOS.Pharmacy;
			break;	
		case 3:
			typePOS = TypePOS.Sales;
			break;	
		case 4:
			typePOS = TypePOS.SuperMarket;
			break;
		case 5:
			typePOS = TypePOS.MiniMarket;
			break;	
		default:
			typePOS = TypePOS.Full;
		}
	}

	/**
	 * Resets the in-memory options only when the app mode is Account or Distribution. In other
	 * modes the current values stay, and reloadSetting then passes them as the defaults to its
	 * reads.
	 */
	public static void startReseat() {
		if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) {
			// The user language goes back to the database language, and both style indexes go back
			// to 0.
			indexLangUser = indexLangDB;
			startLangDB = true;
			styleIndex = 0;
			styleIndexOld = 0;
			isDeveloper = false;
			isUseLatinName = false;
			isShowLatinName = false;
			isUseRightLang = false;
			isNewAfterModified = true;
			isNewAfterSave = true;
			isShowBillNumber = true;
			isFormatNumSystem = true;
			isShowCode = true;
			database1 = "Data;";
			companyInformation = "";
			customerBill = "";
			phoneBill = "";
			emailBill = "";
			numberAddQty = 1;

			isShowTax = true;
			isShowDisc = true;
			isShowExtra = false;
			isRateTax = true;
			isRateDisc = false;
			isShowPrice = false;
			isPrintPreview = true;
			isServer = true;
			isAutoSync = true;
			isAutoBackup = true;
			isAccumulationMaterial = true;
			isAccumulationMaterialInPrinter = true;
			isShowGroupsOneScreen = false;
			isShowBalancesQuick = true;
			isPriceOrder = false;
			isManagerWeb = false;
			server = "";
			beginYear = 2017;
			portServer = 2525;
			portClient = 2525;
			billBranch = 50;
			groupCount = 5;
			groupHeight = 10;
			detailsWidth = 10;
			taxDef = 0.0;
			discDef = 0.0;
			materialCount = 4;
			// Uses Global.act to decide tablet versus phone, so Global.act must be set before any
			// reset in these modes.
			if (ArbGlobal.isTab(Global.act)) 
				indexViewRest = 2;
			else
				indexViewRest = 3;
			printSize = 10;
			isPrintBold = true;
			showDecimalNumbers = 2;
			sizeFontPrint = 10;
			countPrint = 1;
			accountBox = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c";
			accountBank = "35febb40-3c8c-4128-b25f-57da55db125a";
			posPatternsServer = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";
			posPatternsWeb = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";
			printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
			printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
			parentCustomerDef = "efba0afc-7fac-43da-8aec-3a2fd1419c38";
			customerDef = "00000000-0000-0000-0000-000000000000";
			companyGUID = "8a17e273-2db1-44a6-beb7-66318d4f9a39";
			
		    isPrintBill = true;
			isMigrateBill = true;
		    isMigrateBillLatin = false;
			isSaveDatePrinting = true;
			isSavePrint = false;
			isPrintCustInfo = false;
			isPrintRemoteSystem1 = false;
			isPrintingOrdersAutomatically = true;
			isAllowModifyAfterPrinting = false;
		    isShowCalculatorAfterPrinting = false;
			isMergePrice = false;
			isMergeOneBill = false;
			isMergeUsers = false;
			isPartPos = true;
			isPartHR = false;
			isPartEMR = false;
	
			serverWeb = "";
			serverFTP = "";
			folderWeb = "";
			portWeb = 21;
			appointmentTime = 30;
			userWeb = "";
			passWeb = "";
			clinicEmail = "";
			clinicMobile = "";
			clinicPhone = "";
			specialization = "";
			clinicAddress = "";
			doctorName = "";
			
			mergeTime = "00:00";
			printerInformation = "";
			// Resetting typePOS to Full means a missing "TypePOS" key later gives ord(Full) = 0,
			// which modeTypePOS maps back to Full.
			typePOS = TypePOS.Full;
			indexBackup = 0;
			indexRun = 0;
			nameExtra = "";
			nameGift = "";
		}
	}
	/**
	 * The order matters: the content view and language layout come first, then the widget lookups
	 * and pickers, then section hiding, then setSettingComponent to fill the widgets, and finally
	 * the tabs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		((TextView)findViewById(R.id.textTitle)).setText(R.string.acc_setting);
		
		// The language layout and colors are applied to layout_main before any widget is looked up
		// or filled.
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main, true);
		ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
		// The menu image closes the screen through menu_click. finish then saves the settings.
		imageMenu.setOnClickListener(new menu_click());
		// Every lookup shares one try. Any exception here, such as a wrong cast or a null view
		// being used, is logged with code 105 and skips the rest of the block, including
		// setSettingComponent. setTab still runs after the catch.
		try {
			radioEnglish = (RadioButton) findViewById(R.id.radioEnglish);
			radioArabic = (RadioButton) findViewById(R.id.radioArabic);
			radioTurkish = (RadioButton) findViewById(R.id.radioTurkish);
			radioFrench = (RadioButton) findViewById(R.id.radioFrench);
			radioRussian = (RadioButton) findViewById(R.id.radioRussian);
			radioGerman = (RadioButton) findViewById(R.id.radioGerman);
			radioSpanish = (RadioButton) findViewById(R.id.radioSpanish);
			radioItalian = (RadioButton) findViewById(R.id.radioItalian);
			radioChinese = (RadioButton) findViewById(R.id.radioChinese);
			radioPortuguese = (RadioButton) findViewById(R.id.radioPortuguese);
			radioIndonesian = (RadioButton) findViewById(R.id.radioIndonesian);
			radioJapanese = (RadioButton) findViewById(R.id.radioJapanese);
			radioDutch = (RadioButton) findViewById(R.id.radioDutch);
			radioSmallFont = (RadioButton) findViewById(R.id.radioSmallFont);
			radioMediumFont = (RadioButton) findViewById(R.id.radioMediumFont);
			radioLargeFont = (RadioButton) findViewById(R.id.radioLargeFont);
			checkDeveloper = (CheckBox) findViewById(R.id.checkDeveloper);
			checkUseLatinName = (CheckBox) findViewById(R.id.checkUseLatinName);
			checkUseRightLang = (CheckBox) findViewById(R.id.checkUseRightLang);
			checkFormatNumSystem = (CheckBox) findViewById(R.id.checkFormatNumSystem);
			checkShowCode = (CheckBox) findViewById(R.id.checkShowCode);
			checkShowLatinName = (CheckBox) findViewById(R.id.checkShowLatinName);
			checkShowTax = (CheckBox) findViewById(R.id.checkShowTax);
			checkShowDisc = (CheckBox) findViewById(R.id.checkShowDisc);
			checkShowExtra = (CheckBox) findViewById(R.id.checkShowExtra);
			checkRateTax = (CheckBox) findViewById(R.id.checkRateTax);
			checkRateDisc = (CheckBox) findViewById(R.id.checkRateDisc);
			checkNewAfterModified = (CheckBox) findViewById(R.id.checkNewAfterModified);
            checkNewAfterSave = (CheckBox) findViewById(R.id.checkNewAfterSave);
			checkShowBillNumber = (CheckBox) findViewById(R.id.checkShowBillNumber);
			checkShowPrice = (CheckBox) findViewById(R.id.checkShowPrice);
			checkPrintPreview = (CheckBox) findViewById(R.id.checkPrintPreview);
			checkPrintBill = (CheckBox) findViewById(R.id.checkPrintBill);
			checkMigrateBill = (CheckBox) findViewById(R.id.checkMigrateBill);
			checkMigrateBillLatin = (CheckBox) findViewById(R.id.checkMigrateBillLatin);
			checkSaveDatePrinting = (CheckBox) findViewById(R.id.checkSaveDatePrinting);
			checkAccumulationMaterial = (CheckBox) findViewById(R.id.checkAccumulationMaterial);
			checkAccumulationMaterialInPrinter = (CheckBox) findViewById(R.id.checkAccumulationMaterialInPrinter);
			checkSavePrint = (CheckBox) findViewById(R.id.checkSavePrint);
			checkPrintCustInfo = (CheckBox) findViewById(R.id.checkPrintCustInfo);
			checkPrintRemoteSystem = (CheckBox) findViewById(R.id.checkPrintRemoteSystem);
			checkPrintingOrdersAutomatically = (CheckBox) findViewById(R.id.checkPrintingOrdersAutomatically);
			checkAllowModifyAfterPrinting = (CheckBox) findViewById(R.id.checkAllowModifyAfterPrinting);
            checkShowCalculatorAfterPrinting = (CheckBox) findViewById(R.id.checkShowCalculatorAfterPrinting);
			checkMergePrice = (CheckBox) findViewById(R.id.checkMergePrice);
			checkMergeUsers = (CheckBox) findViewById(R.id.checkMergeUsers);
			checkMergeOneBill = (CheckBox) findViewById(R.id.checkMergeOneBill);
			checkServer = (CheckBox) findViewById(R.id.checkServer);
			checkAutoSync = (CheckBox) findViewById(R.id.checkAutoSync);
			checkAutoBackup = (CheckBox) findViewById(R.id.checkAutoBackup);
			checkShowGroupsOneScreen = (CheckBox) findViewById(R.id.checkShowGroupsOneScreen);
			checkShowBalancesQuick = (CheckBox) findViewById(R.id.checkShowBalancesQuick);
			checkPriceOrder = (CheckBox) findViewById(R.id.checkPriceOrder);
			checkManagerWeb = (CheckBox) findViewById(R.id.checkManagerWeb);
			checkPartPos = (CheckBox) findViewById(R.id.checkPartPos);
			checkPartHR = (CheckBox) findViewById(R.id.checkPartHR);
			checkPartEMR = (CheckBox) findViewById(R.id.checkPartEMR);
			editBeginYear = (EditText) findViewById(R.id.editBeginYear);
			editSizeFontPrint = (EditText) findViewById(R.id.editSizeFontPrint);
			editCountPrint = (EditText) findViewById(R.id.editCountPrint);
			editGroupCount = (EditText) findViewById(R.id.editGroupCount);
			editGroupHeight = (EditText) findViewById(R.id.editGroupHeight);
			editDetailsWidth = (EditText) findViewById(R.id.editDetailsWidth);
			editServer = (EditText) findViewById(R.id.editServer);
			editServerWeb = (EditText) findViewById(R.id.editServerWeb);
			editServerFTP = (EditText) findViewById(R.id.editServerFTP);
			editFolderWeb = (EditText) findViewById(R.id.editFolderWeb);
			editUserWeb = (EditText) findViewById(R.id.editUserWeb);
			editPassWeb = (EditText) findViewById(R.id.editPassWeb);
			editPortServer = (EditText) findViewById(R.id.editPortServer);
			editPortWeb = (EditText) findViewById(R.id.editPortWeb);
			editAppointmentTime = (EditText) findViewById(R.id.editAppointmentTime);
			editPortClient = (EditText) findViewById(R.id.editPortClient);
			editBillBranch = (EditText) findViewById(R.id.editBillBranch);
			editTax = (EditText) findViewById(R.id.editTax);
			editDisc = (EditText) findViewById(R.id.editDisc);
			editBoxMax = (EditText) findViewById(R.id.editBoxMax);
			editAddQty = (EditText) findViewById(R.id.editAddQty);
			editMaterialCount = (EditText) findViewById(R.id.editMaterialCount);
			editShowDecimalNumbers = (EditText) findViewById(R.id.editShowDecimalNumbers);
			editCompanyInformation = (EditText) findViewById(R.id.editCompanyInformation);
			editPrinterInformation = (EditText) findViewById(R.id.editPrinterInformation);
			editClinicEmail = (EditText) findViewById(R.id.editClinicEmail);
			editClinicMobile = (EditText) findViewById(R.id.editClinicMobile);
			editClinicPhone = (EditText) findViewById(R.id.editClinicPhone);
			editSpecialization = (EditText) findViewById(R.id.editSpecialization);
			editClinicAddress = (EditText) findViewById(R.id.editClinicAddress);
			editDoctorName = (EditText) findViewById(R.id.editDoctorName);
			
			// Each picker is started with execute(this, ...) before setSettingComponent calls
			// setGUID on it. Both account pickers get the condition "Type = 1", and the
			// parent-customer picker gets an empty string.
			editAccountBox = (AccountsEdit) findViewById(R.id.editAccountBox);
			editAccountBox.execute (this, "Type = 1");
			editAccountBank = (AccountsEdit) findViewById(R.id.editAccountBank);
			editAccountBank.execute (this, "Type = 1");
			editCustomersDef = (CustomersEdit) findViewById(R.id.editCustomersDef);
			editCustomersDef.execute (this);
			editParentCustomersDef = (AccountsEdit) findViewById(R.id.editParentCustomersDef);
			editParentCustomersDef.execute (this, "");
			editPosPatternsServer = (PosPatternsEdit) findViewById(R.id.editPosPatternsServer);
			editPosPatternsServer.execute (this);
			editPosPatternsWeb = (PosPatternsEdit) findViewById(R.id.editPosPatternsWeb);
			editPosPatternsWeb.execute (this);
			editPrinterBillsDef = (PrintersEdit) findViewById(R.id.editPrinterBillsDef);
			editPrinterBillsDef.execute (this);
			editPrinterReportsDef = (PrintersEdit) findViewById(R.id.editPrinterReportsDef);
			editPrinterReportsDef.execute (this);
			editMergeTime = (TimeEdit) findViewById(R.id.editMergeTime);
			editMergeTime.execute (this);
			radioTypeFull = (RadioButton) findViewById(R.id.radioTypeFull);
			radioTypeRestaurant = (RadioButton) findViewById(R.id.radioTypeRestaurant);
			radioTypePharmacy = (RadioButton) findViewById(R.id.radioTypePharmacy);
			radioTypeSales = (RadioButton) findViewById(R.id.radioTypeSales);
			radioTypeSuperMarket = (RadioButton) findViewById(R.id.radioTypeSuperMarket);
			radioTypeMiniMarket = (RadioButton) findViewById(R.id.radioTypeMiniMarket);
			
			editNameExtra = (EditText) findViewById(R.id.editNameExtra);
			editNameGift = (EditText) findViewById(R.id.editNameGift);
			
			// setImageCompany loads the image named by companyGUID, so the settings must already
			// be loaded before the screen opens.
			setImageCompany();

			// Appends the device's local IP address, from ArbDbInternet.getLocalIpAddress, to the
			// server checkbox label.
			checkServer.setText("Server - " + ArbDbInternet.getLocalIpAddress(this));
			// In Account mode nothing is hidden, and only the HR and EMR checkboxes are disabled
			// in demo. Branch hides print, language and merging. Distribution hides merging.
			// Pocket, HR and EMR hide tax, print and merging. Every other mode hides all four
			// sections.
			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
				if (ArbDbSecurity.isDemo) {
					checkPartHR.setEnabled(false);
					checkPartEMR.setEnabled(false);
				}
			}else 	if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) {
				findViewById (R.id.layoutDepartmentsPrint).setVisibility(View.GONE);
				findViewById (R.id.layoutDepartmentsLanguage).setVisibility(View.GONE);
				findViewById (R.id.layoutDepartmentsMerging).setVisibility(View.GONE);

			}else 	if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
				findViewById (R.id.layoutDepartmentsMerging).setVisibility(View.GONE);
			}else 	if ((ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) || 
					(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR)) {
				findViewById (R.id.layoutDepartmentsTax).setVisibility(View.GONE);
				findViewById (R.id.layoutDepartmentsPrint).setVisibility(View.GONE);
				findViewById (R.id.layoutDepartmentsMerging).setVisibility(View.GONE);
			}else {
				findViewById (R.id.layoutDepartmentsTax).setVisibility(View.GONE);
				findViewById (R.id.layoutDepartmentsPrint).setVisibility(View.GONE);
				findViewById (R.id.layoutDepartmentsLanguage).setVisibility(View.GONE);
				findViewById (R.id.layoutDepartmentsMerging).setVisibility(View.GONE);
			}
			// Hidden sections are still filled here. writeSetting reads their widgets too, so
			// their stored values are written back unchanged.
			setSettingComponent();
			
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			// A long press on the title shows the developer section through developer_click.
			textTitle.setOnLongClickListener(new developer_click());
		} catch (Exception ex) {
			Global.addError("105", ex);
		}
		// Runs outside the try above, so the tabs are built even when binding failed.
		setTab();
    }

	/**
	 * Keeps the previous style in styleIndexOld. The new index is saved both for the current user
	 * and under the all-zero GUID.
	 */
	public static void setStyle(int ord) {
		try {
			styleIndexOld = styleIndex;
			styleIndex = ord;
			setInt("styleIndex", styleIndex, getUserGUID());
			setInt("styleIndex", styleIndex, "00000000-0000-0000-0000-000000000000");
		} catch (Exception ex) {
			Global.addError("326", ex);
		}
	}

	/**
	 * Reads the per-user options, passing each field's current value as the default. The values
	 * startReseat left therefore apply to any key the call does not supply.
	 */
	public static void reloadSettingUser() {
		// In the application, per-user settings are not loaded for the empty user
		if (Global.isApplication() && getUserGUID().equals("00000000-0000-0000-0000-000000000000"))
			return;
		try {
			styleIndex = getInt("styleIndex", styleIndex, getUserGUID());
			
			// In the application the language comes from storage, defaulting to indexLangDB.
			// Otherwise it comes from ArbConst.getIndexLang on Global.act.
			if (Global.isApplication())
				indexLangUser = getInt("indexLangUser", indexLangDB);
			else
				indexLangUser = ArbConst.getIndexLang(Global.act);
			
			isUseLatinName = getBool("isUseLatinName", isUseLatinName);
			// The default depends on the indexLangUser computed just above, so the order matters.
			// For example, a user language of 1 gives a default of true and 0 gives false.
			isUseRightLang = getBool("isUseRightLang", (indexLangUser == 1));
			isFormatNumSystem = getBool("isFormatNumSystem", isFormatNumSystem);
			isShowCode = getBool("isShowCode", isShowCode);
			isNewAfterModified = getBool("isNewAfterModified", isNewAfterModified);
            isNewAfterSave = getBool("isNewAfterSave", isNewAfterSave);
			isShowBillNumber = getBool("isShowBillNumber", isShowBillNumber);
			isShowPrice = getBool("isShowPrice", isShowPrice);
			isPrintPreview = getBool("isPrintPreview", isPrintPreview);
			isPrintBill = getBool("isPrintBill", isPrintBill);
			isMigrateBill = getBool("isMigrateBill", isMigrateBill);
			isMigrateBillLatin = getBool("isMigrateBillLatin", isMigrateBillLatin);
			isSaveDatePrinting = getBool("isSaveDatePrinting", isSaveDatePrinting);
			isAccumulationMaterial = getBool("isAccumulationMaterial", isAccumulationMaterial);
			isAccumulationMaterialInPrinter = getBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
			isSavePrint = getBool("isSavePrint", isSavePrint);
			isPrintCustInfo = getBool("isPrintCustInfo", isPrintCustInfo);
			// The key is "isPrintRemoteSystem" while the field ends in 1, matching the write in
			// writeSetting.
			isPrintRemoteSystem1 = getBool("isPrintRemoteSystem", isPrintRemoteSystem1);
			isPrintingOrdersAutomatically = getBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
			isAllowModifyAfterPrinting = getBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
            isShowCalculatorAfterPrinting = getBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
			isMergePrice = getBool("isMergePrice", isMergePrice);
			isMergeOneBill = getBool("isMergeOneBill", isMergeOneBill);
			isMergeUsers = getBool("isMergeUsers", isMergeUsers);
			isServer = getBool("isServer", isServer);
			isAutoSync = getBool("isAutoSync", isAutoSync);
			// Unlike its neighbours, this reads under the all-zero GUID, matching the
			// three-argument write in writeSetting.
			isAutoBackup = getBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
			isShowGroupsOneScreen = getBool("isShowGroupsOneScreen", isShowGroupsOneScreen);
			isShowBalancesQuick = getBool("isShowBalancesQuick", isShowBalancesQuick);
			isPriceOrder = getBool("isPriceOrder", isPriceOrder);
			isManagerWeb = getBool("isManagerWeb", isManagerWeb);
			isPartPos = getBool("isPartPos", isPartPos);
			isPartHR = getBool("isPartHR", isPartHR);
			isPartEMR = getBool("isPartEMR", isPartEMR);
			sizeFontPrint = getInt("sizeFontPrint", sizeFontPrint);
			countPrint = getInt("countPrint", countPrint);
			groupCount = getInt("groupCount", groupCount);
			groupHeight = getInt("groupHeight", groupHeight);
			detailsWidth = getInt("detailsWidth", detailsWidth);
			portServer = getInt("portServer", portServer);
			portWeb = getInt("portWeb", portWeb);
			appointmentTime = getInt("appointmentTime", appointmentTime);
			portClient = getInt("portClient", portClient);
			billBranch = getInt("billBranch", billBranch);
			server = getStr("server", server);
			clinicEmail = getStr("clinicEmail", clinicEmail);
			clinicMobile = getStr("clinicMobile", clinicMobile);
			clinicPhone = getStr("clinicPhone", clinicPhone);
			specialization = getStr("specialization", specialization);
			clinicAddress = getStr("clinicAddress", clinicAddress);
			doctorName = getStr("doctorName", doctorName);

			serverWeb = getStr("serverWeb", serverWeb);
			serverFTP = getStr("serverFTP", serverFTP);
			folderWeb = getStr("folderWeb", folderWeb);
			userWeb = getStr("userWeb", userWeb);
			passWeb = getStr("passWeb", passWeb);
			numberMaxBox = getInt("numberMaxBox", numberMaxBox);
			numberAddQty = getDouble("numberAddQty", numberAddQty);
			materialCount = getInt("materialCount", materialCount);
			// These three indexes are written only by setIndexViewRest, setIndexBackup and
			// setIndexRun. reloadSetting later re-reads indexBackup under the all-zero GUID and
			// replaces the value read here.
			indexViewRest = getInt("indexViewRest", indexViewRest);
			indexBackup = getInt("indexBackup", indexBackup);
			indexRun = getInt("indexRun", indexRun);
			accountBox = getStr("accountBox", accountBox);
			accountBank = getStr("accountBank", accountBank);
			customerDef = getStr("customerDef", customerDef);
			parentCustomerDef = getStr("parentCustomerDef", parentCustomerDef);
			companyGUID = getStr("companyGUID", companyGUID);
			posPatternsServer = getStr("posPatternsServer", posPatternsServer);
			posPatternsWeb = getStr("posPatternsWeb", posPatternsWeb);
			// Uses the key "printersDef" for printerBillsDef, the same key writeSetting stores.
			printerBillsDef = getStr("printersDef", printerBillsDef);
			printerReportsDef = getStr("printerReportsDef", printerReportsDef);

			// Font size is stored as 0, 1 or 2. getTypeSize turns the current size into the
			// default number, and setTypeSize turns the stored number back into a size.
			setTypeSize(getInt("typeSize", getTypeSize()));
			printSize = getInt("printSize", printSize);
			isPrintBold = getBool("isPrintBold", isPrintBold);
			nameExtra = getStr("nameExtra", nameExtra);
			nameGift = getStr("nameGift", nameGift);
		} catch (Exception ex) {
			Global.addError("328", ex);
		}
	}

	/**
	 * The order is reload memory, reset defaults, per-user reads, then the reads under the
	 * all-zero GUID. Any exception is logged with code 328 and stops the remaining reads.
	 */
	public static void reloadSetting() {
		try {
			// Logs which user GUID the settings are loaded for.
			Global.addMes("reloadSetting: " + getUserGUID());
			reloadMemorySetting();
			startReseat();
			reloadSettingUser();
			// Computed after reloadSettingUser, so that method used the indexLangDB held before
			// this line as its language default.
			if (Global.isApplication())
				indexLangDB = getInt("indexLangDB", 0, "00000000-0000-0000-0000-000000000000");
			else
				indexLangDB = ArbConst.getIndexLang(Global.act);
			// startLangDB defaults to true when passed to getBool. Like the reads after it, it
			// uses the all-zero GUID rather than the user GUID.
			startLangDB = getBool("startLangDB", true, "00000000-0000-0000-0000-000000000000");
			indexBackup = getInt("indexBackup", indexBackup, "00000000-0000-0000-0000-000000000000");
			isDeveloper = getBool("isDeveloper", isDeveloper, "00000000-0000-0000-0000-000000000000");
			isShowTax = getBool("isShowTax", isShowTax, "00000000-0000-0000-0000-000000000000");
			isShowDisc = getBool("isShowDisc", isShowDisc, "00000000-0000-0000-0000-000000000000");
			isShowExtra = getBool("isShowExtra", isShowExtra, "00000000-0000-0000-0000-000000000000");
			isRateTax = getBool("isRateTax", isRateTax, "00000000-0000-0000-0000-000000000000");
			isRateDisc = getBool("isRateDisc", isRateDisc, "00000000-0000-0000-0000-000000000000");
			taxDef = getDouble("taxDef", taxDef, "00000000-0000-0000-0000-000000000000");
			discDef = getDouble("discDef", discDef, "00000000-0000-0000-0000-000000000000");
			showDecimalNumbers = getInt("showDecimalNumbers", showDecimalNumbers, "00000000-0000-0000-0000-000000000000");
			mergeTime = getStr("mergeTime", mergeTime, "00000000-0000-0000-0000-000000000000");
			companyInformation = getStr("companyInformation", companyInformation, "00000000-0000-0000-0000-000000000000");
			printerInformation = getStr("printerInformation", printerInformation, "00000000-0000-0000-0000-000000000000");
			customerBill = getStr("customerBill", customerBill, "00000000-0000-0000-0000-000000000000");
			phoneBill = getStr("phoneBill", phoneBill, "00000000-0000-0000-0000-000000000000");
			emailBill = getStr("emailBill", emailBill, "00000000-0000-0000-0000-000000000000");
			// The stored number is mapped back through modeTypePOS, with ord of the current type
			// as the default. For example, a stored 1 gives Restaurant, and with Pharmacy current
			// the default 2 keeps Pharmacy.
			modeTypePOS(getInt("TypePOS", ord(typePOS), "00000000-0000-0000-0000-000000000000"));
			beginYear = getInt("beginYear", beginYear, "00000000-0000-0000-0000-000000000000");
			isShowLatinName = getBool("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");
		} catch (Exception ex) {
			Global.addError("328", ex);
		}
	}

	/**
	 * Copies every field into its widget, as the mirror of writeSetting. A widget added here also
	 * needs its read-back in writeSetting. A failure is logged with code 329 and leaves the
	 * widgets after it unfilled.
	 */
	private void setSettingComponent() {
		try {
			// The language numbers are English 0, Arabic 1, French 2, Turkish 3, Russian 4, German
			// 5, Spanish 6, Italian 7, Chinese 8, Portuguese 9, Indonesian 10, Japanese 11 and
			// Dutch 12. A value such as 13 checks no radio, and writeSetting then stores 0.
			radioEnglish.setChecked(indexLangUser == 0);
			radioArabic.setChecked(indexLangUser == 1);
			radioTurkish.setChecked(indexLangUser == 3);
			radioFrench.setChecked(indexLangUser == 2);
			radioRussian.setChecked(indexLangUser == 4);
			radioGerman.setChecked(indexLangUser == 5);
			radioSpanish.setChecked(indexLangUser == 6);
			radioItalian.setChecked(indexLangUser == 7);
			radioChinese.setChecked(indexLangUser == 8);
			radioPortuguese.setChecked(indexLangUser == 9);
			radioIndonesian.setChecked(indexLangUser == 10);
			radioJapanese.setChecked(indexLangUser == 11);
			radioDutch.setChecked(indexLangUser == 12);
			// Exactly one font radio is checked for any of the three sizes.
			radioSmallFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Small);
			radioMediumFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Medium);
			radioLargeFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Large);
			checkDeveloper.setChecked(isDeveloper);
			checkUseLatinName.setChecked(isUseLatinName);
			checkUseRightLang.setChecked(isUseRightLang);
			checkFormatNumSystem.setChecked(isFormatNumSystem);
			checkShowCode.setChecked(isShowCode);
			checkShowTax.setChecked(isShowTax);
			checkShowDisc.setChecked(isShowDisc);
			checkShowExtra.setChecked(isShowExtra);
			checkRateTax.setChecked(isRateTax);
			checkRateDisc.setChecked(isRateDisc);
			checkNewAfterModified.setChecked(isNewAfterModified);
            checkNewAfterSave.setChecked(isNewAfterSave);
			checkShowBillNumber.setChecked(isShowBillNumber);
			checkShowPrice.setChecked(isShowPrice);
			checkPrintPreview.setChecked(isPrintPreview);
			checkPrintBill.setChecked(isPrintBill);
			checkMigrateBill.setChecked(isMigrateBill);
			checkMigrateBillLatin.setChecked(isMigrateBillLatin);
			checkSaveDatePrinting.setChecked(isSaveDatePrinting);
			checkAccumulationMaterial.setChecked(isAccumulationMaterial);
			checkAccumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
			checkSavePrint.setChecked(isSavePrint);
			checkPrintCustInfo.setChecked(isPrintCustInfo);
			checkPrintRemoteSystem.setChecked(isPrintRemoteSystem1);
			checkPrintingOrdersAutomatically.setChecked(isPrintingOrdersAutomatically);
			checkAllowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
            checkShowCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
			checkMergePrice.setChecked(isMergePrice);
			checkMergeOneBill.setChecked(isMergeOneBill);
			checkMergeUsers.setChecked(isMergeUsers);
			checkServer.setChecked(isServer);
		    checkAutoSync.setChecked(isAutoSync);
			checkAutoBackup.setChecked(isAutoBackup);
			checkShowGroupsOneScreen.setChecked(isShowGroupsOneScreen);
			checkShowBalancesQuick.setChecked(isShowBalancesQuick);
			checkPriceOrder.setChecked(isPriceOrder);
			checkManagerWeb.setChecked(isManagerWeb);
			checkShowLatinName.setChecked(isShowLatinName);
			checkPartPos.setChecked(isPartPos);
			checkPartHR.setChecked(isPartHR);
			checkPartEMR.setChecked(isPartEMR);
			editSizeFontPrint.setText(Integer.toString(sizeFontPrint));
			editCountPrint.setText(Integer.toString(countPrint));
			editGroupCount.setText(Integer.toString(groupCount));
			editGroupHeight.setText(Integer.toString(groupHeight));
			editDetailsWidth.setText(Integer.toString(detailsWidth));
			editServer.setText(server);
			editClinicEmail.setText(clinicEmail);
			editClinicMobile.setText(clinicMobile);
			editClinicPhone.setText(clinicPhone);
			editSpecialization.setText(specialization);
			editClinicAddress.setText(clinicAddress);
			editDoctorName.setText(doctorName);
			editBeginYear.setText(Integer.toString(beginYear));
			editServerWeb.setText(serverWeb);
			editServerFTP.setText(serverFTP);
			editFolderWeb.setText(folderWeb);
			editUserWeb.setText(userWeb);
			editPassWeb.setText(passWeb);
			editPortServer.setText(Integer.toString(portServer));
			editPortWeb.setText(Integer.toString(portWeb));
			editAppointmentTime.setText(Integer.toString(appointmentTime));
			editPortClient.setText(Integer.toString(portClient));
			editBillBranch.setText(Integer.toString(billBranch));
			// Double.toString shows the default 0.0 as "0.0". writeSetting parses it back with
			// StrToDouble.
			editTax.setText(Double.toString(taxDef));
			editDisc.setText(Double.toString(discDef));
			editBoxMax.setText(Integer.toString(numberMaxBox));
			editAddQty.setText(Double.toString(numberAddQty));
			editMaterialCount.setText(Integer.toString(materialCount));
			editShowDecimalNumbers.setText(Integer.toString(showDecimalNumbers));
	
			// The pickers receive the stored GUIDs after execute has run in onCreate. writeSetting
			// reads them back with getGUID.
			editAccountBox.setGUID (accountBox);
			editAccountBank.setGUID (accountBank);
			editCustomersDef.setGUID (customerDef);
			editParentCustomersDef.setGUID (parentCustomerDef);
			editPosPatternsServer.setGUID (posPatternsServer);
			editPosPatternsWeb.setGUID (posPatternsWeb);
			editPrinterBillsDef.setGUID (printerBillsDef);
			editPrinterReportsDef.setGUID(printerReportsDef);
			editMergeTime.setTime(mergeTime);
			editCompanyInformation.setText (companyInformation);
			editPrinterInformation.setText (printerInformation);

			// Each radio is checked only for its own type, so exactly one type radio shows
			// checked.
			radioTypeFull.setChecked(typePOS == TypePOS.Full);
			radioTypeRestaurant.setChecked(typePOS == TypePOS.Restaurant);
			radioTypePharmacy.setChecked(typePOS == TypePOS.Pharmacy);
			radioTypeSales.setChecked(typePOS == TypePOS.Sales);
			radioTypeSuperMarket.setChecked(typePOS == TypePOS.SuperMarket);
			radioTypeMiniMarket.setChecked(typePOS == TypePOS.MiniMarket);
			editNameExtra.setText(nameExtra);
			editNameGift.setText(nameGift);
			
		} catch (Exception ex) {
			Global.addError("329", ex);
		}
	}
	
	/**
	 * Small maps to 0 and Medium to 1. Anything else, including Large, maps to 2.
	 */
	private static int getTypeSize () {
		int res = 0;

		if (typeSize == ArbStyleActivity.TypeSize.Small) res = 0; else 
		if (typeSize == ArbStyleActivity.TypeSize.Medium) res = 1; else
			res = 2;
		
		return res;
	}

	/**
	 * 0 gives Small and 1 gives Medium. Any other number, such as 2 or 7, gives Large, so an
	 * unexpected stored value falls back to the large font.
	 */
	private static void setTypeSize (int val) {
		if (val == 0) typeSize = ArbStyleActivity.TypeSize.Small; else 
		if (val == 1) typeSize = ArbStyleActivity.TypeSize.Medium; else
			typeSize = ArbStyleActivity.TypeSize.Large;
	}

	/**
	 * Copies the widgets into the fields, adjusts the Latin-name and right-to-left options on a
	 * language change, then stores each value per user or under the all-zero GUID. Any exception
	 * is logged with code 330 and stops later writes, leaving the keys already written in place.
	 */
	public void writeSetting() {
		try {
			// The language and Latin-name choice are captured before the widgets overwrite them,
			// so the block below can tell whether the user changed them.
			int indexLangUser_Hold = indexLangUser;
			boolean isUseLatinName_Hold = isUseLatinName;

			isDeveloper = checkDeveloper.isChecked();
			isUseLatinName = checkUseLatinName.isChecked();
			isUseRightLang = checkUseRightLang.isChecked();
			isFormatNumSystem = checkFormatNumSystem.isChecked();
			isShowCode = checkShowCode.isChecked();
			isShowTax = checkShowTax.isChecked();
			isShowDisc = checkShowDisc.isChecked();
			isShowExtra = checkShowExtra.isChecked();
			isRateTax = checkRateTax.isChecked();
			isRateDisc = checkRateDisc.isChecked();
			isNewAfterModified = checkNewAfterModified.isChecked();
            isNewAfterSave = checkNewAfterSave.isChecked();
			isShowBillNumber = checkShowBillNumber.isChecked();
			isShowPrice = checkShowPrice.isChecked();
			isPrintPreview = checkPrintPreview.isChecked();
			isPrintBill = checkPrintBill.isChecked();
			isMigrateBill = checkMigrateBill.isChecked();
			isMigrateBillLatin = checkMigrateBillLatin.isChecked();
			isSaveDatePrinting = checkSaveDatePrinting.isChecked();
			isAccumulationMaterial = checkAccumulationMaterial.isChecked();
			isAccumulationMaterialInPrinter = checkAccumulationMaterialInPrinter.isChecked();
			isSavePrint = checkSavePrint.isChecked();
			isPrintCustInfo = checkPrintCustInfo.isChecked();
			isPrintRemoteSystem1 = checkPrintRemoteSystem.isChecked();
			isPrintingOrdersAutomatically = checkPrintingOrdersAutomatically.isChecked();
			isAllowModifyAfterPrinting = checkAllowModifyAfterPrinting.isChecked();
            isShowCalculatorAfterPrinting = checkShowCalculatorAfterPrinting.isChecked();
			isMergePrice = checkMergePrice.isChecked();
			isMergeOneBill = checkMergeOneBill.isChecked();
			isMergeUsers = checkMergeUsers.isChecked();
			isServer = checkServer.isChecked();
		    isAutoSync = checkAutoSync.isChecked();
			isAutoBackup = checkAutoBackup.isChecked();
			isShowGroupsOneScreen = checkShowGroupsOneScreen.isChecked();
			isShowBalancesQuick = checkShowBalancesQuick.isChecked();
			isPriceOrder = checkPriceOrder.isChecked();
			isManagerWeb = checkManagerWeb.isChecked();
			isShowLatinName = checkShowLatinName.isChecked();
			isPartPos = checkPartPos.isChecked();
			isPartHR = checkPartHR.isChecked();
			isPartEMR = checkPartEMR.isChecked();
			// Numeric fields are parsed from their text with ArbConvert.StrToInt or StrToDouble.
			sizeFontPrint = ArbConvert.StrToInt(editSizeFontPrint.getText().toString());
			countPrint = ArbConvert.StrToInt(editCountPrint.getText().toString());
			groupCount = ArbConvert.StrToInt(editGroupCount.getText().toString());
			groupHeight = ArbConvert.StrToInt(editGroupHeight.getText().toString());
			detailsWidth = ArbConvert.StrToInt(editDetailsWidth.getText().toString());
			clinicEmail = editClinicEmail.getText().toString();
			clinicMobile = editClinicMobile.getText().toString();
			clinicPhone = editClinicPhone.getText().toString();
			specialization = editSpecialization.getText().toString();
			clinicAddress = editClinicAddress.getText().toString();
			doctorName = editDoctorName.getText().toString();
			beginYear = ArbConvert.StrToInt(editBeginYear.getText().toString());
			server = editServer.getText().toString();
			serverWeb = editServerWeb.getText().toString();
			serverFTP = editServerFTP.getText().toString();
			folderWeb = editFolderWeb.getText().toString();
			userWeb = editUserWeb.getText().toString();
			passWeb = editPassWeb.getText().toString();
			portServer = ArbConvert.StrToInt(editPortServer.getText().toString());
			portWeb = ArbConvert.StrToInt(editPortWeb.getText().toString());
			appointmentTime = ArbConvert.StrToInt(editAppointmentTime.getText().toString());
			portClient = ArbConvert.StrToInt(editPortClient.getText().toString());
			billBranch = ArbConvert.StrToInt(editBillBranch.getText().toString());
			taxDef = ArbConvert.StrToDouble(editTax.getText().toString());
			discDef = ArbConvert.StrToDouble(editDisc.getText().toString());
			numberMaxBox = ArbConvert.StrToInt(editBoxMax.getText().toString());
			numberAddQty = ArbConvert.StrToDouble(editAddQty.getText().toString());
			materialCount = ArbConvert.StrToInt(editMaterialCount.getText().toString());
			showDecimalNumbers = ArbConvert.StrToInt(editShowDecimalNumbers.getText().toString());
	
			// The GUID and time values come from the custom pickers, not from text fields.
			accountBox = editAccountBox.getGUID ();
			accountBank = editAccountBank.getGUID ();
			customerDef = editCustomersDef.getGUID ();
			parentCustomerDef = editParentCustomersDef.getGUID ();
			posPatternsServer = editPosPatternsServer.getGUID ();
			posPatternsWeb = editPosPatternsWeb.getGUID ();
			printerBillsDef = editPrinterBillsDef.getGUID ();
			printerReportsDef = editPrinterReportsDef.getGUID ();
	        mergeTime = editMergeTime.getTime();
			companyInformation = editCompanyInformation.getText().toString();
			printerInformation = editPrinterInformation.getText().toString();
			nameExtra = editNameExtra.getText().toString();
			nameGift = editNameGift.getText().toString();
			
			// The first checked radio in this chain wins. If none is checked, indexLangUser
			// becomes 0.
			if (radioDutch.isChecked()) indexLangUser = 12; else
			if (radioJapanese.isChecked()) indexLangUser = 11; else
			if (radioIndonesian.isChecked()) indexLangUser = 10; else
			if (radioPortuguese.isChecked()) indexLangUser = 9; else
			if (radioChinese.isChecked()) indexLangUser = 8; else
			if (radioFrench.isChecked()) indexLangUser = 2; else
				if (radioRussian.isChecked()) indexLangUser = 4; else
				if (radioGerman.isChecked()) indexLangUser = 5; else
					if (radioSpanish.isChecked()) indexLangUser = 6; else
						if (radioItalian.isChecked()) indexLangUser = 7; else
			            if (radioTurkish.isChecked()) indexLangUser = 3; else
		                if (radioArabic.isChecked()) indexLangUser = 1; else indexLangUser = 0; 
			
			// If neither the small nor the medium radio is checked, the size becomes Large.
			if (radioSmallFont.isChecked()) typeSize = ArbStyleActivity.TypeSize.Small; else
				if (radioMediumFont.isChecked()) typeSize = ArbStyleActivity.TypeSize.Medium; else typeSize = ArbStyleActivity.TypeSize.Large;
			
			// These are separate ifs, so the last checked radio wins. If none is checked, typePOS
			// keeps its previous value.
			if (radioTypeFull.isChecked()) typePOS = TypePOS.Full;
			if (radioTypeRestaurant.isChecked()) typePOS = TypePOS.Restaurant;
			if (radioTypePharmacy.isChecked()) typePOS = TypePOS.Pharmacy;
			if (radioTypeSales.isChecked()) typePOS = TypePOS.Sales;
			if (radioTypeSuperMarket.isChecked()) typePOS = TypePOS.SuperMarket;
			if (radioTypeMiniMarket.isChecked()) typePOS = TypePOS.MiniMarket;
			
			// Switching to or from Arabic flips the Latin-name option and sets right-to-left, unless the user changed Latin names himself
			if ((Global.isApplication() && (indexLangUser_Hold != indexLangUser)) && (isUseLatinName_Hold == isUseLatinName)) {
				// For example, going from 0 to 1 with the Latin box untouched and false gives
				// isUseLatinName true and isUseRightLang true. Going from 1 back to 0 with it true
				// gives false and false. A change between other languages, such as 2 to 5, skips
				// this block.
				if ((indexLangUser == 1) || (indexLangUser_Hold == 1) ) {
					isUseLatinName = !(isUseLatinName_Hold);
					if (indexLangUser == 1) 
						isUseRightLang = true;
					else
						isUseRightLang = false;
					
				}
			}

			// These two-argument writes store per user and must use the same keys as the reads in
			// reloadSettingUser. A renamed key would no longer find the values already stored.
			setInt("styleIndex", styleIndex);
			setInt("printSize", printSize);
			setBool("isPrintBold", isPrintBold);
			// Read back only when Global.isApplication() is true. Otherwise reloadSettingUser
			// takes the language from the activity.
			setInt("indexLangUser", indexLangUser);
			setBool("isUseLatinName", isUseLatinName);
			setBool("isUseRightLang", isUseRightLang);
			setBool("isFormatNumSystem", isFormatNumSystem);
			setBool("isShowCode", isShowCode);
			setBool("isNewAfterModified", isNewAfterModified);
            setBool("isNewAfterSave", isNewAfterSave);
			setBool("isShowBillNumber", isShowBillNumber);
			setBool("isShowPrice", isShowPrice);
			setBool("isPrintPreview", isPrintPreview);
			setBool("isPrintBill", isPrintBill);
			setBool("isMigrateBill", isMigrateBill);
			setBool("isMigrateBillLatin", isMigrateBillLatin);
			setBool("isSaveDatePrinting", isSaveDatePrinting);
			setBool("isAccumulationMaterial", isAccumulationMaterial);
			setBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
			setBool("isSavePrint", isSavePrint);
			setBool("isPrintCustInfo", isPrintCustInfo);
			// The key here is "isPrintRemoteSystem", matching its read in reloadSettingUser.
			setBool("isPrintRemoteSystem", isPrintRemoteSystem1);
			setBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
			setBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
            setBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
			setBool("isMergePrice", isMergePrice);
			setBool("isMergeOneBill", isMergeOneBill);
			setBool("isMergeUsers", isMergeUsers);
			setBool("isServer", isServer);
		    setBool("isAutoSync", isAutoSync);
			setBool("isShowGroupsOneScreen", isShowGroupsOneScreen);
			setBool("isShowBalancesQuick", isShowBalancesQuick);
			setBool("isPriceOrder", isPriceOrder);
			setBool("isManagerWeb", isManagerWeb);
			setBool("isPartPos", isPartPos);
			setBool("isPartHR", isPartHR);
			setBool("isPartEMR", isPartEMR);
			setInt("sizeFontPrint", sizeFontPrint);
			setInt("countPrint", countPrint);
			setInt("groupCount", groupCount);
			setInt("groupHeight", groupHeight);
			setInt("detailsWidth", detailsWidth);
			setInt("portServer", portServer);
			setInt("portWeb", portWeb);
			setInt("appointmentTime", appointmentTime);
			setInt("portClient", portClient);
			setInt("billBranch", billBranch);
			setStr("server", server);
			setStr("clinicEmail", clinicEmail);
			setStr("clinicMobile", clinicMobile);
			setStr("clinicPhone", clinicPhone);
			setStr("specialization", specialization);
			setStr("clinicAddress", clinicAddress);
			setStr("doctorName", doctorName);
			setStr("serverWeb", serverWeb);
			setStr("serverFTP", serverFTP);
			setStr("folderWeb", folderWeb);
			setStr("userWeb", userWeb);
			setStr("passWeb", passWeb);
			setInt("numberMaxBox", numberMaxBox);
			setDouble("numberAddQty", numberAddQty);
			setInt("materialCount", materialCount);
			setStr("accountBox", accountBox);
			setStr("accountBank", accountBank);
			setStr("customerDef", customerDef);
			setStr("parentCustomerDef", parentCustomerDef);
			setStr("companyGUID", companyGUID);
			setStr("posPatternsServer", posPatternsServer);
			setStr("posPatternsWeb", posPatternsWeb);
			// Stored as "printersDef", the key reloadSettingUser reads for printerBillsDef.
			setStr("printersDef", printerBillsDef);
			setStr("printerReportsDef", printerReportsDef);
			// Saved as the number from getTypeSize: 0, 1 or 2.
			setInt("typeSize", getTypeSize());
			
			// From here the values are stored under the all-zero GUID, the same key that
			// reloadSetting, or reloadSettingUser for isAutoBackup, reads them from.
			setBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
			setDouble("taxDef", taxDef, "00000000-0000-0000-0000-000000000000");
			setDouble("discDef", discDef, "00000000-0000-0000-0000-000000000000");
			setInt("showDecimalNumbers", showDecimalNumbers, "00000000-0000-0000-0000-000000000000");
			setBool("isShowTax", isShowTax, "00000000-0000-0000-0000-000000000000");
			setBool("isShowDisc", isShowDisc, "00000000-0000-0000-0000-000000000000");
			setBool("isShowExtra", isShowExtra, "00000000-0000-0000-0000-000000000000");
			setBool("isRateTax", isRateTax, "00000000-0000-0000-0000-000000000000");
			setBool("isRateDisc", isRateDisc, "00000000-0000-0000-0000-000000000000");
			setBool("isDeveloper", isDeveloper, "00000000-0000-0000-0000-000000000000");
			// Saves the type as its ord number. For example, MiniMarket is stored as 5.
			setInt("TypePOS", ord(typePOS), "00000000-0000-0000-0000-000000000000");
			setStr("mergeTime", mergeTime, "00000000-0000-0000-0000-000000000000");
			setStr("companyInformation", companyInformation, "00000000-0000-0000-0000-000000000000");
			setStr("printerInformation", printerInformation, "00000000-0000-0000-0000-000000000000");
			setStr("customerBill", customerBill, "00000000-0000-0000-0000-000000000000");
			setStr("phoneBill", phoneBill, "00000000-0000-0000-0000-000000000000");
			setStr("emailBill", emailBill, "00000000-0000-0000-0000-000000000000");
			setInt("beginYear", beginYear, "00000000-0000-0000-0000-000000000000");
			setBool("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");
			
			// These two return to per-user storage, matching their reads in reloadSettingUser.
			setStr("nameExtra", nameExtra);
			setStr("nameGift", nameGift);
			
			// After the writes, writeRegister runs, the saved message is shown, and Global.act is
			// notified through changeSetting.
			writeRegister();
			Global.showMes(R.string.meg_save_setting);
			Global.act.changeSetting();
		} catch (Exception ex) {
			Global.addError("330", ex);
		}
	}

	/**
	 * writeSetting does not store indexViewRest, so this is the only write in this class. It is
	 * per user, matching the read in reloadSettingUser.
	 */
	public static void setIndexViewRest () {
		setInt("indexViewRest", indexViewRest);
	}

	/**
	 * Pairs with the read in reloadSetting under the same all-zero GUID, which replaces the
	 * per-user value reloadSettingUser reads.
	 */
	public static void setIndexBackup () {
		// counted per start, before any login, so it is kept for every user
		setInt("indexBackup", indexBackup, "00000000-0000-0000-0000-000000000000");
	}

	/**
	 * Stored per user and read back by reloadSettingUser. startReseat sets the field to 0.
	 */
	public static void setIndexRun () {
		setInt("indexRun", indexRun);
	}

	/**
	 * A click handler taking a View, which hands language saving to Global.lang.saveLang.
	 */
	public void clickBackupLang(View v) {
		Global.lang.saveLang ();
	}

	/**
	 * Because isSaveAuto is always true, every way of closing that calls finish, including the
	 * menu image, saves the widgets first.
	 */
	@Override
	public void finish() {
		if (isSaveAuto) {
			writeSetting();
		}
		super.finish();
	}
		
	/**
	 * Finds the layout in the given activity and delegates to the recursive overload. Errors, such
	 * as a view that is not a LinearLayout, are logged with code 331.
	 */
	public static void settingCheckBox (ArbDbStyleActivity act, int layoutID, String prefix, boolean isSave){
		try {
			LinearLayout layout = (LinearLayout) act.findViewById(layoutID);

			settingCheckBox (layout, prefix, isSave);
		} catch (Exception ex) {
			Global.addError("331", ex);
		}
	}

	/**
	 * Walks the layout depth first, descending only into nested LinearLayouts. Each CheckBox is
	 * saved or loaded under the key prefix + "_" + its text, so prefix "rep" and a box labelled
	 * "Tax" use "rep_Tax". A box keeps its stored state only while its label stays the same.
	 */
	public static void settingCheckBox (LinearLayout layout, String prefix, boolean isSave){
		try {
			int count = layout.getChildCount ();
			for (int i = 0; i < count; i++) {
				View v = layout.getChildAt(i);
				if (v instanceof LinearLayout) {
					LinearLayout layoutChild = (LinearLayout) v;
					settingCheckBox (layoutChild, prefix, isSave);
				} else if (v instanceof CheckBox) {
					CheckBox checkBox = (CheckBox) v;
					if (isSave) {
						setBool (prefix + "_" + checkBox.getText().toString(), checkBox.isChecked());
					} else {
						// On load, the box's current check state is passed as the default.
						checkBox.setChecked (getBool (prefix + "_" + checkBox.getText().toString(), checkBox.isChecked()));
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The general and cards tabs are always added. The others are added only for the listed app
	 * modes or when Global.isAppSync() is true. A spec that is not added is simply dropped.
	 */
	private void setTab() {
		try {
			TabHost tab_main = (TabHost) findViewById(R.id.tab_host);
			tab_main.setup();

			TabHost.TabSpec tab1 = tab_main.newTabSpec("tabGeneral");  
			tab1.setIndicator(Global.lang.getLang(R.string.general));
			tab1.setContent(R.id.tabGeneral);
			tab_main.addTab(tab1);

			TabHost.TabSpec tab2 = tab_main.newTabSpec("tabCards");  
			tab2.setIndicator(Global.lang.getLang(R.string.cards));
			tab2.setContent(R.id.tabCards);
			tab_main.addTab(tab2);

			TabHost.TabSpec tab3 = tab_main.newTabSpec("tabOrders");  
			tab3.setIndicator(Global.lang.getLang(R.string.pos));
			tab3.setContent(R.id.tabOrders);
			// The orders tab appears for Account, Distribution, Branch, Waiter, Menu and Part
			// modes.
			if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) ||  (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Branch) || 
					(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part))
				tab_main.addTab(tab3);

			TabHost.TabSpec tab4 = tab_main.newTabSpec("tabAccounts");  
			tab4.setIndicator(Global.lang.getLang(R.string.accounts));
			tab4.setContent(R.id.tabAccounts);
			// The accounts tab appears for Account, Distribution and Pocket modes.
			if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) ||  (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)|| (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket))
				tab_main.addTab(tab4);

			TabHost.TabSpec tab5 = tab_main.newTabSpec("tabRename");  
			tab5.setIndicator(Global.lang.getLang(R.string.rename));
			tab5.setContent(R.id.tabRename);
			if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) ||  (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) 
				tab_main.addTab(tab5);

			TabHost.TabSpec tab6 = tab_main.newTabSpec("tabServer");  
			tab6.setIndicator(Global.lang.getLang(R.string.server));
			tab6.setContent(R.id.tabServer);
			// The server tab appears only in Account mode, and the clinic tab further down only in
			// EMR mode.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				tab_main.addTab(tab6);

			TabHost.TabSpec tab7 = tab_main.newTabSpec("tabClient");  
			tab7.setIndicator(Global.lang.getLang(R.string.waiter));
			tab7.setContent(R.id.tabClient);
			if (Global.isAppSync()) 
				tab_main.addTab(tab7);

			TabHost.TabSpec tab8 = tab_main.newTabSpec("tabClinic");  
			tab8.setIndicator(Global.lang.getLang(R.string.clinic));
			tab8.setContent(R.id.tabClinic);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR)
				tab_main.addTab(tab8);

			// The index counts only tabs actually added above, so which tab opens depends on the
			// mode.
			if (Global.isAppSync())
				tab_main.setCurrentTab(3);

			// With app sync on, outside Branch mode, the order options, tax, discount and
			// radioGroup02 sections are hidden.
			if ((Global.isAppSync()) && (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Branch)) {
				findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);
				findViewById(R.id.layoutOrderOption01).setVisibility(View.GONE);
				findViewById(R.id.layoutOrderOption02).setVisibility(View.GONE);
				findViewById(R.id.layoutTax).setVisibility(View.GONE);
				findViewById(R.id.layoutDisc).setVisibility(View.GONE);
				findViewById(R.id.radioGroup02).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			Global.addError("332", ex);
		}
	}

	// Click Run Programs in Setting
	public void clickHostProgram (View v) {
		// These click handlers each launch another app by its package name through
		// ArbInternet.openApp. clickCloseProgram calls Global.act.closeAll instead.
		ArbInternet.openApp(this, "com.taldavik.waiter");
	}
	public void clickMenuProgram (View v) {
		ArbInternet.openApp(this, "com.taldavik.menu");
	}
	public void clickOrdersScreen (View v) {
		ArbInternet.openApp(this, "com.taldavik.orders");
	}
	public void clickBranchProgram (View v) {
		ArbInternet.openApp(this, "com.taldavik.branch");
	}
	public void clickPOS (View v) {
		ArbInternet.openApp(this, "com.taldavik.account");
    }
	public void clickWebProgram (View v) {
		ArbInternet.openApp(this, "com.taldavik.shop");
	}
	public void clickCloseProgram (View v) {
		Global.act.closeAll();
	}

	/**
	 * Stores the given string under "DateExport". getDateExport reads it back and defaults to an
	 * empty string.
	 */
	public static void setDateExport1 (String ver) {
		setStr("DateExport", ver);
	}
	
    public static String getDateExport () {
    	return getStr("DateExport", "");
	}

	/**
	 * These three setters update the field and its stored per-user value together, so memory and
	 * storage agree without a full writeSetting.
	 */
	public static void setPrintSize (int ver) {
		printSize = ver;	
		setInt("printSize", ver);
	}
	public static void setServer (String ip) {
        server = ip;
		setStr("server", ip);
	}
	public static void setPrintBold (boolean ver) {
		isPrintBold = ver;	
		setBool("isPrintBold", ver);
	}

	/**
	 * Full counts as every type. For example, Restaurant makes isRestaurant true and isSales
	 * false, while Full makes all four checks true.
	 */
	public static boolean isFull () {
		return (typePOS == TypePOS.Full);
	}
	public static boolean isRestaurant () {
		return ((typePOS == TypePOS.Full) || (typePOS == TypePOS.Restaurant));
	}
	public static boolean isSales () {
		return ((typePOS == TypePOS.Full) || (typePOS == TypePOS.SuperMarket) || (typePOS == TypePOS.MiniMarket) || (typePOS == TypePOS.Sales));
	}
	public static boolean isPharmacy () {
		return ((typePOS == TypePOS.Full) || (typePOS == TypePOS.Pharmacy));
	}

	/**
	 * Inserts 4998 rows into Bills, one at a time through Global.con, each with a new GUID and
	 * PayType 1.
	 */
	public void setBillDemo() {
		String s = "";
		for (int i = 0; i < 4998; i++) {
			s = " insert into Bills  (GUID, PayType)  values  ('" + Global.newGuid() + "', 1) ";
			Global.con.execute(s);
		}
	}

	/**
	 * The card image gets tag 1 and the delete icon tag 0. image_click uses the tags to choose
	 * between picking and deleting, then shows the current companyGUID image.
	 */
	private void setImageCompany() {
		imageCard = (ImageView)findViewById(R.id.imageCard);
		imageCard.setTag(1);
		imageCard.setOnClickListener(new image_click());
		ImageView imageDeleteImage = (ImageView)findViewById(R.id.imageDeleteImage);
		imageDeleteImage.setTag(0);
		imageDeleteImage.setOnClickListener(new image_click());

		loadImage(companyGUID);
	}

	/**
	 * In demo mode clicks only show the demo message. Otherwise tag 1 opens an image chooser and
	 * tag 0 deletes the file and shows the placeholder.
	 */
	private class image_click  implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ArbDbSecurity.isDemo) {
				Global.showMesSupportedDemo();
			} else {
				// The tag is unboxed from the Integer set in setImageCompany. A view without a tag
				// would fail here.
				int id = (Integer) v.getTag();
				
				if (id == 1) {
					try {
						Intent i = new Intent();
						i.setType("image/*");
						i.setAction(Intent.ACTION_GET_CONTENT);
						// Request code 1 is the one onActivityResult checks before loading the
						// chosen image.
						startActivityForResult(Intent.createChooser(i,"Select Picture"), 1);
					} catch (Exception ex) {
						ArbDbGlobal.addError("0028", ex);
					}
				} else
					if (id == 0) {
						deleteImage ();
						loadImage("00000000-0000-0000-0000-000000000000");
					}
			}
		}
	}
    /**
     * Handles only request 1 with RESULT_OK. The picked image is loaded from data.getData() by
     * ArbDbLoadImage, and nothing changes if that yields null.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) { 
                try {
    		    	bmpCard = new ArbDbLoadImage().execute(data.getData(), this);
    		    	
    		    	if (bmpCard != null) {
						imageCard.setImageBitmap(bmpCard);
						findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
						// A new GUID is taken before saving, so each picked image gets a new file
						// name. companyGUID itself is stored only when writeSetting runs, for
						// example on finish.
						companyGUID = Global.newGuid();
						saveImage ();
    		    	}
                } catch (Exception ex) {
                	ArbDbGlobal.addError("0018", ex);
                }
             }
          } 
     } 
	/**
	 * If imageCard is not bound, it only clears bmpCard. The all-zero GUID, or a file
	 * ArbImage.loadImage cannot load, shows the placeholder drawable and hides the delete link.
	 */
	private void loadImage(String guid) {
		try {
			if (imageCard == null) bmpCard = null; else {
				if ("00000000-0000-0000-0000-000000000000".equals(guid)) {
					imageCard.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
				} else
					if (ArbImage.loadImage (this, imageCard, ArbDbConst.defPath, guid)) 
						findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
					else {
						imageCard.setImageResource(R.drawable.arb_db_image_card);
						findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
					}
				// Clearing bmpCard after any load means saveImage will not write the displayed
				// image again.
				bmpCard = null; 
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("0018", ex);
		}		
	}
	/**
	 * Writes bmpCard, if set, to ArbDbConst.defPath + "images//" + companyGUID. Failures are
	 * logged with code 0019.
	 */
	private void saveImage() {
		try {
			if (bmpCard != null)
				ArbImage.saveBitmap (bmpCard, ArbDbConst.defPath + "images//" + companyGUID, "");
		} catch (Exception ex) {
			ArbDbGlobal.addError("0019", ex);
		}		
	}
	/**
	 * Builds the file path from the external storage root plus defPath, "images//" and
	 * companyGUID. companyGUID becomes the all-zero GUID only when the file existed and delete was
	 * called.
	 */
	private void deleteImage() {
		try {
			if (ArbDbSecurity.isDemo) {
				Global.showMesSupportedDemo();
			} else {
				String tempFilePath = Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + companyGUID;
				File tempFile = new File(tempFilePath); 
				if (tempFile.exists()) {
					tempFile.delete(); 
					companyGUID = "00000000-0000-0000-0000-000000000000";
				}
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("0035", ex);
		}
	}

	/**
	 * Deletes every row from ten bill, POS, entry, bond, web order and store-move tables through
	 * separate execute calls on Global.con.
	 */
	public void clickDeleteAll (View v) {
		Global.con.execute("delete from Bills");
		Global.con.execute("delete from BillItems");
		Global.con.execute("delete from Pos");
		Global.con.execute("delete from PosItems");
		Global.con.execute("delete from EntryBonds");
		Global.con.execute("delete from EntryBondsItems");
		Global.con.execute("delete from Bonds");
		Global.con.execute("delete from OrdersWeb");
		Global.con.execute("delete from OrdersItemsWeb");
		Global.con.execute("delete from MoveStores");
	}

	/**
	 * Child rows go first because the subqueries select from Bills. Deleting the imported Bills
	 * first would leave no EntryGUID or GUID left to match.
	 */
	public void clickReintegration (View v) {
		Global.con.execute("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
		Global.con.execute("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");
		Global.con.execute("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
		Global.con.execute("delete from Bills where IsImport = 1 ");

		// All POS rows lose their export flag and export GUID.
		Global.con.execute("update Pos set IsExport = 0");
		Global.con.execute("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");
		// PayType becomes 1 only where CustomerGUID differs from both the all-zero GUID and the
		// other fixed GUID written here.
		Global.con.execute("update Pos set PayType = 1 where (CustomerGUID <> '00000000-0000-0000-0000-000000000000') and (CustomerGUID <> 'e7f21f09-86ba-4784-be31-7e13bb6a9492') ");

	}
	
	/**
	 * Logs the GUID that Global.con.getValueGuid returns from PosItems for the fixed MaterialGUID
	 * condition. Errors are logged with code 333.
	 */
	public void clickClearMes (View v) {
		try {
			Global.addMes(Global.con.getValueGuid("PosItems", "GUID", "MaterialGUID = 'CC823D51-4915-42FB-B604-16649C649BA5'"));
		} catch (Exception ex) {
			Global.addError("333", ex);
		}
	}

    /**
     * Closes the screen through Setting.finish, which saves the settings first.
     */
    private class menu_click  implements View.OnClickListener {
        @Override
        public void onClick(View v)  {
        	Setting.this.finish();
        }
    }

    /**
     * Shows layoutDeveloper and returns true, so the long press is consumed and no click follows.
     */
    public class developer_click implements View.OnLongClickListener {
	   @Override
       public boolean onLongClick(View v) {	   		   
		   findViewById(R.id.layoutDeveloper).setVisibility(View.VISIBLE);
	       return true; 
	   } 
   }
}
