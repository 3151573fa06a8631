/*
 * Hosts the course-creation screen. It reads the creation mode, the balance and the per-minute
 * video and audio prices from the launching intent, then loads CourseCreateNew2Fragment with them
 * into the content layout. ARouter injection runs in beforeOnCreate. initialize must read the
 * extras before calling initView, because the fragment is built from those fields.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity

class CourseCreateNewActivity : BaseActivity() {

  companion object {
    const val KEY_IS_CREATE_FOR_SELF = "key_is_create_for_self"
    const val KEY_USER_BALANCE = "key_user_balance"
    const val KEY_VIDEO_PRICE_PER_MINUTE = "key_video_price_per_minute"
    const val KEY_AUDIO_PRICE_PER_MINUTE = "key_audio_price_per_minute"
  }

  private var mIsCreateForSelf = true
  private var mBalance: Double = 0.0
  var mVideoPricePerMinute = 0.0
  var mAudioPricePreMinute = 0.0

  override fun layoutId(): Int {
    return R.layout.activity_course_create_new
  }

  override fun beforeOnCreate() {
    super.beforeOnCreate()
    ARouter.getInstance().inject(this)
  }

  override fun initialize() {
    // Missing extras fall back to creating for self, with a zero balance and zero prices.
    mIsCreateForSelf = intent.getBooleanExtra(KEY_IS_CREATE_FOR_SELF, true)
    mBalance = intent.getDoubleExtra(KEY_USER_BALANCE, 0.0)
    mVideoPricePerMinute = intent.getDoubleExtra(KEY_VIDEO_PRICE_PER_MINUTE, 0.0)
    mAudioPricePreMinute = intent.getDoubleExtra(KEY_AUDIO_PRICE_PER_MINUTE, 0.0)
    initView()
  }


  private fun initView() {
    loadRootFragment(
        R.id.content_layout,
        CourseCreateNew2Fragment.newInstance(
            mIsCreateForSelf, mBalance, mVideoPricePerMinute, mAudioPricePreMinute
        )
    )
    // The title bar's back action closes the whole activity, not just the fragment.
    findViewById<TitleView>(R.id.titleLayout).setOnBackClickListener {
      finish()
    }
  }
}
