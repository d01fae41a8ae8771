/*
 * Gives each test a fresh start: reset starts the stub server and clears static singletons, then
 * startMain builds MainActivity and runs the main looper until the grid has an adapter. tap finds
 * a cell by its label and clicks it, and waitFor polls a condition between looper runs, so
 * background work posted to the main thread can finish.
 */
package com.ralledex.rail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.ralledex.rail.db.ContactService;
import com.ralledex.rail.db.GuidDbHelper;
import com.ralledex.rail.hrb.main.R;
import com.ralledex.rail.main.GuildMainBean;
import com.ralledex.rail.main.MainActivity;
import com.ralledex.rail.stub.OaServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part for the start and the tests: the stub server, MainActivity and its main looper.
 */
public final class Host
{
	private Host()
	{
	}

	// Starts the stub server; each test gets a new app, so the singletons that hold the last one's
	// context and session are let go, as a new process would.
	public static void reset() throws Exception
	{
		OaServer.start();
		forget(GuidDbHelper.class, "instance");
		forget(ContactService.class, "cookieInfo");
	}

	private static void forget(Class<?> type, String name) throws Exception
	{
		// The fields are cleared by reflection, so renaming instance or cookieInfo breaks every
		// test at setup.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	public static MainActivity startMain()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = grid(activity);
		waitFor(() -> grid.getAdapter() != null);
		return activity;
	}

	public static GridView grid(MainActivity activity)
	{
		return activity.findViewById(R.id.gridview);
	}

	// Taps the grid cell that shows displayName
	public static void tap(MainActivity activity, String displayName)
	{
		GridView grid = grid(activity);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			// getItem must return a GuildMainBean; labels are matched exactly, and the first match
			// wins.
			if (((GuildMainBean) grid.getAdapter().getItem(i)).getDisplayName().equals(displayName))
			{
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no cell shows " + displayName);
	}

	// Runs the main looper until the condition holds, for ten seconds at most
	public static void waitFor(BooleanSupplier condition)
	{
		// Each round idles the looper before checking, so a condition that holds once queued tasks
		// run returns without sleeping.
		for (int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			try
			{
				Thread.sleep(50);
			} catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
