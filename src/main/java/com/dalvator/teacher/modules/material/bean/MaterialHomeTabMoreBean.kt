/*
 * Carries a tab's "more" request (label, title, tab type, filters and request parameters) between
 * Android components through a Parcel. writeToParcel writes the two strings first, then each
 * nullable field as a 1/0 presence flag followed by its value. CREATOR reads everything back in
 * exactly that order, so any change to one side must be made on the other.
 */
package com.dalvator.teacher.modules.material.bean

import android.os.Parcel
import android.os.Parcelable

data class MaterialHomeTabMoreBean(var formMoreStr:String?,
                                   var title:String?,
                                   var tabType:Int? ,
                                   var filters: Filters?,
                                   var requestParamData: RequestParamData?):Parcelable{

    companion object {
        const val BOOKS = 2
        const val NORMAL = 1
        const val ENGLISH_BOOK = 3
        @JvmField
        val CREATOR = object : Parcelable.Creator<MaterialHomeTabMoreBean>{
            override fun createFromParcel(source: Parcel): MaterialHomeTabMoreBean {
                 return MaterialHomeTabMoreBean(
                     source.readString(),
                     source.readString(),
                     if (source.readInt()!=0) source.readInt()else null,
                      if (source.readInt()!=0)Filters.CREATOR.createFromParcel(source)else null,
                     if (source.readInt()!=0)RequestParamData.CREATOR.createFromParcel(source)else null,
                 )
            }

            override fun newArray(size: Int): Array<MaterialHomeTabMoreBean?> {
                return arrayOfNulls(size)
            }

        }
    }

    fun isEnglishBook():Boolean{
        requestParamData?.let {
            // True only for the exact string "[3]"; for example "[3,1]" or a null requestParamData
            // gives false.
            if( it.subItemTypes=="[3]"){
                return   true
            }else{
                return   false
            }
        }
        return false
    }

    override fun describeContents(): Int {
        return  0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
          parcel.run {
              writeString(this@MaterialHomeTabMoreBean.formMoreStr)
              writeString(this@MaterialHomeTabMoreBean.title)

              this@MaterialHomeTabMoreBean.tabType?.let{
                  writeInt(1)
                  writeInt(it)
              }?:kotlin.run {   writeInt(0) }
              filters?.let{
                  writeInt(1)
                  // Filters writes inline into the same parcel, so Filters.CREATOR must read back
                  // exactly what it writes, or the request parameters that follow are misread.
                  it.writeToParcel(parcel,0)
              }?:kotlin.run {   writeInt(0) }
              requestParamData?.let{
                  writeInt(1)
                  it.writeToParcel(parcel,0)
              }?:kotlin.run {   writeInt(0) }
          }
    }
}
