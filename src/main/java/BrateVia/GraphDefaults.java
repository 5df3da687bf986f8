/*
 * Holds the fixed names the Graph API sources use to read a JSON response: the rows sit under
 * /json/data, and the link to the next page sits at /json/paging/next. It also names the parameter
 * used for the next page. A table of breakdown sets lists which breakdowns may be requested
 * together, each set written as comma-separated names.
 */
package BrateVia;

/** Paths and lists the Graph API sources read their requests and responses by. */
public class GraphDefaults
{
	public static final String ROOT_PATH = "/json";
	public static final String ROW_PATH = "/json/data";
	public static final String NEXT_PAGE_PATH = "/json/paging/next";
	public static final String NEXT_PAGE_PARAM = "after";

	/** The insights breakdowns (and action breakdowns) that may be asked for together. */
	public static final String[] BREAKDOWN_COMBINATIONS = {
		"age,gender", "publisher_platform,platform_position", "publisher_platform,impression_device",
		"publisher_platform,platform_position,impression_device", "publisher_platform,platform_position,device_platform",
		"action_type,age", "action_type,gender", "action_type,age,gender", "action_type,country", "action_type,region",
		"action_type,dma", "action_type,impression_device", "action_type,publisher_platform",
		"action_type,publisher_platform,platform_position", "action_type,publisher_platform,platform_position,impression_device",
		"action_type,product_id", "action_type,action_device", "action_type,action_destination", "action_type,action_target_id",
		"action_type,action_reaction", "action_type,action_video_sound", "action_type,action_video_type",
		"action_type,action_canvas_component_name", "action_type,action_converted_product_id",
		"action_type,action_carousel_card_id,action_carousel_card_name", "action_carousel_card_id,action_carousel_card_name",
		"action_type,action_device,device_platform", "action_device,device_platform",
		"action_type,action_device,impression_device", "action_device,impression_device",
	};
}
