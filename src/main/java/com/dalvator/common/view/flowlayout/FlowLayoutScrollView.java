/*
 * Makes a vertically scrolling flow layout: the constructor reads spacing from XML attributes,
 * builds one FlowLayout with it and adds it as the scroll view's single child. setAdapter and
 * getFlowLayout both reach that same inner layout.
 */
package com.dalvator.common.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.dalvator.common.R;

/**
 * 流式布局
 */
public class FlowLayoutScrollView extends ScrollView {

    private Context context;
    private FlowLayout flowLayout;

    public FlowLayoutScrollView(Context context) {
        this(context, null);
    }

    public FlowLayoutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // No edge effect is drawn when scrolling past either end.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Spacing comes from the FlowLayout attributes; if an attribute is missing, 0 is used.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        float widthSpace = typedArray.getDimension(R.styleable.FlowLayout_width_space, 0);
        float heightSpace = typedArray.getDimension(R.styleable.FlowLayout_height_space, 0);
        // Recycle only after both dimensions are read.
        typedArray.recycle();
        flowLayout = new FlowLayout(context, widthSpace, heightSpace);
        // ScrollView allows only one direct child, so this layout must stay its sole child.
        addView(flowLayout);
    }

    public void setAdapter(FlowLayoutAdapter adapter){
        // The layout exists from construction, so an adapter can be set at any time afterwards.
        flowLayout.setAdapter(adapter);
    }

    public FlowLayout getFlowLayout() {
        return flowLayout;
    }
}
