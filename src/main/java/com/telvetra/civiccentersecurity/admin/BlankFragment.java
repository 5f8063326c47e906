/*
 * Empty fragment with no view, shown for tab positions outside the known ones.
 */
package com.telvetra.civiccentersecurity.admin;

import android.support.v4.app.Fragment;

public class BlankFragment extends Fragment
{
	public BlankFragment()
	{
		
	}
}
