/*
 * Shows the teacher a card that tallies student answers to a single- or multiple-choice question
 * and lists the students behind each tally. initialize builds one selectable row per option, plus
 * a "correct options" row for multiple choice and a trailing "not submitted" row, then wires the
 * recycler view to one of the answer lists. Once startTimer has set the started flag, each
 * updateData call rebuilds every per-option list from the full user list, refreshes the row counts
 * and percentages, sorts by answer time and only calls notifyDataSetChanged without handing the
 * adapter a list again. Each timer call takes one second off the countdown text, and exit reports
 * counts to the feedback model, hides the card and hands the entity id back through the callback
 * interface.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion.multiple

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setMarginBottom
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toInt
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.DividerDecoration
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCAnswerQuestionUserBean
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCChoiceQuestionInterface
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import kotlinx.android.synthetic.main.view_live_class_picture_answer_layout.view.*

class SCChoiceQuestionLayout : CardView {

    // The string constants double as row tags, and onTitleClicked and updateViewData switch on
    // those tags to pick the matching user list.
    companion object {
        /**
         * 单选题
         */
        const val TYPE_SINGLE_CHOICE = 1
        /**
         * 多选题
         */
        const val TYPE_MULTIPLE_CHOICE = 2

        /**
         * 正确的选项
         */
        const val RIGHT = "right"
        /**
         * 还未提交的学生
         */
        const val NO_SUBMIT = "noSubmit"
        /**
         * The letters are both row tags and the exact answer strings that updateUserListData looks
         * for in a student's answers.
         */
        const val A = "A"
        const val B = "B"
        const val C = "C"
        const val D = "D"
        const val E = "E"
        const val F = "F"
        const val G = "G"
        const val H = "H"
    }


    /**
     * 选项的个数
     */
    var mOptionsNumber = 4
    /**
     * 持续时间
     */
    var mDurationTime = 3 * 60
    /**
     * 总时长
     */
    private var mTotalDurationTime = 0
    /**
     * 正确答案个数
     */
    var mNumberOfRightAnswer = 1

    /**
     * 是否是最小化状态,默认是最小化状态
     */
    var mIsMinimized = true
    // Set only by the minimize button and reset by initialize; exit reports it as the "minimized"
    // event value.
    private var mIsClickedMinimize = false

    /**
     * 是否开始了
     */
    private var mIsStart = false

    /**
     * 是否提示学生作答人数
     */
    var mIsPromptStudentsToAnyOptions = false

    // Null until initialize runs; every call goes through ?. so clicks before that reach no
    // callback.
    private var mPictureAnswerInterface: SCChoiceQuestionInterface? = null

    /**
     * 所有用户列表
     */
    private var mAllUserList = mutableListOf<SCAnswerQuestionUserBean>()

    // getChoiceQuestionType reports any value other than TYPE_SINGLE_CHOICE as
    // TYPE_MULTIPLE_CHOICE, but initialize and updateUserListData test for TYPE_MULTIPLE_CHOICE
    // exactly.
    private var mChoiceQuestionType: Int = TYPE_SINGLE_CHOICE

    // Assigned only in initialize, so initialize must run before startTimer lets updateData read
    // it.
    private lateinit var mRightAnswers: List<String>

    /**
     * 正确用户列表
     */
    private val mRightUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 未选择的用户列表
     */
    private val mNoAnswerUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择A的用户列表
     */
    private val mAnswerAUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择B的用户列表
     */
    private val mAnswerBUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择C的用户列表
     */
    private val mAnswerCUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择D的用户列表
     */
    private val mAnswerDUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择E的用户列表
     */
    private val mAnswerEUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择F的用户列表
     */
    private val mAnswerFUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择G的用户列表
     */
    private val mAnswerGUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    /**
     * 选择H的用户列表
     */
    private val mAnswerHUserList: MutableList<SCAnswerQuestionUserBean> = ArrayList()

    // Rows in the same order they were added to optionContainer; onTitleClicked deselects through
    // it and updateViewData rewrites each row's count text.
    private val optionTitleList = mutableListOf<SCChoiceQuestionOptionLayout>()

    // Indexed by option position, so optionsNumber must be at most eight or optionArray[i] in
    // initialize goes out of bounds.
    private val optionArray = arrayOf(A, B, C, D, E, F, G, H)

    /**
     * 正确的选项
     */
    private var mSingleRightAnswer = A

    // Created on first use with an empty list and then reused across repeated initialize calls.
    private val mAdapter: SCChoiceQuestionUserListAdapter by lazy {
        SCChoiceQuestionUserListAdapter(ArrayList(), context)
    }

    // Handed back unchanged through completePracticeCallBack when the question is closed.
    var mEntityId: Long = 0L

    // Holds the tag of the row whose list is in the adapter; initRecyclerView and onTitleClicked
    // write it.
    private lateinit var mCurrentShowType: String


    // Both shorter constructors pass their arguments on to the three-argument one, which does all
    // setup.
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // initListener comes after inflate because the synthetic view references it uses exist only
    // once the layout is inflated into this view.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mCurrentShowType = RIGHT
        LayoutInflater.from(context).inflate(R.layout.view_live_class_picture_answer_layout, this)
        // Width is 60% of the screen width truncated to pixels, e.g. 1080 px gives 648 px; the
        // card is centered horizontally with 20 dp above and below.
        val width = (DisplayUtils.getScreenWidthPixels(context) * 0.6).toInt()

        val layoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        this.layoutParams = layoutParams
        setMarginTop(DisplayUtils.dp2px(context, 20f))
        setMarginBottom(DisplayUtils.dp2px(context, 20f))
        initListener()
    }

    /**
     * 当前是单选题
     * TYPE_SINGLE_CHOICE = 1
     *
     * 多选
     * TYPE_MULTIPLE_CHOICE = 2
     */
   fun getChoiceQuestionType():Int{
       // Any type value other than 1 maps to TYPE_MULTIPLE_CHOICE here.
       return if(mChoiceQuestionType == TYPE_SINGLE_CHOICE){
           TYPE_SINGLE_CHOICE
       }else{
           TYPE_MULTIPLE_CHOICE
       }
   }


    /**
     * 初始化
     *
     * optionsNumber 总共多少个选项，默认四个选项
     * durationTime 总共持续多少时间 默认是3分钟
     * isPromptAnswerNumber 是否提示学生作答人数，默认是false
     */
    fun initialize(choiceQuestionType: Int,
                   pictureAnswerInterface: SCChoiceQuestionInterface,
                   answerUsers: MutableList<SCAnswerQuestionUserBean>,
                   rightAnswers: List<String>,
                   optionsNumber: Int,
                   durationTime: Int,
                   isPromptAnswerNumber: Boolean,
                   entityId: Long
    ) {
        mChoiceQuestionType = choiceQuestionType
        // This is the caller's list object itself, so students that updateData appends also show
        // up in the caller's list.
        mAllUserList = answerUsers
        this.mRightAnswers = rightAnswers
        mOptionsNumber = optionsNumber
        mDurationTime = durationTime
        mTotalDurationTime = mDurationTime
        mIsPromptStudentsToAnyOptions = isPromptAnswerNumber
        mPictureAnswerInterface = pictureAnswerInterface
        mEntityId = entityId
        // The count of right answers is taken from the given list, so for multiple choice it is
        // the number of letters a student must pick exactly.
        mNumberOfRightAnswer = rightAnswers.size
        mIsClickedMinimize = false

        // Single choice reads the first element, so rightAnswers must not be empty for that type.
        if(mChoiceQuestionType == TYPE_SINGLE_CHOICE){
            mSingleRightAnswer = mRightAnswers[0]
        }

        // Old rows are removed first so a repeated initialize rebuilds the rows instead of
        // stacking a second set.
        optionContainer.removeAllViews()
        optionTitleList.clear() //移除所有的集合

        clearAnswerLists()//清除已经存在的数据
        // Every user starts in the not-submitted list, whatever answers their beans already carry,
        // until updateData reclassifies them.
        mNoAnswerUserList.addAll(mAllUserList)

        // For multiple choice the letters are joined with no separator, e.g. ["A","C"] gives
        // "正确选项:AC"; this row starts selected to match the right-user list that initRecyclerView
        // shows first.
        if (mChoiceQuestionType == TYPE_MULTIPLE_CHOICE) {
            val rightStringBuilder = StringBuilder("正确选项:")
            for (item in rightAnswers) rightStringBuilder.append(item)

            val rightTitle = SCChoiceQuestionOptionLayout(context)
            rightTitle.setOptionTitle(rightStringBuilder.toString())
            rightTitle.setOptionRote("0人选择")
            rightTitle.setSelect(true)
            rightTitle.tag = RIGHT
            optionContainer.addView(rightTitle)
            optionTitleList.add(rightTitle)

            rightTitle.setNoDoubleClickCallback {
                onTitleClicked(it as SCChoiceQuestionOptionLayout)
            }
        }

        // For single choice only the row whose letter equals mSingleRightAnswer gets the "正确答案"
        // prefix; every other row reads "答案" plus its letter.
        for (i in 0 until mOptionsNumber) {
            val optionTitle = SCChoiceQuestionOptionLayout(context)
            if (mChoiceQuestionType == TYPE_SINGLE_CHOICE && optionArray[i] == mSingleRightAnswer) {
                optionTitle.setOptionTitle("正确答案" + optionArray[i])
            } else {
                optionTitle.setOptionTitle("答案" + optionArray[i])
            }

            optionTitle.setOptionRote("0人选择")

            // For single choice row A starts selected, matching initRecyclerView showing
            // mAnswerAUserList first; for multiple choice the correct-options row already holds
            // the selection.
            if (mChoiceQuestionType == TYPE_SINGLE_CHOICE && i == 0) {
                optionTitle.setSelect(true)
            } else {
                optionTitle.setSelect(false)
            }
            optionTitle.tag = optionArray[i]
            optionContainer.addView(optionTitle)
            optionTitleList.add(optionTitle)

            optionTitle.setNoDoubleClickCallback {
                onTitleClicked(it as SCChoiceQuestionOptionLayout)
            }
        }

        val noSubmitTitle = SCChoiceQuestionOptionLayout(context)
        noSubmitTitle.setOptionTitle("未提交")
        noSubmitTitle.setOptionRote("0人选择")
        noSubmitTitle.setSelect(false)
        noSubmitTitle.tag = NO_SUBMIT
        optionContainer.addView(noSubmitTitle)
        optionTitleList.add(noSubmitTitle)
        // The empty check avoids dividing by zero; with 30 users, all still unsubmitted, this
        // gives 30*100/30 = 100. The text here uses "n人,p%", while updateViewData later writes
        // "n人(p%)".
        val noSubmitPercent = if (mAllUserList.isEmpty()) 0 else mNoAnswerUserList.size * 100 / mAllUserList.size
        noSubmitTitle.setOptionRote("${mNoAnswerUserList.size}人,${noSubmitPercent}%")
        noSubmitTitle.setNoDoubleClickCallback { onTitleClicked(it as SCChoiceQuestionOptionLayout) }

        // This total-participants text stays until updateViewData sees at least one submission and
        // overwrites it.
        submittedCountTV.text = "${mAllUserList.size}人参与答题"

        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val divider = DividerDecoration()
        // The divider is added only when none is present, so repeated initialize calls do not
        // stack dividers.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(divider)
        }
        recyclerView.adapter = mAdapter
        mAdapter.removeFooterView()

        // The starting list matches the row selected in initialize: the A list for single choice,
        // the right-user list otherwise.
        if (mChoiceQuestionType == TYPE_SINGLE_CHOICE) {
            mCurrentShowType = A
            mAdapter.setData(mAnswerAUserList)
        } else {
            mCurrentShowType = RIGHT
            mAdapter.setData(mRightUserList)
        }

        // Both the on-stage and the reward action pass the student's id to the interface and then
        // ask it to minimize; other child views do nothing.
        mAdapter.setOnItemChildClickListener { view, data ->
            if (data is SCAnswerQuestionUserBean) {
                if (view.id == R.id.onStageTextView) {
                    mPictureAnswerInterface?.clickStudentOnstage(data.userId)
                    mPictureAnswerInterface?.minimizeCallBack()
                } else if (view.id == R.id.onRewardTextView) {
                    mPictureAnswerInterface?.clickOnTheRewardStudents(data.userId)
                    mPictureAnswerInterface?.minimizeCallBack()
                }

            }
        }
    }


    private fun onTitleClicked(optionView: SCChoiceQuestionOptionLayout) {
        // Tapping the row that is already selected returns at once, so the adapter is not reloaded
        // with the same list.
        if (optionView.mIsSelected) {
            return
        }

        optionView.setSelect(true)
        val type = optionView.tag as String
        // All other rows are deselected, so exactly one row stays selected after a tap.
        for (item in optionTitleList) {
            if (item != optionView) {
                item.setSelect(false)
            }
        }

        mCurrentShowType = type

        // A tag that matches none of these leaves the adapter data unchanged.
        when (type) {
            A -> {
                mAdapter.setData(mAnswerAUserList)
            }
            B -> {
                mAdapter.setData(mAnswerBUserList)
            }
            C -> {
                mAdapter.setData(mAnswerCUserList)
            }
            D -> {
                mAdapter.setData(mAnswerDUserList)
            }
            E -> {
                mAdapter.setData(mAnswerEUserList)
            }
            F -> {
                mAdapter.setData(mAnswerFUserList)
            }
            G -> {
                mAdapter.setData(mAnswerGUserList)
            }
            H -> {
                mAdapter.setData(mAnswerHUserList)
            }
            NO_SUBMIT -> {
                mAdapter.setData(mNoAnswerUserList)
            }
            RIGHT -> {
                mAdapter.setData(mRightUserList)
            }
        }
    }

    /** Empties the right, not-submitted and per-option user lists. */
    private fun clearAnswerLists() {
        mRightUserList.clear()
        mNoAnswerUserList.clear()
        mAnswerAUserList.clear()
        mAnswerBUserList.clear()
        mAnswerCUserList.clear()
        mAnswerDUserList.clear()
        mAnswerEUserList.clear()
        mAnswerFUserList.clear()
        mAnswerGUserList.clear()
        mAnswerHUserList.clear()
    }

    /**
     * 更新数据
     */
    fun updateData(newAnswerBean: SCAnswerQuestionUserBean) {
        // Answers are ignored until startTimer and again after exit, which calls stopTimer.
        if (!mIsStart) {
            return
        }
        // All lists are cleared and rebuilt from mAllUserList on every call, so each user lands in
        // the right lists even after changing an answer.
        clearAnswerLists()

        var isTargetUserAlreadyExist = false
        for (userData in mAllUserList) {

            // Matching is by userId; every entry with that id gets the new answers and a fresh
            // timestamp, which moves that student to the end once the lists are sorted.
            if (userData.userId == newAnswerBean.userId) {
                isTargetUserAlreadyExist = true
                userData.answers = newAnswerBean.answers
                userData.mTimeTemporal = System.currentTimeMillis()
            }
            updateUserListData(userData)
        }

        // A student not yet in mAllUserList is stamped, appended and classified, which also raises
        // the total used for the not-submitted percentage.
        if (!isTargetUserAlreadyExist) {
            newAnswerBean.mTimeTemporal = System.currentTimeMillis()
            mAllUserList.add(newAnswerBean)
            updateUserListData(newAnswerBean)
        }

        updateViewData()

        sortAndNotifyAdapter()
    }

    // Every list except the not-submitted one is sorted by ascending timestamp, so the earliest
    // answer comes first; not-submitted keeps mAllUserList order.
    private fun sortAndNotifyAdapter() {
        mRightUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerAUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerBUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerCUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerDUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerEUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerFUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerGUserList.sortBy {
            it.mTimeTemporal
        }
        mAnswerHUserList.sortBy {
            it.mTimeTemporal
        }
        mAdapter.notifyDataSetChanged()
    }


    // A null or empty answer list counts as not submitted; any other list counts as submitted even
    // if it holds no letter from A to H.
    private fun updateUserListData(userData: SCAnswerQuestionUserBean) {
        val userAnswers = userData.answers
        if (userAnswers == null || userAnswers.isEmpty()) {
            mNoAnswerUserList.add(userData)
        } else {
            // Multiple choice counts as right only when both lists have the same size and every
            // right letter is present: for right [A,C], [C,A] is right, [A,C,D] fails on size and
            // [A,A] fails because C is missing. No right list is built for single choice.
            if (mChoiceQuestionType == TYPE_MULTIPLE_CHOICE) {
                var isRightAnswer = true
                if (userAnswers.size != mRightAnswers.size) {
                    isRightAnswer = false
                } else {
                    for (rightAnswer in mRightAnswers) {
                        if (!userAnswers.contains(rightAnswer)) {
                            isRightAnswer = false
                        }
                    }
                }
                if (isRightAnswer) {
                    mRightUserList.add(userData)
                }
            }

            // A student goes into every letter list their answers contain, so in multiple choice
            // one student can appear in several lists.
            if (userAnswers.contains(A)) {
                mAnswerAUserList.add(userData)
            }
            if (userAnswers.contains(B)) mAnswerBUserList.add(userData)
            if (userAnswers.contains(C)) mAnswerCUserList.add(userData)
            if (userAnswers.contains(D)) mAnswerDUserList.add(userData)
            if (userAnswers.contains(E)) mAnswerEUserList.add(userData)
            if (userAnswers.contains(F)) mAnswerFUserList.add(userData)
            if (userAnswers.contains(G)) mAnswerGUserList.add(userData)
            if (userAnswers.contains(H)) mAnswerHUserList.add(userData)
        }
    }

    private fun updateViewData() {
        val submittedStudent = getNumberOfSubmittedStudent()
        // With no submissions the rows keep their current texts, and the early return also keeps
        // the divisions below from dividing by zero.
        if (submittedStudent == 0) {
            return
        }

        for (view in optionTitleList) {
            when (view.tag as String) {
                A -> {
                    if (mAnswerAUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        // Option and right-answer percentages use the submitted count as base: 8
                        // submitted with 3 choosing A gives 300/8 = 37, shown as "3人(37%)". In
                        // multiple choice these can add up to more than 100.
                        view.setOptionRote("${mAnswerAUserList.size}人(${mAnswerAUserList.size * 100 / submittedStudent}%)")
                    }
                }
                B -> {
                    if (mAnswerBUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mAnswerBUserList.size}人(${mAnswerBUserList.size * 100 / submittedStudent}%)")
                    }
                }
                C -> {
                    if (mAnswerCUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mAnswerCUserList.size}人(${mAnswerCUserList.size * 100 / submittedStudent}%)")
                    }
                }
                D -> {
                    if (mAnswerDUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mAnswerDUserList.size}人(${mAnswerDUserList.size * 100 / submittedStudent}%)")
                    }
                }
                E -> {
                    if (mAnswerEUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mAnswerEUserList.size}人(${mAnswerEUserList.size * 100 / submittedStudent}%)")
                    }
                }
                F -> {
                    if (mAnswerFUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mAnswerFUserList.size}人(${mAnswerFUserList.size * 100 / submittedStudent}%)")
                    }
                }
                G -> {
                    if (mAnswerGUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mAnswerGUserList.size}人(${mAnswerGUserList.size * 100 / submittedStudent}%)")
                    }
                }
                H -> {
                    if (mAnswerHUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mAnswerHUserList.size}人(${mAnswerHUserList.size * 100 / submittedStudent}%)")
                    }
                }
                NO_SUBMIT -> {
                    if (mNoAnswerUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        // Only the not-submitted row divides by all users: 20 users with 12
                        // unsubmitted gives 1200/20 = 60%.
                        view.setOptionRote("${mNoAnswerUserList.size}人(${mNoAnswerUserList.size * 100 / mAllUserList.size}%)")
                    }
                }
                RIGHT -> {
                    if (mRightUserList.size == 0) {
                        view.setOptionRote("0人选择")
                    } else {
                        view.setOptionRote("${mRightUserList.size}人(${mRightUserList.size * 100 / submittedStudent}%)")
                    }
                }
            }

        }


        submittedCountTV.text = "${submittedStudent}人已提交,"
        noSubmittedCountTV.text = "${getNumberOfNoSubmitStudent()}人未提交"

    }


    /**
     * 获取已经提交的学生个数
     */
    fun getNumberOfSubmittedStudent(): Int {
        // The result is only correct after initialize or updateData has filled the not-submitted
        // list; right after initialize every user is unsubmitted, so this returns 0.
        if (mAllUserList.isEmpty()) {
            return 0
        }
        return mAllUserList.size - mNoAnswerUserList.size
    }

    /**
     * 获取未提交的学生个数
     */
    private fun getNumberOfNoSubmitStudent(): Int {
        return mNoAnswerUserList.size
    }

    private fun initListener() {

        completeButton.setNoDoubleClickCallback {
            // With an Activity context the complete button first asks for confirmation and exits
            // only on OK; any other context exits at once.
            if (context is Activity) {
                TwoButtonDialog(
                    context as Activity, "",
                    "是否结束当前答题",
                    context.getStringExt(R.string.class_on_site_complete_cancel),
                    context.getStringExt(R.string.class_on_site_complete_confirm),
                    onOk = { exit() },
                    type = 1
                )
            } else {
                exit()
            }
        }

        /*
       最小化
        */
        minimizeButton.setNoDoubleClickCallback {
            // The flag is recorded before the callback so a later exit reports the card as
            // minimized.
            mIsClickedMinimize = true
            mPictureAnswerInterface?.minimizeCallBack()
        }
        // An empty listener makes the container clickable, so taps inside the card are consumed
        // there instead of reaching views behind it.
        contentContainer.setOnClickListener { }
    }

    /**
     * 结束当前答题
     */
    internal fun exit() {
        // positiveNum carries the submitted count and negativeNum the unsubmitted count, not right
        // and wrong answers.
        val correctNum = getNumberOfSubmittedStudent()
        val errorNum = getNumberOfNoSubmitStudent()
        val eventData = HashMap<String, String>()
        eventData["positiveNum"] = correctNum.toString()
        eventData["negativeNum"] = errorNum.toString()
        // countDown reports the full duration given to initialize, not the seconds left.
        eventData["countDown"] = mTotalDurationTime.toString()
        eventData["minimized"] = mIsClickedMinimize.toInt().toString()

        // The event name depends on the question type; any type other than single choice reports
        // the multiple-choice event.
        if (mChoiceQuestionType == TYPE_SINGLE_CHOICE) {
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_SINGLE_CHOICE_EXIT, eventData)
        } else {
            SCEventFeedBackModel.eventTeacher(SCEventFeedBackModel.EVENT_MULTIPLE_CHOICE_EXIT, eventData)
        }

        // stopTimer clears the started flag after the card is hidden, so updateData ignores
        // answers arriving after completion, and the callback comes last.
        hide()
        stopTimer()
        mPictureAnswerInterface?.completePracticeCallBack(mEntityId)
    }

    fun show() {
        beVisible()
    }

    fun hide() {
        beGone()
    }

    /*
         倒计时开始
          */
    fun startTimer() {
        // Only sets the started flag; the countdown itself advances only when timer is called.
        mIsStart = true
    }


    private fun stopTimer() {
        // Zeroing the remaining time and clearing the flag make later timer calls do nothing.
        mDurationTime = 0
        mIsStart = false
    }


    // Each call decrements first and then displays, e.g. 180 becomes 179 and reads "倒计时: 02:59".
    fun timer() {
        if (mIsStart) {
            mDurationTime--
            if (mDurationTime <= 0) {
                // Reaching zero only changes the text; mIsStart stays true, so updateData keeps
                // accepting answers until exit.
                startTimeTextView.text = "倒计时:00:00"
                return
            }
            // Minutes and seconds are padded to two digits by hand, e.g. 65 seconds gives "01:05".
            val min: Int = mDurationTime / 60
            val seconds: Int = mDurationTime % 60
            val minText: String
            val secondsText: String
            minText = if (min >= 10) {
                "$min"
            } else {
                "0$min"
            }

            secondsText = if (seconds >= 10) {
                "$seconds"
            } else {
                "0$seconds"
            }
            startTimeTextView.text = "倒计时: $minText:$secondsText"
        }

    }


}
