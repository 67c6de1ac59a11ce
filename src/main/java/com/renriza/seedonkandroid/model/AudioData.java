/*
 * Plays raw 16-bit mono PCM through one AudioTrack in streaming mode, created on first use. The
 * first write builds the track at 16000 Hz, or 8000 Hz when constructed with is8K true. It then
 * sizes the buffer, sets full volume and starts playback; later writes only append samples. stop
 * halts the existing track, and write never rebuilds or restarts it once it exists.
 */
package com.renriza.seedonkandroid.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.renriza.mobilesdk.LogUtils;

/**
 * Audio Data bean for audio playback
 */
public class AudioData {

    /**
     * Null until the first write succeeds in building a track; after that it is reused for every
     * write.
     */
    private AudioTrack m_audioTrack = null;

    /**
     * Getter for m_is8K
     * 
     * @return the m_is8K
     */
    public boolean is8K() {
        return m_is8K;
    }

    /**
     * Fixed at construction. It chooses both the sample rate and the buffer rounding rule.
     */
    private boolean m_is8K = false;

    public AudioData() {

    }

    public AudioData(boolean is8K) {
        m_is8K = is8K;
    }

    public void stop() {
        if (m_audioTrack != null) {
            m_audioTrack.stop();
        }
    }

    public void write(short[] sbuffer, byte[] bbuffer, int len) {
        // sbuffer takes precedence, and bbuffer is used only when sbuffer is null. len counts
        // elements of the chosen array, shorts or bytes. Any Exception, including a failure to
        // build the track, is caught and printed here, so none reaches the caller.
        try {

            if (m_audioTrack == null) {

                if (!m_is8K) {

                    int intSize;
                    try {
                        intSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        LogUtils.println("---- intSize=" + intSize);
                    } catch (Exception e) {
                        intSize = 5120;
                    }

                    // make sure the audio buffer size is multiple of the
                    // header
                    // size
                    intSize = (int) Math.ceil(intSize / 640.0) * 640;
                    LogUtils.println("----- 3 intSize=" + intSize);
                    // The line above rounds up to a multiple of 640; for example, a minimum of
                    // 1000 becomes ceil(1000/640)=2, so 1280. A negative error code from
                    // getMinBufferSize rounds to 0, which this replaces with 5120.
                    if (intSize <= 0) {
                        intSize = 5120;
                    }
                    try {
                        // If the constructor with CHANNEL_OUT_MONO throws, it is retried with
                        // CHANNEL_CONFIGURATION_MONO. If that also throws, the outer catch leaves
                        // the track null, so the next write tries again.
                        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                intSize, AudioTrack.MODE_STREAM);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.println("---- exception intSize=" + intSize);
                        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize,
                                AudioTrack.MODE_STREAM);
                    }
                } else {

                    int intSize;
                    try {
                        intSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    } catch (Exception e) {
                        // If the size query throws, the 8 kHz path falls back to two chunks of
                        // len.
                        intSize = len * 2;
                    }

                    // make sure the audio buffer size is multiple of the header
                    // size
                    intSize = (int) Math.ceil(intSize / (double) len) * len;

                    LogUtils.println("------ 5 intSize=" + intSize);
                    // The 8 kHz size is rounded to a multiple of len instead; for example, a
                    // minimum of 700 with len 320 becomes 960. A negative error code rounds to 0
                    // and falls back to two chunks.
                    if (intSize <= 0) {
                        intSize = len * 2;
                    }

                    try {
                        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize,
                                AudioTrack.MODE_STREAM);
                    } catch (Exception e) {
                        e.printStackTrace();
                        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize,
                                AudioTrack.MODE_STREAM);
                    }
                }

                // Full gain is set on both channels and play starts before the first write, so
                // streamed data plays as soon as it is written.
                m_audioTrack.setStereoVolume((float) 1, (float) 1);
                m_audioTrack.play();
            }

            int rc = 0;

            if (sbuffer != null) {
                rc = m_audioTrack.write(sbuffer, 0, len);
            } else if (bbuffer != null) {
                rc = m_audioTrack.write(bbuffer, 0, len);
            }
            // Error codes and short writes, where fewer than len elements are accepted, are only
            // logged. The rest of the buffer is not retried.
            if (rc == AudioTrack.ERROR_INVALID_OPERATION) {
                LogUtils.println(" AudioTrack.ERROR_INVALID_OPER");
            } else if (rc == AudioTrack.ERROR_BAD_VALUE) {
                LogUtils.println(" AudioTrack.ERROR_BAD_VALUE");
            } else if (rc != len) {
                LogUtils.println(" AudioTrack.Others");
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
