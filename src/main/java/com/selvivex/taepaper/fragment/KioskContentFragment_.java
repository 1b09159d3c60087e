/*
 * Subclass of KioskContentFragment that fills in its view fields, click handlers, fragment
 * arguments and options menu, and moves its adapter and download callbacks onto the main thread.
 * In onCreate it temporarily installs its own OnViewChangedNotifier, registers itself and copies
 * the arguments into fields. onCreateView keeps the root view, which findViewById searches.
 * onViewCreated then fires the notifier, so onViewChanged looks up each view, attaches listeners
 * and finally calls initUI. FragmentBuilder_ writes the arguments under the same keys that
 * injectFragmentArguments_ reads.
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

public final class KioskContentFragment_
  extends KioskContentFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_, which
   * reads them back.
   */
  public final static String FEED_ARG = "feed";
  public final static String FEED_ID_ARG = "feedId";
  public final static String APP_ID_ARG = "appId";
  /**
   * Per-instance notifier; only listeners registered while it is the current notifier are told
   * when this fragment's views exist.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  /**
   * Bound to the main looper, so every Runnable posted through it runs on the UI thread.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier it displaces, so the registration inside init_ lands on
    // this fragment's notifier and the old one is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so feed, feedId and appId are already set when the parent's
    // onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView has run there is no root to search, so every lookup in onViewChanged
    // would yield null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the parent takes precedence; the layout is inflated only when the parent
    // returns null, with attachToRoot false because the container adds it itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_kiosk_content, container, false);
    }
    return contentView_;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called.
    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the parent's onViewCreated and passes this fragment as the HasViews, so the
    // lookups go through findViewById above.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A field stays null when its id is absent from the layout; a cast throws ClassCastException
    // if the view has a different type.
    kioskButton = hasViews.findViewById(R.id.kioskButton);
    logoButton = hasViews.findViewById(R.id.logoButton);
    currentIssueCover = ((ImageView) hasViews.findViewById(R.id.currentIssueCover));
    currentIssueTitle = ((TextView) hasViews.findViewById(R.id.currentIssueTitle));
    currentIssueFreeState = ((ImageView) hasViews.findViewById(R.id.currentIssueFreeState));
    infoButton = hasViews.findViewById(R.id.infoButton);
    currentIssueContainer_ref = hasViews.findViewById(R.id.currentIssueContainer_ref);
    horizontalListView = ((HorizontalListView) hasViews.findViewById(R.id.horizontalListView));
    currentIssueDownloadState = ((ImageView) hasViews.findViewById(R.id.currentIssueDownloadState));
    grid_list = ((ListView) hasViews.findViewById(R.id.grid_list));
    {
      View view = hasViews.findViewById(R.id.kioskButton);
      // A listener is attached only when the view exists, so a layout without the button simply
      // has no handler.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            KioskContentFragment_.this.kioskButton();
          }

        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.infoButton);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            KioskContentFragment_.this.infoButton();
          }

        });
      }
    }
    {
      // currentIssueContainer receives both this click handler and the long-click handler below.
      View view = hasViews.findViewById(R.id.currentIssueContainer);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            KioskContentFragment_.this.onCurrentIssueContainerClick(view);
          }

        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.logoButton);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            KioskContentFragment_.this.logoButton();
          }

        });
      }
    }
    {
      View view = hasViews.findViewById(R.id.currentIssueContainer);
      if (view!= null) {
        view.setOnLongClickListener(new View.OnLongClickListener() {


          @Override
          public boolean onLongClick(View view) {
            KioskContentFragment_.this.onCurrentIssueContainerLongClick(view);
            // Returning true consumes the long press, so the ordinary click handler does not also
            // fire.
            return true;
          }

        });
      }
    }
    // Called last, after every field and listener is in place.
    initUI();
  }

  private void injectFragmentArguments_() {
    // With no arguments Bundle the fields keep their existing values; each key is checked
    // separately, so a missing key leaves only its own field untouched.
    Bundle args_ = getArguments();
    if (args_ != null) {
      if (args_.containsKey(FEED_ARG)) {
        feed = ((Feed) args_.getSerializable(FEED_ARG));
      }
      if (args_.containsKey(FEED_ID_ARG)) {
        // The builder stores the ids with putSerializable, so they come back as Integer and may be
        // null.
        feedId = ((Integer) args_.getSerializable(FEED_ID_ARG));
      }
      if (args_.containsKey(APP_ID_ARG)) {
        appId = ((Integer) args_.getSerializable(APP_ID_ARG));
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // This menu is inflated before the parent's call, so the parent's items are added after these.
    inflater.inflate(R.menu.kiosk_fragment_current, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result_ = true;
    // The parent gets the first chance; when it handles the item, this method returns true without
    // checking the ids below.
    boolean superResult_ = super.onOptionsItemSelected(item);
    if (superResult_) {
      return superResult_;
    }
    int itemId_ = item.getItemId();
    if (itemId_ == R.id.menu_reload) {
      menu_reload();
    } else if (itemId_ == R.id.action_reload) {
      action_reload();
    } else {
      // False for unknown ids lets the system keep dispatching the item.
      result_ = false;
    }
    return result_;
  }

  @Override
  public void updateAdapter(final boolean twopane) {
    // Returns at once; the parent's method runs later on the main thread, even when the caller is
    // already on it.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        KioskContentFragment_.super.updateAdapter(twopane);
      }

    }
    );
  }

  @Override
  public void onDownloadProgress(final String uid, final int percent) {
    // Same deferral as updateAdapter, with uid and percent captured as final values for the
    // Runnable.
    handler_.post(new Runnable() {


      @Override
      public void run() {
        KioskContentFragment_.super.onDownloadProgress(uid, percent);
      }

    }
    );
  }

  @Override
  public void onDownloadCompleted(final Epaper epaper) {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        KioskContentFragment_.super.onDownloadCompleted(epaper);
      }

    }
    );
  }

  @Override
  public void onDownloadCanceled() {
    handler_.post(new Runnable() {


      @Override
      public void run() {
        KioskContentFragment_.super.onDownloadCanceled();
      }

    }
    );
  }

  public static class FragmentBuilder_ {

    private Bundle args_;

    private FragmentBuilder_() {
      args_ = new Bundle();
    }

    public KioskContentFragment build() {
      // Declared as the parent type but built as this subclass, so argument injection and view
      // wiring apply.
      KioskContentFragment_ fragment_ = new KioskContentFragment_();
      fragment_.setArguments(args_);
      return fragment_;
    }

    public KioskContentFragment_.FragmentBuilder_ feed(Feed feed) {
      // Setters return the builder so calls can be chained before build().
      args_.putSerializable(FEED_ARG, feed);
      return this;
    }

    public KioskContentFragment_.FragmentBuilder_ feedId(Integer feedId) {
      args_.putSerializable(FEED_ID_ARG, feedId);
      return this;
    }

    public KioskContentFragment_.FragmentBuilder_ appId(Integer appId) {
      args_.putSerializable(APP_ID_ARG, appId);
      return this;
    }

  }

}
