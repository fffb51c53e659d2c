/*
 * Holds the mutable option set for a stream-sharing use case. The no-argument form starts with
 * empty options; the other adopts the given options, checks them and forces the stream-sharing
 * source and target class. build and buildCamera turn the same options into a config, and applyTo
 * merges another container's options in.
 */
package unnamed;

import java.util.Set;
import java.util.UUID;

public final class CameraUseCaseBuilder implements h70, UseCaseBuilder {
    public final int kind;
    public final MutableOptions options;

    public CameraUseCaseBuilder() {
        this.kind = 0;
        this.options = MutableOptions.x();
    }

    public CameraUseCaseBuilder(MutableOptions mutableOptions) {
        this.kind = 1;
        this.options = mutableOptions;
        CameraOption cameraOption = CameraOptions.TARGET_CLASS;
        // Any target class other than StreamSharingTarget is reported and rejected; an absent
        // class is allowed and is set below.
        Class cls = (Class) mutableOptions.c(cameraOption, null);
        if (cls != null && !cls.equals(StreamSharingTarget.class)) {
            Fail.f("Invalid target class configuration for ", this, ": ", cls);
            throw null;
        }
        mutableOptions.A(lq1.H, Source.STREAM_SHARING);
        mutableOptions.A(cameraOption, StreamSharingTarget.class);
        CameraOption cameraOption2 = CameraOptions.TARGET_NAME;
        // A missing target name becomes the canonical class name plus a random UUID, so each
        // builder gets a distinct name; an existing name is kept.
        if (mutableOptions.c(cameraOption2, null) == null) {
            mutableOptions.A(cameraOption2, StreamSharingTarget.class.getCanonicalName() + "-" + UUID.randomUUID());
        }
    }

    @Override
    public final MutableOptions a() {
        return this.options;
    }

    public StreamSharingUseCase build() {
        return new StreamSharingUseCase(ConfigBuilder.buildConfig(this.options));
    }

    @Override
    public lq1 buildCamera() {
        return new UseCaseHandle(ConfigBuilder.buildConfig(this.options));
    }

    public void applyTo(OptionContainer optionContainer) {
        for (CameraOption cameraOption : (Set<CameraOption>) optionContainer.d()) {
            av priority = optionContainer.getPriority(cameraOption);
            Object value = optionContainer.e(cameraOption);
            // Each copied option carries the priority it had in the source container.
            this.options.insertOptionWithPriority(cameraOption, priority, value);
        }
    }
}
