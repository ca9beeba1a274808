/*
 * Spinner that lists rows supplied by an ArbDbSpinnerAdapter built from parallel guid and name
 * arrays, and maps the selected position back to that row's guid or name. Failures give -1 or an
 * empty string instead of throwing.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ArbDbSpinner extends Spinner {

  public ArbDbSpinnerAdapter adapter;

  public ArbDbSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ArbDbSpinner(Context context) {
    super(context);
  }

  /**
   * Must run before getGUID or getName; until then adapter is null and both return "".
   */
  public void execute(ArbDbStyleActivity activity, String[] guid, int[] name) {
    adapter = new ArbDbSpinnerAdapter(activity, guid, name);
    setAdapter(adapter);
  }

  public int getIndex() {
    int res = -1;

    try {
      res = getSelectedItemPosition();
    } catch (Exception ignored) {
    }

    return res;
  }

  /**
   * With no selection, the position is -1; the failed array access is caught and "" is returned.
   */
  public String getGUID() {
    String res = "";
    try {
      int row = getSelectedItemPosition();
      res = adapter.row[row].guid;
    } catch (Exception ignored) {
    }
    return res;
  }

  public String getName() {
    String res = "";
    try {
      int row = getSelectedItemPosition();
      res = adapter.row[row].name;
    } catch (Exception ignored) {
    }
    return res;
  }

  public void setIndex(int index) {
    try {
      setSelection(index);
    } catch (Exception ignored) {
    }
  }

}
