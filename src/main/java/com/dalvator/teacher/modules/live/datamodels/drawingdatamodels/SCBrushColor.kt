/*
 * Lists brush colors, each as an eight-digit hex string in ARGB order plus a numeric value code.
 * The codes run 0 to 16 and then 100 to 118, so they do not match the ordinal.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

enum class SCBrushColor (var color: String, var value: Int)
{
    /**
     * Several entries share a string, such as SCBrushColor0, SCBrushColorBlack and
     * SCBrushColorPen, so only the enum constant or its value tells them apart.
     */
    SCBrushColor0("FF000000", 0),
    SCBrushColor1("FFFF0000", 1),
    SCBrushColor2("FFFF7C00", 2),
    SCBrushColor3("FFFFC20F", 3),
    SCBrushColor4("FF45E645", 4),
    SCBrushColor5("FF841EFF", 5),
    SCBrushColor6("FF00D0FF", 6),
    SCBrushColor7("FF3A78E6", 7),
    SCBrushColor8("FFED00CD", 8),
    SCBrushColor9("FF439F00", 9),
    SCBrushColor10("FFD2D2D2", 10),
    SCBrushColor11("FFFFFFFF", 11),

    SCBrushColor12("7FFF6363", 12),
    SCBrushColor13("7FFF22EC", 13),
    SCBrushColor14("7FFFF400", 14),
    SCBrushColor15("7F5CFF17", 15),
    SCBrushColor16("7F34FFE9", 16),

    SCBrushColorClear("00000000", 100),
    SCBrushColorBlack("FF000000", 101),
    SCBrushColorRed("FFFF0000", 102),
    SCBrushColorGreen("FF00FF00", 103),
    SCBrushColorBlue("FF0000FF", 104),
    SCBrushColorYellow("FFFFDE00", 105),

    SCBrushColorGridGray("FFDCDCE0", 106),

    /**
     * Pointer entries start with FE or FD rather than FF, so their strings differ from the
     * otherwise matching opaque colors.
     */
    SCBrushColorPointerRed("FEFF0000", 107),
    SCBrushColorPointerGreen("FE00FF00", 108),
    SCBrushColorPointerBlue("FE0000FF", 109),
    SCBrushColorPointerYellow("FEFFDE00", 110),
    SCBrushColorPointerRedArrow("FDFF0000", 111),
    SCBrushColorPointerWhiteArrow("FEFFFFFF", 112),
    SCBrushColorPointerWhiteHand("FDFFFFFF", 113),
    SCBrushColorPointerOrangePen("FEFF7F00", 114),

    SCBrushColorHighLightRed("7FFF4681", 115),
    SCBrushColorHighLightGreen("7F00FF00", 116),
    SCBrushColorHighLightYellow("7FFFF500", 117),

    SCBrushColorPen("FF000000", 118),
}
