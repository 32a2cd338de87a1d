/*
 * Glide model loader that turns a PianoFragmentActivity.PianoMode into a request for a preview
 * image. handles() accepts every model, but buildLoadData casts the model to PianoMode, so a model
 * of any other type throws ClassCastException. The mode's name becomes the cache key, and
 * PreviewFetcher receives the mode together with the target size. The screen density comes from a
 * Context that Koin resolves lazily through KoinContextProvider.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.glide;

import android.content.Context;
import android.util.Size;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;

public final class ThumbnailLoader implements ModelLoader, KoinComponent {
    private final Lazy context = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new KoinContextProvider(this, null, null));

    @Override
    public final boolean handles(Object model) {
        return true;
    }

    @Override
    public final ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        PianoFragmentActivity.PianoMode pianoMode = (PianoFragmentActivity.PianoMode) model;
        // Converts 400dp to pixels, rounding to the nearest pixel: at density 2.0 this is
        // (int)(800.0 + 0.5) = 800.
        int defaultWidth = (int) ((400.0f * ((Context) this.context.getValue()).getResources().getDisplayMetrics().density) + 0.5f);
        // Width falls back to 400dp; the height keeps a 2.5:1 aspect ratio.
        if (width == 0) {
            width = defaultWidth;
        }
        // The height is truncated: a width of 800 gives 320, and a width of 801 also gives 320
        // (from 320.4).
        return new ModelLoader.LoadData<>(new ObjectKey(pianoMode.name()), new PreviewFetcher(pianoMode, new Size(width, (int) (width / 2.5d))));
    }

    @Override
    public final Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
