/*
 * Builds once, at class load, the default still-capture options. These are stream use case
 * STILL_CAPTURE, capture count 4, flash and capture mode 0, a default resolution selection and the
 * default camera selector.
 */
package unnamed;

public final class StillCaptureDefaults {

    public static final CameraOptions DEFAULT_OPTIONS;

    static {
        StreamUseCase streamUseCase = StreamUseCase.STILL_CAPTURE;
        Integer zero = 0;
        ResolutionChoice resolutionChoice = ResolutionChoice.DEFAULT_CHOICE;
        ResolutionSelection resolutionSelection = new ResolutionSelection(AspectRatioChoice.DEFAULT_CHOICE, resolutionChoice, null, 0);
        OptionsBuilder optionsBuilder = new OptionsBuilder(1);
        CameraOption captureCountKey = UseCaseKeys.CAPTURE_COUNT;
        Integer captureCount = 4;
        // Options are inserted straight into the builder's config.
        MutableOptions config = optionsBuilder.config;
        config.insertOption(captureCountKey, captureCount);
        config.insertOption(UseCaseKeys.STREAM_USE_CASE, streamUseCase);
        config.insertOption(ImageKeys.FLASH_MODE, zero);
        config.insertOption(ImageKeys.RESOLUTION_SELECTION, resolutionSelection);
        config.insertOption(CameraOptions.CAPTURE_MODE, zero);
        config.insertOption(SelectorKeys.SELECTOR, CameraSelector.DEFAULT);
        // The snapshot is taken only after all six inserts, so it holds every option.
        DEFAULT_OPTIONS = new CameraOptions(OptionSnapshot.of(config));
    }
}
