// Stand-in for the html-textview library's HtmlResImageGetter: only the members this app calls.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/** Finds an <img src="name"> as the drawable resource of that name; null when there is none. */
public class HtmlResImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public HtmlResImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Drawable getDrawable(String source) {
        Context context = textView.getContext();
        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
