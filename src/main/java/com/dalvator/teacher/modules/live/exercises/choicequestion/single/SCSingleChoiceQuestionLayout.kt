/*
 * Shows a live tally of a single-choice question: each student's latest answer places their name
 * in a growing column under options A to F, and a summary line gives participation, accuracy and
 * who has not submitted. A host calls initialize with the shared student list, the correct letter,
 * the option count and the entity id, and then calls startTimer. After that, each updateData call
 * moves one student between columns and redraws the summary, and each timer call adds one second
 * to the elapsed-time label. Both updateData and timer do nothing before startTimer and after
 * exit, which hides the view, clears the running flag and reports the entity id through
 * SCChoiceQuestionInterface. Column heights change through short ValueAnimator runs that grow or
 * shrink a column by one 16dp row.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion.single

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.adjustHeight
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCAnswerQuestionUserBean
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCChoiceQuestionInterface
import kotlinx.android.synthetic.main.view_live_class_single_choice_question_layout.view.*
import java.text.DecimalFormat

/**
 * The six option lists and mAllUserList hold the same bean objects. A userAnswer written through
 * one list is therefore seen through the others, and updateData can remove a student from an
 * option list using the bean it found in mAllUserList.
 */
class SCSingleChoiceQuestionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Students whose current answer is A, in arrival order. The rows in aAnswerNumberLayout are
     * built from this list, so its size times 16dp is the column height that the animations start
     * from. The B to F lists follow the same rule for their own columns.
     */
    private val mAnswerAUserList=ArrayList<SCAnswerQuestionUserBean>()
    private val mAnswerBUserList=ArrayList<SCAnswerQuestionUserBean>()
    private val mAnswerCUserList=ArrayList<SCAnswerQuestionUserBean>()
    private val mAnswerDUserList=ArrayList<SCAnswerQuestionUserBean>()
    private val mAnswerEUserList=ArrayList<SCAnswerQuestionUserBean>()
    private val mAnswerFUserList=ArrayList<SCAnswerQuestionUserBean>()
    /**
     * Compared with each bean's userAnswer by string equality, so it must use the same letter form
     * as the incoming answers, for example "A" and not "a".
     */
    private var mSingleRightAnswer="A"
    /**
     * Set through initialize or setMOptionsNumber, but only initialize acts on the count. Only the
     * values 4, 5 and 6 change the E and F headers.
     */
    private var mOptionsNumber=4
    /**
     * Assigned only in initialize, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mChoiceQuestionButton :Button
    /**
     * Holds the caller's own list, not a copy, so students that updateData adds here also appear
     * in the list the caller passed in. It stays null until initialize runs; the summary and
     * getNumberOfSubmitedStudent then treat it as empty.
     */
    private var mAllUserList:ArrayList<SCAnswerQuestionUserBean>?=null
    private var mPictureAnswerInterface: SCChoiceQuestionInterface?=null
    /**
     * Elapsed seconds. Each timer call adds one while mIsStart is true, and both startTimer and
     * stopTimer reset it to 0.
     */
    private var mTimer=0
    /**
     * Gate for both timer and updateData. Answers that arrive before startTimer or after exit are
     * dropped, not queued.
     */
    private var mIsStart=false
    /**
     * Position limit at which a name is replaced by "..."; the add path and the rebuild path in
     * updateData count against it differently, as noted there.
     */
    private var maxSize=11
    /**
     * Only stored and returned by its accessors. The minimize button does not change it; it only
     * calls minimizeCallBack.
     */
    private var mIsMinimized=true
    private var mEntityId=0L
    companion object{
        const val MORES_TRING="..."
        /**
         * Height of one name row in dp. createView and both animations use this constant, while
         * the height sums in updateData use a literal 16 that has to stay equal to it.
         */
        const val TEXTVIEW_HEIGHT=16
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_single_choice_question_layout,this)
        layoutParams= LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        initListener()
    }

    /**
     * Called once from init, so the buttons respond even before initialize. In that state
     * mPictureAnswerInterface is null, and the safe calls skip the callbacks.
     */
    private fun initListener() {
        completeButton.setNoDoubleClickCallback {
            when(context){
                is Activity->{
                    // Ending needs confirmation only when the context is an Activity, which the
                    // dialog takes as its host. Only onOk runs exit, so dismissing the dialog
                    // otherwise leaves the question and its timer running.
                    TwoButtonDialog(
                        context as Activity,
                        "",
                        "是否结束当前答题",
                        context.getStringExt(R.string.class_on_site_complete_cancel),
                        context.getStringExt(R.string.class_on_site_complete_confirm),
                        onOk = { exit() },
                        type = 1
                    )
                }
                else->{
                    // Without an Activity there is no host for the dialog, so the question ends at
                    // once.
                    exit()
                }
            }

        }
        minimizeButton.setNoDoubleClickCallback {
            mPictureAnswerInterface?.minimizeCallBack()
        }
        // An empty listener still makes the container clickable, so taps on it are consumed here
        // and do not fall through to views behind this full-size layout.
        contentContainer.setOnClickListener { }

    }
     /**
      * Hides the view and stops the timer before the callback runs, so mIsStart is already false
      * when the host is told, and any further updateData calls are ignored. The option lists and
      * their rows are not cleared.
      */
     fun exit(){
        hide()
        stopTimer()
        mPictureAnswerInterface?.completePracticeCallBack(mEntityId)
    }

    /**
     * Only changes visibility. While hidden, the timer and incoming answers still update the view
     * as long as mIsStart is true.
     */
    fun show(){
        beVisible()
    }
    fun hide(){
        beGone()
    }

    /**
     * Changes only the stored count; unlike initialize, it does not touch the E and F headers.
     */
    fun setMOptionsNumber(mOptionsNumber: Int) {
        this.mOptionsNumber = mOptionsNumber
    }

    fun setMEntityId(mEntityId: Long) {
        this.mEntityId = mEntityId
    }

    fun setMIsMinimized(mIsMinimized:Boolean){
        this.mIsMinimized=mIsMinimized
    }

    fun getMIsMinimized():Boolean{
        return this.mIsMinimized
    }
    fun getMEntityId():Long{
        return this.mEntityId
    }
    fun getMOptionsNumber():Int{
        return this.mOptionsNumber
    }

    /**
     * Must run before startTimer and updateData, because it supplies the student list the summary
     * is computed from and the letter counted as right. Header visibility follows optionsNumber:
     * 5, for example, shows E and hides F.
     */
    fun initialize(pictureAnswerInterface: SCChoiceQuestionInterface, answerUsers:ArrayList<SCAnswerQuestionUserBean>, singleRightAnswer:String, optionsNumber:Int, entityId:Long, mChoiceQuestionButton: Button){
        mAllUserList=answerUsers
        mSingleRightAnswer=singleRightAnswer
        mOptionsNumber= optionsNumber
        mPictureAnswerInterface=pictureAnswerInterface
        mEntityId=entityId
        this.mChoiceQuestionButton=mChoiceQuestionButton
        if(optionsNumber==4) {
            eTitle.beGone()
            fTitle.beGone()
        }
        if(optionsNumber==5) {
            eTitle.beVisible()
            fTitle.beGone()
        }
        if (optionsNumber==6) {
            eTitle.beVisible()
            fTitle.beVisible()
        }

    }

    /**
     * Resets the counter and opens the gate for timer and updateData. Names already in the option
     * lists and columns stay as they are.
     */
    fun startTimer(){
        mTimer=0
        mIsStart=true
    }


    private fun stopTimer(){
        mTimer = 0
        mIsStart = false
    }

    /**
     * Each call adds one second and formats mTimer as zero-padded hh:mm:ss, so the label advances
     * only as often as the host calls this. Example: at mTimer 3725, hour is 1, min is 125/60 = 2
     * and second is 5, shown as 01:02:05.
     */
    fun timer(){
        if(mIsStart){
            mTimer++
            var hour=mTimer/3600
            var min=(mTimer%3600)/60
            var second=mTimer%60
            var hourString:String
            var minString:String
            var secondString:String

            // Hours are padded to two digits but not capped, so 100 hours or more print as three
            // digits.
            if(hour >= 10){
                hourString = hour.toString()
            }else{
                hourString = "0"+hour
            }

            if(min >= 10){
                minString = min.toString()
            }else{
                minString = "0"+min
            }

            if(second >= 10){
                secondString = second.toString()
            }else{
                secondString = "0"+second
            }
            // The label is written only from here; before the first running call, it shows
            // whatever the layout defines.
            startTimeTextView.text="选择题中，已开始${hourString}:${minString}:${secondString}"
        }
    }

    /**
     * Applies one student's latest answer in stages. It records the answer in mAllUserList, adds
     * the name to the new letter's column, removes it from the previous letter's column, then
     * recounts the summary. An answer matching none of A to F, such as "NO", adds no row but still
     * removes the student from their old column.
     */
    fun updateData(newAnswerBean: SCAnswerQuestionUserBean) {
        if(!mIsStart){
            return
        }

        // "NO" stands in for a student not yet in the list. It matches no branch of the removal
        // step, so nothing is removed for a first answer.
        var tempUserAnswer:String?="NO"
        // Students are matched by userId only, and the first match wins.
        val oldUser=mAllUserList?.firstOrNull { it.userId==newAnswerBean.userId }

        oldUser?.apply {
            tempUserAnswer=userAnswer
        }

        // A new student is stored as the incoming bean itself, so on the next call that same bean
        // is found as oldUser.
        if(oldUser==null){
            mAllUserList?.add(newAnswerBean)
        }


        // The new answer must be written into the existing bean before the recount, because the
        // recount reads userAnswer from mAllUserList. tempUserAnswer keeps the old letter for the
        // removal step.
        oldUser?.apply {
            userAnswer = newAnswerBean.userAnswer
        }

        // If the student is already in the new letter's list, as when the same answer arrives
        // twice, no row is added here. The removal step is also skipped because the old and new
        // letters match.
        when(newAnswerBean.userAnswer){
            "A" -> {

                val temp = mAnswerAUserList.firstOrNull { it.userId == newAnswerBean.userId }
                if (temp == null) {
                    // Stores the bean from mAllUserList when there is one, so the list entry and
                    // the column entry are the same object, and remove(oldUser) can find it later.
                    mAnswerAUserList.add(oldUser?:newAnswerBean)
                    val textView = createView(newAnswerBean.userId,newAnswerBean.userName)
                    // The size already includes the student just added, so this matches the tenth
                    // student in the column, whose row shows "..." instead of a name.
                    if (mAnswerAUserList.size + 1 == maxSize) {
                        textView.text = MORES_TRING
                    }
                    val preHeight = mAnswerAUserList.size
                    // Height of the column before this row. With three students now under A, it
                    // starts at 2 × 16dp and the animation grows it to 3 × 16dp. The clamp to 0
                    // would only matter for an empty list, which cannot occur right after an add.
                    var currentHeight = (preHeight-1)*DisplayUtils.dp2px(context, 16)
                    if(currentHeight<0){
                        currentHeight=0
                    }

                    // The row is inserted only when the animation ends, so for about 200ms the
                    // column's childCount is one less than its list size.
                    addAnimation(aAnswerNumberLayout, currentHeight, textView)
                }

            }
            "B" -> {
                val temp = mAnswerBUserList.firstOrNull { it.userId == newAnswerBean.userId }
                if (temp == null) {
                    mAnswerBUserList.add(oldUser?:newAnswerBean)
                    val textView = createView(newAnswerBean.userId,newAnswerBean.userName)
                    if (mAnswerBUserList.size + 1 == maxSize) {
                        textView.text = MORES_TRING
                    }
                    val preHeight = mAnswerBUserList.size
                    var currentHeight = (preHeight-1)*DisplayUtils.dp2px(context, 16)
                    if(currentHeight<0){
                        currentHeight=0
                    }

                    addAnimation(bAnswerNumberLayout, currentHeight, textView)
                }

            }
            "C" -> {

                val temp = mAnswerCUserList.firstOrNull { it.userId == newAnswerBean.userId }
                if (temp == null) {
                    mAnswerCUserList.add(oldUser?:newAnswerBean)
                    val textView = createView(newAnswerBean.userId,newAnswerBean.userName)
                    if (mAnswerCUserList.size + 1 == maxSize) {
                        textView.text = MORES_TRING
                    }
                    val preHeight = mAnswerCUserList.size
                    var currentHeight = (preHeight-1)*DisplayUtils.dp2px(context, 16)
                    if(currentHeight<0){
                        currentHeight=0
                    }

                    addAnimation(cAnswerNumberLayout, currentHeight, textView)
                }
            }
            "D" -> {
                val temp = mAnswerDUserList.firstOrNull { it.userId == newAnswerBean.userId }
                if (temp == null) {
                    mAnswerDUserList.add(oldUser?:newAnswerBean)
                    val textView = createView(newAnswerBean.userId,newAnswerBean.userName)
                    if (mAnswerDUserList.size + 1 == maxSize) {
                        textView.text = MORES_TRING
                    }
                    val preHeight = mAnswerDUserList.size
                    var currentHeight = (preHeight-1)*DisplayUtils.dp2px(context, 16)
                    if(currentHeight<0){
                        currentHeight=0
                    }

                    addAnimation(dAnswerNumberLayout, currentHeight, textView)
                }
            }
            "E" -> {
                val temp = mAnswerEUserList.firstOrNull { it.userId == newAnswerBean.userId }
                if (temp == null) {
                    mAnswerEUserList.add(oldUser?:newAnswerBean)
                    val textView = createView(newAnswerBean.userId,newAnswerBean.userName)
                    if (mAnswerEUserList.size + 1 == maxSize) {
                        textView.text = MORES_TRING
                    }
                    val preHeight = mAnswerEUserList.size
                    var currentHeight = (preHeight-1)*DisplayUtils.dp2px(context, 16)
                    if(currentHeight<0){
                        currentHeight=0
                    }

                    addAnimation(eAnswerNumberLayout, currentHeight, textView)
                }
            }
            "F" -> {
                val temp = mAnswerFUserList.firstOrNull { it.userId == newAnswerBean.userId }
                if (temp == null) {
                    mAnswerFUserList.add(oldUser?:newAnswerBean)
                    val textView = createView(newAnswerBean.userId,newAnswerBean.userName)
                    if (mAnswerFUserList.size + 1 == maxSize) {
                        textView.text = MORES_TRING
                    }
                    val preHeight = mAnswerFUserList.size
                    var currentHeight = DisplayUtils.dp2px(context, 16)*(preHeight-1)
                    if(currentHeight<0){
                        currentHeight=0
                    }

                    addAnimation(fAnswerNumberLayout, currentHeight, textView)
                }
            }
        }


        // Removal uses the letter the student had before this call; when it equals the new letter,
        // nothing is touched.
        when(tempUserAnswer){
            "A" -> {
                if(tempUserAnswer!=newAnswerBean.userAnswer) {
                    //删除旧的
                    val temp = mAnswerAUserList.firstOrNull { it.userId == newAnswerBean.userId }

                    // The rebuild runs only if the student is actually in the old letter's list.
                    if (temp != null) {

                        // oldUser is non-null here: tempUserAnswer can hold a letter other than
                        // "NO" only if it was read from an existing bean.
                        mAnswerAUserList.remove(oldUser)

                        // The whole column is rebuilt from the list without animation. If the
                        // column has no rows yet, for example while its first add animation is
                        // still running, the list shrinks but the views and height are left alone.
                        if(aAnswerNumberLayout.childCount>0){
                            aAnswerNumberLayout.removeAllViews()
                            var count=1
                            mAnswerAUserList.forEach {
                                val textView = createView(it.userId,it.userName)
                                // The rebuild counts from 1, so here the eleventh row is the one
                                // shown as "...".
                                if (count==maxSize) {
                                    textView.text = MORES_TRING
                                }
                                aAnswerNumberLayout.addView(textView)
                                count++

                            }
                            val preHeight = mAnswerAUserList.size
                            // Starts from the old height, one row more than the list now holds.
                            // With two students left, the column shrinks from 3 × 16dp to 2 ×
                            // 16dp. Because the size is never negative, this check always passes.
                            var currentHeight = (preHeight+1)*DisplayUtils.dp2px(context, 16)
                            if(currentHeight>0) {
                                reduceAnimation(aAnswerNumberLayout,currentHeight)

                            }
                        }

                    }
                }
            }
            "B" -> {
                if(tempUserAnswer!=newAnswerBean.userAnswer) {
                    //删除旧的
                    val temp = mAnswerBUserList.firstOrNull { it.userId == newAnswerBean.userId }
                    if (temp != null) {
                        mAnswerBUserList.remove(oldUser)
                        if(bAnswerNumberLayout.childCount>0){
                            bAnswerNumberLayout.removeAllViews()
                            var count=1
                            mAnswerBUserList.forEach {
                                val textView = createView(it.userId,it.userName)
                                if (count==maxSize) {
                                    textView.text = MORES_TRING
                                }
                                bAnswerNumberLayout.addView(textView)
                                count++
                            }
                            val preHeight = mAnswerBUserList.size +1
                            var currentHeight = preHeight*DisplayUtils.dp2px(context, 16)
                            if(currentHeight>0) {
                                reduceAnimation(bAnswerNumberLayout,currentHeight)
                            }
                        }
                    }
                }
            }
            "C" -> {
                if(tempUserAnswer!=newAnswerBean.userAnswer) {
                    //删除旧的
                    val temp = mAnswerCUserList.firstOrNull { it.userId == newAnswerBean.userId }
                    if (temp != null) {
                        mAnswerCUserList.remove(oldUser)
                        if(cAnswerNumberLayout.childCount>0){
                            cAnswerNumberLayout.removeAllViews()
                            var count=1
                            mAnswerCUserList.forEach {
                                val textView = createView(it.userId,it.userName)
                                if (count==maxSize) {
                                    textView.text = MORES_TRING
                                }
                                cAnswerNumberLayout.addView(textView)
                                count++
                            }
                            val preHeight = mAnswerCUserList.size +1
                            var currentHeight = preHeight*DisplayUtils.dp2px(context, 16)
                            if(currentHeight>0) {
                                reduceAnimation(cAnswerNumberLayout,currentHeight)
                            }
                        }

                    }
                }
            }
            "D" -> {
                if(tempUserAnswer!=newAnswerBean.userAnswer) {
                    //删除旧的
                    val temp = mAnswerDUserList.firstOrNull { it.userId == newAnswerBean.userId }
                    if (temp != null) {
                        mAnswerDUserList.remove(oldUser)
                        if(dAnswerNumberLayout.childCount>0){
                            dAnswerNumberLayout.removeAllViews()
                            var count=1
                            mAnswerDUserList.forEach {
                                val textView = createView(it.userId,it.userName)
                                if (count==maxSize) {
                                    textView.text = MORES_TRING
                                }
                                dAnswerNumberLayout.addView(textView)
                                count++
                            }
                            val preHeight = mAnswerDUserList.size +1
                            var currentHeight = preHeight*DisplayUtils.dp2px(context, 16)
                            if(currentHeight>0) {
                                reduceAnimation(dAnswerNumberLayout,currentHeight)
                            }
                        }

                    }
                }
            }
            "E" -> {
                if(tempUserAnswer!=newAnswerBean.userAnswer) {
                    //删除旧的
                    val temp = mAnswerEUserList.firstOrNull { it.userId == newAnswerBean.userId }
                    if (temp != null) {
                        mAnswerEUserList.remove(oldUser)
                        if(eAnswerNumberLayout.childCount>0){
                            eAnswerNumberLayout.removeAllViews()
                            var count=1
                            mAnswerEUserList.forEach {
                                val textView = createView(it.userId,it.userName)
                                if (count==maxSize) {
                                    textView.text = MORES_TRING
                                }
                                eAnswerNumberLayout.addView(textView)
                                count++
                            }
                            val preHeight = mAnswerEUserList.size +1
                            var currentHeight = preHeight*DisplayUtils.dp2px(context, 16)
                            if(currentHeight>0) {
                                reduceAnimation(eAnswerNumberLayout,currentHeight)
                            }
                        }

                    }
                }
            }
            "F" -> {
                if(tempUserAnswer!=newAnswerBean.userAnswer) {
                    //删除旧的
                    val temp = mAnswerFUserList.firstOrNull { it.userId == newAnswerBean.userId }
                    if (temp != null) {
                        mAnswerFUserList.remove(oldUser)
                        if(fAnswerNumberLayout.childCount>0){
                            fAnswerNumberLayout.removeAllViews()
                            var count=1
                            mAnswerFUserList.forEach {
                                val textView = createView(it.userId,it.userName)
                                if (count==maxSize) {
                                    textView.text = MORES_TRING
                                }
                                fAnswerNumberLayout.addView(textView)
                                count++
                            }
                            val preHeight = mAnswerFUserList.size + 1
                            var currentHeight = preHeight*DisplayUtils.dp2px(context, 16)
                            if(currentHeight>0) {
                                reduceAnimation(fAnswerNumberLayout,currentHeight)
                            }
                        }

                    }
                }
            }

        }

        // Recounts everyone in mAllUserList on every call, not only the student who changed.
        val currentAnswerList=mAllUserList

        var totalNum=0
        var rightNum=0
        var errorNum=0

        currentAnswerList?.forEach {

            // rightNum counts answers equal to the correct letter, errorNum counts "NO", which the
            // text reports as not submitted, and totalNum counts every other answer, which the
            // text reports as wrong.
            if(it.userAnswer==mSingleRightAnswer){
                rightNum++
            }else if(it.userAnswer=="NO"){
                errorNum++
            }else{
                totalNum++
            }
        }

        // Shown while the list is null or empty.
        var tipText="暂时还没有人参加答题"
        // The participant count is the full list size, so students still at "NO" are included.
        if((currentAnswerList!=null) && currentAnswerList.isNotEmpty()){
            // Accuracy counts submitted answers only; e.g. 3 right, 1 wrong, 2 "NO" gives
            // "6人参与答题，正确率75.0%". If every student is "NO", the accuracy shows 0.0.
            tipText="${currentAnswerList?.size?:0}人参与答题，正确率${DecimalFormat("0.0").format(if(rightNum+totalNum==0) 0f else rightNum.toFloat()/(rightNum+totalNum)*100)}%，${rightNum}人答对，${totalNum}人答错，${errorNum}人未提交"
        }

        messageTextView.text=tipText

    }

    /**
     * Builds one name row as a TextView tagged with the student's userId and sized to
     * TEXTVIEW_HEIGHT. It is inflated with a null parent, so the row layout's own root layout
     * parameters are not applied, and the height set here decides its size.
     */
    private fun createView(id:Long,name:String): TextView {
        val  textView=  LayoutInflater.from(context).inflate(R.layout.live_class_view_picture_answer_user_name,null) as TextView
        textView.text = name
        textView.tag=id
        val textViewHeight = DisplayUtils.dp2px(context, TEXTVIEW_HEIGHT)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, textViewHeight)
        textView.layoutParams = layoutParams
        return textView
    }

    /**
     * Grows groupView from currentHeight to currentHeight + 16dp over 200ms, passing each
     * interpolated height to adjustHeight. childView is added only when the animation ends, so the
     * row appears once there is room for it.
     */
    private fun addAnimation(groupView: LinearLayout, currentHeight: Int, childView: TextView) {
            val targetHeight = DisplayUtils.dp2px(context, TEXTVIEW_HEIGHT)
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 200
            animator.start()
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    val value = animation?.animatedValue.toString().toFloat()
                    // The animated value runs from 0 to 1, so at 0.5 the height is the start plus
                    // half a row. The local currentHeight shadows the parameter, which always
                    // holds the start value.
                    val currentHeight = currentHeight + (targetHeight * value).toInt()
                    groupView.adjustHeight(currentHeight)
                }
            })

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    groupView.addView(childView)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator.start()

    }

    /**
     * Shrinks groupView from currentHeight by one 16dp row over 200ms. The rows were already
     * rebuilt by the caller, so this only changes the height.
     */
    private fun reduceAnimation(groupView: LinearLayout, currentHeight: Int) {
        val targetHeight = DisplayUtils.dp2px(context, TEXTVIEW_HEIGHT)
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 200
            animator.start()
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    val value = animation?.animatedValue.toString().toFloat()
                    // At value 1 the height reaches currentHeight minus one row, which matches the
                    // rebuilt list size times 16dp.
                    val currentHeight = currentHeight - (targetHeight * value).toInt()
                    groupView.adjustHeight(currentHeight)
                }
            })

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator.start()

    }


    /**
     * Counts students whose answer is anything other than "NO", the same students the summary
     * reports as right or wrong. Returns 0 before initialize or for an empty list.
     */
    fun getNumberOfSubmitedStudent():Int{
        var count=0
        if((mAllUserList==null) || mAllUserList!!.isEmpty()){
            return count
        }

        for (answerQuestionUserBean in mAllUserList!!) {
            if(answerQuestionUserBean.userAnswer!="NO"){
                count++
            }
        }
        return count
    }


}
