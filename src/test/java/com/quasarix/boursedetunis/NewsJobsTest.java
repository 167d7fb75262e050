/*
 * Drives the news, notices and company-news lists and the article screen against the replacement
 * server through the harness, checking what each row and pane shows. Lists come from the menu row
 * or from host, and pageThrough walks their "Afficher plus" pages. Two tests point a list's server
 * setting at the held server, which blocks each request until answer is released, so the test can
 * act while a load is pending and then check when the result lands.
 */
package com.quasarix.boursedetunis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest extends MarketHarness {

	/**
	 * Builds and resumes NodeActivity with only the nid extra, then waits until its spinner is
	 * gone, which marks the article as loaded.
	 */
	private static NodeActivity openNode(String nid) {
		Intent intent = new Intent().putExtra("nid", nid);
		NodeActivity activity = Robolectric.buildActivity(NodeActivity.class, intent).setup().get();
		waitFor("the article", () -> activity.findViewById(R.id.node_spinner).getVisibility() == View.GONE);
		return activity;
	}

	/**
	 * Labels of the file buttons in order; every child of LinearLayoutFiles is cast to Button, so
	 * any other child view would fail the cast.
	 */
	private static List<String> fileButtons(NodeActivity activity) {
		ViewGroup files = (ViewGroup) activity.findViewById(R.id.LinearLayoutFiles);
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < files.getChildCount(); i++) {
			buttons.add(((Button) files.getChildAt(i)).getText().toString());
		}
		return buttons;
	}

	@Test
	public void newsListShowsDecodedArticlesPagesOnAndPullingReloadsFromTheFirstPage() {
		MainPagerActivity activity = startApp();
		// Menu row 4 puts the news list into the left container, where fragmentIn finds it.
		chooseMenuRow(activity, 4);
		Fragment news = fragmentIn(activity, R.id.left_container);
		// Twelve articles in pages of four: pageThrough clicks "Afficher plus" twice (4 to 8, then
		// 8 to 12) and returns the twelve rows without the header and the button.
		List<String> rows = pageThrough(news, R.id.listactu, 12);
		assertEquals(12, rows.size());
		// A row is title | date | body | file; the pattern requires the body to be cut after at
		// least 60 characters and to end with "...".
		assertTrue(rows.get(0), rows.get(0).matches("S\u00e9ance du march\u00e9 \\| 16/12/2026 \\| "
				+ "Le conseil d'administration a examin\u00e9 .{60,}\\.\\.\\. \\| communique-101.pdf"));
		assertTrue(rows.get(1), rows.get(1).startsWith("Indicateurs d'activit\u00e9 | 15/12/2026 | Communiqu\u00e9 court n\u00b0 2."));
		assertTrue(rows.get(1), rows.get(1).endsWith("... | "));
		assertEquals("Dividendes & coupons", rows.get(3).split(" \\| ")[0]);
		// An article with an empty body and no file still yields two empty visible texts, hence
		// the two empty fields.
		assertEquals("Augmentation de capital | 12/12/2026 |  | ", rows.get(4));

		ListView list = (ListView) news.getView().findViewById(R.id.listactu);
		// After the pull the count falls back to header + 4 + button, so a reload starts again at
		// the first page instead of appending.
		pullDownFromTheTop(list);
		waitFor("the first page again", () -> list.getCount() == 1 + 4 + 1);
	}

	@Test
	public void tapOnAnArticleShowsItInTheRightPane() {
		MainPagerActivity activity = startApp();
		chooseMenuRow(activity, 4);
		ListView list = loadedList(fragmentIn(activity, R.id.left_container), R.id.listactu, 2);
		// Position 0 is the header, so position 2 is the second article, the one dated 15/12/2026.
		list.performItemClick(rows(list).get(2), 2, 2);
		idleFor(60);

		Fragment article = fragmentIn(activity, R.id.right_container);
		assertTrue(article instanceof FragmentNodeActivity);
		waitFor("the article", () -> article.getView().findViewById(R.id.node_spinner).getVisibility() == View.GONE);
		List<String> texts = texts(article.getView());
		assertEquals(Arrays.asList("Actualit\u00e9", "15/12/2026", "Indicateurs d'activit\u00e9"), texts.subList(0, 3));
		assertTrue(texts.get(3), texts.get(3).startsWith("Communiqu\u00e9 court n\u00b0 2."));
	}

	@Test
	public void aLoadChangesTheShownNewsOnlyWhenItEndsSoATapMeanwhileOpensTheArticleShown() throws Exception {
		MainPagerActivity activity = startApp();
		chooseMenuRow(activity, 4);
		ListView list = loadedList(fragmentIn(activity, R.id.left_container), R.id.listactu, 2);
		// From here on the news list loads from the held server, which answers a single article
		// with nid 9.
		FragmentListRefreshNews.SERVER_URL = hold("{\"Nodes\": [{\"nid\": \"9\", \"title\": \"T\", \"body\": \"\","
				+ " \"date\": \"\", \"fichiers\": \"\"}]}");
		tapDuringReload(list, 2);
		// The reload is still held, so the tap opens the article shown at that row (102), not one
		// from the pending result.
		assertEquals("102", fragmentIn(activity, R.id.right_container).getArguments().getString("nid"));
		answer.release();
		// Once released, the reload replaces the list: header + the one held article + button.
		waitFor("the reload", () -> list.getCount() == 1 + 1 + 1);

		loadMore(list).performClick();
		// The next page is now pending on the held server; idle runs everything already posted
		// before the answer is released.
		assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		answer.release();
		// Up to 500 × 20 ms = 10 s for the load's background thread to post its result to the main
		// looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// The result is posted but not yet run, so the adapter still holds the old rows: the list
		// changes only when the main thread handles the load's end.
		assertEquals(1 + 1 + 1, list.getAdapter().getCount());
		// The held server answers the same one-article body again, which is appended as a second
		// row.
		waitFor("the next page", () -> list.getCount() == 1 + 2 + 1);
	}

	@Test
	public void articleScreenShowsEachTypeWithOneButtonPerFile() {
		// Each entry: nid, type label, date, title, and the file name, or null for an article
		// without a file.
		String[][] articles = {
				{ "101", "Actualit\u00e9", "16/12/2026", "S\u00e9ance du march\u00e9", "communique-101.pdf" },
				{ "302", "Emetteur", "10/11/2026", "Indicateurs d'activit\u00e9 ALPHA", "document-302.pdf" },
				{ "201", "Avis & D\u00e9cision", "15/12/2026", "Avis n\u00b0 40 de la Bourse", "avis-40.pdf" },
				{ "102", "Actualit\u00e9", "15/12/2026", "Indicateurs d'activit\u00e9", null } };
		for (String[] article : articles) {
			NodeActivity activity = openNode(article[0]);
			assertEquals(Arrays.asList(article[1], article[2], article[3]),
					texts(activity.findViewById(R.id.LinearLayoutTitle)));
			assertTrue(((TextView) activity.findViewById(R.id.body_node)).getText().length() > 10);
			assertEquals(article[4] == null ? Arrays.asList() : Arrays.asList("Afficher fichier : " + article[4]),
					fileButtons(activity));
		}
	}

	@Test
	public void fileButtonOpensTheViewerShareOffersTheLinkAndHomeCloses() throws Exception {
		NodeActivity activity = openNode("103");
		assertEquals(Arrays.asList("Afficher fichier : rapport-103.pdf", "Afficher fichier : annexe-103.pdf"),
				fileButtons(activity));
		((ViewGroup) activity.findViewById(R.id.LinearLayoutFiles)).getChildAt(1).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The file opens in the Google Docs viewer, with the file's address under
		// /sites/default/files/ URL-encoded as its url parameter.
		assertEquals("http://docs.google.com/viewer?url="
				+ URLEncoder.encode(server.url() + "/sites/default/files/annexe-103.pdf", "UTF-8") + "&embedded=true",
				viewer.getDataString());

		// The share intent is read back by reflection from ActionBarSherlock's chooser model kept
		// under share_history.xml.
		Method model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		model.setAccessible(true);
		Object chooser = model.invoke(null, activity, "share_history.xml");
		Method getIntent = chooser.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(chooser);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(server.url() + "/fr/node/103", share.getStringExtra(Intent.EXTRA_TEXT));

		// The home button finishes NodeActivity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noticesListPagesOnAndATapOpensTheNotice() {
		MainPagerActivity activity = startApp();
		// The notices list is hosted directly in the left container, without a menu row.
		Fragment notices = host(activity, R.id.left_container, new FragmentListRefreshAvis());
		// Six notices: a first page of four, then one click adds the remaining two.
		List<String> rows = pageThrough(notices, R.id.listavis, 6);
		assertTrue(rows.get(0), rows.get(0).startsWith("Avis n\u00b0 40 de la Bourse | 15/12/2026 | D\u00e9cision"));
		ListView list = (ListView) notices.getView().findViewById(R.id.listavis);
		assertTapOpensNode(activity, list, 2, "202");
	}

	@Test
	public void companiesNewsListPagesOn() {
		MainPagerActivity activity = startApp();
		Fragment list = host(activity, R.id.left_container, new FragmentListSocietes());
		assertEquals(12, pageThrough(list, R.id.listactu, 12).size());
	}

	@Test
	public void aTapOnACompaniesNewsRowOpensItsDetailsInTheRightPaneEvenDuringAReload() throws Exception {
		MainPagerActivity activity = startApp();
		ListView list = loadedList(host(activity, R.id.left_container, new FragmentListSocietes()), R.id.listactu, 2);
		// The reload started by tapDuringReload is held and would answer an empty list.
		FragmentListSocietes.SERVER_URL = hold("{\"Nodes\": []}");
		tapDuringReload(list, 1);
		assertTrue(fragmentIn(activity, R.id.right_container) instanceof FragmentDetailsSociete);
		// Back shows SubFragmentGraph again, so the details went onto the back stack above the
		// graph.
		activity.onBackPressed();
		assertTrue(fragmentIn(activity, R.id.right_container) instanceof SubFragmentGraph);
	}
}
