package com.drarilia.ui.my.interfaces;

import java.util.List;

/**
 * Callback that hands over the names of the tags chosen in a tag layout.
 */
public interface SetTagSuccess {
	public void SetTagDone(List<String> listarr);
}
