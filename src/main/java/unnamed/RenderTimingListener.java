/*
 * Stage listener that measures load and render times while the RENDER_TIMING flag is on. Entering
 * the renderer stage stamps the render start. Reaching a preloaded-loader or server-transaction
 * stage stamps the load end and sends the load time to the reporter. An error or cancel in the
 * renderer stage stores the time elapsed since the render start.
 */
package unnamed;

public final class RenderTimingListener implements StageListener {
    private final LoadTimer timer;
    private final TimingReporter recorder;

    RenderTimingListener(LoadTimer timer, TimingReporter recorder) {
        this.timer = timer;
        this.recorder = recorder;
    }

    @Override
    public final void onStateChanged(PipelineStage stage, String str) {
        // The flag is read on every event, so switching it takes effect without recreating the
        // listener.
        if (((Boolean) FlagStore.get().read(AdFlags.RENDER_TIMING)).booleanValue()) {
            if (PipelineStage.RENDERER == stage) {
                timer.setRenderStartTime(Clocks.get().now());
                return;
            }
            // Each event for either stage stamps a new end time and sends its own report.
            if (PipelineStage.PRELOADED_LOADER == stage || PipelineStage.SERVER_TRANSACTION == stage) {
                timer.setLoadEndTime(Clocks.get().now());
                TimingReporter reporter = this.recorder;
                long loadTime = timer.getLoadTime();
                ReportTask task = new ReportTask(reporter, loadTime);
                // The report runs through the reporter's dispatcher rather than inline on this
                // callback.
                reporter.dispatcher.dispatch(task);
            }
        }
    }

    @Override
    public final void onError(PipelineStage stage, String str, Throwable th) {
        if (((Boolean) FlagStore.get().read(AdFlags.RENDER_TIMING)).booleanValue() && PipelineStage.RENDERER == stage) {
            LoadTimer loadTimer = this.timer;
            // A zero start means rendering was never stamped, so no duration is stored; a start of
            // 1,000 and a now of 1,250 give 250.
            if (loadTimer.getRenderStartTime() != 0) {
                long elapsed = Clocks.get().now() - this.timer.getRenderStartTime();
                loadTimer.setRenderDuration(elapsed);
            }
        }
    }

    @Override
    public final void onCancelled(PipelineStage stage, String str) {
        if (((Boolean) FlagStore.get().read(AdFlags.RENDER_TIMING)).booleanValue() && PipelineStage.RENDERER == stage) {
            LoadTimer loadTimer = this.timer;
            // Same rule as onError: a cancelled render records how long it ran, if it was ever
            // stamped.
            if (loadTimer.getRenderStartTime() != 0) {
                long elapsed = Clocks.get().now() - this.timer.getRenderStartTime();
                loadTimer.setRenderDuration(elapsed);
            }
        }
    }

    /**
     * Resets are ignored, so timer values stay as they were.
     */
    @Override
    public final void onReset(PipelineStage stage, String str) {
    }
}
