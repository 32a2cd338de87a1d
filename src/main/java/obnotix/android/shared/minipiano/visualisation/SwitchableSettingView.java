/*
 * A settings row with a title, an optional summary and a switch, whose initial values come from
 * styled attributes. A click anywhere on the row toggles the switch, but only while the switch is
 * enabled. Check changes reach callers through the listener set on the switch.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.SwitchRowBinding;

public final class SwitchableSettingView extends FrameLayout {

    public static final int GONE_VISIBILITY = GONE;

    private final SwitchRowBinding binding;

    private static final void toggleOnRootClick(SwitchableSettingView settingView, View view) {
        // toggle() goes through setChecked, so a registered checked-change listener fires. When
        // the switch is disabled, a click does nothing.
        if(settingView.binding.switchCompat.isEnabled()) {
            settingView.binding.switchCompat.toggle();
        }
    }

    public SwitchableSettingView(@NonNull Context context) {
        this(context, null);
    }

    public SwitchableSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        SwitchRowBinding binding = SwitchRowBinding.inflate(LayoutInflater.from(context), this);
        this.binding = binding;
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.Styleable.SettingView);
        CharSequence title = attributes.getString(AppResources.Styleable.SettingView_title);
        CharSequence summary = attributes.getString(AppResources.Styleable.SettingView_summary);

        // The checked state is false when the attribute is absent.
        boolean checked = attributes.getBoolean(AppResources.Styleable.SettingView_checked, false);
        setTitle(title);
        setSummary(summary);
        // No listener can exist yet during construction, so setting the initial state triggers no
        // callback.
        setChecked(checked);

        // The view has no parent during construction, so getRootView() returns this view and the
        // click handler covers the whole row.
        getRootView().setOnClickListener(view -> {
            toggleOnRootClick(SwitchableSettingView.this, view);
        });

        attributes.recycle();
        // The framework will not restore the switch state, so callers must set it again with
        // setChecked.
        binding.switchCompat.setSaveEnabled(false);
    }

    public final SwitchRowBinding getBinding() {
        return binding;
    }

    public final void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // A null listener throws a NullPointerException here, before it reaches the switch.
        Intrinsics.checkNotNullParameter(listener, "");
        binding.switchCompat.setOnCheckedChangeListener(listener);
    }

    public final void setChecked(boolean checked) {
        binding.switchCompat.setChecked(checked);
    }

    public final boolean isChecked() {
        return binding.switchCompat.isChecked();
    }

    public final void setTitle(CharSequence title) {
        binding.subtitleText.setText(title);
    }

    public final void setSummary(CharSequence summary) {
        binding.titleText.setText(summary);
        CharSequence text = binding.titleText.getText();
        // A null or empty summary hides the summary view.
        boolean isVisible = !(text == null || text.length() == 0);
        binding.titleText.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        binding.subtitleText.setEnabled(enabled);
        binding.titleText.setEnabled(enabled);
        // Disabling the switch also makes row clicks do nothing, because of the isEnabled check in
        // toggleOnRootClick.
        binding.switchCompat.setEnabled(enabled);
    }
}
