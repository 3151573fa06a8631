// Stand-in for com.bigkoo.pickerview: collects the options picker's settings.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener optionsSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public int option1;
    public int option2;
    public int option3;
    public boolean isDialog;
    public boolean cancelable = true;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        this.layoutRes = res;
        this.customListener = listener;
        return this;
    }

    /**
     * The third wheel can't be preselected here, so option3 stays 0; the library also offers a
     * three-option overload.
     */
    public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
        return this;
    }

    public OptionsPickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
