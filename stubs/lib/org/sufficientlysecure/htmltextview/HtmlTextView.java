// Stand-in for the html-textview library's HtmlTextView: only the members this app calls.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that shows HTML. */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Renders the HTML, loading images through imageGetter; links can be tapped. */
    @SuppressWarnings("deprecation")
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        if (Build.VERSION.SDK_INT >= 24) {
            setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        } else {
            setText(Html.fromHtml(html, imageGetter, null));
        }
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
