/*
 * Tests the invitation pages, each opened through Navigator after login and each reading rows
 * seeded into the stub server's transactions or users tables. addTransactions seeds one income and
 * one withdrawal that the first two tests share, and the other tests seed their own rows. Amounts
 * are stored as whole hundredths and shown with two decimals.
 */
package com.dalvator.teacher.modules.mine.invite

import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.loginAsTeacherWithOpenGlEs2
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The invitation award page (ARouter /page/invite_teacher): the teacher's account as the server keeps it. */
@RunWith(RobolectricTestRunner::class)
class InviteTeacherActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    private fun addTransactions() {
        val transactions = driver.server.store.table("transactions")
        // In the assertions below, type "1" counts as income and type "2" as a withdrawal: 12345
        // shows as 123.45 earned and 2345 as 23.45 withdrawn.
        transactions.add(mutableMapOf("user_id" to StartRoutes.SEEDED_USER_ID, "transaction_type" to "1", "amount" to 12345, "created_at" to "2026-01-02 10:00:00"))
        transactions.add(mutableMapOf("user_id" to StartRoutes.SEEDED_USER_ID, "transaction_type" to "2", "amount" to 2345, "created_at" to "2026-01-03 10:00:00"))
    }

    @Test
    fun showsIncomeWithdrawalsAndWhatCanBeWithdrawn() {
        addTransactions()
        Navigator.showMyInviteActivity(driver.loginAsTeacherWithOpenGlEs2())
        driver.runUntil { driver.current is InviteTeacherActivity }
        val page = driver.current!!
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        // Waits on the total, which appears only after the server's answer arrives, before reading
        // the other fields.
        driver.runUntil { text(R.id.totalRevenueText) == "123.45" }
        assertEquals("23.45", text(R.id.alreadyWithdrawalPriceText))
        // The withdrawable amount is income minus withdrawals: 123.45 − 23.45 = 100.00.
        assertEquals("100.00", text(R.id.canCashPriceText))
        assertEquals("暂无", text(R.id.notRevenueText))
    }

    @Test
    fun theWithdrawDetailListsEachDaysIncomeAndWithdrawals() {
        addTransactions()
        Navigator.showWithdrawDetailActivity(driver.loginAsTeacherWithOpenGlEs2())
        driver.runUntil { driver.current is WithdrawDetailActivity }
        val page = driver.current!!.window.decorView
        // The withdrawal shows twice: once as a signed amount and once as a labelled line.
        driver.runUntil { page.findText("-23.45") != null }
        assertNotNull(page.findText("提现¥23.45"))
    }

    @Test
    fun theInvitedTeachersAreListedUnderTheirCount() {
        // The login user gets an invitation code, and the second user's invited_by matches it, so
        // exactly one invitee is counted.
        driver.server.store.find("users", "user_id", StartRoutes.SEEDED_USER_ID)!!["invitation_code"] = "WANG01"
        driver.server.store.table("users").add(mutableMapOf("user_id" to "30010", "user_nick_name" to "赵老师", "mobile_phone" to "13700000010", "invited_by" to "WANG01"))
        Navigator.showMyInviteUserRecordActivity(driver.loginAsTeacherWithOpenGlEs2(), "WANG01")
        driver.runUntil { driver.current is InviteUserRecordActivity }
        val page = driver.current!!
        driver.runUntil { page.findViewById<TextView>(R.id.inviteUserCountText).text.toString() == "已邀请1个老师" }
        assertNotNull(page.window.decorView.findText("13700000010"))
    }

    @Test
    fun theLessonsIncomeIsListedUnderItsTotal() {
        // A single income row tied to a lesson: 5000 shows as the total 50.00 and is counted as
        // one lesson.
        driver.server.store.table("transactions").add(mutableMapOf("user_id" to StartRoutes.SEEDED_USER_ID, "transaction_type" to "1", "amount" to 5000,
            "course_schedule_id" to "40002", "course_content" to "分数的加法", "course_time" to "2026-01-05 10:00:00", "created_at" to "2026-01-05 11:00:00"))
        Navigator.showMyInviteClassDetailActivity(driver.loginAsTeacherWithOpenGlEs2())
        driver.runUntil { driver.current is InviteCourseListActivity }
        val page = driver.current!!
        driver.runUntil { page.window.decorView.findText("分数的加法") != null }
        assertEquals("50.00", page.findViewById<TextView>(R.id.classRewardText).text.toString())
        assertEquals("已上1节课(学生人数大于等于1人的课)", page.findViewById<TextView>(R.id.inviteUserCountText).text.toString())
    }

    /** Nothing in the app opens the rules page yet: it is laid over the invitation page as a fragment would be. */
    @Test
    fun theRulesPageShowsItsTextAndClosesItself() {
        Navigator.showMyInviteActivity(driver.loginAsTeacherWithOpenGlEs2())
        driver.runUntil { driver.current is InviteTeacherActivity }
        val page = driver.current as androidx.fragment.app.FragmentActivity
        val rules = RuleContentFragment().apply { arguments = android.os.Bundle().apply { putString(RuleContentFragment.RULE_CONTENT, "邀请一位老师上满5节课") } }
        // commitNow adds the fragment at once, so its view exists for the next line.
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, rules).commitNow()
        assertEquals("邀请一位老师上满5节课", rules.requireView().findViewById<TextView>(R.id.ruleContentText).text.toString())
        rules.requireView().findViewById<android.view.View>(R.id.closeBtn).performClick()
        driver.run(1000)
        // isAdded turning false after the close tap means the fragment took itself out of the
        // manager.
        assertEquals(false, rules.isAdded)
    }
}
