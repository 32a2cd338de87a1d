/*
 * Glide data fetcher that produces a piano preview Bitmap for one PianoMode and Size. loadData
 * renders synchronously with a fresh PreviewRenderer and reports either the bitmap or the thrown
 * exception to Glide's callback. The Android Context comes from Koin through a Lazy that is
 * resolved on the first load, not at construction.
 */
package obnotix.android.shared.minipiano.fragments.redesign2018.settings.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import com.bumptech.glide.Priority;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import obnotix.android.shared.minipiano.fragments.PianoFragmentActivity;

public final class PreviewFetcher implements com.bumptech.glide.load.data.DataFetcher<Bitmap>, KoinComponent {
  private final Lazy context;
  private final PianoFragmentActivity.PianoMode mode;
  private final Size size;

  public PreviewFetcher(PianoFragmentActivity.PianoMode mode, Size size) {
    this.mode = mode;
    this.size = size;
    this.context = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), (Function0) new ContextProvider((KoinComponent) this, null, null));
  }

  @Override
  public final Koin getKoin() {
    return KoinComponent.DefaultImpls.getKoin(this);
  }

  @Override
  public final void loadData(Priority priority, com.bumptech.glide.load.data.DataFetcher.DataCallback<? super Bitmap> callback) {
    try {
      Bitmap previewBitmap = new PreviewRenderer().render ( (Context) context.getValue(), mode, size );
      // render returns null for a mode it has no case for. This turns that into a
      // NullPointerException, which the catch below passes to onLoadFailed instead of handing
      // Glide a null bitmap.
      Objects.requireNonNull(previewBitmap);
      callback.onDataReady( previewBitmap );
    }
    catch (Exception e) {
      callback.onLoadFailed (e);
    }
  }

  @Override
  public final void cleanup() {}

  @Override
  public final void cancel() {}

  @Override
  public final com.bumptech.glide.load.DataSource getDataSource() {
    return com.bumptech.glide.load.DataSource.RESOURCE_DISK_CACHE;
  }

  @Override
  public final Class<Bitmap> getDataClass() {
    return Bitmap.class;
  }
}
