/*
 * Holds the state of a course-creation form and turns it into request values: a list of lessons,
 * arrays of student IDs and a JSON string of participants with their payment status. Each of the
 * three setCourseSchedules methods first clears courseSchedules and then rebuilds it from a
 * different source, so the method called last decides the lesson list. Picked materials in
 * prepareMaterials reach a lesson only through the single-course path, or through the series path
 * when there is exactly one plan. The student ID properties are worked out from participants and
 * bystanders each time they are read, so to change them, edit those lists.
 */
package com.dalvator.teacher.modules.coach.bean

import android.util.SparseArray

import com.dalvator.common.extensions.KV
import com.dalvator.common.utils.JsonUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.AllowBystand
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * Optional fields stay null until they are set, while prepareMaterials and courseSchedules start
 * empty and are changed in place by the methods below.
 */
data class CourseCreateBean(
    var userID: String? = null, //用户ID（老师长id）
    var userToken: String? = null, // 用户令牌
    var courseDuration: Int? = null,//课程时长（分钟）
    var courseCategoryType: Int? = null,
    var difficultIndex: Int? = null,
    var isRepeat: Int? = null,
    var daysRepeat: Int? = null,
    var repeatCount: Int? = null,
    var schedulePrice: Float? = null,
    var courseName: String? = null,

    // 通信费
    var payForCommunication: Boolean = false,

    // 价格类型
    var priceType: String? = PRICE_TYPE_NORMAL,

    var scheduleNames: String? = null,  // 一对一快速上课，课程名(小节名,小节名……）
    var scheduleTimes: String? = null,      //开始时间,结束时间 （开始时间,结束时间……)

    var createdFor: String? = null, //为哪个学生创建的课程（学生ID）

    var courseStartTime: String? = null,//对应后台参数startTime，开课时间

    var participants: ArrayList<ContactBean>? = null,
    var bystanders: ArrayList<ContactBean>? = null,
    var prepareMaterials: SparseArray<MaterialBriefBean> = SparseArray(), //预备材料

    var popupId: Int = 0,
    var pricePerHour: Float? = null, //每小时价格
    var isSetPricePreHour: Boolean = false,

    // web课程描述
    var webCourseDescText: String = "", // 描述内容
    var webCourseDescTempUrl: String? = null,//描述内容的临时url
    var courseSchedules: ArrayList<CourseScheduleBean> = arrayListOf(),// 小节列表
) {
    var grade: Int? = null //年级
    var subject: Int? = null //科目

    var allowBystander: String? = null

    var temporary: Int? = null //是否临时课（1 即时上课）

    /**
     * The getter rebuilds the value from participants on every read and overwrites anything
     * assigned before; each contact becomes its absolute user ID, or "" when that ID is null.
     */
    var studentIDs: String? = null //学生ID
        get() {
            // 这里转学生ID数组
            field = JsonUtils.toArrayStr(participants) { if (it is ContactBean) it.getUserAbsoluteId() ?: "" else "" }
            return field
        }
    /**
     * Rebuilt on every read in the same way as studentIDs, but from bystanders.
     */
    var bystanderStudentIDs: String? = null //旁听学生ID
        get() {
            // 这里转学生ID数组
            field = JsonUtils.toArrayStr(bystanders) { if (it is ContactBean) it.getUserAbsoluteId() ?: "" else "" }
            return field
        }


    // 内部定义方法
    fun setCourseSchedulesBySingleCourse(){
        // 即时排课
        courseSchedules.clear()
        // 即时排课课程小节只有1个，使用当前admissionTime算出结束时间就好
        val endTime = TimeUtils.addMin(courseStartTime ?: "", courseDuration?:60)

        // Stays null, not an empty list, when nothing is picked; otherwise holds one MaterialBean
        // per SparseArray entry in key order, and a null materialId is sent as "".
        var materials:ArrayList<MaterialBean>? = null
        if (prepareMaterials.size() != 0) {
            materials = arrayListOf()
            for (index in 0 until prepareMaterials.size()) {
                val materialID = prepareMaterials.keyAt(index)
                val materialBean = MaterialBean(prepareMaterials.valueAt(index).materialId ?: "")
                materials.add(materialBean)
            }
        }
        val schedule = CourseScheduleBean(
            scheduleName = courseName ?: "", // 使用课程名当前小节名
            beginTime = courseStartTime ?: "",
            endTime = endTime ?: "",
            materials = materials
        )

        // The result is always exactly one lesson, ending at TimeUtils.addMin of courseStartTime
        // with courseDuration, or with 60 when the duration is unset.
        courseSchedules.add(schedule)
    }

    fun setCourseSchedulesBySeriesCourse(
        schedulePlans:ArrayList<CoursePlanBean>
    ){
        courseSchedules.clear()

        // With one plan, the lesson gets the picked materials. With any other count, each plan
        // becomes a lesson without materials, and an empty plan list leaves courseSchedules empty.
        if (schedulePlans.size == 1) {

            var materials:ArrayList<MaterialBean>? = null
            if (prepareMaterials.size() != 0) {
                materials = arrayListOf()
                for (index in 0 until prepareMaterials.size()) {
                    val materialID = prepareMaterials.keyAt(index)
                    val materialBean = MaterialBean(prepareMaterials.valueAt(index).materialId ?: "")
                    materials.add(materialBean)
                }
            }
            // This local shadows the courseName property, which is used only when
            // mCourseCurrentName is null; an empty mCourseCurrentName skips the property and leads
            // to the "<user name>老师的课" fallback.
            val courseName = schedulePlans[0].mCourseCurrentName ?: courseName

            val endTime = TimeUtils.addMin( schedulePlans[0].startTime, courseDuration?:60)
            val schedule = CourseScheduleBean(
                scheduleName = if (courseName.isNullOrEmpty()) "${LoginManager.getUserName()}老师的课" else courseName, // 使用课程名当前小节名
                beginTime = schedulePlans[0].startTime, // 这里最终就是开课时间，就是起始的时间
                endTime = endTime ?: "",
                materials = materials
            )
            courseSchedules.add(schedule)
        } else {
            schedulePlans.forEach {
                // Every lesson gets the same courseDuration-based length (60 by default), starting
                // from its own plan's startTime.
                val endTime = TimeUtils.addMin(it.startTime, courseDuration?:60)
                // The lesson's own name: renamed with the course, else as the plan editor left it.
                val courseName = it.timeScheduleName
                val schedule = CourseScheduleBean(
                    scheduleName = if (courseName.isNullOrEmpty()) "${LoginManager.getUserName()}老师的课" else courseName,
                    beginTime = it.startTime,
                    endTime = endTime ?: "",
                    materials = null
                )
                courseSchedules.add(schedule)
            }
        }
    }

    fun setCourseSchedulesList(
        schedulePlans:ArrayList<SchedulePlanNewBean>,
        courseName:String
    ){
        courseSchedules.clear()

        // Unlike the other two builders, this one takes end times straight from each plan instead
        // of from courseDuration, and a null or empty plan name falls back to the courseName
        // argument.
        schedulePlans.forEach {
            val scheduleName = it.scheduleName
            val schedule = CourseScheduleBean(
                scheduleName = if (scheduleName.isNullOrEmpty()) courseName else scheduleName,
                beginTime = it.startTime, // 开始时间
                endTime = it.endTime,
                materials = null
                // 这里不带准备的资料
            )
            courseSchedules.add(schedule)
        }
    }

    companion object {
        // 价格类型
        const val PRICE_TYPE_NORMAL = "0" // 普通班级
        const val PRICE_TYPE_FAST_CLASS = "1" // 快速课程
        const val PRICE_TYPE_FAST_CLASS_WITH_IMAGE = "2" // 带资料
        const val PRICE_TYPE_PASSWORD = "3" // 暗号课程
        const val PRICE_TYPE_WEB_COURSE = "4" // 网校课程

        const val CLASS_OPT_NROMAL = 0
        const val CLASS_OPT_TEMP = 1

        // 本地保存默认值的key
        const val KEY_GRADE = "KEY_GRADE"
        const val KEY_SUBJECT = "KEY_SUBJECT"
        const val KEY_TERM = "KEY_TERM"
        const val KEY_ALLOW_BYSTAND = "KEY_ALLOW_BYSTAND"

        /**
         * Gives a fresh bean whose grade and subject come from the saved keys, with -1 passed as
         * the fallback, or are set to -1 directly; bystanders are set to AllowBystand.YES, there
         * is no price and the price type is normal.
         */
        fun createCourseCreateBean(isSetDefaultGrade: Boolean = true):CourseCreateBean{
            val bean = CourseCreateBean()
            if (isSetDefaultGrade) {
                bean.grade = KV.get(KEY_GRADE, -1)
                bean.subject = KV.get(KEY_SUBJECT, -1)
            } else {
                bean.grade = -1
                bean.subject = -1
            }
            bean.allowBystander = AllowBystand.YES
            bean.schedulePrice = null
            bean.priceType = CourseCreateBean.PRICE_TYPE_NORMAL
            return bean
       }
    }

    /**
     * True only when allowBystander is exactly "2"; a null value gives false.
     */
    fun isPublicCourse() = (allowBystander?.toString() == "2")

    /**
     * A public course needs its grade and subject filled in.
     */
    fun checkPublic() = (grade ?: -1) != -1 && (subject ?: -1) != -1
    /**
     * A null, zero or negative price counts as free; 0.01 does not.
     */
    fun isFree() = (schedulePrice ?: 0f)  <= 0f
    /**
     * Participants come first and carry their isFreeInt value, then bystanders marked with
     * bystander "1"; a contact in both lists appears twice.
     */
    fun getStudents(): ArrayList<StudentBean>{
        val students = arrayListOf<StudentBean>()
        participants?.forEach {
            students.add(StudentBean(
                it.getUserAbsoluteId() ?: "",
                isFree = it.isFreeInt()
            ))
        }
        bystanders?.forEach{
            students.add(StudentBean(
                it.getUserAbsoluteId() ?: "",
                bystander = "1"))
        }
        return students
    }

    /**
     * Builds the JSON by hand with no escaping. For example, IDs a and b with free 0 and 1 give
     * [{"userID":"a","free":"0"},{"userID":"b","free":"1"}], while null or empty participants give
     * [].
     */
    fun getParticipantsWithPayStatus(): String {
        //[{"userID":"...","free":"..."},...]
        val sb = StringBuffer()
        sb.append("[")
        participants?.forEach {
            sb.append("{")
            sb.append("\"userID\":\"")
            sb.append(it.getUserAbsoluteId())
            sb.append("\",")
            sb.append("\"free\":\"")
            sb.append(it.isFreeInt())
            sb.append("\"")
            sb.append("},")
        }
        // 去掉最后一个逗号
        if (sb.endsWith(",")) {
            // Removes the comma left after the last object so the closing bracket follows it
            // directly.
            sb.deleteCharAt(sb.length - 1)
        }
        sb.append("]")
        return sb.toString()
    }
}
