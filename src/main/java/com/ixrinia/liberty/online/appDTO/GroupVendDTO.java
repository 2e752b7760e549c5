/*
 * Wraps a titled list of VendDTO items as one group for the expandable RecyclerView library's
 * adapters.
 */
package com.ixrinia.liberty.online.appDTO;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class GroupVendDTO extends ExpandableGroup<VendDTO> {

	public GroupVendDTO(String title, List<VendDTO> items) {
		super(title, items);
	}
}
