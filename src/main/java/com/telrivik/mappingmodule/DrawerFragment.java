package com.telrivik.mappingmodule;

import android.support.v4.app.Fragment;

/**
 * Base for slide-out drawer fragments; open and close only record the state, so subclasses move
 * the drawer in toggleDrawer.
 */
public abstract class DrawerFragment extends Fragment
{
	public enum DrawerState {OPEN, CLOSED};
	public DrawerState mDrawerState;
	
	protected DrawerListener mListener;
	
	/**
	 * Callbacks carry the fragment's tag so one listener can tell several drawers apart.
	 */
	public interface DrawerListener
	{
		void drawerOpening(String fragTag);
		void drawerClosing(String fragTag);
	}
	
	public void setListener(DrawerListener listener)
	{
		mListener = listener;
	}
	
	public void closeDrawer()
	{
		mDrawerState = DrawerState.CLOSED;
	}
	
	public void openDrawer()
	{
		mDrawerState = DrawerState.OPEN;
	}
	
	/**
	 * Toggles the drawer to the opposite state.
	 * 
	 * @param currentState the state to toggle from, used instead of the stored state
	 */
	public abstract void toggleDrawer(DrawerState currentState);
}
