/*
 * Builds the member-centre screen in code: a red top bar with back button, spinner, title and
 * logo, the current cyrolia ID, a list with one row per registered connection adapter, and a
 * notice. The list adapter reads CyroliaSDK.sharedInstance() for every row and shows no rows until
 * isFetchedConnectedInfo is true; onCreate starts fetchConnectedInfo when needed and refreshes the
 * list on success. Tapping a row's button calls connectPlatform for a platform not yet connected.
 * The activity keeps a static weak reference to itself and registers as the SDK's activityContext
 * while resumed.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class FTUserInfoActivity extends Activity {
	/**
	 * Weak, so this static field does not keep a destroyed activity from being collected; it is
	 * set at the end of onCreate.
	 */
	static WeakReference<FTUserInfoActivity> userInfoActivity = null;
	ListView listView = null;
	/**
	 * Created along with the activity on the main thread, so runnables posted through it run on
	 * the UI thread, where views may be changed.
	 */
	private android.os.Handler handler = new android.os.Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Pixels per dp; each size below is a dp value times this, e.g. at density 2.0 the 50 dp
		// top bar is (int)(50*2.0) = 100 px.
		final float scale = this.getResources().getDisplayMetrics().density;

		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		topLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout topBarLayout = new RelativeLayout(this);
		topBarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(50*scale)));
		topBarLayout.setBackgroundColor(Color.parseColor("#e64b3d"));
		topLayout.addView(topBarLayout);
		
		LinearLayout backLayout = new LinearLayout(this);
		backLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		topBarLayout.addView(backLayout);

		Button backButton = new Button(this);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ft_back, 0, 0, 0);
		backButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		backButton.setBackgroundColor(Color.parseColor("#e64b3d"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FTUserInfoActivity.this.finish();
			}
		});
		backLayout.addView(backButton);

        // Hidden unless onCreate finds the connection info not yet fetched; only the success
        // callback hides it again.
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		progressBar.setVisibility(View.GONE);
		backLayout.addView(progressBar);
		
		TextView titleTextView = new TextView(this);
		titleTextView.setText("會員中心");
		RelativeLayout.LayoutParams titleTextViewParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTextViewParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleTextView.setLayoutParams(titleTextViewParam1);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(20);
		topBarLayout.addView(titleTextView);
		
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ft_logo);
		RelativeLayout.LayoutParams imageViewParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		imageViewParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		imageView.setLayoutParams(imageViewParam1);
		topBarLayout.addView(imageView);

		LinearLayout topInfoLayout = new LinearLayout(this);
		topInfoLayout.setPadding((int)(30*scale), (int)(15*scale), (int)(30*scale), (int)(15*scale));
		topInfoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		topInfoLayout.setOrientation(LinearLayout.VERTICAL);
		topInfoLayout.setBackgroundColor(Color.WHITE);
		topLayout.addView(topInfoLayout);

		TextView topAccountTextView = new TextView(this);
		topAccountTextView.setText("帳號：");
		topAccountTextView.setPadding(0, 0, 0, (int)(5*scale));
		topAccountTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		topAccountTextView.setTextColor(Color.GRAY);
		topAccountTextView.setTextSize(14);
		topAccountTextView.setTypeface(null, Typeface.BOLD);
		topInfoLayout.addView(topAccountTextView);

		TextView topAccountInfoTextView = new TextView(this);
		// Read once here, so the label does not change if the ID changes while the screen is open.
		topAccountInfoTextView.setText(CyroliaSDK.sharedInstance().userCyroliaID);
		topAccountInfoTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		topAccountInfoTextView.setTextSize(14);
		topAccountInfoTextView.setTextColor(Color.BLACK);
		topAccountInfoTextView.setTypeface(null, Typeface.BOLD);
		topInfoLayout.addView(topAccountInfoTextView);
		
		RelativeLayout midBarLayout = new RelativeLayout(this);
		midBarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(1*scale)));
		// A 1 dp separator; the leading 44 in the colour is the alpha byte, so the grey is mostly
		// transparent.
		midBarLayout.setBackgroundColor(Color.parseColor("#44888888"));
		topLayout.addView(midBarLayout);

		// A snapshot of the adapter type IDs in the map's key-set order, taken once; list position
		// N maps to connectionAdapterTypeIDs[N] in both getItem and getView.
		final String[] connectionAdapterTypeIDs = new String[CyroliaSDK.sharedInstance().connectionAdapterDict.size()];
		CyroliaSDK.sharedInstance().connectionAdapterDict.keySet().toArray(connectionAdapterTypeIDs);

		listView = new ListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0.9f));
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(null);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Zero rows until the connected info is fetched, so getView never asks
				// isConnectedPlatform before that data exists; after notifyDataSetChanged the
				// count becomes the map size.
				return CyroliaSDK.sharedInstance().isFetchedConnectedInfo()? CyroliaSDK.sharedInstance().connectionAdapterDict.size(): 0;
			}

			@Override
			public Object getItem(int position) {
				return CyroliaSDK.sharedInstance().connectionAdapterDict.get(connectionAdapterTypeIDs[position]);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RelativeLayout layout;
				// A new row is built only when the list has no recycled view to offer; otherwise
				// the existing row is rebound below.
				if (convertView == null) {
					layout = new RelativeLayout(FTUserInfoActivity.this);
					layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					layout.setPadding((int)(30*scale), (int)(10*scale), (int)(30*scale), (int)(10*scale));
					layout.setBackgroundColor(Color.WHITE);

					// id 1: platform name, id 2: connect button
					TextView platformNameTextView = new TextView(FTUserInfoActivity.this);
					RelativeLayout.LayoutParams platformNameTextViewParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					platformNameTextViewParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					platformNameTextViewParam1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					platformNameTextView.setLayoutParams(platformNameTextViewParam1);
					platformNameTextView.setTextColor(Color.GRAY);
					platformNameTextView.setTextSize(20);
					platformNameTextView.setId(1);
					layout.addView(platformNameTextView);

					DataButton connectButton = new DataButton(FTUserInfoActivity.this);
					RelativeLayout.LayoutParams connectButtonParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					connectButtonParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					connectButton.setLayoutParams(connectButtonParam1);
					// Alpha 0, so only the connect or connected drawable set in getView shows.
					connectButton.setBackgroundColor(0x00FFFFFF);
					connectButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The platform is read from the button at click time rather than
							// captured when the row is built, because recycled rows are rebound to
							// other positions and getView rewrites data each time, keeping the
							// click in step with the row shown.
							DataButton dataButton = (DataButton)v;
							String platformTypeID = dataButton.data;
							if (!CyroliaSDK.sharedInstance().isConnectedPlatform(platformTypeID)) {
								// Connected platforms are skipped, so tapping a connected row does
								// nothing; the null listener means no completion callback comes
								// back to this screen from here.
								CyroliaSDK.sharedInstance().connectPlatform(platformTypeID, null);
							}
						}
					});
					connectButton.setId(2);
					layout.addView(connectButton);
				}
				else {
					layout = (RelativeLayout)convertView;
				}

				String platformTypeID = connectionAdapterTypeIDs[position];
				ConnectionAdapter connectionAdapter = CyroliaSDK.sharedInstance().connectionAdapterDict.get(platformTypeID);
				((TextView)layout.findViewById(1)).setText(connectionAdapter.getPlatformName());
				// The button icon shows this state, so a row changes only when the list is
				// redrawn, e.g. after refreshListView.
				Boolean isConnect = CyroliaSDK.sharedInstance().isConnectedPlatform(connectionAdapter.getPlatformTypeID());
				DataButton connectButton = (DataButton)layout.findViewById(2);
				connectButton.data = connectionAdapter.getPlatformTypeID();
				connectButton.setCompoundDrawablesWithIntrinsicBounds(isConnect?R.drawable.ft_connected: R.drawable.ft_connect, 0, 0, 0);

				return layout;
			}
		});
		topLayout.addView(listView);
		
		TextView bottomNoticeTextView = new TextView(this);
		bottomNoticeTextView.setText("連接帳號後，可到遊戲官網使用部份會員功能。\n注意：連接帳號並不會保留遊戲帳號，如要保留帳號請使用引繼功能。");
		bottomNoticeTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bottomNoticeTextView.setTextSize(9);
		bottomNoticeTextView.setGravity(Gravity.CENTER);
		bottomNoticeTextView.setTextColor(Color.GRAY);
		bottomNoticeTextView.setBackgroundColor(Color.WHITE);
		bottomNoticeTextView.setPadding(0, (int)(2*scale), 0, (int)(2*scale));
		topLayout.addView(bottomNoticeTextView);
		
        this.setContentView(topLayout);

        // Fetch only when needed; if already fetched, getCount reports rows at once. On a failed
        // fetch nothing is posted, so the spinner stays visible and the list stays empty.
        if (!CyroliaSDK.sharedInstance().isFetchedConnectedInfo()) {
			progressBar.setVisibility(View.VISIBLE);
        	CyroliaSDK.sharedInstance().fetchConnectedInfo(new FetchConnectedInfoListener() {
				@Override
				public void onComplete(boolean success) {
					if (success) {
						// Posted to the handler so the spinner and list are changed on the UI
						// thread whichever thread calls onComplete.
						handler.post(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
								BaseAdapter baseAdapter = (BaseAdapter)listView.getAdapter();
								baseAdapter.notifyDataSetChanged();
							}
						});
					}
				}
        	});
        }
        
        // Set after setContentView and the adapter, so anything reaching the activity through this
        // reference finds listView ready for refreshListView.
        FTUserInfoActivity.userInfoActivity = new WeakReference<FTUserInfoActivity>(this);
		CyroliaSDK.sharedInstance().activityContext = this;
    }
    
	@Override
	protected void onPause() {
		// Cleared on pause and set again on resume, so the SDK's activityContext refers to this
		// activity only while it is in the foreground.
		CyroliaSDK.sharedInstance().activityContext = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CyroliaSDK.sharedInstance().activityContext = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result, whatever its request code, is handed on to FacebookConnectionAdapter's
		// static callback.
		FacebookConnectionAdapter.callbackOnActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts notifyDataSetChanged through the handler, so a caller on any thread gets the adapter
	 * re-read on the UI thread: getCount, each row's name and each button's connected icon.
	 */
	protected void refreshListView() {
		handler.post(new Runnable() {
			public void run() {
				BaseAdapter baseAdapter = (BaseAdapter)listView.getAdapter();
				baseAdapter.notifyDataSetChanged();
			}
		});
	}

}
