/*
 * Builds the option lists and default selection indices for cascading pickers (teaching years,
 * province and city, year/month/day) and converts between second-based timestamp strings and
 * formatted date text. The region helpers read a JSON asset through AssetsUtils, parse it with
 * Gson into RegionData, and walk each province and its cities. Lists at each level run parallel:
 * the inner list at index i belongs to the outer entry at index i. Timestamps are taken and
 * returned in seconds, so they are multiplied or divided by 1000 around java.util.Date. Formatting
 * uses the default locale and time zone.
 */
package com.dalvator.teacher.modules.mine.self.datas

import android.content.Context
import com.google.gson.Gson
import com.dalvator.common.utils.AssetsUtils
import com.dalvator.teacher.modules.mine.bean.RegionData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object SelfInfoDatas {
    /**
     * 教龄数据
     */
    fun teachYearData(default: String): Pair<Int, List<String>> {
        val teachYears = arrayListOf<String>()
        // The list index equals the year value, so a match stores the year itself as the position;
        // for example, default "5" selects index 5 ("5年"). A default outside 0..60 or not numeric
        // leaves 0.
        var selectPosition = 0
        for (year in 0..60) {
            if (year.toString() == default) {
                selectPosition = year
            }
            teachYears.add("$year" + "年")
        }
        return Pair(selectPosition, teachYears)
    }

    /**
     * 读取地址信息重组列表
     */
    fun getRegionData(context: Context,
                      fileName: String,
                      firstText: String?,
                      secondText: String?,
                      defaultProvinceId: Int = 0,
                      defaultCityId: Int = 0
    ): Triple<RegionData, ArrayList<String>, List<List<String>>> {
        val region = AssetsUtils.getJson(context,fileName)
        val regionData = Gson().fromJson(region, RegionData::class.java)
        val options1Items = arrayListOf<String>()
        val options2Items = arrayListOf<List<String>>()
        var provinceSelect = 0
        var citySelect = 0
        regionData.province.forEachIndexed { provinceIndex, provinceBean ->
            options1Items.add(provinceBean.key)
            // A province is chosen by name or by id; if several match, the last one wins.
            if (firstText == provinceBean.key || defaultProvinceId == provinceBean.id) {
                provinceSelect = provinceIndex
            }
            val options2ItemsData = arrayListOf<String>()
            provinceBean.city.forEachIndexed { cityIndex, cityBean ->
                if (firstText == provinceBean.key) {
                    if (secondText == cityBean.key || defaultCityId == cityBean.id) {
                        citySelect = cityIndex
                    }
                }
                options2ItemsData.add(cityBean.key)
            }
            options2Items.add(options2ItemsData)
        }
        // The selected indices are stored on the parsed RegionData, which is returned together
        // with the province names and the per-province city name lists.
        regionData.oneSelectPosition = provinceSelect
        regionData.twoSelectPosition = citySelect


        return Triple(regionData, options1Items, options2Items)
    }

    /**
     * 省份和城市id换取选择名字
     */
    fun getCityNameById(context: Context,fileName: String,provinceId:Int,cityId:Int):Pair<String,String>{
        val region = AssetsUtils.getJson(context,fileName)
        // A parse failure becomes null, so both returned names stay empty.
        val regionData = try {
           Gson().fromJson(region, RegionData::class.java)
        }catch (exception:Exception){
            null
        }
        var provinceName=""
        var cityName=""
        // Cities are scanned in every province, not just the matched one, so cityName comes from
        // the last city anywhere with that id.
        regionData?.province?.forEach {provinceBean->
            if (provinceBean.id==provinceId){
                provinceName=provinceBean.key
            }
            provinceBean.city.forEach{cityBean ->
                if (cityBean.id==cityId){
                    cityName=cityBean.key
                }
            }

        }

        return Pair(provinceName,cityName)
    }

    /**
     * 获取格式化的时间段（·yyyy.MM - yyyy.MM）
     */
    fun getFormatTime(startTime: String?, endTime: String?): String {
        try {
            if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty()) {
                // Parsing through Double accepts strings like "1700000000.0". The value is in
                // seconds and becomes milliseconds for Date below.
                val startTimeF = startTime.toDouble().toLong()
                val endTimeF = endTime.toDouble().toLong()
                val startDate = Date(startTimeF * 1000)
                val endDate = Date(endTimeF * 1000)
                val simpleDateFormat = SimpleDateFormat("yyyy.MM")
                // Example output: "·2019.09 - 2023.06". Blank input or any parse error returns an
                // empty string.
                return "·${simpleDateFormat.format(startDate)}" + " - " + simpleDateFormat.format(endDate)
            }

            return ""
        } catch (exception: Exception) {
            return ""
        }
    }

    /**
     * 获取选中的后面时间
     */
    fun getSelectTimeData(timestamp: Long): TimeDatas {
        val calendarValue = Calendar.getInstance()
        val currentYear = calendarValue.get(Calendar.YEAR)
        var defaultYear = calendarValue.get(Calendar.YEAR)
        var defaultMonth = calendarValue.get(Calendar.MONTH) + 1
        var defaultDay = calendarValue.get(Calendar.DAY_OF_MONTH)
        // A timestamp of 0 means the defaults fall back to today's date.
        if (timestamp != 0L) {
            val date = Date(timestamp * 1000)
            val dateCalendar = Calendar.getInstance()
            dateCalendar.time = date
            defaultYear = dateCalendar.get(Calendar.YEAR)
            defaultMonth = dateCalendar.get(Calendar.MONTH) + 1
            defaultDay = dateCalendar.get(Calendar.DAY_OF_MONTH)
        }

        val yearList = arrayListOf<String>()
        val monthList = arrayListOf<List<String>>()
        val dayList = arrayListOf<List<List<String>>>()
        var defaultY = 0
        var defaultM = 0
        var defaultD = 0


        // 年份范围：当前年份往前60年
        (currentYear - 60..currentYear).forEachIndexed { indexYear, year ->
            yearList.add(year.toString() + "年")
            if (year == defaultYear) {
                defaultY = indexYear
            }
            val month = arrayListOf<String>()
            val day = arrayListOf<List<String>>()
            (1..12).forEachIndexed { indexMonth, monthItem ->
                month.add(monthItem.toString() + "月")
                if (year == defaultYear && monthItem == defaultMonth) {
                    defaultM = indexMonth
                }
                //每月天数
                val dayNumer = when (monthItem) {
                    1, 3, 5, 7, 8, 10, 12 -> {
                        31
                    }
                    2 -> {
                        //闰年
                        if (year % 4 == 0) {
                            29
                        } else {
                            28
                        }
                    }
                    4, 6, 9, 11 -> {
                        30
                    }
                    else -> 1
                }
                val dayItemList = arrayListOf<String>()
                (1..dayNumer).forEachIndexed { indexDay, dayItem ->
                    dayItemList.add(dayItem.toString() + "日")
                    if (year == defaultYear && monthItem == defaultMonth && dayItem == defaultDay) {
                        // Days start at 1, so the stored index is day - 1; for example, the 15th
                        // gives index 14.
                        defaultD = indexDay
                    }
                }
                day.add(dayItemList)

            }
            monthList.add(month)
            dayList.add(day)
        }



        return TimeDatas(yearList, monthList, dayList, defaultY, defaultM, defaultD)
    }

    /**
     * months[y] holds the months for years[y], and days[y][m] holds the days for that month. The
     * default fields are indices into these lists, not calendar values.
     */
    data class TimeDatas(
        var years: List<String>,
        var months: List<List<String>>,
        var days: List<List<List<String>>>,
        var defaultY:Int,
        var defaultM:Int,
        var defaultD:Int
    )

    /**
     * 字符串时间转时间戳（秒）
     */
    fun stringTimeToLong(year:String,month: String, day: String): String {
        /**
         * Single-digit parts are zero-padded, so "2024", "3", "5" becomes "2024-03-05".
         */
        val addMonth=if (month.length==1){
            "0"+month
        }else{
            month
        }
        val addDay=if (day.length==1){
            "0"+day
        }else{
            day
        }
        val simpleDateFormat=SimpleDateFormat("yyyy-MM-dd")
        /**
         * Input that does not parse makes parse throw; nothing in this method catches it.
         */
        val date=simpleDateFormat.parse("$year-$addMonth-$addDay")
        /**
         * The result is local midnight of that date in seconds, returned as a string.
         */
        return (date.time/1000).toString()
    }
    /**
     * long时间转年月日
     */
    fun longTimeToString(startTime: String?): String{
        try {
            if (startTime.isNullOrEmpty()){
                return ""
            }
            // Goes through Double so decimal second strings are accepted.
            val startTimeF = startTime.toDouble().toLong()
            val startDate = Date(startTimeF * 1000)
            // Example output: "2024年03月05日". Empty input or a parse failure returns an empty
            // string.
            val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
            return simpleDateFormat.format(startDate)

        } catch (exception: Exception) {
            return ""
        }
    }




}
