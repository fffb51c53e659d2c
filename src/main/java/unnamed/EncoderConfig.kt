/*
 * The output format of an encoder, as the muxer needs it to add a track.
 */
package unnamed

import android.media.MediaFormat

class EncoderConfig(val format: MediaFormat)
