/*
 * Row view for about screens, built on the setting-row layout. It inflates the binding into
 * itself, hides the toggle, and fills its two text views from the title and summary XML
 * attributes. The title is shown in the binding's subtitle view and the summary in its title view,
 * so the getters and setters below read and write those crossed views.
 */
package obnotix.android.shared.minipiano.visualisation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.binding.SettingRowBinding;

/**
 * A custom view that mashes together a title and a body of text.
 */
public final class AboutItemView extends FrameLayout
{

    private final SettingRowBinding binding;

    public AboutItemView(@NonNull Context context)
    {
        this(context, null);
    }

    public AboutItemView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        // Inflating with this view as parent attaches the row's views to this frame, so the
        // binding's views are its children from here on.
        binding = SettingRowBinding.inflate(LayoutInflater.from(context), this);

        // Hide the custom toggle button.
        binding.toggle.setVisibility(View.GONE);

        // Read the title and summary attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.AboutItemView);
        String summary = a.getString(AppResources.Styleable.AboutItemView_summary);
        String title = a.getString(AppResources.Styleable.AboutItemView_title);

        // Set initial state with the attribute's values.
        setTitle(title);
        // setSummary also hides the summary view when the attribute is absent.
        setSummary(summary);

        // The TypedArray is recycled only after both strings have been read, since it may not be
        // used after recycle.
        a.recycle();
    }

    public SettingRowBinding getBinding() {
        return binding;
    }

    public void setTitle(@Nullable CharSequence value) {
        binding.subtitle.setText(value);
    }

    @Nullable
    public CharSequence getTitle() {
        return binding.subtitle.getText();
    }

    @Nullable
    public CharSequence getSummary() {
        return binding.title.getText();
    }

    public void setSummary(@Nullable CharSequence summary) {
        binding.title.setText(summary);
        // The text is read back from the view instead of using the argument, so null and empty
        // input both hide the view (TextView stores null as empty text).
        CharSequence text = binding.title.getText();
        binding.title.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        binding.subtitle.setEnabled(enabled);
        binding.title.setEnabled(enabled);
    }

}
