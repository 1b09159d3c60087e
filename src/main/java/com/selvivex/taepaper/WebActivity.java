/*
 * Shows a page in a WebView, with the title and addresses passed as intent extras, either as
 * strings or as string resource ids. onCreate requests an indeterminate progress indicator and, on
 * large screens, a dimmed fixed-size floating window. Once views are bound, init resolves the ids,
 * sets up the action bar and loads the page. ProgressWebClient shows progress during each load,
 * hands the app's version name to a page script and sends mailto links to an email chooser. Menu
 * items reload the page or open it in an external browser.
 */
package com.selvivex.taepaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_web")
@OptionsMenu(resName = "activity_web")
public class WebActivity extends Activity
{
	
	@ViewById
	WebView webView;
	@Extra
	String title;
	@Extra
	Integer titleRes;
	@Extra
	String url;
	@Extra
	Integer urlRes;
	@Extra
	String browserUrl;
	@Extra
	Integer browserUrlRes;

	/**
	 * Activity.findViewById is generic since API 26; this plain form is the one the generated
	 * class's HasViews asks for.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before any content view is set, which is why these
		// calls sit in onCreate rather than in init.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		if (KioskApp.isLarge())
		{
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			// The window becomes a floating panel sized from dimension resources, with the
			// activity behind it dimmed to half.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = getResources().getDimensionPixelSize(R.dimen.web_activity_width);
			params.height = getResources().getDimensionPixelSize(R.dimen.web_activity_height);
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
		}
	}

	@AfterViews
	public void init()
	{
		// A string extra wins over its resource-id counterpart; the resource is read only when the
		// string is null, and url stays null if neither was given.
		if (title == null && titleRes != null)
			title = getString(titleRes);
		if (url == null && urlRes != null)
			url = getString(urlRes);
		if (browserUrl == null && browserUrlRes != null)
			browserUrl = getString(browserUrlRes);

		// The action bar can be null when the window has none, so it is configured only when
		// present.
		if (getActionBar() != null)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle(title);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayShowCustomEnabled(false);
		}

		webView.setWebViewClient(new ProgressWebClient());
		// JavaScript must be on for the setVersion call made in onPageFinished.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(url);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up-Navigation from ActionBar
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@OptionsItem
	void open_browser()
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// A null or empty browserUrl falls back to the address loaded in the view.
		if (browserUrl != null && browserUrl.length() > 0)
		{
			intent.setData(Uri.parse(browserUrl));
		}
		else
		{
			intent.setData(Uri.parse(url));
		}
		startActivity(intent);
	}

	@OptionsItem
	void reload()
	{
		webView.reload();
	}

	private class ProgressWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			WebActivity.this.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			WebActivity.this.setProgressBarIndeterminateVisibility(false);
			
			try 
			{
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				String sVersion = info.versionName;
				
				// Runs after every finished load, including reloads and followed links, and calls
				// the page's setVersion function with the version name.
				webView.loadUrl(String.format("javascript:setVersion('%s');", sVersion));						
			} 
			catch (PackageManager.NameNotFoundException e) 
			{				
				e.printStackTrace();
			}			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true tells the WebView the link is handled here; only mailto links are
			// intercepted, so every other link loads in the view.
			if (url.startsWith("mailto:"))
			{
				final String mail = url.replaceFirst("mailto:", "");
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });

				WebActivity.this.startActivity(Intent.createChooser(intent, "Email senden"));
			}
			else
			{
				// handle as normal link
				return false;
			}

			return true;
		}
	}
}
