/*
 * Reasons a video reader can give for failing to open a file, passed to onOpenFileError with the
 * path.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

enum class SCVideoReaderErrorType {
    SCVideoReaderErrorTypeUnknown,
    SCVideoReaderErrorTypeFileError,
    SCVideoReaderErrorTypeCannotFindCodec,
    SCVideoReaderErrorTypeReaderError,
    SCVideoReaderErrorTypeCodecError,
    SCVideoReaderErrorTypeNotFoundVideoTrack,
    SCVideoReaderErrorTypeMediaFormatError
}
