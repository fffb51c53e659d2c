/*
 * The muxing side of a recording. Audio that arrives before the first video key frame waits in
 * audioBuffer; startMuxer opens the muxer once both formats are known and that frame has come,
 * writes the waiting data, and from then on writeAudioData writes audio directly. audioState 3 means
 * the recording has no audio; audioErrorCause is the first audio failure.
 */
package unnamed

import android.media.MediaMuxer
import java.util.ArrayDeque

class RecorderCore {
    val audioErrorCause: Throwable? = null
    val audioState: Int = 0
    var mediaMuxer: MediaMuxer? = null
    val stopping: Boolean = false
    val audioBuffer = AudioQueue()
    var pendingFirstVideoData: OutputBuffer? = null
    private val videoOutputConfig: EncoderConfig? = null
    var audioOutputConfig: EncoderConfig? = null
    private var videoTrack = -1
    private var audioTrack = -1

    /** Opens the muxer and writes the waiting video frame and audio; needs both formats. */
    fun startMuxer(recording: ActiveRecording?) {
        if (mediaMuxer != null || recording == null) return
        val video = videoOutputConfig ?: return
        val first = pendingFirstVideoData ?: return
        val muxer = MediaMuxer(recording.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        videoTrack = muxer.addTrack(video.format)
        audioOutputConfig?.let { audioTrack = muxer.addTrack(it.format) }
        muxer.start()
        mediaMuxer = muxer
        pendingFirstVideoData = null
        muxer.writeSampleData(videoTrack, first.data, first.info)
        first.close()
        while (true) {
            val audio = audioBuffer.pollFirst() ?: break
            writeAudioData(audio, recording)
            audio.close()
        }
    }

    fun writeAudioData(buffer: OutputBuffer, recording: ActiveRecording?) {
        val muxer = checkNotNull(mediaMuxer) { "The muxer is not started" }
        if (audioTrack >= 0) muxer.writeSampleData(audioTrack, buffer.data, buffer.info)
    }

    /** Audio waiting for the muxer, oldest first. */
    class AudioQueue : ArrayDeque<OutputBuffer>() {
        fun enqueue(buffer: OutputBuffer) {
            addLast(buffer)
        }
    }
}
