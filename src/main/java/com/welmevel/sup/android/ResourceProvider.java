/*
 * Supplies the app's build constants, string, string-array and boolean resources, and views from
 * the host activity's layout to callers of the SupResourceProvider interface. Each getter reads
 * from the activity again on every call, and only the activity reference given to the constructor
 * is kept. The view getters return null until the activity's content view contains those ids, so
 * callers should ask for views only after the layout has been set.
 */
package com.welmevel.sup.android;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;

public class ResourceProvider implements SupResourceProvider {
	
	/**
	 * The activity is both the resource source and the view container, so this provider should not
	 * be kept after the activity is gone.
	 */
	private final Activity activity;
	
	public ResourceProvider(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds a new map on each call with one entry per build constant, keyed by the constant's
	 * name. Primitive values are boxed, so DEBUG comes back as a Boolean and VERSION_CODE as the
	 * Integer 193.
	 */
	public HashMap<String, Object> getBuildConfig() {
		HashMap<String, Object> buildConfig = new HashMap<String, Object>();
		
		buildConfig.put("DEBUG", BuildConfig.DEBUG);
    	buildConfig.put("APPLICATION_ID", BuildConfig.APPLICATION_ID);
    	buildConfig.put("BUILD_TYPE", BuildConfig.BUILD_TYPE);
    	buildConfig.put("FLAVOR", BuildConfig.FLAVOR);
    	buildConfig.put("VERSION_CODE", BuildConfig.VERSION_CODE);
    	buildConfig.put("VERSION_NAME", BuildConfig.VERSION_NAME);
    	buildConfig.put("welmevelAppLevel", BuildConfig.welmevelAppLevel);

		return buildConfig;
	}
	
	public String getSource() {
	    return activity.getString(R.string.source);
	};

	public String getWebURL() {
		return activity.getString(R.string.webview_url);
	}

	/**
	 * The array is returned as the resource defines it, so an empty array resource gives a
	 * zero-length array rather than null.
	 */
	public String[] getCacheablePatterns() {
		return activity.getResources().getStringArray(R.array.cacheable_patterns);
	}
	public String[] getAssetPatterns() {
	    return activity.getResources().getStringArray(R.array.asset_patterns);
	}

	@Override
	public boolean shouldAssetProviderExtractFileHash() {
		// Boolean resources can vary with build variant and configuration qualifiers, so this flag
		// is not a fixed constant.
		return activity.getResources().getBoolean(R.bool.asset_extract_file_hash);
	}

	public View getSplashScreen() {
		return activity.findViewById(R.id.splash_screen);
	}

	/**
	 * The generic findViewById result is cast to FrameLayout on return, so a view with this id of
	 * another type throws ClassCastException here.
	 */
	public FrameLayout getWrapperLayout() {
		return activity.findViewById(R.id.wrapperLayout);
	}
	
	public LinearLayout getSplashImageLayout() {
		return activity.findViewById(R.id.splash_screen_image);
	}

	public String getTitleID() {
		return activity.getString(R.string.title_id);
	}

	public String getSSOClientID() {
		return activity.getString(R.string.google_sso_client_id);
	}

	public boolean isAllowRotation() {
		return activity.getResources().getBoolean(R.bool.allow_rotation);
	}
	
	public boolean hasNativeSoundSupport() {
		return activity.getResources().getBoolean(R.bool.has_native_sound_support);
	}
	
	public boolean hasNativeKeyboardHandling() {
		return activity.getResources().getBoolean(R.bool.has_native_keyboard_handling);
	}

	public boolean hasInAppReviewSupport() {
		return activity.getResources().getBoolean(R.bool.supports_in_app_review);
	}

	public String getIronSrcAppKey() {
		return activity.getString(R.string.ironsrc_app_key);
	}
	
	public String getDomainName() { return activity.getResources().getString(R.string.domain_name); }
	
	public String getSSORedirectDomainName() { return activity.getResources().getString(R.string.sso_redirect_domain_name); }

	public String getFixedReferrer() { return activity.getResources().getString(R.string.fixed_referrer); }
	
	public String getAppsflyerOnelinkCustomDomain() { return activity.getResources().getString(R.string.appsflyer_onelink_custom_domain); }

	public String getPublisherID() { return activity.getResources().getString(R.string.publisher_id); }

	public String getForcedSupportLanguageShort() { return activity.getResources().getString(R.string.forced_support_language_short); }

	public String getAppsflyerDevKey() { return activity.getResources().getString(R.string.appsflyer_dev_key); }

	public boolean hasGoogleInAppPromo() { return activity.getResources().getBoolean(R.bool.has_google_in_app_promo); }

	public boolean hasRestApiEnabled() { return activity.getResources().getBoolean(R.bool.has_log_rest_api_enabled); }

	public String getHelpshiftDomain() { return activity.getResources().getString(R.string.helpshift_domain); };

	public String getHelpshiftAppKey() { return activity.getResources().getString(R.string.helpshift_app_id); };

	public boolean showLoading() { return activity.getResources().getBoolean(R.bool.show_loading); };

	public boolean isDidomiEnabled() { return activity.getResources().getBoolean(R.bool.is_didomi_enabled); };
	public String getDidomiNoticeId() { return activity.getResources().getString(R.string.didomi_notice_id); };
	public String getDidomiApiKey() { return activity.getResources().getString(R.string.didomi_api_key); };

	/**
	 * The lookup runs through the content resolver on each call, and the result can be null when
	 * the key has no value.
	 */
	public String getUDID() { return Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); };

	/**
	 * This is a fixed key rather than a resource, so it is the same in every build variant.
	 */
	public String getPushNotificationIDField() { return "google.message_id"; };
}
