// Stand-in for VideoHandle (EpMedia, an ffmpeg wrapper): the edits done on local files with Android's MediaExtractor and MediaMuxer, without re-encoding: clip (cut at key frames), merge (files of the same formats one after another) and demux (the audio track alone, kept in its codec in an MPEG-4 file). Output size, frame rate and bit rate are kept as given but need re-encoding, so the source's are kept.
package VideoHandle;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every public call first checks that each source path is an existing file, then remux copies
 * samples source by source. Timestamps are shifted so each file starts just after the last sample
 * of the one before. Progress is reported once per finished source. On any exception the output
 * file is deleted and onFailure is called instead of onSuccess.
 */
public class EpEditor {

    public enum Format {
        MP3
    }

    public static class OutputOption {
        public final String outPath;
        public int frameRate;
        public int bitRate;
        private int width;
        private int height;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    private interface TrackFilter {
        boolean accept(String mime);
    }

    private static final TrackFilter ALL_TRACKS = new TrackFilter() {
        @Override
        public boolean accept(String mime) {
            return mime.startsWith("video/") || mime.startsWith("audio/");
        }
    };

    /** Copies the accepted tracks of each source, one after another, into one MPEG-4 file. */
    private static void remux(List<EpVideo> sources, String outPath, TrackFilter filter, OnEditorListener listener) throws Exception {
        File out = new File(outPath);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        List<String> trackMimes = new ArrayList<>();
        List<Integer> muxerTracks = new ArrayList<>();
        boolean started = false;
        long offsetUs = 0;
        ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (int s = 0; s < sources.size(); s++) {
                EpVideo source = sources.get(s);
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(source.getVideoPath());
                    List<Integer> sourceToMuxer = new ArrayList<>(Collections.nCopies(extractor.getTrackCount(), -1));
                    for (int t = 0; t < extractor.getTrackCount(); t++) {
                        MediaFormat format = extractor.getTrackFormat(t);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime == null || !filter.accept(mime)) continue;
                        int index = trackMimes.indexOf(mime);
                        if (index < 0) {
                            if (started) continue; // a track kind the first source lacked
                            trackMimes.add(mime);
                            muxerTracks.add(muxer.addTrack(format));
                            index = trackMimes.size() - 1;
                        }
                        sourceToMuxer.set(t, muxerTracks.get(index));
                        extractor.selectTrack(t);
                    }
                    if (!started) {
                        if (muxerTracks.isEmpty()) throw new IllegalStateException("no track to copy");
                        muxer.start();
                        started = true;
                    }
                    long startUs = source.isClip() ? (long) (source.getClipStart() * 1_000_000L) : 0;
                    long endUs = source.isClip() ? startUs + (long) (source.getClipDuration() * 1_000_000L) : Long.MAX_VALUE;
                    if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    long firstUs = -1;
                    long lastUs = 0;
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) break;
                        long timeUs = extractor.getSampleTime();
                        if (timeUs > endUs) break;
                        int muxerTrack = sourceToMuxer.get(extractor.getSampleTrackIndex());
                        if (firstUs < 0) firstUs = timeUs;
                        info.offset = 0;
                        info.size = size;
                        info.presentationTimeUs = offsetUs + timeUs - firstUs;
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(muxerTrack, buffer, info);
                        lastUs = Math.max(lastUs, info.presentationTimeUs);
                        extractor.advance();
                    }
                    offsetUs = lastUs + 1;
                } finally {
                    extractor.release();
                }
                if (listener != null) listener.onProgress((s + 1f) / sources.size());
            }
        } finally {
            try {
                if (started) muxer.stop();
            } finally {
                muxer.release();
            }
        }
    }

    private static void run(List<EpVideo> sources, String outPath, TrackFilter filter, OnEditorListener listener) {
        try {
            for (EpVideo source : sources) {
                if (!new File(source.getVideoPath()).isFile()) throw new IllegalArgumentException("no file " + source.getVideoPath());
            }
            remux(sources, outPath, filter, listener);
        } catch (Exception e) {
            new File(outPath).delete();
            listener.onFailure();
            return;
        }
        listener.onSuccess();
    }

    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener listener) {
        run(Collections.singletonList(epVideo), outputOption.outPath, ALL_TRACKS, listener);
    }

    public static void merge(List<EpVideo> epVideos, OutputOption outputOption, OnEditorListener listener) {
        if (epVideos.isEmpty()) {
            listener.onFailure();
            return;
        }
        run(epVideos, outputOption.outPath, ALL_TRACKS, listener);
    }

    public static void demuxer(String videoIn, String out, Format format, OnEditorListener listener) {
        run(Collections.singletonList(new EpVideo(videoIn)), out, new TrackFilter() {
            @Override
            public boolean accept(String mime) {
                return mime.startsWith("audio/");
            }
        }, listener);
    }
}
