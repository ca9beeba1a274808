/*
 * Holds app-wide constants: fixed GUID keys for records and accounts, SQL filter fragments,
 * integer codes whose values double as positions in the matching string-resource arrays, display
 * lists, and screen keys such as cardWaitersID, which CardWaiters passes to the User rights
 * checks. The String and int fields with literal values are compile-time constants that other
 * classes inline. The arrays are built when the class is first initialized, and for the two String
 * arrays this means calling into Global.lang at that point.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbConst;

public class Const extends ArbDbConst {

    /**
     * Fixed GUID literals. Because constant strings are inlined, a change here reaches other
     * classes only once they are recompiled.
     */
    public static final String companyGUID = "8a17e273-2db1-44a6-beb7-66318d4f9a39";
    public static final String adminGUID = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";

    public static final String parentCustomerGUID = "efba0afc-7fac-43da-8aec-3a2fd1419c38";

    public static final String defPrinterGUID = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static final String billsSalesPosGUID = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    public static final String patternsFirstPeriodInventory = "8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2";
    public static final String patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
    public static final String patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
    public static final String posPatternsTouch = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";

    /**
     * Fixed GUIDs of specific accounts. accBox and accMonetary hold the same value, so code
     * testing either one matches the same account.
     */
    public static final String accFirstPeriodInventory = "7a6a6172-8912-405d-92a5-7059e5464f4f";
    public static final String accEndPeriodInventory = "95124c29-8ef8-462b-8a56-5540646ca31f";
    public static final String accLastTimeGoods = "280c65ee-d462-45f1-a169-5f4ad3ed9210";
    public static final String accSales = "432bf919-cb5b-4246-8ee9-2b6ef4f1c087";
    public static final String accPurchase = "2842ac64-2873-42d9-8eca-5dbf323e4ce3";
    public static final String accRevenue = "dc001509-ffd1-41ba-b9cf-8491b711fd3f";
    public static final String accExpenses = "3d3e72a3-3c83-4a33-8f53-4ad92e2d97c3";
    public static final String accBox = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c";
    public static final String accMonetary = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c"; // خزنة نقدية
    public static final String accBank = "35febb40-3c8c-4128-b25f-57da55db125a";
    public static final String accBudget = "57cd48f6-b213-4717-a425-90068e56efcd";

    /**
     * Both fragments have a space at each end so they can be concatenated into a query.
     * whereAccount also keeps only rows with no child row in Accounts, that is, leaf accounts. It
     * refers to the outer table by the name Accounts, so it only works where that table appears
     * unaliased.
     */
    public static final String whereAccountType1 = " (Type = 1) ";
    public static final String whereAccount = " (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) ";

    public static final int typeEntryGeneral = 0;
    public static final int typeEntryStart = 1;

    /**
     * Each price code is also an index: itemsPrice[code] is its label and itemsPriceField[code] is
     * its field name. For example, priceDistributor 3 gives R.string.distributor and
     * "Distributor". Code 0 maps to none and to an empty field name in these two arrays.
     */
    public static final int priceCost = 0;
    public static final int priceWholesale = 1;
    public static final int priceWholesaleHalf = 2;
    public static final int priceDistributor = 3;
    public static final int priceExport = 4;
    public static final int priceMafraq = 5;
    public static final int priceConsumer = 6;
    public static final int priceLastPurchase = 7;
    public static final int[] itemsPrice = {R.string.none, R.string.wholesale, R.string.wholesale_half, R.string.distributor, R.string.export, R.string.mafraq, R.string.consumer, R.string.the_last};
    /**
     * Same order as itemsPrice, but it starts with cost instead of none and has seven entries, so
     * index 7, priceLastPurchase, has no entry here.
     */
    public static final int[] itemsPriceCost = {R.string.cost, R.string.wholesale, R.string.wholesale_half, R.string.distributor, R.string.export, R.string.mafraq, R.string.consumer};
    public static final String[] itemsPriceField = {"", "Wholesale", "WholesaleHalf", "Distributor", "Export", "Mafraq", "Consumer", "Last"};

    /**
     * Codes 0 to 5 index itemsPricePolicy in the same order.
     */
    public static final int priceCostMaximum = 0;
    public static final int priceCostMiddle = 1;
    public static final int priceCostLastPurchase = 2;
    public static final int priceCostLastDeductionsAdditions = 3;
    public static final int priceCostDefault1 = 4;
    public static final int priceCostAveragePurchase = 5;
    public static final int[] itemsPricePolicy = {R.string.maximum, R.string.middle, R.string.last_purchase, R.string.last_deductions_additions, R.string.default1, R.string.average_purchase};

    public static final int taxIncludeID = 0;
    public static final int taxNotIncludeID = 1;

    /**
     * Codes index itemsPayment; for example, paymentBankID 2 gives R.string.bank.
     */
    public static final int paymentCashID = 0;
    public static final int paymentFuturesID = 1;
    public static final int paymentBankID = 2;
    public static final int[] itemsPayment = {R.string.cash, R.string.futures, R.string.bank};

    /**
     * itemsState is indexed by the state code. itemsStateNone adds none at position 0, so each
     * state sits one place later; for example, stateBillClose 2 is at itemsStateNone[3].
     */
    public static final int stateBillOpen = 0;
    public static final int stateBillHold = 1;
    public static final int stateBillClose = 2;
    public static final int stateBillDelete = 3;
    public static final int[] itemsState = {R.string.open, R.string.hold, R.string.close, R.string.delete};
    public static final int[] itemsStateNone = {R.string.none, R.string.open, R.string.hold, R.string.close, R.string.delete};

    public static final int typeBillGeneral = 1;
    public static final int typeBillStander = 2;
    public static final int[] itemsTypeBill = {R.string.internal, R.string.external, R.string.hospitality};

    /**
     * Codes index itemsPosPatterns: 0 gives touch screen and 1 gives sale.
     */
    public static final int typePosTouch = 0;
    public static final int typePosSales = 1;
    public static final int[] itemsPosPatterns = {R.string.touch_screen, R.string.sale};

    public static final int[] itemsBillsPatterns = {R.string.buy, R.string.sale, R.string.returned_buy, R.string.returned_sale, R.string.input, R.string.output};

    /**
     * Printer codes 0 to 4 index itemsCompanyPrinter in the same order.
     */
    public static final int printerGeneralID = 0;
    public static final int printerEpsonID = 1;
    public static final int printerBixolonID = 2;
    public static final int printerEscID = 3;
    public static final int printerCrsID = 4;
    public static final int[] itemsCompanyPrinter = {R.string.general, R.string.epson, R.string.bixolon, R.string.esc, R.string.crs};
    public static final int[] itemsContactPrinter = {R.string.bluetooth, R.string.network_suitable, R.string.usb};

    public static final int[] itemsUnits = {R.string.default_unit, R.string.first_unit, R.string.second_unit, R.string.third_unit};

    /**
     * Filled by Global.lang.getLang when Const is initialized, which happens on first use of a
     * non-constant member such as one of the arrays. Global.lang must be ready at that moment, and
     * these texts keep that language afterwards. An exception here fails class initialization, and
     * Const stays unusable for the rest of the process.
     */
    public static final String[] itemsAppointments = {Global.lang.getLang(R.string.new1), Global.lang.getLang(R.string.active), Global.lang.getLang(R.string.present), Global.lang.getLang(R.string.canceled), Global.lang.getLang(R.string.delayed)};

    public static final String[] itemsTypeAccount = {Global.lang.getLang(R.string.normal_account), Global.lang.getLang(R.string.final_account)};

    public static final String codeLine = "%^#@&^*";

    /**
     * Feature keys. CardWaiters passes cardWaitersID to User.isAdd, isModified and isDelete, so
     * each key is the text those rights checks receive.
     */
    public static final String syncID = "sync";
    public static final String syncWebID = "sync_web";
    public static final String smartMaterialsID = "smart_materials";
    public static final String rotateYearID = "rotate_year";
    public static final String rebuildID = "rebuild";
    public static final String settingID = "setting";
    public static final String reportLedgerID = "report_ledger";
    public static final String finalAccountsID = "final_accounts";
    public static final String trialBalanceID = "trial_balance";
    public static final String reviewsID = "reviews";
    public static final String entryBondsID = "entry_bonds";
    public static final String entryOpenBondID = "entry_open_bond";
    public static final String cardNotesID = "card_notes";
    public static final String chartAccountsID = "chart_accounts";
    public static final String cardAccountsID = "card_accounts";
    public static final String customerAccountStatementID = "customer_Account_statement";
    public static final String accountStatementID = "account_statement";
    public static final String cardCustomersID = "card_customers";
    public static final String registerCustomersID = "register_customers";
    public static final String chartMaterialsID = "chart_materials";
    public static final String cardMaterialsID = "card_materials";
    public static final String cardGroupsID = "card_groups";
    public static final String cardTablesID = "card_tables";
    public static final String cardWaitersID = "card_waiters";
    public static final String cardPartsID = "card_parts";
    public static final String cardPrintersID = "card_printers";
    public static final String cardUsersID = "card_users";

    public static final String cardPatientsID = "card_patients";
    public static final String cardAppointmentsID = "card_appointments";
    public static final String cardTypeAppointmentsID = "card_type_appointments";
    public static final String reviewsReportID = "revisions_report";
    public static final String appointmentsID = "appointments";
    public static final String posPatternsID = "pos_patterns";
    public static final String billsPatternsID = "bills_patterns";
    public static final String billsReportID = "bills_report";
    public static final String barcodePrinterID = "barcode_printer";
    public static final String registerOrderID = "register_order";

    public static final String articleMovementReportID = "article_movement_report";
    public static final String dailyMovementReportID = "daily_movement_report";
    public static final String materialsInventoryReportID = "materials_inventory_report";
    public static final String salesReportID = "sales_report";
    public static final String cardEmployeesID = "card_employees";
    public static final String cardSalarySystemID = "card_salary_system";
    public static final String cardStoresID = "card_stores";
    public static final String moveStoresID = "move_stores";
    public static final String materialsReportID = "materials_report";
    public static final String cardPricesID = "card_prices";
    public static final String mergerBillingID = "merger_and_send_billing";
    public static final String cardTaxesID = "card_taxes";

    /**
     * Same text as itemsPriceField[priceConsumer].
     */
    public static final String fieldConsumer = "Consumer";
}
