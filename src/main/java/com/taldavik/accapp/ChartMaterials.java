/*
 * Shows groups and materials as one tree and opens the matching card on tap. fullData reads all
 * groups ordered by Code and sizes treeNode for every group plus the Materials count. getTreeGroup
 * then walks the groups depth-first from the top parent GUID, placing each group, then its
 * subgroups, then its materials via fullMaterials. Finally, materials under the top parent key are
 * appended at level 1. indexTree, the last filled treeNode slot, is shared by both methods and
 * reset on each load.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;

public class ChartMaterials extends ArbDbTreeActivity {

    private Groups[] groups;
    private int indexTree = -1;

    public void fullData() {
        indexTree = -1;
        ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.chart_materials));

        String mySQL = " select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Groups " +
                       " order by Code ";
        try {
            ArbDbCursor adoq = Global.con.rawQuery(mySQL);
            groups = new Groups[adoq.getCountRow()];
            // One slot per group plus the count returned for Materials, because each placed group
            // or material takes one slot.
            treeNode = new ArbDbTreeAdapter.TTreeNode[adoq.getCountRow() + Global.con.getCount("Materials", "")];

            try {
                int jIID = -1;
                adoq.moveToFirst();
                while (!adoq.isAfterLast()) {
                    jIID++;
                    groups[jIID] = new Groups();
                    groups[jIID].guid = adoq.getGuid("GUID");
                    groups[jIID].code = adoq.getStr("Code");
                    groups[jIID].name = adoq.getStr("Name");
                    groups[jIID].parentGUID = adoq.getGuid("ParentGUID");
                    adoq.moveToNext();
                }
            } finally {
                if (adoq != null) {
                    adoq.close();
                }
            }
        } catch (Exception ex) {
            Global.addError("550", ex);
        }

        // Top groups get level 0 because levelParent starts at -1.
        getTreeGroup("00000000-0000-0000-0000-000000000000", -1);
        // Passing 0 puts these materials at level 1.
        fullMaterials("00000000-0000-0000-0000-000000000000", 0);
    }

    /**
     * Appends every material of the given group, ordered by Code, as a leaf node one level below
     * levelParent. Each node's id equals its slot index.
     */
    public void fullMaterials(String guidGroup, int levelParent) {
        String mySQL = " select GUID, Code, " + Global.getFieldName() + " as Name from Materials " +
                       " where GroupGUID = '" + guidGroup + "' " +
                       " order by Code ";
        try {
            ArbDbCursor adoq = Global.con.rawQuery(mySQL);
            try {
                adoq.moveToFirst();
                while (!adoq.isAfterLast()) {
                    indexTree++;
                    treeNode[indexTree] = new ArbDbTreeAdapter.TTreeNode();
                    treeNode[indexTree].id = indexTree;
                    treeNode[indexTree].guid = adoq.getGuid("GUID");
                    treeNode[indexTree].code = adoq.getStr("Code");
                    treeNode[indexTree].name = adoq.getStr("Name");
                    treeNode[indexTree].level = levelParent + 1;
                    treeNode[indexTree].isParent = false;
                    adoq.moveToNext();
                }
            } finally {
                if (adoq != null) {
                    adoq.close();
                }
            }
        } catch (Exception ex) {
            Global.addError("550", ex);
        }
    }

    public void clickRow(ArbDbTreeAdapter.TTreeNode node) {
        Intent mInt;
        // Groups are always stored with isParent true and materials with false, so this flag picks
        // the card type even for a group with no children.
        if (node.isParent) {
            mInt = new Intent(this, CardGroups.class);
        }
        else {
            mInt = new Intent(this, CardMaterials.class);
        }
        mInt.putExtra("GUID", node.guid);
        startActivity(mInt);
    }

    /**
     * For each group whose parent is parentGUID, it places the group, recurses into its subgroups,
     * and then appends the group's own materials, so a group's materials come after all its
     * subgroups. Returns true if any group matched. Example: top group G holding subgroup S and
     * material M places G at slot 0 level 0, S at slot 1 level 1, and M at slot 2 level 1.
     */
    private boolean getTreeGroup(String parentGUID, int levelParent) {
        boolean flage;
        flage = false;
        try {
            for (int i = 0; i < groups.length; i++) {
                if (groups[i].parentGUID.equals(parentGUID)) {
                    indexTree++;
                    treeNode[indexTree] = new ArbDbTreeAdapter.TTreeNode();
                    treeNode[indexTree].id = indexTree;
                    treeNode[indexTree].guid = groups[i].guid;
                    treeNode[indexTree].code = groups[i].code;
                    treeNode[indexTree].name = groups[i].name;
                    treeNode[indexTree].level = levelParent + 1;
                    treeNode[indexTree].isParent = true;

                    // the recursive calls advance indexTree, so keep this group's index
                    int hold = indexTree;
                    getTreeGroup(treeNode[hold].guid, treeNode[hold].level);
                    fullMaterials(treeNode[hold].guid, treeNode[hold].level);

                    flage = true;
                }
            }
        } catch (Exception ex) {
            Global.addError("553", ex);
            flage = false;
        }
        return flage;
    }

    private class Groups {
        String guid;
        String code;
        String name;
        String parentGUID;
    }
}
