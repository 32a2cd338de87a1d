/*
 * Owns a native sampler handle and an optional native MIDI synth handle, and forwards Java calls
 * to native methods. The constructor loads the native library and records device and setting
 * details through the logger. It then picks an audio player backend, creates the native sampler
 * bound to that player's sink (or to 0 without a player), and sets up MIDI. If any of that fails,
 * it releases the sampler and throws. Pause, resume and release run on a single-thread executor in
 * submission order, and releaseNow zeroes both handles, after which the guarded methods do
 * nothing.
 */
package pelrofen;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Debug;

import com.getkeepsafe.relinker.ReLinker;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PelroFen {
	
	/**
	 * Shared by all instances and set only after a load succeeds.
	 */
	private static boolean librariesLoaded;
	/**
	 * Non-null after a failed load, which stops any retry for the life of the process.
	 */
	private static Throwable loadError;
		
	/**
	 * Native MIDI synth handle: zero until initMidi obtains it, and zero again after releaseNow.
	 */
	private long midiPointer;
	/**
	 * Native sampler handle: zero before initNative and after releaseNow, and most methods check
	 * it before calling native code.
	 */
	private long samplerPointer;
	private Thread monitorThread;
	private boolean preloaded;
	private Player player;
	private PelroFenManager.SamplerLogger logger;
	/**
	 * Set by every pauseNow and cleared by resumeNow only when it actually resumes the native
	 * sampler.
	 */
	private boolean paused;
	private boolean fastMixer;
	private boolean midiReady;
	
	private AudioConfig config;
	private Context context;
	// One worker thread at most, which ends when idle, so a released sampler leaves no thread.
	private ExecutorService executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
	
	// for additional logging about findings audio - suppress repeated errors
	private boolean noAudioReported = false;
	
	// for differentiating external synths in logs
	public String label = "Main";
	/**
	 * Read by the monitoring loop started in the constructor. Clearing it ends that loop after at
	 * most one more 5 second sleep.
	 */
	static volatile boolean memoryLogging;
	
	/**
	 * Attempts the load at most once per process. After a failure loadError stays set and later
	 * calls return without retrying. Below API 23 with a context, ReLinker is used instead of
	 * System.loadLibrary.
	 */
	private synchronized void loadLibrary(Context context) {
		if (!librariesLoaded && loadError == null) {
			try {
				if (Build.VERSION.SDK_INT < 23 && context != null) {
					ReLinker.loadLibrary(context, "PelroFen");
				} else {
					System.loadLibrary("PelroFen");
				}
				librariesLoaded = true;
			} catch (Throwable t) {
				t.printStackTrace();
				loadError = t;
			}
		}
	}
	
	public static boolean isLoaded() {
		// Also true before any load was attempted, since only a failed load sets loadError.
		return loadError == null;
	}
	
	public PelroFen(Context context, PelroFenManager.SamplerLogger logger, boolean withPlayer, boolean fastMixer, AudioBackend backend, AudioConfig config) {
		
		// The library load runs before the argument checks, so a null logger still triggers the
		// load attempt.
		loadLibrary(context);
		
		this.config = config;
		this.logger = logger;
		this.fastMixer = fastMixer;
		
		if (logger == null)
			throw new IllegalArgumentException("No exception logger registered");
		
		if (!librariesLoaded)
			throw new RuntimeException("Native Libs could not be loaded, aborting", loadError);
		
		logger.recordSetting("PelroFen", "CPU_ABI", Build.CPU_ABI);
		logger.recordStatus("NativeSynth", "CPU_ABI", Build.CPU_ABI);
		logger.recordSetting("PelroFen", "Fastmixer", String.valueOf(fastMixer));
		logger.recordStatus("NativeSynth", "FastMixer", String.valueOf(fastMixer));
		
		// The NEON probe is a native call, so it runs only after the library loaded, and only on
		// ABIs whose name contains "arm".
		if (Build.CPU_ABI.toLowerCase().contains("arm")){
			boolean hasNeon = hasNeonSupport();
			logger.recordSetting("PelroFen", "NEON", String.valueOf(hasNeon));
			logger.recordStatus("PelroFen", "NEON", String.valueOf(hasNeon));
		}
		
		if (memoryLogging) {
			// Samples memory every 5 s on a new thread while the flag stays true. An interrupt is
			// printed and the loop keeps going.
			new Thread(new Runnable() {
				public void run() {
					while (memoryLogging) {
						logMemoryUsage();
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		
		this.context = context;
		
		new JellyBeanHelper().displayDeviceInfo(context);
		paused = false;
		
		logger.recordSetting("PelroFen", "Samplerate", String.valueOf(config.sampleRate));
		logger.recordSetting("PelroFen", "FramesPerBuffer", String.valueOf(config.framesPerBuffer / 2 / 2));
		
		try {
			if (withPlayer) {
				// Oboe takes priority. AAudio also needs API 27 or later, so AAudio requested on
				// API 26 falls through to OpenSLES.
				if (backend == AudioBackend.Oboe) {
					logger.recordSetting("PelroFen", "Player", "Oboe");
					
					try {
						OboePlayer p = new OboePlayer(this.config.sampleRate);
						// initNative runs before the player is stored, so if it throws, player
						// stays null and the exception is logged and rethrown.
						initNative(p.getNativePointer());
						this.player = p;
					} catch (Exception e) {
						logger.recordStatus("NativeSynth", "Oboe", "FAILED");
						logger.logException(e);
						throw e;
					}
				} else if (Build.VERSION.SDK_INT >= 27 && backend == AudioBackend.AAudio) {
					logger.recordSetting("PelroFen", "Player", "AAudio");
					
					try {
						AAudioPlayer p = new AAudioPlayer();
						initNative(p.getNativePointer());
						this.player = p;
					} catch (Exception e) {
						logger.recordStatus("NativeSynth", "AAudio", "FAILED");
						logger.logException(e);
						throw e;
					}
				} else {
					logger.recordSetting("PelroFen", "Player", "OpenSLES");
					
					try {
						OpenSLESPlayer p = new OpenSLESPlayer(fastMixer, this.config.sampleRate);
						initNative(p.getNativePointer());
						this.player = p;
					} catch (Exception e) {
						logger.recordStatus("NativeSynth", "OpenSLES", "FAILED");
						logger.logException(e);
						throw e;
					}
				}
				
				logger.recordSetting("PelroFen", "PlayerStats", this.player.getStats());
			} else {
				// Without a player the native sampler gets a zero audio sink, as the export
				// sampler in PelroFenManager does.
				initNative(0);
			}
			
			// MIDI setup needs samplerPointer, so it runs after initNative. If it throws, the
			// catch below releases the sampler.
			initMidi();
		} catch (Throwable t) {
			t.printStackTrace();
			// A native sampler set up before the failure is released.
			if (samplerPointer != 0)
				release(samplerPointer);
			throw new RuntimeException("Failed to setup PelroFen", t);
		}
	}
	
	public final synchronized void tune(int concertPitch) {
		if (samplerPointer != 0)
			tuneTo(samplerPointer, concertPitch);
	}
	
	public final AudioConfig getConfig() {
		return this.config;
	}
	
	public final boolean isMidiReady() {
		return midiReady;
	}
	
	private native long setupMidi(long pPelroFen, long pSonivoxSampler);
	
	private void initNative(long pAudioSink) {
		int setupFrames = config.framesPerBuffer;
		int sampleRate = config.sampleRate;
		logger.recordStatus("NativeSynth", "Device Samplerate", String.valueOf(sampleRate));
		// The native side gets the multiplied buffer size from AudioConfig, while Buffer Frames
		// logs the device frame count.
		samplerPointer = init(setupFrames, pAudioSink);
		
		int bufferFrames = config.framesPerBuffer / 2 / 2;
		logger.recordStatus("NativeSynth", "Buffer Frames", String.valueOf(bufferFrames));
		logger.recordStatus("NativeSynth", "Buffer Size", String.valueOf(setupFrames));
	}
	
	public final Player getPlayer() {
		return player;
	}
	
	private native long init(int numFramesPerBuffer, long pAudioSink);
	private native void release(long pPelroFen);
	private native void resume(long pPelroFen);
	private native void pause(long pPelroFen);
	private native void setDelaySettings(long pPelroFen, long[] pSettings);
	private native boolean hasNeonSupport();
	private native void tuneTo(long pPelroFen, int tune);
	public native void playMidi(long pSonivoxSampler, int midiValueA, int midiValueB, int midiValueC);
	public native void midiChangeInstrument(long pSonivoxSampler, int trackId, int instrument);
	public native void stopMidi(long pSonivoxSampler, int midiValueA, int midiValueB);
	public native void silenceMidi(long pSonivoxSampler, int trackId);
	public native void midiSustainPedal(long pSonivoxSampler, boolean fullsustain);
	private native boolean preload(long pPelroFen, int id, int fileDescriptor, long offset, long length);
	public native long getFileCachePointer(long pPelroFen);
	public native void setSharedDataPointer(long pPelroFen, long pSharedData);
	private native void disableMetronome(long pPelroFen);
	private native void enableMetronome(long pPelroFen, long pSonivoxSampler, long tempoBPM);
	
	/**
	 * Ignored once released. toArray supplies the settings as a long array for the native side.
	 */
	public final synchronized void applyDelaySettings(DelaySettings delaySettings) {
		if (samplerPointer != 0)
			setDelaySettings(samplerPointer, delaySettings.toArray());
	}
	
	public final synchronized boolean preloadAsset(int pId, AssetFileDescriptor aFd)
			throws IllegalAccessException, NoSuchFieldException {
		
		// When released, this returns false and leaves aFd open. Otherwise it hands the native
		// side the raw descriptor with the asset's offset and length, so only that slice of the
		// file is read.
		if (samplerPointer != 0) {
			// the native side needs the raw file descriptor number; the field is "descriptor" on
			// Android's runtime and "fd" on a desktop JVM (the Robolectric host)
			Field f;
			try {
				f = FileDescriptor.class.getDeclaredField("descriptor");
			} catch (NoSuchFieldException e) {
				f = FileDescriptor.class.getDeclaredField("fd");
			}
			f.setAccessible(true);
			// Reads the private int field of the FileDescriptor through reflection.
			int fd = f.getInt(aFd.getFileDescriptor());
			
			long len = aFd.getLength();
			long offset = aFd.getStartOffset();
			
			boolean result = preload(samplerPointer, pId, fd, offset, len);
			
			try {
				// The descriptor is closed after the native preload returns; a close failure is
				// only printed and the result is still returned.
				aFd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		return false;
	}
	
	public final synchronized void pauseAsync() {
		// Returns at once. pauseNow runs later on the executor thread, and any throwable goes to
		// the logger, not to the caller.
		executor.submit(() -> {
			try {
				pauseNow();
			} catch (Throwable throwable) {
				logger.logException(throwable);
				throwable.printStackTrace();
			}
		});
	}
	
	private synchronized void pauseNow() {
		logger.leaveBreadcrumb("Native Sampler (" + label + ") pause()");
		String stats;
		
		if (player == null) {
			stats = "null";
		} else {
			stats = player.getStats();
		}
		
		// paused is set even when already released; resumeNow checks the handle first, so it never
		// resumes a freed sampler.
		if (samplerPointer != 0)
			pause(samplerPointer);
		
		paused = true;
		
		try {
			if (player != null) {
				// Stats are logged only while the sampler is alive; releaseNow calls pauseNow
				// before zeroing the handle, so a release still logs them.
				if (!isReleased()) {
					String msg = String.format("Audio Player stats: %dms active, %dms audio processed, samplerate: %d, buffersize: %d",
							player.getActiveMillis(), player.getProcessedMillis(), player.getSampleRate(), player.getBufferSize());
					logger.leaveBreadcrumb(msg);
					
					// active for a while but nothing processed: report once
					if (player.getProcessedMillis() == 0) {
						// For example, a player active 6000 ms with 0 ms processed is reported
						// once per instance; at 3000 ms it is not yet reported. The return skips
						// the final stats record, already made in this branch.
						if (player.getActiveMillis() >= 5000 && !noAudioReported) {
							noAudioReported = true;
							logger.recordSetting("PelroFen", "PlayerStats", stats);
							String val = player.getSampleRate() + "-" + player.getBufferSize();
							logger.recordStatus("NativeSynth", "NoAudio", val);
							logger.logException(new RuntimeException("No Audio"));
							return;
						}
					}
					
					logger.recordSetting("PelroFen", "PlayerStats", stats);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.logException(e);
		}
	}
	
	public final void resumeAsync() {
		executor.submit(() -> {
			try {
				resumeNow();
			} catch (Throwable throwable) {
				logger.logException(throwable);
				throwable.printStackTrace();
			}
		});
	}
	
	private synchronized void resumeNow() {
		logger.leaveBreadcrumb("Native Sampler (" + label + ") resume()");
		
		// The native resume happens only after a pause set paused; otherwise only monitorThread,
		// if set, is interrupted.
		if (samplerPointer != 0) {
			if (paused) {
				paused = false;
				resume(samplerPointer);
			} else {
				if (monitorThread != null) {
					monitorThread.interrupt();
				}
			}
		}
	}
	
	public final synchronized void releaseAsync() {
		executor.submit(() -> {
			try {
				releaseNow();
			} catch (Throwable throwable) {
				logger.logException(throwable);
				throwable.printStackTrace();
			}
		});
	}
	
	private synchronized void releaseNow() {
		// Pausing first stops the native sampler and logs player stats while the handle is still
		// valid.
		pauseNow();
		logger.leaveBreadcrumb("Native Sampler (" + label + ") release()");
		
		// Both fields are zeroed before the native release, so this and every later guarded call
		// see a released sampler.
		final long tmpSamplerPointer = samplerPointer;
		midiPointer = 0;
		samplerPointer = 0;
		
		if (tmpSamplerPointer != 0) {
			release(tmpSamplerPointer);
		}
		
		// The flag is static, so clearing it stops the monitoring loop of every instance, not only
		// this one, and takes one final sample.
		if (memoryLogging) {
			memoryLogging = false;
			logMemoryUsage();
		}
	}
	
	private synchronized void initMidi() {
		midiReady = false;
		
		// If there is no sampler, MIDI stays uninitialized without an error. midiReady turns true
		// only after setupMidi returns.
		if (samplerPointer != 0) {
			try {
				SonivoxMidiSampler midiSampler = new SonivoxMidiSampler();
				midiPointer = midiSampler.getNativePointer();
				setupMidi(samplerPointer, midiPointer);
				midiReady = true;
				
				int libMajor = midiSampler.getVersion();
				logger.recordStatus("NativeSynth", "Sonivox", String.valueOf(libMajor));
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				logger.logException(throwable);
				logger.recordStatus("NativeSynth", "Sonivox", "FAILED");
				// Rethrown so that the constructor's catch releases the sampler and fails.
				throw throwable;
			}
		}
	}
	
	public final synchronized void playMidiMessage(int status, int data1, int data2) {
		if (midiPointer != 0)
			playMidi(midiPointer, status, data1, data2);
	}
	
	public final synchronized void stopMidiNote(int status, int note) {
		if (midiPointer != 0)
			stopMidi(midiPointer, status, note);
	}
	
	public final synchronized void silenceAllMidi() {
		// Only tracks 0 and 1 are silenced, each with its own breadcrumb.
		for (int channel : new int[]{0, 1})
			silenceMidiChannel(channel);
	}
	
	private synchronized void silenceMidiChannel(int midiTrack) {
		if (midiPointer != 0) {
			logger.leaveBreadcrumb("Native Sampler (" + label + ") midiSilenceAll");
			silenceMidi(midiPointer, midiTrack);
		}
	}
	
	public final synchronized void changeInstrument(int midiTrack, int instrument) {
		if (midiPointer != 0) {
			logger.leaveBreadcrumb("Native Sampler (" + label + ") midiChangeInstrument:" + instrument);
			logger.recordSetting("Sonivox", "Instrument", String.valueOf(instrument));
			midiChangeInstrument(midiPointer, midiTrack, instrument);
		}
	}
	
	public final synchronized void setSustain(boolean pLock) {
		if (midiPointer != 0) {
			logger.leaveBreadcrumb("Native Sampler (" + label + ") midi sustain " + pLock);
			midiSustainPedal(midiPointer, pLock);
		}
	}
	
	public final synchronized long getSamplerPointer() {
		return samplerPointer;
	}
	
	public final synchronized long getMidiPointer() {
		return midiPointer;
	}
	
	public final synchronized long fetchFileCachePointer() {
		if (samplerPointer != 0) {
			logger.leaveBreadcrumb("Native Sampler (" + label + ") getFileCachePointer()");
			return getFileCachePointer(samplerPointer);
		}
		return 0;
	}
	
	public final synchronized void setSharedData(long pSharedData) {
		if (samplerPointer != 0) {
			logger.leaveBreadcrumb("Native Sampler (" + label + ") setSharedDataPointer()");
			setSharedDataPointer(samplerPointer, pSharedData);
		}
	}
	
	public final synchronized void startMetronome(int bpm) {
		// Needs both handles, because the native metronome plays through the MIDI synth.
		if (samplerPointer != 0 && midiPointer != 0)
			enableMetronome(samplerPointer, midiPointer, bpm);
	}
	
	/** Starts the metronome, or changes its tempo, at one beat every msPerBeat milliseconds. */
	public final synchronized void setMetronomeInterval(int msPerBeat) {
		// For example, 500 ms gives 60000 / 500 = 120 bpm; integer division truncates, so 700 ms
		// gives 85 bpm.
		startMetronome(60000 / msPerBeat);
	}
	
	public final synchronized void stopMetronome() {
		if (samplerPointer != 0)
			disableMetronome(samplerPointer);
	}
	
	public void leaveBreadcrumb(String c) {
		// The constructor rejects a null logger, so this check matters only as a guard.
		if (logger != null) {
			logger.leaveBreadcrumb(c);
		}
	}
	
	public void notifyError(String message) {
		if (logger != null) {
			logger.logNotice(new PelroFenNotice(message));
		}
	}
	
	public enum AudioBackend {
		OpenSLES,
		AAudio,
		Oboe
	}
	
	public final void markPreloaded() {
		preloaded = true;
	}
	
	public final boolean isPreloaded() {
		return preloaded;
	}
	
	public final boolean isReleased() {
		// Synchronized so that a caller on another thread sees the zero written by releaseNow.
		synchronized (this) {
			return samplerPointer == 0;
		}
	}
	
	private static void logMemoryUsage() {
		// Native heap sizes come from Debug and are scaled to MiB by 1048576. The Runtime values
		// use integer division, so they are whole MiB before formatting.
		double allocated = Debug.getNativeHeapAllocatedSize() / 1048576.0;
		double available = Debug.getNativeHeapSize() / 1048576.0;
		double free = Debug.getNativeHeapFreeSize() / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		df.format(allocated);
		df.format(available);
		df.format(free);
		df.format(Runtime.getRuntime().totalMemory() / 1048576);
		df.format(Runtime.getRuntime().maxMemory() / 1048576);
		df.format(Runtime.getRuntime().freeMemory() / 1048576);
	}
}
