/*
 * Holds the description of an audio, video or text stream format, built once from a
 * CaptureRequests builder. The constructor copies the builder's values, turns some unset values
 * into defaults and picks the display label from the labelled entries. After that, equals,
 * hashCode and toString work only on these final fields. hashCode is cached in hashCodeCache, and
 * equals reuses that cache to reject quickly. Loading the class builds one default instance and
 * calls Utils.fieldKey for 0 to 36.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Format {
    public final int accessibilityChannel;
    public final int bitrate;
    public final int bitrateMode;
    public final int channelCount;
    public final String codecs;
    public final int codecLevel;
    public final ColorSpec colorInfo;
    public final int cryptoType;
    /**
     * Labelled entries, each a Label with a tag and a text; when the builder list is empty but a
     * label is given, the constructor replaces it with one new entry.
     */
    public final Mode drmInitData;
    /**
     * peakBitrate, or bitrate when peakBitrate is -1.
     */
    public final int effectiveBitrate;
    public final int encoderDelay;
    public final int encoderPadding;
    public final String formatId;
    public final float frameRate;
    public final int height;
    /**
     * Never null after construction: a null builder list becomes an empty list, so equals can call
     * size() directly.
     */
    public final List initDataList;
    public final String label;
    public final String language;
    public final int maxInputSize;
    public final int pcmEncoding;
    public final int peakBitrate;
    public final float pixelAspectRatio;
    public final int profileLevel;
    public final int roleFlags;
    public final int rotationDegrees;
    public final String sampleMimeType;
    public final int sampleRate;
    public final int selectionFlags;
    public final int stereoMode;
    public final long subsampleOffsetUs;
    public final int tileCols;
    public final int tileRows;
    public final int width;

    // Cached hash code; 0 means it has not been computed yet.
    public int hashCodeCache;

    static {
        // Runs once at class load; neither the default instance nor the fieldKey results are
        // stored.
        CaptureRequests builder = new CaptureRequests();
        new Format(builder);

        Utils.fieldKey(0);
        Utils.fieldKey(1);
        Utils.fieldKey(2);
        Utils.fieldKey(3);
        Utils.fieldKey(4);
        Utils.fieldKey(5);
        Utils.fieldKey(6);
        Utils.fieldKey(7);
        Utils.fieldKey(8);
        Utils.fieldKey(9);
        Utils.fieldKey(10);
        Utils.fieldKey(11);
        Utils.fieldKey(12);
        Utils.fieldKey(13);
        Utils.fieldKey(14);
        Utils.fieldKey(15);
        Utils.fieldKey(16);
        Utils.fieldKey(17);
        Utils.fieldKey(18);
        Utils.fieldKey(19);
        Utils.fieldKey(20);
        Utils.fieldKey(21);
        Utils.fieldKey(22);
        Utils.fieldKey(23);
        Utils.fieldKey(24);
        Utils.fieldKey(25);
        Utils.fieldKey(26);
        Utils.fieldKey(27);
        Utils.fieldKey(28);
        Utils.fieldKey(29);
        Utils.fieldKey(30);
        Utils.fieldKey(31);
        Utils.fieldKey(32);
        Utils.fieldKey(33);
        Utils.fieldKey(34);
        Utils.fieldKey(35);
        Utils.fieldKey(36);
    }

    /**
     * Copies every builder value. Unset values of -1 become defaults for rotation (0), aspect
     * ratio (1.0), accessibility channel (0) and crypto type (0); all other fields are copied
     * unchanged.
     */
    public Format(CaptureRequests builder) {

        String builderLabel = builder.label;
        Mode list = builder.drmInitData;

        this.formatId = builder.formatId;
        // Assigned before the label logic because both the new entry and the tag search use this
        // normalized value, not builder.codecs.
        this.codecs = Utils.normalize(builder.codecs);

        Mode labels;
        String label;
        // No entries but a builder label: one entry tagged with the codecs value is created from
        // that label.
        if (list.isEmpty() && builderLabel != null) {
            labels = ImmutableSeq.of(new Label(this.codecs, builderLabel));
            label = builderLabel;
        } else if (list.isEmpty() || builderLabel != null) {
            boolean z = true;
            // False only when the list is empty and the label is null, so z stays true and the
            // check passes.
            if (!list.isEmpty() || builderLabel != null) {
                int index = 0;
                while (true) {
                    if (index >= list.size) {
                        z = false;
                        break;
                    } else if (((Label) list.get(index)).text.equals(builderLabel)) {
                        break;
                    } else {
                        index++;
                    }
                }
            }
            // checkArgument receives false when a builder label was given but no entry's text
            // equals it.
            Checks.checkArgument(z);
            labels = list;
            label = builderLabel;
        } else {
            labels = list;
            label = ((Label) list.get(0)).text;
            int count = labels.size;
            int index = 0;
            while (true) {
                if (index >= count) {
                    break;
                } else if (TextUtils.equals(((Label) list.get(index)).tag, this.codecs)) {
                    label = ((Label) list.get(index)).text;
                    break;
                } else {
                    index++;
                }
            }
        }
        this.label = label;
        this.drmInitData = labels;
        this.bitrate = builder.bitrate;

        int backup = builder.peakBitrate;
        this.peakBitrate = backup;
        // Example: peakBitrate -1 with bitrate 128000 gives 128000, while peakBitrate 256000 gives
        // 256000 whatever bitrate is.
        this.effectiveBitrate = backup != -1 ? backup : this.bitrate;
        this.language = builder.language;
        this.sampleMimeType = builder.sampleMimeType;
        this.maxInputSize = builder.maxInputSize;
        this.roleFlags = builder.roleFlags;
        List list2 = builder.initDataList;
        this.initDataList = list2 == null ? Collections.emptyList() : list2;
        this.subsampleOffsetUs = builder.subsampleOffsetUs;
        this.width = builder.width;
        this.height = builder.height;
        this.encoderDelay = builder.encoderDelay;
        this.encoderPadding = builder.encoderPadding;
        this.frameRate = builder.frameRate;
        this.rotationDegrees = builder.rotationDegrees == -1 ? 0 : builder.rotationDegrees;
        // An unset -1.0 becomes 1.0, so an unset ratio and an explicit 1.0 compare and hash alike.
        this.pixelAspectRatio = builder.pixelAspectRatio == -1.0f ? 1.0f : builder.pixelAspectRatio;
        this.stereoMode = builder.stereoMode;
        this.colorInfo = builder.colorInfo;
        this.selectionFlags = builder.selectionFlags;
        this.sampleRate = builder.sampleRate;
        this.channelCount = builder.channelCount;
        this.pcmEncoding = builder.pcmEncoding;
        this.accessibilityChannel = builder.accessibilityChannel == -1 ? 0 : builder.accessibilityChannel;
        this.cryptoType = builder.cryptoType != -1 ? builder.cryptoType : 0;
        this.tileCols = builder.tileCols;
        this.tileRows = builder.tileRows;
        this.bitrateMode = builder.bitrateMode;
        this.profileLevel = builder.profileLevel;
        this.codecLevel = builder.codecLevel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Format format = (Format) obj;

        // Equal objects must have equal hashes, so two cached hashes that differ prove inequality
        // without any field compares. A cache of 0 means the hash is not yet known, and the
        // shortcut is skipped.
        if (this.hashCodeCache != 0 && format.hashCodeCache != 0 && this.hashCodeCache != format.hashCodeCache) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // floatToIntBits values hashCode uses. Fields never compared in this method, such as
        // roleFlags and tileRows, do not affect equality.
        if (this.bitrate != format.bitrate ||
                this.peakBitrate != format.peakBitrate ||
                this.maxInputSize != format.maxInputSize ||
                this.subsampleOffsetUs != format.subsampleOffsetUs ||
                this.width != format.width ||
                this.height != format.height ||
                this.encoderDelay != format.encoderDelay ||
                this.encoderPadding != format.encoderPadding ||
                this.rotationDegrees != format.rotationDegrees ||
                this.stereoMode != format.stereoMode ||
                this.selectionFlags != format.selectionFlags ||
                this.sampleRate != format.sampleRate ||
                this.channelCount != format.channelCount ||
                this.pcmEncoding != format.pcmEncoding ||
                this.accessibilityChannel != format.accessibilityChannel ||
                this.cryptoType != format.cryptoType ||
                this.tileCols != format.tileCols ||
                this.bitrateMode != format.bitrateMode ||
                this.profileLevel != format.profileLevel ||
                this.codecLevel != format.codecLevel ||
                Float.compare(this.frameRate, format.frameRate) != 0 ||
                Float.compare(this.pixelAspectRatio, format.pixelAspectRatio) != 0) {
            return false;
        }
        // drmInitData is never null here, because the constructor either reuses the builder list
        // it already dereferenced or creates a new one.
        if (!Objects.equals(this.formatId, format.formatId) || !Objects.equals(this.label, format.label) || !this.drmInitData.equals(format.drmInitData)) {
            return false;
        }
        if (!Objects.equals(this.language, format.language) || !Objects.equals(this.sampleMimeType, format.sampleMimeType) || !Objects.equals(this.codecs, format.codecs) || !Arrays.equals((byte[]) null, (byte[]) null) || !Objects.equals(this.colorInfo, format.colorInfo)) {
            return false;
        }
        if (this.initDataList.size() != format.initDataList.size()) {
            return false;
        }
        // Compares the lists as byte arrays by content and in order, so separate arrays holding
        // the same bytes match.
        for (int i2 = 0; i2 < this.initDataList.size(); i2++) {
            if (!Arrays.equals((byte[]) this.initDataList.get(i2), (byte[]) format.initDataList.get(i2))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed lazily; a true hash of 0 is recomputed on every call and gives the same value
        // each time.
        if (this.hashCodeCache == 0) {
            // Every field hashed here is also compared in equals, so equal objects hash alike. 527
            // is 17 times 31, and a null reference adds 0.
            int result = 527 + (formatId == null ? 0 : formatId.hashCode());
            result = result * 31 + (label == null ? 0 : label.hashCode());
            result = result * 31 + drmInitData.hashCode();
            result = result * 31 + (codecs == null ? 0 : codecs.hashCode());
            // 923521 is 31 to the fourth power, so bitrate is weighed as if three zero-valued
            // terms were folded in before it; the same holds for sampleMimeType below.
            result = result * 923521 + bitrate;
            result = result * 31 + peakBitrate;
            result = result * 31 + (language == null ? 0 : language.hashCode());
            result = result * 923521 + (sampleMimeType == null ? 0 : sampleMimeType.hashCode());
            result = result * 31 + maxInputSize;
            result = result * 31 + (int) subsampleOffsetUs;
            result = result * 31 + width;
            result = result * 31 + height;
            result = result * 31 + encoderDelay;
            result = result * 31 + encoderPadding;
            result = result * 31 + Float.floatToIntBits(frameRate);
            result = result * 31 + rotationDegrees;
            result = result * 31 + Float.floatToIntBits(pixelAspectRatio);
            result = result * 31 + stereoMode;
            result = result * 31 + selectionFlags;
            result = result * 31 + sampleRate;
            result = result * 31 + channelCount;
            result = result * 31 + pcmEncoding;
            result = result * 31 + accessibilityChannel;
            result = result * 31 + cryptoType;
            result = result * 31 + tileCols;
            result = result * 31 + bitrateMode;
            result = result * 31 + profileLevel;
            result = result * 31 + codecLevel;
            this.hashCodeCache = result;
        }
        return this.hashCodeCache;
    }

    @Override
    public final String toString() {
        // Produces Format(id, label, null, mimeType, language, effectiveBitrate, codecs, [width,
        // height, frameRate, colorInfo], [sampleRate, ...). channelCount and the closing text are
        // handed to Formats.appendAndBuild, which returns the string.
        StringBuilder sb = new StringBuilder("Format(");
        sb.append(this.formatId);
        sb.append(", ");
        sb.append(this.label);
        sb.append(", null, ");
        sb.append(this.sampleMimeType);
        sb.append(", ");
        sb.append(this.language);
        sb.append(", ");
        sb.append(this.effectiveBitrate);
        sb.append(", ");
        sb.append(this.codecs);
        sb.append(", [");
        sb.append(this.width);
        sb.append(", ");
        sb.append(this.height);
        sb.append(", ");
        sb.append(this.frameRate);
        sb.append(", ");
        sb.append(this.colorInfo);
        sb.append("], [");
        sb.append(this.sampleRate);
        sb.append(", ");
        return Formats.appendAndBuild(sb, this.channelCount, "])");
    }
}
