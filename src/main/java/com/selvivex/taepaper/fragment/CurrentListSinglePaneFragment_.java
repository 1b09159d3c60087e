/*
 * Wires up the single-pane fragment: it reads feedId, appId and feed from the arguments, inflates
 * current_list_single_pane when the parent returns no view, binds child views to inherited fields,
 * attaches click handlers and inflates the options menu. During onCreate a private notifier is
 * swapped in so that registration in init_ lands on it. After onViewCreated that notifier calls
 * onViewChanged, which binds views and then calls initUI. Download callbacks and updateAdapter are
 * reposted to a main-thread Handler before reaching the parent. FragmentBuilder_ collects the
 * arguments into a Bundle and creates the fragment.
 */
package com.selvivex.taepaper.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivex.taepaper.HorizontalListView;
import com.selvivex.taepaper.R;
import com.selvivex.taepaper.model.Epaper;
import com.selvivex.taepaper.model.Feed;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CurrentListSinglePaneFragment_
    extends CurrentListSinglePaneFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder's setters and by injectFragmentArguments_, so both must
     * agree on them.
     */
    public final static String FEED_ID_ARG = "feedId";
    public final static String APP_ID_ARG = "appId";
    public final static String FEED_ARG = "feed";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls in.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes registerOnViewChangedListener in init_ attach
        // to onViewChangedNotifier_; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields are already filled when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Before onCreateView stores the root, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes priority; the layout is inflated here only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.current_list_single_pane, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged fires only after the parent's onViewCreated, so the view fields are not
        // yet bound while that runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CurrentListSinglePaneFragment_.FragmentBuilder_ builder() {
        return new CurrentListSinglePaneFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks that id; all fields are assigned before
        // initUI runs, so it can use them.
        currentIssueDownloadState = ((ImageView) hasViews.findViewById(R.id.currentIssueDownloadState));
        currentIssueCover = ((ImageView) hasViews.findViewById(R.id.currentIssueCover));
        infoButton = ((View) hasViews.findViewById(R.id.infoButton));
        grid_list = ((ListView) hasViews.findViewById(R.id.grid_list));
        logoButton = ((View) hasViews.findViewById(R.id.logoButton));
        currentIssueTitle = ((TextView) hasViews.findViewById(R.id.currentIssueTitle));
        currentIssueContainer_ref = ((View) hasViews.findViewById(R.id.currentIssueContainer_ref));
        kioskButton = ((View) hasViews.findViewById(R.id.kioskButton));
        horizontalListView = ((HorizontalListView) hasViews.findViewById(R.id.horizontalListView));
        currentIssueFreeState = ((ImageView) hasViews.findViewById(R.id.currentIssueFreeState));
        // A handler is attached only when its view exists, so a layout without that id simply gets
        // no handler.
        View view = hasViews.findViewById(R.id.logoButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    logoButton();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.infoButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    infoButton();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.kioskButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    kioskButton();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.currentIssueContainer);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onCurrentIssueContainerClick(view);
                }

            }
            );
        }
        // The same container also gets a long-click handler; returning true consumes the long
        // press, so no click follows it.
        view = hasViews.findViewById(R.id.currentIssueContainer);
        if (view!= null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {


                public boolean onLongClick(View view) {
                    onCurrentIssueContainerLongClick(view);
                    return true;
                }

            }
            );
        }
        // initUI runs last, after every field and listener is in place.
        initUI();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing key leaves its field as it was; values are cast from getSerializable, so a
        // value of another type under a key throws ClassCastException.
        if (args_!= null) {
            if (args_.containsKey(FEED_ID_ARG)) {
                feedId = ((Integer) args_.getSerializable(FEED_ID_ARG));
            }
            if (args_.containsKey(APP_ID_ARG)) {
                appId = ((Integer) args_.getSerializable(APP_ID_ARG));
            }
            if (args_.containsKey(FEED_ARG)) {
                feed = ((Feed) args_.getSerializable(FEED_ARG));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the parent's call, so the parent already sees these items.
        inflater.inflate(R.menu.kiosk_fragment_current, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets first say; only items it leaves unhandled reach the reload cases here.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return handled;
        }
        switch (item.getItemId()) {
            case R.id.menu_reload:
                menu_reload();
                handled = true;
                break;
            case R.id.action_reload:
                action_reload();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onDownloadCanceled() {
        // Posting lets a download thread call in while the parent's code still runs on the UI
        // thread; the parent is reached later, not before this method returns.
        handler_.post(new Runnable() {


            public void run() {
                CurrentListSinglePaneFragment_.super.onDownloadCanceled();
            }

        }
        );
    }

    @Override
    public void onDownloadCompleted(final Epaper epaper) {
        // epaper is captured as final so the posted Runnable can pass it on.
        handler_.post(new Runnable() {


            public void run() {
                CurrentListSinglePaneFragment_.super.onDownloadCompleted(epaper);
            }

        }
        );
    }

    @Override
    public void onDownloadProgress(final String uid, final int percent) {
        handler_.post(new Runnable() {


            public void run() {
                CurrentListSinglePaneFragment_.super.onDownloadProgress(uid, percent);
            }

        }
        );
    }

    @Override
    public void updateAdapter(final boolean twopane) {
        // Like the download callbacks, the adapter update is deferred to the main thread, with
        // twopane captured for the Runnable.
        handler_.post(new Runnable() {


            public void run() {
                CurrentListSinglePaneFragment_.super.updateAdapter(twopane);
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so builder() is the only way to get one.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Keys never set are absent from the bundle, so injectFragmentArguments_ leaves those
         * fields untouched.
         */
        public CurrentListSinglePaneFragment build() {
            CurrentListSinglePaneFragment_ fragment_ = new CurrentListSinglePaneFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public CurrentListSinglePaneFragment_.FragmentBuilder_ feedId(Integer feedId) {
            // Each setter stores its value under the matching key and returns the builder for
            // chaining.
            args_.putSerializable(FEED_ID_ARG, feedId);
            return this;
        }

        public CurrentListSinglePaneFragment_.FragmentBuilder_ appId(Integer appId) {
            args_.putSerializable(APP_ID_ARG, appId);
            return this;
        }

        public CurrentListSinglePaneFragment_.FragmentBuilder_ feed(Feed feed) {
            args_.putSerializable(FEED_ARG, feed);
            return this;
        }

    }

}
