/*
 * Collects every targeting setting, plus the auto-refresh and test-device settings, for one
 * request. AdLoader turns each set value into a query parameter and leaves out null, empty and -1
 * values. The getters return the live sets, not copies.
 */
package pelvarix;

import android.location.Location;

import com.evrerio.ads.VponAdRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * VponAdRequest.Builder收集的廣告請求參數
 */
public final class AdRequestParams
{
	public Location location = null;
	/**
	 * A set, so a keyword added twice is sent once.
	 */
	public final Set<String> keywords = new HashSet<String>();
	public VponAdRequest.Gender gender = null;
	public Date birthday = null;
	public boolean autoRefresh = false;
	/**
	 * Holds device ids; a match with the device's ANDROID_ID adds test=1 to the request.
	 */
	public final Set<String> testDevices = new HashSet<String>();
	/**
	 * -1 表示未設定
	 */
	public int tagForChildDirectedTreatment = -1;
	/**
	 * -1 means unset, as with tagForChildDirectedTreatment.
	 */
	public int tagForUnderAgeOfConsent = -1;
	/**
	 * Null leaves the parameter out of the request.
	 */
	public String maxAdContentRating = null;
	public String contentUrl = null;
	/**
	 * Each key is sent with a "cd_" prefix.
	 */
	public HashMap<String, Object> contentData = new HashMap<String, Object>();

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public Location getLocation()
	{
		return location;
	}

	public void addKeywords(Set<String> keywords)
	{
		// Merges into the existing set and does not replace it.
		this.keywords.addAll(keywords);
	}

	public void addKeyword(String keyword)
	{
		keywords.add(keyword);
	}

	public Set<String> getKeywords()
	{
		return keywords;
	}

	public void setGender(VponAdRequest.Gender gender)
	{
		this.gender = gender;
	}

	public VponAdRequest.Gender getGender()
	{
		return gender;
	}

	public void setBirthday(Date birthday)
	{
		this.birthday = birthday;
	}

	public Date getBirthday()
	{
		return birthday;
	}

	/**
	 * Read through AdRequestInfo.isRefreshEnabled.
	 */
	public void setAutoRefresh(boolean autoRefresh)
	{
		this.autoRefresh = autoRefresh;
	}

	public boolean isAutoRefresh()
	{
		return autoRefresh;
	}

	public void addTestDevice(String deviceId)
	{
		testDevices.add(deviceId);
	}

	public void addTestDevices(Set<String> deviceIds)
	{
		testDevices.addAll(deviceIds);
	}

	public Set<String> getTestDevices()
	{
		return testDevices;
	}

	public void setTagForChildDirectedTreatment(int tag)
	{
		tagForChildDirectedTreatment = tag;
	}

	public void setTagForUnderAgeOfConsent(int tag)
	{
		tagForUnderAgeOfConsent = tag;
	}

	public void setMaxAdContentRating(String maxAdContentRating)
	{
		this.maxAdContentRating = maxAdContentRating;
	}

	public void setContentUrl(String contentUrl)
	{
		this.contentUrl = contentUrl;
	}

	public void setContentData(HashMap<String, Object> pairs)
	{
		// Copies the given map, so later changes to the caller's map are not seen, and replaces
		// all earlier entries.
		contentData = new HashMap<String, Object>(pairs);
	}

	public void addContentData(String key, Object value)
	{
		// A repeated key overwrites the earlier value.
		contentData.put(key, value);
	}
}
