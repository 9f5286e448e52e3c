package net.alsavex.chaos;

/**
 * Told once for each resource the manager loads while it is set.
 */
public interface ChsResourceLoadListener {
	public void onLoad();
}
