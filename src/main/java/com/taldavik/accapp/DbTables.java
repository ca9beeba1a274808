package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbTables;

/**
 * The app's table list: Sync and RecyclingDatabase read DbTables.tablesAll, kept in ArbDbTables.
 */
public class DbTables extends ArbDbTables {
}
