/*
 * Hosts a web view for a trip page inside a fragment. The URL comes from the arguments, or from
 * H5UrlBox when none is given, and is loaded with a cleared cache once the view is built. Back
 * presses walk the page history before letting the host handle them. On each resume, a stored
 * force-reload flag can make the view load a stored reload URL without cache; the flag is cleared
 * every time.
 */
package com.velravia.evalet.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.velravia.evalet.R;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.EWebView;

public class TripFragment extends BaseFragment {

    private EWebView webView_linkhtml;
    // 页面链接
    private String urlString;
    private ProgressBar pbWebView;

    public static TripFragment newInstance(Bundle args) {
        TripFragment fragment = new TripFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate:"+getClass().getCanonicalName());
        // The URL passed under intent_key_url in the arguments has priority.
        if (getArguments() != null && getArguments().containsKey("intent_key_url")) {
            urlString = getArguments().getString("intent_key_url");
        }
        // With no URL, or an empty one, in the arguments, the value stored under H5_TRIP_INDEX is
        // used instead.
        if (TextUtils.isEmpty(urlString))
        urlString = H5UrlBox.getStringData(mFragmentActivity, "H5_TRIP_INDEX");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -1));

        initView(view);
        bindData();
        addListener();

        // The web view's cache is cleared before the first load, so the first page is not served
        // from earlier cached content.
        webView_linkhtml.clearCache(true);
        webView_linkhtml.loadPageUrl(urlString);
        return view;
    }

    private void initView(View view) {
        // The shared layout's header is hidden here.
        view.findViewById(R.id.include_header).setVisibility(View.GONE);
        webView_linkhtml = (EWebView) ViewFindUtils.find(view, R.id.webView_linkhtml);
        webView_linkhtml.bindBaseActivity(getBaseActivity());
        pbWebView = (ProgressBar) ViewFindUtils.find(view, R.id.pb_wb);
        webView_linkhtml.setWebViewProgressBar(pbWebView);
    }

    private void bindData() {
    }

    @Override
    public boolean onBackPressed() {
        // Returns false on the last page so the host handles the back press; otherwise the web
        // view goes back one page and the press is consumed.
        if (webView_linkhtml.isLastPage()) {
            return false;
        } else {
            webView_linkhtml.goBack();
            return true;
        }
    }

    private void addListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // runOnUiThread runs the block at once when called on the UI thread, as onResume is.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ifReload = SUtil.getForceReloadFlag(getActivity(), false);
                // The reload happens only when the flag is set and a non-empty reload URL is
                // stored.
                if (ifReload && !TextUtils.isEmpty(SUtil.getReloadUrl(getActivity()))) {
                    // The no-cache mode stays on these settings for later loads as well.
                    webView_linkhtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView_linkhtml.loadPageUrl(SUtil.getReloadUrl(getActivity()));
                }
                // The flag is reset whether or not a reload ran, so one set flag causes at most
                // one reload.
                SUtil.setForceReloadFlag(getActivity(),false);
            }
        });
    }

}
