/*
 * Holds the table names as string constants, so code can refer to a table through one shared name
 * instead of a literal. tablesAll lists all 38 constants in the same alphabetical order, for code
 * that has to visit every table in turn.
 */
package com.dalvevex.arbdatabase;

public class ArbDbTables {
    /**
     * Each value is the name written with a capital first letter, for example accounts maps to
     * "Accounts".
     */
    public static final String accounts = "Accounts";
    public static final String appointments = "Appointments";
    public static final String billItems = "BillItems";
    public static final String bills = "Bills";
    public static final String billsPatterns = "BillsPatterns";
    public static final String bonds = "Bonds";
    public static final String bondsPatterns = "BondsPatterns";
    public static final String customers = "Customers";
    public static final String employees = "Employees";
    public static final String entryBonds = "EntryBonds";
    public static final String entryBondsItems = "EntryBondsItems";
    public static final String groups = "Groups";
    public static final String hosts = "Hosts";
    public static final String materials = "Materials";
    public static final String moveStores = "MoveStores";
    public static final String notes = "Notes";
    public static final String options = "Options";
    public static final String orderItems = "OrderItems";
    public static final String orders = "Orders";
    public static final String ordersItemsWeb = "OrdersItemsWeb";
    public static final String ordersWeb = "OrdersWeb";
    public static final String parts = "Parts";
    public static final String patients = "Patients";
    public static final String permanences = "Permanences";
    public static final String pos = "Pos";
    public static final String posItems = "PosItems";
    public static final String posPatterns = "PosPatterns";
    public static final String prices = "Prices";
    public static final String printers = "Printers";
    public static final String reviews = "Reviews";
    public static final String salarySystem = "SalarySystem";
    public static final String serial = "Serial";
    public static final String stores = "Stores";
    /**
     * This constant is the table named "Tables"; it is not the list of all tables, which is
     * tablesAll below.
     */
    public static final String tables = "Tables";
    public static final String taxes = "Taxes";
    public static final String typeApp = "TypeApp";
    public static final String userOptions = "UserOptions";
    public static final String users = "Users";

    /**
     * Built from the constants above, so it holds the same strings. A new table constant must also
     * be added to this array, or any loop over tablesAll will miss it.
     */
    public static final String[] tablesAll = {accounts, appointments, billItems, bills, billsPatterns, bonds, bondsPatterns,
            customers, employees, entryBonds, entryBondsItems, groups, hosts, materials, moveStores, notes, options, orderItems,
            orders, ordersItemsWeb, ordersWeb, parts, patients, permanences, pos, posItems, posPatterns, prices, printers,
            reviews, salarySystem, serial, stores, tables, taxes, typeApp, userOptions, users};
}
