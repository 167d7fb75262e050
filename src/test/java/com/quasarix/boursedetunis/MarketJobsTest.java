/*
 * Robolectric tests of the market screens and of navigation. They cover the start panes and the
 * sliding menu, the indices list and its empty case, and the menu's pane swaps. They also cover
 * pull-to-refresh, the performance sections of both performance fragments, and the market pager
 * with its indicator. Each test starts the app against MarketHarness's server, waits on the main
 * looper for the background loads, and compares each row's visible texts, colours and arrows. Some
 * tests point a SERVER_URL at an unreachable port or at the held server to feed it chosen answers.
 */
package com.quasarix.boursedetunis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest extends MarketHarness {

	@Test
	public void startShowsIndicesAndGraphWithTheMenuBehindAndHomeOpensIt() {
		MainPagerActivity activity = startApp();
		assertTrue(fragmentIn(activity, R.id.left_container) instanceof FragmentListRefreshIndices);
		assertTrue(fragmentIn(activity, R.id.right_container) instanceof SubFragmentGraph);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		// Rows of a closed menu are not visible, and texts skips views that are not visible, so
		// Performances is absent.
		assertFalse(texts(activity.getWindow().getDecorView()).contains("Performances"));

		// The home item opens the sliding menu, and a second click closes it.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertEquals(Arrays.asList("MENU", "Indicateurs March\u00e9", "Performances",
				"Soci\u00e9t\u00e9s cot\u00e9es", "Actualit\u00e9s"), texts(activity.findViewById(android.R.id.list)));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		// With the menu closed, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void indicesShowNameLastAndVariationColouredBySignLeavingOutIncompleteOnes() {
		MainPagerActivity activity = startApp();
		ListView list = loadedList(fragmentIn(activity, R.id.left_container), R.id.listemetteur, 1);
		// Row 0 is a header and is skipped.
		List<View> rows = rows(list).subList(1, list.getCount());
		// The data file's index without a last value and the one without a name are left out.
		assertEquals(3, rows.size());
		assertEquals("INDICE GENERAL | 5148.91 | 0.56%", String.join(" | ", texts(rows.get(0))));
		assertEquals("INDICE 20 | 2265.37 | -0.65%", String.join(" | ", texts(rows.get(1))));
		assertEquals("INDICE BANQUES | 3410.00 | 0.00%", String.join(" | ", texts(rows.get(2))));
		// A positive, negative and zero variation give green, red and gray, with the up arrow, the
		// down arrow or no arrow.
		int[] colours = { R.color.green, R.color.red, R.color.gray };
		int[][] arrows = { { View.VISIBLE, View.GONE }, { View.GONE, View.VISIBLE }, { View.GONE, View.GONE } };
		for (int i = 0; i < 3; i++) {
			View row = rows.get(i);
			assertEquals(activity.getResources().getColor(colours[i]),
					((TextView) row.findViewById(R.id.variation)).getCurrentTextColor());
			assertEquals(arrows[i][0], row.findViewById(R.id.up_arrow).getVisibility());
			assertEquals(arrows[i][1], row.findViewById(R.id.down_arrow).getVisibility());
		}
	}

	@Test
	public void anUnreachableServerLeavesTheIndicesEmptyWithTheEmptyView() {
		// Port 1 on the loopback address normally has nothing listening, so the fetch fails and no
		// data arrives.
		FragmentListRefreshIndices.SERVER_URL = "http://127.0.0.1:1/market/ws/indice";
		MainPagerActivity activity = startApp();
		View view = fragmentIn(activity, R.id.left_container).getView();
		ListView list = (ListView) view.findViewById(R.id.listemetteur);
		waitFor("the empty answer", () -> list.getAdapter() != null);
		// Only the header rows remain, and the list is hidden while the empty view is shown.
		assertEquals(list.getHeaderViewsCount(), list.getCount());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.emptylistemetteur).getVisibility());
	}

	@Test
	public void eachMenuRowSwapsBothPanesAndClosesTheMenuButTheHeaderDoesNothing() {
		MainPagerActivity activity = startApp();
		// Indexed by menu row; row 0 is the header and has no panes.
		Class<?>[][] panes = { {}, { FragmentListRefreshIndices.class, SubFragmentGraph.class },
				{ FragmentListRefreshIndices.class, FragmentListPerformances.class },
				{ FragmentListRefreshSocietes.class, SubFragmentPhoto2.class },
				{ FragmentListRefreshNews.class, SubFragmentPhoto1.class } };
		for (int row = 1; row < panes.length; row++) {
			// The menu is opened before each choice, since choosing a row must close it.
			shadowOf(activity).clickMenuItem(android.R.id.home);
			Fragment left = fragmentIn(activity, R.id.left_container);
			chooseMenuRow(activity, row);
			// Even row 2, whose left pane is still an indices list, gets a new fragment.
			assertFalse(left == fragmentIn(activity, R.id.left_container));
			assertEquals(panes[row][0], fragmentIn(activity, R.id.left_container).getClass());
			assertEquals(panes[row][1], fragmentIn(activity, R.id.right_container).getClass());
			assertFalse(activity.getSlidingMenu().isMenuShowing());
		}

		shadowOf(activity).clickMenuItem(android.R.id.home);
		Fragment left = fragmentIn(activity, R.id.left_container);
		Fragment right = fragmentIn(activity, R.id.right_container);
		// Row 0 is the MENU caption. It replaces nothing and leaves the menu open.
		chooseMenuRow(activity, 0);
		assertSame(left, fragmentIn(activity, R.id.left_container));
		assertSame(right, fragmentIn(activity, R.id.right_container));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void pullingTheIndicesDownReloadsThemAndShowsTheUpdateTime() throws Exception {
		MainPagerActivity activity = startApp();
		final ListView list = loadedList(fragmentIn(activity, R.id.left_container), R.id.listemetteur, 1);
		// The server's data is changed before the pull, so the reload brings the new last value.
		server.facts.getJSONArray("indices").getJSONObject(0).put("dernier", 5200.5);

		pullDown(list);
		// The refresh header shows its loading text at once, before the answer arrives.
		assertTrue(texts(list).contains("Rafra\u00eechissement..."));

		waitFor("the new value", () -> rowTexts(list).get(1).startsWith("INDICE GENERAL | 5200.50 | 1.56%"));
		// After the reload, the first text of the list is the update time: two digits, slash, two
		// digits, slash, a four-digit year, then hours and minutes.
		assertTrue(texts(list).get(0).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void performancesShowFourCaptionedSectionsInTheServersRanking() {
		MainPagerActivity activity = startApp();
		chooseMenuRow(activity, 2);
		ListView list = loadedList(fragmentIn(activity, R.id.right_container), R.id.listemetteur, 1);
		// Rises, falls, quantities and volumes each come under a caption in the server's order.
		// The last column shows quantity in the first three sections and volume in the fourth.
		assertEquals(Arrays.asList("Plus fortes hausses",
				"ALPHA | 12.90 | 3.20% | 8 500", "DELTA | 20.30 | 1.50% | 15 300",
				"Plus fortes baisses",
				"EPSILON | 5.10 | -5.56% | 6 300", "BETA | 44.10 | -2.00% | 1 010",
				"Plus fortes quantit\u00e9s",
				"DELTA | 20.30 | 1.50% | 15 300", "ALPHA | 12.90 | 3.20% | 8 500",
				"EPSILON | 5.10 | -5.56% | 6 300", "GAMMA | 8.20 | 0.00% | 1 500", "BETA | 44.10 | -2.00% | 1 010",
				"Plus forts volumes",
				"DELTA | 20.30 | 1.50% | 308 995", "ALPHA | 12.90 | 3.20% | 108 450",
				"BETA | 44.10 | -2.00% | 44 935", "EPSILON | 5.10 | -5.56% | 32 710",
				"GAMMA | 8.20 | 0.00% | 12 290"), rowTexts(list).subList(1, list.getCount()));
		List<View> rows = rows(list);
		assertEquals(activity.getResources().getColor(R.color.green),
				((TextView) rows.get(2).findViewById(R.id.var)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.red),
				((TextView) rows.get(5).findViewById(R.id.var)).getCurrentTextColor());
		// Position 1 is the first caption, which cannot be selected.
		assertFalse(list.getAdapter().isEnabled(1));

		// GAMMA's unchanged price, drawn in the row that showed DELTA's rise, has no arrow.
		View gamma = list.getAdapter().getView(11, rows.get(8), list);
		assertEquals(activity.getResources().getColor(R.color.gray),
				((TextView) gamma.findViewById(R.id.var)).getCurrentTextColor());
		assertEquals(View.GONE, gamma.findViewById(R.id.up_arrow).getVisibility());
	}

	@Test
	public void aPerformanceWithoutQuantityOrVolumeShowsZero() throws Exception {
		// A permit is released ahead of time, so the held server answers the first request at
		// once.
		answer.release();
		// Quantities come as an array and volumes as an object with string keys, both with null
		// and empty figures. Both forms are read, and the missing numbers show as 0.
		FragmentListPerformances2.SERVER_URL = hold("{\"performances\": {\"quantites\": [{\"INSTRUMENT_ID\": \"X\", \"mname\": \"X\","
				+ " \"LAST\": \"1.00\", \"PREVIOUS_CLOSE\": \"1.00\", \"VARIATION\": \"0\", \"QUANTITY\": null,"
				+ " \"VOLUME\": \"\"}], \"volumes\": {\"0\": {\"INSTRUMENT_ID\": \"X\", \"mname\": \"X\","
				+ " \"LAST\": \"1.00\", \"PREVIOUS_CLOSE\": \"1.00\", \"VARIATION\": \"0\", \"QUANTITY\": \"\","
				+ " \"VOLUME\": null}}}}");
		MainPagerActivity activity = startApp();
		Fragment page = host(activity, R.id.right_container, new FragmentListPerformances2());
		ListView list = loadedList(page, R.id.listemetteur, 1);
		// FragmentListPerformances2 titles its two sections +F. Quantités and +F. Volumes.
		assertEquals(Arrays.asList("+F. Quantit\u00e9s", "X | 1.00 | 0.00% | 0", "+F. Volumes",
				"X | 1.00 | 0.00% | 0"), rowTexts(list).subList(1, list.getCount()));
	}

	@Test
	public void marketPagerPagesThroughIndicesAndPerformancesWithTheIndicatorFollowing() throws Exception {
		MainPagerActivity activity = startApp();
		FragmentMarket market = host(activity, R.id.left_container, new FragmentMarket());
		ViewPager pager = (ViewPager) market.getView().findViewById(R.id.pager);
		assertTrue(pager.getAdapter() instanceof MarketPagerAdapter);
		assertEquals(2, pager.getAdapter().getCount());
		Fragment indices = ((MarketPagerAdapter) pager.getAdapter()).getItem(0);
		Fragment performances = ((MarketPagerAdapter) pager.getAdapter()).getItem(1);
		assertTrue(indices instanceof FragmentListRefreshIndices);
		loadedList(indices, R.id.listemetteur, 1);

		// Without a smooth scroll, the page change happens at once.
		pager.setCurrentItem(1, false);
		// The indicator's current page is a private field, so it is read by reflection.
		Field current = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		current.setAccessible(true);
		assertEquals(1, current.getInt(market.getView().findViewById(R.id.indicator)));
		ListView list = loadedList(performances, R.id.listemetteur, 1);
		List<String> rows = rowTexts(list);
		assertEquals("+F. Quantit\u00e9s", rows.get(1));
		// The quantities caption is at 1 with five rows after it, which puts the volumes caption
		// at 7.
		assertEquals("+F. Volumes", rows.get(7));
	}
}
