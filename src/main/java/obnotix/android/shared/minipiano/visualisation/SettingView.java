package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import kotlin.jvm.internal.Intrinsics;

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

        // The row layout is inflated straight into this frame.
        SwitchRowBinding it = SwitchRowBinding.inflate(LayoutInflater.from(context), this);
        Intrinsics.checkNotNullExpressionValue(it, "");
        this.binding = it;
        // Reads the same attribute set as SwitchableSettingView.
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.Styleable.SettingView);
        Intrinsics.checkNotNullExpressionValue(attributes, "");
        String title = attributes.getString(AppResources.Styleable.SettingView_title);
        String summary = attributes.getString(AppResources.Styleable.SettingView_summary);

        setTitle((CharSequence)title);
        setSummary((CharSequence)summary);
        SwitchCompat switchCompat = this.binding.switchCompat;
        Intrinsics.checkNotNullExpressionValue(switchCompat, "");
        ((View)switchCompat).setVisibility(8);
        // Recycled only after every attribute has been read.
        attributes.recycle();
        // Every row inflates the same layout, so their switches share one id; with saving on,
        // restored state would be keyed by that shared id.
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
        TextView summaryView = this.binding.titleText;
        Intrinsics.checkNotNullExpressionValue(summaryView, "");

        View view = (View)summaryView;
        CharSequence text = this.binding.titleText.getText();

        // A null or empty summary hides its text view; 0 and 8 are View.VISIBLE and View.GONE.
        boolean isVisible = (text == null || text.length() == 0) ^ true;
        view.setVisibility(isVisible ? 0 : 8);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Only the two texts change enabled state; the frame's own state stays as it is.
        binding.subtitleText.setEnabled(enabled);
        binding.titleText.setEnabled(enabled);
    }
}
