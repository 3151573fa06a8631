/*
 * Shows the teachers that the current user has invited, with a header that holds the invite count
 * and the formatted total amount. initialize runs initViewModel, initView and initListener, then
 * calls refresh. The view model's mInviteUserResult reaches setData, and its failure reaches
 * handleFailure, so each request ends the refresh animation through one of the two.
 * Pull-to-refresh goes through the same refresh call. mList is shared with the adapter and is
 * refilled in place.
 */
package com.dalvator.teacher.modules.mine.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.bean.InviteUserBean
import com.dalvator.teacher.modules.mine.bean.InviteUserResult
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import org.koin.android.viewmodel.ext.android.getViewModel

class InviteUserRecordActivity : BaseActivity() {

    private lateinit var  mAdapter: InviteUserListAdapter
    private lateinit var mHeaderView: InviteUserHeaderView
    /**
     * Resolved through Koin on first access, which happens in initViewModel.
     */
    private val mViewModel: TeacherInfoViewModel by lazy { getViewModel<TeacherInfoViewModel>() }
    /**
     * The adapter holds this same instance, so setData must change its contents and never reassign
     * it.
     */
    private val mList = arrayListOf<InviteUserBean>()

    companion object {
        const val INVITE_CODE = "inviteCode"
    }

    /**
     * Filled from the launching intent in initView.
     */
    private var inviteCode: String = ""

    override fun initialize() {
        super.initialize()
        initViewModel()
        // initView must run before any result reaches setData, because setData uses the lateinit
        // mHeaderView and mAdapter.
        initView()
        initListener()
        refresh()
    }

    private fun initViewModel() {
        mViewModel.apply {
            observe(mInviteUserResult, ::setData)
            observe(failure, ::handleFailure)
        }

    }

    override fun handleFailure(failure: Failure?) {
        handleRequestFailure(failure)
        // Passes false, where setData passes true, so the pull view ends its refresh with an
        // unsuccessful state.
        findViewById<MyRefreshView>(R.id.inviteRefreshView).stopRefresh(false)
    }

    private fun initView() {
        // Callers must put INVITE_CODE into the intent, because a missing extra throws here.
        inviteCode = intent.getStringExtra(INVITE_CODE)!!
        mHeaderView = InviteUserHeaderView(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter =
            InviteUserListAdapter(mList, this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The header goes through the adapter rather than the layout, and the footer is removed.
        mAdapter.addHeader(mHeaderView)
        mAdapter.removeFooterView()
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.closeBtn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titleTextView).setText(R.string.invite_detail_title)
        findViewById<MyRefreshView>(R.id.inviteRefreshView).setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            // isPullDown is ignored, so every pull reloads the whole list and there is no paging.
            override fun onRefresh(isPullDown: Boolean) {
                super.onRefresh(isPullDown)
                refresh()
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_invite_user_record
    }

    private fun copyCode() {
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("",LoginManager.getUserInfo()?.accountDetails?.invitation_code)
        cmb.setPrimaryClip(clipData)
        ToastUtils.showToast("已经复制到粘贴板")
    }

    private fun refresh() {
        mViewModel.getInviteUsersData()
    }

    private fun setData(userResult: InviteUserResult?) {
        // The refresh stops even when the result is null.
        findViewById<MyRefreshView>(R.id.inviteRefreshView).stopRefresh(true)
        // A null result leaves the previous header text and list unchanged.
        if (userResult != null) {
            mHeaderView.findViewById<TextView>(R.id.inviteUserCountText).text =
                "已邀请${userResult?.count}个老师"
            mHeaderView.findViewById<TextView>(R.id.totalAmountTextView).text =
               MoneyFormatUtils.moneyFormat(userResult.total_amount)
            // Clearing and then adding replaces every row, and notifyDataSetChanged redraws all of
            // them.
            mList.clear()
            mList.addAll(userResult.invited_users)
            mAdapter.notifyDataSetChanged()
        }
    }

}
