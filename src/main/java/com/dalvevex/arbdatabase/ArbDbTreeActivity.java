/*
 * Activity that shows a searchable tree list. onCreate inflates the layout, applies language and
 * colours, and wires up three controls: menu finishes the activity, refresh rebuilds the list, and
 * the keyboard search action runs a search. execute builds nodes with fullData and wraps them in
 * an ArbDbTreeAdapter. It routes row selection to clickRow and re-registers a text watcher so the
 * search runs as the user types. fullData and clickRow are public hooks; here fullData builds 15
 * sample nodes and clickRow does nothing.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTreeAdapter.TTreeNode;

public class ArbDbTreeActivity extends ArbDbStyleActivity {

    public ArbDbTreeAdapter adapter;
    public ArbDbTreeAdapter.TTreeNode[] treeNode;
    private EditText editSearch;
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_tree_activity);
        ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
        ArbDbGlobal.setColorLayout(this, R.id.layout_main, true);

        ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
        imageMenu.setOnClickListener(new menu_click());

        ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
        imageRefresh.setOnClickListener(new refresh_click());

        editSearch = (EditText) findViewById(R.id.editArbSearch);
        editSearch.setOnEditorActionListener(new edit_search());

        execute();
    }

    public void execute() {
        ListView list = (ListView) findViewById(R.id.listTree);
        // fullData must run first, because the adapter is built from the treeNode array it fills.
        fullData();
        adapter = new ArbDbTreeAdapter(this, treeNode, list);
        if (adapter != null) {
            list.setAdapter(adapter);
            adapter.setOnSetRow(new ArbDbTreeAdapter.OnSetRow() {
                @Override
                public void onSetRow(ArbDbTreeAdapter.TTreeNode treeNode) {
                    clickRow(treeNode);
                }
            });
        }
        // Removing the previous watcher keeps each refresh from adding another one, which would
        // run the search once per registered watcher on every keystroke.
        editSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                searchEdit();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        };
        editSearch.addTextChangedListener(searchWatcher);
    }

    private boolean searchEdit() {
        // The trimmed text goes to the adapter; its boolean result decides in edit_search whether
        // the keyboard is hidden.
        return adapter.setSearch(editSearch.getText().toString().trim());
    }

    public void fullData() {
        int level = 0;
        // Odd indexes raise the level and index 5 resets it, giving levels
        // 0,1,1,2,2,0,0,1,1,2,2,3,3,4,4. Only nodes 0, 5 and 6 are at level 0 and are named
        // "Folder:"; all the others are named "Doc:".
        treeNode = new TTreeNode[15];
        for (int i = 0; i < treeNode.length; i++) {
            treeNode[i] = new TTreeNode();
            treeNode[i].id = i;
            if (i % 2 != 0)
                level += 1;
            if (i == 5)
                level = 0;
            treeNode[i].level = level;
            if (treeNode[i].level == 0)
                treeNode[i].name = "Folder: " + Integer.toString(i);
            else
                treeNode[i].name = "Doc: " + Integer.toString(i);
        }
    }

    /**
     * Called through the adapter's OnSetRow callback that execute installs.
     */
    public void clickRow(TTreeNode treeNode) {

    }

    //********************************* Button Click ******************************************
    public class menu_click implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    public class refresh_click implements View.OnClickListener {
        public void onClick(View v) {
            // Rebuilds the data, adapter and watcher; the text in the search box is left as it is.
            execute();
        }
    }

    //******************************** search *******************************************
    private class edit_search implements TextView.OnEditorActionListener {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search action is always consumed by returning true, even when the keyboard stays
            // open. Other actions return false, so they get their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEdit()) {
                    hideKeyboard();
                }
                return true;
            }
            return false;
        }
    }
}
