// Stand-in for com.bigkoo.pickerview (not served here): called whenever a column's choice changes.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
