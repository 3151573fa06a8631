/*
 * Lets the user filter the class's participants by typing and pick one, inside a fixed 299 by 160
 * dp panel. refreshData supplies the list to search. Each non-empty text change filters that list
 * into the adapter, and a row click hands the student's numeric id to the listener set through
 * setActionListener. The cancel and clear controls only invoke the cancel handler or empty the
 * input.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import kotlinx.android.synthetic.main.view_live_student_search.view.*
import java.util.Collections
import java.util.regex.Pattern

//学生搜索
class SCClassSearchStudentLayout : RelativeLayout {
    private var mCancelHandler : (() -> Unit)?=null
    private var mStudentClickHandle : ((View, Long) -> Unit)? =null
    private lateinit var mAdapter : SCStudentListAdapter
    private var mDataSource :ArrayList<ParticipantBean>?=null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_student_search, this)
        layoutParams= RelativeLayout.LayoutParams(
            DisplayUtils.dp2px(context, 299f),DisplayUtils.dp2px(context, 160f))
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_student_search, this)
        layoutParams= RelativeLayout.LayoutParams(
            DisplayUtils.dp2px(context, 299f),DisplayUtils.dp2px(context, 160f))
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_live_student_search, this)
        layoutParams= RelativeLayout.LayoutParams(
            DisplayUtils.dp2px(context, 299f),DisplayUtils.dp2px(context, 160f))
        initView()
    }

    fun initView(){
        setNoDoubleClickCallback(mCancelBtn){//搜索取消
            mCancelHandler?.invoke()
        }
        mSearchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text skips filtering, including after the clear button, so the last
                // results stay on screen.
                if (null != s && s.isNotEmpty()) {
                   predictWithCharSequence(s)
                }
            }
        })
        setNoDoubleClickCallback(mClearInputImageView){//清除输入内容
            mSearchView.setText("")
        }
        //添加适配器
        mUserList.layoutManager = LinearLayoutManager(context)
        val sourceList = Collections.emptyList<ParticipantBean>()
        mAdapter = SCStudentListAdapter(sourceList, context)
        mUserList.adapter = mAdapter
        mAdapter.removeFooterView()
        mAdapter.onlyShowName(false)
        // Phone numbers are shown only when an ongoing course exists and allows organisation
        // editing.
        mAdapter.isShowPhone(SCDataModelBean.mOngoingCourse?.isOrgCanEdit() ?: false)
        mAdapter.setOnItemChildClickListener { childView, data ->
            if (childView.id == R.id.itemView) {
                if (data is ParticipantBean) {
                    data.userBriefInfo?.userId?.let {
                        // userId is held as a string, so it is parsed here; a non-numeric id
                        // throws NumberFormatException.
                        mStudentClickHandle?.invoke(childView,java.lang.Long.parseLong(it))
                    }
                }
            }
        }
    }

    private fun predictWithCharSequence(charSequence: CharSequence?) {
    // Nothing is searched until refreshData has supplied a list.
    val list = mDataSource ?: return
    if (null == charSequence) return
    val searchList = ArrayList<ParticipantBean>()

    // input is matched literally so that characters like "+" or "(" cannot break the pattern
    val pattern = Pattern.compile(Pattern.quote(charSequence.toString()) + "+")
    list.forEach {
        // All four fields are joined into one string, so a match can span the end of one field and
        // the start of the next. A null field contributes the text "null".
        if (pattern.matcher("${it.userBriefInfo?.mobilePhone}${it.userBriefInfo?.userNickName}${it.userBriefInfo?.userTrueName}${it.remarkName}").find()) {
            searchList.add(it)
        }
    }
    //更新视图
    if (searchList.size > 0) {
        mAdapter.setData(searchList)
        beVisible(mUserList)
        beGone(mTipsTextView)
        // More than three results, for example four, get a 150 dp list; one to three results get
        // 120 dp.
        if(searchList.size > 3){
            adjustHeight(mUserList, DisplayUtils.dp2px(context, 150f))
        }else{
            adjustHeight(mUserList, DisplayUtils.dp2px(context, 120f))
        }
    } else {
        beGone(mUserList)
        beVisible(mTipsTextView)
        mTipsTextView?.text = "未匹配到正式学生"
    }
}

    fun setActionListener(cancelListener :()->Unit,studentClickListener: (View, Long) -> Unit){
      mCancelHandler =cancelListener
       mStudentClickHandle = studentClickListener
    }

    /**
     * Only the reference is stored; the shown results update on the next text change, not here.
     */
    fun refreshData(participants :ArrayList<ParticipantBean>){
       mDataSource= participants
    }
}
