/*
 * Builds the flat item lists a shape panel shows: section headers (SCShapeTypeBean), each followed
 * by pickable images (SCShapeImageBean), plus a newest-first history of picked shapes.
 * getShapeDataByType puts the history section first, loading it once from KV through
 * getRecentlyUsedList, then appends the sections for the chosen SCShapeType. updateRecentlyUsed
 * moves a picked shape to the front of the history, saves the history as JSON under
 * Key.shapeUsedKey and rewrites the head of the caller's list in place. The history lives in this
 * singleton and is shared by all panel types. Call getShapeDataByType first, so the stored history
 * is loaded before updateRecentlyUsed overwrites it.
 */
package com.dalvator.teacher.modules.live.panels.shape

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson
import com.dalvator.teacher.core.constants.Key

/**
 * Declared as an object, so mRecentlyUsedList and mRecentlyUsedListSize exist once per process and
 * every caller sees them, whichever SCShapeType it builds.
 */
object SCShapeData {
    /**
     * These values equal the folder names used in the image paths below; for example,
     * MATH_NUMBER_LINE_AND_COORDINATES matches the math/number_line_and_coordinates/ prefix. The
     * paths are written out in full rather than built from these constants, so changing one does
     * not change the other.
     */
    const val GENERAL_STRING = "general"
    const val MATH_STRING = "math"
    const val PHYSICS_STRING = "physics"
    const val MUSIC_STRING = "music"
    const val PHYSICS_OPTICAL = "optical"
    const val PHYSICS_MECHANICS = "mechanics"
    const val PHYSICS_ELECTROMAGNETISM = "electromagnetism"
    /**
     * PHYSICS_TEST_INSTRUMENTS and PHYSICS_CHEMISTRY match the chemistry/test_instruments/ folders
     * used by the SHAPE_TYPE_CHEMISTRY branch.
     */
    const val PHYSICS_TEST_INSTRUMENTS = "test_instruments"
    const val PHYSICS_CHEMISTRY = "chemistry"
    const val MATH_NUMBER_LINE_AND_COORDINATES = "number_line_and_coordinates"
    const val MATH_INSTRUMENTS_AND_FORM = "instruments_and_form"
    const val MATH_PLANE_GEOMETRY = "plane_geometry"
    const val MATH_THREE_DIMENSIONAL_GEOMETRY = "three_dimensional_geometry"
    const val MATH_FUNCTION = "function"
    /**
     * The number of recent entries at the head of the list last built or updated.
     * updateRecentlyUsed counts the section in the passed list itself before rebuilding.
     */
    var mRecentlyUsedListSize = 0
    /**
     * History of picked shapes, newest first. getRecentlyUsedList fills it from storage only while
     * it is empty, and updateRecentlyUsed reorders it and drops the entry at index 5. Its bean
     * objects are the same ones placed into the lists that getShapeDataByType and
     * updateRecentlyUsed return.
     */
    var mRecentlyUsedList: MutableList<SCShapeImageBean> = mutableListOf()

    /**
     * Returns a new list on each call: the history section when one exists, then the sections of
     * shapeType in a fixed order. Each section is one SCShapeTypeBean header followed by its
     * SCShapeImageBean entries. Because each non-empty branch starts its part with a header,
     * recentSectionCount can find where the history section ends. The entries carry shapeType, so
     * a general shape built for two panel types differs in that field but keeps its code.
     */
    fun getShapeDataByType(shapeType: SCShapeType): MutableList<Any> {
        val shapeDatas: MutableList<Any> = mutableListOf()
        // Must run before the type sections are appended, because addRecentlyUserShape adds to the
        // end of the list and updateRecentlyUsed later expects the history at index 0.
        addRecentlyUserShape(shapeDatas)
        when (shapeType) {
            SCShapeType.SHAPE_TYPE_BASIC -> {
                // The basic panel shows only the shared general section after the history.
                shapeDatas.addAll(getGeneralShapeData(shapeType))
            }
            SCShapeType.SHAPE_TYPE_MATH -> {
                // Math, physics and chemistry each start with the same general section, so their
                // general shapes share codes 1000 to 1015 with the basic panel.
                shapeDatas.addAll(getGeneralShapeData(shapeType))
                // A header is a plain bean with a title; the entries after it, up to the next
                // header, form its section.
                shapeDatas.add(SCShapeTypeBean("数轴与坐标"))
                // Three-argument entries give only the image path, a code and the panel type.
                // updateRecentlyUsed uses the code alone to spot a repeat, so two different shapes
                // must not share one.
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_coordinates.png", 2002, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_coordinates_marked.png", 2003, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_coordinates_meshed.png", 2004, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_coordinates_tight_meshed.png", 2005, shapeType))
                // Display order follows the order of the add calls, not the codes: 2000 and 2001
                // appear after 2002 to 2005. Reordering lines moves items without changing their
                // codes.
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_axisline.png", 2000, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_axisline_marked.png", 2001, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_right_coordinates.png", 2006, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_right_coordinates_marked.png", 2007, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_right_coordinates_meshed.png", 2008, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_right_coordinates_tight_meshed.png", 2009, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_up_half_coordinates.png", 2010, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_up_half_coordinates_marked.png", 2011, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_up_half_coordinates_meshed.png", 2012, shapeType))
                shapeDatas.add(SCShapeImageBean("math/number_line_and_coordinates/shape_up_half_coordinates_tight_meshed.png", 2013, shapeType))
                shapeDatas.add(SCShapeTypeBean("器具与表格"))
                // Five-argument form: adds a number and a second image path after the panel type.
                // Across every panel in this file these numbers run from 1 to 132, each used once.
                shapeDatas.add(SCShapeImageBean("math/instruments_and_form/shape_image_anglemeter_icon.png", 2100, shapeType, 1, "math/instruments_and_form/shape_image_anglemeter.png"))
                shapeDatas.add(SCShapeImageBean("math/instruments_and_form/shape_tabular.png", 2101, shapeType))
                shapeDatas.add(SCShapeTypeBean("平面几何图形"))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_line.png", 2201, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_line_dotted.png", 2202, shapeType))
                // Code 2200 sits third in this section. Codes 2200 to 2205 and 2300 to 2317 all
                // belong to this one plane geometry section.
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_point.png", 2200, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_segment_line.png", 2203, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_directional_line.png", 2204, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_angle.png", 2205, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_triangle.png", 2300, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_triangle_right.png", 2301, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_triangle_isosceles.png", 2302, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_triangle_isosceles_right.png", 2303, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_triangle_equallateral.png", 2304, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_triangle_fixed.png", 2305, shapeType))

                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_4edges.png", 2306, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_rectangle.png", 2307, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_square.png", 2308, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_rhombus.png", 2309, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_parallelogram.png", 2310, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_trapezoid.png", 2311, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_trapezoid_right.png", 2312, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_trapezoid_isosceles.png", 2313, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_polygon.png", 2314, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_circle.png", 2315, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_partial_circle.png", 2316, shapeType))
                shapeDatas.add(SCShapeImageBean("math/plane_geometry/shape_ellipse.png", 2317, shapeType))

                shapeDatas.add(SCShapeTypeBean("立体几何图形"))
                // The solid geometry section uses codes 2400 to 2407 in ascending order.
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_cuboid.png", 2400, shapeType))
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_cube.png", 2401, shapeType))
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_globe.png", 2402, shapeType))
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_cylinder.png", 2403, shapeType))
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_cone.png", 2404, shapeType))
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_triangle_paramid.png", 2405, shapeType))
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_prismTriangle.png", 2406, shapeType))
                shapeDatas.add(SCShapeImageBean("math/three_dimensional_geometry/shape_square_paramid.png", 2407, shapeType))

                shapeDatas.add(SCShapeTypeBean("函数"))

                // The function section holds codes 2500 to 2518, each once, listed out of numeric
                // order.
                shapeDatas.add(SCShapeImageBean("math/function/shape_linear.png", 2500, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_hyperbola.png", 2501, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_parabola.png", 2502, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_parabola_level.png", 2516, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_cubic_curve.png", 2503, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_square_root.png", 2504, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_cubic_root.png", 2505, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_xytote.png", 2515, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_xytote_level.png", 2518, shapeType))

                shapeDatas.add(SCShapeImageBean("math/function/shape_xytote_level_with_assist.png", 2517, shapeType))

                shapeDatas.add(SCShapeImageBean("math/function/shape_sine.png", 2506, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_cosine.png", 2507, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_tangent.png", 2508, shapeType))

                shapeDatas.add(SCShapeImageBean("math/function/shape_exp_on10.png", 2511, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_log10x.png", 2512, shapeType))

                shapeDatas.add(SCShapeImageBean("math/function/shape_exp_on2.png", 2513, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_log2x.png", 2514, shapeType))

                shapeDatas.add(SCShapeImageBean("math/function/shape_exp_onE.png", 2509, shapeType))
                shapeDatas.add(SCShapeImageBean("math/function/shape_lnx.png", 2510, shapeType))
            }
            SCShapeType.SHAPE_TYPE_PHYSICS -> {
                // Every physics entry uses the five-argument form. Its second path sits in the
                // same folder, with shape_image_ in place of shape_ at the start of the file name.
                shapeDatas.addAll(getGeneralShapeData(shapeType))

                shapeDatas.add(SCShapeTypeBean("力学"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_slider.png", 3000, shapeType, 2, "physics/mechanics/shape_image_slider.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_libra.png", 3001, shapeType, 3, "physics/mechanics/shape_image_libra.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_weight5.png", 3002, shapeType, 4, "physics/mechanics/shape_image_weight5.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_weight10.png", 3003, shapeType, 5, "physics/mechanics/shape_image_weight10.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_weight20.png", 3004, shapeType, 6, "physics/mechanics/shape_image_weight20.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_weight50.png", 3005, shapeType, 7, "physics/mechanics/shape_image_weight50.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_weight100.png", 3006, shapeType, 8, "physics/mechanics/shape_image_weight100.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_weight200.png", 3007, shapeType, 9, "physics/mechanics/shape_image_weight200.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_roller1.png", 3008, shapeType, 10, "physics/mechanics/shape_image_roller1.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_roller2.png", 3009, shapeType, 11, "physics/mechanics/shape_image_roller2.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_roller3.png", 3010, shapeType, 12, "physics/mechanics/shape_image_roller3.png"))
                // The extra number jumps here from 12 to 110; the numbers in between are used by
                // the optical, electromagnetic and chemistry entries.
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_simple_pendulum.png", 3011, shapeType, 110, "physics/mechanics/shape_image_simple_pendulum.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_lever.png", 3012, shapeType, 111, "physics/mechanics/shape_image_lever.png"))
                shapeDatas.add(SCShapeImageBean("physics/mechanics/shape_slope.png", 3013, shapeType, 112, "physics/mechanics/shape_image_slope.png"))

                shapeDatas.add(SCShapeTypeBean("光学"))
                // The optical entries pair codes 3100 to 3103 with 13 to 16.
                shapeDatas.add(SCShapeImageBean("physics/optical/shape_lens_positive.png", 3100, shapeType, 13, "physics/optical/shape_image_lens_positive.png"))
                shapeDatas.add(SCShapeImageBean("physics/optical/shape_lens_negative.png", 3101, shapeType, 14, "physics/optical/shape_image_lens_negative.png"))
                shapeDatas.add(SCShapeImageBean("physics/optical/shape_ray1.png", 3102, shapeType, 15, "physics/optical/shape_image_ray1.png"))
                shapeDatas.add(SCShapeImageBean("physics/optical/shape_ray2.png", 3103, shapeType, 16, "physics/optical/shape_image_ray2.png"))

                shapeDatas.add(SCShapeTypeBean("电磁学"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_magnetics_coil1.png", 3200, shapeType, 17, "physics/electromagnetism/shape_image_magnetics_coil1.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_magnetics_coil2.png", 3201, shapeType, 18, "physics/electromagnetism/shape_image_magnetics_coil2.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_magnetics_bar1.png", 3202, shapeType, 19, "physics/electromagnetism/shape_image_magnetics_bar1.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_magnetics_bar2.png", 3203, shapeType, 20, "physics/electromagnetism/shape_image_magnetics_bar2.png"))
                // This entry pairs code 3204 with 22, and the next pairs 3205 with 21, so the
                // extra number does not rise with the code here. Keep each pair together when
                // moving lines.
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_magnetics_bar4.png", 3204, shapeType, 22, "physics/electromagnetism/shape_image_magnetics_bar4.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_magnetics_bar3.png", 3205, shapeType, 21, "physics/electromagnetism/shape_image_magnetics_bar3.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_mag_electron.png", 3206, shapeType, 23, "physics/electromagnetism/shape_image_mag_electron.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_battery_direct1.png", 3207, shapeType, 24, "physics/electromagnetism/shape_image_battery_direct1.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_battery_direct2.png", 3208, shapeType, 25, "physics/electromagnetism/shape_image_battery_direct2.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_battery_alternate.png", 3209, shapeType, 26, "physics/electromagnetism/shape_image_battery_alternate.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_capacitor.png", 3210, shapeType, 27, "physics/electromagnetism/shape_image_capacitor.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_resistor1.png", 3211, shapeType, 28, "physics/electromagnetism/shape_image_resistor1.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_resistor2.png", 3212, shapeType, 29, "physics/electromagnetism/shape_image_resistor2.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_resistor3.png", 3213, shapeType, 30, "physics/electromagnetism/shape_image_resistor3.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_resistor4.png", 3214, shapeType, 31, "physics/electromagnetism/shape_image_resistor4.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_resistor5.png", 3215, shapeType, 32, "physics/electromagnetism/shape_image_resistor5.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_touch_earth.png", 3216, shapeType, 33, "physics/electromagnetism/shape_image_touch_earth.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_current1.png", 3217, shapeType, 34, "physics/electromagnetism/shape_image_current1.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_current2.png", 3218, shapeType, 35, "physics/electromagnetism/shape_image_current2.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_voltage1.png", 3219, shapeType, 36, "physics/electromagnetism/shape_image_voltage1.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_voltage2.png", 3220, shapeType, 37, "physics/electromagnetism/shape_image_voltage2.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_transformer.png", 3221, shapeType, 38, "physics/electromagnetism/shape_image_transformer.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_motor.png", 3222, shapeType, 39, "physics/electromagnetism/shape_image_motor.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_ring.png", 3223, shapeType, 40, "physics/electromagnetism/shape_image_ring.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_bulb.png", 3224, shapeType, 41, "physics/electromagnetism/shape_image_bulb.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_buzzer.png", 3225, shapeType, 42, "physics/electromagnetism/shape_image_buzzer.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_diode1.png", 3226, shapeType, 43, "physics/electromagnetism/shape_image_diode1.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_diode2.png", 3227, shapeType, 44, "physics/electromagnetism/shape_image_diode2.png"))
                // The two switches take 108 and 109, which come after the chemistry entries' 45 to
                // 107.
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_switch_single_pole.png", 3228, shapeType, 108, "physics/electromagnetism/shape_image_switch_single_pole.png"))
                shapeDatas.add(SCShapeImageBean("physics/electromagnetism/shape_switch_single_pole_double_throw.png", 3229, shapeType, 109, "physics/electromagnetism/shape_image_switch_single_pole_double_throw.png"))
            }

            SCShapeType.SHAPE_TYPE_CHEMISTRY -> {

                // Chemistry gets the general section and then one section of 63 instrument
                // entries. Each extra number is the code minus 4000 plus 45, from 4000 with 45 to
                // 4062 with 107.
                shapeDatas.addAll(getGeneralShapeData(shapeType))

                shapeDatas.add(SCShapeTypeBean("实验器材"))

                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_acid_drop_pipe.png", 4000, shapeType, 45, "chemistry/test_instruments/shape_image_chemistry_acid_drop_pipe.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_air_acid_equip.png", 4001, shapeType, 46, "chemistry/test_instruments/shape_image_chemistry_air_acid_equip.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_air_collector.png", 4002, shapeType, 47, "chemistry/test_instruments/shape_image_chemistry_air_collector.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_air_handler.png", 4003, shapeType, 48, "chemistry/test_instruments/shape_image_chemistry_air_handler.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_air_squeezer.png", 4004, shapeType, 49, "chemistry/test_instruments/shape_image_chemistry_air_squeezer.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_bottle_filter.png", 4005, shapeType, 50, "chemistry/test_instruments/shape_image_chemistry_bottle_filter.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_bottle.png", 4006, shapeType, 51, "chemistry/test_instruments/shape_image_chemistry_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_bottleliquid_filter.png", 4007, shapeType, 52, "chemistry/test_instruments/shape_image_chemistry_bottleliquid_filter.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_cone_bottle.png", 4008, shapeType, 53, "chemistry/test_instruments/shape_image_chemistry_cone_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_downair.png", 4009, shapeType, 54, "chemistry/test_instruments/shape_image_chemistry_downair.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_drop_pipe.png", 4010, shapeType, 55, "chemistry/test_instruments/shape_image_chemistry_drop_pipe.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_ground_pan.png", 4011, shapeType, 56, "chemistry/test_instruments/shape_image_chemistry_ground_pan.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_hard_pipe.png", 4012, shapeType, 57, "chemistry/test_instruments/shape_image_chemistry_hard_pipe.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_horn_pipe.png", 4013, shapeType, 58, "chemistry/test_instruments/shape_image_chemistry_horn_pipe.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_ju_tube.png", 4014, shapeType, 59, "chemistry/test_instruments/shape_image_chemistry_ju_tube.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_longneck_filter.png", 4015, shapeType, 60, "chemistry/test_instruments/shape_image_chemistry_longneck_filter.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_measure_tube.png", 4016, shapeType, 61, "chemistry/test_instruments/shape_image_chemistry_measure_tube.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_pan.png", 4017, shapeType, 62, "chemistry/test_instruments/shape_image_chemistry_pan.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_pear_filter.png", 4018, shapeType, 63, "chemistry/test_instruments/shape_image_chemistry_pear_filter.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_qipu_generator.png", 4019, shapeType, 64, "chemistry/test_instruments/shape_image_chemistry_qipu_generator.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_round_bottle.png", 4020, shapeType, 65, "chemistry/test_instruments/shape_image_chemistry_round_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_slim_bottle.png", 4021, shapeType, 66, "chemistry/test_instruments/shape_image_chemistry_slim_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_solidliquid_air1.png", 4022, shapeType, 67, "chemistry/test_instruments/shape_image_chemistry_solidliquid_air1.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_solidliquid_air2.png", 4023, shapeType, 68, "chemistry/test_instruments/shape_image_chemistry_solidliquid_air2.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_solidsolid_air.png", 4024, shapeType, 69, "chemistry/test_instruments/shape_image_chemistry_solidsolid_air.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_surface_pan.png", 4025, shapeType, 70, "chemistry/test_instruments/shape_image_chemistry_surface_pan.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_threeneck_bottle.png", 4026, shapeType, 71, "chemistry/test_instruments/shape_image_chemistry_threeneck_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_triangle_filter.png", 4027, shapeType, 72, "chemistry/test_instruments/shape_image_chemistry_triangle_filter.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_tube.png", 4028, shapeType, 73, "chemistry/test_instruments/shape_image_chemistry_tube.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_upair.png", 4029, shapeType, 74, "chemistry/test_instruments/shape_image_chemistry_upair.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_upipe.png", 4030, shapeType, 75, "chemistry/test_instruments/shape_image_chemistry_upipe.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_vapor_bottle.png", 4031, shapeType, 76, "chemistry/test_instruments/shape_image_chemistry_vapor_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_vapor_pan.png", 4032, shapeType, 77, "chemistry/test_instruments/shape_image_chemistry_vapor_pan.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_volume_bottle.png", 4033, shapeType, 78, "chemistry/test_instruments/shape_image_chemistry_volume_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_volume_upipe.png", 4034, shapeType, 79, "chemistry/test_instruments/shape_image_chemistry_volume_upipe.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_washair.png", 4035, shapeType, 80, "chemistry/test_instruments/shape_image_chemistry_washair.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_wide_bottle.png", 4036, shapeType, 81, "chemistry/test_instruments/shape_image_chemistry_wide_bottle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_alcohol_lamp1.png", 4037, shapeType, 82, "chemistry/test_instruments/shape_image_chemistry_alcohol_lamp1.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_alcohol_lamp2.png", 4038, shapeType, 83, "chemistry/test_instruments/shape_image_chemistry_alcohol_lamp2.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_alcohol_lamp3.png", 4039, shapeType, 84, "chemistry/test_instruments/shape_image_chemistry_alcohol_lamp3.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_board_drop.png", 4040, shapeType, 85, "chemistry/test_instruments/shape_image_chemistry_board_drop.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_dryer_duct.png", 4041, shapeType, 86, "chemistry/test_instruments/shape_image_chemistry_dryer_duct.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_dryer_round.png", 4042, shapeType, 87, "chemistry/test_instruments/shape_image_chemistry_dryer_round.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_duct_901.png", 4043, shapeType, 88, "chemistry/test_instruments/shape_image_chemistry_duct_901.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_duct_902.png", 4044, shapeType, 89, "chemistry/test_instruments/shape_image_chemistry_duct_902.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_duct_ducttape.png", 4045, shapeType, 90, "chemistry/test_instruments/shape_image_chemistry_duct_ducttape.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_duct_rubber.png", 4046, shapeType, 91, "chemistry/test_instruments/shape_image_chemistry_duct_rubber.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_duct_straight.png", 4047, shapeType, 92, "chemistry/test_instruments/shape_image_chemistry_duct_straight.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_duct_t.png", 4048, shapeType, 93, "chemistry/test_instruments/shape_image_chemistry_duct_t.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_duct_y.png", 4049, shapeType, 94, "chemistry/test_instruments/shape_image_chemistry_duct_y.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_ducttape.png", 4050, shapeType, 95, "chemistry/test_instruments/shape_image_chemistry_ducttape.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_net_asbestos.png", 4051, shapeType, 96, "chemistry/test_instruments/shape_image_chemistry_net_asbestos.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_pan_plier.png", 4052, shapeType, 97, "chemistry/test_instruments/shape_image_chemistry_pan_plier.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_plier.png", 4053, shapeType, 98, "chemistry/test_instruments/shape_image_chemistry_plier.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_slice_glass.png", 4054, shapeType, 99, "chemistry/test_instruments/shape_image_chemistry_slice_glass.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_spoon.png", 4055, shapeType, 100, "chemistry/test_instruments/shape_image_chemistry_spoon.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_stick_glass.png", 4056, shapeType, 101, "chemistry/test_instruments/shape_image_chemistry_stick_glass.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_table_circle.png", 4057, shapeType, 102, "chemistry/test_instruments/shape_image_chemistry_table_circle.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_table_plier.png", 4058, shapeType, 103, "chemistry/test_instruments/shape_image_chemistry_table_plier.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_triangle_earth.png", 4059, shapeType, 104, "chemistry/test_instruments/shape_image_chemistry_triangle_earth.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_tube_long.png", 4060, shapeType, 105, "chemistry/test_instruments/shape_image_chemistry_tube_long.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_tube_plier.png", 4061, shapeType, 106, "chemistry/test_instruments/shape_image_chemistry_tube_plier.png"))
                shapeDatas.add(SCShapeImageBean("chemistry/test_instruments/shape_chemistry_water_plier.png", 4062, shapeType, 107, "chemistry/test_instruments/shape_image_chemistry_water_plier.png"))
            }
            SCShapeType.SHAPE_TYPE_MUSIC -> {
                // Music is the only branch without the general section, so its own header directly
                // follows the history section.
                shapeDatas.add(SCShapeTypeBean("音乐"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_line.png", 5000, shapeType))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_2.png", 5001, shapeType, 113, "music/shape_image_music_note_2.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_2_mirror.png", 5002, shapeType, 114, "music/shape_image_music_note_2_mirror.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_4.png", 5003, shapeType, 115, "music/shape_image_music_note_4.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_4_mirror.png", 5004, shapeType, 116, "music/shape_image_music_note_4_mirror.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_8.png", 5005, shapeType, 117, "music/shape_image_music_note_8.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_8_mirror.png", 5006, shapeType, 118, "music/shape_image_music_note_8_mirror.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_16.png", 5007, shapeType, 119, "music/shape_image_music_note_16.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_16_mirror.png", 5008, shapeType, 120, "music/shape_image_music_note_16_mirror.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_32.png", 5009, shapeType, 121, "music/shape_image_music_note_32.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_32_mirror.png", 5010, shapeType, 122, "music/shape_image_music_note_32_mirror.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_rest_whole.png", 5011, shapeType, 123, "music/shape_image_music_note_rest_whole.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_rest_2.png", 5012, shapeType, 124, "music/shape_image_music_note_rest_2.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_rest_4.png", 5013, shapeType, 125, "music/shape_image_music_note_rest_4.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_rest_8.png", 5014, shapeType, 126, "music/shape_image_music_note_rest_8.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_rest_16.png", 5015, shapeType, 127, "music/shape_image_music_note_rest_16.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_rest_32.png", 5016, shapeType, 128, "music/shape_image_music_note_rest_32.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_low.png", 5017, shapeType, 129, "music/shape_image_music_note_low.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_middle.png", 5018, shapeType, 130, "music/shape_image_music_note_middle.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_high.png", 5019, shapeType, 131, "music/shape_image_music_note_high.png"))
                shapeDatas.add(SCShapeImageBean("music/shape_music_note_whole.png", 5020, shapeType, 132, "music/shape_image_music_note_whole.png"))
            }
            else -> {

            }
        }
        // Any other SCShapeType falls through the empty else branch and gets only the history
        // section, or an empty list when no history is stored.
        return shapeDatas
    }

    /**
     * Builds a fresh header plus fifteen general entries stamped with the caller's shapeType. The
     * codes are the same for every panel, so picking one arrow from two panels leaves a single
     * history entry, the later pick.
     */
    private fun getGeneralShapeData(shapeType: SCShapeType): MutableList<Any> {
        val shapeDatas: MutableList<Any> = mutableListOf()
        shapeDatas.add(SCShapeTypeBean("基础图形"))
        // The codes run 1000 to 1013 and then 1015.
        shapeDatas.add(SCShapeImageBean("general/shape_arrow_left.png", 1000, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_arrow_right.png", 1001, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_arrow_up.png", 1002, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_arrow_down.png", 1003, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_arrow_two_side.png", 1004, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_big_parantheses_left.png", 1005, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_big_parantheses_right.png", 1006, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_brackets_left.png", 1007, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_brackets_right.png", 1008, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_curve.png", 1009, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_fill_arrow_up.png", 1010, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_fill_arrow_down.png", 1011, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_fill_arrow_left.png", 1012, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_fill_arrow_right.png", 1013, shapeType))
        shapeDatas.add(SCShapeImageBean("general/shape_fill_direction_up_left.png", 1015, shapeType))
        return shapeDatas
    }

    /**
     * Returns twelve labels, for 5 to 16 sides, in ascending order. A new mutable list is built on
     * each call.
     */
    fun getPolygonSelectData(): MutableList<String> {
        return mutableListOf("5边形", "6边形", "7边形", "8边形", "9边形", "10边形", "11边形", "12边形", "13边形", "14边形", "15边形", "16边形")
    }

    /**
     * Builds angle labels paired by index. The first list holds the 34 values 5° to 170° in steps
     * of 5, and the second list's entry i holds the second angles allowed after first angle i. The
     * inner ArrayLists are exposed through the List<List<String>> return type.
     */
    fun getTriangleSelectData(): Pair<ArrayList<String>, List<List<String>>> {
        val firstAngles = arrayListOf<String>()

        val secondData = arrayListOf<ArrayList<String>>()
        // Each pass adds one first-angle label and exactly one inner list, so both lists stay the
        // same length and aligned.
        for (firstAngle in 5..170 step 5) {
            firstAngles.add("$firstAngle°")
            val secondAngles = arrayListOf<String>()
            for (secondAngle in 5..170 step 5) {
                // A pair is kept only when the sum is at most 175, which leaves at least 5 degrees
                // for the third angle of a 180-degree triangle. For 5° all 34 second angles
                // remain, for 90° only 5° to 85° (17 values), and for 170° only 5°.
                if (firstAngle + secondAngle <= 175) {
                    secondAngles.add("$secondAngle°")
                }
            }
            secondData.add(secondAngles)
        }
        return Pair(firstAngles, secondData)

    }

    /**
     * Puts the recent section at the very front of shapeDatas: a header followed by the stored
     * entries, most recent first. updateRecentlyUsed relies on this position to strip and rebuild
     * it. When nothing is stored, not even the header is added.
     */
    private fun addRecentlyUserShape(shapeDatas: MutableList<Any>) {
        // Storage is read again only when the in-memory history is empty. Otherwise
        // getRecentlyUsedList returns the same list, so this assignment keeps the reference
        // unchanged.
        mRecentlyUsedList = getRecentlyUsedList()
        // With no history, the method adds nothing and leaves mRecentlyUsedListSize at its earlier
        // value.
        if (mRecentlyUsedList.isEmpty()) {
            return
        }
        // Codes below 1000 belong to an outdated format; drop the stored list entirely
        var isOldData = false
        // Every entry is checked, so a single stored code under 1000 discards the whole history.
        mRecentlyUsedList.forEach {
            if (it.code < 1000) {
                isOldData = true
            }
        }
        if (isOldData) {
            // Clears the in-memory list and the stored key, then returns without a header, as in
            // the empty case.
            mRecentlyUsedList.clear()
            KV.clear(Key.shapeUsedKey)
            return
        }
        // Recorded before the entries are added; it counts the whole history.
        mRecentlyUsedListSize = mRecentlyUsedList.size
        // This header title must match the one recentSectionCount compares against and the one
        // updateRecentlyUsed inserts. If it differs, the section is not found and not removed
        // later.
        shapeDatas.add(SCShapeTypeBean("最近使用"))
        for (shapeImageBean in mRecentlyUsedList) {
            // After the check above, every code is at least 1000, so each history entry is added
            // in newest-first order.
            if (shapeImageBean.code >= 1000) {
                shapeDatas.add(shapeImageBean)
            }
        }
    }

    /**
     * Records a pick and returns the caller's list with its history section rebuilt in place; the
     * returned list is the same object as allDatas. allDatas should come from getShapeDataByType
     * or an earlier call here, with any history section at index 0.
     */
    fun updateRecentlyUsed(dataBean: SCShapeImageBean, allDatas: MutableList<Any>): MutableList<Any> {
        // Repeats are found by code only, so a bean from another panel with the same code counts
        // as the same shape. Example: history codes 2300, 1000, 3000; picking 1000 gives 1000,
        // 2300, 3000.
        val existBean = mRecentlyUsedList.firstOrNull { it.code == dataBean.code }
        if (existBean == null) {
            mRecentlyUsedList.add(0, dataBean)
        } else {
            mRecentlyUsedList.remove(existBean)
            // The new bean, not the stored one, goes to the front, so its shapeType and paths
            // replace those of the old entry.
            mRecentlyUsedList.add(0, dataBean)
        }
        // A pick adds at most one entry, so dropping index 5 trims a full history back to five.
        // Example: five entries plus a new code 4000 make six, and the oldest, now at index 5, is
        // removed.
        if (mRecentlyUsedList.size > 5) {
            mRecentlyUsedList.removeAt(5)
        }
        // The whole history is written as JSON on each pick, replacing what was stored;
        // getRecentlyUsedList reads the same key back.
        KV.set(Key.shapeUsedKey, toJson(mRecentlyUsedList))
        val shapeDatas = allDatas
        // Remove the previous "recently used" header together with its entries
        val oldSectionCount = recentSectionCount(shapeDatas)
        if (oldSectionCount > 0) {
            // This removes the header plus the entries found after it in this list. When the list
            // has no recent section nothing is removed, and the new header is simply added in front.
            for (i in 0 until oldSectionCount) {
                // Each removal at index 0 shifts the rest forward, so oldSectionCount removals
                // take out exactly the header and the counted entries.
                shapeDatas.removeAt(0)
            }
        }
        // This is updated after the old section is removed.
        mRecentlyUsedListSize = mRecentlyUsedList.size
        // The history holds at least the new pick at this point, so a header is always inserted,
        // even when allDatas had none.
        shapeDatas.add(0, SCShapeTypeBean("最近使用"))
        // Each entry is inserted at index 1, just after the header, walking the history from
        // oldest to newest, so the result ends in newest-first order. Example: history A, B, C
        // inserts C, then B before it, then A, giving header, A, B, C.
        for (i in 0 until mRecentlyUsedListSize) {
            shapeDatas.add(1, mRecentlyUsedList[mRecentlyUsedListSize - 1 - i])
        }
        return shapeDatas
    }

    /**
     * Returns how many items form the history section at the head. It is 0 when the first item is
     * not the history header; otherwise it is 1 for the header plus the run of SCShapeImageBean
     * items after it.
     */
    private fun recentSectionCount(shapeDatas: MutableList<Any>): Int {
        // Compares against a newly built header through equals, so a match depends on how
        // SCShapeTypeBean defines equality and on the title being identical. An empty list gives
        // null here and returns 0.
        if (shapeDatas.firstOrNull() != SCShapeTypeBean("最近使用")) {
            return 0
        }
        var count = 1
        // Stops at the first item that is not an image, which is the next section's header, or at
        // the end of the list. Because each non-empty branch of getShapeDataByType starts with a
        // header, type entries are never counted as history.
        while (count < shapeDatas.size && shapeDatas[count] is SCShapeImageBean) {
            count++
        }
        return count
    }

    /**
     * Returns mRecentlyUsedList itself, first filling it from storage when it is empty. An empty
     * stored value or a parse failure leaves it empty.
     */
    private fun getRecentlyUsedList(): MutableList<SCShapeImageBean> {
        if (mRecentlyUsedList.isEmpty()) {
            // An empty string is passed as the default, and empty text skips parsing.
            val recentlyUsedShapeStr = KV.get(Key.shapeUsedKey, "")
            if (recentlyUsedShapeStr.isNotEmpty()) {
                var recentlyUsedList: List<SCShapeImageBean>? = null
                try {
                    // The anonymous TypeToken subclass carries the generic List<SCShapeImageBean>
                    // type to Gson, which a plain class literal cannot do. Malformed JSON throws,
                    // the catch swallows it, and the result stays null.
                    recentlyUsedList = Gson().fromJson<List<SCShapeImageBean>>(recentlyUsedShapeStr, object : TypeToken<List<SCShapeImageBean>>() {}.type)
                } catch (e: Exception) {
                }
                // A null or empty parse result keeps the current empty list, so a stored empty
                // array shows no history.
                if (!recentlyUsedList.isNullOrEmpty()) {
                    // Replaces the field with a new mutable copy, so later edits do not touch the
                    // list Gson returned.
                    mRecentlyUsedList = recentlyUsedList.toMutableList()
                }
            }
        }
        // Callers receive the field itself, not a copy, so their edits change the shared history.
        return mRecentlyUsedList
    }

}
