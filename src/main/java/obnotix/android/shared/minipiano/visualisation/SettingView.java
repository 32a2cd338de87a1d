/*
 * A settings row with a title and an optional summary, both read from styled attributes. The row's
 * switch is hidden, so the row only shows text.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.SwitchRowBinding;

public final class SettingView extends FrameLayout {

    public static final int GONE_VISIBILITY = GONE;

    private final SwitchRowBinding binding;

    public SettingView(@NonNull Context context) {
        this(context, null);
    }

    public SettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.binding = SwitchRowBinding.inflate(LayoutInflater.from(context), this);
        // The TypedArray has to be recycled once both strings have been read, which happens
        // further down.
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.Styleable.SettingView);
        String title = attributes.getString(AppResources.Styleable.SettingView_title);
        String summary = attributes.getString(AppResources.Styleable.SettingView_summary);

        setTitle(title);
        setSummary(summary);
        // The shared switch row layout is used, but the switch is hidden here.
        this.binding.switchCompat.setVisibility(GONE);
        attributes.recycle();
        // With saving disabled, the switch is not restored from saved instance state.
        this.binding.switchCompat.setSaveEnabled(false);
    }

    public final SwitchRowBinding getBinding() {
        return binding;
    }

    public final void setTitle(CharSequence title) {
        this.binding.subtitleText.setText(title);
    }

    public final void setSummary(CharSequence summary) {
        this.binding.titleText.setText(summary);
        CharSequence text = this.binding.titleText.getText();

        // A null or empty summary hides the summary view, so the row shows only its title.
        boolean isVisible = !(text == null || text.length() == 0);
        this.binding.titleText.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Only the two text views change; the frame's own enabled state is left as it was.
        binding.subtitleText.setEnabled(enabled);
        binding.titleText.setEnabled(enabled);
    }
}
