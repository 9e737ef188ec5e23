/*
 * Callback contract: implementers receive CommentDone and AddPopDone notifications, both without
 * arguments.
 */
package com.drarilia.ui.help.interfaces;

public interface CommentSuccess {

	public abstract void CommentDone();

	public abstract void AddPopDone();
}
