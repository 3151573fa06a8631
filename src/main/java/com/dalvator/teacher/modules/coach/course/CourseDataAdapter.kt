/*
 * Maps a mixed list of course, title, footer, empty-state and series-collection items onto
 * RecyclerView rows. getItemViewTypes picks a view-type constant from each item's class.
 * onCreateVH inflates the matching layout into one of the inner holders, and onBindVH casts the
 * holder and item back to those classes and fills the views. Row taps pass the item itself to
 * mItemClickHandler. Buttons inside a row first set their view tag to a CHILD_TAG constant or
 * VIEW_TYPE_CREATE_COURSE, then call mItemChildClickHandler, so the listener tells actions apart
 * by tag. Holders are reused, so most binds set visibility, text and listeners on both branches
 * instead of relying on layout defaults.
 */
package com.dalvator.teacher.modules.coach.course

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.biivii.android.logger.Logger
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.loadFromFile
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseFinishListEmptyItemBean
import com.dalvator.teacher.modules.coach.bean.CourseListEmptyItemBean
import com.dalvator.teacher.modules.coach.bean.CourseListFootBean
import com.dalvator.teacher.modules.coach.bean.CourseListTitleBean
import com.dalvator.teacher.modules.coach.bean.SeriesCourseCollectionBean

/**
 * list and context go straight to BaseAdapter; the inner holders use context for colours, strings
 * and dp conversion. When mIsMoreCoursePage is false, every course row hides its date label; when
 * true, course rows get day headers grouped by start date.
 */
class CourseDataAdapter(
        list: List<Any>,
        context: Context,
        val mIsMoreCoursePage: Boolean = false//更多课程页面吧
):BaseAdapter(list,context) {

    /**
     * Every item class maps to exactly one type, except CourseBean, which splits into PUBLIC or
     * NORMAL by isPublicViewShow. A null data list or an unrecognised item class also falls
     * through to NORMAL. Both course types share one holder and one bind branch, so the split only
     * keeps the two kinds as separate view types.
     */
    override fun getItemViewTypes(position: Int): Int {
        return when (val item = data?.get(position)) {
            is CourseListTitleBean -> VIEW_TYPE_TITLE
            is CourseListFootBean -> VIEW_TYPE_FOOT
            is CourseListEmptyItemBean -> VIEW_TYPE_CONTENT_EMPTY
            is CourseFinishListEmptyItemBean -> VIEW_TYPE_NO_FINISH_COURSE
            is SeriesCourseCollectionBean-> VIEW_TYPE_SERIES_COURSE//系列课集合
            is CourseBean -> if (item.isPublicViewShow()) {
                VIEW_TYPE_CONTENT_COURSE_PUBLIC
            } else {
                VIEW_TYPE_CONTENT_COURSE_NORMAL
            }
            else -> VIEW_TYPE_CONTENT_COURSE_NORMAL
        }
    }

    /**
     * Each view type maps to one layout and holder. Both course types, and any unknown type, get
     * CourseViewHolder on item_of_course_list_new, so the course branch of onBindVH finds that
     * holder for either course type.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            //群组-课程
            VIEW_TYPE_CONTENT_COURSE_PUBLIC,VIEW_TYPE_CONTENT_COURSE_NORMAL -> CourseViewHolder(
                    LayoutInflater.from(context)
                            .inflate(R.layout.item_of_course_list_new, parent, false)
            )
            //标题
            VIEW_TYPE_TITLE -> TitleViewHolder(
                    LayoutInflater.from(context)
                            .inflate(
                                    R.layout.item_title_of_course_list,
                                    parent,
                                    false
                            )
            )
            //底部
            VIEW_TYPE_FOOT -> FootViewHolder(
                    LayoutInflater.from(context)
                            .inflate(R.layout.item_foot_of_course_list, parent, false)
            )
            //暂无课程
            VIEW_TYPE_CONTENT_EMPTY -> EmptyViewHolder(
                    LayoutInflater.from(context)
                            .inflate(
                                    R.layout.item_empty_of_course_list,
                                    parent,
                                    false
                            )
            )
            //暂无结束课程
            VIEW_TYPE_NO_FINISH_COURSE -> {
                return EmptyFinishCourseViewHolder(
                        LayoutInflater.from(context)
                                .inflate(R.layout.item_empty_item_of_course_list, parent, false)
                )
            }
            VIEW_TYPE_SERIES_COURSE->{

                // Series collections use their own layout; the click wiring for this row is done
                // later in setViewData, not here.
                SeriesCollectionCourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_series_course_list_new,parent,false))
            }
            else -> {
                CourseViewHolder(
                        LayoutInflater.from(context)
                                .inflate(R.layout.item_of_course_list_new, parent, false)
                )
            }
        }
    }

    /**
     * Looks up the item and its view type for this position, then casts holder and item to the
     * classes that type implies. The two empty-state branches use is-checks instead of casts, so a
     * mismatch there skips binding rather than throwing.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        when (getAdapterItemViewType(position)) {
            //群组-课程
            VIEW_TYPE_CONTENT_COURSE_PUBLIC,VIEW_TYPE_CONTENT_COURSE_NORMAL -> {
                val mCourseHolder = holder as CourseViewHolder
                val mData = itemData as CourseBean
                // The listener is replaced on every bind, so a recycled card reports the item it
                // now shows, not the item it was first bound to.
                mCourseHolder.mCardView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(itemData)
                }
                // The three calls cover separate parts of the row: setMainData fills text and
                // tags, selectCourseFinishStatus sets the action buttons, and showWhichBottom sets
                // the applicant line.
                mCourseHolder.setMainData(mData)
                mCourseHolder.selectCourseFinishStatus(mData,position)
                mCourseHolder.showWhichBottom(mCourseHolder,mData)

                // A date label shows only on row 0, or when the day string differs from the row
                // above. Example: rows 0, 1 and 2 on Mon, Mon and Tue show labels at rows 0 and 2
                // only.
                if(!mIsMoreCoursePage){
                    mCourseHolder.dateTitleTextView.beGone()
                }else{
                    if(position == 0){
                        mCourseHolder.dateTitleTextView.beVisible()
                        mCourseHolder.dateTitleTextView.text = mData.getCourseStartTimeDateAndWeek()
                    }else{
                        //前置d 日期
                        val preItem = getItemData(position-1)
                        // A non-course item directly above, such as a title row, fails the
                        // is-check, so the label is always shown after it.
                        if(preItem is CourseBean && mData.getCourseStartTimeDateAndWeek() == preItem.getCourseStartTimeDateAndWeek()){
                            mCourseHolder.dateTitleTextView.beGone()
                        }else{
                            // Both the text and the visibility are set here, because this recycled
                            // view may have been hidden by an earlier binding.
                            mCourseHolder.dateTitleTextView.text = mData.getCourseStartTimeDateAndWeek()
                            mCourseHolder.dateTitleTextView.beVisible()
                        }
                    }
                }

            }
            //标题
            VIEW_TYPE_TITLE -> {
                val mCourseHolder = holder as TitleViewHolder
                val mData = itemData as CourseListTitleBean
                mCourseHolder.titleView.text = mData.title
                // showMoreTV appears only when desc is non-empty. Its tap sends the
                // CourseListTitleBean itself to mItemClickHandler, so that handler receives title
                // beans as well as course beans. When desc is empty, the view is hidden and its
                // old listener is left in place.
                if (mData.desc.isNullOrEmpty()) {
                    mCourseHolder.showMoreTV.beGone()
                } else {
                    mCourseHolder.showMoreTV.beVisible()
                    mCourseHolder.showMoreTV.text = mData.desc
                    mCourseHolder.showMoreTV.setNoDoubleClickCallback {
                        mItemClickHandler?.invoke(itemData)
                    }
                }
            }
            //底部
            VIEW_TYPE_FOOT -> {
                val mCourseHolder = holder as FootViewHolder
                val mData = itemData as CourseListFootBean
                mCourseHolder.titleView.text = mData.title
            }
            //暂无课程
            VIEW_TYPE_CONTENT_EMPTY -> {
                // An empty row with a null or mismatched item is left unbound and keeps whatever
                // the holder showed last.
                if (holder is EmptyViewHolder && itemData is CourseListEmptyItemBean) {
                    holder.setViewData(itemData)
                }
            }
            VIEW_TYPE_NO_FINISH_COURSE -> {
                if (holder is EmptyFinishCourseViewHolder && itemData is CourseFinishListEmptyItemBean) {
                    holder.setViewData(itemData)
                }
            }
            VIEW_TYPE_SERIES_COURSE->{
                val popoHolder = holder as SeriesCollectionCourseViewHolder
                // The cast assumes getItemViewTypes returned SERIES only for
                // SeriesCourseCollectionBean, which the when above guarantees.
                val mData = itemData as SeriesCourseCollectionBean
                popoHolder.setViewData(mData)
            }
        }
    }


    /**
     * The view-type values must stay distinct, since getItemViewTypes and onCreateVH key on them.
     * VIEW_TYPE_CREATE_COURSE is never returned as a view type here; it is used only as the tag of
     * the quick-create button. The CHILD_TAG values are written into a clicked view's tag just
     * before mItemChildClickHandler runs.
     */
    companion object {
        const val VIEW_TYPE_CONTENT_COURSE_PUBLIC = 0x2
        const val VIEW_TYPE_CONTENT_COURSE_NORMAL = 0x1
        const val VIEW_TYPE_TITLE = 0x0
        const val VIEW_TYPE_FOOT = 4
        const val VIEW_TYPE_CONTENT_EMPTY = 3
        const val VIEW_TYPE_CREATE_COURSE = 9
        const val VIEW_TYPE_NO_FINISH_COURSE = 8
        const val VIEW_TYPE_SERIES_COURSE = 10//系列课集合课表

        const val CHILD_TAG_ENTER_LIVE= 1
        const val CHILD_TAG_ENTER_SHARE= 2
        const val CHILD_TAG_ENTER_APPLY= 3
        const val CHILD_TAG_ENTER_DETAIL= 4
        const val CHILD_TAG_GO_MATERIAL= 5
        const val CHILD_TAG_PLAY_VIDEO= 6
        const val CHILD_TAG_ORG_MANAGER_WATCH= 7
    }

    /**
     * Looks up its views once in init; setViewData refills them and replaces the card listener on
     * each bind.
     */
    inner class SeriesCollectionCourseViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {
        var courseTitleTV:TextView
        var courseCountTextView:TextView
        var courseTimeTextView:TextView
        var mCardView:CardView
        init {
            courseTitleTV = rootView.findViewById(R.id.courseTitleTV)
            courseCountTextView = rootView.findViewById(R.id.courseCountTextView)
            courseTimeTextView = rootView.findViewById(R.id.courseTimeTextView)
            mCardView = rootView.findViewById(R.id.mCardView)
        }

        fun setViewData(bean:SeriesCourseCollectionBean){
            courseTitleTV.text = bean.course_name
            // number_of_course_schedules is parsed with toIntOrNull, so an empty or non-numeric
            // string shows as 0. Example: "12" with course_done_progress 5 shows totals 12 and 5,
            // while "abc" shows 0 and 5.
            courseCountTextView.text = "共${bean.number_of_course_schedules.toIntOrNull() ?: 0}节 已结束${bean.course_done_progress}节"
            courseTimeTextView.text = "创建于${bean.creation_time}"
            // Card taps log a debug line, then pass the series bean itself to mItemClickHandler.
            mCardView.setNoDoubleClickCallback {
                Logger.d("adapter 里面点击了")
                mItemClickHandler?.invoke(bean)
            }
        }

    }

    /**
     * Holds the views for one course row. onBindVH calls setMainData, selectCourseFinishStatus and
     * showWhichBottom on every bind, and each of them resets only the views it owns.
     */
    inner class CourseViewHolder(val rootView:View): RecyclerView.ViewHolder(rootView){
        var titleView: TextView
        var courseTimeTV: TextView//开始时间
        var courseDurationTextView: TextView//持续时间，如：60分钟
        var studentCountTV: TextView//报名人数
        var coursePriceTV: TextView//显示 课程的价格
        var goLiveRoomTextView:TextView//进入真实课堂
        var outShareTV: TextView//分享课堂
        var dateTitleTextView:TextView//日期标签
        var haveApplyBystanderTextView:TextView//待处理流程用
        var liveRecordVideoTV:TextView//课程录播视频
        var seriesNumberTextView:TextView//第几节课
        var tagContainerLayout: LinearLayout
        var tagAndPriceLayout:LinearLayout//包通讯费、公开课
        var courseNumberTV:TextView
        var mCardView: CardView

        init {
            titleView = rootView.findViewById(R.id.courseTitleTV)
            // These ids come from com.dalvator.wuyiteacher.R, not the module R. They must exist in
            // item_of_course_list_new, or findViewById returns null and the non-null property
            // throws.
            courseTimeTV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseStartTimeTextView)
            courseDurationTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseDurationTextView)
            studentCountTV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.studentCountTV)
            coursePriceTV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.coursePriceTV)
            goLiveRoomTextView = rootView.findViewById(R.id.goLiveRoomTextView)
            outShareTV = rootView.findViewById(R.id.outShareTV)
            dateTitleTextView = rootView.findViewById(R.id.dateTitleTextView)
            haveApplyBystanderTextView = rootView.findViewById(R.id.haveApplyBystanderTextView)
            liveRecordVideoTV = rootView.findViewById(R.id.liveRecordVideoTV)
            seriesNumberTextView = rootView.findViewById(R.id.seriesNumberTextView)
            tagContainerLayout = rootView.findViewById(R.id.tagContainerLayout)
            tagAndPriceLayout = rootView.findViewById(R.id.tagAndPriceLayout)
            courseNumberTV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNumberTV)
            mCardView = rootView.findViewById(R.id.mCardView)
        }

        /**
         * Only the colour and border change here. The caller sets clickability and the listener,
         * so taps reach mItemChildClickHandler in either style, and the handler gets the bean to
         * check the state itself.
         */
        private fun changeEnterLiveStyle(textView:TextView, isEnable:Boolean){
            if(isEnable){
                textView.setTextColor(context.getColorExt(R.color.blue_3a78e6))
                textView.setBackgroundResource(R.drawable.bg_blue_border)
            }else{
                textView.setTextColor(context.getColorExt(R.color.color_text_999999))
                textView.setBackgroundResource(R.drawable.bg_dcdce_border)
            }
        }

        /**
         * Uses the same two styles as changeEnterLiveStyle, chosen by isCanShare instead of
         * isCanEnterLive.
         */
        private fun changeShareStyle(textView: TextView, isEnable: Boolean){
            if(isEnable){
                textView.setTextColor(context.getColorExt(R.color.blue_3a78e6))
                textView.setBackgroundResource(R.drawable.bg_blue_border)
            }else{
                textView.setTextColor(context.getColorExt(R.color.color_text_999999))
                textView.setBackgroundResource(R.drawable.bg_dcdce_border)
            }
        }

        /**
         * A finished course hides the enter and share buttons and shows at most the replay button,
         * tagged CHILD_TAG_PLAY_VIDEO. An unfinished course hides replay and shows both buttons.
         * Each branch sets the visibility of all three views, so a recycled row does not keep the
         * other state.
         */
        fun selectCourseFinishStatus(bean:CourseBean,position: Int){//当是已结束时 不显示底部及完整视频回放
            if(bean.isFinishCourse()){
                goLiveRoomTextView.beGone()
                outShareTV.beGone()
                if(bean.isRecordViewShow()){
                    liveRecordVideoTV.beVisible()
                    liveRecordVideoTV.setNoDoubleClickCallback {
                        it.tag = CHILD_TAG_PLAY_VIDEO
                        mItemChildClickHandler?.invoke(it,bean)
                    }
                }else{
                    liveRecordVideoTV.beGone()
                }

            }else{
                liveRecordVideoTV.beGone()
                goLiveRoomTextView.beVisible()
                changeEnterLiveStyle(goLiveRoomTextView,bean.isCanEnterLive())
                outShareTV.beVisible()
                changeShareStyle(outShareTV,bean.isCanShare())
                goLiveRoomTextView.isClickable = true
                // The share tap is always wired and tagged CHILD_TAG_ENTER_SHARE; isCanShare only
                // changes its look.
                outShareTV.setNoDoubleClickCallback {
                    it.tag = CHILD_TAG_ENTER_SHARE
                    mItemChildClickHandler?.invoke(it,bean)
                }
                // The live button's label and tag depend on isClassTeacherSelf. The teacher's own
                // course gets CHILD_TAG_ENTER_LIVE, and any other course gets
                // CHILD_TAG_ORG_MANAGER_WATCH, so the listener should dispatch on the tag, not the
                // label.
                if(bean.isClassTeacherSelf()){
                    goLiveRoomTextView.text = "进入课堂"
                    goLiveRoomTextView.setNoDoubleClickCallback {
                        it.tag = CHILD_TAG_ENTER_LIVE
                        mItemChildClickHandler?.invoke(it,bean)
                    }
                }else{
                    goLiveRoomTextView.text = "我要监课"
                    goLiveRoomTextView.setNoDoubleClickCallback {
                        it.tag = CHILD_TAG_ORG_MANAGER_WATCH
                        mItemChildClickHandler?.invoke(it,bean)
                    }
                }
            }
        }


        /**
         * The applicant line shows only when isShowApplyView is true and the course is not
         * finished; the finish check runs second and overrides the first. allApplicantsCount fills
         * the need_handle_appliants string through String.format.
         */
        fun showWhichBottom(holder: CourseViewHolder,bean:CourseBean){//待处理报名
            if(bean.isShowApplyView()){
                haveApplyBystanderTextView.beVisible()
                haveApplyBystanderTextView.text = String.format(context.getString(R.string.need_handle_appliants),bean.allApplicantsCount)
            }else{
                haveApplyBystanderTextView.beGone()
            }
            if(bean.isFinishCourse()){
                haveApplyBystanderTextView.beGone()
            }
            // The listener is attached even while the line is gone. A gone view gets no touches,
            // so it fires only when the line is visible.
            haveApplyBystanderTextView.setNoDoubleClickCallback { view ->
                view.tag = CHILD_TAG_ENTER_APPLY
                mItemChildClickHandler?.invoke(view, bean)
            }

        }


        /**
         * Fills the plain text fields from the bean's formatting helpers, builds the series and
         * organisation label, then rebuilds the tag strip from scratch.
         */
        fun setMainData(bean: CourseBean) {
            titleView.text = bean.courseContent
            courseTimeTV.text = bean.getCourseStartTimeShowStr()
            courseDurationTextView.text = bean.getCourseDurationShowStr()
            studentCountTV.text = bean.getStudentCountText()
            coursePriceTV.text = bean.getShowPrice()
            // The series part is appended before the organisation suffix. A course that is neither
            // series nor org leaves the buffer empty, which hides seriesNumberTextView. An
            // org-only course gives just the suffix, with its leading space.
            val linkBuffer = StringBuffer()
            if (bean.isSeries_2()) {
                linkBuffer.append("班课·第" + bean.getSeriesNumber() + "节")
            }
            if(bean.isOrg()){
                linkBuffer.append(" 机构创建")
            }
            val link = linkBuffer
            if (link.isNotEmpty()) {
                seriesNumberTextView.beVisible()
                seriesNumberTextView.text = link
            } else {
                seriesNumberTextView.beGone()
            }

            // removeAllViews must come first because the holder is recycled; without it, tags from
            // earlier courses would pile up. isTagShow records whether any tag was added and alone
            // decides whether tagAndPriceLayout is shown.
            tagContainerLayout.removeAllViews()
            var isTagShow = false
            if(bean.isPayForCommunication()){
                isTagShow = true
                // The first two tags have their own border and colour resources. The remaining
                // kinds go through addTagView with one grey style, and tags appear in the order
                // they are checked here.
                tagContainerLayout.addView(bean.createTagView(context,"包通讯费",R.drawable.bg_23b725_border, R.color.green_23b725))
            }
            if(bean.isPublicViewShow()){
                isTagShow = true
                tagContainerLayout.addView(bean.createTagView(context,"公开课",R.drawable.bg_3e629b_border, R.color.blue_3e629b))
            }
            if(bean.isRTMPCourse()){
                isTagShow = true
                addTagView(bean,"录播转直播课")
            }

            if(bean.isLowPriceCourse()){
                isTagShow = true
                addTagView(bean,"极速课")
            }
            if(bean.isWebCourse()){
                isTagShow = true
                addTagView(bean,"微信大班课")
            }
            if(bean.isSpecialBigCourse()){
                isTagShow = true
                addTagView(bean,"特别大班课")
            }
            if(bean.isHighContactPrice()){
                isTagShow = true
                addTagView(bean,"自由定价课")
            }
            // The schedule id is shown on every course row, whatever its tags.
            courseNumberTV.text = "课程编号：${bean.courseScheduleId}"
            if(isTagShow){
                tagAndPriceLayout.beVisible()
            }else{
                tagAndPriceLayout.beGone()
            }
        }

        /**
         * Applies the shared grey border and text colour; the bean's createTagView builds the
         * actual view.
         */
        private fun addTagView(bean: CourseBean, tag:String){
            tagContainerLayout.addView(bean.createTagView(context,tag,R.drawable.bg_666666_border, R.color.color_text_666666))
        }
    }

    /**
     * Only the footer text is bound, from CourseListFootBean.title in onBindVH.
     */
    inner class FootViewHolder(val rootView:View): RecyclerView.ViewHolder(rootView){
        var titleView: TextView
        init {
            titleView = rootView.findViewById(R.id.course_list_foot)
        }
    }

    /**
     * onBindVH fills titleView on every bind and shows showMoreTV only when the title bean has a
     * desc.
     */
    inner class TitleViewHolder(val rootView:View): RecyclerView.ViewHolder(rootView){
        var titleView: TextView
        var showMoreTV: TextView
        init {
            titleView = rootView.findViewById(R.id.course_list_title)
            showMoreTV = rootView.findViewById(R.id.showMoreTV)
        }
    }

    /**
     * Shows a create-course shortcut and either an organisation logo or the default empty image.
     */
    inner class EmptyViewHolder(val rootView:View): RecyclerView.ViewHolder(rootView){
        var quickCreateClassTV: TextView
        var emptyIV:ImageView

        init {
            quickCreateClassTV = rootView.findViewById(R.id.quickCreateClassTV)
            emptyIV = rootView.findViewById(R.id.emptyIV)
        }

        fun setViewData(bean: CourseListEmptyItemBean){
            // The quick-create tap is tagged VIEW_TYPE_CREATE_COURSE and sent to
            // mItemChildClickHandler with the empty-item bean.
            quickCreateClassTV.setNoDoubleClickCallback {
                it.tag = VIEW_TYPE_CREATE_COURSE
                mItemChildClickHandler?.invoke(it,bean)
            }
            // When the logo file exists, the image is sized to 180 by 32.5 dp and dimmed to alpha
            // 0.24. A null or missing file falls back to the default drawable at 117 by 120 dp.
            // The resize is posted to the view's queue, so it runs after this bind rather than
            // during it.
            val orgLogoFile = bean.orgLogoFile
            if(orgLogoFile?.exists()==true){
                emptyIV.post(Runnable {  emptyIV.adjustSize(DisplayUtils.dp2px(context,180f),DisplayUtils.dp2px(context,32.5f)) })
                emptyIV.loadFromFile(orgLogoFile)
                emptyIV.alpha = 0.24f
            }else{
                // alpha is reset on this path, so a recycled holder that last showed a logo
                // does not keep 0.24.
                emptyIV.post(Runnable { emptyIV.adjustSize(DisplayUtils.dp2px(context,117f),DisplayUtils.dp2px(context,120f)) })
                emptyIV.setImageResource(R.drawable.icon_empty_tree)
                emptyIV.alpha = 1f
            }
        }
    }
    /**
     * Uses the same logo-or-default sizing and alpha rules as EmptyViewHolder, plus the bean's
     * title text, and wires no clicks.
     */
    inner class EmptyFinishCourseViewHolder(val rootView:View): RecyclerView.ViewHolder(rootView){
        var emptyTV: TextView
        var emptyIV:ImageView
        init {
            emptyTV = rootView.findViewById(R.id.emptyItemTV)
            emptyIV = rootView.findViewById(R.id.emptyIV)
        }
        fun setViewData(bean: CourseFinishListEmptyItemBean){
            val orgLogoFile = bean.orgLogoFile
            if(orgLogoFile?.exists()==true){
                emptyIV.post(Runnable {  emptyIV.adjustSize(DisplayUtils.dp2px(context,180f), DisplayUtils.dp2px(context,32.5f)) })
                emptyIV.loadFromFile(orgLogoFile)
                emptyIV.alpha = 0.24f
            }else{
                emptyIV.post(Runnable { emptyIV.adjustSize(DisplayUtils.dp2px(context,117f), DisplayUtils.dp2px(context,120f)) })
                emptyIV.setImageResource(R.drawable.icon_empty_tree)
                emptyIV.alpha = 1f
            }
            // The title is set on both image branches, so a recycled holder never keeps an older
            // message.
            emptyTV.text = bean.title
        }
    }
}
