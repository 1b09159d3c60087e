/*
 * Three view modes, each turned by toString into a lowercase key; the default branch also returns
 * current_3d.
 */
package com.selvivex.taepaper;

public enum VIEWMODE
{
	CURRENT_3D,
	CURRENT_LIST,
	LOADED_GRID;

	@Override
	public String toString()
	{
		switch (this)
		{
			case CURRENT_3D:
				return "current_3d";
			case CURRENT_LIST:
				return "current_list";
			case LOADED_GRID:
				return "loaded_grid";
			default:
				return "current_3d";
		}
	}
}
