/*
 * Carries the remote app configuration and flattens it to and from a Parcel. Derived getters turn
 * raw strings into ready values such as download URLs and a non-empty home image. A Parcel has no
 * field names, so writeToParcel and CREATOR.createFromParcel must handle fields in exactly the
 * same order. Nullable nested objects travel behind a 1/0 presence flag, and the grade list
 * travels behind its size.
 */
package com.dalvator.teacher.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToLong

data class RemoteEntity(
    //登录Token有效期
    var tokenValidity: String,

    //允许上传视频的最大时长
    var upload_video_duration_max:String,

    //版本升级服务器配置
    var upgradeInfo: UpgradeInfo,

    //支持的年级列表
    var gradeMap: List<Grade>,

    //是否开启超级管理员身份
    var openSuperUser: String?,

    //网络配置
    var networkConfig: RemoteNetWorkConfig?,

    //app最新版本
    var latestVersion: String?,

    //主播计费参数配置
    var chargeInfo: List<String>,

    //直播计费开关
    var chargeEnable:String,

    //讲师首页轮播信息
    @SerializedName("lecturer_home_tips")
    var lecturerHomeTips: LecturerHomeTips? = null,

    // 讲师端是否支付通讯费
    var lecturerPayForCommunication: String? = null,

    //帮助信息
    var help : AppHelp?
): Parcelable{

    val maxCanUploadVideoDuration:Long
        get() {
            return upload_video_duration_max.myToLong(900)
        }

    val appDownLoadUrl:String
        get() = upgradeInfo.upgradeContent.downloadPageUrl ?: ""

    val apkDownLoadUrl:String
        get() = upgradeInfo.upgradeContent.apkUrl ?: ""

    val lecturerHomeImage: String?
        get() {
            // Treats both a missing and an empty imageUrl as absent, so callers get either null or
            // a non-empty string; e.g. "" gives null.
            return if (lecturerHomeTips?.imageUrl.isNullOrEmpty()) null else lecturerHomeTips?.imageUrl
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenValidity)
        parcel.writeString(upload_video_duration_max)
        // Written without a presence flag, so upgradeInfo must be non-null; the reader always
        // rebuilds it.
        upgradeInfo.writeToParcel(parcel, 0)
        // The count goes first so the reader knows how many Grade entries follow; e.g. 3 grades
        // write 3, then three records.
        parcel.writeInt(gradeMap.size)
        gradeMap.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(openSuperUser)
        // Writes 1 and then the object, or just 0 when null; createFromParcel checks this flag to
        // rebuild the object or leave it null.
        networkConfig?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(latestVersion)
        parcel.writeStringList(chargeInfo)
        parcel.writeString(chargeEnable)
        lecturerHomeTips?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(lecturerPayForCommunication)
        help?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemoteEntity> = object : Parcelable.Creator<RemoteEntity> {
            override fun createFromParcel(`in`: Parcel): RemoteEntity {
                // Reads in the same order writeToParcel wrote; swapping two steps shifts every
                // later read.
                return RemoteEntity(
                    `in`.readString()!!,
                    `in`.readString()!!,
                    UpgradeInfo.CREATOR.createFromParcel(`in`),
                    (0 until `in`.readInt()).map {
                        @Suppress("UNCHECKED_CAST")
                        (Grade::class.java.getField("CREATOR").get(null) as Parcelable.Creator<Grade>).createFromParcel(`in`)
                    },
                    `in`.readString(),
                    if(`in`.readInt() == 0) null else RemoteNetWorkConfig.CREATOR.createFromParcel(`in`),
                    `in`.readString(),`in`.createStringArrayList()!!,`in`.readString()!!,
                    if (`in`.readInt() == 0) null else LecturerHomeTips.CREATOR.createFromParcel(`in`),
                    `in`.readString(), if (`in`.readInt() == 0) null else AppHelp.CREATOR.createFromParcel(`in`)
                )
            }

            override fun newArray(size: Int): Array<RemoteEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
