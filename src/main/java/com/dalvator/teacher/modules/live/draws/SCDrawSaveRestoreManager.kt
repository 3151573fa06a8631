/*
 * Keeps an undo/redo history of drawing snapshots for one material page. Each snapshot holds
 * paths, background elements and the instruction index it was taken at. addSavedContents appends a
 * snapshot: it first drops any entries after the current one, and it empties the history when the
 * material or page changes. moveToPreviousSavedImage and moveToNextSavedImage step along the list.
 * The current entry is tracked by instruction index rather than list position, so each step first
 * searches the list for that index, and clearStack resets both the list and the current index to
 * -1.
 */
package com.dalvator.teacher.modules.live.draws

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath

/**
 *  保存每次重绘图像内容和相关数据
 */
class SCDrawSaveRestoreManager {

    /* 保存图像的数组 */
    private var mArrayOfSavedImages: ArrayList<SCSavedImage> = ArrayList<SCSavedImage>()

    /*
     *  当前保存的指令索引
     *  默认为-1，表示还没有保存任何图像
     */
    private var mCurrentSavedInstructionIndex: Int = -1

    /*
     *  添加新的绘制内容，用于 以后的 撤销操作
     *  @param arrayOfPaths   添加的paths（绘制动作）数组
     *  @param arrayOfBackgroundElements    添加的背景元素数组
     *  @param instructionIndex     指令索引
     *  @param materialID       当前物料的ID，用于检测是否切换了物料
     *  @param pageNum          物料的当前页，用于检测是否切换了页
     *  @param topIndex         时间轴里顶部偏移值
     */
    fun addSavedContents(
        arrayOfPaths: ArrayList<SCPath>,
        arrayOfBackgroundElements: ArrayList<SCDrawingElement>,
        instructionIndex: Int,
        materialID: Long,
        pageNum: Int,
        topIndex: Int
    ): SCSavedImage {
        // Position of the current entry, or -1 when nothing is current or its index is no longer
        // in the list; only a position before the last one starts the truncation below.
        val currentImageIndex: Int = getPositionIndexOfSavedImage(mCurrentSavedInstructionIndex)
        // 如果不是在最后
        if ((currentImageIndex in 0 until mArrayOfSavedImages.size - 1)) {
            // 删除后面的
            val start = mArrayOfSavedImages.size - 1
            // Removes size - 1 - currentImageIndex entries from the end. With 5 entries and the
            // current at position 1, positions 4, 3 and 2 go and 2 entries remain, so saving after
            // an undo discards the redo branch.
            val end = currentImageIndex + 1
            for (i in start downTo end) {
                mArrayOfSavedImages.removeAt(mArrayOfSavedImages.size - 1)
            }
        }

        if (mArrayOfSavedImages.size > 0) {
            val lastSavedImage = mArrayOfSavedImages[mArrayOfSavedImages.size - 1]
            // A different page or material starts a fresh history; clearStack also resets the
            // current index to -1, which then becomes the new entry's previous index below.
            if (lastSavedImage.mPageNum != pageNum || lastSavedImage.mMaterialID != materialID) {
                // 切换了物料或页
                clearStack()    // 清空保存队列
            }

            // Saving again at the same instruction index as the last entry adds nothing and
            // returns that entry.
            if (lastSavedImage.mInstructionIndex == instructionIndex) {
                return lastSavedImage
            }

            // Trimming starts once the list already holds MAX_NUM_OF_SAVED_IMAGES entries, so after
            // the add below it holds at most 25 entries.
            if (mArrayOfSavedImages.size >= MAX_NUM_OF_SAVED_IMAGES) {
                // 删除最旧的
                mArrayOfSavedImages.removeAt(0)
            }
        }

        // Builds the new entry by appending the passed paths and background elements to its lists
        // and recording the material, page and timeline offset it belongs to.
        val savedImage = SCSavedImage()
        savedImage.mArrayOfPaths.addAll(arrayOfPaths)
        savedImage.mArrayOfBackgroundElements.addAll(arrayOfBackgroundElements)
        savedImage.mInstructionIndex = instructionIndex
        savedImage.mMaterialID = materialID
        savedImage.mPageNum = pageNum
        savedImage.mTopOffsetIndex = topIndex

        //  添加当前保存的场景
        mArrayOfSavedImages.add(savedImage)

        // 设置刚添加的图像的上一个指令索引，如果没做任何绘图操作时为 -1
        savedImage.mPrevInstructionIndex = mCurrentSavedInstructionIndex

        // The new entry becomes current, so the next undo steps back to the entry before it.
        mCurrentSavedInstructionIndex = savedImage.mInstructionIndex

        //  去掉标志位
        for (_savedImage in mArrayOfSavedImages) {
            // The first and last flags are recomputed on every add, because truncation, trimming
            // or clearing may have moved both ends of the list.
            _savedImage.mIsFirstImage = false
            _savedImage.mIsLastImage = false
        }
        // The list holds at least the entry just added, so position 0 exists here.
        mArrayOfSavedImages[0].mIsFirstImage = true
        mArrayOfSavedImages[mArrayOfSavedImages.size - 1].mIsLastImage = true
        return savedImage
    }

    /*
     *  移动到上一个保存的图像
     */
    fun moveToPreviousSavedImage(): SCSavedImage? {
        // There is nothing to undo before the first save or after clearStack.
        if (mCurrentSavedInstructionIndex == -1) {
            return null
        }
        var currentImageIndex: Int = getPositionIndexOfSavedImage(mCurrentSavedInstructionIndex)

        // Returns null at the oldest entry, and also when the current index is not found (-1).
        if (currentImageIndex <= 0) {
            return null
        }

        if (currentImageIndex >= mArrayOfSavedImages.size) {
            return null
        }

        // For example, with instruction indices [3, 7, 12] and 12 current, position 2 becomes 1,
        // so entry 7 is returned and becomes current.
        currentImageIndex--

        val savedImage = mArrayOfSavedImages[currentImageIndex]
        mCurrentSavedInstructionIndex = savedImage.mInstructionIndex

        return savedImage
    }

    /*
     *  移动到下一个保存的图像
     */
    fun moveToNextSavedImage(): SCSavedImage? {
        if (mCurrentSavedInstructionIndex == -1) {
            return null
        }
        var currentImageIndex: Int = getPositionIndexOfSavedImage(mCurrentSavedInstructionIndex)

        if (currentImageIndex < 0) {
            return null
        }

        // The current entry is already the newest, so there is nothing to redo.
        if (currentImageIndex >= mArrayOfSavedImages.size - 1) {
            return null
        }

        // For example, with [3, 7, 12] and 7 current, entry 12 is returned and becomes current.
        currentImageIndex++

        val savedImage = mArrayOfSavedImages[currentImageIndex]
        mCurrentSavedInstructionIndex = savedImage.mInstructionIndex

        return savedImage
    }

    /*
     *  获取当前保存的图像
     */
    fun getCurrentSavedImage(): SCSavedImage? {
        if (mCurrentSavedInstructionIndex == -1) {
            return null
        }
        return getSavedImageWithInstructionIndex(mCurrentSavedInstructionIndex)
    }

    /*
     *  获取指定指令索引的图像
     *  @param targetInstructionIndex 指令索引
     */
    fun getSavedImageWithInstructionIndex(targetInstructionIndex: Int): SCSavedImage? {
        // Looks first for an exact match from the newest end, then falls back to the last entry
        // with a smaller index. With [3, 7, 12], target 10 gives 7 and target 2 gives null.
        if (mArrayOfSavedImages.size > 0) {
            //  尝试寻找命中图片
            for (i in mArrayOfSavedImages.size - 1 downTo 0) {
                val savedImage = mArrayOfSavedImages[i]
                if (savedImage.mInstructionIndex == targetInstructionIndex) {
                    return savedImage
                }
            }
            //  如果没有命中，尝试最后一个比自己小的
            for (i in mArrayOfSavedImages.size - 1 downTo 0) {
                val savedImage = mArrayOfSavedImages[i]
                if (savedImage.mInstructionIndex < targetInstructionIndex) {
                    return savedImage
                }
            }
        }
        return null
    }

    /*
     *  清空栈
     */
    fun clearStack() {
        mCurrentSavedInstructionIndex = -1
        mArrayOfSavedImages.clear()
    }

    /**
     * 查找 指令索引等于给定值的保存图像的位置，找不到时返回 -1
     */
    private fun getPositionIndexOfSavedImage(instructionIndex: Int): Int {
        if (instructionIndex == -1) {
            return -1
        }
        if (mArrayOfSavedImages.size == 0) {
            return -1
        }
        // Scans from the end, so when instruction indices are duplicated the newest position wins.
        return (mArrayOfSavedImages.size - 1 downTo 0).firstOrNull {
            mArrayOfSavedImages[it].mInstructionIndex == instructionIndex
        } ?: -1
    }

    /*
     *  可以保存的最大图像数
     */
    companion object {
        const val MAX_NUM_OF_SAVED_IMAGES: Int = 25
    }

}
