package com.dalvator.teacher.modules.mine.invite

import android.widget.TextView
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.loginWithCameraAndMicrophone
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
        transactions.add(mutableMapOf("user_id" to StartRoutes.SEEDED_USER_ID, "transaction_type" to "1", "amount" to 12345, "created_at" to "2026-01-02 10:00:00"))
        transactions.add(mutableMapOf("user_id" to StartRoutes.SEEDED_USER_ID, "transaction_type" to "2", "amount" to 2345, "created_at" to "2026-01-03 10:00:00"))
    }

    @Test
    fun showsIncomeWithdrawalsAndWhatCanBeWithdrawn() {
        addTransactions()
        Navigator.showMyInviteActivity(driver.loginWithCameraAndMicrophone())
        driver.runUntil { driver.current is InviteTeacherActivity }
        val page = driver.current!!
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        driver.runUntil { text(R.id.totalRevenueText) == "123.45" }
        assertEquals("23.45", text(R.id.alreadyWithdrawalPriceText))
        assertEquals("100.00", text(R.id.canCashPriceText))
        assertEquals("暂无", text(R.id.notRevenueText))
    }

    @Test
    fun theWithdrawDetailListsEachDaysIncomeAndWithdrawals() {
        addTransactions()
        Navigator.showWithdrawDetailActivity(driver.loginWithCameraAndMicrophone())
        driver.runUntil { driver.current is WithdrawDetailActivity }
        val page = driver.current!!.window.decorView
        driver.runUntil { page.findText("-23.45") != null }
        assertNotNull(page.findText("提现¥23.45"))
    }
}
