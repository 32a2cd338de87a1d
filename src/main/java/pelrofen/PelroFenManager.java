/*
 * Holds process-wide static state around one shared main sampler: logger, delay settings, backend
 * choice and the fast-mixer flag. These settings are read only when a sampler is created, so set
 * them before initSampler. initSampler creates the sampler lazily under the class lock.
 * releaseSampler queues an async release and drops the reference unless locked, and reinitSampler
 * does both only if a sampler exists. createExportSampler builds a second sampler with no audio
 * player and a silent logger, sharing the main sampler's file cache.
 */
package pelrofen;

import android.content.Context;
import android.os.Build;

import pelrofen.PelroFen.AudioBackend;

public final class PelroFenManager {
	
	public static boolean useOboe = false;
	public static boolean useOpenSLES = false;
	/**
	 * While true, releaseSampler does nothing.
	 */
	private static boolean locked = false;
	private static DelaySettings delaySettings;
	private static SamplerLogger logger;
	private static PelroFen sampler;
	private static boolean fastMixer;
	private static AudioBackend defaultBackend = AudioBackend.AAudio;
	
	public static void setDelaySettings(final DelaySettings delaySettings) {
		PelroFenManager.delaySettings = delaySettings;
	}
	
	public static void setBackend(final AudioBackend backend) {
		defaultBackend = backend;
	}
	
	public static void setFastMixer(boolean fastMixer) {
		if (fastMixer) {
			// A true request stays true unless the device brand contains "amazon".
			PelroFenManager.fastMixer = !Build.BRAND.toLowerCase().contains("amazon"); // disable every amazon
		} else {
			PelroFenManager.fastMixer = false;
		}
	}
	
	public synchronized static PelroFen initSampler(Context context) {
		if (sampler == null) {
			try {
				sampler = new PelroFen(
						context,
						logger,
						true,
						fastMixer,
						useOpenSLES ? AudioBackend.OpenSLES : useOboe ? AudioBackend.Oboe : defaultBackend,
						AudioConfig.fromContext(context));
				
				// If the constructor throws, sampler stays null, so a later call tries again.
				sampler.applyDelaySettings(delaySettings);

				if (logger != null) {
					logger.recordStatus("NativeSynth", "init", "OK");
				}
			} catch (RuntimeException throwable) {
				if (logger != null) {
					logger.recordStatus("NativeSynth", "init", "FAILED");
				}
				throw throwable;
			}
		}
		return sampler;
	}
	
	public static PelroFen getSampler() {
		synchronized (PelroFenManager.class) {
			if (sampler != null) {
				return sampler;
			}
		}
		return null;
	}
	
	public static PelroFen createExportSampler(final Context pContext) {
		final Context context = pContext.getApplicationContext();
		// The main sampler comes first, so if it fails no export sampler is left unreleased.
		PelroFen mainSampler = initSampler(context);
		
		// Uses a no-op logger, since the constructor rejects a null one.
		PelroFen exportSampler = new PelroFen(context, new SamplerLogger() {
			public void leaveBreadcrumb(String pCrumb) {}
			
			public void recordStatus(String pCategory, String pTag, String pMessage) {}
			
			public void logException(Throwable pThrowable) {}
			
			public void logNotice(PelroFenNotice notice) {}
			
			public void recordSetting(String pGroup, String pName, String pValue) {}
		},
				false,
				false,
				AudioBackend.OpenSLES,
				AudioConfig.fromContext(pContext));
		
		// The export sampler reads samples from the main sampler's file cache instead of loading
		// its own.
		exportSampler.setSharedData(mainSampler.fetchFileCachePointer());
		exportSampler.label = "Export";
		return exportSampler;
	}
	
	public static void setLogger(SamplerLogger pLogger) {
		logger = pLogger;
	}
	
	public synchronized static void pauseSampler() {
		if (sampler != null) {
			try {
				sampler.pauseAsync();
			} catch (Throwable t) {
				if (logger != null) {
					logger.logException(t);
				}
			}
		}
	}
	
	public synchronized static void resumeSampler() {
		if (sampler != null) {
			try {
				sampler.resumeAsync();
			} catch (Throwable t) {
				if (logger != null) {
					logger.logException(t);
				}
			}
		}
	}
	
	public synchronized static void releaseSampler() {
		if (locked) {
			return;
		}
		
		if (sampler != null) {
			try {
				sampler.releaseAsync();
			} catch (Throwable t) {
				if (logger != null) {
					logger.logException(t);
				}
			}
			// The reference is cleared at once, so initSampler can build a new sampler while the
			// old release is still queued on the old sampler's executor.
			sampler = null;
		}
	}
	
	public synchronized static void reinitSampler(Context ctx) {
		if (sampler == null) {
			return;
		}
		// If locked, this returns without releasing, and initSampler then returns the same
		// existing sampler.
		releaseSampler();
		
		try {
			initSampler(ctx.getApplicationContext());
		} catch (Exception e) {
			if (logger != null) {
				logger.logException(e);
			}
		}
	}
	
	public interface SamplerLogger {
		void leaveBreadcrumb(String pCrumb);
		
		void recordStatus(String pCategory, String pTag, String pMessage);
		
		void logException(Throwable t);
		
		void logNotice(PelroFenNotice notice);
		
		void recordSetting(String pGroup, String pName, String pValue);
	}
}
