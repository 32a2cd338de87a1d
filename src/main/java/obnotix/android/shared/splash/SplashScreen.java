/*
 * Fills a splash layout inside the given activity, setting the title view to the app name as soon
 * as it is constructed. showImage and showText then update the image and text views on demand. The
 * activity's content view must already hold all three ids, or a lookup yields no view and the next
 * call throws.
 */
package obnotix.android.shared.splash;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import obnotix.android.shared.AppInfo;
import obnotix.android.shared.R;

public final class SplashScreen
{
    private Activity activity;

    public SplashScreen(final Activity activity)
    {
        this.activity = activity;
        String appName = AppInfo.getAppName(activity);

        TextView textView = activity.findViewById(R.id.splashTitle);
        textView.setText(appName);
    }

    public final void showImage(int drawable)
    {
        ImageView image = activity.findViewById(R.id.splashImage);
        image.setImageResource(drawable);
    }

    public final void showText(final String text)
    {
        TextView textView = activity.findViewById(R.id.splashText);
        textView.setText(text);
    }
}
