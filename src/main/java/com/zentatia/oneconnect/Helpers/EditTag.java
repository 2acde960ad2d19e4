package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyword box: the tags entered so far, as chips, followed by a text field, wrapping onto as
 * many rows as needed. Typing a comma or pressing Done turns the typed text into a tag; Backspace
 * in the empty field removes the last tag; tapping a chip removes that tag. Tags are trimmed,
 * and empty or repeated ones are dropped.
 */
public class EditTag extends ViewGroup {
    private final List<String> tags = new ArrayList<>();
    private final EditText input;
    private final int spacing;
    private final int inputMinWidth;
    private int[] lefts = new int[0];
    private int[] tops = new int[0];

    public EditTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
        inputMinWidth = dp(100);

        input = new AppCompatEditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
                    String text = input.getText().toString();
                    input.setText("");
                    addTag(text);
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int comma = text.lastIndexOf(',');
                if (comma < 0) {
                    return;
                }
                // Everything before the last comma becomes tags; the rest stays being typed.
                String rest = text.substring(comma + 1);
                for (String part : text.substring(0, comma).split(",")) {
                    addTag(part);
                }
                input.setText(rest);
                input.setSelection(rest.length());
            }
        });
        input.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && input.getText().length() == 0 && !tags.isEmpty()) {
                    removeTag(tags.size() - 1);
                    return true;
                }
                return false;
            }
        });
        addView(input, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Sets the hint shown in the text field. */
    public void setHint(Context context, String hint) {
        input.setHint(hint);
    }

    /**
     * The tags in the order entered. Text still in the field, not yet turned into a tag, is
     * included as the last one.
     */
    public List<String> getTagList() {
        List<String> list = new ArrayList<>(tags);
        String pending = input.getText().toString().trim();
        if (pending.length() != 0 && !list.contains(pending)) {
            list.add(pending);
        }
        return list;
    }

    /** Replaces all tags with the given ones and empties the text field. */
    public void setTagList(List<String> list) {
        while (!tags.isEmpty()) {
            removeTag(tags.size() - 1);
        }
        input.setText("");
        if (list != null) {
            for (String tag : list) {
                addTag(tag);
            }
        }
    }

    private void addTag(String text) {
        final String tag = text == null ? "" : text.trim();
        if (tag.length() == 0 || tags.contains(tag)) {
            return;
        }
        tags.add(tag);

        TextView chip = new TextView(getContext());
        chip.setText(tag + "  \u00D7");
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setTextColor(Color.parseColor("#333333"));
        chip.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E0E0E0"));
        background.setCornerRadius(dp(14));
        chip.setBackground(background);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = tags.indexOf(tag);
                if (index >= 0) {
                    removeTag(index);
                }
            }
        });
        // Chips come before the text field, which stays the last child.
        addView(chip, tags.size() - 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void removeTag(int index) {
        tags.remove(index);
        removeViewAt(index);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        lefts = new int[count];
        tops = new int[count];
        int[] rowOf = new int[count];
        List<Integer> rowHeights = new ArrayList<>();

        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidthSpec;
            if (child == input && widthMode != MeasureSpec.UNSPECIFIED) {
                // The field fills the rest of the row, or a whole new row when too little is left.
                if (x > 0 && maxWidth - x < inputMinWidth) {
                    rowHeights.add(rowHeight);
                    x = 0;
                    y += rowHeight + spacing;
                    rowHeight = 0;
                }
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth - x, 0), MeasureSpec.EXACTLY);
            } else if (widthMode == MeasureSpec.UNSPECIFIED) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            if (x > 0 && x + childWidth > maxWidth) {
                rowHeights.add(rowHeight);
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            lefts[i] = x;
            tops[i] = y;
            rowOf[i] = rowHeights.size();
            x += childWidth;
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        rowHeights.add(rowHeight);
        // Each child is centred vertically in its row.
        for (int i = 0; i < count; i++) {
            tops[i] += (rowHeights.get(rowOf[i]) - getChildAt(i).getMeasuredHeight()) / 2;
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = Math.min(getChildCount(), lefts.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + lefts[i];
            int top = getPaddingTop() + tops[i];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
