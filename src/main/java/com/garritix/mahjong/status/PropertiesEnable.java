/*
 * The map is raw and untyped, so implementers pick their own value types; keys stay under
 * getPrefix() so objects sharing one map keep apart.
 */
package com.garritix.mahjong.status;

import java.util.HashMap;

/**
 * Objects whose state is saved to and restored from the settings map; each key starts with
 * getPrefix().
 */
public interface PropertiesEnable {

	public void readFromProperties(HashMap props);

	public void writeToProperties(HashMap props);

	public String getPrefix();
}
