/*
 * Stand-in for the amplify feedback-prompt library (com.github.stkent:amplify), which is not served
 * on Maven Central. Only the members the app calls, under their real names.
 */
package com.github.stkent.amplify.prompt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.stkent.amplify.prompt.interfaces.IPromptView;
import com.github.stkent.amplify.tracking.PromptInteractionEvent;
import com.github.stkent.amplify.tracking.PromptViewEvent;
import com.github.stkent.amplify.tracking.interfaces.IEvent;
import com.github.stkent.amplify.tracking.interfaces.IEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The prompt: first asks whether the user enjoys the app, then asks for a rating (yes) or for
 * feedback (no). Hidden until queryUserOpinion, and again after the last answer.
 */
public class DefaultLayoutPromptView extends LinearLayout implements IPromptView {
    private final List<IEventListener> listeners = new ArrayList<>();
    private final TextView question;
    private final Button yes;
    private final Button no;

    public DefaultLayoutPromptView(Context context) {
        this(context, null);
    }

    /**
     * Texts are fixed English strings, and no custom attributes are read from attrs. The library's
     * view, by contrast, lets its texts and looks be set through XML attributes or a config
     * object.
     */
    public DefaultLayoutPromptView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        question = new TextView(context);
        yes = new Button(context);
        no = new Button(context);
        yes.setText("Yes");
        no.setText("No");
        addView(question);
        addView(yes);
        addView(no);
        setVisibility(GONE);
    }

    @Override
    public void addPromptEventListener(IEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void queryUserOpinion() {
        setVisibility(VISIBLE);
        notify(PromptViewEvent.PROMPT_SHOWN);
        ask("Enjoying the app?", v -> {
            notify(PromptInteractionEvent.USER_INDICATED_POSITIVE_OPINION);
            ask("Would you rate it in the store?",
                    PromptInteractionEvent.USER_GAVE_POSITIVE_FEEDBACK, PromptInteractionEvent.USER_DECLINED_POSITIVE_FEEDBACK);
        }, v -> {
            notify(PromptInteractionEvent.USER_INDICATED_CRITICAL_OPINION);
            ask("Would you tell us what to improve?",
                    PromptInteractionEvent.USER_GAVE_CRITICAL_FEEDBACK, PromptInteractionEvent.USER_DECLINED_CRITICAL_FEEDBACK);
        });
    }

    private void ask(String text, PromptInteractionEvent onYes, PromptInteractionEvent onNo) {
        ask(text, v -> finish(onYes), v -> finish(onNo));
    }

    private void ask(String text, View.OnClickListener onYes, View.OnClickListener onNo) {
        question.setText(text);
        yes.setOnClickListener(onYes);
        no.setOnClickListener(onNo);
    }

    private void finish(@NonNull IEvent event) {
        setVisibility(GONE);
        notify(event);
        notify(PromptViewEvent.PROMPT_DISMISSED);
    }

    private void notify(@NonNull IEvent event) {
        for (IEventListener listener : new ArrayList<>(listeners)) {
            listener.notifyEventTriggered(event);
        }
    }
}
