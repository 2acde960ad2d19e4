/*
 * Reads and writes comma-separated keywords through one text field. getTagList splits the current
 * text on commas and keeps the trimmed, non-empty pieces, and setTagList joins a list with ", ",
 * so reading it back gives the same keywords when none of them contains a comma.
 */
package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/** A keyword field: the keywords are typed separated by commas. */
public class EditTag extends AppCompatEditText {

    public EditTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context argument is not used; only the hint text is applied.
     */
    public void setHint(Context context, String hint) {
        setHint(hint);
    }

    /** The typed keywords, trimmed, without empty ones. */
    public List<String> getTagList() {
        List<String> list = new ArrayList<>();
        // For example, "a, ,b ," splits into "a", " " and "b " (split drops the trailing empty
        // piece), and the result is [a, b]; empty text gives an empty list.
        for (String tag : getText().toString().split(",")) {
            if (tag.trim().length() != 0) {
                list.add(tag.trim());
            }
        }
        return list;
    }

    public void setTagList(List<String> list) {
        setText(TextUtils.join(", ", list));
    }
}
