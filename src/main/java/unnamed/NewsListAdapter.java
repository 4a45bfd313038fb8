/*
 * Feeds a list view with news items and splices native ad rows into the same list. Ad rows are
 * plain NewsItem objects whose title is a marker string, and getView checks the title to choose
 * between an ad layout and a news row with coin tags, sparklines and a thumbnail. setNewsItems
 * replaces the list, first sending pending view counts through markAsRead, then inserts cached ads
 * or starts an ad request. Providers fall back in a chain: the 0xOptimal request falls back to
 * Coinzilla, which falls back to AppLovin, and each successful insertion calls
 * notifyDataSetChanged. Rx subscriptions for ad requests are collected in the public disposables
 * field.
 */
package unnamed;

import android.content.res.ColorStateList;
import com.bumptech.glide.signature.ObjectKey;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.bumptech.glide.Glide;
import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.NativeAdNews0xOptimal;
import com.oblabex.cryptocyrrency.presentation.ui.custom_views.NativeAdNewsCoinzilla;
import com.google.android.flexbox.FlexboxLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class NewsListAdapter extends ArrayAdapter<NewsItem> {
	private FragmentActivity activity;
	/**
	 * Backing list for the adapter; it holds news items and ad marker rows together, so positions
	 * shift whenever an ad is inserted.
	 */
	private List<NewsItem> newsItems;

	/**
	 * Last ad loaded from each provider, kept so later setNewsItems calls can reinsert it without
	 * a new request.
	 */
	private CoinzillaResponse coinzillaAd;
	private OptimalAd optimalAd;
	/**
	 * AppLovin ads in load order; an AppLovin marker row's numeric title suffix indexes this list.
	 */
	private List<MaxAd> applovinAds;
	private Set<String> filterTerms = new HashSet<>();
	private Set<String> filterCoinSymbols = new HashSet<>();
	private final NewsRepository newsRepository;
	private boolean pinnedCollapsed = false;
	public CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Base sparkline tint, blended toward green or red by the coin's 24h change in getView.
	 */
	private int sparklineColor;
	/**
	 * Kept after loadApplovinAds because getView renders stored ads through the loader that loaded
	 * them.
	 */
	private MaxNativeAdLoader applovinLoader;

	/**
	 * Codes compared with adMode; the provider number read in the constructor is cast to int and
	 * used as one of these directly.
	 */
	private static int AD_NONE = 0;
	private static int AD_APPLOVIN = 1;
	private static int AD_COINZILLA = 2;
	private static int AD_OPTIMAL = 3;

	/**
	 * Can switch to AD_APPLOVIN at runtime when the 0xOptimal and Coinzilla requests both come up
	 * empty.
	 */
	private int adMode;

	/**
	 * Reads the ad provider only for users without the ad-free plan; otherwise adMode is AD_NONE
	 * and hasAdMode returns false.
	 */
	public NewsListAdapter(FragmentActivity activity) {
		super(activity, R.layout.item_news);
		this.newsRepository = KoinUtils.get(NewsRepository.class);
		this.activity = activity;
		this.newsItems = new ArrayList<>();
		this.applovinAds = new ArrayList<>();

		sparklineColor = ColorUtils.getColor(this.activity, R.color.sparkline_yellow);

		if (!PlanLimits.isAdFree()) {
			adMode = (int) ApiKeys.getNewsAdProvider();
		} else {
			this.adMode = AD_NONE;
		}

		pinnedCollapsed = Prefs.getBoolean("isPinnedCollapsed", false);
	}

	/**
	 * Builds a fresh AppLovin view on each call by binding the layout's view IDs to the ad's
	 * parts; no view is recycled.
	 */
	private MaxNativeAdView createApplovinView() {
		MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.item_news_nativead_applovin)
				.setMediaContentViewGroupId(R.id.image_view)
				.setTitleTextViewId(R.id.title)
				.setBodyTextViewId(R.id.description)
				.setAdvertiserTextViewId(R.id.advertiser)
				.setCallToActionButtonId(R.id.cta)
				.setOptionsContentViewGroupId(R.id.news_nativead_info)
				.build();
		return new MaxNativeAdView(binder, getContext());
	}

	/**
	 * Sets the mode before loading, so later setNewsItems calls go straight to the AppLovin branch
	 * instead of retrying the other providers.
	 */
	private void useApplovinAds(int interval, int positionBase) {
		this.adMode = AD_APPLOVIN;
		loadApplovinAds(interval, positionBase);
	}

	/**
	 * Runs on the main thread as the success handler of loadOptimalAd. It inserts one marker row
	 * at positionBase only when 0xOptimal is enabled, the HTTP status is 200 and the body has
	 * info; any other case moves on to Coinzilla.
	 */
	private void onOptimalLoaded(int positionBase, int interval, Response<OptimalAd> result) throws Exception {
		if (OptimalAdConfig.INSTANCE.isEnabled() && result.code() == 200 && result.body() != null && result.body().getInfo() != null) {
			optimalAd = result.body();

			NewsItem newsItem = new NewsItem();
			newsItem.setTitle("nativead_0xoptimal");

			this.newsItems.add(positionBase, newsItem);
			this.notifyDataSetChanged();

		} else {
			// fall back to Coinzilla when no 0xOptimal ad is available
			loadCoinzillaAd(interval, positionBase);
		}
	}

	/**
	 * Request errors also move on to Coinzilla, so the fallback chain continues on failure as well
	 * as on an empty response.
	 */
	private void onOptimalFailed(int interval, int positionBase, Throwable t) throws Exception {
		loadCoinzillaAd(interval, positionBase);
	}

	/**
	 * Follows the same pattern as onOptimalLoaded: a 200 response with an ad stores it and inserts
	 * one marker row, and anything else tries AppLovin.
	 */
	private void onCoinzillaLoaded(int positionBase, int interval, Response<CoinzillaResponse> result) throws Exception {
		if (result.code() == 200 && result.body() != null && result.body().getAd() != null) {
			coinzillaAd = result.body();

			NewsItem newsItem = new NewsItem();
			newsItem.setTitle("nativead_coinzilla");

			this.newsItems.add(positionBase, newsItem);
			this.notifyDataSetChanged();

		} else {
			// fall back to AppLovin when no Coinzilla ad is available
			useApplovinAds(interval, positionBase);
		}
	}

	private void onCoinzillaFailed(int interval, int positionBase, Throwable t) throws Exception {
		useApplovinAds(interval, positionBase);
	}

	/**
	 * Requests a native ad. A loaded ad is appended to applovinAds and inserted at
	 * currentPosition, which then moves forward by interval-2 to interval+2 rows. For example,
	 * positionBase 6 and interval 10 put the next slot at 14 to 18.
	 */
	private void loadApplovinAds(int interval, int positionBase) {
		Random random = new Random();
		applovinLoader = new MaxNativeAdLoader("YOUR_AD_UNIT_ID", getContext());
		applovinLoader.setNativeAdListener(new MaxNativeAdListener() {
			// Held in the listener so the position carries over between loads on this loader.
			int currentPosition = positionBase;

			@Override
			public void onNativeAdClicked(MaxAd ad) {
				super.onNativeAdClicked(ad);
			}

			@Override
			public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
				super.onNativeAdLoadFailed(adUnitId, error);
			}

			@Override
			public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
				super.onNativeAdLoaded(nativeAdView, ad);
				// An ad whose slot lies past the end of the list is neither stored nor shown.
				if (currentPosition < newsItems.size()) {
					applovinAds.add(ad);

					NewsItem newsItem = new NewsItem();
					newsItem.setTitle("nativead_applovin"+(applovinAds.size() - 1));

					newsItems.add(currentPosition, newsItem);
					NewsListAdapter.this.notifyDataSetChanged();
					// random.nextInt(5) yields 0 to 4, so the step ranges from interval-2 to
					// interval+2.
					currentPosition = currentPosition + (interval - 2 + random.nextInt(5));
				}
			}
		});
		applovinLoader.loadAd();
	}

	/**
	 * Toggles the duration, play and logo overlays together for video versus text rows.
	 */
	private void setVideoOverlayVisibility(ViewHolder viewHolder, Boolean display) {
		viewHolder.videoTimeLayout.setVisibility(display ? View.VISIBLE : View.GONE);
		viewHolder.playVideoLayout.setVisibility(display ? View.VISIBLE : View.GONE);
		viewHolder.videoLogoLayout.setVisibility(display ? View.VISIBLE : View.GONE);
	}

	/**
	 * Makes the request on an IO thread and handles the response on the main thread, because the
	 * handlers change the list and notify the adapter.
	 */
	private void loadOptimalAd(int interval, int positionBase) {
		Disposable optimalSubscription = App
				.appRoot
				.getOptimalApi()
				.getDecision(OptimalWalletListApi.APP_NAME, OptimalWalletListApi.getOptimalWalletList())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(result -> onOptimalLoaded(positionBase, interval, result),
						t -> onOptimalFailed(interval, positionBase, t));
		disposables.add(optimalSubscription);
	}

	/**
	 * Coinzilla counterpart of loadOptimalAd, with the same threading and the same subscription
	 * tracking in disposables.
	 */
	private void loadCoinzillaAd(int interval, int positionBase) {
		Disposable coinzillaSubscription = App
				.appRoot
				.getCoinzillaApi()
				.getNativeAd(CoinzillaConstants.ZONE_ID)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(result -> onCoinzillaLoaded(positionBase, interval, result),
						t -> onCoinzillaFailed(interval, positionBase, t));
		disposables.add(coinzillaSubscription);
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		final NewsItem newsItem;

		newsItem = newsItems.get(position);

		if (newsItem.getTitle().equals("nativead_coinzilla")) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_news_nativead_coinzilla, null);

			NativeAdNewsCoinzilla nativeAdNewsCoinzilla = view.findViewById(R.id.native_ad_view);

			nativeAdNewsCoinzilla.setNativeAd(coinzillaAd);
			// An impression is sent on every getView call for this row, including rebinds while
			// scrolling.
			nativeAdNewsCoinzilla.sendImpression();
		} else if (newsItem.getTitle().equals("nativead_0xoptimal")) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_news_nativead_0xoptimal, null);

			NativeAdNews0xOptimal nativeAdNews0xOptimal = view.findViewById(R.id.native_ad_view);

			nativeAdNews0xOptimal.setNativeAd(optimalAd);
			nativeAdNews0xOptimal.trackImpression();
		} else if (newsItem.getTitle().startsWith("nativead_applovin")) {
			// the suffix is the index into applovinAds
			int adId = Integer.parseInt(newsItem.getTitle().replace("nativead_applovin",""));
			MaxNativeAdView applovinAdView = createApplovinView();
			// The ad index comes from the title suffix and must be a valid position in
			// applovinAds.
			applovinLoader.render(applovinAdView, applovinAds.get(adId));

			return applovinAdView;
		} else {
			// News rows reuse convertView only when its tag is a ViewHolder, which only news rows
			// set, so a recycled ad view is never rebound as a news row.
			if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != ViewHolder.class) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_news, null);

				viewHolder = new ViewHolder();

				viewHolder.title = view.findViewById(R.id.news_title);
				viewHolder.age = view.findViewById(R.id.news_age);
				viewHolder.tags = view.findViewById(R.id.news_tags);
				viewHolder.source = view.findViewById(R.id.news_source);
				viewHolder.thumb = view.findViewById(R.id.news_thumb);
				viewHolder.pinTextLayout = view.findViewById(R.id.pin_text_layout);
				viewHolder.playVideoLayout = view.findViewById(R.id.layPlayVideo);
				viewHolder.videoTimeLayout = view.findViewById(R.id.layVideoTime);
				viewHolder.videoLogoLayout = view.findViewById(R.id.lay_video_logo);
				viewHolder.duration = view.findViewById(R.id.tvDuration);
				view.setTag(viewHolder);
			} else {
				view = convertView;
			}

			viewHolder = (ViewHolder) view.getTag();

			viewHolder.title.setText(newsItem.getTitle());
			// formatAge returns an empty string for an unparseable date, which leaves the age
			// blank.
			viewHolder.age.setText(formatAge(newsItem).toUpperCase());
			viewHolder.source.setText(newsItem.getSource().toUpperCase());
			// The listener is replaced on every bind, so it always logs the source of the current
			// item.
			viewHolder.source.setOnClickListener((v) -> {
				AnalyticsEvent analyticsEvent = new AnalyticsEvent();
				analyticsEvent.putString(AnalyticsParam.Publisher, newsItem.getSource());
				Analytics.logEvent(AnalyticsEventType.FeedRSSPublisher, analyticsEvent);
			});
			// Clears tags left over from the item this recycled view showed before.
			viewHolder.tags.removeAllViews();

			// Only Video and Text change the overlays; any other type keeps whatever state the
			// recycled view had.
			switch (newsItem.getType()) {
				case Video:
					setVideoOverlayVisibility(viewHolder, true);
					viewHolder.duration.setText(newsItem.getDuration());
					break;
				case Text:
					setVideoOverlayVisibility(viewHolder, false);
					break;
			}


			// Pinned items show the pin label and get no coin tags.
			if (newsItem.isPinned()) {
				viewHolder.pinTextLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.pinTextLayout.setVisibility(View.GONE);

				// A single Realm instance serves every coin lookup in the loop and is closed after
				// it.
				Realm realm = Realm.getDefaultInstance();
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());

				// Tags are a comma-separated symbol list; an empty entry ends the loop, so an
				// empty tag string yields no tags.
				for (String tag : newsItem.getTags().split(",")) {
					if (tag.isEmpty()) {
						break;
					}
					View newTag = layoutInflater.inflate(R.layout.item_news_coinsparkline, null);
					TextView tagSymbol = newTag.findViewById(R.id.news_item_tag_symbol);
					ImageView ivSparkline = newTag.findViewById(R.id.news_item_tag_sparkline);
					tagSymbol.setText(tag);

					// Only symbols that match a stored coin get a tag view, a sparkline and an
					// analytics event; unknown symbols are skipped.
					CoinInfo coin = realm.where(CoinInfo.class).equalTo("symbol", tag.toString()).findFirst();
					if (coin != null) {
						ImageLoader.loadImage(ivSparkline,
								ApiHosts.url("https://data-v2.newsapp-cdn.example/api/sparkline?timescale=1d&currency=") + ChainUiUtils.getDisplayCurrency() + "&coinslug=" + coin.getSlug() + "&for=PNG",
								CacheDuration.Minutes5);
						// The sparkline is tinted only when the 24h change is at least 2 percent
						// up or down.
						if (coin.getChange24h() >= 2.0f || coin.getChange24h() <= -2.0f) {
							// blend towards green/red as the change grows from 2% to 10%
							float result = Math.min(Math.abs(coin.getChange24h()), 10.0f);
							// Maps 2 to 10 onto 0 to 1. For example, a change of -6 gives t = (6 -
							// 2) / 8 = 0.5, a half blend toward red; -15 is capped at 10, so t =
							// 1.
							float t = (result - 2.0f) * 1.0f / 8.0f + 0.0f;
							ImageViewCompat.setImageTintList(ivSparkline, ColorStateList.valueOf(ColorBlender.blend(sparklineColor, (coin.getChange24h() >= 2.0f ? Color.GREEN : Color.RED), t)));
						}

						viewHolder.tags.addView(newTag);

						AnalyticsEvent analyticsEvent = new AnalyticsEvent();
						analyticsEvent.putString(AnalyticsParam.CoinSymbol, tag);
						// Logged every time the row is bound, not once per item.
						Analytics.logEvent(AnalyticsEventType.FeedRSSCoinSymbol, analyticsEvent);
					}

					// At most three coin tags are shown per row.
					if (viewHolder.tags.getFlexItemCount() >= 3) {
						break;
					}
				}

				realm.close();
			}


			// the signature changes every hour so cached thumbnails get refreshed
			Glide.with(getContext())
					.load(newsItem.getImageUrl() == null ? null : newsItem.getImageUrl().replace("http://", "https://"))
					.error(R.drawable.news_item_placeholder)
					.placeholder(R.drawable.news_progress_animation)
					.signature(new ObjectKey((int) Math.ceil(System.currentTimeMillis() / 1000d / 3600d)))
					.into(viewHolder.thumb);

			// markAsRead later collects items with a positive view count and resets them.
			newsItem.markViewed();
		}

		return view;
	}

	/**
	 * Turns a UTC "yyyy-MM-dd HH:mm:ss" timestamp into an elapsed label using the largest unit
	 * that fits, truncated. For example, 100 minutes gives 1 hour, 20 days gives 2 weeks and 400
	 * days gives 1 year.
	 */
	public static String formatAge(NewsItem newsItem) {
		String ageString = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = dateFormat.parse(newsItem.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			Date currentDate = new Date();
			// Whole minutes elapsed; a future date gives a negative value, which lands in the
			// minutes branch.
			long age = (currentDate.getTime() - date.getTime()) / 60000L;

			if (age < 60) {
				ageString = age + " " + App.getAppContext().getString(R.string.minute_short);
			} else if (age < TimeUnit.HOURS.toMinutes(24)) {
				ageString = TimeUnit.MINUTES.toHours(age) + " " + App.getAppContext().getString(R.string.hour_short);
			} else if (age < TimeUnit.DAYS.toMinutes(7)) {
				ageString = TimeUnit.MINUTES.toDays(age) + " " + App.getAppContext().getString(R.string.day_short);
			} else if (age < TimeUnit.DAYS.toMinutes(30)) {
				// Weeks, months and years come from days divided by 7, 30 and 365, truncated by
				// the int cast; for example, 45 days gives 1 month.
				ageString = ((int) ((float) TimeUnit.MINUTES.toDays(age) / 7.0f)) + " " + App.getAppContext().getString(R.string.week_short);
			} else if (age < TimeUnit.DAYS.toMinutes(365)) {
				ageString = ((int) ((float) TimeUnit.MINUTES.toDays(age) / 30.0f)) + " " + App.getAppContext().getString(R.string.month_short);
			} else {
				ageString = ((int) ((float) TimeUnit.MINUTES.toDays(age) / 365.0f)) + " " + App.getAppContext().getString(R.string.year_short);
			}
		}

		return ageString;
	}

	@Override
	public NewsItem getItem(int position) {
		return newsItems.get(position);
	}

	/**
	 * The position counts ad rows, since it indexes the same list that getView uses.
	 */
	public String getNewsUrl(int selectedItem) {
		return ApiHosts.url("https://news.newsapp.example/api/news/view/") + newsItems.get(selectedItem).getId();
	}

	public boolean hasAdMode() {
		return adMode != AD_NONE;
	}

	/**
	 * Existing items report their views through markAsRead before the list is cleared, and the
	 * adapter is notified once at the end. Ads are placed only when more than five items arrive,
	 * with the first slot at the remote offset plus 0 to 3.
	 */
	public void setNewsItems(List<NewsItem> newsItems) {
		setNotifyOnChange(false);
		if (!this.newsItems.isEmpty())
			this.markAsRead();
		this.newsItems.clear();
		if (newsItems.size() > 0)
			this.newsItems.addAll(newsItems);
		if (hasAdMode()) {
			if (this.newsItems.size() > 5) {
				Random random = new Random();
				int interval = (int) ApiKeys.getNewsAdInterval();
				int positionBase = (int) ApiKeys.getNewsAdOffset() + random.nextInt(4);

				// A cached ad is inserted at once; only a missing ad starts a request, and that
				// request's handler inserts the ad later.
				if (adMode == AD_COINZILLA) {
					if (coinzillaAd == null) {
						loadCoinzillaAd(interval, positionBase);
					} else {

						NewsItem newsItem = new NewsItem();
						newsItem.setTitle("nativead_coinzilla");
						this.newsItems.add(positionBase, newsItem);
					}
				} else if (adMode == AD_OPTIMAL) {
					if (optimalAd == null) {
						loadOptimalAd(interval, positionBase);
					} else {
						NewsItem newsItem = new NewsItem();
						newsItem.setTitle("nativead_0xoptimal");
						this.newsItems.add(positionBase, newsItem);
					}
				} else if (adMode == AD_APPLOVIN) {
					if (applovinAds.isEmpty()) {
						loadApplovinAds(interval, positionBase);
					} else {
						// Reinserts the cached AppLovin ads with the same random spacing, one per
						// cached ad, stopping at the list end; marker i indexes applovinAds.
						for (int i = 0; i < applovinAds.size() && positionBase < this.newsItems.size(); i++, positionBase = positionBase + (interval - 2 + random.nextInt(5))) {
							NewsItem newsItem = new NewsItem();
							newsItem.setTitle("nativead_applovin"+i);
							this.newsItems.add(positionBase, newsItem);
						}
					}
				}

			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Stores the caller's sets by reference, so the caller's later edits show up here.
	 */
	public void setFilterTerms(Set<String> terms, Set<String> coinSymbols) {
		this.filterTerms = terms;
		this.filterCoinSymbols = coinSymbols;
	}

	/**
	 * Collects items with pending views into an id-to-count map and resets their counts so they
	 * are not sent twice. The map then goes to the repository with a callback that does nothing.
	 */
	public void markAsRead() {
		if (!this.newsItems.isEmpty()) {
			Map<String, Integer> itemReadTimes = new HashMap<>();
			for (NewsItem newsItem : newsItems) {
				if (newsItem.getViewCount() > 0) {
					itemReadTimes.put(String.valueOf(newsItem.getId()), newsItem.getViewCount());
					newsItem.resetViewCount();
				}
			}
			if (!itemReadTimes.isEmpty()) {
				this.newsRepository.updateViewCounts(itemReadTimes, (item) -> null);

			}
		}
	}

	/**
	 * Caches a news row's child views and is stored as the view tag, so a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		private TextView title, age, source, duration;
		private FlexboxLayout tags;
		private ImageView thumb;
		private RelativeLayout playVideoLayout;
		private RelativeLayout videoTimeLayout;
		private LinearLayout videoLogoLayout;
		private LinearLayout pinTextLayout;
	}
}
