package com.renriza.mobilesdk;

/**
 * Told by CheckVideoDecoderPerformance the highest frame rates this phone decodes at 720p and VGA.
 */
public interface CheckVideoDecoderPerformanceListener {

	public void OnVideoDecoderMaxFPS(int maxFps720p, int maxFpsVGA);
}
