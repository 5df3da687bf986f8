/*
 * Keeps a fixed catalogue of ads views and tables, built once in static maps and read through
 * per-type instances. The first call to isRegistered or getInstance fills viewDefinitions with the
 * entry arrays from addDefinitions, then derives registry, a map from each upper-cased title to
 * its type. getInstance hands out an instance whose values and entries point at those shared
 * static collections for the upper-cased type name, or at fresh empty ones when the type is
 * unknown. Instance lookups then upper-case the caller's name before reading values, so matching
 * ignores case.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

// Lookup of view values and view definitions for a named ads registry.
public class AdsViewRegistry  {
	
	/**
	 * Maps an upper-cased resource type to its own map of upper-cased title to "VIEW" or "TABLE";
	 * filled by ensureRegistry after viewDefinitions.
	 */
	private static Hashtable<String, Hashtable<String, String>> registry = new Hashtable<String, Hashtable<String, String>>();
	/**
	 * Maps an upper-cased resource type to its list of definition arrays; its emptiness is the
	 * flag ensureRegistry uses to build only once.
	 */
	private static Hashtable<String, List<String[]>> viewDefinitions = new Hashtable<String, List<String[]>>();

	/**
	 * Starts empty so an instance for an unknown type answers null for every name; getInstance
	 * replaces it with the shared map for a known type.
	 */
	private Hashtable<String, String> values = new Hashtable<String, String>();
	/**
	 * Like values, stays an empty list for an unknown type and becomes the shared definition list
	 * for a known one.
	 */
	private List<String[]> entries = new ArrayList<String[]>();

	/**
	 * Private, so instances come only from getInstance or getDefault.
	 */
	private AdsViewRegistry()
	{
	}
	
	/**
	 * Returns the type of a title, or null when the name is null, empty or not present. For
	 * example getValue("customaudiences") looks up "CUSTOMAUDIENCES" and returns "TABLE", while
	 * getValue("Ads") returns "VIEW".
	 */
	public String getValue(String name)
	{
		String value = null;
		if (name != null && name.length() > 0)
		{
			// Keys were stored upper-cased in ensureRegistry, so the lookup must upper-case too or
			// mixed-case titles would never match.
			String key = name.toUpperCase();
			if(values.containsKey(key))
			{
				value = values.get(key);
			}
		}
		return value;
	}

	/**
	 * Returns the same list held in viewDefinitions, not a copy, so anything added through it
	 * shows up for every instance of that type.
	 */
	public List<String[]> getEntries() {
		return entries;
	}

	/**
	 * True exactly when getValue finds a type, so null or empty names give false.
	 */
	public boolean hasValue(String name)
	{
		String value = this.getValue(name);
		return (null != value);
	}

	/**
	 * Copies the upper-cased titles into an array sized from the map; the order follows Hashtable
	 * enumeration and is not the order the definitions were added.
	 */
	public String[] getKeys()
	{
		Enumeration<String> e = values.keys();
		String[] keys = new String[values.size()];
		int i = 0;
		while(e.hasMoreElements())
		{
			keys[i++] = e.nextElement();
		}
		return keys;
	}

	/**
	 * "FacebookAds" upper-cases to "FACEBOOKADS", the one type ensureRegistry registers, so this
	 * returns the populated instance.
	 */
	public static AdsViewRegistry getDefault() throws AdsConfigException
	{
		return AdsViewRegistry.getInstance("FacebookAds");
	}
	
	/**
	 * Forces the one-time build before checking; a null resourceType throws NullPointerException
	 * from toUpperCase.
	 */
	public static boolean isRegistered(String resourceType) 
	{
		ensureRegistry();
		String key = resourceType.toUpperCase();
		return registry.containsKey(key);
	}

	/**
	 * Never returns null: an unregistered type yields an instance with empty values and entries
	 * rather than a failure.
	 */
	public static AdsViewRegistry getInstance(String resourceType) throws AdsConfigException
	{
		ensureRegistry();
		String key = resourceType.toUpperCase();
		AdsViewRegistry settings = new AdsViewRegistry();

		// Both maps use the same upper-cased key, so a type found in registry also has a list in
		// viewDefinitions.
		if (registry.containsKey(key))
		{
			// Assigns the shared static map and list, so every instance of one type reads the same
			// data.
			settings.values = registry.get(key);
			settings.entries = viewDefinitions.get(key);
		}
		
		return settings;
	}

	// Fills the registry on first use: the definitions, and each title's type (VIEW or TABLE) as its value.
	private static synchronized void ensureRegistry()
	{
		// initRegistry makes viewDefinitions non-empty on its first line of work, and the method
		// is synchronized, so a second caller waits for the first to finish and then returns here
		// without rebuilding.
		if (!viewDefinitions.isEmpty()) return;
		initRegistry();
		Hashtable<String, String> types = new Hashtable<String, String>();
		// Reads index 2, the title that follows the "title" marker, and index 0, its type; with no
		// duplicate titles this gives one key per definition.
		for (String[] entry : viewDefinitions.get("FACEBOOKADS")) types.put(entry[2].toUpperCase(), entry[0]);
		registry.put("FACEBOOKADS", types);
	}

	/**
	 * Registers the list under the upper-cased type before filling it; the map holds the same
	 * reference, so the entries added afterwards are visible through viewDefinitions.
	 */
	private static void initRegistry()
	{
		//Create the bundle wrapper 
		ArrayList<String[]> bundle = new ArrayList<String[]>();
		// The key must equal "FACEBOOKADS", the literal ensureRegistry reads back; upper-casing
		// here keeps the two in step.
		viewDefinitions.put("FacebookAds".toUpperCase(),bundle);

		addDefinitions(bundle);

	}

	/**
	 * Array layout: index 0 type, 1 the marker "title", 2 the title, 3 "description", 4 its text,
	 * then optional "other:" key and value pairs, so every array has an odd length of at least
	 * five.
	 */
	private static void addDefinitions(List<String[]> bundle) {
		//Each entry in the data array contains the type (VIEW or TABLE), title and description
		//other:key entries are followed by their value
		bundle.add(new String[] {"VIEW", "title", "Action_Canvas_Component_Report",
				"description", "Ad Report focusing on clicks and ROAS, broken down by canvas component. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport", "true"});

		bundle.add(new String[] {"VIEW", "title", "Action_Carousel_Card_Report",
				"description", "Ad Report focusing on clicks and ROAS, broken down by carousel. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport", "true"});

		bundle.add(new String[] {"VIEW", "title", "Action_Conversion_Device_Report",
				"description", "Ad Report focusing on clicks and ROAS, broken down by serving device and conversion device. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport", "true"});

		bundle.add(new String[] {"VIEW", "title", "Action_Product_Id_Report",
				"description", "Ad Report focusing on clicks and ROAS, broken down by product id. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport", "true"});

		bundle.add(new String[] {"VIEW", "title", "Action_Reactions_Report",
				"description", "Ad Report focusing on clicks and ROAS, broken down by reactions. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport", "true"});

		bundle.add(new String[] {"VIEW", "title", "Action_Video_Sound_Report",
				"description", "Ad Report focusing on video consumption, broken down by sound status. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport", "true"});

		bundle.add(new String[] {"VIEW", "title", "Action_Video_View_Type_Report",
				"description", "Ad Report focusing on video consumption, broken down by video type. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport", "true"});

		bundle.add(new String[] {"VIEW", "title", "AdAccounts",
				"description", "Query the Ad Accounts available for a User. Accessing Ad Account information requires the ads_read permission."});

		bundle.add(new String[] {"VIEW", "title", "AdCreatives",
				"description", "Query information about an Ad Creative or the Ad Creatives on a specific Ad Account, Ad Set, or Ad. Accessing Ad Creative information requires the ads_read permission."});

		bundle.add(new String[] {"VIEW", "title", "AdImages",
				"description", "Images associated with an ad account" });

		bundle.add(new String[] {"VIEW", "title", "AdInsights",
				"description", "Queries an Ad Report. Accessing Ad Report information requires the ads_read permission."});

		bundle.add(new String[] {"VIEW", "title", "AdInsightsActions",
				"description", "Query an Ad Report. Accessing Ad Report information requires the ads_read permission."});

		bundle.add(new String[] {"VIEW", "title", "AdInsightsAssets",
				"description", "Queries an Ad Report with asset breakdowns. Accessing Ad Report information requires the ads_read permission."});

		bundle.add(new String[] {"VIEW", "title", "AdInsightsMMM",
				"description", "Queries ad insights data for the marketing mix modeling breakdown. Accessing this information requires the ads_read permission."});

		// Carries an "other:isinternal" flag instead of the prebuilt-report flag used by the
		// Action_ and report entries.
		bundle.add(new String[] {"VIEW", "title", "AdInsightsTemplateInternal",
				"description", "Query an Ad Report. Accessing Ad Report information requires the ads_read permission.",
				"other:isinternal", "true"});

		bundle.add(new String[] {"VIEW", "title", "AdLabels",
				"description", "Query information about ad labels. Accessing Ad Information requires the ads_read permission."});

		bundle.add(new String[] {"VIEW", "title", "Ads",
				"description", "Query information about an Ad or the Ads in a specific Ad Set, Campaign, or Ad Account. Accessing Ad Information requires the ads_read permission." });

		bundle.add(new String[] {"VIEW", "title", "AdSets",
				"description", "Query information about an Ad Set or the Ad Sets on a specific Campaign or Ad Account. Accessing Ad Set information requires the ads_read permission."});

		// An "other:entityidentifier" value can name more than one column, separated by commas, as
		// "id,target" here.
		bundle.add(new String[] {"VIEW", "title", "Albums",
				"description", "Query Albums associated with a Target. Accessing Album information typically requires the user_photos permission.",
				"other:entityidentifier","id,target"});

		bundle.add(new String[] {"VIEW", "title", "AuthorizedAdAccounts",
				"description", "Ad Accounts authorized to run ads for your business on a specified app. This view requires that you have at least one business configured for your user id."});

		// Prebuilt reports in this group add an "other:defaultlevel" pair whose value is "ad",
		// "adset" or "campaign".
		bundle.add(new String[] {"VIEW", "title", "Basic_Ad_Report",
				"description", "Ad Report focused on ads, broken down by action type. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "ad"});

		bundle.add(new String[] {"VIEW", "title", "Basic_Ad_Set_Report",
				"description", "Ad Report focused on ad sets, broken down by action type. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "adset"});

		bundle.add(new String[] {"VIEW", "title", "Basic_All_Levels_Report",
				"description", "Ad Report focused on ads, broken down by action type. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "ad"});

		bundle.add(new String[] {"VIEW", "title", "Basic_Campaign_Report",
				"description", "Ad Report focused on ads and providing information on parent campaigns and ad sets, broken down by action type. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Businesses",
				"description", "Query the Businesses of a Facebook user. Accessing Business information requires the business_management permission.",
				"other:entityidentifier","id"});

		bundle.add(new String[] {"VIEW", "title", "Campaigns",
				"description", "Query information about a Campaign or the Campaigns on a specific Ad Account. Accessing Campaign information requires the ads_read permission." });

		// CustomAudiences and CustomConversions are the only entries typed TABLE, so getValue
		// returns "TABLE" for just these two titles and "VIEW" for the rest.
		bundle.add(new String[] {"TABLE", "title", "CustomAudiences",
				"description", "Query information about custom audiences defined for your ad accounts."});

		bundle.add(new String[] {"TABLE", "title", "CustomConversions",
				"description", "Query information about custom conversions defined for your ad accounts."});

		bundle.add(new String[] {"VIEW", "title", "Delivery_Device_Report",
				"description", "Ad Report focused on campaigns, broken down by device or platform used for viewing ad. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true","other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Delivery_Platform_And_Device_Report",
				"description", "Ad Report focused on campaigns, broken down by the Meta platform on which it was delivered. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true","other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Delivery_Platform_Report",
				"description", "Ad Report focused on campaigns, broken down by the Meta platform on which it was delivered. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true","other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Delivery_Purchase_Roas_Report",
				"description", "Ad Report focused on campaigns, broken down by the Meta platform on which it was delivered. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Demographic_Age_And_Gender_Report",
				"description", "Ad Report focused on campaigns, broken down by age and gender demographics. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Demographic_Age_Report",
				"description", "Ad Report focused on campaigns, broken down by age demographics. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Demographic_Country_Report",
				"description", "Ad Report focused on campaigns, broken down by country demographics. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Demographic_DMA_Region_Report",
				"description", "Ad Report focused on campaigns, broken down by Designated Market Area. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Demographic_Gender_Report",
				"description", "Ad Report focused on campaigns, broken down by gender. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "Demographic_Region_Report",
				"description", "Ad Report focused on campaigns, broken down by sub-country geographic region. Accessing Ad Report information requires the ads_read permission.",
				"other:isprebuiltreport","true", "other:defaultlevel", "campaign"});

		bundle.add(new String[] {"VIEW", "title", "LeadValues",
				"description", "Query information about a lead. Accessing Lead Information requires the ads_read permission." });

		// Pages and Permissions end the list; like most plain views they carry only title and
		// description, so their arrays have exactly five elements.
		bundle.add(new String[] {"VIEW", "title", "Pages",
				"description", "Query the Pages based on the supplied Id."});

		bundle.add(new String[] {"VIEW", "title", "Permissions",
				"description", "Query the Permissions the User has granted the current application."});

	}

}
