/*
 * Builds a full-size LinearLayout holding one full-size WebView, set up in code rather than
 * inflated.
 */
package cn.org.bjca.signet.main;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class DynamicLayout extends LinearLayout {

	public DynamicLayout(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(mParams);
		// ARGB value with alpha 0x01, so the background is almost fully transparent.
		this.setBackgroundColor(0x01000000);
		WebView wv = new WebView(context);
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		wv.setLayoutParams(webViewParams);
		addView(wv);
	}
}
