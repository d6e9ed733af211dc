/*
 * Holds a drawer entry's label and an optional drawable id; a null id makes the drawer row show no
 * icon.
 */
package com.telrivik.ski2themoon.navigation;

public class NavigationItem {
	private String mName;
	private Integer mDrawableResource;
	
	public NavigationItem(String name, Integer drawableResource){
		mName = name;
		mDrawableResource = drawableResource;
	}
	
	public String getName() {
		return mName;
	}
	
	public Integer getDrawableResource(){
		return mDrawableResource;
	}
}
