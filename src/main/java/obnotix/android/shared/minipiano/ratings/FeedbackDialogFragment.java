/*
 * Collects a free-text feedback message and posts it as JSON to the endpoint from the
 * Koin-provided FeedbackConfig. onCreate reads the "negative" argument set by newInstance.
 * onCreateView wires the close and submit buttons and keeps the button and progress bar in fields.
 * Submitting hands the trimmed text to sendFeedback, which builds the payload, swaps the submit
 * button for the progress bar and enqueues an asynchronous OkHttp call. Its callbacks return to
 * the UI thread to restore the button on failure, or to show a thanks toast and pop the back stack
 * once any response arrives.
 */
package obnotix.android.shared.minipiano.ratings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import obnotix.android.shared.di.Reporter;
import obnotix.android.shared.diagnostics.statsd.AnalyticsTracker;
import obnotix.android.shared.minipiano.AppResources;
import obnotix.android.shared.minipiano.helper.UiHelper;

public class FeedbackDialogFragment extends DialogFragment {
    /**
     * The flag is always set to true here, so dialogs created through this factory report their
     * feedback as negative.
     */
    public static FeedbackDialogFragment newInstance() {
        final Bundle args = new Bundle();
        args.putBoolean("negative", true);
        final FeedbackDialogFragment fragment = new FeedbackDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean negative;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must carry arguments, as newInstance provides; a missing "negative" key
        // reads as false.
        negative = getArguments().getBoolean("negative");
    }

    private Button submitButton;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup view = (ViewGroup)inflater.inflate(AppResources.Layout.feedbackDialog, container, false);

        view.findViewById(AppResources.Id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStack removes the top back-stack entry, so this close button relies on
                // the dialog having been added with addToBackStack, as FeedbackDialogRatingAction
                // does.
                getFragmentManager().popBackStack();
            }
        });

        final EditText messageInput = view.findViewById(AppResources.Id.feedbackMessage);
        submitButton = view.findViewById(AppResources.Id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String message = messageInput.getText().toString().trim();
                // Blank or whitespace-only input is ignored without a message. The e-mail field is
                // always sent empty from this path.
                if (message.length() > 0) {
                    sendFeedback(negative, message, "");
                }
            }
        });

        progressBar = view.findViewById(AppResources.Id.progress);
        return view;
    }

    /**
     * Sends the feedback to the configured endpoint.
     * @param isNegative Is it negative? If not, expect to be positive feedback
     * @param message the feedback text
     * @param email the sender's e-mail address, may be empty
     */
    private void sendFeedback(boolean isNegative, String message, String email) {
        try {
            final JSONObject json = new JSONObject();
            json.put("feedback_type", isNegative ? "negative" : "positive");
            json.put("message", message);
            json.put("email", email);
            json.put("package", getActivity().getPackageName());

            // The version code and name come from this app's own package. A lookup exception here
            // is caught by the outer handler, before any UI change.
            final PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            json.put("version_code", packageInfo.versionCode);
            json.put("version_name", packageInfo.versionName);
            json.put("installer", AnalyticsTracker.InstallerLookup.getInstallerPackage(getContext()));

            // Send it to the server
            FeedbackConfig config = KoinJavaComponent.get(FeedbackConfig.class);
            final OkHttpClient client = new OkHttpClient();
            // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
            final Request request = new Request.Builder().url(config.getEndpointUrl())
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).build();
            // Show progress while the request runs
            progressBar.setVisibility(View.VISIBLE);
            // Hiding the submit button keeps a second submission from being sent while one is in
            // flight. The failure callback shows the button again, and a response closes the
            // dialog instead.
            submitButton.setVisibility(View.GONE);
            try {
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back on a background thread, so view updates are posted to
                        // the UI thread. getActivity() returns null once the fragment is detached,
                        // and then the UI step is skipped.
                        Reporter.logThrowable(e);

                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    submitButton.setVisibility(View.VISIBLE);
                                    UiHelper.showToast(getContext(), getString(AppResources.StringResources.errorMessage));
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!response.isSuccessful()) {
                            // For example, a 500 reply with body "oops" is logged as an
                            // IOException reading "500;oops". If reading the body throws, only the
                            // status code is logged.
                            String errorMessage = response.code() + "";
                            ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    String bodyString = body.string();
                                    if (bodyString != null) {
                                        errorMessage += ";" + bodyString;
                                    }
                                }
                                catch (Exception e) { }
                            }
                            Reporter.logThrowable(new IOException(errorMessage));
                        }
                        // Releases the connection; a body read above is already closed.
                        response.close();

                        // Any HTTP response, successful or not, leads to the thanks toast and
                        // closing the dialog; only transport failures reach onFailure and its
                        // error toast.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);

                                    final Context context = getContext();
                                    final int msgRes = AppResources.StringResources.thanksMessage;
                                    if (context != null) {
                                        UiHelper.showToast(context, context.getString(msgRes));
                                    }

                                    // Close this
                                    getFragmentManager().popBackStack();
                                }
                            });
                        }
                    }
                });
            }
            catch (Exception e) {
                // This catch covers building and enqueueing the call; it prints the trace without
                // reporting it through Reporter.
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            // Catches JSON, package-lookup and Koin resolution errors, all raised before the
            // progress bar is shown, so the submit button stays visible.
            e.printStackTrace();
            Reporter.logThrowable(e);
        }
    }
}
