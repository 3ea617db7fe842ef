package com.pellerex.zoobii.ui.popwindow;

/** Answer of a {@link Prompt}: true for the confirm button, false for cancel. */
public interface DeletePromptResult {
	void result(boolean isDetermine);
}
