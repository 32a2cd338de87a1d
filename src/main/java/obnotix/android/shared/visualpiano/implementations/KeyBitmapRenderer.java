/*
 * Each key draws from a bitmap built at its exact size. createBitmap builds it, and the shared
 * cache stores it under cacheKey, so keys that look alike reuse one bitmap. drawKey then paints
 * press shading and the circle over it. Subclasses choose drawables by overriding getKeyResource
 * and getBackgroundResource; the base returns -1 for both, which gives a flat colour fill. Source
 * drawables come from BitmapCache when it holds them and are decoded from resources otherwise.
 */
package obnotix.android.shared.visualpiano.implementations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import obnotix.android.shared.visualpiano.abstracts.BitmapCacheBase;
import obnotix.android.shared.visualpiano.abstracts.PianoKey;
import obnotix.music.theory.Note;
import obnotix.music.theory.NumberingScheme;

/**
 * A key drawn from a bitmap at key size: the key drawable (and its background) scaled to the key,
 * or, where a key has no drawable, a plain painted key. A pressed key is shaded and a key with the
 * circle gets a dot near its bottom.
 */
public class KeyBitmapRenderer extends PianoKey {

    private static final int WHITE_KEY = Color.parseColor("#F5F5F5");
    private static final int WHITE_KEY_DARK = Color.parseColor("#9E9E9E");
    private static final int BLACK_KEY = Color.parseColor("#212121");
    private static final int KEY_EDGE = Color.parseColor("#616161");

    protected Context context;
    protected boolean darkTheme;
    protected RegionProvider regionProvider;
    private boolean circle;
    private Paint shadePaint;
    private Paint faintShadePaint;
    /**
     * Static and created on first use, so every key with the circle shares one paint.
     */
    private static Paint circlePaint;

    public KeyBitmapRenderer(Context context, Note note, BitmapCacheBase bitmapCache, boolean darkTheme) {
        super(note, bitmapCache);
        this.context = context;
        this.darkTheme = darkTheme;
        shadePaint = new Paint();
        // Default press shade; setShadePaint replaces it, as OrangeShadeKeyFactory does.
        shadePaint.setColor(Color.argb(120, 33, 150, 243));
    }

    /**
     * Drawable of a white key by its letter number (A = 0), see StyledKeyLabel.resourceFor.
     */
    public static int resourceFor(int number, boolean highlighted, boolean hinted, boolean dark) {
        // The number indexes NumberingScheme.values(), so it must lie within that enum's range or
        // the lookup throws.
        return StyledKeyLabel.resourceFor(NumberingScheme.values()[number], highlighted, hinted, dark);
    }

    public static int getDefaultStyle(boolean dark) {
        return StyledKeyLabel.getDefaultStyle(dark);
    }

    /**
     * Decodes a drawable at the smallest power-of-two reduction that still covers reqWidth by
     * reqHeight.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight and returns no bitmap.
        BitmapFactory.decodeResource(res, resId, options);

        int sampleSize = 1;
        // Halves while both halved sides still cover the request. Example: a 400x800 drawable for
        // a 90x180 key passes at 200x400 and at 100x200, then stops because 50x100 is too small;
        // sampleSize is 4, and drawBitmap later scales the result to the key.
        while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public void enableCircle() {
        circle = true;
    }

    public void setShadePaint(Paint paint) {
        shadePaint = paint;
    }

    public void setFaintShadePaint(Paint paint) {
        faintShadePaint = paint;
    }

    /**
     * -1 when the key has no drawable and is painted plain.
     */
    protected int getKeyResource() {
        return -1;
    }

    protected int getBackgroundResource() {
        return -1;
    }

    @Override
    public void attachKeyboard(RegionProvider regionProvider) {
        this.regionProvider = regionProvider;
    }

    /**
     * Keys with the same drawables, colour and size look alike and share a bitmap.
     */
    String cacheKey() {
        // black and darkTheme are part of the key because the plain fill depends on them, and the
        // size because bitmaps are made at key size. Example: a plain white key in light theme at
        // 60x240 gives "-1:-1:false:false:60x240".
        return getKeyResource() + ":" + getBackgroundResource() + ":" + black + ":" + darkTheme + ":"
                + keyRect.width() + "x" + keyRect.height();
    }

    @Override
    protected void createBitmap(Rect keyRect) {
        int width = keyRect.width();
        int height = keyRect.height();
        // A key with an empty rect stores nothing, so getBitmap keeps returning null for it.
        if (width <= 0 || height <= 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Pre-loaded sources exist only in the concrete BitmapCache; with any other cache every
        // drawable is decoded from resources.
        BitmapCache sources = bitmapProvider instanceof BitmapCache ? (BitmapCache) bitmapProvider : null;

        int backgroundResource = getBackgroundResource();
        if (backgroundResource != -1) {
            // The cache holds one background, used for every key that has any background resource.
            Bitmap background = sources != null ? sources.getBackground() : null;
            if (background == null) {
                background = decodeSampledBitmap(context.getResources(), backgroundResource, width, height);
            }
            canvas.drawBitmap(background, null, bounds, paint);
        }

        int keyResource = getKeyResource();
        if (keyResource != -1) {
            NumberingScheme scheme = note.spelling().numberingScheme();
            // Mirrors the end-key choice of getKeyResource: a highlighted FIRST key or a hinted
            // THIRD key reads the end-key source.
            boolean endKey = (highlighted && scheme == NumberingScheme.FIRST) || (hinted && scheme == NumberingScheme.THIRD);
            Bitmap source = sources != null ? sources.getSource(scheme, endKey) : null;
            if (source == null) {
                source = decodeSampledBitmap(context.getResources(), keyResource, width, height);
            }
            canvas.drawBitmap(source, null, bounds, paint);
        } else {
            Paint fill = new Paint();
            // Chosen from the three constants above by key colour and then theme; this fill covers
            // the whole bitmap, including any background drawn before it.
            fill.setColor(black ? BLACK_KEY : (darkTheme ? WHITE_KEY_DARK : WHITE_KEY));
            canvas.drawRect(bounds, fill);
        }

        Paint edge = new Paint();
        edge.setStyle(Paint.Style.STROKE);
        edge.setColor(KEY_EDGE);
        // The stroke rect ends one pixel short on the right and bottom so the edge stays inside
        // the bitmap.
        canvas.drawRect(0, 0, width - 1, height - 1, edge);

        // Stored under cacheKey, so the next key with the same look gets this bitmap instead of
        // building one.
        bitmapProvider.putBitmap(this, bitmap);
    }

    @Override
    protected void drawKey(Rect rect, Canvas canvas) {
        if (pressed) {
            // Black keys use the faint paint only when one was set; otherwise every pressed key
            // uses shadePaint.
            Paint paint = black && faintShadePaint != null ? faintShadePaint : shadePaint;
            canvas.drawRect(rect, paint);
        }

        if (circle) {
            if (circlePaint == null) {
                circlePaint = new Paint();
                circlePaint.setAntiAlias(true);
                circlePaint.setColor(Color.parseColor("#ff9900"));
            }
            float radius = rect.width() * 0.2f;
            // Example: a 50px wide key gets radius 10 and a centre 25px above the bottom, which
            // leaves a 15px gap below the dot.
            canvas.drawCircle(rect.exactCenterX(), rect.bottom - radius * 2.5f, radius, circlePaint);
        }
    }
}
