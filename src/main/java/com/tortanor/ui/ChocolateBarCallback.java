package com.tortanor.ui;

import com.teltelin.ui.ChocolateBarMenu;

/**
 * Callback that receives the chocolate bar menu.
 */
public interface ChocolateBarCallback {
	
	/**
	 * Called with the chocolate bar menu once it is ready for use.
	 */
	public void onChocolateBarReady(ChocolateBarMenu chocolateBarMenu);

}
