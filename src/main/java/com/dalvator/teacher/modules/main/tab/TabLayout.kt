package com.dalvator.teacher.modules.main.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadRoundImgFromFile
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R

/**
 * Bottom tab bar built at runtime from TabItemBean data. Tabs are either plain icon-and-text tabs
 * or org tabs that show a round logo image, and each tab can show a notification dot.
 */
class TabLayout:RelativeLayout{

    /**
     * Each of the three constructors sets the inflater and then inflates view_tab_layout into this
     * view. This order is required because addItems later uses the inflater and looks up
     * tabContainerLayout.
     */
    constructor(context: Context):super(context){
        inflater =  LayoutInflater.from(getContext())
        inflater.inflate(R.layout.view_tab_layout,this)

    }

    constructor(context: Context,attrs: AttributeSet):super(context,attrs){
        inflater =  LayoutInflater.from(getContext())
        inflater.inflate(R.layout.view_tab_layout,this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle:Int):super(context,attrs,defStyle){
        inflater =  LayoutInflater.from(getContext())
        inflater.inflate(R.layout.view_tab_layout,this)
    }

    private lateinit var inflater:LayoutInflater

    /**
     * Tab views in display order. The index of a view in this list equals its tag and its index in
     * mArrayOfTabData.
     */
    private var arrayOfTabItemView:ArrayList<View> = ArrayList()

    private var mArrayOfTabData:ArrayList<TabItemBean> = ArrayList()

    /**
     * Notification state by tab position. A missing key and a false value both hide the dot.
     */
    private var mMapOfNotification:HashMap<Int,Boolean> = HashMap()

    private var mOnTabSelectedListener:OnTabSelectedListener?=null


    /**
     * Replaces all tabs. The container, the view list and the data list are reset together, so
     * tags stay in step with mArrayOfTabData. Click callbacks are attached only at the end.
     */
    fun addItems(arrayOfTabData:ArrayList<TabItemBean>){
        findViewById<LinearLayout>(R.id.tabContainerLayout).removeAllViews()

        mArrayOfTabData = arrayOfTabData

        arrayOfTabItemView.clear()

        // Each tab gets an equal share of the screen width, rounded down by integer division. For
        // example, 1080px across 7 tabs gives 154px each, and 2px go unused.
        val itemWidth = DisplayUtils.getScreenWidthPixels(context)/arrayOfTabData.size

        for((index,tabItem) in arrayOfTabData.withIndex()){

            // The view is inflated with no root, so LinearLayout params must be set by hand before
            // it is added to the LinearLayout container.
            val tabItemView = inflater.inflate(R.layout.view_tab_item_layout,null)
            val tabItemLayoutParams = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT)
            tabItemView.layoutParams = tabItemLayoutParams

            // Org tabs hide the text and enlarge the icon to 40dp. The logo file is loaded here
            // without the exists check that onItemClicked makes.
            if(tabItem.isOrg){
                //如果是机构id

                //重新设置大小
                val logoLayoutParams = LinearLayout.LayoutParams(DisplayUtils.dp2px(context, 40f),
                   DisplayUtils.dp2px(context, 40f))
                tabItemView.findViewById<ImageView>(R.id.tabIconIV).layoutParams = logoLayoutParams

                tabItemView.findViewById<TextView>(R.id.tabTextTV).beGone()


                tabItemView.findViewById<ImageView>(R.id.tabIconIV).loadRoundImgFromFile(tabItem.orgLogoFile,DisplayUtils.dp2px(context, 30f))
                tabItemView.findViewById<ImageView>(R.id.tabIconIV).setBackgroundResource(R.drawable.bg_circle_dcdce0)

            }
            else{
                tabItemView.findViewById<ImageView>(R.id.tabIconIV).setBackgroundResource(R.color.transparent)
                tabItemView.findViewById<ImageView>(R.id.tabIconIV).setImageDrawable(tabItem.normalDrawable)

                tabItemView.findViewById<TextView>(R.id.tabTextTV).beVisible()

                val logoLayoutParams = LinearLayout.LayoutParams(DisplayUtils.dp2px(context, 27f),
                    DisplayUtils.dp2px(context, 27f))
                tabItemView.findViewById<ImageView>(R.id.tabIconIV).layoutParams = logoLayoutParams
                tabItemView.findViewById<TextView>(R.id.tabTextTV).text = tabItem.tabText
            }

            // Every tab starts in its normal colour. No tab is selected until a click or a
            // setTabSelect call.
            tabItemView.findViewById<TextView>(R.id.tabTextTV).setTextColor(tabItem.tabTextNormalColor)

            // onItemClicked reads this index back to find the tab's data.
            tabItemView.tag = index

            findViewById<LinearLayout>(R.id.tabContainerLayout).addView(tabItemView)
            arrayOfTabItemView.add(tabItemView)
        }

        initListener()
    }

    /**
     * 设置通知点
     */
    public fun setNotification(tabPosition:Int){
        // Positions outside the current tabs are not stored, but the dots are still refreshed.
        if (arrayOfTabItemView.isNotEmpty() && tabPosition>=0 && tabPosition <= arrayOfTabItemView.size-1){

            mMapOfNotification[tabPosition] = true
        }
        notifyTabView()
    }

    /**
     * 去除通知点
     */
    public fun removeNotification(tabPosition: Int){
        // Only positions that were set before are changed to false. An unknown position stays
        // absent, which has the same effect.
        if(mMapOfNotification.containsKey(tabPosition)){
            mMapOfNotification[tabPosition] = false
        }
        notifyTabView()
    }

    /**
     * 刷新界面
     */
    private fun notifyTabView(){
        // Redraws every tab's dot from the map. Map entries past the last tab are ignored.
        arrayOfTabItemView.forEachIndexed { index, view ->

            if(mMapOfNotification.containsKey(index) && mMapOfNotification[index]==true){
                view.findViewById<TextView>(R.id.notificationTV).beVisible()
            }else{
                view.findViewById<TextView>(R.id.notificationTV).beGone()
            }

        }

    }

    private fun initListener(){

        // Sends each tab's click to onItemClicked with the clicked view. This must run after the
        // views exist, so addItems calls it last.
        arrayOfTabItemView.forEach { view: View ->
            view.setNoDoubleClickCallback(handler = {
                onItemClicked(it)
            })
        }
    }

    fun setTabSelect(position:Int){
        // A position past the last tab is ignored. A valid position runs the same path as a user
        // click, so the listener is notified too.
        if(position<=arrayOfTabItemView.size-1){
            onItemClicked(arrayOfTabItemView[position])
        }
    }

    /**
     * First puts every other tab back to its normal look, then paints the chosen tab as selected,
     * then notifies the listener. Selecting a tab that is already selected notifies the listener
     * again.
     */
    private fun onItemClicked(selectedItemView:View){
        //重置其余未被点击的
        for(itemView in arrayOfTabItemView){

            if(itemView!=selectedItemView){
                //其余未被选择的状态

                val otherPosition = itemView.tag as Int
                val otherTabItem = mArrayOfTabData[otherPosition]

                if(otherTabItem.isOrg){
                    itemView.findViewById<ImageView>(R.id.tabIconIV).setBackgroundResource(R.drawable.bg_circle_dcdce0)

                    // An unselected org tab shows its logo only if the file exists. Otherwise it
                    // falls back to normalDrawable on the grey circle background.
                    if (otherTabItem.orgLogoFile!= null && otherTabItem.orgLogoFile!!.exists() == true){
                        itemView.findViewById<ImageView>(R.id.tabIconIV).loadRoundImgFromFile(otherTabItem.orgLogoFile,
                            DisplayUtils.dp2px(context, 30f))
                    }
                    else{
                        itemView.findViewById<ImageView>(R.id.tabIconIV).setImageDrawable(otherTabItem.normalDrawable)
                    }
                }
                else{
                    itemView.findViewById<ImageView>(R.id.tabIconIV).setBackgroundResource(R.color.transparent)
                    itemView.findViewById<ImageView>(R.id.tabIconIV).setImageDrawable(otherTabItem.normalDrawable)
                }
                itemView.findViewById<TextView>(R.id.tabTextTV).setTextColor(otherTabItem.tabTextNormalColor)

            }

        }

        val selectedPosition = selectedItemView.tag as Int
        val selectedTabItem = mArrayOfTabData[selectedPosition]

        if(selectedTabItem.isOrg){

            // A selected org tab with an existing logo keeps the logo and swaps to the selected
            // circle background. Without the logo it shows selectedDrawable with no background.
            if(selectedTabItem.orgLogoFile!= null && selectedTabItem.orgLogoFile!!.exists()==true){
                selectedItemView.findViewById<ImageView>(R.id.tabIconIV).loadRoundImgFromFile(selectedTabItem.orgLogoFile,DisplayUtils.dp2px(context, 30f))
                selectedItemView.findViewById<ImageView>(R.id.tabIconIV).setBackgroundResource(R.drawable.bg_circle_3a78e6)
            }
            else{
                selectedItemView.findViewById<ImageView>(R.id.tabIconIV).setImageDrawable(selectedTabItem.selectedDrawable)
                selectedItemView.findViewById<ImageView>(R.id.tabIconIV).setBackgroundResource(R.color.transparent)
            }

        }
        else{
            selectedItemView.findViewById<ImageView>(R.id.tabIconIV).setBackgroundResource(R.color.transparent)
            selectedItemView.findViewById<ImageView>(R.id.tabIconIV).setImageDrawable(selectedTabItem.selectedDrawable)

        }
        selectedItemView.findViewById<TextView>(R.id.tabTextTV).setTextColor(selectedTabItem.tabTextSelectedColor)

        // The listener gets the position after all views have been repainted.
        mOnTabSelectedListener?.onTabSelected(selectedPosition)
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one.
     */
    public fun setOnTabSelectedListener(listener:OnTabSelectedListener){
        mOnTabSelectedListener = listener
    }
}
