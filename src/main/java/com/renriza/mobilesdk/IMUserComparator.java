package com.renriza.mobilesdk;

import java.util.Comparator;

/**
 * Orders users by display name, ignoring case. ONLINE_ALPHABETICAL first places online users ahead
 * of the rest.
 */
public class IMUserComparator implements Comparator<IMUser> {

	/**
	 * An enum holding the possible sorting methods
	 * that we can use to sort the list of users
	 */
	public enum SortingMethods {
		// consider only the alphabetical order
		ALPHABETICAL(0),
		// consider first if the user is online or
		// offline and then the user name
		ONLINE_ALPHABETICAL(1);

		// an integer value of this enum
		int value;

		SortingMethods(int newValue) {
			value = newValue;
		}

		/**
		 * @return the value
		 */
		public int getValue() {
			return value;
		}
	}

	// holds the sorting method that we use to sort the
	// list of the users (we default to display name)
	private SortingMethods sortingMethod = SortingMethods.ALPHABETICAL;

	/**
	 * A contructor that accepts the sorting method
	 * as a parameter
	 * @param newSM a SortingMethods to be assigned
	 * to this comparator
	 */
	public IMUserComparator(SortingMethods newSM) {
		sortingMethod = newSM;
	}

	/**
	 * Compares two users for sorting, sorts them alphabetically
	 * ignoring the letter case
	 * @param u1 first user for comparison
	 * @param u2 second user for comparison
	 * @return -1 if display name of first user has lower lexicographic
	 * value than the display name of the second user, 1 if the first
	 * has a greater lexicographic value, 0 if there is equality, uses
	 * {@link String#compareToIgnoreCase(String)}
	 * @see IMUserComparator#compare(IMUser, IMUser)
	 */
	@Override
	public int compare(IMUser u1, IMUser u2) {
		if (sortingMethod == SortingMethods.ONLINE_ALPHABETICAL)
		{
			// Nulls are handled only in this mode, where a null user sorts after a non-null one.
			if (u1 == null)
				return 1;
			else
				if (u2 == null)
					return -1;
			if (!u1.isOnline() && u2.isOnline())
				return 1;
			else
				if (u1.isOnline() && !u2.isOnline())
					return -1;
		}
		// Both display names must be non-null here. Users with the same online state are ordered
		// by this comparison.
		return u1.getDispName().compareToIgnoreCase(u2.getDispName());
	}
}
