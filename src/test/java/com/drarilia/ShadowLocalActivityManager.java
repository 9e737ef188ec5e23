/*
 * Replaces LocalActivityManager under Robolectric so an ActivityGroup's embedded activities really
 * run. startActivity builds each child with an ActivityController, records it by id and raises it
 * to the group's current lifecycle level. The group's dispatchResume, dispatchPause, dispatchStop
 * and dispatchDestroy calls store that level and move every child to it. destroyActivity and
 * dispatchDestroy drop children from the map, after which getActivity returns null for their ids.
 * The shared state is the children map, the current id and the group level, which moveTo compares
 * against each child's own level.
 */
package com.drarilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test host support: runs an ActivityGroup's embedded activities (MainActivity's "content", "list",
 * "message") under Robolectric, whose ActivityThread cannot launch them the platform's way. Each
 * child is the real activity driven through Robolectric's ActivityController, with the group as its
 * parent, following the group's lifecycle as LocalActivityManager does (an id already running the same
 * intent is kept unless FLAG_ACTIVITY_CLEAR_TOP asks for a new one).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * Levels are ordered so moveTo can compare them with < and >; the shadow's own state field
	 * holds the group's level.
	 */
	private static final int DESTROYED = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

	/**
	 * One embedded activity, with the intent it was started with (compared against the next start
	 * under the same id) and the level its controller has reached.
	 */
	private static class Child {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int state;
	}

	@RealObject
	private LocalActivityManager real;
	/**
	 * LinkedHashMap keeps start order, so moveAll drives children in the order they were started.
	 */
	private final Map<String, Child> children = new LinkedHashMap<>();
	/**
	 * Set only by startActivity, for both new and reused children.
	 */
	private String currentId;
	/**
	 * Starts at CREATED, so a child started before any dispatch call is created but not started.
	 */
	private int state = CREATED;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Child child = children.get(id);
		if (child != null) {
			// filterEquals ignores extras, so a start for the same screen with new extras keeps
			// the running activity; only the stored intent is replaced, which the next start is
			// compared with.
			if (child.intent.filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
				child.intent = intent;
				currentId = id;
				return child.controller.get().getWindow();
			}
			// A different intent or CLEAR_TOP drives the old instance all the way down (pause,
			// stop, destroy as its level needs) before a new one replaces it.
			moveTo(child, DESTROYED);
			children.remove(id);
		}
		child = new Child();
		child.intent = intent;
		try {
			// The class comes from the intent's component; a missing class is rethrown unchecked
			// because startActivity declares no checked exception.
			child.controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// The group activity this manager belongs to, read from the manager's own field.
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		Activity activity = child.controller.get();
		shadowOf(activity).setParent(parent);
		// Registered and made current before create(), so a child's onCreate that asks the group
		// for getActivity(id) or getCurrentActivity already finds itself.
		children.put(id, child);
		currentId = id;
		child.controller.create();
		child.state = CREATED;
		// as attached by the platform: finish() and startActivity() go through the group
		ReflectionHelpers.setField(Activity.class, activity, "mParent", parent);
		ReflectionHelpers.setField(Activity.class, activity, "mEmbeddedID", id);
		// Example: group resumed (3) gives RESUMED, so the new child runs start, postCreate,
		// resume and postResume here; after dispatchDestroy (0) the max keeps it at CREATED.
		moveTo(child, Math.max(state, CREATED));
		return child.controller.get().getWindow();
	}

	/**
	 * Each step reads the level the step before it set, so one call can run several transitions in
	 * platform order: DESTROYED to RESUMED runs create, start, resume; RESUMED to DESTROYED runs
	 * pause, stop, destroy; an equal target runs nothing.
	 */
	private static void moveTo(Child child, int target) {
		ActivityController<? extends Activity> c = child.controller;
		if (child.state == DESTROYED && target > DESTROYED) {
			c.create();
			child.state = CREATED;
		}
		if (child.state == CREATED && target >= STARTED) {
			c.start().postCreate(null);
			child.state = STARTED;
		}
		if (child.state == STARTED && target == RESUMED) {
			c.resume().postResume();
			child.state = RESUMED;
		}
		if (child.state == RESUMED && target < RESUMED) {
			c.pause();
			child.state = STARTED;
		}
		if (child.state == STARTED && target < STARTED) {
			c.stop();
			child.state = CREATED;
		}
		if (child.state == CREATED && target == DESTROYED) {
			c.destroy();
			child.state = DESTROYED;
		}
	}

	/**
	 * The level is stored first so children started afterwards join at it; the values are copied
	 * because a child's lifecycle callback may start or destroy another child and change the map.
	 */
	private void moveAll(int target) {
		state = target;
		for (Child child : new ArrayList<>(children.values()))
			moveTo(child, target);
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		// The saved bundle is not read; only the level is recorded.
		this.state = CREATED;
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// Null means nothing of the children is kept for a restore.
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		moveAll(RESUMED);
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		moveAll(STARTED);
	}

	@Implementation
	protected void dispatchStop() {
		moveAll(CREATED);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// After destroying every child the map is emptied, so no id resolves to an activity any
		// more.
		moveAll(DESTROYED);
		children.clear();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		// Removed before destroying; an unknown id returns null and changes nothing.
		Child child = children.remove(id);
		if (child == null)
			return null;
		moveTo(child, DESTROYED);
		// The destroyed child's window is returned, as for the platform method.
		return child.controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		Child child = children.get(id);
		return child == null ? null : child.controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null until the first startActivity.
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}
}
