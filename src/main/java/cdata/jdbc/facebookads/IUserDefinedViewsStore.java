/*
 * Contract for a store of user-defined views: list their names, or look one up by name.
 */
package cdata.jdbc.facebookads;

import java.util.List;

public interface IUserDefinedViewsStore
{
	List<String> listViews();
	String getView(String name);
}
