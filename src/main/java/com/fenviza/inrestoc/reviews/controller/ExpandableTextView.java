package com.fenviza.inrestoc.reviews.controller;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenviza.inrestoc.R;

/**
 * A TextView for long comments: text longer than the trim length is shown cut, followed by
 * "more"; a tap shows the whole text followed by "less", and a second tap cuts it again. Setting a
 * new text (e.g. when a list row is recycled) starts collapsed.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int DEFAULT_TRIM_LENGTH = 150;
    private static final String ELLIPSIS = "\u2026 ";

    private CharSequence originalText;
    // No initialisers on these two: the TextView constructor sets them through setText first.
    private BufferType bufferType;
    private boolean trim = true;
    private int trimLength = DEFAULT_TRIM_LENGTH;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // The TextView constructor already set any android:text before the fields above existed.
        showText();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        showText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (originalText == null || text == null || !originalText.toString().equals(text.toString())) {
            trim = true;
        }
        originalText = text;
        bufferType = type;
        showText();
    }

    @Override
    public void onClick(View v) {
        if (isTrimmable()) {
            trim = !trim;
            showText();
        }
    }

    private boolean isTrimmable() {
        return originalText != null && trimLength > 0 && originalText.length() > trimLength;
    }

    private void showText() {
        // trimLength is 0 while the TextView constructor runs: the text is then shown as it is.
        if (!isTrimmable()) {
            super.setText(originalText, bufferType);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder();
        if (trim) {
            shown.append(originalText, 0, trimLength).append(ELLIPSIS)
                    .append(getResources().getString(R.string.expandable_more));
        } else {
            shown.append(originalText).append(" ")
                    .append(getResources().getString(R.string.expandable_less));
        }
        super.setText(shown, bufferType);
    }
}
