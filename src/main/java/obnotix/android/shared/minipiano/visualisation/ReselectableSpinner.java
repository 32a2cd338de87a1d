package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.Method;

import obnotix.android.shared.minipiano.fragments.redesign2018.dialogs.ImmersiveSpinnerHelper;

/**
 * Custom spinner that allows selecting the same item twice.
 *
 * See setSelection to see how it lets the same selection click to be delivered to the
 * app.
 */
public final class ReselectableSpinner extends AppCompatSpinner {

    public static final int GONE_VISIBILITY = View.GONE;

    // Optional listener that is called from performClick().
    private View.OnClickListener openListener;

    public ReselectableSpinner(@NonNull Context context) {
        super(context);
    }

    public ReselectableSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReselectableSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Also notifies the item selected listener when the already selected
     * position is selected again.
     */
    @Override public final void setSelection(int position, boolean animate) {
        // Must be read before the super call, which moves the selection to position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);

        /* We want same selection be delivered */
        if(sameSelected) {
            // The Spinner only fires onItemSelected when the selection changes, so only a repeated
            // position is delivered here and no selection is delivered twice.
            AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            if(listener != null) {
                listener.onItemSelected(this,
                        getSelectedView(),
                        position,
                        getSelectedItemId());
            }
        }
    }

    @Override public final void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);

        // Same rule as the two-argument overload.
        if(sameSelected) {
            AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
            if(listener != null) {
                listener.onItemSelected(this,
                        getSelectedView(),
                        position,
                        getSelectedItemId());
            }
        }
    }

    public final OnClickListener getOnOpenListener() {
        return openListener;
    }

    public final void setOnOpenListener(OnClickListener listener) {
        this.openListener = listener;
    }

    public final void detachFromWindowReflectively() {
        try {
            // Looks up onDetachedFromWindow as declared on Spinner itself; any failure is printed
            // and swallowed.
            Method m = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            m.setAccessible(true);
            m.invoke(this);
        }
        catch(Exception any) {
            any.printStackTrace();
        }
    }
    @Override public final boolean performClick() {
        // Notify the open listener first.
        if(openListener != null) {
            openListener.onClick(this);
        }

        // Let the immersive helper handle the spinner before it opens.
        ImmersiveSpinnerHelper.Companion.applyImmersiveMode(this);
        // super.performClick opens the dropdown, so the open listener and the immersive helper run
        // before it shows.
        return super.performClick();
    }
}
