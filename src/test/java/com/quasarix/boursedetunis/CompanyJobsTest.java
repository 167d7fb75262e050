package com.quasarix.boursedetunis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.LineGraphView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest extends MarketHarness {

	/**
	 * Menu row 3 puts the companies list in the left pane. The wait ends once the list holds more
	 * than two rows.
	 */
	private static ListView companies(MainPagerActivity activity) {
		chooseMenuRow(activity, 3);
		return loadedList(fragmentIn(activity, R.id.left_container), R.id.listemetteur, 2);
	}

	private static LineGraphView graphIn(View view) {
		LinearLayout graph = (LinearLayout) view.findViewById(R.id.LinearLayoutGraphIntra);
		// The graph view is added only after its data arrives, so the test waits for a first child
		// before the cast.
		waitFor("the graph", () -> graph.getChildCount() > 0);
		return (LineGraphView) graph.getChildAt(0);
	}

	/**
	 * ALPHA's figures in the order of the ids that synthesis reads, shared by the old synthesis
	 * test and the pager test.
	 */
	private static final List<String> ALPHA_SYNTHESIS = Arrays.asList(
			"12.88", "12.13", "12.90", "12.55", "12.50", "12.55", "108 450", "8 500");

	private static List<String> synthesis(Fragment fragment) {
		// Waits until qte shows more than an empty text, which is taken to mean the figures have
		// loaded.
		waitFor("the synthesis", () -> fragment.getView() != null
				&& !texts(fragment.getView().findViewById(R.id.qte)).equals(Arrays.asList("")));
		View view = fragment.getView();
		int[] ids = { R.id.shaut, R.id.sbas, R.id.phaut, R.id.pbas, R.id.veille, R.id.ouv, R.id.cap, R.id.qte };
		String[] values = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Each id names a single TextView, so the first text collected under it is its value.
			values[i] = texts(view.findViewById(ids[i])).get(0);
		}
		return Arrays.asList(values);
	}

	@Test
	public void companiesListEveryCompanyWithNCWhenNotTraded() {
		MainPagerActivity activity = startApp();
		ListView list = companies(activity);
		// The first row is skipped. The last company has no trade, so it shows NC and a dot for
		// its variation.
		assertEquals(Arrays.asList("Valeur | Dernier | Var.",
				"BANQUE ALPHA | 12.90 | 3.20%", "BETA INDUSTRIES | 44.10 | -2.00%",
				"GAMMA ASSURANCES | 8.20 | 0.00%", "DELTA TELECOM | 20.30 | 1.50%",
				"EPSILON LEASING | 5.10 | -5.56%", "ZETA IMMOBILIERE | NC | ."),
				rowTexts(list).subList(1, list.getCount()));
		// Row 2 is BANQUE ALPHA, up 3.20%, so its variation is green and its up arrow is shown.
		View rising = rows(list).get(2);
		assertEquals(activity.getResources().getColor(R.color.green),
				((TextView) rising.findViewById(R.id.variation)).getCurrentTextColor());
		assertEquals(View.VISIBLE, rising.findViewById(R.id.up_arrow).getVisibility());
	}

	@Test
	public void tapOnACompanyOpensItsDetailsWithTheFourPartsFromTheServer() {
		MainPagerActivity activity = startApp();
		ListView list = companies(activity);
		// The list's header views come first, so one past them is the second company, BETA.
		int beta = list.getHeaderViewsCount() + 1;
		list.performItemClick(rows(list).get(beta), beta, beta);
		// Runs the delayed main-thread posts so the details fragment is in place.
		idleFor(60);

		Fragment details = fragmentIn(activity, R.id.right_container);
		assertTrue(details instanceof FragmentDetailsSociete);
		View view = details.getView();
		// The first four texts are the name, a time, the last price and the variation; the
		// variation is negative, so the down arrow shows.
		assertEquals(Arrays.asList("BETA", "12:30", "44.10", "-2.00%"),
				texts(view).subList(0, 4));
		assertEquals(View.VISIBLE, view.findViewById(R.id.down_arrow).getVisibility());

		assertEquals(Arrays.asList("46.35", "43.65", "44.90", "44.10", "45.00", "44.90", "44 935", "1 010"),
				synthesis(activity.getSupportFragmentManager().findFragmentByTag("SyntheseSociete")));

		// The four parts are found by the tags the details fragment gives them.
		ListView best = loadedList(activity.getSupportFragmentManager().findFragmentByTag("BestSociete"),
				R.id.listemetteur, 1);
		// Buy rows come under Achats and sell rows under Ventes.
		assertEquals(Arrays.asList("Achats", "12:20 | 1 | 100 | 44.00", "11:50 | 1 | 300 | 43.90",
				"Ventes", "12:27 | 2 | 120 | 44.15", "12:05 | 1 | 200 | 44.30"),
				rowTexts(best).subList(1, best.getCount()));

		LineGraphView graph = graphIn(activity.getSupportFragmentManager().findFragmentByTag("IntraSociete").getView());
		// Every second horizontal label is blank.
		assertEquals(Arrays.asList("09:05", "", "10:15", "", "11:45", ""),
				Arrays.asList(graph.getHorizontalLabels()));

		ListView news = loadedList(activity.getSupportFragmentManager().findFragmentByTag("NewsSociete"),
				R.id.listemetteur, 2);
		List<String> rows = rowTexts(news);
		// Only the start of each news row is compared.
		assertEquals(4, news.getCount());
		assertTrue(rows.get(1), rows.get(1).startsWith("Communiqu\u00e9 BETA | 10/06/2026 | Communiqu\u00e9 | "));
		assertTrue(rows.get(2), rows.get(2).startsWith("Assembl\u00e9e g\u00e9n\u00e9rale BETA | 10/05/2026"));
	}

	@Test
	public void aTapWhileTheCompaniesReloadOpensTheCompanyShown() throws Exception {
		MainPagerActivity activity = startApp();
		ListView list = companies(activity);
		// The next reload goes to the held server. It answers an empty list only after answer is
		// released, so the old rows are still shown at the time of the tap.
		FragmentListRefreshSocietes.SERVER_URL = hold("{\"instruments\": []}");
		tapDuringReload(list, list.getHeaderViewsCount() + 1);
		// The opened details carry the ISIN of the row that was tapped.
		assertEquals("TN0000000202", fragmentIn(activity, R.id.right_container).getArguments().getString("isin"));
	}

	@Test
	public void issuerNewsShowLogosPageOnAndATapOpensTheArticle() {
		MainPagerActivity activity = startApp();
		FragmentListRefreshEmetteur fragment = new FragmentListRefreshEmetteur();
		fragment.setArguments(isin("TN0000000101"));
		host(activity, R.id.right_container, fragment);
		// Six items at four per page means the first page and then one click for the other two.
		String first = pageThrough(fragment, R.id.listemetteur, 6).get(0);
		assertTrue(first, first.matches("Etats financiers ALPHA \\| 10/12/2026 \\| Etats financiers \\| "
				+ "Le conseil d'administration a examin\u00e9 .{60,}\\.\\.\\. \\| document-301.pdf"));
		ListView list = (ListView) fragment.getView().findViewById(R.id.listemetteur);
		// 100 characters of body plus the three dots of the cut.
		assertEquals(100 + 3, ((TextView) rows(list).get(1).findViewById(R.id.body)).getText().length());
		ImageView logo = (ImageView) rows(list).get(1).findViewById(R.id.logo);
		waitFor("the logo", () -> logo.getDrawable() != null);

		// With all six shown, one more click loads an empty page. The button becomes clickable
		// again and the count stays at one header, six items and the button.
		Button more = loadMore(list);
		more.performClick();
		waitFor("the empty page", () -> more.isClickable());
		assertEquals(1 + 6 + 1, list.getCount());

		// Row 1 carries document-301, and row 5 opens the article with node 305.
		assertTapOpensNode(activity, list, 5, "305");
	}

	@Test
	public void oldSynthesisShowsTheFiguresAndTheIntradayGraphTogether() {
		MainPagerActivity activity = startApp();
		FragmentSyntheseSocieteOld fragment = new FragmentSyntheseSocieteOld();
		fragment.setArguments(isin("TN0000000101"));
		host(activity, R.id.right_container, fragment);
		assertEquals(ALPHA_SYNTHESIS, synthesis(fragment));
		// Twelve labels, with one named in every three.
		String[] labels = graphIn(fragment.getView()).getHorizontalLabels();
		assertEquals(Arrays.asList("09:02", "", "", "09:48", "", "", "10:42", "", "", "11:50", "", ""),
				Arrays.asList(labels));
	}

	@Test
	public void societePagerAdapterPagesThroughSynthesisBestLimitsAndIssuerNews() {
		MainPagerActivity activity = startApp();
		ViewPager pager = new ViewPager(activity);
		pager.setId(R.id.pager);
		((ViewGroup) activity.findViewById(R.id.right_container)).addView(pager);
		// ALPHA gets three pages: synthesis, best limits and issuer news.
		SocietePagerAdapter adapter = new SocietePagerAdapter(activity.getSupportFragmentManager(), "TN0000000101");
		pager.setAdapter(adapter);
		assertEquals(3, adapter.getCount());
		assertEquals(ALPHA_SYNTHESIS, synthesis(adapter.getItem(0)));
		ListView best = loadedList(adapter.getItem(1), R.id.listemetteur, 1);
		assertEquals("12:32 | 2 | 550 | 12.85", rowTexts(best).get(2));

		// The news page is reached before its list is awaited, because a pager only builds the
		// pages next to the current one.
		pager.setCurrentItem(2, false);
		ListView news = loadedList(adapter.getItem(2), R.id.listemetteur, 2);
		assertNotNull(news);
		// One header, a first page of four items and the load-more button.
		assertEquals(1 + 4 + 1, news.getCount());
	}
}
