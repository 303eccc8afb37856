/*
 * Hosts a bridge-enabled web view in a fragment and shows it behind a loading and error layer
 * while pages load. setArguments and loadUrl store a final request URL (query parameters already
 * appended) plus headers, and loadRequestUrl passes them to the web view; onUserVisible loads that
 * URL again only if the web view has no page yet. MyWebViewClient and MyWebChromeClient share the
 * fields mPageStarted and mNoErrorThrows, and report start, progress, errors and completion to a
 * ViewDelegate picked in onCreateView from the progress style. Page JavaScript can call named Java
 * handlers, and Java can call page handlers, both through the bridge with string payloads.
 */
package me.galrara.webkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.galrara.appcompat.SingleFragmentActivity;
import me.galrara.appcompat.SingleFragmentActivityBase;
import me.galrara.emptylayout.EmptyLayout;
import me.galrara.utils.net.URLBuilder;
import me.galrara.utils.webview.WebViewCompat;
import me.galrara.webkit.javascript.JavascriptInterface;

import timber.log.Timber;

/**
 * Wrap a {@link WebView} in a fragment.<br>
 * The fragment implements {@link SingleFragmentActivityBase.NavigateControl}
 * so that back button presses navigate back in the web history.<br>
 * <br>
 * A {@link Bundle} argument will be accepted with the following keys:<br>
 * <li>{@code url ({@link String})}: request url</li>
 * <li>{@code params ({@link Bundle})}: url get query parameters; optional</li>
 * <li>{@code http_headers ({@link Bundle})}: http header to set when requesting
 * given url; optional</li>
 * <li>{@code will_received_title ({@link Boolean})}: whether or not set received
 * title to the hosted activity; optional</li>
 * <li>{@code progress_style ({@link Integer})}: progress style directive for
 * progress notify: {@link #PROGRESS_STYLE_DEFAULT} or
 * {@link #PROGRESS_STYLE_INDETERMINATE}.</li>
 */
public class WebViewFragment extends WebViewFragmentCompat
		implements SingleFragmentActivityBase.NavigateControl {

	/**
	 * Any value other than PROGRESS_STYLE_INDETERMINATE makes onCreateView pick
	 * DefaultViewDelegate.
	 */
	public static final int PROGRESS_STYLE_DEFAULT = 0;
	public static final int PROGRESS_STYLE_INDETERMINATE = 1;

	/**
	 * ARG_PARAMS and ARG_HTTP_HEADERS are read only when ARG_URL is present and non-empty.
	 */
	public static final String ARG_URL = "url";
	public static final String ARG_PARAMS = "params";
	public static final String ARG_HTTP_HEADERS = "http_headers";
	public static final String ARG_WILL_RECEIVE_TITLE = "will_received_title";
	public static final String ARG_PROGRESS_STYLE = "progress_style";
    /**
     * The URL saved under this key already has its query parameters built in, so a restore does
     * not append the parameters again.
     */
    public static final String SAVED_REQUEST_URL =
			"WebViewFragment:request_url";
    public static final String SAVED_REQUEST_HEADERS =
			"WebViewFragment:request_headers";
    public static final String SAVED_WILL_RECEIVE_TITLE =
			"WebViewFragment:will_received_title";
    public static final String SAVED_PROGRESS_STYLE =
			"WebViewFragment:progress_style";
    public static final String EMPTY_STRING = "";
	private static final String TAG = "WebViewFragment";
	/**
	 * Created in onViewCreated, so setWebViewClient must not be called before then.
	 */
	private MyWebViewClient mWebViewClient;
	private MyWebChromeClient mWebChromeClient;
	/**
	 * Filled only by the deprecated addJavascriptInterface overload. Each entry is destroyed in
	 * onDestroyView.
	 */
	private ArrayList<JavascriptInterface> mJSInterfaces;
	private ViewDelegate mViewDelegate;
	/**
	 * Final URL from URLBuilder, query included. mRequestHeaders holds one string value per header
	 * name.
	 */
	private String mRequestUrl;
	private Bundle mRequestHeaders;
	private boolean mWillReceiveTitle;
	/**
	 * True from onPageStarted until completion is reported. Progress events outside that window
	 * are ignored.
	 */
	private boolean mPageStarted = false;
	/**
	 * Set to false by any error callback during a load. Set back to true at each start and
	 * completion.
	 */
	private boolean mNoErrorThrows = true;
	/**
	 * Read only in onCreateView, so a change affects only views created after it.
	 */
	private int mProgressStyle;

	/**
	 * Same as the full overload with title receiving turned off.
	 */
	static public Intent getActivity(Context context,
			String title,
			String url,
			Bundle params,
			Bundle headers) {
		return getActivity(context, title, url, params, headers, false);
	}

	/**
	 * Packs the values under the ARG_ keys for a SingleFragmentActivity. When the fragment gets
	 * its arguments, setArguments loads the URL. No progress style is set, so the default bar is
	 * used. Null params or headers are allowed: loadUrl skips empty params, and without headers
	 * the plain one-argument WebView.loadUrl is used.
	 */
	static public Intent getActivity(Context context,
			String title,
			String url,
			Bundle params,
			Bundle headers,
			boolean receiveTitle) {
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putBundle(ARG_PARAMS, params);
		args.putBundle(ARG_HTTP_HEADERS, headers);
		args.putBoolean(ARG_WILL_RECEIVE_TITLE, receiveTitle);

		return SingleFragmentActivity
				.createIntent(context, title, WebViewFragment.class, args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored values replace any that setArguments applied. On a fresh creation with title
		// receiving on, the activity title is blanked until onReceivedTitle supplies the page
		// title.
		if (savedInstanceState != null) {
			mRequestUrl = savedInstanceState.getString(SAVED_REQUEST_URL);
			mRequestHeaders = savedInstanceState.getBundle(SAVED_REQUEST_HEADERS);
			mWillReceiveTitle = savedInstanceState.getBoolean(SAVED_WILL_RECEIVE_TITLE, false);
			mProgressStyle = savedInstanceState.getInt(SAVED_PROGRESS_STYLE, 0);
		} else if (mWillReceiveTitle) {
			getActivity().setTitle(EMPTY_STRING);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass returns the bare web view. The delegate inserts it at index 0 of its
		// inflated rootView and returns that wrapper, so the fragment's view is not the web view
		// itself.
		View oldView = super.onCreateView(inflater, container, savedInstanceState);
		if (mProgressStyle == PROGRESS_STYLE_INDETERMINATE) {
			mViewDelegate = new IndeterminateViewDelegate(this, oldView, container);
		} else {
			mViewDelegate = new DefaultViewDelegate(this, oldView, container);
		}
		return mViewDelegate.getView();
	}

	@SuppressWarnings("HardCodedStringLiteral")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The interfaces in the list belonged to the previous web view and were destroyed in
		// onDestroyView, so the list starts empty for the new one.
		if (mJSInterfaces != null) {
			mJSInterfaces.clear();
		}

		BridgeWebView webView = getBridgeWebView();

		// Wide viewport and overview mode make a page lay out at its declared viewport width and
		// open zoomed out to fit. JavaScript must be on for the bridge to work.
		final WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		WebViewCompat.fixJavascriptInterfaceLeak(webView);
		settings.setBlockNetworkImage(false);

		// The web view sees only the WrapperBridgeWebViewClient. MyWebViewClient is installed
		// inside it, and the subclass client from setWebViewClient goes inside MyWebViewClient.
		mWebChromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
		WrapperBridgeWebViewClient client = new WrapperBridgeWebViewClient(webView);
		mWebViewClient = new MyWebViewClient();
		client.setWebViewClient(mWebViewClient);
		webView.setWebViewClient(client);
	}

	/**
	 * Calls the page-side handler named handlerName with data unchanged. With a null callBack no
	 * reply function is passed. Otherwise the page's reply string goes to callBack.onReceiveValue.
	 */
	public void evaluateJavascript(String handlerName,
			String data,
			ValueCallback callBack) {
		BridgeWebView webView = getBridgeWebView();
		webView.callHandler(handlerName, data, callBack != null ? new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				callBack.onReceiveValue(data);
			}
        } : null);
	}

	/**
	 * Lets page JavaScript call the handler by name. The result's toString() is sent back, and a
	 * null result is sent as null. For example, a CallHandler<Integer> returning 3 replies "3". A
	 * VoidCallHandler sends no reply at all.
	 */
	public <T> void addJavascriptInterface(String interfaceName,
			CallHandler<T> callHandler) {
		BridgeWebView webView = getBridgeWebView();
		webView.registerHandler(interfaceName, new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				T result = callHandler.handle(data);
				// VoidCallHandler handlers produce no value, so nothing is
				// sent back to the JavaScript side for them.
				if (!(callHandler instanceof VoidCallHandler)) {
					function.onCallBack(result != null ? result.toString() : null);
				}
			}
        });
	}

	/**
	 * @deprecated Use {@link #addJavascriptInterface(String, CallHandler)}
	 * instead.
	 */
	@Deprecated
	public void addJavascriptInterface(JavascriptInterface javascriptInterface,
			String name) {
		// Registers the object directly with the WebView and keeps a reference so onDestroyView
		// can call destroy on it.
		getWebView().addJavascriptInterface(javascriptInterface, name);
		ensureJavascriptInterfaces();
		mJSInterfaces.add(javascriptInterface);
	}

	private void ensureJavascriptInterfaces() {
		if (mJSInterfaces == null) {
			mJSInterfaces = new ArrayList<>();
		}
	}

	/**
	 * Passes false, so a page already loaded, or one the user went on to from it, is not reloaded
	 * each time the fragment becomes visible again.
	 */
	@Override
	public void onUserVisible() {
		super.onUserVisible();
		loadRequestUrl(false);
	}

	@Override
	public void setArguments(Bundle args) {
		// If this runs before a view exists, getWebView returns null, so loadUrl only stores the
		// URL and headers. onUserVisible later loads them into the empty web view. Title and
		// progress style are applied before the URL is handled.
		super.setArguments(args);
		if (args != null) {
			if (args.containsKey(ARG_WILL_RECEIVE_TITLE)) {
				setWillReceiveTitle(args.getBoolean(ARG_WILL_RECEIVE_TITLE, false));
			}
			if (args.containsKey(ARG_PROGRESS_STYLE)) {
				setProgressStyle(args.getInt(ARG_PROGRESS_STYLE, PROGRESS_STYLE_DEFAULT));
			}
			if (args.containsKey(ARG_URL)) {
				String url = args.getString(ARG_URL);
				// A null or empty URL is skipped, and its params and headers are then not read.
				if (!TextUtils.isEmpty(url)) {
					loadUrl(
							url,
							args.getBundle(ARG_PARAMS),
							args.getBundle(ARG_HTTP_HEADERS)
					);
				}
			}
		}
	}

	/**
	 * Does nothing when there is no web view or no requested URL. With always set to false, it
	 * loads only if the web view has no page yet.
	 */
	private void loadRequestUrl(boolean always) {
		final WebView webView = getWebView();
		if (webView != null) {
			String url = webView.getUrl();
			String requestUrl = mRequestUrl;
			// Example: with always false and a page already shown, getUrl is non-empty and nothing
			// loads. With always true the request URL loads even over the current page.
			if (!TextUtils.isEmpty(requestUrl) &&
					(always || TextUtils.isEmpty(url))) {
				// Null means no extra headers, so the one-argument load is used.
				final Map<String, String> headers = buildAdditionalHttpHeaders();
				if (headers == null) {
					webView.loadUrl(requestUrl);
				} else {
					webView.loadUrl(requestUrl, headers);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty bundle. A header whose value is not a String becomes null,
	 * because Bundle.getString returns null for values of other types.
	 */
	private Map<String, String> buildAdditionalHttpHeaders() {
		Bundle headers = mRequestHeaders;
		if (headers == null || headers.isEmpty()) {
			return null;
		}
		final Set<String> keys = headers.keySet();
		final Map<String, String> rc = new HashMap<>();
		for (String key : keys) {
			rc.put(key, headers.getString(key));
		}
		return rc;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the request and settings are saved. Page content, history and the error state are
		// not saved here.
		outState.putString(SAVED_REQUEST_URL, mRequestUrl);
		outState.putBundle(SAVED_REQUEST_HEADERS, mRequestHeaders);
		outState.putBoolean(SAVED_WILL_RECEIVE_TITLE, mWillReceiveTitle);
		outState.putInt(SAVED_PROGRESS_STYLE, mProgressStyle);
	}

	@Override
	public void onDestroyView() {
		// Runs before super.onDestroyView, while the web view is still reported as available. The
		// delegate is dropped because it holds views of the destroyed hierarchy.
		destroyJSInterfacesIfNeeded();
		mViewDelegate = null;
		super.onDestroyView();
	}

	private void destroyJSInterfacesIfNeeded() {
		if (mJSInterfaces != null) {
			for (final JavascriptInterface jsInterface : mJSInterfaces) {
				jsInterface.destroy();
			}
		}
	}

	@Override
	public boolean backPressed() {
		// Returns false when there is no web view or no earlier page in its history.
		return goBack();
	}

	/**
	 * Both setters forward to clients created in onViewCreated and need that to have run first.
	 */
	protected void setWebViewClient(WebViewClient webViewClient) {
		mWebViewClient.setWebViewClient(webViewClient);
	}

	protected void setWebChromeClient(WebChromeClient webChromeClient) {
		mWebChromeClient.setWebChromeClient(webChromeClient);
	}

	public void loadUrl(String url) {
		loadUrl(url, null);
	}

	public void loadUrl(String url, Bundle params) {
		loadUrl(url, params, null);
	}

	/**
	 * Builds the URL from url plus any non-empty params through URLBuilder. Headers are replaced
	 * even when null, so an earlier header set is not kept. The load always happens, even over the
	 * page now shown. An empty url changes nothing.
	 */
	public void loadUrl(String url, Bundle params, Bundle headers) {
		if (!TextUtils.isEmpty(url)) {
			URLBuilder builder = new URLBuilder(getContext()).setBaseUrl(url);
			if (params != null && !params.isEmpty()) {
				builder.appendParams(params);
			}
			mRequestUrl = builder.build().toString();
			mRequestHeaders = headers;
			loadRequestUrl(true);
		}
	}

	/**
	 * Does nothing while no web view is available. Both delegates' error buttons call this.
	 */
	public void reload() {
		WebView webView = getWebView();
		if (webView != null) {
			webView.reload();
		}
	}

	public boolean goBack() {
		WebView webView = getWebView();
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public void setWillReceiveTitle(boolean willReceiveTitle) {
		mWillReceiveTitle = willReceiveTitle;
	}

	public void setProgressStyle(int progressStyle) {
		mProgressStyle = progressStyle;
	}

	/**
	 * Shows an EmptyLayout spinner instead of a numeric bar. The web view stays hidden from start
	 * to completion.
	 */
	private static class IndeterminateViewDelegate extends ViewDelegate {
		private EmptyLayout mEmptyLayout;

		public IndeterminateViewDelegate(WebViewFragment delegator,
				View oldView,
				ViewGroup container) {
			super(delegator, oldView, container);
		}

		@Override
		protected View createView() {
			View view = mInflater.inflate(
					R.layout.fragment_webview_indeterminate, mParent, false);
			ViewGroup rootView = view.findViewById(R.id.rootView);
			rootView.addView(mOldView, 0);

			mEmptyLayout = rootView.findViewById(android.R.id.empty);
			mEmptyLayout.setOnErrorButtonClickListener(v -> mDelegator.reload());

			return view;
		}

		/**
		 * Every progress call, including the 0 sent at page start, shows the loading state. The
		 * number itself is ignored.
		 */
		@Override
		public void setProgress(int progress) {
			mEmptyLayout.showLoading();
		}

		@Override
		public void notifyStarted() {
			mOldView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void notifyFinished(boolean noError, String text) {
			if (noError) {
				mOldView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
			} else {
				mOldView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.showError();
			}
		}
	}

	/**
	 * Shows a horizontal bar from 0 to 100, the range that WebChromeClient reports progress in.
	 * The error layout starts hidden.
	 */
	private static class DefaultViewDelegate extends ViewDelegate {
		private ProgressBar mHorizontalProgressBar;
		private EmptyLayout mErrorLayout;

		public DefaultViewDelegate(WebViewFragment delegator,
				View oldView,
				ViewGroup container) {
			super(delegator, oldView, container);
		}

		@Override
		protected View createView() {
			View view = mInflater.inflate(
					R.layout.fragment_webview_default, mParent, false);
			ViewGroup rootView = view.findViewById(R.id.rootView);
			rootView.addView(mOldView, 0);

			mHorizontalProgressBar = rootView.findViewById(R.id.progress_horizontal);
			mHorizontalProgressBar.setMax(100);
			mHorizontalProgressBar.setProgress(0);

			mErrorLayout = rootView.findViewById(android.R.id.empty);
			mErrorLayout.setVisibility(View.GONE);
			mErrorLayout.setOnErrorButtonClickListener(v -> mDelegator.reload());
			return view;
		}

		@Override
		public void setProgress(int progress) {
			mHorizontalProgressBar.setProgress(progress);
		}

		/**
		 * The web view is hidden during a load, so content appears only once completion is
		 * reported.
		 */
		@Override
		public void notifyStarted() {
			mOldView.setVisibility(View.GONE);
			mHorizontalProgressBar.setVisibility(View.VISIBLE);
			mErrorLayout.setVisibility(View.GONE);
		}

		@Override
		public void notifyFinished(boolean noError, String text) {
			// The bar is hidden either way. The text argument is ignored, and only one of the web
			// view and the error layout is visible afterwards.
			mHorizontalProgressBar.setVisibility(View.GONE);
			mOldView.setVisibility(noError ? View.VISIBLE : View.GONE);
			mErrorLayout.setVisibility(noError ? View.GONE : View.VISIBLE);
		}
	}

	private class MyWebChromeClient extends WrapperWebChromeClient {
		private boolean mStarted;
		private int mLastLoadingProgress;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// When title receiving is on, every received title replaces the activity title.
			if (mWillReceiveTitle) {
				getActivity().setTitle(title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Timber.d("web loading progress: %d", newProgress);
			// Before onPageStarted, and after completion resets the flag, progress events are only
			// logged and do not reach the delegate.
			if (mPageStarted) {
				mViewDelegate.setProgress(newProgress);
			}
		}
	}

	private class MyWebViewClient extends WrapperWebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Showing the started state before setting progress to 0 resets the bar for the
			// default style and shows the spinner for the indeterminate style.
			mViewDelegate.notifyStarted();
			mViewDelegate.setProgress(0);
			mPageStarted = true;
			mNoErrorThrows = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageCommitVisible exists only from API 23, so older devices report completion
			// here. The mPageStarted check means completion is reported once per started load.
			if (Build.VERSION.SDK_INT < 23 && mPageStarted) {
				mViewDelegate.notifyFinished(mNoErrorThrows, null);
				mPageStarted = false;
				mNoErrorThrows = true;
			}
		}

		/**
		 * Completion is signalled when the new page first becomes visible, not in onPageFinished,
		 * except before API 23, where onPageFinished signals it instead.
		 * The state is then reset for the next load.
		 */
		@Override
		public void onPageCommitVisible(WebView view, String url) {
			super.onPageCommitVisible(view, url);
			// Sends the error flag gathered since onPageStarted. Example: a main-frame 404 during
			// the load makes this call notifyFinished(false, null), and the error layout is shown.
			mViewDelegate.notifyFinished(mNoErrorThrows, null);
			mPageStarted = false;
			mNoErrorThrows = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedHttpError(WebView view,
				WebResourceRequest request,
				WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// WebResourceRequest is available from API 21, and the request's frame is checked
			// before the status code counts as an error.
			if (Build.VERSION.SDK_INT >= 21) {
				lollipopNotifyReceivedError(
						view, request, errorResponse.getStatusCode());
			}
		}

		private void lollipopNotifyReceivedError(WebView view,
				WebResourceRequest request,
				int errorCode) {
			// Only main-frame failures mark the load failed. For example, a broken image or iframe
			// leaves the page shown.
			if (request.isForMainFrame()) {
				notifyReceivedError(view, errorCode);
			}
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Any SSL error marks the load failed, with no frame check. The 0 passed here is never
			// read.
			notifyReceivedError(view, 0);
		}

		private void notifyReceivedError(WebView view, int errorCode) {
			// Only the flag changes. The error code is not stored or shown.
			mNoErrorThrows = false;
		}

		@Override
		public void onReceivedError(WebView view,
				WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			if (Build.VERSION.SDK_INT >= 21) {
				lollipopNotifyReceivedError(view, request, error.getErrorCode());
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view,
				int errorCode,
				String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Older-style error callback. It marks the load failed with no frame check.
			notifyReceivedError(view, errorCode);
		}
	}

	/**
	 * handle is final, so subclasses implement onHandle, and its string becomes the reply. As an
	 * inner class, it can only be created with an enclosing WebViewFragment instance.
	 */
	public abstract class StringCallHandler implements CallHandler<String> {
		@Override
		public final String handle(String data) {
			return onHandle(data);
		}

		public abstract String onHandle(String data);
	}

	/**
	 * handle always returns null. addJavascriptInterface checks for this type and sends no reply,
	 * not even a null one.
	 */
	public abstract class VoidCallHandler implements CallHandler<Void> {
		@Override
		public final Void handle(String data) {
			onHandle(data);
			return null;
		}

		public abstract void onHandle(String data);
	}

	/**
	 * data is the raw string from the page. The result's toString() is the reply.
	 */
	public interface CallHandler<T> {

		T handle(String data);
	}

	/**
	 * Receives the page handler's reply string from evaluateJavascript.
	 */
	public interface ValueCallback {

		void onReceiveValue(String value);
	}

	/**
	 * Keeps the fragment for reload, the fragment's inflater and container for inflating, and the
	 * web view (mOldView) to insert into the inflated layout.
	 */
	private abstract static class ViewDelegate {
		WebViewFragment mDelegator;
		LayoutInflater mInflater;
		ViewGroup mParent;
		View mView;
		View mOldView;

		public ViewDelegate(WebViewFragment delegator,
				View oldView,
				ViewGroup container) {
			mDelegator = delegator;
			mInflater = delegator.getLayoutInflater();
			mParent = container;
			mOldView = oldView;
		}

		/**
		 * createView runs on the first call only, and later calls return the same view.
		 * onCreateView makes a new delegate each time, so each view lifecycle gets a freshly
		 * inflated layout.
		 */
		public View getView() {
			if (mView == null) {
				mView = createView();
			}
			return mView;
		}

		protected abstract View createView();

		public abstract void setProgress(int progress);

		public abstract void notifyStarted();

		public abstract void notifyFinished(boolean ok, String errorText);
	}
}
