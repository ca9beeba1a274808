/*
 * Shows the chart of accounts as a tree and opens an account card on tap. fullData reads every
 * account with IsView = 1, ordered by Code, into accounts. getTreeAcccount walks that array
 * depth-first from the top parent GUID, appending each account after its parent into accTree with
 * a 1-based level. The loop that follows copies accTree into the base-class treeNode array with
 * 0-based levels. indexAccTree is shared state: it is the last filled accTree slot and is reset on
 * each load.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;

public class ChartAccounts extends ArbDbTreeActivity {

    private Accounts[] accounts;
    private AccTree[] accTree;
    /**
     * The value -1 means no node has been placed yet; after a load, indexAccTree + 1 is the number
     * of accounts reached from the top.
     */
    private int indexAccTree = -1;

    public void fullData() {
        // Reset so a reload writes from slot 0 instead of continuing after the previous run's
        // nodes.
        indexAccTree = -1;
        ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.chart_accounts));

        String mySQL = " select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Accounts " +
                       " where IsView = 1 " +
                       " order by Code ";
        ArbDbCursor adoq = null;

        try {
            adoq = Global.con.rawQuery(mySQL);
            // Both arrays get one slot per row; accTree slots past indexAccTree stay null for
            // accounts whose parent is not among the loaded rows.
            accounts = new Accounts[adoq.getCountRow()];
            accTree = new AccTree[adoq.getCountRow()];

            int jIID = -1;
            adoq.moveToFirst();
            while (!adoq.isAfterLast()) {
                jIID++;
                accounts[jIID] = new Accounts();
                accounts[jIID].guid = adoq.getGuid("GUID");
                accounts[jIID].code = adoq.getStr("Code");
                accounts[jIID].name = adoq.getStr("Name");
                accounts[jIID].parentGUID = adoq.getGuid("ParentGUID");
                adoq.moveToNext();
            }
        } catch (Exception ex) {
            Global.addError("486", ex);
        } finally {
            try {
                if (adoq != null) {
                    adoq.close();
                }
            } catch (Exception ex) {
                Global.addError("486", ex);
            }
        }

        // When accounts is null, the walk's loop throws, code 552 is logged and indexAccTree stays
        // -1, so the block below leaves treeNode unchanged.
        getTreeAcccount("00000000-0000-0000-0000-000000000000", 0);

        try {
            if (indexAccTree != -1) {
                treeNode = new ArbDbTreeAdapter.TTreeNode[indexAccTree + 1];
                int jIID = -1;
                for (int j = 0; j < treeNode.length; j++) {
                    // Each level-1 entry starts a run. The inner loop copies the entries after it
                    // until the next level-1 entry, and jIID keeps counting across runs, so the
                    // nodes keep the depth-first order of accTree.
                    if (accTree[j].levelParent == 1) {
                        jIID++;
                        treeNode[jIID] = new ArbDbTreeAdapter.TTreeNode();
                        // id is the node's position in accTree, not in treeNode.
                        treeNode[jIID].id = j;
                        treeNode[jIID].guid = accTree[j].guid;
                        // accTree levels start at 1, while the adapter's levels start at 0.
                        treeNode[jIID].level = accTree[j].levelParent - 1;
                        treeNode[jIID].code = accTree[j].code;
                        treeNode[jIID].name = accTree[j].name;
                        treeNode[jIID].isParent = accTree[j].isParent;

                        boolean flage = true;
                        for (int i = j + 1; i < treeNode.length; i++) {
                            if (flage) {
                                if (accTree[i].levelParent == 1) {
                                    flage = false;
                                }
                                else {
                                    jIID++;
                                    treeNode[jIID] = new ArbDbTreeAdapter.TTreeNode();
                                    treeNode[jIID].id = i;
                                    treeNode[jIID].guid = accTree[i].guid;
                                    treeNode[jIID].level = accTree[i].levelParent - 1;
                                    treeNode[jIID].code = accTree[i].code;
                                    treeNode[jIID].name = accTree[i].name;
                                    treeNode[jIID].isParent = accTree[i].isParent;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Global.addError("484", ex);
        }
    }

    /**
     * Recursive depth-first walk. For every account whose parent is parentGUID, in Code order, it
     * appends the account, walks that account's children one level deeper, and marks it isParent
     * when that walk added anything. It returns true if at least one child was found. Example: top
     * account A with child B places A at slot 0 level 1 and B at slot 1 level 2; the inner call
     * returns true, so A.isParent becomes true.
     */
    private boolean getTreeAcccount(String parentGUID, int levelParent) {
        boolean flage;
        flage = false;

        try {
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].parentGUID.equals(parentGUID)) {
                    indexAccTree++;
                    accTree[indexAccTree] = new AccTree();
                    accTree[indexAccTree].guid = accounts[i].guid;
                    accTree[indexAccTree].code = accounts[i].code;
                    accTree[indexAccTree].name = accounts[i].name;
                    accTree[indexAccTree].levelParent = levelParent + 1;

                    // the recursive call advances indexAccTree, so keep this node's index
                    int hold = indexAccTree;
                    if (getTreeAcccount(accTree[hold].guid, accTree[hold].levelParent)) {
                        accTree[hold].isParent = true;
                    }
                    flage = true;
                }
            }
        } catch (Exception ex) {
            Global.addError("552", ex);
            flage = false;
        }

        return flage;
    }

    /**
     * Opens the account card for the tapped node, passing the node's GUID as the "GUID" extra.
     */
    public void clickRow(ArbDbTreeAdapter.TTreeNode node) {
        Intent mInt = new Intent(this, CardAccounts.class);
        mInt.putExtra("GUID", node.guid);
        startActivity(mInt);
    }

    private class Accounts {
        String guid;
        String code;
        String name;
        String parentGUID;
    }

    private class AccTree {
        String guid;
        String code;
        String name;
        boolean isParent;
        int levelParent;

        /**
         * Defaults for a node before it is filled; isParent stays false unless a child is found.
         */
        public AccTree() {
            guid = "00000000-0000-0000-0000-000000000000";
            code = "";
            name = "";
            isParent = false;
            levelParent = 0;
        }
    }
}
