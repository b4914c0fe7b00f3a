// Stand-in for com.bigkoo.pickerview (not served here): an AlertDialog with one to three NumberPicker columns,
// either independent (setNPicker) or two linked ones (setPicker), reporting the chosen indexes on submit.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/**
 * The library's picker draws its own wheel views in its own popup. This stub instead builds an
 * AlertDialog holding up to three NumberPicker columns, each time show() is called.
 */
public class OptionsPickerView {
    private final OptionsPickerBuilder opts;
    private List<?> items1, items2, items3;      // independent columns
    private List<? extends List<?>> linked;      // second column, one list per first-column entry
    private final int[] selected = new int[3];
    private NumberPicker[] pickers;
    private int secondFilledFor = -1;            // first-column index the linked column currently shows
    private boolean quiet;
    private AlertDialog dialog;

    public OptionsPickerView(OptionsPickerBuilder builder) { this.opts = builder; }

    /** Independent columns; a null list means that column is absent. */
    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        items1 = options1; items2 = options2; items3 = options3; linked = null;
    }

    /** Two linked columns: the second shows options2.get(choice of the first). */
    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        items1 = options1; linked = options2; items2 = null; items3 = null;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1; selected[1] = option2; selected[2] = option3;
        if (pickers != null && dialog != null && dialog.isShowing()) {
            quiet = true;
            for (int c = 0; c < 3; c++) fill(c, selected[c]);
            quiet = false;
        }
    }

    public void show() {
        android.content.Context ctx = opts.context;
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        quiet = true;
        pickers = new NumberPicker[3];
        secondFilledFor = -1;
        for (int c = 0; c < 3; c++) {
            boolean present = c == 0 ? items1 != null
                    : c == 1 ? (linked != null || items2 != null) : (linked == null && items3 != null);
            if (!present) continue;
            final int col = c;
            NumberPicker p = new NumberPicker(ctx) {
                @Override
                public void setValue(int value) {   // programmatic changes count as changes too
                    super.setValue(value);
                    columnChanged(col);
                }
            };
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            p.setOnValueChangedListener((picker, oldVal, newVal) -> columnChanged(col));
            row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            pickers[c] = p;
        }
        for (int c = 0; c < 3; c++) fill(c, selected[c]);
        quiet = false;

        AlertDialog.Builder b = new AlertDialog.Builder(ctx).setView(row)
                .setPositiveButton(opts.submitText != null ? opts.submitText : "OK", (d, which) -> submit())
                .setNegativeButton(opts.cancelText != null ? opts.cancelText : "Cancel", null);
        if (opts.titleText != null) b.setTitle(opts.titleText);
        dialog = b.create();
        dialog.show();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (opts.submitColor != null && ok != null) ok.setTextColor(opts.submitColor);
        if (opts.cancelColor != null && cancel != null) cancel.setTextColor(opts.cancelColor);
    }

    private List<?> values(int col) {
        if (col == 0) return items1;
        if (linked == null) return col == 1 ? items2 : items3;
        if (col == 2) return null;
        int first = pickers != null && pickers[0] != null ? pickers[0].getValue() : selected[0];
        return first >= 0 && first < linked.size() ? linked.get(first) : null;
    }

    private static int clamp(int v, int size) { return size <= 0 ? 0 : Math.max(0, Math.min(v, size - 1)); }

    /** Loads a column's entries into its picker and selects want (clamped). */
    private void fill(int col, int want) {
        NumberPicker p = pickers[col];
        if (p == null) return;
        List<?> vals = values(col);
        int n = vals == null ? 0 : vals.size();
        String[] shown = new String[Math.max(n, 1)];
        shown[0] = "";
        for (int i = 0; i < n; i++) shown[i] = String.valueOf(vals.get(i));
        boolean wasQuiet = quiet;
        quiet = true;
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(shown.length - 1);
        p.setDisplayedValues(shown);
        p.setWrapSelectorWheel(false);
        p.setEnabled(n > 0);
        p.setValue(clamp(want, n));
        if (col == 1 && linked != null) secondFilledFor = pickers[0] != null ? pickers[0].getValue() : 0;
        quiet = wasQuiet;
    }

    private void columnChanged(int col) {
        if (quiet || pickers == null) return;
        if (col == 0 && linked != null && pickers[1] != null) fill(1, pickers[1].getValue());
        if (opts.changeListener != null) {
            int[] c = current();
            opts.changeListener.onOptionsSelectChanged(c[0], c[1], c[2]);
        }
    }

    private int[] current() {
        int[] r = new int[3];
        for (int c = 0; c < 3; c++) {
            List<?> vals = values(c);
            r[c] = pickers[c] == null || vals == null ? 0 : clamp(pickers[c].getValue(), vals.size());
        }
        return r;
    }

    private void submit() {
        if (pickers == null || pickers[0] == null || items1 == null || items1.isEmpty()) return;
        if (linked != null && pickers[1] != null && secondFilledFor != pickers[0].getValue()) {
            quiet = true;
            fill(1, pickers[1].getValue());
            quiet = false;
        }
        int[] c = current();
        System.arraycopy(c, 0, selected, 0, 3);
        if (opts.selectListener != null) {
            opts.selectListener.onOptionsSelect(c[0], c[1], c[2], dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }
}
