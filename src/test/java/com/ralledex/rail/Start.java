/*
 * Asserts nothing, so it passes whenever startup and the list load finish within the time
 * Host.waitFor allows.
 */
package com.ralledex.rail;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralledex.rail.hrb.main.R;
import com.ralledex.rail.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Dtest=Start): starts the OA/portal stub server and MainActivity,
 * lets the app list load and prints what each grid cell shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Host.reset();
		MainActivity activity = Host.startMain();
		GridView grid = Host.grid(activity);
		System.out.println("grid:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			// Cells come from the adapter rather than from the grid's children, so every item is
			// printed whether or not the grid has laid it out.
			View cell = grid.getAdapter().getView(i, null, grid);
			System.out.println("  " + ((TextView) cell.findViewById(R.id.ItemText)).getText());
		}
	}
}
