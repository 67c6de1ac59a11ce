package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of events as the server lists them, {"items":[...]}.
 */
public class EventItems {

	@Expose @SerializedName("items") private List<Event> items;

	/**
	 * Never null: a body without items gives an empty list.
	 */
	public List<Event> getEventItemList() {
		if (items == null) {
			items = new ArrayList<Event>();
		}
		return items;
	}
}
