/*
 * Shows a help page bundled in the app's assets inside a WebView, under an action bar and, on
 * newer devices, a status bar given fixed colors. Link taps in the page go through the nested
 * WebViewClient: http links open in an external viewer, mailto links open a send intent, and any
 * other URL loads in the same WebView. The Back key first walks back through the WebView's page
 * history. A helper joins two asset files line by line into an HTML table.
 */
package com.telmelix.telmelixEnglish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Help extends ActionBarActivity {
	ActionBar actionBar;
	WebView mWebView;		
	final Activity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);
		actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(174, 52, 98)));
		// Window.setStatusBarColor exists only from API 21, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= 21) {
			this.getWindow().setStatusBarColor(Color.rgb(194, 118, 159));
		}
		
		mWebView = (WebView) findViewById(R.id.help);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With this client set, each link tap goes to shouldOverrideUrlLoading below instead of
		// the default handling.
		mWebView.setWebViewClient(new HelloWebViewClient());		
		mWebView.loadUrl("file:///android_asset/help.html");
		
	} 


	private class HelloWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the "http:" prefix matches, so an "https:" URL falls to the final else and
			// loads inside the WebView.
			if(url.startsWith("http:")) {
				Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(link);
			}
			else if (url.startsWith("mailto:")){
				String[] mailto = url.split(":");
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent .setType("text/plain");   
				emailIntent .putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mailto[1]});
				emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				startActivity(emailIntent);                              
			}
			else
				view.loadUrl(url);
			// True on every branch tells the WebView the app handled the URL itself.
			return true;
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the activity gets the
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history,
		// bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Reads assets f1 and f2 in step, one pair of trimmed lines per table row; a blank f1 line is
	 * skipped, and an f1 line starting with "=" makes the whole row bold (for example "=Verbs"
	 * beside "=Verbos").
	 */
	private String loadLessons(String f1, String f2) {
		String res = "<html><table>";

		try {

			InputStream is1 = this.getBaseContext().getAssets().open(f1);
			InputStream is2 = this.getBaseContext().getAssets().open(f2);
			

			if (is1 != null && is2 != null) {
				

				BufferedReader buffreader1 = new BufferedReader(new InputStreamReader(is1, "utf8"));

				BufferedReader buffreader2 = new BufferedReader(new InputStreamReader(is2, "utf8"));

				String line1;
				String line2;
				// Because of the && short circuit, f2 is read only after f1 yields a line, and the
				// loop stops as soon as either file ends.
				while (( line1 = buffreader1.readLine()) != null && ( line2 = buffreader2.readLine()) != null) {
					line1 = line1.trim();
					line2 = line2.trim();
					if (line1.length()>0 ) {
						if (line1.startsWith("="))
							res = res + "<tr><td><b>"+line1+"</b></td><td><b>"+line2+"</b></td></tr>";
						else  
							res = res + "<tr><td>"+line1+"</td><td>"+line2+"</td></tr>";
					}
				}

				is1.close();

				res = res + "</table></html>";
			}
		} catch (Exception e) {
			// After a failure the method still returns whatever was built so far, which lacks the
			// closing tags.
			Toast.makeText(getApplicationContext(), e.toString() + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return res;
	}

}
