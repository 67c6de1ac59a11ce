package com.renriza.mobilesdk;

import android.media.AudioFormat;

/**
 * Audio player
 */
public class AudioPlayer {
	private boolean use8K = false;
	private byte[] buffer = null;              ///< audio output buffer
	private int bufferCapacity = 65536;      ///< audio buffer capacity
	private int readPos = 0;                   ///< index to read next audio data
	private int writePos = 0;                  ///< index to put next audio data
	private int bufferedBytes = 0;             ///< bytes buffered
	private int prebufferSize = 8000;          ///< prebuffer size
	private boolean buffering = false;         ///< buffering audio flag
	private Object lock = new Object();        ///< audio buffer lock
	private int frameSize = 640;               ///< frame size
	private boolean running = false;  ///< the playback thread exits when this becomes false
	private boolean started = false;
	
	/**
	 * Audio player constructor
	 * @param useSample8K whether use 8K sample rate 
	 */

	public AudioPlayer(boolean useSample8K)
	{
		this.use8K = useSample8K;
		this.buffer = new byte[bufferCapacity];
	}
	
	/**
	 * get if use 8K sample rate
	 * @return returns true if use 8K sample rate, otherwise false.
	 */
	public boolean is8K() { return this.use8K; }
	
	/**
	 * Stops audio player
	 */
	public void stop()
	{	
		LogUtils.println("----AudioPlayer stop");
		running = false;
	}
	
	/**
	 * Writes raw audio data
	 * @param sbuffer not used
	 * @param pcm PCM audio data
	 * @param length number of bytes in pcm
	 */
	public void write(short sbuffer[], byte pcm[], int length)
	{
		// The playback thread starts on the first write, and started is never reset. After stop(),
		// later writes are dropped and no thread is started again.
		if (started == false) {
		      running = true;
		      started = true;
		      new Thread(this.playbackTask).start();
		}
		if ((pcm != null) && (running == true))
		{
			synchronized(lock) {
				// Growing unwraps the pending bytes to the start of a new array. Capacity doubles,
				// or doubles plus length if that is still too small. E.g. capacity 65536 with
				// 60000 buffered and a 10000-byte write becomes 131072, with readPos 0 and
				// writePos 60000.
				if (bufferedBytes + length > bufferCapacity) {
					byte old[] = new byte[bufferedBytes];
					if (readPos + bufferedBytes <= bufferCapacity) {
						System.arraycopy(buffer, readPos, old, 0, bufferedBytes);
					} else {
						int tail = bufferCapacity - readPos;
						System.arraycopy(buffer, readPos, old, 0, tail);
						System.arraycopy(buffer, 0, old, tail, bufferedBytes - tail);
					}
					int oldCapacity = bufferCapacity;
					bufferCapacity *= 2;
					if (bufferedBytes + length > bufferCapacity) {
						bufferCapacity += length;
					}
					LogUtils.println("------Audio Player increase buffer size from "+oldCapacity+" -> "+bufferCapacity);
					buffer = null;
					buffer = new byte[bufferCapacity];
					readPos = 0;
					writePos = bufferedBytes;
					System.arraycopy(old, 0, buffer, 0, bufferedBytes);
				}
				
				// Invariant: bufferedBytes counts the bytes from readPos forward to writePos
				// around the ring, so a full ring has readPos equal to writePos.
				if (writePos + length <= bufferCapacity) {
					System.arraycopy(pcm, 0, buffer, writePos, length);
					writePos += length;
					if (writePos == bufferCapacity) {
						writePos = 0;
					}
				} else {
					int tail = bufferCapacity - writePos;
					int head = length - tail;
					System.arraycopy(pcm, 0, buffer, writePos, tail);
					System.arraycopy(pcm, tail, buffer, 0, head);
					writePos = head;
				}
				
				bufferedBytes += length;
				
				// Once playback has paused for lack of data, it resumes only after prebufferSize
				// (8000) bytes are queued.
				if (buffering && (bufferedBytes >= prebufferSize)) {
					buffering = false;
				}
			}
		}
	}
	
	/**
	 * Audio play thread
	 */
	private Runnable playbackTask = new Runnable()
	{
		public void run()
		{
			byte audioData[] = new byte[frameSize];
			
			int sampleRate = 8000;
			if(use8K) {
				sampleRate = 8000;
			} else {
				sampleRate = 16000;
			     
			}
			// Fully qualified because this package has its own AudioTrack class.
			int minBufSize = android.media.AudioTrack.getMinBufferSize(sampleRate, 
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			LogUtils.println("------ AudioPlayer, sampleRate="+sampleRate+", minBufferSize="+minBufSize);
			
			// A zero or negative result is an error code, so a 5120-byte default is used. The size
			// is then doubled, e.g. 5120 becomes 10240.
			if(minBufSize <= 0) {
				minBufSize = 5*1024;
			}
			minBufSize *= 2;
			 
			android.media.AudioTrack audioPlayer = null;
			try {
				audioPlayer = new android.media.AudioTrack(android.media.AudioManager.STREAM_MUSIC,
					sampleRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					minBufSize,
					android.media.AudioTrack.MODE_STREAM);
			
				LogUtils.println("start audioPlayer");
				audioPlayer.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If AudioTrack setup failed, audioPlayer may be null. Frames are still taken from the
			// ring, so it keeps draining.
			while (running == true)
			{
				try {
				    //a frame lasts 40ms at 8K and 20ms at 16K, need to use sleep .
					Thread.sleep(frameSize * 500 / sampleRate);//640block/2 bytes/8K samples/s = 40ms
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (running == false) {
					break;
				}
				
				//get audio data from buffer
				boolean hasFrame = false;
				synchronized(lock) {
					if (!buffering) {
						// With less than one frame left, the player switches to prebuffering
						// instead of playing a partial frame.
						if (bufferedBytes < frameSize) {
							buffering = true;
						} else {
							if (readPos + frameSize <= bufferCapacity) {
								System.arraycopy(buffer, readPos, audioData, 0, frameSize);
								
								readPos += frameSize;
								if (readPos == bufferCapacity) {
									readPos = 0;
								}
							} else {
								int cut = (bufferCapacity - readPos);
								int other = frameSize - cut;
								System.arraycopy(buffer, readPos, audioData, 0, cut);
								System.arraycopy(buffer, 0, audioData, cut, other);
								readPos = other;
							}
							bufferedBytes -= frameSize;
							hasFrame = true;
						}
					}
				}
			    
			    // While buffering nothing is written, so no frame is played twice.
			    if (audioPlayer != null && hasFrame) {
			    	int ret=audioPlayer.write(audioData, 0, frameSize);
			    	// Write errors skip to the next frame; the frame is not retried.
			    	if (ret == android.media.AudioTrack.ERROR_INVALID_OPERATION) {
			    		LogUtils.println(" AudioTrack.ERROR_INVALID_OPER");
			    		continue;
			    	}
			    	if (ret == android.media.AudioTrack.ERROR_BAD_VALUE) {
			    		LogUtils.println(" AudioTrack.ERROR_BAD_VALUE");
			    		continue;
			    	}
			    	if (ret != frameSize) {
			    		LogUtils.println(" AudioTrack.Others");
			    	}
			    }
			}
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
			LogUtils.println("-----AudioPlayer thread exit");
	    }
	};
}
