/*
 * Checks that parseTrackUrls replaces the list's contents with the whitespace-separated URLs of
 * its text, and that an empty text leaves the list empty.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.LinkedList;
import java.util.List;

public class AdUtilsTest {

	@Test
	public void trackerListIsSplitOnWhiteSpaceInPlaceOfTheOldList() {
		// The list starts with an old entry to show the parse replaces rather than appends.
		LinkedList list = new LinkedList(List.of("http://old.example/"));
		AdUtils.parseTrackUrls(" http://a.example/1\n\thttp://b.example/2  ", list);
		assertEquals(List.of("http://a.example/1", "http://b.example/2"), list);
		AdUtils.parseTrackUrls("", list);
		assertTrue(list.isEmpty());
	}
}
