/*
 * Defines the base contract for the shapes drawn on the live drawing board, together with the
 * integer catalogue of shape type codes. The companion's buildShape turns a type code into a
 * concrete shape object, sets its type code and flags where a branch asks for them, then attaches
 * the given description. Free drawing, code 0 and any code without a branch produce null, so
 * callers must handle a null shape. The codes sit in numeric blocks, and buildShape relies on some
 * blocks being contiguous ranges. Each implementation receives an SCDrawManager for setup, for
 * every touch point, for saving on an outside tap and for post-processing.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawTouchResponse
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

// -------------------
// MARK: - Abstract Shape Class -
// -------------------
abstract class SCShapeAbstract {

    /**
     * Holds the shape type codes and the factory; the codes are plain Ints, so nothing stops two
     * names from sharing a value.
     */
    companion object {
        /**
         * buildShape has no branch for this code, so a generic type yields a null shape.
         */
        const val kShapeGeneric = 0
        /**
         * buildShape matches this code in an empty branch and returns null, so free drawing never
         * gets a shape object from the factory.
         */
        const val kShapeFreeDraw = -1
    
        /**
         * Has the same value as kShapeArrowLeft, so buildShape(1000, ...) falls into the arrow
         * range and returns an SCShapeArrow.
         */
        const val kShapeDrawingImageBlock = 1000
    
        const val SHAPE_TOUCH_DELAY_TOLERANCE = 200
   
        /**
         * Codes 2000 to 2013 cover axis lines and three coordinate-system families. buildShape
         * maps each family of four variants to one class and stores the exact variant in
         * mShapeType.
         */
        const val kShapeAxisLine = 2000
        const val kShapeAxisLineMarked = 2001
        const val kShapeCoordinateSystem = 2002
        const val kShapeCoordinateSystemMarked = 2003
        const val kShapeCoordinateSystemMeshed = 2004
        const val kShapeCoordinateSystemTightMeshed = 2005
        const val kShapeRightCoordinate = 2006
        const val kShapeRightCoordinateMarked = 2007
        const val kShapeRightCoordinateMeshed = 2008
        const val kShapeRightCoordinateTightMeshed = 2009
        const val kShapeUpHalfCoordinate = 2010
        const val kShapeUpHalfCoordinateMarked = 2011
        const val kShapeUpHalfCoordinateMeshed = 2012
        const val kShapeUpHalfCoordinateTightMeshed = 2013
       
    
        /**
         * The cutting-box codes 100 and 101 and the floating image 102 lie outside every range
         * check in buildShape, so only their own equality branches match them.
         */
        const val kShapeCuttingBoxToTop = 100
        const val kShapeCuttingBoxPaste = 101
        const val kShapeFloatingImage = 102
    
        /**
         * Point and line codes 2200 to 2205: buildShape builds the four line variants as one
         * SCShapeLine with the variant kept in mShapeType, while point and angle get their own
         * classes.
         */
        const val kShapePoint = 2200
        const val kShapeLine = 2201
        const val kShapeLineDotted = 2202
        const val kShapeLineSegment = 2203
        const val kShapeLineUnidirectional = 2204
        const val kShapeAngle = 2205
        /**
         * Sits apart from the other blocks; buildShape builds it as an SCShapeFloatingImage
         * carrying this code.
         */
        const val kShapeAngleMeter = 2100
        /**
         * Built as SCShapeTabular, the same class as kShapeMusicLine, and buildShape does not
         * assign mShapeType for either code.
         */
        const val kShapeTabular = 2101
        /**
         * Its value 2306 falls between the triangle block ending at 2305 and the rectangle at
         * 2307, although it is declared before the triangles.
         */
        const val kShape4Edges = 2306
        // -------------------
        // Triangle
        const val kShapeTriangle = 2300
        /**
         * Each triangle variant maps to its own class, and buildShape does not assign mShapeType
         * in those branches.
         */
        const val kShapeTriangleRight = 2301
        const val kShapeTriangleIsosceles = 2302
        const val kShapeTriangleIsoscelesRight = 2303
        const val kShapeTriangleEqualLateral = 2304
        const val kShapeTriangleFixedAngle = 2305
        // -------------------
        const val kShapeRectangle = 2307
        const val kShapeSquare = 2308
        const val kShapeRhombus = 2309
        const val kShapeParallelogram = 2310
        // -------------------
        // Trapezoid
        const val kShapeTrapezoid = 2311
        const val kShapeTrapezoidRight = 2312
        const val kShapeTrapezoidIsosceles = 2313
        // -------------------
        const val kShapePolygon = 2314
        const val kShapeCircle = 2315
        const val kShapePartialCircle = 2316
        const val kShapeEllipse = 2317
    
    
        // -------------------
        // Symbol Shape
        const val kShapeArrowLeft = 1000
        /**
         * Arrow codes 1000 to 1004 are matched by one range check in buildShape, and the exact
         * code is passed to the SCShapeArrow constructor.
         */
        const val kShapeArrowRight = 1001
        const val kShapeArrowUp = 1002
        const val kShapeArrowDown = 1003
        const val kShapeArrowTwoSide = 1004
        /**
         * Codes 1005 to 1009 (big parentheses, brackets, curve) each get their own equality
         * branch; the parenthesis and bracket classes receive the code in their constructors.
         */
        const val kShapeBigParaLeft = 1005
        const val kShapeBigParaRight = 1006
        const val kShapeBraketsLeft = 1007
        const val kShapeBraketsRight = 1008
        const val kShapeCurve = 1009
        /**
         * Codes 1010 to 1016 form the range kShapeFillArrowUp..kShapeFillArrowDirectionUpRight,
         * and any code inside it becomes an SCShapeFillArrow built with that code.
         */
        const val kShapeFillArrowUp = 1010
        const val kShapeFillArrowDown = 1011
        const val kShapeFillArrowLeft = 1012
        const val kShapeFillArrowRight = 1013
        const val kShapeFillArrowDirectionUp = 1014
        const val kShapeFillArrowDirectionUpLeft = 1015
        const val kShapeFillArrowDirectionUpRight = 1016
    
    
        // 3D
        const val kShapeCuboid = 2400
        /**
         * Cuboid, cube, globe, cone and cylinder each have their own class with no mShapeType
         * assignment; the two pyramids and the triangular prism set mShapeType explicitly.
         */
        const val kShapeCube = 2401
        const val kShapeGlobe = 2402
        const val kShapeCylinder = 2403
        const val kShapeCone = 2404
        const val kShapeTrianglePyramid = 2405
        const val kShapePrismTriangle = 2406
        const val kShapeSquarePyramid = 2407
        // Physics
        const val kShapeSlider = 3000
        /**
         * kShapeSlider (3000) is the lower bound of the range that buildShape turns into
         * SCShapeFloatingImage. For example, 3150 matches no earlier branch, satisfies 3000 <=
         * 3150 <= 4062, and so yields a floating image whose mShapeType is 3150.
         */
        const val kShapeLibra = 3001
        
        // weights
        const val kShapeWeight5 = 3002
        const val kShapeWeight10 = 3003
        
        const val kShapeWeight20 = 3004
        const val kShapeWeight50 = 3005
        const val kShapeWeight100 = 3006
        const val kShapeWeight200 = 3007
        
        
        const val kShapeRoller1 = 3008
        const val kShapeRoller2 = 3009
        const val kShapeRoller3 = 3010
        const val kShapeSimplePendulum = 3011
        const val kShapeLever = 3012
        const val kShapeSlope = 3013
        
        // magtnetic
        const val kShapeMagneticsCoil1 = 3200
        /**
         * The magnetics and circuit codes 3200 to 3229 lie inside the 3000 to 4062 floating-image
         * range, so they need no branch of their own.
         */
        const val kShapeMagneticsCoil2 = 3201
        const val kShapeMagneticsBar1 = 3202
        const val kShapeMagneticsBar2 = 3203
        const val kShapeMagneticsBar4 = 3204
        const val kShapeMagneticsBar3 = 3205
        const val kShapeMagElectron = 3206
        const val kShapeBatteryDirect1 = 3207
        const val kShapeBatteryDirect2 = 3208
        const val kShapeBatteryAlternate = 3209
        const val kShapeCapacitor = 3210
        const val kShapeResistor1 = 3211
        const val kShapeResistor2 = 3212
        const val kShapeResistor3 = 3213
        const val kShapeResistor4 = 3214
        const val kShapeResistor5 = 3215
        const val kShapeTouchEarth = 3216
        const val kShapeCurrent1 = 3217
        const val kShapeCurrent2 = 3218
        const val kShapeVoltage1 = 3219
        const val kShapeVoltage2 = 3220
        const val kShapeTransformer = 3221
        const val kShapeMotor = 3222
        const val kShapeRing = 3223
        const val kShapeBulb = 3224
        const val kShapeBuzzer = 3225
        const val kShapeDiode1 = 3226
        const val kShapeDiode2 = 3227
        const val kShapeSinglePoleSwitch = 3228
        const val kShapeSinglePoleDoubleThrowSwitch = 3229
        // 光学
        const val kShapeLensPostive = 3100
        const val kShapeLensNegative = 3101
        const val kShapeRay1 = 3102
        const val kShapeRay2 = 3103
    
        /**
         * kShapeLinear (2500) is the lower bound of the analytic-curve range 2500..2518 in
         * buildShape, so the curve codes below can be declared in any order.
         */
        const val kShapeLinear = 2500;
        //立方曲线
        const val kShapeCubicCurve = 2503;
        //平方
        const val kShapeParabola = 2502;
        //立方根
        const val kShapeCubicRoot = 2505;
        //正弦
        const val kShapeSine = 2506;
        //余弦
        const val kShapeCosine = 2507;
        //正切
        const val kShapeTangent = 2508;
       //平方根
        const val kShapeSquareRoot = 2504;
        //双曲线
        const val kShapeHyperbola = 2501;
        //e以指数为底的曲线
        const val kShapeExpoCurveOnE = 2509;
        //e为底数的曲线
        const val kShapeLogarithmOnE = 2510;
        //10以指数为底数
        const val kShapeExpoCurveOn10 = 2511;
        //10底数的曲线
        const val kShapeLogarithmOn10 = 2512;
        //2上指数
        const val kShapeExpoCurveOn2 = 2513;
        //2为底数的曲线
        const val kShapeLogarithmOn2 = 2514;
        //x^y
        const val kShapeXYTote = 2515;
        //勾形曲线
        const val kShapeParabolaLevel = 2516;
        //x^y等比数列
        const val kShapeXYToteLevel = 2518;
    
        /**
         * Declared after 2518 but lies inside 2500..2518, so it is built as SCShapeAnalyticals
         * like the other curves.
         */
        const val kShapeXYToteLevelWithAssist = 2517;
    
        // kShapeMusicLine
        const val kShapeMusicLine = 5000;
        /**
         * Codes 5001 to 5020 form the range that buildShape builds as floating images; 5000 itself
         * is excluded from that range and becomes SCShapeTabular.
         */
        const val kShapeMusicNote2 = 5001;
        // Mirror Note 音符倒
        const val kShapeMusicNote2Mirror = 5002;
        const val kShapeMusicNote4 = 5003;
        const val kShapeMusicNote4Mirror = 5004;
        const val kShapeMusicNote8 = 5005;
        const val kShapeMusicNote8Mirror = 5006;
        const val kShapeMusicNote16 = 5007;
        const val kShapeMusicNote16Mirror = 5008;
        const val kShapeMusicNote32 = 5009;
        const val kShapeMusicNote32Mirror = 5010;
    
        // Rest note 静符
        const val kShapeMusicNoteRestWhole = 5011;
        const val kShapeMusicNoteRest2 = 5012;
        const val kShapeMusicNoteRest4 = 5013;
        const val kShapeMusicNoteRest8 = 5014;
        const val kShapeMusicNoteRest16 = 5015;
        const val kShapeMusicNoteRest32 = 5016;
        //kShapeMusicNoteLow kShapeMusicNoteMiddle kShapeMusicNoteHigh低音，中音，高音
        const val kShapeMusicNoteLow = 5017;
        const val kShapeMusicNoteMiddle = 5018;
        const val kShapeMusicNoteHigh = 5019;
        const val kShapeMusicNoteWhole = 5020;
    
        //MARK: chemistry
        const val kShapeChemistryBottleFilter = 4005;//过滤瓶
        /**
         * The chemistry codes 4000 to 4062 end the floating-image range; their declaration order
         * does not matter, because only the bounds are checked.
         */
        const val kShapeChemistryAcidDropPipe = 4000; //酸式滴定管
        const val kShapeChemistryAirAcidEquip = 4001; //气体酸性溶液
        const val kShapeChemistryAirCollector = 4002; //气体收集装置
        const val kShapeChemistryAirHandler = 4003; //气体处理装置
        const val kShapeChemistryAirSqueezer = 4004; //气体洗涤器
    
        const val kShapeChemistryBottle = 4006; // 伸入液面下的玻璃瓶及刻线
        const val kShapeChemistryBottleliquidFilter = 4007; //液体过滤瓶
        const val kShapeChemistryConeBottle = 4008; //锥形瓶
        const val kShapeChemistryDownair = 4009; //向下排气法
        const val kShapeChemistryDropPipe = 4010; //降低滴定管
        const val kShapeChemistryGoundPan = 4011; //玻璃圆底烧瓶
        const val kShapeChemistryHardPipe = 4012; //硬质玻璃燃烧管
        const val kShapeChemistryHornPipe = 4013; //角型漏塔
        const val kShapeChemistryJuTube = 4014; //双球U型管
        const val kShapeChemistryLongneckFilter = 4015;//长颈过滤瓶
        const val kShapeChemistryMeasureTube = 4016; //量气筒
        const val kShapeChemistryPan = 4017;//蒸发皿
        const val kShapeChemistryPearFilter = 4018;//梨形过滤瓶
        const val kShapeChemistryQipuGenerator = 4019;//启普发生器
        const val kShapeChemistryRoundBottle = 4020;// 平底烧瓶
        const val kShapeChemistrySlimBottle = 4021;//井口瓶
        const val kShapeChemistrySolidliquidAir1 = 4022; //固液气反应
        const val kShapeChemistrySolidliquidAir2 = 4023; //固液气反应
        const val kShapeChemistrySolidsolidAir = 4024; //固--固--气反应
        const val kShapeChemistrySurfacePan = 4025; // 表面皿
        const val kShapeChemsitryThreeneckBottle = 4026; // 三颈烧瓶
        const val kShapeChemistryTriangleFilter = 4027; // 三角式过滤瓶
        const val kShapeChemistryTube = 4028; // 玻璃平底试管
        const val kShapeChemistryUpair = 4029; // 向上排气法
        const val kShapeChemistryUpipe = 4030; // 升高滴定管
        const val kShapeChemistryVaporBottle = 4031; // 蒸发瓶
        const val kShapeChemistryVaporPan = 4032; // 蒸发皿
        const val kShapeChemistryVolumeBottle = 4033; // 容量瓶
        const val kShapeChemistryVolumeUpipe = 4034; // 容量滴定管
        const val kShapeChemistryWashair = 4035; // 伸入气面下的玻璃瓶及刻度线
        const val kShapeChemistryWideBottle = 4036; // 广口瓶
    
        const val kShapeChemistryAlcoholLamp1 = 4037; // 酒精灯
        const val kShapeChemistryAlcoholLamp2 = 4038; // 酒精灯
        const val kShapeChemistryAlcoholLamp3 = 4039; // 酒精灯
    
        const val kShapeChemistryBoardDrop = 4040; // 扭面 图形
        const val kShapeChemistryDryerDuct = 4041;
        const val kShapeChemistryDryerRound = 4042;
        const val kShapeChemistryDuct901 = 4043;
        const val kShapeChemistryDuct902 = 4044;
        const val kShapeChemistryDuctDucttape = 4045;
        const val kShapeChemistryDuctRubber = 4046;
        const val kShapeChemistryDuctStraight = 4047;
        const val kShapeChemistryDuctT = 4048;
        const val kShapeChemistryDuctY = 4049;
        const val kShapeChemistryDucttape = 4050;
        const val kShapeChemistryNetAsbestos = 4051;
        const val kShapeChemistryPanPlier = 4052;
        const val kShapeChemistryPlier = 4053;
        const val kShapeChemistrySliceGlass = 4054;
        const val kShapeChemistrySpoon = 4055;
        const val kShapeChemistryStickGlass = 4056;
        const val kShapeChemistryTableCircle = 4057;
        const val kShapeChemistryTablePlier = 4058;
        const val kShapeChemistryTriangleEarth = 4059;
        const val kShapeChemistryTubeLong = 4060;
        const val kShapeChemistryTubePlier = 4061;
        /**
         * 4062 is the upper bound of the 3000..4062 range in buildShape. A code added above it
         * would fall through to null unless that bound is raised.
         */
        const val kShapeChemistryWaterPlier = 4062; // 水槽图形
        
        // Build a shape with description.
        fun buildShape(shapeType:Int, shapeDescription:SCShapeDescription): SCShapeGeneric? {
            // Starts as null and stays null when no branch matches, which buildShape reports as
            // its result.
            var shape : SCShapeGeneric? = null
            // Free drawing returns null on purpose, so callers must not expect an object for every
            // code.
            if (shapeType == kShapeFreeDraw) {
            } else if ((shapeType == kShapeAxisLine) || (shapeType == kShapeAxisLineMarked)) {
                // Assigning mShapeType right after construction keeps the exact variant code,
                // because several codes share one class here.
                shape = SCShapeAxisLine()
                shape.mShapeType = shapeType
            } else if ((shapeType == kShapeCoordinateSystem) ||
                (shapeType == kShapeCoordinateSystemMarked) ||
                (shapeType == kShapeCoordinateSystemMeshed) ||
                (shapeType == kShapeCoordinateSystemTightMeshed)) {
                shape = SCShapeCoordinates()
                shape.mShapeType = shapeType
            } else if ((shapeType == kShapeRightCoordinate) ||
                (shapeType == kShapeRightCoordinateMarked) ||
                (shapeType == kShapeRightCoordinateMeshed) ||
                (shapeType == kShapeRightCoordinateTightMeshed)) {
                shape = SCShapeRightCoordinate()
                shape.mShapeType = shapeType
            } else if (shapeType == kShapeAngleMeter) {
                // The angle meter is drawn through the floating-image class rather than a
                // dedicated class.
                shape = SCShapeFloatingImage()
                shape.mShapeType = shapeType
            } else if (shapeType == kShapeTabular) {
                // No mShapeType is assigned in this branch, so the object keeps whatever type its
                // class provides.
                shape = SCShapeTabular()
            } else if ((shapeType == kShapeLine) ||
                (shapeType == kShapeLineDotted) ||
                (shapeType == kShapeLineUnidirectional) ||
                (shapeType == kShapeLineSegment)) {
                shape = SCShapeLine();
                shape.mShapeType = shapeType
            } else if (shapeType == kShapeTriangle) {
                shape = SCShapeTriangle()
            } else if (shapeType == kShapeTriangleRight) {
                shape = SCShapeTriangleRight()
            } else if (shapeType == kShapeTriangleIsosceles) {
                shape = SCShapeTriangleIsosceles()
            } else if (shapeType == kShapeTriangleIsoscelesRight) {
                shape = SCShapeTriangleIsoscelesRight()
            } else if (shapeType == kShapeTriangleEqualLateral) {
                shape = SCShapeTriangleEqualLateral()
            } else if (shapeType == kShapeTriangleFixedAngle) {
                shape = SCShapeTriangleFixedAngle()
            } else if (shapeType == kShapeAngle) {
                shape = SCShapeAngle()
            } else if (shapeType == kShape4Edges) {
                shape = SCShapeFourEdged()
            } else if (shapeType == kShapeRectangle) {
                shape = SCShapeRectangle()
            } else if (shapeType == kShapeSquare) {
                shape = SCShapeSquare()
            } else if (shapeType == kShapeRhombus) {
                shape = SCShapeRhombus()
            } else if (shapeType == kShapeParallelogram) {
                shape = SCShapeParalleogram()
            } else if (shapeType == kShapeTrapezoid) {
                shape = SCShapeTrapezoid()
            } else if (shapeType == kShapeTrapezoidRight) {
                shape = SCShapeTrapezoidRight()
            } else if (shapeType == kShapeTrapezoidIsosceles) {
                shape = SCShapeTrapezoidIsosceles()
            } else if (shapeType == kShapePolygon) {
                shape = SCShapePolygon()
            } else if (shapeType == kShapeCircle) {
                shape = SCShapeCircle()
            } else if (shapeType == kShapePartialCircle) {
                shape = SCShapePartialCircle()
            } else if (shapeType == kShapeEllipse) {
                shape = SCShapeEllipse()
            } else if (shapeType == kShapeCuboid) {
                shape = SCShapeCuboid()
            } else if (shapeType == kShapeCube) {
                shape = SCShapeCube()
            } else if (shapeType == kShapeGlobe) {
                shape = SCShapeGlobe()
            } else if (shapeType == kShapeCone) {
                shape = SCShapeCone()
            } else if (shapeType == kShapeCylinder) {
                shape = SCShapeCylinder()
            } else if (kShapeLinear <= shapeType && kShapeXYToteLevel >= shapeType) {
                shape = SCShapeAnalyticals()
                shape.mShapeType = shapeType
            } else if (shapeType == kShapeCuttingBoxPaste || shapeType == kShapeCuttingBoxToTop) {
                shape = SCShapeCuttingBox()
                // Cutting boxes built here always have their cutting buttons turned on, for both
                // the paste and the to-top variant.
                shape.mCuttingButtonsEnabled = true
                shape.mShapeType = shapeType
            } else if (shapeType == kShapeFloatingImage) {
                shape = SCShapeFloatingImage()
                shape.mShapeType = kShapeFloatingImage
                // The plain floating image is the only floating-image case whose expansion is
                // turned off here; the other floating-image branches leave that flag untouched.
                shape.mExpansionEnabled = false
            } else if (shapeType == kShapeTrianglePyramid) {
                shape = SCShapeTrianglePyramid()
                shape.mShapeType = kShapeTrianglePyramid
            } else if (shapeType == kShapeSquarePyramid) {
                shape = SCShapeSquareParamid()
                shape.mShapeType = kShapeSquarePyramid
            } else if (kShapeSlider <= shapeType && kShapeChemistryWaterPlier >= shapeType) {
                shape = SCShapeFloatingImage()
                shape.mShapeType = shapeType
            } else if (shapeType == kShapeMusicLine) {
                // The music staff reuses the table class, and mShapeType is not set for it here.
                shape = SCShapeTabular()
            } else if (kShapeMusicNote2 <= shapeType && kShapeMusicNoteWhole >= shapeType) {
                // Music notes and rests 5001 to 5020 become floating images that carry their own
                // code.
                shape = SCShapeFloatingImage()
                shape.mShapeType = shapeType
            } else if (shapeType == kShapePoint) {
                shape = SCShapePoint()
                shape.mShapeType = kShapePoint
            } else if (shapeType == kShapePrismTriangle) {
                shape = SCShapePrismTriangle()
                shape.mShapeType = kShapePrismTriangle
            } else if ((shapeType == kShapeUpHalfCoordinate) ||
                (shapeType == kShapeUpHalfCoordinateMarked) ||
                (shapeType == kShapeUpHalfCoordinateMeshed) ||
                (shapeType == kShapeUpHalfCoordinateTightMeshed)) {
                shape = SCShapeUpHalfCoordinate()
                shape.mShapeType = shapeType
            } else if ((shapeType == kShapeBraketsLeft) || (shapeType == kShapeBraketsRight)) {
                // Both bracket directions share one class, which receives the code so that it can
                // tell left from right.
                shape = SCShapeBrackets(shapeType)
            } else if (shapeType == kShapeCurve) {
                shape = SCShapeCurve()
            } else if ((shapeType == kShapeBigParaLeft) || (shapeType == kShapeBigParaRight)) {
                shape = SCShapeBigParantheses(shapeType)
            } else if ((shapeType in kShapeFillArrowUp..kShapeFillArrowDirectionUpRight)) {
                // Uses an inclusive IntRange check, so 1010 and 1016 both match.
                shape = SCShapeFillArrow(shapeType)
            } else if ((shapeType in kShapeArrowLeft..kShapeArrowTwoSide)) {//直线箭头
                // Matches 1000 to 1004, which also catches kShapeDrawingImageBlock because it has
                // the value 1000.
                shape = SCShapeArrow(shapeType)
            }
            // The description is attached only after a branch has produced a shape, so every built
            // shape carries the given description, whatever its class.
            shape?.apply {
                this?.mShapeDescription = shapeDescription
            }
            // Returns null for free drawing, code 0 and every code without a branch.
            return shape
        }
    }

    /**
     * The numeric type code, taken from the companion constants; buildShape sets it only in some
     * branches.
     */
    abstract var mShapeType: Int
    /**
     * Set by buildShape from its argument on every shape it builds.
     */
    abstract var mShapeDescription: SCShapeDescription
    /**
     * Receives the draw manager for setting up the graph.
     */
    abstract fun initGraph(drawManager:SCDrawManager)

    /**
     * Called with each touch point, its touch mode and the draw manager; a null response is
     * allowed.
     */
    abstract fun addTouchPoint(touchPoint:SCPointWF, touchMode:Int,
                               drawManager: SCDrawManager
    ) : SCDrawTouchResponse?

    abstract fun saveCurGraphAsTapOutside(drawManager: SCDrawManager)
    /**
     * Receives the draw manager to finish processing the graph.
     */
    abstract fun postprocessingGraph(drawManager: SCDrawManager)
}
