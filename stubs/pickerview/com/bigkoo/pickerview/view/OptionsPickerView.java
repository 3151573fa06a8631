// Stand-in for com.bigkoo.pickerview: a dialog with up to three wheels (NumberPickers) of options inside the caller's layout (in its view with id "optionspicker", else appended to the layout's root), returning the wheel positions on returnData.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final View mContentView;
    private final LinearLayout mWheels;
    private final NumberPicker[] mPickers = new NumberPicker[3];

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        Context context = builder.context;
        mWheels = new LinearLayout(context);
        mWheels.setOrientation(LinearLayout.HORIZONTAL);
        if (builder.layoutRes != 0) {
            mContentView = LayoutInflater.from(context).inflate(builder.layoutRes, null);
            int hostId = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
            View host = hostId == 0 ? null : mContentView.findViewById(hostId);
            ViewGroup parent = host instanceof ViewGroup ? (ViewGroup) host
                    : mContentView instanceof ViewGroup ? (ViewGroup) mContentView : null;
            if (parent != null) parent.addView(mWheels);
            if (builder.customListener != null) builder.customListener.customLayout(mContentView);
        } else {
            mContentView = mWheels;
        }
        // The picker always shows as a Dialog because builder.isDialog is never read; without
        // isDialog(true), the library instead attaches the picker to the activity's window at the
        // bottom.
        mDialog = new Dialog(context);
        mDialog.setContentView(mContentView);
        mDialog.setCancelable(builder.cancelable);
        mDialog.setCanceledOnTouchOutside(builder.cancelable);
    }

    private NumberPicker wheel(int index, List<T> items, int selected) {
        if (items == null || items.isEmpty()) return null;
        NumberPicker picker = new NumberPicker(mBuilder.context);
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
        picker.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mWheels.addView(picker);
        mPickers[index] = picker;
        return picker;
    }

    /** The wheels, each an independent list; null or empty lists get no wheel. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        mWheels.removeAllViews();
        wheel(0, options1Items, mBuilder.option1);
        wheel(1, options2Items, mBuilder.option2);
        wheel(2, options3Items, mBuilder.option3);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** Reports the wheels' current positions to the select listener. */
    public void returnData() {
        if (mBuilder.optionsSelectListener == null) return;
        int[] values = new int[3];
        for (int i = 0; i < 3; i++) values[i] = mPickers[i] == null ? 0 : mPickers[i].getValue();
        mBuilder.optionsSelectListener.onOptionsSelect(values[0], values[1], values[2], mContentView);
    }
}
