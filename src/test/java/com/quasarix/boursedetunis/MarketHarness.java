package com.quasarix.boursedetunis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the replacement server, points the app's settings at it, and waits for the app. */
public abstract class MarketHarness {
	protected MarketServer server;
	/** Each request to the held server gives asked a permit, then waits up to 10 s for one of answer. */
	protected final Semaphore asked = new Semaphore(0), answer = new Semaphore(0);
	private HttpServer held;

	@Before
	public void startServer() throws Exception {
		server = MarketServer.start();
		pointAppAt(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		if (held != null) {
			answer.release(100);
			held.stop(0);
		}
	}

	/** Starts the held server on 127.0.0.1, answering body to each request; returns its address. */
	String hold(String body) throws IOException {
		held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		held.createContext("/", exchange -> {
			asked.release();
			try {
				answer.tryAcquire(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		held.start();
		return "http://127.0.0.1:" + held.getAddress().getPort() + "/";
	}

	/** Pulls list down to reload it from the held server, and taps the row at position meanwhile. */
	void tapDuringReload(ListView list, int position) throws InterruptedException {
		pullDownFromTheTop(list);
		assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
		list.performItemClick(rows(list).get(position), position, position);
		idleFor(60);
	}

	/** Points every server setting of the app at base (the start example uses it too). */
	static void pointAppAt(String base) {
		String ws = base + "/market/ws/";
		FragmentListRefreshIndices.SERVER_URL = ws + "indice";
		FragmentListRefreshSocietes.SERVER_URL = ws + "lastquote";
		FragmentListPerformances.SERVER_URL = ws + "performance";
		FragmentListPerformances2.SERVER_URL = ws + "performance";
		FragmentDetailsSociete.SERVER_URL = ws + "instrument";
		FragmentSyntheseSociete.SERVER_URL = ws + "instrument";
		FragmentSyntheseSocieteOld.SERVER_URL = ws + "instrument";
		FragmentSyntheseSocieteOld.SERVER_URL_INTRA = ws + "intradays";
		FragmentIntradaySociete.SERVER_URL_INTRA = ws + "intradays";
		FragmentListBestlimits.SERVER_URL = ws + "bestlimits";
		FragmentListRefreshNews.SERVER_URL = base + "/fr/actualites-json";
		FragmentListSocietes.SERVER_URL = base + "/fr/actualites-json";
		FragmentListRefreshAvis.SERVER_URL = base + "/fr/avis-json";
		FragmentListRefreshEmetteur.SERVER_URL = base + "/fr/actualites-emetteur-json";
		FragmentNodeActivity.SERVER_URL = base + "/fr/services/node/";
		FragmentNodeActivity.SERVER_URL_FILE = base + "/fr/services/file/";
		FragmentNodeActivity.SERVER_URL_SHARE = base + "/fr/node/";
		NodeActivity.SERVER_URL = base + "/fr/services/node/";
		NodeActivity.SERVER_URL_FILE = base + "/fr/services/file/";
		NodeActivity.SERVER_URL_SHARE = base + "/fr/node/";
		NodeActivity.SERVER_URL_FILES = base + "/sites/default/files/";
	}

	static MainPagerActivity startApp() {
		ActivityController<MainPagerActivity> controller = Robolectric.buildActivity(MainPagerActivity.class);
		return controller.setup().get();
	}

	/** Runs the main looper until condition holds, as the app's tasks finish on other threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the delayed posts run, such as the 50 ms showContent of the menu. */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger drags the list 290 pixels down from its top. */
	static void pullDown(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** The first drag may only scroll the list back to its top, the second one pulls it down. */
	static void pullDownFromTheTop(ListView list) {
		pullDown(list);
		idleFor(100);
		pullDown(list);
	}

	/** Chooses a row of the sliding menu and lets its delayed showContent run. */
	static void chooseMenuRow(MainPagerActivity activity, int position) {
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		idleFor(60);
	}

	static Button loadMore(ListView list) {
		return (Button) rows(list).get(list.getCount() - 1);
	}

	/** Checks the first page, then "Afficher plus" until an empty page; returns the rows shown. */
	static List<String> pageThrough(Fragment fragment, int listId, int itemCount) {
		ListView list = loadedList(fragment, listId, 2);
		assertEquals(1 + 4 + 1, list.getCount());
		for (int shown = 4; shown < itemCount; shown = Math.min(shown + 4, itemCount)) {
			Button more = loadMore(list);
			more.performClick();
			assertEquals("Chargement...", more.getText().toString());
			int expected = Math.min(shown + 4, itemCount);
			waitFor("the next page", () -> list.getCount() == 1 + expected + 1);
			assertEquals("Afficher plus", more.getText().toString());
			assertTrue(more.isClickable());
		}
		return rowTexts(list).subList(1, list.getCount() - 1);
	}

	/** A tap on the list's row at position starts NodeActivity for that article. */
	static void assertTapOpensNode(MainPagerActivity activity, ListView list, int position, String nid) {
		list.performItemClick(rows(list).get(position), position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NodeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(nid, intent.getStringExtra("nid"));
	}

	static Fragment fragmentIn(MainPagerActivity activity, int containerId) {
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}

	/** Puts fragment in the container, as a caller of the app would, and runs the transaction. */
	static <T extends Fragment> T host(MainPagerActivity activity, int containerId, T fragment) {
		activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	static Bundle isin(String isin) {
		Bundle arguments = new Bundle();
		arguments.putString("isin", isin);
		return arguments;
	}

	/** The list with that id in the fragment's view, once its adapter holds more than minCount rows. */
	static ListView loadedList(Fragment fragment, int id, int minCount) {
		waitFor("the list of " + fragment, () -> fragment.getView() != null
				&& ((ListView) fragment.getView().findViewById(id)).getAdapter() != null
				&& ((ListView) fragment.getView().findViewById(id)).getCount() > minCount);
		return (ListView) fragment.getView().findViewById(id);
	}

	/** The texts of every TextView under view, depth first. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The row views of the list's adapter (headers and footers included), laid out off screen. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** Each row's visible texts joined with " | ". */
	static List<String> rowTexts(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (View row : rows(list)) {
			rows.add(String.join(" | ", texts(row)));
		}
		return rows;
	}
}
